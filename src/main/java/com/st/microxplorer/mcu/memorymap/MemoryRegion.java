package com.st.microxplorer.mcu.memorymap;

import java.util.ArrayList;
import java.util.List;

/**
 * A hardware memory region: an address range of one memory of the MCU (an alias has the physical
 * address of the memory it shows).
 */
public class MemoryRegion {
	private final String mName;
	private final long mStart;
	private final long mPhysical;
	private long mSize;
	private boolean mReserved;
	private final IHwResourcesManager.PossibleSecurities mSecurity;
	private final IHwResourcesManager.PossibleTypes mType;
	private final String mAccess;
	private final boolean mExternal;
	private final List<String> mCores;
	private boolean mAliased;
	private final String mIpName;
	private final String mInfo;

	MemoryRegion(String name, long start, long physical, long size, boolean reserved,
			IHwResourcesManager.PossibleSecurities security, IHwResourcesManager.PossibleTypes type, String access,
			boolean external, List<String> cores, String ipName, String info) {
		mName = name;
		mStart = start;
		mPhysical = physical;
		mSize = size;
		mReserved = reserved;
		mSecurity = security;
		mType = type;
		mAccess = access;
		mExternal = external;
		mCores = new ArrayList<>(cores);
		mIpName = ipName;
		mInfo = info;
	}

	public MemoryRegion(MemoryRegion other) {
		this(other.mName, other.mStart, other.mPhysical, other.mSize, other.mReserved, other.mSecurity, other.mType,
				other.mAccess, other.mExternal, other.mCores, other.mIpName, other.mInfo);
		mAliased = other.mAliased;
	}

	public String getName() {
		return mName;
	}

	public long getStart() {
		return mStart;
	}

	public long getPhysical() {
		return mPhysical;
	}

	public long getSize() {
		return mSize;
	}

	public void setSize(long size) {
		mSize = size;
	}

	public boolean isReserved() {
		return mReserved;
	}

	void setReserved(boolean reserved) {
		mReserved = reserved;
	}

	public IHwResourcesManager.PossibleSecurities getSecurity() {
		return mSecurity;
	}

	public IHwResourcesManager.PossibleTypes getType() {
		return mType;
	}

	/** "r", "w", "x" as the memory allows. */
	public String getAccess() {
		return mAccess;
	}

	public boolean isExternal() {
		return mExternal;
	}

	/** The cores that see the region. */
	public List<String> getCores() {
		return mCores;
	}

	/** True when another region shows the same memory. */
	public boolean isAliased() {
		return mAliased;
	}

	void setAliased(boolean aliased) {
		mAliased = aliased;
	}

	/** The memory (IP) the region is part of ("" when none). */
	public String getIpName() {
		return mIpName;
	}

	public String getInfo() {
		return mInfo;
	}

	boolean contains(long address) {
		return address >= mStart && address < mStart + mSize;
	}

	@Override
	public String toString() {
		return mName + String.format(" [0x%08X-0x%08X]", mStart, mStart + mSize - 1);
	}
}
