package com.st.microxplorer.codegenerator;

/** A variable the code engine sets in the template's environment (name and text value). */
public class Variable {

	private final String name;
	private final String value;

	public Variable(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
