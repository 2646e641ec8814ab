package com.st.microxplorer.customgui;

/**
 * Sizes of the tool's screens. Swing itself scales them to the screen's resolution (Java 9 and
 * later), so a size is only rounded to whole pixels here.
 */
public final class STGuiConst {

	private STGuiConst() {
	}

	/** @return the size rounded to the nearest pixel */
	public static int resizeInt(double size) {
		return (int) Math.round(size);
	}

	/** @return the size rounded up to a whole pixel (for images, which must not be cut) */
	public static int resizeIntMax(double size) {
		return (int) Math.ceil(size);
	}
}
