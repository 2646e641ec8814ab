package com.st.microxplorer.maingui;

import com.st.components.util.CommandLineManager;
import com.st.microxplorer.db.DbFinder;
import com.st.microxplorer.mcu.Context;
import com.st.microxplorer.mcu.ContextProject;
import com.st.microxplorer.mcu.IP;
import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.mcu.Mode;
import com.st.microxplorer.mcu.Pin;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.mxsystem.ProjectFactory;
import com.st.microxplorer.util.IOutputUI;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * The command-line commands for what a user does with a project, through the project factory:
 * <ul>
 * <li>{@code project new <mcu> [<context project>]}, {@code project load <file.ioc>};</li>
 * <li>once a project is open: {@code project save <file.ioc>}, {@code project import <file.ioc>}
 * (a project of another STM32MP2 line, converted by the pin-to-pin rules), and
 * {@code ip show|mode|set|switch} on its IPs.</li>
 * </ul>
 */
public final class ProjectCommands {

	private ProjectCommands() {
	}

	private static IOutputUI out() {
		return MxSystem.output();
	}

	private static ProjectFactory project() {
		return MxSystem.getMxSystem().getProject();
	}

	/** Registers the commands available without a project. */
	public static void register() {
		CommandLineManager.addCommand("project new", "project new <mcu> [<context project>]: new project for an MCU of the database", 1,
				args -> opened(newProject(args[0], args.length > 1 ? args[1] : null)));
		CommandLineManager.addCommand("project load", "project load <file.ioc>: open a project file", 1,
				args -> opened(load(args[0], false)));
	}

	/** Registers the commands of an open project (again after each project opened). */
	private static boolean opened(boolean ok) {
		if (!ok)
			return false;
		CommandLineManager.clearProjectCommands();
		CommandLineManager.addProjectCommand("project save", "project save <file.ioc>: save the project", 1,
				args -> save(args[0]));
		CommandLineManager.addProjectCommand("project import",
				"project import <file.ioc>: open a project of another STM32MP2 line for this MCU (pin-to-pin)", 1,
				args -> load(args[0], true));
		CommandLineManager.addProjectCommand("ip show", "ip show <instance>: modes, parameters, contexts and pins of an IP", 1,
				args -> show(args[0]));
		CommandLineManager.addProjectCommand("ip mode", "ip mode <instance> <mode>: set a mode of an IP", 2,
				args -> setMode(args[0], args[1]));
		CommandLineManager.addProjectCommand("ip set", "ip set <instance> <parameter> <value>: set a parameter of an IP", 3,
				args -> setParameter(args[0], args[1], args[2]));
		CommandLineManager.addProjectCommand("ip switch", "ip switch <instance> <context>: move an IP to another TrustZone context", 2,
				args -> switchContext(args[0], args[1]));
		ServiceCommands.register();
		return true;
	}

	static boolean newProject(String mcuName, String contextProjectName) {
		ProjectFactory pf = project();
		Mcu mcu = pf.getMcu();
		Element entry = DbFinder.findMcu(mcuName);
		if (entry == null) {
			out().printError("Unknown MCU " + mcuName);
			return false;
		}
		ContextProject contextProject = null;
		if (contextProjectName != null) {
			Map<String, ContextProject> list = DbFinder.getContextProjectList(mcu, mcuName);
			contextProject = list.get(contextProjectName);
			if (contextProject == null) {
				out().printError(mcuName + " has no context project " + contextProjectName + " (it has " + list.keySet() + ")");
				return false;
			}
		}
		mcu.setContextProject(contextProject);
		String family = ((Element) entry.getParentNode()).getAttribute("Name");
		if (!pf.createV3NewConfig(family, mcuName, entry.getAttribute("Package"), mcuName, entry.getAttribute("CPN"))) {
			out().printError(mcu.getError());
			return false;
		}
		printSummary(mcu);
		return true;
	}

	static boolean load(String file, boolean pinToPin) {
		ProjectFactory pf = project();
		Mcu mcu = pf.getMcu();
		mcu.setPinToPinCompatibilityRequest(pinToPin);
		boolean ok;
		try {
			ok = pf.startLoadConfig(file);
		} finally {
			mcu.setPinToPinCompatibilityRequest(false);
		}
		if (!ok) {
			out().printError("Cannot load " + file + " (error " + mcu.getErrorCode() + "): " + pf.getError());
			return false;
		}
		out().printMessage("Loaded " + file);
		if (pinToPin)
			for (String item : mcu.getMp2PinToPinComptabilityConstraintsLoader().getPinToPinImportImpactedItems().values())
				out().printWarning(item);
		printSummary(mcu);
		return true;
	}

	static boolean save(String file) {
		ProjectFactory pf = project();
		if (!pf.startSaveConfig(file) || !pf.completeSaveConfig(pf.getMcu())) {
			out().printError("Cannot save " + file + ": " + pf.getError());
			return false;
		}
		out().printMessage("Saved " + file);
		return true;
	}

	private static void printSummary(Mcu mcu) {
		List<String> contexts = new ArrayList<>();
		for (Context c : mcu.getContexts())
			contexts.add(c.getName() + (c.isSecure() ? " (secure)" : ""));
		List<String> used = new ArrayList<>();
		for (IP ip : mcu.getInUseIPs())
			used.add(ip.getInstanceName());
		out().printMessage(mcu.getName() + " (" + mcu.getFamily() + ", " + mcu.getCPN() + ")"
				+ (mcu.getContextProject() == null ? "" : ", context project " + mcu.getContextProject().getName())
				+ ", TrustZone " + (mcu.getTrustZoneEnable() ? "enabled" : "disabled"));
		out().printMessage("  contexts: " + String.join(", ", contexts));
		out().printMessage("  IPs: " + mcu.getListOfIP());
		out().printMessage("  in use: " + used);
		out().printMessage("  pins: " + mcu.getPins().size() + ", mapped: " + mcu.getMappedPins());
	}

	private static IP ip(String instance) {
		IP ip = project().getMcu().getIP(instance);
		if (ip == null)
			out().printError("No IP " + instance + " on " + project().getMcu().getName());
		return ip;
	}

	static boolean show(String instance) {
		IP ip = ip(instance);
		if (ip == null)
			return false;
		out().printMessage(instance + " (" + ip.getName() + ")");
		out().printMessage("  modes set: " + ip.getAllModesNameSet());
		List<String> unavailable = new ArrayList<>();
		for (Mode m : ip.getAllModes())
			if (!m.isAvailable())
				unavailable.add(m.getName());
		if (!unavailable.isEmpty())
			out().printMessage("  modes not available: " + unavailable);
		out().printMessage("  parameters: " + ip.getCurrentParameterValues());
		out().printMessage("  may go to: " + ip.getContextAllowed().getSelectableContexts());
		out().printMessage("  in: " + ip.getContextAllowed().getContextsContainingIP());
		List<String> pins = new ArrayList<>();
		for (Pin p : ip.getMcu().getMappedPins())
			if (p.GetCurrentSignal().getIpName().equals(instance))
				pins.add(p.getName() + "=" + p.GetCurrentSignal().getName());
		out().printMessage("  pins: " + pins);
		return true;
	}

	static boolean setMode(String instance, String modeName) {
		IP ip = ip(instance);
		if (ip == null)
			return false;
		Mode mode = ip.getMode(modeName);
		if (mode == null) {
			out().printError(instance + " has no mode " + modeName);
			return false;
		}
		if (!mode.isAvailable()) {
			out().printError("Mode " + modeName + " of " + instance + " is not available");
			return false;
		}
		mode.setMode();
		return show(instance);
	}

	static boolean setParameter(String instance, String param, String value) {
		IP ip = ip(instance);
		if (ip == null)
			return false;
		if (ip.getParameter(param) == null) {
			out().printError(instance + " has no parameter " + param);
			return false;
		}
		if (!ip.getParameter(param).isPossibleValue(value)) {
			out().printError(ip.getParameter(param).getValueDiagnostic());
			return false;
		}
		ip.setParameterValue(param, value);
		return show(instance);
	}

	static boolean switchContext(String instance, String contextName) {
		IP ip = ip(instance);
		if (ip == null)
			return false;
		Context context = ip.getMcu().getContext(contextName);
		if (context == null) {
			out().printError("No context " + contextName + " in the project");
			return false;
		}
		String error = ip.getContextAllowed().switchContext(context);
		if (!error.isEmpty()) {
			out().printError(error);
			return false;
		}
		return show(instance);
	}
}
