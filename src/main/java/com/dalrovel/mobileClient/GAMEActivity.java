/*
 * Hosts the game on Android: onCreate loads the native library through GAMELib, passes it the
 * asset, OBB, data-directory and redirect settings, then builds a GAMEView with a hidden EditText
 * laid over it. Native code asks for text entry through GameActivityHandler messages, which lead
 * to ShowEdit and HideEdit. Typed text is encoded as UTF-32LE and handed to the view's renderer as
 * TextInputRunnable events through queueEvent. The static helpers reach the single instance
 * through thisActivity and post their work to mView, so onCreate must have run first. Lifecycle
 * callbacks go to mView and JXLController, and onDestroy clears the shared GAMELib state before
 * ending the process.
 */
package com.dalrovel.mobileClient;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.dalrovel.Util.XlUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

public class GAMEActivity extends Activity
{
		/**
		 * Both crash handlers stay null until InitNativeCrachHandler creates them, and onDestroy
		 * checks for that.
		 */
		AndroidCrashHandler  m_kAndroidCrashHandler;
		NativeCrashHandler 	 m_NativeCrashHandler;
    GAMEView  mView;
    /**
     * onCreate assigns this. Most static helpers use it directly, so they may only run after
     * onCreate. PlayMovie and GetPackageName test it for null first.
     */
    public static GAMEActivity thisActivity;
    /**
     * onActivityResult matches this code to send video results to GAMELib; other request codes go
     * to JXLController.
     */
    private final int    m_nVideoActivityRequestCode = 1001;
    private static final String    TAG = GAMEActivity.class.getSimpleName();
    /**
     * Wraps one text event so a listener can pass it to mView.queueEvent instead of calling the
     * renderer itself. The first argument to OnTextInput is always 0.
     */
    public class TextInputRunnable implements Runnable {
        GAMEView.Renderer m_kRenderer;
        int   m_nStatus;
        byte[] m_ktext;
        public TextInputRunnable(GAMEView.Renderer _kRenderer, int _nStatus, byte[] _ktext) {
            m_kRenderer = _kRenderer;
            m_nStatus = _nStatus;
            m_ktext = _ktext;
        }
        public void run() 
        {
            // The renderer is captured when the runnable is built. If it was null, the event is
            // dropped.
            if(m_kRenderer != null) {
                m_kRenderer.OnTextInput(0, m_nStatus, m_ktext);
            }
        }
    }    
    public class EditTextActionListener implements TextView.OnEditorActionListener {
        GAMEView  m_kGameView;
        public EditTextActionListener(GAMEView _kGameView) {
            m_kGameView = _kGameView;
        }
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
        {
            // Only IME_NULL is handled. This is what an Enter key press reports here, because
            // ShowEditRunnable sets IME_ACTION_NONE. Other action ids fall through and return
            // false.
            if (actionId == EditorInfo.IME_NULL) {
                 Editable  s = v.getEditableText();
                 try {
                   if(s.length() > 0) {
                        Log.i("onEditorAction", "Enter inputted. Length = " + Integer.toString(s.length()));
                        // UTF-32LE gives exactly four bytes per code point, so "ab" becomes 8
                        // bytes. The receiver can count characters without decoding surrogate
                        // pairs.
                        byte[] szInputString = s.toString().getBytes("UTF-32LE");
                        if(m_kGameView != null && m_kGameView.m_kRenderer != null) {
                            m_kGameView.queueEvent(new TextInputRunnable(m_kGameView.m_kRenderer,  GAMELib.TEXTINPUT_DONE, szInputString));
                        }
                    } else {
                        if(m_kGameView != null && m_kGameView.m_kRenderer != null) {
                            // Empty input still sends DONE, with null bytes, so the native side
                            // always learns that entry has finished.
                            m_kGameView.queueEvent(new TextInputRunnable(m_kGameView.m_kRenderer,  GAMELib.TEXTINPUT_DONE, null));
                        }
                    }                     
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                 // The field and keyboard are hidden even when encoding failed and nothing was
                 // queued.
                 HideEdit();
                 Log.i("GameLib", Integer.toString(s.length()));
           }
            // Returning false leaves the event unconsumed, so default handling still happens.
            return false;
        }
    }
   
    /**
     * Touches views, so it must run on the UI thread; ShowEdit posts it through mView.
     */
    public class ShowEditRunnable implements Runnable {
        EditText m_kEditText;
        int      m_nKeyBoardType;
        public ShowEditRunnable(EditText _kEditText, int _nKeyBoardType) {
            m_kEditText = _kEditText;
            m_nKeyBoardType = _nKeyBoardType;
        }
        public void run() {
       		 // Clearing the field triggers TextWatcherEx.afterTextChanged with empty text. The
       		 // renderer therefore gets an UPDATE with null bytes before any typing begins.
       		 m_kEditText.setText("");
             m_kEditText.setVisibility(View.VISIBLE);
             // A keyboard type not listed here leaves the previous input type in place.
             switch(m_nKeyBoardType) {
             case GAMELib.INPUT_TYPE_ACCOUNT: {
                     m_kEditText.setInputType(InputType.TYPE_CLASS_TEXT);
                 }
                 break;
             case GAMELib.INPUT_TYPE_PASSWORD: {
                     m_kEditText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                 }
                 break;
             case GAMELib.INPUT_TYPE_TEXT: {
                     m_kEditText.setHint("");
                     m_kEditText.setInputType(InputType.TYPE_CLASS_TEXT);
                 }
                 break;
             case GAMELib.INPUT_TYPE_NUM: {
                     m_kEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
                 }
                 break;    
             }
             m_kEditText.setImeOptions(EditorInfo.IME_ACTION_NONE);
			 m_kEditText.requestFocus();
             // Storing the manager in GAMELib records that a keyboard was requested. HideEdit uses
             // that record to hide the keyboard and then clears it.
             GAMELib.m_kInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
             // editText is the same field that ShowEdit passed in as m_kEditText.
             GAMELib.m_kInputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }       
    }
    /**
     * Every change sends the whole current text, not just the difference.
     */
    public class TextWatcherEx implements TextWatcher {
        GAMEView m_kGameView;
        public TextWatcherEx(GAMEView  _kGameView) {
            m_kGameView = _kGameView;
        }
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        public void afterTextChanged(Editable s) {
            // A newline in the text ends the input
            boolean bIsDone = false;
            // A newline anywhere marks the input as done. For example, pasting "hi\nthere" sends
            // DONE with all eight characters, newline included.
            for(int i = 0; i < s.length(); i++) {
                if(s.charAt(i) == '\n') {
                    bIsDone = true;
                    break;
                }
            }
            try {
                if(s.length() > 0) {
                    Log.i("afterTextChanged", "Length = " + Integer.toString(s.length()));
                    byte[] szInputString = s.toString().getBytes("UTF-32LE");
                    if(m_kGameView != null && m_kGameView.m_kRenderer != null) {
                        m_kGameView.queueEvent(new TextInputRunnable(m_kGameView.m_kRenderer, bIsDone ? GAMELib.TEXTINPUT_DONE : GAMELib.TEXTINPUT_UPDATE, szInputString));
                    }
                } else {
                    if(m_kGameView != null && m_kGameView.m_kRenderer != null) {
                        m_kGameView.queueEvent(new TextInputRunnable(m_kGameView.m_kRenderer, bIsDone ? GAMELib.TEXTINPUT_DONE : GAMELib.TEXTINPUT_UPDATE, null));
                    }
                } 
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } 
            // On completion the field is hidden, so further changes stop until ShowEdit runs
            // again.
            if(bIsDone) {
                HideEdit();
                Log.i("GameLib", Integer.toString(s.length()));
            }
        }      
    }
    /**
     * Built in onCreate on the main thread, so its messages are handled there. Other threads can
     * then reach ShowEdit and HideEdit by sending messages.
     */
    public class GameActivityHandler extends Handler {
        static final int GAH_MSGID_START_TEXT_INPUT = 1;
        static final int GAH_MSGID_END_TEXT_INPUT   = 2;
        public void handleMessage(Message msg) 
        {
            switch(msg.what) {
            case GAH_MSGID_START_TEXT_INPUT: 
                {
                    // arg1 carries the keyboard type, one of the GAMELib.INPUT_TYPE values that
                    // ShowEditRunnable switches on.
                    ShowEdit(msg.arg1);
                }
                break; 
            case GAH_MSGID_END_TEXT_INPUT: 
                {
                    HideEdit();
                }
                break;
            }
        }
    }
    /**
     * Posts finish to the UI thread. Finishing leads to onDestroy, which ends the process.
     */
    public static void DoExitGame() {
    	thisActivity.mView.post(new Runnable(){  
        public void run() { 
            // onDestroy sets this back to null, so a late post does nothing.
            if (GAMELib.m_kGameActivity != null)
            	GAMELib.m_kGameActivity.finish();
            }  
        });
    }  
    /**
     * At most one loading dialog exists; null means none is showing.
     */
    public static ProgressDialog m_ProgressDialog = null;
    public static void ShowLoadingProgress(final String _msg){
    	thisActivity.mView.post(new Runnable(){  
            public void run() {  
                // Calls made while a dialog is showing are ignored, and the message is not
                // updated.
                if (m_ProgressDialog == null)
                {
                    // The dialog theme is looked up by resource name, and an alpha of 0.8 makes
                    // the window slightly translucent.
                    m_ProgressDialog = new ProgressDialog(thisActivity,  XlUtil.GetResourseIdByName(thisActivity.getPackageName() , "style" , "RealTimeDialog"));  
                    m_ProgressDialog.setMessage(_msg);  
                    Window wd = m_ProgressDialog.getWindow();
                    WindowManager.LayoutParams lp  = wd.getAttributes();
                    lp.alpha = 0.8f;
                    wd.setAttributes(lp);
                    // The dialog can't be cancelled by the user, so only HideLoadingProgress
                    // removes it.
                    m_ProgressDialog.setCancelable(false);
                    m_ProgressDialog.show();
                }
            }  
        }); 
    }
    public static void HideLoadingProgress() {
    	thisActivity.mView.post(new Runnable(){  
            public void run() {  
                if(m_ProgressDialog != null)
                {
                	m_ProgressDialog.dismiss();
                	m_ProgressDialog = null;
                }
				// Assets are marked ready whether or not a dialog was showing.
				m_bAssetsReady = true;
	    	}
	    });  
    }
    public static void OpenUrl(String url)
    {
    	// If no installed app handles the VIEW intent, startActivity throws
    	// ActivityNotFoundException to the caller.
    	thisActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
    public static void InitNativeCrachHandler()
    {
    	// The Java handler acts as the "already done" flag, so repeated calls do nothing. The
    	// native library is loaded before registration.
    	if(thisActivity.m_kAndroidCrashHandler != null)
    		return;
    	thisActivity.m_kAndroidCrashHandler = new AndroidCrashHandler(thisActivity);
    	thisActivity.m_NativeCrashHandler = new NativeCrashHandler();
    	GAMELib.LoadNativeCrashHandler();
    	thisActivity.m_NativeCrashHandler.registerForNativeCrash(thisActivity);
    }
    public static void PlayMovie(String filename, int looping)
    {
    	if(thisActivity != null){
    		// Does nothing when no activity exists yet.
    		thisActivity.OpenPlayVideoActivity(filename, looping);
    	}
    }
    public int OpenPlayVideoActivity(String filename, int looping)
	{
		Intent intent = new Intent();
		intent.setClass(this, PlayVideoActivity.class);
		Bundle bundle =  new Bundle();
		Log.e("OpenPlayVideoActivity ", filename);
		bundle.putString("filename", filename);
		intent.putExtras(bundle);
		// The result comes back to onActivityResult under m_nVideoActivityRequestCode.
		startActivityForResult(intent, m_nVideoActivityRequestCode);
		return 0;
	}
    
    public void OnLifeCycleResult(int _nResult)
    {
    }
    
    public static String GetPackageName() {
    	// Returns an empty string when no instance exists.
    	String packageName = "";
    	if(thisActivity != null) {
    		packageName = thisActivity.getPackageName();
    	}
    	return packageName;
    }
    
    @Override
    public void onStart()
    {
    	super.onStart();
    	JXLController.onStart();
    }
    @Override
    public void onStop()
    {
    	super.onStop();
    	JXLController.onStop();
    }
    @Override
    public void onLowMemory() {
		super.onLowMemory();
	}
    @Override
    protected void onPause() {
    		Log.i("GAMEActivity", "onPause");
    		super.onPause();
    		// Pauses the game view together with the activity; onResume resumes it.
    		mView.onPause();
    		JXLController.onPause();
    }
    @Override
    protected void onResume() {
    		Log.i("GAMEActivity", "onResume");
    		super.onResume();
    		// Hides the system bars again, since they can reappear while the activity is away.
    		XlUtil.hideSystemUI(this);
    		mView.onResume();
    		JXLController.onResume();
    }
    @Override
    protected void onDestroy() {
    	Log.i("GAMEActivity", "onDestroy");
    	// Shutdown order: JXLController first, then crash-handler unregistration, GAMELib.OnQuit,
    	// then the view references are cleared.
    	JXLController.onDestroy();
    	if (m_NativeCrashHandler != null)
    		m_NativeCrashHandler.unregisterForNativeCrash();
    	super.onDestroy();
    	if (m_NativeCrashHandler != null)
    		m_NativeCrashHandler.unregisterForNativeCrash();
    	GAMELib.OnQuit();
    	editText = null;
    	mView = null;
    	
    	GAMELib.m_kGameActivity = null;
    	// Drops pending handler messages so none reaches ShowEdit or HideEdit after editText and
    	// mView are null.
    	GAMELib.m_kGameActivityHandler.removeCallbacksAndMessages(null);
    	GAMELib.m_kGameActivityHandler = null;
    	// Ending the process also resets m_bCreated and the other statics, so the next launch
    	// starts fresh.
    	System.exit(0);
    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
        	XlUtil.hideSystemUI(this);
        }
    }
    
    int iBackKeyPress = 0;
    
   @Override
	protected void onActivityResult(final int _nRequestCode, final int _nResultCode, final Intent _kData) {
		 if (m_nVideoActivityRequestCode == _nRequestCode) {
	            // Results without extras are ignored, and then GAMELib receives no playback
	            // callback at all.
	            if (null == _kData || null == _kData.getExtras()) {
	            	return;
	            }
	            XlUtil.hideSystemUI(this);
	            mView.requestFocus();
	            // Only RESULT_OK (reported as 1) and RESULT_CANCELED (reported as 0) reach
	            // GAMELib; other codes give no callback.
	            switch (_nResultCode) {
		            case RESULT_OK:
		            {
		            	GAMELib.OnPlayMovieResult(1);
		            	Log.e(TAG, "onActivityResult RESULT_OK ");
		            }
		            break;
		            case RESULT_CANCELED:
		            	GAMELib.OnPlayMovieResult(0);
		            	Log.e(TAG, "onActivityResult RESULT_CANCELED ");
		            	break;
	            }
	        } else {
		 JXLController.onActivityResult(_nRequestCode, _nResultCode, _kData);
	        }
	    }
	
	    @Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	   @Override 
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
		   boolean result = false;
		   Log.i("ThreadID ", "onKeyDown " + Long.toString(Thread.currentThread().getId()));
	       // Back is consumed and handed to GAMELib.OnBackPress, so the activity doesn't finish by
	       // default.
	       if (keyCode == KeyEvent.KEYCODE_BACK) {
	           Log.i(getClass().getName(), "KEYCODE_BACK pressed");
	           GAMELib.OnBackPress();
	           result = true;
	       } else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
	    	   // Search opens the quit confirmation and still passes the key to the default
	    	   // handling.
	    	   ShowDialog(eDialogMode.IsQuit, "Quit Game", "Really?");
	    	   result = super.onKeyDown(keyCode, event);	    	   
	       } else {
	    	   result = super.onKeyDown(keyCode, event);
	       }
	       return result;
	    }
  	public static void ShowDialog(final eDialogMode mode, final String title, final String message)
  	{
    	// The dialog is built on the UI thread. Only IsQuit gets a Cancel button and exits on OK;
    	// Msg and CheckNet just get an OK button that dismisses.
    	thisActivity.mView.post(new Runnable(){  
            public void run() {  
                AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity)
                        .setTitle(title).setMessage(message);
                if (mode == eDialogMode.IsQuit) {
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            DoExitGame();
                        }
                    });
                    builder.setNegativeButton("Cancel", null);
                } else {
                    builder.setPositiveButton("OK", null);
                }
                builder.show();
            }
        });
 	}
  	
  	public static void isQuit() {
		ShowDialog(eDialogMode.IsQuit, "Quit Game", "Really?");
    }
  	
  	public static void CheckAsset()
  	{
  		// Marks assets ready without checking any files.
  		m_bAssetsReady =  true;
  	}
  	
  	public static void DoCopy() {
  		// Copies the m3pack asset folder into m_kTargetDir on a background thread, since copying
  		// can be long. onCreate must already have set m_kTargetDir.
  		new Thread(){  
            public void run() {  
		        copyAssetFolder(thisActivity.getAssets(), "m3pack", thisActivity.m_kTargetDir);
	    	}
	    }.start(); 
  	}
  	
  	
	/**
	 * CheckNetworkState sets this to true when it finds Wi-Fi or mobile; when it finds no network,
	 * the flag keeps its previous value.
	 */
	public static boolean m_bIsNetworkOk = false;
	public static boolean m_bReCheckNetwork = false;

	/**
	 * Set to true by HideLoadingProgress and by CheckAsset.
	 */
	public static boolean m_bAssetsReady = false;
	/**
	 * Guards onCreate against a second creation within the same process.
	 */
	protected static boolean m_bCreated = false;
	
    // Entries containing a '.' are treated as files, the rest as folders
    private static boolean copyAssetFolder(AssetManager assetManager, String fromAssetPath, String toPath) {
        try {
            // Any exception, from listing or from a nested call, makes the whole copy return
            // false.
            String[] files = assetManager.list(fromAssetPath);
            // mkdirs creates missing parent folders and changes nothing when the folder already
            // exists.
            new File(toPath).mkdirs();
            boolean res = true;
            for (String file : files)
            {
                Log.i(TAG, "fromAssetPath" + fromAssetPath + ", " + "To " + toPath + "/" + file);
                // Using &= keeps going after a failure, so every entry is attempted. The result is
                // true only if all of them succeed.
                if (file.contains("."))
                    res &= copyAsset(assetManager, 
                    		fromAssetPath + "/" + file,
                    		toPath + "/" + file);
                else 
                    res &= copyAssetFolder(assetManager, 
                            fromAssetPath + "/" + file,
                            toPath + "/" + file);
            }
            return res;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private static boolean copyAsset(AssetManager assetManager, String fromAssetPath, String toPath) {
        InputStream in = null;
        OutputStream out = null;
        boolean bWriteSuccess = true;
        // On success, each stream is closed and set to null so the finally block won't close it
        // again. After an exception, finally closes whatever was opened.
        try
        {
        	in = assetManager.open(fromAssetPath);
            new File(toPath).createNewFile();
            // FileOutputStream truncates the target, so an existing copy is overwritten.
            out = new FileOutputStream(toPath);
            copyFile(in, out);
            in.close();
            in = null;
            out.flush();
            out.close();
            out = null;
        } catch (Exception e) {
            e.printStackTrace();
            bWriteSuccess = false;
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bWriteSuccess;
    }
    
	private static void copyFile(InputStream in, OutputStream out) throws IOException {
		// Copies in 1 KB chunks until read returns -1 at end of stream. The caller closes both
		// streams.
		byte[] buffer = new byte[1024];
		int read;
		while((read = in.read(buffer)) != -1){
		  out.write(buffer, 0, read);
		}
	}
    
    public  static boolean CheckNetworkAvailable()
    {
    	return XlUtil.isNetworkAvailable(thisActivity);
    }
    
	/**
	 * Wi-Fi wins over mobile, and a network that is still connecting counts as connected. Returns
	 * none when there is no ConnectivityManager or neither network is up.
	 */
	public networktype CheckNetworkState(boolean bShowDialog)
	{
		networktype  aType = networktype.none;
		ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
		if(cm != null) {
			// getNetworkInfo returns null for a network type the device lacks, and that case
			// counts as not connected.
			NetworkInfo wifiActiveNetwork  = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo mobileActiveNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
         	boolean isWiFiConnected = false;
         	boolean isMobileConnected = false;
			
         	if(wifiActiveNetwork != null) {
         		isWiFiConnected = wifiActiveNetwork.isConnectedOrConnecting();
         	}		
         	if(mobileActiveNetwork != null) {
         		isMobileConnected = mobileActiveNetwork.isConnectedOrConnecting();
         	}
         	if(isWiFiConnected) {
         		Log.i(TAG, "Using wifi network.");
         		if (bShowDialog)
                {
                	m_bIsNetworkOk = false;
                }
         		m_bIsNetworkOk = true;
         		return networktype.wifi;
         	}
         	if(isMobileConnected) {
         		if (bShowDialog)
                {
                	m_bIsNetworkOk = false;
                }
         		m_bIsNetworkOk = true;
         		Log.i(TAG, "Using Mobile network.");
         		return networktype.mobile;
         	}			
		} 
		Log.i(TAG, "No any network.");
		return aType;
	}
    
    /**
     * Only posts the work, so it can be called from any thread.
     */
    public void ShowEdit(int _nKeyBoardType) {
        mView.post(new ShowEditRunnable(editText, _nKeyBoardType));
    }
    
    /**
     * Changes views directly, so it must run on the UI thread. Because the manager is cleared, a
     * second call skips the keyboard step.
     */
    public void HideEdit() {
        editText.setVisibility(View.GONE);
        if(GAMELib.m_kInputMethodManager != null) {
            GAMELib.m_kInputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            GAMELib.m_kInputMethodManager = null;
        }
    }
    
	@Override
    protected void onCreate(Bundle icicle) {
		// Only one instance may be created; a second creation ends the process
		if(m_bCreated) {
			// The process is killed before the second creation can reach super.onCreate.
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(10);
		}
		m_bCreated = true;
		super.onCreate(icicle);
		
		Intent kIntent = getIntent();
		String kScheme = kIntent.getScheme();
		Uri kUriData = kIntent.getData();
		
		if (kScheme != null) {
			Log.i(TAG, "Schema=" + kScheme);
		}

		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		Log.i(TAG,"Android API:"+Build.VERSION.SDK_INT);
		Log.i(TAG, System.getProperty("java.library.path"));
		Log.i(TAG, System.getProperty("os.arch"));
		
		thisActivity = this;
		// The library is loaded before any of the GAMELib setters below are called.
		GAMELib.LoadLibrary();
		GAMELib.m_kGameActivity = this;
		// Created here on the main thread, so it is bound to the main looper.
		GAMELib.m_kGameActivityHandler = new GameActivityHandler();
		
		PackageManager manager = this.getPackageManager();
		PackageInfo info = null;
		try {
			info = manager.getPackageInfo(this.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		
		FileHandler.setAssetManager(this);
		FileHandler.checkGoogleBreakDir();
		String appSrcAPK = thisActivity.getApplicationInfo().sourceDir;
		// DoCopy also uses m_kTargetDir as its copy destination.
		m_kTargetDir = FileHandler.RESOURCE_PATH + "m3pack";
		// Paths handed to native code are null-terminated
		String targetDir = m_kTargetDir + "\0";
		// Follows the "main.<versionCode>.<package>.obb" pattern; version 12 of com.example.app
		// gives main.12.com.example.app.obb. If that file is missing, a file name from the
		// OBBFileName string resource is tried, and last of all the APK itself.
		String obbfile = FileHandler.EXTRESOURCE_PATH + "main." + Integer.toString(info.versionCode) + "." + info.packageName + ".obb";
	    File  kObbfile = new File(obbfile);
		if(kObbfile.exists()){
			GAMELib.SetOBBPath(obbfile.getBytes());
		}else{
			int nObbFileNameId = XlUtil.GetResourseIdByName(getPackageName(),"string", "OBBFileName");
			// GetResourseIdByName returning 0 is treated as "no such resource".
			if(nObbFileNameId != 0)
			{	
				obbfile = FileHandler.EXTRESOURCE_PATH + getResources().getString(nObbFileNameId);
				Log.d(TAG, "obbfile = " + obbfile);
			}
			File  kObbfile1 = new File(obbfile);
			if (kObbfile1.exists()) {
				GAMELib.SetOBBPath(obbfile.getBytes());
			} else { 
				Log.e(TAG, "obbfile not exists use apk");
				GAMELib.SetOBBPath(appSrcAPK.getBytes());
			}
		}		
		
		GAMELib.SetInsidePath(appSrcAPK.getBytes());
		
		GAMELib.SetOutsidePath(targetDir.getBytes());
		GAMELib.SetUserDataPath(targetDir.getBytes());
		int nResId = XlUtil.GetResourseIdByName(getPackageName(),"string", "xl_3party_store_id");
		if(nResId != 0)
		{	
			String k3partyStoreID = getResources().getString(nResId);
			// A non-numeric resource value throws NumberFormatException here, which is not caught
			// and aborts onCreate.
			int n3partyStoreID = Integer.parseInt(k3partyStoreID);
			Log.d(TAG, "n3partyStoreID = " + Integer.toString(n3partyStoreID));

			GAMELib.Set3PartyStoreID(n3partyStoreID);
		}
		nResId = XlUtil.GetResourseIdByName(getPackageName(),"string", "xl_StoreCountryCode");
		if(nResId != 0)
		{	
			String kStoreCountry = getResources().getString(nResId);
			int nStoreCountry = Integer.parseInt(kStoreCountry);
			Log.d(TAG, "nStoreCountry = " + Integer.toString(nStoreCountry));
			GAMELib.SetStoreCountry(nStoreCountry);
		}
		
		if (kUriData != null) {
			GAMELib.DeleteXlini();
			String LoginIP = kUriData.getQueryParameter("LoginIP");
			String LoginPort = kUriData.getQueryParameter("LoginPort");
			String Redirect = kUriData.getQueryParameter("Redirect");
			if (LoginIP != null && LoginPort != null
					&& LoginIP.length() > 0 && LoginPort.length() > 0) {
				try {
					GAMELib.SetRedirectLogin(LoginIP,Integer.valueOf(LoginPort));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
			if (Redirect != null && Redirect.length() > 0) {
				GAMELib.SetRedirect(Redirect);
			}
			if ((LoginIP != null && LoginPort != null)
					|| Redirect != null) {
				GAMELib.SaveXlini();
			}
		}
		String versionName = info.versionName;
		// A versionName of "1.2.3" becomes the key "android_1_2_3".
		String RedirectKey = "android_" + versionName.replace('.', '_');

		GAMELib.SetRedirectKey(RedirectKey.getBytes());
		
		// The crash handler is installed before the view and renderer are created.
		InitNativeCrachHandler();
		mView = new GAMEView(getApplication());
        setContentView(mView);
        mView.setOnFocusChangeListener(new View.OnFocusChangeListener() 
        { 
        	public void onFocusChange(View v, boolean paramBoolean){
        		if (v == thisActivity.mView || v == thisActivity.editText) {
                    XlUtil.hideSystemUI(thisActivity);
                }
             }
        }); 
        // The EditText sits over the game view and stays hidden until ShowEdit runs. Both of its
        // listeners send their text to mView's renderer.
        editText = new EditText(this);
        editText.addTextChangedListener(new TextWatcherEx(mView));
        editText.setOnEditorActionListener(new EditTextActionListener(mView));
        ViewGroup.LayoutParams vglp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addContentView(editText, vglp);
        editText.setVisibility(View.GONE);
        editText.setBackgroundColor(Color.WHITE);
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() 
        { 
        	public void onFocusChange(View v, boolean paramBoolean){
        		if (v == thisActivity.mView || v == thisActivity.editText) {
                    XlUtil.hideSystemUI(thisActivity);
                }
             }
        }); 
        mView.requestFocus();
        mView.setFocusableInTouchMode(true);
        mView.setFocusable(true);
        // JXLController is initialised last, once the view and input field exist.
        JXLController.Init(this);
        
        
    }
    
    EditText  editText;
    public String          m_kTargetDir;
    /**
     * Only IsQuit changes which buttons ShowDialog adds.
     */
    enum eDialogMode {
    	IsQuit,
    	Msg,
    	CheckNet
    }

    public enum networktype{
   		none,
   		mobile,
   		wifi
    }
    
}
