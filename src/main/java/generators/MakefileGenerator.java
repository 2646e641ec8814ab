/*
 * Builds one GCC Makefile for a single build configuration. The Generator setter callbacks first
 * store the configuration's target, device family, CPU/FPU flags, include paths, defines, sources,
 * libraries and linker script in fields. generateMakefile then either fills the placeholder tokens
 * of a template file already sitting at the output path, or merges the stored lists into an
 * existing Makefile section by section. Calls must come in order: setConfigs before anything keyed
 * by target, setProjectName before setStartupFile, setLinkerPath and setGroups, and setDeviceType
 * before setCPU and setFPU. setGroups walks the group tree twice, once into flat lists and once
 * into per-group-name maps kept for CMake output.
 */
package generators;

import Util.Functions;

import static Util.Functions.changeFileStructure;
import static Util.Functions.getSeparator;
import static Util.Functions.separator;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Scanner;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;

import optimizations.Optimizations;

import org.apache.commons.io.IOUtils;
import org.xml.sax.SAXException;

import project.IFile;
import project.IGroup;

import result.Result;

import selneRen.Families;

public class MakefileGenerator extends Generator {

    /**
     * Name of the only configuration handled. It replaces TARGET_VALUE and is the key for the
     * optimization, startup-file and linker-file lookups.
     */
    protected String target = "";
    private String deviceName = "";
    /**
     * Device family prefix set by setDeviceType. It is the only input to setCPU's switch.
     */
    private String PN = "";
    /**
     * GCC optimization flag text. When it is still empty, a fresh generation falls back to -Og,
     * while an update leaves the existing OPT line as it is.
     */
    protected String opt_level = "";
    /**
     * Group IDs of every visited group and subgroup, excluded ones included. They become the
     * SOURCES_DIR list.
     */
    protected Vector<String> sources_dir = new Vector();
    protected String periflib_path = "";
    /**
     * Kept .c files that are not startup files, plus .cpp files, as project-relative paths.
     */
    protected Vector<String> c_sources = new Vector();
    protected Vector<String> c_sources_byGroup = new Vector();
    /**
     * Paths with forward slashes from removeFiles. They are matched against source paths after any
     * "../../" prefix has been added.
     */
    protected Vector<String> c_sources_to_remove = new Vector();
    /**
     * Files ending in upper-case ".S".
     */
    protected Vector<String> asmm_sources = new Vector();
    protected Vector<String> asmm_sources_byGroup = new Vector();
    private Vector<String> asmmm_sources_to_remove = new Vector();
    /**
     * Startup files written in C. They are emitted like assembly startup files, not as C sources.
     */
    protected Vector<String> asmmc_sources = new Vector();
    protected Vector<String> asmmc_sources_byGroup = new Vector();
    private Vector<String> asmmmc_sources_to_remove = new Vector();
    /**
     * Files ending in lower-case ".s", including a startup file added by setStartupFile.
     */
    protected Vector<String> asm_sources = new Vector();
    protected Vector<String> asm_sources_byGroup = new Vector();
    protected String periflib_sources = "";
    /**
     * Holds a complete Makefile line such as "CPU = -mcpu=...", which is put in place of CPU_VALUE
     * as a whole. fpu and float_abi follow the same pattern.
     */
    protected String cpu = "";
    protected String fpu = "";
    protected String float_abi = "";
    protected Vector<String> as_defs = new Vector();
    protected Vector<String> as_defs_to_remove = new Vector();
    protected Vector<String> c_defs = new Vector();
    protected Vector<String> c_defs_to_remove = new Vector();
    protected Vector<String> as_includes = new Vector();
    protected Vector<String> as_includes_to_remove = new Vector();
    protected Vector<String> c_includes = new Vector();
    protected Vector<String> c_includes_to_remove = new Vector();
    protected String linker_file = "";
    /**
     * Bare library file names, written as "-l:name" so the linker uses the exact file name.
     */
    protected Vector<String> libs = new Vector();
    protected Vector<String> libs_byGroup = new Vector();
    protected Vector<String> libFiles = new Vector();
    protected Vector<String> libFiles_byGroup = new Vector();
    protected Vector<String> libs_to_remove = new Vector();
    protected Vector<String> libFiles_to_remove = new Vector();
    /**
     * Parent folder of each library, appended in the same order as libs, so index i of both lists
     * refers to the same library file.
     */
    protected Vector<String> libs_dirs = new Vector();
    protected Vector<String> libs_dirs_byGroup = new Vector();
    private Vector<String> libs_dirs_to_remove = new Vector();

    /**
     * Group names in depth-first order (a parent, then its subgroups), rebuilt on each setGroups
     * call.
     */
    public Vector<String> cmake_Groups_Name;// cmake generator related
    /**
     * Paths keyed by folded group name, built by setSourceDirsAndFilesByGroupName. Within one
     * entry, later groups' files come first. setStartupFile also sets the "CMSIS" entry of the
     * assembly maps.
     */
    public Map<String, Vector<String>> c_sources_byGroupName = new HashMap<>();
    public Map<String, Vector<String>> asm_sources_byGroupName = new HashMap<>();
    public Map<String, Vector<String>> asmm_sources_byGroupName = new HashMap<>();
    public Map<String, Vector<String>> asmmc_sources_byGroupName = new HashMap<>();
    public Map<String, Vector<String>> libFiles_byGroupName = new HashMap<>();
    public Map<String, Vector<String>> libs_dirs_byGroupName = new HashMap<>();
    public Map<String, Vector<String>> libs_byGroupName = new HashMap<>();

    public MakefileGenerator(Result res) {
        super(res);
    }

    @Override
    public void setCCAllowList(Map<String, String> deviceByConfig, String file) throws IOException, XPathExpressionException {
        //Nothing to do for the generator.
    }

    /**
     * Clears only the fields assigned below. The other per-group maps, the *_byGroup vectors,
     * libFiles and cmake_Groups_Name keep their contents.
     */
    public void resetGenerator() {

        target = "";
        deviceName = "";
        PN = "";
        opt_level = "";
        sources_dir = new Vector();
        periflib_path = "";
        c_sources_byGroupName = new HashMap<>();
        c_sources = new Vector();
        c_sources_to_remove = new Vector();
        asm_sources = new Vector();
        asmm_sources = new Vector();
        asmmc_sources = new Vector();
        periflib_sources = "";
        cpu = "";
        fpu = "";
        float_abi = "";
        as_defs = new Vector();
        as_defs_to_remove = new Vector();
        c_defs = new Vector();
        c_defs_to_remove = new Vector();
        as_includes = new Vector();
        as_includes_to_remove = new Vector();
        c_includes = new Vector();
        c_includes_to_remove = new Vector();
        linker_file = "";
        libs = new Vector();
        libs_to_remove = new Vector();
        libs_dirs = new Vector();
        libs_dirs_to_remove = new Vector();
    }

    @Override
    public void setConfigs(Vector<String> configs, String file) throws IOException {//For Makefile only one target !
        // Only the first configuration is used. An empty vector makes elementAt throw
        // ArrayIndexOutOfBoundsException.
        target = configs.elementAt(0);
    }

    /**
     * Keeps the first map entry's include vector itself, not a copy. An include added below
     * therefore also appears in the vector the caller's map holds.
     */
    @Override
    public void setCIncludes(Map<String, Vector<String>> allC_inc, String file) throws IOException {
        boolean found_CMSISInclude = false;
        String cmsisInc = "";
        c_includes = allC_inc.entrySet().iterator().next().getValue();
        for (String inc : c_includes) {
            // The separator-normalised form is used only for the tests and as the base of the
            // derived path. The stored entries keep their original separators.
            inc = changeFileStructure(inc, '\\', separator.charAt(0));
            // If any entry already points into a CMSIS Include folder, nothing is added. Otherwise
            // the last entry containing a CMSIS folder is remembered as the base for one.
            if (inc.contains(getSeparator() + "CMSIS" + getSeparator() + "Include")) {
                found_CMSISInclude = true;
                break;
            } else if (inc.contains(getSeparator() + "CMSIS" + getSeparator())) {
                cmsisInc = inc;
            }
        }
        if (!(found_CMSISInclude || cmsisInc.equals(""))) {
            int cmsisIndex = cmsisInc.indexOf(getSeparator() + "CMSIS" + getSeparator());
            // Cuts the path just after "CMSIS" and appends Include. For example,
            // "Drivers/CMSIS/Device/X/Include" has "/CMSIS/" at index 7, so substring(0, 13) is
            // "Drivers/CMSIS" and the result is "Drivers/CMSIS/Include". The +6 counts a
            // one-character separator plus the five letters of CMSIS.
            cmsisInc = cmsisInc.substring(0, cmsisIndex + 6) + Functions.getSeparator() + "Include";
            c_includes.add(cmsisInc);
        }
    }

    @Override
    public void setCDefines(Map<String, Vector<String>> allC_defines, String file) throws IOException {
        // Like the include setters, keeps the first entry's vector by reference and replaces any
        // earlier list rather than appending to it.
        c_defs = allC_defines.entrySet().iterator().next().getValue();
    }

    @Override
    public void setAIncludes(Map<String, Vector<String>> allAs_inc, String file) throws IOException {
        as_includes = allAs_inc.entrySet().iterator().next().getValue();
    }

    @Override
    public void setADefines(Map<String, Vector<String>> allAs_defines, String file) throws IOException {
        as_defs = allAs_defines.entrySet().iterator().next().getValue();
    }

    @Override
    public void setOptimization(Map<String, String> allOptimization, String file) throws IOException {
        // target must be a key here. A missing key gives null, and equals then throws
        // NullPointerException. An empty value leaves opt_level unchanged.
        String opt = allOptimization.get(target);
        if (!opt.equals("")) {
            this.opt_level = Optimizations.setMakefileOptimization(opt);
        }
    }

    @Override
    public void setWorkSpaceFile(String file, String workSpaceFile) throws IOException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void removeExcludedProject(String file) throws IOException {
        //Nothing to do for the generator.
    }

    @Override
    public boolean setStartupFile(String file) throws IOException {
        // Every level of the startup map must be present and the vector non-empty. Only its first
        // element decides the file kind and is added to the flat list.
        if (!settings.getStartupFiles().isEmpty()
                && settings.getStartupFiles().containsKey(this.projectName)
                && settings.getStartupFiles().get(this.projectName).containsKey(target)
                && settings.getStartupFiles().get(this.projectName).get(target) != null
                && !settings.getStartupFiles().get(this.projectName).get(target).isEmpty()) {
            // A ".s" file goes to the assembly list, a ".c" file to the C-startup list. Any other
            // extension adds nothing, yet the method still returns true because an entry exists.
            if (settings.getStartupFiles().get(this.projectName).get(target).elementAt(0).endsWith(".s")) {
                asm_sources.add(settings.getStartupFiles().get(this.projectName).get(target).elementAt(0));
                asm_sources_byGroupName.put("CMSIS", settings.getStartupFiles().get(this.projectName).get(target));
            } else {
                if (settings.getStartupFiles().get(this.projectName).get(target).elementAt(0).endsWith(".c")) {
                    asmmc_sources.add(settings.getStartupFiles().get(this.projectName).get(target).elementAt(0));
                    asmmc_sources_byGroupName.put("CMSIS", settings.getStartupFiles().get(this.projectName).get(target));
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public void setCPU(Map<String, String> deviceMap, Map<String, String> cpuCoreMap, String file) throws IOException {
        // Maps the family prefix to a GCC -mcpu flag. A prefix with no case leaves cpu unchanged,
        // which after a reset is empty, so CPU_VALUE is replaced with nothing. The two map
        // parameters are not read.
        switch (PN) {
            //cortex-M4
            case "STM32F3":
                cpu = "CPU = -mcpu=cortex-m4";
                break;
            case "STM32WB":
                cpu = "CPU = -mcpu=cortex-m4";
                break;
            case "STM32L4":
                cpu = "CPU = -mcpu=cortex-m4";
                break;
            case "STM32G4":
                cpu = "CPU = -mcpu=cortex-m4";
                break;
            case "STM32F4":
                cpu = "CPU = -mcpu=cortex-m4";
                break;
            //cortex-M7
            case "STM32H7":
                cpu = "CPU = -mcpu=cortex-m7";
                break;
            case "STM32F7":
                cpu = "CPU = -mcpu=cortex-m7";
                break;
            //cortex-M33
            case "STM32L5":
                cpu = "CPU = -mcpu=cortex-m33";
                break;
            case "STM32U5":
                cpu = "CPU = -mcpu=cortex-m33";
                break;
            case "STM32U3":
                cpu = "CPU = -mcpu=cortex-m33";
                break;
            case "STM32WBA":
                cpu = "CPU = -mcpu=cortex-m33";
                break;
            case "STM32H5":
                cpu = "CPU = -mcpu=cortex-m33";
                break;
            //Cortex-A7
            case "STM32MP13":
                cpu = "CPU = -mcpu=cortex-a7";
                break;
            //cortex-M55
            case "STM32N6":
                cpu = "CPU = -mcpu=cortex-m55";
                break;
            //cortex-M0+
            case "STM32L0":
                cpu = "CPU = -mcpu=cortex-m0plus";
                break;
            case "STM32G0":
                cpu = "CPU = -mcpu=cortex-m0plus";
                break;
            case "STM32WB0":
                // For this family, and for the one at the next case, "-mfpu=none" is appended when
                // the compiler/linker setting contains the checked substring.
                if ((settings.getCompilerLinker()).contains("Starm")) {
                    cpu = "CPU = -mcpu=cortex-m0plus -mfpu=none";
                } else {
                    cpu = "CPU = -mcpu=cortex-m0plus";
                }
                break;
            case "STM32WL":
                if ((settings.getCompilerLinker()).contains("Starm")) {
                    cpu = "CPU = -mcpu=cortex-m4 -mfpu=none";
                } else {
                    cpu = "CPU = -mcpu=cortex-m4";
                }
                break;
            case "STM32C0":
                cpu = "CPU = -mcpu=cortex-m0plus";
                break;
            case "STM32U0":
                cpu = "CPU = -mcpu=cortex-m0plus";
                break;

            case "STM32MP":
                cpu = "CPU = -mcpu=cortex-m4";
                break;
            //cortex-M0
            case "STM32F0":
                cpu = "CPU = -mcpu=cortex-m0";
                break;
            //cortex-M3
            case "STM32F2":
                cpu = "CPU = -mcpu=cortex-m3";
                break;
            case "STM32F1":
                cpu = "CPU = -mcpu=cortex-m3";
                break;
            case "STM32L1":
                cpu = "CPU = -mcpu=cortex-m3";
                break;
            default:
                break;

        }
    }

    @Override
    public void setFPU(Map<String, String> deviceMap, Map<String, String> cpuCoreMap, String file, double version) throws IOException {
        try {
            // The core name from the device database can be overridden per target by the user's
            // core choice. Only the two listed values change it.
            String cpucore = Families.getCPUFamiy(deviceName, devicedb);
            String cpuCoreUser = null;
            if (cpuCoreMap != null && cpuCoreMap.containsKey(target)) {
                cpuCoreUser = cpuCoreMap.get(target);
                if (cpuCoreUser.equals("CM7")) {
                    cpucore = "Cortex-M7";
                } else if (cpuCoreUser.equals("CM4")) {
                    cpucore = "Cortex-M4";
                }
            }

            String fpu_option = Families.getFPU(deviceName, cpuCoreUser, devicedb);
            // "DP" and "SP" set both FPU and hard float ABI. Any other value writes a Makefile
            // comment into the FPU line and leaves float_abi as it was, so FLOAT-ABI_VALUE becomes
            // empty after a reset.
            switch (fpu_option) {
                case "DP":
                    fpu = "FPU = -mfpu=fpv5-d16";
                    float_abi = "FLOAT-ABI = -mfloat-abi=hard";
                    break;
                case "SP":
                    fpu = "FPU = -mfpu=fpv4-sp-d16";
                    // A single-precision FPU on the M7 core uses the fpv5 encoding rather than
                    // fpv4.
                    if (cpucore.equals("Cortex-M7")) {
                        fpu = "FPU = -mfpu=fpv5-sp-d16";
                    }

                    float_abi = "FLOAT-ABI = -mfloat-abi=hard";
                    break;
                default:
                    fpu = "# NONE for Cortex-M0/M0+/M3";
                    break;
            }
        } catch (XPathExpressionException ex) {
            Logger.getLogger(MakefileGenerator.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    @Override
    public void setDebugOptions(Map<String, String> deviceMap, Map<String, String> cpuCoreMap, Map<String, String> dbgOptions, Map<String, String> debugtoolMap, String file, double version, String cubePath) throws IOException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setCpuClock(Map<String, String> deviceByConfig, Map<String, String> cpuClockByConfig, String file) throws IOException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setDeviceType(Map<String, String> deviceMap, Map<String, String> cpuCoreMap, Vector<String> configs, String file) throws IOException {
        // Uses the first device of the map. Families.mcu is static, so every later Families query
        // sees this device.
        deviceName = deviceMap.entrySet().iterator().next().getValue();
        Families.mcu = deviceName;
        if (deviceName != null) {
            // The checks run in order and later matches override earlier ones. Most names give
            // their first seven characters, but the three longer prefixes are kept whole. For
            // example, a name starting with the nine-character prefix tested next gets PN set to
            // those nine characters. A name shorter than seven characters that matches none of the
            // prefixes leaves PN unchanged.
            if (deviceName.length() >= 7 && !deviceName.startsWith("STM32WBA")) {
                PN = deviceName.substring(0, 7);
            }
            if (deviceName.startsWith("STM32WBA")) {
                PN = "STM32WBA";
            }
            if (deviceName.startsWith("STM32MP13")) {
                PN = "STM32MP13";
            }
            if (deviceName.startsWith("STM32WB0")) {
                PN = "STM32WB0";
            }
        }
    }

    @Override
    public void setProjectName(String projName, String projectPath) throws IOException {
        this.projectName = projName;
    }

    @Override
    public void cleanGroupTargets(String file) throws IOException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setOutputName(Map<String, String> outNameByConfig, String file) throws IOException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setOutputDirectory(Map<String, Map<String, String>> outDirByConfig, String file) throws IOException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setLinkerPath(String file) throws IOException {
        // Uses the first linker file listed for this project and target. With no entry,
        // linker_file keeps its previous value.
        if (!settings.getLinkerFiles().isEmpty() && settings.getLinkerFiles().containsKey(this.projectName) && settings.getLinkerFiles().get(this.projectName).containsKey(target) && !settings.getLinkerFiles().get(this.projectName).get(target).isEmpty()) {
            linker_file = settings.getLinkerFiles().get(this.projectName).get(target).elementAt(0);
            // An absolute script path is shortened to its file name only when it sits in the same
            // folder as the project file. A relative path without ".." is always shortened, for
            // example "a/b/x.ld" becomes "x.ld". A relative path with ".." is kept as written.
            if (new File(linker_file).isAbsolute()) {
                if (Functions.getParent(file).equals(Functions.getParent(linker_file))) {
                    linker_file = Functions.getFileName(linker_file);
                }
            } else if (!linker_file.contains("..")) {
                linker_file = Functions.getFileName(linker_file);
            }
        }
    }

    @Override
    public void removeFiles(Vector<String> files, String file) throws IOException {

        // Only ".c" files and libraries are recorded. Other extensions, ".cpp" included, are
        // ignored. A library is split into three lists: full path, parent folder and file name.
        for (String file2rm : files) {
            file2rm = file2rm.replace("\\", "/");
            if (file2rm.endsWith(".c")) {
                c_sources_to_remove.add(file2rm);
            } else if (file2rm.endsWith(".a") || file2rm.endsWith(".lib")) {
                libFiles_to_remove.add(file2rm);
                libs_dirs_to_remove.add(Functions.getParent(file2rm));
                libs_to_remove.add(Functions.getFileName(file2rm));
            }
        }

    }

    @Override
    public void removeCincludes(Map<String, Vector<String>> includes, String file) throws IOException {
        // Replaces rather than extends the earlier removal list, taking only the first entry. A
        // null or empty map keeps the previous list.
        if (!(includes == null || includes.isEmpty())) {
            c_includes_to_remove = includes.entrySet().iterator().next().getValue();
        }
    }

    @Override
    public void removeCDefines(Map<String, Vector<String>> defines, String file) throws IOException {
        if (!(defines == null || defines.isEmpty())) {
            c_defs_to_remove = defines.entrySet().iterator().next().getValue();
        }
    }

    @Override
    public void removeAincludes(Map<String, Vector<String>> includes, String file) throws IOException {
        if (!(includes == null || includes.isEmpty())) {
            as_includes_to_remove = includes.entrySet().iterator().next().getValue();
        }
    }

    @Override
    public void removeADefines(Map<String, Vector<String>> defines, String file) throws IOException {
        if (!(defines == null || defines.isEmpty())) {
            as_defs_to_remove = defines.entrySet().iterator().next().getValue();
        }
    }

    @Override
    public void setTchainTemplate(URL templateUrl) throws IOException {
    }

    @Override
    public void setUseCmsis(String file, Map<String, String> useCmsis) throws IOException {
    }

    @Override
    public void updateStartupPath(String file) throws IOException, ParserConfigurationException, SAXException {
    }

    @Override
    public boolean setRTOSFiles(Map<String, String> deviceByConfig, String file) throws IOException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * With update false, or on the first generation of a multi-context project, fills the
     * placeholders of the template file already at makefilePath and overwrites it. Otherwise it
     * rewrites an existing Makefile, merging the stored lists into its sections.
     */
    public void generateMakefile(String makefilePath, boolean update) throws IOException {
        // makefilePath must contain the separator. Otherwise lastIndexOf returns -1 and substring
        // throws StringIndexOutOfBoundsException.
        String makefileFolder = makefilePath.substring(0, makefilePath.lastIndexOf(Functions.separator));
        String relativePath = "";
        boolean isContextMultiCore = false;

        // A folder path containing "Makefile" marks a sub-project two levels below the project
        // root. relativePath is then "../../" and is used for the assembly sources, while the
        // other lists are prefixed separately below.
        if (makefileFolder.contains("Makefile")) {
            isContextMultiCore = true;
            relativePath = "../../";
        }

        String projegen_vrs = getProjectgeneratorVersion();
        // Date.toString uses the default time zone and its fixed English format. The same string
        // fills GEN_DATE or the header line.
        String gen_date = new Date().toString();

        if (!update || multiContextProject_firstGeneration) {
            if (this.opt_level.equals("")) {
                this.opt_level = "-Og";
            }

            String sources_dir_str = "";
            // Each entry is written as " \\" plus a newline plus the path, so the placeholder line
            // ends with a continuation and the last entry has none. For example, "Core/Src" and
            // "Drivers" give " \\\nCore/Src \\\nDrivers".
            if (makefileFolder.contains("Makefile") || makefileFolder.contains("cmake")) {
                for (String srcDir : sources_dir) {
                    srcDir = changeFileStructure(srcDir, '\\', getSeparator().charAt(0));
                    srcDir = "../../" + srcDir;
                    sources_dir_str = sources_dir_str + " \\\n" + srcDir;
                }
            } else {
                for (String srcDir : sources_dir) {
                    srcDir = changeFileStructure(srcDir, '\\', getSeparator().charAt(0));//to keep the Mac Os path in Linux or Windows
                    sources_dir_str = sources_dir_str + " \\\n" + srcDir;
                }

            }

            String c_includes_str = "";
            String prefixed = "";
            // The "../../" prefix is added before the removal check, so entries in
            // c_includes_to_remove must already carry it to match.
            for (String c_include : c_includes) {
                if (makefileFolder.contains("Makefile") || makefileFolder.contains("cmake")) {
                    prefixed = "../../" + c_include;
                    c_include = prefixed;
                }
                // Include folders of an IAR port under a portable folder are switched to the
                // matching GCC port folder.
                if (c_include.toUpperCase().contains(getSeparator() + "PORTABLE" + getSeparator() + "IAR" + getSeparator())) {
                    c_include = c_include.replace(getSeparator() + "IAR" + getSeparator(), getSeparator() + "GCC" + getSeparator());
                }
                if (c_includes_to_remove != null) {
                    if (!c_includes_to_remove.contains(c_include)) {
                        c_includes_str = c_includes_str + " \\\n" + "-I" + c_include;
                    }
                } else {
                    c_includes_str = c_includes_str + " \\\n" + "-I" + c_include;
                }
            }

            String c_defs_str = "";

            for (String cdef : c_defs) {
                if (c_defs_to_remove != null) {
                    if (!c_defs_to_remove.contains(cdef)) {
                        // A define containing '<' is wrapped in single quotes so the shell does
                        // not read it as input redirection. For example, X=<a.h> is emitted as
                        // '-DX=<a.h>'.
                        if (makefilePath.contains("Makefile") && cdef.contains("<")) {
                            cdef = cdef + "'";
                            c_defs_str = c_defs_str + " \\\n" + "'-D" + cdef;
                        } else {
                            c_defs_str = c_defs_str + " \\\n" + "-D" + cdef;
                        }
                    }
                } else {
                    c_defs_str = c_defs_str + " \\\n" + "-D" + cdef;
                }
            }

            String c_sources_str = "";

            String prefixedSource = "";
            for (String source : c_sources) {
                // Backslashes become the platform separator before prefixing, and the removal
                // check is done on the final text.
                source = changeFileStructure(source, '\\', separator.charAt(0));
                if (makefileFolder.contains("Makefile") || makefileFolder.contains("cmake")) {
                    prefixedSource = "../../" + source;
                    source = prefixedSource;
                }
                if (source.toUpperCase().contains(getSeparator() + "PORTABLE" + getSeparator() + "IAR" + getSeparator())) {
                    source = source.replace(getSeparator() + "IAR" + getSeparator(), getSeparator() + "GCC" + getSeparator());
                }

                if (c_sources_to_remove != null) {
                    if (!c_sources_to_remove.contains(source)) {
                        c_sources_str = c_sources_str + " \\\n" + source;
                    }
                } else {
                    c_sources_str = c_sources_str + " \\\n" + source;
                }
            }

            String as_includes_str = "";

            String prefixedAsInclude = "";
            for (String as_include : as_includes) {
                if (makefileFolder.contains("Makefile") || makefileFolder.contains("cmake")) {
                    prefixedAsInclude = "../../" + as_include;
                    as_include = prefixedAsInclude;
                }

                if (as_includes_to_remove != null) {
                    if (!as_includes_to_remove.contains(as_include)) {
                        as_includes_str = as_includes_str + " \\\n" + "-I" + as_include;
                    }
                } else {
                    as_includes_str = as_includes_str + " \\\n" + "-I" + as_include;
                }
            }
            String as_defs_str = "";
            for (String asdef : as_defs) {
                if (as_defs_to_remove != null) {
                    if (!as_defs_to_remove.contains(asdef)) {
                        as_defs_str = as_defs_str + " \\\n" + "-D" + asdef;
                    }
                } else {
                    as_defs_str = as_defs_str + " \\\n" + "-D" + asdef;
                }
            }
            String asm_sources_str = "";

            // Startup assembly files are reduced to their file name. Other files get relativePath
            // in front.
            for (String source : asm_sources) {
                if (source.contains("startup_stm32")) {
                    source = Functions.getFileName(source);
                } else {
                    source = relativePath + source;
                }
                // A folder ending in /ExtMemLoader gets no assembly sources at all. The same rule
                // applies to the C startup list below.
                if (!makefileFolder.endsWith("/ExtMemLoader")) {
                    asm_sources_str = asm_sources_str + " \\\n" + source;
                }
            }

            String asmm_sources_str = "";
            for (String source : asmm_sources) {
                // Every ".S" file gets relativePath in front, with no removal check.
                asmm_sources_str = asmm_sources_str + " \\\n" + relativePath + source;
            }
            String asmmc_sources_str = "";
            for (String source : asmmc_sources) {
                if (source.contains("startup_stm32")) {
                    source = Functions.getFileName(source);
                } else {
                    source = relativePath + source;
                }
                if (!makefileFolder.endsWith("/ExtMemLoader")) {
                    asmmc_sources_str = asmmc_sources_str + " \\\n" + source;
                }
            }

            String libs_str = "";
            for (String lib : libs) {
                if (libs_to_remove != null) {
                    if (!libs_to_remove.contains(lib)) {
                        libs_str = libs_str + " \\\n" + "-l:" + lib;

                    }
                } else {
                    libs_str = libs_str + " \\\n" + "-l:" + lib;
                }
            }

            String libs_dir_str = "";
            // libs_dirs holds the folder of each library of libs: a removed library's folder goes with it,
            // while a kept library in the same folder keeps its own entry.
            for (int i = 0; i < libs_dirs.size(); i++) {
                String libDir = changeFileStructure(libs_dirs.get(i), '\\', getSeparator().charAt(0)); //to keep the Mac Os path in Linux or Windows
                if (libs_to_remove != null) {
                    if (!libs_to_remove.contains(libs.get(i))) {
                        libs_dir_str = libs_dir_str + " \\\n" + "-L" + libDir;
                    }
                } else {
                    libs_dir_str = libs_dir_str + " \\\n" + "-L" + libDir;
                }
            }

            String postbuild = makefilePath + "1";
            Path outPath = Paths.get(makefilePath);
            Path outPath2 = Paths.get(postbuild);

            //Replace the templates field in Makefile and CMakeLists
            Charset charset = StandardCharsets.UTF_8;
            // The template is read as UTF-8 from the output path itself, and the filled text is
            // written back to that same path further down.
            InputStream template_inputStream = new FileInputStream(makefilePath);
            String content = new String(IOUtils.toByteArray(template_inputStream), charset);
            template_inputStream.close();
            content = content.replace("PROJECTGEN_VERSION", projegen_vrs);
            String trustzone = settings.getTrustZone();
            // Secure-side builds (secure folders, FSBL, or the application and loader folders when
            // TrustZone is "1") get -mcmse. They also get linker options that emit the secure
            // import library build/secure_nsclib.o.
            if (makefilePath.contains("/Secure") || makefilePath.contains("/AppliSecure")
                    || (makefilePath.contains("/Appli/") && trustzone.equals("1"))
                    || makefilePath.contains("/FSBL")
                    || (makefilePath.contains("/ExtMemLoader") && trustzone.equals("1"))) {
                content = content.replace("-MMD -MP -MF", "-mcmse -MMD -MP -MF");
                content = content.replace("-Wl,--gc-sections", "-Wl,--gc-sections -Wl,--cmse-implib -Wl,--out-implib=./build/secure_nsclib.o");
            }
            content = content.replace("GEN_DATE", gen_date);
            // A non-secure build in a multi-configuration project links the secure import library
            // from its sibling folder. "/AppliNonSecure" must be tested first because it also
            // contains "NonSecure".
            if (makefilePath.contains("/AppliNonSecure") && settings.getConfigs().size() > 1) {
                content = content.replace("OBJECTS = $(addprefix $(BUILD_DIR)/,$(notdir $(C_SOURCES:.c=.o)))", "OBJECTS = $(addprefix $(BUILD_DIR)/,$(notdir $(C_SOURCES:.c=.o))) ../AppliSecure/build/secure_nsclib.o");
            } else if (makefilePath.contains("NonSecure") && settings.getConfigs().size() > 1) {
                content = content.replace("OBJECTS = $(addprefix $(BUILD_DIR)/,$(notdir $(C_SOURCES:.c=.o)))", "OBJECTS = $(addprefix $(BUILD_DIR)/,$(notdir $(C_SOURCES:.c=.o))) ../Secure/build/secure_nsclib.o");
            }

            // String.replace replaces every occurrence. Text inserted by an earlier replacement is
            // scanned again by later ones, so a value containing another token name would also be
            // rewritten.
            content = content.replace("TARGET_VALUE", target);
            content = content.replace("OPT_LEVEL", opt_level);
            content = content.replace("SOURCES_DIR_VALUE", sources_dir_str);
            content = content.replace("PERIFLIB_PATH_VALUE", periflib_path);
            content = content.replace("C_SOURCES_VALUE", c_sources_str);
            content = content.replace("ASM_SOURCES_VALUE", asm_sources_str);
            content = content.replace("ASMM_SOURCES_VALUE", asmm_sources_str);
            content = content.replace("ASM_C_VALUES", asmmc_sources_str);
            content = content.replace("PERIFLIB_SOURCES_VALUE", periflib_sources);
            content = content.replace("CPU_VALUE", cpu);
            content = content.replace("FPU_VALUE", fpu);
            content = content.replace("FLOAT-ABI_VALUE", float_abi);
            content = content.replace("AS_DEFS_VALUE", as_defs_str);
            content = content.replace("C_DEFS_VALUE", c_defs_str);
            content = content.replace("AS_INCLUDES_VALUE", as_includes_str);
            content = content.replace("C_INCLUDES_VALUE", c_includes_str);
            content = content.replace("LINKER_FILE_VALUE", linker_file);
            content = content.replace("LIBS_VALUE", libs_str);
            content = content.replace("LIBDIR_VALUE", libs_dir_str);
            Files.write(outPath, content.getBytes(charset));

        } else { // if the file exist and already defined(Cmakelists or Makefile), update the original file

            // The merged text goes to a temporary file beside the original and then replaces it.
            // Each output line ends with CRLF, whatever the input used.
            String tmpMakefile = makefilePath + "_update";

            FileWriter fw = null;
            Scanner sc = null;
            String line = null;

            BufferedWriter out = null;
            try {
                File ltfile = new File(makefilePath);
                sc = new Scanner(ltfile);
                fw = new FileWriter(tmpMakefile);
                out = new BufferedWriter(fw);

                while (sc.hasNextLine()) {

                    try {
                        // Scanner.nextLine strips the line terminator, so CRLF is added back here.
                        // Lines matching no section are copied as they are by the final write.
                        line = sc.nextLine() + "\r\n";

                        {
                            if (line.contains("File automatically-generated by tool")) {
                                line = "# File automatically-generated by tool: [projectgenerator] version: [" + projegen_vrs + "] date: [" + gen_date + "] " + "\r\n";

                            } else if (line.contains("TARGET =")) {
                                line = "TARGET = " + target + "\r\n";

                            } else if (line.contains("OPT =")) {
                                if (!this.opt_level.equals("")) {
                                    line = "OPT = " + opt_level + "\r\n";
                                }

                            } else if (line.contains("SOURCES_DIR")) {
                                Vector<String> current_src_dir = new Vector();
                                out.write(line);
                                while (sc.hasNext()) {
                                    line = sc.nextLine();
                                    out.write(line + "\r\n");
                                    if (line.equals("") || line.startsWith("#")) {
                                        break;
                                    }

                                    line = line.replace(" \\", "");
                                    current_src_dir.add(line);
                                }
                                if (!sc.hasNext()) { // the section ran to the end of the file: its lines are written
                                    line = "";
                                }
                            } else if (line.contains("C_SOURCES =")) {
                                Vector<String> current_c_src = new Vector();
                                String prefixedNewSrc = "";
                                out.write(line);
                                while (true) {
                                    if (!sc.hasNext()) {
                                        // Input ended before a blank or '#' line closed this
                                        // section. The merge below still runs and an empty line
                                        // closes the section.
                                        line = "";
                                        break;
                                    }
                                    line = sc.nextLine();
                                    if (line.equals("") || line.startsWith("#")) {
                                        break;
                                    }

                                    line = line.replace(" \\", "");
                                    line = line.replaceAll("\\s+$", "");
                                    current_c_src.add(line);
                                }

                                // For example, existing "a.c \\" and "b.c", c_sources ["b.c",
                                // "c.c"] and a removal of "a.c" produce "b.c \\" then "c.c".
                                for (String newSrc : c_sources) { //add new source
                                    if (makefileFolder.contains("Makefile") || makefileFolder.contains("cmake")) {
                                        prefixedNewSrc = "../../" + newSrc;
                                        newSrc = prefixedNewSrc;
                                    }
                                    if (!current_c_src.contains(newSrc)) {
                                        current_c_src.add(newSrc);
                                    }
                                }

                                Vector<String> files2rm = new Vector();
                                for (String f2rm : current_c_src) {
                                    // Spaces are removed before the check, so an entry indented in
                                    // the file still matches its removal path.
                                    if (c_sources_to_remove.contains(f2rm.replaceAll(" ", ""))) { //removedFile
                                        files2rm.add(f2rm);
                                    }
                                }

                                for (String src2rm : files2rm) {
                                    current_c_src.remove(src2rm);
                                }

                                // Every line except the last gets a continuation. The test
                                // compares text, so an entry equal to the last one is also written
                                // without it.
                                for (String src : current_c_src) {
                                    if (!src.equals(current_c_src.lastElement())) {
                                        src = src + " \\";
                                    }

                                    out.write(src + "\r\n");
                                }
                                // The line that closed the section (blank, comment, or empty at
                                // end of input) is written after the merged list.
                                out.write(line + "\r\n");
                            } else if (line.contains("ASM_SOURCES =")) {

                                Vector<String> current_asm_src = new Vector<String>();
                                out.write(line);
                                while (sc.hasNext()) {
                                    line = sc.nextLine();
                                    out.write(line + "\r\n");
                                    if (line.equals("") || line.startsWith("#")) {
                                        break;
                                    }
                                    line = line.replace(" \\", "");
                                    current_asm_src.add(line);
                                }
                                if (!sc.hasNext()) { // the section ran to the end of the file: its lines are written
                                    line = "";
                                }

                            } else if (line.contains("ASMMC_SOURCE =")) {

                                Vector<String> current_asm_src = new Vector();
                                out.write(line);
                                while (sc.hasNext()) {
                                    line = sc.nextLine();
                                    out.write(line + "\r\n");
                                    if (line.equals("") || line.startsWith("#")) {
                                        break;
                                    }
                                    line = line.replace(" \\", "");
                                    current_asm_src.add(line);
                                }
                                if (!sc.hasNext()) { // the section ran to the end of the file: its lines are written
                                    line = "";
                                }

                            } else if (line.contains("AS_DEFS =")) {

                                Vector<String> current_as_defs = new Vector();
                                out.write(line);
                                while (true) {
                                    if (!sc.hasNext()) {
                                        line = "";
                                        break;
                                    }
                                    line = sc.nextLine();
                                    if (line.equals("") || line.startsWith("#")) {
                                        break;
                                    }

                                    // For example, "-DUSE_X \\" is stored as "USE_X".
                                    line = line.replace("-D", "");
                                    line = line.replace(" \\", "");
                                    current_as_defs.add(line);
                                }

                                for (String newASDef : as_defs) { //add new source
                                    if (!current_as_defs.contains(newASDef)) {
                                        current_as_defs.add(newASDef);
                                    }
                                }

                                for (String asdef2rm : as_defs_to_remove) { //Removed Definition
                                    current_as_defs.remove(asdef2rm);
                                }

                                for (String asdef : current_as_defs) {
                                    if (asdef.equals(current_as_defs.lastElement())) {
                                        asdef = "-D" + asdef;
                                    } else {
                                        asdef = "-D" + asdef + " \\";
                                    }
                                    out.write(asdef + "\r\n");
                                }
                                out.write(line + "\r\n");

                            } else if (line.contains("C_DEFS =")) {

                                Vector<String> current_c_defs = new Vector();
                                out.write(line);
                                while (true) {
                                    if (!sc.hasNext()) {
                                        line = "";
                                        break;
                                    }
                                    line = sc.nextLine();
                                    if (line.equals("") || line.startsWith("#")) {
                                        break;
                                    }

                                    line = line.replace("-D", "");
                                    line = line.replace(" \\", "");
                                    line = line.replace("'", "");
                                    current_c_defs.add(line);
                                }

                                for (String newCDef : c_defs) { //add new sources
                                    if (!current_c_defs.contains(newCDef)) {
                                        current_c_defs.add(newCDef);
                                    }
                                }

                                for (String cdef2rm : c_defs_to_remove) {
                                    current_c_defs.remove(cdef2rm);
                                }

                                // When writing back, defines containing '<' in a Makefile path get
                                // their quotes again, and every line but the last gets a
                                // continuation.
                                for (String cdef : current_c_defs) {
                                    if (cdef.equals(current_c_defs.lastElement())) {
                                        cdef = (cdef.contains("<") && makefilePath.contains("Makefile")) ? "'-D" + cdef + "'" : "-D" + cdef;
                                    } else if (cdef.contains("<") && makefilePath.contains("Makefile")) {
                                        cdef = "'-D" + cdef + "'" + " \\";
                                    } else {
                                        cdef = "-D" + cdef + " \\";
                                    }
                                    out.write(cdef + "\r\n");
                                }

                                out.write(line + "\r\n");

                            } else if (line.contains("C_INCLUDES =") || line.contains("AS_INCLUDES =")) {

                                // The assembler include paths are merged as the C ones are.
                                boolean asm = line.contains("AS_INCLUDES =");
                                Vector<String> current_c_inc = new Vector();
                                String prefixedNewInc = "";
                                out.write(line);
                                while (true) {
                                    if (!sc.hasNext()) {
                                        line = "";
                                        break;
                                    }
                                    line = sc.nextLine();
                                    if (line.equals("") || line.startsWith("#")) {
                                        break;
                                    }
                                    // Removes "-I" anywhere in the line, not only at its start.
                                    line = line.replace("-I", "");
                                    line = line.replace(" \\", "");

                                    current_c_inc.add(line);
                                }

                                // New includes are prefixed with "../../" when the folder path
                                // contains "Makefile" or "cmake". Removal then matches the
                                // to-remove entries by exact text.
                                for (String newInc : asm ? as_includes : c_includes) { //add new sources
                                    if (makefileFolder.contains("Makefile") || makefileFolder.contains("cmake")) {
                                        prefixedNewInc = "../../" + newInc;
                                        newInc = prefixedNewInc;
                                    }

                                    if (!current_c_inc.contains(newInc)) {
                                        current_c_inc.add(newInc);
                                    }
                                }

                                for (String inc2rm : asm ? as_includes_to_remove : c_includes_to_remove) { //File or definition to remove

                                    current_c_inc.remove(inc2rm);
                                }

                                for (String inc : current_c_inc) {
                                    if (inc.equals(current_c_inc.lastElement())) {
                                        inc = "-I" + inc;
                                    } else {
                                        inc = "-I" + inc + " \\";
                                    }

                                    out.write(inc + "\r\n");
                                }
                                out.write(line + "\r\n");

                            } else if (line.contains("LDSCRIPT =") || line.contains("LDSCRIPT=")) {
                                line = "LDSCRIPT = " + this.linker_file + "\r\n";
                            }
                        }

                        // The current line, whether rewritten or unmatched, is written here.
                        out.write(line);

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                if (sc != null) {
                    sc.close();
                }
                if (out != null) {
                    out.close();
                }
            }

            // The temporary file replaces the original only when the delete succeeds. Otherwise
            // both files stay on disk and the original is unchanged.
            File oldFile = new File(makefilePath);
            boolean deleted = oldFile.delete();
            if (deleted) {
                File newFile = new File(tmpMakefile);
                newFile.renameTo(oldFile);
            }
        }
    }

    /**
     * Reads the "version" key of project.properties from the classpath, or returns null if the key
     * is absent. The resource must exist, because Properties.load rejects a null stream.
     */
    protected String getProjectgeneratorVersion() throws IOException {

        Properties properties = new Properties();
        try (InputStream in = getClass().getResourceAsStream("/project.properties")) {
            properties.load(in);
        }
        return properties.getProperty("version");

    }

    @Override
    public void setMemoryRegions(LinkedHashMap<String, LinkedHashMap<String, Vector<String>>> memRegions, String file) throws IOException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setInifile(Map<String, String> deviceByConfig, String file) throws IOException {
        //No need to parse ini file for this generator
    }

    @Override
    public void setOutPutType(Map<String, String> outputTypeByConfig, String file) throws IOException {
        //Nothing to do for the generator.
    }

    @Override
    public void setLanguage(Map<String, String> language, String file) throws IOException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setCompiler(Map<String, String> compiler, String file) throws IOException {
    }

    /**
     * The flat lists are filled first, then the per-group maps. The GCC system files are then
     * added to the flat C list, and to each group list inside the second walk.
     */
    @Override
    public void setGroups(Vector<IGroup> groups, Vector<String> configs, String file) throws IOException {

        setSourceDirsAndFiles(groups, file, configs);
        setSourceDirsAndFilesByGroupName(groups, file, configs);
        addGccSystemFiles(c_sources, settings.getWorkspacePath());

    }

    private void setSourceDirsAndFilesByGroupName(Vector<IGroup> groups, String projectFile, Vector<String> configs) throws IOException {

        // The exclusion key is the project name, an underscore and the last folder of the project
        // file's parent. For example, project "Demo" with "/ws/Demo/Sub/x.project" gives
        // "Demo_Sub".
        String projectPath = projectFile.substring(0, projectFile.lastIndexOf(Functions.separator));
        String projectDirName = projectPath.substring(projectPath.lastIndexOf(separator) + 1, projectPath.length());

        for (IGroup group : groups) {

            // Fresh vectors for each group, so the vectors stored in the maps are never shared
            // between groups.
            c_sources_byGroup = new Vector<String>();
            asm_sources_byGroup = new Vector<String>();
            asmm_sources_byGroup = new Vector<String>();
            asmmc_sources_byGroup = new Vector<String>();
            libFiles_byGroup = new Vector<String>();
            libs_dirs_byGroup = new Vector<String>();
            libs_byGroup = new Vector<String>();

            if (group.getFiles() != null) {

                boolean groupExcluded = false;
                if (group.getExcludedConfigs() != null && group.getExcludedConfigs().size() > 0) {
                    Iterator excItr = group.getExcludedConfigs().iterator();

                    while (excItr.hasNext()) {
                        String exCfg = (String) excItr.next();
                        if (exCfg.contentEquals(projectName + "_" + projectDirName)) {
                            groupExcluded = true;
                            break;//Group is marked as excluded
                        }
                    }
                }

                if (!groupExcluded) {
                    for (IFile file : group.getFiles()) {
                        boolean fileExcluded = false;
                        if (file.getExcludedConfigs() != null && file.getExcludedConfigs().size() > 0) {
                            Iterator excItr = file.getExcludedConfigs().iterator();
                            while (excItr.hasNext()) {
                                String exCfg = (String) excItr.next();
                                if (exCfg.contentEquals(projectName + "_" + projectDirName)) {
                                    fileExcluded = true;
                                    break;
                                }
                            }
                        }

                        if (!fileExcluded) {
                            if (file.getPath().endsWith(".c")) {
                                c_sources_byGroup.add(file.getPath());
                                // In multi-configuration projects, Core .c files outside this
                                // project folder are dropped unless their path starts with
                                // Middlewares. For .cpp files the Middlewares exception does not
                                // apply.
                                if (file.getPath().contains("Core") && !file.getPath().startsWith("Middlewares")) {
                                    if (configs.size() > 1 && !file.getPath().contains(projectDirName)) {
                                        c_sources_byGroup.remove(file.getPath());
                                    }
                                }
                            } else if (file.getPath().endsWith(".cpp")) {
                                c_sources_byGroup.add(file.getPath());
                                if (file.getPath().contains("Core")) {
                                    if (configs.size() > 1 && !file.getPath().contains(projectDirName)) {
                                        c_sources_byGroup.remove(file.getPath());
                                    }
                                }
                            } else if (file.getPath().endsWith(".s")) {
                                asm_sources_byGroup.add(file.getPath());
                            } else if (file.getPath().endsWith(".c") && file.getPath().contains("startup")) {
                                asmmc_sources_byGroup.add(file.getPath());
                            } else if (file.getPath().endsWith(".S")) {
                                asmm_sources_byGroup.add(file.getPath());
                            } else if (file.getPath().endsWith(".a") || file.getPath().endsWith(".lib")) {
                                libFiles_byGroup.add(file.getPath());
                                libs_dirs_byGroup.add(Functions.getParent(file.getPath()));
                                libs_byGroup.add(Functions.getFileName(file.getPath()));
                            }

                        }

                    }
                }
            }

            String groupId = group.getGroupID();
            String groupName = group.getName();
            // Folds group IDs into shared names: any Application/ or Drivers/ subtree uses that
            // name, and Middlewares/X/... uses X. For example, "Middlewares/Lib/Src" gives "Lib".
            // Any other ID keeps the group's own name.
            if (groupId.startsWith("Application/")) {
                groupName = "Application";
            } else if (groupId.startsWith("Drivers/")) {
                groupName = "Drivers";
            } else if (groupId.startsWith("Middlewares/")) {
                String[] middlewaresGroup = groupId.split("/");
                if (middlewaresGroup.length >= 2) {
                    groupName = middlewaresGroup[1];
                }
            }
            addGccSystemFiles(c_sources_byGroup, settings.getWorkspacePath());

            if (c_sources_byGroupName.get(groupName) == null) {
                c_sources_byGroupName.put(groupName, c_sources_byGroup);
            } else {
                // The current group's files come first, followed by those already stored under the
                // same name, and the combined vector replaces the map entry.
                c_sources_byGroup.addAll(c_sources_byGroupName.get(groupName));
                c_sources_byGroupName.put(groupName, c_sources_byGroup);
            }

            if (asm_sources_byGroupName.get(groupName) == null) {
                asm_sources_byGroupName.put(groupName, asm_sources_byGroup);
            } else {
                asm_sources_byGroup.addAll(asm_sources_byGroupName.get(groupName));
                asm_sources_byGroupName.put(groupName, asm_sources_byGroup);
            }

            if (asmm_sources_byGroupName.get(groupName) == null) {
                asmm_sources_byGroupName.put(groupName, asmm_sources_byGroup);
            } else {
                asmm_sources_byGroup.addAll(asmm_sources_byGroupName.get(groupName));
                asmm_sources_byGroupName.put(groupName, asmm_sources_byGroup);
            }

            if (libFiles_byGroupName.get(groupName) == null) {
                libFiles_byGroupName.put(groupName, libFiles_byGroup);
            } else {
                libFiles_byGroup.addAll(libFiles_byGroupName.get(groupName));
                libFiles_byGroupName.put(groupName, libFiles_byGroup);
            }

            if (libs_dirs_byGroupName.get(groupName) == null) {
                libs_dirs_byGroupName.put(groupName, libs_dirs_byGroup);
            } else {
                libs_dirs_byGroup.addAll(libs_dirs_byGroupName.get(groupName));
                libs_dirs_byGroupName.put(groupName, libs_dirs_byGroup);
            }
            if (libs_byGroupName.get(groupName) == null) {
                libs_byGroupName.put(groupName, libs_byGroup);
            } else {
                libs_byGroup.addAll(libs_byGroupName.get(groupName));
                libs_byGroupName.put(groupName, libs_byGroup);
            }

            // Subgroups are handled after this group's lists are stored. The recursion reassigns
            // the *_byGroup fields, which is harmless because the maps already hold this group's
            // vectors.
            if (group.getSubGroups() != null) {
                this.setSourceDirsAndFilesByGroupName(group.getSubGroups(), projectFile, configs);
            }

        }

    }

    private void setSourceDirsAndFiles(Vector<IGroup> groups, String file, Vector<String> configs) throws IOException {
        // Builds the same exclusion key as the by-group pass. file must contain the separator.
        String projectPath = file.substring(0, file.lastIndexOf(separator));
        String projectDirName = projectPath.substring(projectPath.lastIndexOf(separator) + 1, projectPath.length());

        cmake_Groups_Name = new Vector();// cmake generator related
        for (IGroup group : groups) {

            cmake_Groups_Name.add(group.getName()); //cmake generator related

            // Every group ID is recorded, including excluded groups and groups without files.
            sources_dir.add(group.getGroupID());
            if (group.getFiles() != null) {

                boolean groupExcluded = false;
                if (group.getExcludedConfigs() != null && group.getExcludedConfigs().size() > 0) {
                    Iterator excItr = group.getExcludedConfigs().iterator();

                    while (excItr.hasNext()) {
                        String exCfg = (String) excItr.next();
                        if (exCfg.contentEquals(projectName + "_" + projectDirName)) {
                            groupExcluded = true;
                            break;//Group is marked as excluded
                        }
                    }
                }

                if (!groupExcluded) {
                    for (IFile file2 : group.getFiles()) {
                        boolean fileExcluded = false;
                        if (file2.getExcludedConfigs() != null && file2.getExcludedConfigs().size() > 0) {
                            Iterator excItr = file2.getExcludedConfigs().iterator();
                            while (excItr.hasNext()) {
                                String exCfg = (String) excItr.next();
                                if (exCfg.contentEquals(projectName + "_" + projectDirName)) {
                                    fileExcluded = true;
                                    break;
                                }
                            }
                        }

                        if (!fileExcluded) {
                            // Non-startup .c files and .cpp files go to c_sources. In
                            // multi-configuration projects, Core files whose path lacks this
                            // project's folder name are removed again.
                            if (file2.getPath().endsWith(".c") && !file2.getPath().contains("startup")) {
                                c_sources.add(file2.getPath());
                                if (file2.getPath().contains("Core")) {
                                    if (configs.size() > 1) {
                                        if (!file2.getPath().contains(projectDirName)) {
                                            c_sources.remove(file2.getPath());
                                        }
                                    }
                                }
                            } else if (file2.getPath().endsWith(".cpp")) {
                                c_sources.add(file2.getPath());
                                if (file2.getPath().contains("Core")) {
                                    if (configs.size() > 1) {
                                        if (!file2.getPath().contains(projectDirName)) {
                                            c_sources.remove(file2.getPath());
                                        }
                                    }
                                }
                            } else if (file2.getPath().endsWith(".s")) {
                                asm_sources.add(file2.getPath());
                            } else if (file2.getPath().endsWith(".c") && file2.getPath().contains("startup")) {
                                asmmc_sources.add(file2.getPath());
                            } else if (file2.getPath().endsWith(".S")) {
                                asmm_sources.add(file2.getPath());
                            } else if (file2.getPath().endsWith(".a") || file2.getPath().endsWith(".lib")) {
                                libFiles.add(file2.getPath());
                                libs_dirs.add(Functions.getParent(file2.getPath()));
                                libs.add(Functions.getFileName(file2.getPath()));
                            }
                        }

                    }
                }
            }
            if (group.getSubGroups() != null) {
                // The recursion replaces cmake_Groups_Name with a new vector of subgroup names.
                // The saved vector takes those names and is restored. For groups A (subgroups A1,
                // A2) and B, the result is [A, A1, A2, B].
                Vector<String> groupNames = cmake_Groups_Name;
                this.setSourceDirsAndFiles(group.getSubGroups(), file, configs);
                groupNames.addAll(cmake_Groups_Name);
                cmake_Groups_Name = groupNames;
            }

        }
    }

    /**
     * Adds sysmem.c and syscalls.c beside each main.c and copies their templates into the
     * workspace. The method does nothing if either file is already listed.
     */
    private void addGccSystemFiles(Vector<String> cSources, String projectPath) {
        String mainPath = "";
        if (cSources.stream().anyMatch(source -> source.contains("sysmem.c")) || cSources.stream().anyMatch(source -> source.contains("syscalls.c"))) {
            return;
        }
        // Iterates over a copy because new entries are appended to cSources inside the loop.
        Vector<String> cSources_copy = new Vector<>(cSources);
        for (String file : cSources_copy) {
            // Substring match: a path ending in "/main.cpp" also matches. Each match adds its own
            // pair of files.
            if (file.contains("/main.c")) {
                file.replace("\\", "/");
                mainPath = file.substring(0, file.lastIndexOf("/"));
                // A path of just "/main.c" gives an empty folder and is skipped.
                if (!mainPath.isEmpty()) {
                    cSources.add(mainPath + getSeparator() + "sysmem.c");
                    cSources.add(mainPath + getSeparator() + "syscalls.c");
                    try {
                        // The copy goes to the workspace path joined with the source's relative
                        // folder, so the added list entries point at the copied files.
                        copySourceFileFromDb("sysmem.c", projectPath + getSeparator() + mainPath);
                        copySourceFileFromDb("syscalls.c", projectPath + getSeparator() + mainPath);
                    } catch (MalformedURLException ex) {
                        Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                }

            }
        }

    }

    private void copySourceFileFromDb(String fileName, String path) throws MalformedURLException {

        URL srcFile;
        // A user template with the same name under userDataPath/templates takes priority over the
        // one bundled in the classpath.
        if (new File(userDataPath + getSeparator() + "templates" + getSeparator() + fileName).exists()) {
            srcFile = new File(userDataPath + getSeparator() + "templates" + getSeparator() + fileName).toURI().toURL();
        } else {
            srcFile = getClass().getResource("/templates/" + fileName);
        }

        String fileDestPath = path + getSeparator() + fileName;
        // An existing destination file is never overwritten. The copy runs one byte per read call
        // until read returns -1.
        if (!(new File(fileDestPath).exists())) {
            try {
                InputStream in = srcFile.openStream();
                FileOutputStream out = new FileOutputStream(new File(fileDestPath));

                int count;
                while ((count = in.read()) != -1) {
                    out.write(count);
                }
                in.close();
                out.close();
            } catch (FileNotFoundException e) {
                // An unopenable destination, such as a missing folder, is reported to the result
                // as an error. Other I/O errors are only printed.
                result.AddError("File not found : " + fileDestPath);
                System.err.println("FileStreamsReadnWrite: " + e);
            } catch (IOException e) {
                System.err.println("FileStreamsReadnWrite: " + e);
            }
        }
    }

    @Override
    public void setOutputConvertor(Map<String, Vector<String>> convertorByConfig, String file) throws IOException {
        // Calling this stops the caller with UnsupportedOperationException, as do the other
        // setters in this class that throw.
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setPreBuildCommands(Map<String, String> cmdByConfig, String file) throws IOException {
    }

    @Override
    public void setPostBuildCommands(Map<String, String> cmdByConfig, String file) throws IOException {
    }

    @Override
    public void setLDefines(Map<String, Vector<String>> lDefines, String file) throws IOException {
    }

    @Override
    public void removeLDefines(Map<String, Vector<String>> lDefToRemove, String file) throws IOException {
    }

    @Override
    public void generateDataInitFile(String file) throws IOException {
    }

    @Override
    public void setLinkOptions(Map<String, Map<String, String>> linkOpt, String file) throws IOException {
    }

    @Override
    public void setLinkAdditionalLibs(Map<String, Vector<String>> linkAddLibs, String file) throws IOException {
    }

    @Override
    public void setTrustZone(String trustZone, String file) throws IOException {
    }

    @Override
    public void setSecure(String secure, String file) throws IOException {
        //Nothing to do for the generator.
    }

    @Override
    public void setTrustzoneLibName(Map<String, String> libName, String file) throws IOException {
        //Nothing to do for the generator.
    }

    @Override
    public void removeSourceEntries(Vector<String> sourceEntriesToRemove, String file) throws IOException {
    }

    @Override
    public void setThreadSafeIDECFile(String file) throws IOException {
    }

    @Override
    public void setThreadSafeIDEHFile(String file) throws IOException {
    }

    @Override
    public void setThreadSafeUserIncHFile(String file) throws IOException {
    }

    @Override
    public void setSpecificOptions(String file) throws IOException {
    }

    @Override
    public void setMacPath(String file) throws IOException {
    }

    /**
     * Turns a list built with " \\\n" separators into tab-indented CMake lines. For example, "
     * \\\na.c \\\nb.c" becomes
     * "\n\t${CMAKE_CURRENT_SOURCE_DIR}/a.c\n\t${CMAKE_CURRENT_SOURCE_DIR}/b.c".
     */
    protected String addCMake_CURRENT_SOURCE_DIR(String text) {
        text = text.replace(" \\\n", "\n\t" + "${CMAKE_CURRENT_SOURCE_DIR}/");
        return text;
    }

    @Override
    public void setLinkeroptions(String file) throws IOException {
    }

}
