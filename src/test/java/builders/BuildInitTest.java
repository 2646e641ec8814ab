/*
 * Builds Tool objects for a packaged STM32CubeIDE .cproject and an IAR .ewp, then checks the
 * builder each one ends with: its class, its project configurations, the chosen configuration, the
 * toolchain name, the input and output files, the install path and the plug-in folder.
 */
package builders;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import result.Result;
import selneRen.Families;
import tool.Tool;

/** The Tool constructors that take a project identify it, then configure its builder (buildInit). */
class BuildInitTest {

    /**
     * Taken from a system property set outside the test; when that property is absent this is
     * null, and the tests pass null on to Tool.
     */
    static final String JAR_FOLDER = System.getProperty("ideServices.folder");

    /**
     * Absolute file path of a class-path resource; going through a URI turns escaped characters
     * such as %20 back into plain ones.
     */
    static String resource(String path) throws Exception {
        return new File(BuildInitTest.class.getResource(path).toURI()).getPath();
    }

    @Test
    void configuresTheBuilderOfTheProject(@TempDir Path install) throws Exception {
        // Families gets a fresh Result before each test, so nothing recorded earlier carries over
        // into the status checked below.
        Families.setResult(new Result());
        String cproject = resource("/cubeide/App/.cproject");
        Tool tool = new Tool(cproject, install.toString(), "Release", JAR_FOLDER);

        STM32CubeIDEBuilder builder = assertInstanceOf(STM32CubeIDEBuilder.class, tool.getBuilder());
        assertEquals(List.of("Debug", "Release"), builder.projectConfigs);
        assertEquals("Release", builder.config);
        assertEquals("STM32CubeIDE", builder.toolchainName);
        assertEquals(cproject, builder.input);
        assertEquals(cproject, builder.output);
        assertEquals(install.toString(), builder.installPath);
        assertEquals(JAR_FOLDER, builder.jarFolder);
        // The status is still "initial", so nothing in the setup reported an error.
        assertEquals("initial", tool.getResult().getStatus());
    }

    @Test
    void aMissingInstallPathIsReportedAndSetupGoesOn(@TempDir Path dir) throws Exception {
        Families.setResult(new Result());
        String ewp = resource("/iar/Proj/EWARM/App.ewp");
        // The install folder does not exist; the builder's installPath is expected to be null
        // while the rest of the setup still completes.
        Tool tool = new Tool(ewp, dir.resolve("no-such-install").toString(), JAR_FOLDER);

        Builder builder = tool.getBuilder();
        assertNull(builder.installPath);
        assertEquals("EWARM", builder.toolchainName);
        assertEquals(List.of("Debug", "Release"), builder.projectConfigs);
        assertEquals(ewp, builder.output);
    }
}
