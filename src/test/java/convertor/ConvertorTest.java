package convertor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import dalnovel.Linker;

/** The converter's start on the README's example, copied to a temporary workspace. */
class ConvertorTest {

    @TempDir
    Path dir;

    @BeforeEach
    void example() throws Exception {
        // Set by an earlier linker test of the same JVM; a fresh start has it off.
        Linker.mmtActivated = false;
        try (Stream<Path> files = Files.walk(Path.of("example"))) {
            for (Path file : files.filter(Files::isRegularFile).toList())
                Files.copy(file, Files.createDirectories(dir.resolve(Path.of("example").relativize(file)).getParent()).resolve(file.getFileName()));
        }
    }

    /** The example ScratchFile for these toolchains, in dir, with the replacements (pairs) made. */
    private String scratch(String toolchains, String... replacements) throws Exception {
        String text = Files.readString(Path.of("example/App.xml")).replace("target/example", dir.toString())
                .replace("EWARM,Makefile,CMake", toolchains);
        for (int i = 0; i < replacements.length; i += 2)
            text = text.replace(replacements[i], replacements[i + 1]);
        return Files.writeString(dir.resolve("App.xml"), text).toString();
    }

    /** Runs the start on input; returns what it printed. */
    private static String run(String input) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        System.setOut(new PrintStream(text, true));
        try {
            assertEquals(0, new Convertor().convert(input));
        } finally {
            System.setOut(out);
        }
        return text.toString();
    }

    private String read(String file) throws Exception {
        return Files.readString(dir.resolve(file)).replace("\r\n", "\n");
    }

    @Test
    void generatesAnEwarmProject() throws Exception {
        run(scratch("EWARM"));
        String ewp = read("EWARM/App.ewp");
        assertTrue(ewp.contains("<state>STM32F407VG\tST STM32F407VG</state>"));
        assertTrue(ewp.contains("<name>$PROJ_DIR$/../Core/Src/main.c</name>") && ewp.contains("<name>$PROJ_DIR$/../Core/Src/led.c</name>"));
        assertTrue(ewp.contains("<state>USE_HAL_DRIVER</state><state>STM32F407xx</state>"));
        assertTrue(ewp.contains("<state>$PROJ_DIR$/stm32f407xx_flash.icf</state>"));
        assertTrue(read("EWARM/Project.eww").contains("<path>$WS_DIR$\\App.ewp</path>"));
        String icf = read("EWARM/stm32f407xx_flash.icf");
        assertTrue(icf.contains("define symbol __ICFEDIT_size_heap__  = 0x200;"));
        assertTrue(icf.contains("define symbol __ICFEDIT_region_FLASH_start__  = 0x08000000;"));
    }

    @Test
    void generatesASw4stm32Project() throws Exception {
        run(scratch("SW4STM32"));
        String cproject = read("SW4STM32/App/.cproject");
        assertTrue(cproject.contains("value=\"STM32F407VGTx\""));
        assertTrue(cproject.contains("name=\"Linker Script (-T)\" superClass=\"fr.ac6.managedbuild.tool.gnu.cross.c.linker.script\" value=\"../STM32F407VGTx_FLASH.ld\""));
        assertTrue(read("SW4STM32/App/.project").contains("<location>PARENT-2-PROJECT_LOC/Core/Src/main.c</location>"));
        assertTrue(read("SW4STM32/App/STM32F407VGTx_FLASH.ld").contains("MEMORY\n{\nRAM (xrw)      : ORIGIN = 0x20000000, LENGTH = 128K\n"));
    }

    @Test
    void generatesAMakefileAndACMakeProject() throws Exception {
        run(scratch("Makefile,CMake"));
        // Their paths are taken from the workspace folder, one level above the ScratchFile's.
        String makefile = read("Makefile");
        assertTrue(makefile.contains("TARGET = App\n"));
        assertTrue(makefile.contains("C_SOURCES =  \\\nCore/Src/main.c \\\nCore/Src/led.c \\\nCore/Src/sysmem.c \\\nCore/Src/syscalls.c\n"));
        assertTrue(makefile.contains("C_INCLUDES =  \\\n-ICore/Inc \\\n-IDrivers/CMSIS/Include \\\n"));
        assertTrue(makefile.contains("LDSCRIPT = STM32F407VGTx_FLASH.ld\n"));
        String lists = read("cmake/App/CMakeLists.txt");
        assertTrue(lists.contains("project(App LANGUAGES NONE)"));
        assertTrue(lists.contains("    ${CMAKE_CURRENT_SOURCE_DIR}/../../Core/Src/main.c\n    ${CMAKE_CURRENT_SOURCE_DIR}/../../Core/Src/led.c\n"));
        assertTrue(read("cmake/gcc-arm-none-eabi.cmake").contains("-T \\\"${CMAKE_SOURCE_DIR}/../../STM32F407VGTx_FLASH.ld\\\""));
        assertTrue(read("cmake/starm-clang.cmake").contains("-mcpu=cortex-m4"));
        String ld = read("STM32F407VGTx_FLASH.ld");
        assertTrue(ld.contains("_Min_Heap_Size = 0x200;") && ld.contains("FLASH (rx)      : ORIGIN = 0x08000000, LENGTH = 1024K\n"));
        assertTrue(Files.exists(dir.resolve("Core/Src/sysmem.c")));
    }

    @Test
    void writesTheKeilScatterFile() throws Exception {
        run(scratch("MDK-ARM"));
        String sct = read("MDK-ARM/stm32f407xx.sct");
        assertTrue(sct.contains("LR_IROM1 0x08000000 0x00100000  {  ; load_region size_region\n"));
        assertTrue(sct.contains("  RW_IRAM1 0x20000000 0x00020000  {  ; load address = excetion address\n   .ANY (+RW +ZI)\n"));
    }

    @Test
    void updatesAnExistingProjectKeepingTheUsersLines() throws Exception {
        run(scratch("EWARM,Makefile"));
        Files.writeString(dir.resolve("Makefile"), read("Makefile").replace("BUILD_DIR = build\n", "BUILD_DIR = build\n# user line\n"));
        Files.writeString(dir.resolve("STM32F407VGTx_FLASH.ld"), "/* user line */\n" + read("STM32F407VGTx_FLASH.ld"));
        Files.createFile(dir.resolve("Core/Src/button.c"));
        run(scratch("EWARM,Makefile", "<name>../Core/Src/led.c</name>", "<name>../Core/Src/button.c</name>",
                "<define>STM32F407xx</define>", "<define>LED_PIN=5</define>", "<heapSize>0x200", "<heapSize>0x800", "</Cincludes>",
                "</Cincludes><definestoremove><Cdefines><define>STM32F407xx</define></Cdefines></definestoremove>",
                "      <Groups>", "<filestoremove><file><name>../Core/Src/led.c</name></file></filestoremove><Groups>"));

        String makefile = read("Makefile");
        assertTrue(makefile.contains("# user line\n"));
        assertTrue(makefile.contains("Core/Src/syscalls.c \\\nCore/Src/button.c\n") && !makefile.contains("led.c"));
        assertTrue(makefile.contains("-DUSE_HAL_DRIVER \\\n-DLED_PIN=5\n") && !makefile.contains("STM32F407xx"));
        String ewp = read("EWARM/App.ewp");
        assertTrue(ewp.contains("<name>$PROJ_DIR$/../Core/Src/button.c</name>") && !ewp.contains("led.c"));
        assertTrue(ewp.contains("<state>USE_HAL_DRIVER</state><state>LED_PIN=5</state></option>"));
        // The startup file is not added a second time.
        assertEquals(1, ewp.split("startup_stm32f407xx.s").length - 1);
        String ld = read("STM32F407VGTx_FLASH.ld");
        assertTrue(ld.startsWith("/* user line */\n") && ld.contains("_Min_Heap_Size = 0x800;"));
        assertTrue(read("EWARM/stm32f407xx_flash.icf").contains("__ICFEDIT_size_heap__   = 0x800;"));
    }

    @Test
    void identifiesAnIarAndAKeilProject() throws Exception {
        String iar = run(new File(getClass().getResource("/iar/Proj/EWARM/App.ewp").toURI()).getPath());
        assertEquals("Toolchain: EWARM\nConfigurations: [Debug, Release]\n", iar);
        String keil = run(new File(getClass().getResource("/keil/Proj/MDK-ARM/App.uvprojx").toURI()).getPath());
        assertEquals("Toolchain: MDK-ARM\nConfigurations: [App]\n", keil);
    }

    @Test
    void anErrorOfTheResultGivesExitStatusOne() throws Exception {
        // No services plug-in beside the running classes: the STM32CubeIDE project is not read.
        assertEquals(1, new Convertor().convert(new File(getClass().getResource("/cubeide/App").toURI()).getPath()));
    }

    @Test
    void printsTheWarningOfADeviceTheDatabaseLacks() throws Exception {
        String out = run(scratch("Makefile", "STM32F407VGTx", "STM32G071RBTx"));
        assertTrue(out.contains("Warning: Unable to return startup file, the specified device STM32G071RBTx is not supported\n"));
        assertTrue(out.contains("Warning: Unable to return linker file, the specified device STM32G071RBTx is not supported\n"));
        assertFalse(Files.exists(dir.resolve("STM32F407VGTx_FLASH.ld")));
    }
}
