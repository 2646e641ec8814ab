/*
 * Picks the highest-versioned jar in a folder and reads PlugIn.properties from it to get a class
 * name and a display name. It then loads that class through a new URLClassLoader and creates one
 * instance. loadJar must run before the getters return loaded values; until then they give null or
 * "unknown". A missing folder or a missing jar is printed to stderr and added to the shared
 * Result's error list rather than thrown.
 */
package Util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Properties;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import result.Result;

public class LibraryLoader {
	private String jarFolder;
	private Class<?> libClass = null;
	private Object libObject = null;
	private String toolchainName = "unknown";
	private String libClassName = "unknown";
	private Result result;

	public LibraryLoader(final String jarDir, Result result) {
		this.jarFolder = jarDir;
		this.result = result;
	}

	public String getJarFolder() {
		return jarFolder;
	}

	public Class<?> getLibClass() {
		return libClass;
	}

	public Object getLibObject() {
		return libObject;
	}

	public String getToolchainName() {
		return toolchainName;
	}

	public String getLibClassName() {
		return libClassName;
	}

	public void loadJar()
			throws IOException, ClassNotFoundException, InstantiationException, IllegalAccessException {
		final String jarPath = getCubeIDEServicesJar();
		// A null path means an error has already been recorded, so nothing is loaded and every
		// field keeps its default.
		if (jarPath != null) {
			// Get JarClassName and ToolchainName
			try (final JarFile jarFile = new JarFile(jarPath)) {
				final JarEntry entry = jarFile.getJarEntry("PlugIn.properties");
				if (entry != null) {
					try (final InputStream stream = jarFile.getInputStream(entry)) {
						final Properties properties = new Properties();
						properties.load(stream);
						toolchainName = properties.getProperty("ListOfDisplayName");
						libClassName = properties.getProperty("Class");
					}
				}
			}
			// Get Class from Jar
			final URL jarURL = new File(jarPath).toURI().toURL();
			final URLClassLoader loader = URLClassLoader.newInstance(new URL[] { jarURL });
			libClass = loader.loadClass(libClassName);
			// Class.newInstance needs an accessible no-argument constructor; otherwise it throws
			// the InstantiationException or IllegalAccessException declared on loadJar.
			libObject = libClass.newInstance();
		}
	}

	private String getCubeIDEServicesJar() {
		String jarPath = null;

		final File jarFolderFile = new File(jarFolder);
		if (jarFolderFile.exists() && jarFolderFile.isDirectory()) {
			final String[] jarFolderList = jarFolderFile.list();

			int latestJarVersion = 0;
			String latestJarFile = null;

			for (final String fileName : jarFolderList) {
				if (fileName.endsWith(".jar")) {
					// Names that fail the version pattern score -1 and never beat the starting 0,
					// so only versioned jars can be chosen. When two jars have equal versions, the
					// one listed first wins, and File.list gives no guaranteed order.
					int version = LibraryLoader.getJarVersion(new File(fileName).getName());
					if (version > latestJarVersion) {
						latestJarVersion = version;
						latestJarFile = fileName;
					}
				}
			}

			if (latestJarFile != null) {
				latestJarFile = jarFolderFile.getPath() + "/" + latestJarFile;
				jarPath = latestJarFile;
			} else {
				System.err.println("No CubeIDE Services Jar file found in : " + jarFolderFile.getPath());
				result.getErrors().add("No CubeIDE Services Jar file found in : " + jarFolderFile.getPath());

			}
		} else {
			System.err.println(jarFolderFile.getPath() + ": No such CubeIDE Services folder");
			result.getErrors().add(jarFolderFile.getPath() + ": No such CubeIDE Services folder");

		}

		return jarPath;
	}

	private static int getJarVersion(String jarName) {
		int versionNumber = -1;
		// Example: name-2.3.4.jar gives 2*10000000 + 3*100000 + 4*1000 + 400 = 20304400.
		// name-2.3.4-rc2.jar gives 20304000 + 300 + 2 = 20304302, so the release ranks above its
		// candidate.
		final Pattern p = Pattern.compile("\\S+-(\\d+)\\.(\\d+)\\.(\\d+)[-|\\.]?((a|A|b|B|rc|RC)(\\d+))*\\.jar");
		final Matcher m = p.matcher(jarName);
		if (m.matches()) {
			versionNumber = (Integer.parseInt(m.group(1)) * 10000000 + Integer.parseInt(m.group(2)) * 100000
					+ Integer.parseInt(m.group(3)) * 1000);
			int pre_release = 400; // releases are better than any pre_releases
			if (m.group(4) != null) {
				pre_release = switch (m.group(5)) {
				case "a", "A" -> 100;
				case "b", "B" -> 200;
				case "rc", "RC" -> 300;
				default -> 0;
				};
				pre_release += Integer.parseInt(m.group(6));
			}
			versionNumber += pre_release;
		}
		return versionNumber;
	}
}
