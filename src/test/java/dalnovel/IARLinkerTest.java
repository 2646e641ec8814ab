/*
 * Tests IARLinker, which writes an IAR .icf file with symbols, regions and placements for the
 * device's and the user's memory regions. The user regions' lines go between marker comments,
 * while default regions keep lines outside them. The tests cover a plain device, a TrustZone
 * secure and non-secure pair, an update of a generated file that the user has edited, and a file
 * written by hand without markers. The helpers from GCCLinkerTest supply regions and settings, and
 * block() cuts out the lines between two markers for exact comparison.
 */
package dalnovel;

import static dalnovel.GCCLinkerTest.destination;
import static dalnovel.GCCLinkerTest.deviceRegions;
import static dalnovel.GCCLinkerTest.regions;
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

import convertor.Convertor;
import result.Result;
import selneRen.Families;

class IARLinkerTest {

    @TempDir
    Path dir;

    @BeforeEach
    void device() {
        // Resets the static state that the TrustZone test changes through Families.mcu and
        // Linker.secure.
        Families.reset();
        Families.setResult(new Result());
        Families.mcu = "STM32F407VGTx";
        Linker.secure = "";
        Linker.mmtActivated = false;
    }

    /**
     * Stack is 0x400 and heap 0x200 for every file written here; the project name is passed on to
     * the linker.
     */
    private String generate(String name, String project, LinkedHashMap<String, Vector<String>> regions) throws Exception {
        Path icf = dir.resolve(name);
        IARLinker linker = new IARLinker(icf.toString(), true, destination("EWARM"));
        linker.setMemoryRegions(regions);
        linker.setHeapSize("0x200");
        linker.setStackSize("0x400");
        linker.setProjectName(project);
        linker.generateIcfFile();
        return Files.readString(icf).replace("\r\n", "\n");
    }

    /** The text between a marker line holding start and the next one holding end. */
    static String block(String text, String start, String end) {
        // from points just past the newline that ends the first line containing start. The end
        // index is the last newline before the first end found after from, so the result is the
        // whole lines between the two marker lines, including the final newline, or an empty
        // string when the markers are adjacent. Both markers are expected to be present.
        int from = text.indexOf('\n', text.indexOf(start)) + 1;
        return text.substring(from, text.lastIndexOf('\n', text.indexOf(end, from)) + 1);
    }

    @Test
    void writesAnIcfForASingleCoreDeviceAndForATrustZoneSecureProject() throws Exception {
        // RAM is 112K here, leaving 0x2001C000 to 0x2001FFFF for RAM_USER.
        String icf = generate("stm32f407xx_flash.icf", "App", deviceRegions("EWARM", "RAM"));
        assertTrue(icf.contains("define symbol __ICFEDIT_intvec_start__ = 0x08000000;\n\n"
                + "define symbol __ICFEDIT_size_cstack__ = 0x400;\ndefine symbol __ICFEDIT_size_heap__  = 0x200;\n"));
        // The user region goes in the generated blocks, the device's regions outside them.
        assertEquals("define symbol __ICFEDIT_region_RAM_USER_start__ = 0x2001C000;\ndefine symbol __ICFEDIT_region_RAM_USER_end__   = 0x2001FFFF;\n",
                block(icf, "-Start of  symbols-", "-End of MX Symbols"));
        // 0x20000000 + 112 * 1024 - 1 = 0x2001BFFF; the device region's own symbol takes the
        // shortened end.
        assertTrue(icf.contains("define symbol __ICFEDIT_region_RAM_end__        = 0x2001BFFF;\n"));
        assertTrue(icf.contains("define region FLASH_region    = mem:[from __ICFEDIT_region_FLASH_start__    to __ICFEDIT_region_FLASH_end__];\n"));
        assertEquals("define region RAM_USER_region = mem:[from __ICFEDIT_region_RAM_USER_start__ to __ICFEDIT_region_RAM_USER_end__];\n",
                block(icf, "-Start of  Regions-", "-End of MX Regions-"));
        assertTrue(icf.contains("place at address mem:__ICFEDIT_intvec_start__ { readonly section .intvec };\n"));
        assertEquals("place in RAM_USER_region  { section RAM_USER_section };\n", block(icf, "-Start of  Sections-", "-end of MX Sections-"));
        // The file ends with the last placement line and no trailing newline.
        assertTrue(icf.endsWith("/*-user Sections-*/\nplace in FLASH_region  { readonly };\nplace in RAM_region  { readwrite, block HEAP, block CSTACK };"));

        // TrustZone: the secure project places the veneers in the non-secure callable region, the
        // non-secure one has none.
        Families.mcu = "STM32L552ZETxQ";
        // The database is read once and used for both the secure and the non-secure region
        // lookups.
        String db = new Convertor().getDeviceDataBase();
        // With secure set to "1" the linker writes the secure variant, and with "0" the non-secure
        // one; device() sets it to "" for the single-core part.
        Linker.secure = "1";
        String secure = generate("stm32l552xx_flash_s.icf", "App_S", Families.getMemRegions("STM32L552ZETxQ", "Secure", "EWARM", db));
        // The secure image's vector table starts at 0x0C000000, not at 0x08000000.
        assertTrue(secure.contains("define symbol __ICFEDIT_intvec_start__ = 0x0C000000;\n"));
        assertTrue(secure.contains("define region FLASH_NSC_region = mem:[from __ICFEDIT_region_FLASH_NSC_start__ to __ICFEDIT_region_FLASH_NSC_end__];\n"));
        assertTrue(secure.endsWith("place in FLASH_region  { readonly };\nplace in RAM_region  { readwrite, block HEAP, block CSTACK };\n"
                + "place in FLASH_NSC_region  { section Veneer$$CMSE };"));
        Linker.secure = "0";
        String nonSecure = generate("stm32l552xx_flash_ns.icf", "App_NS", Families.getMemRegions("STM32L552ZETxQ", "NonSecure", "EWARM", db));
        // The non-secure flash region starts at 0x08040000.
        assertTrue(nonSecure.contains("define symbol __ICFEDIT_region_FLASH_start__ = 0x08040000;\n"));
        assertFalse(nonSecure.contains("Veneer"));
    }

    @Test
    void updatesTheMarkedBlocksHeapAndStackKeepingTheUsersLines() throws Exception {
        Path icf = dir.resolve("App.icf");
        // Sizes are in kilobytes, as in deviceRegions.
        generate("App.icf", "App", regions("RAM", "xrw", "0x20000000", "112", "true", "FLASH", "rx", "0x08000000", "1024", "true",
                "RAM_USER", "xrw", "0x2001C000", "16", "false"));
        // Simulates a user's own placement line right after the user Sections marker; the update
        // must keep it there.
        Files.writeString(icf, Files.readString(icf).replace("/*-user Sections-*/", "/*-user Sections-*/\nplace in RAM_region { section .user };"));

        IARLinker update = new IARLinker(icf.toString(), true, destination("EWARM"));
        // RAM shrinks to 96K, RAM_USER moves to 0x20018000 with 32K, and ROM_USER is added at
        // 0x080F0000 with 64K.
        update.setMemoryRegions(regions("RAM", "xrw", "0x20000000", "96", "true", "FLASH", "rx", "0x08000000", "1024", "true",
                "RAM_USER", "xrw", "0x20018000", "32", "false", "ROM_USER", "rx", "0x080F0000", "64", "false"));
        update.setHeapSize("0x800");
        update.setStackSize("0x1000");
        update.setProjectName("App");
        update.generateIcfFile();
        // The map goes from project name to the file that holds the sizes, which for IAR is the
        // .icf itself.
        update.updateHeapAndStack(Map.of("App", icf.toString()));

        String updated = Files.readString(icf).replace("\r\n", "\n");
        assertTrue(updated.contains("define symbol __ICFEDIT_size_cstack__ = 0x1000;\ndefine symbol __ICFEDIT_size_heap__   = 0x800;\n"));
        // Rewritten symbol lines have no space after "="; 0x20018000 + 0x8000 - 1 = 0x2001FFFF,
        // and 0x080F0000 + 0x10000 - 1 gives the expected 0x80FFFFF, written without the leading
        // zero.
        assertEquals("define symbol __ICFEDIT_region_RAM_USER_start__ =0x20018000;\ndefine symbol __ICFEDIT_region_RAM_USER_end__ =0x2001FFFF;\n"
                + "define symbol __ICFEDIT_region_ROM_USER_start__ =0x080F0000;\ndefine symbol __ICFEDIT_region_ROM_USER_end__ =0x80FFFFF;\n",
                block(updated, "-Start of  symbols-", "-End of MX Symbols"));
        // The device's region keeps its line, with the new end.
        assertTrue(updated.contains("define symbol __ICFEDIT_region_RAM_end__        = 0x20017FFF;\n"));
        assertEquals("place in RAM_USER_region  { section RAM_USER_section };\nplace in ROM_USER_region  { section ROM_USER_section };\n",
                block(updated, "-Start of  Sections-", "-end of MX Sections-"));
        // Two lines, one per user region, show that the old RAM_USER region line was replaced
        // rather than added again.
        assertEquals(2, block(updated, "-Start of  Regions-", "-End of MX Regions-").lines().count());
        assertTrue(updated.contains("/*-user Sections-*/\nplace in RAM_region { section .user };\nplace in FLASH_region  { readonly };\n"));
    }

    @Test
    void anIcfWrittenByHandGetsTheMarkedBlocksAndNewRegionEnds() throws Exception {
        Path icf = dir.resolve("App.icf");
        // A file with none of the marker comments, to see where the linker inserts them.
        Files.writeString(icf, """
                /*-Specials-*/
                define symbol __ICFEDIT_intvec_start__ = 0x08000000;
                define symbol __ICFEDIT_region_RAM_start__ = 0x20000000;
                define symbol __ICFEDIT_region_RAM_end__   = 0x2001FFFF;
                define memory mem with size = 4G;
                define region RAM_region = mem:[from __ICFEDIT_region_RAM_start__ to __ICFEDIT_region_RAM_end__];
                do not initialize  { section .noinit };
                place in RAM_region   { readwrite };
                """);
        String updated = generate("App.icf", "App", regions("RAM", "xrw", "0x20000000", "112", "true", "RAM_USER", "xrw", "0x2001C000", "16", "false"));
        // Each block is inserted before a matching line: symbols after the Specials line, regions
        // after the memory definition, and sections before the first placement. RAM's end becomes
        // 0x2001BFFF. The replaceAll removes the generator tag from the markers, so the comparison
        // does not depend on the tool name.
        assertEquals("""
                /*-Specials-*/
                /*-Start of  symbols*/
                define symbol __ICFEDIT_region_RAM_USER_start__ =0x2001C000;
                define symbol __ICFEDIT_region_RAM_USER_end__ =0x2001FFFF;
                /*-End of MX Symbols*/

                define symbol __ICFEDIT_intvec_start__ = 0x08000000;
                define symbol __ICFEDIT_region_RAM_start__ = 0x20000000;
                define symbol __ICFEDIT_region_RAM_end__   = 0x2001BFFF;
                define memory mem with size = 4G;
                /*-Start of  Regions-*/
                define region RAM_USER_region      = mem:[from __ICFEDIT_region_RAM_USER_start__      to __ICFEDIT_region_RAM_USER_end__];
                /*-End of MX Regions-*/

                define region RAM_region = mem:[from __ICFEDIT_region_RAM_start__ to __ICFEDIT_region_RAM_end__];
                do not initialize  { section .noinit };
                /*-Start of  Sections-*/
                place in RAM_USER_region  { section RAM_USER_section };
                /*-end of MX Sections-*/

                place in RAM_region   { readwrite };
                """, updated.replaceAll(" ?-?Auto-generated By \\w+", ""));
    }
}
