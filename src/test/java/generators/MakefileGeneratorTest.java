/*
 * Builds a Makefile for the project App in two passes over the same file and checks the text after
 * each. The first generator writes the template with the device, flags, sources and linker script
 * and places the C library stubs beside main.c; a second generator over the same settings and
 * Result then adds, removes and updates entries. The merged text uses \r\n line endings where the
 * first pass used \n. The class also holds group, which builds the IGroup trees used by every
 * generator test here.
 */
package generators;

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
import project.File;
import project.Group;
import project.IFile;
import project.IGroup;
import result.Result;
import selneRen.Families;

class MakefileGeneratorTest {

    @TempDir
    Path dir;

    @Test
    void writesAMakefileThenMergesIntoIt() throws Exception {
        Result result = new Result();
        Families.reset();
        Families.setResult(result);
        Files.createDirectories(dir.resolve("Core/Src"));
        String file = IARGeneratorTest.copy("Makefile", dir.resolve("Makefile")).toString();
        Setting settings = new Setting();
        settings.setWorkspacePath(dir.toString());
        settings.setStartupFiles(Map.of("App", new HashMap<>(Map.of("App", new Vector<>(List.of("Drivers/CMSIS/gcc/startup_stm32f407xx.s"))))));
        settings.setLinkerFiles(Map.of("App", new HashMap<>(Map.of("App", new Vector<>(List.of("STM32F407VGTx_FLASH.ld"))))));
        // The helper sets the project name and the configuration App before any other setter, and
        // both passes share these settings and this Result.
        MakefileGenerator generator = generator(result, settings, file);
        generator.devicedb = new Convertor().getDeviceDataBase();
        Vector<String> configs = new Vector<>(List.of("App"));
        generator.setDeviceType(Map.of("App", "STM32F407VGTx"), null, configs, file);
        generator.setCPU(Map.of("App", "STM32F407VGTx"), null, file);
        generator.setFPU(Map.of("App", "STM32F407VGTx"), null, file, 0);
        // The level "4" comes out as OPT = -Os.
        generator.setOptimization(Map.of("App", "4"), file);
        generator.setCIncludes(Map.of("App", new Vector<>(List.of("Core/Inc", "Drivers/CMSIS/Device/ST/STM32F4xx/Include"))), file);
        generator.setCDefines(Map.of("App", new Vector<>(List.of("USE_HAL_DRIVER", "STM32F407xx"))), file);
        generator.setGroups(new Vector<>(List.of(group("Application/User", "Core/Src/main.c"),
                group("Drivers/HAL", "Drivers/HAL/Src/hal.c"))), configs, file);
        generator.setStartupFile(file);
        generator.setLinkerPath(file);
        // The second argument is false here and true in the second pass, which merges into the
        // text this call writes.
        generator.generateMakefile(file, false);

        String makefile = Files.readString(Path.of(file));
        assertTrue(makefile.contains("version: [1.0.0]"));
        assertTrue(makefile.contains("TARGET = App\n"));
        assertTrue(makefile.contains("OPT = -Os\n"));
        // Group files keep their group order, and the two stub files follow them.
        assertTrue(makefile.contains("C_SOURCES =  \\\nCore/Src/main.c \\\nDrivers/HAL/Src/hal.c \\\nCore/Src/sysmem.c \\\nCore/Src/syscalls.c\n"));
        assertTrue(makefile.contains("ASM_SOURCES =  \\\nstartup_stm32f407xx.s\n"));
        assertTrue(makefile.contains("CPU = -mcpu=cortex-m4\n\n# fpu\nFPU = -mfpu=fpv4-sp-d16\n\n# float-abi\nFLOAT-ABI = -mfloat-abi=hard\n"));
        assertTrue(makefile.contains("C_DEFS =  \\\n-DUSE_HAL_DRIVER \\\n-DSTM32F407xx\n"));
        // The CMSIS Include folder joins the device include folder.
        assertTrue(makefile.contains("C_INCLUDES =  \\\n-ICore/Inc \\\n-IDrivers/CMSIS/Device/ST/STM32F4xx/Include \\\n-IDrivers/CMSIS/Include\n"));
        assertTrue(makefile.contains("LDSCRIPT = STM32F407VGTx_FLASH.ld\n"));
        // The C library stubs are placed next to main.c.
        assertTrue(Files.readString(dir.resolve("Core/Src/sysmem.c")).contains("_sbrk"));
        assertTrue(Files.readString(dir.resolve("Core/Src/syscalls.c")).contains("_write"));

        // A new generator on the same Makefile is given only the changes, and the existing entries
        // are kept unless removed.
        MakefileGenerator update = generator(result, settings, file);
        // An empty level leaves OPT unchanged, still -Os after the merge.
        update.setOptimization(Map.of("App", ""), file);
        update.setCIncludes(Map.of("App", new Vector<>(List.of("Core/Inc", "Middlewares/Trace/Inc"))), file);
        update.setCDefines(Map.of("App", new Vector<>(List.of("USE_HAL_DRIVER", "TRACE_LEVEL=2"))), file);
        // Removing STM32F407xx while adding TRACE_LEVEL=2 leaves C_DEFS as USE_HAL_DRIVER and
        // TRACE_LEVEL=2.
        update.removeCDefines(Map.of("App", new Vector<>(List.of("STM32F407xx"))), file);
        // The path is given with backslashes, yet hal.c disappears from C_SOURCES, so removal
        // matches across separator styles.
        update.removeFiles(new Vector<>(List.of("Drivers\\HAL\\Src\\hal.c")), file);
        update.setGroups(new Vector<>(List.of(group("Application/User", "Core/Src/main.c"),
                group("Middlewares/Trace", "Middlewares/Trace/Src/trace.c"))), configs, file);
        update.setLinkerPath(file);
        update.generateMakefile(file, true);

        makefile = Files.readString(Path.of(file));
        assertTrue(makefile.contains("OPT = -Os\r\n"));
        // The new trace.c is placed after the stub files, at the end of the list, rather than
        // after main.c.
        assertTrue(makefile.contains("C_SOURCES =  \\\r\nCore/Src/main.c \\\r\nCore/Src/sysmem.c \\\r\nCore/Src/syscalls.c \\\r\nMiddlewares/Trace/Src/trace.c\r\n\r\n"));
        assertTrue(makefile.contains("C_DEFS =  \\\r\n-DUSE_HAL_DRIVER \\\r\n-DTRACE_LEVEL=2\r\n\r\n"));
        // The existing include folders stay, and Middlewares/Trace/Inc is added after them.
        assertTrue(makefile.contains("-IDrivers/CMSIS/Include \\\r\n-IMiddlewares/Trace/Inc\r\n\r\n"));
        assertTrue(makefile.contains("ASM_SOURCES =  \\\r\nstartup_stm32f407xx.s\r\n"));
        assertEquals(List.of(), result.getErrors());
    }

    private static MakefileGenerator generator(Result result, Setting settings, String file) throws Exception {
        MakefileGenerator generator = new MakefileGenerator(result);
        generator.settings = settings;
        generator.setProjectName("App", file);
        generator.setConfigs(new Vector<>(List.of("App")), file);
        return generator;
    }

    /** A group of the given ID holding files (paths) and sub-groups. */
    static IGroup group(String id, Object... contents) {
        Group group = new Group();
        group.setGroupID(id);
        // The group's name is the last segment of its ID, so Application/User gives User.
        group.setName(id.substring(id.lastIndexOf('/') + 1));
        Vector<IFile> files = new Vector<>();
        Vector<IGroup> subGroups = new Vector<>();
        // Each IGroup argument becomes a sub-group; any other argument is cast to String and
        // becomes a file, so other types throw ClassCastException.
        for (Object content : contents) {
            if (content instanceof IGroup subGroup) {
                subGroups.add(subGroup);
            } else {
                File file = new File();
                file.setPath((String) content);
                // The file name is the text after the last slash, so ../Core/Src/main.c gives
                // main.c; a path with only backslashes keeps its full text.
                file.setName(file.getPath().substring(file.getPath().lastIndexOf('/') + 1));
                files.add(file);
            }
        }
        // Empty lists are stored as null rather than as empty vectors, so a group holding only
        // sub-groups has null files.
        group.setFiles(files.isEmpty() ? null : files);
        group.setSubGroups(subGroups.isEmpty() ? null : subGroups);
        return group;
    }
}
