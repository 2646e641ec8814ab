package com.st.microxplorer.mcu.memorymap;
import com.st.microxplorer.mcu.Context;
import com.st.microxplorer.mcu.IP;
import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.mcu.RefParameter;
import com.st.microxplorer.mcu.Service;
import com.st.microxplorer.util.SemaphoreTrue;

import java.beans.PropertyChangeListener;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;


public class MemoryMapService extends Service implements IMemoryMapService, PropertyChangeListener  {

	class CApplicationRegion{
		String mAppRegionName = "";
	 	String mAppRegionSecurity = "";
		String mAppRegionCore = "";
		String mAppRegionContext = "";
		Properties  mConfProperties = null;
		List<CApplicationRegion> mAliasAssociatedRegion = new LinkedList<>();
		List<CApplicationRegion> mlinkedAssociatedRegion =  new LinkedList<>();
		CApplicationRegion() {
			mConfProperties = new Properties();
		}
	};
		
	static final Logger log = LogManager.getLogger(MemoryMapService.class.getName());
	
	
	// Define true if MMT has been applied to PM code generation
	private boolean mMmtApplied = false;
	
	// Define true if MMT has been applied at least one time to PM code generation
	private boolean mMmtPMGenerate = false;
	
	// Define if PM code generation has been already done or not
	private boolean mMmtFirstPMGenerate = true;
	
	private MemoryMapping mMemoryMapping = null;
	final LinkedList<CApplicationRegion> mActualApplicationRegionList = new LinkedList<>();
	private LinkedList<CApplicationRegion> mUserApplicationRegionList = new LinkedList<>(); // MMT application regions without reserved or alias MMT regions
	private String mLastError = "";
	
	private String mRootBootSemaphore = "";
	IHwResourcesManager mHwResourcesManager = null;
	
	private Mcu mMcu = null;
	private CApplicationRegion mActiveAppRegion = null;

	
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
		if (newAliasedLocation!= null && !newAliasedLocation.isEmpty()) {
			// The aliased range arrives as "start:size". Long.decode accepts "0x" hex here.
			long newStart = Long.decode(newAliasedLocation.split(":")[0]);
			size = Long.decode(newAliasedLocation.split(":")[1]);
			
			// If the effective start moved, prevStart moves with it, so the alias lookup then uses
			// the new offset.
			if(start !=newStart) {
				prevStart=newStart;
				start= newStart;
			}
			
			// GUI notification is switched off while alias regions are rewritten and then restored
			// to its previous state. Each alias region is made active in turn because the parent
			// setters below act on the active region; the original region is made active again
			// afterwards.
			boolean inGui = getFire();
			setFire(false);
			CApplicationRegion curAppReg = mActiveAppRegion;
			String sAppRegCore = mActiveAppRegion.mConfProperties.getProperty("MEMORYMAP.CoreName","");
			
			
			MemoryRegion usedMemoryRegion = mHwResourcesManager.getMemoryRegion(start);
			assert usedMemoryRegion != null;
			MemoryMapping.MemoryRange correspondingMemoryRange = mMemoryMapping.getMemoryRangeFromAddress(start);
			// Example: region start 0x20000000 and start 0x20001000 give an offset of 0x1000. For
			// an alias whose base is 0x30000000, that places the reserved region at 0x30001000.
			// Existing alias regions are located with the old offset and placed with the new one.
			long prevOffset = prevStart - usedMemoryRegion.getStart();
			long offset = start - usedMemoryRegion.getStart();
			
			
				
			for (MemoryMapping.MemoryRange lMemoryRange: mMemoryMapping.getAliasedMemoryRange(usedMemoryRegion.getPhysical())) {
				// The range that is the used region itself is skipped; only its aliases get
				// reserved regions.
				if (lMemoryRange.getBaseAddress()!= usedMemoryRegion.getStart()) {
					// get potential aliased Application region
					CApplicationRegion aliasAppReg = (CApplicationRegion) getAppRegion(lMemoryRange.getBaseAddress() + prevOffset, sAppRegCore);
					if (aliasAppReg==null) {
						// Create the reserved region
						createReservedRegion(curAppReg, curAppReg.mAppRegionName,lMemoryRange.getBaseAddress()+offset, size, sAppRegCore, "B", correspondingMemoryRange);
					}else {
						// Reserved application Region still active
						setActiveAppRegion(aliasAppReg);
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
		
		// All values are read before the region is removed. The configuration snapshot allows the
		// old region to be recreated and restored if adding at the new start fails.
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
		Context lActiveAppRegContext = getMcu().getContext(lActiveAppRegContextName);
		CApplicationRegion newApplicationRegion = (CApplicationRegion) addAppRegion(newStart, byteSize, sizeUnit, coreName,name,lActiveAppRegContext );
		
		if (newApplicationRegion!=null) {
			mActiveAppRegion = newApplicationRegion;
			// On a multi-core DIE450 device, a shared region gets slave regions and an unshared
			// one gets reserved alias regions. Linked context regions then follow the move from
			// prevStart to newStart.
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
	
	@Override
	public Object getAppRegion(String appName, String pContext) {
		for (CApplicationRegion cApplicationRegion : mActualApplicationRegionList) {
				// An empty context matches any context, and the first region with the given name
				// is returned.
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
	
	final String MMT_PM_APPLIED = "MMTProjectManagerApplied";
	
	/**
	 * constant string to save the Memory map tool list of area parameter
	 */
	final String MMT_APP_COUNT = "MMTAppRegionsCount";
	
	final String MMT_APPREG_PREFIX = "MMTAppReg";
	
	final String MMT_APPREG_SUFFIX = ".AppRegionName";
	
	final String MMT_APPREG_CORE_NAME_SUFFIX = ".CoreName";
		
	final String MMT_APPREG_CONTEXT_NAME_SUFFIX = ".ContextName";
		
	@Override
	public void saveConfigV3(Properties newProperties) {
		
		//Update parameters status for each CApplicationsRegion
		saveCurrentRegionParameters();
		
		newProperties.put(MMT_CONF_APPLIED, (mMmtApplied ? "true":"false"));
		if (!mMmtFirstPMGenerate) {
			newProperties.put(MMT_PM_APPLIED, (mMmtPMGenerate ? "true":"false"));
		}
		
	    int appRegionsCount = 0;
	    // Regions are numbered from 1 in list order, and the count written here is what
	    // loadConfigV3 iterates up to.
	    newProperties.put(MMT_APP_COUNT, ""+mActualApplicationRegionList.size());
	    for (CApplicationRegion appRegion : mActualApplicationRegionList) {
	    	++appRegionsCount;
	    	String appRegionID = MMT_APPREG_PREFIX+appRegionsCount;  
	    	for (Object lKey : appRegion.mConfProperties.keySet()) {
	    		newProperties.put(appRegionID+"."+(String)lKey, appRegion.mConfProperties.get(lKey));
	    	}
	    }
	}

	@Override
	public void loadConfigV3(Properties confSettings, Mcu loadedMcu) {
		final String FLASH = "FLASH";
		mMcu= loadedMcu;
		boolean mmtApplied = confSettings.getProperty(MMT_CONF_APPLIED,"false").equals("true")?true:false;
		mMmtPMGenerate = false;
		// The "first generation" state holds only while the project manager flag is absent.
		// saveConfigV3 writes that flag only when this is false, so an absent flag survives a save
		// and reload.
		mMmtFirstPMGenerate = (confSettings.getProperty(MMT_PM_APPLIED,"Null").equals("Null"))?true:false;
		if (!mMmtFirstPMGenerate) {
			mMmtPMGenerate = (confSettings.getProperty(MMT_PM_APPLIED,"false").equals("true"))?true:false;
		}
		int appRegionsCount = Integer.parseInt(confSettings.getProperty(MMT_APP_COUNT,"0"));
		
		for (int appRegion = 1; appRegion<=appRegionsCount; ++appRegion) {
			// The key prefix is "MMTAppReg<n>." plus the upper-cased service name, matching the
			// "MMTAppReg<n>.<key>" keys written by saveConfigV3. Because the name follows the
			// index, "MMTAppReg1.X" never matches keys of region 10 or above.
			String appRegionID = MMT_APPREG_PREFIX+appRegion+"."+getName().toUpperCase();
			// When a key is missing, the name, core and context all fall back to the region ID
			// string itself rather than to an empty value.
			String appRegionName = confSettings.getProperty(appRegionID+MMT_APPREG_SUFFIX,appRegionID);
			CApplicationRegion currAppRegion= new CApplicationRegion();
			currAppRegion.mAppRegionName = appRegionName;
			currAppRegion.mAppRegionCore = confSettings.getProperty(appRegionID+MMT_APPREG_CORE_NAME_SUFFIX,appRegionID);
			currAppRegion.mAppRegionContext = confSettings.getProperty(appRegionID+MMT_APPREG_CONTEXT_NAME_SUFFIX,appRegionID);
			 Properties newProperties = new  Properties ();
			 // This skips the prefix and its trailing dot. Each remaining key is then re-prefixed
			 // with the upper-cased service name, so the restored per-region properties use the
			 // same keys they were saved with.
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
			 
			 // Default code, default data and reserved regions stay in the full list but are left
			 // out of the user list. Only a value that parses as "true" (case-insensitive)
			 // excludes a region.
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
				boolean isSecureFlash = currAppRegion.mConfProperties.getProperty("MEMORYMAP.Security", "NS").equals("S");
				String sAppRegRootBoot= currAppRegion.mConfProperties.getProperty("MEMORYMAP.RootBootRegion", "true");
				String szCoreName = currAppRegion.mConfProperties.getProperty("MEMORYMAP.CoreName", "");

				// The root boot semaphore is registered at most once per load. The blank check
				// stops a second FLASH region from registering it again.
				if ( (isSecureFlash || getContextFromCoreNameAndSecurity(szCoreName, true).isEmpty())
						&& ( getMcu().getParser() != null) && sAppRegRootBoot.equals("true") && mRootBootSemaphore.isBlank())  {
					mRootBootSemaphore = "S_MMT_RootBoot";
					getMcu().getParser().addSemaphore(mRootBootSemaphore, new SemaphoreTrue(mRootBootSemaphore));
				}
			}
		}
		
		linkSharedRegions();

		// Activation and the applied flag are restored only when at least one region was loaded.
		if (!mActualApplicationRegionList.isEmpty()) {
			MMTActivated();
			setMMTConfigApplied(mmtApplied);
		}
	
	}
	
	private void linkSharedRegions() {
		if (!mActualApplicationRegionList.isEmpty()) {
			// Regions are grouped by the textual StartAddress, so the same address written in two
			// spellings lands in different groups.
			Map<String, List<CApplicationRegion>> sharedlistGrouped = mActualApplicationRegionList.stream().
			    collect(Collectors.groupingBy(w -> (w.mConfProperties.getProperty("MEMORYMAP.StartAddress"))));
			
			if (sharedlistGrouped != null) {
				for(Map.Entry<String, List<CApplicationRegion>> entry :sharedlistGrouped.entrySet()) {
					List<CApplicationRegion> sharedlist = entry.getValue();
					
					if (!sharedlist.isEmpty() && sharedlist.size() > 1) {
						// In a group of two or more, the first region with ContextLink "shared"
						// becomes the master. Every other region is linked to it, and it is linked
						// back to each of them.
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
		// A value is rejected if it is not a possible value or lies outside [min, max]. Either
		// way, the diagnostic is also kept in mLastError.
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
		// Regions other than these, or a device without ETH, pass unchecked.
		return true;
	}
	
	protected boolean updateETHSize(String regName,long size) {
		final Long unitSize = Long.valueOf(getMemInfoExtractor().getETHInfoExtractor().mCurDescriptorsizeUnitValue);

		IP ethIP =getMcu().getIP("ETH");
		if (ethIP!=null){
			getMemInfoExtractor().getETHInfoExtractor();
			if(regName.equalsIgnoreCase("RxDescripSection")) {
				// Descriptor sections are checked as a count: size divided by the descriptor unit
				// size. For example, 96 bytes with a unit of 24 gives 4 descriptors. The Rx pool
				// is checked in bytes as given.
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

}
