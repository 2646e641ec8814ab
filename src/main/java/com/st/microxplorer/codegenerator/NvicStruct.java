package com.st.microxplorer.codegenerator;

/** An interrupt vector as the code generation handles it, with the driver (HAL or LL) serving it. */
public class NvicStruct {

	private String vector;
	private String usedDriver = "HAL";

	public String getVector() {
		return vector;
	}

	public void setVector(String vector) {
		this.vector = vector;
	}

	public String getUsedDriver() {
		return usedDriver;
	}

	public void setUsedDriver(String usedDriver) {
		this.usedDriver = usedDriver;
	}
}
