/*
 * Checks that IARParser follows a workspace file to its project and reads its configurations,
 * compile settings, groups, file exclusions and device data. It also provides two helpers that the
 * other parser tests import. resource turns a classpath resource into a file path. sep swaps '/'
 * for the platform separator, so that expected paths match on every system.
 */
package parsers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.junit.jupiter.api.Test;

import project.IFile;
import project.IGroup;
import result.Result;
import selneRen.Families;

class IARParserTest {

    /**
     * Going through a URI turns escaped characters of the resource URL, such as %20, back into a
     * plain path; a missing resource makes getResource return null and the call fail.
     */
    static String resource(String path) throws Exception {
        return new File(IARParserTest.class.getResource(path).toURI()).getPath();
    }

    /**
     * Only '/' is replaced, so backslashes written into expected keys stay as they are;
     * "../Core/Inc" becomes "..\Core\Inc" on Windows and stays unchanged elsewhere.
     */
    static String sep(String path) {
        return path.replace('/', File.separatorChar);
    }

    @Test
    void readsWorkspaceAndProject() throws Exception {
        Result result = new Result();
        Families.reset();
        Families.setResult(result);
        String eww = resource("/iar/Proj/EWARM/Project.eww");
        // The parser is given the .eww workspace, not the .ewp project, and reaches the project
        // through it.
        IARParser parser = new IARParser(eww, result);

        assertEquals(List.of("App"), parser.getProjects());
        assertEquals(Map.of("App", List.of("Debug", "Release")), parser.getConfigs());
        assertEquals("Single-project", parser.getWorkspaceType());
        assertEquals("Single-folder", parser.getProjectStructure());
        assertEquals(Map.of("Debug", "STM32F407VG", "Release", "STM32F407VG"), parser.getDeviceName().get("App"));
        assertEquals(List.of("USE_HAL_DRIVER", "STM32F407xx", "NDEBUG"), parser.getCDefines().get("App").get("Release"));
        // IAR includes stay relative to the project and are only converted to platform separators.
        assertEquals(List.of(sep("../Core/Inc"), sep("../Drivers/CMSIS/Device/ST/STM32F4xx/Include"),
                sep("../Drivers/CMSIS/Include")), parser.getCIncludes().get("App").get("Debug"));
        // Optimization levels are kept as strings per configuration.
        assertEquals(Map.of("Debug", "1", "Release", "5"), parser.getOptimization().get("App"));

        // Groups: Application/User holds main.c; the startup file is left out; Drivers holds a
        // file excluded from Release and a library.
        Vector<IGroup> groups = parser.getGroups().get("App");
        // Exactly two top-level groups: Application and Drivers.
        assertEquals(2, groups.size());
        IGroup user = groups.get(0).getSubGroups().get(0);
        assertEquals("Application/User", user.getGroupID());
        assertEquals(sep("../Core/Src/main.c"), user.getFiles().get(0).getPath());
        // The group that held the startup file is kept, but with no files.
        assertTrue(groups.get(0).getSubGroups().get(1).getFiles().isEmpty());
        IFile trace = groups.get(1).getFiles().get(0);
        assertEquals("debug_trace.c", trace.getName());
        // The file object itself lists the configurations that exclude it.
        assertEquals(List.of("Release"), trace.getExcludedConfigs());
        assertEquals("C", parser.getLanguage().get("App").get("LanguageName"));
        Map<String, Vector<Vector<String>>> files = parser.getFiles();
        // Same key scheme as the scratch parser: group path, file path, "_" and the configuration.
        assertEquals("excluded", files.get("Drivers\\" + sep("../Drivers/debug_trace.c") + "_Release").get(0).get(0));
        assertEquals("Notexcluded", files.get("Drivers\\" + sep("../Drivers/debug_trace.c") + "_Debug").get(0).get(0));

        // Device data from the database, under the CMSIS folder the includes point to.
        String cmsis = new File(eww).getParent() + File.separator + sep("../Drivers/CMSIS");
        assertEquals(cmsis, parser.getCmsisPath().get("App").get("Debug"));
        assertEquals(List.of(cmsis + sep("/Device/ST/STM32F4xx/Source/Templates/iar/linker/stm32f407xx_flash.icf")),
                parser.getLinkerFiles("EWARM").get("App").get("Debug"));
        // Only the end of the startup path is checked.
        assertTrue(parser.getStartupFiles("EWARM").get("App").get("Debug").get(0)
                .endsWith(sep("/Device/ST/STM32F4xx/Source/Templates/iar/startup_stm32f407xx.s")));
        // Regions here have three entries, access, start and size in KB, without the fourth flag
        // of the scratch parser.
        assertEquals(List.of("xrw", "0x20000000", "128"), parser.getMemoryRegions().get("App").get("Debug").get("RAM"));
        // The stack size is kept as hex text.
        assertEquals("0x400", parser.getStackSize().get("App").get("Debug"));
        assertEquals(List.of(), result.getWarnings());
    }
}
