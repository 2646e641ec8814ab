package com.st.microxplorer.mcu;

/**
 * An interrupt vector of an NVIC as its parameter value gives it:
 * "&lt;enabled&gt;:&lt;preemption priority&gt;:&lt;sub priority&gt;:&lt;HAL handler&gt;", e.g. "true:5:0:true"
 * (missing fields: disabled, 0, 0, HAL handler used).
 */
public class NvicVector {

	private final String mName;
	private final String mInstance;
	private final boolean mEnabled;
	private final int mPreemptionPriority;
	private final int mSubPriority;
	private final boolean mHalUsed;

	NvicVector(String name, String instance, String value) {
		mName = name;
		mInstance = instance;
		String[] f = value == null ? new String[0] : value.split(":");
		mEnabled = f.length > 0 && Boolean.parseBoolean(f[0].trim());
		mPreemptionPriority = f.length > 1 ? Integer.parseInt(f[1].trim()) : 0;
		mSubPriority = f.length > 2 ? Integer.parseInt(f[2].trim()) : 0;
		mHalUsed = f.length <= 3 || Boolean.parseBoolean(f[3].trim());
	}

	/** The value that gives these fields. */
	static String value(boolean enabled, int preemption, int sub, boolean halUsed) {
		return enabled + ":" + preemption + ":" + sub + ":" + halUsed;
	}

	public String getName() {
		return mName;
	}

	/** The IP instance the vector serves. */
	public String getInstance() {
		return mInstance;
	}

	public boolean isEnabled() {
		return mEnabled;
	}

	public int getPreemptionPriority() {
		return mPreemptionPriority;
	}

	public int getSubPriority() {
		return mSubPriority;
	}

	/** True when the handler calls the HAL (false: the user writes it with the LL drivers). */
	public boolean isHalUsed() {
		return mHalUsed;
	}
}
