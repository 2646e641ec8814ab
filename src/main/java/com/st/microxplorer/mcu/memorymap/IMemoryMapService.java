package com.st.microxplorer.mcu.memorymap;

import com.st.microxplorer.mcu.Context;
import com.st.microxplorer.mcu.IP;
import com.st.microxplorer.util.IOutputUI;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Many methods take or return application regions as Object, and this interface does not fix their
 * concrete type. Pass in only values obtained from this service.
 */
public interface IMemoryMapService {

	// Application Region parameters
	public static final String APP_REG_PARAM_START_ADDRESS = "StartAddress";
	public static final String APP_REG_PARAM_SIZE = "Size";
	/**
	 * Size and SizeUnit are separate keys, so a size value is read together with its unit.
	 */
	public static final String APP_REG_PARAM_SIZE_UNIT = "SizeUnit";

	public static final String APP_REG_PARAM_CORE_NAME = "CoreName";
	public static final String APP_REG_PARAM_CONTEXT_NAME = "ContextName";

	public static final String APP_REG_PARAM_MEM_TYPE = "MemType";
	public static final String APP_REG_PARAM_MEM_SOURCE = "MemSource";
	public static final String APP_REG_PARAM_SECURITY = "Security";
	public static final String APP_REG_PARAM_WATERMARK = "SecuredByWatermark";
	public static final String APP_REG_PARAM_NSBOOTADD = "NSBOOTADD";
	public static final String APP_REG_PARAM_AP = "AP";
	public static final String APP_REG_PARAM_XN = "XN";
	public static final String APP_REG_PARAM_SHAREABILITY = "Shareability";
	public static final String APP_REG_PARAM_CACHEABILITY = "Cacheability";
	public static final String APP_REG_PARAM_W_POLICY = "WritePolicy";
	public static final String APP_REG_PARAM_R_ALLOCATE = "ReadAllocate";
	public static final String APP_REG_PARAM_W_ALLOCATE = "WriteAllocate";
	public static final String APP_REG_PARAM_TRANSIENT = "Transient";

	/**
	 * Values match the SecureAccess enum names. "NotAllowed" is the default in ApplicationRegion.
	 */
	public static final String APP_REG_PARAM_SECURE_ACCESS = "SecureAccess";

	public static final String APP_REG_PARAM_NAME = "Name";

	public static final String APP_REG_PARAM_RESERVED = "ReservedRegion";
	/**
	 * Matches the flag exposed by ApplicationRegion.isInvalid.
	 */
	public static final String APP_REG_PARAM_INVALID = "InvalidRegion";

	public static final String APP_REG_PARAM_LOCKED = "LockedRegion";
	public static final String APP_REG_PARAM_IGNORE_ALIGN_CHECK = "IgnoreAlignmentCheck";

	/**
	 * Each flag key from here to ThreadXHeapRegion has a matching boolean getter in
	 * ApplicationRegion, so adding a flag means adding it in both places.
	 */
	public static final String APP_REG_PARAM_DEFAULT_DATA_REGION = "DefaultDataRegion";
	public static final String APP_REG_PARAM_DEFAULT_CODE_REGION = "DefaultCodeRegion";
	public static final String APP_REG_PARAM_ISR_REGION = "ISRRegion";
	public static final String APP_REG_PARAM_ROOTBOOT_REGION = "RootBootRegion";
	public static final String APP_REG_PARAM_BOOTINFO_REGION = "BootInfoRegion";
	public static final String APP_REG_PARAM_OTATAGS_REGION = "OTATagsRegion";
	public static final String APP_REG_PARAM_THREADXHEAP_REGION = "ThreadXHeapRegion";
	/**
	 * These two are region names, not parameter keys like the APP_REG_PARAM_ constants.
	 */
	public static final String APP_REG_LOAD_REGION = "Reserved LOAD_REGION";
	public static final String APP_REG_RESERVED_CODE = "Reserved FLASH";


	// MCU specific application configuration
	public static final String APP_REG_PARAM_NON_SUPPORTED_CONTEXT = "ExcludedContext";
	/**
	 * The context keys follow the "Context" naming style except Shared, which is a bare word.
	 * Match each key exactly as written.
	 */
	public static final String APP_REG_PARAM_CONTEXT_LINK = "ContextLink";
	public static final String APP_REG_PARAM_CONTEXT_SHARED = "Shared";

	// Prefix IP UI Config for application regions
	public static final String APP_REG_IP_PREFIX = IMemoryMapBuilder.MEMORYMAP_IP_NAME + ".";
	public static final String UI_APP = "App";
	/**
	 * Has the same text as APP_REG_PARAM_START_ADDRESS but is a separate constant, so the two can
	 * diverge if only one is edited.
	 */
	public static final String UI_START_ADDRESS = "StartAddress";
	public static final String UI_END_ADDRESS = "EndAddress";

	public static final String S_MMT_INITIALIZED = "S_MMT_INITIALIZED";
	
	/**
	 * Begins with "/", so when used on its own it names a path from the filesystem root.
	 */
	public static final String USER_WBFWDBPATH = "/STM32Cube/firmwares_db/STM32WB_CM0.json";

	/**
	 * Get memory mapping
	 * 
	 * @return MemoryMapping
	 */
	MemoryMapping getMemoryMapping();

	/**
	 * Get hardware resources manager
	 * 
	 * @return IHwResourcesManager
	 */
	IHwResourcesManager getHwResourcesManager();

	/**
	 * Get the Memory information extractor
	 * 
	 * @return the Memory information extractor
	 */
	MemInfoExtractor getMemInfoExtractor();

	/**
	 * Get the memory resources reservation tool
	 * 
	 * @return
	 */
	IMemoryResourceReservation getMemoryResourceReservation();

	/**
	 * Add a new application region
	 * 
	 * @param startAddress
	 * @param byteSize
	 * @param coreName
	 * @param context
	 * @param memoryType
	 * @param ctx
	 * @return Application region once the addition as succeed and null otherwise
	 */
	public Object addAppRegion(long startAddress, long byteSize, String coreName, String context, String memoryType,
			Context ctx);

	/**
	 * Remove an application region
	 * 
	 * @param appRegion
	 * @return
	 */
	boolean removeAppRegion(Object appRegion);

	/**
	 * Get a list of application regions
	 * 
	 * @return list of application regions
	 */
	LinkedList<Object> getAppRegionList();

	/**
	 * Get the list of application regions that have the same start address
	 * 
	 * @param startAddress
	 * @return list of application regions
	 */
	LinkedList<Object> getSameLocationAppRegions(long startAddress);

	/**
	 * Get the list of application regions that are inside an accessible address
	 * range between start and end address and are accessible from the specified
	 * context
	 * 
	 * @param startAddress
	 * @param endAddress
	 * @param context
	 * @return list of application regions
	 */
	LinkedList<Object> getInRangeAppRegions(long startAddress, long endAddress, Context context);

	/**
	 * Get the list of application regions for UI display and not allowed to be
	 * edited that are inside an accessible address range between start and end
	 * address and are accessible from the specified context
	 * 
	 * @param startAddress
	 * @param endAddress
	 * @param context
	 * @return list of application regions for UI
	 */
	LinkedList<Map<String, Object>> getInRangeAppRegionsForUi(long startAddress, long endAddress, Context context);

	/**
	 * Get all application regions
	 * 
	 * @return list of application regions
	 */
	LinkedList<ApplicationRegion> getAppRegions();

	/**
	 * Get all the application regions for all the MM. User area can be filtred from
	 * the rest of reserved regions via isReservedRegion when required.
	 * 
	 * @return List of Application region
	 */
	public LinkedList<ApplicationRegion> getAllAppRegions();

	/**
	 * Get all context supported in the MMT
	 * 
	 * @return
	 */
	LinkedList<Context> getSupportedContext();

	/**
	 * Retrieve the application region identified by the startAddress in the context
	 * 
	 * @param startAddress, appRegion start address
	 * @param coreName,     context
	 * @return the application region if exist otherwise null
	 */
	Object getAppRegionStartAddr(long startAddress, String coreName);

	/**
	 * Retrieve the application region identified by the startAddress in the context
	 *
	 * @param startAddress, appRegion start address
	 * @param contextNames, context
	 * @return the application region if exist otherwise null
	 */
	public Object getAppRegion(long startAddress, String contextNames);

	/**
	 * Retrieve the latest error of the memory map builder
	 * 
	 * @return String message representing the latest event of the memory map
	 */
	String getLastError();

	/**
	 * Inform the memory map builder that the IPs configuration has been updated
	 */
	void hwResourcesManagerUpdated();

	/**
	 * Check the MMT application regions and surface the errors when applying.
	 */
	void checkMmtAppRegErrors();

	/**
	 * Memory map tool has been activated
	 */
	boolean MMTActivated();
	
	/**
	 * Refresh DB FW
	 * 
	 */
	public void refreshDBFW();

	/**
	 * Memory map tool has been desactivated
	 */
	void MMTDesactivated();

	/**
	 * Set the application region name
	 * 
	 * @param appRegion
	 * @param applicationRegionName
	 */
	boolean setAppRegionName(Object appRegion, String applicationRegionName);

	/**
	 * Return a valid application name that shall be unique.
	 * 
	 * @return
	 */
	String generateValidAppRegName();

	/**
	 * Get the application region name
	 * 
	 * @param appRegion
	 * @return Application region name
	 */
	String getAppRegionName(Object appRegion);

	/**
	 * Get the core name hosting the application region
	 * 
	 * @param appRegion
	 * @return
	 */
	String getAppRegionCoreName(Object appRegion);

	/**
	 * Get the context hosting the application region
	 * 
	 * @param appRegion
	 * @return
	 */
	String getAppRegionContextName(Object appRegion);

	/**
	 * Return the memory map builder current active application region
	 * 
	 * @return application region
	 */
	Object getActiveAppRegion();

	/**
	 * Attempt to set the active application to the given application region. The
	 * active application region can be set to null
	 *
	 * @param appRegion application region to be set active
	 * @return true if the active application region is correctly set
	 */
	boolean setActiveAppRegion(Object appRegion);

	/**
	 * The Memory map builder stops updating the hardware and estimates the hardware
	 * updates through the hardware overlay instead. When the Memory map is
	 * commited through apply all final changes will be set on the hardware and
	 * the memory mapping builder will be reinitialized -> which triggers a
	 * replay.
	 *
	 * @param configApplied
	 * @return true if success
	 */
	boolean setMMTConfigApplied(boolean configApplied);

	/**
	 * Getter for the memory map configuration applied state
	 */
	boolean getMMTConfigApplied();

	/**
	 * Getter for the memory map service initialized state
	 */
	boolean getMmServiceInitialized();
	
	/**
	 * Setter for the project manager applied boolean used by the MemoryMapping user coherency check
	 * 
	 * @param MMTProjectManagerApplied
	 * @return
	 */
	boolean setMMTProjectManagerApplied(boolean MMTProjectManagerApplied);
	
	
	/**
	 * Setter for the first project manager applied boolean used by the MemoryMapping user coherency check
	 * 
	 * @param MMTFirstProjectManagerApplied
	 */
	public void setMMTFirstProjectManagerApplied(boolean MMTFirstProjectManagerApplied);
	
	/**
	 * Getter for the project manager applied boolean to add in MemoryMapping
	 * 
	 * @return
	 */
	public boolean getMMTProjectManagerApplied();
	
	
	/**
	 * Getter for the first project manager applied boolean to add in MemoryMapping
	 * 
	 * @return
	 */
	public boolean getMMTFirstProjectManagerApplied();

	/**
	 * Get application Region instance from memory mapping
	 */
	Object getAppRegion(String name, String ctxt);
	
	/**
	 * Return Error on Coherency between mm memoryMap and Internal Memory Map builder States 
	 * @return the coherency error message
	 */
	public String getCoherencyError();
	
	/**
	 * Check InValidRegion existence in MMT
	 * @return boolean 
	 */
	public boolean isInvalidRegionExist();

	void setOutputUI(IOutputUI outputUI);

	/**
	 * Save the pre-configuration to the given path
	 * @return true if success
	 */
	public boolean savePreConfig(String path);

	/**
	 * Counterpart of savePreConfig. The boolean reports success in the same way.
	 */
	public boolean restorePreConfig(String path);

	/**
	 * Corresponds to the ThreadXHeapRegion flag that ApplicationRegion exposes through
	 * isThreadXHeapRegion.
	 */
	public boolean setThreadXHeapUsage(IP ipThreadX, boolean isUsed);

	/**
	 * Return CubeWbFirmware database
	 * @return LinkedList<CubeWbFirmware>
	 */
	LinkedList<CWBFirmware> getWBFirmwareDB();

	/**
	 * Set the selected CubeWb firmware
	 */
	boolean setWBFirmwareChoice(CWBFirmware firmwareChoice);

	/**
	 * Inform the MM Editor that we have to check App Region Name (in MM)
	 */
	public void setVerifyAppRegName();
	
	/**
	 * Return the existing application region in range of startAddress and endAddress
	 * @param startAddress
	 * @param endAddress
	 * @param contextName
	 * @return list of the application regions found in the range
	 */
	public List<ApplicationRegion> getExistAppregionbyAddress(long startAddress, long endAddress , String contextName);

	/**
	 * Return the free fragments of the memory device
	 * @param coreName
	 * @param contextName
	 * @return
	 */
	public LinkedList<String> getFreeMemoryFragments(String coreName, String contextName) ;

	/**
	 * Corresponds to the OTATagsRegion flag that ApplicationRegion exposes through
	 * isOtaTagsRegion.
	 */
	public boolean setOTAUsage(IP ip, boolean ota);
	
	/**
	 * Compare with the USER_WBFWDBPATH constant above.
	 */
	public String getUserWBFwPath();

	/**
	 * Takes an application region as Object, like the other region methods of this service.
	 */
	public boolean addReservedAliasedRegion(Object appRegion);

	public boolean addSlaveRegions(Object appRegion);

	/**
	 * Counterpart of addReservedAliasedRegion and addSlaveRegions. It takes the master region.
	 */
	public void removeLinkedAssociatedRegion(Object appRegionMaster);

	public void RefreshFW();

	/**
	 * Unlike most region getters here, this returns typed ApplicationRegion items rather than
	 * Object.
	 */
	LinkedList<ApplicationRegion> getListDefaultReservedReg();

	/**
	 * Returned as a Set, so each context appears at most once.
	 */
	Set<String> getmOTANeedPerContext();

	public String recreateUserApplication();
}
