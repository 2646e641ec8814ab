package generators;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GccClangLinkerTranslator {

    /**
     * Set by convert and read by step 5 to choose the .gnu.sgstubs header form. It is shared by
     * all calls, so a convert for one file must finish before another one starts.
     */
    private static String Linker_path;
    // --- Constants ---
    // Step 1
	 private static final String STACK_BLOCK_START_COMMENT_PATTERN = "/* Highest address of the user mode stack */";
	 private static final String ESTACK_DEFINITION_PATTERN = "_estack\\s*=";
	 private static final String MEMORY_START_MARKER = "MEMORY";
    // Step 2
	 private static final Pattern DATA_HEADER_DETECT_PATTERN = Pattern.compile("^(\\s*)(\\.data)(\\s*):(.*)$");
	 private static final Pattern EDATA_LINE_PATTERN = Pattern.compile("^(\\s*)_edata\\s*=\\s*\\.;.*$");
	 private static final Pattern SIMPLE_BSS_HEADER_PATTERN = Pattern.compile("^(\\s*)(\\.bss)(\\s*):(.*)$");
	 private static final Pattern SBSS_LINE_PATTERN = Pattern.compile("^(\\s*)_sbss\\s*=\\s*\\.;.*$");
	 // Pattern for the __bss_start__ symbol line
    private static final Pattern BSS_START_LINE_PATTERN = Pattern.compile("^(\\s*)__bss_start__\\s*=\\s*_sbss;.*$");
    // Pattern for the `. = ALIGN(4);` line *before* the .bss header
	 private static final Pattern PRE_BSS_ALIGN4_PATTERN = Pattern.compile("^\\s*\\.\\s*=\\s*ALIGN\\(\\s*4\\s*\\);\\s*$");
	 private static final Pattern EBSS_LINE_PATTERN = Pattern.compile("^(\\s*)_ebss\\s*=\\s*\\.;.*$");
	 private static final Pattern BSS_END_SYMBOL_PATTERN = Pattern.compile("^(\\s*)__bss_end__\\s*=\\s*_ebss;.*$");
	 private static final String BSS_ALIGN4_TARGET_STR = ". = ALIGN(4);";

	 private static final List<String> TDATA_BLOCK_LINES;
    static {
        List<String> tdata = new ArrayList<>();
        tdata.add("");
        tdata.add("  /* Initialized TLS data section */");
        tdata.add("  .tdata : ALIGN(4)");
        tdata.add("  {");
        tdata.add("    *(.tdata .tdata.* .gnu.linkonce.td.*)");
        tdata.add("    . = ALIGN(4);");
        // _edata now marks the end of .tdata. The original "_edata = .;" line inside .data is
        // removed by step 2 when it matches.
        tdata.add("    _edata = .;        /* define a global symbol at data end */");
        tdata.add("    PROVIDE(__data_end = .);");
        tdata.add("    PROVIDE(__tdata_end = .);");
        tdata.add("  } >RAM AT> FLASH");
        TDATA_BLOCK_LINES = Collections.unmodifiableList(tdata);
    }

    private static final List<String> TDATA_PROVIDE_LINES;
     static {
        List<String> tdataProv = new ArrayList<>();
        tdataProv.add("");
        tdataProv.add("  PROVIDE( __tdata_start = ADDR(.tdata) );");
        tdataProv.add("  PROVIDE( __tdata_size = __tdata_end - __tdata_start );");
        tdataProv.add("");
        tdataProv.add("  PROVIDE( __data_start = ADDR(.data) );");
        tdataProv.add("  PROVIDE( __data_size = __data_end - __data_start );");
        tdataProv.add("");
        tdataProv.add("  PROVIDE( __tdata_source = LOADADDR(.tdata) );");
        tdataProv.add("  PROVIDE( __tdata_source_end = LOADADDR(.tdata) + SIZEOF(.tdata) );");
        tdataProv.add("  PROVIDE( __tdata_source_size = __tdata_source_end - __tdata_source );");
        tdataProv.add("");
        tdataProv.add("  PROVIDE( __data_source = LOADADDR(.data) );");
        // The .data load image is made to end where the .tdata image ends. A single copy of
        // __data_source_size bytes from __data_source therefore also brings in the .tdata initial
        // values.
        tdataProv.add("  PROVIDE( __data_source_end = __tdata_source_end );");
        tdataProv.add("  PROVIDE( __data_source_size = __data_source_end - __data_source );");
        tdataProv.add(""); // Add trailing blank line for spacing
        TDATA_PROVIDE_LINES = Collections.unmodifiableList(tdataProv);
    }

    private static final List<String> TBSS_BLOCK_LINES;
     static {
        List<String> tbss = new ArrayList<>();
        tbss.add("  /* Uninitialized TLS data section */");
        // .tbss is NOLOAD and is inserted directly before .bss. After the pass, its "} >RAM" is
        // replaced by the region read from the .bss closing line.
        tbss.add("  .tbss (NOLOAD) : ALIGN(4)");
        tbss.add("  {");
        tbss.add("    _sbss = .;         /* define a global symbol at bss start */");
        tbss.add("    __bss_start__ = _sbss;");
        tbss.add("    *(.tbss .tbss.*)");
        tbss.add("    . = ALIGN(4);");
        tbss.add("    PROVIDE( __tbss_end = . );");
        tbss.add("  } >RAM");
        TBSS_BLOCK_LINES = Collections.unmodifiableList(tbss);
    }

    private static final List<String> TLS_PROVIDE_LINES;
     static {
        List<String> tlsProv = new ArrayList<>();
        tlsProv.add(""); // Add leading blank line for spacing
        tlsProv.add("  PROVIDE( __tbss_start = ADDR(.tbss) );");
        tlsProv.add("  PROVIDE( __tbss_size = __tbss_end - __tbss_start );");
        tlsProv.add("  PROVIDE( __tbss_offset = ADDR(.tbss) - ADDR(.tdata) );");
        tlsProv.add("");
        tlsProv.add("  PROVIDE( __tls_base = __tdata_start );");
        tlsProv.add("  PROVIDE( __tls_end = __tbss_end );");
        tlsProv.add("  PROVIDE( __tls_size = __tls_end - __tls_base );");
        tlsProv.add("  PROVIDE( __tls_align = MAX(ALIGNOF(.tdata), ALIGNOF(.tbss)) );");
        // Rounds the TLS size up to a multiple of the alignment, which must be a power of two.
        // Example: size 10 with align 8 gives 17 & ~7 = 16.
        tlsProv.add("  PROVIDE( __tls_size_align = (__tls_size + __tls_align - 1) & ~(__tls_align - 1) );");
        // At least 8 bytes on 32-bit and 16 on 64-bit, or the TLS alignment if that is larger.
        tlsProv.add("  PROVIDE( __arm32_tls_tcb_offset = MAX(8, __tls_align) );");
        tlsProv.add("  PROVIDE( __arm64_tls_tcb_offset = MAX(16, __tls_align) );");
        tlsProv.add(""); // Add trailing blank line for spacing
        TLS_PROVIDE_LINES = Collections.unmodifiableList(tlsProv);
    }

    private static final List<String> NON_TLS_BSS_PROVIDE_LINES;
     static {
         List<String> nonTlsProv = new ArrayList<>();
         nonTlsProv.add("  PROVIDE( __non_tls_bss_start = ADDR(.bss) );");
         nonTlsProv.add("");
         // __bss_start is tied to the start of .tbss, which this pass places directly before .bss.
         // So __bss_size spans the TLS bss and the regular bss as one range.
         nonTlsProv.add("  PROVIDE( __bss_start = __tbss_start );");
         nonTlsProv.add("  PROVIDE( __bss_size = __bss_end - __bss_start );");
         nonTlsProv.add(""); // Add trailing blank line for spacing
         NON_TLS_BSS_PROVIDE_LINES = Collections.unmodifiableList(nonTlsProv);
     }

    // Step 3

	//Pattern for user heap stack fixup
	private static final Pattern USER_HEAP_STACK_PATTERN = Pattern.compile("^(\\s*)(\\._user_heap_stack)(\\s*):(.*)$");
	/**
	 * "  ._user_heap_stack : {" becomes "  ._user_heap_stack (NOLOAD) : {". Whitespace before the
	 * colon is dropped.
	 */
	private static final String USER_HEAP_STACK_REPLACEMENT = "$1$2 (NOLOAD) :$4"; // $4 is rest of the line

    // Step 4
    private static final String DISCARD_START_MARKER = "/DISCARD/";
    /**
     * Library names may contain only letters, digits and underscores. "libstdc++.a" or "lib-x.a"
     * pass through unchanged.
     */
    private static final Pattern DISCARD_LIB_PATTERN = Pattern.compile("^(\\s*)(lib[a-zA-Z0-9_]+\\.a)(\\s*\\(\\s*\\*\\s*\\))$");
    /**
     * "    libc.a ( * )" becomes "    libc.a:* ( * )".
     */
    private static final String DISCARD_LIB_REPLACEMENT = "$1$2:*$3";

    // Step 5
    private static final Pattern SGSTUBS_HEADER_START_PATTERN = Pattern.compile("^(\\s*)(\\.gnu\\.sgstubs)(\\s*):(.*)$");
    /**
     * Case-insensitive and anchored at the end: the name only has to end in _NSC.
     */
    private static final Pattern ENDS_WITH_NSC_PATTERN = Pattern.compile(".*_NSC$", Pattern.CASE_INSENSITIVE);
    /**
     * Matches ALIGN with any number, not only 4.
     */
    private static final Pattern SGSTUBS_INTERNAL_ALIGN4_PATTERN = Pattern.compile("^\\s*\\.\\s*=\\s*ALIGN\\(\\s*\\d+\\s*\\);\\s*$");
    private static final Pattern SGSTUBS_KEEP_PATTERN = Pattern.compile("^\\s*\\*\\(\\s*\\.gnu\\.sgstubs\\*?\\s*\\).*$");
    private static final String SGSTUBS_NEW_ALIGN_LINE = ". = ALIGN(32);";
    private static final String SGSTUBS_NEW_FILL_LINE = "FILL(0x00);";


    // --- Main Conversion Method ---
    public static void convert(Path inputFile, Path outputFile) throws IOException {
    	Linker_path=String.valueOf(inputFile);
        System.out.println("Starting conversion for: " + inputFile);
        // readAllLines decodes as UTF-8 and throws on malformed bytes. Line separators are dropped
        // here, and Files.write adds the platform separator back.
        List<String> originalLines = Files.readAllLines(inputFile);
        // List to hold the lines at each stage of transformation
        List<String> currentLines = new ArrayList<>(originalLines); // Start with a copy

        // --- Step 1: Perform Memory/Stack Swap ---
        System.out.println("--- Running Step 1: Memory/Stack Swap ---");
        // Each step consumes the list returned by the previous step. Steps report problems on
        // stderr but always return a list, so the output is written even after errors.
        currentLines = performMemoryStackHeapSwap(currentLines); // Pass current lines

        System.out.println("\n--- Running Step 2: Data/BSS/TLS Transformation ---");
        currentLines = performBssTbssTransformation(currentLines); // Pass result of step 1

        System.out.println("\n--- Running Step 3: User Heap Stack Modification ---");
        currentLines = performUserHeapStackModification(currentLines); // Pass result of step 2

        System.out.println("\n--- Running Step 4: Discard Section Modification ---");
        currentLines = performDiscardModification(currentLines); // Pass result of step 3

        System.out.println("\n--- Running Step 5: Sgstubs Section Modification ---");
        currentLines = performSgstubsModification(currentLines); // Pass result of step 4


        // --- Write Final Output ---
        Files.write(outputFile, currentLines); // Write the final list
        System.out.println("\nSuccessfully converted '" + inputFile + "' to '" + outputFile + "' (Check warnings/errors above).");
    }

    // --- Step 1: Memory/Stack Swap ---
    private static List<String> performMemoryStackHeapSwap(List<String> originalLines) {
        int stackHeapDefinitionStartIndex = -1;
	     int memoryKeywordIndex = -1;
	     int memoryBlockStartIndex = -1;
	     int memoryBlockEndIndex = -1;
        boolean memoryFound = false;

        Pattern estackPattern = Pattern.compile(ESTACK_DEFINITION_PATTERN);
        int braceLevel = 0;
        boolean inMemoryBlock = false;
        boolean memoryKeywordFound = false;

        // Single pass to find the MEMORY block boundaries
        ListIterator<String> memIter = originalLines.listIterator();
        while (memIter.hasNext()) {
            int i = memIter.nextIndex();
            String line = memIter.next();
            String trimmedLine = line.trim();

            // Skip block comments
            if (trimmedLine.startsWith("/*")) {
                // Multi-line comment: consume lines until its end
                while (!trimmedLine.endsWith("*/") && memIter.hasNext()) {
                    line = memIter.next();
                    trimmedLine = line.trim();
                }
                continue;
            }
            if (trimmedLine.startsWith("//")) {
                continue; // Skip line comments
            }

            // Find the start (first line starting with "MEMORY") of the MEMORY block
            if (!memoryKeywordFound && trimmedLine.startsWith(MEMORY_START_MARKER)) {
                memoryKeywordIndex = i;
                memoryKeywordFound = true;
                inMemoryBlock = true;
                braceLevel += countOccurrences(line, '{');
                braceLevel -= countOccurrences(line, '}');
                // A '}' is required as well as level zero, so a bare "MEMORY" line with its brace
                // on the next line keeps scanning.
                if (braceLevel == 0 && line.contains("}")) { // Single line block
                    memoryBlockEndIndex = i;
                    inMemoryBlock = false;
                    memoryFound = true;
                    break; // Found all indices
                } else if (braceLevel < 0) {
                    System.err.println("ERROR Step 1: Unmatched '}' found on MEMORY start line " + (i + 1));
                    // Every parse failure in this step returns an unchanged copy, so later steps
                    // still receive the whole script.
                    return new ArrayList<>(originalLines); // Return original to prevent corruption
                }
                continue;
            }

            // Search forward for the matching closing brace if multi-line
            if (inMemoryBlock) {
                braceLevel += countOccurrences(line, '{');
                braceLevel -= countOccurrences(line, '}');
                if (braceLevel == 0 && line.contains("}")) {
                    memoryBlockEndIndex = i;
                    inMemoryBlock = false;
                    memoryFound = true;
                    break; // Found the end
                } else if (braceLevel < 0) {
                    System.err.println("ERROR Step 1: Unmatched '}' found while parsing MEMORY block near line " + (i + 1));
                    return new ArrayList<>(originalLines);
                }
            }
        }

        if (memoryKeywordFound && inMemoryBlock) {
            System.err.println("WARNING Step 1: Reached EOF while searching for end of MEMORY block starting near line " + (memoryKeywordIndex + 1));
            memoryFound = false;
        }

        if (!memoryFound) {
            if(memoryKeywordIndex != -1) System.err.println("WARNING Step 1: Could not reliably determine MEMORY block boundaries. Skipping swap.");
            return new ArrayList<>(originalLines); // Return original if MEMORY block not fully identified
        }

        // Find the Stack/Heap definition start above the MEMORY block
        for (int i = 0; i < memoryKeywordIndex; i++) {
             String line = originalLines.get(i);
             String trimmedLine = line.trim();
             boolean isComment = false;
              // Skip comments between start and MEMORY
              if(trimmedLine.startsWith("/*")) {
                  isComment = true;
                  if (trimmedLine.contains(STACK_BLOCK_START_COMMENT_PATTERN)) {
                       stackHeapDefinitionStartIndex = i;
                       break;
                   }
                   if(!trimmedLine.endsWith("*/")) {
                        int commentEndIdx = i + 1;
                        while(commentEndIdx < memoryKeywordIndex) {
                            if (originalLines.get(commentEndIdx).trim().endsWith("*/")) {
                                // Setting i to the comment's last line lets the loop's i++ resume
                                // on the line after it. If the comment never closes before MEMORY,
                                // i is set so that the loop ends.
                                i = commentEndIdx; break;
                            }
                            commentEndIdx++;
                        }
                        if(commentEndIdx == memoryKeywordIndex) i = commentEndIdx -1; // Adjust outer loop
                   }
              } else if (trimmedLine.startsWith("//")) { isComment = true; }

             if (!isComment) {
                  Matcher estackMatcher = estackPattern.matcher(trimmedLine);
                  if (estackMatcher.find()) {
                      stackHeapDefinitionStartIndex = i;
                      break;
                  }
             }
        }

        if (stackHeapDefinitionStartIndex == -1) {
            return new ArrayList<>(originalLines); // Return original if Stack/Heap definition wasn't found
        }

        // Adjust MEMORY block start index upwards to include preceding comments and blank lines
        memoryBlockStartIndex = memoryKeywordIndex;
        for (int i = memoryKeywordIndex -1; i >= stackHeapDefinitionStartIndex; i--) {
            String line = originalLines.get(i);
            String trimmedLine = line.trim();

            boolean isCommentOrBlank = trimmedLine.isEmpty() || trimmedLine.startsWith("//")
                    || trimmedLine.startsWith("/*");

            if (!isCommentOrBlank) {
                memoryBlockStartIndex = i + 1; // Found the last line that isn't a comment, start there
                break;
            } else {
                 // If it is a comment/blank, mark this as a potential start
                 memoryBlockStartIndex = i;
            }
        }


        // --- Perform Swap with List Operations ---
        List<String> blockA = originalLines.subList(0, stackHeapDefinitionStartIndex);
        List<String> blockB = originalLines.subList(stackHeapDefinitionStartIndex, memoryBlockStartIndex);
        List<String> blockC = originalLines.subList(memoryBlockStartIndex, memoryBlockEndIndex + 1); // MEMORY block
        List<String> blockD = originalLines.subList(memoryBlockEndIndex + 1, originalLines.size());

        List<String> outputLines = new ArrayList<>();
        outputLines.addAll(blockA);
        outputLines.addAll(blockC); // MEMORY block first
        outputLines.addAll(blockB); // Then Stack/Heap definition
        outputLines.addAll(blockD);

        return outputLines;
    }

    // Helper function to count braces easily
    private static int countOccurrences(String haystack, char needle) {
        int count = 0;
        for (int i = 0; i < haystack.length(); i++) {
            if (haystack.charAt(i) == needle) {
                count++;
            }
        }
        return count;
    }
	    // Extracts the trailing region specifier (e.g., ">RAM AT> FLASH")
	    private static String extractRegion(String line) {
            // Returns the text after the last '}': "  } >RAM AT> FLASH" gives ">RAM AT> FLASH".
            // With no '}', or nothing after it, ">RAM" is returned and a warning is printed.
            int lastBracePos = line.lastIndexOf('}');
            if (lastBracePos != -1 && lastBracePos < line.length() - 1) {
                return line.substring(lastBracePos + 1).trim();
            }
            System.err.println("WARNING Step 2 Helper: Could not extract region from line: '" + line + "'");
            return ">RAM"; // Return a default safe value
	    }


    // --- Step 2 Implementation (Processes the list after Step 1) ---
    private static List<String> performBssTbssTransformation(List<String> inputLines) {
        List<String> workingLines = new ArrayList<>(inputLines); // Work on a copy
        ListIterator<String> iterator = workingLines.listIterator();
        boolean errorOccurred = false; // Tracks if any processing error happened

        // Flags and state for .data section processing
        boolean inDataSection = false;
        boolean edataRemoved = false;
        boolean tdataInserted = false;
        int dataBraceLevel = 0;
        String dataIndentation = "  ";
        String dataRegion = null;

        // Flags and state for .bss section processing
        boolean inBssSection = false;
        boolean bssHeaderProcessed = false;
        boolean sbssSymbolRemoved = false;
        boolean bssStartSymbolRemoved = false;
        boolean bssEndSymbolRemoved = false;
        boolean nonTlsBssProvidesAdded = false;
        boolean tbssInserted = false;
        int bssBraceLevel = 0;
        String bssIndentation = "  ";
        String bssRegion = null;
        boolean preBssAlign4Removed = false; // Initialize flag
        boolean alignBeforeEbssHandled = false;

        int tbssClosingBraceIndex = -1; // Track where the .tbss block's closing brace is

        while (iterator.hasNext()) {
            int currentIndex = iterator.nextIndex();
            String line = iterator.next();
            String trimmedLine = line.trim();

            // --- Skip Comments ---
            if (trimmedLine.startsWith("/*")) {
                // Basic block comment skipping
                while (!trimmedLine.endsWith("*/") && iterator.hasNext()) {
                     line = iterator.next();  // Get next line
                     trimmedLine = line.trim();
                }
                continue; // Skip this comment line (and potentially following lines)
            } else if (trimmedLine.startsWith("//")) {
                continue; // Skip single line comment
            }

            Matcher preBssAlignMatcher = PRE_BSS_ALIGN4_PATTERN.matcher(trimmedLine);

            // Check for the specific `. = ALIGN(4);` line that appears *before* `.bss :`
            if (!preBssAlign4Removed && !bssHeaderProcessed && preBssAlignMatcher.matches()) {
                boolean bssIsNext = false;
                // Look ahead to see if `.bss :` follows (skipping empty lines/comments)
                for (int lookAheadIndex = currentIndex + 1; lookAheadIndex < workingLines.size(); lookAheadIndex++) {
                    String lookAheadTrimmed = workingLines.get(lookAheadIndex).trim();
                    if (lookAheadTrimmed.isEmpty() || lookAheadTrimmed.startsWith("//") || lookAheadTrimmed.startsWith("/*")) {
                        continue; // Skip blank/comment lines
                    }
                    // Found the next significant line
                    if (lookAheadTrimmed.startsWith(".bss ")) { // Check if it's the .bss header
                         bssIsNext = true;
                    }
                    break; // Stop looking ahead
                }

                // Remove the line *only if* .bss header follows it (possibly after blanks/comments)
                if (bssIsNext) {
                    iterator.remove(); //<<< REMOVES LINE BEFORE .BSS
                    preBssAlign4Removed = true;
                    continue; // Don't process further this line
                }
            }


            // --- Detect .data section start ---
            Matcher dataHeaderMatcher = DATA_HEADER_DETECT_PATTERN.matcher(line);
            if (!inDataSection && dataHeaderMatcher.matches()) {
                inDataSection = true;
                dataBraceLevel = 0;
                dataIndentation = dataHeaderMatcher.group(1);
                dataBraceLevel += countOccurrences(line, '{');
                dataBraceLevel -= countOccurrences(line, '}');

                 // Check for single line .data section: .data : { ... } >REGION
                 if (dataBraceLevel <= 0 && line.contains("}")) {
                        dataRegion = extractRegion(line);
                        Matcher edataMatcher = EDATA_LINE_PATTERN.matcher(line);
                        if (!edataRemoved && edataMatcher.matches()) { edataRemoved = true; }
                        // Insert .tdata block after this line
                        if (!tdataInserted) {
                            // The template's last line is cut after its '}' and given the .data
                            // region. This places .tdata in the same memory as .data, and with the
                            // same load region when one is given.
                            List<String> modifiedTdataLines = new ArrayList<>(TDATA_BLOCK_LINES);
                            String lastTdataLine = modifiedTdataLines.get(modifiedTdataLines.size() - 1);
                            int lastTdataBrace = lastTdataLine.lastIndexOf('}');
                            if (lastTdataBrace != -1) { modifiedTdataLines.set(modifiedTdataLines.size() - 1, lastTdataLine.substring(0, lastTdataBrace + 1) + " " + dataRegion); }
                            else { System.err.println("ERROR Step 2: Could not find '}' in default TDATA last line."); }
                            // iterator.add inserts after the current .data closing line, in order:
                            // the .tdata block and then its PROVIDE lines. The cursor ends after
                            // them, so they are not scanned again.
                            insertLinesWithIndentation(iterator, modifiedTdataLines, dataIndentation);
                            insertLinesWithIndentation(iterator, TDATA_PROVIDE_LINES, dataIndentation);
                            tdataInserted = true; // Mark as inserted
                        }
                        inDataSection = false; // Exit single-line data section state
                        continue; // Processed line, move to next
                 }
                 continue;
            }
            // --- Inside .data section ---
            else if (inDataSection) {
                 Matcher edataMatcher = EDATA_LINE_PATTERN.matcher(line);

                // Remove _edata line if not already removed
                if (!edataRemoved && edataMatcher.matches()) {
                    iterator.remove();
                    edataRemoved = true;
                    continue; // Line removed, move to next line
                }

                // Update brace level *before* checking for end of block
                int openingBraces = countOccurrences(line, '{'); // Get opening braces
                int closingBraces = countOccurrences(line, '}'); // Get closing braces

                dataBraceLevel += openingBraces;
                dataBraceLevel -= closingBraces;

	             boolean lineContainsClosingBrace = closingBraces > 0;
                boolean isEndOfSection = (dataBraceLevel <= 0 && lineContainsClosingBrace);

                if (isEndOfSection) {
                    // Found the closing brace for .data block which is in this line
                    dataRegion = extractRegion(line); // Extract region info

                    // Insert the .tdata block *after* the closing brace of .data
                    if (!tdataInserted) {
                         List<String> modifiedTdataLines = new ArrayList<>(TDATA_BLOCK_LINES);
                         String lastTdataLine = modifiedTdataLines.get(modifiedTdataLines.size() - 1);
                         int lastTdataBrace = lastTdataLine.lastIndexOf('}');
                         if (lastTdataBrace != -1) { modifiedTdataLines.set(modifiedTdataLines.size() - 1, lastTdataLine.substring(0, lastTdataBrace + 1) + " " + dataRegion); }
                         else { System.err.println("ERROR Step 2: Could not find '}' in default TDATA last line."); }
                         insertLinesWithIndentation(iterator, modifiedTdataLines, dataIndentation);
                         insertLinesWithIndentation(iterator, TDATA_PROVIDE_LINES, dataIndentation);
                         tdataInserted = true;
                    }

                    inDataSection = false; // Exit data section state
                } else if (dataBraceLevel < 0) {
                    System.err.println("ERROR Step 2: Unmatched '}' detected in .data section near index " + currentIndex);
                    errorOccurred = true;
                    inDataSection = false; // Give up on this section to avoid infinite loops/further errors
                }
                continue; // Line belongs to .data, move to next
            }

            // --- Detect .bss section header ---
             // Check specifically for lines that START a bss section header
             // This allows it to trigger even if previous sections had blank lines/comments
             if (!bssHeaderProcessed && !inBssSection && trimmedLine.startsWith(".bss ")) {
                 // Set indentation based on this line
                 bssIndentation = line.substring(0, line.indexOf(".bss"));

                 // <<< Insert *new* .tbss block *before* modifying .bss >>>
                 if (!tbssInserted) {
                     // Stepping back puts the cursor before the .bss line, so the adds below land
                     // above it. Lines added through the iterator end up behind the cursor and
                     // this loop never visits them. That is why the _sbss and __bss_start__ lines
                     // inside the new .tbss block survive the removal checks further down.
                     iterator.previous(); // Move iterator *before* the current .bss line
                     int insertionPoint = iterator.nextIndex(); // Position before current .bss line
                     // TBSS_BLOCK_LINES has nine lines and ends in "  } >RAM", so its closing
                     // brace sits at insertionPoint + 8. The index stays valid because every later
                     // insert or removal in this pass happens below it.
                     tbssClosingBraceIndex = insertionPoint + TBSS_BLOCK_LINES.size() - 1; // Index of the .tbss closing brace after insertion
                     insertLinesWithIndentation(iterator, TBSS_BLOCK_LINES, bssIndentation);
                     insertLinesWithIndentation(iterator, TLS_PROVIDE_LINES, bssIndentation);
                     // *** IMPORTANT: Step over the original .bss line again,
                     // so that iterator.set below replaces it ***
                     iterator.next(); // Move iterator past the .bss line after the inserted block
                     tbssInserted = true; // Mark as inserted
                 } else {
                     // This case should ideally not be reached if logic is correct
                     if (iterator.previousIndex() != currentIndex) {
                           while(iterator.previousIndex() > currentIndex) iterator.previous(); // Move back if needed
                           if(iterator.previousIndex() < currentIndex) iterator.next(); // Ensure we are *at or after* currentIndex
                       }
                 }

                 // Modify the .bss header line itself
                 Matcher simpleBssMatcher = SIMPLE_BSS_HEADER_PATTERN.matcher(line);
                 if (simpleBssMatcher.matches()) {
                     bssIndentation = simpleBssMatcher.group(1); // Get indentation
                     // "  .bss :" becomes "  .bss (NOLOAD) : ALIGN(4)", and "  .bss : {" becomes "
                     // .bss (NOLOAD) : ALIGN(4) {". Text after the colon that does not start with
                     // '{' is appended after ALIGN(4).
                     String modifiedBssHeader = bssIndentation + ".bss (NOLOAD) : ALIGN(4)";
                     String originalContentAfterColon = simpleBssMatcher.group(4).trim();
                     if (!originalContentAfterColon.isEmpty() && !originalContentAfterColon.startsWith("{")) {
                          modifiedBssHeader += " " + originalContentAfterColon;
                     }
                     if (line.contains("{")) { modifiedBssHeader += " {"; }

                     // Replace the line in the list at current iterator position
                     iterator.set(modifiedBssHeader);
                     // Level 0 means the next non-blank line must be exactly "{".
                     bssBraceLevel = line.contains("{") ? 1 : 0; // Start level if '{' on same line

                 } else {
                      // Fallback if pattern specifically fails
                     bssBraceLevel = line.contains("{") ? 1 : 0;
                 }
                 bssHeaderProcessed = true;
                 inBssSection = true;
                 continue; // Processed the header, move to next line
             }


             // --- Inside .bss section ---
             else if (inBssSection) { // Check inBssSection again
                 // Logic for handling brace on next line after header
                 if (bssBraceLevel == 0) { // Expecting the opening brace next
                     if (trimmedLine.equals("{")) {
                         bssBraceLevel = 1; // Found the opening brace
                         continue;
                     } else if (!trimmedLine.isEmpty()) {
                          System.err.println("WARNING Step 2: Unexpected content before '{' in .bss section at index " + currentIndex);
                          // Any other text ends .bss handling. No symbols are removed and no
                          // PROVIDE lines are added for that section.
                          inBssSection = false; // Assume section ended incorrectly
                     }
                     continue; // Skip empty lines before brace
                 }

                 // bssBraceLevel > 0, process lines within the .bss block
                 if (bssBraceLevel > 0) {
                     boolean removeThisLine = false;

                     // Check for symbols to remove (_sbss, __bss_start__, __bss_end__) - executed first
                     Matcher sbssMatcher = SBSS_LINE_PATTERN.matcher(line);
                     // _sbss and __bss_start__ are now defined at the top of .tbss. Only the first
                     // match of each is removed, and one line never counts for both.
                     if (!sbssSymbolRemoved && sbssMatcher.matches()) {
                         iterator.remove();
                         removeThisLine = true;
                         sbssSymbolRemoved = true;
                     }
                     Matcher bssStartMatcher = BSS_START_LINE_PATTERN.matcher(line);
                     if (!bssStartSymbolRemoved && !removeThisLine && bssStartMatcher.matches()) {
                         iterator.remove();
                         removeThisLine = true;
                         bssStartSymbolRemoved = true;
                     }
                     // __bss_end__ gives way to the PROVIDE( __bss_end = .) added before the closing brace.
                     if (!bssEndSymbolRemoved && !removeThisLine && BSS_END_SYMBOL_PATTERN.matcher(line).matches()) {
                         iterator.remove();
                         removeThisLine = true;
                         bssEndSymbolRemoved = true;
                     }

                     if (removeThisLine) {
                         continue; // Skip further checks if line was removed
                     }

                     // Update brace level
                     int bssOpeningBraces = countOccurrences(line, '{'); // Get opening braces
                     int bssClosingBraces = countOccurrences(line, '}'); // Get closing braces

                     bssBraceLevel += bssOpeningBraces;

                      Matcher ebssMatcher = EBSS_LINE_PATTERN.matcher(line);

                     // Only the first _ebss line gets the ALIGN(4) check. Braces on that line are
                     // still subtracted before moving on.
                     if (!alignBeforeEbssHandled && ebssMatcher.matches()) {
                         // previous() returns the _ebss line. The second previous() reads the line
                         // above it, and next() steps forward again, leaving the cursor just
                         // before _ebss. An add here therefore goes directly above _ebss, and the
                         // following next() steps past _ebss.
                         iterator.previous(); // Move back to check previous line
                         String prevLineContent = "";
                         int prevIndex = -1;
                         if(iterator.hasPrevious()) {
                              prevIndex = iterator.previousIndex();
                              prevLineContent = iterator.previous();
                              iterator.next(); // Move back forward, just before the _ebss line
                         }

                         // Only the list entry directly above _ebss is checked. An ALIGN(4)
                         // separated from it by a blank or comment line still gets a second one
                         // inserted.
                         if(prevIndex != -1 && prevLineContent.trim().equals(BSS_ALIGN4_TARGET_STR)) {
                              // Found the correct ALIGN(4), already handled. Do nothing.
                         } else {
                              String ebssIndentationStr = ebssMatcher.group(1); // _ebss indentation
                              String alignLineToInsert = ebssIndentationStr + "  " + BSS_ALIGN4_TARGET_STR; // Indent +2
                              iterator.add(alignLineToInsert); // <<< INSERTS MISSING LINE BEFORE _EBSS
                         }
                         iterator.next(); // Move past the _ebss line
                         alignBeforeEbssHandled = true;
                         bssBraceLevel -= bssClosingBraces; // Account for braces on this line
                         continue; // Skip normal processing for this line
                     }

                     // Update brace level after handling _ebss or for other lines
                     bssBraceLevel -= bssClosingBraces;
                     boolean lineContainsBssClosingBrace = bssClosingBraces > 0;
                     boolean isEndOfBssSection = (bssBraceLevel <= 0 && lineContainsBssClosingBrace);

                     if (isEndOfBssSection) { // Detect end of the .bss section
                          bssRegion = extractRegion(line);

                          // Add the __bss_end symbol *before* the final closing brace line
                          if (!nonTlsBssProvidesAdded) {
                               String bssEndProvideLine = bssIndentation + "    PROVIDE( __bss_end = .);";
                               // previous() returns the closing-brace line, so the add puts the
                               // __bss_end PROVIDE just inside the brace. next() then returns the
                               // brace line again, and the NON_TLS lines go directly after it.
                               iterator.previous(); // Position before the closing brace line of .bss
                               iterator.add(bssEndProvideLine);
                               iterator.next(); // Position after the closing brace line

                               // Add the non-TLS provide block lines *after* the closing brace line
                               insertLinesWithIndentation(iterator, NON_TLS_BSS_PROVIDE_LINES, bssIndentation);
                               // Iterator is now positioned after the inserted NON_TLS lines

                               nonTlsBssProvidesAdded = true;
                          }
                          inBssSection = false; // Exit .bss section state
                     } else if (bssBraceLevel < 0) {
                          System.err.println("ERROR Step 2: Unmatched '}' detected in .bss section near index " + currentIndex);
                          errorOccurred = true;
                          inBssSection = false;
                     }
                 }
             }
        } // End while loop

        // --- Post-processing: Update the .tbss region ---
        if (tbssClosingBraceIndex != -1 && bssRegion != null && !bssRegion.isEmpty()) {
            if (tbssClosingBraceIndex >= 0 && tbssClosingBraceIndex < workingLines.size()) {
                String originalTbssClosingLine = workingLines.get(tbssClosingBraceIndex);
                String indentation = "";
                int firstNonSpace = 0;
                while (firstNonSpace < originalTbssClosingLine.length() && Character.isWhitespace(originalTbssClosingLine.charAt(firstNonSpace))) { firstNonSpace++; }
                indentation = originalTbssClosingLine.substring(0, firstNonSpace);
                String updatedTbssClosingLine = indentation + "} " + bssRegion;
                workingLines.set(tbssClosingBraceIndex, updatedTbssClosingLine);
            } else {
                System.err.println("ERROR Step 2: Calculated tbssClosingBraceIndex (" + tbssClosingBraceIndex + ") is out of bounds for workingLines (size: " + workingLines.size() + "). Cannot update .tbss region.");
                errorOccurred = true;
            }
        } else if (tbssInserted && (bssRegion == null || bssRegion.isEmpty())) {
             System.err.println("WARNING Step 2: Inserted .tbss but could not determine region for .bss. .tbss region remains default.");
        } else if (tbssInserted && tbssClosingBraceIndex == -1){
             System.err.println("ERROR Step 2: Inserted .tbss but failed to record its closing brace index. Cannot update .tbss region.");
             errorOccurred = true;
        }

        // Final Warnings
        if (inDataSection) System.err.println("WARNING Step 2: Reached end of file while still processing .data section (brace level: " + dataBraceLevel + ").");
        if (inBssSection) System.err.println("WARNING Step 2: Reached end of file while still processing .bss section (brace level: " + bssBraceLevel + ").");
        if (tdataInserted && !edataRemoved) System.err.println("WARNING Step 2: Added .tdata block but did not find/remove original '_edata = .;' line.");
        if (tbssInserted && (!sbssSymbolRemoved || !bssStartSymbolRemoved)) System.err.println("WARNING Step 2: Added .tbss block but did not find/remove original '_sbss' or '__bss_start__' lines.");
        if (bssHeaderProcessed && !bssEndSymbolRemoved && workingLines.stream().anyMatch(l -> BSS_END_SYMBOL_PATTERN.matcher(l).matches())) {
            System.err.println("WARNING Step 2: Processed .bss section but did not remove the original '__bss_end__ = _ebss;' line.");
        }
        if(errorOccurred) System.err.println("WARNING Step 2: Errors occurred during processing. Output script may be incorrect.");


        return workingLines; // Return the modified list
    }

    // Helper to insert lines using ListIterator
    private static void insertLinesWithIndentation(ListIterator<String> iterator, List<String> linesToInsert, String indentation) {
         for (String line : linesToInsert) {
            iterator.add(line);
        }
    }

    private static List<String> performUserHeapStackModification(List<String> inputLines) {
        List<String> outputLines = new ArrayList<>();
        boolean modified = false;
        boolean sectionFound = false;
        int lineNum = 0;

        for (String line : inputLines) {
            lineNum++;
            Matcher matcher = USER_HEAP_STACK_PATTERN.matcher(line);
            boolean matches = matcher.matches();
            if (matches) {
                sectionFound = true;
            }

             // Check if NOLOAD is missing (case-insensitive)
            if (matches && !line.toLowerCase().contains("(noload)")) {
                String modifiedLine = matcher.replaceAll(USER_HEAP_STACK_REPLACEMENT);
                outputLines.add(modifiedLine);
                modified = true;
            } else {
                outputLines.add(line); // Add the original line if no changes needed
            }
        }

        if (!sectionFound) {
             System.err.println("WARNING Step 3: '._user_heap_stack :' section definition pattern not found.");
        }

        return outputLines; // Return the potentially modified lines
    }

    // --- Step 4 Implementation ---
    private static List<String> performDiscardModification(List<String> inputLines) {
        List<String> outputLines = new ArrayList<>();
        boolean inDiscardSection = false;
        int discardBraceLevel = 0;
        int modifiedCount = 0;
        int lineNum = 0; // For error reporting
        String processedLine = null;
        boolean sectionHeaderFound = false; // Flag to track if header was ever detected

        ListIterator<String> iterator = inputLines.listIterator();

        while (iterator.hasNext()) {
            lineNum = iterator.nextIndex() + 1; // Line number (approximate, counts iterator advances)
            String line = iterator.next();
            String trimmedLine = line.trim();
            processedLine = line; // Default to unchanged line

            // --- Skip Comments and Copy Them ---
            if (trimmedLine.startsWith("/*")) {
                 outputLines.add(processedLine); // Add comment line as is
                 while (!trimmedLine.endsWith("*/") && iterator.hasNext()) {
                     line = iterator.next(); // Read ahead
                     trimmedLine = line.trim();
                     outputLines.add(line); // Add the *next* line
                 }
                 continue; // Continue main loop (which has now advanced the iterator past the comment)
            } else if (trimmedLine.startsWith("//")) {
                 outputLines.add(processedLine); // Add comment line as is
                 continue; // Continue main loop
            }
            // --- End Comment Skipping ---


            // --- Detect /DISCARD/ section start ---
            if (!inDiscardSection && trimmedLine.startsWith(DISCARD_START_MARKER)) {
                sectionHeaderFound = true; // Mark that we found the section header
                 inDiscardSection = true;
                 discardBraceLevel = 0;

                 // Count braces on the *first* line of the section
                 if (line.contains("{")) {
                     discardBraceLevel++;
                 }
                 if (line.contains("}") && discardBraceLevel > 0) {
                     discardBraceLevel--;
                 }
                 if (discardBraceLevel == 0 && line.contains("}")) {
                     inDiscardSection = false; // Single-line /DISCARD/ section
                 }
            }

             // --- Process lines *within* the /DISCARD/ section ---
             else if (inDiscardSection) {
                 // Update brace level based on the current line
                 if (line.contains("{")) {
                     discardBraceLevel++;
                 }
                 if (line.contains("}")) {
                     discardBraceLevel--;
                 }

                // Apply library modification pattern while inside the section
                if (discardBraceLevel > 0 || (line.contains("{") && line.contains("}"))) {
                    Matcher matcher = DISCARD_LIB_PATTERN.matcher(line);
                    if (matcher.matches()) {
                         processedLine = matcher.replaceAll(DISCARD_LIB_REPLACEMENT);
                         if (!processedLine.equals(line)) { // Compare modified with original
                             modifiedCount++;
                         }
                     }
                }

                 // Check for the end of the /DISCARD/ block
                 if (discardBraceLevel <= 0 && line.contains("}")) {
                     inDiscardSection = false;
                 } else if (discardBraceLevel < 0) {
                     System.err.println("ERROR Step 4: Unmatched '}' detected in /DISCARD/ section near line " + lineNum);
                     inDiscardSection = false; // Error, stop processing
                 }
            }

             // Add the (potentially modified, or original if not in section/not matching) line to output
             outputLines.add(processedLine);

        } // End while loop

        if (inDiscardSection) { // Should not happen if brace counting is correct and section ends
             System.err.println("Warning Step 4: Reached end of file while processing /DISCARD/ section.");
        }

        return outputLines;
    }

    // --- Step 5 Implementation ---
    private static List<String> performSgstubsModification(List<String> inputLines) {
        List<String> outputLines = new ArrayList<>();
        ListIterator<String> iterator = new ArrayList<>(inputLines).listIterator(); // Iterate over a copy

        boolean lookingForHeader = true;
        boolean bufferingSection = false;

        List<String> sgstubsBuffer = new ArrayList<>();
        String sgstubsHeaderLine = null;
        String sgstubsIndentation = "  "; // Default indentation
        final String gcc_linker=Linker_path;
		  boolean foundBlockHeader  = false;
        int lineNum = 0; // For error reporting
        boolean errorOccurred = false;

        while (iterator.hasNext()) {
            lineNum = iterator.nextIndex() + 1;
            String line = iterator.next();
            String trimmedLine = line.trim();
            boolean isComment = false;

            // --- Skip Comments ---
            if (trimmedLine.startsWith("/*")) {
                isComment = true;
                // Only add comments to output if we are *not* currently buffering
                 // something inside the target block. Otherwise, add to buffer.
                 if (!bufferingSection) {
                     outputLines.add(line);
                 } else {
                     sgstubsBuffer.add(line);
                 }
                while (!trimmedLine.endsWith("*/") && iterator.hasNext()) {
                    line = iterator.next();
                    trimmedLine = line.trim();
                     if (!bufferingSection) {
                         outputLines.add(line);
                     } else {
                         sgstubsBuffer.add(line);
                     }
                }
                 if (isComment) continue; // Move past processed comment lines
            } else if (trimmedLine.startsWith("//")) {
                isComment = true;
                 if (!bufferingSection) {
                     outputLines.add(line);
                 } else {
                     sgstubsBuffer.add(line);
                 }
            }

            if(isComment) continue; // Skip to next line

            // --- State Machine Logic ---
            if (lookingForHeader) {
                Matcher headerMatcher = SGSTUBS_HEADER_START_PATTERN.matcher(line);
                if (headerMatcher.matches()) {
                     foundBlockHeader = true;
                    lookingForHeader = false;
                    bufferingSection = true;
                    sgstubsHeaderLine = line; // Store original header line
                    sgstubsIndentation = headerMatcher.group(1);
                    sgstubsBuffer.clear(); // Prepare to buffer the section's content
                } else {
                    outputLines.add(line); // Not the header, just copy
                }
            } else if (bufferingSection) { // We are buffering the content of the block after the header
                 sgstubsBuffer.add(line);

                 // The section ends at the first buffered line containing '}'. There is no brace
                 // counting, so any '}' inside .gnu.sgstubs closes it.
                 if (line.contains("}")) { // Found the end of the section
                     bufferingSection = false; // Stop buffering, process it now

                     // --- Determine Target Suffix ---
                     String sectionTargetSuffix = "";
                     boolean targetIsNSC = false;
                     int bracePos = line.lastIndexOf('}');
                     if (bracePos != -1 && bracePos < line.length() - 1) {
                         sectionTargetSuffix = line.substring(bracePos + 1).trim();
                         if (!sectionTargetSuffix.startsWith(">")) {
                              System.err.println("WARNING Step 5: Closing brace line " + lineNum + " suffix doesn't start with '>': '" + sectionTargetSuffix + "'. Assuming empty target.");
                              sectionTargetSuffix = "";
                         } else {
                              // Extract name, dropping anything after a colon
                              String tempTarget = sectionTargetSuffix.substring(1).trim();
                              // "} >ROM_NSC" gives target "ROM_NSC" and NSC true. Text after a
                              // colon is ignored and the test is case-insensitive, so "> rom_nsc
                              // :text" also counts.
                              String targetNameOnly = tempTarget.split("\\s*:")[0].trim();
                              targetIsNSC = ENDS_WITH_NSC_PATTERN.matcher(targetNameOnly).matches();
                         }
                     } else {
                         System.err.println("WARNING Step 5: Closing brace line " + lineNum + " doesn't seem to have a target suffix after '}'.");
                         sectionTargetSuffix = ""; // Default if nothing after '}'
                     }
                     // --- End Determine Target Suffix ---


                      // Process the buffered section content
                     try {
                         // Pass necessary info to the processing helper
                         List<String> processedLines = processSgstubsBuffer(
                                 sgstubsHeaderLine,
                                 sgstubsBuffer, // Buffer includes inner lines and closing brace line
                                 sgstubsIndentation,
                                 sectionTargetSuffix,
                                 targetIsNSC,
                                 gcc_linker
                         );
                         outputLines.addAll(processedLines);
                     } catch (Exception e) {
                         System.err.println("ERROR Step 5: Exception while processing sgstubs buffer for section ending near line " + lineNum + ": " + e.getMessage());
                         errorOccurred = true;
                          // Add original buffered lines as fallback to avoid losing content
                          outputLines.add(sgstubsHeaderLine); // Original header
                          outputLines.addAll(sgstubsBuffer); // Original content including brace
                     }

                     // Reset state for next potential block
                     lookingForHeader = true;
                     sgstubsHeaderLine = null;
                     sgstubsBuffer.clear();
                 }

            } else { // Not looking for header, not buffering -> copy through
                 outputLines.add(line);
            }
        } // End while loop


        // At end of input the buffer is processed with no target and as non-NSC. Its last line is
        // still treated as the closing line and replaced by "} ".
        if (bufferingSection) { // Check if loop ended while still buffering
             System.err.println("WARNING Step 5: Reached end of file while processing .gnu.sgstubs section (closing brace '}' not found). Processing with default assumptions (not NSC target).");
             errorOccurred = true;
              // Attempt to process what was buffered as best as possible
              try {
                 List<String> processedLines = processSgstubsBuffer(
                         sgstubsHeaderLine,
                         sgstubsBuffer,
                         sgstubsIndentation,
                         "", // Assume no target
                         false, // Assume not NSC
                         gcc_linker
                 );
                 outputLines.addAll(processedLines);
              } catch (Exception e) {
                  System.err.println("ERROR Step 5: Exception while processing incomplete sgstubs buffer at EOF: " + e.getMessage());
                  if (sgstubsHeaderLine != null) {
                      outputLines.add(sgstubsHeaderLine); // Fallback
                  }
                  outputLines.addAll(sgstubsBuffer);
              }
        }

         if (errorOccurred) {
             System.err.println("WARNING Step 5: Errors occurred during .gnu.sgstubs processing. Output script may be incorrect.");
         }
         if (!foundBlockHeader && inputLines.stream().anyMatch(l -> l.contains(".gnu.sgstubs"))) {
              System.err.println("WARNING Step 5: '.gnu.sgstubs' was mentioned in input but header pattern did not match.");
         }


        return outputLines;
    }

    // Helper process buffered lines
    private static List<String> processSgstubsBuffer(String originalHeaderLine, List<String> buffer, String indentation, String targetSuffix, boolean isNSCTarget,String linker_path) {
        List<String> processedLines = new ArrayList<>();
        if (originalHeaderLine == null) { // Safety check
            System.err.println("ERROR Step 5 Helper: Received null header line.");
            processedLines.addAll(buffer); // Add buffer content anyway
            return processedLines;
        }


        // 1. Process Header Line (keeps original content after ':')
        // Example: '.gnu.sgstubs : {' -> need 'ORIGIN(TARGET) :' or 'ALIGN(32) :'
        int colonPos = originalHeaderLine.indexOf(':');
        String headerContentAfterColon = (colonPos != -1 && colonPos < originalHeaderLine.length() - 1)
                ? originalHeaderLine.substring(colonPos + 1).trim()
                : ""; // Content after colon, e.g., '{'
        // Ensure header content is just the part after ':' without a '{'
        headerContentAfterColon = headerContentAfterColon.replace("{", "").trim(); // Remove brace if present on header line

		  String finalHeaderLine;

		  // NSC target gives ".gnu.sgstubs ORIGIN(name) :". An input path containing "_fsbl.ld"
		  // gives ".gnu.sgstubs :". Anything else gives ".gnu.sgstubs ALIGN(32) :". Text after the
		  // original colon, minus '{', follows the new colon.
		  if(isNSCTarget && !targetSuffix.isEmpty()) {

			  String targetName = targetSuffix.substring(1).trim().split("\\s*:")[0].trim();
            finalHeaderLine = indentation + ".gnu.sgstubs ORIGIN(" + targetName + ") :" +
                              (headerContentAfterColon.isEmpty() ? "" : " " + headerContentAfterColon);
		  } else if(linker_path.contains("_fsbl.ld") ) { //checks for fsbl linker file
			  finalHeaderLine = indentation + ".gnu.sgstubs :" +
                              (headerContentAfterColon.isEmpty() ? "" : " " + headerContentAfterColon);
		  } else {
			   finalHeaderLine = indentation + ".gnu.sgstubs ALIGN(32) :" +
                            (headerContentAfterColon.isEmpty() ? "" : " " + headerContentAfterColon);
		  }

          processedLines.add(finalHeaderLine + (originalHeaderLine.indexOf('{', colonPos + 1) != -1 ? " {" : ""));

        // 2. Process Buffer Content (Inner lines + closing brace line)
        boolean firstAlignProcessed = false;
        boolean keepFound = false;
        boolean replacementDone = false;
        String closingBraceLineFromBuffer = null;

        if (buffer.isEmpty()) {
             System.err.println("ERROR Step 5 Helper: Buffer is empty, cannot process.");
             return processedLines; // Cannot process empty buffer
        }

         // Process buffer lines individually, skipping the last line (the original '}')
         closingBraceLineFromBuffer = buffer.get(buffer.size() - 1);

        for (int i = 0; i < buffer.size() - 1; i++) { // Iterate up to but *NOT* including the last line (which has the closing brace)
             String line = buffer.get(i);
             String trimmedLine = line.trim();

             // Check for comments first, copy them directly
             if (trimmedLine.startsWith("/*") || trimmedLine.startsWith("//")) {
                  processedLines.add(line);
                  continue;
             }

             // Check if it's the opening brace line
              if (trimmedLine.equals("{")) {
                   processedLines.add(line); // Add it back exactly as it was
                   continue;
              }

             // Match content lines
             Matcher align4Matcher = SGSTUBS_INTERNAL_ALIGN4_PATTERN.matcher(trimmedLine);
             // SGSTUBS_KEEP_PATTERN matches bare "*(.gnu.sgstubs)" or "*(.gnu.sgstubs*)" lines,
             // not a KEEP(...) wrapper.
             Matcher keepMatcher = SGSTUBS_KEEP_PATTERN.matcher(trimmedLine);

             // The first ALIGN line is always dropped, NSC or not. This test runs before the
             // stubs-line test, so if the first ALIGN comes after "*(.gnu.sgstubs*)", it is
             // dropped and a second ALIGN is needed for the replacement.
             if (align4Matcher.matches() && !firstAlignProcessed) {
                 // Remove the first ALIGN
                 firstAlignProcessed = true;
                 // Skip adding this line to processedLines
             } else if (keepMatcher.matches()) {
                 // Found KEEP line
                  processedLines.add(line); // Add KEEP line unchanged
                  keepFound = true;
             } else if (align4Matcher.matches() && keepFound && !replacementDone) {
                 // Found ALIGN after KEEP, replace it - Use original indentation of this line
                 String innerIndentation = line.substring(0, line.indexOf("."));
                 String newAlignLine = innerIndentation + SGSTUBS_NEW_ALIGN_LINE;
                 String newFillLine = innerIndentation + SGSTUBS_NEW_FILL_LINE;
                 processedLines.add(newAlignLine);
                 processedLines.add(newFillLine);
                 replacementDone = true;
             } else if (align4Matcher.matches() && keepFound && replacementDone) {
                  // Further ALIGN after the replacement is dropped
                   System.err.println("WARNING Step 5 Helper: Ignoring unexpected second ALIGN(4) after KEEP pattern: " + trimmedLine);
             }
             else {
                 // Copy any other line unchanged
                  processedLines.add(line);
             }
        }

        // 3. Add the final closing brace line with the correct target suffix, using the header indentation
        processedLines.add(indentation + "} " + targetSuffix);

         // Post-processing Warnings
         if (keepFound && !replacementDone) {
             System.err.println("WARNING Step 5 Helper: Found KEEP pattern but did not find subsequent '. = ALIGN(4);' to replace.");
         }
         if (!firstAlignProcessed) {
              // Check if an ALIGN existed before KEEP
              boolean hadFirstAlign = false;
              boolean keepEncountered = false;
              for (String bufLine : buffer) {
                  if (SGSTUBS_KEEP_PATTERN.matcher(bufLine.trim()).matches()) keepEncountered = true;
                  if (!keepEncountered && SGSTUBS_INTERNAL_ALIGN4_PATTERN.matcher(bufLine.trim()).matches()) {
                      hadFirstAlign = true; break;
                  }
              }
              if(isNSCTarget && hadFirstAlign) {
                  System.err.println("WARNING Step 5 Helper: Target was NSC type, expected to remove first ALIGN(4), but none was processed/removed.");
              }
               if(!isNSCTarget && hadFirstAlign) {
                  System.err.println("WARNING Step 5 Helper: Target was not NSC type, expected to keep first ALIGN(4), but none was processed/kept.");
              }
         }

        return processedLines;
    }



    // --- Main Method ---
    public static void main(String[] args) {
        if (args.length != 2) {
            System.err.println("Usage: java generators.GccClangLinkerTranslator <input_gcc_linker_script> <output_clang_linker_script>");
            System.exit(1);
        }
        Path inputPath = Paths.get(args[0]);
        // The output path is not checked. Files.write in convert creates it or overwrites an
        // existing file.
        Path outputPath = Paths.get(args[1]);

        // Basic Path Validation
        if (!Files.exists(inputPath)) { System.err.println("Error: Input file not found: " + inputPath.toAbsolutePath()); System.exit(1); }
        if (!Files.isReadable(inputPath)) { System.err.println("Error: Input file not readable: " + inputPath.toAbsolutePath()); System.exit(1); }
        if (Files.isDirectory(inputPath)) { System.err.println("Error: Input path is a directory: " + inputPath.toAbsolutePath()); System.exit(1); }

        try {
            convert(inputPath, outputPath); // Call main conversion logic
        } catch (IOException e) {
            System.err.println("\n---\nFATAL ERROR: I/O exception during file processing:\n" + e.getMessage());
            System.exit(1);
        } catch (Exception e) { // Catch unexpected runtime errors
             System.err.println("\n---\nFATAL ERROR: An unexpected runtime error occurred:");
             e.printStackTrace();
             System.exit(1);
        }
        System.out.println("\nConversion process finished.");
    }
}
