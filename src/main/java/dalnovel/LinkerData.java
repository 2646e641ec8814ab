package dalnovel;

import java.util.LinkedHashMap;
import java.util.Vector;

/**
 * What Linker reads back from its temporary LinkerData XML, for the GCC, IAR and Keil writers. One
 * instance per generation: Linker fills it once and nothing clears it. The maps keep insertion
 * order, which is the order the writers print regions and placements in.
 */
public class LinkerData {

    /**
     * Region name to [access, start, size], followed by "true" when the region is a default one
     * and by another "true" when it holds the ThreadX free memory.
     */
    public LinkedHashMap<String, Vector<String>> memoryRegions = new LinkedHashMap<>();

    /** Start of the region holding the .intvec section; null when there is none. */
    public String int_vec_start;

    /** Inclusive end of that region, as "0x" and upper-case hex digits. */
    public String int_vec_end;

    /** Size given to the .heap section. */
    public String heap_size;

    /** Size given to the .stack section. */
    public String stack_size;

    /** Region name to the toolchain's placement lines for the sections placed in it. */
    public LinkedHashMap<String, Vector<String>> section_placements = new LinkedHashMap<>();

    /**
     * Load region to the execution regions placed in it. A list made for a load_from attribute
     * starts with the load region's own name.
     */
    public LinkedHashMap<String, Vector<String>> loadRegion_executionRegions = new LinkedHashMap<>();

    public LinkedHashMap<String, Vector<String>> getMemoryRegions() {
        return memoryRegions;
    }

    public String getInt_vec_start() {
        return int_vec_start;
    }

    public String getHeap_size() {
        return heap_size;
    }

    public String getStack_size() {
        return stack_size;
    }
}
