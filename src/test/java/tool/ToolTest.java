/*
 * Checks that Tool identifies the kind of project from the file it is given and picks the matching
 * parser, generator and builder. It also checks that Tool reads the configuration names and
 * answers the static capability queries. The identify helper resets Families and hands the Tool
 * and Families one Result. It passes the services folder from the ideServices.folder system
 * property, which CubeIDE configurations are read through. A scratch file gets a parser but an
 * empty name, no generator and no builder. A missing services folder ends in an error status and
 * null configurations.
 */
package tool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import builders.IarBuilder;
import builders.KeilBuilder;
import builders.STM32CubeIDEBuilder;
import builders.TrueStudioBuilder;
import generators.IARGenerator;
import generators.STM32CubeIDEGenerator;
import parsers.FromScratchParser;
import parsers.IARParser;
import parsers.KeilParser;
import parsers.STM32CubeIDEParser;
import parsers.TrueStudioParser;
import result.Result;
import selneRen.Families;

class ToolTest {

    /**
     * Read once when the class loads; it is null if the property is not set.
     */
    static final String JAR_FOLDER = System.getProperty("ideServices.folder");

    static String resource(String path) throws Exception {
        return new File(ToolTest.class.getResource(path).toURI()).getPath();
    }

    /** A Tool that has identified file; the install path is not looked at before buildInit. */
    static Tool identify(String file) throws Exception {
        Result result = new Result();
        Families.reset();
        Families.setResult(result);
        Tool tool = new Tool(result);
        // The install path is empty, which works only because nothing reads it before buildInit.
        tool.initToolchain(resource(file), "", JAR_FOLDER);
        return tool;
    }

    @Test
    void identifiesEachKindOfProjectAndItsConfigurations() throws Exception {
        Tool iar = identify("/iar/Proj/EWARM/App.ewp");
        assertEquals("EWARM", iar.getName());
        assertInstanceOf(IARParser.class, iar.getParser());
        assertInstanceOf(IARGenerator.class, iar.getGenerator());
        assertInstanceOf(IarBuilder.class, iar.getBuilder());
        // For an IAR project the configurations are the names from the .ewp.
        assertEquals(List.of("Debug", "Release"), iar.getConfigs());

        Tool keil = identify("/keil/Proj/MDK-ARM/App.uvprojx");
        assertEquals("MDK-ARM", keil.getName());
        assertInstanceOf(KeilParser.class, keil.getParser());
        assertInstanceOf(KeilBuilder.class, keil.getBuilder());
        assertEquals(List.of("App"), keil.getConfigs());

        // Typed from the keyword in its .cproject; configurations read through the services plug-in.
        Tool cube = identify("/cubeide/App/.cproject");
        // This case is typed from a keyword inside the .cproject, not from its file name.
        assertEquals("STM32CubeIDE", cube.getName());
        assertInstanceOf(STM32CubeIDEParser.class, cube.getParser());
        assertInstanceOf(STM32CubeIDEGenerator.class, cube.getGenerator());
        assertInstanceOf(STM32CubeIDEBuilder.class, cube.getBuilder());
        assertEquals(List.of("Debug", "Release"), cube.getConfigs());

        // The configurations of a TrueSTUDIO project are the project folders beside it.
        Tool ts = identify("/truestudio/CM7/.cproject");
        assertEquals("TrueSTUDIO", ts.getName());
        assertInstanceOf(TrueStudioParser.class, ts.getParser());
        assertInstanceOf(TrueStudioBuilder.class, ts.getBuilder());
        // Both folders beside the CM7 project count, sorted as CM4 then CM7.
        assertEquals(List.of("CM4", "CM7"), ts.getConfigs());

        Tool scratch = identify("/scratch/scratch_f407.xml");
        // A scratch file is not tied to an IDE, so the name is empty and only the parser is set.
        assertEquals("", scratch.getName());
        assertInstanceOf(FromScratchParser.class, scratch.getParser());
        assertNull(scratch.getGenerator());
        assertNull(scratch.getBuilder());
        assertEquals(List.of("Debug", "Release"), scratch.getConfigs());
    }

    @Test
    void findsTheKeywordOfACprojectAfterABlankLine(@TempDir Path workspace) throws Exception {
        // The copy goes into a folder named CM4, because TrueSTUDIO configurations are the project
        // folders and this workspace holds only that one.
        Path cproject = Files.createDirectories(workspace.resolve("CM4")).resolve(".cproject");
        // Doubling the first newline puts an empty line after the first line, which the keyword
        // search must read past.
        Files.writeString(cproject, Files.readString(Path.of(resource("/truestudio/CM4/.cproject"))).replaceFirst("\n", "\n\n"));
        Tool tool = new Tool(new Result());
        tool.initToolchain(cproject.toString(), "", JAR_FOLDER);
        assertEquals("TrueSTUDIO", tool.getName());
        assertEquals(List.of("CM4"), tool.getConfigs());
    }

    @Test
    void aMissingServicesPlugInIsAnErrorAndLeavesNoConfigurations() throws Exception {
        Result result = new Result();
        Tool tool = new Tool(result);
        // A folder is passed instead of a .cproject, and the services folder does not exist.
        tool.initToolchain(resource("/cubeide/App"), "", new File("no-such-folder").getAbsolutePath());
        assertEquals("STM32CubeIDE", tool.getName());
        // The error sets the status to sError rather than throwing.
        assertEquals("sError", result.getStatus());
        // The message has a prefix, so only its end is compared.
        assertTrue(result.getErrors().get(0).endsWith("No such CubeIDE Services folder"));
        // Configurations stay null, not an empty list.
        assertNull(tool.getConfigs());
    }

    @Test
    void answersTheCapabilityQueriesFromProjectNature() throws Exception {
        new Tool(new Result());
        assertTrue(Tool.isLanguageSupported("EWARM", "Cpp", ""));
        // A null version means that only the language name is checked.
        assertFalse(Tool.isLanguageSupported("SW4STM32", "Rust", null));
        // Toolchain and compiler names are given in capitals here.
        assertTrue(Tool.isCompilerSupported("CMAKE", "CLANG", null));
        assertFalse(Tool.isCompilerSupported("SW4STM32", "IAR", null));
        // A version must be one the toolchain lists.
        assertTrue(Tool.isLanguageSupported("EWARM", "C", "c11"));
        // c99 is not among the versions EWARM lists, so the answer is false even though C is
        // supported.
        assertFalse(Tool.isLanguageSupported("EWARM", "C", "c99"));
        assertTrue(Tool.isCompilerSupported("CMAKE", "GCC", "13.3.1"));
        // 12.0 is not a listed version, so the answer is false.
        assertFalse(Tool.isCompilerSupported("CMAKE", "GCC", "12.0"));

        assertEquals("C", Tool.getDefaultLanguageName("CMAKE", "3.22", "STM32F407VGTx"));
        assertEquals("gnu11", Tool.getDefaultLanguageVersion("CMAKE", "3.22", "STM32F407VGTx"));
        assertEquals("GCC", Tool.getDefaultCompilerName("CMAKE", "3.22", "STM32F407VGTx"));
        assertEquals("13.3.1", Tool.getDefaultCompilerVersion("CMAKE", "3.22", "STM32F407VGTx"));
        // An unknown tool version gives an empty string rather than null.
        assertEquals("", Tool.getDefaultCompilerName("CMAKE", "1.0", "STM32F407VGTx"));
        // The option for the device's family wins over the one for every device.
        assertEquals("-mcpu=cortex-m33", Tool.getDefaultCompilerOption("CMAKE", "3.22", "STM32L552ZETxQ"));
        // STM32H743ZITx has no family-specific option in this data, so the option for every device
        // applies.
        assertEquals("-mthumb", Tool.getDefaultCompilerOption("CMAKE", "3.22", "STM32H743ZITx"));
    }
}
