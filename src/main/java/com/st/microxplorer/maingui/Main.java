package com.st.microxplorer.maingui;

import com.st.components.util.ApplicationProperties;
import com.st.components.util.CommandLineManager;
import com.st.microxplorer.mxsystem.MxSystem;

/**
 * Starts the configuration tool.
 * <ul>
 * <li>{@code -i}: the interactive command line (MX&gt; prompt);</li>
 * <li>{@code -s <script>}: runs the commands of a script file, then ends;</li>
 * <li>no option: the main window, which is not available yet, so the command line runs instead.</li>
 * </ul>
 * The command line ends with the {@code exit} command or at the end of its input.
 */
public class Main {

	public static void main(String[] args) throws InterruptedException {
		ApplicationProperties.setApplicationClass(Main.class);
		CommandLineManager.addDefault();

		String option = args.length > 0 ? args[0] : "";
		if (option.equals("-s") && args.length > 1) {
			// Quoted, so that a path with spaces stays one argument of the script command.
			boolean ok = CommandLineManager.runCommand("script \"" + args[1] + "\"");
			System.exit(ok ? 0 : 1);
		}
		if (!option.equals("-i"))
			MxSystem.output().printMessage("No main window is available yet: starting the command line (type help).");
		CommandLineManager.run(true).join();
	}
}
