/*
 * Collects the resource-isolation settings of the selected MCU and turns them into lists, arrays
 * and row maps for the security tables and for code generation. Most readers fetch the reference
 * parameters of one RIF mode and keep those whose names start or end with a given text. They
 * return current values, minimum or maximum strings, or Boolean.valueOf of the values, in
 * reference order, so lists built with different suffixes line up index by index. Peripheral RISUP
 * settings, RIF-aware parameters and feature sets live in static maps that the constructor resets
 * and that loadConfigV3 and saveConfigV3 read and write as Properties entries. updateRIFInfo reads
 * the Swing tables, which must be set through the setters first, rebuilds peripheralRIFParams and
 * the DMA data, and adds or removes the SEM_RIF_USED semaphore when the need for generated code
 * changes.
 */
package com.st.microxplorer.mcu.rif;

import com.st.microxplorer.codegenerator.CodeGenerator;
import com.st.microxplorer.codegenerator.fctDefinition;
import com.st.microxplorer.mcu.Context;
import com.st.microxplorer.mcu.DMA3Service;
import com.st.microxplorer.mcu.IP;
import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.mcu.RefMode;
import com.st.microxplorer.mcu.RefParameter;
import com.st.microxplorer.mcu.Service;
import com.st.microxplorer.mcu.UserDMA3Request;
import com.st.microxplorer.mcu.UserDMARequest;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.util.LogicalParser;
import com.st.microxplorer.util.SemaphoreTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Mcu security Service
 *
 */
public class RIFService extends Service implements IRIFService {

	public List<RefParameter> refParameters = new ArrayList<>();
	/**
	 * RISUP table read row by row in updateRIFInfo: with four columns it has no Secure column,
	 * otherwise column 2 is Secure. It is read without a null check, so it must be set before
	 * updateRIFInfo runs for the handled family.
	 */
	public JTable Risupmodel;
	public TableModel risabTable;

//RISAB Const 

public static String risab = "RISAB_";
/**
 * Prefix joined to a memory name in RisafMemory_Object_Access_right, e.g. "DDR" gives the mode
 * "RISAF_DDR" and the region prefix "RISAF_DDR_Region_ID_<id>_Master_CID".
 */
public static String risaf = "RISAF_";

/**
 * Mode names passed straight to getRefParameters by the PCIE, OCTOSPI, DDR and BKPSRAM readers
 * below.
 */
public static String pcie = "RISAF_PCIE";
public static String octospi = "RISAF_OCTOSPI";
/**
 * Matched with contains, not endsWith, so any parameter name holding this text anywhere is counted
 * as a delegation flag.
 */
public static String delegatedCidSuffix = "_Delegated_CID";
public static String subRegionCIDSuffix = "_SRCID_";
public static String ddr = "RISAF_DDR";
public static String bkpsram = "RISAF_BKPSRAM";
/**
 * Capitalised, unlike securedSuffix; String matching is case-sensitive, so the RISAF readers using
 * this suffix and the RISAB readers using securedSuffix select different parameter names.
 */
public static String secureSuffix = "_Secured";
public static String encryptSuffix = "_Encrypted";
/**
 * A name ending in "_Name_4GO" does not end in "_Name", so endsWith(name) picks only the unsized
 * region names, while the sized variants below are chosen from the DDR density and width
 * conditions.
 */
public static String name = "_Name";
public static String name4go = "_Name_4GO";
public static String name2go = "_Name_2GO";
public static String name1go = "_Name_1GO";
public static String name512mb = "_Name_512MB";
/**
 * Same text as startAddressSuffix; endsWith on it leaves out the _4GO, _2GO, _1GO, _512MB and _M33
 * variants, which each need their own suffix.
 */
public static String startAdress = "_Start_Address";
public static String startAdress4go = "_Start_Address_4GO";
public static String startAdress2go = "_Start_Address_2GO";
public static String startAdress1go = "_Start_Address_1GO";
public static String startAdress512mb = "_Start_Address_512MB";
public static String regionSize = "_Region_Size";
public static String regionSize4go = "_Region_Size_4GO";
public static String regionSize2go = "_Region_Size_2GO";
public static String regionSize1go = "_Region_Size_1GO";
public static String regionSize512MB = "_Region_Size_512MB";
/**
 * Name of the parameter whose default value isMultipleTdcidDie compares with "true".
 */
public static final String multipleTdcidRefParamName = "MultipleTdcid";

/**
	 * condition parser
	 */
protected LogicalParser conditionParser = MxSystem.getMxMcu().getConditionParser();

	/**
	 * Both tables are read in updateRIFInfo without null checks: RIMU rows take id, cid, secure
	 * and privilege from columns 1 to 4, and IAC rows take their active flag from column 1.
	 */
	public JTable rimuTable;
	public JTable iacTable;

	/**
	 * Null until init runs; init assigns a fixed-size list, so adding or removing entries throws
	 * UnsupportedOperationException.
	 */
	public List<String> listRifAwareIps;
	/**
	 * Arrays.asList lists are fixed-size: entries can be read and replaced but the lists cannot
	 * grow or shrink.
	 */
	public static List<String> listPseudoRifAwareIps = Arrays.asList("DSIHOST","LTDC","ETHSW");
	public static List<String> listRifAwareIpsWithNoAccess = Arrays.asList("FMC", "PWR", "RCC", "GPIO","DSIHOST","LTDC","ETHSW","HPDMA1","HPDMA2","HPDMA3","GPDMA1");

	/**
	 * Shared by every instance: peripheral name to a map with the keys "CID", Secure, Privilege
	 * and Lock, all held as strings. The constructor swaps in a new empty map, populateRisupMap
	 * fills it with defaults, and loadConfigV3 and saveConfigV3 persist the Privilege and Lock
	 * entries.
	 */
	public static Map<String, Map<String, String>> RisupMap = new HashMap<>();
	public static Map<String, String> RisupMcuBootMap = new HashMap<>();
	/**
	 * Peripheral name to the set of feature names added or removed through the two static helpers
	 * at the end of the class; the constructor clears it.
	 */
	public static HashMap <String, Set<String>> rifawareMcubootFeatures = new HashMap<>();

	/**
	 * RIF-aware keys with the "<instance>.RIFAWARE." prefix stripped, mapped to their stored
	 * values. loadConfigV3 fills it and saveConfigV3 writes every entry back under the same
	 * prefix, so the keys round-trip unchanged.
	 */
	public static Map<String, String> rifAwareParamMap = new HashMap<>();
	public static Map<String, String> rifAwareDefaultParamMap = new HashMap<>();
	
	/**
	 * Collectors.toMap throws IllegalStateException on a repeated key, so every first element in
	 * this table must be unique; the values are kept as strings.
	 */
	public Map<String, String> mapNumberOfIpMasterInRimuAndMcu = Stream.of(new String[][] {
		{ "MP25", "16" }, 
		{ "N6", "13" }, 
		{ "MP21", "12" },  
		{ "MP23", "16" }, 
	}).collect(Collectors.toMap(data -> data[0], data -> data[1]));
		

	/**
	 * Static, so it is shared by all instances; the constructor clears it along with the other
	 * static maps.
	 */
	public static Map<String, Map<String, String>> dmaMap = new HashMap<>();

	/**
	 * Indexed by row position in getRisabAllRegionNameValuesPerMemName: row 0 maps to "region1"
	 * and row 5 to "region6". A seventh RISAB region would fall outside this immutable list and
	 * throw.
	 */
	private final List<String> ListRegionsName = List.of("region1", "region2", "region3", "region4", "region5",
			"region6");

	/**
	 * Semaphore names that semCleanUp removes from the condition parser and then forgets; as a
	 * static set it outlives any single service instance.
	 */
	public static Set<String> semSet = new HashSet<>();

	/**
	 * if the configuration loaded from file is the default configuration
	 */
	public boolean default_config;
	// previously built panels
	public static Map<String, JScrollPane> oldPanelMap = new HashMap<>();



	final static Logger log = LogManager.getLogger(RIFService.class.getName());

	/**
	 * periph registered into the global security context mode (Risup)
	 */
	public List<String> Periph = new ArrayList<>();

	/**
	 * RISUP string
	 */
	final static String RISUP = "RISUP";

	/**
	 * Middle segment of the Properties keys for RIF-aware entries, as in
	 * "<instance>.RIFAWARE.<key>".
	 */
	final static String RIFAWARE = "RIFAWARE";
	
	/**
	 * PRIVILEGE string
	 */
	final static String PRIVILEGE= "Privilege";

	/**
	 * CID string
	 */

	final static String CID = "CID";

	/**
	 * SECURE string
	 */

	final static String SECURE = "Secure"; 

	/**
	 * LOCK string
	 */
	final static String LOCK = "Lock";
	/**
	 * FALSE string
	 */

	final static String FALSE = "false";

	/**
	 * TRUE string
	 */

	final static String TRUE = "true";


	/**
	 * IOC_FIELD_SEPARATOR 
	 */
	final static String IOC_SEPERATOR = ".";

	/**
	 * Models for the RIF-aware peripheral tables. setRifAwareModel stores them under the
	 * peripheral key, and the getters, getRifAwareModel and updateRIFInfo read them back; each
	 * stays null until its table is supplied.
	 */
	private TableModel gpioTable;
	private TableModel rccTable;
	private TableModel pwrTable;
	private TableModel fmcTable;
	private TableModel rtcTable;
	private TableModel tampTable;
	private TableModel tampBKPREGTable;
	private TableModel ipcc1Table;
	private TableModel ipcc2Table;
	private TableModel hsemTable;
	private TableModel cpuTable;
	private TableModel hpdma1Table;
	private TableModel hpdma2Table;
	private TableModel hpdma3Table;
	private TableModel exti1Table;
	private TableModel exti2Table;
	private TableModel extiN6Table;
	private TableModel tampN6Table;
	private TableModel gpdma1Table;

	/**
	 * Region and suffix texts used by the RISAB and BKPSRAM readers; securedSuffix and
	 * privilegeSuffix are lowercase and matched with endsWith.
	 */
	public static String sysram1 = "SYSRAM1";
	public static String retram = "RETRAM";
	public static String vdram = "VDRAM";
	public static String securedSuffix = "_secured";
	public static String privilegeSuffix = "_priv";
	public static String filteringSuffix = "_Filtering";
	/**
	 * RIF mode whose parameters list the RISAF panels: getRISAFPanels takes each parameter's
	 * comment as the panel title and its name as the memory.
	 */
	public static String risafPanels = "RISAF_Pannels";
	public static String startAddressSuffix = "_Start_Address";
	public static String regionSizeSuffix = "_Region_Size";
	/**
	 * Used instead of the plain suffixes when the project context comment contains the same text
	 * as M33MASTER, so the start and size lists then come from the M33 variant parameters.
	 */
	public static String startAddressSuffixM33Master = "_Start_Address_M33";
	public static String regionSizeSuffixM33Master = "_Region_Size_M33";
	public static String risafName = "RISAB_Name_";
	static final String A35MASTER = "A35 Master";
	static final String M33MASTER = "M33 Master";
	/**
	 * Parameter whose possible values name the peripherals that populateRisupMap marks as
	 * privileged by default.
	 */
	public static final String RISUP_PRIVILEGE_FORCED = "RISUP_PRIVILEGE_FORCED";

	public TableModel getExtiN6Table() {
		return extiN6Table;
	}



	public TableModel getTampN6Table() {
		return tampN6Table;
	}




	public TableModel getGpdma1Table() {
		return gpdma1Table;
	}




	public TableModel getGpioTable() {
		return gpioTable;
	}

	public TableModel getRccTable() {
		return rccTable;
	}

	public TableModel getPwrTable() {
		return pwrTable;
	}

	public TableModel getFmcTable() {
		return fmcTable;
	}

	public TableModel getRtcTable() {
		return rtcTable;
	}

	public TableModel getTampTable() {
		return tampTable;
	}
	
	public TableModel getTampBKPREGTable() {
		return tampBKPREGTable;
	}
	
	public void setTampBKPREGTable(TableModel tampBKPREGTable) {
		this.tampBKPREGTable = tampBKPREGTable;
	}

	public TableModel getIpcc1Table() {
		return ipcc1Table;
	}

	public TableModel getIpcc2Table() {
		return ipcc2Table;
	}

	public TableModel getHsemTable() {
		return hsemTable;
	}

	public TableModel getCpuTable() {
		return cpuTable;
	}

	public void setCpuTable(TableModel cpuTable) {
		this.cpuTable = cpuTable;
	}

	public TableModel getHpdma1Table() {
		return hpdma1Table;
	}

	public TableModel getHpdma2Table() {
		return hpdma2Table;
	}

	public TableModel getHpdma3Table() {
		return hpdma3Table;
	}

	public TableModel getExti1Table() {
		return exti1Table;
	}

	public TableModel getExti2Table() {
		return exti2Table;
	}

	public JTable getRimuTable() {
		return rimuTable;
	}

	public void setRimuTable(JTable rimuTable) {
		this.rimuTable = rimuTable;
	}

	public JTable getRisupmodel() {
		return Risupmodel;
	}

	public void setRisupmodel(JTable risupmodel) {
		Risupmodel = risupmodel;
	}

	public boolean isDefault_config() {
		return default_config;
	}

	public void setDefault_config(boolean default_config) {
		this.default_config = default_config;
	}

	/**
	 *  setting model of rifaware table raws and columns
	 */
	public void setRifAwareModel(TableModel model,String ip) {
		// Stores the model in the field matching the peripheral key. An unknown key is silently
		// ignored, and a null key throws NullPointerException, as any switch on a null String
		// does. The TAMP backup-register table and the CPU table have their own setters and cannot
		// be set here.
		switch (ip) {
		case "GPIO":
			this.gpioTable = model;
			break;
		case "RCC":
			this.rccTable = model;
			break;
		case "PWR":
			this.pwrTable = model;
			break;
		case "FMC":
			this.fmcTable = model;
			break;	
		case "RTC":
			this.rtcTable = model;
			break;	
		case "TAMP":
			this.tampTable = model;
			break;
		case "IPCC1":
			this.ipcc1Table = model;
			break;
		case "IPCC2":
			this.ipcc2Table = model;
			break;
		case "HSEM":
			this.hsemTable = model;
			break;				
		case "HPDMA1":
			this.hpdma1Table = model;
			break;
		case "HPDMA2":
			this.hpdma2Table = model;
			break;
		case "HPDMA3":
			this.hpdma3Table = model;
			break;			
		case "EXTI1":
			this.exti1Table = model;
			break;
		case "EXTI2":
			this.exti2Table = model;
			break;
		case "EXTIN6":
			this.extiN6Table = model;
			break;
		case "TAMPN6":
			this.tampN6Table = model;
			break;
		case "GPDMA1":
			this.gpdma1Table = model;
			break;	
		}

	}

	
	/**
	 * Mirror of setRifAwareModel: returns the model for a known key, which is null until it has
	 * been set, and null for any other key.
	 */
	public TableModel getRifAwareModel(String ip) {
		switch (ip) {
		case "GPIO":
			return this.getGpioTable() ;
		case "RCC":
			return this.getRccTable() ;			
		case "PWR":
			return this.getPwrTable() ;
		case "FMC":
			return this.getFmcTable() ;
		case "RTC":
			return this.getRtcTable() ;
		case "TAMP":
			return this.getTampTable() ;
		case "IPCC1":
			return this.getIpcc1Table() ;
		case "IPCC2":
			return this.getIpcc2Table() ;
		case "HSEM":
			return this.getHsemTable() ;
		case "HPDMA1":
			return this.getHpdma1Table() ;
		case "HPDMA2":
			return this.getHpdma2Table() ;
		case "HPDMA3":
			return this.getHpdma3Table() ;			        
		case "EXTI1":
			return this.getExti1Table() ;
		case "EXTI2":
			return this.getExti2Table() ;
		case "EXTIN6":
			return this.getExtiN6Table();
		case "TAMPN6":
			return this.getTampN6Table();
		case "GPDMA1":
			return this.getGpdma1Table();	
		default:
			return null ;
		}

	}
	
	
	/**
	 * Flattens one extra table into a label-to-values map. For TAMP, each row maps its column 1
	 * label to a one-element list holding column 4. For EXTI1, EXTI2 and HSEM, each CPU table row
	 * maps column 0 to a list holding column 1. The LinkedHashMap keeps row order, and a repeated
	 * label keeps only the last row's value; any other key returns null.
	 */
	public Map<String, LinkedList<String>> getExtraTableModel(String ip) {
			TableModel RifIPExtraTableModel = null;
			Map <String, LinkedList<String>> RifAwareIpRowsExtraTable = new LinkedHashMap<>();
			LinkedList<String> RowExtraTableModel = new LinkedList<String>();
			switch (ip) {
			case "TAMP":
				// The backup-register table is used without a check, so setTampBKPREGTable must
				// have been called before asking for TAMP.
				RifIPExtraTableModel = this.getTampBKPREGTable() ;
				for (int countRow = 0; countRow < RifIPExtraTableModel.getRowCount(); countRow++) {

						RowExtraTableModel.add(RifIPExtraTableModel.getValueAt(countRow, 4).toString());
						RifAwareIpRowsExtraTable.put(RifIPExtraTableModel.getValueAt(countRow, 1).toString(), RowExtraTableModel);
						// A fresh list per row keeps each map entry independent; reusing one list
						// would make every label share all collected values.
						RowExtraTableModel = new LinkedList<String>();

				}			
				break;
			case "EXTI1":
			case "EXTI2":
			case "HSEM":
				// With no CPU table set, these three peripherals get an empty map rather than
				// null.
				if (this.getCpuTable() != null) {
					RifIPExtraTableModel = this.getCpuTable() ;
					for (int countRow = 0; countRow < RifIPExtraTableModel.getRowCount(); countRow++) {
							RowExtraTableModel.add(RifIPExtraTableModel.getValueAt(countRow, 1).toString());
							RifAwareIpRowsExtraTable.put(RifIPExtraTableModel.getValueAt(countRow, 0).toString(), RowExtraTableModel);
							RowExtraTableModel = new LinkedList<String>();
					}
				}
				break;
			default:
				return null ;
			}		

			return RifAwareIpRowsExtraTable;
		}


	/**
	 * Resets the static state shared by all instances. The RISUP maps are replaced, the RIF-aware,
	 * feature, DMA and panel maps are cleared and newIoc is set again, so building a new service
	 * discards what any earlier instance left. The semaphores recorded in semSet are removed
	 * through the parser taken at field initialisation.
	 */
	public RIFService(String serviceName,String instance ,String version ) {
		super(serviceName,instance,version);
		this.tdcidSwContext = null;
		RisupMap = new HashMap<>();
		RisupMcuBootMap = new HashMap<>();
		rifAwareParamMap.clear();
		rifAwareDefaultParamMap.clear();
		rifawareMcubootFeatures.clear();
		dmaMap.clear();
		newIoc = true;
		semCleanUp();
		oldPanelMap.clear();


	}


	/**
	 * @return the iacTable
	 */
	public JTable getIacTable() {
		return iacTable;
	}


	/**
	 * @param iacTable the iacTable to set
	 */
	public void setIacTable(JTable iacTable) {
		this.iacTable = iacTable;
	}

	/**
	 * Initializes the service for the given mcu
	 * 
	 * @param lMcu the selected mcu object
	 */
	public void init(Mcu lMcu) {
		// Must run before the family-dependent readers: it sets the MCU used by isVisible and the
		// DMA code, and it switches condition checks to this MCU's parser.
		mMcu = lMcu;
		conditionParser = getMcu().getConditionParser();

		
		// The tested family gets the seventeen-entry list with IPCC, HSEM and three HPDMA
		// instances; every other family gets the nine-entry list with GPDMA1.
		if (getMcu().getFamily().contains("STM32MP2")) {

			listRifAwareIps = Arrays.asList("FMC", "PWR", "RCC", "GPIO", "RTC", "DSIHOST", "LTDC", "ETHSW", "TAMP",
					"IPCC1", "IPCC2", "HSEM", "HPDMA1", "HPDMA2", "HPDMA3", "EXTI1", "EXTI2");

		} else {

			listRifAwareIps = Arrays.asList("PWR", "RTC", "RCC", "LTDC", "HPDMA1", "GPDMA1", "TAMP", "GPIO", "EXTI1");

		}

	}


	/**
	 * Default value of the parameter named after the IP with "_IAC_ID" appended, e.g. "ADC1" reads
	 * "ADC1_IAC_ID"; updateRIFInfo stores it as each IAC row's id.
	 */
	public String getIacIpId(String ipName) {
		return getParameterDefaultValue(ipName + "_IAC_ID");
	}

	/**
	 * Set lazily by initTdcidSwContext and cleared by the constructor.
	 */
	private Context tdcidSwContext = null;
	/**
	 * Instance names left out of the RISUP peripheral list by getListOfRisupIPs. List.contains
	 * compares whole names, so "EXTI" here does not exclude "EXTI1".
	 */
	private final List<String> IpRifAware = List.of("RCC", "TAMP", "RTC", "FMC", "GPIO", "PWR", "EXTI", "HPDMA1", "HPDMA2",
			"THREADX", "NETXDUO", "HPDMA3");
	/**
	 * Static flag: true when a service is constructed, false once loadConfigV3 has loaded a
	 * configuration.
	 */
	public static boolean newIoc = true;

	public Context getTdcidSwContext() {
		return tdcidSwContext;
	}

	@Override
	public IP getRIFIP(){
		return getMcu().getIP("RIF");
	}

	@Override
	public boolean isVisible(){
		boolean isVisible = false;

		// Reads mMcu directly, so init or loadConfigV3 must have run first; only the three listed
		// die identifiers make the service visible.
		switch (mMcu.getDie()) {
		case "DIE486":
		case "DIE503":	
		case "DIE505":
			isVisible = true;
			break;
		default:
			isVisible = false;
		}
		return isVisible;
	}
	
	@Override
	public List<RefParameter> getRIFRefParameters(){
		return super.getAllRefParameters();
	}
	
	@Override
	public List<RefMode> getRIFRefModes(){
		return super.getAllRefModes();
	}
	
	@Override
	public Set<String> getRefModeParameters( String modeName){
		// The mode name is passed twice, as both arguments of the inherited lookup.
		return super.getRefModeParameters( modeName, modeName);
	}

	@Override
	public void setRIFService(RIFService rif){
		super.setRIFService(rif);
	}

	@Override
	public List<String> getAllRIFParameters(){
		return super.getAllParameters();
	}

	/**
	 * Delegates to getAllRIFParameters, which calls the inherited getAllParameters through super,
	 * so the two overrides do not call each other in a loop.
	 */
	@Override
	public List<String> getAllParameters(){
		return getAllRIFParameters();
	}

	public  List<RefParameter> getParameterValues(){
		return super.getAllRefParameters();
	}


	public Map<String, String> getMapBtwnFeaturesAndIdsForPWR_N6() {
		return MapBtwnFeaturesAndIdsForPWR_N6;
	}



	public void setMapBtwnFeaturesAndIdsForPWR_N6(Map<String, String> mapBtwnFeaturesAndIdsForPWR_N6) {
		MapBtwnFeaturesAndIdsForPWR_N6 = mapBtwnFeaturesAndIdsForPWR_N6;
	}




	private Map<String, String> MapBtwnFeaturesAndIdsForPWR_N6= new HashMap<>();

//RISAF Tables 
public List<String> RisafMemory_ID_RefParameters(String memoryName, String memRegion) {
		List<RefParameter> AllParametersRisafMemory_ID=getMcu().getRIF().getRefParameters(memoryName);
	
		List<RefParameter> Memory_IDs=AllParametersRisafMemory_ID.stream().filter(e->e.getName().startsWith(memRegion)).collect(Collectors.toList());							
		List<String> RisafMemory_IDs=Memory_IDs.stream().map(RefParameter::getDefaultValueString).collect(Collectors.toList());
		return RisafMemory_IDs;		
	}

public List<String> RisafPCIE_ID_RefParameters() {
	List<RefParameter> AllParametersRisafPCIE_Data=getMcu().getRIF().getRefParameters(pcie);
	List<RefParameter> PCIE_IDs=AllParametersRisafPCIE_Data.stream().filter(e->e.getName().startsWith("PCIE_Region")).collect(Collectors.toList());
	List<String> RisafPCIE_IDs=PCIE_IDs.stream().map(RefParameter::getDefaultValueString).collect(Collectors.toList());
	return RisafPCIE_IDs;

		
	}

	public List<String> RisafOCTOSPI_ID_RefParameters() {
		List<RefParameter> AllParametersRisafOCTOSPI_Data=getMcu().getRIF().getRefParameters(octospi);
		List<RefParameter> OCTOSPI_IDs=AllParametersRisafOCTOSPI_Data.stream().filter(e->e.getName().startsWith("OCTOSPI_Region")).collect(Collectors.toList());
		List<String> RisafOCTOSPI_IDs=OCTOSPI_IDs.stream().map(RefParameter::getDefaultValueString).collect(Collectors.toList());
		return RisafOCTOSPI_IDs;
	}

	
	public List<String> RisafBKPSRAM_ID_RefParameters() {
		List<RefParameter> AllParametersRisafBKPSRAM_Data=getMcu().getRIF().getRefParameters(bkpsram);
		List<RefParameter> BKPSRAM_IDs=AllParametersRisafBKPSRAM_Data.stream().filter(e->e.getName().startsWith("BKPSRAM_Region")).collect(Collectors.toList());
		List<String> RisafBKPSRAM_IDs=BKPSRAM_IDs.stream().map(RefParameter::getDefaultValueString).collect(Collectors.toList());
		return RisafBKPSRAM_IDs;
	}

	/**
	 * Chooses between two ID sets: if any of the five density-and-width pairs holds, the
	 * "Others_DDR_Region" parameters are used, otherwise the "DDR_Region" ones. Because && binds
	 * tighter than ||, each pair is tested as a unit; 4Gb with 32b alone matches none of the five
	 * and falls to the DDR_Region list. startsWith("DDR_Region") never matches names beginning
	 * "Others_", so the two sets stay apart.
	 */
	public List<String> RisafDDR_ID_RefParameters() {
		List<String> RisafDDR_IDs=new ArrayList<>();
		List<RefParameter> AllParametersRisafDDR_Data=getMcu().getRIF().getRefParameters(ddr);
		List<RefParameter> DDR_IDs=AllParametersRisafDDR_Data.stream().filter(e->e.getName().startsWith("DDR_Region")).collect(Collectors.toList());
		List<RefParameter> DDR_Others=AllParametersRisafDDR_Data.stream().filter(e->e.getName().startsWith("Others_DDR_Region")).collect(Collectors.toList());
		if (conditionParser.checkCondition("S_DDR_4Gb") && conditionParser.checkCondition("S_DDR_16b")
				||conditionParser.checkCondition("S_DDR_2Gb") && conditionParser.checkCondition("S_DDR_32b")
				||conditionParser.checkCondition("S_DDR_2Gb") && conditionParser.checkCondition("S_DDR_16b")
				||conditionParser.checkCondition("S_DDR_1Gb") && conditionParser.checkCondition("S_DDR_32b")
				||conditionParser.checkCondition("S_DDR_1Gb") && conditionParser.checkCondition("S_DDR_16b")){
		RisafDDR_IDs=DDR_Others.stream().map(RefParameter::getDefaultValueString).collect(Collectors.toList());
		}
		else{
		RisafDDR_IDs=DDR_IDs.stream().map(RefParameter::getDefaultValueString).collect(Collectors.toList());
		}
		return RisafDDR_IDs;
	}
	
	/**
	 * For the DDR mode the name suffix follows density and width: 4Gb/32b uses _Name_4GO, 4Gb/16b
	 * or 2Gb/32b uses _Name_2GO, 2Gb/16b or 1Gb/32b uses _Name_1GO, and 1Gb/16b uses _Name_512MB.
	 * The DDR start-address and region-size readers repeat the same mapping, so index i means the
	 * same region in all three lists. Other modes use the plain _Name suffix.
	 */
	public List<String> RisafMemory_Region_Names_RefParameters(String memoryName) {
		List<RefParameter> AllParametersRisafMemory_Data=getMcu().getRIF().getRefParameters(memoryName);
		List<RefParameter> Names = new ArrayList<>(); ;
		List<String> Memory_RegionNames=new ArrayList<>();
		if (memoryName.equals("RISAF_DDR")) {
			if (conditionParser.checkCondition("S_DDR_4Gb") && conditionParser.checkCondition("S_DDR_32b")){
				Names=AllParametersRisafMemory_Data.stream().filter(e->e.getName().endsWith(name4go)).collect(Collectors.toList());
				for (int i = 0; i < Names.size(); i++) {
					Memory_RegionNames.add(getMcu().getRIF().getParameterValue(Names.get(i)));
				}
				return Memory_RegionNames;
			}
			else if (conditionParser.checkCondition("S_DDR_4Gb") && conditionParser.checkCondition("S_DDR_16b")
					||conditionParser.checkCondition("S_DDR_2Gb") && conditionParser.checkCondition("S_DDR_32b")){
				Names=AllParametersRisafMemory_Data.stream().filter(e->e.getName().endsWith(name2go)).collect(Collectors.toList());
				for (int i = 0; i < Names.size(); i++) {
					Memory_RegionNames.add(getMcu().getRIF().getParameterValue(Names.get(i)));
				}
				
				return Memory_RegionNames;
			}
			else if (conditionParser.checkCondition("S_DDR_2Gb") && conditionParser.checkCondition("S_DDR_16b")
					||conditionParser.checkCondition("S_DDR_1Gb") && conditionParser.checkCondition("S_DDR_32b")){
				Names=AllParametersRisafMemory_Data.stream().filter(e->e.getName().endsWith(name1go)).collect(Collectors.toList());
				for (int i = 0; i < Names.size(); i++) {
					Memory_RegionNames.add(getMcu().getRIF().getParameterValue(Names.get(i)));
				}
				return Memory_RegionNames;
			}
			else if (conditionParser.checkCondition("S_DDR_1Gb") && conditionParser.checkCondition("S_DDR_16b")){
				Names=AllParametersRisafMemory_Data.stream().filter(e->e.getName().endsWith(name512mb)).collect(Collectors.toList());
				for (int i = 0; i < Names.size(); i++) {
					Memory_RegionNames.add(getMcu().getRIF().getParameterValue(Names.get(i)));
				}
				return Memory_RegionNames;
			}
			else {
				// When no density condition holds, the list falls back to _Name_2GO if the
				// internal name contains the tested text and to _Name_4GO otherwise, matching the
				// start and size readers.
				if(getMcu().getInternalName().contains("STM32MP21")) {
					Names=AllParametersRisafMemory_Data.stream().filter(e->e.getName().endsWith(name2go)).collect(Collectors.toList());
				}else {
					Names=AllParametersRisafMemory_Data.stream().filter(e->e.getName().endsWith(name4go)).collect(Collectors.toList());
				}
			}
		}	else {
			Names=AllParametersRisafMemory_Data.stream().filter(e->e.getName().endsWith(name)).collect(Collectors.toList());
		}
		for (int i = 0; i < Names.size(); i++) {
			Memory_RegionNames.add(getMcu().getRIF().getParameterValue(Names.get(i)));
		}
		return Memory_RegionNames;
	}
	
	
	/**
	 * Always reads the _Name_4GO set, whatever the DDR conditions say.
	 */
	public List<String> RisafDDR_Region_Names_RefParameters() {
		List<RefParameter> AllParametersRisafDDR_Data=getMcu().getRIF().getRefParameters(ddr);
		List<RefParameter> Names=AllParametersRisafDDR_Data.stream().filter(e->e.getName().endsWith(name4go)).collect(Collectors.toList());
		List<String> DDR_RegionNames=new ArrayList<>();
		for (int i = 0; i < Names.size(); i++) {
			DDR_RegionNames.add(getMcu().getRIF().getParameterValue(Names.get(i)));
		}
	
		return DDR_RegionNames;
	}
	
	
	public List<String> RisafPCIE_Region_Names_RefParameters() {
		List<RefParameter> AllParametersRisafPCIE_Data=getMcu().getRIF().getRefParameters(pcie);
		List<RefParameter> Names=AllParametersRisafPCIE_Data.stream().filter(e->e.getName().endsWith(name)).collect(Collectors.toList());
		List<String> PCIE_RegionNames=new ArrayList<>();
		for (int i = 0; i < Names.size(); i++) {
			PCIE_RegionNames.add(getMcu().getRIF().getParameterValue(Names.get(i)));
		}
		return PCIE_RegionNames;
	}
	
	
	public List<String> RisafOCTOSPI_Region_Names_RefParameters() {
		List<RefParameter> AllParametersRisafOCTOSPI_Data=getMcu().getRIF().getRefParameters(octospi);
		List<RefParameter> Names=AllParametersRisafOCTOSPI_Data.stream().filter(e->e.getName().endsWith(name)).collect(Collectors.toList());
		List<String> OCTOSPI_RegionNames=new ArrayList<>();
		for (int i = 0; i < Names.size(); i++) {
			OCTOSPI_RegionNames.add(getMcu().getRIF().getParameterValue(Names.get(i)));
		}
		return OCTOSPI_RegionNames;
	}
	
	/**
	 * Keeps parameters that both start with the given prefix and end with "_Name", so one mode can
	 * hold several memories told apart by prefix.
	 */
	public List<String> Memory_Region_Names_RefParameters(String memoryName, String memorySuffix) {
		List<RefParameter> AllParametersRisafMemory_Data=getMcu().getRIF().getRefParameters(memoryName);
		List<RefParameter> Names= new ArrayList<>();
		List<String> Memory_RegionNames=new ArrayList<>();
		Names=AllParametersRisafMemory_Data.stream().filter(e->(
				e.getName().startsWith(memorySuffix) && e.getName().endsWith(name))).collect(Collectors.toList());
		for (int i = 0; i < Names.size(); i++) {
			Memory_RegionNames.add(getMcu().getRIF().getParameterValue(Names.get(i)));
		}
		return Memory_RegionNames;
	}
		
	/**
	 * Boolean.valueOf gives true only for "true" in any letter case; a null or any other value
	 * gives false, so a missing parameter value reads as not secure.
	 */
	public List<Boolean> Secure_Risaf_RefParameters(String MemoryName, String memory) {
		List<RefParameter> AllParametersRisaf_Data=getMcu().getRIF().getRefParameters(MemoryName);
		List<RefParameter> Risaf_Security=AllParametersRisaf_Data.stream().filter(e->((e.getName().startsWith(memory))&&
				(e.getName().endsWith(secureSuffix)))).collect(Collectors.toList());
		List<Boolean> RISAF_secureData = new ArrayList<>();
		for (int i = 0; i < Risaf_Security.size(); i++) {
			RISAF_secureData.add(Boolean.valueOf(getMcu().getRIF().getParameterValue(Risaf_Security.get(i))));
		}
		return RISAF_secureData;	
		}
	
	/**
	 * The startAddressSuffix argument hides the static field of the same name, so the caller's
	 * suffix is what filters here. The result holds current values, not minimums, in reference
	 * order.
	 */
	public synchronized String[] RisafPython_Memory_Start_Adress_RefParameters(String MemoryName, String startAddressSuffix) {
		List<RefParameter> AllParametersRisaf_Data=getMcu().getRIF().getRefParameters(MemoryName);
		List<RefParameter> Names=AllParametersRisaf_Data.stream().filter(e->e.getName().endsWith(startAddressSuffix)).collect(Collectors.toList());
		List<String> Memory_Start_Adress_min=new ArrayList<>();
		String [] StartAdress = null;
		for (int i = 0; i < Names.size(); i++) {
			Memory_Start_Adress_min.add(getMcu().getRIF().getParameterValue(Names.get(i)));
			
		}		
		StartAdress = Memory_Start_Adress_min.toArray(new String [0]);
		return  StartAdress ;	
		}
	
	
	/**
	 * Same pattern, with the regionSizeSuffix argument hiding the static field; values are
	 * returned as their current strings.
	 */
	public synchronized String[] RisafPython_Region_Size_RefParameters(String MemoryName, String regionSizeSuffix) {
		List<RefParameter> AllParametersRisaf_Data=getMcu().getRIF().getRefParameters(MemoryName);
		List<RefParameter> Names=AllParametersRisaf_Data.stream().filter(e->e.getName().endsWith(regionSizeSuffix)).collect(Collectors.toList());
		List<String> RISAF_region_Size_max=new ArrayList<>();
		String [] RISAF_region_Size = null;
		for (int i = 0; i < Names.size(); i++) {
			RISAF_region_Size_max.add(getMcu().getRIF().getParameterValue(Names.get(i)));
			
		}		
		RISAF_region_Size = RISAF_region_Size_max.toArray(new String [0]);
		return  RISAF_region_Size ;	
		}
	
	/**
	 * Boolean flags for every parameter whose name ends with the given suffix; null or non-"true"
	 * values read as false.
	 */
	public List<Boolean> Risaf_CID_Filtering(String MemoryName, String cidFilteringSuffix) {
		List<RefParameter> AllParametersRisaf_Data=getMcu().getRIF().getRefParameters(MemoryName);
		
		List<RefParameter> Risaf_cidFiltering=AllParametersRisaf_Data.stream().filter(e->(e.getName().endsWith(cidFilteringSuffix))
				).collect(Collectors.toList());
		
		List<Boolean> RISAF_filteringData = new ArrayList<>();
		for (int i = 0; i < Risaf_cidFiltering.size(); i++) {
			RISAF_filteringData.add(Boolean.valueOf(getMcu().getRIF().getParameterValue(Risaf_cidFiltering.get(i))));
		}
		return RISAF_filteringData;	
		}
	
	
	/**
	 * Generic form of the Boolean readers: any suffix, with current values parsed by
	 * Boolean.valueOf.
	 */
	public List<Boolean> Risaf_Python_Parameters(String MemoryName, String suffix){
		List<RefParameter> AllParametersRisaf_Data=getMcu().getRIF().getRefParameters(MemoryName);
		List<RefParameter> Risaf_Parameters=AllParametersRisaf_Data.stream().filter(e->e.getName().endsWith(suffix)).collect(Collectors.toList());
		List<Boolean> RISAF_Data = new ArrayList<>();
		for (int i = 0; i < Risaf_Parameters.size(); i++) {
			RISAF_Data.add(Boolean.valueOf(getMcu().getRIF().getParameterValue(Risaf_Parameters.get(i))));
		}
		return RISAF_Data;		
			
	}
	
	/**
	 * String counterpart of Risaf_Python_Parameters, returning the values unparsed.
	 */
	public List<String> Risaf_memories_Parameters(String MemoryName, String suffix){
		List<RefParameter> AllParametersRisaf_Data=getMcu().getRIF().getRefParameters(MemoryName);
		List<RefParameter> Risaf_Parameters=AllParametersRisaf_Data.stream().filter(e->e.getName().endsWith(suffix)).collect(Collectors.toList());
		List<String> RISAF_Data = new ArrayList<>();
		for (int i = 0; i < Risaf_Parameters.size(); i++) {
			RISAF_Data.add(getMcu().getRIF().getParameterValue(Risaf_Parameters.get(i)));
		}
		return RISAF_Data;		
			
	}
	
//RISAF CID possible values
	public String[]  Risaf_CID(String RefMode, String ParameterName) {
		 // Possible values of one parameter within the given mode, copied into a new array.
		 String [] Risaf_subRegionCIDData;
		 Risaf_subRegionCIDData  = getMcu().getRIF().
				 getParameterPossibleValues(RefMode, ParameterName).toArray(new String [0]);
		return Risaf_subRegionCIDData;	
		}
	
//Risaf delegated CID
	public List<Boolean> Risaf_delegatedCID(String MemoryName) {
		// Because matching uses contains, the list covers every parameter whose name includes
		// "_Delegated_CID", wherever it appears.
		List<RefParameter> AllParametersRisaf_Data=getMcu().getRIF().getRefParameters(MemoryName);
		List<RefParameter> Risaf_delegatedCID=AllParametersRisaf_Data.stream().filter(e->e.getName().contains(delegatedCidSuffix)).collect(Collectors.toList());
		List<Boolean> RISAF_delegationData = new ArrayList<>();
		for (int i = 0; i < Risaf_delegatedCID.size(); i++) {
			RISAF_delegationData.add(Boolean.valueOf(getMcu().getRIF().getParameterValue(Risaf_delegatedCID.get(i))));
		}
		return RISAF_delegationData;
	}

	/**
	 * Pairs each panel title (the parameter comment) with its memory name (the parameter name) in
	 * reference order. A repeated title keeps its first position but takes the last name.
	 */
	public Map<String,String> getRISAFPanels(){
		List<RefParameter> AllParametersRisafPanels=getMcu().getRIF().getRefParameters(risafPanels);
		List<String> RisafPannelsNames=AllParametersRisafPanels.stream().map(RefParameter::getComment).collect(Collectors.toList());
		List<String> RisafMemoriesNames=AllParametersRisafPanels.stream().map(RefParameter::getName).collect(Collectors.toList());
		Map<String,String> risafManesMemoriesAndPanels=new LinkedHashMap<>();
		for (int i = 0; i < RisafPannelsNames.size(); i++) {
			risafManesMemoriesAndPanels.put(RisafPannelsNames.get(i), RisafMemoriesNames.get(i));
		}
		// For part numbers matching this pattern three panels are removed; updateRIFInfo skips the
		// same three tables when firing RISAF data events for those parts.
		if(getMcu().getCPN().matches("STM32N6[0-9]5.*")) {			
			risafManesMemoriesAndPanels.remove("RISAF 4(NPU master 0)");
			risafManesMemoriesAndPanels.remove("RISAF 5(NPU master 1)");
			risafManesMemoriesAndPanels.remove("RISAF 15(CACHEAXI configuration port)");	
		}
		return risafManesMemoriesAndPanels;				
	}
	
	
	
	
	
	public List<String> RisafBKPSRAM_Region_Names_RefParameters() {
		List<RefParameter> AllParametersRisafBKPSRAM_Data=getMcu().getRIF().getRefParameters(bkpsram);
		List<RefParameter> Names=AllParametersRisafBKPSRAM_Data.stream().filter(e->e.getName().endsWith(name)).collect(Collectors.toList());
		List<String> BKPSRAM_RegionNames=new ArrayList<>();
		for (int i = 0; i < Names.size(); i++) {
			BKPSRAM_RegionNames.add(getMcu().getRIF().getParameterValue(Names.get(i)));
		}
		return BKPSRAM_RegionNames;
	}
	
	/**
	 * Unlike the PCIE and DDR readers, this returns each parameter's minimum string rather than
	 * its value. It chooses the _M33 suffix when the project context comment contains the
	 * M33MASTER text.
	 */
	public synchronized String[] RisafBKPSRAM_Start_Adress_RefParameters() {
		List<RefParameter> AllParametersRisafBKPSRAM_Data=getMcu().getRIF().getRefParameters(bkpsram);
		List<RefParameter> Names=getMcu().getContextProject().getComment().contains("M33 Master")?
				AllParametersRisafBKPSRAM_Data.stream().filter(e->e.getName().endsWith(startAddressSuffixM33Master)).collect(Collectors.toList())
				:AllParametersRisafBKPSRAM_Data.stream().filter(e->e.getName().endsWith(startAddressSuffix)).collect(Collectors.toList());
		List<String> BKPSRAM_Start_Adress_min=new ArrayList<>();
		String [] StartAdress = null;
		for (int i = 0; i < Names.size(); i++) {
			BKPSRAM_Start_Adress_min.add(Names.get(i).getMinString());
			
		}		
		StartAdress = BKPSRAM_Start_Adress_min.toArray(new String [0]);
		return  StartAdress ;	
	}

	//RISAF_OCTOSPI startAdress
	public synchronized String[] RisafOctoSPI_Start_Adress_RefParameters() {
		List<RefParameter> AllParametersRisafOCTOSPI_Data=getMcu().getRIF().getRefParameters(octospi);
		List<RefParameter> Names=AllParametersRisafOCTOSPI_Data.stream().filter(e->e.getName().endsWith(startAdress)).collect(Collectors.toList());
		List<String> OCTOSPI_Start_Adress_min=new ArrayList<>();
		new ArrayList<>();
		List<String> AllParameters = getRefMode(octospi).getAllParameters().stream().filter(e -> 
		e.endsWith(startAdress)
		).collect(Collectors.toList());
		String [] StartAdress = null;
		for (int i = 0; i < Names.size(); i++) {
			OCTOSPI_Start_Adress_min.add(Names.get(i).getMinString());
			
		}		
		StartAdress = OCTOSPI_Start_Adress_min.toArray(new String [0]);
		return  StartAdress ;
	}
	
	//RISAF_pcie startAdress
	public synchronized String[] RisafPCIE_Start_Adress_RefParameters() {
		List<RefParameter> AllParametersRisafPCIE_Data=getMcu().getRIF().getRefParameters(pcie);
		List<RefParameter> Names=AllParametersRisafPCIE_Data.stream().filter(e->e.getName().endsWith(startAdress)).collect(Collectors.toList());
		List<String> pcie_Start_Adress_min=new ArrayList<>();
		String [] StatrAdress = null;
		for (int i = 0; i < Names.size(); i++) {
			pcie_Start_Adress_min.add(getMcu().getRIF().getParameterValue(Names.get(i)));
			
		}		
		StatrAdress = pcie_Start_Adress_min.toArray(new String [0]);
		return  StatrAdress;
	}
	
	
	//RISAF_DDR StartAdress
	public synchronized String[] RisafDDR_Start_Adress_RefParameters() {
		List<RefParameter> AllParametersRisafDDR_Data=getMcu().getRIF().getRefParameters(ddr);
		List<RefParameter> Names=AllParametersRisafDDR_Data.stream().filter(e->e.getName().endsWith(startAdress)).collect(Collectors.toList());
		List<RefParameter> Names4go=AllParametersRisafDDR_Data.stream().filter(e->e.getName().endsWith(startAdress4go)).collect(Collectors.toList());
		List<RefParameter> Names2go=AllParametersRisafDDR_Data.stream().filter(e->e.getName().endsWith(startAdress2go)).collect(Collectors.toList());
		List<RefParameter> Names1go=AllParametersRisafDDR_Data.stream().filter(e->e.getName().endsWith(startAdress1go)).collect(Collectors.toList());
		List<RefParameter> Names512mb=AllParametersRisafDDR_Data.stream().filter(e->e.getName().endsWith(startAdress512mb)).collect(Collectors.toList());
		List<String> DDR_Start_Adress=new ArrayList<>();
		List<String> DDR_Start_Adress_4go = new ArrayList<>(); 
		String [] StartAdress = null;
		String [] StartAdress4go = null;
		if (conditionParser.checkCondition("S_DDR_4Gb") && conditionParser.checkCondition("S_DDR_32b")){
			for (int i = 0; i < Names4go.size(); i++) {
				DDR_Start_Adress.add(getMcu().getRIF().getParameterValue(Names4go.get(i)));
			}	
			StartAdress = DDR_Start_Adress.toArray(new String [0]);
			return  StartAdress ;
		}
		else if (conditionParser.checkCondition("S_DDR_4Gb") && conditionParser.checkCondition("S_DDR_16b")
				||conditionParser.checkCondition("S_DDR_2Gb") && conditionParser.checkCondition("S_DDR_32b")){
			for (int i = 0; i < Names2go.size(); i++) {
				DDR_Start_Adress.add(getMcu().getRIF().getParameterValue(Names2go.get(i)));
			}	
			StartAdress = DDR_Start_Adress.toArray(new String [0]);
			return  StartAdress ;
		}
		else if (conditionParser.checkCondition("S_DDR_2Gb") && conditionParser.checkCondition("S_DDR_16b")
				||conditionParser.checkCondition("S_DDR_1Gb") && conditionParser.checkCondition("S_DDR_32b")){
			for (int i = 0; i < Names1go.size(); i++) {
				DDR_Start_Adress.add(getMcu().getRIF().getParameterValue(Names1go.get(i)));
			}	
			StartAdress = DDR_Start_Adress.toArray(new String [0]);
			return  StartAdress ;
		}
		else if (conditionParser.checkCondition("S_DDR_1Gb") && conditionParser.checkCondition("S_DDR_16b")){
			for (int i = 0; i < Names512mb.size(); i++) {
				DDR_Start_Adress.add(getMcu().getRIF().getParameterValue(Names512mb.get(i)));
			}	
			StartAdress = DDR_Start_Adress.toArray(new String [0]);
			return  StartAdress ;
		}
		else {
			if(getMcu().getInternalName().contains("STM32MP21")) {
				for (int i = 0; i < Names2go.size(); i++) {
					DDR_Start_Adress_4go.add(getMcu().getRIF().getParameterValue(Names2go.get(i)));
				}	
			}else {
				for (int i = 0; i < Names4go.size(); i++) {
					DDR_Start_Adress_4go.add(getMcu().getRIF().getParameterValue(Names4go.get(i)));
				}	
			}
			StartAdress4go = DDR_Start_Adress_4go.toArray(new String [0]);
			return  StartAdress4go ;
		}
	}

	
	//RISAF_BKPSRAM regionsize	
	public synchronized String[] RisafBKPSRAM_Region_Size_RefParameters() {
		List<RefParameter> AllParametersRisafBKPSRAM_Data=getMcu().getRIF().getRefParameters(bkpsram);
		List<RefParameter> Names=getMcu().getContextProject().getComment().contains("M33 Master")?
				AllParametersRisafBKPSRAM_Data.stream().filter(e->e.getName().endsWith(regionSizeSuffixM33Master)).collect(Collectors.toList())
				:AllParametersRisafBKPSRAM_Data.stream().filter(e->e.getName().endsWith(regionSizeSuffix)).collect(Collectors.toList());
		List<String> BKPSRAM_region_Size_max=new ArrayList<>();
		String [] BKPSRAM_region_Size = null;
		for (int i = 0; i < Names.size(); i++) {
			BKPSRAM_region_Size_max.add(getMcu().getRIF().getParameterValue(Names.get(i)));
			
		}		
		BKPSRAM_region_Size= BKPSRAM_region_Size_max.toArray(new String [0]);
		return  BKPSRAM_region_Size ;	
	}
	
	//RISAF_OCTOSPI region size
	public synchronized  List<String> RisafOCTOSPI_Region_Size_RefParameters() {
		List<String> OCTOSPI_region_Size = new ArrayList<>();
		IP rif = getMcu().getRIF();
		OCTOSPI_region_Size.add(rif.getParameterValue(rif.getParameter("RISAF_OCTOSPI_region1_Region_Size")));
		OCTOSPI_region_Size.add(rif.getParameterValue(rif.getParameter("RISAF_OCTOSPI_region2_Region_Size")));
		return  OCTOSPI_region_Size;	
	}
		
	
	/**
	 * Generic start reader: the minimum strings of parameters ending in _Start_Address.
	 */
	public synchronized String[] RisafMemory_Start_Adress_RefParameters(String MemoryName) {
		List<RefParameter> AllParametersRisaf_Data=getMcu().getRIF().getRefParameters(MemoryName);
		List<RefParameter> Names=AllParametersRisaf_Data.stream().filter(e->e.getName().endsWith(startAdress)).collect(Collectors.toList());
		List<String> Memory_Start_Adress_min=new ArrayList<>();
		String [] StartAdress = null;
		for (int i = 0; i < Names.size(); i++) {
			Memory_Start_Adress_min.add(Names.get(i).getMinString());			
		}		
		StartAdress = Memory_Start_Adress_min.toArray(new String [0]);
		return  StartAdress ;	
		}
	

	
	/**
	 * Generic size reader: the maximum strings of parameters ending in _Region_Size, pairing with
	 * the minimum start strings above.
	 */
	public synchronized String[] Risaf_Region_Size_RefParameters(String MemoryName) {
		List<RefParameter> AllParametersRisaf_Data=getMcu().getRIF().getRefParameters(MemoryName);
		List<RefParameter> Names=AllParametersRisaf_Data.stream().filter(e->e.getName().endsWith(regionSize)).collect(Collectors.toList());
		List<String> RISAF_region_Size_max=new ArrayList<>();
		String [] RISAF_region_Size = null;
		for (int i = 0; i < Names.size(); i++) {
			RISAF_region_Size_max.add(Names.get(i).getMaxString());
			
		}		
		RISAF_region_Size = RISAF_region_Size_max.toArray(new String [0]);
		return  RISAF_region_Size ;	
		}
	
	/**
	 * The parameter list comes from this service's own getRefParameters, while the values are read
	 * through the MCU's RIF IP.
	 */
	public synchronized String[] RisafPCIE_Region_Size_RefParameters() {
		List<RefParameter> AllParametersRisafPCIE_Data=getRefParameters(pcie);
		List<RefParameter> Names=AllParametersRisafPCIE_Data.stream().filter(e->e.getName().endsWith(regionSize)).collect(Collectors.toList());
		List<String> PCIE_region_Size_max=new ArrayList<>();
		RisafPCIE_Start_Adress_RefParameters();
		String [] RegionSizePCIE = null;
		for (int i = 0; i < Names.size(); i++) {
			PCIE_region_Size_max.add(getMcu().getRIF().getParameterValue(Names.get(i)));
			
		}
		RegionSizePCIE = PCIE_region_Size_max.toArray(new String [0]);
		
		return  RegionSizePCIE ;	
		}
	
	/**
	 * Same branch table as the DDR start and name readers; with 2Gb and 16b, for instance, the
	 * _Region_Size_1GO values are returned.
	 */
	public synchronized String[] RisafDDR_Region_Size_RefParameters() {
		List<RefParameter> AllParametersRisafDDR_Data=getMcu().getRIF().getRefParameters(ddr);
		List<RefParameter> Names4go=AllParametersRisafDDR_Data.stream().filter(e->e.getName().endsWith(regionSize4go)).collect(Collectors.toList());
		List<RefParameter> Names2go=AllParametersRisafDDR_Data.stream().filter(e->e.getName().endsWith(regionSize2go)).collect(Collectors.toList());
		List<RefParameter> Names1go=AllParametersRisafDDR_Data.stream().filter(e->e.getName().endsWith(regionSize1go)).collect(Collectors.toList());
		List<RefParameter> Names512mb=AllParametersRisafDDR_Data.stream().filter(e->e.getName().endsWith(regionSize512MB)).collect(Collectors.toList());
		List<String> DDR_region_Size_max=new ArrayList<>();
		List<String> DDR_region_Size_max_4go = new ArrayList<>();
		String [] DDR_region_Size = null;
		String [] DDR_region_Size_4go = null;
		List<String> DDR_region_Size_2go = new ArrayList<>();
		List<String> DDR_region_Size_1go = new ArrayList<>();
		List<String> DDR_region_Size_512mb = new ArrayList<>();
		if (conditionParser.checkCondition("S_DDR_4Gb") && conditionParser.checkCondition("S_DDR_32b")){
			for (int i = 0; i < Names4go.size(); i++) {
				DDR_region_Size_max.add(getMcu().getRIF().getParameterValue(Names4go.get(i)));
			}	
			DDR_region_Size = DDR_region_Size_max.toArray(new String [0]);
			return  DDR_region_Size ;
		}
		else if (conditionParser.checkCondition("S_DDR_4Gb") && conditionParser.checkCondition("S_DDR_16b")
				||conditionParser.checkCondition("S_DDR_2Gb") && conditionParser.checkCondition("S_DDR_32b")){
			for (int i = 0; i < Names2go.size(); i++) {
				DDR_region_Size_max.add(getMcu().getRIF().getParameterValue(Names2go.get(i)));
			}	
			DDR_region_Size = DDR_region_Size_max.toArray(new String [0]);
			return  DDR_region_Size ;
		}
		else if (conditionParser.checkCondition("S_DDR_2Gb") && conditionParser.checkCondition("S_DDR_16b")
				||conditionParser.checkCondition("S_DDR_1Gb") && conditionParser.checkCondition("S_DDR_32b")){
			for (int i = 0; i < Names1go.size(); i++) {
				DDR_region_Size_max.add(getMcu().getRIF().getParameterValue(Names1go.get(i)));
			}	
			DDR_region_Size = DDR_region_Size_max.toArray(new String [0]);
			return  DDR_region_Size ;
		}
		else if (conditionParser.checkCondition("S_DDR_1Gb") && conditionParser.checkCondition("S_DDR_16b")){
			for (int i = 0; i < Names512mb.size(); i++) {
				DDR_region_Size_max.add(getMcu().getRIF().getParameterValue(Names512mb.get(i)));
			}	
			DDR_region_Size = DDR_region_Size_max.toArray(new String [0]);
			return  DDR_region_Size ;
		}
		else {
			if(getMcu().getInternalName().contains("STM32MP21")) {
				for (int i = 0; i < Names2go.size(); i++) {
					DDR_region_Size_max_4go.add(getMcu().getRIF().getParameterValue(Names2go.get(i)));
				}		
			}else {
				for (int i = 0; i < Names4go.size(); i++) {
					DDR_region_Size_max_4go.add(getMcu().getRIF().getParameterValue(Names4go.get(i)));
				}	
			}
			DDR_region_Size_4go = DDR_region_Size_max_4go.toArray(new String [0]);
			return  DDR_region_Size_4go ;
		}	
	}
	
	
	/**
	 * Uses contains rather than endsWith, so names with text after "_Secured" are included too.
	 */
	public List<Boolean> Risaf_Secure_RefParameters(String MemoryName) {
		List<RefParameter> AllParametersRisaf_Data=getMcu().getRIF().getRefParameters(MemoryName);		
		List<RefParameter> Risaf_Security=AllParametersRisaf_Data.stream().filter(e->e.getName().contains(secureSuffix)
				).collect(Collectors.toList());
		List<Boolean> RISAF_secureData = new ArrayList<>();
		for (int i = 0; i < Risaf_Security.size(); i++) {
			RISAF_secureData.add(Boolean.valueOf(getMcu().getRIF().getParameterValue(Risaf_Security.get(i))));
		}
		return RISAF_secureData;	
		}

	
	public List<Boolean> RisafBKPSRAM_Secure_RefParameters() {
		List<RefParameter> AllParametersRisafBKPSRAM_Data=getMcu().getRIF().getRefParameters(bkpsram);
		List<RefParameter> BKPSRAM_Security=AllParametersRisafBKPSRAM_Data.stream().filter(e->e.getName().contains(secureSuffix)).collect(Collectors.toList());
		List<Boolean> BKPSRAM_secureData = new ArrayList<>();
		for (int i = 0; i < BKPSRAM_Security.size(); i++) {
			BKPSRAM_secureData.add(Boolean.valueOf(getMcu().getRIF().getParameterValue(BKPSRAM_Security.get(i))));
		}
		
		return BKPSRAM_secureData;	
		}
	

	public List<Boolean> RisafDDR_Secure_RefParameters() {
		List<RefParameter> AllParametersRisafDDR_Data=getMcu().getRIF().getRefParameters(ddr);
		List<RefParameter> DDR_Security=AllParametersRisafDDR_Data.stream().filter(e->e.getName().contains(secureSuffix)).collect(Collectors.toList());
		List<Boolean> DDR_secureData = new ArrayList<>();
		for (int i = 0; i < DDR_Security.size(); i++) {
			DDR_secureData.add(Boolean.valueOf(getMcu().getRIF().getParameterValue(DDR_Security.get(i))));
		}		
		return DDR_secureData;	
		}
	
	public List<Boolean> RisafPCIE_Secure_RefParameters() {
		List<RefParameter> AllParametersRisafPCIE_Data=getMcu().getRIF().getRefParameters(pcie);
		List<RefParameter> PCIE_Security=AllParametersRisafPCIE_Data.stream().filter(e->e.getName().contains(secureSuffix)).collect(Collectors.toList());
		List<Boolean> PCIE_secureData = new ArrayList<>();
		for (int i = 0; i < PCIE_Security.size(); i++) {
			PCIE_secureData.add(Boolean.valueOf(getMcu().getRIF().getParameterValue(PCIE_Security.get(i))));
		}	
		return PCIE_secureData;	
		}
	
	public List<Boolean> RisafData_Encrypt_RefParameters(String MemoryName) {
		List<RefParameter> AllParametersRisaf_Data=getMcu().getRIF().getRefParameters(MemoryName);
		List<RefParameter> Risaf_Encrypt=AllParametersRisaf_Data.stream().filter(e->e.getName().
				contains(encryptSuffix)).collect(Collectors.toList());
		List<Boolean> RISAF_encryptData = new ArrayList<>();
		for (int i = 0; i < Risaf_Encrypt.size(); i++) {
			RISAF_encryptData.add(Boolean.valueOf(getMcu().getRIF().getParameterValue(Risaf_Encrypt.get(i))));
		}		
		return RISAF_encryptData;	
		}
	

	public List<Boolean> RisafBKPSRAM_Encrypt_RefParameters() {
		List<RefParameter> AllParametersRisafBKPSRAM_Data=getMcu().getRIF().getRefParameters(bkpsram);
		List<RefParameter> BKPSRAM_Encrypt=AllParametersRisafBKPSRAM_Data.stream().filter(e->e.getName().contains(encryptSuffix)).collect(Collectors.toList());
		List<Boolean> BKPSRAM_encryptData = new ArrayList<>();
		for (int i = 0; i < BKPSRAM_Encrypt.size(); i++) {
			BKPSRAM_encryptData.add(Boolean.valueOf(getMcu().getRIF().getParameterValue(BKPSRAM_Encrypt.get(i))));
		}		
		return BKPSRAM_encryptData;	
		}
	
	public List<Boolean> RisafOCTOSPI_Encrypt_RefParameters() {
		List<RefParameter> AllParametersRisafOCTOSPI_Data=getMcu().getRIF().getRefParameters(octospi);
		List<RefParameter> OCTOSPI_Encrypt=AllParametersRisafOCTOSPI_Data.stream().filter(e->e.getName().contains(encryptSuffix)).collect(Collectors.toList());
		List<Boolean> OCTOSPI_encryptData = new ArrayList<>();
		for (int i = 0; i < OCTOSPI_Encrypt.size(); i++) {
			OCTOSPI_encryptData.add(Boolean.valueOf(getMcu().getRIF().getParameterValue(OCTOSPI_Encrypt.get(i))));
		}		
		return OCTOSPI_encryptData;	
		}
	
	
	/**
	 * Unlike the other encrypt readers, this returns raw strings; callers call toString on each
	 * element, which works for both kinds.
	 */
	public List<String> RisafDDR_Encrypt_RefParameters() {
		List<RefParameter> AllParametersRisafDDR_Data=getMcu().getRIF().getRefParameters(ddr);
		List<RefParameter> DDR_Encrypt=AllParametersRisafDDR_Data.stream().filter(e->e.getName().contains(encryptSuffix)).collect(Collectors.toList());
		List<String> DDR_encryptData = new ArrayList<>();
		for (int i = 0; i < DDR_Encrypt.size(); i++) {
			DDR_encryptData.add(getMcu().getRIF().getParameterValue(DDR_Encrypt.get(i)));
		}
		
		return DDR_encryptData;	
		}
	

	
	public List<Boolean> RisafPCIE_Encrypt_RefParameters() {
		List<RefParameter> AllParametersRisafPCIE_Data=getMcu().getRIF().getRefParameters(pcie);
		List<RefParameter> PCIE_Encrypt=AllParametersRisafPCIE_Data.stream().filter(e->e.getName().contains(encryptSuffix)).collect(Collectors.toList());
		List<Boolean> PCIE_encryptData = new ArrayList<>();
		for (int i = 0; i < PCIE_Encrypt.size(); i++) {
			PCIE_encryptData.add(Boolean.valueOf(getMcu().getRIF().getParameterValue(PCIE_Encrypt.get(i))));
		}
		return PCIE_encryptData;	
		}
	

	/**
	 * Returns read, write and privilege values interleaved per master CID: read0, write0, priv0,
	 * read1, write1, priv1 and so on. For region "2" of "DDR", the parameters must start with
	 * "RISAF_DDR_Region_ID_2_Master_CID"; since the prefix ends with "_Master_CID", region 1 does
	 * not pick up region 10's entries. The three filtered lists are paired by position, so they
	 * must have equal length and the same CID order.
	 */
	public String[] RisafMemory_Object_Access_right(String regionID, String memoryName) {
		List<RefParameter> AllParametersRisafMemory_Data=new ArrayList<>();
		AllParametersRisafMemory_Data=getMcu().getRIF().getRefParameters(risaf.concat(memoryName));
		String [] AccessRight = null;
		List<RefParameter> Memory_Privilege=AllParametersRisafMemory_Data.stream().filter(e->(e.getName().endsWith("_Privilege") && e.getName().startsWith(risaf.concat(memoryName).concat("_Region_ID_").concat(regionID).concat("_Master_CID")))).collect(Collectors.toList());
		List<RefParameter> Memory_Write=AllParametersRisafMemory_Data.stream().filter(e->(e.getName().endsWith("_Write") && e.getName().startsWith(risaf.concat(memoryName).concat("_Region_ID_").concat(regionID).concat("_Master_CID")))).collect(Collectors.toList());
		List<RefParameter> Memory_Read=AllParametersRisafMemory_Data.stream().filter(e->(e.getName().endsWith("_Read") && e.getName().startsWith(risaf.concat(memoryName).concat("_Region_ID_").concat(regionID).concat("_Master_CID")))).collect(Collectors.toList());					
		List<String> RisafMemory_Read=new ArrayList<>();
		List<String> RisafMemory_Write=new ArrayList<>();
		List<String> RisafMemory_Privilege=new ArrayList<>();
		for (int i = 0; i < Memory_Privilege.size(); i++) {
			RisafMemory_Read.add(getMcu().getRIF().getParameterValue(Memory_Read.get(i)));
			RisafMemory_Write.add(getMcu().getRIF().getParameterValue(Memory_Write.get(i)));
			RisafMemory_Privilege.add(getMcu().getRIF().getParameterValue(Memory_Privilege.get(i)));
		}	
		List<String> listAccessRight = new ArrayList<>();
		for (int i = 0; i < RisafMemory_Read.size(); i++) {	
			listAccessRight.add(RisafMemory_Read.get(i));
			listAccessRight.add(RisafMemory_Write.get(i));
			listAccessRight.add(RisafMemory_Privilege.get(i));
			}
		AccessRight = listAccessRight.toArray(new String[0]);			
		return  AccessRight;
	}
	
	/**
	 * Builds one region's row as a list of strings, each the toString of a one-entry map of the
	 * form "{key=value}". The order is fixed: row index, region ID, name, start, size, master
	 * CIDs, secure and encrypt. The row index is the region ID's position in the ID list; an
	 * unknown ID gives -1, and the first get with it throws. The result has a single entry, keyed
	 * by the memory's value.
	 */
	public Map<String, LinkedList<String>> getAllRegionNameValuesPerMemName(String regionID, RisafEnums memoryName) {
		Map<String, LinkedList<String>> AllRegionNameValuesPerMemName= new HashMap<>();
		LinkedList<String> ValuesList= new LinkedList<String>();
		Map<String, String> RowIndexMap= new HashMap<>();
		Map<String, String> RegionIDMap= new HashMap<>();
		Map<String, String> RegionName= new HashMap<>();
		Map<String, String> StartAddress= new HashMap<>();
		Map<String, String> RegionSize= new HashMap<>();
		Map<String, String> MasterCIDs= new TreeMap<>();
		Map<String, String> Secure= new HashMap<>();
		Map<String, String> Encrypt= new HashMap<>();
		Integer rowindex;
		switch (memoryName){
		case DDR:			
			// The ID list is rebuilt on every filter step, because the lambda calls the reader
			// again for each index.
			rowindex =IntStream.range(0, RisafDDR_ID_RefParameters().size())
					.filter(i -> RisafDDR_ID_RefParameters().get(i).equals(regionID))
					.findFirst()
					.orElse(-1);
			RowIndexMap.put(RisafEnums.RowIndex.getValue(), rowindex.toString());
			ValuesList.add(RowIndexMap.toString());		
			RegionIDMap.put(RisafEnums.RegionID.getValue(), regionID);
			ValuesList.add(RegionIDMap.toString());	
			// Name, start, size, secure and encrypt are all read at the same row index, so every
			// reader must return its entries in the same region order.
			RegionName.put(RisafEnums.RegionName.getValue(), RisafMemory_Region_Names_RefParameters("RISAF_DDR").get(rowindex));
			ValuesList.add(RegionName.toString());
			StartAddress.put(RisafEnums.StrtAddress.getValue(), RisafDDR_Start_Adress_RefParameters()[rowindex]);
			ValuesList.add(StartAddress.toString());
			RegionSize.put(RisafEnums.RegionSize.getValue(), RisafDDR_Region_Size_RefParameters()[rowindex]);
			ValuesList.add(RegionSize.toString());
			// Arrays.toString writes the interleaved access-right array as "[a, b, c, ...]" inside
			// the map string.
			MasterCIDs.put(RisafEnums.MasterCIDs.getValue(), Arrays.toString(RisafMemory_Object_Access_right(regionID, memoryName.getValue())));
			ValuesList.add(MasterCIDs.toString());
			Secure.put(RisafEnums.Secure.getValue(), RisafDDR_Secure_RefParameters().get(rowindex).toString());
			ValuesList.add(Secure.toString());
			Encrypt.put(RisafEnums.Encrypt.getValue(), RisafDDR_Encrypt_RefParameters().get(rowindex).toString());
			ValuesList.add(Encrypt.toString());
			break;
		case BKPSRAM:
			rowindex =IntStream.range(0, RisafBKPSRAM_ID_RefParameters().size())
					.filter(i -> RisafBKPSRAM_ID_RefParameters().get(i).equals(regionID))
					.findFirst()
					.orElse(-1);
			RowIndexMap.put(RisafEnums.RowIndex.getValue(), rowindex.toString());
			ValuesList.add(RowIndexMap.toString());		
			RegionIDMap.put(RisafEnums.RegionID.getValue(), regionID);
			ValuesList.add(RegionIDMap.toString());		
			RegionName.put(RisafEnums.RegionName.getValue(), RisafBKPSRAM_Region_Names_RefParameters().get(rowindex));
			ValuesList.add(RegionName.toString());	
			StartAddress.put(RisafEnums.StrtAddress.getValue(), RisafBKPSRAM_Start_Adress_RefParameters()[rowindex]);
			ValuesList.add(StartAddress.toString());	
			RegionSize.put(RisafEnums.RegionSize.getValue(), RisafBKPSRAM_Region_Size_RefParameters()[rowindex]);
			ValuesList.add(RegionSize.toString());			
			MasterCIDs.put(RisafEnums.MasterCIDs.getValue(), Arrays.toString(RisafMemory_Object_Access_right(regionID, memoryName.getValue())));
			ValuesList.add(MasterCIDs.toString());
			Secure.put(RisafEnums.Secure.getValue(), RisafBKPSRAM_Secure_RefParameters().get(rowindex).toString());
			ValuesList.add(Secure.toString());
			Encrypt.put(RisafEnums.Encrypt.getValue(), RisafBKPSRAM_Encrypt_RefParameters().get(rowindex).toString());
			ValuesList.add(Encrypt.toString());
			break;
		case OCTOSPI:
			rowindex =IntStream.range(0, RisafOCTOSPI_ID_RefParameters().size())
					.filter(i -> RisafOCTOSPI_ID_RefParameters().get(i).equals(regionID))
					.findFirst()
					.orElse(-1);
			RowIndexMap.put(RisafEnums.RowIndex.getValue(), rowindex.toString());
			ValuesList.add(RowIndexMap.toString());		
			RegionIDMap.put(RisafEnums.RegionID.getValue(), regionID);
			ValuesList.add(RegionIDMap.toString());		
			RegionName.put(RisafEnums.RegionName.getValue(), RisafOCTOSPI_Region_Names_RefParameters().get(rowindex));		
			ValuesList.add(RegionName.toString());	
			StartAddress.put(RisafEnums.StrtAddress.getValue(), RisafOctoSPI_Start_Adress_RefParameters()[rowindex]);
			ValuesList.add(StartAddress.toString());
			RegionSize.put(RisafEnums.RegionSize.getValue(), RisafOCTOSPI_Region_Size_RefParameters().get(rowindex));
			ValuesList.add(RegionSize.toString());			
			MasterCIDs.put(RisafEnums.MasterCIDs.getValue(), Arrays.toString(RisafMemory_Object_Access_right(regionID, memoryName.getValue())));
			ValuesList.add(MasterCIDs.toString());
			Secure.put(RisafEnums.Secure.getValue(), RisafOCTOSPI_Secure_RefParameters().get(rowindex).toString());
			ValuesList.add(Secure.toString());
			Encrypt.put(RisafEnums.Encrypt.getValue(), RisafOCTOSPI_Encrypt_RefParameters().get(rowindex).toString());
			ValuesList.add(Encrypt.toString());
			break;
		case PCIE:			
			rowindex =IntStream.range(0, RisafPCIE_ID_RefParameters().size())
					.filter(i -> RisafPCIE_ID_RefParameters().get(i).equals(regionID))
					.findFirst()
					.orElse(-1);
			RowIndexMap.put(RisafEnums.RowIndex.getValue(), rowindex.toString());
			ValuesList.add(RowIndexMap.toString());		
			RegionIDMap.put(RisafEnums.RegionID.getValue(), regionID);
			ValuesList.add(RegionIDMap.toString());												
			RegionName.put(RisafEnums.RegionName.getValue(), RisafPCIE_Region_Names_RefParameters().get(rowindex));
			ValuesList.add(RegionName.toString());			
			StartAddress.put(RisafEnums.StrtAddress.getValue(), RisafPCIE_Start_Adress_RefParameters()[rowindex]);
			ValuesList.add(StartAddress.toString());
			RegionSize.put(RisafEnums.RegionSize.getValue(), RisafPCIE_Region_Size_RefParameters()[rowindex]);
			ValuesList.add(RegionSize.toString());			
			MasterCIDs.put(RisafEnums.MasterCIDs.getValue(), Arrays.toString(RisafMemory_Object_Access_right(regionID, memoryName.getValue())));
			ValuesList.add(MasterCIDs.toString());
			Secure.put(RisafEnums.Secure.getValue(), RisafPCIE_Secure_RefParameters().get(rowindex).toString());
			ValuesList.add(Secure.toString());
			Encrypt.put(RisafEnums.Encrypt.getValue(), RisafPCIE_Encrypt_RefParameters().get(rowindex).toString());
			ValuesList.add(Encrypt.toString());					
			break;
		default:
			throw new IllegalArgumentException("Unexpected value: " + memoryName);							
		}							

		AllRegionNameValuesPerMemName.put(memoryName.getValue(), ValuesList);
		return 	AllRegionNameValuesPerMemName;	
		
	}
	

	/**
	 * Counts ID_index down from the count to 1, so max - ID_index walks positions 0 to max-1 in
	 * order; with three IDs it stores positions 0, 1 and 2 and requests regions "1", "2" and "3".
	 * The lookup then matches those texts against the ID default values, so a row is found only if
	 * the ID at that position equals its 1-based number. The LinkedHashMap keeps table order.
	 */
	public Map<String, LinkedList<String>> getRISAFTableValues(RisafEnums memoryName){
		Map<String, LinkedList<String>> RISAFTableValues = new LinkedHashMap<>();
		Integer max = null;

		switch (memoryName) {
	
		case DDR:
			max = RisafDDR_ID_RefParameters().size();
			for (int ID_index=RisafDDR_ID_RefParameters().size(); ID_index>=1; --ID_index) {
				RISAFTableValues.put(RisafDDR_ID_RefParameters().get(max-ID_index), getAllRegionNameValuesPerMemName(Integer.toString(max-ID_index+1), memoryName).get(memoryName.getValue()));
			}					
			break;
		case BKPSRAM:			
			max = RisafBKPSRAM_ID_RefParameters().size();
			for (int ID_index=RisafBKPSRAM_ID_RefParameters().size(); ID_index>=1; --ID_index) {
				RISAFTableValues.put(RisafBKPSRAM_ID_RefParameters().get(max-ID_index), getAllRegionNameValuesPerMemName(Integer.toString(max-ID_index+1), memoryName).get(memoryName.getValue()));
			}
			break;									
		case OCTOSPI:			
			max = RisafOCTOSPI_ID_RefParameters().size();
			for (int ID_index=RisafOCTOSPI_ID_RefParameters().size(); ID_index>=1; --ID_index) {
				RISAFTableValues.put(RisafOCTOSPI_ID_RefParameters().get(max-ID_index), getAllRegionNameValuesPerMemName(Integer.toString(max-ID_index+1), memoryName).get(memoryName.getValue()));
			}
			break;
		case PCIE:			
			max = RisafPCIE_ID_RefParameters().size();
			for (int ID_index=RisafPCIE_ID_RefParameters().size(); ID_index>=1; --ID_index) {
				RISAFTableValues.put(RisafPCIE_ID_RefParameters().get(max-ID_index), getAllRegionNameValuesPerMemName(Integer.toString(max-ID_index+1), memoryName).get(memoryName.getValue()));
			}
			break;			
		default:
			throw new IllegalArgumentException("Unexpected value: " + memoryName);
		}	
	
		
		
		return RISAFTableValues;
		
	}
	




//RISAB Tables 
	

	public List<String> RisabMemoryRegion_ID_RefParameters(String memoryRegion){
		List<RefParameter> AllParametersRisabMemoryRegion_Data=getMcu().getRIF().getRefParameters(risab.concat(memoryRegion));
		List<RefParameter> MemoryRegion_IDs=AllParametersRisabMemoryRegion_Data.stream().filter(e->e.getName().endsWith("_ID")).collect(Collectors.toList());							
		List<String> RisabMemoryRegion_IDs=MemoryRegion_IDs.stream().map(RefParameter::getDefaultValueString).collect(Collectors.toList());
		return RisabMemoryRegion_IDs;
	}

	public List<String> RisabMemoryRegion_Names_RefParameters(String memoryRegion){
		List<RefParameter> AllParametersRisabMemoryRegion_Data=getMcu().getRIF().getRefParameters(risab.concat(memoryRegion));
		List<RefParameter> Names=AllParametersRisabMemoryRegion_Data.stream().filter(e->e.getName().endsWith(name)).collect(Collectors.toList());
		List<String> MemoryRegion_Names=new ArrayList<>();
		for (int i = 0; i < Names.size(); i++) {
			MemoryRegion_Names.add(getMcu().getRIF().getParameterValue(Names.get(i)));
		}				
		return MemoryRegion_Names;
	}


	/**
	 * Matches the lowercase "_secured" suffix, so RISAF "_Secured" names are not picked up here.
	 */
	public List<Boolean> RisabMemoryRegion_Secured_Region_RefParameters(String memoryRegion) {
		List<RefParameter> AllParameters_RisabMemoryRegion_Data=getMcu().getRIF().getRefParameters(risab.concat(memoryRegion));
		List<RefParameter> MemoryRegion_Secured=AllParameters_RisabMemoryRegion_Data.stream().filter(e->e.getName().endsWith(securedSuffix)).collect(Collectors.toList());
		List<Boolean> RisabMemory_Secured_Region_Data = new ArrayList<>();
		for (int i = 0; i < MemoryRegion_Secured.size(); i++) {
			RisabMemory_Secured_Region_Data.add(Boolean.valueOf(getMcu().getRIF().getParameterValue(MemoryRegion_Secured.get(i))));
		}
		return RisabMemory_Secured_Region_Data;	
		}

	public List<Boolean> RisabMemoryRegion_Privileged_Region_RefParameters(String memoryRegion) {
		List<RefParameter> AllParameters_RisabMemoryRegion_Data=getMcu().getRIF().getRefParameters(risab.concat(memoryRegion));		
		List<RefParameter> MemoryRegion_Privileged=AllParameters_RisabMemoryRegion_Data.stream().filter(e->e.getName().endsWith(privilegeSuffix)).collect(Collectors.toList());
		List<Boolean> MemoryRegion_Privileged_Data = new ArrayList<>();
		for (int i = 0; i < MemoryRegion_Privileged.size(); i++) {
			MemoryRegion_Privileged_Data.add(Boolean.valueOf(getMcu().getRIF().getParameterValue(MemoryRegion_Privileged.get(i))));
		}
		return MemoryRegion_Privileged_Data;	
	}

	/**
	 * CID filtering flags of parameters ending in "_Filtering", parsed with Boolean.valueOf.
	 */
	public List<Boolean> RisabMemoryRegion_CID_Filtering_RefParameterss(String memoryRegion) {
		List<RefParameter> AllParameters_RisabMemoryRegion_Data=getMcu().getRIF().getRefParameters(risab.concat(memoryRegion));
		List<RefParameter> MemoryRegion_CID_Filtering=AllParameters_RisabMemoryRegion_Data.stream().filter(e->
		e.getName().endsWith(filteringSuffix)
				).collect(Collectors.toList());
		List<Boolean> MemoryRegion_CID_Filtering_Data = new ArrayList<>();
		for (int i = 0; i < MemoryRegion_CID_Filtering.size(); i++) {
			MemoryRegion_CID_Filtering_Data.add(Boolean.valueOf(getMcu().getRIF().getParameterValue(MemoryRegion_CID_Filtering.get(i))));
		}
		return MemoryRegion_CID_Filtering_Data;

	}

	/**
	 * Despite the name, this works for any RISAB memory. It reads parameters under "RISAB_" +
	 * memoryName whose names start with memoryName + "_" + regionName, e.g. "SYSRAM1_region2", and
	 * end in _Read, _Write or _Privilege. Values come back interleaved as read, write, privilege
	 * per entry, so the three filtered lists must match in length and order.
	 */
	public String[] RisabSYSRAM1Memory_Access_right(String memoryName, String regionName) {
		List<RefParameter> AllParameters_RisabSYSRAM1_Data=getMcu().getRIF().getRefParameters(risab.concat(memoryName));
		List<RefParameter> Memory_Privilege=AllParameters_RisabSYSRAM1_Data.stream().filter(e->(
				e.getName().endsWith("_Privilege") && e.getName().startsWith(memoryName.concat("_" + regionName)))).collect(Collectors.toList());
		List<RefParameter> Memory_Write=AllParameters_RisabSYSRAM1_Data.stream().filter(e->(
				e.getName().endsWith("_Write") && e.getName().startsWith(memoryName.concat("_" + regionName)))).collect(Collectors.toList());
		List<RefParameter> Memory_Read=AllParameters_RisabSYSRAM1_Data.stream().filter(e->(
				e.getName().endsWith("_Read") && e.getName().startsWith(memoryName.concat("_" + regionName)))).collect(Collectors.toList());			
		List<String> RisabMemory_Read=new ArrayList<>();
		List<String> RisabMemory_Write=new ArrayList<>();
		List<String> RisabMemory_Privilege=new ArrayList<>();
		for (int i = 0; i < Memory_Read.size(); i++) {
			RisabMemory_Read.add(getMcu().getRIF().getParameterValue(Memory_Read.get(i)));
			RisabMemory_Write.add(getMcu().getRIF().getParameterValue(Memory_Write.get(i)));
			RisabMemory_Privilege.add(getMcu().getRIF().getParameterValue(Memory_Privilege.get(i)));
		}
		List<String> listAccessRight = new ArrayList<>();
		for (int i = 0; i < RisabMemory_Read.size(); i++) {	
			listAccessRight.add(RisabMemory_Read.get(i));
			listAccessRight.add(RisabMemory_Write.get(i));
			listAccessRight.add(RisabMemory_Privilege.get(i));	
		}	
		return listAccessRight.toArray(new String[listAccessRight.size()]);
	}

	/**
	 * Minimum strings, taken from the _M33 suffix when the project context comment contains the
	 * M33MASTER text.
	 */
	public synchronized String[] RisabMemoryRegion_Start_Adress_RefParameters(String memoryRegion) {
		List<RefParameter> AllParametersRisabMemoryRegion_Data=getMcu().getRIF().getRefParameters(risab.concat(memoryRegion));
		List<RefParameter> Names=getMcu().getContextProject().getComment().contains("M33 Master")?
				AllParametersRisabMemoryRegion_Data.stream().filter(e->e.getName().endsWith(startAddressSuffixM33Master)).collect(Collectors.toList())
				:AllParametersRisabMemoryRegion_Data.stream().filter(e->e.getName().endsWith(startAddressSuffix)).collect(Collectors.toList());
		List<String> RisabMemoryRegion_Start_Adress_min=new ArrayList<>();		
		for (int i = 0; i < Names.size(); i++) {
			RisabMemoryRegion_Start_Adress_min.add(Names.get(i).getMinString());			
		}
		String [] StatrAdress = RisabMemoryRegion_Start_Adress_min.toArray(new String [0]);
		return  StatrAdress ;	
		}

	
	public synchronized String[] RisabMemoryRegion_RegionSize_RefParameters(String memoryRegion) {
		List<RefParameter> AllParametersRisabMemoryRegion_Data=getMcu().getRIF().getRefParameters(risab.concat(memoryRegion));
		List<RefParameter> MemoryRegion_Region_Size=getMcu().getContextProject().getComment().contains("M33 Master")?
				AllParametersRisabMemoryRegion_Data.stream().filter(e->e.getName().endsWith(regionSizeSuffixM33Master)).collect(Collectors.toList())
				:AllParametersRisabMemoryRegion_Data.stream().filter(e->e.getName().endsWith(regionSizeSuffix)).collect(Collectors.toList());
		List<String> MemoryRegion_region_Size_max=new ArrayList<>();						
		for (int i = 0; i < MemoryRegion_Region_Size.size(); i++) {
			MemoryRegion_region_Size_max.add(getMcu().getRIF().getParameterValue(MemoryRegion_Region_Size.get(i)));
			
		}		
		String [] MemoryRegion_region_Size = MemoryRegion_region_Size_max.toArray(new String [0]);
		return  MemoryRegion_region_Size ;
		}

	
	/**
	 * Current owner values of parameters ending in "_Owner", one per region in reference order.
	 */
	public synchronized  List<String> RisabMemoryRegion_Owner_RefParameters(String memoryRegion){
		List<RefParameter> MemoryRegion_Owners=getMcu().getRIF().getRefParameters(risab.concat(memoryRegion)).stream().filter(e->e.getName().endsWith("_Owner")).collect(Collectors.toList());
		List<String> MemoryRegion_DefaultOwners=new ArrayList<>();
		for (int i = 0; i < MemoryRegion_Owners.size(); i++) {
			MemoryRegion_DefaultOwners.add(getMcu().getRIF().getParameterValue(MemoryRegion_Owners.get(i)));
		}				
		return 	MemoryRegion_DefaultOwners;		
	}	

	/**
	 * Each lock key maps to a one-element list. Boolean.parseBoolean yields false for null or any
	 * non-"true" text, so a missing parameter gives "false"; the LinkedHashMap keeps RIMU before
	 * RISUP.
	 */
	public Map <String, LinkedList<String>> getGlobalLockParams(){
		Map <String, Boolean> globalLock = new LinkedHashMap<>();
		LinkedList<String> lock = new LinkedList<String>();
		Map <String, LinkedList<String>> gLock = new LinkedHashMap<>();
		globalLock.put("RIMU_GLOCK", Boolean.parseBoolean(this.getParameterValue("Global_Lock_RIMU", null)));
		globalLock.put("RISUP_GLOCK", Boolean.parseBoolean(this.getParameterValue("Global_Lock_RISUP", null)));
		for (Map.Entry<String, Boolean> globLock : globalLock.entrySet()) {
			lock = new LinkedList<String>();	
			if(globLock.getValue() != null) {
				lock.add(String.valueOf(globLock.getValue()));
			}
			gLock.put(globLock.getKey(), lock);			
		}
 		return gLock;
	}

	/**
	 * Possible values for OCTOSPI region 1's size only.
	 */
	public List<String> RisafOCTOSPI_region1SizePossibleValues() {
		List<String> OCTOSPI_possibleValues =  new ArrayList<>();
		OCTOSPI_possibleValues = getMcu().getRIF().getParameterPossibleValues(octospi, "RISAF_OCTOSPI_region1_Region_Size");
		return OCTOSPI_possibleValues;

	}
		
	/**
	 * Two entries for the two OCTOSPI instances, in the same order as the two-entry region size
	 * list.
	 */
	public List<Boolean> RisafOCTOSPI_Secure_RefParameters() {
		List<Boolean> OCTOSPI_secureData = new ArrayList<>();
		OCTOSPI_secureData.add(Boolean.valueOf(getMcu().getRIF().getParameterValue(getMcu().getRIF().getParameter("OCTOSPI1_Secured"))));
		OCTOSPI_secureData.add(Boolean.valueOf(getMcu().getRIF().getParameterValue(getMcu().getRIF().getParameter("OCTOSPI2_Secured"))));
		return OCTOSPI_secureData;	
		}

	public List<Boolean> RisafOCTOSPI_Privilege_RefParameters() {
		List<Boolean> OCTOSPI_privData = new ArrayList<>();
		OCTOSPI_privData.add(Boolean.valueOf(getMcu().getRIF().getParameterValue(getMcu().getRIF().getParameter("OCTOSPI1_Privilege"))));
		OCTOSPI_privData.add(Boolean.valueOf(getMcu().getRIF().getParameterValue(getMcu().getRIF().getParameter("OCTOSPI2_Privilege"))));
		return OCTOSPI_privData;
	}
	
	public List<String> getListOfIpsRifAwarefromRifMode() {
		return 	this.getParameterPossibleValues("LIST_RIF_AWARE_IPS", "ListIpsRifAware");
	}


	/**
	 * RISAB counterpart of getAllRegionNameValuesPerMemName. The row index is the region ID's
	 * position in the ID list and must be found. The strings follow the order row index, ID, name,
	 * owner, security, privilege, start, size, CID filtering and master CIDs. Access rights use
	 * the region name at the same position in ListRegionsName, so row 1 reads "region2".
	 */
	public Map<String, LinkedList<String>> getRisabAllRegionNameValuesPerMemName(String regionID, String memoryName) {
		Map<String, LinkedList<String>> AllRegionNameValuesPerMemName = new HashMap<>();
		LinkedList<String> valuesList= new LinkedList<String>();		
		Map<String, String> rowIndexMap = new HashMap<>();
		Map<String, String> regionId = new HashMap<>();
		Map<String, String> regionName = new HashMap<>();
		Map<String, String> owner = new HashMap<>();
		Map<String, String> security = new HashMap<>();
		Map<String, String> privilege = new HashMap<>();
		Map<String, String> cidFiltering = new HashMap<>();
		Map<String, String> masterCIDs = new TreeMap<>();
		Map<String, String> startAddress = new HashMap<>();
		Map<String, String> regionSize = new HashMap<>();
		Integer rowindex = IntStream.range(0, RisabMemoryRegion_ID_RefParameters(memoryName).size())
				.filter(i -> RisabMemoryRegion_ID_RefParameters(memoryName).get(i).equals(regionID))
				.findFirst()
				.orElse(-1);
		rowIndexMap.put(RisabEnums.RowIndex.getValue(), rowindex.toString());
		valuesList.add(rowIndexMap.toString());					

		regionId.put(RisabEnums.ID.getValue(), regionID);
		valuesList.add(regionId.toString());				

		regionName.put(RisabEnums.Name.getValue(), RisabMemoryRegion_Names_RefParameters(memoryName).get(rowindex));		
		valuesList.add(regionName.toString());

		owner.put(RisabEnums.Owner.getValue(), RisabMemoryRegion_Owner_RefParameters(memoryName).get(rowindex));
		valuesList.add(owner.toString());

		security.put(RisabEnums.Security.getValue(), String.valueOf(RisabMemoryRegion_Secured_Region_RefParameters(memoryName).get(rowindex)));
		valuesList.add(security.toString());

		privilege.put(RisabEnums.Privilege.getValue(), String.valueOf(RisabMemoryRegion_Privileged_Region_RefParameters(memoryName).get(rowindex)));
		valuesList.add(privilege.toString());

		startAddress.put(RisabEnums.StartAddress.getValue(), RisabMemoryRegion_Start_Adress_RefParameters(memoryName)[rowindex]);
		valuesList.add(startAddress.toString());

		regionSize.put(RisabEnums.RegionSize.getValue(), RisabMemoryRegion_RegionSize_RefParameters(memoryName)[rowindex]);
		valuesList.add(regionSize.toString());

		cidFiltering.put(RisabEnums.CIDsFiltering.getValue(), String.valueOf(RisabMemoryRegion_CID_Filtering_RefParameterss(memoryName).get(rowindex)));
		valuesList.add(cidFiltering.toString());

		masterCIDs.put(RisabEnums.MasterCIDs.getValue(), Arrays.toString(RisabSYSRAM1Memory_Access_right(memoryName, ListRegionsName.get(rowindex))));
		valuesList.add(masterCIDs.toString());		
		AllRegionNameValuesPerMemName.put(memoryName, valuesList);		
		return 	AllRegionNameValuesPerMemName;	

	}
	
	/**
	 * Same 1-based position scheme as getRISAFTableValues: with two IDs, positions 0 and 1 are
	 * stored and regions "1" and "2" requested.
	 */
	public Map<String, LinkedList<String>> getRisabTableValues(String memoryName){		
		Map<String, LinkedList<String>> risabTableValues = new LinkedHashMap<>();	
		Integer max = RisabMemoryRegion_ID_RefParameters(memoryName).size();
		for (int ID_index=max; ID_index>=1; --ID_index) {
			risabTableValues.put(RisabMemoryRegion_ID_RefParameters(memoryName).get(max-ID_index), getRisabAllRegionNameValuesPerMemName(Integer.toString(max-ID_index+1), memoryName).get(memoryName));
		}
		return risabTableValues;

	}

	/**
	 * True only when both peripherals have entries with the same CID and the same Secure value,
	 * e.g. CID "1" with Secure "true" for both. An empty map or a missing peripheral gives false.
	 */
	public static boolean sameOwnerRisup(String ip1, String ip2) {
		if (!RisupMap.isEmpty()) {
			Map<String, String> ip1Map= RisupMap.get(ip1);
			Map<String, String> ip2Map= RisupMap.get(ip2);
			return (ip1Map!=null  && ip2Map!=null && ip1Map.get(CID).equals(ip2Map.get(CID)) && ip1Map.get(SECURE).equals(ip2Map.get(SECURE)));
		}
		return false;
	}
	/**
	 * Compares CIDs only and rejects any ip1 CID containing "-" or "&". The default "-" set by
	 * populateRisupMap therefore never matches, nor does a combined value such as "1&2", while "1"
	 * against "1" gives true.
	 */
	public static boolean sameCoreRisup(String ip1, String ip2) {
		if (!RisupMap.isEmpty()) {
			Map<String, String> ip1Map= RisupMap.get(ip1);
			Map<String, String> ip2Map= RisupMap.get(ip2);
			return (ip1Map!=null  && ip2Map!=null  && !ip1Map.get(CID).contains("-") && !ip1Map.get(CID).contains("&") && ip1Map.get(CID).equals(ip2Map.get(CID)));
		}
		return false;
	}
	
	/**
	 * Runs only while the map is empty, so defaults are filled once per map. Every RISUP
	 * peripheral name gets CID "-" and Secure, Privilege and Lock "false", whether or not the MCU
	 * has that instance. For the tested family, the peripherals named by RISUP_PRIVILEGE_FORCED
	 * are then made privileged; each such name must already be a key, and the forced parameter
	 * must exist because its list is iterated directly.
	 */
	public void populateRisupMap() {
		if (RisupMap.isEmpty()) {
			List<String> list = new ArrayList<>(); 
			list.addAll(RisupCommonNames());
			list.addAll(RisupNonCommonNames());
			for(String ipp: list) {
				// Double-brace initialisation creates an anonymous HashMap subclass per
				// peripheral; the resulting maps are mutable and separate.
				Map<String, String> interMap = new HashMap<String, String>(){{
					put("CID", "-");
					put(SECURE, "false");
					put(PRIVILEGE, "false");
					put(LOCK, "false");
				}};
				RisupMap.put(ipp, interMap);
			}		
			if (getMcu().getFamily().contains("STM32MP2")) {
				for(String ip: this.getRisupForced("RISUP_PRIVILEGE_FORCED")) {
					RisupMap.get(ip).put(PRIVILEGE, "true");
				}
			}
		}
	}

	/**
	 * Fills Periph with the instance names of the MCU's IPs outside IpRifAware, then keeps the
	 * RISUP names found there. RisupNonCommonNames keeps the rest, so together the two lists split
	 * the RISUP names without overlap. Periph is appended on each call and may hold repeats, which
	 * contains ignores.
	 */
	public List<String> RisupCommonNames(){
		List<IP> RisupPeriph = getListOfRisupIPs();
		for (int i = 0; i < RisupPeriph.size(); i++) {
			Periph.add(RisupPeriph.get(i).getInstanceName());
		}
		List<String> RisupInstanceNames=RisupPeripheralNames();
		List<String> arr = new ArrayList<>(RisupInstanceNames);
		List<String> arr1 = arr.stream().filter(Periph::contains).collect(Collectors.toList());
		return arr1;
	}
	
	/**
	 * The MCU's IPs whose instance names are not in IpRifAware.
	 */
	public List<IP> getListOfRisupIPs(){
		List<IP> ips=getMcu().getListOfIP();
		return ips.stream().filter(item-> ! IpRifAware.contains(item.getInstanceName())).collect(Collectors.toList());
	}
	
	public List<String> getIpRifAware() {
		return IpRifAware;
	}
	
	/**
	 * One name per parameter whose name contains "Privilege", taken from its comment, so each
	 * RISUP peripheral is listed through its privilege parameter.
	 */
	public List<String> RisupPeripheralNames(){
		List<RefParameter> AllParametersRISUP=getRefParameters(RISUP);
		List<RefParameter> Names=AllParametersRISUP.stream().filter(e->e.getName().contains(PRIVILEGE)).collect(Collectors.toList());
		List<String> RisupIPsNames=Names.stream().map(RefParameter::getComment).collect(Collectors.toList());
		return RisupIPsNames;
	}
	
	public List<String> RisupNonCommonNames(){
		List<IP> RisupPeriph = getListOfRisupIPs();
		for (int i = 0; i < RisupPeriph.size(); i++) {
			Periph.add(RisupPeriph.get(i).getInstanceName());
		}
		List<String> RisupInstanceNames=RisupPeripheralNames();
		List<String> arr = new ArrayList<>(RisupInstanceNames);
		List<String> arr2 = arr.stream().filter(not(Periph::contains)).collect(Collectors.toList());
		return arr2;
	}
	
	/**
	 * Negation helper used to flip Periph::contains.
	 */
	public static <R> Predicate<R> not(Predicate<R> predicate) {
		return predicate.negate();
	}
	
	/**
	 * The inherited load runs first; then the MCU is stored, newIoc is cleared and the RISUP
	 * defaults are built. Only stored "true" values are copied in, so an absent or "false" key
	 * keeps the default, including a forced privilege. Keys have the form
	 * "<instance>.RISUP.<peripheral>.Privilege".
	 */
	@Override
	public void loadConfigV3(Properties confSettings, Mcu loadedMcu){
		super.loadConfigV3(confSettings, loadedMcu);
		mMcu = loadedMcu;
		newIoc = false;
		this.populateRisupMap();
		if (!RisupMap.isEmpty()) {
			for (String Key : RisupMap.keySet()) {
				if (RisupMap.get(Key) != null ) {
					String priv = confSettings.getProperty(this.getIocKey(RISUP, Key, PRIVILEGE));				
					if (priv != null) {
						if(priv.equals(TRUE)) {
							RisupMap.get(Key).put(PRIVILEGE, priv);
						}				
					}
					String lock = confSettings.getProperty(this.getIocKey(RISUP, Key, LOCK));	
					if (lock != null) {
						if(lock.equals(TRUE)) {
							RisupMap.get(Key).put(LOCK, lock);
						}				
					}
					
				}				
			}
		}

		final String rifAwarePrefix = this.getInstanceName() + IOC_SEPERATOR + RIFAWARE + IOC_SEPERATOR;
		for (final String key : confSettings.stringPropertyNames()) {
			if (key.startsWith(rifAwarePrefix)) {
				// String.replace strips every occurrence of the prefix, not just the leading one.
				rifAwareParamMap.put(key.replace(rifAwarePrefix, ""), confSettings.getProperty(key));	
			}
		}
		
		// Read from the fixed key "RIF.default_config", not from the instance name; a missing key
		// gives false through Boolean.valueOf.
		default_config = Boolean.valueOf(confSettings.getProperty("RIF" + IOC_SEPERATOR + "default_config"));
		setDefault_config(default_config);		
				
	}
	
	@Override
	public void saveConfigV3(Properties confSettings){
		super.saveConfigV3(confSettings);
		if (!RisupMap.isEmpty()) {
			for (String Key : RisupMap.keySet()) {
				if (RisupMap.get(Key) != null) {
					if(RisupMap.get(Key).get(PRIVILEGE).equals(TRUE)) {
						confSettings.setProperty(this.getIocKey(RISUP, Key, PRIVILEGE), TRUE);
					}		
					if(RisupMap.get(Key).get(LOCK).equals(TRUE)) {
						confSettings.setProperty(this.getIocKey(RISUP, Key, LOCK), TRUE);
					}		
				}		
			}
		}
		if (!rifAwareParamMap.isEmpty()) {
			for (String Key : rifAwareParamMap.keySet()) {
				confSettings.setProperty(this.getIocKey(RIFAWARE, Key, null), rifAwareParamMap.get(Key));
			}
		}
		confSettings.setProperty("RIF" + IOC_SEPERATOR + "default_config", String.valueOf(isDefault_config()));
	}
	
	/**
	 * Returns the live shared map, so a caller's changes affect every instance.
	 */
	public static Map<String, Map<String, String>> getRisupMap() {
		return RisupMap;
	}
	
	
	public static Map<String, String> getRisupMcuBootMap() {
		return RisupMcuBootMap;
	}

	/**
	 * @param rifField the rif feature
	 * @param ip the ip name
	 * @param field the field name, or null
	 * @return the resulting string
	 */
	private String getIocKey(final String rifField, final String ip, final String field) {
		return (field != null) ?
				this.getInstanceName() + IOC_SEPERATOR + rifField + IOC_SEPERATOR + ip + IOC_SEPERATOR + field : 
					this.getInstanceName() + IOC_SEPERATOR + rifField + IOC_SEPERATOR + ip;
	}
	
	/**
	 * Runs only while no context is set, so the first result sticks until a new service is built.
	 * For the tested family, the A35 or M33 secure context is chosen from the project comment; if
	 * both texts appear, M33 wins because it is checked second. Other families leave it null.
	 */
	public void initTdcidSwContext() {
		if(this.tdcidSwContext == null) {
			switch(getMcu().getFamily()) {
			case "STM32MP2":
				if(getMcu().getContextProject().getComment().contains("A35 Master")) {
					this.tdcidSwContext = getMcu().getContext("CortexA35SSecureOS");
				}
				if(getMcu().getContextProject().getComment().contains("M33 Master")) {
					this.tdcidSwContext = getMcu().getContext("CortexM33SSecureOS");
				}
				break;
			default:
				this.tdcidSwContext = null;
				break;
			}	
		}		
	}
	
    /**
     * Removes each recorded semaphore from the parser and empties the set, so later calls do
     * nothing until new names are recorded.
     */
    private void semCleanUp() {
		if(!semSet.isEmpty()) {
			for (String sem : semSet) {
				conditionParser.removeSemaphore(sem);
				log.debug(sem + " semaphore removed");
			}
			semSet.clear();
		}
    }
    
    /**
     * Forwards the change to the inherited change support.
     */
    public void fireInternalEvent(final String propertyName, final Object oldValue, final Object newValue) {
    	mcuChangeSupport.firePropertyChange(propertyName, oldValue, newValue);
    }
    
    /**
     * The values of the named parameter's possible values, or null when the parameter does not
     * exist.
     */
    public List<String> getRisupForced(String name){
    	RefParameter forcedRefParam = this.getRefParameter(name);
    	if(forcedRefParam != null) {
    		return forcedRefParam.getPossibleValues().stream().map(RefParameter.ParamValue::getValue).collect(Collectors.toList());
    	}
    	return null;
    }
    
    
    /**
     * Null until updateRIFInfo runs for the handled family. It then holds RISUP, RIMU, IAC when
     * the IAC table has rows, the two RISAF keys and RIF_AWARE.
     */
    private Map<String, Object> peripheralRIFParams;

    public Map<String, Object> getRIFInfo() {
		return peripheralRIFParams;
	}

    /**
     * Handles a single family and returns at once for others, leaving the previous result.
     * generateCode is cleared first and set true by any table with a non-default entry; its final
     * state drives the SEM_RIF_USED semaphore. All three Swing tables must be set before calling.
     */
    public void updateRIFInfo() {

         
		if (!getMcu().getFamily().equals("STM32N6")) {
			return;
		}
		peripheralRIFParams = new HashMap<String, Object>();
		String ipName;
		Map<String, String> ROW = new HashMap<>();
		List<Map<String, String>> RimuRows = new ArrayList<>();
		List<Map<String, String>> RISUPRows = new ArrayList<>();
		List<Map<String, String>> IACRows = new ArrayList<>();
		List<Map<String, String>> Rows = new ArrayList<>();
		// Four columns means the table has no Secure column, so columns 1 to 3 are id, privilege
		// and lock; otherwise columns 1 to 4 are id, secure, privilege and lock. The lock entry is
		// stored under the key "look".
		boolean deleteRowSecure = Risupmodel.getColumnCount() == 4;
		setGenerateCode(false);
		for (int countRow = 0; countRow < Risupmodel.getRowCount(); countRow++) {
			for (int countColumn = 1; countColumn < Risupmodel.getColumnCount(); countColumn++) {
				ROW.put("ipName", Risupmodel.getValueAt(countRow, 0).toString());
				if (Risupmodel.getValueAt(countRow, countColumn) != null) {
					if (deleteRowSecure) {
						switch (countColumn) {
						case 1:
							ROW.put("id", Risupmodel.getValueAt(countRow, countColumn).toString());
							break;
						case 2:
							ROW.put("privilege", Risupmodel.getValueAt(countRow, countColumn).toString());
							break;
						case 3:
							ROW.put("look", Risupmodel.getValueAt(countRow, countColumn).toString());
							break;
						default:
							break;
						}
					} else {
						switch (countColumn) {
						case 1:
							ROW.put("id", Risupmodel.getValueAt(countRow, countColumn).toString());
							break;
						case 2:
							ROW.put("secure", Risupmodel.getValueAt(countRow, countColumn).toString());
							break;
						case 3:
							ROW.put("privilege", Risupmodel.getValueAt(countRow, countColumn).toString());
							break;
						case 4:
							ROW.put("look", Risupmodel.getValueAt(countRow, countColumn).toString());
							break;
						default:
							break;
						}
					}
				}
			}

			RISUPRows.add(ROW);
			// Once generateCode is true it is not re-evaluated for later rows, so any row with
			// Secure, Privilege or lock "true" enables generation.
			if (!isGenerateCode()) {
				setGenerateCode(
						(!deleteRowSecure && ROW.get("secure").equals("true")) || ROW.get("privilege").equals("true")
								|| ROW.get("look").equals("true"));
			}
			ROW = new HashMap<>();
		}
		peripheralRIFParams.put("RISUP", RISUPRows);
		// RIMU rows are built the same way; secure or privilege "true" in any row enables
		// generation.
		for (int countRow = 0; countRow < rimuTable.getRowCount(); countRow++) {
				for (int countColumn = 1; countColumn < rimuTable.getColumnCount(); countColumn++) {
					ROW.put("ipName", rimuTable.getValueAt(countRow, 0).toString());
					if (rimuTable.getValueAt(countRow, countColumn) != null) {
						switch (countColumn) {
						case 1:
							ROW.put("id", rimuTable.getValueAt(countRow, countColumn).toString());
							break;
						case 2:
							ROW.put("cid", rimuTable.getValueAt(countRow, countColumn).toString());
							break;
						case 3:
							ROW.put("secure", rimuTable.getValueAt(countRow, countColumn).toString());
							break;
						case 4:
							ROW.put("privilege", rimuTable.getValueAt(countRow, countColumn).toString());
							break;
						default:
							break;
						}
					}
				}
				RimuRows.add(ROW);
				if (!isGenerateCode()) {
					setGenerateCode(ROW.get("secure").equals("true") || ROW.get("privilege").equals("true"));
				}
				ROW = new HashMap<>();
			
		}
		peripheralRIFParams.put("RIMU", RimuRows);
		
		// A row is added for each non-null cell from column 1 on. Each row takes its name from
		// column 0, its id from getIacIpId and its active flag from column 1. The "IAC" key is put
		// inside the row loop, so a table with no rows leaves it absent.
		for (int countRow = 0; countRow < iacTable.getRowCount(); countRow++) {
			for (int countColumn = 1; countColumn < iacTable.getColumnCount(); countColumn++) {
				if (iacTable.getValueAt(countRow, countColumn) != null) {
					ipName = iacTable.getValueAt(countRow, 0).toString();
					ROW.put("ipName", ipName);
					ROW.put("id", getIacIpId(ipName));
					ROW.put("active", iacTable.getValueAt(countRow, 1).toString());
					IACRows.add(ROW);
					if (!isGenerateCode()) {
						setGenerateCode(ROW.get("active").equals("true"));
					}
					ROW = new HashMap<>();
				}
			}		
			peripheralRIFParams.put("IAC", IACRows);				
		}

        final String[] RisafTables = {"TCM","CPUAXI_RAM0","CPUAXI_RAM1","NPU_master0","NPU_master1","CPU_master","FLEXRAM","CACHEAXI_RAM","VENCRAM","XSPI1","XSPI2","XSPI3","FMC","CACHEAXI_configuration_port","AHB_RAM1","AHB_RAM2","Backup_RAM"};
		// setRisafData writes into these maps, so they are recreated before the events are fired
		// and hold only this pass's data.
		RisafBaseRegData = new HashMap<>();
		RisafSubRegData = new HashMap<>();		
		for (final String RisafTable : RisafTables) {
			// For part numbers matching the pattern, the three tables that getRISAFPanels hides
			// are skipped; every other table gets one event.
			if (!getMcu().getCPN().matches("STM32N6[0-9]5.*") 
					|| !RisafTable.matches("NPU_master0|NPU_master1|CACHEAXI_configuration_port")) {
				MxSystem.getMxSystem().firePropertyChange("EventGuiRifGetRisafData", RisafTable, "never mind");
			}
		}
		// Arrays.asList wraps each map as a one-element list.
		peripheralRIFParams.put("RISAF_BASE_REGEION", Arrays.asList(RisafBaseRegData));
		peripheralRIFParams.put("RISAF_SUB_REGEION", Arrays.asList(RisafSubRegData));

		Map<String, List<Map<String, String>>> RifAwareIps = new HashMap<>();
		Map<String, TableModel> RifAwareIpsList = new HashMap<String, TableModel>() {
			{
				put("GPIO", gpioTable);
				put("PWR", pwrTable);
				put("RCC", rccTable);
				put("EXTI", extiN6Table);
				put("RTC", rtcTable);
				put("TAMP", tampN6Table);
				put("HPDMA1", hpdma1Table);
				put("GPDMA1", gpdma1Table);
			}
		};		
		// Iterating over a copy of the keys lets the loop remove entries from RifAwareIpsList
		// without a ConcurrentModificationException.
		final Set<String> IPs = new HashSet<String>();
		IPs.addAll(RifAwareIpsList.keySet());
		DMA_IPsData.clear();
		DMA_IPsContext.clear();
		for (String key : IPs) {
			// A peripheral is dropped when its model is null, when the IP is absent or unused, or,
			// for RTC, when its driver is LL; dropping RTC also drops TAMP. EXTI skips the IP
			// checks and stays whenever its model exists.
			boolean remove = RifAwareIpsList.get(key) == null;
			if (remove) {
				RifAwareIpsList.remove(key);
				continue;
			}
			if (key.equals("EXTI"))
				continue;
			IP ip = getMcu().getIP(key);
			remove = (ip != null) ? !ip.isUsed() : true;
			// Among these keys, "RTC".contains(key) holds only for "RTC" itself.
			if ("RTC".contains(key) && !remove) {
				remove = "LL".equals(CodeGenerator.getDriverToBeUsedForIP(ip.getName()));
			}
			if (remove) {
				RifAwareIpsList.remove(key);
				if (key.equals("RTC"))
					RifAwareIpsList.remove("TAMP");
			}

		}
		
		List<String> gpioNS = new ArrayList<>();
		// Only in a secure/non-secure project are pin names with a context owner collected; GPIO
		// rows naming one of them count as non-default.
		if (MxSystem.getMxMcu().getParser().checkCondition("S_CTX_PROJECT_SecureNSecure")) {
			gpioNS =  mMcu.getMappedPins().stream().filter(c -> c.getContextOwner() != null).map(c -> c.getName())
					.collect(Collectors.toList());
		}
		
		
		// Each key lists the peripherals that share a column layout, and the lookup takes the key
		// containing the peripheral name, e.g. "HPDMA1" finds the first key and "EXTI" the third.
		// Every peripheral in RifAwareIpsList appears in exactly one key, so get(0) always finds
		// it.
		Map<String, String> ColumnNameMap = new HashMap<String, String>() {
			{
				put("GPIO_PWR_RTC_TAMP_HPDMA1_GPDMA1", "Feature,Secure,Privilege");
				put("RCC", "Feature,Secure,Privilege,Lock");
				put("EXTI", "Feature,Id,Secure,Privilege");
			}
		};
		for (Map.Entry<String, TableModel> RifAwareIp : RifAwareIpsList.entrySet()) {
			String IP = RifAwareIp.getKey();
			for (int countRow = 0; countRow < RifAwareIp.getValue().getRowCount(); countRow++) {
				String ColumName = ColumnNameMap.keySet().stream().filter(c -> c.contains(IP)).collect(Collectors.toList()).get(0);
				String[] ColumnsName = ColumnNameMap.get(ColumName).split(",");
				boolean defaultValue = true;
				for (int countColumn = 0; countColumn < ColumnsName.length; countColumn++) {
					Object value = RifAwareIp.getValue().getValueAt(countRow, countColumn);
					// A null cell reads as "false".
					String StrValue = value == null ? "false" : value.toString();
					String key = ColumnsName[countColumn];
					ROW.put(key, StrValue);
					// A row is kept when any cell is "true", a GPIO cell names a context-owned
					// pin, or a TAMP cell is a number other than "0"; e.g. "3" keeps the row and
					// "0" does not.
					if (StrValue.equals("true") || (
						(IP.equals("GPIO") && gpioNS.contains(StrValue))
						|| (IP.equals("TAMP") && StrValue.matches("[0-9]+") && !StrValue.equals("0"))
						)) {
						defaultValue = false;
					}
				}
				if (!defaultValue) {
					Rows.add(ROW);
				}
				ROW = new HashMap<>();
			}
			// Only peripherals with kept rows are passed to setExtraParam, published and marked
			// for code generation. A fresh Rows list keeps the next peripheral's rows separate.
			if (!Rows.isEmpty()) {				
				setExtraParam(IP, Rows);
				RifAwareIps.put(IP, Rows);
				Rows = new ArrayList<>();
				setGenerateCode(true);
			}		
		}		
		
		peripheralRIFParams.put("RIF_AWARE", Arrays.asList(RifAwareIps));
		LogicalParser parser = getMcu().getParser();
		// The semaphore changes only when the generation state differs from the last published
		// one, or when none was published yet (flag -1). Going from 1 to 0 removes it and clears
		// the cached configuration, while staying at 1 does nothing.
		if (parser != null && (flag != (isGenerateCode() ? 1 : 0) || flag == -1) ) {
			if (isGenerateCode()) {
				parser.addSemaphoreWithOwner(sem.getName(), sem, this);
			} else {
				parser.removeSemaphore(sem.getName());
			}
			CodeGenerator.configCache.clearConfigCache(this.getName());
		}

		flag = isGenerateCode() ? 1 : 0;
	}
    
   
	/**
	 * Adds DMA details to each row of HPDMA1 or GPDMA1 and records RTC's contexts. The channel is
	 * the last space-separated word of Feature, e.g. "Channel 12" gives 12. Rows without a numeric
	 * channel are left unchanged, and rows whose channel has neither a linked-list nor a
	 * simple-request semaphore are removed. The DMA IP is cast to DMA3Service without a check, so
	 * it must be one.
	 */
	private void setExtraParam(String ip, List<Map<String, String>> rows) {
		if ( ip.matches("(H|G)PDMA1")) {
			IP dmaService = this.mMcu.getIP(ip);
			String[] extraParams = {"Src", "Dest"};
			for (Iterator<Map<String, String>> rowsIt = rows.iterator(); rowsIt.hasNext();) {
		        Map<String, String> row = rowsIt.next();
				String F_name = row.get("Feature");
				String[] F_nameTab = (F_name == null) ? null : F_name.split(" ");
				String Channel_str = (F_nameTab == null) ? null : F_nameTab[F_nameTab.length - 1];
				int channel = (Channel_str != null && Channel_str.matches("[0-9]+")) ? Integer.parseInt(Channel_str) : -1;
				boolean isLinkedListEnabled = this.mMcu.getParser().checkCondition("SEM_LINKEDLIST_" + ip + "CH" + channel);
				boolean isSimpleRequestEnabled = this.mMcu.getParser().checkCondition("SEM_SIMPLEREQUEST_" + ip + "CH" + channel);
				if(channel == -1) continue;
				if(!(isLinkedListEnabled || isSimpleRequestEnabled)) {
					rowsIt.remove();
					continue;
				}
				for (String extraParam : extraParams) {
					// ip.substring(0, 5) drops the instance digit, so channel 12 of HPDMA1 reads
					// "SrcSEC_HPDMACH12" and "DestSEC_HPDMACH12". A missing value or one
					// containing "_NSEC" gives "false".
					RefParameter pram = dmaService.getParameter(extraParam + "SEC_" + ip.substring(0, 5) + "CH" + channel);
					String Src_S = dmaService.getParameterValue(pram);
					row.put(extraParam.toUpperCase() + "_SEC", (Src_S != null && !Src_S.contains("_NSEC"))? "true" : "false");
				}
				// Stays "error" when no user request carries this channel's request ID.
				String isHal = "error";
				String ipUsingDma = "error";
				for(UserDMARequest userRequest: ((DMA3Service) dmaService).getUserRequests()) {
					if(((UserDMA3Request) userRequest).geRequestID().equals("REQUEST_" + dmaService.getName() + "CH" + channel)) {
						ipUsingDma = userRequest.getEmitterName();
						isHal = CodeGenerator.getDriverToBeUsed(userRequest.getEmitterName()).equals("LL") ? "false" : "true";
						break;
					}
				}
				row.put("isHal", isHal);
				row.put("IP_Request", ipUsingDma);
				IP periph = this.mMcu.getIP(ipUsingDma);
				String contexts = CodeGenerator.getSelectedContextPerIP(periph).toString();
				row.put("IP_Context", contexts);
				// Each context list string is recorded once, and the exact strings
				// "[ExtMemLoader]" and "[AppNS]" are never recorded.
				if (!this.DMA_IPsContext.contains(contexts) && !contexts.matches("\\[(ExtMemLoader|AppNS)\\]")) {
					this.DMA_IPsContext.add(contexts);
				}
			}
			// A copy is stored, so later changes to rows do not alter the saved DMA data.
			DMA_IPsData.put(ip, new ArrayList<>(rows));
			} 
		// RTC rows get the RTC IP's selected contexts, the same value on every row.
		if( ip.matches("RTC")) {
			IP periph = this.mMcu.getIP("RTC");
			String contexts = CodeGenerator.getSelectedContextPerIP(periph).toString();
			for (Iterator<Map<String, String>> rowsIt = rows.iterator(); rowsIt.hasNext();) {
				Map<String, String> row = rowsIt.next();
				row.put("IP_Context", contexts);
			}		
		}
	}



	public boolean generateCode=false ;
	private List<String> DMA_IPsContext=new ArrayList<>();
	Map<String, List<Map<String, String>>> RisafBaseRegData;
	Map<String, List<Map<String, String>>> RisafSubRegData;
	/**
	 * Semaphore that updateRIFInfo adds to or removes from the MCU parser. flag holds the last
	 * published state, 1 or 0, and is -1 before the first publication.
	 */
	private SemaphoreTrue sem = new SemaphoreTrue("SEM_RIF_USED");
    private int flag = -1;
	public boolean isGenerateCode() { return this.generateCode; }

	/**
	 * super.name reads the inherited service name, not this class's static "_Name" suffix. Code
	 * generation is disabled for a function of this IP when generateCode is off or the context
	 * name does not contain the function's core.
	 */
	public boolean isCodeGenerationDisable(fctDefinition fct ,String ContextName) { 
		return super.name.contains(fct.getIpName()) && (!this.generateCode || !ContextName.contains(fct.getCore())); 
	}

	public void setGenerateCode(boolean enable) { this.generateCode = enable; }
	
	/**
	 * Set by init and loadConfigV3, and read directly by isVisible, updateRIFInfo and
	 * setExtraParam.
	 */
	Mcu mMcu = null;


	/**
	 * Keeps only rows with a non-zero end address and stores them as string maps under the table
	 * name, enabling code generation when any row survives. RisafBaseRegData and RisafSubRegData
	 * are created by updateRIFInfo, so this must run after that point. Every kept base row needs
	 * nine non-null cells and every sub-region row thirteen, because each cell is read with
	 * toString.
	 */
	public void setRisafData(String tabName, Object[][] baseRegion, Object[][] subRegion) {
		List<Map<String, String>> regionsRow = new ArrayList<>();
		Map<String, String> ROW = new HashMap<>();
		// Only rows whose end address (column 3) is non-zero are kept. The text after the
		// two-character prefix is parsed as hex, so "0x00000000" gives 0 and the row is dropped,
		// while "0x0000FFFF" gives 65535 and the row is kept. The text is parsed as a long, so
		// addresses above 7FFFFFFF are accepted.
		Object[][] filtredTab =Arrays.stream(baseRegion)
		.filter(row -> 
		Long.parseLong(row[3].toString().substring(2), 16) != 0
		).toArray(Object[][]::new);
		for (Object[] Column : filtredTab) {
			ROW.put("id", Column[0].toString());
			ROW.put("Region", Column[1].toString());
			ROW.put("StartAddress", Column[2].toString());
			ROW.put("EndAddress", Column[3].toString());
			ROW.put("Filtering", Column[4].toString());
			ROW.put("Secure", Column[5].toString());
			ROW.put("ReadWhitelist", Column[6].toString());
			ROW.put("WriteWhitelist", Column[7].toString());
			ROW.put("PrivWhitelist", Column[8].toString());
			regionsRow.add(ROW);
			ROW = new HashMap<>();
		}
		if (!regionsRow.isEmpty()) {
			RisafBaseRegData.put(tabName, regionsRow);
			setGenerateCode(true);
		}
		
		
		regionsRow = new ArrayList<>();
		filtredTab =Arrays.stream(subRegion)
		.filter(row -> 
		Long.parseLong(row[3].toString().substring(2), 16) != 0
		).toArray(Object[][]::new);
		String id = "";
		for (Object[] Column : filtredTab) {			
			// A null id cell reuses the id of the previous row, so sub-regions listed under one
			// base region share its id; before any id is seen, the id is the empty string.
			if (Column[0] != null) id = Column[0].toString();
			ROW.put("id", id);
			ROW.put("name", Column[1].toString());
			ROW.put("StartAddress", Column[2].toString());
			ROW.put("EndAddress", Column[3].toString());
			ROW.put("CID", Column[4].toString());
			ROW.put("Filtering", Column[5].toString());
			ROW.put("DelegatedCID", Column[6].toString());
			ROW.put("Delegation", Column[7].toString());
			// Read and write flags are joined as "read,write", e.g. "true,false"; SecPriv joins
			// the secure and privilege flags the same way.
			ROW.put("ReadWrite", Column[8].toString() + "," + Column[9].toString());
			ROW.put("SecPriv", Column[10].toString() + "," + Column[11].toString());
			ROW.put("Lock", Column[12].toString());			
			regionsRow.add(ROW);
			ROW = new HashMap<>();
		}
		if (!regionsRow.isEmpty()) {
			RisafSubRegData.put(tabName, regionsRow);
			setGenerateCode(true);
		}
	}
	
	

	private Map<String, List<Map<String, String>>> DMA_IPsData = new HashMap<>();

	/**
	 * A missing parameter counts as multiple on the tested family and as single elsewhere. When
	 * the parameter exists, its default value must equal "true", ignoring case.
	 */
	public boolean isMultipleTdcidDie() {
		RefParameter multiTdcidParam = getParameter(multipleTdcidRefParamName);
		if ((multiTdcidParam == null) && getMcu().getFamily().equals("STM32MP2")) {
			return true;
		}

		return (multiTdcidParam != null && multiTdcidParam.getDefaultValue().equalsIgnoreCase("true"));

	}

	/**
	 * The project name up to the first underscore, e.g. "Foo_Bar" gives "Foo", or the whole name
	 * if it has none; other families get an empty prefix.
	 */
	public String getTdcidPrefix() {
		switch (getMcu().getFamily()) {
		case "STM32MP2":
			return getMcu().getContextProject().getName().split("_")[0];
		default:
			return "";
		}
	}

	/**
	 * Any name containing "LTDC" is reduced to "LTDC". An IP is unsupported only if the global MCU
	 * lacks it and it appears in ListRimuIpsNotAllSupportedMP2.
	 */
	public boolean isRimuIpNotSupportedForMP2(String ipName) {
		Mcu mcu = MxSystem.getMxMcu();
		ipName = ipName.contains("LTDC")?"LTDC":ipName;
		return (mcu.getIP(ipName) == null && ListRimuIpsNotAllSupportedMP2.contains(ipName));
	}

	//MP2 rimu table list 
	private static final List<String> ListRimuIpsNotAllSupportedMP2 = Arrays.asList("ETH2","GPU","VDEC","VENC","PCIE","LTDC");
	
	
	/**
	 * The comment is looked up with the original name, before "LTDC" and "SPI2/I2S2" are
	 * shortened, so the parameter ipName + suffix must exist. Returns false only on the tested
	 * family when the IP is absent and the comment equals "NotSupportedByAllCPN"; every other case
	 * counts as supported.
	 */
	public boolean isIpSupportedForN6(String refParameterSuffix, String ipName) {
		String comment = getRefParameter(ipName + refParameterSuffix).getComment();
		Mcu mcu = MxSystem.getMxMcu();
		ipName = ipName.contains("LTDC")?"LTDC":ipName;
		ipName = ipName.contains("SPI2/I2S2")?"SPI2":ipName;
		if (mcu.getFamily().contains("STM32N6") && mcu.getIP(ipName) == null 
				&& comment.equals("NotSupportedByAllCPN")			
				) {
			return false;			
		}
		return true; 		
	}

	/**
	 * Creates the set on first use and puts it back each time, so the map always holds a set for
	 * the peripheral.
	 */
	public static void addToRifawareMcubootFeaturesMap(String ipName, String featureName) {
		Set<String> ipFeatureSet = rifawareMcubootFeatures.get(ipName);
		if (ipFeatureSet != null) {
			ipFeatureSet.add(featureName);
		} else {
			ipFeatureSet = new HashSet<>();
			ipFeatureSet.add(featureName);
		}
		rifawareMcubootFeatures.put(ipName, ipFeatureSet);
	}

	/**
	 * Removes only a feature that is present; an emptied set stays in the map.
	 */
	public static void removeFromRifawareMcubootFeaturesMap(String ipName, String featureName) {
		Set<String> ipFeatureSet = rifawareMcubootFeatures.get(ipName);
		if (ipFeatureSet != null && !ipFeatureSet.isEmpty() && ipFeatureSet.contains(featureName)) {
			ipFeatureSet.remove(featureName);
			rifawareMcubootFeatures.put(ipName, ipFeatureSet);
		}
	}

	/**
	 * Returns the live list, which is cleared at the start of each updateRIFInfo pass for the
	 * handled family and filled by setExtraParam.
	 */
	public List<String> getDMA_IPsContext() {
		return DMA_IPsContext;
	}

	/**
	 * Returns the live map of DMA rows per peripheral, cleared and refilled in the same pass as
	 * the context list.
	 */
	public Map<String, List<Map<String, String>>> getDMA_IPsData() {
		return DMA_IPsData;
	}	
	
}
