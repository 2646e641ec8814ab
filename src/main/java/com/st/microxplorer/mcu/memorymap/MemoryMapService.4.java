package com.st.microxplorer.mcu.memorymap;
import com.st.microxplorer.mcu.Context;
import com.st.microxplorer.mcu.RefParameter;
import com.st.microxplorer.mcu.Service;
import com.st.microxplorer.util.SemaphoreTrue;

import java.beans.PropertyChangeListener;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MemoryMapService extends Service implements IMemoryMapService, PropertyChangeListener {

	/***
	 * This class manages all registered ApplicationRegion address details
	 */
	class CApplicationRegion{
		/**
		 * ApplicationRegion name 
		 */
		String mAppRegionName;
		String mAppRegionSecurity;
		String mAppRegionCore;
		String mAppRegionContext;
		/**
		 * configuration properties
		 */
		Properties mConfProperties;
		/**
		 * List of alias address associated with this address.
		 */
		List<CApplicationRegion> mAliasAssociatedRegion=new LinkedList<CApplicationRegion>();
		/**
		 * List of linked associated with this address.
		 */
		List<CApplicationRegion> mlinkedAssociatedRegion=new LinkedList<CApplicationRegion>();
		/**
		 * Constructor.
		 */
		CApplicationRegion(){
			mAppRegionName ="";
			mAppRegionSecurity ="";
			mAppRegionCore="";
			mAppRegionContext ="";
			mConfProperties=new Properties();
		}
	};
	/**
	 * log4j logger.
	 */
	static final Logger log = LogManager.getLogger(MemoryMapService.class.getName());
	/**
	 * true when MMT is applied.
	 */
	private boolean    mMmtApplied = false;

	private MemoryMapping mMemoryMapping=null;
	/**
	 * List of the actual application regions.
	 */
	final LinkedList<CApplicationRegion> mActualApplicationRegionList = new LinkedList<CApplicationRegion> ();
	private String mLastError = "" ;
	/**
	 * Semaphore managing the rootboot register retention.
	 */
	private String mRootBootSemaphore="";

	IHwResourcesManager mHwResourcesManager=null;

	IMemoryMapBuilder mBuilder=null;

	/**
	 * The selected application region.
	 */
	private CApplicationRegion mActiveAppRegion;
	
	/**
	 * Table to keep track on all reserved address range exclusively reseved for each context
	 * Key is the Context, Value maps reserved region names to their attributes
	 */
	Map<Context, LinkedHashMap< String, Vector<String> > > resrvedMemRegionsMap;
	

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
		// An unchanged value is accepted without range checks, builder calls or events.
		if( getParameterValue(parameter, null).equals(value) )
			return true;
		RefParameter refP = getRefParameter(parameter);
		// test of range value
		if (refP.getType().startsWith("hex")) {
			// Drops the two-character prefix before parsing, e.g. "0x1000" gives "1000" = 4096,
			// which is checked against min/max. The value is rebuilt with a lowercase "0x" before
			// the possible-value check.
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
		// Read before the switch because the cases change values and the active region. It feeds
		// the alias and context-linked updates.
		long prevStart=Long.decode( getParameterValue("StartAddress",null));
		boolean addressChanged=false;
		long start=0;
		long size=0;
		switch (parameter) {
		case "RootBootRegion":
			// Without a parser the builder is not consulted, but the value is still stored below.
			if (getMcu().getParser() == null)
				break;
			// At most one root-boot semaphore is registered. "false" leaves none.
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

			// Returns directly, so the generic store and event firing after the switch do not run
			// for Name.
			return setAppRegionName(mActiveAppRegion, value);
			}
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
			// Line 204 must run to select the original again. Any other region in the same context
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
					super.setParameterValueNoCheckOnDefault("DefaultDataRegion", "false", id);
					String newName = range.getName()+"0";
					newName = checkDefaultDataNameRegion(newName, lActiveAppRegContextName, 0);
					lApplicationRegion.mAppRegionName=newName;
					setAppRegionName(lApplicationRegion,newName);
				}	
			}

			setActiveAppRegion(currentReg);
			currentReg.mAppRegionName = "RAM";
			RefParameter mParamThreadX = getParameter("ThreadXHeapRegion");
			if("true".equals(getParameterValue(mParamThreadX))) {
				super.setParameterValueNoCheckOnDefault("ThreadXHeapRegion", "false", id);
			}
			setAppRegionName(currentReg, "RAM");
			if( getMcu().getCores().size() > 1 ) {
				if( "DIE450".equals(getMcu().getDie()) ) {
					// Recursive call through this method for the DIE450 multi-core case, followed
					// by re-selecting the active region.
					setParameterValueNoCheckOnDefault("Shared", "false", id);
					setActiveAppRegion(mActiveAppRegion);
				}
			}
			break;	}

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
					MemoryMapping.MemoryRange prevRange = mMemoryMapping.getMemoryRangeFromAddress(prevStart);
					MemoryMapping.MemoryRange newRange = mMemoryMapping.getMemoryRangeFromAddress(start);
					if( prevRange != newRange ) {
						// Error if this is a default region
						String lValue = getParameterValue("DefaultCodeRegion",null);
						// The ternary binds last, so this is (not default Code and
						// DefaultDataRegion present) ? DefaultDataRegion == "true" : false. A
						// default Code region is therefore never treated as default here.
						boolean isDefaultRegion =  !(lValue.equals("true")) && getParameterValue("DefaultDataRegion",null)!= null ? getParameterValue("DefaultDataRegion",null).equals("true"):false;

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
							// moveAppRegToNewRange's result is returned directly, so the builder
							// call, the alias update and the stored-value update below are skipped
							// on this path.
							return moveAppRegToNewRange(mActiveAppRegion, start);
						} 
						else if ( newRange.getSecurity() != prevRange.getSecurity()) {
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
							// The gap between old and new start, e.g. prevStart 0x1000 and start
							// 0x3000 give tempStart 0x1000 and tempSize 0x2000. If a reserved
							// range lies in that gap, the region is moved instead of updated in
							// place.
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
				// The builder must accept the change before aliases are moved.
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
				updateContextLikedAppReg(prevStart, start, size);
		break;
		case "Size": {
				// prevStart equals start in this case, and addressChanged stays false.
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
		case "Shared":	{
			if( (getMcu().getCores().size() > 1) && getMcu().getFamily().equals("STM32H7") && !"DIE485".equals(getMcu().getDie()) ) {
				CApplicationRegion currentRegion=mActiveAppRegion;
				// Linked regions are always dropped first, so both "true" and "false" rebuild from
				// a clean state.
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
						// On failure the exclusive aliases are restored and Shared is forced back
						// to false. Those calls may overwrite mLastError, so the original message
						// is saved and put back.
						addReservedAliasedRegion(currentRegion);
						this.setParameterValue("Shared","false");
						mLastError= msgError;
						return false;
					}
				}
				setActiveAppRegion(currentRegion);
			}		
			break;	}
		case "Security": {
			boolean needToMove = false;
			// The builder decides whether the security change needs the region to move to another
			// hardware range.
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
				// The context is secure unless the value is "NS" or "T0". Only external-memory
				// regions follow security with their context.
				String newContextName = getContextFromCoreNameAndSecurity(mActiveAppRegion.mAppRegionCore, !( ("NS".equals(value) || ("T0".equals(value))) ) );
				mActiveAppRegion.mAppRegionContext = newContextName;
				// Firing is disabled so the ContextName write does not trigger a context-name
				// update. The previous state is restored, not forced on.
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
		// Firing stays off while storing to avoid a loop back into this method. It is restored on
		// both the failure and the success path.
		setFire(false); // inhibit loop call to pcEnable
		// The value is stored only if the switch left it different.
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
			// The memory-map-derived ETH settings are refreshed after every accepted change on
			// this family.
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
		CApplicationRegion saveCurrentRegion=mActiveAppRegion;
		List<CApplicationRegion> copyOfAliasRegion = new LinkedList<>();
		// Iterates over a copy because entries are removed from the live list inside the loop.
		copyOfAliasRegion.addAll(((CApplicationRegion) currentRegion).mlinkedAssociatedRegion);
		for (CApplicationRegion oldAliasReserved : copyOfAliasRegion) {
			setActiveAppRegion(oldAliasReserved);
			String reserved = getParameterValue("ReservedRegion",null) == null ? "false" : getParameterValue("ReservedRegion",null);
			// reserved regions are removed without notifying the builder
			if(reserved.equalsIgnoreCase("true")) {
				// Only reserved linked regions are removed without the builder. The flag is reset
				// after each region, so it never leaks to the next one.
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
		long lEndAddress=address+size-1;
		LinkedHashMap< String, Vector<String> > resrvedMemRegions = resrvedMemRegionsMap.get(context);
		// No reserved regions for the context means any update passes.
		if( (resrvedMemRegions == null )|| resrvedMemRegions.isEmpty() ) return true;
		 
		// The previous end and the reserved end are one past the last byte, while lEndAddress is
		// the last byte itself. Example: previous range 0x1000 with size 0x1000, reserved block at
		// 0x1800 with size 0x100: the block lies inside, so a new start of 0x1900 is refused.
		long lPrevEndAddress=PrevAddress+prevSize;
		for(String regName : resrvedMemRegions.keySet()) {

			Vector<String> attribReg = resrvedMemRegions.get(regName);
			String regionName=regName;
			// Index 1 of the attribute vector holds the reserved start and index 2 its size, both
			// in a form Long.decode accepts.
			long startAdd = Long.decode(attribReg.get(1));
			int sizeUnit = 1;
			long lSize = Long.decode(attribReg.get(2)) * sizeUnit;
			long lResEndAddress=startAdd+lSize;
			// reserved region inside the previous range
			if( (startAdd >= PrevAddress) &&
				(lResEndAddress <= lPrevEndAddress)
			){
				if( (startAdd < address) || (lResEndAddress > lEndAddress) ) {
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

		if(!isUniqueAppRegName(newName, lActiveAppRegContextName)) {
			// isUniqueAppRegName left an error message; it is cleared because a renamed name is
			// not a failure.
			mLastError = "";
			String newPref = String.valueOf( newIndx++) ;
			// Every digit is replaced, e.g. "R2AM0" with index 3 becomes "R3AM3". The first retry
			// uses index 0, so "X0" is checked again unchanged before "X1". Recursion stops only
			// on a unique name.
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
		RefParameter lParam=null;
		CApplicationRegion currentReg=mActiveAppRegion;
		// The active region is included too, so its own name counts as taken. Both exits restore
		// the region that was active on entry.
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
			// The first context matching both core and security wins.
			if( lContext.getCoreName().equals(coreName) && lContext.isSecure() == isSecure ) return lContext.getName();
		}

		return "";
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
			destRegionName=curRegionName.substring(0,curRegionName.length()-2)+"_NS";
			// From here coreName holds a context name, not a core name.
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
		// Snapshot used to restore the configuration if the switch fails.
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
				mActiveAppRegion = (CApplicationRegion) addAppRegion(lMemoryRange.getBaseAddress()+offset, curAppRegSize, curAppRegSizeUnit, curAppRegCoreName, curAppRegName, null);

				if(mActiveAppRegion != null ) {
					// If the new region already has the requested security, the builder is not
					// called.
					if( value.equals(	getParameterValue("Security",null)	)){
						return true;
					}
					if( ! mBuilder.onUpdateAppRegion(parameter,value) ){
						mLastError=mBuilder.getPublicErrorMsg();
						log.error(mLastError);
						// restore the initial Application region
						removeAppRegion(mActiveAppRegion);
						CApplicationRegion newApplicationRegion = (CApplicationRegion) addAppRegion(prevStart, byteSize, sizeUnit, coreName,name, null);
						// restore the initial configuration
						super.loadConfigV3(lConfProperties, getMcu());
						mActiveAppRegion = newApplicationRegion;
						return false;
					}else return true;
				}
				// revert to the initial Application Region
				else{
					// Keeps the message from the failed add across the restore call.
					String lBuilderErrorMsg = mLastError;
					mLastError = "Issue when trying to switch this region to a different secure location";
					mActiveAppRegion = (CApplicationRegion) addAppRegion(prevStart, byteSize, sizeUnit, coreName,name, null);
					mLastError = lBuilderErrorMsg;
					super.loadConfigV3(lConfProperties, getMcu());
					log.error(mLastError);
					return false;
				}
			}// if
		}// for

		// Reached only when no aliased range carries the destination name.
		mLastError = "Fail to change security with switch of hardware region";

				log.error(mLastError);

				return false;
	}
}
