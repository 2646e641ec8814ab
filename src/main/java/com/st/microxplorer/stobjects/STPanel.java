package com.st.microxplorer.stobjects;

import java.awt.LayoutManager;

import javax.swing.JPanel;

/** The panel the tool's screens are built of: an opaque panel, plain by default. */
@SuppressWarnings("serial")
public class STPanel extends JPanel {

	public STPanel() {
		super();
	}

	public STPanel(LayoutManager layout) {
		super(layout);
	}
}
