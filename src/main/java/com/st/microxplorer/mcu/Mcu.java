package com.st.microxplorer.mcu;

import com.st.microxplorer.db.ApiDbMcu;
import com.st.microxplorer.db.DbConfProperties;
import com.st.microxplorer.db.DbFinder;
import com.st.microxplorer.mcu.ContextAllowed.ContextSplit;
import com.st.microxplorer.mcu.bootrom.BootRomManager;
import com.st.microxplorer.mcu.mp2PinToPinComptability.Mp2PinToPinComptabilityConstraintsLoader;
import com.st.microxplorer.mcu.mp2PinToPinComptability.Mp2PinToPinRules;
import com.st.microxplorer.mcu.rif.RIFService;
import com.st.microxplorer.mcu.rtos.RtosManager;
import com.st.microxplorer.mcu.rtos.api.SupportedApi;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.mxsystem.ProjectFactory;
import com.st.microxplorer.util.LogicalParser;
import com.st.microxplorer.util.MXPropertyChangeSupport;
import com.st.microxplorer.util.SemaphoreTrue;

import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Element;

/**
 * The MCU of a project, as its description in the MCU database gives it (mcu/&lt;RefName&gt;.xml,
 * the schema Mcu_TypeInfo describes): family, line, package, die, memories, cores, contexts and
 * context projects, TrustZone, IPs with the contexts they may go to, and pins with their signals;
 * with what the project sets on it (modes, parameters, pins, contexts) and its project-file
 * form.
 * <p>
 * The IPs the database names after a registered service ({@link #registerService}) are created
 * as that service; the services listen to the MCU's events.
 */
public class Mcu {

	static final Logger log = LogManager.getLogger(Mcu.class.getName());

	/** Fired when every peripheral is disabled. */
	public static final String EVENT_DISABLE_ALL_PERIPHERALS = "EventMcuDisableAllPeripherals";

	/** Version of the project-file format written. */
	public static final String FILE_VERSION = "6";

	/** Creates the service class of an IP the database names. */
	@FunctionalInterface
	public interface ServiceFactory {
		Service create(String name, String instance, String version);
	}

	/** The services, by the IP name the MCU database gives them. */
	private static final Map<String, ServiceFactory> SERVICES = new LinkedHashMap<>();

	static {
		registerService("NVIC", NVICService::new);
		registerService("GPIO", GPIOService::new);
		registerService("DMA", IDMAService::new);
		registerService("GPDMA", DMA3Service::new);
		registerService("HPDMA", DMA3Service::new);
		registerService("RIF", RIFService::new);
	}

	/**
	 * Makes the IPs of this name (IP@Name in the MCU database) be created as this service.
	 */
	public static void registerService(String ipName, ServiceFactory factory) {
		SERVICES.put(ipName, factory);
	}

	private final ProjectFactory mProject;
	private final MXPropertyChangeSupport mChangeSupport = new MXPropertyChangeSupport(this);
	private final LogicalParser mParser = new LogicalParser(this);

	private String mName;
	private String mUserName = "";
	private String mCPN = "";
	private String mRPN = "";
	private String mFamily = "";
	private String mLine = "";
	private String mPackage = "";
	private String mDie = "";
	private int mRam = 0;
	private int mFlash = 0;
	private final List<String> mCores = new ArrayList<>();
	private boolean mTrustZoneAvailable = false;
	private boolean mTrustZoneEnable = false;
	private boolean mLPBAMAvailable = false;

	private final List<Context> mAllContexts = new ArrayList<>();
	private final List<Context> mContexts = new ArrayList<>();
	private final Map<String, ContextProject> mContextProjects = new LinkedHashMap<>();
	private ContextProject mContextProject = null;

	private final Map<String, IP> mIPs = new LinkedHashMap<>();
	private final Map<String, Pin> mPins = new LinkedHashMap<>();
	private final List<BspIp> mBspIps = new ArrayList<>();

	private int mErrorCode = 0;
	private String mError = "";
	private boolean mKeepUserPlacement = false;
	private final List<String> mMissingSwPack = new ArrayList<>();
	private final List<String> mLoadedSwPack = new ArrayList<>();

	private boolean mPinToPinCompatibilityRequest = false;
	private Mp2PinToPinComptabilityConstraintsLoader mPinToPinLoader = null;

	/** Set for an MCU with RTOS middleware modes. */
	private RtosManager mRtosManager = null;
	/** Set for an MCU whose family the boot ROM constraints list. */
	private BootRomManager mBootRomManager = null;

	public Mcu(ProjectFactory project) {
		mProject = project;
		mChangeSupport.addPropertyChangeListener(evt -> {
			if (mRtosManager != null)
				mRtosManager.mcuPropertyChange(evt);
		});
	}

	public ProjectFactory getProject() {
		return mProject;
	}

	// ---------------------------------------------------------------- set up from the database

	/**
	 * Sets the MCU up from its description in the database, dropping what the project had set.
	 * The context project already chosen is kept when the MCU has one of that name; else the
	 * first the database lists is taken.
	 *
	 * @param internalName the MCU's name in the database (RefName)
	 * @param refName      the name the user knows it by ("" or null: the internal name)
	 * @param cpn          the commercial part number ("" or null: the database's)
	 * @return false, with {@link #getError()}, when the database has no such MCU
	 */
	public boolean initializeNewMcu(String internalName, String refName, String cpn) {
		mError = "";
		String path = DbFinder.getMcuXML(internalName, refName, this);
		Element root = path == null ? null : ApiDbMcu.readXml(new File(path));
		if (root == null) {
			mError = "Unknown MCU " + internalName + " (not in the MCU database "
					+ ApiDbMcu.getDataBasePath() + ")";
			return false;
		}
		clear();
		mName = root.getAttribute("RefName");
		mUserName = refName == null || refName.isEmpty() ? mName : refName;
		mRPN = root.getAttribute("RPN");
		mFamily = root.getAttribute("Family");
		mLine = root.getAttribute("Line");
		mPackage = root.getAttribute("Package");
		mDie = ApiDbMcu.childText(root, "Die");
		mRam = intText(root, "Ram");
		mFlash = intText(root, "Flash");
		for (Element core : ApiDbMcu.children(root, "Core"))
			mCores.add(core.getTextContent().trim());
		mTrustZoneAvailable = "true".equalsIgnoreCase(ApiDbMcu.childText(root, "TrustZone"));
		mLPBAMAvailable = "true".equalsIgnoreCase(ApiDbMcu.childText(root, "LPBAM"));
		Element entry = DbFinder.findMcu(mName);
		mCPN = cpn != null && !cpn.isEmpty() ? cpn : entry == null ? "" : entry.getAttribute("CPN");

		for (Element e : ApiDbMcu.children(root, "Context"))
			mAllContexts.add(new Context(this, e.getAttribute("Name"), e.getAttribute("ShortName"),
					e.getAttribute("LongName"), e.getAttribute("Core"),
					e.hasAttribute("Secure") ? Boolean.valueOf(e.getAttribute("Secure")) : null,
					e.getAttribute("GenType"), e.getAttribute("GroupName"), e.getAttribute("GroupShortName"),
					e.hasAttribute("SemaphoreSuffix") ? e.getAttribute("SemaphoreSuffix") : null,
					e.getAttribute("Comment"), e.getAttribute("PowerDomain")));
		for (Element e : ApiDbMcu.children(root, "ContextProject"))
			mContextProjects.put(e.getAttribute("Name"), new ContextProject(e.getAttribute("Name"),
					e.getAttribute("Comment"), e.getAttribute("Attributes"), e.getAttribute("Contexts")));
		String wanted = mContextProject == null ? null : mContextProject.getName();
		mContextProject = wanted != null && mContextProjects.containsKey(wanted) ? mContextProjects.get(wanted)
				: mContextProjects.isEmpty() ? null : mContextProjects.values().iterator().next();
		for (Context c : mAllContexts)
			if (mContextProject == null || mContextProject.getContexts().contains(c.getName()))
				mContexts.add(c);
		if (mContextProject != null) {
			mTrustZoneEnable = false;
			for (Context c : mContexts)
				if (c.isSecure())
					mTrustZoneEnable = true;
		}
		mTrustZoneEnable = mTrustZoneAvailable && mTrustZoneEnable;

		for (Element e : ApiDbMcu.children(root, "Pin")) {
			Pin pin = new Pin(this, e.getAttribute("Name"), e.getAttribute("Position"), e.getAttribute("Type"));
			for (Element s : ApiDbMcu.children(e, "Signal"))
				pin.addSignal(new Signal(s.getAttribute("Name"), s.getAttribute("IOModes")));
			mPins.put(pin.getName(), pin);
		}

		for (Element e : ApiDbMcu.children(root, "IP"))
			addIP(e);

		if (mContextProject != null)
			for (String attribute : mContextProject.getAttributes().split(","))
				if (!attribute.isBlank())
					mParser.addSemaphore("S_CTX_PROJECT_" + attribute.trim(),
							new SemaphoreTrue("S_CTX_PROJECT_" + attribute.trim()));
		for (IP ip : mIPs.values())
			ip.getContextAllowed().addSemaphore(mParser);
		mRtosManager = null;
		for (IP ip : mIPs.values())
			if (ip instanceof Middleware mw)
				for (Map.Entry<String, String[]> c : mw.getRtosComponents().entrySet())
					if (mw.getMode(c.getKey()) != null) {
						if (mRtosManager == null)
							mRtosManager = new RtosManager(this, mChangeSupport);
						mRtosManager.registerIfSupported(SupportedApi.DATABASE_PACK, c.getValue()[0], c.getValue()[1],
								mw.getMode(c.getKey()), true);
					}
		BootRomManager bootRom = new BootRomManager(this);
		mBootRomManager = bootRom.load() && bootRom.getFamily(mFamily) != null ? bootRom : null;
		RIFService rif = getRIFService();
		if (rif != null) {
			rif.init(this);
			rif.initTdcidSwContext();
			for (IP ip : mIPs.values())
				if (ip instanceof Service s)
					s.setRIFService(rif);
		}
		return true;
	}

	private static int intText(Element root, String tag) {
		try {
			return Integer.parseInt(ApiDbMcu.childText(root, tag));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Drops the model of the previous MCU. */
	private void clear() {
		for (IP ip : mIPs.values())
			if (ip instanceof PropertyChangeListener l)
				mChangeSupport.removePropertyChangeListener(l);
		mIPs.clear();
		mPins.clear();
		mAllContexts.clear();
		mContexts.clear();
		mContextProjects.clear();
		mCores.clear();
		mBspIps.clear();
		mMissingSwPack.clear();
		mLoadedSwPack.clear();
		mParser.getSemaphoresList().clear();
		mParser.clearCache();
		mErrorCode = 0;
		mKeepUserPlacement = false;
	}

	/** Creates an IP of the description, with the contexts it may go to. */
	private void addIP(Element e) {
		String name = e.getAttribute("Name"), instance = e.getAttribute("InstanceName"),
				version = e.getAttribute("Version");
		IP ip;
		if (SERVICES.containsKey(name))
			ip = SERVICES.get(name).create(name, instance, version);
		else
			ip = switch (IpModesReader.type(name, version)) {
			case "Middleware" -> new Middleware(name, instance, version);
			case "ThirdPartySw" -> new ThirdPartySw(name, instance, version);
			default -> new Peripheral(name, instance, version);
			};
		ip.setMcu(this);
		ContextAllowed allowed = ip.getContextAllowed();
		allowed.setCouplingGroupName(e.getAttribute("IPContextCoupling"));
		List<Element> splits = ApiDbMcu.children(e, "ContextSplit");
		allowed.setExplicitContextDefinition(!splits.isEmpty());
		if (splits.isEmpty()) {
			// Not restricted: the IP may go to every context.
			ContextSplit split = allowed.createSplit("Default");
			for (Context c : mAllContexts)
				split.addContext(c);
		}
		for (Element s : splits) {
			ContextSplit split = allowed.createSplit(s.getAttribute("Name"));
			for (Element ci : ApiDbMcu.children(s, "ContextIP")) {
				Context c = getContextAll(ci.getAttribute("ContextName"));
				if (c == null)
					continue;
				String project = ci.getAttribute("ContextProject");
				if (!project.isEmpty()) {
					split.addContextPerContextProject(project, c);
					split.contextsToContextProjectDependancy(project, c.getName());
					if (mContextProject == null || !project.equals(mContextProject.getName()))
						continue;
				}
				split.addContext(c);
				if ("true".equalsIgnoreCase(ci.getAttribute("DefaultSelection")))
					split.setDefaultContext(c);
				if ("true".equalsIgnoreCase(ci.getAttribute("ForcedSelection")))
					split.setForcedContext(c);
				if ("true".equalsIgnoreCase(ci.getAttribute("InitializerForced")))
					split.setInitForced(c);
				for (Context o : contextList(ci.getAttribute("ValidatedOnSelect")))
					split.addContextToValidate(c, o);
				for (Context o : contextList(ci.getAttribute("DevalidatedOnSelect")))
					split.addContextToDevalidate(c, o);
				for (Context o : contextList(ci.getAttribute("SynchronizedContexts")))
					split.addSynchronizedContext(c, o);
				for (Context o : contextList(ci.getAttribute("InversedAssignment")))
					split.addInversedAssignedContext(c, o);
			}
		}
		// Only the contexts of the project stay; an IP allowed in none is not part of the MCU.
		if (!allowed.keepOnlyTheseContexts(mContexts)) {
			log.debug(instance + " is not available in " + mContextProject);
			return;
		}
		for (ContextSplit split : allowed.getSplits())
			for (Context c : new ArrayList<>(split.getContexts()))
				if (split.getDefaultContexts().contains(c) || split.isForcedContext(c))
					c.addIP(ip, false);
		mIPs.put(instance, ip);
		if (ip instanceof PropertyChangeListener l)
			mChangeSupport.addPropertyChangeListener(l);
	}

	private List<Context> contextList(String names) {
		List<Context> list = new ArrayList<>();
		for (String n : names.split(","))
			if (getContextAll(n.trim()) != null)
				list.add(getContextAll(n.trim()));
		return list;
	}

	private Context getContextAll(String name) {
		for (Context c : mAllContexts)
			if (c.getName().equals(name))
				return c;
		return null;
	}

	/** Marks unavailable the modes of the IPs that cannot be enabled. */
	public void checkAvailability() {
		for (IP ip : mIPs.values()) {
			boolean available = ip.checkEnable();
			for (Mode m : ip.getAllModes())
				m.setAvailable(available);
		}
	}

	/** Sets the default modes of every IP. */
	public void setDefaultModes() {
		for (IP ip : new ArrayList<>(mIPs.values()))
			ip.setDefaultModes();
	}

	/** Records the family asked for a new project (the database's family replaces it). */
	public void setMcuFamily(String family) {
		mFamily = family == null ? "" : family;
	}

	/** Records the package asked for a new project (the database's package replaces it). */
	public void setMcuPackage(String packageName) {
		mPackage = packageName == null ? "" : packageName;
	}

	/**
	 * Adds a middleware that a software pack brings, from its modes file.
	 *
	 * @return false, with {@link #getError()}, when the modes file cannot be found
	 */
	public boolean addMW(String name, String root, String modeFile, String configFile, String templateDir) {
		File f = modeFile == null ? null : root == null ? new File(modeFile) : new File(root, modeFile);
		if (f == null || !f.isFile()) {
			mError = "Software pack component " + name + " not found (" + f + ")";
			mMissingSwPack.add(name);
			return false;
		}
		ThirdPartySw mw = new ThirdPartySw(name, name, "");
		IpModesReader.read(mw, f);
		mw.setMcu(this);
		ContextSplit split = mw.getContextAllowed().createSplit("Default");
		for (Context c : mContexts)
			split.addContext(c);
		mw.getContextAllowed().keepOnlyTheseContexts(mContexts);
		mIPs.put(name, mw);
		mLoadedSwPack.add(name);
		return true;
	}

	// ---------------------------------------------------------------- what the MCU is

	public String getName() {
		return mName;
	}

	public String getInternalName() {
		return mName;
	}

	public String getUserName() {
		return mUserName;
	}

	public String getCPN() {
		return mCPN;
	}

	public String getRPN() {
		return mRPN;
	}

	public String getFamily() {
		return mFamily;
	}

	/** The line of the MCU in its family, e.g. "STM32MP25". */
	public String getMcuSubFamily() {
		return mLine;
	}

	public String getPackage() {
		return mPackage;
	}

	public String getDie() {
		return mDie;
	}

	/** RAM size, in Kbytes. */
	public int getRam() {
		return mRam;
	}

	/** Flash size, in Kbytes. */
	public int getFlash() {
		return mFlash;
	}

	/** The first core. */
	public String getCore() {
		return mCores.isEmpty() ? "" : mCores.get(0);
	}

	public List<String> getCores() {
		return mCores;
	}

	public boolean getTrustZoneAvailable() {
		return mTrustZoneAvailable;
	}

	public boolean getTrustZoneEnable() {
		return mTrustZoneEnable;
	}

	public void setTrustZoneEnable(boolean enable) {
		mTrustZoneEnable = enable;
	}

	public boolean getLPBAMAvailable() {
		return mLPBAMAvailable;
	}

	// ---------------------------------------------------------------- contexts

	/** The contexts of the project (those of its context project). */
	public List<Context> getContexts() {
		return mContexts;
	}

	/** @return the context of the project of this name, or null */
	public Context getContext(String name) {
		for (Context c : mContexts)
			if (c.getName().equals(name))
				return c;
		return null;
	}

	/** The contexts of the project on a core. */
	public Iterable<Context> getContextsByCore(String coreName) {
		List<Context> list = new ArrayList<>();
		for (Context c : mContexts)
			if (c.getCoreName().equals(coreName))
				list.add(c);
		return list;
	}

	public ContextProject getContextProject() {
		return mContextProject;
	}

	/** Chooses the context project; it applies when the MCU is next set up. */
	public void setContextProject(ContextProject contextProject) {
		mContextProject = contextProject;
	}

	/** Forgets the context projects of the previous MCU. */
	public void resetMcuContextProjects() {
		mContextProjects.clear();
	}

	/** The context projects of the MCU, by name. */
	public Map<String, ContextProject> getContextProjects() {
		return mContextProjects;
	}

	// ---------------------------------------------------------------- IPs and pins

	/** @return the IP of this instance, or null */
	public IP getIP(String instance) {
		return mIPs.get(instance);
	}

	public List<IP> getListOfIP() {
		return new ArrayList<>(mIPs.values());
	}

	/** The IPs in use; a new list each call. */
	public List<IP> getInUseIPs() {
		List<IP> list = new ArrayList<>();
		for (IP ip : mIPs.values())
			if (ip.isUsed())
				list.add(ip);
		return list;
	}

	/** The IPs of an IP context coupling group. */
	public List<IP> getIpCouplingGroup(String group) {
		List<IP> list = new ArrayList<>();
		for (IP ip : mIPs.values())
			if (group.equals(ip.getContextAllowed().getCouplingGroupName()))
				list.add(ip);
		return list;
	}

	/** @return the first service created from this IP name (e.g. "NVIC"), or null */
	public Service getService(String ipName) {
		for (IP ip : mIPs.values())
			if (ip instanceof Service s && ip.getName().equals(ipName))
				return s;
		return null;
	}

	public IP getRIF() {
		return getIP("RIF");
	}

	/** The RIF service (the RIF IP of the MCU), or null. */
	public RIFService getRIFService() {
		return getRIF() instanceof RIFService rif ? rif : null;
	}

	/** The RTOS manager, for an MCU with RTOS middleware modes (else null). */
	public RtosManager getRtosManager() {
		return mRtosManager;
	}

	/** The boot ROM check, for an MCU whose family the boot ROM constraints list (else null). */
	public BootRomManager getBootRomManager() {
		return mBootRomManager;
	}

	public boolean isRIFSupported() {
		return getRIF() != null;
	}

	/** The NVIC of the first context (or the only NVIC). */
	public NVICService getNVICService() {
		return (NVICService) getService("NVIC");
	}

	/** @return the NVIC of a context, or null */
	public NVICService getNVICService(Context context) {
		NVICService only = null;
		int count = 0;
		for (IP ip : mIPs.values())
			if (ip instanceof NVICService nvic) {
				count++;
				only = nvic;
				if (context != null && nvic.getContextAllowed().getSelectableContexts().contains(context)
						&& nvic.getContextAllowed().getSelectableContexts().size() == 1)
					return nvic;
			}
		return count == 1 ? only : null;
	}

	public GPIOService getGpioService() {
		return (GPIOService) getService("GPIO");
	}

	/** @return the DMA controller serving a peripheral instance, or null */
	public IDMAService getDmaService(String peripheral) {
		for (IP ip : mIPs.values())
			if (ip instanceof IDMAService dma)
				for (UserDMARequest r : dma.getUserRequests())
					if (r.getPeripheralName().equals(peripheral))
						return dma;
		return null;
	}

	/** @return the pin of this name (virtual pins included), or null */
	public Pin getPin(String name) {
		return mPins.get(name);
	}

	/** Every pin of the package, then the virtual pins in use. */
	public Collection<Pin> getPins() {
		return mPins.values();
	}

	/** The pins carrying a signal. */
	public Collection<Pin> getMappedPins() {
		List<Pin> list = new ArrayList<>();
		for (Pin p : mPins.values())
			if (p.isMappedWithIO())
				list.add(p);
		return list;
	}

	/** Frees every pin. */
	public void clearPinout() {
		for (Pin p : mPins.values())
			p.setCurrentSignal(null, null);
		mPins.values().removeIf(Pin::isVirtual);
	}

	/**
	 * Puts the signals a mode needs on pins: for each, the first free pin that can carry it; when
	 * every such pin carries another IP's signal, the two IPs depend on each other through it. A
	 * mode without pins gets its virtual pin.
	 */
	void assignSignals(Mode mode) {
		IP ip = mode.getIPOwner();
		if (mode.getVirtualPinName() != null) {
			Pin vp = mPins.computeIfAbsent(mode.getVirtualPinName(), n -> new Pin(this, n, "", "Virtual"));
			vp.setCurrentSignal(new Signal(mode.getVirtualSignalName(), ""), mode);
		}
		for (String shortName : mode.getSignals()) {
			String full = ip.getInstanceName() + "_" + shortName;
			Pin free = null, busy = null;
			boolean placed = false;
			for (Pin p : mPins.values()) {
				if (p.getSignal(full) == null)
					continue;
				if (p.GetCurrentSignal() != null && p.GetCurrentSignal().getName().equals(full)) {
					placed = true;
					break;
				}
				if (p.GetCurrentSignal() == null && !p.isLocked()) {
					if (free == null)
						free = p;
				} else if (busy == null)
					busy = p;
			}
			if (placed)
				continue;
			if (free != null)
				free.setCurrentSignal(free.getSignal(full), mode);
			else if (busy != null) {
				IP other = getIP(busy.GetCurrentSignal().getIpName());
				if (other != null && other != ip) {
					ip.addPinDependency(other);
					other.addPinDependency(ip);
				}
			}
		}
	}

	/** Frees the pins a mode had taken. */
	void releaseSignals(Mode mode) {
		for (Pin p : mPins.values())
			if (p.getCurrentMode() == mode)
				p.setCurrentSignal(null, null);
		mPins.values().removeIf(p -> p.isVirtual() && !p.isMappedWithIO());
		mode.getIPOwner().clearPinDependencies();
	}

	public Collection<BspIp> getBspIp() {
		return mBspIps;
	}

	public BspIp addBspIp(String modesXml, String configsXml) {
		BspIp bsp = new BspIp(this, modesXml, configsXml);
		mBspIps.add(bsp);
		return bsp;
	}

	// ---------------------------------------------------------------- parser and events

	public LogicalParser getParser() {
		return mParser;
	}

	/** The parser the database conditions are checked with (the MCU's parser). */
	public LogicalParser getConditionParser() {
		return mParser;
	}

	public MXPropertyChangeSupport getChangeSupport() {
		return mChangeSupport;
	}

	public void firePropertyChange(String event, Object oldValue, Object newValue) {
		mChangeSupport.firePropertyChange(event, oldValue, newValue);
	}

	/** Sends again at once the events that were held back. */
	public void resetEventPostponementMcu() {
		mChangeSupport.resetPostponement();
	}

	/** While true the MCU's events are held back; false sends them. */
	public void refreshingMcu(boolean refreshing) {
		if (refreshing)
			mChangeSupport.startPostponement();
		else
			mChangeSupport.endPostponement();
	}

	// ---------------------------------------------------------------- errors

	/**
	 * 2 file not found, 3 file from a newer tool, 5 invalid or incompatible file, 6 exception, 8
	 * write error, 9 missing software pack, 10 pin-to-pin conversion refused.
	 */
	public int getErrorCode() {
		return mErrorCode;
	}

	public void setErrorCode(int errorCode) {
		mErrorCode = errorCode;
	}

	public String getError() {
		return mError;
	}

	public List<String> getMissingSwPack() {
		return mMissingSwPack;
	}

	public List<String> getLoadedSwPack() {
		return mLoadedSwPack;
	}

	public boolean isKeepUserPlacement() {
		return mKeepUserPlacement;
	}

	// ---------------------------------------------------------------- MP2 pin-to-pin

	/** True while a project file of another MP2 part is being loaded into this one. */
	public boolean isPinToPinCompatibilityRequest() {
		return mPinToPinCompatibilityRequest;
	}

	public void setPinToPinCompatibilityRequest(boolean request) {
		mPinToPinCompatibilityRequest = request;
	}

	public Mp2PinToPinComptabilityConstraintsLoader getMp2PinToPinComptabilityConstraintsLoader() {
		if (mPinToPinLoader == null) {
			mPinToPinLoader = new Mp2PinToPinComptabilityConstraintsLoader();
			mPinToPinLoader.buildAuthorizedCombinationsMatrix();
		}
		return mPinToPinLoader;
	}

	public Mp2PinToPinRules parsePinToPinCompatibilityRules() {
		return getMp2PinToPinComptabilityConstraintsLoader().parsePinToPinCompatibilityRules();
	}

	public void processMp2xPinToPinComptability(HashMap<String, String> onSignal,
			HashMap<String, HashMap<String, String>> byCategory, DbConfProperties properties) {
		getMp2PinToPinComptabilityConstraintsLoader().processMp2xPinToPinComptability(onSignal, byCategory, properties);
	}

	// ---------------------------------------------------------------- project file

	/**
	 * Writes what identifies the MCU and the versions: Mcu.Family, Mcu.Name, Mcu.UserName,
	 * Mcu.CPN, Mcu.Package, Mcu.ContextProject, File.Version, MxCube.Version, MxDb.Version.
	 */
	public void saveInfraProperties(DbConfProperties properties) {
		properties.setProperty("Mcu.Family", mFamily);
		properties.setProperty("Mcu.Name", mName);
		properties.setProperty("Mcu.UserName", mUserName);
		properties.setProperty("Mcu.CPN", mCPN);
		properties.setProperty("Mcu.Package", mPackage);
		if (mContextProject != null)
			properties.setProperty("Mcu.ContextProject", mContextProject.getName());
		properties.setProperty("File.Version", FILE_VERSION);
		if (mProject != null) {
			properties.setProperty(DbConfProperties.TOOL_VERSION_KEY, mProject.getMxCubeVersion());
			String db = mProject.getMxDataBaseVersion().isEmpty() ? ApiDbMcu.getDbVersion() : mProject.getMxDataBaseVersion();
			properties.setProperty(DbConfProperties.DB_VERSION_KEY, db);
		}
	}

	/**
	 * Writes the project: the IPs configured (Mcu.IPNb, Mcu.IP&lt;i&gt;) with their parameters,
	 * the IPs of each context (&lt;context&gt;.IPs, ":I" for the initializer) when there are several,
	 * and the pins carrying a signal (Mcu.PinsNb, Mcu.Pin&lt;i&gt;, &lt;pin&gt;.Signal, .Mode, .Locked,
	 * .GPIOParameters and its settings, .ContextOwner).
	 */
	public boolean saveProperties(DbConfProperties properties) {
		List<String> configured = new ArrayList<>();
		for (IP ip : mIPs.values())
			if (ip.isUsed() || !ip.getCurrentParameterValues().isEmpty())
				configured.add(ip.getInstanceName());
		configured.sort(null);
		properties.setProperty("Mcu.IPNb", String.valueOf(configured.size()));
		for (int i = 0; i < configured.size(); i++)
			properties.setProperty("Mcu.IP" + i, configured.get(i));
		for (IP ip : mIPs.values())
			ip.saveConfigV3(properties);

		if (mContexts.size() > 1)
			for (Context c : mContexts) {
				List<String> names = new ArrayList<>();
				for (IP ip : c.getIPs(false)) {
					ContextSplit split = ip.getContextAllowed().getContextSplit(c, null);
					names.add(ip.getInstanceName() + (split != null && split.isInitializer(c) ? ":I" : ""));
				}
				properties.setProperty(c.getName() + ".IPs", String.join(",", names));
			}

		int n = 0;
		for (Pin p : mPins.values()) {
			if (!p.isMappedWithIO())
				continue;
			String name = p.getName();
			properties.setProperty("Mcu.Pin" + n++, name);
			properties.setProperty(name + ".Signal", p.GetCurrentSignal().getName());
			if (p.getCurrentMode() != null)
				properties.setProperty(name + ".Mode", p.getCurrentMode().getName());
			if (p.isLocked())
				properties.setProperty(name + ".Locked", "true");
			if (!p.getGPIOParameterValues().isEmpty()) {
				properties.setProperty(name + ".GPIOParameters", String.join(",", p.getGPIOParameterValues().keySet()));
				for (Map.Entry<String, String> e : p.getGPIOParameterValues().entrySet())
					properties.setProperty(name + "." + e.getKey(), e.getValue());
			}
			if (p.getContextOwner() != null)
				properties.setProperty(name + ".ContextOwner", ((Context) p.getContextOwner()).getName());
		}
		properties.setProperty("Mcu.PinsNb", String.valueOf(n));
		if (mRtosManager != null)
			mRtosManager.saveConfig(properties);
		return true;
	}

	/** Writes the whole project into existing properties (identification included). */
	public boolean savePropertiesExt(DbConfProperties properties) {
		saveInfraProperties(properties);
		return saveProperties(properties);
	}

	/**
	 * Reads a project written by {@link #saveProperties}: the MCU must already be set up (see
	 * {@link #initializeNewMcu}). What the MCU does not have (an IP, a pin, a signal) is skipped
	 * and reported; the services read their own keys.
	 *
	 * @return true (what is skipped is only reported)
	 */
	public boolean loadConfProperties(DbConfProperties properties) {
		mChangeSupport.startPostponement();
		try {
			if (mProject != null) {
				mProject.setMxVersionLoaded(properties.getProperty(DbConfProperties.TOOL_VERSION_KEY, ""));
				mProject.setDbVersionLoaded(properties.getProperty(DbConfProperties.DB_VERSION_KEY, ""));
			}
			mKeepUserPlacement = Boolean.parseBoolean(properties.getProperty("KeepUserPlacement", "false"));
			int nbIPs = Integer.parseInt(properties.getProperty("Mcu.IPNb", "0"));
			for (int i = 0; i < nbIPs; i++) {
				String instance = properties.getProperty("Mcu.IP" + i);
				IP ip = instance == null ? null : getIP(instance);
				if (ip == null)
					MxSystem.output().printWarning("IP " + instance + " is not available on " + mName + ": skipped");
				else if (!(ip instanceof Service))
					ip.loadConfigV3(properties, this);
			}
			for (IP ip : mIPs.values())
				if (ip instanceof Service)
					ip.loadConfigV3(properties, this);
			if (mContexts.size() > 1)
				loadContexts(properties);
			loadPins(properties);
			if (mRtosManager != null) {
				mRtosManager.completeIocLoadStep1(properties);
				mRtosManager.completeIocLoad();
			}
		} finally {
			mChangeSupport.endPostponement();
		}
		return true;
	}

	/** The IPs each context holds replace the defaults (forced contexts stay). */
	private void loadContexts(Properties properties) {
		Map<IP, List<String[]>> assigned = new LinkedHashMap<>();
		for (Context c : mContexts) {
			String list = properties.getProperty(c.getName() + ".IPs");
			if (list == null || list.isBlank())
				continue;
			for (String item : list.split(",")) {
				String[] parts = item.trim().split(":");
				IP ip = getIP(parts[0]);
				if (ip == null)
					continue;
				assigned.computeIfAbsent(ip, k -> new ArrayList<>()).add(new String[] { c.getName(), parts.length > 1 ? parts[1] : "" });
			}
		}
		for (Map.Entry<IP, List<String[]>> e : assigned.entrySet()) {
			IP ip = e.getKey();
			for (Context c : mContexts)
				if (!c.isForcedContext(ip))
					c.removeIP(ip, false);
			for (String[] a : e.getValue()) {
				Context c = getContext(a[0]);
				c.addIP(ip, false);
				if (a[1].equals("I")) {
					ContextSplit split = ip.getContextAllowed().getContextSplit(c, null);
					if (split != null)
						split.setInitializerContext(c);
				}
			}
		}
	}

	/** The pins, their signals and the modes that put them there. */
	private void loadPins(Properties properties) {
		int nbPins = Integer.parseInt(properties.getProperty("Mcu.PinsNb", "0"));
		for (int i = 0; i < nbPins; i++) {
			String name = properties.getProperty("Mcu.Pin" + i);
			String signalName = name == null ? null : properties.getProperty(name + ".Signal");
			if (signalName == null)
				continue;
			String modeName = properties.getProperty(name + ".Mode");
			Signal signal = new Signal(signalName, "");
			IP ip = getIP(signal.getIpName());
			Mode mode = ip == null || modeName == null ? null : ip.getMode(modeName);
			Pin pin = mPins.get(name);
			if (pin == null && name.startsWith("VP_") && mode != null)
				pin = mPins.computeIfAbsent(name, n -> new Pin(this, n, "", "Virtual"));
			if (pin == null) {
				MxSystem.output().printWarning("Pin " + name + " is not on " + mName + ": " + signalName + " skipped");
				continue;
			}
			if (pin.getSignal(signalName) != null)
				signal = pin.getSignal(signalName);
			else if (!pin.isVirtual() && !signal.getIpName().equals("GPIO")) {
				MxSystem.output().printWarning("Pin " + name + " cannot carry " + signalName + ": skipped");
				continue;
			}
			if (modeName != null && mode == null) {
				MxSystem.output().printWarning("Mode " + modeName + " of " + signal.getIpName() + " is not on " + mName + ": pin " + name + " skipped");
				continue;
			}
			for (Mode m = mode; m != null; m = m.getParentMode())
				m.setModeState(true);
			pin.setCurrentSignal(signal, mode);
			pin.setLocked(Boolean.parseBoolean(properties.getProperty(name + ".Locked", "false")));
			String gpio = properties.getProperty(name + ".GPIOParameters");
			if (gpio != null && !gpio.isBlank())
				for (String param : gpio.split(","))
					if (properties.getProperty(name + "." + param.trim()) != null)
						pin.setGPIOParameterValue(param.trim(), properties.getProperty(name + "." + param.trim()));
			String owner = properties.getProperty(name + ".ContextOwner");
			if (owner != null)
				pin.setContextOwner(getContext(owner));
		}
	}

	@Override
	public String toString() {
		return mName;
	}
}
