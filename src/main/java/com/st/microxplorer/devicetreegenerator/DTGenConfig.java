package com.st.microxplorer.devicetreegenerator;

/**
 * A runtime context of the SoC device-tree configuration: a firmware running in a context of the
 * MCU ("CortexA35NSOS": Linux in CortexA35NS). The devices of the IPs assigned to that context are
 * enabled in its device tree.
 */
public class DTGenConfig {

	private final String name;
	private final String context;
	private final String firmware;

	public DTGenConfig(String name, String context, String firmware) {
		this.name = name;
		this.context = context;
		this.firmware = firmware;
	}

	/** The runtime context name, which the processes' context matchers match. */
	public String getName() {
		return name;
	}

	/** The MCU context whose IPs the runtime context enables. */
	public String getContext() {
		return context;
	}

	/** The firmware ("LINUX", "U-BOOT", "TF-A", "OP-TEE"...). */
	public String getFirmware() {
		return firmware;
	}

	@Override
	public String toString() {
		return name;
	}
}
