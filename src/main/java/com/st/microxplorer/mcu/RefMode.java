package com.st.microxplorer.mcu;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A reference mode of an IP (a configuration of it, such as "Asynchronous"): the parameters it
 * uses, by name.
 */
public class RefMode {

	private final String mName;
	private final List<String> mParameters = new ArrayList<>();

	public RefMode(String name) {
		mName = name;
	}

	public String getName() {
		return mName;
	}

	void addParameter(String name) {
		if (!mParameters.contains(name))
			mParameters.add(name);
	}

	public Collection<String> getAllParameters() {
		return mParameters;
	}
}
