/*
 * Tests the project jobs: creating projects for several MCUs, saving and loading .ioc files,
 * upgrading older files by compatibility rules, converting an MP21 project for the MP25 part, and
 * moving an IP between TrustZone contexts. Most steps are command strings run through
 * CommandLineManager on the global MCU held by MxSystem. Results are read from the Mcu, from the
 * ProjectFactory's loaded properties, or from the error code the MCU keeps after a failed load.
 * Main.init runs once per class, and each test starts with its own "project new" or "project
 * load", so tests do not depend on one another's state. The compatibility rule checks also build
 * Rule objects directly and apply them to hand-made Properties.
 */
package com.st.microxplorer.maingui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.st.components.util.CommandLineManager;
import com.st.microxplorer.db.Rule;
import com.st.microxplorer.db.RulesReader;
import com.st.microxplorer.db.ApiDbMcu;
import com.st.microxplorer.mcu.Context;
import com.st.microxplorer.mcu.IP;
import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.mcu.NVICService;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.mxsystem.ProjectFactory;

/** The project jobs, run through the start's commands on the shipped MCU database. */
class ProjectJobsTest {

	/**
	 * A new temporary directory per test holds the project files each test saves.
	 */
	@TempDir
	Path dir;

	@BeforeAll
	static void start() {
		// Setup shared by all tests: the command manager and MxSystem are static.
		Main.init();
	}

	private static boolean run(String command) {
		return CommandLineManager.runCommand(command);
	}

	private static Mcu mcu() {
		return MxSystem.getMxMcu();
	}

	private static ProjectFactory project() {
		// The project's Properties are the key/value pairs of the .ioc file loaded, imported or
		// saved last.
		return MxSystem.getMxSystem().getProject();
	}

	private static String ioc(String name) {
		// The path is relative to the process's working directory, so the fixtures are only found
		// when tests run from the module root.
		return Path.of("src/test/resources/ioc", name).toAbsolutePath().toString();
	}

	private static List<String> names(List<?> list) {
		// Elements are compared through their toString after sorting, so the checks ignore the
		// order the MCU returns them in.
		return list.stream().map(Object::toString).sorted().toList();
	}

	@Test
	void newProjectHoldsTheIpsContextsAndPinsOfEachMcu() {
		assertTrue(run("project new STM32F407VGTx"));
		assertEquals(List.of("CortexM4"), names(mcu().getContexts()));
		assertEquals(List.of("GPIO", "MEMORYMAP", "NVIC", "SPI1", "THREADX", "USART1", "USART2"), names(mcu().getListOfIP()));
		assertEquals("USART1_TX", mcu().getPin("PA9").getSignals().get(0).getName());

		assertTrue(run("project new STM32L552ZETxQ"));
		assertTrue(mcu().getTrustZoneEnable());
		assertEquals("TrustZoneEnabled", mcu().getContextProject().getName());
		assertEquals(List.of("CortexM33NS", "CortexM33S"), names(mcu().getContexts()));
		assertTrue(mcu().getContext("CortexM33S").isSecure());
		assertTrue(mcu().getIP("GTZC_S").isUsed(), "default mode set");

		// The part name and the CPN differ: STM32MP255FALx is the MCU name, and STM32MP255FAL3 is
		// the CPN it reports.
		assertTrue(run("project new STM32MP255FALx"));
		assertEquals(4, mcu().getContexts().size());
		assertEquals("STM32MP255FAL3", mcu().getCPN());
		assertTrue(names(mcu().getListOfIP()).containsAll(List.of("GPIO", "NVIC", "USART2", "USART6")), names(mcu().getListOfIP()).toString());
		assertEquals(7, mcu().getPins().size());
	}

	@Test
	void savedProjectLoadsBackAndLoadErrorsAreReported() throws Exception {
		String file = dir.resolve("p.ioc").toString();
		assertTrue(run("project new STM32F407VGTx"));
		assertTrue(run("ip mode USART1 Asynchronous"));
		assertTrue(run("ip set USART1 BaudRate 9600"));
		assertTrue(run("project save " + file));
		// The project name written to the file comes from the file name without ".ioc": "p.ioc"
		// gives "p".
		assertTrue(Files.readString(Path.of(file)).contains("ProjectManager.ProjectName=p\n"), "the device tree's project name");
		// Switching to another MCU first means the load below has to bring back the F407 and its
		// settings itself.
		assertTrue(run("project new STM32L552ZETxQ"));

		assertTrue(run("project load " + file));
		assertEquals("STM32F407VGTx", mcu().getName());
		assertEquals("9600", mcu().getIP("USART1").getParameterValue("BaudRate", null));
		assertEquals("USART1_TX", mcu().getPin("PA9").GetCurrentSignal().getName());
		assertEquals(List.of("USART1"), names(mcu().getInUseIPs()));

		// A missing file sets error code 2, and a known file version naming an unknown MCU sets 5
		// with a message.
		assertFalse(run("project load " + dir.resolve("missing.ioc")));
		assertEquals(2, mcu().getErrorCode());
		Files.writeString(dir.resolve("u.ioc"), "File.Version=6\nMcu.Name=STM32XYZ\n");
		assertFalse(run("project load " + dir.resolve("u.ioc")));
		assertEquals(5, mcu().getErrorCode());
		assertTrue(project().getError().startsWith("Unknown MCU STM32XYZ"), project().getError());

		// An IP whose instance name holds a "_" (GTZC_S) gets its virtual pin and mode back.
		assertTrue(run("project new STM32L552ZETxQ"));
		assertTrue(run("project save " + file));
		assertTrue(run("project load " + file));
		assertTrue(names(mcu().getInUseIPs()).containsAll(List.of("GTZC_S", "GTZC_NS")), names(mcu().getInUseIPs()).toString());
	}

	@Test
	void olderProjectIsUpgradedByTheCompatibilityRules() {
		// The old fixture is upgraded on load: Baud becomes BaudRate and UserLabel becomes
		// GPIO_Label, as listed by the rule names in the rules test below.
		assertTrue(run("project load " + ioc("old_F407.ioc")));
		IP usart = mcu().getIP("USART1");
		assertEquals("9600", usart.getParameterValue("BaudRate", null));
		assertEquals("UART_PARITY_EVEN", usart.getParameterValue("Parity", null));
		assertEquals("SPI_BAUDRATEPRESCALER_4", mcu().getIP("SPI1").getParameterValue("BaudRatePrescaler", null));
		assertEquals("CONSOLE_TX", mcu().getPin("PA9").getGPIOParameterValue("GPIO_Label"));
		Properties p = project().getProperties();
		// The renamed key leaves no old copy, and the IP's parameter list names the new key.
		assertNull(p.getProperty("USART1.Baud"));
		assertEquals("BaudRate,WordLength,Parity", p.getProperty("USART1.IPParameters"));
	}

	@Test
	void mp21ProjectIsConvertedForTheMp25PartAndLossesReported() {
		assertTrue(run("project new STM32MP255FALx"));
		// The MP21 project is imported onto the MP25 part: the MCU name stays the one of the open
		// project, and USART3 is swapped to USART6 with its baud rate and TX pin.
		assertTrue(run("project import " + ioc("mp215.ioc")));
		assertEquals("STM32MP255FALx", mcu().getName());
		assertEquals("STM32MP255FAL3", project().getProperties().getProperty("Mcu.CPN"));
		assertEquals("USART2,USART6", project().getProperties().getProperty("CortexA35NS.IPs"));
		assertEquals("9600", mcu().getIP("USART6").getParameterValue("BaudRate", null));
		assertEquals("USART6_TX", mcu().getPin("PB10").GetCurrentSignal().getName());
		assertEquals(Set.of("Lost ips: ETH2", "Swapped IPs: {USART3-->USART6}", "Lost pins: PZ3", "Lost signal on pin: PA4 ==> {SPI1_NSS}, PZ0 ==> {SPI1_NSS}"),
				new HashSet<>(mcu().getMp2PinToPinComptabilityConstraintsLoader().getPinToPinImportImpactedItems().values()));
		// The lost signal and the lock of each pin that carried it are dropped; a lost pin keeps its key.
		Properties p = project().getProperties();
		// No key of PZ0 or PA4, and no key starting with ".", is left in the imported properties.
		assertEquals(List.of(), p.stringPropertyNames().stream().filter(k -> k.startsWith("PZ0.") || k.startsWith("PA4.") || k.startsWith(".")).toList());
		assertEquals("RMII", p.getProperty("PZ3.Mode"));
	}

	@Test
	void ipMovesBetweenSecureAndNonSecureContextsWithItsInterrupts() {
		assertTrue(run("project new STM32L552ZETxQ"));
		IP usart = mcu().getIP("USART1");
		Context s = mcu().getContext("CortexM33S"), ns = mcu().getContext("CortexM33NS");
		assertEquals(Set.of(s, ns), new HashSet<>(usart.getContextAllowed().getSelectableContexts()));
		assertEquals(List.of(ns), usart.getContextAllowed().getContextsContainingIP());
		NVICService nvicS = mcu().getNVICService(s), nvicNS = mcu().getNVICService(ns);
		// The second field of "true:5:0:true" is the preemption priority, which reads back as 5
		// from the secure NVIC after the switch.
		assertTrue(nvicNS.setParameterValue("USART1_IRQn", "true:5:0:true"));

		// Switching the IP moves its enabled interrupt vector to the secure NVIC and clears it
		// from the non-secure one.
		assertTrue(run("ip switch USART1 CortexM33S"));
		assertEquals(List.of(s), usart.getContextAllowed().getContextsContainingIP());
		assertEquals(List.of("USART1_IRQn"), nvicS.getEnabledVectorStrings("USART1"));
		assertEquals(5, nvicS.getInterruptPremptionPriority("USART1_IRQn"));
		assertEquals(List.of(), nvicNS.getEnabledVectorStrings("USART1"));

		// switchContext returns a text instead of switching: USART1 is already in the secure
		// context, and GTZC is held in the secure one.
		assertEquals("Switch allowed between TrueZone Context only", usart.getContextAllowed().switchContext(s));
		assertEquals("Switch impossible because GTZC is forced in Cortex-M33 Secure",
				mcu().getIP("GTZC_S").getContextAllowed().switchContext(ns));
	}

	@Test
	void trustZoneDisabledProjectKeepsOneContextAcrossSaveAndLoad() {
		String file = dir.resolve("tzd.ioc").toString();
		// The TrustZoneDisabled argument gives a single non-secure context, no secure-only IP, and
		// an IP that cannot be moved.
		assertTrue(run("project new STM32L552ZETxQ TrustZoneDisabled"));
		assertFalse(mcu().getTrustZoneEnable());
		assertEquals(List.of("CortexM33NS"), names(mcu().getContexts()));
		assertNull(mcu().getIP("GTZC_S"), "secure-only IP is not in the project");
		assertFalse(mcu().getIP("USART1").getContextAllowed().isMovable());
		assertTrue(run("project save " + file));
		assertTrue(run("project new STM32L552ZETxQ"));
		assertTrue(run("project load " + file));
		assertEquals("TrustZoneDisabled", mcu().getContextProject().getName());
		assertFalse(mcu().getTrustZoneEnable());
		// After the reload the secure/non-secure project semaphore is false, as it was for the
		// project saved.
		assertFalse(mcu().getParser().checkCondition("S_CTX_PROJECT_SecureNSecure"));
	}

	@Test
	void rulesApplyOnlyBetweenTheFileAndDatabaseVersionsAndWhenTheirConditionHolds() {
		RulesReader reader = new RulesReader(ApiDbMcu.getDataBasePath());
		// Applicable rules depend on the file's database version and the current one: from 6.0.100
		// all three apply, a file at 6.0.140 already has the two renames, and equal versions give
		// none.
		assertEquals(List.of("USART_Baud_renamed_BaudRate", "GPIO_UserLabel_renamed_GPIO_Label", "USART_odd_parity_dropped_on_9_bits"),
				reader.getRules().getApplicableRules("DB.6.0.100", "DB.6.0.150").stream().map(Rule::getRuleName).toList());
		assertEquals(List.of("USART_odd_parity_dropped_on_9_bits"),
				reader.getRules().getApplicableRules("DB.6.0.140", "DB.6.0.150").stream().map(Rule::getRuleName).toList());
		assertEquals(List.of(), reader.getRules().getApplicableRules("DB.6.0.150", "DB.6.0.150"));

		// Index 2 relies on the reader keeping the order listed above, where the parity rule is
		// third.
		Rule parity = reader.getRules().getRules().get(2);
		Properties p = new Properties();
		p.setProperty("USART2.WordLength", "UART_WORDLENGTH_8B");
		p.setProperty("USART2.Parity", "UART_PARITY_ODD");
		// With an 8-bit word length the rule's 9-bit condition fails, so odd parity is kept.
		parity.applyCompatibilityRules(p);
		assertEquals("UART_PARITY_ODD", p.getProperty("USART2.Parity"));

		// An old board project: the first context that holds the pin's IP owns the pin.
		Rule owner = new Rule("DB.6.0.150", "CortexM33NS.IPs;CortexM33S.IPs", "GPIOParameters", "PinAttribute", ";", null);
		owner.setAttribute(Rule.RuleAttribute.RULE_TYPE, "AdaptOldIocWl");
		// Map.of takes at most ten key/value pairs; these six describe a custom board project with
		// one pin whose signal belongs to USART1.
		p.putAll(Map.of("board", "custom", "ProjectManager.ProjectFileName", "old.ioc", "Mcu.Pin0", "PA9",
				"PA9.Signal", "USART1_TX", "CortexM33NS.IPs", "USART1", "CortexM33S.IPs", "GTZC_S"));
		owner.applyCompatibilityRules(p);
		assertEquals("CortexM33NS", p.getProperty("PA9.PinAttribute"));

		// A GTZC default met by several keys of the instance is listed once; a renamed RIF key leaves no old copy.
		Rule gtzc = new Rule("DB.6.0.150", "GTZC_S\\..*", "MPCBB1_LOCK", "false", ".", null);
		gtzc.setAttribute(Rule.RuleAttribute.RULE_TYPE, "ChangeDefaultGTZCValue");
		Rule ltdc = new Rule("DB.6.0.150", null, "LTDC_L1", "LTDC_LAYER1", ",", null);
		ltdc.setAttribute(Rule.RuleAttribute.RULE_TYPE, "AdaptOldIocRIF_LTDC");
		Properties q = new Properties();
		q.putAll(Map.of("GTZC_S.IPParameters", "MPCBB1_Area0_Security", "GTZC_S.MPCBB1_Area0_Security", "true",
				"RIF.RISUP.LTDC_L1.Privilege", "true"));
		// Both rules are applied to the same Properties, so the GTZC check and the RIF rename are
		// read from one result.
		gtzc.applyCompatibilityRules(q);
		ltdc.applyCompatibilityRules(q);
		// MPCBB1_LOCK is appended once to the IP's parameter list, after the existing
		// MPCBB1_Area0_Security.
		assertEquals("MPCBB1_Area0_Security,MPCBB1_LOCK", q.getProperty("GTZC_S.IPParameters"));
		assertEquals("true", q.getProperty("RIF.RISUP.LTDC_LAYER1.Privilege"));
		assertNull(q.getProperty("RIF.RISUP.LTDC_L1.Privilege"));
	}

	@Test
	void pinToPinImportIsRefusedForAPartOutsideTheAllowedPairs() {
		assertTrue(run("project new STM32F407VGTx"));
		// Pin-to-pin import from the MP21 file onto an F407 is refused with error code 10, and the
		// F407 project stays open.
		assertFalse(run("project import " + ioc("mp215.ioc")));
		assertEquals(10, mcu().getErrorCode());
		assertEquals("STM32F407VGTx", mcu().getName());
	}
}
