package com.st.microxplorer.mcu.memorymap;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.st.microxplorer.mxsystem.ProjectFactory;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.LinkedList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The database of the STM32WB Cortex-M0+ wireless firmwares (STM32WB_CM0.json, {@link M0Firmwares}):
 * the user's copy when there is one, else the one of the MCU database (mcu/memory/firmwares_db/).
 * Each entry gives, as offsets and sizes, where the firmware sits: from the RAM2a offset to the
 * end of RAM2A, from the RAM2b offset to the end of RAM2B, and the flash size at the end of FLASH
 * (hardware regions of those names); an offset or size of 0 reserves nothing there.
 */
public class WBFirmwareDbManager {

	static final Logger log = LogManager.getLogger(WBFirmwareDbManager.class.getName());

	private final MemoryMapService mService;

	public WBFirmwareDbManager(MemoryMapService service) {
		mService = service;
	}

	/** The database file read: the user's copy, else the MCU database's. */
	File getDbFile() {
		File user = new File(mService.getUserWBFwPath());
		return user.isFile() ? user : new File(ProjectFactory.getDataBasePath() + "/mcu/memory/firmwares_db/STM32WB_CM0.json");
	}

	/** @return the firmwares of the database placed in the memories of the MCU (empty when none can be read) */
	public LinkedList<CWBFirmware> getDb(String mcuName) {
		LinkedList<CWBFirmware> db = new LinkedList<>();
		File f = getDbFile();
		M0Firmwares firmwares;
		try (Reader reader = new FileReader(f)) {
			firmwares = new Gson().fromJson(reader, M0Firmwares.class);
		} catch (IOException | JsonParseException ex) {
			log.error("Cannot read the Cortex-M0 firmware database " + f + " for " + mcuName + ": " + ex.getMessage());
			return db;
		}
		if (firmwares == null || firmwares.getCortexM0_firmware_versions() == null)
			return db;
		IHwResourcesManager hrm = mService.getHwResourcesManager();
		MemoryRegion ram2a = region(hrm, "RAM2A"), ram2b = region(hrm, "RAM2B"), flash = region(hrm, "FLASH");
		for (M0Version v : firmwares.getCortexM0_firmware_versions()) {
			CWBFirmware fw = new CWBFirmware();
			fw.mName = v.getFirmware();
			fw.mVersion = v.getVersion();
			long offset = decode(v.getRam2aOffset());
			if (ram2a != null && offset > 0 && offset < ram2a.getSize()) {
				fw.mRam2aStartAddr = ram2a.getStart() + offset;
				fw.mRam2aByteSize = ram2a.getSize() - offset;
			}
			offset = decode(v.getRam2bOffset());
			if (ram2b != null && offset > 0 && offset < ram2b.getSize()) {
				fw.mRam2bStartAddr = ram2b.getStart() + offset;
				fw.mRam2bByteSize = ram2b.getSize() - offset;
			}
			long size = decode(v.getFlashSize());
			if (flash != null && size > 0 && size < flash.getSize()) {
				fw.mFlashStartAddr = flash.getStart() + flash.getSize() - size;
				fw.mFlashByteSize = size;
			}
			db.add(fw);
		}
		return db;
	}

	private static MemoryRegion region(IHwResourcesManager hrm, String name) {
		if (hrm != null)
			for (MemoryRegion r : hrm.getMemoryRegions())
				if (r.getName().equalsIgnoreCase(name))
					return r;
		return null;
	}

	private static long decode(String value) {
		try {
			return value == null ? 0 : Long.decode(value);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
