package com.st.microxplorer.mcu.rtos.freertos;

/**
 * Computes the FreeRTOS heap used by the objects the project configures. The RTOS manager holds
 * one for its views; nothing in the tool asks it for a figure yet, so it has no member beyond its
 * constructor.
 */
public class HeapUsageCalculator {

	public HeapUsageCalculator() {
	}
}
