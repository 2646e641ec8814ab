package com.st.microxplorer.mcu;

import com.st.microxplorer.util.LogicalParser;
import com.st.microxplorer.util.SemaphoreTrue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A mode of an IP, as its modes file defines it (e.g. "Asynchronous" for a USART): the reference
 * mode whose parameters it uses, the signals it needs on pins (short names, "TX" for
 * USART1_TX), or the virtual signal of a mode without pins, the semaphore it publishes while set,
 * and its submodes. The submodes of a mode whose logic operator is "XOR" exclude each other.
 */
public class Mode {

	/** Fired when a mode is set or unset: old value the mode, new value whether it is set. */
	public static final String EVENT_CHANGE_MODE = "EventMcuChangeMode";

	private final IP mIPOwner;
	private final String mName;
	private final String mUserName;
	private final String mRefMode;
	private final String mSemaphore;
	private final String mVirtualSignal;
	private final List<String> mSignals = new ArrayList<>();
	private final List<Mode> mSubmodes = new ArrayList<>();
	private Mode mParentMode;
	private String mSubModeLogicOperator = "XOR";
	private boolean mRemoveDisable = false;
	private boolean mSet = false;
	private boolean mDefault = false;
	private boolean mAvailable = true;
	private boolean mRegisteredByRtosManager = false;

	public Mode(IP owner, String name, String userName, String refMode, String semaphore, String virtualSignal) {
		mIPOwner = owner;
		mName = name;
		mUserName = userName == null || userName.isEmpty() ? name : userName;
		mRefMode = refMode == null || refMode.isEmpty() ? name : refMode;
		mSemaphore = semaphore == null || semaphore.isEmpty() ? null : semaphore;
		mVirtualSignal = virtualSignal == null || virtualSignal.isEmpty() ? null : virtualSignal;
	}

	public IP getIPOwner() {
		return mIPOwner;
	}

	public String getName() {
		return mName;
	}

	public String getUserName() {
		return mUserName;
	}

	/** Name of the reference mode whose parameters the mode uses. */
	public String getRefMode() {
		return mRefMode;
	}

	/** Short names of the signals the mode needs, e.g. "TX". */
	public List<String> getSignals() {
		return mSignals;
	}

	/**
	 * The virtual pin of a mode without pins: "VP_&lt;instance&gt;_&lt;virtual signal&gt;", or null.
	 */
	public String getVirtualPinName() {
		return mVirtualSignal == null ? null : "VP_" + mIPOwner.getInstanceName() + "_" + mVirtualSignal;
	}

	/** The signal of the virtual pin: "&lt;instance&gt;_&lt;virtual signal&gt;", or null. */
	public String getVirtualSignalName() {
		return mVirtualSignal == null ? null : mIPOwner.getInstanceName() + "_" + mVirtualSignal;
	}

	public Mode getParentMode() {
		return mParentMode;
	}

	public Collection<Mode> getSubmodes() {
		return mSubmodes;
	}

	void addSubmode(Mode submode) {
		submode.mParentMode = this;
		mSubmodes.add(submode);
	}

	/** "XOR" (the default): setting a submode unsets its siblings; any other value lets them stack. */
	public void setSubModeLogicOperator(String operator) {
		mSubModeLogicOperator = operator;
	}

	/** While true the mode cannot be unset. */
	public void setRemoveDisable(boolean removeDisable) {
		mRemoveDisable = removeDisable;
	}

	/** True for a mode the modes file sets in a new project. */
	public boolean isDefault() {
		return mDefault;
	}

	void setDefault(boolean isDefault) {
		mDefault = isDefault;
	}

	/** False while the mode may not be set. */
	public boolean isAvailable() {
		return mAvailable;
	}

	protected void setAvailable(boolean available) {
		mAvailable = available;
	}

	/** Marks the mode as one that provides an RTOS: the RTOS manager rules its availability. */
	public void setRegisteredByRtosManager() {
		mRegisteredByRtosManager = true;
	}

	public boolean isRegisteredByRtosManager() {
		return mRegisteredByRtosManager;
	}

	/**
	 * Allows or forbids the mode whatever the IP's own availability (the RTOS manager forbids the
	 * modes of an RTOS competing with the one of the context).
	 */
	public void forceAvailabilityUpdate(boolean allowed) {
		setAvailable(allowed);
	}

	public boolean isSet() {
		return mSet;
	}

	/**
	 * Sets the mode, its parent, and unsets the sibling modes it excludes (top-level modes are
	 * independent of each other); the IP takes the signals of the mode on free pins of the MCU.
	 */
	public void setMode() {
		if (mSet)
			return;
		if (mParentMode != null) {
			mParentMode.setMode();
			if ("XOR".equalsIgnoreCase(mParentMode.mSubModeLogicOperator))
				for (Mode sibling : mParentMode.mSubmodes)
					if (sibling != this)
						sibling.unsetMode();
		}
		mSet = true;
		apply();
	}

	/** Unsets the mode and its submodes, unless its removal is disabled. */
	public void unsetMode() {
		if (!mSet || mRemoveDisable)
			return;
		for (Mode sub : mSubmodes)
			sub.unsetMode();
		mSet = false;
		apply();
	}

	/** Sets the state alone, without pins, semaphore nor event (used while a project loads). */
	void setModeState(boolean set) {
		mSet = set;
		publishSemaphore();
	}

	private void apply() {
		publishSemaphore();
		Mcu mcu = mIPOwner == null ? null : mIPOwner.getMcu();
		if (mcu != null) {
			if (mSet)
				mcu.assignSignals(this);
			else
				mcu.releaseSignals(this);
			mcu.firePropertyChange(EVENT_CHANGE_MODE, this, mSet);
		}
	}

	private void publishSemaphore() {
		Mcu mcu = mIPOwner == null ? null : mIPOwner.getMcu();
		if (mSemaphore == null || mcu == null || mcu.getParser() == null)
			return;
		String name = mIPOwner.getContextAllowed().replaceContextNaming(mSemaphore);
		LogicalParser parser = mcu.getParser();
		if (mSet)
			parser.addSemaphoreWithOwner(name, new SemaphoreTrue(name), mIPOwner);
		else
			parser.removeSemaphore(name);
	}

	@Override
	public String toString() {
		return mName;
	}
}
