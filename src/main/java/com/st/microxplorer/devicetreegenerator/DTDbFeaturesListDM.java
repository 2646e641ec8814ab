package com.st.microxplorer.devicetreegenerator;

import java.util.Collection;
import java.util.EnumSet;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/** The features the device-tree configuration of the database turns on (DTConfigs.xml Feature@Name). */
public class DTDbFeaturesListDM {

	private static final Logger log = LogManager.getLogger(DTDbFeaturesListDM.class.getName());

	/** The features a DT configuration may turn on. */
	public enum DTDbFeatureEnumDM {
		/** Generate with the legacy data model (no McuDataModel nor expression parser data). */
		SETOLDDATAMODEL
	}

	private final Set<DTDbFeatureEnumDM> features = EnumSet.noneOf(DTDbFeatureEnumDM.class);

	/** @param pFeatureNames the names of the features on; unknown names are ignored */
	public DTDbFeaturesListDM(Collection<String> pFeatureNames) {
		for (String name : pFeatureNames) {
			try {
				features.add(DTDbFeatureEnumDM.valueOf(name));
			} catch (IllegalArgumentException e) {
				log.warn("Unknown DT feature " + name);
			}
		}
	}

	public boolean isSupported(DTDbFeatureEnumDM pFeature) {
		return features.contains(pFeature);
	}
}
