package com.st.microxplorer.util;

/**
 * Where the tool prints its messages: the console, or the output pane of the main window.
 */
public interface IOutputUI {

	/** Prints a plain message. */
	void printMessage(String msg);
}
