/*
 * Fills the CMake build templates of an embedded project from source, include, define and library
 * lists that the inherited Makefile generator has already gathered. generateCMake reads the
 * template at makefilePath and builds one text block per list. It sorts source groups into
 * application, CMSIS, driver and per-group object-library blocks, and fills the `{{sr:...}}` and
 * Make-style placeholders before writing the template back to the same path. Along the way it
 * rewrites `gcc-arm-none-eabi.cmake` and `starm-clang.cmake` one folder above the template's
 * folder. For multi-context or multi-core projects it also rewrites `mx-generated.cmake` beside
 * the template. The three StringBuilder fields are reset at the start of every call, so they only
 * carry state within one run.
 */
package generators;

import Util.Functions;

import convertor.Convertor;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Date;
import java.util.Map;
import java.util.Vector;

import javax.xml.xpath.XPathExpressionException;

import org.apache.commons.io.IOUtils;

import result.Result;

import tool.Tool;

/**
 * Adds CMake output to the Makefile generator and reuses its collected lists and its cpu, fpu,
 * float_abi, linker_file and settings values.
 */
public class CMakeGenerator extends MakefileGenerator {
    // C CPP Std checking
	public static final String CHECK_CPP_STD = "# Validate that STM32CubeMX code is compatible with C++ standard\n"
    + "if(CMAKE_CXX_STANDARD LESS 11)\n"
    + "    message(ERROR \"Generated code requires C++11 or higher\")\n"
    + "endif()";
	/**
	 * Replaces the language placeholder when the project's language map contains the value "Cpp";
	 * otherwise ENABLE_LANGUAGE_C_ASM is used.
	 */
	public static final String ENABLE_LANGUAGE_C_CXX_ASM = "# Enable CMake support for ASM, C and C++ languages"
    + "\nenable_language(C CXX ASM)"; 
	/**
	 * The `$POST_BUILD_CMD` token is swapped for the project's post-build command, so that command
	 * runs after the objcopy step that turns the `.elf` into a `.hex`.
	 */
	public static final String CMAKE_POST_BUILD = "\n# Post build commands\n"
    + "add_custom_command(TARGET ${CMAKE_PROJECT_NAME} POST_BUILD \n"
    + "  COMMAND ${CMAKE_OBJCOPY} -O ihex ${CMAKE_PROJECT_NAME}.elf ${CMAKE_PROJECT_NAME}.hex\n"
    + "  COMMAND $POST_BUILD_CMD \n"
    + "  COMMENT \"Executing Post build command\")\n" +"\n"; 

	/**
	 * Language line used when no "Cpp" value is present in the project's language map.
	 */
	public static final String ENABLE_LANGUAGE_C_ASM = "# Enable CMake support for ASM and C languages"
    + "\nenable_language(C ASM)"; 

	// Regular expressions matching placeholders of the CMake template
	public final static String SR_ENABLE_CMAKE_LANUAGES = "\\{\\{sr:Enable_CMake_lanuages\\}\\}";
	/**
	 * The braces are escaped because these patterns go to replaceAll. Its replacement text also
	 * treats `$` and backslash specially, so the constants used as replacements must not contain
	 * them.
	 */
	public final static String SR_VERIFY_CPP_STD = "\\{\\{sr:Verify_CPP_STD\\}\\}";
	
    /**
     * Collects application sources from the App, Target, User, Application and Core groups; it is
     * later wrapped into the `set(MX_Application_Src ...)` block.
     */
    StringBuilder  STM32_Application_ToReplace ;
    /**
     * Collects CMSIS group sources; it gets no `set()` of its own and is appended inside the
     * driver block.
     */
    StringBuilder  CMSIS_Drivers_ToReplace;
    /**
     * Collects sources of every group whose name contains "Driver"; it becomes the body of
     * `set(STM32_Drivers_Src ...)`.
     */
    StringBuilder  STM32_Drivers_ToReplace;

	/**
	 * All collected lists and settings live in the parent, which is built from the given result.
	 */
	public CMakeGenerator(final Result res) {
			super(res);
	}

	/**
	 * makefilePath is both the template that is read and the file that is written. It must contain
	 * Functions.separator, or the substring below fails with index -1. context names the per-core
	 * or per-context subfolder that triggers the multi-context path rules.
	 */
	public void generateCMake(final String makefilePath, boolean update, String context) throws IOException
	{
		// This is the template's folder; for example, `/w/proj/cmake/CMakeLists.txt` gives
		// `/w/proj/cmake`.
		String ch = makefilePath.substring(0,makefilePath.lastIndexOf(Functions.separator));

		String projegen_vrs = getProjectgeneratorVersion();
		String gen_date = new Date().toString();
		
		// An empty optimisation level falls back to `-Og` before the OPT_LEVEL token is filled.
		if(opt_level.equals(""))
			opt_level = "-Og";
		
		 String sources_dir_str = "";
		
		 // Outside a folder named with "CMake", source dirs are used as-is. Inside one, each dir
		 // is prefixed with `../../../`, so `Core/Src` becomes `../../../Core/Src`. Entries are
		 // joined with a backslash-newline continuation.
		 if(!ch.contains("CMake")) {
			 for (String srcDir : this.sources_dir) {
	                srcDir = Functions.changeFileStructure(srcDir, '\\', Functions.getSeparator().charAt(0));
	                sources_dir_str += " \\\n" + srcDir;
	            }
		 } else {
			 for (String srcDir : this.sources_dir) {
	                srcDir = Functions.changeFileStructure(srcDir, '\\', Functions.getSeparator().charAt(0)); 
	                srcDir = "../../../"+srcDir;
	                sources_dir_str += " \\\n" + srcDir;
	            }
		 }
		 
		String c_includes_str = ""; 
		String m =""; 
		// Include paths in a portable/IAR port folder are switched to the GCC port folder. For
		// example, `src/portable/IAR/ARM_CM4F` becomes `src/portable/GCC/ARM_CM4F`.
		for (String c_include : c_includes) {
			if(c_include.toUpperCase().contains(Functions.getSeparator()+"PORTABLE"+Functions.getSeparator()+"IAR"+Functions.getSeparator())) {
				c_include = c_include.replace(Functions.getSeparator()+"IAR"+Functions.getSeparator(), 
							Functions.getSeparator()+"GCC"+Functions.getSeparator());
			}
			// A null removal list means no include is skipped; the check runs after the IAR-to-GCC
			// swap, so it compares the swapped path.
			if(c_includes_to_remove != null) {
	        	if(c_includes_to_remove.contains(c_include))
	        		continue;
	        }
			
			// Spaces are escaped with a backslash so CMake keeps a path with spaces as one entry.
			if(new File(c_include).isAbsolute()) {
				
				c_includes_str += "\n    "+c_include.replace(" ", "\\ ");
			}
			else {
				
				// The helper appends to c_includes_str and returns the whole accumulated string,
				// which is why its result is assigned rather than appended.
				if(makefilePath.contains("/"+context)) {
					c_includes_str = getRelativePathCmakeMulticontext(c_include, c_includes_str, makefilePath, context);
				}
				else 
				{
					// Relative includes are anchored two folders above the CMake file: `Core/Inc`
					// gives `${CMAKE_CURRENT_SOURCE_DIR}/../../Core/Inc`.
					c_includes_str += "\n    ${CMAKE_CURRENT_SOURCE_DIR}/../../"+c_include.replace(" ", "\\ ");
				}
			}
		}
		
		// Each define is prefixed with a space and backslash-newline. For defines `USE_HAL_DRIVER`
		// and `DEBUG`, this gives " \\\nUSE_HAL_DRIVER \\\nDEBUG" (Java notation), which is
		// reformatted per output file further down.
		String c_defs_str = "";
		for (String cdef : this.c_defs) {
			if(c_defs_to_remove != null) {
	            if(!c_defs_to_remove.contains(cdef)) { 
	            	c_defs_str += " " + "\\\n" + cdef;
	            }
	        }
	        else {     
	        	c_defs_str += " " + "\\\n" + cdef;
	        }
		}
		 
		String c_sources_str = "";
		String x ="";
		
		STM32_Application_ToReplace = new StringBuilder("");
		CMSIS_Drivers_ToReplace = new StringBuilder("");
		STM32_Drivers_ToReplace = new StringBuilder("");
		StringBuilder  library_name = new StringBuilder("");
		StringBuilder  library= new StringBuilder("");
		StringBuilder  list_library= new StringBuilder("");
		StringBuilder  add_library_ToReplace= new StringBuilder("");
		StringBuilder  drivers_midllewares= new StringBuilder("");
		
		// Each group is processed in map order. First its header is decided, then its files are
		// routed into one of four buckets by group name.
		for (Map.Entry<String, Vector<String>> entry : this.c_sources_byGroupName.entrySet())
		{
			final String groupeName = entry.getKey();
			final Vector<String> c_sources = entry.getValue();
			
			// Groups outside the fixed application, CMSIS and driver names each become their own
			// source list and CMake object library.
			if(!(groupeName.equals("App") || groupeName.equals("Target") || groupeName.equals("User") 
					|| groupeName.equals("Application") || groupeName.equals("Core") || groupeName.equals("CMSIS")
					|| groupeName.contains("Driver"))) {
				
				// Empty groups get no block, and the literal group name "group.getName()" is
				// excluded as well.
				if(c_sources.size() > 0 && !groupeName.equals("group.getName()")) {   
					// Opening a new block first closes the previous one with `)`. Groups FatFs
					// then USB yield `set(FatFs_Src ...files... )` then `set(USB_Src ...files...`;
					// the final block is closed after the loop.
					if(drivers_midllewares.length()>0) {
						drivers_midllewares = drivers_midllewares.append("\r\n)\nset("+groupeName+"_Src");
					}else{
						drivers_midllewares = drivers_midllewares.append("\nset("+groupeName+"_Src");
					}
					// library joins group names with no separator, while library_name collects
					// space-padded `${name}` references.
					library = library.append(groupeName);
					library_name = library_name.append(" ${"+groupeName+"} ");

				// Each extra group is emitted as an OBJECT library compiled from its `_Src` list
				// and publicly linked to the target named in the string.
				add_library_ToReplace = add_library_ToReplace.append("\r\n"+
						"# Create "+groupeName+" static library\r\n"+
						"add_library("+groupeName+" OBJECT)\r\n" +
						"target_sources("+groupeName+" PRIVATE ${"+groupeName+"_Src})\r\n"+
						"target_link_libraries("+groupeName+" PUBLIC stm32cubemx)\r\n");
					// Group names for the link list are separated by carriage return and tab.
					list_library = list_library.append(groupeName+"\r\t");
				}
			}
			
			// Each source is normalised, switched from the IAR to the GCC port folder when needed,
			// and then routed by its group.
			for (String source : c_sources) {			
				
		        source = Functions.changeFileStructure(source, '\\', Functions.separator.charAt(0));
		        if(source.toUpperCase().contains(Functions.getSeparator()+"PORTABLE"+Functions.getSeparator()+"IAR"+Functions.getSeparator())) {
					source = source.replace(Functions.getSeparator()+"IAR"+Functions.getSeparator(), 
										Functions.getSeparator()+"GCC"+Functions.getSeparator());
				}
		        // Absolute sources are only space-escaped; relative ones are rewritten below,
		        // depending on whether the template sits under the context folder.
		        if(new File(source).isAbsolute()) {
		        	
		        	if( groupeName.equals("App") || groupeName.equals("Target") || groupeName.equals("User") ||
		        		groupeName.equals("Application") || groupeName.equals("Core")){
		        		STM32_Application_ToReplace.append("\n    "+source.replace(" ", "\\ "));
		        	}
		        	else if(groupeName.equals("CMSIS")){
		        		CMSIS_Drivers_ToReplace.append("\n    "+source.replace(" ", "\\ "));
		        	}
		        	else if(groupeName.contains("Driver")){
		        		STM32_Drivers_ToReplace.append("\n    "+source.replace(" ", "\\ "));
		        	}
		        	else {
		        		if(c_sources.size() > 0) {
		        			drivers_midllewares.append("\n    "+source.replace(" ", "\\ "));
		        		}
		        	}
		        }
		        else {
		        	
		        	// c_sources_str is never extended, so each helper call returns just the one
		        	// formatted line for this source, and that line is appended to the chosen
		        	// bucket.
		        	if(makefilePath.contains("/"+context)) {
		        		if( groupeName.equals("App") || groupeName.equals("Target") || groupeName.equals("User") ||
		        				groupeName.equals("Application") || groupeName.equals("Core") ){
		        			STM32_Application_ToReplace.append(getRelativePathCmakeMulticontext(source, c_sources_str, makefilePath, context));
		        		}
		        		else if(groupeName.equals("CMSIS")){
		        			CMSIS_Drivers_ToReplace.append(getRelativePathCmakeMulticontext(source, c_sources_str, makefilePath, context));
		        		}
		        		else if(groupeName.contains("Driver")){
		        			STM32_Drivers_ToReplace.append(getRelativePathCmakeMulticontext(source, c_sources_str, makefilePath, context));
		        		}
		        		else {
		        			if(c_sources.size() > 0) {
		        				drivers_midllewares.append(getRelativePathCmakeMulticontext(source, c_sources_str, makefilePath, context));
		        			}
		        		}
		        	}
		        	else 
		        	{
		        		// Single-context relative sources use the same two-folders-up anchor as
		        		// the include paths.
		        		if( groupeName.equals("App") || groupeName.equals("Target") || groupeName.equals("User") ||
		        				groupeName.equals("Application") || groupeName.equals("Core") ){
		        			STM32_Application_ToReplace.append("\n    ${CMAKE_CURRENT_SOURCE_DIR}/../../"+source.replace(" ", "\\ "));
		        		}
		        		else if(groupeName.equals("CMSIS")){
		        			CMSIS_Drivers_ToReplace.append("\n    ${CMAKE_CURRENT_SOURCE_DIR}/../../"+source.replace(" ", "\\ "));
		        		}
		        		else if(groupeName.contains("Driver")){
		        			STM32_Drivers_ToReplace.append("\n    ${CMAKE_CURRENT_SOURCE_DIR}/../../"+source.replace(" ", "\\ "));
		        		}
		        		else {
		        			if(c_sources.size() > 0) {
		        				drivers_midllewares.append("\n    ${CMAKE_CURRENT_SOURCE_DIR}/../../"+source.replace(" ", "\\ "));
		        			}
		        		}
		        	}
		        }
		   }
		}
		
		// Closes the last open middleware `set(` block. This depends on the parent's c_sources
		// list being non-empty and at least one block having been opened.
		if(this.c_sources.size() > 0 && drivers_midllewares.length()>0) {
			drivers_midllewares.append("\r\n)");
		}
        
		String as_includes_str = ""; 
		String l =""; 
		
		// Assembler includes are filtered by the removal list, but unlike C includes they are
		// neither space-escaped nor routed through the multi-context helper.
		for (String as_include : this.as_includes) {
			if(as_includes_to_remove != null) {
	            if(as_includes_to_remove.contains(as_include))
	            	continue;
	        }
			if(new File(as_include).isAbsolute()) {
				as_includes_str += "\n    "+as_include;
			}
			else {
				as_includes_str += "\n    ${CMAKE_CURRENT_SOURCE_DIR}/../../"+as_include;
			}	
		}
		 
		// Same backslash-newline format as the C defines, but this string is inserted into the
		// template without reformatting.
		String as_defs_str = "";
		for (String asdef : this.as_defs) {
			if(as_defs_to_remove != null) {
	            if(!as_defs_to_remove.contains(asdef)) { 
	            	as_defs_str += " " + "\\\n" + asdef;
	            }
	        }
	        else {     
	        	as_defs_str += " " + "\\\n" + asdef;
	        }
		}
		
		String asm_sources_str = "";
		// Startup files are reduced to their bare file name. When the template folder ends in
		// `/ExtMemLoader`, no assembler source from this list is emitted at all.
		for (String source : this.asm_sources) {
			if(source.contains("startup_stm32") && !ch.endsWith("/ExtMemLoader")) {
				source = Functions.getFileName(source);
			}
			if(!ch.endsWith("/ExtMemLoader")) {
				if(new File(source).isAbsolute()) {
					asm_sources_str += "\n    " + source.replace(" ", "\\ ");
				}
				else {
					if(makefilePath.contains("/"+context)) {
						if (source.contains("startup_"))
						{
		        			// The startup file is checked on disk: `startup_x.s` is listed under
		        			// `Core/Startup` if that file exists next to the template, otherwise
		        			// under `Startup`.
		        			if(new File(ch + Functions.separator +"Core/Startup/"+source).exists()) { 
		        				asm_sources_str += "\n    "+"${CMAKE_CURRENT_SOURCE_DIR}/Core/Startup/"+source.replace(" ", "\\ ");			
		        			}
		        			else {
		        				asm_sources_str += "\n    "+"${CMAKE_CURRENT_SOURCE_DIR}/Startup/"+source.replace(" ", "\\ ");
		        			}
						}
						else 
						{
		        			asm_sources_str += "\n    "+"${CMAKE_CURRENT_SOURCE_DIR}/"+source.replace(" ", "\\ ");
						}
						// Strips `/context/` segments from the whole accumulated string. With
						// context CM7 and a `/` separator, `${CMAKE_CURRENT_SOURCE_DIR}/CM7/a.s`
						// becomes `${CMAKE_CURRENT_SOURCE_DIR}/a.s`.
						if(makefilePath.contains("/"+context)) {
							asm_sources_str = asm_sources_str.replace(Functions.getSeparator().charAt(0)+context+Functions.getSeparator().charAt(0), "/");
		        		}
					}
					else {
						// Outside a context folder, assembler sources use the two-folders-up
						// anchor.
						asm_sources_str += "\n    "+"${CMAKE_CURRENT_SOURCE_DIR}/../../"+source.replace(" ", "\\ ");
					}
				}
			}	
		}
		
		String asmm_sources_str = ""; 
		// The second assembler list always reduces startup files to their bare name, with no
		// ExtMemLoader exception, and uses the shared helper for multi-context paths.
		for (String source : this.asmm_sources) {
			if(source.contains("startup_stm32")) {
				source = Functions.getFileName(source);
			}
			if(new File(source).isAbsolute()) {
				asmm_sources_str += "\n    " + source.replace(" ", "\\ ");
			}
			else {
				if(makefilePath.contains("/"+context)) {
					asmm_sources_str = getRelativePathCmakeMulticontext(source, asmm_sources_str, makefilePath, context);
				}
				else 
				{
					asmm_sources_str += "\n    "+"${CMAKE_CURRENT_SOURCE_DIR}/../../"+source.replace(" ", "\\ ");
				}	
			}
		}		

		// Removes the listed libraries from the parent's libFiles itself, so later users of that
		// list see the reduced set. libFiles_to_remove must be non-null for removeAll.
		libFiles.removeAll(libFiles_to_remove);
		String libs_str = "";
		// Each remaining library contributes its file name prefixed with `:`, so `lib/libPDM.a`
		// becomes " \\\n:libPDM.a" in Java notation.
		for (String lib : libFiles) {
			if(libs_to_remove != null) {
	            if(!libs_to_remove.contains(lib)) { 
	            	libs_str += " \\\n:" + Functions.getFileName(lib).replace(" ", "\\ ");
	            }
	        }
	        else {     
	        	libs_str += " \\\n:" + Functions.getFileName(lib).replace(" ", "\\ ");
	        }
		}
		String libs_dir_str = "";
		// Each library adds its parent folder, with no de-duplication, so two libraries in one
		// folder list that folder twice. Here libs_to_remove is checked against the folder rather
		// than the file.
		for (String libDir : libFiles) {
			libDir = Functions.changeFileStructure(Functions.getParent(libDir), '\\', Functions.getSeparator().charAt(0));
			if(libs_to_remove != null) {
            	if(libs_to_remove.contains(libDir)) { 
            		continue;
            	}
            }
			if(new File(libDir).isAbsolute()) {
				libs_dir_str += "\n    " + libDir.replace(" ", "\\ ");
			}
			else {
				if(makefilePath.contains("/"+context)) {
					libs_dir_str = getRelativePathCmakeMulticontext(libDir, libs_dir_str, makefilePath, context);
				}
				else
				{
					libs_dir_str += "\n    ${CMAKE_CURRENT_SOURCE_DIR}/../../"+libDir.replace(" ", "\\ ");
				}
			}
				
		}
		
		// Application sources and the first assembler list form `MX_Application_Src`.
		// asm_sources_str is also used for `{{sr:sources_SRCS}}`, so those files appear in both
		// placeholders.
		STM32_Application_ToReplace = new StringBuilder("set(MX_Application_Src\r").append(STM32_Application_ToReplace+asm_sources_str).append("\r\n)\r\n");
		CMSIS_Drivers_ToReplace = new StringBuilder(CMSIS_Drivers_ToReplace);
		// Driver sources come first and the CMSIS sources follow them inside the single
		// `STM32_Drivers_Src` block.
		STM32_Drivers_ToReplace = new StringBuilder("set(STM32_Drivers_Src\r").append(STM32_Drivers_ToReplace).append(CMSIS_Drivers_ToReplace).append("\r\n)\r\n");
		
		Path outPath = Paths.get(makefilePath);
		Charset charset = StandardCharsets.UTF_8;
		String content;
		// The whole template is read as UTF-8. A missing template throws here, before any output
		// is written.
		try (InputStream template_inputStream = new FileInputStream(makefilePath)) {
			content = new String(IOUtils.toByteArray(template_inputStream), charset);
		}
		content = content.replace("PROJECTGEN_VERSION", projegen_vrs);
		
		// `/NonSecure` does not match `/Secure`, because a letter precedes "Secure" there; only
		// secure builds get `-mcmse` and the import-library linker flags.
		if(makefilePath.contains("/Secure")) {
			content = content.replace("-MMD -MP -MF", "-mcmse -MMD -MP -MF");
			content = content.replace("-Wl,--gc-sections", "-Wl,--gc-sections -Wl,--cmse-implib -Wl,--out-implib=./build/secure_nsclib.o");
		}
		content = content.replace("GEN_DATE", gen_date);
		
		if(makefilePath.contains("/NonSecure")) {
			// The non-secure build links the secure project's veneer object by extending the
			// Make-style OBJECTS line.
			content = content.replace("OBJECTS = $(addprefix $(BUILD_DIR)/,$(notdir $(C_SOURCES:.c=.o)))", "OBJECTS = $(addprefix $(BUILD_DIR)/,$(notdir $(C_SOURCES:.c=.o))) ../Secure/build/Secure_nsclib.o");	
		}
        String trustzone = settings.getTrustZone();
		// Each option keeps the text starting two characters after its first `=`; for example,
		// `CPU = -mcpu=cortex-m33` yields `-mcpu=cortex-m33`. Values without `=` add nothing.
		// Secure variants append `-mcmse` only when float_abi contains `=`.
		if(makefilePath.contains("/Secure") || makefilePath.contains("/AppliSecure") || ( makefilePath.contains("/Appli/") && trustzone.equals("1")) ||  makefilePath.contains("/FSBL") || ( makefilePath.contains("/ExtMemLoader") && trustzone.equals("1"))) {
	    	content = content.replace("{{sr:cpu_params}}",  (cpu.contains("=") ?  cpu.substring(cpu.indexOf("=")+2) + " " : "") + 
														  (fpu.contains("=") ? fpu.substring(fpu.indexOf("=")+2) + " " : "") +
														  (float_abi.contains("=") ? float_abi.substring(float_abi.indexOf("=")+2) + " " + "-mcmse" + " " : ""));
		}
		else if(makefilePath.contains(Functions.getSeparator()+"CM4") && !this.cpu.contains("cortex-m4"))
		{
	    	content = content.replace("{{sr:cpu_params}}",  "-mcpu=cortex-m4 -mfpu=fpv4-sp-d16 -mfloat-abi=hard");
		}
		else if(makefilePath.contains(Functions.getSeparator()+"CM0PLUS") && !this.cpu.contains("cortex-m0plus"))
		{
	    	content = content.replace("{{sr:cpu_params}}",  "-mcpu=cortex-m0plus ");
		}
		else if(makefilePath.contains(Functions.getSeparator()+"CM0") && !this.cpu.contains("cortex-m0"))
		{
	    	content = content.replace("{{sr:cpu_params}}",  "-mcpu=cortex-m0 ");
		}
		else if (makefilePath.contains(Functions.getSeparator()+context) || ((Map) settings.getCpuCoreMap().get(projectName)).size()>1)
		{
	    	content = content.replace("{{sr:cpu_params}}",  (cpu.contains("=") ?  cpu.substring(cpu.indexOf("=")+2) + " " : "") + 
					  											(fpu.contains("=") ? fpu.substring(fpu.indexOf("=")+2) + " " : "") +
					  											(float_abi.contains("=") ? float_abi.substring(float_abi.indexOf("=")+2) + " " : ""));		
		}
		else {
	    	content = content.replace("{{sr:cpu_params}}",  (cpu.contains("=") ?  cpu.substring(cpu.indexOf("=")+2) + "\n\t" : "") + 
														  (fpu.contains("=") ? fpu.substring(fpu.indexOf("=")+2) + "\n\t" : "") +
														  (float_abi.contains("=") ? float_abi.substring(float_abi.indexOf("=")+2) + "\n\t" : ""));
		}
		if(makefilePath.contains("/"+context) || ((Map) settings.getCpuCoreMap().get(projectName)).size()>1)
		{
			// With multiple contexts or cores only the bare file name is used; otherwise the file
			// is taken in the folder of the CMake file.
			content = content.replace("{{sr:linker_script_SRC}}",  (linker_file.substring(linker_file.lastIndexOf("/")+1)));
		}else {
			// A name without `/` is kept whole, since lastIndexOf gives -1; `cfg/flash.ld` becomes
			// `${CMAKE_CURRENT_SOURCE_DIR}/flash.ld`.
			content = content.replace("{{sr:linker_script_SRC}}",  "${CMAKE_CURRENT_SOURCE_DIR}/" + (linker_file.substring(linker_file.lastIndexOf("/")+1)));
		}
		// Secure projects get the import-library output option, and context subfolders get an
		// empty option. For other paths this placeholder is not replaced here.
		if(makefilePath.contains("/Secure") || makefilePath.contains("/AppliSecure")) {
			content = content.replace("{{sr:linker_option}}", "-Wl,--cmse-implib\\ -Wl,--out-implib=\"${CMAKE_CURRENT_SOURCE_DIR}/../Secure_nsclib/secure_nsclib.o\"");
		}
		else if(makefilePath.contains(Functions.getSeparator()+context+Functions.getSeparator())) {
			content = content.replace("{{sr:linker_option}}", "");
		}
		
		// String.replace accepts the StringBuilders directly as CharSequence, so the group blocks
		// are inserted as built.
		content = content.replace("{{sr:drivers_midllewares}}", drivers_midllewares);
	    content = content.replace("{{sr:library_name}}", library_name);
	    content = content.replace("{{sr:library}}", library);
	    content = content.replace("{{sr:add_library_ToReplace}}", add_library_ToReplace);
	    content = content.replace("{{sr:list_library}}", list_library);
	    content = content.replace("{{sr:STM32_Application_ToReplace}}", STM32_Application_ToReplace);
	    content = content.replace("{{sr:CMSIS_Drivers_ToReplace}}", CMSIS_Drivers_ToReplace);
	    content = content.replace("{{sr:STM32_Drivers_ToReplace}}", STM32_Drivers_ToReplace);
	    
	    
        content = content.replace("{{sr:sources_SRCS}}",    	c_sources_str + asm_sources_str + asmm_sources_str);
        content = content.replace("{{sr:include_c_DIRS}}",  	c_includes_str);
	    content = content.replace("{{sr:include_cxx_DIRS}}",	"");
	    content = content.replace("{{sr:include_asm_DIRS}}",	as_includes_str);	    
	    // C defines and libraries become one tab-indented entry per line: " \\\nDEBUG" turns into
	    // " \n\tDEBUG".
	    content = content.replace("{{sr:symbols_c_SYMB}}",  	c_defs_str.replace("\\\n", "\n\t"));
	    content = content.replace("{{sr:symbols_cxx_SYMB}}",	"");
	    content = content.replace("{{sr:symbols_asm_SYMB}}",  	as_defs_str);
	    content = content.replace("{{sr:link_DIRS}}",       	libs_dir_str);
	    content = content.replace("{{sr:link_LIBS}}",       	libs_str.replace("\\\n", "\n\t"));
	
		 // The language map entry for projectName must be a non-null Map; a value of "Cpp" selects
		 // both the C++ language line and the C++ standard check.
		 if (((Map)settings.getLanguage().get(projectName)).containsValue("Cpp")) {
			 content = content.replaceAll(SR_ENABLE_CMAKE_LANUAGES, ENABLE_LANGUAGE_C_CXX_ASM); 
	        }
	        else{
	        	content = content.replaceAll(SR_ENABLE_CMAKE_LANUAGES, ENABLE_LANGUAGE_C_ASM);
	        }
		 
		 if (((Map)settings.getLanguage().get(projectName)).containsValue("Cpp")) {
			 content = content.replaceAll(SR_VERIFY_CPP_STD, CHECK_CPP_STD); 
	        }
	        else{
	        	content = content.replaceAll(SR_VERIFY_CPP_STD, "");
	        }
		
	    // Make-style tokens are filled after the `{{sr:}}` placeholders, using the parent's values
	    // and the strings built above.
	    content = content.replace("TARGET_VALUE", this.target);
	    content = content.replace("OPT_LEVEL", this.opt_level);
	    content = content.replace("SOURCES_DIR_VALUE", sources_dir_str);
	    content = content.replace("PERIFLIB_PATH_VALUE", this.periflib_path);
	    content = content.replace("PERIFLIB_SOURCES_VALUE", this.periflib_sources);
	    content = content.replace("LIBS_VALUE", libs_str);
	    content = content.replace("LIBDIR_VALUE", libs_dir_str);

	    try  
		{   
	    	// The toolchain file sits one folder above the template's folder, so ch must contain
	    	// `/`. For example, `/w/proj/cmake` gives `/w/proj/gcc-arm-none-eabi.cmake`.
	    	File pathGccArm = new File(ch.substring(0,ch.lastIndexOf("/"))+Functions.getSeparator()+"gcc-arm-none-eabi.cmake");//Path to gcc-arm-none-eabi.cmake" 
	    	Path outPathGccArm = Paths.get(pathGccArm.toURI());

			String contentGccArm;
			try (InputStream template_inputStream_GccArm = new FileInputStream(pathGccArm.toString())) {
				contentGccArm = new String(IOUtils.toByteArray(template_inputStream_GccArm), charset);
			}

		    // Replace specific parts of the template file with project specific information:
			contentGccArm = contentGccArm.replace("{{sr:cpu_params}}",  (cpu.contains("=") ?  cpu.substring(cpu.indexOf("=")+2) + " " : "") + 
					  														(fpu.contains("=") ? fpu.substring(fpu.indexOf("=")+2) + " " : "") + 
					  														(float_abi.contains("=") ? float_abi.substring(float_abi.indexOf("=")+2) + " " : ""));
			// Every backslash gains a following `t`, so " \\\nDEBUG" becomes " \\t\nDEBUG" in Java
			// notation.
			contentGccArm = contentGccArm.replace("{{sr:symbols_c_SYMB}}",  	c_defs_str.replace("\\", "\\t"));
			// Unlike the main file, the leading slash is kept: `cfg/flash.ld` gives `/flash.ld`.
			contentGccArm = contentGccArm.replace("{{sr:linker_script_SRC}}",  linker_file.contains("/") ? linker_file.substring(linker_file.lastIndexOf("/")) : linker_file);

			// External-memory loader projects have `-Wpedantic` removed from the toolchain flags.
			if (makefilePath.contains("/ExtMemLoader"))
			{
				contentGccArm = contentGccArm.replace("-Wpedantic", "");
			}
			
			 // write file
		    Files.write(outPathGccArm, contentGccArm.getBytes(charset));

	    	// Handle starm-clang.cmake
	    	File pathLLVMArm = new File(ch.substring(0,ch.lastIndexOf("/"))+Functions.getSeparator()+"starm-clang.cmake");//Path to starm-clang.cmake
	    	// The clang toolchain file gets the same CPU, define and linker-script substitutions
	    	// as the GCC one.
	    	Path outPathLLVMArm = Paths.get(pathLLVMArm.toURI());

			String contentLLVMArm;
			try (InputStream template_inputStream_LLVMArm = new FileInputStream(pathLLVMArm.toString())) {
				contentLLVMArm = new String(IOUtils.toByteArray(template_inputStream_LLVMArm), charset);
			}

		    // Replace specific parts of the template file with project specific information:
			contentLLVMArm = contentLLVMArm.replace("{{sr:cpu_params}}",  (cpu.contains("=") ?  cpu.substring(cpu.indexOf("=")+2) + " " : "") + 
					  														(fpu.contains("=") ? fpu.substring(fpu.indexOf("=")+2) + " " : "") +
					  														(float_abi.contains("=") ? float_abi.substring(float_abi.indexOf("=")+2) + " " : ""));
			contentLLVMArm = contentLLVMArm.replace("{{sr:symbols_c_SYMB}}",  	c_defs_str.replace("\\", "\\t"));
			contentLLVMArm = contentLLVMArm.replace("{{sr:linker_script_SRC}}",  linker_file.contains("/") ? linker_file.substring(linker_file.lastIndexOf("/")) : linker_file);

			if (makefilePath.contains("/ExtMemLoader"))
			{
				contentLLVMArm = contentLLVMArm.replace("-Wpedantic", "");
			}
			
			 // write file
		    Files.write(outPathLLVMArm, contentLLVMArm.getBytes(charset));

		}
		catch(IOException e) 
		{
			// Any read or write failure on either toolchain file ends this block without being
			// rethrown. If the GCC file fails, the clang file is skipped, and generation still
			// continues.
			e.getMessage();
		}
	    
	    // Only multi-context or multi-core projects fill `mx-generated.cmake` next to the
	    // template, reusing every block built above.
	    if (makefilePath.contains("/"+context) || ((Map) settings.getCpuCoreMap().get(projectName)).size()>1)
		{  
	    	try  
		    {   
	            File pathMx_generated = new File(ch+Functions.getSeparator()+"mx-generated.cmake"); 
	            Path outPathMx_generated = Paths.get(pathMx_generated.toURI());
				String contentMx_generated;
			    try (InputStream template_inputStream_pathMx_generated = new FileInputStream(pathMx_generated.toString())) {
					contentMx_generated = new String(IOUtils.toByteArray(template_inputStream_pathMx_generated), charset);
				}
				contentMx_generated = contentMx_generated.replace("{{sr:symbols_c_SYMB}}",  	c_defs_str.replace("\\\n", "\n\t"));
			    contentMx_generated = contentMx_generated.replace("{{sr:drivers_midllewares}}", drivers_midllewares);
				contentMx_generated = contentMx_generated.replace("{{sr:library_name}}", library_name);
				contentMx_generated = contentMx_generated.replace("{{sr:library}}", library);
				contentMx_generated = contentMx_generated.replace("{{sr:add_library_ToReplace}}", add_library_ToReplace);
				contentMx_generated = contentMx_generated.replace("{{sr:STM32_Application_ToReplace}}", STM32_Application_ToReplace);
				contentMx_generated = contentMx_generated.replace("{{sr:CMSIS_Drivers_ToReplace}}", CMSIS_Drivers_ToReplace);
				contentMx_generated = contentMx_generated.replace("{{sr:STM32_Drivers_ToReplace}}", STM32_Drivers_ToReplace);
		
				// Non-secure projects add the secure project's veneer object, with an explanatory
				// comment line, to the library list.
				if(makefilePath.contains("/NonSecure") || makefilePath.contains("/AppliNonSecure")) {
						contentMx_generated = contentMx_generated.replace("{{sr:list_library}}", list_library+"\n\t"+"# Path to the secure_nsclib object file generated by Secure project"+"\r\n\t"+
			        																"${CMAKE_CURRENT_SOURCE_DIR}/../Secure_nsclib/secure_nsclib.o");							
				}
				else {
						contentMx_generated = contentMx_generated.replace("{{sr:list_library}}", list_library);
				}
				contentMx_generated = contentMx_generated.replace("{{sr:library_name}}", library_name);
				contentMx_generated = contentMx_generated.replace("{{sr:library}}", library);
				contentMx_generated = contentMx_generated.replace("{{sr:add_library_ToReplace}}", add_library_ToReplace);
				contentMx_generated = contentMx_generated.replace("{{sr:STM32_Application_ToReplace}}", STM32_Application_ToReplace);
				contentMx_generated = contentMx_generated.replace("{{sr:CMSIS_Drivers_ToReplace}}", CMSIS_Drivers_ToReplace);
				contentMx_generated = contentMx_generated.replace("{{sr:STM32_Drivers_ToReplace}}", STM32_Drivers_ToReplace);
						
				contentMx_generated = contentMx_generated.replace("{{sr:link_DIRS}}",       	libs_dir_str);
				contentMx_generated = contentMx_generated.replace("{{sr:link_LIBS}}",       	libs_str.replace("\\\n", "\n\t"));
				contentMx_generated = contentMx_generated.replace("{{sr:sources_SRCS}}", c_sources_str + asm_sources_str + asmm_sources_str);
				contentMx_generated = contentMx_generated.replace("{{sr:include_c_DIRS}}",  	c_includes_str);
				contentMx_generated = contentMx_generated.replace("{{sr:include_cxx_DIRS}}",  "");
				contentMx_generated = contentMx_generated.replace("{{sr:include_asm_DIRS}}",  	as_includes_str);
				contentMx_generated = contentMx_generated.replace("{{sr:symbols_c_SYMB}}",  	c_defs_str.replace("\\\n", "\n\t"));
				contentMx_generated = contentMx_generated.replace("{{sr:symbols_cxx_SYMB}}",  	"");
				contentMx_generated = contentMx_generated.replace("{{sr:symbols_asm_SYMB}}",  	as_defs_str);
				contentMx_generated = contentMx_generated.replace("{{sr:link_DIRS}}",       	libs_dir_str);
				contentMx_generated = contentMx_generated.replace("{{sr:link_LIBS}}",       	libs_str.replace("\\\n", "\n\t"));
				
				// The post-build command is looked up in a nested map keyed by projectName at both
				// levels; a null map, a missing entry or an empty command removes the placeholder.
				String postconfig = null;
				if(settings.getPostBuildCmdMap() != null && settings.getPostBuildCmdMap().get(projectName) != null ) 
				{
					postconfig = (String) ((Map) settings.getPostBuildCmdMap().get(projectName)).get(projectName);
				} 
				if (postconfig != null && !postconfig.isEmpty())
				{
					// Backslashes become forward slashes, so `tools\sign.bat` gives
					// `tools/sign.bat`. A plain replace leaves any `$` in the command untouched.
					postconfig = postconfig.replace("\\", "/");
					String postBuildCmd = CMAKE_POST_BUILD.replace("$POST_BUILD_CMD", postconfig);	
					contentMx_generated = contentMx_generated.replace("{{sr:postbuild}}", postBuildCmd);
				}
				else {
					contentMx_generated = contentMx_generated.replace("{{sr:postbuild}}", "");
				}
		
				 // write file
			    Files.write(outPathMx_generated, contentMx_generated.getBytes(charset));
			}
			catch(IOException e) 
			{
				// A project without mx-generated.cmake (the start places none) has none to fill.
				if (new File(ch+Functions.getSeparator()+"mx-generated.cmake").exists())
					throw e;
			}
		}
        // The main file is written last. If `mx-generated.cmake` exists but fails, the rethrown
        // exception leaves the template unfilled.
        Files.write(outPath, content.getBytes(charset));
		
	}

	
	/**
	 * Logs entry and exit through the debug-info file. When a language map is given, it asks
	 * whether its name and version are supported for CMAKE. An XPath error from that check is
	 * caught and the method returns normally.
	 */
	@Override
	public void setLanguage(final Map<String, String> language, final String projectFile) throws IOException
	{
		try {
	        Convertor.generateDebugInfoFile("CmakeGenerator::setLanguage: In\r\n");
	        if (language != null) {
	            final boolean languageSupported = Tool.isLanguageSupported("CMAKE", language.get("LanguageName"), language.get("LanguageVersion"));
	            if (languageSupported) {
					// When the language is supported, LanguageName must be non-null, or this call
					// throws a NullPointerException.
					language.get("LanguageName").equals("Cpp");
				}
	        }
	        Convertor.generateDebugInfoFile("CMakeGenerator::setLanguage: Out\r\n");
	    } catch (final XPathExpressionException e) {}
	}
	
	/**
	 * Appends one formatted line for source to sources and returns the whole accumulated string,
	 * so callers either assign the result or pass in an empty string to receive a single line.
	 */
	private String getRelativePathCmakeMulticontext(String source, String sources, String makefilePath, String context) {
		
	       // Sources under Core, under the context folder or reached through `../../../` (all
	       // excluding Middlewares), and any `../Middlewares` path, are anchored at the CMake
	       // file's own folder; all other sources are anchored one folder above it.
	       if (	(source.contains("/Core") && !source.contains("Middlewares"))			||
	        		(source.contains(context+"/") && !source.contains("Middlewares"))		||
	        		source.contains("../Middlewares") 										|| 
	        		(source.contains("../../../") && !source.contains("Middlewares")	) 	)
	       { 
	    	   // `../CM7/Core/Src/main.c` contains `/Core`, so it gives
	    	   // `${CMAKE_CURRENT_SOURCE_DIR}/../CM7/Core/Src/main.c` before the context is
	    	   // stripped.
	    	   sources += "\n    "+"${CMAKE_CURRENT_SOURCE_DIR}/"+source.replace(" ", "\\ ");
	       } else {
	           // For example, `Drivers/x.c` gives `${CMAKE_CURRENT_SOURCE_DIR}/../Drivers/x.c`.
	           sources += "\n    "+"${CMAKE_CURRENT_SOURCE_DIR}/../"+source.replace(" ", "\\ ");	
	        }
	       
	       // The strip runs over the whole accumulated string, not just the new line. With context
	       // CM7, the example above becomes `${CMAKE_CURRENT_SOURCE_DIR}/../Core/Src/main.c`.
	       // Sources under the excluded `../<context>/` subfolder named in the condition skip this
	       // step.
	       if(makefilePath.contains("/"+context) && !source.contains("../"+context+"/X-CUBE-AI")) {
				sources = sources.replace(Functions.getSeparator()+context+Functions.getSeparator(), "/");
	    	}
	        
		return sources;
	}
	

}
