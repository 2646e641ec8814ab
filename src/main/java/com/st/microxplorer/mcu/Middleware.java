package com.st.microxplorer.mcu;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A software component of the project (RTOS, file system, USB stack...), configured like an IP.
 * Its platform settings are the board resources (IP instances, pins) it uses, as its modes file
 * gives them ({@code PlatformSetting} Name, Value).
 */
public class Middleware extends IP {

	// Created when first asked: the IP's constructor reads the modes file, which fills them,
	// before this class's field initialisers run.
	private Map<String, String> mBspConfig;
	private Map<String, String[]> mRtosComponents;

	public Middleware(String name, String instanceName, String version) {
		super(name, instanceName, version);
	}

	/** The platform settings, by name; empty when the middleware uses no board resource. */
	public Map<String, String> getBspConfig() {
		if (mBspConfig == null)
			mBspConfig = new LinkedHashMap<>();
		return mBspConfig;
	}

	/**
	 * The modes that provide an RTOS, by mode name: the class and group of the software component
	 * providing it ({@code RtosComponent} Mode, Class, Group in the modes file).
	 */
	public Map<String, String[]> getRtosComponents() {
		if (mRtosComponents == null)
			mRtosComponents = new LinkedHashMap<>();
		return mRtosComponents;
	}
}
