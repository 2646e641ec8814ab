package com.st.microxplorer.util;

/**
 * A named value that the expressions of the MCU database test (a condition holds when its value is
 * greater than 0).
 */
public interface IMXSemaphore {

	String getName();

	double getValue();
}
