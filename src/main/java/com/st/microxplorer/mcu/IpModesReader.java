package com.st.microxplorer.mcu;

import com.st.microxplorer.db.ApiDbMcu;

import java.io.File;

import org.w3c.dom.Element;

/**
 * Reads the modes file of an IP from the MCU database: "&lt;db&gt;/mcu/IP/&lt;Name&gt;-&lt;Version&gt;_Modes.xml",
 * root {@code IP}, with {@code RefParameter} (Name, Comment, DefaultValue, Type, Min, Max, Group,
 * Id; {@code PossibleValue} Value, Comment), {@code RefMode} (Name; {@code Parameter} Name),
 * {@code Mode} (Name, UserName, RefMode, Semaphore, VirtualSignal, Default; {@code Signal} Name;
 * nested submodes, with SubModeLogicOperator), {@code Dependency} (Instance: an IP the modes
 * need) and, for a middleware, {@code PlatformSetting} (Name, Value) and {@code RtosComponent}
 * (Mode, Class, Group: a mode that provides an RTOS) elements. The root's Type
 * attribute says which kind of IP it is.
 */
final class IpModesReader {

	private IpModesReader() {
	}

	/** The modes file of an IP name and version, or null when the database has none. */
	static File file(String name, String version) {
		String db = ApiDbMcu.getDataBasePath();
		if (db == null)
			return null;
		File f = new File(db, ApiDbMcu.getMcuPath() + "IP/" + name + "-" + version + "_Modes.xml");
		return f.isFile() ? f : null;
	}

	/**
	 * The kind of IP the modes file declares (root attribute Type: "Peripheral", "Middleware",
	 * "ThirdPartySw"); "Peripheral" when none.
	 */
	static String type(String name, String version) {
		File f = file(name, version);
		Element root = f == null ? null : ApiDbMcu.readXml(f);
		return root == null || root.getAttribute("Type").isEmpty() ? "Peripheral" : root.getAttribute("Type");
	}

	static void read(IP ip) {
		File f = file(ip.getName(), ip.getVersion());
		if (f != null)
			read(ip, f);
	}

	/** Reads a modes file into the IP. */
	static void read(IP ip, File f) {
		Element root = ApiDbMcu.readXml(f);
		if (root == null)
			return;
		for (Element e : ApiDbMcu.children(root, "RefParameter")) {
			RefParameter p = new RefParameter(e.getAttribute("Name"), e.getAttribute("Comment"),
					e.getAttribute("DefaultValue"), e.getAttribute("Type"), attr(e, "Min"), attr(e, "Max"),
					e.getAttribute("Group"), e.getAttribute("Id"));
			for (Element v : ApiDbMcu.children(e, "PossibleValue"))
				p.addValue(v.getAttribute("Value"), v.getAttribute("Comment"));
			ip.addRefParameter(p);
		}
		for (Element e : ApiDbMcu.children(root, "RefMode")) {
			RefMode m = new RefMode(e.getAttribute("Name"));
			for (Element p : ApiDbMcu.children(e, "Parameter"))
				m.addParameter(p.getAttribute("Name"));
			ip.addRefMode(m);
		}
		for (Element e : ApiDbMcu.children(root, "Mode"))
			ip.addMode(mode(ip, e));
		for (Element e : ApiDbMcu.children(root, "Dependency"))
			ip.addModeDependency(e.getAttribute("Instance"));
		if (ip instanceof Middleware mw) {
			for (Element e : ApiDbMcu.children(root, "PlatformSetting"))
				mw.getBspConfig().put(e.getAttribute("Name"), e.getAttribute("Value"));
			for (Element e : ApiDbMcu.children(root, "RtosComponent"))
				mw.getRtosComponents().put(e.getAttribute("Mode"), new String[] { e.getAttribute("Class"), e.getAttribute("Group") });
		}
	}

	private static Mode mode(IP ip, Element e) {
		Mode m = new Mode(ip, e.getAttribute("Name"), e.getAttribute("UserName"), e.getAttribute("RefMode"),
				e.getAttribute("Semaphore"), e.getAttribute("VirtualSignal"));
		m.setDefault("true".equalsIgnoreCase(e.getAttribute("Default")));
		if (e.hasAttribute("SubModeLogicOperator"))
			m.setSubModeLogicOperator(e.getAttribute("SubModeLogicOperator"));
		for (Element s : ApiDbMcu.children(e, "Signal"))
			m.getSignals().add(s.getAttribute("Name"));
		for (Element sub : ApiDbMcu.children(e, "Mode"))
			m.addSubmode(mode(ip, sub));
		return m;
	}

	private static String attr(Element e, String name) {
		return e.hasAttribute(name) ? e.getAttribute(name) : null;
	}
}
