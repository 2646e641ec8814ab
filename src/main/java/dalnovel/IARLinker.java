package dalnovel;

import Util.Setting;

import convertor.Convertor;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;

import org.xml.sax.SAXException;

import selneRen.Families;

/**
 * Linker subclass for the ICF format; every generator reads inherited state such as linkerData,
 * linkerFile, ota, bootInfo, removeIsrVector and mmtActivated instead of taking it as arguments.
 */
public class IARLinker extends Linker {
	/**
	 * Starts as an empty string and is changed only through setIntvect_size.
	 */
	private String intvect_size = "";

	public IARLinker(String icfFile, boolean generateFromScratch,
			Setting settings) throws MalformedURLException {
		// The base class receives the ICF path, the fixed toolchain tag, the from-scratch flag and
		// the settings object unchanged.
		super(icfFile, "EWARM", generateFromScratch, settings);
	}

	public String getIntvect_size() {
		return intvect_size;
	}

	public void setIntvect_size(String intvect_size) {
		this.intvect_size = intvect_size;
	}

	public void generateIcfFile()
			throws IOException, FileNotFoundException, ParserConfigurationException, SAXException,
			XPathExpressionException {
		// The base step runs before the writer is chosen, so whatever it sets on the shared fields
		// is in place when a writer reads them.
		super.generateLinkerFile();
		// MCU names starting with the tested prefix get the fixed-layout writer; every other
		// device is written from scratch when update is false, or patched in place through
		// updatelinkerfile when it is true.
		if (!Families.mcu.startsWith("STM32WB0")) {
			if (!update)
				generateLinker();
			else
				generateLinkerupdatedmode();
		} else
			generateLinkerfilebycopie();
	}

	/**
	 * Overwrites linkerFile with a complete ICF text for the prefix-matched family: a fixed
	 * header, size symbols, _MEMORY_<name>_start_, _SIZE_ and _end_ symbols for each region,
	 * guarded default offset symbols, fixed blocks at fixed RAM addresses and then the section
	 * placements. The whole text is built in one string and written once at the end.
	 */
	public void generateLinkerfilebycopie() throws IOException {
		OutputStreamWriter fw = null;
		try {
			fw = new OutputStreamWriter(new FileOutputStream(this.linkerFile), StandardCharsets.UTF_8);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		BufferedWriter out = new BufferedWriter(fw);
		String line = "/**********************************************************************************";
		line = line
				+ "\n"
				+ "* STM32WB05 generic linker file for IAR\r\n"
				+ "* Main linker variables to control it are:\r\n"
				+ "*\r\n"
				+ "* MEMORY_FLASH_APP_SIZE: define the size of the application in case not all the flash is needed.\r\n"
				+ "* Default value is: 508KB\r\n"
				+ "*\r\n"
				+ "* MEMORY_FLASH_APP_OFFSET: define the offset of the application.\r\n"
				+ "* Default value is: 0 offset\r\n"
				+ "*\r\n"
				+ "* MEMORY_RAM_APP_OFFSET: define the offset in RAM from which sections can be\r\n"
				+ "* allocated.\r\n" + "* Default value is: 0 offset\r\n" + "* \r\n"
				+ "*******************************************************************************/" + "\r\n\r\n";
		line = line + "\n" + "/**********************************************************************************/";
		line = line + "\n" + "\n" + "/*-Sizes-*/";
		// The vector start symbol is left out when removeIsrVector is set; nothing later in this
		// method refers to __ICFEDIT_intvec_start__, so the rest of the text does not depend on
		// it.
		if (!this.removeIsrVector)
			line = line + "\n" + "define symbol __ICFEDIT_intvec_start__ = " + this.linkerData.getInt_vec_start()
					+ ";";
		line = line + "\n" + "\n" + "define symbol __ICFEDIT_size_cstack__ = " + this.linkerData.getStack_size()
				+ ";";
		line = line + "\n" + "define symbol __ICFEDIT_size_heap__  = " + this.linkerData.getHeap_size() + ";\n";



		// Maps each region name to its start and end symbol suffixes, in that order, so the region
		// definitions below name the same symbols; the linked map keeps the region order of
		// linkerData.
		LinkedHashMap<String, Vector<String>> memRegs = new LinkedHashMap();
		// Longest region name, used to pad the symbol names into aligned columns.
		int maxMemNameLength = 0;
		for (String memName : this.linkerData.getMemoryRegions().keySet()) {
			if (memName.length() > maxMemNameLength) {
				maxMemNameLength = memName.length();
			}
		}

		line = line + "\n" + "\n" + "/*-Memory Regions-*/";
		for (String memName : this.linkerData.getMemoryRegions().keySet()) {
			Vector<String> memInfo = (Vector) this.linkerData.getMemoryRegions().get(memName);
			Vector<String> memSymbols = new Vector();
			String startSymbol = "_" + memName + "_start_";
			String sizeSymbol = "_" + memName + "_SIZE_";
			String startAddress = memInfo.elementAt(1);
			String sizeAddress = memInfo.elementAt(2);
			memSymbols.add(startSymbol);
			String space = "";
			// Padding fills each name up to the longest; with regions FLASH and RAM the longest is
			// 5, so RAM gets two spaces and the "=" signs line up.
			for (int i = memName.length(); i < maxMemNameLength; i++) {
				space = space + " ";
			}
			line = line + "\n" + "define  symbol _MEMORY" + startSymbol + space + " = " + startAddress + ";";
			line = line + "\n" + "define  symbol _MEMORY" + sizeSymbol + space + " = " + sizeAddress + ";";
			String endSymbol = "_" + memName + "_end_";
			// The size field is parsed as a decimal number; it counts kilobytes unless
			// mmtActivated is set, in which case it is already in bytes. With start 0x08000000 and
			// size 512 the end is 0x08000000 + 0x80000 - 1 = 0x0807FFFF.
			Long mem_Size = Long.valueOf(Long.valueOf(memInfo.elementAt(2)));
			if (!mmtActivated) {
				mem_Size = mem_Size * 1024L;
			}
			// Long.decode needs the start address in 0x-prefixed or decimal form; a malformed
			// value throws NumberFormatException and stops the write.
			String endAddress = Long.toHexString(Long.decode(startAddress).longValue() + mem_Size - 1L);
			endAddress = "0x" + endAddress.toUpperCase();

			memSymbols.add(endSymbol);
			// "_end_" is two characters shorter than "_start_", so two extra spaces keep its "="
			// aligned with the start line.
			space = space + "  ";
			line = line + "\n" + "define symbol _MEMORY" + endSymbol + space + " = " + endAddress + ";";
			memRegs.put(memName, memSymbols);
		}
		// Each default is wrapped in an isdefinedsymbol test so an already defined value is kept.
		// The flash size default refers to _MEMORY_FLASH_SIZE_, which exists only if a region is
		// named FLASH.
		line = line
				+ "\n"
				+ "/* Reserved for BTLE stack non volatile memory */\n"
				+ "define symbol FLASH_NVM_DATASIZE       = (4*1024);\n"
				+ "if( !isdefinedsymbol( MEMORY_RAM_APP_OFFSET) ) {\n"
				+ "define symbol MEMORY_RAM_APP_OFFSET = (0x00);\n"
				+ "}\n"
				+ "if( !isdefinedsymbol( MEMORY_FLASH_APP_OFFSET) ) {\n"
				+ "define symbol MEMORY_FLASH_APP_OFFSET = 0;\n"
				+ "}\n"
				+ "if( !isdefinedsymbol( MEMORY_FLASH_APP_SIZE) ) {\n"
				+ "define symbol MEMORY_FLASH_APP_SIZE   = (_MEMORY_FLASH_SIZE_ - FLASH_NVM_DATASIZE - MEMORY_FLASH_APP_OFFSET);\n"
				+ "}";

		line = line + "\n" + "/**** End of ICF editor section. ###ICF###*/\n";
		line = line + "\n" + "define memory mem with size = 4G;";
		for (String memName : memRegs.keySet()) {
			String space = "";
			for (int i = memName.length(); i < maxMemNameLength; i++) {
				space = space + " ";
			}
			// Each region spans from its start symbol to its end symbol, both taken from memRegs,
			// so the end address is inclusive.
			line = line + "\n" + "define region REGION_" + memName + space + "= mem:[from _MEMORY"
					+ (String) ((Vector) memRegs.get(memName)).elementAt(0) + space + " to _MEMORY"
					+ (String) ((Vector) memRegs.get(memName)).elementAt(1) + "];";

			// Only the region whose start address string equals int_vec_start gets OTA_TAG_region,
			// a 4-byte window placed 0x140 bytes past its start. The comparison is textual, so
			// 0x08000000 and 0x8000000 would not match.
			if ((this.ota) && (((String) ((Vector) this.linkerData.getMemoryRegions().get(memName)).elementAt(1))
					.equals(this.linkerData.int_vec_start))) {
				// replaceFirst removes the first run of two (or eight) whitespace characters, and
				// shorter padding stays as it is: three spaces become one space in space_1 and
				// stay three in space_2.
				String space_1 = space.replaceFirst("\\s{2}", "");
				String space_2 = space.replaceFirst("\\s{8}", "");
				line = line + "\n" + "define region OTA_TAG_region " + space_1 + "= mem:[from ("
						+ (String) ((Vector) memRegs.get(memName)).elementAt(0) + " + 0x140)" + space_2
						+ " to (" + (String) ((Vector) memRegs.get(memName)).elementAt(0) + " + 0x140 + 4)];";
			}
		}
		line = line + "\n";
		line = line + "define block BLUE with alignment = 8  { section .bss.__blue_RAM}; // Radio Global configuration data";
		line = line + "\n";
		line = line + "keep {section .bss.__blue_RAM};";
		line = line + "\n";
		
		// The fixed text below names REGION_FLASH, so linkerData must hold a region called FLASH
		// for that region to be defined above.
		line = line + "place at address mem: 0x200000C0 { block BLUE, };";
		line = line + "\n";
		// The fixed-order block puts the vector table first and the OTA start tag right after it
		// at the start of the flash region.
		line = line + "place at start of REGION_FLASH { block FlashStart with fixed order {readonly section .intvec, readonly section TAG_OTA_START} };";
		line = line + "\n";
		line = line + " keep {section .intvec};";
		line = line + "\n";
		line = line + "keep {section TAG_OTA_START};";
		line = line + "\n";
		line = line + "keep {section TAG_OTA_END};";
		line = line + "\n";

		// Stack and heap blocks take their sizes from the two size symbols defined near the top of
		// the text.
		line = line + "\n" + "\n" + "/*-Blocks-*/";
		line = line
				+ "\n"
				+ "define block CSTACK with alignment = 8, size = __ICFEDIT_size_cstack__ {};";
		line = line + "\n" + "define block HEAP   with alignment = 8, size = __ICFEDIT_size_heap__  {};";
		line = line + "\n" + "\n" + "/*-Initialization strategies-*/";
		line = line + "\n" + "initialize by copy { readwrite };";
		line = line + "\n" + "do not initialize  { section .noinit };";
		line = line + "/* RAM VR Block */";
		line = line + "define block ram_vr_block with alignment = 4 { section .ram_vr};";
		line = line + "\n";
		line = line + "keep {section .ram_vr};";
		line = line + "\n";
		line = line + "place at address mem: 0x20000004 { block ram_vr_block, };";
		line = line + "\n";
		line = line + "/* Crash Handler Storage Information Block */";
		line = line + "\n";
		line = line + "define symbol CRASH_RAM_SIZE             = 40;";
		line = line + "\n";
		line = line + "define block crash_info_ram_vr_block with alignment = 4, size = CRASH_RAM_SIZE { section .crash_info_ram_vr};";
		line = line + "\n";
		line = line + "keep {section .crash_info_ram_vr};";
		line = line + "\n";
		line = line + "do not initialize  {section .crash_info_ram_vr};";
		line = line + "\n";
		line = line + "place at address mem: 0x20000034 { block crash_info_ram_vr_block, };";
		line = line + "\n";
		line = line + "\n" + "\n" + "/*-Sections placements-*/";


		if (this.bootInfo) {
			// bootinfo takes the last 0x100 bytes of its region, so an int_vec_end of 0x0807FFFF gives 0x0807FF00.
			// Long.decode accepts only a 0x-prefixed or decimal string.
			String bootInfoStart = Long.toHexString(Long.decode(this.linkerData.int_vec_end).longValue()
					- Long.decode("0x100").longValue() + 1L);
			bootInfoStart = "0x" + bootInfoStart.toUpperCase();
			line = line + "\n" + "place at address mem:" + bootInfoStart + " { readonly section .bootinfo };\n";
		}
		// OTA mode needs a region whose start equals int_vec_start, because only that region
		// defines the OTA_TAG_region this placement names.
		if (this.ota) {
			line = line + "\n" + "keep { section TAG_OTA_START };";
			line = line + "\n" + "keep { section TAG_OTA_END };";
			line = line + "\n" + "place in OTA_TAG_region { section TAG_OTA_START };";
		}

		// Placement entries for a region are joined with ", "; ["readonly", "section .text"]
		// becomes "readonly, section .text" inside "place in REGION_<name>".
		for (String regName : this.linkerData.section_placements.keySet()) {
			String attributes = (String) ((Vector) this.linkerData.section_placements.get(regName)).elementAt(0);
			if (((Vector) this.linkerData.section_placements.get(regName)).size() > 1) {
				for (int i = 1; i < ((Vector) this.linkerData.section_placements.get(regName)).size(); i++) {
					attributes = attributes + ", " + (String) ((Vector) this.linkerData.section_placements.get(regName))
							.elementAt(i);
				}
			}
			// With OTA on, the region holding the vector table also gets TAG_OTA_END as its last
			// section; the lookup needs every placement key to exist in the memory regions, or get
			// returns null and the call throws.
			if ((this.ota) && (((String) ((Vector) this.linkerData.getMemoryRegions().get(regName)).elementAt(1))
					.equals(this.linkerData.int_vec_start))) {
				attributes = attributes + ", last section TAG_OTA_END";
			}
			line = line + "\n" + "place in REGION_" + regName + "  { " + attributes + " };";
		}
		// FileOutputStream truncated the file when the stream was opened, so an exception anywhere
		// above leaves the file empty.
		out.write(line);






		try {
			// Closing flushes the buffered text to the file; until then the written string may
			// still sit in the buffer.
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Turns a decimal size string into an 8-digit lowercase hex string with a 0x prefix, scaling
	 * kilobytes to bytes unless mmtActivated is set: "64" gives 65536 and so "0x00010000". Results
	 * longer than 8 hex digits are kept whole, and a non-numeric input throws
	 * NumberFormatException.
	 */
	private String getHexSize(String sizeK) {
		Long sizeAdr_ = Long.valueOf(Long.valueOf(sizeK));
		if (!mmtActivated) {
			sizeAdr_ = sizeAdr_ * 1024;
		}
		String sizeAdr_hex = Long.toHexString(sizeAdr_);
		for (int i = sizeAdr_hex.length(); i < 8; i++)
			sizeAdr_hex = "0" + sizeAdr_hex;
		sizeAdr_hex = "0x" + sizeAdr_hex;
		return sizeAdr_hex;
	}

	/**
	 * Patches a linker file with _MEMORY_<name>_BEGIN_, _SIZE_ and _END_ symbols. symbolMap holds
	 * them for every region and symbolMapuser only for regions flagged "false". The first pass,
	 * run only when symbolMapuser is not empty, appends symbol definitions, region definitions and
	 * section placements at marker lines; the second pass rewrites every existing define symbol
	 * _MEMORY line that contains one of the symbol names.
	 */
	@Override
	public void updateUserRegionProject(Map<String, String> localLinkerByConfig,
			LinkedHashMap<String, Vector<String>> memoryRegions)
			throws IOException {

		Map<String, String> symbolMapuser = new LinkedHashMap<>();
		Map<String, String> symbolMap = new LinkedHashMap<>();
		
		String[] tableau = new String[20];
		int i = 0;
		
		for (String linkerSymbol: memoryRegions.keySet()) {
			
				String start = "_MEMORY_" + linkerSymbol + "_BEGIN_";
				String size = "_MEMORY_" + linkerSymbol + "_SIZE_";
				String end   = "_MEMORY_" + linkerSymbol + "_END_" ;
				String startadress = memoryRegions.get(linkerSymbol).elementAt(1);
				String sizeadress = getHexSize(memoryRegions.get(linkerSymbol).elementAt(2));
				// The end is start plus size minus one, in lowercase hex without padding: start
				// 0x20000000 and size "0x00008000" give 0x20007fff.
				String endadress = "0x" + Long.toHexString(Long.decode(startadress) + Long.decode(sizeadress) - 1);
				
				tableau[i] = linkerSymbol;
				i = i + 1;			
				
				symbolMap.put(start, startadress);
				symbolMap.put(size, sizeadress);
				symbolMap.put(end, endadress);
		}
		
			for (String linkerSymbol: memoryRegions.keySet()) {
				// The double negation reduces to a plain test that the flag equals "false", so
				// only those regions reach symbolMapuser.
				if (  (! (memoryRegions.get(linkerSymbol).elementAt(3)).equals("false") ) == false) {
					String start = "_MEMORY_" + linkerSymbol + "_BEGIN_";
					String size  = "_MEMORY_" + linkerSymbol + "_SIZE_";
					String end 	 = "_MEMORY_" + linkerSymbol + "_END_" ;
					String startadress = memoryRegions.get(linkerSymbol).elementAt(1);
					String sizeadress = getHexSize(memoryRegions.get(linkerSymbol).elementAt(2));
					String endadress = "0x" + Long.toHexString(Long.decode(startadress) + Long.decode(sizeadress) - 1);
					symbolMapuser.put(start, startadress);
					symbolMapuser.put(size, sizeadress);
					symbolMapuser.put(end, endadress);

				}
			}
		
		
		// Only the first map entry is read, so a map with several configurations patches one file;
		// an empty map makes next() throw NoSuchElementException.
		String config = localLinkerByConfig.entrySet().iterator().next().getKey();
		String localLinker = localLinkerByConfig.entrySet().iterator().next().getValue();

		if ((symbolMapuser != null) & (!symbolMapuser.isEmpty())) {
			String tmpFile = localLinker + "_temp";
			BufferedReader reader = null;
			try {
				reader = new BufferedReader(new FileReader(new File(localLinker)));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			BufferedWriter writer = null;
			try {
				writer = new BufferedWriter(new FileWriter(new File(tmpFile)));
			} catch (IOException e) {
				e.printStackTrace();
			}
			String line = null;
				try {
					while ((line = reader.readLine()) != null) {
						// Every define line naming ROM_END gets all flagged symbols appended after
						// it, with values read from symbolMap, which holds the same keys and
						// values; several matching lines each get a copy.
						if ((line.contains("define symbol")) && (line.contains("ROM_END"))) {
							for (String linkerSymbol : symbolMapuser.keySet()) {
									line = line + "\n" + "define symbol " + linkerSymbol + "    = "
									+ symbolMap.get(linkerSymbol) + ";";
							}
						}
						// Region definitions for flagged regions follow each line containing
						// "region definitions" and refer to the _BEGIN_ and _END_ symbols added
						// above.
						if (line.contains("region definitions")) {
							for (String linkerSymbol : memoryRegions.keySet()) {
								if (  (! (memoryRegions.get(linkerSymbol).elementAt(3)).equals("false") ) == false) {
									line = line + "\n"
											+ "define region REGION_" + linkerSymbol + "    = mem:[from _MEMORY_"+ linkerSymbol
											+ "_BEGIN_ to  _MEMORY_" + linkerSymbol + "_END_];"; 
								}
							}
						}
						// Each flagged region X gets "place in REGION_X{section X_section };"
						// after any "place at" line that mentions REGION_RAM.
						if ((line.contains("REGION_RAM")) && (line.contains("place at"))) {
							for (String linkerSymbol: memoryRegions.keySet()) {
								if (  (! (memoryRegions.get(linkerSymbol).elementAt(3)).equals("false") ) == false) {
									line = line + "\n"
									+ "place in REGION_" + linkerSymbol + "{section " 
											+ linkerSymbol +"_section };"; 
								}

							}

						}

						// Lines are written back with CRLF endings whatever the original used,
						// while the blocks appended inside a line keep their bare "\n".
						writer.write(line + "\r\n");
					}
				
				} catch (IOException e) {
					e.printStackTrace();
				}
					try {
						
						reader.close();
						writer.close();
					} catch (IOException e){
									
							e.printStackTrace();
					}
					
					// The temporary copy replaces the original by deleting the original and
					// renaming the copy to its name.
					File oldFile = new File(localLinker);
					oldFile.delete();
					
					File newFile = new File(tmpFile);
					newFile.renameTo(oldFile);

		}
		
		if ((symbolMap != null) & (!symbolMap.isEmpty())) {
			String tmpFile = localLinker + "_temp";
			BufferedReader reader = null;
			try {
				reader = new BufferedReader(new FileReader(new File(localLinker)));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			BufferedWriter writer = null;
			try {
				writer = new BufferedWriter(new FileWriter(new File(tmpFile)));
			} catch (IOException e) {
				e.printStackTrace();
			}
			String line = null;
			
			i = 0;
			for (String linkerSymbol: memoryRegions.keySet()) {
				
				tableau[i] = linkerSymbol;
				i = i + 1;
			}
		
				try {
					while ((line = reader.readLine()) != null) {
						// The first symbol name found on a define symbol _MEMORY line replaces
						// everything from "define symbol" to the end of the line, and ";" is added
						// outside replaceAll; break limits this to one rewrite per line. The
						// surrounding underscores keep _MEMORY_RAM_BEGIN_ from matching a line for
						// _MEMORY_RAM2_BEGIN_.
						for (String linkerSymbol : symbolMap.keySet()) {
							if ((line.contains("define symbol _MEMORY")) && (line.contains(linkerSymbol))) {
									line = line.replaceAll("define symbol.*", "define symbol "
									+ linkerSymbol + "       = " + symbolMap.get(linkerSymbol)) + ";";
								break;
							}
						}

						writer.write(line + "\r\n");
					}
					
				} catch (IOException e) {
					e.printStackTrace();
				}
					try {
						
						reader.close();
						writer.close();
					} catch (IOException e){
									
							e.printStackTrace();
					}
					File oldFile = new File(localLinker);
					oldFile.delete();
					
					File newFile = new File(tmpFile);
					newFile.renameTo(oldFile);


		}
	


	}

	/**
	 * Update mode pairs configName with linkerFile in a one-entry map and hands it, with the
	 * inherited memoryRegions, to updatelinkerfile, which edits the existing file instead of
	 * creating one.
	 */
	private void generateLinkerupdatedmode() throws IOException {
		OutputStreamWriter fw = null;

		HashMap<String, String> localLinkerByConfig = new HashMap<>();
		localLinkerByConfig.put(this.configName, this.linkerFile);
		updatelinkerfile(localLinkerByConfig, this.memoryRegions);

	}

	private void generateLinker() throws IOException {
		OutputStreamWriter fw = null;
		try {
			fw = new OutputStreamWriter(new FileOutputStream(this.linkerFile), StandardCharsets.UTF_8);
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		BufferedWriter out = new BufferedWriter(fw);
		String line = "/**********************************************************************************/";

		line = line
				+ "\n//*###ICF### Section handled by ICF editor, don't touch! ****/\r\n"
				+ "/*-Editor annotation file-*/\r\n"
				+ "/* IcfEditorFile=\"$TOOLKIT_DIR$\\config\\ide\\IcfEditor\\cortex_v1_0.xml\" *//*-Specials-*/\r\n";
		line = line + "\n" + "/**********************************************************************************/";
		// Flags and addresses come from the inherited getMemoryRegions(), while the loops below
		// take their keys from linkerData; every key there must exist in this map with at least
		// four elements, or get(3) throws.
		LinkedHashMap<String, Vector<String>> memRegions = new LinkedHashMap();
		memRegions = getMemoryRegions();

		line = line + "\n" + "\n" + "/*-Sizes-*/";

		line = line + "\n" + "define symbol __ICFEDIT_intvec_start__ = " + this.linkerData.getInt_vec_start()
				+ ";";

		line = line + "\n" + "\n" + "define symbol __ICFEDIT_size_cstack__ = " + this.linkerData.getStack_size()
				+ ";";
		line = line + "\n" + "define symbol __ICFEDIT_size_heap__  = " + this.linkerData.getHeap_size() + ";\n";




		// memRegsuser collects the "false" regions and memRegs the "true" ones, each mapping to
		// the start and end symbol suffixes used by the region definitions further down.
		LinkedHashMap<String, Vector<String>> memRegsuser = new LinkedHashMap();
		LinkedHashMap<String, Vector<String>> memRegs = new LinkedHashMap();
		int maxMemNameLength = 0;
		for (String memName : this.linkerData.getMemoryRegions().keySet()) {
			if (memName.length() > maxMemNameLength) {
				maxMemNameLength = memName.length();
			}

		}

		line = line + "\n" + "\n" + "/*-Start of  symbols-Auto-generated By STM32CubeMX*/";

		for (String memName : this.linkerData.getMemoryRegions().keySet()) {
			Vector<String> memInfo = (Vector) memRegions.get(memName);
			Vector<String> memSymbols = new Vector();


			// Only "false" regions land in the generated symbols block; a flag that is neither
			// "true" nor "false" leaves a region out of both symbol blocks.
			if ((memInfo.get(3).equals("false")) == true) {


				String startSymbol = "_region_" + memName + "_start__";
				String startAddress = memInfo.elementAt(1);
				memSymbols.add(startSymbol);
				String space = "";
				for (int i = memName.length(); i < maxMemNameLength; i++) {
					space = space + " ";
				}
				line = line + "\n" + "define symbol __ICFEDIT" + startSymbol + space + " = " + startAddress + ";";
				String endSymbol = "_region_" + memName + "_end__";
				// Same end calculation as the fixed-layout writer: start 0x20000000 with size 128
				// KB gives 0x20000000 + 0x20000 - 1 = 0x2001FFFF.
				Long mem_Size = Long.valueOf(Long.valueOf(memInfo.elementAt(2)));
				if (!mmtActivated) {
					mem_Size = mem_Size * 1024L;
				}
				String endAddress = Long.toHexString(Long.decode(startAddress).longValue() + mem_Size - 1L);
				endAddress = "0x" + endAddress.toUpperCase();
				memSymbols.add(endSymbol);
				space = space + "  ";
				line = line + "\n" + "define symbol __ICFEDIT" + endSymbol + space + " = " + endAddress + ";";
				memRegsuser.put(memName, memSymbols);
			}
		}

		line = line + "\n" + "/*-End of MX Symbols*/";
		// symbols
		line = line + "\n" + "\n" + "/*-Symbols-*/";
		for (String memName : this.linkerData.getMemoryRegions().keySet()) {
			Vector<String> memInfo = (Vector) memRegions.get(memName);
			Vector<String> memSymbols = new Vector();

			if ((memInfo.get(3).equals("true")) == true) {
				String startSymbol = "_region_" + memName + "_start__";
				String startAddress = memInfo.elementAt(1);
				memSymbols.add(startSymbol);
				String space = "";
				for (int i = memName.length(); i < maxMemNameLength; i++) {
					space = space + " ";
				}
				line = line + "\n" + "define symbol __ICFEDIT" + startSymbol + space + " = " + startAddress + ";";
				String endSymbol = "_region_" + memName + "_end__";
				Long mem_Size = Long.valueOf(Long.valueOf(memInfo.elementAt(2)));
				if (!mmtActivated) {
					mem_Size = mem_Size * 1024L;
				}
				String endAddress = Long.toHexString(Long.decode(startAddress).longValue() + mem_Size - 1L);
				endAddress = "0x" + endAddress.toUpperCase();
				memSymbols.add(endSymbol);
				space = space + "  ";
				line = line + "\n" + "define symbol __ICFEDIT" + endSymbol + space + " = " + endAddress + ";";
				memRegs.put(memName, memSymbols);
			}
		}
		// updatelinkerfile keys on the exact text "define memory mem with size = 4G;" when it has
		// to add missing markers, so this line must keep that wording.
		line = line + "\n" + "/**** End of ICF editor section. ###ICF###*/\n";
		line = line + "\n" + "define memory mem with size = 4G;";


		line = line + "\n" + "\n" + "/*-MEMORY Regions-*/";


		for (String memName : memRegions.keySet()) {
			String space = "";
			for (int i = memName.length(); i < maxMemNameLength; i++) {
				space = space + " ";
			}



			Vector<String> memInfo = (Vector) memRegions.get(memName);
			// "true" regions get "<name>_region" definitions outside the markers; memRegs holds
			// exactly these names, so the lookup below finds them.
			if ((memInfo.get(3).equals("true")) == true) {
				line = line + "\n" + "define region " + memName + "_region " + space + "= mem:[from __ICFEDIT"
						+ (String) ((Vector) memRegs.get(memName)).elementAt(0) + space + " to __ICFEDIT"
						+ (String) ((Vector) memRegs.get(memName)).elementAt(1) + "];";

			}
		}

		line = line + "\n" + "\n" + "/*-Start of  Regions- Auto-generated By STM32CubeMX*/";

		// space is empty, so both trimmed copies are empty as well; the OTA region is anchored at
		// __ICFEDIT_region_FLASH_start__ and needs a region named FLASH.
		if (this.ota) {
			String space = "";
			String space_1 = space.replaceFirst("\\s{2}", "");
			String space_2 = space.replaceFirst("\\s{8}", "");

			line = line
					+ "\n"
					+ "define region OTA_TAG_region "
					+ space_1
					+ "= mem:[from (__ICFEDIT_region_FLASH_start__ + 0x140)" + space_2
					+ " to (__ICFEDIT_region_FLASH_start__ + 0x140 + 4)];";
		}

		for (String memName : memRegsuser.keySet()) {
			String space = "";
			for (int i = memName.length(); i < maxMemNameLength; i++) {
				space = space + " ";
			}
			line = line + "\n" + "define region " + memName + "_region " + space + "= mem:[from __ICFEDIT"
					+ (String) ((Vector) memRegsuser.get(memName)).elementAt(0) + space + " to __ICFEDIT"
					+ (String) ((Vector) memRegsuser.get(memName)).elementAt(1) + "];";
		}

		line = line + "\n" + "/*-End of MX Regions-*/";
		line = line + "\n" + "\n" + "/*-Blocks-*/";
		line = line + "\n" + "define block CSTACK with alignment = 8, size = __ICFEDIT_size_cstack__ {};";
		line = line + "\n" + "define block HEAP   with alignment = 8, size = __ICFEDIT_size_heap__  {};";
		line = line + "\n" + "\n" + "/*-Initialization strategies-*/";
		line = line + "\n" + "initialize by copy { readwrite };";
		line = line + "\n" + "do not initialize  { section .noinit };";

		line = line + "\n" + "\n" + "/*-Sections placements-*/";

		// The vector table is placed at the start symbol written in the Sizes section unless
		// removeIsrVector is set.
		if (!this.removeIsrVector) {
			line = line + "\n" + "place at address mem:__ICFEDIT_intvec_start__ { readonly section .intvec };\n";
		}
		//put section after region in Linker file

		line = line + "\n" + "\n" + "/*-Start of  Sections- Auto-generated By STM32CubeMX*/";

		// Same boot-info address rule as the fixed-layout writer, counted back from int_vec_end.
		if (this.bootInfo) {
			String bootInfoStart = Long.toHexString(Long.decode(this.linkerData.int_vec_end).longValue()
					- Long.decode("0x100").longValue() + 1L);
			bootInfoStart = "0x" + bootInfoStart.toUpperCase();
			line = line + "\n" + "place at address mem:" + bootInfoStart + " { readonly section .bootinfo };\n";
		}
		if (this.ota) {
			line = line + "\n" + "keep { section TAG_OTA_START };";
			line = line + "\n" + "keep { section TAG_OTA_END };";
			line = line + "\n" + "place in OTA_TAG_region { section TAG_OTA_START };";
		}

		// Placements for "false" regions go inside the generated Sections block; each placement
		// key must also exist in memRegions.
		for (String regName : this.linkerData.section_placements.keySet()) {
			Vector<String> memInfo = (Vector) memRegions.get(regName);

			if ((memInfo.get(3).equals("false")) == true) {

				String attributes = (String) ((Vector) this.linkerData.section_placements.get(regName)).elementAt(0);
				if (((Vector) this.linkerData.section_placements.get(regName)).size() > 1) {
					for (int i = 1; i < ((Vector) this.linkerData.section_placements.get(regName)).size(); i++) {
						attributes = attributes + ", "
								+ (String) ((Vector) this.linkerData.section_placements.get(regName)).elementAt(i);
					}
				}

				if ((this.ota) && (((String) ((Vector) this.linkerData.getMemoryRegions().get(regName)).elementAt(1))
						.equals(this.linkerData.int_vec_start))) {
					attributes = attributes + ", last section TAG_OTA_END";
				}
				line = line + "\n" + "place in " + regName + "_region  { " + attributes + " };";
			}
		}

		// OpenAMP symbols are always exported
		this.openAmp = true;
		// Start and size are exported only for a region named OPENAMP whose vector holds exactly
		// three entries; the size goes through getHexSize, so 16 becomes 0x00004000 unless
		// mmtActivated is set.
		if (this.openAmp) {
			for (String memName : this.linkerData.getMemoryRegions().keySet()) {
				if ("OPENAMP".equals(memName)) {
					Vector<String> memInfo = (Vector) this.linkerData.getMemoryRegions().get(memName);
					Vector<String> memSymbols = new Vector();
					if (memInfo.size() == 3) {
						String startSymbol = "__ICFEDIT_region_" + memName + "_start__";
						String startAddress = memInfo.elementAt(1);
						Long mem_Size = Long.valueOf(Long.valueOf(memInfo.elementAt(2)));

						line = line + "\n" + "define symbol __" + memName + "_region_start__ = "
								+ startSymbol + ";";
						line = line + "\n" + "define symbol __" + memName + "_region_size__ = "
								+ getHexSize(memInfo.elementAt(2)) + ";";


						line = line + "\n" + "export symbol __" + memName + "_region_start__;";
						line = line + "\n" + "export symbol __" + memName + "_region_size__;";
					}
				}
			}
		}
		
		line = line + "\n" + "/*-end of MX Sections-*/";
		
		line = line + "\n" + "\n" + "/*-user Sections-*/";
		
		// "true" regions get their placements after the generated block's end marker, where the
		// block clearing in updatelinkerfile does not reach them.
		for (String regName : this.linkerData.section_placements.keySet()) {
			Vector<String> memInfo = (Vector) memRegions.get(regName);

			if ((memInfo.get(3).equals("true")) == true) {
				String attributes = (String) ((Vector) this.linkerData.section_placements.get(regName))
						.elementAt(0);
				if (((Vector) this.linkerData.section_placements.get(regName)).size() > 1) {
					for (int i = 1; i < ((Vector) this.linkerData.section_placements.get(regName)).size(); i++) {
						attributes = attributes + ", "
								+ (String) ((Vector) this.linkerData.section_placements.get(regName)).elementAt(i);
					}
				}
				line = line + "\n" + "place in " + regName + "_region  { " + attributes + " };";
			}
		}


		out.write(line);
		try {
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Leaves the file unchanged for this toolchain.
	 */
	@Override
	public void updateMemoryRegionsforH7RS(Map<String, String> localLinkerByConfig)
			throws IOException {

	}

	/**
	 * Replaces the stack and heap size definitions with the inherited stackSize and heapSize; if
	 * either is null the file is not touched at all. A line holding "define", "symbol" and one of
	 * the two names is replaced whole, so any trailing text on it is lost.
	 */
	@Override
	public void updateHeapAndStack(Map<String, String> localLinkerByConfig) throws IOException {
		Convertor.generateDebugInfoFile("IARGenerator::updateHeapAndStack: In\r\n");

		String localLinker = localLinkerByConfig.entrySet().iterator().next().getValue();
		if ((heapSize != null) & (stackSize != null)) {

			String tmpFile = localLinker + "_temp";

			BufferedReader reader = null;
			try {
				reader = new BufferedReader(new FileReader(new File(localLinker)));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			BufferedWriter writer = null;
			try {
				writer = new BufferedWriter(new FileWriter(new File(tmpFile)));
			} catch (IOException e) {
				e.printStackTrace();
			}
			String line = null;
			try {
				while ((line = reader.readLine()) != null) {
					if ((stackSize != null) && (line.contains("define")) && (line.contains("symbol"))
							&& (line.contains("__ICFEDIT_size_cstack__"))) {
						line = "define symbol __ICFEDIT_size_cstack__ = " + stackSize + ";";
					}
					if ((heapSize != null) && (line.contains("define")) && (line.contains("symbol"))
							&& (line.contains("__ICFEDIT_size_heap__"))) {
						line = "define symbol __ICFEDIT_size_heap__   = " + heapSize + ";";
					}
					writer.write(line + "\r\n");
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				reader.close();
				writer.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			File oldFile = new File(localLinker);
			oldFile.delete();

			File newFile = new File(tmpFile);
			newFile.renameTo(oldFile);
		}
		Convertor.generateDebugInfoFile("IARGenerator::updateHeapAndStack: Out\r\n");
	}

	/**
	 * Does nothing; the file and the region map are left unchanged.
	 */
	public void calculateregionuser(Map<String, String> localLinkerByConfig,
			LinkedHashMap<String, Vector<String>> memoryRegions) throws IOException {
	}

	@SuppressWarnings("null")
	public void updatelinkerfile(Map<String, String> localLinkerByConfig,
			LinkedHashMap<String, Vector<String>> memoryRegions) throws IOException {

		Map<String, String> symbolMapuser = new LinkedHashMap<>();
		String localLinker = localLinkerByConfig.entrySet().iterator().next().getValue();
		String sectionmx = "-Start of  Regions- Auto-generated By STM32CubeMX";
		// The whole file is read once up front for the marker test, so this text reflects the file
		// before any markers are added; Files.readString decodes UTF-8 and throws on invalid
		// bytes.
		String text = Files.readString(Paths.get(localLinker));

		if (!text.contains(sectionmx)) {
			String tmpFile = localLinker + "_temp";
			BufferedReader reader = null;
			try {
				reader = new BufferedReader(new FileReader(new File(localLinker)));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			BufferedWriter writer = null;
			try {
				writer = new BufferedWriter(new FileWriter(new File(tmpFile)));
			} catch (IOException e) {
				e.printStackTrace();
			}
			String line = null;

			try {
				while ((line = reader.readLine()) != null) {
					// Each inserted marker pair ends in "\r\n" and the writer adds another, so a
					// blank line follows the end marker.
					if (line.contains("Specials")) {
						line = line + "\r\n" + "/*-Start of  symbols-Auto-generated By STM32CubeMX*/\r\n";
						line = line + "/*-End of MX Symbols*/\r\n";
					}
					if (line.contains("define memory mem with size = 4G;")) {
						line = line + "\r\n" + "/*-Start of  Regions- Auto-generated By STM32CubeMX*/\r\n";
						line = line + "/*-End of MX Regions-*/\r\n";
					}
					if (line.contains("do not initialize")) {
						line = line + "\r\n" + "/*-Start of  Sections- Auto-generated By STM32CubeMX*/\r\n";
						line = line + "/*-end of MX Sections-*/\r\n";
					}
					writer.write(line + "\r\n");
				}

			} catch (IOException e) {
				e.printStackTrace();
			}
			try {

				reader.close();
				writer.close();
			} catch (IOException e) {

				e.printStackTrace();
			}

			File oldFile = new File(localLinker);
			oldFile.delete();

			File newFile = new File(tmpFile);
			newFile.renameTo(oldFile);
		}
		// Keys hold the whole "define symbol __ICFEDIT_region_<name>_start__" text, so the symbols
		// pass writes them verbatim, as in "define symbol __ICFEDIT_region_RAM_start__
		// =0x20000000;". "false" regions go here and "true" regions into symbolMapuser.
		Map<String, String> symbolMap = new LinkedHashMap<>();
		for (String linkerSymbol : memoryRegions.keySet()) {
			if ((memoryRegions.get(linkerSymbol).elementAt(3).equals("false"))) {
				String start = "define symbol __ICFEDIT_region_" + linkerSymbol + "_start__";
				String end = "define symbol __ICFEDIT_region_" + linkerSymbol + "_end__";
				String startadress = memoryRegions.get(linkerSymbol).elementAt(1);
				String sizeadress = getHexSize(memoryRegions.get(linkerSymbol).elementAt(2));
				// The end uses getHexSize's byte count: start 0x08000000 with size 256 KB gives
				// 0x08000000 + 0x40000 - 1 = 0x0803FFFF, in upper case.
				String endadress = "0x" + Long.toHexString(Long.decode(startadress) + Long.decode(sizeadress) - 1)
				.toUpperCase();
				symbolMap.put(start, startadress);
				symbolMap.put(end, endadress);
			}
		}

		for (String linkerSymbol : memoryRegions.keySet()) {
			if ((memoryRegions.get(linkerSymbol).elementAt(3).equals("true"))) {
				String start = "define symbol __ICFEDIT_region_" + linkerSymbol + "_start__";
				String end = "define symbol __ICFEDIT_region_" + linkerSymbol + "_end__";
				String startadress = memoryRegions.get(linkerSymbol).elementAt(1);
				String sizeadress = getHexSize(memoryRegions.get(linkerSymbol).elementAt(2));
				String endadress = "0x" + Long.toHexString(Long.decode(startadress) + Long.decode(sizeadress) - 1)
				.toUpperCase();
				symbolMapuser.put(start, startadress);
				symbolMapuser.put(end, endadress);
			}
		}

		Pattern patternsymbols = Pattern.compile(
				"\\/\\*-Start of  symbols-Auto-generated By STM32CubeMX\\*\\/[\\s\\S]*?/\\*-End of MX Symbols\\*\\/");
		Matcher matchersymbols = patternsymbols.matcher(text);
		String startComment = "/*-Start of  symbols-Auto-generated By STM32CubeMX*/";
		String endComment = "/*-End of MX Symbols*/";
		// These marker strings, double spaces included, must match the lines written by
		// generateLinker and by the insertion pass above, because the trimmed-line comparison in
		// removelinesbetweencomment is exact.
		String startCommentsection = "/*-Start of  Sections- Auto-generated By STM32CubeMX*/";
		String endCommentsection = "/*-end of MX Sections-*/";
		String startCommentregion = "/*-Start of  Regions- Auto-generated By STM32CubeMX*/";
		String endCommentregion = "/*-End of MX Regions-*/";

		// Emptying the blocks before refilling them keeps repeated updates from piling up
		// duplicate lines; the marker lines themselves stay.
		removelinesbetweencomment(localLinker, startComment, endComment);
		removelinesbetweencomment(localLinker, startCommentregion, endCommentregion);
		removelinesbetweencomment(localLinker, startCommentsection, endCommentsection);

		Pattern patternregion = Pattern.compile(
				"\\/\\*-Start of  Regions- Auto-generated By STM32CubeMX\\*\\/[\\s\\S]*?/\\*-End of MX Regions-\\*\\/");
		Matcher matcherregion = patternregion.matcher(text);

		Pattern patternsection = Pattern.compile(
				"\\/\\*-Start of  Sections- Auto-generated By STM32CubeMX\\*\\/[\\s\\S]*?/\\*-end of MX Sections-\\*\\/");
		Matcher matchersection = patternsection.matcher(text);
		String config = localLinkerByConfig.entrySet().iterator().next().getKey();

		if ((symbolMap != null) & (!symbolMap.isEmpty())) {
			String tmpFile = localLinker + "_temp";

			BufferedReader reader = null;
			try {
				reader = new BufferedReader(new FileReader(new File(localLinker)));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			BufferedWriter writer = null;
			try {
				writer = new BufferedWriter(new FileWriter(new File(tmpFile)));
			} catch (IOException e) {
				e.printStackTrace();
			}
			String line = null;

			try {
				while ((line = reader.readLine()) != null) {
					// This pass runs only when some region is flagged "false", and every such
					// symbol is appended right after the start marker.
					if (line.contains("-Start of  symbols-Auto-generated By STM32CubeMX")) {
						for (String linkerSymbol : symbolMap.keySet()) {
							line = line + "\n" + linkerSymbol + " ="
									+ symbolMap.get(linkerSymbol) + ";";
						}
					}
					writer.write(line + "\r\n");
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {

				reader.close();
				writer.close();
			} catch (IOException e) {

				e.printStackTrace();
			}

			File oldFile = new File(localLinker);
			oldFile.delete();

			File newFile = new File(tmpFile);
			newFile.renameTo(oldFile);
		}

		String tmpFile = localLinker + "_temp";
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(new File(localLinker)));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		BufferedWriter writer = null;
		try {
			writer = new BufferedWriter(new FileWriter(new File(tmpFile)));
		} catch (IOException e) {
			e.printStackTrace();
		}
		String line = null;

		try {
			while ((line = reader.readLine()) != null) {
				// The OTA region pass runs whatever the maps hold and adds the tag region only
				// when ota is set.
				if (line.contains("-Start of  Regions- Auto-generated By STM32CubeMX")) {
					if (this.ota) {
						String space = "";
						String space_1 = space.replaceFirst("\\s{2}", "");
						String space_2 = space.replaceFirst("\\s{8}", "");

						line = line
								+ "\n"
								+ "define region OTA_TAG_region "
								+ space_1
								+ "= mem:[from (__ICFEDIT_region_FLASH_start__ + 0x140)" + space_2
								+ " to (__ICFEDIT_region_FLASH_start__ + 0x140 + 4)];";
					}
				}
				writer.write(line + "\r\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {

			reader.close();
			writer.close();
		} catch (IOException e) {

			e.printStackTrace();
		}

		File oldFile = new File(localLinker);
		oldFile.delete();
		File newFile = new File(tmpFile);
		newFile.renameTo(oldFile);

		// add boot info and OTA placements to the MX sections block

		String tmpFileOp = localLinker + "_temp";
		BufferedReader opReader = null;
		try {
			opReader = new BufferedReader(new FileReader(new File(localLinker)));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		BufferedWriter opWriter = null;
		try {
			opWriter = new BufferedWriter(new FileWriter(new File(tmpFileOp)));
		} catch (IOException e) {
			e.printStackTrace();
		}
		String opLine = null;

		try {
			while ((opLine = opReader.readLine()) != null) {
				// Boot-info and OTA placements go right after the sections marker; the placement
				// pass below inserts above them.
				if (opLine.contains("-Start of  Sections- Auto-generated By STM32CubeMX")) {
					if (this.bootInfo) {
						String bootInfoStart = Long.toHexString(
								Long.decode(this.linkerData.int_vec_end).longValue() - Long.decode("0x100").longValue() + 1L);
						bootInfoStart = "0x" + bootInfoStart.toUpperCase();
						opLine = opLine + "\n" + "place at address mem:" + bootInfoStart + " { readonly section .bootinfo };\n";
					}
					if (this.ota) {
						opLine = opLine + "\n" + "keep { section TAG_OTA_START };";
						opLine = opLine + "\n" + "keep { section TAG_OTA_END };";
						opLine = opLine + "\n" + "place in OTA_TAG_region { section TAG_OTA_START };";
					}
				}
				opWriter.write(opLine + "\r\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			opReader.close();
			opWriter.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		File oldOpFile = new File(localLinker);
		oldOpFile.delete();
		File newOpFile = new File(tmpFileOp);
		newOpFile.renameTo(oldOpFile);



		// Placements come from section_placements for each "false" region; a "false" region with
		// no entry there makes get return null and elementAt throw.
		if ((symbolMap != null) & (!symbolMap.isEmpty())) {
			String tmpFileSection = localLinker + "_temp";
			BufferedReader sectionReader = null;
			try {
				sectionReader = new BufferedReader(new FileReader(new File(localLinker)));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			BufferedWriter sectionWriter = null;
			try {
				sectionWriter = new BufferedWriter(new FileWriter(new File(tmpFileSection)));
			} catch (IOException e) {
				e.printStackTrace();
			}
			String sectionLine = null;
			try {
				while ((sectionLine = sectionReader.readLine()) != null) {
					if (sectionLine.contains("-Start of  Sections- Auto-generated By STM32CubeMX")) {
						for (String linkerSymbol : memoryRegions.keySet()) {
							Vector<String> memInfo = memoryRegions.get(linkerSymbol);
							if ((memInfo.get(3).equals("false")) == true) {
								String attributes = linkerData.section_placements.get(linkerSymbol).elementAt(0);
								if (linkerData.section_placements.get(linkerSymbol).size() > 1) {
									for (int i = 1; i < linkerData.section_placements.get(linkerSymbol)
											.size(); i++) {
										attributes = attributes + ", "
												+ linkerData.section_placements.get(linkerSymbol).elementAt(i);
									}
								}
								sectionLine = sectionLine + "\n" + "place in " + linkerSymbol + "_region  { "
										+ attributes + " };";
							}
						}
						// OpenAMP symbols are always exported
						this.openAmp = true;
						// The OPENAMP start and size symbols are written right after the sections
						// marker, under the same three-element condition as in generateLinker.
						if (this.openAmp) {
							for (String memName : this.linkerData.getMemoryRegions().keySet()) {
								if ("OPENAMP".equals(memName)) {
									Vector<String> memInfo = (Vector) this.linkerData.getMemoryRegions().get(memName);
									Vector<String> memSymbols = new Vector();
									if (memInfo.size() == 3) {
										String startSymbol = "__ICFEDIT_region_" + memName + "_start__";
										String startAddress = memInfo.elementAt(1);
										String endSymbol = "__ICFEDIT_region_" + memName + "_end__";
										Long mem_Size = Long.valueOf(Long.valueOf(memInfo.elementAt(2)));

										sectionLine = sectionLine + "\n" + "define symbol __" + memName + "_region_start__ = "
												+ startSymbol + ";";
										sectionLine = sectionLine + "\n" + "define symbol __" + memName + "_region_size__ = "
												+ endSymbol + ";";


										sectionLine = sectionLine + "\n" + "export symbol __" + memName + "_region_start__;";
										sectionLine = sectionLine + "\n" + "export symbol __" + memName + "_region_size__;";
									}
								}
							}
						}

					}
					sectionWriter.write(sectionLine + "\r\n");
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {

				sectionReader.close();
				sectionWriter.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			File oldSectionFile = new File(localLinker);
			oldSectionFile.delete();

			File newSectionFile = new File(tmpFileSection);
			newSectionFile.renameTo(oldSectionFile);
		}
		Vector<String> regionsuser = new Vector<>();
		int compteur = 0;
		for (String linkerSymbol : symbolMap.keySet()) {
			linkerSymbol = linkerSymbol.substring(linkerSymbol.indexOf("region"), linkerSymbol.lastIndexOf("_") - 1);
			linkerSymbol = linkerSymbol.substring(0, linkerSymbol.lastIndexOf("_"));
			regionsuser.add(linkerSymbol);
		}
		if ((symbolMap != null) & (!symbolMap.isEmpty())) {
			String tmpFileReg = localLinker + "_temp";
			BufferedReader regReader = null;
			try {
				regReader = new BufferedReader(new FileReader(new File(localLinker)));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			BufferedWriter regWriter = null;
			try {
				regWriter = new BufferedWriter(new FileWriter(new File(tmpFileReg)));
			} catch (IOException e) {
				e.printStackTrace();
			}
			String regLine = null;
			try {
				while ((regLine = regReader.readLine()) != null) {
					// Region definitions use the __ICFEDIT_region_<name>_start__ and _end__
					// symbols written by the symbols pass, and both passes depend on the same
					// non-empty symbolMap.
					if (regLine.contains("-Start of  Regions- Auto-generated By STM32CubeMX")) {
						for (String linkerSymbol : memoryRegions.keySet()) {
							if ((memoryRegions.get(linkerSymbol).elementAt(3).equals("false"))) {
								regLine = regLine + "\n"
										+ "define region " + linkerSymbol + "_region      = mem:[from __ICFEDIT_region_"
										+ linkerSymbol + "_start__      to __ICFEDIT_region_" + linkerSymbol + "_end__];";
							}
						}
					}

					regWriter.write(regLine + "\r\n");
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {

				regReader.close();
				regWriter.close();
			} catch (IOException e) {

				e.printStackTrace();
			}

			File oldFile_region = new File(localLinker);
			oldFile_region.delete();

			File newFile_region = new File(tmpFileReg);
			newFile_region.renameTo(oldFile_region);
		}
		// User ("true") symbols are updated only where the file already defines them; no new lines
		// are inserted for them.
		if ((symbolMapuser != null) & (!symbolMapuser.isEmpty())) {
			String tmpFileSym = localLinker + "_temp";
			BufferedReader symReader = null;
			try {
				symReader = new BufferedReader(new FileReader(new File(localLinker)));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			BufferedWriter symWriter = null;
			try {
				symWriter = new BufferedWriter(new FileWriter(new File(tmpFileSym)));
			} catch (IOException e) {
				e.printStackTrace();
			}
			String symLine = null;

			try {
				while ((symLine = symReader.readLine()) != null) {
					for (String linkerSymbol : symbolMapuser.keySet()) {
						// A line qualifies when it is a define symbol line, contains the full key
						// text with its single spaces and holds a hex value; the greedy pattern
						// replaces everything from the first "=" to the last ";".
						if ((symLine.matches(".*define\\s+symbol.*")) && (symLine.contains(linkerSymbol)) && (symLine.contains("0x"))) {
							symLine = symLine.replaceAll("=.*;", "= " + symbolMapuser.get(linkerSymbol) + ";");
							// The entry is removed so each symbol is rewritten at most once; break
							// leaves the loop right after the removal, before the map's iterator
							// is advanced again.
							symbolMapuser.remove(linkerSymbol);
							break;
						}
					}

					symWriter.write(symLine + "\r\n");
				}

			} catch (IOException e) {
				e.printStackTrace();
			}
			try {

				symReader.close();
				symWriter.close();
			} catch (IOException e) {

				e.printStackTrace();
			}

			File oldFileSym = new File(localLinker);
			oldFileSym.delete();

			File newFileSym = new File(tmpFileSym);
			newFileSym.renameTo(oldFileSym);
		}

	}

	/**
	 * Keeps both marker lines and drops every line between them; a start marker with no matching
	 * end drops the rest of the file. A marker matches only when the trimmed line equals it
	 * exactly. The method reads and rewrites the inherited linkerFile path, and Files.write puts
	 * the lines back with the system line separator.
	 */
	public void removelinesbetweencomment(String linker, String startComment, String endComment) {
		try {
			Path path = Paths.get(linkerFile);
			List<String> lines = Files.readAllLines(path);

			List<String> modifiedLines = new ArrayList<>();

			boolean inCommentBlock = false;
			for (String line : lines) {

				if (line.trim().equals(startComment)) {
					inCommentBlock = true;
					modifiedLines.add(line);
				} else if (line.trim().equals(endComment)) {
					inCommentBlock = false;
					modifiedLines.add(line);
				} else {
					if (!inCommentBlock) {
						modifiedLines.add(line);
					}
				}
			}


			Files.write(path, modifiedLines);

		} catch (IOException e) {

			e.printStackTrace();
		}
	}

	@SuppressWarnings("unused")
	private StringBuffer findUserCode(File codeSource, String index)
			throws IOException {

		StringBuffer buffer;
		try (var inCode = new BufferedReader(new InputStreamReader(new FileInputStream(codeSource)))) {
			int lines;
			try (var reader = new BufferedReader(new InputStreamReader(new FileInputStream(codeSource)))) {
				lines = 0;
				while (reader.readLine() != null) {
					lines++;
				}
			}
			int lineNbr = 0;
			String line = null;
			boolean stopWA = false;

			buffer = new StringBuffer();
			outer:
			while ((line = inCode.readLine()) != null) {
				lineNbr++;
				Pattern regexp = Pattern.compile("(MMT symbols(\\s)*" + index.trim() + "((\\s)*\\*/))");
				Matcher matcher = regexp.matcher("");
				matcher.reset(line);
				if (matcher.find())
					while ((line = inCode.readLine()) != null) {
						lineNbr++;

						Pattern endPattern = Pattern.compile("(Symbols(\\s)*" + index.trim() + "((\\s)*\\*/))");
						Matcher endMatcher = endPattern.matcher("");
						endMatcher.reset(line);
						if (endMatcher.find()) {
							break outer;
						}
						buffer.append(line + "\r\n");

						if ((endMatcher.find()) || (lineNbr != lines)) {
							continue;
						}

						buffer = null;
						break;
					}
				else if ((!matcher.find()) && (lineNbr == lines)) {
					buffer = null;
				}
			}
		}
		return buffer;
	}

	/**
	 * Adds regions not yet named in any define symbol line. Pass one copies the file unchanged and
	 * removes from memoryRegions every region whose name appears in such a line; memoryRegionsup
	 * is the same map object, so the caller's map shrinks too. Pass two, run only if regions
	 * remain, builds start and end symbols, a region and a placement for each remaining region
	 * whose name lacks "FLASH", and appends them after marker lines.
	 */
	@Override
	public void updateUserRegionMMTBootpathProject(Map<String, String> localLinkerByConfig,
			LinkedHashMap<String, Vector<String>> memoryRegions) throws IOException {

		Map<String, Vector<String>> memoryRegionsup = memoryRegions;

		Convertor.generateDebugInfoFile("IARGenerator::updateSmakRegions: In\r\n");
		String config = localLinkerByConfig.entrySet().iterator().next().getKey();
		String localLinker = localLinkerByConfig.entrySet().iterator().next().getValue();
		if ((memoryRegions != null) & (!memoryRegions.isEmpty())) {
			String tmpFile = localLinker + "_temp";
			BufferedReader reader = null;
			try {
				reader = new BufferedReader(new FileReader(new File(localLinker)));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			BufferedWriter writer = null;
			try {
				writer = new BufferedWriter(new FileWriter(new File(tmpFile)));
			} catch (IOException e) {
				e.printStackTrace();
			}
			String line = null;

			int i = 0;
			String[] tableau = new String[20];
			for (String linkerSymbol : memoryRegions.keySet()) {

				tableau[i] = linkerSymbol;
				i = i + 1;
			}
			try {
				while ((line = reader.readLine()) != null) {

					// At most one region is removed per line, and break exits right after the
					// removal before the iterator runs again. The match is a substring test, so a
					// line naming RAM2 removes RAM instead when RAM comes first in the map.
					for (String linkerSymbol : memoryRegionsup.keySet()) {
						if (line.matches(".*define\\s+symbol.*")) {
							if (line.contains(linkerSymbol)) {
								memoryRegionsup.remove(linkerSymbol);
								break;
							}
						}
					}

					writer.write(line + "\r\n");
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {

				reader.close();
				writer.close();
			} catch (IOException e) {

				e.printStackTrace();
			}
			File oldFile = new File(localLinker);
			oldFile.delete();
		
			File newFile = new File(tmpFile);
			newFile.renameTo(oldFile);
		}



		// The check runs on the shrunken map, so if every region was already defined this pass is
		// skipped.
		if ((memoryRegions != null) & (!memoryRegions.isEmpty())) {
			String tmpFile1 = localLinker + "_temp";
			BufferedReader reader = null;
			try {
				reader = new BufferedReader(new FileReader(new File(localLinker)));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			BufferedWriter writer = null;
			try {
				writer = new BufferedWriter(new FileWriter(new File(tmpFile1)));
			} catch (IOException e) {
				e.printStackTrace();
			}
			String line = null;

			String symbol_region = "";
			String define_region = "";
			String define_section = "";
			for (String linkerSymbol : memoryRegionsup.keySet()) {
				if (linkerSymbol.contains("FLASH") == false) {

					symbol_region = symbol_region + "\n" + "define symbol __region_" + linkerSymbol + "_start__"
							+ "  = " + memoryRegionsup.get(linkerSymbol).get(1) + ";";
					// The size is used as a byte count here, without kilobyte scaling: start
					// 0x20010000 with size 4096 gives end 0x20010FFF.
					Long mem_Size = Long.valueOf(Long.valueOf(memoryRegionsup.get(linkerSymbol).get(2)));
					String endAddress = Long.toHexString(Long.decode(memoryRegionsup.get(linkerSymbol).get(1)).longValue() + mem_Size - 1L);
					endAddress = "0x" + endAddress.toUpperCase();
					symbol_region = symbol_region + "\n" + "define symbol __region_" + linkerSymbol + "_end__"
							+ "    = " + endAddress + ";";

					define_region = define_region + "\n" + "define region " + linkerSymbol + "_region" + " = mem:[from __region_"
							+ linkerSymbol + "_start__" + " to " + "__region_" + linkerSymbol + "_end__" + "];";
					define_section = define_section + "\n" + "place in " + linkerSymbol + "_region" + "  { section "
							+ linkerSymbol + "_section };";
				}
			}
			try {
				while ((line = reader.readLine()) != null) {



					// Symbols go after the editor-section end line, region definitions after the
					// memory declaration and placements after every line containing "place at
					// address mem:", so several such lines each get a copy.
					if (line.contains("End of ICF editor section")) {
						line = line + symbol_region;
					}
					if (line.contains("define memory mem with size = 4G")) {
						line = line + define_region;
					}
					if (line.contains("place at address mem:")) {
						line = line + define_section;
					}
					writer.write(line + "\r\n");
				}

			} catch (IOException e) {
				e.printStackTrace();
			}
			try {

				reader.close();
				writer.close();
			} catch (IOException e) {

				e.printStackTrace();
			}

			File oldFile = new File(localLinker);
			oldFile.delete();
			File newFile = new File(tmpFile1);
			newFile.renameTo(oldFile);


		}
		Convertor.generateDebugInfoFile("IARGenerator::updatesmakRegions: Out\r\n");


	}

	/**
	 * Same two-pass scheme over the inherited memoryUpdateInfo map of symbol name to value: pass
	 * one drops every symbol already named in a define symbol line from the map, and
	 * memoryUpdateInfoup is that same object; pass two appends "define symbol <name>  = <value>;"
	 * for the rest.
	 */
	@Override
	public void updatesmakRegions(Map<String, String> localLinkerByConfig)
			throws IOException {
		Map<String, String> memoryUpdateInfoup = memoryUpdateInfo;

		Convertor.generateDebugInfoFile("IARGenerator::updateSmakRegions: In\r\n");
		String config = localLinkerByConfig.entrySet().iterator().next().getKey();
		String localLinker = localLinkerByConfig.entrySet().iterator().next().getValue();
		if ((memoryUpdateInfo != null) & (!memoryUpdateInfo.isEmpty())) {
			String tmpFile = localLinker + "_temp";
			BufferedReader reader = null;
			try {
				reader = new BufferedReader(new FileReader(new File(localLinker)));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			BufferedWriter writer = null;
			try {
				writer = new BufferedWriter(new FileWriter(new File(tmpFile)));
			} catch (IOException e) {
				e.printStackTrace();
			}
			String line = null;

			int i = 0;
			String[] tableau = new String[20];
			for (String linkerSymbol : memoryUpdateInfo.keySet()) {

				tableau[i] = linkerSymbol;
				i = i + 1;
			}
			try {
				while ((line = reader.readLine()) != null) {

					for (String linkerSymbol : memoryUpdateInfoup.keySet()) {
						if (line.matches(".*define\\s+symbol.*")) {
							if (line.contains(linkerSymbol)) {
								memoryUpdateInfoup.remove(linkerSymbol);
								break;
							}
						}
					}

					writer.write(line + "\r\n");
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {

				reader.close();
				writer.close();
			} catch (IOException e) {

				e.printStackTrace();
			}

			File oldFile = new File(localLinker);
			oldFile.delete();
		
			File newFile = new File(tmpFile);
			newFile.renameTo(oldFile);
		}



		// Runs on the shrunken map; when every symbol already existed in the file the pass is
		// skipped.
		if ((memoryUpdateInfo != null) & (!memoryUpdateInfo.isEmpty())) {
			String tmpFile = localLinker + "_temp";
			BufferedReader reader = null;
			try {
				reader = new BufferedReader(new FileReader(new File(localLinker)));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			BufferedWriter writer = null;
			try {
				writer = new BufferedWriter(new FileWriter(new File(tmpFile)));
			} catch (IOException e) {
				e.printStackTrace();
			}
			String line = null;

			// The definitions are built once, so every line containing "Memory Regions" receives
			// the same full text.
			String ch = "";
			for (String linkerSymbol : memoryUpdateInfoup.keySet()) {
				ch = ch + "\n" + "define symbol " + linkerSymbol + "  = "
						+ memoryUpdateInfoup.get(linkerSymbol) + ";";
			}
			try {
				while ((line = reader.readLine()) != null) {



					if (line.contains("Memory Regions")) {
						line = line + ch;
					}
					writer.write(line + "\r\n");
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {

				reader.close();
				writer.close();
			} catch (IOException e) {

				e.printStackTrace();
			}

			File oldFile = new File(localLinker);
			oldFile.delete();
	
			File newFile = new File(tmpFile);
			newFile.renameTo(oldFile);


		}


		Convertor.generateDebugInfoFile("IARGenerator::updatesmakRegions: Out\r\n");
	}

	/**
	 * Rewrites in place the value of each existing define symbol line that names a symbol from
	 * memoryUpdateInfo and holds a hex value. Each matched symbol is removed from the shared map,
	 * so afterwards it holds only symbols not found in the file; nothing new is added to the file
	 * here.
	 */
	@Override
	public void updateMemoryRegions(Map<String, String> localLinkerByConfig)
			throws IOException {

		Convertor.generateDebugInfoFile("IARGenerator::updateMemoryRegions: In\r\n");
		String config = localLinkerByConfig.entrySet().iterator().next().getKey();
		String localLinker = localLinkerByConfig.entrySet().iterator().next().getValue();
		if ((memoryUpdateInfo != null) & (!memoryUpdateInfo.isEmpty())) {
			String tmpFile = localLinker + "_temp";
			BufferedReader reader = null;
			try {
				reader = new BufferedReader(new FileReader(new File(localLinker)));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			BufferedWriter writer = null;
			try {
				writer = new BufferedWriter(new FileWriter(new File(tmpFile)));
			} catch (IOException e) {
				e.printStackTrace();
			}
			String line = null;
			try {
				while ((line = reader.readLine()) != null) {

					for (String linkerSymbol : memoryUpdateInfo.keySet()) {
						if (line.matches(".*define\\s+symbol.*"))
							if (line.contains(linkerSymbol)) {
								// Requiring "0x" skips lines whose value is a decimal number or an
								// expression; the pattern "=.*;" replaces from the first "=" to
								// the last ";".
								if (line.contains("0x")) {
									line = line.replaceAll("=.*;", "= "
											+ memoryUpdateInfo.get(linkerSymbol) + ";");
									// Removal followed directly by break keeps the iterator from
									// being used again on the changed map.
									memoryUpdateInfo.remove(linkerSymbol);

									break;
								}
							}
					}
					writer.write(line + "\r\n");
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {

				reader.close();
				writer.close();
			} catch (IOException e) {

				e.printStackTrace();
			}

			File oldFile = new File(localLinker);
			oldFile.delete();
		
			File newFile = new File(tmpFile);
			newFile.renameTo(oldFile);


		}



		Convertor.generateDebugInfoFile("IARGenerator::updateMemoryRegions: Out\r\n");
	}
}
