/*
 * Shown after a native crash. It reads a serialized NativeError from the "error" intent extra,
 * hands it to the AndroidCrashHandler singleton, and opens a dialog that cannot be dismissed. OK
 * runs the crash handler task and closes the activity once the task reports completion. Cancel
 * deletes the handler's directory at m_GoogleBreakPath and closes at once.
 */
package com.dalrovel.mobileClient;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import com.dalrovel.Util.XlUtil;
import com.dalrovel.sdk.XlFileHandler;

import java.io.File;

public class NativeCrashActivity extends Activity {
    AndroidCrashHandler mCrashHandler;
    private final String TAG = "NativeCrashActivity";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FileHandler.setAssetManager( this );

        mCrashHandler = new AndroidCrashHandler( NativeCrashActivity.this );
        // getSerializableExtra returns null when the extra is missing. That case is only logged,
        // and null is still passed to SetExceptionReport.
        NativeError e = (NativeError) getIntent().getSerializableExtra("error");
        if (e == null)
            Log.i(TAG, "e=null");
        AndroidCrashHandler.getInstance().SetExceptionReport(e);
        ShowDialog();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public void ShowDialog() {
        // With cancelable off, back presses and outside taps are ignored, so the activity ends
        // only through one of the two buttons.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this).setCancelable(false);

        // The title and message resource ids are looked up by name at runtime, so both strings
        // must exist in the package's resources.
        alertDialog.setTitle(XlUtil.GetResourseIdByName(this.getPackageName(), "string", "crash_dialog_title"));
        alertDialog.setMessage(XlUtil.GetResourseIdByName(this.getPackageName(), "string", "crash_dialog_text"));

        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                // The listener is set before execute so that finish waits until the task reports
                // completion.
                mCrashHandler.setOnTaskListener(new AndroidCrashHandler.OnTaskListener() {
                    @Override
                    public void onCompleted(String _Result) {
                        NativeCrashActivity.this.finish();
                    }
                });

                mCrashHandler.execute("");

            }
        });
        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // This uses the singleton's path, not the mCrashHandler instance built in
                // onCreate.
                File dir = new File(AndroidCrashHandler.getInstance().m_GoogleBreakPath);
                XlFileHandler.deleteDir(dir);

                NativeCrashActivity.this.finish();
            }
        });
        alertDialog.show();


    }

}
