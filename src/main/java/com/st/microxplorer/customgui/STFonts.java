/*
 * Builds sans-serif fonts in three sizes, each rounded to whole pixels once when the class loads;
 * each getter returns a new Font, so callers never share one instance.
 */
package com.st.microxplorer.customgui;

import java.awt.Font;

/** The fonts of the tool's screens: three sizes of the platform's sans-serif font. */
public final class STFonts {

	/**
	 * Sizes go through STGuiConst.resizeInt, which rounds to the nearest pixel: 16.0 stays 16,
	 * 11.0 stays 11.
	 */
	private static final int LARGE = STGuiConst.resizeInt(16.0);
	private static final int MEDIUM = STGuiConst.resizeInt(13.0);
	private static final int SMALL = STGuiConst.resizeInt(11.0);

	private STFonts() {
	}

	public static Font getFONT_LARGE_BOLD() {
		return new Font(Font.SANS_SERIF, Font.BOLD, LARGE);
	}

	public static Font getFONT_LARGE_REGULAR() {
		return new Font(Font.SANS_SERIF, Font.PLAIN, LARGE);
	}

	public static Font getFONT_MEDIUM_BOLD() {
		return new Font(Font.SANS_SERIF, Font.BOLD, MEDIUM);
	}

	public static Font getFONT_SMALL_ITALIC() {
		return new Font(Font.SANS_SERIF, Font.ITALIC, SMALL);
	}
}
