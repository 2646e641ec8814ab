package com.st.microxplorer.mxsystem;

/**
 * The configurations of a project whose MCU has no low-power background autonomous mode.
 */
public class DefaultProjectConfigurator extends ProjectConfigurator {

	public DefaultProjectConfigurator(ProjectFactory project) {
		super(project);
	}
}
