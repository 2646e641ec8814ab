/*
 * Manages the application regions of a memory map: named address ranges tied to a core and a
 * context, each kept as a CApplicationRegion whose Properties hold its parameters under
 * MEMORYMAP.* keys. The inherited Service parameter model describes one region at a time, and
 * setActiveAppRegion first saves the current parameters into the region active so far before
 * loading the chosen one. Because of this, most methods switch the active region to read or write
 * a region and then restore the one they found. MMTActivated builds the hardware resource manager,
 * builder and extractor, then either creates default and reserved regions from the device database
 * or replays regions restored by loadConfigV3. Every change to a region is checked against
 * reserved ranges, other regions and the builder, keeps alias and linked copies in step, and fires
 * EventMcuMemoryMapChange; saved settings store each region's properties under MMTAppReg<n> keys.
 */
package com.st.microxplorer.mcu.memorymap;
import com.st.components.util.CommandLineListener;
import com.st.components.util.CommandLineManager;
import com.st.microxplorer.mcu.Context;
import com.st.microxplorer.mcu.IP;
import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.mcu.Mode;
import com.st.microxplorer.mcu.RefParameter;
import com.st.microxplorer.mcu.Service;
import com.st.microxplorer.mcu.bootpath.BootPathService;
import com.st.microxplorer.mcu.bootpath.IBootPathService;
import com.st.microxplorer.mxsystem.ProjectFactory;
import com.st.microxplorer.util.IMXSemaphore;
import com.st.microxplorer.util.IOutputUI;
import com.st.microxplorer.util.SemaphoreTrue;

import convertor.Convertor;

import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.net.URISyntaxException;
import java.nio.file.CopyOption;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;
import java.util.stream.Collectors;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.xml.sax.SAXException;

import selneRen.Families;

/**
 * Besides the region API, the service publishes parser semaphores that reflect the active region
 * or the MCU: in flash, heap use, OTA tags, dual core, root boot and initialized. The fields
 * mActiveAppRegion and mActualApplicationRegionList are shared by many methods. Any method that
 * iterates regions through getParameter must restore the active region it found, because the
 * inherited parameters belong to whichever region is active.
 */
public class MemoryMapService extends Service implements IMemoryMapService, PropertyChangeListener {

	/**
	 * Severity passed to setNotification; MMT_ERROR and MMT_FATAL both end up in printError.
	 */
	enum MMT_LOG { MMT_INFO, MMT_WARN, MMT_ERROR, MMT_FATAL };

	/**
	 * Parser semaphore that reads 1 when the active region's start address falls in a memory
	 * region whose physical address lies in the FLASH IP memory. It reads 0 otherwise, or when no
	 * region is active. The value is computed on each getValue call, so it follows
	 * setActiveAppRegion without being registered again.
	 */
	public class SemaphoreInFlash implements IMXSemaphore {
		@Override
		public String getName() {
			return "S_MMT_CurReg_InFlash";
		}

		@Override
		public double getValue() {
			if (mActiveAppRegion==null) return 0;
			String sAppRegAddress = mActiveAppRegion.mConfProperties.getProperty("MEMORYMAP.StartAddress","");
			if (!sAppRegAddress.isEmpty()) {
				// StartAddress is stored by addAppRegion as hex text such as "0x08000000", which
				// Long.decode reads; an empty value skips straight to 0.
				long appRegAddress = Long.decode(sAppRegAddress);
				MemoryRegion lMemoryRegion = mHwResourcesManager.getMemoryRegion(appRegAddress);

				if (lMemoryRegion != null) {
					// For the family compared here the hardware region must also be named FLASH,
					// case ignored; any other name gives 0 even when its physical address would
					// pass the check below.
					if (getMcu().getFamily().equals("STM32WB0")) {
						if(!lMemoryRegion.getName().equalsIgnoreCase("FLASH")) {
							return 0;
						}
					}
					// The physical address is used so that an alias mapping of the same memory
					// gives the same answer as the base mapping.
					long appPhysicalRegAddress = lMemoryRegion.getPhysical(); 
					if(mHwResourcesManager.isInIPMemory("FLASH", appPhysicalRegAddress)) {
						return 1;
					}
				}
			}
			return 0;
		}
	}

	/**
	 * Parser semaphore that reads 1 only when all of these hold: a region is active, its context
	 * was registered by setThreadXHeapUsage as needing a dynamic heap, its MemType is not ROM, and
	 * it is not the default Data region.
	 */
	public class SemaphoreThreadXHeapUse implements IMXSemaphore {
		@Override
		public String getName() {
			return "S_MMT_CurReg_ThreadXHeap";
		}

		@Override
		public double getValue() {
			if (mActiveAppRegion==null) return 0;

			String lAppRegContextName = mActiveAppRegion.mConfProperties.getProperty("MEMORYMAP.ContextName","");
			// Contexts are added and removed by setThreadXHeapUsage; a region without a
			// ContextName property reads as the empty name.
			if (!mThreadXHeapNeedPerContext.contains(lAppRegContextName)) return 0;

			// Not ROM Region
			if ("ROM".equals(mActiveAppRegion.mConfProperties.getProperty("MEMORYMAP.MemType",""))) return 0;

			// Not DefaultDataRegion default==false
			if ("true".equals(mActiveAppRegion.mConfProperties.getProperty("MEMORYMAP.DefaultDataRegion","false"))) return 0;

			return 1;
		}
	}

	/**
	 * Parser semaphore that reads 1 for the default Code region in two cases: when
	 * getTrustZoneEnable() is false, or when it is true and the region's context was registered by
	 * setOTAUsage. Every other case reads 0.
	 */
	public class SemaphoreOTAUse implements IMXSemaphore {
		@Override
		public String getName() {
			return "S_MMT_CurReg_OTATags";
		}

		@Override
		public double getValue() {
			if (mActiveAppRegion==null) return 0;

			// Only for the default code region
			if ("false".equals(mActiveAppRegion.mConfProperties.getProperty("MEMORYMAP.DefaultCodeRegion","false"))) return 0;

			// Reached only when DefaultCodeRegion is present and not "false"; a value other than
			// "true" falls through to 0.
			if ("true".equals(mActiveAppRegion.mConfProperties.getProperty("MEMORYMAP.DefaultCodeRegion","false"))) {
				// TrustZone NOT ENABLED
				if (getMcu().getTrustZoneEnable() == false) {
					return 1;
				}

				// TZEN == 1
				for (String context:mOTANeedPerContext) {
					// With security enabled, the region's ContextName must match a context listed
					// in mOTANeedPerContext.
					if (context.equals(mActiveAppRegion.mConfProperties.getProperty("MEMORYMAP.ContextName",""))) return 1;
				}
			}

			return 0;
		}
	}


	/***
	 * This class manages all registered ApplicationRegion address details
	 */
	class CApplicationRegion {
		// Application region
		// for all the applications regions
		/**
		 * ApplicationRegion name 
		 */
		String mAppRegionName;
		/**
		 * Security value last chosen through the Security parameter. setAppRegionName falls back
		 * to the stored MEMORYMAP.Security when this is empty, and uses the value to rewrite the
		 * parenthesised tag of reserved alias names.
		 */
		String mAppRegionSecurity;
		/**
		 * Core of the region's context, set from the Context in addAppRegion or from the CoreName
		 * key in loadConfigV3; getFreeMemoryFragments filters on it.
		 */
		String mAppRegionCore;
		/**
		 * Context name used by the context filters of getInRangeAppRegions, getAppRegion(name,
		 * context) and getFreeMemoryFragments. It is a separate field from the ContextName
		 * parameter; a Security change on external memory rewrites both.
		 */
		String mAppRegionContext;
		/**
		 * configuration properties
		 */
		Properties mConfProperties;
		/**
		 * List of alias address associated with this address.
		 */
		// regions associated with this one as aliases
		List<CApplicationRegion> mAliasAssociatedRegion;
		/**
		 * List of linked associated with this address.
		 */
		// regions linked with this one
		List<CApplicationRegion> mlinkedAssociatedRegion;
		/**
		 * Constructor.
		 */
		CApplicationRegion() {
			// Reserved alias copies of this region at the other addresses of the same physical
			// memory, created by createReservedRegion. removeAppRegion takes them out of the
			// region list together with this region.
			mAliasAssociatedRegion = new LinkedList<>();
			// Counterpart regions in other contexts, either a reserved non-shared copy or a shared
			// slave, each linked back to this region. linkSharedRegions rebuilds these links after
			// loading.
			mlinkedAssociatedRegion = new LinkedList<>();
			mAppRegionName = "";
			mAppRegionSecurity = "";
			mAppRegionCore = "";
			mAppRegionContext = "";
			mConfProperties = new Properties();
		}
	}

	final String APP_REG_TYPE_REGULAR="RegularRegion";
	final String APP_REG_TYPE_ROOTBOOT="RootBootRegion";
	final String APP_REG_TYPE_ISRVECT="IsrVectorRegion";
	final String APP_REG_TYPE_NOISRVECT="NoIsrVectorRegion";
	final String APP_REG_ADDRESS="AppRegAddress";
	final String APP_REG_SIZE="AppRegSize";
	final String APP_REG_CORE_NAME="AppRegCoreName";
	final String APP_REG_SIZE_UNIT="AppRegSizeUnit";

	/**
	 * Same text that setParameterValueNoCheckOnDefault, loadConfigV3 and DoDefaultLinkerAppReg
	 * write into mRootBootSemaphore as a literal.
	 */
	final String ROOTBOOT_SEMAPHORE="S_MMT_RootBoot";

	/**
	 * log4j logger.
	 */
	static final Logger log = LogManager.getLogger(MemoryMapService.class.getName());

	/**
	 * true when MMT is applied.
	 */
	// Define true if MMT has been applied to PM code generation
	/** indicate if the memory map needed to be applied in the mcu*/
	private boolean mMmtApplied = false;

	// Define true if MMT has been applied at least one time to PM code generation
	/** indicate if the memory map needed to be generated by the Project Manager*/
	private boolean mMmtPMGenerate = false;

	// Define if PM code generation has been already done or not
	/**
	 * true until the first project manager generation has been applied to the MemoryMap
	 */
	private boolean mMmtFirstPMGenerate = true;

	/** reference to the mcu's memory map*/
	private MemoryMapping mMemoryMapping = null;

	// GTZC reference parameters
	protected List<String> listOfGTZCRefParam = new ArrayList<>();


	/*
	 *    All application regions added through addAppRegion, including the reserved alias regions,
	 * with their additional properties (in mConfProperties).
	 */
	// Actual list MMT objects used to Store actual application region (mConfProperties store the profile externalized
	/**
	 * List of the actual application regions.
	 */
	/** list of all the application region saved in the mcu's memory map*/
	final LinkedList<CApplicationRegion> mActualApplicationRegionList = new LinkedList<>();
	/*
	 *       Memory tab, editor content
	 *    List of all application regions as seen by edit dialog
	 */
	// User list Used to Store application region updated by the user/ dialog (not the final application Region list but the one visible on the GUI)
	/**
	 * user application regions to recreate
	 */
	private LinkedList<CApplicationRegion> mUserApplicationRegionList = new LinkedList<>(); // MMT application regions without reserved or alias MMT regions
	/**
	 * Filled lazily by getListDefaultReservedReg, which adds at most one region and only while the
	 * list is empty.
	 */
	LinkedList<ApplicationRegion> mDefaultReservedApplicationRegionList = new LinkedList<>();

	/** string containing the last error*/
	/**
	 * last error if an error occur while creating the default regions
	 */
	private String mLastError = "";
	/**
	 * Set by MMTActivated once setup succeeds and cleared by MMTDesactivated. While it is false,
	 * addAppRegion, removeAppRegion, the name getters and the pre-config methods refuse to work.
	 */
	private boolean mMemoryMapServiceInitialized = false;
	// SW semaphore for some ApplicationsRegion properties handled by MemoryMapService
	private SemaphoreInFlash mSemaphoreInFlash = null;
	/**
	 * Created by MMTActivated and registered with the MCU parser; mSemaphoreOTAUse is created by
	 * setOTAUsage instead, a new instance on each call.
	 */
	private SemaphoreThreadXHeapUse mSemaphoreThreadXHeapUse = null;
    private SemaphoreTrue mSemaphoreDualCore = null;
    private SemaphoreOTAUse mSemaphoreOTAUse = null;

    /**
     * Semaphore managing the rootboot register retention.
     */
    // By default RootBoot region is set on Flash memory, thus we need parameter used by GTZC
    private String mRootBootSemaphore = "";

	/** list of all the context supported by this memory map*/
	private LinkedList<Context> mSupportedContext = new LinkedList<>();
	/**
	 * Created in MMTActivated; while it is still null, getAllAppRegions returns an empty list.
	 */
	IHwResourcesManager mHwResourcesManager = null;

	/** builder used to create the configuration/startup code for the memory map*/
	IMemoryMapBuilder mBuilder = null;
	/**
	 * Built in MMTActivated and set back to null by MMTDesactivated; the ETH helpers read
	 * descriptor unit sizes through it.
	 */
	MemInfoExtractor mExtractor = null;
	/**
	 * Created once in the constructor with a back reference to this service; MMTActivated
	 * registers its commands.
	 */
	MemoryResourceReservation mHardwareResourceReservation;

	/** names of the contexts whose ThreadX heap is dynamic*/
	Set<String> mThreadXHeapNeedPerContext = new HashSet<>();
	/**
	 * Set only by loadConfigV3 and read by recreateUserApplication; the other methods reach the
	 * MCU through getMcu().
	 */
	private Mcu mMcu = null;

	/**
	 * Returns the live set, so callers see later changes made by setOTAUsage.
	 */
	@Override
	public Set<String> getmOTANeedPerContext() {
		return mOTANeedPerContext;
	}

	/**
	 * Names of contexts that need OTA tags; maintained by setOTAUsage and read by SemaphoreOTAUse.
	 */
	Set<String> mOTANeedPerContext = new HashSet<>();
	/**
	 * Last isActivated value passed to setOTAUsage. For families outside listFamiliesOTA,
	 * getAllAppRegions uses it as the OTA tag flag of regions marked OTATagsRegion.
	 */
	private boolean mOtaActivate = false;

	/**
	 * Families for which setOTAUsage returns false without changing anything, and for which
	 * getAllAppRegions does not apply mOtaActivate.
	 */
	List<String> listFamiliesOTA = Arrays.asList("STM32WB0", "STM32WB");

    /**
     * The selected application region.
     */
    /**
     * Active application region used by getParameter and set Parameter
     */
    private CApplicationRegion mActiveAppRegion;

	/**
	 * One-shot flag: the next addAppRegion that gets past naming writes IgnoreAlignmentCheck=true
	 * into the new region and resets the flag.
	 */
	protected boolean mIgnoreAlignCheck = false;

	/**
	 * set while the default reserved regions are being added
	 */
	protected boolean mIgnoreBuilderCall = false;
	/**
	 * IP names queued by registerForRefreshMMTControlIP; refreshMMTControlIP fires one update
	 * event per name and then empties the set.
	 */
	private HashSet<String> mMmtControlledIpsToBeRefreshed =									new HashSet<>();

	/**
	 * Table to keep track on all reserved address range exclusively reseved for each context
	 * Key is the Context, Value maps reserved region names to their attributes
	 */
	/**
	 * reserved memory regions per context
	 */
	Map<Context, LinkedHashMap<String, Vector<String>>> resrvedMemRegionsMap;

	/**
	 * Builds the reservation helper and registers the MMT command-line commands right away. The
	 * memory mapping, managers and builder stay null until MMTActivated.
	 */
	public MemoryMapService(String serviceName, String instance, String vers) {
		super(serviceName, instance, vers); 
		mMemoryMapping=null;
		mHardwareResourceReservation = new MemoryResourceReservation(this);
		// The MMT commands serve the project from its creation on (each activates the map).
		initCommands();
	}

	/**
	 * Returns null until MMTActivated has created the builder.
	 */
	public IMemoryMapBuilder getIMemoryMapBuilder() {
		return mBuilder;
	}

	@Override
	public LinkedList<Context> getSupportedContext(){
		return mSupportedContext;
	}

	/**
	 * Both setters arm one-shot flags that addAppRegion consumes: one skips the alignment check,
	 * the other skips the builder call.
	 */
	protected void setIgnoreAlignCheck(boolean val) { mIgnoreAlignCheck=val; };
	void setIgnoreBuilderCall(boolean lIgnoreBuilderCall) { mIgnoreBuilderCall = lIgnoreBuilderCall; };
	/**
	 * Once set by setVerifyAppRegName, names must match the pattern checked in setAppRegionName;
	 * nothing in this class sets it back to false.
	 */
	protected boolean mVerifyAppRegName = false;

	@Override
	public void setVerifyAppRegName() {
		mVerifyAppRegName = true;
	}

	@Override
	public boolean isVisible() 
	{
		return false;
	}

	@Override
	public List<Mode> getAllModesSet(){
	    return new ArrayList<>();
	}

	@Override
	public MemoryMapping getMemoryMapping() {
		// The mapping is created once, but init runs on every call, so each call re-reads the MCU.
		// An init failure only copies the mapping's error into mLastError, and the same object is
		// still returned.
		if (mMemoryMapping==null) {
			mMemoryMapping = new MemoryMapping();
		}
		if (!mMemoryMapping.init(getMcu())){
			mLastError = mMemoryMapping.getLastError();
		}
		return mMemoryMapping;
	}

	@Override
	public IHwResourcesManager getHwResourcesManager() {
		return mHwResourcesManager;
	}

	@Override
	public MemInfoExtractor getMemInfoExtractor() {
		return mExtractor;
	}

	@Override
	public IMemoryResourceReservation getMemoryResourceReservation() {
		return mHardwareResourceReservation;
	}

	/**
	 * Creates a region of size bytes at address for coreName and returns it, or returns null with
	 * mLastError set. After checks against reserved ranges and other regions, it fills the new
	 * region's parameters, appends the region to the list, names it and lets the builder validate
	 * it. It then adds reserved copies at every alias of the same physical memory. On a refusal
	 * after the new region became active, the region active before is restored when there was one.
	 */
	@Override
	public Object addAppRegion(long address, long size, String sizeUnit, String coreName, String name, Context onContext) {
		// MMTActivated must run first, because mMemoryMapping and mBuilder are created there.
		if (!mMemoryMapServiceInitialized) {
			mLastError="MemoryMapService not Initialized";
			return null;
		}
		if (coreName.isEmpty()) {
			mLastError="Missing Core name for request add Application region address 0x"+Long.toHexString(address);
			return null;
		}
		// A zero or negative size is refused before the overlap checks, which compute address +
		// size - 1.
		if (size<=0) {
			mLastError="Missing size region for request add Application region address 0x"+Long.toHexString(address);
			return null;
		}
		// The new region is made active at once, so every setParameterValue below writes into it;
		// setActiveAppRegion first saves the previous region, kept in actualRegion.
		CApplicationRegion actualRegion = mActiveAppRegion;
		CApplicationRegion lApplicationRegion = new CApplicationRegion();
        setActiveAppRegion(lApplicationRegion);
		// Refused when any part of the range touches a reserved hardware range; the mapping
		// supplies the message.
		if (mMemoryMapping.isRegionOverlappingReservedRange(address, size)) {
			mLastError = mMemoryMapping.getLastError();
			if (actualRegion!=null) setActiveAppRegion(actualRegion);
			return null;
		}

		// Both endpoints are tested, and so is any other region starting inside the range.
		// Together these catch every overlap with regions of the same context, of opposite
		// security or of an unknown context. Example: an existing region 0x1000 size 0x100 and a
		// request 0x0F80 size 0x100; the end 0x107F is owned, so the request is refused. The
		// helpers set mLastError.
		if (isAddressOwnedByAppReg(address, onContext) ||
			isAddressOwnedByAppReg(address + size - 1, onContext) ||
			isOverlappingAppReg(address, size, onContext)) {
			if (actualRegion!=null) setActiveAppRegion(actualRegion);
			return null;
		}

		/*
		 * 1st phase build all parameters stuff and add the region in the editor list
		 */
		boolean prevFireValue = getFire();
		// Events and MCU refresh are held off while the parameters are written one by one, so no
		// change event fires for each intermediate value; both are restored right after.
		setFire(false);
		getMcu().refreshingMcu(true);

		removeParameterValues();
		// Stored as 0x plus eight upper-case hex digits: address 0x8000000 becomes "0x08000000",
		// which Long.decode reads back elsewhere.
		setParameterValue("StartAddress","0x"+String.format("%08x",address).toUpperCase());
		setParameterValue("Size",String.valueOf(size));
		setParameterValue("CoreName",coreName);
		setParameterValue("SizeUnit",sizeUnit);
		setParameterValue("InvalidRegion","false");
		setParameterValue("DefaultCodeRegion","false");
		setParameterValue("DefaultDataRegion","false");
		// Source and type come from the hardware attributes at the start address. external=Y gives
		// EXT and anything else INT; a missing type gives RAM.
		HashMap<String, Object> lRegionAttribute = mHwResourcesManager.getMemoryAttributesWithAddress(address);
		String memSource = ((String)lRegionAttribute.getOrDefault("external", "N")).equals("Y")?"EXT":"INT";
		String memType = ""+lRegionAttribute.getOrDefault("type", "RAM");
		setParameterValue("MemType",memType);
		setParameterValue("MemSource",memSource);

		MemoryMapping.MemoryRange correspondingMemoryRange = mMemoryMapping.getMemoryRangeFromAddress(address);
		assert(correspondingMemoryRange!=null);
		boolean bSecurity=false;
		// With security enabled, the region takes S unless its memory range's security is "n"
		// (case ignored), which gives NS.
		if(getMcu().getTrustZoneEnable()) {
			// Security taken from the memory range holding the start address
			bSecurity = !correspondingMemoryRange.getSecurity().equalsIgnoreCase("n");
			setParameterValue("Security",bSecurity?"S":"NS");
		}
		else
		{
			// T0 means trusted no TZ enabled
			setParameterValue("Security","T0");
		}

		boolean contextFound = false;
		// When no context is given, or when security is enabled, the context is the first one of
		// the core whose generation type is CUBE and whose security equals bSecurity. So onContext
		// is ignored whenever security is enabled.
		if(getMcu().getTrustZoneEnable()||(onContext == null)) {
			for(Context lContext:getMcu().getContextsByCore(coreName)) {
				if((lContext.getGenType().toUpperCase().equals("CUBE"))&&(lContext.isSecure() == bSecurity)) {
					setParameterValue("ContextName",lContext.getName());
					lApplicationRegion.mAppRegionCore = lContext.getCoreName();
					lApplicationRegion.mAppRegionContext = lContext.getName();
					contextFound=true;
					break;
				}
			}
		}else {
			setParameterValue("ContextName",onContext.getName());
			lApplicationRegion.mAppRegionCore = onContext.getCoreName();
			lApplicationRegion.mAppRegionContext = onContext.getName();
			contextFound=true;
		}
		// Checked only when assertions are enabled; otherwise a region with no matching context
		// keeps empty core and context fields.
		assert(contextFound);
		setFire(prevFireValue);
		getMcu().refreshingMcu(false);

    	// The region joins the list before naming because setAppRegionName checks list membership
    	// through isValidMEMId; it is taken out again if naming fails.
    	mActualApplicationRegionList.add(lApplicationRegion);

		/*
		 * 2nd set the region name
		 */
		if (!setAppRegionName(lApplicationRegion,name)) {
	    	mActualApplicationRegionList.remove(lApplicationRegion);
			if (actualRegion!=null) setActiveAppRegion(actualRegion);
			return null;
		}

		if (mIgnoreAlignCheck) {
			setParameterValue("IgnoreAlignmentCheck", "true");
			mIgnoreAlignCheck =false;
		}
		/*
		 * 2.1 call MMT builder for a check and refresh
		 */
		if (mIgnoreBuilderCall==false)
		{
			// The builder sees the new region while it is active and may refuse it. The region is
			// then removed, and the builder's public message becomes the error.
			if ( mBuilder.onAddAppRegion() == false)
			{
				mLastError = mBuilder.getPublicErrorMsg();
		    	mActualApplicationRegionList.remove(lApplicationRegion);
		    	setActiveAppRegion(actualRegion);
				return null;
			}
		}
		else
		{
			// An addAppRegion call that returns before this point leaves the flag set, which is
			// why callers such as DoDefaultLinkerReservedAppReg reset it afterwards.
			mIgnoreBuilderCall = false;
		}

		// For the first region, when no mode is set yet: the service is added to the non-secure
		// context of the core if no context holds it yet, then default modes are set.
		if (getModesSet().isEmpty()) {
	    	if (getContextAllowed().getContextsContainingIP().isEmpty()) {
	    		String lNonSecContextName = getContextFromCoreNameAndSecurity(coreName, false);
	    		Context lNonSecContext = getMcu().getContext(lNonSecContextName);
	    		if (lNonSecContext!=null) lNonSecContext.addIP(this, true);
    		}

		    setDefaultModes();
		}


	    	/*
	    	 * 3rd Check if there are aliased range to create similar region on these alternate address
	    	 */
	    	String newAliasedLocation = mMemoryMapping.getEffectiveAliasedRange(address,size);
	    	// The mapping returns "start:size" for the aliased part of the request, or null or
	    	// empty when the memory has no alias. Address and size are replaced by that part, so
	    	// the alias copies cover only it.
	    	if((newAliasedLocation!=null)&&(newAliasedLocation.isEmpty()==false)) {
	    		address = Long.decode(newAliasedLocation.split(":")[0]);
	    		size = Long.decode(newAliasedLocation.split(":")[1]);
	    		MemoryRegion usedMemoryRegion = mHwResourcesManager.getMemoryRegion(address);
	    		assert(usedMemoryRegion!=null);
	    		// Offset inside the hardware region, reused at each alias base. Example: region
	    		// start 0x20000000 and address 0x20001000 give offset 0x1000, so an alias range
	    		// based at 0x30000000 gets a reserved copy at 0x30001000.
	    		long offset = address-usedMemoryRegion.getStart();

	    		prevFireValue = getFire();
	    		setFire(false);
	    		getMcu().refreshingMcu(true);
	    		// Every range mapping the same physical memory, except the one holding the region,
	    		// gets a reserved copy. The copies are created with events and refresh held off.
	    		for(MemoryMapping.MemoryRange lMemoryRange : mMemoryMapping.getAliasedMemoryRange(usedMemoryRegion.getPhysical())) {
	    			if(lMemoryRange.getBaseAddress()!=usedMemoryRegion.getStart()) {
	    				log.debug("For 0x"+Long.toHexString(address)+" make this alias region as reserved 0x"+Long.toHexString(lMemoryRange.getBaseAddress()+offset));
	    				// Create this region as reserved
	    				createReservedRegion(lApplicationRegion,name,lMemoryRange.getBaseAddress()+offset,size,coreName,sizeUnit,correspondingMemoryRange);
	    			}
	    		}
	    		setFire(prevFireValue);
    			getMcu().refreshingMcu(false);
	    	}

		/*
		 * 4th Done, update current region active
		 */
		setActiveAppRegion(lApplicationRegion);

		// Fired after the new region is active again, so listeners read its parameters.
		mcuChangeSupport.firePropertyChange("EventMcuMemoryMapChange","dont care","Never Mind");

		return lApplicationRegion;
	}

	/**
	 * Creates a reserved alias copy of lApplicationRegion at baseAddress and records it in the
	 * owner's alias list before anything else. The copy is named "<name>[ (S)| (NS)] Reserved
	 * Alias Region" and is left active; callers restore their own region. On a naming failure the
	 * copy is taken out of the region list and a warning is printed.
	 */
	private boolean createReservedRegion(CApplicationRegion lApplicationRegion,String pName, long baseAddress, long byteSize, String coreName, String sizeUnit,MemoryMapping.MemoryRange correspondingMemoryRange) {
		CApplicationRegion lAliasApplicationRegion = new CApplicationRegion();
        setActiveAppRegion(lAliasApplicationRegion);

        lApplicationRegion.mAliasAssociatedRegion.add(lAliasApplicationRegion);

		removeParameterValues();
		setParameterValue("StartAddress","0x"+String.format("%08x",baseAddress).toUpperCase());
		setParameterValue("Size",String.valueOf(byteSize));
		setParameterValue("CoreName",coreName);
		setParameterValue("SizeUnit",sizeUnit);
		setParameterValue("InvalidRegion","false");
		setParameterValue("DefaultCodeRegion","false");
		setParameterValue("DefaultDataRegion","false");
		setParameterValue("ReservedRegion","true");

		String extraName = "";
		// Example: name FLASH, with security enabled and a range whose security is not "n", gives
		// "FLASH (S) Reserved Alias Region". Without security the tag is left out.
		if(getMcu().getTrustZoneEnable()) {
			extraName = " (NS)";
			if(correspondingMemoryRange.getSecurity().equalsIgnoreCase("n")==false) {
				extraName = " (S)";
			}
		}
		String aliasName = pName+extraName+" Reserved Alias Region";

		// Add alias entry in applicationRegion list
		mActualApplicationRegionList.add(lAliasApplicationRegion);

		if (!setAppRegionName(lAliasApplicationRegion,aliasName)) {
	    	mActualApplicationRegionList.remove(lAliasApplicationRegion);
			String errMsg = "Failed to add reserved alias AppReg "+aliasName;
			log.error(errMsg);
			setNotification(MMT_LOG.MMT_WARN, errMsg);
			return false;
		}
		return true;
	}

	/**
	 * Removes a region and its alias copies; it refuses unknown regions and default Code or Data
	 * regions. The builder is told before the list changes, unless the one-shot skip flag is set.
	 * Alias copies are looked up both at the same offset in every other range of the same physical
	 * memory and through the region's alias list. This removes copies found by address as well as
	 * copies recorded at creation.
	 */
	@Override
	public boolean removeAppRegion(Object MEM_ID) {
		if (!mMemoryMapServiceInitialized) {
			mLastError="MemoryMapService not Initialized";
			return false;
		}

		if (!mActualApplicationRegionList.contains((CApplicationRegion)MEM_ID)) {
			mLastError="Trying to remove an unknown application region";
			return false;
		}

		String defaultCodeRegion = ((CApplicationRegion)MEM_ID).mConfProperties.getProperty("MEMORYMAP.DefaultCodeRegion","false");
		if (defaultCodeRegion.equals("true")) {
			mLastError="You cannot remove a default Code region";
			return false;
		}
		String defaultDataRegion = ((CApplicationRegion)MEM_ID).mConfProperties.getProperty("MEMORYMAP.DefaultDataRegion","false");
		if (defaultDataRegion.equals("true")) {
			mLastError="You cannot remove a default Data region";
			return false;
		}

		// The skip flag is not reset here; removeLinkedAssociatedRegion clears it after each
		// removal.
		if (mIgnoreBuilderCall==false) mBuilder.onRemoveAppRegion();

		mActualApplicationRegionList.remove((CApplicationRegion)MEM_ID);

		// Handle if AppReg is declare as Reserved Region also in other region
		String sAppRegCore = ((CApplicationRegion)MEM_ID).mConfProperties.getProperty("MEMORYMAP.CoreName","");
		String sAppRegAddress = ((CApplicationRegion)MEM_ID).mConfProperties.getProperty("MEMORYMAP.StartAddress","");
		// Without a stored start the alias search cannot run; the region is already out of the
		// list when false is returned here.
		if (sAppRegAddress.isEmpty()) {
			log.error("Failed to get stored startAddress for AppReg");
			return false;
		}
		long appRegAddress = Long.decode(sAppRegAddress);
		// Alias copies sit at the same offset from each alias base as the region sits from its
		// hardware region start, as in addAppRegion.
		MemoryRegion usedMemoryRegion = mHwResourcesManager.getMemoryRegion(appRegAddress);
		if (usedMemoryRegion!=null) {
			long offset = appRegAddress-usedMemoryRegion.getStart();

			for(MemoryMapping.MemoryRange lMemoryRange : mMemoryMapping.getAliasedMemoryRange(usedMemoryRegion.getPhysical())) {
				if(lMemoryRange.getBaseAddress()!=usedMemoryRegion.getStart()) {
					// getAppRegion(address, core) returns null unless the active region's CoreName
					// equals sAppRegCore, so this lookup depends on which region is active.
					CApplicationRegion aliasAppReg = (CApplicationRegion) getAppRegion(lMemoryRange.getBaseAddress()+offset, sAppRegCore);
					// A missing copy is reported only when the region recorded alias copies.
					// Otherwise the removals below are given null and remove nothing.
					if ((aliasAppReg==null) && (!((CApplicationRegion)MEM_ID).mAliasAssociatedRegion.isEmpty())) {
						String errMsg = "Failed to retrieve AppReg at "+sAppRegAddress;
						log.error(errMsg);
						setNotification(MMT_LOG.MMT_WARN, errMsg);
						continue;
					}
					// Remove alias entry from applicationRegion list
					mActualApplicationRegionList.remove(aliasAppReg);
					((CApplicationRegion)MEM_ID).mAliasAssociatedRegion.remove(aliasAppReg);
				}
			}
		}

		// Copies still in the alias list, for example ones not found by address, are taken out of
		// the region list here before the alias list is emptied.
		for (CApplicationRegion lAliasAppReg : ((CApplicationRegion)MEM_ID).mAliasAssociatedRegion) {
			// Remove alias entry from applicationRegion list
			mActualApplicationRegionList.remove(lAliasAppReg);
		}
		((CApplicationRegion)MEM_ID).mAliasAssociatedRegion.clear();

		mcuChangeSupport.firePropertyChange("EventMcuMemoryMapChange", "dont care", "Never Mind");

		return true;
	}

	@Override
	public boolean getMmServiceInitialized() {
		return mMemoryMapServiceInitialized;
	}

	/**
	 * Returns a new list holding the same region objects, so callers can iterate it while regions
	 * are added or removed.
	 */
	@Override
	public LinkedList<Object> getAppRegionList() {
		LinkedList<Object> retList = new LinkedList<>();
		retList.addAll(mActualApplicationRegionList);
		return retList;
	}

	/**
	 * Keeps only regions that are neither invalid nor reserved. The entries come from
	 * getAllAppRegions and so include its secure-access clones.
	 */
	@Override
	public LinkedList<ApplicationRegion> getAppRegions() {
		LinkedList<ApplicationRegion> selectedAppRegs = new LinkedList<>();
		for(ApplicationRegion lApplicationRegion : getAllAppRegions()) {
			// Not invalid or reserved Region
			if ((lApplicationRegion.mInvalid==false) && (lApplicationRegion.mReservedRegion==false)) {
				selectedAppRegs.add(lApplicationRegion);
			}
		}
		return selectedAppRegs;
	}

    /**
     * Collects regions whose start equals startAddress exactly, reading stored properties without
     * changing the active region.
     */
    @Override
    public LinkedList<Object> getSameLocationAppRegions(final long startAddress) {
        LinkedList<Object> selectedAppRegs = new LinkedList<Object>();
        CApplicationRegion lApplicationRegion;
        for (Iterator<CApplicationRegion> itrAppRegList = mActualApplicationRegionList.iterator(); itrAppRegList.hasNext();) {
            lApplicationRegion = itrAppRegList.next();
            String sAppRegAddress = lApplicationRegion.mConfProperties.getProperty("MEMORYMAP.StartAddress", "");
            if (startAddress == Long.decode(sAppRegAddress)) {
                selectedAppRegs.add(lApplicationRegion);
            }
        }
        return selectedAppRegs;
    }

    /**
     * Returns regions of targetedContext (any context when null) that overlap the inclusive range
     * from start to start + size - 1, with both end addresses counting. Example: a range at 0x1000
     * of size 0x100 and a region at 0x10FF of size 0x10 overlap at 0x10FF. push adds at the head,
     * so the result is in reverse list order.
     */
    @Override
    public LinkedList<Object> getInRangeAppRegions(final long rangeStartAddress, final long rangeSize , Context targetedContext) {
        LinkedList<Object> inRangeAppRegs = new LinkedList<Object>();
        final long rangeEndAddress = rangeStartAddress + rangeSize - 1;
        CApplicationRegion lApplicationRegion;
        for (Iterator<CApplicationRegion> itrAppRegList = mActualApplicationRegionList.iterator(); itrAppRegList.hasNext();) {
            lApplicationRegion = itrAppRegList.next();
            if ((targetedContext != null) && !lApplicationRegion.mAppRegionContext.equals(targetedContext.getName()))
                    continue;
            String lAppRegAddressStr = lApplicationRegion.mConfProperties.getProperty("MEMORYMAP.StartAddress", "");
            String lAppRegSizeStr = lApplicationRegion.mConfProperties.getProperty("MEMORYMAP.Size", "");
            long lAppRegFirstAddress = Long.decode(lAppRegAddressStr);
            long lAppRegLastAddress = lAppRegFirstAddress + Long.decode(lAppRegSizeStr) - 1;
            // The first test catches regions with an end inside the range; the second catches
            // ranges with an end inside the region, which covers a region that wholly contains the
            // range.
            if ((lAppRegFirstAddress >= rangeStartAddress && lAppRegFirstAddress <= rangeEndAddress) ||
                (lAppRegLastAddress >= rangeStartAddress && lAppRegLastAddress <= rangeEndAddress) ) {
                // The app region first or last address is inside the targeted range
                inRangeAppRegs.push(lApplicationRegion);
                continue;
            } else if ((rangeStartAddress >= lAppRegFirstAddress && rangeStartAddress <= lAppRegLastAddress) ||
                    (rangeEndAddress >= lAppRegFirstAddress && rangeEndAddress <= lAppRegLastAddress) ) {
                // The range start or end address is in the app region
                inRangeAppRegs.push(lApplicationRegion);
                continue;
            }
        }
        return inRangeAppRegs;
    }

    /**
     * Same overlap search as getInRangeAppRegions, but some comparisons are strict, and each hit
     * is a map of App, StartAddress and EndAddress. For example, a region 0x100-0x1FF and a range
     * of size 0x10 starting at 0x1FF share one address but give no entry here, while
     * getInRangeAppRegions lists the region.
     */
    @Override
    public LinkedList<Map<String, Object>> getInRangeAppRegionsForUi(long rangeStartAddress, long rangeSize , Context targetedContext) {
        LinkedList<Map<String, Object>> inRangeAppRegs = new LinkedList<>();
        final long rangeEndAddress = rangeStartAddress + rangeSize - 1;
        List<CApplicationRegion> concernedAppsRegList;
        // toList yields an unmodifiable filtered list; the unfiltered case iterates the live
        // region list directly.
        if (targetedContext != null)
            concernedAppsRegList = mActualApplicationRegionList.stream()
                    .filter(c -> c.mAppRegionContext.equals(targetedContext.getName())).toList();
        else
            concernedAppsRegList = mActualApplicationRegionList;
        for (CApplicationRegion lApplicationRegion: concernedAppsRegList ) {
            String lAppRegAddressStr = lApplicationRegion.mConfProperties.getProperty("MEMORYMAP.StartAddress", "");
            String lAppRegSizeStr = lApplicationRegion.mConfProperties.getProperty("MEMORYMAP.Size", "");
            long lAppRegFirstAddress = Long.decode(lAppRegAddressStr);
            long lAppRegLastAddress = lAppRegFirstAddress + Long.decode(lAppRegSizeStr) - 1;
            Map<String, Object> m = new HashMap<>();
            boolean inRange = false;
            if ((lAppRegFirstAddress >= rangeStartAddress && lAppRegFirstAddress < rangeEndAddress) ||
                (lAppRegLastAddress > rangeStartAddress && lAppRegLastAddress <= rangeEndAddress) ) {
                // The app region first or last address is inside the targeted range
                inRange = true;
            } else if ((rangeStartAddress >= lAppRegFirstAddress && rangeStartAddress < lAppRegLastAddress) ||
                    (rangeEndAddress > lAppRegFirstAddress && rangeEndAddress <= lAppRegLastAddress) ) {
                // The range start or end address is in the app region
                inRange = true;
            }

            if (inRange) {
                m.put("App", lApplicationRegion);
                m.put("StartAddress", lAppRegFirstAddress);
                m.put("EndAddress", lAppRegLastAddress);
                inRangeAppRegs.push(m);
            }
        }
        return inRangeAppRegs;
    }

    /**
     * First secure context on the given core, or an empty string when there is none.
     */
    private String getSecureContextFromCoreName(String pTargetCoreName) {
        for (Context curContext: getMcu().getContexts()) {
            if (curContext.isSecure() && curContext.getCoreName().equals(pTargetCoreName))
                return curContext.getName();
        }
        return "";
    }
    /**
     * First context of the core whose security equals isSecure; getContextNameBySecurity does the
     * same search.
     */
    private String getContextFromCoreNameAndSecurity(String pTargetCoreName, boolean isSecure) {
        for (Context curContext: getMcu().getContexts()) {
            if ((curContext.isSecure() == isSecure) && curContext.getCoreName().equals(pTargetCoreName))
                return curContext.getName();
        }
        return "";
    }

    /**
     * Builds an ApplicationRegion snapshot of each stored region by making it active and reading
     * its parameters, then restores the region active at entry. A non-secure region with
     * SecureAccess=Allowed also adds a clone for the secure context of its core, so the result can
     * hold more entries than there are regions. Contexts that need a heap but have no
     * ThreadXHeapRegion get their default Data region flagged instead. The call also writes each
     * region's resolved OTATagsRegion back into its parameters.
     */
    @Override
    public LinkedList<ApplicationRegion> getAllAppRegions() {
        LinkedList<ApplicationRegion> returnedList = new LinkedList<ApplicationRegion>();

        if (mHwResourcesManager == null)
            return returnedList;

        String lSecureContextName = "";

        List<String> lTreadXHeapContextList = new ArrayList<String>();
        Map<String, ApplicationRegion> lDefaultDataRegionForTreadxHeapFallbackMap = new HashMap<String, ApplicationRegion>();
        Map<String, ApplicationRegion> lDefaultCodeRegionForOTAFallbackMap = new HashMap<String, ApplicationRegion>();

        CApplicationRegion lApplicationRegionInternal;
        // Iterating through setActiveAppRegion replaces the inherited parameters, so the region
        // active at entry is kept to be restored at the end.
        CApplicationRegion saveActiveAppRegion = mActiveAppRegion;
        for (Iterator<CApplicationRegion> itrAppRegList = mActualApplicationRegionList.iterator(); itrAppRegList.hasNext();) {
            lApplicationRegionInternal = itrAppRegList.next();

            setActiveAppRegion(lApplicationRegionInternal);

            ApplicationRegion lApplicationRegion = new ApplicationRegion();
            // Added to the result before its fields are set; the fields are filled in place below.
            returnedList.add(lApplicationRegion);

            lApplicationRegion.mName = lApplicationRegionInternal.mAppRegionName;

            
	    // Context name
            RefParameter lParam = null;
        	// With a single MCU context, that context is used whatever ContextName holds.
        	if (getMcu().getContexts().size() == 1) {
        		lApplicationRegion.mContextName = getMcu().getContexts().get(0).getName();
        	}
        	else {
        		lParam = getParameter("ContextName");
            		lApplicationRegion.mContextName = getParameterValue(lParam);
        	}

            // Reserved Region
            lParam = getParameter("ReservedRegion");
            lApplicationRegion.mReservedRegion = getParameterValue(lParam).toLowerCase().equals("true");

            // Start address
            lParam = getParameter("StartAddress");
            lApplicationRegion.mStartAddress = Long.decode(getParameterValue(lParam));

            // Size
            lParam = getParameter("Size");
            lApplicationRegion.mByteSize = Long.decode(getParameterValue(lParam));

            // Invalid Region
            lParam = getParameter("InvalidRegion");
            lApplicationRegion.mInvalid = getParameterValue(lParam).toLowerCase().equals("true");

            // External
            lParam = getParameter("MemSource");
            lApplicationRegion.mExternal = getParameterValue(lParam).toUpperCase().equals("EXT");

            // On external memory, when security is available, the context follows the region's
            // Security: NS or T0 selects the non-secure context of the same core, and any other
            // value selects the secure one. ContextName must name a known context here.
            if (lApplicationRegion.mExternal && getMcu().getTrustZoneAvailable()) {
                // For External memory the context is inferred from core name and Security Attribute of the region
                Context lContext = getMcu().getContext(lApplicationRegion.mContextName);
                 lParam = getParameter("Security");
                 lApplicationRegion.mContextName = getContextFromCoreNameAndSecurity(lContext.getCoreName(), !("NS".equals(getParameterValue(lParam)) || ("T0".equals(getParameterValue(lParam)))));
            }

            // Secure
            lParam = getParameter("Security");
            lApplicationRegion.mSecure = getParameterValue(lParam).toUpperCase();

            // Memory Type
            lParam = getParameter("MemType");
            lApplicationRegion.mMemoryType = getParameterValue(lParam).toUpperCase();

            // Root bootable Region
            lParam = getParameter("RootBootRegion");
            if (lParam != null)
                lApplicationRegion.mRootBootRegion = getParameterValue(lParam).toLowerCase().equals("true");

            // Interrupt Region
            lParam = getParameter("ISRRegion");
            if (lParam != null) {
               lApplicationRegion.mISRRegion = getParameterValue(lParam).toLowerCase().equals("true");
            }
             
            // Default Code Region
            lParam = getParameter("DefaultCodeRegion");
            if (lParam != null) {
                lApplicationRegion.mDefaultCodeRegion = getParameterValue(lParam).toLowerCase().equals("true");
                // Every region with a DefaultCodeRegion parameter is stored under its context, so
                // a later region of the same context replaces an earlier one whatever its flag.
                lDefaultCodeRegionForOTAFallbackMap.put(lApplicationRegion.mContextName, lApplicationRegion);
             }

            // Default Data Region
            lParam = getParameter("DefaultDataRegion");
            if (lParam != null) {
                lApplicationRegion.mDefaultDataRegion = getParameterValue(lParam).toLowerCase().equals("true");
                if (lApplicationRegion.mDefaultDataRegion) {
                	// Only the default Data region of a context is kept as the heap fallback; if a
                	// context has several, the last one found is kept.
                	lDefaultDataRegionForTreadxHeapFallbackMap.put(lApplicationRegion.mContextName, lApplicationRegion);
                }
            }

            // ThreadXHeapRegion default value
            lApplicationRegion.mThredXHeapRegion = false;
            // ThreadX Heap Region
            if ("true".equals(getParameterValue(getParameter("ThreadXHeapRegion")))) {
                // Contexts listed here already have an explicit heap region and are excluded from
                // the fallback below.
                lApplicationRegion.mThredXHeapRegion = true;
                lTreadXHeapContextList.add(lApplicationRegion.mContextName);
            }

            // Hardware attributes at the start address; access is read with toString, so the
            // attribute must be present.
            HashMap<String, Object> lRegionAttribute = mHwResourcesManager.getMemoryAttributesWithAddress(lApplicationRegion.mStartAddress);

            // Access Right
            lApplicationRegion.mAccessRight = lRegionAttribute.get("access").toString();

            // Core name
	    // Core Name can be a combination of several core names.
	    // Thus the core name is selected based on the presence of the parameter value with all core names. 
           lParam = getParameter("CoreName");
           // The stored core name may be part of a longer MCU core name, and the first core whose
           // name contains it is shown. Example: a stored "X1" matches an MCU core "Core X1" if
           // that core comes first.
           String displayedCoreName = getParameterValue(lParam);
           for (String lCoreName : getMcu().getCores()) {
              if (lCoreName.contains(displayedCoreName)) {
	           lApplicationRegion.mCoreName = lCoreName;
	           break;
             }
           }

            lParam = getParameter("SecureAccess");
            if (lParam != null) {
                // A non-secure region open to secure access is listed twice: once as itself, and
                // once as a clone placed in the secure context of its core with mSecureAccess
                // Allowed. Any value other than Allowed sets NotAllowed on the region.
                if ("Allowed".equals(getParameterValue(lParam))) {
                    // Search an Application region in NS target that has SecureAccess
                    Context lContext = getMcu().getContext(lApplicationRegion.mContextName);
                    if (( lContext != null) && !lContext.getSecure()){
                        // This is a non secure region, search for the secure counterpart
                        String lSecureContext = getSecureContextFromCoreName(lContext.getCoreName());
                        if (!lSecureContext.isEmpty()) {
                            ApplicationRegion lCloneApplicationRegion = lApplicationRegion.doClone();
                            lCloneApplicationRegion.mContextName = lSecureContext;
                            lCloneApplicationRegion.mSecureAccess = "Allowed";
                            returnedList.add(lCloneApplicationRegion);
                        }
                    }
                } else {
                    lApplicationRegion.mSecureAccess = "NotAllowed";
                }
            }

            lApplicationRegion.mBootInfoRegion = false;
            lApplicationRegion.mOtaTagRegion = false;
            
            // Root boot regions can carry only the boot info flag, and other regions only the OTA
            // tag flag; both flags start false.
            if (lApplicationRegion.mRootBootRegion) {            	
                // Boot Header Region Information
                lParam = getParameter("BootInfoRegion");
                if (lParam != null && "true".equals(getParameterValue(lParam))) {
                    lApplicationRegion.mBootInfoRegion = true;
                }
            } else {
                // OTA Tag Region Information 
                lParam = getParameter("OTATagsRegion");
                if (lParam != null && "true".equals(getParameterValue(lParam))) {
                    lApplicationRegion.mOtaTagRegion = true;
                }
            }
            
            // For families outside listFamiliesOTA, any region marked OTATagsRegion, root boot or
            // not, takes the last setOTAUsage value as its flag. The resolved flag is then written
            // into every region's OTATagsRegion parameter, whatever the family.
            if (!listFamiliesOTA.contains(getMcu().getFamily())) {
                // OTA Tag Region Information 
                lParam = getParameter("OTATagsRegion");
                if (lParam != null && "true".equals(getParameterValue(lParam))) {
                    lApplicationRegion.mOtaTagRegion = mOtaActivate;
                }
            }
            //update MMT - OTA tags
            setParameterValue("OTATagsRegion", (lApplicationRegion.mOtaTagRegion?"true":"false"));
        }
        
        // check if ThreadXHeapRegion is well defined
        for (String lThreadXHeapContext : mThreadXHeapNeedPerContext) {
        	// Example: a context registered by setThreadXHeapUsage with no region flagged
        	// ThreadXHeapRegion gets its default Data region flagged in the returned snapshot
        	// only; the stored parameters stay unchanged.
        	if (!lTreadXHeapContextList.contains(lThreadXHeapContext)) {
        		// The Application Register has not selected a ThreadX Heap region for this context
        		// => Use the fallback region as ThreadXHeapRegion
        		ApplicationRegion lApplicationRegion = lDefaultDataRegionForTreadxHeapFallbackMap.get(lThreadXHeapContext);
        		if (lApplicationRegion != null)
        			lApplicationRegion.mThredXHeapRegion = true;
        	}
        }

        // Restore active application region to its position when getAllAppRegions call
        setActiveAppRegion(saveActiveAppRegion);

        return returnedList;
    }

    /**
     * Returns the first region, in list order, whose half-open range [start, start + size) holds
     * address, or null. The core name is compared only with the CoreName of the region active at
     * entry: a mismatch returns null with an error, and the search itself is not limited to that
     * core.
     */
    @Override
    public Object getAppRegion(final long address, final String coreName) {
        RefParameter coreParam = getParameter("CoreName");
        String core = getParameterValue(coreParam);
        if (!core.equals(coreName)) {
            mLastError = "Valide core name " + coreName;
            return null;
        }
        CApplicationRegion currentRegion = mActiveAppRegion;
        Object foundAppReg = null;
        for (Iterator<CApplicationRegion> itrAppRegList = mActualApplicationRegionList.iterator(); itrAppRegList.hasNext();) {
        	CApplicationRegion appReg = itrAppRegList.next();
            setActiveAppRegion(appReg);
            RefParameter startParam = getParameter("StartAddress");
            RefParameter sizeParam = getParameter("Size");
            long startAddr = Long.decode(getParameterValue(startParam));
            long size = Long.decode(getParameterValue(sizeParam));
            // Example: start 0x1000 and size 0x100 hold 0x1000 to 0x10FF; 0x1100 is outside.
            if ((startAddr <= address) && ((startAddr + size) > address)) {
                foundAppReg = appReg;
                break;
            }
        }
        setActiveAppRegion(currentRegion);
        return foundAppReg;
    }

    /**
     * Like getAppRegion(address, core), but a match also needs ContextName equal to contextName,
     * case ignored, and there is no core check.
     */
    @Override
    public Object getAppRegionStartAddr(final long address, final String contextName) {
        CApplicationRegion currentRegion = mActiveAppRegion;
        Object foundAppReg = null;
        for (Iterator<CApplicationRegion> itrAppRegList = mActualApplicationRegionList.iterator(); itrAppRegList.hasNext();) {
            CApplicationRegion appReg = itrAppRegList.next();
            setActiveAppRegion(appReg);
            RefParameter startParam = getParameter("StartAddress");
            RefParameter sizeParam = getParameter("Size");
            String contextParam = getParameterValue(getParameter("ContextName"));
            long startAddr = Long.decode(getParameterValue(startParam));
            long size = Long.decode(getParameterValue(sizeParam));
            if ((startAddr <= address) && ((startAddr + size) > address) && contextName.equalsIgnoreCase(contextParam)) {
                foundAppReg = appReg;
                break;
            }
        }
        setActiveAppRegion(currentRegion);
        return foundAppReg;
    }

    /**
     * Reading the error clears it, so a second call returns an empty string.
     */
    @Override
    public String getLastError() {
        final String lastError = mLastError;
        mLastError = "";
        return lastError;
    }

    /**
     * Needs an initialized service and a region present in the list; a removed region gives the
     * obsolete-ID message. CApplicationRegion does not override equals, so the match is by
     * identity.
     */
    private boolean isValidMEMId(Object MEM_ID) {
        if (!mMemoryMapServiceInitialized) {
            mLastError = "MemoryMapService not Initialized";
            return false;
        } else if ((MEM_ID instanceof CApplicationRegion) && (MEM_ID != null)) {
            for (CApplicationRegion lApplicationRegion : mActualApplicationRegionList)
                if (lApplicationRegion.equals(MEM_ID))
                    return true;
            mLastError = "Obsolet application region ID";
            return false;
        } else {
            mLastError = "Invalid application region ID";
            return false;
        }
    }

    /**
     * Called after hardware resources change. It re-initializes the mapping, then for each region
     * refreshes MemType when the memory is external and recomputes InvalidRegion against reserved
     * ranges. The messages of all invalid regions are joined with newlines in mLastError. When
     * there is at least one, the active region is left unset. A change event fires in every
     * initialized case.
     */
    @Override
    public void hwResourcesManagerUpdated() {
    	
        log.debug("HwResourcesManager is informing of update");

        if (!mMemoryMapServiceInitialized) {
            return;
        }

        mMemoryMapping.init(getMcu());

        mLastError = "";
        String sep = "";
        CApplicationRegion lApplicationRegionInternal;

        CApplicationRegion currentRegion = mActiveAppRegion;
        // Check that the application region are still valid
        for (Iterator<CApplicationRegion> itrAppRegList = mActualApplicationRegionList.iterator(); itrAppRegList.hasNext();) {
            lApplicationRegionInternal = itrAppRegList.next();

            setActiveAppRegion(lApplicationRegionInternal);
            RefParameter startParam = getParameter("StartAddress");
            RefParameter sizeParam = getParameter("Size");
            Long appRegionAdd = Long.decode(getParameterValue(startParam));
            Long appRegionSize = Long.decode(getParameterValue(sizeParam));

            HashMap<String, Object> lRegionAttribute = mHwResourcesManager.getMemoryAttributesWithAddress(appRegionAdd);
            String memSource = ((String) lRegionAttribute.getOrDefault("external", "N")).equals("Y") ? "EXT" : "INT";
            String memType = "" + lRegionAttribute.getOrDefault("type", "RAM");
            if (memSource.equals("EXT")) {
                setParameterValue("MemType", memType);
            }
            setParameterValue("InvalidRegion", "false");
            if (mMemoryMapping.isRegionOverlappingReservedRange(appRegionAdd, appRegionSize)) {
                mLastError += sep + mMemoryMapping.getLastError();
                sep = "\n";
                setParameterValue("InvalidRegion", "true");
            }
        }
        // Restoring first saves the last iterated region's parameters into it, so the
        // InvalidRegion values written above are kept.
        setActiveAppRegion(currentRegion);
        if (!mLastError.isEmpty()) {
            // Cleared directly, without saving, right after the restore above.
            mActiveAppRegion = null;
        }
        this.mcuChangeSupport.firePropertyChange("EventMcuMemoryMapChange",
                "dont care", "Never Mind");
    }

    /**
     * Same reserved-range scan as hwResourcesManagerUpdated, but without re-initializing the
     * mapping or writing InvalidRegion. The joined messages go to mLastError, and an event fires
     * only when there is at least one.
     */
    @Override
    public void checkMmtAppRegErrors() {

        log.debug("HwResourcesManager is informing of update");

        if (!mMemoryMapServiceInitialized) {
            return;
        }

        mLastError = "";
        String sep = "";
        CApplicationRegion lApplicationRegionInternal;

        CApplicationRegion currentRegion = mActiveAppRegion;
        // Check that the application region are still valid
        for (Iterator<CApplicationRegion> itrAppRegList = mActualApplicationRegionList.iterator(); itrAppRegList.hasNext();) {
            lApplicationRegionInternal = itrAppRegList.next();

            setActiveAppRegion(lApplicationRegionInternal);
            RefParameter startParam = getParameter("StartAddress");
            RefParameter sizeParam = getParameter("Size");
            Long appRegionAdd = Long.decode(getParameterValue(startParam));
            Long appRegionSize = Long.decode(getParameterValue(sizeParam));

            if (mMemoryMapping.isRegionOverlappingReservedRange(appRegionAdd, appRegionSize)) {
                mLastError += sep + mMemoryMapping.getLastError();
                sep = "\n";
            }
        }
        setActiveAppRegion(currentRegion);
        if (!mLastError.isEmpty()) {
            this.mcuChangeSupport.firePropertyChange("EventMcuMemoryMapChange",
                    "dont care", "Never Mind");
        }

    }

    /**
     * Starts from every MCU context and removes those named by the comments of ExcludedContext's
     * possible values; without that parameter every context is supported.
     */
    protected void computeSupportedContextList() {
    	
        mSupportedContext = new LinkedList<Context>(getMcu().getContexts());

        // Remove all context that are in ExcludedContext parameter
        RefParameter lRefParameter = getParameter("ExcludedContext");
        if (lRefParameter == null)
        	   return;
        for (RefParameter.ParamValue lParamValue : lRefParameter.getPossibleValues()) {
            // The possible value's comment holds the context name; an unknown name gives null,
            // whose removal changes nothing in a list without nulls.
            Context lContext2Exclude = getMcu().getContext(lParamValue.getComment());
            mSupportedContext.remove(lContext2Exclude);
        }

        
    }
    /**
     * Firmware database manager and entries, loaded by MMTActivated and refreshDBFW only for the
     * two die codes tested there; other MCUs keep an empty list.
     */
    WBFirmwareDbManager mWBFirmwareDbManager = null;
    LinkedList<CWBFirmware> mWBFirmwareDb = new LinkedList<CWBFirmware>();
	

	
	/**
	 * Sets up the service once, returning true when setup succeeds or was already done. Setup
	 * registers parser semaphores and commands and builds the resource manager, builder and
	 * extractor. It then either creates default regions, when none are stored, or replays the
	 * stored regions through the builder. A failure returns false with the service still
	 * uninitialized.
	 */
	@Override
	public boolean MMTActivated() {
		log.debug("MMT is used");
		mLastError = "";
		
		// Everything below runs only while the service is uninitialized, so calling MMTActivated
		// again, as every command does, costs a flag test.
		if (! mMemoryMapServiceInitialized) {
			// Force the computation						
			computeSupportedContextList();

			mSemaphoreInFlash = new SemaphoreInFlash();
			mSemaphoreThreadXHeapUse = new SemaphoreThreadXHeapUse();
			mSemaphoreDualCore = new SemaphoreTrue("S_DUALCORE");
			
			// Each semaphore is removed before it is added, so a second activation does not leave
			// an old instance registered. The dual core semaphore is added back only for more than
			// one core.
			if (getMcu().getParser() != null) {
				// Add local semaphore to parser
				
				getMcu().getParser().removeSemaphore(mSemaphoreInFlash.getName());
				getMcu().getParser().addSemaphore(mSemaphoreInFlash.getName(),mSemaphoreInFlash );
				
				getMcu().getParser().removeSemaphore(mSemaphoreThreadXHeapUse.getName());
				getMcu().getParser().addSemaphore(mSemaphoreThreadXHeapUse.getName(), mSemaphoreThreadXHeapUse);
				
				getMcu().getParser().removeSemaphore(mSemaphoreDualCore.getName());
				if (getMcu().getCores().size() > 1)
					getMcu().getParser().addSemaphore(mSemaphoreDualCore.getName(), mSemaphoreDualCore);
			}
			
			if (getOutputUI() != null) {
				getOutputUI().clearContext();
			}
		

			//register command for MMT
			initCommands();
			if (mHardwareResourceReservation != null)
				mHardwareResourceReservation.initCommands();

			// A new resource manager is built on each setup; its failure message becomes both the
			// error and a fatal notification.
			mHwResourcesManager = new HwResourcesManager();
			if (! mHwResourcesManager.init(getMcu())) {
				log.debug("MMT failed to initialize reason :  " + mHwResourcesManager.getError());
				mLastError = mHwResourcesManager.getError();
				this.setNotification(MMT_LOG.MMT_FATAL, mLastError);
				return false;			
			}

			
			
			
      // The firmware database is read only for the two die codes tested.
      mWBFirmwareDb.clear();
      // load db for WB only
      if ("DIE494".equals(getMcu().getDie()) || "DIE495".equals(getMcu().getDie()))
      {
        mWBFirmwareDbManager = new WBFirmwareDbManager(this);
        mWBFirmwareDb = mWBFirmwareDbManager.getDb(getMcu().getName());
      }
			
			
			// The builder gets the manager and this service, and the manager gets the builder
			// back, so both must exist before any region is added.
			mBuilder = new MemoryMapBuilder(getMcu(), mHwResourcesManager, this);
			mBuilder.init();
			mHwResourcesManager.setBuilder(mBuilder);
			
			mExtractor = new MemInfoExtractor(mHwResourcesManager, getMcu());
			mExtractor.init();
			
			

			/* Retrieve list of MMT internal database object*/
			getMemoryMapping();
	

			/* Build the saved confProperties from list */	
			if (mActualApplicationRegionList.isEmpty()) {
				// no Project saved at start

					mMemoryMapServiceInitialized = true;
					// The flag was set true just above because addAppRegion refuses regions while
					// it is false. With a configured boot path, the boot path service is notified
					// instead of default linker regions being created here. Otherwise default
					// linker regions are created for each core.
					IBootPathService lBTPService = getMcu().getBootPathService();
					if((lBTPService != null) && ((BootPathService)lBTPService).isBTPConfigured())
					{

						boolean bootPathToMMTNotificationStatus= ((BootPathService)lBTPService).bootPathToMMTNotification();
						if(!bootPathToMMTNotificationStatus)
						{
							// On failure the flag is reset and the managers are de-initialized,
							// undoing the setup done so far.
							mMemoryMapServiceInitialized = false;
							mHwResourcesManager.deInit();			
							mExtractor.deInit();
							log.error(mLastError);
							setNotification(MMT_LOG.MMT_ERROR, mLastError);
							return false;

						}
						// the reserved regions, which start and size changes check
						for (String curCore : getMcu().getCores())
							getReservedAppReg(curCore, true);
					}
					else
					{

						for (String curCore : getMcu().getCores()) {
							if (! CreatedDefaultLinkerAppReg(curCore)) {
								mMemoryMapServiceInitialized = false;
								mHwResourcesManager.deInit();			
								mExtractor.deInit();
								mLastError = "Issue during creation of default linker region for core " + curCore;
								log.error(mLastError);
								setNotification(MMT_LOG.MMT_ERROR, mLastError);
								return false;
							}
							// Reserved ranges are read after the core's default regions exist;
							// with true, they may also be created as regions.
							getReservedAppReg(curCore, true);
						}						
						
						mExtractor.completInit();  	// finit the building reserved region (theirs remove)
					}


			} else {	
				
				
				
				
        // A project that already holds a region whose name contains "CM0 Firmware" drops the
        // firmware database entries loaded above.
        if (("DIE494".equals(getMcu().getDie()) || "DIE495".equals(getMcu().getDie()))
            // the project already holds a CM0 Firmware app region
            && mActualApplicationRegionList.stream().anyMatch(c -> c.mAppRegionName.contains("CM0 Firmware")) )
        {
          mWBFirmwareDb.clear();
        }
				
				
				
				
				
				
				/* Replay all saved persoAppRegion */	
			    for (String curCore : getMcu().getCores()) {
			    	// With false, the reserved ranges are only recorded for checkReservedRegion
			    	// and no regions are created, since the stored regions come from the project.
			    	getReservedAppReg(curCore, false);
			    }
			    // Replay runs with MCU refresh held off. A failed replay prints the builder's
			    // internal message and returns false before the flag is set.
			    getMcu().refreshingMcu(true);
			    Boolean replayStatus = mBuilder.replay();
			    getMcu().refreshingMcu(false);
			    if (! replayStatus) {
			      if (getOutputUI() != null) {
			        getOutputUI().printError(mBuilder.getInternalErrorMsg());
			      }
		
					return false;
       }
					

				
				/*entry case we reach this point every thing went fine*/
				mMemoryMapServiceInitialized = true;
				mExtractor.completInit();	
			}

			// CoreName and ContextName choices are rebuilt from the MCU cores and contexts, each
			// value used as its own label.
			RefParameter lRefParameter = this.getParameter("CoreName"); 
			if (lRefParameter != null) {
				lRefParameter.resetPossibleValues();
				for (String lCurCore : getMcu().getCores())
					lRefParameter.addValue(lCurCore, lCurCore);
			}
			lRefParameter = this.getParameter("ContextName");  
			lRefParameter.resetPossibleValues();
				for (Context lContext : getMcu().getContexts())
					lRefParameter.addValue(lContext.getName(), lContext.getName());

      getMcu().refreshingMcu(false);
			/* Add the S_MMT_NITIALISED semaphore to the parser at M_MMT is activated*/
			if (getMcu().getParser() != null) 
				getMcu().getParser().addSemaphore("S_MMT_INITIALIZED", new SemaphoreTrue("S_MMT_INITIALIZED"));
		}

		// Also reached when setup had already run, so the flag stays true.
		mMemoryMapServiceInitialized = true;

		return true;
	}
	

	
	/**
	 * Regions loaded from settings that are not default Code, default Data or reserved;
	 * recreateUserApplication adds them again.
	 */
	public LinkedList<CApplicationRegion> getUserApplicationRegionList( ) {			
		return mUserApplicationRegionList;
	}	
	
	public void clearUserApplicationRegionList( ) {			
		mUserApplicationRegionList.clear();
	}
	

	/**
	 * Creates a reserved non-shared copy of the active region in another supported context, for
	 * multi-core MCUs of the die tested. The active region must be the one passed in, because
	 * start, size and context are read from the active parameters. The first other context decides
	 * the result: a free range gives the copy, an occupied one gives false. true comes back
	 * without a copy only when no other context exists.
	 */
	@Override
	public boolean addReservedAliasedRegion(Object lApplicationRegion) {
		
		
		// create a non shareable alias in the other context

		if ((getMcu().getCores().size() <= 1) || (! "DIE450".equals(getMcu().getDie()))) {
			return false;
		}

		// Retrieve privious context (the one where the region is )
		CApplicationRegion appRegExclu =  (CApplicationRegion) lApplicationRegion;

		// Retrieve the range of the active region
		long start = Long.decode(getParameterValue("StartAddress",null));
		long size = Long.decode(getParameterValue("Size",null));
		String context = getParameterValue("ContextName",null);
		
		for (Context lContext: getSupportedContext()) {
			// check he MEM_ID Alias free
			if (! context.equalsIgnoreCase(lContext.getName())) {
				// getAppRegionStartAddr finds any region of that context covering the start
				// address; the reserved ranges of that context are checked as well.
				Object foundReg = getAppRegionStartAddr(start, lContext.getName());
				// if the range is free
				if ( (foundReg == null) &&  !mMemoryMapping.isRegionOverlappingReservedRangeContext(start, size, lContext)) {
										
					// create the config properties
					return  createReservedAliasedRegionExlue(appRegExclu, start, size, lContext, "KB");					
					
				} else {
					return false;
				}
			}
		}
		return true;
	}
	

	/**
	 * Makes the active region shared: the first other supported context gets a slave region with
	 * the same name and range. When the name is already taken there, a reserved copy is made
	 * instead, Shared is set false on the active region, and false is returned with the name
	 * error.
	 */
	@Override
	public boolean addSlaveRegions(Object lApplicationRegion) {
						
		// Retrieve previous context (the one where the region is )
		CApplicationRegion appRegShared =  (CApplicationRegion) lApplicationRegion;

		
		// Retrieve the range of the active region
		long start = Long.decode(getParameterValue("StartAddress",null));
		long size = Long.decode(getParameterValue("Size",null));
		String context = getParameterValue("ContextName",null);
		String unitSize = getParameterValue("SizeUnit",null);
		String name = String.valueOf(appRegShared.mAppRegionName);
				
		
		for (Context lContext: getSupportedContext()) {
			// check the MEM_ID Alias free
			if (! context.equalsIgnoreCase(lContext.getName())) {
				Object foundReg = getAppRegionStartAddr(start, lContext.getName());
				// if the range is free
				if ( (foundReg == null) &&  !mMemoryMapping.isRegionOverlappingReservedRangeContext(start, size, lContext)) {
					
					if (isUniqueAppRegName(name, lContext.getName()) ) {										
					// create the config properties
					return  createSlaveRegion(appRegShared, name, start, size, lContext, unitSize);

					} else {
						addReservedAliasedRegion(lApplicationRegion);
						setParameterValue("Shared", "false");
						mLastError = "Region Name " +  this.mActiveAppRegion.mAppRegionName + " already used in " + lContext.getName();
						log.error(mLastError);
						return false;
					}
					
				} else {
					return false;
				}
			}
	
		}
		return true;
	}
	
	

	/**
	 * Adds a reserved copy named "<short name of the owner's context> non Shared Region" in the
	 * given context and links owner and copy both ways. The copy is marked ContextLink reserved
	 * and the owner ContextLink shared. The skip flag keeps the builder out of the addition, and
	 * the owner is active again at the end.
	 */
	private boolean createReservedAliasedRegionExlue(CApplicationRegion lApplicationRegion,long baseAddress,
			long byteSize, Context context, String sizeUnit) {
		
		Context contextMaster =  getMcu().getContext(lApplicationRegion.mAppRegionContext);
		String aliasName = contextMaster.getShortName() + " non Shared Region";

		// add the alias region for the other context
		setIgnoreBuilderCall(true);
		// addAppRegion consumes the skip flag only when it gets past its checks; the later
		// setIgnoreBuilderCall(false) calls cover the early-return case.
		CApplicationRegion regObj =  ((CApplicationRegion) addAppRegion(baseAddress,
				byteSize, sizeUnit, context.getCoreName(), aliasName, context));

		if ( regObj != null) {
			
			regObj.mlinkedAssociatedRegion.add(lApplicationRegion);
			
			//set the several param for theis region
			setActiveAppRegion(regObj); // new added objet

			// Same name as the one given to addAppRegion, so setAppRegionName returns at its
			// unchanged-name shortcut.
			setAppRegionName(regObj, aliasName);
			setParameterValue("ReservedRegion","true");
			setParameterValue("ContextLink","reserved");
			setParameterValue("Shared","false");
			lApplicationRegion.mlinkedAssociatedRegion.add(regObj);// ajouter l'alias
			
			setIgnoreBuilderCall(false);
			setActiveAppRegion(lApplicationRegion); // on reactive le region actuelle
			setParameterValue("ContextLink","shared");

			return true;
		}
		setIgnoreBuilderCall(false);
		return false;
	}
	
	
	


	/**
	 * Adds a region with the same name and range in the given context, marked ContextLink
	 * reserved, Shared true and Shareability Shareable. It then links the new region and the owner
	 * both ways and marks the owner shared and shareable. If the new region refuses the
	 * shareability, it is removed and the owner is restored, with the error kept.
	 */
	private boolean createSlaveRegion(CApplicationRegion lApplicationRegion, String pName, long baseAddress,
			long byteSize, Context context, String sizeUnit) {

		// add the new region for the second context, with same name
		CApplicationRegion regObj =  ((CApplicationRegion) addAppRegion(baseAddress,
				byteSize, sizeUnit, context.getCoreName(), pName, context));
		
		if ( regObj != null) {
			
			this.setActiveAppRegion(regObj);
			regObj.mlinkedAssociatedRegion.add(lApplicationRegion);
			
			setParameterValue("ContextLink","reserved");
			setParameterValue("Shared","true");
			if (! setParameterValueNoCheckOnDefault("Shareability", "Shareable", null)) {
				String msgError = mLastError;
				removeAppRegion(regObj);
				setActiveAppRegion(lApplicationRegion);
				mLastError = msgError;
				return false;
			}
	
	
			lApplicationRegion.mlinkedAssociatedRegion.add(regObj);// ajouter l'alias
			
			setActiveAppRegion(lApplicationRegion); // on reactive le region actuelle
			setParameterValue("ContextLink","shared");
		
			if (! setParameterValueNoCheckOnDefault("Shareability", "Shareable", null)) {
				return false;
			}

			return true;
		}
		return false;
	}

	/**
	 * Reloads the firmware database entries only for the two die codes tested; for other MCUs the
	 * list is just emptied.
	 */
	@Override
	public void refreshDBFW() {
	  mWBFirmwareDb.clear();
	  // load db for WB only
	  if ("DIE494".equals(getMcu().getDie()) || "DIE495".equals(getMcu().getDie()))
	  {
	    mWBFirmwareDbManager = new WBFirmwareDbManager(this);
	    mWBFirmwareDb = mWBFirmwareDbManager.getDb(getMcu().getName());
	  }
	}



	/**
	 * Tears down the managers and clears the initialized flag. The stored regions and the builder
	 * reference are kept, so a later MMTActivated runs setup again and replays those regions.
	 */
	@Override
	public void MMTDesactivated() {
		log.debug("MMT is no more used");

		if (getOutputUI() != null) {
			getOutputUI().clearContext();
		}
		
		if (mHwResourcesManager != null)
			mHwResourcesManager.deInit();
		
		if (mBuilder != null) {
			mBuilder.deInit();
		}
		if (mExtractor != null) {
			mExtractor.deInit();
			mExtractor = null;
		}
		
		mMemoryMapServiceInitialized = false;
		if (getMcu().getParser() != null)
			getMcu().getParser().removeSemaphore("S_MMT_INITIALIZED");
	}
	
	/**
	 * Renames a listed region, then renames its reserved alias copies. The name must be non-empty,
	 * must match the pattern when verification is on, and must be unique among non-reserved
	 * regions of the same context. It is written both as the Name parameter and as
	 * MEMORYMAP.AppRegionName, with events off.
	 */
	@Override
	public boolean setAppRegionName(Object MEM_ID, String AppRegionName) {
			if (! isValidMEMId(MEM_ID))  {
				return false;
			}
		if (AppRegionName.isEmpty()) {
			mLastError = "Empty AppReg not allowed";
			return false;
		}

		if (mVerifyAppRegName) {
			// The pattern needs a letter, then a letter, digit or underscore, then anything. "A1
			// x" passes; "A" and "1A" fail. Only the trimmed text is tested.
			if ( (!AppRegionName.trim().matches("^[A-Za-z][A-Za-z0-9_](.*)"))) {
				mLastError = "Invalid AppReg name";
				log.error(mLastError);
				return false;
			}
			
		}
		// A region without a stored name gets "**", which differs from any ordinary name, so its
		// first naming is not skipped.
		String appOldName = ((CApplicationRegion) MEM_ID).mConfProperties.getProperty("MEMORYMAP.Name","**");
		String appOldSecurity = ((CApplicationRegion) MEM_ID).mConfProperties.getProperty("MEMORYMAP.Security","**");
		String appRegionSecurity = ((CApplicationRegion) MEM_ID).mAppRegionSecurity;

		// When no security was chosen through the Security parameter, the stored one is used, so
		// only a name change can make the call go on.
		if (appRegionSecurity.isEmpty())
			appRegionSecurity = appOldSecurity;

		
		if ((appOldName.equals(AppRegionName)) && (appOldSecurity.equals(appRegionSecurity)))
			return true;
		
		
		/*store the actual activation */
		CApplicationRegion currentReg = mActiveAppRegion;
		
		// The target is made active only to read its ContextName for the uniqueness check below.
		setActiveAppRegion(MEM_ID);
		
		RefParameter lParam = getParameter("ContextName");
		String targetAppRegContext = getParameterValue(lParam);
		
		for ( CApplicationRegion lApplicationRegion : mActualApplicationRegionList) {
			if (lApplicationRegion.equals(MEM_ID)) continue;	
			
			/* Do not verify reserved regions */
			setActiveAppRegion(lApplicationRegion);
			lParam = getParameter("ReservedRegion");
			String curAppRegRes = getParameterValue(lParam);
			// Reserved copies may share a name with a user region, so they are skipped.
			if (curAppRegRes != null && curAppRegRes.equals("true")) continue;
			
			lParam = getParameter("ContextName");
			String currentAppRegContext = getParameterValue(lParam);

			if (lApplicationRegion.mAppRegionName.equals(AppRegionName) && (targetAppRegContext.equals(currentAppRegContext))) {
				mLastError = "Already used application region Name"; 
				log.error(mLastError);
				setActiveAppRegion(currentReg);
				return false;
			}
		}

		/* Activate the ApplicationRegion we work on */

		// disable event firing while the name is updated
		boolean prevFireState = getFire();
		setFire(false);
		setActiveAppRegion(MEM_ID);
		setParameterValue("Name", AppRegionName);
		// The old name is kept to find the alias copies named after it.
		String prevActiveRegionName = ((CApplicationRegion) MEM_ID).mAppRegionName; 
		//putted here to be availbale for the reserved loop
		((CApplicationRegion) MEM_ID).mAppRegionName = AppRegionName;
		// Manually repalce the attribute name
		mActiveAppRegion.mConfProperties.put("MEMORYMAP.AppRegionName", AppRegionName);
		setFire(prevFireState);

		// Reserved regions whose name is the old name followed by a space get the new name and a
		// rewritten security tag. Example: old "RAM", new "DATA" and security NS turn "RAM (S)
		// Reserved Alias Region" into "DATA (NS) Reserved Alias Region".
		for ( CApplicationRegion lApplicationRegion : mActualApplicationRegionList) {
			setActiveAppRegion(lApplicationRegion);
			lParam = getParameter("ReservedRegion");
			String curAppRegRes = getParameterValue(lParam);
			if (curAppRegRes != null && curAppRegRes.equals("true")) {
				// only rename reserved regions whose name starts with the previous name
				if (lApplicationRegion.mAppRegionName.startsWith(prevActiveRegionName + " ")) {
				
					lApplicationRegion.mAppRegionName = AppRegionName + lApplicationRegion.mAppRegionName.
							substring(prevActiveRegionName.length()).replaceAll("\\((\\w*)\\)", "(" + appRegionSecurity + ")");
					// The alias is the active region here, so this put reaches its own properties.
					mActiveAppRegion.mConfProperties.put("MEMORYMAP.AppRegionName", lApplicationRegion.mAppRegionName);
				}
			}			
		}
		setActiveAppRegion(currentReg);

		
		this.mcuChangeSupport.firePropertyChange("EventMcuMemoryMapChange", "dont care", "Never Mind");
		return true;
	}

	
	/**
	 * Returns the first unused name among "AppReg0" to "AppReg<n>" for n regions. Example: with
	 * two regions named AppReg0 and AppReg1, AppReg2 is returned; n+1 candidates against n names
	 * leave at least one free.
	 */
	@Override
	public String generateValidAppRegName() {

		for (int i=0; i <= (mActualApplicationRegionList.size()); i++) {// one more candidate than regions, so a free name exists
				String defaultName =  "AppReg" + i;
				boolean nameUsed = false;
				for (CApplicationRegion appReg : mActualApplicationRegionList) {
					if (appReg.mAppRegionName.equals(defaultName)) {
						nameUsed = true;
					    break;
					}
				}
	
			if (! nameUsed)
				return defaultName;
			}
		log.error("Fail to compute a valid generic AppReg name");
		return null;
		
	}

	
	/**
	 * This getter and the two after it return null, with mLastError set by isValidMEMId, for
	 * unknown or removed regions.
	 */
	@Override
	public String getAppRegionName(Object MEM_ID) {
		if (! isValidMEMId(MEM_ID))  {
			return null;
		}
		return ((CApplicationRegion) MEM_ID).mAppRegionName;
	}

	@Override
	public String getAppRegionCoreName(Object MEM_ID) {
		if (! isValidMEMId(MEM_ID))  {
			return null;
		}
		return ((CApplicationRegion) MEM_ID).mAppRegionCore;
	}

	@Override
	public String getAppRegionContextName(Object MEM_ID) {
		if (! isValidMEMId(MEM_ID))  {
			return null;
		}
		return ((CApplicationRegion) MEM_ID).mAppRegionContext;
	}


	/**
	 * Returns null before any region is activated, or after hwResourcesManagerUpdated or
	 * restorePreConfig cleared it.
	 */
	@Override
	public Object getActiveAppRegion(){
		return mActiveAppRegion;
	}

	/**
	 * Makes a region the active one. The inherited parameters are first saved into the region
	 * active so far, then loaded from the new region's properties; loading first would drop the
	 * unsaved edits of the previous region. A non-region argument returns false and keeps the
	 * active region.
	 */
	@Override
	public boolean setActiveAppRegion(Object MEM_ID) {
		
		if ((!(MEM_ID instanceof CApplicationRegion)) || (MEM_ID == null) ) {
			mLastError = "Invalid application region ID";
			return false;
		}
		saveCurrentRegionParameters();
		
		mActiveAppRegion = (CApplicationRegion) MEM_ID;
		super.loadConfigV3(mActiveAppRegion.mConfProperties, getMcu());
		return true;

	} 
	
	/**
	 * After the active region moves or resizes, other regions that started at its old address and
	 * are marked ContextLink reserved or shared get the new start and size written straight into
	 * their properties, with no checks or builder calls. The start is written as lower-case hex
	 * without padding, for example "0x20001000".
	 */
	boolean updateContextLikedAppReg(long currentStartAddress, long newStartAddress, long newSize) {

		RefParameter lParam = getParameter("ContextLink");
		if (lParam == null) {
			return true;
		}
		String linkedState = getParameterValue(lParam);
		String strNewAddress = "0x" + Long.toHexString(newStartAddress);
		String strNewSize = Long.toString(newSize);

		for ( CApplicationRegion lApplicationRegion : mActualApplicationRegionList) {
			if (lApplicationRegion != mActiveAppRegion) {	// skip actual one
				long regStart = Long.decode(lApplicationRegion.mConfProperties.getProperty("MEMORYMAP.StartAddress","0"));
				Long.decode(lApplicationRegion.mConfProperties.getProperty("MEMORYMAP.Size","0"));
				if (regStart == currentStartAddress) {// check if its linked
					linkedState = lApplicationRegion.mConfProperties.getProperty("MEMORYMAP.ContextLink","disabled");
					if (linkedState.toLowerCase().equals("reserved") || (linkedState.toLowerCase().equals("shared"))) {// its linked change
						lApplicationRegion.mConfProperties.put("MEMORYMAP.StartAddress", strNewAddress);
						lApplicationRegion.mConfProperties.put("MEMORYMAP.Size", strNewSize);

					}
				}
			}
		}
		return true;

	} 
	

	/**
	 * Set the new MCU value: the new MCU value is a force loading, i.e. all the other value are
	 * considered.
	 *
	 * This is the straight to MCU way. 
	 *
	 * @param parameter: the parameter Id
	 * @param value: the parameter value as string
	 * @param id: the widget component label
	 * @return true if the value is allowed, false otherwise
	 */
	@Override
	public boolean setParameterValueNoCheckOnDefault(String parameter, String value, String id) {
		// Validates a change to one parameter of the active region and runs the work specific to
		// that parameter: moves, renames, sharing, security switches or builder updates. Finally
		// it stores the value with events off and fires a memory map change. Several cases return
		// early, such as Name and range moves, and then skip the final store and event. Setting
		// the current value again succeeds without any check.
		if( getParameterValue(parameter, null).equals(value) )
			return true;
		RefParameter refP = getRefParameter(parameter);
		// test of range value
		if (refP.getType().startsWith("hex")) {
			// Hex parameters must be "0x" followed by hex digits within the parameter's min and
			// max, compared as a long, and the value is rebuilt with the prefix. Example:
			// "0x20000000" is parsed as 0x20000000 before the range test.
			value = value.substring(2);
			long decimalValue = 0;
			try {
				decimalValue = Long.parseLong(value, 16);
			} catch (NumberFormatException e) {
				mLastError = refP.getComment()+" value you entered is not allowed";
				return false;
			}
			if ( !(decimalValue >= refP.getMin() && decimalValue <= refP.getMax())) {
				mLastError = refP.getComment()+" value you entered is not allowed";
				return false;
			}
			value = "0x"+value;
		}
		// test of possible values
		if (! refP.isPossibleValue(value)) {
			mLastError = refP.getComment()+" value you entered is not allowed";
			return false;
		}
		// check if the address is in used by other ApplicationRegion
		String lActiveAppRegContextName=mActiveAppRegion.mConfProperties.getProperty("MEMORYMAP.ContextName","?");
		// get context for the actual Application Region
		Context lActiveAppRegContext=getMcu().getContext(lActiveAppRegContextName);
		// Start before the change, used to find alias copies and linked regions at the old place.
		// The active region's context from above is passed to the overlap helpers, which ignore
		// regions of other contexts with the same security.
		long prevStart=Long.decode( getParameterValue("StartAddress",null));
		boolean addressChanged=false;
		long start=0;
		long size=0;
		switch (parameter) {
		// The root boot semaphore is removed, then added again only when the value is true.
		// Without a parser nothing changes, and the value is stored without asking the builder.
		case "RootBootRegion":
			if (getMcu().getParser() == null)
				break;
			if (! mRootBootSemaphore.isEmpty()) {
				getMcu().getParser().removeSemaphore(mRootBootSemaphore);
				mRootBootSemaphore = "";
			}
			if ( value.equals("true")) {
				mRootBootSemaphore ="S_MMT_RootBoot";
				getMcu().getParser().addSemaphore(mRootBootSemaphore, new SemaphoreTrue(mRootBootSemaphore));
			}
			if( ! mBuilder.onUpdateAppRegion(parameter,value) ){
				mLastError=mBuilder.getPublicErrorMsg();
				return false;
			}
			break;
		// Default Code and Data regions keep their names; otherwise setAppRegionName does the work
		// and its result is returned directly.
		case "Name": {
			RefParameter lParam = getParameter("DefaultCodeRegion");
			if(lParam != null) {
				if ( getParameterValue(lParam).equals("true")) {
					mLastError="You cannot modify the name of a default Code region";
					return false;
				}
			}

			lParam = getParameter("DefaultDataRegion");
			if(lParam != null) {
				if ( getParameterValue(lParam).equals("true")) {
					mLastError="You cannot modify the name of a default Data region";
					return false;
				}
			}

			return setAppRegionName(mActiveAppRegion, value);
			}
		// Unless false is refused for the family and die tested, every other default Data region
		// of the same context loses the flag and is renamed, whatever the new value. The current
		// region loses ThreadXHeapRegion and is renamed "RAM". On multi-core MCUs of the die
		// tested it is also made non-shared.
		case "DefaultDataRegion":{
			if( getMcu().getFamily().equals("STM32H7") && !"DIE485".equals(getMcu().getDie()) ) {
				if("false".equals(value) ) {
					mLastError = "You must select an other region as a default Data";
					return false;
				}	
			}
			// update the name of the other default Data region
			String lCurAppRegContext = getParameterValue("ContextName",null);
			String lCurAppRegName=getParameterValue("Name",null);
			CApplicationRegion currentReg=mActiveAppRegion;

			// The active region is switched only so getParameterValue reads each other region.
			// setActiveAppRegion(currentReg) after the loop selects the original again. Any other region in the same context
			// that is a default Data region loses the flag and is renamed to its range name plus
			// "0", made unique.
			for (CApplicationRegion lApplicationRegion : mActualApplicationRegionList) {
				if(lApplicationRegion.equals(currentReg)) continue;
				setActiveAppRegion(lApplicationRegion);

				String lAppRegContext = getParameterValue("ContextName",null);
				if(!lCurAppRegContext.equals(lAppRegContext)) continue;
				
				long startAdd = Long.decode(lApplicationRegion.mConfProperties.getProperty("MEMORYMAP.StartAddress","0"));
				MemoryMapping.MemoryRange range = mMemoryMapping.getMemoryRangeFromAddress(startAdd);
				String corename= lApplicationRegion.mConfProperties.getProperty("MEMORYMAP.CoreName","");
				RefParameter mParamDefault = getParameter("DefaultDataRegion");
				if("true".equals(getParameterValue(mParamDefault))) {
					// super bypasses this override, so the other region's flag is cleared without
					// the checks and builder call done here.
					super.setParameterValueNoCheckOnDefault("DefaultDataRegion", "false", id);
					// Example: range name "RAM_A" gives "RAM_A0". If that name is taken,
					// checkDefaultDataNameRegion retries with each digit replaced by 0, then 1,
					// and so on, so the next distinct try is "RAM_A1".
					String newName = range.getName()+"0";
					newName = checkDefaultDataNameRegion(newName, lActiveAppRegContextName, 0);
					lApplicationRegion.mAppRegionName=newName;
					setAppRegionName(lApplicationRegion,newName);
				}	
			}

			setActiveAppRegion(currentReg);
			RefParameter mParamThreadX = getParameter("ThreadXHeapRegion");
			if("true".equals(getParameterValue(mParamThreadX))) {
				super.setParameterValueNoCheckOnDefault("ThreadXHeapRegion", "false", id);
			}
			setAppRegionName(currentReg, "RAM");
			currentReg.mAppRegionName = "RAM";
			if( getMcu().getCores().size() > 1 ) {
				if( "DIE450".equals(getMcu().getDie()) ) {
					setParameterValueNoCheckOnDefault("Shared", "false", id);
					setActiveAppRegion(mActiveAppRegion);
				}
			}
			break;	}

		// A new start must stay clear of reserved ranges and other regions, and contextual
		// reserved blocks inside the old range must still fit in the new one. A move into a
		// hardware range of another type or security, or across a reserved range, goes through
		// moveAppRegToNewRange, which default regions may not do. Other moves go to the builder,
		// then update the alias copies, the ETH check for the family tested and the linked
		// regions.
		case "StartAddress":
				addressChanged=true;
				start=Long.decode(value);
				size=Long.decode(getParameterValue("Size",null));
				if(mMemoryMapping.isRegionOverlappingReservedRange(start, size)) {
					mLastError = mMemoryMapping.getLastError();
					return false;
				}
				// Determine if the address is in used by other application region
				// using a memory map address comparison
				// this is necessary when memory map is not applied
				if ( isAddressOwnedByAppReg(start, lActiveAppRegContext) || isAddressOwnedByAppReg(start+size-1, lActiveAppRegContext) || isOverlappingAppReg(start, size, lActiveAppRegContext) ){
					mLastError="Request region is overlapping existing regions";
					return false;
				}
				else if( ! checkReservedRegion(prevStart, size , start, size,lActiveAppRegContext)){
					return false;
				}
				else if (! "DIE485".equals(getMcu().getDie()) ){
					// For the die excluded above, the range comparison is skipped and every move
					// goes to the builder in place.
					MemoryMapping.MemoryRange prevRange = mMemoryMapping.getMemoryRangeFromAddress(prevStart);
					MemoryMapping.MemoryRange newRange = mMemoryMapping.getMemoryRangeFromAddress(start);
					// Ranges are compared by reference, so the two lookups must return the same
					// object for the same range.
					if( prevRange != newRange ) {
						// Error if this is a default region
						String lValue = getParameterValue("DefaultCodeRegion",null);
						// A default Code or default Data region
						boolean isDefaultRegion =  lValue.equals("true") || "true".equals(getParameterValue("DefaultDataRegion",null));

						if( newRange.getType() != prevRange.getType()   ) {
							if(isDefaultRegion) {		
								mLastError="Default Region cannot be moved to different type hardware range";
								return false;
							}
							if( "STM32H7".equals(getMcu().getFamily())) {
								if( mMmtApplied ){
						        	if(!updateETHStartAddress(mActiveAppRegion.mAppRegionName, start)) return false;
								}
							}
							return moveAppRegToNewRange(mActiveAppRegion, start);
						} 
						else if ( !newRange.getSecurity().equals(prevRange.getSecurity())) {
							if(isDefaultRegion) {		
								mLastError="Default Region cannot be moved to a different security access hardware range";
								return false;
							}
							if( "STM32H7".equals(getMcu().getFamily())) {
								if( mMmtApplied ){
						        	if(!updateETHStartAddress(mActiveAppRegion.mAppRegionName, start)) return false;
								}
							}
							return moveAppRegToNewRange(mActiveAppRegion, start);
						}
						else {
							// The gap between the old and new start is tested for reserved ranges.
							// Example: old 0x20001000 and new 0x20003000 test 0x20001000 with size
							// 0x2000; a reserved range there turns the change into a
							// remove-and-add move.
							long tempStart, tempSize;
							if (prevStart > start) {
								tempStart = start;
								tempSize = prevStart - start;
							}
							else {
								tempStart = prevStart;
								tempSize = start - prevStart;
							}
							if (mMemoryMapping.isRegionOverlappingReservedRange(tempStart, tempSize)) {
								if(isDefaultRegion) {		
									mLastError="Default Region cannot be moved to a different location";
									return false;
								}
								if( "STM32H7".equals(getMcu().getFamily()) ) {
									if(mMmtApplied ){
							        	if(!updateETHStartAddress(mActiveAppRegion.mAppRegionName, start)) return false;
									}
								}
								return moveAppRegToNewRange(mActiveAppRegion, start);
							}
						}
					}
				}
				// The builder sees the change first; only an accepted change updates the alias
				// copies, which also recreates missing ones.
				if( ! mBuilder.onUpdateAppRegion(parameter,value) ){
					mLastError=mBuilder.getPublicErrorMsg();
					return false;
				}else
					updateAliasRegion(prevStart, start, size, addressChanged, id);
				if ("STM32H7".equals(getMcu().getFamily())) {
					if (mMmtApplied) {
						if (!updateETHStartAddress(mActiveAppRegion.mAppRegionName, start))
							return false;
					}
				}
				// Linked regions in other contexts follow the new start and size.
				updateContextLikedAppReg(prevStart, start, size);
		break;
		// Only the end moves, so the start endpoint check is not repeated. The old size is used to
		// find contextual reserved blocks that must stay covered.
		case "Size": {
				start=Long.decode(getParameterValue("StartAddress",null));
				size=Long.decode(value);
				long prevSize=Long.decode(getParameterValue("Size",null));
				if(mMemoryMapping.isRegionOverlappingReservedRange(start, size)) {
					mLastError = mMemoryMapping.getLastError();
					return false;
				}else if( !checkReservedRegion(start, prevSize , start, size,lActiveAppRegContext)){
					return false;
				}
				// Determine if the address is in used by other ApplicationRegion
				// using a memory map address comparison
				else if (
						  isAddressOwnedByAppReg(start+size-1, lActiveAppRegContext) 
						 || isOverlappingAppReg(start, size, lActiveAppRegContext) ){
					mLastError="Request region is overlapping existing regions";
					return false;
				}
				else if( ! mBuilder.onUpdateAppRegion(parameter,value) ){
					mLastError=mBuilder.getPublicErrorMsg();
					return false;
				}else
					updateAliasRegion(prevStart, start, size, addressChanged,id);
				if ("STM32H7".equals(getMcu().getFamily())) {
					if (mMmtApplied) {
						if (!updateETHSize(mActiveAppRegion.mAppRegionName, size))
							return false;
					}
				}
				updateContextLikedAppReg(prevStart, start, size);
				break;
		}
		// Runs only on multi-core MCUs of the family tested, outside the die excluded. Existing
		// linked regions are removed first; then false adds a reserved copy in the other context
		// and true adds a shared slave. A failed share falls back to a reserved copy with Shared
		// false and returns the sharing error.
		case "Shared":	{
			if( (getMcu().getCores().size() > 1) && getMcu().getFamily().equals("STM32H7") && !"DIE485".equals(getMcu().getDie()) ) {
				CApplicationRegion currentRegion=mActiveAppRegion;
				removeLinkedAssociatedRegion(currentRegion);
				setActiveAppRegion(currentRegion);
				if("false".equals(value) ) {
					// we need to add back the alias region to reserve the memory range exclusively for each core
					boolean isExclusive=addReservedAliasedRegion(currentRegion); 
					if(!isExclusive ) return false;
				}
				else if( "true".equals(value)) {
					// create a list of Alias linked region associated to the base application address
					boolean isShared = addSlaveRegions(currentRegion);
					if(!isShared ) {
						String msgError=mLastError;
						log.error(mLastError);
						addReservedAliasedRegion(currentRegion);
						this.setParameterValue("Shared","false");
						mLastError= msgError;
						return false;
					}
				}
				setActiveAppRegion(currentRegion);
			}		
			break;	}
		// The builder decides whether the new security needs the region moved to the other
		// security alias. If so, switchAppRegOnSecurity recreates the region there; otherwise the
		// builder just accepts or refuses. External regions then take the context of their core
		// that matches the security, and the alias names are retagged through setAppRegionName.
		case "Security": {
			boolean needToMove = false;
			needToMove = mBuilder.onSetSecurity(value);
			log.debug("APP_REG_PARAM_SECURITY changed : move " +needToMove);
			if( needToMove ) {
				if(!switchAppRegOnSecurity(parameter, value)){
					log.error("Fail to switch the AppReg "+ getParameterValue("Name",null));
					return false;
				}
			}else {
				if( ! mBuilder.onUpdateAppRegion(parameter,value) ){
					mLastError=mBuilder.getPublicErrorMsg();
					return false;
				}
			}

			// set the expected context accordingly the selected security
			RefParameter lParam= getParameter("MemSource" ); 
			if( getParameterValue(lParam).toUpperCase().equals("EXT")) {
				// NS and T0 pick the non-secure context; any other value, such as S or NSC, picks
				// the secure one.
				String newContextName = getContextFromCoreNameAndSecurity(mActiveAppRegion.mAppRegionCore, !( ("NS".equals(value) || ("T0".equals(value))) ) );
				mActiveAppRegion.mAppRegionContext = newContextName;
				final boolean prevFireState = getFire();
				this.setFire(false); // inhibit the update of the context name
				setParameterValue("ContextName", newContextName);
				this.setFire(prevFireState);
			}
			mActiveAppRegion.mAppRegionSecurity=value;
			setAppRegionName(mActiveAppRegion, getParameterValue("Name", null));
			break; 
		}
			
		default:
			if( ! mBuilder.onUpdateAppRegion(parameter,value) ){
				mLastError=mBuilder.getPublicErrorMsg();
				return false;
			}
			break;
		}// end switch
		// update the model object value with property change firing disabled
		final boolean prevFireState = getFire();
		setFire(false); // inhibit loop call to pcEnable
		if(!getParameterValue(parameter,null).equals(value)&& !super.setParameterValueNoCheckOnDefault(parameter, value, id)) {
			setFire(prevFireState);
			mLastError="Action fails due to internal issue";
			return false;
		}

		setFire(prevFireState);

		// fire some pcSupport
		mcuChangeSupport.firePropertyChange("EventMcuMemoryMapChange", "dont care", "Never Mind");

		// update of MMT if needed
		if("STM32H7".equals(getMcu().getFamily())) {
			// For the family tested, the ETH parameters are refreshed from the section regions
			// after each change.
			updateETH(mMmtApplied );
		}
		return true;
	}

	/**
	 * Remove all the linked regions associated with the given application region
	 * and restore the active application region afterwards.
	 *
	 * @param currentRegion the application region owning the linked regions
	 */
	@Override
	public void removeLinkedAssociatedRegion(Object currentRegion) {
		// Works on a copy because removeAppRegion and the removal below change the linked list.
		// Each linked region is made active to read ReservedRegion. Reserved ones are removed with
		// the builder skipped, and the flag is cleared after every removal.
		CApplicationRegion saveCurrentRegion=mActiveAppRegion;
		List<CApplicationRegion> copyOfAliasRegion = new LinkedList<>();
		copyOfAliasRegion.addAll(((CApplicationRegion) currentRegion).mlinkedAssociatedRegion);
		for (CApplicationRegion oldAliasReserved : copyOfAliasRegion) {
			setActiveAppRegion(oldAliasReserved);
			// A missing ReservedRegion value counts as false.
			String reserved = getParameterValue("ReservedRegion",null) == null ? "false" : getParameterValue("ReservedRegion",null);
			// reserved regions are removed without notifying the builder
			if(reserved.equalsIgnoreCase("true")) {
				setIgnoreBuilderCall(true);
			}
			((CApplicationRegion) currentRegion).mlinkedAssociatedRegion.remove(oldAliasReserved);
			removeAppRegion(oldAliasReserved);
			setIgnoreBuilderCall(false);
		}
		setActiveAppRegion(saveCurrentRegion);
	}

	/**
	 * Check that the update of an application region does not leave out a contextual
	 * reserved region that was contained in its previous range
	 * @param PrevAddress
	 * @param prevSize
	 * @param address
	 * @param size
	 * @param context
	 * @return false if a reserved region would no longer be contained
	 * 
	 */
	private boolean checkReservedRegion(long PrevAddress, long prevSize, long address, long size, Context context) {
		// Returns true at once for contexts without recorded blocks, including a null entry left
		// by a failed lookup in getReservedAppReg.
		long lEndAddress=address+size-1;
		LinkedHashMap< String, Vector<String> > resrvedMemRegions = resrvedMemRegionsMap.get(context);
		if( (resrvedMemRegions == null )|| resrvedMemRegions.isEmpty() ) return true;
		 
		// The previous end and the reserved end are one past the last byte, while lEndAddress is
		// the last byte itself. Example: previous range 0x1000 with size 0x1000, reserved block at
		// 0x1800 with size 0x100: the block lies inside, so a new start of 0x1900 is refused, and a
		// new range 0x1000-0x18FF, which still holds it, is accepted.
		long lPrevEndAddress=PrevAddress+prevSize;
		for(String regName : resrvedMemRegions.keySet()) {

			Vector<String> attribReg = resrvedMemRegions.get(regName);
			String regionName=regName;
			// Index 1 of the attribute vector holds the reserved start and index 2 its size in KB,
			// both in a form Long.decode accepts.
			long startAdd = Long.decode(attribReg.get(1));
			int sizeUnit = 1024;
			long lSize = Long.decode(attribReg.get(2)) * sizeUnit;
			long lResEndAddress=startAdd+lSize;
			// reserved region inside the previous range
			if( (startAdd >= PrevAddress) &&
				(lResEndAddress <= lPrevEndAddress)
			){
				if( (startAdd < address) || (lResEndAddress - 1 > lEndAddress) ) {
					mLastError="You cannot Update the start address or size of this application region it contain the reserved region ";
					mLastError+=	"starting at address 0x"+String.format("%08x", startAdd).toUpperCase();
					mLastError+=	" ending at address 0x"+String.format("%08x", startAdd + lSize ).toUpperCase();
					log.debug(mLastError);
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Find a unique name for a region in the given context by replacing its digits with an increasing index
	 * @param newName
	 * @param lActiveAppRegContextName
	 * @param newIndx
	 * @return
	 */
	private String checkDefaultDataNameRegion(String newName, String lActiveAppRegContextName, int newIndx) {

		// Each step replaces every digit with the next index. An index of two or more digits
		// replaces each digit with all of them; for example, "RAM_A9" with index 10 becomes
		// "RAM_A10".
		if(!isUniqueAppRegName(newName, lActiveAppRegContextName)) {
			// The error set by the failed uniqueness check is cleared, since a taken name only
			// means another try.
			mLastError = "";
			String newPref = String.valueOf( newIndx++) ;
			newName=newName.replaceAll("\\d",newPref);
			newName = checkDefaultDataNameRegion(newName, lActiveAppRegContextName, newIndx);
		}
		return newName;
	}

	/***
	 * check if this a unique application reg name
	 * @param nameToCheck
	 * @param pContxtName
	 * @return
	 */
	private boolean isUniqueAppRegName(String nameToCheck, final String pContxtName) {
		// Returns false when any listed region, including reserved ones and the active one, has
		// this name and a ContextName equal to pContxtName. Each region is made active to read its
		// ContextName, and the region active at entry is restored on both paths.
		RefParameter lParam=null;
		CApplicationRegion currentReg=mActiveAppRegion;
		for (final CApplicationRegion lApplicationRegion : mActualApplicationRegionList) {
			setActiveAppRegion(lApplicationRegion);
			lParam= getParameter("ContextName"); 
			String currentAppRegContext=	getParameterValue(lParam);
			if( lApplicationRegion.mAppRegionName.equals(nameToCheck)
					&& pContxtName.equals( currentAppRegContext )
					){
				mLastError="Already used application region Name";
				log.error(mLastError);
				setActiveAppRegion(currentReg);
				return false;
			}
		}
		setActiveAppRegion(currentReg);
		return true;
	}

	/***
     * return the name of the Context of the given core with the expected security
     * @return the context name, or an empty string if none matches
	 **/
	String getContextNameBySecurity(String coreName, boolean isSecure) {
		for(Context lContext:getMcu().getContexts()){
			if( lContext.getCoreName().equals(coreName) && lContext.isSecure() == isSecure ) return lContext.getName();
		}

		return "";
	}

	/** Gives the active region the MPU attributes of the saved settings, through the builder. */
	private boolean restoreMpuAttributes(Properties savedProperties) {
		// Stops at the first refusal. Each accepted value goes through
		// setParameterValueNoCheckOnDefault and so through the builder, and attributes absent from
		// the saved settings are left alone.
		for (String attribute : List.of("AP", "XN", "Shareability", "Cacheability", "WritePolicy", "ReadAllocate", "WriteAllocate", "Transient")) {
			String savedValue = savedProperties.getProperty("MEMORYMAP." + attribute);
			if (savedValue != null && !setParameterValueNoCheckOnDefault(attribute, savedValue, null))
				return false;
		}
		return true;
	}

	/**
	 * try to switch the application region on the other memory range when it's security switch
	 * @param parameter
	 * @param value
	 * @return
	 */
	private boolean switchAppRegOnSecurity(String parameter, String value) {


		// Get the affected application region information

		long prevStart=Long.decode( getParameterValue("StartAddress",null));
		// Moves the active region to the alias range of the opposite security. The hardware region
		// name ending in _S or _NS gives the target range name, and the region is removed and
		// added again at the same offset there. After the builder accepts the new security, the
		// MPU attributes are restored. A failure removes the new region, adds the old one back and
		// reloads the saved parameters.
		long byteSize=Long.decode( getParameterValue("Size",null));
		String sizeUnit=getParameterValue("SizeUnit",null);
		String coreName=getParameterValue("CoreName",null);
		String name=getParameterValue("Name",null);
		mLastError="";
		// find the affected region to be consume
		MemoryRegion usedMemoryRegion = mHwResourcesManager.getMemoryRegion(prevStart);
		assert(usedMemoryRegion != null );
		String curRegionName = usedMemoryRegion.getName();
		String destRegionName="";
		// the current region is secure, the new one is "NS"
		if( curRegionName.endsWith("_S")){
			// Example: hardware region "SRAM2_S" gives the target "SRAM2_NS"; from here the
			// variable coreName holds the non-secure context name, which the uniqueness check
			// below uses.
			destRegionName=curRegionName.substring(0,curRegionName.length()-2)+"_NS";
			coreName=	getContextNameBySecurity(coreName, false);
		}
		// the current region is non secure, the new one is "S"
		else if( curRegionName.endsWith("_NS") ){
			destRegionName=curRegionName.substring(0, curRegionName.length()-3)+"_S";
			coreName= getContextNameBySecurity(coreName, true);
		}else {
			mLastError = "Issue when trying to switch this region to a different secure location : not found";
			log.error(mLastError);
			return false;
		}
		// check if the region name is already used in the new context
		if(!isUniqueAppRegName( mActiveAppRegion.mAppRegionName, coreName)){
			mLastError = "Region Name "+	mActiveAppRegion.mAppRegionName+ " already used in " +coreName;
			log.error(mLastError);
			return false;
		}

		// backup the configuration
		Properties lConfProperties = new Properties();
		// Snapshot of the active region's parameters, used to restore the MPU attributes on
		// success and the whole configuration on failure.
		super.saveConfigV3(lConfProperties);

		// Build the expected application region in the aliased memory range
		long offset = prevStart -  usedMemoryRegion.getStart();
		for(MemoryMapping.MemoryRange lMemoryRange: mMemoryMapping.getAliasedMemoryRange(usedMemoryRegion.getPhysical())) {
			if(lMemoryRange.getName().equals(destRegionName)){
				String curAppRegName=getParameterValue("Name",null);
				String curAppRegSizeUnit=getParameterValue("SizeUnit",null);
				String curAppRegCoreName=getParameterValue("CoreName",null);
				long curAppRegSize=Long.decode( getParameterValue("Size",null) );

				// delete the current application region
				// and switch to the new region

				removeAppRegion(mActiveAppRegion);
				// With a null context, addAppRegion picks the core's context that matches the new
				// range's security.
				mActiveAppRegion = (CApplicationRegion) addAppRegion(lMemoryRange.getBaseAddress()+offset, curAppRegSize, curAppRegSizeUnit, curAppRegCoreName, curAppRegName, null);

				if(mActiveAppRegion != null ) {
					// If the new region already has the requested security, the builder is not
					// called for it. The region then gets its MPU attributes back.
					if( (!value.equals(getParameterValue("Security",null)) && ! mBuilder.onUpdateAppRegion(parameter,value))
							|| ! restoreMpuAttributes(lConfProperties) ){
						String lBuilderErrorMsg = mBuilder.getPublicErrorMsg();
						log.error(lBuilderErrorMsg);
						// restore the initial Application region
						removeAppRegion(mActiveAppRegion);
						CApplicationRegion newApplicationRegion = (CApplicationRegion) addAppRegion(prevStart, byteSize, sizeUnit, curAppRegCoreName,name, null);
						if (newApplicationRegion != null)
							restoreMpuAttributes(lConfProperties);
						// restore the initial configuration
						super.loadConfigV3(lConfProperties, getMcu());
						mActiveAppRegion = newApplicationRegion;
						mLastError = lBuilderErrorMsg;
						return false;
					}else return true;
				}
				// revert to the initial Application Region
				else{
					String lBuilderErrorMsg = mLastError;
					mLastError = "Issue when trying to switch this region to a different secure location";
					mActiveAppRegion = (CApplicationRegion) addAppRegion(prevStart, byteSize, sizeUnit, curAppRegCoreName,name, null);
					mLastError = lBuilderErrorMsg;
					super.loadConfigV3(lConfProperties, getMcu());
					log.error(mLastError);
					return false;
				}
			}// if
		}// for

		// Reached when no alias range carries the target name.
		mLastError = "Fail to change security with switch of hardware region";

				log.error(mLastError);

				return false;
	}

	
	/**
	 * Update the aliased region for the given New range
	 * @param prevStart : Initial start address
	 * @param start : New start address
	 * @param size : New size 
	 * @param updateStartAndSize: Does it impact start address
	 * @param id : currently updated parameter id
	 * @return true if everything went fine
	 */
	private boolean updateAliasRegion(long prevStart, long start, long size, boolean updateStartAndSize, String id) {
		// Get New range
		String newAliasedLocation = mMemoryMapping.getEffectiveAliasedRange(start,size);
		// Keeps the alias copies of the active region in step after its start or size changes.
		// When the new range has an aliased part, each other alias range gets its copy created or
		// moved to the new offset through super, so no checks or builder calls run. When there is
		// no aliased part, all alias copies are dropped from both lists.
		if (newAliasedLocation!= null && !newAliasedLocation.isEmpty()) {
			long newStart = Long.decode(newAliasedLocation.split(":")[0]);
			// Size becomes the aliased part's size. When the aliased start differs from start,
			// both starts become that start, so the old and new offsets are equal.
			size = Long.decode(newAliasedLocation.split(":")[1]);
			
			if(start !=newStart) {
				prevStart=newStart;
				start= newStart;
			}
			
			// Events are held off while the copies are updated, and the active region is restored
			// before they resume.
			boolean inGui = getFire();
			setFire(false);
			CApplicationRegion curAppReg = mActiveAppRegion;
			String sAppRegCore = mActiveAppRegion.mConfProperties.getProperty("MEMORYMAP.CoreName","");
			
			
			MemoryRegion usedMemoryRegion = mHwResourcesManager.getMemoryRegion(start);
			assert usedMemoryRegion != null;
			MemoryMapping.MemoryRange correspondingMemoryRange = mMemoryMapping.getMemoryRangeFromAddress(start);
			long prevOffset = prevStart - usedMemoryRegion.getStart();
			long offset = start - usedMemoryRegion.getStart();
			
			
				
			for (MemoryMapping.MemoryRange lMemoryRange: mMemoryMapping.getAliasedMemoryRange(usedMemoryRegion.getPhysical())) {
				if (lMemoryRange.getBaseAddress()!= usedMemoryRegion.getStart()) {
					// get potential aliased Application region
					CApplicationRegion aliasAppReg = (CApplicationRegion) getAppRegion(lMemoryRange.getBaseAddress() + prevOffset, sAppRegCore);
					// A copy missing at the old offset is created at the new one with unit B.
					if (aliasAppReg==null) {
						// Create the reserved region
						createReservedRegion(curAppReg, curAppReg.mAppRegionName,lMemoryRange.getBaseAddress()+offset, size, sAppRegCore, "B", correspondingMemoryRange);
					}else {
						// Reserved application Region still active
						setActiveAppRegion(aliasAppReg);
						// Only a start change moves the copy; a size change resizes it in place.
						if(updateStartAndSize) {
							
		     				long actualAdd = lMemoryRange.getBaseAddress()+offset;
		     				super.setParameterValueNoCheckOnDefault("StartAddress", "0x"+Long.toHexString(actualAdd), id);
		     				super.setParameterValueNoCheckOnDefault("Size", Long.toString(size), id);
	
						}else {
							super.setParameterValueNoCheckOnDefault("Size", Long.toString(size), id);
						}
							
					}
				}
			}
			setActiveAppRegion(curAppReg);
			setFire(inGui);
			return true;
		}
		else {
			// Remove all reserved application region
			List<CApplicationRegion> copyOfAliasRegion = new  LinkedList<>();
			copyOfAliasRegion.addAll(mActiveAppRegion.mAliasAssociatedRegion);
			for (CApplicationRegion oldAliasReserved: copyOfAliasRegion) {
				mActiveAppRegion.mAliasAssociatedRegion.remove(oldAliasReserved);
				mActualApplicationRegionList.remove(oldAliasReserved);
			}
			return true;
		}
		
	}
	
	/**
	 * Move this appRegion to the new Range
	 * Try to restore the original range in case of error
	 * @param appRegToMove
	 * @param newStart
	 * @return if the move has correctly been done
	 */
	boolean moveAppRegToNewRange(CApplicationRegion appRegToMove, long newStart) {
		
		// Recreates the active region at newStart: its parameters are saved, the region is
		// removed, and a region with the same size, unit, core, name and context is added. On
		// success, only what addAppRegion sets is carried over, plus Shared and its links on
		// multi-core MCUs of the die tested. The saved snapshot is used only to restore the old
		// region on failure.
		long prevStart = Long.decode(getParameterValue("StartAddress", null));
		long byteSize = Long.decode(getParameterValue("Size", null));
		String sizeUnit	 = getParameterValue("SizeUnit",null);
		String coreName = getParameterValue("CoreName", null);
		String name = getParameterValue("Name",null);
		
		// A missing Shared parameter counts as not shared.
		Boolean shared = (getParameterValue("Shared",null)==null)?false:getParameterValue("Shared",null).equalsIgnoreCase("true");
		
		Properties lConfProperties = new Properties();
		super.saveConfigV3(lConfProperties);
		
		if(!removeAppRegion(appRegToMove)) {
			mLastError = "Issue when trying to move this region to a different location";
			log.error(mLastError);
			return false;
		}
		
		// Try to add a new node with the same parameters.		
		String lActiveAppRegContextName = getParameterValue("ContextName", null);		
		// The removed region's parameters are still the loaded ones, so the context read above is
		// its own.
		Context lActiveAppRegContext = getMcu().getContext(lActiveAppRegContextName);
		CApplicationRegion newApplicationRegion = (CApplicationRegion) addAppRegion(newStart, byteSize, sizeUnit, coreName,name,lActiveAppRegContext );
		
		if (newApplicationRegion!=null) {
			mActiveAppRegion = newApplicationRegion;
			if("DIE450".equals(getMcu().getDie()) && getMcu().getCores().size() > 1) {
				if(shared) {
					setParameterValue("Shared", "true", null);	
					addSlaveRegions(newApplicationRegion);
				} else {
					setParameterValue("Shared", "false", null);	
					addReservedAliasedRegion(newApplicationRegion);				
				}
				updateContextLikedAppReg (prevStart,newStart,byteSize);
			}
			return true;
		}
		else {
			mLastError = "Issue when trying to move this region to a different location";
			log.error(mLastError);
			// Create with the old parameter and restore the previous configuration
			newApplicationRegion = (CApplicationRegion) addAppRegion(prevStart, byteSize, sizeUnit, coreName,name,lActiveAppRegContext);
			//Restore original configuration
			super.loadConfigV3(lConfProperties,getMcu());
			mActiveAppRegion = newApplicationRegion;
			return false;
		}
	}
	
	/**
	 * Returns the first region in list order with this name whose context matches; an empty
	 * pContext matches any context.
	 */
	@Override
	public Object getAppRegion(String appName, String pContext) {
		for (CApplicationRegion cApplicationRegion : mActualApplicationRegionList) {
				if ((pContext.isEmpty() || pContext.equals(cApplicationRegion.mAppRegionContext)) && cApplicationRegion.mAppRegionName.equals(appName)) {
					return cApplicationRegion;
				}
			}
		return null;
	}
		
	/**
	 * constant string to save the Memory map tool status 
	 */
	final String MMT_CONF_APPLIED = "MMTConfigApplied";
	
	/**
	 * Written only once the first Project Manager generation has happened; loadConfigV3 reads its
	 * absence as still the first.
	 */
	final String MMT_PM_APPLIED = "MMTProjectManagerApplied";
	
	/**
	 * constant string to save the Memory map tool list of area parameter
	 */
	final String MMT_APP_COUNT = "MMTAppRegionsCount";
	
	/**
	 * Region keys are MMTAppReg<index>.<property key>, with the index starting at 1 in list order.
	 */
	final String MMT_APPREG_PREFIX = "MMTAppReg";
	
	/**
	 * Suffixes appended to MMTAppReg<index>.<service name in capitals> when loading; this one
	 * finds the stored AppRegionName.
	 */
	final String MMT_APPREG_SUFFIX = ".AppRegionName";
	
	final String MMT_APPREG_CORE_NAME_SUFFIX = ".CoreName";
		
	final String MMT_APPREG_CONTEXT_NAME_SUFFIX = ".ContextName";
		
	/**
	 * Writes the applied flags, the region count and every region's properties; for example, the
	 * first region's MEMORYMAP.Size becomes MMTAppReg1.MEMORYMAP.Size. The active region's current
	 * parameters are saved into it first, so unsaved edits are included.
	 */
	@Override
	public void saveConfigV3(Properties newProperties) {
		
		//Update parameters status for each CApplicationsRegion
		saveCurrentRegionParameters();
		
		newProperties.put(MMT_CONF_APPLIED, (mMmtApplied ? "true":"false"));
		// A missing key tells loadConfigV3 that the first Project Manager generation is still
		// pending.
		if (!mMmtFirstPMGenerate) {
			newProperties.put(MMT_PM_APPLIED, (mMmtPMGenerate ? "true":"false"));
		}
		
	    int appRegionsCount = 0;
	    newProperties.put(MMT_APP_COUNT, ""+mActualApplicationRegionList.size());
	    for (CApplicationRegion appRegion : mActualApplicationRegionList) {
	    	++appRegionsCount;
	    	String appRegionID = MMT_APPREG_PREFIX+appRegionsCount;  
	    	for (Object lKey : appRegion.mConfProperties.keySet()) {
	    		newProperties.put(appRegionID+"."+(String)lKey, appRegion.mConfProperties.get(lKey));
	    	}
	    }
	}

	/**
	 * Restores regions from the saved keys and appends them to the list, keeps the user regions
	 * aside and may register the root boot semaphore. It then links shared regions and activates
	 * the service, which replays the regions, before restoring the applied flag. mMcu is set from
	 * loadedMcu for recreateUserApplication.
	 */
	@Override
	public void loadConfigV3(Properties confSettings, Mcu loadedMcu) {
		final String FLASH = "FLASH";
		mMcu= loadedMcu;
		boolean mmtApplied = confSettings.getProperty(MMT_CONF_APPLIED,"false").equals("true")?true:false;
		mMmtPMGenerate = false;
		// A missing MMTProjectManagerApplied key means no generation has happened yet; only a
		// present key can make mMmtPMGenerate true.
		mMmtFirstPMGenerate = (confSettings.getProperty(MMT_PM_APPLIED,"Null").equals("Null"))?true:false;
		if (!mMmtFirstPMGenerate) {
			mMmtPMGenerate = (confSettings.getProperty(MMT_PM_APPLIED,"false").equals("true"))?true:false;
		}
		int appRegionsCount = Integer.parseInt(confSettings.getProperty(MMT_APP_COUNT,"0"));
		
		for (int appRegion = 1; appRegion<=appRegionsCount; ++appRegion) {
			// If getName() upper-cases to MEMORYMAP, the first region's ID is
			// "MMTAppReg1.MEMORYMAP", and its key "MMTAppReg1.MEMORYMAP.Size" is loaded as
			// "MEMORYMAP.Size". Missing name, core or context keys fall back to the ID itself.
			String appRegionID = MMT_APPREG_PREFIX+appRegion+"."+getName().toUpperCase();
			String appRegionName = confSettings.getProperty(appRegionID+MMT_APPREG_SUFFIX,appRegionID);
			CApplicationRegion currAppRegion= new CApplicationRegion();
			currAppRegion.mAppRegionName = appRegionName;
			currAppRegion.mAppRegionCore = confSettings.getProperty(appRegionID+MMT_APPREG_CORE_NAME_SUFFIX,appRegionID);
			currAppRegion.mAppRegionContext = confSettings.getProperty(appRegionID+MMT_APPREG_CONTEXT_NAME_SUFFIX,appRegionID);
			 Properties newProperties = new  Properties ();
			 // Skips the ID and the dot that follows it; "MMTAppReg1." does not prefix
			 // "MMTAppReg10." keys, so indexes do not mix.
			 int startFlatKey = (appRegionID.length()+1);
			 
			 for(Object lKey : confSettings.keySet()) {
				String lKeyString = (String) lKey; 
				 if (lKeyString.startsWith(appRegionID)){
			        newProperties.put(getName().toUpperCase()+"."+lKeyString.substring(startFlatKey), confSettings.get(lKey));
				 }
			 }
				
			 currAppRegion.mConfProperties = newProperties;
			 mActualApplicationRegionList.add(currAppRegion);
			 
			 Object isDefaultCodeRegionObject = currAppRegion.mConfProperties.get("MEMORYMAP.DefaultCodeRegion");
			 Object isDefaultDataRegionObject = currAppRegion.mConfProperties.get("MEMORYMAP.DefaultDataRegion");
			 Object isReservedRegionObject = currAppRegion.mConfProperties.get("MEMORYMAP.ReservedRegion");
			 
			 // Regions not flagged default Code, default Data or reserved are also kept in
			 // mUserApplicationRegionList.
			 Boolean isUserMmtAppReg = true;
					
			 if ((isDefaultCodeRegionObject!=null) && Boolean.parseBoolean(isDefaultCodeRegionObject.toString())){
				 isUserMmtAppReg = false;
			 }
			 if ((isDefaultDataRegionObject!=null) && Boolean.parseBoolean(isDefaultDataRegionObject.toString())){
				 isUserMmtAppReg = false;
			 }
			 if ((isReservedRegionObject!=null) && Boolean.parseBoolean(isReservedRegionObject.toString())){
				 isUserMmtAppReg = false;
			 }
			 
			 if (isUserMmtAppReg){
				 mUserApplicationRegionList.add(currAppRegion);
			 }
				
			// Root boot Security and not present in first loaded Mcu Project context
			if (FLASH.equals(appRegionName)) {
				// A region named FLASH that is secure, or whose core has no secure context,
				// registers the root boot semaphore when RootBootRegion is true or absent and no
				// semaphore is registered yet.
				boolean isSecureFlash = currAppRegion.mConfProperties.getProperty("MEMORYMAP.Security", "NS").equals("S");
				String sAppRegRootBoot= currAppRegion.mConfProperties.getProperty("MEMORYMAP.RootBootRegion", "true");
				String szCoreName = currAppRegion.mConfProperties.getProperty("MEMORYMAP.CoreName", "");

				if ( (isSecureFlash || getContextFromCoreNameAndSecurity(szCoreName, true).isEmpty())
						&& ( getMcu().getParser() != null) && sAppRegRootBoot.equals("true") && mRootBootSemaphore.isBlank())  {
					mRootBootSemaphore = "S_MMT_RootBoot";
					getMcu().getParser().addSemaphore(mRootBootSemaphore, new SemaphoreTrue(mRootBootSemaphore));
				}
			}
		}
		
		// Links are rebuilt from the stored ContextLink values before the service is activated.
		linkSharedRegions();

		// Settings with no region leave the service inactive; setMMTConfigApplied then runs with
		// the builder created by activation.
		if (!mActualApplicationRegionList.isEmpty()) {
			MMTActivated();
			setMMTConfigApplied(mmtApplied);
		}
	
	}
	
	/**
	 * Regions loaded with the same StartAddress text form a group. In a group of two or more, the
	 * first member whose ContextLink is shared becomes the master, is linked to every other
	 * member, and each member is linked back to it. Groups without a shared member stay unlinked.
	 */
	private void linkSharedRegions() {
		if (!mActualApplicationRegionList.isEmpty()) {
			Map<String, List<CApplicationRegion>> sharedlistGrouped = mActualApplicationRegionList.stream().
			    collect(Collectors.groupingBy(w -> (w.mConfProperties.getProperty("MEMORYMAP.StartAddress"))));
			
			if (sharedlistGrouped != null) {
				for(Map.Entry<String, List<CApplicationRegion>> entry :sharedlistGrouped.entrySet()) {
					List<CApplicationRegion> sharedlist = entry.getValue();
					
					if (!sharedlist.isEmpty() && sharedlist.size() > 1) {
						CApplicationRegion master = sharedlist.stream().
								filter(m -> m.mConfProperties.getProperty("MEMORYMAP.ContextLink", "disable").equalsIgnoreCase("shared")).findFirst().orElse(null);
						
						if(master != null) {
							for(int regionIndex=0;regionIndex<sharedlist.size();++regionIndex) {
								if(!master.equals(sharedlist.get(regionIndex))) {
									master.mlinkedAssociatedRegion.add(sharedlist.get(regionIndex));
								}
							}					
							for(int subregionIndex=0;subregionIndex<master.mlinkedAssociatedRegion.size();++subregionIndex) {
								master.mlinkedAssociatedRegion.get(subregionIndex).mlinkedAssociatedRegion.add(master);
							}
							
							int indexApp = 0;
							for(CApplicationRegion appRegion : mActualApplicationRegionList) {
								CApplicationRegion reg = sharedlist.stream().
										filter(m -> m.equals(appRegion)).findFirst().orElse(null);
								if(reg != null) {
									mActualApplicationRegionList.get(indexApp).mlinkedAssociatedRegion = reg.mlinkedAssociatedRegion;
								}
								indexApp++;
							}					
						}
					}
				}
			}
		}
	}

	/** internal verification of a RefParameter value
	 * @param refParameter  Parameter to change and whose value can be inherited from 
	 * @param newValue Value tested
	 * @return true if the value is possible for the parameter and within its range
	 */
	protected boolean checkConditionRefParameter(RefParameter refParameter, long newValue) {
		// Accepts newValue only if the parameter allows it and it lies within min and max. A
		// refusal logs and stores either the diagnostic or a hex range message, for example "The
		// current value: 0x300 must be between 0x0 and 0x200".
		if (!refParameter.isPossibleValue(String.valueOf(newValue))) {
			log.error(refParameter.getValueDiagnostic());
			mLastError = refParameter.getValueDiagnostic();
			return false;
		} else if ( ((long)refParameter.getMin()> newValue) || ((long)refParameter.getMax()< newValue)) {
			if (refParameter.getName().equalsIgnoreCase("Address")) {
				log.error("The current value:  0x"+ Long.toHexString( newValue)+ " must be between 0x"+ Long.toHexString((long)refParameter.getMin())+ " and "+ "0x"+ Long.toHexString((long)refParameter.getMax()));
				mLastError = "The current value:  0x"+ Long.toHexString( newValue)+ " must be between 0x"+ Long.toHexString((long)refParameter.getMin())+ " and "+ "0x"+ Long.toHexString((long)refParameter.getMax());
			}else {
				log.error("The current value: 0x"+ Long.toHexString( newValue)+ " must be between 0x"+ Long.toHexString((long)refParameter.getMin())+ " and "+ "0x"+ Long.toHexString((long)refParameter.getMax()));
				mLastError = "The current value: 0x"+ Long.toHexString( newValue)+ " must be between 0x"+ Long.toHexString((long)refParameter.getMin())+ " and "+ "0x"+ Long.toHexString((long)refParameter.getMax());
			}
			
			return false;
		}
		else return true;
	}

	/**
	 * Validates a new start for a region named RxDescripSection, TxDescripSection or
	 * Rx_PoolSection, case ignored, against the ETH parameter RxDescAddress in each branch. Other
	 * names, and an MCU without ETH, pass.
	 */
	protected boolean updateETHStartAddress(String regName,Long startAddress ) {
		
		final Long unitSize = Long.valueOf(getMemInfoExtractor().getETHInfoExtractor().mCurDescriptorsizeUnitValue);

		IP ethIP =getMcu().getIP("ETH");
		if (ethIP!=null){
			getMemInfoExtractor().getETHInfoExtractor();
			if(regName.equalsIgnoreCase("RxDescripSection")) {		
					getMemInfoExtractor().getETHInfoExtractor();
					RefParameter param =ethIP.getRefParameter("RxDescAddress");
					return checkConditionRefParameter(param,startAddress);
			}
			getMemInfoExtractor().getETHInfoExtractor();
			if(regName.equalsIgnoreCase("TxDescripSection")){
					getMemInfoExtractor().getETHInfoExtractor();
					RefParameter param =ethIP.getRefParameter("RxDescAddress");
					return checkConditionRefParameter(param,startAddress);
			}
			getMemInfoExtractor().getETHInfoExtractor();
			if(regName.equalsIgnoreCase("Rx_PoolSection")){
					getMemInfoExtractor().getETHInfoExtractor();
					RefParameter param =ethIP.getRefParameter("RxDescAddress");
					return checkConditionRefParameter(param,startAddress);
			}
		  } 
		return true;
	}
	
	/**
	 * Validates a new size for the same sections. Descriptor sections are turned into a count by
	 * dividing by the current descriptor unit size, while the pool is checked as its byte size.
	 * Example: 128 bytes with a unit of 32 gives 4, checked against ETH_RX_DESC_CNT.
	 */
	protected boolean updateETHSize(String regName,long size) {
		final Long unitSize = Long.valueOf(getMemInfoExtractor().getETHInfoExtractor().mCurDescriptorsizeUnitValue);

		IP ethIP =getMcu().getIP("ETH");
		if (ethIP!=null){
			getMemInfoExtractor().getETHInfoExtractor();
			if(regName.equalsIgnoreCase("RxDescripSection")) {
				long lenth = size/unitSize;		
					getMemInfoExtractor().getETHInfoExtractor();
					RefParameter param =ethIP.getRefParameter("ETH_RX_DESC_CNT");
					return checkConditionRefParameter(param,lenth);
			}
			getMemInfoExtractor().getETHInfoExtractor();
			if(regName.equalsIgnoreCase("TxDescripSection")){
				long lenth = size/unitSize;		
					getMemInfoExtractor().getETHInfoExtractor();
					RefParameter param =ethIP.getRefParameter("ETH_TX_DESC_CNT");
					return checkConditionRefParameter(param,lenth);
			}
			getMemInfoExtractor().getETHInfoExtractor();
			if(regName.equalsIgnoreCase("Rx_PoolSection")){
					long lenth = size;		
					getMemInfoExtractor().getETHInfoExtractor();
					RefParameter param =ethIP.getRefParameter("RxBuffLen");
					return checkConditionRefParameter(param,lenth);
			}
		  } 
		return true;
	}

    /***
     * update the parameters of the ETH IP from the application regions
     * holding the ETH descriptors and the Rx pool
     * @param bSetup true when the memory map is applied
     * @return always true
     */
    protected boolean updateETH(boolean bSetup) {
        // When ETH is used, it is flagged as controlled. With bSetup and an existing extractor,
        // the first context holding ETH gets addresses and counts from its three section regions;
        // for example, a RxDescripSection of Size 256 with unit 32 sets ETH_RX_DESC_CNT to 8. The
        // six listed parameters are then marked controlled, for every context when bSetup is
        // false.
        boolean lStatus = false;
        IP lEth = this.getMcu().getIP("ETH");
        if ((lEth != null) && lEth.isUsed()) {
            lEth.setControlledByMMT(bSetup);
            lEth.setIpModeActivatedControlledByMMT(true);
            for (Context context : lEth.getContextAllowed().getContextsContainingIP()) {
                if (lStatus) continue;
                if (bSetup) {
                    CApplicationRegion currAppReg = mActiveAppRegion;
                    if (this.getMemInfoExtractor() != null && this.getMemInfoExtractor().getETHInfoExtractor() != null) {
                        Long lUnitSz = Long.valueOf(this.getMemInfoExtractor().getETHInfoExtractor().mCurDescriptorsizeUnitValue);
                        String lStartAddress;
                        long lSize;
                        long lenth;
                        CApplicationRegion lAppReg = (CApplicationRegion) getAppRegion("RxDescripSection", context.getName());

                        if (null == lAppReg) {
                            mLastError = "update Eth parameter:  Application region (" + "RxDescripSection" + ") missed";
                            log.error(mLastError);

                        } else {
                            this.setActiveAppRegion(lAppReg);
                            lStartAddress = lAppReg.mConfProperties.getProperty("MEMORYMAP.StartAddress");
                            // Size is stored as decimal text, so parseLong reads it; StartAddress
                            // is passed on as its stored hex text.
                            lSize = Long.parseLong(lAppReg.mConfProperties.getProperty("MEMORYMAP.Size"));
                            lenth = lSize / lUnitSz;
                            lEth.setParameterValue("RxDescAddress", String.valueOf(lStartAddress));
                            lEth.setParameterValue("ETH_RX_DESC_CNT", String.valueOf(lenth));

                        }

                        lAppReg = (CApplicationRegion) getAppRegion("TxDescripSection", context.getName());

                        if (null == lAppReg) {
                            mLastError = "update Eth parameter:  Application region (" + "TxDescripSection" + ") missed";
                            log.error(mLastError);

                        } else {
                            this.setActiveAppRegion(lAppReg);
                            lStartAddress = lAppReg.mConfProperties.getProperty("MEMORYMAP.StartAddress");
                            lSize = Long.parseLong(lAppReg.mConfProperties.getProperty("MEMORYMAP.Size"));
                            lenth = lSize / lUnitSz;
                            lEth.setParameterValue("TxDescAddress", String.valueOf(lStartAddress));
                            lEth.setParameterValue("ETH_TX_DESC_CNT", String.valueOf(lenth));

                        }

                        lAppReg = (CApplicationRegion) getAppRegion("Rx_PoolSection", context.getName());

                        if (null == lAppReg) {
                            mLastError = "update Eth parameter:  Application region (" + "Rx_PoolSection" + ") missed";
                            log.error(mLastError);

                        } else {
                            this.setActiveAppRegion(lAppReg);
                            lStartAddress = lAppReg.mConfProperties.getProperty("MEMORYMAP.StartAddress");
                            lSize = Long.parseLong(lAppReg.mConfProperties.getProperty("MEMORYMAP.Size"));
                            lenth = lSize;
                            lEth.setParameterValue("RxBufferAddress", String.valueOf(lStartAddress));
                            lEth.setParameterValue("RxBuffLen", String.valueOf(lenth));

                        }

                        lStatus = true;
                    }
                    this.setActiveAppRegion(currAppReg);
                }

                List<RefParameter> lParamList = new ArrayList<RefParameter>();
                lParamList.add(lEth.getParameter("RxBufferAddress", null));
                lParamList.add(lEth.getParameter("RxBuffLen", null));
                lParamList.add(lEth.getParameter("ETH_TX_DESC_CNT", null));
                lParamList.add(lEth.getParameter("TxDescAddress", null));
                lParamList.add(lEth.getParameter("ETH_RX_DESC_CNT", null));
                lParamList.add(lEth.getParameter("RxDescAddress", null));
                lEth.setRefParamsControlledByMMT(lParamList);

            }
        }
        return true;
    }



    /**
     * set this memory map as applied but not running
     * means it could be use in the code generation
     *
     * @param pApplied true or false
     * @return true if no error have been detected by the builder involved within applying the memory map,
     * otherwise mLastError holds the builder's error message
     */
    @Override
    public boolean setMMTConfigApplied(boolean pApplied) {
        // An unchanged value returns true without calling the builder. A builder refusal keeps the
        // old flag and stores the builder's message. Unapplying also turns off Project Manager
        // generation.
        if (mMmtApplied == pApplied) return true;
        getMcu().refreshingMcu(true);
        if ("STM32H7".equals(getMcu().getFamily())) {
            this.updateETH(pApplied);
        }
        Boolean lStatus = mBuilder.onSetMMTConfigApplied(pApplied);
        getMcu().refreshingMcu(false);
        if (!lStatus) {
            mLastError = mBuilder.getPublicErrorMsg();
            return false;
        }
        if (mMmtApplied != pApplied) {
            mMmtApplied = pApplied;
            mcuChangeSupport.firePropertyChange("EventMcuMemoryMapChange", "dont care", "Never Mind");
        }
        if (mMmtApplied == false) {
            mMmtPMGenerate = false;// no need to generate code if it is not applied
        }
        return true;
    }

    /**
     * @return true if the memory map is applied
     */
    @Override
    public boolean getMMTConfigApplied() {
        return mMmtApplied;
    }

    /**
     * enable or disable the generation of the linker and startup file by the builder in the Project Manager tab
     *
     * @param pApplied true to active the Generation of use by the linker
     *                 false otherwise
     * @return true if the generation can be applied
     */
    @Override
    public boolean setMMTProjectManagerApplied(boolean pApplied) {
        // Generation can be requested only while the map is applied. Turning it off is always
        // accepted, and an event fires only when the flag changes.
        if (mMmtApplied != true && pApplied == true) {
            mLastError = "It's not possible to ask for Project Manager Linker/startup generation if MMT config is not applied";
            log.error(mLastError);
            return false;
        }
        if (mMmtPMGenerate != pApplied) {
            mMmtPMGenerate = pApplied;
            mcuChangeSupport.firePropertyChange("EventMcuMemoryMapChange", "dont care", "Never Mind");
        }
        return true;
    }

    /**
     * @return true if the linker file will be generated at the Project Manager Tab
     */
    @Override
    public boolean getMMTProjectManagerApplied() {
        return mMmtPMGenerate;
    }


    /**
     * record whether the ThreadX heap is dynamic for the contexts of the given ThreadX instance
     *
     * @param pThreadXInstance the reference to the ThreadX IP Instance
     *                         (needed to determine the contexts of this ip)
     * @param bShouldBePut     true if the ThreadX heap is dynamic
     *                         false if it is static
     * @return always true
     */
    @Override
    public boolean setThreadXHeapUsage(IP pThreadXInstance, boolean bShouldBePut) {
        // Each context holding the instance is removed and, for a dynamic heap, added back, so the
        // set reflects the last call for each context.
        log.debug("To be done " + pThreadXInstance.getName() + " wants ThreadX heaap " + (bShouldBePut ? "Dynamic" : "Static"));
        for (Context lContext : pThreadXInstance.getContextAllowed().getContextsContainingIP()) {
            mThreadXHeapNeedPerContext.remove(lContext.getName());
            if (bShouldBePut) mThreadXHeapNeedPerContext.add(lContext.getName());
        }
        return true;
    }

    /**
     * Returns true when the parameter is controlled by the memory map for the active region. A
     * LockedRegion set to true controls every parameter; otherwise the answer depends on the
     * parameter name, and unknown names give false.
     */
    @Override
    public boolean isControlledByMMT(RefParameter pParameter) {

        if (null == pParameter) return false;
        RefParameter lParam2 = getParameter("LockedRegion");
        if (lParam2 != null && "true".equals(getParameterValue(lParam2).toLowerCase()))
            return true; // Region is locked, application growth not possible

        switch (pParameter.getName()) {
            case "ThreadXHeapRegion":
                // controlled if another region of the same context already holds the ThreadX heap
                Boolean bNotYetSet = true;
                // Another region of the same context already holding the heap makes this flag
                // controlled. Regions are made active one by one to read them, and the entry
                // region is restored.
                String lCurAppRegContext = getParameterValue("ContextName", null);
                CApplicationRegion currentReg = mActiveAppRegion;
                for (CApplicationRegion lApplicationRegion : mActualApplicationRegionList) {
                    if (lApplicationRegion.equals(currentReg)) continue;
                    // switch the active region to read its parameters
                    setActiveAppRegion(lApplicationRegion);
                    String lAppRegContext = getParameterValue("ContextName", null);
                    if (!lCurAppRegContext.equals(lAppRegContext)) continue;
                    RefParameter lParam = getParameter("ThreadXHeapRegion");
                    if ("true".equals(getParameterValue(lParam))) {
                        bNotYetSet = false;
                        break;
                    }
                }
                setActiveAppRegion(currentReg);// Restore the active region
                return !bNotYetSet;

            // Default Code and Data regions keep their Security.
            case "Security":
                RefParameter lParam = getParameter("DefaultCodeRegion");
                if ((lParam != null) && (getParameterValue(lParam).toLowerCase().equals("true")))
                    return true; // Should be flash area
                lParam = getParameter("DefaultDataRegion");
                if ((lParam != null) && (getParameterValue(lParam).toLowerCase().equals("true")))
                    return true;// Should be RAM area
                return false;

            case "DefaultCodeRegion":
                return true;
            case "DefaultDataRegion":

                // Controlled except for the family tested outside the die excluded, where it stays
                // editable.
                if (getMcu().getFamily().equals("STM32H7") && !"DIE485".equals(getMcu().getDie()))
                    return false;
                return true;
            // Editable only when the builder reports that the start address can be secured by
            // watermark; a region without a start stays controlled.
            case "SecuredByWatermark":
                String sAppRegAddress = getParameterValue(getParameter("StartAddress"));
                if (sAppRegAddress != null && !sAppRegAddress.isEmpty()) {
                    long appRegAddress = Long.decode(sAppRegAddress);
                    if (mBuilder.canBeSecuredByWaterMark(appRegAddress))
                        return false;
                }
                return true;
            case "Shared":
                // locked when another context has a region at the same address or a reserved range overlapping it
                if ("DIE450".equals(getMcu().getDie())) {
                    // On the die tested, default Code and Data regions cannot change sharing; on
                    // other dies Shared is not controlled.
                    boolean isDefaultCode = false;
                    boolean isDefaultData = false;
                    if (this.getParameterValue("DefaultCodeRegion", null) != null)
                        isDefaultCode = this.getParameterValue("DefaultCodeRegion", null).toLowerCase().equals("true");
                    if (this.getParameterValue("DefaultDataRegion", null) != null)
                        isDefaultData = this.getParameterValue("DefaultDataRegion", null).toLowerCase().equals("true");
                    if (isDefaultData || isDefaultCode) return true;
                    long start = Long.decode(this.getParameterValue("StartAddress", null));
                    long size = Long.decode(this.getParameterValue("Size", null));
                    String context = this.getParameterValue("ContextName", null);
                    for (Context lContext : getSupportedContext()) {
                        if (!context.equalsIgnoreCase(lContext.getName())) {
                            Object foundReg = getAppRegionStartAddr(start, lContext.getName());
                            if (foundReg != null
                                    || mMemoryMapping.isRegionOverlappingReservedRangeContext(start, size, lContext)
                                    ) {
                                return true;
                            }
                        }
                    }
                }
                return false;

        }
        return false;
    }
    IOutputUI mOutputGui = null;


    /**
     * @param output object to print notification or error messages
     */
    @Override
    public void setOutputUI(IOutputUI output) {
        mOutputGui = output;
    }

    IOutputUI getOutputUI() {
        return mOutputGui;
    }

    /**
     * Does nothing without an output UI. The four named levels add a leading space; warnings and
     * both error levels go to their own printers.
     */
    void setNotification(MMT_LOG logLevel, String msg) {
        if (getOutputUI() != null) {
            switch (logLevel) {
                case MMT_INFO:
                    getOutputUI().printInfo(" " + msg);
                    break;
                case MMT_WARN:
                    getOutputUI().printWarning(" " + msg);
                    break;
                case MMT_ERROR:
                    getOutputUI().printError(" " + msg);
                    break;
                case MMT_FATAL:
                    getOutputUI().printError(" " + msg);
                    break;
                default:
                    getOutputUI().printMessage(msg);
                    break;
            }
        }
    }

    /**
     * Lets other memory map code report external memory messages as warnings.
     */
    public void setMessageExtmem(String msg) {
        setNotification(MemoryMapService.MMT_LOG.MMT_WARN, msg);
    }


    /**
     * Writes the inherited parameter values into the active region's properties.
     * setActiveAppRegion and saveConfigV3 call it so that edits are not lost when another region
     * is loaded or the settings are written.
     */
    private void saveCurrentRegionParameters() {
        if (mActiveAppRegion != null) {
            super.saveConfigV3(mActiveAppRegion.mConfProperties);
        }
    }

    /**
     * Returns true, meaning the overlap is allowed, when both contexts are known, different and of
     * the same security. Regions of the same context, of opposite security, or with an unknown or
     * missing context ("?") are checked.
     */
    private boolean isOverlappableRegionVsContext(Context pActiveAppRegContext, CApplicationRegion pAppRegion) {
        // get the context of the region and compare it with the active region's context
        String lAppRegContextName = pAppRegion.mConfProperties.getProperty("MEMORYMAP.ContextName", "?");
        Context lAppRegContext = this.getMcu().getContext(lAppRegContextName);
        if (lAppRegContext != null &&
                pActiveAppRegContext != null &&
                !lAppRegContextName.equals(pActiveAppRegContext.getName()) && (lAppRegContext.isSecure() == pActiveAppRegContext.isSecure())) {
            // regions of different contexts with the same security may overlap
            return true;
        }
        return false;
    }

    /**
     * Reports the first other region whose half-open range holds address, skipping the active
     * region and allowed overlaps, and sets mLastError. Example: a region at 0x1000 of size 0x100
     * owns 0x10FF but not 0x1100.
     */
    private boolean isAddressOwnedByAppReg(long address, Context pActiveAppRegContext) {
        for (CApplicationRegion appReg : mActualApplicationRegionList) {
            if (appReg == mActiveAppRegion) continue;
            if (isOverlappableRegionVsContext(pActiveAppRegContext, appReg)) continue;
            long start = Long.decode(appReg.mConfProperties.getProperty("MEMORYMAP.StartAddress", "0"));
            long size = Long.decode(appReg.mConfProperties.getProperty("MEMORYMAP.Size", "0"));
            if (start <= address && (start + size) > address) {
                mLastError = "The region you're trying to add is overlapping with region " + appReg.mAppRegionName;
                log.error(mLastError);
                return true;
            }
        }

        return false;
    }

    /**
     * Catches another region that starts inside [startAddress, startAddress + size), such as one
     * lying wholly within the new range, which the endpoint checks miss.
     */
    private boolean isOverlappingAppReg(long startAddress, long size, Context pActiveAppRegContext) {
        for (CApplicationRegion appReg : mActualApplicationRegionList) {
            if (appReg == mActiveAppRegion) continue;
            if (isOverlappableRegionVsContext(pActiveAppRegContext, appReg)) continue;
            long start = Long.decode(appReg.mConfProperties.getProperty("MEMORYMAP.StartAddress", "0"));
            if (start >= startAddress && start < (startAddress + size)) {
                mLastError = "The region you're trying to add is overlapping with region " + appReg.mAppRegionName;
                log.error(mLastError);
                return true;
            }
        }

        return false;
    }


    /**
     * Reads the device's default linker regions and creates them through DoDefaultLinkerAppReg.
     * With security enabled, each context of targetCore asks for its Secure or NonSecure set, and
     * a false result stops with false. A single-core, single-context MCU uses the device-wide set;
     * otherwise each supported context of the core asks by its name. Any exception is logged and
     * gives false.
     */
    boolean CreatedDefaultLinkerAppReg(String targetCore) {

        try {
            Convertor conv = new Convertor();
            String db = conv.getDeviceDataBase();
            if (this.getMcu().getTrustZoneEnable()) {
                for (Context lContext : this.getMcu().getContexts()) {
                    if (lContext.getCoreName().equals(targetCore)) {
                        LinkedHashMap<String, Vector<String>> memRegions = Families.getMemRegions(this.getMcu().getName(),
                                lContext.isSecure() ? "Secure" : "NonSecure", "EWARM", db);

                        if (!DoDefaultLinkerAppReg(memRegions, lContext)) return false;
                        log.debug(memRegions.toString());
                    }
                }
            } else {
                if (this.getMcu().getCores().size() == 1 && this.getMcu().getContexts().size() == 1) {
                    LinkedHashMap<String, Vector<String>> memRegions = Families.getMemRegions(this.getMcu().getName(),
                            "EWARM", db);
                    DoDefaultLinkerAppReg(memRegions, this.getMcu().getContexts().get(0));
                    log.debug(memRegions.toString());
                } else {
                    for (Context lContext : this.getMcu().getContexts()) {
                        if (!mSupportedContext.contains(lContext)) continue;
                        if (lContext.getCoreName().equals(targetCore)) {
                            LinkedHashMap<String, Vector<String>> memRegions = Families.getMemRegions(this.getMcu().getName(),
                                    lContext.getName(), "EWARM", db);
                            DoDefaultLinkerAppReg(memRegions, lContext);
                            log.debug(memRegions.toString());
                        }
                    }
                }
            }

        } catch (SAXException ex) {
            log.error(name, ex);
            return false;

        } catch (ParserConfigurationException ex) {
            log.error(name, ex);
            return false;

        } catch (URISyntaxException ex) {
            log.error(name, ex);
            return false;

        } catch (Exception ex) {
            log.error(name, ex);
            return false;
        }
        return true;
    }

    // getReservedAppReg gets the reserved regions from the convertor jar
    boolean getReservedAppReg(String targetCore, boolean checkInitialization) {
        // A lookup failure for one context stores null for it and goes on. With
        // checkInitialization true and a die from the list, the blocks are also created as
        // reserved regions.
        try {
            Convertor conv = new Convertor();
            String db = conv.getDeviceDataBase();

            // The map is created once, and each call replaces the entries of its own core's
            // contexts.
            if (resrvedMemRegionsMap == null)
                resrvedMemRegionsMap = new HashMap<>();
            LinkedHashMap<String, Vector<String>> resrvedMemRegions;

            // List of all dieCodes having default Reserved regions
            // To be kept up to date
            final List<String> listDieReservedReg = Arrays.asList("DIE492", "DIE4B0");


            // case of devices with TrustZone:
            if (this.getMcu().getTrustZoneEnable()) {
                // Parsing the list of context available
                for (Context lContext : this.getMcu().getContexts()) {
                    // Checking if current context is from current core
                    if (lContext.getCoreName().equals(targetCore)) {
                        try {
                            // Extracting the reserved regions from the convertor jar
                            resrvedMemRegions = Families.getReservedMemRegions(this.getMcu().getName(),
                                    lContext.isSecure() ? "Secure" : "NonSecure", "EWARM", db);

                            // Register region in map
                            resrvedMemRegionsMap.put(lContext, resrvedMemRegions);
                            if (listDieReservedReg.contains(this.getMcu().getDie()) && checkInitialization) {
                                DoDefaultLinkerReservedAppReg(resrvedMemRegions, lContext);

                            }

                            log.debug(resrvedMemRegions.toString());
                        } catch (Exception ex) {
                            resrvedMemRegions = null;
                            resrvedMemRegionsMap.put(lContext, resrvedMemRegions);
                        }
                    }
                }

                // case of devices without TrustZone:
            } else {
                // case of single core and single context device:
                if (this.getMcu().getCores().size() == 1 && this.getMcu().getContexts().size() == 1) {
                    try {
                        // getting the reserved regions in case of "EWARM"
                        resrvedMemRegions = Families.getReservedMemRegions(this.getMcu().getName(),
                                "EWARM", db);

                        // Register regions in map
                        resrvedMemRegionsMap.put(this.getMcu().getContexts().get(0), resrvedMemRegions);
                        if (listDieReservedReg.contains(this.getMcu().getDie()) && checkInitialization) {
                            DoDefaultLinkerReservedAppReg(resrvedMemRegions, this.getMcu().getContexts().get(0));
                        }
                        log.debug(resrvedMemRegions.toString());
                    } catch (Exception ex) {
                        resrvedMemRegions = null;
                        resrvedMemRegionsMap.put(this.getMcu().getContexts().get(0), resrvedMemRegions);
                    }
                } else {
                    for (Context lContext : this.getMcu().getContexts()) {
                        if (!mSupportedContext.contains(lContext)) continue;
                        // Checking if current context is from current core
                        if (lContext.getCoreName().equals(targetCore)) {
                            try {
                                // Extracting the reserved regions from the convertor jar
                                resrvedMemRegions = Families.getReservedMemRegions(this.getMcu().getName(),
                                        "EWARM", db);

                                //Register region in map
                                resrvedMemRegionsMap.put(lContext, resrvedMemRegions);
                                if (listDieReservedReg.contains(this.getMcu().getDie()) && checkInitialization) {
                                    DoDefaultLinkerReservedAppReg(resrvedMemRegions, lContext);
                                }
                                log.debug(resrvedMemRegions.toString());
                            } catch (Exception ex) {
                                resrvedMemRegions = null;
                                resrvedMemRegionsMap.put(lContext, resrvedMemRegions);
                            }
                        }
                    }
                }

            }

        } catch (SAXException ex) {
            log.error(name, ex);
            return false;

        } catch (ParserConfigurationException ex) {
            log.error(name, ex);
            return false;

        } catch (URISyntaxException ex) {
            log.error(name, ex);
            return false;

        } catch (Exception ex) {
            log.error(name, ex);
            return false;
        }
        return true;
    }

    /**
     * Creates one region per entry of memRegions in the context, with the start at index 1 and the
     * size in KB at index 2; for example, start "0x08000000" and size "512" make a region of
     * 524288 bytes. FLASH becomes default Code, ISR and root boot; REGION_ROM becomes default Code
     * only; RAM, DTCM and RAM_SHARED become default Data. FLASH_NSC becomes default Data with
     * Security NSC. A failed addition is added to mLastError and the loop goes on; only a refused
     * NSC returns false.
     */
    boolean DoDefaultLinkerAppReg(LinkedHashMap<String, Vector<String>> memRegions, Context pContext) {
        // compute the proper memory map according to project memory regions
        String sep = "";

        for (String regName : memRegions.keySet()) {
            Vector<String> attribReg = memRegions.get(regName);

            //!\ A least one of memory region should be flagged with "is Default RAM"
            String regionName = regName;
            if(regionName.equals("FLASH")) {
                // The root boot semaphore is registered on the first FLASH entry, while none is
                // set and a parser exists.
                if(mRootBootSemaphore.isBlank() && getMcu().getParser() != null){
                    // by default RootBoot parameter set semaphore to "S_MMT_RootBoot", we add it to the batch server
                    // so that GTZC driver won't assert on this parameter
                    mRootBootSemaphore = "S_MMT_RootBoot";
                    getMcu().getParser().addSemaphore(mRootBootSemaphore,new SemaphoreTrue(mRootBootSemaphore));
                }
            }
            else if("DIE483".equals(getMcu().getDie())){ // Die483, need to switch items
                if(regionName.equals("RAM_D1")){
                    regionName = "RAM";
                }
            }
            long startAdd = Long.decode(attribReg.get(1));
            int sizeUnit = 1024;
            long lSize = (Long.decode(attribReg.get(2)) * sizeUnit);
            // The size passed is in bytes; "KB" is only the unit label stored with it.
            Object regObj = addAppRegion(startAdd, lSize, "KB", pContext.getCoreName(), regionName, pContext);
            if (regObj == null) {
                String err = "Fail creating default region "
                        + regionName + " at [" + attribReg.get(1)
                        + String.format("-0x%08x[", startAdd + lSize)
                        + "(" + lSize + ") Bytes in "
                        + (pContext.isSecure() ? "Secure context" : "NonSecure context")
                        + " for context " + pContext.getName()
                        + " core " + pContext.getCoreName();
                if (!mLastError.isEmpty()) {
                    sep = "\n";
                }
                mLastError = mLastError + sep + err;
                if (getOutputUI() != null) {
                    getOutputUI().printError(err);
                }
            } else {
                // addAppRegion has already made the region active and named it; the flags below
                // are written into it.
                setActiveAppRegion(regObj);
                setAppRegionName(regObj, regionName);
                //<<< if applicationRegion is the first REGION_ROM, then its the default code memory
                switch (regionName) {
                    case "FLASH":
                        setParameterValue("DefaultCodeRegion", "true");
                        setParameterValue("ISRRegion", "true");
                        setParameterValue("RootBootRegion", "true");
                        break;
                    case "REGION_ROM":
                        setParameterValue("DefaultCodeRegion", "true");
                        setParameterValue("ISRRegion", "false");
                        setParameterValue("RootBootRegion", "false");
                        break;
                    case "RAM":
                    case "DTCM":
                    case "RAM_SHARED":
                        //<<< if applicationRegion is the RAM, then its the default Data memory
                        setParameterValue("DefaultDataRegion", "true");
                        break;
                    case "FLASH_NSC":
                        //set region as default data region
                        setParameterValue("DefaultDataRegion", "true");
                        //set security as NSC
                        if (!mBuilder.onUpdateAppRegion("Security", "NSC")) {
                            mLastError = mBuilder.getPublicErrorMsg();
                            return false;
                        }
                        else {
                            setParameterValue("Security", "NSC");
                        }
                        break;
                    default:
                        break;
                }
                // On multi-core MCUs of the die tested, each default region also gets a reserved
                // copy in another context.
                if ((getMcu().getCores().size() > 1) && "DIE450".equals(getMcu().getDie())) {
                    addReservedAliasedRegion(regObj);
                }
            }
        }
        return true;
    }

    /**
     * For the two die codes listed, fills the list once with the region named RX/TX_RAM_Radio
     * (case ignored) found in one of the two listed contexts; later calls return the same list.
     */
    @Override
    public LinkedList<ApplicationRegion> getListDefaultReservedReg() {
        List<String> listDieReservedReg = Arrays.asList("DIE492", "DIE4B0");
        List<String> listContextReservedReg = Arrays.asList("CortexM33NS", "CortexM33");
        if (listDieReservedReg.contains(getMcu().getDie())) {
            if (mDefaultReservedApplicationRegionList.isEmpty()) { //fill with the RX/TX RAM radio region
                ApplicationRegion appRegRadio = getAllAppRegions().stream().filter(c -> c.mName.equalsIgnoreCase("RX/TX_RAM_Radio") && listContextReservedReg.contains(c.mContextName)).findFirst().orElse(null);
                if (appRegRadio != null) {
                    mDefaultReservedApplicationRegionList.add(appRegRadio);
                }
            }
        }
        return mDefaultReservedApplicationRegionList;
    }

    /**
     * Lists free memory as "start:size:type" strings, with start and size in decimal and type
     * FLASH or RAM. Contiguous hardware regions are merged first; then each relevant application
     * region lying wholly inside a fragment is cut out of it. Example: a fragment at 0x20000000 of
     * size 0x10000 minus a region at 0x20004000 of size 0x1000 leaves "536870912:16384:RAM" and
     * "536891392:45056:RAM".
     */
    @Override
    public LinkedList<String> getFreeMemoryFragments(String pContextName, String pCoreName) {
        // compute the "Sum of Memory Region" list without overlapping region
        LinkedList<MemoryRegion> myMemoryregions = new LinkedList <> ();
        MemoryRegion curMemoryRegion = null;
        IHwResourcesManager lHwResourcesManager = getHwResourcesManager();
        LinkedList<String> lOverallfragment = new LinkedList<String> ();
        // add MCU available memory regions
        boolean tzEnabled = getMcu().getTrustZoneEnable();
        
        for (MemoryRegion lMemoryRegion : lHwResourcesManager.getMemoryRegions()) {
            log.debug(" Loop 1) ==> Name " + lMemoryRegion.getName() + " Add " +
                        String.format("0x%08X",lMemoryRegion.getStart()) + " size " + lMemoryRegion.getSize()) ;
            // Reserved hardware regions are always skipped; regions whose security is c are
            // skipped only when security is disabled.
            if (!tzEnabled && (lMemoryRegion.getSecurity() == IHwResourcesManager.PossibleSecurities.c) ||
                    lMemoryRegion.isReserved() ) {
                        continue;
            }
            if (curMemoryRegion == null) {
                curMemoryRegion = new MemoryRegion(lMemoryRegion);
            }
            else {
                // merge contiguous regions
                if (curMemoryRegion.getStart() + curMemoryRegion.getSize() == lMemoryRegion.getStart()) {
                    curMemoryRegion.setSize(curMemoryRegion.getSize() + lMemoryRegion.getSize());
                }
                else {
                    myMemoryregions.add(curMemoryRegion);
                    curMemoryRegion = new MemoryRegion(lMemoryRegion);
                }
            }
        }
        myMemoryregions.add(curMemoryRegion);
        // clone memory regions in use
        LinkedList<CApplicationRegion> lClonelApplicationRegionList = new LinkedList<> ();
        lClonelApplicationRegionList.addAll(mActualApplicationRegionList);
        for (MemoryRegion lMemoryRegion: myMemoryregions) {
            if (lMemoryRegion.isReserved())
                continue;
            log.debug(" Loop 2) ==> Name " + lMemoryRegion.getName() + " Add " +
                        String.format("0x%08X",lMemoryRegion.getStart()) + " size " + lMemoryRegion.getSize()) ;
            LinkedList<String> lfragmentOfCurRang = new LinkedList<String> ();
            lfragmentOfCurRang.add(lMemoryRegion.getStart() + ":" + lMemoryRegion.getSize()
                                        + ":" + (lMemoryRegion.getType() == IHwResourcesManager.PossibleTypes.ROM ? "FLASH":"RAM"));
            for (CApplicationRegion lAppRegion : lClonelApplicationRegionList) {
                // A region is used when it has no context, or when it passes the filter. A
                // non-empty context name must match its context; with only a core name given, its
                // core must match; with neither, every region counts.
                if (lAppRegion.mAppRegionContext.isEmpty()
                        || !(( !pContextName.isEmpty() &&
                                    !pContextName.equals(lAppRegion.mAppRegionContext))
                        || (pContextName.isEmpty() && !pCoreName.isEmpty() && !pCoreName.equals(lAppRegion.mAppRegionCore)))) {
                    // a region exist in this sub Array
                    long startAdd = Long.decode(lAppRegion.mConfProperties.getProperty("MEMORYMAP.StartAddress"));
                    long size = Long.decode(lAppRegion.mConfProperties.getProperty("MEMORYMAP.Size"));
                    LinkedList<String> lfragmentOfCurRangClone = new LinkedList<String> ();
                    lfragmentOfCurRangClone.addAll(lfragmentOfCurRang);
                    for (String frag : lfragmentOfCurRangClone) {
                        String[] startSizeFrag = frag.split(":");
                        long fragStart = Long.decode(startSizeFrag[0]);
                        long fragSize = Long.decode(startSizeFrag[1]);
                        String fragType = startSizeFrag[2];
                        // Only a region lying wholly inside one fragment is cut; one spanning two
                        // fragments leaves both unchanged. The four branches handle an exact
                        // match, a shared start, a shared end and a cut in the middle.
                        if (startAdd >= fragStart && (fragStart + fragSize) >= (startAdd + size)) {
                            if (fragStart == startAdd &&  (fragStart + fragSize) == (startAdd + size)) {
                                lfragmentOfCurRang.remove(frag);
                            }
                            else if (fragStart == startAdd) {
                                lfragmentOfCurRang.remove(frag);
                                lfragmentOfCurRang.add((fragStart+size) + ":" + (fragSize - size) + ":" + fragType);
                            }
                            else if (fragStart + fragSize == startAdd + size) {
                                lfragmentOfCurRang.remove(frag);
                                lfragmentOfCurRang.add(fragStart + ":" + (fragSize - size) + ":" + fragType);
                            }
                            else {
                                lfragmentOfCurRang.remove(frag);
                                lfragmentOfCurRang.add(fragStart + ":" + (startAdd - fragStart) + ":" + fragType);
                                lfragmentOfCurRang.add((startAdd + size) + ":" +
                                        (fragStart + fragSize -  (startAdd + size)) + ":" + fragType);
                            }
                            break;
                        }
                    }
                }
            }
            lOverallfragment.addAll(lfragmentOfCurRang);
        }
        return lOverallfragment;
    }

    /**
     * Returns false at the first context with two default Code regions (allowed for the family
     * tested), two ISR regions or two root boot regions, with the message in mLastCoherencyError.
     * A supported context missing a default Code or Data region only sets a message and the method
     * still returns true. When several contexts are missing one, the last found sets the message.
     */
    boolean checkCoherency(){
        /*
            Each context may have only one Default Code, ISR and Root Boot region
        */
        HashMap<String,String> RootBootPerCore = new HashMap<String, String>();
        HashMap<String,String> ISRRegionPerCore = new HashMap<String, String>();
        HashMap<String,String> DefaultCodePerCore = new HashMap<String, String>();
        HashMap<String,String> DefaultDataPerCore = new HashMap<String, String>();
        mLastCoherencyError = "";
        for(ApplicationRegion lApplicationRegion : getAppRegions())
        {
            if(lApplicationRegion.isDefaultDataRegion())
                DefaultDataPerCore.put(lApplicationRegion.mContextName, lApplicationRegion.mName);
            if(lApplicationRegion.isDefaultCodeRegion()){
                if(DefaultCodePerCore.get(lApplicationRegion.mContextName) == null)
                    DefaultCodePerCore.put(lApplicationRegion.mContextName, lApplicationRegion.mName);
                else if(!getMcu().getFamily().equals("STM32WB0")){

                    mLastCoherencyError = "Only one Default Code region possible : core ["+ lApplicationRegion.getCoreName() +
                                        "]\nRegions " + lApplicationRegion.mName + " and " + DefaultCodePerCore.get(lApplicationRegion.mContextName) + " both set as Default Code regionble";
                    return false;
                }
            }
            if(lApplicationRegion.isISRRegion()){
                if(ISRRegionPerCore.get(lApplicationRegion.mContextName) != null){
                    mLastCoherencyError = "Only one ISR region possible : core ["+ lApplicationRegion.getCoreName() +
                                        "]\nRegions " + lApplicationRegion.mName + " and " + ISRRegionPerCore.get(lApplicationRegion.mContextName) + " both with ISR table";
                    return false;
                } else {
                    ISRRegionPerCore.put(lApplicationRegion.mContextName, lApplicationRegion.mName);
                }
            }
            if(lApplicationRegion.isRootBootRegion()){
                if(RootBootPerCore.get(lApplicationRegion.mContextName) == null)
                    RootBootPerCore.put(lApplicationRegion.mContextName, lApplicationRegion.mName);
                else{
                    mLastCoherencyError = "Only one Root boot region possible : core ["+ lApplicationRegion.getCoreName() +
                                        "]\nRegions " + lApplicationRegion.mName + " and " + RootBootPerCore.get(lApplicationRegion.mContextName) + " both with Root Boot";
                    return false;
                }
            }
        }
        for(Context lCont:getSupportedContext())
        {
            if(DefaultCodePerCore.get(lCont.getName()) == null)
                mLastCoherencyError = " Missing Default Code Region for context " + lCont.getName();
            if(DefaultDataPerCore.get(lCont.getName()) == null)
                mLastCoherencyError = " Missing Default Data Region for context " + lCont.getName();
        }
        return true;
    }
    String mLastCoherencyError = "";
    /**
     * Runs the check and returns its message, clearing it; an empty string means no problem was
     * found.
     */
    @Override
    public String getCoherencyError(){
        checkCoherency();
        String ret = mLastCoherencyError;
        mLastCoherencyError = "";
        return ret;
    }

    /**
     * Reads InvalidRegion of each region through its display value, restoring the entry region
     * before returning.
     */
    @Override
    public boolean isInvalidRegionExist(){
        Object currentActiveRegion = getActiveAppRegion();
        for(CApplicationRegion appReg : mActualApplicationRegionList){
            setActiveAppRegion(appReg);
            RefParameter invalidParam = getParameter("InvalidRegion");
            boolean isRegionInvalid = Boolean.parseBoolean(getParameterDisplayValue(invalidParam));
            if(isRegionInvalid){ // exit when searching invalid region at first found
                setActiveAppRegion(currentActiveRegion);
                return true;
            }
        }
        setActiveAppRegion(currentActiveRegion);
        return false;
    }

    /**
     * Writes the MCU's RZONE name, the security flag and the full saveConfigV3 output to
     * preConfigFile, with a header comment naming the RZONE file.
     */
    @Override
    public boolean savePreConfig(String preConfigFile) {
        if (!mMemoryMapServiceInitialized) {
            mLastError = "MMT must be firstly activated";
            return false;
        }
        // save the current Memory Map has a "pre - configure" setting file)
        // Create properties and get the property values
        Properties confProperties = new Properties(null);
        // RZONE / Part name
        String currentRZone = getHwResourcesManager().getRZoneName(getMcu());
        confProperties.setProperty("Mcu.Rzone", currentRZone);
        confProperties.setProperty("Mcu.TrustZoneEnabled", getMcu().getTrustZoneEnable() ? "true" : "false");
        saveConfigV3(confProperties);
        String comment = "RZONE File : " + currentRZone;
        if ((getMcu().getTrustZoneAvailable()) && getMcu().getTrustZoneEnable()) {
            comment += getMcu().getTrustZoneEnable() ? " - TrustZone Enabled" : " - TrustZone Disabled";
        }
        try (PrintWriter writer = new PrintWriter(preConfigFile)) {
            confProperties.store(writer, comment);
        } catch (FileNotFoundException ex) {
            mLastError = "File not found";
            log.error(mLastError);
            return false;
        } catch (IOException ex) {
            mLastError = "Issue during file writing";
            log.error(mLastError);
            return false;
        }
        return true;
    }

    /**
     * Loads a file written by savePreConfig into a service that is already active. The RZONE name
     * and the security flag must match the MCU; then every region is dropped and the file's
     * regions are loaded. Since the service is initialized, the MMTActivated call inside
     * loadConfigV3 skips its setup block.
     */
    @Override
    public boolean restorePreConfig(String preConfigFile) {
        if (!mMemoryMapServiceInitialized) {
            mLastError = "MMT must be firstly activated";
            return false;
        }
        // Restore a previous Memory Map has a "pre - configure" setting file)
        // Create properties and get the property values
        Properties confProperties = new Properties(null);
        try (Reader reader = new FileReader(preConfigFile)) {
            confProperties.load(reader);
        } catch (FileNotFoundException ex) {
            mLastError = "File not found";
            log.error(mLastError);
            return false;
        } catch (IOException ex) {
            mLastError = "Issue during file reading";
            log.error(mLastError);
            return false;
        }
        // check compatibility
        String currentRZone = getHwResourcesManager().getRZoneName(getMcu());
        if (!currentRZone.equals(confProperties.getProperty("Mcu.Rzone"))) {
            log.error("Incompatible RZONE file");
            return false;
        }
        boolean preConfigTZEN = confProperties.getProperty("Mcu.TrustZoneEnabled", "false").equals("true");
        if (preConfigTZEN != getMcu().getTrustZoneEnable()) {
            log.error("Incompatible TrustZone usag");
            return false;
        }
        mActualApplicationRegionList.clear();
        mUserApplicationRegionList.clear();
        // Cleared directly, so the next setActiveAppRegion has no region to save into.
        mActiveAppRegion = null;
        loadConfigV3(confProperties, getMcu());
        return true;
    }

    public void registerForRefreshMMTControlIP(String ipName) {
        mMmtControlledIpsToBeRefreshed.add(ipName);
    }
    
    public List<String> getListOfGTZCRefParam(){
    	return listOfGTZCRefParam;
    }
    
    /**
     * Fires EventMcuUpdateIPParameters once per queued IP name and empties the queue. GTZC or
     * GTZC_S with pending reference parameters receive that list, which is then replaced by a new
     * empty one, so a second GTZC name in the same call gets "Never Mind".
     */
    public void refreshMMTControlIP() {
        if (mMmtControlledIpsToBeRefreshed.isEmpty()) {
            return;
        }
        for (String ipName : mMmtControlledIpsToBeRefreshed) {
            if ((ipName.equals("GTZC_S") || ipName.equals("GTZC")) && !getListOfGTZCRefParam().isEmpty()) {
                // GTZC peripherals receive the pending reference parameters
                mcuChangeSupport.firePropertyChange(
                        "EventMcuUpdateIPParameters", ipName,
                        getListOfGTZCRefParam());
                listOfGTZCRefParam = new ArrayList<>();
            } else {
                // default case
                mcuChangeSupport.firePropertyChange(
                        "EventMcuUpdateIPParameters", ipName,
                        "Never Mind");
            }
        }
        mMmtControlledIpsToBeRefreshed.clear();
    }

    @Override
    public LinkedList<CWBFirmware> getWBFirmwareDB() {
        return mWBFirmwareDb;
    }

    /**
     * Reserves the chosen firmware's zones. For each zone of non-zero size, the first region
     * holding its start is shrunk to end there, then a reserved region "CM0 Firmware <zone>" is
     * added in the first MCU context. Example: a region at 0x20000000 of size 0x30000 and a zone
     * at 0x20028000 shrink the region to 0x28000. Returns true only when every zone was added.
     */
    @Override
    public boolean setWBFirmwareChoice(CWBFirmware pCWBFirmware) {
        if (!mWBFirmwareDb.contains(pCWBFirmware)) {
            log.error("Not a valid Wb Firmware");
            return false;
        }
        mLastError = "";
        boolean prevFireValue = getFire();
        setFire(false);
        getMcu().refreshingMcu(true);
        CApplicationRegion lPrevActiveAppregion = mActiveAppRegion;
        long [] lReservedStartList = new long [] { pCWBFirmware.mRam2aStartAddr,
                                                    pCWBFirmware.mRam2bStartAddr,
                                                    pCWBFirmware.mFlashStartAddr };
        long [] lReservedSizeList = new long [] { pCWBFirmware.mRam2aByteSize,
                                                    pCWBFirmware.mRam2bByteSize,
                                                    pCWBFirmware.mFlashByteSize };
        String [] lReservedNameList = new String [] {"Ram2a","Ram2b", "Flash" };
        String coreName = getMcu().getCore();
        Context lContext = getMcu().getContexts().get(0);
        for (int zone = 0; zone < lReservedSizeList.length; zone++) {
            long lReservedStart = lReservedStartList[zone];
            long lReservedSize = lReservedSizeList[zone];
            String lReservedName = lReservedNameList[zone];
            if (lReservedSize == 0) {
                continue;
            }
            // look for intersection with current region
            for (CApplicationRegion appReg : mActualApplicationRegionList) {
                long regStart = Long.decode(appReg.mConfProperties.getProperty("MEMORYMAP.StartAddress", "0"));
                long regSize = Long.decode(appReg.mConfProperties.getProperty("MEMORYMAP.Size", "0"));
                if (lReservedStart >= regStart && lReservedStart < regStart + regSize) {
                    // resize this region
                    setActiveAppRegion(appReg);
                    // The default Data flag is cleared around the resize and then restored to its
                    // previous value.
                    long newSize = lReservedStart - regStart;
                    String bDefault = getParameterValue("DefaultDataRegion", null);
                    setParameterValue("DefaultDataRegion", "false");
                    setParameterValueNoCheckOnDefault("Size", Long.toString(newSize), null);
                    setParameterValue("DefaultDataRegion", bDefault);
                    break;
                }
            }
            // create this reserved area
            Object lObject = addAppRegion(lReservedStart, lReservedSize, "B", coreName, "CM0 Firmware " + lReservedName, lContext);
            if (lObject == null) {
                mLastError = "Issue during creation of preempted CM0 Firmware regions";
            } else {
                setParameterValue("ReservedRegion", "true");
            }
        }
        setActiveAppRegion(lPrevActiveAppregion);
        setFire(prevFireValue);
        getMcu().refreshingMcu(false);
        return mLastError.isEmpty();
    }

    /**
     * Registers the MMT commands. Each handler looks the service up through
     * getMcu().getMemoryMapService() and calls MMTActivated first, so it acts on an activated
     * service whenever setup succeeds.
     */
    private void initCommands() {
        CommandLineManager.addCommand("MMT dump HRegion","MMT dump HRegion ; dump all hardware regions with all available information",0, new CommandLineListener() {

            @Override
            public boolean onCommandEntered(String[] args) {
                MemoryMapService lMemoryMapService = (MemoryMapService) getMcu().getMemoryMapService();
                if (lMemoryMapService != null) {
                    lMemoryMapService.MMTActivated();

                    IHwResourcesManager lHwResourcesManager = lMemoryMapService.getHwResourcesManager();

                    for (MemoryRegion lMemoryRegion: lHwResourcesManager.getMemoryRegions())
                    {
                        // The physical end is start plus size minus one. Reserved regions show
                        // blanks instead of their KB size, and only the first core of each region
                        // is printed.
                        String line = String.format(" | Name %15s",lMemoryRegion.getName()) +
                                String.format(" | Start 0x%08x",lMemoryRegion.getStart()) +
                                String.format(" | StartPhy 0x%08x",lMemoryRegion.getPhysical()) +
                                String.format(" | EndPhy 0x%08x",lMemoryRegion.getSize()+lMemoryRegion.getPhysical()-1) +
                                (lMemoryRegion.isReserved() ? "           " : String.format(" (%6dKB)",lMemoryRegion.getSize()/1024)) +
                                String.format(" | Security %3s",lMemoryRegion.getSecurity()) +
                                String.format(" | Core %8s",lMemoryRegion.getCores().get(0)) +
                                String.format(" | Type %3s",lMemoryRegion.getType()) +
                                String.format(" | Aliased %1s",lMemoryRegion.isAliased()? "Y":"N") +
                                String.format(" | Info %10s",lMemoryRegion.getInfo())
                                ;

                        log.info(line);

                    }

                    return true;
                }
                return false;
            }

        });

        CommandLineManager.addCommand("MMT dump HRange","MMT dump HRange : dump all hardware ranges with all available information",0, new CommandLineListener() {

            @Override
            public boolean onCommandEntered(String[] args) {
                MemoryMapService lMemoryMapService = (MemoryMapService) getMcu().getMemoryMapService();
                if (lMemoryMapService != null) {
                    lMemoryMapService.MMTActivated();

                    lMemoryMapService.getHwResourcesManager();
                    MemoryMapping mm = lMemoryMapService.getMemoryMapping();

                    // dump the memory ranges as seen by each core
                    for (String lCore : getMcu().getCores()) {
                        log.info("Current CORE : " + lCore);
                        log.info("-------------- ---------------");

                        for (MemoryMapping.MemoryRange lMemoryRange: mm.getMemoryRanges())
                        {
                            lMemoryRange.getBaseAddress();

                            String line = String.format(" | Name %15s",lMemoryRange.getName()) +
                                    (lMemoryRange.getBaseAliasedRegion() == -1? " | BaseAlias           " : String.format(" | BaseAlias 0x%08x",lMemoryRange.getBaseAliasedRegion())) +
                                    String.format(" | BaseAdd 0x%08x",lMemoryRange.getBaseAddress()) +
                                    String.format(" | End 0x%08x",lMemoryRange.getSize() + lMemoryRange.getBaseAddress() -1 ) +
                                    (lMemoryRange.isMemoryReserved() ? "           " : String.format(" (%6dKB)",lMemoryRange.getSize()/1024)) +
                                    String.format(" | Security %3s",lMemoryRange.getSecurity()) +
                                    String.format(" | Type %3s",lMemoryRange.getType()) +
                                    String.format(" | External %1s",lMemoryRange.isExternalRegion()?"Y":"N") +
                                    String.format(" | Info %10s",lMemoryRange.getCoresInfo(lCore))
                                    ;

                            log.info(line);

                        }
                    }

                    return true;
                }
                return false;
            }

        });


        CommandLineManager.addCommand("MMT dump AppReg","MMT dump AppReg [all] : dump [all] Application ranges with all available information",0, new CommandLineListener() {

            @Override
            public boolean onCommandEntered(String[] args) {
                IMemoryMapService lMemoryMapService = getMcu().getMemoryMapService();
                if (lMemoryMapService != null) {
                    lMemoryMapService.MMTActivated();

                    LinkedList<ApplicationRegion> appRegs;
                    // With the argument "all", reserved and invalid regions are listed too.
                    if (args != null && args[0].equals("all"))
                        appRegs = lMemoryMapService.getAllAppRegions();
                    else
                        appRegs = lMemoryMapService.getAppRegions();

                    for (ApplicationRegion lApplicationRegion: appRegs)
                    {
                        String line =
                                String.format(" | CoreName %15s",lApplicationRegion.mCoreName) +
                                        String.format(" | Context %12s",lApplicationRegion.mContextName) +
                                        String.format(" | Reserved %s",lApplicationRegion.mReservedRegion ? "Y":"N") +
                                        String.format(" | [%3s]",lApplicationRegion.mAccessRight) +
                                        String.format(" | Default Code %s",lApplicationRegion.mDefaultCodeRegion ? "Y":"N") +
                                        String.format(" | Default Data %s",lApplicationRegion.mDefaultDataRegion ? "Y":"N") +
                                        String.format(" | MemType %3s",lApplicationRegion.mMemoryType) +
                                        String.format(" | Name %15s",lApplicationRegion.mReservedRegion? "RESERVED" : lApplicationRegion.mName) +
                                        String.format(" | BaseAdd 0x%08x",lApplicationRegion.mStartAddress) +
                                        String.format(" | End 0x%08x",lApplicationRegion.mStartAddress + lApplicationRegion.mByteSize -1 ) +
                                        String.format(" (%6dKB)",lApplicationRegion.mByteSize/1024) +
                                        String.format(" | External %1s",lApplicationRegion.mExternal?"Y":"N") +
                                        String.format(" | Invalid %1s",lApplicationRegion.mInvalid?"Y":"N") +
                                        String.format(" | RootBoot %1s",lApplicationRegion.isRootBootRegion()?"Y":"N") +
                                        String.format(" | ThreadXHeap %1s",lApplicationRegion.isThreadXHeapRegion()?"Y":"N") +
                                        String.format(" | BootInfo %1s",lApplicationRegion.isBootInfoRegion()?"Y":"N") +
                                        String.format(" | OtaTags %1s",lApplicationRegion.isOtaTagsRegion()?"Y":"N") +
                                        String.format(" | ISRVect %1s",lApplicationRegion.isISRRegion()?"Y":"N")
                                        ;

                        log.info(line);

                    }

                    return true;
                }
                return false;
            }

        });

        CommandLineManager.addCommand("MMT dump free","\tMMT dump free [context:<contextName|core:<coreName]; List the available memory range for AppReg for a particular context, a particular core or all\n"
                + "eg : MMT freeMemory \"core:ARM Cortex-M33\",",
                0, new CommandLineListener() {

                    @Override
                    public boolean onCommandEntered(String[] args) {
                        IMemoryMapService lMemoryMapService = getMcu().getMemoryMapService();
                        if (lMemoryMapService == null) {
                            log.error("MMT not supported");
                            return false;
                        }

                        String targettedContext = "";
                        String targettedCore = "";

                        if (args != null) {
                            // The argument must be "context:<name>" or "core:<name>". Anything
                            // with exactly one colon and a "co" prefix passes this test, and the
                            // switch rejects other prefixes.
                            if (!args[0].contains(":") || !args[0].startsWith("co") || args[0].split(":").length != 2) {
                                log.error("invalid parameter\nExpected : :\n\tcontext:<contextName>\n\tcore:<coreName>");
                                return false;
                            }
                            String szFiltre = args[0].split(":")[0];
                            String szValFilter = args[0].split(":")[1];
                            switch (szFiltre) {
                                case "context":
                                    Context ctx = getMcu().getContext(szValFilter) ;
                                    if (ctx == null) {
                                        log.error("Unknown context : " + szValFilter);
                                        return false;
                                    }
                                    targettedContext = szValFilter;
                                    break;
                                case "core" :
                                    if (! (getMcu().getCores().contains(szValFilter))) {
                                        log.error("Unknown core : " + szValFilter);
                                        return false;
                                    }
                                    targettedCore = szValFilter;
                                    break;
                                default:
                                    log.error("invalid parameter\nExpected :\n\tcontext:<contextName>\n\tcore:<coreName>");
                                    return false;
                            }
                        }

                        // get Free memory
                        LinkedList<String> lFreeRanges = lMemoryMapService.getFreeMemoryFragments(targettedContext, targettedCore);

                        // dump it to log file
                        log.info("Free memory for " + "context {" + (targettedContext.isEmpty()?"Unspecified" : targettedContext)
                                + "] Core [" + (targettedCore.isEmpty()?"Unspecified": targettedCore) + "]");

                        for (String frag : lFreeRanges) {
                            String[] startSizeFrag = frag.split(":");
                            long fragStart = Long.decode(startSizeFrag[0]);
                            long fragSize= Long.decode(startSizeFrag[1]);
                            String fragType= startSizeFrag[2];

                            log.info("Fragment : [" + fragType + "] " + String.format("0x%08X",fragStart) + " for " + fragSize + " Bytes " + fragSize/1024 + " Kb");
                        }


                        return true;
                    }

                });

        CommandLineManager.addCommand("MMT save pre-config","MMT save pre-config <pre-config file>: Save the MMT config as Pre-Conf under specifie file",1, new CommandLineListener() {

            @Override
            public boolean onCommandEntered(String[] args) {
                IMemoryMapService lMemoryMapService = getMcu().getMemoryMapService();
                if (lMemoryMapService == null) {
                    log.error("MMT not supported");
                    return false;
                }
                // The file name must contain no dot, and ".mmt" is appended, so "board1" is saved
                // as "board1.mmt".
                if (args.length != 1 ) {
                    log.error("Missing pre-config file");
                    return false;
                }

                String preConfigFile = args[0];

                if (preConfigFile.contains(".")) {
                    log.error("unexpected file extension for " + preConfigFile);
                    return false;

                }
                preConfigFile = preConfigFile + ".mmt";

                return lMemoryMapService.savePreConfig(preConfigFile);
            }

        });

        CommandLineManager.addCommand("MMT load pre-config","MMT load pre-config <pre-config file>: Load the MMT pre-config from specified file",1, new CommandLineListener() {

            @Override
            public boolean onCommandEntered(String[] args) {
                IMemoryMapService lMemoryMapService = getMcu().getMemoryMapService();
                if (lMemoryMapService == null) {
                    log.error("MMT not supported");
                    return false;
                }
                if (args.length != 1 ) {
                    log.error("Missing pre-config file");
                    return false;
                }

                String preConfigFile = args[0];
                if( preConfigFile.contains(".")) {
                    log.error("unexpected file extension for " + preConfigFile);
                    return false;
                }

                preConfigFile = preConfigFile + ".mmt";
                // Activation comes first; a refused restore logs the service's last error.
                if (lMemoryMapService.MMTActivated() && lMemoryMapService.restorePreConfig(preConfigFile))
                    return true;
                log.error("MMT load pre-config refused: " + lMemoryMapService.getLastError());
                return false;
            }

        });

        CommandLineManager.addCommand("MMT ThreadX ","MMT ThreadX y/n",1, new CommandLineListener() {

            @Override
            public boolean onCommandEntered(String[] args) {
                IMemoryMapService lMemoryMapService = getMcu().getMemoryMapService();
                if (lMemoryMapService == null) {
                    log.error("MMT not supported");
                    return false;
                }
                if (args.length != 1 ) {
                    log.error("Missing y/n");
                    return false;
                }

                String choice= args[0];

                IP lIP = getMcu().getIP("THREADX");
                // Only "y", case ignored, asks for a dynamic heap; any other answer records a
                // static one.
                if (lIP != null)
                    return lMemoryMapService.setThreadXHeapUsage(lIP, choice.toLowerCase().equals("y"));
                else
                    return false;
            }

        });

        // The numbers are the argument counts; all four commands go through regionCommand.
        CommandLineManager.addCommand("MMT add AppReg","MMT add AppReg <name> <start> <size> <context> : add an application region (size in bytes)",4,
                args -> regionCommand(args, "add"));
        CommandLineManager.addCommand("MMT set AppReg","MMT set AppReg [<context>:]<name> <parameter> <value> : change a parameter of an application region (StartAddress, Size, Name, Security, AP, Cacheability...)",3,
                args -> regionCommand(args, "set"));
        CommandLineManager.addCommand("MMT remove AppReg","MMT remove AppReg [<context>:]<name> : remove an application region",1,
                args -> regionCommand(args, "remove"));
        CommandLineManager.addCommand("MMT apply","MMT apply y|n : apply the memory map to the hardware (MPU, GTZC) or not",1,
                args -> regionCommand(args, "apply"));
    }

    /**
     * The application region commands, on the memory map of the project open: a refusal logs the
     * service's error.
     */
    private boolean regionCommand(String[] args, String action) {
        // Runs the command on the service the MCU currently returns, activating it first; an
        // activation failure is logged as not supported.
        MemoryMapService lMemoryMapService = (MemoryMapService) getMcu().getMemoryMapService();
        if (lMemoryMapService == null || !lMemoryMapService.MMTActivated()) {
            log.error("MMT not supported");
            return false;
        }
        return lMemoryMapService.runRegionCommand(args, action);
    }

    /**
     * apply takes y or n. add takes a name, start, size in bytes and context, read by Long.decode,
     * so "0x20000000" and "4096" both work. set and remove name a region as "<context>:<name>", or
     * as "<name>" for any context; set passes a parameter and value to
     * setParameterValueNoCheckOnDefault. A refusal logs getLastError, which clears it.
     */
    private boolean runRegionCommand(String[] args, String action) {
        boolean ok;
        if (action.equals("apply")) {
            ok = setMMTConfigApplied(args[0].equalsIgnoreCase("y"));
        } else if (action.equals("add")) {
            Context lContext = getMcu().getContext(args[3]);
            if (lContext == null) {
                log.error("Unknown context : " + args[3]);
                return false;
            }
            try {
                ok = addAppRegion(Long.decode(args[1]), Long.decode(args[2]), "B", lContext.getCoreName(), args[0], lContext) != null;
            } catch (NumberFormatException e) {
                log.error("Invalid start or size : " + e.getMessage());
                return false;
            }
        } else {
            // "<context>:<name>" names a region of one context
            String[] lName = args[0].split(":", 2);
            // Split at the first colon only: "CtxA:RAM" looks for RAM in CtxA, while "RAM"
            // searches every context.
            Object lAppReg = lName.length == 2 ? getAppRegion(lName[1], lName[0]) : getAppRegion(args[0], "");
            if (lAppReg == null) {
                log.error("No application region " + args[0]);
                return false;
            }
            setActiveAppRegion(lAppReg);
            ok = action.equals("remove") ? removeAppRegion(lAppReg) : setParameterValueNoCheckOnDefault(args[1], args[2], null);
        }
        if (!ok)
            log.error("MMT " + action + " refused: " + getLastError());
        return ok;
    }

    /**
     * Returns regions whose range holds memoryRegionStart, also counting the byte just past their
     * end. The regions are taken from getAllAppRegions for one context or for all, and reserved
     * regions are left out.
     */
    @Override
    public List<ApplicationRegion> getExistAppregionbyAddress(long memoryRegionStart, long memoryRegionSize,
                                                              String contextName) {
        List<ApplicationRegion> listApps = new LinkedList<ApplicationRegion>();
        List<ApplicationRegion> findAppReg = new LinkedList<ApplicationRegion>();
        listApps = contextName.isEmpty() ? getAllAppRegions() : getAllAppRegions().stream().filter(c -> c.getContextName().equals(contextName)).collect(Collectors.toList());
        for (ApplicationRegion app : listApps) {
            if ( memoryRegionStart >= app.getStartAddress() && memoryRegionStart <= (app.getStartAddress()+app.getByteSize()) && ! app.mReservedRegion) {
                findAppReg.add(app);
            }
        }
        return findAppReg;
    }

    /**
     * add the default reserved linker regions.
     * If a region cannot be added an error is added to the mLastError
     * @param memRegions a map in the form:
     *      			<p>[ {"Reg_Name1", { "Attr1", "Attr2", "Attr3" }}, ... , {"Reg_Name1", { "Attr1", "Attr2", "Attr3" }}]</p>
     *                      where Attr2 should be the start address and Attr3 the region size.
     * @param pContext the context to insert the region.
     */
    void DoDefaultLinkerReservedAppReg(LinkedHashMap<String, Vector<String> > memRegions, Context pContext)
    {
        // Each entry becomes a reserved region sized in bytes from its KB value, with unit B;
        // failures are added to mLastError and printed, and the loop goes on.
        String sep="";
        for (String regName : memRegions.keySet())
        {
            Vector<String> attribReg =  memRegions.get(regName);
            String regionName = regName;
            long startAdd     = Long.decode(attribReg.get(1));
            long lSize        = Long.decode(attribReg.get(2)) * 1024; // in KB

            // Set for each entry because addAppRegion consumes the flag only when it gets past its
            // checks.
            mIgnoreBuilderCall = true;
            Object regObj = addAppRegion(startAdd, lSize, "B", pContext.getCoreName(), regionName, pContext);
            if (regObj != null)
            {
                setActiveAppRegion(regObj);
                setAppRegionName(regObj, regionName);
                // Marked reserved with the context's security, S or NS.
                setParameterValue("ReservedRegion", "true");
                setParameterValue("Security", pContext.getSecure()? "S" : "NS");

            } else {
                String err = "Fail creating default region " + regionName + " at [" + attribReg.get(1) + String.format("-0x%08x[",(startAdd+lSize)) + "("+lSize+") Bytes in " +
                        (pContext.isSecure()? "Secure context" : "NonSecure context") + " for context " + pContext.getName() + " core "  + pContext.getCoreName();
                if (!mLastError.isEmpty()) {
                    sep = "\n";
                }
                mLastError +=  sep + err;
                if (getOutputUI() != null) {
                    getOutputUI().printError(err);
                }
            }
            mIgnoreBuilderCall = false; // re-assert the "false" state
        }
    }

    /**
     * Each call replaces the OTA semaphore object. For every context of the instance, the context
     * is removed from the set and the semaphore unregistered; when activating, the semaphore is
     * registered again and the context added back. Without a parser the contexts are only removed.
     * The activation flag is stored whatever the parser state.
     */
    @Override
    public boolean setOTAUsage(IP pBLEInstance, boolean isActivated) {
        // do nothing for the families listed in listFamiliesOTA
        if (listFamiliesOTA.contains(getMcu().getFamily()))
            return false;

        log.debug("OTA activated when " + pBLEInstance.getInstanceName() + " is activated");

        // create and deregister/register for running context
        mSemaphoreOTAUse = new SemaphoreOTAUse();

        // remove globally to recompute semaphores needed
        for (Context lContext : pBLEInstance.getContextAllowed().getContextsContainingIP())  {
            mOTANeedPerContext.remove(lContext.getName());

            if (getMcu().getParser() != null) {// parser may be null
                getMcu().getParser().removeSemaphore(mSemaphoreOTAUse.getName());
                if (isActivated) {
                    getMcu().getParser().removeSemaphore(mSemaphoreOTAUse.getName());
                    getMcu().getParser().addSemaphore(mSemaphoreOTAUse.getName(),mSemaphoreOTAUse);
                    mOTANeedPerContext.add(lContext.getName());//keep associated with specific context
                }
            }
        }

        mOtaActivate = isActivated;
        return true;
    }

    /**
     * Fixed path under the user's home directory, with separators converted to the platform
     * separator.
     */
    @Override
    public String getUserWBFwPath() {
        String home = System.getProperty("user.home");
        String mUserWBFwDbPath = home + "/STM32Cube/firmwares_db/STM32WB_CM0.json";
        mUserWBFwDbPath = mUserWBFwDbPath.replace("/", File.separator).replace("\\", File.separator);
        return mUserWBFwDbPath;
    }

    /**
     * If the user copy of the firmware database does not exist, it is created from the database
     * under ProjectFactory.getDataBasePath(). The repository under the home directory is then
     * parsed into that copy and the entries are reloaded. Any exception is printed.
     */
    @Override
    public void RefreshFW(){
        try {
            ParseWBCortexM0FirmwareVersions parseWBCortexM0FW = new ParseWBCortexM0FirmwareVersions();
            //get path from user.home
            String home = System.getProperty("user.home");
            String inputDirPath = home + "/STM32Cube/Repository/";
            String outputFilePath = getUserWBFwPath();
            File outputFile = new File(outputFilePath);
            if (!outputFile.exists()) {
                outputFile.getParentFile().mkdirs();
                outputFile.createNewFile();
                String originalWBFwDbPath = ProjectFactory.getDataBasePath() + "/mcu/memory/firmwares_db/STM32WB_CM0.json";
                File originalFile = new File(originalWBFwDbPath);
                CopyOption[] COPY_ATTRIBUTES_AND_NOFOLLOW = new CopyOption[]{
                        StandardCopyOption.REPLACE_EXISTING,
                        StandardCopyOption.COPY_ATTRIBUTES,
                        LinkOption.NOFOLLOW_LINKS};
                Files.copy(originalFile.toPath(), outputFile.toPath(), COPY_ATTRIBUTES_AND_NOFOLLOW);
            }
            parseWBCortexM0FW.run(inputDirPath, outputFilePath);
            refreshDBFW();
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public boolean getMMTFirstProjectManagerApplied() {
        return mMmtFirstPMGenerate;
    }

    @Override
    public void setMMTFirstProjectManagerApplied(boolean isFirstPMGenerate) {
        mMmtFirstPMGenerate = isFirstPMGenerate;
    }

    /* recreate the user application regions. */
    @Override
    public String recreateUserApplication() {


        // Adds again, with unit B, each user region kept by loadConfigV3, using its stored name,
        // core, context, start and size. The returned text describes only the last failure and is
        // empty when all regions were added; MCU refresh is held off meanwhile.
        String appRegName;
        String appRegContextName;
        String appRegCore;
        Long appRegStartAddress;
        Long appRegSize;
        String lStatus="";

        getMcu().refreshingMcu(true); // avoid triggering events until finished
        for ( CApplicationRegion reg : mUserApplicationRegionList) {
            appRegName = reg.mAppRegionName;
            appRegContextName = reg.mAppRegionContext;
            appRegCore = reg.mAppRegionCore;
            // The start is read as hex after removing "0x", so "0x08010000" gives 0x08010000; the
            // size is decimal text.
            appRegStartAddress = Long.valueOf(reg.mConfProperties.get("MEMORYMAP.StartAddress").toString().replace("0x", ""), 16);
            appRegSize = Long.valueOf(reg.mConfProperties.get("MEMORYMAP.Size").toString());

            Context appRegContext = mMcu.getContext(appRegContextName);

            Object obj = addAppRegion(appRegStartAddress, appRegSize, "B", appRegCore, appRegName, appRegContext);
            if (obj == null) {
                lStatus = " Failed to create region , appRegName ='"+ appRegName + "', appRegContext ='"+ appRegContext.getName() + "', appRegCore ='"+ appRegCore + "'" ;
                log.error(lStatus);
            }
        }
        getMcu().refreshingMcu(false);
        return lStatus;
    }

}
