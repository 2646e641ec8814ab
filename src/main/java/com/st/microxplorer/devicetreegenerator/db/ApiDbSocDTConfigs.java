package com.st.microxplorer.devicetreegenerator.db;

import com.st.microxplorer.db.ApiDbMcu;
import com.st.microxplorer.devicetreegenerator.DTDbFeaturesListDM;
import com.st.microxplorer.devicetreegenerator.DTGenConfig;
import com.st.microxplorer.devicetreegenerator.DeviceFactory;
import com.st.microxplorer.devicetreegenerator.GenProcessDefaultDTConfigsEnum;
import com.st.microxplorer.devicetreegenerator.GenProcessDefaultDTTopology;
import com.st.microxplorer.devicetreegenerator.IXParser;
import com.st.microxplorer.devicetreegenerator.genprocess.GenerationProcess;
import com.st.microxplorer.dtexceptions.DTException;
import com.st.microxplorer.mcu.Mcu;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * Reads the device-tree configuration of a SoC (the file DTConfigs.xml names for the MCU): its
 * runtime contexts, the devices of its IPs, the folders of the firmwares (default:
 * GenProcessDefaultDTTopology) and the default process set it is generated with.
 * <pre>
 * &lt;SocDTConfigs DefaultProcesses="CA35CM33"&gt;
 *   &lt;GenFolder Id="kernel" Folder="linux/dts"/&gt;
 *   &lt;RuntimeContext Name="CortexA35NSOS" Context="CortexA35NS" Firmware="LINUX"/&gt;
 *   &lt;Device Matcher="USART(\d+)" Label="usart$1" Compatible="st,stm32h7-uart"/&gt;
 * &lt;/SocDTConfigs&gt;
 * </pre>
 */
public class ApiDbSocDTConfigs {

	private final List<DTGenConfig> dtGenConfigsList = new ArrayList<>();
	private final List<DeviceFactory.DeviceConfig> deviceConfigsList = new ArrayList<>();
	private final GenProcessDefaultDTTopology dtTopologyMap = new GenProcessDefaultDTTopology();
	private final String defaultProcesses;
	private final IXParser parser;
	private final DTDbFeaturesListDM dbFeaturesList;
	private Map<String, GenerationProcess> generationProcessesMap;

	/** @throws DTException when the file cannot be read or names an unknown parser type */
	public ApiDbSocDTConfigs(String pFolder, String pSocFileName, DTDbFeaturesListDM pDbFeaturesList, Mcu pMcu,
			String pParserType) throws DTException {
		File file = new File(pFolder, pSocFileName);
		Element root = file.isFile() ? ApiDbMcu.readXml(file) : null;
		if (root == null)
			throw new DTException("No SoC device-tree configuration " + file);
		this.dbFeaturesList = pDbFeaturesList;
		for (Element f : ApiDbMcu.children(root, "GenFolder"))
			dtTopologyMap.put(f.getAttribute("Id"), f.getAttribute("Folder"));
		for (Element rc : ApiDbMcu.children(root, "RuntimeContext"))
			dtGenConfigsList.add(new DTGenConfig(rc.getAttribute("Name"), rc.getAttribute("Context"), rc.getAttribute("Firmware")));
		for (Element d : ApiDbMcu.children(root, "Device"))
			deviceConfigsList.add(new DeviceFactory.DeviceConfig(d.getAttribute("Matcher"), d.getAttribute("Label"),
					d.getAttribute("Compatible")));
		this.defaultProcesses = root.getAttribute("DefaultProcesses");
		this.parser = new IXParser(pParserType);
	}

	public List<DTGenConfig> getDtGenConfigsList() {
		return dtGenConfigsList;
	}

	public List<DeviceFactory.DeviceConfig> getDeviceConfigsList() {
		return deviceConfigsList;
	}

	public IXParser getParser() {
		return parser;
	}

	public DTDbFeaturesListDM getDbFeaturesList() {
		return dbFeaturesList;
	}

	/** Generation folder id to folder, relative to the generation folder. */
	public Map<String, String> getDtTopologyMap() {
		return dtTopologyMap;
	}

	/** The processes of the SoC: its default process set, built on the first call. */
	public Map<String, GenerationProcess> getGenerationProcessesMap() throws DTException {
		if (generationProcessesMap == null)
			generationProcessesMap = GenProcessDefaultDTConfigsEnum.getGenProcessDefaultDTConfig(defaultProcesses);
		return generationProcessesMap;
	}
}
