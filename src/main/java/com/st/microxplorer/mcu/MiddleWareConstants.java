/*
 * Holds the string and int constants shared by the middleware parsing and code-generation code:
 * middleware names, FreeMarker template paths, map keys, BSP setting keys and variables, output
 * folders, and the two-letter tokens used inside component names. The class has no state and no
 * logic. Each field is a compile-time constant, so Java copies its value into every class that
 * reads it. Changing a value therefore means recompiling those classes as well, or they keep the
 * old value.
 */
package com.st.microxplorer.mcu;

/**
 * The class is final and its only constructor is private and throws, so it can be neither
 * subclassed nor instantiated; fields are read statically only.
 */
public final class MiddleWareConstants {

    // Object, objects names and categories
    public static final String CCLASS_MIDDLEWARE = "Middleware";
    public static final String MW_FREERTOS = "FREERTOS";
    /**
     * The value "XCUBEFREERTOS" has no underscore, so it is not equal to
     * RtosType.XCUBE_FREERTOS.name(), which is "XCUBE_FREERTOS".
     */
    public static final String XCUBE_FREERTOS = "XCUBEFREERTOS";
    public static final String MW_THREADX = "THREADX";
    public static final String MW_FATFS = "FATFS";
    public static final String MW_USB_HOST = "USB_HOST";
    /**
     * The _M4 and _M7 variants are separate strings, so an equals test against the plain name such
     * as "USB_HOST" does not match them.
     */
    public static final String MW_USB_HOST_M4 = "USB_HOST_M4";
    public static final String MW_USB_HOST_M7 = "USB_HOST_M7";
    /**
     * "USB_Device" and MW_USB_DEVICE_C's "USB_DEVICE" differ only in case; String.equals treats
     * them as different keys, while equalsIgnoreCase would treat them as the same.
     */
    public static final String MW_USB_DEVICE = "USB_Device";
    public static final String MW_USB_DEVICE_C = "USB_DEVICE";
    public static final String MW_USB_DEVICE_M4 = "USB_DEVICE_M4";
    public static final String MW_USB_DEVICE_M7 = "USB_DEVICE_M7";
    public static final String MW_FREERTOS_M4 = "FREERTOS_M4";
    public static final String MW_FREERTOS_M7 = "FREERTOS_M7";
    public static final String MW_FATFS_M4 = "FATFS_M4";
    public static final String MW_FATFS_M7 = "FATFS_M7";
    public static final String MW_USBX = "USBX";
    public static final String MW_FILEX = "FILEX";
    public static final String MW_LEVELX = "LEVELX";
    public static final String MW_NETX = "NETX";
    public static final String MW_MBEDTLS = "MBEDTLS";
    public static final String MW_LWIP = "LWIP";
    public static final String MW_PDM2PCM = "PDM2PCM";
    public static final String MW_STM32_WPAN = "STM32_WPAN";
    public static final String MW_STM32_BLE = "STM32_BLE";
    public static final String MW_LORAWAN = "LORAWAN";
    public static final String MW_SUBGHZ_PHY = "SUBGHZ_PHY";
    public static final String MW_SIGFOX = "SIGFOX";
    public static final String MW_WMBUS = "WMBUS";
    public static final String MW_USBPD = "USBPD";
    public static final String MW_OPENAMP = "OPENAMP";
    public static final String MW_KMS = "KMS";
    public static final String MW_TOUCHSENSING = "TOUCHSENSING";
    public static final String MW_GUI_INTERFACE = "GUI_INTERFACE";
    public static final String MW_EXTMEM =  "EXTMEM_MANAGER";
    public static final String MW_EXTMEM_APPLI =  "EXTMEM_MANAGER_APPLI";
    public static final String MW_EXTMEM_LOADER =  "EXTMEM_LOADER";
    /** Enum used to know the kind of Rtos used */
    public enum RtosType {
        MX_FREERTOS,
        XCUBE_FREERTOS,
        THREADX,
        NORTOS
    }

    /**
     * The template paths are relative and include a per-family subfolder; they are resolved
     * against whatever template root the loader uses.
     */
    public static final String BLE_APP_BLE_C_TPL = "stm32wb0/stm32_ble_app_ble_c.ftl";
    public static final String WPAN_APP_BLE_C_TPL = "stm32wba/stm32_wpan_ble_app_ble_c.ftl";    
    public static final String WPAN_LPM_IF_C_TPL = "stm32wba/stm32_wpan_stm32_lpm_if_c.ftl";
    public static final String WPAN_PER_INIT_C_TPL = "stm32wba/peripheral_init_c.ftl";
    
 	//Details
    public static final String SHORT_NAME = "_SHORT_NAME";
    /**
     * Both name values begin with an underscore, so appending one to a name gives a joined key;
     * for example, "FATFS" + LONG_NAME yields "FATFS_LONG_NAME".
     */
    public static final String LONG_NAME = "_LONG_NAME";
    public static final String SERVICE = "SERVICE";
    
    public static final String SIMPLE = "Simple";
    //To activate the RTOS
    public static final int ARG_NBR = 25;
    public static final String RTOS_ACTIVATED = "RTOS_ACTIVATED";
    
    /**
     * BSP interrupting mode
     */
	public static final String IOC_BSP_NUMBER = ".BSP.number";
	public static final String IOC_BSP_NAME = ".BSP.name";
	public static final String IOC_BSP_IP = ".BSP.ip";
	public static final String IOC_BSP_MODE = ".BSP.mode";
	public static final String IOC_BSP_SOLUTION = ".BSP.solution";
	public static final String IOC_BSP_INSTANCE = ".BSP.instance";
	public static final String IOC_BSP_I2C_ADDR = ".BSP.i2caddr";
	public static final String IOC_BSP_I2C_REG = ".BSP.i2creg";
	public static final String IOC_BSP_ST_BOARD = ".BSP.STBoard";
	public static final String IOC_BSP_COMPONENT = ".BSP.component";
	public static final String IOC_BSP_API = ".BSP.api";
	public static final String IOC_BSP_CONDITION = ".BSP.condition";
	public static final String IOC_BSP_SEMAPHORE = ".BSP.semaphore";

    /**
     * Key in the Map
     */
	public static final String IP_DATA = "IPdatas";
	public static final String SW_IP_DATA = "SWIPdatas";
	public static final String BSP_IP_DATA = "BspIpDatas";
	public static final String BSP_COMPONENT_DATA = "BspComponentDatas";
	public static final String BSP_DRIVER_DATA = "BspDriverDatas";
	public static final String RTE_DATAS = "RTEdatas";
	public static final String RTOS_DATA = "RTOSdatas";
	public static final String INCLUDES = "includes";
	public static final String SW_INCLUDES = "SWIncludes";
	public static final String MIDDLEWARE_VOIDS = "middlewareVoids";
	public static final String HEADER = "header";
	public static final String SOURCE = "source";
	public static final String SOURCEC = "sourceC";
	public static final String INCLUDE = "include";
	public static final String LIBRARY = "library";
	public static final String TEMPLATE = "template";
	public static final String CONFIG = "config";
	public static final String OTHER = "other";
	public static final String NO_DELETE = "nodelete";
	public static final String STAND_ALONE = "standalone";
	public static final String EMPTY = "empty";
	public static final String ALL = "all";
	public static final String USER_CONSTANTS = "UserConstants";
	public static final String MAPPED_PINS = "MappedPins";
	public static final String USED_IPS = "UsedIPs";
	public static final String PLATFORM = "Platform";

	public static final String BUS_IO_DRIVER_WITH_DMA= "busIODriverWithDma";

	/**
	 * BSP constants
	 */
	public static final String BOARD_NAME = "BoardName";
	public static final String CPN_BOARD_NAME = "BoardName_Using_CPN";
	public static final String UNDEFINED = "Undefined";
	/**
	 * These lower-case values equal Boolean.toString output, and Boolean.parseBoolean reads "true"
	 * as true regardless of case.
	 */
	public static final String TRUE = "true";
	public static final String FALSE = "false";
	/**
	 * There are three spellings of disable here; exact comparison matches only the one written, so
	 * check which spelling a given source stores.
	 */
	public static final String DISABLE = "Disable";
	public static final String DISABLE_UPPER_LETTER = "DISABLE";
	public static final String DISABLE_LOWER_LETTER = "disable";
	public static final String GPIO = "GPIO";
	public static final String ADC = "ADC";

	public static final String VAR_IP_NAME = "IpName";
	public static final String VAR_IP_INSTANCE = "IpInstance";
	public static final String VAR_IP_INSTANCE_NAME = "IpInstanceName";
	public static final String VAR_GPIO_IP = "GPIO_IP";
	public static final String VAR_GPIO_INT_NUM = "GPIO_INT_NUM";
	public static final String VAR_EXTI_LINE_NUMBER = "EXTI_LINE_NUMBER";
	public static final String VAR_BSP_NAME = "bspName";
	public static final String VAR_HAL_MODE = "HAL_MODE";
	public static final String VAR_INSTANCE_NUMBER = "INSTANCE_NUMBER";
	public static final String VAR_BSP_COMMON_FILE_NAME = "BspCommonFileName";
	public static final String VAR_BSP_COMPONENT = "BspComponent";
	public static final String VAR_MIDDLE_WARE_IN_USE = "MiddlewareInUse";
	public static final String VAR_THIRD_PARTY_IN_USE = "ThirdPartyInUse";
	public static final String VAR_HAL_COMPLIANT = "HALCompliant";
	public static final String VAR_CMSIS_VERSION = "CMSIS_version";
	public static final String VAR_NUMBER_OF_LED = "NumberOfLed";
	public static final String VAR_NUMBER_OF_BUTTON = "NumberOfButton";
	public static final String VAR_NUMBER_OF_USER_LED = "NumberOfUserLed";
	public static final String VAR_NUMBER_OF_USER_BUTTON = "NumberOfUserButton";
	public static final String VAR_HAL_EXTI_USING_DEFINE = "HalExtiUseDefine";
	/**
	 * This value is the same literal as TRUE, so both constants hold the same interned String.
	 */
	public static final String VAR_HAL_EXTI_USING_DEFINE_VALUE = "true";


	public static final String VAR_BOARD_NAME = "Board_RPN";
	public static final String VAR_BSP_MODE_NAME = "BspModeName";

	public static final String VALUE_YES = "YES";

	/** Characters used for the creation of .c/.h from the FreeMarker files */
	public static final String SUFFIX_FOR_C_FTL_SOURCE_FILE = "_c.ftl";
	public static final String SUFFIX_FOR_C_FTL_HEADER_FILE = "_h.ftl";
	public static final String SUFFIX_FOR_C_SOURCE_FILE = ".c";
	public static final String SUFFIX_FOR_C_HEADER_FILE = ".h";
	public static final String INIT_C_FTL_TEMPLATE_CTE = "init_c.ftl";
	public static final String INIT_H_FTL_TEMPLATE_CTE = "init_h.ftl";
	public static final String RTE_COMPONENT_FTL_TEMPLATE_CTE = "RTE_Components.ftl";
	public static final String SPI = "SPI";
	public static final String I2C = "I2C";
	public static final String UART = "UART";
	public static final String USART = "USART";
	public static final String LPUART = "LPUART";
	public static final String EXTI = "EXTI";

	/** DMA Constant */
	public static final String DMA_TX = "TX";
	public static final String DMA_RX = "RX";
	public static final String DMA_TX_RX = "TX_RX";
	public static final String DMA_MODE_NORMAL = "normal";
	public static final String DMA_MODE_CIRCULAR = "circular";
	public static final String DMA_MODE_PERIPHERAL = "peripheral_flow_control";

	/** relative path and folder for the BSP */
	public static final String FOLDER_APP = "App/";
	public static final String FOLDER_TARGET = "Target/";
	public static final String FOLDER_CORE = "Core/";
	public static final String FOLDER_CORE_SRC = "Core/Src";
	public static final String FOLDER_CORE_INC = "Core/Inc";
	public static final String FOLDER_SRC = "Src";
	public static final String FOLDER_INC = "Inc";
	public static final String FOLDER_BSP = "BSP/";
	public static final String FOLDER_BOARD = "Board/";
	public static final String FOLDER_DEFAULT_BSP_BOARD = "Drivers/BSP/Board/";
	public static final String FOLDER_BSP_BOARD = "Drivers/BSP/";
	public static final String FOLDER_BOARD_PN = "Board_PN";

	/**
	 * Each bus and errno template has a matching output suffix below; for instance, "_bus.h" is
	 * the suffix paired with bus_io_driver_h.ftl.
	 */
	public static final String TEMPLATE_BSP_BUS_DRIVER_H = "templates/bsp/bus_io_driver_h.ftl";
	public static final String TEMPLATE_BSP_BUS_DRIVER_C = "templates/bsp/bus_io_driver_c.ftl";
	public static final String TEMPLATE_BSP_ERRNO_H = "templates/bsp/bsp_errno_h.ftl";
	public static final String BSP_BUS_SUFFIX_H = "_bus.h";
	public static final String BSP_BUS_SUFFIX_C = "_bus.c";
	public static final String BSP_ERRNO_SUFFIX_H = "_errno.h";

	/** Type of BSP driver */
	public static final String BSP_COMPONENT_DRIVER = "BSP_COMPONENT_DRIVER";
	public static final String BSP_BUS_DRIVER = "BSP_BUS_DRIVER";
	public static final String BSP_COMMON_DRIVER = "BSP_COMMON_DRIVER";
	public static final String GPIO_FOR_SHIELD = "GPIO_FOR_SHIELD";
	public static final String IP_FOR_SHIELD = "IP_FOR_SHIELD";

	/** Key used for display and the macro */
	public static final String BSP_LED = "BSP LED";
	public static final String BSP_BUTTON = "BSP BUTTON";
	public static final String BSP_POTAR = "BSP POTAR";
	public static final String BSP_JOY_STICK = "BSP JOY_STICK";
	public static final String SYS_LED = "LED";
	public static final String SYS_BUTTON = "BUTTON";
	public static final String SYS_POTAR = "POTAR";
	public static final String SYS_JOY_STICK = "JOY_STICK";

	public static final String BSP_CLASS_DRIVER= "BSP_CLASS_DRIVER";


	/** BSP specific Drivers */
	public static final String INTERFACE_DRIVER = "InterfaceDriver";
	public static final String UNKNOWN_BSP_DRIVER = "UnknownBspDriver";
	public static final String UNKNOWN = "Unknown";

	/** Hal exti file creation */
	public static final String HAL_EXTI_DRIVER = "HAL_EXTI_DRIVER";
	/**
	 * This holds the C type name, and the two handle constants below hold the name stems written
	 * next to it.
	 */
	public static final String HAL_EXTI_HANDLE_TYPE_DEF = "EXTI_HandleTypeDef";
	public static final String HAL_EXTI_HANDLE = "hexti";
	public static final String HAL_EXTI_HANDLE_CAPITAL_LETTER = "H_EXTI_";

	public static final String RTE_DRIVER = "RTE_DRIVER";
	public static final String TEMPLATE_DRIVER = "TEMPLATE_DRIVER";

	/**
	 * The codes are ordered from -1 to 2. Only IP_NOT_USED_BY_BSP is negative, so a test of >= 0
	 * groups the three "used" states together.
	 */
	public static final int IP_NOT_USED_BY_BSP = -1;
	public static final int IP_USED_BY_BSP_WITH_CHANGE = 0;
	public static final int IP_USED_BY_BSP_WITHOUT_CHANGE = 1;
	public static final int IP_USED_BY_BSP = 2;


	/**
     * Table of constants used by the parsing part and by the generation part
     */

  	public static final String APPLICATION_CTE = "Application";
  	public static final String DEVICE_CTE = "Device";

    /**
     * These values are the exact attribute and field names looked up by both parsing and
     * generation, so renaming one changes what both sides read and write.
     */
    public static final String VENDOR_CTE = "vendor";
    public static final String NAME_CTE = "name";
    public static final String VERSION_CTE = "version";

    public static final String CLASS_CTE = "class";
    public static final String GROUP_CTE = "group";
    public static final String SUB_GROUP_CTE = "sub-group";
    public static final String VARIANT_CTE = "variant";

    public static final String CMP_VERSION_CTE = "cmp_version";
    public static final String CMP_API_VERSION_CTE = "cmp_api_version";

    public static final String DOWNLOADED_CTE = "downloaded";
    public static final String DESCRIPTION_CTE = "description";
    public static final String SUPPORTED_CORE_CTE = "supportedCore";
    public static final String LICENSE_CTE = "license";
    /**
     * The values "api version" and "max instances" contain a space, unlike the other keys here.
     */
    public static final String API_VERSION_CTE = "api version";
    public static final String DOCUMENTATION_CTE = "documentation";
    public static final String COMPONENT_DOC_CTE = "componentDoc";
    public static final String MAX_INSTANCES_CTE = "max instances";

    public static final String PACK_VERSION_CTE = "packVersion";
    public static final String PACK_DESCRIPTION_CTE = "packDescription";

    public static final String SELECTED_CTE = "selected";
    public static final String BUNDLE_CTE = "bundle";
    public static final String SIZE_CTE = "size";

    public static final String COMPONENT_CTE = "component";
    public static final String RTE_COMPONENT_CTE = "RteComponent";

    public static final String THIRD_PARTY_REPO_PATH_CTE = "thirdPartyRepoPath";

    // CMSIS Configuration constants
    public static final String SEVERITY_CTE = "sevirity";
    public static final String PARAM_NAME_CTE = "paramName";

    public static final String PERIPHERAL_NAME_CTE = "peripheralName";
    public static final String DIAGNOSTIC_CTE = "diagnostic";

    // API Related constants
    public static final String API_SIZE_CTE = "apiSize";
    public static final String API_COMPONENT_CTE = "apiComponent";
    public static final String API_DOC_CTE = "apiDoc";
    public static final String API_USED_CTE = "apiUsed";

    public static final String PARAMETER_CTE = "SwParameter";

    public static final String CHECKED_CTE = "Checked";

    // MiddleWare configuration and code generation
    public static final String NUMBER_OF_MW_CTE = "NumberOfMw";
    public static final String MW_NAME_CTE = "MwName";
    public static final String MODULE_NAME_CTE = "ModuleName";

    // Key data
    public static final String VENDOR_KEY_CTE = "VendorKey";
    public static final String COMPONENT_VENDOR_KEY_CTE = "ComponentVendorKey";
    public static final String VENDOR_KEY_SIZE_CTE = "VendorKeySize";
    

    // MW PACK related Parameters
    public static final String IS_AN_AZURERTOS_MW_CTE = "IsAnAzureRtosMw";
    public static final String IS_PACK_SELF_CONTEXTUALIZATION_CTE = "IsPackSelfContextualization";
    
    // Character in the Component Name
    public static final String PATCH_BLANK_CTE = "Oo";
    public static final String PATCH_DASH_CTE = "Aa";
    public static final String PATCH_SLASH_CTE = "Bb";
    public static final String PATCH_BUNDLE_CTE = "Cc";
    public static final String PATCH_PAR_OPEN_CTE = "Dd";
    public static final String PATCH_PAR_CLOSE_CTE = "Ee";
    public static final String PATCH_SHARP_CTE = "Ff";
    public static final String PATCH_DOT_CTE = "Gg";
    public static final String PATCH_PLUS_CTE = "Hh";
    public static final String PATCH_UNDERSCORE_CTE = "Ii";
    
    /**
     * The pack separator uses the same two-letter form as the patch tokens; the variant separator
     * below is a plain colon instead.
     */
    public static final String PACK_SEPARATOR_CTE = "Jj";
    
    public static final String PATCH_LOGICAL_AND_CTE = "Kk";
    /**
     * This is a single ':' character, so splitting on it yields the pieces on either side of each
     * colon.
     */
    public static final String PACK_VARIANT_SEPARATOR_CTE = ":";
    /**
     * "SIi" contains the "Ii" token, so any text holding SIi also contains Ii. Replacing Ii before
     * SIi would break SIi apart, so SIi must be handled first.
     */
    public static final String PATCH_SEMAPHORE_CTE = "SIi";
    
    /**
     * private Constructor
     */
    private MiddleWareConstants() {
        // Throwing here still blocks instantiation when reflection bypasses the private access.
        throw new AssertionError();
    }

}
