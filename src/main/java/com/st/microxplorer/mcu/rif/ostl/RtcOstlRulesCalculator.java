package com.st.microxplorer.mcu.rif.ostl;

import com.st.microxplorer.mcu.Context;
import com.st.microxplorer.mcu.Mcu;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class RtcOstlRulesCalculator extends OstlRulesCalculator {
    private static final Logger LOGGER = LogManager.getLogger(RtcOstlRulesCalculator.class);
    private Map<String, List<String>> mFeaturesContextAssignementMap = null;
    private String mSavedSecureContextName = null;
    private boolean mAllSecureFeaturesAssignedToSameContext;
    private List<String> mSystemFeatureList = null;
    private Mcu mMcu = null;
    private Map<String, Map<String, String>> mSystemFeaturesContextAssignementMap = null;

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
        mSavedSecureContextName = "";
        // The flag starts true and is recomputed by areAllFeaturesNonSecure on every run.
        mAllSecureFeaturesAssignedToSameContext = true;

        mSystemFeatureList = systemFeatureList;
        // Init the map that will be exported at the end of the process
        initSystemFeaturesContextAssignementMap();
    }

    private void initSystemFeaturesContextAssignementMap()
    {
        // Init the map that will be exported at the end of the process
        mSystemFeaturesContextAssignementMap = new HashMap<>();
        for(String currentFeature : mSystemFeatureList)
        {
            mSystemFeaturesContextAssignementMap.put(currentFeature, new HashMap<>());
        }
    }

    /**
     * OSTL rules for RTC IP
     */
    @Override
    public boolean processOstlRules() {
        // Always returns true. Each system feature gets a map from context name to explanation:
        // every MCU context when no feature uses a secure context, every secure context when all
        // secure uses share one context, and otherwise only the TDCID context.
        String ostlMessage = "";
        // Restarting from empty maps keeps contexts from an earlier run from carrying over, since
        // the first two rules add to these maps rather than replace them.
        initSystemFeaturesContextAssignementMap();

        Map<String, String> contextToOstlMessagesMap = new HashMap<>();

        // Must be called before mAllSecureFeaturesAssignedToSameContext is read, as it recomputes
        // that flag. An empty feature map counts as all non-secure.
        if( areAllFeaturesNonSecure() )
        {
            ostlMessage = "If all RTC features NS then Init & Calib could be NS or S (whatever CID)";
            for(String currentSystemFeature : mSystemFeaturesContextAssignementMap.keySet())
            {
                contextToOstlMessagesMap = mSystemFeaturesContextAssignementMap.get(currentSystemFeature);
                for (Context currentContext : mMcu.getContexts())
                {
                    String currentContextName = currentContext.getName();
                    if( contextToOstlMessagesMap != null)
                    {
                        contextToOstlMessagesMap.put(currentContextName, ostlMessage);
                    }
                    mSystemFeaturesContextAssignementMap.put(currentSystemFeature, contextToOstlMessagesMap);
                }
            }
        }
        else
        {
            // We have at least one secure RTC features
            if( mAllSecureFeaturesAssignedToSameContext )
            {
                // If all secure features are assigned to same secure context then Init & Calib could be assigned to this secure context or any other secure context
                ostlMessage = "If all secure features are assigned to same secure context then Init & Calib could be assigned to this secure context or any other secure context";
                for(String currentSystemFeature : mSystemFeaturesContextAssignementMap.keySet())
                {
                    contextToOstlMessagesMap = mSystemFeaturesContextAssignementMap.get(currentSystemFeature);
                    for (Context currentContext : mMcu.getContexts())
                    {
                        if( currentContext.isSecure() )
                        {
                            String currentContextName = currentContext.getName();
                            if( contextToOstlMessagesMap != null)
                            {
                                contextToOstlMessagesMap.put(currentContextName, ostlMessage);
                            }
                            mSystemFeaturesContextAssignementMap.put(currentSystemFeature, contextToOstlMessagesMap);
                        }
                    }
                }
            }
            else
            {
                // If secure features are assigned to different secure contexts then Init & Calib should be assigned to TDCID secure
                if( mMcu.getRIFService().getTdcidSwContext() != null )
                {
                    String tdCidContext = mMcu.getRIFService().getTdcidSwContext().getName();
                    ostlMessage = "If secure features are assigned to different secure contexts then Init & Calib should be assigned to TDCID secure";
                    for(String currentSystemFeature : mSystemFeaturesContextAssignementMap.keySet())
                    {
                        mSystemFeaturesContextAssignementMap.put(currentSystemFeature, Map.ofEntries(Map.entry(tdCidContext, ostlMessage)));
                    }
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
     * Returns false if any assigned context is secure, and clears the same-context flag when a
     * second, different secure context appears. Each context name must resolve through getContext,
     * as the result is used directly. Example: F1->[S1], F2->[N1, S1] keeps the flag true, while
     * F1->[S1], F2->[S2] clears it.
     */
    private boolean areAllFeaturesNonSecure()
    {
        boolean areAllFeaturesNonSecure = true;
        Context context;

        mAllSecureFeaturesAssignedToSameContext = true;
        mSavedSecureContextName = "";
        for(String currentFeatureName : mFeaturesContextAssignementMap.keySet()) // Loop through all the features assign to this system feature
        {
            List<String> contextsListPerFeature = mFeaturesContextAssignementMap.get(currentFeatureName);
            for(String contextName : contextsListPerFeature)
            {
                context = mMcu.getContext(contextName);
                // Check if the context is secure
                if( context.isSecure() )
                {
                    areAllFeaturesNonSecure = false;
                    if( mSavedSecureContextName.isEmpty() )
                    {
                        mSavedSecureContextName = contextName;
                    }
                    else
                    {
                        // Check if this feature is assigned to the same secure context
                        if( ! mSavedSecureContextName.equals(contextName))
                        {
                            mAllSecureFeaturesAssignedToSameContext = false;
                            break;
                        }
                    }
                }
            }
            if( areAllFeaturesNonSecure || mAllSecureFeaturesAssignedToSameContext )
            {
                continue;
            }
            else
            {
                // The scan stops only after a mismatch, since neither result can change after
                // that.
                break;
            }
        }
        return areAllFeaturesNonSecure;
    }
}
