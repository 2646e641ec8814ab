/*
 * Command-line commands that show or change the RIF, RTOS and boot ROM services of the open
 * project's MCU. register() binds each command name, help text and argument count to a handler.
 * Each handler fetches the MCU and output through MxSystem when it runs, prints its result, and
 * returns false after printing an error. The RIF handlers get the service through rif(). The RISUP
 * choices live in the static map of RIFService, which populateRisupMap() fills before any read,
 * and risup edits that map in place.
 */
package com.st.microxplorer.maingui;

import com.st.components.util.CommandLineManager;
import com.st.microxplorer.mcu.Context;
import com.st.microxplorer.mcu.IP;
import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.mcu.Mode;
import com.st.microxplorer.mcu.bootrom.BootRomManager;
import com.st.microxplorer.mcu.rif.RIFService;
import com.st.microxplorer.mcu.rif.RifAwreGPIORecord;
import com.st.microxplorer.mcu.rif.RisafEnums;
import com.st.microxplorer.mcu.rif.ostl.FmcOstlRulesCalculator;
import com.st.microxplorer.mcu.rif.ostl.OstlRulesCalculator;
import com.st.microxplorer.mcu.rif.ostl.RtcOstlRulesCalculator;
import com.st.microxplorer.mcu.rtos.RtosManager;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.mxsystem.MxSystemChangeEvents;
import com.st.microxplorer.util.IOutputUI;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.lang3.Range;

/**
 * The command-line commands of an open project for the services of its MCU that no
 * {@code ip ...} command reaches:
 * <ul>
 * <li>{@code rif show|risup|risaf|risab|gpio|ostl}: the RIF service of an STM32MP2 part;</li>
 * <li>{@code rtos show}: the RTOS owning each context;</li>
 * <li>{@code bootrom check}: the boot ROM faulty states of the boot devices.</li>
 * </ul>
 */
public final class ServiceCommands {

	/**
	 * Only static members: no instance is ever made.
	 */
	private ServiceCommands() {
	}

	/**
	 * Looked up on each call, not cached, so a handler writes to whatever output MxSystem holds
	 * when it runs.
	 */
	private static IOutputUI out() {
		return MxSystem.output();
	}

	/**
	 * Read on each call, so every handler works on the MCU MxSystem holds at that moment, not one
	 * captured at registration.
	 */
	private static Mcu mcu() {
		return MxSystem.getMxMcu();
	}

	/** Registers the commands (with the other commands of an open project). */
	static void register() {
		CommandLineManager.addProjectCommand("rif show", "rif show: the RIF service: trusted domain, RISUP privileges and locks set, global locks", 0,
				args -> rifShow());
		CommandLineManager.addProjectCommand("rif risup", "rif risup <peripheral> <Privilege|Lock> <true|false>: a RISUP choice", 3,
				args -> risup(args[0], args[1], args[2]));
		CommandLineManager.addProjectCommand("rif risaf", "rif risaf <DDR|BKPSRAM|OCTOSPI|PCIE>: the RISAF regions of a memory (DDR: for the DDR size set)", 1,
				args -> risaf(args[0]));
		CommandLineManager.addProjectCommand("rif risab", "rif risab <memory>: the RISAB regions of a memory, e.g. SYSRAM1", 1,
				args -> risab(args[0]));
		CommandLineManager.addProjectCommand("rif gpio", "rif gpio: the GPIO ports of the STM32MP2 part and their pin ranges", 0,
				args -> gpio());
		// The count given is 2, but ostl() reads every argument from index 1 on, so it handles
		// each feature assignment it receives.
		CommandLineManager.addProjectCommand("rif ostl",
				"rif ostl <FMC|RTC> <feature>=<context>[,<context>]...: the contexts the IP's system features may go to", 2,
				args -> ostl(args));
		CommandLineManager.addProjectCommand("rtos show", "rtos show: the RTOS owning each context, its semaphores and the RTOS modes", 0,
				args -> rtosShow());
		CommandLineManager.addProjectCommand("bootrom check", "bootrom check: the faulty states of the boot devices for the boot ROM", 0,
				args -> bootRomCheck());
	}

	/**
	 * Prints the error itself and returns null, so a caller only has to return false.
	 */
	private static RIFService rif() {
		RIFService rif = mcu().getRIFService();
		if (rif == null)
			out().printError(mcu().getName() + " has no RIF");
		return rif;
	}

	static boolean rifShow() {
		RIFService rif = rif();
		if (rif == null)
			return false;
		// Fills the static RISUP map before it is read; getRisupMap() only reads what this put
		// there.
		rif.populateRisupMap();
		out().printMessage("RIF of " + mcu().getName() + ": trusted domain "
				+ (rif.getTdcidSwContext() == null ? "-" : rif.getTdcidSwContext().getName()));
		// The TreeMap copy prints peripherals in name order, and only those whose Privilege or
		// Lock is "true".
		for (Map.Entry<String, Map<String, String>> e : new TreeMap<>(RIFService.getRisupMap()).entrySet())
			if ("true".equals(e.getValue().get("Privilege")) || "true".equals(e.getValue().get("Lock")))
				out().printMessage("  RISUP " + e.getKey() + ": Privilege " + e.getValue().get("Privilege") + ", Lock " + e.getValue().get("Lock"));
		out().printMessage("  global locks: " + rif.getGlobalLockParams());
		return true;
	}

	/**
	 * The checks run in order: a known peripheral, then a field of Privilege or Lock with a value
	 * of true or false, then the forced-privilege rule. Only when all pass does it write into the
	 * map entry, which is the live entry of the static map, and then it reprints through
	 * rifShow().
	 */
	static boolean risup(String peripheral, String field, String value) {
		RIFService rif = rif();
		if (rif == null)
			return false;
		rif.populateRisupMap();
		Map<String, String> entry = RIFService.getRisupMap().get(peripheral);
		if (entry == null) {
			out().printError("No RISUP peripheral " + peripheral + " (there are " + new TreeMap<>(RIFService.getRisupMap()).keySet() + ")");
			return false;
		}
		if (!List.of("Privilege", "Lock").contains(field) || !List.of("true", "false").contains(value)) {
			out().printError("rif risup <peripheral> <Privilege|Lock> <true|false>");
			return false;
		}
		// The forced list may be null; the check below then lets any Privilege change through.
		List<String> forced = rif.getRisupForced(RIFService.RISUP_PRIVILEGE_FORCED);
		if (field.equals("Privilege") && value.equals("false") && forced != null && forced.contains(peripheral)) {
			out().printError(peripheral + " is always privileged");
			return false;
		}
		entry.put(field, value);
		return rifShow();
	}

	/**
	 * valueOf throws on an unknown name. That case is mapped to null, so an unknown name and a
	 * valid constant outside the four listed get the same error.
	 */
	static boolean risaf(String memory) {
		RIFService rif = rif();
		if (rif == null)
			return false;
		RisafEnums mem;
		try {
			mem = RisafEnums.valueOf(memory);
		} catch (IllegalArgumentException e) {
			mem = null;
		}
		if (mem == null || !List.of(RisafEnums.DDR, RisafEnums.BKPSRAM, RisafEnums.OCTOSPI, RisafEnums.PCIE).contains(mem)) {
			out().printError("No RISAF memory " + memory + " (DDR, BKPSRAM, OCTOSPI, PCIE)");
			return false;
		}
		return printRegions("RISAF " + memory, rif.getRISAFTableValues(mem));
	}

	/**
	 * The memory name is passed on unchecked. The && skips printing when rif() found no service,
	 * and rif() has already printed the error.
	 */
	static boolean risab(String memory) {
		RIFService rif = rif();
		return rif != null && printRegions("RISAB " + memory, rif.getRisabTableValues(memory));
	}

	/**
	 * Prints the count, then one line per region with its values joined by spaces. It returns true
	 * so callers can return its result directly.
	 */
	private static boolean printRegions(String title, Map<String, LinkedList<String>> regions) {
		out().printMessage(title + ": " + regions.size() + " regions");
		for (Map.Entry<String, LinkedList<String>> e : regions.entrySet())
			out().printMessage("  " + e.getKey() + ": " + String.join(" ", e.getValue()));
		return true;
	}

	static boolean gpio() {
		Mcu mcu = mcu();
		if (!mcu.getFamily().equals("STM32MP2")) {
			out().printError(mcu.getName() + " is not an STM32MP2 part");
			return false;
		}
		// The GPIO record is keyed by the first nine characters of the subfamily name. Each port
		// prints as its pin range, min..max.
		for (Map.Entry<String, Range<Integer>> e : new RifAwreGPIORecord(mcu.getMcuSubFamily().substring(0, 9))
				.getPortNameAndNumberRange().entrySet())
			out().printMessage("  " + e.getKey() + ": " + e.getValue().getMinimum() + ".." + e.getValue().getMaximum());
		return true;
	}

	/**
	 * args[0] picks the calculator and its one system feature. Each later argument has the form
	 * feature=context[,context]. For example, "X=A, ,B" gives X the list [A, B]: blank entries are
	 * dropped and the others trimmed. An argument without '=' gives its feature an empty list.
	 * Every context is checked against the project before the calculator runs.
	 */
	static boolean ostl(String[] args) {
		Mcu mcu = mcu();
		if (rif() == null)
			return false;
		OstlRulesCalculator calculator;
		String systemFeature;
		switch (args[0]) {
		case "FMC" -> {
			calculator = new FmcOstlRulesCalculator();
			systemFeature = "FMC_CFGR";
		}
		case "RTC" -> {
			calculator = new RtcOstlRulesCalculator();
			systemFeature = "RTC_INIT_CALIB";
		}
		default -> {
			out().printError("No OSTL rules for " + args[0] + " (FMC, RTC)");
			return false;
		}
		}
		Map<String, List<String>> features = new LinkedHashMap<>();
		for (String a : Arrays.copyOfRange(args, 1, args.length)) {
			// The limit of 2 splits only at the first '=', so any later '=' stays in the context
			// part.
			String[] f = a.split("=", 2);
			List<String> contexts = new ArrayList<>();
			if (f.length == 2)
				for (String c : f[1].split(","))
					if (!c.isBlank())
						contexts.add(c.trim());
			for (String c : contexts)
				if (mcu.getContext(c) == null) {
					out().printError("No context " + c + " in the project");
					return false;
				}
			// The LinkedHashMap keeps argument order, and a feature given twice keeps its last
			// list.
			features.put(f[0], contexts);
		}
		// init() must come before processOstlRules(); it hands over the MCU, the requested
		// features and the IP's system feature.
		calculator.init(mcu, features, List.of(systemFeature));
		if (!calculator.processOstlRules()) {
			out().printError("No feature of " + args[0] + " is assigned");
			return false;
		}
		// Prints one line per assignment under each outer key, with the inner map sorted by key.
		for (Map.Entry<String, Map<String, String>> e : calculator.getOstlAssignments().entrySet())
			for (Map.Entry<String, String> a : new TreeMap<>(e.getValue()).entrySet())
				out().printMessage("  " + e.getKey() + " -> " + a.getKey() + ": " + a.getValue());
		return true;
	}

	/**
	 * An MCU without an RTOS manager is not an error: the command reports this and succeeds.
	 */
	static boolean rtosShow() {
		Mcu mcu = mcu();
		RtosManager rtos = mcu.getRtosManager();
		if (rtos == null) {
			out().printMessage(mcu.getName() + " has no RTOS middleware");
			return true;
		}
		for (Context c : mcu.getContexts())
			out().printMessage("  " + c.getName() + ": " + (rtos.isRtosActivated(c) ? "RTOS " + rtos.getCurrentRtosOwner(c) : "no RTOS"));
		out().printMessage("  type: " + rtos.getActivatedRtosType());
		List<String> semaphores = new ArrayList<>();
		// Keeps only the semaphores of the parser whose name starts with the RTOS prefix.
		for (String s : mcu.getParser().getSemaphoresList().keySet())
			if (s.startsWith(RtosManager.RTOS_SEMAPHORE))
				semaphores.add(s);
		out().printMessage("  semaphores: " + semaphores);
		// Walks every mode of every IP at all levels and lists the ones the RTOS manager
		// registered.
		for (IP ip : mcu.getListOfIP())
			for (Mode m : ip.getAllModes())
				if (m.isRegisteredByRtosManager())
					out().printMessage("  mode " + ip.getInstanceName() + " " + m.getName() + ": " + (m.isSet() ? "set" : "not set")
							+ (m.isAvailable() ? "" : ", not available"));
		return true;
	}

	static boolean bootRomCheck() {
		Mcu mcu = mcu();
		BootRomManager bootRom = mcu.getBootRomManager();
		if (bootRom == null) {
			out().printMessage("No boot ROM constraints for the family " + mcu.getFamily() + ": nothing to check");
			return true;
		}
		// The TreeMap copy orders the messages by key. The event gets its own HashMap copy, so
		// listeners do not share the printed map.
		Map<String, String> messages = new TreeMap<>(bootRom.verifyBootRomFaultyStates());
		MxSystem.MxFirePropertyChange(MxSystemChangeEvents.EventBootRomChecked, null, new HashMap<>(messages));
		if (messages.isEmpty())
			out().printMessage("Boot ROM: no faulty state");
		// Keys starting with MSG_ERROR print as errors and the rest as info. The command still
		// returns true: finding faulty states is a result, not a failure.
		for (Map.Entry<String, String> e : messages.entrySet())
			if (e.getKey().startsWith("MSG_ERROR"))
				out().printError(e.getKey() + ": " + e.getValue());
			else
				out().printInfo(e.getKey() + ": " + e.getValue());
		return true;
	}
}
