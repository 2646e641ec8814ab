package com.st.microxplorer.devicetreegenerator;

import com.st.microxplorer.devicetreegenerator.db.ConfigElmtType;
import com.st.microxplorer.devicetreegenerator.genprocess.GenerationProcess;
import com.st.microxplorer.dtexceptions.DTException;

import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * The types of device-tree generation processes: a device tree written from a FreeMarker binding
 * (DTSBIND), a build file (BUILDFILE), the DDR configuration (DDRCONFIGGEN), and a place holder
 * that writes nothing (DUMMY).
 */
public enum GenProcessTypeDTEnum {
	DTSBIND, BUILDFILE, DDRCONFIGGEN, DUMMY;

	/**
	 * @return a new process of this type
	 * @throws DTException when its configuration elements are wrong
	 */
	public static GenerationProcess createNewProcess(GenProcessTypeDTEnum pType, String pProcessName,
			ConfigElmtType.ConfigElmtDefinition... pConfigElmtsDefinitionsTab) throws DTException {
		switch (pType) {
		case DTSBIND:
			return new GenProcessDtsBind(pProcessName, pConfigElmtsDefinitionsTab);
		case BUILDFILE:
			return new GenProcessBuildFileConfigGen(pProcessName, pConfigElmtsDefinitionsTab);
		case DDRCONFIGGEN:
			return new GenProcessDdrConfigGen(pProcessName, pConfigElmtsDefinitionsTab);
		default:
			return new GenerationProcess(DUMMY, pProcessName, pConfigElmtsDefinitionsTab) {
				@Override
				protected void process() {
				}

				@Override
				protected Path getDefaultOutputFile() {
					return Paths.get(name);
				}
			};
		}
	}
}
