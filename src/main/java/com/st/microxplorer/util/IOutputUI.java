package com.st.microxplorer.util;

/**
 * Where the tool prints its messages: the console, or the output pane of the main window.
 */
public interface IOutputUI {

	/** Prints a plain message. */
	void printMessage(String msg);

	/** Prints an error. */
	void printError(String msg);

	/** Prints a warning. */
	void printWarning(String msg);

	/** Prints an information. */
	void printInfo(String msg);

	/** Forgets the messages shown so far, where the output can. */
	void clearContext();

	/**
	 * Prints a message only when the output shows messages of this level (1 the most important);
	 * otherwise it is only logged.
	 */
	void optionalMessage(int level, String msg);
}
