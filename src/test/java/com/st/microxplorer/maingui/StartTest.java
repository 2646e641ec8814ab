/*
 * Launches the program's command-line entry points in a separate JVM, feeds them stdin or a script
 * file, and checks the exit code and the combined console text. run builds the java command from
 * the running JVM and class path. It points user.home at the per-test temporary folder, so files
 * the child writes in its home land there. It can also set MXTRACES, and it gives the child 30
 * seconds. file writes script inputs into that same folder, and the tests cover the prompt,
 * scripts, per-command log redirection, the reflective expression fallback and a library example
 * program.
 */
package com.st.microxplorer.maingui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.st.components.util.LibraryExample;

/** The command line jobs, run as a user does: the start in its own JVM, fed on stdin or by a script. */
class StartTest {

	/**
	 * JUnit makes a fresh folder for each test; it is the child's home, the place for scripts and
	 * the console capture file.
	 */
	@TempDir
	Path dir;

	/** Runs a main class; returns its exit code followed by its console (stdout and stderr). */
	private String[] run(String env, String stdin, Class<?> main, String... args) throws Exception {
		// The child uses this JVM's java binary and class path, so it sees the same compiled
		// classes, the probe class from the test sources included.
		List<String> cmd = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java",
				"-Duser.home=" + dir, "-cp", System.getProperty("java.class.path"), main.getName()));
		cmd.addAll(Arrays.asList(args));
		// The console goes to a file, not a pipe, so the child can never block on a full pipe
		// buffer while this thread only waits.
		File console = dir.resolve("console.out").toFile();
		// stderr is merged into the same file, so assertions see both streams in the order they
		// were written.
		ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(console);
		// With null, MXTRACES keeps whatever value the child inherits from this process's
		// environment.
		if (env != null)
			pb.environment().put("MXTRACES", env);
		Process p = pb.start();
		// All of stdin is written and then closed, so a prompt that reads past the last line sees
		// end of input instead of waiting for more.
		p.getOutputStream().write(stdin.getBytes());
		p.getOutputStream().close();
		// false means the 30 second limit ran out; the process is then killed on the next line.
		boolean ended = p.waitFor(30, TimeUnit.SECONDS);
		p.destroyForcibly();
		String out = Files.readString(console.toPath());
		// This check must come before exitValue, which would throw for a process that was killed
		// but has not yet ended.
		assertTrue(ended, "still running: " + out);
		// Slot 0 holds the exit code as text and slot 1 holds the console.
		return new String[] { String.valueOf(p.exitValue()), out };
	}

	/**
	 * The path comes back as a string so it can be spliced into script text or command arguments.
	 */
	private String file(String name, String text) throws Exception {
		return Files.writeString(dir.resolve(name), text).toString();
	}

	@Test
	void promptRunsTypedCommandsUntilExit() throws Exception {
		// The input has help, a # comment, an indented // comment, an unknown word, exit, and then
		// a help after exit that must never run.
		String[] r = run(null, "help\n# a comment\n   // another\nnosuchword\nexit\nhelp\n", Main.class, "-i");
		String out = r[1];
		assertEquals("0", r[0]);
		assertTrue(out.startsWith("MX> This is the help\nUsage:\n Help\n  help: Print Help\n Exit\n"), out);
		// After help's "N OK", the next prompt goes straight to the unknown word's usage text and
		// "N KO", and the output ends with exit's farewell.
		assertTrue(out.matches("(?s).*\\d+ OK\nMX> Usage:\n Help\n.*\n\\d+ KO\nMX> Bye bye\n"), out);
		// Splitting with limit -1 keeps trailing empty pieces, so pieces minus one is the number
		// of occurrences; exactly one proves the help after exit was never run.
		assertEquals(1, out.split("This is the help", -1).length - 1, out);
	}

	@Test
	void scriptEchoesAndRunsEachLineWithNestedScripts() throws Exception {
		String inner = file("inner.txt", "CliProbe.join(3,\"in\")\n");
		String missing = dir.resolve("missing.txt").toString();
		// The outer script mixes a trailing // comment, a # line, a nested script that exists and
		// one that does not.
		String outer = file("outer.txt", "help   // the help\n# skipped\nscript " + inner + "\nscript " + missing + "\n");
		String[] r = run(null, "", Main.class, "-s", outer);
		assertEquals("0", r[0]);
		// Each script line is echoed as written, trailing comment included, before its own output.
		assertTrue(r[1].startsWith("help   // the help\nThis is the help\n"), r[1]);
		// The # line is echoed but not run; the nested script's line is echoed, then printed as
		// expression=value, and two OK lines come before the missing script's echo.
		assertTrue(r[1].contains("# skipped\nscript " + inner + "\nCliProbe.join(3,\"in\")\n"
				+ "CliProbe.join(3,\"in\")=in#3\nOK\nOK\nscript " + missing + "\n"), r[1]);
		assertTrue(r[1].contains("FileNotFoundException: " + missing), r[1]);
		// A failing nested script ends the output with KO, yet the exit code checked above stays
		// 0.
		assertTrue(r[1].endsWith("KO\n"), r[1]);

		// A missing top-level script gives exit code 1 instead.
		r = run(null, "", Main.class, "-s", missing);
		assertEquals("1", r[0]);
		assertTrue(r[1].contains("FileNotFoundException: " + missing), r[1]);
	}

	@Test
	void redirectSendsOnlyThatCommandsLogToTheFile() throws Exception {
		String a = dir.resolve("a.txt").toString(), b = dir.resolve("b.txt").toString(), c = dir.resolve("c.txt").toString();
		// Traced: a gets "one"; "two" has no redirect; b receives "three" and then "four", and
		// only "four" is left, so each redirect rewrites its file rather than appending; c keeps
		// the leading space inside the quotes.
		String[] r = run(null, "", Main.class, "-s", file("s.txt", "CliProbe.log(\"one\") > " + a
				+ "\nCliProbe.log(\"two\")\nCliProbe.log(\"three\") > " + b + "\nCliProbe.log(\"four\") > " + b
				+ "\nCliProbe.log( \" five\") > " + c + "\n"));
		assertEquals("0", r[0]);
		assertEquals("one\n", Files.readString(Path.of(a)));
		assertEquals("four\n", Files.readString(Path.of(b)));
		assertEquals(" five\n", Files.readString(Path.of(c)));
		// The debug line of the unredirected call does not reach the console in this form.
		assertFalse(r[1].contains("DEBUG two"), r[1]);
	}

	@Test
	void queryFallbackPrintsValuesOfTheProgramsClasses() throws Exception {
		// 0x10 must be read as the int 16, a public field is read through the static INSTANCE, a
		// call chain may yield null, and the one-argument join has no matching overload.
		String[] r = run(null, "CliProbe.join(0x10,\"ab\")\nCliProbe.INSTANCE.name\nCliProbe.INSTANCE.getClass().getEnclosingClass()\n"
				+ "CliProbe.join(\"ab\")\n", Main.class, "-i");
		assertEquals("0", r[0]);
		assertTrue(r[1].contains("MX> CliProbe.join(0x10,\"ab\")=ab#16\n"), r[1]);
		assertTrue(r[1].contains("MX> CliProbe.INSTANCE.name=probe\n"), r[1]);
		assertTrue(r[1].contains("MX> CliProbe.INSTANCE.getClass().getEnclosingClass()=null\n"), r[1]);
		// The one-argument call finds no method and reports NoSuchMethodException.
		assertTrue(r[1].contains("NoSuchMethodException"), r[1]);
		// The output ends at a bare prompt after KO: when stdin runs out without exit, no farewell
		// is printed.
		assertTrue(r[1].matches("(?s).*\\d+ KO\nMX> "), r[1]);
	}

	@Test
	void libraryExampleShowsEachHelperOnItsFiles() throws Exception {
		// MXTRACES=WARNING sets the trace level, and the temporary folder is the example's working
		// folder.
		String[] r = run("WARNING", "", LibraryExample.class, dir.toString());
		String out = r[1];
		assertEquals("0", r[0], out);
		// The value read back holds the password in clear, while the next lines show the stored
		// file keeps the password key without that text.
		assertTrue(out.contains("read back: name=DISCO cores=2 password=s3cret session user=[] recent=[none]"), out);
		String ini = Files.readString(dir.resolve("settings.ini"));
		// The settings file uses CRLF line ends, as the cores line shows.
		assertTrue(ini.contains("cores=2\r\n") && ini.contains("password=") && !ini.contains("s3cret"), ini);
		assertFalse(ini.contains("Recent"), ini);
		assertTrue(out.contains("read: true\n  PA5 -> GPIO_Output\n  PA9 -> USART1_TX\n"), out);
		assertTrue(out.contains("search usart: USART1, USART2\n"), out);
		// At WARNING level the warning is printed and no INFO line appears.
		assertTrue(out.contains("[WARNING] : a warning") && !out.contains("[INFO]"), out);
		// The log file written in the home folder (the temporary folder here) matches the console
		// output exactly.
		assertEquals(out, Files.readString(dir.resolve("log")));
		assertTrue(new File(dir.toFile(), "console.txt").length() > 0);
	}

	@Test
	void libraryExampleKeepsItsConsoleWhenTheHomeLogCannotBeWritten() throws Exception {
		// A folder named log makes the home log file impossible to write; the example must still
		// exit 0 and fill its console.txt.
		Files.createDirectory(dir.resolve("log"));
		String[] r = run(null, "", LibraryExample.class, dir.toString());
		assertEquals("0", r[0], r[1]);
		assertTrue(r[1].contains("read: true\n"), r[1]);
		assertTrue(Files.readString(dir.resolve("console.txt")).contains("read: true\n"));
	}
}
