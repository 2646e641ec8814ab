package com.st.microxplorer.mcu;

import com.st.microxplorer.mcu.ContextAllowed.ContextSplit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * An execution context of the MCU: a core, or one TrustZone world of a core (e.g. "CortexM33S"
 * and "CortexM33NS"), or a firmware of a core on a microprocessor. The IPs assigned to it are
 * those its code configures. Its attributes come from the MCU database.
 */
public class Context {

	/** Fired by the MCU when an IP is added to or removed from a context (new value: the context). */
	public static final String EVENT_CONTEXT_CHANGE = "EventMcuContextChange";

	private final Mcu mMcu;
	private final String mName;
	private final String mShortName;
	private final String mLongName;
	private final String mCoreName;
	/** null when the database gives no security for the context (no TrustZone world). */
	private final Boolean mSecure;
	private final String mGenType;
	private final String mGroupName;
	private final String mGroupShortName;
	private final String mSemaphoreSuffix;
	private final String mComment;
	private final String mPowerDomain;

	/** The IPs assigned to this context, in the order they were assigned. */
	Collection<IP> mIPsActuallySet = new LinkedHashSet<>();

	public Context(Mcu mcu, String name, String shortName, String longName, String coreName, Boolean secure,
			String genType, String groupName, String groupShortName, String semaphoreSuffix, String comment,
			String powerDomain) {
		mMcu = mcu;
		mName = name;
		mShortName = shortName == null ? "" : shortName;
		mLongName = longName == null || longName.isEmpty() ? name : longName;
		mCoreName = coreName == null ? "" : coreName;
		mSecure = secure;
		mGenType = genType == null || genType.isEmpty() ? "CUBE" : genType;
		mGroupName = groupName == null ? "" : groupName;
		mGroupShortName = groupShortName == null ? "" : groupShortName;
		mSemaphoreSuffix = semaphoreSuffix == null ? (mShortName.isEmpty() ? "" : "_" + mShortName.toUpperCase())
				: semaphoreSuffix;
		mComment = comment == null ? "" : comment;
		mPowerDomain = powerDomain == null ? "" : powerDomain;
	}

	public Mcu getMcu() {
		return mMcu;
	}

	public String getName() {
		return mName;
	}

	public String getShortName() {
		return mShortName;
	}

	public String getLongName() {
		return mLongName;
	}

	public String getCoreName() {
		return mCoreName;
	}

	/** "CUBE" for a context whose code the tool generates, else the firmware it belongs to. */
	public String getGenType() {
		return mGenType;
	}

	public String getGroupName() {
		return mGroupName;
	}

	public String getGroupShortName() {
		return mGroupShortName;
	}

	/** Suffix the semaphores of this context get, e.g. "_M4" ("" on a single-context MCU). */
	public String getSemaphoreSuffix() {
		return mMcu != null && mMcu.getContexts().size() <= 1 ? "" : mSemaphoreSuffix;
	}

	public String getComment() {
		return mComment;
	}

	public String getPowerDomain() {
		return mPowerDomain;
	}

	public boolean isSecure() {
		return mSecure != null && mSecure;
	}

	public boolean getSecure() {
		return isSecure();
	}

	/**
	 * True for a TrustZone world (the database gives its security) while TrustZone is enabled on
	 * the MCU.
	 */
	public boolean isTZAvailable() {
		return mSecure != null && mMcu != null && mMcu.getTrustZoneEnable();
	}

	/** True unless the context is a secure world: a context without TrustZone counts as non-secure. */
	public boolean isNonSecureTZContext() {
		return !isSecure();
	}

	/**
	 * @param inUseOnly true to keep only the IPs in use
	 * @return a copy of the IPs assigned to the context
	 */
	public List<IP> getIPs(boolean inUseOnly) {
		List<IP> ips = new ArrayList<>();
		for (IP ip : mIPsActuallySet)
			if (!inUseOnly || ip.isUsed())
				ips.add(ip);
		return ips;
	}

	/** True when the IP is assigned to this context. */
	public boolean isIPSelected(IP ip) {
		return mIPsActuallySet.contains(ip);
	}

	/** An IP can leave this context for another only when it is assigned to it. */
	public boolean isRemovableForSwitching(IP ip) {
		return mIPsActuallySet.contains(ip);
	}

	/** True when the database forces this context to initialise the IP. */
	public boolean isInitializerForced(IP ip) {
		ContextSplit split = ip.getContextAllowed().getContextSplit(this, null);
		return split != null && split.isInitForced(this);
	}

	/** True when the database forces the IP into this context. */
	public boolean isForcedContext(IP ip) {
		ContextSplit split = ip.getContextAllowed().getContextSplit(this, null);
		return split != null && split.isForcedContext(this);
	}

	/**
	 * Assigns the IP to this context, with the contexts its split validates or synchronises on this
	 * selection, and without those it devalidates.
	 *
	 * @param fire true to fire {@link #EVENT_CONTEXT_CHANGE}
	 */
	public void addIP(IP ip, boolean fire) {
		if (mIPsActuallySet.contains(ip))
			return;
		mIPsActuallySet.add(ip);
		ContextAllowed allowed = ip.getContextAllowed();
		ContextSplit split = allowed.getContextSplit(this, null);
		if (split != null) {
			split.addReference(this);
			allowed.setActiveSplit(split);
			for (Context other : split.getContextsValidatedOnSelect(this))
				other.addIP(ip, false);
			for (Context other : split.getSynchronizedContexts(this))
				other.addIP(ip, false);
			for (Context other : split.getContextsDevalidatedOnSelect(this))
				other.removeIP(ip, false);
		}
		if (ip.parser != null)
			ip.parser.clearCache();
		if (fire && mMcu != null)
			mMcu.firePropertyChange(EVENT_CONTEXT_CHANGE, ip, this);
	}

	/**
	 * Removes the IP from this context, with the contexts its split synchronises with it.
	 *
	 * @param fire true to fire {@link #EVENT_CONTEXT_CHANGE}
	 */
	public void removeIP(IP ip, boolean fire) {
		if (!mIPsActuallySet.remove(ip))
			return;
		ContextAllowed allowed = ip.getContextAllowed();
		ContextSplit split = allowed.getContextSplit(this, null);
		if (split != null) {
			split.removeReference(this);
			for (Context other : split.getSynchronizedContexts(this))
				other.removeIP(ip, false);
			if (split.getSelectedContexts().isEmpty())
				allowed.setActiveSplit(null);
		}
		if (fire && mMcu != null)
			mMcu.firePropertyChange(EVENT_CONTEXT_CHANGE, ip, this);
	}

	/** Assigns the IP without any other effect (used while the contexts of a project are set up). */
	public void forceAddIp(IP ip) {
		mIPsActuallySet.add(ip);
	}

	@Override
	public String toString() {
		return mName;
	}
}
