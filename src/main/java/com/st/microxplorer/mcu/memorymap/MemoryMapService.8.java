package com.st.microxplorer.mcu.memorymap;

import com.st.components.util.CommandLineListener;
import com.st.components.util.CommandLineManager;
import com.st.microxplorer.mcu.Context;
import com.st.microxplorer.mcu.IP;
import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.mcu.Service;
import com.st.microxplorer.mxsystem.ProjectFactory;

import java.beans.PropertyChangeListener;
import java.io.File;
import java.nio.file.CopyOption;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MemoryMapService extends Service implements IMemoryMapService, PropertyChangeListener {

    static final Logger log = LogManager.getLogger(MemoryMapService.class.getName());


    /**
     * true until the first project manager generation has been applied to the MemoryMap
     */
    private boolean mMmtFirstPMGenerate = true;

    /**
     * user application regions to recreate
     */
    private LinkedList<CApplicationRegion> mUserApplicationRegionList = new LinkedList<CApplicationRegion>();

    /**
     * last error if an error occur while creating the default regions
     */
    private String mLastError = "";

    private SemaphoreOTAUse mSemaphoreOTAUse = null;

    /**
     * Names of the contexts for which the OTA semaphore was registered by the last setOTAUsage
     * call.
     */
    Set<String> mOTANeedPerContext = new HashSet<String>();

    /**
     * Families for which setOTAUsage leaves the OTA semaphore untouched.
     */
    List<String> listFamiliesOTA = Arrays.asList("STM32WB0", "STM32WB");

    /**
     * set while the default reserved regions are being added
     */
    protected boolean mIgnoreBuilderCall = false;

    /**
     * Registers the MMT console commands. Each returns false when the MCU has no memory map
     * service or the arguments are rejected, and true once its output is logged.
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
                        // EndPhy is the last byte: physical 0x08000000 with size 0x10000 gives
                        // 0x0800FFFF. Reserved regions print blanks instead of the size so the
                        // columns stay aligned. Only the first core is shown.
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
                    // Only a first argument of exactly "all" lists every region; any other
                    // argument, or none, lists getAppRegions.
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
                            // The argument must have the form "context:<name>" or "core:<name>"
                            // with exactly one colon, for example "core:ARM Cortex-M33". Empty
                            // filters below mean no restriction.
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
                            // Each fragment is "start:size:type", decoded with Long.decode. A size
                            // of 8192 logs as "8192 Bytes 8 Kb".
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
                if (args.length != 1 ) {
                    log.error("Missing pre-config file");
                    return false;
                }

                String preConfigFile = args[0];

                // Any dot in the name is rejected because ".mmt" is always appended: "board1"
                // becomes "board1.mmt" and "board1.mmt" is refused.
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
                return restorePreConfig(preConfigFile);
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
                // Only "y", in either case, enables the heap; any other text disables it. Without
                // a THREADX IP nothing changes and false is returned.
                if (lIP != null)
                    return lMemoryMapService.setThreadXHeapUsage(lIP, choice.toLowerCase().equals("y"));
                else
                    return false;
            }

        });
    }

    @Override
    public List<ApplicationRegion> getExistAppregionbyAddress(long memoryRegionStart, long memoryRegionSize,
                                                              String contextName) {
        List<ApplicationRegion> listApps = new LinkedList<ApplicationRegion>();
        List<ApplicationRegion> findAppReg = new LinkedList<ApplicationRegion>();
        // An empty context name searches the regions of every context. Otherwise only regions
        // whose context name is equal are kept.
        listApps = contextName.isEmpty() ? getAllAppRegions() : getAllAppRegions().stream().filter(c -> c.getContextName().equals(contextName)).collect(Collectors.toList());
        for (ApplicationRegion app : listApps) {
            // A region matches when the start lies between its start address and start plus size,
            // both ends included. A region at 0x08000000 of 0x1000 bytes matches starts 0x08000000
            // through 0x08001000. Reserved regions never match.
            if ( memoryRegionStart >= app.getStartAddress() && memoryRegionStart <= (app.getStartAddress()+app.getByteSize()) && ! app.mReservedRegion) {
                findAppReg.add(app);
            }
        }
        return findAppReg;
    }

    /**
     * Saved description of a user application region used by recreateUserApplication.
     * mConfProperties must hold MEMORYMAP.StartAddress in hex and MEMORYMAP.Size in decimal bytes.
     */
    class CApplicationRegion {// Application region
        String mAppRegionName;
        String mAppRegionSecurity;
        String mAppRegionCore;
        String mAppRegionContext;
        Properties mConfProperties;
        List<CApplicationRegion> mAliasAssociatedRegion = new LinkedList<CApplicationRegion>();
        List<CApplicationRegion> mlinkedAssociatedRegion = new LinkedList<CApplicationRegion>();

        CApplicationRegion() {
            mAppRegionName = "";
            mAppRegionSecurity = "";
            mAppRegionCore = "";
            mAppRegionContext = "";
            mConfProperties = new Properties();
        }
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
        String sep="";
        for (String regName : memRegions.keySet())
        {
            Vector<String> attribReg =  memRegions.get(regName);
            String regionName = regName;
            // Attribute 1 is the start and attribute 2 the size. Long.decode takes "0x" hex or
            // decimal, and reads a leading zero as octal, so "010" gives 8.
            long startAdd     = Long.decode(attribReg.get(1));
            long lSize        = Long.decode(attribReg.get(2)) * 1; // assume in bytes

            // The flag is raised for each region only while it is created and tagged, and is
            // lowered again at the end of every iteration whether or not creation succeeded.
            mIgnoreBuilderCall = true;
            Object regObj = addAppRegion(startAdd, lSize, "B", pContext.getCoreName(), regionName, pContext);
            if (regObj != null)
            {
                // setParameterValue takes no region argument, so the new region is made active
                // first and the name, reserved flag and security are set on it.
                setActiveAppRegion(regObj);
                setAppRegionName(regObj, regionName);
                setParameterValue("ReservedRegion", "true");
                setParameterValue("Security", pContext.getSecure()? "S" : "NS");

            } else {
                // The end shown is start plus size, one past the last byte. Start 0x20000000 with
                // 4096 bytes prints "-0x20001000[".
                String err = "Fail creating default region " + regionName + " at [" + attribReg.get(1) + String.format("-0x%08x[",(startAdd+lSize)) + "("+lSize+") Bytes in " +
                        (pContext.isSecure()? "Secure context" : "NonSecure context") + " for context " + pContext.getName() + " core "  + pContext.getCoreName();
                // Errors build up across calls. Once mLastError holds text, each new error is
                // joined with a newline, and the first stays without a leading separator.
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
            // Each context is dropped first so the set is rebuilt from this call. With a null
            // parser the context is not re-added, even when isActivated is true.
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

        // The flag follows the request even when the parser was null and no semaphore was
        // registered.
        mOtaActivate = isActivated;
        return true;
    }
    private boolean mOtaActivate = false;

    @Override
    public String getUserWBFwPath() {
        String home = System.getProperty("user.home");
        String mUserWBFwDbPath = home + "/STM32Cube/firmwares_db/STM32WB_CM0.json";
        // Both separator kinds become the platform separator, so the path holds only one kind on
        // any system.
        mUserWBFwDbPath = mUserWBFwDbPath.replace("/", File.separator).replace("\\", File.separator);
        return mUserWBFwDbPath;
    }

    @Override
    public void RefreshFW(){
        try {
            ParseWBCortexM0FirmwareVersions parseWBCortexM0FW = new ParseWBCortexM0FirmwareVersions();
            //get path from user.home
            String home = System.getProperty("user.home");
            String inputDirPath = home + "/STM32Cube/Repository/";
            String outputFilePath = getUserWBFwPath();
            File outputFile = new File(outputFilePath);
            // The user copy is seeded from the bundled database only when it does not exist yet;
            // an existing user file is never overwritten. REPLACE_EXISTING is needed because
            // createNewFile has just made an empty file at the target.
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
            // The repository is parsed into the user copy and the database refreshed only if every
            // earlier step succeeded. Any exception is printed and swallowed, so callers see no
            // failure.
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


        String appRegName;
        String appRegContextName;
        String appRegCore;
        Long appRegStartAddress;
        Long appRegSize;
        String lStatus="";

        // Events stay suppressed until every saved region is re-added; the matching
        // refreshingMcu(false) below must run after the loop, or the MCU stays in refresh mode.
        getMcu().refreshingMcu(true); // avoid triggering events until finished
        for ( CApplicationRegion reg : mUserApplicationRegionList) {
            appRegName = reg.mAppRegionName;
            appRegContextName = reg.mAppRegionContext;
            appRegCore = reg.mAppRegionCore;
            // The start address is read as hexadecimal with any "0x" removed, so "0x08004000" and
            // "08004000" both give 134234112. A missing property makes toString throw before any
            // region of this pass is added.
            appRegStartAddress = Long.valueOf(reg.mConfProperties.get("MEMORYMAP.StartAddress").toString().replace("0x", ""), 16);
            // The size, unlike the start address, is parsed as decimal, so "16384" gives 16384
            // bytes, and a value written as "0x4000" would throw NumberFormatException.
            appRegSize = Long.valueOf(reg.mConfProperties.get("MEMORYMAP.Size").toString());

            Context appRegContext = mMcu.getContext(appRegContextName);

            Object obj = addAppRegion(appRegStartAddress, appRegSize, "B", appRegCore, appRegName, appRegContext);
            if (obj == null) {
                // Only the last failure is kept, so the returned status is empty when every region
                // was recreated and otherwise describes just the final failing one.
                lStatus = " Failed to create region , appRegName ='"+ appRegName + "', appRegContext ='"+ appRegContext.getName() + "', appRegCore ='"+ appRegCore + "'" ;
                log.error(lStatus);
            }
        }
        getMcu().refreshingMcu(false);
        return lStatus;
    }
    private Mcu mMcu=null;

}
