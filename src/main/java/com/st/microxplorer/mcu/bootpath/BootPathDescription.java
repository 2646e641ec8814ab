package com.st.microxplorer.mcu.bootpath;

/** A boot path the MCU offers: its type and the text shown for it. */
public class BootPathDescription {
	private final IBootPathService.BootPathType mType;
	private final String mDescription;

	public BootPathDescription(IBootPathService.BootPathType type, String description) {
		mType = type;
		mDescription = description;
	}

	public IBootPathService.BootPathType getType() {
		return mType;
	}

	public String getDescription() {
		return mDescription;
	}

	@Override
	public String toString() {
		return mType + ": " + mDescription;
	}
}
