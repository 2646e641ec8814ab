package com.st.microxplorer.mcu.rif;

/**
 * Names used for the RISAF tables: the memories a RISAF protects (their value is the suffix of
 * the RIF reference mode "RISAF_&lt;memory&gt;"), the columns of a RISAF region row, and the keys
 * the RISAF tables take in the code-generation data (one per RISAF instance).
 */
public enum RisafEnums {
	DDR("DDR"),
	BKPSRAM("BKPSRAM"),
	OCTOSPI("OCTOSPI"),
	PCIE("PCIE"),

	RowIndex("RowIndex"),
	RegionID("RegionID"),
	RegionName("RegionName"),
	StrtAddress("StartAddress"),
	RegionSize("RegionSize"),
	MasterCIDs("MasterCIDs"),
	Secure("Secure"),
	Encrypt("Encrypt"),

	/** RISAF1: the backup SRAM. */
	Risaf1("RISAF1"),
	/** RISAF2: the OCTOSPI memories. */
	Risaf2("RISAF2"),
	/** RISAF4: the DDR. */
	Risaf4("RISAF4"),
	/** RISAF5: the PCIe. */
	Risaf5("RISAF5");

	private final String mValue;

	RisafEnums(String value) {
		mValue = value;
	}

	public String getValue() {
		return mValue;
	}
}
