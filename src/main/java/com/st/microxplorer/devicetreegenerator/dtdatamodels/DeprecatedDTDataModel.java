/*
 * Holds the per-process values a dts binding process sets through the IDTDataModel setters, and
 * exposes them through getters to the templates, which reach the object under the key given to
 * buildRootDm. The feature list and device factory are fixed at construction. Each setter call
 * replaces its value, so one instance carries only the last process's values.
 */
package com.st.microxplorer.devicetreegenerator.dtdatamodels;

import com.st.microxplorer.devicetreegenerator.DTDbFeaturesListDM;
import com.st.microxplorer.devicetreegenerator.DeviceFactory;
import com.st.microxplorer.mpu.Device;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The legacy device-tree data model (DT feature SETOLDDATAMODEL): the process's names, firmwares,
 * devices, piped-in files and controls, without the expression parser's data.
 */
public class DeprecatedDTDataModel implements IDTDataModel {

	private final DTDbFeaturesListDM dbFeaturesList;
	private final DeviceFactory devicesFactory;
	private String dtsName;
	private String dtsTemplate;
	/**
	 * The lists start empty, so a template reading them before any setter call sees empty lists,
	 * while dtsName and dtsTemplate are null.
	 */
	private List<String> dtsFwsList = new ArrayList<>();
	private List<Device> devices = new ArrayList<>();
	private List<String> pipedInputs = new ArrayList<>();
	private List<String> controls = new ArrayList<>();

	public DeprecatedDTDataModel(DTDbFeaturesListDM pDbFeaturesList, DeviceFactory pDevicesFactory) {
		this.dbFeaturesList = pDbFeaturesList;
		this.devicesFactory = pDevicesFactory;
	}

	public DTDbFeaturesListDM getDbFeaturesList() {
		return dbFeaturesList;
	}

	public DeviceFactory getDevicesFactory() {
		return devicesFactory;
	}

	public String getDtsName() {
		return dtsName;
	}

	@Override
	public void setDtsName(String pDtsName) {
		this.dtsName = pDtsName;
	}

	public String getDtsTemplate() {
		return dtsTemplate;
	}

	@Override
	public void setDtsTemplate(String pDtsTemplate) {
		this.dtsTemplate = pDtsTemplate;
	}

	public List<String> getDtsFwsList() {
		return dtsFwsList;
	}

	@Override
	public void setDtsFwsList(List<String> pDtsFwsList) {
		// The setters store the caller's list reference without copying it, so later changes to
		// that list show through the getters.
		this.dtsFwsList = pDtsFwsList;
	}

	public List<Device> getDevices() {
		return devices;
	}

	@Override
	public void setDevices(List<Device> pDevices) {
		this.devices = pDevices;
	}

	public List<String> getPipedInputs() {
		return pipedInputs;
	}

	@Override
	public void setPipedInputs(List<String> pPipedInputs) {
		this.pipedInputs = pPipedInputs;
	}

	public List<String> getControls() {
		return controls;
	}

	@Override
	public void setControls(List<String> pControls) {
		this.controls = pControls;
	}

	@Override
	public Map<String, Object> buildRootDm(String pRootName) {
		// A new HashMap on each call, holding only this model; callers add further keys to it
		// without touching the model.
		Map<String, Object> root = new HashMap<>();
		root.put(pRootName, this);
		return root;
	}
}
