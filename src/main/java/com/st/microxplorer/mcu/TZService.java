package com.st.microxplorer.mcu;

import com.st.components.util.CommandLineManager;
import com.st.microxplorer.mxsystem.MxSystem;

import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TZService extends Service
{
  final static Logger log= LogManager.getLogger(TZService.class.getName());
	/**
	 * Runs when the class loads, while tzDatabase is still null, so the constructor guard passes.
	 * The database is static and shared by every TZService.
	 */
	private static TZdatabase tzDatabase=TZdatabase.getInstance();
	public final static boolean TZ_SECURE = true;
	public final static boolean TZ_NOSECURE = false;
	public final static boolean TZ_PRIVILEGE = true;
	public final static boolean TZ_NOPRIVILEGE = false;
   	private final static String trueString = "true";
   	private final static String falseString = "false";
   	private final static String otherString = "other";
	private static final class TZdatabase {
	   private final HashMap<String, Boolean> secureStatus;
	   private final HashMap<String, Boolean> privilegeStatus;

	   TZdatabase() {
		   secureStatus = new HashMap<String, Boolean>();
		   privilegeStatus = new HashMap<String, Boolean>();
		   // Any later direct construction finds the field already set and throws, so getInstance
		   // is the only way to obtain the instance.
		   if (tzDatabase != null) {
			   throw new RuntimeException("Use getInstance() method to get the single instance of this class.");
		   }
	   }
	   //reset of database
	   public void resetDB() {
		   secureStatus.clear();
		   privilegeStatus.clear();
	   }
		private static TZdatabase getInstance() {
            if (tzDatabase == null) {
            	tzDatabase = new TZdatabase();
            }
            return tzDatabase;
        }
		//Method to add an IP resource, Gpio, Rcc in the database to know if one is secured or not
		//The resource name is not the IP name but the main bloc name : USART , RCC, GPIO etc
		private void addSecureResource(String resource, boolean secure) {
		      secureStatus.put(resource, secure);
	    }
	   //Return the secure status of the ip or the pin
	   //"true" if resource is secure by the CPU
	   //"false" if resource is not secure by the CPU
	   //"other" if no status stored in the database
	   private String getResourceSecureStatus(String resource){
		   String status = "";
		   if(secureStatus.containsKey(resource))
		   {
			   // The map only receives autoboxed primitives, so get never returns null here and
			   // unboxing cannot fail.
			   status = secureStatus.get(resource) ? "true" : "false";
		   }
		   else
		   {
			   //unknown return other
			   status = "other";
		   }
		   return status;
	   }
		//Method to add an IP resource, Gpio, Rcc in the database to know if one is privileged or not
		//The resource name is not the IP name but the main bloc name : USART , RCC, GPIO etc
		private void addPrivilegeResource(String resource, boolean privilege) {
		      privilegeStatus.put(resource, privilege);
	    }
	   //Return the privilege status of the ip or the pin
	   //"true" if resource is privileged
	   //"false" if resource is not privileged
	   //"other" if no status stored in the database
	   private String getResourcePrivilegeStatus(String resource){
		   String status = "";
		   if(privilegeStatus.containsKey(resource))
		   {
			   status = privilegeStatus.get(resource) ? "true" : "false";
		   }
		   else
		   {
			   //unknown return other
			   status = "other";
		   }
		   return status;
	   }
	}
  
   public TZService(String serviceName, String instance, String version) {
		super(serviceName, instance, version);
		// Creating any TZService clears the shared database, dropping every status added through
		// an earlier instance.
		tzDatabase.resetDB();
		initCommands();
	}

   /**
    * TZ set &lt;resource&gt; secure|nonsecure|privileged|unprivileged, TZ show &lt;resource&gt;: the
    * database, from the command line (it is shared by every TZService).
    */
   private void initCommands() {
	   CommandLineManager.addCommand("TZ set", "TZ set <resource> secure|nonsecure|privileged|unprivileged : mark a resource (USART, GPIO, a pin...)", 2, args -> {
		   switch (args[1]) {
		   case "secure", "nonsecure" -> addSecureResource(args[0], args[1].equals("secure"));
		   case "privileged", "unprivileged" -> addPrivilegeResource(args[0], args[1].equals("privileged"));
		   default -> {
			   MxSystem.output().printError("Expected secure, nonsecure, privileged or unprivileged");
			   return false;
		   }
		   }
		   return show(args[0]);
	   });
	   CommandLineManager.addCommand("TZ show", "TZ show <resource> : whether a resource is secure and privileged", 1, args -> show(args[0]));
   }

   private boolean show(String resource) {
	   if (mcu == null)
		   return false;
	   MxSystem.output().printMessage(resource + ": " + (isResourceSecured(resource) ? "secure" : "non-secure") + ", "
			   + (isResourcePrivileged(resource) ? "privileged" : "unprivileged"));
	   return true;
   }
   
   public void addSecureResource(String resource, boolean secure) {
	   tzDatabase.addSecureResource(resource, secure);
   }
  
   public boolean isResourceSecured(String resource) {
	boolean	status=false;
  	// The status string is never null, so switching on it cannot throw.
  	switch (tzDatabase.getResourceSecureStatus(resource)) {
  	case trueString :
		status = true;
    	break;
  	case falseString :
		status = false;
    	break;
  	case otherString :
  	// With no stored status, a name matching an IP gives false and a name matching a pin gives
  	// true. The pin check runs last, so it wins when both match; a name matching neither gives
  	// false.
  	default :
		if(mcu.getIP(resource)!=null)
			status = false;
  		if(mcu.getPin(resource)!=null)
  			status = true;
    	break;
  	}
  	return status;
   }
   public void addPrivilegeResource(String resource, boolean privilege) {
	   tzDatabase.addPrivilegeResource(resource, privilege);
   }
  
   public boolean isResourcePrivileged(String resource) {
	boolean	status=false;
  	// Unlike the secure check, a missing privilege entry is never looked up on the MCU; it always
  	// means not privileged.
  	switch (tzDatabase.getResourcePrivilegeStatus(resource)) {
  	case trueString :
		status = true;
    	break;
  	case falseString :
  	case otherString :
  	default :
		status = false;
    	break;
  	}
  	return status;
   }
   //In case of control by MMT we only want to control the MPC parameters (except the lock and NAND ones)
   @Override public boolean isControlledByMMT(RefParameter pParameter)
   {
	  // With MMT control off, no parameter is controlled. With it on, a null parameter stands for
	  // the service as a whole and gives true.
	  if (!mIsControlledByMMT)
	  {
	    return false;
	  }
	  if(pParameter==null)
	  {
		  return mIsControlledByMMT;
	  }
      // "MPC" and "NAND" are matched case sensitive, "LOCK" in any case.
      if (pParameter.getName().startsWith("MPC") && !pParameter.getName().toUpperCase().contains("LOCK")
       	  && !pParameter.getGroup().contains("NAND"))
 
       {
	     return true;
	   }
	  	  
	   return false;
   }

	@Override public boolean checkEnable() {
		Mode modeGTZC = getMode("GTZC_Enable");
		if (mcu.getTrustZoneAvailable() == true) {
			//Test if the enable TZ is activated and if the current IP is S
			if ((mcu.getTrustZoneEnable() == true) && ("GTZC_S"
					.equals(this.getInstanceName()))) {
				log.debug("unique choice without disable");
				modeGTZC.setSubModeLogicOperator("XORRADIO");
				modeGTZC.setRemoveDisable(true);
			} else {
				log.debug("change propose multiple choice with disable");
				modeGTZC.setSubModeLogicOperator("XOR");
				modeGTZC.setRemoveDisable(false);
			}
			if(mcu.getTrustZoneEnable() == true)
			{
				IP GTZC_S = mcu.getIP("GTZC_S");
				IP GTZC_NS = mcu.getIP("GTZC_NS");
				if (GTZC_NS != null) {
					if (isControlledByMMT()) {
						//initialized if no mode is set yet
						if(GTZC_NS.getAllModesSet().isEmpty())
						{
							//set all the available modes
							for (Mode m : GTZC_NS.getAvailableModes()) {
								m.setMode();
							}
						}
						//copy the MPCBB area privilege parameters from the S instance to the NS instance
						Map<String, String> ParamValues = GTZC_S.getCurrentParameterValues();
						for (String param : ParamValues.keySet()) {
							if (param.startsWith("MPCBB") && param.contains("Area") && param.contains("Privilege")) {
								// The first failed copy returns false at once. Parameters already
								// copied stay set, GTZC_NS keeps its previous MMT flag, and
								// super.checkEnable is skipped.
								if (GTZC_NS.setParameterValueNoFire(param, ParamValues.get(param)) == false) {
									log.error("Failed in setting "+ mcu.getIP("GTZC_NS").getInstanceName()+" parameter "+param+" with the value "+ ParamValues.get(param));
									return false;
								}
							}
						}
						GTZC_NS.setControlledByMMT(true);
					} else {
						GTZC_NS.setControlledByMMT(false);
					}
				}
			}
		}
		return super.checkEnable();
	}
   
  


}
