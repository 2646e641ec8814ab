package com.st.microxplorer.db;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Where the MCU database lives and how its XML files are read. The database folder holds
 * {@code mcu/families.xml} (the MCUs, by family, and the database version), one description per
 * MCU ({@code mcu/<RefName>.xml}), the modes files of the IPs ({@code mcu/IP/}), the
 * compatibility rules ({@code mcu/CompatibilityRules.xml}) and the MP2 pin-to-pin rules
 * ({@code mcu/MP2PinToPinCompatibility/}).
 */
public class ApiDbMcu {

	static final Logger log = LogManager.getLogger(ApiDbMcu.class.getName());

	private static String sDataBasePath = null;

	/** @return the database folder, ending with "/", or null while none is set */
	public static String getDataBasePath() {
		return sDataBasePath;
	}

	public static void setDataBasePath(String path) {
		if (path == null || path.isEmpty()) {
			sDataBasePath = null;
			return;
		}
		path = path.replace('\\', '/').replaceAll("(?<!^)/{2,}", "/");
		sDataBasePath = path.endsWith("/") ? path : path + "/";
	}

	/** The folder of the MCU files, relative to the database folder. */
	public static String getMcuPath() {
		return "mcu/";
	}

	/** The index of the MCUs, or null when the database has none. */
	static Element families() {
		if (sDataBasePath == null)
			return null;
		File f = new File(sDataBasePath + getMcuPath() + "families.xml");
		return f.isFile() ? readXml(f) : null;
	}

	/** @return the version of the database ("DB.x.y.z"), or "" when unknown */
	public static String getDbVersion() {
		Element families = families();
		return families == null ? "" : families.getAttribute("DBVersion");
	}

	/**
	 * @return the root element of an XML file, or null when it cannot be read (logged). Namespaces
	 *         are not processed: elements are found by the names written.
	 */
	public static Element readXml(File file) {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(false);
			return factory.newDocumentBuilder().parse(file).getDocumentElement();
		} catch (Exception e) {
			log.error("Cannot read " + file + ": " + e.getMessage());
			return null;
		}
	}

	/** The child elements of this name, in document order. */
	public static List<Element> children(Element parent, String tag) {
		List<Element> list = new ArrayList<>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element e && e.getTagName().equals(tag))
				list.add(e);
		return list;
	}

	/** The text of the first child element of this name, trimmed, or "" when none. */
	public static String childText(Element parent, String tag) {
		List<Element> list = children(parent, tag);
		return list.isEmpty() ? "" : list.get(0).getTextContent().trim();
	}
}
