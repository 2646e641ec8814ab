package com.st.microxplorer.db;

import java.util.Comparator;
import java.util.Objects;

/**
 * The memory attributes of an MPU region as an older project file gives them (memory type,
 * cacheability, transience, allocation, device attribute; "NA" when the field does not apply).
 * Two regions with equal fields share one MPU attribute slot.
 */
public class MPUAttribut implements Comparable<MPUAttribut> {

	String mMemoryType;
	String mCacheable;
	String mTransient;
	String mAllocatePermission;
	String mMpuDevice;

	private static final Comparator<String> TEXT = Comparator.nullsFirst(Comparator.naturalOrder());

	private static final Comparator<MPUAttribut> ORDER = Comparator
			.comparing((MPUAttribut a) -> a.mMemoryType, TEXT)
			.thenComparing(a -> a.mCacheable, TEXT)
			.thenComparing(a -> a.mTransient, TEXT)
			.thenComparing(a -> a.mAllocatePermission, TEXT)
			.thenComparing(a -> a.mMpuDevice, TEXT);

	/** 0 when every field is equal. */
	@Override
	public int compareTo(MPUAttribut other) {
		return ORDER.compare(this, other);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof MPUAttribut a && compareTo(a) == 0;
	}

	@Override
	public int hashCode() {
		return Objects.hash(mMemoryType, mCacheable, mTransient, mAllocatePermission, mMpuDevice);
	}
}
