package com.st.microxplorer.mcu;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;

/**
 * The interrupt controller of a context. Its modes file lists the vectors as parameters whose
 * group is the IP instance they serve and whose value is the vector's state (see
 * {@link NvicVector}); "PriorityGroup" is the priority grouping. An MCU with several contexts
 * has one NVIC per context.
 */
public class NVICService extends Service {

	/** Set while the IP context change about to be signalled is a context switch. */
	private static boolean sNextEvtCtxChange = false;

	public NVICService(String serviceName, String instance, String version) {
		super(serviceName, instance, version);
	}

	/**
	 * Tells the NVICs that the next context change is a switch (its vectors were already moved by
	 * {@link #switchNVIC(Mcu, Context, Context, String)}) rather than an IP leaving a context.
	 */
	public static void setNextEvtCtxChange(boolean ctxChange) {
		sNextEvtCtxChange = ctxChange;
	}

	/**
	 * Moves the vectors of an IP instance from the NVIC of one context to the NVIC of another:
	 * the target takes their state, the source gets their defaults back.
	 */
	public static void switchNVIC(Mcu mcu, Context from, Context to, String instance) {
		NVICService source = mcu.getNVICService(from);
		NVICService target = mcu.getNVICService(to);
		if (source == null || target == null || source == target)
			return;
		for (RefParameter vector : source.getVectors(instance)) {
			String value = source.getParameterValue(vector);
			if (target.getParameter(vector.getName()) != null)
				target.setParameterValue(vector.getName(), value);
			source.setParameterValue(vector.getName(), vector.getDefaultValue());
		}
	}

	/** The vector parameters of an IP instance. */
	List<RefParameter> getVectors(String instance) {
		List<RefParameter> vectors = new ArrayList<>();
		for (RefParameter p : getAllRefParameters())
			if (p.getName().endsWith("_IRQn") && p.getGroup().equals(instance))
				vectors.add(p);
		return vectors;
	}

	/** @return the vector of this name, or null */
	public NvicVector getNvicVector(String vectorName) {
		RefParameter p = getParameter(vectorName);
		if (p == null || !vectorName.endsWith("_IRQn"))
			return null;
		return new NvicVector(vectorName, p.getGroup(), getParameterValue(p));
	}

	/** Names of the enabled vectors of an IP instance. */
	public List<String> getEnabledVectorStrings(String instance) {
		List<String> names = new ArrayList<>();
		for (RefParameter p : getVectors(instance))
			if (getNvicVector(p.getName()).isEnabled())
				names.add(p.getName());
		return names;
	}

	/** Enables or disables a vector, keeping its priorities. */
	public boolean setVectorEnabled(String vectorName, boolean enabled) {
		NvicVector v = getNvicVector(vectorName);
		if (v == null)
			return false;
		return setParameterValue(vectorName,
				NvicVector.value(enabled, v.getPreemptionPriority(), v.getSubPriority(), v.isHalUsed()));
	}

	public int getInterruptSubPriority(String vectorName) {
		NvicVector v = getNvicVector(vectorName);
		return v == null ? 0 : v.getSubPriority();
	}

	public int getInterruptPremptionPriority(String vectorName) {
		NvicVector v = getNvicVector(vectorName);
		return v == null ? 0 : v.getPreemptionPriority();
	}

	/** The vectors an RTOS takes: its context switch and its tick. */
	static final List<String> RTOS_VECTORS = List.of("PendSV_IRQn", "SysTick_IRQn");

	/** Lowest preemption priority (4 bits), which the RTOS vectors take. */
	static final int RTOS_VECTOR_PRIORITY = 15;

	/**
	 * Applies the settings an RTOS needs to this NVIC: while the RTOS IP is in use in a context of
	 * this NVIC, the RTOS vectors are enabled at the lowest priority with their handlers in the RTOS
	 * (not generated); otherwise they get their defaults back.
	 */
	public void updateRtosSettings(IP rtos) {
		boolean active = false;
		if (rtos.isUsed())
			for (Context c : rtos.getContextAllowed().getContextsContainingIP())
				if (getMcu().getNVICService(c) == this)
					active = true;
		for (String name : RTOS_VECTORS) {
			RefParameter vector = getParameter(name);
			if (vector != null)
				setParameterValue(name, active ? NvicVector.value(true, RTOS_VECTOR_PRIORITY, 0, false) : vector.getDefaultValue());
		}
	}

	/**
	 * The RTOS becomes active on this NVIC's context.
	 *
	 * @param updateSettings true to apply the RTOS settings now (false while a project loads: its
	 *                       file holds them)
	 */
	public void setRtosActive(IP rtos, boolean updateSettings) {
		if (updateSettings)
			updateRtosSettings(rtos);
	}

	/**
	 * Completes the settings of an RTOS active in a project just loaded: the RTOS vectors the
	 * project file left at their defaults get the RTOS settings; the others keep the file's values.
	 */
	public void loadRtosSettings(IP rtos) {
		for (String name : RTOS_VECTORS) {
			RefParameter vector = getParameter(name);
			if (vector != null && !getCurrentParameterValues().containsKey(name))
				setParameterValueNoFire(name, NvicVector.value(true, RTOS_VECTOR_PRIORITY, 0, false));
		}
	}

	/** An NVIC is in use while one of its vectors is enabled. */
	@Override
	public boolean isUsed() {
		for (RefParameter p : getAllRefParameters())
			if (p.getName().endsWith("_IRQn") && getNvicVector(p.getName()).isEnabled())
				return true;
		return false;
	}

	/**
	 * When an IP leaves this NVIC's context (other than by a context switch), its vectors here go
	 * back to their defaults.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		if (!Context.EVENT_CONTEXT_CHANGE.equals(evt.getPropertyName()))
			return;
		if (sNextEvtCtxChange) {
			sNextEvtCtxChange = false;
			return;
		}
		if (evt.getOldValue() instanceof IP ip && evt.getNewValue() instanceof Context ctx
				&& getMcu().getNVICService(ctx) == this && !ctx.isIPSelected(ip))
			for (RefParameter vector : getVectors(ip.getInstanceName()))
				setParameterValue(vector.getName(), vector.getDefaultValue());
	}
}
