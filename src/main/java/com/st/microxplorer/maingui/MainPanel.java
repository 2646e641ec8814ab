package com.st.microxplorer.maingui;

import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.mxsystem.MxSystemChangeEvents;
import com.st.microxplorer.util.ImportTextPane;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * The main window's panel: the home screen above, the output tabs below. From its creation on,
 * the Output tab is where the tool prints its messages ({@link MxSystem#output()}). After a project
 * is loaded, the Pin to pin compatibility tab shows what a pin-to-pin import lost or swapped.
 */
@SuppressWarnings("serial")
public class MainPanel extends JPanel implements PropertyChangeListener {

	static final String TITLE = "MCU configuration tool";

	private final JFrame mFrame;
	private final FileManagerPlugin mFileManager;
	private final OutputsTabPane mOutputs;
	private final HomeMainPanel mHome;
	private final JSplitPane mSplit;

	MainPanel(JFrame frame) {
		super(new BorderLayout());
		mFrame = frame;
		mFileManager = new FileManagerPlugin(this, System.getProperty("user.home") + "/.mxconfig/settings.ini");
		mOutputs = new OutputsTabPane(this);
		mHome = new HomeMainPanel(this);
		mSplit = new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane(mHome), mOutputs);
		mSplit.setResizeWeight(0.7d);
		add(mSplit, BorderLayout.CENTER);
		MxSystem.getMxSystem().addPropertyChangeListener(mHome);
		MxSystem.getMxSystem().addPropertyChangeListener(this);
	}

	/** Opens the main window on the home screen (on the Swing event thread). */
	public static MainPanel openWindow() {
		JFrame frame = new JFrame(TITLE);
		frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
		MainPanel panel = new MainPanel(frame);
		frame.setContentPane(panel);
		frame.setSize(1100, 800);
		frame.setLocationRelativeTo(null);
		frame.setVisible(true);
		return panel;
	}

	public JFrame getFrame() {
		return mFrame;
	}

	public FileManagerPlugin getFileManagerPlugin() {
		return mFileManager;
	}

	OutputsTabPane getOutputsTabPane() {
		return mOutputs;
	}

	HomeMainPanel getHomeMainPanel() {
		return mHome;
	}

	/** Shows (true) or hides the output tabs. */
	public void showOutputTab(boolean show) {
		mOutputs.setVisible(show);
		mSplit.resetToPreferredSizes();
	}

	/** Shows the MCUs of the database (the MCU selector of the New Project box). */
	void showMcuSelection() {
		showOutputTab(true);
		mOutputs.showMcuSelection();
	}

	/** A load failed and printed its error: the output pane brings the Output tab forward. */
	void loadFailed() {
		((ImportTextPane) mOutputs.getOutputManager()).firePropertyChange("ImportCompleted", false, true);
	}

	@Override
	@SuppressWarnings("unchecked")
	public void propertyChange(PropertyChangeEvent evt) {
		if (MxSystemChangeEvents.EventBootRomChecked.equals(evt.getPropertyName())) {
			HashMap<String, String> report = (HashMap<String, String>) evt.getNewValue();
			SwingUtilities.invokeLater(() -> mOutputs.printIpsAssignmentRules(report));
			return;
		}
		if (!MxSystemChangeEvents.EventProjectLoaded.equals(evt.getPropertyName()))
			return;
		Mcu mcu = MxSystem.getMxMcu();
		HashMap<String, String> pinToPin = Boolean.TRUE.equals(evt.getNewValue())
				? new HashMap<>(mcu.getMp2PinToPinComptabilityConstraintsLoader().getPinToPinImportImpactedItems())
				: null;
		SwingUtilities.invokeLater(() -> {
			if (pinToPin != null)
				mOutputs.printPinToPinLostItems(pinToPin);
			else
				mOutputs.clearPinToPinCompatibilityOutputTab();
		});
	}
}
