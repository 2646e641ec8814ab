package com.st.microxplorer.mcu;

/**
 * A signal a pin can carry, such as "USART1_TX" or "GPIO_Output": the IP instance it belongs to is
 * the text before the first "_" ("GPIO" for the GPIO signals).
 */
public class Signal {

	private final String mName;
	private final String mIOModes;

	public Signal(String name, String ioModes) {
		mName = name;
		mIOModes = ioModes == null ? "" : ioModes;
	}

	public String getName() {
		return mName;
	}

	public String getIOModes() {
		return mIOModes;
	}

	/** The IP instance of the signal: "USART1" for "USART1_TX". */
	public String getIpName() {
		int idx = mName.indexOf('_');
		return idx < 0 ? mName : mName.substring(0, idx);
	}

	@Override
	public String toString() {
		return mName;
	}
}
