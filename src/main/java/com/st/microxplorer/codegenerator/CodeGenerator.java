package com.st.microxplorer.codegenerator;

import com.st.microxplorer.db.ApiDbMcu;
import com.st.microxplorer.mxsystem.MxSystem;

/**
 * Static entry of the code and device-tree generation: what the services of the MCU model ask of it.
 */
public class CodeGenerator {

	/**
	 * @param version a database version "DB.x.y.z"
	 * @return true when the database in use (the project's, else the installed one) is older than version;
	 *         false when either is unknown
	 */
	public static boolean isDBversionOlderThan(String version) {
		String used = MxSystem.getMxSystem().getProject().getMxDataBaseVersion();
		if (used == null || used.isEmpty())
			used = ApiDbMcu.getDbVersion();
		String[] u = used.split("[.]");
		String[] v = version.split("[.]");
		if (u.length < 4 || v.length < 4)
			return false;
		for (int i = 1; i < 4; i++) {
			int d = Integer.parseInt(u[i]) - Integer.parseInt(v[i]);
			if (d != 0)
				return d < 0;
		}
		return false;
	}
}
