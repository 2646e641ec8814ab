package com.st.microxplorer.devicetreegenerator;

import com.st.microxplorer.dtexceptions.DTException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Expression parser of the device-tree configuration: replaces the variables {@code ${Name}} of a
 * configuration value by their values in the data model set on it.
 */
public class IXParser {

	/** The parser type the DT configuration names (DTConfigs.xml Parser attribute). */
	public static final String SIMPLE = "simple";

	private static final Pattern VARIABLE = Pattern.compile("\\$\\{([^}]+)\\}");

	private IXParserDM dataModel;

	/** @throws DTException when the type is not a known parser type */
	public IXParser(String pParserType) throws DTException {
		if (pParserType != null && !pParserType.isEmpty() && !SIMPLE.equals(pParserType))
			throw new DTException("Unknown DT expression parser type " + pParserType);
	}

	public void setDataModel(IXParserDM pDataModel) {
		this.dataModel = pDataModel;
	}

	/**
	 * @param pText     the text with variables
	 * @param pInstance the IP instance the text is about
	 * @return the text with each variable replaced, or null when one has no value
	 */
	public String parse(String pText, String pInstance) {
		Matcher m = VARIABLE.matcher(pText);
		StringBuilder out = new StringBuilder();
		while (m.find()) {
			String value = dataModel == null ? null : dataModel.getParserValue(pInstance, m.group(1).trim());
			if (value == null)
				return null;
			m.appendReplacement(out, Matcher.quoteReplacement(value));
		}
		m.appendTail(out);
		return out.toString();
	}
}
