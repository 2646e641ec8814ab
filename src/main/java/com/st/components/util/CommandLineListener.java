package com.st.components.util;

/**
 * Receives a command typed on the command line, once CommandLineManager has matched its words.
 */
public interface CommandLineListener {

	/**
	 * @param args the words after the command, or null when none follow it
	 * @return true when the command succeeded (printed as OK), false otherwise (KO)
	 */
	boolean onCommandEntered(String[] args);
}
