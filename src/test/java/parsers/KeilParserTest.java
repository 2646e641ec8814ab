/*
 * Checks that KeilParser reads a .uvprojx project into its single target, its compile settings and
 * groups. It also reads the .uvoptx beside the project and the startup file the project names, and
 * looks up device data from the database. It uses the resource and sep helpers of IARParserTest.
 */
package parsers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static parsers.IARParserTest.resource;
import static parsers.IARParserTest.sep;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.junit.jupiter.api.Test;

import project.IGroup;
import result.Result;
import selneRen.Families;

class KeilParserTest {

    @Test
    void readsProjectWithOptions() throws Exception {
        Result result = new Result();
        Families.reset();
        Families.setResult(result);
        String uvprojx = resource("/keil/Proj/MDK-ARM/App.uvprojx");
        // The parser is given the .uvprojx path directly.
        KeilParser parser = new KeilParser(uvprojx, result);

        assertEquals(List.of("App"), parser.getProjects());
        // The only configuration is named App, the same as the project.
        assertEquals(Map.of("App", List.of("App")), parser.getConfigs());
        assertEquals("Single-project", parser.getWorkspaceType());
        // The TrustZone setting is returned as the string "0", not as a boolean.
        assertEquals("0", parser.getTrustZone());
        assertEquals(Map.of("App", "STM32F407VGTx"), parser.getDeviceName().get("App"));
        assertEquals(List.of("USE_HAL_DRIVER", "STM32F407xx"), parser.getCDefines().get("App").get("App"));
        // Assembler defines are kept apart from the C defines.
        assertEquals(List.of("ASM_DEF"), parser.getADefines().get("App").get("App"));
        // Only the number of include paths is checked, not their text.
        assertEquals(3, parser.getCIncludes().get("App").get("App").size());
        assertEquals("5", parser.getOptimization().get("App").get("App"));
        // From the .uvoptx beside the project and the startup file it names.
        assertEquals("168000000", parser.getCpuClock().get("App").get("App"));
        assertEquals("SWD", parser.getDebugProbe().get("App").get("App"));
        assertEquals("0x200", parser.getHeapSize().get("App").get("App"));
        // Memory regions from the Cpu text, in KB.
        assertEquals(List.of("xrw", "0x20000000", "128"), parser.getMemoryRegions().get("App").get("App").get("IRAM"));
        assertEquals(List.of("rx", "0x08000000", "1024"), parser.getMemoryRegions().get("App").get("App").get("IROM"));

        // Groups: the MDK-ARM group is dropped, Application/User keeps main.c and an excluded file.
        Vector<IGroup> groups = parser.getGroups().get("App");
        // Group order follows the project, with the MDK-ARM group removed.
        assertEquals(List.of("Application", "Drivers"), groups.stream().map(IGroup::getName).toList());
        IGroup user = groups.get(0).getSubGroups().get(0);
        assertEquals("Application/User", user.getGroupID());
        assertEquals(List.of("main.c", "debug_trace.c"), user.getFiles().stream().map(f -> f.getName()).toList());
        // The excluded file lists the single configuration App.
        assertEquals(List.of("App"), user.getFiles().get(1).getExcludedConfigs());
        assertEquals("Drivers/CMSIS", groups.get(1).getSubGroups().get(0).getGroupID());
        // The key ends in _App, the configuration name.
        assertEquals("excluded",
                parser.getFiles().get("Application\\User\\" + sep("../Core/Src/debug_trace.c") + "_App").get(0).get(0));

        // Device data from the database.
        String cmsis = new File(uvprojx).getParent() + File.separator + sep("../Drivers/CMSIS");
        // The startup file comes from the arm template folder under the CMSIS path, joined without
        // normalising.
        assertEquals(List.of(cmsis + sep("/Device/ST/STM32F4xx/Source/Templates/arm/startup_stm32f407xx.s")),
                parser.getStartupFiles("MDK-ARM").get("App").get("App"));
        // Only the .sct ending of the linker file is checked.
        assertTrue(parser.getLinkerFiles("MDK-ARM").get("App").get("App").get(0).endsWith("stm32f407xx.sct"));
        // The compiler version is kept per project.
        assertEquals(Map.of("CompilerVersion", "V5"), parser.getCompiler().get("App"));
        assertEquals(List.of(), result.getWarnings());
    }
}
