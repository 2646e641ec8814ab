package com.st.microxplorer.mpu;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A device-tree node of an IP instance in use: the label the SoC device tree gives it
 * ({@code &usart2}), its compatible string, the runtime context (firmware) that enables it, its
 * pin-control nodes, and the properties the binding of the current generation gives it.
 */
public class Device {

	private final String instance;
	private final String label;
	private final String compatible;
	private final String runtimeContext;
	private final List<String> pinctrlNodes = new ArrayList<>();
	private Map<String, String> properties = new LinkedHashMap<>();

	public Device(String instance, String label, String compatible, String runtimeContext) {
		this.instance = instance;
		this.label = label;
		this.compatible = compatible;
		this.runtimeContext = runtimeContext;
	}

	/** The IP instance ("USART2"). */
	public String getInstance() {
		return instance;
	}

	/** The node label in the SoC device tree ("usart2"). */
	public String getLabel() {
		return label;
	}

	public String getCompatible() {
		return compatible;
	}

	/** The runtime context (DT generation config) that enables the device. */
	public String getRuntimeContext() {
		return runtimeContext;
	}

	/** The pin-control nodes of the device ("usart2_pins_mx"), in the order of pinctrl-0, -1... */
	public List<String> getPinctrlNodes() {
		return pinctrlNodes;
	}

	/** The properties the current binding gives the node, name to value (as written in the tree). */
	public Map<String, String> getProperties() {
		return properties;
	}

	public void setProperties(Map<String, String> properties) {
		this.properties = properties;
	}

	@Override
	public String toString() {
		return label;
	}
}
