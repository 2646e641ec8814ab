package com.st.microxplorer.mcu;

/**
 * A software component that a software pack brings (its name is the pack's, e.g.
 * "Vendor.X-PACK.Component").
 */
public class ThirdPartySw extends Middleware {

	public ThirdPartySw(String name, String instanceName, String version) {
		super(name, instanceName, version);
	}
}
