package com.st.microxplorer.mcu.memorymap;

/**
 * A wireless firmware of the Cortex-M0+ of an STM32WB: the RAM2a, RAM2b and flash it takes (start
 * and size in bytes), from one entry of the firmware database.
 */
public class CWBFirmware {
	String mName = "";
	String mVersion = "";
	long mRam2aStartAddr, mRam2bStartAddr, mFlashStartAddr;
	long mRam2aByteSize, mRam2bByteSize, mFlashByteSize;

	public String getName() {
		return mName;
	}

	public String getVersion() {
		return mVersion;
	}

	@Override
	public String toString() {
		return mName + " " + mVersion;
	}
}
