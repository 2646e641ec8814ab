/*
 * Reads a workspace file (.eww) or a single project file (.ewp), both XML, and turns them into
 * maps keyed by project name and then by configuration name: devices, cores, includes, defines,
 * groups, linker and output settings, plus startup, linker and other file paths looked up through
 * Families. getProjects runs first in each constructor and fills the inherited projectPathMap from
 * project name to project file path; later extractors iterate that map and re-read each project
 * file, either with the inherited builder and xPath or with a fresh Xerces DOMParser walked node
 * by node. The constructors cache results in inherited fields (configs, configDeviceMap,
 * cpuCoreMap, mainSourceRepoMap, bootModeMap, secureMap, trustzone) that the file and memory
 * getters read later. Some getters also depend on call order: getCDefines fills configCDefinesMap
 * for getThreadSafeStrategy, which fills threadSafeStrategyMap for the two lock-header getters,
 * and getLanguage returns what getGroups or getFiles last wrote.
 */
package parsers;

import Util.AllNodes;
import Util.Functions;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.apache.xerces.dom.DocumentImpl;
import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.traversal.NodeFilter;
import org.w3c.dom.traversal.NodeIterator;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import project.Group;
import project.IFile;
import project.IGroup;

import result.Result;

import selneRen.Families;

/**
 * <p>
 * This is the IAR parser implementation that inherits from {@link Parser}
 * class.</p>
 * <p>
 * This class represent the methods needed to parse the IDE project file and to
 * extract the relevant information</p>
 * 
 * @see Parser
 */
@SuppressWarnings("unchecked")
public class IARParser extends Parser {

    /**
     * <p>
     * The constructor to the {@link IARParser} class.</p>
     *
     * @param inFile : The path to the IAR project file
     * @param res : the result reference by which handle the result
     * @throws IOException
     */
    public IARParser(String inFile, Result res) throws IOException {
        // The order of these calls matters. getProjects fills projectPathMap, which every later
        // call iterates. getWorkspaceType calls getWorkspacePath, which stores workspacePath.
        // getProjectStructure must come before getMainSourceRepo, which tests projectStructure.
        // getBootModeMap fills the lazy ICF map through getLinkerFromProjectFile. The values land
        // in inherited fields that getStartupFiles, getLinkerFiles, getmacFiles and
        // getMemoryRegions read later, so moving a line changes what those getters see.
        super(inFile, res);
        projects = getProjects();
        configs = getConfigs();
        workspaceType = getWorkspaceType(); 
        structuretype = getstructuretype();
        projectStructure = getProjectStructure();
        configDeviceMap = getDeviceName();
        cpuCoreMap = getCpuCoreMap();
        mainSourceRepoMap = getMainSourceRepo();
        dualAsSingleMap = getDualAsSingleMap();
        bootModeMap = getBootModeMap();
        secureMap = getSecure();
        trustzone = getTrustZone();
    }

    /**
     * <p>
     * The constructor to the {@link IARParser} class.</p>
     *
     * @param inFile : The path to the IAR project file
     * @throws IOException
     */
    public IARParser(String inFile) throws IOException {
        // Runs the same extraction sequence as the two-argument constructor. Only the superclass
        // call differs: no Result is passed to it.
        super(inFile);
        projects = getProjects();
        configs = getConfigs();
        workspaceType = getWorkspaceType();
        structuretype = getstructuretype();
        projectStructure = getProjectStructure();
        configDeviceMap = getDeviceName();
        cpuCoreMap = getCpuCoreMap();
        mainSourceRepoMap = getMainSourceRepo();
        dualAsSingleMap = getDualAsSingleMap();
        bootModeMap = getBootModeMap();
        secureMap = getSecure();
        trustzone = getTrustZone();
    }

    /**
     * Creates a DOM parser that does not resolve external entities or DTDs
     */
    private DOMParser newSecureDOMParser() {
        // Each extractor that walks the DOM by hand builds one of these and reuses it for every
        // project file it reads. getDocument then returns the tree from the most recent parse, so
        // the document has to be used before the next parse call.
        DOMParser parser = new DOMParser();
        try {
            // The three features stop the parser from expanding external general and parameter
            // entities and from loading an external DTD during non-validating parsing. If the
            // parser rejects a feature, the SAXException is logged and the parser is still
            // returned, with only the features set before the failure in effect.
            parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
            parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (SAXException ex) {
            Logger.getLogger(IARParser.class.getName()).log(Level.SEVERE, null, ex);
        }
        return parser;
    }

    /**
     * Get the structure type of workspace
     */
    @Override
    public String getstructuretype() {
        // Always empty for this input format. The constructor stores the value in structuretype.
        return "";
    }

    /**
     * Get workspace type
     * Single-project/Multi-project
     */
    @Override
    public String getWorkspaceType() throws IOException {
        try {
            String path2ProjectName = "/workspace/project/path";
            // Queries the inherited xmlDocument for project path elements under the workspace
            // root. A .ewp input has no workspace element, so the list is empty in that case.
            NodeList nodeList = (NodeList) xPath.compile(path2ProjectName).evaluate(xmlDocument, XPathConstants.NODESET);
            // More than one listed project makes the workspace Multi-project. So does a workspace
            // path, two folders above the input file, that contains the tested marker. One
            // project, no project at all, or an XPath error falls through to Single-project.
            // Calling getWorkspacePath also stores workspacePath as a side effect.
            if (nodeList.getLength() > 1 || getWorkspacePath().contains("STM32Cube_FW_N6")) {
                return "Multi-project";
            }
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        }
        return "Single-project";
    }

    /**
     * Get project structure
     * Single-folder/Multi-folder
     */
    @Override
    public String getProjectStructure() throws IOException {
		// Only the first entry that projectPathMap yields is examined, so one project classes the
		// whole workspace. An empty map makes next() throw NoSuchElementException, so getProjects
		// must have found at least one project.
		String projPath = projectPathMap.entrySet().iterator().next().getValue();
		String toolchainFolder = Functions.getFirstParent(projPath);
		// The comparison is exact and case-sensitive. Any value from getFirstParent other than the
		// fixed toolchain folder name gives Multi-folder. That result makes getMainSourceRepo fill
		// per-configuration folders, and makes the heap and stack readers insert that folder when
		// they expand $PROJ_DIR$.
		if ( !toolchainFolder.equals("EWARM")  ) {
			return "Multi-folder";
		}else {
			return "Single-folder";
		}
    }

    /**
     * Get workspace file path
     */
    @Override
    public String getWorkspacePath() throws IOException {
        // Climbs two levels from the input file and caches the result in workspacePath.
        // getWorkspaceType then searches that path for its marker string.
        workspacePath = Functions.getParent(Functions.getParent(inputFile));
        return workspacePath;
    }

    /**
     * Get the TrustZone option state
     */
    @Override
    public String getTrustZone() throws IOException {
        // Each project file is parsed again with the inherited builder. The first project, in
        // projectPathMap iteration order, that carries the General TrustZone option decides the
        // result, and the projects after it are not read.
        try {
			for (String projectName:projectPathMap.keySet()) {
                String projPath = projectPathMap.get(projectName);
				FileInputStream projFile = new FileInputStream(new File(projPath));
				Document projDoc = builder.parse(projFile);
				String path2trustzone = "/project/configuration/settings[name='General']/data/option[name='TrustZone']/state";
				// item(0) is the first matching state, so only the first configuration that has
				// the option counts; later configurations of the same project are ignored. No
				// match gives a null node, and the loop moves on to the next project.
				Node trustzoneNode = ((NodeList) xPath.compile(path2trustzone).evaluate(projDoc, XPathConstants.NODESET)).item(0);
				if( trustzoneNode != null ) {
					return trustzoneNode.getTextContent();
				}
			}
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        } catch (SAXException ex) {
			Logger.getLogger(IARParser.class.getName()).log(Level.SEVERE, null, ex);
		} 
        // Reached when no project has the option, or when XPath or parsing failed. The other
        // getters compare the result with "1", so "0" means off to them. An IOException from
        // opening a project file is not caught here and propagates to the caller.
        return "0";
    }

    @Override
    public HashMap<String, HashMap<String, String>> getHALDriverPath() throws IOException {
        // Returns the CMSIS map unchanged, so every HAL-path consumer in this class sees the CMSIS
        // folder. getmacFiles then cuts it back to the text before the last Drivers, while
        // getStartupFiles and getLinkerFiles append a separator to it.
        return getCmsisPath();
    }

    /**
     * Get cmsis path
     */
    @Override
    public HashMap<String, HashMap<String, String>> getCmsisPath() throws IOException {
        HashMap<String, HashMap<String, String>> cmsisPathMap = new HashMap<>();
        String cmsisinc = "";
        // getCIncludes re-parses every project file on each call. Its keys decide which projects
        // and configurations can appear in the result.
        Map<String, Map<String, Vector<String>>> includesMap = getCIncludes();
        // With no include data at all, the result is returned empty.
        if (! includesMap.isEmpty()) {
            for (String projectName : includesMap.keySet()) {
                HashMap<String, String> cmsisPathByConfig = new HashMap<>();
                for (String configName : includesMap.get(projectName).keySet()) {
                    Vector<String> includes = includesMap.get(projectName).get(configName);
                    for (int i = 0; i < includes.size(); i++) {
                        String include = includes.elementAt(i);
                        // Only includes that mention CMSIS and whose last element is named Include
                        // qualify. For example, ../../Drivers/CMSIS/Device/X/Include matches,
                        // while ../../Drivers/CMSIS/Core/Src does not.
                        if (include.contains("CMSIS")) {
                            String fileName = Functions.getFileName(include);
                            if (fileName.equals("Include")) {
                                cmsisinc = Functions.getParent(include);
                                // Climbs from the parent of Include until it reaches an element
                                // named exactly CMSIS. Worked example:
                                // ../../Drivers/CMSIS/Device/X goes to ../../Drivers/CMSIS/Device
                                // and then to ../../Drivers/CMSIS, where the loop stops.
                                while (!Functions.getFileName(cmsisinc).equals("CMSIS")) {
                                    cmsisinc = Functions.getParent(cmsisinc);
                                }
                                // Relative include paths are resolved against the folder holding
                                // the project file. The result is, for example, /ws/App/Tool plus
                                // the separator plus ../../Drivers/CMSIS. The .. parts stay in the
                                // string as they are.
                                cmsisinc = Functions.getParent(projectPathMap.get(projectName)) + Functions.separator + cmsisinc;
                                cmsisPathByConfig.put(configName, cmsisinc);
                                // The first qualifying include wins for a configuration.
                                // Configurations without one get no entry in the inner map, so
                                // lookups for them return null.
                                break;
                            }
                        }
                    }
                }
                // Every project present in the include map gets an inner map, even an empty one.
                cmsisPathMap.put(projectName, cmsisPathByConfig);
            }
            return cmsisPathMap;
        }
        return cmsisPathMap;
    }

    /**
     * Get List of Projects in a given IAR workspace
     *
     * @return : a vector of extracted projects
     * @throws IOException
     */
    @Override
    public Vector<String> getProjects() throws IOException {
        Vector<String> projects_ = new Vector<String>();
        // A workspace (.eww) lists its projects as path elements. Any other input is treated as a
        // single project file, named after the file with .ewp removed.
        if (Functions.getExtension(inputFile).equals(".eww")) {
            try {
                String path2ProjectName = "/workspace/project/path";
                NodeList nodeList = (NodeList) xPath.compile(path2ProjectName).evaluate(xmlDocument, XPathConstants.NODESET);
                for (int i = 0; i < nodeList.getLength(); i++) {
                    String projectPath = nodeList.item(i).getTextContent();
                    // Worked example with / as the separator. $WS_DIR$\App\Tool\App.ewp becomes
                    // $WS_DIR$/App/Tool/App.ewp, then App/Tool/App.ewp once the macro and its
                    // separator are removed. That gives the project name App and the stored path
                    // <folder of the .eww>/App/Tool/App.ewp.
                    projectPath = Functions.changeFileStructure(projectPath, '\\', Functions.separator.charAt(0));
                    // Only the macro followed by the separator is removed, so a path already
                    // written relative to the workspace folder passes through unchanged.
                    projectPath = projectPath.replace("$WS_DIR$" + Functions.separator.charAt(0), "");
                    String projectName = Functions.getFileName(projectPath);
                    projectName = projectName.replace(".ewp", "");
                    projectPath = Functions.getParent(inputFile) + Functions.separator + projectPath;
                    projects_.add(projectName);
                    // projectPathMap is keyed by project name. A later project with the same file
                    // name replaces the earlier path, while projects_ keeps both names.
                    projectPathMap.put(projectName, projectPath);
                }
                return projects_;
            } catch (XPathExpressionException e) {
                e.printStackTrace();
            }
        } else {
            // Any input that is not a .eww lands here, whatever its extension. The input path
            // itself becomes the project path.
            String projectName = Functions.getFileName(inputFile).replace(".ewp", "");
            projects_.add(projectName);
            projectPathMap.put(projectName, inputFile);
        }
        return projects_;
    }

    /**
     * Get the list of used languages in a given project
     *
     * @return : a map where the key represent the project name and the
     * value represent a map of languages associated to that project
     */
    @Override
    public Map<String, Map<String, String>> getLanguage() {
        // Returns the inherited language map as it stands. Only getGroups and getFiles write to
        // it, so it reflects whichever of those ran last.
        return language;
    }

    /**
     * Get the compiler version
     * 
     * @return: a map where the key represent the project name and the
     * value represent the compiler version used
     */

    @Override
    public Map<String, Map<String, String>> getCompiler() {
    	Map<String, Map<String, String>> compilerMap = new HashMap<String, Map<String, String>>();
        try {
        	for ( String projectName: projects ) {
            	Map<String, String> compilerByProject = new HashMap<>();
            	// Each project starts at V5 and moves to V6 only when its core or device name
            	// matches the tests below.
            	String compilerVersion = "V5";
                // Uses the device of whichever configuration the inner map yields first, so only
                // one configuration decides for the whole project.
                String deviceName = (configDeviceMap.get(projectName).entrySet().iterator().next().getValue());
                String cpuCore = null;
                // A core taken from the device suffix (CM4, CM7 or CM0PLUS, from getCpuCoreMap)
                // takes priority. Otherwise the family lookup in the device database supplies the
                // core name.
                if( cpuCoreMap.get(projectName) != null && ! cpuCoreMap.get(projectName).isEmpty() ) {
                	cpuCore = cpuCoreMap.get(projectName).entrySet().iterator().next().getValue();
                }
                else {
                	cpuCore = Families.getCPUFamiy(deviceName, devicedb);
                	
                }
        		// V6 is chosen when the core equals one of the two listed names, or when the
        		// device name starts with any listed prefix. Core names from getCpuCoreMap (CM4,
        		// CM7, CM0PLUS) never equal the two listed names, so only a core from the database
        		// lookup can pass those first two tests.
        		if ( cpuCore.equals("Cortex-M33")
        				|| cpuCore.equals("Cortex-M55")
        				|| deviceName.startsWith("STM32WL")
        				|| deviceName.startsWith("STM32C0")
        				|| deviceName.startsWith("STM32U0")
        				|| deviceName.startsWith("STM32H7R")
        				|| deviceName.startsWith("STM32H7S")
        				|| deviceName.startsWith("STM32WB0"))
        		{
        			compilerVersion = "V6";
        		}
        		// The inner map for each project holds the single key CompilerVersion.
        		compilerByProject.put("CompilerVersion", compilerVersion);
        		compilerMap.put(projectName, compilerByProject);
        	}
            return compilerMap;
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        }
        return compilerMap;

    }

    /**
     * get secure configuration
     */
    @Override
    public Map<String, String> getSecure() {
        Map<String, String> secureMap = new HashMap<String, String>();
        try {
        	// getTrustZone parses the project files again. Its single result gates the value of
        	// every project below.
        	String trustZone = getTrustZone();
			for (String projectName:projectPathMap.keySet()) {
                String projPath = projectPathMap.get(projectName);
				FileInputStream projFile = new FileInputStream(new File(projPath));
				Document projDoc = builder.parse(projFile);
				// TrustZoneModes is read from the first configuration that has it, just as
				// getTrustZone reads its option.
				String path2secure = "/project/configuration/settings[name='General']/data/option[name='TrustZoneModes']/state";
				Node secureNode = ((NodeList) xPath.compile(path2secure).evaluate(projDoc, XPathConstants.NODESET)).item(0);
				if ( secureNode != null ) {
					String secureVal = "0";
					// With TrustZone on, the mode state is inverted: state 0 stores "1", state 1
					// stores "0", and any other text is stored as it is. With TrustZone off, a
					// project that has the option stores "0". A project without the option gets no
					// entry, which is why consumers call containsKey before reading.
					if (trustZone.equals("1")) {
						secureVal = secureNode.getTextContent();
						if (secureVal.equals("0")) {
							secureVal = "1";
						} else if (secureVal.equals("1")) {
							secureVal = "0";
						}
					}
					secureMap.put(projectName, secureVal);
				}
			}
            return secureMap;
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        } catch (SAXException ex) {
			Logger.getLogger(IARParser.class.getName()).log(Level.SEVERE, null, ex);
		} catch (IOException ex) {
			Logger.getLogger(IARParser.class.getName()).log(Level.SEVERE, null, ex);
		} 
        return secureMap;

    }

    /**
     * Get the list of Files associated to each project by configuration that
     * may be grouped
     *
     * @return : a map where the key represent the project name and the value
     * represent a vector of groups that may contain the project files
     */
    @Override
    public Map<String, Vector<IGroup>> getGroups() {
        Map<String, Vector<IGroup>> groupsMap  = new HashMap<>();
        try {
        	for ( String projectName:projectPathMap.keySet() ) {
        		Map<String, String> languageByProject = new HashMap<>();
        		// Every project starts with language C. A single .cpp file in any of its groups
        		// switches it to Cpp, and nothing switches it back.
        		languageByProject.put("LanguageName", "C");
                String projPath = projectPathMap.get(projectName);
				Vector<IGroup> groups = new Vector<>();
				FileInputStream projFile = new FileInputStream(new File(projPath));
				Document projDoc = builder.parse(projFile);
				// Groups are collected one depth at a time: first /project/group, then
				// /project/group/group, and so on until a depth returns no nodes. A parent is
				// therefore placed before its children, which insertGroup needs in order to find
				// that parent.
				String path2group = "/project/group";
				NodeList groupNodes = (NodeList) xPath.compile(path2group).evaluate(projDoc, XPathConstants.NODESET);
				while ( groupNodes.getLength() > 0) {
					for (int i=0; i < groupNodes.getLength(); i++) {
						Node groupNode = groupNodes.item(i);
						Group groupObj = new Group();
						// getElementsByTagName searches all descendants. item(0) is the first name
						// element below the group in document order, which is the group's own name
						// when it comes before nested groups and files.
						Node groupNameNode = ((Element) groupNode).getElementsByTagName("name").item(0);
						String groupName = groupNameNode.getTextContent();
						groupName = Functions.changeFileStructure(groupName, '\\', Functions.separator.charAt(0));
						// path2SubGroup starts as the depth path with a name filter on its last
						// step only. The ancestor loop below adds a filter for each enclosing
						// group.
						String path2SubGroup = path2group + "[name='" + groupName + "']";
						groupObj.setName(groupName);
						String groupID = groupName;
						Node groupParent = groupNode.getParentNode();
						// Walks every ancestor up to the document node and prepends group names. A
						// group HAL inside Drivers gets the ID Drivers/HAL. Its query
						// /project/group/group[name='HAL'] becomes
						// /project/group[name='Drivers']/group[name='HAL'] after the pattern
						// group/group[ is rewritten.
						while ( groupParent != null ) {
							if (groupParent.getNodeName().equals("group")) {
								String parentName = ((Element) groupParent).getElementsByTagName("name").item(0).getTextContent();
								groupID = parentName + "/" + groupID;
								// Ancestors are visited innermost first, and each rewrite fills
								// the unfiltered step just before the filtered ones. Worked
								// example with three levels:
								// /project/group/group/group[name='Src'] becomes
								// group/group[name='HAL']/group[name='Src'] and then
								// group[name='Drivers']/group[name='HAL']/group[name='Src'].
								path2SubGroup = path2SubGroup.replaceAll("group\\/group\\[", "group[name='"+parentName+"']/group[");
							}
							groupParent = groupParent.getParentNode();
						}
						groupObj.setGroupID(groupID);
						// Selects only the file elements directly under this group. Files of
						// nested groups are read when their own depth is processed.
						String path2groupfile =  path2SubGroup + "/file";
						NodeList groupFileNodes = (NodeList) xPath.compile(path2groupfile).evaluate(projDoc, XPathConstants.NODESET);
						if ( groupFileNodes.getLength() > 0 ) {
							groupObj.setFiles(new Vector<IFile>());
							for (int j=0; j < groupFileNodes.getLength(); j++) {
								Node groupFileNode = groupFileNodes.item(j);
								project.File fileObj = new project.File();
								Node groupFileNameNode = ((Element) groupFileNode).getElementsByTagName("name").item(0);
								if ( groupFileNameNode != null ) {
									String groupFilePath = groupFileNameNode.getTextContent();
									// Files named portasm.s, and any file whose name contains
									// startup_, are left out of the groups; getStartupFiles
									// resolves startup files separately. The single & evaluates
									// both tests but gives the same result as &&.
									if ( ! Functions.getFileName(groupFilePath).equals("portasm.s") & ! Functions.getFileName(groupFilePath).contains("startup_") ) {
										// Worked example with / as the separator.
										// $PROJ_DIR$\..\Src\main.c becomes
										// $PROJ_DIR$/../Src/main.c. Any // is then collapsed to /,
										// and the $PROJ_DIR$ prefix with its separator is removed,
										// leaving ../Src/main.c relative to the project folder.
										String groupFilePath_transform = Functions.changeFileStructure(groupFilePath, '\\', Functions.separator.charAt(0));
										groupFilePath_transform = Functions.changeFileStructure(groupFilePath_transform, '/', Functions.separator.charAt(0));
										groupFilePath_transform = groupFilePath_transform.replaceAll("\\/\\/", "\\/");
										groupFilePath_transform = groupFilePath_transform.replace("$PROJ_DIR$"+Functions.separator, "");
										String extension = Functions.getExtension(groupFilePath_transform);
										if (extension.equals(".cpp")){
											languageByProject.put("LanguageName", "Cpp");
										}
										// Type codes: .c and .cpp give 1, .a and .lib give 4, and
										// .txt gives 5. Headers, assembler sources and every other
										// extension leave the type unset.
										switch (extension) {
											case ".c":
												fileObj.setType("1");
												break;
											case ".cpp":
												fileObj.setType("1");
												break;
											case ".a":
												fileObj.setType("4");
												break;
											case ".lib":
												fileObj.setType("4");
												break;
											case ".txt":
												fileObj.setType("5");
												break;
										}
										fileObj.setPath(groupFilePath_transform);
										fileObj.setName(Functions.getFileName(groupFilePath));
										// The exclusion query matches on the raw name text from
										// the XML, not on the transformed path, because the raw
										// text is what the file's name element holds.
										String path2excludedCfg_f = path2groupfile + "[name='"+groupFilePath+"']/excluded/configuration";
										NodeList excludedCfgNodes_f = (NodeList) xPath.compile(path2excludedCfg_f).evaluate(projDoc, XPathConstants.NODESET);
										// An exclusion list is created only when at least one
										// configuration excludes the file. Otherwise the File
										// object keeps its initial exclusion value.
										if ( excludedCfgNodes_f.getLength() > 0 ) {
											fileObj.setExcludedConfigs(new Vector<String>());
											for (int k=0; k < excludedCfgNodes_f.getLength(); k++) {
												fileObj.getExcludedConfigs().add(excludedCfgNodes_f.item(k).getTextContent()); 
											}
										}
										// A file listed twice in the same group, with the same
										// name and path, is added once. fileExist needs getFiles
										// to be non-null, which holds here because this code runs
										// only after setFiles above.
										if ( ! fileExist(fileObj, groupObj) ) {
											groupObj.getFiles().add(fileObj);; 
										}
									}
								}
							}
						}
						// Stores the per-project language map after each group. The same map
						// object is stored each time, so the final entry reflects every file read
						// for the project.
						language.put(projectName, languageByProject);
						// Exclusions on the group itself are collected separately from those on
						// its files and kept on the Group object.
						String path2excludedCfg_g = path2SubGroup + "/excluded/configuration";
						NodeList excludedCfgNodes_g = (NodeList) xPath.compile(path2excludedCfg_g).evaluate(projDoc, XPathConstants.NODESET);
						if ( excludedCfgNodes_g.getLength() > 0 ) {
							groupObj.setExcludedConfigs(new Vector<String>());
							for (int k=0; k < excludedCfgNodes_g.getLength(); k++) {
								groupObj.getExcludedConfigs().add(excludedCfgNodes_g.item(k).getTextContent()); 
							}
						}
						// insertGroup attaches the group under the parent whose ID prefixes its
						// own, or appends it to the top level.
						insertGroup(groupObj, groups);
					}
					// Moves one depth deeper. The while loop ends when this query returns no
					// groups.
					path2group = path2group + "/group";
					groupNodes = (NodeList) xPath.compile(path2group).evaluate(projDoc, XPathConstants.NODESET);
				}
				groupsMap.put(projectName, groups);
			}
            return groupsMap;
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        } catch (IOException ex) {
			Logger.getLogger(IARParser.class.getName()).log(Level.SEVERE, null, ex);
		} catch (SAXException ex) {
			Logger.getLogger(IARParser.class.getName()).log(Level.SEVERE, null, ex);
		} 
        // On an XPath, parse or read error, the failure is logged and the projects completed so
        // far are returned.
        return groupsMap;
    }

    /**
     * Linear scan of the group's files. A match needs both the bare name and the normalised path
     * to be equal.
     */
    private boolean fileExist(project.File fileObj, Group groupObj) {
		Iterator<IFile> iterator = groupObj.getFiles().iterator();
		while (iterator.hasNext()) {
			IFile fg = iterator.next();
			if ( fileObj.getName().equals(fg.getName()) && fileObj.getPath().equals(fg.getPath())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Places a group into the tree by its slash-joined groupID. Worked example with top level
	 * [Drivers]: Drivers/HAL equals Drivers + / + HAL, so it becomes a subgroup of Drivers. Later
	 * Drivers/HAL/Src fails the direct test at the top; its ID without the trailing name contains
	 * Drivers, which has subgroups, so the search recurses and attaches it under HAL. A group with
	 * no parent found is appended to the list passed in.
	 */
	private void insertGroup(IGroup groupObj, Vector<IGroup> groups) {
		if ( ! groups.isEmpty() ) {
			boolean insert = false;
			while( ! insert ) {
				for ( IGroup grp:groups ) {
					String test = grp.getGroupID() + "/" + groupObj.getName();
					if ( test.equals(groupObj.getGroupID()) ) {
						if ( grp.getSubGroups() == null ) {
							grp.setSubGroups(new Vector<IGroup>());
						}
						grp.getSubGroups().add(groupObj);
						insert = true;
						break;
					}
					else if ( groupObj.getGroupID().replaceAll(groupObj.getName()+"$", "").contains(grp.getGroupID()) && grp.getSubGroups() != null) {
						insertGroup(groupObj, grp.getSubGroups());
						insert = true;
					}
				}
				if ( ! insert ) {
					groups.add(groupObj);
					insert = true;
					break;
				}
			}
		}
		else {
			// An empty level takes the group directly, which is how the first top-level group of a
			// project is stored.
			groups.add(groupObj);
		}
	}

	/**
     * Get the list of source entries associated to list of projects
     * 
     * @return : an empty source entries map for each project
     */
    @Override
    public Map<String, Map<String, Map<String, Vector<String>>>> getSourceEntries() {
        // One empty inner map per name in the projects vector; no source entries are read from the
        // files.
        Map<String, Map<String, Map<String, Vector<String>>>> srcEntries = new HashMap<String, Map<String, Map<String, Vector<String>>>>();
        for (String proj : projects) {
            Map<String, Map<String, Vector<String>>> srcEntriesByProject = new HashMap<String, Map<String, Vector<String>>>();
            srcEntries.put(proj, srcEntriesByProject);
        }
        return srcEntries;
    }

    /**
     * Get files to remove
     */
    @Override
    public Map<String, Vector<String>> getFilesToRemove() {
        return null;
    }

    /**
     * Get source entries to remove
     */
    @Override
    public Map<String, Vector<String>> getSourceEntriesToRemove() throws IOException {
        return null;
    }

    /**
     * Get the list of configurations extracted from the IAR project
     *
     * @return : a mapping that contains for each project the list of its
     * associated configurations
     */
    @Override
    public Map<String, Vector<String>> getConfigs() throws IOException {
        // Project files are reread with the inherited builder. An IOException while opening one
        // propagates, while XPath and parse errors are logged and the partial map is returned.
        Map<String, Vector<String>> configsMap = new HashMap<>();
        try {
        	for ( String projectName:projectPathMap.keySet() ) {
                String projPath = projectPathMap.get(projectName);
				Vector<String> configs = new Vector<>();
				FileInputStream projFile = new FileInputStream(new File(projPath));
				Document projDoc = builder.parse(projFile);
				String path2config = "/project/configuration/name";
				// Selects only name elements that are direct children of top-level configuration
				// elements, so names nested under settings or options are not picked up.
				NodeList configNodes = (NodeList) xPath.compile(path2config).evaluate(projDoc, XPathConstants.NODESET);
				if ( configNodes != null && configNodes.getLength() > 0 ) {
					for (int i=0; i < configNodes.getLength(); i++) {
						Node configNode = configNodes.item(i);
						String configName = ((Element) configNode).getTextContent();
						// Empty names are skipped. The rest keep document order, which is the
						// order every getter that iterates configs follows.
						if ( ! configName.equals("") ) {
								configs.add(configName);
						}
					}
				}
				// A project with no configurations still gets an empty vector, so configs.get
				// returns a vector for every project processed here.
				configsMap.put(projectName, configs);
			}
            return configsMap;
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        } catch (SAXException ex) {
			Logger.getLogger(IARParser.class.getName()).log(Level.SEVERE, null, ex);
		} 
        return configsMap;
    }

    /**
     * Get the target device name extracted from the IAR project file associated to a given configuration
     *
     * @return : a map the represent for each configuration the corresponding
     * device name
     */
    @Override
    public Map<String, Map<String, String>> getDeviceName() {
        Map<String, Map<String, String>> deviceTypeMap = new HashMap<String, Map<String, String>>();
        // One parser serves all project files, and each parse replaces the previous document.
        final DOMParser parser = newSecureDOMParser();
        try {
			for (String projectName:projectPathMap.keySet()) {
                String projPath = projectPathMap.get(projectName);
				Map<String, String> deviceTypeByConfig = new HashMap<String, String>();
				// The file is decoded as UTF-8 whatever its XML declaration says, because the
				// InputSource hands the parser a character stream rather than bytes.
				InputStream inputStream = new FileInputStream(projPath);
				Reader reader = new InputStreamReader(inputStream, "UTF-8");
				InputSource is = new InputSource(reader);
				is.setEncoding("UTF-8");
				parser.parse(is);
				DocumentImpl document = (DocumentImpl) parser.getDocument();
				Element root = document.getDocumentElement();
				// The iterator visits every element in document order, with AllNodes as the
				// filter. Only configuration elements whose parent is project are processed below.
				NodeIterator iterator = document.createNodeIterator(root, NodeFilter.SHOW_ELEMENT, new AllNodes(), true);
				Node current = iterator.nextNode();
				while (current != null) {
					String lst = null;
					String config = current.getNodeName();
					Node parent = current.getParentNode();
					String parentName = parent.getNodeName();
					if (config.equals("configuration") && parentName.equals("project")) {
						// The walk expects an indented file. Each element's first child must be a
						// whitespace text node, so getFirstChild().getNextSibling() reaches the
						// first element child, and element siblings alternate with text nodes.
						Node node = current.getFirstChild();
						node = node.getNextSibling();
						// Steps through the children of the configuration one node at a time,
						// stopping before the last child. Only settings elements are inspected.
						while (node.getNextSibling() != null) {
							String nodeName = node.getNodeName();
							if (nodeName.equals("settings")) {
								Node settingsChild = node.getFirstChild();
								// The second child of a settings element is its name element. Only
								// the General block is searched for the device option, and the
								// break after it skips the remaining settings blocks.
								String settingName = settingsChild.getNextSibling().getTextContent();
								if (settingName.equals("General")) {
									while (settingsChild.getNextSibling() != null) {
										String childName = settingsChild.getNextSibling().getNodeName();
										if (childName.equals("data")) {
											Node dataChild = settingsChild.getNextSibling().getFirstChild();
											while (dataChild.getNextSibling() != null) {
												String dataNodeName = dataChild.getNextSibling().getNodeName();
												if (dataNodeName.equals("option")) {
													Node optionChild = dataChild.getNextSibling().getFirstChild();
													String optionName = optionChild.getNextSibling().getTextContent();
													// After the name, the cursor moves past the name and
													// the following text node; dev is the first element
													// that comes after the option's name element. Its
													// text holds the device name, followed by a tab and
													// further text.
													if (optionName.equals("OGChipSelectEditMenu")) {
														optionChild = optionChild.getNextSibling();
														optionChild = optionChild.getNextSibling();
														Node dev = optionChild.getNextSibling();
														String dev1 = dev.getTextContent();
														// Only the text before the first tab is kept; for
														// example, ABC123_CM4<tab>description gives
														// ABC123_CM4, and the suffix removal below then
														// gives ABC123. A value made only of tabs splits
														// into an empty array, and that value is kept whole.
														String[] parts = dev1.split("\t");
														if (parts.length > 0) {
															lst = parts[0];
														}
														else {
															lst = dev1;
														}
														// Removes the core suffixes so the configuration
														// maps to the bare device name used by the database
														// lookups. getCpuCoreMap reads the same suffix
														// before removal. Two board names are then replaced
														// by device names.
														lst = lst.replace("_CM4", "");
														lst = lst.replace("_M4", "");
														lst = lst.replace("_CM7", "");
														lst = lst.replace("_CM0+", "");
														lst = lst.replace("_M0+", "");
														lst = lst.replace("STM32H7S78-DK", "STM32H7S7L8HxH");
														lst = lst.replace("STM32H7S38-NUCLEO", "STM32H7S3L8Hx");
														break;
													}
												}
												dataChild = dataChild.getNextSibling();
											}
										}
										settingsChild = settingsChild.getNextSibling();
									}
									break;
								}
							}
							node = node.getNextSibling();
						}
						// The configuration's name is its first element child. A configuration
						// without the device option maps to null.
						Node confNode = current.getFirstChild();
						String conf = confNode.getNextSibling().getTextContent();
						deviceTypeByConfig.put(conf, lst);
					}
					current = iterator.nextNode();
				}
				deviceTypeMap.put(projectName, deviceTypeByConfig);
			}
            return deviceTypeMap;
        } catch (SAXException | IOException e) {
            e.printStackTrace();
        }
        return deviceTypeMap;
    }

	/**
	 * This method extracts the cpu core from the project file
	 * 
	 * @return : A Map where the key is associated to a string representing the config name 
	 * 			 and the value is associated to a string representing cpu cor targeted by that 
	 * 			 configuration
	 */
	@Override
	public Map<String, Map<String, String>> getCpuCoreMap() throws IOException {
		Map<String, Map<String, String>> cpuCoreMap = new HashMap<String, Map<String, String>>();
        final DOMParser parser = newSecureDOMParser();
        try {
			for (String projectName:projectPathMap.keySet()) {
				String projPath = projectPathMap.get(projectName);
				Map<String, String> cpuCoreByConfig = new HashMap<String, String>();
				InputStream inputStream = new FileInputStream(projPath);
				Reader reader = new InputStreamReader(inputStream, "UTF-8");
				InputSource is = new InputSource(reader);
				is.setEncoding("UTF-8");
				parser.parse(is);
				DocumentImpl document = (DocumentImpl) parser.getDocument();
				Element root = document.getDocumentElement();
				NodeIterator iterator = document.createNodeIterator(root, NodeFilter.SHOW_ELEMENT, new AllNodes(), true);
				Node current = iterator.nextNode();
				while (current != null) {
					String lst = null;
					String config = current.getNodeName();
					Node parent = current.getParentNode();
					String parentName = parent.getNodeName();
					if (config.equals("configuration") && parentName.equals("project")) {
						// A configuration's name element comes before its settings, so configName
						// is set by the time the option is read. It stays empty if no name was
						// seen first.
						String configName = "";
						Node node = current.getFirstChild();
						node = node.getNextSibling();
						while (node.getNextSibling() != null) {
							String nodeName = node.getNodeName();
							if (nodeName.equals("settings")) {
								Node settingsChild = node.getFirstChild();
								String settingName = settingsChild.getNextSibling().getTextContent();
								if (settingName.equals("General")) {
									while (settingsChild.getNextSibling() != null) {
										String childName = settingsChild.getNextSibling().getNodeName();
										if (childName.equals("data")) {
											Node dataChild = settingsChild.getNextSibling().getFirstChild();
											while (dataChild.getNextSibling() != null) {
												String dataNodeName = dataChild.getNextSibling().getNodeName();
												if (dataNodeName.equals("option")) {
													Node optionChild = dataChild.getNextSibling().getFirstChild();
													String optionName = optionChild.getNextSibling().getTextContent();
													if (optionName.equals("OGChipSelectEditMenu")) {
														optionChild = optionChild.getNextSibling();
														optionChild = optionChild.getNextSibling();
														Node dev = optionChild.getNextSibling();
														String dev1 = dev.getTextContent();
														String[] parts = dev1.split("\t");
														if (parts.length > 0) {
															lst = parts[0];
														}
														else {
															lst = dev1;
														}
														String cpuCoreUser = "";
														// The suffix of the first tab-separated part selects
														// the core. ABC123_CM7 gives CM7; _CM4 or _M4 give
														// CM4; _CM0+ or _M0+ give CM0PLUS.
														if (lst.endsWith("_CM4") || lst.endsWith("_M4")) {
															cpuCoreUser = "CM4";
														}
									                	else if (lst.endsWith("_CM7")){
									                		cpuCoreUser = "CM7";
									                	}
									                	else if (lst.endsWith("_CM0+") || lst.endsWith("_M0+")){
									                		cpuCoreUser = "CM0PLUS";
									                	}
									                	// Devices without a recognised suffix get no entry.
									                	// Later getters read the missing entry as null and
									                	// fall back to the main-source folder or to a lookup
									                	// without a core.
									                	if ( ! cpuCoreUser.equals("") ) {
									                		cpuCoreByConfig.put(configName, cpuCoreUser);
									                	}
														break;
													}
												}
												dataChild = dataChild.getNextSibling();
											}
										}
										settingsChild = settingsChild.getNextSibling();
									}
									break;
								}
							}
							else if ( nodeName.equals("name") ) {
								configName = node.getTextContent();
							}
							node = node.getNextSibling();
						}
					}
					current = iterator.nextNode();
				}
				cpuCoreMap.put(projectName, cpuCoreByConfig);
			}
            return cpuCoreMap;
        } catch (SAXException | IOException e) {
            e.printStackTrace();
        }
        return cpuCoreMap;
	}

	/**
	 * Get the dual as single option
	 * 
	 * @return : an empty map, this option is not extracted from IAR projects
	 */
	@Override
	public Map<String, String> getDualAsSingleMap() throws IOException {
		return new HashMap<String, String>();
	}

	@Override
	public Map<String, Map<String, String>> getCpuClock() {
		// One empty map per project; no clock setting is read.
		Map<String, Map<String, String>> cpuClock = new HashMap<String, Map<String, String>>();
		for (String proj:projects) {
			Map<String, String> cpuClockByProject = new HashMap<String, String>();
			cpuClock.put(proj, cpuClockByProject);
		}
		return cpuClock;
	}

	@Override
	public Map<String, Map<String, String>> getBootModeMap() throws IOException {
		Map<String, Map<String, String>> bootModeMap = new HashMap<String, Map<String, String>>();
		Map<String, String> bootModeByConfig = new HashMap<String, String>(); 
		// getLinkerFromProjectFile fills configIcfMap on its first use. The ICF paths it returns
		// are the only input to this method.
		Map<String, Map<String, String>> linkerFromProject = getLinkerFromProjectFile();
		if ( linkerFromProject != null && ! linkerFromProject.isEmpty() ) {
			for ( String projectName: linkerFromProject.keySet() ) {
				for ( String configName: linkerFromProject.get(projectName).keySet() ) {
					String icfPath = linkerFromProject.get(projectName).get(configName);
						icfPath = Functions.changeFileStructure(icfPath, '\\', Functions.separator.charAt(0));
						// Only the last path element decides. A path ending in the sram ICF gives
						// sram, and the four xspi layouts give their own names. Any other file
						// name gives an empty string, which getLinkerFiles treats as no boot mode
						// when it chooses a lookup.
						String ch = Functions.getFileName(icfPath);
						String bootmode = "";
						switch (ch) {
							case "stm32h7rsxx_sram.icf":
								bootmode = "sram";
								break;
							case "stm32h7rsxx_ROMxspi2.icf":
								bootmode = "ROMxspi2";
								break;
							case "stm32h7rsxx_ROMxspi1.icf":
								bootmode = "ROMxspi1";
								break;
							case "stm32h7rsxx_ROMxspi1_RAMxspi2.icf":
								bootmode = "ROMxspi1_RAMxspi2";
							    break;
							case "stm32h7rsxx_RAMxspi1_ROMxspi2.icf":
								bootmode = "RAMxspi1_ROMxspi2";
								break;
						} 
						bootModeByConfig.put(configName, bootmode);
				}
				bootModeMap.put(projectName, bootModeByConfig);
			}
			return bootModeMap;
		}
		return bootModeMap;
	}

	@Override
	public Map<String, Map<String, String>> getSecure_nsclibPathMap() throws IOException {
		Map<String, Map<String, String>> exePathMap = new HashMap<String, Map<String, String>>();
		try {
			// ExePath options anywhere under any configuration are selected for the whole project
			// in a single query.
			String path2exePath = "/project/configuration/settings/data/option[name='ExePath']/state";
			for (String projectName:projectPathMap.keySet()) {
                String projPath = projectPathMap.get(projectName);
				FileInputStream projFile = new FileInputStream(new File(projPath));
				Document projDoc = builder.parse(projFile);
				Map<String, String> exePathByConfig = new HashMap<String, String>();
				NodeList nodeList = (NodeList) xPath.compile(path2exePath).evaluate(projDoc, XPathConstants.NODESET);
				if ( nodeList != null && nodeList.getLength() > 0 ) {
					for (int i=0; i < nodeList.getLength(); i++) {
						Node exePathNode = nodeList.item(i);
						String outDir = ((Element) exePathNode).getTextContent();
						// The configuration sits four levels above the state element: option, then
						// data, then settings, then configuration. Its first name descendant is
						// the configuration name.
						String configName = ((Element) exePathNode.getParentNode().getParentNode().getParentNode().getParentNode()).getElementsByTagName("name").item(0).getTextContent();
						if ( ! configName.equals("") ) {
							exePathByConfig.put(configName, outDir);
						}
					}
				}
				exePathMap.put(projectName, exePathByConfig);
			}
            return exePathMap;
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        } catch (SAXException ex) {
			Logger.getLogger(IARParser.class.getName()).log(Level.SEVERE, null, ex);
		} 
		return exePathMap;
	}

	/**
	 * {@inheritDoc}
	 */
    @Override
	public Map<String, LinkedHashMap<String, LinkedHashMap<String, Vector<String>>>> getReservedMemoryRegions() throws IOException {
		return null;
	}
	
	
    /** 
     * {@inheritDoc}
     */
    @Override
	public Map<String, LinkedHashMap<String, LinkedHashMap<String, Vector<String>>>> getMemoryRegions() throws IOException {
		Map<String, LinkedHashMap<String, LinkedHashMap<String, Vector<String>>>> memRegMap = new LinkedHashMap<String, LinkedHashMap<String, LinkedHashMap<String, Vector<String>>>>();
		// The device database path comes from the superclass and is passed to every region lookup.
		String db = this.getDeviceDataBase();

		String toolchain = "EWARM";
		// LinkedHashMaps keep projects in the order of configs and configurations in their
		// document order.
		for (String projectName:configs.keySet()) {
			LinkedHashMap<String, LinkedHashMap<String, Vector<String>>> memRegByconfig = new LinkedHashMap<String, LinkedHashMap<String, Vector<String>>>();
			for ( String configName:configs.get(projectName) ) {
				LinkedHashMap<String, Vector<String>> memoryRegions = new LinkedHashMap<String, Vector<String>>();
				// The device comes from the map built in the constructor. A configuration without
				// a device option passes null to the lookup.
				String mcu = configDeviceMap.get(projectName).get(configName);
				String context = cpuCoreMap.get(projectName).get(configName);
				if ( context == null) {
					if ( trustzone.equals("1") && secureMap.containsKey(projectName) ) {
						if ( secureMap.get(projectName).equals("0") ) {
							context = "NonSecure";
						}
						else {
							context = "Secure";
						}
					}
				}
				try {
					Map<String, Map<String, String>> memAccessInterMap = this.getMemoryAccessInterface();
					// Regions come from the device database for a fixed toolchain name, not from
					// the project's own ICF file.
					memoryRegions = Families.getMemRegionsforquickstep(mcu, toolchain, db);
				} catch (XPathExpressionException ex) {
					Logger.getLogger(FromScratchParser.class.getName()).log(Level.SEVERE, null, ex);
				}
				// A failed lookup leaves the empty region map in place for that configuration.
				memRegByconfig.put(configName, memoryRegions);
			}
			memRegMap.put(projectName, memRegByconfig);
		}
		return memRegMap;
		
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public Map<String, Map<String, Map<String, String>>> getMemoryUpdateInfo() {
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Map<String, Map<String, String>> getSmakLinkerFilePath() {
		return null;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public Map<String, Map<String, String>> getForceLinkerUpdate() {
	    // Every configuration of every project is marked "false"; nothing is read from the files.
	    Map<String, Map<String, String>> forceLinkerUpdateMap = new HashMap<String, Map<String, String>>();
	    Map<String, String> forceLinkerUpdateByConfig = new HashMap<String, String>();    
	    for (String projectName:configs.keySet()) {
	        for (String configName:configs.get(projectName)) {
	            forceLinkerUpdateByConfig.put(configName, "false");
	        }
	        forceLinkerUpdateMap.put(projectName, forceLinkerUpdateByConfig);
	    }
		return forceLinkerUpdateMap;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public Map<String, Map<String, String>> getRemoveIsrVector() {
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Map<String, Map<String, String>> getBootInfo() {
		return null;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public Map<String, Map<String, String>> getOTA() {
		return null;
				
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public Map<String, Map<String, String>> getReInitLinker() {
	  // As in getForceLinkerUpdate, each configuration gets "false" without reading the files.
	  Map<String, Map<String, String>> reInitLinkerMap = new HashMap<String, Map<String, String>>();
      Map<String, String> reInitLinkerByConfig = new HashMap<String, String>();    
      for (String projectName:configs.keySet()) {
          for (String configName:configs.get(projectName)) {
              reInitLinkerByConfig.put(configName, "false");
          }
          reInitLinkerMap.put(projectName, reInitLinkerByConfig);
      }
      return reInitLinkerMap;
	}
	
    /**
     * {@inheritDoc}
     */
    @Override
    public Map<String, HashMap<String, Vector<String>>> getmacFiles(String destToolchain) throws IOException {
		Map<String, HashMap<String, Vector<String>>> MACFilesMap = null;
		// Device names are extracted again from the project files only to decide whether any
		// project exists; the per-configuration devices below come from configDeviceMap. With no
		// project at all, the result stays null.
		Map<String, Map<String, String>> mcuMap = getDeviceName();
		if ( mcuMap != null && ! mcuMap.isEmpty() ) {
			MACFilesMap = new HashMap<String, HashMap<String, Vector<String>>>();
			// With no CMSIS include anywhere, the method returns an empty but non-null map.
			Map<String, HashMap<String, String>> cmsisPathMap = getCmsisPath();
			if ( ! cmsisPathMap.isEmpty() ) {
				for ( String projectName : mcuMap.keySet() ) {
					HashMap<String, Vector<String>> macFilesByConfig = new HashMap<String, Vector<String>>();
					for ( String configName : configs.get(projectName) ) {
						String deviceName = configDeviceMap.get(projectName).get(configName);
						// The CMSIS folder is the default parent for the file names the database
						// returns.
						String macParentPath = cmsisPathMap.get(projectName).get(configName);
						try {
							Vector<String> macFiles = null;
							String context = "";
							// The context is the configuration's main-source folder. It is set
							// only for Multi-folder projects; other configurations pass null.
							if (mainSourceRepoMap != null) {
								context = mainSourceRepoMap.get(projectName).get(configName);
							}
							String bootMode = bootModeMap.get(projectName).get(configName);
							// The database picks the files from the device, context, boot mode and
							// destination toolchain.
							macFiles =Families.getmacFile(deviceName, context, bootMode, destToolchain, devicedb);
							
							@SuppressWarnings("unchecked")
							Map<String, HashMap<String, String>> halDriverPathMap = getHALDriverPath();;
							if ( halDriverPathMap.containsKey(projectName) && halDriverPathMap.get(projectName).containsKey(configName) ) {
									macParentPath = halDriverPathMap.get(projectName).get(configName);
									// The HAL path equals the CMSIS path, so cutting it before the
									// last Drivers turns /ws/App/Tool/../../Drivers/CMSIS into
									// /ws/App/Tool/../../, the folder that holds Drivers. The
									// database names are joined to that folder.
									macParentPath = macParentPath.substring(0, macParentPath.lastIndexOf("Drivers"));
							}
							if ( macFiles != null ) {
								Vector<String> macFiles_fullPath = new Vector<String>();
								for (String mac:macFiles) {
									// Joins with the separator, then maps both slash kinds to the
									// platform separator. Database names written with either slash
									// therefore come out consistent.
									mac = macParentPath + Functions.separator + mac;
									mac = Functions.changeFileStructure(mac, '/', Functions.getSeparator().charAt(0));
									mac = Functions.changeFileStructure(mac, '\\', Functions.getSeparator().charAt(0));
									macFiles_fullPath.add(mac);
								}
								macFilesByConfig.put(configName, macFiles_fullPath);
							}
							else {
								// Each configuration without a database entry adds its own
								// warning. A device shared by several configurations therefore
								// warns once per configuration.
								System.out.println("No mac file defined in database for device "+deviceName);
								result.AddWarning("No mac file defined in database for device "+deviceName);
							}
						} catch (XPathExpressionException ex) {
							Logger.getLogger(FromScratchParser.class.getName()).log(Level.SEVERE, null, ex);
						}
					}
					MACFilesMap.put(projectName, macFilesByConfig);
				}
				return MACFilesMap;
			}
		}
		return MACFilesMap;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public Map<String, HashMap<String, Vector<String>>> getStartupFiles(String destToolchain) throws IOException {
		Map<String, HashMap<String, Vector<String>>> startupFilesMap = null;
		String dest = destToolchain;
		// Returns null when the constructor found no device names at all.
		if ( configDeviceMap != null && ! configDeviceMap.isEmpty() ) {
			startupFilesMap = new HashMap<String, HashMap<String, Vector<String>>>();
			Map<String, HashMap<String, String>> halDriverPathMap = getHALDriverPath();;
			Map<String, HashMap<String, String>> cmsisPathMap = getCmsisPath();
			for ( String projectName : configs.keySet() ) {
				// The secure flag in Families is static and is set for each project before its
				// configurations are resolved. A project without a secureMap entry keeps whatever
				// value the previous project left.
				if( secureMap.containsKey(projectName) ) {
					if( secureMap.get(projectName).equals("0") ) {
						Families.setSecureProject(false);
					}
					else {
						Families.setSecureProject(true);
					}
				}
				HashMap<String, Vector<String>> startupFilesByConfig = new HashMap<String, Vector<String>>();
				for ( String configName : configs.get(projectName) ) {
					String deviceName = configDeviceMap.get(projectName).get(configName);
					String cpuCore = cpuCoreMap.get(projectName).get(configName);
					String startupParentPath = cmsisPathMap.get(projectName).get(configName);
					// When a HAL path exists, it replaces the CMSIS path and gains a trailing
					// separator.
					if ( halDriverPathMap != null && halDriverPathMap.containsKey(projectName) && halDriverPathMap.get(projectName).containsKey(configName) ) {
						startupParentPath = halDriverPathMap.get(projectName).get(configName);
						startupParentPath=startupParentPath+Functions.getSeparator();
					}
					// The context starts as the core taken from the device suffix.
					String context = cpuCoreMap.get(projectName).get(configName);
					if ( context == null ) 
					{
						// Without a core, the main-source folder name becomes the context. That
						// happens for multi-project workspaces with TrustZone off, or for devices
						// whose name contains the tested marker; in every other case the context
						// stays null.
						if ( (workspaceType.equals("Multi-project") && trustzone.equals("0")) || deviceName.contains("STM32N6"))
						{
							context = mainSourceRepoMap.get(projectName).get(configName);
						}
					}
					try {
						Vector<String> startupFiles = null;
						if (context != null ) {
							startupFiles =Families.getStartupFile(deviceName, context, dest, devicedb);
						}
						else if (cpuCore != null) {
							startupFiles =Families.getStartupFile(deviceName, cpuCore, dest, devicedb);
						}
						else {
							// The lookup by device alone is used when neither a core nor a folder
							// context was found.
							startupFiles =Families.getStartupFile(deviceName, dest, devicedb);
						}
						if ( startupFiles != null ) {
							Vector<String> startupFiles_fullPath = new Vector<String>();
							for (String strp:startupFiles) {
								// Each database name is placed under the parent path and
								// normalised to the platform separator.
								strp = startupParentPath + Functions.getSeparator() + strp;
								strp = Functions.changeFileStructure(strp, '/', Functions.getSeparator().charAt(0));
								strp = Functions.changeFileStructure(strp, '\\', Functions.getSeparator().charAt(0));
								startupFiles_fullPath.add(strp);
							}
							startupFilesByConfig.put(configName, startupFiles_fullPath);
						}
						else {
							if (! result.getWarnings().contains("Unable to return startup file, the specified device "+deviceName+" is not supported")) {
								System.out.println("No startup file defined in database for device "+deviceName);
								result.AddWarning("No startup file defined in database for device "+deviceName);
							}
						}
					} catch (XPathExpressionException ex) {
						Logger.getLogger(FromScratchParser.class.getName()).log(Level.SEVERE, null, ex);
					}
				}
				startupFilesMap.put(projectName, startupFilesByConfig);
			}
			return startupFilesMap;
		}
		return startupFilesMap;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public Map<String, HashMap<String, Vector<String>>> getLinkerFiles(String destToolchain) throws IOException {
    	Map<String, HashMap<String, Vector<String>>> linkerFilesMap = null;
		String db = this.getDeviceDataBase();
		String dest = destToolchain;
		if ( configDeviceMap != null && ! configDeviceMap.isEmpty() ) {
			linkerFilesMap = new HashMap<String, HashMap<String, Vector<String>>>();
			Map<String, HashMap<String, String>> halDriverPathMap = getHALDriverPath();
			Map<String, HashMap<String, String>> cmsisPathMap = getCmsisPath(); 
			for ( String projectName : configs.keySet() ) {
				String dualAsSingle = dualAsSingleMap.get(projectName);
				// This method sets the static flag to true only for "1", so every other value
				// clears it. getStartupFiles instead tests for "0".
				if ( secureMap.containsKey(projectName) ){
					if ( secureMap.get(projectName).equals("1") ) {
						Families.setSecureProject(true);
					}
					else {
						Families.setSecureProject(false);
					}
				}
				HashMap<String, Vector<String>> linkerFilesByConfig = new HashMap<String, Vector<String>>();
				for ( String configName : configs.get(projectName) ) {
					String deviceName = configDeviceMap.get(projectName).get(configName);
					String context = cpuCoreMap.get(projectName).get(configName);
					if ( context == null ) 
					{
						if ( ( workspaceType.equals("Multi-project") && trustzone.equals("0") ) || deviceName.contains("STM32N6"))
						{
							context = mainSourceRepoMap.get(projectName).get(configName);
						}
					}
					// Boot modes come from the ICF file names. An unrecognised ICF gives an empty
					// string, and a configuration missing from the ICF map gives null.
					String bootMode = bootModeMap.get(projectName).get(configName);
					// Null and empty boot modes both use the HAL path with a trailing separator
					// when one exists. Only the two application boot modes append a fixed board
					// project folder to the HAL path instead.
					String linkerParentPath = cmsisPathMap.get(projectName).get(configName);
					if ( bootMode == null ) {
						if ( halDriverPathMap != null && halDriverPathMap.containsKey(projectName) && halDriverPathMap.get(projectName).containsKey(configName) ) {
							linkerParentPath = halDriverPathMap.get(projectName).get(configName);
							linkerParentPath = linkerParentPath+Functions.getSeparator();
						}
					}
					else if ( bootMode.equals("STiROT_Appli") || bootMode.equals("OEMiROT_Appli") || bootMode == null) {
						if ( halDriverPathMap.containsKey(projectName) && halDriverPathMap.get(projectName).containsKey(configName) ) {
							linkerParentPath = halDriverPathMap.get(projectName).get(configName);
							linkerParentPath = linkerParentPath+Functions.getSeparator()+"Projects/STM32H7S78-DK";
						}
					}
					else {
						if ( halDriverPathMap != null && halDriverPathMap.containsKey(projectName) && halDriverPathMap.get(projectName).containsKey(configName) ) {
							linkerParentPath = halDriverPathMap.get(projectName).get(configName);
							linkerParentPath = linkerParentPath+Functions.getSeparator();
						}
					}
					if ( dualAsSingle != null && dualAsSingle.equals("1") ) {
						Families.dualAsSingle = true;
					}
					try {
						Vector<String> linkerFiles = null;;
						// With a context, the boot mode is passed only when it is non-empty.
						// Without a context, the lookup uses the device and destination alone.
						if (context != null ) {
							if ( bootMode != null && ! bootMode.equals("") ) {
								linkerFiles = Families.getLinkerFile(deviceName, context,bootMode, dest, db);;
							}
							else {
								linkerFiles = Families.getLinkerFile(deviceName, context, dest, db);;
							}
						}
						else {
							linkerFiles = Families.getLinkerFile(deviceName, dest, db);;
						}
						if ( linkerFiles != null ) {
							Vector<String> linkerFiles_fullPath = new Vector<String>();
							for (String linker:linkerFiles) {
								// The parent path is concatenated without adding a separator,
								// because the HAL branches already end with one.
								linker = linkerParentPath + linker;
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
			return linkerFilesMap;
		}
		return linkerFilesMap;
    }
    
    /**
     * This method extracts the memory access interfaces from the project file 
     * 
     * @return : A Map where the key is associated to a string representing the config name 
	 * 			 and the value is associated to a string representing the linker icf override
	 * 			 option of that configuration
     */
    @Override
    public Map<String, Map<String, String>> getMemoryAccessInterface(){
    	Map<String, Map<String, String>> memAccessInterfaceMap = new HashMap<String, Map<String, String>>();
    	try {
			// The IlinkIcfOverride states of all configurations in a project are gathered in one
			// query.
			String path2LinkIcf = "/project/configuration/settings/data/option[name='IlinkIcfOverride']/state";
			for (String projectName:projectPathMap.keySet()) {
                String projPath = projectPathMap.get(projectName);
				FileInputStream projFile = new FileInputStream(new File(projPath));
				Document projDoc = builder.parse(projFile);
				Map<String, String> memAccessInterfaceByConfig = new HashMap<String, String>();
				NodeList nodeList = (NodeList) xPath.compile(path2LinkIcf).evaluate(projDoc, XPathConstants.NODESET);
				if ( nodeList != null && nodeList.getLength() > 0 ) {
					for (int i=0; i < nodeList.getLength(); i++) {
						Node linkIcfNode = nodeList.item(i);
						String linkIcf = ((Element) linkIcfNode).getTextContent();
						String configName = "";
						boolean foundConfigNode = false;
						Node parentNode = linkIcfNode.getParentNode();
						// Climbs to the nearest configuration ancestor, whose first name
						// descendant names the configuration. A state outside any configuration
						// leaves the name empty, and that value is dropped.
						while ( ! foundConfigNode & parentNode != null ) {
							if ( parentNode.getNodeName().equals("configuration") ) {
								foundConfigNode = true;
								configName = ((Element) parentNode).getElementsByTagName("name").item(0).getTextContent();
							}
							else {
								parentNode = parentNode.getParentNode();
							}
						}
						if ( ! configName.equals("") ) {
							memAccessInterfaceByConfig.put(configName, linkIcf);
						}
					}
				}
				memAccessInterfaceMap.put(projectName, memAccessInterfaceByConfig);
			}
            return memAccessInterfaceMap;
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        } catch (FileNotFoundException ex) {
			Logger.getLogger(IARParser.class.getName()).log(Level.SEVERE, null, ex);
		} catch (SAXException ex) {
			Logger.getLogger(IARParser.class.getName()).log(Level.SEVERE, null, ex);
		} catch (IOException ex) {
			Logger.getLogger(IARParser.class.getName()).log(Level.SEVERE, null, ex);
		} 
    	return memAccessInterfaceMap;
    }

    /**
     * This method extracts the linker additional libs from the project file 
     * 
     * @return : A Map where the key is associated to a string representing the config name 
	 * 			 and the value represent a vector where each element represents a path of a 
	 * 			 additional library
     */
	@Override
	public Map<String, Map<String, Vector<String>>> getLinkAdditionalLibs() {
		Map<String, Map<String, Vector<String>>> linkLibsMap = new HashMap<String, Map<String, Vector<String>>>();
        final DOMParser parser = newSecureDOMParser();
        try {
			for ( String projectName:projectPathMap.keySet() ) {
                String projPath = projectPathMap.get(projectName);
				Map<String, Vector<String>> linkLibsByConfig = new HashMap<String, Vector<String>>();
				InputStream inputStream = new FileInputStream(projPath);
				Reader reader = new InputStreamReader(inputStream, "UTF-8");
				InputSource is = new InputSource(reader);
				is.setEncoding("UTF-8");
				parser.parse(is);
				DocumentImpl document = (DocumentImpl) parser.getDocument();
				Node root = document.getDocumentElement();
				NodeIterator iterator = document.createNodeIterator(root, NodeFilter.SHOW_ELEMENT, new AllNodes(), true);
				Node current = iterator.nextNode();
				while (current != null) {
					Vector<String> lst = new Vector<String>();
					String config = current.getNodeName();
					Node parent = current.getParentNode();
					String parent_name = parent.getNodeName();
					// Configuration elements are matched the same way as in getDeviceName. Only
					// configurations directly under project are read.
					if (config.equals("configuration") && parent_name.equals("project")) {
						Node node = current.getFirstChild();
						node = node.getNextSibling();
						// This walker looks one sibling ahead: node advances one step at a time
						// and the node after it is inspected. In an indented file that reaches
						// every element child.
						while (node.getNextSibling() != null) {
							String nodeName = node.getNextSibling().getNodeName();
							if (nodeName.equals("settings")) {
								Node settingsChild = node.getNextSibling().getFirstChild();
								String settingName = settingsChild.getNextSibling().getTextContent();
								// Only the ILINK settings block is searched for additional
								// libraries.
								if (settingName.equals("ILINK")) {
									while (settingsChild.getNextSibling() != null) {
										String childName = settingsChild.getNextSibling().getNodeName();
										if (childName.equals("data")) {
											Node dataChild = settingsChild.getNextSibling().getFirstChild();
											while (dataChild.getNextSibling() != null) {
												String dataNodeName = dataChild.getNextSibling().getNodeName();
												if (dataNodeName.equals("option")) {
													Node optionChild = dataChild.getNextSibling().getFirstChild();
													String optionName = optionChild.getNextSibling().getTextContent();
													if (optionName.equals("IlinkAdditionalLibs")) {
														// Each step moves past the next element and the text
														// node after it, then reads the element that
														// follows. The loop therefore collects the text of
														// every element after the option's name element.
														while (optionChild.getNextSibling() != null) {
															optionChild = optionChild.getNextSibling();
															optionChild = optionChild.getNextSibling();
															if (optionChild.getNextSibling() != null) {
																Node inc = optionChild.getNextSibling();
																String lib = inc.getTextContent();
																// Empty entries are skipped. Both slash kinds are
																// unified and a leading $PROJ_DIR$ with its
																// separator is removed, so $PROJ_DIR$\lib\x.a
																// becomes lib/x.a when / is the separator.
																if ( ! lib.equals("") ) {
	                                                                String lib_transform = Functions.changeFileStructure(lib, '\\', Functions.separator.charAt(0));
	                                                                lib_transform = Functions.changeFileStructure(lib_transform, '/', Functions.separator.charAt(0));
	                                                                lib_transform = lib_transform.replace("$PROJ_DIR$"+Functions.separator, "");
	                                                                lst.add(lib_transform);
	                                                            }
															}
														}
														break;
													}
												}
												dataChild = dataChild.getNextSibling();
											}
										}
										settingsChild = settingsChild.getNextSibling();
									}
									break;
								}
							}
							node = node.getNextSibling();
						}
						Node confNode = current.getFirstChild();
						String conf = confNode.getNextSibling().getTextContent();
						// A configuration without the option maps to an empty vector.
						linkLibsByConfig.put(conf, lst);
					}
					current = iterator.nextNode();
				}
				linkLibsMap.put(projectName, linkLibsByConfig);
			}
            return linkLibsMap;
        } catch (SAXException | IOException e) {
            e.printStackTrace();
        }
        return linkLibsMap;
	}

    /**
     * This method extracts the trustzone libraries from the project file 
     * 
     * @return : A Map where the key is associated to a string representing the config name 
	 * 			 and the value represents the name of the library to include
     */
	@Override
	public Map<String, Map<String, String>> getTrustZoneLibName() throws IOException {
		Map<String, Map<String, String>> tzLibNameMap = new HashMap<String, Map<String, String>>();
		try {
			String path2trustzoneLibName = "/project/configuration/settings[name='ILINK']/data/option[name='IlinkTrustzoneImportLibraryOut']/state";
			for (String projectName:projectPathMap.keySet()) {
                String projPath = projectPathMap.get(projectName);
				FileInputStream projFile = new FileInputStream(new File(projPath));
				Document projDoc = builder.parse(projFile);
				Map<String, String> tzLibNameByConfig = new HashMap<String, String>();
				// Only projects whose secure flag is "1" are queried. Every other project gets an
				// empty inner map.
				if ( secureMap.get(projectName) != null && secureMap.get(projectName).equals("1") ) {
					NodeList nodeList = (NodeList) xPath.compile(path2trustzoneLibName).evaluate(projDoc, XPathConstants.NODESET);
					if ( nodeList != null && nodeList.getLength() > 0 ) {
						for (int i=0; i < nodeList.getLength(); i++) {
							Node tzLibNameNode = nodeList.item(i);
							String tzLibName = ((Element) tzLibNameNode).getTextContent();
							String configName = "";
							boolean foundConfigNode = false;
							Node parentNode = tzLibNameNode.getParentNode();
							// Climbs to the enclosing configuration to name the entry, as in
							// getMemoryAccessInterface.
							while ( ! foundConfigNode & parentNode != null ) {
								if ( parentNode.getNodeName().equals("configuration") ) {
									foundConfigNode = true;
									configName = ((Element) parentNode).getElementsByTagName("name").item(0).getTextContent();
								}
								else {
									parentNode = parentNode.getParentNode();
								}
							}
							if ( ! configName.equals("") ) {
								tzLibNameByConfig.put(configName, tzLibName);
							}
						}
					}
				}
				tzLibNameMap.put(projectName, tzLibNameByConfig);
			}
            return tzLibNameMap;
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        } catch (FileNotFoundException ex) {
			Logger.getLogger(IARParser.class.getName()).log(Level.SEVERE, null, ex);
		} catch (SAXException ex) {
			Logger.getLogger(IARParser.class.getName()).log(Level.SEVERE, null, ex);
		} catch (IOException ex) {
			Logger.getLogger(IARParser.class.getName()).log(Level.SEVERE, null, ex);
		} 
		return tzLibNameMap;
    }

    /**
     * Get the name of the board
     * 
     * @return : The name of the board
     */
	@Override
	public Map<String, Map<String, String>> getDeviceBoard() throws IOException {
		// The board is the path element right after the first "Projects" folder in inputFile:
		// ".../Projects/BoardA/App/EWARM/App.eww" gives "BoardA", and every configuration of every
		// project gets that name. Without a "Projects" element the result is "". The separator is
		// quoted, since split takes a regular expression. A path whose last element is "Projects"
		// makes folders[i+1] throw ArrayIndexOutOfBoundsException.
		String boardName = "";
		String[] folders = inputFile.split(java.util.regex.Pattern.quote(Functions.separator));
		for (int i=0; i < folders.length; i++) {
			if ( folders[i].equals("Projects") ) {
				boardName = folders[i+1];
				break;
			}
		}
		Map<String, Map<String, String>> boardMap = new HashMap<String, Map<String, String>>();
		for (String proj:configs.keySet()) {
			Map<String, String> boardByProj = new HashMap<String, String>();
			for (String conf:configs.get(proj)) {
				boardByProj.put(conf, boardName);
			}
			boardMap.put(proj, boardByProj);
		}
		return boardMap;
	}
	
    /**
     * This method extracts the heap size value from the config linker file   associated 
     * 
     * @return : Map of strings containing the heap size value
	 */
	@Override
	public Map<String, Map<String, String>> getHeapSize() throws IOException, FileNotFoundException {
		Map<String, Map<String, String>> heapSizeMap = null;
		// The ICF map is filled lazily and shared with getStackSize and getLinkerFromProjectFile.
		// A SAXException while filling it is logged, and the method continues with whatever map
		// exists.
		if ( configIcfMap == null ) {
			try {
				setConfigIcfMap();
			} catch (SAXException ex) {
				Logger.getLogger(IARParser.class.getName()).log(Level.SEVERE, null, ex);
			}
		}
		if ( configIcfMap != null && ! configIcfMap.isEmpty() ) {
			heapSizeMap = new HashMap<String, Map<String, String>>();
			for (String projectName:configIcfMap.keySet()) {
				Map<String, String> heapSizeByConfig = new HashMap<String, String>();
				for ( String configName:configIcfMap.get(projectName).keySet() ) {
					String icfPath = configIcfMap.get(projectName).get(configName);
					// The ICF file is tried first. Only when it yields no value do the project's
					// linker defines supply one.
					String heapValue = getHeapFromLinkerFile(icfPath, projectName, configName);
					if ( heapValue == null ) {
						// This fallback is not per configuration: the first matching define in any
						// configuration of the project is used.
						heapValue = getHeapFromProjectFile(projectPathMap.get(projectName));
					}
					heapSizeByConfig.put(configName, heapValue);			
				}
				heapSizeMap.put(projectName, heapSizeByConfig);
			}
			// Returns null when no ICF map exists or when it is empty.
			return heapSizeMap;
		}
		return heapSizeMap;
	}
	
	
	private String getHeapFromLinkerFile(String linkerFile, String ProjectName, String ConfigName) throws FileNotFoundException, IOException {
		String heap = null;
		BufferedReader reader = null;
        // An ICF from the toolchain install folder is not read. One warning is recorded, never
        // duplicated, and the fixed size 0x800 is returned.
        if(linkerFile.contains("$TOOLKIT_DIR$"))
        {
        	if(!result.getWarnings().contains("The EWARM toolkit icf file is used")) {
        		result.AddWarning("The EWARM toolkit icf file is used");
        	}
            return "0x800";
        }
        // $PROJ_DIR$ expands to the input file's folder, plus the configuration's main-source
        // folder for Multi-folder projects. Worked example: $PROJ_DIR$/../app.icf, with input
        // /ws/App/Tool/App.ewp and folder CM7, becomes /ws/App/Tool/CM7/../app.icf.
        if (linkerFile.contains("$PROJ_DIR$")) {
			String linkerfullpath=Functions.getParent(inputFile);
			 if(projectStructure.equals("Multi-folder")) {
	                linkerfullpath=linkerfullpath+Functions.getSeparator()+mainSourceRepoMap.get(ProjectName).get(ConfigName);
	            }
			linkerFile = linkerFile.replace("$PROJ_DIR$", linkerfullpath);
		}
		// An empty path or a path that is not a regular file yields null, so the caller falls back
		// to the project file.
		if ( ! linkerFile.equals("") & new File(linkerFile).isFile() ) {
			String workpath= Functions.getParent(inputFile);
			reader = new BufferedReader(new FileReader(new File(linkerFile)));
			if (reader != null) {
				String line;
				while ((line = reader.readLine()) != null) {
					if (line.matches("^\\/\\*.*")) continue;
					// Worked example: define symbol __ICFEDIT_size_heap__ = 0x200; loses
					// everything from the semicolon on, splits on =, and trims to 0x200. The first
					// matching line wins.
					if (line.contains("__ICFEDIT_size_heap__") && line.contains("define") && line.contains("symbol") && line.contains("=") ) {
						line = line.replaceFirst(";.*$", "");
						String[] words = line.split("=");
						heap = words[1];
						heap = heap.trim();
						break;
					}
				}
			}
		}
		return heap;
	};
	
	private String getHeapFromProjectFile(String projectFile) throws FileNotFoundException, IOException {
		String heap = null;
		try {
			String path2configDefines = "/project/configuration/settings[name='ILINK']/data/option[name='IlinkConfigDefines']/state";
			FileInputStream projFile = new FileInputStream(new File(projectFile));
			Document projDoc = builder.parse(projFile);
			NodeList nodeList = (NodeList) xPath.compile(path2configDefines).evaluate(projDoc, XPathConstants.NODESET);
			if ( nodeList != null && nodeList.getLength() > 0 ) {
				for (int i=0; i < nodeList.getLength(); i++) {
					Node heapNode = nodeList.item(i);
					String heapLine = ((Element) heapNode).getTextContent();
					// A define such as __ICFEDIT_size_heap__=0x400 yields the text between the
					// first and second =, here 0x400, without trimming.
					if ( heapLine.contains("__ICFEDIT_size_heap__") && heapLine.contains("=") ) {
						heap = heapLine.split("=")[1];
						break;
					}
				}
			}
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        } catch (FileNotFoundException ex) {
			Logger.getLogger(IARParser.class.getName()).log(Level.SEVERE, null, ex);
		} catch (SAXException ex) {
			Logger.getLogger(IARParser.class.getName()).log(Level.SEVERE, null, ex);
		} catch (IOException ex) {
			Logger.getLogger(IARParser.class.getName()).log(Level.SEVERE, null, ex);
		} 
        // Errors are logged and leave heap null, so the configuration is stored with a null value.
        return heap;
	}

    /**
     * This method extracts the stack size value from the config linker file   associated 
     * 
     * @return : Map of strings containing the stack size value
	 */
	@Override
	public Map<String, Map<String, String>> getStackSize() throws IOException, FileNotFoundException {
		Map<String, Map<String, String>> stackSizeMap = null;
		if ( configIcfMap == null ) {
			try {
				setConfigIcfMap();
			} catch (SAXException ex) {
				Logger.getLogger(IARParser.class.getName()).log(Level.SEVERE, null, ex);
			}
		}
		if ( configIcfMap != null && ! configIcfMap.isEmpty() ) {
			stackSizeMap = new HashMap<String, Map<String, String>>();
			for (String projectName:configIcfMap.keySet()) {
				Map<String, String> stackSizeByConfig = new HashMap<String, String>();
				for ( String configName:configIcfMap.get(projectName).keySet() ) {
					String icfPath = configIcfMap.get(projectName).get(configName);
					// Same flow as getHeapSize, using the cstack symbol instead of the heap
					// symbol.
					String stackValue = getStackFromLinkerFile(icfPath, projectName, configName);
					if ( stackValue == null ) {
						stackValue = getStackFromProjectFile(projectPathMap.get(projectName));
					}
					stackSizeByConfig.put(configName, stackValue);			
				}
				stackSizeMap.put(projectName, stackSizeByConfig);
			}
			return stackSizeMap;
		}
		return stackSizeMap;
	}
	
	private String getStackFromLinkerFile(String linkerFile, String ProjectName, String ConfigName) throws FileNotFoundException, IOException {
		String stack = null;
		BufferedReader reader = null;
        // Mirrors getHeapFromLinkerFile for __ICFEDIT_size_cstack__. A toolkit ICF again gives
        // 0x800 with one warning, and define symbol __ICFEDIT_size_cstack__ = 0x400; gives 0x400.
        if(linkerFile.contains("$TOOLKIT_DIR$"))
        {
        	if(!result.getWarnings().contains("The EWARM toolkit icf file is used")) {
        		result.AddWarning("The EWARM toolkit icf file is used");
        	}
            return "0x800";
        }
        if (linkerFile.contains("$PROJ_DIR$")) {
			String linkerfullpath=Functions.getParent(inputFile);
			 if(projectStructure.equals("Multi-folder")) {
	                linkerfullpath=linkerfullpath+Functions.getSeparator()+mainSourceRepoMap.get(ProjectName).get(ConfigName);
	            }
			linkerFile = linkerFile.replace("$PROJ_DIR$", linkerfullpath);
		}
		if ( ! linkerFile.equals("") & new File(linkerFile).isFile() ) {
			String workpath= Functions.getParent(inputFile);
			reader = new BufferedReader(new FileReader(new File(linkerFile)));
			if (reader != null) {
				String line;
				while ((line = reader.readLine()) != null) {
					if (line.matches("^\\/\\*.*")) continue;
					if (line.contains("__ICFEDIT_size_cstack__") && line.contains("define") && line.contains("symbol") && line.contains("=") ) {
						line = line.replaceFirst(";.*$", "");
						String[] words = line.split("=");
						stack = words[1];
						stack = stack.trim();
						break;
					}
				}
			}
		}
		return stack;
	};
	
	private String getStackFromProjectFile(String projectFile) throws FileNotFoundException, IOException {
		String stack = null;
		try {
			String path2configDefines = "/project/configuration/settings[name='ILINK']/data/option[name='IlinkConfigDefines']/state";
			FileInputStream projFile = new FileInputStream(new File(projectFile));
			Document projDoc = builder.parse(projFile);
			NodeList nodeList = (NodeList) xPath.compile(path2configDefines).evaluate(projDoc, XPathConstants.NODESET);
			if ( nodeList != null && nodeList.getLength() > 0 ) {
				for (int i=0; i < nodeList.getLength(); i++) {
					Node stackNode = nodeList.item(i);
					String stackLine = ((Element) stackNode).getTextContent();
					// Uses the first cstack define found in any configuration of the project,
					// taking the text after the first =.
					if ( stackLine.contains("__ICFEDIT_size_cstack__") && stackLine.contains("=") ) {
						stack = stackLine.split("=")[1];
						break;
					}
				}
			}
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        } catch (FileNotFoundException ex) {
			Logger.getLogger(IARParser.class.getName()).log(Level.SEVERE, null, ex);
		} catch (SAXException ex) {
			Logger.getLogger(IARParser.class.getName()).log(Level.SEVERE, null, ex);
		} catch (IOException ex) {
			Logger.getLogger(IARParser.class.getName()).log(Level.SEVERE, null, ex);
		} 
        return stack;
	}
	
	
	/**
	 * Get the debug probe options
	 * 
	 * @return : A Map with an empty debug probe map for each project
	 */
	@Override
	public Map<String, Map<String, String>> getDebugProbe() {
		// One empty map per project; no debug probe setting is read.
		Map<String, Map<String, String>> debugOption = new HashMap<String, Map<String, String>>();
		for ( String proj:projects ) {
			Map<String, String> debugOptionByProject = new HashMap<String, String>();
			debugOption.put(proj, debugOptionByProject);
		}
		return debugOption;
	}

	
	/**
	 * Get the flasher options
	 * 
	 * @return : A Map with an empty flasher map for each project
	 */
	@Override
	public Map<String, Map<String, String>> getFlasher() {
		// One empty map per project; no flasher setting is read.
		Map<String, Map<String, String>> flasherOption = new HashMap<String, Map<String, String>>();
		for ( String proj:projects ) {
			Map<String, String> flasherByProject = new HashMap<String, String>();
			flasherOption.put(proj, flasherByProject);
		}
		return flasherOption;
	}

	@Override
	public Map<String, Map<String, String>> getOptimization() {
		Map<String, Map<String, String>> optimizationMap = new HashMap<String, Map<String, String>>();
		String opt1 = null;
		String opt2 = null;
        final DOMParser parser = newSecureDOMParser();
        try {
			for (String projectName:projectPathMap.keySet()) {
                String projPath = projectPathMap.get(projectName);
				Map<String, String> optimizationByConfig = new HashMap<String, String>();
				InputStream inputStream = new FileInputStream(projPath);
				Reader reader = new InputStreamReader(inputStream, "UTF-8");
				InputSource is = new InputSource(reader);
				is.setEncoding("UTF-8");
				parser.parse(is);
				DocumentImpl document = (DocumentImpl) parser.getDocument();
				Element root = document.getDocumentElement();
				NodeIterator iterator = document.createNodeIterator(root, NodeFilter.SHOW_ELEMENT, new AllNodes(), true);
				Node current = iterator.nextNode();
				while (current != null) {
					String config = current.getNodeName();
					Node parent = current.getParentNode();
					String parent_name = parent.getNodeName();
					if (config.equals("configuration") && parent_name.equals("project")) {
						Node node = current.getFirstChild();
						node = node.getNextSibling();
						while (node.getNextSibling() != null) {
							String nodeName = node.getNextSibling().getNodeName();
							if (nodeName.equals("settings")) {
								Node settingsChild = node.getNextSibling().getFirstChild();
								String settingName = settingsChild.getNextSibling().getTextContent();
								// Only the ICCARM settings block holds the two options read here.
								if (settingName.equals("ICCARM")) {
									while (settingsChild.getNextSibling() != null) {
										String childName = settingsChild.getNextSibling().getNodeName();
										if (childName.equals("data")) {
											Node dataChild = settingsChild.getNextSibling().getFirstChild();
											while (dataChild.getNextSibling() != null) {
												String dataNodeName = dataChild.getNextSibling().getNodeName();
												if (dataNodeName.equals("option")) {
													Node optionChild = dataChild.getNextSibling().getFirstChild();
													String optionName = optionChild.getNextSibling().getTextContent();
													switch (optionName) {
														case "CCOptLevel":
															// For each option, the loop keeps the text of the
															// last state element found after the option's name.
															while (optionChild.getNextSibling() != null) {
																optionChild = optionChild.getNextSibling();
																optionChild = optionChild.getNextSibling();
																if (optionChild.getNextSibling() != null) {
                                                                    String state = optionChild.getNextSibling().getNodeName();
                                                                    if (state.equals("state")) {
                                                                        opt1 = optionChild.getNextSibling().getTextContent();
                                                                    }
																}
															}
															break;
														case "CCOptStrategy":
															while (optionChild.getNextSibling() != null) {
																optionChild = optionChild.getNextSibling();
																optionChild = optionChild.getNextSibling();
																if (optionChild.getNextSibling() != null) {
                                                                    String state = optionChild.getNextSibling().getNodeName();
                                                                    if (state.equals("state")) {
                                                                        opt2 = optionChild.getNextSibling().getTextContent();
                                                                    }
																}
															}
															break;
													}
												}
												dataChild = dataChild.getNextSibling();
											}
										}
										settingsChild = settingsChild.getNextSibling();
									}
									break;
								}
							}
							node = node.getNextSibling();
						}
						Node confNode = current.getFirstChild();
						String conf = confNode.getNextSibling().getTextContent();
						// The stored number is the level itself, except when the level is 3, where
						// the strategy value is added. Level 3 with strategy 2 gives 5; level 2
						// gives 2 whatever the strategy.
						int opt = Integer.parseInt(opt1);
						if(opt1.equals("3")) {
							opt = Integer.parseInt(opt1) + Integer.parseInt(opt2);
						}
						optimizationByConfig.put(conf, Integer.toString(opt));
					}
					current = iterator.nextNode();
				}
				optimizationMap.put(projectName, optimizationByConfig);
			}
            return optimizationMap;
        } catch (SAXException | IOException e) {
            e.printStackTrace();
        }
        return optimizationMap;
	}
	
	
	/**
	 * Extract threads safe strategy
	 * 
	 * @see stm32_lock.h
	 */
	@Override
	public Map<String, Map<String, String>> getThreadSafeStrategy() {
	    Map<String, Map<String, String>> threadSafeStrategyMap = new HashMap<String, Map<String, String>>();
	    // Reads configCDefinesMap, which getCDefines sets, so getCDefines has to run before this
	    // method.
	    for( String projName:configCDefinesMap.keySet() ) {
	    	Map<String, String> threadSafeByConfig = new HashMap<String, String>();
	        for( String configName:configCDefinesMap.get(projName).keySet() ) {
	            for( String cDef:configCDefinesMap.get(projName).get(configName) ) {
	                if( cDef.contains("STM32_THREAD_SAFE_STRATEGY") ) {
	                	// A define such as MACRO=4, where MACRO is the strategy macro, yields 4.
	                	// When several defines in one configuration mention the macro, the last
	                	// one wins.
	                	String configStrategy = cDef.replace("STM32_THREAD_SAFE_STRATEGY=", "");
	                    threadSafeByConfig.put(configName, configStrategy);
	                }
	            }
	        }
	        threadSafeStrategyMap.put(projName, threadSafeByConfig);
	    }
	    // The result is kept in threadSafeStrategyMap for the two lock-header getters below.
	    this.threadSafeStrategyMap = threadSafeStrategyMap;
	    return threadSafeStrategyMap;
	}
	
	
	/**
	 * Get a mapping between the threads safe file and
	 * each occurrence of the project configuration
	 * 
	 * @see stm32_lock.c
	 * 
	 */
    @Override
    public Map<String, HashMap<String, String>> getThreadSafeIDECFile(String destToolchain) throws IOException {
		// Configurations whose device has no such file in the database map to null. Otherwise the
		// name is placed under the CMSIS path, or under the HAL path when one exists, which here is
		// the same CMSIS folder.
		Map<String, HashMap<String, String>> threadSafeIDECFileMap = null;
		String db = this.getDeviceDataBase();
		if ( configDeviceMap != null && ! configDeviceMap.isEmpty() ) {
			threadSafeIDECFileMap = new HashMap<String, HashMap<String, String>>();
			Map<String, HashMap<String, String>> halDriverPathMap = getHALDriverPath();;
			Map<String, HashMap<String, String>> cmsisPathMap = getCmsisPath();
			for ( String projectName : configs.keySet() ) {
				HashMap<String, String> threadSafeIDECFileByConfig = new HashMap<String, String>();
				for ( String configName : configs.get(projectName) )  {
					String deviceName = configDeviceMap.get(projectName).get(configName);
					 try {
						// The database gives a file name, or null for an unsupported device.
						String threadSafeIDECFile = Families.getThreadSafeIDECFile(deviceName, destToolchain, db);
						if ( threadSafeIDECFile != null ) {
							String threadSafeIDECFile_ParentPath = cmsisPathMap.get(projectName).get(configName);
							if ( halDriverPathMap != null && halDriverPathMap.containsKey(projectName) && halDriverPathMap.get(projectName).containsKey(configName) ) {
								threadSafeIDECFile_ParentPath = halDriverPathMap.get(projectName).get(configName);
							}
							// The parent folder and the file name are joined with the first
							// character of the separator.
							threadSafeIDECFile = threadSafeIDECFile_ParentPath + Functions.getSeparator().charAt(0) + threadSafeIDECFile;
						}
						threadSafeIDECFileByConfig.put(configName, threadSafeIDECFile);
					} catch (XPathExpressionException ex) {
						Logger.getLogger(FromScratchParser.class.getName()).log(Level.SEVERE, null, ex);
					}
				}
				threadSafeIDECFileMap.put(projectName, threadSafeIDECFileByConfig);
			}
			return threadSafeIDECFileMap;
		}
		return threadSafeIDECFileMap;
	}
	
	
    
    /**
	 * Get a mapping between the threads safe file and
	 * each occurrence of the project configuration
	 * 
	 * @see stm32_lock.h
	 */
	@Override
	public Map<String, HashMap<String, String>> getThreadSafeIDEHFile() throws IOException {
		Map<String, HashMap<String, String>> threadSafeIDEHFileMap = new HashMap<String, HashMap<String, String>> ();
	    // The map is non-empty once getThreadSafeStrategy has stored any project. Every project
	    // gets an inner map there, even when none of its configurations defines the strategy
	    // macro.
	    if( ! threadSafeStrategyMap.isEmpty() ) {
	        // The lock header is looked up next to the input file. If it is missing, the result
	        // stays empty. If it exists, every configuration of every project maps to that one
	        // path.
	        String threadSafeIDEHFile = Functions.getParent(inputFile) + Functions.getSeparator() + "stm32_lock.h";
	        if (new File(threadSafeIDEHFile).exists()) {
	        	for (String projName:configs.keySet()) {
	        		HashMap<String, String> threadSafeFileByConfig = new HashMap<String, String>();
	        		for ( String configName:configs.get(projName) ) {
		        		threadSafeFileByConfig.put(configName, threadSafeIDEHFile);
		        	}
	        		threadSafeIDEHFileMap.put(projName, threadSafeFileByConfig);
	        	}
	        	return threadSafeIDEHFileMap;
	        }
	    }
	    return threadSafeIDEHFileMap;
	}
	
	
	/**
	 * Get a mapping between the user thread safe file and
	 * each occurrence of the project configuration
	 * 
	 * @see stm32_lock_user.h
	 */
	@Override
	public Map<String, HashMap<String, String>> getThreadSafeUserIncHFile() throws IOException {
		Map<String, HashMap<String, String>> threadSafeUserIncHFileMap = new HashMap<String, HashMap<String, String>> ();
	    if( ! threadSafeStrategyMap.isEmpty() ) {
	        // Same rule, applied to the user lock header next to the input file.
	        String threadSafeUserIncHFile = Functions.getParent(inputFile) + Functions.getSeparator() + "stm32_lock_user.h";
	        if (new File(threadSafeUserIncHFile).exists()) {
	        	for (String projName:configs.keySet()) {
	        		HashMap<String, String> threadSafeFileByConfig = new HashMap<String, String>();
	        		for ( String configName:configs.get(projName) ) {
		        		threadSafeFileByConfig.put(configName, threadSafeUserIncHFile);
		        	}
	        		threadSafeUserIncHFileMap.put(projName, threadSafeFileByConfig);
	        	}
	        	return threadSafeUserIncHFileMap;
	        }
	    }
	    return threadSafeUserIncHFileMap;
	}
    
    
    
	/**
	 * Get assembly preprocessor definition
	 * 
	 * @return : a map where the key represent the project name and the value
	 *         represent a map of project configuration that is represented by a
	 *         key assembly preprocessor definition by its value
	 */

	@Override
	public Map<String, Map<String, Vector<String>>> getADefines() {
		Map<String, Map<String, Vector<String>>> aDefinesMap = new HashMap<String, Map<String, Vector<String>>>();
		final DOMParser parser = newSecureDOMParser();
		try {
			for(String projectName:projectPathMap.keySet()) {
                String projPath = projectPathMap.get(projectName);
                Map<String, Vector<String>> aDefinesByConfig = new HashMap<String, Vector<String>>();
				InputStream inputStream = new FileInputStream(projPath);
				Reader reader = new InputStreamReader(inputStream, "UTF-8");
				InputSource is = new InputSource(reader);
				is.setEncoding("UTF-8");
				parser.parse(is);
				DocumentImpl document = (DocumentImpl) parser.getDocument();
				Element root = document.getDocumentElement();
				NodeIterator iterator = document.createNodeIterator(root, NodeFilter.SHOW_ELEMENT, new AllNodes(), true);
				Node current = iterator.nextNode();
				while (current != null) {
					Vector<String> lst = new Vector<String>();
					String config = current.getNodeName();
					Node parent = current.getParentNode();
					String parent_name = parent.getNodeName();
					if (config.equals("configuration") && parent_name.equals("project")) {
						Node node = current.getFirstChild();
						node = node.getNextSibling();
						while (node.getNextSibling() != null) {
							String nodeName = node.getNextSibling().getNodeName();
							if (nodeName.equals("settings")) {
								Node settingsChild = node.getNextSibling().getFirstChild();
								String settingName = settingsChild.getNextSibling().getTextContent();
								// Assembler defines live in the AARM settings block, under the
								// ADefines option.
								if (settingName.equals("AARM")) {
									while (settingsChild.getNextSibling() != null) {
										String childName = settingsChild.getNextSibling().getNodeName();
										if (childName.equals("data")) {
											Node dataChild = settingsChild.getNextSibling().getFirstChild();
											while (dataChild.getNextSibling() != null) {
												String dataNodeName = dataChild.getNextSibling().getNodeName();
												if (dataNodeName.equals("option")) {
													Node optionChild = dataChild.getNextSibling().getFirstChild();
													String optionName = optionChild.getNextSibling().getTextContent();
													if (optionName.equals("ADefines")) {
														while (optionChild.getNextSibling() != null) {
															optionChild = optionChild.getNextSibling();
															optionChild = optionChild.getNextSibling();
															if (optionChild.getNextSibling() != null) {
																Node inc = optionChild.getNextSibling();
																String inc1 = inc.getTextContent();
																String tail = inc1;
																// Values without any $ are kept as they are. Values
																// containing a $ anywhere lose their first two
																// characters.
																if (tail.lastIndexOf("$") == -1) {
																	lst.add(inc1);
																} 
																else {
																	tail = tail.substring(2);
																	lst.add(tail);
																}
															}
														}
														break;
													}
												}
												dataChild = dataChild.getNextSibling();
											}
										}
										settingsChild = settingsChild.getNextSibling();
									}
									break;
								}
							}
							node = node.getNextSibling();
						}
						Node confNode = current.getFirstChild();
						String conf = confNode.getNextSibling().getTextContent();
						// A configuration without the option maps to an empty vector.
						aDefinesByConfig.put(conf, lst);
					}
					current = iterator.nextNode();
				}
				aDefinesMap.put(projectName, aDefinesByConfig);
			}
			return aDefinesMap;
		} catch (SAXException | IOException e) {
			e.printStackTrace();
		}
		return aDefinesMap;
	}

	/**
	 * Get C/C++ preprocessor definitions
	 * 
	 * 
	 * @return : a map where the key represent the project name and the value
	 *         represent a map of project configuration that is represented by a
	 *         key preprocessor definition by its value
	 */
	@Override
	public Map<String, Map<String, Vector<String>>> getCDefines() {
		Map<String, Map<String, Vector<String>>> cDefinesMap = new HashMap<String, Map<String, Vector<String>>>();
		final DOMParser parser = newSecureDOMParser();
		try {
			for (String projectName:projectPathMap.keySet()) {
                String projPath = projectPathMap.get(projectName);
				Map<String, Vector<String>> cDefinesByConfig = new HashMap<String, Vector<String>>();
				InputStream inputStream = new FileInputStream(projPath);
				Reader reader = new InputStreamReader(inputStream, "UTF-8");
				InputSource is = new InputSource(reader);
				is.setEncoding("UTF-8");
				parser.parse(is);
				DocumentImpl document = (DocumentImpl) parser.getDocument();
				Element root = document.getDocumentElement();
				NodeIterator iterator = document.createNodeIterator(root, NodeFilter.SHOW_ELEMENT, new AllNodes(), true);
				Node current = iterator.nextNode();
				while (current != null) {
					Vector<String> lst = new Vector<String>();
					String config = current.getNodeName();
					Node parent = current.getParentNode();
					String parent_name = parent.getNodeName();
					if (config.equals("configuration") && parent_name.equals("project")) {
						Node node = current.getFirstChild();
						node = node.getNextSibling();
						while (node.getNextSibling() != null) {
							String nodeName = node.getNextSibling().getNodeName();
							if (nodeName.equals("settings")) {
								Node settingsChild = node.getNextSibling().getFirstChild();
								String settingName = settingsChild.getNextSibling().getTextContent();
								// C and C++ defines live in the ICCARM block, under CCDefines.
								if (settingName.equals("ICCARM")) {
									while (settingsChild.getNextSibling() != null) {
										String childName = settingsChild.getNextSibling().getNodeName();
										if (childName.equals("data")) {
											Node dataChild = settingsChild.getNextSibling().getFirstChild();
											while (dataChild.getNextSibling() != null) {
												String dataNodeName = dataChild.getNextSibling().getNodeName();
												if (dataNodeName.equals("option")) {
													Node optionChild = dataChild.getNextSibling().getFirstChild();
													String optionName = optionChild.getNextSibling().getTextContent();
													if (optionName.equals("CCDefines")) {
														// Unlike the other walkers, this one visits every
														// child of the option and keeps each state element,
														// including empty ones.
														while (optionChild != null) {
															String node_name = optionChild.getNodeName();
															if (node_name.equals("state")) {
																Node inc1 = optionChild;
																String inc = inc1.getTextContent();
																lst.add(inc);
															}
															optionChild = optionChild.getNextSibling();
														}
														break;
													}
												}
												dataChild = dataChild.getNextSibling();
											}
										}
										settingsChild = settingsChild.getNextSibling();
									}
									break;
								}
							}
							node = node.getNextSibling();
						}
						Node confNode = current.getFirstChild();
						String conf = confNode.getNextSibling().getTextContent();
						cDefinesByConfig.put(conf, lst);
					}
					current = iterator.nextNode();
				}
				cDefinesMap.put(projectName, cDefinesByConfig);
			}
		} catch (SAXException | IOException e) {
			e.printStackTrace();
		}
		// The result is also stored in configCDefinesMap, even after an error, so that
		// getThreadSafeStrategy can read it.
		configCDefinesMap = cDefinesMap;
		return cDefinesMap;
	}

	/**
	 * Get assembly includes
	 * 
	 * @return : a map where the key represent the project name and the value
	 *         represent a map of project configuration that is represented by a
	 *         key to assembly user includes by its value
	 */
	@Override
	public Map<String, Map<String, Vector<String>>> getAIncludes() {
		
		Map<String, Map<String, Vector<String>>> aIncludesMap = new HashMap<String, Map<String, Vector<String>>>();
		final DOMParser parser = newSecureDOMParser();
		try {
			for (String projectName:projectPathMap.keySet()) {
                String projPath = projectPathMap.get(projectName);
				Map<String, Vector<String>> aIncludesByConfig = new HashMap<String, Vector<String>>();
				InputStream inputStream = new FileInputStream(projPath);
				Reader reader = new InputStreamReader(inputStream, "UTF-8");
				InputSource is = new InputSource(reader);
				is.setEncoding("UTF-8");
				parser.parse(is);
				DocumentImpl document = (DocumentImpl) parser.getDocument();
				Node root = document.getDocumentElement();
				NodeIterator iterator = document.createNodeIterator(root, NodeFilter.SHOW_ELEMENT, new AllNodes(), true);
				Node current = iterator.nextNode();
				while (current != null) {
					Vector<String> lst = new Vector<String>();
					String config = current.getNodeName();
					Node parent = current.getParentNode();
					String parent_name = parent.getNodeName();
					if (config.equals("configuration") && parent_name.equals("project")) {
						Node node = current.getFirstChild();
						node = node.getNextSibling();
						while (node.getNextSibling() != null) {
							String nodeName = node.getNextSibling().getNodeName();
							if (nodeName.equals("settings")) {
								Node settingsChild = node.getNextSibling().getFirstChild();
								String settingName = settingsChild.getNextSibling().getTextContent();
								// Assembler include paths come from AUserIncludes in the AARM
								// block.
								if (settingName.equals("AARM")) {
									while (settingsChild.getNextSibling() != null) {
										String childName = settingsChild.getNextSibling().getNodeName();
										if (childName.equals("data")) {
											Node dataChild = settingsChild.getNextSibling().getFirstChild();
											while (dataChild.getNextSibling() != null) {
												String dataNodeName = dataChild.getNextSibling().getNodeName();
												if (dataNodeName.equals("option")) {
													Node optionChild = dataChild.getNextSibling().getFirstChild();
													String optionName = optionChild.getNextSibling().getTextContent();
													if (optionName.equals("AUserIncludes")) {
														while (optionChild.getNextSibling() != null) {
															optionChild = optionChild.getNextSibling();
															optionChild = optionChild.getNextSibling();
															if (optionChild.getNextSibling() != null) {
																Node inc = optionChild.getNextSibling();
																String inc1 = inc.getTextContent();
																String tail = null;
																// For a value containing $, only the text from the
																// last $ is kept, and its first two characters are
																// dropped. $PROJ_DIR$\..\Inc becomes $\..\Inc and
																// then ..\Inc, before backslashes are converted.
																// Values without $ are only converted.
																if (inc1.contains("$")) {
																	tail = inc1.substring(inc1.lastIndexOf("$"));
																}
																if (tail == null) {
																	inc1 = Functions.changeFileStructure(inc1, '\\', Functions.getSeparator().charAt(0));
																	lst.add(inc1);
																} else {
																	tail = tail.substring(2);
																	tail = Functions.changeFileStructure(tail, '\\', Functions.getSeparator().charAt(0));
																	lst.add(tail);
																}
															}
														}
														break;
													}
												}
												dataChild = dataChild.getNextSibling();
											}
										}
										settingsChild = settingsChild.getNextSibling();
									}
									break;
								}
							}
							node = node.getNextSibling();
						}
						Node confNode = current.getFirstChild();
						String conf = confNode.getNextSibling().getTextContent();
						aIncludesByConfig.put(conf, lst);
					}
					current = iterator.nextNode();
				}
				aIncludesMap.put(projectName, aIncludesByConfig);
			}
			return aIncludesMap;
		} catch (SAXException | IOException e) {
			e.printStackTrace();
		}
		return aIncludesMap;
	}

	/**
	 * Get C/C++ includes
	 * 
	 * @return : a map where the key represent the project name and the value
	 *         represent a map of project configuration that is represented by a
	 *         key to C/C++ user includes by its value
	 */
	@Override
	public Map<String, Map<String, Vector<String>>> getCIncludes() {
		Map<String, Map<String, Vector<String>>> cIncludesMap = new HashMap<String, Map<String, Vector<String>>>();
		final DOMParser parser = newSecureDOMParser();
		try {
			for (String projectName:projectPathMap.keySet()) {
                String projPath = projectPathMap.get(projectName);
				Map<String, Vector<String>> cIncludesByConfig = new HashMap<String, Vector<String>>();
				InputStream inputStream = new FileInputStream(projPath);
				Reader reader = new InputStreamReader(inputStream, "UTF-8");
				InputSource is = new InputSource(reader);
				is.setEncoding("UTF-8");
				parser.parse(is);
				DocumentImpl document = (DocumentImpl) parser.getDocument();
				// The walk starts from the document's last child, which is the root element when
				// nothing, such as a comment, follows it.
				Node root = document.getLastChild();
				NodeIterator iterator = document.createNodeIterator(root, NodeFilter.SHOW_ELEMENT, new AllNodes(), true);
				Node current = iterator.nextNode();
				while (current != null) {
					Vector<String> lst = new Vector<String>();
					String config = current.getNodeName();
					Node parent = current.getParentNode();
					String parent_name = parent.getNodeName();
					if (config.equals("configuration") && parent_name.equals("project")) {
						Node node = current.getFirstChild();
						node = node.getNextSibling();
						while (node.getNextSibling() != null) {
							String nodeName = node.getNextSibling().getNodeName();
							if (nodeName.equals("settings")) {
								Node settingsChild = node.getNextSibling().getFirstChild();
								String settingName = settingsChild.getNextSibling().getTextContent();
								if (settingName.equals("ICCARM")) {
									while (settingsChild.getNextSibling() != null) {
										String childName = settingsChild.getNextSibling().getNodeName();
										if (childName.equals("data")) {
											Node dataChild = settingsChild.getNextSibling().getFirstChild();
											while (dataChild.getNextSibling() != null) {
												String dataNodeName = dataChild.getNextSibling().getNodeName();
												if (dataNodeName.equals("option")) {
													Node optionChild = dataChild.getNextSibling().getFirstChild();
													String optionName = optionChild.getNextSibling().getTextContent();
													// Every state child of CCIncludePath2 is read, not
													// just every second sibling.
													if (optionName.equals("CCIncludePath2")) {
														while (optionChild != null) {
															String node_name = optionChild.getNodeName();
															if (node_name.equals("state")) {
																Node inc1 = optionChild;
																String inc = inc1.getTextContent();
																String tail = null;
																// A bare $PROJ_DIR$ entry is skipped. Entries
																// containing $PROJ_DIR$ keep what follows its
																// closing $ minus one more character, so
																// $PROJ_DIR$\..\Inc gives ..\Inc; backslashes then
																// become the platform separator. getCmsisPath later
																// prefixes these relative paths with the project
																// folder.
																if(!inc.equals("$PROJ_DIR$")) {
																	if (inc.contains("$PROJ_DIR$")) {
																		tail = inc.substring(inc.lastIndexOf("$"));
																	}
																	if (tail == null) {
																		inc = Functions.changeFileStructure(inc, '\\',
																				Functions.getSeparator().charAt(0));
																		lst.add(inc);
																	} else {
																		tail = tail.substring(2);
																		tail = Functions.changeFileStructure(tail, '\\',
																				Functions.getSeparator().charAt(0));
																		lst.add(tail);
																	}
																}
															}
															optionChild = optionChild.getNextSibling();
														}
														break;
													}
												}
												dataChild = dataChild.getNextSibling();
											}
										}
										settingsChild = settingsChild.getNextSibling();
									}
									break;
								}
							}
							node = node.getNextSibling();
						}
						Node confNode = current.getFirstChild();
						String conf = confNode.getNextSibling().getTextContent();
						cIncludesByConfig.put(conf, lst);
					}
					current = iterator.nextNode();
				}
				cIncludesMap.put(projectName, cIncludesByConfig);
			}
			return cIncludesMap;
		} catch (SAXException | IOException e) {
			e.printStackTrace();
		}
		return cIncludesMap;
	}

	/**
	 * Get linker defines
	 * 
	 * @return : a map where the key represent the project name and the value
	 *         represent a map of project configuration that is represented by a
	 *         key to linker defines by its value
	 */
	@Override
	public Map<String, Map<String, Vector<String>>> getLDefines() {

		Map<String, Map<String, Vector<String>>> lDefinesMap = new HashMap<String, Map<String, Vector<String>>>();
		final DOMParser parser = newSecureDOMParser();
		try {
			for (String projectName:projectPathMap.keySet()) {
                String projPath = projectPathMap.get(projectName);
				Map<String, Vector<String>> lDefinesByConfig = new HashMap<String, Vector<String>>();
				InputStream inputStream = new FileInputStream(projPath);
				Reader reader = new InputStreamReader(inputStream, "UTF-8");
				InputSource is = new InputSource(reader);
				is.setEncoding("UTF-8");
				parser.parse(is);
				DocumentImpl document = (DocumentImpl) parser.getDocument();
				Node root = document.getDocumentElement();
				NodeIterator iterator = document.createNodeIterator(root, NodeFilter.SHOW_ELEMENT, new AllNodes(), true);
				Node current = iterator.nextNode();
				while (current != null) {
					Vector<String> lst = new Vector<String>();
					String config = current.getNodeName();
					Node parent = current.getParentNode();
					String parent_name = parent.getNodeName();
					if (config.equals("configuration") && parent_name.equals("project")) {
						Node node = current.getFirstChild();
						node = node.getNextSibling();
						while (node.getNextSibling() != null) {
							String nodeName = node.getNextSibling().getNodeName();
							if (nodeName.equals("settings")) {
								Node settingsChild = node.getNextSibling().getFirstChild();
								String settingName = settingsChild.getNextSibling().getTextContent();
								// Linker defines come from IlinkDefines in the ILINK block.
								if (settingName.equals("ILINK")) {
									while (settingsChild.getNextSibling() != null) {
										String childName = settingsChild.getNextSibling().getNodeName();
										if (childName.equals("data")) {
											Node dataChild = settingsChild.getNextSibling().getFirstChild();
											while (dataChild.getNextSibling() != null) {
												String dataNodeName = dataChild.getNextSibling().getNodeName();

												if (dataNodeName.equals("option")) {
													Node optionChild = dataChild.getNextSibling().getFirstChild();
													String optionName = optionChild.getNextSibling().getTextContent();
													// Every element after the option's name is taken as
													// a define, empty ones included.
													if (optionName.equals("IlinkDefines")) {
														while (optionChild.getNextSibling() != null) {
															optionChild = optionChild.getNextSibling();
															optionChild = optionChild.getNextSibling();
															if (optionChild.getNextSibling() != null) {
																Node inc = optionChild.getNextSibling();
																String inc1 = inc.getTextContent();
																lst.add(inc1);
															}
														}
														break;
													}
												}
												dataChild = dataChild.getNextSibling();
											}
										}
										settingsChild = settingsChild.getNextSibling();
									}
									break;
								}
							}
							node = node.getNextSibling();
						}
						Node confNode = current.getFirstChild();
						String conf = confNode.getNextSibling().getTextContent();
						lDefinesByConfig.put(conf, lst);
					}
					current = iterator.nextNode();
				}
				lDefinesMap.put(projectName, lDefinesByConfig);
			}
			return lDefinesMap;
		} catch (SAXException | IOException e) {
			e.printStackTrace();
		}
		return lDefinesMap;

	}

	/**
	 * Get assembly preprocessor definition to delete
	 * 
	 * @return : a map where the key represent the project name and the value
	 *         represent a map of project configuration that is represented by a
	 *         key assembly preprocessor definition by its value
	 */
	@Override
	public Map<String, Map<String, Vector<String>>> getADefinesToRemove() {
		// One empty map per project, so no assembler define is removed.
		Map<String, Map<String, Vector<String>>> aDef2Rm = new HashMap<String, Map<String, Vector<String>>>();
		for ( String proj:projects ) {
			Map<String, Vector<String>> aDef2RmByProject = new HashMap<String, Vector<String>>();
			aDef2Rm.put(proj, aDef2RmByProject);
		}
		return aDef2Rm;
	}

	/**
	 * Get C/C++ preprocessor definitions to delete
	 * 
	 * 
	 * @return : a map where the key represent the project name and the value
	 *         represent a map of project configuration that is represented by a
	 *         key preprocessor definition by its value
	 */
	@Override
	public Map<String, Map<String, Vector<String>>> getCDefinesToRemove() {
		// One empty map per project, so no C define is removed.
		Map<String, Map<String, Vector<String>>> cDef2Rm = new HashMap<String, Map<String, Vector<String>>>();
		for ( String proj:projects ) {
			Map<String, Vector<String>> cDef2RmByProject = new HashMap<String, Vector<String>>();
			cDef2Rm.put(proj, cDef2RmByProject);
		}
		return cDef2Rm;
	}

	/**
	 * Get assembly includes to delete
	 * 
	 * @return : null, not provided by this parser
	 */
	@Override
	public Map<String, Map<String, Vector<String>>> getAIncludesToRemove() {
		return null;

	}

	/**
	 * Get C/C++ includes to delete
	 * 
	 * @return : null, not provided by this parser
	 */

	@Override
	public Map<String, Map<String, Vector<String>>> getCIncludesToRemove() {
		return null;
	}

	/**
	 * Get linker defines to delete
	 * 
	 * @return : a map where the key represent the project name and the value
	 *         represent a map of project configuration that is represented by a
	 *         key to linker defines by its value
	 */
	@Override
	public Map<String, Map<String, Vector<String>>> getLDefinesToRemove() throws IOException {
		// One empty map per project, so no linker define is removed.
		Map<String, Map<String, Vector<String>>> lDef2Rm = new HashMap<String, Map<String, Vector<String>>>();
		for ( String proj:projects ) {
			Map<String, Vector<String>> lDef2RmByProject = new HashMap<String, Vector<String>>();
			lDef2Rm.put(proj, lDef2RmByProject);
		}
		return lDef2Rm;
	}

	/**
	 * Get pre-build commands
	 * 
	 * @return : a map where the key represent the project name and the value
	 *         represent a map of project configuration that is represented by a
	 *         key to pre-build commands by its value
	 */
	@Override
	public Map<String, Map<String, String>> getPreBuildCommands() throws IOException {
		Map<String, Map<String, String>> preBuildCmdMap = new HashMap<String, Map<String, String>>();
        try {
			for ( String projectName: configs.keySet() ) {
                String projPath = projectPathMap.get(projectName);;
				FileInputStream projFile = new FileInputStream(new File(projPath));
				Document projDoc = builder.parse(projFile);
				Map<String, String> preBuildCmdByConfig = new HashMap<String, String>();
				for ( String configName:configs.get(projectName) ) {
					// One query per configuration, filtered on the configuration name and the
					// BUILDACTION settings block.
					String path2preBuildCmd = "/project/configuration[name='"+configName+"']/settings[name='BUILDACTION']/data/prebuild";
					NodeList nodeList = (NodeList) xPath.compile(path2preBuildCmd).evaluate(projDoc, XPathConstants.NODESET);;
					if ( nodeList != null && nodeList.getLength() > 0 ) {
						for (int i=0; i < nodeList.getLength(); i++) {
							Node preBuildCmdNode = nodeList.item(i);
							String preBuildCmd = ((Element) preBuildCmdNode).getTextContent();
							// Empty commands are skipped. When several prebuild elements match,
							// the last non-empty one is kept.
							if ( ! preBuildCmd.equals("")) {
								preBuildCmd = Functions.changeFileStructure(preBuildCmd, '\\', Functions.separator.charAt(0));
								preBuildCmd = Functions.changeFileStructure(preBuildCmd, '/', Functions.separator.charAt(0));
								// The quoted macro is replaced first so its quotes disappear with
								// it. With input /ws/App/Tool/App.ewp, "$PROJ_DIR$"/tools/gen.bat
								// becomes /ws/App/Tool/tools/gen.bat. Any unquoted macro left is
								// then replaced the same way.
								preBuildCmd = preBuildCmd.replace("\"$PROJ_DIR$\"", Functions.getParent(inputFile));
								preBuildCmd = preBuildCmd.replace("$PROJ_DIR$", Functions.getParent(inputFile));
								preBuildCmdByConfig.put(configName, preBuildCmd);
							}
						}
					}
				}
				preBuildCmdMap.put(projectName, preBuildCmdByConfig);
			}
            return preBuildCmdMap;
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        } catch (SAXException ex) {
			Logger.getLogger(IARParser.class.getName()).log(Level.SEVERE, null, ex);
		}
        return preBuildCmdMap;
	}

	/**
	 * Get post-build commands
	 * 
	 * @return : a map where the key represent the project name and the value
	 *         represent a map of project configuration that is represented by a
	 *         key to post-build commands by its value
	 */
	@Override
	public Map<String, Map<String, String>> getPostBuildCommands() throws IOException {
		// Same steps as getPreBuildCommands, applied to the postbuild element.
		Map<String, Map<String, String>> postBuildCmdMap = new HashMap<String, Map<String, String>>();
        try {
			for ( String projectName: configs.keySet() ) {
                String projPath = projectPathMap.get(projectName);;
				FileInputStream projFile = new FileInputStream(new File(projPath));
				Document projDoc = builder.parse(projFile);
				Map<String, String> postBuildCmdByConfig = new HashMap<String, String>();
				for ( String configName:configs.get(projectName) ) {
					String path2postBuildCmd = "/project/configuration[name='"+configName+"']/settings[name='BUILDACTION']/data/postbuild";
					NodeList nodeList = (NodeList) xPath.compile(path2postBuildCmd).evaluate(projDoc, XPathConstants.NODESET);;
					if ( nodeList != null && nodeList.getLength() > 0 ) {
						for (int i=0; i < nodeList.getLength(); i++) {
							Node postBuildCmdNode = nodeList.item(i);
							String postBuildCmd = ((Element) postBuildCmdNode).getTextContent();
							if ( ! postBuildCmd.equals("")) {
								postBuildCmd = Functions.changeFileStructure(postBuildCmd, '\\', Functions.separator.charAt(0));
								postBuildCmd = Functions.changeFileStructure(postBuildCmd, '/', Functions.separator.charAt(0));
								postBuildCmd = postBuildCmd.replace("\"$PROJ_DIR$\"", Functions.getParent(inputFile));
								postBuildCmd = postBuildCmd.replace("$PROJ_DIR$", Functions.getParent(inputFile));
								postBuildCmdByConfig.put(configName, postBuildCmd);
							}
						}
					}
				}
				postBuildCmdMap.put(projectName, postBuildCmdByConfig);
			}
            return postBuildCmdMap;
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        } catch (SAXException ex) {
			Logger.getLogger(IARParser.class.getName()).log(Level.SEVERE, null, ex);
		}
        return postBuildCmdMap;
	}

	/**
	 * This method extracts the linker script name from the project file 
	 * 
	 * @return : A Map where the key is associated to a string representing the config name 
	 * 			 and the value is associated to a string representing linker script used by 
	 * 			 that configuration
     * @throws FileNotFoundException 
     * @throws IOException 
	 */
	@Override
	public Map<String, Map<String, String>> getLinkerFromProjectFile() throws IOException, FileNotFoundException {
		// Builds configIcfMap on the first call and returns the same map on later calls. It stays
		// null only if no project was stored.
		if ( configIcfMap == null ) {
			try {
				setConfigIcfMap();
			} catch (SAXException ex) {
				Logger.getLogger(IARParser.class.getName()).log(Level.SEVERE, null, ex);
			}
		}
		return configIcfMap;
	}
	
	
	/**
	 * This method sets the configIcfMap
	 * 
	 * @throws FileNotFoundException
	 * @throws SAXException
	 * @throws IOException
	 */
	private void setConfigIcfMap() throws FileNotFoundException, SAXException, IOException {
		try {
			// The IlinkIcfFile states of all configurations in a project are read with one query.
			String path2icf = "/project/configuration/settings/data/option[name='IlinkIcfFile']/state";
			for ( String projectName:projectPathMap.keySet() ) {
		        Map<String, String> icfByConfig = new HashMap<String, String>();
		        String projPath = projectPathMap.get(projectName);
		        FileInputStream projFile = new FileInputStream(new File(projPath));
		        Document projDoc = builder.parse(projFile);
				NodeList nodeList = (NodeList) xPath.compile(path2icf).evaluate(projDoc, XPathConstants.NODESET);
				if ( nodeList != null && nodeList.getLength() > 0 ) {
					icfByConfig = new HashMap<String, String>();
					for (int i=0; i < nodeList.getLength(); i++) {
						Node icfNode = nodeList.item(i);
						String icfPath = ((Element) icfNode).getTextContent();
						String configName = "";
						boolean foundConfigNode = false;
						Node parentNode = icfNode.getParentNode();
						while ( ! foundConfigNode & parentNode != null ) {
							if ( parentNode.getNodeName().equals("configuration") ) {
								foundConfigNode = true;
								configName = ((Element) parentNode).getElementsByTagName("name").item(0).getTextContent();
							}
							else {
								parentNode = parentNode.getParentNode();
							}
						}
						if ( ! configName.equals("") ) {
							// An empty ICF path still gets an entry. It also adds one warning per
							// configuration name, never repeated.
							if ( icfPath.equals("") ) {
								if (! result.getWarnings().contains("No linker file is defined for configuration "+configName+". Can not get the memory regions")) {
									result.AddWarning("No linker file is defined for configuration "+configName+". Can not get the memory regions");
								}
							}
							icfByConfig.put(configName, icfPath);
						}
					}
				}
				// configIcfMap is created while the first project is handled. Projects with no ICF
				// option still receive an empty inner map.
				if ( configIcfMap == null) {
					configIcfMap = new HashMap<String, Map<String,String>>();
				}
				configIcfMap.put(projectName, icfByConfig);
			}
		} catch (XPathExpressionException e) {
            e.printStackTrace();
        } 
	}

	/**
	 * This method extracts the linker options from the project file
	 * 
	 * @return : a Map where the key represent the project name and the value
	 * 		    maps each configuration to its linker options by option type
	 */
	@Override
	public Map<String, Map<String, Map<String, String>>> getLinkOptions() throws IOException {
		Map<String, Map<String, Map<String, String>>> linkOptionsMap = new HashMap<String, Map<String, Map<String, String>>>();
        try {
			for ( String projectName:configs.keySet() ) {
				Map<String, Map<String, String>> linkOptionsByConfig = new HashMap<String, Map<String, String>>();
                String projPath = projectPathMap.get(projectName);
				FileInputStream projFile = new FileInputStream(new File(projPath));
				Document projDoc = builder.parse(projFile);
				for ( String configName:configs.get(projectName) ) {
					Map<String, String> linkOptions = new HashMap<String, String>();
					// Each of the five ILINK options is read from the first state under the named
					// configuration.
					String path2IlinkRawBinaryFile = "/project/configuration[name='"+configName+"']/settings[name='ILINK']/data/option[name='IlinkRawBinaryFile']/state";
					NodeList nodeList1 = (NodeList) xPath.compile(path2IlinkRawBinaryFile).evaluate(projDoc, XPathConstants.NODESET);;
					if ( nodeList1 != null && nodeList1.getLength() > 0 ) {
						Node linkRawBinaryFileNode = nodeList1.item(0);
						String linkRawBinaryFile = ((Element) linkRawBinaryFileNode).getTextContent();
						linkRawBinaryFile = Functions.changeFileStructure(linkRawBinaryFile, '\\', Functions.separator.charAt(0));
						// Both prefixes are removed after backslashes are converted.
						// $PROJ_DIR$/out/app.bin and $PROJ_DIR$./out/app.bin both give
						// out/app.bin.
						linkRawBinaryFile = linkRawBinaryFile.replace("$PROJ_DIR$/", "");
						linkRawBinaryFile = linkRawBinaryFile.replace("$PROJ_DIR$./", "");
						if ( ! linkRawBinaryFile.equals("")) {
							linkOptions.put("IlinkRawBinaryFile", linkRawBinaryFile);
						}
					}
					String path2IlinkRawBinarySymbol = "/project/configuration[name='"+configName+"']/settings[name='ILINK']/data/option[name='IlinkRawBinarySymbol']/state";
					NodeList nodeList2 = (NodeList) xPath.compile(path2IlinkRawBinarySymbol).evaluate(projDoc, XPathConstants.NODESET);;
					if ( nodeList2 != null && nodeList2.getLength() > 0 ) {
						Node linkRawBinarySymbolNode = nodeList2.item(0);
						String linkRawBinarySymbol = ((Element) linkRawBinarySymbolNode).getTextContent();
						if ( ! linkRawBinarySymbol.equals("")) {
							linkOptions.put("IlinkRawBinarySymbol", linkRawBinarySymbol);
						}
					}
					String path2IlinkRawBinarySegment = "/project/configuration[name='"+configName+"']/settings[name='ILINK']/data/option[name='IlinkRawBinarySegment']/state";
					NodeList nodeList3 = (NodeList) xPath.compile(path2IlinkRawBinarySegment).evaluate(projDoc, XPathConstants.NODESET);;
					if ( nodeList3 != null && nodeList3.getLength() > 0 ) {
						Node linkRawBinarySegmentNode = nodeList3.item(0);
						String linkRawBinarySegment = ((Element) linkRawBinarySegmentNode).getTextContent();
						if ( ! linkRawBinarySegment.equals("")) {
							linkOptions.put("IlinkRawBinarySegment", linkRawBinarySegment);
						}
					}
					String path2IlinkRawBinaryAlign = "/project/configuration[name='"+configName+"']/settings[name='ILINK']/data/option[name='IlinkRawBinaryAlign']/state";
					NodeList nodeList4 = (NodeList) xPath.compile(path2IlinkRawBinaryAlign).evaluate(projDoc, XPathConstants.NODESET);;
					if ( nodeList4 != null && nodeList4.getLength() > 0 ) {
						Node linkRawBinaryAlignNode = nodeList4.item(0);
						String linkRawBinaryAlign = ((Element) linkRawBinaryAlignNode).getTextContent();
						if ( ! linkRawBinaryAlign.equals("")) {
							linkOptions.put("IlinkRawBinaryAlign", linkRawBinaryAlign);
						}
					}
					String path2IlinkExtraOptions = "/project/configuration[name='"+configName+"']/settings[name='ILINK']/data/option[name='IlinkExtraOptions']/state";
					NodeList nodeList5 = (NodeList) xPath.compile(path2IlinkExtraOptions).evaluate(projDoc, XPathConstants.NODESET);;
					if ( nodeList5 != null && nodeList5.getLength() > 0 ) {
						Node linkExtraOptionsNode = nodeList5.item(0);
						String linkExtraOptions = ((Element) linkExtraOptionsNode).getTextContent();
						// Every $PROJ_DIR$ in the extra options is removed without putting a
						// folder in its place.
						linkExtraOptions = linkExtraOptions.replace("$PROJ_DIR$", "");
						if ( ! linkExtraOptions.equals("")) {
							linkOptions.put("IlinkExtraOptions", linkExtraOptions);
						}
					}
					// A configuration appears in the result only when at least one of its options
					// is non-empty.
					if ( ! linkOptions.isEmpty() ) {
						linkOptionsByConfig.put(configName, linkOptions);
					}
				}
				linkOptionsMap.put(projectName, linkOptionsByConfig);
			}
            return linkOptionsMap;
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        } catch (SAXException ex) {
			Logger.getLogger(IARParser.class.getName()).log(Level.SEVERE, null, ex);
		}
        return linkOptionsMap;
	}

	/**
	 * Get output type executable or library
	 * 
	 * @return : a map where the key represent the project name and the value
	 *         represent a map of project configuration that is represented by a
	 *         key to output type by its value
	 */
	@Override
	public Map<String, Map<String, String>> getOutPutType() {
		Map<String, Map<String, String>> outputTypeMap = new HashMap<String, Map<String, String>>();
		final DOMParser parser = newSecureDOMParser();
		try {
			for (String projectName:projectPathMap.keySet()) {
                String projPath = projectPathMap.get(projectName);
				Map<String, String> outputTypeByConfig = new HashMap<String, String>();
				InputStream inputStream = new FileInputStream(projPath);
				Reader reader = new InputStreamReader(inputStream, "UTF-8");
				InputSource is = new InputSource(reader);
				is.setEncoding("UTF-8");
				parser.parse(is);
				DocumentImpl document = (DocumentImpl) parser.getDocument();
				Node root = document.getDocumentElement();
				NodeIterator iterator = document.createNodeIterator(root, NodeFilter.SHOW_ELEMENT, new AllNodes(), true);
				Node current = iterator.nextNode();
				while (current != null) {
					String lst = null;
					String config = current.getNodeName();
					Node parent = current.getParentNode();
					String parent_name = parent.getNodeName();
					if (config.equals("configuration") && parent_name.equals("project")) {
						Node node = current.getFirstChild();
						node = node.getNextSibling();
						while (node.getNextSibling() != null) {
							String nodeName = node.getNodeName();
							if (nodeName.equals("settings")) {
								Node settingsChild = node.getFirstChild();
								String settingName = settingsChild.getNextSibling().getTextContent();
								if (settingName.equals("General")) {
									while (settingsChild.getNextSibling() != null) {
										String childName = settingsChild.getNextSibling().getNodeName();
										if (childName.equals("data")) {
											Node dataChild = settingsChild.getNextSibling().getFirstChild();
											while (dataChild.getNextSibling() != null) {
												String dataNodeName = dataChild.getNextSibling().getNodeName();
												if (dataNodeName.equals("option")) {
													Node optionChild = dataChild.getNextSibling().getFirstChild();
													String optionName = optionChild.getNextSibling().getTextContent();
													// The first element after the GOutputBinary name
													// holds the flag. Text 0 gives Executable; any other
													// text, including empty text, gives Library. A
													// configuration without the option maps to null.
													if (optionName.equals("GOutputBinary")) {
														optionChild = optionChild.getNextSibling();
														optionChild = optionChild.getNextSibling();
														Node dev = optionChild.getNextSibling();
														String dev1 = dev.getTextContent();
														if (dev1.equals("0")) {
															lst = "Executable";
														} else {
															lst = "Library";
														}
														break;
													}
												}
												dataChild = dataChild.getNextSibling();
											}
										}
										settingsChild = settingsChild.getNextSibling();
									}
									break;
								}
							}
							node = node.getNextSibling();
						}
						Node confNode = current.getFirstChild();
						String conf = confNode.getNextSibling().getTextContent();
						outputTypeByConfig.put(conf, lst);
					}
					current = iterator.nextNode();
				}
				outputTypeMap.put(projectName, outputTypeByConfig);
			}
			return outputTypeMap;
		} catch (SAXException | IOException e) {
			e.printStackTrace();
		}
		return outputTypeMap;
	}

	/**
	 * This method extracts the linker output file name from the project file 
	 * 
	 * @return : A Map where the key is associated to a string representing the config name 
	 * 			 and the value is associated to a string representing linker output 
	 * 			 file name
     * @throws FileNotFoundException 
     * @throws IOException 
	 */	
	@Override
	public Map<String, Map<String, String>> getOutputName() throws FileNotFoundException, IOException {
		Map<String, Map<String, String>> outputNameMap = new HashMap<String, Map<String, String>>();
        try {
			String path2outputFile = "/project/configuration/settings/data/option[name='IlinkOutputFile']/state";
			for (String projectName:projectPathMap.keySet()) {
                String projPath = projectPathMap.get(projectName);
				FileInputStream projFile = new FileInputStream(new File(projPath));
				Document projDoc = builder.parse(projFile);
				Map<String, String> outputNameByConfig = new HashMap<String, String>();
				NodeList nodeList = (NodeList) xPath.compile(path2outputFile).evaluate(projDoc, XPathConstants.NODESET);
				if ( nodeList != null && nodeList.getLength() > 0 ) {
					for (int i=0; i < nodeList.getLength(); i++) {
						Node outputFileNode = nodeList.item(i);
						String outName = ((Element) outputFileNode).getTextContent();
						// Four getParentNode steps from the state reach the configuration, as in
						// getSecure_nsclibPathMap.
						String configName = ((Element) outputFileNode.getParentNode().getParentNode().getParentNode().getParentNode()).getElementsByTagName("name").item(0).getTextContent();
						if ( ! configName.equals("") ) {
							outputNameByConfig.put(configName, outName);
						}
					}
				}
				outputNameMap.put(projectName, outputNameByConfig);
			}
            return outputNameMap;
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        } catch (SAXException ex) {
			Logger.getLogger(IARParser.class.getName()).log(Level.SEVERE, null, ex);
		}
        return outputNameMap;
	}
	
    /**
     * This method extracts the output directory from the project file 
     * 
     * @return : A Map where the key is associated to a string representing the config name 
     * 			 and the value represent a Map where the key is a string that represent the type 
     * 			 of the getOutputDirectory for example Exe and the value represent the output and the
     * 			 value is a string that represent the output directory
     * @throws FileNotFoundException 
     * @throws IOException 
	 */
	@Override
	public Map<String, Map<String, Map<String, String>>> getOutputDirectory() throws FileNotFoundException, IOException {
		Map<String, Map<String, Map<String, String>>> outputDirMap = new HashMap<String, Map<String, Map<String, String>>>();
        try {
			String path2outDir = "/project/configuration/settings/data/option[name='ExePath']/state";
			for (String projectName:projectPathMap.keySet()) {
                String projPath = projectPathMap.get(projectName);
				FileInputStream projFile = new FileInputStream(new File(projPath));
				Document projDoc = builder.parse(projFile);
				Map<String, Map<String, String>> outputDirByConfig = new HashMap<String, Map<String, String>>();
				NodeList nodeList = (NodeList) xPath.compile(path2outDir).evaluate(projDoc, XPathConstants.NODESET);
				if ( nodeList != null && nodeList.getLength() > 0 ) {
					for (int i=0; i < nodeList.getLength(); i++) {
						Node exePathNode = nodeList.item(i);
						String configName = ((Element) exePathNode.getParentNode().getParentNode().getParentNode().getParentNode()).getElementsByTagName("name").item(0).getTextContent();
						String outDir = ((Element) exePathNode).getTextContent();
						String secure = "0";
						if(secureMap.containsKey(projectName)) {
							secure = secureMap.get(projectName);
						}
						// For a project whose secure flag is "1", the executable folder is
						// replaced by the configuration name.
						if ( secure.equals("1") ) {
							outDir = configName;
						}
						Map<String, String> out = new HashMap<String, String>();
						out.put("Exe", outDir);
						// Scans the options that follow ExePath in the same data block. The scan
						// stops once both ObjPath and ListPath have been seen; empty values are
						// not stored.
						Node node = exePathNode.getParentNode().getNextSibling();
						boolean obj = false, list = false;
						while ( node != null ) {
							String opt = node.getNodeName();
							if ( opt.equals("option") ) {
								// Expects each option to hold its name as the second child, with
								// the value element two siblings later.
								Node n = node.getFirstChild().getNextSibling();
								String name = n.getTextContent();
								Node n1 = n.getNextSibling().getNextSibling();
								String state = n1.getNodeName();
								if ( name.equals("ObjPath") && state.equals("state") ) {
									obj = true;
									if ( ! n1.getTextContent().equals("") ) {
										out.put("Obj", n1.getTextContent());
									}
								}
								else if ( name.equals("ListPath") && state.equals("state") ) {
									list = true;
									if ( ! n1.getTextContent().equals("") ) {
										out.put("List", n1.getTextContent());
									}
								}
							}
							if (obj & list) {
								break;
							}
							node = node.getNextSibling();
						}
						if ( ! configName.equals("") ) {
							outputDirByConfig.put(configName, out);
						}
					}
				}
				outputDirMap.put(projectName, outputDirByConfig);
			}
            return outputDirMap;
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        } catch (SAXException ex) {
			Logger.getLogger(IARParser.class.getName()).log(Level.SEVERE, null, ex);
		}
        return outputDirMap;
	}
	
	
	/**
	 * Get the output converter format and output file for each configuration
	 */
	@Override
	public Map<String, Map<String, Vector<String>>> getOutputConvertor() throws IOException {
		Map<String, Map<String, Vector<String>>> ouputConvertorMap = new HashMap<String, Map<String, Vector<String>>>();
		final DOMParser parser = newSecureDOMParser();
		try {
			for (String projectName:projectPathMap.keySet()) {
                String projPath = projectPathMap.get(projectName);
				Map<String, Vector<String>> ouputConvertorByConfig = new HashMap<String, Vector<String>>();
				InputStream inputStream = new FileInputStream(projPath);
				Reader reader = new InputStreamReader(inputStream, "UTF-8");
				InputSource is = new InputSource(reader);
				is.setEncoding("UTF-8");
				parser.parse(is);
				DocumentImpl document = (DocumentImpl) parser.getDocument();
				Node root = document.getDocumentElement();
				NodeIterator iterator = document.createNodeIterator(root, NodeFilter.SHOW_ELEMENT, new AllNodes(), true);
				Node current = iterator.nextNode();
				while (current != null) {
					String config = current.getNodeName();
					Node parent = current.getParentNode();
					String parent_name = parent.getNodeName();
					if (config.equals("configuration") && parent_name.equals("project")) {
						Vector<String> outputConvertor = new Vector<String>();
						boolean foundOutformat = false;
						boolean foundOutfile = false;
						String format = "0";
						String outFile = "";
						Node node = current.getFirstChild();
						node = node.getNextSibling();
						while (node.getNextSibling() != null) {
							String nodeName = node.getNodeName();
							if (nodeName.equals("settings")) {
								Node settingsChild = node.getFirstChild();
								String settingName = settingsChild.getNextSibling().getTextContent();
								// Only the OBJCOPY settings block is read.
								if (settingName.equals("OBJCOPY")) {
									while (settingsChild.getNextSibling() != null) {
										String childName = settingsChild.getNextSibling().getNodeName();
										if (childName.equals("data")) {
											Node dataChild = settingsChild.getNextSibling().getFirstChild();
											while (dataChild.getNextSibling() != null) {
												String dataNodeName = dataChild.getNextSibling().getNodeName();
												if (dataNodeName.equals("option")) {
													Node optionChild = dataChild.getNextSibling().getFirstChild();
													String optionName = optionChild.getNextSibling().getTextContent();
													if (optionName.equals("OOCOutputFormat")) {
														optionChild = optionChild.getNextSibling();
														optionChild = optionChild.getNextSibling();
														Node node4 = optionChild.getNextSibling();
														// The format becomes Hex or Bin only when the first
														// element after the name reads 3 and the next
														// element reads 1 or 3, respectively. Every other
														// combination keeps 0.
														if(node4.getTextContent().equals("3")) {
															node4 = node4.getNextSibling();
															node4 = node4.getNextSibling();
															if(node4.getTextContent().equals("1")) {
																format = "Hex";
															}
															else if(node4.getTextContent().equals("3")) {
																format = "Bin";
															}
														}
														foundOutformat = true;
													}
													else if (optionName.equals("OOCOutputFile")) {
														optionChild = optionChild.getNextSibling();
														optionChild = optionChild.getNextSibling();
														Node node4 = optionChild.getNextSibling();
														outFile = node4.getTextContent();
														foundOutfile = true;
													}
													// The pair is appended once both options have been
													// seen, format first and then file. A configuration
													// missing either option maps to an empty vector.
													if (foundOutformat & foundOutfile) {
														outputConvertor.add(format);
														outputConvertor.add(outFile);
														break;
													}
												}
												dataChild = dataChild.getNextSibling();
											}
										}
										settingsChild = settingsChild.getNextSibling();
									}
									break;
								}
							}
							node = node.getNextSibling();
						}
						Node confNode = current.getFirstChild();
						String conf = confNode.getNextSibling().getTextContent();
						ouputConvertorByConfig.put(conf, outputConvertor);
					}
					current = iterator.nextNode();
				}
				ouputConvertorMap.put(projectName, ouputConvertorByConfig);
			}
			return ouputConvertorMap;
		} catch (SAXException | IOException e) {
			e.printStackTrace();
		}
		return ouputConvertorMap;
	}
	

	/**
	 * Get the workspace files
	 * @return : A vector of string representing workspace files
	 */
	@Override
	public Vector<String> getWorkSpaceFiles() {
		Vector<String> vect = new Vector<>();
		final DOMParser parser = newSecureDOMParser();
		try {
                InputStream inputStream = new FileInputStream(inputFile);
                Reader reader = new InputStreamReader(inputStream, "UTF-8");
                InputSource is = new InputSource(reader);
                is.setEncoding("UTF-8");
                // Parses the input file itself, so a workspace file is expected. Errors are only
                // printed.
                parser.parse(is);
			} catch (SAXException | IOException e) {
				e.printStackTrace();
			}
		DocumentImpl document = (DocumentImpl) parser.getDocument();
		Node root = document.getDocumentElement();
		NodeIterator iterator = document.createNodeIterator(root, NodeFilter.SHOW_ELEMENT, new AllNodes(), true);
		Node current = iterator.nextNode();
		while (current != null) {
			String config = current.getNodeName();
			// Every path child of every project element is collected as raw text, with workspace
			// macros and backslashes left in place.
			if (config.equals("project")) {
					Node node = current.getFirstChild();
					node = node.getNextSibling();
					while (node != null) {
						String nodeName = node.getNodeName();
						if (nodeName.equals("path")) {
							String settingName = node.getTextContent();
							vect.add(settingName);
						}
						node = node.getNextSibling();
					}
			}
			current = iterator.nextNode();
		}
		return vect;	
	}

	/**
	 * Get projects files exclusion context
	 * 
	 * @return : this map contains the corresponding files exclusion context
	 *         given by its filepath and 
	 *         its name with its associated properties such as associated C
	 *         standard or other properties
	 *         files inclusion that are in a given context
	 */
	@SuppressWarnings("unused")
    @Override
	public Map<String, Vector<Vector<String>>> getFiles() throws IOException {
	    
	    Vector<String> includes = new Vector<>();
		Vector<String> emptyValue = new Vector<>();
		Vector<String> flagList = new Vector<>();
		Vector<String> excludedValue = new Vector<>();
		Vector<String> notExcludedValue = new Vector<>();
		notExcludedValue.add("Notexcluded");
		excludedValue.add("excluded");
		emptyValue.add("");
		// For each file and configuration, props collects an exclusion flag followed by the
		// include and define lists from getOtherProperties.
		Vector<Vector<String>> props = new Vector<>();
		Vector<Vector<String>> excludedProps = new Vector<>();
		Vector<Vector<String>> notExcludedProps = new Vector<>();
		notExcludedProps.add(notExcludedValue);
		excludedProps.add(excludedValue);
		Map<String, Vector<Vector<String>>> filesMap = new HashMap<>();
		DOMParser parser = newSecureDOMParser();
		try {
			// Only the first project from projectPathMap is read. Configurations and the language
			// entry are taken for the first name in projects.
			String projFile = projectPathMap.entrySet().iterator().next().getValue();
			InputStream inputStream = new FileInputStream(projFile);
			Reader reader = new InputStreamReader(inputStream, "UTF-8");
			InputSource is = new InputSource(reader);
			is.setEncoding("UTF-8");
			parser.parse(is);
			DocumentImpl document = (DocumentImpl) parser.getDocument();
			Node root = document.getDocumentElement();
			NodeIterator iterator = document.createNodeIterator(root, NodeFilter.SHOW_ELEMENT, new AllNodes(), true);
			Node current = iterator.nextNode();
			while (current != null) {
				Vector<String> lst = new Vector<>();
				String value = "";
				String nodeName = current.getNodeName();
				// Each group element is handled in turn. Its name is its first element child, and
				// an excluded child of the group applies to all of its files.
				if (nodeName.equals("group")) {
					String parent = "";
					Node node_parent = current.getParentNode();
					Node grp_parent = node_parent;
					Node node1 = current.getFirstChild();
					String grp1 = node1.getNextSibling().getTextContent();
					Node exclnode = null;
					// Walks the group's children. An excluded child is remembered, and each file
					// child is processed against it.
					while (node1.getNextSibling() != null) {
						String childName = node1.getNextSibling().getNodeName();
						if (childName.equals("excluded")) {
							exclnode = node1.getNextSibling();
						} else if (childName.equals("file")) {
							// The ancestor group names are joined with backslashes, outermost
							// first, with spaces removed. grp_parent reaches null after the first
							// file, so later files of the same group reuse the parent string
							// already built.
							while (grp_parent != null ) {
								String name1 = grp_parent.getNodeName();
								if (name1.equals("group")) {
									String curr_par = grp_parent.getFirstChild().getNextSibling().getTextContent();
									if (!curr_par.equals("") && !parent.equals("")) {
										parent = curr_par + "\\" + parent;
									}
									if (!curr_par.equals("") && parent.equals("")) {
										parent = curr_par;
									}
									parent = parent.replaceAll(" ", "");
								}
								grp_parent = grp_parent.getParentNode();
							}
							String inc = "";
							boolean skipConfigs = false;
							Node fileChild = node1.getNextSibling().getFirstChild();
							fileChild = fileChild.getNextSibling();
							if (fileChild != null) {
								String s1 = fileChild.getTextContent();
								String extension = Functions.getExtension(s1);
								// A .cpp file marks the first project as Cpp in the shared
								// language map.
								if ( extension.equals(".cpp") ){
									Map<String, String> languageByProject = new HashMap<>();
									languageByProject.put("LanguageName", "Cpp");
									language.put(projects.elementAt(0), languageByProject);
								}
								// Files whose name contains the startup prefix are not recorded.
								if (!s1.contains("startup_stm32")) {
									s1 = Functions.changeFileStructure(s1, '\\', Functions.getSeparator().charAt(0));
									String tail = null;
									// Worked example: file $PROJ_DIR$\..\Src\main.c in group User,
									// inside group App. After conversion, the tail from the last $
									// loses its first two characters and leaves the relative path,
									// so inc becomes App\User\ plus that path. Map keys are inc
									// followed by _ and a configuration name.
									if (s1.contains("$")) {
										tail = s1.substring(s1.lastIndexOf("$"));
									}
									grp1 = grp1.replaceAll(" ", "");
									String group = grp1;
									if (!parent.equals("")) {
										group = parent + "\\" + grp1;
									}
									if (tail == null && !s1.equals("")) {
										inc = group + "\\" + s1;
									} else if (tail != null && !s1.equals("")) {
										tail = tail.substring(1);
										tail = tail.substring(1);
										inc = group + "\\" + tail;
									}

									while (fileChild != null) {
										String inc2 = fileChild.getNodeName();
										// Collects the configuration names that exclude this file,
										// from the file's own excluded element or from the group's
										// when it has one. Only every other sibling is read.
										if (inc2.equals("excluded") || exclnode != null) {
											Node excludeChild = null;
											if (exclnode != null) {
												excludeChild = exclnode.getFirstChild();
											} else {
												excludeChild = fileChild.getFirstChild();
											}
											excludeChild = excludeChild.getNextSibling();
											while (excludeChild != null) {
												String exclude = excludeChild.getTextContent();
												if (!exclude.equals("")) {
													lst.add(exclude);
												}
												excludeChild = excludeChild.getNextSibling();
												if (excludeChild != null) {
													excludeChild = excludeChild.getNextSibling();
												}
											}
										}
										fileChild = fileChild.getNextSibling();
									}
									Node dataNode = node1.getNextSibling().getFirstChild();

									// For each excluded block, or for every child when the group
									// has exclusions, builds a property list stored under
									// inc_config. The list holds the excluded or NotExcluded flag,
									// then the lists from getOtherProperties.
									while (dataNode != null) {
										String excl = dataNode.getNodeName();
										if (excl.equals("excluded") || exclnode != null) {
											Node excludedChild = null;
											if (exclnode != null) {
												excludedChild = exclnode.getFirstChild();
											} else {
												excludedChild = dataNode.getFirstChild();
											}
											excludedChild = excludedChild.getNextSibling();
											String config = excludedChild.getTextContent();
											boolean isExcluded = false;
											for (int i = 0; i < lst.size(); i++) {
												if (lst.elementAt(i).equals(config)) {
													isExcluded = true;
													break;
												}
											}
											if (!config.equals("")) {
												value = inc + "_" + config;
											}

											Node excludedNode = dataNode.getFirstChild();

											if (isExcluded) {
												flagList.add("excluded");
											}
											else {
												flagList.add("NotExcluded");
											}
											props.add(flagList);
											flagList = new Vector<>();

											getOtherProperties(excludedNode, includes, props, emptyValue);
											if (!value.equals("")) {
												filesMap.put(value, props);
											}
											props = new Vector<>();
										}
										dataNode = dataNode.getNextSibling();
									}

									// Configurations that exclude the file but got no entry above
									// are mapped to the shared excluded list.
									for (int j = 0; j < lst.size(); j++) {
										boolean res = false;
										if (filesMap.containsKey(inc + "_" + lst.elementAt(j))) {
											res = true;
										}

										if (!res && !lst.elementAt(j).equals("") && !inc.equals("")) {
											value = inc + "_" + lst.elementAt(j);
											filesMap.put(value, excludedProps);
										}
									}
									lst = new Vector<>();

									if (!skipConfigs) {
										// Every configuration of the first project still without
										// an entry for this file is mapped to the shared
										// Notexcluded list. Each file with a non-empty inc
										// therefore ends up with one key per configuration.
										for (int i = 0; i < configs.get(projects.elementAt(0)).size(); i++) {
											boolean found = false;
											for (Map.Entry<String, Vector<Vector<String>>> it2 : filesMap.entrySet()) {
												if (it2.getKey().equals(inc + "_" + configs.get(projects.elementAt(0)).elementAt(i))) {
													found = true;
													break;
												}
											}
											if (!found && !inc.equals("")) {
												filesMap.put((inc + "_" + configs.get(projects.elementAt(0)).elementAt(i)), notExcludedProps);
											}
										}
									}
								}
							}

						}
						node1 = node1.getNextSibling();
					}
				}
				current = iterator.nextNode();
			}
			return filesMap;
        } catch (SAXException | IOException e) {
            e.printStackTrace();
        }
        return filesMap;
	}

	/**
	 * Get the compiler and the linker that are used
	 * 
	 * @return : null, not provided by this parser
	 */
	@Override
	public String getCompilerLinker() {
		return null;
	}

	/**
	 * Get if the IDE is migrated or not
	 * 
	 * @return : null, not provided by this parser
	 */
	@Override
	public String getIsMigrated() {
		return null;
	}

	/**
	 * Get the destination IDEs
	 * 
	 * @return : null, not provided by this parser
	 */
	@Override
	public Vector<String> getDestinations() throws IOException {
		return null;
	}

    
    
    /*
     * private methods
     */
	
	private void getOtherProperties(Node startNode, Vector<String> otherIncludes, Vector<Vector<String>> props, Vector<String> emptyValue) throws DOMException {
		// Follows the sibling chain from startNode to the first ICCARM settings block and returns
		// after handling it. CCIncludePath2 values are appended to props as a new list, preceded
		// by an empty placeholder when props holds only the flag. CCDefines values are appended to
		// props as a further list.
		Node settingChild;
		while (startNode != null) {
			String nodeName = startNode.getNodeName();
			if (nodeName.equals("settings")) {
				settingChild = startNode.getFirstChild();
				settingChild = settingChild.getNextSibling();
				String settingName = settingChild.getTextContent();
				if (settingName.equals("ICCARM")) {
					while (settingChild.getNextSibling() != null) {
						String childName = settingChild.getNextSibling().getNodeName();
						if (childName.equals("data")) {
							Node dataChild = settingChild.getNextSibling().getFirstChild();
							while (dataChild.getNextSibling() != null) {
								String dataNodeName = dataChild.getNextSibling().getNodeName();
								if (dataNodeName.equals("option")) {
									Node optionChild = dataChild.getNextSibling().getFirstChild();
									String optionName = optionChild.getNextSibling().getTextContent();
									switch (optionName) {
										case "CCIncludePath2":
												otherIncludes = new Vector<>();
												while (optionChild.getNextSibling() != null) {
													optionChild = optionChild.getNextSibling();
													optionChild = optionChild.getNextSibling();
													if (optionChild.getNextSibling() != null) {
														Node inc = optionChild.getNextSibling();
														String inc1 = inc.getTextContent();
														otherIncludes.add(inc1);
													}
												}
												if (props.size() == 1) {
													props.add(emptyValue);
												}
												props.add(otherIncludes);
											break;
										case "CCDefines":

												otherIncludes.clear();

												while (optionChild.getNextSibling() != null) {
													optionChild = optionChild.getNextSibling();
													optionChild = optionChild.getNextSibling();
													if (optionChild.getNextSibling() != null) {
														Node inc = optionChild.getNextSibling();
														String inc1 = inc.getTextContent();
														otherIncludes.add(inc1);

													}
												}
												props.add(otherIncludes);


											break;
									}
								}
								dataChild = dataChild.getNextSibling();
							}
						}
						settingChild = settingChild.getNextSibling();
					}
					return;
				}
			}
			startNode = startNode.getNextSibling();
		}
	}

	/**
	 * Reads the input file itself and maps each configuration to a core name from its
	 * GFPUCoreSlave state. The values 34, 36, 38, 39 and 40 map to the names in the switch; any
	 * other value leaves null, and the last state read wins.
	 */
	public Map<String, String> getCPU() {
		Map<String, String> m1 = new HashMap<>();

		final DOMParser parser = newSecureDOMParser();
		try {

			InputStream inputStream = new FileInputStream(inputFile);
			Reader reader = new InputStreamReader(inputStream, "UTF-8");
			InputSource is = new InputSource(reader);
			is.setEncoding("UTF-8");
			parser.parse(is);
		} catch (SAXException | IOException e) {
			e.printStackTrace();
		}
		DocumentImpl document = (DocumentImpl) parser.getDocument();
		Node root = document.getDocumentElement();
		NodeIterator iterator = document.createNodeIterator(root, NodeFilter.SHOW_ELEMENT, new AllNodes(), true);
		Node current = iterator.nextNode();
		while (current != null) {
			String lst = null;
			String config = current.getNodeName();
			Node parent = current.getParentNode();
			String parent_name = parent.getNodeName();
			if (config.equals("configuration") && parent_name.equals("project")) {
				Node node = current.getFirstChild();
				node = node.getNextSibling();
				while (node.getNextSibling() != null) {
					String nodeName = node.getNodeName();
					if (nodeName.equals("settings")) {
						Node settingsChild = node.getFirstChild();
						String settingName = settingsChild.getNextSibling().getTextContent();
						if (settingName.equals("General")) {
							while (settingsChild.getNextSibling() != null) {
								String childName = settingsChild.getNextSibling().getNodeName();
								if (childName.equals("data")) {
									Node dataChild = settingsChild.getNextSibling().getFirstChild();
									while (dataChild.getNextSibling() != null) {
										String dataNodeName = dataChild.getNextSibling().getNodeName();
										if (dataNodeName.equals("option")) {
											Node optionChild = dataChild.getNextSibling().getFirstChild();
											String optionName = optionChild.getNextSibling().getTextContent();
											if (optionName.equals("GFPUCoreSlave")) {
												while (optionChild.getNextSibling() != null) {
													String state = optionChild.getNodeName();
													if (state.equals("state")) {
														Node confNode = optionChild;
														String val = confNode.getTextContent();
														switch (val) {
															case "34":
																lst = "Cortex-M0";
																break;
															case "36":
																lst = "Cortex-M1";
																break;
															case "38":
																lst = "Cortex-M3";
																break;
															case "39":
																lst = "Cortex-M4";
																break;

															case "40":
																lst = "Cortex-M4F";
																break;
														}
													}
													optionChild = optionChild.getNextSibling();
												}
											}
										}
										dataChild = dataChild.getNextSibling();
									}
								}
								settingsChild = settingsChild.getNextSibling();
							}
							break;
						}
					}
					node = node.getNextSibling();
				}
				Node confNode = current.getFirstChild();
				String conf = confNode.getNextSibling().getTextContent();
				m1.put(conf, lst);
			}
			current = iterator.nextNode();
		}
		return m1;
	}

	/**
	 * Returns the parent of the first include that contains the CMSIS, Device and vendor folder
	 * sequence and ends in Include. For example, ../Drivers/CMSIS/Device/V/X/Include gives
	 * ../Drivers/CMSIS/Device/V/X. No match, or an empty vector, gives an empty string.
	 */
	public String getCmsisDriversPath(Vector<String> includes) throws IOException {
		if (!includes.isEmpty()) {
			for (int i = 0; i < includes.size(); i++) {
				String include = includes.elementAt(i);
				if (include.contains("CMSIS"+Functions.getSeparator()+"Device"+Functions.getSeparator()+"ST")) {
					String fileName = Functions.getFileName(include);
					if (fileName.equals("Include")) {
						return Functions.getParent(include);
					}
				}

			}
			return "";
		}
		return "";
	}


	@Override
	public String getHeapAndStack(String mem) throws IOException {
		String ret = "";
		Vector<String> linelts = new Vector<>();
		BufferedReader reader = null;
		if (!inputFile.equals("")) {
			reader = new BufferedReader(new FileReader(new File(inputFile)));
		}
		if (reader != null) {
			String line;
			while ((line = reader.readLine()) != null) {
				if (mem.equals("stack") && line.contains("__ICFEDIT_size_cstack__") && line.contains("define") && line.contains("symbol") && line.contains("=")) {
					String[] words = line.split(" ");
					for (int i = 0; i < words.length; i++) {
						linelts.add(words[i]);
					}
				}
				if (mem.equals("heap") && line.contains("__ICFEDIT_size_heap__") && line.contains("define") && line.contains("symbol") && line.contains("=")) {
					String[] words = line.split(" ");
					for (int i = 0; i < words.length; i++) {
						linelts.add(words[i]);
					}
				}
				if ( ! linelts.isEmpty() ) {
					ret = linelts.lastElement();
				}
			}
			return ret;
		}
		return ret;
	}

	@Override
	public String getFlashloader(String config) {
		String ret = "";
		final DOMParser parser = newSecureDOMParser();
		try {
			InputStream inputStream = new FileInputStream(inputFile);
			Reader reader = new InputStreamReader(inputStream, "UTF-8");
			InputSource is = new InputSource(reader);
			is.setEncoding("UTF-8");
			parser.parse(is);
		} catch (SAXException | IOException e) {
			e.printStackTrace();
		}
		DocumentImpl document = (DocumentImpl) parser.getDocument();
		Node root = document.getDocumentElement();
		NodeIterator iterator = document.createNodeIterator(root, NodeFilter.SHOW_ELEMENT, new AllNodes(), true);
		Node current = iterator.nextNode();
		while (current != null) {
			String conf = current.getNodeName();
			if (conf.equals("configuration")) {
				String confname = current.getFirstChild().getNextSibling().getTextContent();
				if (confname.equals(config)) {

					Node child = current.getFirstChild();

					while (child != null) {
						String nodeName = child.getNodeName();
						if (nodeName.equals("settings")) {
							String settingname = child.getFirstChild().getNextSibling().getTextContent();
							if (settingname.equals("C-SPY")) {
								Node node = child.getFirstChild();
								while (node != null) {
									String data = node.getNodeName();
									if (data.equals("data")) {
										Node node1 = node.getFirstChild();
										while (node1 != null) {
											String opt = node1.getNodeName();
											if (opt.equals("option")) {
												Node n = node1.getFirstChild().getNextSibling();
												String name = n.getTextContent();
												Node n1 = n.getNextSibling().getNextSibling();
												if (name.equals("FlashLoadersV3")) {
													return n1.getTextContent();
												}
											}
											node1 = node1.getNextSibling();
										}
									}
									node = node.getNextSibling();
								}
							}
						}
						child = child.getNextSibling();
					}
				}
			}
			current = iterator.nextNode();
		}
		return ret;
	}

	@Override
	public String getDDFfile(String config) {
		String ret = "";
		final DOMParser parser = newSecureDOMParser();
		try {
			InputStream inputStream = new FileInputStream(inputFile);
			Reader reader = new InputStreamReader(inputStream, "UTF-8");
			InputSource is = new InputSource(reader);
			is.setEncoding("UTF-8");
			parser.parse(is);
		} catch (SAXException | IOException e) {
			e.printStackTrace();
		}
		DocumentImpl document = (DocumentImpl) parser.getDocument();
		Node root = document.getDocumentElement();
		NodeIterator iterator = document.createNodeIterator(root, NodeFilter.SHOW_ELEMENT, new AllNodes(), true);
		Node current = iterator.nextNode();
		while (current != null) {
			String conf = current.getNodeName();
			if (conf.equals("configuration")) {
				String confname = current.getFirstChild().getNextSibling().getTextContent();
				if (confname.equals(config)) {
					Node child = current.getFirstChild();
					while (child != null) {
						String nodeName = child.getNodeName();
						if (nodeName.equals("settings")) {
							String settingname = child.getFirstChild().getNextSibling().getTextContent();
							if (settingname.equals("C-SPY")) {
								Node node = child.getFirstChild();
								while (node != null) {
									String data = node.getNodeName();
									if (data.equals("data")) {
										Node node1 = node.getFirstChild();
										while (node1 != null) {
											String opt = node1.getNodeName();
											if (opt.equals("option")) {
												Node n = node1.getFirstChild().getNextSibling();
												String name = n.getTextContent();
												Node n1 = n.getNextSibling().getNextSibling();
												if (name.equals("MemFile")) {
													return n1.getTextContent();
												}
											}
											node1 = node1.getNextSibling();
										}
									}
									node = node.getNextSibling();
								}
							}
						}
						child = child.getNextSibling();
					}
				}
			}
			current = iterator.nextNode();
		}
		return ret;
	}


	@Override
	public Map<String, Map<String, String>> getMainSourceRepo() throws IOException {
		Map<String, Map<String, String>> mainSourceRepoMap = new HashMap<>();
		try {
			for ( String projectName:projectPathMap.keySet() ) {
                String projPath = projectPathMap.get(projectName);
				Map<String, String> mainSourceRepoByConfig = new HashMap<>();
				String context = "";
				FileInputStream projFile = new FileInputStream(new File(projPath));
				Document projDoc = builder.parse(projFile);
				String path2config = "/project/configuration/name";
				NodeList configNodes = (NodeList) xPath.compile(path2config).evaluate(projDoc, XPathConstants.NODESET);
				if ( configNodes != null && configNodes.getLength() > 0 ) {
					for (int i=0; i < configNodes.getLength(); i++) {
						Node configNode = configNodes.item(i);
						String configName = ((Element) configNode).getTextContent();
						// Entries are made only for Multi-folder projects, so getProjectStructure
						// must have run first. Other projects get an empty inner map.
						if ( ! configName.equals("") && projectStructure.equals("Multi-folder") ) {
							// getTrustZone re-parses every project file once for each
							// configuration handled here.
							if( getTrustZone().equals("1") ) {
								// The folder is the text after the last underscore. App_NS gives
								// NS, stored as NonSecure when TrustZone is on, and App_S gives
								// Secure. A name with no underscore, such as Debug, is used whole
								// because lastIndexOf returns -1.
								context = configName.substring(configName.lastIndexOf("_")+1);
								mainSourceRepoByConfig.put(configName, context);
								if(context.equals("NS")) {
									context="NonSecure";
								}
								if (context.equals("S")) {									
									context="Secure";
								}						
								mainSourceRepoByConfig.put(configName, context);
							}
							else {
								context = configName.substring(configName.lastIndexOf("_")+1);
								mainSourceRepoByConfig.put(configName, context);
							}
						}
					}
				}
				mainSourceRepoMap.put(projectName, mainSourceRepoByConfig);
			}
		    return mainSourceRepoMap;
		} catch (XPathExpressionException e) {
		    e.printStackTrace();
		} catch (SAXException ex) {
			Logger.getLogger(IARParser.class.getName()).log(Level.SEVERE, null, ex);
		} 
		return mainSourceRepoMap;
	}

}
