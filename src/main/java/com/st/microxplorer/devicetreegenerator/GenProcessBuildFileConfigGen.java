/*
 * Runs one BUILDFILE step of the device tree generation, rendering a build file through the
 * template engine from the INPUT and CONFIGS sub-configurations of its process definition.
 * DTGenerator must call initialize first, since the later steps read the parser, data models and
 * templates dir from that generator. generate reads the output name and extension from CONFIGS,
 * then defers to the parent. process collects the targeted firmware of each INPUT. It then fills
 * the shared device tree data model with this process's name, binding template and firmware list
 * before CodeEngine renders the fixed generator template into the primary output file.
 */
package com.st.microxplorer.devicetreegenerator;

import com.st.microxplorer.codegenerator.CodeEngine;
import com.st.microxplorer.codegenerator.FTLUtilDecNberToHexaString;
import com.st.microxplorer.codegenerator.McuDataModel;
import com.st.microxplorer.codegenerator.Variable;
import com.st.microxplorer.devicetreegenerator.db.ApiDbBindingConfigs;
import com.st.microxplorer.devicetreegenerator.db.ConfigElmt;
import com.st.microxplorer.devicetreegenerator.db.ConfigElmtType;
import com.st.microxplorer.devicetreegenerator.db.ConfigValueElmtType;
import com.st.microxplorer.devicetreegenerator.dtdatamodels.IDTDataModel;
import com.st.microxplorer.devicetreegenerator.genprocess.GenProcessManager;
import com.st.microxplorer.devicetreegenerator.genprocess.GenerationProcess;
import com.st.microxplorer.dtexceptions.DTException;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Generation process for build file configuration process in DT generation processes sequence
 *
 */
public class GenProcessBuildFileConfigGen extends GenerationProcess {        
    
    private static final Logger log = LogManager.getLogger(GenProcessBuildFileConfigGen.class.getName()); 
    
    private String socDtRPN;

    private DTGenerator dtGenerator;
    private ApiDbBindingConfigs bindingsLoader;

    /**
     * Rebuilt on every process call from the INPUT elements, one firmware name per element, in the
     * order they are listed.
     */
    private java.util.List<String> dtsFwsList; // Firmwares target
    
    /**
     * Used as the single list entry when the process has no INPUT element.
     */
    private static final String FAKEFW_NAME_STR = "???";
    
    /**
     * Slot of the targeted firmware in the array built by getTargetsNames; no other slot is
     * filled.
     */
    private static final int IDX_TARGETEDFW = 0; // targeted fw index
    

    /**
     * Set by getConfigsItems before the parent generate runs; an absent or empty value becomes "",
     * which makes getDefaultOutputFile leave out the dot.
     */
    private String outputNameExtension;
    
    private String outputName;
    

    /**
     * Enumerated list defining build file generation process process configuration element types (subsets)
     */
    public final static class BuildFileProcessConfigElmtType extends GenerationProcess.GenProcessConfigElmtType {

        /**
         * Per its "0 or n" note and the -1 maximum, a process may list any number of INPUT
         * elements, including none.
         */
        public final static BuildFileProcessConfigElmtType INPUT =
                new BuildFileProcessConfigElmtType("INPUT", 0, -1);        // 0 or n
        /**
         * Exactly one CONFIGS element, which carries the binding and the output naming.
         */
        public final static BuildFileProcessConfigElmtType CONFIGS =
                new BuildFileProcessConfigElmtType("CONFIGS", 1, 1);       // 1

        public BuildFileProcessConfigElmtType(String name, int min, int max) {
            super(name, min, max);
        }
    }

    
    /**
     * Enumerated list defining build file generation process configuration configuration element value types
     */
    public final static class BuildFileProcessConfigurationConfigElmtType extends ConfigValueElmtType {

        /**
         * Name of the binding template; ftlBindAndDtsPrint requires it to end in ".ftl" and to
         * contain no "..".
         */
        public final static BuildFileProcessConfigurationConfigElmtType BINDING =
                new BuildFileProcessConfigurationConfigElmtType("BINDING", 1, 1);       // 1
        public final static BuildFileProcessConfigurationConfigElmtType OUTPUTNAME =
                new BuildFileProcessConfigurationConfigElmtType("OUTPUTNAME", 0, 1);       // 0 or 1
        /**
         * Defined as required, yet getConfigsItems still turns an absent or empty value into "".
         */
        public final static BuildFileProcessConfigurationConfigElmtType OUTPUTNAMEEXTENSION =
                new BuildFileProcessConfigurationConfigElmtType("OUTPUTNAMEEXTENSION", 1, 1);       // 1

        public BuildFileProcessConfigurationConfigElmtType(String name, int min, int max) {
            super(name, min, max);
        }
    }

    /**
     * Enumerated list defining build file dts generation process input configuration element value types
     */
    public final static class BuildFileProcessInputConfigElmtType extends ConfigValueElmtType {

        /**
         * The constant is named MATCHTOFW, but the key in configuration is "TARGETEDFW"; exactly
         * one per INPUT.
         */
        public final static BuildFileProcessInputConfigElmtType MATCHTOFW = new BuildFileProcessInputConfigElmtType("TARGETEDFW", 1, 1);       // 1

        public BuildFileProcessInputConfigElmtType(String name, int min, int max) {
            super(name, min, max);
        }
    }    
    

    /**
     * Constructor: call parent constructor with process type, name and configuration element definitions
     */
    public GenProcessBuildFileConfigGen(String pProcessName,
                                   ConfigElmtType.ConfigElmtDefinition... pConfigElmtsDefinitionsTab)
            throws DTException {
        super(GenProcessTypeDTEnum.BUILDFILE, pProcessName, pConfigElmtsDefinitionsTab);
    }

    /**
     * Must be called before generate, since getConfigsItems and process both dereference the
     * stored generator.
     */
    public void initialize(DTGenerator pDtGenerator) {
        this.dtGenerator = pDtGenerator;
    }
    
    @Override
    protected void process() throws DTException {

        // Build file generation data-model construction

        this.bindingsLoader = new ApiDbBindingConfigs(this.dtGenerator.getParser());

        //  Firmware(s) generation list
        this.dtsFwsList = new java.util.ArrayList<>();
        String[] targetsTab;
        String fwName;
        
        // With no INPUT elements the list stays empty, and ftlBindAndDtsPrint substitutes the
        // placeholder firmware.
        for(ConfigElmt input : this.getSubConfigsList(BuildFileProcessConfigElmtType.INPUT)) {
          targetsTab = this.getTargetsNames(input);
          
          fwName = targetsTab[IDX_TARGETEDFW];          
          this.dtsFwsList.add(fwName);        
        }

        // Build File generation by FTL binding
        this.ftlBindAndDtsPrint();
        
        if(log.isTraceEnabled()) {
            log.trace("Build File process " + this.getProcessName() + " - Done");
        }
    }
    
    
    /**
     * Get Build File DTS firmware list targets names
     * @param pInput
     * @return 
     */
    private String[] getTargetsNames(ConfigElmt pInput) throws DTException {
        
        // An INPUT without a non-empty TARGETEDFW value stops the process with a DTException
        // naming the process.
        String targetedFwName = pInput.getValue(BuildFileProcessInputConfigElmtType.MATCHTOFW);
        if(targetedFwName == null || targetedFwName.isEmpty()) {
          throw new DTException("Unproper FW specification - process= " + this.name);            
        }
        
        // Build File firmwares list
        String[] targetsTab = new String[3];
        
        // The other two slots stay null.
        targetsTab[IDX_TARGETEDFW] = targetedFwName;
        
        return targetsTab;
    }

        /**
         * Relative path from name and extension, e.g. "board" with "" gives "board" and with
         * "dtsi" gives "board.dtsi"; outputName must already be set by getConfigsItems.
         */
        @Override
        protected Path getDefaultOutputFile() throws DTException {
            if(this.outputNameExtension == null || this.outputNameExtension.isEmpty()) {
                return Paths.get(this.outputName);
            } else {
                return Paths.get(this.outputName + "." + this.outputNameExtension);
            }
        }

        /**
         * The config items are read before the parent's generate so that outputName and
         * outputNameExtension are in place when an output path is requested.
         */
        @Override
        public void generate(GenProcessManager pGenProcessManager) throws DTException {
            this.getConfigsItems();

            super.generate(pGenProcessManager);
        }

    /**
     * Get bind configurations item value(s)
     */
    private void getConfigsItems() throws DTException {
        // Reads the single CONFIGS element; ftlBindAndDtsPrint fetches it again separately to get
        // the binding name.
        ConfigElmt configs = this.getSubConfig(BuildFileProcessConfigElmtType.CONFIGS);

        this.outputNameExtension = configs.getValue(BuildFileProcessConfigurationConfigElmtType.OUTPUTNAMEEXTENSION);
        if(this.outputNameExtension == null || this.outputNameExtension.isEmpty()) {
            this.outputNameExtension = "";
        }

        this.outputName = configs.getValue(BuildFileProcessConfigurationConfigElmtType.OUTPUTNAME);
        // Only an absent OUTPUTNAME triggers the default; an empty string is kept. Example
        // default: RPN "ABC1" with extension "mk" gives "abc1-mx.mk". The base name is
        // lowercased.
        if(this.outputName == null) {
            McuDataModel mcuDataModel = this.dtGenerator.getMcuDataModel();
            this.outputName = (mcuDataModel.getSocRPN() + "-mx").toLowerCase();
        }
    }

        /**
     *  DTS Firmware(s) file generation using Generator ST custom binding
     */
    private void ftlBindAndDtsPrint() throws DTException {

        String dtTemplateDirName = this.dtGenerator.getDtTemplatesDir();
        // Build file sub-configuration
        ConfigElmt configs = super.getSubConfig(BuildFileProcessConfigElmtType.CONFIGS);

        // DTS generator template name
        String templateFileName = configs.getValue(BuildFileProcessConfigurationConfigElmtType.BINDING);
        // Rejects a missing binding or one whose name does not end in ".ftl", e.g. "build.mk"
        // fails.
        if (templateFileName == null || templateFileName.isEmpty() ||
                ! templateFileName.endsWith(".ftl")) {
            throw new DTException("Uncorrect FTL binding name or specification" +
                    " or binding algorithm type - processName= " + this.name);
         }

        // Any name containing "..", such as "../x.ftl" or even "a..b.ftl", is refused.
        if (templateFileName.contains("..")) {
            // Access to parent folder is forbidden !
            throw new DTException("Access to parent folders is forbidden - templateFileName = " + templateFileName +
                    " - processName= " + this.name);
        }

        // Get output file path from configuration
        Path outputFilePath = this.getPrimaryOutputFileAbsPath();

        // DataModel construction
        IDTDataModel dtDm = this.dtGenerator.getDevicesTreeDataModel();
        // These setters change the data model held by DTGenerator, and the values stay on that
        // shared model after this process returns.
        dtDm.setDtsName(this.name);
        dtDm.setDtsTemplate(templateFileName);
        // The fallback is a one-element list holding the placeholder name.
        dtDm.setDtsFwsList((!this.dtsFwsList.isEmpty()) ? this.dtsFwsList : new  java.util.ArrayList<>(Arrays.asList(FAKEFW_NAME_STR)));

        // Generate DataModel
        final String RootDataModelName = "mxDtDM";
        // The root map is built under the name "mxDtDM"; "configs" below adds a one-element list
        // holding the caller's McuDataModel.
        Map<String, Object> rootDataModel = dtDm.buildRootDm(RootDataModelName);

        // User DM
        java.util.List<McuDataModel> configsList = Arrays.asList(this.dtGenerator.getMcuDataModel());
        rootDataModel.put("configs", configsList);

        // OS path delimiter
        java.util.List<Variable> vars = new java.util.ArrayList<>();
        // The delimiter is "/" whatever the host OS.
        vars.add(new Variable("mx_osPathDelimiter", "/"));

        // Decimal to hexadecimal string helper
        rootDataModel.put(FTLUtilDecNberToHexaString.class.getSimpleName(), new FTLUtilDecNberToHexaString());

        // CodeGenerator routines
        String dtGeneratorTemplateName = dtTemplateDirName + File.separator + "tpl_dts-v1_Generator_v1-0_dts" + ".ftl";
        try {

            // The template rendered is the fixed generator template in the templates dir, e.g.
            // "db/templates" plus separator plus "tpl_dts-v1_Generator_v1-0_dts.ftl"; the binding
            // name reaches it only through the data model.
            CodeEngine codeEngine = new CodeEngine(rootDataModel, dtGeneratorTemplateName, outputFilePath.toString(), vars);
            codeEngine.genCode();
        } catch (Exception e) {
            // Any CodeEngine failure becomes a DTException carrying only the exception's simple
            // class name and message; the original exception is not attached as a cause.
            throw new DTException("CodeEngine exception - exception= " + e.getClass().getSimpleName() +
                                                                " - errorMsg= " + e.getMessage());
        }
    }
}
