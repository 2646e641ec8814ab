package com.st.microxplorer.maingui;

import com.st.components.util.ApplicationProperties;
import com.st.components.util.CommandLineManager;
import com.st.microxplorer.codegenerator.CodeGenerator;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.mxsystem.ProjectFactory;

import java.awt.GraphicsEnvironment;
import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

/**
 * Starts the configuration tool.
 * <ul>
 * <li>{@code -i}: the interactive command line (MX&gt; prompt);</li>
 * <li>{@code -s <script>}: runs the commands of a script file, then ends;</li>
 * <li>no option: the main window, on its home screen, with the command line beside it (its messages
 * are printed in the window's Output tab); without a display, the command line alone.</li>
 * </ul>
 * The command line ends with the {@code exit} command or at the end of its input (the window stays
 * open until it is closed). The MCU
 * database is the {@code db} folder beside the program (target/classes/db when run from the
 * build), unless {@code DEBUGDIR} points at a source tree.
 */
public class Main {

	public static void main(String[] args) throws InterruptedException {
		init();

		String option = args.length > 0 ? args[0] : "";
		if (option.equals("-s") && args.length > 1) {
			// Quoted, so that a path with spaces stays one argument of the script command.
			boolean ok = CommandLineManager.runCommand("script \"" + args[1] + "\"");
			System.exit(ok ? 0 : 1);
		}
		if (!option.equals("-i")) {
			if (!GraphicsEnvironment.isHeadless()) {
				try {
					SwingUtilities.invokeAndWait(MainPanel::openWindow);
				} catch (InvocationTargetException e) {
					throw new IllegalStateException(e.getCause());
				}
				CommandLineManager.run(true);
				return;
			}
			MxSystem.output().printMessage("No display for the main window: starting the command line (type help).");
		}
		CommandLineManager.run(true).join();
	}

	/** Locates the MCU database and registers the commands. */
	static void init() {
		ApplicationProperties.setApplicationClass(Main.class);
		ProjectFactory.setDataBasePath(ApplicationProperties.getDataBaseInstallationPath(), true);
		CommandLineManager.addDefault();
		ProjectCommands.register();
		CodeGenerator.getDtGenerator();
	}
}
