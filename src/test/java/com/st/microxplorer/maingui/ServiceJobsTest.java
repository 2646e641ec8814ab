/*
 * Tests the RIF, RTOS and boot ROM jobs on the MP25 and L552 parts, mostly through command strings
 * run on the global MCU that MxSystem holds. Before each test, MxSystem's output is swapped for a
 * CapturedOutput that is given the list out, and after the test the earlier output is put back.
 * run clears out before each command, so the tests read only the lines of the last command.
 * Results are checked in that printed text, in the RIF, RTOS, NVIC and boot ROM services of the
 * MCU, and in saved .ioc files reloaded into a fresh project.
 */
package com.st.microxplorer.maingui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.st.components.util.CommandLineManager;
import com.st.microxplorer.mcu.Context;
import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.mcu.rif.RIFService;
import com.st.microxplorer.mcu.rif.RisafEnums;
import com.st.microxplorer.mcu.rtos.RtosManager;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.util.IOutputUI;
import com.st.microxplorer.util.SemaphoreTrue;

/** The RIF, RTOS and boot ROM jobs, run through the start's commands on the shipped MCU database. */
class ServiceJobsTest {

	@TempDir
	Path dir;

	/** The messages the commands print. */
	private final List<String> out = new ArrayList<>();
	/**
	 * Keeps the output that was in place before the test so restore can put it back, since
	 * MxSystem's output is shared by later tests.
	 */
	private IOutputUI console;

	@BeforeAll
	static void start() {
		Main.init();
	}

	@BeforeEach
	void capture() {
		console = MxSystem.output();
		MxSystem.setOutput(new CapturedOutput(out));
	}

	@AfterEach
	void restore() {
		MxSystem.setOutput(console);
	}

	private boolean run(String command) {
		// Clearing before each command means indexes such as out.get(3) count from the first line
		// of this command's output.
		out.clear();
		return CommandLineManager.runCommand(command);
	}

	private static Mcu mcu() {
		return MxSystem.getMxMcu();
	}

	private static String row(Map<String, ? extends List<String>> table, String id) {
		return String.join(" ", table.get(id));
	}

	@Test
	void rifOfTheMp2PartKeepsItsRisupChoicesAndGivesItsTablesForTheDdrSize() {
		assertTrue(run("project new STM32MP255FALx A35TD"));
		RIFService rif = mcu().getRIFService();
		assertSame(mcu().getIP("RIF"), rif);
		assertEquals("CortexA35SSecureOS", rif.getTdcidSwContext().getName());
		// Cell 4 of DDR table row "3" holds the region size before any DDR mode is set.
		assertEquals("{RegionSize=0xFD000000}", rif.getRISAFTableValues(RisafEnums.DDR).get("3").get(4));
		assertTrue(run("ip mode DDR 2Gb"));
		assertTrue(run("ip mode DDR 16b"));
		assertTrue(run("rif risaf DDR"));
		// With the 2Gb, 16-bit DDR, region 3 (Linux) spans 0x83000000 + 0x3D000000 = 0xC0000000.
		// It is the fourth printed line, after the lines of rows 0 to 2.
		assertEquals("  3: {RowIndex=2} {RegionID=3} {RegionName=Linux} {StartAddress=0x83000000} {RegionSize=0x3D000000}"
				+ " {MasterCIDs=[true, true, false, false, false, false]} {Secure=false} {Encrypt=false}", out.get(3));
		assertFalse(run("rif risaf SRAM9"));
		// An unknown memory is refused with one error line that lists the memories RISAF covers.
		assertEquals(List.of("E No RISAF memory SRAM9 (DDR, BKPSRAM, OCTOSPI, PCIE)"), out);
		assertTrue(run("rif risab SYSRAM1"));
		assertTrue(out.get(1).startsWith("  1: {RowIndex=0} {ID=1} {Name=TF-A} {Owner=CID1} {Security=true} {Privilege=true}"
				+ " {StartAddress=0x0E000000} {RegionSize=0x00010000}"), out.get(1));

		assertTrue(run("rif risup USART2 Privilege true"));
		assertTrue(run("rif risup SDMMC1 Lock true"));
		String file = dir.resolve("rif.ioc").toString();
		assertTrue(run("project save " + file));
		assertTrue(run("project new STM32F407VGTx"));
		assertTrue(run("project load " + file));
		// getRisupMap is static, so it reads the choices restored by the load. Choices not made
		// keep their defaults, and IWDG1's privilege is forced true.
		Map<String, Map<String, String>> risup = RIFService.getRisupMap();
		assertEquals("true", risup.get("USART2").get("Privilege"));
		assertEquals("true", risup.get("SDMMC1").get("Lock"));
		assertEquals("false", risup.get("USART6").get("Privilege"));
		assertEquals("true", risup.get("IWDG1").get("Privilege"), "forced");
		// The DDR size set before the save also comes back, since region 3 keeps 0x3D000000.
		assertEquals("{RegionSize=0x3D000000}", mcu().getRIFService().getRISAFTableValues(RisafEnums.DDR).get("3").get(4));
	}

	@Test
	void gpioPortsOfTheMp2Part() {
		assertTrue(run("project new STM32MP255FALx"));
		assertTrue(run("rif gpio"));
		assertEquals(List.of("  PA: 0..15", "  PB: 0..15", "  PC: 0..13", "  PD: 0..15", "  PE: 0..15", "  PF: 0..15", "  PG: 0..15",
				"  PH: 2..13", "  PI: 0..15", "  PJ: 0..15", "  PK: 0..7", "  PZ: 0..9"), out);
		assertTrue(run("project new STM32F407VGTx"));
		// The F407 has no RIF GPIO listing, so the command is refused.
		assertFalse(run("rif gpio"));
	}

	@Test
	void ostlAssignmentsOfFmcAndRtcFollowTheirFeaturesContexts() {
		assertTrue(run("project new STM32MP255FALx M33TD"));
		// Both FMC features in one context take the register there. A non-secure and a secure
		// context of the A35 take it to the secure one.
		assertTrue(run("rif ostl FMC NOR=CortexA35NS NAND=CortexA35NS"));
		assertTrue(out.get(0).startsWith("  FMC_CFGR -> CortexA35NS: If all the features are assigned to one context"), out.get(0));
		assertTrue(run("rif ostl FMC NOR=CortexA35NS NAND=CortexA35SSecureOS"));
		assertTrue(out.get(0).startsWith("  FMC_CFGR -> CortexA35SSecureOS: "), out.get(0));
		assertTrue(run("rif ostl FMC NOR=CortexA35NS NAND=CortexM33NS"));
		// Features on contexts of different cores, or on no context at all, send the register to
		// CortexM33SSecureOS, named in the message as TDCID.
		assertTrue(out.get(0).startsWith("  FMC_CFGR -> CortexM33SSecureOS: "), "TDCID: " + out.get(0));
		assertTrue(run("rif ostl FMC NOR= NAND="));
		assertTrue(out.get(0).startsWith("  FMC_CFGR -> CortexM33SSecureOS: "), "no context yet, TDCID: " + out.get(0));

		assertTrue(run("rif ostl RTC ALARM=CortexA35NS WAKEUP=CortexM33NS"));
		// ALARM and WAKEUP on contexts of different cores give one line per context, four in all.
		assertEquals(4, out.size(), "every context: " + out);
		assertTrue(run("rif ostl RTC ALARM=CortexA35SSecureOS WAKEUP=CortexA35SSecureOS"));
		// Each line starts with two spaces, so split(" ") gives "", "", the register, "->" and
		// then "CortexA35SSecureOS:" at index 4.
		assertEquals(List.of("CortexA35SSecureOS", "CortexM33SSecureOS"), out.stream().map(l -> l.split(" ")[4].replace(":", "")).toList());
		assertTrue(run("rif ostl RTC ALARM=CortexA35SSecureOS WAKEUP=CortexM33SSecureOS"));
		assertEquals(1, out.size());
		assertTrue(out.get(0).startsWith("  RTC_INIT_CALIB -> CortexM33SSecureOS: If secure features are assigned to different"), out.get(0));
		// A context name that does not exist is refused.
		assertFalse(run("rif ostl FMC NOR=Nowhere"));
	}

	@Test
	void freeRtosOwnsItsContextAgainstThreadXAndItsKeysAreSavedAndLoaded() throws Exception {
		assertTrue(run("project new STM32L552ZETxQ TrustZoneEnabled"));
		Context ns = mcu().getContext("CortexM33NS");
		// FreeRTOS in the non-secure context makes it that context's RTOS owner, turns the ThreadX
		// Core mode off, and sets SysTick to "true:15:0:false".
		assertTrue(run("ip mode FREERTOS CMSIS_V2"));
		RtosManager rtos = mcu().getRtosManager();
		assertTrue(rtos.isRtosActivated(ns));
		assertEquals("FREERTOS", rtos.getCurrentRtosOwner(ns));
		assertTrue(mcu().getParser().checkCondition("S_RTOS_NS & S_RTOS_CMSIS_V2_NS"));
		assertFalse(mcu().getIP("THREADX").getMode("Core").isAvailable());
		assertFalse(run("ip mode THREADX Core"));
		assertEquals("true:15:0:false", mcu().getNVICService(ns).getParameterValue("SysTick_IRQn", null));

		String file = dir.resolve("rtos.ioc").toString(), again = dir.resolve("again.ioc").toString();
		assertTrue(run("project save " + file));
		assertTrue(Files.readString(Path.of(file)).contains("rtos.0.ip=FREERTOS"));
		assertTrue(run("project new STM32F407VGTx"));
		// Loading into a fresh F407 project restores the owner, the CMSIS_V2 semaphore and
		// ThreadX's blocked mode, and a second save writes the rtos key again.
		assertTrue(run("project load " + file));
		ns = mcu().getContext("CortexM33NS");
		assertEquals("FREERTOS", mcu().getRtosManager().getCurrentRtosOwner(ns));
		assertTrue(mcu().getParser().checkCondition("S_RTOS_CMSIS_V2_NS"));
		assertFalse(mcu().getIP("THREADX").getMode("Core").isAvailable());
		assertTrue(run("project save " + again));
		assertTrue(Files.readString(Path.of(again)).contains("rtos.0.ip=FREERTOS"));
	}

	@Test
	void rtosOwnershipSurvivesContextChangesAndFollowsItsIp() throws Exception {
		assertTrue(run("project new STM32L552ZETxQ TrustZoneEnabled"));
		Context s = mcu().getContext("CortexM33S"), ns = mcu().getContext("CortexM33NS");
		assertTrue(run("ip mode FREERTOS CMSIS_V2"));
		assertTrue(run("ip switch USART1 CortexM33S"));
		assertEquals("FREERTOS", mcu().getRtosManager().getCurrentRtosOwner(ns), "another IP's move keeps the owner");

		// Moving FREERTOS itself moves the ownership, the semaphores and the PendSV setting to the
		// secure context, and frees ThreadX in the non-secure one.
		assertTrue(run("ip switch FREERTOS CortexM33S"));
		RtosManager rtos = mcu().getRtosManager();
		assertTrue(rtos.isRtosActivated(s));
		assertFalse(rtos.isRtosActivated(ns));
		assertTrue(mcu().getParser().checkCondition("S_RTOS_S & !S_RTOS_NS"));
		assertTrue(mcu().getIP("THREADX").getMode("Core").isAvailable(), "ThreadX is alone in the non-secure context");
		assertEquals("false:0:0:true", mcu().getNVICService(ns).getParameterValue("PendSV_IRQn", null));
		assertEquals("true:15:0:false", mcu().getNVICService(s).getParameterValue("PendSV_IRQn", null));
		String file = dir.resolve("s.ioc").toString();
		assertTrue(run("project save " + file));
		assertFalse(Files.readString(Path.of(file)).contains("rtos."), "a secure context's RTOS is not saved");

		// A context change rebuilds the per-context semaphores of every owner in use, not of the last one alone.
		assertTrue(run("ip mode THREADX Core"));
		// Each semaphore is registered with its owner IP, and the context suffix is added by the
		// rebuild, so the checks below use each context's getSemaphoreSuffix.
		mcu().getParser().addSemaphoreWithOwner("S_FRT_", new SemaphoreTrue("S_FRT_"), mcu().getIP("FREERTOS"));
		mcu().getParser().addSemaphoreWithOwner("S_TX_", new SemaphoreTrue("S_TX_"), mcu().getIP("THREADX"));
		assertTrue(run("ip switch USART1 CortexM33NS"));
		assertTrue(mcu().getParser().checkCondition("S_FRT" + s.getSemaphoreSuffix() + " & S_TX" + ns.getSemaphoreSuffix()));
	}

	@Test
	void loadedRtosGetsTheNvicSettingsItsFileLacks() throws Exception {
		assertTrue(run("project new STM32L552ZETxQ TrustZoneEnabled"));
		assertTrue(run("ip mode FREERTOS CMSIS_V2"));
		Path file = dir.resolve("nvic.ioc");
		assertTrue(run("project save " + file));
		// (?m) makes ^ and $ match at each line, so every line starting with "NVIC_NS." is
		// emptied; the load then has to rebuild PendSV itself.
		Files.writeString(file, Files.readString(file).replaceAll("(?m)^NVIC_NS\\..*$", ""));
		assertTrue(run("project load " + file));
		assertEquals("true:15:0:false", mcu().getNVICService(mcu().getContext("CortexM33NS")).getParameterValue("PendSV_IRQn", null));
	}

	@Test
	void bootRomCheckReportsTheFaultyBootDevicesOfItsFamilyOnly() {
		assertTrue(run("project new STM32MP255FALx"));
		assertTrue(run("bootrom check"));
		assertEquals(List.of("Boot ROM: no faulty state"), out);
		assertTrue(run("ip set SDMMC1 BusWide SDMMC_BUS_WIDE_8B"));
		assertTrue(run("ip set SDMMC2 BusWide SDMMC_BUS_WIDE_8B"));
		assertTrue(run("bootrom check"));
		assertEquals(List.of("E MSG_ERROR_1: Boot device SDMMC1: an SD card has no 8-bit bus",
				"I MSG_INFO_1: Set the BusWide of SDMMC1 to 4 bits, or boot from an eMMC"), out, "only the SD card");
		assertTrue(run("ip set SDMMC2 BusWide SDMMC_BUS_WIDE_1B"));
		// verifyBootRomFaultyStates returns each message by its id. With SDMMC2 at 1 bit both
		// devices fail: SDMMC2 takes index 0 and SDMMC1 index 1.
		assertEquals(Map.of("MSG_ERROR_0", "Boot device SDMMC2: the boot ROM does not read a 1-bit bus",
				"MSG_INFO_0", "Set the BusWide of SDMMC2 to 4 or 8 bits to boot from it",
				"MSG_ERROR_1", "Boot device SDMMC1: an SD card has no 8-bit bus",
				"MSG_INFO_1", "Set the BusWide of SDMMC1 to 4 bits, or boot from an eMMC"),
				mcu().getBootRomManager().verifyBootRomFaultyStates());

		assertTrue(run("project new STM32F407VGTx"));
		// The F407 has no boot ROM manager, yet the check still succeeds and prints that there is
		// nothing to check.
		assertNull(mcu().getBootRomManager());
		assertTrue(run("bootrom check"));
		assertEquals(List.of("No boot ROM constraints for the family STM32F4: nothing to check"), out);
	}
}
