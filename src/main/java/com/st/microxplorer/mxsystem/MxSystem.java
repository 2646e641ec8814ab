package com.st.microxplorer.mxsystem;

import com.st.microxplorer.util.IOutputUI;

/**
 * The tool's central system object, reached through static methods. For now it holds where
 * messages are printed: the console, as long as no window hands over its output pane.
 */
public class MxSystem {

	/** Where messages are printed; the console while no window has set its own. */
	private static IOutputUI output = new ConsoleOutput();

	/**
	 * @return where messages are printed
	 */
	public static IOutputUI output() {
		return output;
	}

	/**
	 * Prints the messages on the console, while no window is open.
	 */
	private static class ConsoleOutput implements IOutputUI {

		@Override
		public void printMessage(String msg) {
			System.out.println(msg);
		}
	}
}
