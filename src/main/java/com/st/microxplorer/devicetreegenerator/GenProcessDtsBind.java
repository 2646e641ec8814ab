/*
 * Runs one dts binding process. process() reads the CONFIGS and INPUT elements and gathers the
 * enabled devices of the matching runtime contexts, once per label. It gives each device the
 * binding's properties and pin-control nodes, loads everything into the generator's shared
 * device-tree data model, and renders the generator template to the primary output file. The
 * generator and pin-control model come from initialize(), and both getDefaultOutputFile and
 * process dereference them. process also changes shared state: the generator's per-context device
 * map, the Device objects themselves, and the MCU and DT data models.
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
import com.st.microxplorer.devicetreegenerator.genprocess.GenerationProcess;
import com.st.microxplorer.dtexceptions.DTException;
import com.st.microxplorer.mpu.Device;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Generation process writing a device tree (or an include of one) from a FreeMarker binding: each
 * INPUT element names a firmware (MATCHTOFW) and the runtime contexts whose devices it enables
 * (MATCHERCTXT, less NOTMATCHERCTXT: regular expressions on their names; none or empty: all). The
 * devices get the properties the binding configurations give them for the binding, and their
 * pin-control nodes unless a CONTROL value is "noPinctrlInElmt". The output file is
 * {@code <soc RPN>-mx<suffix>.<extension>} in lower case; files piped in from other processes are
 * handed to the binding by their path from the output folder.
 */
public class GenProcessDtsBind extends GenerationProcess {

	private static final Logger log = LogManager.getLogger(GenProcessDtsBind.class.getName());

	/** CONTROL value: no pin-control properties in the device nodes. */
	public static final String NOPINCTRLINELMT = "noPinctrlInElmt";

	/**
	 * Entry template file name, resolved against the generator's DT templates folder in process();
	 * the binding named by BINDING reaches it as the data model's dtsTemplate.
	 */
	private static final String GENERATOR_TEMPLATE = "tpl_dts-v1_Generator_v1-0_dts.ftl";

	/** Configuration element types of a dts binding process. */
	public final static class DtsBindProcessConfigElmtType extends GenerationProcess.GenProcessConfigElmtType {

		/**
		 * No upper bound (-1) on INPUT elements; with none, the firmware and device lists stay
		 * empty and the tree gets no devices.
		 */
		public final static DtsBindProcessConfigElmtType INPUT = new DtsBindProcessConfigElmtType("INPUT", 0, -1);
		/**
		 * Exactly one CONFIGS element is expected, yet getConfigs still checks for null and
		 * throws.
		 */
		public final static DtsBindProcessConfigElmtType CONFIGS = new DtsBindProcessConfigElmtType("CONFIGS", 1, 1);

		public DtsBindProcessConfigElmtType(String name, int min, int max) {
			super(name, min, max);
		}
	}

	/** Values of the CONFIGS element of a dts binding process. */
	public final static class DtsBindProcessConfigsConfigElmtType extends ConfigValueElmtType {

		/**
		 * BINDING and OUTPUTNAMEEXTENSION once, OUTPUTNAMESUFFIX at most once, CONTROL any number
		 * of times; instantiateWithValueElmts checks only the maxima, and getDefaultOutputFile
		 * still copes with a missing or empty extension.
		 */
		public final static DtsBindProcessConfigsConfigElmtType BINDING = new DtsBindProcessConfigsConfigElmtType("BINDING", 1, 1);
		public final static DtsBindProcessConfigsConfigElmtType OUTPUTNAMEEXTENSION = new DtsBindProcessConfigsConfigElmtType("OUTPUTNAMEEXTENSION", 1, 1);
		public final static DtsBindProcessConfigsConfigElmtType OUTPUTNAMESUFFIX = new DtsBindProcessConfigsConfigElmtType("OUTPUTNAMESUFFIX", 0, 1);
		public final static DtsBindProcessConfigsConfigElmtType CONTROL = new DtsBindProcessConfigsConfigElmtType("CONTROL", 0, -1);

		public DtsBindProcessConfigsConfigElmtType(String name, int min, int max) {
			super(name, min, max);
		}
	}

	/** Values of an INPUT element of a dts binding process. */
	public final static class DtsBindProcessInputConfigElmtType extends ConfigValueElmtType {

		/**
		 * Each at most once, MATCHTOFW exactly once; process() itself rejects a null or empty
		 * MATCHTOFW.
		 */
		public final static DtsBindProcessInputConfigElmtType MATCHERCTXT = new DtsBindProcessInputConfigElmtType("MATCHERCTXT", 0, 1);
		public final static DtsBindProcessInputConfigElmtType NOTMATCHERCTXT = new DtsBindProcessInputConfigElmtType("NOTMATCHERCTXT", 0, 1);
		public final static DtsBindProcessInputConfigElmtType MATCHTOFW = new DtsBindProcessInputConfigElmtType("MATCHTOFW", 1, 1);

		public DtsBindProcessInputConfigElmtType(String name, int min, int max) {
			super(name, min, max);
		}
	}

	/**
	 * Set by initialize(); null until then.
	 */
	private DTGenerator dtGenerator;
	private DTPinctrlConfigDtsDM dtPinctrlConfigDtsDM;

	public GenProcessDtsBind(String pProcessName, ConfigElmtType.ConfigElmtDefinition... pConfigElmtsDefinitionsTab)
			throws DTException {
		super(GenProcessTypeDTEnum.DTSBIND, pProcessName, pConfigElmtsDefinitionsTab);
	}

	/** Must be called before generate(). */
	public void initialize(DTGenerator pDtGenerator, DTPinctrlConfigDtsDM pDtPinctrlConfigDtsDM) {
		this.dtGenerator = pDtGenerator;
		this.dtPinctrlConfigDtsDM = pDtPinctrlConfigDtsDM;
	}

	/**
	 * Only the base is lower-cased, not the extension: RPN SOC1, suffix -EV, extension dts gives
	 * soc1-mx-ev.dts; with no suffix and an empty extension, soc1-mx with no dot. The path is
	 * relative.
	 */
	@Override
	protected Path getDefaultOutputFile() throws DTException {
		ConfigElmt configs = getConfigs();
		String suffix = configs.getValue(DtsBindProcessConfigsConfigElmtType.OUTPUTNAMESUFFIX);
		String extension = configs.getValue(DtsBindProcessConfigsConfigElmtType.OUTPUTNAMEEXTENSION);
		String base = (this.dtGenerator.getMcuDataModel().getSocRPN() + "-mx" + (suffix == null ? "" : suffix)).toLowerCase();
		return Paths.get(extension == null || extension.isEmpty() ? base : base + "." + extension);
	}

	private ConfigElmt getConfigs() throws DTException {
		ConfigElmt configs = getSubConfig(DtsBindProcessConfigElmtType.CONFIGS);
		if (configs == null)
			throw new DTException("No CONFIGS element - process= " + this.name);
		return configs;
	}

	@Override
	protected void process() throws DTException {
		ConfigElmt configs = getConfigs();
		String binding = configs.getValue(DtsBindProcessConfigsConfigElmtType.BINDING);
		// Rejects a null name, one not ending in .ftl, or one holding '..': sub/x.ftl passes,
		// ../x.ftl and x.txt throw. The same name is later the included template and the key into
		// the binding configurations.
		if (binding == null || !binding.endsWith(".ftl") || binding.contains(".."))
			throw new DTException("Uncorrect FTL binding name - processName= " + this.name);
		// Empty when there is no CONTROL value; the list also goes to the template through
		// setControls.
		List<String> controls = configs.getValues(DtsBindProcessConfigsConfigElmtType.CONTROL);

		// Firmwares and the devices their runtime contexts enable
		List<String> fws = new ArrayList<>();
		// Deduplicated by label: a device enabled in two matched contexts appears once, as the
		// Device object of the first context met.
		List<Device> devices = new ArrayList<>();
		for (ConfigElmt input : getSubConfigsList(DtsBindProcessConfigElmtType.INPUT)) {
			String fw = input.getValue(DtsBindProcessInputConfigElmtType.MATCHTOFW);
			if (fw == null || fw.isEmpty())
				throw new DTException("Unproper FW specification - process= " + this.name);
			fws.add(fw);
			String matcher = input.getValue(DtsBindProcessInputConfigElmtType.MATCHERCTXT);
			String notMatcher = input.getValue(DtsBindProcessInputConfigElmtType.NOTMATCHERCTXT);
			for (DTGenConfig runtimeContext : this.dtGenerator.getDtGenConfigsList()) {
				String ctx = runtimeContext.getName();
				// A missing or empty matcher accepts every context. String.matches needs the whole
				// name to match, so Cortex does not match CortexA35NS but Cortex.* does.
				if ((matcher == null || matcher.isEmpty() || ctx.matches(matcher))
						&& (notMatcher == null || notMatcher.isEmpty() || !ctx.matches(notMatcher))) {
					List<Device> enabled = this.dtGenerator.getDevicesFactory().getEnabledDevices(runtimeContext);
					// put replaces any earlier entry for the context, including one written by an
					// earlier INPUT of this same process.
					this.dtGenerator.getDtBindedEnabledDevicesPerRuntimeCtxtMap().put(ctx, enabled);
					for (Device device : enabled)
						if (devices.stream().noneMatch(d -> d.getLabel().equals(device.getLabel())))
							devices.add(device);
				}
			}
		}

		// Node properties from the binding configurations, and pin control
		ApiDbBindingConfigs bindingsLoader = new ApiDbBindingConfigs(this.dtGenerator.getParser());
		// The file is reread on every process() call; if it is absent, getProperties returns an
		// empty map for every device.
		bindingsLoader.load(this.dtGenerator.getBindingsConfigsDbPath());
		for (Device device : devices) {
			device.setProperties(bindingsLoader.getProperties(binding, device));
			// Cleared first so nodes left by an earlier call on the same Device are neither kept
			// nor duplicated, and a noPinctrlInElmt process prints none.
			device.getPinctrlNodes().clear();
			if (!controls.contains(NOPINCTRLINELMT)) {
				// Non-Z nodes come before Z nodes; an instance found in neither map adds nothing.
				device.getPinctrlNodes().addAll(this.dtPinctrlConfigDtsDM.getIpPinCtrlNodesNoZ().getOrDefault(device.getInstance(), new ArrayList<>()));
				device.getPinctrlNodes().addAll(this.dtPinctrlConfigDtsDM.getIpPinCtrlNodesZ().getOrDefault(device.getInstance(), new ArrayList<>()));
			}
		}

		Path outputFile = this.getPrimaryOutputFileAbsPath();
		// One file per name, the copy in the output folder first
		Map<String, Path> pipedFiles = new LinkedHashMap<>();
		// Keeps one file per name: the first one seen, unless a later one sits in the output
		// folder, which then replaces it in the first one's position. For example, a/x.dtsi then
		// out/x.dtsi keeps out/x.dtsi, and out/x.dtsi then b/x.dtsi also keeps out/x.dtsi.
		for (Path file : this.getPipedInputFiles())
			if (!pipedFiles.containsKey(file.getFileName().toString()) || file.getParent().equals(outputFile.getParent()))
				pipedFiles.put(file.getFileName().toString(), file);
		List<String> piped = new ArrayList<>();
		// Relative to the output folder with '/' separators: out/x.dtsi gives x.dtsi, and a file
		// in a sibling folder common gives ../common/y.dtsi.
		for (Path file : pipedFiles.values())
			piped.add(outputFile.getParent().relativize(file).toString().replace(File.separatorChar, '/'));

		McuDataModel mcuDataModel = this.dtGenerator.getMcuDataModel();
		// The shared MCU data model now points at this process's pin-control model; templates
		// reach it through the configs entry below.
		mcuDataModel.setPinctrlDM(this.dtPinctrlConfigDtsDM);

		// Every field is set here, replacing whatever an earlier process left in the shared model.
		IDTDataModel dtDm = this.dtGenerator.getDevicesTreeDataModel();
		dtDm.setDtsName(this.name);
		dtDm.setDtsTemplate(binding);
		dtDm.setDtsFwsList(fws);
		dtDm.setDevices(devices);
		dtDm.setPipedInputs(piped);
		dtDm.setControls(controls);

		// The templates see the model as mxDtDM, the MCU data model as a one-element configs list,
		// and the hex formatter under its simple class name.
		Map<String, Object> rootDataModel = dtDm.buildRootDm("mxDtDM");
		rootDataModel.put("configs", List.of(mcuDataModel));
		rootDataModel.put(FTLUtilDecNberToHexaString.class.getSimpleName(), new FTLUtilDecNberToHexaString());
		List<Variable> vars = new ArrayList<>();
		// Fixed to '/' on every platform, matching the separators used in the piped paths.
		vars.add(new Variable("mx_osPathDelimiter", "/"));

		String generatorTemplate = this.dtGenerator.getDtTemplatesDir() + File.separator + GENERATOR_TEMPLATE;
		try {
			// Any exception from the engine becomes a DTException carrying only its class name and
			// message; the cause itself is not kept.
			new CodeEngine(rootDataModel, generatorTemplate, outputFile.toString(), vars).genCode();
		} catch (Exception e) {
			throw new DTException("CodeEngine exception - exception= " + e.getClass().getSimpleName() + " - errorMsg= " + e.getMessage());
		}
		log.trace("Dts bind process " + this.name + " - " + outputFile + " written");
	}
}
