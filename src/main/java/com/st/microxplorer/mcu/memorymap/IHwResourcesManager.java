package com.st.microxplorer.mcu.memorymap;

import com.st.microxplorer.mcu.Mcu;

import java.util.HashMap;

/**
 * The hardware memories of the MCU as the memory map places application regions on them: regions
 * (with their aliases, security, type and access), memory protection controllers and the number of
 * MPU regions of each core.
 */
public interface IHwResourcesManager {

	/** Security of a hardware region: n non-secure; s secure; c secure alias, used only with TrustZone. */
	public static enum PossibleSecurities {n, s, c}

	/** Type of a hardware region. */
	public static enum PossibleTypes {ROM, RAM}

	/**
	 * Reads the memories of the MCU.
	 *
	 * @return false, with {@link #getError()}, when they cannot be read
	 */
	boolean init(Mcu mcu);

	String getError();

	void deInit();

	/** The builder told when hardware regions are reserved. */
	void setBuilder(IMemoryMapBuilder builder);

	/** @return the hardware region holding the address, or null */
	MemoryRegion getMemoryRegion(long address);

	/** @return true when the physical address is in a region of this memory (the IP of the region) */
	boolean isInIPMemory(String ipName, long physicalAddress);

	/**
	 * @return the attributes of the memory at the address: "external" ("Y"/"N"), "type" (a
	 *         {@link PossibleTypes}) and "access" ("rwx"...); only "access" ("") when no memory
	 *         is there
	 */
	HashMap<String, Object> getMemoryAttributesWithAddress(long address);

	/** The hardware regions, by start address. */
	Iterable<MemoryRegion> getMemoryRegions();

	/** The name of the memory description of the MCU. */
	String getRZoneName(Mcu mcu);

	int getNbSecureMpuRegions(String core);

	int getNbNonSecureMpuRegions(String core);

	/** @return the memory protection controller of the memory at the address, or null */
	IMemoryProtectionController getMPCWithAddress(long address);
}
