package com.st.microxplorer.mcu;

import com.st.microxplorer.util.IMXSemaphore;
import com.st.microxplorer.util.LogicalParser;
import com.st.microxplorer.util.SemaphoreTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 
 * List of contexts where an IP / MiddleWare / Rcc related to an IP is allowed.
 * If not exactly one context is selected peripheral could not be configured or used (MCU level, board, etc ...)
 * 
 *
 */
public class ContextAllowed {
    
    /**
     * Log for this class
     */
    static final Logger log = LogManager.getLogger(ContextAllowed.class.getName());
    
    // Enclosing Ip
    protected IP mIP;


    
    private boolean mExplicitContextDefinition=false;
    private SemaphoreContextSelected mSemaphoreContextSelected=null;
    private SemaphoreDeviceTree mSemaphoreDeviceTree=null;
    /**
     * Reference count per context. A missing key means 0, and the entry is removed when the count
     * reaches 0. The table belongs to the enclosing object, so every ContextSplit of this IP
     * shares the same counts.
     */
    private Hashtable<Context,Integer> mContextReference=new Hashtable<Context,Integer>();
    private Boolean mNeedHideContexts=false;
    /**
     * An empty name means the IP is in no coupling group. The switch code treats "" as not
     * coupled.
     */
    private String mCouplingGroupName = "";
    
    /**
     * Parser semaphore name that is present only while switchContext is moving the IP.
     */
    public static final String SEM_CONTEXT_SWITCH_ONGOING = "SEM_CONTEXT_SWITCH_ONGOING";

    //key is the context name, values are the list of contexts
    private HashMap<String, HashMap<String, List<Context>>> mContextsPerContextProject = new HashMap<String, HashMap<String, List<Context>>>();
    // key is a contextProject and value is a list of contexts associated with the overloaded project
    HashMap<String, Set<String>> mContextsToContextProjectDependancy = new HashMap<String, Set<String>>();
    /**
     * These per-project maps belong to the enclosing object, so all splits of this IP read and
     * write the same forced and default lists, keyed only by context project.
     */
    private HashMap<String, List<Context>> mForcedContextsPerContextProject = new HashMap<String, List<Context>>();
    private HashMap<String, List<Context>> mDefaultContextsPerContextProject = new HashMap<String, List<Context>>();
    /**
     * Stays null until setInitForcedPerContextProject creates it.
     */
    private HashMap<String, Context> mInitForcedPerContextProject = null;
   
    //List of contexts that should be activated(if not already present) when lContext is being selected
    Map<String, Map<Context,List<Context>>> mContextValidationPerContextProject = new HashMap<String, Map<Context, List<Context>>>();
    //List of contexts that should be de-activated when lContext is being unselected
    Map<String, Map<Context,List<Context>>> mContextDevalidationPerContextProject = new HashMap<String, Map<Context, List<Context>>>();
    //List of contexts that should be synchronized when lContext is being selected / unselected
    HashMap<String, Map<Context,List<Context>>> mContextSynchronizedPerContextProject = new HashMap<String, Map<Context, List<Context>>>();
    
    /**
     * Semaphore to detect if IP is defined in current Context
     */
    public class SemaphoreContextSelected implements IMXSemaphore {

        /**
         * Name suffix of the Semaphore
         */
        public String getSemaphoreSuffix(){
            // Example: instance "FATFS_M4" gives the name "FATFSM4_ContextSelected".
            return "_ContextSelected";
        }
        
        
        
        @Override
        public String getName() {
            // keep only character and digist for semaphore name keep
            String cleanedInstanceName = mIP.getInstanceName().replaceAll("[^A-Za-z0-9]", "");
            // All characters other than letters and digits are stripped from the instance name;
            // the only underscore left is the one in the suffix.
            return cleanedInstanceName + getSemaphoreSuffix();
        }

        @Override
        public double getValue() {
            // isSelected clears the IP parser cache on multi-context MCUs, so evaluating this
            // semaphore has that side effect.
            return isSelected()?1:0;
        }
        
    }
    
    
    /**
     * Created on first call and reused afterwards. Once it exists, hasSemaphore returns true even
     * on a single-context MCU.
     */
    public SemaphoreContextSelected getSemaphoreContextSelected() {
        if (mSemaphoreContextSelected==null) {
            mSemaphoreContextSelected=new SemaphoreContextSelected();
        }
        return mSemaphoreContextSelected;
    }
    
    /**
     * Semaphore set when the IP is contained in at least one non CUBE (Device Tree) context
     */
    public class SemaphoreDeviceTree implements IMXSemaphore {

        @Override
        public String getName() {

            // Unlike SemaphoreContextSelected, the instance name is not cleaned. "FATFS_M4" gives
            // "FATFS_M4_DT".
            return mIP.getInstanceName()+ "_DT";
        }

        @Override
        public double getValue() {
            // Reads through mIP.getContextAllowed() rather than this enclosing object.
            List<Context> lContextsContainingIP = mIP.getContextAllowed().getContextsContainingIP();
            if (!lContextsContainingIP.isEmpty()) {
                for (Context lContext:lContextsContainingIP) {
                    // Case-sensitive comparison. One context whose gen type is not "CUBE" is
                    // enough to return 1.0.
                    if (!lContext.getGenType().equals("CUBE")) {
                        return 1.0;
                    }
                }
            }
            return 0.0;
        }
    }

    public SemaphoreDeviceTree getSemaphoreDeviceTree() {
        if (mSemaphoreDeviceTree==null) {
            mSemaphoreDeviceTree=new SemaphoreDeviceTree();
        }
        return mSemaphoreDeviceTree;
    }
    
    /**
     * Calling the getters here creates both semaphores. A null parser is ignored.
     */
    public void addSemaphore(LogicalParser parser) {
        if (this.hasSemaphore()) {
            if (parser != null) {
                parser.addSemaphore(getSemaphoreContextSelected().getName(), getSemaphoreContextSelected());
                parser.addSemaphore(getSemaphoreDeviceTree().getName(), getSemaphoreDeviceTree());
            }
        }
    }
    
    
    
    /**
     * Check if we can switch from a context to another
     * @param contextTo target context
     * @return true if the context switch is possible, false otherwise
     */
    public boolean isSwitchableTZContext(Context contextTo) {

        if (contextTo == null) {
            return false;
        }
        
        List<Context> lCitxts  = getContextsContainingIP();
        // A switch is only defined from exactly one current context. Several contexts log a
        // warning; none returns false without logging.
        if (lCitxts.size() > 1) {
            ContextAllowed.log.warn("Switch context cannot be done in case of multiple context selected");
            return false;
        } 
        
        if (lCitxts.isEmpty()) {
            return false;
        }
        
        Context contextFrom = lCitxts.get(0);
        
        // Check if context From is switch authorized
        if (!contextFrom.isRemovableForSwitching(mIP)) {
            return false;
        }
        
        if (contextTo != null) {
            
            // Switch is possible only for CUBE context
            if (!contextFrom.getGenType().toUpperCase().equals("CUBE") || !contextTo.getGenType().toUpperCase().equals("CUBE")) {
                return false;
            }
            
            // CoreNames must be identical
            if (!contextFrom.getCoreName().equals(contextTo.getCoreName())) {
                return false;
            }
            
            // Check if TZ are available in one of the context
            // If not, this is a "depth-only" or inter-cores context
            if (!contextFrom.isTZAvailable() && !contextTo.isTZAvailable()) {
                return false;
            }
            
        }
        
        //Check if the user tried to switch to an already existing context
        if (contextTo.getIPs(false).contains(mIP)) {
            return false;
        }
    
        return true;
    }
      
    /**
     * Check context switching rules:
     * - switch must be between two TZ Context (Secure and Non Secure)
     * - switch not possible if some mode dependencies must be removed from "From" context
     * @param contextTo to check if switching is allowed
     * @return the error message, or empty if switch is possible
     */
    public String switchContext(Context contextTo)
    {
        // Check if switch is not disabled
        if(!isSwitchableTZContext(contextTo)) {
            // Every refusal from isSwitchableTZContext gives this same message, whichever rule
            // failed.
            return "Switch allowed between TrueZone Context only";
        }
        
        // Peripherals always pass. Middleware passes only with an empty bspConfig. Any other IP
        // kind also passes this check.
        if (!(mIP instanceof Peripheral)) {
            // switching allowed for Peripherals and Middleware (without bspConfig)
            if (mIP instanceof Middleware  && !((Middleware)mIP).getBspConfig().isEmpty()) {
                return "Context Switch allowed only for peripherals or Middlewares without Platform Settings";
            }
        }

        List<Context> lCitxts  = getContextsContainingIP();
        // Only one current context is selected ... because checked in isSwitchableTZContext
        Context contextFrom = lCitxts.get(0);
        
        // An IP that is forced, or initializer-forced, in its current context cannot leave it.
        if (contextFrom.isInitializerForced(mIP) || contextFrom.isForcedContext(mIP)) {
            String errorMessage = "Switch impossible because "+mIP.getName()+" is forced in "+contextFrom.getLongName() ;
            log.error("The IP "+mIP.getName()+" could not be removed from "+contextFrom.getName()+" as it's the forced for this IP");
            return errorMessage;
        }
        
        // Dependency checks run only after the forced check has passed. A non-empty result blocks
        // the switch.
        String errorMessage=checkDependencyBeforeSwitch();
        
        if (!errorMessage.isEmpty()) {
            return errorMessage;
        }
            
        // Copy NVIC configuration before switching IP
        String lCouplingGroupName = mIP.getContextAllowed().getCouplingGroupName();
        Mcu curMcu = mIP.getMcu();
        // Add semaphore to Ensure no freeze on user label showResults during IP reconfiguration
        curMcu.getParser().addSemaphore(SEM_CONTEXT_SWITCH_ONGOING,new SemaphoreTrue(SEM_CONTEXT_SWITCH_ONGOING));
        
        // The flag is false while the NVIC is copied and while the IP is removed from the source
        // context. It is set to true just before the add, so only adding to the target carries the
        // context-change mark.
        NVICService.setNextEvtCtxChange(false); // Track IRQ context changing action

        // Force NVIC copy from "From" context to "To" context
        
        if (!lCouplingGroupName.isEmpty()) {
            // The NVIC is copied for every member of the coupling group, but only mIP itself is
            // moved below.
            for (IP ipCoupled:curMcu.getIpCouplingGroup(lCouplingGroupName)) {
                NVICService.switchNVIC(curMcu, contextFrom, contextTo, ipCoupled.getInstanceName());
            }
        } else {
            NVICService.switchNVIC(curMcu, contextFrom, contextTo, mIP.getInstanceName());
        }
        // Removal from the source comes before adding to the target, so the IP is never in both
        // contexts.
        contextFrom.removeIP(mIP, false);
        NVICService.setNextEvtCtxChange(true); // Track IRQ context changing action
        contextTo.addIP(mIP, true);
        
        curMcu.getParser().removeSemaphore(SEM_CONTEXT_SWITCH_ONGOING);
        
        // An empty string means the switch was done.
        return "";
    }

    /**
     * Check if a context switch of the ip is possible by checking if 
     * the ip has some dependencies with ip used in another context
     * @return the error message, or empty if no blocking dependency
     */
    protected String checkDependencyBeforeSwitch() {
        // This prefix is returned only with a reason appended. Without a blocking dependency the
        // method returns "".
        String errorMessage="Context switch cannot be done because ";
        List<IP> lIPModeDependencyList=mIP.getIPModeDependencyList();
        
        String lCouplingGroupName = getCouplingGroupName();
        if (!lCouplingGroupName.isEmpty()) {
            // Members of the coupling group are checked like mode dependencies. The group can
            // include mIP itself, which the loop skips.
            lIPModeDependencyList.addAll(mIP.getMcu().getIpCouplingGroup(lCouplingGroupName));
        }
        
        if (!lIPModeDependencyList.isEmpty()) {
            for (IP ipDep:lIPModeDependencyList) {
               
                // ignore dependency with its own
                if(ipDep.equals(mIP)) continue;

                // check only dependency on "used" peripheral
                if (ipDep.isUsed() &&
                        ( mIP.isUsed() || 
                            (!lCouplingGroupName.isEmpty() && lCouplingGroupName.equals(ipDep.getContextAllowed().getCouplingGroupName()))
                        )
                    ) {
                    // Only the first blocking dependency is reported.
                    errorMessage+=mIP.getInstanceName()+" has dependency with "+ipDep.getInstanceName();
                    errorMessage += "\nTo change context, you have first to disable "+ipDep.getInstanceName();
                    return errorMessage;
                }
            }
        }
        List<Object> lDepObject = mIP.getPinDependency();
        // Any non-empty pin dependency list blocks the switch. The message names the first IP or
        // SharedAnalog found in the list.
        if (!lDepObject.isEmpty()) {
            String lDependentObject = "is sharing pins";
            for (Object lObject:lDepObject) {
                if (lObject instanceof IP) {
                    lDependentObject = " is sharing pins with "+((IP)lObject).getInstanceName();
                    break;
                } else if (lObject instanceof SharedAnalog) {
                    lDependentObject = " is sharing signals with "+((SharedAnalog)lObject).getName();
                    break;
                }
            }
            errorMessage+=mIP.getInstanceName()+lDependentObject;
            return errorMessage;
        }

        
        return "";
    }
    
    /**
     * This object associates for a given IP the different way to select it in the platform
     * Several ways may exist as  the the Platform could be splitted.
     */
    public class ContextSplit {
        private String mName="";  
        private List<Context> mContexts=new ArrayList<Context>();
        private List<Context> mForcedContexts=new ArrayList<Context>();
        private List<Context> mDefaultContexts=new ArrayList<Context>();
        private List<Context> mInitForcedBeforeReduced= new ArrayList<Context>();
        private HashMap<String, List<Context>> mInitForcedBeforeReducedPerContextProject = new HashMap<String, List<Context>>();
        private Context mInitForced=null;
        private boolean mActiveSplit=false;
        private boolean mNoInitializer=false;
        private Context mInitializerContext=null;
        private HashMap<String, Context> mInitializerContextPerContetProject = null;
        /**
         * Shadows the enclosing mIP. It is set from the constructor argument.
         */
        private IP mIP=null;
        
        public Context getInitializerContext() {
            return mInitializerContext;
        }
        
        /**
         * Returns false only when a non-null context does not contain the IP. A NOINIT split
         * always clears the initializer and returns true. Passing null resets the initializer.
         */
        public boolean setInitializerContext(Context pInitializerContext) {

            if (isWithoutInitializer()) {
                mInitializerContext = null;
                return true;
            }
            
            if (pInitializerContext != null) {

                if (!pInitializerContext.getIPs(false).contains(mIP)) { 
                    log.error("Not able to set Initializer context for IP "+ mIP.getName()+" for context "+pInitializerContext.getName());
                    return false;
                }
                ContextAllowed.log.debug("Set Initializer context "+pInitializerContext.getName()+" for IP "+mIP.getInstanceName());
            } else {
                ContextAllowed.log.debug("Reset Initializer context for IP "+mIP.getInstanceName());
            }
            
            Mcu curMcu = mIP.getMcu();
            LogicalParser lParser = curMcu.getParser();
            // Every initializer semaphore the parser lists for this instance is removed before the
            // new value is stored, so a reset leaves none.
            List<String> semaphoresList = lParser.getAllSemaphoreInitilizerContextByIP(mIP.getInstanceName());
            for (String semName : semaphoresList) {
                ContextAllowed.log.debug(" Removing semaphore "+semName);
                lParser.removeSemaphore(semName);
            }
            
            mInitializerContext = pInitializerContext;
            if (mInitializerContext != null) {
                // Add new semaphore
                String newInitializerCtxSemaphore = "S_INITILZR_CTXT_"+mIP.getInstanceName()+"_" + mInitializerContext.getName();
                ContextAllowed.log.debug(" Searching for new semaphore "+newInitializerCtxSemaphore);
                // A semaphore that already exists is kept, not replaced.
                if (lParser.getSemaphore(newInitializerCtxSemaphore) == null) {
                    ContextAllowed.log.debug(" Need to create semaphore "+newInitializerCtxSemaphore);
                    lParser.addSemaphore(newInitializerCtxSemaphore, new SemaphoreTrue(newInitializerCtxSemaphore));
                }                
            }
            return true;
        }
        
        public boolean isActiveSplit() {
            return mActiveSplit;
        }

        
        
        void setActiveSplit(boolean pActiveSplit) {
            this.mActiveSplit = pActiveSplit;
        }

        
        ContextSplit(String name,IP lIP) {
            this.mName = name;
            this.mIP=lIP;
            // A split whose name starts with "NOINIT", in any case such as "noinit_x", has no
            // initializer.
            this.mNoInitializer=this.mName.toUpperCase().startsWith("NOINIT");
        }
        
        public boolean isWithoutInitializer() {
            return mNoInitializer;
        }
        
        public void setWithoutInitializer(boolean noInit) {
            mNoInitializer = noInit;
        }
        
        public String getName() {
            return mName;
        }
        

        public List<Context> getContexts() {
            return mContexts;
        }
        
        /**
         * Merges the contexts of every project stored under this split name, without duplicates.
         */
        public List<Context> getContextsPerContextProject(){
            List<Context> listContexts = new ArrayList<Context>();
            if(mContextsPerContextProject.get(getName()) != null) {
            for(String ctxPrj : mContextsPerContextProject.get(getName()).keySet() ) {
                for(Context ctx :mContextsPerContextProject.get(getName()).get(ctxPrj)) {
                    if(!listContexts.contains(ctx))
                        listContexts.add(ctx);
                }
            }
            }
            return listContexts ;
        }
  
        public List<Context> getForcedContexts() {
            return mForcedContexts;
        }
        
        public List<Context> getDefaultContexts() {
            return mDefaultContexts;
        }
        
        public HashMap<String, List<Context>> getDefaultContextsPerContextProject() {
            return mDefaultContextsPerContextProject ;
        }
        
        public List<Context> getSelectedContexts() {
            List<Context> userContexts = new ArrayList<Context>();
            for (Context curContext:mContexts) {
                if (curContext.isIPSelected(mIP)) {
                    userContexts.add(curContext);
                }
            }
            return userContexts;
        }
        public int getReference(Context context) {
            if (!mContextReference.containsKey(context)) {
                return 0;
            }

            int curVal = mContextReference.get(context).intValue();
            return curVal;
        }
        public void addReference(Context context) {
            if (!mContextReference.containsKey(context)) {
                mContextReference.put(context, 1);
            } else {
                int curVal = mContextReference.get(context).intValue();
                mContextReference.put(context, curVal+1);
            }
        }
        
        /**
         * Does nothing for an unknown context. At zero the entry is dropped, so two adds followed
         * by two removes leave no entry and getReference returns 0.
         */
        public void removeReference(Context context) {
            
            if (mContextReference.containsKey(context)) {
                int curVal = mContextReference.get(context).intValue();
                curVal--;
                if (curVal<=0) {
                    mContextReference.remove(context);
                } else {
                    mContextReference.put(context, curVal);
                }
            }
                        
        }
        

        /**
         * Duplicates are detected with equals, so adding the same context twice keeps one entry.
         */
        public void addContext(Context context) {
            
            // Case of several reference for the same Context
            // for the same IP. Add if only once !!
            for(Context lContext:mContexts) {
                if (lContext.equals(context))
                    return;
            }

            ContextAllowed.log.debug("Adding context "+context.getName()+" in Split "+mName );
            mContexts.add(context);
        }
        
        /**
         * Stores the context under the split name and then under ctxPrj, creating both map levels
         * on first use.
         */
        public void addContextPerContextProject(String ctxPrj, Context context) {
            List<Context> contextsList = null;
            HashMap<String, List<Context>> contextsListPerCtxPrjTemp = new HashMap<String , List<Context>>();
            List<Context> contextsListPerCtxPrj = null;
            if(mContextsPerContextProject.get(getName()) != null) {
                contextsListPerCtxPrj = mContextsPerContextProject.get(getName()).get(ctxPrj);
            }
            if (contextsListPerCtxPrj == null) {
                contextsListPerCtxPrj = new ArrayList<Context>();
                if(mContextsPerContextProject.get(getName()) != null) {
                    mContextsPerContextProject.get(getName()).put(ctxPrj, contextsListPerCtxPrj);
                }
                HashMap<String, List<Context>> listContextsPerCtxPrjPerSplit = null;
                if(mContextsPerContextProject.get(getName()) != null) {
                    listContextsPerCtxPrjPerSplit = mContextsPerContextProject.get(getName());
                }
                if (listContextsPerCtxPrjPerSplit == null) {
                    listContextsPerCtxPrjPerSplit = new HashMap<String , List<Context>>();
                    contextsList = new ArrayList<Context>();
                    contextsList.add(context);
                    contextsListPerCtxPrjTemp = new HashMap<String , List<Context>>();
                    contextsListPerCtxPrjTemp.put(ctxPrj, contextsList);
                    mContextsPerContextProject.put(getName(), contextsListPerCtxPrjTemp);
                } else {
                    contextsList = listContextsPerCtxPrjPerSplit.get(ctxPrj);
                    if (contextsList == null) {
                        contextsList = new ArrayList<Context>();
                        contextsList.add(context);
                        listContextsPerCtxPrjPerSplit.put(ctxPrj, contextsList);
                        mContextsPerContextProject.put(getName(), listContextsPerCtxPrjPerSplit);
                    } else {
                        contextsList.add(context);
                        listContextsPerCtxPrjPerSplit.put(ctxPrj, contextsList);
                        mContextsPerContextProject.put(getName(), listContextsPerCtxPrjPerSplit);
                    }
              
                } 
            } else {
                // Returns early when the context is already listed for this project.
                for(Context lContext:contextsListPerCtxPrj) {
                    if (lContext.equals(context))
                        return;
                }
                ContextAllowed.log.debug("Adding context "+context.getName()+" in Split "+mName );
                if(mContextsPerContextProject.get(getName()) != null) {
                    mContextsPerContextProject.get(getName()).put(ctxPrj, contextsListPerCtxPrj);
                }
                HashMap<String, List<Context>> listContextsPerCtxPrjPerSplit = null;
                if(mContextsPerContextProject.get(getName()) != null) {
                    listContextsPerCtxPrjPerSplit = mContextsPerContextProject.get(getName());
                }
                if (listContextsPerCtxPrjPerSplit == null) {
                    listContextsPerCtxPrjPerSplit = new HashMap<String , List<Context>>();
                    contextsList = new ArrayList<Context>();
                    contextsList.add(context);
                    contextsListPerCtxPrjTemp = new HashMap<String , List<Context>>();
                    contextsListPerCtxPrjTemp.put(ctxPrj, contextsList);
                    mContextsPerContextProject.put(getName(), contextsListPerCtxPrjTemp);
                } else {
                    contextsList = listContextsPerCtxPrjPerSplit.get(ctxPrj);
                    if (contextsList == null) {
                        contextsList = new ArrayList<Context>();
                        contextsList.add(context);
                        listContextsPerCtxPrjPerSplit.put(ctxPrj, contextsList);
                        mContextsPerContextProject.put(getName(), listContextsPerCtxPrjPerSplit);
                    } else {
                        contextsList.add(context);
                        listContextsPerCtxPrjPerSplit.put(ctxPrj, contextsList);
                        mContextsPerContextProject.put(getName(), listContextsPerCtxPrjPerSplit);
                    }
              
                } 

            }
        }
        
        /**
         * Records ctxPrj against the context name. The set ignores repeated projects, and the map
         * is shared by all splits of this IP.
         */
        public void contextsToContextProjectDependancy(String ctxPrj,String context) {
                       
            //add dependency to map
            if(mContextsToContextProjectDependancy.isEmpty()) {
                mContextsToContextProjectDependancy.put(context, new HashSet<String>(Arrays.asList(ctxPrj)));
            } else {
                if(mContextsToContextProjectDependancy.get(context) ==null) {
                    mContextsToContextProjectDependancy.put(context, new HashSet<String>(Arrays.asList(ctxPrj)));
                } else {
                    Set<String> setContextProjects = mContextsToContextProjectDependancy.get(context);
                    setContextProjects.add(ctxPrj);
                    mContextsToContextProjectDependancy.put(context, setContextProjects);
                }
            }
        }
        
        /**
         * Removes the context from every list of this split, including forced, default,
         * init-forced and initializer.
         */
        public void removeContext(Context context) {

            ContextAllowed.log.debug("Removing context "+context.getName()+" ref ("+getReference(context)+") from Split "+mName );
            mContexts.remove(context);
            mForcedContexts.remove(context);
            mDefaultContexts.remove(context);
            if (context.equals(mInitForced)) {
                mInitForced=null;
            }
            
            if (context.equals(mInitializerContext)) {
                mInitializerContext=null;
            }
            mInitForcedBeforeReduced.remove(context);

            // Special treatment, if we remove all but on context
            // which must alloy initialization... we need to converted
            // in actual initialization forced
            if (mInitializerContext==null && mInitForcedBeforeReduced.size() == 1) {
                mInitializerContext = mInitForcedBeforeReduced.get(0);
            }

            
            // Recomputed: the split stays active only if one of its remaining contexts currently
            // contains the IP.
            mActiveSplit = false;
            for (Context lContext:getContexts()) {
                if (lContext.getIPs(false).contains(mIP)) {
                    mActiveSplit = true;
                    break;
                }
            }
            
            // if we remove a context, need to remove will it can synchronize or not validate
            for(Map.Entry<Context, List<Context>> lValidationCtxtList :mContextValidation.entrySet()) {
                lValidationCtxtList.getValue().remove(context);
            }
            for(Map.Entry<Context, List<Context>> lSynchroCtxtList :mContextSynchronized.entrySet()) {
                lSynchroCtxtList.getValue().remove(context);
            }
            
            
        }
        
        public void removeContextPerContextProject(String ctxPrj,Context context) {

            ContextAllowed.log.debug("Removing context "+context.getName()+" ref ("+getReference(context)+") from Split "+mName );
            if(mContextsPerContextProject.get(getName()) != null && mContextsPerContextProject.get(getName()).containsKey(ctxPrj)) {
                List<Context> mContextsPerCtxPrj = null;
                if(mContextsPerContextProject.get(getName()) != null) {
                    mContextsPerCtxPrj = mContextsPerContextProject.get(getName()).get(ctxPrj);
                }
                if(mContextsPerCtxPrj != null) {
                    mContextsPerCtxPrj.remove(context);
                    if (mForcedContextsPerContextProject.get(ctxPrj) != null) mForcedContextsPerContextProject.get(ctxPrj).remove(context);
                    if (mDefaultContextsPerContextProject.get(ctxPrj) != null) mDefaultContextsPerContextProject.get(ctxPrj).remove(context);
                    if (mInitForcedPerContextProject != null && context.equals(mInitForcedPerContextProject.get(ctxPrj))) {
                        mInitForcedPerContextProject.put(ctxPrj,null);
                    }
                    if (mInitializerContextPerContetProject != null && context.equals(mInitializerContextPerContetProject.get(ctxPrj))) {
                           mInitializerContextPerContetProject.put(ctxPrj,null);
                    }
                    if (mInitForcedBeforeReducedPerContextProject.get(ctxPrj) != null) {
                        mInitForcedBeforeReducedPerContextProject.get(ctxPrj).remove(context);
                    }
                    // Same promotion rule as removeContext, applied per project: a single
                    // remaining init-forced context becomes the initializer.
                    if ((mInitializerContextPerContetProject == null || mInitializerContextPerContetProject.get(ctxPrj) == null)  && mInitForcedBeforeReducedPerContextProject.get(ctxPrj) != null && mInitForcedBeforeReducedPerContextProject.get(ctxPrj).size() == 1 && mInitForcedBeforeReducedPerContextProject.get(ctxPrj) != null) {
                        mInitializerContextPerContetProject.put(ctxPrj,mInitForcedBeforeReducedPerContextProject.get(ctxPrj).get(0));
                    }
                
                    // Activity is recomputed from the split's own context list, not from the
                    // per-project lists.
                    mActiveSplit = false;
                    for (Context lContext:getContexts()) {
                        if (lContext.getIPs(false).contains(mIP)) {
                            mActiveSplit = true;
                            break;
                        }
                    }
                    
                    // if we remove a context, need to remove will it can synchronize or not validate
                    if(mContextValidationPerContextProject.get(ctxPrj) != null) {
                    for(Map.Entry<Context, List<Context>> lValidationCtxtList :mContextValidationPerContextProject.get(ctxPrj).entrySet()) {
                        lValidationCtxtList.getValue().remove(context);
                    }
                    }
                    if(mContextSynchronizedPerContextProject.get(ctxPrj) != null) {
                    for(Map.Entry<Context, List<Context>> lSynchroCtxtList :mContextSynchronizedPerContextProject.get(ctxPrj).entrySet()) {
                        lSynchroCtxtList.getValue().remove(context);
                    }
                    }
                }
            }
       
        }

        /**
         * Appends without a duplicate check.
         */
        public void setForcedContext(Context context) {
            ContextAllowed.log.debug("Setting context "+context.getName()+" as forced ");
            mForcedContexts.add(context);
        }
        
        /**
         * Creates the project list on first use.
         */
        public void setForcedContextPerContextProject(String ctxPrj,Context context) {
            if(mForcedContextsPerContextProject.get(ctxPrj) == null) {
                mForcedContextsPerContextProject.put(ctxPrj, new ArrayList<Context>());
            }
            if(mForcedContextsPerContextProject.get(ctxPrj) != null) {
                ContextAllowed.log.debug("Setting context "+context.getName()+" as forced ");
                mForcedContextsPerContextProject.get(ctxPrj).add(context);
            }
        }
        
        public void setDefaultContext(Context context) {
            ContextAllowed.log.debug("Setting context "+context.getName()+" as default ");
            mDefaultContexts.add(context);
        }
        
        public void setDefaultContextPerContextProject(String ctxPrj,Context context) {
            ContextAllowed.log.debug("Setting context "+context.getName()+" as default ");
            if(mDefaultContextsPerContextProject.isEmpty() || mDefaultContextsPerContextProject.get(ctxPrj) == null) {
                List<Context> contextList= new ArrayList<Context>();
                contextList.add(context);
                mDefaultContextsPerContextProject.put(ctxPrj, contextList);
            } else {
                if(mDefaultContextsPerContextProject.get(ctxPrj) != null) {
                    mDefaultContextsPerContextProject.get(ctxPrj).add(context);
                }
            }
        }
        
        public boolean isForcedContext(Context context) {
            return mForcedContexts.contains(context);
        }
        
        public boolean isForcedContextPerContextProject(String ctxPrj,Context context) {
            if(mForcedContextsPerContextProject.get(ctxPrj) != null && mForcedContextsPerContextProject.get(ctxPrj).contains(context)) {
                return mForcedContextsPerContextProject.get(ctxPrj).contains(context);
            } else {
                return false;
            }
        }
        public boolean isDefaultContext(String ctxPrj,Context context) {
            if(mDefaultContextsPerContextProject.get(ctxPrj) != null && mDefaultContextsPerContextProject.get(ctxPrj).contains(context)) {
                return mDefaultContextsPerContextProject.get(ctxPrj).contains(context);
            } else {
                return false;
            }
        }
        
        public HashMap<String, Set<String>> getContextsToContextProjectDependancy() {
            return mContextsToContextProjectDependancy;
        }
        
        /**
         * True for the current init-forced context and for any context passed to setInitForced
         * that has not been removed since.
         */
        public boolean isInitForced(Context context) {
            return context.equals(mInitForced) || mInitForcedBeforeReduced.contains(context);
        }
        
        public boolean isInitForcedPerContextProject(String ctxPrj,Context context) {
            return mInitForcedPerContextProject!=null && mInitForcedPerContextProject.get(ctxPrj)!=null && (context.equals(mInitForcedPerContextProject.get(ctxPrj))) ||
                    mInitForcedBeforeReducedPerContextProject!=null && mInitForcedBeforeReducedPerContextProject.get(ctxPrj)!= null && mInitForcedBeforeReducedPerContextProject.get(ctxPrj).contains(context);
            
        }
        
        
        public boolean isInitializer(Context context) {
            return context.equals(mInitializerContext);
        }
        
        /**
         * Sets the initializer too and appends to the history list. The last call decides
         * mInitForced.
         */
        public void setInitForced(Context context) {
            ContextAllowed.log.debug("Setting context "+context.getName()+" as InitializerForced ");
            mInitForced=context;
            mInitializerContext = context;
            mInitForcedBeforeReduced.add(context);
        }
        
        /**
         * Maps are recreated only when null or empty, so existing entries are never lost.
         */
        public void setInitForcedPerContextProject(String ctxPrj,Context context) {
            ContextAllowed.log.debug("Setting context "+context.getName()+" as InitializerForced ");
            if(mInitForcedPerContextProject == null || mInitForcedPerContextProject.isEmpty()) {
                mInitForcedPerContextProject = new HashMap<String, Context>();
            }
            mInitForcedPerContextProject.put(ctxPrj,context);
            if (mInitializerContextPerContetProject == null || mInitializerContextPerContetProject.isEmpty()) {
                mInitializerContextPerContetProject=new HashMap<String, Context>();
            }
            mInitializerContextPerContetProject.put(ctxPrj,context);
            if (mInitForcedBeforeReducedPerContextProject == null || mInitForcedBeforeReducedPerContextProject.isEmpty()) {
                mInitForcedBeforeReducedPerContextProject = new HashMap<String, List<Context>>();
                mInitForcedBeforeReducedPerContextProject.put(ctxPrj,new ArrayList<Context>());
            }
            if (mInitForcedBeforeReducedPerContextProject.get(ctxPrj) == null) {
                mInitForcedBeforeReducedPerContextProject.put(ctxPrj,new ArrayList<Context>());
            }
            mInitForcedBeforeReducedPerContextProject.get(ctxPrj).add(context);
        }
        
        public void addSynchronizedContext(Context contextSelect, Context contextToSynchronize) {
            List<Context> lContextToSynchronize=null;
            if(!mContextSynchronized.containsKey(contextSelect)) {
                lContextToSynchronize=new ArrayList<Context>();
                mContextSynchronized.put(contextSelect,lContextToSynchronize);
            } else {
                lContextToSynchronize = mContextSynchronized.get(contextSelect);
            }
            lContextToSynchronize.add(contextToSynchronize);
        }
        
        public void addSynchronizedContextPerContextProject(String ctxPrj,Context contextSelect, Context contextToSynchronize) {
            List<Context> lContextToSynchronize=null;
            if(mContextSynchronizedPerContextProject.get(ctxPrj) == null) {
                lContextToSynchronize=new ArrayList<Context>();
                lContextToSynchronize.add(contextToSynchronize);
                Map<Context,List<Context>> mapContextToBeSynchronized = new HashMap<Context,List<Context>>();
                mapContextToBeSynchronized.put(contextSelect, lContextToSynchronize);
                mContextSynchronizedPerContextProject.put(ctxPrj,mapContextToBeSynchronized);
            } else {
                if(mContextSynchronizedPerContextProject.get(ctxPrj) != null) {
                    if(!mContextSynchronizedPerContextProject.get(ctxPrj).containsKey(contextSelect)) {
                        lContextToSynchronize=new ArrayList<Context>();
                        mContextSynchronizedPerContextProject.get(ctxPrj).put(contextSelect,lContextToSynchronize);
                    } else {
                        lContextToSynchronize = mContextSynchronizedPerContextProject.get(ctxPrj).get(contextSelect);
                    }
                    lContextToSynchronize.add(contextToSynchronize);
                }
            }
        }
        
        public void addInversedAssignedContextPerContextProject(String ctxPrj,Context contextSelect, Context inversedContext) {
            List<Context> lInversedAssignedContext=null;
            if(mInversedAssignmentContextsPerContextProject.get(ctxPrj) == null) {
                lInversedAssignedContext=new ArrayList<Context>();
                lInversedAssignedContext.add(inversedContext);
                Map<Context,List<Context>> mapInversedContext = new HashMap<Context,List<Context>>();
                mapInversedContext.put(contextSelect, lInversedAssignedContext);
                mInversedAssignmentContextsPerContextProject.put(ctxPrj,mapInversedContext);
            } else {
                if(mInversedAssignmentContextsPerContextProject.get(ctxPrj) != null) {
                    if(!mInversedAssignmentContextsPerContextProject.get(ctxPrj).containsKey(contextSelect)) {
                        lInversedAssignedContext=new ArrayList<Context>();
                        mInversedAssignmentContextsPerContextProject.get(ctxPrj).put(contextSelect,lInversedAssignedContext);
                    } else {
                        lInversedAssignedContext = mInversedAssignmentContextsPerContextProject.get(ctxPrj).get(contextSelect);
                    }
                    lInversedAssignedContext.add(inversedContext);
                }
            }
        }
        
        /**
         * Returns the stored list itself when found, so changes by the caller alter the mapping.
         * Otherwise it returns a new empty list.
         */
        public List<Context> getInversedAssignedContextPerContextProject(String ctxPrj, Context contextSelect) {
            if(mInversedAssignmentContextsPerContextProject.get(ctxPrj) != null) {
                if(!mInversedAssignmentContextsPerContextProject.get(ctxPrj).containsKey(contextSelect)) {
                    return new ArrayList<Context>();
                }
                return mInversedAssignmentContextsPerContextProject.get(ctxPrj).get(contextSelect) ;
            } else {
                return new ArrayList<Context>();
            }
        }
        
        Map<Context,List<Context>> mContextSynchronized = new HashMap<Context,List<Context>>();
        Map<Context,List<Context>> mInversedAssignmentContexts = new HashMap<Context,List<Context>>();
        HashMap<String,Map<Context,List<Context>>> mInversedAssignmentContextsPerContextProject = new HashMap<String, Map<Context,List<Context>>>();
        public void addInversedAssignedContext(Context contextSelect,  Context contextForInversedAssigned) {
            List<Context> lContextForInversedAssignment=null;
            if(!mInversedAssignmentContexts.containsKey(contextSelect)) {
                lContextForInversedAssignment=new ArrayList<Context>();
                mInversedAssignmentContexts.put(contextSelect,lContextForInversedAssignment);
            } else {
                lContextForInversedAssignment = mInversedAssignmentContexts.get(contextSelect);
            }
            lContextForInversedAssignment.add(contextForInversedAssigned);
        }
        
        public List<Context> getInversedAssignedContext(Context contextSelect) {
            if(!mInversedAssignmentContexts.containsKey(contextSelect)) {
                return new ArrayList<Context>();
            }
            return mInversedAssignmentContexts.get(contextSelect);
        }
        
        
        /**
         * Returns the stored list when found and a fresh empty list otherwise. The same applies to
         * the other lookups below.
         */
        public List<Context> getSynchronizedContexts(Context contextSelect) {
            if(!mContextSynchronized.containsKey(contextSelect)) {
                return new ArrayList<Context>();
            }
            return mContextSynchronized.get(contextSelect);
        }
        public List<Context> getSynchronizedContextsPerContextProject(String ctxPrj,Context contextSelect) {
            if(mContextSynchronizedPerContextProject.get(ctxPrj) != null) {
                if(!mContextSynchronizedPerContextProject.get(ctxPrj).containsKey(contextSelect)) {
                    return new ArrayList<Context>();
                }
                return mContextSynchronizedPerContextProject.get(ctxPrj).get(contextSelect);
            } else {
                return new ArrayList<Context>();
            }
        }
        
        
        Map<Context,List<Context>> mContextValidation = new HashMap<Context,List<Context>>();
        Map<Context,List<Context>> mContextDevalidation = new HashMap<Context,List<Context>>();
        Map<Context,List<Context>> mContextInversedAssignment = new HashMap<Context,List<Context>>();
        /**
         * The list is created on first use, with no duplicate check.
         */
        public void addContextToValidate(Context contextSelect, Context ContextValidated) {
            List<Context> lContextToValidate=null;
            if(!mContextValidation.containsKey(contextSelect)) {
                lContextToValidate=new ArrayList<Context>();
                mContextValidation.put(contextSelect,lContextToValidate);
            } else {
                lContextToValidate = mContextValidation.get(contextSelect);
            }
            lContextToValidate.add(ContextValidated);
        }
        
        public void addContextToValidatePerContextProject(String ctxPrj, Context contextSelect, Context ContextValidated) {
            List<Context> lContextToValidate=null;
            if(mContextValidationPerContextProject.get(ctxPrj)  == null) {
                mContextValidationPerContextProject.put(ctxPrj, new HashMap<Context, List<Context> > ());
            }
            if(mContextValidationPerContextProject.get(ctxPrj) != null) {
                if(!mContextValidationPerContextProject.get(ctxPrj).containsKey(contextSelect)) {
                    lContextToValidate=new ArrayList<Context>();
                    mContextValidationPerContextProject.get(ctxPrj).put(contextSelect,lContextToValidate);
                } else {
                    lContextToValidate = mContextValidationPerContextProject.get(ctxPrj).get(contextSelect);
                }
                lContextToValidate.add(ContextValidated);
            }
        }
        
        public void addContextToDevalidate(Context contextSelect, Context ContextDevalidated) {
            List<Context> lContextToDevalidate=null;
            if(!mContextDevalidation.containsKey(contextSelect)) {
                lContextToDevalidate=new ArrayList<Context>();
                mContextDevalidation.put(contextSelect,lContextToDevalidate);
            } else {
                lContextToDevalidate = mContextDevalidation.get(contextSelect);
            }
            lContextToDevalidate.add(ContextDevalidated);
        }
        
        public void addContextToDevalidatePerContextProject(String ctxPrj, Context contextSelect, Context ContextDevalidated) {
            List<Context> lContextToDevalidate=null;
            if(mContextDevalidationPerContextProject.get(ctxPrj)  == null) {
                mContextDevalidationPerContextProject.put(ctxPrj, new HashMap<Context, List<Context> > () );
            }
            if(mContextDevalidationPerContextProject.get(ctxPrj) != null) {
                if(!mContextDevalidationPerContextProject.get(ctxPrj).containsKey(contextSelect)) {
                    lContextToDevalidate=new ArrayList<Context>();
                    mContextDevalidationPerContextProject.get(ctxPrj).put(contextSelect,lContextToDevalidate);
                } else {
                    lContextToDevalidate = mContextDevalidationPerContextProject.get(ctxPrj).get(contextSelect);
                }
                lContextToDevalidate.add(ContextDevalidated);
            }
        }
        
        
        
        public List<Context> getContextsValidatedOnSelect(Context contextSelect) {
            if(!mContextValidation.containsKey(contextSelect)) {
                return new ArrayList<Context>();
            }
            return mContextValidation.get(contextSelect);
        }
        
        public List<Context> getContextsValidatedOnSelectPerContextProject(String ctxPrj, Context contextSelect) {
            if(mContextValidationPerContextProject.get(ctxPrj) != null) {
                if(!mContextValidationPerContextProject.get(ctxPrj).containsKey(contextSelect)) {
                    return new ArrayList<Context>();
                }
                return mContextValidationPerContextProject.get(ctxPrj).get(contextSelect);
            } else {
                return new ArrayList<Context>();
            }
        }
        
        public List<Context> getContextsDevalidatedOnSelect(Context contextSelect) {
            if(!mContextDevalidation.containsKey(contextSelect)) {
                return new ArrayList<Context>();
            }
            return mContextDevalidation.get(contextSelect);
        }
        
        public List<Context> getContextsDevalidatedOnSelectPerContextProject(String ctxPrj,Context contextSelect) {
            if(mContextDevalidationPerContextProject != null && mContextDevalidationPerContextProject.get(ctxPrj) != null) {
                if(!mContextDevalidationPerContextProject.get(ctxPrj).containsKey(contextSelect)) {
                    return new ArrayList<Context>();
                }
                return mContextDevalidationPerContextProject.get(ctxPrj).get(contextSelect);
            } else {
                return new ArrayList<Context>();
            }
          
        }
        
        /**
         * Reverse lookup: returns the contexts whose selection validates contextSelect.
         */
        public List<Context> getContextsValidatorOnSelect(Context contextSelect) {
            List<Context> lValidator=new ArrayList<Context>();
            for (Context lValidatorContext:mContextValidation.keySet()) {
                if (mContextValidation.get(lValidatorContext).contains(contextSelect)) {
                    lValidator.add(lValidatorContext);
                }
            }
            return lValidator;
        }
        
        public List<Context> getContextsValidatorOnSelectPerContextProject(String ctxPrj,Context contextSelect) {
            List<Context> lValidator=new ArrayList<Context>();          
            if(mContextValidationPerContextProject.get(ctxPrj) != null) {
                for (Context lValidatorContext : mContextValidationPerContextProject.get(ctxPrj).keySet()) {
                    if (mContextValidationPerContextProject.get(ctxPrj).get(lValidatorContext).contains(contextSelect)) {
                        lValidator.add(lValidatorContext);
                    }
                }
                return lValidator;
            } else {
                return lValidator;
            }
        }
        
        
        
    }
    
    // Splits declared for this IP, each one giving a way to select it
    private List<ContextSplit> mSplitContexts=new ArrayList<ContextSplit>();
    /**
     * Kept apart from mSplitContexts. Lookups such as getSplitContainingIP and
     * getContextsContainingIP use only mSplitContexts.
     */
    private HashMap<String,List<ContextSplit>> mSplitContextsPerContextProject = new HashMap<String, List<ContextSplit>>();

    public ContextAllowed(IP ip) {
        mIP=ip;
        mExplicitContextDefinition=false;   // false if no explicitlly set = target is everywhere
        mNeedHideContexts=false;
    }
    
    /**
     * Retrieve the CouplingGroupName
     * @return coupling group name
     */
    public String getCouplingGroupName() {
        return mCouplingGroupName;
    }

    /**
     * Set the CouplingGroupName
     * @param CouplingGroupName coupling group name
     */
    public void setCouplingGroupName(String CouplingGroupName) {
        this.mCouplingGroupName = CouplingGroupName;
    }
    
    
    /**
     * IDMAService IPs never get a semaphore. Others get one on a multi-context MCU, or once the
     * context-selected semaphore has been created.
     */
    public boolean hasSemaphore() {
        // no semaphore defined for IDMA service (IDMA_M0, IDMA_M4, ..), we use DMA
        if (mIP instanceof IDMAService) {
            return false;
        }
        
        // if only one context we can have only one split in this context
        // so no interest to generate peripheral selection semaphore
        // unless the IP is defined in several context
        if ( (mIP.getMcu().getContexts().size() > 1) || ( mSemaphoreContextSelected != null ) ) {
            return true;
        }
        
        // no multi context for this MCU....
        return false;
    }
    
    public void setNeedHideContext(Boolean needHideContexts){
        mNeedHideContexts= needHideContexts;
    }
    
    public Boolean getNeedHideContext() {
        return mNeedHideContexts;
    }
    
    
    public boolean isExplicitContextDefinition() {
        return mExplicitContextDefinition;
    }

    public void setExplicitContextDefinition(boolean ExplicitContextDefinition) {
        this.mExplicitContextDefinition = ExplicitContextDefinition;
    }
  
    /**
     * Retrieve the current split defining the IP in one or several contexts (generaly one)
     * (the current IP may belong to several contexts but the content of the contexts
     * are restricted to the contexts correspondigs to at least one split).
     * @return split found or null
     */
    public ContextSplit getSplitContainingIP() {
        // The first split, in creation order, with a context containing the IP wins.
        for(ContextSplit lContextSplit: mSplitContexts) {
            for(Context lContext:lContextSplit.getContexts()) {
                if (lContext.getIPs(false).contains(mIP)) {
                    return lContextSplit;
                }
            }
        }
        return null;
    }
    
    
    /**
     * Retrieve all the contextual defined for the current Ip
     * @return list of contexts
     */
    public List<Context> getContextsContainingIP() {
        // The set removes contexts listed in several splits. The order of the returned list is not
        // defined.
        HashSet<Context> contextList = new HashSet<Context>();
        for(ContextSplit lContextSplit: mSplitContexts) {
            for(Context lContext:lContextSplit.getContexts()) {
                if (lContext.getIPs(false).contains(mIP)) {
                    contextList.add(lContext);
                }
            }
        }
        return new ArrayList<Context>(contextList);
    }
    
    public List<Context> getSelectableContexts() {
        
        // Collect all contexts which are defined in at least 
        // one of the splits
        HashSet<Context> contextList = new HashSet<Context>();
        for(ContextSplit lContextSplit: mSplitContexts) {
            contextList.addAll(lContextSplit.getContexts());
        }
        return new ArrayList<Context>(contextList);
    }

    
    /**
     * Retrieve a reference to a ContextSplit dedicated
     * to a context 
     * @param context
     * @param targetContextSplit is not null the ContextSplit which must be find amonng all the split
     * @return the matchin split if found or null
     */
    public ContextSplit getContextSplit(Context context,ContextSplit targetContextSplit) {
        for(ContextSplit lContextSplit: mSplitContexts) {
            // A null targetContextSplit searches every split.
            if (targetContextSplit!=null && !targetContextSplit.equals(lContextSplit)) {
                    continue;// not context where to search
            }
            for(Context lContext:lContextSplit.getContexts()) {
                if (lContext.equals(context)) {
                    return lContextSplit;
                }
            }
        }
        return null;
    }
    
    public void setActiveSplit(ContextSplit pContextSplit) {
        for(ContextSplit curContextSplit: mSplitContexts) {
            // Compares by reference. Passing null deactivates every split.
            curContextSplit.setActiveSplit(curContextSplit == pContextSplit);
        }
    }
    
    public ContextSplit getActiveSplit() {
        for(ContextSplit curContextSplit: mSplitContexts) {
            if (curContextSplit.isActiveSplit()) {
                return curContextSplit;
            }
        }
        return null;
    }
    
    public List<ContextSplit> getSplits(){
        return mSplitContexts;
    }
    
    public HashMap<String,List<ContextSplit>> getSplitsPerContextProject(){
        return mSplitContextsPerContextProject;
    }
    
    /**
     * No check for an existing split with the same name.
     */
    public ContextSplit createSplit(String name) {
        
        ContextAllowed.log.debug("Creating Split "+name);
        ContextSplit lContextSplit=new ContextSplit(name,mIP);
        mSplitContexts.add(lContextSplit);
        return lContextSplit;
    }
    
    public ContextSplit createSplitPerContextProject(String contextProject, String name) {
        
        ContextAllowed.log.debug("Creating Split "+name+" for ContextProject " + contextProject);
        List<ContextSplit> contextSplitList = mSplitContextsPerContextProject.get(contextProject);
        if (contextSplitList == null) {
            contextSplitList = new ArrayList<ContextAllowed.ContextSplit>();
        }
        ContextSplit lContextSplit=new ContextSplit(name,mIP);
        contextSplitList.add(lContextSplit);
        mSplitContextsPerContextProject.put(contextProject, contextSplitList);
        return lContextSplit;
    }
    
    public void removeContextSplit(ContextSplit ctxSplit) {
        // Null clears every split, which removes the IP from all contexts of this object.
        if (ctxSplit == null) {
            ContextAllowed.log.debug("Removing all Split from "+mIP.getInstanceName());
            mSplitContexts.clear();
        } else {
            ContextAllowed.log.debug("Removing Split "+ctxSplit.getName()+" from "+mIP.getInstanceName());
            mSplitContexts.remove(ctxSplit);
        }
    
    }
    /**
     * Indicates if the IP could de moved from one Context to its equivalent ine
     * an other context.
     * This is the case if IP is allowed somewhere and an other context (in at least one split)
     * This is not the case if IP allowed only in on context in only one split
     * @return true is movable
     */
    public boolean isMovable() {
        List<ContextSplit> lContextSplits=getSplits();
        // Movable unless there is exactly one split holding exactly one context. No splits at all
        // counts as movable.
        if (lContextSplits.size()==1 && lContextSplits.get(0).getContexts().size()==1) {
                return false;
        }
        return true;
    }

    
    /**
     * Return true if the IP is selected on a non secure Trustzone contex (OtherCPU
     * context with no trustzone are considered as a non secure Context)
     */
    public boolean isSelectedOnNonSecureTZContext()  {
        List<Context> lContexts = getContextsContainingIP();
        // Exactly one context is required. Zero or several give false.
        if (lContexts.size() == 1) {
            // sub IP are selected on 0 contexts (SD4 or FDCAN_CAL)
            if (lContexts.get(0).isNonSecureTZContext()) {
                return true;
            }
        }
        return false;
            
    }
    
    /**
     * Return true if the IP is explicitly defined in secure and non secure 
     * context (which is possible only using syntax EXCLUDE_MODE_CONTEXT).
     * Differenciation between explicit and price defined must be done using
     * 'ctx.isExplicitContextDefinition()' attribute).
     * 
     * Note that Sub-IP are generaly not defined in the "LL" for a MCU with TZ so this
     * method return always false if the Sub IP does not have any explicit context defnied.
     * ((so use CubeCore object instead of the IP_Instance object if you need the mainIP corenamme))
     * 
     * @return true if the IP is selected in secure and non secure context
     */
    public boolean isSharedInSecuAndNonSecure()  {
        List<Context> lContexts = getContextsContainingIP();
        
        // Exactly two contexts are required, one secure and one not, both on the same core.
        if (lContexts.size() != 2) {
            return false;
        }
        
        int nbSec=0;
        for(Context lContext:lContexts) {
            if (lContext.isSecure()) {
                nbSec++;
            }
        }
        if (nbSec==1 && lContexts.get(0).getCoreName().equals(lContexts.get(1).getCoreName())) {
            return true;
        }
        return false;
            
    }
    
    /**
     * Compute if an IP will be configured at platform generation or selected
     * 
     * @return true if  peripheral will be selected
     */
    public boolean isSelected()  {
        
        // Return true if only one context on the MCU (like other middleware
        // how know how to handle them internally)
        if (mIP.getMcu().getContexts().size() <= 1) {
            return true;
        } else {
            List<ContextSplit> lContextSplits=this.getSplits();
            for(ContextSplit lContextSplit:lContextSplits) {
                List<Context> lContestList=lContextSplit.getContexts();
                for(Context lContext:lContestList  ) {
                    if(lContext.isIPSelected(mIP)) {
                        this.updateParser();
                        return true;
                    } 
                }

            }
            // Not selected if none of the context containing this IP are actually selected
            this.updateParser();
            return false;
        }
    }
    
    public boolean isSelectable() {
        // check if the variable is allowed on only on context
        // If this is the case, it is FORCED !!
        List<ContextSplit> lContextSplits=this.getSplits();
        // Not selectable if any split has all its contexts forced. A split with no contexts counts
        // as all forced, so it also makes the IP unselectable.
        for(ContextSplit lContextSplit:lContextSplits) {
            List<Context> lContestList=lContextSplit.getContexts();
            boolean lAllContextForcedInThisContextSplit=true;                
            for(Context lContext:lContestList  ) {
                if(!lContext.isForcedContext(mIP)) {
                    lAllContextForcedInThisContextSplit=false;
                    break;
                }
            } 
            if(lAllContextForcedInThisContextSplit) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Check if the user wish to call HAL to initialize a peripheral
     * 
     * @return true if initialize must be generated
     *  
     *         Rules are :
     *         - the peripheral is allowed at the same time in  2 contexts (or more)
     *         - each of the context allowing this peripheral is a CUBE context
     */
    public boolean isInitializedChooseNeeded() {
        // A NOINIT split containing the IP never needs an initializer choice.
        ContextSplit lContextSplit = getSplitContainingIP();
        if (lContextSplit!=null) {
            if (lContextSplit.isWithoutInitializer()) {
                return false;
            }
        } 
        
        int curHALContext=0;
        for (Context lContext:getContextsContainingIP()) {
            // Any context whose gen type is not "CUBE" (case-sensitive) gives false. Two or more
            // CUBE contexts are needed for true.
            if (!lContext.getGenType().equals("CUBE")) {
                return false;
            }
            curHALContext++;
        }
        if (curHALContext>1) {
            return true;
        }
        return false;
        
    }
   
    /**
     * Clear the cache of the parser linked to the IP
     */
    protected void updateParser() {
        
        if (mIP.parser==null) {
            return;
        }
        
        mIP.parser.clearCache();
    }
    
    /**
     * return a true if enclosing variable shares the same context 
     * (at least one in common) with the current variable
     * @param ip IP to compare with
     * @return true if at least one context is shared
     */
    public boolean sameContext(IP ip) {
        // A null IP counts as sharing a context. The mono-context test uses the other IP's MCU.
        if (ip==null) {
            return true;
        }
        
        // mono-context MCU 
        if (ip.getMcu().getContexts().size() <= 1 ) {
            return true;
        }
        
        // At least one context in common return true
        for (Context lContext:getContextsContainingIP() ) {
            ContextAllowed targetContextAllowed = ip.getContextAllowed();
            if (targetContextAllowed.getContextsContainingIP().contains(lContext)) {
                return true;
            }
        }
        
        // Not in common
        return false;
        
    }
    
    
    /**
     * Retrieve the unique context short name of the IP
     * @return context name or empty string if the MCU :
     *          - is not a multicontext MCU,
     *          - the peripheral is defined on several context ()
     */
    public String getUniqueContextShortName() {
        // Only exactly one MCU context returns "" here. An MCU with no contexts goes on to the
        // checks below.
        if (mIP.getMcu().getContexts().size() == 1) {
            return "";
        }
        
        List<Context> lContexts = getContextsContainingIP();
        if (lContexts.size() != 1) {
            return "";
        }
        
        return lContexts.get(0).getShortName();
    }
    
    /**
     * Add Forced context to the IP context splits after
     * loading users config
     */
    public void CompleteLoadConfig() {
        // Each forced context of every split gets the IP added if it does not already hold it.
        for(ContextSplit lContextSplit:getSplits()) {
            for (Context lContext:lContextSplit.getForcedContexts()) {
                if (!lContext.getIPs(false).contains(mIP)) {
                    lContext.addIP(mIP, false);
                }
            }
        }
    }

    /**
     * Set by every replaceContextNaming call. Read it right after that call.
     */
    boolean noIPOwnerForReplaceContextNaming=false;
    
    /**
     * Add a context suffixe to the parameter if required (generaly used for semaphores)
     * On a single context MCU the name is not changed.
     * "$context" is replaced by the context suffixe of the IP instance name, or by the
     * unique context short name of the IP; if none is found an error is logged.
     * "$noContext" is removed and marks the parameter as having no IP owner.
     * 
     * @param semaphoreName
     */
    String replaceContextNaming(String semaphoreName) {
        
        Mcu mcu = mIP.getMcu();
        
        if (semaphoreName.contains("$context")) {

            
            String contextNameToSet="";
            
            boolean isMultiContext = mcu.getContexts().size() > 1;
            
            if (isMultiContext) {
                
                // Step 1 check if context name is already attached to IP_Instance_Name
                for(Context lContext:mcu.getContexts()) {
                   String uniqueContextShortName ="_"+lContext.getShortName();
                   if(mIP.getInstanceName().endsWith(uniqueContextShortName)){
                       contextNameToSet=uniqueContextShortName;
                       break;
                   }
                }
                if(contextNameToSet.isEmpty()) {
                    contextNameToSet = getUniqueContextShortName();
                    if(!contextNameToSet.isEmpty())
                        contextNameToSet="_"+contextNameToSet; 
                }
                
                if(contextNameToSet.isEmpty()) {
                    // The error is only logged; "$context" is still replaced, with "".
                    log.error("RefParamter "+semaphoreName+" defined for a non Contextualized IP instance ("+mIP.getInstanceName()+") instead of (eg FATFS_M4)");
                }
            }
            // On a single-context MCU "X$context" becomes "X". On a multi-context MCU with
            // instance "FATFS_M4" it becomes "X_M4".
            semaphoreName=semaphoreName.replace("$context", contextNameToSet);
        } 
            
        // Reset on every call, so the flag reflects only the last name processed.
        noIPOwnerForReplaceContextNaming=false;
        if (semaphoreName.contains("$noContext")) {
            semaphoreName=semaphoreName.replace("$noContext", "");
            noIPOwnerForReplaceContextNaming=true;
        }
            
        return semaphoreName;
    }

    boolean isNoIPOwnerAfterReplaceContextNaming() {
        return noIPOwnerForReplaceContextNaming;
    }
    
    /**
     * Keep only the selected context, thos which are not containing the IP are removed
     * @param pContextsToKeep
     * @return  true if the peripheral is kept, false if removed
     */
    boolean keepOnlyTheseContexts(List<Context> pContextsToKeep) {
        
        // Names are built only when debug logging is on, which is the only place they are used.
        String keptContextNames="";
        if (log.isDebugEnabled()) {
            String sep="";
            for(Context lContext:pContextsToKeep) {
                keptContextNames+=sep+lContext.getName();
                sep=", ";
            }
        }

        boolean foundIPContext=false;
        // When exactly one context is kept, it becomes the initializer context of every split that
        // contains it. With two or more kept contexts, no initializer is set here.
        Context initializerContext=pContextsToKeep.size()==1?pContextsToKeep.get(0):null;
        // Work on copies of the split list and of each context list, because removeContext and
        // removeContextSplit below change the lists being walked.
        List<ContextSplit> lContextSplitsCopy=new ArrayList<>(this.getSplits()); // make copy to avoid concurrent modification
        for(ContextSplit lContextSplit:lContextSplitsCopy) {
            List<Context> lContextsCopy=new ArrayList<>(lContextSplit.getContexts()); // make copy to avoid concurrent modification
            boolean foundContext=false;
            for(Context lContext:lContextsCopy) {

                if (pContextsToKeep.contains(lContext)) {
                    foundContext=true;
                    foundIPContext=true;
                    if (initializerContext !=null) {
                        // If only one context...It should be an Initializer context
                        lContextSplit.setActiveSplit(true);
                        // forceAddIp must come before setInitializerContext: that setter returns
                        // false and leaves the initializer unchanged when the context does not yet
                        // contain the IP.
                        initializerContext.forceAddIp(mIP);
                        lContextSplit.setInitializerContext(initializerContext);
                    }
                } else {
                    lContextSplit.removeContext(lContext);
                }
                
            }
            // A split with none of its contexts kept is removed.
            if (!foundContext) {
                // no more context for this split..remove it
                this.removeContextSplit(lContextSplit);
            }
        }
        
        if (!foundIPContext) {
            ContextAllowed.log.debug("Removing "+mIP.getName()+" : not allowed in context(s) "+keptContextNames);
            // Remove IP to avoid generation of unwished MCU management
            this.removeContextSplit(null);
            return false;
        }
        return true;
    }

    /**
     * Only on a multi-context MCU: removes the IP from each context where it is actually set,
     * except the default and forced contexts of its split.
     */
    void resetDefault() {
        List<Context> lContextList = mIP.getMcu().getContexts();
        if (lContextList.size() >1) {
            for(Context lContext:lContextList) {
                boolean lCanBeUnselected=false;
                if (lContext.mIPsActuallySet.contains(mIP)) {
                    lCanBeUnselected = true;
                    ContextSplit lContextSplit=getContextSplit(lContext, null);
                    // cannot unselect a DefaultContext
                    if (lContextSplit.mDefaultContexts.contains(lContext)) {
                        lCanBeUnselected=false;
                    } else if (lContextSplit.mForcedContexts.contains(lContext)) {
                        lCanBeUnselected=false;
                    }
                }
                if (lCanBeUnselected) {
                    lContext.removeIP(mIP, true);
                }
            }
        }
        
    }
  
}
