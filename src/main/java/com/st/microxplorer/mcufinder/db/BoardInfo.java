package com.st.microxplorer.mcufinder.db;

/**
 * A board of the database: its name, the part number of the MCU mounted on it and whether the
 * tool has its board support package.
 */
public class BoardInfo {

	private final String mName;
	private final String mMountedDevice;
	private final boolean mBspSupported;

	public BoardInfo(String name, String mountedDevice, boolean bspSupported) {
		mName = name;
		mMountedDevice = mountedDevice;
		mBspSupported = bspSupported;
	}

	public String getName() {
		return mName;
	}

	/** The commercial part number of the MCU on the board. */
	public String getMountedDevice() {
		return mMountedDevice;
	}

	public boolean isBspSupported() {
		return mBspSupported;
	}
}
