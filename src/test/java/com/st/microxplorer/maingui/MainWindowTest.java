/*
 * Drives the real Swing main window. The tests check the home screen's labels, buttons and output
 * tabs; loading a recent project by clicking its label; dropping a missing one with its line-end
 * icon; opening a project through the file chooser; and what the Output and report tabs show after
 * loads, imports and checks typed on the command line. Before each test, two projects and a
 * recent-projects settings file are written into a temporary home folder, user.home is pointed at
 * it and the window opens on the event thread. Afterwards the window is disposed, its listeners
 * are removed from MxSystem, and the output and user.home are restored.
 */
package com.st.microxplorer.maingui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.st.components.util.CommandLineManager;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.util.FileProperty;
import com.st.microxplorer.util.IOutputUI;
import com.st.microxplorer.util.ImportTextPane;

/** The main window's jobs, in the real window (a display is needed: .ci/run starts Xvfb). */
class MainWindowTest {

	/**
	 * Also serves as the user's home folder, so the settings file the window reads belongs to this
	 * test.
	 */
	@TempDir
	Path dir;

	private MainPanel window;
	private IOutputUI console;
	private String home;
	/**
	 * Paths of .ioc files: two saved projects, one never created and one holding only a Mcu.Name
	 * line that fails to load.
	 */
	private String f407, mp25, gone, broken;

	@BeforeAll
	static void start() {
		// When there is no display, every test is skipped instead of failing.
		assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
		// The tests make mouse events on the event thread: MouseEvent is loaded first here, before a window
		// can get X events, or its loading on the event thread may deadlock with the X event thread's.
		java.awt.event.MouseEvent.getMouseModifiersText(0);
		Main.init();
	}

	@BeforeEach
	void open() throws Exception {
		f407 = dir.resolve("f407.ioc").toString();
		mp25 = dir.resolve("mp25.ioc").toString();
		gone = dir.resolve("gone.ioc").toString();
		// broken exists but is not a valid project; gone is never written.
		broken = Files.writeString(dir.resolve("broken.ioc"), "Mcu.Name=STM32XYZ\n").toString();
		// Both projects are created and saved through the command line; mp25 stays out of the
		// recent list so that the chooser test can add it.
		assertTrue(CommandLineManager.runCommand("project new STM32F407VGTx") && CommandLineManager.runCommand("project save " + f407));
		assertTrue(CommandLineManager.runCommand("project new STM32MP255FALx") && CommandLineManager.runCommand("project save " + mp25));
		Files.createDirectories(dir.resolve(".mxconfig"));
		// The recent list in the form the window reads: semicolon-separated paths under
		// [RecentProjects], with CRLF line ends as ParameterSetting writes them.
		Files.writeString(dir.resolve(".mxconfig/settings.ini"), "[RecentProjects]\r\nprojects=" + String.join(";", f407, gone, broken) + "\r\n");
		console = MxSystem.output();
		home = System.getProperty("user.home");
		// Set before the window opens, because the window reads .mxconfig under the home folder.
		System.setProperty("user.home", dir.toString());
		// The window is built on the event thread, as Swing requires.
		window = onEdt(MainPanel::openWindow);
	}

	@AfterEach
	void close() throws Exception {
		onEdt(() -> {
			window.getFrame().dispose();
			return null;
		});
		// Removed so that the disposed window and its home panel stop receiving MxSystem's events
		// in later tests.
		MxSystem.getMxSystem().removePropertyChangeListener(window);
		MxSystem.getMxSystem().removePropertyChangeListener(window.getHomeMainPanel());
		MxSystem.setOutput(console);
		System.setProperty("user.home", home);
	}

	/**
	 * Runs task on the event thread and waits for it; any exception is caught there and rethrown
	 * as is on the test thread, instead of arriving wrapped by invokeAndWait.
	 */
	private static <T> T onEdt(Callable<T> task) throws Exception {
		AtomicReference<T> result = new AtomicReference<>();
		AtomicReference<Exception> error = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				result.set(task.call());
			} catch (Exception e) {
				error.set(e);
			}
		});
		if (error.get() != null)
			throw error.get();
		// Once more, for what the task posted for later (the list refresh).
		SwingUtilities.invokeAndWait(() -> {
		});
		return result.get();
	}

	/**
	 * Depth-first search of c's component tree that adds each match before its descendants; c
	 * itself is never tested.
	 */
	private static <T extends Component> List<T> all(Container c, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Component child : c.getComponents()) {
			if (type.isInstance(child))
				found.add(type.cast(child));
			if (child instanceof Container sub)
				found.addAll(all(sub, type));
		}
		return found;
	}

	private List<String> labels() throws Exception {
		// Texts of all labels that have text, with HTML tags removed and the result trimmed; for
		// example, "<html><b>f407.ioc</b></html>" gives "f407.ioc".
		return onEdt(() -> all(window, JLabel.class).stream().filter(l -> l.getText() != null).map(l -> l.getText().replaceAll("<[^>]*>", "").trim()).toList());
	}

	/**
	 * The recent-project names in on-screen order: the label texts ending in .ioc.
	 */
	private List<String> projects() throws Exception {
		return labels().stream().filter(t -> t.endsWith(".ioc")).toList();
	}

	/** Clicks the label of a recent project, or the icon at the end of a line (its name is the line's text). */
	private void click(String name, boolean icon) {
		// A line's text label and its icon label share the same name, and the icon check tells
		// them apart; only the first match is clicked.
		for (JLabel l : all(window.getHomeMainPanel(), JLabel.class))
			if (name.equals(l.getName()) && (l.getIcon() != null) == icon) {
				// A single click at (1,1) with no modifiers; dispatchEvent handles it right away
				// on the calling thread.
				l.dispatchEvent(new MouseEvent(l, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false));
				return;
			}
		throw new AssertionError("no line " + name);
	}

	private void clickOnEdt(String name, boolean icon) throws Exception {
		onEdt(() -> {
			click(name, icon);
			return null;
		});
	}

	/**
	 * Reads the settings file again to see what the window wrote back.
	 */
	private String recent() throws Exception {
		return Files.readString(dir.resolve(".mxconfig/settings.ini"));
	}

	/**
	 * Tab is counted from 1 over the text panes in component order; the tests use 1 for Output, 2
	 * for IPs assignment rules and 3 for the pin-to-pin report.
	 */
	private String tabText(int tab) {
		return all(window.getOutputsTabPane(), ImportTextPane.class).get(tab - 1).getText();
	}

	@Test
	void windowOpensOnTheHomeScreenWithRecentProjectsAndOutputTabs() throws Exception {
		assertTrue(window.getFrame().isShowing());
		List<String> labels = labels();
		assertTrue(labels.containsAll(List.of("New Project", "I need to :", "Start My project from MCU", "Start My project from ST Board",
				"Start My project from Example", "Other Services", HomeMainPanel.RECENT_TITLE, "f407.ioc", "gone.ioc",
				"Last modified date : " + new FileProperty(f407).getFormatedDate(), HomeMainPanel.OPEN_PROJECT_TEXT)), labels.toString());
		// Only f407 and broken exist, so there are two dated lines.
		assertEquals(2, labels.stream().filter(t -> t.startsWith("Last modified date : ")).count(), "none for the missing file");
		assertEquals(List.of("ACCESS TO BOARD SELECTOR", "ACCESS TO COMPARE PROJECTS", "ACCESS TO EXAMPLE SELECTOR", "ACCESS TO MCU SELECTOR"),
				all(window.getHomeMainPanel(), AbstractButton.class).stream().map(AbstractButton::getText).sorted().toList());
		OutputsTabPane tabs = window.getOutputsTabPane();
		assertEquals(List.of("MCUs Selection", "Output", "IPs assignment rules", "Pin to pin compatibility"),
				List.of(tabs.getTitleAt(0), tabs.getTitleAt(1), tabs.getTitleAt(2), tabs.getTitleAt(3)));
		assertEquals(3, all(tabs, McuScanResultList.class).get(0).getRowCount(), "the database's MCUs");
		assertSame(tabs.getOutputManager(), MxSystem.output());
	}

	@Test
	void recentProjectLoadsOnClickMissingOneIsDroppedAndOpenEntryChoosesAFile() throws Exception {
		clickOnEdt(f407, false);
		assertEquals("STM32F407VGTx", MxSystem.getMxMcu().getName());
		// f407 was already first, so loading it leaves the order unchanged.
		assertTrue(recent().contains("projects=" + String.join(";", f407, gone, broken) + "\r\n"), recent());

		// The icon on the missing project's line removes it from the settings file and from the
		// shown list.
		clickOnEdt(gone, true);
		assertTrue(recent().contains("projects=" + String.join(";", f407, broken) + "\r\n"), recent());
		assertEquals(List.of("f407.ioc", "broken.ioc"), projects(), "the list is shown again");

		// Posted with invokeLater rather than onEdt: the chooser is modal and would block an
		// invokeAndWait until it closed, so this thread polls for it instead.
		SwingUtilities.invokeLater(() -> click(HomeMainPanel.OPEN_PROJECT_TEXT, true));
		JFileChooser chooser = null;
		// Polls up to 100 times, 100 ms apart (about ten seconds), for a showing window that holds
		// a JFileChooser.
		for (int i = 0; i < 100 && chooser == null; i++) {
			Thread.sleep(100);
			for (Window w : Window.getWindows())
				if (w.isShowing() && !all(w, JFileChooser.class).isEmpty())
					chooser = all(w, JFileChooser.class).get(0);
		}
		JFileChooser shown = chooser;
		assertEquals(dir.toFile(), shown.getCurrentDirectory(), "the folder of the last project");
		onEdt(() -> {
			shown.setSelectedFile(new File(mp25));
			shown.approveSelection();
			return null;
		});
		// Waits until the newly loaded project heads the shown list.
		for (int i = 0; i < 100 && !projects().get(0).equals("mp25.ioc"); i++)
			Thread.sleep(100);
		assertEquals("STM32MP255FALx", MxSystem.getMxMcu().getName());
		// The opened project moves to the front of the recent list.
		assertTrue(recent().contains("projects=" + String.join(";", mp25, f407, broken) + "\r\n"), recent());
		assertEquals(List.of("mp25.ioc", "f407.ioc", "broken.ioc"), projects());
	}

	@Test
	void outputTabShowsWhatALoadPrintsAndReportTabsShowTheReports() throws Exception {
		OutputsTabPane tabs = window.getOutputsTabPane();
		clickOnEdt(f407, false);
		assertTrue(tabText(1).contains("Loaded " + f407 + "\nSTM32F407VGTx (STM32F4, STM32F407VGT6), TrustZone disabled\n"), tabText(1));
		assertEquals(0, tabs.getSelectedIndex(), "no error, no switch");

		clickOnEdt(broken, false);
		assertTrue(tabText(1).endsWith("Error: Cannot load " + broken + " (error 5): Not a valid ioc file\n"), tabText(1));
		assertEquals(1, tabs.getSelectedIndex(), "Output tab");
		assertTrue(recent().contains(broken), "a file that exists stays in the list");

		// A pin-to-pin import typed on the command line: its losses are in the Output and in their own tab.
		assertTrue(CommandLineManager.runCommand("project new STM32MP255FALx"));
		assertTrue(CommandLineManager.runCommand("project import " + Path.of("src/test/resources/ioc/mp215.ioc").toAbsolutePath()));
		// An empty event-thread task, so that whatever the import posted to the tabs is shown
		// before the text is read.
		onEdt(() -> null);
		assertTrue(tabText(1).contains("Warning: Lost ips: ETH2\n"), tabText(1));
		assertEquals("Error: Lost ips: ETH2\nError: Lost pins: PZ3\nError: Lost signal on pin: PA4 ==> {SPI1_NSS}, PZ0 ==> {SPI1_NSS}\nError: Swapped IPs: {USART3-->USART6}\n",
				tabText(3));
		assertTrue(CommandLineManager.runCommand("project load " + f407));
		onEdt(() -> null);
		// Loading another project empties the pin-to-pin report tab.
		assertEquals("", tabText(3), "another project: the report is gone");

		// The boot ROM check typed on the command line: its report is in the IPs assignment rules tab.
		assertTrue(CommandLineManager.runCommand("project new STM32MP255FALx"));
		// An 8-bit bus on SDMMC1 is what the boot ROM check reports on in tab 2.
		assertTrue(CommandLineManager.runCommand("ip set SDMMC1 BusWide SDMMC_BUS_WIDE_8B"));
		assertTrue(CommandLineManager.runCommand("bootrom check"));
		onEdt(() -> null);
		assertTrue(tabText(2).contains("Boot device SDMMC1: an SD card has no 8-bit bus"), tabText(2));
	}
}
