/*
 * Fills the SW4STM32 .cproject and .project templates for the project App and checks them with
 * XPath, and separately checks that setMemoryRegions rewrites the MEMORY block of the linker
 * script. The generator helper resets Families, creates SW4STM32/App and fills settings keyed by
 * the project App and the configuration App. In the first test, every setter runs once for each of
 * the two files in the same order, so one generator fills both. Both template configurations,
 * Debug and Release, are checked for the same values.
 */
package generators;

import static generators.IARGeneratorTest.copy;
import static generators.IARGeneratorTest.read;
import static generators.MakefileGeneratorTest.group;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;

import Util.Setting;
import convertor.Convertor;
import project.IGroup;
import result.Result;
import selneRen.Families;

/**
 * The SW4STM32 project folder SW4STM32/App is the configuration App of the project App, as the
 * converter takes the configurations of a SW4STM32 workspace from its project folders.
 */
class SysWbgeneratorTest {

    @TempDir
    Path dir;

    @Test
    void fillsASw4stm32Project() throws Exception {
        Result result = new Result();
        SysWbgenerator generator = generator(result);
        Path folder = dir.resolve("SW4STM32/App");
        String cproject = copy("SW4STM32/.cproject", folder.resolve(".cproject")).toString();
        String project = copy("SW4STM32/.project", folder.resolve(".project")).toString();
        // Empty main.c and trace.c are created under the workspace root, two levels above
        // SW4STM32/App, the folder the PARENT-2-PROJECT_LOC links below point to.
        for (String file : List.of("Core/Src/main.c", "Drivers/trace.c"))
            Files.createFile(Files.createDirectories(dir.resolve(file).getParent()).resolve(Path.of(file).getFileName()));
        Vector<String> configs = new Vector<>(List.of("App"));
        Map<String, String> devices = Map.of("App", "STM32F407VGTx");
        IGroup trace = group("Drivers/Trace", "../Drivers/trace.c");
        // App is excluded only for trace.c; in the .cproject this becomes a sourceEntries
        // excluding of Drivers/Trace/trace.c in each configuration.
        trace.getFiles().get(0).setExcludedConfigs(new Vector<>(List.of("App")));
        Vector<IGroup> groups = new Vector<>(List.of(group("Application", group("Application/User", "../Core/Src/main.c")),
                group("Drivers", trace)));
        // The same groups and values go to both files; each setter works on the file it is given.
        for (String file : List.of(cproject, project)) {
            generator.setConfigs(configs, file);
            generator.setProjectName("App", file);
            generator.setDeviceType(devices, null, configs, file);
            generator.setCPU(devices, null, file);
            generator.setFPU(devices, null, file, 0);
            generator.setCDefines(Map.of("App", new Vector<>(List.of("USE_HAL_DRIVER", "STM32F407xx"))), file);
            generator.setCIncludes(Map.of("App", new Vector<>(List.of("../Core/Inc"))), file);
            generator.setOptimization(Map.of("App", "4"), file);
            generator.setGroups(groups, configs, file);
            generator.setStartupFile(file);
            generator.setLinkerPath(file);
            generator.setOutputConvertor(Map.of("App", new Vector<>(List.of("Hex"))), file);
        }

        XPath xPath = XPathFactory.newInstance().newXPath();
        Document doc = read(Path.of(cproject));
        // The configs passed hold only App, yet both configurations of the template are checked
        // and must carry the same values.
        for (String config : List.of("Debug", "Release")) {
            String toolChain = "/cproject/storageModule/cconfiguration/storageModule/configuration[@name='" + config + "']/folderInfo/toolChain";
            assertEquals("STM32F407VGTx", xPath.evaluate(toolChain + "/option[@name='Mcu']/@value", doc));
            assertEquals("STM32F4DISCOVERY", xPath.evaluate(toolChain + "/option[@name='Board']/@value", doc));
            assertEquals("ARM Cortex-M4", xPath.evaluate(toolChain + "/option[@name='Core']/listOptionValue[1]/@value", doc));
            assertEquals("fr.ac6.managedbuild.option.gnu.cross.fpu.fpv4-sp-d16", xPath.evaluate(toolChain + "/option[@name='Floating point hardware']/@value", doc));
            assertEquals("fr.ac6.managedbuild.option.gnu.cross.floatabi.hard", xPath.evaluate(toolChain + "/option[@name='Floating-point ABI']/@value", doc));
            String compiler = toolChain + "/tool[@name='MCU GCC Compiler']/option";
            // The level "4" maps to the size optimization option.
            assertEquals("fr.ac6.managedbuild.gnu.c.optimization.level.size", xPath.evaluate(compiler + "[@name='Optimization Level']/@value", doc));
            // The second listOptionValue is the second define given, STM32F407xx.
            assertEquals("STM32F407xx", xPath.evaluate(compiler + "[@valueType='definedSymbols']/listOptionValue[2]/@value", doc));
            // Include folders are given from the build folder, SW4STM32/App/<configuration>.
            assertEquals("../../../Core/Inc", xPath.evaluate(compiler + "[@valueType='includePath']/listOptionValue[1]/@value", doc));
            // The settings name Drivers/CMSIS/gcc/STM32F407VGTx_FLASH.ld, yet the option keeps
            // only the file name, one folder above the build folder, which is SW4STM32/App.
            assertEquals("../STM32F407VGTx_FLASH.ld", xPath.evaluate(toolChain + "/tool[@name='MCU GCC Linker']/option[@name='Linker Script (-T)']/@value", doc));
            // Each configuration builds in its own folder under the project location.
            assertEquals("${workspace_loc:/App}/" + config, xPath.evaluate(toolChain + "/builder/@buildPath", doc));
            assertEquals("Drivers/Trace/trace.c", xPath.evaluate(toolChain + "/../../sourceEntries/entry/@excluding", doc));
            // The Hex output convertor becomes a post-build objcopy step to Intel hex.
            assertTrue(xPath.evaluate(toolChain + "/../../@postbuildStep", doc).startsWith("arm-none-eabi-objcopy -O ihex"));
        }
        doc = read(Path.of(project));
        assertEquals("App", xPath.evaluate("/projectDescription/name", doc));
        // Link names join the group ID and the file name; the location drops the leading ../ and
        // starts at PARENT-2-PROJECT_LOC.
        assertEquals("PARENT-2-PROJECT_LOC/Core/Src/main.c", xPath.evaluate("//link[name='Application/User/main.c']/location", doc));
        assertEquals("PARENT-2-PROJECT_LOC/Drivers/trace.c", xPath.evaluate("//link[name='Drivers/Trace/trace.c']/location", doc));
        // The startup file is linked under Application/SW4STM32 from its path in the settings.
        assertEquals("PARENT-2-PROJECT_LOC/Drivers/CMSIS/gcc/startup_stm32f407xx.s",
                xPath.evaluate("//link[name='Application/SW4STM32/startup_stm32f407xx.s']/location", doc));
        // Exactly three links: main.c, trace.c and the startup file.
        assertEquals("3", xPath.evaluate("count(//link)", doc));
        // This test checks warnings rather than errors.
        assertEquals(List.of(), result.getWarnings());
    }

    @Test
    void memoryRegionsPatchTheLinkerScriptTheProjectNames() throws Exception {
        SysWbgenerator generator = generator(new Result());
        Path folder = dir.resolve("SW4STM32/App");
        String cproject = copy("SW4STM32/.cproject", folder.resolve(".cproject")).toString();
        Path script = folder.resolve("STM32F407VGTx_FLASH.ld");
        // The script starts with 64K of RAM at 0x20000000 and 512K of flash at 0x8000000.
        Files.writeString(script, "MEMORY\n{\nRAM (xrw)      : ORIGIN = 0x20000000, LENGTH = 64K\n"
                + "FLASH (rx)      : ORIGIN = 0x8000000, LENGTH = 512K\n}\n");
        generator.setConfigs(new Vector<>(List.of("App")), cproject);
        generator.setLinkerPath(cproject);
        LinkedHashMap<String, Vector<String>> regions = new LinkedHashMap<>();
        // The second value is the last offset of the region: 0x1FFFF + 1 = 131072 bytes gives
        // LENGTH = 128K, and 0xFFFFF + 1 = 1048576 bytes gives 1024K.
        regions.put("RAM", new Vector<>(List.of("0x20000000", "0x1FFFF")));
        // Regions with no values, and no line in the script, add nothing: the result still has
        // only the RAM and FLASH lines.
        regions.put("CCMRAM", new Vector<>());
        regions.put("FLASH", new Vector<>(List.of("0x08000000", "0xFFFFF")));
        regions.put("FLASH2", new Vector<>());
        LinkedHashMap<String, LinkedHashMap<String, Vector<String>>> byConfig = new LinkedHashMap<>();
        byConfig.put("App", regions);
        // The linker script is found through the project's .cproject (parsers.SysWbParser).
        generator.setMemoryRegions(byConfig, cproject);

        // The origin is written as given, so 0x8000000 becomes 0x08000000, and the rewritten
        // script uses \r\n line endings throughout.
        assertEquals("MEMORY\r\n{\r\nRAM (xrw)      : ORIGIN = 0x20000000, LENGTH = 128K\r\n"
                + "FLASH (rx)      : ORIGIN = 0x08000000, LENGTH = 1024K\r\n}\r\n", Files.readString(script));
    }

    /**
     * Resets Families with the given Result and creates SW4STM32/App before the generator is made;
     * the settings map the project App to its one configuration App.
     */
    private SysWbgenerator generator(Result result) throws Exception {
        Families.reset();
        Families.setResult(result);
        Files.createDirectories(dir.resolve("SW4STM32/App"));
        SysWbgenerator generator = new SysWbgenerator(result);
        generator.devicedb = new Convertor().getDeviceDataBase();
        generator.settings = new Setting();
        generator.settings.setConfigs(Map.of("App", new Vector<>(List.of("App"))));
        generator.settings.setLinkAdditionalLibs(Map.of());
        // The startup path starts with ../ and reaches the .project link as
        // PARENT-2-PROJECT_LOC/Drivers/CMSIS/gcc/startup_stm32f407xx.s.
        generator.settings.setStartupFiles(Map.of("App", new HashMap<>(Map.of("App",
                new Vector<>(List.of("../Drivers/CMSIS/gcc/startup_stm32f407xx.s"))))));
        generator.settings.setLinkerFiles(Map.of("App", new HashMap<>(Map.of("App",
                new Vector<>(List.of("Drivers/CMSIS/gcc/STM32F407VGTx_FLASH.ld"))))));
        return generator;
    }
}
