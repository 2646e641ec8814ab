package com.st.microxplorer.mcu.memorymap;

import com.st.microxplorer.mcu.IP;
import com.st.microxplorer.mcu.Mcu;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Turns the application region events of the memory map service into hardware settings: the MPU
 * of a Cortex-M33 (through {@link MPUBuilderARMV8M}), and, with TrustZone, the security of the
 * areas of the block-based memory protection controllers (GTZC_S parameters
 * &lt;MPC&gt;_Area&lt;i&gt;_Security) once the map is applied. Each event concerns the service's
 * active region.
 */
public class MemoryMapBuilder implements IMemoryMapBuilder {

	static final Logger log = LogManager.getLogger(MemoryMapBuilder.class.getName());

	static final String GTZC_IP_NAME = "GTZC_S";

	private final Mcu mMcu;
	private final IHwResourcesManager mHrm;
	private final MemoryMapService mService;
	/** The MPU builder, for an MCU with a Cortex-M33 MPU; null otherwise. */
	private MPUBuilder mMpuBuilder;
	private String mInternalErrorMsg = "";
	private String mPublicErrorMsg = "";

	public MemoryMapBuilder(Mcu mcu, IHwResourcesManager hrm, MemoryMapService service) {
		mMcu = mcu;
		mHrm = hrm;
		mService = service;
	}

	@Override
	public boolean init() {
		mMpuBuilder = null;
		if (mMcu.getIP(MPUBuilderARMV8M.MPU_NS_IP_NAME) != null) {
			MPUBuilderARMV8M mpu = new MPUBuilderARMV8M(mMcu, mHrm, mService);
			mpu.mIsTzen = mMcu.getTrustZoneEnable();
			mpu.mMemMapIp = mService;
			if (!mpu.init()) {
				mInternalErrorMsg = "MPU builder initialization failed";
				return false;
			}
			mMpuBuilder = mpu;
		}
		return true;
	}

	@Override
	public void deInit() {
		if (mMpuBuilder != null)
			mMpuBuilder.deInit();
	}

	/** Gives the MPU builder the active region's parameters. */
	private void loadActiveRegion(MPUBuilder b) {
		b.mMemoryMapStartAddr = Long.decode(mService.getParameterValue("StartAddress", null));
		b.mMemoryMapSize = Long.decode(mService.getParameterValue("Size", null));
		b.mMemoryMapSecurity = security(mService.getParameterValue("Security", null));
		b.mMemoryMapContextName = mService.getParameterValue("ContextName", null);
		b.mMemoryMapAP = AP.valueOf(mService.getParameterValue("AP", null));
		b.mMemoryMapXN = XN.valueOf(mService.getParameterValue("XN", null));
		b.mMemoryMapShareability = Shareability.valueOf(mService.getParameterValue("Shareability", null));
		b.mMemoryMapCacheability = Cacheability.valueOf(mService.getParameterValue("Cacheability", null));
		b.mMemoryMapWritePolicy = WritePolicy.valueOf(mService.getParameterValue("WritePolicy", null));
		b.mMemoryMapRAllocate = ReadAllocate.valueOf(mService.getParameterValue("ReadAllocate", null));
		b.mMemoryMapWAllocate = WriteAllocate.valueOf(mService.getParameterValue("WriteAllocate", null));
		b.mMemoryMapTransient = Transient.valueOf(mService.getParameterValue("Transient", null));
	}

	/** S and NSC are secure; NS and T0 (no TrustZone) are not. */
	private static Security security(String value) {
		return "S".equals(value) ? Security.S : "NSC".equals(value) ? Security.NSC : Security.NS;
	}

	/** A refused change leaves the MPU regions as they were before it (see {@link MPUBuilder#save()}). */
	private boolean fail(MPUBuilder b) {
		if (!b.mReplayOnGoing)
			b.restore();
		mPublicErrorMsg = b.getPublicErrorMsg();
		mInternalErrorMsg = b.getInternalErrorMsg();
		if (mPublicErrorMsg.isEmpty())
			mPublicErrorMsg = mInternalErrorMsg;
		return false;
	}

	private void clearErrors() {
		mPublicErrorMsg = "";
		mInternalErrorMsg = "";
	}

	/** Gives the saved regions (all but the reserved ones) to the MPU builder again. */
	@Override
	public boolean replay() {
		clearErrors();
		if (mMpuBuilder == null)
			return true;
		Object active = mService.getActiveAppRegion();
		boolean ok = true;
		mMpuBuilder.mReplayOnGoing = true;
		try {
			for (Object region : mService.getAppRegionList()) {
				mService.setActiveAppRegion(region);
				if ("true".equals(mService.getParameterValue("ReservedRegion", null)))
					continue;
				loadActiveRegion(mMpuBuilder);
				if (!mMpuBuilder.onAddAppRegion()) {
					ok = fail(mMpuBuilder);
					break;
				}
			}
		} finally {
			mMpuBuilder.mReplayOnGoing = false;
			if (active != null)
				mService.setActiveAppRegion(active);
		}
		return ok;
	}

	@Override
	public IHwResourcesManager.PossibleSecurities getNewHwRegionSecurity(MemoryRegion region) {
		return region.getSecurity();
	}

	/** Hardware regions given back: the service checks its regions again. */
	@Override
	public void onAddHwMemRegion(List<MemoryRegion> freeHwMemRegionList, boolean ctxLinkUpdated) {
		mService.hwResourcesManagerUpdated();
	}

	/** A hardware region reserved: the regions on it become invalid. */
	@Override
	public void onRemoveHwMemRegion(MemoryRegion memRegion) {
		mService.hwResourcesManagerUpdated();
	}

	@Override
	public void onFlashDualBankUpdate() {
		if (mMpuBuilder != null)
			mMpuBuilder.onFlashDualBankUpdate();
	}

	@Override
	public boolean onSetMMTConfigApplied(boolean configApplied) {
		clearErrors();
		if (mMpuBuilder != null) {
			mMpuBuilder.save();
			if (!mMpuBuilder.onSetMMTConfigApplied(configApplied))
				return fail(mMpuBuilder);
		}
		IP gtzc = mMcu.getIP(GTZC_IP_NAME);
		if (gtzc != null && mMcu.getTrustZoneEnable()) {
			gtzc.setControlledByMMT(configApplied);
			if (configApplied)
				afterChange(true, null, null, null);
			mService.registerForRefreshMMTControlIP(GTZC_IP_NAME);
			// GTZC_NS follows GTZC_S (see TZService.checkEnable)
			gtzc.checkEnable();
		}
		mService.refreshMMTControlIP();
		return true;
	}

	@Override
	public boolean onAddAppRegion() {
		clearErrors();
		if (mMpuBuilder != null) {
			loadActiveRegion(mMpuBuilder);
			mMpuBuilder.save();
			if (!mMpuBuilder.onAddAppRegion())
				return fail(mMpuBuilder);
		}
		afterChange(true, null, null, null);
		return true;
	}

	@Override
	public boolean onRemoveAppRegion() {
		clearErrors();
		if (mMpuBuilder != null) {
			loadActiveRegion(mMpuBuilder);
			mMpuBuilder.save();
			if (!mMpuBuilder.onRemoveAppRegion())
				return fail(mMpuBuilder);
		}
		afterChange(false, null, null, null);
		return true;
	}

	/**
	 * A parameter of the active region changes (called before the new value is stored): a new
	 * start or size moves its MPU region, the other attributes go to the MPU builder.
	 */
	@Override
	public boolean onUpdateAppRegion(String paramName, String value) {
		clearErrors();
		if (mMpuBuilder != null) {
			loadActiveRegion(mMpuBuilder);
			mMpuBuilder.save();
			if (paramName.equals("StartAddress") || paramName.equals("Size")) {
				if (!moveMpuRegion(paramName.equals("StartAddress"), Long.decode(value)))
					return false;
			} else if (!mMpuBuilder.onUpdateAppRegion(paramName, value))
				return fail(mMpuBuilder);
		}
		long start = Long.decode(mService.getParameterValue("StartAddress", null));
		long size = Long.decode(mService.getParameterValue("Size", null));
		if (paramName.equals("StartAddress"))
			start = Long.decode(value);
		else if (paramName.equals("Size"))
			size = Long.decode(value);
		afterChange(true, start, size, security(paramName.equals("Security") ? value : mService.getParameterValue("Security", null)));
		return true;
	}

	/** Takes the region out of the MPU and puts it back at its new start or size (or back as it was). */
	private boolean moveMpuRegion(boolean address, long newValue) {
		MPUBuilder b = mMpuBuilder;
		long oldStart = b.mMemoryMapStartAddr, oldSize = b.mMemoryMapSize;
		// on a refusal, fail() gives the regions saved before the move back
		if (!b.onRemoveAppRegion())
			return fail(b);
		if (address)
			b.mMemoryMapStartAddr = newValue;
		else
			b.mMemoryMapSize = newValue;
		b.mUpdateAddrOngoing = address;
		b.mUpdateSizeOngoing = !address;
		try {
			if (b.onAddAppRegion())
				return true;
			b.mMemoryMapStartAddr = oldStart;
			b.mMemoryMapSize = oldSize;
			return fail(b);
		} finally {
			b.mUpdateAddrOngoing = false;
			b.mUpdateSizeOngoing = false;
		}
	}

	/** With the map applied, the GTZC areas follow the regions. */
	private void afterChange(boolean withActive, Long start, Long size, Security security) {
		if (mMcu.getIP(GTZC_IP_NAME) == null || !mMcu.getTrustZoneEnable()
				|| !(mService.getMMTConfigApplied() || mMcu.getIP(GTZC_IP_NAME).isControlledByMMT()))
			return;
		if (withActive && ("true".equals(mService.getParameterValue("ReservedRegion", null))
				|| "true".equals(mService.getParameterValue("InvalidRegion", null))))
			withActive = false;
		if (start == null && withActive) {
			start = Long.decode(mService.getParameterValue("StartAddress", null));
			size = Long.decode(mService.getParameterValue("Size", null));
			security = security(mService.getParameterValue("Security", null));
		}
		updateGtzc(withActive, start == null ? 0 : start, size == null ? 0 : size, security != null && security != Security.NS);
		mService.registerForRefreshMMTControlIP(GTZC_IP_NAME);
		mService.refreshMMTControlIP();
	}

	/**
	 * Sets each area of the block-based controllers secure when a secure application region lies
	 * on its memory, through any alias. The active region counts with the start, size and
	 * security given (withActive), else not at all; the others as they are stored.
	 */
	private void updateGtzc(boolean withActive, long activeStart, long activeSize, boolean activeSecure) {
		IP gtzc = mMcu.getIP(GTZC_IP_NAME);
		if (!(mHrm instanceof HwResourcesManager hrm))
			return;
		List<long[]> secure = new ArrayList<>();
		Object active = mService.getActiveAppRegion();
		for (Object o : mService.getAppRegionList()) {
			if (o == active)
				continue;
			Properties p = ((MemoryMapService.CApplicationRegion) o).mConfProperties;
			if ("true".equals(p.getProperty("MEMORYMAP.ReservedRegion")) || "true".equals(p.getProperty("MEMORYMAP.InvalidRegion")))
				continue;
			if (security(p.getProperty("MEMORYMAP.Security", "NS")) != Security.NS)
				addPhysical(secure, Long.decode(p.getProperty("MEMORYMAP.StartAddress", "0")),
						Long.decode(p.getProperty("MEMORYMAP.Size", "0")));
		}
		if (withActive && activeSecure && active != null)
			addPhysical(secure, activeStart, activeSize);
		List<String> changed = mService.getListOfGTZCRefParam();
		for (IMemoryProtectionController mpc : hrm.getMPCs()) {
			if (!mpc.getType().contains("bb"))
				continue;
			for (int i = 0; i * mpc.getAreaSize() < mpc.getSize(); i++) {
				String param = mpc.getName() + "_Area" + i + "_Security";
				if (gtzc.getParameter(param) == null)
					continue;
				long areaStart = mpc.getStart() + i * mpc.getAreaSize(), areaEnd = areaStart + mpc.getAreaSize();
				boolean isSecure = secure.stream().anyMatch(r -> r[0] < areaEnd && r[1] > areaStart);
				gtzc.setParameterValue(param, isSecure ? "Secure" : "NonSecure");
				if (!changed.contains(param))
					changed.add(param);
			}
		}
	}

	private void addPhysical(List<long[]> list, long start, long size) {
		MemoryRegion r = mHrm.getMemoryRegion(start);
		if (r != null) {
			long physical = r.getPhysical() + start - r.getStart();
			list.add(new long[] { physical, physical + size });
		}
	}

	/**
	 * With TrustZone, a region moves to its other alias when its security no longer matches the
	 * alias it is on (S or NSC on a non-secure alias, NS on a secure one).
	 */
	@Override
	public boolean onSetSecurity(String choice) {
		if (!mMcu.getTrustZoneEnable())
			return false;
		MemoryRegion r = mHrm.getMemoryRegion(Long.decode(mService.getParameterValue("StartAddress", null)));
		if (r == null || !r.isAliased())
			return false;
		boolean onSecureAlias = r.getSecurity() != IHwResourcesManager.PossibleSecurities.n;
		return onSecureAlias == (security(choice) == Security.NS);
	}

	/** A start in memory whose security is set by watermark (e.g. the flash, with TrustZone). */
	@Override
	public boolean canBeSecuredByWaterMark(long target) {
		IMemoryProtectionController mpc = mHrm.getMPCWithAddress(target);
		return mMcu.getTrustZoneEnable() && mpc != null && mpc.getType().contains("wm");
	}

	@Override
	public String getInternalErrorMsg() {
		return mInternalErrorMsg;
	}

	@Override
	public String getPublicErrorMsg() {
		return mPublicErrorMsg;
	}

	/** The MPU builder (null when the MCU has no MPU the memory map sets). */
	MPUBuilder getMpuBuilder() {
		return mMpuBuilder;
	}
}
