package com.st.microxplorer.devicetreegenerator;

/** The data an expression parser ({@link IXParser}) reads its variables from. */
public interface IXParserDM {

	/**
	 * @param pInstance the IP instance the expression is about (null: none)
	 * @param pName     the variable name
	 * @return its value, or null when the data model has none
	 */
	String getParserValue(String pInstance, String pName);
}
