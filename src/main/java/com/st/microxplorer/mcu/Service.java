package com.st.microxplorer.mcu;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * An IP of the MCU that is a service of the tool rather than a peripheral (NVIC, GPIO, memory
 * map, RIF, TrustZone...). The MCU creates it from the name its database gives (see
 * {@link Mcu#registerService(String, Mcu.ServiceFactory)}) and sends it its events.
 */
public class Service extends IP implements PropertyChangeListener {

	/** The MCU of the service (the same as {@link IP#getMcu()}). */
	protected Mcu mMcu;

	public Service(String serviceName, String instance, String version) {
		super(serviceName, instance, version);
	}

	@Override
	void setMcu(Mcu mcu) {
		super.setMcu(mcu);
		mMcu = mcu;
	}

	@Override
	public Mcu getMcu() {
		return mMcu != null ? mMcu : mcu;
	}

	/**
	 * An event of the MCU (mode set, context changed, parameters updated...); a service that
	 * follows the model overrides this.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
	}
}
