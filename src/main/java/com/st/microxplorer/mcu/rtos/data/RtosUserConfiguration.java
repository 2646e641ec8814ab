package com.st.microxplorer.mcu.rtos.data;

import com.st.microxplorer.db.DbConfProperties;
import com.st.microxplorer.mcu.rtos.RtosApiDefinition.RtosApiDescription;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What the user configures of the RTOS API used in a context: the API's settings, their defaults
 * first, then the values the project file holds.
 */
public class RtosUserConfiguration {

	private final RtosApiDescription mDescription;
	private final Map<String, String> mValues = new LinkedHashMap<>();

	public RtosUserConfiguration(RtosApiDescription description) {
		mDescription = description;
		mValues.putAll(description.getSettings());
	}

	public RtosApiDescription getDescription() {
		return mDescription;
	}

	/** Puts each setting, by name, with its value. */
	public void saveToMap(Map<String, String> map) {
		map.putAll(mValues);
	}

	/**
	 * Reads the settings saved under a prefix ("rtos.0": key "rtos.0.&lt;setting&gt;"); an empty
	 * prefix (nothing saved) keeps the values.
	 */
	public void load(DbConfProperties properties, String prefix) {
		if (prefix == null || prefix.isEmpty())
			return;
		for (String name : mValues.keySet()) {
			String value = properties.getProperty(prefix + "." + name);
			if (value != null)
				mValues.put(name, value);
		}
	}

	/** The settings for the code templates: one map {name, value} each. */
	public List<Object> getConfigurationForCodeGeneration() {
		List<Object> list = new ArrayList<>();
		for (Map.Entry<String, String> e : mValues.entrySet())
			list.add(Map.of("name", e.getKey(), "value", e.getValue()));
		return list;
	}

	/** Forgets the values. */
	public void dispose() {
		mValues.clear();
	}
}
