/*
 * Runs device-tree generation through CommandLineManager text commands on the database that
 * Main.init sets up, after loading a packaged STM32MP25 .ioc. Before each test, MxSystem's output
 * is replaced by a CapturedOutput writing into the out list, so printed errors and warnings can be
 * asserted; after each test the earlier output is put back. The tests check the exact files
 * written for each firmware and parts of their text, the ordered default process sets for each
 * core name, the report for a database folder with no device-tree configuration, and the limits on
 * how many elements a process or configuration accepts.
 */
package com.st.microxplorer.maingui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.st.components.util.CommandLineManager;
import com.st.microxplorer.db.ApiDbMcu;
import com.st.microxplorer.devicetreegenerator.GenProcessDefaultDTConfigsEnum;
import com.st.microxplorer.devicetreegenerator.GenProcessDtsBind.DtsBindProcessConfigElmtType;
import com.st.microxplorer.devicetreegenerator.GenProcessDtsBind.DtsBindProcessConfigsConfigElmtType;
import com.st.microxplorer.devicetreegenerator.GenProcessTypeDTEnum;
import com.st.microxplorer.devicetreegenerator.db.ConfigElmtType.ConfigElmtDefinition;
import com.st.microxplorer.devicetreegenerator.db.ConfigValueElmtType.ConfigValueElmtDefinition;
import com.st.microxplorer.dtexceptions.DTException;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.util.IOutputUI;

/** The device-tree generation jobs, run through the start's commands on the shipped database. */
class DeviceTreeJobsTest {

	/**
	 * A fresh temporary folder for each test, used as the root of both the project and the
	 * generated output.
	 */
	@TempDir
	Path dir;

	/**
	 * JUnit makes a new instance for each test, so each test starts with an empty list.
	 */
	private final List<String> out = new ArrayList<>();
	private IOutputUI console;

	/**
	 * Runs once for the whole class, before any command is run.
	 */
	@BeforeAll
	static void start() {
		Main.init();
	}

	@BeforeEach
	void capture() {
		// The output already in place is saved so that restore can put it back; otherwise later
		// tests would keep printing into this test's list.
		console = MxSystem.output();
		MxSystem.setOutput(new CapturedOutput(out));
	}

	@AfterEach
	void restore() {
		MxSystem.setOutput(console);
	}

	/**
	 * Returns true when the command succeeded; the tests assert on that result, often passing the
	 * captured output as the failure message.
	 */
	private static boolean run(String command) {
		return CommandLineManager.runCommand(command);
	}

	/**
	 * Loads the packaged .ioc through the command line and returns the database path that the load
	 * leaves in ApiDbMcu, which the generate commands take as their first argument.
	 */
	private static String loadProject() {
		assertTrue(run("project load " + Path.of("src/test/resources/ioc/mp25_dt.ioc").toAbsolutePath()));
		return ApiDbMcu.getDataBasePath();
	}

	/**
	 * Every regular file under root as a sorted relative path, so lists compare equal whatever
	 * order the walk takes; try-with-resources closes the stream, because Files.walk keeps
	 * directories open.
	 */
	private List<String> files(Path root) throws Exception {
		try (Stream<Path> s = Files.walk(root)) {
			return s.filter(Files::isRegularFile).map(p -> root.relativize(p).toString()).sorted().toList();
		}
	}

	@Test
	void mp2ProjectGetsTheDeviceTreesAndBuildFilesOfEachFirmware() throws Exception {
		String db = loadProject();
		// Sets a RIF attribute of USART2 before generating; the USART2 line in the OP-TEE rif
		// include checked below comes from it.
		assertTrue(run("rif risup USART2 Privilege true"));
		Path gen = dir.resolve("DemoMP25/CA35/DeviceTree");
		// The arguments are the database path, the project folder, a version string and the output
		// folder. The output lies under CA35 here, while the next test uses CM33, and a different
		// set of firmware files is written for each.
		assertTrue(run("generate deviceTree " + db + " " + dir.resolve("DemoMP25") + " 6.0 " + gen), out.toString());

		// Seventeen files across kernel, OP-TEE, TF-A and U-Boot; the list must match exactly, so
		// one extra or missing file fails the test.
		assertEquals(List.of("kernel/Makefile", "kernel/stm32mp255f-mx-resmem.dtsi", "kernel/stm32mp255f-mx.dts",
				"optee-os/core/arch/arm/dts/conf.mk", "optee-os/core/arch/arm/dts/stm32mp255f-mx-rcc.dtsi",
				"optee-os/core/arch/arm/dts/stm32mp255f-mx-resmem.dtsi", "optee-os/core/arch/arm/dts/stm32mp255f-mx-rif.dtsi",
				"optee-os/core/arch/arm/dts/stm32mp255f-mx.dts", "optee-os/demomp25.inc",
				"tf-a/stm32mp25-ddr-mx.dtsi", "tf-a/stm32mp255f-mx-fw-config.dts", "tf-a/stm32mp255f-mx-rcc.dtsi",
				"tf-a/stm32mp255f-mx.dts", "u-boot/Makefile", "u-boot/stm32mp255f-mx-resmem.dtsi",
				"u-boot/stm32mp255f-mx-u-boot.dtsi", "u-boot/stm32mp255f-mx.dts"), files(gen));

		String kernel = Files.readString(gen.resolve("kernel/stm32mp255f-mx.dts"));
		assertTrue(kernel.contains("&usart2 {\n\tpinctrl-names = \"default\";\n\tpinctrl-0 = <&usart2_pins_mx>;\n"
				+ "\tcurrent-speed = <9600>;\n\tstatus = \"okay\";"), kernel);
		assertTrue(kernel.contains("pins = \"PA2\";\n\t\t\tfunction = \"usart2_tx\";\n\t\t\tbias-pull-up;"), kernel);
		assertTrue(kernel.contains("reg = <0x80000000 0x100000000>;"), kernel);
		// The DDR node goes into the TF-A tree and not the kernel tree, which only holds the
		// memory range through reg; USART2 stays out of TF-A.
		assertFalse(kernel.contains("&ddr"), "the DDR is in the secure context");
		String tfa = Files.readString(gen.resolve("tf-a/stm32mp255f-mx.dts"));
		assertTrue(tfa.contains("#include \"stm32mp25-ddr-mx.dtsi\"") && tfa.contains("&ddr {") && !tfa.contains("&usart2"), tfa);
		assertTrue(Files.readString(gen.resolve("tf-a/stm32mp25-ddr-mx.dtsi")).contains("#define DDR_MEM_SIZE 0x100000000"));
		assertTrue(Files.readString(gen.resolve("u-boot/stm32mp255f-mx-u-boot.dtsi")).contains("&usart2 {\n\tbootph-all;\n};"));
		assertTrue(Files.readString(gen.resolve("optee-os/core/arch/arm/dts/stm32mp255f-mx-rif.dtsi"))
				.contains("/* USART2: -, false, true, false */"));
		assertTrue(Files.readString(gen.resolve("optee-os/demomp25.inc")).contains("CFG_DRAM_BASE ?= 0x80000000"));
		assertTrue(Files.readString(gen.resolve("kernel/stm32mp255f-mx-resmem.dtsi")).startsWith("/*\n * resmem-kernel-dtsBind:"));
		assertTrue(Files.readString(gen.resolve("kernel/Makefile")).contains("dtb-y += stm32mp255f-mx.dtb"));
	}

	@Test
	void defaultProcessSetsOfEachCoreConfiguration() throws Exception {
		// The empty core name gives this default set in this order, CA7 uses a TF-A DDR process
		// and adds OP-TEE, and null still has a fwconfig-dtsBind process, of DUMMY type.
		assertEquals(List.of("kernel-dtsBind", "MakeFileKernel", "ddrConfigGen", "uboot-dtsBind", "MakeFileU-BOOT",
				"tfa-dtsBind", "fwconfig-dtsBind", "ConfMk"),
				List.copyOf(GenProcessDefaultDTConfigsEnum.getGenProcessDefaultDTConfig("").keySet()));
		assertEquals(GenProcessTypeDTEnum.DUMMY, GenProcessDefaultDTConfigsEnum.getGenProcessDefaultDTConfig(null)
				.get("fwconfig-dtsBind").getType());
		assertEquals(List.of("kernel-dtsBind", "MakeFileKernel", "uboot-dtsBind", "MakeFileU-BOOT", "tfa-ddrConfigGen",
				"tfa-dtsBind", "fwconfig-dtsBind", "optee-dtsBind", "ConfMk"),
				List.copyOf(GenProcessDefaultDTConfigsEnum.getGenProcessDefaultDTConfig("CA7").keySet()));
		// A core name with no set throws DTException instead of returning an empty map.
		assertThrows(DTException.class, () -> GenProcessDefaultDTConfigsEnum.getGenProcessDefaultDTConfig("CA9"));

		// CA35CM33: the Cortex-M folder of a TrustZone project gets the Cortex-M33 set (TF-M)
		String db = loadProject();
		Path project = dir.resolve("DemoMP25");
		Path gen = project.resolve("CM33/DeviceTree");
		// Same command as in the first test, but with a CM33 output folder; only TF-M files are
		// written.
		assertTrue(run("generate deviceTree " + db + " " + project + " 6.0 " + gen), out.toString());
		assertEquals(List.of("tf-m/stm32mp255f-mx-rcc.dtsi", "tf-m/stm32mp255f-mx-resmem.dtsi", "tf-m/stm32mp255f-mx.dts"),
				files(gen));
	}

	@Test
	void databaseWithoutDeviceTreeConfigurationIsReported() {
		loadProject();
		// Drops what the project load printed, so that only the generation's messages are
		// compared.
		out.clear();
		// The empty temporary folder is given as the database path; the command fails with a
		// single warning and creates no output folder.
		assertFalse(run("generate deviceTree " + dir + "/ " + dir.resolve("p") + " 6.0 " + dir.resolve("out")));
		assertEquals(List.of("W \nFatal: internal error - Device-Tree generation aborted"), out);
		assertFalse(Files.exists(dir.resolve("out")));
	}

	@Test
	void processRefusesMoreElementsThanItsTypeAllows() {
		// A DTSBIND process given two CONFIGS elements, and a CONFIGS element given two BINDING
		// values, both throw DTException.
		ConfigElmtDefinition configs = new ConfigElmtDefinition(DtsBindProcessConfigElmtType.CONFIGS, null);
		assertThrows(DTException.class, () -> GenProcessTypeDTEnum.createNewProcess(GenProcessTypeDTEnum.DTSBIND, "p", configs, configs));
		assertThrows(DTException.class, () -> DtsBindProcessConfigElmtType.CONFIGS.instantiateWithValueElmts(
				new ConfigValueElmtDefinition(DtsBindProcessConfigsConfigElmtType.BINDING, "a.ftl"),
				new ConfigValueElmtDefinition(DtsBindProcessConfigsConfigElmtType.BINDING, "b.ftl")));
	}
}
