/*
 * Declares a settings contract made only of get/set accessor pairs, each exchanging one value: a
 * plain string, an ordered list of strings, or a map nested one to three levels deep with strings
 * or string lists at the bottom. The interface fixes only the types. How values are stored, copied
 * or merged is left to the implementing class. Callers read a whole structure through a getter and
 * supply a whole structure through the matching setter. Most entries share the two-level string
 * map shape, so code written for one of them usually fits the others.
 */
package Util;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import project.IGroup;

/**
 * Every getter here has a setter of the same type, so an implementation can back each pair with a
 * single field. A few pairs use different names for the two halves, and those are noted where they
 * occur.
 */
public interface ISetting {

	/**
	 * These are single strings held once for the whole setting rather than looked up by key,
	 * unlike the maps further down.
	 */
	public String getWorkspaceType();

	public void setWorkspaceType(String wsname);

	public String getProjectStructure();

	public void setProjectStructure(String projectStructure);

	public String getWorkspacePath();

	public void setWorkspacePath(String wspath);

	public String getTrustZone();

	public void setTrustZone(String tzName);

	/**
	 * Unlike most accessors, these two expose the concrete HashMap type at both levels, so an
	 * implementation must store HashMaps and callers may use HashMap-specific methods.
	 */
	public HashMap<String, HashMap<String, String>> getCmsisPath();

	public void setCmsisPath(HashMap<String, HashMap<String, String>> cmsisPathMap);

	public HashMap<String, HashMap<String, String>> getHALDriverPath();

	public void setHALDriverPath(HashMap<String, HashMap<String, String>> halDriverPathMap);

	/**
	 * These are ordered string lists held as Vector, the same list type used at the leaves of the
	 * nested maps below.
	 */
	public Vector<String> getProjects();

	public void setProjects(Vector<String> child_v);

	public Vector<String> getDestinations();

	public void setDestinations(Vector<String> child_v);

	/**
	 * The outer key selects an inner map of string key/value pairs. This Map<String, Map<String,
	 * String>> shape recurs through most of the remaining accessors.
	 */
	public Map<String, Map<String, String>> getLanguage();

	public void setLanguage(Map<String, Map<String, String>> hashMap);

	public Map<String, Map<String, String>> getCompiler();

	public void setCompiler(Map<String, Map<String, String>> hashMap);

	/**
	 * These are one-level string maps, a level shallower than the language and compiler maps
	 * above.
	 */
	public Map<String, String> getProjectNature();

	public void setProjectNature(Map<String, String> hashMap);

	public Map<String, String> getSecure();

	public void setSecure(Map<String, String> hashMap);

	/**
	 * Each key maps to an ordered list of IGroup objects. The getter is spelled getGroupes while
	 * the setter is setGroups, so an implementation has to declare both names exactly as written.
	 */
	public Map<String, Vector<IGroup>> getGroupes();

	public void setGroups(Map<String, Vector<IGroup>> groups);

	/**
	 * Three map levels sit above a string list, so reading one list takes three successive
	 * lookups. Under the Map contract, get returns null for a missing key, so each step needs its
	 * own check.
	 */
	public Map<String, Map<String, Map<String, Vector<String>>>> getSourceEntries();

	public void setSourceEntries(Map<String, Map<String, Map<String, Vector<String>>>> map);

	/**
	 * These removal lists are keyed by a single string, one level flatter than the source entries
	 * above.
	 */
	public Map<String, Vector<String>> getFilesToRemove();

	public void setFilesToRemove(Map<String, Vector<String>> filesToRemoveMap);

	public Map<String, Vector<String>> getSourceEntriesToRemove();

	public void setSourceEntriesToRemove(Map<String, Vector<String>> map);

	public Map<String, Vector<String>> getConfigs();

	public void setConfigs(Map<String, Vector<String>> dboConfigs);

	public Map<String, Map<String, String>> getDevice();

	public void setDevice(Map<String, Map<String, String>> map);

	public Map<String, Map<String, String>> getMainSourceRepo();

	public void setMainSourceRepo(Map<String, Map<String, String>> mainSourceRepoMap);

	/**
	 * The getter getCpuCoreMap pairs with the setter setCpuCoreByDevice, and both carry the same
	 * two-level map type.
	 */
	public Map<String, Map<String, String>> getCpuCoreMap();

	public void setCpuCoreByDevice(Map<String, Map<String, String>> map);

	/**
	 * The getter getDualAsSingleMap pairs with the setter setDualAsSingle over a one-level string
	 * map.
	 */
	public Map<String, String> getDualAsSingleMap();

	public void setDualAsSingle(Map<String, String> dualAsSingleMap);

	public Map<String, Map<String, String>> getCpuClock();

	public void setCpuClock(Map<String, Map<String, String>> cpuClockMap);

	public Map<String, Map<String, String>> getExePath();

	public void setExePath(Map<String, Map<String, String>> exePathMap);

	public Map<String, Map<String, String>> getSecure_nsclibPath();

	public void setSecure_nsclibPath(Map<String, Map<String, String>> nsClibMap);

	/**
	 * LinkedHashMap at the two inner levels keeps insertion order when iterated, so regions come
	 * back in the order they were added. An argument using a plain HashMap at those levels will
	 * not compile.
	 */
	public Map<String, LinkedHashMap<String, LinkedHashMap<String, Vector<String>>>> getMemoryRegions();

	public void setMemoryRegions(Map<String, LinkedHashMap<String, LinkedHashMap<String, Vector<String>>>> memoryMap);

	/**
	 * This map has three levels ending in single strings, whereas the memory regions above end in
	 * string lists.
	 */
	public Map<String, Map<String, Map<String, String>>> getMemoryUpdateInfo();

	public void setMemoryUpdateInfo(Map<String, Map<String, Map<String, String>>> memoryUpdateMap);

	public String getCompilerLinker();

	public void setCompilerLinker(String compilerName);

	/**
	 * The value is kept as a String rather than a boolean, so callers compare text to test it.
	 */
	public String getIsMigrated();

	public void setIsMigrated(String isMigrated);

	public Map<String, Map<String, String>> getForceLinkerUpdate();

	public void setForceLinkerUpdate(Map<String, Map<String, String>> forceLinkerMap);

	public Map<String, Map<String, String>> getRemoveIsrVector();

	public void setRemoveIsrVector(Map<String, Map<String, String>> removeIsrMap);

	public Map<String, Map<String, String>> getBootInfo();

	public void setBootInfo(Map<String, Map<String, String>> bootInfoMap);

	public Map<String, Map<String, String>> getOTA();

	public void setOTA(Map<String, Map<String, String>> OTAMap);

	public Map<String, Map<String, String>> getOpenAmp();

	public void setOpenAmp(Map<String, Map<String, String>> openAMPMap);

	public Map<String, Map<String, String>> getReInitLinker();

	public void setReInitLinker(Map<String, Map<String, String>> reInitLinkerMap);

	/**
	 * The inner level is the concrete HashMap while the outer level is Map, so an implementation
	 * may pick any outer map but must hold HashMap values. The mac pair is spelled with a
	 * lowercase m in both names.
	 */
	public Map<String, HashMap<String, Vector<String>>> getStartupFiles();

	public void setStartupFiles(Map<String, HashMap<String, Vector<String>>> startupMap);

	public Map<String, HashMap<String, Vector<String>>> getLinkerFiles();

	public void setLinkerFiles(Map<String, HashMap<String, Vector<String>>> linkerMap);

	public Map<String, HashMap<String, Vector<String>>> getmacFiles();

	public void setmacFiles(Map<String, HashMap<String, Vector<String>>> macMap);

	public Map<String, Map<String, String>> getMemoryAccessInterface();

	public void setMemoryAccessInterface(Map<String, Map<String, String>> memoryAccessInterfaceMap);

	/*
	 * User Settings Map
	 */

	public Map<String, Map<String, Vector<String>>> getLinkAdditionalLibs();

	public void setLinkAdditionalLibs(Map<String, Map<String, Vector<String>>> linkAdditionalLibsMap);

	public Map<String, Map<String, String>> getTrustZoneLibName();

	public void setTrustZoneLibName(Map<String, Map<String, String>> trustZoneLibNameMap);

	/**
	 * The getter getBoard pairs with the setter setDeviceBoard over the same two-level string map.
	 */
	public Map<String, Map<String, String>> getBoard();

	public void setDeviceBoard(Map<String, Map<String, String>> deviceBoardMap);

	public Map<String, Map<String, String>> getHeapSize();

	public void setHeapSize(Map<String, Map<String, String>> heapSizeMap);

	public Map<String, Map<String, String>> getStackSize();

	public void setStackSize(Map<String, Map<String, String>> stackSizeMap);

	public Map<String, Map<String, String>> getDebugProbe();

	public void setDebugProbe(Map<String, Map<String, String>> debugProbeMap);

	public Map<String, Map<String, String>> getFlasher();

	public void setFlasher(Map<String, Map<String, String>> flasherMap);

	public Map<String, Map<String, String>> getOptimization();

	public void setOptimization(Map<String, Map<String, String>> optimizationMap);

	/**
	 * Ten accessor pairs from here through LDefinesToRemove all share the Map<String, Map<String,
	 * Vector<String>>> shape: five for defines and includes to add, and five matching to-remove
	 * pairs.
	 */
	public Map<String, Map<String, Vector<String>>> getADefines();

	public void setADefines(Map<String, Map<String, Vector<String>>> vector);

	public Map<String, Map<String, Vector<String>>> getCDefines();

	public void setCDefines(Map<String, Map<String, Vector<String>>> vector);

	public Map<String, Map<String, Vector<String>>> getAIncludes();

	public void setAIncludes(Map<String, Map<String, Vector<String>>> vector);

	public Map<String, Map<String, Vector<String>>> getCIncludes();

	public void setCIncludes(Map<String, Map<String, Vector<String>>> vector);

	public Map<String, Map<String, Vector<String>>> getLDefines();

	public void setLDefines(Map<String, Map<String, Vector<String>>> vector);

	public Map<String, Map<String, Vector<String>>> getADefinesToRemove();

	public void setADefinesToRemove(Map<String, Map<String, Vector<String>>> vector);

	public Map<String, Map<String, Vector<String>>> getAIncludesToRemove();

	public void setAIncludesToRemove(Map<String, Map<String, Vector<String>>> vector);

	public Map<String, Map<String, Vector<String>>> getCDefinesToRemove();

	public void setCDefinesToRemove(Map<String, Map<String, Vector<String>>> vector);

	public Map<String, Map<String, Vector<String>>> getCIncludesToRemove();

	public void setCIncludesToRemove(Map<String, Map<String, Vector<String>>> vector);

	public Map<String, Map<String, Vector<String>>> getLDefinesToRemove();

	public void setLDefinesToRemove(Map<String, Map<String, Vector<String>>> vector);

	public Map<String, Map<String, String>> getThreadSafeStrategy();

	public void setThreadSafeStrategy(Map<String, Map<String, String>> ThreadSafeStrategyMap);

	/**
	 * These three pairs use HashMap as the inner type, unlike the thread-safe strategy pair just
	 * above, which uses Map. Arguments must match that concrete type.
	 */
	public Map<String, HashMap<String, String>> getThreadSafeIDECFile();

	public void setThreadSafeIDECFile(Map<String, HashMap<String, String>> content);

	public Map<String, HashMap<String, String>> getThreadSafeIDEHFile();

	public void setThreadSafeIDEHFile(Map<String, HashMap<String, String>> content);

	public Map<String, HashMap<String, String>> getThreadSafeUserIncHFile();

	public void setThreadSafeUserIncHFile(Map<String, HashMap<String, String>> content);

	public Map<String, Map<String, String>> getPreBuildCmdMap();

	public void setPreBuildCmdMap(Map<String, Map<String, String>> preBuildCmdMap);

	public Map<String, Map<String, String>> getPostBuildCmdMap();

	public void setPostBuildCmdMap(Map<String, Map<String, String>> postBuildCmdMap);

	/**
	 * Link options add a third string-keyed level above plain string values, the same shape as the
	 * output directory pair below.
	 */
	public Map<String, Map<String, Map<String, String>>> getLinkOptionsMap();

	public void setLinkOptionsMap(Map<String, Map<String, Map<String, String>>> linkOptionsMap);

	public Map<String, Map<String, String>> getCustomLinkerMap();

	public void setCustomLinkerMap(Map<String, Map<String, String>> customLinkerMap);

	public Map<String, Map<String, String>> getOutputType();

	public void setOutputType(Map<String, Map<String, String>> outputTypeMap);
	
	public Map<String, Map<String, String>> getOutputName();

	public void setOutputName(Map<String, Map<String, String>> outputNameMap);
	
	public Map<String, Map<String, Map<String, String>>> getOutputDirectory();

	public void setOutputDirectory(Map<String, Map<String, Map<String, String>>> outputDirectoryMap);

	/**
	 * Among the output accessors, only the convertor ends in string lists, allowing several values
	 * per key.
	 */
	public Map<String, Map<String, Vector<String>>> getOutputConvertor();

	public void setOutputConvertor(Map<String, Map<String, Vector<String>>> outputConvertorMap);

}
