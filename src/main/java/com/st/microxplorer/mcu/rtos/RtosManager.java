/*
 * Tracks which RTOS-providing IP (the "owner") is active in each MCU context, keeps the logical
 * parser's RTOS semaphores in step with that choice, and makes competing RTOS modes unavailable
 * while one owner holds a context. Modes are recorded per owner through registerIfSupported and
 * registerMode. MCU property-change events then flow through mcuPropertyChange, updateModeIfFound
 * and updateMode. updateMode either installs the owner in a context via updateRtosOwner, which
 * creates an RtosContextConfiguration and its semaphores, or frees the context via unsetRtosOwner.
 * IOC loading needs completeIocLoadStep1 before completeIocLoad, and saveConfig writes
 * "rtos.<index>.*" keys. The updatingMode flag makes mcuPropertyChange ignore events fired while
 * this class forces mode availability itself.
 */
package com.st.microxplorer.mcu.rtos;

import com.st.microxplorer.db.DbConfProperties;
import com.st.microxplorer.mcu.Context;
import com.st.microxplorer.mcu.IP;
import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.mcu.MiddleWareConstants;
import com.st.microxplorer.mcu.Middleware;
import com.st.microxplorer.mcu.Mode;
import com.st.microxplorer.mcu.NVICService;
import com.st.microxplorer.mcu.ThirdPartySw;
import com.st.microxplorer.mcu.rtos.RtosApiDefinition.RtosApiDescription;
import com.st.microxplorer.mcu.rtos.api.SupportedApi;
import com.st.microxplorer.mcu.rtos.data.RtosUserConfiguration;
import com.st.microxplorer.mcu.rtos.freertos.HeapUsageCalculator;
import com.st.microxplorer.util.LogicalParser;
import com.st.microxplorer.util.MXPropertyChangeSupport;
import com.st.microxplorer.util.MXSemaphore;
import com.st.microxplorer.util.SemaphoreTrue;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class RtosManager {
  static final Logger log = LogManager.getLogger(RtosManager.class.getName());

  /**
   * Base name of the per-context RTOS semaphore: setRtosSemaphore appends "_" plus the upper-cased
   * context short name, so a context named "m7" gives "S_RTOS_M7", and setRtosApiSemaphore inserts
   * the API suffix between the two.
   */
  public static final String RTOS_SEMAPHORE = "S_RTOS";
  /**
   * Gets the context suffix only when TrustZone is enabled, and is registered in the parser only
   * while activatedRtosType is XCUBE_FREERTOS.
   */
  public static final String XCUBEFREERTOS_SEMAPHORE = "S_XCUBEFREERTOS";

  /**
   * Per-context state: the owner currently holding the context, the user configuration of its
   * configurable API (if any), and the semaphore names it added to the parser so that they can be
   * removed again. It is an inner class so that it can reach mcu and the static activatedRtosType.
   */
  public class RtosContextConfiguration {
    private final Context context;
    private RtosOwner owner;
    private RtosUserConfiguration currentConfiguration;
    private String rtosSemaphore, xCubeFreeRtosSemaphore, rtosApiSemaphore;

    /**
     * Only RtosManager.updateRtosOwner creates instances; the semaphore methods dereference owner,
     * so updateRtosOwner on this object must run before any of them.
     */
    private RtosContextConfiguration(Context context) {
      this.context = context;
      owner = null;
      currentConfiguration = null;
      rtosSemaphore = null;
      rtosApiSemaphore = null;
    }

    /**
     * Nothing happens without an owner or an NVIC service for the context; unsetRtos calls this
     * before clearing owner so that the service still receives the IP being released.
     */
    private void updateNvicRtosSettings() {
      NVICService nvicService = mcu.getNVICService(context);
      if (owner != null && nvicService != null) {
        nvicService.updateRtosSettings(owner.ip);
      }
    }

    /**
     * With an owner that has active modes, a set mode creates a configuration only if none exists,
     * so the first configurable API keeps it; an unset mode drops it only when no mode of that API
     * is still set. With an inactive owner a set mode still applies a configuration, and an unset
     * mode changes nothing.
     */
    private void updateRtosConfiguration(Mode changedMode, RtosOwner rtosOwner) {
      final boolean modeIsSet = changedMode.isSet();
      if (rtosOwner.hasActiveModes()) {
        if (modeIsSet) {
          if (currentConfiguration == null) {
            applyConfigurableApi(changedMode, rtosOwner);
          }
        } else {
          disableConfigurableApi(rtosOwner);
        }
      } else if (modeIsSet) {
        applyConfigurableApi(changedMode, rtosOwner);
      }
    }

    /**
     * getConfigurableApi returns the first API registered for the mode that can be configured; if
     * none can, the existing configuration is kept unchanged.
     */
    private void applyConfigurableApi(Mode changedMode, RtosOwner rtosOwner) {
      RtosApiDescription configurableApi = rtosOwner.getConfigurableApi(changedMode);
      if (configurableApi != null) {
        currentConfiguration = new RtosUserConfiguration(configurableApi);
        setRtosApiSemaphore();
      }
    }

    /**
     * The configuration survives as long as any mode registered for its API is still set, even
     * when the changed mode was one of them.
     */
    private void disableConfigurableApi(RtosOwner rtosOwner) {
      if (currentConfiguration != null && !rtosOwner.hasActiveModesForApi(currentConfiguration.getDescription())) {
        currentConfiguration = null;
        removeApiSemaphore();
      }
    }

    /**
     * Compares instance names through RtosOwner.matches, so two IP objects with the same instance
     * name both match.
     */
    private boolean matches(IP ip) {
      return owner != null && owner.matches(ip);
    }

    /**
     * Used on the IOC load path, where no changed mode is known: it takes the first configurable
     * API among all APIs the owner registered, whatever modes are set, and replaces any previous
     * configuration, leaving it null if none qualifies.
     */
    private void findConfigurableApi() {
      if (owner != null) {
        final Set<RtosApiDescription> usedApis = owner.modesByApi.keySet();
        currentConfiguration = null;
        for (RtosApiDescription api : usedApis) {
          if (api.canBeConfigured()) {
            currentConfiguration = new RtosUserConfiguration(api);
            setRtosApiSemaphore();
            break;
          }
        }
      }
    }

    /**
     * getInfoToSave and dispose dereference currentConfiguration, so callers check this first.
     */
    public boolean canBeConfigured() {
      return currentConfiguration != null;
    }

    public boolean isRtosActivated() {
      return owner != null && owner.hasActiveModes();
    }

    /**
     * Returns true only when a different owner object takes the context (an identity comparison),
     * which is also when the base semaphores are re-added; callers use it to decide whether other
     * owners' modes must be disabled. A null changedMode, as on IOC load, skips the configuration
     * update.
     */
    public boolean updateRtosOwner(Mode changedMode, RtosOwner rtosOwner) {
      boolean changed = false;
      if (owner != rtosOwner) {
        owner = rtosOwner;
        changed = true;
        setRtosSemaphore();
      }
      if (changedMode != null) {
        updateRtosConfiguration(changedMode, rtosOwner);
      }
      return changed;
    }

    /**
     * An empty context short name leaves both names bare, and without TrustZone every context
     * shares "S_XCUBEFREERTOS". The owner's IP is registered as semaphore owner. The X-CUBE name
     * is recorded even when it is not added, and removeSemaphores removes it in either case.
     * updateRtosOwner sets activatedRtosType before reaching here, so the X-CUBE check sees the
     * new owner's type.
     */
    private void setRtosSemaphore() {
      StringBuilder rtosSemaBuilder = new StringBuilder(RTOS_SEMAPHORE);
      StringBuilder xCubeFreeRtosSemaBuilder = new StringBuilder(XCUBEFREERTOS_SEMAPHORE);
      final IP ownerIp = owner.ip;
      final String contextSuffix = context.getShortName().toUpperCase();
      if (!contextSuffix.isEmpty()) {
        rtosSemaBuilder.append("_");
        rtosSemaBuilder.append(contextSuffix);
        if (mcu.getTrustZoneEnable() == true) {
        	xCubeFreeRtosSemaBuilder.append("_");
        	xCubeFreeRtosSemaBuilder.append(contextSuffix);
        }
      }

        rtosSemaphore = rtosSemaBuilder.toString();
        xCubeFreeRtosSemaphore = xCubeFreeRtosSemaBuilder.toString();
        LogicalParser parser = mcu.getParser();
        parser.addSemaphoreWithOwner(rtosSemaphore, ownerIp, ownerIp);
        if (activatedRtosType == MiddleWareConstants.RtosType.XCUBE_FREERTOS) {
          parser.addSemaphoreWithOwner(xCubeFreeRtosSemaphore, ownerIp, ownerIp);
      }

    }

    /**
     * Example: an API semaphore suffix "API" in context "m4" yields "S_RTOS_API_M4". Both owner
     * and currentConfiguration must be set; applyConfigurableApi and findConfigurableApi call this
     * only after assigning the configuration.
     */
    private void setRtosApiSemaphore() {
      final IP ownerIp = owner.ip;
      final String contextSuffix = context.getShortName().toUpperCase();
      StringBuilder apiSemaBuilder = new StringBuilder(RTOS_SEMAPHORE);
      apiSemaBuilder.append("_");
      final String apiSemaphoreSuffix = currentConfiguration.getDescription().getAttributes().getSemaphore();
      apiSemaBuilder.append(apiSemaphoreSuffix);
      if (!contextSuffix.isEmpty()) {
        apiSemaBuilder.append("_");
        apiSemaBuilder.append(contextSuffix);
      }

      rtosApiSemaphore = apiSemaBuilder.toString();
      LogicalParser parser = mcu.getParser();
      parser.addSemaphoreWithOwner(rtosApiSemaphore, ownerIp, ownerIp);
    }

    /**
     * The NVIC update comes first, while owner is still set; then the semaphores are removed and
     * the state is cleared. unsetRtosOwner calls this just before it drops the configuration from
     * the map.
     */
    public void unsetRtos() {
      updateNvicRtosSettings();
      removeSemaphores();
      owner = null;
      currentConfiguration = null;
    }

    /**
     * Each recorded name is removed once and then cleared, so a second call leaves the parser
     * untouched.
     */
    private void removeSemaphores() {
      LogicalParser parser = mcu.getParser();
      if (rtosSemaphore != null) {
        parser.removeSemaphore(rtosSemaphore);
      }
      rtosSemaphore = null;
      if (rtosApiSemaphore != null) {
        parser.removeSemaphore(rtosApiSemaphore);
        rtosApiSemaphore = null;
      }
      if (xCubeFreeRtosSemaphore != null) {
        parser.removeSemaphore(xCubeFreeRtosSemaphore);
        xCubeFreeRtosSemaphore = null;
      }
    }

    /**
     * Reached only from disableConfigurableApi with a configuration present, and every path that
     * sets a configuration also records rtosApiSemaphore.
     */
    private void removeApiSemaphore() {
      LogicalParser parser = mcu.getParser();
      parser.removeSemaphore(rtosApiSemaphore);
      rtosApiSemaphore = null;
    }

    /**
     * Requires canBeConfigured() to be true; saveConfig checks this before calling.
     */
    public Map<String, String> getInfoToSave() {
      Map<String, String> info = new HashMap<>();
      currentConfiguration.saveToMap(info);
      return info;
    }

    /**
     * The prefix, such as "rtos.0", comes from findPrefix and is empty when no stored entry names
     * this owner.
     */
    public void load(DbConfProperties confProperties, String prefix) {
      if (currentConfiguration != null) {
        currentConfiguration.load(confProperties, prefix);
      }
    }

    public RtosApiDefinition.RtosApiDescription getDescription() {
      RtosApiDescription description = null;
      if (currentConfiguration != null) {
        description = currentConfiguration.getDescription();
      }
      return description;
    }
  }

  /**
   * One owner per IP instance name, holding a two-way index between its registered modes and the
   * API descriptions they support. It also caches whether any of those modes is set; the
   * integrated flag is fixed at the first registration.
   */
  static class RtosOwner {
    private final IP ip;
    /**
     * modesByApi and apisByMode are kept mirror images by addMode, the only method that writes
     * them.
     */
    private final Map<RtosApiDescription, Set<Mode>> modesByApi = new HashMap<>();
    private final Map<Mode, Set<RtosApiDescription>> apisByMode = new HashMap<>();
    /**
     * Cached value: hasActiveModes returns it as is, so callers refresh it with updateStatus()
     * first or force it with updateStatus(boolean).
     */
    private boolean activeModeFound = false;
    private final boolean integrated;
    private final String id;

    public RtosOwner(IP ip, boolean integrated) {
      this.ip = ip;
      id = getOwnerId(ip);
      this.integrated = integrated;
    }

    /**
     * Returns null when neither the mode, its parent nor any submode is registered, which makes
     * updateModeIfFound ignore the change; among submodes the first registered one in iteration
     * order wins.
     */
    private Mode getRtosMode(Mode changedMode) {
      final Set<Mode> registeredModes = apisByMode.keySet();
      // try to match the changed mode or its parent mode
      if (registeredModes.contains(changedMode)) {
        return changedMode;
      }
      final Mode parentMode = changedMode.getParentMode();
      if (registeredModes.contains(parentMode)) {
        return parentMode;
      }
      // try to match the submode of the changed mode
      for (Mode submode : changedMode.getSubmodes()) {
        if (registeredModes.contains(submode)) {
          return submode;
        }
      }
      return null;
    }

    /**
     * True if at least one registered mode is currently set; the loop stops at the first one
     * found.
     */
    public void updateStatus() {
      activeModeFound = false;
      for (Mode mode : apisByMode.keySet()) {
        if (mode.isSet()) {
          activeModeFound = true;
          break;
        }
      }
    }

    /**
     * Forces the flag regardless of the modes' state; the disabling paths use it to mark an owner
     * inactive.
     */
    public void updateStatus(boolean newStatus) {
      activeModeFound = newStatus;
    }

    public boolean hasActiveModes() {
      return activeModeFound;
    }

    /**
     * Registering the same mode and API twice is harmless, because both sides of the index are
     * sets.
     */
    public void addMode(Mode newRtosMode, RtosApiDescription supportedRtos) {
      final Set<RtosApiDescription> apis;
      if (apisByMode.containsKey(newRtosMode)) {
        apis = apisByMode.get(newRtosMode);
      } else {
        apis = new HashSet<>();
        apisByMode.put(newRtosMode, apis);
      }
      apis.add(supportedRtos);

      final Set<Mode> modes;
      if (modesByApi.containsKey(supportedRtos)) {
        modes = modesByApi.get(supportedRtos);
      } else {
        modes = new HashSet<>();
        modesByApi.put(supportedRtos, modes);
      }

      modes.add(newRtosMode);
    }

    public Set<Mode> getAllModes() {
      return apisByMode.keySet();
    }

    /**
     * The mode must be a registered key of apisByMode; updateModeIfFound only passes modes
     * returned by getRtosMode, which satisfies this.
     */
    public RtosApiDescription getConfigurableApi(Mode mode) {
      RtosApiDescription apiFound = null;
      for (RtosApiDescription api : apisByMode.get(mode)) {
        if (api.canBeConfigured()) {
          apiFound = api;
          break;
        }
      }
      return apiFound;
    }

    /**
     * The API must be a key of modesByApi, as it is for any configuration built from this owner's
     * registered APIs.
     */
    public boolean hasActiveModesForApi(RtosApiDescription api) {
      boolean modeFound = false;
      for (Mode mode : modesByApi.get(api)) {
        if (mode.isSet()) {
          modeFound = true;
          break;
        }
      }
      return modeFound;
    }

    /**
     * Ownership is decided by instance name, the same key used in rtosOwners.
     */
    public boolean matches(IP ip) {
      return getOwnerId(ip).equals(this.id);
    }

    public boolean matchesIpOwner(Mode mode) {
      return matches(mode.getIPOwner());
    }

    /**
     * True only when both IPs are currently selected in some context and those contexts are equal;
     * if either IP is selected nowhere the result is false. The Mode overload applies the same
     * test to the mode's IP owner.
     */
    public boolean matchesIpOwnerContext(IP otherIp) {
      boolean match = false;
      final Context currentOwnerContext = getCurrentlySetIpContext(ip);
      if (currentOwnerContext != null) {
        final Context newOwnerContext = getCurrentlySetIpContext(otherIp);
        if (newOwnerContext != null) {
          match = currentOwnerContext.equals(newOwnerContext);
        }
      }
      return match;
    }

    public boolean matchesIpOwnerContext(Mode mode) {
      boolean match = false;
      final Context currentOwnerContext = getCurrentlySetIpContext(ip);
      if (currentOwnerContext != null) {
        final Context newOwnerContext = getCurrentlySetIpContext(mode.getIPOwner());
        if (newOwnerContext != null) {
          match = currentOwnerContext.equals(newOwnerContext);
        }
      }
      return match;
    }

    public String getId() {
      return id;
    }

    /**
     * The instance name is the key of rtosOwners and also the value written to "rtos.<index>.ip".
     */
    private static String getOwnerId(IP ip) {
      return ip.getInstanceName();
    }

    /**
     * Writes the static type shared by the whole manager. The checks run in sequence, so a later
     * match overrides an earlier one. An IP named exactly "FREERTOS" gives MX_FREERTOS, while a
     * ThirdPartySw whose name contains the X-CUBE string gives XCUBE_FREERTOS. A name matching
     * none of the checks keeps the previous value.
     */
    public void updateActiveRtosType() {
      if (ip.getName().contentEquals("FREERTOS")) {
        activatedRtosType=MiddleWareConstants.RtosType.MX_FREERTOS;
      }
      if (ip.getName().contentEquals("THREADX")) {
        activatedRtosType=MiddleWareConstants.RtosType.THREADX;
      }
      if ((ip instanceof ThirdPartySw) && (ip.getName().contains("STMicroelectronics.X-CUBE-FREERTOS"))) {
        activatedRtosType=MiddleWareConstants.RtosType.XCUBE_FREERTOS;
      }
    }
  }

  private static final Logger LOGGER = LogManager.getLogger(RtosManager.class);

  /**
   * Saved keys have the form "rtos.<index>.ip" and "rtos.<index>.<key>".
   */
  private static final String IOC_PREFIX = "rtos.";

  /**
   * Static, so it is shared by every RtosManager. Each constructor resets it to NORTOS, and
   * unsetRtosOwner resets it whenever any context loses its configuration.
   */
  private static MiddleWareConstants.RtosType activatedRtosType;

  public HeapUsageCalculator getRTOSHeapUsageCalculator() {
    return rtosHeapUsageCalculator;
  }

  private final Mcu mcu;
  /**
   * Keyed by IP instance name; entries are added in registerMode and never removed.
   */
  private final Map<String, RtosOwner> rtosOwners;
  /**
   * Holds one entry per context with an owner; updateRtosOwner(owner, mode, context) creates
   * entries and unsetRtosOwner removes them.
   */
  private Map<Context, RtosContextConfiguration> configurationByContext;
  /**
   * Set while this class forces mode availability or disables owners, so that mcuPropertyChange
   * ignores the events those changes fire back.
   */
  private boolean updatingMode;
  private final MXPropertyChangeSupport mcuBoundSupport;
  private HeapUsageCalculator rtosHeapUsageCalculator;

  /**
   * SupportedApi.load() registers the base API descriptions; pack-specific ones are added later
   * through registerApiIfProvided.
   */
  public RtosManager(Mcu mcu, MXPropertyChangeSupport mcuBoundSupport) {
    this.mcu = mcu;
    this.rtosOwners = new HashMap<>();
    this.configurationByContext = new HashMap<>();
    this.updatingMode = false;
    this.mcuBoundSupport = mcuBoundSupport;
    SupportedApi.load();
      activatedRtosType = MiddleWareConstants.RtosType.NORTOS;
      rtosHeapUsageCalculator = new HeapUsageCalculator();
  }

  public synchronized void registerApiIfProvided(String packName, String packRootFolder) {
    SupportedApi.load(packName, packRootFolder);
  }

  /**
   * Does nothing unless an API description matches the pack, class and group. Otherwise it
   * registers the mode. If the mode's IP is selected in a context already held by a different
   * owner, it also makes the new mode unavailable at once, so two RTOSes cannot be active
   * together. When the IP is selected nowhere the context is null, and the map lookup simply finds
   * nothing.
   */
  public synchronized void registerIfSupported(String packName, String pdscClass, String group,
                                               Mode newRtosMode, boolean isIntegrated) {
    RtosApiDescription supportedRtos = getSupportedRtos(packName, pdscClass, group);
    if (supportedRtos != null) {
      registerMode(newRtosMode, supportedRtos, isIntegrated);
      LOGGER.info(String.format("Registered RTOS mode: class=%s, group=%s, mode=%s, owner=%s",
          pdscClass, group, newRtosMode.getUserName(), RtosOwner.getOwnerId(newRtosMode.getIPOwner())));
      final Context newModeContext = getCurrentlySetIpContext(newRtosMode.getIPOwner());
      if (configurationByContext.containsKey(newModeContext)) {
        final RtosOwner currentRtosOwner = configurationByContext.get(newModeContext).owner;
        if (currentRtosOwner != null) {
          if (!currentRtosOwner.matchesIpOwner(newRtosMode)
              && currentRtosOwner.matchesIpOwnerContext(newRtosMode)) {
            // disallow the new mode when another RTOS owner is already active in the same context
            forceModeUpdate(newRtosMode, false);
          }
        }
      }
    }
  }

  /**
   * False for a null context or one without a configuration entry.
   */
  public boolean isRtosActivated(Context context) {
    boolean activated = false;
    if (context != null && !configurationByContext.isEmpty()) {
      if (configurationByContext.containsKey(context)) {
        final RtosContextConfiguration config = configurationByContext.get(context);
        activated = config.isRtosActivated();
      }
    }
    return activated;
  }

  /**
   * Returns "?" when the context has no configuration or no owner.
   */
  public String getCurrentRtosOwner(Context context) {
    String ownerName = "?";
    if (configurationByContext.containsKey(context)) {
      final RtosOwner owner = configurationByContext.get(context).owner;
      if (owner != null) {
        ownerName= owner.getId();
      }
    }
    return ownerName;
  }

  /**
   * Returns null for a context that has no configuration entry.
   */
  RtosOwner getCurrentRtosOwnerInstance(Context context) {
    if (configurationByContext.containsKey(context)) {
      return configurationByContext.get(context).owner;
    }
    return null;
  }

  public String getCurrentRtosOwner(IP ip) {
    return getCurrentRtosOwner(getCurrentlySetIpContext(ip));
  }

  /**
   * Reports the integrated flag of the owner holding the IP's context, which may be an IP other
   * than the argument; it is false when that context has no active RTOS.
   */
  public boolean isCurrentRtosOwnerIntegrated(IP ip) {
    boolean integrated = false;
    final Context ipContext = getCurrentlySetIpContext(ip);
    if (ipContext != null && isRtosActivated(ipContext)) {
      RtosOwner owner = configurationByContext.get(ipContext).owner;
      if (owner != null) {
        integrated = owner.integrated;
      }
    }
    return integrated;
  }

  /**
   * The context must already have a configuration entry.
   */
  public IP getRtos(Context context) {
    IP ip = null;
    final RtosOwner owner = configurationByContext.get(context).owner;
    if (owner != null) {
      ip = owner.ip;
    }
    return ip;
  }

  /**
   * Routing of MCU events: a mode change carries the changed mode as the old value, disabling all
   * peripherals releases every owner, and a context change rebuilds the per-context semaphores.
   */
  public void mcuPropertyChange(PropertyChangeEvent evt) {
    if (!updatingMode) {
      final String eventName=evt.getPropertyName();
      switch (eventName) {
        case "EventMcuChangeMode":
          final Object oldValue = evt.getOldValue();
          if (oldValue instanceof Mode) {
            updateModeIfFound((Mode)oldValue);
          }
          break;

        case "EventMcuDisableAllPeripherals":
          disableAllRtos();
          break;

        case "EventMcuContextChange":
          // Context semaphores are cleared once, before being rebuilt for every owner in use, so
          // per-context names from before the change do not remain.
          deleteRtosOwnerContextSemaphores();
          // A used owner gets its context semaphores recreated and its first set mode replayed; an
          // unused owner replays its first mode, so that updateMode releases the contexts it no
          // longer occupies.
          for (String rtosOwnerName: rtosOwners.keySet())
          {
          IP rtosOwner = mcu.getIP(rtosOwnerName);

            if (rtosOwner != null)
            {
              if (rtosOwner.isUsed()==true)
              {
                this.createRtosOwnerContextSemaphores(rtosOwner);
                if (!rtosOwner.getModesSet().isEmpty())
                  updateModeIfFound(rtosOwner.getModesSet().getFirst());
              } else
              {
                updateModeIfFound(rtosOwner.getModes().getFirst());               
              }
            }
          }
          break;

      }
    }
  }

  /**
   * First IOC load step: each owner with set modes claims its context, and completeIocLoad must
   * run afterwards to disable the competing owners.
   */
  public void completeIocLoadStep1(DbConfProperties confProperties) {
    for (RtosOwner rtosOwner : rtosOwners.values()) {
      updateRtosOwner(rtosOwner, false, confProperties);
    }
  }

  /**
   * Returns true only when the owner newly takes its context. An owner whose IP is selected
   * nowhere, or whose context is already configured (even by this same owner), is only logged.
   * With confProperties the stored API configuration is reloaded; with null, as from
   * enablePotentialRtos, that step is skipped. updateNvicSettings is passed on to the NVIC
   * service.
   */
  private boolean updateRtosOwner(RtosOwner rtosOwner, boolean updateNvicSettings,
                                  DbConfProperties confProperties) {
    boolean activated = false;
    rtosOwner.updateStatus();
    if (rtosOwner.hasActiveModes()) {
      final Context context = getCurrentlySetIpContext(rtosOwner.ip);
      if (context == null) {
        LOGGER.warn(String.format("RTOS owner %s is not assigned to a context", rtosOwner.getId()));
      } else if (!configurationByContext.containsKey(context)){
        activated = updateRtosOwner(rtosOwner, null, context);
        if (confProperties != null) {
          final RtosContextConfiguration config = configurationByContext.get(context);
          config.findConfigurableApi();
          config.load(confProperties, findPrefix(confProperties, rtosOwner));
        }
        // update the NVIC IPRx settings
        final NVICService nvicService = mcu.getNVICService(context);
        if (nvicService != null) {
          nvicService.setRtosActive(rtosOwner.ip, updateNvicSettings);
        }
      } else {
        LOGGER.warn(String.format("RTOS owner %s has active modes but current owner is %s [%s]: RTOS manager won't work correctly",
            rtosOwner.getId(), configurationByContext.get(context).owner.getId(), context.getName()));
      }
    }
    return activated;
  }

  /**
   * Second IOC load step: for each configured context, makes unavailable every mode of other
   * owners that share the context and have no set mode, and lets the NVIC service load its stored
   * RTOS settings for the owner.
   */
  public void completeIocLoad() {
    for (Entry<Context, RtosContextConfiguration> entry: configurationByContext.entrySet()) {
      final Context currentRtosOwnerContext = entry.getKey();
      final RtosContextConfiguration config = entry.getValue();
      final RtosOwner currentRtosOwner = config.owner;
      if (currentRtosOwner != null) {
        // disable all modes from the IP owners sharing this context
        final Set<Mode> modesToUpdate = new HashSet<>();
        // disable all other IP owners which do not have active modes when the context of the RTOS owner
        // has been set in the IOC file
        for (RtosOwner rtosOwner : rtosOwners.values()) {
          rtosOwner.updateStatus();
          if (rtosOwner.matchesIpOwnerContext(currentRtosOwner.ip) && currentRtosOwner != rtosOwner
              && !rtosOwner.hasActiveModes()) {
            modesToUpdate.addAll(rtosOwner.getAllModes());
          }
        }
        LOGGER.info("Active RTOS found at IOC load: " + currentRtosOwner.getId()
            + " [" + currentRtosOwnerContext.getName() + "]");
        final Context context = getCurrentlySetIpContext(currentRtosOwner.ip);
        final NVICService nvicService = mcu.getNVICService(context);
        if (nvicService != null) {
          nvicService.loadRtosSettings(currentRtosOwner.ip);
        }
        updateModes(modesToUpdate, false);
      }
    }
  }

  /**
   * Skips the secure side of TrustZone contexts. For X-CUBE owners the index is 0 when the context
   * is non-secure and 1 when it is secure. For other owners it keeps its last value, which is 0
   * unless an earlier X-CUBE entry changed it. Only X-CUBE owners in non-secure contexts also
   * write their configuration keys, e.g. "rtos.0.<key>".
   */
  public void saveConfig(DbConfProperties confProperties) {
    int index=0;
    for (Entry<Context, RtosContextConfiguration> entry : configurationByContext.entrySet()) {
      final RtosContextConfiguration config = entry.getValue();
      if ((config.context.isTZAvailable() == false) || (config.context.isSecure() == false)) {
	      if (config.canBeConfigured()) {
	    	  if (config.owner.ip.getName().startsWith("STMicroelectronics.X-CUBE-FREERTOS")==true) {
	    	  Boolean isXCubeFreeRtosSecureInstance = config.context.isSecure();
	    	  //to recover consistently on reloading, use "false" =IDX0 and "true" = IDX1 for Non Secure vs Secure
	    	  switch (isXCubeFreeRtosSecureInstance.toString()) {
	            case "false": index=0;break;
	            case "true": index=1;break;
	            default: break;
            }
	    	  }
	    	  confProperties.setProperty(IOC_PREFIX+index+".ip", config.owner.getId());
	        if (config.owner.ip.getName().startsWith("STMicroelectronics.X-CUBE-FREERTOS")==true)  {
		      if ((config.context.isSecure() == false )) {
	          Map<String, String> configInfo = config.getInfoToSave();
              for (Entry<String, String> line : configInfo.entrySet()) {
                log.info(" ==== DEBUG ==== Saving {key/value} = {"+IOC_PREFIX+index + "." + line.getKey()+"/"+line.getValue()+"}");
                confProperties.setProperty(IOC_PREFIX + index + "." + line.getKey(), line.getValue());
              }
            }
          }
        }
      }
    }
  }

  /**
   * False for null; otherwise the lookup is by instance name.
   */
  public boolean isRegisteredRtos(IP ip) {
    return ip != null && rtosOwners.containsKey(RtosOwner.getOwnerId(ip));
  }

  /**
   * True when some context is held by this IP's owner and that context has a configurable API.
   */
  public boolean isActiveConfigurableRtos(IP ip) {
    boolean isActive = false;
    RtosContextConfiguration contextConfiguration = getContextConfiguration(ip);
    if (contextConfiguration != null) {
      isActive = contextConfiguration.currentConfiguration != null;
    }
    return isActive;
  }

  /**
   * Returns an empty list when no context held by the middleware's owner has a configurable API.
   */
  public List<Object> getRtosConfigurationForCodeGeneration(Middleware middleware) {
    List<Object> configuration;
    RtosContextConfiguration contextConfiguration = getContextConfiguration(middleware);
    if (contextConfiguration != null && contextConfiguration.currentConfiguration != null) {
      configuration = contextConfiguration.currentConfiguration.getConfigurationForCodeGeneration();
    } else {
      configuration = Collections.emptyList();
    }
    return configuration;
  }

  /**
   * True only when the IP is the owner of the context it is selected in and the owner's cached
   * active flag is set.
   */
  public boolean isActiveRtos(IP ip) {
    boolean active = false;
    if (ip != null) {
      final Context ipContext = getCurrentlySetIpContext(ip);
      if (ipContext != null && configurationByContext.containsKey(ipContext)) {
        final RtosOwner currentRtosOwner = configurationByContext.get(ipContext).owner;
        active = currentRtosOwner.matches(ip) && currentRtosOwner.hasActiveModes();
      }
    }
    return active;
  }

  /**
   * Returns the first configuration whose owner matches the IP, or null if none does.
   */
  public RtosContextConfiguration getContextConfiguration(IP ip) {
    RtosContextConfiguration config = null;
    for (RtosContextConfiguration existingConfig: configurationByContext.values()) {
      if (existingConfig.matches(ip)) {
        config = existingConfig;
        break;
      }
    }
    return config;
  }

  /**
   * Checks "rtos.0.ip" up to "rtos.<n-1>.ip", where n is the number of configured contexts; with
   * two contexts it checks indexes 0 and 1. It returns "" when no string value equals the owner's
   * instance name.
   */
  private String findPrefix(DbConfProperties confProperties, RtosOwner owner) {
    String prefix = "";
    boolean found=false;
    for (int i = 0; i < configurationByContext.size() && !found; i++) {
      final String currentPrefix = IOC_PREFIX + i;
      Object value = confProperties.get(currentPrefix + ".ip");
      if (value instanceof String && ((String)value).equals(RtosOwner.getOwnerId(owner.ip))) {
        prefix = currentPrefix;
        found = true;
      }
    }
    return prefix;
  }

  /**
   * Marks the mode as managed here and creates the owner on the first mode of an IP, so later
   * registrations of that IP do not change its integrated flag.
   */
  private void registerMode(Mode newRtosMode, RtosApiDescription supportedRtos, boolean isIntegrated) {
    newRtosMode.setRegisteredByRtosManager();
    final IP ip = newRtosMode.getIPOwner();
    final String ownerId = RtosOwner.getOwnerId(ip);
    final RtosOwner rtosOwner;
    if (rtosOwners.containsKey(ownerId)) {
      rtosOwner = rtosOwners.get(ownerId);
    } else {
      rtosOwner = new RtosOwner(ip, isIntegrated);
      rtosOwners.put(ownerId, rtosOwner);
    }
    rtosOwner.addMode(newRtosMode, supportedRtos);
  }

  /**
   * Ignores modes of IPs that are not registered owners, and maps the changed mode to the
   * registered mode it belongs to before updating.
   */
  private void updateModeIfFound(Mode changedMode) {
    final IP owner = changedMode.getIPOwner();
    final String ipOwnerInstance = owner.getInstanceName();
    if (rtosOwners.containsKey(ipOwnerInstance) == true) {
      RtosOwner rtosOwner = rtosOwners.get(ipOwnerInstance);
      final Mode rtosMode = rtosOwner.getRtosMode(changedMode);

      if (rtosMode != null) {
        updateMode(rtosMode, rtosOwner);
      }
    }
  }

  /**
   * Runs only when the IP is selected in some context: it forces the owner inactive, re-allows
   * other owners' modes there and releases the context.
   */
  private void updateDisabledOwner(RtosOwner rtosOwner) {
    final Context currentContext = getCurrentlySetIpContext(rtosOwner.ip);
    if (currentContext != null) {
      // deactivate the owner
      rtosOwner.updateStatus(false);
      Set<Mode> allOtherModes = getAllOtherRtosModesFromSameContext(rtosOwner, currentContext);
      unsetRtosOwner(currentContext, allOtherModes);
    }
  }

  /**
   * Nothing happens for an IP without allowed-context information. When the IP is not split across
   * contexts, all selectable contexts are visited instead of only those containing the IP.
   */
  private void updateMode(Mode changedMode, RtosOwner rtosOwner) {
    final boolean changedModeIsSet = changedMode.isSet();
    LOGGER.debug(String.format("owner=%s mode=%s set=%s",
        rtosOwner.getId(), changedMode.getUserName(), changedModeIsSet));
    if (rtosOwner.ip.getContextAllowed() != null) {
    List<Context> selectableContexts = rtosOwner.ip.getContextAllowed().getContextsContainingIP();
    
    // FORCE ALL FREERTOS INSTANCE TO BE SELECTABLE IF THE IP IS NOT SPLIT ACROSS MULTIPLE CONTEXT
    // IE ONLY ACTIVATE ONE CONTEXT INSTANCE (WHERE THE IP IS PUT)
    if (rtosOwner.ip.getContextAllowed().getSplits().size()==1) {
    	selectableContexts = rtosOwner.ip.getContextAllowed().getSelectableContexts();
    } 
    // Where the owner's IP is selected, the owner either becomes active or releases the context.
    // Every other context is freed, which allows other owners' modes again; the owner is marked
    // inactive only when its IP is selected in no context (the order of the contexts is not fixed).
    // An owner frees only a context it owns or that no owner holds.
    for (Context selectableContext : selectableContexts)

      if (selectableContext != null) {
        // In a context where the IP is selected, the active flag is refreshed from the mode states
        // before the owner claims the context.
        if (selectableContext.isIPSelected(rtosOwner.ip) == true) {
          rtosOwner.updateStatus();
          boolean rtosHasActiveModes = rtosOwner.hasActiveModes();
          boolean rtosOwnerChanged = false;
          if (rtosHasActiveModes) {
            // Only an owner with set modes claims the context; the return value tells whether it
            // replaced another owner.
            rtosOwnerChanged = updateRtosOwner(rtosOwner, changedMode, selectableContext);
          }
          Set<Mode> allOtherModes = getAllOtherRtosModesFromSameContext(rtosOwner, selectableContext);

          if (!rtosHasActiveModes) {
            if (ownsOrFree(selectableContext, rtosOwner))
              unsetRtosOwner(selectableContext, allOtherModes);
          } else if (rtosOwnerChanged) {
            // The competing owners' modes are disabled and the NVIC settings refreshed only when
            // ownership actually changed, so repeated events for the same owner cost nothing.
            updateModes(allOtherModes, false);
            updateNvicRtosSettings(rtosOwner, selectableContext);
          }
        } else {
          // Outside the contexts where the IP is selected, the owner is marked inactive only if
          // its IP is selected nowhere at all.
          if (getCurrentlySetIpContext(rtosOwner.ip) == null)
            rtosOwner.updateStatus(false);
          Set<Mode> allOtherModes = getAllOtherRtosModesFromSameContext(rtosOwner, selectableContext);
          if (ownsOrFree(selectableContext, rtosOwner))
            unsetRtosOwner(selectableContext, allOtherModes);
        }
      } 
    }
  }

  /**
   * True when the context has no owner or is held by this one, which keeps an owner from freeing a
   * context held by another owner.
   */
  private boolean ownsOrFree(Context context, RtosOwner rtosOwner) {
    final RtosOwner current = getCurrentRtosOwnerInstance(context);
    return current == null || current == rtosOwner;
  }

  /**
   * Contexts are compared by identity; the result holds every mode of owners, other than the given
   * one, whose IP is currently selected in that context.
   */
  private Set<Mode> getAllOtherRtosModesFromSameContext(RtosOwner rtosOwner, Context currentContext) {
    final Set<Mode> allOtherModes = new HashSet<>();
    for (RtosOwner otherOwner : rtosOwners.values()) {
      if (otherOwner != rtosOwner) {
        final Context otherContext = getCurrentlySetIpContext(otherOwner.ip);
        if (otherContext == currentContext) {
          allOtherModes.addAll(otherOwner.getAllModes());
        }
      }
    }
    return allOtherModes;
  }

  /**
   * The RTOS type is set first because setRtosSemaphore reads it, and a configuration is created
   * for the context when none exists. The per-context semaphores are recreated on every call,
   * changed or not. An owner with id "THREADX" also gets its NVIC settings refreshed here. The
   * method returns whether the context changed owner.
   */
  private boolean updateRtosOwner(RtosOwner newOwner, Mode changedMode, Context currentContext) {
    boolean changed=false;
    RtosContextConfiguration contextConfig;
    newOwner.updateActiveRtosType();
    if (configurationByContext.containsKey(currentContext)) {
      contextConfig = configurationByContext.get(currentContext);
    } else {
      contextConfig = new RtosContextConfiguration(currentContext);
      configurationByContext.put(currentContext, contextConfig);
    }
    changed = contextConfig.updateRtosOwner(changedMode, newOwner);
    
	createRtosOwnerContextSemaphores(newOwner.ip);

    // reset the NVIC IPRx settings
    if (newOwner.getId().equals("THREADX")) {
      updateNvicRtosSettings(rtosOwners.get(newOwner.ip.getInstanceName()), currentContext);
    }

    if (changed) {
      LOGGER.info("Current active RTOS is " + newOwner.getId() + " [" + currentContext.getName() + "]");
    }
    return changed;
  }
  /**
   * Other owners' modes are re-allowed first, then the configuration is unset and dropped and the
   * RTOS type reset to NORTOS. The per-context semaphores of all owners are deleted even when the
   * context had no configuration.
   */
  private void unsetRtosOwner(Context currentContext, Set<Mode> allOtherModes) {
    updateModes(allOtherModes, true);
    RtosContextConfiguration contextConfig = configurationByContext.get(currentContext);
    if (contextConfig != null) {
      contextConfig.unsetRtos();
      LOGGER.info("There is no active RTOS [" + currentContext.getName() + "]");
      configurationByContext.remove(currentContext);
      activatedRtosType = MiddleWareConstants.RtosType.NORTOS;
    }
    deleteRtosOwnerContextSemaphores();
  }
  
  /**
   * For each semaphore owned by the IP whose name ends in "_", e.g. "A_", this adds "A" plus each
   * allowed context's suffix, and the same name followed by "$$CLONE". Both are always-true
   * semaphores owned by the IP.
   */
  private void createRtosOwnerContextSemaphores(IP rtosOwner) {
	    LogicalParser lParser=mcu.getParser();
	    HashSet<String> newRtosOwnerAssociatedSemaphores = new HashSet<>();
	    
	    if (rtosOwner != null)
	    {
	      newRtosOwnerAssociatedSemaphores=rtosOwnerSemaphoresToBeCreated(rtosOwner.getInstanceName());
	    }
	    for (String semName : newRtosOwnerAssociatedSemaphores) {
              int i = 0;
              // Remove the trailing "_" before appending each context suffix
              String semBaseName = semName.substring(0, semName.length() - 1);
              for (Context ctx : rtosOwner.getContextAllowed().getContextsContainingIP()) {
                String ctxSemaphoreName = semBaseName + ctx.getSemaphoreSuffix(); 
                log.info(" ==== DEBUG1 ==== "+i+". Adding semaphore "+ctxSemaphoreName);
                lParser.addSemaphoreWithOwner(ctxSemaphoreName, new SemaphoreTrue(ctxSemaphoreName), rtosOwner);
                ctxSemaphoreName = ctxSemaphoreName + "$$CLONE"; 
                log.info(" ==== DEBUG1 ==== "+i+". Adding semaphore "+ctxSemaphoreName);
                lParser.addSemaphoreWithOwner(ctxSemaphoreName, new SemaphoreTrue(ctxSemaphoreName), rtosOwner);
	      }
	    }
  }
  
  /**
   * For every registered owner present on the MCU, this removes each owned semaphore ending in
   * "$$CLONE" together with its name without that marker, so the pairs added by
   * createRtosOwnerContextSemaphores go away while other owned semaphores stay. It loops over a
   * separate set, so removing from the parser during the loop does not disturb it.
   */
  private void deleteRtosOwnerContextSemaphores() {
	    LogicalParser lParser=mcu.getParser();
	    for (String rtosOwnerName: rtosOwners.keySet())
	    {
	      IP rtosOwner = mcu.getIP(rtosOwnerName);
	      HashSet<String> rtosOwnerAssociatedSemaphores= new HashSet<>();

	      if (rtosOwner != null)
	      {
	        rtosOwnerAssociatedSemaphores = rtosOwnerAssociatedSemaphores(rtosOwnerName);
	        for (String semName : rtosOwnerAssociatedSemaphores) {
	        	int i = 0;
	            if (semName.endsWith("$$CLONE")) {
	            	log.info(" ==== DEBUG1 ==== "+i+". Removing semaphore "+semName);
	                lParser.removeSemaphore(semName);
	                semName = semName.replace("$$CLONE", "");
	            	log.info(" ==== DEBUG1 ==== "+i+". Removing semaphore "+semName);
	                lParser.removeSemaphore(semName);
	                i++;
	            } 
	        }
	      }
	    }
	  }
  
  /**
   * Keeps only owned names ending in "_", which createRtosOwnerContextSemaphores expands into
   * per-context names.
   */
  private HashSet<String> rtosOwnerSemaphoresToBeCreated(String newRtosOwnerName) {
	    HashSet<String> newRtosOwnerAssociatedSemaphoresTemp = rtosOwnerAssociatedSemaphores(newRtosOwnerName);
	    HashSet<String> newRtosOwnerAssociatedSemaphores= new HashSet<>();

	    for (String semName : newRtosOwnerAssociatedSemaphoresTemp) {
	      // Only keeps X_CUBE_FREERTOS_1_ xcubefreertos semaphore in multicore context (not "S_FREERTOS_1" skeleton RTOS sem) 
	      if (semName.endsWith("_")) {
    		    newRtosOwnerAssociatedSemaphores.add(semName);
	      }
	    }
    return newRtosOwnerAssociatedSemaphores;
  }
  
  /**
   * Scans all parser semaphores and collects those whose owner IP has the given instance name; the
   * result is a new set, so callers may change the parser while iterating it.
   */
  private HashSet<String> rtosOwnerAssociatedSemaphores(String newRtosOwnerName) {
	    HashSet<String> newRtosOwnerAssociatedSemaphores= new HashSet<>();
	    LogicalParser lParser=mcu.getParser();
	    for (String semName : lParser.getSemaphoresList().keySet()) {
	      MXSemaphore currentSemaphore =  lParser.getSemaphoresList().get(semName);
	      IP ipOwner =currentSemaphore.getIPOwner();
	      
	      if (ipOwner!=null) {
	        if (ipOwner.getInstanceName().equals(newRtosOwnerName))
	        {
	          newRtosOwnerAssociatedSemaphores.add(semName);
	        }
	      }
	    }
    return newRtosOwnerAssociatedSemaphores;
  }
  
  private void updateNvicRtosSettings(RtosOwner currentRtosOwner, Context currentContext) {
    final NVICService nvicService = mcu.getNVICService(currentContext);
    if (nvicService != null) {
      nvicService.updateRtosSettings(currentRtosOwner.ip);
    }
  }

  /**
   * Applies the availability change to each mode through forceModeUpdate, which raises
   * updatingMode around each call.
   */
  private synchronized void updateModes(Set<Mode> modes, boolean allowed) {
    for (Mode mode : modes) {
      forceModeUpdate(mode, allowed);
    }
  }

  /**
   * updatingMode is raised around forceAvailabilityUpdate so that the resulting events reaching
   * mcuPropertyChange are ignored instead of re-entering updateMode.
   */
  private void forceModeUpdate(Mode mode, boolean allowed) {
    updatingMode = true;
    mode.forceAvailabilityUpdate(allowed);
    LOGGER.debug(String.format("mode=%s allowed=%s", mode.getUserName(), allowed));
    updatingMode = false;
  }

  private void disableAllRtos() {
    updatingMode = true;
    // A copy of the map values is iterated, because updateDisabledOwner removes entries from
    // configurationByContext.
    final List<RtosContextConfiguration> allConfigs = new ArrayList<>(configurationByContext.values());
    for (RtosContextConfiguration config : allConfigs) {
      final RtosOwner owner = config.owner;
      if (owner != null) {
        updateDisabledOwner(owner);
      }
    }
    updatingMode = false;
  }

  /**
   * removedIps are compared with owner ids, i.e. instance names. The refresh event carries a null
   * old value and is fired while updatingMode is still set, so this manager's own handler does not
   * act on it.
   */
  public void disablePotentialRtos(List<String> removedIps) {
    updatingMode = true;
    // iterate over a copy: disabling an owner removes its configuration from the map
    final List<RtosContextConfiguration> allConfigs = new ArrayList<>(configurationByContext.values());
    for (RtosContextConfiguration config : allConfigs) {
      final RtosOwner owner = config.owner;
      if (owner != null && removedIps.contains(owner.getId())) {
        updateDisabledOwner(owner);
      }
    }
    // ensure to refresh the active context for the middlewares
    mcuBoundSupport.firePropertyChange("EventMcuChangeMode", null, "never mind");
    updatingMode = false;
  }

  /**
   * The loop stops at the first added IP whose owner takes a context; NVIC settings are updated
   * (true) and no stored configuration is loaded (null).
   */
  public void enablePotentialRtos(List<String> addedIps) {
    updatingMode = true;
    for (String ipName : addedIps) {
      final IP ip = mcu.getIP(ipName);
      if (ip == null) {
        continue;
      }
      final RtosOwner owner = rtosOwners.get(RtosOwner.getOwnerId(ip));
      if (owner != null) {
        if (updateRtosOwner(owner, true, null)) {
          break;
        }
      }
    }
    // ensure to refresh the active context for the middlewares
    mcuBoundSupport.firePropertyChange("EventMcuChangeMode", null, "never mind");
    updatingMode = false;
  }

  /**
   * Returns the first API description of the pack whose attributes match the class and group, or
   * null if none does.
   */
  private static RtosApiDescription getSupportedRtos(String packName, String pdscClass, String group) {
    for (RtosApiDescription rtosDescription : SupportedApi.getAll(packName)) {
      if (rtosDescription.getAttributes().matches(pdscClass, group)) {
        return rtosDescription;
      }
    }
    return null;
  }

  public String getShowHeap(){
    return SupportedApi.getShowHeap();
  }

  /**
   * Returns the last context in the IP's allowed list where it is selected, or null when it is
   * selected nowhere.
   */
  private static Context getCurrentlySetIpContext(IP ip) {
    Context context = null;
    for (Context ipContext : ip.getContextAllowed().getContextsContainingIP()) {
      if (ipContext.isIPSelected(ip)) {
        context = ipContext;
      }
    }
    return context;
  }

  /**
   * Disposes the user configuration of each context that has one; the map itself is left as it is.
   */
  public void dispose() {
    for (RtosContextConfiguration config : configurationByContext.values()) {
      if (config.canBeConfigured()) {
        config.currentConfiguration.dispose();
      }
    }
  }

  /**
   * This value is static, so it reflects the last type set by any RtosManager, not necessarily
   * this one.
   */
  public MiddleWareConstants.RtosType getActivatedRtosType() {
    return activatedRtosType;
  }
}
