package com.st.microxplorer.mcu;

import org.apache.logging.log4j.LogManager;

/** Reached by the command line's reflective fallback, which looks up simple names in this package. */
public class CliProbe {
	public static final CliProbe INSTANCE = new CliProbe();
	public final String name = "probe";

	public static String join(int n, String s) {
		return s + "#" + n;
	}

	public static String log(String msg) {
		LogManager.getLogger(CliProbe.class).debug(msg);
		return "logged";
	}
}
