package com.st.microxplorer.devicetreegenerator.db;

import com.st.microxplorer.devicetreegenerator.db.ConfigValueElmtType.ConfigValueElmtDefinition;
import com.st.microxplorer.dtexceptions.DTException;

/**
 * Type of a configuration element of a generation process (its inputs, its configuration, its
 * outputs...): its name and how many elements of it a process may have (max -1: no bound).
 */
public class ConfigElmtType {

	private final String name;
	private final int min;
	private final int max;

	public ConfigElmtType(String name, int min, int max) {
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

	/**
	 * @return an element of this type holding these values
	 * @throws DTException when a value type is given more times than it may be
	 */
	public ConfigElmt instantiateWithValueElmts(ConfigValueElmtDefinition... values) throws DTException {
		ConfigElmt elmt = new ConfigElmt(this);
		for (ConfigValueElmtDefinition value : values) {
			ConfigValueElmtType type = value.getType();
			if (type.getMax() >= 0 && elmt.getValues(type).size() >= type.getMax())
				throw new DTException("Too many " + type.getName() + " values in " + name);
			elmt.addValue(value);
		}
		return elmt;
	}

	@Override
	public String toString() {
		return name;
	}

	/** A configuration element given to a process: its type and the element. */
	public static class ConfigElmtDefinition {

		private final ConfigElmtType type;
		private final ConfigElmt elmt;

		public ConfigElmtDefinition(ConfigElmtType type, ConfigElmt elmt) {
			this.type = type;
			this.elmt = elmt;
		}

		public ConfigElmtType getType() {
			return type;
		}

		public ConfigElmt getElmt() {
			return elmt;
		}
	}
}
