package com.st.microxplorer.codegenerator;

import com.st.microxplorer.db.ApiDbMcu;
import com.st.microxplorer.devicetreegenerator.DTGenerator;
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

	/** Gives the configuration kept for an IP (its List of CodeInput), or null. */
	static synchronized Object getCachedConfig(String ipName) {
		return configCache.mConfigs.get(ipName);
	}

	private static DTGenerator dtGenerator;
	private static ProjectSettings projectSettings = new ProjectSettings();

	/** The device-tree generator; created on the first call, which registers its command. */
	public static synchronized DTGenerator getDtGenerator() {
		if (dtGenerator == null)
			dtGenerator = new DTGenerator();
		return dtGenerator;
	}

	/** The generation settings of the project (of no project until set). */
	public static ProjectSettings getProjectSettings() {
		return projectSettings;
	}

	/**
	 * @param projectPath     the project's folder
	 * @param codeGenDbPath   the database the generation reads
	 * @param templatesDbPath the database of the templates
	 * @param exampleProject  true for an example project
	 */
	public static void setProjectSettings(String projectPath, String codeGenDbPath, String templatesDbPath,
			boolean exampleProject) {
		projectSettings = new ProjectSettings(projectPath, codeGenDbPath, templatesDbPath, exampleProject);
	}

	/** The names of the IPs in use ("USART"), once each, in a context (none or "": the whole MCU). */
	public static List<String> getListOfUsedIP(String contextName) {
		List<String> names = new ArrayList<>();
		Mcu mcu = MxSystem.getMxMcu();
		if (mcu == null)
			return names;
		Context context = contextName == null || contextName.isEmpty() ? null : mcu.getContext(contextName);
		for (IP ip : context == null ? mcu.getInUseIPs() : context.getIPs(true))
			if (!names.contains(ip.getName()))
				names.add(ip.getName());
		return names;
	}

	/** The names of the IPs in use in the whole MCU. */
	public static List<String> getListOfUsedIP() {
		return getListOfUsedIP("");
	}

	/** The instances in use of an IP ("USART"), those of a context when one is given. */
	public static List<IP> getIPInstances(String ipName, Context context) {
		List<IP> ips = new ArrayList<>();
		Mcu mcu = MxSystem.getMxMcu();
		if (mcu == null)
			return ips;
		for (IP ip : context == null ? mcu.getInUseIPs() : context.getIPs(true))
			if (ip.getName().equals(ipName))
				ips.add(ip);
		return ips;
	}

	/** The instance name of the NVIC of a context, or "NVIC". */
	public static String getNvicInstance(Context context) {
		Mcu mcu = MxSystem.getMxMcu();
		IP nvic = mcu == null ? null : mcu.getNVICService(context);
		return nvic == null ? "NVIC" : nvic.getInstanceName();
	}

	/** @return the code-generation inputs the generation kept for an IP, or null */
	@SuppressWarnings("unchecked")
	public static List<CodeInput> getIPCodeInputFromCache(String ipName) {
		return (List<CodeInput>) getCachedConfig(ipName);
	}

	/** True when the MCU's family has LL drivers (all but the STM32MP1 ones). */
	public static boolean isMCULLSupported() {
		Mcu mcu = MxSystem.getMxMcu();
		return mcu != null && !mcu.getFamily().startsWith("STM32MP1");
	}
}
