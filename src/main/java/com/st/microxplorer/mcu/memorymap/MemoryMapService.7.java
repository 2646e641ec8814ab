package com.st.microxplorer.mcu.memorymap;
import com.st.microxplorer.mcu.Context;
import com.st.microxplorer.mcu.RefParameter;
import com.st.microxplorer.mcu.Service;
import com.st.microxplorer.util.SemaphoreTrue;

import java.beans.PropertyChangeListener;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MemoryMapService extends Service implements IMemoryMapService,
        PropertyChangeListener {

    class CApplicationRegion {

        String mAppRegionName;
        String mAppRegionSecurity;
        String mAppRegionCore;
        String mAppRegionContext;
        /**
         * Fields default to empty strings. An empty context makes the region count against every
         * context in getFreeMemoryFragments.
         */
        List<CApplicationRegion> mAliasAssociatedRegion = new LinkedList<>();
        List<CApplicationRegion> mlinkedAssociatedRegion = new LinkedList<>();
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
    protected List<String> listOfGTZCRefParam = new ArrayList<String>();
    final LinkedList<CApplicationRegion> mActualApplicationRegionList = new LinkedList <> ();
    LinkedList<ApplicationRegion> mDefaultReservedApplicationRegionList = new LinkedList<ApplicationRegion>();
    private String mLastError = "";
    private boolean mMemoryMapServiceInitialized = false;
    // By default RootBoot region is set on Flash memory, thus we need parameter used by GTZC
    private String mRootBootSemaphore = "";
    IMemoryMapBuilder mBuilder = null;
    private CApplicationRegion mActiveAppRegion;
    private HashSet<String> mMmtControlledIpsToBeRefreshed = new HashSet<>();
    LinkedList<CWBFirmware> mWBFirmwareDb = new LinkedList<>();

    boolean DoDefaultLinkerAppReg(LinkedHashMap<String, Vector<String>> memRegions, Context pContext) {
        // compute the proper memory map according to project memory regions
        String sep = "";

        for (String regName : memRegions.keySet()) {
            Vector<String> attribReg = memRegions.get(regName);

            //!\ A least one of memory region should be flagged with "is Default RAM"
            String regionName = regName;
            if(regionName.equals("FLASH")) {
                // The RootBoot semaphore is registered only once. After that, mRootBootSemaphore
                // is no longer blank.
                if(mRootBootSemaphore.isBlank() && getMcu().getParser() != null){
                    // by default RootBoot parameter set semaphore to "S_MMT_RootBoot", we add it to the batch server
                    // so that GTZC driver won't assert on this parameter
                    mRootBootSemaphore = "S_MMT_RootBoot";
                    getMcu().getParser().addSemaphore(mRootBootSemaphore,new SemaphoreTrue(mRootBootSemaphore));
                }
            }
            else if("DIE483".equals(getMcu().getDie())){ // Die483, need to switch items
                // On DIE483, RAM_D1 is renamed RAM so that it becomes the default data region
                // below.
                if(regionName.equals("RAM_D1")){
                    regionName = "RAM";
                }
            }
            long startAdd = Long.decode(attribReg.get(1));
            int sizeUnit = 1024;
            // attribReg holds the start at index 1 and the size in KB at index 2. For example, a
            // size of "0x100" is 256 KB, which is 262144 bytes.
            long lSize = (Long.decode(attribReg.get(2)) * sizeUnit);
            Object regObj = addAppRegion(startAdd, lSize, "KB", pContext.getCoreName(), regionName, pContext);
            if (regObj == null) {
                String err = "Fail creating default region "
                        + regionName + " at [" + attribReg.get(1)
                        + String.format("-0x%08x[", startAdd + lSize)
                        + "(" + lSize + ") Bytes in "
                        + (pContext.isSecure() ? "Secure context" : "NonSecure context")
                        + " for context " + pContext.getName()
                        + " core " + pContext.getCoreName();
                // Errors build up in mLastError, separated by newlines, and each failing region is
                // reported without stopping the loop.
                if (!mLastError.isEmpty()) {
                    sep = "\n";
                }
                mLastError = mLastError + sep + err;
                if (getOutputUI() != null) {
                    getOutputUI().printError(err);
                }
            } else {
                // The region is made active first, so the parameter calls that follow apply to it.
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
                // Aliased reserved regions are added only on multi-core DIE450 parts.
                if ((getMcu().getCores().size() > 1) && "DIE450".equals(getMcu().getDie())) {
                    addReservedAliasedRegion(regObj);
                }
            }
        }
        return true;
    }

    @Override
    public LinkedList<ApplicationRegion> getListDefaultReservedReg() {
        List<String> listDieReservedReg = Arrays.asList("DIE492", "DIE4B0");
        List<String> listContextReservedReg = Arrays.asList("CortexM33NS", "CortexM33");
        if (listDieReservedReg.contains(getMcu().getDie())) {
            // The list is filled once, and only on the listed dies. If no matching radio region
            // exists yet, the list stays empty and the lookup runs again on the next call.
            if (mDefaultReservedApplicationRegionList.isEmpty()) { //fill with the RX/TX RAM radio region
                ApplicationRegion appRegRadio = getAllAppRegions().stream().filter(c -> c.mName.equalsIgnoreCase("RX/TX_RAM_Radio") && listContextReservedReg.contains(c.mContextName)).findFirst().orElse(null);
                if (appRegRadio != null) {
                    mDefaultReservedApplicationRegionList.add(appRegRadio);
                }
            }
        }
        return mDefaultReservedApplicationRegionList;
    }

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
            // When TrustZone is disabled, regions with security c are left out. Reserved regions
            // are always left out. Neither kind is merged or offered as free memory.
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
            // Each fragment is written as "start:size:FLASH|RAM" in decimal. Long.decode reads it
            // back below, and the type is copied unchanged to every split piece.
            lfragmentOfCurRang.add(lMemoryRegion.getStart() + ":" + lMemoryRegion.getSize()
                                        + ":" + (lMemoryRegion.getType() == IHwResourcesManager.PossibleTypes.ROM ? "FLASH":"RAM"));
            for (CApplicationRegion lAppRegion : lClonelApplicationRegionList) {
                // A region with an empty context is subtracted for every caller. Otherwise a
                // non-empty pContextName must match the region's context. When pContextName is
                // empty, a non-empty pCoreName must match the region's core. When both are empty,
                // every region is subtracted.
                if (lAppRegion.mAppRegionContext.isEmpty()
                        || !(( !pContextName.isEmpty() &&
                                    !pContextName.equals(lAppRegion.mAppRegionContext))
                        || (pContextName.isEmpty() && !pCoreName.isEmpty() && !pCoreName.equals(lAppRegion.mAppRegionCore)))) {
                    // a region exist in this sub Array
                    long startAdd = Long.decode(lAppRegion.mConfProperties.getProperty("MEMORYMAP.StartAddress"));
                    long size = Long.decode(lAppRegion.mConfProperties.getProperty("MEMORYMAP.Size"));
                    LinkedList<String> lfragmentOfCurRangClone = new LinkedList<String> ();
                    lfragmentOfCurRangClone.addAll(lfragmentOfCurRang);
                    // This iterates over a copy because the loop removes and adds entries in
                    // lfragmentOfCurRang. The break after the first match keeps each region from
                    // being subtracted twice.
                    for (String frag : lfragmentOfCurRangClone) {
                        String[] startSizeFrag = frag.split(":");
                        long fragStart = Long.decode(startSizeFrag[0]);
                        long fragSize = Long.decode(startSizeFrag[1]);
                        String fragType = startSizeFrag[2];
                        // The first fragment that fully contains this region is split. Equal
                        // bounds drop it, a shared start or end trims it, and an inner region
                        // leaves two pieces. For example, fragment 0x20000000 with size 0x10000
                        // minus a region at 0x20004000 with size 0x1000 leaves 0x20000000:0x4000
                        // and 0x20005000:0xB000, written in decimal.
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
            // More than one default data region per context is allowed, and the last one seen is
            // kept.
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
        // A missing default region only sets the message and still returns true. A later context
        // overwrites an earlier context's message.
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
    @Override
    public String getCoherencyError(){
        // The check runs again on every call, and reading the message clears it.
        checkCoherency();
        String ret = mLastCoherencyError;
        mLastCoherencyError = "";
        return ret;
    }

    @Override
    public boolean isInvalidRegionExist(){
        Object currentActiveRegion = getActiveAppRegion();
        // Each region has to be made active to read its InvalidRegion parameter, so the caller's
        // active region is restored on both exit paths.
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

    @Override
    public boolean savePreConfig(String preConfigFile) {
        // The service must be initialized before a pre-configuration can be saved or restored.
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
        // A file without the TrustZone key counts as TrustZone disabled.
        boolean preConfigTZEN = confProperties.getProperty("Mcu.TrustZoneEnabled", "false").equals("true");
        if (preConfigTZEN != getMcu().getTrustZoneEnable()) {
            log.error("Incompatible TrustZone usag");
            return false;
        }
        // The current regions are discarded only after the RZONE and TrustZone checks pass, so a
        // rejected file leaves the map unchanged.
        mActualApplicationRegionList.clear();
        loadConfigV3(confProperties, getMcu());
        return true;
    }

    public void registerForRefreshMMTControlIP(String ipName) {
        mMmtControlledIpsToBeRefreshed.add(ipName);
    }
    
    public List<String> getListOfGTZCRefParam(){
    	return listOfGTZCRefParam;
    }
    
    public void refreshMMTControlIP() {
        if (mMmtControlledIpsToBeRefreshed.isEmpty()) {
            return;
        }
        // The pending set is cleared only after every registered IP has been notified.
        for (String ipName : mMmtControlledIpsToBeRefreshed) {
            if ((ipName.equals("GTZC_S") || ipName.equals("GTZC")) && !getListOfGTZCRefParam().isEmpty()) {
                // GTZC peripherals receive the pending reference parameters
                mcuChangeSupport.firePropertyChange(
                        "EventMcuUpdateIPParameters", ipName,
                        getListOfGTZCRefParam());
                // The list is replaced rather than cleared because the event just fired carries
                // this same list object. Clearing it would empty what the GTZC listener received.
                // A second GTZC name in the same batch then finds the list empty and takes the
                // default branch.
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

    @Override
    public boolean setWBFirmwareChoice(CWBFirmware pCWBFirmware) {
        if (!mWBFirmwareDb.contains(pCWBFirmware)) {
            log.error("Not a valid Wb Firmware");
            return false;
        }
        // Change events are suppressed and the MCU is marked as refreshing for the whole batch.
        // Both are restored at the end, and the active region is put back as well.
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
            // A firmware zone with zero size creates no reserved region and resizes nothing.
            if (lReservedSize == 0) {
                continue;
            }
            // look for intersection with current region
            for (CApplicationRegion appReg : mActualApplicationRegionList) {
                long regStart = Long.decode(appReg.mConfProperties.getProperty("MEMORYMAP.StartAddress", "0"));
                long regSize = Long.decode(appReg.mConfProperties.getProperty("MEMORYMAP.Size", "0"));
                // Only the first region containing the reserved start is truncated, so that it
                // ends at the reserved start. For example, a region at 0x20000000 with size
                // 0x30000 and a reserved start of 0x20028000 gives a new size of 0x28000.
                if (lReservedStart >= regStart && lReservedStart < regStart + regSize) {
                    // resize this region
                    setActiveAppRegion(appReg);
                    long newSize = lReservedStart - regStart;
                    // DefaultDataRegion is cleared around the resize and then put back to its
                    // previous value, so the region keeps its default-data status.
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
        // Success means that no error message is recorded in mLastError.
        return mLastError.isEmpty();
    }
}
