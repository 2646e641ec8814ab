package com.st.microxplorer.mcu;

import com.st.microxplorer.util.IMXSemaphore;
import com.st.microxplorer.util.LogicalParser;
import com.st.microxplorer.util.MXPropertyChangeSupport;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * An IP of the MCU (peripheral, middleware, service...): its instance ("USART1"), its name
 * ("USART") and version, the reference parameters, reference modes and modes its modes file in
 * the MCU database defines, the values given to its parameters, and the contexts it may go to.
 * <p>
 * As a semaphore, an IP is set while it is in use.
 */
public class IP implements IMXSemaphore {

	/** Fired when a parameter of an IP changes: old value the IP, new value the parameter name. */
	public static final String EVENT_UPDATE_IP_PARAMETERS = "EventMcuUpdateIPParameters";

	protected String name;
	protected String instanceName;
	protected String version;
	/** The MCU the IP belongs to (null until the MCU takes it). */
	protected Mcu mcu;
	/** The parser of the MCU (null until the MCU takes the IP). */
	LogicalParser parser;
	/** The MCU's event support (null until the MCU takes the IP). */
	protected MXPropertyChangeSupport mcuChangeSupport;
	private boolean mFire = true;

	private final ContextAllowed mContextAllowed;
	private final Map<String, RefParameter> mRefParameters = new LinkedHashMap<>();
	private final Map<String, RefMode> mRefModes = new LinkedHashMap<>();
	private final List<Mode> mModes = new ArrayList<>();
	/** Values given to parameters, by key ("Name", or "Name-Id" for a parameter with an id). */
	private final Map<String, String> mParameterValues = new LinkedHashMap<>();
	/** Other IPs whose mode this IP's modes need (from the modes file). */
	private final List<String> mModeDependencies = new ArrayList<>();
	private final List<Object> mPinDependencies = new ArrayList<>();

	protected boolean mIsControlledByMMT = false;
	private boolean mIpModeActivatedControlledByMMT = false;
	private final List<RefParameter> mRefParamsControlledByMMT = new ArrayList<>();

	/**
	 * Creates the IP and reads its modes file, "&lt;name&gt;-&lt;version&gt;_Modes.xml" in the IP
	 * folder of the MCU database, when there is one.
	 */
	public IP(String name, String instanceName, String version) {
		this.name = name;
		this.instanceName = instanceName;
		this.version = version == null ? "" : version;
		mContextAllowed = new ContextAllowed(this);
		IpModesReader.read(this);
	}

	@Override
	public String getName() {
		return name;
	}

	public String getInstanceName() {
		return instanceName;
	}

	public String getVersion() {
		return version;
	}

	public Mcu getMcu() {
		return mcu;
	}

	/** Joins the IP to its MCU: its parser and its events. */
	void setMcu(Mcu mcu) {
		this.mcu = mcu;
		this.parser = mcu == null ? null : mcu.getParser();
		this.mcuChangeSupport = mcu == null ? null : mcu.getChangeSupport();
	}

	public ContextAllowed getContextAllowed() {
		return mContextAllowed;
	}

	/** As a semaphore: 1 while the IP is in use. */
	@Override
	public double getValue() {
		return isUsed() ? 1 : 0;
	}

	/** An IP is in use while one of its modes is set. */
	public boolean isUsed() {
		return !getAllModesSet().isEmpty();
	}

	/** An IP can be enabled when it may go to one of the contexts of the MCU. */
	public boolean checkEnable() {
		return mcu == null || mcu.getContexts().size() <= 1 || !mContextAllowed.getSelectableContexts().isEmpty();
	}

	public boolean isVisible() {
		return true;
	}

	public boolean getFire() {
		return mFire;
	}

	/** While false, parameter changes fire no event. */
	public void setFire(boolean fire) {
		mFire = fire;
	}

	// ---------------------------------------------------------------- reference data

	void addRefParameter(RefParameter p) {
		mRefParameters.put(key(p.getName(), p.getId()), p);
	}

	void addRefMode(RefMode m) {
		mRefModes.put(m.getName(), m);
	}

	void addMode(Mode m) {
		mModes.add(m);
	}

	void addModeDependency(String instance) {
		mModeDependencies.add(instance);
	}

	private static String key(String name, String id) {
		return id == null ? name : name + "-" + id;
	}

	public List<RefParameter> getAllRefParameters() {
		return new ArrayList<>(mRefParameters.values());
	}

	/** Names of the reference parameters. */
	public List<String> getAllParameters() {
		List<String> names = new ArrayList<>();
		for (RefParameter p : mRefParameters.values())
			if (!names.contains(p.getName()))
				names.add(p.getName());
		return names;
	}

	public List<RefMode> getAllRefModes() {
		return new ArrayList<>(mRefModes.values());
	}

	/** @return the reference mode of this name, or null */
	public RefMode getRefMode(String refModeName) {
		return mRefModes.get(refModeName);
	}

	/** @return the parameter of this name without id, else the first of this name, or null */
	public RefParameter getRefParameter(String paramName) {
		RefParameter p = mRefParameters.get(paramName);
		if (p != null)
			return p;
		for (RefParameter q : mRefParameters.values())
			if (q.getName().equals(paramName))
				return q;
		return null;
	}

	public RefParameter getParameter(String paramName) {
		return getRefParameter(paramName);
	}

	/** @return the parameter of this name and id (a null id: {@link #getParameter(String)}), or null */
	public RefParameter getParameter(String paramName, String id) {
		if (id == null)
			return getRefParameter(paramName);
		return mRefParameters.get(key(paramName, id));
	}

	/** The parameters of a reference mode (empty when there is no such mode). */
	public List<RefParameter> getRefParameters(String refModeName) {
		List<RefParameter> params = new ArrayList<>();
		RefMode refMode = mRefModes.get(refModeName);
		if (refMode != null)
			for (String p : refMode.getAllParameters()) {
				for (RefParameter q : mRefParameters.values())
					if (q.getName().equals(p) && !params.contains(q))
						params.add(q);
			}
		return params;
	}

	/**
	 * Names of the parameters of a reference mode and of the reference mode of a mode.
	 */
	public Set<String> getRefModeParameters(String refModeName, String modeName) {
		Set<String> names = new LinkedHashSet<>();
		RefMode refMode = mRefModes.get(refModeName);
		if (refMode != null)
			names.addAll(refMode.getAllParameters());
		Mode mode = getMode(modeName);
		if (mode != null && mRefModes.get(mode.getRefMode()) != null)
			names.addAll(mRefModes.get(mode.getRefMode()).getAllParameters());
		return names;
	}

	/** The possible values of a parameter of a reference mode (empty when none). */
	public List<String> getParameterPossibleValues(String refModeName, String paramName) {
		List<String> values = new ArrayList<>();
		for (RefParameter p : getRefParameters(refModeName))
			if (p.getName().equals(paramName))
				for (RefParameter.ParamValue v : p.getPossibleValues())
					values.add(v.getValue());
		return values;
	}

	/**
	 * The parameters the IP's configuration needs: those of the reference modes of its modes set,
	 * and, for an IP without modes, all of them.
	 */
	public List<RefParameter> getAllRequiredRefParametersVariable() {
		if (mModes.isEmpty())
			return getAllRefParameters();
		List<RefParameter> params = new ArrayList<>();
		for (Mode m : getAllModesSet())
			for (RefParameter p : getRefParameters(m.getRefMode()))
				if (!params.contains(p))
					params.add(p);
		return params;
	}

	// ---------------------------------------------------------------- values

	/** @return the default value of the parameter, or null when there is no such parameter */
	public String getParameterDefaultValue(String paramName) {
		RefParameter p = getRefParameter(paramName);
		return p == null ? null : p.getDefaultValue();
	}

	/**
	 * @return the value given to the parameter, else its default; null when there is no such
	 *         parameter
	 */
	public String getParameterValue(String paramName, String id) {
		String value = mParameterValues.get(key(paramName, id));
		if (value != null)
			return value;
		RefParameter p = getParameter(paramName, id);
		return p == null ? null : p.getDefaultValue();
	}

	public String getParameterValue(RefParameter param) {
		return param == null ? null : getParameterValue(param.getName(), param.getId());
	}

	public String getParameterValue(RefParameter param, String id) {
		return param == null ? null : getParameterValue(param.getName(), id);
	}

	/** The value as shown: the text of the possible value, else the value. */
	public String getParameterDisplayValue(RefParameter param) {
		String value = getParameterValue(param);
		if (value != null && param != null)
			for (RefParameter.ParamValue v : param.getPossibleValues())
				if (v.getValue().equals(value))
					return v.getComment();
		return value;
	}

	/** The values given to parameters (not the defaults), by key ("Name" or "Name-Id"). */
	public Map<String, String> getCurrentParameterValues() {
		return new LinkedHashMap<>(mParameterValues);
	}

	/**
	 * Gives a value to a parameter; a value equal to the default drops the given value.
	 *
	 * @return false when the IP has no such parameter
	 */
	public boolean setParameterValue(String paramName, String value) {
		return setParameterValue(paramName, value, null);
	}

	public boolean setParameterValue(String paramName, String value, String id) {
		RefParameter p = getParameter(paramName, id);
		if (p == null || value == null)
			return false;
		if (value.equals(p.getDefaultValue()))
			return store(paramName, null, id, true);
		return store(paramName, value, id, true);
	}

	/** Like setParameterValue, but keeps a value equal to the default as given. */
	public boolean setParameterValueNoCheckOnDefault(String paramName, String value, String id) {
		if (getParameter(paramName, id) == null || value == null)
			return false;
		return store(paramName, value, id, true);
	}

	/** Like setParameterValue, without event. */
	public boolean setParameterValueNoFire(String paramName, String value) {
		RefParameter p = getParameter(paramName, null);
		if (p == null || value == null)
			return false;
		return store(paramName, value.equals(p.getDefaultValue()) ? null : value, null, false);
	}

	private boolean store(String paramName, String value, String id, boolean fire) {
		String k = key(paramName, id);
		if (value == null)
			mParameterValues.remove(k);
		else
			mParameterValues.put(k, value);
		if (parser != null)
			parser.clearCache();
		if (fire && mFire && mcuChangeSupport != null)
			mcuChangeSupport.firePropertyChange(EVENT_UPDATE_IP_PARAMETERS, this, k);
		return true;
	}

	/** Drops the values given: every parameter takes its default again. */
	public void removeParameterValues() {
		List<String> keys = new ArrayList<>(mParameterValues.keySet());
		mParameterValues.clear();
		if (parser != null)
			parser.clearCache();
		if (mFire && mcuChangeSupport != null)
			for (String k : keys)
				mcuChangeSupport.firePropertyChange(EVENT_UPDATE_IP_PARAMETERS, this, k);
	}

	// ---------------------------------------------------------------- modes

	/** The top-level modes. */
	public List<Mode> getModes() {
		return mModes;
	}

	/** Every mode, submodes after their parent. */
	public List<Mode> getAllModes() {
		List<Mode> all = new ArrayList<>();
		for (Mode m : mModes)
			collect(m, all);
		return all;
	}

	private static void collect(Mode m, List<Mode> all) {
		all.add(m);
		for (Mode sub : m.getSubmodes())
			collect(sub, all);
	}

	/** @return the mode of this name at any level, or null */
	public Mode getMode(String modeName) {
		for (Mode m : getAllModes())
			if (m.getName().equals(modeName))
				return m;
		return null;
	}

	/** The top-level modes that are set. */
	public List<Mode> getModesSet() {
		List<Mode> set = new ArrayList<>();
		for (Mode m : mModes)
			if (m.isSet())
				set.add(m);
		return set;
	}

	/** Every mode that is set, at any level. */
	public List<Mode> getAllModesSet() {
		List<Mode> set = new ArrayList<>();
		for (Mode m : getAllModes())
			if (m.isSet())
				set.add(m);
		return set;
	}

	/** Names of every mode set. */
	public List<String> getAllModesNameSet() {
		List<String> names = new ArrayList<>();
		for (Mode m : getAllModesSet())
			names.add(m.getName());
		return names;
	}

	/** The modes that may be set now (all of them unless made unavailable). */
	public Iterable<Mode> getAvailableModes() {
		List<Mode> available = new ArrayList<>();
		for (Mode m : getAllModes())
			if (m.isAvailable())
				available.add(m);
		return available;
	}

	/** Sets the modes the modes file marks as default. */
	public void setDefaultModes() {
		for (Mode m : getAllModes())
			if (m.isDefault())
				m.setMode();
	}

	/** Unsets every mode. */
	public void unsetAllModes() {
		for (Mode m : mModes)
			m.unsetMode();
	}

	// ---------------------------------------------------------------- dependencies

	/**
	 * The IPs of the MCU whose modes this IP's modes need (as the modes file says); a new list
	 * each call.
	 */
	public List<IP> getIPModeDependencyList() {
		List<IP> deps = new ArrayList<>();
		if (mcu != null)
			for (String inst : mModeDependencies) {
				IP ip = mcu.getIP(inst);
				if (ip != null && ip != this)
					deps.add(ip);
			}
		return deps;
	}

	/**
	 * The IPs (or shared analog signals) this IP shares pins with; a new list each call.
	 */
	public List<Object> getPinDependency() {
		return new ArrayList<>(mPinDependencies);
	}

	void addPinDependency(Object dependency) {
		if (!mPinDependencies.contains(dependency))
			mPinDependencies.add(dependency);
	}

	void clearPinDependencies() {
		mPinDependencies.clear();
	}

	// ---------------------------------------------------------------- memory map control

	public void setControlledByMMT(boolean controlled) {
		mIsControlledByMMT = controlled;
	}

	public boolean isControlledByMMT() {
		return mIsControlledByMMT;
	}

	/**
	 * @param param a parameter, or null for the IP as a whole
	 * @return true when the memory map tool sets this parameter (or the IP)
	 */
	public boolean isControlledByMMT(RefParameter param) {
		if (param == null)
			return mIsControlledByMMT;
		return mIsControlledByMMT && mRefParamsControlledByMMT.contains(param);
	}

	public void setIpModeActivatedControlledByMMT(boolean controlled) {
		mIpModeActivatedControlledByMMT = controlled;
	}

	public boolean isIpModeActivatedControlledByMMT() {
		return mIpModeActivatedControlledByMMT;
	}

	public void setRefParamsControlledByMMT(List<RefParameter> params) {
		mRefParamsControlledByMMT.clear();
		for (RefParameter p : params)
			if (p != null)
				mRefParamsControlledByMMT.add(p);
	}

	// ---------------------------------------------------------------- project file

	/**
	 * Writes the values given to the parameters: "&lt;instance&gt;.IPParameters" lists them and
	 * "&lt;instance&gt;.&lt;key&gt;" holds each.
	 */
	public void saveConfigV3(Properties properties) {
		if (mParameterValues.isEmpty())
			return;
		properties.setProperty(instanceName + ".IPParameters", String.join(",", mParameterValues.keySet()));
		for (Map.Entry<String, String> e : mParameterValues.entrySet())
			properties.setProperty(instanceName + "." + e.getKey(), e.getValue());
	}

	/**
	 * Reads the values written by {@link #saveConfigV3(Properties)}; a parameter the IP does not
	 * have is skipped and logged.
	 */
	public void loadConfigV3(Properties properties, Mcu loadedMcu) {
		String list = properties.getProperty(instanceName + ".IPParameters");
		if (list == null || list.isBlank())
			return;
		for (String k : list.split(",")) {
			k = k.trim();
			String value = properties.getProperty(instanceName + "." + k);
			if (value == null)
				continue;
			int dash = k.indexOf('-');
			String pName = dash < 0 ? k : k.substring(0, dash);
			String id = dash < 0 ? null : k.substring(dash + 1);
			if (getParameter(pName, id) == null) {
				Mcu.log.warn(instanceName + ": unknown parameter " + k + " skipped");
				continue;
			}
			store(pName, value, id, false);
		}
	}

	@Override
	public String toString() {
		return instanceName;
	}
}
