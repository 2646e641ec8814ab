/*
 * Fills an EWARM project (.ewp) and its workspace (.eww) for the Debug and Release configurations
 * through IARGenerator, then checks both XML files with XPath. Every setter is given the same .ewp
 * path in turn; setWorkSpaceFile then writes the .eww entry for App.ewp. The class also holds the
 * copy and read helpers that the other generator tests import. The value helper joins all state
 * elements of one option, so options with several states compare as one string.
 */
package generators;

import static generators.MakefileGeneratorTest.group;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;

import Util.Setting;
import convertor.Convertor;
import project.IGroup;
import result.Result;
import selneRen.Families;

class IARGeneratorTest {

    @TempDir
    Path dir;

    @Test
    void fillsAnEwarmProjectAndItsWorkspace() throws Exception {
        Result result = new Result();
        Families.reset();
        Families.setResult(result);
        Path ewarm = Files.createDirectories(dir.resolve("EWARM"));
        // The project template is copied under the project name, App.ewp, which is the name the
        // workspace entry is later given.
        Path ewp = copy("EWARM/Project.ewp", ewarm.resolve("App.ewp"));
        Path eww = copy("EWARM/Project.eww", ewarm.resolve("Project.eww"));
        IARGenerator generator = new IARGenerator(result);
        generator.settings = new Setting();
        generator.devicedb = new Convertor().getDeviceDataBase();
        generator.settings.setStartupFiles(Map.of("App", new HashMap<>(Map.of("Debug",
                new Vector<>(List.of(ewarm.resolve("startup_stm32f407xx.s").toString()))))));
        generator.setTchainTemplate(Generator.class.getResource("/templates/EWARM/Project.ewp"));

        String file = ewp.toString();
        Vector<String> configs = new Vector<>(List.of("Debug", "Release"));
        Map<String, String> devices = Map.of("Debug", "STM32F407VGTx", "Release", "STM32F407VGTx");
        IGroup trace = group("Drivers/Trace", "../Drivers/trace.c");
        // Release is excluded only for trace.c; the result shows up as an excluded/configuration
        // element under Drivers/Trace.
        trace.getFiles().get(0).setExcludedConfigs(new Vector<>(List.of("Release")));
        generator.setProjectName("App", file);
        generator.setConfigs(configs, file);
        generator.setDeviceType(devices, null, configs, file);
        generator.setCPU(devices, null, file);
        generator.setFPU(devices, null, file, 9.2);
        generator.setCDefines(Map.of("Debug", new Vector<>(List.of("USE_HAL_DRIVER", "STM32F407xx")),
                "Release", new Vector<>(List.of("USE_HAL_DRIVER"))), file);
        generator.setCIncludes(Map.of("Debug", new Vector<>(List.of("../Core/Inc"))), file);
        // Debug "0" gives CCOptLevel 0, while Release "4" gives CCOptLevel 3 with CCOptStrategy 1,
        // read together below as "3,1".
        generator.setOptimization(Map.of("Debug", "0", "Release", "4"), file);
        // Application nests Application/User, and the generator adds an EWARM subgroup there for
        // the startup file, given as an absolute path in the EWARM folder and written as
        // $PROJ_DIR$/startup_stm32f407xx.s; the top level holds exactly two groups.
        generator.setGroups(new Vector<>(List.of(group("Application", group("Application/User", "../Core/Src/main.c")),
                group("Drivers", trace))), configs, file);
        generator.setStartupFile(file);
        generator.setOutputName(Map.of("Debug", "App", "Release", "App"), file);
        // Release gets an empty output map, so its ObjPath is the default; the assertion turns
        // backslashes into slashes before comparing with Release/Obj.
        generator.setOutputDirectory(Map.of("Debug", Map.of("Exe", "Debug\\bin"), "Release", Map.of()), file);
        generator.setWorkSpaceFile("App.ewp", eww.toString());

        Document project = read(ewp);
        // Two %s slots take the tool and the option; the Release query is made by replacing the
        // configuration name, the only Debug in the text.
        String debug = "/project/configuration[name='Debug']/settings[name='%s']/data/option[name='%s']/state";
        String release = debug.replace("Debug", "Release");
        assertEquals("STM32F407VG\tST STM32F407VG", value(project, debug, "General", "OGChipSelectEditMenu"));
        assertEquals("STM32F407VG\tST STM32F407VG", value(project, release, "General", "OGChipSelectEditMenu"));
        assertEquals("39", value(project, debug, "General", "GFPUCoreSlave"));     // Cortex-M4
        assertEquals("5", value(project, debug, "General", "FPU"));                // single precision
        assertEquals("USE_HAL_DRIVER,STM32F407xx", value(project, debug, "ICCARM", "CCDefines"));
        assertEquals("USE_HAL_DRIVER", value(project, release, "ICCARM", "CCDefines"));
        // An include folder relative to the project folder gets the $PROJ_DIR$/ prefix.
        assertEquals("$PROJ_DIR$/../Core/Inc", value(project, debug, "ICCARM", "CCIncludePath2"));
        assertEquals("0", value(project, debug, "ICCARM", "CCOptLevel"));
        assertEquals("3,1", value(project, release, "ICCARM", "CCOptLevel") + "," + value(project, release, "ICCARM", "CCOptStrategy"));
        assertEquals("App.out", value(project, release, "ILINK", "IlinkOutputFile"));
        assertEquals("Debug\\bin", value(project, debug, "General", "ExePath"));
        assertEquals("Release/Obj", value(project, release, "General", "ObjPath").replace('\\', '/'));
        XPath xPath = XPathFactory.newInstance().newXPath();
        assertEquals("$PROJ_DIR$/startup_stm32f407xx.s",
                xPath.evaluate("/project/group[name='Application']/group[name='EWARM']/file/name", project));
        assertEquals("$PROJ_DIR$/../Core/Src/main.c",
                xPath.evaluate("/project/group[name='Application']/group[name='User']/file/name", project));
        assertEquals("Release", xPath.evaluate("/project/group[name='Drivers']/group[name='Trace']/file/excluded/configuration", project));
        assertEquals("2", xPath.evaluate("count(/project/group)", project));
        // The workspace refers to the project through $WS_DIR$ with a backslash separator.
        assertEquals("$WS_DIR$\\App.ewp", xPath.evaluate("/workspace/project/path", read(eww)));
        assertEquals(List.of(), result.getErrors());
    }

    /**
     * Loads a template from /templates/ on the class path through Generator's class and returns
     * the target so callers can chain it; Files.copy throws FileAlreadyExistsException if the
     * target already exists.
     */
    static Path copy(String template, Path to) throws Exception {
        try (InputStream in = Generator.class.getResourceAsStream("/templates/" + template)) {
            Files.copy(in, to);
        }
        return to;
    }

    static Document read(Path file) throws Exception {
        // A default DocumentBuilderFactory is not namespace-aware, which lets the XPath queries
        // use plain element names.
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file.toFile());
    }

    /** The texts of the states of an option, joined by commas. */
    private static String value(Document project, String query, String tool, String option) throws Exception {
        // Evaluated as a node set because one option can hold several state elements; each text is
        // joined with a comma, so two states 3 and 1 give "3,1", and no match gives an empty
        // string.
        var states = (org.w3c.dom.NodeList) XPathFactory.newInstance().newXPath()
                .evaluate(String.format(query, tool, option), project, javax.xml.xpath.XPathConstants.NODESET);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < states.getLength(); i++)
            text.append(i == 0 ? "" : ",").append(states.item(i).getTextContent());
        return text.toString();
    }
}
