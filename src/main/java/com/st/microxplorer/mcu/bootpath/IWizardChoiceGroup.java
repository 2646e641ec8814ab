package com.st.microxplorer.mcu.bootpath;

import java.util.List;

/** One choice of the boot path wizard: its name, the values offered and the one selected. */
public interface IWizardChoiceGroup {

	String getName();

	List<String> getChoices();

	String getSelectedChoice();

	/** @return false when the value is not one of the choices */
	boolean setSelectedChoice(String choice);
}
