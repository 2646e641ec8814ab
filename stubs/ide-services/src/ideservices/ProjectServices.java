/*
 * Stand-in for the STM32CubeIDE services plug-in, which is outside code that can't be had. It is
 * written from its one caller, parsers.STM32CubeIDEParser.setProjectSettings, and reads only what
 * that job needs: the build configurations of an Eclipse CDT project, from its .cproject. The build
 * packages it with PlugIn.properties into target/classes/ide-services-1.0.0.jar.
 */
package ideservices;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Loaded by class name, created with its public no-argument constructor and called by reflection:
 * loadProject, then every public getter this class declares (each has a Util.Setting setter of
 * the same name and type).
 */
public class ProjectServices {

    private final Map<String, Vector<String>> configs = new LinkedHashMap<>();

    /**
     * Reads the project of the given .cproject: its name is its folder's name, its configurations
     * are those of the CDT build system, in file order.
     */
    public void loadProject(String cprojectFile) throws Exception {
        File cproject = new File(cprojectFile).getAbsoluteFile();
        Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(cproject);
        NodeList names = (NodeList) XPathFactory.newInstance().newXPath().evaluate(
                "//cconfiguration/storageModule[@moduleId='cdtBuildSystem']/configuration/@name", document,
                XPathConstants.NODESET);
        Vector<String> configNames = new Vector<>();
        for (int i = 0; i < names.getLength(); i++) {
            configNames.add(names.item(i).getNodeValue());
        }
        configs.clear();
        configs.put(cproject.getParentFile().getName(), configNames);
    }

    /** Project name to its configuration names. */
    public Map<String, Vector<String>> getConfigs() {
        return configs;
    }
}
