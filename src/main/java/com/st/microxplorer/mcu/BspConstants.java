package com.st.microxplorer.mcu;

/**
 * Where board support packages live in the MCU database: &lt;db&gt;/mcu/IP/bsp/&lt;board&gt;_Modes.xml and
 * _Configs.xml.
 */
public final class BspConstants {

	private BspConstants() {
	}

	public static final String BSP_IP_DB = "mcu/IP";
}
