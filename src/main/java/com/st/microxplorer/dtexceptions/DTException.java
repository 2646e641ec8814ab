package com.st.microxplorer.dtexceptions;

/**
 * Error of the device-tree generation: a wrong DT configuration, process definition or binding, or
 * a generation step that failed.
 */
public class DTException extends Exception {

	private static final long serialVersionUID = 1L;

	public DTException(String message) {
		super(message);
	}
}
