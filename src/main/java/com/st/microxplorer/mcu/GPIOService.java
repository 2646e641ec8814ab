package com.st.microxplorer.mcu;

import java.util.ArrayList;
import java.util.List;

/**
 * The GPIO controller of the MCU: its modes file gives the settings each pin may take (label,
 * pull, speed...), and its ports are those of the MCU's pins.
 */
public class GPIOService extends Service {

	public GPIOService(String serviceName, String instance, String version) {
		super(serviceName, instance, version);
	}

	/** The GPIO ports of the MCU ("GPIOA", "GPIOB"...), in alphabetical order. */
	public List<String> getPorts() {
		List<String> ports = new ArrayList<>();
		if (getMcu() != null)
			for (Pin pin : getMcu().getPins()) {
				String port = pin.getPortName();
				if (!port.isEmpty() && !ports.contains(port))
					ports.add(port);
			}
		ports.sort(null);
		return ports;
	}

	/** The GPIO is in use while a pin carries a GPIO signal. */
	@Override
	public boolean isUsed() {
		if (getMcu() != null)
			for (Pin pin : getMcu().getMappedPins())
				if (pin.GetCurrentSignal().getIpName().equals("GPIO"))
					return true;
		return false;
	}
}
