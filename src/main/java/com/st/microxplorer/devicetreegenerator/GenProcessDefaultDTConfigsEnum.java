/*
 * Picks the default process map for a processor configuration name and builds it. Two static flags
 * steer repeated CA35CM33 requests between the external memory loader, Cortex-M33 and CA35 sets.
 */
package com.st.microxplorer.devicetreegenerator;

import com.st.microxplorer.codegenerator.CodeGenerator;
import com.st.microxplorer.devicetreegenerator.genprocess.GenerationProcess;
import com.st.microxplorer.dtexceptions.DTException;
import com.st.microxplorer.mxsystem.MxSystem;

import java.util.Map;

public enum GenProcessDefaultDTConfigsEnum {
	CA7CM4(""), CA7("CA7"), CA35CM33("CA35CM33");

	private final String processConfigName;
	
	/**
	 * Shared across all calls and enum constants. Of the shown branches, only the CA35 branch
	 * writes it.
	 */
	private static boolean isCM33Generated = false;
	/**
	 * Set by the Cortex-M33 branch. Once it is true, a CA35CM33 request made while the generation
	 * directory is the external memory loader one gets the loader set.
	 */
	private static boolean isExterMemLoaderGenerated = false;

	GenProcessDefaultDTConfigsEnum(String pProcessConfigName) {
		processConfigName = pProcessConfigName;
	}

	public static final Map<String, GenerationProcess> getGenProcessDefaultDTConfig(String pProcessConfigName) throws DTException {

		Map<String, GenerationProcess> processes = null;

		// CA7CM4's name is "", so a null name, an empty name and "" all select the CA7CM4 set.
		if ((pProcessConfigName == null) || (pProcessConfigName.isEmpty()) || pProcessConfigName.contentEquals(CA7CM4.processConfigName)) {
			processes = new GenProcessDefaultDTConfigsCA7CM4.DefaultProcessesConfigCA7CM4();
		} else if (CA7.processConfigName.equals(pProcessConfigName)) {
			processes = new GenProcessDefaultDTConfigsCA7.DefaultProcessesConfigCA7();
		} else if (isExterMemLoaderGenerated && CA35CM33.processConfigName.equals(pProcessConfigName) && CodeGenerator
				.getDtGenerator().getDtGenDir().equals(CodeGenerator.getProjectSettings().getDtGenDirCortexMExternMemLoader())) {
			processes = new GenProcessDefaultDTConfigsCA35CM33.DefaultProcessesConfigExtMemLoader();
		} else if (!isCM33Generated && CA35CM33.processConfigName.equals(pProcessConfigName) && MxSystem.getMxMcu().getTrustZoneEnable() && CodeGenerator
				.getDtGenerator().getDtGenDir().equals(CodeGenerator.getProjectSettings().getDtGenDirCortexM())) {
			// Set before the Cortex-M33 set is built. On later calls, the loader branch above is
			// tested before this one.
			isExterMemLoaderGenerated = true;
			processes = new GenProcessDefaultDTConfigsCA35CM33.DefaultProcessesConfigCM33();
		} else if (CA35CM33.processConfigName.equals(pProcessConfigName)) {
			isCM33Generated = false;
			processes = new GenProcessDefaultDTConfigsCA35CM33.DefaultProcessesConfigCA35();
		} else {
			// Any other name is rejected, including "ca7" in a different case, because equals
			// compares case-sensitively.
			throw new DTException(
					"unknown gen process default DT config - processConfigName= " + pProcessConfigName);
		}

		return processes;
	}
}
