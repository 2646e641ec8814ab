/*
 * Writes small INI files into a temporary folder, loads them through ParameterSetting and checks
 * two behaviours. A section removed with cleanProperty is gone after save, which rewrites the
 * loaded file with CRLF line ends and a blank line after the section. A value keeps every '=' that
 * follows the first one.
 */
package com.st.components.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ParameterSettingTest {

	@Test
	void cleanedSectionAloneIsSavedAway(@TempDir Path dir) throws Exception {
		String ini = Files.writeString(dir.resolve("a.ini"), "[Keep]\nx=1\n[Drop]\ny=2\n").toString();
		ParameterSetting settings = new ParameterSetting();
		settings.load(ini);
		settings.cleanProperty("Drop");
		settings.save();
		assertEquals("[Keep]\r\nx=1\r\n\r\n", Files.readString(dir.resolve("a.ini")));
	}

	@Test
	void valueHoldingAnEqualsSignIsLoaded(@TempDir Path dir) throws Exception {
		String ini = Files.writeString(dir.resolve("a.ini"), "[RecentProjects]\nprojects=/home/me/a=b/x.ioc;/home/me/y.ioc\n").toString();
		ParameterSetting settings = new ParameterSetting();
		settings.load(ini);
		assertEquals("/home/me/a=b/x.ioc;/home/me/y.ioc", settings.getProperty("RecentProjects", "projects"));
	}
}
