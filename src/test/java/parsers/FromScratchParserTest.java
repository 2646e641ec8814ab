/*
 * Checks that FromScratchParser reads a scratch XML description into the same per-project and
 * per-configuration maps the IDE parsers fill, and then adds device data from the database. Each
 * test resets the static Families state and gives it a Result before building the parser. Device
 * lookups then start clean, and any warnings they raise land where the test can check them. The
 * TrustZone test also sets the Families TrustZone flag, reads the security side of each project,
 * and resets Families again at its end.
 */
package parsers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static parsers.IARParserTest.resource;
import static parsers.IARParserTest.sep;

import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.junit.jupiter.api.Test;

import project.IGroup;
import result.Result;
import selneRen.Families;

class FromScratchParserTest {

    @Test
    void readsScratchFileWithDeviceData() throws Exception {
        Result result = new Result();
        // Families keeps static state shared by every test in the run, so it is cleared before
        // anything reads the database.
        Families.reset();
        // The same Result goes to Families and to the parser, so the empty-warnings check at the
        // end also covers the database lookups.
        Families.setResult(result);
        String scratch = resource("/scratch/scratch_f407.xml");
        FromScratchParser parser = new FromScratchParser(scratch, result);

        // The static form takes only the scratch path and must give the same list as the instance
        // built from that path.
        assertEquals(List.of("EWARM", "SW4STM32"), FromScratchParser.getDestinations(scratch));
        assertEquals(List.of("EWARM", "SW4STM32"), parser.getDestinations());
        assertEquals(List.of("App"), parser.getProjects());
        assertEquals(Map.of("App", List.of("Debug", "Release")), parser.getConfigs());
        assertEquals("4.0", parser.getScratchFileVersion());
        // Device names nest project, then configuration, then name; both configurations here name
        // the same device.
        assertEquals(Map.of("Debug", "STM32F407VGTx", "Release", "STM32F407VGTx"), parser.getDeviceName().get("App"));
        // The core is looked up per project and configuration, like the device name.
        assertEquals("CM4", parser.getCpuCoreMap().get("App").get("Debug"));
        // Language settings are kept per project only, not per configuration as the defines and
        // includes are.
        assertEquals(Map.of("LanguageName", "C", "LanguageVersion", "c11"), parser.getLanguage().get("App"));
        // Defines nest project, then configuration, then a list kept in the order the checks
        // expect.
        assertEquals(List.of("USE_HAL_DRIVER", "STM32F407xx"), parser.getCDefines().get("App").get("Debug"));
        // The includes of the file, then the device's default includes under the CMSIS folder.
        assertEquals(List.of("../Core/Inc", sep("/fw/Drivers/CMSIS/Include"),
                sep("/fw/Drivers/CMSIS/Device/ST/STM32F4xx/Include")), parser.getCIncludes().get("App").get("Debug"));

        // The Application group is found by name, so the test does not depend on its position in
        // the vector.
        Vector<IGroup> groups = parser.getGroups().get("App");
        IGroup application = groups.stream().filter(g -> g.getName().equals("Application")).findFirst().get();
        // The subgroup's ID carries its parent's name as a prefix, giving Application/User.
        assertEquals("Application/User", application.getSubGroups().get(0).getGroupID());
        assertEquals("main.c", application.getSubGroups().get(0).getFiles().get(0).getName());
        // Keys end in the configuration the entry is for.
        Map<String, Vector<Vector<String>>> files = parser.getFiles();
        // A key is the group path with backslashes, then the file path with platform separators,
        // then "_" and the configuration; on a '/' system:
        // Drivers\../Drivers/debug_trace.c_Release.
        String trace = "Drivers\\" + sep("../Drivers/debug_trace.c");
        // The first item of the first list is the exclusion marker for that configuration.
        assertEquals("excluded", files.get(trace + "_Release").get(0).get(0));
        assertEquals("Notexcluded", files.get("Application\\User\\" + sep("../Core/Src/main.c") + "_Debug").get(0).get(0));

        // Device data from the database, for the first destination.
        assertEquals(List.of(sep("/fw/Drivers/CMSIS/Device/ST/STM32F4xx/Source/Templates/iar/startup_stm32f407xx.s")),
                parser.getStartupFiles("EWARM").get("App").get("Debug"));
        // Release uses the same device as Debug, so it gets the same linker file.
        assertEquals(List.of(sep("/fw/Drivers/CMSIS/Device/ST/STM32F4xx/Source/Templates/iar/linker/stm32f407xx_flash.icf")),
                parser.getLinkerFiles("EWARM").get("App").get("Release"));
        // A region is access, start address, size in KB and a fourth flag, all as strings.
        assertEquals(List.of("rx", "0x08000000", "1024", "true"),
                parser.getMemoryRegions().get("App").get("Debug").get("FLASH"));
        assertEquals(List.of("rw", "0x40024000", "4", "true"),
                parser.getReservedMemoryRegions().get("App").get("Debug").get("BKPSRAM"));
        // The flash loader path keeps the $TOOLKIT_DIR$ macro unexpanded.
        assertEquals("$TOOLKIT_DIR$\\config\\flashloader\\ST\\FlashSTM32F4xxx.board",
                parser.getFlasher().get("App").get("Debug"));
        // An empty list means every database lookup for this device succeeded.
        assertEquals(List.of(), result.getWarnings());
    }

    @Test
    void readsPerConfigurationSettingsOfAFile() throws Exception {
        // Families and the parser get separate Result objects here; this test checks no warnings.
        Families.reset();
        Families.setResult(new Result());
        // Same scratch file as the test above; only the per-file settings are checked.
        FromScratchParser parser = new FromScratchParser(resource("/scratch/scratch_f407.xml"), new Result());
        // The file's configuration block for Debug adds its defines after the exclusion marker.
        assertEquals(List.of(List.of("NotExcluded"), List.of("TRACE_LEVEL=2")),
                parser.getFiles().get("Drivers\\" + sep("../Drivers/debug_trace.c") + "_Debug"));
    }

    @Test
    void trustZoneProjectsTakeTheirSecurityContext() throws Exception {
        Result result = new Result();
        Families.reset();
        Families.setResult(result);
        // Set after the reset so that the parser sees a TrustZone project.
        Families.setTrustZoneProject(true);
        FromScratchParser parser = new FromScratchParser(resource("/scratch/scratch_l552_tz.xml"), result);

        // Without a cpucore, the Secure flag of each project picks its memory layout.
        assertEquals(Map.of("App_S", "1", "App_NS", "0"), parser.getSecure());
        // This file gives each project a single configuration key equal to the project name, so
        // App_S indexes both levels.
        assertEquals(List.of("xrw", "0x30000000", "128", "true"),
                parser.getMemoryRegions().get("App_S").get("App_S").get("RAM"));
        assertEquals(List.of("rx", "0x08040000", "256", "true"),
                parser.getMemoryRegions().get("App_NS").get("App_NS").get("FLASH"));
        // Only the secure side has a reserved region; the non-secure side gets an empty map, not
        // null.
        assertEquals(List.of("FLASH_NSC"),
                List.copyOf(parser.getReservedMemoryRegions().get("App_S").get("App_S").keySet()));
        assertEquals(Map.of(), parser.getReservedMemoryRegions().get("App_NS").get("App_NS"));
        // Linker files get the _s or _ns suffix of the project's side.
        assertEquals(List.of(sep("/fw/Drivers/CMSIS/Device/ST/STM32L5xx/Source/Templates/iar/linker/stm32l552xx_flash_s.icf")),
                parser.getLinkerFiles("EWARM").get("App_S").get("App_S"));
        assertEquals(List.of(sep("/fw/Drivers/CMSIS/Device/ST/STM32L5xx/Source/Templates/iar/linker/stm32l552xx_flash_ns.icf")),
                parser.getLinkerFiles("EWARM").get("App_NS").get("App_NS"));
        // Compiler settings are kept per project, without a configuration level.
        assertEquals(Map.of("CompilerVersion", "V6"), parser.getCompiler().get("App_S"));
        // Clears the TrustZone flag set above from the shared static state, so that later tests do
        // not start with it.
        Families.reset();
    }
}
