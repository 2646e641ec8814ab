/*
 * Reserves memory in a MemoryMapService for API callers and for three command-line commands, and
 * records what it added so that resetConfig can give it back. setReservedApplicationRegionConfig
 * adds one application region per configuration through the service, then sets its reserved,
 * locked and invalid parameters on it as the active region. setReservedHardwareRegionConfig
 * registers reserved ranges with the HwResourcesManager. resetConfig removes the recorded
 * application regions that the service still lists, then the hardware ranges, and clears both
 * records. The commands act on the reservation that the current MCU's memory map service returns.
 */
package com.st.microxplorer.mcu.memorymap;

import com.st.components.util.CommandLineManager;
import com.st.microxplorer.mcu.Context;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Reserves memory of the memory map service: application regions kept for a context (reserved,
 * locked or invalid), and hardware ranges no application region may use. What it reserved is given
 * back by {@link #resetConfig()}.
 */
public class MemoryResourceReservation implements IMemoryResourceReservation {

	static final Logger log = LogManager.getLogger(MemoryResourceReservation.class.getName());

	private final MemoryMapService mService;
	private final List<Object> mReservedAppRegions = new ArrayList<>();
	private final List<MemoryRegion> mReservedHwRegions = new ArrayList<>();
	private String mLastError = "";

	public MemoryResourceReservation(MemoryMapService service) {
		mService = service;
	}

	@Override
	public boolean resetConfig() {
		mLastError = "";
		// A recorded region that the service no longer lists is skipped. If several removals fail,
		// only the last error is kept, and the remaining removals still run.
		for (Object region : mReservedAppRegions)
			if (mService.getAppRegionList().contains(region)) {
				mService.setActiveAppRegion(region);
				mService.setIgnoreBuilderCall(true);
				if (!mService.removeAppRegion(region))
					mLastError = mService.getLastError();
				mService.setIgnoreBuilderCall(false);
			}
		mReservedAppRegions.clear();
		// When the manager is not a HwResourcesManager, no hardware range is removed, but the
		// record is still cleared.
		if (mService.getHwResourcesManager() instanceof HwResourcesManager hrm)
			for (MemoryRegion r : mReservedHwRegions)
				hrm.removeReservedRegion(r);
		mReservedHwRegions.clear();
		return mLastError.isEmpty();
	}

	@Override
	public boolean setReservedApplicationRegionConfig(LinkedList<ReservedRegionConf> regionConfList, boolean setInvalid) {
		mLastError = "";
		// On a missing context or a failed add, the method returns false at once. Regions added
		// earlier in the list stay recorded, so resetConfig can still remove them.
		for (ReservedRegionConf conf : regionConfList) {
			Context context = mService.getMcu().getContext(conf.mContextName);
			if (context == null) {
				mLastError = "No context " + conf.mContextName + " for the reserved region " + conf.mReservedRegionName;
				return false;
			}
			mService.setIgnoreBuilderCall(true);
			Object region = mService.addAppRegion(conf.mStartAddress, conf.mByteSize, "B", context.getCoreName(),
					conf.mReservedRegionName, context);
			if (region == null) {
				mService.setIgnoreBuilderCall(false);
				mLastError = mService.getLastError();
				return false;
			}
			// The three parameters apply to the active region, so the new region is made active
			// first. Their values are the strings "true" or "false".
			mService.setActiveAppRegion(region);
			mService.setParameterValue("ReservedRegion", String.valueOf(conf.mReserved));
			mService.setParameterValue("LockedRegion", String.valueOf(conf.mLocked));
			mService.setParameterValue("InvalidRegion", String.valueOf(setInvalid));
			mReservedAppRegions.add(region);
		}
		return true;
	}

	@Override
	public boolean setReservedHardwareRegionConfig(LinkedList<ReservedRegionConf> regionConfList) {
		mLastError = "";
		if (!(mService.getHwResourcesManager() instanceof HwResourcesManager hrm)) {
			mLastError = "MMT must be firstly activated";
			return false;
		}
		// The record is not cleared first, so ranges from repeated calls add up until resetConfig.
		for (ReservedRegionConf conf : regionConfList)
			mReservedHwRegions.add(hrm.addReservedRegion(conf.mReservedRegionName, conf.mStartAddress, conf.mByteSize));
		return true;
	}

	@Override
	public String getLastError() {
		return mLastError;
	}

	/**
	 * MMT reserve AppReg &lt;name&gt; &lt;start&gt; &lt;size&gt; &lt;context&gt;, MMT reserve HRegion
	 * &lt;name&gt; &lt;start&gt; &lt;size&gt;, MMT reserve reset.
	 */
	void initCommands() {
		// The number after the help text is the argument count each command takes: four, three and
		// none.
		CommandLineManager.addCommand("MMT reserve AppReg",
				"MMT reserve AppReg <name> <start> <size> <context> : reserve an application region for a context", 4,
				args -> reserve(args, true));
		CommandLineManager.addCommand("MMT reserve HRegion",
				"MMT reserve HRegion <name> <start> <size> : reserve a hardware range for no application region", 3,
				args -> reserve(args, false));
		CommandLineManager.addCommand("MMT reserve reset", "MMT reserve reset : give back what MMT reserve reserved", 0,
				args -> {
					MemoryResourceReservation r = current();
					return r != null && r.resetConfig();
				});
	}

	/** The reservation of the current MCU's memory map (the commands serve the project open). */
	private MemoryResourceReservation current() {
		IMemoryMapService service = mService.getMcu().getMemoryMapService();
		if (service == null || !service.MMTActivated())
			return null;
		// The cast expects the service's reservation to be of this class.
		return (MemoryResourceReservation) service.getMemoryResourceReservation();
	}

	private boolean reserve(String[] args, boolean applicationRegion) {
		MemoryResourceReservation r = current();
		if (r == null)
			return false;
		ReservedRegionConf conf = new ReservedRegionConf();
		try {
			conf.setReservedRegionName(args[0]);
			// Long.decode accepts decimal, "0x" or "#" hex, and a leading-0 octal form. For
			// example, "0x1000" gives 4096.
			conf.setStartAddress(Long.decode(args[1]));
			conf.setByteSize(Long.decode(args[2]));
		} catch (NumberFormatException e) {
			log.error("Invalid address or size: " + e.getMessage());
			return false;
		}
		// Reservations from the command line are always marked reserved and never locked.
		// Application regions are not marked invalid.
		conf.setReserved(true);
		LinkedList<ReservedRegionConf> list = new LinkedList<>(List.of(conf));
		boolean ok;
		if (applicationRegion) {
			conf.setContextName(args[3]);
			ok = r.setReservedApplicationRegionConfig(list, false);
		} else
			ok = r.setReservedHardwareRegionConfig(list);
		// On failure, the error is only logged, and the command's result is the boolean.
		if (!ok)
			log.error(r.getLastError());
		return ok;
	}
}
