package com.st.microxplorer.codegenerator;

import java.nio.file.Paths;

/**
 * The generation settings of a project: its folder, the database the generation reads, the folder
 * of the device-tree templates in that database, and the device-tree generation folders of the
 * Cortex-M firmware and of the external memory loader ({@code <project>/CM33/DeviceTree},
 * {@code <project>/ExtMemLoader/DeviceTree}).
 */
public class ProjectSettings {

	/** The device-tree templates' folder, relative to the database folder. */
	public static final String DT_TEMPLATES_DIR = "dt/templates/";

	private final String projectPath;
	private final String codeGenDbPath;
	private final String templatesDbPath;
	private final boolean exampleProject;

	/** Settings of no project yet. */
	public ProjectSettings() {
		this("", "", "", false);
	}

	public ProjectSettings(String projectPath, String codeGenDbPath, String templatesDbPath, boolean exampleProject) {
		this.projectPath = projectPath;
		this.codeGenDbPath = codeGenDbPath;
		this.templatesDbPath = templatesDbPath;
		this.exampleProject = exampleProject;
	}

	public String getProjectPath() {
		return projectPath;
	}

	public String getCodeGenDbPath() {
		return codeGenDbPath;
	}

	public String getTemplatesDbPath() {
		return templatesDbPath;
	}

	public boolean isExampleProject() {
		return exampleProject;
	}

	public String getDtTemplatesDir() {
		return DT_TEMPLATES_DIR;
	}

	public String getDtGenDirCortexM() {
		return Paths.get(projectPath, "CM33", "DeviceTree").toString();
	}

	public String getDtGenDirCortexMExternMemLoader() {
		return Paths.get(projectPath, "ExtMemLoader", "DeviceTree").toString();
	}
}
