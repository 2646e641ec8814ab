package com.st.microxplorer.devicetreegenerator.genprocess;

import com.st.microxplorer.dtexceptions.DTException;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Runs the device-tree generation processes in order, in a generation folder whose sub-folders
 * (one per firmware) the topology map gives by id, and keeps the files each process wrote.
 */
public class GenProcessManager {

	private static final Logger log = LogManager.getLogger(GenProcessManager.class.getName());

	private final Map<String, String> dtTopologyMap;
	private final String dtGenDir;
	private final Map<String, List<Path>> outputFiles = new LinkedHashMap<>();

	/**
	 * @param pDtTopologyMap generation folder id to folder, relative to the generation folder
	 * @param pDtGenDir      the generation folder
	 */
	public GenProcessManager(Map<String, String> pDtTopologyMap, String pDtGenDir) {
		this.dtTopologyMap = pDtTopologyMap;
		this.dtGenDir = pDtGenDir;
	}

	/**
	 * Runs each process in the map's order.
	 *
	 * @param pContinueOnError true to run the next processes after one fails
	 * @return null when all succeeded, else the errors of the processes that failed
	 */
	public String generate(Map<String, GenerationProcess> pProcesses, boolean pContinueOnError) {
		outputFiles.clear();
		StringBuilder errors = new StringBuilder();
		for (GenerationProcess process : pProcesses.values()) {
			try {
				log.trace("process " + process.getProcessName() + " - start");
				process.generate(this);
			} catch (DTException e) {
				log.error("process " + process.getProcessName() + " failed: " + e.getMessage());
				errors.append(errors.length() == 0 ? "" : "; ").append(process.getProcessName()).append(": ").append(e.getMessage());
				if (!pContinueOnError)
					break;
			}
		}
		return errors.length() == 0 ? null : errors.toString();
	}

	/** @return the folder of a generation folder id */
	public Path getGenFolderPath(String pGenFolderId) throws DTException {
		String folder = pGenFolderId == null ? null : dtTopologyMap.get(pGenFolderId);
		if (folder == null)
			throw new DTException("Unknown generation folder id " + pGenFolderId);
		return Paths.get(dtGenDir).resolve(folder);
	}

	void addOutputFile(String pProcessName, Path pFile) {
		outputFiles.computeIfAbsent(pProcessName, k -> new ArrayList<>()).add(pFile);
	}

	/** @return the files written so far by the processes whose names match the pattern */
	public List<Path> getOutputFiles(String pProcessNamePattern) {
		List<Path> files = new ArrayList<>();
		outputFiles.forEach((process, list) -> {
			if (process.matches(pProcessNamePattern))
				files.addAll(list);
		});
		return files;
	}
}
