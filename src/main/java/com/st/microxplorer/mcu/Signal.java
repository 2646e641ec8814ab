package com.st.microxplorer.mcu;

/**
 * A signal a pin can carry, such as "USART1_TX" or "GPIO_Output": the IP instance it belongs to is
 * the text before the first "_" ("GPIO" for the GPIO signals).
 */
public class Signal {

	private final String mName;
	private final String mIOModes;
	/** The IP instance when known, e.g. "GTZC_S" for "GTZC_S_VS_GTZC"; null to take it from the name. */
	private final String mIpName;

	public Signal(String name, String ioModes) {
		this(name, ioModes, null);
	}

	public Signal(String name, String ioModes, String ipName) {
		mName = name;
		mIOModes = ioModes == null ? "" : ioModes;
		mIpName = ipName;
	}

	public String getName() {
		return mName;
	}

	public String getIOModes() {
		return mIOModes;
	}

	/** The IP instance of the signal: "USART1" for "USART1_TX". */
	public String getIpName() {
		if (mIpName != null)
			return mIpName;
		int idx = mName.indexOf('_');
		return idx < 0 ? mName : mName.substring(0, idx);
	}

	@Override
	public String toString() {
		return mName;
	}
}
