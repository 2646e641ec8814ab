package com.st.microxplorer.util;

/**
 * A semaphore that is always set (value 1): its presence in the parser is what counts.
 */
public class SemaphoreTrue implements IMXSemaphore {

	private final String mName;

	public SemaphoreTrue(String name) {
		mName = name;
	}

	@Override
	public String getName() {
		return mName;
	}

	@Override
	public double getValue() {
		return 1;
	}
}
