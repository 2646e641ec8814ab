package com.st.microxplorer.codegenerator;

import com.st.microxplorer.mcu.IP;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The mapping of an IP's parameter values (HAL defines) to the values that replace them in the
 * LL code or the device tree, by parameter name and value.
 */
public class HALvsLL {

	private final Map<String, HALvsLLItem> items = new LinkedHashMap<>();

	/** Maps a value of a parameter to its replacement. */
	public void addItem(String paramName, String value, String newValue) {
		items.put(paramName + "=" + value, new HALvsLLItem(value, newValue));
	}

	/**
	 * @param halParamName the parameter's name in the HAL
	 * @param llParamName  its name in the LL (or the device tree)
	 * @param value        the parameter's value
	 * @param ip           the IP
	 * @param context      the context generated for (null: any)
	 * @return the replacement of the value, or null when the value is kept as it is
	 */
	public HALvsLLItem getLLDefine(String halParamName, String llParamName, String value, IP ip, String context) {
		HALvsLLItem item = items.get(halParamName + "=" + value);
		return item != null ? item : items.get(llParamName + "=" + value);
	}
}
