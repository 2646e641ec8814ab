package com.st.microxplorer.mcu.memorymap;

/**
 * One memory attribute of an ARMv8-M MPU (an MAIR entry): the regions of equal attributes share
 * it. Distinct from com.st.microxplorer.db.MPUAttribut, the database rule's form.
 */
public class MPUAttribut implements Comparable<MPUAttribut> {
	IMemoryMapBuilder.MemoryType mMemoryType;
	IMemoryMapBuilder.MpuDevice mMpuDevice;
	IMemoryMapBuilder.WritePolicy mWritePolicy;
	IMemoryMapBuilder.Transient mTransient;
	IMemoryMapBuilder.MpuAllocatePermission mAllocatePermission;

	public MPUAttribut() {
	}

	/** 0 when every field is equal; else the order of the first field that differs. */
	@Override
	public int compareTo(MPUAttribut o) {
		int[] a = ordinals(this), b = ordinals(o);
		for (int i = 0; i < a.length; i++)
			if (a[i] != b[i])
				return Integer.compare(a[i], b[i]);
		return 0;
	}

	private static int[] ordinals(MPUAttribut m) {
		return new int[] { ord(m.mMemoryType), ord(m.mMpuDevice), ord(m.mWritePolicy), ord(m.mTransient),
				ord(m.mAllocatePermission) };
	}

	private static int ord(Enum<?> e) {
		return e == null ? -1 : e.ordinal();
	}

	@Override
	public String toString() {
		return mMemoryType + "/" + mMpuDevice + "/" + mWritePolicy + "/" + mTransient + "/" + mAllocatePermission;
	}
}
