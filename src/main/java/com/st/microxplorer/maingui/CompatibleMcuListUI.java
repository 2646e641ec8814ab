package com.st.microxplorer.maingui;

import javax.swing.DefaultListModel;
import javax.swing.JList;

/** The Compatible MCUs tab: the names of the MCUs found compatible with the project's pinout. */
@SuppressWarnings("serial")
public class CompatibleMcuListUI extends JList<String> {

	public CompatibleMcuListUI() {
		super(new DefaultListModel<>());
	}
}
