package com.st.microxplorer.mcu.memorymap;
import com.st.microxplorer.mcu.Context;
import com.st.microxplorer.mcu.RefParameter;
import com.st.microxplorer.mcu.Service;
import com.st.microxplorer.mcu.bootpath.BootPathService;
import com.st.microxplorer.mcu.bootpath.IBootPathService;
import com.st.microxplorer.util.SemaphoreTrue;

import java.beans.PropertyChangeListener;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MemoryMapService extends Service implements IMemoryMapService, PropertyChangeListener {
	/**
	 * Per-region state. mConfProperties holds the region's MEMORYMAP.* settings and is loaded into
	 * the service parameters when the region is activated. The two lists hold the alias and linked
	 * regions.
	 */
	class CApplicationRegion {
			String mAppRegionName;
			String mAppRegionSecurity;
			String mAppRegionCore;
			String mAppRegionContext;
			List<CApplicationRegion> mAliasAssociatedRegion = new LinkedList<CApplicationRegion>();
			List<CApplicationRegion> mlinkedAssociatedRegion = new LinkedList<CApplicationRegion>();
			Properties mConfProperties;

			CApplicationRegion() {
				mAppRegionName = "";
				mAppRegionSecurity = "";
				mAppRegionCore = "";
				mAppRegionContext = "";
				mConfProperties = new Properties();
			}
	}

	static final Logger log = LogManager.getLogger(MemoryMapService.class.getName());
	
	private MemoryMapping mMemoryMapping = null;
	
	// Actual list MMT objects used to Store actual application region (mConfProperties store the profile externalized
	final LinkedList<CApplicationRegion> mActualApplicationRegionList = new LinkedList<CApplicationRegion>();
	// User list Used to Store application region updated by the user/ dialog (not the final application Region list but the one visible on the GUI) 
	private LinkedList<CApplicationRegion> mUserApplicationRegionList = new LinkedList<CApplicationRegion>();
	private String mLastError = "";
	private boolean mMemoryMapServiceInitialized = false;

	
	private SemaphoreInFlash mSemaphoreInFlash = null;
	private SemaphoreThreadXHeapUse mSemaphoreThreadXHeapUse = null;
	private SemaphoreTrue mSemaphoreDualCore = null;
	IHwResourcesManager mHwResourcesManager = null;
	IMemoryMapBuilder mBuilder = null;
	MemInfoExtractor mExtractor = null;
	MemoryResourceReservation mHardwareResourceReservation;
	private CApplicationRegion mActiveAppRegion;
	protected boolean mVerifyAppRegName = false;
	
	WBFirmwareDbManager mWBFirmwareDbManager = null;
  LinkedList<CWBFirmware> mWBFirmwareDb = new LinkedList<CWBFirmware>();

	
	enum MMT_LOG
	{	
		MMT_INFO,
		MMT_WARN,
		MMT_ERROR,
		MMT_FATAL
	}
	

	
	@Override
	public boolean MMTActivated() {
		log.debug("MMT is used");
		mLastError = "";
		
		// Full setup runs only while the service is not initialized; later calls just return true.
		// A false return leaves the flag unset, so the next call retries the whole setup.
		if (! mMemoryMapServiceInitialized) {
			// Force the computation						
			computeSupportedContextList();

			mSemaphoreInFlash = new SemaphoreInFlash();
			mSemaphoreThreadXHeapUse = new SemaphoreThreadXHeapUse();
			mSemaphoreDualCore = new SemaphoreTrue("S_DUALCORE");
			
			if (getMcu().getParser() != null) {
				// Add local semaphore to parser
				
				getMcu().getParser().removeSemaphore(mSemaphoreInFlash.getName());
				getMcu().getParser().addSemaphore(mSemaphoreInFlash.getName(),mSemaphoreInFlash );
				
				getMcu().getParser().removeSemaphore(mSemaphoreThreadXHeapUse.getName());
				getMcu().getParser().addSemaphore(mSemaphoreThreadXHeapUse.getName(), mSemaphoreThreadXHeapUse);
				
				getMcu().getParser().removeSemaphore(mSemaphoreDualCore.getName());
				// S_DUALCORE is always removed and is registered again only when the MCU has more
				// than one core.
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

			mHwResourcesManager = new HwResourcesManager();
			if (! mHwResourcesManager.init(getMcu())) {
				log.debug("MMT failed to initialize reason :  " + mHwResourcesManager.getError());
				mLastError = mHwResourcesManager.getError();
				this.setNotification(MMT_LOG.MMT_FATAL, mLastError);
				return false;			
			}

			
			
			
      mWBFirmwareDb.clear();
      // load db for WB only
      if ("DIE494".equals(getMcu().getDie()) || "DIE495".equals(getMcu().getDie()))
      {
        mWBFirmwareDbManager = new WBFirmwareDbManager(this);
        mWBFirmwareDb = mWBFirmwareDbManager.getDb(getMcu().getName());
      }
			
			
			mBuilder = new MemoryMapBuilder(getMcu(), mHwResourcesManager, this);
			// The builder is created with the resources manager and then handed back to it. Both
			// must exist before the extractor and the region setup below.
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
					// The flag is already set when the boot path notification runs, and it is
					// cleared again if the notification fails.
					IBootPathService lBTPService = getMcu().getBootPathService();
					if((lBTPService != null) && ((BootPathService)lBTPService).isBTPConfigured())
					{

						boolean bootPathToMMTNotificationStatus= ((BootPathService)lBTPService).bootPathToMMTNotification();
						if(!bootPathToMMTNotificationStatus)
						{
							mMemoryMapServiceInitialized = false;
							mHwResourcesManager.deInit();			
							mExtractor.deInit();
							log.error(mLastError);
							setNotification(MMT_LOG.MMT_ERROR, mLastError);
							return false;

						}
					}
					else
					{

						// A new project gets a default linker region and the reserved regions for
						// every core before the extractor completes its setup.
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
							getReservedAppReg(curCore, true);
						}						
						
						mExtractor.completInit();  	// finit the building reserved region (theirs remove)
					}


			} else {	
				
				
				
				
        // When the saved project already holds a "CM0 Firmware" region, the WB firmware list is
        // emptied.
        if (("DIE494".equals(getMcu().getDie()) || "DIE495".equals(getMcu().getDie()))
            // the project already holds a CM0 Firmware app region
            && mActualApplicationRegionList.stream().anyMatch(c -> c.mAppRegionName.contains("CM0 Firmware")) )
        {
          mWBFirmwareDb.clear();
        }
				
				
				
				
				
				
				/* Replay all saved persoAppRegion */	
			    for (String curCore : getMcu().getCores()) {
			    	getReservedAppReg(curCore, false);
			    }
			    // Saved regions are replayed inside refreshingMcu(true). The flag is set only
			    // after the replay succeeds.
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

		mMemoryMapServiceInitialized = true;

		return true;
	}
	

	
	/**
	 * Returns the live list, not a copy.
	 */
	public LinkedList<CApplicationRegion> getUserApplicationRegionList( ) {			
		return mUserApplicationRegionList;
	}	
	
	public void clearUserApplicationRegionList( ) {			
		mUserApplicationRegionList.clear();
	}
	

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
		String context = (String) getParameterValue("ContextName",null);
		
		// Only the first context other than the region's own is handled, since every branch inside
		// returns. True is returned when no other context exists. A context counts as free when no
		// region there starts at the same address and the range does not overlap its reserved
		// range.
		for (Context lContext: getSupportedContext()) {
			// check he MEM_ID Alias free
			if (! context.equalsIgnoreCase(lContext.getName())) {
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
	

	@Override
	public boolean addSlaveRegions(Object lApplicationRegion) {
						
		// Retrieve previous context (the one where the region is )
		CApplicationRegion appRegShared =  (CApplicationRegion) lApplicationRegion;

		
		// Retrieve the range of the active region
		long start = Long.decode(getParameterValue("StartAddress",null));
		long size = Long.decode(getParameterValue("Size",null));
		String context = (String) getParameterValue("ContextName",null);
		String unitSize = (String) getParameterValue("SizeUnit",null);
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
						// On a name clash in the other context, a non-shared alias is made instead
						// and Shared is set to false. False is still returned, with the clash in
						// mLastError.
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
	
	

	private boolean createReservedAliasedRegionExlue(CApplicationRegion lApplicationRegion,long baseAddress,
			long byteSize, Context context, String sizeUnit) {
		
		Context contextMaster =  getMcu().getContext(lApplicationRegion.mAppRegionContext);
		String aliasName = contextMaster.getShortName() + " non Shared Region";

		// add the alias region for the other context
		setIgnoreBuilderCall(true);
		CApplicationRegion regObj =  ((CApplicationRegion) addAppRegion(baseAddress,
				byteSize, sizeUnit, context.getCoreName(), aliasName, context));

		if ( regObj != null) {
			
			regObj.mlinkedAssociatedRegion.add(lApplicationRegion);
			
			//set the several param for theis region
			setActiveAppRegion(regObj); // new added objet

			// These parameters apply to the alias while it is active. The original region is
			// reactivated before its ContextLink is set to "shared".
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
				// setActiveAppRegion can overwrite mLastError, so the Shareability error is saved
				// first and restored afterwards.
				String msgError = mLastError;
				removeAppRegion(regObj);
				setActiveAppRegion(lApplicationRegion);
				mLastError = msgError;
				return false;
			}
	
	
			lApplicationRegion.mlinkedAssociatedRegion.add(regObj);// ajouter l'alias
			
			setActiveAppRegion(lApplicationRegion); // on reactive le region actuelle
			setParameterValue("ContextLink","shared");
		
			// Shareability is also set on the master, after the slave is linked back to it.
			if (! setParameterValueNoCheckOnDefault("Shareability", "Shareable", null)) {
				return false;
			}

			return true;
		}
		return false;
	}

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
		// Only the extractor is dropped. Resetting the flag makes the next MMTActivated run the
		// full setup again.
		if (mExtractor != null) {
			mExtractor.deInit();
			mExtractor = null;
		}
		
		mMemoryMapServiceInitialized = false;
		if (getMcu().getParser() != null)
			getMcu().getParser().removeSemaphore("S_MMT_INITIALIZED");
	}
	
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
			// The trimmed name must start with a letter followed by a letter, digit or underscore.
			// "A" is rejected and "A1 heap" is accepted.
			if ( (!AppRegionName.trim().matches("^[A-Za-z][A-Za-z0-9_](.*)"))) {
				mLastError = "Invalid AppReg name";
				log.error(mLastError);
				return false;
			}
			
		}
		String appOldName = ((CApplicationRegion) MEM_ID).mConfProperties.getProperty("MEMORYMAP.Name","**");
		String appOldSecurity = ((CApplicationRegion) MEM_ID).mConfProperties.getProperty("MEMORYMAP.Security","**");
		String appRegionSecurity = ((CApplicationRegion) MEM_ID).mAppRegionSecurity;

		if (appRegionSecurity.isEmpty())
			appRegionSecurity = appOldSecurity;

		
		// If the name and security are unchanged, this returns early, skipping the duplicate check
		// and the change event. The "**" defaults mean a region with no stored name always goes on
		// to the rename.
		if ((appOldName.equals(AppRegionName)) && (appOldSecurity.equals(appRegionSecurity)))
			return true;
		
		
		/*store the actual activation */
		CApplicationRegion currentReg = mActiveAppRegion;
		
		setActiveAppRegion(MEM_ID);
		
		RefParameter lParam = getParameter("ContextName");
		String targetAppRegContext = getParameterValue(lParam);
		
		// Names need only be unique within one context, and reserved regions are not checked.
		// Activating each region replaces the service parameters, so the caller's active region is
		// restored before every return.
		for ( CApplicationRegion lApplicationRegion : mActualApplicationRegionList) {
			if (lApplicationRegion.equals(MEM_ID)) continue;	
			
			/* Do not verify reserved regions */
			setActiveAppRegion(lApplicationRegion);
			lParam = getParameter("ReservedRegion");
			String curAppRegRes = getParameterValue(lParam);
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
		// Events are held back while the name and its stored properties change, and a single
		// change event is fired at the end.
		setFire(false);
		setActiveAppRegion(MEM_ID);
		setParameterValue("Name", AppRegionName);
		String prevActiveRegionName = ((CApplicationRegion) MEM_ID).mAppRegionName; 
		//putted here to be availbale for the reserved loop
		((CApplicationRegion) MEM_ID).mAppRegionName = AppRegionName;
		// Manually repalce the attribute name
		mActiveAppRegion.mConfProperties.put("MEMORYMAP.AppRegionName", AppRegionName);
		setFire(prevFireState);

		for ( CApplicationRegion lApplicationRegion : mActualApplicationRegionList) {
			setActiveAppRegion(lApplicationRegion);
			lParam = getParameter("ReservedRegion");
			String curAppRegRes = getParameterValue(lParam);
			if (curAppRegRes != null && curAppRegRes.equals("true")) {
				// only rename reserved regions whose name starts with the previous name
				if (lApplicationRegion.mAppRegionName.startsWith(prevActiveRegionName + " ")) {
				
					lApplicationRegion.mAppRegionName = lApplicationRegion.mAppRegionName.
							replaceFirst("\\b" + prevActiveRegionName  + "\\b", AppRegionName);
					lApplicationRegion.mAppRegionName = lApplicationRegion.mAppRegionName.
							replaceAll("\\((\\w*)\\)", "(" + appRegionSecurity + ")");
					// mActiveAppRegion is the reserved region activated at the top of this loop,
					// so this updates that region's own stored name.
					mActiveAppRegion.mConfProperties.put("MEMORYMAP.AppRegionName", lApplicationRegion.mAppRegionName);
				}
			}			
		}
		setActiveAppRegion(currentReg);

		
		this.mcuChangeSupport.firePropertyChange("EventMcuMemoryMapChange", "dont care", "Never Mind");
		return true;
	}

	
	@Override
	public String generateValidAppRegName() {

		// The loop checks one more candidate than there are regions. With regions named "AppReg0"
		// and "AppReg1", i runs from 0 to 2 and "AppReg2" is returned.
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


	@Override
	public Object getActiveAppRegion(){
		return mActiveAppRegion;
	}

	@Override
	public boolean setActiveAppRegion(Object MEM_ID) {
		
		if ((!(MEM_ID instanceof CApplicationRegion)) || (MEM_ID == null) ) {
			mLastError = "Invalid application region ID";
			return false;
		}
		// This runs while mActiveAppRegion still points at the outgoing region. Parameter reads
		// and writes in this class act on whichever region was last activated here.
		saveCurrentRegionParameters();
		
		mActiveAppRegion = (CApplicationRegion) MEM_ID;
		super.loadConfigV3(mActiveAppRegion.mConfProperties, getMcu());
		return true;

	} 
	
	/**
	 * Other regions that start at the old address and have ContextLink "reserved" or "shared" (in
	 * any case) get the new range written straight into their properties. The start is stored in
	 * hex and the size in decimal. Moving to 0x20010000 with size 4096 stores "0x20010000" and
	 * "4096". A malformed stored address makes Long.decode throw NumberFormatException.
	 */
	boolean updateContextLikedAppReg(long currentStartAddress, long newStartAddress, long newSize) {

		RefParameter lParam = getParameter("ContextLink");
		if (lParam == null) {
			// Without a ContextLink parameter there are no linked regions to move.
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
	
	

	
}
