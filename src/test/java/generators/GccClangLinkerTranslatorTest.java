/*
 * Runs GccClangLinkerTranslator as a separate Java process on a GCC linker script from the test
 * resources and checks the Clang script it writes, its exit code and its standard error. Every
 * test starts the process through run, which reuses the running JVM's java binary and class path,
 * so the child loads the same compiled classes. The first two tests compare fragments of the
 * output script; the third passes a single argument and expects exit code 1 and the usage line.
 */
package generators;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The translator run as a program, as the README shows. */
class GccClangLinkerTranslatorTest {

    @TempDir
    Path dir;

    @Test
    void convertsAGccLinkerScriptForClang() throws Exception {
        // The resource is turned into a file path through its URI, because the translator reads a
        // path given on its command line.
        Path in = Path.of(getClass().getResource("/clang/STM32L552ZETxQ_FLASH.ld").toURI());
        Path out = dir.resolve("clang.ld");
        Process process = run(in.toString(), out.toString());
        assertEquals(0, process.waitFor());
        // Standard output was discarded at launch, so warnings are looked for only in the error
        // stream, read once the process has ended.
        String warnings = new String(process.getErrorStream().readAllBytes());
        assertFalse(warnings.contains("WARNING"), warnings);

        String script = Files.readString(out);
        // The memory regions come before the stack symbols that use them.
        assertTrue(script.indexOf("MEMORY") < script.indexOf("_estack ="));
        // The expected text is written with \n and then converted, so the script is expected to
        // use the platform's line separator.
        assertTrue(script.contains("  .tdata : ALIGN(4)\n  {\n    *(.tdata .tdata.* .gnu.linkonce.td.*)".replace("\n", System.lineSeparator())));
        assertTrue(script.contains("  } >RAM AT> FLASH" + System.lineSeparator() + System.lineSeparator() + "  PROVIDE( __tdata_start = ADDR(.tdata) );"));
        assertTrue(script.contains("  .tbss (NOLOAD) : ALIGN(4)"));
        assertTrue(script.contains("  .bss (NOLOAD) : ALIGN(4)"));
        assertTrue(script.contains("PROVIDE( __bss_end = .);") && !script.contains("__bss_end__ = _ebss;"));
        assertTrue(script.contains("  ._user_heap_stack (NOLOAD) :"));
        assertTrue(script.contains("    libc.a:* ( * )"));
        assertTrue(script.contains("  .gnu.sgstubs ORIGIN(FLASH_NSC) :"));
        assertTrue(script.contains("    . = ALIGN(32);" + System.lineSeparator() + "    FILL(0x00);"));
    }

    @Test
    void keepsTheOpeningBraceOfAnSgstubsHeaderLine() throws Exception {
        String gcc = Files.readString(Path.of(getClass().getResource("/clang/STM32L552ZETxQ_FLASH.ld").toURI()));
        // The sgstubs header is rewritten so its opening brace shares the line; if the resource
        // does not contain that exact pattern, replace leaves the text unchanged.
        Path in = Files.writeString(dir.resolve("brace.ld"), gcc.replace(".gnu.sgstubs :\n  {", ".gnu.sgstubs : {"));
        Path out = dir.resolve("clang.ld");
        assertEquals(0, run(in.toString(), out.toString()).waitFor());
        assertTrue(Files.readString(out).contains("  .gnu.sgstubs ORIGIN(FLASH_NSC) : {" + System.lineSeparator() + "    *(.gnu.sgstubs*)"));
    }

    @Test
    void aWrongArgumentCountPrintsTheUsage() throws Exception {
        Process process = run("only-one.ld");
        assertEquals(1, process.waitFor());
        assertEquals("Usage: java generators.GccClangLinkerTranslator <input_gcc_linker_script> <output_clang_linker_script>",
                new String(process.getErrorStream().readAllBytes()).trim());
    }

    private static Process run(String... args) throws Exception {
        // The java binary comes from java.home and the class path from java.class.path, so the
        // child runs with the test's own JDK and classes.
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), GccClangLinkerTranslator.class.getName()));
        command.addAll(List.of(args));
        // start returns without waiting; callers call waitFor for the exit code.
        return new ProcessBuilder(command).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
    }
}
