/*
 * Static helpers for files and paths. delete and renameTo retry the java.io.File operation in a
 * tight loop with no pause and throw IOException when it keeps failing; the other methods only
 * transform path or URL strings, partly by delegating to Commons IO FilenameUtils.
 */
package com.st.components.util;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import org.apache.commons.io.FilenameUtils;

public class FilesUtils {

	/**
	 * A null or missing file returns true at once; otherwise deletion is retried up to 1001 times
	 * before the exception.
	 */
	public static boolean delete(File file) throws IOException {
		if (file!=null &&  file.exists()) {
			int i=0;
			while (!file.delete() && i++<1000);
			if (i >= 1000)
				throw new IOException("Can't delete "+file.getAbsolutePath());
		}

		return true;
	}

	/**
	 * An existing target is deleted first, which may itself throw, then the rename is retried the
	 * same way.
	 */
	public static boolean renameTo(File tmpFile,File code) throws IOException{
		if ( code.exists())
			delete(code);
		int i=0;
		while (!tmpFile.renameTo(code) && i++<1000);
		if (i >= 1000)
			throw new IOException("Can't rename "+tmpFile.getAbsolutePath()+" into " +code.getAbsolutePath());

		return true;
	}

	/**
	 * replaceAll does not rescan its own output, so "a\\b" becomes "a//b" and then "a/b", but
	 * "///" becomes "//".
	 */
	public static String normalizePath(String path) {
		return path.replaceAll("\\\\","/").replaceAll("//","/");
	}


	/**
	 * Change extension of filename to new extension. The new
	 * extension should include the '.' separator.
	 */
	public static String changeExtension(String sOriginalName, String sNewExtension) {
		File clFile = new File(sOriginalName);
		String sParentPath = clFile.getParent();
		String sFileName = clFile.getName();
		// Only the last name part counts, so the extension in "dir.v2/file" is not touched and
		// ".x" is just appended; "out/app.elf" with ".hex" gives "out/app.hex", rejoined with the
		// platform separator.
		int iLastDot = sFileName.lastIndexOf(".");
		String sNewPathFileName;

		if (iLastDot != -1) {
			sNewPathFileName = sFileName.substring(0, iLastDot) + sNewExtension; 
			if ( sParentPath != null) {
				sNewPathFileName = sParentPath + File.separator + sNewPathFileName;
			}
		}
		else {
			sNewPathFileName = sOriginalName + sNewExtension; 
		}

		return sNewPathFileName;
	}

	/**
	 * Extract the file name from a path
	 * 
	 * @param path
	 *            file name to extract name from
	 * @return the file name, or null if path is null
	 */
	public static String extractFileName(String path) {
		if (path == null) {
			return null;
		}
		// Both separators count; "C:\dir\f.txt" gives "f.txt", and a trailing separator gives "".
		path = path.replace('\\', '/');
		int start = path.lastIndexOf("/");
		if (start == -1) {
			start = 0;
		} else {
			start++;
		}
		String pageName = path.substring(start, path.length());
		return pageName;
	}

	public static String getFilenameFromUrl(String urlToParse){
    String filename;
		try{
			// A malformed URL gives "" instead of an exception.
			URL url = new URL(urlToParse);
      filename = FilenameUtils.getName(url.getPath());
		} catch ( Exception ex){
      filename = "";
		}
		return filename;
	} // getFileNameFromUrl

	public static String getFullPathFromUrl(String urlToParse){
    StringBuilder fullPath = new StringBuilder();
		try{
			URL url = new URL(urlToParse);
			fullPath.append(url.getProtocol());
			fullPath.append("://");
			fullPath.append(url.getAuthority());
			fullPath.append(FilenameUtils.getFullPath(url.getPath()));
		} catch ( Exception ex){
      fullPath = new StringBuilder("");
		}
		return fullPath.toString();
	} // getFullPathFromUrl


	public static String getFileExtension(String filename){
    return FilenameUtils.getExtension(filename);
  } // getFileExtension
  
  
  public static String getBaseName(String filename){
    return FilenameUtils.getBaseName(filename);
  } 
	
}
