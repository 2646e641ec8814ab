/*
 * Exercises the memory map (MMT) and TrustZone command jobs end to end. Each test starts its own
 * project with "project new", then drives the map with command strings through
 * CommandLineManager.runCommand. It checks the result in one of three ways: the boolean the
 * command returns, the text it logs, or the regions and IP parameters read back from the MCU that
 * MxSystem holds. Main.init runs once for the class, and every test then works on the one global
 * MCU, so no test relies on what an earlier one left. A command's log is captured by appending a
 * "> file" redirect to the command and reading the file back.
 */
package com.st.microxplorer.maingui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.st.components.util.CommandLineManager;
import com.st.microxplorer.mcu.IP;
import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.mcu.RefParameter;
import com.st.microxplorer.mcu.TZService;
import com.st.microxplorer.mcu.memorymap.ApplicationRegion;
import com.st.microxplorer.mcu.memorymap.IMemoryMapService;
import com.st.microxplorer.mxsystem.MxSystem;

/** The memory map and TrustZone jobs, run through the start's commands on the shipped databases. */
class MemoryMapJobsTest {

	/**
	 * JUnit gives each test a new temporary directory, so the log files, project files and
	 * pre-configuration files of one test never meet those of another.
	 */
	@TempDir
	Path dir;

	@BeforeAll
	static void start() {
		// The command manager and MxSystem are static, so they are set up once here rather than
		// per test; each test's "project new" replaces the MCU they act on.
		Main.init();
	}

	private static boolean run(String command) {
		// The boolean only tells whether the command was accepted; the reason for a refusal goes
		// to the log, which is why tests that check a message go through logOf.
		return CommandLineManager.runCommand(command);
	}

	/** Runs a command with its log sent to a file and gives the file. */
	private String logOf(String command) throws Exception {
		// A new file per call keeps one command's log apart from the logs of earlier commands in
		// the same test.
		Path f = Files.createTempFile(dir, "log", ".txt");
		// The redirect is part of the command string that runCommand parses. Its result is dropped
		// because callers judge the command by the log text, including commands that are meant to
		// be refused.
		run(command + " > " + f);
		return Files.readString(f);
	}

	private static Mcu mcu() {
		return MxSystem.getMxMcu();
	}

	private static IMemoryMapService mmt() {
		return mcu().getMemoryMapService();
	}

	/** The valid, not reserved regions, as "name@context start size". */
	private static List<String> regions() {
		// Sorting the formatted strings makes comparisons independent of the service's order:
		// "CCMRAM@..." sorts before "FLASH@..." and "RAM@...".
		return mmt().getAppRegions().stream().map(MemoryMapJobsTest::text).sorted().toList();
	}

	private static String text(ApplicationRegion r) {
		// %08X pads the start address to eight upper-case hex digits, and the size is printed in
		// decimal bytes, so a 128 KiB RAM at 0x20000000 reads "RAM@CortexM4 0x20000000 131072".
		return String.format("%s@%s 0x%08X %d", r.getName(), r.getContextName(), r.getStartAddress(), r.getByteSize());
	}

	private static ApplicationRegion region(String name) {
		// Returns the first region with that name in any context, or null, which lets a removal be
		// checked with assertNull. When two contexts hold the same name, tests filter by address
		// instead.
		return mmt().getAppRegions().stream().filter(r -> r.getName().equals(name)).findFirst().orElse(null);
	}

	@Test
	void activatingTheMapGivesTheDefaultRegionsAndTheDumpsShowThem() throws Exception {
		assertTrue(run("project new STM32F407VGTx"));
		// The AppReg dump comes before regions() is read, as in every test here that lists the
		// regions right after "project new".
		String appRegs = logOf("MMT dump AppReg");
		// The sizes are 64 KiB of CCMRAM, 1 MiB of FLASH and 128 KiB of RAM, all in the one
		// CortexM4 context.
		assertEquals(List.of("CCMRAM@CortexM4 0x10000000 65536", "FLASH@CortexM4 0x08000000 1048576",
				"RAM@CortexM4 0x20000000 131072"), regions());
		assertTrue(region("FLASH").isDefaultCodeRegion() && region("FLASH").isISRRegion() && region("FLASH").isRootBootRegion());
		assertTrue(region("RAM").isDefaultDataRegion() && !region("RAM").isDefaultCodeRegion());
		assertFalse(region("CCMRAM").isDefaultDataRegion() || region("CCMRAM").isISRRegion());
		assertTrue(appRegs.contains("Default Data Y | MemType RAM | Name             RAM | BaseAdd 0x20000000"), appRegs);
		assertTrue(logOf("MMT dump HRegion").contains("Name          SYSTEM | Start 0x1fff0000"));
		assertTrue(logOf("MMT dump HRange").contains("Name     OPTIONBYTES | BaseAlias            | BaseAdd 0x1fffc000"));
		assertEquals("", mmt().getCoherencyError());
	}

	@Test
	void regionsAreAddedEditedAndRemovedAndOverlapsRefused() throws Exception {
		assertTrue(run("project new STM32F407VGTx"));
		// Halving RAM to 65536 bytes frees 0x20010000 to 0x2001FFFF, so a 0x4000-byte Heap at
		// 0x20010000 fits just after RAM's new end.
		assertTrue(run("MMT set AppReg RAM Size 65536"));
		assertTrue(run("MMT add AppReg Heap 0x20010000 0x4000 CortexM4"));
		assertFalse(region("Heap").isDefaultDataRegion(), "a region takes none of the values of the region before it");
		// 0x2000F000 plus 0x2000 runs to 0x20011000, over the last 4 KiB of RAM and into Heap; the
		// message names RAM.
		assertTrue(logOf("MMT add AppReg Bad 0x2000F000 0x2000 CortexM4").contains("overlapping with region RAM"));
		// 0x1FFF7000 lies inside the SYSTEM range, which the HRegion dump shows starting at
		// 0x1fff0000, so a reserved hardware range refuses it as well.
		assertTrue(logOf("MMT add AppReg Bad 0x1FFF7000 0x1000 CortexM4").contains("overlaps the reserved range SYSTEM"));
		// Moving Heap to 0x2000C000 would put its 16 KiB over RAM's last 16 KiB, 0x2000C000 to
		// 0x2000FFFF.
		assertTrue(logOf("MMT set AppReg Heap StartAddress 0x2000C000").contains("overlapping existing regions"));

		assertTrue(run("MMT set AppReg Heap StartAddress 0x20018000"));
		assertTrue(run("MMT set AppReg Heap Size 8192"));
		assertTrue(run("MMT set AppReg Heap Name Pool"));
		assertEquals("Pool@CortexM4 0x20018000 8192", text(region("Pool")));
		// Removing the default data region is refused, while an ordinary region such as Pool can
		// be removed.
		assertTrue(logOf("MMT remove AppReg RAM").contains("You cannot remove a default Data region"));
		assertTrue(run("MMT remove AppReg Pool"));
		assertNull(region("Pool"));
		// After Pool goes, only the three default regions FLASH, RAM and CCMRAM remain.
		assertEquals(3, regions().size());
		// Shrinking FLASH first shows the move below is refused for the memory type, not for lack
		// of room: RAM's upper half is free at that point.
		assertTrue(run("MMT set AppReg FLASH Size 0x8000"));
		assertTrue(logOf("MMT set AppReg FLASH StartAddress 0x20010000").contains("Default Region cannot be moved to different type"));
	}

	@Test
	void freeMemoryIsListedPerContextAndCore() throws Exception {
		assertTrue(run("project new STM32F407VGTx"));
		// CCMRAM now ends at 0x10008000, leaving 32 KiB free in its 64 KiB memory.
		assertTrue(run("MMT set AppReg CCMRAM Size 32768"));
		// 0x10010000 is the first address past CCMRAM's 64 KiB (0x10000000 + 0x10000), so no
		// region can start there.
		assertFalse(run("MMT add AppReg Buf 0x10010000 0x1000 CortexM4"));
		// Buf (0x1000C000 to 0x1000CFFF) splits the free 32 KiB into 0x10008000 to 0x1000BFFF
		// (16384 bytes) and 0x1000D000 to 0x1000FFFF (12288 bytes), the two fragments checked
		// next.
		assertTrue(run("MMT add AppReg Buf 0x1000C000 0x1000 CortexM4"));
		String free = logOf("MMT dump free context:CortexM4");
		assertTrue(free.contains("Fragment : [RAM] 0x10008000 for 16384 Bytes"), free);
		assertTrue(free.contains("Fragment : [RAM] 0x1000D000 for 12288 Bytes"), free);
		// The core name holds a space, so it is quoted; filtering by core gives the same fragment
		// as filtering by context.
		assertTrue(logOf("MMT dump free \"core:ARM Cortex-M4\"").contains("0x1000D000 for 12288"));
		assertTrue(logOf("MMT dump free context:Nowhere").contains("Unknown context : Nowhere"));
	}

	@Test
	void securityMovesARegionToTheOtherAliasAndTheAppliedMapWritesTheMpuAndGtzc() throws Exception {
		assertTrue(run("project new STM32L552ZETxQ"));
		assertTrue(run("MMT dump AppReg"));
		// With TrustZone on, the secure context's RAM sits at the secure alias 0x30000000 instead
		// of 0x20000000.
		assertTrue(regions().contains("RAM@CortexM33S 0x30000000 131072"));
		// A size of 0x1000 is refused with a message naming the reserved block's bounds; that
		// block spans 0x2000 bytes.
		assertTrue(logOf("MMT set AppReg FLASH_NSC Size 0x1000").contains("reserved region starting at address 0x0C03E000 ending at address 0x0C040000"));
		// A region that still holds the whole reserved block, up to its last byte, is accepted.
		assertTrue(run("MMT set AppReg FLASH_NSC Size 0x2000"));
		// The "CortexM33NS:" prefix picks the non-secure RAM, since both contexts hold a region
		// named RAM.
		assertTrue(run("MMT set AppReg CortexM33NS:RAM Size 65536"));
		assertTrue(run("MMT add AppReg Dma 0x20030000 0x2000 CortexM33NS"));
		assertTrue(run("MMT add AppReg Sec 0x20032000 0x2000 CortexM33NS"));
		assertTrue(run("MMT set AppReg Sec Security S"));
		// Making Sec secure moves it to CortexM33S and to the secure alias: 0x20032000 +
		// 0x10000000 = 0x30032000.
		assertEquals("Sec@CortexM33S 0x30032000 8192", text(region("Sec")));
		// A size of 100 is not a multiple of the 32-byte MPU granularity, so it is refused.
		assertFalse(run("MMT set AppReg Dma Size 100"), "32-byte MPU granularity");
		assertTrue(run("MMT set AppReg Dma Cacheability WTRA"));
		// Applying the map writes its regions into the MPU and GTZC IP parameters read below.
		assertTrue(run("MMT apply y"));

		IP mpu = mcu().getIP("CORTEX_M33_NS");
		String r0 = "Cortex_Memory_Protection_Unit_Region0_Settings";
		assertEquals("MPU_PRIVILEGED_DEFAULT", mpu.getParameterValue("MPU_Control", null));
		assertEquals("0x20030000", mpu.getParameterValue("BaseAddress", r0));
		// The limit address is inclusive: 0x20030000 + 0x2000 - 1 = 0x20031FFF.
		assertEquals("0x20031FFF", mpu.getParameterValue("LimitAddress", r0));
		assertEquals("MPU_ATTRIBUTES_NUMBER0", mpu.getParameterValue("AttributesIndex", r0));
		assertEquals("MPU_WRITE_THROUGH", mpu.getParameterValue("CacheableAttribute0", null));
		// Only Dma has non-default attributes, so region 1 of the non-secure MPU stays unset.
		assertEquals("__NULL", mpu.getParameterValue("Enable", "Cortex_Memory_Protection_Unit_Region1_Settings"));
		assertEquals("__NULL", mcu().getIP("CORTEX_M33_S").getParameterValue("MPU_Control", null));
		IP gtzc = mcu().getIP("GTZC_S");
		assertEquals("Secure", gtzc.getParameterValue("MPCBB1_Area3_Security", null));
		assertEquals("NonSecure", gtzc.getParameterValue("MPCBB1_Area4_Security", null));
		assertEquals("Secure", gtzc.getParameterValue("MPCBB2_Area0_Security", null), "Sec, through its secure alias");

		assertTrue(run("MMT set AppReg Dma XN NotPermitted"));
		// No further apply is run after this point: with the map applied, each change to a region
		// is written into the MPU parameters at once, which the checks below rely on.
		assertTrue(run("MMT set AppReg Dma Security S"));
		IP mpuS = mcu().getIP("CORTEX_M33_S");
		// The region moved with its MPU entry into the secure MPU, at its secure alias 0x30030000.
		assertEquals("0x30030000", mpuS.getParameterValue("BaseAddress", r0), "the region keeps its MPU attributes");
		assertEquals("MPU_WRITE_THROUGH", mpuS.getParameterValue("CacheableAttribute0", null));
		assertEquals("MPU_INSTRUCTION_ACCESS_DISABLE", mpuS.getParameterValue("DisableExec", r0));
		assertEquals("__NULL", mpu.getParameterValue("MPU_Control", null));
		assertEquals("__NULL", mpu.getParameterValue("Enable", r0), "no region left enabled in the MPU it left");

		// Going back to WBRAWA cacheability and permitted execution leaves Dma with default
		// attributes, so the secure MPU is switched off again.
		assertTrue(run("MMT set AppReg Dma Cacheability WBRAWA"));
		assertTrue(run("MMT set AppReg Dma XN Permitted"));
		assertEquals("__NULL", mpuS.getParameterValue("MPU_Control", null), "default attributes need no MPU region");
	}

	@Test
	void aNonSecureRegionOpenToTheSecureContextIsListedThereWithItsFlags() {
		assertTrue(run("project new STM32L552ZETxQ"));
		// Opening the non-secure FLASH to secure access makes it appear as well in the secure
		// context, at its non-secure start 0x08040000.
		assertTrue(run("MMT set AppReg CortexM33NS:FLASH SecureAccess Allowed"));
		ApplicationRegion copy = mmt().getAppRegions().stream()
				.filter(r -> r.getContextName().equals("CortexM33S") && r.getStartAddress() == 0x08040000L).findFirst().get();
		assertEquals("Allowed", copy.getSecureAccess());
		assertTrue(copy.isDefaultCodeRegion() && copy.isISRRegion(), "the copy keeps the interrupt vector flag");
	}

	@Test
	void preConfigurationAndProjectFileKeepTheMap() throws Exception {
		// "board" is given without an extension; the save below refuses a name that already ends
		// in ".mmt".
		String pre = dir.resolve("board").toString(), ioc = dir.resolve("p.ioc").toString();
		assertTrue(run("project new STM32L552ZETxQ"));
		assertTrue(run("MMT set AppReg CortexM33NS:RAM Size 65536"));
		assertTrue(run("MMT add AppReg Dma 0x20030000 0x2000 CortexM33NS"));
		assertTrue(run("MMT set AppReg Dma Cacheability WTRA"));
		assertTrue(run("MMT apply y"));
		// The map is captured after apply, so each later restore is compared against the applied
		// state.
		List<String> map = regions();
		assertTrue(run("MMT save pre-config " + pre));
		assertFalse(run("MMT save pre-config " + pre + ".mmt"));
		assertTrue(run("project save " + ioc));

		assertTrue(run("MMT remove AppReg Dma"));
		// Loading the pre-configuration brings back the Dma region removed just before.
		assertTrue(run("MMT load pre-config " + pre));
		assertEquals(map, regions());

		assertTrue(run("project new STM32L552ZETxQ"));
		assertTrue(run("MMT load pre-config " + pre), "as the first MMT command");
		assertEquals(map, regions());
		// Loading the project file restores the regions and the applied flag, and the MPU base
		// written by the earlier apply comes back with them.
		assertTrue(run("project load " + ioc));
		assertEquals(map, regions());
		assertTrue(mmt().getMMTConfigApplied());
		assertEquals("0x20030000", mcu().getIP("CORTEX_M33_NS").getParameterValue("BaseAddress",
				"Cortex_Memory_Protection_Unit_Region0_Settings"));

		assertTrue(run("project new STM32F407VGTx"));
		// A pre-configuration saved for the L552 is refused on an F407.
		assertFalse(run("MMT load pre-config " + pre), "another MCU's memories");
	}

	@Test
	void threadXHeapGoesToTheDefaultDataRegionOrTheOneChosen() {
		assertTrue(run("project new STM32F407VGTx"));
		assertTrue(run("MMT dump AppReg"));
		// Turning ThreadX on gives the heap flag to the default data region, RAM.
		assertTrue(run("MMT ThreadX y"));
		assertTrue(region("RAM").isThreadXHeapRegion());
		assertTrue(run("MMT set AppReg RAM Size 65536"));
		assertTrue(run("MMT add AppReg Heap 0x20010000 0x4000 CortexM4"));
		// Only one region holds the heap flag at a time: giving it to Heap takes it from RAM.
		assertTrue(run("MMT set AppReg Heap ThreadXHeapRegion true"));
		assertFalse(region("RAM").isThreadXHeapRegion());
		assertTrue(region("Heap").isThreadXHeapRegion());
		assertTrue(run("MMT ThreadX n"));
		// With ThreadX off, clearing the flag on Heap does not hand it back to RAM.
		assertTrue(run("MMT set AppReg Heap ThreadXHeapRegion false"));
		assertFalse(region("RAM").isThreadXHeapRegion() || region("Heap").isThreadXHeapRegion());
	}

	@Test
	void trustZoneResourcesReadBackAndTheMapControlsTheGtzcMemoryParameters() {
		assertTrue(run("project new STM32L552ZETxQ"));
		TZService tz = (TZService) mcu().getIP("GTZC_S");
		assertFalse(tz.isResourceSecured("USART1"), "an IP is non-secure by default");
		assertTrue(tz.isResourceSecured("PA9"), "a pin is secure by default");
		assertTrue(run("TZ set USART1 secure"));
		assertTrue(run("TZ set USART1 privileged"));
		assertTrue(tz.isResourceSecured("USART1") && tz.isResourcePrivileged("USART1"));
		assertTrue(run("TZ set PA9 nonsecure"));
		assertFalse(tz.isResourceSecured("PA9"));

		// MPCBB1_Area0_Security is not controlled by the map until the map is applied, and "MMT
		// apply n" releases it again.
		RefParameter area = tz.getParameter("MPCBB1_Area0_Security");
		assertFalse(tz.isControlledByMMT(area));
		// A value set on GTZC_S before the apply is read back from GTZC_NS afterwards.
		assertTrue(run("ip set GTZC_S MPCBB1_Area5_Privilege Privileged"));
		assertTrue(run("MMT apply y"));
		assertTrue(tz.isControlledByMMT(area));
		// The lock parameter and the NAND watermark parameter stay outside the map's control even
		// while it is applied.
		assertFalse(tz.isControlledByMMT(tz.getParameter("MPCBB1_LOCK")));
		assertFalse(tz.isControlledByMMT(tz.getParameter("MPCWM_NAND_Security")));
		IP gtzcNS = mcu().getIP("GTZC_NS");
		assertEquals("Privileged", gtzcNS.getParameterValue("MPCBB1_Area5_Privilege", null));
		assertTrue(gtzcNS.isControlledByMMT());
		assertTrue(run("MMT apply n"));
		assertFalse(tz.isControlledByMMT(area));
	}

	@Test
	void theMpuTakesEightRegionsAndARegionNameStaysUniqueInItsNewContext() throws Exception {
		assertTrue(run("project new STM32L552ZETxQ"));
		assertTrue(run("MMT set AppReg CortexM33NS:RAM Size 65536"));
		// Nine regions R0 to R8, each 0x100 bytes and spaced 0x200 apart from 0x20030000, so R8
		// starts at 0x20031000. The first eight each take one MPU region with WTRA, and the ninth
		// finds the non-secure MPU full.
		for (int i = 0; i < 9; i++) {
			String name = "R" + i;
			assertTrue(run(String.format("MMT add AppReg %s 0x%08X 0x100 CortexM33NS", name, 0x20030000 + i * 0x200)));
			if (i < 8)
				assertTrue(run("MMT set AppReg " + name + " Cacheability WTRA"));
			else
				assertTrue(logOf("MMT set AppReg " + name + " Cacheability WTRA").contains("No more MPU region available!"));
		}
		assertTrue(run("MMT set AppReg CortexM33S:RAM Size 65536"));
		assertTrue(run("MMT add AppReg R0 0x30010000 0x100 CortexM33S"));
		// The secure context already holds its own R0, so moving the non-secure R0 there is
		// refused for the name clash.
		assertTrue(logOf("MMT set AppReg CortexM33NS:R0 Security S").contains("Region Name R0 already used in CortexM33S"));
		assertTrue(run("MMT add AppReg T 0x30010200 0x100 CortexM33S"));
		assertTrue(run("MMT set AppReg T Cacheability WTRA"));
		// T uses a secure MPU region, and the non-secure MPU is full of R0 to R7, so T cannot be
		// moved there.
		assertTrue(logOf("MMT set AppReg T Security NS").contains("No more MPU region available!"));
		assertEquals("T@CortexM33S 0x30010200 256", text(region("T")), "a refused switch leaves the region where it was");
		// Two regions named R0 exist, so the non-secure one is found by its address; the refused
		// move left it unchanged.
		assertEquals("R0@CortexM33NS 0x20030000 256", text(mmt().getAppRegions().stream()
				.filter(r -> r.getName().equals("R0") && r.getStartAddress() == 0x20030000L).findFirst().get()));
	}

	@Test
	void aRenameWithRegexCharactersRenamesTheReservedAlias() {
		assertTrue(run("project new STM32L552ZETxQ"));
		assertTrue(run("MMT set AppReg CortexM33NS:RAM Size 65536"));
		assertTrue(run("MMT add AppReg Bu(f 0x20030000 0x2000 CortexM33NS"));
		assertTrue(run("MMT set AppReg Bu(f Name X$1(a)"));
		// getAllAppRegions also lists the reserved alias regions that getAppRegions leaves out;
		// the alias of the region at 0x20030000 sits at 0x30030000.
		String alias = mmt().getAllAppRegions().stream().filter(r -> r.getStartAddress() == 0x30030000L).findFirst().get().getName();
		// "$1" and "(" carry meaning in a Java regex replacement, and the check shows the new name
		// is copied into the alias name as literal text.
		assertTrue(alias.startsWith("X$1(a) ") && alias.endsWith(" Reserved Alias Region"), alias);
	}

	@Test
	void aBootPathGivesANewMapItsRegionsAndTheProjectFileKeepsIt() throws Exception {
		String ioc = dir.resolve("boot.ioc").toString();
		assertTrue(run("project new STM32L552ZETxQ"));
		assertTrue(run("ip set BOOTPATH BootPath OEM_IROT"));
		assertTrue(run("MMT dump AppReg"));
		// Choosing the OEM_IROT boot path replaces the default regions with boot path regions
		// split between the secure and non-secure contexts.
		assertEquals(List.of("BOOT@CortexM33S 0x0C000000 65536", "NS_FLASH@CortexM33NS 0x08040000 196608",
				"NS_RAM@CortexM33NS 0x20020000 131072", "S_FLASH@CortexM33S 0x0C010000 196608",
				"S_RAM@CortexM33S 0x30000000 131072"), regions());
		// 0x0C010000 + 0x2E000 ends at 0x0C03E000, leaving the reserved block 0x0C03E000 to
		// 0x0C040000 outside the region, which is refused. The default 0x30000 ends at 0x0C040000
		// and holds the whole block.
		assertTrue(logOf("MMT set AppReg S_FLASH Size 0x2E000").contains("reserved region starting at address 0x0C03E000"));
		assertTrue(run("MMT set AppReg NS_RAM Size 65536"));
		assertTrue(run("project save " + ioc));

		assertTrue(run("project new STM32L552ZETxQ"));
		assertTrue(run("project load " + ioc));
		// The boot path selection and the resized NS_RAM both come back from the project file.
		assertEquals("OEM_IROT", mcu().getBootPathService().getUserSelectedBootPath());
		assertTrue(regions().contains("NS_RAM@CortexM33NS 0x20020000 65536"));
	}
}
