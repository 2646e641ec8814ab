package com.st.microxplorer.devicetreegenerator.db;

import com.st.microxplorer.devicetreegenerator.db.ConfigValueElmtType.ConfigValueElmtDefinition;

import java.util.ArrayList;
import java.util.List;

/** A configuration element of a generation process: the values it holds, in the order given. */
public class ConfigElmt {

	private final ConfigElmtType type;
	private final List<ConfigValueElmtDefinition> values = new ArrayList<>();

	public ConfigElmt(ConfigElmtType type) {
		this.type = type;
	}

	public ConfigElmtType getType() {
		return type;
	}

	void addValue(ConfigValueElmtDefinition value) {
		values.add(value);
	}

	/** @return the first value of this type, or null when the element has none */
	public String getValue(ConfigValueElmtType valueType) {
		List<String> list = getValues(valueType);
		return list.isEmpty() ? null : list.get(0);
	}

	/** @return the values of this type, in the order given */
	public List<String> getValues(ConfigValueElmtType valueType) {
		List<String> list = new ArrayList<>();
		for (ConfigValueElmtDefinition value : values)
			if (value.getType() == valueType)
				list.add(value.getValue());
		return list;
	}
}
