package com.dalrovel.mobileClient;

import android.content.Context;

import java.io.File;

/**
 * The folders the game works in; setAssetManager sets them up from the context and comes before
 * anything else.
 */
public class FileHandler {

	/** The app's storage folder, with a trailing "/". */
	public static String RESOURCE_PATH = "";
	/** The app's OBB folder, with a trailing "/"; the storage folder where there is none. */
	public static String EXTRESOURCE_PATH = "";

	public static void setAssetManager(Context context) {
		File kStorage = context.getExternalFilesDir(null);
		if (kStorage == null)
			kStorage = context.getFilesDir();
		RESOURCE_PATH = kStorage.getAbsolutePath() + "/";
		File kObb = context.getObbDir();
		EXTRESOURCE_PATH = kObb == null ? RESOURCE_PATH : kObb.getAbsolutePath() + "/";
	}

	/** The folder where the native crash handler writes its dump files. */
	public static String getGoogleBreakPath() {
		return RESOURCE_PATH + "GoogleBreak";
	}

	public static void checkGoogleBreakDir() {
		new File(getGoogleBreakPath()).mkdirs();
	}
}
