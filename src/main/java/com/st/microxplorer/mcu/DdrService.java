package com.st.microxplorer.mcu;

import com.st.microxplorer.mxsystem.MxSystem;

/**
 * The external DDR memory of the current MCU, as its DDR IP is configured: base address and size
 * ("0x..."), or null when the MCU has no DDR IP.
 */
public class DdrService {

	private final IP mDdr;

	public DdrService() {
		Mcu mcu = MxSystem.getMxMcu();
		mDdr = mcu == null ? null : mcu.getIP("DDR");
	}

	public String getDdrBaseAddress() {
		return mDdr == null ? null : mDdr.getParameterValue("BaseAddress", null);
	}

	public String getDdrSize() {
		return mDdr == null ? null : mDdr.getParameterValue("Size", null);
	}
}
