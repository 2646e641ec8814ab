package com.st.microxplorer.mcu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A way to split the MCU between its contexts, chosen for the whole project: e.g.
 * "TrustZoneEnabled" (secure and non-secure contexts) or "TrustZoneDisabled" (one context). It
 * names the contexts the project uses.
 */
public class ContextProject {

	private final String mName;
	private final String mComment;
	private final String mAttributes;
	private final List<String> mContexts = new ArrayList<>();

	public ContextProject(String name, String comment, String attributes, String contexts) {
		mName = name;
		mComment = comment == null ? "" : comment;
		mAttributes = attributes == null ? "" : attributes;
		if (contexts != null && !contexts.isBlank())
			for (String c : Arrays.asList(contexts.split(",")))
				mContexts.add(c.trim());
	}

	public String getName() {
		return mName;
	}

	public String getComment() {
		return mComment;
	}

	public String getAttributes() {
		return mAttributes;
	}

	/** Names of the contexts of the project, in the database's order. */
	public List<String> getContexts() {
		return mContexts;
	}

	@Override
	public String toString() {
		return mName;
	}
}
