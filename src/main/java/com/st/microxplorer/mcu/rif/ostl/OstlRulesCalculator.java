package com.st.microxplorer.mcu.rif.ostl;

import com.st.microxplorer.mcu.Mcu;

import java.util.List;
import java.util.Map;

/**
 * Computes, by the OSTL rules of an IP, to which contexts the system features of a RIF-aware IP
 * (registers shared by its features, such as FMC_CFGR) may be assigned, from the contexts its
 * features are assigned to.
 */
public abstract class OstlRulesCalculator {

	/**
	 * @param mcu                           the MCU whose contexts the rules use
	 * @param featuresContextAssignementMap names of the contexts assigned to each feature of the IP
	 * @param systemFeatureList             the system features to assign
	 */
	public abstract void init(Mcu mcu, Map<String, List<String>> featuresContextAssignementMap,
			List<String> systemFeatureList);

	/** Applies the rules; false when they could not be applied. */
	public abstract boolean processOstlRules();

	/** For each system feature: the contexts it may be assigned to, each with the rule that allows it. */
	public abstract Map<String, Map<String, String>> getOstlAssignments();
}
