package com.st.microxplorer.mcu.memorymap;

import com.st.microxplorer.mcu.Context;
import com.st.microxplorer.mcu.RefParameter;
import com.st.microxplorer.mcu.Service;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MemoryMapService extends Service implements IMemoryMapService , PropertyChangeListener {
    static final Logger log = LogManager.getLogger(MemoryMapService.class.getName());

    private MemoryMapping mMemoryMapping = null;

    /**
     * Every field starts as an empty string, never null, so equals calls on the names do not
     * throw.
     */
    class CApplicationRegion {
        CApplicationRegion() {
            mAppRegionName = "";
            mAppRegionSecurity = "";
            mAppRegionCore = "";
            mAppRegionContext = "";
            mConfProperties = new Properties();
        }

        String mAppRegionName;
        String mAppRegionSecurity;
        String mAppRegionCore;
        String mAppRegionContext;

        Properties mConfProperties;
        List<CApplicationRegion> mAliasAssociatedRegion = new LinkedList<CApplicationRegion>();
        List<CApplicationRegion> mlinkedAssociatedRegion = new LinkedList<CApplicationRegion>();
    };

    final LinkedList<CApplicationRegion> mActualApplicationRegionList = new LinkedList<>();

    private String mLastError = "";
    private boolean mMemoryMapServiceInitialized = false;
    private LinkedList<Context> mSupportedContext = new LinkedList<Context>();

    IHwResourcesManager mHwResourcesManager = null;
    Set<String> mThreadXHeapNeedPerContext = new HashSet<String>();
    private boolean mOtaActivate = false;
    /**
     * Families in this list keep the OTATagsRegion parameter as read. All others depend on
     * mOtaActivate.
     */
    List<String> listFamiliesOTA = Arrays.asList(new String[]{"STM32WB0", "STM32WB"});
    private CApplicationRegion mActiveAppRegion;

    @Override
    public LinkedList<Object> getSameLocationAppRegions(final long startAddress) {
        LinkedList<Object> selectedAppRegs = new LinkedList<Object>();
        CApplicationRegion lApplicationRegion;
        for (Iterator<CApplicationRegion> itrAppRegList = mActualApplicationRegionList.iterator(); itrAppRegList.hasNext();) {
            lApplicationRegion = itrAppRegList.next();
            String sAppRegAddress = lApplicationRegion.mConfProperties.getProperty("MEMORYMAP.StartAddress", "");
            // Long.decode accepts "0x" hex, "#" and leading-zero octal forms. A region without a
            // StartAddress property makes it throw NumberFormatException.
            if (startAddress == Long.decode(sAppRegAddress)) {
                selectedAppRegs.add(lApplicationRegion);
            }
        }
        return selectedAppRegs;
    }

    @Override
    public LinkedList<Object> getInRangeAppRegions(final long rangeStartAddress, final long rangeSize , Context targetedContext) {
        LinkedList<Object> inRangeAppRegs = new LinkedList<Object>();
        // The end is inclusive: start 0x1000 with size 0x100 gives end 0x10FF.
        final long rangeEndAddress = rangeStartAddress + rangeSize - 1;
        CApplicationRegion lApplicationRegion;
        for (Iterator<CApplicationRegion> itrAppRegList = mActualApplicationRegionList.iterator(); itrAppRegList.hasNext();) {
            lApplicationRegion = itrAppRegList.next();
            if ((targetedContext != null) && !lApplicationRegion.mAppRegionContext.equals(targetedContext.getName()))
                    continue;
            String lAppRegAddressStr = lApplicationRegion.mConfProperties.getProperty("MEMORYMAP.StartAddress", "");
            String lAppRegSizeStr = lApplicationRegion.mConfProperties.getProperty("MEMORYMAP.Size", "");
            long lAppRegFirstAddress = Long.decode(lAppRegAddressStr);
            long lAppRegLastAddress = lAppRegFirstAddress + Long.decode(lAppRegSizeStr) - 1;
            // The first test catches regions with an end inside the range. The second catches
            // regions that fully contain the range. Regions that touch the range at a single
            // address count.
            if ((lAppRegFirstAddress >= rangeStartAddress && lAppRegFirstAddress <= rangeEndAddress) ||
                (lAppRegLastAddress >= rangeStartAddress && lAppRegLastAddress <= rangeEndAddress) ) {
                // The app region first or last address is inside the targeted range
                inRangeAppRegs.push(lApplicationRegion);
                // push inserts at the head, so matches come out in reverse list order.
                continue;
            } else if ((rangeStartAddress >= lAppRegFirstAddress && rangeStartAddress <= lAppRegLastAddress) ||
                    (rangeEndAddress >= lAppRegFirstAddress && rangeEndAddress <= lAppRegLastAddress) ) {
                // The range start or end address is in the app region
                inRangeAppRegs.push(lApplicationRegion);
                continue;
            }
        }
        return inRangeAppRegs;
    }

    @Override
    public LinkedList<Map<String, Object>> getInRangeAppRegionsForUi(long rangeStartAddress, long rangeSize , Context targetedContext) {
        LinkedList<Map<String, Object>> inRangeAppRegs = new LinkedList<>();
        final long rangeEndAddress = rangeStartAddress + rangeSize - 1;
        List<CApplicationRegion> concernedAppsRegList;
        // When a context is given, only regions of that context are examined. Otherwise all
        // regions are.
        if (targetedContext != null)
            concernedAppsRegList = mActualApplicationRegionList.stream()
                    .filter(c -> c.mAppRegionContext.equals(targetedContext.getName())).toList();
        else
            concernedAppsRegList = mActualApplicationRegionList;
        for (CApplicationRegion lApplicationRegion: concernedAppsRegList ) {
            String lAppRegAddressStr = lApplicationRegion.mConfProperties.getProperty("MEMORYMAP.StartAddress", "");
            String lAppRegSizeStr = lApplicationRegion.mConfProperties.getProperty("MEMORYMAP.Size", "");
            long lAppRegFirstAddress = Long.decode(lAppRegAddressStr);
            long lAppRegLastAddress = lAppRegFirstAddress + Long.decode(lAppRegSizeStr) - 1;
            Map<String, Object> m = new HashMap<>();
            boolean inRange = false;
            // Several bounds here are strict, unlike getInRangeAppRegions, so a region that starts
            // exactly on the range end address and runs past it is left out. For range 0x1000 with
            // size 0x100 (end 0x10FF), a region starting at 0x10FF with size 0x10 fails both
            // tests.
            if ((lAppRegFirstAddress >= rangeStartAddress && lAppRegFirstAddress < rangeEndAddress) ||
                (lAppRegLastAddress > rangeStartAddress && lAppRegLastAddress <= rangeEndAddress) ) {
                // The app region first or last address is inside the targeted range
                inRange = true;
            } else if ((rangeStartAddress >= lAppRegFirstAddress && rangeStartAddress < lAppRegLastAddress) ||
                    (rangeEndAddress > lAppRegFirstAddress && rangeEndAddress <= lAppRegLastAddress) ) {
                // The range start or end address is in the app region
                inRange = true;
            }

            if (inRange) {
                m.put("App", lApplicationRegion);
                m.put("StartAddress", lAppRegFirstAddress);
                m.put("EndAddress", lAppRegLastAddress);
                // push inserts at the head, so the result lists regions in reverse order of
                // mActualApplicationRegionList.
                inRangeAppRegs.push(m);
            }
        }
        return inRangeAppRegs;
    }

    private String getSecureContextFromCoreName(String pTargetCoreName) {
        for (Context curContext: getMcu().getContexts()) {
            if (curContext.isSecure() && curContext.getCoreName().equals(pTargetCoreName))
                return curContext.getName();
        }
        // "" means the core has no secure context, and callers test for it with isEmpty.
        return "";
    }
    private String getContextFromCoreNameAndSecurity(String pTargetCoreName, boolean isSecure) {
        for (Context curContext: getMcu().getContexts()) {
            if ((curContext.isSecure() == isSecure) && curContext.getCoreName().equals(pTargetCoreName))
                return curContext.getName();
        }
        return "";
    }

    @Override
    public LinkedList<ApplicationRegion> getAllAppRegions() {
        LinkedList<ApplicationRegion> returnedList = new LinkedList<ApplicationRegion>();

        if (mHwResourcesManager == null)
            return returnedList;

        String lSecureContextName = "";

        List<String> lTreadXHeapContextList = new ArrayList<String>();
        Map<String, ApplicationRegion> lDefaultDataRegionForTreadxHeapFallbackMap = new HashMap<String, ApplicationRegion>();
        Map<String, ApplicationRegion> lDefaultCodeRegionForOTAFallbackMap = new HashMap<String, ApplicationRegion>();

        CApplicationRegion lApplicationRegionInternal;
        // Each region is made active before its parameters are read, so the caller's active region
        // is saved here and restored after the loop. A decode failure on the way throws before the
        // restore.
        CApplicationRegion saveActiveAppRegion = mActiveAppRegion;
        for (Iterator<CApplicationRegion> itrAppRegList = mActualApplicationRegionList.iterator(); itrAppRegList.hasNext();) {
            lApplicationRegionInternal = itrAppRegList.next();

            setActiveAppRegion(lApplicationRegionInternal);

            ApplicationRegion lApplicationRegion = new ApplicationRegion();
            // The region is added before its fields are filled. Secure clones are appended after
            // it.
            returnedList.add(lApplicationRegion);

            lApplicationRegion.mName = lApplicationRegionInternal.mAppRegionName;

            
	    // Context name
            RefParameter lParam = null;
        	// With a single context the ContextName parameter is not read at all.
        	if (getMcu().getContexts().size() == 1) {
        		lApplicationRegion.mContextName = getMcu().getContexts().get(0).getName();
        	}
        	else {
        		lParam = getParameter("ContextName");
            		lApplicationRegion.mContextName = getParameterValue(lParam);
        	}

            // Reserved Region
            lParam = getParameter("ReservedRegion");
            lApplicationRegion.mReservedRegion = getParameterValue(lParam).toLowerCase().equals("true");

            // Start address
            lParam = getParameter("StartAddress");
            lApplicationRegion.mStartAddress = Long.decode(getParameterValue(lParam));

            // Size
            lParam = getParameter("Size");
            lApplicationRegion.mByteSize = Long.decode(getParameterValue(lParam));

            // Invalid Region
            lParam = getParameter("InvalidRegion");
            lApplicationRegion.mInvalid = getParameterValue(lParam).toLowerCase().equals("true");

            // External
            lParam = getParameter("MemSource");
            lApplicationRegion.mExternal = getParameterValue(lParam).toUpperCase().equals("EXT");

            // With TrustZone, external regions take their context from the core and the Security
            // value. "NS" and "T0" select the non-secure context and anything else selects the
            // secure one. When no context matches, the name becomes "".
            if (lApplicationRegion.mExternal && getMcu().getTrustZoneAvailable()) {
                // For External memory the context is inferred from core name and Security Attribute of the region
                Context lContext = getMcu().getContext(lApplicationRegion.mContextName);
                 lParam = getParameter("Security");
                 lApplicationRegion.mContextName = getContextFromCoreNameAndSecurity(lContext.getCoreName(), !("NS".equals(getParameterValue(lParam)) || ("T0".equals(getParameterValue(lParam)))));
            }

            // Secure
            lParam = getParameter("Security");
            lApplicationRegion.mSecure = getParameterValue(lParam).toUpperCase();

            // Memory Type
            lParam = getParameter("MemType");
            lApplicationRegion.mMemoryType = getParameterValue(lParam).toUpperCase();

            // Root bootable Region
            lParam = getParameter("RootBootRegion");
            if (lParam != null)
                lApplicationRegion.mRootBootRegion = getParameterValue(lParam).toLowerCase().equals("true");

            // Interrupt Region
            lParam = getParameter("ISRRegion");
            if (lParam != null) {
               lApplicationRegion.mISRRegion = getParameterValue(lParam).toLowerCase().equals("true");
            }
             
            // Default Code Region
            lParam = getParameter("DefaultCodeRegion");
            if (lParam != null) {
                lApplicationRegion.mDefaultCodeRegion = getParameterValue(lParam).toLowerCase().equals("true");
                lDefaultCodeRegionForOTAFallbackMap.put(lApplicationRegion.mContextName, lApplicationRegion);
             }

            // Default Data Region
            lParam = getParameter("DefaultDataRegion");
            if (lParam != null) {
                lApplicationRegion.mDefaultDataRegion = getParameterValue(lParam).toLowerCase().equals("true");
                if (lApplicationRegion.mDefaultDataRegion) {
                	// Only regions flagged true are recorded. When a context has several, the last
                	// one in list order wins.
                	lDefaultDataRegionForTreadxHeapFallbackMap.put(lApplicationRegion.mContextName, lApplicationRegion);
                }
            }

            // ThreadXHeapRegion default value
            lApplicationRegion.mThredXHeapRegion = false;
            // ThreadX Heap Region
            if ("true".equals(getParameterValue(getParameter("ThreadXHeapRegion")))) {
                lApplicationRegion.mThredXHeapRegion = true;
                lTreadXHeapContextList.add(lApplicationRegion.mContextName);
            }

            HashMap<String, Object> lRegionAttribute = mHwResourcesManager.getMemoryAttributesWithAddress(lApplicationRegion.mStartAddress);

            // Access Right
            lApplicationRegion.mAccessRight = lRegionAttribute.get("access").toString();

            // Core name
	    // Core Name can be a combination of several core names.
	    // Thus the core name is selected based on the presence of the parameter value with all core names. 
           lParam = getParameter("CoreName");
           // The first core whose name contains the displayed value is chosen. When none matches,
           // mCoreName keeps its prior value.
           String displayedCoreName = getParameterValue(lParam);
           for (String lCoreName : getMcu().getCores()) {
              if (lCoreName.contains(displayedCoreName)) {
	           lApplicationRegion.mCoreName = lCoreName;
	           break;
             }
           }

            lParam = getParameter("SecureAccess");
            if (lParam != null) {
                if ("Allowed".equals(getParameterValue(lParam))) {
                    // Search an Application region in NS target that has SecureAccess
                    Context lContext = getMcu().getContext(lApplicationRegion.mContextName);
                    if (( lContext != null) && !lContext.getSecure()){
                        // This is a non secure region, search for the secure counterpart
                        String lSecureContext = getSecureContextFromCoreName(lContext.getCoreName());
                        if (!lSecureContext.isEmpty()) {
                            // A non-secure region that allows secure access is also reported under
                            // the secure context of the same core. The clone is appended right
                            // after the original, and the original keeps its own mSecureAccess.
                            ApplicationRegion lCloneApplicationRegion = lApplicationRegion.doClone();
                            lCloneApplicationRegion.mContextName = lSecureContext;
                            lCloneApplicationRegion.mSecureAccess = "Allowed";
                            returnedList.add(lCloneApplicationRegion);
                        }
                    }
                } else {
                    lApplicationRegion.mSecureAccess = "NotAllowed";
                }
            }

            lApplicationRegion.mBootInfoRegion = false;
            lApplicationRegion.mOtaTagRegion = false;
            
            // Root boot regions take the BootInfoRegion flag and all other regions take
            // OTATagsRegion. Both flags start false.
            if (lApplicationRegion.mRootBootRegion) {            	
                // Boot Header Region Information
                lParam = getParameter("BootInfoRegion");
                if (lParam != null && "true".equals(getParameterValue(lParam))) {
                    lApplicationRegion.mBootInfoRegion = true;
                }
            } else {
                // OTA Tag Region Information 
                lParam = getParameter("OTATagsRegion");
                if (lParam != null && "true".equals(getParameterValue(lParam))) {
                    lApplicationRegion.mOtaTagRegion = true;
                }
            }
            
            // For families outside listFamiliesOTA, the OTA tag follows mOtaActivate, overriding
            // the value set above. This also applies to root boot regions, which the branch above
            // never tags.
            if (!listFamiliesOTA.contains(getMcu().getFamily())) {
                // OTA Tag Region Information 
                lParam = getParameter("OTATagsRegion");
                if (lParam != null && "true".equals(getParameterValue(lParam))) {
                    lApplicationRegion.mOtaTagRegion = mOtaActivate;
                }
            }
            //update MMT - OTA tags
            setParameterValue("OTATagsRegion", (lApplicationRegion.mOtaTagRegion?"true":"false"));
        }
        
        // check if ThreadXHeapRegion is well defined
        for (String lThreadXHeapContext : mThreadXHeapNeedPerContext) {
        	// Every context that needs a ThreadX heap but has no region flagged for it falls back
        	// to its default data region. If that context has no default data region, it stays
        	// without a heap region.
        	if (!lTreadXHeapContextList.contains(lThreadXHeapContext)) {
        		// The Application Register has not selected a ThreadX Heap region for this context
        		// => Use the fallback region as ThreadXHeapRegion
        		ApplicationRegion lApplicationRegion = lDefaultDataRegionForTreadxHeapFallbackMap.get(lThreadXHeapContext);
        		if (lApplicationRegion != null)
        			lApplicationRegion.mThredXHeapRegion = true;
        	}
        }

        // Restore active application region to its position when getAllAppRegions call
        setActiveAppRegion(saveActiveAppRegion);

        return returnedList;
    }

    @Override
    public Object getAppRegion(final long address, final String coreName) {
        RefParameter coreParam = getParameter("CoreName");
        String core = getParameterValue(coreParam);
        // The check compares the caller's core with the CoreName of the currently active region,
        // before any region is visited. A mismatch returns null and leaves the reason in
        // mLastError.
        if (!core.equals(coreName)) {
            mLastError = "Valide core name " + coreName;
            return null;
        }
        CApplicationRegion currentRegion = mActiveAppRegion;
        Object foundAppReg = null;
        for (Iterator<CApplicationRegion> itrAppRegList = mActualApplicationRegionList.iterator(); itrAppRegList.hasNext();) {
        	CApplicationRegion appReg = itrAppRegList.next();
            setActiveAppRegion(appReg);
            RefParameter startParam = getParameter("StartAddress");
            RefParameter sizeParam = getParameter("Size");
            long startAddr = Long.decode(getParameterValue(startParam));
            long size = Long.decode(getParameterValue(sizeParam));
            // The range is half-open: start <= address < start + size. With start 0x08000000 and
            // size 0x1000, addresses 0x08000000 to 0x08000FFF match.
            if ((startAddr <= address) && ((startAddr + size) > address)) {
                foundAppReg = appReg;
                break;
            }
        }
        setActiveAppRegion(currentRegion);
        return foundAppReg;
    }

    @Override
    public Object getAppRegionStartAddr(final long address, final String contextName) {
        CApplicationRegion currentRegion = mActiveAppRegion;
        Object foundAppReg = null;
        for (Iterator<CApplicationRegion> itrAppRegList = mActualApplicationRegionList.iterator(); itrAppRegList.hasNext();) {
            CApplicationRegion appReg = itrAppRegList.next();
            setActiveAppRegion(appReg);
            RefParameter startParam = getParameter("StartAddress");
            RefParameter sizeParam = getParameter("Size");
            String contextParam = String.valueOf(getParameter("ContextName"));
            long startAddr = Long.decode(getParameterValue(startParam));
            long size = Long.decode(getParameterValue(sizeParam));
            if ((startAddr <= address) && ((startAddr + size) > address) && contextName.equalsIgnoreCase(contextParam)) {
                foundAppReg = appReg;
                break;
            }
        }
        setActiveAppRegion(currentRegion);
        return foundAppReg;
    }

    @Override
    public String getLastError() {
        // Reading the error clears it, so a second call returns "".
        final String retList = mLastError;
        mLastError = "";
        return retList;
    }

    /**
     * A region handle is valid only while the service is initialised and the handle is still in
     * the current region list. A null handle fails the instanceof check.
     */
    private boolean isValidMEMId(Object MEM_ID) {
        if (!mMemoryMapServiceInitialized) {
            mLastError = "MemoryMapService not Initialized";
            return false;
        } else if ((MEM_ID instanceof CApplicationRegion) && (MEM_ID != null)) {
            for (CApplicationRegion lApplicationRegion : mActualApplicationRegionList)
                if (lApplicationRegion.equals(MEM_ID))
                    return true;
            mLastError = "Obsolet application region ID";
            return false;
        } else {
            mLastError = "Invalid application region ID";
            return false;
        }
    }

    @Override
    public void hwResourcesManagerUpdated() {
    	
        log.debug("HwResourcesManager is informing of update");

        // Updates arriving before initialisation are ignored.
        if (!mMemoryMapServiceInitialized) {
            return;
        }

        // The mapping is re-initialised from the current MCU before the overlap checks use it.
        mMemoryMapping.init(getMcu());

        mLastError = "";
        String sep = "";
        CApplicationRegion lApplicationRegionInternal;

        CApplicationRegion currentRegion = mActiveAppRegion;
        // Check that the application region are still valid
        for (Iterator<CApplicationRegion> itrAppRegList = mActualApplicationRegionList.iterator(); itrAppRegList.hasNext();) {
            lApplicationRegionInternal = itrAppRegList.next();

            setActiveAppRegion(lApplicationRegionInternal);
            RefParameter startParam = getParameter("StartAddress");
            RefParameter sizeParam = getParameter("Size");
            Long appRegionAdd = Long.decode(getParameterValue(startParam));
            Long appRegionSize = Long.decode(getParameterValue(sizeParam));

            HashMap<String, Object> lRegionAttribute = mHwResourcesManager.getMemoryAttributesWithAddress(appRegionAdd);
            // A missing "external" attribute counts as internal, and a missing "type" as RAM.
            // MemType is only rewritten for external memory.
            String memSource = ((String) lRegionAttribute.getOrDefault("external", "N")).equals("Y") ? "EXT" : "INT";
            String memType = "" + lRegionAttribute.getOrDefault("type", "RAM");
            if (memSource.equals("EXT")) {
                setParameterValue("MemType", memType);
            }
            // The flag is reset first so a region that no longer overlaps a reserved range is
            // cleared. Only overlapping regions are set back to true.
            setParameterValue("InvalidRegion", "false");
            if (mMemoryMapping.isRegionOverlappingReservedRange(appRegionAdd, appRegionSize)) {
                mLastError += sep + mMemoryMapping.getLastError();
                setParameterValue("InvalidRegion", "true");
            }
        }
        setActiveAppRegion(currentRegion);
        if (!mLastError.isEmpty()) {
            // When any region overlaps a reserved range, no region is left active, even though the
            // previous one was just restored.
            mActiveAppRegion = null;
        }
        // The change event fires on every call once the service is initialised, whether or not
        // errors were found.
        this.mcuChangeSupport.firePropertyChange("EventMcuMemoryMapChange",
                "dont care", "Never Mind");
    }

    @Override
    public void checkMmtAppRegErrors() {

        log.debug("HwResourcesManager is informing of update");

        if (!mMemoryMapServiceInitialized) {
            return;
        }

        mLastError = "";
        String sep = "";
        CApplicationRegion lApplicationRegionInternal;

        CApplicationRegion currentRegion = mActiveAppRegion;
        // Check that the application region are still valid
        for (Iterator<CApplicationRegion> itrAppRegList = mActualApplicationRegionList.iterator(); itrAppRegList.hasNext();) {
            lApplicationRegionInternal = itrAppRegList.next();

            setActiveAppRegion(lApplicationRegionInternal);
            RefParameter startParam = getParameter("StartAddress");
            RefParameter sizeParam = getParameter("Size");
            Long appRegionAdd = Long.decode(getParameterValue(startParam));
            Long appRegionSize = Long.decode(getParameterValue(sizeParam));

            if (mMemoryMapping.isRegionOverlappingReservedRange(appRegionAdd, appRegionSize)) {
                mLastError += sep + mMemoryMapping.getLastError();
            }
        }
        setActiveAppRegion(currentRegion);
        // Unlike hwResourcesManagerUpdated, this only reports. InvalidRegion is left untouched and
        // the event fires only when an overlap was found.
        if (!mLastError.isEmpty()) {
            this.mcuChangeSupport.firePropertyChange("EventMcuMemoryMapChange",
                    "dont care", "Never Mind");
        }

    }

    protected void computeSupportedContextList() {
    	
        // A copy is taken so that excluded contexts can be removed without touching the MCU's own
        // list.
        mSupportedContext = new LinkedList<Context>(getMcu().getContexts());

        // Remove all context that are in ExcludedContext parameter
        RefParameter lRefParameter = getParameter("ExcludedContext");
        // Without an ExcludedContext parameter every MCU context stays supported.
        if (lRefParameter == null)
        	   return;
        for (RefParameter.ParamValue lParamValue : lRefParameter.getPossibleValues()) {
            // The context name is taken from each possible value's comment, not from its value.
            Context lContext2Exclude = getMcu().getContext(lParamValue.getComment());
            mSupportedContext.remove(lContext2Exclude);
        }

        
    }

    WBFirmwareDbManager mWBFirmwareDbManager = null;
    LinkedList<CWBFirmware> mWBFirmwareDb = new LinkedList<CWBFirmware>();

}
