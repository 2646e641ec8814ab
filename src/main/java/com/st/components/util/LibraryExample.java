/*
 * Demonstrates the package's helpers in sections, each printing a heading and then what the helper
 * returns. Files are written into the work directory and read back through the same helper, so
 * each section shows data going out and coming back in. Output copying starts before the first
 * section and extraLogOff is the last call, so the copy spans the whole run.
 */
package com.st.components.util;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Example of the helpers of this package that the tool offers as a library, run on files made in a
 * work directory (first argument, default target/example):
 * OutputInterceptor, ParameterSetting, AbstractXmlFileManage, StringSearchable, ListUtils, Traces
 * and UtilMem.
 */
public class LibraryExample {

	public static void main(String[] args) throws Exception {
		File dir = new File(args.length > 0 ? args[0] : "target/example");
		dir.mkdirs();
		// The trailing "/" lets each file name below be appended directly to the folder path.
		String path = FilesUtils.normalizePath(dir.getAbsolutePath()) + "/";

		// From here on, the console is also copied to <user.home>/log and to console.txt.
		OutputInterceptor.log();
		OutputInterceptor.extraLogOn(path + "console.txt");

		System.out.println("== ParameterSetting: an INI settings file");
		String ini = path + "settings.ini";
		// The INI text uses CRLF line ends and has a comment line and a blank line as well as two
		// sections, so loading is shown on more than bare key=value lines.
		Files.writeString(Path.of(ini), "[Board]\r\nname=NUCLEO\r\nclock=72000000\r\n; a comment\r\n\r\n"
				+ "[Recent]\r\nproject1=/home/me/a.ioc\r\nproject2=/home/me/b.ioc\r\n");
		ParameterSetting settings = new ParameterSetting();
		settings.load(ini);
		System.out.println("loaded: name=" + settings.getProperty("Board", "name")
				+ " clock=" + settings.getProperty("Board", "clock", 0L)
				+ " cores=" + settings.getProperty("Board", "cores", 1)
				+ " recent=" + settings.getProperty("Recent", "none", true));
		settings.setProperty("Board", "name", "DISCO");
		settings.setProperty("Board", "cores", "2");
		settings.setCryptedProperty("Account", "password", "s3cret");
		settings.setSessionProperty("Session", "user", "me");
		settings.cleanProperty("Recent");
		System.out.println("saved: " + settings.save());
		System.out.print(Files.readString(Path.of(ini)));
		// A fresh instance loads the saved file, so the values printed next come from disk and not
		// from the instance that set them.
		ParameterSetting readBack = new ParameterSetting();
		readBack.load(ini);
		System.out.println("read back: name=" + readBack.getProperty("Board", "name")
				+ " cores=" + readBack.getProperty("Board", "cores", 1)
				+ " password=" + readBack.getCryptedProperty("Account", "password")
				+ " session user=[" + readBack.getSessionProperty("Session", "user") + "]"
				+ " recent=" + readBack.getProperty("Recent", "none", true));

		System.out.println("== AbstractXmlFileManage: an XML file written and read");
		String xml = path + "pins.xml";
		// The empty braces make an anonymous subclass, which is how this type is instantiated
		// here; writer and reader are separate instances.
		AbstractXmlFileManage writer = new AbstractXmlFileManage() {};
		writer.createXml(xml, "1.0");
		// The Pin elements are attached under getRoot only after setRoot has made it, and before
		// saveRoot and closeXml.
		writer.setRoot("Pins", " written by the library example ");
		for (String[] pin : new String[][] { { "PA5", "GPIO_Output" }, { "PA9", "USART1_TX" } }) {
			Element e = writer.getDocument().createElement("Pin");
			e.setAttribute("name", pin[0]);
			e.setAttribute("signal", pin[1]);
			writer.getRoot().appendChild(e);
		}
		writer.saveRoot();
		System.out.println("written: " + writer.closeXml());
		System.out.print(Files.readString(Path.of(xml)));
		AbstractXmlFileManage reader = new AbstractXmlFileManage() {};
		System.out.println("read: " + reader.openXml(xml));
		NodeList pins = reader.getDocument().getElementsByTagName("Pin");
		for (int i = 0; i < pins.getLength(); i++) {
			Element e = (Element) pins.item(i);
			System.out.println("  " + e.getAttribute("name") + " -> " + e.getAttribute("signal"));
		}

		System.out.println("== StringSearchable and ListUtils: a search over a list");
		StringSearchable names = new StringSearchable(Arrays.asList("USART1", "USART2", "UART4", "SPI1", "I2C1"));
		names.setIgnoreCase(true);
		// The search result is copied and sorted because a Collection has no set order, so the
		// printed list is the same on every run.
		ArrayList<String> found = new ArrayList<>(names.search("usart"));
		Collections.sort(found);
		System.out.println("search usart: " + ListUtils.convertToString(found, ", "));
		System.out.println("get SPI1: " + names.get("SPI1") + ", get SPI2: " + names.get("SPI2"));
		// In this list 57600 and 115200 lie on either side of 100000, at distances 42400 and
		// 15200, and the three calls choose between them.
		ArrayList<Integer> bauds = new ArrayList<>(Arrays.asList(9600, 19200, 57600, 115200));
		System.out.println("baud closest to 100000: " + ListUtils.getClosestValue(bauds, 100000)
				+ ", below: " + ListUtils.getClosestDownValue(bauds, 100000)
				+ ", above: " + ListUtils.getClosestUpperValue(bauds, 100000));

		// System.getenv gives null when MXTRACES is unset, so the heading then prints
		// MXTRACES=null.
		System.out.println("== Traces: shown as MXTRACES=" + System.getenv("MXTRACES") + " asks");
		Traces.infoTrace("an info");
		Traces.warningTrace("a warning");
		Traces.debugTrace("a debug line");
		Traces.exceptionTrace("an exception");
		Traces.errorTrace("an error");

		System.out.println("== UtilMem: this JVM's memory");
		System.out.println("used heap " + UtilMem.getUsedHeapMemory() + " of " + UtilMem.getTotalHeapMemory()
				+ " bytes, GC time " + UtilMem.getTimeSpentInGarbageCollector() + " ms");

		System.out.println("== OutputInterceptor: this console is in " + System.getProperty("user.home")
				+ File.separator + "log and " + path + "console.txt");
		OutputInterceptor.extraLogOff();
	}
}
