package com.st.microxplorer.maingui;

import java.util.List;

import com.st.microxplorer.util.IOutputUI;

/** Test output: keeps what the commands print, errors, warnings and infos marked "E ", "W ", "I ". */
class CapturedOutput implements IOutputUI {

	private final List<String> out;

	CapturedOutput(List<String> out) {
		this.out = out;
	}

	public void printMessage(String msg) { out.add(msg); }
	public void printError(String msg) { out.add("E " + msg); }
	public void printWarning(String msg) { out.add("W " + msg); }
	public void printInfo(String msg) { out.add("I " + msg); }
	public void clearContext() { }
	public void optionalMessage(int level, String msg) { }
}
