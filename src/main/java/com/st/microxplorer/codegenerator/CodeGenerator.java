package com.st.microxplorer.codegenerator;

import com.st.microxplorer.db.ApiDbMcu;
import com.st.microxplorer.mcu.Context;
import com.st.microxplorer.mcu.IP;
import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.mxsystem.MxSystem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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

	/**
	 * Project-file key listing, comma separated, the IP names or instances whose code uses the LL
	 * drivers; every other IP uses the HAL.
	 */
	public static final String LL_DRIVERS_KEY = "ProjectManager.LLDrivers";

	/** The configurations generated for the IPs, by IP name; a change of an IP drops its own. */
	public static final ConfigCache configCache = new ConfigCache();

	/** Cache of the generated configuration of each IP, by IP name. */
	public static class ConfigCache {
		private final Map<String, Object> mConfigs = new HashMap<>();

		/** Drops the configuration kept for an IP, so that the next generation builds it again. */
		public synchronized void clearConfigCache(String ipName) {
			mConfigs.remove(ipName);
		}
	}

	private static List<String> llDrivers() {
		String list = MxSystem.getMxSystem().getProject().getProperty(LL_DRIVERS_KEY, "");
		List<String> names = new ArrayList<>();
		for (String n : Arrays.asList(list.split(",")))
			if (!n.isBlank())
				names.add(n.trim());
		return names;
	}

	/**
	 * @param instance an IP instance ("USART1")
	 * @return "LL" when the project selects the LL drivers for the instance or its IP, else "HAL"
	 */
	public static String getDriverToBeUsed(String instance) {
		List<String> ll = llDrivers();
		Mcu mcu = MxSystem.getMxMcu();
		IP ip = mcu == null ? null : mcu.getIP(instance);
		return ll.contains(instance) || (ip != null && ll.contains(ip.getName())) ? "LL" : "HAL";
	}

	/**
	 * @param ipName an IP name ("RTC")
	 * @return "LL" when the project selects the LL drivers for this IP, else "HAL"
	 */
	public static String getDriverToBeUsedForIP(String ipName) {
		return llDrivers().contains(ipName) ? "LL" : "HAL";
	}

	/** Names of the contexts an IP is assigned to (none for no IP). */
	public static Collection<String> getSelectedContextPerIP(IP ip) {
		List<String> names = new ArrayList<>();
		if (ip != null)
			for (Context c : ip.getContextAllowed().getContextsContainingIP())
				names.add(c.getName());
		return names;
	}
}
