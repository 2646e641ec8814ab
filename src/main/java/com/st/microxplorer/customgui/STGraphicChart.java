package com.st.microxplorer.customgui;

import java.awt.Color;

/** The colours of the tool's screens. */
public enum STGraphicChart {
	/** Background of the home screen's boxes. */
	LightBlueForGenericBoxes(new Color(0xE5EEF6)),
	DarkBlue(new Color(0x03234B)),
	White(Color.WHITE),
	LightBlue(new Color(0x3CB4E6)),
	/** White drawn over the boxes (separators). */
	WhiteFG(new Color(0xFAFAFA));

	private final Color color;

	STGraphicChart(Color color) {
		this.color = color;
	}

	public Color getColor() {
		return color;
	}
}
