package com.st.microxplorer.mcu;

import com.st.microxplorer.mcu.rif.RIFService;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Properties;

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
	 * Writes the values given as {@link IP#saveConfigV3(Properties)} does, after dropping from the
	 * properties the keys of this service's parameters: a service may keep its state in several
	 * sets of properties loaded in turn (the memory map keeps one per application region), where
	 * a value set back to its default must not stay behind.
	 */
	@Override
	public void saveConfigV3(Properties properties) {
		properties.remove(instanceName + ".IPParameters");
		for (RefParameter p : getAllRefParameters())
			properties.remove(instanceName + "." + (p.getId() == null ? p.getName() : p.getName() + "-" + p.getId()));
		super.saveConfigV3(properties);
	}

	/** Reads as {@link IP#loadConfigV3(Properties, Mcu)} does; the values read replace all those given. */
	@Override
	public void loadConfigV3(Properties properties, Mcu loadedMcu) {
		removeParameterValues();
		super.loadConfigV3(properties, loadedMcu);
	}

	/**
	 * An event of the MCU (mode set, context changed, parameters updated...); a service that
	 * follows the model overrides this.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
	}
}
