/*
 * Runs the converter in this JVM on a copy of the example folder and checks the project files
 * written for each toolchain. Before each test, example resets a static linker flag and copies the
 * example tree into the temporary folder. scratch rewrites example/App.xml so that its output
 * paths point there, sets the toolchain list and applies text replacements given in pairs, and run
 * captures System.out while requiring exit status 0. Tests read files back with CRLF turned into
 * LF, and some edit them and convert again, to check that updates keep user lines and apply the
 * removal lists.
 */
package convertor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import dalnovel.Linker;

/** The converter's start on the README's example, copied to a temporary workspace. */
class ConvertorTest {

    /**
     * Each test gets a fresh folder, so every first conversion starts with no earlier output.
     */
    @TempDir
    Path dir;

    @BeforeEach
    void example() throws Exception {
        // Set by an earlier linker test of the same JVM; a fresh start has it off.
        Linker.mmtActivated = false;
        // The walk runs in try-with-resources so its directory stream is closed.
        try (Stream<Path> files = Files.walk(Path.of("example"))) {
            // Each regular file is copied to the same relative path under dir after its parent
            // folders are made, e.g. example/Core/Src/main.c becomes dir/Core/Src/main.c.
            for (Path file : files.filter(Files::isRegularFile).toList())
                Files.copy(file, Files.createDirectories(dir.resolve(Path.of("example").relativize(file)).getParent()).resolve(file.getFileName()));
        }
    }

    /** The example ScratchFile for these toolchains, in dir, with the replacements (pairs) made. */
    private String scratch(String toolchains, String... replacements) throws Exception {
        // The ScratchFile is read from the example folder itself, not from the copy; its output
        // path is pointed at dir and its toolchain list is replaced.
        String text = Files.readString(Path.of("example/App.xml")).replace("target/example", dir.toString())
                .replace("EWARM,Makefile,CMake", toolchains);
        // replacements must come in pairs (old text, new text), applied in order; an odd count
        // reaches past the array's end.
        for (int i = 0; i < replacements.length; i += 2)
            text = text.replace(replacements[i], replacements[i + 1]);
        // The file is written as dir/App.xml, and its path is what convert takes as input.
        return Files.writeString(dir.resolve("App.xml"), text).toString();
    }

    /** Replacements that add a Release configuration (its own define and heap) and a BoardDrv group. */
    private static final String[] RELEASE_AND_BOARD = { "      </configs>",
            "<config><name>Release</name><device>STM32F407VGTx</device><heapSize>0x800</heapSize><optimization>0</optimization>"
                    + "<Cdefines><define>NDEBUG</define></Cdefines></config></configs>",
            "      </Groups>", "<group><name>BoardDrv</name><file><name>../Drivers/BSP/bsp.c</name></file></group></Groups>" };

    /** Runs the start on input; returns what it printed. */
    private static String run(String input) throws Exception {
        // The old stream is kept so the finally block can restore it even when the exit status
        // check fails; without that, later tests would print into this buffer.
        PrintStream out = System.out;
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        // Autoflush makes each println reach the buffer before it is read.
        System.setOut(new PrintStream(text, true));
        try {
            // Only a status of 0 passes here; the test that expects 1 calls convert directly.
            assertEquals(0, new Convertor().convert(input));
        } finally {
            System.setOut(out);
        }
        return text.toString();
    }

    private String read(String file) throws Exception {
        // CRLF is turned into LF so the checks can use \n whatever line ends a writer chose.
        return Files.readString(dir.resolve(file)).replace("\r\n", "\n");
    }

    @Test
    void generatesAnEwarmProject() throws Exception {
        run(scratch("EWARM"));
        String ewp = read("EWARM/App.ewp");
        // The device state holds the part name, a tab, and the part name again with a prefix.
        assertTrue(ewp.contains("<state>STM32F407VG\tST STM32F407VG</state>"));
        assertTrue(ewp.contains("<name>$PROJ_DIR$/../Core/Src/main.c</name>") && ewp.contains("<name>$PROJ_DIR$/../Core/Src/led.c</name>"));
        assertTrue(ewp.contains("<state>USE_HAL_DRIVER</state><state>STM32F407xx</state>"));
        assertTrue(ewp.contains("<state>$PROJ_DIR$/stm32f407xx_flash.icf</state>"));
        // The workspace file refers to the project with a backslash path under $WS_DIR$.
        assertTrue(read("EWARM/Project.eww").contains("<path>$WS_DIR$\\App.ewp</path>"));
        String icf = read("EWARM/stm32f407xx_flash.icf");
        // 0x200 is the example's heapSize, carried into the linker file.
        assertTrue(icf.contains("define symbol __ICFEDIT_size_heap__  = 0x200;"));
        assertTrue(icf.contains("define symbol __ICFEDIT_region_FLASH_start__  = 0x08000000;"));
    }

    @Test
    void generatesASw4stm32Project() throws Exception {
        // This run adds a Release configuration and a BoardDrv group.
        run(scratch("SW4STM32", RELEASE_AND_BOARD));
        String cproject = read("SW4STM32/App/.cproject");
        assertTrue(cproject.contains("value=\"STM32F407VGTx\""));
        assertTrue(cproject.contains("name=\"Linker Script (-T)\" superClass=\"fr.ac6.managedbuild.tool.gnu.cross.c.linker.script\" value=\"../STM32F407VGTx_FLASH.ld\""));
        assertTrue(read("SW4STM32/App/.project").contains("<location>PARENT-2-PROJECT_LOC/Core/Src/main.c</location>"));
        assertTrue(read("SW4STM32/App/STM32F407VGTx_FLASH.ld").contains("MEMORY\n{\nRAM (xrw)      : ORIGIN = 0x20000000, LENGTH = 128K\n"));
        // Each configuration's folder holds its own settings alone.
        assertTrue(cproject.contains("value=\"STM32F407xx\"") && !cproject.contains("NDEBUG") && !cproject.contains("optimization.level.none"));
        // Release has its own NDEBUG define and, from optimization 0, the level-none option, and
        // it lacks App's device define.
        String release = read("SW4STM32/Release/.cproject");
        assertTrue(release.contains("value=\"NDEBUG\"") && !release.contains("STM32F407xx") && release.contains("optimization.level.none"));
        // A project folder given is read from its own .cproject.
        assertTrue(run(dir.resolve("SW4STM32/App").toString()).startsWith("Toolchain: SW4STM32\n"));
        // An existing .cproject that cannot be parsed stops the conversion and is left as it was.
        String truncated = cproject.substring(0, 3000);
        Files.writeString(dir.resolve("SW4STM32/App/.cproject"), truncated);
        // The parse failure surfaces as UncheckedIOException from a fresh conversion of the same
        // ScratchFile.
        assertThrows(UncheckedIOException.class, () -> new Convertor().convert(dir.resolve("App.xml").toString()));
        assertEquals(truncated, read("SW4STM32/App/.cproject"));
    }

    @Test
    void callsAPostBuildBatchFileGivenWithoutArgument() throws Exception {
        // The batch file is named after another toolchain and is put in the SW4STM32 folder before
        // any conversion.
        Path batch = Files.writeString(Files.createDirectories(dir.resolve("SW4STM32")).resolve("post_EWARM.bat"), "echo post\r\n");
        // The post-build command is the batch path alone, with no argument after it.
        run(scratch("SW4STM32", "<optimization>5</optimization>", "<optimization>5</optimization><BuildAction><PostBuildCmd>" + batch + "</PostBuildCmd></BuildAction>"));
        // The .cproject calls a copy named after its own toolchain, from the project folder's
        // parent.
        assertTrue(read("SW4STM32/App/.cproject").contains("&amp;&amp; &quot;../post_SW4STM32.bat&quot;\""));
        // The copy keeps the batch text.
        assertEquals("echo post\n", read("SW4STM32/post_SW4STM32.bat"));
    }

    @Test
    void listsTheSourceEntriesOfEachSw4stm32Configuration() throws Exception {
        // A source entry excludes old.c from Release alone.
        run(scratch("SW4STM32", RELEASE_AND_BOARD[0], RELEASE_AND_BOARD[1], "      <configs>", "<sourceEntries><sourceEntry><name>Core</name><file>"
                + "<name>Core/Src/old.c</name><excluded><configuration>Release</configuration></excluded></file></sourceEntry></sourceEntries><configs>"));
        // %s takes the entry's exclusion list.
        String entry = "<entry excluding=\"%s\" flags=\"VALUE_WORKSPACE_PATH|RESOLVED\" kind=\"sourcePath\" name=\"Core\" />";
        // App's entry excludes nothing, while Release's names old.c.
        assertTrue(read("SW4STM32/App/.cproject").contains(entry.formatted("")));
        assertTrue(read("SW4STM32/Release/.cproject").contains(entry.formatted("Core/Src/old.c")));
    }

    @Test
    void writesTheBoardFileOfADeviceWithoutBoard() throws Exception {
        // The device is swapped for one with no board, which makes the project write its own board
        // file.
        run(scratch("SW4STM32", "STM32F407VGTx", "STM32L552ZETxQ"));
        // The board option takes the project name App.
        assertTrue(read("SW4STM32/App/.cproject").contains("name=\"Board\" superClass=\"fr.ac6.managedbuild.option.gnu.cross.board\" value=\"App\""));
        assertTrue(read("SW4STM32/App/App.xml").contains("<mcuId>STM32L552ZETxQ</mcuId>"));
    }

    @Test
    void generatesAMakefileAndACMakeProject() throws Exception {
        // The BSP folder and the empty startup file exist so that every file the Makefile lists is
        // present when make -n plans the build.
        Files.createDirectories(dir.resolve("Drivers/BSP"));
        Files.writeString(dir.resolve("Drivers/BSP/bsp.cpp"), "int bsp;\n");
        Files.writeString(dir.resolve("startup_stm32f407xx.s"), "");
        // They build the first configuration, a C++ source among the C ones.
        run(scratch("Makefile,CMake", RELEASE_AND_BOARD[0], RELEASE_AND_BOARD[1], RELEASE_AND_BOARD[2], RELEASE_AND_BOARD[3].replace("bsp.c", "bsp.cpp")));
        // Their paths are taken from the workspace folder, one level above the ScratchFile's.
        String makefile = read("Makefile");
        assertTrue(makefile.contains("TARGET = App\n"));
        // The C++ file sits in the same C_SOURCES list as the C files, and the two stub files
        // close it.
        assertTrue(makefile.contains("C_SOURCES =  \\\nCore/Src/main.c \\\nCore/Src/led.c \\\nDrivers/BSP/bsp.cpp \\\nCore/Src/sysmem.c \\\nCore/Src/syscalls.c\n"));
        // Only the first configuration's defines are used, so Release's NDEBUG is absent.
        assertTrue(makefile.contains("-DSTM32F407xx\n") && !makefile.contains("NDEBUG"));
        // This runs the real make in dry-run mode on the written Makefile, so make must be on the
        // PATH.
        Process make = new ProcessBuilder("make", "-n").directory(dir.toFile()).redirectErrorStream(true).start();
        String made = new String(make.getInputStream().readAllBytes());
        // The exit status must be 0, with make's output as the message.
        assertEquals(0, make.waitFor(), made);
        // Each source, C++ included, gets a rule that writes its object into build.
        assertTrue(made.contains("Core/Src/main.c -o build/main.o") && made.contains("Drivers/BSP/bsp.cpp -o build/bsp.o"), made);
        assertTrue(makefile.contains("C_INCLUDES =  \\\n-ICore/Inc \\\n-IDrivers/CMSIS/Include \\\n"));
        assertTrue(makefile.contains("LDSCRIPT = STM32F407VGTx_FLASH.ld\n"));
        String lists = read("cmake/App/CMakeLists.txt");
        assertTrue(lists.contains("project(App LANGUAGES NONE)"));
        // In the lists, source paths go up two levels from cmake/App to the workspace folder.
        assertTrue(lists.contains("    ${CMAKE_CURRENT_SOURCE_DIR}/../../Core/Src/main.c\n    ${CMAKE_CURRENT_SOURCE_DIR}/../../Core/Src/led.c\n"));
        // The group's library is defined, links the interface library, and is linked into the executable.
        assertTrue(lists.contains("add_library(stm32cubemx INTERFACE)") && lists.contains("target_link_libraries(BoardDrv PUBLIC stm32cubemx)"));
        // Both the interface library and the group's library are linked into the executable.
        assertTrue(lists.contains("target_link_libraries(${CMAKE_PROJECT_NAME} stm32cubemx BoardDrv"));
        // The toolchain file points at the linker script two levels above CMAKE_SOURCE_DIR.
        assertTrue(read("cmake/gcc-arm-none-eabi.cmake").contains("-T \\\"${CMAKE_SOURCE_DIR}/../../STM32F407VGTx_FLASH.ld\\\""));
        assertTrue(read("cmake/starm-clang.cmake").contains("-mcpu=cortex-m4"));
        String ld = read("STM32F407VGTx_FLASH.ld");
        // 1024K matches the flash size the example device gets elsewhere: 0x00100000 bytes in the
        // scatter file.
        assertTrue(ld.contains("_Min_Heap_Size = 0x200;") && ld.contains("FLASH (rx)      : ORIGIN = 0x08000000, LENGTH = 1024K\n"));
        // The stub sources are copied beside main.c in Core/Src.
        assertTrue(Files.exists(dir.resolve("Core/Src/sysmem.c")));
    }

    @Test
    void cmakeBuildsTheAssemblerSourceOfAGroupOnce() throws Exception {
        // The group holds one assembler source next to a C file.
        run(scratch("CMake", "      </Groups>", "<group><name>BoardDrv</name><file><name>../Drivers/BSP/bsp.c</name></file>"
                + "<file><name>../Drivers/BSP/fast.s</name></file></group></Groups>"));
        String lists = read("cmake/App/CMakeLists.txt");
        // Counted with split and limit -1, fast.s must occur exactly once in the lists.
        assertEquals(1, lists.split("fast\\.s", -1).length - 1, lists);
    }

    @Test
    void writesTheKeilScatterFile() throws Exception {
        run(scratch("MDK-ARM"));
        String sct = read("MDK-ARM/stm32f407xx.sct");
        // The load region starts at 0x08000000 and spans 0x00100000 bytes, i.e. 1 MiB.
        assertTrue(sct.contains("LR_IROM1 0x08000000 0x00100000  {  ; load_region size_region\n"));
        // The RAM region spans 0x00020000 bytes, i.e. 128 KiB, at 0x20000000.
        assertTrue(sct.contains("  RW_IRAM1 0x20000000 0x00020000  {  ; load address = excetion address\n   .ANY (+RW +ZI)\n"));
    }

    @Test
    void takesTheStartupFileFromTheHalDriverPathWithoutCmsis() throws Exception {
        // The CMSIS element is swapped for a HAL_Driver element of "..", so the startup file is
        // found under the HAL driver path.
        run(scratch("EWARM", "<CMSIS>../Drivers/CMSIS</CMSIS>", "<HAL_Driver>..</HAL_Driver>"));
        String ewp = read("EWARM/App.ewp");
        assertTrue(ewp.contains("<name>$PROJ_DIR$/../Drivers/CMSIS/Device/ST/STM32F4xx/Source/Templates/iar/startup_stm32f407xx.s</name>"));
        // Without a CMSIS path, the device's default include paths are not added.
        assertTrue(ewp.contains("<state>$PROJ_DIR$/../Core/Inc</state></option>"));
    }

    @Test
    void updatesAnExistingProjectKeepingTheUsersLines() throws Exception {
        // The first conversion writes both projects before the user edits below.
        run(scratch("EWARM,Makefile"));
        // A user line is put in the Makefile, and one at the top of the linker script, to check
        // that updates keep them.
        Files.writeString(dir.resolve("Makefile"), read("Makefile").replace("BUILD_DIR = build\n", "BUILD_DIR = build\n# user line\n"));
        Files.writeString(dir.resolve("STM32F407VGTx_FLASH.ld"), "/* user line */\n" + read("STM32F407VGTx_FLASH.ld"));
        // button.c must exist in Core/Src because it replaces led.c in the second conversion.
        Files.createFile(dir.resolve("Core/Src/button.c"));
        // The second conversion swaps led.c for button.c and STM32F407xx for LED_PIN=5, raises the
        // heap from 0x200 to 0x800, and adds lists that remove the old define and led.c.
        run(scratch("EWARM,Makefile", "<name>../Core/Src/led.c</name>", "<name>../Core/Src/button.c</name>",
                "<define>STM32F407xx</define>", "<define>LED_PIN=5</define>", "<heapSize>0x200", "<heapSize>0x800", "</Cincludes>",
                "</Cincludes><definestoremove><Cdefines><define>STM32F407xx</define></Cdefines></definestoremove>",
                "      <Groups>", "<filestoremove><file><name>../Core/Src/led.c</name></file></filestoremove><Groups>"));

        String makefile = read("Makefile");
        assertTrue(makefile.contains("# user line\n"));
        // button.c is appended after the stubs, and led.c is gone.
        assertTrue(makefile.contains("Core/Src/syscalls.c \\\nCore/Src/button.c\n") && !makefile.contains("led.c"));
        // The removed define is gone from the Makefile, and the new one follows USE_HAL_DRIVER.
        assertTrue(makefile.contains("-DUSE_HAL_DRIVER \\\n-DLED_PIN=5\n") && !makefile.contains("STM32F407xx"));
        String ewp = read("EWARM/App.ewp");
        assertTrue(ewp.contains("<name>$PROJ_DIR$/../Core/Src/button.c</name>") && !ewp.contains("led.c"));
        assertTrue(ewp.contains("<state>USE_HAL_DRIVER</state><state>LED_PIN=5</state></option>"));
        // The startup file is not added a second time.
        assertEquals(1, ewp.split("startup_stm32f407xx.s").length - 1);
        String ld = read("STM32F407VGTx_FLASH.ld");
        // The user line stays at the top while the heap symbol takes the new size.
        assertTrue(ld.startsWith("/* user line */\n") && ld.contains("_Min_Heap_Size = 0x800;"));
        // The updated heap line is matched with three spaces before "=", where a freshly written
        // file, as checked in the first test, has two.
        assertTrue(read("EWARM/stm32f407xx_flash.icf").contains("__ICFEDIT_size_heap__   = 0x800;"));
    }

    @Test
    void mergesIntoAMakefileWhoseLastListRunsToTheEnd() throws Exception {
        // The Makefile's last list ends the file with no newline after its last entry.
        Files.writeString(dir.resolve("Makefile"), "TARGET = App\n\nC_SOURCES =  \\\nCore/Src/main.c \\\nCore/Src/old.c");
        run(scratch("Makefile"));
        // The new sources are appended to that list, and the file then ends with a blank line.
        assertTrue(read("Makefile").endsWith("C_SOURCES =  \\\nCore/Src/main.c \\\nCore/Src/old.c \\\nCore/Src/led.c \\\nCore/Src/sysmem.c \\\nCore/Src/syscalls.c\n\n"));
        // Here the last list already holds the startup file, again with no final newline.
        Files.writeString(dir.resolve("Makefile"), "TARGET = App\n\nASM_SOURCES =  \\\nstartup_stm32f407xx.s");
        run(scratch("Makefile"));
        // Nothing is added, and the file gains one newline at its end.
        assertTrue(read("Makefile").endsWith("ASM_SOURCES =  \\\nstartup_stm32f407xx.s\n"));
    }

    /** The elements of a memory map configuration (ForceLinkerUpdate): its ROM and RAM regions, named rom and ram, and more. */
    private static String memoryMap(String rom, String ram, String more) {
        // The ROM region is 1048576 bytes (1 MiB) at 0x08000000 and the RAM region 131072 bytes
        // (128 KiB) at 0x20000000, both default regions; more holds extra memory elements.
        return "<ForceLinkerUpdate>true</ForceLinkerUpdate><memories><memory name=\"" + rom + "\" access=\"rx\" start=\"0x08000000\" size=\"1048576\" isDefaultReg=\"true\"/>"
                + "<memory name=\"" + ram + "\" access=\"xrw\" start=\"0x20000000\" size=\"131072\" isDefaultReg=\"true\"/>" + more + "</memories>";
    }

    @Test
    void givesTheLinkersTheOptionsOfEachConfiguration() throws Exception {
        // These flags ask for an OTA region, boot info, no vector table and OpenAMP, on App alone.
        String flags = "<ota>true</ota><bootinfo>true</bootinfo><RemoveIsrVector>true</RemoveIsrVector><openAmp>true</openAmp>";
        // 8192 bytes is 0x2000, which the linker file shows as the size 0x00002000 below.
        String openAmp = "<memory name=\"OPENAMP\" access=\"xrw\" start=\"0x10000000\" size=\"8192\" isDefaultReg=\"false\"/>";
        // App asks for them; Release, on another device so that it has linker files of its own, does not.
        for (String[] toolchain : new String[][] { { "EWARM,SW4STM32", "FLASH", "RAM" }, { "MDK-ARM", "IROM1", "IRAM1" } })
            run(scratch(toolchain[0], "<heapSize>0x200</heapSize>", flags + memoryMap(toolchain[1], toolchain[2], openAmp), "      </configs>",
                    "<config><name>Release</name><device>STM32L552ZETxQ</device>" + memoryMap(toolchain[1], toolchain[2], "") + "</config></configs>"));
        // App's file, Release's, what App's alone shows, then the vector table's placement, which Release's alone shows.
        for (String[] files : new String[][] {
                { "EWARM/stm32f407xx_flash.icf", "EWARM/stm32l552xx_flash.icf", "place in OTA_TAG_region { section TAG_OTA_START };",
                        "place at address mem:0x80FFF00 { readonly section .bootinfo };", "export symbol __OPENAMP_region_start__;",
                        "define symbol __OPENAMP_region_size__ = 0x00002000;", "section .intvec" },
                { "SW4STM32/App/STM32F407VGTx_FLASH.ld", "SW4STM32/Release/STM32L552ZETXQ_FLASH.ld", ".ota_region 0x8000140:", ".bootinfo 0x80fff00:",
                        "__OPENAMP_region_start__ = ORIGIN(OPENAMP) ;", "KEEP(*(.isr_vector))" },
                { "MDK-ARM/stm32f407xx.sct", "MDK-ARM/stm32l552xx.sct", "*.o (TAG_OTA_START)", "__OpenAMP_SHMEM__ 0x10000000 EMPTY", "*.o (RESET, +First)" } }) {
            // Each row lists App's file, Release's file, the texts only App's may hold, and last a
            // text only Release's may hold.
            String app = read(files[0]), release = read(files[1]);
            // Indices 2 to length-2 are App-only texts; the final index is checked the other way
            // round.
            for (int i = 2; i < files.length - 1; i++)
                assertTrue(app.contains(files[i]) && !release.contains(files[i]), files[i]);
            // Release, without RemoveIsrVector, keeps the vector table's placement that App lacks.
            assertTrue(!app.contains(files[files.length - 1]) && release.contains(files[files.length - 1]));
        }
    }

    @Test
    void updatesAnIcfOfTheUsersOwnLayoutWithElevenMemoryMapRegions() throws Exception {
        Files.createDirectories(dir.resolve("EWARM"));
        // The user's own linker file has none of the editor markers, only a single symbol.
        Files.writeString(dir.resolve("EWARM/stm32f407xx_flash.icf"), "define symbol ROM_END = 0x080FFFFF;\n");
        StringBuilder users = new StringBuilder();
        // Nine user regions plus ROM and RAM give eleven regions.
        for (int i = 0; i < 9; i++)
            users.append("<memory name=\"USER" + i + "\" access=\"xrw\" start=\"0x1000" + i + "000\" size=\"4096\" isDefaultReg=\"false\"/>");
        run(scratch("EWARM", "<heapSize>0x200</heapSize>", "<heapSize>0x200</heapSize>" + memoryMap("FLASH", "RAM", users.toString())));
        // The last user region gets its begin symbol in the user's own file.
        assertTrue(read("EWARM/stm32f407xx_flash.icf").contains("define symbol _MEMORY_USER8_BEGIN_       = 0x10008000;\n"));
    }

    /** A stock ICF-editor linker file, with a user line. */
    private static final String ICF = "/*###ICF### Section handled by ICF editor, don't touch! ****/\n/*-Specials-*/\n"
            + "define symbol __ICFEDIT_intvec_start__ = 0x08000000;\n/*-Memory Regions-*/\ndefine symbol __ICFEDIT_region_RAM_start__ = 0x20000000;\n"
            + "define symbol __ICFEDIT_region_RAM_end__   = 0x2001FFFF;\n/**** End of ICF editor section. ###ICF###*/\n/* user line */\n"
            + "define memory mem with size = 4G;\ndefine region RAM_region = mem:[from __ICFEDIT_region_RAM_start__ to __ICFEDIT_region_RAM_end__];\n";

    @Test
    void patchesTheLinkerSymbolsOfABootPath() throws Exception {
        Files.createDirectories(dir.resolve("EWARM"));
        Files.createDirectories(dir.resolve("Boot"));
        Files.writeString(dir.resolve("EWARM/stm32f407xx_flash.icf"), ICF);
        // A second copy of the stock file sits in Boot, for the SmakLinkerFilePath case.
        Files.writeString(dir.resolve("Boot/boot.icf"), ICF);
        // One symbol exists in the file and gets a new value; the other does not exist and must be
        // added.
        String symbols = "<memories><BootPathConfig><linkerSymbol name=\"__ICFEDIT_region_RAM_start__\" value=\"0x20001000\"/>"
                + "<linkerSymbol name=\"__BOOT_START__\" value=\"0x1234\"/>";
        // Expected result: the new symbol goes right after the memory regions marker, and the RAM
        // start becomes 0x20001000.
        String patched = ICF.replace("/*-Memory Regions-*/\n", "/*-Memory Regions-*/\ndefine symbol __BOOT_START__  = 0x1234;\n").replace("= 0x20000000", "= 0x20001000");
        run(scratch("EWARM", "<heapSize>0x200</heapSize>", "<heapSize>0x200</heapSize>" + symbols + "</BootPathConfig></memories>"));
        String icf = read("EWARM/stm32f407xx_flash.icf");
        // Only the part from the memory regions marker up to "define memory" is compared, since
        // the converter may change the rest of the EWARM file.
        assertTrue(icf.contains(patched.substring(patched.indexOf("/*-Memory"), patched.indexOf("define memory"))), icf);
        // The file SmakLinkerFilePath names, from the linker file's folder, instead.
        run(scratch("EWARM", "<heapSize>0x200</heapSize>", "<heapSize>0x200</heapSize>" + symbols
                + "<SmakLinkerFilePath>../Boot/boot.icf</SmakLinkerFilePath></BootPathConfig></memories>"));
        // The path is taken from the EWARM folder, so ../Boot/boot.icf is dir/Boot/boot.icf, and
        // the whole file must equal the patched text, user line included.
        assertEquals(patched, read("Boot/boot.icf"));
    }

    @Test
    void writesTheLinkerFileAnewOnReInitLinkerFile() throws Exception {
        run(scratch("EWARM"));
        // A user line is put in front of the written linker file.
        Files.writeString(dir.resolve("EWARM/stm32f407xx_flash.icf"), "/* user line */\n" + read("EWARM/stm32f407xx_flash.icf"));
        run(scratch("EWARM", "<heapSize>0x200</heapSize>", "<heapSize>0x200</heapSize><ReInitLinkerFile>true</ReInitLinkerFile>"));
        String icf = read("EWARM/stm32f407xx_flash.icf");
        // ReInitLinkerFile makes the file be written anew, so the user line is gone and the heap
        // line has its fresh form.
        assertTrue(!icf.contains("user line") && icf.contains("define symbol __ICFEDIT_size_heap__  = 0x200;"));
    }

    @Test
    void identifiesAnIarAndAKeilProject() throws Exception {
        // A project file given alone is only identified: the output is its toolchain and its
        // configuration names.
        String iar = run(new File(getClass().getResource("/iar/Proj/EWARM/App.ewp").toURI()).getPath());
        assertEquals("Toolchain: EWARM\nConfigurations: [Debug, Release]\n", iar);
        String keil = run(new File(getClass().getResource("/keil/Proj/MDK-ARM/App.uvprojx").toURI()).getPath());
        assertEquals("Toolchain: MDK-ARM\nConfigurations: [App]\n", keil);
    }

    @Test
    void identifiesAnStm32CubeIdeProjectThroughThePlugInBesideTheClasses() throws Exception {
        // A project folder is given here, and the test resources hold the project.
        String cube = run(new File(getClass().getResource("/cubeide/App").toURI()).getPath());
        assertEquals("Toolchain: STM32CubeIDE\nConfigurations: [Debug, Release]\n", cube);
    }

    @Test
    void anErrorOfTheResultGivesExitStatusOne() throws Exception {
        // The C library stubs cannot be copied beside a main.c whose folder is missing.
        assertEquals(1, new Convertor().convert(scratch("Makefile", "../Core/Src/main.c", "../Missing/main.c")));
    }

    @Test
    void writesEachProjectOfAWorkspaceInItsOwnFolder() throws Exception {
        // One project has an Application group, the other a Drivers group: each gets the default groups it lacks.
        Path workspace = Files.writeString(dir.resolve("tz.xml"), Files.readString(Path.of(getClass().getResource("/scratch/scratch_l552_tz.xml").toURI()))
                .replace("<Toolchain>EWARM</Toolchain>", "<WorkspacePath>" + dir + "</WorkspacePath><Toolchain>Makefile,CMake</Toolchain>")
                .replaceFirst("      </configs>", "</configs><Groups><group><name>Application</name><file><name>../Core/Src/main.c</name></file></group></Groups>")
                .replaceFirst("      </configs>", "</configs><Groups><group><name>Drivers</name><file><name>../Core/Src/led.c</name></file></group></Groups>"));
        run(workspace.toString());
        for (String project : new String[] { "App_S", "App_NS" }) {
            // The secure project's linker script ends in _s, the non-secure one's in _ns.
            String suffix = project.endsWith("_S") ? "_s" : "_ns";
            // Both projects list Application, Drivers and Drivers/CMSIS, each gaining the default
            // group it lacked.
            assertTrue(read(project + "/Makefile").contains("SOURCES_DIR =  \\\nApplication \\\nDrivers \\\nDrivers/CMSIS\n"), project);
            assertTrue(read(project + "/Makefile").contains("TARGET = " + project + "\n"));
            assertTrue(read(project + "/Makefile").contains("LDSCRIPT = STM32L552ZETXQ_FLASH" + suffix + ".ld\n"));
            assertTrue(Files.exists(dir.resolve(project + "/STM32L552ZETXQ_FLASH" + suffix + ".ld")));
            assertTrue(read(project + "/cmake/" + project + "/CMakeLists.txt").contains("project(" + project + " LANGUAGES NONE)"));
            assertTrue(read(project + "/cmake/gcc-arm-none-eabi.cmake").contains("STM32L552ZETXQ_FLASH" + suffix + ".ld"));
        }
    }

    @Test
    void fillsTheMxGeneratedFileOfAProjectWhoseConfigurationsNameTheirCores() throws Exception {
        // Pairs: App's device gets a cpucore, and a Release configuration with its own cpucore is
        // added.
        String[] cores = { "<device>STM32F407VGTx</device>", "<device>STM32F407VGTx</device><cpucore>ARM Cortex-M4</cpucore>", "      </configs>",
                "<config><name>Release</name><device>STM32F407VGTx</device><cpucore>ARM Cortex-M4</cpucore></config></configs>" };
        // Without an mx-generated.cmake, which the start does not write, the CMakeLists.txt is filled all the same.
        run(scratch("CMake", cores));
        // With no mx-generated.cmake present, no {{sr: placeholders are left in the lists.
        assertFalse(read("cmake/App/CMakeLists.txt").contains("{{sr:"));
        // The user's mx-generated.cmake holds a single placeholder for the source list.
        Files.writeString(dir.resolve("cmake/App/mx-generated.cmake"), "set(SRCS {{sr:sources_SRCS}})\n");
        run(scratch("CMake", cores));
        // The placeholder becomes the startup source, one indented line per source, with a newline
        // before the first.
        assertEquals("set(SRCS \n    ${CMAKE_CURRENT_SOURCE_DIR}/../../startup_stm32f407xx.s)\n", read("cmake/App/mx-generated.cmake"));
    }

    /** The text of an option of an IAR project or debugger file, as the writers leave it. */
    private static String option(String name, String state) {
        // A newline and a fixed indent separate the name from its state, as the IAR writers lay
        // them out.
        return "<name>" + name + "</name>\n                    <state>" + state + "</state>";
    }

    @Test
    void carriesBuildCommandsLinkSettingsOutputFormatsProbeAndLanguageToTheProjects() throws Exception {
        // A device without a board in the database: the SW4STM32 project's own board file takes the probe.
        run(scratch("EWARM,SW4STM32,Makefile,CMake", "STM32F407VGTx", "STM32L552ZETxQ",
                "<configs>", "<ProjectNature><Language><Name>Cpp</Name></Language></ProjectNature><configs>",
                "<optimization>5</optimization>", "<debugprobe>jtag</debugprobe><Ldefines><define>GUARD=1</define></Ldefines>"
                        + "<LinkSettings><LinkAdditionalLibs><lib>../Lib/libdsp.a</lib></LinkAdditionalLibs></LinkSettings>"
                        + "<BuildAction><PreBuildCmd>echo pre</PreBuildCmd><PostBuildCmd>echo post</PostBuildCmd></BuildAction>"
                        + "<OutputFilesFormat>hex</OutputFilesFormat>",
                "      </configs>", "<config><name>Release</name><device>STM32L552ZETxQ</device><OutputFilesFormat>bin</OutputFilesFormat></config></configs>"));
        String ewp = read("EWARM/App.ewp");
        assertTrue(ewp.contains("<prebuild>echo pre</prebuild>") && ewp.contains("<postbuild>echo post</postbuild>"));
        assertTrue(ewp.contains("<state>GUARD=1</state>") && ewp.contains("<state>$PROJ_DIR$/../Lib/libdsp.a</state>"));
        // The output file is named after its configuration plus the format's extension: App.hex
        // and Release.bin.
        assertTrue(ewp.contains(option("OOCOutputFile", "App.hex")) && ewp.contains(option("OOCOutputFile", "Release.bin")));
        assertTrue(ewp.contains(option("IccLang", "2")));
        assertTrue(read("EWARM/App.ewd").contains(option("CCSTLinkInterfaceRadio", "0")));
        String cproject = read("SW4STM32/App/.cproject");
        // The SW4STM32 commands keep a leading space, and the post-build command follows
        // "&amp;&amp;".
        assertTrue(cproject.contains("prebuildStep=\" echo pre\"") && cproject.contains("-O ihex") && cproject.contains("&amp;&amp;  echo post\""));
        assertTrue(read("SW4STM32/Release/.cproject").contains("-O binary"));
        assertTrue(read("SW4STM32/App/.project").contains("<nature>org.eclipse.cdt.core.ccnature</nature>"));
        // The probe is written in upper case in the project's board file, and data_init.c lands in
        // the SW4STM32 folder.
        assertTrue(read("SW4STM32/App/App.xml").contains("<dbgIF>JTAG</dbgIF>") && Files.exists(dir.resolve("SW4STM32/data_init.c")));
        assertTrue(read("Makefile").contains("all: $(BUILD_DIR)/$(TARGET).elf $(BUILD_DIR)/$(TARGET).hex $(BUILD_DIR)/$(TARGET).bin"));
        assertTrue(read("cmake/App/CMakeLists.txt").contains("enable_language(C CXX ASM)"));
    }

    @Test
    void writesTheSecureSettingsOfATrustZoneProject() throws Exception {
        // The library name is inserted while the project is still named App_S; the renames must
        // come after it, or its match text would no longer exist.
        String workspace = Files.readString(Path.of(getClass().getResource("/scratch/scratch_l552_tz.xml").toURI()))
                .replace("<Toolchain>EWARM</Toolchain>", "<WorkspacePath>" + dir + "</WorkspacePath><Toolchain>EWARM,Makefile</Toolchain>")
                .replace("<name>App_S</name>", "<name>App_S</name><LinkSettings><TrustZoneLibName>secure_nsclib.o</TrustZoneLibName></LinkSettings>")
                .replace("      </configs>", "</configs><Groups><group><name>Application</name><file><name>../Core/Src/main.c</name></file></group></Groups>")
                .replace("App_NS", "NonSecure").replace("App_S", "Secure");
        run(Files.writeString(dir.resolve("tz.xml"), workspace).toString());
        String secure = read("EWARM/Secure.ewp");
        // The secure project turns TrustZone on in mode 0, and the non-secure one (next lines)
        // uses mode 1.
        assertTrue(secure.contains(option("TrustZone", "1")) && secure.contains(option("TrustZoneModes", "0")));
        assertTrue(secure.contains(option("IlinkTrustzoneImportLibraryOut", "secure_nsclib.o")));
        assertTrue(read("EWARM/NonSecure.ewp").contains(option("TrustZoneModes", "1")));
        // -mcmse is given only to the secure side's Makefile.
        assertTrue(read("Secure/Makefile").contains("-mcmse") && !read("NonSecure/Makefile").contains("-mcmse"));
        // The non-secure side links the import library the secure side writes.
        assertTrue(read("Secure/Makefile").contains("--out-implib=./build/secure_nsclib.o") && read("NonSecure/Makefile").contains(" ../Secure/build/secure_nsclib.o\n"));
    }

    @Test
    void anUpdateRemovesTheAsmDefinesAndIncludesLinkerDefinesAndSourceEntryItNames() throws Exception {
        // The first conversion adds assembler defines and includes and linker defines, some of
        // which are removed later.
        run(scratch("EWARM,SW4STM32,Makefile", "</Cincludes>", "</Cincludes><Adefines><define>ASM_OLD</define><define>ASM_KEEP</define></Adefines>"
                + "<Aincludes><include>../Core/AsmOld</include></Aincludes><Ldefines><define>L_OLD</define><define>L_KEEP</define></Ldefines>"));
        // The user's own lines.
        Files.writeString(dir.resolve("Makefile"), read("Makefile").replace("-DASM_KEEP\n", "-DASM_KEEP \\\n-DASM_USER\n")
                .replace("-ICore/AsmOld\n", "-ICore/AsmOld \\\n-IUser/Inc\n"));
        Files.writeString(dir.resolve("EWARM/App.ewp"), read("EWARM/App.ewp").replace("<state>ASM_KEEP</state>", "<state>ASM_KEEP</state><state>ASM_USER</state>"));
        String entry = "<entry excluding=\"\" flags=\"VALUE_WORKSPACE_PATH|RESOLVED\" kind=\"sourcePath\" name=\"%s\" />";
        Path cproject = dir.resolve("SW4STM32/App/.cproject");
        // The .cproject entry is split into a Core entry and a Legacy entry, the latter to be
        // removed by name.
        Files.writeString(cproject, read("SW4STM32/App/.cproject").replace(entry.formatted(""), entry.formatted("Core") + entry.formatted("Legacy") + "\n"));
        // Removal lists drop ASM_OLD, L_OLD, the AsmOld include and the Legacy source entry, while
        // ASM_KEEP and L_KEEP are given again.
        run(scratch("EWARM,SW4STM32,Makefile", "</Cincludes>", "</Cincludes><definestoremove><Adefines><define>ASM_OLD</define></Adefines>"
                + "<Ldefines><define>L_OLD</define></Ldefines></definestoremove><inctoremove><Aincludes><include>../Core/AsmOld</include></Aincludes>"
                + "</inctoremove><Adefines><define>ASM_KEEP</define></Adefines><Ldefines><define>L_KEEP</define></Ldefines>",
                "      <Groups>", "<sourceEntriesToRemove><sourceEntry>Legacy</sourceEntry></sourceEntriesToRemove><Groups>"));

        String makefile = read("Makefile");
        // AS_DEFS keeps the kept define and the user's, and AS_INCLUDES is left with the user's
        // include only.
        assertTrue(makefile.contains("AS_DEFS =  \\\n-DASM_KEEP \\\n-DASM_USER\n") && makefile.contains("AS_INCLUDES =  \\\n-IUser/Inc\n"));
        String ewp = read("EWARM/App.ewp");
        assertTrue(ewp.contains("<state>ASM_KEEP</state><state>ASM_USER</state></option>") && !ewp.contains("ASM_OLD"));
        // ASM_KEEP, given again, appears only once.
        assertEquals(1, ewp.split("ASM_KEEP").length - 1);
        assertTrue(ewp.contains("<state>L_KEEP</state>") && !ewp.contains("L_OLD"));
        String entries = Files.readString(cproject);
        // The Core entry stays and the Legacy entry is gone.
        assertTrue(entries.contains(entry.formatted("Core")) && !entries.contains("Legacy"));
    }

    @Test
    void printsTheWarningOfADeviceTheDatabaseLacks() throws Exception {
        // A device the database lacks still converts with status 0, but it prints warnings.
        String out = run(scratch("Makefile", "STM32F407VGTx", "STM32G071RBTx"));
        assertTrue(out.contains("Warning: Unable to return startup file, the specified device STM32G071RBTx is not supported\n"));
        assertTrue(out.contains("Warning: Unable to return linker file, the specified device STM32G071RBTx is not supported\n"));
        // No linker script is written, and the example device's script name is not used either.
        assertFalse(Files.exists(dir.resolve("STM32F407VGTx_FLASH.ld")));
    }
}
