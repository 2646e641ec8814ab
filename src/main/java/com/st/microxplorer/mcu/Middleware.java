package com.st.microxplorer.mcu;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A software component of the project (RTOS, file system, USB stack...), configured like an IP.
 * Its platform settings are the board resources (IP instances, pins) it uses, as its modes file
 * gives them ({@code PlatformSetting} Name, Value).
 */
public class Middleware extends IP {

	private final Map<String, String> mBspConfig = new LinkedHashMap<>();

	public Middleware(String name, String instanceName, String version) {
		super(name, instanceName, version);
	}

	/** The platform settings, by name; empty when the middleware uses no board resource. */
	public Map<String, String> getBspConfig() {
		return mBspConfig;
	}
}
