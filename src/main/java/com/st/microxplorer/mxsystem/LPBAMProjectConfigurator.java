package com.st.microxplorer.mxsystem;

/**
 * The configurations of a project whose MCU has a low-power background autonomous mode (LPBAM):
 * each low-power scenario is one configuration.
 */
public class LPBAMProjectConfigurator extends ProjectConfigurator {

	public LPBAMProjectConfigurator(ProjectFactory project) {
		super(project);
	}
}
