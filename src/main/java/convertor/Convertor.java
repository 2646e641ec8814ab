package convertor;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

import Util.Setting;
import dalnovel.GCCLinker;
import dalnovel.IARLinker;
import dalnovel.KeilLinker;
import dalnovel.Linker;
import generators.CMakeGenerator;
import generators.Generator;
import generators.IARGenerator;
import generators.MakefileGenerator;
import generators.SysWbgenerator;
import parsers.FromScratchParser;
import parsers.Parser;
import project.IGroup;
import result.Result;
import selneRen.Families;
import tool.Tool;

/**
 * The converter: where the device database ships, and the debug trace the parsers, generators and
 * linker writers leave as they go.
 * <p>
 * The trace is off unless the system property {@value #DEBUG_LOG_PROPERTY} names a log file. Then
 * generateDebugInfoFile appends each line to that file, opening it when it is not open yet, and
 * closeDebugLogFile closes it until the next line.
 * <p>
 * The start, {@link #main}: given a ScratchFile, it writes a project for each destination toolchain
 * the file names, with its linker file, in the workspace folder the file gives; given an existing
 * project file or folder, it prints its toolchain and configurations.
 */
public class Convertor {

    /** Class-path resource of the device database that selneRen.Families reads. */
    public static final String DEVICE_DATABASE = "/devicedb/devices.xml";

    /** System property naming the debug log file; unset, there is no trace. */
    public static final String DEBUG_LOG_PROPERTY = "convertor.debugLog";

    private static Writer debugLog;

    /**
     * The URI of the shipped device database, in the form DocumentBuilder.parse(String) and the
     * Xerces DOMParser take.
     *
     * @throws URISyntaxException           when the resource location is no valid URI
     * @throws SAXException                 declared for the callers that read the database
     * @throws ParserConfigurationException declared for the callers that read the database
     */
    public String getDeviceDataBase() throws URISyntaxException, SAXException, ParserConfigurationException {
        URL database = Convertor.class.getResource(DEVICE_DATABASE);
        return database.toURI().toString();
    }

    public static synchronized void openDebugLogFile() throws IOException {
        String logFile = System.getProperty(DEBUG_LOG_PROPERTY);
        if (debugLog == null && logFile != null && !logFile.isEmpty())
            debugLog = new FileWriter(logFile, true);
    }

    public static synchronized void generateDebugInfoFile(String info) throws IOException {
        openDebugLogFile();
        if (debugLog != null) {
            debugLog.write(info);
            debugLog.flush();
        }
    }

    public static synchronized void closeDebugLogFile() throws IOException {
        if (debugLog != null) {
            debugLog.close();
            debugLog = null;
        }
    }

    /** Convertor &lt;ScratchFile.xml | project file or folder&gt;; the exit status is 1 on error. */
    public static void main(String[] args) throws Exception {
        if (args.length != 1) {
            System.err.println("usage: Convertor <ScratchFile.xml | existing project file or folder>");
            System.exit(1);
        }
        System.exit(new Convertor().convert(args[0]));
    }

    /**
     * Generates the projects a ScratchFile describes, or identifies an existing project, then
     * prints the Result's warnings and errors.
     *
     * @return 1 when the Result holds an error, else 0
     */
    public int convert(String input) throws Exception {
        Result result = new Result();
        Families.reset();
        Families.setResult(result);
        Tool tool = new Tool(result);
        // The folder of the running jar (or classes), where the STM32CubeIDE services plug-in is looked for.
        File code = new File(Convertor.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        try {
            tool.initToolchain(new File(input).getAbsolutePath(), "", (code.isFile() ? code.getParentFile() : code).getPath());
            if (tool.getName().isEmpty()) {
                generate((FromScratchParser) tool.getParser(), result);
            } else {
                System.out.println("Toolchain: " + tool.getName());
                System.out.println("Configurations: " + tool.getConfigs());
            }
        } finally {
            result.getWarnings().forEach(warning -> System.out.println("Warning: " + warning));
            result.getErrors().forEach(error -> System.err.println("Error: " + error));
        }
        return result.getErrors().isEmpty() ? 0 : 1;
    }

    private void generate(FromScratchParser parser, Result result) throws Exception {
        Families.setToolVersion(parser.getToolVersion());
        Families.setTrustZoneProject(parser.getTrustZone().equals("1"));
        String workspace = parser.getWorkspacePath();
        for (String destination : parser.getDestinations()) {
            for (String project : parser.getProjects()) {
                Setting settings = settings(parser, destination);
                Vector<String> configs = settings.getConfigs().get(project);
                switch (destination) {
                    case "EWARM" -> {
                        Path folder = Path.of(workspace, "EWARM");
                        String ewp = folder.resolve(project + ".ewp").toString();
                        String ewd = folder.resolve(project + ".ewd").toString();
                        String eww = folder.resolve("Project.eww").toString();
                        boolean update = place("EWARM/Project.ewp", ewp);
                        place("EWARM/Project.ewd", ewd);
                        place("EWARM/Project.eww", eww);
                        link(destination, project, configs, settings, folder);
                        IARGenerator iar = generator(new IARGenerator(result), settings, update);
                        iar.setTchainTemplate(Generator.class.getResource("/templates/EWARM/Project.ewp"));
                        // The debugger settings (probe, clock) are kept in the .ewd file beside the project file.
                        for (String file : List.of(ewp, ewd))
                            fill(iar, project, configs, settings, parser.getToolVersion(), file);
                        iar.setWorkSpaceFile(project + ".ewp", eww);
                        // A project the ScratchFile excludes leaves the workspace.
                        iar.excludedProjectName = parser.getExcludedProjectName();
                        if (iar.excludedProjectName != null)
                            iar.removeExcludedProject(eww);
                    }
                    case "SW4STM32" -> {
                        // A SW4STM32 project folder per configuration, as tool.Tool reads them back.
                        for (String config : configs) {
                            Path folder = Path.of(workspace, destination, config);
                            String cproject = folder.resolve(".cproject").toString();
                            boolean update = place("SW4STM32/.cproject", cproject);
                            place("SW4STM32/.project", folder.resolve(".project").toString());
                            link(destination, project, List.of(config), settings, folder);
                            SysWbgenerator sw = generator(new SysWbgenerator(result), settings, update);
                            sw.board_ = Generator.class.getResource("/templates/SW4STM32/board.xml");
                            sw.sw_data_init_ = Generator.class.getResource("/templates/SW4STM32/data_init.c");
                            // The configuration's source entries, each with the files it excludes there.
                            Map<String, Vector<String>> entries = settings.getSourceEntries().getOrDefault(project, Map.of()).get(config);
                            sw.withSourceEntries = entries != null;
                            for (String file : List.of(cproject, folder.resolve(".project").toString()))
                                fill(sw, project, new Vector<>(List.of(config)), settings, parser.getToolVersion(), file);
                            if (entries != null)
                                sw.setSourceEntries(entries, cproject);
                            sw.setCdtUid(cproject);
                        }
                    }
                    case "Makefile" -> {
                        Path root = root(parser, settings, project);
                        String makefile = root.resolve("Makefile").toString();
                        boolean update = place("Makefile", makefile);
                        link(destination, project, configs.subList(0, 1), settings, root);
                        MakefileGenerator make = generator(new MakefileGenerator(result), settings, update);
                        // A Makefile builds one target: the first configuration.
                        fill(make, project, new Vector<>(configs.subList(0, 1)), settings, parser.getToolVersion(), makefile);
                        make.generateMakefile(makefile, update);
                    }
                    case "CMake" -> {
                        Path root = root(parser, settings, project);
                        String lists = root.resolve(Path.of("cmake", project, "CMakeLists.txt")).toString();
                        // CMakeLists.txt is written whole from its template each time; the toolchain files are updated in place.
                        boolean update = Files.deleteIfExists(Path.of(lists));
                        place("cmake/project/CMakeLists.txt", lists);
                        for (String toolchain : List.of("gcc-arm-none-eabi.cmake", "starm-clang.cmake"))
                            place("cmake/" + toolchain, root.resolve(Path.of("cmake", toolchain)).toString());
                        link(destination, project, configs.subList(0, 1), settings, root);
                        CMakeGenerator cmake = generator(new CMakeGenerator(result), settings, false);
                        fill(cmake, project, new Vector<>(configs.subList(0, 1)), settings, parser.getToolVersion(), lists);
                        cmake.generateCMake(lists, update, null);
                    }
                    case "TrueSTUDIO" -> {
                        for (String config : configs)
                            link(destination, project, List.of(config), settings, Path.of(workspace, destination, config));
                    }
                    case "MDK-ARM" -> link(destination, project, configs, settings, Path.of(workspace, destination));
                }
            }
        }
    }

    /** A Setting filled from the parser, for one destination toolchain: what the generators and linkers read. */
    private static Setting settings(Parser parser, String destination) throws IOException {
        Setting settings = new Setting();
        settings.setDestinations(new Vector<>(List.of(destination)));
        settings.setWorkspacePath(parser.getWorkspacePath());
        settings.setTrustZone(parser.getTrustZone());
        settings.setCompilerLinker(parser.getCompilerLinker());
        settings.setConfigs(parser.getConfigs());
        settings.setDevice(parser.getDeviceName());
        settings.setCpuCoreByDevice(parser.getCpuCoreMap());
        settings.setLanguage(parser.getLanguage());
        settings.setSecure(parser.getSecure());
        settings.setGroups(parser.getGroups());
        settings.setFilesToRemove(parser.getFilesToRemove());
        settings.setSourceEntries(parser.getSourceEntries());
        settings.setLinkAdditionalLibs(parser.getLinkAdditionalLibs());
        settings.setOptimization(parser.getOptimization());
        settings.setCDefines(parser.getCDefines());
        settings.setCIncludes(parser.getCIncludes());
        settings.setADefines(parser.getADefines());
        settings.setAIncludes(parser.getAIncludes());
        settings.setCDefinesToRemove(parser.getCDefinesToRemove());
        settings.setCIncludesToRemove(parser.getCIncludesToRemove());
        settings.setStartupFiles(parser.getStartupFiles(destination));
        settings.setLinkerFiles(parser.getLinkerFiles(destination));
        settings.setMemoryRegions(parser.getMemoryRegions());
        settings.setMemoryAccessInterface(parser.getMemoryAccessInterface());
        settings.setHeapSize(parser.getHeapSize());
        settings.setStackSize(parser.getStackSize());
        settings.setRemoveIsrVector(parser.getRemoveIsrVector());
        settings.setBootInfo(parser.getBootInfo());
        settings.setOTA(parser.getOTA());
        settings.setOpenAmp(((FromScratchParser) parser).getOpenAmp());
        settings.setReInitLinker(parser.getReInitLinker());
        settings.setForceLinkerUpdate(parser.getForceLinkerUpdate());
        settings.setMemoryUpdateInfo(parser.getMemoryUpdateInfo());
        settings.setSmaklinkerfilepath(parser.getSmakLinkerFilePath());
        settings.setOutputName(parser.getOutputName());
        settings.setOutputDirectory(parser.getOutputDirectory());
        settings.setPostBuildCmdMap(parser.getPostBuildCommands());
        settings.setWorkspaceType(parser.getWorkspaceType());
        settings.setProjects(parser.getProjects());
        settings.setProjectStructure(parser.getProjectStructure());
        settings.setmacFiles(parser.getmacFiles(destination));
        settings.setThreadSafeIDECFile(parser.getThreadSafeIDECFile(destination));
        settings.setCompiler(parser.getCompiler());
        settings.setCpuClock(parser.getCpuClock());
        settings.setDebugProbe(parser.getDebugProbe());
        settings.setFlasher(parser.getFlasher());
        settings.setCmsisPath(parser.getCmsisPath());
        settings.setLDefines(parser.getLDefines());
        settings.setADefinesToRemove(parser.getADefinesToRemove());
        settings.setAIncludesToRemove(parser.getAIncludesToRemove());
        settings.setLDefinesToRemove(parser.getLDefinesToRemove());
        settings.setSourceEntriesToRemove(parser.getSourceEntriesToRemove());
        settings.setLinkOptionsMap(parser.getLinkOptions());
        settings.setOutputConvertor(parser.getOutputConvertor());
        settings.setPreBuildCmdMap(parser.getPreBuildCommands());
        settings.setTrustZoneLibName(parser.getTrustZoneLibName());
        return settings;
    }

    /** Copies a project template to file unless it exists; returns true when it existed (update mode). */
    private static boolean place(String template, String file) throws IOException {
        if (new File(file).exists())
            return true;
        Files.createDirectories(Path.of(file).getParent());
        try (InputStream in = Convertor.class.getResourceAsStream("/templates/" + template)) {
            Files.copy(in, Path.of(file));
        }
        return false;
    }

    private <G extends Generator> G generator(G generator, Setting settings, boolean update) throws Exception {
        generator.settings = settings;
        generator.devicedb = getDeviceDataBase();
        generator.update = update;
        return generator;
    }

    /**
     * Drives the hooks every generator takes, in the order their data needs (a hook that reads what
     * another writes comes after it). The project file gets the settings of the configurations it
     * holds (configs) alone.
     */
    private static void fill(Generator generator, String project, Vector<String> configs, Setting settings, double version, String file) throws Exception {
        Map<String, String> devices = settings.getDevice().get(project);
        Map<String, String> cores = settings.getCpuCoreMap().get(project);
        generator.setConfigs(configs, file);
        generator.setProjectName(project, file);
        generator.setDeviceType(devices, cores, configs, file);
        generator.setCPU(devices, cores, file);
        generator.setFPU(devices, cores, file, version);
        generator.setCCAllowList(only(devices, configs), file);
        generator.setCompiler(settings.getCompiler().get(project), file);
        generator.setOptimization(only(settings.getOptimization().get(project), configs), file);
        generator.setCDefines(only(settings.getCDefines().get(project), configs), file);
        generator.setCIncludes(only(settings.getCIncludes().get(project), configs), file);
        // The IAR writer writes the assembler defines over those of the project in their order:
        // the ones to remove go first.
        generator.removeADefines(only(settings.getADefinesToRemove().get(project), configs), file);
        generator.setADefines(only(settings.getADefines().get(project), configs), file);
        generator.setAIncludes(only(settings.getAIncludes().get(project), configs), file);
        // A project without linker defines has no key.
        generator.setLDefines(only(settings.getLDefines().getOrDefault(project, Map.of()), configs), file);
        generator.removeCDefines(only(settings.getCDefinesToRemove().get(project), configs), file);
        generator.removeCincludes(only(settings.getCIncludesToRemove().get(project), configs), file);
        generator.removeLDefines(only(settings.getLDefinesToRemove().get(project), configs), file);
        generator.removeFiles(settings.getFilesToRemove().get(project), file);
        generator.removeSourceEntries(settings.getSourceEntriesToRemove().get(project), file);
        generator.setGroups(settings.getGroupes().get(project), configs, file);
        // An existing project holds its startup file already.
        if (!generator.update)
            generator.setStartupFile(file);
        else
            generator.updateStartupPath(file);
        generator.setLinkerPath(file);
        generator.setLinkeroptions(file);
        generator.setLinkOptions(only(settings.getLinkOptionsMap().get(project), configs), file);
        generator.setLinkAdditionalLibs(only(settings.getLinkAdditionalLibs().get(project), configs), file);
        // A ScratchFile without a CMSIS path has no key.
        generator.setUseCmsis(file, only(settings.getCmsisPath().getOrDefault(project, new HashMap<>()), configs));
        generator.setMacPath(file);
        generator.setInifile(devices, file);
        if (generator instanceof MakefileGenerator) {
            // The IAR and SW4STM32 writers remove no assembler include paths; the Makefile and CMake
            // writers take none of the hooks below.
            generator.removeAincludes(only(settings.getAIncludesToRemove().get(project), configs), file);
        } else {
            generator.setLanguage(settings.getLanguage().get(project), file);
            generator.setCpuClock(devices, only(settings.getCpuClock().get(project), configs), file);
            generator.setDebugOptions(devices, cores, only(settings.getDebugProbe().get(project), configs),
                    only(settings.getFlasher().get(project), configs), file, version, configs.get(0));
            generator.setRTOSFiles(devices, file);
            generator.setOutputName(only(settings.getOutputName().get(project), configs), file);
            generator.setOutputDirectory(only(settings.getOutputDirectory().get(project), configs), file);
            // Before the post-build commands: the SW4STM32 writer's hex conversion replaces the post-build step.
            generator.setOutputConvertor(only(settings.getOutputConvertor().get(project), configs), file);
        }
        generator.setPreBuildCommands(only(settings.getPreBuildCmdMap().get(project), configs), file);
        generator.setPostBuildCommands(only(settings.getPostBuildCmdMap().get(project), configs), file);
        // The device's thread-safe files, where the device database names them (the shipped one names none).
        if (settings.getThreadSafeIDECFile().get(project).get(configs.get(0)) != null) {
            generator.setThreadSafeIDECFile(file);
            generator.setThreadSafeIDEHFile(file);
            generator.setThreadSafeUserIncHFile(file);
        }
        // A TrustZone project: its secure or non-secure side, and the secure side's import library.
        if (settings.getTrustZone().equals("1")) {
            generator.setTrustZone(settings.getTrustZone(), file);
            generator.setSecure(settings.getSecure().get(project), file);
            generator.setTrustzoneLibName(only(settings.getTrustZoneLibName().get(project), configs), file);
        }
        generator.setSpecificOptions(file);
        generator.generateDataInitFile(file);
    }

    /** The entries of a per-configuration map that belong to configs, in their order. */
    private static <V> Map<String, V> only(Map<String, V> byConfig, List<String> configs) {
        Map<String, V> kept = new LinkedHashMap<>();
        configs.stream().filter(byConfig::containsKey).forEach(config -> kept.put(config, byConfig.get(config)));
        return kept;
    }

    /**
     * The folder of a project's Makefile and CMake files: the workspace folder, or in a workspace of
     * several projects, the project's folder one level below it, from which the ScratchFile's
     * relative paths hold as they are.
     */
    private static Path root(Parser parser, Setting settings, String project) throws IOException {
        if (parser.getProjects().size() == 1)
            fromRoot(settings, project);
        else
            settings.setWorkspacePath(Path.of(parser.getWorkspacePath(), project).toString());
        return Path.of(settings.getWorkspacePath());
    }

    /**
     * Makefile and CMake files at the workspace root take their paths from it, while a ScratchFile
     * gives relative paths from a toolchain folder one level below (../Core/Src/main.c).
     */
    private static void fromRoot(Setting settings, String project) {
        String up = ".." + File.separator;
        for (Map<String, Vector<String>> paths : List.of(settings.getCIncludes().get(project), settings.getAIncludes().get(project),
                settings.getCIncludesToRemove().get(project), settings.getAIncludesToRemove().get(project),
                Map.of("", settings.getFilesToRemove().get(project))))
            paths.values().forEach(list -> list.replaceAll(path -> path.startsWith(up) ? path.substring(up.length()) : path));
        fromRoot(settings.getGroupes().get(project), up);
    }

    private static void fromRoot(List<IGroup> groups, String up) {
        for (IGroup group : groups == null ? List.<IGroup>of() : groups) {
            if (group.getFiles() != null)
                group.getFiles().forEach(file -> file.setPath(file.getPath().startsWith(up) ? file.getPath().substring(up.length()) : file.getPath()));
            fromRoot(group.getSubGroups(), up);
        }
    }

    /**
     * Writes the linker file of each configuration in folder, named as the device database names it,
     * and gives the Setting that name, which the generators take from the project's folder; an
     * existing file is updated.
     */
    private void link(String destination, String project, List<String> configs, Setting settings, Path folder) throws Exception {
        Set<String> written = new HashSet<>();
        for (String config : configs) {
            Vector<String> files = settings.getLinkerFiles().get(project).get(config);
            // No linker file for a device the database lacks (the lookup has warned).
            if (files == null || files.isEmpty())
                continue;
            files.set(0, new File(files.get(0).replace('\\', '/')).getName());
            String file = folder.resolve(files.get(0)).toString();
            if (!written.add(file))
                continue;
            // ReInitLinkerFile: the linker file is written anew rather than updated.
            if (settings.getReInitLinker().get(project).get(config).equals("true"))
                Files.deleteIfExists(Path.of(file));
            boolean exists = new File(file).exists();
            Files.createDirectories(folder);
            Families.mcu = settings.getDevice().get(project).get(config);
            Linker.secure = settings.getTrustZone().equals("1") ? settings.getSecure().get(project) : "";
            Linker linker = switch (destination) {
                case "EWARM" -> new IARLinker(file, true, settings);
                case "MDK-ARM" -> new KeilLinker(file, true, settings);
                default -> new GCCLinker(file, destination.equals("CMake") ? "CMAKE" : destination.equals("TrueSTUDIO") ? destination : "SW4STM32", true, settings);
            };
            LinkedHashMap<String, Vector<String>> regions = settings.getMemoryRegions().get(project).get(config);
            boolean memoryMap = settings.getForceLinkerUpdate().get(project).get(config).equals("true");
            linker.setMemoryRegions(regions);
            // A project that gives no heap or stack size has no key in these maps.
            linker.setHeapSize(settings.getHeapSize().getOrDefault(project, Map.of()).get(config));
            linker.setStackSize(settings.getStackSize().getOrDefault(project, Map.of()).get(config));
            linker.setProjectName(project);
            linker.setConfigName(config);
            linker.setRemoveIsrVector(settings.getRemoveIsrVector().get(project).get(config).equals("true"));
            linker.setBootInfo(settings.getBootInfo().get(project).get(config).equals("true"));
            linker.setOTA(settings.getOTA().get(project).get(config).equals("true"));
            linker.setOpenAmp(settings.getOpenAmp().get(project).get(config).equals("true"));
            // A linker file of the user's own layout (with a ROM_END symbol) gets the memory map's user
            // regions in place of the generated blocks.
            if (memoryMap && exists && Files.readString(Path.of(file)).contains("ROM_END")) {
                linker.updateUserRegionProject(Map.of(config, file), regions);
            } else if (linker instanceof IARLinker icf) {
                icf.generateIcfFile();
                if (exists)
                    icf.updateHeapAndStack(Map.of(config, file));
            } else if (linker instanceof KeilLinker sct) {
                sct.generateScatterFile();
                // The heap and stack sizes of a Keil project go in its startup file, when it is there.
                File startup = folder.resolve(new File(settings.getStartupFiles().get(project).get(config).get(0).replace('\\', '/')).getName()).toFile();
                if (startup.exists())
                    sct.updateHeapAndStack(Map.of(config, startup.getPath()));
            } else if (Linker.mmtActivated) {
                ((GCCLinker) linker).generateGCCLinkerFileMMT();
            } else {
                ((GCCLinker) linker).generateGCCLinkerFile();
            }
            // The linker symbols of a boot path go in the file SmakLinkerFilePath names (from folder), else in
            // the linker file, with the memory map's regions it lacks.
            Map<String, String> symbols = settings.getMemoryUpdateInfo().get(project).get(config);
            String smak = settings.getSmaklinkerfilepath().get(project).get(config);
            Map<String, String> target = Map.of(config, smak.isEmpty() ? file : folder.resolve(smak).toString());
            if (!symbols.isEmpty()) {
                linker.setMemoryUpdateInfo(symbols);
                // An STM32H7R/S scatter file gives its symbols in #define lines.
                if (linker instanceof KeilLinker && Families.mcu.matches("STM32H7[RS].*"))
                    linker.updateMemoryRegionsforH7RS(target);
                else
                    linker.updateMemoryRegions(target);
                linker.updatesmakRegions(target);
                if (memoryMap)
                    linker.updateUserRegionMMTBootpathProject(target, new LinkedHashMap<>(regions));
            }
        }
    }
}
