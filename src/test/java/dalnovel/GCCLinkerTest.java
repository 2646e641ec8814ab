/*
 * Tests GCCLinker, which writes a GNU ld script from an ordered map of memory regions plus heap
 * and stack sizes, and rewrites only its generated parts when run over an existing script. Each
 * test starts from reset static state in a fresh temporary directory. It builds regions by hand or
 * from the device database, runs the linker, and reads the file back with line endings turned into
 * LF before checking fragments of the text. The static helpers here are also used by the IAR and
 * Keil tests.
 */
package dalnovel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import Util.Setting;
import convertor.Convertor;
import result.Result;
import selneRen.Families;

class GCCLinkerTest {

    @TempDir
    Path dir;

    /**
     * Linker.secure, Linker.mmtActivated and Families.mcu are static, so a value set by one test,
     * such as mmtActivated set to true in the memory-map test, would carry into the next test
     * without this reset.
     */
    @BeforeEach
    void device() {
        Families.reset();
        Families.setResult(new Result());
        Families.mcu = "STM32F407VGTx";
        Linker.secure = "";
        Linker.mmtActivated = false;
    }

    /** Regions by name: access, start, size, default flag, five strings a region. */
    static LinkedHashMap<String, Vector<String>> regions(String... fields) {
        // Each group of five strings becomes one entry: the first string is the key and the vector
        // holds access, origin, size and default flag. A field count that is not a multiple of
        // five makes fields[i + 4] throw. LinkedHashMap keeps insertion order, which the generated
        // MEMORY block follows.
        LinkedHashMap<String, Vector<String>> regions = new LinkedHashMap<>();
        for (int i = 0; i < fields.length; i += 5) {
            regions.put(fields[i], new Vector<>(List.of(fields[i + 1], fields[i + 2], fields[i + 3], fields[i + 4])));
        }
        return regions;
    }

    /** The device's regions from the database, RAM cut to 112K to make room for a user region. */
    static LinkedHashMap<String, Vector<String>> deviceRegions(String toolchain, String ram) throws Exception {
        LinkedHashMap<String, Vector<String>> regions = Families.getMemRegions("STM32F407VGTx", toolchain,
                new Convertor().getDeviceDataBase());
        // Index 2 of the vector is the size. At 112K, RAM from 0x20000000 ends at 0x20000000 +
        // 0x1C000 = 0x2001C000, which is exactly where RAM_USER starts.
        regions.get(ram).set(2, "112");
        // Sizes here are kilobytes, since the MEMORY line comes out as LENGTH = 16K; in memory-map
        // mode the same field is given in bytes.
        regions.putAll(regions("RAM_USER", "xrw", "0x2001C000", "16", "false"));
        return regions;
    }

    static Setting destination(String destination) {
        // The single destination name, such as Makefile, CMake, EWARM or MDK-ARM, selects the kind
        // of project the linker writes for.
        Setting settings = new Setting();
        settings.setDestinations(new Vector<>(List.of(destination)));
        return settings;
    }

    private String generate(String destination, String toolchain, LinkedHashMap<String, Vector<String>> regions) throws Exception {
        // Each destination gets its own subdirectory, so the Makefile and CMake scripts written by
        // one test do not overwrite each other.
        Path ld = Files.createDirectories(dir.resolve(destination)).resolve("STM32F407VGTx_FLASH.ld");
        GCCLinker linker = new GCCLinker(ld.toString(), toolchain, true, destination(destination));
        linker.setMemoryRegions(regions);
        linker.setHeapSize("0x200");
        linker.setStackSize("0x400");
        linker.generateGCCLinkerFile();
        // The linker has to remove its temporary XML work file from beside the script once the
        // script is written.
        assertFalse(Files.exists(ld.resolveSibling("tmp_linkerData_singleProject.xml")));
        return Files.readString(ld).replace("\r\n", "\n");
    }

    @Test
    void writesAScriptForAMakefileAndForACMakeProject() throws Exception {
        // _estack is the end of the 112K RAM, that is 0x2001C000.
        String make = generate("Makefile", "SW4STM32", deviceRegions("Makefile", "RAM"));
        assertTrue(make.contains(" * GNU ld script for STM32F407VGTx (Makefile project).\n"));
        assertTrue(make.contains("_estack = 0x2001C000;\n"));
        assertTrue(make.contains("_Min_Heap_Size = 0x200;      /* required amount of heap  */\n_Min_Stack_Size = 0x400;"));
        assertTrue(make.contains("MEMORY\n{\nRAM (xrw)      : ORIGIN = 0x20000000, LENGTH = 112K\n"
                + "CCMRAM (rw)      : ORIGIN = 0x10000000, LENGTH = 64K\nFLASH (rx)      : ORIGIN = 0x08000000, LENGTH = 1024K\n"
                + "RAM_USER (xrw)      : ORIGIN = 0x2001C000, LENGTH = 16K\n}\n"));
        assertTrue(make.contains("  } >RAM AT> FLASH\n"));
        // The device has a CCMRAM region, so its section is kept.
        assertTrue(make.contains("  .ccmram :\n"));
        // The user region gets its own section where the template had .ARM.attributes.
        assertTrue(make.contains("  }\n\n.RAM_USER_Section :\n{. = ALIGN(4);\nKEEP (*(.RAM_USER_Section ))\n. = ALIGN(4);\n} >RAM_USER\n}\n"));
        // No unreplaced % placeholder may remain, and the .ARM.attributes section must be gone.
        assertFalse(make.contains("%") || make.contains(".ARM.attributes"));

        LinkedHashMap<String, Vector<String>> noCcm = deviceRegions("CMake", "RAM");
        // Without a CCMRAM region, the template's .ccmram section has to be dropped, which the
        // last check below confirms.
        noCcm.remove("CCMRAM");
        String cmake = generate("CMake", "CMAKE", noCcm);
        assertTrue(cmake.contains("(CMake project)"));
        // The memory regions come first, for LLVM lld; the sections it reads as no-load.
        assertTrue(cmake.indexOf("RAM_USER (xrw)") < cmake.indexOf("_estack = 0x2001C000;"));
        assertTrue(cmake.contains("  .bss (NOLOAD) :\n") && cmake.contains("  ._user_heap_stack (NOLOAD) :\n"));
        assertTrue(cmake.contains("} >RAM_USER\n}\n"));
        assertFalse(cmake.contains("ccmram") || cmake.contains("%"));
    }

    @Test
    void updatesTheMarkedBlocksHeapAndStackKeepingTheUsersLines() throws Exception {
        // Memory-map mode: sizes in bytes.
        Linker.mmtActivated = true;
        // Sizes are bytes in this mode: 114688 is 112K, 1048576 is 1024K and 16384 is 16K.
        Path ld = dir.resolve("App.ld");
        GCCLinker first = new GCCLinker(ld.toString(), "SW4STM32", true, destination("Makefile"));
        first.setMemoryRegions(regions("RAM", "xrw", "0x20000000", "114688", "true", "FLASH", "rx", "0x08000000", "1048576", "true",
                "RAM_USER", "xrw", "0x2001C000", "16384", "false"));
        first.setHeapSize("0x200");
        first.setStackSize("0x400");
        first.generateGCCLinkerFileMMT();
        String written = Files.readString(ld);
        assertTrue(written.contains("_estack = 0x2001C000;"));
        // The inserted lines use CRLF and sit outside the generated parts; the final checks
        // require them to survive the update unchanged.
        Files.writeString(ld, written.replace("  /* Remove information", "  /* user line */\r\n  _user_end = ORIGIN(RAM) + LENGTH(RAM);\r\n  /* Remove information"));

        // FLASH shrinks to 983040 bytes (960K), RAM_USER to 8192 (8K), and ROM_USER is added at
        // 0x080F0000 with 65536 (64K).
        LinkedHashMap<String, Vector<String>> changed = regions("RAM", "xrw", "0x20000000", "114688", "true", "FLASH", "rx", "0x08000000", "983040", "true",
                "RAM_USER", "xrw", "0x2001C000", "8192", "false", "ROM_USER", "rx", "0x080F0000", "65536", "false");
        String updated = null;
        // Each run uses a new GCCLinker on the same file; the second run's output must match the
        // first byte for byte.
        for (int run = 0; run < 2; run++) {
            GCCLinker update = new GCCLinker(ld.toString(), "SW4STM32", true, destination("Makefile"));
            update.setMemoryRegions(changed);
            update.setHeapSize("0x800");
            update.setStackSize("0x1000");
            update.generateGCCLinkerFileMMT();
            // A second update leaves the file as the first one made it.
            assertTrue(updated == null || updated.equals(Files.readString(ld)));
            updated = Files.readString(ld);
        }
        updated = updated.replace("\r\n", "\n");
        assertTrue(updated.contains("_Min_Heap_Size = 0x800;      /* required amount of heap  */\n_Min_Stack_Size = 0x1000; /* required amount of stack */\n"));
        // Only the assignments change, not the lines that use the sizes.
        assertTrue(updated.contains("    . = . + _Min_Heap_Size;\n    . = . + _Min_Stack_Size;\n"));
        assertTrue(updated.contains("/* user line */\n  _user_end = ORIGIN(RAM) + LENGTH(RAM);\n"));
        // The default regions' MEMORY lines take the map's origin and length.
        assertTrue(updated.contains("RAM (xrw)      : ORIGIN = 0x20000000, LENGTH = 112K\n") && updated.contains("FLASH (rx)      : ORIGIN = 0x08000000, LENGTH = 960K\n"));
        assertTrue(updated.contains("RAM_USER (xrw)      : ORIGIN = 0x2001C000, LENGTH = 8K\n\nROM_USER (rx)      : ORIGIN = 0x080F0000, LENGTH = 64K\n"));
        assertFalse(updated.contains("LENGTH = 16K"));
        // Splitting with limit -1 keeps trailing pieces, so the piece count minus one is the
        // number of occurrences; exactly one user section may exist after two updates.
        assertEquals(1, updated.split("\\.RAM_USER_Section :", -1).length - 1);
        assertTrue(updated.contains(".ROM_USER_Section :\n{. = ALIGN(4);\nKEEP (*(.ROM_USER_Section ))\n. = ALIGN(4);\n} >ROM_USER\n"));
        // The vector table block between the two startup comments is written again, once.
        assertEquals(1, updated.split("KEEP\\(\\*\\(\\.isr_vector\\)\\)", -1).length - 1);
    }
}
