/*
 * Loads the boot ROM family constraints and checks the current MCU's configuration against its
 * family's faulty states. load must succeed before any lookup, because getFamily iterates the
 * loaded families. reset drops the MCU and the families and unloads the loader.
 * verifyBootRomFaultyStates visits each boot device present as an IP and merges the results of
 * verifyBootRomFaultyStatesPerBootDevice. That method evaluates outer and inner conditions through
 * the MCU's LogicalParser and returns formatted diagnostics and notes, keyed by MSG_ERROR_i and
 * MSG_INFO_i.
 */
package com.st.microxplorer.mcu.bootrom;

import com.st.components.util.ValuesMap;
import com.st.microxplorer.mcu.ContextProject;
import com.st.microxplorer.mcu.IP;
import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.mcu.bootrom.BootRomFamilies.BootDevice;
import com.st.microxplorer.mcu.bootrom.BootRomFamilies.Family;
import com.st.microxplorer.mcu.bootrom.BootRomFamilies.FaultyState;
import com.st.microxplorer.util.LogicalParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class BootRomManager {
	private static final Logger LOGGER = LogManager.getLogger(BootRomManager.class);

	private List<Family> families;
	
	private Mcu currentMCU;

	public BootRomManager(Mcu mcu) {
		currentMCU = mcu;
	}
	
	/**
	 * Succeeds only when the loader reports success and yields a non-null family list. If the
	 * loader fails, families is left unchanged.
	 */
	public boolean load() {
		boolean loaded = BootRomConstraintsLoader.load();
		
		if (loaded) {
			families = BootRomConstraintsLoader.getAllFamilies();

			if (families == null) {
				loaded = false;
			}
		}
		
		return loaded;
	}
	
	/**
	 * Afterwards this instance has no MCU, so every method that reads the MCU throws until a new
	 * manager is built.
	 */
	public void reset() {
		this.currentMCU = null;
		this.families = null;
		BootRomConstraintsLoader.unload();
	}	

	/**
	 * Exact, case-sensitive match; returns null for an unknown family. Requires a prior successful
	 * load.
	 */
	public Family getFamily(final String family) {
		for (Family currentFamily : families) {
			if (currentFamily.getName().equals(family)) {
				return currentFamily;
			}
		}
		return null;
	}
	
	/* ##########################################################################
	# * Description
	# * Return all faulty states for a given MCU family and a given contextProjectName
	# * ########################################################################### */
	public List<FaultyState> getAllFaultyStatesByFamily(String familyName, String scopeName) {
		// Keeps states whose scope is "all" or equals scopeName. For example, with scopes "all",
		// "A" and "B" and scopeName "A", the first two are kept. Returns null for an unknown
		// family, and a state with no scope attribute throws.
		Family searchFamily = getFamily(familyName);
		
		if (searchFamily != null)
		{
			List<FaultyState> fsList = searchFamily.getFaultyStates().getFaultyStates();
			
			return fsList.stream().filter(c -> c.getScope().equals("all") ||
						(!c.getScope().equals("all") && c.getScope().equals(scopeName))).collect(Collectors.toList());
		}
		else
		{
			return null;
		}
	}
	
	
	/* ##########################################################################
	# * Description
	# * Interpret all faulty states for a given MCU family and a given contextProjectName
	# * by calling verifyBootRomFaultyStatesPerBootDevice and returns a list of boot ROM diagnostic messages. 
	# * ########################################################################### */
	public HashMap<String,String> verifyBootRomFaultyStates() {
		HashMap<String,String> verificationFeedbackAllBootDevices = new HashMap<String,String>();
		String currentMcuFamilyName;
		
		// get mcu family of the current project
		currentMcuFamilyName = currentMCU.getFamily();
		
		// Requires the MCU's family to exist in the loaded data.
		Family currentFamily = getFamily(currentMcuFamilyName);
		
		for (BootDevice bootDevice : currentFamily.getAllBootDevices())
		{
			// Boot devices that are not instantiated as IPs on this MCU are skipped.
			IP ipInstance = this.currentMCU.getIP(bootDevice.getInstanceName());
			
			if (ipInstance == null) {
				continue;
			}

			// failure analyse
			HashMap<String,String> verificationFeedback = new HashMap<String,String>();
			verificationFeedback = verifyBootRomFaultyStatesPerBootDevice(bootDevice.getInstanceName());
			// Per-device maps reuse the keys MSG_ERROR_i and MSG_INFO_i, so for an equal key the
			// later device's value replaces the earlier one.
			verificationFeedbackAllBootDevices.putAll(verificationFeedback);
		}
		return verificationFeedbackAllBootDevices;
	}
	
	
	/* ##########################################################################
	# * Description
	# * Interpret all faulty states for a given MCU family and a given contextProjectName.
	# * ########################################################################### */
	public HashMap<String,String> verifyBootRomFaultyStatesPerBootDevice(String ipName) {
		// Remembers every diagnostic already recorded, so the same text from several states or
		// device pairs is keyed only once.
		ArrayList<String>           verificationFeedback = new ArrayList<String>();
	    HashMap<String,String>      listMsg = new HashMap<String, String>();
		String                      currentMcuFamilyName;
		
		// get mcu family of the current project
		currentMcuFamilyName = currentMCU.getFamily();
		
		// get context project & scope 
		ContextProject context = currentMCU.getContextProject();
		String contextProjectName = context.getName();
		
		Family currentFamily = getFamily(currentMcuFamilyName);
		
		// The context project name serves as the scope name when selecting faulty states.
		List<FaultyState> allFaultyStates = getAllFaultyStatesByFamily(currentMcuFamilyName, contextProjectName);

		// get expression evaluation parser
		LogicalParser parser = currentMCU.getParser();
		
		String innerLoopDiag = null;
		String noteInnerLoop = null;
		
		// boot devices involved in each faulty state, comma separated
		Map<FaultyState, String> faultStatusMap = new HashMap<>();
				
		// The argument only decides whether evaluation runs. ipName is then reassigned to each
		// boot device in turn, so the loops cover every family boot device present on the MCU.
		if (currentFamily.isABootDevice(ipName)) {
			List<BootDevice> bootDevicesList = currentFamily.getAllBootDevices();
			// i is a faulty state's position in allFaultyStates, incremented once per state.
			// Message keys therefore tie a message to its state, and a later put for the same
			// state overwrites. For example, two different diagnostics for state 2 leave only the
			// last in MSG_ERROR_2.
			int i=0;
			for( FaultyState fs:allFaultyStates) {
				faultStatusMap.put(fs, "");				
				LOGGER.debug("[MP25_BootROM_Management] Evaluating the faulty states for IP '" + ipName + "'");
				
				for (BootDevice ipBootDevice : bootDevicesList) {	
					ipName = ipBootDevice.getInstanceName();
					IP ipInstance = this.currentMCU.getIP(ipName);

					if (ipInstance == null)
					{
						continue;
					}
					

					// Substring test on the comma-separated device list for this state: an outer
					// device already named in that list is not evaluated again.
					if (!faultStatusMap.get(fs).contains(ipName)) {		
						try {
					        LOGGER.debug("[MP25_BootROM_Management] --------------------- Processing faulty state '" + fs.getName() + "'. Family '" + currentMcuFamilyName + "'");
					        LOGGER.debug("[MP25_BootROM_Management] -------------------------------------------------------------------------- ");
					        
					        // check on outer loop conditions (boot device type + expression)
					        
					        // => check on boot device type (a faulty state can be applied to "any" or at least one specific type of boot devices)
					        String outerBootDeviceType = fs.getOuterLoop().getBootDeviceType();		
							// A null, empty or "all" type accepts any device; otherwise the outer
							// device's type must match exactly.
							if (outerBootDeviceType != null && !outerBootDeviceType.isEmpty() && 
									!outerBootDeviceType.equals("all") && !outerBootDeviceType.equals(ipBootDevice.getType())) {
								continue;
							}
	
							// check on OuterLoop expression
							
							boolean outerLoopExprEval = false;
						
							String outerLoopExpr = fs.getOuterLoop().getCondition().getExpression();
							// replace "$IpInstance" with the boot device name
							 outerLoopExpr  = outerLoopExpr.replace("$IpInstance", ipName);
		
							// Any parser result above zero counts as true. The outer device's IP
							// is the evaluation context.
							outerLoopExprEval = parser.evaluate(outerLoopExpr, ipInstance, null) > 0;
							
							LOGGER.debug("[MP25_BootROM_Management] OuterLoop condition, (\"" + outerLoopExpr + "\") = " + outerLoopExprEval);
							if (outerLoopExprEval) {
								try {
				                    // Each outer and inner instance name is added once to the
				                    // shared ValuesMap before the expressions that use it are
				                    // evaluated.
				                    if (!ValuesMap.contains(ipName)) {
				                        ValuesMap.add(ipName);
				                    }
		
				                    for (BootDevice bootDevice : bootDevicesList)
				                    {
					                    if (!ValuesMap.contains(bootDevice.getInstanceName())) {
					                        ValuesMap.add(bootDevice.getInstanceName());
					                    }
					                    
				       					String innerLoopExpr = "";
	
					                	// check on boot device type (a faulty state can be applied to "any" or at least one specific type of boot devices)
				       					String innerBootDeviceType = fs.getOuterLoop().getInnerLoop().getBootDeviceType();
										// Same type rule as the outer filter, applied to the inner
										// device.
										if (innerBootDeviceType != null && !innerBootDeviceType.isEmpty() && !innerBootDeviceType.equals("all") && !innerBootDeviceType.equals(bootDevice.getType())) {
											continue;
										}
		
										innerLoopExpr = fs.getOuterLoop().getInnerLoop().getCondition().getExpression();
					                	
										innerLoopDiag = fs.getOuterLoop().getInnerLoop().getDiagnostic();	
										LOGGER.debug("[MP25_BootROM_Management] Inner loop diag (\"" + innerLoopDiag + "\") = " + innerLoopDiag);

										// "$IpInstanceOuter" and "$IpInstanceInner" must be
										// replaced before "$IpInstance", which is a prefix of
										// both. Reversing the order would turn "$IpInstanceOuter"
										// into "SDMMC1Outer".
										innerLoopExpr = innerLoopExpr.replace("$IpInstanceOuter", ipName);									
										innerLoopDiag = innerLoopDiag.replace("$IpInstanceOuter", ipName);
										
										LOGGER.debug("[MP25_BootROM_Management] Current bootdevice for internal loop = '" + bootDevice.getInstanceName() + "'");
								
										innerLoopExpr = innerLoopExpr.replace("$IpInstanceInner", bootDevice.getInstanceName());
										innerLoopDiag = innerLoopDiag.replace("$IpInstanceInner", bootDevice.getInstanceName());
											
										innerLoopExpr = innerLoopExpr.replace("$IpInstance", ipName);
										innerLoopDiag = innerLoopDiag.replace("$IpInstance", ipName);
										
										boolean innerLoopExprEval = parser.evaluate(innerLoopExpr, currentMCU.getIP(ipName), null) > 0;
										LOGGER.debug("[MP25_BootROM_Management] Inner loop condition (\"" + innerLoopExpr + "\") = " + innerLoopExprEval);
	
										if (innerLoopExprEval) {
											// The first hit starts the list with the outer
											// instance name, then adds the inner device's name
											// unless the two are equal ignoring case; later hits
											// append the inner name. For example, outer "A" with
											// inner names "B" then "C" gives "A, B", then "A, B,
											// C".
											if (faultStatusMap.get(fs).isEmpty()) {
												faultStatusMap.put(fs,ipName);
												if (!ipName.equalsIgnoreCase(bootDevice.getName())) {
													faultStatusMap.put(fs, faultStatusMap.get(fs) + ", " + bootDevice.getName());
												}
											} else {
												faultStatusMap.put(fs,faultStatusMap.get(fs) + ", " + bootDevice.getName());
											}
											if (!faultStatusMap.get(fs).isEmpty()) {
			                                	String diagnostic = innerLoopDiag;
				                                noteInnerLoop = fs.getOuterLoop().getInnerLoop().getNote();	
				                                // Diagnostic and note are format strings that
				                                // receive the device list. A bad specifier or a
				                                // missing note throws, and the catch below turns
				                                // that into MSG_ERROR_i.
				                                diagnostic=String.format(diagnostic,faultStatusMap.get(fs));
				                                noteInnerLoop=String.format(noteInnerLoop,faultStatusMap.get(fs));
				                                // An empty diagnostic is remembered but never keyed.
				                                if (!verificationFeedback.contains(diagnostic)) {
					                                verificationFeedback.add(diagnostic);
						                        	if(!diagnostic.isEmpty()) {
						                        		listMsg.put("MSG_ERROR_"+i,diagnostic);
						                        	}
				                                }
				                                // The note is added as MSG_INFO_i only when its
				                                // condition holds and the same text is not already a
				                                // value in the map.
				                                String noteInnerLoopExpr = fs.getOuterLoop().getInnerLoop().getNoteCondition().getExpression();
					                            boolean noteInnerLoopExprEval = parser.evaluate(noteInnerLoopExpr, currentMCU.getIP(ipName), null) > 0;
				                                if (noteInnerLoopExprEval) {
				                                	if(!listMsg.containsValue(noteInnerLoop)) {
				                                		listMsg.put("MSG_INFO_"+i,noteInnerLoop);
				                                	}
				                                }
											}
											LOGGER.debug("[MP25_BootROM_Management] Faulty State '" + fs.getName() + "' DETECTED");
											LOGGER.debug("[MP25_BootROM_Management] OuterLoop condition = OK");
											LOGGER.debug("[MP25_BootROM_Management] InnerLoop condition = OK");
											LOGGER.debug("[MP25_BootROM_Management] NoteInnerLoop condition = OK");
										} else {
											LOGGER.debug("[MP25_BootROM_Management] Faulty State '" + fs.getName() + "' is NOT DETECTED for boot device '" + ipName+"'");
											LOGGER.debug("[MP25_BootROM_Management] OuterLoop condition = OK");
											LOGGER.debug("[MP25_BootROM_Management] InnerLoop condition = NOK");
											continue;
										}
				                    }
	
								} catch(Exception ex) {
									LOGGER.error("", ex);
									verificationFeedback.add(ex.toString());
									listMsg.put("MSG_ERROR_"+i,ex.toString());									
								}
							} else {
								LOGGER.debug("[MP25_BootROM_Management] Faulty State '" + fs.getName() + "' is NOT DETECTED for boot device '" + ipName+"'");
								LOGGER.debug("[MP25_BootROM_Management] OuterLoop condition = NOK");
							}
						}
						catch(Exception ex) {
							LOGGER.error("", ex);
							verificationFeedback.add(ex.toString());
							listMsg.put("MSG_ERROR_"+i,ex.toString());							
						}
				}
			 }
			// Incremented whether or not the state was detected, so indices stay aligned with
			// allFaultyStates.
			i++;
		  }
		}
		// Empty when ipName is not a boot device of the family.
		return listMsg;
	}

	
	/* ##########################################################################
	# * Description
	# * check if the given "ipName" is a boot device regarding the MCU family of the current project. 
	# *
	# * ########################################################################### */
	public boolean IsABootDevice(String ipName) {
		// Requires a loaded family matching the MCU's family name exactly.
		return getFamily(currentMCU.getFamily()).isABootDevice(ipName);
	}
	
	/* ##########################################################################
	# * Description
	# * Interpret specific notes for a given MCU family and a given contextProjectName
	# * ########################################################################### */
	public HashMap<String,String> verifyBootRomNotesPerBootDevice(String ipName, HashMap<String,String> listMsg) {
		String currentMcuFamilyName;
		
		// get mcu family of the current project
		currentMcuFamilyName = currentMCU.getFamily();
		
		// get context project & scope 
		ContextProject context = currentMCU.getContextProject();
		String contextProjectName = context.getName();
		
		Family currentFamily = getFamily(currentMcuFamilyName);
			
		// get expression evaluation parser
		LogicalParser parser = currentMCU.getParser();
					
		if (currentFamily.isABootDevice(ipName)) {
			List<BootDevice> bootDevicesList = currentFamily.getAllBootDevices();
			for (BootDevice bootDevice : bootDevicesList) {

				// List of specific notes/recommendations
				if( bootDevice.getInstanceName().equals("OCTOSPI2") ) {
					listMsg.put("MSG_INFO", "OCTOSPI2 assignment in TF-A is not supported by OSTLinux");
				}
								
				if( bootDevice.getInstanceName().equals("OCTOSPI1") ) {
					listMsg.put("MSG_INFO_OCTOSPI1", "OCTOSPI1 assignment in MCUBoot is not supported by OSTLinux");
				}				
			}
		}

		return listMsg;
	}
}
