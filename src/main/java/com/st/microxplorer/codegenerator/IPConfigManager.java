package com.st.microxplorer.codegenerator;

import com.st.microxplorer.mcu.Context;
import com.st.microxplorer.mcu.IP;
import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.mcu.Pin;
import com.st.microxplorer.mxsystem.MxSystem;

import java.util.ArrayList;
import java.util.List;

/** What the code generation asks of the IPs' configuration: used pins, value mappings. */
public class IPConfigManager {

	/**
	 * @param contextName a context name, or "" for the whole MCU
	 * @return the pins that carry a signal, for a context those it owns or whose IP it holds
	 */
	public static List<Pin> getUsedPins(String contextName) {
		List<Pin> pins = new ArrayList<>();
		Mcu mcu = MxSystem.getMxMcu();
		if (mcu == null)
			return pins;
		Context context = contextName == null || contextName.isEmpty() ? null : mcu.getContext(contextName);
		for (Pin pin : mcu.getMappedPins()) {
			if (context != null) {
				Object owner = pin.getContextOwner();
				IP ip = mcu.getIP(pin.GetCurrentSignal().getIpName());
				if (owner != null ? owner != context : ip == null || !context.isIPSelected(ip))
					continue;
			}
			pins.add(pin);
		}
		return pins;
	}

	/**
	 * @return the mapping of the RCC's parameter values to their device-tree values; the database
	 *         gives none, so the values go to the device tree as they are
	 */
	public static HALvsLL getRCCDTMappingDefines(IP ip) {
		return new HALvsLL();
	}
}
