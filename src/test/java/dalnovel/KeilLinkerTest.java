/*
 * Tests KeilLinker, which writes an ARM scatter (.sct) file and puts the heap and stack sizes into
 * the startup assembly file through updateHeapAndStack. Read-write user regions become execution
 * regions between the ;***region***; and ;***endregion***; markers, and read-only user regions
 * become load regions of their own at the end. The tests cover a fresh file from the device
 * database, an update of a generated file that the user has edited, and a file written by hand
 * without markers.
 */
package dalnovel;

import static dalnovel.GCCLinkerTest.destination;
import static dalnovel.GCCLinkerTest.deviceRegions;
import static dalnovel.GCCLinkerTest.regions;
import static dalnovel.IARLinkerTest.block;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import result.Result;
import selneRen.Families;

class KeilLinkerTest {

    @TempDir
    Path dir;

    @BeforeEach
    void device() throws Exception {
        // generate points updateHeapAndStack at this copy, so each test starts from the resource's
        // content and the last assertion of the update test can read the copy back.
        Files.copy(Path.of(getClass().getResource("/keil/Proj/MDK-ARM/startup_stm32f407xx.s").toURI()), dir.resolve("startup_stm32f407xx.s"));
        Families.reset();
        Families.setResult(new Result());
        Families.mcu = "STM32F407VGTx";
        Linker.secure = "";
        Linker.mmtActivated = false;
    }

    private String generate(Path sct, LinkedHashMap<String, Vector<String>> regions) throws Exception {
        // Heap is 0x800 and stack is 0x1000 here. Each call writes the scatter file and then the
        // startup file, so calling it twice also checks an update.
        KeilLinker linker = new KeilLinker(sct.toString(), true, destination("MDK-ARM"));
        linker.setMemoryRegions(regions);
        linker.setHeapSize("0x800");
        linker.setStackSize("0x1000");
        linker.setProjectName("App");
        linker.generateScatterFile();
        linker.updateHeapAndStack(Map.of("App", sct.resolveSibling("startup_stm32f407xx.s").toString()));
        return Files.readString(sct).replace("\r\n", "\n");
    }

    @Test
    void writesAScatterFile() throws Exception {
        // Keil names the main RAM IRAM1, so that is the region cut to 112K.
        LinkedHashMap<String, Vector<String>> regions = deviceRegions("MDK-ARM", "IRAM1");
        regions.putAll(regions("USER_ROM", "rx", "0x080F0000", "64", "false"));
        String sct = generate(dir.resolve("App.sct"), regions);
        // Sizes appear as eight-digit hex byte counts: 1024K is 0x00100000, 112K is 0x0001c000 and
        // the 16K user region is 0x00004000.
        assertTrue(sct.contains("\nLR_IROM1 0x08000000 0x00100000  {  ; load_region size_region\n"
                + "  ER_IROM1 0x08000000 0x00100000  {  ; load address = excetion address\n"
                + "   *.o (RESET, +First)\n   *(InRoot$$Sections)\n   .ANY (+XO)\n   .ANY (+RO)\n  }\n"
                + "  RW_IRAM1 0x20000000 0x0001c000  {  ; load address = excetion address\n   .ANY (+RW +ZI)\n  }\n"
                + ";***region***;\n\n  RW_RAM_USER 0x2001C000 0x00004000  {  ; load address = excetion address\n   .ANY (+RW +ZI)\n  }\n"
                + ";***endregion***;\n}\n"));
        // A read-only user region is a load region of its own, after the generated regions marker.
        assertTrue(sct.endsWith("-*/\nLR_USER_ROM 0x080F0000 0x00010000  {  ; load_region size_region\n"
                + "  ER_USER_ROM 0x080F0000 0x00010000  {  ; load address = excetion address\n   .ANY (+XO)\n   .ANY (+RO)\n  }\n}\n\n/*-END of MX Regions-*/\n"));
        // IRAM2 has no section placed in it.
        assertFalse(sct.contains("IRAM2"));
    }

    @Test
    void updatesTheMarkedBlocksHeapAndStackKeepingTheUsersLines() throws Exception {
        Path sct = dir.resolve("App.sct");
        generate(sct, regions("IROM1", "rx", "0x08000000", "1024", "true", "IRAM1", "xrw", "0x20000000", "112", "true",
                "RAM_USER", "rw", "0x2001C000", "16", "false"));
        // The generated file uses CRLF, so the replaced text must match CRLF; the extra user.o
        // line in RW_IRAM1 must survive the update.
        Files.writeString(sct, Files.readString(sct).replace("   .ANY (+RW +ZI)\r\n  }\r\n;***region***;", "   .ANY (+RW +ZI)\r\n   user.o (+RW)\r\n  }\r\n;***region***;"));

        // IROM1 becomes 960K (0x000f0000), IRAM1 becomes 96K (0x00018000), RAM_USER becomes 32K
        // (0x00008000) at 0x20018000, and ROM_USER is added.
        String updated = generate(sct, regions("IROM1", "rx", "0x08000000", "960", "true", "IRAM1", "xrw", "0x20000000", "96", "true",
                "RAM_USER", "rw", "0x20018000", "32", "false", "ROM_USER", "rx", "0x080F0000", "64", "false"));
        assertTrue(updated.contains("LR_IROM1 0x08000000 0x000f0000  {  ; load_region size_region\n  ER_IROM1 0x08000000 0x000f0000  {"));
        assertTrue(updated.contains("  RW_IRAM1 0x20000000 0x00018000  {  ; load address = excetion address\n   .ANY (+RW +ZI)\n   user.o (+RW)\n  }\n"));
        assertEquals("\n  RW_RAM_USER 0x20018000 0x00008000  {  ; load address = excetion address\n   .ANY (+RW +ZI)\n  }\n",
                block(updated, ";***region***;", ";***endregion***;"));
        assertTrue(updated.endsWith("-*/\nLR_ROM_USER 0x080F0000 0x00010000  {  ; load_region size_region\n"
                + "  ER_ROM_USER 0x080F0000 0x00010000  {  ; load address = excetion address\n   .ANY (+XO)\n   .ANY (+RO)\n  }\n}\n\n\n"));
        // Keil takes the heap and stack sizes from the startup file.
        assertEquals("Stack_Size\t\tEQU     0x1000\r\nHeap_Size      EQU     0x800\r\n", Files.readString(dir.resolve("startup_stm32f407xx.s")));
    }

    @Test
    void aScatterFileWrittenByHandGetsTheMarkersAndNewSizes() throws Exception {
        Path sct = dir.resolve("App.sct");
        // A file without any markers, with its own comment wording, to check where the markers go.
        Files.writeString(sct, """
                LR_IROM1 0x08000000 0x00100000  {    ; load region size_region
                  ER_IROM1 0x08000000 0x00100000  {  ; load address = execution address
                   *.o (RESET, +First)
                   .ANY (+RO)
                  }
                  RW_IRAM1 0x20000000 0x00020000  {  ; RW data
                   .ANY (+RW +ZI)
                  }
                }
                """);
        String updated = generate(sct, regions("IROM1", "rx", "0x08000000", "960", "true", "IRAM1", "xrw", "0x20000000", "112", "true",
                "RAM_USER", "rw", "0x2001C000", "16", "false"));
        // The region markers follow the first closing brace, the generated regions marker the last.
        assertEquals("""
                LR_IROM1 0x08000000 0x000f0000  {    ; load region size_region
                  ER_IROM1 0x08000000 0x000f0000  {  ; load address = execution address
                   *.o (RESET, +First)
                   .ANY (+RO)
                  }
                ;***region***;

                  RW_RAM_USER 0x2001C000 0x00004000  {  ; load address = excetion address
                   .ANY (+RW +ZI)
                  }
                ;***endregion***;
                  RW_IRAM1 0x20000000 0x0001c000  {  ; RW data
                   .ANY (+RW +ZI)
                  }
                }
                """, updated.substring(0, updated.indexOf("}\n/*-Start of") + 2));
    }
}
