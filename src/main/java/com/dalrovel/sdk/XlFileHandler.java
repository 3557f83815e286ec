package com.dalrovel.sdk;

import java.io.File;

public class XlFileHandler {

	/** Deletes a folder with all that it holds. */
	public static boolean deleteDir(File dir) {
		File[] children = dir.listFiles();
		if (children != null) {
			for (File child : children)
				deleteDir(child);
		}
		return dir.delete();
	}
}
