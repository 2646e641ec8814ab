package com.st.microxplorer.mxsystem;

/**
 * The names of the tool events fired through {@link MxSystem#MxFirePropertyChange}; a listener
 * registers with {@code MxSystem.getMxSystem().addPropertyChangeListener}.
 */
public interface MxSystemChangeEvents {

	/** The list of recent projects changed: the home screen shows it again. */
	String EventGuiListProjectRefresh = "EventGuiListProjectRefresh";

	/** A project file was loaded; the new value is true when it was imported pin-to-pin. */
	String EventProjectLoaded = "EventProjectLoaded";

	/** The boot ROM check ran; the new value is its messages (key to text). */
	String EventBootRomChecked = "EventBootRomChecked";
}
