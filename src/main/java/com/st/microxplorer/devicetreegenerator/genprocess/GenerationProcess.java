package com.st.microxplorer.devicetreegenerator.genprocess;

import com.st.microxplorer.devicetreegenerator.GenProcessTypeDTEnum;
import com.st.microxplorer.devicetreegenerator.db.ConfigElmt;
import com.st.microxplorer.devicetreegenerator.db.ConfigElmtType;
import com.st.microxplorer.devicetreegenerator.db.ConfigValueElmtType;
import com.st.microxplorer.dtexceptions.DTException;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A step of the device-tree generation: a named process of a type, configured by elements (inputs,
 * configuration, piped inputs from other processes, outputs). It writes its file in the folder of
 * its first OUTPUT element; each further OUTPUT element gets a copy (CONTROL "backup": only where
 * the folder holds no file of that name yet).
 */
public abstract class GenerationProcess {

	private static final Logger log = LogManager.getLogger(GenerationProcess.class.getName());

	/** Configuration element types every process may have. */
	public static class GenProcessConfigElmtType extends ConfigElmtType {

		/** Output folder(s): the first is where the process writes, the others get copies. */
		public static final GenProcessConfigElmtType OUTPUT = new GenProcessConfigElmtType("OUTPUT", 0, -1);
		/** Files written by other processes that this one takes in. */
		public static final GenProcessConfigElmtType PIPEDINPUT = new GenProcessConfigElmtType("PIPEDINPUT", 0, -1);

		public GenProcessConfigElmtType(String name, int min, int max) {
			super(name, min, max);
		}
	}

	/** Values of an OUTPUT element. */
	public static class GenProcessConfigOutputElmtType extends ConfigValueElmtType {

		/** Id of the generation folder (see GenProcessDefaultDTTopology). */
		public static final GenProcessConfigOutputElmtType GENFOLDERID = new GenProcessConfigOutputElmtType("GENFOLDERID", 1, 1);
		public static final GenProcessConfigOutputElmtType CONTROL = new GenProcessConfigOutputElmtType("CONTROL", 0, -1);

		public GenProcessConfigOutputElmtType(String name, int min, int max) {
			super(name, min, max);
		}
	}

	/** Values of a PIPEDINPUT element: regular expressions on process names and file names. */
	public static class GenProcessConfigPipedInputElmtType extends ConfigValueElmtType {

		public static final GenProcessConfigPipedInputElmtType MATCHINGPROCESSES = new GenProcessConfigPipedInputElmtType("MATCHINGPROCESSES", 1, 1);
		public static final GenProcessConfigPipedInputElmtType MATCHINGFILES = new GenProcessConfigPipedInputElmtType("MATCHINGFILES", 0, 1);

		public GenProcessConfigPipedInputElmtType(String name, int min, int max) {
			super(name, min, max);
		}
	}

	/** Control of an OUTPUT element: copy only where the folder has no such file yet. */
	private static final String BACKUP_CONTROL = "backup";

	private final GenProcessTypeDTEnum type;
	protected String name;
	private final List<ConfigElmtType.ConfigElmtDefinition> configs = new ArrayList<>();
	private GenProcessManager genProcessManager;

	/**
	 * @throws DTException when an element type is given more times than a process may have it
	 */
	public GenerationProcess(GenProcessTypeDTEnum type, String name, ConfigElmtType.ConfigElmtDefinition... configs)
			throws DTException {
		this.type = type;
		this.name = name;
		for (ConfigElmtType.ConfigElmtDefinition def : configs) {
			ConfigElmtType t = def.getType();
			if (t.getMax() >= 0 && this.getSubConfigsList(t).size() >= t.getMax())
				throw new DTException("Too many " + t.getName() + " elements - process= " + name);
			this.configs.add(def);
		}
	}

	public GenProcessTypeDTEnum getType() {
		return type;
	}

	public String getProcessName() {
		return name;
	}

	/** The manager running the process (set by {@link #generate}). */
	protected GenProcessManager getGenProcessManager() {
		return genProcessManager;
	}

	/** @return the elements of this type, in the order given */
	public List<ConfigElmt> getSubConfigsList(ConfigElmtType elmtType) {
		List<ConfigElmt> list = new ArrayList<>();
		for (ConfigElmtType.ConfigElmtDefinition def : configs)
			if (def.getType() == elmtType)
				list.add(def.getElmt());
		return list;
	}

	/** @return the first element of this type, or null */
	public ConfigElmt getSubConfig(ConfigElmtType elmtType) {
		List<ConfigElmt> list = getSubConfigsList(elmtType);
		return list.isEmpty() ? null : list.get(0);
	}

	/** Does the work of the process (writes its primary output file). */
	protected abstract void process() throws DTException;

	/** The output file, relative to an output folder. */
	protected abstract Path getDefaultOutputFile() throws DTException;

	/**
	 * Runs the process, then copies its output to its further output folders and records the files
	 * written with the manager (piped inputs of later processes).
	 */
	public void generate(GenProcessManager pGenProcessManager) throws DTException {
		this.genProcessManager = pGenProcessManager;
		process();

		List<ConfigElmt> outputs = getSubConfigsList(GenProcessConfigElmtType.OUTPUT);
		if (outputs.isEmpty())
			return;
		Path primary = getPrimaryOutputFileAbsPath();
		if (!Files.isRegularFile(primary))
			return;
		genProcessManager.addOutputFile(name, primary);
		for (ConfigElmt output : outputs.subList(1, outputs.size())) {
			Path target = outputFolder(output).resolve(getDefaultOutputFile()).normalize();
			if (output.getValues(GenProcessConfigOutputElmtType.CONTROL).contains(BACKUP_CONTROL) && Files.exists(target))
				continue;
			try {
				Files.createDirectories(target.getParent());
				Files.copy(primary, target, StandardCopyOption.REPLACE_EXISTING);
			} catch (IOException e) {
				throw new DTException("Cannot copy " + primary + " to " + target + " - process= " + name);
			}
			log.trace("process " + name + " - copied to " + target);
			genProcessManager.addOutputFile(name, target);
		}
	}

	/** The primary output file: the default output file in the folder of the first OUTPUT element. */
	public Path getPrimaryOutputFileAbsPath() throws DTException {
		ConfigElmt output = getSubConfig(GenProcessConfigElmtType.OUTPUT);
		if (output == null)
			throw new DTException("No output defined - process= " + name);
		return outputFolder(output).resolve(getDefaultOutputFile()).normalize();
	}

	private Path outputFolder(ConfigElmt output) throws DTException {
		return genProcessManager.getGenFolderPath(output.getValue(GenProcessConfigOutputElmtType.GENFOLDERID));
	}

	/**
	 * @return the files written so far by the processes the PIPEDINPUT elements name whose names
	 *         match their file pattern (all files when it has none)
	 */
	protected List<Path> getPipedInputFiles() {
		List<Path> files = new ArrayList<>();
		for (ConfigElmt piped : getSubConfigsList(GenProcessConfigElmtType.PIPEDINPUT)) {
			String processes = piped.getValue(GenProcessConfigPipedInputElmtType.MATCHINGPROCESSES);
			String pattern = piped.getValue(GenProcessConfigPipedInputElmtType.MATCHINGFILES);
			for (Path file : genProcessManager.getOutputFiles(processes))
				if ((pattern == null || file.getFileName().toString().matches(pattern)) && !files.contains(file))
					files.add(file);
		}
		return files;
	}

	@Override
	public String toString() {
		return name;
	}
}
