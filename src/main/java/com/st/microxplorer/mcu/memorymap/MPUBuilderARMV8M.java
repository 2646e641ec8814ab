package com.st.microxplorer.mcu.memorymap;

import com.st.microxplorer.codegenerator.CodeGenerator;
import com.st.microxplorer.mcu.IP;
import com.st.microxplorer.mcu.Mcu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This is the MPU builder for Cortex-M33
 *
 */
public class MPUBuilderARMV8M extends MPUBuilder {

	static final Logger log = LogManager.getLogger(MPUBuilderARMV8M.class.getName());
	
	protected static final String MPU_NS_IP_NAME = "CORTEX_M33_NS";
	protected static final String MPU_S_IP_NAME = "CORTEX_M33_S";
	
	/**
	 * These fields are static and shared by every instance. Each init call overwrites them, and
	 * mMpu_S is reset to null when TrustZone is off.
	 */
	protected static IP mMpu_S;
	protected static IP mMpu_NS;

	private List<MpuRegion> mListOfMpuRegs_S = new ArrayList<>();
	private List<MpuRegion> mListOfMpuRegs_NS = new ArrayList<>();
	private List<MpuRegion> mSavedListOfMpuRegs_S = new ArrayList<>();
	private List<MpuRegion> mSavedListOfMpuRegs_NS = new ArrayList<>();
	private int mMaxNbOfMpuRegs_S;
	private int mMaxNbOfMpuRegs_NS;

	/**
	 * ARMv8-M provides eight memory attribute slots per MPU.
	 */
	private static final int mMaxNbOfMpuAttributs = 8;
	
	/**
	 * Constructor the MPUBuilder
	 * 
	 * @param mcu The Mcu
	 * @param hrm Hardware resources manager
	 * @param service The Memory Map service
	 */
	protected MPUBuilderARMV8M(Mcu mcu, IHwResourcesManager hrm, IMemoryMapService service) {
		mHrm = hrm;
		mService = service;
		mMcu = mcu;
	}
	
	/**
	 * Initialize the MPU builder.
	 */
	@Override
	public boolean init() {

		mIsInitialized = false;

		mMpu_NS = mMcu.getIP(MPU_NS_IP_NAME);
		if (mMpu_NS == null) {
			log.debug("Cannot get ip " + MPU_NS_IP_NAME);
		} 
		// The non-secure list is always registered; the secure list is registered only with
		// TrustZone.
		mListOfMpuRegsMap.put(MPU_NS_IP_NAME, mListOfMpuRegs_NS);
		mMpu_S = null;
		if (mIsTzen) {
			mMpu_S = mMcu.getIP(MPU_S_IP_NAME);
			if (mMpu_S == null) {
				log.debug("Cannot get ip " + MPU_S_IP_NAME);
			}
			mListOfMpuRegsMap.put(MPU_S_IP_NAME, mListOfMpuRegs_S);
		}

		mListOfMPUAttributsMap = new HashMap<>();
		
		// A missing MPU IP is not treated as an error, but the builder stays uninitialized, so
		// every later call fails its initialization check.
		if (mMpu_NS == null || (mIsTzen && mMpu_S == null)) {
			return true;
		}

		mMaxNbOfMpuRegs_S = mHrm.getNbSecureMpuRegions(mMcu.getCore());
		mMaxNbOfMpuRegs_NS = mHrm.getNbNonSecureMpuRegions(mMcu.getCore());
		// Initialization fails only when both sides have no regions; one side with zero is
		// accepted.
		if (mMaxNbOfMpuRegs_S == 0 && mMaxNbOfMpuRegs_NS == 0) {
			log.error("No MPU region for the core " + mMcu.getCore());
			return false;
		}
		
		// STM32WBA and STM32H5 use the mixed-case device attribute names
		if (mMcu.getFamily().equals("STM32WBA") || mMcu.getFamily().equals("STM32H5")) {
			// Entries are indexed by MpuDevice ordinal, so their order must follow that enum.
			MPU_PARAM_DEVICE_ATTRIBUTE_PossibleValues = new String[]{
					"MPU_DEVICE_nGnRnE",  // IMemoryMapBuilder.MpuDevice.NGNRNE
					"MPU_DEVICE_nGnRE",		// IMemoryMapBuilder.MpuDevice.NGNRE
					"MPU_DEVICE_nGRE",		// IMemoryMapBuilder.MpuDevice.NGRE
					"MPU_DEVICE_GRE",		// IMemoryMapBuilder.MpuDevice.GRE
				};
		} else {
			MPU_PARAM_DEVICE_ATTRIBUTE_PossibleValues = new String[]{
					"MPU_DEVICE_NGNRNE",
					"MPU_DEVICE_NGNRE",
					"MPU_DEVICE_NGNRE",
					"MPU_DEVICE_GRE",
				};
		}

		mIsInitialized = true;

		return true;
	}
	
	/**
	 * De-initialize the MPU builder
	 */
	@Override
	public void deInit() {
		// The lists are cleared instead of replaced because mListOfMpuRegsMap holds these same
		// objects. The saved lists are left untouched.
		mListOfMpuRegs_S.clear();
		mListOfMpuRegs_NS.clear();
		mListOfMPUAttributsMap = new HashMap<>();

		mIsInitialized = false;	
	}
	
	/**
	 * Add a new memory region to the MPU builder and map it into the MPU
	 * associated to the current mMemoryMapStartAddr and mMemoryMapSize.
	 * 
	 * @return true if success, false otherwise.
	 * @note    The actual MPU config is possible only if no error happened
	 *           and the MMT config has been applied by the user.
	 */
	@Override
	public boolean onAddAppRegion() {

		clearErrorMsg();
		
		if (!mIsInitialized) {
			log.error("Called MPUBuilder function before MPUBuilder has been initialized!");
			setInternalErrorMsg("MMT initialization issue!");
			return false;
		}

		// Base addresses must be multiples of 32 bytes: 0x20000020 passes the 0x1F mask and
		// 0x20000010 fails it, because ARMv8-M MPU regions are defined with 32-byte granularity.
		if ((mMemoryMapStartAddr & 0x1FL) != 0L) {
			String error = "The start address 0x" + Long.toHexString(mMemoryMapStartAddr) +
							" is not aligned to 32 bytes (0x" + String.format("%X", 32) + ")!";
			log.error(error);
			setPublicErrorMsg(error);
			return false;
		}

		// The size must also be a multiple of 32, so start + size - 1 ends on a byte whose low
		// five bits are all set. For example, start 0x20000000 with size 0x400 gives limit
		// 0x200003FF.
		if ((mMemoryMapSize & 0x1FL) != 0L) {
			String error = "The size of " + mMemoryMapSize + " bytes is not aligned to 32 bytes (0x" +
							String.format("%X", 32) + ")!";
			log.error(error);
			setPublicErrorMsg(error);
			return false;
		}
		
		// During replay or an address or size update, the attribute fields already hold the values
		// to keep, so defaults are derived only for a fresh region.
		if (!mReplayOnGoing && !mUpdateAddrOngoing && !mUpdateSizeOngoing) {

			MemoryRegion hwMemReg = mHrm.getMemoryRegion(mMemoryMapStartAddr);
			if (hwMemReg == null) {
				String err = "Cannot find MemoryRegion for the address 0x" + String.format("%1$08X", mMemoryMapStartAddr);
				log.error(err);
				setPublicErrorMsg(err);
				return false;
			}

			// Set mMemoryMapAP according to the memory access and the privileged property
			boolean isRW = hwMemReg.getAccess().contains("w");

			IMemoryProtectionController mpc = getMPCWithAddress(mMemoryMapStartAddr);
			// A missing MPC is tolerated only for the DIE484 part
			boolean isPrivileged = false;
			if (mpc == null) {
				if (!mMcu.getDie().equals("DIE484")) {
					String err = "Cannot find MemoryProtectionController for the address 0x" + String.format("%1$08X", mMemoryMapStartAddr);
					log.error(err);
					setPublicErrorMsg(err);
					return false;
				}
			} else {
				// A "p" in the controller type marks the region as privileged.
				isPrivileged = mpc.getType().contains("p");
			}

			IMemoryMapBuilder.AP ap = decodeAP(isRW, isPrivileged);

			if (!setParam(mMemMapIp, "AP", ap.toString())) {
				String err = "Cannot set AP parameter " + ap.toString();
				log.error(err);
				setPublicErrorMsg(err);
				return false;
			}
			mMemoryMapAP = ap;

			// Set mMemoryMapXN according to the memory addr
			IMemoryMapBuilder.XN defaultXN = getDefaultXN(mMemoryMapStartAddr);
			if (!setParam(mMemMapIp, "XN", defaultXN.toString())) {
				String err = "Cannot set XN parameter " + defaultXN.toString();
				log.error(err);
				setPublicErrorMsg(err);
				return false;
			}
			mMemoryMapXN = defaultXN;

			// Set mMemoryMapShareability to the default value
			if (!setParam(mMemMapIp, "Shareability", DEFAULT_SHAREABILITY.toString())) {
				String err = "Cannot set Shareability parameter " + DEFAULT_SHAREABILITY.toString();
				log.error(err);
				setPublicErrorMsg(err);
				return false;
			}
			mMemoryMapShareability = DEFAULT_SHAREABILITY;

			//  Set mMemoryMapCacheability according to the memory access
			IMemoryMapBuilder.Cacheability c = getRecommandedCacheability(mMemoryMapStartAddr, isRW);
			// External memory that is accessed at its physical address is forced to non-cacheable,
			// overriding the recommended value.
			if (hwMemReg.isExternal()) {
				// External memory accessed at its physical address is not cacheable
				if (hwMemReg.getStart() == hwMemReg.getPhysical()) {
					c = IMemoryMapBuilder.Cacheability.NonCacheable;
				}
			}
			if (!setParam(mMemMapIp, "Cacheability", c.toString())) {
				String err = "Cannot set Cacheability parameter " + c.toString();
				log.error(err);
				setPublicErrorMsg(err);
				return false;
			}
			mMemoryMapCacheability = c;
		}
		
		MpuRegion reg = new MpuRegion(mMemoryMapStartAddr, (mMemoryMapStartAddr + mMemoryMapSize), 
									  mMemoryMapAP, mMemoryMapXN, mMemoryMapShareability, 
									  mMemoryMapCacheability, mMemoryMapContextName);

		// Only Advanced carries the write policy, allocation and transient values; other
		// cacheabilities use the shorter constructor.
		if (mMemoryMapCacheability == IMemoryMapBuilder.Cacheability.Advanced)
			reg = new MpuRegion(mMemoryMapStartAddr, (mMemoryMapStartAddr + mMemoryMapSize), 
								mMemoryMapAP, mMemoryMapXN, mMemoryMapShareability, mMemoryMapCacheability,
								mMemoryMapWritePolicy, mMemoryMapRAllocate, mMemoryMapWAllocate, mMemoryMapTransient, 
								mMemoryMapContextName);
		
		List<MpuRegion> destList = isSecureMemoryMap() ? mListOfMpuRegs_S : mListOfMpuRegs_NS;
		if (!insert(destList, reg, allAttributsAreDefault(reg))) {
			String err = "Cannot insert region at 0x" + String.format("%1$08X", mMemoryMapStartAddr) + 
						 " with the size of 0x" + String.format("%1$08X", mMemoryMapSize) + ": " + getPublicErrorMsg();
			log.error(err);
			setPublicErrorMsg(err);
			return false;
		}
	    
		printMpuRegionsList(mListOfMpuRegs_NS, "onAddAppRegion: " + MPU_NS_IP_NAME);

		if (mIsTzen)
			printMpuRegionsList(mListOfMpuRegs_S, "onAddAppRegion: " + MPU_S_IP_NAME);
		
		// MPU IP parameters are written only after the MMT config has been applied. Before that,
		// only the region lists change.
		if (mService.getMMTConfigApplied()) {
			if (!updateMPU(isSecureMemoryMap())) {	
				String msg = "Updating " + (isSecureMemoryMap() ? MPU_S_IP_NAME : MPU_NS_IP_NAME) + " by MMT has failed!";
				log.error(msg);
				setPublicErrorMsg(msg);
			}

			// An aliased region affects both MPUs. A failed update of the first MPU records the
			// message and continues; only a failure on the aliased side returns false.
			if (isTZAliased(mMemoryMapStartAddr, mMemoryMapSize)) {
				if (!updateMPU(!isSecureMemoryMap())) {	
					String msg = "Updating " + (!isSecureMemoryMap() ? MPU_NS_IP_NAME : MPU_S_IP_NAME) + " by MMT has failed!";
					log.error(msg);
					setPublicErrorMsg(msg);
					return false;
				}
			}
		}
		
		return true;
	}
	
	/**
	 * Remove the current MpuRegion(s) where mMemoryMapStartAddr belongs to from the MPU and delete it for the MPU builder
 	 *
     * @return true if success, false otherwise.
     */
	@Override
    public boolean onRemoveAppRegion() {

		clearErrorMsg();
     	
		if (!mIsInitialized) {
			log.error("Called MPUBuilder function before MPUBuilder has been initialized!");
			setInternalErrorMsg("MMT initialization issue!");
			return false;
		}

		List<MpuRegion> destList = isSecureMemoryMap() ? mListOfMpuRegs_S : mListOfMpuRegs_NS;
		MpuRegion foundReg = findMpuRegion(destList, mMemoryMapStartAddr);
		if (foundReg == null) {
			// Regions with only default attributes are never stored, so finding no region is
			// expected in that case.
			if (!allAttributsAreDefault()) {
				log.error("Cannot find the MpuRegion for the address 0x" + String.format("%1$08X", mMemoryMapStartAddr));
				return false;
			}
			
			return true;
		}

		if (!removeAppReg(destList, mMemoryMapStartAddr, foundReg)) {
			return false;
		}
		
		// Avoid to check for DB < 6.0.140
		if (!CodeGenerator.isDBversionOlderThan("DB.6.0.140")) {
			extractAllAtributes(destList);	
			if (exceedMaxMpuAttributes()) {
				setPublicErrorMsg("No more MPU attribute available!");
				return false;
			}
		}

		printMpuRegionsList(mListOfMpuRegs_NS, "onRemoveAppRegion: " + MPU_NS_IP_NAME);
		
		if (mIsTzen)
			printMpuRegionsList(mListOfMpuRegs_S, "onRemoveAppRegion: " + MPU_S_IP_NAME);
		
		if (mService.getMMTConfigApplied()) {
			if (!updateMPU(isSecureMemoryMap())) {	
				String msg = "Updating " + (isSecureMemoryMap() ? MPU_S_IP_NAME : MPU_NS_IP_NAME) + " by MMT has failed!";
				log.error(msg);
				setPublicErrorMsg(msg);
			}

			if (isTZAliased(mMemoryMapStartAddr, mMemoryMapSize)) {
				if (!updateMPU(!isSecureMemoryMap())) {	
					String msg = "Updating " + (!isSecureMemoryMap() ? MPU_NS_IP_NAME : MPU_S_IP_NAME) + " by MMT has failed!";
					log.error(msg);
					setPublicErrorMsg(msg);
					return false;
				}
			}
		}
		
		return true;
	}
    
	/**
	 * Set the isControlledByMMT value of the MPU.
	 * isControlledByMMT means that the CPU Control parameters will be modified by MMT.
	 * If isControlledByMMT is true, it means that a change of these parameters will be overwritten by MMT.
	 * If isControlledByMMT is false, it means that a change of these parameters will not be overwritten by MMT.
	 * @param applied true = the MPU has been applied
	 *                false = the MPU has not been applied yet
	 * @return true if success, false otherwise
	 */
	@Override
	public boolean onSetMMTConfigApplied(boolean applied) {

		clearErrorMsg();
		
		if (!mIsInitialized) {
			log.error("Called MPUBuilder function before MPUBuilder has been initialized!");
			setInternalErrorMsg("MMT initialization issue!");
			return false;
		}

		// Only the non-secure flag is saved. On failure both MPUs are set back to that one value,
		// including the secure one.
		boolean savedVal = mMpu_NS.isControlledByMMT(null);
		mMpu_NS.setControlledByMMT(applied);
		
		if (mIsTzen) {
			mMpu_S.setControlledByMMT(applied);
		}
		
		// With TrustZone, the secure MPU is written before the non-secure one. A failure on either
		// side rolls back the control flags but not the parameters already written.
		if (applied) {
			if (mIsTzen) {
				if (!updateMPU(true)) {
					mMpu_NS.setControlledByMMT(savedVal);
					mMpu_S.setControlledByMMT(savedVal);
					String msg = "Updating " + MPU_S_IP_NAME + " by MMT has failed!";
					log.error(msg);
					setPublicErrorMsg(msg);
					return false;
				}
			}
		
			if (!updateMPU(false)) {	
				if (mIsTzen) {
					mMpu_S.setControlledByMMT(savedVal);
				}
				mMpu_NS.setControlledByMMT(savedVal);
				String msg = "Updating " + MPU_NS_IP_NAME + " by MMT has failed!";
				log.error(msg);
				setPublicErrorMsg(msg);
				return false;
			}
		} else {
			((MemoryMapService) mService).registerForRefreshMMTControlIP(MPU_NS_IP_NAME);
			if (mIsTzen)
				((MemoryMapService) mService).registerForRefreshMMTControlIP(MPU_S_IP_NAME);
		}
		
		return true;
	}

	/**
	 * Update a parameter of the current MpuRegion(s) where mMemoryMapStartAddr belongs to.
	 * The new value of the paramName is paramValue.
	 * paramName can be Security, AP, XN, Shareability, Cacheability, WritePolicy, ReadAllocate,
	 * WriteAllocate or Transient; any other name is ignored.
	 * A Security change between Secure and Non Secure Callable does not modify the MPU regions.
	 * The updated MpuRegion(s) will be removed and a new updated MpuRegion will be created 
	 * in the corresponding MpuRegion list. A region left with only default attributes is removed.
	 * @param paramName The name of the parameter to be updated
	 * @param paramValue The new parameter's value 
	 * @return true if success, false otherwise
	 */
	@Override
	public boolean onUpdateAppRegion(String paramName, String paramValue) {
		
		clearErrorMsg();
		
		if (!mIsInitialized) {
			log.error("Called MPUBuilder function before MPUBuilder has been initialized!");
			setInternalErrorMsg("MMT initialization issue!");
			return false;
		}
		
		List<MpuRegion> destList = isSecureMemoryMap() ? mListOfMpuRegs_S : mListOfMpuRegs_NS;
		MpuRegion foundReg = findMpuRegion(destList, mMemoryMapStartAddr);
		boolean hasOneAppReg = false;
		if (foundReg == null) {
			// This depends on the exact wording of the message set when the hardware memory region
			// lookup fails in onAddAppRegion. Changing either text breaks this early exit.
			if (getPublicErrorMsg().contains("Cannot find MemoryRegion for the address")) {
				return false;
			}
			// No MpuRegion is expected when all the attributes are the default ones
			if (!allAttributsAreDefault()) {
				log.error("Cannot find the MpuRegion for the address 0x" + String.format("%1$08X", mMemoryMapStartAddr));
				return false;
			}
		} else {
			// Several application regions can share one MpuRegion. Only a single-owner region is
			// changed in place; a shared one is split by remove and insert below.
			hasOneAppReg = foundReg.mListOfAppRegs.size() == 1;
		}
		
		boolean updatedParam = true, isSecurityUpdate = false;
		
		List<MpuRegion> originList = destList;
		switch (paramName) {
			// Security.valueOf throws IllegalArgumentException for a name that is not a constant
			// of the enum, and the same holds for each valueOf below.
			case "Security":
				// A change between S and NSC keeps the region in the secure list
				if ((mMemoryMapSecurity == IMemoryMapBuilder.Security.S && IMemoryMapBuilder.Security.valueOf(paramValue) == IMemoryMapBuilder.Security.NSC) ||
					(mMemoryMapSecurity == IMemoryMapBuilder.Security.NSC && IMemoryMapBuilder.Security.valueOf(paramValue) == IMemoryMapBuilder.Security.S))
					return true;
				// An NS target moves the region to the non-secure list; S and NSC both go to the
				// secure list.
				destList = IMemoryMapBuilder.Security.valueOf(paramValue) == IMemoryMapBuilder.Security.NS ? 
													mListOfMpuRegs_NS : mListOfMpuRegs_S;
				isSecurityUpdate = true;
				break;
			case "AP":
				if (!handleParam(foundReg, true, hasOneAppReg, paramValue, IMemoryMapBuilder.AP.class, DEFAULT_AP))
					return false;
				mMemoryMapAP = IMemoryMapBuilder.AP.valueOf(paramValue);
				break;
			case "XN":
				if (!handleParam(foundReg, true, hasOneAppReg, paramValue, IMemoryMapBuilder.XN.class, getDefaultXN(mMemoryMapStartAddr)))
					return false;
				mMemoryMapXN = IMemoryMapBuilder.XN.valueOf(paramValue);
				break;
			case "Shareability":
				if (!handleParam(foundReg, true, hasOneAppReg, paramValue, IMemoryMapBuilder.Shareability.class, DEFAULT_SHAREABILITY))
					return false;
				mMemoryMapShareability = IMemoryMapBuilder.Shareability.valueOf(paramValue);
				break;
			case "Cacheability":
				if (!handleParam(foundReg, true, hasOneAppReg, paramValue, IMemoryMapBuilder.Cacheability.class, getDefaultCacheability(mMemoryMapStartAddr)))
					return false;
				mMemoryMapCacheability = IMemoryMapBuilder.Cacheability.valueOf(paramValue);
				// Switching to Advanced resets the write policy, allocation and transient values
				// to their defaults, so values from an earlier Advanced setting are not carried
				// over.
				if (mMemoryMapCacheability == IMemoryMapBuilder.Cacheability.Advanced) {
					mMemoryMapWritePolicy =  DEFAULT_WRITE_POLICY;
					mMemoryMapRAllocate = DEFAULT_R_ALLOCATE;
					mMemoryMapWAllocate = DEFAULT_W_ALLOCATE;
					mMemoryMapTransient = DEFAULT_TRANSIENT;
				}
				break;
			case "WritePolicy":
				if (!handleParam(foundReg, false, hasOneAppReg, paramValue, IMemoryMapBuilder.WritePolicy.class, IMemoryMapBuilder.WritePolicy.NA))
					return false;
				mMemoryMapWritePolicy = IMemoryMapBuilder.WritePolicy.valueOf(paramValue);
				break;
			case "ReadAllocate":
				if (!handleParam(foundReg, false, hasOneAppReg, paramValue, IMemoryMapBuilder.ReadAllocate.class, IMemoryMapBuilder.ReadAllocate.Y))
					return false;
				mMemoryMapRAllocate = IMemoryMapBuilder.ReadAllocate.valueOf(paramValue);
				break;
			case "WriteAllocate":
				if (!handleParam(foundReg, false, hasOneAppReg, paramValue, IMemoryMapBuilder.WriteAllocate.class, IMemoryMapBuilder.WriteAllocate.Y))
					return false;
				mMemoryMapWAllocate = IMemoryMapBuilder.WriteAllocate.valueOf(paramValue);
				break;
			case "Transient":
				if (!handleParam(foundReg, false, hasOneAppReg, paramValue, IMemoryMapBuilder.Transient.class, IMemoryMapBuilder.Transient.Y))
					return false;
				mMemoryMapTransient =  IMemoryMapBuilder.Transient.valueOf(paramValue);
				break;
			default:
				updatedParam = false;
				break;
		}
		// An unknown parameter name is accepted and changes nothing.
		if (!updatedParam) return true;
		
		MpuRegion newReg = new MpuRegion(mMemoryMapStartAddr, mMemoryMapStartAddr + mMemoryMapSize, 
				mMemoryMapAP, mMemoryMapXN, mMemoryMapShareability, mMemoryMapCacheability,
				mMemoryMapWritePolicy, mMemoryMapRAllocate, mMemoryMapWAllocate, mMemoryMapTransient,
				mMemoryMapContextName);
		String mpuName = isSecureMemoryMap() ? MPU_S_IP_NAME : MPU_NS_IP_NAME;
				
		// Without an existing region all attributes were default, so the updated values create a
		// new region.
		if (foundReg == null) {
			if (!insert(destList, newReg, allAttributsAreDefault(newReg)))
				return false;
			printMpuRegionsList(destList, "onUpdateAppRegion(" + paramName + ", " + paramValue + "): after created new MpuRegion: " + mpuName);
		} else if (hasOneAppReg && !isSecurityUpdate) {
			// A region left with only default attributes needs no MPU region and is dropped.
			if (allAttributsAreDefault(foundReg)) {
				destList.remove(foundReg);
				if (!CodeGenerator.isDBversionOlderThan("DB.6.0.140")) {
					extractAllAtributes(destList);	
					if (exceedMaxMpuAttributes()) {
						setPublicErrorMsg("No more MPU attribute available!");
						return false;
					}
				}
				printMpuRegionsList(destList, "onUpdateAppRegion(" + paramName + ", " + paramValue + "): after removed the MpuRegion: " + mpuName);
			} else {
				// Merge the updated region with its neighbours
				mergeAfterInsertOrUpdate(destList, foundReg);
				if (!CodeGenerator.isDBversionOlderThan("DB.6.0.140")) {
					extractAllAtributes(destList);	
					if (exceedMaxMpuAttributes()) {
						setPublicErrorMsg("No more MPU attribute available!");
						return false;
					}
				}
				printMpuRegionsList(destList, "onUpdateAppRegion(" + paramName + ", " + paramValue + "): after updated the param: " + mpuName);
			}
		} else {
			// A security change removes the region from the list it was in and inserts it into the
			// list for the new security.
			if (isSecurityUpdate) {
				if (!removeAppReg(originList, mMemoryMapStartAddr, foundReg))
					return false;
				// Avoid to check for DB < 6.0.140
				if (!CodeGenerator.isDBversionOlderThan("DB.6.0.140")) {
					extractAllAtributes(originList);	
					if (exceedMaxMpuAttributes()) {
						setPublicErrorMsg("No more MPU attribute available!");
						return false;
					}
				}
			} else {
				if (!removeAppReg(destList, mMemoryMapStartAddr, foundReg))
					return false;
				// Avoid to check for DB < 6.0.140
				if (!CodeGenerator.isDBversionOlderThan("DB.6.0.140")) {
					extractAllAtributes(destList);
					if (exceedMaxMpuAttributes()) {
						setPublicErrorMsg("No more MPU attribute available!");
						return false;
					}
				}
			}
			if (!insert(destList, newReg, allAttributsAreDefault(newReg)))
				return false;
			printMpuRegionsList(destList, "onUpdateAppRegion(" + paramName + ", " + paramValue + "): after created new MpuRegion: " + mpuName);
		}

		if (mService.getMMTConfigApplied()) {
			if (!updateMPU(isSecureMemoryMap())) {
				String msg = "Updating " + mpuName + " by MMT has failed!";
				log.error(msg);
				setPublicErrorMsg(msg);
				return false;
			}

			// A security change touches both lists, so both MPUs are rewritten.
			if (isSecurityUpdate && !updateMPU(!isSecureMemoryMap())) {	
				String msg = "Updating " + (!isSecureMemoryMap() ? MPU_NS_IP_NAME : MPU_S_IP_NAME) + " by MMT has failed!";
				log.error(msg);
				setPublicErrorMsg(msg);
				return false;
			}
		}
		
		return true;
	}
		
	/**
	 * Insert a MpuRegion into an MpuRegion list, then check the MPU region and attribute limits.
     * @param destList : the list in which the region will be inserted
     * @param regToInsert : the new MpuRegion that will be inserted
     * @param isAllAttributsAreDefault : true if the region has only default attributes
     * @return true if success, false if a limit is exceeded
     */
	@Override
	protected boolean insert(List<MpuRegion> destList, MpuRegion regToInsert, boolean isAllAttributsAreDefault) {
		// The result of the base insert is ignored. When a limit check below fails, the region
		// stays in destList and this method does not remove it.
		super.insert(destList, regToInsert, isAllAttributsAreDefault);
		
		// Regions are checked before attributes, so a region overflow is reported even when the
		// attributes would also overflow.
		if (exceedMaxMpuRegions()) {
			setPublicErrorMsg("No more MPU region available!");
			return false;
		}
			
		// Avoid to check for DB < 6.0.140
		if (!CodeGenerator.isDBversionOlderThan("DB.6.0.140")) {
			extractAllAtributes(destList);	
			if (exceedMaxMpuAttributes()) {
				setPublicErrorMsg("No more MPU attribute available!");
				return false;
			}
		}

		return true;
    }
	
	/**
	 * Rebuild the MPU attribute list of the current MPU from all the regions of destList.
	 * @param destList the regions whose attributes are extracted
	 */
	private void extractAllAtributes(List<MpuRegion> destList) {
		// The MPU is chosen from isSecureMemoryMap, not from destList. Its attribute entry is
		// rebuilt from scratch on every call.
		IP mpu = isSecureMemoryMap() ? mMpu_S : mMpu_NS;
		mListOfMPUAttributsMap.put(mpu.getInstanceName(), new ArrayList<>());
		for (MpuRegion reg : destList) {
			extractAttributes(reg, mListOfMPUAttributsMap.get(mpu.getInstanceName()));
		}
	}
	
	/**
	 * Save the current MpuRegion lists to the saved lists
	 */
	@Override
	protected void save() {
		// Each region is rebuilt through new MpuRegion(reg), so the saved lists hold objects
		// separate from the live lists.
		mSavedListOfMpuRegs_S.clear();
		for (MpuRegion reg : mListOfMpuRegs_S) 
			mSavedListOfMpuRegs_S.add(new MpuRegion(reg));
		
		mSavedListOfMpuRegs_NS.clear();
		for (MpuRegion reg : mListOfMpuRegs_NS) 
			mSavedListOfMpuRegs_NS.add(new MpuRegion(reg));
	}
	
	/**
	 * Restore the MpuRegion lists from the saved lists
	 */
	@Override
	protected void restore() {
		mListOfMpuRegs_S.clear();
		for (MpuRegion reg : mSavedListOfMpuRegs_S)
			mListOfMpuRegs_S.add(new MpuRegion(reg));
		
		mListOfMpuRegs_NS.clear();
		for (MpuRegion reg : mSavedListOfMpuRegs_NS)
			mListOfMpuRegs_NS.add(new MpuRegion(reg));

		// Both MPUs are rewritten after a restore. A failure is recorded and the other MPU is
		// still updated.
		if (mService.getMMTConfigApplied()) {
			if (!updateMPU(true)) {
				String msg = "Updating " + MPU_S_IP_NAME + " by MMT has failed!";
				log.error(msg);
				setPublicErrorMsg(msg);
			}

			if (!updateMPU(false)) {	
				String msg = "Updating " + MPU_NS_IP_NAME + " by MMT has failed!";
				log.error(msg);
				setPublicErrorMsg(msg);
			}
		}
	}
	
	/**
	 * @return true if the size of a current MpuRegions list exceeds its maximum number of regions, false otherwise
	 */
	@Override
	protected boolean exceedMaxMpuRegions() {
		// Either list going past its own maximum is enough. A side whose maximum is zero overflows
		// as soon as it holds one region.
		return mListOfMpuRegs_S.size() > mMaxNbOfMpuRegs_S ||
			   mListOfMpuRegs_NS.size() > mMaxNbOfMpuRegs_NS;
	}
	
	/**
	 * @return true if the size of the current MPU Attribut list exceed mMaxNbOfMpuAttributs, false otherwise
	 */
	protected boolean exceedMaxMpuAttributes() {
		IP mpu = mMpu_NS;
		mpu = isSecureMemoryMap() ? mMpu_S : mMpu_NS;
		// If no attribute list has been built yet for this MPU, that counts as within the limit.
		if (mListOfMPUAttributsMap.get(mpu.getInstanceName()) == null) return false;
		return mListOfMPUAttributsMap.get(mpu.getInstanceName()).size() > mMaxNbOfMpuAttributs;
	}
	
	/**
	 * Update the MPU accordingly to the current list of memory regions.
	 * Each memory region is configured in one MPU region; the unused MPU regions are disabled.
	 * 
	 * @param isSecureMpu true if the given MPU is secure
	 *                    false otherwise
	 * 
	 * @return true if success, false otherwise
	 */
	protected boolean updateMPU(boolean isSecureMpu) {
		
		IP mpu = mMpu_NS;
		List<MpuRegion> listOfMpuRegions = mListOfMpuRegs_NS;
		
		// Without TrustZone, the non-secure MPU and list are always used, but the region maximum
		// still follows isSecureMpu.
		if (mIsTzen) {
			mpu = isSecureMpu ? mMpu_S : mMpu_NS;
			listOfMpuRegions = isSecureMpu ? mListOfMpuRegs_S : mListOfMpuRegs_NS;
		}
		
		int maxNbOfMpuRegions = isSecureMpu ? mMaxNbOfMpuRegs_S : mMaxNbOfMpuRegs_NS;
		
		// Older databases use the base class writer; newer ones use the attribute-aware override
		// below.
		if (CodeGenerator.isDBversionOlderThan("DB.6.0.140"))
			return super.updateMPU(mpu, listOfMpuRegions, maxNbOfMpuRegions);
		else
			return updateMPU(mpu, listOfMpuRegions, maxNbOfMpuRegions);
	}
	
	@Override
	protected boolean updateMPU(IP mpu, List<MpuRegion> listOfMpuRegions, int maxNbOfMpuRegions) {

		// An empty list disables the whole MPU with "__NULL"; all its slots are disabled below.
		if (listOfMpuRegions.isEmpty()) {
			if (!setParam(mpu, "MPU_Control", "__NULL")) {
				String err = "Disable MPU for " + mpu.getInstanceName() + " has failed!";
				log.error(err);
				setPublicErrorMsg(err);
				return false;
			}
		} else if (!setParam(mpu, "MPU_Control", "MPU_PRIVILEGED_DEFAULT")) {
			String err = "Enable MPU for " + mpu.getInstanceName() + " has failed!";
			log.error(err);
			setPublicErrorMsg(err);
			return false;
		}

		// MPU region numbers follow list order, from 0 to size - 1.
		int regionIdx = 0;
		List<MPUAttribut> attributsList = new ArrayList<>();
		for (MpuRegion reg : listOfMpuRegions) {
			String refModeName = "Cortex_Memory_Protection_Unit_Region" + regionIdx + "_Settings";
			if (!setParam(mpu, "Enable", "MPU_REGION_ENABLE", refModeName)) 
				return false;
			if (!setParam(mpu, "Number", "MPU_REGION_NUMBER" + regionIdx, refModeName)) 
				return false;
			if (!setParam(mpu, "BaseAddress", "0x" + String.format("%1$08X", reg.mStartAddr), refModeName)) 
				return false;
			// LimitAddress is inclusive while MpuRegion keeps an exclusive end, hence the minus
			// one. An end of 0x20000400 is written as 0x200003FF.
			if (!setParam(mpu, "LimitAddress", "0x" + String.format("%1$08X", reg.mExclusiveEndAddr - 1L), refModeName)) 
				return false; 
			if (!setParam(mpu, "AccessPermission", MPU_PARAM_AP_PossibleValues[reg.mAP.ordinal()], refModeName)) 
				return false;
			if (!setParam(mpu, "DisableExec", MPU_PARAM_XN_PossibleValues[reg.mXN.ordinal()], refModeName)) 
				return false;
			if (!setParam(mpu, "IsShareable", MPU_PARAM_SH_PossibleValues[reg.mShareability.ordinal()], refModeName)) 
				return false;
			
			extractAttributes(reg, attributsList);
			
			regionIdx++;
		}

		// Slots past the used regions are disabled up to the maximum. With 3 regions and a maximum
		// of 8, slots 3 to 7 are cleared.
		for (int i = regionIdx; i < maxNbOfMpuRegions; ++i) {
			String refModeName = "Cortex_Memory_Protection_Unit_Region" + i + "_Settings";
			if (!setParam(mpu, "Enable", "__NULL", refModeName)) 
				return false;
		}
		 
		// Attributes are written before any AttributesIndex, so the indexes below point into the
		// final attribute list. A failure aborts the update.
		if (!updateMpuAttributes(mpu, attributsList))
			return false;
		
		regionIdx = 0;
		for (MpuRegion reg : listOfMpuRegions) {
			String refModeName = "Cortex_Memory_Protection_Unit_Region" + regionIdx + "_Settings";
			// A region's attribute index is its position in attributsList, found with compareTo.
			// Returning -1 aborts after the earlier parameters have already been written.
			MPUAttribut attribut = attributsList.stream().filter(c -> c.compareTo(reg.getmAttribute()) == 0).findFirst().orElse(null);
			int attributeIndex = attributsList.indexOf(attribut);
			
			if (attributeIndex != -1) {
				if (!setParam(mpu, "AttributesIndex", "MPU_ATTRIBUTES_NUMBER" + attributeIndex, refModeName))
					return false;
			} else {
				return false;
			}
			
			regionIdx++;
		}
		
		((MemoryMapService) mService).registerForRefreshMMTControlIP(mpu.getName());

		return true;
	}
	
	/**
	 * Records attributsList as this MPU's attribute list, then writes one attribute block per
	 * entry. A null ref mode means the attribute parameters are set outside any region mode.
	 */
	private boolean updateMpuAttributes(IP mpu, List<MPUAttribut> attributsList) {
		
		String refModeAtributName = null;
		
		// Update parameters regarding the MPU attributes
		mListOfMPUAttributsMap.put(mpu.getInstanceName(), attributsList);

		int attributIdx = 0;
		for (MPUAttribut attribut : attributsList) {
			// MPU Attributes
			if (!setParam(mpu, "Attributes" + attributIdx, "MPU_ATTRIBUTES_NUMBER" + attributIdx, refModeAtributName)) 
				return false;
			// MPU_MemoryType
			if (!setParam(mpu, "Memorytype" + attributIdx, MPU_PARAM_MEMORY_TYPE_PossibleValues[attribut.mMemoryType.ordinal()], refModeAtributName)) 
				return false;
			// MPU_W_Policy
			if (attribut.mWritePolicy != IMemoryMapBuilder.WritePolicy.NA &&
				!setParam(mpu, "CacheableAttribute" + attributIdx, MPU_PARAM_W_POLICY_PossibleValues[attribut.mWritePolicy.ordinal()], refModeAtributName)) 
				return false;
			// MPU_Transient
			if (attribut.mTransient != IMemoryMapBuilder.Transient.NA &&
				!setParam(mpu, "TransientAttribute" + attributIdx, MPU_PARAM_TRANSIENT_PossibleValues[attribut.mTransient.ordinal()], refModeAtributName)) 
				return false;
			// MPU_Allocate
			if (attribut.mAllocatePermission != IMemoryMapBuilder.MpuAllocatePermission.NA &&
				!setParam(mpu, "AllocateAttribute" + attributIdx, MPU_PARAM_ALLOCATE_PERMISSION_PossibleValues[attribut.mAllocatePermission.ordinal()], refModeAtributName)) 
				return false;
			// MPU_Device
			if (attribut.mMpuDevice != IMemoryMapBuilder.MpuDevice.NA &&
				!setParam(mpu, "DeviceAttribute" + attributIdx, MPU_PARAM_DEVICE_ATTRIBUTE_PossibleValues[attribut.mMpuDevice.ordinal()], refModeAtributName)) 
				return false;

			attributIdx++;
		}

		// Unused attribute slots are cleared up to the limit of 8. With 2 attributes, slots 2 to 7
		// get "__NULL".
		for (int i = attributIdx; i < mMaxNbOfMpuAttributs; ++i) {
			if (!setParam(mpu, "Attributes" + i, "__NULL", refModeAtributName)) 
				return false;
		}
		return true;
	}

	/**
	 * Derives the MPU attribute for a region from its cacheability, assigns it to the region, and
	 * adds it to attributsList only if no equal entry exists.
	 */
	private boolean extractAttributes(MpuRegion reg, List<MPUAttribut> attributsList) {
		MPUAttribut mpuAtt = new MPUAttribut();
		
		// Set the Attributes according to the Cacheability
		mpuAtt.mMemoryType = IMemoryMapBuilder.MemoryType.NC;
		mpuAtt.mMpuDevice = IMemoryMapBuilder.MpuDevice.NA;
		mpuAtt.mWritePolicy = IMemoryMapBuilder.WritePolicy.NA;
		mpuAtt.mTransient = IMemoryMapBuilder.Transient.NA;
		mpuAtt.mAllocatePermission = IMemoryMapBuilder.MpuAllocatePermission.NA;
		
		// Device_NGNRE maps to Device memory with NGNRE. WBRAWA maps to cacheable write-back with
		// read/write allocate and transient Y. WTRA maps to write-through with read allocate and
		// transient Y. Any other value stays non-cacheable with transient N and no allocation.
		if (reg.mCacheability == IMemoryMapBuilder.Cacheability.Device_NGNRE) {
			mpuAtt.mMemoryType = IMemoryMapBuilder.MemoryType.Device;
			mpuAtt.mMpuDevice = IMemoryMapBuilder.MpuDevice.NGNRE;
		} else {
			mpuAtt.mTransient = IMemoryMapBuilder.Transient.N;
			mpuAtt.mAllocatePermission = IMemoryMapBuilder.MpuAllocatePermission.NoA;
			if (reg.mCacheability == IMemoryMapBuilder.Cacheability.WBRAWA) {
				mpuAtt.mWritePolicy = IMemoryMapBuilder.WritePolicy.WB;
				mpuAtt.mAllocatePermission = IMemoryMapBuilder.MpuAllocatePermission.RWA;
				mpuAtt.mTransient = IMemoryMapBuilder.Transient.Y;
				mpuAtt.mMemoryType = IMemoryMapBuilder.MemoryType.C;
			} else if (reg.mCacheability == IMemoryMapBuilder.Cacheability.WTRA) {
				mpuAtt.mWritePolicy = IMemoryMapBuilder.WritePolicy.WT;
				mpuAtt.mAllocatePermission = IMemoryMapBuilder.MpuAllocatePermission.RA;
				mpuAtt.mTransient = IMemoryMapBuilder.Transient.Y;
				mpuAtt.mMemoryType = IMemoryMapBuilder.MemoryType.C;
			} else if (reg.mCacheability == IMemoryMapBuilder.Cacheability.Advanced) {
				mpuAtt.mWritePolicy = reg.mWritePolicy;
				mpuAtt.mTransient = reg.mTransient;
				mpuAtt.mMemoryType = IMemoryMapBuilder.MemoryType.C;
				// Allocation combines the read and write flags: N/N gives NoA, N/Y gives WA, Y/N
				// gives RA, and Y/Y gives RWA. Other combinations keep the NoA set above.
				if (reg.mReadAllocate == IMemoryMapBuilder.ReadAllocate.N && reg.mWriteAllocate == IMemoryMapBuilder.WriteAllocate.N)  
					mpuAtt.mAllocatePermission =IMemoryMapBuilder.MpuAllocatePermission.NoA;
				else if (reg.mReadAllocate == IMemoryMapBuilder.ReadAllocate.N && reg.mWriteAllocate == IMemoryMapBuilder.WriteAllocate.Y)  
					mpuAtt.mAllocatePermission = IMemoryMapBuilder.MpuAllocatePermission.WA;
				else if (reg.mReadAllocate == IMemoryMapBuilder.ReadAllocate.Y && reg.mWriteAllocate == IMemoryMapBuilder.WriteAllocate.N)  
					mpuAtt.mAllocatePermission = IMemoryMapBuilder.MpuAllocatePermission.RA;
				else if (reg.mReadAllocate == IMemoryMapBuilder.ReadAllocate.Y && reg.mWriteAllocate == IMemoryMapBuilder.WriteAllocate.Y)  
					mpuAtt.mAllocatePermission = IMemoryMapBuilder.MpuAllocatePermission.RWA;
			}
		}
		
		// A null list is allowed; the region still gets its attribute. Duplicates are detected
		// with compareTo, so equal attributes share one slot.
		if (attributsList != null && attributsList.stream().noneMatch(c -> c.compareTo(mpuAtt) == 0))
			attributsList.add(mpuAtt);
		
		reg.setmAttribute(mpuAtt);
		return true;
	}
}
