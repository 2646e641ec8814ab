/*
 * Loads the hardware memory layout of an MCU from an XML description named by getRZoneName, then
 * answers address lookups against it. init clears earlier state and reads three kinds of element.
 * Core elements give per-core MPU region counts, Region elements give MemoryRegion objects, and
 * Mpc elements give controllers. A malformed attribute clears everything again, so no half-read
 * layout stays. The region list is re-sorted by start address, with alias flags recomputed, after
 * every load or reservation. Reserved ranges added later are reported to the builder given by
 * setBuilder, when there is one.
 */
package com.st.microxplorer.mcu.memorymap;

import com.st.microxplorer.db.ApiDbMcu;
import com.st.microxplorer.mcu.Mcu;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Element;

import result.Result;
import selneRen.Families;

/**
 * The hardware memories of the MCU, read from its memory description in the MCU database:
 * mcu/memory/&lt;RPN&gt;.xml (Core, Region and Mpc elements).
 */
public class HwResourcesManager implements IHwResourcesManager {

	static final Logger log = LogManager.getLogger(HwResourcesManager.class.getName());

	/** A memory protection controller of the description. */
	static class Mpc implements IMemoryProtectionController {
		final String mName, mType;
		final long mStart, mSize, mArea;

		Mpc(String name, String type, long start, long size, long area) {
			mName = name;
			mType = type;
			mStart = start;
			mSize = size;
			mArea = area;
		}

		@Override
		public String getName() {
			return mName;
		}

		@Override
		public String getType() {
			return mType;
		}

		@Override
		public long getStart() {
			return mStart;
		}

		@Override
		public long getSize() {
			return mSize;
		}

		@Override
		public long getAreaSize() {
			return mArea;
		}
	}

	private final List<MemoryRegion> mRegions = new ArrayList<>();
	private final List<Mpc> mMpcs = new ArrayList<>();
	/**
	 * Per core name: index 0 holds the secure MPU region count, index 1 the non-secure one.
	 */
	private final Map<String, int[]> mMpuRegions = new HashMap<>();
	private String mError = "";
	private IMemoryMapBuilder mBuilder;

	@Override
	public boolean init(Mcu mcu) {
		// Clearing first makes a second init replace the layout rather than append to it.
		deInit();
		// The service next reads the device database through Families, which reports to a result.
		if (Families.result == null)
			Families.setResult(new Result());
		File f = new File(ApiDbMcu.getDataBasePath(), ApiDbMcu.getMcuPath() + "memory/" + getRZoneName(mcu) + ".xml");
		Element root = f.isFile() ? ApiDbMcu.readXml(f) : null;
		if (root == null) {
			mError = "No memory description for " + mcu.getName() + " (" + f + ")";
			return false;
		}
		try {
			for (Element e : ApiDbMcu.children(root, "Core"))
				mMpuRegions.put(e.getAttribute("Name"), new int[] { Integer.parseInt(e.getAttribute("SecureMpuRegions")),
						Integer.parseInt(e.getAttribute("NonSecureMpuRegions")) });
			for (Element e : ApiDbMcu.children(root, "Region")) {
				// Long.decode accepts 0x hexadecimal as well as decimal. Its
				// NumberFormatException, an unknown enum name in valueOf and a missing numeric
				// attribute (read as "") are all IllegalArgumentExceptions caught below.
				long start = Long.decode(e.getAttribute("Start"));
				// An empty or absent Cores attribute gives the region to every core of the MCU;
				// otherwise it lists core names separated by commas.
				String cores = e.getAttribute("Cores");
				mRegions.add(new MemoryRegion(e.getAttribute("Name"), start,
						e.hasAttribute("Physical") ? Long.decode(e.getAttribute("Physical")) : start,
						Long.decode(e.getAttribute("Size")), "true".equals(e.getAttribute("Reserved")),
						e.hasAttribute("Security") ? PossibleSecurities.valueOf(e.getAttribute("Security")) : PossibleSecurities.n,
						PossibleTypes.valueOf(e.getAttribute("Type")), e.getAttribute("Access"),
						"true".equals(e.getAttribute("External")),
						cores.isEmpty() ? mcu.getCores() : Arrays.asList(cores.split(",")), e.getAttribute("IP"),
						e.getAttribute("Info")));
			}
			for (Element e : ApiDbMcu.children(root, "Mpc")) {
				long size = Long.decode(e.getAttribute("Size"));
				// Without Area, the area size is the whole controller size.
				mMpcs.add(new Mpc(e.getAttribute("Name"), e.getAttribute("Type"), Long.decode(e.getAttribute("Start")), size,
						e.hasAttribute("Area") ? Long.decode(e.getAttribute("Area")) : size));
			}
		} catch (IllegalArgumentException ex) {
			mError = "Invalid memory description " + f + ": " + ex.getMessage();
			// Drops the cores and regions already read before the failure.
			deInit();
			return false;
		}
		sortAndMarkAliases();
		return true;
	}

	private void sortAndMarkAliases() {
		// Sorting makes getMemoryRegion return the lowest-starting region that contains an
		// address.
		mRegions.sort(Comparator.comparingLong(MemoryRegion::getStart));
		for (MemoryRegion r : mRegions) {
			// Only physical start addresses are compared, and reserved regions never alias. For
			// example, regions starting at 0x0C000000 and 0x08000000 that both have Physical
			// 0x08000000 mark each other.
			r.setAliased(false);
			for (MemoryRegion o : mRegions)
				if (o != r && o.getPhysical() == r.getPhysical() && !o.isReserved() && !r.isReserved())
					r.setAliased(true);
		}
	}

	@Override
	public String getError() {
		return mError;
	}

	@Override
	public void deInit() {
		mRegions.clear();
		mMpcs.clear();
		mMpuRegions.clear();
	}

	@Override
	public void setBuilder(IMemoryMapBuilder builder) {
		mBuilder = builder;
	}

	@Override
	public MemoryRegion getMemoryRegion(long address) {
		for (MemoryRegion r : mRegions)
			if (r.contains(address))
				return r;
		return null;
	}

	@Override
	public boolean isInIPMemory(String ipName, long physicalAddress) {
		// The match uses the physical range [physical, physical + size), so any view of the IP's
		// memory counts.
		for (MemoryRegion r : mRegions)
			if (r.getIpName().equals(ipName) && physicalAddress >= r.getPhysical()
					&& physicalAddress < r.getPhysical() + r.getSize())
				return true;
		return false;
	}

	@Override
	public HashMap<String, Object> getMemoryAttributesWithAddress(long address) {
		HashMap<String, Object> attributes = new HashMap<>();
		MemoryRegion r = getMemoryRegion(address);
		if (r == null) {
			// An address outside every region gives a map whose only entry is an empty "access".
			attributes.put("access", "");
			return attributes;
		}
		attributes.put("external", r.isExternal() ? "Y" : "N");
		attributes.put("type", r.getType());
		attributes.put("access", r.getAccess());
		return attributes;
	}

	@Override
	public Iterable<MemoryRegion> getMemoryRegions() {
		return mRegions;
	}

	/** The description is named after the MCU's RPN (e.g. STM32L552ZE). */
	@Override
	public String getRZoneName(Mcu mcu) {
		return mcu.getRPN();
	}

	@Override
	public int getNbSecureMpuRegions(String core) {
		// An unknown core reads from a fresh zero array, so it gets 0.
		return mMpuRegions.getOrDefault(core, new int[2])[0];
	}

	@Override
	public int getNbNonSecureMpuRegions(String core) {
		return mMpuRegions.getOrDefault(core, new int[2])[1];
	}

	@Override
	public IMemoryProtectionController getMPCWithAddress(long address) {
		MemoryRegion r = getMemoryRegion(address);
		if (r == null)
			return null;
		// Moves the address into physical space before searching the controllers. For example,
		// with region start 0x0C000000, physical 0x08000000 and address 0x0C001000, the lookup
		// uses 0x08001000.
		long physical = r.getPhysical() + address - r.getStart();
		for (Mpc m : mMpcs)
			if (physical >= m.getStart() && physical < m.getStart() + m.getSize())
				return m;
		return null;
	}

	/** The memory protection controllers of the description. */
	List<? extends IMemoryProtectionController> getMPCs() {
		return mMpcs;
	}

	/**
	 * Reserves an address range: it becomes a reserved hardware region, no longer offered to
	 * application regions; the builder is told.
	 */
	MemoryRegion addReservedRegion(String name, long start, long size) {
		// The reserved region maps to itself, has no cores and is typed RAM. Being reserved, it is
		// skipped when aliases are marked.
		MemoryRegion r = new MemoryRegion(name, start, start, size, true, PossibleSecurities.n, PossibleTypes.RAM, "", false,
				new ArrayList<>(), "", "reserved by the user");
		mRegions.add(r);
		sortAndMarkAliases();
		// Tells the builder the range has left the hardware regions it can place application
		// regions in.
		if (mBuilder != null)
			mBuilder.onRemoveHwMemRegion(r);
		return r;
	}

	/** Gives back a range reserved by {@link #addReservedRegion}. */
	void removeReservedRegion(MemoryRegion region) {
		// The builder hears back only when the region was in the list, so giving back an unknown
		// or already-removed region does nothing.
		if (mRegions.remove(region) && mBuilder != null)
			mBuilder.onAddHwMemRegion(List.of(region), false);
	}
}
