package com.st.microxplorer.codegenerator;

import com.st.microxplorer.devicetreegenerator.DTPinctrlConfigDtsDM;
import com.st.microxplorer.devicetreegenerator.genprocess.GenProcessManager;
import com.st.microxplorer.mcu.Context;
import com.st.microxplorer.mcu.DdrService;
import com.st.microxplorer.mcu.IDMAService;
import com.st.microxplorer.mcu.IP;
import com.st.microxplorer.mcu.MDMARequest;
import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.mcu.Middleware;
import com.st.microxplorer.mcu.NVICService;
import com.st.microxplorer.mcu.NvicVector;
import com.st.microxplorer.mcu.Pin;
import com.st.microxplorer.mcu.RefParameter;
import com.st.microxplorer.mcu.Signal;
import com.st.microxplorer.mcu.UserDMARequest;
import com.st.microxplorer.mcu.rif.RIFService;
import com.st.microxplorer.mcu.rif.RifAwreGPIORecord;
import com.st.microxplorer.mcu.rif.RisabEnums;
import com.st.microxplorer.mcu.rif.RisafEnums;
import com.st.microxplorer.mxsystem.MxSystem;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.JTable;
import javax.swing.table.TableModel;

import org.apache.commons.lang3.Range;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Main data model for MCU code generation. <br>
 * Extract all useful MCU information to generate template and build project.
 */
public class McuDataModel {	
	/** Logger. */
	static final Logger log = LogManager.getLogger(McuDataModel.class.getName());
	
	/** Device name. */
	private String device;
	
	/** SOC RPN */
	private String socRPN;
	
	/** Device Tree SOC RPN */
	private String socDtRPN;
	
	/** Family name. */
	private String family;
	
	/**
	 * Map of parameter for the MCU <br />
	 * Typically the RAM size, the chip die number, etc.
	 */
	private Map<String, String> mcuParams = new HashMap<>();
	
	/** List of used IPs. */
	private List<String> usedIPs = new ArrayList<>();
	
	/** Map of IPs with associated parameters. */
	private Map<String, Map<String, String>> peripheralParams = new HashMap<>();
	
	/** Map of IPs with associated GPIO parameters. */
	private Map<String, Map<String, Map<String, String>>> peripheralGPIOParams = new HashMap<>();
	
	/** Map of IPs with associated DMA parameters. */
	private Map<String, Map<String, Map<String, String>>> peripheralDMAParams = new HashMap<>();
	
	/** Map of IPs with associated NVIC parameters. */
	private Map<String, Map<String, Map<String, String>>> peripheralNVICParams = new HashMap<>();
	
	/**
	 * RIF definition in a table way
	 */
	private Map<String, Map<String, LinkedList<String>>> peripheralRIFParams = new HashMap<>();
	
	/** IPCC modes IP Instance, enabled HW signals */
	private Map<String, List<String>> enabledIpccModes = new HashMap<>();
	
	/** List of GPIO ports. */
	private List<String> GPIOPorts = new ArrayList<>();
	
	/** 
	 * IP RCC source Params. <br>
	 * @struct Map<String, LinkedHashMap<String, String>> peripheralParams
	*		key :
	*			1)  - Source 
	*		value :
	*			{"CLK name" : "possible value"} 
	*/
	private Map<String, LinkedHashMap<String, String>> RCCClockSourceParam = new HashMap<>();
	/**
	 * This holds RCC clock and interconnect parameters, keyed by group name in order of first
	 * appearance.
	 */
	private LinkedHashMap<String, LinkedHashMap<String, String>> peripheralRCCParams = new LinkedHashMap<>();
	
	// ---------------------------------------------------------
	// Device Tree
	// ---------------------------------------------------------
	/**
	 * Pin Control configuration <br />
	 * (Non-secure)
	 */
	private TreeMap<String, TreeMap<String, TreeMap<String, String>>> dtPinCtrlDataModelNoZ = new TreeMap<>();
	
	/**
	 * IP Pin Control Nodes <br />
	 * (Non-secure)
	 */
	private TreeMap<String, ArrayList<String>> ipPinCtrlNodesNoZ = new TreeMap<>();
	
	/**
	 * IP Pin Control Nodes <br />
	 * (Secure)
	 */
	private TreeMap<String, ArrayList<String>> ipPinCtrlNodesZ = new TreeMap<>();
	
	/**
	 * Instances list <br />
	 * (Non-secure)
	 */
	private ArrayList<String> ipInstanceListNoZ = new ArrayList<>();
	
	/**
	 * Pin Control configuration <br />
	 * (Secure)
	 */
	private TreeMap<String, TreeMap<String, TreeMap<String, String>>> dtPinCtrlDataModelZ = new TreeMap<>();
	
	/**
	 * Instances list <br />
	 * (Secure)
	 */
	private ArrayList<String> ipInstanceListZ = new ArrayList<>();
	
	/**
	 * Instances list <br />
	 * (Non-secure)
	 * for extra node
	 */
	private ArrayList<String> ipInstanceListExtraNodeNoZ = new ArrayList<>();
	
	/**
	 * Instances list <br />
	 * (Secure)
	 * for extra node
	 */
	private ArrayList<String> ipInstanceListExtraNodeZ = new ArrayList<>();
	
	/** List of IP per Context information with other usefull IP per Context info. */
	private List<Map<String, String>> contextInfoPerIp = new ArrayList<>();
	
	/** List of IP per Context information. */
	private Map<String, List<Map<String, String>>> ipsInfoPerContext = new HashMap<>();
	
	/** General information per Context. */
	private Map<String, Map<String, String>> contextsInfo = new HashMap<>();
	
	/** List of all DDR configs information. */
	private Map<String, Map<String, String>> ddrConfigs = new HashMap<>();
	
	/** Is the Pin Controller in Bank Z mode */
	private boolean pinCtrlBankZ = true;
	
	/** List of IP that can wakeup the mcu from a low power mode. */
	private List<String> wakeupIps = new ArrayList<>();
	
	/**
	 * IP Pin Control Nodes matcher definition for FW <br/>
	 * key:
	 *  1) "NodeSignalType"  -> signal
	 *     "NodeSignalDir"   -> in, out, analog
	 *     "NodeGroup"       -> A,B,C...
	 *     "NodeHasExtra"    -> signal_extra2_id/signal_nossr/...
	 *     "NodeOpendrain"   -> opendrain (used only for SDMMC, objet Z)
	 *     "IpInstance"      -> SAES, USART1, etc
	 * value:
	 *  string representing a Regex
	 */
	private Map<String, String> ipPinCtrlNodesMatcherFws = new HashMap<>();

	/**
	 * decoded RISUP - per MCUBOOT firewall map
	 * mcuBootFw -> risupEncodedValue
	 */
	private Map<String, String> risupMcuBootMap = new HashMap<>();

	/**
	 * Warnings for MCUBOOTs' firewalls depending on RIFAWARE IPs
	 * key/mcuBootFirewall -> value/rifawareIps
	 */
	private HashMap<String, Set<String>> rifawareMcubootFeatures = new HashMap<>();


	/** GPDS component list. */
	private String gpdsComponentsSource;
	
	/** GPDS template type. */
	private String templateType;
	/** GPDS components list. */
	private String components = "";
	/** GPDS startup files name. */
	private String startupFiles;
	/** GPDS project name. */
	private String projectName;
	/** GPDS location info.*/
	private String projectPath;
	/** GPDS source repository.*/
	private String sourceRepository;
	/** GPDS IDE. */
	private String generatedFiles;
	/** Board Name selected. */
	private String boardName;
	/** Is the current Board Custom. */
	private boolean isCustomBoard;

	/** TDC ID for MPU targets. */
	private String contextTDCID = "";
	/** Stack size. */
	private String stackSize;
	/** Heap size. */
	private String heapSize;
	/** Debug protocol. */
	private String debugProtocol;

    /**
     * the targeted MCU
     */
    private Mcu mcu;
    /**
     * the pins used by the current context
     */
    private List<Pin> usedPin = new ArrayList<>();
    
    GenProcessManager genProcessManager = null;

   /**
    * List of IPs assigned to external loaders, with mcuboot firewall as key
    */
    private Map<String, List<String>> ipsAssignedToExmemLoaderFws = new HashMap<>();

    /** If an AHB error is found in the CID filtering of a region **/
    private boolean ahbErrata;

	/**
	 * Generate all parameters needed to build a project
	 * to a given context or for the all mcu in general (if the given context is 'null').
	 */
	public McuDataModel(Context context){
		String contextName = "";
		if(context != null)
		{
			contextName = context.getName();
		}
		
	    // Store the MCU
	    this.mcu = MxSystem.getMxMcu();
	    
		// Store MCU information
		this.device = this.mcu.getName();
		
		this.family = this.mcu.getFamily();

		// The per-context list is computed first, with contextName "" when context is null. It is
		// then replaced by the whole-MCU list when no context is given.
		List<String> usedIPList = CodeGenerator.getListOfUsedIP(contextName);
		
		if(context == null)
		{
			usedIPList = CodeGenerator.getListOfUsedIP();
		}

		// Basically, only keep IP that is used in the current configuration.
		for(String ipName : usedIPList)
		{
			List<IP> allIps = CodeGenerator.getIPInstances(ipName, context); // Get IPs respecting context requests. 
			for(IP ip : allIps)
			{
				// Only keep middleware used for specific cases.
				if(ip instanceof Middleware && !(ipName.contains("USB")))
				{
					continue;
				}
				
				usedIPs.add(ip.getInstanceName());
			}
		}
		
		// Add unused IP that can wake up device.
		usedIPs.add("GPIO");
		
		mcuParams.put("Ram", Integer.toString(mcu.getRam()));
		mcuParams.put("Die", mcu.getDie());
		
		this.boardName = "";
		this.isCustomBoard = true;
		// A missing or empty board name leaves boardName as "" and isCustomBoard as true. Only a
		// named board has its custom flag read.
		if(MxSystem.getMxBoard().getBoardName() != null && !MxSystem.getMxBoard().getBoardName().isEmpty())
		{
			this.boardName = MxSystem.getMxBoard().getBoardName();
			this.isCustomBoard = MxSystem.getMxBoard().isCustom();
		}

		// Extract MCU SOC names
		String socName = this.device;
		// Set default RPN once for all
		this.socRPN = "";
		this.socDtRPN = "";
		String socFtRPN = "";
		String socPtCPN = "";
		String socPackageType = "";
		String socRPNSuperset = "";
		String socFtRPNSuperset = "";
		
		// For most MPUs, same rules to build short names, refines only for some quirks (STM32MP1)
		if (socName.startsWith("STM32MP"))
		{
			// Name parts are cut at fixed lengths, so a name starting with "STM32MP" needs at
			// least 13 characters or substring throws StringIndexOutOfBoundsException. socDtRPN
			// keeps 9 characters, socFtRPN 10, socRPN 11, socPtCPN 13, and socPackageType is
			// characters 11 and 12. For a name beginning "STM32MP157", socDtRPN is "STM32MP15" and
			// socFtRPN is "STM32MP157".
			this.socRPN = socName.substring(0, 11);
			this.socDtRPN = socName.substring(0, 9);
			socFtRPN = socName.substring(0, 10);
			socPtCPN = socName.substring(0, 13);
			socPackageType = socName.substring(11, 13);

			// Superset names are only defined for STM32MP15
			if (socName.startsWith("STM32MP15"))
			{
				socRPNSuperset = "STM32MP157c";
				socFtRPNSuperset = "STM32MP157";
			}
		}
		mcuParams.put("socName", socName);
        mcuParams.put("socRPN", socRPN);
        mcuParams.put("socDtRPN", socDtRPN);
        mcuParams.put("socFtRPN", socFtRPN);
        mcuParams.put("socPtCPN", socPtCPN);
        mcuParams.put("socPackageType", socPackageType);
        mcuParams.put("socRPNSuperset", socRPNSuperset);
        mcuParams.put("socFtRPNSuperset", socFtRPNSuperset);
		
		// Get GPIO ports
		this.GPIOPorts = this.mcu.getGpioService().getPorts();
		
		// Extract IP information
		this.initMcuData(context);

		// IPs assigned to each external loader firewall
		this.ipsAssignedToExmemLoaderFws.put("TF-A", List.of("bsec", "ddr", "hash", "iwdg1", "pka", "pwr", "rcc", "rng", "saes","i2c", "uart", "usb"));
		this.ipsAssignedToExmemLoaderFws.put("OP-TEE", List.of("bsec", "hash", "iwdg1", "rng", "pka", "pwr", "rcc", "saes", "octospim"));
		this.ipsAssignedToExmemLoaderFws.put("U-BOOT", List.of("uart", "usb","ospi", "fmc", "sdmmc1", "sdmmc2", "eth", "ltdc"));
	}
	
	/**
	 * Extract all parameters useful for the code generation.
	 */
	private void initMcuData(Context context)
	{
		String contextName = "";
		if(context != null)
		{
			contextName = context.getName();
		}
	
		List<IP> usedIps = this.mcu.getInUseIPs();
		// The GPIO service is appended so it receives parameter, GPIO, DMA and NVIC entries like
		// any used IP.
		usedIps.add(this.mcu.getGpioService()); // Add GPIO here because it is not in used IP (but should be).
		
		// Get used pin.
		this.usedPin = IPConfigManager.getUsedPins(contextName);
		
		// Extract IP information.
		for(IP ip : usedIps)
		{		
			String instance = ip.getInstanceName();
			Map<String, String> parameterValues = new HashMap<>();

			// Extract IP configuration.
			parameterValues = this.getIpParameters(ip);
			String ipName = ip.getName();
			
			// Trailing digits are stripped to get a generic IP name. The underscore split and the
			// second strip run only when the name ended with a digit. For example, "LPUART1"
			// becomes "LPUART", the split leaves "LPUART", and the checks below map it to "USART".
			if(ipName.matches(".*\\d++"))
			{
				while(ipName.matches(".*\\d++"))
				{
					ipName = ipName.substring(0, ipName.length()-1);
				}
				String[] nameParts = ipName.split("_");
				if(nameParts.length != 0)
				{
					ipName = nameParts[0]; 
				}
				while(ipName.matches(".*\\d++"))
				{
					ipName = ipName.substring(0, ipName.length()-1);
				}
			}
			
			// This matches "UART", "USART" and "LPUART", since L and P may repeat or be absent and
			// S is optional, and folds them into "USART".
			if(ipName.matches("L*P*US*ART"))
			{
				ipName = "USART";
			}
			// This folds "AES" and "SAES" into "AES".
			if(ipName.matches("S*AES"))
			{
				ipName = "AES";
			}
			
			// A name still carrying a USB_OTG suffix, such as "USB_OTG_HS", collapses to
			// "USB_OTG".
			if(ipName.matches("USB_OTG.*"))
			{
				ipName = "USB_OTG";
			}

			// Add IP into data model.
			this.peripheralParams.put(instance, parameterValues);
			
			// Store the driver to be used for this IP
			parameterValues.put("driver", CodeGenerator.getDriverToBeUsed(instance));
			
			// Extract GPIO info for this IP.
			String nvicinst = "NVIC";
			if(context != null)
			{
				nvicinst = CodeGenerator.getNvicInstance(context);
			}
			// Controller instances get no GPIO entry: DMA, any BDMA, MDMA, and the context's NVIC
			// instance ("NVIC" when there is no context).
			if(!instance.equals("DMA") && !instance.startsWith("BDMA") && !instance.equals("MDMA") && !instance.equals(nvicinst))
			{
				this.peripheralGPIOParams.put(instance, this.getIpGpioInfo(instance, this.usedPin));
			}
			
			// Extract RCC info.
			if (instance.equals("RCC")) {
				// Both RCC maps are replaced, not merged. Without an RCC instance they stay empty.
				this.peripheralRCCParams = this.getIpRCCInfo(ip, ipName);
				this.RCCClockSourceParam = this.getIpRCCSourceInfo(ip, ipName);
			}
			
			// Get enabled IPCC modes
			if(instance.matches("IPCC[0-9]"))
			{
				this.enabledIpccModes.put(instance, ip.getAllModesNameSet());
			}
			
			// Get DMA info for this IP.
			this.peripheralDMAParams.put(instance, this.getIpDMAInfo(ip, ipName));
			// Get NVIC info for this IP.
			this.peripheralNVICParams.put(instance, this.getIpNVICInfo(ip, ipName));
		}

		// Stores MCU contexts info
		for(Context lContext : this.mcu.getContexts())
		{
			Map<String, String> contextInfo = new HashMap<>();
			contextInfo.put("longName", lContext.getLongName());
			contextInfo.put("isSecure", String.valueOf(lContext.isSecure()));
			contextInfo.put("coreName", lContext.getCoreName());
			this.contextsInfo.put(lContext.getName(), contextInfo);

			// Get the list of IPs used by the context
			List<String> ipsnameUsedList = new ArrayList<>();
			// Instance names from getIPs(true) set the "isinused" flag, stored as the string
			// "true" or "false", for each IP returned by getIPs(false).
			for(IP curIP : lContext.getIPs(true))
			{
				ipsnameUsedList.add(curIP.getInstanceName());
			}

			// Stores IPs info for the context
			List<Map<String, String>> ipsContextsInfoList = new ArrayList<Map<String, String>>();
			for(IP lIP : lContext.getIPs(false))
			{
				Map<String, String> infoMap = new HashMap<String, String>();

				// Stores IP instance name
				String ipname = lIP.getInstanceName();

				infoMap.put("mxipname", ipname);
				// "mxcontextname" is omitted when the context name is null, and the
				// ipsInfoPerContext key is then null too.
				if(lContext.getName() != null)
				{
					infoMap.put("mxcontextname", lContext.getName());
				}

				if(ipsnameUsedList.contains(ipname))
				{
					infoMap.put("isinused", "true");

					// Only DDR Instance requires us to store the parameter values for the main data model
					if(ipname.startsWith("DDR"))
					{
						DdrService ddrSrvc = new DdrService();
						String ddrBaseAddress = ddrSrvc.getDdrBaseAddress();
						String ddrSize = ddrSrvc.getDdrSize();
						
						Map<String, String> ddrGeneralCfg = new HashMap<>();
						if(ddrBaseAddress != null && ddrSize != null)
						{
							if(!ddrBaseAddress.isEmpty() && !ddrSize.isEmpty())
							{
								//force lower case like xxxxxxx
								ddrBaseAddress = ddrBaseAddress.toLowerCase();
								ddrSize = ddrSize.toLowerCase();

								// Store the raw data
								ddrGeneralCfg.put("isConfigured", "true");
								ddrGeneralCfg.put("ddrBaseAddress", ddrBaseAddress);
								ddrGeneralCfg.put("ddrSize", ddrSize);

								// Store the decimal version of DDR base address
								long ddrDecBaseAddress =  Long.parseLong(ddrBaseAddress.replace("0x", ""), 16);
								ddrGeneralCfg.put("ddrDecBaseAddress",  Long.toString(ddrDecBaseAddress).toLowerCase());

								// Store the decimal version of DDR size
								long ddrDecSize =  Long.parseLong(ddrSize.replace("0x", ""), 16);
								ddrGeneralCfg.put("ddrDecSize", Long.toString(ddrDecSize).toLowerCase());
							}
							else
							{
								log.warn("initMcuData : wrong DDR config - ddrBaseAddress=" 
										 + ddrBaseAddress + " - ddrSize=" + ddrSize);
							}
						}
						else
						{
							log.warn("initMcuData : wrong DDR config - null ddrBaseAddress or ddrSize");
						}
						this.ddrConfigs.put("general", ddrGeneralCfg);
					}
				}
				else
				{
					infoMap.put("isinused", "false");
				}


				this.contextInfoPerIp.add(infoMap);
				ipsContextsInfoList.add(infoMap);
			}
			this.ipsInfoPerContext.put(lContext.getName(), ipsContextsInfoList);
		}
		
		// RIF tables are built only for RIF-capable STM32MP2 parts. Otherwise peripheralRIFParams
		// stays empty and contextTDCID stays "".
		if (this.mcu.isRIFSupported() && this.mcu.getFamily().contains("STM32MP2"))
		{ 
		  this.getRIFInfo();
		}
		
	}
	
	/**
	 * Get all parameters and its value that could be useful for code generation which are linked to the give IP.<br>
	 * @param ip IP to analyze.
	 * @return all useful IP parameters and its value.
	 */
	private Map<String, String> getIpParameters(IP ip)
	{
		Map<String, String> result = new HashMap<>();
		// Controllers skip ref parameters: DMA-type controllers read generated code input instead,
		// and NVIC instances get only "Instance".
		if (!ip.getName().equals("DMA") && !ip.getName().startsWith("BDMA") && !ip.getName().equals("MDMA") && !ip.getName().equals("NVIC") && !ip.getName().equals("NVIC1") 
				&& !ip.getName().equals("NVIC2")) {
			List<RefParameter> refParameters = ip.getAllRequiredRefParametersVariable();
			for (RefParameter refp : refParameters)
			{
				String key = refp.getName();
				
				if(refp.getId() != null)
				{
					// A parameter with an id is stored under name + "_" + id.
					key += "_" + refp.getId();
				}

				String value = ip.getParameterValue(refp, refp.getId());
				if (value != null)
				{
					// Numeric values are stored as integer strings, other values are kept as they are.
					try
					{
						// Numeric values are truncated toward zero: "12.7" gives "12", "-1.5"
						// gives "-1" and "1e3" gives "1000". Non-numeric text, "0x10" and "NaN"
						// make the conversion throw, so they are stored unchanged.
						String currentValue = Integer.toString((BigDecimal.valueOf(Double.parseDouble((value)))).intValue());
						result.put(key, currentValue);
					}
					catch(Exception e)
					{
						result.put(key, value);
					}
				}
			}
		} else if (ip.getName().equals("DMA") || ip.getName().startsWith("BDMA") || ip.getName().equals("MDMA")) {
			// Only the first cached code input is read, and its "datas" components supply the
			// values.
			List<CodeInput> inputs = CodeGenerator.getIPCodeInputFromCache(ip.getName());
			if (inputs != null) {
				CodeInput codeInput = inputs.get(0);
				List<ConfigModel> ipConfigModel = (List) codeInput.getComponents().get("datas");
				if (ipConfigModel != null && !ipConfigModel.isEmpty()) {
					for (ConfigModel confModel : ipConfigModel) {
						List<Argument> allArguments = confModel.getConfigArguments();
						for (Argument argument : allArguments) {
							// Arguments are merged in order, so a later argument overwrites an
							// earlier key.
							result.putAll(argument.getRecursiveArgumentValue());
						}
					}
				}
			}
		}
		// The "Instance" parameter, when set, replaces the instance name and any converted
		// "Instance" value stored above, and it is kept unconverted.
		String periphInstanceName = ip.getParameterValue("Instance", null);
		if (periphInstanceName != null) {
			result.put("Instance", periphInstanceName);
		} else {
			result.put("Instance", ip.getInstanceName());
		}
		return result;
	}
	
	/**
	 * Get all the used GPIO related to the given IP.<br>
	 * Extract theirs configuration and behavior (like alternate function, pull up, pull down, etc.)
	 * @param ip select IP.
	 * @param usedPin All pin to be set.
	 * @return all useful information about the GPIO associated to the selected IP.
	 */
	private Map<String, Map<String, String>> getIpGpioInfo(String ip, List<Pin> usedPin)
	{
		Map<String, Map<String, String>> gpioInfo = new HashMap<>();
		
		for(Pin cPin : usedPin)
		{
			// Only store used pin
			// Power and Reserved pin do not need to be initialised in the GPIO memory part.
			if(cPin.isMappedWithIO() || (!cPin.isPowerPin() && !cPin.isReservedPin()))
			{
				Signal signal = cPin.GetCurrentSignal();
				String ipName = signal.getIpName();
				
				if(ipName.equals(ip))
				{
					Map<String, String> pinInfo = new HashMap<>();
					
					// Store pin info.
					pinInfo.put("Port", cPin.getPortName());
					pinInfo.put("Pin", cPin.getName());
					
					// Get GPIO param.
					List<RefParameter > refparams = cPin.getGPIOParameters();
			
					for(RefParameter param : refparams)
					{
						String value = cPin.getGPIOParameterValue(param.getName());
						if(value != null)
						{
							pinInfo.put(param.getName(), value);
						}
					}
					String signalName = signal.getName();
					// GPIO entries are keyed by pin name so that several pins carrying the same
					// signal name do not overwrite each other. Other IPs are keyed by signal name,
					// so the last pin wins.
					if (ip.equals("GPIO")) {
						signalName = cPin.getName();
					}
					// Update given map.
					gpioInfo.put(signalName, pinInfo);
				}
			}
		}
		
		return gpioInfo;
	}

	
	/**
	 * Get all RCC params value Only for Source case 
	 * @param ip IP to analyze.
	 * @return all useful IP parameters and its value.
	 */
	private Map<String, LinkedHashMap<String, String>> getIpRCCSourceInfo(IP ip, String ipName)
	{
		LinkedHashMap<String, String> result = new LinkedHashMap<>();
		Map<String, LinkedHashMap<String, String>> resultReturn = new HashMap<>();
		List<String> groups = new ArrayList<>();
		List<RefParameter> refParameters = ip.getAllRequiredRefParametersVariable();
		for (RefParameter refp : refParameters)
		{
			String group = refp.getGroup();
			// Groups are collected in order of first appearance.
			if (!groups.contains(group))
			{
				groups.add(group);
			}
		}
		for (String cur : groups)
		{
			// Only the "Source" group is read. When there is no such group, an empty map is
			// returned.
			if (!cur.equals("Source"))
			{
				continue;
			}
			@SuppressWarnings("unused")
			Map<String, String> subResults = new HashMap<>();
			for (RefParameter refp : refParameters)
			{
				if (refp.getGroup().equals(cur)) {
					String key = refp.getName();
					if(refp.getId() != null)
					{
						key += "_" + refp.getId();
					}
					String value = ip.getParameterValue(refp, refp.getId());
					if (value != null)
					{
						// Source values must parse as floats, otherwise NumberFormatException is
						// thrown uncaught. Rounding is half up: "2.0" gives "2" and "2.5" gives
						// "3".
						int a = Math.round(Float.parseFloat(value));
						value = Integer.toString(a); // "2.0" -> "2"
						String comment = refp.getComment();
						// Entries are keyed by the parameter comment, not by the name_id key built
						// above. When two parameters share a comment, the last one wins.
						result.put(comment,value);
					}
				}
			}
			resultReturn.put(cur,result);
			break;
		}
		return resultReturn;
	}

	/**
	 * Get all RCC params value allocation 
	 * @param ip IP to analyze.
	 * @return all useful IP parameters and its value.
	 */
	private LinkedHashMap<String, LinkedHashMap<String, String>> getIpRCCInfo(IP ip, String ipName)
	{
		LinkedHashMap<String, LinkedHashMap<String, String>> result = new LinkedHashMap<>();
		@SuppressWarnings("unused")
		Map<String, String> parameterValues = new HashMap<>();
		List<String> groups = new ArrayList<>();
		List<RefParameter> refParameters = ip.getAllRequiredRefParametersVariable();
		for (RefParameter refp : refParameters)
		{
			String group = refp.getGroup();
			if (!groups.contains(group))
			{
				groups.add(group);
			}
		}
		for (String cur : groups)
		{
			// Each CLK or ICN group becomes its own sub-map, in order of first appearance.
			if (cur.startsWith("CLK") | cur.startsWith("ICN"))
			{
				LinkedHashMap<String, String> subResults = new LinkedHashMap<>();
				for (RefParameter refp : refParameters)
				{
					if (refp.getGroup().equals(cur)) {
						String key = refp.getName();
						
						if(refp.getId() != null)
						{
							key += "_" + refp.getId();
						}
						String value = ip.getParameterValue(refp, refp.getId());
						// For divider groups, a list value is replaced by the comment of the
						// matching possible value, and the entry is keyed by the parameter comment
						// instead of name_id. A value with no match is left as it is.
						if ((refp.getGroup().equals("CLKDivider")) | (refp.getGroup().equals("CLKDividerOP")) | (refp.getGroup().equals("ICNDivider")))
						{
							if(refp.getType().equals("list"))
							{
								for(Object possibleValue : refp.getPossibleValues())
								{
									RefParameter.ParamValue curValue = (RefParameter.ParamValue) possibleValue;
									if(curValue.getValue().equals(value))
									{
										value = curValue.getComment();
										break;
									}
								}
							}
							key = refp.getComment();
						}
						// Convert in device tree
						HALvsLL mappignDefines = IPConfigManager.getRCCDTMappingDefines(ip);
						HALvsLLItem item ;
						if(value != null) {
							item = mappignDefines.getLLDefine(refp.getName(), refp.getName(), value, ip, null); 
						} else {
							item = mappignDefines.getLLDefine(refp.getName(), refp.getName(), "OFF", ip, null); 
						}
						String ValueDT = null;
						if(item != null) {
							ValueDT = item.getNewValue();
						} else {
							ValueDT = value;
						}
						// Numeric values are stored as integer strings, other values are kept as they are.
						
						if (ValueDT != null) {
							try
							{
								// Numeric values are truncated toward zero as in getIpParameters;
								// any other text is kept unchanged.
								String currentValue = Integer.toString((BigDecimal.valueOf(Double.parseDouble((ValueDT)))).intValue());
								subResults.put(key, currentValue);
							}
							catch(Exception e)
							{
								subResults.put(key, ValueDT);
							}
						}
					}
				}
				result.put(cur, subResults);
			}
		}
		return result;
	}

	/**
	 * Get all DMA info for the given IP. <br />
	 * Typically all DMA request associated to this IP.
	 */
	private Map<String, Map<String, String>> getIpDMAInfo(IP ip, String ipName)
	{
		Map<String, Map<String, String>> dmaInfo = new HashMap<>();
		
		String periphName = ip.getInstanceName();
		
		IDMAService dma = this.mcu.getDmaService(periphName);
		if(dma != null)
		{
			@SuppressWarnings("unused")
			List<RefParameter> refParameters = dma.getAllRequiredRefParametersVariable();

			// Get all active dma requests
			List<UserDMARequest > userDMARequests = dma.getUserRequests();
			
			// For each dma request, store specific parameters
			for(UserDMARequest req : userDMARequests)
			{
				// Requests are matched by substring containment of the instance name, not by
				// equality, except that a numbered instance does not match a longer number
				// (TIM1 does not match TIM15). Only enabled requests are kept.
				if(containsPeripheral(req.getPeripheralName(), periphName) && req.isEnabled())
				{
					Map<String, String> reqInfo = new HashMap<>();
					// MDMA requests are keyed by request name id and MEMTOMEM requests by flow
					// name; all others are keyed by request name. reqInfo is registered now and
					// filled below through the same reference. A repeated key replaces the earlier
					// entry.
					if (req instanceof MDMARequest) {
						dmaInfo.put(req.getRequestNameId(), reqInfo);
					} else {
						if (!req.getRequestName().equals("MEMTOMEM"))
						{
							dmaInfo.put(req.getRequestName(), reqInfo);
						}
						else
						{
							dmaInfo.put(req.getFlowName(), reqInfo);
						}
					}
					@SuppressWarnings("unused")
					String reqName = req.getRequestName();
					// The cache is looked up with the generic ipName, not the instance name, and
					// only its first entry is read.
					List<CodeInput> codeInputList = CodeGenerator.getIPCodeInputFromCache(ipName);
					if (codeInputList != null) {
						CodeInput codeInput = codeInputList.get(0);
						List<IPConfigModel> ipConfigModel = new ArrayList<IPConfigModel>();
						// Peripheral IPs read "IPdatas". Their "dma" and "mdma" init services are
						// matched by both instance name and request name.
						if (!ip.getName().equals("DMA") && !ip.getName().startsWith("BDMA") && !ip.getName().equals("MDMA")) {
							ipConfigModel = (List) codeInput.getComponents().get("IPdatas");
						}
						if (ipConfigModel != null && !ip.getName().equals("DMA") && !ip.getName().startsWith("BDMA") && !ip.getName().equals("MDMA")) {
							for (IPConfigModel ipConfig : ipConfigModel) {
								List<ConfigModel> configModel = ipConfig.getConfigModelList();

								for(ConfigModel config : configModel) {
									if (config.getInstanceName().equals(periphName)) {
										List<ConfigModel> dmaConfigs = (List) config.getInitServices().get("dma");
										if (dmaConfigs != null && !dmaConfigs.isEmpty()) {
											for (ConfigModel damConfig : dmaConfigs) {
												if ((damConfig.getInstanceName().equals(periphName)) && (damConfig.getDmaRequestName().equals(req.getRequestName()))) {
													List<Argument> allArguments = damConfig.getConfigArguments();
													for (Argument argument : allArguments) {
														reqInfo.putAll(argument.getRecursiveArgumentValue());
													}
												}
											}
										}

										List<ConfigModel> mdmaConfigs = (List) config.getInitServices().get("mdma");
										if (mdmaConfigs != null && !mdmaConfigs.isEmpty()) {
											for (ConfigModel mdmaConfig : mdmaConfigs) {
												if ((mdmaConfig.getInstanceName().equals(periphName)) && (mdmaConfig.getDmaRequestName().equals(req.getRequestName()))) {
													List<Argument> allArguments = mdmaConfig.getConfigArguments();
													for (Argument argument : allArguments) {
														reqInfo.putAll(argument.getRecursiveArgumentValue());
													}
												}
											}
										}
									}
								}
							}
						} else if (ip.getName().equals("DMA") || ip.getName().startsWith("BDMA") || ip.getName().equals("MDMA")) {
							// DMA controllers read the "datas" entries named "MEMTOMEM_" followed
							// by the request flow name.
							List<ConfigModel> configModels = (List) codeInput.getComponents().get("datas");
							for (ConfigModel configModel : configModels) {

								if (configModel.getInstanceName().equals("MEMTOMEM_"+req.getFlowName())) {
									List<Argument> allArguments = configModel.getConfigArguments();
									for (Argument argument : allArguments) {
										reqInfo.putAll(argument.getRecursiveArgumentValue());
									}
								}
							}
						}
					}

					// Request parameters are applied last, so they override argument values with
					// the same key. Null values are skipped.
					for(String refParam : req.getRefParameters())
					{
						String val = dma.getDMARequestParameterValue(req, refParam);
						if(val != null)
						{
							reqInfo.put(refParam, val);
						}
					}
				}
			}
		}
		
		return dmaInfo;
	}
	
	/**
	 * Tell whether the request peripheral name contains the instance name, without a numbered
	 * instance matching a longer number.
	 */
	private static boolean containsPeripheral(String reqPeriph, String periphName)
	{
		boolean numbered = !periphName.isEmpty() && Character.isDigit(periphName.charAt(periphName.length() - 1));
		int idx = reqPeriph.indexOf(periphName);
		while (idx >= 0)
		{
			int end = idx + periphName.length();
			if (!numbered || end >= reqPeriph.length() || !Character.isDigit(reqPeriph.charAt(end)))
			{
				return true;
			}
			idx = reqPeriph.indexOf(periphName, idx + 1);
		}
		return false;
	}

		/**
	 * Get all NVIC info for the given IP. <br />
	 * Typically all NVIC request associated to this IP.
	 */
	private Map<String, Map<String, String>> getIpNVICInfo(IP ip, String ipName)
	{
		Map<String, Map<String, String>> nvicInfo = new HashMap<>();
		
		@SuppressWarnings("unused")
		String periphName = ip.getInstanceName();
		
		NVICService nvic = this.mcu.getNVICService();
		if(nvic != null)
		{
			@SuppressWarnings("unused")
			List<RefParameter> refParameters = nvic.getAllRequiredRefParametersVariable();

			// Get all active nvic requests

			List<String> nvicIRQList = this.mcu.getNVICService().getEnabledVectorStrings(ip.getInstanceName());
			
			// For each nvic request, store specific parameters
			for(String vector : nvicIRQList)
			{
				Map<String, String> reqInfo = new HashMap<>();
				nvicInfo.put(vector, reqInfo);
				NvicStruct nvicServ = new NvicStruct();
				nvicServ.setVector(vector);

				// Retrieve the HAL and LL param of the interrupt handler
				NvicVector nvicVect = nvic.getNvicVector(vector);
				if(!nvicVect.isHalUsed() && CodeGenerator.isMCULLSupported())
				{
					nvicServ.setUsedDriver("LL");
				}
				
				int subPriorityNum = this.mcu.getNVICService().getInterruptSubPriority(vector);
				reqInfo.put("Subriority", Integer.toString(subPriorityNum));
				int interruptPremptionPriority = this.mcu.getNVICService().getInterruptPremptionPriority(vector);
				reqInfo.put("interruptPremptionPriority", Integer.toString(interruptPremptionPriority));
				
				String interruptGroupPriority = this.mcu.getNVICService().getParameterValue("PriorityGroup", null);
				if(interruptGroupPriority != null) {
					reqInfo.put("PriorityGroup" ,interruptGroupPriority);
				}
								
			}
		}
		
		return nvicInfo;
	}

	private void getRIFInfo() {
		// Fill rimu,grif and risafs table
		LinkedList<String> ROW = new LinkedList<>();
		Map<String, LinkedList<String>> RISUPRows = new LinkedHashMap<>();
		Map<String, LinkedList<String>> RimuRows = new LinkedHashMap<>();
		Map<String, LinkedList<String>> RifAwareIpRows = new LinkedHashMap<>();
		Map<String, LinkedList<String>> RifAwareIpRowsExtraTable = new LinkedHashMap<>();
		// risup
		RIFService RIFservice = this.mcu.getRIFService();
		// get the TDC id in a string way
		this.contextTDCID = RIFservice.getTdcidSwContext().getShortName();

		// MCUBOOT related RIF data
		this.risupMcuBootMap = RIFService.getRisupMcuBootMap();
        // This stores the static map itself, not a copy, so changes made through either reference
        // are seen by both.
        this.rifawareMcubootFeatures = RIFService.rifawareMcubootFeatures;
		
		Map<String, LinkedList<String>> globalLock = new LinkedHashMap<>();

		JTable risupTableModel = RIFservice.getRisupmodel();
		for (int countRow = 0; countRow < risupTableModel.getRowCount(); countRow++) {
			for (int countColumn = 1; countColumn < risupTableModel.getColumnCount(); countColumn++) {
				ROW.add(risupTableModel.getValueAt(countRow, countColumn).toString());
			}
			RISUPRows.put(risupTableModel.getValueAt(countRow, 0).toString(), ROW);
			ROW = new LinkedList<>();
		}
		peripheralRIFParams.put("RISUP", RISUPRows);
		
		JTable rimuTable = RIFservice.getRimuTable();
		for (int countRow = 0; countRow < rimuTable.getRowCount(); countRow++) {
			// Rows of RIMU IPs not supported on this family are skipped, and null cells become
			// "false".
			if (!RIFservice.isRimuIpNotSupportedForMP2(rimuTable.getValueAt(countRow, 0).toString())) {
				for (int countColumn = 1; countColumn < rimuTable.getColumnCount(); countColumn++) {
					ROW.add(rimuTable.getValueAt(countRow, countColumn) == null ? "false": rimuTable.getValueAt(countRow, countColumn).toString());
				}
				RimuRows.put(rimuTable.getValueAt(countRow, 0).toString(), ROW);
				ROW = new LinkedList<>();
			}
		}
		peripheralRIFParams.put("RIMU", RimuRows);
		
		//Grif
		globalLock = RIFservice.getGlobalLockParams();
		peripheralRIFParams.put("GLOCK", globalLock);
		//risafs
		peripheralRIFParams.put(RisafEnums.Risaf1.getValue(), RIFservice.getRISAFTableValues(RisafEnums.BKPSRAM));
		peripheralRIFParams.put(RisafEnums.Risaf2.getValue(), RIFservice.getRISAFTableValues(RisafEnums.OCTOSPI));
		peripheralRIFParams.put(RisafEnums.Risaf4.getValue(), RIFservice.getRISAFTableValues(RisafEnums.DDR));
		peripheralRIFParams.put(RisafEnums.Risaf5.getValue(), RIFservice.getRISAFTableValues(RisafEnums.PCIE));
		RisabEnums.getRisabMap().forEach((key, value) -> peripheralRIFParams.put(key, RIFservice.getRisabTableValues(value)));
		// The scan is skipped once the flag is already true, and the flag is never reset here. It
		// is set only for a region with CID filtering on, a nonzero size and a non-blank name.
		RisabEnums.getRisabErrata().forEach((key, value) -> {
			if (ahbErrata == false) {
				Integer CidFilIndex = 0;
				for (Boolean CidFiltValue : RIFservice.RisabMemoryRegion_CID_Filtering_RefParameterss(value)) {
					// The first two characters of the size string are dropped and the rest is
					// parsed as hex, so "0x1000" gives 4096. The size and name arrays are indexed
					// in step with the CID filtering values, so they need at least as many
					// entries.
					Integer RegionSizeValue = Integer.parseInt(RIFservice.RisabMemoryRegion_RegionSize_RefParameters(value)[CidFilIndex].substring(2), 16);
					String RegionNameValue = RIFservice.RisabMemoryRegion_Names_RefParameters(value).get(CidFilIndex);
					if (CidFiltValue == true && RegionSizeValue != 0 && !RegionNameValue.isBlank()) {
						ahbErrata = true;
						break;
					}
					CidFilIndex++;
				}
			}
		});
		// fill the rowData list with the table raws
		List<String> RifAwareIps = RIFservice.getListOfIpsRifAwarefromRifMode();
		for (String RIFIP : RifAwareIps) {
      
		    TableModel RifIPTableModel = null;
	        RifIPTableModel = RIFservice.getRifAwareModel(RIFIP);
	        if (RifIPTableModel != null) {
	            if (RIFIP.equals("GPIO")) {  
	                // The sub-family name must have at least 9 characters, or substring throws.
	                RifAwreGPIORecord record = new RifAwreGPIORecord(MxSystem.getMxMcu().getMcuSubFamily().substring(0, 9));
	                // add all the ports from - to in one table + the extra table
	                Map<String, Range<Integer>> portNameNumberMap = record.getPortNameAndNumberRange();
	                
	                // Iterate through the map entries
	                for (Map.Entry<String, Range<Integer>> portNameNumber : portNameNumberMap.entrySet()) {
	                    // Loop through the range of numbers and add corresponding strings to the map
	                    for (int portNumber = portNameNumber.getValue().getMinimum(); portNumber <= portNameNumber.getValue().getMaximum(); portNumber++) {
	                        // Default rows are created for every port number in the inclusive
	                        // range. A table row with the same key replaces the value but keeps
	                        // this position, because LinkedHashMap keeps the first insertion
	                        // order.
	                        RifAwareIpRows.put(portNameNumber.getKey() + portNumber, new LinkedList<String>(Arrays.asList(Integer.toString(portNumber), "-", "false", "false", "true")));

	                    }
	                }
	            }

	            for (int countRow = 0; countRow < RifIPTableModel.getRowCount(); countRow++) {
	                for (int countColumn = 1; countColumn < RifIPTableModel.getColumnCount(); countColumn++) {
	                    if (RifIPTableModel.getValueAt(countRow, countColumn) != null) {
	                        ROW.add(RifIPTableModel.getValueAt(countRow, countColumn).toString());
	                    } else {
	                        ROW.add("false");
	                    }
	                }
	                
	                RifAwareIpRows.put(RifIPTableModel.getValueAt(countRow, 0).toString(), ROW);
	                ROW = new LinkedList<>();
	            }
	            // Rows are stored under "RIFAware_" plus the IP name. A fresh map is then started
	            // so the next IP's rows stay separate.
	            peripheralRIFParams.put("RIFAware_" + RIFIP, RifAwareIpRows);
	            RifAwareIpRows = new LinkedHashMap<>();
	        }		
		}
		
		for (String RIFIP : RifAwareIps) {		  
			// An extra table is stored only when the service returns one.
			RifAwareIpRowsExtraTable = RIFservice.getExtraTableModel(RIFIP);
	        if (RifAwareIpRowsExtraTable != null) {
				peripheralRIFParams.put("RIFAwareExtraTable_" + RIFIP, RifAwareIpRowsExtraTable);
				RifAwareIpRowsExtraTable = new LinkedHashMap<>();
			}
		}		
	}

	/**
	 * Return the MCU device name.
	 * @return the MCU device name.
	 */
	public String getDevice() {
		return this.device;
	}
	
	/**
	 * Set the MCU device name.
	 * @param device MCU device name to set.
	 */
	public void setDevice(String device) {
		this.device = device;
	}
	
	/**
	 * Return the MCU socRPN name.
	 * @return the MCU SOC RPN name.
	 */
	public String getSocRPN() {
		return socRPN;
	}
	
	/**
	 * Set the MCU socRPN name.
	 * @param socRPN SOC RPN name to set.
	 */
	public void setSocRPN(String socRPN) {
		this.socRPN = socRPN;
	}
	
	/**
	 * Return the MCU socDtRPN name.
	 * @return the MCU Device Tree SOC RPN name.
	 */
	public String getSocDtRPN() {
		return socDtRPN;
	}
	
	/**
	 * Set the MCU socDtRPN name.
	 * @param socDtRPN SOC RPN name to set.
	 */
	public void setSocDtRPN(String socDtRPN) {
		this.socDtRPN = socDtRPN;
	}

	/**
	 * Return the MCU family name.
	 * @return the MCU family name.
	 */
	public String getFamily() {
		return this.family;
	}

	/**
	 * Set the MCU family name.
	 * @param family MCU family name to set.
	 */
	public void setFamily(String family) {
		this.family = family;
	}

	/**
	 * Return all MCU parameter and its relative value.<br />
	 * With parameter like the ram size up to the die number.
	 * @return all MCU parameter and its relative value
	 */
	public Map<String, String> getMcuParams() {
		// The stored map itself is returned, so changes made by a caller affect this model.
		return this.mcuParams;
	}

	/**
	 * Set the MCU parameter and its relative value.
	 * @param mcuParams MCU parameter and its relative value to set.
	 */
	public void setMcuParams(Map<String, String> mcuParams) {
		this.mcuParams = mcuParams;
	}

	/**
	 * Return all parameter and its value for each of the used IP of the project.<br />
	 * All used IP for the project. for each of them, the list of theirs parameter and associated value.<br />
	 * with parameter like the instance name, the base address of the registers, etc.
	 * @return all parameter and its value for each used IP.
	 */
	public Map<String, Map<String, String>> getPeripheralParams() {
		return this.peripheralParams;
	}

	/**
	 * Set IP parameter and its relative value.
	 * @param peripheralParams IP parameter and its relative value to set.
	 */
	public void setPeripheralParams(Map<String, Map<String, String>> peripheralParams) {
		this.peripheralParams = peripheralParams;
	}

	
	/**
	 * Return the list of IP allowing to wake up the MCU.
	 * @return the list of IP allowing to wake up the MCU.
	 */
	public List<String> getWakeupIps() {
		return this.wakeupIps;
	}

	/**
	 * Set the list of IP allowing to wake up the MCU.
	 * @param wakeupIps list of IP allowing to wake up the MCU to set.
	 */
	public void setWakeupIps(List<String> wakeupIps) {
		this.wakeupIps = wakeupIps;
	}


	/**
	 * Return the Bank Z status of the Pin Controller.
	 * @return the Bank Z status of the Pin Controller.
	 */
	public boolean getPinCtrlBankZ() {
		return this.pinCtrlBankZ;
	}

	/**
	 * Set the Bank Z status of the Pin Controller.
	 * @param pinCtrlBankZ Bank Z status of the Pin Controller to set.
	 */
	public void setPinCtrlBankZ(boolean pinCtrlBankZ) {
		this.pinCtrlBankZ = pinCtrlBankZ;
	}

	/**
	 * Return the selected GPIO and associated parameter.
	 * @return the selected GPIO and associated parameter.
	 */
	public Map<String, Map<String, Map<String, String>>> getPeripheralGPIOParams() {
		return this.peripheralGPIOParams;
	}

	/**
	 * Set the list of GPIO and associated parameter.
	 * @param peripheralGPIOParams list of GPIO and associated parameter to set.
	 */
	public void setPeripheralGPIOParams(Map<String, Map<String, Map<String, String>>> peripheralGPIOParams) {
		this.peripheralGPIOParams = peripheralGPIOParams;
	}

	/**
	 * Return the list of used IP.
	 * @return the list of used IP.
	 */
	public List<String> getUsedIPs() {
		return this.usedIPs;
	}

	/**
	 * Return all the DMA request associated with the related parameter and its value.<br />
	 * Each DMA request slot set (through STM32CubeMX), with associated parameter and its value.
	 * @return all the DMA request associated with the related parameter and its value.
	 */
	public Map<String, Map<String, Map<String, String>>> getPeripheralDMAParams() {
		return this.peripheralDMAParams;
	}

	/**
	 * Set the list of all DMA request associated with the related parameter and its value.
	 * @param peripheralDMAParams list of all DMA request associated with the related parameter and its value to set.
	 */
	public void setPeripheralDMAParams(Map<String, Map<String, Map<String, String>>> peripheralDMAParams) {
		this.peripheralDMAParams = peripheralDMAParams;
	}
	
	/**
	 * Return all the NVIC parameters and its value.<br />
	 * Each NVIC parameter (priority, interrupt) set (through STM32CubeMX), with associated parameter and its value.
	 * @return all the NVIC parameters and its value.
	 */
	public Map<String, Map<String, Map<String, String>>> getPeripheralNVICParams() {
		return this.peripheralNVICParams;
	}

	/**
	 * Set the list of all the NVIC parameters and its value.
	 * @param peripheralNVICParams list of all the NVIC parameters and its value to set.
	 */
	public void setPeripheralNVICParams(Map<String, Map<String, Map<String, String>>> peripheralNVICParams) {
		this.peripheralNVICParams = peripheralNVICParams;
	}

	/**
	 * Return the list of GPIO ports are used in the project.
	 * @return the list of GPIO ports are used in the project.
	 */
	public List<String> getGPIOPorts() {
		return this.GPIOPorts;
	}

	/**
	 * Set the list of GPIO ports used in the project.
	 * @param gPIOPorts list of GPIO ports used in the project to set.
	 */
	public void setGPIOPorts(List<String> gPIOPorts) {
		this.GPIOPorts = gPIOPorts;
	}

	/**
	 * Return the template type.
	 * @return the template type.
	 */
	public String getTemplateType() {
		return this.templateType;
	}

	/**
	 * Set the type of the template to be generated.
	 * @param templateType template type to be used.
	 */
	public void setTemplateType(String templateType) {
		this.templateType = templateType;
	}

	/**
	 * Return the location of the components source.<br />
	 * Location of the components (HAL, BSP) useful for project building.
	 * @return the location of the components source.
	 */
	public String getGpdsComponentsSource() {
		return this.gpdsComponentsSource;
	}

	/**
	 * Set the location of the components source for project building.
	 * @param gpdsComponentsSource location of the components source to set.
	 */
	public void setGpdsComponentsSource(String gpdsComponentsSource) {
		this.gpdsComponentsSource = gpdsComponentsSource;
	}

	/**
	 * Return all the needed component for the build of the project.
	 * @return all the needed component for the build of the project.
	 */
	public String getComponents() {
		return this.components;
	}

	/**
	 * Set the component files and there location for the project generation.
	 * @param components components files and there location to set.
	 */
	public void setComponents(String components) {
		this.components = components;
	}

	/**
	 * Return the needed startup file of the project.
	 * @return the needed startup file of the project.
	 */
	public String getStartupFiles() {
		return this.startupFiles;
	}

	/**
	 * Set the startup file name.
	 * @param startupFiles startup file name of the project.
	 */
	public void setStartupFiles(String startupFiles) {
		this.startupFiles = startupFiles;
	}

	/**
	 * Return the name of the project.
	 * @return the name of the project.
	 */
	public String getProjectName() {
		return this.projectName;
	}

	/**
	 * Set the name of the project.
	 * @param ProjectName name of the project to be generated.
	 */
	public void setProjectName(String ProjectName) {
		this.projectName = ProjectName;
	}
	
	/**
	 * Return the name of the selected board.
	 * @return the name of the selected board.
	 */
	public String getBoardName() {
		return this.boardName;
	}

	/**
	 * Set the name of the board.
	 * @param boardName name of the board to be generated.
	 */
	public void setBoardName(String boardName) {
		this.boardName = boardName;
	}

	/**
	 * Return the generation target path of the project.
	 * @return the generation target path of the project.
	 */
	public String getProjectPath() {
		return this.projectPath;
	}

	/**
	 * Set the generation path of the project.
	 * @param projectPath generation path of the project.
	 */
	public void setProjectPath(String projectPath) {
		this.projectPath = projectPath;
	}

	/**
	 * Return the source repository of the component for the project.
	 * @return the source repository of the component for the project.
	 */
	public String getSourceRepository() {
		return this.sourceRepository;
	}

	/**
	 * Set the source repository of the component for the project.
	 * @param sourceRepository source repository of the component for the project.
	 */
	public void setSourceRepository(String sourceRepository) {
		this.sourceRepository = sourceRepository;
	}

	/**
	 * Return the type and the number of file you wants to be generate.
	 * @return the type and the number of file you wants to be generate.
	 */
	public String getGeneratedFiles() {
		return this.generatedFiles;
	}

	/**
	 * Set the type and the number of file you wants to be generate.
	 * @param generatedFiles type and the number of file you wants to be generate.
	 */
	public void setGeneratedFiles(String generatedFiles) {
		this.generatedFiles = generatedFiles;
	}

	/**
	 * Return the stack size of the project.
	 * @return the stack size of the project.
	 */
	public String getStackSize() {
		return this.stackSize;
	}

	/**
	 * Set the stack size of the project.
	 * @param stackSize stack size of the project.
	 */
	public void setStackSize(String stackSize) {
		this.stackSize = stackSize;
	}

	/**
	 * Return the heap size of the project.
	 * @return the heap size of the project.
	 */
	public String getHeapSize() {
		return this.heapSize;
	}

	/**
	 * Set the heap size of the project.
	 * @param heapSize heap size of the project.
	 */
	public void setHeapSize(String heapSize) {
		this.heapSize = heapSize;
	}

	/**
	 * Return the debug protocol.<br />
	 * Debug protocol to be used for the generated project.
	 * @return the debug protocol.
	 */
	public String getDebugProtocol() {
		return this.debugProtocol;
	}

	/**
	 * Set the debug protocol to be used for the project.
	 * @param debugProtocol debug protocol.
	 */
	public void setDebugProtocol(String debugProtocol) {
		this.debugProtocol = debugProtocol;
	}

	/**
	 * Return the list of IP per Context information, including used or not.<br />
	 * All IP information, per Context (HW as SW) including if it is used or not.
	 * @return the list of IP per Context information, including used or not.
	 */
	public List<Map<String, String>> getContextInfoPerIp() {
		return this.contextInfoPerIp;
	}

	/**
	 * Return the list of IP per Context information.<br />
	 * The information about each IP for the associated context like the IP name, the context name and its use status.
	 * @return the list of IP per Context information.
	 */
	public Map<String, List<Map<String, String>>> getIpsInfoPerContext() {
		return this.ipsInfoPerContext;
	}

	/**
	 * Return all the context general information like the long name, the core name, the security.
	 * @return all the context general information like the long name, the core name, the security.
	 */
	public Map<String, Map<String, String>> getContextsInfo() {
		return this.contextsInfo;
	}

	/**
	 * Return all the DDR configs including the base address and the memory size, if it is configured.
	 * @return all the DDR configs including the base address and the memory size, if it is configured.
	 */
	public Map<String, Map<String, String>> getDdrConfigs() {
		return this.ddrConfigs;
	}

	/**
	 * Return all the RCC parameters and its associated values.<br />
	 * The parameters and associated value of the RCC, used into the project, like clock div, et. 
	 * @return all the RCC parameters and its associated values.
	 */
	public LinkedHashMap<String, LinkedHashMap<String, String>> getPeripheralRCCParams() {
		return this.peripheralRCCParams;
	}

	/**
	 * Set all the RCC parameters and its associated values.
	 * @param peripheralRCCParams RCC parameters and its associated values.
	 */
	public void setPeripheralRCCParams(LinkedHashMap<String, LinkedHashMap<String, String>> peripheralRCCParams) {
		this.peripheralRCCParams = peripheralRCCParams;
	}
	
	/**
	 * Returns the RCC source parameters: a single "Source" key when the RCC has that group, or an
	 * empty map otherwise. The inner map is keyed by parameter comment and holds rounded integer
	 * strings.
	 */
	public Map<String, LinkedHashMap<String, String>> getRCCClockSourceParam() {
		return this.RCCClockSourceParam;
	}

	/**
	 * Set all the RCC source parameters and its associated values.
	 * @param RCCClockSourceParam RCC parameters and its associated values.
	 */
	public void setRCCClockSourceParam(Map<String, LinkedHashMap<String, String>> RCCClockSourceParam) {
		this.RCCClockSourceParam = RCCClockSourceParam;
	}

	/**
	 * Return the custom status of the board.<br />
	 * True if the board is custom, False if it is an official board.
	 * @return the custom status of the board.
	 */
	public boolean getIsCustomBoard() {
		return this.isCustomBoard;
	}
	
	/**
	*
	* @return IPCC modes used in the project. Key is IP instance, value is modes enabled
	*/
 	public Map<String, List<String>> getEnabledIpccModes() {
		return this.enabledIpccModes;
	}

	/**
	 * Set the information about the custom status of the board.
	 * @param isCustomBoard
	 *        true if the board is custom, else false.
	 */
	public void setIsCustomBoard(boolean isCustomBoard) {
		this.isCustomBoard = isCustomBoard;
	}

	/**
	* @return RIF definition in a table way
	*/
	public Map<String, Map<String, LinkedList<String>>> getPeripheralRIFParams() {
		return this.peripheralRIFParams;
	}
	
	// Device tree
	
	/**
	 * Collect the Device Tree Pin control data model from the Device Tree Code Generation
	 * @param dtPinctrlConfigDM
	 */
	public void setPinctrlDM(DTPinctrlConfigDtsDM dtPinctrlConfigDM) {
		this.ipInstanceListNoZ = dtPinctrlConfigDM.getIpInstanceListNoZ();
		this.ipPinCtrlNodesNoZ = dtPinctrlConfigDM.getIpPinCtrlNodesNoZ();
		this.ipInstanceListExtraNodeNoZ = dtPinctrlConfigDM.getIpInstanceListExtraNodeNoZ();
		this.dtPinCtrlDataModelNoZ = dtPinctrlConfigDM.getDtPinCtrlDataModelNoZ();
		this.ipPinCtrlNodesMatcherFws = dtPinctrlConfigDM.getIpPinCtrlNodesMatcherFws();
		// This overwrites any "IpInstance" matcher received, so every instance matches. It must
		// follow the assignment above, since it writes into the map just obtained.
		this.ipPinCtrlNodesMatcherFws.put("IpInstance",
				".*"); // default value for IpInstance
		
		this.ipPinCtrlNodesZ = dtPinctrlConfigDM.getIpPinCtrlNodesZ();
		this.dtPinCtrlDataModelZ = dtPinctrlConfigDM.getDtPinCtrlDataModelZ();
		this.ipInstanceListZ = dtPinctrlConfigDM.getIpInstanceListZ();
		this.ipInstanceListExtraNodeZ = dtPinctrlConfigDM.getIpInstanceListExtraNodeZ();
	}
	
	/**
	 * Return the Device Tree Pin controller data (Map) for NoZ nodes
	 * @return Pin Control settings for IP instances
	 */
	public TreeMap<String, TreeMap<String, TreeMap<String, String>>> getDtPinCtrlDataModelNoZ() {
		return this.dtPinCtrlDataModelNoZ;
	}
	
	/**
	 * Update the Device Tree Pin Control data for NoZ nodes
	 * @param dtPinCtrlDataModelNoZ Pin Control settings for IP instances
	 */
	public void setDtPinCtrlDataModelNoZ(TreeMap<String, TreeMap<String, TreeMap<String, String>>> dtPinCtrlDataModelNoZ) {
		this.dtPinCtrlDataModelNoZ = dtPinCtrlDataModelNoZ;
	}
	
	/**
	 * Return the IP Pin Control Nodes (Map) for NoZ nodes
	 * @return IpInstance to PinControl nodes
	 */
	public TreeMap<String, ArrayList<String>> getIpPinCtrlNodesNoZ() {
		return this.ipPinCtrlNodesNoZ;
	}
	
	/**
	 * Update IP Pin Control Nodes (Map) for NoZ nodes
	 * @param ipPinCtrlNodesNoZ IpInstance to Pin Control nodes
	 */
	public void setIpPinCtrlNodesNoZ(
			TreeMap<String, ArrayList<String>> ipPinCtrlNodesNoZ) {
		this.ipPinCtrlNodesNoZ = ipPinCtrlNodesNoZ;
	}
	
	/**
	 * Return the IP Pin Control Nodes (Map) for Z Targets
	 * @return IpInstance to Pin Control nodes
	 */
	public TreeMap<String, ArrayList<String>> getIpPinCtrlNodesZ() {
		return this.ipPinCtrlNodesZ;
	}
	
	/**
	 * Update the IP Pin Control Nodes (Map) for Z Targets
	 * @param ipPinCtrlNodesZ IpInstance to Pin Control nodes
	 */
	public void setIpPinCtrlNodesZ(TreeMap<String, ArrayList<String>> ipPinCtrlNodesZ) {
		this.ipPinCtrlNodesZ = ipPinCtrlNodesZ;
	}
	
	/**
	 * Return the IP Instance List used in Pin Control for NoZ nodes
	 * @return ipInstanceListNoZ
	 */
	public ArrayList<String> getIpInstanceListNoZ() {
		return this.ipInstanceListNoZ;
	}
	
	/**
	 * Update IP Instance List used in Pin Control for NoZ nodes
	 * @param ipInstanceListNoZ
	 */
	public void setIpInstanceListNoZ(ArrayList<String> ipInstanceListNoZ) {
		this.ipInstanceListNoZ = ipInstanceListNoZ;
	}
	
	/**
	 * Return the Device Tree Pin controller data (Map) for Z Nodes
	 * @return Pin Control settings for IP instances
	 */
	public TreeMap<String, TreeMap<String, TreeMap<String, String>>> getDtPinCtrlDataModelZ() {
		return this.dtPinCtrlDataModelZ;
	}
	
	/**
	 * Update the Device Tree Pin Control data for Z Nodes
	 * @param dtPinCtrlDataModelZ Pin Control settings for IP instances
	 */
	public void setDtPinCtrlDataModelZ(
			TreeMap<String, TreeMap<String, TreeMap<String, String>>> dtPinCtrlDataModelZ) {
		this.dtPinCtrlDataModelZ = dtPinCtrlDataModelZ;
	}

	/**
	 * Return the IP Instance List used in Pin Control for Z nodes
	 * @return ipInstanceListZ
	 */
	public ArrayList<String> getIpInstanceListZ() {
		return this.ipInstanceListZ;
	}
	
	/**
	 * Update IP Instance List used in Pin Control for Z nodes
	 * @param ipInstanceListZ
	 */
	public void setIpInstanceListZ(ArrayList<String> ipInstanceListZ) {
		this.ipInstanceListZ = ipInstanceListZ;
	}
	
	/**
	 * Return the IP Instance List used in Pin Control for NoZ extra nodes
	 */
	public ArrayList<String> getIpInstanceListExtraNodeNoZ() {
		return this.ipInstanceListExtraNodeNoZ;
	}
	
	/**
	 * Update IP Instance List used in Pin Control for NoZ extra nodes
	 */
	public void setIpInstanceListExtraNodeNoZ(
			ArrayList<String> ipInstanceListExtraNodeNoZ) {
		this.ipInstanceListExtraNodeNoZ = ipInstanceListExtraNodeNoZ;
	}

	/**
	 * Return the IP Instance List used in Pin Control for Z extra nodes
	 */
	public ArrayList<String> getIpInstanceListExtraNodeZ() {
		return this.ipInstanceListExtraNodeZ;
	}
	
	/**
	 * Update IP Instance List used in Pin Control for Z extra nodes
	 */
	public void setIpInstanceListExtraNodeZ(ArrayList<String> ipInstanceListExtraNodeZ) {
		this.ipInstanceListExtraNodeZ = ipInstanceListExtraNodeZ;
	}

	/**
	 * Return the list of pins used in project.
	 */
	public List<Pin> getUsedPin() {
		return usedPin;
	}

	/**
	 * Return the Ip Pin Control Nodes matchers for FW
	 */
	public Map<String, String> getIpPinCtrlNodesMatcherFws() {
		return ipPinCtrlNodesMatcherFws;
	}
	/**
	 * Set the Ip Pin Control Nodes matchers for FW
	 */
	public void setIpPinCtrlNodesMatcherFws(
			Map<String, String> ipPinCtrlNodesMatcherFws) {
		this.ipPinCtrlNodesMatcherFws = ipPinCtrlNodesMatcherFws;
	}
	
	/**
	 * Return the context TDCID (a MPU feature).
	 * @return the context TDCID name.
	 */
	public String getContextTDCID() {
		return contextTDCID;
	}
	
	/**
	 * Set the context TDCID (a MPU feature).
	 * @param contextTDCID the TDC ID to set.
	 */
	public void setContextTDCID(String contextTDCID) {
		this.contextTDCID = contextTDCID;
	}

	/** To know if an AHB error is set on any of the defined Risab regions */
	public boolean isAhbErrata() {
		return ahbErrata;
	}

	/** To set that an AHB error is set on any of the defined Risab regions */	
	public void setAhbErrata(boolean ahbErrata) {
		this.ahbErrata = ahbErrata;
	}

	/**
	 * @return Map of IPs assigned to external loader FWs (key is fw name)
	 */
	public Map<String, List<String>> getIpsAssignedToExmemLoaderFws() {
		return ipsAssignedToExmemLoaderFws;
	}

	/**
	 * @return Decoded RISUP value, per MCUBOOT feature
	 */
	public Map<String, String> getRisupMcuBootMap() {
		return risupMcuBootMap;
	}

	/**
	 * @param risupMcuBootMap sets Decoded values of the RISUP table, per MCUBOOT feature
	 */
    public void setRisupMcuBootMap(Map<String, String> risupMcuBootMap) {
		this.risupMcuBootMap = risupMcuBootMap;	
    }

	/**
	 * @return Decoded RIF Aware IPs, per MCUBOOT feature
	 */
	public HashMap<String, Set<String>> getRifawareMcubootFeatures() {
		return rifawareMcubootFeatures;
	}

	/**
	 * @param rifawareMcubootFeatures sets Decoded values of RIF Aware IPs, per MCUBOOT feature
	 */
	public void setRifawareMcubootFeatures(HashMap<String, Set<String>> rifawareMcubootFeatures) {
		this.rifawareMcubootFeatures = rifawareMcubootFeatures;	
    }
	
    
}
