package com.st.microxplorer.mcu;

/**
 * A peripheral of the MCU (USART, SPI, timer...).
 */
public class Peripheral extends IP {

	public Peripheral(String name, String instanceName, String version) {
		super(name, instanceName, version);
	}
}
