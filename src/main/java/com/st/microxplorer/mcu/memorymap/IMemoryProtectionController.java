package com.st.microxplorer.mcu.memorymap;

/**
 * A memory protection controller (TrustZone): it sets the security of the physical memory it
 * covers, by watermark or by block.
 */
public interface IMemoryProtectionController {

	String getName();

	/** "wm" watermark, "bb" block based; a "p" marks a controller that makes its memory privileged. */
	String getType();

	/** First physical address covered. */
	long getStart();

	long getSize();

	/** Size of one security setting of a block-based controller (its whole size otherwise). */
	long getAreaSize();
}
