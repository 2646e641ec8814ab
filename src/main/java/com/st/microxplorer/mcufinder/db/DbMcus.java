package com.st.microxplorer.mcufinder.db;

import com.st.microxplorer.db.ApiDbMcu;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * The MCUs of the database (mcu/families.xml: {@code Family} elements holding {@code Mcu}
 * elements with RefName, RPN, Line, Package and CPN).
 */
public class DbMcus {

	/** Every MCU, the updatable database's first. */
	public static List<McuInfo> getMcus() {
		List<McuInfo> mcus = new ArrayList<>();
		for (File f : DbUtils.familiesFiles()) {
			Element root = ApiDbMcu.readXml(f);
			if (root == null)
				continue;
			for (Element family : ApiDbMcu.children(root, "Family"))
				for (Element e : ApiDbMcu.children(family, "Mcu"))
					mcus.add(new McuInfo(e.getAttribute("RefName"), e.getAttribute("RPN"), family.getAttribute("Name"),
							e.getAttribute("Line"), e.getAttribute("Package"), e.getAttribute("CPN")));
		}
		return mcus;
	}

	/**
	 * @param cpn a commercial part number, or a reference name
	 * @return the MCU, or null when the database has none of that name
	 */
	public static McuInfo getMcuInfoFromCPN(String cpn) {
		if (cpn == null)
			return null;
		for (McuInfo mcu : getMcus())
			if (cpn.equals(mcu.getCPN()) || cpn.equals(mcu.getRefName()))
				return mcu;
		return null;
	}
}
