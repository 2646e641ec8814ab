/*
 * Reads an XML project file, or a workspace file that lists several such project files, and
 * answers the Parser queries with maps keyed first by project name and then by configuration name,
 * taken from each Target's TargetName. The constructor resolves the project list and each
 * project's file path first, then the configurations, devices, CPU cores and other facts that
 * later queries reuse, so the order of construction is what makes the later queries work. Most
 * queries re-read each project file, either through XPath on the inherited builder or through a
 * Xerces DOMParser walk that starts at each TargetName element and steps across its following
 * siblings. CPU clock and debug interface come from a companion options file whose name is derived
 * from the project file name, and heap and stack sizes come from the assembly startup file listed
 * in the project. Queries that this format has no data for return null, or maps holding one empty
 * entry per project.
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
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.apache.xerces.dom.DocumentImpl;
import org.apache.xerces.dom.NodeIteratorImpl;
import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.traversal.NodeFilter;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import project.Group;
import project.IFile;
import project.IGroup;

import result.Result;

import selneRen.Families;

/**
 * Relies on state inherited from Parser: inputFile is the path given to the constructor,
 * projectPathMap maps each project name to the path of its project file, and builder, xPath,
 * xmlDocument, result, language and devicedb are used here without being created here. The
 * per-project maps assigned in the constructor are read back by later queries, so changing what
 * one of those getters returns also changes what those later queries see.
 */
public class KeilParser extends Parser{

    
    /**
     * Builds every cached map in one pass, and the order is a dependency chain: getProjects must
     * run first because it fills projectPathMap, which getConfigs, getDeviceName, getCpuCoreMap
     * and getSecure iterate. workspaceType must be assigned before getTrustZone compares it.
     * Moving a line above the getter that feeds it leaves the later getter working on an empty map
     * or on an unset workspaceType.
     */
    public KeilParser(String inFile , Result res) throws IOException {
        super(inFile,res);
        projects = getProjects();
        configs = getConfigs();
        workspaceType = getWorkspaceType();
        structuretype = getstructuretype();      
        // configDeviceMap and cpuCoreMap are not read during construction, but getCompiler reads
        // both, so getCompiler is meant to be called after the constructor has finished.
        configDeviceMap = getDeviceName();
        cpuCoreMap = getCpuCoreMap();
        dualAsSingleMap = getDualAsSingleMap();
        // getBootModeMap returns null, so right after construction bootModeMap is null and
        // getmacFiles passes an empty boot mode to Families.getmacFile.
        bootModeMap = getBootModeMap();
        // getSecure fills the secureMap field in place and returns that same object, so this
        // assignment keeps the reference it already had.
        secureMap = getSecure();
        // getThreadSafeStrategy likewise writes one empty map per project into
        // threadSafeStrategyMap and hands back the same field.
        threadSafeStrategyMap = getThreadSafeStrategy();
        trustzone = getTrustZone();
        
        
    }
    
    /**
     * Performs the same initialisation sequence, with the same ordering constraints, as the
     * constructor that takes a Result; only the superclass call differs.
     */
    public KeilParser(String inFile) throws IOException {
        super(inFile);
        projects = getProjects();
        configs = getConfigs();
        workspaceType = getWorkspaceType();
        structuretype = getstructuretype();       
        configDeviceMap = getDeviceName();
        cpuCoreMap = getCpuCoreMap();
        dualAsSingleMap = getDualAsSingleMap();
        bootModeMap = getBootModeMap();
        secureMap = getSecure();
        threadSafeStrategyMap = getThreadSafeStrategy();
        trustzone = getTrustZone();
    }

    @Override
    public String getWorkspaceType() throws IOException{
        // Any input path containing the substring "uvproj", which also covers names ending in
        // "uvprojx", is treated as a single project file. Every other input is treated as a
        // workspace, whose project entries getProjects reads through XPath.
        if(inputFile.contains("uvproj") )
            workspaceType = "Single-project";
        else
            workspaceType = "Multi-project";
        return workspaceType;

    }

    @Override
    public String getstructuretype() {
       return "";
    }

    @Override
    public String getProjectStructure() throws IOException {
        return "Single-folder";
    }
    
    @Override
    public Map<String,LinkedHashMap<String,LinkedHashMap<String,Vector<String>>>> getReservedMemoryRegions() throws IOException {
       return null;
    }

    @Override
    public String getWorkspacePath() throws IOException {
       // Takes the parent of the input file's parent, so for an input such as /w/app/sub/p.uvprojx
       // the workspace path is /w/app. The result is also stored in the workspacePath field.
       workspacePath = Functions.getParent(Functions.getParent(inputFile));
       return workspacePath;
    }

    @Override
    public String getTrustZone() throws IOException {
        // Multi-project workspaces report "1" and single project files report "0", so this flag
        // depends only on the kind of input file, not on anything inside the project.
        // workspaceType must already be set, which the constructor ensures by calling
        // getWorkspaceType first.
        if(workspaceType.equals("Multi-project"))
            return "1";
        else
            return "0";
    }

    @Override
    public HashMap<String, HashMap<String, String>> getHALDriverPath() throws IOException {
        // The HAL driver location is reported as the same per-project, per-configuration directory
        // map that getCmsisPath computes, so both queries return equal content.
        return getCmsisPath();
    }

    /**
     * Derives a directory for each project and configuration from the C include paths that
     * getCIncludes returns. The first include path that contains "CMSIS" and whose last segment is
     * "Include" is climbed upward, then prefixed with the input file's directory. A configuration
     * with no such include gets no entry, and a project whose configurations all lack one still
     * gets an empty inner map.
     */
    @Override
     public HashMap<String, HashMap<String, String>> getCmsisPath() throws IOException {
        HashMap<String,HashMap<String,String>> cmsisPathMap = new HashMap<>();
        String cmsisinc = "";
        Map<String, Map<String, Vector<String>>> includesMap = getCIncludes();
        if(!includesMap.isEmpty()){
            for(String projectName : includesMap.keySet()){
                HashMap<String,String> cmsisPathByConfig = new HashMap<>();
                for(String configName : includesMap.get(projectName).keySet()){
                    Vector<String> includes = includesMap.get(projectName).get(configName);
                    for (int i = 0;i < includes.size();i++){
                        String include =includes.elementAt(i); // return the element at index   
                        if(include.contains("CMSIS")){
                            String fileName = Functions.getFileName(include);
                            // Only a path whose final segment is exactly "Include" qualifies, so
                            // other CMSIS folders in the list are passed over until one ending in
                            // that name is found.
                            if(fileName.equals("Include")){
                                 // Paths that run through the Device vendor subtree tested here
                                 // sit three levels deeper than the plain case. For
                                 // .../CMSIS/Device/<vendor>/<family>/Include the four getParent
                                 // calls step back through family, vendor and Device to .../CMSIS.
                                 // A path such as .../CMSIS/Include reaches .../CMSIS with the
                                 // single call in the else branch, so both forms end at the same
                                 // CMSIS folder.
                                 if(include.contains("Device"+Functions.separator+"ST" )){
                                      cmsisinc=Functions.getParent(include);
                                      cmsisinc=Functions.getParent(cmsisinc);
                                      cmsisinc=Functions.getParent(cmsisinc);
                                      cmsisinc=Functions.getParent(cmsisinc);
                                 }else{
                                     cmsisinc=Functions.getParent(include);

                                 }  
                                 // The climbed path is still relative, so it is joined onto the
                                 // input file's directory. The include paths are therefore treated
                                 // as relative to the folder holding the input file.
                                 cmsisinc = Functions.getParent(inputFile)+Functions.separator+cmsisinc;
                                 cmsisPathByConfig.put(configName, cmsisinc);
                                 // Stops at the first qualifying include, so the order of the
                                 // IncludePath entries decides which directory wins when several
                                 // match.
                                 break;
                             } 
                        }
                    }

                }   
            cmsisPathMap.put(projectName, cmsisPathByConfig);
            }

        return cmsisPathMap;
        }
         return cmsisPathMap;
    }
    

    @Override
    public Vector<String> getProjects() throws IOException {
        Vector<String> projects_ = new Vector<>();
        // A single project file yields exactly one project, named after its file name without the
        // extension. For example, Blinky.uvprojx gives Blinky; getExtension includes the dot, as
        // the ".cpp" test in getFiles also assumes. The input path itself is recorded in
        // projectPathMap.
        if(inputFile.contains("uvproj")){
            String projName = Functions.getFileName(inputFile);
            projName = projName.replace(Functions.getExtension(projName),"");
            projects_.add(projName);
            projectPathMap.put(projName, inputFile);
        }else{
            try {
                // For a workspace, each PathAndName entry under a project element gives one
                // project, and the order of the returned vector follows the workspace file.
                String path2ProjectName = "/ProjectWorkspace/project/PathAndName";
                NodeList nodeList = (NodeList) xPath.compile(path2ProjectName).evaluate(xmlDocument, XPathConstants.NODESET);
                for(int i =0; i < nodeList.getLength(); i++){
                    String projectPath = nodeList.item(i).getTextContent();
                    
                    String parent_projectPath = Functions.getParent(projectPath);
                    // A project file in the workspace folder itself (parent ".") is kept as a bare
                    // file name. Otherwise the parent is reduced with Functions.getFile and placed
                    // in front of the file name, before the result is joined onto the workspace
                    // directory.
                    if(parent_projectPath.equals("."))
                        projectPath = Functions.getFileName(projectPath);
                    else
                        projectPath = Functions.getFile(parent_projectPath)+Functions.separator+Functions.getFileName(projectPath);
                    
                    String projectName = Functions.getFileName(projectPath).replace(Functions.getExtension(projectPath), "");
                    // projectPathMap receives the path joined onto the workspace file's directory;
                    // every later reader opens this path.
                    projectPath = Functions.getParent(inputFile)+Functions.separator+projectPath;
                    projects_.add(projectName);
                    projectPathMap.put(projectName, projectPath);
                }
            } catch (XPathExpressionException e) {
                e.printStackTrace();
            }
        }
        return projects_;
    }

    /**
     * Returns the shared language map. getFiles adds a Cpp entry for the first project to this map
     * when it meets a .cpp file, so its content depends on whether getFiles has already run.
     */
    @Override
    public Map<String, Map<String, String>> getLanguage() {
        return language;
    }

    /**
     * Chooses compiler V6 or V5 per project. The uAC6 flag is read from the first Target of each
     * project's own file.
     */
    @Override
    public Map<String, Map<String, String>> getCompiler() {
        // Each project file is parsed afresh and only the first uAC6 element in it is read, so all
        // configurations of a project share one compiler version. The result is one map per
        // project, holding the single key CompilerVersion.
        Map<String, Map<String, String>> compilerMap = new HashMap<>();
        try {
            for (String projectName : projects){
                Map<String, String> compilerByProject = new HashMap<>();
                String path2CompilerVersion = "/Project/Targets/Target/uAC6";
                // Project files are opened through projectPathMap, so every name in projects needs
                // a path there. An XPath, parse or IO failure stops the loop and returns the
                // projects handled so far.
                Document projDoc = builder.parse(new FileInputStream(new File(projectPathMap.get(projectName))));
                Node compilerVersionNode = ((NodeList) xPath.compile(path2CompilerVersion).evaluate(projDoc, XPathConstants.NODESET)).item(0);
                String compilerVersion = null;
                // A missing flag element, or any value other than "1", falls through to the
                // device-based decision below rather than settling on V5 outright.
                if(compilerVersionNode != null && compilerVersionNode.getTextContent().equals("1")){
                    compilerVersion = "V6";
                }else{
                    compilerVersion="V5";
                    // The device name is the value of whichever entry this project's HashMap in
                    // configDeviceMap yields first, so HashMap iteration order picks the
                    // configuration whose device decides.
                    String deviceName = configDeviceMap.get(projectName).entrySet().iterator().next().getValue();
                    String cpuCore = null;
                    // cpuCoreMap holds entries only for configurations whose device ends in _CM4
                    // or _CM7, with the values CM4 or CM7. For every other project, the core
                    // family is looked up through Families.getCPUFamiy in the device database.
                    if(cpuCoreMap.get(projectName) != null && !cpuCoreMap.get(projectName).isEmpty())
                        cpuCore = cpuCoreMap.get(projectName).entrySet().iterator().next().getValue();
                    else
                        cpuCore = Families.getCPUFamiy(deviceName , devicedb);
                    // V6 is forced when the core or one of the device-name prefixes listed here
                    // matches. Because cpuCoreMap values are CM4 or CM7, the core comparison can
                    // only succeed when the value came from the database lookup.
                    if(cpuCore.equals("Cortex-M33") || deviceName.startsWith("STM32N6") || deviceName.startsWith("STM32WL") || deviceName.startsWith("STM32U0") || deviceName.startsWith("STM32H7S") || deviceName.startsWith("STM32H7R") || deviceName.startsWith("STM32WB0")){
                        compilerVersion = "V6";
                    }
                }
                compilerByProject.put("CompilerVersion", compilerVersion);
                compilerMap.put(projectName, compilerByProject);
                
            }
            return compilerMap;
       
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        } catch (SAXException | IOException e) {
            e.printStackTrace();
        }
        return compilerMap;
    }
    
    /**
     * Reads the nSecure value of each project file and stores it under the project name,
     * defaulting to "0" when the element is absent. It writes into the existing secureMap field
     * and returns that same map.
     */
    @Override
    public Map<String, String> getSecure() throws IOException{
        try {
            for(String projectName: projectPathMap.keySet()){
                String projPath = projectPathMap.get(projectName) ;
                FileInputStream projFile = new FileInputStream(new File(projPath));
                Document projDoc = builder.parse(projFile);
                
                String path2secure = "/Project/Targets/Target/TargetOption/TargetArmAds/ArmAdsMisc/nSecure";
                // item(0) takes the first Target's value, so all configurations of a project share
                // one secure setting.
                Node secureNode = ((NodeList) xPath.compile(path2secure).evaluate(projDoc, XPathConstants.NODESET)).item(0);
                String secureVal = "0";
                if(secureNode != null)
                    secureVal = secureNode.getTextContent();
                secureMap.put(projectName, secureVal);
            }
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        }catch (SAXException ex) {
                Logger.getLogger(KeilParser.class.getName()).log(Level.SEVERE, null, ex);
            }
        return secureMap;
    }

    /**
     * Builds a tree of IGroup objects for each project, from the Target/Groups/Group entries of
     * every configuration. A group name containing "/" becomes nested groups, one level per path
     * segment. The tree is shared across configurations, so a group or file seen in several
     * configurations is stored once and records the configurations that exclude it. An XPath,
     * parse or IO failure ends the scan and returns the projects completed so far.
     */
    @Override
    public Map<String, Vector<IGroup>> getGroups() {
        Map<String, Vector<IGroup>> groupsMap = new HashMap<>();
        try {
            for(String projectName : configs.keySet()){
                Document projDoc = builder.parse(new FileInputStream(new File(projectPathMap.get(projectName))));
                Vector<IGroup> groups = new Vector<>();                
                for(String configName : configs.get(projectName)){
                    // The configuration name is placed between single quotes in the XPath
                    // predicate, which selects that Target's groups. The same prefix is extended
                    // below to reach group options and files.
                    String path2group = "/Project/Targets/Target[TargetName='"+configName+"']/Groups/Group";
                    NodeList groupNodes = (NodeList) xPath.compile(path2group).evaluate(projDoc, XPathConstants.NODESET);
                    for(int i =0; i < groupNodes.getLength(); i++){
                        Node groupNode = groupNodes.item(i);
                        String groupID = ((Element) groupNode).getElementsByTagName("GroupName").item(0).getTextContent();
                        //get group includeInBuild attribute
                        String includeInBuild_grp = "1";
                        // A group without an IncludeInBuild option counts as included ("1"). The
                        // lookup re-selects the group by its full name and takes item(0), so two
                        // groups with the same name in one Target share the first one's setting.
                        String path2IncludeInBuild_grp = path2group +"[GroupName='"+groupID+"']/GroupOption/CommonProperty/IncludeInBuild";
                        Node includeInBuildNode_grp = ((NodeList) xPath.compile(path2IncludeInBuild_grp).evaluate(projDoc, XPathConstants.NODESET)).item(0);
                        if(includeInBuildNode_grp != null)
                            includeInBuild_grp = includeInBuildNode_grp.getTextContent();
                        
                        // The full group name is split on "/" and rebuilt segment by segment. For
                        // example, "App/User/Core" visits the IDs "App", "App/User" and
                        // "App/User/Core", creating any that do not exist yet, so each level has
                        // its parent in place before insertGroup places it.
                        String[] groupID_Elts = groupID.split("/");
                        String groupID_ = "";                        
                        for(String groupName : groupID_Elts){
                            // Segments matching either marker tested here are left out of the
                            // rebuilt ID. When a segment is left out, the rebuilt ID can never
                            // equal the full name, so that group's files are not collected. A
                            // group whose name is a single skipped segment produces nothing at
                            // all.
                            if (groupName.equals("::CMSIS") | groupName.contains("MDK-ARM")) // To ignore ::CMSIS and MDK-ARM groups
                                continue;
                            //Build the group id to check existance of group in the already created groups
                            if(groupID_.equals("")){
                                groupID_ = groupName;
                            }else
                                groupID_ = groupID_+"/"+groupName;

                            // Searches the whole tree, not just the top level, because groups
                            // created for earlier Targets or earlier names may already hold this
                            // ID at any depth.
                            IGroup groupObj = groupExist(groupID_, groups);
                            if(groupObj == null){
                                groupObj = new Group();
                                groupObj.setName(groupName);
                                groupObj.setGroupID(groupID_);
                                insertGroup(groupObj, groups);
                            }
                            
                            // An excluded group marks the configuration on every level of its
                            // path: if "App/User" is excluded in Debug, both "App" and "App/User"
                            // list Debug. A second excluded group under "App" in the same
                            // configuration adds Debug to "App" again, because the Vector does not
                            // skip duplicates.
                            if(!includeInBuild_grp.equals("1")){
                                if(groupObj.getExcludedConfigs() == null)
                                    groupObj.setExcludedConfigs(new Vector<String>());
                                groupObj.getExcludedConfigs().add(configName);
                            }
                            //get group files
                            if(groupID_.equals(groupID)){
                                Vector<IFile> files = groupObj.getFiles();
                                if(files == null)
                                    files = new Vector<IFile>();
                                String path2files = path2group +"[GroupName='"+groupID+"']/Files/File";
                                NodeList fileNodes = (NodeList) xPath.compile(path2files).evaluate(projDoc, XPathConstants.NODESET);
                                if(fileNodes != null){
                                    for(int j=0; j<fileNodes.getLength(); j++){
                                        Node fileNode = fileNodes.item(j);
                                        String fileName = ((Element) fileNode).getElementsByTagName("FileName").item(0).getTextContent();
                                        //get file includeInBuild attribute
                                        String includeInBuild_file = "1";
                                        // File-level IncludeInBuild is looked up by file name
                                        // within this group and defaults to "1" when absent.
                                        String path2IncludeInBuild_file = path2files +"[FileName='"+fileName+"']/FileOption/CommonProperty/IncludeInBuild";
                                        Node includeInBuildNode_file = ((NodeList) xPath.compile(path2IncludeInBuild_file).evaluate(projDoc, XPathConstants.NODESET)).item(0);
                                        if(includeInBuildNode_file != null)
                                            includeInBuild_file = includeInBuildNode_file.getTextContent();
                                        //reuse the existing file object or create a new one
                                        IFile fileObj = null;
                                        // Files are matched by name only, so a file listed under
                                        // several configurations keeps the path and type from the
                                        // first configuration that listed it and collects
                                        // exclusions from all of them.
                                        for(IFile file : files){
                                            if(file.getName().equals(fileName)){
                                                fileObj = file;
                                                break;
                                            }
                                        }
                                        if(fileObj == null){
                                            fileObj =  new project.File();
                                            fileObj.setName(fileName);
                                            // A new File takes FilePath and FileType exactly as
                                            // written in the project, and the first element of
                                            // each tag name is used.
                                            fileObj.setPath(((Element) fileNode).getElementsByTagName("FilePath").item(0).getTextContent());
                                            fileObj.setType(((Element) fileNode).getElementsByTagName("FileType").item(0).getTextContent());
                                            files.add(fileObj);
                                        }
                                        // A file records each configuration in which
                                        // IncludeInBuild is anything other than "1", including
                                        // "2". getFiles, by contrast, treats "2" as included.
                                        if(!includeInBuild_file.equals("1")){
                                            if(fileObj.getExcludedConfigs() == null)
                                                fileObj.setExcludedConfigs(new Vector<String>());
                                            fileObj.getExcludedConfigs().add(configName);
                                        }

                                    }
                                }

                                // The list is written back only when it holds at least one file;
                                // otherwise the group's file list is left as it was.
                                if(!files.isEmpty())
                                    groupObj.setFiles(files);
                            }
                        }
                    }
                }
                // groups holds only top-level groups; deeper ones hang off their parents'
                // sub-group vectors.
                groupsMap.put(projectName, groups);
            }
            return groupsMap;
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        } catch (SAXException | IOException e) {
            e.printStackTrace();
        }
        return groupsMap;
    }

    /**
     * Depth-first search by group ID: each group is compared, and then its sub-groups are searched
     * recursively before moving on to the next sibling. The first match is returned, and null
     * means the ID is nowhere in the tree.
     */
    private IGroup groupExist(String groupID, Vector<IGroup> groups) {
        IGroup groupExist = null;
        for(IGroup grp : groups){
            if(grp.getGroupID().equals(groupID)){
                groupExist = grp;
                break;
            }else{
                if(grp.getSubGroups() != null)
                    groupExist = groupExist(groupID, grp.getSubGroups());
                if(groupExist != null)
                    break;
            }
        }
        return groupExist;
    }

    /**
     * A group whose name equals its ID has no "/" and goes to the top level. Otherwise the parent
     * ID is everything before the last "/", and the tree is searched for it. For "App/User/Core"
     * the parent ID is "App/User": the top-level "App" does not match, so the call recurses into
     * App's sub-groups, finds "App/User" and appends there, creating that sub-group vector on
     * first use.
     */
    private void insertGroup(IGroup groupObj, Vector<IGroup> groups) {
        String groupName = groupObj.getName();
        String groupID = groupObj.getGroupID();
        if(groupName.equals(groupID)){
            groups.add(groupObj);
        }else{
            // This null check ends the recursion at groups that have no sub-group vector yet.
            if(groups != null){
                String parentGrpID = groupID.substring(0, groupID.lastIndexOf("/"));
                for (IGroup grp : groups){
                    if(grp.getGroupID().equals(parentGrpID)){
                        if(grp.getSubGroups() == null){
                            Vector<IGroup> subGrps = new Vector<>();
                            grp.setSubGroups(subGrps);
                        }
                        grp.getSubGroups().add(groupObj);
                        // Returning right after the append adds the group once at this level.
                        // getGroups builds IDs prefix by prefix, so the parent has already been
                        // inserted before its child arrives.
                        return;
                    }else{
                        insertGroup(groupObj, grp.getSubGroups());
                    }
                }
            }
        }
    }
   
    
    @Override
    public Map<String, Map<String, Map<String, Vector<String>>>> getSourceEntries() {
        return null;
    }

    @Override
    public Map<String, Vector<String>> getFilesToRemove() {
        return null;
    }

    @Override
    public Map<String, Vector<String>> getSourceEntriesToRemove() throws IOException {
        return null;
    }

    /**
     * Collects every TargetName in each project file, in document order; these names are the
     * configuration keys used by the other per-configuration maps. An XPath or parse failure stops
     * the loop and returns the projects read so far, while an unreadable project file propagates
     * as an IOException.
     */
    @Override
    public Map<String, Vector<String>> getConfigs() throws FileNotFoundException, IOException {
        Map<String, Vector<String>> configsMap= new HashMap<>();
        try {
            String path2config = "/Project/Targets/Target/TargetName";
            for(String projectName : projectPathMap.keySet()){
                String projPath = projectPathMap.get(projectName);
                FileInputStream projFile = new FileInputStream(new File(projPath));
                Document projDoc = builder.parse(projFile);
                Vector<String> configsByProject = new Vector<>();
                NodeList configNodes = (NodeList) xPath.compile(path2config).evaluate(projDoc, XPathConstants.NODESET);
                for(int i=0; i<configNodes.getLength(); i++){
                    Node configNode = configNodes.item(i);
                    String configName = configNode.getTextContent();
                    configsByProject.add(configName);
                }
                configsMap.put(projectName, configsByProject);
            }
            return configsMap;
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        } catch (SAXException ex) {
            Logger.getLogger(KeilParser.class.getName()).log(Level.SEVERE, null, ex);
        }
        return configsMap;
    }
    

    /**
     * Maps each configuration to its device name, read from TargetOption/TargetCommonOption/Device
     * after the Target's TargetName. The suffixes "_CM4" and "_CM7" are removed, so names that
     * differ only by those suffixes map to the same device. A configuration without a Device
     * element maps to null.
     */
    @Override
    public Map<String, Map<String, String>> getDeviceName() {
        Map<String, Map<String, String>> deviceNameMap = new HashMap<>();
        DOMParser parser = new DOMParser();
        try {
            // The disallow-doctype-decl feature makes the parser reject any document that contains
            // a DOCTYPE. Such a file raises a SAXException, which is printed and ends the loop
            // with the projects read so far; the other DOMParser walks in this class behave the
            // same way.
            parser.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            for(String projectName: projectPathMap.keySet()){
                 String projPath = projectPathMap.get(projectName);
                 Map<String, String> deviceNameByConfig = new HashMap<>();
                 InputStream inputStream= new FileInputStream(projPath);
                 // The parser gets characters from this reader, so the file is decoded as UTF-8
                 // whatever encoding its XML header declares.
                 Reader reader = new InputStreamReader(inputStream,"UTF-8");

                 InputSource is = new InputSource(reader);
                 is.setEncoding("UTF-8");
                 parser.parse(is);
                 DocumentImpl document = (DocumentImpl)parser.getDocument();
                 // The walk starts at the document's last child, which is the root element when
                 // nothing such as a comment follows it.
                 Node root = document.getLastChild();

                 AllNodes allelements= new AllNodes();       
                 // The iterator visits the elements below the root in document order, with
                 // AllNodes passed as its filter. Each TargetName element reached starts one
                 // device lookup.
                 NodeIteratorImpl iterator = (NodeIteratorImpl)document.createNodeIterator(root, NodeFilter.SHOW_ELEMENT, allelements, true);
                 Node current = iterator.nextNode();
                    while(current != null )   
                    {        
                        String lst = null;                       
                        String N1= current.getNodeName();
                        if( N1.equals("TargetName"))
                        {

                            // In an indented file the DOM keeps whitespace text nodes between
                            // elements, so the siblings after TargetName alternate between text
                            // and element. This loop checks every sibling's name and stops before
                            // the last one, which in such a file is the whitespace before the
                            // closing Target tag.
                            Node dom1 = current.getNextSibling();
                            while (dom1.getNextSibling() != null)
                            {
                            String N = dom1.getNodeName();

                                 if( N.equals("TargetOption"))
                                 { 

                                    // Inside TargetOption, the code tests the name of the node
                                    // after dom2 rather than dom2 itself, because the first child
                                    // is a whitespace node. Once TargetCommonOption is found, only
                                    // that element is searched, and the break leaves the
                                    // TargetOption scan.
                                    Node dom2 = dom1.getFirstChild();
                                    while (dom2.getNextSibling() != null)
                                    {
                                        String s4= dom2.getNextSibling().getNodeName();
                                     if( s4.equals("TargetCommonOption"))
                                         {
                                          Node node1 =  dom2.getNextSibling();
                                          node1 = node1.getFirstChild();
                                          while (node1.getNextSibling() != null) 
                                            {
                                            String s3= node1.getNextSibling().getNodeName();
                                               if( s3.equals("Device"))
                                                  {
                                                    // The first Device element wins. A value such as
                                                    // "PartX_CM7" becomes "PartX", the same name as
                                                    // "PartX_CM4".
                                                    String value = node1.getNextSibling().getTextContent();
                                                    lst = value;
                                                    lst = lst.replace("_CM4", "");
                                                    lst = lst.replace("_CM7", "");
                                                    break;
                                                  }      
                                                node1 = node1.getNextSibling();
                                            }
                                          break;
                                        }       
                                    dom2 = dom2.getNextSibling();  
                                    }             
                                  }
                                 dom1 = dom1.getNextSibling();   
                        }
                            // The configuration key is the TargetName text, so if two Targets in
                            // one project share a name, the later one's device is kept.
                            String conf = current.getTextContent();
                            deviceNameByConfig.put(conf, lst);                        
                        }

                     current = iterator.nextNode();

                   }
                 deviceNameMap.put(projectName, deviceNameByConfig);
            }
            return deviceNameMap;

        } catch (SAXException | IOException e) {
           e.printStackTrace();
        }
        return deviceNameMap;
    }

    @Override
    public Map<String, Map<String, String>> getCpuCoreMap() throws IOException {
        Map<String, Map<String, String>> cpuMap = new HashMap<>();
        DOMParser parser = new DOMParser();
        try {
            parser.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            for(String projectName: projectPathMap.keySet()){
                 String projPath = projectPathMap.get(projectName);
                 Map<String, String> cpuByConfig = new HashMap<>();
                 InputStream inputStream= new FileInputStream(projPath);
                 Reader reader = new InputStreamReader(inputStream,"UTF-8");

                 InputSource is = new InputSource(reader);
                 is.setEncoding("UTF-8");
                 parser.parse(is);
                 DocumentImpl document = (DocumentImpl)parser.getDocument();
                 Node root = document.getLastChild();
                 AllNodes allelements= new AllNodes();       
                 NodeIteratorImpl iterator = (NodeIteratorImpl)document.createNodeIterator(root, NodeFilter.SHOW_ELEMENT, allelements, true);
                 Node current = iterator.nextNode();
                    while(current != null )   
                    {        
                        String lst = null;
                        String cpuCoreUser = "";
                        String N1= current.getNodeName();
                        if( N1.equals("TargetName"))
                        {

                            Node dom1 = current.getNextSibling();
                            while (dom1.getNextSibling() != null)
                            {
                            String N = dom1.getNodeName();

                                 if( N.equals("TargetOption"))
                                 { 

                                    Node dom2 = dom1.getFirstChild();
                                    while (dom2.getNextSibling() != null)
                                    {
                                        String s4= dom2.getNextSibling().getNodeName();
                                     if( s4.equals("TargetCommonOption"))
                                         {
                                          Node node1 =  dom2.getNextSibling();
                                          node1 = node1.getFirstChild();
                                          while (node1.getNextSibling() != null) 
                                            {
                                            String s3= node1.getNextSibling().getNodeName();
                                               if( s3.equals("Device"))
                                                  {
                                                    String value = node1.getNextSibling().getTextContent();
                                                    lst = value;
                                                    if(lst.endsWith("_CM4")){
                                                        cpuCoreUser = "CM4";
                                                        break;
                                                    }
                                                    if(lst.endsWith("_CM7")){
                                                        cpuCoreUser = "CM7";
                                                        break;
                                                    }
                                                    break;
                                                  }      
                                                node1 = node1.getNextSibling();
                                            }
                                          break;
                                        }       
                                    dom2 = dom2.getNextSibling();  
                                    }             
                                  }
                                 dom1 = dom1.getNextSibling();   
                        }
                            String conf = current.getTextContent();
                            if(!cpuCoreUser.equals("")){//Take only non single core devices
                                cpuByConfig.put(conf, cpuCoreUser);                           
                            }
                            
                        }

                     current = iterator.nextNode();

                   }
                 cpuMap.put(projectName, cpuByConfig);
            }
            return cpuMap;

        } catch (SAXException | IOException e) {
           e.printStackTrace();
        }
        return cpuMap;
    }

    @Override
    public Map<String, String> getDualAsSingleMap() throws IOException {
        // Returns the field unchanged; the constructor assigns dualAsSingleMap its own current
        // value, so this class does not derive it from the project file.
        return dualAsSingleMap;
    }


    /**
     * Reads the CPU clock of each configuration from the uvopt(x) file.
     */
    @Override
    public Map<String, Map<String, String>> getCpuClock() throws FileNotFoundException, IOException {
        Map<String, Map<String, String>> cpuClockMap = new HashMap<>();
        try {
            for(String projectName: projectPathMap.keySet()){
                String projPath = projectPathMap.get(projectName);
                // The options file name is derived by textual replacement on the path: a path
                // ending in "uvprojx" gets "uvoptx", and any other path gets "uvopt", so p.uvproj
                // becomes p.uvopt. The longer extension is tested first so that its trailing x is
                // kept. replaceAll changes every occurrence of the text in the path.
                if(projPath.endsWith("uvprojx"))
                    projPath = projPath.replaceAll("uvprojx", "uvoptx");
                else
                    projPath = projPath.replaceAll("uvproj", "uvopt");
                
                FileInputStream projFile = new FileInputStream(new File(projPath));
                Document projDoc = builder.parse(projFile);
                
                Map<String, String> cpuClockByConfig = new HashMap<>();
                // Configurations come from the configs map built in the constructor and are
                // matched against TargetName in the options file. A Target missing from the
                // options file, or an empty CLKADS value, leaves that configuration without an
                // entry.
                for(String conf : configs.get(projectName)){
                    String path2cpuClock = "/ProjectOpt/Target[TargetName='"+conf+"']/TargetOption/CLKADS";
                    Node cpuClockNode = ((NodeList) xPath.compile(path2cpuClock).evaluate(projDoc, XPathConstants.NODESET)).item(0);
                    if(cpuClockNode != null){
                        String cpuClock = cpuClockNode.getTextContent();
                        if(!cpuClock.equals(""))
                            cpuClockByConfig.put(conf, cpuClock);
                    }
                }
                cpuClockMap.put(projectName, cpuClockByConfig);
            }
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        }catch(SAXException ex) {
            Logger.getLogger(KeilParser.class.getName()).log(Level.SEVERE, null, ex);
        }
        return cpuClockMap;
    }

    @Override
    public Map<String, Map<String, String>> getBootModeMap() throws IOException{
        return null;
    }

    @Override
    public  Map<String, Map<String, String>> getSecure_nsclibPathMap() throws IOException {
        return null;
    }

    /**
     * Turns each configuration's Cpu description string from getCPU into memory regions keyed by
     * region name. Each region is stored as a vector [access, start address, size in KB], and
     * LinkedHashMap keeps the regions in the order their tokens appear. Tokens without RAM or ROM
     * are ignored.
     */
    @Override
    public Map<String, LinkedHashMap<String, LinkedHashMap<String, Vector<String>>>> getMemoryRegions() throws IOException {

       Map<String, LinkedHashMap<String , LinkedHashMap<String,Vector<String>>>> memRegMap = new HashMap<>();
       // getCPU re-parses the project files on each call, so the regions reflect the files at call
       // time rather than a cached value.
       Map<String, Map<String, String>> cpuMap = getCPU();
       for (String projectName : cpuMap.keySet()){
           LinkedHashMap<String , LinkedHashMap<String,Vector<String>>> memRegByConfig = new LinkedHashMap<>();
           for (String conf : cpuMap.get(projectName).keySet()){
                String cpu = cpuMap.get(projectName).get(conf);
                // Tokens are split on single spaces, so a region is recognised only when its whole
                // NAME(...) text contains no space.
                String[] cpuElts = cpu.split(" ");

                LinkedHashMap<String,Vector<String>> mem_tmp= new LinkedHashMap<>();
                for (String elt: cpuElts){
                   if (elt.contains("RAM") || elt.contains("ROM")){ // memory given as NAME(start-end) or NAME(start,size)

                         String memName = elt.substring(0, elt.indexOf("("));
                         elt = elt.replaceAll(memName+"\\(", "");
                         String startAdr = "", endAdr = "",  size="", sizeHex = "";
                         // Range form, worked through: "IRAM(0x20000000-0x2001FFFF)" gives the
                         // name IRAM, start 0x20000000 and end 0x2001FFFF. The inclusive span
                         // 0x20000 is 131072 bytes, so the size becomes "128". Integer division
                         // drops any remainder below 1 KB.
                         if (elt.contains("-")){
                            startAdr= elt.substring(0, elt.indexOf("-"));
                            elt = elt.replaceAll(startAdr+"-", "");
                            endAdr = elt.substring(0, elt.indexOf(")"));
                            long start = Long.parseLong(startAdr.replace("0x",""), 16);
                            long end = Long.parseLong(endAdr.replace("0x",""), 16);
                            long int_size = (end-start+1) / 1024;// in KB
                            size = Long.toString(int_size);
                         }else if(elt.contains(",")){
                            startAdr = elt.substring(0, elt.indexOf(","));
                            elt = elt.replaceAll(startAdr+",", "");
                            sizeHex = elt.substring(0, elt.indexOf(")")).replace("0x","");
                            size = Long.toString((Long.parseLong(sizeHex.trim(),16) + 1) / 1024) ; // in KB
                         }
                         Vector<String> memData = new Vector<>();
                         // The access string depends only on the region name: names containing RAM
                         // get "xrw", and all others get "rx". The start address is kept as
                         // written, including its 0x prefix.
                         if(memName.contains("RAM"))
                            memData.add("xrw");
                         else
                             memData.add("rx");
                         memData.add(startAdr);
                         memData.add(size);
                         mem_tmp.put(memName, memData);

                        }

                }
               memRegByConfig.put(conf, mem_tmp);
           }
           memRegMap.put(projectName, memRegByConfig);
       }
  
    return memRegMap;
    }


    @Override
    public Map<String, Map<String, Map<String, String>>> getMemoryUpdateInfo() {
        return null;
    }

    @Override
    public Map<String, Map<String, String>> getSmakLinkerFilePath() {
        return null;
    }

    @Override
    public Map<String, Map<String, String>> getForceLinkerUpdate() {
        Map<String, Map<String, String>> forceLinkerUpdateMap = new HashMap<>();
        // Each entry of the projects vector gets an empty map, so every project is present but no
        // configuration carries a value.
        for(String proj : projects)
            forceLinkerUpdateMap.put(proj, new HashMap<>());
        return forceLinkerUpdateMap;
    }

    @Override
    public Map<String, Map<String, String>> getRemoveIsrVector() {
        return null;
    }
    @Override
    public Map<String, Map<String, String>> getBootInfo() {
        return null;
    }

    @Override
    public Map<String, Map<String, String>> getOTA() {
        return null;
    }

    @Override
    public Map<String, Map<String, String>> getReInitLinker() {
        return null;
    }
    
    /**
     * Uses the same TargetName walk as getDeviceName, but reads the Cpu element of
     * TargetCommonOption instead of Device. The value is kept untouched and is null when the
     * element is missing; getMemoryRegions is its only caller here.
     */
    private  Map<String, Map<String, String>> getCPU() {
        Map<String, Map<String, String>> cpuMap = new HashMap<>();
        DOMParser parser = new DOMParser();
        try {
            parser.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            for(String projectName: projectPathMap.keySet()){
                
                 String projPath = projectPathMap.get(projectName);
                 Map<String, String> cpuByConfig = new HashMap<>();
                
                 InputStream inputStream= new FileInputStream(projPath);
                 Reader reader = new InputStreamReader(inputStream,"UTF-8");

                 InputSource is = new InputSource(reader);
                 is.setEncoding("UTF-8");
                 parser.parse(is);
                 DocumentImpl document = (DocumentImpl)parser.getDocument();
                 Node root = document.getLastChild();

                 AllNodes allelements= new AllNodes();       
                 NodeIteratorImpl iterator = (NodeIteratorImpl)document.createNodeIterator(root, NodeFilter.SHOW_ELEMENT, allelements, true);
                 Node current = iterator.nextNode();
                    while(current != null )   
                    {        
                        String lst = null;                      
                        String N1= current.getNodeName();
                        if( N1.equals("TargetName"))
                        {

                            Node dom1 = current.getNextSibling();
                            while (dom1.getNextSibling() != null)
                            {
                            String N = dom1.getNodeName();

                                 if( N.equals("TargetOption"))
                                 { 

                                    Node dom2 = dom1.getFirstChild();
                                    while (dom2.getNextSibling() != null)
                                    {
                                        String s4= dom2.getNextSibling().getNodeName();
                                     if( s4.equals("TargetCommonOption"))
                                         {
                                          Node node1 =  dom2.getNextSibling();
                                          node1 = node1.getFirstChild();
                                          while (node1.getNextSibling() != null) 
                                            {
                                            String s3= node1.getNextSibling().getNodeName();
                                               if( s3.equals("Cpu"))
                                                  {
                                                    String value = node1.getNextSibling().getTextContent();

                                                    lst = value;


                                                    break;
                                                  }      
                                                node1 = node1.getNextSibling();
                                            }
                                          break;
                                        }       
                                    dom2 = dom2.getNextSibling();  
                                    }             
                                  }
                                 dom1 = dom1.getNextSibling();   
                        }
                            String conf = current.getTextContent();
                            cpuByConfig.put(conf, lst);
                        }

                     current = iterator.nextNode();

                   }
                 cpuMap.put(projectName, cpuByConfig);
            }
            return cpuMap;

        } catch (SAXException | IOException e) {
           e.printStackTrace();
        }
        return cpuMap;
    }

    @Override
    public Map<String, HashMap<String, Vector<String>>> getStartupFiles(String destToolchain) throws IOException{
        Map<String, HashMap<String,Vector<String>>> startupFilesMap = null;
        // Uses a freshly parsed device map rather than configDeviceMap, and uses the directories
        // from getCmsisPath as the base for each startup file. It returns null, not an empty map,
        // when the device map has no project at all.
        Map<String, Map<String, String>> mcuMap = getDeviceName();
        if(mcuMap != null && !mcuMap.isEmpty()){
            startupFilesMap = new HashMap<>();
            Map<String, HashMap<String, String>> cmsisPathMap = getCmsisPath();
            for(String projectName:mcuMap.keySet()){
                HashMap<String,Vector<String>> startupFilesByConfig = new HashMap<>();
                for(String configName:mcuMap.get(projectName).keySet()){
                    String deviceName = mcuMap.get(projectName).get(configName);
                    // The base directory is the one getCmsisPath found for the same configuration,
                    // so each configuration's startup files are placed under its own include tree.
                    String startupParentPath = cmsisPathMap.get(projectName).get(configName);
                    try {
                        // Families.getStartupFile looks the device up in devicedb for the
                        // destination toolchain. Each returned name is appended to the base with
                        // the platform separator and then passed through changeFileStructure for
                        // both '/' and '\\', with the platform separator as the target, so
                        // separators from the database and from the project end up uniform.
                        Vector<String> startupFiles = Families.getStartupFile(deviceName, destToolchain , devicedb);
                        if(startupFiles != null){
                            Vector<String> startupFiles_fullPath = new Vector<String>();
                            for(String strp : startupFiles){
                                strp = startupParentPath +  Functions.getSeparator() + strp;
                                strp = Functions.changeFileStructure(strp, '/', Functions.getSeparator().charAt(0));
                                strp = Functions.changeFileStructure(strp, '\\', Functions.getSeparator().charAt(0));
                                startupFiles_fullPath.add(strp);
                            }
                            startupFilesByConfig.put(configName,startupFiles_fullPath);
                        }else{
                            System.out.println("No startup file defined in database for device "+deviceName);
                            result.AddWarning("No startup file defined in database for device "+deviceName);
                        }
                    } catch (XPathExpressionException ex) {
                        Logger.getLogger(FromScratchParser.class.getName()).log(Level.SEVERE, null, ex);
                    }

                }
                startupFilesMap.put(projectName,startupFilesByConfig);
            }
        return startupFilesMap;
        }

        return startupFilesMap;
    }

    @Override
    public Map<String, HashMap<String, Vector<String>>> getLinkerFiles(String destToolchain) throws IOException{
        Map<String, HashMap<String, Vector<String>>> linkerFilesMap= null;
        // Mirrors getStartupFiles, but takes the database from getDeviceDataBase, asks
        // Families.getLinkerFile, and leaves out, without a warning, any configuration for which
        // no linker file is returned.
        String db = getDeviceDataBase();
        Map<String, Map<String, String>> mcuMap = getDeviceName();

        if(mcuMap != null && !mcuMap.isEmpty()){
            linkerFilesMap= new HashMap<>();
            Map<String, HashMap<String, String>> cmsisPathMap = getCmsisPath();
            for(String projectName :mcuMap.keySet()){
                HashMap<String, Vector<String>> linkerFilesByConfig = new HashMap<>();
                for(String configName:mcuMap.get(projectName).keySet()){
                    String deviceName = mcuMap.get(projectName).get(configName);
                    String linkerParentPath = cmsisPathMap.get(projectName).get(configName);
                    try {
                        Vector<String>  linkerFiles= Families.getLinkerFile(deviceName, destToolchain, db);
                        if(linkerFiles != null){
                            Vector<String> linkerFiles_fullPath = new Vector<String>();
                            for(String linker : linkerFiles){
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
        return linkerFilesMap;
        }
        return linkerFilesMap;
    }

    @Override
    public Map<String, Map<String, String>> getMemoryAccessInterface() {
        // Every configuration listed in configs gets the value "1"; the project file is not
        // consulted.
        Map<String, Map<String, String>> memAccessMap = new HashMap<>();
        for(String projectName :configs.keySet()){
            Map<String, String> memAccessByConfig = new HashMap<>();
            for(String configName : configs.get(projectName))
                memAccessByConfig.put(configName, "1");
            memAccessMap.put(projectName, memAccessByConfig);
        }
        return memAccessMap;
    }

    @Override
    public Map<String, Map<String, Vector<String>>> getLinkAdditionalLibs() throws IOException {
        // No additional link libraries are read: each project from configs gets an empty
        // per-configuration map.
        Map<String, Map<String, Vector<String>>> linkAdLibsMap = new HashMap<>();
        for(String projectName :configs.keySet()){
            Map<String, Vector<String>> linkAdLibsByConfig = new HashMap<>();
            linkAdLibsMap.put(projectName, linkAdLibsByConfig);
        }
        return linkAdLibsMap;
    }

    @Override
    public Map<String, Map<String, String>> getTrustZoneLibName() throws IOException {
        // Each project likewise gets an empty map of trustzone library names, so no configuration
        // names one.
        Map<String, Map<String, String>> trustzoneLibNameMap = new HashMap<>();
        for(String projectName : configs.keySet()){
            Map<String, String> trustzoneLibNameByConfig = new HashMap<>();
            trustzoneLibNameMap.put(projectName, trustzoneLibNameByConfig);
        }
        return trustzoneLibNameMap;
    }

    @Override
    public Map<String,Map<String,String>> getDeviceBoard() throws IOException {
       return null;
    }
    
    /**
     * Fills configStartupMap on the first heap or stack query, then reads the heap size from each
     * configuration's startup file. Returns null when configStartupMap is still null or holds no
     * project; a configuration whose file is missing, or has no heap line, maps to null.
     */
    @Override
    public Map<String, Map<String,String>> getHeapSize() throws IOException {
        Map<String, Map<String, String>> heapSizeMap = null;
        if(configStartupMap == null){
            try {
                setConfigStartupMap();
            } catch (SAXException ex) {
                Logger.getLogger(IARParser.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        if(configStartupMap != null && !configStartupMap.isEmpty()){
            heapSizeMap = new HashMap<>();
            for(String projectName : configStartupMap.keySet()){
                Map<String, String> heapSizeByConfig = new HashMap<>();
                for(String configName : configStartupMap.get(projectName).keySet()){
                    String startupPath = configStartupMap.get(projectName).get(configName);
                    // The startup path is the FilePath text from the project, which may be empty;
                    // getHeapFromStartupFile returns null for a path that does not name an
                    // existing file.
                    String heapValue = getHeapFromStartupFile(startupPath);
                    heapSizeByConfig.put(configName, heapValue);
                }
                heapSizeMap.put(projectName, heapSizeByConfig);
            }
            return heapSizeMap;
        }
        return heapSizeMap;
    }

    /**
     * Shares configStartupMap with getHeapSize, so whichever of the two runs first builds it and
     * the other reuses it. Stack values come from getStackFromStartupFile, with the same null
     * rules.
     */
    @Override
    public Map<String, Map<String, String>> getStackSize() throws IOException {
        Map<String, Map<String, String>> stackSizeMap = null;
        if(configStartupMap == null){
            try {
                setConfigStartupMap();
            } catch (SAXException ex) {
                Logger.getLogger(IARParser.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        if(configStartupMap != null && !configStartupMap.isEmpty()){
            stackSizeMap = new HashMap<>();
            for(String projectName : configStartupMap.keySet()){
                Map<String, String> stackSizeByConfig = new HashMap<>();
                for(String configName : configStartupMap.get(projectName).keySet()){
                    String startupPath = configStartupMap.get(projectName).get(configName);
                    String stackValue = getStackFromStartupFile(startupPath);
                    stackSizeByConfig.put(configName, stackValue);
                }
                stackSizeMap.put(projectName, stackSizeByConfig);
            }
            return stackSizeMap;
        }
        return stackSizeMap;
    }

    /**
     * Returns the value of the first non-comment line containing both Heap_Size and EQU, or null
     * when the file is missing or has no such line. Existence is tested on the path as the project
     * gives it (joined to the input file's folder when bare). The read itself opens the bare file
     * name inside the input file's folder.
     */
    private String getHeapFromStartupFile(String startupFile) throws FileNotFoundException, IOException {
        String heap = null;
        BufferedReader reader = null;
        String line;
        // An empty result from Functions.getParent means the project stored a bare file name,
        // which is then taken as lying next to the input file.
        if(Functions.getParent(startupFile).equals("")){
            String linkerfullpath = Functions.getParent(inputFile);
            startupFile = linkerfullpath + Functions.separator + startupFile;
        }
        if(!startupFile.equals("") & new File(startupFile).isFile()){
                String projDir = Functions.getParent(inputFile);
                startupFile = Functions.getFileName(startupFile);
                startupFile = projDir+Functions.getSeparator()+ startupFile;
                reader = new BufferedReader(new FileReader(new File(startupFile)));
                if(reader != null){
                    while((line = reader.readLine()) != null){
                        // Lines starting with ';' are whole-line comments and are skipped before
                        // the keyword test.
                        if(line.matches("^;.*")) //to ignore comments line
                            continue;
                        if(line.contains("Heap_Size") && line.contains("EQU")){
                            // A trailing ';' comment is cut off, the line is split on whitespace,
                            // and the third word is the value. For example, "Heap_Size   EQU
                            // 0x00000200 ; size" becomes ["Heap_Size", "EQU", "0x00000200"] and
                            // yields "0x00000200". The symbol is expected as the first word of the
                            // line.
                            line = line.replaceFirst(";.*$", "");
                            String[] words = line.split("\\s+");
                            heap = words[2];
                            break;
                        }
                    }
                    reader.close();
                }
            
        }
        return heap;
    }
    
    /**
     * Performs the same lookup as getHeapFromStartupFile, matching the first non-comment line that
     * has Stack_Size and EQU and returning its third word, with the same path handling.
     */
    private String getStackFromStartupFile(String startupFile) throws FileNotFoundException, IOException {
        String stack = null;
        BufferedReader reader = null;
        String line;
        if(Functions.getParent(startupFile).equals("")){
            String linkerfullpath = Functions.getParent(inputFile);
            startupFile = linkerfullpath + Functions.separator + startupFile;
            
        }
        if(!startupFile.equals("") & new File(startupFile).isFile()){
                String projDir = Functions.getParent(inputFile);
                startupFile = Functions.getFileName(startupFile);
                startupFile = projDir+Functions.getSeparator()+ startupFile;
                reader = new BufferedReader(new FileReader(new File(startupFile)));
            if(reader != null){
                while((line = reader.readLine()) != null){
                    if(line.matches("^;.*")) //to ignore comments line
                        continue;
                    if(line.contains("Stack_Size") && line.contains("EQU")){
                        line = line.replaceFirst(";.*$", "");
                        String[] words = line.split("\\s+");
                        stack = words[2];
                        break;
                    }
                }
                reader.close();
            }

        }
        return stack;
    }


    
    /**
     * For each project and configuration, finds the first File inside a group whose name contains
     * the marker used in the query, and whose FileName contains the startup prefix used there, and
     * records its FilePath. A configuration with no match gets no entry. The map is created when
     * still null, and an XPath failure leaves it partly filled.
     */
    private void setConfigStartupMap() throws FileNotFoundException, SAXException, IOException {
        try {
            for(String projectName : projectPathMap.keySet()){
                Map<String, String> startupByConfig = new HashMap<>();
                String projPath = projectPathMap.get(projectName) ;
                FileInputStream projFile = new FileInputStream(new File(projPath));
                Document projDoc = builder.parse(projFile);
                for(String configName : configs.get(projectName)){
                    String path2Startup = "/Project/Targets/Target[TargetName='"+configName+"']/Groups/Group[contains(GroupName,'MDK-ARM')]/Files/File[contains(FileName,'startup_stm32')]/FilePath";
                    Node startupNode = ((NodeList) xPath.compile(path2Startup).evaluate(projDoc, XPathConstants.NODESET)).item(0);
                    if(startupNode != null){
                        String startupPath = ((Element) startupNode).getTextContent();
                        // An empty FilePath still gets an entry mapping to "". The warning is
                        // added once even if several projects or calls hit the same configuration,
                        // because the existing warnings are checked first.
                        if(startupPath.equals("") && !result.getWarnings().contains("No startup file is defined for configuration "+configName+". Can not get the heap & stack info"))
                            result.AddWarning("No startup file is defined for configuration "+configName+". Can not get the heap & stack info");
                        startupByConfig.put(configName, startupPath);
                    }
                }
                if(configStartupMap == null)
                    configStartupMap = new HashMap<>();
                configStartupMap.put(projectName, startupByConfig);
            }
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        }
    }
 
    /**
     * Reads the options file, with the same name derivation as getCpuClock, and for each
     * configuration takes the Name of the registry entry whose Key is selected in the query. The
     * second whitespace-separated token of that Name decides the interface: if it contains "2254"
     * the value is "SWD", otherwise "JTAG". A configuration without that entry, or with an empty
     * second token, is left out.
     */
    @Override
    public Map<String,Map<String,String>> getDebugProbe() throws FileNotFoundException, IOException {
        Map<String, Map<String, String>> debugProbeMap = new HashMap<>();
        String debugProbe;
        try {
            for(String projectName : projectPathMap.keySet()){
                String projPath = projectPathMap.get(projectName) ;
                if(projPath.endsWith("uvprojx"))
                    projPath = projPath.replaceAll("uvprojx", "uvoptx");
                else
                    projPath = projPath.replaceAll("uvproj", "uvopt");
                FileInputStream projFile = new FileInputStream(new File(projPath));
                Document projDoc = builder.parse(projFile);
                Map<String,String> debugProbeByConfig = new HashMap<>();
                for(String conf : configs.get(projectName)){
                   String path2DebugProbe = "/ProjectOpt/Target[TargetName='"+conf+"']/TargetOption/TargetDriverDllRegistry/SetRegEntry[Key='ST-LINKIII-KEIL_SWO']/Name";   
                   Node debugProbeNode = ((NodeList) xPath.compile(path2DebugProbe).evaluate(projDoc, XPathConstants.NODESET)).item(0);
                    if(debugProbeNode != null){
                        debugProbe = debugProbeNode.getTextContent().split("\\s+")[1];
                        if(!debugProbe.equals("")){
                            if(debugProbe.contains("2254"))
                                debugProbe = "SWD";
                            else
                                debugProbe = "JTAG";
                            debugProbeByConfig.put(conf, debugProbe);
                        }
                    }
                }
                debugProbeMap.put(projectName, debugProbeByConfig);
            }
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        }catch(SAXException ex) {
            Logger.getLogger(KeilParser.class.getName()).log(Level.SEVERE, null, ex);
        }
        return debugProbeMap;


    }
    
    /**
     * Walks each Target's TargetOption/TargetArmAds/Cads children for the Optim and oTime values
     * and combines them into one level string per configuration.
     */
    @Override
    public Map<String, Map<String, String>> getOptimization() {
        Map<String, Map<String, String>> optimizationMap = new HashMap<>();
        // opt1 and opt2 live for the whole method, so each Target's values overwrite the previous
        // Target's rather than starting from null.
        String opt1 = null ,opt2 = null; 
        DOMParser parser = new DOMParser();
        try {
            parser.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            for(String projectName: projectPathMap.keySet()){
                String projPath = projectPathMap.get(projectName);
                Map<String, String> optByConfig = new HashMap<>();
                
                InputStream inputStream= new FileInputStream(projPath);
                Reader reader = new InputStreamReader(inputStream,"UTF-8");
                InputSource is = new InputSource(reader);
                is.setEncoding("UTF-8");
                parser.parse(is);

                DocumentImpl document = (DocumentImpl)parser.getDocument();
                Node root = document.getLastChild();
                AllNodes allelements= new AllNodes();

                NodeIteratorImpl iterator = (NodeIteratorImpl)document.createNodeIterator(root, NodeFilter.SHOW_ELEMENT, allelements, true);
                Node current = iterator.nextNode();
                while(current != null ){    
                    String N1= current.getNodeName();
                    if( N1.equals("TargetName")){
                   
                    // Unlike getDeviceName, these loops test each node's own name rather than its
                    // next sibling's, and they do not break after a match, so every TargetOption,
                    // TargetArmAds and Cads sibling is scanned.
                    Node node1 = current.getNextSibling();
                    while (node1.getNextSibling() != null){
                        String N= node1.getNodeName();
                         if( N.equals("TargetOption")){ 
                            
                            Node node2 = node1.getFirstChild();
                            while (node2.getNextSibling() != null){
                                    String s4= node2.getNodeName();
                                     if( s4.equals("TargetArmAds")){
                                         
                                        Node node3 = node2.getFirstChild();
                                        while (node3.getNextSibling() != null){
                                        String s3= node3.getNodeName();
                                        if( s3.equals("Cads")){
                           
                                            Node node4 =  node3.getFirstChild();
                                            if(node4 != null){
                                                while (node4.getNextSibling() != null){
                                                String s41= node4.getNodeName();
                                                

                                                    switch(s41){

                                                        case "Optim": {
                                                             opt1 = node4.getTextContent();
                                                             break;

                                                           }

                                                        case "oTime": {
                                                             opt2 = node4.getTextContent(); 
                                                             break;

                                                           }
                                                    }
                                                node4 = node4.getNextSibling();
                                                }
                                            }
                                        }
                                        node3 = node3.getNextSibling();
                                     }
                                }
                                            
                                node2 = node2.getNextSibling();
                            }
                    }
                        node1 = node1.getNextSibling();
                }
                  String conf = current.getTextContent();
                  int opt;
                  // Optim "4" with oTime "1" gives level 5. Any other non-"0" Optim is used as it
                  // is, so Optim "4" with oTime "0" stays 4, and Optim "0" gives 0. The level is
                  // stored as a decimal string.
                  if (opt1.equals("4") && opt2.equals("1")){
                           opt= 5;
                  }else if (!opt1.equals("0")){                             
                             opt = Integer.parseInt(opt1);
                  }
                  else
                             opt = 0;
                  optByConfig.put(conf, Integer.toString(opt));
                    }
                    current = iterator.nextNode();
                }
                 optimizationMap.put(projectName, optByConfig);
            }
           return optimizationMap;
        } catch (SAXException | IOException e) {
            e.printStackTrace();
        }
        return optimizationMap;
    }
    
    /**
     * Writes one empty per-configuration map for each project in configs into the inherited
     * threadSafeStrategyMap field, replacing any earlier map for that project, and returns the
     * field.
     */
    @Override
    public Map<String, Map<String, String>> getThreadSafeStrategy() {
        for(String projectName : configs.keySet()){
            Map<String, String> threadSafeStrategyByConfig = new HashMap<>();
            threadSafeStrategyMap.put(projectName, threadSafeStrategyByConfig);
        }
        return threadSafeStrategyMap;
    }

    @Override
    public Map<String, HashMap<String, String>> getThreadSafeIDECFile(String destToolchain) throws IOException{
        return null;
    }

    @Override
    public Map<String, HashMap<String, String>> getThreadSafeIDEHFile() throws IOException {
        return null;
    }
    
    @Override
    public Map<String, HashMap<String, String>> getThreadSafeUserIncHFile() throws IOException {
        return null;
    }

    /**
     * Collects, for each Target, the Define text of Aads/VariousControls, split on ';' into one
     * vector per configuration. A Target without such a Define keeps an empty vector.
     */
    @Override
    public Map<String, Map<String, Vector<String>>> getADefines() {
        Map<String, Map<String, Vector<String>>> aDefinesMap = new HashMap<>();
        DOMParser parser = new DOMParser();
        try{
        parser.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        for(String projectName: projectPathMap.keySet()){
           String projPath = projectPathMap.get(projectName);
           Map<String, Vector<String>> aDefinesByConfig = new HashMap<>();
           
           InputStream inputStream= new FileInputStream(projPath);
           Reader reader = new InputStreamReader(inputStream,"UTF-8");

           InputSource is = new InputSource(reader);
           is.setEncoding("UTF-8");
           parser.parse(is);
           DocumentImpl document = (DocumentImpl)parser.getDocument();
           Node root = document.getLastChild();
           AllNodes allelements= new AllNodes();


           NodeIteratorImpl iterator = (NodeIteratorImpl)document.createNodeIterator(root, NodeFilter.SHOW_ELEMENT, allelements, true);
           Node current = iterator.nextNode();
           while(current != null ){       
            Vector<String> lst = new Vector<>();
            String N1= current.getNodeName();
            if( N1.equals("TargetName"))
            {

                 Node node1 = current.getNextSibling();

                 while (node1.getNextSibling() != null)
                 {
                     String N= node1.getNodeName();
                     if( N.equals("TargetOption"))
                    {                       
                        Node node2 = node1.getFirstChild();

                        while (node2.getNextSibling() != null)
                        {
                            String s4= node2.getNodeName();
                            if( s4.equals("TargetArmAds"))
                            {
                                Node node3 = node2.getFirstChild();
                                while (node3.getNextSibling() != null)
                                {
                                     String s3= node3.getNodeName();

                                     if( s3.equals("Aads"))
                                     {                           
                                        Node node4 = node3.getFirstChild();
                                        if (node4 != null){
                                        while (node4.getNextSibling() != null)
                                        {
                                        String s41= node4.getNodeName();
                                        if( s41.equals("VariousControls"))
                                            {
                                               Node node5 = node4.getFirstChild();
                                                // The first step moves from the leading whitespace
                                                // child to the first element. Together with the
                                                // second step at the bottom, the loop looks only at
                                                // element positions when children alternate with
                                                // whitespace text.
                                                while (node5.getNextSibling() != null)
                                                {
                                                   node5= node5.getNextSibling();
                                                   String s5 = node5.getNodeName();
                                                  if(s5.equals("Define")){

                                                     String value = node5.getTextContent();

                                                     // For example, "USE_X;DEBUG" yields USE_X and DEBUG.
                                                     // A trailing ';' adds no empty last item, because
                                                     // String.split drops trailing empty strings.
                                                     String[] incs = value.split(";");
                                                     for (int i = 0; i< incs.length; i++)
                                                     lst.add(incs[i]);
                                                   } 
                                                   // moves two siblings per step
                                                   node5 = node5.getNextSibling();
                                                }
                                            }
                                       node4 = node4.getNextSibling();
                                     }
                                         }

                                     }                      
                                 node3 = node3.getNextSibling();
                                }   
                            }
                            node2 = node2.getNextSibling();
                         }
                     }
             node1 = node1.getNextSibling();
            }
               String conf = current.getTextContent();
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
     * Uses the same walk over Cads instead of Aads. The result is also stored in
     * configCDefinesMap, including when a parse failure cut the scan short.
     */
    @Override
    public Map<String, Map<String, Vector<String>>> getCDefines() {
        Map<String, Map<String, Vector<String>>> cDefinesMap = new HashMap<>();
        DOMParser parser = new DOMParser();
        try {
            parser.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            for(String projectName: projectPathMap.keySet()){
                String projPath = projectPathMap.get(projectName);
                Map<String, Vector<String>> cDefinesByConfig = new HashMap<>();
                InputStream inputStream= new FileInputStream(projPath);
                Reader reader = new InputStreamReader(inputStream,"UTF-8");

                InputSource is = new InputSource(reader);
                is.setEncoding("UTF-8");
                parser.parse(is);
                DocumentImpl document = (DocumentImpl)parser.getDocument();
                Node root = document.getLastChild();
               
                AllNodes allelements= new AllNodes();
                NodeIteratorImpl iterator = (NodeIteratorImpl)document.createNodeIterator(root, NodeFilter.SHOW_ELEMENT, allelements, true);
                Node current = iterator.nextNode();
                while(current != null )   
                {        
                   Vector<String> lst = new Vector<>();
                   String N1= current.getNodeName();
                   if( N1.equals("TargetName"))
                   {
                       Node node1 = current.getNextSibling();
                       while (node1.getNextSibling() != null)
                       {
                           String N= node1.getNodeName();
                           if( N.equals("TargetOption"))
                           {
                               Node node2 = node1.getFirstChild();
                               while (node2.getNextSibling() != null)
                               {
                                   String s4= node2.getNodeName();
                                   if( s4.equals("TargetArmAds"))
                                   {
                                       Node node3 = node2.getFirstChild();
                                       while (node3.getNextSibling() != null)
                                       {
                                        String s3= node3.getNodeName();
                                        if( s3.equals("Cads"))
                                         {
                                            Node node4 = node3.getFirstChild();
                                            if (node4 != null){
                                                while (node4.getNextSibling() != null)
                                                {
                                                  String s41 = node4.getNodeName() ;
                                                  if( s41.equals("VariousControls"))
                                                  {
                                                       Node node5 = node4.getFirstChild();
                                                       while (node5.getNextSibling() != null)
                                                       {
                                                           node5 = node5.getNextSibling();
                                                           String s5 = node5.getNodeName();
                                                           if(s5.equals("Define")){
                                                                String value = node5.getTextContent();
                                                                // Comma is the default separator, but any ';' in the
                                                                // text switches to ';' splitting: "A,B" gives A and
                                                                // B, while "A;B,C" gives A and "B,C".
                                                                String[] incs = value.split(",");
                                                                if(value.contains(";"))
                                                                    incs = value.split(";");
                                                                lst.addAll(Arrays.asList(incs));

                                                            }                                          
                                                           // moves two siblings per step
                                                           node5 = node5.getNextSibling();
                                                       }                              
                                                  }
                                                  node4 = node4.getNextSibling();
                                                }
                                            }

                                         }

                                        node3 = node3.getNextSibling();                        
                                       }
                                   }
                               node2 = node2.getNextSibling();
                               }
                           }
                      node1 = node1.getNextSibling();
                      }
                       String conf = current.getTextContent();
                       cDefinesByConfig.put(conf, lst);
                   }
                   current = iterator.nextNode();
                }
                cDefinesMap.put(projectName, cDefinesByConfig);
              }
        } catch (SAXException | IOException e) {
            e.printStackTrace();
        }
        configCDefinesMap = cDefinesMap;
        return cDefinesMap;
    }
    
    /**
     * Collects the Aads include paths of each configuration, split on ';' and kept exactly as
     * written.
     */
    @Override
    public Map<String, Map<String, Vector<String>>> getAIncludes() {
        Map<String, Map<String, Vector<String>>> aIncludesMap = new HashMap<>();
        DOMParser parser = new DOMParser();
        try {
            parser.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            for(String projectName: projectPathMap.keySet()){
                String projPath = projectPathMap.get(projectName);
                Map<String, Vector<String>> aIncludesByConfig = new HashMap<>();
                InputStream inputStream= new FileInputStream(projPath);
                Reader reader = new InputStreamReader(inputStream,"UTF-8");
                InputSource is = new InputSource(reader);
                is.setEncoding("UTF-8");
                parser.parse(is);

                DocumentImpl document = (DocumentImpl)parser.getDocument();
                Node root = document.getLastChild();
                AllNodes allelements= new AllNodes();
                NodeIteratorImpl iterator = (NodeIteratorImpl)document.createNodeIterator(root, NodeFilter.SHOW_ELEMENT, allelements, true);
                Node current = iterator.nextNode();
                while(current != null )   
                {        
                   Vector<String> lst = new Vector<>();
                   String N1= current.getNodeName();
                   if( N1.equals("TargetName"))
                   {

                       Node node1 = current.getNextSibling();
                       while (node1.getNextSibling() != null)
                       {
                           String N= node1.getNodeName();
                           if( N.equals("TargetOption"))
                           {
                              Node node2 = node1.getFirstChild();
                              while (node2.getNextSibling() != null)
                              {                                               

                                  String s4= node2.getNodeName();
                                  if( s4.equals("TargetArmAds"))
                                  {
                                       Node node3 = node2.getFirstChild();
                                       while (node3.getNextSibling() != null)
                                       {
                                           String s3= node3.getNodeName();
                                           if( s3.equals("Aads"))
                                           {

                                               Node node4 = node3.getFirstChild();
                                               if (node4 != null){
                                               while (node4.getNextSibling() != null)
                                               {
                                                   String s41= node4.getNodeName();
                                                   if( s41.equals("VariousControls"))
                                                   {

                                                      Node node5 = node4.getFirstChild();
                                                      while (node5.getNextSibling() != null)
                                                      {
                                                         node5= node5.getNextSibling();
                                                         String s5 = node5.getNodeName();
                                                        if(s5.equals("IncludePath")){

                                                           String value = node5.getTextContent();
                                                           String[] incs = value.split(";");
                                                           for (int i = 0; i< incs.length; i++)
                                                               lst.add(incs[i]);
                                                         } 
                                                         // moves two siblings per step
                                                         node5 = node5.getNextSibling();
                                                     }
                                                   }
                                                   node4 = node4.getNextSibling();
                                                 }
                                               }

                                             }

                                             node3 = node3.getNextSibling();

                                           }

                                       }
                                  node2 = node2.getNextSibling();
                              }
                           }
                   node1 = node1.getNextSibling();
                   }   
                     String conf = current.getTextContent();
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
     * Collects the Cads include paths, split on ';', with each backslash converted to the platform
     * separator. getCmsisPath relies on this conversion when it tests for "Device" followed by the
     * separator.
     */
    @Override
    public Map<String, Map<String, Vector<String>>> getCIncludes() {
        Map<String, Map<String, Vector<String>>> cIncludesMap = new HashMap<>();
        DOMParser parser = new DOMParser();
        try {
            parser.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            for(String projectName: projectPathMap.keySet()){
                String projPath = projectPathMap.get(projectName);
                Map<String, Vector<String>> cIncludesByConfig = new HashMap<>();
                InputStream inputStream= new FileInputStream(projPath);
                Reader reader = new InputStreamReader(inputStream,"UTF-8");
                InputSource is = new InputSource(reader);
                is.setEncoding("UTF-8");
                parser.parse(is);
                DocumentImpl document = (DocumentImpl)parser.getDocument();
                Node root = document.getLastChild();
                AllNodes allelements= new AllNodes();
                NodeIteratorImpl iterator = (NodeIteratorImpl)document.createNodeIterator(root, NodeFilter.SHOW_ELEMENT, allelements, true);
                Node current = iterator.nextNode();
                while(current != null )   
                {        
                   Vector<String> lst = new Vector<>();
                   String N1= current.getNodeName();
                   if( N1.equals("TargetName"))
                   {
                       Node node1 = current.getNextSibling();
                       while (node1.getNextSibling() != null)
                       {
                           String N= node1.getNodeName();
                           if( N.equals("TargetOption"))
                           {
                              Node node2 = node1.getFirstChild();
                              while (node2.getNextSibling() != null)
                              {                           
                                  String s4= node2.getNodeName();
                                  if( s4.equals("TargetArmAds"))
                                  {
                                       Node node3 = node2.getFirstChild();
                                       while (node3.getNextSibling() != null)
                                       {
                                           String s3= node3.getNodeName();
                                           if( s3.equals("Cads"))
                                           {
                                               Node node4 = node3.getFirstChild();
                                               if (node4 != null){
                                               while (node4.getNextSibling() != null)
                                               {
                                                   String s41= node4.getNodeName();
                                                   if( s41.equals("VariousControls"))
                                                   {

                                                      Node node5 = node4.getFirstChild();
                                                      while (node5.getNextSibling() != null)
                                                      {
                                                         node5= node5.getNextSibling();
                                                         String s5 = node5.getNodeName();
                                                        if(s5.equals("IncludePath")){
                                                           String value = node5.getTextContent();
                                                           String val = value;
                                                          String[] incs = val.split(";");
                                                          for (int i = 0; i< incs.length; i++){
                                                              String include = incs[i];
                                                              include = Functions.changeFileStructure(include, '\\', Functions.getSeparator().charAt(0));
                                                              lst.add(include);
                                                          }

                                                         } 
                                                         // moves two siblings per step
                                                         node5 = node5.getNextSibling();
                                                     }
                                                   }
                                                   node4 = node4.getNextSibling();
                                                 }
                                               }

                                             }

                                             node3 = node3.getNextSibling();

                                       }

                              }
                              node2 = node2.getNextSibling();
                          }
                           }
                   node1 = node1.getNextSibling();
                  }   
                  String conf = current.getTextContent();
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
     * No LDefines are read; each project from configs gets an empty per-configuration map.
     */
    @Override
    public Map<String, Map<String, Vector<String>>> getLDefines() {
        Map<String, Map<String, Vector<String>>> lDefinesMap = new HashMap<>();
        for(String projectName : configs.keySet()){
            Map<String, Vector<String>> lDefinesByConfig = new HashMap<>();
            lDefinesMap.put(projectName, lDefinesByConfig);
        }
        return lDefinesMap;
    }

    /**
     * This and the following ToRemove queries give each project from configs an empty
     * per-configuration map, so no define or include path is marked for removal.
     */
    @Override
    public Map<String, Map<String, Vector<String>>> getADefinesToRemove() {
        Map<String, Map<String, Vector<String>>> aDefinesToRmMap = new HashMap<>();
        for(String projectName : configs.keySet()){
            Map<String, Vector<String>> aDefinesToRmByConfig = new HashMap<>();
            aDefinesToRmMap.put(projectName, aDefinesToRmByConfig);
        }
        return aDefinesToRmMap;
    }

    @Override
    public Map<String, Map<String, Vector<String>>> getCDefinesToRemove() {
        Map<String, Map<String, Vector<String>>> cDefinesToRmMap = new HashMap<>();
        for(String projectName : configs.keySet()){
            Map<String, Vector<String>> cDefinesToRmByConfig = new HashMap<>();
            cDefinesToRmMap.put(projectName, cDefinesToRmByConfig);
        }
        return cDefinesToRmMap;
    }

    @Override
    public Map<String, Map<String, Vector<String>>> getAIncludesToRemove() {
        Map<String, Map<String, Vector<String>>> aIncToRmMap = new HashMap<>();
        for(String projectName : configs.keySet()){
            Map<String, Vector<String>> aIncToRmByConfig = new HashMap<>();
            aIncToRmMap.put(projectName, aIncToRmByConfig);
        }
        return aIncToRmMap;
    }

    @Override
    public Map<String, Map<String, Vector<String>>> getCIncludesToRemove() {
        Map<String, Map<String, Vector<String>>> cIncToRmMap = new HashMap<>();
        for(String projectName : configs.keySet()){
            Map<String, Vector<String>> cIncToRmByConfig = new HashMap<>();
            cIncToRmMap.put(projectName, cIncToRmByConfig);
        }
        return cIncToRmMap;
    }

    @Override
    public Map<String, Map<String, Vector<String>>> getLDefinesToRemove() throws IOException {
        Map<String, Map<String, Vector<String>>> lDefinesToRmMap = new HashMap<>();
        for(String projectName : configs.keySet()){
            Map<String, Vector<String>> lDefinesToRmByConfig = new HashMap<>();
            lDefinesToRmMap.put(projectName, lDefinesToRmByConfig);
        }
        return lDefinesToRmMap;
    }

    /**
     * Pre-build commands are not read; each project gets an empty per-configuration map, and
     * getPostBuildCommands does the same.
     */
    @Override
    public Map<String, Map<String, String>> getPreBuildCommands() throws IOException {
        Map<String, Map<String, String>> preBuildCmdMap = new HashMap<>();
        for(String projectName : configs.keySet()){
            Map<String, String> preBuildCmdByConfig = new HashMap<>();
            preBuildCmdMap.put(projectName, preBuildCmdByConfig);
        }
        return preBuildCmdMap;
    }

    @Override
    public Map<String, Map<String, String>> getPostBuildCommands() throws IOException {
        Map<String, Map<String, String>> postBuildCmdMap = new HashMap<>();
        for(String projectName : configs.keySet()){
            Map<String, String> postBuildCmdByConfig = new HashMap<>();
            postBuildCmdMap.put(projectName, postBuildCmdByConfig);
        }
        return postBuildCmdMap;
    }

    /**
     * Reads each configuration's ScatterFile path as written in the project file. An empty or
     * missing ScatterFile leaves the configuration out, and a parse failure returns the projects
     * read so far.
     */
    @Override
    public Map<String, Map<String, String>> getLinkerFromProjectFile() throws IOException {
        Map<String, Map<String, String>> linkerFromProjMap = new HashMap<>();
        try {
            for(String projectName : projectPathMap.keySet()){
                String projPath = projectPathMap.get(projectName);
                FileInputStream projFile = new FileInputStream(new File(projPath));
                Document projDoc = builder.parse(projFile);
                Map<String, String> linkerByConfig = new HashMap<>();

                for(String conf : configs.get(projectName)){
                    String path2ScatterFile = "/Project/Targets/Target[TargetName='"+conf+"']/TargetOption/TargetArmAds/LDads/ScatterFile";
                   Node linkerNode = ((NodeList) xPath.compile(path2ScatterFile).evaluate(projDoc, XPathConstants.NODESET)).item(0);
                    if(linkerNode != null){
                        String linkerPath = linkerNode.getTextContent();
                        if(!linkerPath.equals("")){
                            linkerByConfig.put(conf, linkerPath);
                        }
                    }
                }
                linkerFromProjMap.put(projectName, linkerByConfig);
            }
            return linkerFromProjMap;
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        }catch(SAXException ex) {
            Logger.getLogger(KeilParser.class.getName()).log(Level.SEVERE, null, ex);
        }
        return linkerFromProjMap;
    }

    /**
     * Link options are not read; each project gets an empty per-configuration map.
     */
    @Override
    public Map<String, Map<String, Map<String, String>>> getLinkOptions() throws IOException {
        Map<String, Map<String, Map<String, String>>> linkOptionsMap = new HashMap<>();
        for(String projectName : configs.keySet()){
            Map<String, Map<String, String>> linkOptionsByConfig = new HashMap<>();
            linkOptionsMap.put(projectName, linkOptionsByConfig);
        }
        return linkOptionsMap;
    }

    /**
     * CreateExecutable "1" gives "Executable", and any other value gives "Library". A Target
     * without that element maps to null.
     */
    @Override
    public Map<String, Map<String,String>> getOutPutType() {
        Map<String, Map<String,String>> outputTypeMap = new HashMap<>();
        DOMParser parser = new DOMParser();
        try {
            parser.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            for(String projectName: projectPathMap.keySet()){
                String projPath = projectPathMap.get(projectName);
                Map<String, String> outputTypeByConfig = new HashMap<>();
                InputStream inputStream= new FileInputStream(projPath);
                Reader reader = new InputStreamReader(inputStream,"UTF-8");
                InputSource is = new InputSource(reader);
                is.setEncoding("UTF-8");
                parser.parse(is);
                DocumentImpl document = (DocumentImpl)parser.getDocument();
                Node root = document.getLastChild();
                AllNodes allelements= new AllNodes();
                NodeIteratorImpl iterator = (NodeIteratorImpl)document.createNodeIterator(root, NodeFilter.SHOW_ELEMENT, allelements, true);
                Node current = iterator.nextNode();
                while(current != null )   
                {        
                    String lst = null;
                    String N1= current.getNodeName();
                    if( N1.equals("TargetName"))
                    {
                        Node dom1 = current.getNextSibling();
                        while (dom1.getNextSibling() != null)
                        {
                            String N = dom1.getNodeName();
                            if( N.equals("TargetOption"))
                            { 
                                Node dom2 = dom1.getFirstChild();
                                while (dom2.getNextSibling() != null)
                                {
                                    String s4= dom2.getNextSibling().getNodeName();
                                     if( s4.equals("TargetCommonOption"))
                                     {
                                        Node node1 =  dom2.getNextSibling();
                                        node1 = node1.getFirstChild();
                                        while (node1.getNextSibling() != null) 
                                        {
                                            String s3= node1.getNextSibling().getNodeName();
                                           if( s3.equals("CreateExecutable"))
                                            {
                                                String value = node1.getNextSibling().getTextContent();
                                                if (value.equals("1"))
                                                    lst= "Executable";
                                                else
                                                    lst = "Library";
                            
                                                break;
                                            }      
                                            node1 = node1.getNextSibling();
                                        }
                                        break;
                                    }       
                                    dom2 = dom2.getNextSibling();  
                                }             
                            }
                            dom1 = dom1.getNextSibling();   
                        }
                         String conf = current.getTextContent();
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
     * Stores each configuration's OutputName. The scan over TargetCommonOption does not stop at
     * OutputName, so if a later element has the same name, its value overwrites the earlier one.
     */
    @Override
    public Map<String, Map<String,String>> getOutputName() {
        Map<String, Map<String,String>> outputNameMap = new HashMap<>();
        DOMParser parser = new DOMParser();
        try {
            parser.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            for(String projectName: projectPathMap.keySet()){
                String projPath = projectPathMap.get(projectName);
                Map<String,String> outputNameByConfig = new HashMap<>();
                InputStream inputStream= new FileInputStream(projPath);
                Reader reader = new InputStreamReader(inputStream,"UTF-8");
                InputSource is = new InputSource(reader);
                is.setEncoding("UTF-8");
                parser.parse(is);
                DocumentImpl document = (DocumentImpl)parser.getDocument();
                Node root = document.getLastChild();
                AllNodes allelements= new AllNodes();
                NodeIteratorImpl iterator = (NodeIteratorImpl)document.createNodeIterator(root, NodeFilter.SHOW_ELEMENT, allelements, true);
                Node current = iterator.nextNode();
                while(current != null )   
                {        
                    String N1= current.getNodeName();
                    // The text is read for every element visited, but it is used only when the
                    // element is a TargetName.
                    String conf = current.getTextContent();
                    if( N1.equals("TargetName")) {                           
                            Node dom1 = current.getNextSibling();
                            while (dom1.getNextSibling() != null){
                            String N = dom1.getNodeName();
                            if( N.equals("TargetOption")){ 
                                Node dom2 = dom1.getFirstChild();
                                while (dom2.getNextSibling() != null){
                                    String s4= dom2.getNextSibling().getNodeName();
                                     if( s4.equals("TargetCommonOption"))
                                     {
                                          Node node1 =  dom2.getNextSibling();
                                          node1 = node1.getFirstChild();
                                          while (node1.getNextSibling() != null) 
                                            {
                                            String s3= node1.getNextSibling().getNodeName();
                                               if( s3.equals("OutputName"))
                                                  {
                                                       String value =  node1.getNextSibling().getTextContent();
                                                       outputNameByConfig.put(conf, value);
                                                  }      
                                               node1 = node1.getNextSibling();
                                            }
                                          break;
                                        }       
                                    dom2 = dom2.getNextSibling();  
                                }             
                              }
                             dom1 = dom1.getNextSibling();   
                             }
                            }
                     
                    current = iterator.nextNode();
                    }
                    outputNameMap.put(projectName, outputNameByConfig);
                }
            return outputNameMap;
            } catch (SAXException | IOException e) {
                e.printStackTrace();
            }
            return outputNameMap;
    }

    /**
     * For each configuration, builds a small map with "Exe" from OutputDirectory and "List" from
     * ListingPath, leaving out empty values. A configuration whose TargetOption has a
     * TargetCommonOption always gets a map, which may be empty.
     */
    @Override
    public Map<String, Map<String,Map<String,String>>> getOutputDirectory() {
        Map<String, Map<String,Map<String,String>>> outputDirMap = new HashMap<>();
        DOMParser parser = new DOMParser();
        try {
           parser.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
           for(String projectName: projectPathMap.keySet()){
                 String projPath = projectPathMap.get(projectName);
                 Map<String, Map<String,String>> outputDirByConfig = new HashMap<>();
                 InputStream inputStream= new FileInputStream(projPath);
                  Reader reader = new InputStreamReader(inputStream,"UTF-8");
                 InputSource is = new InputSource(reader);
                 is.setEncoding("UTF-8");
                 parser.parse(is);
                 DocumentImpl document = (DocumentImpl)parser.getDocument();
                 Node root = document.getLastChild();
                 AllNodes allelements= new AllNodes();
                 NodeIteratorImpl iterator = (NodeIteratorImpl)document.createNodeIterator(root, NodeFilter.SHOW_ELEMENT, allelements, true);
                 Node current = iterator.nextNode();
                    while(current != null )   
                    {        
                       String N1= current.getNodeName();
                       String conf = current.getTextContent();
                       if( N1.equals("TargetName"))
                       {                           
                           Node dom1 = current.getNextSibling();
                           while (dom1.getNextSibling() != null)
                           {
                               String N = dom1.getNodeName();
                               if( N.equals("TargetOption"))
                               { 

                                   Node dom2 = dom1.getFirstChild();
                                   while (dom2.getNextSibling() != null)
                                   {
                                       String s4= dom2.getNextSibling().getNodeName();
                                        if( s4.equals("TargetCommonOption"))
                                        {
                                           Map<String,String> out = new HashMap<>(); 
                                           Node node1 =  dom2.getNextSibling();
                                           node1 = node1.getFirstChild();
                                           while (node1.getNextSibling() != null) 
                                          {
                                            String s3= node1.getNextSibling().getNodeName();
                                                if( s3.equals("OutputDirectory"))
                                                    {
                                                        if(!node1.getNextSibling().getTextContent().equals("")){
                                                            String exe = node1.getNextSibling().getTextContent();
                                                            // replaceFirst(".$","") drops the final character,
                                                            // so ".\Objects\" becomes ".\Objects".
                                                            out.put("Exe", exe.replaceFirst(".$",""));
                                                           }
                                                     }
                                                else if (s3.equals("ListingPath")) {
                                                       if(!node1.getNextSibling().getTextContent().equals("")){
                                                            out.put("List", node1.getNextSibling().getTextContent());

                                                         }
                                                     } 
                                                node1 = node1.getNextSibling();
                                            }
                                           outputDirByConfig.put(conf,out); 
                                           break;
                                       }       
                                       dom2 = dom2.getNextSibling();  
                                    }             
                                 }
                                dom1 = dom1.getNextSibling();   
                            }

                            }
                        current = iterator.nextNode();
                        }
                        outputDirMap.put(projectName, outputDirByConfig);
                    }
               return outputDirMap;
               } catch (SAXException | IOException e) {
                e.printStackTrace();
               }
        return outputDirMap;
    }
    
    /**
     * For each configuration, records the first conversion found among the TargetCommonOption
     * children. CreateHexFile "1" gives ["Hex", conf + ".hex"]. An AfterMake block whose
     * RunUserProg1 is "1" and whose UserProg1Name equals the exact command text tested below gives
     * ["Bin", conf + ".bin"]. The output name is built from the configuration name, and a
     * configuration with neither gets no entry.
     */
    @Override
    public Map<String,Map<String,Vector<String>>> getOutputConvertor() throws IOException {
        Map<String, Map<String,Vector<String>>> outputConvertorMap = new HashMap<>();
        DOMParser parser = new DOMParser();
        try {
            parser.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            for(String projectName: projectPathMap.keySet()){
                String projPath = projectPathMap.get(projectName);
                Map<String, Vector<String>> outputConvertorByConfig = new HashMap<>();
                InputStream inputStream= new FileInputStream(projPath);
                Reader reader = new InputStreamReader(inputStream,"UTF-8");
                InputSource is = new InputSource(reader);
                is.setEncoding("UTF-8");
                parser.parse(is);
                DocumentImpl document = (DocumentImpl)parser.getDocument();
                Node root = document.getLastChild();
                AllNodes allelements= new AllNodes();
                NodeIteratorImpl iterator = (NodeIteratorImpl)document.createNodeIterator(root, NodeFilter.SHOW_ELEMENT, allelements, true);
                Node current = iterator.nextNode();
                while(current != null )   
                {        
                    String N1= current.getNodeName();
                    String conf = current.getTextContent();
                    if( N1.equals("TargetName"))
                    {  
                        Node dom1 = current.getNextSibling();
                        while (dom1.getNextSibling() != null)
                        {
                            String N = dom1.getNodeName();
                            if( N.equals("TargetOption"))
                            { 
                                Node dom2 = dom1.getFirstChild();
                                while (dom2.getNextSibling() != null)
                                {
                                    String s4= dom2.getNextSibling().getNodeName();
                                     if( s4.equals("TargetCommonOption"))
                                     {
                                        Node node1 =  dom2.getNextSibling();
                                        node1 = node1.getFirstChild();
                                        Vector <String> outConvertor = new Vector <>(); 
                                        while (node1.getNextSibling() != null) 
                                        {
                                            String s3= node1.getNextSibling().getNodeName();
                                            if( s3.equals("CreateHexFile"))
                                            {
                                                if(node1.getNextSibling().getTextContent().equals("1")){
                                                    outConvertor.add("Hex");
                                                    outConvertor.add(conf+".hex");
                                                    outputConvertorByConfig.put(conf, outConvertor);
                                                    break;
                                                }

                                            }      
                                            else if (s3.equals("AfterMake")) {

                                                    Node node_runUserProg = ((Element) node1.getNextSibling()).getElementsByTagName("RunUserProg1").item(0);
                                                    if(node_runUserProg != null && node_runUserProg.getTextContent().equals("1")){
                                                           Node node_userProg = ((Element) node1.getNextSibling()).getElementsByTagName("UserProg1Name").item(0); 
                                                             if(node_userProg != null && node_userProg.getTextContent().equals("fromelf #L --bin --output=$L@L.bin")){

                                                                outConvertor.add("Bin");
                                                                outConvertor.add(conf+".bin");
                                                                outputConvertorByConfig.put(conf, outConvertor);
                                                                break;
                                                             }
                                                    }
                                             }
                                            node1 = node1.getNextSibling();
                                        }                                        
                                        break;
                                    }       
                                    dom2 = dom2.getNextSibling();  
                                }             
                            }
                            dom1 = dom1.getNextSibling();   
                        }
                }
                        current = iterator.nextNode();
                     }
                     outputConvertorMap.put(projectName, outputConvertorByConfig);

            }   
            return  outputConvertorMap;
            } catch (SAXException | IOException e) {
                 e.printStackTrace();
            }
                     return outputConvertorMap;
    }


   /**
    * Re-parses the input file itself and returns the raw PathAndName text of each project element,
    * whereas getProjects turns the same entries into names and absolute paths. A parse failure is
    * printed, and the walk then runs over whatever document the parser holds.
    */
   @Override
    public Vector<String> getWorkSpaceFiles() {
        Vector<String> vect = new Vector<>();
        DOMParser parser = new DOMParser();
        try {
            parser.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            InputStream inputStream= new FileInputStream(inputFile);
            Reader reader = new InputStreamReader(inputStream,"UTF-8");
            InputSource is = new InputSource(reader);
            is.setEncoding("UTF-8");
            parser.parse(is);
        } catch (SAXException | IOException e) {
                e.printStackTrace();
        }
        DocumentImpl document = (DocumentImpl)parser.getDocument();
        Node root = document.getDocumentElement();
        AllNodes allelements= new AllNodes();
        NodeIteratorImpl iterator = (NodeIteratorImpl)document.createNodeIterator(root, NodeFilter.SHOW_ELEMENT, allelements, true);
        Node current = iterator.nextNode();
        while(current != null )   
        {        
            String config= current.getNodeName();
            if(config.equals("project"))
              {
                  // Starting at the second child skips the leading whitespace node. The first
                  // PathAndName among the remaining siblings is taken, and the break moves on to
                  // the next project element.
                  Node node = current.getFirstChild();
                  node = node.getNextSibling();
                  while (node != null)
                  {
                        String N = node.getNodeName(); 
                        if( N.equals("PathAndName"))
                           {
                              String s3 = node.getTextContent();
                              vect.add(s3);
                                break;
                             }
                       node = node.getNextSibling(); 
                }
             }

                current = iterator.nextNode();

        }
        return vect;
    }
        
    /**
     * Parses the input file and builds one entry per File element, keyed by group prefix,
     * backslash and file path, then "_" and the configuration, or just path and configuration
     * outside a group. Each value is a vector of vectors laid out as [exclusion word], [Cads
     * defines], [Cads include paths]. Placeholders keep these positions fixed, as traced below.
     */
    @Override
     public Map<String, Vector<Vector<String>>> getFiles() throws IOException
     {
       // Per-file working vectors: vect holds the exclusion word, lst the defines, lst2 the
       // include paths, and vect2 the combined value. vid is the placeholder holding one empty
       // string, and exc is the default ["Notexcluded"]. The per-file vectors are replaced after
       // each File, but vid and exc are the same objects in every entry that uses them.
       Vector<String> vect = new Vector<>();
       Vector<String> lst= new Vector<>();
       Vector<String> lst2= new Vector<>();
       Vector<String> vid=new Vector<>();
       vid.add("");
       Map<String, Vector<Vector<String>>> m1 = new HashMap<>();
       Vector<Vector<String>> vect2= new Vector<>();
       Vector<String> exc = new Vector<>();
       exc.add("Notexcluded");
       String config=null,s2=null;

       DOMParser parser = new DOMParser();
        try {
            parser.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            InputStream inputStream= new FileInputStream(inputFile);
            Reader reader = new InputStreamReader(inputStream,"UTF-8");
            InputSource is = new InputSource(reader);
            is.setEncoding("UTF-8");
            parser.parse(is);
        } catch (SAXException | IOException e) {
                e.printStackTrace();
        }
       DocumentImpl document = (DocumentImpl)parser.getDocument();
       Node root = document.getLastChild();
       AllNodes allelements= new AllNodes();
       NodeIteratorImpl iterator = (NodeIteratorImpl)document.createNodeIterator(root, NodeFilter.SHOW_ELEMENT, allelements, true);
       Node current = iterator.nextNode();
       while(current != null )   
            {        
                String s1= current.getNodeName();
                // s2 keeps the most recent TargetName seen in document order, so each File is
                // keyed by the configuration whose name came before it.
                if( s1.equals("TargetName"))
                {
                    s2= current.getTextContent();
                }
                else if(s1.equals("File"))
               {

                    String s3="";
                    Node node1= current.getFirstChild();
                    Node node2 = current.getFirstChild();
                    // The File's FilePath is looked up first; s3 stays "" when it is missing.
                    while (node2 != null)
                    {
                        String f_name = node2.getNodeName();
                        if( f_name.equals("FilePath"))
                        {
                            s3=node2.getTextContent();                    
                            break;
                        }
                        node2 = node2.getNextSibling();
                    }
                    String extension = Functions.getExtension(s3);
                    // Meeting any .cpp file sets the language of the first project in projects to
                    // Cpp in the shared language map that getLanguage returns.
                    if(extension.equals(".cpp")) {
                        Map<String,String> languageByProject = new HashMap<>();
                        languageByProject.put("LanguageName", "Cpp");
                        language.put(projects.elementAt(0), languageByProject);
                    }
                    // The File's grandparent, the element above Files, decides whether a group
                    // prefix is added.
                    Node parent = current.getParentNode().getParentNode();
                    String group_name;
                    String parent_name = parent.getNodeName();
                    if (parent_name.equals("Group"))
                    {  
                        // The group name is read from the Group's second child, which is GroupName
                        // in an indented file. Spaces are removed and '/' becomes '\\', so a group
                        // "App/User Code" yields the prefix "App\UserCode". The file path is
                        // joined after a backslash, with its own backslashes switched to the
                        // platform separator.
                        String p = parent.getFirstChild().getNextSibling().getTextContent();
                        p = p.replace(" ", "");
                        p = Functions.changeFileStructure(p, '/', '\\');
                        group_name = p + "\\" + Functions.changeFileStructure(s3, '\\', Functions.getSeparator().charAt(0));
                    }
                    else 

                    {
                        group_name= Functions.changeFileStructure(s3, '\\', Functions.getSeparator().charAt(0));

                    }
                    while (node1 != null)//exclusion of files
                     {
                        String s11= node1.getNodeName() ;
                        if( s11.equals("FileOption"))
                        {
                            Node node_f = node1.getFirstChild();
                            while (node_f != null)
                            { 
                                String s4= node_f.getNodeName();
                                switch(s4)
                                {
                                        case "CommonProperty":  {
                                                                  Node node2b =  node_f.getFirstChild();
                                                                  while (node2b != null) 
                                                                  {
                                                                   String s5= node2b.getNodeName();
                                                                   if( s5.equals("IncludeInBuild"))
                                                                   {
                                                                       String s6 = node2b.getTextContent();
                                                                        // Both "1" and "2" count as included, and every
                                                                        // other value as excluded. The word goes into vect,
                                                                        // which is added to vect2 when CommonProperty is
                                                                        // processed.
                                                                        if(s6.equals("1")||s6.equals("2"))
                                                                            config= "Notexcluded";
                                                                        else
                                                                            config= "excluded";
                                                                   }   
                                                                 node2b = node2b.getNextSibling();

                                                                 }
                                                            vect.add(config);
                                                            vect2.add(vect);
                                                            break;
                                                               }
                                        case "FileArmAds" : {
                                                                Node node3= node_f.getFirstChild();
                                                                while (node3 != null)//include & define
                                                                {
                                                                    String s7= node3.getNodeName();
                                                                    if( s7.equals("Cads"))
                                                                          {
                                                                              Node node4= node3.getFirstChild();
                                                                              while (node4 != null)//include & define
                                                                              {
                                                                                   String s8= node4.getNodeName();
                                                                                if( s8.equals("VariousControls"))
                                                                                {
                                                                                    Node node5 = node4.getFirstChild();
                                                                                    while (node5 != null)
                                                                                    {
                                                                                         String s9= node5.getNodeName() ;

                                                                                         switch(s9)
                                                                                            {
                                                                                               case "Define":  {
                                                                                                                  String define = node5.getTextContent();
                                                                                                                  // Defines are split on commas only, and the list is
                                                                                                                  // appended after whatever vect2 already holds.
                                                                                                                  String[] files = define.split(",");
                                                                                                                  for (int i = 0;i<files.length;i++)
                                                                                                                    lst.add(files[i]);

                                                                                                                       vect2.add(lst);

                                                                                                                 break;
                                                                                                            }

                                                                                               case "IncludePath": {
                                                                                                                   String path = node5.getTextContent();
                                                                                                                   String[] files = path.split(";");
                                                                                                                   for (int i = 0;i<files.length;i++)
                                                                                                                         lst2.add(files[i]);

                                                                                                                  // When no define list came before the include paths,
                                                                                                                  // vect2 holds only the exclusion vector, so vid is
                                                                                                                  // inserted to keep the include paths at index 2:
                                                                                                                  // [[Notexcluded], [""], [paths]].
                                                                                                                  if (vect2.size()==1)
                                                                                                                     vect2.add(vid);
                                                                                                                    vect2.add(lst2);

                                                                                                                 break;
                                                                                                                 }
                                                                                         }

                                                                                        node5 = node5.getNextSibling();
                                                                                     }
                                                                             }
                                                                         node4 = node4.getNextSibling();
                                                                         }
                                                                      }
                                                                node3 = node3.getNextSibling();
                                                                }
                                                            break;
                                                           }

                                       }
                                    node_f = node_f.getNextSibling();
                                }
                            }
                       node1 = node1.getNextSibling();
                      }
                    // A File with no option data gets the shared exc vector, i.e. [[Notexcluded]].
                    // A later File with the same group, path and configuration replaces the
                    // earlier entry in m1.
                    if (!vect2.isEmpty() )
                        m1.put(group_name+"_"+s2, vect2);
                    else
                    {
                        vect2.add(exc); 
                        m1.put(group_name+"_"+s2, vect2);
                    }
                    lst = new Vector<>();
                    lst2 = new Vector<>();
                    vect2 = new Vector<>(); 
                    vect = new Vector<>();

               }
              current = iterator.nextNode();

            }
       return m1;
     }

     @Override
     public String getCompilerLinker() {
         return null;
     }

     @Override
     public String getIsMigrated() {
        return null;
     }

     @Override
     public Vector<String> getDestinations() throws IOException {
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
     public Map<String, Map<String, String>> getFlasher() {
         // Each project name in projects gets an empty flasher map.
         Map<String, Map<String, String>> flasherOption = new HashMap<>();
         for(String proj : projects)
             flasherOption.put(proj, new HashMap<>());
         return flasherOption;
     }


     @Override
     public String getDDFfile(String string2) {
        return null;
     }


    @Override
    public Map<String,Map<String,String>> getMainSourceRepo() throws IOException {
        // Builds an empty map per project but does not assign the mainSourceRepoMap field, which
        // is what getmacFiles reads.
        Map<String, Map<String, String>> mainSourceRepoMap = new HashMap<>();
        for(String proj : projects)
            mainSourceRepoMap.put(proj, new HashMap<>());
        return mainSourceRepoMap;
    }

    /**
     * Same joining for the files from Families.getmacFile. The context and boot mode are empty
     * unless mainSourceRepoMap and bootModeMap are set; they are looked up per configuration.
     */
    @Override
    public Map<String, HashMap<String, Vector<String>>> getmacFiles(String destToolchain) throws IOException {
        // Like getLinkerFiles, this returns null when the device map has no project and takes the
        // database from getDeviceDataBase. A configuration for which Families.getmacFile returns
        // null is left out.
        Map<String, HashMap<String,Vector<String>>> MACFilesMap= null;
        String db = getDeviceDataBase();
        Map<String, Map<String, String>> mcuMap = getDeviceName();

        if(mcuMap != null && !mcuMap.isEmpty()){
            MACFilesMap= new HashMap<>();
            Map<String, HashMap<String, String>> cmsisPathMap = getCmsisPath();
            for(String projectName :mcuMap.keySet()){
                HashMap<String, Vector<String>> macFilesByConfig = new HashMap<>();
                for(String configName:mcuMap.get(projectName).keySet()){
                    String deviceName = mcuMap.get(projectName).get(configName);
                    String macParentPath = cmsisPathMap.get(projectName).get(configName);
                    try {
                        String context="";
                        // When the field is set, it needs an inner map for every project and a
                        // value for every configuration, because the lookup chains
                        // get(projectName).get(configName) without a check; the same holds for
                        // bootModeMap below.
                        if(mainSourceRepoMap != null)
                            context = mainSourceRepoMap.get(projectName).get(configName);
                        String bootMode="";
                        if(bootModeMap != null)
                            bootMode = bootModeMap.get(projectName).get(configName);
                        Vector<String>  macFiles= Families.getmacFile(deviceName, context, bootMode, destToolchain, db);
                        if(macFiles != null){
                            Vector<String> macFiles_fullPath = new Vector<>();
                            for(String mac : macFiles){
                                mac = macParentPath+ Functions.getSeparator().charAt(0) + mac;
                                mac = Functions.changeFileStructure(mac, '/', Functions.getSeparator().charAt(0));
                                mac = Functions.changeFileStructure(mac, '\\', Functions.getSeparator().charAt(0));
                                macFiles_fullPath.add(mac);
                            }
                            macFilesByConfig.put(configName, macFiles_fullPath);
                        }
                    } catch (XPathExpressionException ex) {
                        Logger.getLogger(FromScratchParser.class.getName()).log(Level.SEVERE, null, ex);
                    }
                    
                }
                MACFilesMap.put(projectName, macFilesByConfig);
            } 
        return MACFilesMap;
        }     
        return MACFilesMap;
    }

}
