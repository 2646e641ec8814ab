package com.st.microxplorer.mcu.rif;

import com.st.microxplorer.mcu.IP;
import com.st.microxplorer.mcu.RefMode;
import com.st.microxplorer.mcu.RefParameter;

import java.util.List;
import java.util.Set;

/**
 * The Resource Isolation Framework service of an MCU: the RIF IP of the MCU database and its
 * reference data (reference parameters and modes), from which the RISUP, RIMU, RISAF and RISAB
 * settings are read.
 */
public interface IRIFService {

	/** The RIF IP of the MCU. */
	IP getRIFIP();

	List<RefParameter> getRIFRefParameters();

	List<RefMode> getRIFRefModes();

	/** Names of the parameters of a reference mode of the RIF IP. */
	Set<String> getRefModeParameters(String modeName);

	List<String> getAllRIFParameters();
}
