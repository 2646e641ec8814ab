package com.st.microxplorer.mcu;

import com.st.microxplorer.mcu.rif.RIFService;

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

	/** The RIF service of the MCU, which isolates the resources the service configures (null when none). */
	protected RIFService mRIFService;

	public Service(String serviceName, String instance, String version) {
		super(serviceName, instance, version);
	}

	@Override
	void setMcu(Mcu mcu) {
		super.setMcu(mcu);
		mMcu = mcu;
	}

	public void setRIFService(RIFService rif) {
		mRIFService = rif;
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
