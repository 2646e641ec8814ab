package com.st.microxplorer.mcu.memorymap;

import com.st.microxplorer.mcu.Context;
import com.st.microxplorer.mcu.Mcu;

import java.util.ArrayList;
import java.util.List;

/**
 * The address map of the MCU as application regions may use it: one range per hardware region
 * (the secure aliases only with TrustZone), the ranges that show the same memory, and the reserved
 * ranges. An address outside every range is reserved too.
 */
public class MemoryMapping {

	/** One range of the address map. */
	public static class MemoryRange {
		private final MemoryRegion mRegion;
		private long mBaseAliasedRegion = -1;

		MemoryRange(MemoryRegion region) {
			mRegion = region;
		}

		public long getBaseAddress() {
			return mRegion.getStart();
		}

		public long getSize() {
			return mRegion.getSize();
		}

		long getPhysical() {
			return mRegion.getPhysical();
		}

		/** The hardware region's name, e.g. "SRAM_S" (secure alias) or "SRAM_NS". */
		public String getName() {
			return mRegion.getName();
		}

		/** "n" non-secure, "s" secure, "c" secure alias (with TrustZone). */
		public String getSecurity() {
			return mRegion.getSecurity().name();
		}

		public IHwResourcesManager.PossibleTypes getType() {
			return mRegion.getType();
		}

		/** The base address of another range showing the same memory, or -1. */
		public long getBaseAliasedRegion() {
			return mBaseAliasedRegion;
		}

		public boolean isMemoryReserved() {
			return mRegion.isReserved();
		}

		public boolean isExternalRegion() {
			return mRegion.isExternal();
		}

		/** The access the core has ("rwx"...), "-" when it does not see the range. */
		public String getCoresInfo(String core) {
			return mRegion.getCores().contains(core) ? mRegion.getAccess() : "-";
		}

		boolean contains(long start, long size) {
			return start >= getBaseAddress() && start + size <= getBaseAddress() + getSize();
		}

		boolean overlaps(long start, long size) {
			return start < getBaseAddress() + getSize() && start + size > getBaseAddress();
		}
	}

	private final List<MemoryRange> mRanges = new ArrayList<>();
	private String mLastError = "";

	/**
	 * Builds the map from the hardware regions of the MCU's memory map service.
	 *
	 * @return false, with {@link #getLastError()}, when the service has no hardware regions yet
	 */
	public boolean init(Mcu mcu) {
		mRanges.clear();
		IMemoryMapService service = mcu == null ? null : mcu.getMemoryMapService();
		IHwResourcesManager hrm = service == null ? null : service.getHwResourcesManager();
		if (hrm == null) {
			mLastError = "The hardware memories of the MCU are not read (memory map not activated)";
			return false;
		}
		for (MemoryRegion r : hrm.getMemoryRegions())
			if (mcu.getTrustZoneEnable() || r.getSecurity() != IHwResourcesManager.PossibleSecurities.c)
				mRanges.add(new MemoryRange(r));
		for (MemoryRange r : mRanges)
			for (MemoryRange o : mRanges)
				if (o != r && !o.isMemoryReserved() && !r.isMemoryReserved() && o.getPhysical() == r.getPhysical()) {
					r.mBaseAliasedRegion = o.getBaseAddress();
					break;
				}
		return true;
	}

	/** Reading the error clears it. */
	public String getLastError() {
		String error = mLastError;
		mLastError = "";
		return error;
	}

	public Iterable<MemoryRange> getMemoryRanges() {
		return mRanges;
	}

	/** @return the range holding the address, or null */
	public MemoryRange getMemoryRangeFromAddress(long address) {
		for (MemoryRange r : mRanges)
			if (r.contains(address, 1))
				return r;
		return null;
	}

	/**
	 * @return true, with {@link #getLastError()}, when [start, start + size) overlaps a reserved
	 *         range or is not inside one range of the map
	 */
	public boolean isRegionOverlappingReservedRange(long start, long size) {
		for (MemoryRange r : mRanges)
			if (r.isMemoryReserved() && r.overlaps(start, size)) {
				mLastError = String.format("The region 0x%08X-0x%08X overlaps the reserved range %s (0x%08X-0x%08X)", start,
						start + size - 1, r.getName(), r.getBaseAddress(), r.getBaseAddress() + r.getSize() - 1);
				return true;
			}
		for (MemoryRange r : mRanges)
			if (!r.isMemoryReserved() && r.contains(start, size))
				return false;
		mLastError = String.format("The region 0x%08X-0x%08X is not inside one memory of the MCU (reserved addresses)", start,
				start + size - 1);
		return true;
	}

	/** Like {@link #isRegionOverlappingReservedRange}, and the range must be seen by the context's core. */
	public boolean isRegionOverlappingReservedRangeContext(long start, long size, Context context) {
		if (isRegionOverlappingReservedRange(start, size))
			return true;
		MemoryRange r = getMemoryRangeFromAddress(start);
		if (context != null && "-".equals(r.getCoresInfo(context.getCoreName()))) {
			mLastError = String.format("The region 0x%08X-0x%08X is not seen by %s", start, start + size - 1, context.getName());
			return true;
		}
		return false;
	}

	/**
	 * @return "start:size" (0x form) of the part of [start, start + size) in a range that another
	 *         range shows too, or "" when the range has no alias
	 */
	public String getEffectiveAliasedRange(long start, long size) {
		MemoryRange r = getMemoryRangeFromAddress(start);
		if (r == null || r.isMemoryReserved() || r.getBaseAliasedRegion() == -1)
			return "";
		return String.format("0x%X:0x%X", start, Math.min(size, r.getBaseAddress() + r.getSize() - start));
	}

	/** The ranges showing the memory at this physical address (the range itself included). */
	public Iterable<MemoryRange> getAliasedMemoryRange(long physicalAddress) {
		List<MemoryRange> list = new ArrayList<>();
		for (MemoryRange r : mRanges)
			if (!r.isMemoryReserved() && r.getPhysical() == physicalAddress)
				list.add(r);
		return list;
	}
}
