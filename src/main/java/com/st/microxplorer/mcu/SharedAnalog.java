package com.st.microxplorer.mcu;

/**
 * An analog signal that several IPs share on one pin (e.g. an ADC input used by two ADCs); an IP
 * that uses one depends on the others through it (see {@link IP#getPinDependency()}).
 */
public class SharedAnalog {

	private final String mName;

	public SharedAnalog(String name) {
		mName = name;
	}

	public String getName() {
		return mName;
	}
}
