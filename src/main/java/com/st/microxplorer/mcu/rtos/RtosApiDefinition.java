package com.st.microxplorer.mcu.rtos;

import com.st.microxplorer.db.ApiDbMcu;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * The RTOS APIs a source provides (the MCU database for its own middlewares, or a software pack),
 * as its file "SupportedRtosApi.xml" lists them:
 *
 * <pre>
 * &lt;RtosApiDefinition ShowHeap="true"&gt;
 *   &lt;RtosApi Name="CMSIS_RTOS2" Class="CMSIS" Group="RTOS2" Semaphore="CMSIS_V2" Configurable="true"&gt;
 *     &lt;Setting Name="TOTAL_HEAP_SIZE" Default="15360"/&gt;
 *   &lt;/RtosApi&gt;
 * &lt;/RtosApiDefinition&gt;
 * </pre>
 *
 * Class and Group are those of the software component that provides the API: a mode of a
 * middleware is an RTOS mode when its component matches one of them.
 */
public class RtosApiDefinition {

	public static final String FILE_NAME = "SupportedRtosApi.xml";

	/** One RTOS API: its component attributes and the settings a user may configure. */
	public static class RtosApiDescription {
		private final String mName;
		private final Attr mAttributes;
		private final boolean mConfigurable;
		private final Map<String, String> mSettings = new LinkedHashMap<>();

		public RtosApiDescription(String name, Attr attributes, boolean configurable) {
			mName = name;
			mAttributes = attributes;
			mConfigurable = configurable;
		}

		public Attr getAttributes() {
			return mAttributes;
		}

		/** True when the API has settings the user configures (saved with the project). */
		public boolean canBeConfigured() {
			return mConfigurable;
		}

		/** The settings of the API with their default values, in their order. */
		public Map<String, String> getSettings() {
			return Collections.unmodifiableMap(mSettings);
		}

		@Override
		public String toString() {
			return mName;
		}
	}

	/** Component attributes of an RTOS API. */
	public static class Attr {
		private final String mClass;
		private final String mGroup;
		private final String mSemaphore;

		public Attr(String pdscClass, String group, String semaphore) {
			mClass = pdscClass;
			mGroup = group;
			mSemaphore = semaphore;
		}

		/** Suffix of the semaphore the API publishes while in use ("S_RTOS_&lt;suffix&gt;"). */
		public String getSemaphore() {
			return mSemaphore;
		}

		/** True for the component of this class and group. */
		public boolean matches(String pdscClass, String group) {
			return mClass.equals(pdscClass) && mGroup.equals(group);
		}
	}

	private final List<RtosApiDescription> mDescriptions = new ArrayList<>();
	private final String mShowHeap;

	private RtosApiDefinition(String showHeap) {
		mShowHeap = showHeap;
	}

	/**
	 * Reads a definition file.
	 *
	 * @return the definition, or null when the file is missing or unreadable
	 */
	public static RtosApiDefinition read(File file) {
		Element root = file.isFile() ? ApiDbMcu.readXml(file) : null;
		if (root == null)
			return null;
		RtosApiDefinition definition = new RtosApiDefinition(root.getAttribute("ShowHeap"));
		for (Element e : ApiDbMcu.children(root, "RtosApi")) {
			RtosApiDescription d = new RtosApiDescription(e.getAttribute("Name"),
					new Attr(e.getAttribute("Class"), e.getAttribute("Group"), e.getAttribute("Semaphore")),
					"true".equalsIgnoreCase(e.getAttribute("Configurable")));
			for (Element s : ApiDbMcu.children(e, "Setting"))
				d.mSettings.put(s.getAttribute("Name"), s.getAttribute("Default"));
			definition.mDescriptions.add(d);
		}
		return definition;
	}

	public List<RtosApiDescription> getDescriptions() {
		return mDescriptions;
	}

	/** "true" when the heap usage of the RTOS is shown, else "false" (ShowHeap attribute). */
	public String getShowHeap() {
		return mShowHeap.isEmpty() ? "false" : mShowHeap;
	}
}
