package com.st.microxplorer.util;

import com.st.microxplorer.mcu.IP;

/**
 * A semaphore as the parser holds it: the semaphore given, and the IP that owns it (null when
 * none), so that the semaphores of an IP can be found and removed together.
 */
public class MXSemaphore implements IMXSemaphore {

	private final String mName;
	private final IMXSemaphore mSemaphore;
	private final IP mIPOwner;

	public MXSemaphore(String name, IMXSemaphore semaphore, IP ipOwner) {
		mName = name;
		mSemaphore = semaphore;
		mIPOwner = ipOwner;
	}

	/** The name it is registered under in the parser. */
	@Override
	public String getName() {
		return mName;
	}

	@Override
	public double getValue() {
		return mSemaphore.getValue();
	}

	public IMXSemaphore getSemaphore() {
		return mSemaphore;
	}

	public IP getIPOwner() {
		return mIPOwner;
	}
}
