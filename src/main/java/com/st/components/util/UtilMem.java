/*
 * Reports JVM memory figures: raw heap byte counts from the Runtime, per-pool usage percentages
 * from the memory MXBeans, and total collection time. It also builds a timestamped label that
 * names the first stack frame outside a given class.
 */
package com.st.components.util;

import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryPoolMXBean;
import java.lang.management.MemoryType;
import java.lang.management.MemoryUsage;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 *
 * Utility methods for access to JVM memory and GC methods
 *
 */
public final class UtilMem
{

    static final Logger LOGGER = LogManager.getLogger();

    private UtilMem()
    {
        // don't allow public instances
    }

    
    /**
     * Every heap figure below is derived from this one shared Runtime.
     */
    private static final Runtime s_runtime = Runtime.getRuntime();


    
    public static long getFreeHeapMemory()
    {
        return s_runtime.freeMemory();
    }

    public static long getTotalHeapMemory()
    {
        return s_runtime.totalMemory();
    }

    public static long getUsedHeapMemory()
    {
        // Used memory is what the JVM has reserved minus what is still free inside it, e.g. 256 MB
        // total with 64 MB free gives 192 MB.
        return s_runtime.totalMemory() - s_runtime.freeMemory();
    }

    public static void printUsedHeapMemory(final String text)
    {
        LOGGER.info(text + " Used Memory: " + getUsedHeapMemory() + " Bytes" +" ("+getTotalHeapMemory() + ")");
        
    }

    public static void runGC()
    {
        // intentionally does nothing
    }

    private static void _runGC()
    {
        // Collection repeats while each pass still lowers used memory, and stops once usage no
        // longer falls or after 500 passes; B starts at the maximum, so the first pass always
        // runs.
        long A = getUsedHeapMemory();
        long B = Long.MAX_VALUE;
    
        for (int i=0; A < B && i < 500 ; ++i)
        {
           s_runtime.runFinalization();
           s_runtime.gc();
           Thread.currentThread().yield();
           B = A;
           A = getUsedHeapMemory();
        }
    } 

    public static String getCaller(String name) {
    	StackTraceElement elem = null;
    	// Index 2 skips getStackTrace and this method, so the scan starts at the caller and moves
    	// outward until it reaches a frame whose class is not name.
    	int i = 2;
    	while (elem == null || elem.getClassName().equals(name)) {
    		elem = Thread.currentThread().getStackTrace()[i];
    		i++;
    	}
    	elem = Thread.currentThread().getStackTrace()[i-1];
    	if (elem!=null) {
    		return System.currentTimeMillis()+" "+elem.getClassName()+"."+elem.getMethodName();
    	}
    	
    	return "Class not found";
    }
    
	/*
	 * usage of each heap memory pool, as percentages
	 */
    public static String MemoryStatus() {
    	StringBuffer sb = new StringBuffer();
        for (MemoryPoolMXBean pool : ManagementFactory.getMemoryPoolMXBeans()) {
            if (pool.getType().equals(MemoryType.HEAP)) {
            	// th gives the collection-usage threshold as a share of the pool maximum, e.g. a
            	// 30 MB threshold on a 120 MB pool prints 25%; a pool with no defined maximum
            	// prints n/a.
            	sb.append('\n'+" - ").append(pool.getName())
                  .append(": u=").append(toString(pool.getUsage()))
                  .append(" cu=").append(toString(pool.getCollectionUsage()))
                  .append(" th=")
                     .append(pool.getUsage().getMax() > 0 ? (pool.getCollectionUsageThreshold() * 100L / pool.getUsage().getMax()) + "%" : "n/a");
            }
        }
        return sb.toString();
    }
    
    private static String toString(MemoryUsage memoryUsage) {
        // Integer division truncates, so 99.9% shows as 99%, and the result is left-padded to four
        // characters so the columns line up.
        String string = memoryUsage.getMax() > 0 ? memoryUsage.getUsed() * 100L / memoryUsage.getMax()+"%" : "n/a";
        return pad(string, 4);
    }

    private static String pad(String str, int i) {
        while (str.length()<i) {
            str = " "+ str;
        }
        return str;
    }

    /**
	 * total time spent in all garbage collectors, in milliseconds
	 */
	public static long getTimeSpentInGarbageCollector(){
		long elapsedTimeInGC = 0;
		List<GarbageCollectorMXBean> list = ManagementFactory.getGarbageCollectorMXBeans();
		for (GarbageCollectorMXBean bean : list){
			elapsedTimeInGC += bean.getCollectionTime();
		}
		return elapsedTimeInGC;
	}


}
