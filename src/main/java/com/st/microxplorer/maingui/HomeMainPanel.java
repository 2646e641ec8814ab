package com.st.microxplorer.maingui;

import com.st.microxplorer.customgui.STGraphicChart;
import com.st.microxplorer.customgui.STGuiConst;
import com.st.microxplorer.mxsystem.MxSystemChangeEvents;
import com.st.microxplorer.stobjects.STPanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * The home screen: the New Project box on the left, the recent projects on the right (each with its
 * last-modified date, then the entry that opens another project). The recent projects are shown
 * again when the tool fires {@link MxSystemChangeEvents#EventGuiListProjectRefresh}.
 */
@SuppressWarnings("serial")
public class HomeMainPanel extends STPanel implements PropertyChangeListener {

	public static final int MARGIN = STGuiConst.resizeInt(20.0);
	public static final int MARGIN_HALF = MARGIN / 2;

	static final String RECENT_TITLE = "Existing Projects";
	static final String OPEN_PROJECT_TEXT = "Open another project";

	private final MainPanel mMainPanel;
	private final JPanel mRecentPanel = new STPanel(new GridBagLayout());

	HomeMainPanel(MainPanel mainPanel) {
		super(new GridBagLayout());
		mMainPanel = mainPanel;
		setBackground(STGraphicChart.White.getColor());
		mRecentPanel.setBackground(STGraphicChart.LightBlueForGenericBoxes.getColor());

		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1.0d;
		c.weighty = 1.0d;
		c.insets = new Insets(MARGIN, MARGIN, MARGIN, MARGIN_HALF);
		add(new HomeNewTaskPanel(mainPanel), c);
		c.gridx = 1;
		c.insets = new Insets(MARGIN, MARGIN_HALF, MARGIN, MARGIN);
		add(mRecentPanel, c);
		showRecentProjects();
	}

	/** Lists the recent projects the file manager keeps. */
	void showRecentProjects() {
		mRecentPanel.removeAll();
		ArrayList<String> files = mMainPanel.getFileManagerPlugin().getRecentProjects();
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1.0d;
		c.gridx = 0;
		c.insets = new Insets(MARGIN, MARGIN, MARGIN_HALF, MARGIN);
		mRecentPanel.add(new HomeProjectLinePanel(mMainPanel, 0, true, RECENT_TITLE, null, false, files), c);
		c.insets = new Insets(0, MARGIN, MARGIN_HALF, MARGIN);
		// Each line gets the same list: a line drops its path from it when the file is gone.
		for (String file : new ArrayList<>(files))
			mRecentPanel.add(new HomeProjectLinePanel(mMainPanel, 0, false, file, "LoadConfig.png", true, files), c);
		mRecentPanel.add(new HomeProjectLinePanel(mMainPanel, 0, false, OPEN_PROJECT_TEXT, "ChoiceAndLoadConfig.png", true, files), c);
		// An empty last row takes the extra height, so the lines stay at the top.
		c.weighty = 1.0d;
		JPanel filler = new JPanel();
		filler.setOpaque(false);
		mRecentPanel.add(filler, c);
		mRecentPanel.revalidate();
		mRecentPanel.repaint();
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		if (MxSystemChangeEvents.EventGuiListProjectRefresh.equals(evt.getPropertyName())) {
			if (SwingUtilities.isEventDispatchThread())
				showRecentProjects();
			else
				SwingUtilities.invokeLater(this::showRecentProjects);
		}
	}
}
