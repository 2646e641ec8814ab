/*
 * A PrintStream that copies every byte written to it. log() puts one instance around the current
 * System.out in place of both System.out and System.err, so all output also goes to a file under
 * the user home, and extraLogOn adds a second, shared file until extraLogOff closes it.
 */
package com.st.components.util;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

public class OutputInterceptor extends PrintStream {
	/**
	 * Null when the file under the user home couldn't be opened; writes then skip it.
	 */
	PrintStream log;
	private static PrintStream extraLog=null;
	
	public static void log() { // Log System.out and System.err
		PrintStream newOut =  new OutputInterceptor(System.out, "log"); 
		System.setOut(newOut);
		System.setErr(newOut);
	}
	
	/**
	 * The previous extra file is closed first; a location without a parent directory, or one that
	 * can't be opened, leaves extra logging off.
	 */
	public static void extraLogOn(String location) { // trigger a new log (in file 'location')
		extraLogOff();
		try {
			File f=new File(location);
			f.getParentFile().mkdirs();
			extraLog=new PrintStream(f);
		} catch (Exception e) {}
	}
	public static void extraLogOff() { // Stop logging (and close the file)
		try {
			if (extraLog!=null) {
				extraLog.close();
				extraLog=null;
			}
		} catch (Exception e) {}
	}
	public OutputInterceptor(OutputStream out,String location) {
		super(out, true);
		try {
			String logpath=System.getProperty("user.home") + File.separator + location;
			File f=new File(logpath);
			f.getParentFile().mkdirs();
			log = new PrintStream(f);
		} catch (Exception e) {}
	}

	public void write(byte[] buf) throws IOException {
		// Read once into a local so a concurrent extraLogOff between the check and the write
		// cannot cause a null dereference; only the home file is flushed each time.
		PrintStream extra=extraLog;
		if (log!=null) {
			log.write(buf);
			log.flush();
		}
		if (extra!=null)
			extra.write(buf);
		super.write(buf, 0, buf.length);
	}

	public void write(byte[] buf, int off, int len) {
		PrintStream extra=extraLog;
		if (log!=null) {
			log.write(buf, off, len);
			log.flush();
		}
		if (extra!=null)
			extra.write(buf,off,len);
		super.write(buf, off, len);
	}
}
