package com.st.microxplorer.mcu.memorymap;

import com.st.microxplorer.mcu.IP;
import com.st.microxplorer.mcu.Mcu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Base of the MPU builders: the application region being worked on (set by the memory map builder
 * before each call), the lists of MPU regions per MPU, their defaults from the architecture's
 * default memory map, and the writing of the MPU IP parameters.
 */
public abstract class MPUBuilder implements IMemoryMapBuilder {

	static final Logger log = LogManager.getLogger(MPUBuilder.class.getName());

	protected static final AP DEFAULT_AP = AP.RW_all;
	protected static final Shareability DEFAULT_SHAREABILITY = Shareability.NonShareable;
	protected static final WritePolicy DEFAULT_WRITE_POLICY = WritePolicy.WB;
	protected static final ReadAllocate DEFAULT_R_ALLOCATE = ReadAllocate.Y;
	protected static final WriteAllocate DEFAULT_W_ALLOCATE = WriteAllocate.Y;
	protected static final Transient DEFAULT_TRANSIENT = Transient.Y;

	/** IP parameter values, by ordinal of the attribute enum. */
	protected static final String[] MPU_PARAM_AP_PossibleValues = { "MPU_REGION_PRIV_RW", "MPU_REGION_ALL_RW",
			"MPU_REGION_PRIV_RO", "MPU_REGION_ALL_RO", "MPU_REGION_PRIV_RW_URO", "MPU_REGION_NO_ACCESS" };
	protected static final String[] MPU_PARAM_XN_PossibleValues = { "MPU_INSTRUCTION_ACCESS_ENABLE",
			"MPU_INSTRUCTION_ACCESS_DISABLE" };
	protected static final String[] MPU_PARAM_SH_PossibleValues = { "MPU_ACCESS_NOT_SHAREABLE", "MPU_ACCESS_INNER_SHAREABLE" };
	protected static final String[] MPU_PARAM_MEMORY_TYPE_PossibleValues = { "MPU_DEVICE_MEMORY", "MPU_NOT_CACHEABLE",
			"MPU_CACHEABLE" };
	protected static final String[] MPU_PARAM_W_POLICY_PossibleValues = { "MPU_WRITE_THROUGH", "MPU_WRITE_BACK", "__NULL" };
	protected static final String[] MPU_PARAM_TRANSIENT_PossibleValues = { "MPU_TRANSIENT", "MPU_NON_TRANSIENT", "__NULL" };
	protected static final String[] MPU_PARAM_ALLOCATE_PERMISSION_PossibleValues = { "MPU_NO_ALLOCATE", "MPU_W_ALLOCATE",
			"MPU_R_ALLOCATE", "MPU_RW_ALLOCATE", "__NULL" };
	/** Set by the builder's init: the names differ between families. */
	protected static String[] MPU_PARAM_DEVICE_ATTRIBUTE_PossibleValues = { "MPU_DEVICE_NGNRNE", "MPU_DEVICE_NGNRE",
			"MPU_DEVICE_NGRE", "MPU_DEVICE_GRE" };

	protected IHwResourcesManager mHrm;
	protected IMemoryMapService mService;
	protected Mcu mMcu;

	protected boolean mIsTzen;
	protected boolean mIsInitialized;
	protected boolean mReplayOnGoing;
	protected boolean mUpdateAddrOngoing;
	protected boolean mUpdateSizeOngoing;

	// The application region being worked on
	protected IP mMemMapIp;
	protected String mMemoryMapContextName;
	protected long mMemoryMapStartAddr;
	protected long mMemoryMapSize;
	protected Security mMemoryMapSecurity = Security.NS;
	protected AP mMemoryMapAP = DEFAULT_AP;
	protected XN mMemoryMapXN = XN.Permitted;
	protected Shareability mMemoryMapShareability = DEFAULT_SHAREABILITY;
	protected Cacheability mMemoryMapCacheability = Cacheability.NonCacheable;
	protected WritePolicy mMemoryMapWritePolicy = WritePolicy.NA;
	protected ReadAllocate mMemoryMapRAllocate = ReadAllocate.Y;
	protected WriteAllocate mMemoryMapWAllocate = WriteAllocate.Y;
	protected Transient mMemoryMapTransient = Transient.Y;

	/** The MPU regions of each MPU, by MPU IP instance. */
	protected Map<String, List<MpuRegion>> mListOfMpuRegsMap = new HashMap<>();
	/** The attributes of each MPU, by MPU IP instance. */
	protected Map<String, List<MPUAttribut>> mListOfMPUAttributsMap = new HashMap<>();

	private String mInternalErrorMsg = "";
	private String mPublicErrorMsg = "";

	protected MPUBuilder() {
	}

	// ---------------------------------------------------------------- errors

	protected void clearErrorMsg() {
		mInternalErrorMsg = "";
		mPublicErrorMsg = "";
	}

	protected void setInternalErrorMsg(String msg) {
		mInternalErrorMsg = msg;
	}

	protected void setPublicErrorMsg(String msg) {
		mPublicErrorMsg = msg;
	}

	@Override
	public String getInternalErrorMsg() {
		return mInternalErrorMsg;
	}

	@Override
	public String getPublicErrorMsg() {
		return mPublicErrorMsg;
	}

	// ---------------------------------------------------------------- defaults

	protected IMemoryProtectionController getMPCWithAddress(long address) {
		return mHrm.getMPCWithAddress(address);
	}

	protected AP decodeAP(boolean rw, boolean privileged) {
		if (rw)
			return privileged ? AP.RW_priv_only : AP.RW_all;
		return privileged ? AP.RO_priv_only : AP.RO_all;
	}

	/** The access permission the hardware gives the memory at the address. */
	private AP defaultAP(long address) {
		MemoryRegion r = mHrm.getMemoryRegion(address);
		IMemoryProtectionController mpc = getMPCWithAddress(address);
		return decodeAP(r == null || r.getAccess().contains("w"), mpc != null && mpc.getType().contains("p"));
	}

	/** Execution is never allowed in the device and system areas of the default memory map. */
	protected XN getDefaultXN(long address) {
		return isDeviceArea(address) || address >= 0xE0000000L ? XN.NotPermitted : XN.Permitted;
	}

	/** As the default memory map: code and 0x80000000 RAM write-through, SRAM and RAM write-back, the rest device. */
	protected Cacheability getDefaultCacheability(long address) {
		if (address < 0x20000000L || (address >= 0x80000000L && address < 0xA0000000L))
			return Cacheability.WTRA;
		if (address < 0x40000000L || (address >= 0x60000000L && address < 0x80000000L))
			return Cacheability.WBRAWA;
		return Cacheability.Device_NGNRE;
	}

	protected Cacheability getRecommandedCacheability(long address, boolean rw) {
		Cacheability c = getDefaultCacheability(address);
		return !rw && c == Cacheability.WBRAWA ? Cacheability.WTRA : c;
	}

	private static boolean isDeviceArea(long address) {
		return (address >= 0x40000000L && address < 0x60000000L) || (address >= 0xA0000000L && address < 0xE0000000L);
	}

	protected boolean allAttributsAreDefault(MpuRegion reg) {
		return reg.mAP == defaultAP(reg.mStartAddr) && reg.mXN == getDefaultXN(reg.mStartAddr)
				&& reg.mShareability == DEFAULT_SHAREABILITY && reg.mCacheability == getDefaultCacheability(reg.mStartAddr);
	}

	/** For the application region being worked on. */
	protected boolean allAttributsAreDefault() {
		return mMemoryMapAP == defaultAP(mMemoryMapStartAddr) && mMemoryMapXN == getDefaultXN(mMemoryMapStartAddr)
				&& mMemoryMapShareability == DEFAULT_SHAREABILITY
				&& mMemoryMapCacheability == getDefaultCacheability(mMemoryMapStartAddr);
	}

	protected boolean isSecureMemoryMap() {
		return mMemoryMapSecurity == Security.S || mMemoryMapSecurity == Security.NSC;
	}

	/** True when, with TrustZone, another alias of the other security shows the same memory. */
	protected boolean isTZAliased(long start, long size) {
		MemoryRegion r = mHrm.getMemoryRegion(start);
		return mIsTzen && r != null && r.isAliased();
	}

	// ---------------------------------------------------------------- region lists

	protected MpuRegion findMpuRegion(List<MpuRegion> list, long address) {
		for (MpuRegion r : list)
			if (address >= r.mStartAddr && address < r.mExclusiveEndAddr)
				return r;
		return null;
	}

	/**
	 * Puts the region in the list, by address, merged with its neighbours of equal attributes; a
	 * region of default attributes needs no MPU region and is not put.
	 */
	protected boolean insert(List<MpuRegion> list, MpuRegion reg, boolean allDefault) {
		if (allDefault)
			return true;
		int i = 0;
		while (i < list.size() && list.get(i).mStartAddr < reg.mStartAddr)
			i++;
		list.add(i, reg);
		mergeAfterInsertOrUpdate(list, reg);
		return true;
	}

	/** Merges the region with the contiguous regions of equal attributes before and after it. */
	protected void mergeAfterInsertOrUpdate(List<MpuRegion> list, MpuRegion reg) {
		int i = list.indexOf(reg);
		if (i < 0)
			return;
		if (i + 1 < list.size()) {
			MpuRegion next = list.get(i + 1);
			if (next.mStartAddr == reg.mExclusiveEndAddr && next.hasSameAttributes(reg)) {
				reg.mExclusiveEndAddr = next.mExclusiveEndAddr;
				reg.mListOfAppRegs.addAll(next.mListOfAppRegs);
				list.remove(i + 1);
			}
		}
		if (i > 0) {
			MpuRegion prev = list.get(i - 1);
			if (prev.mExclusiveEndAddr == reg.mStartAddr && prev.hasSameAttributes(reg)) {
				prev.mExclusiveEndAddr = reg.mExclusiveEndAddr;
				prev.mListOfAppRegs.addAll(reg.mListOfAppRegs);
				list.remove(i);
			}
		}
	}

	/**
	 * Takes the application region starting at the address out of its MPU region; the application
	 * regions left in it keep their MPU region(s).
	 */
	protected boolean removeAppReg(List<MpuRegion> list, long start, MpuRegion reg) {
		long[] appReg = null;
		for (long[] a : reg.mListOfAppRegs)
			if (a[0] == start)
				appReg = a;
		if (appReg == null) {
			setPublicErrorMsg(String.format("No application region at 0x%08X in the MPU region %s", start, reg));
			return false;
		}
		list.remove(reg);
		reg.mListOfAppRegs.remove(appReg);
		for (long[] a : reg.mListOfAppRegs) {
			MpuRegion part = new MpuRegion(reg);
			part.mStartAddr = a[0];
			part.mExclusiveEndAddr = a[1];
			part.mListOfAppRegs.clear();
			part.mListOfAppRegs.add(a);
			insert(list, part, false);
		}
		return true;
	}

	/**
	 * Checks a new attribute value and, for an MPU region of one application region, sets it there.
	 *
	 * @param isMainAttribute false for the attributes of the Advanced cacheability alone
	 */
	protected <E extends Enum<E>> boolean handleParam(MpuRegion reg, boolean isMainAttribute, boolean hasOneAppReg,
			String value, Class<E> type, E defaultValue) {
		E v;
		try {
			v = Enum.valueOf(type, value);
		} catch (IllegalArgumentException e) {
			setPublicErrorMsg(value + " is not a value of " + type.getSimpleName());
			return false;
		}
		if (!isMainAttribute && mMemoryMapCacheability != Cacheability.Advanced && v != defaultValue) {
			setPublicErrorMsg(type.getSimpleName() + " is set only with the Advanced cacheability");
			return false;
		}
		if (reg != null && hasOneAppReg) {
			if (v instanceof AP a)
				reg.mAP = a;
			else if (v instanceof XN x)
				reg.mXN = x;
			else if (v instanceof Shareability s)
				reg.mShareability = s;
			else if (v instanceof Cacheability c)
				reg.mCacheability = c;
			else if (v instanceof WritePolicy w)
				reg.mWritePolicy = w;
			else if (v instanceof ReadAllocate r)
				reg.mReadAllocate = r;
			else if (v instanceof WriteAllocate w)
				reg.mWriteAllocate = w;
			else if (v instanceof Transient t)
				reg.mTransient = t;
		}
		return true;
	}

	protected void printMpuRegionsList(List<MpuRegion> list, String title) {
		if (!log.isDebugEnabled())
			return;
		log.debug(title + ": " + list.size() + " MPU region(s)");
		for (MpuRegion r : list)
			log.debug("  " + r);
	}

	// ---------------------------------------------------------------- MPU parameters

	protected boolean setParam(IP ip, String param, String value) {
		return setParam(ip, param, value, null);
	}

	/**
	 * @param refModeName the reference mode the parameter belongs to (its id), or null
	 */
	protected boolean setParam(IP ip, String param, String value, String refModeName) {
		if (ip == null || ip.getParameter(param, refModeName) == null) {
			setInternalErrorMsg((ip == null ? "No IP" : ip.getInstanceName()) + " has no parameter " + param
					+ (refModeName == null ? "" : " in " + refModeName));
			return false;
		}
		return ip.setParameterValue(param, value, refModeName);
	}

	/** Writes the MPU regions (without memory attributes, for the databases that have none). */
	protected boolean updateMPU(IP mpu, List<MpuRegion> listOfMpuRegions, int maxNbOfMpuRegions) {
		if (!setParam(mpu, "MPU_Control", listOfMpuRegions.isEmpty() ? "__NULL" : "MPU_PRIVILEGED_DEFAULT"))
			return false;
		for (int i = 0; i < maxNbOfMpuRegions; i++) {
			String refModeName = "Cortex_Memory_Protection_Unit_Region" + i + "_Settings";
			if (i >= listOfMpuRegions.size()) {
				if (!setParam(mpu, "Enable", "__NULL", refModeName))
					return false;
				continue;
			}
			MpuRegion reg = listOfMpuRegions.get(i);
			if (!setParam(mpu, "Enable", "MPU_REGION_ENABLE", refModeName)
					|| !setParam(mpu, "Number", "MPU_REGION_NUMBER" + i, refModeName)
					|| !setParam(mpu, "BaseAddress", String.format("0x%08X", reg.mStartAddr), refModeName)
					|| !setParam(mpu, "LimitAddress", String.format("0x%08X", reg.mExclusiveEndAddr - 1), refModeName)
					|| !setParam(mpu, "AccessPermission", MPU_PARAM_AP_PossibleValues[reg.mAP.ordinal()], refModeName)
					|| !setParam(mpu, "DisableExec", MPU_PARAM_XN_PossibleValues[reg.mXN.ordinal()], refModeName)
					|| !setParam(mpu, "IsShareable", MPU_PARAM_SH_PossibleValues[reg.mShareability.ordinal()], refModeName))
				return false;
		}
		return true;
	}

	/** Keeps the MPU regions, to go back to them with {@link #restore()}. */
	protected void save() {
	}

	protected void restore() {
	}

	protected boolean exceedMaxMpuRegions() {
		return false;
	}

	// ---------------------------------------------------------------- the rest of the builder interface

	@Override
	public boolean replay() {
		return true;
	}

	@Override
	public IHwResourcesManager.PossibleSecurities getNewHwRegionSecurity(MemoryRegion region) {
		return region.getSecurity();
	}

	@Override
	public void onAddHwMemRegion(List<MemoryRegion> freeHwMemRegionList, boolean ctxLinkUpdated) {
	}

	@Override
	public void onRemoveHwMemRegion(MemoryRegion memRegion) {
	}

	@Override
	public void onFlashDualBankUpdate() {
	}

	/** The MPU takes no part in moving a region to its other alias. */
	@Override
	public boolean onSetSecurity(String choice) {
		return false;
	}

	@Override
	public boolean canBeSecuredByWaterMark(long target) {
		return false;
	}

	/** The MPU regions of an MPU, for the memory map builder. */
	List<MpuRegion> getMpuRegions(String mpuInstance) {
		return mListOfMpuRegsMap.getOrDefault(mpuInstance, new ArrayList<>());
	}
}
