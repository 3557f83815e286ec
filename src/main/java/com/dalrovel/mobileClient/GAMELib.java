/*
 * Bridges the Java client and the native game library "gGame": it declares the native entry points
 * the Java side calls into, and exposes static helpers that send text-input requests to
 * GAMEActivity's handler and report network state. The static handler, activity and input-method
 * fields are shared by every helper and start as null. LoadLibrary must run before any native
 * method is called, or the JVM throws UnsatisfiedLinkError.
 */
package com.dalrovel.mobileClient;

import android.os.Message;
import android.view.inputmethod.InputMethodManager;

public class GAMELib {
	
	final static int MSG_TEXT = 1001;
	final static int MSG_ISQUIT = 1002;

	public static void LoadLibrary(){
		System.loadLibrary("gGame");
	}
	
	/**
	 * Shared state read by the static helpers below. StartTextInput and GetPlatformNetworkState
	 * use their field without a null check, so it must be assigned before they run.
	 */
	static InputMethodManager m_kInputMethodManager  = null;
	static GAMEActivity.GameActivityHandler m_kGameActivityHandler = null;
	static GAMEActivity				 m_kGameActivity		= null;

	/**
	 * Takes a Message from Android's pool, puts the keyboard type in arg1 and the start-input id
	 * in what, then posts it to the activity handler.
	 */
	public static void StartTextInput(int _nKeyBoardType){
		Message msg = Message.obtain();
		msg.arg1 = _nKeyBoardType;
		msg.what = GAMEActivity.GameActivityHandler.GAH_MSGID_START_TEXT_INPUT;
		m_kGameActivityHandler.sendMessage(msg);
	}

	/*
	 * 0 = no network, 1 = wifi, 2 = mobile
	 */
	public static int GetPlatformNetworkState(){
		// Starts at 0 so that any result other than wifi or mobile, null included, reports as no
		// network; for example mobile becomes 2.
		int nType = 0;
		GAMEActivity.networktype nt = m_kGameActivity.CheckNetworkState(false);
		if (nt == GAMEActivity.networktype.wifi)
			nType = 1;
		else if (nt == GAMEActivity.networktype.mobile){
			nType = 2;
		}
		return nType;
	}
	
	/**
	 * The null check makes this a no-op until the handler exists. GAMEView's touch listener calls
	 * it on every touch while an input method manager is set.
	 */
	public static void EndTextInput(){
		if (m_kGameActivityHandler != null)
			m_kGameActivityHandler.sendEmptyMessage(GAMEActivity.GameActivityHandler.GAH_MSGID_END_TEXT_INPUT);
	}
	
	static final int INPUT_TYPE_ACCOUNT  = 0;
	static final int INPUT_TYPE_PASSWORD = 1;
	static final int INPUT_TYPE_TEXT     = 2;
	static final int INPUT_TYPE_NUM      = 3;
	static final int TEXTINPUT_UPDATE	 = 0;
	static final int TEXTINPUT_DONE      = 1;
	
	/**
	 * Bodies live in the native library, so each call blocks the Java thread until the native side
	 * returns.
	 */
	public static	 native void SetStoreCountry(int _nStoreCountry);
	public static    native void Set3PartyStoreID(int _n3PartyStoreID);
	public static	 native void SetZdLoginData(String _szZdID,String _szZdUser,String _szZdToken,String _szZdSession,String _szZdLSession);
	/**
	 * GAMEView's renderer calls this once on the GL thread, passing the surface size widened from
	 * int to float.
	 */
	public static    native void OnInitialize(float _fWidth,float _fHeight);
	public static	 native void OnPause();
	public static	 native void OnResume();
	public static    native void OnRender();
	public static    native void OnTouch(int _nAction,int _nID,float _fX,float _fY);
	public static    native void OnTextInput(int _nEncode,int _nStatus,byte[] _kText);
	public static	 native void OnResize(float _fWidth,float _fHeight);
	public static	 native void OnBackPress();
	public static	 native void OnPlayMovieResult(int _nResult);
	public static	 native void SetOutsidePath(byte[] _szPath);
	public static    native void SetInsidePath (byte[] _szPath);
	public static 	 native void SetUserDataPath(byte[] _szUserPath);
	public static 	 native void SetOBBPath(byte[] _szOBBPath);
	public static 	 native void OnGetIAPList(String _szIAPList);
	public static 	 native void OnLogOut();
	public static 	 native int  RegisterForNativeCrash();
	public static 	 native void UnregisterForNativeCrash();
	public static 	 native void LoadNativeCrashHandler();
	
	public static    native void DeleteXlini();
	public static    native void SaveXlini       ();
	
	public static    native void OnQuit();
	public static    native void SetRedirect(String _szRedirect);
	public static    native void SetRedirectKey(byte[] _szKey);
	public static	 native void SetRedirectLogin(String _szIP,int _nPort);
	/**
	 * Action codes that the touch listener in GAMEView passes as OnTouch's _nAction.
	 */
	final static int TOUCH_ACTION_DOWN 	= 0 ;
	final static int TOUCH_ACTION_UP	 	= 1 ;
	final static int TOUCH_ACTION_MOVE 	= 2 ;
	
	final static int ENCODE_UTF8 	= 0;
	final static int ENCODE_UTF16  = 1;
	final static int ENCODE_BIG5 	= 2;
	
}
