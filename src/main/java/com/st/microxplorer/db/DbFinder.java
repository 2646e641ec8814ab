package com.st.microxplorer.db;

import com.st.microxplorer.mcu.ContextProject;
import com.st.microxplorer.mcu.Mcu;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.w3c.dom.Element;

/**
 * Finds the description of an MCU in the database.
 */
public class DbFinder {

	/**
	 * @param name  the MCU name (RefName) looked for
	 * @param name2 a second name tried when the first is not found
	 * @param mcu   the MCU being set up (not read)
	 * @return the path of the MCU description, or null when the database lists neither name
	 */
	public static String getMcuXML(String name, String name2, Mcu mcu) {
		Element entry = findMcu(name);
		if (entry == null && name2 != null)
			entry = findMcu(name2);
		if (entry == null)
			return null;
		File f = new File(ApiDbMcu.getDataBasePath() + ApiDbMcu.getMcuPath() + entry.getAttribute("RefName") + ".xml");
		return f.isFile() ? f.getPath() : null;
	}

	/**
	 * @return the context projects of an MCU by name, in the database's order (empty when it has
	 *         none), or null when the MCU is not in the database
	 */
	public static HashMap<String, ContextProject> getContextProjectList(Mcu mcu, String internalName) {
		String path = getMcuXML(internalName, null, mcu);
		if (path == null)
			return null;
		Element root = ApiDbMcu.readXml(new File(path));
		if (root == null)
			return null;
		HashMap<String, ContextProject> list = new LinkedHashMap<>();
		for (Element e : ApiDbMcu.children(root, "ContextProject"))
			list.put(e.getAttribute("Name"), new ContextProject(e.getAttribute("Name"), e.getAttribute("Comment"),
					e.getAttribute("Attributes"), e.getAttribute("Contexts")));
		return list;
	}

	/** The entry of an MCU in mcu/families.xml (by RefName), or null. */
	public static Element findMcu(String refName) {
		Element families = ApiDbMcu.families();
		if (families == null || refName == null)
			return null;
		for (Element family : ApiDbMcu.children(families, "Family"))
			for (Element mcu : ApiDbMcu.children(family, "Mcu"))
				if (mcu.getAttribute("RefName").equals(refName))
					return mcu;
		return null;
	}
}
