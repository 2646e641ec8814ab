package com.st.microxplorer.codegenerator;

/**
 * A function the code generation writes: the IP it configures and the core (context) whose code
 * holds it.
 */
public class fctDefinition {

	private final String mIpName;
	private final String mCore;

	public fctDefinition(String ipName, String core) {
		mIpName = ipName;
		mCore = core;
	}

	public String getIpName() {
		return mIpName;
	}

	public String getCore() {
		return mCore;
	}
}
