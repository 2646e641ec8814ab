package com.st.microxplorer.util;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/** What the tool shows of a file it lists (a recent project): its last-modified date. */
public class FileProperty {

	private final File mFile;

	public FileProperty(String path) {
		mFile = new File(path);
	}

	/** @return the date the file was last modified, e.g. "24/05/2025 14:03:12"; "" when there is no such file */
	public String getFormatedDate() {
		if (!mFile.isFile())
			return "";
		return new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date(mFile.lastModified()));
	}
}
