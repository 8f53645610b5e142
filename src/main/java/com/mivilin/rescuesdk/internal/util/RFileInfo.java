/*
 * Snapshots a File's directory flag, name, parent path with trailing "/", size and modification
 * time at construction; size stays 0 for directories.
 */
package com.mivilin.rescuesdk.internal.util;

import java.io.File;

public class RFileInfo {

	public RFileInfo(File file) {

		isDirectory = file.isDirectory();

		filename = file.getName();
		if (isDirectory) {
			if (filename.endsWith("/")){
				filename = filename.substring(0, filename.length()-1);
			}
		} else {
			size = file.length();
		}
		path = file.getPath().substring(0, file.getPath().lastIndexOf('/') + 1);
		lastModified = file.lastModified();
	}

	public boolean isDirectory;
	public String filename;
	public String path;
	public long size;
	public long lastModified;

}
