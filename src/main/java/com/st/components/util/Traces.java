/*
 * Prints tagged trace lines to standard output, and each level is switched on by the MXTRACES
 * environment variable, which is read again on every call.
 */
package com.st.components.util;

public class Traces {
        
    public static void infoTrace(String trace)
    {
    	String traces = System.getenv("MXTRACES");
    	// "ALL" must match exactly, while a level name only has to appear somewhere in the value,
    	// so "INFO,ERROR" turns on exactly those two levels.
    	if (traces !=null && (traces.contentEquals("ALL") || traces.contains("INFO"))) {
    		System.out.println("[INFO] : "+trace);
    	}
    }
    
    public static void warningTrace(String trace)
    {
    	String traces = System.getenv("MXTRACES");
    	if (traces !=null && (traces.contentEquals("ALL") || traces.contains("WARNING"))) {
    		System.out.println("[WARNING] : "+trace);
    	}
    }
    
    public static void debugTrace(String trace)
    {
    	String traces = System.getenv("MXTRACES");
    	if (traces !=null && (traces.contentEquals("ALL") || traces.contains("DEBUG"))) {
    		System.out.println("[DEBUG] : "+trace);
    	}
    }
    
    public static void exceptionTrace(String trace)
    {
    	String traces = System.getenv("MXTRACES");
    	if (traces !=null && (traces.contentEquals("ALL") || traces.contains("EXCEPTION"))) {
    		System.out.println("[EXCEPTION] : "+trace);
    	}
    }
    
    public static void errorTrace(String trace)
    {
    	String traces = System.getenv("MXTRACES");
    	if (traces !=null && (traces.contentEquals("ALL") || traces.contains("ERROR"))) {
    		System.out.println("[ERROR] : "+trace);
    	}
    }
}
