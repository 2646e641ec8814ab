package com.st.microxplorer.mcu.bootrom;

import com.st.microxplorer.db.ApiDbMcu;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBException;

import java.io.File;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Reads the boot ROM constraints of the MCU database, mcu/BootRom/BootRomConstraints.xml (the
 * {@link BootRomFamilies} model: for each family its boot devices and the faulty states the boot
 * ROM cannot boot from), once; {@link #unload()} lets it be read again.
 */
public final class BootRomConstraintsLoader {

	private static final Logger log = LogManager.getLogger(BootRomConstraintsLoader.class);

	private static final String FOLDER = "BootRom";
	private static final String FILE_NAME = "BootRomConstraints.xml";

	private static List<BootRomFamilies.Family> families = null;
	private static boolean loaded = false;

	private BootRomConstraintsLoader() {
	}

	/** @return true when the constraints are read (or were already) */
	public static synchronized boolean load() {
		if (loaded)
			return true;
		File file = new File(ApiDbMcu.getDataBasePath() + ApiDbMcu.getMcuPath() + FOLDER + "/" + FILE_NAME);
		if (!file.isFile()) {
			log.error("Not able to load xml file " + file);
			return false;
		}
		try {
			BootRomFamilies root = (BootRomFamilies) JAXBContext.newInstance(BootRomFamilies.class)
					.createUnmarshaller().unmarshal(file);
			families = root.getFamilies();
			loaded = true;
			return true;
		} catch (JAXBException e) {
			log.error("Cannot unmarshal BootRom xml " + file, e);
			return false;
		}
	}

	/** The families of the constraints file (null until it is read). */
	public static synchronized List<BootRomFamilies.Family> getAllFamilies() {
		return families;
	}

	/** Forgets what was read. */
	public static synchronized void unload() {
		families = null;
		loaded = false;
	}
}
