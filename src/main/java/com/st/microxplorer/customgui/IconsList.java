package com.st.microxplorer.customgui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * The icons of the tool's screens. The tool ships no artwork for them: each is a blank placeholder,
 * a plain rounded square of its own colour, drawn at the size asked.
 */
public enum IconsList {
	/** Opening a folder (choose a project file). */
	DirectoryBig(new Color(0xE8B04B)),
	/** The tool's project files. */
	ProductIcon(new Color(0x3CB4E6)),
	/** The tool's project files, on macOS. */
	ProductIconMacOs(new Color(0x3CB4E6));

	private final Color color;

	IconsList(Color color) {
		this.color = color;
	}

	/** @return a size-by-size placeholder image */
	public Icon getIcon(int size) {
		BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(color);
		g.fillRoundRect(1, 1, size - 2, size - 2, size / 4, size / 4);
		g.setColor(color.darker());
		g.drawRoundRect(1, 1, size - 3, size - 3, size / 4, size / 4);
		g.dispose();
		return new ImageIcon(image);
	}

	/** @return the name of the operating system in lower case (e.g. "linux", "mac os x") */
	public static String getOs() {
		return System.getProperty("os.name", "").toLowerCase();
	}
}
