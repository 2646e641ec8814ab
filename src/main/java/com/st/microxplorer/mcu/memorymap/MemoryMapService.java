package com.st.microxplorer.mcu.memorymap;
import com.st.microxplorer.mcu.Context;
import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.mcu.Mode;
import com.st.microxplorer.mcu.Service;
import com.st.microxplorer.util.IMXSemaphore;
import com.st.microxplorer.util.SemaphoreTrue;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MemoryMapService extends Service implements IMemoryMapService, PropertyChangeListener {

	enum MMT_LOG { MMT_INFO, MMT_WARN, MMT_ERROR, MMT_FATAL };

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
				long appRegAddress = Long.decode(sAppRegAddress);
				MemoryRegion lMemoryRegion = mHwResourcesManager.getMemoryRegion(appRegAddress);

				if (lMemoryRegion != null) {
					if (getMcu().getFamily().equals("STM32WB0")) {
						if(!lMemoryRegion.getName().equalsIgnoreCase("FLASH")) {
							return 0;
						}
					}
					long appPhysicalRegAddress = lMemoryRegion.getPhysical(); 
					if(mHwResourcesManager.isInIPMemory("FLASH", appPhysicalRegAddress)) {
						return 1;
					}
				}
			}
			return 0;
		}
	}

	public class SemaphoreThreadXHeapUse implements IMXSemaphore {
		@Override
		public String getName() {
			return "S_MMT_CurReg_ThreadXHeap";
		}

		@Override
		public double getValue() {
			if (mActiveAppRegion==null) return 0;

			String lAppRegContextName = mActiveAppRegion.mConfProperties.getProperty("MEMORYMAP.ContextName","");
			if (!mThreadXHeapNeedPerContext.contains(lAppRegContextName)) return 0;

			// Not ROM Region
			if ("ROM".equals(mActiveAppRegion.mConfProperties.getProperty("MEMORYMAP.MemType",""))) return 0;

			// Not DefaultDataRegion default==false
			if ("true".equals(mActiveAppRegion.mConfProperties.getProperty("MEMORYMAP.DefaultDataRegion","false"))) return 0;

			return 1;
		}
	}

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

			if ("true".equals(mActiveAppRegion.mConfProperties.getProperty("MEMORYMAP.DefaultCodeRegion","false"))) {
				// TrustZone NOT ENABLED
				if (getMcu().getTrustZoneEnable() == false) {
					return 1;
				}

				// TZEN == 1
				for (String context:mOTANeedPerContext) {
					if (context.equals(mActiveAppRegion.mConfProperties.getProperty("MEMORYMAP.ContextName",""))) return 1;
				}
			}

			return 0;
		}
	}

	/**
	 * All string fields start empty rather than null. mAliasAssociatedRegion holds the reserved
	 * alias regions created for this region.
	 */
	class CApplicationRegion {
		String mAppRegionName;
		String mAppRegionSecurity;
		String mAppRegionCore;
		String mAppRegionContext;
		Properties mConfProperties;
		List<CApplicationRegion> mAliasAssociatedRegion;
		List<CApplicationRegion> mlinkedAssociatedRegion;
		CApplicationRegion() {
			mAliasAssociatedRegion = new LinkedList<>();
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

	final String ROOTBOOT_SEMAPHORE="S_MMT_RootBoot";

	static final Logger log = LogManager.getLogger(MemoryMapService.class.getName());

	private boolean mMmtApplied = false;
	private boolean mMmtPMGenerate = false;
	private boolean mMmtFirstPMGenerate = true;

	private MemoryMapping mMemoryMapping = null;

	// GTZC reference parameters
	protected List<String> listOfGTZCRefParam = new ArrayList<>();


	/*
	 *    All application regions added through addAppRegion, including the reserved alias regions,
	 * with their additional properties (in mConfProperties).
	 */
	final LinkedList<CApplicationRegion> mActualApplicationRegionList = new LinkedList<>();

	/*
	 *       Memory tab, editor content
	 *    List of all application regions as seen by edit dialog
	 */
	private LinkedList<CApplicationRegion> mUserApplicationRegionList = new LinkedList<>();
	LinkedList<ApplicationRegion> mDefaultReservedApplicationRegionList = new LinkedList<>();

	private String mLastError = "";
	private boolean mMemoryMapServiceInitialized = false;
	// SW semaphore for some ApplicationsRegion properties handled by MemoryMapService
	private SemaphoreInFlash mSemaphoreInFlash = null;
	private SemaphoreThreadXHeapUse mSemaphoreThreadXHeapUse = null;
    private SemaphoreTrue mSemaphoreDualCore = null;
    private SemaphoreOTAUse mSemaphoreOTAUse = null;

    private String mRootBootSemaphore = "";
	private LinkedList<Context> mSupportedContext = new LinkedList<>();
	IHwResourcesManager mHwResourcesManager = null;
	IMemoryMapBuilder mBuilder = null;
	MemInfoExtractor mExtractor = null;
	MemoryResourceReservation mHardwareResourceReservation;

	Set<String> mThreadXHeapNeedPerContext = new HashSet<>();
	private Mcu mMcu = null;

	@Override
	public Set<String> getmOTANeedPerContext() {
		return mOTANeedPerContext;
	}
	Set<String> mOTANeedPerContext = new HashSet<>();

	private boolean mOtaActivate = false;
	List<String> listFamiliesOTA = Arrays.asList("STM32WB0", "STM32WB");

    private CApplicationRegion mActiveAppRegion;

	protected boolean mIgnoreAlignCheck = false;
	protected boolean mIgnoreBuilderCall = false;
	private HashSet<String> mMmtControlledIpsToBeRefreshed =									new HashSet<>();

	Map<Context, LinkedHashMap<String, Vector<String>>> resrvedMemRegionsMap;

	public MemoryMapService(String serviceName, String instance, String vers) {
		super(serviceName, instance, vers); 
		mMemoryMapping=null;
		mHardwareResourceReservation = new MemoryResourceReservation(this);
	}

	public IMemoryMapBuilder getIMemoryMapBuilder() {
		return mBuilder;
	}

	@Override
	public LinkedList<Context> getSupportedContext(){
		return mSupportedContext;
	}

	protected void setIgnoreAlignCheck(boolean val) { mIgnoreAlignCheck=val; };
	void setIgnoreBuilderCall(boolean lIgnoreBuilderCall) { mIgnoreBuilderCall = lIgnoreBuilderCall; };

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

	@Override
	public Object addAppRegion(long address, long size, String sizeUnit, String coreName, String name, Context onContext) {
		if (!mMemoryMapServiceInitialized) {
			mLastError="MemoryMapService not Initialized";
			return null;
		}
		if (coreName.isEmpty()) {
			mLastError="Missing Core name for request add Application region address 0x"+Long.toHexString(address);
			return null;
		}
		if (size<=0) {
			mLastError="Missing size region for request add Application region address 0x"+Long.toHexString(address);
			return null;
		}
		// The previously active region is kept so the early rejections below can make it active
		// again.
		CApplicationRegion actualRegion = mActiveAppRegion;
		CApplicationRegion lApplicationRegion = new CApplicationRegion();
        setActiveAppRegion(lApplicationRegion);
		if (mMemoryMapping.isRegionOverlappingReservedRange(address, size)) {
			mLastError = mMemoryMapping.getLastError();
			if (actualRegion!=null) setActiveAppRegion(actualRegion);
			return null;
		}

		// The last byte is address + size - 1, so 0x1000 bytes at 0x20000000 end at 0x20000FFF.
		// Checking both ends and the overlap also catches a new region that encloses an existing
		// one.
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
		setFire(false);
		getMcu().refreshingMcu(true);

		removeParameterValues();
		// The address is written as lowercase "0x" plus eight uppercase hex digits, so 0x8000
		// becomes "0x00008000". Long.decode reads it back in the semaphores and in
		// removeAppRegion.
		setParameterValue("StartAddress","0x"+String.format("%08x",address).toUpperCase());
		setParameterValue("Size",String.valueOf(size));
		setParameterValue("CoreName",coreName);
		setParameterValue("SizeUnit",sizeUnit);
		setParameterValue("InvalidRegion","false");
		setParameterValue("DefaultCodeRegion","false");
		setParameterValue("DefaultDataRegion","false");
		HashMap<String, Object> lRegionAttribute = mHwResourcesManager.getMemoryAttributesWithAddress(address);
		// Missing attributes default to internal RAM. The "external" value must be a String.
		String memSource = ((String)lRegionAttribute.getOrDefault("external", "N")).equals("Y")?"EXT":"INT";
		String memType = ""+lRegionAttribute.getOrDefault("type", "RAM");
		setParameterValue("MemType",memType);
		setParameterValue("MemSource",memSource);

		MemoryMapping.MemoryRange correspondingMemoryRange = mMemoryMapping.getMemoryRangeFromAddress(address);
		assert(correspondingMemoryRange!=null);
		boolean bSecurity=false;
		// With TrustZone, security comes from the range holding the start address: any value other
		// than "n" (case-insensitive) means S. Without TrustZone the value is always T0.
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
		// With TrustZone enabled, onContext is ignored. The first CUBE context of the core whose
		// security matches the region is used instead.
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
		// Asserts only run with -ea. Without them, a region with no matching context is kept
		// without a ContextName.
		assert(contextFound);
		setFire(prevFireValue);
		getMcu().refreshingMcu(false);

    	mActualApplicationRegionList.add(lApplicationRegion);

		/*
		 * 2nd set the region name
		 */
		if (!setAppRegionName(lApplicationRegion,name)) {
	    	mActualApplicationRegionList.remove(lApplicationRegion);
			return null;
		}

		// mIgnoreAlignCheck and mIgnoreBuilderCall are one-shot flags, and each is cleared by the
		// add that consumes it.
		if (mIgnoreAlignCheck) {
			setParameterValue("IgnoreAlignmentCheck", "true");
			mIgnoreAlignCheck =false;
		}
		/*
		 * 2.1 call MMT builder for a check and refresh
		 */
		if (mIgnoreBuilderCall==false)
		{
			// If the builder rejects the region, it is taken out of the list and the previous
			// active region is restored.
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
			mIgnoreBuilderCall = false;
		}

		// For the first region, if no context holds this service yet, the service is added to the
		// core's non-secure context before default modes are set.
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
	    	if((newAliasedLocation!=null)&&(newAliasedLocation.isEmpty()==false)) {
	    		address = Long.decode(newAliasedLocation.split(":")[0]);
	    		size = Long.decode(newAliasedLocation.split(":")[1]);
	    		MemoryRegion usedMemoryRegion = mHwResourcesManager.getMemoryRegion(address);
	    		assert(usedMemoryRegion!=null);
	    		// The offset keeps each reserved alias at the same place in its own alias range.
	    		// For example, region start 0x20000000 and address 0x20001000 give offset 0x1000,
	    		// so the alias range at 0x30000000 gets a reserved region at 0x30001000.
	    		long offset = address-usedMemoryRegion.getStart();

	    		prevFireValue = getFire();
	    		setFire(false);
	    		getMcu().refreshingMcu(true);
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

		mcuChangeSupport.firePropertyChange("EventMcuMemoryMapChange","dont care","Never Mind");

		return lApplicationRegion;
	}

	/**
	 * The alias is made active and linked to its owner before naming. Its name gets " (S)" or "
	 * (NS)" only with TrustZone, e.g. "RAM1 (S) Reserved Alias Region". A naming failure is logged
	 * and notified, and the caller ignores the return value.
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

		if (mIgnoreBuilderCall==false) mBuilder.onRemoveAppRegion();

		mActualApplicationRegionList.remove((CApplicationRegion)MEM_ID);

		// Handle if AppReg is declare as Reserved Region also in other region
		String sAppRegCore = ((CApplicationRegion)MEM_ID).mConfProperties.getProperty("MEMORYMAP.CoreName","");
		String sAppRegAddress = ((CApplicationRegion)MEM_ID).mConfProperties.getProperty("MEMORYMAP.StartAddress","");
		if (sAppRegAddress.isEmpty()) {
			log.error("Failed to get stored startAddress for AppReg");
			return false;
		}
		long appRegAddress = Long.decode(sAppRegAddress);
		MemoryRegion usedMemoryRegion = mHwResourcesManager.getMemoryRegion(appRegAddress);
		if (usedMemoryRegion!=null) {
			long offset = appRegAddress-usedMemoryRegion.getStart();

			// Aliases are found by the same offset in each other alias range of the same physical
			// memory. Any still linked after this loop are removed just below.
			for(MemoryMapping.MemoryRange lMemoryRange : mMemoryMapping.getAliasedMemoryRange(usedMemoryRegion.getPhysical())) {
				if(lMemoryRange.getBaseAddress()!=usedMemoryRegion.getStart()) {
					CApplicationRegion aliasAppReg = (CApplicationRegion) getAppRegion(lMemoryRange.getBaseAddress()+offset, sAppRegCore);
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

	@Override
	public LinkedList<Object> getAppRegionList() {
		LinkedList<Object> retList = new LinkedList<>();
		retList.addAll(mActualApplicationRegionList);
		return retList;
	}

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
}
