package com.st.microxplorer.mcu;

import com.st.microxplorer.db.ApiDbMcu;

import java.io.File;

import org.w3c.dom.Element;

/**
 * The board support package of the board a project uses: an IP read from the board's _Modes.xml,
 * whose _Configs.xml lists the pins the board wires ({@code Pin} Name, Signal, Label).
 */
public class BspIp extends IP {

	private final String mConfigsFile;

	public BspIp(Mcu mcu, String modesFile, String configsFile) {
		super("BSP", "BSP", "");
		setMcu(mcu);
		mConfigsFile = configsFile;
		IpModesReader.read(this, new File(modesFile));
	}

	/**
	 * Puts on the pins the signals the board wires, with their labels, and locks them so that the
	 * user's placement keeps them.
	 */
	public void reservePinout() {
		File f = new File(mConfigsFile);
		Element root = f.isFile() ? ApiDbMcu.readXml(f) : null;
		if (root == null || mcu == null)
			return;
		for (Element e : ApiDbMcu.children(root, "Pin")) {
			Pin pin = mcu.getPin(e.getAttribute("Name"));
			if (pin == null)
				continue;
			Signal signal = pin.getSignal(e.getAttribute("Signal"));
			if (signal == null)
				signal = new Signal(e.getAttribute("Signal"), "");
			pin.setCurrentSignal(signal, null);
			if (!e.getAttribute("Label").isEmpty())
				pin.setGPIOParameterValue("GPIO_Label", e.getAttribute("Label"));
			pin.setLocked(true);
		}
	}
}
