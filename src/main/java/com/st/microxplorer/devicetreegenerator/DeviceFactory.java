package com.st.microxplorer.devicetreegenerator;

import com.st.microxplorer.mcu.Context;
import com.st.microxplorer.mcu.IP;
import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.mpu.Device;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes the device-tree devices of the IPs in use, from the device configurations of the SoC DT
 * configuration: the first whose matcher (a regular expression) matches the whole IP instance name
 * gives the node label and compatible, with the matcher's groups ($1...). IPs no configuration
 * matches have no node.
 */
public class DeviceFactory {

	/** A device configuration of the SoC DT configuration (Device@Matcher, Label, Compatible). */
	public static class DeviceConfig {
		private final String matcher;
		private final String label;
		private final String compatible;

		public DeviceConfig(String matcher, String label, String compatible) {
			this.matcher = matcher;
			this.label = label;
			this.compatible = compatible;
		}
	}

	private final Mcu mcu;
	private final DTDbFeaturesListDM dbFeaturesList;
	private final List<DeviceConfig> deviceConfigs;

	public DeviceFactory(Mcu pMcu, DTDbFeaturesListDM pDbFeaturesList, List<DeviceConfig> pDeviceConfigs) {
		this.mcu = pMcu;
		this.dbFeaturesList = pDbFeaturesList;
		this.deviceConfigs = pDeviceConfigs;
	}

	public DTDbFeaturesListDM getDbFeaturesList() {
		return dbFeaturesList;
	}

	/** @return the device of an IP instance for a runtime context, or null when it has no node */
	public Device createDevice(String pInstance, String pRuntimeContext) {
		for (DeviceConfig config : deviceConfigs) {
			List<String> names = DTGenerator.wrapper(config.matcher, pInstance, List.of(config.label, config.compatible));
			if (names != null)
				return new Device(pInstance, names.get(0), names.get(1), pRuntimeContext);
		}
		return null;
	}

	/** @return the devices of the IPs in use in the MCU context of the runtime context */
	public List<Device> getEnabledDevices(DTGenConfig pRuntimeContext) {
		List<Device> devices = new ArrayList<>();
		Context context = mcu.getContext(pRuntimeContext.getContext());
		if (context == null)
			return devices;
		for (IP ip : context.getIPs(true)) {
			Device device = createDevice(ip.getInstanceName(), pRuntimeContext.getName());
			if (device != null)
				devices.add(device);
		}
		return devices;
	}
}
