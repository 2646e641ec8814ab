package com.st.microxplorer.devicetreegenerator;

import com.st.microxplorer.codegenerator.McuDataModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * The pin-control data of the device trees, from the pins of the IPs in the MCU data model: one
 * node per IP instance ({@code usart2_pins_mx}) holding its pins with their function and bias in
 * the generic pin-configuration form (virtual pins, of no port, have none). Pins of port Z (the secure pin controller) go to the "Z"
 * nodes ({@code usart2_pins_z_mx}), the others to the "NoZ" ones.
 */
public class DTPinctrlConfigDtsDM {

	private final ArrayList<String> ipInstanceListNoZ = new ArrayList<>();
	private final ArrayList<String> ipInstanceListZ = new ArrayList<>();
	private final ArrayList<String> ipInstanceListExtraNodeNoZ = new ArrayList<>();
	private final ArrayList<String> ipInstanceListExtraNodeZ = new ArrayList<>();
	private final TreeMap<String, ArrayList<String>> ipPinCtrlNodesNoZ = new TreeMap<>();
	private final TreeMap<String, ArrayList<String>> ipPinCtrlNodesZ = new TreeMap<>();
	private final TreeMap<String, TreeMap<String, TreeMap<String, String>>> dtPinCtrlDataModelNoZ = new TreeMap<>();
	private final TreeMap<String, TreeMap<String, TreeMap<String, String>>> dtPinCtrlDataModelZ = new TreeMap<>();
	private final Map<String, String> ipPinCtrlNodesMatcherFws = new HashMap<>();

	public DTPinctrlConfigDtsDM(McuDataModel pMcuDataModel) {
		new TreeMap<>(pMcuDataModel.getPeripheralGPIOParams()).forEach((instance, signals) -> {
			if (instance.equals("GPIO"))
				return;
			signals.forEach((signal, pinInfo) -> {
				String pinName = pinInfo.get("Pin");
				if (pinName == null || pinInfo.get("Port") == null || pinInfo.get("Port").isEmpty())
					return;
				boolean z = "GPIOZ".equals(pinInfo.get("Port"));
				String node = instance.toLowerCase() + (z ? "_pins_z_mx" : "_pins_mx");
				TreeMap<String, String> pin = new TreeMap<>();
				pin.put("pins", pinName);
				pin.put("function", signal.toLowerCase());
				pin.put("bias", bias(pinInfo.get("GPIO_PuPd")));
				String label = pinInfo.get("GPIO_Label");
				if (label != null && !label.isEmpty())
					pin.put("label", label);
				(z ? dtPinCtrlDataModelZ : dtPinCtrlDataModelNoZ).computeIfAbsent(node, k -> new TreeMap<>()).put(pinName, pin);
				ArrayList<String> nodes = (z ? ipPinCtrlNodesZ : ipPinCtrlNodesNoZ).computeIfAbsent(instance, k -> new ArrayList<>());
				if (!nodes.contains(node))
					nodes.add(node);
				ArrayList<String> instances = z ? ipInstanceListZ : ipInstanceListNoZ;
				if (!instances.contains(instance))
					instances.add(instance);
			});
		});
	}

	private static String bias(String pull) {
		if ("GPIO_PULLUP".equals(pull))
			return "bias-pull-up";
		if ("GPIO_PULLDOWN".equals(pull))
			return "bias-pull-down";
		return "bias-disable";
	}

	public ArrayList<String> getIpInstanceListNoZ() {
		return ipInstanceListNoZ;
	}

	public ArrayList<String> getIpInstanceListZ() {
		return ipInstanceListZ;
	}

	public ArrayList<String> getIpInstanceListExtraNodeNoZ() {
		return ipInstanceListExtraNodeNoZ;
	}

	public ArrayList<String> getIpInstanceListExtraNodeZ() {
		return ipInstanceListExtraNodeZ;
	}

	/** IP instance to its pin-control nodes (non-secure pin controller). */
	public TreeMap<String, ArrayList<String>> getIpPinCtrlNodesNoZ() {
		return ipPinCtrlNodesNoZ;
	}

	/** IP instance to its pin-control nodes (port Z pin controller). */
	public TreeMap<String, ArrayList<String>> getIpPinCtrlNodesZ() {
		return ipPinCtrlNodesZ;
	}

	/** Node to pin name to its settings (pins, function, bias, label). */
	public TreeMap<String, TreeMap<String, TreeMap<String, String>>> getDtPinCtrlDataModelNoZ() {
		return dtPinCtrlDataModelNoZ;
	}

	public TreeMap<String, TreeMap<String, TreeMap<String, String>>> getDtPinCtrlDataModelZ() {
		return dtPinCtrlDataModelZ;
	}

	/** Matchers of the pin-control nodes per firmware (regular expressions by key). */
	public Map<String, String> getIpPinCtrlNodesMatcherFws() {
		return ipPinCtrlNodesMatcherFws;
	}
}
