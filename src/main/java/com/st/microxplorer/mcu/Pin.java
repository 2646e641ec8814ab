package com.st.microxplorer.mcu;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A pin of the MCU package, as the MCU database lists it: name ("PA9"), position, type ("I/O",
 * "Power", "Reset", "Boot", "MonoIO"), the signals it can carry, and, in a project, the signal it
 * carries, the mode that put it there, its GPIO settings, its lock and the context that owns it.
 * Virtual pins ("VP_...") carry the signal of a mode without pins.
 */
public class Pin {

	private final Mcu mMcu;
	private final String mName;
	private final String mPosition;
	private final String mType;
	private final List<Signal> mSignals = new ArrayList<>();
	private Signal mCurrentSignal;
	private Mode mCurrentMode;
	private boolean mLocked;
	private Context mContextOwner;
	private final Map<String, String> mGPIOParameterValues = new LinkedHashMap<>();

	public Pin(Mcu mcu, String name, String position, String type) {
		mMcu = mcu;
		mName = name;
		mPosition = position == null ? "" : position;
		mType = type == null || type.isEmpty() ? "I/O" : type;
	}

	public String getName() {
		return mName;
	}

	public String getPosition() {
		return mPosition;
	}

	public String getType() {
		return mType;
	}

	public boolean isVirtual() {
		return mName.startsWith("VP_");
	}

	public List<Signal> getSignals() {
		return mSignals;
	}

	void addSignal(Signal signal) {
		mSignals.add(signal);
	}

	/** @return the signal of this name the pin can carry, or null */
	public Signal getSignal(String name) {
		for (Signal s : mSignals)
			if (s.getName().equals(name))
				return s;
		return null;
	}

	public boolean isPowerPin() {
		return mType.equalsIgnoreCase("Power");
	}

	public boolean isReservedPin() {
		return mType.equalsIgnoreCase("Reset") || mType.equalsIgnoreCase("Boot") || mType.equalsIgnoreCase("MonoIO");
	}

	/** True when the pin carries a signal. */
	public boolean isMappedWithIO() {
		return mCurrentSignal != null;
	}

	/** The signal the pin carries, or null. */
	public Signal GetCurrentSignal() {
		return mCurrentSignal;
	}

	/** The mode that put the signal on the pin, or null (e.g. a GPIO signal set by hand). */
	public Mode getCurrentMode() {
		return mCurrentMode;
	}

	/**
	 * Puts a signal on the pin (null frees it); a freed pin loses its lock, settings and owner.
	 */
	public void setCurrentSignal(Signal signal, Mode mode) {
		mCurrentSignal = signal;
		mCurrentMode = signal == null ? null : mode;
		if (signal == null) {
			mLocked = false;
			mContextOwner = null;
			mGPIOParameterValues.clear();
		}
	}

	/** GPIO port of the pin: "GPIOA" for "PA9", "" for a pin that is no GPIO. */
	public String getPortName() {
		if (mName.length() > 2 && mName.charAt(0) == 'P' && Character.isUpperCase(mName.charAt(1))
				&& Character.isDigit(mName.charAt(2)))
			return "GPIO" + mName.charAt(1);
		return "";
	}

	public boolean isLocked() {
		return mLocked;
	}

	public void setLocked(boolean locked) {
		mLocked = locked;
	}

	/** The context that owns the pin (a Context), or null. */
	public Object getContextOwner() {
		return mContextOwner;
	}

	public void setContextOwner(Context context) {
		mContextOwner = context;
	}

	/** The GPIO settings a pin has: the reference parameters of the MCU's GPIO IP. */
	public List<RefParameter> getGPIOParameters() {
		IP gpio = mMcu == null ? null : mMcu.getGpioService();
		return gpio == null ? Collections.emptyList() : gpio.getAllRefParameters();
	}

	/** @return the setting given to the pin, else the default of the GPIO parameter, else null */
	public String getGPIOParameterValue(String name) {
		String value = mGPIOParameterValues.get(name);
		if (value != null)
			return value;
		for (RefParameter p : getGPIOParameters())
			if (p.getName().equals(name))
				return p.getDefaultValue();
		return null;
	}

	public void setGPIOParameterValue(String name, String value) {
		mGPIOParameterValues.put(name, value);
	}

	/** The settings given to the pin (not the defaults), in the order given. */
	public Map<String, String> getGPIOParameterValues() {
		return mGPIOParameterValues;
	}

	@Override
	public String toString() {
		return mName;
	}
}
