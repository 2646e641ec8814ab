/*
 * Builds the default set of device-tree generation processes for the CA7CM4 configuration, as a
 * map from process name to GenerationProcess that keeps insertion order. Each entry comes from
 * GenProcessTypeDTEnum.createNewProcess, which receives a process type, the process name and
 * ConfigElmtDefinition values for inputs, piped inputs, template bindings, output naming and
 * target folders. The U-Boot and TF-A DTS binding entries name the ddrConfigGen process as a piped
 * input and filter its files with one shared pattern. That process name and that pattern are what
 * tie those three entries together.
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
 * Declares no instance members of its own. It only groups the shared file pattern, the process
 * name table and the map subclass that callers instantiate.
 */
public class GenProcessDefaultDTConfigsCA7CM4 {
	/**
	 * Pattern applied to files that the ddrConfigGen process hands to the uboot-dtsBind and
	 * tfa-dtsBind processes through their piped inputs. ".+" needs at least one character before
	 * "-mx", and the escaped dot matches only a literal dot. So "board-mx.dtsi" fits, while
	 * "board-mx.dts" and "board_mx.dtsi" do not.
	 */
	private static final String DDRCONFIGGEN_OUTPUT_MATCHINGFILES_STR = ".+-mx\\.dtsi";
	
	/**
	 * Gives each process constant the single string that the constructor below uses three ways: as
	 * the map key, as the name passed to createNewProcess, and as the MATCHINGPROCESSES value of a
	 * piped input. Changing a string here changes all three uses together, so piped inputs keep
	 * pointing at the key of the process they name.
	 */
	private static enum DTGenProcessNameEnum {
		 /**
		  * The strings mix case and punctuation, as in "MakeFileU-BOOT". Map lookups compare them
		  * with String equality, so they must stay exact.
		  */
		 KERNEL_DTSBIND("kernel-dtsBind")
		,UBOOT_KERNELDTSCOPY("uboot-kernelDtsCopy")
		,UBOOT_DTSBIND("uboot-dtsBind")
		,TFA_DDRCONFIGCOPY("tfa-ddrConfigCopy")
		,DDRCONFIGGEN("ddrConfigGen")
		,TFA_DTSBIND("tfa-dtsBind")
		,FWCONFIG_DTSBIND("fwconfig-dtsBind")
		,OPTEE_DTSBIND("optee-dtsBind")
		,MAKEFILEKERNEL("MakeFileKernel")
		,MAKEFILEUBOOT("MakeFileU-BOOT")
		,CONFMK("ConfMk")
		;
		
		/**
		 * Assigned once in the constructor. The enum offers no way to change it afterward.
		 */
		private String name;

		private DTGenProcessNameEnum(String pName) {
			name = pName;
		}

		/**
		 * Returns the stored string. The constructor below calls this for every key and every
		 * process name instead of repeating literals, which keeps keys and names identical.
		 */
		public String getName() {
			return name;
		}
	}
	
	/**
	 * Extends LinkedHashMap so that iteration yields processes in the order they were put. That
	 * order is kernel-dtsBind, MakeFileKernel, ddrConfigGen, uboot-dtsBind, MakeFileU-BOOT,
	 * tfa-dtsBind, fwconfig-dtsBind, ConfMk, which places ddrConfigGen before both processes that
	 * read its files. The result is an ordinary mutable map: a later put with an existing key
	 * replaces the value but keeps the entry's original position.
	 */
	public static class DefaultProcessesConfigCA7CM4 extends LinkedHashMap <String, GenerationProcess> {

		/**
		 * Declared because LinkedHashMap is Serializable. The value stays fixed at 1L, so a
		 * changed class still reads as compatible with data serialized before the change.
		 */
		private static final long serialVersionUID = 1L;

		/**
		 * Fills the map with eight processes. Kernel binding takes context CortexA7NS for LINUX
		 * and CortexM4 for CUBE, then writes a dts to the kernel folder and to the U-Boot folder
		 * under control "backup". TF-A binding takes BootLoader except CortexA7S for TF-A, plus
		 * CortexA7S for SP_MIN. U-Boot binding adds noPinctrlInElmt and noStatusInElmt controls,
		 * suffix "-u-boot" and extension dtsi. ConfMk writes conf.mk to the OP-TEE folder. A
		 * DTException from any step aborts construction, so no partly filled map is returned.
		 */
		public DefaultProcessesConfigCA7CM4() throws DTException {
			/** kernel dts generation **/
			put(DTGenProcessNameEnum.KERNEL_DTSBIND.getName(), GenProcessTypeDTEnum.createNewProcess(
					GenProcessTypeDTEnum.DTSBIND,
					DTGenProcessNameEnum.KERNEL_DTSBIND.getName(),
					new ConfigElmtDefinition(
							DtsBindProcessConfigElmtType.INPUT,
							DtsBindProcessConfigElmtType.INPUT.instantiateWithValueElmts(
									new ConfigValueElmtDefinition(
											DtsBindProcessInputConfigElmtType.MATCHERCTXT,
											"CortexA7NS"
											),
									new ConfigValueElmtDefinition(
											DtsBindProcessInputConfigElmtType.MATCHTOFW,
											"LINUX"
											)
									)
							),
					new ConfigElmtDefinition(
							DtsBindProcessConfigElmtType.INPUT,
							DtsBindProcessConfigElmtType.INPUT.instantiateWithValueElmts(
									new ConfigValueElmtDefinition(
											DtsBindProcessInputConfigElmtType.MATCHERCTXT,
											"CortexM4"
											),
									new ConfigValueElmtDefinition(
											DtsBindProcessInputConfigElmtType.MATCHTOFW,
											"CUBE"
											)
									)
							),
					new ConfigElmtDefinition(
							DtsBindProcessConfigElmtType.CONFIGS,
							DtsBindProcessConfigElmtType.CONFIGS.instantiateWithValueElmts(
									new ConfigValueElmtDefinition(
											DtsBindProcessConfigsConfigElmtType.OUTPUTNAMEEXTENSION,
											"dts"
											),
									new ConfigValueElmtDefinition(
											DtsBindProcessConfigsConfigElmtType.BINDING,
											"tpl_dts-v1_kernel_v1-0_dts.ftl"
											)
									)
							),
					new ConfigElmtDefinition(
							GenProcessConfigElmtType.OUTPUT,
							GenProcessConfigElmtType.OUTPUT.instantiateWithValueElmts(
									new ConfigValueElmtDefinition(
											GenProcessConfigOutputElmtType.GENFOLDERID,
											DTGenFolderIdEnum.KERNEL.getId()
											)
									)
							),
					new ConfigElmtDefinition(
							GenProcessConfigElmtType.OUTPUT,
							GenProcessConfigElmtType.OUTPUT.instantiateWithValueElmts(
									new ConfigValueElmtDefinition(
											GenProcessConfigOutputElmtType.GENFOLDERID,
											DTGenFolderIdEnum.UBOOT.getId()
											),
									new ConfigValueElmtDefinition(
											GenProcessConfigOutputElmtType.CONTROL,
											"backup"
											)
									)
							)
					));
			/** kernel makefile generation **/
			put(DTGenProcessNameEnum.MAKEFILEKERNEL.getName(), GenProcessTypeDTEnum.createNewProcess(
					GenProcessTypeDTEnum.BUILDFILE,
					DTGenProcessNameEnum.MAKEFILEKERNEL.getName(),
					new ConfigElmtDefinition(
							BuildFileProcessConfigElmtType.INPUT,
							BuildFileProcessConfigElmtType.INPUT.instantiateWithValueElmts(
									new ConfigValueElmtDefinition(
											BuildFileProcessInputConfigElmtType.MATCHTOFW,
											"LINUX"
											)
									)
							),
					new ConfigElmtDefinition(
							BuildFileProcessConfigElmtType.CONFIGS,
							BuildFileProcessConfigElmtType.CONFIGS.instantiateWithValueElmts(
									new ConfigValueElmtDefinition(
											BuildFileProcessConfigurationConfigElmtType.OUTPUTNAME,
											"Makefile"
											),
									new ConfigValueElmtDefinition(
											BuildFileProcessConfigurationConfigElmtType.BINDING,
											"tpl_makefile_v1-0.ftl"
											)
									)
							),
					new ConfigElmtDefinition(
							GenProcessConfigElmtType.OUTPUT,
							GenProcessConfigElmtType.OUTPUT.instantiateWithValueElmts(
									new ConfigValueElmtDefinition(
											GenProcessConfigOutputElmtType.GENFOLDERID,
											DTGenFolderIdEnum.KERNEL.getId()
											)
									)
							)
					));
			/** ddr config gen **/
			put(DTGenProcessNameEnum.DDRCONFIGGEN.getName(), GenProcessTypeDTEnum.createNewProcess(
					GenProcessTypeDTEnum.DDRCONFIGGEN,
					DTGenProcessNameEnum.DDRCONFIGGEN.getName(),
					new ConfigElmtDefinition(
							GenProcessConfigElmtType.OUTPUT,
							GenProcessConfigElmtType.OUTPUT.instantiateWithValueElmts(
									new ConfigValueElmtDefinition(
											GenProcessConfigOutputElmtType.GENFOLDERID,
											DTGenFolderIdEnum.TFA.getId()
											)
									)
							),
					new ConfigElmtDefinition(
							GenProcessConfigElmtType.OUTPUT,
							GenProcessConfigElmtType.OUTPUT.instantiateWithValueElmts(
									new ConfigValueElmtDefinition(
											GenProcessConfigOutputElmtType.GENFOLDERID,
											DTGenFolderIdEnum.UBOOT.getId()
											)
									)
							)
					));
			/** uboot dts binding **/
			put(DTGenProcessNameEnum.UBOOT_DTSBIND.getName(), GenProcessTypeDTEnum.createNewProcess(
					GenProcessTypeDTEnum.DTSBIND,
					DTGenProcessNameEnum.UBOOT_DTSBIND.getName(),
					new ConfigElmtDefinition(
							GenProcessConfigElmtType.PIPEDINPUT,
							GenProcessConfigElmtType.PIPEDINPUT.instantiateWithValueElmts(
									new ConfigValueElmtDefinition(
											GenProcessConfigPipedInputElmtType.MATCHINGPROCESSES,
											DTGenProcessNameEnum.DDRCONFIGGEN.getName()
											),
									new ConfigValueElmtDefinition(
											GenProcessConfigPipedInputElmtType.MATCHINGFILES,
											DDRCONFIGGEN_OUTPUT_MATCHINGFILES_STR
											)
									)
							),
					new ConfigElmtDefinition(
							DtsBindProcessConfigElmtType.INPUT,
							DtsBindProcessConfigElmtType.INPUT.instantiateWithValueElmts(
									new ConfigValueElmtDefinition(
											DtsBindProcessInputConfigElmtType.MATCHERCTXT,
											"BootLoader"
											),
									new ConfigValueElmtDefinition(
											DtsBindProcessInputConfigElmtType.MATCHTOFW,
											"U-BOOT"
											)
									)
							),
					new ConfigElmtDefinition(
							DtsBindProcessConfigElmtType.CONFIGS,
							DtsBindProcessConfigElmtType.CONFIGS.instantiateWithValueElmts(
									new ConfigValueElmtDefinition(
											DtsBindProcessConfigsConfigElmtType.CONTROL,
											"noPinctrlInElmt"
											),
									new ConfigValueElmtDefinition(
											DtsBindProcessConfigsConfigElmtType.CONTROL,
											"noStatusInElmt"
											),
									new ConfigValueElmtDefinition(
											DtsBindProcessConfigsConfigElmtType.OUTPUTNAMEEXTENSION,
											"dtsi"
											),
									new ConfigValueElmtDefinition(
											DtsBindProcessConfigsConfigElmtType.OUTPUTNAMESUFFIX,
											"-u-boot"
											),
									new ConfigValueElmtDefinition(
											DtsBindProcessConfigsConfigElmtType.BINDING,
											"tpl_dts-v1_u-boot_v1-0_dts.ftl"
											)
									)
							),
					new ConfigElmtDefinition(
							GenProcessConfigElmtType.OUTPUT,
							GenProcessConfigElmtType.OUTPUT.instantiateWithValueElmts(
									new ConfigValueElmtDefinition(
											GenProcessConfigOutputElmtType.GENFOLDERID,
											DTGenFolderIdEnum.UBOOT.getId()
											)
									)
							)
					));
			/** u-boot makefile generation **/
			put(DTGenProcessNameEnum.MAKEFILEUBOOT.getName(), GenProcessTypeDTEnum.createNewProcess(
					GenProcessTypeDTEnum.BUILDFILE,
					DTGenProcessNameEnum.MAKEFILEUBOOT.getName(),
					new ConfigElmtDefinition(
							BuildFileProcessConfigElmtType.INPUT,
							BuildFileProcessConfigElmtType.INPUT.instantiateWithValueElmts(
									new ConfigValueElmtDefinition(
											BuildFileProcessInputConfigElmtType.MATCHTOFW,
											"U-BOOT"
											)
									)
							),
					new ConfigElmtDefinition(
							BuildFileProcessConfigElmtType.CONFIGS,
							BuildFileProcessConfigElmtType.CONFIGS.instantiateWithValueElmts(
									new ConfigValueElmtDefinition(
											BuildFileProcessConfigurationConfigElmtType.OUTPUTNAME,
											"Makefile"
											),
									new ConfigValueElmtDefinition(
											BuildFileProcessConfigurationConfigElmtType.BINDING,
											"tpl_makefile_v1-0.ftl"
											)
									)
							),
					new ConfigElmtDefinition(
							GenProcessConfigElmtType.OUTPUT,
							GenProcessConfigElmtType.OUTPUT.instantiateWithValueElmts(
									new ConfigValueElmtDefinition(
											GenProcessConfigOutputElmtType.GENFOLDERID,
											DTGenFolderIdEnum.UBOOT.getId()
											)
									)
							)
					));
			/** TF-A dts binding **/
			put(DTGenProcessNameEnum.TFA_DTSBIND.getName(), GenProcessTypeDTEnum.createNewProcess(
					GenProcessTypeDTEnum.DTSBIND,
					DTGenProcessNameEnum.TFA_DTSBIND.getName(),
					new ConfigElmtDefinition(
							GenProcessConfigElmtType.PIPEDINPUT,
							GenProcessConfigElmtType.PIPEDINPUT.instantiateWithValueElmts(
									new ConfigValueElmtDefinition(
											GenProcessConfigPipedInputElmtType.MATCHINGPROCESSES,
											DTGenProcessNameEnum.DDRCONFIGGEN.getName()
											),
									new ConfigValueElmtDefinition(
											GenProcessConfigPipedInputElmtType.MATCHINGFILES,
											DDRCONFIGGEN_OUTPUT_MATCHINGFILES_STR
											)
									)
							),
					new ConfigElmtDefinition(
							DtsBindProcessConfigElmtType.INPUT,
							DtsBindProcessConfigElmtType.INPUT.instantiateWithValueElmts(
									new ConfigValueElmtDefinition(
											DtsBindProcessInputConfigElmtType.MATCHERCTXT,
											"BootLoader"
											),
									new ConfigValueElmtDefinition(
											DtsBindProcessInputConfigElmtType.NOTMATCHERCTXT,
											"CortexA7S"
											),
									new ConfigValueElmtDefinition(
											DtsBindProcessInputConfigElmtType.MATCHTOFW,
											"TF-A"
											)
									)
							),
					new ConfigElmtDefinition(
							DtsBindProcessConfigElmtType.INPUT,
							DtsBindProcessConfigElmtType.INPUT.instantiateWithValueElmts(
									new ConfigValueElmtDefinition(
											DtsBindProcessInputConfigElmtType.MATCHERCTXT,
											"CortexA7S"
											),
									new ConfigValueElmtDefinition(
											DtsBindProcessInputConfigElmtType.MATCHTOFW,
											"SP_MIN"
											)
									)
							),
					new ConfigElmtDefinition(
							DtsBindProcessConfigElmtType.CONFIGS,
							DtsBindProcessConfigElmtType.CONFIGS.instantiateWithValueElmts(
									new ConfigValueElmtDefinition(
											DtsBindProcessConfigsConfigElmtType.OUTPUTNAMEEXTENSION,
										"dts"
											),
									new ConfigValueElmtDefinition(
											DtsBindProcessConfigsConfigElmtType.BINDING,
											"tpl_dts-v1_tf-a_v1-0_dts.ftl"
											)
									)
							),
					new ConfigElmtDefinition(
							GenProcessConfigElmtType.OUTPUT,
							GenProcessConfigElmtType.OUTPUT.instantiateWithValueElmts(
									new ConfigValueElmtDefinition(
											GenProcessConfigOutputElmtType.GENFOLDERID,
											DTGenFolderIdEnum.TFA.getId()
											)
									)
							)
					));
			/** firmware config dts binding **/
			put(DTGenProcessNameEnum.FWCONFIG_DTSBIND.getName(), GenProcessTypeDTEnum.createNewProcess(
					GenProcessTypeDTEnum.DUMMY,
					DTGenProcessNameEnum.FWCONFIG_DTSBIND.getName(),
					new ConfigElmtDefinition(
							GenProcessConfigElmtType.OUTPUT,
							GenProcessConfigElmtType.OUTPUT.instantiateWithValueElmts(
									new ConfigValueElmtDefinition(
											GenProcessConfigOutputElmtType.GENFOLDERID,
											DTGenFolderIdEnum.TFA.getId()
											)
									)
							)
					));
			/** conf mk file **/
			put(DTGenProcessNameEnum.CONFMK.getName(), GenProcessTypeDTEnum.createNewProcess(
					GenProcessTypeDTEnum.BUILDFILE,
					DTGenProcessNameEnum.CONFMK.getName(),
					new ConfigElmtDefinition(
							BuildFileProcessConfigElmtType.INPUT,
							BuildFileProcessConfigElmtType.INPUT.instantiateWithValueElmts(
									new ConfigValueElmtDefinition(
											BuildFileProcessInputConfigElmtType.MATCHTOFW,
											"OP-TEE"
											)
									)
							),
					new ConfigElmtDefinition(
							BuildFileProcessConfigElmtType.CONFIGS,
							BuildFileProcessConfigElmtType.CONFIGS.instantiateWithValueElmts(
									new ConfigValueElmtDefinition(
											BuildFileProcessConfigurationConfigElmtType.OUTPUTNAME,
											"conf"
											),
									new ConfigValueElmtDefinition(
											BuildFileProcessConfigurationConfigElmtType.OUTPUTNAMEEXTENSION,
											"mk"
											),
									new ConfigValueElmtDefinition(
											BuildFileProcessConfigurationConfigElmtType.BINDING,
											"tpl_conf-mk_v1-0.ftl"
											)
									)
							),
					new ConfigElmtDefinition(
							GenProcessConfigElmtType.OUTPUT,
							GenProcessConfigElmtType.OUTPUT.instantiateWithValueElmts(
									new ConfigValueElmtDefinition(
											GenProcessConfigOutputElmtType.GENFOLDERID,
											DTGenFolderIdEnum.OPTEE.getId()
											)
									)
							)
					));
		}
	}
}
