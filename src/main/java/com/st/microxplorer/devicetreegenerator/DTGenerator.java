/*
 * Drives one device tree generation run. generate checks its arguments and loads the DT
 * configuration files from under the code-generation database path. From them it builds the
 * feature list, the SoC loader, the device factory, the parser and a data model chosen by a
 * feature flag. It then gives each configured generation process a reference back to this object
 * before a process manager runs them all. The build file process, for one, reads its inputs back
 * through the getters, so those hold values only once generate has reached the matching step. The
 * constructor also registers a command-line command that performs the same run from four text
 * arguments, and wrapper is a regex helper that builds replacement strings.
 */
package com.st.microxplorer.devicetreegenerator;

import com.st.components.util.CommandLineListener;
import com.st.components.util.CommandLineManager;
import com.st.microxplorer.codegenerator.CodeGenerator;
import com.st.microxplorer.codegenerator.McuDataModel;
import com.st.microxplorer.devicetreegenerator.db.ApiDbDTConfigs;
import com.st.microxplorer.devicetreegenerator.db.ApiDbSocDTConfigs;
import com.st.microxplorer.devicetreegenerator.dtdatamodels.DTDataModel;
import com.st.microxplorer.devicetreegenerator.dtdatamodels.DeprecatedDTDataModel;
import com.st.microxplorer.devicetreegenerator.dtdatamodels.IDTDataModel;
import com.st.microxplorer.devicetreegenerator.genprocess.GenProcessManager;
import com.st.microxplorer.devicetreegenerator.genprocess.GenerationProcess;
import com.st.microxplorer.maingui.RifPanelStandIn;
import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.mpu.Device;
import com.st.microxplorer.mxsystem.MxSystem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Device Tree Generator class
 *
 */
public class DTGenerator {
    
    private static final Logger log = LogManager.getLogger(DTGenerator.class.getName());
    
    /* DT generation models */
        
    private static final String DTCONFIGSFOLDERRELATIVEPATH = "mcu/config/DTConfig/";  // Internal DT configs folder name
    /**
     * ApiDbDTConfigs reads this file first; it supplies the name of the SoC config file and the
     * parser type used in the next loading step.
     */
    private static final String DTCONFIGSFILENAME = "DTConfigs.xml";  // Internal DT configs file name
    
    /**
     * Fetched from MxSystem on each generate call, so it reflects the MCU loaded in the system at
     * that moment rather than anything the caller passes in.
     */
    private Mcu mcu;   // MX Mcu DM !

    /**
     * Set by generate to the caller's model and null until then; the build file process reads the
     * SoC RPN from it and passes it to the template as the only element of "configs".
     */
    private McuDataModel mcuDataModel = null;
    
    /**
     * Plain concatenation of the database path and the relative templates dir, e.g. "db/" and
     * "templates" give "db/templates", so the database path must end with a separator.
     */
    private String dtTemplatesDir;
    private String projectName;
    /**
     * generate does not validate this value, so it may be null; it is handed to DTDataModel only
     * when the current data model is selected.
     */
    private String manifestVersion;

    /**
     * Static, so every instance shares it: the instance getter returns whatever the most recent
     * generate call on any DTGenerator stored.
     */
    private static String dtGenDir;
    public String getDtGenDir() {
        return dtGenDir;
    }

    /**
     * Loaded first in generate because the SoC loader, the device factory and both data models
     * take it as input; its SETOLDDATAMODEL flag selects which data model is built.
     */
    private DTDbFeaturesListDM dbFeaturesList = null;

    /**
     * Supplies the parser, device configs, topology and processes map; getDtGenConfigsList
     * dereferences it, so that getter works only after generate has created it.
     */
    private ApiDbSocDTConfigs socDtConfigsLoader;
    private IXParser parser;

    /**
     * Either DeprecatedDTDataModel or DTDataModel; processes change it, e.g. the build file
     * process sets its DTS name, template and firmware list before rendering.
     */
    private IDTDataModel devicesTreeDataModel;
    
    private DeviceFactory devicesFactory;
    
    /**
     * Cleared at the start of every processing run; the getter hands out this same map, so entries
     * added through it last until the next run clears them.
     */
    private Map <String, List<Device>> dtBindedEnabledDevicesPerRuntimeCtxtMap = new HashMap<>();

    /**
     * Same folder the DT configs are loaded from, e.g. database path "db/" gives
     * "db/mcu/config/DTConfig/".
     */
    private String  bindingsConfigsDbPath;
    
    private DTPinctrlConfigDtsDM dtPinctrlConfigDtsDM;

    /**
     * Both constants report the level "WARNING", so callers can tell a partial run from an aborted
     * one only by the message text; each message starts with a newline.
     */
    private enum DTGeneratorErrorStatusEnum {
        ERROR   ("WARNING", "\nError: partial Device-Tree generation"),
        FATAL   ("WARNING", "\nFatal: internal error - Device-Tree generation aborted");

        private final String    mxLevel;
        private final String    mxMsg;

        DTGeneratorErrorStatusEnum(String pMxLevel, String pMxMsg) {
            this.mxLevel = pMxLevel;
            this.mxMsg = pMxMsg;
        }

        public String mxLevel() { return mxLevel; }
        public String mxMsg() { return mxMsg; }
    };

    
    /**
     * Default Constructor
     */    
    public DTGenerator() {
        log.trace("new DTGenerator");
        
        // The command-line entry is registered here, so constructing a generator is enough to make
        // the command available.
        initCommands();        
    }

    
    public Mcu getMcu() {
        return this.mcu;
    }

    
    public McuDataModel getMcuDataModel() {
        return this.mcuDataModel;
    }    

    
    public String getManifestVersion() {
        return this.manifestVersion;
    }    
    
    
    public IDTDataModel getDevicesTreeDataModel() {
        return this.devicesTreeDataModel;
    }
    
    
    public DeviceFactory getDevicesFactory() {
        return this.devicesFactory;
    }

    public java.util.List<DTGenConfig> getDtGenConfigsList() {
        return socDtConfigsLoader.getDtGenConfigsList();
    }

    
    public DTDbFeaturesListDM getDbFeaturesList() {
        return this.dbFeaturesList;
    }    

    
    public IXParser getParser() {
        return this.parser;
    }
    
    
    public String getBindingsConfigsDbPath() {
        return this.bindingsConfigsDbPath;
    }    

    
    public String getProjectName() {
        return this.projectName;
    }

    
    public String getDtTemplatesDir () { return this.dtTemplatesDir; }

    
    public Map <String, List<Device>> getDtBindedEnabledDevicesPerRuntimeCtxtMap() {
        return this.dtBindedEnabledDevicesPerRuntimeCtxtMap;
    }

    public DTPinctrlConfigDtsDM getDtPinctrlConfigDtsDM () { return this.dtPinctrlConfigDtsDM; }

    /**
     * Runs the Device Tree generation processes
     * @param pMcuDataModel
     * @param pCodeGenDbPath
     * @param pDtTemplatesRelativeDir
     * @param pProjectName
     * @param pFwsManifestVersion
     * @param pDtGenDir
     * @return empty array on success, otherwise { level, message }
     */
    public String[] generate(McuDataModel pMcuDataModel, String pCodeGenDbPath,
                                 String pDtTemplatesRelativeDir, String pProjectName, String pFwsManifestVersion,
                                 String pDtGenDir) {

        log.info("\n\n>>> DTGen : IN\n");

        // Only the manifest version may be null or empty; any other missing argument ends the run
        // at once with a FATAL status, before any field is overwritten.
        if (pMcuDataModel == null || pCodeGenDbPath == null || pCodeGenDbPath.isEmpty()
                || pDtTemplatesRelativeDir == null || pDtTemplatesRelativeDir.isEmpty()
                || pProjectName == null || pProjectName.isEmpty() ||
                pDtGenDir == null || pDtGenDir.isEmpty()
        ) {
            String errMsg = "DT generation not correctly configured - cannot generate Device Tree";
            log.error(errMsg);
            return new String[] { DTGeneratorErrorStatusEnum.FATAL.mxLevel(), DTGeneratorErrorStatusEnum.FATAL.mxMsg() + " - " + errMsg };            
        }
        
        this.mcuDataModel = pMcuDataModel;
        
        this.dtTemplatesDir = pCodeGenDbPath + pDtTemplatesRelativeDir;
        this.projectName = pProjectName;
        this.manifestVersion = pFwsManifestVersion;
        DTGenerator.dtGenDir = pDtGenDir;

        
        try {
            this.mcu = MxSystem.getMxMcu();  // MX Mcu DM
    
            // DT Generation models construction
            
            log.trace("\n\nSOC configs loading in progress ...");
            // Both the main config file and the SoC config file it names are read from this folder
            // under the database path.
            String socDtConfigsAbsPath = pCodeGenDbPath + DTCONFIGSFOLDERRELATIVEPATH;
            ApiDbDTConfigs dtConfigsLoader = new ApiDbDTConfigs(socDtConfigsAbsPath, DTCONFIGSFILENAME, this.mcu);
            this.dbFeaturesList = dtConfigsLoader.getDbFeaturesList();
    
            // Soc configuration loading
            
            this.socDtConfigsLoader = new ApiDbSocDTConfigs(socDtConfigsAbsPath, dtConfigsLoader.getDtConfigsSocFileName(),
                    this.dbFeaturesList, this.mcu, dtConfigsLoader.getParserType());
    
            // The factory needs the device configs parsed by the SoC loader, so it cannot be built
            // before that loader.
            devicesFactory = new DeviceFactory(this.mcu, this.dbFeaturesList, socDtConfigsLoader.getDeviceConfigsList());
            
            this.parser = this.socDtConfigsLoader.getParser();
    
            // Only the current model is attached to the parser; the cast requires DTDataModel to
            // be an IXParserDM, and a ClassCastException would reach the catch below as a FATAL
            // result.
            if (this.dbFeaturesList.isSupported(DTDbFeaturesListDM.DTDbFeatureEnumDM.SETOLDDATAMODEL)) {
                // Legacy data model
    
                devicesTreeDataModel = new DeprecatedDTDataModel(this.dbFeaturesList, this.devicesFactory);
            } else {
                // Current data model, bound to the parser
    
                devicesTreeDataModel = new DTDataModel(this.dbFeaturesList, this.mcuDataModel, this.devicesFactory, this.manifestVersion);
                this.parser.setDataModel((IXParserDM) devicesTreeDataModel);
            }

            // Built from the caller's model and handed only to DTS bind processes.
            dtPinctrlConfigDtsDM = new DTPinctrlConfigDtsDM(pMcuDataModel);

            bindingsConfigsDbPath = pCodeGenDbPath + DTCONFIGSFOLDERRELATIVEPATH;
    
    
            // Process flow generation
            
            GenProcessManager genProcessMnger = new GenProcessManager(socDtConfigsLoader.getDtTopologyMap(), pDtGenDir);
            Map<String, GenerationProcess> processesMap = socDtConfigsLoader.getGenerationProcessesMap();
            
            // processing
    
            dtBindedEnabledDevicesPerRuntimeCtxtMap.clear();
            // Every process gets its inputs before any process runs: DTS bind processes get this
            // generator and the pinctrl model, build file processes get this generator, and DDR
            // config processes get the SoC DT RPN; other types get no initialisation here.
            for(GenerationProcess process : processesMap.values()) {
                if(process instanceof GenProcessDtsBind) {
                    ((GenProcessDtsBind) process).initialize(this, dtPinctrlConfigDtsDM);
                } else if (process instanceof GenProcessBuildFileConfigGen) {
                    ((GenProcessBuildFileConfigGen) process).initialize(this);
                } else if (process instanceof GenProcessDdrConfigGen) {
                    String socDtRPN = this.mcuDataModel.getSocDtRPN();
                    ((GenProcessDdrConfigGen) process).initialize(socDtRPN);
                }
            }

            // The manager reports success as null; any other string is problem text, returned as a
            // partial-generation ERROR with that text appended after " - ".
            String processingStatus = genProcessMnger.generate(processesMap, true);
            if(processingStatus == null) {
                log.info("\n\n>>> DTGen : OUT\n");
                return new String[0];
            } else {
                log.error("processingStatus= " + processingStatus);
                return new String[] { DTGeneratorErrorStatusEnum.ERROR.mxLevel(), DTGeneratorErrorStatusEnum.ERROR.mxMsg() + " - " + processingStatus };
            }

        } catch(Exception e) {
            // Any exception from loading or processing aborts the run as FATAL; the exception
            // message goes only to the log, not into the returned status.
            log.error("errorMsg= " + e.getMessage() + " - stack:", e);
            return new String[] { DTGeneratorErrorStatusEnum.FATAL.mxLevel(), DTGeneratorErrorStatusEnum.FATAL.mxMsg() };
        }
    }
    
    
    /**
     * Applies each replacement of the list to the input string when it fully matches the pattern
     * @param pMatcher
     * @param pInString
     * @param pMatchToList
     * @return replaced strings, or null when the input does not match
     */
    public static java.util.List<String> wrapper(String pMatcher, String pInString, java.util.List<String> pMatchToList) {
        String str;
        java.util.List<String> replacedList = null;

        // The pattern is compiled on every call, and an invalid pattern throws
        // PatternSyntaxException to the caller.
        Pattern pattern = Pattern.compile(pMatcher);
        Matcher matcher = pattern.matcher(pInString);

        // Example: pattern "uart(\d)" on "uart4" with list ["usart$1", "serial$1"] gives
        // ["usart4", "serial4"]; "spi1" gives null, and a match with an empty list gives an empty
        // list.
        if (matcher.matches()) {
            replacedList = new java.util.ArrayList<>();
            log.trace("wrapper - matcher=" + pMatcher + " - inStr=" + pInString);
            for (String matchToStr : pMatchToList) {
                // replaceAll resets the matcher and rewrites the input with this entry, so group
                // references such as $1 refer to the groups of the full match.
                str = matcher.replaceAll(matchToStr);
                replacedList.add(str);
                log.trace("wrapper - replaced str=" + str);
            }
        }

        return replacedList;
    }

    /**
     * Generate Command 'generate deviceTree'
     */
    private void initCommands() {
        
        // The listener reads exactly args[0] to args[3], in the order of the usage text, and
        // passes the database path both to the project settings and as the code-generation path.
        CommandLineManager.addCommand("generate deviceTree", "generate deviceTree <dbPath> <projectPath> <manifestVersion> <dtGenDir>",
            4, new CommandLineListener() {
                
                /**
                 * called when the command is entered
                 * @param args 
                 * @return  True if done successfully.
                 */
                @Override
                public boolean onCommandEntered(String[] args) {

                    /*
                        Expected argument order:
                            <dbPath>
                            <projectPath>
                            <manifestVersion>
                            <dtGenDir>
                    */

                    final String dbPath = args[0];
                    final String projectPath = args[1];
                    final String manifestVersion = args[2];
                    final String dtGenDir = args[3];

                    // The project name is the last path element, e.g. "/work/board1" gives
                    // "board1".
                    final String mxProjectName = new File(projectPath).getName();

                    // Read before setProjectSettings is called, so the value comes from the
                    // settings in effect when the command is entered.
                    final String dtTemplatesRelativeDir = CodeGenerator.getProjectSettings().getDtTemplatesDir();

                    CodeGenerator.setProjectSettings(projectPath, dbPath, dbPath, false);

                    RifPanelStandIn.register(MxSystem.getMxMcu());
                    McuDataModel mcuDataModel = new McuDataModel(null);
                    mcuDataModel.setProjectName(mxProjectName);
                    
                    DTGenerator dtGenerator = new DTGenerator();

                    final String[] status = dtGenerator.generate(mcuDataModel, dbPath, dtTemplatesRelativeDir, mxProjectName, manifestVersion, dtGenDir);
                    
                    // Null counts as success, like the empty array; on failure only the message
                    // element, not the level, is printed as a warning.
                    if(status == null || status.length == 0) {
                        return true;
                    } else {
                        MxSystem.output().printWarning(status[1]);
                        return false;
                    }

                }
            }
        );         
    }    
}
