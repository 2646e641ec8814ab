package com.st.microxplorer.mcu;

/**
 * A DMA controller whose requests are assigned to its channels (see {@link UserDMA3Request}).
 */
public class DMA3Service extends IDMAService {

	public DMA3Service(String serviceName, String instance, String version) {
		super(serviceName, instance, version);
	}
}
