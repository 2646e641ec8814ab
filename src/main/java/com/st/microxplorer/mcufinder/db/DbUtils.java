package com.st.microxplorer.mcufinder.db;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The database folders the MCU finder reads: the updatable one (a newer database the user got)
 * before the stable one shipped with the tool.
 */
public class DbUtils {

	private static String sDataBasePath = null;
	private static String sUpdatableDataBasePath = null;

	public static void setDataBasePath(String path) {
		sDataBasePath = path;
	}

	public static String getDataBasePath() {
		return sDataBasePath;
	}

	public static void setUpdatableDataBasePath(String path) {
		sUpdatableDataBasePath = path;
	}

	public static String getUpdatableDataBasePath() {
		return sUpdatableDataBasePath;
	}

	/** The MCU index files found, the updatable database's first. */
	static List<File> familiesFiles() {
		List<File> files = new ArrayList<>();
		for (String path : new String[] { sUpdatableDataBasePath, sDataBasePath }) {
			if (path == null)
				continue;
			File f = new File(path, "mcu/families.xml");
			if (f.isFile())
				files.add(f);
		}
		return files;
	}
}
