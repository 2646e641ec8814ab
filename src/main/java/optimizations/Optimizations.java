package optimizations;

import java.util.Vector;

/**
 * The optimization settings of the destination toolchains for an optimization code of the
 * project model, as the parsers give it: "0" none, "1" low, "2" medium, "3" high (balanced),
 * "4" high for size, "5" high for speed (IAR's level 0 to 2, or level 3 plus its strategy), and
 * "6" the default of a new project, optimized for debugging.
 */
public final class Optimizations {

    private Optimizations() {
    }

    /**
     * The IAR ICCARM options for a code: [CCOptLevel, CCOptStrategy] (0 balanced, 1 size,
     * 2 speed); null for an unknown code, which leaves the project as it is.
     */
    public static Vector<String> setIAROptimization(String code) {
        String[] values;
        switch (code) {
            case "0": values = new String[] {"0", "0"}; break;
            case "1": values = new String[] {"1", "0"}; break;
            case "2": values = new String[] {"2", "0"}; break;
            case "3": values = new String[] {"3", "0"}; break;
            case "4": values = new String[] {"3", "1"}; break;
            case "5": values = new String[] {"3", "2"}; break;
            case "6": values = new String[] {"1", "0"}; break;
            default: return null;
        }
        Vector<String> options = new Vector<>();
        for (String value : values)
            options.add(value);
        return options;
    }

    /** The GCC flag for the Makefile OPT variable; "" for an unknown code, which keeps the current one. */
    public static String setMakefileOptimization(String code) {
        switch (code) {
            case "0": return "-O0";
            case "1": return "-O1";
            case "2": return "-O2";
            case "3": return "-O3";
            case "4": return "-Os";
            case "5": return "-O3";
            case "6": return "-Og";
            default: return "";
        }
    }

    /**
     * The last part of the SW4STM32 optimization level value, after
     * "fr.ac6.managedbuild.gnu.c.optimization.level." (or ".cpp."); "none" for an unknown code.
     */
    public static String setSW4STM32Optimization(String code) {
        switch (code) {
            case "1": return "optimize";
            case "2": return "more";
            case "3": return "most";
            case "4": return "size";
            case "5": return "most";
            default: return "none";
        }
    }
}
