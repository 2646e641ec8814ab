package com.st.microxplorer.devicetreegenerator.db;

import com.st.microxplorer.db.ApiDbMcu;
import com.st.microxplorer.devicetreegenerator.DTDbFeaturesListDM;
import com.st.microxplorer.dtexceptions.DTException;
import com.st.microxplorer.mcu.Mcu;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Reads the device-tree configuration of the database (mcu/config/DTConfig/DTConfigs.xml): the DT
 * features turned on, the expression parser type, and the SoC configuration file of each MCU.
 * <pre>
 * &lt;DTConfigs Parser="simple"&gt;
 *   &lt;Feature Name="SETOLDDATAMODEL"/&gt;
 *   &lt;Soc Matcher="STM32MP25.*" File="STM32MP25_DTConfigs.xml"/&gt;  (Matcher: regular expression on the MCU name)
 * &lt;/DTConfigs&gt;
 * </pre>
 */
public class ApiDbDTConfigs {

	private final DTDbFeaturesListDM dbFeaturesList;
	private final String parserType;
	private final String dtConfigsSocFileName;

	/**
	 * @throws DTException when the file cannot be read or names no SoC configuration for the MCU
	 */
	public ApiDbDTConfigs(String pFolder, String pFileName, Mcu pMcu) throws DTException {
		File file = new File(pFolder, pFileName);
		Element root = file.isFile() ? ApiDbMcu.readXml(file) : null;
		if (root == null)
			throw new DTException("No device-tree configuration " + file);
		List<String> features = new ArrayList<>();
		for (Element f : ApiDbMcu.children(root, "Feature"))
			features.add(f.getAttribute("Name"));
		this.dbFeaturesList = new DTDbFeaturesListDM(features);
		this.parserType = root.getAttribute("Parser");
		String socFile = null;
		String mcuName = pMcu == null ? "" : pMcu.getName();
		for (Element soc : ApiDbMcu.children(root, "Soc"))
			if (mcuName.matches(soc.getAttribute("Matcher"))) {
				socFile = soc.getAttribute("File");
				break;
			}
		if (socFile == null)
			throw new DTException("No device-tree configuration of " + mcuName + " in " + file);
		this.dtConfigsSocFileName = socFile;
	}

	public DTDbFeaturesListDM getDbFeaturesList() {
		return dbFeaturesList;
	}

	public String getParserType() {
		return parserType;
	}

	public String getDtConfigsSocFileName() {
		return dtConfigsSocFileName;
	}
}
