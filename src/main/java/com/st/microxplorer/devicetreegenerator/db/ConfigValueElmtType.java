package com.st.microxplorer.devicetreegenerator.db;

/**
 * Type of a value of a configuration element of a generation process (a binding name, a firmware,
 * an output folder...): its name and how many times an element may hold it (max -1: no bound).
 */
public class ConfigValueElmtType {

	private final String name;
	private final int min;
	private final int max;

	public ConfigValueElmtType(String name, int min, int max) {
		this.name = name;
		this.min = min;
		this.max = max;
	}

	public String getName() {
		return name;
	}

	public int getMin() {
		return min;
	}

	public int getMax() {
		return max;
	}

	@Override
	public String toString() {
		return name;
	}

	/** A value of a configuration element: its type and its text. */
	public static class ConfigValueElmtDefinition {

		private final ConfigValueElmtType type;
		private final String value;

		public ConfigValueElmtDefinition(ConfigValueElmtType type, String value) {
			this.type = type;
			this.value = value;
		}

		public ConfigValueElmtType getType() {
			return type;
		}

		public String getValue() {
			return value;
		}
	}
}
