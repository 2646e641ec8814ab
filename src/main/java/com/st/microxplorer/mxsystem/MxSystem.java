package com.st.microxplorer.mxsystem;

import com.st.microxplorer.db.ApiDbMcu;
import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.util.IGenericProgressBar;
import com.st.microxplorer.util.IOutputUI;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The tool's central system object, reached through static methods: the project open (its
 * {@link ProjectFactory}, MCU and board), where messages are printed (the console, as long as no
 * window hands over its output pane), the progress of long actions and the tool's events.
 */
public class MxSystem {

	static final Logger log = LogManager.getLogger(MxSystem.class.getName());

	/** Version of the tool, written in the project files it saves. */
	public static final String VERSION = "6.16.0";

	/** The family prefix of the MCUs the tool configures. */
	private static final String TARGET = "STM32";

	/** Where messages are printed; the console while no window has set its own. */
	private static IOutputUI output = new ConsoleOutput();

	private static MxSystem sMxSystem = null;

	private final ProjectFactory mProject;
	private final PropertyChangeSupport mChangeSupport = new PropertyChangeSupport(this);
	private IGenericProgressBar mCurrentProgressBar = null;

	private MxSystem() {
		mProject = new ProjectFactory();
		mProject.setMxCubeVersion(VERSION);
		mProject.setMxDataBaseVersion(ApiDbMcu.getDbVersion());
	}

	/** The system, created with its project on first use (the database path should be set first). */
	public static synchronized MxSystem getMxSystem() {
		if (sMxSystem == null)
			sMxSystem = new MxSystem();
		return sMxSystem;
	}

	/**
	 * @return where messages are printed
	 */
	public static IOutputUI output() {
		return output;
	}

	/** Prints the messages there from now on (e.g. the main window's output pane). */
	public static void setOutput(IOutputUI newOutput) {
		output = newOutput;
	}

	public ProjectFactory getProject() {
		return mProject;
	}

	public Mcu getMcu() {
		return mProject.getMcu();
	}

	/** The MCU of the project. */
	public static Mcu getMxMcu() {
		return getMxSystem().getMcu();
	}

	/** The board of the project. */
	public static Board getMxBoard() {
		return getMxSystem().mProject.mBoard;
	}

	/** The family prefix of the MCUs the tool configures ("STM32"). */
	public static String getTarget() {
		return TARGET;
	}

	/**
	 * @param mcu  the MCU the action works on
	 * @param type 1: loading a project file into the MCU's project
	 * @return the progress bar that runs the action; it becomes the current one
	 */
	public IGenericProgressBar getGenericProgressBar(Mcu mcu, int type) {
		mCurrentProgressBar = new ConsoleProgressBar(mcu, type);
		return mCurrentProgressBar;
	}

	public IGenericProgressBar getCurrentGenericProgressBar() {
		return mCurrentProgressBar;
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		mChangeSupport.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		mChangeSupport.removePropertyChangeListener(listener);
	}

	/** Fires a tool event (e.g. a window asking its panels to refresh). */
	public void firePropertyChange(String event, Object oldValue, Object newValue) {
		mChangeSupport.firePropertyChange(event, oldValue, newValue);
	}

	public static void MxFirePropertyChange(String event, Object oldValue, Object newValue) {
		getMxSystem().firePropertyChange(event, oldValue, newValue);
	}

	/**
	 * Runs an action on the calling thread and logs its progress (no window to show it).
	 */
	private static class ConsoleProgressBar implements IGenericProgressBar {
		private final Mcu mMcu;
		private final int mType;
		private int mEnd = 0;
		private int mDone = 0;
		private String mAction = "";

		ConsoleProgressBar(Mcu mcu, int type) {
			mMcu = mcu;
			mType = type;
		}

		@Override
		public void setEnd(int end) {
			mEnd = end;
		}

		@Override
		public void setAction(String action) {
			mAction = action;
		}

		@Override
		public boolean doAction(String file) {
			if (mType != 1) {
				log.error("Unknown progress bar action " + mType);
				return false;
			}
			log.debug(mAction + " " + file);
			return mMcu.getProject().swingWorkerLoad(file);
		}

		@Override
		public void incProgression() {
			mDone++;
			log.debug(mAction + ": " + mDone + "/" + mEnd);
		}
	}

	/**
	 * Prints the messages on the console, while no window is open. Optional messages are only
	 * logged.
	 */
	private static class ConsoleOutput implements IOutputUI {

		@Override
		public void printMessage(String msg) {
			System.out.println(msg);
		}

		@Override
		public void printError(String msg) {
			System.out.println("Error: " + msg);
		}

		@Override
		public void printWarning(String msg) {
			System.out.println("Warning: " + msg);
		}

		@Override
		public void printInfo(String msg) {
			System.out.println("Info: " + msg);
		}

		@Override
		public void clearContext() {
			// A console keeps what it printed.
		}

		@Override
		public void optionalMessage(int level, String msg) {
			log.debug("[" + level + "] " + msg);
		}
	}
}
