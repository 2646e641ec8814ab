package parsers;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import result.Result;

/**
 * Reads a SW4STM32 (AC6) project: the .cproject of one project folder (the .cproject beside the
 * file given, when that is the .project, or in the folder given). The project is known by its folder's name, which is
 * also its configuration in the converter's model, so the maps are keyed by that name twice. The
 * values are those of the first build configuration of the .cproject that holds them.
 */
public class SysWbParser extends Parser {

    private final String name;

    public SysWbParser(String projectFile, Result res) throws IOException {
        super(cproject(projectFile), res);
        name = getConfig(projectFile);
    }

    public SysWbParser(String projectFile) throws IOException {
        this(projectFile, new Result());
    }

    private static String cproject(String projectFile) {
        File file = new File(projectFile);
        if (file.isDirectory())
            return new File(file, ".cproject").getPath();
        return file.getName().equals(".cproject") ? projectFile : new File(file.getParentFile(), ".cproject").getPath();
    }

    /** The configuration of the project holding projectFile, or of the project folder given: the name of its folder. */
    public String getConfig(String projectFile) {
        File file = new File(projectFile).getAbsoluteFile();
        return (file.isDirectory() ? file : file.getParentFile()).getName();
    }

    @Override
    public Map<String, Vector<String>> getConfigs() {
        Map<String, Vector<String>> configs = new LinkedHashMap<>();
        Vector<String> names = new Vector<>();
        names.add(name);
        configs.put(name, names);
        return configs;
    }

    /** The linker script of the project's GCC linker ("Linker Script (-T)"), as written there. */
    @Override
    public Map<String, Map<String, String>> getLinkerFromProjectFile() throws IOException {
        return byName(first("//configuration//tool[@name='MCU GCC Linker' or @name='MCU G++ Linker']"
                + "/option[@name='Linker Script (-T)']", "value"));
    }

    /** The build output name: the configuration's artifactName, with ${ProjName} as the project name. */
    @Override
    public Map<String, Map<String, String>> getOutputName() throws IOException {
        String artifact = first("//configuration[@artifactName]", "artifactName");
        return byName(artifact == null ? null : artifact.replace("${ProjName}", name));
    }

    /**
     * The build output folder under "Exe", relative to the project folder: the last step of the
     * builder's buildPath, else the configuration's name.
     */
    @Override
    public Map<String, Map<String, Map<String, String>>> getOutputDirectory() throws IOException {
        String exe = first("//configuration//builder[@buildPath]", "buildPath");
        if (exe == null || exe.isEmpty()) {
            exe = first("//configuration[@name]", "name");
        } else {
            exe = exe.substring(Math.max(exe.lastIndexOf('/'), exe.lastIndexOf('\\')) + 1);
        }
        Map<String, Map<String, Map<String, String>>> outputDirectory = new LinkedHashMap<>();
        if (exe != null) {
            Map<String, String> dirs = new LinkedHashMap<>();
            dirs.put("Exe", exe);
            outputDirectory.put(name, Map.of(name, dirs));
        }
        return outputDirectory;
    }

    /** The attribute of the first element the query finds, or null. */
    private String first(String query, String attribute) throws IOException {
        try {
            NodeList nodes = (NodeList) xPath.compile(query).evaluate(xmlDocument, XPathConstants.NODESET);
            return nodes.getLength() == 0 ? null : ((Element) nodes.item(0)).getAttribute(attribute);
        } catch (XPathExpressionException e) {
            throw new IOException(e);
        }
    }

    private Map<String, Map<String, String>> byName(String value) {
        Map<String, Map<String, String>> map = new LinkedHashMap<>();
        if (value != null) {
            Map<String, String> byConfig = new LinkedHashMap<>();
            byConfig.put(name, value);
            map.put(name, byConfig);
        }
        return map;
    }
}
