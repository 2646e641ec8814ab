package com.st.microxplorer.codegenerator;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The code-generation input of an IP, as the generation caches it: its components by name
 * ("datas": the IP's ConfigModels, "IPdatas": its IPConfigModels).
 */
public class CodeInput {

	private final Map<String, Object> components = new LinkedHashMap<>();

	public Map<String, Object> getComponents() {
		return components;
	}
}
