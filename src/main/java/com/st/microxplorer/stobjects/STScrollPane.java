package com.st.microxplorer.stobjects;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;

/** The scroll pane of the tool's lists and logs: no border, and a wheel step of a text line. */
@SuppressWarnings("serial")
public class STScrollPane extends JScrollPane {

	public STScrollPane(Component view) {
		super(view);
		setBorder(BorderFactory.createEmptyBorder());
		getVerticalScrollBar().setUnitIncrement(16);
	}
}
