package com.dalrovel.sdk.ibridge;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;

/**
 * Stand-in for the maker's SDK bridge to its sign-in and billing services, which are not rebuilt
 * here. It keeps the activity, logs each lifecycle call under the tag "JXLSDKMgr" and gives the
 * device's ANDROID_ID as the device id.
 */
public class JXLSDKMgr {
	private static final String TAG = "JXLSDKMgr";
	static Activity m_kActivity = null;

	public static void Init(Activity activity) {
		m_kActivity = activity;
		Log.i(TAG, "Init");
	}

	public static void onStart() {
		Log.i(TAG, "onStart");
	}

	public static void onStop() {
		Log.i(TAG, "onStop");
	}

	public static void onPause() {
		Log.i(TAG, "onPause");
	}

	public static void onResume() {
		Log.i(TAG, "onResume");
	}

	public static void onDestroy(Activity activity) {
		Log.i(TAG, "onDestroy");
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(TAG, "onActivityResult(" + requestCode + ", " + resultCode + ")");
	}

	/** Works before Init too, as in NativeCrashActivity. */
	public static String getDeviceID() {
		if (m_kActivity == null)
			return "";
		return Settings.Secure.getString(m_kActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
