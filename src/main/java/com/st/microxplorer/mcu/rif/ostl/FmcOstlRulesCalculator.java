package com.st.microxplorer.mcu.rif.ostl;

import com.st.microxplorer.mcu.Context;
import com.st.microxplorer.mcu.Mcu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FmcOstlRulesCalculator extends OstlRulesCalculator {
    private static final Logger LOGGER = LogManager.getLogger(FmcOstlRulesCalculator.class);
    private String systemFeatureTargetContext = null;
    private String  systemFeatureTargetCpu = null;
    private Map<String, List<String>> mFeaturesContextAssignementMap = null;
    private Map<String, List<String>> mFeaturesCoresAssignementMap = null;
    private List<String> mSystemFeatureList = null;
    private Map<String, Map<String, String>> mSystemFeaturesContextAssignementMap = null;
    private Mcu mMcu = null;

    /**
     * Initializes the calculator
     * @param mcu mcu we want to calculate its context registers value
     * @param featuresContextAssignementMap contexts assigned to each feature
     * @param systemFeatureList system features to assign
     */
    public void init(Mcu mcu, Map<String, List<String>> featuresContextAssignementMap, List<String> systemFeatureList)
    {
        mMcu = mcu;
        mFeaturesContextAssignementMap = featuresContextAssignementMap;
        mSystemFeatureList = systemFeatureList;
        // Init the map that will be exported at the end of the process
        mSystemFeaturesContextAssignementMap = new HashMap<>();
        // Each system feature starts with an empty map, which getOstlAssignments returns until
        // processOstlRules replaces it.
        for(String currentFeature : mSystemFeatureList)
        {
            mSystemFeaturesContextAssignementMap.put(currentFeature, new HashMap<>());
        }
    }

    /**
     * True only when every feature has at most one context and all of them are the same one, which
     * is then saved for processOstlRules. Empty lists are skipped, so if every list is empty the
     * result is false. Example: F1->[C1], F2->[C1] gives C1, while F1->[C1, C2]
     * gives false.
     */
    private boolean areAllFeaturesAssignedToOneContext()
    {
        int featuresIterator = 0;
        int contextsIterator;
        String savedContextName = "";

        if( mFeaturesContextAssignementMap == null )
            return false ;

        for(String currentFeatureName : mFeaturesContextAssignementMap.keySet())
        {
            List<String> currentFeatureContextsList = mFeaturesContextAssignementMap.get(currentFeatureName);
            contextsIterator = 0;
            if( currentFeatureContextsList.size() > 1 )
                return false;
            // If we were able to retrieve a list of only one element, we need to verify it is the same context as the previous one
            for(String currentContext : currentFeatureContextsList) // Loop through the contexts assign to this feature
            {
                if( savedContextName.isEmpty() )
                {
                    // First context assign to the first feature: save it
                    savedContextName = currentContext ;
                }
                else
                {
                    if( ! currentContext.equals(savedContextName) )
                        return false ;
                }
                contextsIterator++ ;
            }
            featuresIterator++ ;
        }
        if( savedContextName.isEmpty() )
            return false ;
        // At this stage we will have a list with only one context assigned to all features
        systemFeatureTargetContext = savedContextName;
        return true ;
    }

    /**
     * Tries three rules in order: one shared context, then one shared CPU, then the TDCID context.
     * Each system feature's map is replaced by an immutable single-entry map from the chosen
     * context to its explanation.
     */
    @Override
    public boolean processOstlRules() {
        // Returns false and leaves the assignments untouched.
        if( mFeaturesContextAssignementMap.isEmpty() )
            return false ;

        String ostlMessage = "";

        // At this point, for all system feature in this MCU, we will now assign a context (secure or NS ) or a Group
        if( areAllFeaturesAssignedToOneContext() )
        {
            // If all the features are assigned to one context, then the system feature should be assigned to this context
            ostlMessage = "If all the features are assigned to one context, then FMC_CFGR should be assigned to this context";
            for(String currentSystemFeature : mSystemFeaturesContextAssignementMap.keySet())
            {
                mSystemFeaturesContextAssignementMap.put(currentSystemFeature, Map.ofEntries(Map.entry(systemFeatureTargetContext, ostlMessage)));
            }
        }
        else
        {
            // If the above condition is not true, then check if all the features are assigned to different contexts but to one CPU
            buildFeaturesToCpusAssignmentMap();
            if( areAllFeaturesAssignedToOneCpu() )
            {
                // An empty name comes back when the CPU has no secure RT context, and it is then
                // used as the key as is.
                String cpuSecureContext = getCpuSecureContextName(systemFeatureTargetCpu);
                ostlMessage = "If all the features are assigned to different contexts but to the same cpu, then FMC_CFGR should be assigned to CPU Secure context";
                for(String currentSystemFeature : mSystemFeaturesContextAssignementMap.keySet())
                {
                    mSystemFeaturesContextAssignementMap.put(currentSystemFeature, Map.ofEntries(Map.entry(cpuSecureContext, ostlMessage)));
                }
            }
            // Otherwise, assign the system feature to TDCID secure
            else
            {
                String tdCidContext = mMcu.getRIFService().getTdcidSwContext().getName();
                ostlMessage = "If the features are assigned to different contexts and different cpus, then FMC_CFGR should be assigned to TDCID secure";
                for(String currentSystemFeature : mSystemFeaturesContextAssignementMap.keySet())
                {
                    mSystemFeaturesContextAssignementMap.put(currentSystemFeature, Map.ofEntries(Map.entry(tdCidContext, ostlMessage)));
                }
            }
        }

        return true;
    }

    @Override
    public Map<String, Map<String, String>> getOstlAssignments() {
        return mSystemFeaturesContextAssignementMap;
    }

    /**
     * First MCU context on this core that is secure and in group RT, or an empty string if there
     * is none.
     */
    private String getCpuSecureContextName(String cpuName)
    {
        String cpuSecureContextName = "";

        for (Context context : mMcu.getContexts()) {
            // Check if the context name represents the CPU and the context is secure
            String contextCoreName = context.getCoreName();
            if( contextCoreName.equals(cpuName) && context.isSecure() && context.getGroupShortName().equals("RT"))
            {
                cpuSecureContextName = context.getName();
                break;
            }
        }
        return cpuSecureContextName;
    }

    /**
     * Same test as for contexts, applied to cores. A null map, left when no feature has any
     * context, gives false and leads to the TDCID rule.
     */
    private boolean areAllFeaturesAssignedToOneCpu()
    {
        int featuresIterator = 0;
        int cpusIterator;
        String savedCpuName = "";

        if( mFeaturesCoresAssignementMap == null )
            return false ;

        for(String currentFeatureName : mFeaturesCoresAssignementMap.keySet())
        {
            List<String> currentFeatureCpusList = mFeaturesCoresAssignementMap.get(currentFeatureName);
            cpusIterator = 0;
            if( currentFeatureCpusList.size() > 1 )
                return false;
            // If we were able to retrieve a list of only one element, we need to verify it is the same cpu as the previous one
            for(String currentCpu : currentFeatureCpusList) // Loop through the cpus assign to this feature
            {
                if( savedCpuName.isEmpty() )
                {
                    // First cpu assign to the first feature: save it
                    savedCpuName = currentCpu ;
                }
                else
                {
                    if( ! currentCpu.equals(savedCpuName) )
                        return false ;
                }
                cpusIterator++ ;
            }
            featuresIterator++ ;
        }
        // At this stage we will have a list with only one cpu assigned to all features
        systemFeatureTargetCpu = savedCpuName;
        return true ;
    }

    /**
     * Rebuilds, on every call, the map from each feature to the distinct cores of its contexts.
     * Features with no context get no entry, and a context unknown to the MCU gives an empty core
     * name. Example: F1->[C1, C2], both on core X, gives F1->[X].
     */
    private void buildFeaturesToCpusAssignmentMap()
    {
        String cpuName = "";

        mFeaturesCoresAssignementMap = null;
        for(String currentFeatureName : mFeaturesContextAssignementMap.keySet()) // Loop through all the features assign to this system feature
        {
            List<String> currentFeatureContextsList = mFeaturesContextAssignementMap.get(currentFeatureName);
            for(String currentContextName : currentFeatureContextsList) // Loop through the contexts assign to this feature
            {
                cpuName = getCoreFromContextName(currentContextName);
                if( mFeaturesCoresAssignementMap != null )
                {
                    List<String> cpusListForCurrentFeature = mFeaturesCoresAssignementMap.get(currentFeatureName);
                    if(cpusListForCurrentFeature != null )
                    {
                        if( ! cpusListForCurrentFeature.contains(cpuName))
                        {
                            cpusListForCurrentFeature.add(cpuName);
                            mFeaturesCoresAssignementMap.put(currentFeatureName, cpusListForCurrentFeature);
                        }
                    }
                    else
                    {
                        // We are now trying to add a new feature that was not assign previously
                        mFeaturesCoresAssignementMap.put(currentFeatureName, new ArrayList<>(Arrays.asList(cpuName)));
                    }
                }
                else
                {
                    // Init the map with the current cpu
                    mFeaturesCoresAssignementMap = new HashMap<>();
                    mFeaturesCoresAssignementMap.put(currentFeatureName, new ArrayList<>(Arrays.asList(cpuName)));
                }
            }
        }
    }

    private String getCoreFromContextName(String contextName)
    {
        String contextCoreName = "";

        Context context = mMcu.getContext(contextName);
        if( context != null )
            contextCoreName = context.getCoreName();

        return contextCoreName;
    }
}
