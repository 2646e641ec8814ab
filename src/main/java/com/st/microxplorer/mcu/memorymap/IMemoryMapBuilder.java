package com.st.microxplorer.mcu.memorymap;

import java.util.List;

/**
 * Keeps application regions in step with the IP parameters and hardware regions. It loads regions
 * in init, reacts to hardware region changes, and writes regions back to the IPs in replay.
 */
public interface IMemoryMapBuilder {

    /**
     * APP_REG_IP_PREFIX in IMemoryMapService is built from this name, so renaming it also changes
     * that prefix.
     */
    public static final String MEMORYMAP_IP_NAME = "MEMORYMAP";

    /**
     * "RAM" matches the default memory type of ApplicationRegion. The array is public and can be
     * modified, so callers must not write into it.
     */
    public static final String[] MEMORYMAP_PARAM_MEMTYPE_VALS = new String[]{"RAM", "ROM", "EXT"};


    /**
     * Initialize the builder and load prebuilt ApplicationRegion defined in the set of parameters 
     * of the IPs defining the static memory map
     * @return true if initialized
     */
    public boolean init();

    /**
     * De-init the memory map builder
     */
    public void deInit();

    /**
     * Replay the application regions from the set of parameters 
	 * set from the MemoryMapBuilder to the configured IPs.
     * @return true if success
     */
    boolean replay();


    /**
     * Retrieve available security configuration for new hardware region
     *
     * @param region hardware region from MemoryMap.getInvalidHwMemRegionList()
     * @return possible security configuration
     */
    IHwResourcesManager.PossibleSecurities getNewHwRegionSecurity(MemoryRegion region);

    /**
     * Triggered when the hardware resources are updated.
     * This functions triggers the reclaiming of hardware resources.
     * @param freeHwMemRegionList
     * @param ctxLinkUpdated true if several freeHwMemRegionList are available e.g.
     *                       Multi-Core architecture
     */
    void onAddHwMemRegion(List<MemoryRegion> freeHwMemRegionList, boolean ctxLinkUpdated);

    /**
     * Triggered when the hardware resources have been reduced
     * @param memRegion
     */
    void onRemoveHwMemRegion(MemoryRegion memRegion);
       
    /**
     * Feature that isn't provided by code generation. Therefore the builder needs to take care to reclaim the
     * reduced flash region.
     */
    void onFlashDualBankUpdate();


    /**
     * The Memory map builder stops updating the hardware and estimates the hardware updates through the hardware
     * overlay instead. When the Memory map is commited through apply all final changes will be set on the hardware and
     * the memory mapping builder will be reinitialized.
     *
     * @param configApplied
     * @return true if success
     */
    boolean onSetMMTConfigApplied(boolean configApplied);


    /**
     * The function adds an active application region
     *   - Add a application region to the MemoryMapping (regions listed)
     *   - Update the hardware memory resources
     *   - Update MemoryRegion showed in the MM editor
     *
     * @return true if success
     */
    boolean onAddAppRegion();

    /**
     * The function removes an active application region
     *   - Remove the application region to the MemoryMapping (regions listed). Reset the region to an invalid
     *   - Update the hardware memory resources
     *   - Update MemoryRegion showed in the MM editor
     *
     * @return true if success
     */
    boolean onRemoveAppRegion();
    
    /**
     * The function updates the name of an active application region
     *   - Update the application region name in the MemoryMapping (regions listed)
     *   - Update the application region name in underlying IPs
     *
     * @return true if success
     */
    boolean onUpdateAppRegion(String oldName, String newName);
    
    /**
     * Triggered when the user choose a new secure access
     * @param choice
     * @return true if success
     */
    boolean onSetSecurity(String choice);
    
    /**
     * Verify if start address of target application region exceed security water mark
     * @param target
     * @return true if it exceed or no else false
     */
    boolean canBeSecuredByWaterMark(long target);

    /**
     * Internal Log
     * @return a string of the internal error
     */
    String getInternalErrorMsg();
    
    /**
     * Public Log for UI
     * @return a string of the  error to be displayed by GUI's
     */
    String getPublicErrorMsg();

    /**
     * Code that uses name() or ordinal() on these enums depends on the exact spelling and order of
     * the constants, so renaming or reordering a constant changes those results.
     */
    public static enum Security {NS, NSC, S, NA}
    public static enum Privilege {Unprivileged, Privileged}
    public static enum AP{RW_priv_only, RW_all, RO_priv_only, RO_all,RW_priv_RO_unpriv,All_Not_perm}
    public static enum XN{Permitted, NotPermitted }
    public static enum Shareability { NonShareable, Shareable}
    public static enum Cacheability { Device_NGNRE, NonCacheable ,WTRA, WBRAWA, Advanced,NA }
    public static enum WritePolicy { WT,WB,NA}
    public static enum ReadAllocate{ Y, N }
    public static enum WriteAllocate { Y,N }
    public static enum Transient { Y,N,NA}
    public static enum MemoryType {Device, NC, C}
    public static enum MpuDevice {NGNRNE, NGNRE, NGRE, GRE,NA}
    public static enum MpuAllocatePermission{NoA,WA,RA,RWA,NA}
    public static enum SecureAccess {NotAllowed, Allowed}
    public static enum NSBOOTADD {NSBOOTADD0, NSBOOTADD1}
    public static enum TEX {LEVEL0, LEVEL1, LEVEL2}
    public static enum Cacheable { Y, N }
    public static enum Bufferable { Y, N }
    /**
     * Sizes double from 32 bytes to 4 GB, so ordinal i is 32 << i bytes: S1KB has ordinal 5 and 32
     * << 5 = 1024. S4GB has ordinal 27, and 32 << 27 = 2^32 overflows int, so use a long.
     */
    public static enum Size {S32B,S64B,S128B,S256B,S512B,S1KB,S2KB,S4KB,S8KB,S16KB,S32KB,S64KB,S128KB,S256KB,S512KB,
        S1MB,S2MB,S4MB,S8MB,S16MB,S32MB,S64MB,S128MB,S256MB,S512MB,S1GB,S2GB,S4GB};
      /**
       * This list starts at 256 bytes, so ordinal i is 256 << i. Names shared with Size have
       * ordinals 3 lower here: S1KB is 2 here and 5 in Size.
       */
      public static enum SizeM0 {S256B,S512B,S1KB,S2KB,S4KB,S8KB,S16KB,S32KB,S64KB,S128KB,S256KB,S512KB,
        S1MB,S2MB,S4MB,S8MB,S16MB,S32MB,S64MB,S128MB,S256MB,S512MB,S1GB,S2GB,S4GB};
}
