package com.st.microxplorer.mcu;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A DMA request the user added to a DMA controller: the request (e.g. "USART1_TX"), the
 * peripheral instance that emits it, the flow name of a memory-to-memory request, whether it is
 * enabled, and the names of the controller parameters it sets.
 */
public class UserDMARequest {

	private final String mRequestName;
	private final String mPeripheralName;
	private final String mFlowName;
	private boolean mEnabled = true;
	private final List<String> mRefParameters = new ArrayList<>();

	public UserDMARequest(String requestName, String peripheralName, String flowName) {
		mRequestName = requestName;
		mPeripheralName = peripheralName;
		mFlowName = flowName == null ? requestName : flowName;
	}

	public String getRequestName() {
		return mRequestName;
	}

	/** The request name, with the flow name for a memory-to-memory request. */
	public String getRequestNameId() {
		return mRequestName.equals("MEMTOMEM") ? mFlowName : mRequestName;
	}

	public String getPeripheralName() {
		return mPeripheralName;
	}

	/** The IP instance that emits the request. */
	public String getEmitterName() {
		return mPeripheralName;
	}

	public String getFlowName() {
		return mFlowName;
	}

	public boolean isEnabled() {
		return mEnabled;
	}

	public void setEnabled(boolean enabled) {
		mEnabled = enabled;
	}

	/** Names of the controller parameters the request sets. */
	public Collection<String> getRefParameters() {
		return mRefParameters;
	}
}
