package com.st.components.util;

import java.io.File;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Static, lazily cached application paths. DEBUGDIR, from the environment or a JVM property,
 * redirects them to the source tree.
 */
public class ApplicationProperties {

	static final Logger LOGGER = LogManager.getLogger(ApplicationProperties.class.getName());

	private static String sep =  System.getProperty("file.separator");
	private static String sApplicationPath ="";

	/** Name of the Environment variable for Application debug path */
	private static final String sApplicationDebugDirCte = "DEBUGDIR";

	private static Class currentClass;

	/** Flag set if this application is in DEBUG mode. */
	private static boolean bDebugOn=false;

	/** flag to check if initialization has been done once */
	private static boolean bDebugDone =false;

	/** Name of the Environment variable for Application Plugin not to load */
	private static final String sPluginNoLoadCte = "PLUGIN_NOLOAD";

	/** Path to the actual Database  */
	private static String sActualDatabasePath ="";
	private static String sDefaultDatabasePath ="";

	/** Application sub path for resources */
	@SuppressWarnings("squid:S1192")
	private static final String sDebugResourcesSubPathCte = sep +"src"+ sep +"main" + sep +"resources";
	private static final String sDatabaseSubPathCte = sep +"db" + sep;

	/** Application project path for resources */
	private static String patchDir ="";

	/** text pattern to catch target root in Application path. regex catch (pattern).*/
	private static String sTargetPathPatternCte;

	/**
	 * The Facebook URL
	 */
	private final static String sFacebookUrl = "https://social-page.example/vendor-page";

	/**
	 * The Twitter URL
	 */
	private final static String sTwitterUrl = "https://short-posts.example/vendor-account";

	/**
	 * The Youtube URL
	 */
	private final static String sYouTubeUrl = "https://video-site.example/playlist?list=PLAYLIST_ID";
	
	/**
	 * The e2e URL
	 */
	private final static String sE2eUrl = "http://community.example";
	

	/**
	 * The Facebook URL
	 * @return : The Facebook URL
	 */
	public static String getFacebookUrl() {
		return sFacebookUrl;
	}

	/**
	 * The Twitter URL
	 * @return : The Twitter URL
	 */
	public static String getTwitterUrl() {
		return sTwitterUrl;
	}

	/**
	 * The Youtube URL
	 * @return : The Youtube URL
	 */
	public static String getYoutubeUrl() {
		return sYouTubeUrl;
	}
	
	/**
	 * The e2e URL
	 * @return : The e2e URL
	 */
	public static String getE2eUrl() {
		return sE2eUrl;
	}
	
	/**
	 * Returns the Directories where to search for files.
	 * These are the application resources (db and patch)<br/>
	 * 
	 * 1- Application or project directory if present <br/>
	 * 2- Local Directory
	 * 
	 * @param base : patch, db or application root path (file path fow unique os)
	 * @param directory : directory to search in order of priority
	 * 
	 * @return : List of directories in order of priority
	 */
	public static ArrayList<String> getDirectories(final String base, final String directory) {
		ArrayList<String> ret = new ArrayList<>(); 			//directory to return
		ArrayList<File> retDir = new ArrayList<>(); 		//list of file to sort
		
		// trick for db : search in project /db/ directories 
		
		File patchDirFile = new File(getPatchDir());
		// Any base ending in "db", with or without a trailing slash, switches to each project's db
		// subfolder.
		final boolean addDb = base.endsWith("db/")|| base.endsWith("db");
		
		if (patchDirFile.isDirectory()) {
			for(File f : patchDirFile.listFiles()) {
				if (f.isDirectory()) {
	                if (directory == null ) {
	                    if (addDb) {
	                        // Added whether or not it exists, unlike the branch that names a
	                        // directory.
	                        retDir.add(new File(f.getAbsolutePath() + "/db" ));
	                    }
	                    else {
	                        retDir.add(f);
	                    }
	                }
	                else {
	                    File dir;
	                    if (addDb) {
	                        dir = new File(f.getAbsolutePath() + "/db/" + directory);
	                    }
	                    else {
	                        // directory is appended with no separator, so it must start with one
	                        // for this branch.
	                        dir = new File(f.getAbsolutePath()  + directory);
	                    }
	                    if (dir.isDirectory()) {
	                        retDir.add(dir);
	                    }
	                }
				}
			}
		}
		if (!retDir.isEmpty()) {			
			// Ties keep their listing order because Collections.sort is stable.
			Collections.sort(retDir, new Comparator<Object>() { // most recently modified first
				@Override
				public int compare(Object o1, Object o2) {
					if (((File)o1).lastModified() > ((File)o2).lastModified()) {
						return -1;
					} else if (((File)o1).lastModified() < ((File)o2).lastModified()) {
						return 1;
					} else {
						return 0;
					}
				}
			});
		}

		for (File f : retDir) {
			ret.add(FilesUtils.normalizePath(f.getAbsolutePath())); 	
		}

		// The base entry always comes last and is added even if it does not exist.
		if (directory != null) {
			ret.add(FilesUtils.normalizePath( base + "/" + directory)); 	
		} 
		else {
			ret.add(FilesUtils.normalizePath( base)); 	
		}
		
		
		return ret; 
	}

	/**
	 * Define the user project directory. <br/>
	 * It is use as the first patch and base/db directory where to search files<br/>
	 */
	public static void setPatchDir(String dir) {
		patchDir = dir;
	}

	/**
	 * Return the user project directory. <br/>
	 * It is use as the first patch and base/db directory where to search files<br/>
	 */
	public static String getPatchDir() {
		return patchDir;
	}

	/**
	 * Return the installation directory of the application.<br/>
	 *
	 * This is the default directory
	 *
	 * @return the path of the Install or debug directory <br/>
	 * (Installation directory can be overridden using  -DDEBUGDIR environment variable)
	 */
	public static String getApplicationInstallationPath() { 
		// The result is cached after the first call, so later changes to DEBUGDIR are ignored. A
		// DEBUGDIR value is returned as given, whereas getApplicationPath adds a trailing
		// separator.
		if (sApplicationPath.isEmpty()) {
			// The environment variable wins over a JVM property of the same name.
			String sPath = System.getenv(sApplicationDebugDirCte);				
			if (sPath == null) { // in case it is define like a JVM property
				sPath = System.getProperty(sApplicationDebugDirCte);					
			}
			if (sPath == null) {
				sPath = getApplicationPath(); 	// standard method
			}
			sApplicationPath =sPath;
		}
		return  sApplicationPath ;
	}

	/**
	 * Return the installation directory of the application.<br/>
	 *
	 * This is the default directory or where the sources are during debug time.
	 *
	 * @return the absolute path of the actual Application (as a file ending with / or \) !
	 */
	public static String getApplicationPath() { 
		String sPath="";

		//Calling the code source location
		URL url = currentClass.getProtectionDomain().getCodeSource().getLocation();

		URI uri =null;
		File file=null;
		try {
			// convert in file object
			try {
				uri = url.toURI();
				file = new File(uri);
			} catch (Exception e) { // if path have spaces 
				// url.getPath() keeps percent escapes such as %20 in the resulting path.
				file = new File(url.getPath());
			} 

			if (file.isDirectory()) {
				sPath = file.getPath();
			} else {
				sPath = file.getParentFile ().getPath ();
			}
		} catch (IllegalArgumentException ex) {
			LOGGER.info(uri.getPath() + " URI could not be loaded (Network path,...) ?: " + ex.getMessage());
			sPath =System.getProperty ("user.dir").replace("\\",sep);
		} finally {
			String sTargetEndPathPattern =".[a-zA-Z_]*.target.*";
			// sTargetPathPatternCte is used as a regex prefix, so it must be set through
			// setApplicationPathPattern first. Example: with pattern "/work/app",
			// "/work/app/core/target/classes" is cut to "/work/app", stored as the DEBUGDIR JVM
			// property, and returned as "/work/app/src/main/resources/" with "/" as separator.
			if (sPath.matches(sTargetPathPatternCte+sTargetEndPathPattern)) {
				sPath = sPath.replaceFirst("("+sTargetPathPatternCte+")"+sTargetEndPathPattern, "$1");
				// Setting the property makes later isDebugMode and
				// getDefaultDataBaseInstallationPath calls take their DEBUGDIR branch, unless they
				// have already cached a result.
				System.setProperty(sApplicationDebugDirCte, sPath);	
				sPath = sPath + sDebugResourcesSubPathCte;
			}
			LOGGER.info("Using Application install path: " +  sPath);	
		}
		return sPath + sep;
	}

	/**
	 * Define the main application class.
	 *
	 * @param applicationClass: main application class
	 */
	public static void setApplicationClass(Class applicationClass) {
		currentClass = applicationClass;
	}

	/**
	 * Check whether the DEBUGDIR environment variable or JVM property is set.
	 *
	 * @return : true if DEBUGDIR is set, false if not
	 *
	 */
	public static boolean isDebugMode() {

		if (!bDebugDone) {
			String sPath = System.getenv(sApplicationDebugDirCte);				
			if (sPath == null) { // in case it is define like a JVM property
				sPath = System.getProperty(sApplicationDebugDirCte);					
			}
			// Only presence counts, whatever the value; the result is computed once and cached.
			if (sPath!=null) {
				bDebugOn = true;
			} 
			bDebugDone =true;
		}
		return bDebugOn;
	}

	/**
	 * Read the PLUGIN_NOLOAD environment variable or JVM property.
	 *
	 * @return :
	 * 		sPath : the value of PLUGIN_NOLOAD if it is set
	 * 		empty string if not
	 *
	 */
	@SuppressWarnings("squid:S1845")
	public static String getPluginNoLoad() {

		// This is read anew on every call, unlike the cached paths.
		String sPath = System.getenv(sPluginNoLoadCte);				
		if (sPath == null) { // in case it is define like a JVM property
			sPath = System.getProperty(sPluginNoLoadCte);					
		}
		if (sPath == null) {
			sPath = "";	
		}
		return sPath;
	}

	/**
	 * Return the path of the Database (Using DEBUGDIR environment variable) or the location of the application path
	 *
	 * @return path of the database
	 */
	public static String getDataBaseInstallationPath() {
		if (sActualDatabasePath.isEmpty()) {
			sActualDatabasePath = getDefaultDataBaseInstallationPath();
		}
		return sActualDatabasePath;
	}

	/**
	 * Override the default database location.
	 * 
	 * @param path the database Location to set Should not be empty otherwise it take the default 
	 */
	public static void setDataBaseIntallationPath(String path) {
		if (!path.isEmpty()) {
			File clFile = new File(path);
			if (!(clFile.exists() && clFile.isDirectory())) {
				// A path that is not an existing directory is cleared, so the next
				// getDataBaseInstallationPath call falls back to the default. path must not be
				// null.
				path ="";  // get default Path instead 
			}
		}
		sActualDatabasePath=path;
	}

	/**
	 * Return the path of the Database (Using DEBUGDIR environment variable) or the location of the application path
	 *
	 * @return path of the database
	 */
	public static String getDefaultDataBaseInstallationPath() {
		if (sDefaultDatabasePath.isEmpty()) {
			String sPath = System.getenv(sApplicationDebugDirCte);				
			if (sPath == null) { // in case it is define like a JVM property
				sPath = System.getProperty(sApplicationDebugDirCte);					
			}
			if (sPath != null) {
				// Example: DEBUGDIR "/work/app" gives "/work/app/src/main/resources/db/" with "/"
				// as separator.
				sPath = sPath+sDebugResourcesSubPathCte;
			} 
			if (sPath == null) {
				// getApplicationPath already ends with a separator, and sDatabaseSubPathCte starts
				// with one.
				sPath = getApplicationPath(); 
			}
			sDefaultDatabasePath=sPath + sDatabaseSubPathCte;
		}
		return sDefaultDatabasePath;
	}

	/**
	 * return the application installation path pattern .
	 * 
	 * @return sTargetPathPatternCte : the application installation path pattern
	 */
	public static String getApplicationPathPattern() {
		return sTargetPathPatternCte;
	}

	/**
	 * set the application installation path pattern .
	 * 
	 * @param pattern : the installation path pattern of the application
	 */
	public static void setApplicationPathPattern(String pattern) {
		sTargetPathPatternCte = pattern;
	}

}
