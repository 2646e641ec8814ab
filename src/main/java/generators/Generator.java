package generators;

import Util.Setting;

import java.io.IOException;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.xml.sax.SAXException;

import project.IGroup;
import result.Result;

/**
 * Base of the project writers. A generator edits, in place, a destination project that already
 * holds its template: each hook applies one of the project's Setting maps (indexed by the project
 * name, so keyed by configuration name) to the project file given last, e.g.
 * {@code setCIncludes(settings.getCIncludes().get(projectName), ewpFile)}.
 * <p>
 * The caller sets the public fields first (settings, devicedb, and update, userDataPath and the
 * template URLs where they apply). Each hook does nothing here; a generator overrides the hooks
 * its toolchain needs.
 */
public abstract class Generator {

    protected Result result;
    /** The project model the hooks read; set by the caller. */
    public Setting settings;
    /** The project being written, a key of the Setting maps. */
    public String projectName = "";
    /** The device database location handed to selneRen.Families. */
    public String devicedb;
    /** The user data folder; a file under its templates folder replaces the shipped template. */
    public String userDataPath;
    /** Set when an existing destination project is updated rather than filled from its template. */
    public boolean update = false;
    /** Set for the first generation of a project of several contexts, so templates are filled. */
    public boolean multiContextProject_firstGeneration = false;
    /** Set when the source entries come from the settings rather than from the groups. */
    public boolean fromsettings = false;
    /** Set when the project lists its folders as source entries. */
    public boolean withSourceEntries = false;
    /** The number of include paths being removed, kept while the include lists are rewritten. */
    public int nbinctoremove = 0;
    /** The version of the destination toolchain. */
    public double toolVersion;
    /** The project of the workspace that is left out of it. */
    public String excludedProjectName;
    /** The IAR project template (set by setTchainTemplate). */
    protected URL ewp_;
    /** The board file template, with %STM32device% for the device. */
    public URL board_;
    /** The data_init.c template. */
    public URL sw_data_init_;

    protected static XPath xPath = XPathFactory.newInstance().newXPath();

    public Generator(Result res) {
        this.result = res;
    }

    public Generator() {
    }

    public boolean isUpdate() {
        return update;
    }

    /**
     * The RTOS port folders of the other toolchains, as a comma-separated list; a port.c under one
     * of them is taken from the GCC port folder instead.
     */
    public String getPortdir() {
        return "IAR,RVDS";
    }

    public void setCdtUid(String cprojectfile) {
    }

    public void setProjectName(String projectName, String file) throws IOException {
    }

    public void setWorkSpaceFile(String file, String workspace) throws IOException {
    }

    public void setConfigs(Vector<String> configs, String file) throws IOException {
    }

    public void setDeviceType(Map<String, String> deviceByConfig, Map<String, String> cpuCoreByConfig, Vector<String> configs, String file) throws IOException {
    }

    public void setCPU(Map<String, String> deviceByConfig, Map<String, String> cpuCoreByConfig, String file) throws IOException {
    }

    public void setFPU(Map<String, String> deviceByConfig, Map<String, String> cpuCoreByConfig, String file, double toolchainVersion) throws IOException {
    }

    public void setCpuClock(Map<String, String> deviceByConfig, Map<String, String> cpuClockByConfig, String file) throws IOException {
    }

    public void setDebugOptions(Map<String, String> deviceByConfig, Map<String, String> cpuCoreByConfig, Map<String, String> debugOptionByConfig, Map<String, String> flasherByConfig, String file, double version, String config) throws IOException {
    }

    public void setCCAllowList(Map<String, String> deviceByConfig, String file) throws IOException, XPathExpressionException {
    }

    public void setLanguage(Map<String, String> language, String file) throws IOException {
    }

    public void setCompiler(Map<String, String> compiler, String file) throws IOException {
    }

    public void setOptimization(Map<String, String> optimizationByConfig, String file) throws IOException {
    }

    public void setCDefines(Map<String, Vector<String>> defines, String file) throws IOException {
    }

    public void setADefines(Map<String, Vector<String>> defines, String file) throws IOException {
    }

    public void setLDefines(Map<String, Vector<String>> defines, String file) throws IOException {
    }

    public void setCIncludes(Map<String, Vector<String>> includes, String file) throws IOException {
    }

    public void setAIncludes(Map<String, Vector<String>> includes, String file) throws IOException {
    }

    public void removeCDefines(Map<String, Vector<String>> defines, String file) throws IOException {
    }

    public void removeADefines(Map<String, Vector<String>> defines, String file) throws IOException {
    }

    public void removeLDefines(Map<String, Vector<String>> defines, String file) throws IOException {
    }

    public void removeCincludes(Map<String, Vector<String>> includes, String file) throws IOException {
    }

    public void removeAincludes(Map<String, Vector<String>> includes, String file) throws IOException {
    }

    public void setGroups(Vector<IGroup> groups, Vector<String> configs, String file) throws IOException {
    }

    public void removeFiles(Vector<String> filesToRemove, String file) throws IOException {
    }

    public void removeSourceEntries(Vector<String> sourceEntriesToRemove, String file) throws IOException {
    }

    public void removeExcludedProject(String file) throws IOException {
    }

    public void cleanGroupTargets(String file) throws IOException {
    }

    public boolean setStartupFile(String file) throws IOException {
        return false;
    }

    public void updateStartupPath(String file) throws IOException, ParserConfigurationException, SAXException {
    }

    public void setLinkerPath(String file) throws IOException {
    }

    public void setLinkeroptions(String file) throws IOException {
    }

    public void setLinkOptions(Map<String, Map<String, String>> linkOptionsByConfig, String file) throws IOException {
    }

    public void setLinkAdditionalLibs(Map<String, Vector<String>> libsByConfig, String file) throws IOException {
    }

    public void setMemoryRegions(LinkedHashMap<String, LinkedHashMap<String, Vector<String>>> memRegions, String file) throws IOException {
    }

    public void setMacPath(String file) throws IOException {
    }

    public void setInifile(Map<String, String> deviceByConfig, String file) throws IOException {
    }

    public void setUseCmsis(String file, Map<String, String> cmsis) throws IOException {
    }

    public boolean setRTOSFiles(Map<String, String> deviceByConfig, String file) throws IOException {
        return false;
    }

    public void setThreadSafeIDECFile(String file) throws IOException {
    }

    public void setThreadSafeIDEHFile(String file) throws IOException {
    }

    public void setThreadSafeUserIncHFile(String file) throws IOException {
    }

    public void setOutputName(Map<String, String> outNameByConfig, String file) throws IOException {
    }

    public void setOutputDirectory(Map<String, Map<String, String>> outDirByConfig, String file) throws IOException {
    }

    public void setOutPutType(Map<String, String> outputTypeByConfig, String file) throws IOException {
    }

    public void setOutputConvertor(Map<String, Vector<String>> convertorByConfig, String file) throws IOException {
    }

    public void setPreBuildCommands(Map<String, String> cmdByConfig, String file) throws IOException {
    }

    public void setPostBuildCommands(Map<String, String> cmdByConfig, String file) throws IOException {
    }

    public void setTrustZone(String trustZone, String file) throws IOException {
    }

    public void setSecure(String secure, String file) throws IOException {
    }

    public void setTrustzoneLibName(Map<String, String> libNameByConfig, String file) throws IOException {
    }

    public void setSpecificOptions(String file) throws IOException {
    }

    public void generateDataInitFile(String file) throws IOException {
    }

    public void setTchainTemplate(URL template) throws IOException {
    }
}
