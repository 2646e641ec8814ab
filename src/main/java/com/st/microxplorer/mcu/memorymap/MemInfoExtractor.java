package com.st.microxplorer.mcu.memorymap;

import com.st.microxplorer.mcu.IP;
import com.st.microxplorer.mcu.Mcu;

/**
 * Extracts what the middlewares and peripherals of the MCU need from the memory map: for now the
 * Ethernet DMA descriptors, whose size unit turns a descriptor section's size into a count.
 */
public class MemInfoExtractor {

	/** The Ethernet descriptors: the size in bytes of one descriptor (the ETH parameter ETH_DESC_SIZE). */
	public static class ETHInfoExtractor {
		long mCurDescriptorsizeUnitValue;

		ETHInfoExtractor(long descriptorSize) {
			mCurDescriptorsizeUnitValue = descriptorSize;
		}
	}

	private final IHwResourcesManager mHrm;
	private final Mcu mMcu;
	private ETHInfoExtractor mEthInfoExtractor;
	private boolean mComplete;

	public MemInfoExtractor(IHwResourcesManager hrm, Mcu mcu) {
		mHrm = hrm;
		mMcu = mcu;
	}

	/** Reads what the peripherals of the MCU need. */
	public void init() {
		IP eth = mMcu.getIP("ETH");
		String size = eth == null ? null : eth.getParameterValue("ETH_DESC_SIZE", null);
		mEthInfoExtractor = size == null || size.isEmpty() ? null : new ETHInfoExtractor(Long.decode(size));
		mComplete = false;
	}

	/** The regions of the map are set (default or saved ones). */
	public void completInit() {
		mComplete = mHrm != null;
	}

	public void deInit() {
		mEthInfoExtractor = null;
		mComplete = false;
	}

	/** @return the Ethernet descriptors' information, or null when the MCU has no Ethernet */
	public ETHInfoExtractor getETHInfoExtractor() {
		return mEthInfoExtractor;
	}

	boolean isComplete() {
		return mComplete;
	}
}
