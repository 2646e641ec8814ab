package com.st.microxplorer.codegenerator;

/** A value of a parameter and the value that replaces it in the generated code or device tree. */
public class HALvsLLItem {

	private final String value;
	private final String newValue;

	public HALvsLLItem(String value, String newValue) {
		this.value = value;
		this.newValue = newValue;
	}

	public String getValue() {
		return value;
	}

	public String getNewValue() {
		return newValue;
	}
}
