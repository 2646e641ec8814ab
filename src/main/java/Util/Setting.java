/*
 * Holds one bundle of configuration values behind paired getters and setters, with no logic beyond
 * assignment and return. Most values are maps keyed by String, nested one to three levels deep,
 * with String or Vector<String> leaves. A few values are single Strings. Each setter stores the
 * reference it receives, and each getter returns that same reference, so a map filled by one
 * caller and passed in is shared with every later reader. Every field starts as null and stays
 * null until its setter runs, so readers rely on the matching setter having been called first.
 */
package Util;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import project.IGroup;

/**
 * The class has no constructor, so the implicit one leaves every field null. No method checks its
 * argument: null, empty or duplicate-laden maps are stored as given. Nothing is synchronized, so
 * concurrent set and get calls on one instance are not coordinated here. Fields are protected, so
 * subclasses and classes in the same package can read or replace them without going through the
 * setters.
 */
public class Setting implements ISetting {
	/**
	 * The plain String settings are kept exactly as passed in. Any parsing or comparison happens
	 * in the callers.
	 */
	protected String workspaceType;
	protected String structuretype;
	protected String projectStructure;
	protected String workspacePath;
	protected String trustzone;
	protected String compilerLinker;
	/**
	 * Kept as a String rather than a boolean, so callers must compare the text themselves; a null
	 * here is not the same as any particular string value.
	 */
	protected String isMigrated;
	/**
	 * Declared as HashMap rather than Map, so setCmsisPath and setHALDriverPath accept only
	 * HashMap instances, unlike most other setters, which take any Map.
	 */
	protected HashMap<String, HashMap<String, String>> cmsisPathMap;
	protected HashMap<String, HashMap<String, String>> halDriverPathMap;
	/**
	 * projects and Destinations are Vectors handed out by reference, so adding to the returned
	 * Vector changes what the next getProjects or getDestinations call sees.
	 */
	protected Vector<String> projects;
	protected Vector<String> Destinations;
	protected Map<String, Map<String, String>> language;
	protected Map<String, Map<String, String>> compiler;
	protected Map<String, String> projectNature;
	protected Map<String, String> secure;
	protected Map<String, String> dualAsSingleMap;

	/**
	 * The field is spelled groupes, and its getter follows that spelling, but the setter is
	 * setGroups; both act on this one field.
	 */
	protected Map<String, Vector<IGroup>> groupes;
	/**
	 * Three levels of String keys lead to a Vector<String>, so a full lookup needs three keys, and
	 * a null can appear at any level before the Vector is reached.
	 */
	protected Map<String, Map<String, Map<String, Vector<String>>>> sourceEntriesMap;
	protected Map<String, Vector<String>> filesToRemove;
	protected Map<String, Vector<String>> sourceEntriesToRemove;
	protected Map<String, Map<String, String>> smaklinkerfilepath;
	protected Map<String, Vector<String>> configs;
	protected Map<String, Map<String, String>> deviceMap;
	protected Map<String, Map<String, String>> mainSourceRepoMap;
	protected Map<String, Map<String, String>> cpuCoreMap;
	protected Map<String, Map<String, String>> bootModeMap;
	protected Map<String, Map<String, String>> cpuClockMap;
	protected Map<String, Map<String, String>> exePathMap;
	protected Map<String, Map<String, String>> secure_nsclibPathMap;
	/**
	 * The inner level is typed HashMap, so setStartupFiles, setmacFiles and setLinkerFiles reject
	 * a Map whose inner values are not HashMap at compile time.
	 */
	protected Map<String, HashMap<String, Vector<String>>> startupFilesMap;
	protected Map<String, HashMap<String, Vector<String>>> MACFilesMap;
	protected Map<String, Map<String, String>> reInitLinker;
	protected Map<String, Map<String, String>> forceLinkerUpdate;
	protected Map<String, Map<String, String>> removeIsrVector;
	protected Map<String, Map<String, String>> bootInfo;
	protected Map<String, Map<String, String>> ota;
	protected Map<String, Map<String, String>> openAmp;
	/**
	 * LinkedHashMap at both inner levels keeps insertion order on iteration. For example, entries
	 * put as A then B come back A then B, which a plain HashMap does not promise.
	 */
	protected Map<String, LinkedHashMap<String, LinkedHashMap<String, Vector<String>>>> memoryRegionsMap;
	protected Map<String, Map<String, Map<String, String>>> memoryUpdateInfoMap;
	protected Map<String, HashMap<String, Vector<String>>> linkerFilesMap;
	protected Map<String, Map<String, String>> memoryAccessInterfaceMap;
	protected Map<String, Map<String, Vector<String>>> linkAdditionalLibsMap;
	protected Map<String, Map<String, String>> trustZoneLibName;
	protected Map<String, Map<String, String>> boardMap;
	protected Map<String, Map<String, String>> heapSizeMap;
	protected Map<String, Map<String, String>> stackSizeMap;
	protected Map<String, Map<String, String>> debugProbeMap;
	protected Map<String, Map<String, String>> flasherMap;
	protected Map<String, Map<String, String>> optimizationMap;
	protected Map<String, Map<String, Vector<String>>> aDefinesMap;
	protected Map<String, Map<String, Vector<String>>> cDefinesMap;
	protected Map<String, Map<String, Vector<String>>> aIncludesMap;
	protected Map<String, Map<String, Vector<String>>> cIncludesMap;
	protected Map<String, Map<String, Vector<String>>> lDefinesMap;
	/**
	 * This field is named aDefinesToRemoveByconfig, while its accessors are getADefinesToRemove
	 * and setADefinesToRemove.
	 */
	protected Map<String, Map<String, Vector<String>>> aDefinesToRemoveByconfig;
	protected Map<String, Map<String, Vector<String>>> cDefinesToRemoveMap;
	protected Map<String, Map<String, Vector<String>>> aIncludesToRemoveMap;
	protected Map<String, Map<String, Vector<String>>> cIncludesToRemoveMap;
	protected Map<String, Map<String, Vector<String>>> lDefinesToRemoveMap;

	/**
	 * This field is named threaSafeStrategyMap, while its accessors are getThreadSafeStrategy and
	 * setThreadSafeStrategy.
	 */
	protected Map<String, Map<String, String>> threaSafeStrategyMap;
	protected Map<String, HashMap<String, String>> threadSafeIDECFileMap;
	protected Map<String, HashMap<String, String>> threadSafeIDEHFileMap;
	protected Map<String, HashMap<String, String>> threadSafeUserIncHFileMap;
	protected Map<String, Map<String, String>> preBuildCmdMap;
	protected Map<String, Map<String, String>> postBuildCmdMap;
	protected Map<String, Map<String, Map<String, String>>> linkOptionsMap;
	protected Map<String, Map<String, String>> customLinkerMap;
	protected Map<String, Map<String, String>> outputTypeMap;
	protected Map<String, Map<String, String>> outputNameMap;
	/**
	 * Like linkOptionsMap, this field is nested three levels deep before reaching String values.
	 */
	protected Map<String, Map<String, Map<String, String>>> outputDirectoryMap;
	protected Map<String, Map<String, Vector<String>>> outputConvertorMap;

	public String getStructuretype() {
		return structuretype;
	}

	public void setStructuretype(String structuretype) {
		this.structuretype = structuretype;
	}
	 @Override
	public String getWorkspaceType()
	 {
		 return workspaceType;
	 }
	 @Override
	public void setWorkspaceType(String workspaceType)
	{
		 this.workspaceType = workspaceType;
	}
    /**
     * Returns the MACFilesMap field, which only setmacFiles further down assigns. Until
     * setmacFiles runs, this returns null.
     */
    @Override
	public  Map<String, HashMap<String, Vector<String>>> getmacFiles()
    {
    	return MACFilesMap;
    }
    @Override
	public String getProjectStructure() {
		return projectStructure;
	}
    @Override
	public void setProjectStructure(String projectStructure) {
		this.projectStructure = projectStructure;
	}
    @Override
	public String getWorkspacePath() {
		return workspacePath;
	}
    @Override
	public void setWorkspacePath(String workspacePath) {
		this.workspacePath = workspacePath;
	}
    @Override
	public String getTrustZone() {
		return trustzone;
	}
    @Override
	public void setTrustZone(String trustzone) {
		this.trustzone = trustzone;
	}
    @Override
	public HashMap<String, HashMap<String, String>> getCmsisPath() {
		return cmsisPathMap;
	}
    /**
     * Replaces the stored reference outright. Any map set before is dropped by this object, though
     * other holders of that old map still see it.
     */
    @Override
	public void setCmsisPath(HashMap<String, HashMap<String, String>> cmsisPath) {
		this.cmsisPathMap = cmsisPath;
	}
    @Override
	public HashMap<String, HashMap<String, String>> getHALDriverPath() {
		return halDriverPathMap;
	}
    @Override
	public void setHALDriverPath(HashMap<String, HashMap<String, String>> halDriverPath) {
		this.halDriverPathMap = halDriverPath;
	}
	/**
	 * Returns the live Vector, not a snapshot. For example, after setProjects(v) and then
	 * v.add("x"), getProjects() contains "x" too.
	 */
	@Override
	public Vector<String> getProjects() {
		return projects;
	}

	@Override
	public void setProjects(Vector<String> projects) {
		this.projects = projects;
	}

	@Override
	public Vector<String> getDestinations() {
		return Destinations;
	}

	/**
	 * The parameter is named destinations, but it is stored in the capitalised Destinations field
	 * read by getDestinations.
	 */
	@Override
	public void setDestinations(Vector<String> destinations) {
		this.Destinations = destinations;
	}

	@Override
	public Map<String, Map<String, String>> getLanguage() {
		return language;
	}

	@Override
	public void setLanguage(Map<String, Map<String, String>> language) {
		this.language = language;
	}
	
	@Override
	public Map<String, Map<String, String>> getCompiler() {
		return compiler;
	}

	@Override
	public void setCompiler(Map<String, Map<String, String>> compiler) {
		this.compiler = compiler;
	}

	@Override
	public Map<String, String> getProjectNature() {
		return projectNature;
	}

	/**
	 * The argument is stored into projectNature, not into the language field. The
	 * two maps are independent, and setting one leaves the other unchanged.
	 */
	@Override
	public void setProjectNature(Map<String, String> projectNature) {
		this.projectNature = projectNature;
	}

	@Override
	public Map<String, String> getSecure() {
		return secure;
	}

	@Override
	public void setSecure(Map<String, String> secure) {
		this.secure = secure;
	}

	/**
	 * Returns whatever setGroups last stored, or null if setGroups has not run.
	 */
	@Override
	public Map<String, Vector<IGroup>> getGroupes() {
		return groupes;
	}
	
	@Override
	public void setGroups(Map<String, Vector<IGroup>> groups) {
		this.groupes = groups;
	}

	/**
	 * Hands back the three-level map unchanged. Callers that write into it alter the state every
	 * later reader of getSourceEntries sees.
	 */
	@Override
	public Map<String, Map<String, Map<String, Vector<String>>>> getSourceEntries() {
		return sourceEntriesMap;
	}
	
	@Override
	public void setSourceEntries(Map<String, Map<String, Map<String, Vector<String>>>> sourceEntries) {
		this.sourceEntriesMap = sourceEntries;
	}
	@Override
	public Map<String, Vector<String>> getFilesToRemove() {
		return filesToRemove;
	}
	
	/**
	 * Stores the map for files only. sourceEntriesToRemove is set separately by
	 * setSourceEntriesToRemove, and neither setter touches the other field.
	 */
	@Override
	public void setFilesToRemove(Map<String, Vector<String>> filestoremove) {
		this.filesToRemove = filestoremove;
	}
	@Override
	public Map<String, Vector<String>> getSourceEntriesToRemove() {
		return sourceEntriesToRemove;
	}
	
	@Override
	public void setSourceEntriesToRemove(Map<String, Vector<String>> srcEntriestoremove) {
		this.sourceEntriesToRemove = srcEntriestoremove;
	}

	@Override
	public Map<String, Vector<String>> getConfigs() {
		return configs;
	}
	
	@Override
	public void setConfigs(Map<String, Vector<String>> configs) {
		this.configs = configs;
	}
	@Override
	public Map<String, Map<String, String>> getDevice()
	{
		return deviceMap;
	}
	/**
	 * The parameter is named deviceType, but the whole two-level map is stored as deviceMap and
	 * returned by getDevice.
	 */
	@Override
	public void setDevice(Map<String, Map<String, String>> deviceType)
	{
		this.deviceMap = deviceType;
	}
	
	@Override
	public Map<String, Map<String, String>> getMainSourceRepo()
	{
		return mainSourceRepoMap;
	}
	@Override
	public void setMainSourceRepo(Map<String, Map<String, String>> mainSourceRepo)
	{
		this.mainSourceRepoMap = mainSourceRepo;
	}
	
	@Override
	public Map<String, Map<String, String>> getCpuCoreMap()
	{
		return cpuCoreMap;
	}
	/**
	 * Writes cpuCoreMap, the same field getCpuCoreMap returns, even though the getter and setter
	 * names differ.
	 */
	@Override
	public void setCpuCoreByDevice(Map<String, Map<String, String>> cpuCoreMap)
	{
		this.cpuCoreMap = cpuCoreMap;
	}
	@Override
	public Map<String, String> getDualAsSingleMap()
	{
		return dualAsSingleMap;
	}
	/**
	 * Stores a single-level String-to-String map, unlike most neighbouring settings, which nest
	 * one level deeper.
	 */
	@Override
	public void setDualAsSingle(Map<String, String> dualAsSingleMap)
	{
		this.dualAsSingleMap = dualAsSingleMap;
	}
	
	public Map<String, Map<String, String>> getBootModeMap()
	{
		return bootModeMap;
	}
	public void setBootModeByDevice(Map<String, Map<String, String>> bootModeMap)
	{
		this.bootModeMap = bootModeMap;
	}
	
	@Override
	public Map<String, Map<String, String>> getCpuClock()
	{
		return cpuClockMap ;
	} 
	@Override
	public void setCpuClock(Map<String, Map<String, String>> cpuClock)
	{
		this.cpuClockMap = cpuClock;
	}
	@Override
	public Map<String, Map<String, String>> getExePath()
	{
		return exePathMap ;
	} 
	@Override
	public void setExePath(Map<String, Map<String, String>> exePath)
	{
		this.exePathMap = exePath;
	}
	
	/**
	 * Returns secure_nsclibPathMap, which is independent of the secure map returned by getSecure.
	 */
	@Override
	public Map<String, Map<String, String>> getSecure_nsclibPath()
	{
	return secure_nsclibPathMap;
	}
	@Override
	public void setSecure_nsclibPath(Map<String, Map<String, String>> secure_nsclibPath)
	{
	this.secure_nsclibPathMap = secure_nsclibPath;
	}
	
	
	@Override
	public Map<String, LinkedHashMap<String, LinkedHashMap<String, Vector<String>>>> getMemoryRegions()
	{
		return memoryRegionsMap;
	}
	/**
	 * Keeps the caller's map as is. The inner LinkedHashMap types carry the caller's insertion
	 * order through to readers of getMemoryRegions.
	 */
	@Override
	public void setMemoryRegions(Map<String, LinkedHashMap<String, LinkedHashMap<String, Vector<String>>>> memoryRegions)
	{
		this.memoryRegionsMap = memoryRegions;
	}
	@Override
	public Map<String, Map<String, String>> getReInitLinker()
	{
		return reInitLinker;
	} 
	@Override
	public void setReInitLinker(Map<String, Map<String, String>> reInitLinker)
	{
		this.reInitLinker = reInitLinker;
	}
	
	/**
	 * compilerLinker is a single String for the whole object, not a per-key map like compiler.
	 */
	@Override
	public String getCompilerLinker()
	{
		return compilerLinker;
	} 
	@Override
	public void setCompilerLinker(String compilerLinker)
	{
		this.compilerLinker = compilerLinker;
	}
	
	@Override
	public String getIsMigrated()
	{
		return isMigrated;
	} 
	/**
	 * Stores the string without interpreting it; setIsMigrated(null) makes getIsMigrated return
	 * null again.
	 */
	@Override
	public void setIsMigrated(String isMigrated)
	{
		this.isMigrated = isMigrated;
	}
	
	/**
	 * forceLinkerUpdate and reInitLinker are separate maps; setting one leaves the other
	 * unchanged.
	 */
	@Override
	public Map<String, Map<String, String>> getForceLinkerUpdate()
	{
		return forceLinkerUpdate;
	} 
	@Override
	public void setForceLinkerUpdate(Map<String, Map<String, String>> forceLinkerUpdate)
	{
		this.forceLinkerUpdate = forceLinkerUpdate;
	}

	public Map<String, Map<String, String>> getSmaklinkerfilepath() {
		return smaklinkerfilepath;
	}
	public void setSmaklinkerfilepath(Map<String, Map<String, String>> smaklinkerfilepath) {
		this.smaklinkerfilepath = smaklinkerfilepath;
	}
	@Override
	public Map<String, Map<String, String>> getRemoveIsrVector()
	{
		return removeIsrVector;
	} 
	@Override
	public void setRemoveIsrVector(Map<String, Map<String, String>> removeIsrVector)
	{
		this.removeIsrVector = removeIsrVector;
	}
	@Override
	public Map<String, Map<String, String>> getBootInfo() {
		return bootInfo;
	}
	@Override
	public void setBootInfo(Map<String, Map<String, String>> bootInfo) {
		this.bootInfo = bootInfo;
	}
	/**
	 * The OTA and OpenAmp getters and setters are interleaved, but each pair touches only its own
	 * field, ota or openAmp.
	 */
	@Override
	public Map<String, Map<String, String>> getOTA() {
		return ota;
	}
	@Override
	public Map<String, Map<String, String>> getOpenAmp() {
		return openAmp;
	}
	@Override
	public void setOTA(Map<String, Map<String, String>> ota) {
		this.ota = ota;
	}
	@Override
	public void setOpenAmp(Map<String, Map<String, String>> openAmp) {
		this.openAmp = openAmp;
	}
	/**
	 * Returns the three-level map last given to setMemoryUpdateInfo. It is not derived from
	 * memoryRegionsMap.
	 */
	@Override
	public Map<String, Map<String, Map<String, String>>> getMemoryUpdateInfo()
	{
	return memoryUpdateInfoMap;
	}
	@Override
	public void setMemoryUpdateInfo(Map<String, Map<String, Map<String, String>>> memoryUpdateInfo)
	{
	this.memoryUpdateInfoMap = memoryUpdateInfo;
	}
	@Override
	public Map<String, HashMap<String, Vector<String>>> getStartupFiles() {
		return startupFilesMap;
	}
	
	@Override
	public void setStartupFiles(Map<String, HashMap<String, Vector<String>>> startupFiles) {
		this.startupFilesMap = startupFiles;
	}
	/**
	 * The lowercase setmacFiles writes MACFilesMap, the field returned by getmacFiles near the top
	 * of the class.
	 */
	@Override
	public void setmacFiles(Map<String, HashMap<String, Vector<String>>> macFiles) {
		this.MACFilesMap = macFiles;
	}
	@Override
	public Map<String, HashMap<String, Vector<String>>> getLinkerFiles() {
		return linkerFilesMap;
	}
	@Override
	public void setLinkerFiles(Map<String, HashMap<String, Vector<String>>> linkerFiles) {
		this.linkerFilesMap = linkerFiles;
	}
	@Override
	public Map<String, Map<String, String>> getMemoryAccessInterface()
	{
		return memoryAccessInterfaceMap;
	}
	@Override
	public void setMemoryAccessInterface(Map<String, Map<String, String>> memoryAccessInterface)
	{
		this.memoryAccessInterfaceMap = memoryAccessInterface;
	}
	@Override
	public Map<String, Map<String, Vector<String>>> getLinkAdditionalLibs()
	{
		return linkAdditionalLibsMap;
	}
	@Override
	public void setLinkAdditionalLibs(Map<String, Map<String, Vector<String>>> linkAdditionalLibs)
	{
		this.linkAdditionalLibsMap = linkAdditionalLibs;
	}
	@Override
	public Map<String, Map<String, String>> getTrustZoneLibName()
	{
		return trustZoneLibName;
	}
	@Override
	public void setTrustZoneLibName(Map<String, Map<String, String>> trustzoneLibName)
	{
		this.trustZoneLibName = trustzoneLibName;
	}
	@Override
	public Map<String, Map<String, String>> getBoard()
	{
		return boardMap;
	}
	/**
	 * setDeviceBoard writes boardMap, the field returned by getBoard, despite the different names.
	 */
	@Override
	public void setDeviceBoard(Map<String, Map<String, String>> deviceBoard)
	{
		this.boardMap = deviceBoard;
	}
	
	/**
	 * heapSizeMap and stackSizeMap hold sizes as Strings. No numeric parsing or range check
	 * happens here, so any text is accepted.
	 */
	@Override
	public Map<String, Map<String, String>> getHeapSize()
	{
		return heapSizeMap;
	}
	@Override
	public void setHeapSize(Map<String, Map<String, String>> heapSize)
	{
		this.heapSizeMap = heapSize;
	}
	
	@Override
	public Map<String, Map<String, String>> getStackSize()
	{
		return stackSizeMap;
	}
	@Override
	public void setStackSize(Map<String, Map<String, String>> stackSize)
	{
		this.stackSizeMap = stackSize;
	}
	@Override
	public Map<String, Map<String, String>> getDebugProbe()
	{
		return debugProbeMap;
	}
	@Override
	public void setDebugProbe(Map<String, Map<String, String>> debugProbe)
	{
		this.debugProbeMap = debugProbe;
	}
	@Override
	public Map<String, Map<String, String>> getFlasher()
	{
		return flasherMap;
	}
	@Override
	public void setFlasher(Map<String, Map<String, String>> flasherMap)
	{
		this.flasherMap = flasherMap;
	}
	@Override
	public Map<String, Map<String, String>> getOptimization()
	{
		return optimizationMap;
	}
	@Override
	public void setOptimization(Map<String, Map<String, String>> optimization)
	{
		this.optimizationMap = optimization;
	}
	/**
	 * The define and include maps and their ToRemove counterparts are separate fields. Nothing in
	 * this class subtracts one from the other; combining them is left to callers.
	 */
	@Override
	public Map<String, Map<String, Vector<String>>> getADefines()
	{
		return aDefinesMap;
	}
	@Override
	public void setADefines(Map<String, Map<String, Vector<String>>> aDefines)
	{
		this.aDefinesMap = aDefines;
	}
	@Override
	public Map<String, Map<String, Vector<String>>> getCDefines()
	{
		return cDefinesMap;
	}
	@Override
	public void setCDefines(Map<String, Map<String, Vector<String>>> cDefines)
	{
		this.cDefinesMap = cDefines;
	}
	@Override
	public Map<String, Map<String, Vector<String>>> getAIncludes()
	{
		return aIncludesMap;
	}
	@Override
	public void setAIncludes(Map<String, Map<String, Vector<String>>> aIncludes)
	{
		this.aIncludesMap = aIncludes;
	}
	@Override
	public Map<String, Map<String, Vector<String>>> getCIncludes()
	{
		return cIncludesMap;
	}
	@Override
	public void setCIncludes(Map<String, Map<String, Vector<String>>> cIncludes)
	{
		this.cIncludesMap = cIncludes;
	}
	@Override
	public Map<String, Map<String, Vector<String>>> getLDefines()
	{
		return lDefinesMap;
	}
	@Override
	public void setLDefines(Map<String, Map<String, Vector<String>>> lDefines)
	{
		this.lDefinesMap = lDefines;
	}
	@Override
	public Map<String, Map<String, Vector<String>>> getADefinesToRemove()
	{
		return aDefinesToRemoveByconfig;
	}
	/**
	 * Writes aDefinesToRemoveByconfig. A map set through setADefines is a different field and is
	 * unaffected.
	 */
	@Override
	public void setADefinesToRemove(Map<String, Map<String, Vector<String>>> vect)
	{
		this.aDefinesToRemoveByconfig = vect;
	}
	@Override
	public Map<String, Map<String, Vector<String>>> getCDefinesToRemove()
	{
		return cDefinesToRemoveMap;
	}
	@Override
	public void setCDefinesToRemove(Map<String, Map<String, Vector<String>>> vect)
	{
		this.cDefinesToRemoveMap = vect;
	}
	@Override
	public Map<String, Map<String, Vector<String>>> getAIncludesToRemove()
	{
		return aIncludesToRemoveMap;
	}
	@Override
	public void setAIncludesToRemove(Map<String, Map<String, Vector<String>>> vect)
	{
		this.aIncludesToRemoveMap = vect;
	}
	@Override
	public Map<String, Map<String, Vector<String>>> getCIncludesToRemove()
	{
		return cIncludesToRemoveMap;
	}
	@Override
	public void setCIncludesToRemove(Map<String, Map<String, Vector<String>>> vect)
	{
		this.cIncludesToRemoveMap = vect;
	}
	@Override
	public Map<String, Map<String, Vector<String>>> getLDefinesToRemove()
	{
		return lDefinesToRemoveMap;
	}
	@Override
	public void setLDefinesToRemove(Map<String, Map<String, Vector<String>>> vect)
	{
		this.lDefinesToRemoveMap = vect;
	}
	
	@Override
	public Map<String, Map<String, String>> getThreadSafeStrategy(){
		return threaSafeStrategyMap;
	}
	/**
	 * Stores the argument in threaSafeStrategyMap, which getThreadSafeStrategy returns.
	 */
	@Override
	public void setThreadSafeStrategy(Map<String, Map<String, String>> threadSafeStrategy){
		this.threaSafeStrategyMap = threadSafeStrategy;
	}
	/**
	 * The thread-safe C file, H file and user include maps are three independent HashMap-valued
	 * fields, each with its own getter and setter.
	 */
	@Override
	public Map<String, HashMap<String, String>> getThreadSafeIDECFile(){
		return threadSafeIDECFileMap;
	}
	@Override
	public void setThreadSafeIDECFile(Map<String, HashMap<String, String>> threadSafeIDECFile){
		this.threadSafeIDECFileMap = threadSafeIDECFile;
	}
	@Override
	public Map<String, HashMap<String, String>> getThreadSafeIDEHFile(){
		return threadSafeIDEHFileMap;
	}
	@Override
	public void setThreadSafeIDEHFile(Map<String, HashMap<String, String>> threadSafeIDEHFile){
		this.threadSafeIDEHFileMap = threadSafeIDEHFile;
	}
	
	@Override
	public Map<String, HashMap<String, String>> getThreadSafeUserIncHFile(){
		return threadSafeUserIncHFileMap;
	}
	@Override
	public void setThreadSafeUserIncHFile(Map<String, HashMap<String, String>> threadSafeUserIncHFile){
		this.threadSafeUserIncHFileMap = threadSafeUserIncHFile;
	}
	
	/**
	 * Pre-build and post-build command maps are stored separately, and setting one leaves the
	 * other untouched.
	 */
	@Override
	public Map<String, Map<String, String>> getPreBuildCmdMap() {
		return preBuildCmdMap;
	}
	@Override
	public void setPreBuildCmdMap(Map<String, Map<String, String>> preBuildCmdMap) {
		this.preBuildCmdMap = preBuildCmdMap;
	}
	@Override
	public Map<String, Map<String, String>> getPostBuildCmdMap() {
		return postBuildCmdMap;
	}
	@Override
	public void setPostBuildCmdMap(Map<String, Map<String, String>> postBuildCmdMap) {
		this.postBuildCmdMap = postBuildCmdMap;
	}
	/**
	 * Three String keys lead to a String value. A caller must check each level for null, because
	 * this getter returns the stored map unchanged.
	 */
	@Override
	public Map<String, Map<String, Map<String, String>>> getLinkOptionsMap() {
		return linkOptionsMap;
	}
	@Override
	public void setLinkOptionsMap(Map<String, Map<String, Map<String, String>>> linkOptionsMap) {
		this.linkOptionsMap = linkOptionsMap;
	}
	@Override
	public Map<String, Map<String, String>> getCustomLinkerMap() {
		return customLinkerMap;
	}
	@Override
	public void setCustomLinkerMap(Map<String, Map<String, String>> customLinkerMap) {
		this.customLinkerMap = customLinkerMap;
	}
	/**
	 * The setter comes before its getter here. getOutputType reads the same outputTypeMap field,
	 * so order in the source has no effect.
	 */
	@Override
	public void setOutputType(Map<String, Map<String, String>> outPutType) {
		this.outputTypeMap = outPutType;
	}

	@Override
	public Map<String, Map<String, String>> getOutputType() {
		return this.outputTypeMap;
	}

	/**
	 * Returns outputNameMap, set only by setOutputName, and separate from outputTypeMap and
	 * outputDirectoryMap.
	 */
	@Override
	public Map<String, Map<String, String>> getOutputName() {
		return this.outputNameMap;
	}
	@Override
	public void setOutputName(Map<String, Map<String, String>> outputName) {
		this.outputNameMap = outputName;
	}

	/**
	 * Returns the map last given to setOutputDirectory, which is nested one level deeper than the
	 * output type and name maps.
	 */
	@Override
	public Map<String, Map<String, Map<String, String>>> getOutputDirectory() {
		return outputDirectoryMap;
	}
	@Override
	public void setOutputDirectory(Map<String, Map<String, Map<String, String>>> outputDir) {
		this.outputDirectoryMap = outputDir;
	}
	@Override
	public Map<String, Map<String, Vector<String>>> getOutputConvertor() {
		return outputConvertorMap;
	}
	/**
	 * Stores the caller's reference. Later edits the caller makes to the Vectors inside show
	 * through getOutputConvertor.
	 */
	@Override
	public void setOutputConvertor(Map<String, Map<String, Vector<String>>> outputConvertor) {
		this.outputConvertorMap = outputConvertor;
	}
	
	
}
