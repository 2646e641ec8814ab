package com.st.microxplorer.util;

import com.st.microxplorer.db.DbConfProperties;
import com.st.microxplorer.mcu.Mcu;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The constants the user defines for a project's code (name and value), kept in the project file
 * as "Mcu.UserConstants=NAME,VALUE;NAME2,VALUE2".
 */
public class UserConstant {

	public static final String KEY = "Mcu.UserConstants";

	private final Mcu mMcu;
	private final Map<String, String> mConstants = new LinkedHashMap<>();

	public UserConstant(Mcu mcu) {
		mMcu = mcu;
	}

	public Mcu getMcu() {
		return mMcu;
	}

	/** Replaces the constants by those of the project file. */
	public void loadConfig(DbConfProperties properties) {
		mConstants.clear();
		String list = properties.getProperty(KEY, "");
		for (String item : list.split(";")) {
			int comma = item.indexOf(',');
			if (comma > 0)
				mConstants.put(item.substring(0, comma).trim(), item.substring(comma + 1).trim());
		}
	}

	/** Writes the constants, when there are any. */
	public void saveConfig(DbConfProperties properties) {
		if (mConstants.isEmpty())
			return;
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : mConstants.entrySet())
			sb.append(sb.length() == 0 ? "" : ";").append(e.getKey()).append(',').append(e.getValue());
		properties.setProperty(KEY, sb.toString());
	}
}
