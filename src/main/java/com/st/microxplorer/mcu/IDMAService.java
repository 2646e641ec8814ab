/*
 * Holds the requests added to a DMA controller and the parameter values each request sets, and
 * writes them to and reads them from the project properties. The list and the map share the same
 * request objects. addUserRequest must come before any value is set for a request, since values
 * for a request not added here are dropped. Loading clears both structures and rebuilds them
 * through the same two methods.
 */
package com.st.microxplorer.mcu;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * A DMA controller: the requests the user added, and the values of the controller parameters
 * each request sets. In the project file, "&lt;instance&gt;.RequestsNb" and
 * "&lt;instance&gt;.Request&lt;i&gt;=&lt;request&gt;:&lt;peripheral&gt;" list them and
 * "&lt;instance&gt;.&lt;request&gt;.&lt;parameter&gt;" hold their values.
 */
public class IDMAService extends Service {

	/**
	 * The list order becomes the Request<i> index on save.
	 */
	private final List<UserDMARequest> mUserRequests = new ArrayList<>();
	/**
	 * addUserRequest creates each entry; a request with no entry was not added to this controller.
	 */
	private final Map<UserDMARequest, Map<String, String>> mRequestValues = new LinkedHashMap<>();

	public IDMAService(String serviceName, String instance, String version) {
		super(serviceName, instance, version);
	}

	public List<UserDMARequest> getUserRequests() {
		return mUserRequests;
	}

	/**
	 * Adding a request already held appends it to the list again and resets its values to an empty
	 * map.
	 */
	public void addUserRequest(UserDMARequest request) {
		mUserRequests.add(request);
		mRequestValues.put(request, new LinkedHashMap<>());
	}

	/** Sets a controller parameter for a request. */
	public void setDMARequestParameterValue(UserDMARequest request, String param, String value) {
		Map<String, String> values = mRequestValues.get(request);
		if (values == null)
			return;
		values.put(param, value);
		// Also records the parameter name once in the request's own parameter list.
		if (!request.getRefParameters().contains(param))
			request.getRefParameters().add(param);
	}

	/** @return the value a request gives a parameter, else the parameter's default, else null */
	public String getDMARequestParameterValue(UserDMARequest request, String param) {
		Map<String, String> values = mRequestValues.get(request);
		if (values != null && values.containsKey(param))
			return values.get(param);
		// Falls back to the controller's default, which is null when the controller has no such
		// parameter.
		return getParameterDefaultValue(param);
	}

	@Override
	public boolean isUsed() {
		// Any added request puts the controller in use, even with no mode set.
		return !mUserRequests.isEmpty() || super.isUsed();
	}

	@Override
	public void saveConfigV3(Properties properties) {
		super.saveConfigV3(properties);
		if (mUserRequests.isEmpty())
			return;
		// For example, two requests give RequestsNb=2, Request0=RX:USART1, and one
		// "<instance>.RX.<param>" key per value set.
		properties.setProperty(instanceName + ".RequestsNb", String.valueOf(mUserRequests.size()));
		for (int i = 0; i < mUserRequests.size(); i++) {
			UserDMARequest r = mUserRequests.get(i);
			properties.setProperty(instanceName + ".Request" + i, r.getRequestName() + ":" + r.getPeripheralName());
			for (Map.Entry<String, String> e : mRequestValues.get(r).entrySet())
				properties.setProperty(instanceName + "." + r.getRequestName() + "." + e.getKey(), e.getValue());
		}
	}

	@Override
	public void loadConfigV3(Properties properties, Mcu loadedMcu) {
		super.loadConfigV3(properties, loadedMcu);
		mUserRequests.clear();
		mRequestValues.clear();
		// A missing count reads as 0; a count that is not a number makes parseInt throw.
		int nb = Integer.parseInt(properties.getProperty(instanceName + ".RequestsNb", "0"));
		for (int i = 0; i < nb; i++) {
			String[] r = properties.getProperty(instanceName + ".Request" + i, "").split(":");
			// Only entries of exactly "request:peripheral" are kept. A name containing a further
			// ':' splits into more parts and is skipped.
			if (r.length != 2)
				continue;
			UserDMARequest request = new UserDMARequest(r[0], r[1], null);
			addUserRequest(request);
			String prefix = instanceName + "." + r[0] + ".";
			// Scans every property name for "<instance>.<request>." and strips that prefix to get
			// the parameter name.
			for (String key : properties.stringPropertyNames())
				if (key.startsWith(prefix))
					setDMARequestParameterValue(request, key.substring(prefix.length()), properties.getProperty(key));
		}
	}
}
