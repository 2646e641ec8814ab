package com.st.microxplorer.devicetreegenerator.dtdatamodels;

import com.st.microxplorer.mpu.Device;

import java.util.List;
import java.util.Map;

/**
 * The data model of the device-tree templates (root key "mxDtDM"): what the process being run
 * writes (its name, binding template, firmwares) and the devices, piped-in files and controls it
 * hands on.
 */
public interface IDTDataModel {

	void setDtsName(String pDtsName);

	/** The binding template the generator entry template includes. */
	void setDtsTemplate(String pDtsTemplate);

	void setDtsFwsList(List<String> pDtsFwsList);

	/** The devices enabled in the device tree being written. */
	void setDevices(List<Device> pDevices);

	/** The files of other processes the device tree includes (names only). */
	void setPipedInputs(List<String> pPipedInputs);

	/** The CONTROL values of the process ("noPinctrlInElmt", "noStatusInElmt"...). */
	void setControls(List<String> pControls);

	/** @return a new template root holding this model under the given key */
	Map<String, Object> buildRootDm(String pRootName);
}
