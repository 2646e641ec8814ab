package com.st.microxplorer.mcu;

/**
 * A request of the master DMA (known by its request name id).
 */
public class MDMARequest extends UserDMARequest {

	public MDMARequest(String requestName, String peripheralName, String flowName) {
		super(requestName, peripheralName, flowName);
	}
}
