package com.dalrovel.mobileClient;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

/**
 * Registers the game with the engine's crash handler, which calls makeCrashReport when the game
 * crashes.
 */
public class NativeCrashHandler {
	private static final String TAG = "NativeCrashHandler";
	static Activity m_kActivity = null;

	public void registerForNativeCrash(Activity activity) {
		m_kActivity = activity;
		Log.i(TAG, "RegisterForNativeCrash: " + GAMELib.RegisterForNativeCrash());
	}

	public void unregisterForNativeCrash() {
		GAMELib.UnregisterForNativeCrash();
	}

	/**
	 * Called by the engine's crash handler; opens NativeCrashActivity with the error.
	 */
	public static void makeCrashReport(String _szReason, StackTraceElement[] _kStack, int _nAccountID) {
		NativeError e = new NativeError(_szReason, _kStack, _nAccountID);
		Intent intent = new Intent(m_kActivity, NativeCrashActivity.class);
		intent.putExtra("error", e);
		m_kActivity.startActivity(intent);
	}
}
