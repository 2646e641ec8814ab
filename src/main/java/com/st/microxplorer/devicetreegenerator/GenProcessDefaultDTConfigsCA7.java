/*
 * Builds the fixed, ordered table of device tree and build-file generation processes for the CA7
 * core, keyed by process name. DefaultProcessesConfigCA7 fills itself at construction: each entry
 * is made by GenProcessTypeDTEnum.createNewProcess from a process type, a name taken from
 * DTGenProcessNameEnum, and a set of ConfigElmtDefinition groups. Those groups are INPUT (firmware
 * and matcher context to select), CONFIGS (output naming, control flags and the .ftl binding
 * template), OUTPUT (target generation folder id) and PIPEDINPUT (files taken from another
 * process). The enum strings serve both as map keys and as process names, and one of them is also
 * the key another entry uses to pipe its input.
 */
package com.st.microxplorer.devicetreegenerator;

import com.st.microxplorer.devicetreegenerator.GenProcessBuildFileConfigGen.BuildFileProcessConfigElmtType;
import com.st.microxplorer.devicetreegenerator.GenProcessBuildFileConfigGen.BuildFileProcessConfigurationConfigElmtType;
import com.st.microxplorer.devicetreegenerator.GenProcessBuildFileConfigGen.BuildFileProcessInputConfigElmtType;
import com.st.microxplorer.devicetreegenerator.GenProcessDefaultDTTopology.DTGenFolderIdEnum;
import com.st.microxplorer.devicetreegenerator.GenProcessDtsBind.DtsBindProcessConfigElmtType;
import com.st.microxplorer.devicetreegenerator.GenProcessDtsBind.DtsBindProcessConfigsConfigElmtType;
import com.st.microxplorer.devicetreegenerator.GenProcessDtsBind.DtsBindProcessInputConfigElmtType;
import com.st.microxplorer.devicetreegenerator.db.ConfigElmtType.ConfigElmtDefinition;
import com.st.microxplorer.devicetreegenerator.db.ConfigValueElmtType.ConfigValueElmtDefinition;
import com.st.microxplorer.devicetreegenerator.genprocess.GenerationProcess;
import com.st.microxplorer.devicetreegenerator.genprocess.GenerationProcess.GenProcessConfigElmtType;
import com.st.microxplorer.devicetreegenerator.genprocess.GenerationProcess.GenProcessConfigOutputElmtType;
import com.st.microxplorer.devicetreegenerator.genprocess.GenerationProcess.GenProcessConfigPipedInputElmtType;
import com.st.microxplorer.dtexceptions.DTException;

import java.util.LinkedHashMap;

/**
 * Class GenProcessDefaultDTConfigsCA7. This class is specific for the device driver model configuration.
 * This class defines the different device tree generation processes (and the associated configured processes) that exist on CPU CA7.
 * 
 */
public final class GenProcessDefaultDTConfigsCA7 extends GenProcessDefaultDTConfigsCA7CM4{
	
	
	/**
	 * Enum defining device tree generation process names for DT configuration on CPU CA7
	 */
	private static enum DTGenProcessNameEnum{

		
		//Device tree category
		KERNEL_DTSBIND("kernel-dtsBind"),
		UBOOT_KERNELDTSCOPY("uboot-kernelDtsCopy"),
		UBOOT_DTSBIND("uboot-dtsBind"),
		TFA_DDRCONFIGGEN("tfa-ddrConfigGen"),
		TFA_DTSBIND("tfa-dtsBind"),
		FWCONFIG_DTSBIND("fwconfig-dtsBind"),
		OPTEE_DTSBIND("optee-dtsBind"),
		//Build file category
		MAKEFILEKERNEL("MakeFileKernel"),
		/**
		 * The Kernel and U-Boot build-file entries both produce an output named "Makefile", so the
		 * distinct key is what keeps them as two entries; a put with a key already in the map
		 * would replace the earlier process while keeping its original position.
		 */
		MAKEFILEUBOOT("MakeFileU-BOOT"),
		CONFMK("ConfMk"); //For OP-TEE
		
		
		/**
		 * Set once by the constructor and never reassigned in the shown code.
		 */
		private String name;
		private DTGenProcessNameEnum(String pName){
			name = pName;
		}
		
		/**
		 * The returned string is used three ways below: as the map key, as the name handed to
		 * createNewProcess, and as the MATCHINGPROCESSES value of a piped input.
		 */
		public String getName(){
			return name;
		}
		
		

	}
	
	/**
	 * Element defining the list of pre-defined processes for DT generation with CPU CA7
	 *
	 */
	public static class DefaultProcessesConfigCA7 extends LinkedHashMap<String, GenerationProcess>{
		/**
		 * Needed because LinkedHashMap is Serializable.
		 */
		private static final long serialVersionUID = 1L;
		/**
		 * Declares DTException, so a failure while creating any entry propagates and no partially
		 * built table reaches the caller. createNewProcess is called again for every entry each
		 * time an instance is constructed.
		 */
		public DefaultProcessesConfigCA7() throws DTException{
			super();
			// Kernel DTS entry: selects elements for firmware "LINUX" in context "CortexA7NS" and
			// renders them with the kernel template to a "dts" extension. It carries two OUTPUT
			// groups, so it targets both the KERNEL folder and the UBOOT folder, the second
			// flagged with control "backup".
			this.put(DTGenProcessNameEnum.KERNEL_DTSBIND.getName(), GenProcessTypeDTEnum.createNewProcess(GenProcessTypeDTEnum.DTSBIND, DTGenProcessNameEnum.KERNEL_DTSBIND.getName(),
					new ConfigElmtDefinition(DtsBindProcessConfigElmtType.INPUT,
							DtsBindProcessConfigElmtType.INPUT.instantiateWithValueElmts(new ConfigValueElmtDefinition(DtsBindProcessInputConfigElmtType.MATCHERCTXT, "CortexA7NS"),
									new ConfigValueElmtDefinition(DtsBindProcessInputConfigElmtType.MATCHTOFW, "LINUX"))), 
											new ConfigElmtDefinition(DtsBindProcessConfigElmtType.CONFIGS,
													DtsBindProcessConfigElmtType.CONFIGS.instantiateWithValueElmts(new ConfigValueElmtDefinition(DtsBindProcessConfigsConfigElmtType.OUTPUTNAMEEXTENSION, "dts"),
															new ConfigValueElmtDefinition(DtsBindProcessConfigsConfigElmtType.BINDING, "tpl_dts-v1_kernel_v1-0_dts.ftl"))),
																new ConfigElmtDefinition(GenerationProcess.GenProcessConfigElmtType.OUTPUT,
																		GenerationProcess.GenProcessConfigElmtType.OUTPUT.instantiateWithValueElmts(new ConfigValueElmtDefinition(GenProcessConfigOutputElmtType.GENFOLDERID, DTGenFolderIdEnum.KERNEL.getId()))),
																		new ConfigElmtDefinition(GenerationProcess.GenProcessConfigElmtType.OUTPUT,
																				GenerationProcess.GenProcessConfigElmtType.OUTPUT.instantiateWithValueElmts(new ConfigValueElmtDefinition(GenProcessConfigOutputElmtType.GENFOLDERID, DTGenFolderIdEnum.UBOOT.getId()),
																						new ConfigValueElmtDefinition(GenProcessConfigOutputElmtType.CONTROL, "backup"))))); 
			// Kernel build file: no matcher context is given, only the "LINUX" firmware filter.
			// Output name "Makefile", no extension value, written to the KERNEL folder.
			this.put(DTGenProcessNameEnum.MAKEFILEKERNEL.getName(), GenProcessTypeDTEnum.createNewProcess(GenProcessTypeDTEnum.BUILDFILE, DTGenProcessNameEnum.MAKEFILEKERNEL.getName(),
					new ConfigElmtDefinition(BuildFileProcessConfigElmtType.INPUT, 
							BuildFileProcessConfigElmtType.INPUT.instantiateWithValueElmts(new ConfigValueElmtDefinition(BuildFileProcessInputConfigElmtType.MATCHTOFW, "LINUX"))), 
																	new ConfigElmtDefinition(BuildFileProcessConfigElmtType.CONFIGS, 
																			BuildFileProcessConfigElmtType.CONFIGS.instantiateWithValueElmts(new ConfigValueElmtDefinition(BuildFileProcessConfigurationConfigElmtType.OUTPUTNAME, "Makefile"),
																					new ConfigValueElmtDefinition(BuildFileProcessConfigurationConfigElmtType.BINDING, "tpl_makefile_v1-0.ftl"))),
																							new ConfigElmtDefinition(GenerationProcess.GenProcessConfigElmtType.OUTPUT,
																									GenerationProcess.GenProcessConfigElmtType.OUTPUT.instantiateWithValueElmts(new ConfigValueElmtDefinition(GenProcessConfigOutputElmtType.GENFOLDERID, DTGenFolderIdEnum.KERNEL.getId())))));
			// U-Boot DTS entry: CONTROL is set twice in one CONFIGS group, "noPinctrlInElmt" and
			// "noStatusInElmt", so the group holds several values under the same key. Unlike the
			// kernel entry it adds the name suffix "-u-boot" and uses extension "dtsi"; how suffix
			// and extension join the base name is decided by the DTSBIND process.
			this.put(DTGenProcessNameEnum.UBOOT_DTSBIND.getName(), GenProcessTypeDTEnum.createNewProcess(GenProcessTypeDTEnum.DTSBIND, DTGenProcessNameEnum.UBOOT_DTSBIND.getName(),
					new ConfigElmtDefinition(DtsBindProcessConfigElmtType.INPUT,
							DtsBindProcessConfigElmtType.INPUT.instantiateWithValueElmts(new ConfigValueElmtDefinition(DtsBindProcessInputConfigElmtType.MATCHERCTXT, ""),
									new ConfigValueElmtDefinition(DtsBindProcessInputConfigElmtType.MATCHTOFW, "U-BOOT"))), 
											new ConfigElmtDefinition(DtsBindProcessConfigElmtType.CONFIGS,
													DtsBindProcessConfigElmtType.CONFIGS.instantiateWithValueElmts(new ConfigValueElmtDefinition(DtsBindProcessConfigsConfigElmtType.CONTROL, "noPinctrlInElmt"),
															new ConfigValueElmtDefinition(DtsBindProcessConfigsConfigElmtType.CONTROL, "noStatusInElmt"),
															new ConfigValueElmtDefinition(DtsBindProcessConfigsConfigElmtType.OUTPUTNAMESUFFIX, "-u-boot"),
															new ConfigValueElmtDefinition(DtsBindProcessConfigsConfigElmtType.OUTPUTNAMEEXTENSION, "dtsi"),
															new ConfigValueElmtDefinition(DtsBindProcessConfigsConfigElmtType.BINDING, "tpl_dts-v1_u-boot_v1-0_dts.ftl"))),
																new ConfigElmtDefinition(GenerationProcess.GenProcessConfigElmtType.OUTPUT,
																		GenerationProcess.GenProcessConfigElmtType.OUTPUT.instantiateWithValueElmts(new ConfigValueElmtDefinition(GenProcessConfigOutputElmtType.GENFOLDERID, DTGenFolderIdEnum.UBOOT.getId()))))); //Re-use config of the file from Kernel
			// Same shape as the kernel build file, differing only in firmware "U-BOOT" and the
			// UBOOT output folder.
			this.put(DTGenProcessNameEnum.MAKEFILEUBOOT.getName(), GenProcessTypeDTEnum.createNewProcess(GenProcessTypeDTEnum.BUILDFILE, DTGenProcessNameEnum.MAKEFILEUBOOT.getName(),
					new ConfigElmtDefinition(BuildFileProcessConfigElmtType.INPUT, 
							BuildFileProcessConfigElmtType.INPUT.instantiateWithValueElmts(new ConfigValueElmtDefinition(BuildFileProcessInputConfigElmtType.MATCHTOFW, "U-BOOT"))), 
																	new ConfigElmtDefinition(BuildFileProcessConfigElmtType.CONFIGS, 
																			BuildFileProcessConfigElmtType.CONFIGS.instantiateWithValueElmts(new ConfigValueElmtDefinition(BuildFileProcessConfigurationConfigElmtType.OUTPUTNAME, "Makefile"),
																					new ConfigValueElmtDefinition(BuildFileProcessConfigurationConfigElmtType.BINDING, "tpl_makefile_v1-0.ftl"))),
																							new ConfigElmtDefinition(GenerationProcess.GenProcessConfigElmtType.OUTPUT,
																									GenerationProcess.GenProcessConfigElmtType.OUTPUT.instantiateWithValueElmts(new ConfigValueElmtDefinition(GenProcessConfigOutputElmtType.GENFOLDERID, DTGenFolderIdEnum.UBOOT.getId()))))); //Re-use config of the file from Kernel
			// DDRCONFIGGEN process with only an OUTPUT group targeting the TFA folder; it has no
			// INPUT or CONFIGS group, so its configuration is just where to write.
			this.put(DTGenProcessNameEnum.TFA_DDRCONFIGGEN.getName(), GenProcessTypeDTEnum.createNewProcess(GenProcessTypeDTEnum.DDRCONFIGGEN, DTGenProcessNameEnum.TFA_DDRCONFIGGEN.getName(),
																	new ConfigElmtDefinition(GenProcessConfigElmtType.OUTPUT,
																			GenProcessConfigElmtType.OUTPUT.instantiateWithValueElmts(new ConfigValueElmtDefinition(GenProcessConfigOutputElmtType.GENFOLDERID, DTGenFolderIdEnum.TFA.getId())))));
			// This process pipes its input from the process named TFA_DDRCONFIGGEN, matched by
			// name. Renaming that enum value or its string breaks the link. LinkedHashMap keeps
			// insertion order, so the producer put just above stays ahead of this consumer when the
			// map is iterated.
			this.put(DTGenProcessNameEnum.TFA_DTSBIND.getName(), GenProcessTypeDTEnum.createNewProcess(GenProcessTypeDTEnum.DTSBIND, DTGenProcessNameEnum.TFA_DTSBIND.getName(),
					new ConfigElmtDefinition(GenerationProcess.GenProcessConfigElmtType.PIPEDINPUT, 
							GenerationProcess.GenProcessConfigElmtType.PIPEDINPUT.instantiateWithValueElmts(new ConfigValueElmtDefinition(GenProcessConfigPipedInputElmtType.MATCHINGPROCESSES, DTGenProcessNameEnum.TFA_DDRCONFIGGEN.getName()), //Warning: hard coded value for production of DTS for DDR
									new ConfigValueElmtDefinition(GenProcessConfigPipedInputElmtType.MATCHINGFILES, DDRCONFIGGEN_OUTPUT_MATCHINGFILES_STR))),
									new ConfigElmtDefinition(DtsBindProcessConfigElmtType.INPUT,
											DtsBindProcessConfigElmtType.INPUT.instantiateWithValueElmts(new ConfigValueElmtDefinition(DtsBindProcessInputConfigElmtType.MATCHERCTXT, "BootLoader"),
													new ConfigValueElmtDefinition(DtsBindProcessInputConfigElmtType.MATCHTOFW, "TF-A"))), 
															new ConfigElmtDefinition(DtsBindProcessConfigElmtType.CONFIGS,
																	DtsBindProcessConfigElmtType.CONFIGS.instantiateWithValueElmts(new ConfigValueElmtDefinition(DtsBindProcessConfigsConfigElmtType.OUTPUTNAMEEXTENSION, "dts"),
																			new ConfigValueElmtDefinition(DtsBindProcessConfigsConfigElmtType.BINDING, "tpl_dts-v1_tf-a_v1-0_dts.ftl"))),
																				new ConfigElmtDefinition(GenerationProcess.GenProcessConfigElmtType.OUTPUT,
																						GenerationProcess.GenProcessConfigElmtType.OUTPUT.instantiateWithValueElmts(new ConfigValueElmtDefinition(GenProcessConfigOutputElmtType.GENFOLDERID, DTGenFolderIdEnum.TFA.getId()))))); 
			// Firmware-config DTS entry has no INPUT group, only CONFIGS and OUTPUT. It writes to
			// the TFA folder alongside the TF-A DTS, and its "-fw-config" suffix is what separates
			// its file name there, since the TF-A DTS entry sets no suffix and both use extension
			// "dts". It is also the only entry bound to a v1-1 template.
			this.put(DTGenProcessNameEnum.FWCONFIG_DTSBIND.getName(), GenProcessTypeDTEnum.createNewProcess(GenProcessTypeDTEnum.DTSBIND, DTGenProcessNameEnum.FWCONFIG_DTSBIND.getName(),
					new ConfigElmtDefinition(DtsBindProcessConfigElmtType.CONFIGS, 
							DtsBindProcessConfigElmtType.CONFIGS.instantiateWithValueElmts(new ConfigValueElmtDefinition(DtsBindProcessConfigsConfigElmtType.OUTPUTNAMESUFFIX, "-fw-config"),
									new ConfigValueElmtDefinition(DtsBindProcessConfigsConfigElmtType.OUTPUTNAMEEXTENSION, "dts"),
									new ConfigValueElmtDefinition(DtsBindProcessConfigsConfigElmtType.BINDING, "tpl_dts-v1_fw-config_v1-1_dts.ftl"))),
											new ConfigElmtDefinition(GenerationProcess.GenProcessConfigElmtType.OUTPUT,
													GenerationProcess.GenProcessConfigElmtType.OUTPUT.instantiateWithValueElmts(new ConfigValueElmtDefinition(GenProcessConfigOutputElmtType.GENFOLDERID, DTGenFolderIdEnum.TFA.getId()))))); 
			// OP-TEE DTS entry: context "CortexA7S" and firmware "OP-TEE", written with extension
			// "dts" to the OPTEE folder, which it shares with the conf.mk build file.
			this.put(DTGenProcessNameEnum.OPTEE_DTSBIND.getName(), GenProcessTypeDTEnum.createNewProcess(GenProcessTypeDTEnum.DTSBIND, DTGenProcessNameEnum.OPTEE_DTSBIND.getName(),
					new ConfigElmtDefinition(DtsBindProcessConfigElmtType.INPUT,
							DtsBindProcessConfigElmtType.INPUT.instantiateWithValueElmts(new ConfigValueElmtDefinition(DtsBindProcessInputConfigElmtType.MATCHERCTXT, "CortexA7S"), //import FW=OPTEE / context=secureCore
									new ConfigValueElmtDefinition(DtsBindProcessInputConfigElmtType.MATCHTOFW, "OP-TEE"))), 
											new ConfigElmtDefinition(DtsBindProcessConfigElmtType.CONFIGS,
													DtsBindProcessConfigElmtType.CONFIGS.instantiateWithValueElmts(new ConfigValueElmtDefinition(DtsBindProcessConfigsConfigElmtType.OUTPUTNAMEEXTENSION, "dts"),
															new ConfigValueElmtDefinition(DtsBindProcessConfigsConfigElmtType.BINDING, "tpl_dts-v1_op-tee_v1-0_dts.ftl"))),
																new ConfigElmtDefinition(GenerationProcess.GenProcessConfigElmtType.OUTPUT,
																		GenerationProcess.GenProcessConfigElmtType.OUTPUT.instantiateWithValueElmts(new ConfigValueElmtDefinition(GenProcessConfigOutputElmtType.GENFOLDERID, DTGenFolderIdEnum.OPTEE.getId())))));
			// Unlike the two Makefile entries, this build file sets both OUTPUTNAME "conf" and
			// OUTPUTNAMEEXTENSION "mk", and writes to the OPTEE folder.
			this.put(DTGenProcessNameEnum.CONFMK.getName(), GenProcessTypeDTEnum.createNewProcess(GenProcessTypeDTEnum.BUILDFILE, DTGenProcessNameEnum.CONFMK.getName(),
					new ConfigElmtDefinition(BuildFileProcessConfigElmtType.INPUT, 
							BuildFileProcessConfigElmtType.INPUT.instantiateWithValueElmts(new ConfigValueElmtDefinition(BuildFileProcessInputConfigElmtType.MATCHTOFW, "OP-TEE"))), 
																	new ConfigElmtDefinition(BuildFileProcessConfigElmtType.CONFIGS, 
																			BuildFileProcessConfigElmtType.CONFIGS.instantiateWithValueElmts(new ConfigValueElmtDefinition(BuildFileProcessConfigurationConfigElmtType.OUTPUTNAME, "conf"),
																					new ConfigValueElmtDefinition(BuildFileProcessConfigurationConfigElmtType.OUTPUTNAMEEXTENSION, "mk"),
																						new ConfigValueElmtDefinition(BuildFileProcessConfigurationConfigElmtType.BINDING, "tpl_conf-mk_v1-0.ftl"))),
																							new ConfigElmtDefinition(GenerationProcess.GenProcessConfigElmtType.OUTPUT,
																									GenerationProcess.GenProcessConfigElmtType.OUTPUT.instantiateWithValueElmts(new ConfigValueElmtDefinition(GenProcessConfigOutputElmtType.GENFOLDERID, DTGenFolderIdEnum.OPTEE.getId())))));
			
		}
	}
	
	/**
	 * Regular expression for the files TFA_DTSBIND takes from the DDR process; the Java literal
	 * yields the pattern .+-mx\.dtsi, that is, at least one character, then the literal text
	 * "-mx.dtsi". Matched against a whole name, "board-mx.dtsi" passes, while "-mx.dtsi" (nothing
	 * before the dash) and "board-mx.dts" do not. Being a static final String set from a literal,
	 * it is a compile-time constant, so the nested class constructor can use it even though it is
	 * declared after that class.
	 */
	private static final String DDRCONFIGGEN_OUTPUT_MATCHINGFILES_STR = ".+-mx\\.dtsi";
	

}
