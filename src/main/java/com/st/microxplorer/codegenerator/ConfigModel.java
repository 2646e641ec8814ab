package com.st.microxplorer.codegenerator;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A generated initialisation of an IP instance: its arguments and the initialisations of the
 * services it uses by service ("dma", "mdma": their ConfigModels), with the DMA request it serves.
 */
public class ConfigModel {

	private final String instanceName;
	private final String dmaRequestName;
	private final List<Argument> configArguments = new ArrayList<>();
	@SuppressWarnings("rawtypes")
	private final Map<String, List> initServices = new LinkedHashMap<>();

	public ConfigModel(String instanceName, String dmaRequestName) {
		this.instanceName = instanceName;
		this.dmaRequestName = dmaRequestName;
	}

	public String getInstanceName() {
		return instanceName;
	}

	public String getDmaRequestName() {
		return dmaRequestName;
	}

	public List<Argument> getConfigArguments() {
		return configArguments;
	}

	@SuppressWarnings("rawtypes")
	public Map<String, List> getInitServices() {
		return initServices;
	}
}
