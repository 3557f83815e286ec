/*
 * A static facade that forwards activity lifecycle calls and activity results to JXLSDKMgr. Every
 * forward is gated on the enable flag and on Init having run, so calls made before Init are
 * silently dropped. Init stores the activity, which onDestroy later passes back to the SDK.
 */
package com.dalrovel.mobileClient;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.dalrovel.sdk.ibridge.JXLSDKMgr;

/**
 * 控制sdk的总接口
 */
public class JXLController {

    private final static String TAG = JXLController.class.getSimpleName();

    private static boolean m_bInit = false;
    /**
     * When this is false, Init does nothing and m_bInit stays false, so every forward below is
     * skipped.
     */
    private static boolean m_bEnableXL = true;
    private static boolean m_bIslogined = false;
    static Activity kActivity = null;

    /**
     * 初始化SDK
     * @param activity 游戏的Activity
     */
    public static void Init(Activity activity) {
        if (m_bEnableXL) {
            // The activity is kept in a static field because onDestroy needs it later.
            kActivity = activity;
            JXLSDKMgr.Init(kActivity);
            m_bInit=true;
        }


    }

    public static void onStart ()
    {
        if (m_bEnableXL && m_bInit)
            JXLSDKMgr.onStart ();
    }

    public static void onStop ()
    {
        if (m_bEnableXL && m_bInit)
            JXLSDKMgr.onStop ();
    }

    public static void onPause ()
    {
        if (m_bEnableXL && m_bInit)
            JXLSDKMgr.onPause();
    }

    public static void onResume ()
    {
        if (m_bEnableXL && m_bInit)
            JXLSDKMgr.onResume ();
    }

    public static void onDestroy ()
    {
        // Passes the activity saved by Init, not the caller's.
        if (m_bEnableXL && m_bInit)
            JXLSDKMgr.onDestroy (kActivity);
    }


    public static void onActivityResult (int _nRequestCode, int _nResultCode, Intent _kData)
    {
        if (m_bEnableXL && m_bInit) {
            // Error-level logs around the call mark where the SDK handling of this request code
            // starts and ends.
            Log.e(TAG, "onActivityResult + " + Integer.toString(_nRequestCode));
            JXLSDKMgr.onActivityResult(_nRequestCode, _nResultCode, _kData);
            Log.e(TAG, "onActivityResult - " + Integer.toString(_nRequestCode));
        }
    }

}
