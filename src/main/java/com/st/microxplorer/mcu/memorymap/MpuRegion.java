/*
 * Describes one MPU region by its half-open address range, its access and cache attributes, and
 * the application-region ranges it covers. Each constructor records its own range as the first
 * covered region. The copy constructor replaces that list with clones of the source's pairs.
 * hasSameAttributes compares two regions apart from their addresses, and it reads the four
 * advanced attributes only for Advanced cacheability, as toString does.
 */
package com.st.microxplorer.mcu.memorymap;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * One region of an MPU: an address range [start, exclusive end) with its attributes, covering one
 * or more contiguous application regions of equal attributes.
 */
public class MpuRegion {
	/** The application regions the MPU region covers: {start, exclusive end} each. */
	List<long[]> mListOfAppRegs = new ArrayList<>();
	/**
	 * For example, a start of 0x20000000 with an exclusive end of 0x20010000 spans 64 KB.
	 */
	long mStartAddr;
	long mExclusiveEndAddr;
	IMemoryMapBuilder.AP mAP;
	IMemoryMapBuilder.XN mXN;
	IMemoryMapBuilder.Shareability mShareability;
	IMemoryMapBuilder.Cacheability mCacheability;
	/**
	 * These defaults matter only when cacheability is Advanced. Otherwise, comparison and printing
	 * ignore them.
	 */
	IMemoryMapBuilder.WritePolicy mWritePolicy = IMemoryMapBuilder.WritePolicy.NA;
	IMemoryMapBuilder.ReadAllocate mReadAllocate = IMemoryMapBuilder.ReadAllocate.Y;
	IMemoryMapBuilder.WriteAllocate mWriteAllocate = IMemoryMapBuilder.WriteAllocate.Y;
	IMemoryMapBuilder.Transient mTransient = IMemoryMapBuilder.Transient.Y;
	String mContextName;
	private MPUAttribut mAttribute;

	public MpuRegion(long start, long exclusiveEnd, IMemoryMapBuilder.AP ap, IMemoryMapBuilder.XN xn,
			IMemoryMapBuilder.Shareability shareability, IMemoryMapBuilder.Cacheability cacheability, String contextName) {
		mStartAddr = start;
		mExclusiveEndAddr = exclusiveEnd;
		mAP = ap;
		mXN = xn;
		mShareability = shareability;
		mCacheability = cacheability;
		mContextName = contextName;
		mListOfAppRegs.add(new long[] { start, exclusiveEnd });
	}

	public MpuRegion(long start, long exclusiveEnd, IMemoryMapBuilder.AP ap, IMemoryMapBuilder.XN xn,
			IMemoryMapBuilder.Shareability shareability, IMemoryMapBuilder.Cacheability cacheability,
			IMemoryMapBuilder.WritePolicy writePolicy, IMemoryMapBuilder.ReadAllocate readAllocate,
			IMemoryMapBuilder.WriteAllocate writeAllocate, IMemoryMapBuilder.Transient transientAttribute, String contextName) {
		// The chained constructor sets the range and the basic attributes. The four advanced ones
		// are then overwritten.
		this(start, exclusiveEnd, ap, xn, shareability, cacheability, contextName);
		mWritePolicy = writePolicy;
		mReadAllocate = readAllocate;
		mWriteAllocate = writeAllocate;
		mTransient = transientAttribute;
	}

	public MpuRegion(MpuRegion other) {
		this(other.mStartAddr, other.mExclusiveEndAddr, other.mAP, other.mXN, other.mShareability, other.mCacheability,
				other.mWritePolicy, other.mReadAllocate, other.mWriteAllocate, other.mTransient, other.mContextName);
		// Clearing drops the single pair that the chained constructor added. Cloning each pair
		// keeps the two copies' arrays separate. mAttribute is shared by reference.
		mListOfAppRegs.clear();
		for (long[] a : other.mListOfAppRegs)
			mListOfAppRegs.add(a.clone());
		mAttribute = other.mAttribute;
	}

	public MPUAttribut getmAttribute() {
		return mAttribute;
	}

	public void setmAttribute(MPUAttribut attribute) {
		mAttribute = attribute;
	}

	/** True when both regions would be programmed alike (addresses aside). */
	boolean hasSameAttributes(MpuRegion o) {
		// Two Advanced regions that differ only in WritePolicy are unequal, while two non-Advanced
		// regions that differ only there are equal. Null context names compare equal.
		return mAP == o.mAP && mXN == o.mXN && mShareability == o.mShareability && mCacheability == o.mCacheability
				&& (mCacheability != IMemoryMapBuilder.Cacheability.Advanced || (mWritePolicy == o.mWritePolicy
						&& mReadAllocate == o.mReadAllocate && mWriteAllocate == o.mWriteAllocate && mTransient == o.mTransient))
				&& Objects.equals(mContextName, o.mContextName);
	}

	@Override
	public String toString() {
		// The "[" after the end address marks it as exclusive, as in "[0x20000000-0x20010000[".
		return String.format("[0x%08X-0x%08X[ %s %s %s %s", mStartAddr, mExclusiveEndAddr, mAP, mXN, mShareability, mCacheability)
				+ (mCacheability == IMemoryMapBuilder.Cacheability.Advanced
						? " " + mWritePolicy + " R" + mReadAllocate + " W" + mWriteAllocate + " T" + mTransient
						: "")
				+ " (" + mListOfAppRegs.size() + " region(s))";
	}
}
