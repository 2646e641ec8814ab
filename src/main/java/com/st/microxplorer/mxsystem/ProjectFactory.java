/*
 * Holds one project's MCU, board and property store, and moves that state between memory and a
 * project file on disk. Loading runs through a progress bar and swingWorkerLoad, which reads the
 * file into the properties, checks file version, toolchain and MCU name, picks a context project,
 * initializes the MCU and extra middleware, loads one or several configurations through a lazily
 * chosen configurator, then restores user constants, board and BSP. Saving is two calls in order:
 * startSaveConfig or startSaveConfigEx fills the properties from the MCU, then finishSave adds a
 * few project keys and writes the file to the path kept by the first call. Failures do not throw
 * to callers; they return false and leave a message in mError and a numeric code on the Mcu.
 */
package com.st.microxplorer.mxsystem;

import com.st.components.util.ApplicationProperties;
import com.st.microxplorer.db.ApiDbMcu;
import com.st.microxplorer.db.ApplicableRules;
import com.st.microxplorer.db.DbConfProperties;
import com.st.microxplorer.db.DbFinder;
import com.st.microxplorer.mcu.BspConstants;
import com.st.microxplorer.mcu.BspIp;
import com.st.microxplorer.mcu.ContextProject;
import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.mcu.mp2PinToPinComptability.Mp2PinToPinComptabilityConstraintsLoader;
import com.st.microxplorer.mcu.mp2PinToPinComptability.Mp2PinToPinComptabilityConstraintsLoader.Mp2PinToPinSourceType;
import com.st.microxplorer.mcu.mp2PinToPinComptability.Mp2PinToPinRules;
import com.st.microxplorer.mcu.mp2PinToPinComptability.Mp2PinToPinRules.PinToPinRule;
import com.st.microxplorer.mcu.mp2PinToPinComptability.Mp2PinToPinRules.PinToPinRule.RuleCategory;
import com.st.microxplorer.mcufinder.db.BoardInfo;
import com.st.microxplorer.mcufinder.db.DbBoards;
import com.st.microxplorer.mcufinder.db.DbMcus;
import com.st.microxplorer.mcufinder.db.DbUtils;
import com.st.microxplorer.mcufinder.db.McuInfo;
import com.st.microxplorer.util.IGenericProgressBar;
import com.st.microxplorer.util.UserConstant;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * provides all methods needed for MXProject managed entities (MCU, Board, etc...)
 */
public class ProjectFactory {
	/**
	 * Shared by all instances; the load and save paths log caught exceptions here at fatal level.
	 */
	static final Logger log = LogManager.getLogger(ProjectFactory.class.getName());


	/**
	 * which holds all MCU's resource
	 */
	protected Mcu mMcu;
	
	/**
	 * board of the project
	 */
	protected Board mBoard;
	
	/**
	 * configuration file management 
	 */
	private DbConfProperties mConfProperties;
	
	
	/**
	 * MxCube Version
	 */
	private String mMxCubeVersion = "";
	
	/**
	 * Set and read only through setMxDataBaseVersion and getMxDataBaseVersion.
	 */
	private String mMxDataBaseVersion = "";
	
	/**
	 * MxCube Version of the loaded project
	 */
	private String mMxLoadedVersion = "";
	
	/**
	 * Plain holder for setDbVersionLoaded and getDbVersionLoaded; nothing in this class computes
	 * it.
	 */
	private String mDbLoadedVersion = "";

	/**
	 * Created on first use by getProjectConfigurator and set back to null by the constructor and
	 * clearData, so its concrete type is fixed by the MCU current at the first call after either
	 * of these.
	 */
	private ProjectConfigurator mProjectConfigurator;
	
	/**
	 * Missed Packs
	 */
	protected List<String> missedPack = new ArrayList<>();

	/**
	 * Loaded Packs
	 */
	protected List<String> loadedPack = new ArrayList<>();
	
	/**
	 * Last failure message; swingWorkerLoad and finishSave clear it at entry, and failing steps
	 * overwrite it.
	 */
	protected String mError = "";
	
	/**
	 * path of the saved configuration file
	 */
	private String mPath="";
	
	/**
	 * The Mcu receives this factory as a back reference, and the compatibility rules are loaded
	 * once here so later loads can upgrade old property keys.
	 */
	public ProjectFactory() {
		mUserConstant = null;
		mMcu = new Mcu(this);
		mBoard = new Board();
		mConfProperties = new DbConfProperties(this);
		mConfProperties.loadCompatibilityRules(); // initialize properties compatibility rules
		mProjectConfigurator = null;
	}
	
	public void clearData() {
		// Only the configurator is dropped; the next getProjectConfigurator call builds a new one,
		// choosing its type again from the current MCU.
		mProjectConfigurator = null;
	}
	
	public String getPath() {
		return mPath;
	}
	
	public String getError() {
		return mError;
	}
	
	public Mcu getMcu() {
		return mMcu;
	}
	
	/**
	 * UserConstant
	 */
	private UserConstant mUserConstant;
	

	public UserConstant getUserConstant() {
		// Built lazily from the MCU held by MxSystem, not from mMcu; load and create set this to
		// null so the next call rebuilds it for the newly initialized MCU.
		if (mUserConstant == null) {
			mUserConstant = new UserConstant(MxSystem.getMxSystem().getMcu());
		}
		return mUserConstant;
	}

	/**
	 * Missed Packs
	 * @return
	 */
	public List<String> getMissedPack(){
		// Returns the list object itself; swingWorkerLoad swaps this field for the Mcu's
		// missing-pack list when the load ends with error code 9.
		return missedPack;
	}
	
	/**
	 * Loaded Packs
	 * @return
	 */
	public List<String> getLoadedPack(){
		return loadedPack ;	
	}

	public DbConfProperties getProperties() {
		return mConfProperties;
	}

	public void importConfProperties(DbConfProperties importConfProperties) {
		// Replaces the store by reference, so later saves and getProperty calls act on the
		// caller's object.
		mConfProperties = importConfProperties;
	}

	public String getProperty(String key, String defaultValue) {
		// With no store, the caller's default is returned instead of throwing.
		if (mConfProperties == null) {
			return defaultValue;
		}
		return mConfProperties.getProperty(key , defaultValue);
	}
	
	public void setProperty(String key, String value) {
		// A null key or value is silently ignored, so a missing value never reaches the store.
		if ((key==null) || (value==null)) {
			return;
		}
		
		if (mConfProperties == null) {
			// Warns and returns without storing anything.
			MxSystem.output().optionalMessage(2, "ProjectFactory : trying to set property out of save process");
			return;
		}
		mConfProperties.setProperty(key, value);
	}
	
    //////////////////////////////////////////////////////////////////////////
    //  Load PART
    //////////////////////////////////////////////////////////////////////////
	public boolean startLoadConfig(String configFileName) {	
		// Delegates to load, whose result is the boolean that the progress bar's doAction returns.
		return load( configFileName);	
	}
	
	public void completeLoadConfig() {
		
	}

	/**
	 * Close ioc file
	 */
	public void closeConfig() {
		// Clearing the value makes getMxVersionLoaded fall back to the tool version on its next
		// call.
		mMxLoadedVersion = "";
	}
	
    //////////////////////////////////////////////////////////////////////////
    //  SAVE PART
    //////////////////////////////////////////////////////////////////////////
	public boolean startSaveConfig(String path) {
		// The path is stored even when empty, and finishSave later writes to whatever is stored
		// here.
		mPath = path;
		if (path.isEmpty()) {
			mError = "ProjectFactory: File name is not specified";
			return false;
		} 
		// saveProperties replaces the store with a new one, so keys not written again during the
		// save are lost.
		return saveProperties(mMcu);
	}

	public boolean startSaveConfigEx(String path) {
		mPath = path;
		if (path.isEmpty()) {
			mError = "ProjectFactory: File name is not specified";
			return false;
		} 
		// Unlike startSaveConfig, the existing store is kept and filled further by the MCU.
		return savePropertiesExt(mMcu);
	}
	
	public boolean completeSaveConfig(Mcu thisMcu) {
		// Writes to the path kept by the earlier startSaveConfig or startSaveConfigEx call.
		return finishSave();
	}
	
	
	/**
	 * Load iocfile through the progress bar
	 * 
	 * @param iocfile
	 * @return
	 */
	private boolean load(String iocfile)  {
		IGenericProgressBar dialogProgress;
		// A progress bar bound to this MCU is requested with the fixed setup values that follow,
		// and the file path is handed to it.
		dialogProgress = MxSystem.getMxSystem().getGenericProgressBar(mMcu, 1);
		dialogProgress.setEnd(44);
		dialogProgress.setAction("Loading IOC");
		return dialogProgress.doAction(iocfile);
	}
	
	/**
	 * Load associated BSP
	 * 
	 * @param boarName
	 * @param iocfile
	 * @return
	 */
	private boolean loadBsp(String boarName, String iocfile) {
		boolean result = false;

		// Only one BSP IP may exist, so an MCU that already holds one gets no second one.
		boolean createBspIp = mMcu.getBspIp().isEmpty();

		if (!createBspIp) {
			log.debug("BspIP alreayd added, only one must exist");
		}

		@SuppressWarnings("unused")
		File ioc = new File(iocfile);

		// Both descriptor paths are built under the database directory from the board name, for
		// example board B1 gives bsp/B1_Modes.xml and bsp/B1_Configs.xml.
		String dbPath = ApiDbMcu.getDataBasePath();
		String dir = dbPath + BspConstants.BSP_IP_DB;
		String ipMode = dir + File.separator + "bsp" + File.separator + boarName +"_Modes.xml";
		String ipConfig =  dir + File.separator + "bsp" + File.separator + boarName + "_Configs.xml";

		File bspFile = new File(ipMode);

		// Only the modes file is checked for existence; the configs path is passed on as built.
		if (createBspIp && bspFile.exists()) {

			BspIp bspIp = mMcu.addBspIp(ipMode, ipConfig);
			// The BSP IP reserves its pins right after it is added to the MCU.
			bspIp.reservePinout();
			result = true;
			log.debug(": add BspIp ( "+boarName+" )");
		}
		return result;
	}
	
	/**
	 * Replaced by reference through setDeprecatedToolsets; the match in isToolsetDeprecated is
	 * exact and case-sensitive.
	 */
	List<String> mlistOfDeprecatedToolset = new ArrayList<>();

	public void setDeprecatedToolsets(List<String> listOfDeprecatedToolset) {
		this.mlistOfDeprecatedToolset = listOfDeprecatedToolset;
	}

	private boolean isToolsetDeprecated(String toolsetName) {
		
		return this.mlistOfDeprecatedToolset.contains(toolsetName);
	}


	  public boolean swingWorkerLoad(String iocfile)  {
		  // Starts as success; only the single and multi configuration loads and the catch blocks
		  // turn it false, while earlier checks return false directly.
		  Boolean ret = true;
		  mError = "";

		// Reached by a return in the middle of the try, none of the remaining progress steps,
		// including the two after the try, run.
		mMcu.resetEventPostponementMcu();
		
		IGenericProgressBar dialogProgress;
		dialogProgress = MxSystem.getMxSystem().getCurrentGenericProgressBar();
		try {
			dialogProgress.incProgression();
			FileInputStream in = null;
			
			// Board flag, properties and user constants are cleared before reading, so nothing
			// from a previous project mixes into this one.
			mBoard.setBoardLoaded(false);
			mConfProperties.clear();
			mUserConstant = null;
			
			in = new FileInputStream(iocfile);		
			try {
				// The stream is closed in the finally block whether or not parsing succeeds.
				mConfProperties.load(in);
			} finally {
				in.close();
			}

			dialogProgress.incProgression();
			
			/* Added to check MP2 packages compatibility */
			
			/* Check if CPN is pin to pin compatible with current mcu */
			HashMap<String, String> pinToPinCompatibilityMap = null;
			// Filled only in the pin-to-pin branch below; each maps a rule category to pairs of
			// source and target end points.
			HashMap<String, HashMap<String, String>> pinToPinCompatibilityMapByCategory = null;
			// Maps each source-side end point to a comma-separated list of pins that lose their
			// signal.
			HashMap<String, String> pinToPinCompatibilityMapOnSignal = null;
			boolean isPinToPinCompatible = true;
			//retrieve the MP2 CPN in order to check pin to pin compatibility
			String targetMcuCpn = mConfProperties.getProperty("Mcu.CPN");
			// The branch runs only for a saved CPN starting with one of the three listed prefixes
			// and when a pin-to-pin compatibility request is active.
			if ((targetMcuCpn != null) && (targetMcuCpn.startsWith("STM32MP21") || targetMcuCpn.startsWith("STM32MP23") || targetMcuCpn.startsWith("STM32MP25")) && (MxSystem.getMxMcu().isPinToPinCompatibilityRequest())) {
				Mp2PinToPinRules pinToPinRules = mMcu.parsePinToPinCompatibilityRules();
			    String mcuSourceCpn = mConfProperties.getProperty("Mcu.CPN");
			    String mcuTargetCpn = mMcu.getCPN();
			    String mcuSourcePackage = mConfProperties.getProperty("Mcu.Package");
			    // Starts false so that, with no constraints loader, the load is refused.
			    isPinToPinCompatible = false; 
			    
			    Mp2PinToPinComptabilityConstraintsLoader lMp2PinToPinComptabilityConstraintsLoader = MxSystem.getMxMcu().getMp2PinToPinComptabilityConstraintsLoader();  
				if (lMp2PinToPinComptabilityConstraintsLoader != null) 
					isPinToPinCompatible = lMp2PinToPinComptabilityConstraintsLoader.isPantherAuthorizedCpn(mcuSourceCpn, mcuTargetCpn, mcuSourcePackage);
				if (isPinToPinCompatible == false) {
					// Only the error code is set on this refusal; mError keeps the empty value set
					// at entry.
					mMcu.setErrorCode(10);
					return false;
				}
				
				// keep only the SoC part of the CPN (without the package)
				String sourceSoc = mcuSourceCpn.substring(0, 9);
				// Both CPNs are cut to their first nine characters so rules are matched per SoC,
				// whatever the package.
				String targetSoc = mcuTargetCpn.substring(0, 9);
				pinToPinCompatibilityMapByCategory = buildPinToPinCompatibilityMapByCategory(pinToPinRules, sourceSoc, targetSoc);
				pinToPinCompatibilityMapOnSignal = buildSignalLostOnPinCompatibilityMap(pinToPinRules, sourceSoc,  targetSoc);
				// The MCU applies the mapping only when the parsed rules and both maps exist.
				if ((pinToPinRules  != null) && (pinToPinCompatibilityMapByCategory!= null) && (pinToPinCompatibilityMapOnSignal !=null)) {
					mMcu.processMp2xPinToPinComptability(pinToPinCompatibilityMapOnSignal, pinToPinCompatibilityMapByCategory, mConfProperties);
				}
			}

			//check if file cubemx version is more recent than the tool version
			if (mConfProperties.isMoreRecentCubeMxVersion()) {
				mError = "Try to load a project generated with a more recent version of MXCube";
				mMcu.setErrorCode(3);
				return false;
			}
			
			//Check if requested Toolset is deprecated
			String toolset = mConfProperties.getProperty("ProjectManager.TargetToolchain", "unknown");
			if (isToolsetDeprecated(toolset)) {
				mError = "Warning: the project can not be opened:\nthe targeted Tool chain IDE " + toolset+" can not be opened by this CubeMX version.\n"
						+"Please use STM32CubeMX version 6.5 or earlier.\n"
						+"If you want to benefit from the latest STM32CubeMX improvements for your project, \n" +
						"please generate code using STM32CubeIDE or other IDE target, save your project and open it with latest STM32CubeMX version.";
				mMcu.setErrorCode(5);
				return false;
			}

			// Read before the MCU name check, but validated only after context selection below.
			String version = mConfProperties.getProperty("File.Version", "");
			String internalName = mConfProperties.getProperty("Mcu.Name", "");
			// If no MCU descriptor is found for the saved name, the compatibility upgrade may
			// rewrite Mcu.Name, so the name is read again.
			String mcuxml = DbFinder.getMcuXML(internalName, internalName, mMcu);
			if ((mcuxml == null) || mcuxml.isEmpty()) {
				mConfProperties.ensureCompatibility();
				internalName = mConfProperties.getProperty("Mcu.Name", "");
			}
			
			/* Retrieve list of possible ContextProjects */
			HashMap<String, ContextProject> lContextProjectList = DbFinder.getContextProjectList(mMcu, internalName);
			
			// reset context project to default 	
			mMcu.setContextProject(null);
			// Context and TrustZone are reset to defaults so a previous project's choice never
			// survives when the file names none.
			mMcu.resetMcuContextProjects();

			// reset trustzone/Security to default
			mMcu.setTrustZoneEnable(false);

			/* SE: Set TZ and Secure context project chosen by user */
			String trustZoneSaved = mConfProperties.getProperty("Mcu.TrustZone", "unknown");
			// The match ignores case; any other saved value leaves TrustZone disabled and the
			// context unset here.
			if (trustZoneSaved.equalsIgnoreCase("disable")) {
				mMcu.setTrustZoneEnable(false);
				log.debug("TZEN=0 option detected in IOC");
				if (lContextProjectList != null)
					mMcu.setContextProject(lContextProjectList.get("TrustZoneDisabled"));
			}
			else if (trustZoneSaved.equalsIgnoreCase("enable")) {
				mMcu.setTrustZoneEnable(true);
				log.debug("TZEN=1 option detected in IOC");
				if (lContextProjectList != null)
					mMcu.setContextProject(lContextProjectList.get("TrustZoneEnabled"));
			}	

			dialogProgress.incProgression();
			/* Backward compatibility */
			String lUseOnlyContext = mConfProperties.getProperty("Mcu.UseOnlyContext", "unknown");
			// Any saved value other than the missing marker counts, and it overrides the TrustZone
			// context chosen above.
			if (!lUseOnlyContext.equals("unknown") && (lContextProjectList != null)) {
				mMcu.setContextProject(lContextProjectList.get("MonoOnDualCore"));
			}
			
			dialogProgress.incProgression();
			String lContextProject = mConfProperties.getProperty("Mcu.ContextProject", "unknown");
			// An explicit context in the file wins over all earlier picks; a name absent from a
			// non-null list fails the load with code 5.
			if (!lContextProject.equals("unknown")) {
				if (lContextProjectList != null) {
					mMcu.setContextProject(lContextProjectList.get(lContextProject));
					if (lContextProjectList.get(lContextProject) == null) {
						mError = "Incompatible IOC : bad contextProject "+lContextProject;
						mMcu.setErrorCode(5);
						return false;
					}
				}
			}
			else if (lContextProjectList != null) {
					
				// With no explicit context, a bare-metal-disabled context is preferred; otherwise
				// the TrustZone-disabled one is used only when the file had no TrustZone key.
				if (lContextProjectList.containsKey("Bare Metal Disabled")) {
					mMcu.setContextProject(lContextProjectList.get("Bare Metal Disabled"));
				}
				else {
					ContextProject lContextProjectTrustZoneDisabled = lContextProjectList.get("TrustZoneDisabled");
					if (trustZoneSaved.equals("unknown") && (lContextProjectTrustZoneDisabled != null)) {
						mMcu.setContextProject(lContextProjectTrustZoneDisabled);
					}
				}
			}
			
			dialogProgress.incProgression();
			// Either key missing means the file is rejected with code 5.
			if (internalName.isEmpty() || version.isEmpty()) {
				mError = "Not a valid ioc file";
				mMcu.setErrorCode(5);
				return false;
			}

			// The MCU name must start with one of two family prefixes, otherwise code 5.
			if (!(internalName.startsWith("STM32")||internalName.startsWith("STM8"))) {
				mError = "Unknown MCU " +internalName;
				mMcu.setErrorCode(5);
				return false;
			}
			
			dialogProgress.incProgression();
			
			// The name must also match the running target; the message names the family the file
			// belongs to.
			if (!(internalName.startsWith(MxSystem.getTarget()))) {
				mError = "Can't load ";
				if (internalName.startsWith("STM32")){
					mError += "STM32";
				}
				else if (internalName.startsWith("STM8")){
					mError += "STM8";
				}
				mError += " projects in "+ MxSystem.getTarget() +"CubeMX";
				mMcu.setErrorCode(5);
				return false;
			}		

			dialogProgress.incProgression();
		
			
			// The display name falls back to the internal name, and the CPN to an empty string.
			String refName = mConfProperties.getProperty("Mcu.UserName", internalName);
			String cpn = mConfProperties.getProperty("Mcu.CPN", "");	
			
			// Without a CPN, a named board other than custom supplies it through its mounted
			// device; the info line is logged even when no CPN is found.
			if (cpn.isEmpty()) {
				String boardName = mConfProperties.getProperty("board", "");
				if (!boardName.isEmpty() && !boardName.equals("custom")) {
					BoardInfo board = DbBoards.getBoardInfoFromCPN(boardName);
					if (board != null) {
						String mcuName = board.getMountedDevice();
						McuInfo mcu = DbMcus.getMcuInfoFromCPN(mcuName);
						if (mcu != null) {
							cpn = mcu.getCPN();
						}
					}
					log.info("No CPN specified for board "+boardName+" => set CPN to "+cpn);
				}
			}

			dialogProgress.incProgression();
			
			// From here on the MCU is reinitialized, and its own error message is copied into
			// mError on failure.
			if (!mMcu.initializeNewMcu(internalName, refName, cpn)) {
				mError = mMcu.getError();
				mMcu.setErrorCode(5);
				return false;
			}

			dialogProgress.incProgression();
			
			// ExtraMW holds comma-separated names; for "A,B", keys such as ExtraMW.A.Root and
			// ExtraMW.B.Mode are read, and the first failure to add one stops the load with code
			// 5.
			String extraMW = mConfProperties.getProperty("ExtraMW", null);
			if (extraMW != null) {
				String extraComponent[] = extraMW.split(",");
				for(String ipName : extraComponent) {
					String root = mConfProperties.getProperty("ExtraMW."+ipName+".Root", null);
					String modeFile = mConfProperties.getProperty("ExtraMW."+ipName+".Mode", null);
					String configFile = mConfProperties.getProperty("ExtraMW."+ipName+".Config", null);
					String templateDir = mConfProperties.getProperty("ExtraMW."+ipName+".Template", "");

					if(!mMcu.addMW(ipName, root, modeFile, configFile, templateDir)) {
						mMcu.setErrorCode(5);
						mError = mMcu.getError();
						return false;
					}
				}
			}
			/* Added to check MP2 packages compatibility */
			/* No properties compatibility if user has chosen MP2 pin to pin compatibility */
			if (!mMcu.isPinToPinCompatibilityRequest()) {
					mConfProperties.ensureCompatibility();
			}
			//One More upgrade properties specific to replace old properties by new ones
			mConfProperties.ReplaceOldDefinesByNewDefines();
			
			dialogProgress.incProgression();
			
			/*  Check if multiconfig */
			int nbMultiConfig = 0;
			// The configurator is reset before counting, so configurations from an earlier load
			// are not counted again.
			getProjectConfigurator().reset();
			nbMultiConfig = getProjectConfigurator().getNbMultiConfiguration(mConfProperties);
			// Zero means a single configuration loaded straight from the whole property set.
			if (nbMultiConfig==0) {
				log.debug("Not a multi-configuration IOC file");
				ret = mMcu.loadConfProperties(mConfProperties);
				// A failed load forces code 5, so the missing-pack check below only sees code 9
				// when loadConfProperties returned true.
				if (!ret) {
					mMcu.setErrorCode(5);
					mError = mMcu.getError();
				}
				if (mMcu.getErrorCode() == 9) {
					missedPack = mMcu.getMissingSwPack();
				}
			}
			else  {
				
				log.debug("Multi-configuration IOC file with "+nbMultiConfig+" instances");
				// Configurations are numbered from 1 to the count; each is extracted as a flat
				// property set and stored under its own name.
				for (int nbLoopConf=1;nbLoopConf <= nbMultiConfig; nbLoopConf++) {
					DbConfProperties flatConfProperties = getProjectConfigurator().extractConfiguration(nbLoopConf, mConfProperties);
					String confName = getProjectConfigurator().getConfigName(nbLoopConf,mConfProperties);
					log.debug("loading/checking of multiconfiguration " +confName);
					getProjectConfigurator().storeConfiguration( confName,flatConfProperties);
				}
				
				// An empty name asks for the default configuration; if the configurator has none
				// by that name, its error text is kept and the first stored configuration is used.
				String activeConfig = ""; //default config 
				
					if(!getProjectConfigurator().isExistingConfig(activeConfig)) {
					mError = getProjectConfigurator().getError();
					activeConfig = getProjectConfigurator().getConfName(0);
				}
				
				// The pinout is cleared before the chosen configuration is loaded onto the MCU.
				mMcu.clearPinout();
				
				ret = mMcu.loadConfProperties(getProjectConfigurator().getConfiguration(activeConfig));
				
				if (!ret) {
					mMcu.setErrorCode(5);
					mError = mMcu.getError();
				}
				
				if (mMcu.getErrorCode() == 9) {
					missedPack = mMcu.getMissingSwPack();
				}
			}
			
			// Taken from the MCU after either path, even when the configuration load failed.
			loadedPack = mMcu.getLoadedSwPack();		
			
			LinkedHashMap<String, String> sUserConstant = new LinkedHashMap<String, String>();

			
		
			// MISC Load
			getUserConstant().loadConfig(mConfProperties);
			dialogProgress.incProgression();
			// The board restores its state first, then its name is looked up; a BSP is added only
			// for a known board that supports one.
			mBoard.loadConfProperties(mConfProperties);

			BoardInfo board = DbBoards.getBoardInfoFromCPN(mBoard.getBoardName());

			if (board != null && board.isBspSupported()) {
				loadBsp(mBoard.getBoardName(), iocfile);
			}
			
			
			dialogProgress.incProgression();	
			
		} catch (java.lang.NumberFormatException ex) {
			// A malformed number anywhere in the load is reported as an invalid file with code 5.
			log.fatal("Exception caught", ex);
			mError = "Not a valid ioc file";
			mMcu.setErrorCode(5);
			ret = false;
		} catch (FileNotFoundException ex) {
			log.fatal("Exception caught", ex);
			mError = ex.getMessage();
			// A missing or unreadable file gives code 2 with the exception message.
			mMcu.setErrorCode(2);
			ret = false;
		}catch (java.lang.Exception ex) {
			log.fatal("Exception caught", ex);
			mError = ex.getMessage();
			// Any other exception gives code 6; getMessage may be null here, and mError then holds
			// null.
			mMcu.setErrorCode(6);
			ret = false;
		}

	
		// These two steps run after a finished load or a caught exception.
		dialogProgress.incProgression();	
		dialogProgress.incProgression();	

		return ret;
	}

	/**
	 * Build a pin to pin compatibility map by category (source to target and target to source are managed)
	 * pinToPinRules : raw compatibility information from the parser
	 * sourceMcuCpn: source soc
	 * targetMcuCpn: target soc
	 * return a map of category - map of <source endpoint, target endpoint>
	 * @param pinToPinRules
	 * @param sourceMcuCpn
	 * @param targetMcuCpn
	 * @return
	 */
	private HashMap<String, HashMap<String, String>> buildPinToPinCompatibilityMapByCategory (Mp2PinToPinRules pinToPinRules, String sourceMcuCpn, String targetMcuCpn) {
		// Keyed by category name; rules that share a category across matching pin-to-pin rules
		// merge into one inner map, later keys overwriting earlier ones.
		HashMap<String, HashMap<String, String>> pinToPinCompatibleEndPoints = new HashMap<String, HashMap<String, String>>();
		
		for (PinToPinRule currPinToPinRule : pinToPinRules.getPinToPinRules()) {
			String endPointOne = currPinToPinRule.getEndPointOne();
			String endPointTwo = currPinToPinRule.getEndPointTwo();
			// Each end point may list several SoCs separated by commas, for example "A,B".
			String endPointOneCpnsList[] = endPointOne.split(",");	

			String endPointTwoCpnsList[] = endPointTwo.split(",");	

			//let's search for the pinToPinRule in the pinToPinRules sheet
			for (String endPointOneCurrentCpn : endPointOneCpnsList) {
				for (String endPointTwoCurrentCpn : endPointTwoCpnsList) {

					// The pair matches in either direction: with end points "A,B" and "C", source
					// B and target C match, and so do source C and target B.
					if (((endPointOneCurrentCpn.equals(sourceMcuCpn)) && (endPointTwoCurrentCpn.equals(targetMcuCpn)))
							|| ((endPointOneCurrentCpn.equals(targetMcuCpn)) && (endPointTwoCurrentCpn.equals(sourceMcuCpn)))){
						boolean isSourceMcuMappedToEndMpointOne = true;
						// Only source equal to the second end point reverses the direction; then
						// keys come from end point two and values from end point one.
						if (sourceMcuCpn.equals(endPointTwoCurrentCpn))
							isSourceMcuMappedToEndMpointOne = false;

						//let's gather all the compatibility rules for each endpoints
						
						//let's search for the rule in the rules sheet
						for (RuleCategory  currRuleCategory : currPinToPinRule.getRuleCategories()) {
							String lCurrRuleCategory = currRuleCategory.getCategory();
							for (RuleCategory.Rule currRule : currRuleCategory.getRules()) {
								String ruleEndPointOne = currRule.getEndPointOne();
								String ruleEndPointTwo = currRule.getEndPointTwo();

								if (isSourceMcuMappedToEndMpointOne) {
									//store the mapping for endpoint One
									if (!currRule.getEndPointOne().isEmpty()) {

										HashMap<String, String> lPinToPinCompatibleEndPoints2PerCategory = pinToPinCompatibleEndPoints.get(lCurrRuleCategory);
											if (lPinToPinCompatibleEndPoints2PerCategory == null) 
												lPinToPinCompatibleEndPoints2PerCategory = new HashMap<String, String>();
										lPinToPinCompatibleEndPoints2PerCategory.put(ruleEndPointOne, ruleEndPointTwo);
										
										// Storing back is needed for a newly created inner map and
										// harmless for an existing one.
										pinToPinCompatibleEndPoints.put(lCurrRuleCategory, lPinToPinCompatibleEndPoints2PerCategory);
									}
								} else {
									//store the mapping for endPoint two
									if (!currRule.getEndPointTwo().isEmpty()) {
										HashMap<String, String> lPinToPinCompatibleEndPoints2PerCategory = pinToPinCompatibleEndPoints.get(lCurrRuleCategory);
										if (lPinToPinCompatibleEndPoints2PerCategory == null) 
											lPinToPinCompatibleEndPoints2PerCategory = new HashMap<String, String>();
										lPinToPinCompatibleEndPoints2PerCategory.put(ruleEndPointTwo, ruleEndPointOne);
										
										pinToPinCompatibleEndPoints.put(lCurrRuleCategory, lPinToPinCompatibleEndPoints2PerCategory);
									}
								}
							}
						}
						// Leaves only the loop over the second list; remaining SoCs of the first
						// list are still compared and may apply the same rule again.
						break;
					}
				}
			}				
		}
		return pinToPinCompatibleEndPoints;
	}
	
	/**
	 * Build a signal lost on pin compatibility map (source to target and target to source are managed)
	 * pinToPinRules : raw compatibility information from the parser
	 * sourceMcuCpn: source soc
	 * targetMcuCpn: target soc
	 * return a map of source endpoint - comma separated list of pins losing their signal
	 * @param pinToPinRules
	 * @param sourceMcuCpn
	 * @param targetMcuCpn
	 * @return
	 */
	private HashMap<String, String> buildSignalLostOnPinCompatibilityMap (Mp2PinToPinRules pinToPinRules, String sourceMcuCpn, String targetMcuCpn) {
		// Keyed by the source MCU's side of each signalLostOnPin rule; values are comma-separated
		// pin names.
		HashMap<String, String> pinToPinCompatibleEndPoints = new HashMap<String, String>();

		Mp2PinToPinSourceType sourceMcuEndPoint = null;
		Mp2PinToPinSourceType targetMcuEndPoint = null;
		for (PinToPinRule currPinToPinRule : pinToPinRules.getPinToPinRules()) {
			for (String endPointOne : currPinToPinRule.getEndPointOne().split(",")) {
				for (String endPointTwo : currPinToPinRule.getEndPointTwo().split(",")) {
					if ((endPointOne.equals(sourceMcuCpn)&&endPointTwo.equals(targetMcuCpn))
							||((endPointOne.equals(targetMcuCpn)&&endPointTwo.equals(sourceMcuCpn)))) {
						// the side of each mcu is taken from the rule that matched
						sourceMcuEndPoint = sourceMcuCpn.equals(endPointTwo) ? Mp2PinToPinSourceType.endPointTwo : Mp2PinToPinSourceType.endPointOne;
						targetMcuEndPoint = targetMcuCpn.equals(endPointOne) ? Mp2PinToPinSourceType.endPointOne : Mp2PinToPinSourceType.endPointTwo;

						//let's search for the signalLostOnPin rules
						for (RuleCategory  currRuleCategory : currPinToPinRule.getRuleCategories()) {
							// Only the first category with this exact name is read; the break
							// below skips any later one.
							if (currRuleCategory.getCategory().equals("signalLostOnPin")) {
								//the order in the pairs of pin end points depend on the source mcu
								for (RuleCategory.Rule currRule : currRuleCategory.getRules()) {
									String sourceMcuValue = currRule.getEndPointOne();
									// The key comes from the side where the source SoC sits in the
									// matched pair.
									if (sourceMcuEndPoint.equals(Mp2PinToPinSourceType.endPointTwo))
										sourceMcuValue = currRule.getEndPointTwo();
									String targetMcuValue = currRule.getEndPointTwo();

									if (targetMcuEndPoint.equals(Mp2PinToPinSourceType.endPointOne))
										targetMcuValue = currRule.getEndPointOne();

									String pinsList = pinToPinCompatibleEndPoints.get(sourceMcuValue);
									String pinName =currRule.getPin();
									// Pins accumulate per source-side value, for example "PA1",
									// then "PA1,PB2".
									if ((pinsList!=null)&&(!pinsList.isEmpty())) {
										// Joining keeps insertion order and does not drop
										// duplicate pin names.
										pinToPinCompatibleEndPoints.put(sourceMcuValue, pinsList+","+pinName);
									} else {
										pinToPinCompatibleEndPoints.put(sourceMcuValue, pinName);
									}
								}
								break;
							}
						}
						// Leaves the second-list loop after the first match, as in the category
						// map builder.
						break;	
					}
				}
			}				
		}
		return pinToPinCompatibleEndPoints;
	}
	
	/**
	 * Fill the configuration properties
	 * 
	 * @param mcu
	 * @return
	 */
	public boolean savePropertiesExt(Mcu mcu) {
		// Fills the current store in place through the MCU held by this factory.
		return mMcu.savePropertiesExt(mConfProperties);
	}
	
	
	/**
	 * Fill new configuration properties
	 * 
	 * @param mcu
	 * @return
	 */
	public boolean saveProperties(Mcu mcu) {

		 // The TrustZone value is read before the store is replaced, since the new store starts
		 // empty.
		 String trustZoneSaved = mConfProperties.getProperty("Mcu.TrustZone", "unknown");

		mConfProperties = new DbConfProperties(this);

		// The saved value is carried over only when it is set and the MCU family equals one fixed
		// family name.
		if ( ! trustZoneSaved.equals("unknown") && mMcu.getFamily().equals("STM32L5")) {
			mConfProperties.setProperty("Mcu.TrustZone", trustZoneSaved);
		}

		
		getUserConstant().saveConfig(mConfProperties);

		// Infrastructure keys are written before the configuration keys.
		mMcu.saveInfraProperties(mConfProperties);
		
		// With no stored configurations the MCU writes its own keys; otherwise the active
		// configuration is stored from the MCU first, so its latest edits are part of the saved
		// set.
		if (getProjectConfigurator().getNumberOfConfig() == 0) {
			return mMcu.saveProperties(mConfProperties);
		}
		else {
			getProjectConfigurator().storeProjectConfiguration(getProjectConfigurator().getActiveConfig());
			return getProjectConfigurator().saveConfiguration(mConfProperties);
		}
	}
	
	/**
	 * Write the configuration file
	 * 
	 * @return
	 */
	public boolean finishSave() {
		mError = "";
		// Error state is cleared so a previous failure is not reported after a successful write.
		mMcu.setErrorCode(0);
		try {
			// The project is named after its file: Demo.ioc gives Demo.
			setProperty("ProjectManager.ProjectName", new File(mPath).getName().replaceFirst("\\.[^.]*$", ""));
			setProperty("KeepUserPlacement", "" + mMcu.isKeepUserPlacement());
			if (mBoard.isBoardLoaded()) {
				// The board key is written only when a board is loaded; otherwise no key is added.
				setProperty(Board.boardIocPropertyName, "" + mBoard.isBoardLoaded());
			}
			saveConfigFile(mPath);
			
		}catch (FileNotFoundException ex) {
			log.fatal("Exception caught", ex);
			mError = ex.getMessage();
			mMcu.setErrorCode(2);
			// Code 2 marks a file that cannot be opened for writing; other I/O failures get code
			// 8.
			return false;
		} catch (IOException ex) {
			log.fatal("Exception caught", ex);
			mMcu.setErrorCode(8);
			mError = ex.getMessage();
			return false;
		}
		return true;
	}
	
	/**
	 * Is the LPBAM supported
	 * 
	 * @return
	 */
	public boolean isLPBAMSupported() {
		return mMcu.getLPBAMAvailable();
	}

	/**
	 * Save the current configuration in the project loaded
	 * @param mcuFileName
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	private void saveConfigFile(String mcuFileName) throws FileNotFoundException, IOException {
		// The file is truncated and rewritten; the finally block closes it even when store fails.
		FileOutputStream out = new FileOutputStream(mcuFileName);
		try {
			mConfProperties.store(out, "MicroXplorer Configuration settings - do not modify");
		} finally {
			out.close();
		}
	}
	
	/**
	 * Create a new empty MCU
	 */
	public boolean createV3NewConfig(String strFamily, String strMcu, String partNumber, String refName, String cpn) {
		
		// The board flag is cleared on the board held by MxSystem, not on this factory's board
		// field.
		MxSystem.getMxBoard().setBoardLoaded(false);
		if (getProjectConfigurator() != null) 
			getProjectConfigurator().reset();
			
		mMcu.resetEventPostponementMcu();
		
		// Properties and user constants are cleared so the new MCU starts with no state from an
		// earlier project.
		mConfProperties.clear();
		mUserConstant = null;
		
		mMcu.setMcuFamily(strFamily);
		mMcu.setMcuPackage(partNumber);

		MxSystem.output().printMessage("Creating: " + refName);
		// Availability and default modes are set only after a successful initialization; on
		// failure family and package stay set and false is returned.
		if(mMcu.initializeNewMcu(strMcu, refName, cpn)) {
			mMcu.checkAvailability();
			mMcu.setDefaultModes();
			return true;
		}
		return false;
	}
	/**
	 * Create a new empty MCU
	 */
	public boolean createV3NewConfig(String strFamily, String strMcu, String partNumber) {
		
		// Empty display name and CPN are passed on to the full overload.
		return createV3NewConfig(strFamily, strMcu, partNumber,"", "");
	}
	
	
	/**
	 * Set MxCube Version and the matching patch directory
	 * @param sVersion
	 */
	public void setMxCubeVersion(String sVersion) {
		mMxCubeVersion = sVersion;
		// The patch directory becomes a per-version folder under the user's home directory, so
		// each tool version looks in its own folder.
		ApplicationProperties.setPatchDir(System.getProperty("user.home") + "/.stm32cubemx/"+"patch"+"/"+mMxCubeVersion+"/");
	}
	
	public String getMxCubeVersion() {
		return mMxCubeVersion;
	}

	/**
	 * Set/get MxCube data base  Version 
	 * @param sVersion
	 */
	public void setMxDataBaseVersion(String sVersion) {
		mMxDataBaseVersion = sVersion;
	}
	
	public String getMxDataBaseVersion() {
		return mMxDataBaseVersion;
	}

	/**
	 * Set/get MxCube Version of the loaded project
	 * 
	 * @param sVersion
	 */
	public void setMxVersionLoaded(String sVersion) {
		mMxLoadedVersion = sVersion;
	}

	public String getMxVersionLoaded() {
		// The fallback is cached, so a later setMxCubeVersion does not change the result until
		// closeConfig or setMxVersionLoaded resets it.
		if (mMxLoadedVersion.isEmpty()) {
			mMxLoadedVersion = getMxCubeVersion();	
		}

		return mMxLoadedVersion;
	}

	public void setDbVersionLoaded(String sVersion) {
		mDbLoadedVersion = sVersion;
	}

	public String getDbVersionLoaded() {
		return mDbLoadedVersion;
	}
	
	/**
	 * Path for stable DB
	 * 
	 * @param path
	 * @param bFirst
	 */
	public static void setDataBasePath(String path, boolean bFirst) {
		ApiDbMcu.setDataBasePath(path);
		// Only the first call also sets the path used by the DbUtils helpers.
		if (bFirst) {
			DbUtils.setDataBasePath(path);
		}
	}
	
	/**
	 * Path for updatable DB
	 * 
	 * @param path
	 * @param bFirst
	 */
	public static void setUpdatableDataBasePath(String path, boolean bFirst) {
		// Calls with bFirst false do nothing.
		if (bFirst) {
			DbUtils.setUpdatableDataBasePath(path);
		}
	}
	
	public static String getDataBasePath() {
		String dbPath = ApiDbMcu.getDataBasePath();
		// A trailing slash is added when missing, so "db" becomes "db/"; null is returned
		// unchanged.
		if ((dbPath!= null) && !dbPath.endsWith("/")) {
			dbPath += "/";
		}
		return dbPath;
	}
	
	/**
	 * 
	 * Get applicable rules for current IP/Peripheral list
	 * 
	 * @return ApplicableRules
	 */
	public ApplicableRules getApplicableRules() {
		ApplicableRules rules = mConfProperties.getRulesReader().getRules();
		return rules;
	}
	
	public ProjectConfigurator getProjectConfigurator() {
		if (mProjectConfigurator==null) {
			// The LPBAM configurator is chosen when the current MCU reports LPBAM support at the
			// time of this call.
			if (isLPBAMSupported()) {
				mProjectConfigurator = new LPBAMProjectConfigurator(this);
			}
			else {
				log.debug("getProjectConfigurator return DefaultProjectConfigurator");
				mProjectConfigurator = new DefaultProjectConfigurator(this);
			}
		}
		return mProjectConfigurator;
	}
	
	public LPBAMProjectConfigurator getLPBAMProjectConfigurator() {
		ProjectConfigurator multiConfigProject = getProjectConfigurator();
		// Returns null whenever the configurator in use is not the LPBAM one.
		if (multiConfigProject instanceof LPBAMProjectConfigurator) {
			return (LPBAMProjectConfigurator) multiConfigProject;
		}
		return null;
	}		
	
}
