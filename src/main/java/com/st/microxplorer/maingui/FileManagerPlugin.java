package com.st.microxplorer.maingui;

import com.st.components.util.ParameterSetting;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.mxsystem.MxSystemChangeEvents;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The main window's file manager: it loads projects for the home screen and keeps the list of
 * recent projects, in the [RecentProjects] section of the tool's settings file (most recent
 * first, ';'-separated). Tasks of {@link #getSpecificTask}:
 * <ul>
 * <li>2: load the project file at the path given; returns 1 when loaded, 0 when there is no such
 * file (the caller drops it from the list), -1 when it cannot be loaded;</li>
 * <li>3: choose a project file and load it; returns 1 when loaded, 0 when none is chosen, -1 when
 * it cannot be loaded;</li>
 * <li>16: store the list of recent projects given (paths joined by ';'); returns 0.</li>
 * </ul>
 * A project loaded goes to the top of the list. A load that fails brings the Output tab forward,
 * where the error is printed.
 */
public class FileManagerPlugin {

	static final Logger log = LogManager.getLogger(FileManagerPlugin.class.getName());

	public static final int LOAD_PROJECT = 2;
	public static final int CHOOSE_AND_LOAD_PROJECT = 3;
	public static final int STORE_RECENT_PROJECTS = 16;

	private static final String SECTION = "RecentProjects";
	private static final String KEY = "projects";
	private static final int MAX_RECENT = 10;

	private final MainPanel mMainPanel;
	private final ParameterSetting mSettings = new ParameterSetting();

	/** @param settingsFile the tool's settings file (created when a list is first stored) */
	FileManagerPlugin(MainPanel mainPanel, String settingsFile) {
		mMainPanel = mainPanel;
		try {
			mSettings.load(settingsFile);
		} catch (Exception e) {
			log.error("Cannot read the settings file " + settingsFile + ": " + e.getMessage());
		}
	}

	public Object getSpecificTask(int task, Object arg) {
		switch (task) {
		case LOAD_PROJECT:
			return load((String) arg);
		case CHOOSE_AND_LOAD_PROJECT:
			return chooseAndLoad();
		case STORE_RECENT_PROJECTS:
			store((String) arg);
			return 0;
		default:
			log.error("Unknown file manager task " + task);
			return -1;
		}
	}

	/** @return the recent projects, most recent first */
	public ArrayList<String> getRecentProjects() {
		String list = mSettings.getProperty(SECTION, KEY);
		return list.isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(list.split(";")));
	}

	private int load(String path) {
		if (ProjectCommands.load(path, false)) {
			ArrayList<String> list = getRecentProjects();
			list.remove(path);
			list.add(0, path);
			store(String.join(";", list.subList(0, Math.min(list.size(), MAX_RECENT))));
			// Later, as HomeProjectLinePanel does: the list is shown again once the click is handled.
			SwingUtilities.invokeLater(() -> MxSystem.MxFirePropertyChange(MxSystemChangeEvents.EventGuiListProjectRefresh, "FileManager", "null"));
			return 1;
		}
		mMainPanel.loadFailed();
		// Error 2: the file is not found.
		return MxSystem.getMxMcu().getErrorCode() == 2 ? 0 : -1;
	}

	private int chooseAndLoad() {
		ArrayList<String> recent = getRecentProjects();
		JFileChooser chooser = new JFileChooser(recent.isEmpty() ? null : new File(recent.get(0)).getParentFile());
		chooser.setDialogTitle("Open a project");
		chooser.setFileFilter(new FileNameExtensionFilter("Project files (*.ioc)", "ioc"));
		if (chooser.showOpenDialog(mMainPanel.getFrame()) != JFileChooser.APPROVE_OPTION)
			return 0;
		return load(chooser.getSelectedFile().getAbsolutePath());
	}

	private void store(String list) {
		mSettings.setProperty(SECTION, KEY, list);
		if (!mSettings.save())
			log.error("Cannot write the list of recent projects");
	}
}
