package com.st.microxplorer.devicetreegenerator.db;

import com.st.microxplorer.db.ApiDbMcu;
import com.st.microxplorer.devicetreegenerator.IXParser;
import com.st.microxplorer.dtexceptions.DTException;
import com.st.microxplorer.mpu.Device;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * Reads the binding configurations of the device trees (DTBindingConfigs.xml in the DT
 * configuration folder): per binding template, the properties each device node gets, whose values
 * the expression parser fills from the data model (a property whose variables have no value is
 * left out).
 * <pre>
 * &lt;BindingConfigs&gt;
 *   &lt;Binding Template="tpl_dts-v1_kernel_v1-0_dts.ftl"&gt;
 *     &lt;Device Matcher="usart\d+"&gt;  (regular expression on the node label)
 *       &lt;Property Name="current-speed" Value="&amp;lt;${BaudRate}&amp;gt;"/&gt;
 * </pre>
 */
public class ApiDbBindingConfigs {

	/** The file name of the binding configurations. */
	public static final String BINDINGCONFIGSFILENAME = "DTBindingConfigs.xml";

	private final IXParser parser;
	private final List<Element> bindings = new ArrayList<>();

	public ApiDbBindingConfigs(IXParser pParser) {
		this.parser = pParser;
	}

	/** Reads the binding configurations of the folder (none when it has no such file). */
	public void load(String pFolder) throws DTException {
		bindings.clear();
		File file = new File(pFolder, BINDINGCONFIGSFILENAME);
		if (!file.exists())
			return;
		Element root = ApiDbMcu.readXml(file);
		if (root == null)
			throw new DTException("Cannot read the binding configurations " + file);
		bindings.addAll(ApiDbMcu.children(root, "Binding"));
	}

	/** @return the properties of the device for this binding template, name to value */
	public Map<String, String> getProperties(String pBindingTemplate, Device pDevice) {
		Map<String, String> properties = new LinkedHashMap<>();
		for (Element binding : bindings) {
			if (!binding.getAttribute("Template").equals(pBindingTemplate))
				continue;
			for (Element device : ApiDbMcu.children(binding, "Device")) {
				if (!pDevice.getLabel().matches(device.getAttribute("Matcher")))
					continue;
				for (Element property : ApiDbMcu.children(device, "Property")) {
					String value = parser.parse(property.getAttribute("Value"), pDevice.getInstance());
					if (value != null)
						properties.put(property.getAttribute("Name"), value);
				}
			}
		}
		return properties;
	}
}
