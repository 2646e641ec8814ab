package com.st.microxplorer.mcu.rif;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Names used for the RISAB tables: the columns of a RISAB region row, and the RISAB memories (the
 * RIF reference mode "RISAB_&lt;memory&gt;" holds the regions of each).
 */
public enum RisabEnums {
	RowIndex("RowIndex"),
	ID("ID"),
	Name("Name"),
	Owner("Owner"),
	Security("Security"),
	Privilege("Privilege"),
	StartAddress("StartAddress"),
	RegionSize("RegionSize"),
	CIDsFiltering("CIDsFiltering"),
	MasterCIDs("MasterCIDs");

	private final String mValue;

	RisabEnums(String value) {
		mValue = value;
	}

	public String getValue() {
		return mValue;
	}

	private static final Map<String, String> RISAB_MEMORIES = new LinkedHashMap<>();
	private static final Map<String, String> RISAB_ERRATA = new LinkedHashMap<>();

	static {
		for (String memory : new String[] { RIFService.sysram1, RIFService.retram, RIFService.vdram })
			RISAB_MEMORIES.put(RIFService.risab + memory, memory);
		RISAB_ERRATA.put(RIFService.risab + RIFService.retram, RIFService.retram);
	}

	/** The RISAB tables: key of the table in the code-generation data, memory name ("SYSRAM1"). */
	public static Map<String, String> getRisabMap() {
		return Collections.unmodifiableMap(RISAB_MEMORIES);
	}

	/**
	 * The RISAB memories behind the AHB bus, whose CID filtering the AHB erratum concerns: table
	 * key, memory name.
	 */
	public static Map<String, String> getRisabErrata() {
		return Collections.unmodifiableMap(RISAB_ERRATA);
	}
}
