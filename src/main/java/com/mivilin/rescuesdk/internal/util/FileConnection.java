/*
 * Wraps a java.io.File built from a plain path or a file URL and hands size, existence, listing,
 * renaming, deletion and stream opening to it. The constructor first turns the path into a
 * percent-encoded file URI, so names with spaces or reserved characters still resolve.
 */
package com.mivilin.rescuesdk.internal.util;

import com.mivilin.rescuesdk.internal.util.log.InternalLoggerFactory;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;

public class FileConnection {

	private File file = null;
	private Logger logger = InternalLoggerFactory.getLogger(this.getClass());

	public FileConnection(String path) {
		// remove leading prefix
		String[] specialChars = new String[] { "%", "|", "\\", "?", "*", "<",
				"\"", ":", ">", "^", " ", "#", "[", "]", "{", "}", "`" };

		String prefix = "file://";

		// Removes every occurrence of the prefix, not only a leading one.
		path = path.replace(prefix, "");
		// "%" comes first in the list, so the "%" signs produced by later encodings are not
		// encoded again. URLEncoder turns a space into "+", hence the explicit %20. Example: "/sd
		// card/a#b" becomes "/sd%20card/a%23b".
		for (int i = 0; i < specialChars.length; i++) {
			final String specialChar = specialChars[i];
			if (specialChar.contentEquals(" ")) {
				path = path.replace(" ", "%20");
			} else {
				try {
					path = path.replace(specialChar,
							URLEncoder.encode(specialChar, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					throw new RuntimeException(e);
				}
			}
		}

		path = prefix + path;

		file = new File(URI.create(path));
	}

	public long fileSize() {
		return file.length();
	}

	public long availableSize() {
		return 0;
	}

	/**
	 * An I/O error is only logged, and a false result for an existing file is ignored.
	 */
	public void create() {
		try {
			file.createNewFile();
		} catch (IOException e) {
			logger.error("Failed to create file");
			logger.debug("Failed to create file: {} due to: {}", file, e);
		}
	}

	public DataInputStream openDataInputStream() throws FileNotFoundException {
		return new DataInputStream(new FileInputStream(file));
	}

	public DataOutputStream openDataOutputStream() throws FileNotFoundException {
		return new DataOutputStream(new FileOutputStream(file));
	}

	public boolean rename(String string) {
		return file.renameTo(new File(string));
	}

	public long totalSize() {
		return file.length();
	}

	public List<String> list() {
		List<String> list = new ArrayList<String>();
		// File.list returns null when the file is not a directory or cannot be read; that case
		// gives an empty list.
		String[] vals = file.list();
		if (vals != null) {
			Collections.addAll(list, vals);
		}
		return list;
	}

	public boolean isDirectory() {
		return file.isDirectory();
	}

	public boolean exists() {
		return file.exists();
	}

	public boolean mkdir() {
		return file.mkdir();
	}

	public boolean delete() {
		return file.delete();
	}

	public String getName() {
		return file.getName();
	}

	public long lastModified() {
		return file.lastModified();
	}

	public String getPath() {
		// Keeps everything up to and including the last "/", so "/a/b.txt" gives "/a/"; with no
		// slash the result is an empty string.
		return file.getPath().substring(0, file.getPath().lastIndexOf('/') + 1);
	}

	public RFileInfo getFileInfo() {

		return new RFileInfo(file);
	}

}
