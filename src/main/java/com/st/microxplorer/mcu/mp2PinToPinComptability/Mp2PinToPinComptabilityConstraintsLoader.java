/*
 * Rewrites a loaded configuration's entries in place so they fit the currently selected part,
 * using per-category endpoint replacement maps and a signal-to-pins map, and records the IPs, pins
 * and pin signals that were lost or swapped. processMp2xPinToPinComptability first calls init,
 * which resets the collections, sets mConversionType and runs pre-checks that fix the OCTOSPI1
 * mode. It then sends every key once through a special-case handler or generic token replacement,
 * and finishes with postProcess and a .Locked cleanup. Handlers share mKey, mValue, mOldKey,
 * mOldValue and mConversionNeeded, so they only work inside that loop.
 * getPinToPinImportImpactedItems formats the results afterwards, and
 * buildAuthorizedCombinationsMatrix must run before the isPantherAuthorizedCpn checks.
 */
package com.st.microxplorer.mcu.mp2PinToPinComptability;

import com.st.microxplorer.db.ApiDbMcu;
import com.st.microxplorer.db.DbConfProperties;
import com.st.microxplorer.mcu.bootrom.BootRomFamilies;
import com.st.microxplorer.mxsystem.MxSystem;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBException;
import jakarta.xml.bind.Unmarshaller;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * One instance holds the rules loaded from XML, the report collections of the most recent
 * conversion and the working state of the entry being converted. init replaces the report
 * collections with new objects at the start of each accepted conversion.
 */
public class Mp2PinToPinComptabilityConstraintsLoader {

	private final Logger log = LogManager.getLogger(Mp2PinToPinComptabilityConstraintsLoader.class);
	
	private List<BootRomFamilies.Family> familiesList = new ArrayList<>();
	/**
	 * Root of the unmarshalled rules tree; it stays null until load unmarshals the XML
	 * successfully, and parsePinToPinCompatibilityRules returns it as it stands.
	 */
	private Mp2PinToPinRules mp2PinToPinRules = null;
    
    /**
     * load joins these parts after ApiDbMcu's database path and MCU path to form the file it
     * reads: folder name, a slash, then the XML file name.
     */
    private static final String RESOURCE_SEP = "/";
    private static final String RESOURCE_MP2_PIN_TO_PIN_COMPTABILITY_FOLDER = "MP2PinToPinCompatibility";
    private final String MP2_PIN_TO_PIN_COMPTABILITY_API_FILE_NAME = "MP2PinToPinCompatibility.xml";

    private String resourcePath = null;
    private boolean mLoaded = false;

	/**
	 * Lost signal name mapped to pin name mapped to the list of .Signal entry keys removed for
	 * that pin (one key per list). processNotSharedSignalIocEntry fills it; the exclusion branch
	 * of standardTokensReplacement, the .Locked cleanup and the report builder read it.
	 */
	private HashMap<String, HashMap<String, List<String>>> mSignalsNoMoreExistantOnPin = new HashMap<>();
    /**
     * Endpoints of the "ips" category with an empty replacement that were found in a Mcu.IP*
     * value; mLostPinsList does the same for "pins" in Mcu.Pin* values.
     */
    private HashSet<String> mLostIpsList = new HashSet<>();
    /**
     * Source endpoint mapped to its different, non-empty replacement, filled for "ips" in Mcu.IP*
     * values; mSwappedPinsList does the same for "pins" in Mcu.Pin* values.
     */
    private HashMap<String, String>mSwappedIpsList = new HashMap<>();
    private HashSet<String> mLostPinsList = new HashSet<>();
    private HashMap<String, String>mSwappedPinsList = new HashMap<>();
    /**
     * Message key mapped to a formatted message. Each build method writes only its own key, and an
     * empty source collection adds no key at all.
     */
    private HashMap<String, String> mLostItemsDuringPinToPinImport = new HashMap<>();
    /**
     * Working key and value of the entry being converted. Handlers edit them in place, while
     * mOldKey and mOldValue keep the entry as it was read, so the loop can tell whether anything
     * changed and the USB handler can compare the old key with the renamed one.
     */
    private String mKey = "";
    private String mValue = "";
    private String mOldKey = "";
    private String mOldValue = "";
    /**
     * Set by any handler that wants the entry written back; the main loop clears it before each
     * entry.
     */
    private boolean mConversionNeeded = false;
    /**
     * Holds mp21ToMp23, mp21ToMp25, mp23ToMp21, mp25ToMp21 or not_supported as set by
     * setConversionType. A source prefix that matches no case leaves the previous value, which is
     * the empty string on a first run.
     */
    private String mConversionType = "";
    
    /**
     * During a conversion both fields refer to the caller's configuration object.
     * mConfPropertiesTmp is only assigned just before the main loop, so handlers that use it are
     * valid only from that point on.
     */
    private DbConfProperties mConfProperties = null;
    private DbConfProperties mConfPropertiesTmp = null;
    
    /**
     * Holds an Octospi1ModeMode name in the mp23ToMp21 and mp25ToMp21 directions, or an
     * Octospi1ModeModeMp21 name in the mp21ToMp23 and mp21ToMp25 directions. It is a string so
     * that switches can match either set of names. initForOctospi1 must run first, because a
     * switch on a null string throws NullPointerException.
     */
    private String mOctospi1ModeMode;
    /**
     * Together with mIsOctospi1Enabled this makes createOctospi1AndMIp append the OCTOSPIM IP and
     * its pins only once per conversion, although it runs for every .IPs entry.
     */
    private boolean mOctospimCreated = false;
    boolean mIsOctospi1Enabled = false;
    
    private String IPS_XML_TAG = "ips";
    private String PINS_XML_TAG = "pins";
    /**
     * The category whose endpoints send standardTokensReplacement to its exclusion branch instead
     * of plain replacement.
     */
    private String SIGNAL_LOST_ON_PIN_XML_TAG = "signalLostOnPin";
    /**
     * The only package name for which either isPantherAuthorizedCpn overload can return true.
     */
    private String MP2X_PACKAGE_10X10 = "VFBGA361";
    
    /**
     * Each map pairs a ten-character source CPN prefix with the single target prefix it may
     * convert to, one map per direction. They stay empty until buildAuthorizedCombinationsMatrix
     * fills them.
     */
    HashMap<String, String> mAuthorizedCombinationsMp25ToMp21 = new HashMap<>();
    HashMap<String, String> mAuthorizedCombinationsMp21ToMp25 = new HashMap<>();
    HashMap<String, String> mAuthorizedCombinationsMp23ToMp21 = new HashMap<>();
    HashMap<String, String> mAuthorizedCombinationsMp21ToMp23 = new HashMap<>();
    
    public enum Mp2PinToPinSourceType{
		endPointOne,
		endPointTwo,
    };
    
    public enum ConversionType2 {
    	// Both swapped endpoints belong to same selected family
		endPointOne,
		// One endpoint does not belong to the selected family
		endPointTwo,
		
    }
    
    /**
     * preChecksFromMp25Mp23ToMp21 stores these names in mOctospi1ModeMode, based on the source's
     * VP_OCTOSPI1_VS_*.Mode entry. Later code matches the string names in switches, not the
     * constants.
     */
    public enum Octospi1ModeMode {
    	NotSet,
    	VP_OCTOSPI1_VS_hyperbus_Mode,
    	VP_OCTOSPI1_VS_octo_Mode,
    	VP_OCTOSPI1_VS_dual_Mode,
		VP_OCTOSPI1_VS_single_Mode,
		VP_OCTOSPI1_VS_dualsingle_Mode,
		VP_OCTOSPI1_VS_dualdual_Mode,
		VP_OCTOSPI1_VS_dualquad_Mode,
		
    }
    
    /**
     * getOctospi1Mode stores these names in mOctospi1ModeMode, based on the source's PD0.Mode.
     * createOctospi1AndMIp, processOctospi1ToOctospi1M2SpecificCase and postProcess then switch on
     * them.
     */
    public enum Octospi1ModeModeMp21 {
    	NotSet,
    	singleSpi_mode,
    	dualSpi_mode,
    	quadSpi_mode,
    	dualSingle_mode,
    	dualDual_mode,
    	dualQuad_mode,
    	octo_mode,
    	octods_mode,
    	hyperbus_mode
		
    }
    
	public List<BootRomFamilies.Family> getAllFamilies() {
		return familiesList;
	}
	
	public Mp2PinToPinRules getMp2PinToPinRules() {
		return mp2PinToPinRules;
	}

	/**
	 * Rebuilds each message from the current collections into mLostItemsDuringPinToPinImport and
	 * returns that field itself, not a copy. Categories with no content add no key, so callers see
	 * only what actually happened. Calling it again rewrites the same keys with strings built from
	 * the same collections.
	 */
	public HashMap<String, String> getPinToPinImportImpactedItems(){
		/* add lost ips list */
		buildLostItemList("MSG_PIN_TO_PIN LOST_IPS", mLostIpsList);
		/* add swapped ips list */
		buildSwappedItemList("MSG_PIN_TO_PIN SWAPPED_IPS", mSwappedIpsList);
		/* add lost pins list */
		buildLostItemList("MSG_PIN_TO_PIN LOST_PINS", mLostPinsList);
		/* add swapped pins list */
		buildSwappedItemList("MSG_PIN_TO_PIN SWAPPED_PINS", mSwappedPinsList);
	    /* add signals no more existant on pin */
		buildSignalsNoMoreExistantOnPinList("MSG_PIN_TO_PIN LOST_SIGNAL_ON_PIN", mSignalsNoMoreExistantOnPin);
		
		return mLostItemsDuringPinToPinImport;
	}
	
	/**
	 * Joins all items into one string under pinToPinOutputTabKey. The prefix is "Lost ips: " only
	 * for the LOST_IPS key and "Lost pins: " for any other key. For the set {A, B} and the
	 * LOST_IPS key the result is "Lost ips: A, B", with items in HashSet iteration order.
	 */
	private void buildLostItemList(String pinToPinOutputTabKey, HashSet<String> lostItems) {
		if (lostItems == null || lostItems.isEmpty())
			return;
		
		HashMap<String, String> lostItemsTmp = new HashMap<String, String> ();
		
		for (String lostItem : lostItems) {
			// The temporary map only ever holds this one key, so a null here marks the first item,
			// which gets the prefix instead of a separator.
			String currentLostItem = lostItemsTmp.get(pinToPinOutputTabKey);
			
			if (currentLostItem == null) {
				currentLostItem = (pinToPinOutputTabKey.equals("MSG_PIN_TO_PIN LOST_IPS")) ? "Lost ips: " : "Lost pins: ";
			}
			else {
			     if (!currentLostItem.isEmpty())
					 currentLostItem += ", ";
			}
			
			currentLostItem += lostItem;
			lostItemsTmp.put(pinToPinOutputTabKey, currentLostItem);
		}

		
		mLostItemsDuringPinToPinImport.putAll(lostItemsTmp);
	}
	
	/**
	 * Renders every pair as "{key-->value}". standardTokensReplacement fills these maps as source
	 * endpoint mapped to replacement, so the source name is on the left. For one pair A mapped to
	 * B under the SWAPPED_IPS key the text is "Swapped IPs: {A-->B}"; any other key gets the
	 * "Swapped pins: " prefix.
	 */
	private void buildSwappedItemList(String pinToPinOutputTabKey, HashMap<String, String> swappedItems) {
		if (swappedItems == null || swappedItems.isEmpty())
			return;
		
		HashMap<String, String> swappedItemsTmp = new HashMap<String, String> ();
		
		for (String newIP : swappedItems.keySet()) {
			
			String oldIp = swappedItems.get(newIP);
			String currentSwappedItem = swappedItemsTmp.get(pinToPinOutputTabKey);
			
			if (currentSwappedItem == null) {
				currentSwappedItem = (pinToPinOutputTabKey.equals("MSG_PIN_TO_PIN SWAPPED_IPS")) ? "Swapped IPs: " : "Swapped pins: ";
			}else {
			     if (!currentSwappedItem.isEmpty())
			    	 currentSwappedItem += ", ";
			}
				
			currentSwappedItem += "{" + newIP + "-->" + oldIp + "}";
			swappedItemsTmp.put(pinToPinOutputTabKey, currentSwappedItem);
		}
		
		mLostItemsDuringPinToPinImport.putAll(swappedItemsTmp);
	}
	
	/**
	 * Inverts signal mapped to pin mapped to entries into pin mapped to a set of signals, then
	 * renders one line, e.g. "Lost signal on pin: P1 ==> {S1, S2}, P2 ==> {S3}". Pins and signals
	 * appear in HashMap and HashSet iteration order, and only the pin and signal names are kept.
	 */
	private void buildSignalsNoMoreExistantOnPinList(String pinToPinOutputTabKey, HashMap<String, HashMap<String, List<String>>> lostSignalsPerPin) {
		if (lostSignalsPerPin == null || lostSignalsPerPin.isEmpty())
			return;
		
		HashMap<String, HashSet<String>> lostSignalsPerPinTmp = new HashMap<String, HashSet<String>> ();
		HashMap<String, String> lostItemsTmp = new HashMap<String, String> ();
		
         for (String lostItemKey: lostSignalsPerPin.keySet()) {

    		 HashMap<String, List<String>> lostItemValue = lostSignalsPerPin.get(lostItemKey);
    		 for (String key: lostItemValue.keySet()) {
    			 // Several signals can be lost on the same pin, so the set is reused when it
    			 // exists and created on the first signal for that pin.
    			 HashSet<String> pinsAssociatedToLostSignals = lostSignalsPerPinTmp.get(key);
    			 if (pinsAssociatedToLostSignals == null) {
    				 pinsAssociatedToLostSignals = new HashSet<String> ();
    			 }
    			 pinsAssociatedToLostSignals.add(lostItemKey);
    			 lostSignalsPerPinTmp.put(key, pinsAssociatedToLostSignals);
    		 }
         }
         
         if (!lostSignalsPerPinTmp.keySet().isEmpty()) {
        	 
        	 String currentLostItem = "";
        	 
      		 boolean firstPin = true;
      		 for (String key: lostSignalsPerPinTmp.keySet()) {
      			boolean firstSignalPerPin = true;
      			
      			if (firstPin) {
      				currentLostItem = "Lost signal on pin: ";
      				firstPin = false;
      			}else {
      				currentLostItem += ", ";
      			}
      			
      			currentLostItem += key + " ==> ";
      			
      			for (String currentLostSignalPerPin: lostSignalsPerPinTmp.get(key)) {
      				if (firstSignalPerPin) {
      					currentLostItem += "{";
      					firstSignalPerPin = false;
      				}
      				else {
      					currentLostItem += ", ";
      				}
      				
      				currentLostItem += currentLostSignalPerPin;
      			}
      			// Every pin's set holds at least one signal, so the opening brace has always been
      			// written before this closing one.
      			currentLostItem += "}";
      		 }
      		 lostItemsTmp.put(pinToPinOutputTabKey, currentLostItem);
      		 
         	 mLostItemsDuringPinToPinImport.putAll(lostItemsTmp);
         }
		
	}
	
	/**
	 * For a non-SharedAnalog .Signal entry of pinName, checks whether the entry's value is a
	 * signal in pinToPinCompatibilityMapOnSignal whose comma-separated pin list names this pin. If
	 * so, it removes the entry from the configuration and records signal, pin and key. Example:
	 * map {S: "PA1,PA2"}, key "PA1.Signal", value "S" removes PA1.Signal and records S -> PA1 ->
	 * [PA1.Signal]. List items are compared as they are, so "PA1, PA2" with a space would not
	 * match PA2.
	 */
	private void processNotSharedSignalIocEntry(HashMap<String, String> pinToPinCompatibilityMapOnSignal, String pinName) {
		 // This single-element list holds the current key and is shared by every record made
		 // during this call.
		 List<String> associatedIocEntries = new ArrayList<String>();
		 associatedIocEntries.add(mKey);
		 String signalIocEntrySuffix = ".Signal";
		 String sharedSignalIocEntry = "SharedAnalog";
		 
		 if (!mKey.contains(sharedSignalIocEntry)) { 
			 if (mKey.endsWith(signalIocEntrySuffix)) {
					
				 if (mKey.startsWith(pinName)) {
					 
					 if (mKey.endsWith(signalIocEntrySuffix)) {
			 	    	 for (String signalNoMoreExistantOnPin : pinToPinCompatibilityMapOnSignal.keySet()) {
			 		    	 String pinsList = pinToPinCompatibilityMapOnSignal.get(signalNoMoreExistantOnPin);
			 		    	 String [] pinsListTable = pinsList.split(",");
			 		    	 for (String pinNameTmp: pinsListTable) {
			 		    		 if ((signalNoMoreExistantOnPin.equals(mValue)) &&  (pinName.equals(pinNameTmp))) {
			 		    			mConfPropertiesTmp.remove(mKey);
			 		    			
									// The pin is merged into any pin map stored earlier for the
									// same signal, so every pin processed for a signal is kept.
									mSignalsNoMoreExistantOnPin.computeIfAbsent(signalNoMoreExistantOnPin, s -> new HashMap<String, List<String>>()).put(pinName, associatedIocEntries);
								 }
			 		     }
			 	    	}
			 	     }
			 	 }
			 }
		 }
	}
	
	/**
	 * Applies one category's endpoint map to the current entry. Only the first endpoint, in
	 * HashMap iteration order, that renames the key or else occurs in the value is applied, because
	 * each match breaks out. A key match with a non-empty replacement skips the value branch for
	 * this category. An empty
	 * replacement means the endpoint has no counterpart: the value is left as is, and the endpoint
	 * is recorded as lost for "ips" on Mcu.IP* entries or "pins" on Mcu.Pin* entries. A different
	 * non-empty replacement is recorded as swapped.
	 */
	private void standardTokensReplacement(HashMap<String, String> lExtractAllPinToPinCompatibleEndPoints, String category, HashMap<String, String> pinToPinCompatibilityMapOnSignal, String pinName) {	
		for (String endPoint : lExtractAllPinToPinCompatibleEndPoints.keySet()) {
			// KEY
			if (mKey.contains(endPoint) && !lExtractAllPinToPinCompatibleEndPoints.get(endPoint).isEmpty()) {
				// String.replace substitutes every occurrence of the endpoint text in the key. For
				// example, endpoint "X1" with replacement "Y1" turns key "X1.Mode" into "Y1.Mode".
				mKey = mKey.replace(endPoint, lExtractAllPinToPinCompatibleEndPoints.get(endPoint));
				// Runs only after a key rename, because the USB handlers compare the renamed mKey
				// with mOldKey and adjust mValue at the same time.
				processUsb3drVersusUsbOtgHsSpecificCase();
				mConversionNeeded = true;
				break;
			}
			
			// VALUE
			if (mValue.contains(endPoint)) {
				
				if (!category.equals(SIGNAL_LOST_ON_PIN_XML_TAG)) {
					// non exclusion case
					String newValue = lExtractAllPinToPinCompatibleEndPoints.get(endPoint);
					if (!newValue.isEmpty()) {
						mValue = mValue.replace(endPoint, newValue);
					}
					
					// Lost and swapped tracking covers only Mcu.IP* and Mcu.Pin* entries, and only
					// when the category matches the kind of entry. An "ips" endpoint found in a
					// Mcu.Pin value is replaced but not reported.
					if (mKey.startsWith("Mcu.IP")) {
						// manage lost ips list	and swapped ips list			
	    				if (newValue.isEmpty()) {
							switch (category) {
							case "ips":
								mLostIpsList.add(endPoint);
								break;
							default:
								break;
							}
	    				}else if (!newValue.isEmpty() && !newValue.equals(endPoint)) {
	    					switch (category) {
							case "ips":
								mSwappedIpsList.put(endPoint, newValue);
								break;
							default:
								break;
							}
	   					}
					}else if (mKey.startsWith("Mcu.Pin")) {
						if (newValue.isEmpty()) {
							switch (category) {
							case "pins":
								mLostPinsList.add(endPoint);
								break;
							default:
								break;
							}
						
	    				}else if (!newValue.isEmpty() && !newValue.equals(endPoint)) {
	    					switch (category) {
							case "pins":
								mSwappedPinsList.put(endPoint, newValue);
								break;
							default:
								break;
							}
	   					}
					}

				}else if (pinToPinCompatibilityMapOnSignal != null) {
					// exclusion case
					for (String signalName: pinToPinCompatibilityMapOnSignal.keySet()) {
						// Exclusion branch: the value is replaced only if it equals a signal in
						// the map that processNotSharedSignalIocEntry has already recorded for
						// this same pin, and the replacement is non-empty. For entries that are
						// not .Signal entries pinName is empty, so nothing changes.
						if (signalName.equals(mValue)) {
							for (String lostSignal: mSignalsNoMoreExistantOnPin.keySet()) {
								if (lostSignal.equals(mValue)) {
									for (String lostSignalPin : mSignalsNoMoreExistantOnPin.get(lostSignal).keySet()) {
										if (!pinName.isEmpty()) {
											if ((pinName.equals(lostSignalPin)) && (!lExtractAllPinToPinCompatibleEndPoints.get(endPoint).isEmpty())) {
												mValue = mValue.replace(endPoint, lExtractAllPinToPinCompatibleEndPoints.get(endPoint));
											}
										}
									}
								}
							}
						}
					}
				}
				
				// Set even when the value stayed the same, for example with an empty replacement.
				// The write-back test in the main loop then rewrites the entry, because its key
				// still exists.
				mConversionNeeded = true;
				break;
			}
		}
		
	}

	/**
	 * Chooses the USB mapping by conversion direction; not_supported or an empty type leaves the
	 * value unchanged.
	 */
	private void processUsb3drVersusUsbOtgHsSpecificCase() {
		switch (mConversionType) {
		case "mp23ToMp21":
		case "mp25ToMp21":
			processUsb3drToUsbOtgHsSpecificCase();
			break;
		case "mp21ToMp23":
		case "mp21ToMp25":
			processUsbOtgHsToUsb3drSpecificCase();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Used on mp23ToMp21 and mp25ToMp21, and only when the key has just been renamed from
	 * USB3DR_DM/DP.Mode to OTG_HSDM/DP.Mode. Both USB2 and USB3 variants map to one external-PHY
	 * value, e.g. Device_mode_USB3 becomes External_Phy_Device; other values pass through.
	 */
	private void processUsb3drToUsbOtgHsSpecificCase() {
		if (mOldKey.equals("USB3DR_DM.Mode") && mKey.equals("OTG_HSDM.Mode") || mOldKey.equals("USB3DR_DP.Mode") && mKey.equals("OTG_HSDP.Mode")) {
			switch (mValue) {
			case "Host_mode_USB2":
			case "Host_mode_USB3":
				mValue = "External_Phy_Host";
				break;
			case "Device_mode_USB2":
			case "Device_mode_USB3":
				mValue = "External_Phy_Device";
				break;
			case "Dual_Role_mode_USB2":
			case "Dual_Role_mode_USB3":
				mValue = "Ext_Phy_OTG/Dual-Role-Device-TypeC";
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Used on mp21ToMp23 and mp21ToMp25 and keyed on the renamed key. USB3DR_TXRTUNE.Mode takes
	 * its value from OTG_HSDM.Mode, so it follows the DM mode. That entry must exist, or
	 * get(...).toString() throws NullPointerException. Renamed entries keep their old key, so
	 * OTG_HSDM.Mode still holds its source value when it is read here.
	 */
	private void processUsbOtgHsToUsb3drSpecificCase() {
		if (mKey.equals("USB3DR_DM.Mode") || mKey.equals("USB3DR_DP.Mode") || mKey.equals("USB3DR_TXRTUNE.Mode")){
			String lValue = mValue;
			if (mKey.equals("USB3DR_TXRTUNE.Mode")) {
				lValue = mConfPropertiesTmp.get("OTG_HSDM.Mode").toString();
			}
			switch (lValue) {
			case "External_Phy_Host":
				mValue = "Host_mode_USB2";
				break;
			case "External_Phy_Device":
				mValue = "Device_mode_USB2";
				break;
			case "Ext_Phy_OTG/Dual-Role-Device-TypeC":
				mValue = "Dual_Role_mode_USB2";
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Chooses the OCTOSPI rewrite by direction; the main loop sends here every entry whose key or
	 * value contains OCTOSPI and that was not caught by the earlier tests.
	 */
	private void processOctospi1M2VersusOctospi1SpecificCase() {
		switch (mConversionType) {
		case "mp23ToMp21":
		case "mp25ToMp21":
			processOctospi1M2ToOctospi1SpecificCase();
			break;
		case "mp21ToMp23":
		case "mp21ToMp25":
			processOctospi1ToOctospi1M2SpecificCase();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Used on mp23ToMp21 and mp25ToMp21. Signal values lose the port form, so OCTOSPIM_P1_CLK
	 * becomes OCTOSPI1_CLK. Port mode values map to single-port names, and the PD0 pin (for the
	 * octo port also PD2) carries the overall mode taken from mOctospi1ModeMode.
	 */
	private void processOctospi1M2ToOctospi1SpecificCase() {
		if (mKey.endsWith(".Signal") && (mValue.startsWith("OCTOSPIM_P"))) {
			mValue = mValue.replace("OCTOSPIM_P", "OCTOSPI");
			mConversionNeeded = true;
		}else if (mKey.endsWith(".Mode") && (mValue.startsWith("OCTOSPI"))){
			switch (mValue) {
			case "OCTOSPI1_Port1_NCS1":
				mValue = "OCTOSPI1_NCS1";
				mConversionNeeded = true;
				break;
			// Every pin of the octo port becomes OCTOSPI1_IO_Octo. In hyperbus and octo modes, PD0
			// or PD2 gets the mode name instead. In dual-quad mode only PD0 gets dual_quad_mode,
			// and PD2 keeps OCTOSPI1_IO_Octo.
			case "OCTOSPI1_Port1Octo":
				mValue = "OCTOSPI1_IO_Octo";
				if (mKey.startsWith("PD0.") || (mKey.startsWith("PD2."))) {
					switch (mOctospi1ModeMode) {
					case "VP_OCTOSPI1_VS_hyperbus_Mode":
						mValue = "hyperbus_mode";
			  			break;
					case "VP_OCTOSPI1_VS_octo_Mode":
						mValue = "octo_mode";
			  			break;
					case "VP_OCTOSPI1_VS_dualquad_Mode":
						// "PD0.Mode" must be processed
						if (mKey.startsWith("PD0.")) {
							mValue = "dual_quad_mode";
						}
					  	break;
					default:
			  			break;
					}
				}
        		mConversionNeeded = true;
				break;
			// Only PD0 is rewritten to single_mode. Other pins keep OCTOSPI1_Port1Single, and
			// mConversionNeeded stays false for them.
			case "OCTOSPI1_Port1Single":
				if (mKey.startsWith("PD0.")) {
					mValue = "single_mode";
					mConversionNeeded = true;
				}
				break;
			// In dual-single mode, PD4 or PD5 becomes OCTOSPI1_IO_Dual. PD0, PD8 and PD9 are then
			// written straight into the configuration as clock, IO4 and IO5, and these writes
			// repeat with the same values for both pins. In any other mode only PD0 becomes
			// dual_mode.
			case "OCTOSPI1_Port1Dual":
				switch (mOctospi1ModeMode) {
				case "VP_OCTOSPI1_VS_dualsingle_Mode":
					// "PD4.Mode" or "PD5.Mode" must be processed
					if ( mKey.startsWith("PD4.") || mKey.startsWith("PD5.") ) {
						mValue = "OCTOSPI1_IO_Dual";
						// PD0 (OCTOSPI1_CLK)
						mConfPropertiesTmp.setProperty("PD0.GPIOParameters", "PinAttribute");
						mConfPropertiesTmp.setProperty("PD0.Mode", "dual_single_mode");
						mConfPropertiesTmp.setProperty("PD0.Signal", "OCTOSPI1_CLK");
						// PD8 (OCTOSPI1_IO4)
	                    mConfPropertiesTmp.setProperty("PD8.GPIOParameters", "PinAttribute");
	                    mConfPropertiesTmp.setProperty("PD8.Mode", "OCTOSPI1_IO_Dual");
						mConfPropertiesTmp.setProperty("PD8.Signal", "OCTOSPI1_IO4");
						// PD9 (OCTOSPI1_IO5)
						mConfPropertiesTmp.setProperty("PD9.GPIOParameters", "PinAttribute");
						mConfPropertiesTmp.setProperty("PD9.Mode", "OCTOSPI1_IO_Dual");
						mConfPropertiesTmp.setProperty("PD9.Signal", "OCTOSPI1_IO5");
						
						mConversionNeeded = true;
					}
					break;
				default:
					if (mKey.startsWith("PD0.")) {
						mValue = "dual_mode";
						mConversionNeeded = true;
					}
					break;
				}
				break;
			// Same pattern as the dual port: dual-dual mode writes dual_dual_mode on PD0 plus PD8
			// and PD9 when PD4 or PD5 is seen, and any other mode sets only PD0 to quad_mode.
			case "OCTOSPI1_Port1Quad":
				switch (mOctospi1ModeMode) {
				case "VP_OCTOSPI1_VS_dualdual_Mode":
					// "PD4.Mode" or "PD5.Mode" must be processed
					if ( mKey.startsWith("PD4.") || mKey.startsWith("PD5.") ) {
						mValue = "OCTOSPI1_IO_Dual";
						// PD0 (OCTOSPI1_CLK)
						mConfPropertiesTmp.setProperty("PD0.GPIOParameters", "PinAttribute");
						mConfPropertiesTmp.setProperty("PD0.Mode", "dual_dual_mode");
						mConfPropertiesTmp.setProperty("PD0.Signal", "OCTOSPI1_CLK");
						// PD8 (OCTOSPI1_IO4)
	                    mConfPropertiesTmp.setProperty("PD8.GPIOParameters", "PinAttribute");
	                    mConfPropertiesTmp.setProperty("PD8.Mode", "OCTOSPI1_IO_Dual");
						mConfPropertiesTmp.setProperty("PD8.Signal", "OCTOSPI1_IO4");
						// PD9 (OCTOSPI1_IO5)
						mConfPropertiesTmp.setProperty("PD9.GPIOParameters", "PinAttribute");
						mConfPropertiesTmp.setProperty("PD9.Mode", "OCTOSPI1_IO_Dual");
						mConfPropertiesTmp.setProperty("PD9.Signal", "OCTOSPI1_IO5");
						
						mConversionNeeded = true;
					}
					break;
				default:
					if (mKey.startsWith("PD0.")) {
						mValue = "quad_mode";
						mConversionNeeded = true;
					}
					break;
				}
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Used on mp21ToMp23 and mp21ToMp25. For .Signal entries of PD0 to PD9, the pin's own .Mode
	 * entry decides the rewrite, so that entry must exist. Most signals just swap OCTOSPI1_ for
	 * OCTOSPIM_P1_, while CLK, NCLK and DQS also write PD0, PD1 or PD2 and, for CLK, the virtual
	 * pin entries. .Mode values become port names based on mOctospi1ModeMode from getOctospi1Mode.
	 */
	private void processOctospi1ToOctospi1M2SpecificCase() {
		if (mKey.endsWith(".Signal")) {
			
			if (mKey.startsWith("PD0.") || mKey.startsWith("PD1.") ||
                mKey.startsWith("PD2.") || mKey.startsWith("PD3.") || mKey.startsWith("PD4.") ||
                mKey.startsWith("PD5.") || mKey.startsWith("PD6.") || mKey.startsWith("PD7.") ||
                mKey.startsWith("PD8.") || mKey.startsWith("PD9.")) {
				
				// Derives the sibling mode key, e.g. "PD3.Signal" gives "PD3.Mode".
				String lKey = mKey.substring(0, mKey.length() - ".Signal".length());
				lKey += ".Mode";
				// Reads the live configuration, so it sees any value already written earlier in
				// the same loop. toString throws if the pin has no .Mode entry.
				String octospi1ModeModeIocEntry  = mConfPropertiesTmp.get(lKey).toString();
				switch (mValue) {
				case "OCTOSPI1_CLK":
					// CLK moves to the P1 form in every mode. Hyperbus and dual-quad also set PD0
					// to the octo port and write the virtual pin that holds the mode.
					switch (octospi1ModeModeIocEntry) {
					case "hyperbus_mode":
						mValue = mValue.replace("OCTOSPI1_", "OCTOSPIM_P1_");
		    			mConversionNeeded = true;
		    			
		    			mConfPropertiesTmp.setProperty("PD0.GPIOParameters", "PinAttribute");
						mConfPropertiesTmp.setProperty("PD0.Mode", "OCTOSPI1_Port1Octo");
						mConfPropertiesTmp.setProperty("PD0.Signal", "OCTOSPIM_P1_CLK");
						mConfPropertiesTmp.setProperty("VP_OCTOSPI1_VS_hyperbus.Mode", "hyperbus_mode");
						mConfPropertiesTmp.setProperty("VP_OCTOSPI1_VS_hyperbus.Signal", "OCTOSPI1_VS_hyperbus");
						break;
					case "dual_quad_mode":
						mValue = mValue.replace("OCTOSPI1_", "OCTOSPIM_P1_");
		    			mConversionNeeded = true;
		    			
		    			mConfPropertiesTmp.setProperty("PD0.GPIOParameters", "PinAttribute");
						mConfPropertiesTmp.setProperty("PD0.Mode", "OCTOSPI1_Port1Octo");
						mConfPropertiesTmp.setProperty("PD0.Signal", "OCTOSPIM_P1_CLK");
						mConfPropertiesTmp.setProperty("VP_OCTOSPI1_VS_octo.Mode", "dual_quad_mode");
						mConfPropertiesTmp.setProperty("VP_OCTOSPI1_VS_octo.Signal", "OCTOSPI1_VS_octo");
						break;
					default:
		    			mValue = mValue.replace("OCTOSPI1_", "OCTOSPIM_P1_");
		    			mConversionNeeded = true;
						break;
					}
					break;
				case "OCTOSPI1_NCLK":
					// NCLK is converted only when PD1's mode is nclk_enable; otherwise value and
					// mConversionNeeded stay as read.
					switch (octospi1ModeModeIocEntry) {
					case "nclk_enable":
						mValue = "OCTOSPIM_P1_NCLK";
		    			mConversionNeeded = true;
		    			
		    			mConfPropertiesTmp.setProperty("PD1.GPIOParameters", "PinAttribute");
						mConfPropertiesTmp.setProperty("PD1.Mode", "OCTOSPI1_Port1_NCLK");
						mConfPropertiesTmp.setProperty("PD1.Signal", "OCTOSPIM_P1_NCLK");
						break;
					default:
						break;
					}
					break;
				case "OCTOSPI1_DQS":
					// DQS is converted only in octods or hyperbus mode, and then PD2 is also set
					// to the octo port with the P1 DQS signal.
					switch (octospi1ModeModeIocEntry) {
					case "octods_mode":
					case "hyperbus_mode":
		    			mValue = mValue.replace("OCTOSPI1_", "OCTOSPIM_P1_");
		    			mConversionNeeded = true;
		    			
		    			mConfPropertiesTmp.setProperty("PD2.GPIOParameters", "PinAttribute");
						mConfPropertiesTmp.setProperty("PD2.Mode", "OCTOSPI1_Port1Octo");
						mConfPropertiesTmp.setProperty("PD2.Signal", "OCTOSPIM_P1_DQS");
						break;
					default:
						break;
					}
					break;
				default:
	    			mValue = mValue.replace("OCTOSPI1_", "OCTOSPIM_P1_");
	    			mConversionNeeded = true;
					break;
				}
				
			}else {
				// Replace "OCTOSPI1_" by "OCTOSPIM_P1_"
				// Except if the key is "VP_OCTOSPI1_VS_dual.Signal" and the value is "OCTOSPI1_VS_dual"
				if (mValue.startsWith("OCTOSPI1_") && !(mKey.equals("VP_OCTOSPI1_VS_dual.Signal") && mValue.equals("OCTOSPI1_VS_dual"))) {
					mValue = mValue.replace("OCTOSPI1_", "OCTOSPIM_P1_");
	    			mConversionNeeded = true;
				}
				
			}
		}else if (mKey.endsWith(".Mode")) {
			// IO_Octo and NCS1 map directly. IO[1:0], IO[3:0] and IO_Dual depend on the mode, e.g.
			// OCTOSPI1_IO_Dual in dualQuad_mode becomes OCTOSPI1_Port1Quad. Any other combination
			// keeps its value and leaves mConversionNeeded false.
			switch (mValue) {
			case "OCTOSPI1_IO_Octo":
				mValue = "OCTOSPI1_Port1Octo";
				mConversionNeeded = true;
				break;
			case "OCTOSPI1_NCS1":
				mValue = "OCTOSPI1_Port1_NCS1";
				mConversionNeeded = true;
				break;
			case "OCTOSPI1_IO[1:0]":
				switch (mOctospi1ModeMode) {
				case "singleSpi_mode":
					mValue = "OCTOSPI1_Port1Single";
					mConversionNeeded = true;
					break;
				case "dualSpi_mode":
					mValue = "OCTOSPI1_Port1Dual";
					mConversionNeeded = true;
					break;
				default:
					break;
				}
				break;
			case "OCTOSPI1_IO[3:0]":
				switch (mOctospi1ModeMode) {
				case "quadSpi_mode":
					mValue = "OCTOSPI1_Port1Quad";
					mConversionNeeded = true;
					break;
				default:
					break;
				}
				break;
			case "OCTOSPI1_IO_Dual":
				switch (mOctospi1ModeMode) {
				case "dualSingle_mode":
					mValue = "OCTOSPI1_Port1Dual";
					mConversionNeeded = true;
					break;
				case "dualDual_mode":
					mValue = "OCTOSPI1_Port1Quad";
					mConversionNeeded = true;
					break;
				case "dualQuad_mode":
					mValue = "OCTOSPI1_Port1Quad";
					mConversionNeeded = true;
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Runs on mp21ToMp23 and mp21ToMp25 once per .IPs entry, with mValue holding that list. The
	 * first list that mentions OCTOSPI1 enables the step. It reads the mode from PD0.Mode, appends
	 * ",OCTOSPIM" to every context list that contains OCTOSPI1, and appends the IP at index
	 * Mcu.IPNb and two virtual pins at Mcu.PinsNb, raising each count. mOctospimCreated stops a
	 * repeat for later lists.
	 */
	private void createOctospi1AndMIp() {
		if (mConversionType.equals("mp21ToMp23") || mConversionType.equals("mp21ToMp25")) {
			if (!mIsOctospi1Enabled && mValue.contains("OCTOSPI1")) {
				mIsOctospi1Enabled = true;
			}
			
			if (mIsOctospi1Enabled && !mOctospimCreated) {
				getOctospi1Mode();
				// get octospi1 assigned contexts
				List<String> lOctospi1AssignedContexts = octospi1AssignedContexts();
				// New entries (OCTOSPIM)
				String ipNbFromIoc = "";
				Integer ipNbr = -1;
				String pinNbFromIoc = "";
				Integer pinNbr = -1;
				String ctxName = "";
				String listIpsPerContextEntry = "";
				String ipsValue = "";
				
				switch (mOctospi1ModeMode) {
				// The cases differ only in the first virtual pin name; postProcess writes the
				// matching Mode and Signal entries after the main loop.
				case "singleSpi_mode":
					// add OCTOSPIM to all assigned contexts
					for (String octospi1Context : lOctospi1AssignedContexts) {
						ctxName = octospi1Context;
						listIpsPerContextEntry = ctxName + ".IPs";
						ipsValue = mConfProperties.getProperty(listIpsPerContextEntry);
						ipsValue += ",OCTOSPIM";
						mConfProperties.setProperty(listIpsPerContextEntry, ipsValue);
					}

					// IP
					ipNbFromIoc = mConfProperties.getProperty("Mcu.IPNb");
					// With Mcu.IPNb "5" the IP is written to Mcu.IP5 and the count becomes "6".
					// Integer.valueOf throws NumberFormatException if the count is missing or not
					// numeric.
					ipNbr = Integer.valueOf(ipNbFromIoc);
					mConfProperties.setProperty("Mcu.IP" + ipNbFromIoc, "OCTOSPIM");
					ipNbr++;
					mConfProperties.setProperty("Mcu.IPNb", ipNbr.toString());
					// PIN 1 (VP_OCTOSPI1_VS_dual)
					pinNbFromIoc = mConfProperties.getProperty("Mcu.PinsNb");
					pinNbr = Integer.valueOf(pinNbFromIoc);
					mConfProperties.setProperty("Mcu.Pin" + pinNbFromIoc, "VP_OCTOSPI1_VS_dual");
					pinNbr++;
					mConfProperties.setProperty("Mcu.PinsNb", pinNbr.toString());
					// PIN 2 (VP_OCTOSPIM_VS_IO)
					pinNbFromIoc = mConfProperties.getProperty("Mcu.PinsNb");
					pinNbr = Integer.valueOf(pinNbFromIoc);
					mConfProperties.setProperty("Mcu.Pin" + pinNbFromIoc, "VP_OCTOSPIM_VS_IO");
					pinNbr++;
					mConfProperties.setProperty("Mcu.PinsNb", pinNbr.toString());
					
					mOctospimCreated = true;
					
					break;
				case "dualSpi_mode":
					// add OCTOSPIM to all assigned contexts
					for (String octospi1Context : lOctospi1AssignedContexts) {
						ctxName = octospi1Context;
						listIpsPerContextEntry = ctxName + ".IPs";
						ipsValue = mConfProperties.getProperty(listIpsPerContextEntry);
						ipsValue += ",OCTOSPIM";
						mConfProperties.setProperty(listIpsPerContextEntry, ipsValue);
					}

					// IP
					ipNbFromIoc = mConfProperties.getProperty("Mcu.IPNb");
					ipNbr = Integer.valueOf(ipNbFromIoc);
					mConfProperties.setProperty("Mcu.IP" + ipNbFromIoc, "OCTOSPIM");
					ipNbr++;
					mConfProperties.setProperty("Mcu.IPNb", ipNbr.toString());
					// PIN 1 (VP_OCTOSPI1_VS_dual)
					pinNbFromIoc = mConfProperties.getProperty("Mcu.PinsNb");
					pinNbr = Integer.valueOf(pinNbFromIoc);
					mConfProperties.setProperty("Mcu.Pin" + pinNbFromIoc, "VP_OCTOSPI1_VS_dual");
					pinNbr++;
					mConfProperties.setProperty("Mcu.PinsNb", pinNbr.toString());
					// PIN 2 (VP_OCTOSPIM_VS_IO)
					pinNbFromIoc = mConfProperties.getProperty("Mcu.PinsNb");
					pinNbr = Integer.valueOf(pinNbFromIoc);
					mConfProperties.setProperty("Mcu.Pin" + pinNbFromIoc, "VP_OCTOSPIM_VS_IO");
					pinNbr++;
					mConfProperties.setProperty("Mcu.PinsNb", pinNbr.toString());
					
					mOctospimCreated = true;
					
					break;
				case "quadSpi_mode":
					// add OCTOSPIM to all assigned contexts
					for (String octospi1Context : lOctospi1AssignedContexts) {
						ctxName = octospi1Context;
						listIpsPerContextEntry = ctxName + ".IPs";
						ipsValue = mConfProperties.getProperty(listIpsPerContextEntry);
						ipsValue += ",OCTOSPIM";
						mConfProperties.setProperty(listIpsPerContextEntry, ipsValue);
					}

					// IP
					ipNbFromIoc = mConfProperties.getProperty("Mcu.IPNb");
					ipNbr = Integer.valueOf(ipNbFromIoc);
					mConfProperties.setProperty("Mcu.IP" + ipNbFromIoc, "OCTOSPIM");
					ipNbr++;
					mConfProperties.setProperty("Mcu.IPNb", ipNbr.toString());
					// PIN 1 (VP_OCTOSPI1_VS_quad)
					pinNbFromIoc = mConfProperties.getProperty("Mcu.PinsNb");
					pinNbr = Integer.valueOf(pinNbFromIoc);
					mConfProperties.setProperty("Mcu.Pin" + pinNbFromIoc, "VP_OCTOSPI1_VS_quad");
					pinNbr++;
					mConfProperties.setProperty("Mcu.PinsNb", pinNbr.toString());
					// PIN 2 (VP_OCTOSPIM_VS_IO)
					pinNbFromIoc = mConfProperties.getProperty("Mcu.PinsNb");
					pinNbr = Integer.valueOf(pinNbFromIoc);
					mConfProperties.setProperty("Mcu.Pin" + pinNbFromIoc, "VP_OCTOSPIM_VS_IO");
					pinNbr++;
					mConfProperties.setProperty("Mcu.PinsNb", pinNbr.toString());
					
					mOctospimCreated = true;
					
					break;
				case "dualSingle_mode":
					// add OCTOSPIM to all assigned contexts
					for (String octospi1Context : lOctospi1AssignedContexts) {
						ctxName = octospi1Context;
						listIpsPerContextEntry = ctxName + ".IPs";
						ipsValue = mConfProperties.getProperty(listIpsPerContextEntry);
						ipsValue += ",OCTOSPIM";
						mConfProperties.setProperty(listIpsPerContextEntry, ipsValue);
					}

					// IP
					ipNbFromIoc = mConfProperties.getProperty("Mcu.IPNb");
					ipNbr = Integer.valueOf(ipNbFromIoc);
					mConfProperties.setProperty("Mcu.IP" + ipNbFromIoc, "OCTOSPIM");
					ipNbr++;
					mConfProperties.setProperty("Mcu.IPNb", ipNbr.toString());
					// PIN 1 (VP_OCTOSPI1_VS_dualsingle)
					pinNbFromIoc = mConfProperties.getProperty("Mcu.PinsNb");
					pinNbr = Integer.valueOf(pinNbFromIoc);
					mConfProperties.setProperty("Mcu.Pin" + pinNbFromIoc, "VP_OCTOSPI1_VS_dualsingle");
					pinNbr++;
					mConfProperties.setProperty("Mcu.PinsNb", pinNbr.toString());
					// PIN 2 (VP_OCTOSPIM_VS_IO)
					pinNbFromIoc = mConfProperties.getProperty("Mcu.PinsNb");
					pinNbr = Integer.valueOf(pinNbFromIoc);
					mConfProperties.setProperty("Mcu.Pin" + pinNbFromIoc, "VP_OCTOSPIM_VS_IO");
					pinNbr++;
					mConfProperties.setProperty("Mcu.PinsNb", pinNbr.toString());
					
					mOctospimCreated = true;
					
					break;
				case "dualDual_mode":
					// add OCTOSPIM to all assigned contexts
					for (String octospi1Context : lOctospi1AssignedContexts) {
						ctxName = octospi1Context;
						listIpsPerContextEntry = ctxName + ".IPs";
						ipsValue = mConfProperties.getProperty(listIpsPerContextEntry);
						ipsValue += ",OCTOSPIM";
						mConfProperties.setProperty(listIpsPerContextEntry, ipsValue);
					}

					// IP
					ipNbFromIoc = mConfProperties.getProperty("Mcu.IPNb");
					ipNbr = Integer.valueOf(ipNbFromIoc);
					mConfProperties.setProperty("Mcu.IP" + ipNbFromIoc, "OCTOSPIM");
					ipNbr++;
					mConfProperties.setProperty("Mcu.IPNb", ipNbr.toString());
					// PIN 1 (VP_OCTOSPI1_VS_dualdual)
					pinNbFromIoc = mConfProperties.getProperty("Mcu.PinsNb");
					pinNbr = Integer.valueOf(pinNbFromIoc);
					mConfProperties.setProperty("Mcu.Pin" + pinNbFromIoc, "VP_OCTOSPI1_VS_dualdual");
					pinNbr++;
					mConfProperties.setProperty("Mcu.PinsNb", pinNbr.toString());
					// PIN 2 (VP_OCTOSPIM_VS_IO)
					pinNbFromIoc = mConfProperties.getProperty("Mcu.PinsNb");
					pinNbr = Integer.valueOf(pinNbFromIoc);
					mConfProperties.setProperty("Mcu.Pin" + pinNbFromIoc, "VP_OCTOSPIM_VS_IO");
					pinNbr++;
					mConfProperties.setProperty("Mcu.PinsNb", pinNbr.toString());
					
					mOctospimCreated = true;
					
					break;
				case "dualQuad_mode":
					// add OCTOSPIM to all assigned contexts
					for (String octospi1Context : lOctospi1AssignedContexts) {
						ctxName = octospi1Context;
						listIpsPerContextEntry = ctxName + ".IPs";
						ipsValue = mConfProperties.getProperty(listIpsPerContextEntry);
						ipsValue += ",OCTOSPIM";
						mConfProperties.setProperty(listIpsPerContextEntry, ipsValue);
					}

					// IP
					ipNbFromIoc = mConfProperties.getProperty("Mcu.IPNb");
					ipNbr = Integer.valueOf(ipNbFromIoc);
					mConfProperties.setProperty("Mcu.IP" + ipNbFromIoc, "OCTOSPIM");
					ipNbr++;
					mConfProperties.setProperty("Mcu.IPNb", ipNbr.toString());
					// PIN 1 (VP_OCTOSPI1_VS_octo)
					pinNbFromIoc = mConfProperties.getProperty("Mcu.PinsNb");
					pinNbr = Integer.valueOf(pinNbFromIoc);
					mConfProperties.setProperty("Mcu.Pin" + pinNbFromIoc, "VP_OCTOSPI1_VS_octo");
					pinNbr++;
					mConfProperties.setProperty("Mcu.PinsNb", pinNbr.toString());
					// PIN 2 (VP_OCTOSPIM_VS_IO)
					pinNbFromIoc = mConfProperties.getProperty("Mcu.PinsNb");
					pinNbr = Integer.valueOf(pinNbFromIoc);
					mConfProperties.setProperty("Mcu.Pin" + pinNbFromIoc, "VP_OCTOSPIM_VS_IO");
					pinNbr++;
					mConfProperties.setProperty("Mcu.PinsNb", pinNbr.toString());
					
					mOctospimCreated = true;
					
					break;
				case "octo_mode":
				case "octods_mode":
					// add OCTOSPIM to all assigned contexts
					for (String octospi1Context : lOctospi1AssignedContexts) {
						ctxName = octospi1Context;
						listIpsPerContextEntry = ctxName + ".IPs";
						ipsValue = mConfProperties.getProperty(listIpsPerContextEntry);
						ipsValue += ",OCTOSPIM";
						mConfProperties.setProperty(listIpsPerContextEntry, ipsValue);
					}

					// IP
					ipNbFromIoc = mConfProperties.getProperty("Mcu.IPNb");
					ipNbr = Integer.valueOf(ipNbFromIoc);
					mConfProperties.setProperty("Mcu.IP" + ipNbFromIoc, "OCTOSPIM");
					ipNbr++;
					mConfProperties.setProperty("Mcu.IPNb", ipNbr.toString());
					// PIN 1 (VP_OCTOSPI1_VS_octo)
					pinNbFromIoc = mConfProperties.getProperty("Mcu.PinsNb");
					pinNbr = Integer.valueOf(pinNbFromIoc);
					mConfProperties.setProperty("Mcu.Pin" + pinNbFromIoc, "VP_OCTOSPI1_VS_octo");
					pinNbr++;
					mConfProperties.setProperty("Mcu.PinsNb", pinNbr.toString());
					// PIN 2 (VP_OCTOSPIM_VS_IO)
					pinNbFromIoc = mConfProperties.getProperty("Mcu.PinsNb");
					pinNbr = Integer.valueOf(pinNbFromIoc);
					mConfProperties.setProperty("Mcu.Pin" + pinNbFromIoc, "VP_OCTOSPIM_VS_IO");
					pinNbr++;
					mConfProperties.setProperty("Mcu.PinsNb", pinNbr.toString());
					
					mOctospimCreated = true;
					
					break;
				case "hyperbus_mode":
					// add OCTOSPIM to all assigned contexts
					for (String octospi1Context : lOctospi1AssignedContexts) {
						ctxName = octospi1Context;
						listIpsPerContextEntry = ctxName + ".IPs";
						ipsValue = mConfProperties.getProperty(listIpsPerContextEntry);
						ipsValue += ",OCTOSPIM";
						mConfProperties.setProperty(listIpsPerContextEntry, ipsValue);
					}

					// IP
					ipNbFromIoc = mConfProperties.getProperty("Mcu.IPNb");
					ipNbr = Integer.valueOf(ipNbFromIoc);
					// Hyperbus also adds OCTOSPI1 as an IP ahead of OCTOSPIM, so it takes two
					// consecutive IP indexes and raises Mcu.IPNb by two.
					mConfProperties.setProperty("Mcu.IP" + ipNbFromIoc, "OCTOSPI1");
					ipNbr++;
					mConfProperties.setProperty("Mcu.IPNb", ipNbr.toString());
					ipNbFromIoc = mConfProperties.getProperty("Mcu.IPNb");
					ipNbr = Integer.valueOf(ipNbFromIoc);
					mConfProperties.setProperty("Mcu.IP" + ipNbFromIoc, "OCTOSPIM");
					ipNbr++;
					mConfProperties.setProperty("Mcu.IPNb", ipNbr.toString());
					// PIN 1 (VP_OCTOSPI1_VS_hyperbus)
					pinNbFromIoc = mConfProperties.getProperty("Mcu.PinsNb");
					pinNbr = Integer.valueOf(pinNbFromIoc);
					mConfProperties.setProperty("Mcu.Pin" + pinNbFromIoc, "VP_OCTOSPI1_VS_hyperbus");
					pinNbr++;
					mConfProperties.setProperty("Mcu.PinsNb", pinNbr.toString());
					// PIN 2 (VP_OCTOSPIM_VS_IO)
					pinNbFromIoc = mConfProperties.getProperty("Mcu.PinsNb");
					pinNbr = Integer.valueOf(pinNbFromIoc);
					mConfProperties.setProperty("Mcu.Pin" + pinNbFromIoc, "VP_OCTOSPIM_VS_IO");
					pinNbr++;
					mConfProperties.setProperty("Mcu.PinsNb", pinNbr.toString());
					
					mOctospimCreated = true;
					
					break;
				// An unrecognised or unset mode leaves mOctospimCreated false, so the whole step
				// is tried again for the next .IPs entry.
				default:
					break;
				}
			}
		}
	}

	/**
	 * Collects the context names whose .IPs value contains OCTOSPI1 by stripping the suffix, e.g.
	 * "A.IPs" gives "A". The order follows the configuration's iteration order.
	 */
	private List<String>  octospi1AssignedContexts() {
		List<String> octospi1AssignedContexts = new ArrayList<>();
		
        mConfProperties.forEach((k,v) -> {
        	String lKey = k.toString();
        	String lValue = v.toString();
        	if (lKey.endsWith(".IPs")) { 
        		if (lValue.contains("OCTOSPI1")) {
        			String ctxName = lKey.substring(0, lKey.length() - ".IPs".length());
        			octospi1AssignedContexts.add(ctxName);
        		} 	
			}
        });
             	
        return octospi1AssignedContexts;
		
	}
	
	/**
	 * Maps the source's PD0.Mode to an Octospi1ModeModeMp21 name. A missing entry or an unlisted
	 * value leaves mOctospi1ModeMode as it was (NotSet after initForOctospi1), so the
	 * mode-dependent switches fall to their defaults.
	 */
	private void getOctospi1Mode() {
		
      	String  octospi1Mode = "";
      	Object obj = mConfProperties.get("PD0.Mode");    
      	if (obj != null)   
      		octospi1Mode = obj.toString();
      	
		switch (octospi1Mode) {
		case "single_mode":
			mOctospi1ModeMode = Octospi1ModeModeMp21.singleSpi_mode.toString();
			break;
		case "dual_mode":
			mOctospi1ModeMode = Octospi1ModeModeMp21.dualSpi_mode.toString();
			break;
		case "quad_mode":
			mOctospi1ModeMode = Octospi1ModeModeMp21.quadSpi_mode.toString();
			break;
		case "dual_single_mode":
			mOctospi1ModeMode = Octospi1ModeModeMp21.dualSingle_mode.toString();
			break;
		case "dual_dual_mode":
			mOctospi1ModeMode = Octospi1ModeModeMp21.dualDual_mode.toString();
			break;
		case "dual_quad_mode":
			mOctospi1ModeMode = Octospi1ModeModeMp21.dualQuad_mode.toString();
			break;
		case "octo_mode":
			mOctospi1ModeMode = Octospi1ModeModeMp21.octo_mode.toString();
			break;
		case "octods_mode":
			mOctospi1ModeMode = Octospi1ModeModeMp21.octods_mode.toString();
			break;
		case "hyperbus_mode":
			mOctospi1ModeMode = Octospi1ModeModeMp21.hyperbus_mode.toString();
			break;
		default:
			break;
		}
	}
	
	/**
	 * These getters return the live collections of the last conversion. init replaces them with
	 * new objects, so a reference held across conversions keeps the old content.
	 */
	public HashSet<String> getLostIpsList() {
		return mLostIpsList;
	}

	public HashMap<String, String> getSwappedIpsList() {
		return mSwappedIpsList;
	}

	public HashSet<String> getLostPinsList() {
		return mLostPinsList;
	}

	public HashMap<String, String> getSwappedPinsList() {
		return mSwappedPinsList;
	}

	public HashMap<String, HashMap<String, List<String>>> getSignalsNoMoreExistantOnPin() {
		return mSignalsNoMoreExistantOnPin;
	}

	/**
     * Load the pin to pin compatibility rules into memory, unless already loaded
     *
     * @return true if loaded, false otherwise
     */
    public boolean load() {
        // Builds the path from ApiDbMcu's database and MCU paths and unmarshals the file with JAXB
        // into mp2PinToPinRules. On a JAXBException it logs the stack trace and returns false, and
        // a null result also returns false.
        if (!mLoaded) {
            resourcePath = ApiDbMcu.getDataBasePath() +
            		ApiDbMcu.getMcuPath()             +
                    RESOURCE_MP2_PIN_TO_PIN_COMPTABILITY_FOLDER + RESOURCE_SEP +
            		MP2_PIN_TO_PIN_COMPTABILITY_API_FILE_NAME;

            if (resourcePath == null) {
                log.error("Not able to load xml file " + MP2_PIN_TO_PIN_COMPTABILITY_API_FILE_NAME);
                return false;
            }

            File file = new File(resourcePath);

            if (file == null) {
                log.error("Not able to load xml file " + MP2_PIN_TO_PIN_COMPTABILITY_API_FILE_NAME);
                return false;
            }

            try {
            	JAXBContext context = JAXBContext.newInstance(Mp2PinToPinRules.class);
                Unmarshaller unmarshaller = context.createUnmarshaller();
                mp2PinToPinRules = (Mp2PinToPinRules) unmarshaller.unmarshal(file);

                if (mp2PinToPinRules == null) {
                    log.error(" Error unmarshalling file " + file.getAbsolutePath());
                    return false;
                }
                return true;
            } catch (JAXBException e) {
                StringWriter writer = new StringWriter();
                e.printStackTrace(new PrintWriter(writer));
                log.error("Cannot unmarshal BootRom xml:\n" + writer.toString());
                return false;
            }
        }
        return true;
    }

    /**
     * Unload the database, allowing reloading
     */
    public void unload() {
        if (mLoaded) {
            resourcePath = null;
            familiesList = null;
            mLoaded = false;
        }
    }
	
	/**
	 * Returns mp2PinToPinRules as it stands after calling load, which is null if no load has
	 * succeeded; callers test the returned reference for null.
	 */
	public Mp2PinToPinRules parsePinToPinCompatibilityRules() {   	
    	boolean loadedTmp = load();
    	
        if ((loadedTmp) && (mp2PinToPinRules == null)) {
        	loadedTmp = false;
        }
		
		return mp2PinToPinRules;
	}
	
	/**
	 * pinToPinCompatibilityMapOnSignal maps a signal name to a comma-separated list of pins that
	 * lose it. extractAllPinToPinCompatibleEndPointsByCategory maps a category such as "ips",
	 * "pins" or signalLostOnPin to endpoint mapped to replacement, where an empty replacement
	 * means there is no counterpart. confProperties is edited in place.
	 */
	public void processMp2xPinToPinComptability(HashMap<String, String> pinToPinCompatibilityMapOnSignal, HashMap<String, HashMap<String, String>> extractAllPinToPinCompatibleEndPointsByCategory, DbConfProperties confProperties) {
		
		mConfProperties = confProperties;
		
		// Accepts only source CPNs that start with one of the nine listed prefixes, and Mcu.CPN
		// must be present. Any other source logs a warning and leaves the configuration untouched.
		if (!(mConfProperties.getProperty("Mcu.CPN").startsWith("STM32MP211") ||(mConfProperties.getProperty("Mcu.CPN").startsWith("STM32MP213")) ||(mConfProperties.getProperty("Mcu.CPN").startsWith("STM32MP215")) || (mConfProperties.getProperty("Mcu.CPN").startsWith("STM32MP231")) ||(mConfProperties.getProperty("Mcu.CPN").startsWith("STM32MP233")) ||(mConfProperties.getProperty("Mcu.CPN").startsWith("STM32MP235")) || (mConfProperties.getProperty("Mcu.CPN").startsWith("STM32MP251")) || (mConfProperties.getProperty("Mcu.CPN").startsWith("STM32MP253")) || (mConfProperties.getProperty("Mcu.CPN").startsWith("STM32MP255")))) {
			log.warn(" Pin to pin compatibility available only for MP21, MP23 and MP25 cpns");
		}else {
			// init must come first. It resets the collections, sets mConversionType and fixes
			// mOctospi1ModeMode through preChecks, and in the mp21-to-later direction it already
			// appends the OCTOSPIM entries, all before any entry is rewritten.
			init();
			
			// From here on mConfPropertiesTmp and mConfProperties are the same object. Every
			// setProperty or remove made during conversion therefore lands directly in the
			// caller's confProperties. The loop walks the keys present before it starts, so an
			// entry it writes is not converted a second time; it reads each value as it stands.
			mConfPropertiesTmp = mConfProperties;
			new ArrayList<>(mConfProperties.keySet()).forEach(k -> {
				mKey = k.toString();
				mValue = mConfProperties.get(k).toString();
				// Snapshots the entry as read, so the write-back test and
				// processUsb3drToUsbOtgHsSpecificCase can see what it was before this iteration's
				// changes.
				mOldKey = mKey;
				mOldValue = mValue;
				mConversionNeeded = false;
				
				// Initialize to default value
				String l_key = mKey;
				      	
				// General cases
				if (mKey.endsWith(".IPs") || mKey.contains(".IPs")) {  
					l_key = "ipsPerContextList";
				}else if (mKey.contains("HASH") || mValue.contains("HASH")) {
					if ((mConversionType.equals("mp23ToMp21")) || (mConversionType.equals("mp25ToMp21"))) {
						l_key = "processHashFromMP25Or23To21";
					}
				}else if (mKey.contains("RNG") || mValue.contains("RNG")) {
					if ((mConversionType.equals("mp23ToMp21")) || (mConversionType.equals("mp25ToMp21"))) {
						l_key = "processRngFromMP25Or23To21";
					}
				}else if (mKey.contains("OCTOSPI") || mValue.contains("OCTOSPI")) {
					l_key = "processOctospi1M2VersusOctospi1";
				}
				
				
				// l_key still equals mKey unless a test above replaced it, so only the three Mcu
				// name keys reach the first case and every other unmatched entry goes to the
				// generic default path.
				switch (l_key) {
				case "Mcu.CPN":
				case "Mcu.Name":
				case "Mcu.UserName":
					updateMcuCpnAndNameAndUserNameFields();
					break;
				case "ipsPerContextList":
					updateIpsPerContextListEntry(extractAllPinToPinCompatibleEndPointsByCategory);
					break;
				case "processHashFromMP25Or23To21":
					processParticularUseCaseHashMp25Or23ToHash1Mp21();
					break;
				case "processRngFromMP25Or23To21":
					processParticularUseCaseRngMp25Or23ToRng1Mp21();
					break;
				case "processOctospi1M2VersusOctospi1":
					processOctospi1M2VersusOctospi1SpecificCase();
					break;
					
				default:
					// Generic path: for a non-SharedAnalog signal entry, pinName is the key
					// without ".Signal", e.g. "PB3.Signal" gives "PB3"; otherwise it is empty.
					// processNotSharedSignalIocEntry runs before the replacements so the exclusion
					// branch can see this pin's record.
					String signalIocEntrySuffix = ".Signal";
					String sharedSignalIocEntry = "SharedAnalog";
					String pinName = "";
					if (!mKey.contains(sharedSignalIocEntry)) { 
						 if (mKey.endsWith(signalIocEntrySuffix)) {
							 // pin name extraction (get pin name by removing ".Signal" at the end of ioc entry)
							pinName = mKey.substring(0, mKey.length() - signalIocEntrySuffix.length());
						 }
					}
					processNotSharedSignalIocEntry(pinToPinCompatibilityMapOnSignal, pinName);
					
				    // Categories are applied in HashMap order, each to the key and value left by
				    // the one before, so a replacement made by one category can be matched again
				    // by a later one.
				    for (String category: extractAllPinToPinCompatibleEndPointsByCategory.keySet()) {
				    	
				    	// Current category entry management
				    	HashMap<String, String> lExtractAllPinToPinCompatibleEndPoints = extractAllPinToPinCompatibleEndPointsByCategory.get(category);
				    	// Process Standard Tokens other than ips per context list
				    	standardTokensReplacement(lExtractAllPinToPinCompatibleEndPoints, category, pinToPinCompatibilityMapOnSignal, pinName);	
				    }
				    break;
				}
				
				// update mConfPropertiesTmp if modif applied
				if (mConversionNeeded && (!mKey.equals(mOldKey) || !mValue.equals(mOldValue) || mConfPropertiesTmp.get(mKey) != null)) {
					// A renamed entry is written under its new key; nothing removes the old key,
					// which keeps its source value. An entry removed by
					// processNotSharedSignalIocEntry is written back here only if its key or
					// value was changed.
					mConfPropertiesTmp.setProperty(mKey, mValue);
				}
			});
			
			// post process to set specificMode params (OctoSPI1M2 or OctoSPI)
			postProcess();
			
			mConfProperties = mConfPropertiesTmp;
			// process pin lock case
			for (String signal: mSignalsNoMoreExistantOnPin.keySet()) {
				// Removes the .Locked entry of each pin recorded as losing a signal, but only when
				// its value is "true" or "false". For example, signal S lost on PA1 removes
				// "PA1.Locked".
				for (String pinName: mSignalsNoMoreExistantOnPin.get(signal).keySet()) {
					mConfProperties.forEach((k,v) -> {
						String currentKey = k.toString();
						String currentValue = v.toString();
	
						if (currentKey.endsWith(".Locked")) { 
							if ((currentValue.equals("true")) || (currentValue.equals("false"))) {
								String currentPinName = currentKey.substring(0, currentKey.length() - ".Locked".length());
								if (currentPinName.equals(pinName)) {
									mConfPropertiesTmp.remove(currentKey);
								}
							}
						}
					});
				}
				mConfProperties = mConfPropertiesTmp;
			}
			
		}
	}

	/**
	 * Writes the virtual pin Mode and Signal entries for mOctospi1ModeMode, each paired with
	 * VP_OCTOSPIM_VS_IO in Direct mode, and overrides whatever the loop wrote for those keys. Only
	 * Octospi1ModeModeMp21 names have cases, so in mp23ToMp21 and mp25ToMp21, where the field
	 * holds an Octospi1ModeMode name, nothing is written.
	 */
	private void postProcess() {
		switch (mOctospi1ModeMode) {
		case "singleSpi_mode":
			mConfProperties.setProperty("VP_OCTOSPI1_VS_dual.Mode", "single_mode");
			mConfProperties.setProperty("VP_OCTOSPI1_VS_dual.Signal", "OCTOSPI1_VS_dual");
			mConfProperties.setProperty("VP_OCTOSPIM_VS_IO.Mode", "Direct");
			mConfProperties.setProperty("VP_OCTOSPIM_VS_IO.Signal", "OCTOSPIM_VS_IO");
			break;
		case "dualSpi_mode":
			mConfProperties.setProperty("VP_OCTOSPI1_VS_dual.Mode", "dual_mode");
			mConfProperties.setProperty("VP_OCTOSPI1_VS_dual.Signal", "OCTOSPI1_VS_dual");
			mConfProperties.setProperty("VP_OCTOSPIM_VS_IO.Mode", "Direct");
			mConfProperties.setProperty("VP_OCTOSPIM_VS_IO.Signal", "OCTOSPIM_VS_IO");
			break;
		case "quadSpi_mode":
			mConfProperties.setProperty("VP_OCTOSPI1_VS_quad.Mode", "quad_mode");
			mConfProperties.setProperty("VP_OCTOSPI1_VS_quad.Signal", "OCTOSPI1_VS_quad");
			mConfProperties.setProperty("VP_OCTOSPIM_VS_IO.Mode", "Direct");
			mConfProperties.setProperty("VP_OCTOSPIM_VS_IO.Signal", "OCTOSPIM_VS_IO");
			break;
		case "dualSingle_mode":
			mConfProperties.setProperty("VP_OCTOSPI1_VS_dualsingle.Mode", "dual_single_mode");
			mConfProperties.setProperty("VP_OCTOSPI1_VS_dualsingle.Signal", "OCTOSPI1_VS_dualsingle");
			mConfProperties.setProperty("VP_OCTOSPIM_VS_IO.Mode", "Direct");
			mConfProperties.setProperty("VP_OCTOSPIM_VS_IO.Signal", "OCTOSPIM_VS_IO");
			break;
		case "dualDual_mode":
			mConfProperties.setProperty("VP_OCTOSPI1_VS_dualdual.Mode", "dual_dual_mode");
			mConfProperties.setProperty("VP_OCTOSPI1_VS_dualdual.Signal", "OCTOSPI1_VS_dualdual");
			mConfProperties.setProperty("VP_OCTOSPIM_VS_IO.Mode", "Direct");
			mConfProperties.setProperty("VP_OCTOSPIM_VS_IO.Signal", "OCTOSPIM_VS_IO");
			break;
		case "dualQuad_mode":
			mConfProperties.setProperty("VP_OCTOSPI1_VS_dualquad.Mode", "dual_quad_mode");
			mConfProperties.setProperty("VP_OCTOSPI1_VS_dualquad.Signal", "OCTOSPI1_VS_dualquad");
			mConfProperties.setProperty("VP_OCTOSPIM_VS_IO.Mode", "Direct");
			mConfProperties.setProperty("VP_OCTOSPIM_VS_IO.Signal", "OCTOSPIM_VS_IO");
			break;
		case "octo_mode":
		case "octods_mode":
			mConfProperties.setProperty("VP_OCTOSPI1_VS_octo.Mode", "octo_mode");
			mConfProperties.setProperty("VP_OCTOSPI1_VS_octo.Signal", "OCTOSPI1_VS_octo");
			mConfProperties.setProperty("VP_OCTOSPIM_VS_IO.Mode", "Direct");
			mConfProperties.setProperty("VP_OCTOSPIM_VS_IO.Signal", "OCTOSPIM_VS_IO");
			break;
		case "hyperbus_mode":
			mConfProperties.setProperty("VP_OCTOSPI1_VS_hyperbus.Mode", "hyperbus_mode");
			mConfProperties.setProperty("VP_OCTOSPI1_VS_hyperbus.Signal", "OCTOSPI1_VS_hyperbus");
			mConfProperties.setProperty("VP_OCTOSPIM_VS_IO.Mode", "Direct");
			mConfProperties.setProperty("VP_OCTOSPIM_VS_IO.Signal", "OCTOSPIM_VS_IO");
			break;
		default:
			break;
		}
	}

	/**
	 * Used on mp23ToMp21 and mp25ToMp21 for entries that mention HASH. The virtual pin value, its
	 * Mode key and its Signal key and value are renamed to the HASH1 form, and any other HASH
	 * entry is left unchanged with mConversionNeeded false.
	 */
	private void processParticularUseCaseHashMp25Or23ToHash1Mp21() {
		if ( mKey.contains("Mcu.Pin") && mValue.equals("VP_HASH_VS_HASH")){
			mValue = "VP_HASH1_VS_HASH";
    		mConversionNeeded = true;
    	}else if ( mKey.contains("VP_HASH_VS_HASH.Mode") && mValue.equals("HASH_Activate")){
    		mKey = "VP_HASH1_VS_HASH.Mode";
    		mConversionNeeded = true;
    	}else if ( mKey.contains("VP_HASH_VS_HASH.Signal") && mValue.equals("HASH_VS_HASH")){
    		mKey = "VP_HASH1_VS_HASH.Signal";
    		mValue = "HASH1_VS_HASH";
    		mConversionNeeded = true;
    	}else if ((mKey.endsWith(".IPs")) && (mValue.endsWith("HASH") || mValue.contains("HASH,") || mValue.contains("HASH\\") || 
    			mValue.endsWith("HASH1") || mValue.contains("HASH1,") || mValue.contains("HASH1\\") ||
    			mValue.endsWith("HASH2") || mValue.contains("HASH2,") || mValue.contains("HASH2\\") )) {
    		mValue = mValue.replace("HASH", "HASH1");
    		mConversionNeeded = true;
    	}	
	}
	
	/**
	 * Same renames as the HASH handler, applied to the RNG virtual pin, giving the RNG1 form.
	 */
	private void processParticularUseCaseRngMp25Or23ToRng1Mp21() {
		if ( mKey.contains("Mcu.Pin") && mValue.equals("VP_RNG_VS_RNG")){
			mValue = "VP_RNG1_VS_RNG";
    		mConversionNeeded = true;
    	}else if ( mKey.contains("VP_RNG_VS_RNG.Mode") && mValue.equals("RNG_Activate")){
    		mKey = "VP_RNG1_VS_RNG.Mode";
    		mConversionNeeded = true;
    	}else if ( mKey.contains("VP_RNG_VS_RNG.Signal") && mValue.equals("RNG_VS_RNG")){
    		mKey = "VP_RNG1_VS_RNG.Signal";
    		mValue = "RNG1_VS_RNG";
    		mConversionNeeded = true;
    	}else if ((mKey.endsWith(".IPs")) && (mValue.endsWith("RNG") || mValue.contains("RNG,") || mValue.contains("RNG\\"))) {
    		mValue = mValue.replace("RNG", "RNG1");
    		mConversionNeeded = true;
    	}	
	}
	
	
	/**
	 * Works on a comma-separated list whose items may carry a ":I" suffix, which is stripped only
	 * to look up the "ips" map. A non-empty replacement swaps the name and keeps any suffix; an
	 * empty one deletes the item together with one adjacent comma. Example: "A:I,B,C" with B
	 * mapped to "" gives "A:I,C", and with B mapped to "D" gives "A:I,D,C".
	 */
	private void updateIpsPerContextListEntry(HashMap<String, HashMap<String, String>> extractAllPinToPinCompatibleEndPointsByCategory) {
		// Get list of ips per context
    	String [] ipsList = mValue.split(",");
    	int i = 0;
    	for (String ip : ipsList) {
    		ip = ip.replace(":I", "");
    		ipsList[i] = ip;
    		i++;
    	}
    	
    	// Current ips entry management
    	HashMap<String, String> lExtractAllPinToPinCompatibleEndPoints = extractAllPinToPinCompatibleEndPointsByCategory.get("ips");
    	if (lExtractAllPinToPinCompatibleEndPoints != null) {
	    	for (String ip: ipsList) {
		    	if (lExtractAllPinToPinCompatibleEndPoints.containsKey(ip)) {
		    		String newValue = lExtractAllPinToPinCompatibleEndPoints.get(ip);
		    		String valueTmp = "";
		    		if (newValue.isEmpty()) {
						// If the list starts with the item, the comma after it is removed;
						// otherwise the comma before it is. So "B,C" loses "B," and "C,B" loses
						// ",B", while a single-item list has no comma to match and stays
						// unchanged.
						String ipEntry = mValue.contains(ip + ":I") ? ip + ":I" : ip;
						if (mValue.startsWith(ipEntry)) {
							valueTmp = mValue;
							mValue = mValue.replace(ipEntry + ",", "");
						}
						else {
							valueTmp = mValue;
							mValue = mValue.replace("," + ipEntry, "");
						}			
					}else {
						valueTmp = mValue;
						mValue = mValue.replace(ip, newValue);
					}
		    		
					mConversionNeeded = true;
		    	}
		    }
    	}
	}
	
	/**
	 * Replaces the whole value with the selected MCU's CPN for Mcu.CPN, or with its name for
	 * Mcu.Name and Mcu.UserName, both read from MxSystem.
	 */
	private void updateMcuCpnAndNameAndUserNameFields() {
	 if (mKey.equals("Mcu.CPN")) {	
		mValue = mValue.replace(mValue, MxSystem.getMxMcu().getCPN());
		mConversionNeeded = true; 
	}
		
    if (mKey.equals("Mcu.Name")) {
		mValue = mValue.replace(mValue, MxSystem.getMxMcu().getName());
		mConversionNeeded = true; 
	}
    
    if (mKey.equals("Mcu.UserName")) {
		mValue = mValue.replace(mValue, MxSystem.getMxMcu().getName());
		mConversionNeeded = true; 
	}
	}

	/**
	 * Dispatches by direction. not_supported or an empty type runs no pre-check, but the main loop
	 * still runs afterwards.
	 */
	private void preChecks() {
		switch (mConversionType) {
		case "mp23ToMp21":
		case "mp25ToMp21":
			preChecksFromMp25Mp23ToMp21();
			break;
		case "mp21ToMp23":
		case "mp21ToMp25":
			preChecksFromMp21ToMp25Mp23();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Scans the source for VP_OCTOSPI1_VS_*.Mode entries and stores the matching Octospi1ModeMode
	 * name for the later rewrite back to single-port names. If several such entries exist, the
	 * last one iterated wins. It also overwrites mKey and mValue, which the main loop sets again
	 * for every entry.
	 */
	private void preChecksFromMp25Mp23ToMp21() {
		// Pre checks (in order to get octospi1 mode)
  		mConfProperties.forEach((k,v) -> {  	
  			mKey = k.toString();
  			mValue = v.toString();

  			// Initialize to default value
        	String l_key = mKey;
   
        	// General cases
        	if (mKey.endsWith(".IPs")) {  
        		l_key = "contextIpsList";
			}
        	
        	// Octospi1
			switch (l_key) {
			case "contextIpsList":
				break;
			// Any value of the hyperbus entry selects hyperbus mode; the other keys also check the
			// value before choosing.
			case "VP_OCTOSPI1_VS_hyperbus.Mode":
				mOctospi1ModeMode = Octospi1ModeMode.VP_OCTOSPI1_VS_hyperbus_Mode.toString();
				break;
			case "VP_OCTOSPI1_VS_octo.Mode":
				switch (mValue) {
				case "octo_mode":
					mOctospi1ModeMode = Octospi1ModeMode.VP_OCTOSPI1_VS_octo_Mode.toString();
					break;
				case "dual_quad_mode":
					mOctospi1ModeMode = Octospi1ModeMode.VP_OCTOSPI1_VS_dualquad_Mode.toString();
					break;
				default:
					break;
				}
				break;
			case "VP_OCTOSPI1_VS_dual.Mode":
				switch (mValue) {
				case "single_mode":
					mOctospi1ModeMode = Octospi1ModeMode.VP_OCTOSPI1_VS_single_Mode.toString();
					break;
				case "dual_mode":
					mOctospi1ModeMode = Octospi1ModeMode.VP_OCTOSPI1_VS_dual_Mode.toString();
					break;
				default:
					break;
				}
				break;
			case "VP_OCTOSPI1_VS_dualsingle.Mode":
				switch (mValue) {
				case "dual_single_mode":
					mOctospi1ModeMode = Octospi1ModeMode.VP_OCTOSPI1_VS_dualsingle_Mode.toString();
					break;
				default:
					break;
				}
				break;
			case "VP_OCTOSPI1_VS_dualdual.Mode":
				switch (mValue) {
				case "dual_dual_mode":
					mOctospi1ModeMode = Octospi1ModeMode.VP_OCTOSPI1_VS_dualdual_Mode.toString();
					break;
				default:
					break;
				}
				break;
			case "VP_OCTOSPI1_VS_dualquad.Mode":
				switch (mValue) {
				case "dual_quad_mode":
					mOctospi1ModeMode = Octospi1ModeMode.VP_OCTOSPI1_VS_dualquad_Mode.toString();
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}
		});
	}
	
	/**
	 * Calls createOctospi1AndMIp once per .IPs entry, with mValue set to that list so the call can
	 * detect OCTOSPI1.
	 */
	private void preChecksFromMp21ToMp25Mp23() {
		// Pre checks (in order to get octospi1 mode)
  		mConfProperties.forEach((k,v) -> {  	
  			mKey = k.toString();
  			mValue = v.toString();

  			// Initialize to default value
        	String l_key = mKey;
   
        	// General cases
        	if (mKey.endsWith(".IPs")) {  
        		l_key = "contextIpsList";
			}
        	
        	// Octospi1
			switch (l_key) {
			case "contextIpsList":
				createOctospi1AndMIp();
				
				break;

			default:
				break;
			}
			
		});	
	}
	
	/**
	 * The order matters: initForOctospi1 resets the mode before preChecks may set it, and
	 * setConversionType must come before preChecks, which dispatches on mConversionType.
	 */
	private void init() {
		mSignalsNoMoreExistantOnPin = new HashMap<String, HashMap<String, List<String>>>();
		mLostIpsList = new HashSet<>();
	    mSwappedIpsList = new HashMap<>();
	    mLostPinsList = new HashSet<>();
	    mSwappedPinsList = new HashMap<>();
	    mLostItemsDuringPinToPinImport = new HashMap<>();
	    
	    initForOctospi1();  
	    setConversionType();
	    preChecks();
	}
	
	private void initForOctospi1() {
		mOctospi1ModeMode = Octospi1ModeMode.NotSet.toString();
		mOctospimCreated = false;
		mIsOctospi1Enabled = false;
	}


	/**
	 * Compares the first nine characters of the source CPN (from the configuration) and the target
	 * CPN (the selected MCU), so both must be at least nine characters long or substring throws. A
	 * known source family paired with an unlisted target gives not_supported, while an unknown
	 * source leaves the field unchanged.
	 */
	private void setConversionType() {
		String lSourceMcuCpn  = mConfProperties.getProperty("Mcu.CPN").substring(0,9);
		String lTargetMcuCpn = MxSystem.getMxMcu().getCPN().substring(0,9);
		
		switch (lSourceMcuCpn) {
		case "STM32MP21":
			switch (lTargetMcuCpn) {
			case "STM32MP23":
				mConversionType = "mp21ToMp23";
				break;
			case "STM32MP25":
				mConversionType = "mp21ToMp25";
				break;
			default :
				mConversionType = "not_supported";
				break;
			}
			break;
			
		case "STM32MP23":
			switch (lTargetMcuCpn) {
			case "STM32MP21":
				mConversionType = "mp23ToMp21";
				break;
			default :
				mConversionType = "not_supported";
				break;
			}
			break;	
			
		case "STM32MP25":
			switch (lTargetMcuCpn) {
			case "STM32MP21":
				mConversionType = "mp25ToMp21";
				break;
			default :
				mConversionType = "not_supported";
				break;
			}
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * Each entry pairs a ten-character CPN prefix with the one prefix it may convert to, and the
	 * two maps out of the mp21 family are the exact inverse of the maps into it.
	 */
	public void buildAuthorizedCombinationsMatrix() {
		mAuthorizedCombinationsMp25ToMp21 = new HashMap<String, String>();
		mAuthorizedCombinationsMp25ToMp21.put("STM32MP255", "STM32MP215");
		mAuthorizedCombinationsMp25ToMp21.put("STM32MP253", "STM32MP213");
		mAuthorizedCombinationsMp25ToMp21.put("STM32MP251", "STM32MP211");
		
		mAuthorizedCombinationsMp21ToMp25 = new HashMap<String, String>();
		mAuthorizedCombinationsMp21ToMp25.put("STM32MP215", "STM32MP255");
		mAuthorizedCombinationsMp21ToMp25.put("STM32MP213", "STM32MP253");
		mAuthorizedCombinationsMp21ToMp25.put("STM32MP211", "STM32MP251");
		
		mAuthorizedCombinationsMp23ToMp21 = new HashMap<String, String>();
		mAuthorizedCombinationsMp23ToMp21.put("STM32MP235", "STM32MP215");
		mAuthorizedCombinationsMp23ToMp21.put("STM32MP233", "STM32MP213");
		mAuthorizedCombinationsMp23ToMp21.put("STM32MP231", "STM32MP211");
		
		mAuthorizedCombinationsMp21ToMp23 = new HashMap<String, String>();
		mAuthorizedCombinationsMp21ToMp23.put("STM32MP215", "STM32MP235");
		mAuthorizedCombinationsMp21ToMp23.put("STM32MP213", "STM32MP233");
		mAuthorizedCombinationsMp21ToMp23.put("STM32MP211", "STM32MP231");
	}
	
	/**
	 * Checks only the selected MCU: it is true for the listed package name and a CPN whose first
	 * ten characters are a key in any direction map, without looking at the source part. It
	 * returns false before buildAuthorizedCombinationsMatrix has run, because the maps start
	 * empty, and a non-empty CPN shorter than ten characters makes substring throw.
	 */
	public boolean isPantherAuthorizedCpn(String targetMcuPackage) {
		boolean isPantherAuthorizedCpn = false;
		
		String lCpn = MxSystem.getMxMcu().getCPN();

		// Package must be VFBGA361
		if (!targetMcuPackage.equals(MP2X_PACKAGE_10X10))
			return false;
			
		if ((lCpn == null) || (lCpn.isEmpty()))
			return isPantherAuthorizedCpn;
		
		String lCpnStart  = lCpn.substring(0,"STM32MP2".length() + 2);
		
		if (mAuthorizedCombinationsMp25ToMp21.containsKey(lCpnStart) || mAuthorizedCombinationsMp21ToMp25.containsKey(lCpnStart) ||
		    mAuthorizedCombinationsMp23ToMp21.containsKey(lCpnStart) || mAuthorizedCombinationsMp21ToMp23.containsKey(lCpnStart)) {
			isPantherAuthorizedCpn = true;
		}	
		    
		return  isPantherAuthorizedCpn;
		
	}
	
	/**
	 * Checks one concrete pair. Both CPNs are cut to ten characters, and their nine-character
	 * family prefixes pick the direction map; the result is true only if the source maps to
	 * exactly the target. A direction with no map keeps the empty map, so the result is false.
	 */
	public boolean isPantherAuthorizedCpn(String mcuSourceCpn, String mcuTargetCpn, String mcuSourcePackage) {
		boolean isPantherAuthorizedCpn = false;

		// Source package must be VFBGA361
		if (!mcuSourcePackage.equals(MP2X_PACKAGE_10X10))
			return false;
			
		mcuSourceCpn  = mcuSourceCpn.substring(0,"STM32MP2".length() + 2);
		mcuTargetCpn  = mcuTargetCpn.substring(0,"STM32MP2".length() + 2);
		
		// Dropping the tenth character leaves the nine-character family prefix that the switches
		// below compare.
		String sourceCpnStart = mcuSourceCpn.substring(0, mcuSourceCpn.length() - 1);
		String targetCpnStart = mcuTargetCpn.substring(0, mcuTargetCpn.length() - 1);
		
		
		// map to get authorized combinations if any.
        HashMap<String, String> lAuthorizedCombinations = new HashMap<>();

		switch (sourceCpnStart) {
		case "STM32MP21":
			switch (targetCpnStart) {
			case "STM32MP23":
				lAuthorizedCombinations = mAuthorizedCombinationsMp21ToMp23;
				break;
			case "STM32MP25":
				lAuthorizedCombinations = mAuthorizedCombinationsMp21ToMp25;
				break;
			default:
				break;
			}
			break;
		case "STM32MP23":
			switch (targetCpnStart) {
			case "STM32MP21":
				lAuthorizedCombinations = mAuthorizedCombinationsMp23ToMp21;
				break;
			default:
				break;
			}
			break;
		case "STM32MP25":
			switch (targetCpnStart) {
			case "STM32MP21":
				lAuthorizedCombinations = mAuthorizedCombinationsMp25ToMp21;
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
		
        // check if supported combination
        if (lAuthorizedCombinations.containsKey(mcuSourceCpn) && lAuthorizedCombinations.get(mcuSourceCpn).equals(mcuTargetCpn)) {
        	isPantherAuthorizedCpn = true;
        }

		return  isPantherAuthorizedCpn;
	}

}
