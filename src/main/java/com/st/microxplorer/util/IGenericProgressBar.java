package com.st.microxplorer.util;

/**
 * Runs a long action (such as loading a project) while showing its progress: the action counts
 * its steps with incProgression up to the end set with setEnd.
 */
public interface IGenericProgressBar {

	/** Number of steps of the action. */
	void setEnd(int end);

	/** Title of the action shown. */
	void setAction(String action);

	/** Runs the action on the given file; returns its result. */
	boolean doAction(String file);

	/** One more step done. */
	void incProgression();
}
