/*
 * Reads a project-description XML document through the inherited xPath and xmlDocument and turns
 * its contents into maps keyed by project name and then by configuration name, for the Parser base
 * class. Two layouts are supported: files whose FileVersion parses below 3 keep everything under
 * /Project, and later ones nest each project under
 * /ScratchFile/Workspace/Project[ProjectName=...]. The constructors read the version first, then
 * the project list, then each project's configurations, then the per-configuration maps, and most
 * getters depend on those earlier results. Device-dependent items such as startup, linker, memory
 * and flasher data are looked up through Families with the device database. Most getters catch
 * XPathExpressionException, print it and return what they had gathered.
 */
package parsers;

import Util.AllNodes;
import Util.Functions;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import dalnovel.Linker;

import org.apache.xerces.dom.DocumentImpl;
import org.apache.xerces.dom.NodeIteratorImpl;
import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.traversal.NodeFilter;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import project.File;
import project.Group;
import project.IFile;
import project.IGroup;

import result.Result;

import selneRen.Families;

/**
 * Parser implementation for the scratch project format. Its getters fill and read inherited fields
 * such as projects, configs, configDeviceMap, cpuCoreMap and secureMap, so later getters depend on
 * the values the constructor stored earlier.
 */
public class FromScratchParser extends Parser {

    /**
     * Version text taken from FileVersion. Some getters compare it as an exact string ("1.0",
     * "2.0", "3.0", "4.0") and others parse it with Float.parseFloat and test it against 3. A
     * value such as "3" therefore takes the new layout in float-based getters but falls to the
     * default branch of the string switches.
     */
    private String scratchFileVersion = "1.0";
    /**
     * Set to true only by getSourceEntries, and only when the map it returns is not empty.
     */
    private boolean withSourceEntries = false;

    /**
     * Builds the parser for a file and reports into the given Result. After super has loaded the
     * document, every inherited field is filled in a fixed order, because each step reads fields
     * that earlier steps stored.
     */
    public FromScratchParser(String inFile, Result res) throws IOException {
        super(inFile, res);
        // The version must come first, because nearly every following query picks its XPath from
        // it.
        scratchFileVersion = getScratchFileVersion();
        // Projects must precede configurations, because getConfigs iterates the projects vector to
        // build its keys.
        projects = this.getProjects();
        // The configs key set drives the loops in almost every remaining getter, so it has to be
        // filled before any of them runs.
        configs = this.getConfigs();
        workspaceType = getWorkspaceType();
        structuretype = getstructuretype();
        projectStructure = this.getProjectStructure();
        // The configuration-to-device map is read later by the compiler, startup, linker, memory
        // and flasher getters.
        configDeviceMap = this.getDeviceName();
        // getCpuCoreMap also stores the map into the field itself, so the assignment here repeats
        // that store.
        cpuCoreMap = this.getCpuCoreMap();
        mainSourceRepoMap = this.getMainSourceRepo();
        // Stores the dualAsSingle values that getLinkerFiles reads later.
        dualAsSingleMap = getDualAsSingleMap();
        bootModeMap = this.getBootModeMap();
        // The secure flags per project are read later to choose a memory context and to set
        // Families.setSecureProject.
        secureMap = getSecure();
        threadSafeStrategyMap = getThreadSafeStrategy();
        // TrustZone defaults to "0". Several getters compare it with "1" or "0" to decide how to
        // derive a context.
        trustzone = getTrustZone();
        compilerLinker = getCompilerLinker();
        destinations = this.getDestinations();
        // Reads the migration flag last. It has no dependency on the earlier fields.
        IsMigrated= getIsMigrated();
    }

    /**
     * Same build sequence as the other constructor, without a Result. Any change to the order in
     * one constructor has to be mirrored here.
     */
    public FromScratchParser(String inFile) throws IOException {
        super(inFile);
        // The version is read first here for the same reason: the XPath choice in every later
        // getter depends on it.
        scratchFileVersion = getScratchFileVersion();
        projects = this.getProjects();
        configs = this.getConfigs();
        workspaceType = getWorkspaceType();
        structuretype = getstructuretype();
        projectStructure = this.getProjectStructure();
        configDeviceMap = this.getDeviceName();
        cpuCoreMap = this.getCpuCoreMap();
        mainSourceRepoMap = this.getMainSourceRepo();
        dualAsSingleMap = getDualAsSingleMap();
        bootModeMap = this.getBootModeMap();
        secureMap = getSecure();
        threadSafeStrategyMap = getThreadSafeStrategy();
        trustzone = getTrustZone();
        compilerLinker = getCompilerLinker();
        destinations = this.getDestinations();
        IsMigrated= getIsMigrated(); 
    }

    /**
     * Tries the new-layout FileVersion element first, then the old-layout one. The fallback
     * expects the /Project/FileVersion element to exist once the first query finds nothing.
     */
    public String getScratchFileVersion() {
        String fileVersion = "1.0";
        try {
            String path2FileVersion = "/ScratchFile/FileVersion";
            // A NODESET result has no nodes when the element is missing, and item(0) then returns
            // null, which selects the fallback branch.
            Node node = ((NodeList) xPath.compile(path2FileVersion).evaluate(xmlDocument, XPathConstants.NODESET)).
                    item(0);
            if (node != null) {
                fileVersion = node.getTextContent();
                return fileVersion;
            } else {
                path2FileVersion = "/Project/FileVersion";
                node = ((NodeList) xPath.compile(path2FileVersion).evaluate(xmlDocument, XPathConstants.NODESET)).item(0);
                fileVersion = node.getTextContent();
                return fileVersion;
            }
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        }
        // Reached only when compiling or evaluating the expression throws. The caller then
        // receives the default "1.0", which makes every later getter use the old /Project layout.
        return fileVersion;
    }

    @Override
    public String getWorkspaceType() {
        String wsType = "Single-project";
        try {
            String path2WorkspaceType = "/ScratchFile/Workspace/WorkspaceType";
            Node node = ((NodeList) xPath.compile(path2WorkspaceType).evaluate(xmlDocument, XPathConstants.NODESET)).
                    item(0);
            if (node == null) {
                return wsType;
            } else {
                wsType = node.getTextContent();
                return wsType;
            }
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        }
        return wsType;
    }

    @Override
    public String getstructuretype() {
        String structureType = "";
        try {
            String path2Structure = "/ScratchFile/Workspace/Structure";
            Node node = ((NodeList) xPath.compile(path2Structure).evaluate(xmlDocument, XPathConstants.NODESET)).
                    item(0);
            if (node == null) {
                return structureType;
            } else {
                structureType = node.getTextContent();
                return structureType;
            }
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        }
        return structureType;
    }
    @Override
    public String getProjectStructure() {
        String prjStructure = "Single-folder";
        try {
            String path2ProjectStructure = "/ScratchFile/Workspace/ProjectStructure";
            Node node = ((NodeList) xPath.compile(path2ProjectStructure).evaluate(xmlDocument, XPathConstants.NODESET)).
                    item(0);
            if (node == null) {
                return prjStructure;
            } else {
                prjStructure = node.getTextContent();
                return prjStructure;
            }
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        }
        return prjStructure;
    }

    @Override
    public String getWorkspacePath() throws IOException {
        try {
            String path2ProjectPath = "/ScratchFile/Workspace/WorkspacePath";
            if (scratchFileVersion.equals("2.0")) {
                path2ProjectPath = "/Project/ProjectPath";
            } else if (scratchFileVersion.equals("1.0")) {
                path2ProjectPath = "/Project/ProjectName";
            }
            // The string form of evaluate yields an empty string, not null, when the element is
            // missing.
            String projectDirectory = xPath.compile(path2ProjectPath).evaluate(xmlDocument);
            // Passes the backslash and the first character of Functions.getSeparator() to
            // Functions.changeFileStructure, mapping backslash paths onto that separator.
            projectDirectory = Functions.changeFileStructure(projectDirectory, '\\', Functions.getSeparator().charAt(0));
            if (scratchFileVersion.equals("1.0")) {
                // In version 1.0 the ProjectName element holds a path to a file, so its parent
                // directory is returned as the project directory.
                projectDirectory = Functions.getParent(projectDirectory);
            }
            return projectDirectory;
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public String getTrustZone() {
        String trustZone = "0";
        try {
            String path2TrustZone = "/ScratchFile/Workspace/TrustZone";
            Node node = ((NodeList) xPath.compile(path2TrustZone).evaluate(xmlDocument, XPathConstants.NODESET)).item(0);
            if (node == null) {
                return trustZone;
            } else {
                trustZone = node.getTextContent();
                return trustZone;
            }
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        }
        return trustZone;
    }

    @Override
    public HashMap<String, HashMap<String, String>> getHALDriverPath() {
        HashMap<String, HashMap<String, String>> halDriverPath = new HashMap<String, HashMap<String, String>>();
        try {
            String path2HalDriver = "/ScratchFile/Workspace/HAL_Driver";
            Node node = ((NodeList) xPath.compile(path2HalDriver).evaluate(xmlDocument, XPathConstants.NODESET)).item(0);
            if (node == null) {
                path2HalDriver = "/Project/HAL_Driver";
                node = ((NodeList) xPath.compile(path2HalDriver).evaluate(xmlDocument, XPathConstants.NODESET)).item(0);
            }
            if (node != null) {
                String res = node.getTextContent();
                // An empty path is not stored, so callers that test containsKey keep their
                // CMSIS-based default.
                if (!res.equals("")) {
                    if (scratchFileVersion.equals("1.0")) {
                        // In version 1.0 every occurrence of separator + Drivers + separator +
                        // CMSIS is removed. With "\" as separator, "C:\FW\Drivers\CMSIS" becomes
                        // "C:\FW".
                        res = res.replace(Functions.getSeparator() + "Drivers" + Functions.getSeparator() + "CMSIS", "");
                    }
                    // Substitutes the placeholder $USER_NAME$ with the JVM user.name property, so
                    // stored paths can refer to the current user's home tree.
                    res = res.replace("$USER_NAME$", System.getProperty("user.name"));
                    // The same resolved path is put under each configuration, because the element
                    // is not per configuration.
                    for (String projectName : configs.keySet()) {
                        HashMap<String, String> halByConfig = new HashMap<String, String>();
                        for (String configName : configs.get(projectName)) {
                            halByConfig.put(configName, res);
                        }
                        halDriverPath.put(projectName, halByConfig);
                    }
                    return halDriverPath;
                }
            }
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        }
        return halDriverPath;
    }

    @Override
    public HashMap<String, HashMap<String, String>> getCmsisPath() {
        HashMap<String, HashMap<String, String>> cmsisPathMap = new HashMap<String, HashMap<String, String>>();
        try {
            String path2CMSIS = "/ScratchFile/Workspace/CMSIS";
            Node node = ((NodeList) xPath.compile(path2CMSIS).evaluate(xmlDocument, XPathConstants.NODESET)).item(0);
            if (node == null) {
                path2CMSIS = "/Project/CMSIS";
                node = ((NodeList) xPath.compile(path2CMSIS).evaluate(xmlDocument, XPathConstants.NODESET)).item(0);
            }
            if (node != null) {
                String res = node.getTextContent();
                if (!res.equals("")) {
                    if (scratchFileVersion.equals("1.0")) {
                        res = res.replace(Functions.getSeparator() + "Drivers" + Functions.getSeparator() + "CMSIS", "");
                    }
                    for (String projectName : configs.keySet()) {
                        HashMap<String, String> cmsisByConfig = new HashMap<String, String>();
                        for (String configName : configs.get(projectName)) {
                            cmsisByConfig.put(configName, res);
                        }
                        cmsisPathMap.put(projectName, cmsisByConfig);
                    }
                    return cmsisPathMap;
                }
            }
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        }
        return cmsisPathMap;
    }

    @Override
    public Vector<String> getDestinations() {
        Vector<String> lst = new Vector<String>();
        try {
            String path2Toolchain = "/ScratchFile/Workspace/Toolchain";
            String res = xPath.compile(path2Toolchain).evaluate(xmlDocument);
            // Falls back to the old layout when the new element yields an empty string.
            if (res == null || res.equals("")) {
                path2Toolchain = "/Project/Toolchain";
                res = xPath.compile(path2Toolchain).evaluate(xmlDocument);
            }
            // String.split always returns at least one element. An empty toolchain text gives a
            // vector holding one empty string, so callers using elementAt(0) receive "" rather
            // than an exception.
            String[] parts = res.split(",");
            for (String tc : parts) {
                // Any letter case of one toolchain name is normalised to a single fixed spelling,
                // so that exact string comparisons elsewhere match.
                if (tc.toUpperCase().equals("TRUESTUDIO")) {
                    tc = "TrueSTUDIO";
                }
                lst.add(tc);
            }
            return lst;
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        }
        return lst;
    }

    /**
     * Parses the file at path s on its own with a Xerces DOMParser, without the instance document.
     * It returns the parts of the first Toolchain element found in document order, split on
     * commas. It does not normalise case and returns an empty vector when parsing fails.
     */
    public static Vector<String> getDestinations(String s) {

        Vector<String> lst = new Vector<String>();
        DOMParser parser = new DOMParser();
        try {
            // These three features stop the parser from resolving external general entities,
            // external parameter entities and external DTDs, so only the file's own content is
            // read.
            parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
            parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            // Try-with-resources closes both the reader and the stream even when parse throws. The
            // document is decoded as UTF-8.
            try (InputStream inputStream = new FileInputStream(s);
                    Reader reader = new InputStreamReader(inputStream, "UTF-8")) {
                InputSource is = new InputSource(reader);
                is.setEncoding("UTF-8");
                parser.parse(is);
            }
        } catch (SAXException | IOException e) {
            e.printStackTrace();
            return lst;
        }

        DocumentImpl document = (DocumentImpl) parser.getDocument();
        Node root = document.getDocumentElement();

        AllNodes allelements = new AllNodes();

        // SHOW_ELEMENT limits the walk to element nodes. The AllNodes instance is passed as the
        // NodeFilter, and the last argument asks for entity references to be expanded.
        NodeIteratorImpl iterator = (NodeIteratorImpl) document.createNodeIterator(root, NodeFilter.SHOW_ELEMENT, allelements, true);
        // start iteration

        for (Node current = iterator.nextNode(); current != null; current = iterator.nextNode()) {
            String toolchain = current.getNodeName();
            if (toolchain.equals("Toolchain")) {
                String tools = current.getTextContent();
                String[] parts = tools.split(",");
                lst.addAll(Arrays.asList(parts));
                // Stops at the first Toolchain element, so any later Toolchain element is ignored.
                break;
            }
        }
        return lst;

    }

    /**
     * Returns the Toolversion text parsed as a double, or 0 when the element is empty or missing.
     * A non-numeric text makes Double.parseDouble throw NumberFormatException out of the method.
     */
    public double getToolVersion() {
        try {
            String path2Version = "/ScratchFile/Workspace/Toolversion";
            String res = xPath.compile(path2Version).evaluate(xmlDocument);
            if (res == null || res.equals("")) {
                path2Version = "/Project/Toolversion";
                res = xPath.compile(path2Version).evaluate(xmlDocument);
            }
            if (res.equals("")) {
                return 0;
            }
            // The expression is evaluated again here rather than reusing res. Both evaluations
            // read the same element.
            return Double.parseDouble(xPath.compile(path2Version).evaluate(xmlDocument));
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public Vector<String> getProjects() throws IOException {
        Vector<String> projects = new Vector<String>();
        try {
            String path2ProjectName = "/ScratchFile/Workspace/Project/ProjectName";
            // Float.parseFloat turns "2.0" into 2.0, which selects the single /Project layout. A
            // non-numeric version throws NumberFormatException, which the XPath catch does not
            // handle.
            if (Float.parseFloat(scratchFileVersion) < 3) {
                path2ProjectName = "/Project/ProjectName";
            }
            NodeList nodeList
                    = (NodeList) xPath.compile(path2ProjectName).evaluate(xmlDocument, XPathConstants.NODESET);
            for (int i = 0; i < nodeList.getLength(); i++) {
                String projectName = nodeList.item(i).getTextContent();
                if (scratchFileVersion.equals("1.0")) {
                    // Separators are converted before the file name is taken, so
                    // "C:\work\Demo.prj" yields the last path segment.
                    projectName = Functions.changeFileStructure(projectName, '\\', Functions.getSeparator().charAt(0));
                    projectName = Functions.getFileName(projectName);
                }
                // getElementsByTagName searches every descendant of the enclosing Project element,
                // not only direct children.
                Node excludedNode = ((Element) nodeList.item(i).getParentNode()).getElementsByTagName("Excluded").item(0);
                if ((excludedNode != null) && (excludedNode.getTextContent().equals("true"))) {
                    if (excludedNode.getTextContent().equals("true")) {
                        // An excluded project must carry a mainSourceRepo element under the same
                        // Project. The first one found is used.
                        String mainSrcRepo = ((Element) nodeList.item(i).getParentNode()).getElementsByTagName("mainSourceRepo").item(0).getTextContent();
                        // The field holds one value, so when several projects are excluded only
                        // the last one in document order remains. A repo "Boot" and project
                        // "Loader" give "Boot\Loader".
                        excludedProjectName = mainSrcRepo + "\\" + projectName;
                    }

                } else {
                    projects.add(projectName);
                }
            }
            return projects;
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        }
        return projects;
    }

    @Override
    public Map<String, Map<String, String>> getLanguage() {
        Map<String, Map<String, String>> languageMap = new HashMap<String, Map<String, String>>();
        try {
            for (String projectName : projects) {
                Map<String, String> languageByProject = new HashMap<String, String>();
                String path2LanguageName = "";
                String path2LanguageVersion = "";
                switch (scratchFileVersion) {
                    case "1.0":
                    case "2.0":
                        path2LanguageName = "/Project/ProjectNature";
                        break;
                    case "3.0":
                        // The predicate selects the Project element whose ProjectName child text
                        // equals the current name.
                        path2LanguageName = "/ScratchFile/Workspace/Project[ProjectName='" + projectName + "']/ProjectNature";
                        break;
                    case "4.0":
                        path2LanguageName = "/ScratchFile/Workspace/Project[ProjectName='" + projectName + "']/ProjectNature/Language/Name";
                        path2LanguageVersion = "/ScratchFile/Workspace/Project[ProjectName='" + projectName + "']/ProjectNature/Language/Version";
                        break;
                    default:
                        path2LanguageName = "/Project/ProjectNature";
                        break;

                }

                Node nameNode = ((NodeList) xPath.compile(path2LanguageName).evaluate(xmlDocument, XPathConstants.NODESET)).item(0);
                // When no nature element is found the language defaults to "C".
                String languageName = "C";
                if (nameNode != null) {
                    languageName = nameNode.getTextContent();
                }
                languageByProject.put("LanguageName", languageName);

                // Only the 4.0 branch sets a version path, so other versions never put a
                // "LanguageVersion" key.
                if (!path2LanguageVersion.equals("")) {
                    Node versionNode = ((NodeList) xPath.compile(path2LanguageVersion).evaluate(xmlDocument, XPathConstants.NODESET)).item(0);
                    if (versionNode != null) {
                        String languageVersion = versionNode.getTextContent();
                        languageByProject.put("LanguageVersion", languageVersion);
                    }
                }
                languageMap.put(projectName, languageByProject);
            }
            return languageMap;
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        }
        return languageMap;
    }

    @Override
    public Map<String, Map<String, String>> getCompiler() {
        Map<String, Map<String, String>> compilerMap = new HashMap<String, Map<String, String>>();
        try {
            for (String projectName : projects) {
                Map<String, String> compilerByProject = new HashMap<String, String>();
                String path2CompilerName = "";
                String path2CompilerVersion = "";
                switch (scratchFileVersion) {
                    case "3.0":
                        path2CompilerVersion = "/ScratchFile/Workspace/Project[ProjectName='" + projectName + "']/CompilerVersion";
                        break;
                    case "4.0":
                        path2CompilerName = "/ScratchFile/Workspace/Project[ProjectName='" + projectName + "']/ProjectNature/Compiler/Name";
                        path2CompilerVersion = "/ScratchFile/Workspace/Project[ProjectName='" + projectName + "']/ProjectNature/Compiler/Version";
                        break;
                    case "1.0":
                    case "2.0":
                    default:
                        path2CompilerVersion = "/Project/CompilerVersion";
                        break;

                }

                Node versionNode = ((NodeList) xPath.compile(path2CompilerVersion).evaluate(xmlDocument, XPathConstants.NODESET)).item(0);
                String compilerVersion = null;
                // An element that is present but empty is treated the same as a missing one.
                if (versionNode != null && !(versionNode.getTextContent().equals(""))) {
                    compilerVersion = versionNode.getTextContent();
                } else {
                    compilerVersion = "V5";
                    // Uses the device of whichever entry the project's HashMap iterator returns
                    // first, which is not necessarily the first configuration in the file. The
                    // project must have at least one configuration with a non-empty device, or
                    // next() throws NoSuchElementException.
                    String deviceName = configDeviceMap.get(projectName).entrySet().iterator().next().getValue();
                    String cpuCore = null;
                    if (cpuCoreMap.get(projectName) != null && (!cpuCoreMap.get(projectName).isEmpty())) {
                        // cpucore values were rewritten when loaded: a value starting with "ARM
                        // Cortex-" has that prefix replaced by "C", so "ARM Cortex-M33" is stored
                        // as "CM33". The comparison below therefore accepts both "CM33" and
                        // "Cortex-M33".
                        cpuCore = cpuCoreMap.get(projectName).entrySet().iterator().next().getValue();
                    } else {
                        // Without a stored core, the core family is looked up by device name in
                        // devicedb through Families.getCPUFamiy.
                        cpuCore = Families.getCPUFamiy(deviceName, devicedb);
                    }
                    // "V6" applies to that core and to every listed device-name prefix. Every
                    // other device, and one the database lacks (no core), keeps "V5".
                    if ("Cortex-M33".equals(cpuCore) || "CM33".equals(cpuCore)
                            || deviceName.startsWith("STM32WL")
                            || deviceName.startsWith("STM32N6")
                            || deviceName.startsWith("STM32C0")
                            || deviceName.startsWith("STM32U0")
                            || deviceName.startsWith("STM32H7R")
                            || deviceName.startsWith("STM32H7S")
                            || deviceName.startsWith("STM32WB0")) {
                        compilerVersion = "V6";
                    }
                }
                // The version key is always present in the project's map.
                compilerByProject.put("CompilerVersion", compilerVersion);

                // The compiler name path is set only in the 4.0 branch, so other versions never
                // add "CompilerName".
                if (!path2CompilerName.equals("")) {
                    Node nameNode = ((NodeList) xPath.compile(path2CompilerName).evaluate(xmlDocument, XPathConstants.NODESET)).item(0);
                    if (nameNode != null) {
                        String compilerName = nameNode.getTextContent();
                        compilerByProject.put("CompilerName", compilerName);
                    }
                }
                compilerMap.put(projectName, compilerByProject);
            }
            return compilerMap;
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        }
        return compilerMap;
    }

    @Override
    public Map<String, String> getSecure() {
        Map<String, String> secureMap = new HashMap<String, String>();
        try {
            for (String projectName : projects) {

                String path2Secure = "/ScratchFile/Workspace/Project[ProjectName='" + projectName + "']/Secure";
                Node node = ((NodeList) xPath.compile(path2Secure).evaluate(xmlDocument, XPathConstants.NODESET)).item(0);
                if (node != null) {
                    String secure = node.getTextContent();
                    secureMap.put(projectName, secure);
                }

            }
            return secureMap;
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        }
        return secureMap;
    }

    @Override
    public Map<String, String> getDualAsSingleMap() throws IOException {
        Map<String, String> dualAsSingleMap = new HashMap<String, String>();
        try {
            for (String projectName : configs.keySet()) {
                String path2dualAsSingle = "/ScratchFile/Workspace/Project[ProjectName='" + projectName + "']/dualAsSingle";
                Node dualAsSingleNode = ((NodeList) xPath.compile(path2dualAsSingle).evaluate(xmlDocument, XPathConstants.NODESET)).item(0);
                if (dualAsSingleNode != null) {
                    String dualAsSingleValue = dualAsSingleNode.getTextContent();
                    if (!dualAsSingleValue.equals("")) {
                        dualAsSingleMap.put(projectName, dualAsSingleValue);
                    }
                }
            }
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        }
        this.dualAsSingleMap = dualAsSingleMap;
        return dualAsSingleMap;
    }

    @Override
    public Map<String, Vector<project.IGroup>> getGroups() {
        Map<String, Vector<project.IGroup>> groupsMap = new HashMap<String, Vector<project.IGroup>>();
        // The three flags record whether the file already defines Application, Drivers and
        // Drivers/CMSIS. They are reset for each project.
        boolean found_app = false;
        boolean found_dr = false;
        boolean found_cmsis = false;
        try {
            for (String projectName : configs.keySet()) {
                found_app = false;
                found_dr = false;
                found_cmsis = false;
                Vector<project.IGroup> groupsByProject = new Vector<project.IGroup>();
                String path2group = "/ScratchFile/Workspace/Project[ProjectName='" + projectName + "']/Groups/group";
                // The old layout has a single /Project/group tree, so every project receives the
                // same groups.
                if (Float.parseFloat(scratchFileVersion) < 3) {
                    path2group = "/Project/group";
                }
                NodeList groupNodes = (NodeList) xPath.compile(path2group).evaluate(xmlDocument, XPathConstants.NODESET);
                // Each pass handles one depth. After a pass, "/group" is appended, so the second
                // pass queries ".../Groups/group/group", and the loop ends when a depth has no
                // nodes.
                while (groupNodes.getLength() > 0) {
                    for (int i = 0; i < groupNodes.getLength(); i++) {
                        Node groupNode = groupNodes.item(i);
                        Group groupObj = new Group();
                        // The first "name" descendant in document order is taken, which expects a
                        // group's own name element to come before any nested group's name.
                        Node groupNameNode = ((Element) groupNode).getElementsByTagName("name").item(0);
                        String groupName = groupNameNode.getTextContent();
                        // Both backslashes and forward slashes in the name are mapped to
                        // Functions.separator.
                        groupName = Functions.changeFileStructure(groupName, '\\', 
                                Functions.separator.charAt(0));
                        groupName = Functions.changeFileStructure(groupName, '/', 
                                Functions.separator.charAt(0));
                        groupObj.setName(groupName);
                        String groupID = groupName;
                        Node groupParent = groupNode.getParentNode();
                        // Walks every ancestor and prepends the name of each one named "group".
                        // For example, CMSIS inside Drivers gets the ID "Drivers/CMSIS", and the
                        // IDs are joined with "/" whatever the platform separator is.
                        while (groupParent != null) {
                            if (groupParent.getNodeName().equals("group")) {
                                String parentName = ((Element) groupParent).getElementsByTagName("name").item(0).getTextContent();
                                groupID = parentName + "/" + groupID;
                            }
                            groupParent = groupParent.getParentNode();
                        }
                        groupObj.setGroupID(groupID);
                        // The three well-known IDs are matched exactly. A nested group called
                        // Application inside another group therefore does not set found_app.
                        if (groupID.equals("Application")) {
                            found_app = true;
                        }
                        if (groupID.equals("Drivers")) {
                            found_dr = true;
                        }
                        if (groupID.equals("Drivers/CMSIS")) {
                            found_cmsis = true;
                        }
                        // The name filter applies only at this depth, so groups with the same name
                        // at the same depth return each other's files. The parent check below
                        // keeps only the files directly inside groupNode.
                        String path2groupfile = path2group + "[name='" + groupName + "']/file";
                        NodeList groupFileNodes = (NodeList) xPath.compile(path2groupfile).evaluate(xmlDocument, XPathConstants.NODESET);
                        if (groupFileNodes.getLength() > 0) {
                            groupObj.setFiles(new Vector<project.IFile>());
                            for (int j = 0; j < groupFileNodes.getLength(); j++) {
                                Node groupFileNode = groupFileNodes.item(j);
                                if (groupFileNode.getParentNode().equals(groupNode)) {
                                    File fileObj = new File();
                                    Node groupFileNameNode = ((Element) groupFileNode).getElementsByTagName("name").item(0);
                                    if (groupFileNameNode != null) {
                                        String groupFilePath = groupFileNameNode.getTextContent();
                                        String groupFilePath_transform = Functions.changeFileStructure(groupFilePath, '\\', 
                                                Functions.separator.charAt(0));
                                        groupFilePath_transform = Functions.changeFileStructure(groupFilePath_transform, '/', 
                                                Functions.separator.charAt(0));
                                        // In a Multi-folder structure a relative path gains one
                                        // more level: with "/" as separator, "../Src/a.c" becomes
                                        // "../../Src/a.c".
                                        if (projectStructure.equals("Multi-folder") && groupFilePath_transform.startsWith("..")) {
                                            groupFilePath_transform = ".." + Functions.separator + groupFilePath_transform;
                                        }
                                        // The extension is taken from the path as written in the
                                        // document, before separators are rewritten.
                                        String extension = Functions.getExtension(groupFilePath);
                                        // One .cpp file is enough to replace the project's entry
                                        // in the inherited language map with a new map holding
                                        // only LanguageName "Cpp". Any version entry set earlier
                                        // is dropped.
                                        if (extension.equals(".cpp")) {
                                            Map<String, String> languageByProject = new HashMap<String, String>();
                                            languageByProject.put("LanguageName", "Cpp");
                                            language.put(projectName, languageByProject);
                                        }
                                        // Extensions map to type codes "1", "4" and "5". Any other
                                        // extension leaves the file type unset.
                                        switch (extension) {
                                            case ".c":
                                            case ".cpp":
                                                fileObj.setType("1");
                                                break;
                                            case ".a":
                                            case ".lib":
                                                fileObj.setType("4");
                                                break;
                                            case ".txt":
                                                fileObj.setType("5");
                                                break;

                                        }
                                        fileObj.setPath(groupFilePath_transform);
                                        fileObj.setName(Functions.getFileName(groupFilePath_transform));
                                        // The predicate uses the untransformed path, because it
                                        // has to match the text stored in the document.
                                        String path2excludedCfg_f = path2groupfile + "[name='" + groupFilePath + "']/excluded/configuration";
                                        NodeList excludedCfgNodes_f = (NodeList) xPath.compile(path2excludedCfg_f).evaluate(xmlDocument, XPathConstants.NODESET);
                                        if (excludedCfgNodes_f.getLength() > 0) {
                                            fileObj.setExcludedConfigs(new Vector<String>());
                                            for (int k = 0; k < excludedCfgNodes_f.getLength(); k++) {
                                                fileObj.getExcludedConfigs().add(excludedCfgNodes_f.item(k).getTextContent());
                                            }
                                        }
                                        // Files without a name child are skipped and are never
                                        // added to the group.
                                        groupObj.getFiles().add(fileObj);
                                    }
                                }
                            }
                        }

                        // Group-level exclusions use the same depth-and-name filter. Same-named
                        // groups at one depth therefore receive the union of their excluded
                        // configurations.
                        String path2excludedCfg_g = path2group + "[name='" + groupName + "']/excluded/configuration";
                        NodeList excludedCfgNodes_g = (NodeList) xPath.compile(path2excludedCfg_g).evaluate(xmlDocument, XPathConstants.NODESET);
                        if (excludedCfgNodes_g.getLength() > 0) {
                            groupObj.setExcludedConfigs(new Vector<String>());
                            for (int k = 0; k < excludedCfgNodes_g.getLength(); k++) {
                                groupObj.getExcludedConfigs().add(excludedCfgNodes_g.item(k).getTextContent());
                            }
                        }

                        // insertGroup either merges this group into an existing one with the same
                        // ID or attaches it under its parent, so parent groups must already be in
                        // the tree. The depth-by-depth loop guarantees that.
                        insertGroup(groupObj, groupsByProject);
                    }
                    path2group = path2group + "/group";
                    groupNodes = (NodeList) xPath.compile(path2group).evaluate(xmlDocument, XPathConstants.NODESET);
                }
                // The default groups are added only when the project defined at least one group. A
                // project with none keeps an empty vector.
                if (!groupsByProject.isEmpty()) {
                    // Application is added without files, and the sort below moves it into name
                    // order.
                    if (!found_app) {
                        IGroup grp_app = new Group();
                        grp_app.setName("Application");
                        grp_app.setGroupID("Application");
                        groupsByProject.add(grp_app);
                    }
                    if (found_dr) {
                        // When Drivers exists without CMSIS, a CMSIS subgroup is inserted at the
                        // front of the top-level Drivers group's subgroups. Only a top-level group
                        // can match, because the loop does not descend.
                        if (!found_cmsis) {
                            for (IGroup grp : groupsByProject) {
                                Group cmsisGrp = new Group();
                                cmsisGrp.setName("CMSIS");
                                cmsisGrp.setGroupID("Drivers/CMSIS");
                                if (grp.getName().equals("Drivers")) {
                                    if (grp.getSubGroups() != null) {
                                        grp.getSubGroups().insertElementAt(cmsisGrp, 0);
                                    } else {
                                        grp.setSubGroups(new Vector<project.IGroup>());
                                        grp.getSubGroups().add(cmsisGrp);
                                    }
                                }
                            }
                        }
                    } else {
                        // With no Drivers group at all, one is created with an empty CMSIS child,
                        // so every non-empty project ends up with a Drivers/CMSIS path.
                        Group grp_dr = new Group();
                        grp_dr.setName("Drivers");
                        grp_dr.setGroupID("Drivers");
                        Group cmsisGrp = new Group();
                        cmsisGrp.setName("CMSIS");
                        cmsisGrp.setGroupID("Drivers/CMSIS");
                        grp_dr.setSubGroups(new Vector<project.IGroup>());
                        grp_dr.getSubGroups().add(cmsisGrp);
                        groupsByProject.add(grp_dr);
                    }
                }
                // Exclusions are pushed down before sorting. Sorting reorders only the top level
                // and does not affect inheritance.
                forwardExcluded(groupsByProject);
                groupsByProject = sortGroups(groupsByProject);
                groupsMap.put(projectName, groupsByProject);
            }
            return groupsMap;
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        } catch (IOException ex) {
            // An IOException raised inside the loop is logged at SEVERE, and the projects
            // completed so far are returned.
            Logger.getLogger(FromScratchParser.class.getName()).log(Level.SEVERE, null, ex);
        }
        return groupsMap;
    }

    /**
     * Sorts the vector in place by name with String.compareTo, which is case-sensitive: "Drivers"
     * sorts before "app", because capitals come first. Nested subgroups keep their order, and the
     * same vector is returned.
     */
    private Vector<project.IGroup> sortGroups(Vector<project.IGroup> groups) {
        if (groups.size() > 0) {
            Collections.sort(groups, new Comparator<project.IGroup>() {
                @Override
                public int compare(IGroup object1, IGroup object2) {
                    return object1.getName().compareTo(object2.getName());
                }
            });
        }
        return groups;
    }

    /**
     * Recursively copies each group's excluded configurations into every direct subgroup, then
     * recurses. Exclusions therefore reach every descendant: if Drivers excludes "Release", CMSIS
     * and its children also list "Release". Lists are appended without removing repeats.
     */
    private void forwardExcluded(Vector<project.IGroup> groups) {
        for (project.IGroup group : groups) {
            if (group.getExcludedConfigs() != null) {
                if (group.getSubGroups() != null) {
                    for (project.IGroup subGrp : group.getSubGroups()) {
                        // A subgroup without its own list gets a new vector first, so the
                        // inherited values have somewhere to go.
                        if (subGrp.getExcludedConfigs() == null) {
                            subGrp.setExcludedConfigs(new Vector<String>());
                        }
                        subGrp.getExcludedConfigs().addAll(group.getExcludedConfigs());
                    }
                    forwardExcluded(group.getSubGroups());
                }
            } else {
                // A group without exclusions still recurses, so exclusions set deeper in the tree
                // are forwarded as well.
                if (group.getSubGroups() != null) {
                    forwardExcluded(group.getSubGroups());
                }
            }
        }
    }

    /**
     * Adds groupObj to the tree under groups. An existing group with the same ID anywhere in the
     * tree absorbs its files instead. Otherwise the group is attached under the group whose ID
     * plus "/" plus its name equals its ID. It is appended at this level when no parent matches.
     */
    private void insertGroup(IGroup groupObj, Vector<project.IGroup> groups) {
        IGroup foundGroup = groupExist(groupObj.getGroupID(), groups);
        if (foundGroup == null) {
            // The outer loop completes in one pass, because the fallback after the for loop always
            // sets insert.
            boolean insert = false;
            if (!groups.isEmpty()) {
                while (!insert) {
                    for (IGroup grp : groups) {
                        // Example: inserting "Include" with ID "Drivers/CMSIS/Include" into
                        // [Drivers]. The test "Drivers/Include" does not match, but
                        // "/Drivers/CMSIS/" contains "/Drivers", so the call recurses into
                        // Drivers' subgroups, where "Drivers/CMSIS" + "/Include" matches.
                        String test = grp.getGroupID() + "/" + groupObj.getName();
                        if (!test.equals(groupObj.getGroupID())) {
                            // Removes the trailing name from the ID and checks whether what
                            // remains contains this group's ID, which tells whether grp is an
                            // ancestor farther up.
                            if (("/" + groupObj.getGroupID()).replaceAll(groupObj.getName() + "$", "").contains("/" + grp.getGroupID())) {
                                if (grp.getSubGroups() != null) {
                                    insertGroup(groupObj, grp.getSubGroups());
                                    insert = true;
                                }
                            }
                        } else {
                            // The parent's subgroup vector is created lazily the first time a
                            // child arrives.
                            if (grp.getSubGroups() == null) {
                                grp.setSubGroups(new Vector<project.IGroup>());
                            }
                            grp.getSubGroups().add(groupObj);
                            insert = true;
                            break;
                        }
                    }
                    if (!insert) {
                        groups.add(groupObj);
                        insert = true;
                    }
                }
            } else {
                groups.add(groupObj);
            }
        } else {
            // Merging keeps the existing group and adds only files whose name is not already in
            // it.
            if (groupObj.getFiles() != null) {
                for (IFile f : groupObj.getFiles()) {
                    if (!fileExistInGroup(f.getName(), foundGroup)) {
                        foundGroup.getFiles().add(f);
                    }
                }
            }
            // Subgroups carried by the merged object are inserted one by one from the same level,
            // so each finds its own place by ID.
            if (groupObj.getSubGroups() != null) {
                for (IGroup subG : groupObj.getSubGroups()) {
                    insertGroup(subG, groups);
                }
            }
        }
    }

    /**
     * Matches by file name only. Two files named "main.c" from different folders count as the same
     * file, and only the first one is kept.
     */
    private boolean fileExistInGroup(String fileName, IGroup groupObj) {
        for (IFile f : groupObj.getFiles()) {
            if (f.getName().equals(fileName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Depth-first search by full group ID, returning the first match or null. An ID matched at
     * this level stops the search before descending further.
     */
    private IGroup groupExist(String groupID, Vector<project.IGroup> groups) {
        IGroup groupExist = null;
        for (IGroup grp : groups) {
            if (grp.getGroupID().equals(groupID)) {
                groupExist = grp;
                break;
            } else if (grp.getSubGroups() != null) {
                groupExist = groupExist(groupID, grp.getSubGroups());
                if (groupExist != null) {
                    break;
                }
            }
        }
        return groupExist;
    }

    @Override
    public Map<String, Map<String, Map<String, Vector<String>>>> getSourceEntries() {
        Map<String, Map<String, Map<String, Vector<String>>>> sourceEntriesMap = new HashMap<String, Map<String, Map<String, Vector<String>>>>();
        try {
            for (String projectName : configs.keySet()) {
                Map<String, Map<String, Vector<String>>> sourceEntriesByConfig = new LinkedHashMap<String, Map<String, Vector<String>>>();
                for (String configName : configs.get(projectName)) {
                    String path2sourceEntry = "/ScratchFile/Workspace/Project[ProjectName='" + projectName + "']/sourceEntries/sourceEntry";
                    if (Float.parseFloat(scratchFileVersion) < 3) {
                        path2sourceEntry = "/Project/sourceEntries/sourceEntry";
                    }
                    NodeList nodeList = (NodeList) xPath.compile(path2sourceEntry).evaluate(xmlDocument, XPathConstants.NODESET);
                    LinkedHashMap<String, Vector<String>> sourceEntry_excludes = new LinkedHashMap<String, Vector<String>>();
                    for (int i = 0; i < nodeList.getLength(); i++) {
                        Node sourceEntryNode = nodeList.item(i);
                        String sourceEntryName = "";
                        // Requires an element with at least one child node (whitespace text
                        // counts) before reading its first "name" descendant. Other nodes leave
                        // the name empty and are skipped.
                        if (sourceEntryNode.getNodeType() == Node.ELEMENT_NODE && sourceEntryNode.getFirstChild() != null) {
                            sourceEntryName = ((Element) sourceEntryNode).getElementsByTagName("name").item(0).getTextContent();
                        }
                        if (!sourceEntryName.equals("")) {
                            String path2excluded = "/ScratchFile/Workspace/Project[ProjectName='" + projectName
                                    + "']/sourceEntries/sourceEntry[name='" + sourceEntryName + "']/excluded[configuration='" + configName + "']";
                            if (Float.parseFloat(scratchFileVersion) < 3) {
                                path2excluded = "/Project/sourceEntries/sourceEntry[name='" + sourceEntryName + "']/excluded[configuration='" + configName + "']";
                            }
                            Node excludedEntryNode = ((NodeList) xPath.compile(path2excluded).evaluate(xmlDocument, XPathConstants.NODESET)).item(0);
                            // An entry is kept only when it is not excluded for this
                            // configuration.
                            if (excludedEntryNode == null) {
                                // An entry already present under the same key is not read again.
                                if (!sourceEntry_excludes.containsKey(sourceEntryName)) {
                                    Vector<String> sourceEntry_excludedFiles = new Vector<String>();
                                    String path2excludedFiles = "/ScratchFile/Workspace/Project[ProjectName='" + projectName
                                            + "']/sourceEntries/sourceEntry[name='" + sourceEntryName + "']/file/excluded[configuration='" + configName + "']";
                                    if (Float.parseFloat(scratchFileVersion) < 3) {
                                        path2excludedFiles = "/Project/sourceEntries/sourceEntry[name='" + sourceEntryName + "']/file/excluded[configuration='" + configName + "']";
                                    }
                                    NodeList excludedFileNodes = (NodeList) xPath.compile(path2excludedFiles).evaluate(xmlDocument, XPathConstants.NODESET);
                                    for (int j = 0; j < excludedFileNodes.getLength(); j++) {

                                        // The matched node is the excluded element, so its parent
                                        // is the file element that carries the name.
                                        Node excludedFileNode = excludedFileNodes.item(j).getParentNode();
                                        String excludedFileName = "";
                                        if (excludedFileNode.getNodeType() == Node.ELEMENT_NODE && excludedFileNode.getFirstChild() != null) {
                                            excludedFileName = ((Element) excludedFileNode).getElementsByTagName("name").item(0).getTextContent();
                                        }
                                        if (!excludedFileName.equals("")) {
                                            excludedFileName = Functions.changeFileStructure(excludedFileName, '\\',
                                                    Functions.getSeparator().charAt(0));
                                            sourceEntry_excludedFiles.add(excludedFileName);
                                        }
                                    }
                                    // The entry name is converted to the local separator before it
                                    // becomes the key. The excluded-file paths were converted the
                                    // same way above.
                                    sourceEntryName = Functions.changeFileStructure(sourceEntryName, '\\',
                                            Functions.getSeparator().charAt(0));
                                    sourceEntry_excludes.put(sourceEntryName, sourceEntry_excludedFiles);
                                }
                            }
                        }
                    }
                    if (!sourceEntry_excludes.isEmpty()) {
                        // The "startup" key is always added last, with no excluded files. Because
                        // the map is a LinkedHashMap, it follows the entries read from the file.
                        String startupFolder = "startup";
                        sourceEntry_excludes.put(startupFolder, new Vector<String>());
                        sourceEntriesByConfig.put(configName, sourceEntry_excludes);
                    }
                }
                if (!sourceEntriesByConfig.isEmpty()) {
                    sourceEntriesMap.put(projectName, sourceEntriesByConfig);
                }
            }
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        }
        if (!sourceEntriesMap.isEmpty()) {
            // Records that source entries were found, for any later caller of the flag.
            withSourceEntries = true;
        }
        return sourceEntriesMap;
    }

    @Override
    public Map<String, Vector<String>> getFilesToRemove() {
        Map<String, Vector<String>> filesToRemove = new HashMap<String, Vector<String>>();
        try {
            for (String projectName : projects) {
                Vector<String> files2Rm = new Vector<String>();
                String path2FilesToRemove = "/ScratchFile/Workspace/Project[ProjectName='" + projectName + "']/filestoremove/file/name";
                if (Float.parseFloat(scratchFileVersion) < 3) {
                    path2FilesToRemove = "/Project/filestoremove/file/name";
                }
                NodeList nodeList = (NodeList) xPath.compile(path2FilesToRemove).evaluate(xmlDocument, XPathConstants.NODESET);
                if (nodeList != null && nodeList.getLength() > 0) {
                    for (int i = 0; i < nodeList.getLength(); i++) {
                        String file2rm = nodeList.item(i).getTextContent();
                        // The regex replacements remove every space and line feed. Tabs and
                        // carriage returns are left in place.
                        file2rm = file2rm.replaceAll(" ", "");
                        file2rm = file2rm.replaceAll("\n", "");
                        file2rm = Functions.changeFileStructure(file2rm, '\\', Functions.
                                getSeparator().charAt(0));
                        files2Rm.add(file2rm);
                    }
                }
                filesToRemove.put(projectName, files2Rm);
            }
            return filesToRemove;
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        }
        return filesToRemove;
    }

    @Override
    public Map<String, Vector<String>> getSourceEntriesToRemove() throws IOException {
        Map<String, Vector<String>> sourceEntriesToRemove = new HashMap<String, Vector<String>>();
        try {
            for (String projectName : projects) {
                Vector<String> sources2Rm = new Vector<String>();
                String path2SourceEntriesToRemove = "/ScratchFile/Workspace/Project[ProjectName='" + projectName + "']/sourceEntriesToRemove/sourceEntry";
                NodeList nodeList = (NodeList) xPath.compile(path2SourceEntriesToRemove).evaluate(xmlDocument, XPathConstants.NODESET);
                if (nodeList != null && nodeList.getLength() > 0) {
                    for (int i = 0; i < nodeList.getLength(); i++) {
                        String src2rm = nodeList.item(i).getTextContent();
                        src2rm = src2rm.replaceAll(" ", "");
                        src2rm = src2rm.replaceAll("\n", "");
                        src2rm = Functions.changeFileStructure(src2rm, '\\', Functions.
                                getSeparator().charAt(0));
                        sources2Rm.add(src2rm);
                    }
                }
                sourceEntriesToRemove.put(projectName, sources2Rm);
            }
            return sourceEntriesToRemove;
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        }
        return sourceEntriesToRemove;
    }

    @Override
    public Map<String, Vector<String>> getConfigs() {
        Map<String, Vector<String>> configsMap = new HashMap<String, Vector<String>>();
        try {
            for (String projectName : projects) {
                Vector<String> configs = new Vector<String>();
                String path2configs = "/ScratchFile/Workspace/Project[ProjectName='" + projectName + "']/configs/config/name";
                if (Float.parseFloat(scratchFileVersion) < 3) {
                    path2configs = "/Project/configs/config/name";
                }
                NodeList nodeList = (NodeList) xPath.compile(path2configs).evaluate(xmlDocument, XPathConstants.NODESET);
                for (int i = 0; i < nodeList.getLength(); i++) {
                    String configName = nodeList.item(i).getTextContent();
                    configs.add(configName);
                }
                configsMap.put(projectName, configs);
            }
            return configsMap;
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        }
        return configsMap;
    }

    @Override
    public Map<String, Map<String, String>> getDeviceName() {
        Map<String, Map<String, String>> deviceMap = new HashMap<String, Map<String, String>>();
        try {
            for (String projectName : configs.keySet()) {
                Map<String, String> deviceByConfig = new HashMap<String, String>();
                for (String configName : configs.get(projectName)) {
                    String path2device = "/ScratchFile/Workspace/Project[ProjectName='" + projectName + "']/configs/config[name='" + configName + "']/device";
                    if (Float.parseFloat(scratchFileVersion) < 3) {
                        path2device = "/Project/configs/config[name='" + configName + "']/device";
                    }
                    Node deviceNode = ((NodeList) xPath.compile(path2device).evaluate(xmlDocument, XPathConstants.NODESET)).
                            item(0);
                    if (deviceNode != null) {
                        String deviceValue = deviceNode.getTextContent();
                        if (!deviceValue.equals("")) {
                            deviceByConfig.put(configName, deviceValue);
                        }
                    }
                }
                deviceMap.put(projectName, deviceByConfig);
            }
            return deviceMap;
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        }
        return deviceMap;
    }

    @Override
    public Map<String, Map<String, String>> getMainSourceRepo() {
        Map<String, Map<String, String>> mainSourceRepoMap = new HashMap<String, Map<String, String>>();
        try {
            for (String projectName : configs.keySet()) {
                Map<String, String> mainSourceRepoByConfig = new HashMap<String, String>();
                for (String configName : configs.get(projectName)) {
                    String path2mainSourceRepo = "/ScratchFile/Workspace/Project[ProjectName='" + projectName + "']/configs/config[name='" + configName + "']/mainSourceRepo";
                    Node mainSourceRepoNode = ((NodeList) xPath.compile(path2mainSourceRepo).evaluate(xmlDocument, XPathConstants.NODESET)).
                            item(0);
                    if (mainSourceRepoNode != null) {
                        String mainSourceRepoValue = mainSourceRepoNode.getTextContent();
                        if (!mainSourceRepoValue.equals("")) {
                            mainSourceRepoByConfig.put(configName, mainSourceRepoValue);
                        }
                    }
                }
                mainSourceRepoMap.put(projectName, mainSourceRepoByConfig);
            }
            return mainSourceRepoMap;
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        }
        return mainSourceRepoMap;
    }

    @Override
    public Map<String, Map<String, String>> getCpuCoreMap() throws IOException {
        Map<String, Map<String, String>> cpuCoreMap = new HashMap<String, Map<String, String>>();
        try {
            for (String projectName : configs.keySet()) {
                Map<String, String> cpuCoreByConfig = new HashMap<String, String>();
                for (String configName : configs.get(projectName)) {
                    String path2cpuCore = "/ScratchFile/Workspace/Project[ProjectName='" + projectName + "']/configs/config[name='" + configName + "']/cpucore";
                    if (Float.parseFloat(scratchFileVersion) < 3) {
                        path2cpuCore = "/Project/configs/config[name='" + configName + "']/cpucore";
                    }
                    Node cpuCoreNode = ((NodeList) xPath.compile(path2cpuCore).evaluate(xmlDocument, XPathConstants.NODESET)).item(0);
                    if (cpuCoreNode != null) {
                        String cpuCoreValue = cpuCoreNode.getTextContent();
                        // The replace happens before the emptiness test, so a value consisting
                        // only of the prefix becomes "C" and is kept.
                        cpuCoreValue = cpuCoreValue.replace("ARM Cortex-", "C");
                        if (!cpuCoreValue.equals("")) {
                            cpuCoreByConfig.put(configName, cpuCoreValue);
                        }
                    }
                }
                cpuCoreMap.put(projectName, cpuCoreByConfig);
            }
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        }
        this.cpuCoreMap = cpuCoreMap;
        return cpuCoreMap;
    }

    @Override
    public Map<String, Map<String, String>> getCpuClock() {
        Map<String, Map<String, String>> cpuClockMap = new HashMap<String, Map<String, String>>();
        try {
            for (String projectName : configs.keySet()) {
                Map<String, String> cpuClockByConfig = new HashMap<String, String>();
                for (String configName : configs.get(projectName)) {
                    String path2cpuClock = "/ScratchFile/Workspace/Project[ProjectName='" + projectName + "']/configs/config[name='" + configName + "']/cpuclock";
                    if (Float.parseFloat(scratchFileVersion) < 3) {
                        path2cpuClock = "/Project/configs/config[name='" + configName + "']/cpuclock";
                    }
                    Node cpuClockNode = ((NodeList) xPath.compile(path2cpuClock).evaluate(xmlDocument, XPathConstants.NODESET)).item(0);
                    if (cpuClockNode != null) {
                        String cpuClockValue = cpuClockNode.getTextContent();
                        if (!cpuClockValue.equals("")) {
                            cpuClockByConfig.put(configName, cpuClockValue);
                        }
                    }
                }
                cpuClockMap.put(projectName, cpuClockByConfig);
            }
            return cpuClockMap;
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        }
        return cpuClockMap;
    }

    @Override
    public Map<String, Map<String, String>> getBootModeMap() throws IOException {
        Map<String, Map<String, String>> bootModeMap = new HashMap<String, Map<String, String>>();
        try {
            for (String projectName : configs.keySet()) {
                Map<String, String> bootModeByConfig = new HashMap<String, String>();
                for (String configName : configs.get(projectName)) {
                    String path2bootMode = "/ScratchFile/Workspace/Project[ProjectName='" + projectName + "']/configs/config[name='" + configName + "']/bootmode";
                    if (Float.parseFloat(scratchFileVersion) < 3) {
                        path2bootMode = "/Project/configs/config[name='" + configName + "']/bootmode";
                    }
                    Node bootModeNode = ((NodeList) xPath.compile(path2bootMode).evaluate(xmlDocument, XPathConstants.NODESET)).item(0);
                    if (bootModeNode != null) {
                        String bootModeValue = bootModeNode.getTextContent();
                        if (!bootModeValue.equals("")) {
                            bootModeByConfig.put(configName, bootModeValue);
                        }
                    }
                }
                bootModeMap.put(projectName, bootModeByConfig);
            }
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        }
        this.bootModeMap = bootModeMap;
        return bootModeMap;
    }

    @Override
    public Map<String, Map<String, String>> getSecure_nsclibPathMap() throws IOException {
        Map<String, Map<String, String>> secure_nsclibPathMap = new HashMap<String, Map<String, String>>();
        try {
            for (String projectName : configs.keySet()) {
                Map<String, String> secure_nsclibPathByConfig = new HashMap<String, String>();
                for (String configName : configs.get(projectName)) {
                    String path2Secure_nsclibPath = "/ScratchFile/Workspace/Project[ProjectName='" + projectName + "']/configs/config[name='" + configName + "']/ExePath";
                    Node secure_nsclibPathNode = ((NodeList) xPath.compile(path2Secure_nsclibPath).evaluate(xmlDocument, XPathConstants.NODESET)).item(0);
                    if (secure_nsclibPathNode != null) {
                        String secure_nsclibPathValue = secure_nsclibPathNode.getTextContent();
                        if (!secure_nsclibPathValue.equals("")) {
                            if (projectStructure.equals("Multi-folder") && secure_nsclibPathValue.startsWith("..")) {
                                secure_nsclibPathValue = ".." + Functions.separator + secure_nsclibPathValue;
                            }
                            secure_nsclibPathByConfig.put(configName, secure_nsclibPathValue);
                        }
                    }
                }
                secure_nsclibPathMap.put(projectName, secure_nsclibPathByConfig);
            }
            return secure_nsclibPathMap;
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        }
        return secure_nsclibPathMap;
    }

    @Override
    public Map<String, LinkedHashMap<String, LinkedHashMap<String, Vector<String>>>> getMemoryRegions() throws IOException {
        Map<String, LinkedHashMap<String, LinkedHashMap<String, Vector<String>>>> memRegMap = new LinkedHashMap<String, LinkedHashMap<String, LinkedHashMap<String, Vector<String>>>>();
        String db = getDeviceDataBase();
        // Uses the first destination, which getDestinations always supplies, possibly as "".
        String toolchain = this.getDestinations().elementAt(0);
        for (String projectName : configs.keySet()) {
            LinkedHashMap<String, LinkedHashMap<String, Vector<String>>> memRegByconfig = new LinkedHashMap<String, LinkedHashMap<String, Vector<String>>>();
            for (String configName : configs.get(projectName)) {
                LinkedHashMap<String, Vector<String>> memoryRegions = new LinkedHashMap<String, Vector<String>>();
                // This try covers one configuration, so an XPath failure leaves that configuration
                // with an empty region map and moves on to the next.
                try {
                    String path2ForceLinkerUpdate = "/ScratchFile/Workspace/Project[ProjectName='" + projectName + "']/configs/config[name='" + configName + "']/ForceLinkerUpdate";
                    Node forceLinkerUpdateNode = ((NodeList) xPath.compile(path2ForceLinkerUpdate).evaluate(xmlDocument, XPathConstants.NODESET)).item(0);
                    if (forceLinkerUpdateNode != null && forceLinkerUpdateNode.getTextContent().equals("true")) {
                        // Sets the static flag Linker.mmtActivated. Nothing here resets it, so it
                        // stays true for every later configuration and call.
                        Linker.mmtActivated = true;
                        String path2memory = "/ScratchFile/Workspace/Project[ProjectName='" + projectName + "']/configs/config[name='" + configName + "']/memories/memory";
                        NodeList memoryNodes = (NodeList) xPath.compile(path2memory).evaluate(xmlDocument, XPathConstants.NODESET);
                        if (memoryNodes != null & memoryNodes.getLength() > 0) {
                            for (int j = 0; j < memoryNodes.getLength(); j++) {
                                Node memoryNode = memoryNodes.item(j);
                                // The name, access, start and size attributes must all be present.
                                // A missing one makes getNamedItem return null and the call fails.
                                String memName = memoryNode.getAttributes().getNamedItem("name").getTextContent();
                                String memAccess = memoryNode.getAttributes().getNamedItem("access").getTextContent();
                                String memStart = memoryNode.getAttributes().getNamedItem("start").getTextContent();
                                // Example: name="RAM" access="rw" start="0x100" size="0x40"
                                // without isDefaultReg gives RAM → ["rw", "0x100", "0x40",
                                // "false"].
                                String memSize = memoryNode.getAttributes().getNamedItem("size").getTextContent();
                                Vector<String> memInfo = new Vector<String>();
                                memInfo.add(memAccess);
                                memInfo.add(memStart);
                                memInfo.add(memSize);
                                if (memoryNode.getAttributes().getNamedItem("isDefaultReg") != null) {
                                    String memDefaultName = memoryNode.getAttributes().getNamedItem("isDefaultReg").getTextContent();
                                    memInfo.add(memDefaultName);
                                } else {
                                    memInfo.add("false");
                                }
                                // Only the presence of isThreadx matters. Any value, even "false",
                                // adds a fifth element "true".
                                if(memoryNode.getAttributes().getNamedItem("isThreadx") != null){ 
                                    memInfo.add("true");
                                }
                                // A repeated name replaces the earlier vector but keeps the
                                // earlier position, because LinkedHashMap keeps the order of first
                                // insertion.
                                memoryRegions.put(memName, memInfo);
                            }
                        }
                        memRegByconfig.put(configName, memoryRegions);
                    } else {
                        // The context starts as the stored core value and is derived only when no
                        // core is set and TrustZone is "1".
                        String mcu = configDeviceMap.get(projectName).get(configName);
                        String context = cpuCoreMap.get(projectName).get(configName);
                        // in case the context for secure cpu is null
                        if (context == null && trustzone.equals("1")) {
                            // The secure flag decides first, unless the device name starts with
                            // the one excluded prefix. In that case the checks on the main source
                            // repo values below apply.
                            if (secureMap.containsKey(projectName) && (!mcu.startsWith("STM32N6"))) {
                                if (secureMap.get(projectName).equals("0")) {
                                    context = "NonSecure";
                                } else {
                                    context = "Secure";
                                }
                            } else if (getMainSourceRepo().get(projectName).containsValue("ExtMemLoader")) {
                                context = "ExtMemLoader";
                            } else if (getMainSourceRepo().get(projectName).containsValue("FSBL")) {
                                context = "FSBL";
                            } else if (getMainSourceRepo().get(projectName).containsValue("AppliSecure")) {
                                context = "AppliSecure";
                            } else if (getMainSourceRepo().get(projectName).containsValue("Appli")) {
                                context = "Appli";
                            } else if (getMainSourceRepo().get(projectName).containsValue("AppliNonSecure")) {
                                context = "AppliNonSecure";
                            } else if (getMainSourceRepo() != null && getMainSourceRepo().isEmpty()) {
                                context = getMainSourceRepo().get(projectName).get(getConfigs().get(projectName).firstElement());
                            } else {
                                // When nothing else matches, the project name itself is used as
                                // the context.
                                context = projectName;
                            }
                        }
                        try {
                            // Families.memoryInterface is static and is only assigned when this
                            // configuration has an entry. Otherwise it keeps the value set for a
                            // previous configuration.
                            Map<String, Map<String, String>> memAccessInterface = getMemoryAccessInterface();
                            if (!memAccessInterface.isEmpty() && memAccessInterface.containsKey(projectName)) {
                                if (memAccessInterface.get(projectName).containsKey(configName)) {
                                    Families.memoryInterface = memAccessInterface.get(projectName).get(configName);
                                }
                            }
                            // The four-argument lookup is used when a context is known, and the
                            // three-argument device-and-toolchain lookup otherwise.
                            if (context != null) {
                                memoryRegions = Families.getMemRegions(mcu, context, toolchain, db);
                            } else {
                                memoryRegions = Families.getMemRegions(mcu, toolchain, db);
                            }
                        } catch (XPathExpressionException ex) {
                            Logger.getLogger(FromScratchParser.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                } catch (XPathExpressionException ex) {
                    Logger.getLogger(FromScratchParser.class.getName()).log(Level.SEVERE, null, ex);
                }
                // The map is stored even when empty, for example after a caught exception, so each
                // configuration always has a key.
                memRegByconfig.put(configName, memoryRegions);
            }
            memRegMap.put(projectName, memRegByconfig);
        }
        return memRegMap;
    }

    @Override
    public Map<String, LinkedHashMap<String, LinkedHashMap<String, Vector<String>>>> getReservedMemoryRegions() throws IOException {
        Map<String, LinkedHashMap<String, LinkedHashMap<String, Vector<String>>>> memRegMap = new LinkedHashMap<String, LinkedHashMap<String, LinkedHashMap<String, Vector<String>>>>();
        String db = getDeviceDataBase();
        String toolchain = this.getDestinations().elementAt(0);
        for (String projectName : configs.keySet()) {
            LinkedHashMap<String, LinkedHashMap<String, Vector<String>>> memRegByconfig = new LinkedHashMap<String, LinkedHashMap<String, Vector<String>>>();
            for (String configName : configs.get(projectName)) {
                LinkedHashMap<String, Vector<String>> memoryRegions = new LinkedHashMap<String, Vector<String>>();
                try {
                    String path2ForceLinkerUpdate = "/ScratchFile/Workspace/Project[ProjectName='" + projectName + "']/configs/config[name='" + configName + "']/ForceLinkerUpdate";
                    Node forceLinkerUpdateNode = ((NodeList) xPath.compile(path2ForceLinkerUpdate).evaluate(xmlDocument, XPathConstants.NODESET)).item(0);
                    String mcu = configDeviceMap.get(projectName).get(configName);
                    String context = cpuCoreMap.get(projectName).get(configName);
                    // Unlike getMemoryRegions, there is no fallback to the main source repo here.
                    // Without a core and without a secure flag, the context stays null and the
                    // three-argument lookup is used.
                    if (context == null && trustzone.equals("1")) {
                        if (secureMap.containsKey(projectName)) {
                            if (secureMap.get(projectName).equals("0")) {
                                context = "NonSecure";
                            } else {
                                context = "Secure";
                            }
                        }
                    }
                    try {
                        Map<String, Map<String, String>> memAccessInterface = getMemoryAccessInterface();
                        if (!memAccessInterface.isEmpty() && memAccessInterface.containsKey(projectName)) {
                            if (memAccessInterface.get(projectName).containsKey(configName)) {
                                Families.memoryInterface = memAccessInterface.get(projectName).get(configName);
                            }
                        }
                        if (context != null) {
                            memoryRegions = Families.getReservedMemRegions(mcu, context, toolchain, db);
                        } else {
                            memoryRegions = Families.getReservedMemRegions(mcu, toolchain, db);
                        }
                    } catch (XPathExpressionException ex) {
                        Logger.getLogger(FromScratchParser.class.getName()).log(Level.SEVERE, null, ex);
                    }
                } catch (XPathExpressionException ex) {
                    Logger.getLogger(FromScratchParser.class.getName()).log(Level.SEVERE, null, ex);
                }
                memRegByconfig.put(configName, memoryRegions);
            }
            memRegMap.put(projectName, memRegByconfig);
        }
        return memRegMap;
    }

    @Override
    public Map<String, Map<String, Map<String, String>>> getMemoryUpdateInfo() {
        Map<String, Map<String, Map<String, String>>> memoryUpdateInfoMap = new HashMap<String, Map<String, Map<String, String>>>();
        try {
            for (String projectName : configs.keySet()) {
                Map<String, Map<String, String>> memoryUpdateInfoByConfig = new HashMap<String, Map<String, String>>();
                for (String configName : configs.get(projectName)) {
                    Map<String, String> symbolMap = new HashMap<String, String>();
                    String path2linkerSymbol = "/ScratchFile/Workspace/Project[ProjectName='" + projectName + "']/configs/config[name='" + configName + "']/memories/BootPathConfig/linkerSymbol";
                    if (workspaceType.equals("Multi-project") && trustzone.equals("0")) {
                        path2linkerSymbol = "/ScratchFile/Workspace/Project[ProjectName='" + projectName + "']/configs/config[name='" + configName + "']/memories/BootPathConfig/BootPathSymbol";
                    }
                    NodeList linkerSymbolNodes = (NodeList) xPath.compile(path2linkerSymbol).evaluate(xmlDocument, XPathConstants.NODESET);
                    if (linkerSymbolNodes != null & linkerSymbolNodes.getLength() > 0) {
                        for (int j = 0; j < linkerSymbolNodes.getLength(); j++) {
                            Node linkerSymbolNode = linkerSymbolNodes.item(j);
                            // Both attributes are required on each symbol element. When a name
                            // repeats, the later value overwrites the earlier one.
                            String linkerSymbolName = linkerSymbolNode.getAttributes().getNamedItem("name").getTextContent();
                            String linkerSymbolValue = linkerSymbolNode.getAttributes().getNamedItem("value").getTextContent();
                            symbolMap.put(linkerSymbolName, linkerSymbolValue);
                        }
                    }
                    memoryUpdateInfoByConfig.put(configName, symbolMap);
                }
                memoryUpdateInfoMap.put(projectName, memoryUpdateInfoByConfig);
            }
            return memoryUpdateInfoMap;
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        }
        return memoryUpdateInfoMap;
    }

    @Override
    public Map<String, Map<String, String>> getSmakLinkerFilePath() {
        Map<String, Map<String, String>> smaklinkerfileMap = new HashMap<String, Map<String, String>>();
        try {
            for (String projectName : configs.keySet()) {
                Map<String, String> smaklinkerbyconfig = new HashMap<String, String>();
                for (String configName : configs.get(projectName)) {
                    String path2smakLinkerFilePath = "/ScratchFile/Workspace/Project[ProjectName='" + projectName + "']/configs/config[name='" + configName + "']/memories/BootPathConfig/SmakLinkerFilePath";
                    Node smakLinkerFilePathNode = ((NodeList) xPath.compile(path2smakLinkerFilePath).evaluate(xmlDocument, XPathConstants.NODESET)).item(0);
                    if (smakLinkerFilePathNode != null) {
                        String smakLinkerFilePath = smakLinkerFilePathNode.getTextContent();
                        if (!smakLinkerFilePath.equals("")) {
                            smaklinkerbyconfig.put(configName, smakLinkerFilePath);
                        } else {
                            smaklinkerbyconfig.put(configName, "");
                        }
                    } else {
                        smaklinkerbyconfig.put(configName, "");
                    }
                }
                smaklinkerfileMap.put(projectName, smaklinkerbyconfig);
            }
            return smaklinkerfileMap;
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        }
        return smaklinkerfileMap;
    }

    @Override
    public Map<String, Map<String, String>> getForceLinkerUpdate() {
        Map<String, Map<String, String>> forceLinkerUpdateMap = new HashMap<String, Map<String, String>>();
        try {
            for (String projectName : configs.keySet()) {
                Map<String, String> forceLinkerUpdateByConfig = new HashMap<String, String>();
                for (String configName : configs.get(projectName)) {
                    String path2forceLinkerUpdate = "/ScratchFile/Workspace/Project[ProjectName='" + projectName + "']/configs/config[name='" + configName + "']/ForceLinkerUpdate";
                    Node forceLinkerUpdateNode = ((NodeList) xPath.compile(path2forceLinkerUpdate).evaluate(xmlDocument, XPathConstants.NODESET)).item(0);
                    if (forceLinkerUpdateNode != null) {
                        String forceLinkerUpdate = forceLinkerUpdateNode.getTextContent();
                        if (!forceLinkerUpdate.equals("")) {
                            forceLinkerUpdateByConfig.put(configName, forceLinkerUpdate);
                        } else {
                            forceLinkerUpdateByConfig.put(configName, "false");
                        }
                    } else {
                        forceLinkerUpdateByConfig.put(configName, "false");
                    }
                }
                forceLinkerUpdateMap.put(projectName, forceLinkerUpdateByConfig);
            }
            return forceLinkerUpdateMap;
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        }
        return forceLinkerUpdateMap;
    }

    @Override
    public Map<String, Map<String, String>> getRemoveIsrVector() {
        Map<String, Map<String, String>> removeIsrVectorMap = new HashMap<String, Map<String, String>>();
        try {
            for (String projectName : configs.keySet()) {
                Map<String, String> removeIsrVectorByConfig = new HashMap<String, String>();
                for (String configName : configs.get(projectName)) {
                    String path2removeIsrVector = "/ScratchFile/Workspace/Project[ProjectName='" + projectName + "']/configs/config[name='" + configName + "']/RemoveIsrVector";
                    Node removeIsrVectorNode = ((NodeList) xPath.compile(path2removeIsrVector).evaluate(xmlDocument, XPathConstants.NODESET)).item(0);
                    if (removeIsrVectorNode != null) {
                        String removeIsrVector = removeIsrVectorNode.getTextContent();
                        if (!removeIsrVector.equals("")) {
                            removeIsrVectorByConfig.put(configName, removeIsrVector);
                        } else {
                            removeIsrVectorByConfig.put(configName, "false");
                        }
                    } else {
                        removeIsrVectorByConfig.put(configName, "false");
                    }
                }
                removeIsrVectorMap.put(projectName, removeIsrVectorByConfig);
            }
            return removeIsrVectorMap;
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        }
        return removeIsrVectorMap;
    }

    @Override
    public Map<String, Map<String, String>> getBootInfo() {
        Map<String, Map<String, String>> bootInfoMap = new HashMap<String, Map<String, String>>();
        try {
            for (String projectName : configs.keySet()) {
                Map<String, String> bootInfoByConfig = new HashMap<String, String>();
                for (String configName : configs.get(projectName)) {
                    String path2bootInfo = "/ScratchFile/Workspace/Project[ProjectName='" + projectName + "']/configs/config[name='" + configName + "']/bootinfo";
                    Node bootInfoNode = ((NodeList) xPath.compile(path2bootInfo).evaluate(xmlDocument, XPathConstants.NODESET)).item(0);
                    if (bootInfoNode != null) {
                        String bootInfo = bootInfoNode.getTextContent();
                        if (!bootInfo.equals("")) {
                            bootInfoByConfig.put(configName, bootInfo);
                        } else {
                            bootInfoByConfig.put(configName, "false");
                        }
                    } else {
                        bootInfoByConfig.put(configName, "false");
                    }
                }
                bootInfoMap.put(projectName, bootInfoByConfig);
            }
            return bootInfoMap;
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        }
        return bootInfoMap;
    }

    @Override
    public Map<String, Map<String, String>> getOTA() {
        Map<String, Map<String, String>> otaMap = new HashMap<String, Map<String, String>>();
        try {
            for (String projectName : configs.keySet()) {
                Map<String, String> otaByConfig = new HashMap<String, String>();
                for (String configName : configs.get(projectName)) {
                    String path2ota = "/ScratchFile/Workspace/Project[ProjectName='" + projectName + "']/configs/config[name='" + configName + "']/ota";
                    Node otaNode = ((NodeList) xPath.compile(path2ota).evaluate(xmlDocument, XPathConstants.NODESET)).item(0);
                    if (otaNode != null) {
                        String ota = otaNode.getTextContent();
                        if (!ota.equals("")) {
                            otaByConfig.put(configName, ota);
                        } else {
                            otaByConfig.put(configName, "false");
                        }
                    } else {
                        otaByConfig.put(configName, "false");
                    }
                }
                otaMap.put(projectName, otaByConfig);
            }
            return otaMap;
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        }
        return otaMap;
    }
    
    /**
     * Reads the openAmp element per configuration, with "false" stored for missing or empty
     * elements.
     */
    public Map<String, Map<String, String>> getOpenAmp() {
        Map<String, Map<String, String>> openAmpMap = new HashMap<String, Map<String, String>>();
        try {
            for (String projectName : configs.keySet()) {
                Map<String, String> openAmpByConfig = new HashMap<String, String>();
                for (String configName : configs.get(projectName)) {
                    String path2openAmp = "/ScratchFile/Workspace/Project[ProjectName='" + projectName + "']/configs/config[name='" + configName + "']/openAmp";
                    Node openAmpNode = ((NodeList) xPath.compile(path2openAmp).evaluate(xmlDocument, XPathConstants.NODESET)).item(0);
                    if (openAmpNode != null) {
                        String openAmp = openAmpNode.getTextContent();
                        if (!openAmp.equals("")) {
                            openAmpByConfig.put(configName, openAmp);
                        } else {
                            openAmpByConfig.put(configName, "false");
                        }
                    } else {
                        openAmpByConfig.put(configName, "false");
                    }
                }
                openAmpMap.put(projectName, openAmpByConfig);
            }
            return openAmpMap;
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        }
        return openAmpMap;
    }

    @Override
    public Map<String, Map<String, String>> getReInitLinker() {
        Map<String, Map<String, String>> reInitLinkerMap = new HashMap<String, Map<String, String>>();
        try {
            for (String projectName : configs.keySet()) {
                Map<String, String> reInitLinkerByConfig = new HashMap<String, String>();
                for (String configName : configs.get(projectName)) {
                    String path2reInitLinker = "/ScratchFile/Workspace/Project[ProjectName='" + projectName + "']/configs/config[name='" + configName + "']/ReInitLinkerFile";
                    Node reInitLinkerNode = ((NodeList) xPath.compile(path2reInitLinker).evaluate(xmlDocument, XPathConstants.NODESET)).item(0);
                    if (reInitLinkerNode != null) {
                        String reInitLinker = reInitLinkerNode.getTextContent();
                        if (!reInitLinker.equals("")) {
                            reInitLinkerByConfig.put(configName, reInitLinker);
                        } else {
                            reInitLinkerByConfig.put(configName, "false");
                        }
                    } else {
                        reInitLinkerByConfig.put(configName, "false");
                    }
                }
                reInitLinkerMap.put(projectName, reInitLinkerByConfig);
            }
            return reInitLinkerMap;
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        }
        return reInitLinkerMap;
    }

    @Override
    public Map<String, HashMap<String, Vector<String>>> getmacFiles(String destToolchain) throws IOException {
        Map<String, HashMap<String, Vector<String>>> MACFilesMap = null;
        // Reads the device map from the document again instead of using the field.
        Map<String, Map<String, String>> mcuMap = this.getDeviceName();
        if ((mcuMap != null) && (!mcuMap.isEmpty())) {
            MACFilesMap = new HashMap<String, HashMap<String, Vector<String>>>();
            Map<String, HashMap<String, String>> cmsisPathMap = getCmsisPath();
            if (!cmsisPathMap.isEmpty()) {
                for (String projectName : mcuMap.keySet()) {
                    HashMap<String, Vector<String>> macFilesByConfig = new HashMap<String, Vector<String>>();
                    for (String configName : configs.get(projectName)) {
                        String deviceName = configDeviceMap.get(projectName).get(configName);
                        // The parent path starts as the CMSIS path and is replaced below by the
                        // HAL path when one exists. Here no "Drivers/CMSIS" suffix is added,
                        // unlike the startup and linker getters.
                        String macParentPath = cmsisPathMap.get(projectName).get(configName);
                        try {
                            Vector<String> macFiles = null;
                            String context = mainSourceRepoMap.get(projectName).get(configName);
                            String bootMode = bootModeMap.get(projectName).get(configName);
                            macFiles = Families.getmacFile(deviceName, context, bootMode, destToolchain, devicedb);
                            // The HAL path map is rebuilt for every configuration. The values are
                            // identical each time, because the source element is workspace-wide.
                            Map<String, HashMap<String, String>> halDriverPathMap = getHALDriverPath();
                            if (halDriverPathMap.containsKey(projectName)) {
                                if (halDriverPathMap.get(projectName).containsKey(configName)) {
                                    macParentPath = halDriverPathMap.get(projectName).get(configName);
                                }
                            }
                            if (macFiles != null) {
                                Vector<String> macFiles_fullPath = new Vector<String>();
                                for (String mac : macFiles) {
                                    // Example: with "\" as separator, parent "C:\FW" and entry
                                    // "sub/a.x" become "C:\FW\sub\a.x", because both slash kinds
                                    // are mapped.
                                    mac = macParentPath + Functions.getSeparator() + mac;
                                    mac = Functions.changeFileStructure(mac, '/', Functions.getSeparator().charAt(0));
                                    mac = Functions.changeFileStructure(mac, '\\', Functions.getSeparator().charAt(0));
                                    macFiles_fullPath.add(mac);
                                }
                                macFilesByConfig.put(configName, macFiles_fullPath);
                            } else {
                                // A null result is reported on standard output and as a Result
                                // warning, and the configuration gets no key.
                                System.out.println("No mac file defined in database for device " + deviceName);
                                result.AddWarning("No mac file defined in database for device " + deviceName);
                            }
                        } catch (XPathExpressionException ex) {
                            Logger.getLogger(FromScratchParser.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                    MACFilesMap.put(projectName, macFilesByConfig);
                }
            }
        }
        return MACFilesMap;
    }

    /**
     * Returns null, not an empty map, when no device is known. Lookups use the destination
     * toolchain given.
     */
    @Override
    public Map<String, HashMap<String, Vector<String>>> getStartupFiles(String destToolchain) throws IOException {
        // Families.setSecureProject is static state set once per project before that project's
        // lookups. A project without a Secure entry leaves the value from the previous project in
        // place.
        Map<String, HashMap<String, Vector<String>>> startupFilesMap = null;
        String dest = destToolchain;
        if ((configDeviceMap != null) && (!configDeviceMap.isEmpty())) {
            startupFilesMap = new HashMap<String, HashMap<String, Vector<String>>>();
            Map<String, HashMap<String, String>> halDriverPathMap = getHALDriverPath();
            Map<String, HashMap<String, String>> cmsisPathMap = getCmsisPath();
            for (String projectName : configs.keySet()) {
                if (secureMap.containsKey(projectName)) {
                    if (secureMap.get(projectName).equals("0")) {
                        Families.setSecureProject(false);
                    } else {
                        Families.setSecureProject(true);
                    }
                }
                HashMap<String, Vector<String>> startupFilesByConfig = new HashMap<String, Vector<String>>();
                for (String configName : configs.get(projectName)) {
                    String deviceName = configDeviceMap.get(projectName).get(configName);
                    String cpuCore = cpuCoreMap.get(projectName).get(configName);
                    // The base path is the CMSIS path, replaced by the HAL path plus
                    // "Drivers/CMSIS" when a HAL path exists. The mixed slashes are normalised
                    // when each file path is built.
                    String startupParentPath = cmsisPathMap.containsKey(projectName) ? cmsisPathMap.get(projectName).get(configName) : null;
                    if (halDriverPathMap != null) {
                        if (halDriverPathMap.containsKey(projectName)) {
                            if (halDriverPathMap.get(projectName).containsKey(configName)) {
                                startupParentPath = halDriverPathMap.get(projectName).get(configName);
                                startupParentPath = startupParentPath + Functions.getSeparator() + "Drivers/CMSIS";
                            }
                        }
                    }

                    // The core value is the context. When it is missing, the main source repo
                    // replaces it for a Multi-project workspace with TrustZone "0", or for a
                    // device name containing the one listed substring.
                    String context = cpuCoreMap.get(projectName).get(configName);
                    if ((context == null) && ((workspaceType.equals("Multi-project") && trustzone.equals("0")) || deviceName.contains("STM32N6"))) {
                        context = mainSourceRepoMap.get(projectName).get(configName);
                    }
                    try {
                        Vector<String> startupFiles = null;
                        // The lookup with a context is used whenever a value was found. Otherwise
                        // the device-only lookup is used.
                        if (context != null) {
                            startupFiles = Families.getStartupFile(deviceName, context, dest, devicedb);
                        } else if (cpuCore != null) {
                            startupFiles = Families.getStartupFile(deviceName, cpuCore, dest, devicedb);
                        } else {
                            startupFiles = Families.getStartupFile(deviceName, dest, devicedb);
                        }
                        if (startupFiles != null) {
                            Vector<String> startupFiles_fullPath = new Vector<String>();
                            for (String strp : startupFiles) {
                                // Every returned name is joined under the same parent path, and
                                // both slash kinds are then mapped to the local separator.
                                strp = startupParentPath + Functions.getSeparator() + strp;
                                strp = Functions.changeFileStructure(strp, '/', Functions.getSeparator().charAt(0));
                                strp = Functions.changeFileStructure(strp, '\\', Functions.getSeparator().charAt(0));
                                startupFiles_fullPath.add(strp);
                            }
                            startupFilesByConfig.put(configName, startupFiles_fullPath);
                        } else if (!result.getWarnings().contains("Unable to return startup file, the specified device " + deviceName + " is not supported")) {
                            System.out.println("No startup file defined in database for device " + deviceName);
                            result.AddWarning("No startup file defined in database for device " + deviceName);
                        }
                    } catch (XPathExpressionException ex) {
                        Logger.getLogger(FromScratchParser.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
                startupFilesMap.put(projectName, startupFilesByConfig);
            }
        }
        return startupFilesMap;
    }

    /**
     * Returns null, not an empty map, when no device is known. Lookups use the destination
     * toolchain given.
     */
    @Override
    public Map<String, HashMap<String, Vector<String>>> getLinkerFiles(String destToolchain) throws IOException {
        // Builds linker file paths per configuration through Families.getLinkerFile. Before the
        // loop it sets the static flags Families.setSecureProject and Families.dualAsSingle for
        // the project.
        Map<String, HashMap<String, Vector<String>>> linkerFilesMap = null;
        String db = getDeviceDataBase();
        String dest = destToolchain;
        if ((configDeviceMap != null) && (!configDeviceMap.isEmpty())) {
            linkerFilesMap = new HashMap<String, HashMap<String, Vector<String>>>();
            Map<String, HashMap<String, String>> halDriverPathMap = getHALDriverPath();
            Map<String, HashMap<String, String>> cmsisPathMap = getCmsisPath();
            for (String projectName : configs.keySet()) {
                String dualAsSingle = dualAsSingleMap.get(projectName);
                if (secureMap.containsKey(projectName)) {
                    // This test is the reverse of the one in getStartupFiles. A Secure value of
                    // "2" sets true there and false here, while "0" and "1" give the same result
                    // in both.
                    if (secureMap.get(projectName).equals("1")) {
                        Families.setSecureProject(true);
                    } else {
                        Families.setSecureProject(false);
                    }
                }
                HashMap<String, Vector<String>> linkerFilesByConfig = new HashMap<String, Vector<String>>();
                for (String configName : configs.get(projectName)) {
                    String deviceName = configDeviceMap.get(projectName).get(configName);
                    String context = cpuCoreMap.get(projectName).get(configName);
                    // The context is derived the same way as in getStartupFiles: the core value,
                    // or the main source repo under the same two conditions.
                    if (context == null && ((workspaceType.equals("Multi-project") && trustzone.equals("0")) || deviceName.contains("STM32N6"))) {
                        context = mainSourceRepoMap.get(projectName).get(configName);
                    }
                    String bootMode = bootModeMap.get(projectName).get(configName);
                    String linkerParentPath = cmsisPathMap.containsKey(projectName) ? cmsisPathMap.get(projectName).get(configName) : null;
                    // The parent path depends on the boot mode. With no boot mode, or one other
                    // than the two named modes, it is the HAL path plus "Drivers/CMSIS". Those two
                    // modes use a fixed project folder under the HAL path instead. Without a HAL
                    // path, the CMSIS path stays.
                    if (bootMode == null) {
                        if (halDriverPathMap != null) {
                            if (halDriverPathMap.containsKey(projectName)) {
                                if (halDriverPathMap.get(projectName).containsKey(configName)) {
                                    linkerParentPath = halDriverPathMap.get(projectName).get(configName);
                                    linkerParentPath = linkerParentPath + Functions.getSeparator() + "Drivers/CMSIS";
                                }
                            }
                        }
                    } else if (!bootMode.equals("STiROT_Appli") && !bootMode.equals("OEMiROT_Appli") && bootMode != null) {
                        if (halDriverPathMap != null) {
                            if (halDriverPathMap.containsKey(projectName)) {
                                if (halDriverPathMap.get(projectName).containsKey(configName)) {
                                    linkerParentPath = halDriverPathMap.get(projectName).get(configName);
                                    linkerParentPath = linkerParentPath + Functions.getSeparator() + "Drivers/CMSIS";
                                }
                            }
                        }
                    } else {
                        if (halDriverPathMap.containsKey(projectName)) {
                            if (halDriverPathMap.get(projectName).containsKey(configName)) {
                                linkerParentPath = halDriverPathMap.get(projectName).get(configName);
                                linkerParentPath = linkerParentPath + Functions.getSeparator() + "Projects/STM32H7S78-DK";
                            }
                        }

                    }
                    // Families.dualAsSingle is set to true when the project's value is "1" and is
                    // never reset here, so it stays true for later projects.
                    if ((dualAsSingle != null) && (dualAsSingle.equals("1"))) {
                        Families.dualAsSingle = true;
                    }
                    try {
                        Vector<String> linkerFiles = null;
                        // The lookup depends on what is known. A context with a non-empty boot
                        // mode uses the five-argument call, a context alone uses four arguments,
                        // and no context uses device and toolchain only.
                        if (context != null) {
                            if (bootMode != null && (!bootMode.equals(""))) {
                                linkerFiles = Families.getLinkerFile(deviceName, context, bootMode, dest, db);
                            } else {
                                linkerFiles = Families.getLinkerFile(deviceName, context, dest, db);
                            }
                        } else {
                            linkerFiles = Families.getLinkerFile(deviceName, dest, db);
                        }
                        // A null result leaves the configuration without a key and, unlike the
                        // startup getter, adds no warning.
                        if (linkerFiles != null) {
                            Vector<String> linkerFiles_fullPath = new Vector<String>();
                            for (String linker : linkerFiles) {
                                linker = linkerParentPath + Functions.getSeparator().charAt(0) + linker;
                                linker = Functions.changeFileStructure(linker, '/', Functions.getSeparator().charAt(0));
                                linker = Functions.changeFileStructure(linker, '\\', Functions.getSeparator().charAt(0));
                                linkerFiles_fullPath.add(linker);
                            }
                            linkerFilesByConfig.put(configName, linkerFiles_fullPath);
                        }
                    } catch (XPathExpressionException ex) {
                        Logger.getLogger(FromScratchParser.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
                linkerFilesMap.put(projectName, linkerFilesByConfig);
            }
        }
        return linkerFilesMap;
    }

    @Override
    public Map<String, Map<String, String>> getMemoryAccessInterface() {
        Map<String, Map<String, String>> memAccessInterfaceMap = new HashMap<String, Map<String, String>>();
        try {
            for (String projectName : configs.keySet()) {
                Map<String, String> memAccessInterfaceByConfig = new HashMap<String, String>();
                for (String configName : configs.get(projectName)) {
                    String path2icfLoc = "/ScratchFile/Workspace/Project[ProjectName='" + projectName + "']/configs/config[name='" + configName + "']/LinkSettings/icfloc";
                    if (Float.parseFloat(scratchFileVersion) < 3) {
                        path2icfLoc = "/Project/configs/config[name='" + configName + "']/icfloc";
                    }
                    Node icfLocNode = ((NodeList) xPath.compile(path2icfLoc).evaluate(xmlDocument, XPathConstants.NODESET)).item(0);
                    String icfLocValue = "1";
                    if ((projectName.contains("ExtMemLoader") && (icfLocNode != null) && !icfLocNode.getTextContent().isEmpty())
                            || (icfLocNode != null && (!projectName.contains("ExtMemLoader")))) {
                        icfLocValue = icfLocNode.getTextContent();
                    }
                    memAccessInterfaceByConfig.put(configName, icfLocValue);
                }
                memAccessInterfaceMap.put(projectName, memAccessInterfaceByConfig);
            }
            return memAccessInterfaceMap;
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        }
        return memAccessInterfaceMap;
    }

    @Override
    public Map<String, Map<String, Map<String, String>>> getLinkOptions() throws IOException {
        Map<String, Map<String, Map<String, String>>> linkOptionsMap = new HashMap<String, Map<String, Map<String, String>>>();

        for (String projectName : configs.keySet()) {
            Map<String, Map<String, String>> linkOptionsByConfig = new HashMap<String, Map<String, String>>();
            linkOptionsMap.put(projectName, linkOptionsByConfig);
        }
        return linkOptionsMap;
    }

    @Override
    public Map<String, Map<String, Vector<String>>> getLinkAdditionalLibs() throws IOException {
        Map<String, Map<String, Vector<String>>> linkLibsMap = new HashMap<String, Map<String, Vector<String>>>();
        try {
            for (String projectName : configs.keySet()) {
                Map<String, Vector<String>> linkLibsByConfig = new HashMap<String, Vector<String>>();
                for (String configName : configs.get(projectName)) {
                    Vector<String> linkLibs = new Vector<String>();
                    String path2LinkLibs = "/ScratchFile/Workspace/Project[ProjectName='" + projectName + "']/configs/config[name='" + configName + "']/LinkSettings/LinkAdditionalLibs/lib";
                    if (Float.parseFloat(scratchFileVersion) < 3) {
                        path2LinkLibs = "/Project/configs/config[name='" + configName + "']/LinkAdditionalLibs/lib";
                    }
                    NodeList linkLibNodes = (NodeList) xPath.compile(path2LinkLibs).evaluate(xmlDocument, XPathConstants.NODESET);
                    if (linkLibNodes != null && linkLibNodes.getLength() > 0) {
                        for (int j = 0; j < linkLibNodes.getLength(); j++) {
                            Node linkLibNode = linkLibNodes.item(j);
                            String linkLib = linkLibNode.getTextContent();
                            linkLib = Functions.changeFileStructure(linkLib, '\\', Functions.getSeparator().charAt(0));
                            if (!linkLib.equals("") & !linkLibs.contains(linkLib)) {
                                if (projectStructure.equals("Multi-folder") && linkLib.startsWith("..")) {
                                    linkLib = ".." + Functions.separator + linkLib;
                                }
                                linkLibs.add(linkLib);
                            }
                        }
                        linkLibsByConfig.put(configName, linkLibs);
                    }
                }
                linkLibsMap.put(projectName, linkLibsByConfig);
            }
            return linkLibsMap;
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        }
        return linkLibsMap;
    }

    @Override
    public Map<String, Map<String, String>> getTrustZoneLibName() throws IOException {
        Map<String, Map<String, String>> trustzoneLibNameMap = new HashMap<String, Map<String, String>>();
        try {
            for (String projectName : configs.keySet()) {
                Map<String, String> trustzoneLibNameByConfig = new HashMap<String, String>();
                for (String configName : configs.get(projectName)) {
                    String path2trustzoneLibName = "/ScratchFile/Workspace/Project[ProjectName='" + projectName + "']/configs/config[name='" + configName + "']/LinkSettings/TrustZoneLibName";
                    Node trustzoneLibNameNode = ((NodeList) xPath.compile(path2trustzoneLibName).evaluate(xmlDocument, XPathConstants.NODESET)).item(0);
                    if (trustzoneLibNameNode != null) {
                        String trustzoneLibNameValue = trustzoneLibNameNode.getTextContent();
                        if (!trustzoneLibNameValue.equals("")) {
                            if (projectStructure.equals("Multi-folder") && trustzoneLibNameValue.startsWith("..")) {
                                trustzoneLibNameValue = ".." + Functions.separator + trustzoneLibNameValue;
                            }
                            trustzoneLibNameByConfig.put(configName, trustzoneLibNameValue);
                        }
                    }
                }
                trustzoneLibNameMap.put(projectName, trustzoneLibNameByConfig);
            }
            return trustzoneLibNameMap;
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        }
        return trustzoneLibNameMap;
    }

    @Override
    public Map<String, Map<String, String>> getDeviceBoard() {
        Map<String, Map<String, String>> boardMap = new HashMap<String, Map<String, String>>();
        try {
            for (String projectName : configs.keySet()) {
                Map<String, String> boardByConfig = new HashMap<String, String>();
                for (String configName : configs.get(projectName)) {
                    String path2board = "/ScratchFile/Workspace/Project[ProjectName='" + projectName + "']/configs/config[name='" + configName + "']/board";
                    if (Float.parseFloat(scratchFileVersion) < 3) {
                        path2board = "/Project/configs/config[name='" + configName + "']/board";
                    }
                    Node boardNode = ((NodeList) xPath.compile(path2board).evaluate(xmlDocument, XPathConstants.NODESET)).
                            item(0);
                    if (boardNode != null) {
                        String boardValue = boardNode.getTextContent();
                        if (!boardValue.equals("")) {
                            boardByConfig.put(configName, boardValue);
                        }
                    }
                }
                boardMap.put(projectName, boardByConfig);
            }
            return boardMap;
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        }
        return boardMap;
    }

    @Override
    public Map<String, Map<String, String>> getHeapSize() {
        Map<String, Map<String, String>> heapSizeMap = new HashMap<String, Map<String, String>>();
        try {
            for (String projectName : configs.keySet()) {
                Map<String, String> heapByConfig = new HashMap<String, String>();
                for (String configName : configs.get(projectName)) {
                    String path2heapSize = "/ScratchFile/Workspace/Project[ProjectName='" + projectName + "']/configs/config[name='" + configName + "']/heapSize";
                    if (Float.parseFloat(scratchFileVersion) < 3) {
                        path2heapSize = "/Project/configs/config[name='" + configName + "']/heapSize";
                    }
                    Node heapSizeNode = ((NodeList) xPath.compile(path2heapSize).evaluate(xmlDocument, XPathConstants.NODESET)).
                            item(0);
                    if (heapSizeNode != null) {
                        String heapSizeValue = heapSizeNode.getTextContent();
                        if (!heapSizeValue.equals("")) {
                            heapByConfig.put(configName, heapSizeValue);
                        }
                    }
                }
                if (!heapByConfig.isEmpty()) {
                    heapSizeMap.put(projectName, heapByConfig);
                }
            }
            return heapSizeMap;
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        }
        return heapSizeMap;
    }

    @Override
    public Map<String, Map<String, String>> getStackSize() {
        Map<String, Map<String, String>> stackSizeMap = new HashMap<String, Map<String, String>>();
        try {
            for (String projectName : configs.keySet()) {
                Map<String, String> stackByConfig = new HashMap<String, String>();
                for (String configName : configs.get(projectName)) {
                    String path2stackSize = "/ScratchFile/Workspace/Project[ProjectName='" + projectName + "']/configs/config[name='" + configName + "']/stackSize";
                    if (Float.parseFloat(scratchFileVersion) < 3) {
                        path2stackSize = "/Project/configs/config[name='" + configName + "']/stackSize";
                    }
                    Node stackSizeNode = ((NodeList) xPath.compile(path2stackSize).evaluate(xmlDocument, XPathConstants.NODESET)).
                            item(0);
                    if (stackSizeNode != null) {
                        String stackSizeValue = stackSizeNode.getTextContent();
                        if (!stackSizeValue.equals("")) {
                            stackByConfig.put(configName, stackSizeValue);
                        }
                    }
                }
                if (!stackByConfig.isEmpty()) {
                    stackSizeMap.put(projectName, stackByConfig);
                }
            }
            return stackSizeMap;
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        }
        return stackSizeMap;
    }

    @Override
    public Map<String, Map<String, String>> getDebugProbe() {
        Map<String, Map<String, String>> debugProbeMap = new HashMap<String, Map<String, String>>();
        try {
            for (String projectName : configs.keySet()) {
                Map<String, String> debugProbeByConfig = new HashMap<String, String>();
                for (String configName : configs.get(projectName)) {
                    String path2debugProbe = "/ScratchFile/Workspace/Project[ProjectName='" + projectName + "']/configs/config[name='" + configName + "']/debugprobe";
                    if (Float.parseFloat(scratchFileVersion) < 3) {
                        path2debugProbe = "/Project/configs/config[name='" + configName + "']/debugprobe";
                    }
                    Node debugProbeNode = ((NodeList) xPath.compile(path2debugProbe).evaluate(xmlDocument, XPathConstants.NODESET)).
                            item(0);
                    if (debugProbeNode != null) {
                        String debugProbeValue = debugProbeNode.getTextContent();
                        if (!debugProbeValue.equals("")) {
                            debugProbeByConfig.put(configName, debugProbeValue);
                        }
                    }
                }
                debugProbeMap.put(projectName, debugProbeByConfig);
            }
            return debugProbeMap;
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        }
        return debugProbeMap;
    }

    @Override
    public Map<String, Map<String, String>> getFlasher() {
        Map<String, Map<String, String>> flasherMap = new HashMap<String, Map<String, String>>();
        String dest = this.getDestinations().elementAt(0);
        String db = getDeviceDataBase();
        try {
            for (String projectName : configs.keySet()) {
                Map<String, String> flasherByConfig = new HashMap<String, String>();
                for (String configName : configs.get(projectName)) {
                    String path2flasher = "/ScratchFile/Workspace/Project[ProjectName='" + projectName + "']/configs/config[name='" + configName + "']/flasher";
                    if (Float.parseFloat(scratchFileVersion) < 3) {
                        path2flasher = "/Project/configs/config[name='" + configName + "']/flasher";
                    }
                    Node flasherNode = ((NodeList) xPath.compile(path2flasher).evaluate(xmlDocument, XPathConstants.NODESET)).
                            item(0);
                    String flasherValue = "";
                    Vector<String> flasherFiles = new Vector<String>();
                    if (flasherNode != null) {
                        flasherValue = flasherNode.getTextContent();
                        if (!flasherValue.equals("")) {
                            flasherByConfig.put(configName, flasherValue);
                        }
                    } else {
                        String deviceName = configDeviceMap.get(projectName).get(configName);
                        String context = cpuCoreMap.get(projectName).get(configName);
                        // The context is derived like the startup and linker getters, which keeps
                        // the three lookups consistent.
                        if (context == null && ((workspaceType.equals("Multi-project") && trustzone.equals("0")) || deviceName.contains("STM32N6"))) {
                            context = mainSourceRepoMap.get(projectName).get(configName);
                        }
                        // The board map is rebuilt for each configuration. A configuration without
                        // a board passes null to the lookup.
                        String boardName = getDeviceBoard().get(projectName).get(configName);
                        try {
                            flasherFiles = Families.getFlasherFile(deviceName, context, boardName, dest, db);
                        } catch (IOException ex) {
                            Logger.getLogger(FromScratchParser.class.getName()).log(Level.SEVERE, null, ex);
                        }
                        if (!flasherFiles.isEmpty()) {
                            flasherByConfig.put(configName, flasherFiles.get(0));
                        }

                    }
                }
                flasherMap.put(projectName, flasherByConfig);
            }
            return flasherMap;
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        }
        return flasherMap;
    }

    @Override
    public Map<String, Map<String, String>> getOptimization() {
        Map<String, Map<String, String>> optimizationMap = new HashMap<String, Map<String, String>>();
        try {
            for (String projectName : configs.keySet()) {
                Map<String, String> optimizationByConfig = new HashMap<String, String>();
                for (String configName : configs.get(projectName)) {
                    String path2optimization = "/ScratchFile/Workspace/Project[ProjectName='" + projectName + "']/configs/config[name='" + configName + "']/optimization";
                    if (Float.parseFloat(scratchFileVersion) < 3) {
                        path2optimization = "/Project/configs/config[name='" + configName + "']/optimization";
                    }
                    Node optimizationNode = ((NodeList) xPath.compile(path2optimization).evaluate(xmlDocument, XPathConstants.NODESET)).
                            item(0);
                    if (optimizationNode != null) {
                        String optimizationValue = optimizationNode.getTextContent();
                        if (optimizationValue.equals("")) {
                            if (!update) {
                                optimizationValue = "6";
                            }
                        } else {
                            if (optimizationValue.equals("5")) {
                                String toolchain = this.getDestinations().elementAt(0);
                                if (toolchain.equals("MDK-ARM")) {
                                    optimizationValue = "31";
                                }

                            }
                        }
                        optimizationByConfig.put(configName, optimizationValue);
                    } else {
                        optimizationByConfig.put(configName, "6");
                    }
                }
                optimizationMap.put(projectName, optimizationByConfig);
            }
            return optimizationMap;
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        }
        return optimizationMap;
    }

    @Override
    public Map<String, Map<String, String>> getThreadSafeStrategy() {
        Map<String, Map<String, String>> threadSafeStrategyMap = new HashMap<String, Map<String, String>>();
        try {
            for (String projectName : configs.keySet()) {
                Map<String, String> threadSafeByConfig = new HashMap<String, String>();
                for (String configName : configs.get(projectName)) {
                    String path2threadSafeStrategy = "/ScratchFile/Workspace/Project[ProjectName='" + projectName + "']/configs/config[name='" + configName + "']/ThreadSafeSupport/ThreadSafeStrategy";
                    Node threadSafeStrategyNode = ((NodeList) xPath.compile(path2threadSafeStrategy).evaluate(xmlDocument, XPathConstants.NODESET)).
                            item(0);
                    if (threadSafeStrategyNode != null) {
                        String threadSafeStrategyValue = threadSafeStrategyNode.getTextContent();
                        if (threadSafeStrategyValue.equals("")) {
                            if (!update) {
                                threadSafeStrategyValue = "0";
                            }
                        }
                        threadSafeByConfig.put(configName, threadSafeStrategyValue);
                    }
                }
                threadSafeStrategyMap.put(projectName, threadSafeByConfig);
            }
            return threadSafeStrategyMap;
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        }
        return threadSafeStrategyMap;
    }

    @Override
    public Map<String, HashMap<String, String>> getThreadSafeIDECFile(String destToolchain) throws IOException {
        Map<String, HashMap<String, String>> threadSafeIDECFileMap = null;
        String db = getDeviceDataBase();
        if ((configDeviceMap != null) && (!configDeviceMap.isEmpty())) {
            threadSafeIDECFileMap = new HashMap<String, HashMap<String, String>>();
            Map<String, HashMap<String, String>> halDriverPathMap = getHALDriverPath();
            Map<String, HashMap<String, String>> cmsisPathMap = getCmsisPath();
            for (String projectName : configs.keySet()) {
                HashMap<String, String> threadSafeIDECFileByConfig = new HashMap<String, String>();
                for (String configName : configs.get(projectName)) {
                    String deviceName = configDeviceMap.get(projectName).get(configName);
                    try {
                        String threadSafeIDECFile = Families.getThreadSafeIDECFile(deviceName, destToolchain, db);
                        if (threadSafeIDECFile != null) {
                            String threadSafeIDECFile_ParentPath = cmsisPathMap.containsKey(projectName) ? cmsisPathMap.get(projectName).get(configName) : null;
                            if (halDriverPathMap != null) {
                                if (halDriverPathMap.containsKey(projectName) && halDriverPathMap.get(projectName).containsKey(configName)) {
                                    threadSafeIDECFile_ParentPath = halDriverPathMap.get(projectName).get(configName);
                                    threadSafeIDECFile_ParentPath = threadSafeIDECFile_ParentPath + Functions.getSeparator() + "Drivers/CMSIS";
                                }
                            }
                            threadSafeIDECFile = threadSafeIDECFile_ParentPath + Functions.getSeparator().charAt(0) + threadSafeIDECFile;
                        }
                        threadSafeIDECFileByConfig.put(configName, threadSafeIDECFile);
                    } catch (XPathExpressionException ex) {
                        Logger.getLogger(FromScratchParser.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
                threadSafeIDECFileMap.put(projectName, threadSafeIDECFileByConfig);
            }
        }
        return threadSafeIDECFileMap;
    }

    @Override
    public Map<String, HashMap<String, String>> getThreadSafeIDEHFile() throws IOException {
        Map<String, HashMap<String, String>> threadSafeIDEHFileMap = null;
        String db = getDeviceDataBase();
        String dest = this.getDestinations().elementAt(0);
        if ((configDeviceMap != null) && (!configDeviceMap.isEmpty())) {
            threadSafeIDEHFileMap = new HashMap<String, HashMap<String, String>>();
            Map<String, HashMap<String, String>> halDriverPathMap = getHALDriverPath();
            Map<String, HashMap<String, String>> cmsisPathMap = getCmsisPath();
            for (String projectName : configs.keySet()) {
                HashMap<String, String> threadSafeIDEHFileByConfig = new HashMap<String, String>();
                for (String configName : configs.get(projectName)) {
                    String deviceName = configDeviceMap.get(projectName).get(configName);
                    try {
                        String threadSafeIDEHFile = Families.getThreadSafeIDEHFile(deviceName, dest, db);
                        if (threadSafeIDEHFile != null) {
                            String threadSafeIDEHFile_ParentPath = cmsisPathMap.containsKey(projectName) ? cmsisPathMap.get(projectName).get(configName) : null;
                            if ((halDriverPathMap != null) && (halDriverPathMap.containsKey(projectName)) && (halDriverPathMap.get(projectName).containsKey(configName))) {
                                threadSafeIDEHFile_ParentPath = halDriverPathMap.get(projectName).get(configName);
                                threadSafeIDEHFile_ParentPath = threadSafeIDEHFile_ParentPath + Functions.getSeparator() + "Drivers/CMSIS";
                            }
                            threadSafeIDEHFile = threadSafeIDEHFile_ParentPath + Functions.getSeparator().charAt(0) + threadSafeIDEHFile;
                        }
                        threadSafeIDEHFileByConfig.put(configName, threadSafeIDEHFile);
                    } catch (XPathExpressionException ex) {
                        Logger.getLogger(FromScratchParser.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
                threadSafeIDEHFileMap.put(projectName, threadSafeIDEHFileByConfig);
            }
        }
        return threadSafeIDEHFileMap;
    }

    @Override
    public Map<String, HashMap<String, String>> getThreadSafeUserIncHFile() throws IOException {
        Map<String, HashMap<String, String>> threadSafeUserIncHFileMap = null;
        String db = getDeviceDataBase();
        String dest = this.getDestinations().elementAt(0);
        if ((configDeviceMap != null) && (!configDeviceMap.isEmpty())) {
            threadSafeUserIncHFileMap = new HashMap<String, HashMap<String, String>>();
            Map<String, HashMap<String, String>> halDriverPathMap = getHALDriverPath();
            Map<String, HashMap<String, String>> cmsisPathMap = getCmsisPath();
            for (String projectName : configs.keySet()) {
                HashMap<String, String> threadSafeUserIncHFileByConfig = new HashMap<String, String>();
                for (String configName : configs.get(projectName)) {
                    String deviceName = configDeviceMap.get(projectName).get(configName);
                    try {
                        String threadSafeUserIncHFile = Families.getThreadSafeUserIncHFile(deviceName, dest, db);
                        if (threadSafeUserIncHFile != null) {
                            String threadSafeUserIncHFile_ParentPath = cmsisPathMap.containsKey(projectName) ? cmsisPathMap.get(projectName).get(configName) : null;
                            if ((halDriverPathMap != null) && (halDriverPathMap.containsKey(projectName)) && (halDriverPathMap.get(projectName).containsKey(configName))) {
                                threadSafeUserIncHFile_ParentPath = halDriverPathMap.get(projectName).get(configName);
                                threadSafeUserIncHFile_ParentPath = threadSafeUserIncHFile_ParentPath + Functions.getSeparator() + "Drivers/CMSIS";
                            }
                            threadSafeUserIncHFile = threadSafeUserIncHFile_ParentPath + Functions.getSeparator().charAt(0) + threadSafeUserIncHFile;
                        }
                        threadSafeUserIncHFileByConfig.put(configName, threadSafeUserIncHFile);
                    } catch (XPathExpressionException ex) {
                        Logger.getLogger(FromScratchParser.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
                threadSafeUserIncHFileMap.put(projectName, threadSafeUserIncHFileByConfig);
            }
        }
        return threadSafeUserIncHFileMap;
    }

    @Override
    public Map<String, Map<String, Vector<String>>> getADefines() {
        Map<String, Map<String, Vector<String>>> aDefinesMap = new HashMap<String, Map<String, Vector<String>>>();
        try {
            for (String projectName : configs.keySet()) {
                Map<String, Vector<String>> aDefinesByConfig = new HashMap<String, Vector<String>>();
                for (String configName : configs.get(projectName)) {
                    String path2aDefines = "/ScratchFile/Workspace/Project[ProjectName='" + projectName + "']/configs/config[name='" + configName + "']/Adefines/define";
                    if (Float.parseFloat(scratchFileVersion) < 3) {
                        path2aDefines = "/Project/configs/config[name='" + configName + "']/Adefines/define";
                    }
                    NodeList aDefinesNodes = (NodeList) xPath.compile(path2aDefines).evaluate(xmlDocument, XPathConstants.NODESET);
                    Vector<String> aDefines = new Vector<String>();
                    for (int j = 0; aDefinesNodes != null && j < aDefinesNodes.getLength(); j++) {
                        Node aDefineNode = aDefinesNodes.item(j);
                        String aDefineValue = aDefineNode.getTextContent();
                        if (!aDefineValue.equals("")) {
                            aDefines.add(aDefineValue);
                        }
                    }
                    aDefinesByConfig.put(configName, aDefines);
                }
                aDefinesMap.put(projectName, aDefinesByConfig);
            }
            return aDefinesMap;
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        }
        return aDefinesMap;
    }

    @Override
    public Map<String, Map<String, Vector<String>>> getAIncludes() {
        Map<String, Map<String, Vector<String>>> aIncludesMap = new HashMap<String, Map<String, Vector<String>>>();
        try {
            for (String projectName : configs.keySet()) {
                Map<String, Vector<String>> aIncludesByConfig = new HashMap<String, Vector<String>>();
                for (String configName : configs.get(projectName)) {
                    String path2aIncludes = "/ScratchFile/Workspace/Project[ProjectName='" + projectName + "']/configs/config[name='" + configName + "']/Aincludes/include";
                    if (Float.parseFloat(scratchFileVersion) < 3) {
                        path2aIncludes = "/Project/configs/config[name='" + configName + "']/Aincludes/include";
                    }
                    NodeList aIncludesNodes = (NodeList) xPath.compile(path2aIncludes).evaluate(xmlDocument, XPathConstants.NODESET);
                    Vector<String> aIncludes = new Vector<String>();
                    for (int j = 0; aIncludesNodes != null && j < aIncludesNodes.getLength(); j++) {
                        Node aIncludeNode = aIncludesNodes.item(j);
                        String aIncludeValue = aIncludeNode.getTextContent();
                        aIncludeValue = Functions.changeFileStructure(aIncludeValue, '\\', Functions.getSeparator().charAt(0));
                        if (!aIncludeValue.equals("") && (!aIncludes.contains(aIncludeValue))) {
                            // adding relative path if multi-folder structure
                            if (projectStructure.equals("Multi-folder")) {
                                // The placeholder is kept and a ".." level is inserted after it.
                                // With "/" as separator, "$PROJ_DIR$/../Inc" becomes
                                // "$PROJ_DIR$/../../Inc". The following startsWith("..") test then
                                // no longer applies.
                                if (aIncludeValue.startsWith("$PROJ_DIR$")) {
                                    aIncludeValue = "$PROJ_DIR$" + Functions.separator + ".." + aIncludeValue.replace("$PROJ_DIR$", "");
                                }
                                if (aIncludeValue.startsWith("..")) {
                                    aIncludeValue = ".." + Functions.separator + aIncludeValue;
                                }
                            }
                            aIncludes.add(aIncludeValue);
                        }
                    }
                    aIncludesByConfig.put(configName, aIncludes);
                }
                aIncludesMap.put(projectName, aIncludesByConfig);
            }
            return aIncludesMap;
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        }
        return aIncludesMap;
    }

    @Override
    public Map<String, Map<String, Vector<String>>> getCDefines() {
        Map<String, Map<String, Vector<String>>> cDefinesMap = new HashMap<String, Map<String, Vector<String>>>();
        try {
            for (String projectName : configs.keySet()) {
                Map<String, Vector<String>> cDefinesByConfig = new HashMap<String, Vector<String>>();
                for (String configName : configs.get(projectName)) {
                    Vector<String> cdefines = new Vector<String>();
                    String path2Cdefines = "/ScratchFile/Workspace/Project[ProjectName='" + projectName + "']/configs/config[name='" + configName + "']/Cdefines/define";
                    if (Float.parseFloat(scratchFileVersion) < 3) {
                        path2Cdefines = "/Project/configs/config[name='" + configName + "']/Cdefines/define";
                    }
                    NodeList cdefineNodes = (NodeList) xPath.compile(path2Cdefines).evaluate(xmlDocument, XPathConstants.NODESET);
                    for (int j = 0; cdefineNodes != null && j < cdefineNodes.getLength(); j++) {
                        Node cdefineNode = cdefineNodes.item(j);
                        String cdefine = cdefineNode.getTextContent();
                        if (!cdefine.equals("")) {
                            cdefines.add(cdefine);
                        }
                    }
                    String device = configDeviceMap.get(projectName).get(configName);
                    // getThreadSafeStrategy puts an entry for every project, so the outer get does
                    // not return null. Configurations without a strategy get no extra define.
                    if (!threadSafeStrategyMap.get(projectName).isEmpty() && threadSafeStrategyMap.get(projectName).containsKey(configName)) {
                        String strategy = threadSafeStrategyMap.get(projectName).get(configName);
                        String threadSafeDefine = "STM32_THREAD_SAFE_STRATEGY=" + strategy;
                        cdefines.add(threadSafeDefine);
                    }
                    cDefinesByConfig.put(configName, cdefines);
                }
                cDefinesMap.put(projectName, cDefinesByConfig);

            }
            return cDefinesMap;
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        }
        return cDefinesMap;
    }

    /**
     * When a CMSIS path is set, the database default includes for the device are appended after the
     * file's includes, without checking for repeats.
     */
    @Override
    public Map<String, Map<String, Vector<String>>> getCIncludes() {
        Map<String, Map<String, Vector<String>>> cIncludesMap = new HashMap<String, Map<String, Vector<String>>>();
        try {
            for (String projectName : configs.keySet()) {
                Map<String, Vector<String>> cIncludesByConfig = new HashMap<String, Vector<String>>();
                for (String configName : configs.get(projectName)) {
                    Vector<String> cincludes = new Vector<String>();
                    String path2Cincludes = "/ScratchFile/Workspace/Project[ProjectName='" + projectName + "']/configs/config[name='" + configName + "']/Cincludes/include";
                    if (Float.parseFloat(scratchFileVersion) < 3) {
                        path2Cincludes = "/Project/configs/config[name='" + configName + "']/Cincludes/include";
                    }
                    NodeList cincludeNodes = (NodeList) xPath.compile(path2Cincludes).evaluate(xmlDocument, XPathConstants.NODESET);
                    for (int j = 0; cincludeNodes != null && j < cincludeNodes.getLength(); j++) {
                        Node cincludeNode = cincludeNodes.item(j);
                        String cinclude = cincludeNode.getTextContent();
                        cinclude = Functions.changeFileStructure(cinclude, '\\', Functions.getSeparator().charAt(0));
                        if (!cinclude.equals("")
                                & !cincludes.contains(cinclude)) {
                            // Only relative paths gain the extra ".." level. Absolute paths and
                            // placeholders are kept unchanged.
                            if (projectStructure.equals("Multi-folder") && cinclude.startsWith("..")) {
                                cinclude = ".." + Functions.separator + cinclude;
                            }
                            cincludes.add(cinclude);
                        }
                    }
                    String device = configDeviceMap.get(projectName).get(configName);
                    // The default includes are requested with the configuration's CMSIS path.
                    // getCmsisPath is re-read twice for each configuration.
                    if (getCmsisPath().containsKey(projectName)) {
                        Vector<String> defaultCIncludes = Families.getDefaultIncludes(device, devicedb, getCmsisPath().get(projectName).get(configName));
                        cincludes.addAll(defaultCIncludes);
                    }
                    cIncludesByConfig.put(configName, cincludes);
                }
                cIncludesMap.put(projectName, cIncludesByConfig);
            }
            return cIncludesMap;
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        }
        return cIncludesMap;
    }

    @Override
    public Map<String, Map<String, Vector<String>>> getLDefines() {
        Map<String, Map<String, Vector<String>>> lDefinesMap = new HashMap<String, Map<String, Vector<String>>>();
        try {
            for (String projectName : configs.keySet()) {
                Map<String, Vector<String>> lDefinesByConfig = new HashMap<String, Vector<String>>();
                for (String configName : configs.get(projectName)) {
                    String path2lDefines = "/ScratchFile/Workspace/Project[ProjectName='" + projectName + "']/configs/config[name='" + configName + "']/Ldefines/define";
                    if (Float.parseFloat(scratchFileVersion) < 3) {
                        path2lDefines = "/Project/configs/config[name='" + configName + "']/Ldefines/define";
                    }
                    NodeList lDefinesNodes = (NodeList) xPath.compile(path2lDefines).evaluate(xmlDocument, XPathConstants.NODESET);
                    Vector<String> lDefines = new Vector<String>();
                    for (int j = 0; lDefinesNodes != null && j < lDefinesNodes.getLength(); j++) {
                        Node lDefineNode = lDefinesNodes.item(j);
                        String lDefineValue = lDefineNode.getTextContent();
                        if (!lDefineValue.equals("")) {
                            lDefines.add(lDefineValue);
                        }
                    }
                    if (!lDefines.isEmpty()) {
                        lDefinesByConfig.put(configName, lDefines);
                    }
                }
                if (!lDefinesByConfig.isEmpty()) {
                    lDefinesMap.put(projectName, lDefinesByConfig);
                }
            }
            return lDefinesMap;
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        }
        return lDefinesMap;
    }

    @Override
    public Map<String, Map<String, Vector<String>>> getADefinesToRemove() {
        Map<String, Map<String, Vector<String>>> aDefinesToRemoveMap = new HashMap<String, Map<String, Vector<String>>>();
        try {
            for (String projectName : configs.keySet()) {
                Map<String, Vector<String>> aDefinesToRemoveByConfig = new HashMap<String, Vector<String>>();
                for (String configName : configs.get(projectName)) {
                    Vector<String> aDefinesToRemove = new Vector<String>();
                    String path2ADefinesToRemove = "";
                    switch (scratchFileVersion) {
                        case "1.0":
                            path2ADefinesToRemove = "/Project/definestoremove/Adefines/define";
                            break;
                        case "2.0":
                            path2ADefinesToRemove = "/Project/configs/config[name='" + configName + "']/definestoremove/Adefines/define";
                            break;
                        default:
                            path2ADefinesToRemove = "/ScratchFile/Workspace/Project[ProjectName='" + projectName + "']/configs/config[name='" + configName + "']/definestoremove/Adefines/define";
                            break;
                    }
                    NodeList aDefine2RmNodes = (NodeList) xPath.compile(path2ADefinesToRemove).evaluate(xmlDocument, XPathConstants.NODESET);
                    for (int j = 0; aDefine2RmNodes != null && j < aDefine2RmNodes.getLength(); j++) {
                        Node aDefineNode = aDefine2RmNodes.item(j);
                        String aDefine = aDefineNode.getTextContent();
                        aDefine = Functions.changeFileStructure(aDefine, '\\', Functions.getSeparator().charAt(0));
                        if (!aDefine.equals("")) {
                            aDefinesToRemove.add(aDefine);
                        }
                    }
                    aDefinesToRemoveByConfig.put(configName, aDefinesToRemove);
                }
                aDefinesToRemoveMap.put(projectName, aDefinesToRemoveByConfig);
            }
            return aDefinesToRemoveMap;
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        }
        return aDefinesToRemoveMap;
    }

    @Override
    public Map<String, Map<String, Vector<String>>> getAIncludesToRemove() throws IOException {
        Map<String, Map<String, Vector<String>>> aIncludesToRemoveMap = new HashMap<String, Map<String, Vector<String>>>();
        try {
            for (String projectName : configs.keySet()) {
                Map<String, Vector<String>> aIncludesToRemoveByConfig = new HashMap<String, Vector<String>>();
                for (String configName : configs.get(projectName)) {
                    Vector<String> aIncludesToRemove = new Vector<String>();
                    String path2aIncludesToRemove = "";
                    switch (scratchFileVersion) {
                        case "1.0":
                            path2aIncludesToRemove = "/Project/inctoremove/Aincludes/include";
                            break;
                        case "2.0":
                            path2aIncludesToRemove = "/Project/configs/config[name='" + configName + "']/inctoremove/Aincludes/include";
                            break;
                        default:
                            path2aIncludesToRemove = "/ScratchFile/Workspace/Project[ProjectName='" + projectName + "']/configs/config[name='" + configName + "']/inctoremove/Aincludes/include";
                            break;
                    }
                    NodeList aInclude2RmNodes = (NodeList) xPath.compile(path2aIncludesToRemove).evaluate(xmlDocument, XPathConstants.NODESET);
                    for (int j = 0; aInclude2RmNodes != null && j < aInclude2RmNodes.getLength(); j++) {
                        Node aIncludeNode = aInclude2RmNodes.item(j);
                        String aInclude = aIncludeNode.getTextContent();
                        aInclude = Functions.changeFileStructure(aInclude, '\\', Functions.getSeparator().charAt(0));
                        if (!aInclude.equals("")) {
                            aIncludesToRemove.add(aInclude);
                        }
                    }
                    aIncludesToRemoveByConfig.put(configName, aIncludesToRemove);
                }
                aIncludesToRemoveMap.put(projectName, aIncludesToRemoveByConfig);
            }
            return aIncludesToRemoveMap;
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        }
        return aIncludesToRemoveMap;
    }

    @Override
    public Map<String, Map<String, Vector<String>>> getCDefinesToRemove() {
        Map<String, Map<String, Vector<String>>> cDefinesToRemoveMap = new HashMap<String, Map<String, Vector<String>>>();
        try {
            for (String projectName : configs.keySet()) {
                Map<String, Vector<String>> cDefinesToRemoveByConfig = new HashMap<String, Vector<String>>();
                for (String configName : configs.get(projectName)) {
                    Vector<String> cDefinesToRemove = new Vector<String>();
                    String path2cDefinesToRemove = "";
                    switch (scratchFileVersion) {
                        case "1.0":
                            path2cDefinesToRemove = "/Project/definestoremove/Cdefines/define";
                            break;
                        case "2.0":
                            path2cDefinesToRemove = "/Project/configs/config[name='" + configName + "']/definestoremove/Cdefines/define";
                            break;
                        default:
                            path2cDefinesToRemove = "/ScratchFile/Workspace/Project[ProjectName='" + projectName + "']/configs/config[name='" + configName + "']/definestoremove/Cdefines/define";
                            break;
                    }
                    NodeList cDefine2RmNodes = (NodeList) xPath.compile(path2cDefinesToRemove).evaluate(xmlDocument, XPathConstants.NODESET);
                    for (int j = 0; cDefine2RmNodes != null && j < cDefine2RmNodes.getLength(); j++) {
                        Node cDefineNode = cDefine2RmNodes.item(j);
                        String cDefine = cDefineNode.getTextContent();
                        cDefine = Functions.changeFileStructure(cDefine, '\\', Functions.getSeparator().charAt(0));
                        if (!cDefine.equals("")) {
                            cDefinesToRemove.add(cDefine);
                        }
                    }
                    cDefinesToRemoveByConfig.put(configName, cDefinesToRemove);
                }
                cDefinesToRemoveMap.put(projectName, cDefinesToRemoveByConfig);
            }
            return cDefinesToRemoveMap;
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        }
        return cDefinesToRemoveMap;
    }

    @Override
    public Map<String, Map<String, Vector<String>>> getCIncludesToRemove() {
        Map<String, Map<String, Vector<String>>> cIncludesToRemoveMap = new HashMap<String, Map<String, Vector<String>>>();
        try {
            for (String projectName : configs.keySet()) {
                Map<String, Vector<String>> cIncludesToRemoveByConfig = new HashMap<String, Vector<String>>();
                for (String configName : configs.get(projectName)) {
                    Vector<String> cIncludesToRemove = new Vector<String>();
                    String path2cIncludesToRemove = "";
                    switch (scratchFileVersion) {
                        case "1.0":
                            path2cIncludesToRemove = "/Project/inctoremove/Cincludes/include";
                            break;
                        case "2.0":
                            path2cIncludesToRemove = "/Project/configs/config[name='" + configName + "']/inctoremove/Cincludes/include";
                            break;
                        default:
                            path2cIncludesToRemove = "/ScratchFile/Workspace/Project[ProjectName='" + projectName + "']/configs/config[name='" + configName + "']/inctoremove/Cincludes/include";
                            break;
                    }
                    NodeList cInclude2RmNodes = (NodeList) xPath.compile(path2cIncludesToRemove).evaluate(xmlDocument, XPathConstants.NODESET);
                    for (int j = 0; cInclude2RmNodes != null && j < cInclude2RmNodes.getLength(); j++) {
                        Node cIncludeNode = cInclude2RmNodes.item(j);
                        String cInclude = cIncludeNode.getTextContent();
                        cInclude = Functions.changeFileStructure(cInclude, '\\', Functions.getSeparator().charAt(0));
                        if (!cInclude.equals("")) {
                            cIncludesToRemove.add(cInclude);
                        }
                    }
                    cIncludesToRemoveByConfig.put(configName, cIncludesToRemove);
                }
                cIncludesToRemoveMap.put(projectName, cIncludesToRemoveByConfig);
            }
            return cIncludesToRemoveMap;
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        }
        return cIncludesToRemoveMap;
    }

    @Override
    public Map<String, Map<String, Vector<String>>> getLDefinesToRemove() throws IOException {
        Map<String, Map<String, Vector<String>>> lDefinesToRemoveMap = new HashMap<String, Map<String, Vector<String>>>();
        try {
            for (String projectName : configs.keySet()) {
                Map<String, Vector<String>> lDefinesToRemoveByConfig = new HashMap<String, Vector<String>>();
                for (String configName : configs.get(projectName)) {
                    Vector<String> lDefinesToRemove = new Vector<String>();
                    String path2lDefinesToRemove = "";
                    switch (scratchFileVersion) {
                        case "1.0":
                            path2lDefinesToRemove = "/Project/definestoremove/Ldefines/define";
                            break;
                        case "2.0":
                            path2lDefinesToRemove = "/Project/configs/config[name='" + configName + "']/definestoremove/Ldefines/define";
                            break;
                        default:
                            path2lDefinesToRemove = "/ScratchFile/Workspace/Project[ProjectName='" + projectName + "']/configs/config[name='" + configName + "']/definestoremove/Ldefines/define";
                            break;
                    }
                    NodeList lDefine2RmNodes = (NodeList) xPath.compile(path2lDefinesToRemove).evaluate(xmlDocument, XPathConstants.NODESET);

                    for (int j = 0; lDefine2RmNodes != null && j < lDefine2RmNodes.getLength(); j++) {
                        Node lDefineNode = lDefine2RmNodes.item(j);
                        String lDefine = lDefineNode.getTextContent();
                        lDefine = Functions.changeFileStructure(lDefine, '\\', Functions.getSeparator().charAt(0));
                        if (!lDefine.equals("")) {
                            lDefinesToRemove.add(lDefine);
                        }
                    }
                    lDefinesToRemoveByConfig.put(configName, lDefinesToRemove);
                }
                lDefinesToRemoveMap.put(projectName, lDefinesToRemoveByConfig);
            }
            return lDefinesToRemoveMap;
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        }
        return lDefinesToRemoveMap;
    }

    @Override
    public Map<String, Map<String, String>> getPreBuildCommands() throws IOException {
        Map<String, Map<String, String>> preBuildCmdMap = new HashMap<String, Map<String, String>>();
        try {
            for (String projectName : configs.keySet()) {
                Map<String, String> preBuildCmdByConfig = new HashMap<String, String>();
                for (String configName : configs.get(projectName)) {
                    String path2preBuildCmd = "/ScratchFile/Workspace/Project[ProjectName='" + projectName + "']/configs/config[name='" + configName + "']/BuildAction/PreBuildCmd";
                    Node preBuildCmdNode = ((NodeList) xPath.compile(path2preBuildCmd).evaluate(xmlDocument, XPathConstants.NODESET)).item(0);
                    if (preBuildCmdNode != null) {
                        String preBuildCmdValue = preBuildCmdNode.getTextContent();
                        if (!preBuildCmdValue.equals("")) {
                            preBuildCmdByConfig.put(configName, preBuildCmdValue);
                        }
                    }
                }
                preBuildCmdMap.put(projectName, preBuildCmdByConfig);
            }
            return preBuildCmdMap;
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        }
        return preBuildCmdMap;
    }

    @Override
    public Map<String, Map<String, String>> getPostBuildCommands() throws IOException {
        Map<String, Map<String, String>> postBuildCmdMap = new HashMap<String, Map<String, String>>();
        try {
            for (String projectName : configs.keySet()) {
                Map<String, String> postBuildCmdByConfig = new HashMap<String, String>();
                for (String configName : configs.get(projectName)) {
                    String path2postBuildCmd = "/ScratchFile/Workspace/Project[ProjectName='" + projectName + "']/configs/config[name='" + configName + "']/BuildAction/PostBuildCmd";
                    Node postBuildCmdNode = ((NodeList) xPath.compile(path2postBuildCmd).evaluate(xmlDocument, XPathConstants.NODESET)).item(0);
                    String postBuildCmdValue = "";
                    if (postBuildCmdNode != null) {
                        postBuildCmdValue = postBuildCmdNode.getTextContent();
                    }
                    postBuildCmdByConfig.put(configName, postBuildCmdValue);
                }
                postBuildCmdMap.put(projectName, postBuildCmdByConfig);
            }
            return postBuildCmdMap;
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        }
        return postBuildCmdMap;
    }

    @Override
    public Map<String, Map<String, String>> getLinkerFromProjectFile() throws IOException {
        return null;
    }

    @Override
    public Map<String, Map<String, String>> getOutPutType() {
        return null;
    }

    @Override
    public Map<String, Map<String, String>> getOutputName() {
        Map<String, Map<String, String>> outputNameMap = new HashMap<String, Map<String, String>>();

        for (String projectName : configs.keySet()) {
            Map<String, String> outputNameByConfig = new HashMap<String, String>();
            for (String configName : configs.get(projectName)) {
                outputNameByConfig.put(configName, configName);
            }
            outputNameMap.put(projectName, outputNameByConfig);
        }
        return outputNameMap;
    }

    @Override
    public Map<String, Map<String, Map<String, String>>> getOutputDirectory() throws IOException {
        Map<String, Map<String, Map<String, String>>> outDirMap = new HashMap<String, Map<String, Map<String, String>>>();
        Map<String, Map<String, String>> secure_nsclibPathMap = getSecure_nsclibPathMap();
        String toolchain = this.getDestinations().elementAt(0);
        if (toolchain.equals("MDK-ARM")) {
            toolchain = toolchain.replace('-', '_');
        }
        for (String projectName : configs.keySet()) {
            Map<String, Map<String, String>> outDirByConfig = new HashMap<String, Map<String, String>>();
            for (String configName : configs.get(projectName)) {
                Map<String, String> outDir = new HashMap<String, String>();
                String exePath = "";
                String objPath = "";
                String listPath = "";
                // ExePath is used only by the second case. The first and default cases overwrite
                // exePath with the configuration name.
                if (secure_nsclibPathMap.containsKey(projectName) && secure_nsclibPathMap.get(projectName).containsKey(configName)) {
                    exePath = secure_nsclibPathMap.get(projectName).get(configName);
                }
                switch (toolchain) {
                    case "MDK_ARM":
                        exePath = configName;
                        listPath = "." + Functions.separator + configName + Functions.separator;
                        outDir.put("Exe", exePath);
                        outDir.put("List", listPath);
                        break;
                    case "EWARM":
                        if (exePath.equals("")) {
                            exePath = configName + Functions.separator + "Exe";
                        }
                        objPath = configName + Functions.separator + "Obj";
                        listPath = configName + Functions.separator + "List";
                        outDir.put("Exe", exePath);
                        outDir.put("Obj", objPath);
                        outDir.put("List", listPath);
                        break;
                    default:
                        exePath = configName;
                        outDir.put("Exe", exePath);
                        break;
                }
                outDirByConfig.put(configName, outDir);
            }
            outDirMap.put(projectName, outDirByConfig);
        }
        return outDirMap;
    }

    @Override
    public Map<String, Map<String, Vector<String>>> getOutputConvertor() throws IOException {
        Map<String, Map<String, Vector<String>>> outputConvertorMap = new HashMap<String, Map<String, Vector<String>>>();
        try {
            for (String projectName : configs.keySet()) {
                Map<String, Vector<String>> outputConvertorByConfig = new HashMap<String, Vector<String>>();
                for (String configName : configs.get(projectName)) {
                    String path2outputConvertor = "/ScratchFile/Workspace/Project[ProjectName='" + projectName + "']/configs/config[name='" + configName + "']/OutputFilesFormat";
                    Node outputConvertorNode = ((NodeList) xPath.compile(path2outputConvertor).evaluate(xmlDocument, XPathConstants.NODESET)).item(0);
                    Vector<String> outputConvertor = new Vector<String>();
                    if (outputConvertorNode != null) {
                        String outputConvertorValue = outputConvertorNode.getTextContent();
                        if (outputConvertorValue.contains("bin")) {
                            outputConvertor.add("Bin");
                            outputConvertor.add(configName + ".bin");
                        } else {
                            outputConvertor.add("Hex");
                            outputConvertor.add(configName + ".hex");
                        }
                    } else {
                        outputConvertor.add("Hex");
                        outputConvertor.add(configName + ".hex");
                    }
                    outputConvertorByConfig.put(configName, outputConvertor);
                }
                outputConvertorMap.put(projectName, outputConvertorByConfig);
            }
            return outputConvertorMap;
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        }
        return outputConvertorMap;
    }

    @Override
    public Map<String, Vector<Vector<String>>> getFiles() throws IOException {

        Vector<String> lst = new Vector<>();
        Vector<String> lst2 = new Vector<>();
        Vector<String> lst3 = new Vector<>();
        Vector<String> vect4 = new Vector<>();
        Vector<String> vect5 = new Vector<>();
        boolean res = false;
        // The two fallback vectors def2 (["excluded"]) and def3 (["Notexcluded"]) are shared by
        // every key they are put under. A change through one key changes them all. The lowercase
        // "e" in "Notexcluded" differs from "NotExcluded" used below.
        vect5.add("Notexcluded");
        vect4.add("excluded");
        Vector<Vector<String>> def = new Vector<>();
        Vector<Vector<String>> def2 = new Vector<>();
        Vector<Vector<String>> def3 = new Vector<>();
        def3.add(vect5);
        def2.add(vect4);
        Map<String, Vector<Vector<String>>> m1 = new HashMap<>();
        DOMParser parser = new DOMParser();
        try {
            parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
            parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            // The same entity and DTD restrictions as the static getDestinations apply. A parse or
            // read failure returns the still-empty map.
            try (InputStream inputStream = new FileInputStream(inputFile);
                    Reader reader = new InputStreamReader(inputStream, "UTF-8")) {
                InputSource is = new InputSource(reader);
                is.setEncoding("UTF-8");
                parser.parse(is);
            }
        } catch (SAXException | IOException e) {
            e.printStackTrace();
            return m1;
        }

        DocumentImpl document = (DocumentImpl) parser.getDocument();
        // Starts from the document's last child, which is the root element when nothing follows it
        // in the file.
        Node root = document.getLastChild();
        AllNodes allelements = new AllNodes();
        NodeIteratorImpl iterator = (NodeIteratorImpl) document.createNodeIterator(root, NodeFilter.SHOW_ELEMENT, allelements, true);
        // start iteration

        for (Node current = iterator.nextNode(); current != null; current = iterator.nextNode()) {
            String N = current.getNodeName();
            if (N.equals("group")) {
                String parent = null;
                Node grp_parent = current.getParentNode();
                Node node1 = current.getFirstChild();
                // Navigation by getFirstChild().getNextSibling() expects pretty-printed XML, with
                // one whitespace text node before each element, so the group's name element is the
                // second child.
                String grp1 = node1.getNextSibling().getTextContent();
                // All spaces are removed from group names, and the same applies to parent names
                // below.
                grp1 = grp1.replaceAll(" ", "");
                while (node1.getNextSibling() != null) {
                    String ex = node1.getNextSibling().getNodeName();
                    if (ex.equals("file")) {
                        // The ancestor walk consumes grp_parent. It runs fully only for the first
                        // file of a group, and later files reuse the parent string already built.
                        while (grp_parent != null) {
                            String name1 = grp_parent.getNodeName();
                            if (name1.equals("group")) {
                                String curr_par = grp_parent.getFirstChild().getNextSibling().getTextContent();
                                if ((curr_par != null) && (parent != null)) {
                                    // Ancestor names are prepended with a backslash. A file in
                                    // CMSIS inside Drivers gets parent "Drivers" and group
                                    // "Drivers\CMSIS".
                                    parent = curr_par + '\\' + parent;
                                }
                                if ((curr_par != null) && (parent == null)) {
                                    parent = curr_par;
                                }
                                parent = parent.replaceAll(" ", "");
                            }
                            grp_parent = grp_parent.getParentNode();
                        }

                        Node node11 = node1.getNextSibling().getFirstChild();
                        node11 = node11.getNextSibling();
                        String fileText = node11.getTextContent();
                        String extension = Functions.getExtension(fileText);
                        extension.equals(".cpp");
                        fileText = Functions.changeFileStructure(fileText, '\\',
                                Functions.getSeparator().charAt(0));
                        String group = grp1;
                        if (parent != null) {
                            group = parent + '\\' + grp1;
                        }
                        // The key prefix always uses backslashes between group parts, while the
                        // file path itself has already been converted to the local separator.
                        String inc = group + '\\' + fileText;
                        // Scans the file's children from the name onward. The configuration names
                        // inside each excluded element are collected into lst, stepping two
                        // siblings at a time to skip whitespace nodes.
                        while (node11 != null) {
                            String inc2 = node11.getNodeName();
                            if (inc2.equals("excluded")) {
                                Node node3 = node11.getFirstChild();
                                node3 = node3.getNextSibling();
                                while (node3 != null) {
                                    String exclude = node3.getTextContent();
                                    if (exclude != null) {
                                        lst.add(exclude);
                                    }
                                    node3 = node3.getNextSibling();
                                    node3 = node3.getNextSibling();
                                }
                            }
                            node11 = node11.getNextSibling();
                        }

                        // A second scan from the file's first child visits every configuration
                        // element and builds one entry per configuration.
                        Node node4 = node1.getNextSibling().getFirstChild();
                        while (node4 != null) {
                            String co = node4.getNodeName();
                            if (co.equals("configuration")) {
                                Node node44 = node4.getFirstChild();
                                node44 = node44.getNextSibling();
                                String config = node44.getTextContent();
                                boolean excludedFound = false;
                                for (int i = 0; i < lst.size(); i++) {
                                    if (lst.elementAt(i).equals(config)) {
                                        excludedFound = true;
                                        break;
                                    }
                                }
                                String value = inc + '_' + config;
                                Node node5 = node4.getFirstChild();
                                // The status vector is always the first element of the per-key
                                // vector. A configuration is "excluded" when it also appears in
                                // one of the file's excluded blocks.
                                if (excludedFound) {
                                    lst3.add("excluded");
                                } else {
                                    lst3.add("NotExcluded");
                                }
                                def.add(lst3);
                                lst3 = new Vector();
                                while (node5 != null) {
                                    String N1 = node5.getNodeName();
                                    if (N1.equals("settings")) {
                                        Node node6 = node5.getFirstChild();
                                        node6 = node6.getNextSibling();
                                        String toolName = node6.getTextContent();
                                        // Only the settings block for one named tool is examined,
                                        // and the break after it ignores any later settings blocks
                                        // for the same configuration.
                                        if (toolName.equals("ICCARM")) {
                                            while (node6.getNextSibling() != null) {
                                                String ex1 = node6.getNextSibling().getNodeName();
                                                if (ex1.equals("data")) {
                                                    Node node7 = node6.getNextSibling().getFirstChild();
                                                    while (node7.getNextSibling() != null) {
                                                        String device = node7.getNextSibling().getNodeName();
                                                        if (device.equals("option")) {
                                                            Node node8 = node7.getNextSibling().getFirstChild();
                                                            String optionName = node8.getNextSibling().getTextContent();
                                                            // For the two listed option names, the text of every
                                                            // second sibling after the option's name element is
                                                            // collected into a new vector, which is appended to
                                                            // def after the status.
                                                            if (optionName.equals("CCIncludePath2")
                                                                    || optionName.equals("CCDefines")) {
                                                                lst2 = new Vector();
                                                                while (node8.getNextSibling() != null) {
                                                                    node8 = node8.getNextSibling();
                                                                    node8 = node8.getNextSibling();
                                                                    if (node8.getNextSibling() != null) {
                                                                        String inc1 = node8.getNextSibling().getTextContent();
                                                                        lst2.add(inc1);
                                                                    }
                                                                }
                                                                def.add(lst2);
                                                                excludedFound = true;

                                                            }
                                                        }
                                                        node7 = node7.getNextSibling();
                                                    }
                                                }
                                                node6 = node6.getNextSibling();
                                            }
                                            break;
                                        }
                                    }
                                    node5 = node5.getNextSibling();
                                }
                                // Each configuration gets its own def vector. Resetting def
                                // afterwards keeps later keys from sharing it.
                                m1.put(value, def);
                                def = new Vector();
                            }
                            node4 = node4.getNextSibling();
                        }

                        // An excluded configuration with no configuration block receives the
                        // shared ["excluded"] vector. If configs are Debug and Release and only
                        // Debug has a block, the key "Src\main.c_Release" gets def2.
                        for (int j = 0; j < lst.size(); j++) {
                            res = false;
                            for (Map.Entry<String, Vector<Vector<String>>> it : m1.entrySet()) {

                                if (it.getKey().equals(inc + '_' + lst.elementAt(j))) {
                                    res = true;

                                }
                            }
                            if (!res) {
                                String value = inc + '_' + lst.elementAt(j);
                                m1.put(value, def2);
                            }
                        }
                        // The excluded list is reset before the next file, so exclusions never
                        // carry over between files.
                        lst = new Vector();

                        // Flattens the configurations of all projects and uses Stream.toList,
                        // which needs Java 16 or later. Any configuration still without a key for
                        // this file receives the shared ["Notexcluded"] vector.
                        for (String configName : configs.values().stream().flatMap(Vector::stream).toList()) {
                            boolean bo = false;
                            for (Map.Entry<String, Vector<Vector<String>>> it : m1.entrySet()) {

                                if (it.getKey().equals(inc + '_' + configName)) {
                                    bo = true;
                                    break;
                                }
                            }
                            if (!bo) {
                                m1.put(inc + '_' + configName, def3);
                            }

                        }
                    }

                    // Advances one sibling at a time, so whitespace nodes are visited too and
                    // simply fail the "file" test.
                    node1 = node1.getNextSibling();

                }
            }

        }
        return m1;
    }

    @Override
    public Vector<String> getWorkSpaceFiles() {
        return null;
    }

    @Override
    public String getHeapAndStack(String string) {
        return null;
    }

    @Override
    public String getFlashloader(String config) {
        return null;
    }

    @Override
    public String getDDFfile(String string2) {
        return null;
    }

    @Override
    public String getCompilerLinker() {
        String compilerLinekr = "";
        try {
            String pathCompilerLinker = "/ScratchFile/Workspace/CompilerLinker";
            Node node = ((NodeList) xPath.compile(pathCompilerLinker).evaluate(xmlDocument, XPathConstants.NODESET)).item(0);
            if (node == null) {
                return compilerLinekr;
            } else {
                compilerLinekr = node.getTextContent();
                return compilerLinekr;
            }
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        }
        return compilerLinekr;
    }
    
    @Override
    public String getIsMigrated() { 
        String isMigrated = "";
        try {
            String pathisMigrated = "/ScratchFile/Workspace/IsMigrated";
            Node node = ((NodeList) xPath.compile(pathisMigrated).evaluate(xmlDocument, XPathConstants.NODESET)).item(0);
            if (node == null) {
                return isMigrated;
            } else {
                isMigrated = node.getTextContent();
                return isMigrated;
            }
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        }
        return isMigrated;
    }


}
