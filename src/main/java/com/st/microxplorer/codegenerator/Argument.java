package com.st.microxplorer.codegenerator;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** An argument of a generated initialisation: a name, a value and its sub-arguments. */
public class Argument {

	private final String name;
	private final String value;
	private final List<Argument> subArguments = new ArrayList<>();

	public Argument(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public List<Argument> getSubArguments() {
		return subArguments;
	}

	/** @return the name and value of this argument and of its sub-arguments, at every depth */
	public Map<String, String> getRecursiveArgumentValue() {
		Map<String, String> values = new LinkedHashMap<>();
		if (value != null)
			values.put(name, value);
		for (Argument sub : subArguments)
			values.putAll(sub.getRecursiveArgumentValue());
		return values;
	}
}
