/*
 * Drives a CMakeGenerator through the setup of a single-configuration project, then checks the
 * CMakeLists.txt and both toolchain files it rewrites. The test copies three templates into a
 * temporary workspace and fills the generator's settings and device database. It then calls the
 * setters in turn, each given the same CMakeLists path, before generateCMake produces the final
 * text. The assertions read the files back and match fragments, exact line endings included, and
 * require that the shared Result holds no errors.
 */
package generators;

import static generators.IARGeneratorTest.copy;
import static generators.MakefileGeneratorTest.group;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import Util.Setting;
import convertor.Convertor;
import result.Result;
import selneRen.Families;

class CMakeGeneratorTest {

    @TempDir
    Path dir;

    @Test
    void writesTheCMakeListsAndToolchainFiles() throws Exception {
        Result result = new Result();
        // Families is reset and then given this test's Result through static calls, so state left
        // by another test does not carry over, and errors recorded during generation land in the
        // Result checked at the end.
        Families.reset();
        Families.setResult(result);
        // Core/Src is created up front; the expected source list below also names sysmem.c and
        // syscalls.c in that folder, beside main.c.
        Files.createDirectories(dir.resolve("cmake/project"));
        Files.createDirectories(dir.resolve("Core/Src"));
        // The templates keep their relative paths under the workspace, so CMakeLists.txt sits two
        // levels below the root; that is why every generated path starts with ../../.
        for (String name : List.of("cmake/project/CMakeLists.txt", "cmake/gcc-arm-none-eabi.cmake", "cmake/starm-clang.cmake"))
            copy(name, dir.resolve(name));
        String file = dir.resolve("cmake/project/CMakeLists.txt").toString();
        CMakeGenerator generator = new CMakeGenerator(result);
        generator.settings = new Setting();
        generator.settings.setWorkspacePath(dir.toString());
        generator.settings.setLanguage(Map.of("App", Map.of("LanguageName", "C")));
        generator.settings.setCpuCoreByDevice(Map.of("App", Map.of()));
        // Startup and linker files are keyed by project, then by configuration, both App here. The
        // generated source list names only startup_stm32f407xx.s, without the Drivers/CMSIS/gcc
        // folder.
        generator.settings.setStartupFiles(Map.of("App", new HashMap<>(Map.of("App", new Vector<>(List.of("Drivers/CMSIS/gcc/startup_stm32f407xx.s"))))));
        generator.settings.setLinkerFiles(Map.of("App", new HashMap<>(Map.of("App", new Vector<>(List.of("STM32F407VGTx_FLASH.ld"))))));
        generator.devicedb = new Convertor().getDeviceDataBase();
        Vector<String> configs = new Vector<>(List.of("App"));
        generator.setProjectName("App", file);
        generator.setConfigs(configs, file);
        generator.setDeviceType(Map.of("App", "STM32F407VGTx"), null, configs, file);
        generator.setCPU(Map.of("App", "STM32F407VGTx"), null, file);
        generator.setFPU(Map.of("App", "STM32F407VGTx"), null, file, 0);
        // The level "2" comes out as add_compile_options(-O2).
        generator.setOptimization(Map.of("App", "2"), file);
        generator.setCIncludes(Map.of("App", new Vector<>(List.of("Core/Inc"))), file);
        generator.setCDefines(Map.of("App", new Vector<>(List.of("USE_HAL_DRIVER", "STM32F407xx"))), file);
        // Each group lands in its own list: Application/User in MX_Application_Src, Drivers/HAL in
        // STM32_Drivers_Src, and Middlewares/FatFs in FatFs_Src, which also gets its own OBJECT
        // library.
        generator.setGroups(new Vector<>(List.of(group("Application/User", "Core/Src/main.c"),
                group("Drivers/HAL", "Drivers/HAL/Src/hal.c"), group("Middlewares/FatFs", "Middlewares/FatFs/ff.c"))), configs, file);
        generator.setStartupFile(file);
        generator.setLinkerPath(file);
        // Single context: the context named is not in the path.
        generator.generateCMake(file, false, null);

        String lists = Files.readString(Path.of(file));
        // The prefix of every source and include line: a newline, four spaces and the way from the
        // CMakeLists folder back to the workspace root.
        String src = "\n    ${CMAKE_CURRENT_SOURCE_DIR}/../../";
        assertTrue(lists.contains("project(App LANGUAGES NONE)\n# Enable CMake support for ASM and C languages\nenable_language(C ASM)\n"));
        assertTrue(lists.contains("add_compile_options(-O2)\n"));
        assertTrue(lists.contains("target_compile_definitions(stm32cubemx INTERFACE  \n\tUSE_HAL_DRIVER \n\tSTM32F407xx\n)"));
        assertTrue(lists.contains("target_include_directories(stm32cubemx INTERFACE " + src + "Core/Inc\n)"));
        // Line endings are mixed: the set( lines of the first two lists have \r after the name and
        // end with \r\n, the FatFs list has no \r after its name, and the other statements use \n.
        assertTrue(lists.contains("set(MX_Application_Src\r" + src + "Core/Src/main.c" + src + "Core/Src/sysmem.c"
                + src + "Core/Src/syscalls.c" + src + "startup_stm32f407xx.s\r\n)"));
        assertTrue(lists.contains("set(STM32_Drivers_Src\r" + src + "Drivers/HAL/Src/hal.c\r\n)"));
        assertTrue(lists.contains("set(FatFs_Src" + src + "Middlewares/FatFs/ff.c\r\n)"));
        assertTrue(lists.contains("add_library(FatFs OBJECT)\r\ntarget_sources(FatFs PRIVATE ${FatFs_Src})"));
        // Both toolchain files get the same Cortex-M4 FPU flags and a linker script path rooted at
        // CMAKE_SOURCE_DIR, two levels up.
        for (String toolchain : List.of("gcc-arm-none-eabi.cmake", "starm-clang.cmake")) {
            String text = Files.readString(dir.resolve("cmake").resolve(toolchain));
            assertTrue(text.contains("-mcpu=cortex-m4 -mfpu=fpv4-sp-d16 -mfloat-abi=hard "), toolchain);
            assertTrue(text.contains("-T \\\"${CMAKE_SOURCE_DIR}/../../STM32F407VGTx_FLASH.ld\\\""), toolchain);
        }
        assertEquals(List.of(), result.getErrors());
    }
}
