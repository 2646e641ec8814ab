package com.st.microxplorer.mcu;

/**
 * A request on a channel of a DMA controller whose requests are assigned to channels
 * ("REQUEST_&lt;controller&gt;CH&lt;channel&gt;").
 */
public class UserDMA3Request extends UserDMARequest {

	private final String mRequestID;

	public UserDMA3Request(String requestName, String peripheralName, String flowName, String requestID) {
		super(requestName, peripheralName, flowName);
		mRequestID = requestID;
	}

	/** The channel the request uses, "REQUEST_&lt;controller&gt;CH&lt;channel&gt;". */
	public String geRequestID() {
		return mRequestID;
	}
}
