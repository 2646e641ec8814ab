package com.st.microxplorer.util;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;

/**
 * The events of the MCU model (mode set, context changed, parameters updated...). While events
 * are postponed (e.g. during a project load) they are kept, and sent in order when postponement
 * ends; resetPostponement drops them.
 */
public class MXPropertyChangeSupport extends PropertyChangeSupport {

	private static final long serialVersionUID = 1L;

	private boolean mPostponed = false;
	private final List<PropertyChangeEvent> mPostponedEvents = new ArrayList<>();

	public MXPropertyChangeSupport(Object sourceBean) {
		super(sourceBean);
	}

	@Override
	public void firePropertyChange(PropertyChangeEvent event) {
		if (mPostponed) {
			mPostponedEvents.add(event);
			return;
		}
		super.firePropertyChange(event);
	}

	/**
	 * From now on events are kept until {@link #endPostponement()}.
	 */
	public void startPostponement() {
		mPostponed = true;
	}

	/**
	 * Sends the events kept, in the order they were fired.
	 */
	public void endPostponement() {
		mPostponed = false;
		List<PropertyChangeEvent> events = new ArrayList<>(mPostponedEvents);
		mPostponedEvents.clear();
		for (PropertyChangeEvent event : events) {
			super.firePropertyChange(event);
		}
	}

	/**
	 * Drops the events kept and sends the next ones at once.
	 */
	public void resetPostponement() {
		mPostponed = false;
		mPostponedEvents.clear();
	}

	public boolean isPostponed() {
		return mPostponed;
	}
}
