package com.st.microxplorer.mcu.memorymap;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Adds to the Cortex-M0 firmware database the wireless firmwares found in the firmware packages of
 * a repository: each STM32Cube_FW_WB_V&lt;major&gt;.&lt;minor&gt;.&lt;sub&gt; package gives the
 * binaries (*.bin) of its Projects/STM32WB_Copro_Wireless_Binaries folder, each taking its size
 * rounded up to a 4 KB flash page at the end of the flash. Entries already in the database are
 * kept.
 */
public class ParseWBCortexM0FirmwareVersions {

	private static final Pattern PACKAGE = Pattern.compile("STM32Cube_FW_WB_V(\\d+)\\.(\\d+)\\.(\\d+)");
	private static final long FLASH_PAGE = 4096;

	public ParseWBCortexM0FirmwareVersions() {
	}

	public void run(String repositoryDir, String outputJsonPath) throws IOException {
		File out = new File(outputJsonPath);
		M0Firmwares db = null;
		if (out.isFile() && out.length() > 0)
			try (Reader reader = new FileReader(out)) {
				db = new Gson().fromJson(reader, M0Firmwares.class);
			}
		if (db == null)
			db = new M0Firmwares();
		File[] packages = new File(repositoryDir).listFiles();
		if (packages != null)
			for (File pack : packages) {
				Matcher m = PACKAGE.matcher(pack.getName());
				File binaries = new File(pack, "Projects/STM32WB_Copro_Wireless_Binaries");
				if (m.matches() && binaries.isDirectory())
					addBinaries(db, binaries, m.group(1), m.group(2), m.group(3));
			}
		try (Writer writer = new FileWriter(out)) {
			new GsonBuilder().setPrettyPrinting().create().toJson(db, writer);
		}
	}

	private void addBinaries(M0Firmwares db, File dir, String major, String minor, String sub) {
		File[] files = dir.listFiles();
		if (files == null)
			return;
		for (File f : files) {
			if (f.isDirectory()) {
				addBinaries(db, f, major, minor, sub);
				continue;
			}
			if (!f.getName().endsWith(".bin"))
				continue;
			String version = major + "." + minor + "." + sub;
			boolean known = db.getCortexM0_firmware_versions().stream()
					.anyMatch(v -> f.getName().equals(v.getFirmware()) && version.equals(v.getVersion()));
			if (!known)
				db.addVersion(new M0Version(f.getName(), major, minor, sub, 0, 0,
						(f.length() + FLASH_PAGE - 1) / FLASH_PAGE * FLASH_PAGE));
		}
	}
}
