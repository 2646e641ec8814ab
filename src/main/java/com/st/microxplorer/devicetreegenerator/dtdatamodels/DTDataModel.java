package com.st.microxplorer.devicetreegenerator.dtdatamodels;

import com.st.microxplorer.codegenerator.McuDataModel;
import com.st.microxplorer.devicetreegenerator.DTDbFeaturesListDM;
import com.st.microxplorer.devicetreegenerator.DeviceFactory;
import com.st.microxplorer.devicetreegenerator.IXParserDM;

import java.util.Map;

/**
 * The device-tree data model: the legacy one, with the firmwares' manifest version and the MCU
 * data model, whose IP parameters are the expression parser's variables.
 */
public class DTDataModel extends DeprecatedDTDataModel implements IXParserDM {

	private final McuDataModel mcuDataModel;
	private final String manifestVersion;

	public DTDataModel(DTDbFeaturesListDM pDbFeaturesList, McuDataModel pMcuDataModel, DeviceFactory pDevicesFactory,
			String pManifestVersion) {
		super(pDbFeaturesList, pDevicesFactory);
		this.mcuDataModel = pMcuDataModel;
		this.manifestVersion = pManifestVersion;
	}

	public McuDataModel getMcuDataModel() {
		return mcuDataModel;
	}

	public String getManifestVersion() {
		return manifestVersion;
	}

	/** A parameter of the IP instance, else an MCU parameter (socName, Ram...). */
	@Override
	public String getParserValue(String pInstance, String pName) {
		Map<String, String> params = pInstance == null ? null : mcuDataModel.getPeripheralParams().get(pInstance);
		String value = params == null ? null : params.get(pName);
		return value != null ? value : mcuDataModel.getMcuParams().get(pName);
	}
}
