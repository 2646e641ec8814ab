/*
 * Checks the static lookups of Families against the device database named by Convertor. Each group
 * of calls covers one area: device names per toolchain, compile settings, memory regions, and
 * startup, linker and flash loader files. Failed lookups add warnings to the Result passed to
 * Families, and the last block checks their text and order.
 */
package selneRen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import convertor.Convertor;
import result.Result;

class FamiliesTest {

    static String sep(String path) {
        return path.replace('/', File.separatorChar);
    }

    @Test
    void looksUpDevicesInShippedDatabase() throws Exception {
        // The database path comes from Convertor, not from a test resource.
        String db = new Convertor().getDeviceDataBase();
        Result result = new Result();
        Families.reset();
        Families.setResult(result);
        // The tool version is set on Families, while getFlashAlgo also takes it as an argument.
        Families.setToolVersion(5.3);

        // The name of a device in each toolchain.
        assertEquals("STM32F407VG", Families.getStandardDevice("EWARM", "STM32F407VGTx", db));
        assertEquals("STM32F407VGTx", Families.getStandardDevice("MDK-ARM", "STM32F407VG", db));
        // A name already in the toolchain's form comes back unchanged.
        assertEquals("STM32F407VGHx", Families.getStandardDevice("Makefile", "STM32F407VGHx", db));
        assertEquals("STM32L552ZETxQ", Families.getStandardDevice("MDK-ARM", "STM32L552ZETxQ", db));
        // The result nests family, then line, then the device names of that line.
        assertEquals(Map.of("STM32F4", Map.of("STM32F407", List.of("STM32F407VGTx", "STM32F407VGHx")),
                "STM32L5", Map.of("STM32L552", List.of("STM32L552ZETx", "STM32L552ZETxQ")), "STM32H7", Map.of("STM32H7S3", List.of("STM32H7S3L8Hx"))),
                Families.getAllMcuByToolchain("SW4STM32", db));

        // Compile settings.
        assertEquals(List.of("USE_HAL_DRIVER", "STM32F407xx"), Families.getDefaultDefines("STM32F407VGTx", db));
        assertEquals("Cortex-M4", Families.getCPUFamiy("STM32F407VGTx", db));
        assertEquals("Cortex-M33", Families.getCPUFamiy("STM32L552ZETxQ", db));
        // The FPU depends on both the device and the core passed in.
        assertEquals("SP", Families.getFPU("STM32F407VGTx", "CM4", db));
        assertEquals("168000000", Families.getClock("STM32F407VG", db));
        // The CMSIS root passed in is joined to the database paths, family header first, then
        // device header.
        assertEquals(List.of(sep("/cmsis/Device/ST/STM32F4xx/Include/stm32f4xx.h"),
                sep("/cmsis/Device/ST/STM32F4xx/Include/stm32f407xx.h")),
                Families.getHeaderFile("STM32F407VGTx", "EWARM", db, "/cmsis"));

        // Memory and reserved regions, sizes in KB.
        assertEquals(Map.of("RAM", List.of("xrw", "0x20000000", "128", "true"),
                "CCMRAM", List.of("rw", "0x10000000", "64", "true"),
                "FLASH", List.of("rx", "0x08000000", "1024", "true")),
                Families.getMemRegions("STM32F407VGTx", "EWARM", db));
        // Only the names of the reserved regions are checked.
        assertEquals(List.of("BKPSRAM"), List.copyOf(Families.getReservedMemRegions("STM32F407VGTx", "EWARM", db).keySet()));
        // The overload with a side, Secure or NonSecure, picks the layout of one half of a
        // TrustZone device.
        assertEquals(List.of("xrw", "0x30000000", "128", "true"),
                Families.getMemRegions("STM32L552ZETxQ", "Secure", "EWARM", db).get("RAM"));
        assertEquals(List.of("FLASH_NSC"),
                List.copyOf(Families.getReservedMemRegions("STM32L552ZETxQ", "Secure", "EWARM", db).keySet()));
        // A side that reserves nothing gives an empty map rather than null.
        assertEquals(Map.of(), Families.getReservedMemRegions("STM32L552ZETxQ", "NonSecure", "EWARM", db));

        // Startup, linker and flash loader files per toolchain; CMake reads the SW4STM32 entries.
        assertEquals(List.of("Device/ST/STM32F4xx/Source/Templates/gcc/startup_stm32f407xx.s"),
                Families.getStartupFile("STM32F407VGTx", "SW4STM32", db));
        // CMake reads the SW4STM32 entries, and this path comes back with platform separators,
        // while the startup path above keeps '/'.
        assertEquals(List.of(sep("Device/ST/STM32L5xx/Source/Templates/gcc/linker/STM32L552ZETXQ_FLASH.ld")),
                Families.getLinkerFile("STM32L552ZETxQ", "CMake", db));
        // For MDK-ARM the flash algorithm also depends on the tool version passed in.
        assertEquals("STM32F4xx_1024.FLM", Families.getFlashAlgo("STM32F407VGTx", "MDK-ARM", db, 5.3));
        assertEquals(List.of(), result.getWarnings());

        // A device the database does not hold.
        assertNull(Families.getIARFamily("STM32F999ZZ", db));
        // The startup lookup gives an empty list, not null, and adds its own warning.
        assertEquals(List.of(), Families.getStartupFile("STM32F999ZZTx", "EWARM", db));
        // Warnings accumulate in call order: first the one from getIARFamily, then the one from
        // getStartupFile.
        assertEquals(List.of("Device not supported: STM32F999ZZ",
                "Unable to return startup file, the specified device STM32F999ZZTx is not supported"),
                result.getWarnings());
    }
}
