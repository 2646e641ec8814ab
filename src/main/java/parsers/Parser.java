/*
 * Reads one project or workspace XML file into a DOM when the object is built, and hands
 * subclasses what they need to query it. Because a subclass constructor runs only after this one
 * returns, xmlDocument, xPath and builder are already set when the subclass starts reading. The
 * subclass stores its findings in the protected fields below. Callers then read per-project
 * results through the getters, where a null return means the value was not read rather than that
 * it is empty.
 */
package parsers;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

import convertor.Convertor;
import project.IGroup;
import result.Result;

/**
 * Base of the project readers. The constructor parses the input file into xmlDocument and readies
 * builder and xPath for the subclass, which then fills the shared fields in its own constructor
 * through its getters. Maps are keyed by project name, then by configuration name.
 * <p>
 * Only getConfigs is abstract; every other getter answers null, meaning "not read from this kind
 * of project", until a subclass overrides it.
 */
public abstract class Parser {

    /**
     * The path passed to the constructor, kept so that readers can resolve files relative to it or
     * name it in messages.
     */
    protected String inputFile;
    /**
     * Shared with the caller when it is passed in, so warnings a reader adds here reach whoever
     * created the parser.
     */
    protected Result result;
    /** The device database location handed to selneRen.Families. */
    protected String devicedb;
    /**
     * Kept after the main parse so that a reader can parse further XML files, such as the project
     * files of a workspace, with the same settings.
     */
    protected DocumentBuilder builder;
    /**
     * A fresh XPath per parser, separate from the static one that Generator keeps, for queries
     * against xmlDocument and any other parsed file.
     */
    protected XPath xPath;
    /** The parsed input file. */
    protected Document xmlDocument;
    /** Read only; no reader of this package sets it. */
    protected boolean update = false;

    /**
     * Left null here; a reader fills these from its getters in its own constructor.
     */
    protected Vector<String> projects;
    protected Vector<String> destinations;
    protected Map<String, Vector<String>> configs;
    /** Project name to project file path, filled by the readers of workspaces. */
    protected Map<String, String> projectPathMap = new LinkedHashMap<>();

    protected String workspaceType;
    protected String structuretype;
    protected String projectStructure;
    protected String workspacePath;
    protected String trustzone;
    protected String compilerLinker;
    protected String IsMigrated;
    protected String excludedProjectName;

    /**
     * Keyed first by project name and then by configuration name, like the getters whose results
     * fill them.
     */
    protected Map<String, Map<String, String>> configDeviceMap;
    protected Map<String, Map<String, String>> cpuCoreMap;
    protected Map<String, Map<String, String>> bootModeMap;
    /** Null until a reader sets it. */
    protected Map<String, Map<String, String>> mainSourceRepoMap;
    /**
     * Unlike the fields above, these start as empty maps, so a reader can add to them without
     * checking for null first.
     */
    protected Map<String, Map<String, String>> threadSafeStrategyMap = new HashMap<>();
    protected Map<String, Map<String, String>> language = new HashMap<>();
    /** Null until a reader fills it on first use. */
    protected Map<String, Map<String, String>> configIcfMap;
    /** Null until a reader fills it on first use. */
    protected Map<String, Map<String, String>> configStartupMap;
    /**
     * Keyed by project name only, one level deep, matching getDualAsSingleMap and getSecure.
     */
    protected Map<String, String> dualAsSingleMap = new HashMap<>();
    protected Map<String, String> secureMap = new HashMap<>();
    /**
     * Has the same type as the result of getCDefines, so a reader can return it or fill it from
     * that getter.
     */
    protected Map<String, Map<String, Vector<String>>> configCDefinesMap = new HashMap<>();

    /**
     * Parses inFile; warnings and errors go to res.
     *
     * @throws IOException when the file cannot be read or is not well-formed XML
     */
    public Parser(String inFile, Result res) throws IOException {
        // Set before getDeviceDataBase is called, but getDeviceDataBase is overridable and runs
        // during construction. An override therefore sees this class's fields set but its own
        // subclass fields still at their defaults.
        inputFile = inFile;
        result = res;
        devicedb = getDeviceDataBase();
        xPath = XPathFactory.newInstance().newXPath();
        try {
            builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            // Try-with-resources closes the stream whether or not the parse succeeds. A read
            // failure raises IOException, which passes out unchanged.
            try (InputStream in = new FileInputStream(inFile)) {
                xmlDocument = builder.parse(in);
            }
        } catch (ParserConfigurationException | SAXException e) {
            // Wraps parser-setup and malformed-XML errors into IOException so callers catch one
            // type. The original exception stays reachable as the cause.
            throw new IOException("Cannot read " + inFile + ": " + e.getMessage(), e);
        }
    }

    /** Same as the other constructor, with a Result of its own. */
    public Parser(String inFile) throws IOException {
        // Warnings recorded in this private Result are not seen by the caller unless the subclass
        // exposes them.
        this(inFile, new Result());
    }

    /** The location of the shipped device database, as a URI string. */
    public String getDeviceDataBase() {
        // Class.getResource resolves the name against this class's package unless it begins with
        // "/". It returns null when the resource is absent, so toString then throws
        // NullPointerException and construction fails.
        return Parser.class.getResource(Convertor.DEVICE_DATABASE).toString();
    }

    public String getWorkspaceType() throws IOException {
        return null;
    }

    public String getstructuretype() {
        return null;
    }

    public String getProjectStructure() throws IOException {
        return null;
    }

    public String getWorkspacePath() throws IOException {
        return null;
    }

    public String getTrustZone() throws IOException {
        return null;
    }

    public HashMap<String, HashMap<String, String>> getHALDriverPath() throws IOException {
        return null;
    }

    public HashMap<String, HashMap<String, String>> getCmsisPath() throws IOException {
        return null;
    }

    public Vector<String> getDestinations() throws IOException {
        return null;
    }

    public Vector<String> getProjects() throws IOException {
        return null;
    }

    /**
     * Returns null even though the language field starts as an empty map; a reader that fills the
     * field must also override this getter to expose it.
     */
    public Map<String, Map<String, String>> getLanguage() {
        return null;
    }

    public Map<String, Map<String, String>> getCompiler() {
        return null;
    }

    /**
     * These two are keyed by project name only, not by configuration.
     */
    public Map<String, String> getSecure() throws IOException {
        return null;
    }

    public Map<String, String> getDualAsSingleMap() throws IOException {
        return null;
    }

    /**
     * One project's entry has the shape that Generator.setGroups takes.
     */
    public Map<String, Vector<IGroup>> getGroups() {
        return null;
    }

    public Map<String, Map<String, Map<String, Vector<String>>>> getSourceEntries() {
        return null;
    }

    public Map<String, Vector<String>> getFilesToRemove() {
        return null;
    }

    public Map<String, Vector<String>> getSourceEntriesToRemove() throws IOException {
        return null;
    }

    /** The configuration names of each project, in document order. */
    public abstract Map<String, Vector<String>> getConfigs() throws IOException;

    /**
     * One project's entry has the same shape as the deviceByConfig maps that the Generator hooks
     * take.
     */
    public Map<String, Map<String, String>> getDeviceName() {
        return null;
    }

    public Map<String, Map<String, String>> getMainSourceRepo() throws IOException {
        return null;
    }

    public Map<String, Map<String, String>> getCpuCoreMap() throws IOException {
        return null;
    }

    public Map<String, Map<String, String>> getCpuClock() throws IOException {
        return null;
    }

    public Map<String, Map<String, String>> getBootModeMap() throws IOException {
        return null;
    }

    public Map<String, Map<String, String>> getSecure_nsclibPathMap() throws IOException {
        return null;
    }

    /**
     * The inner two levels keep insertion order. One project's entry has the type that
     * Generator.setMemoryRegions takes.
     */
    public Map<String, LinkedHashMap<String, LinkedHashMap<String, Vector<String>>>> getMemoryRegions() throws IOException {
        return null;
    }

    public Map<String, LinkedHashMap<String, LinkedHashMap<String, Vector<String>>>> getReservedMemoryRegions() throws IOException {
        return null;
    }

    public Map<String, Map<String, Map<String, String>>> getMemoryUpdateInfo() {
        return null;
    }

    public Map<String, Map<String, String>> getSmakLinkerFilePath() {
        return null;
    }

    public Map<String, Map<String, String>> getForceLinkerUpdate() {
        return null;
    }

    public Map<String, Map<String, String>> getRemoveIsrVector() {
        return null;
    }

    public Map<String, Map<String, String>> getBootInfo() {
        return null;
    }

    public Map<String, Map<String, String>> getOTA() {
        return null;
    }

    public Map<String, Map<String, String>> getReInitLinker() {
        return null;
    }

    /**
     * The destination toolchain is ignored here. An override can use it to pick the files that
     * suit that toolchain.
     */
    public Map<String, HashMap<String, Vector<String>>> getmacFiles(String destToolchain) throws IOException {
        return null;
    }

    public Map<String, HashMap<String, Vector<String>>> getStartupFiles(String destToolchain) throws IOException {
        return null;
    }

    public Map<String, HashMap<String, Vector<String>>> getLinkerFiles(String destToolchain) throws IOException {
        return null;
    }

    public Map<String, Map<String, String>> getMemoryAccessInterface() {
        return null;
    }

    /**
     * One project's entry matches the map that Generator.setLinkOptions takes: configuration, then
     * option name to value.
     */
    public Map<String, Map<String, Map<String, String>>> getLinkOptions() throws IOException {
        return null;
    }

    /**
     * One project's entry matches the libsByConfig map of Generator.setLinkAdditionalLibs.
     */
    public Map<String, Map<String, Vector<String>>> getLinkAdditionalLibs() throws IOException {
        return null;
    }

    public Map<String, Map<String, String>> getTrustZoneLibName() throws IOException {
        return null;
    }

    public Map<String, Map<String, String>> getDeviceBoard() throws IOException {
        return null;
    }

    public Map<String, Map<String, String>> getHeapSize() throws IOException {
        return null;
    }

    public Map<String, Map<String, String>> getStackSize() throws IOException {
        return null;
    }

    public Map<String, Map<String, String>> getDebugProbe() throws IOException {
        return null;
    }

    public Map<String, Map<String, String>> getFlasher() {
        return null;
    }

    public Map<String, Map<String, String>> getOptimization() {
        return null;
    }

    public Map<String, Map<String, String>> getThreadSafeStrategy() {
        return null;
    }

    public Map<String, HashMap<String, String>> getThreadSafeIDECFile(String destToolchain) throws IOException {
        return null;
    }

    public Map<String, HashMap<String, String>> getThreadSafeIDEHFile() throws IOException {
        return null;
    }

    public Map<String, HashMap<String, String>> getThreadSafeUserIncHFile() throws IOException {
        return null;
    }

    public Map<String, Map<String, Vector<String>>> getADefines() {
        return null;
    }

    public Map<String, Map<String, Vector<String>>> getAIncludes() {
        return null;
    }

    /**
     * Each returns project, then configuration, then a list of values. One project's entry fits
     * the matching Generator set hook, such as setCDefines or setCIncludes.
     */
    public Map<String, Map<String, Vector<String>>> getCDefines() {
        return null;
    }

    public Map<String, Map<String, Vector<String>>> getCIncludes() {
        return null;
    }

    public Map<String, Map<String, Vector<String>>> getLDefines() {
        return null;
    }

    /**
     * These are the values to drop, and they fit the matching Generator remove hooks such as
     * removeCDefines.
     */
    public Map<String, Map<String, Vector<String>>> getADefinesToRemove() {
        return null;
    }

    public Map<String, Map<String, Vector<String>>> getAIncludesToRemove() throws IOException {
        return null;
    }

    public Map<String, Map<String, Vector<String>>> getCDefinesToRemove() {
        return null;
    }

    public Map<String, Map<String, Vector<String>>> getCIncludesToRemove() {
        return null;
    }

    public Map<String, Map<String, Vector<String>>> getLDefinesToRemove() throws IOException {
        return null;
    }

    public Map<String, Map<String, String>> getPreBuildCommands() throws IOException {
        return null;
    }

    public Map<String, Map<String, String>> getPostBuildCommands() throws IOException {
        return null;
    }

    public Map<String, Map<String, String>> getLinkerFromProjectFile() throws IOException {
        return null;
    }

    public Map<String, Map<String, String>> getOutPutType() {
        return null;
    }

    public Map<String, Map<String, String>> getOutputName() throws IOException {
        return null;
    }

    /**
     * One project's entry matches the nested configuration map that Generator.setOutputDirectory
     * takes.
     */
    public Map<String, Map<String, Map<String, String>>> getOutputDirectory() throws IOException {
        return null;
    }

    /**
     * One project's entry matches the convertorByConfig map of Generator.setOutputConvertor.
     */
    public Map<String, Map<String, Vector<String>>> getOutputConvertor() throws IOException {
        return null;
    }

    /**
     * Per project, a list of lists of strings; the layout of each inner list is fixed by the
     * reader that overrides this.
     */
    public Map<String, Vector<Vector<String>>> getFiles() throws IOException {
        return null;
    }

    public Vector<String> getWorkSpaceFiles() {
        return null;
    }

    /**
     * The argument is ignored here; an override decides what it selects.
     */
    public String getHeapAndStack(String mem) throws IOException {
        return null;
    }

    /**
     * These two take one configuration name and answer for it alone, rather than returning a map
     * over all projects.
     */
    public String getFlashloader(String config) {
        return null;
    }

    public String getDDFfile(String config) {
        return null;
    }

    public String getCompilerLinker() {
        return null;
    }

    public String getIsMigrated() {
        return null;
    }

    /** The project the workspace leaves out (mainSourceRepo\name), or null. */
    public String getExcludedProjectName() {
        // Unlike the null stubs, this returns the field directly, so a reader exposes the name by
        // setting excludedProjectName instead of overriding.
        return excludedProjectName;
    }
}
