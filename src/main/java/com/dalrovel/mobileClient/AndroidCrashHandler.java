/*
 * Builds a crash report and uploads it over FTP as a background task, showing a non-cancelable
 * progress dialog meanwhile. SetExceptionReport has to run before execute: it fills
 * m_CrashReportData with the exception, its stack traces, the cause, and device and memory
 * details. doInBackground then runs FtpUpload, which sends that text as a .txt file and zips the
 * breakpad dump folder into a .zip that it uploads as well. onPostExecute dismisses the dialog and
 * hands the task result to the registered listener. UrlUpload is a separate path that sends only
 * the text through an ftp URL.
 */
package com.dalrovel.mobileClient;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.dalrovel.Util.XlUtil;
import com.dalrovel.Util.Zip;
import com.dalrovel.sdk.ibridge.JXLSDKMgr;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPConnectionClosedException;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class AndroidCrashHandler extends AsyncTask<String, Integer, String>
{
	private final String TAG = "AndroidCrashHandler";
	private Context m_Context;
	/**
	 * This text is what gets uploaded if SetExceptionReport is never called or receives null.
	 */
	String m_CrashReportData = "CrashReportData\n";
	String m_GoogleBreakPath = FileHandler.getGoogleBreakPath();
	String m_FtpHost = "dump.example";
	/**
	 * The literal "null" stays as the last part of the upload name unless a positive account id
	 * arrives.
	 */
	String m_FileNameAccount = "null";
	
	String m_FtpUser = "ftpuser";	
	String m_FtpPassword = "FTP_PASSWORD_PLACEHOLDER"; 
	/**
	 * Replaced in Init by the crash_report_dir string resource.
	 */
	String m_WorkDir = "m3/";
    /**
     * Holds the most recently constructed instance; getInstance returns null before any
     * construction.
     */
    private static AndroidCrashHandler singleton;
    private ProgressDialog mLoadingDialog;
    OnTaskListener m_OnTaskListener;
    
    public AndroidCrashHandler(Activity ctx)
    {
    	singleton = this;
    	m_Context = ctx;
    	Init();
    }

    public void Init()
    {
    	// The resource is looked up by name; the '/' added below lets UrlUpload prefix file names
    	// with this directory.
    	m_WorkDir = m_Context.getResources().getString(
				XlUtil.GetResourseIdByName(m_Context.getPackageName(), "string", "crash_report_dir"));
		m_WorkDir +=  "/";
	}
	public static AndroidCrashHandler getInstance(){
    	return singleton;
    }
    
    public void setOnTaskListener(OnTaskListener _onTaskListener)
    {
    	m_OnTaskListener = _onTaskListener;
    }
    
    void notifyOnTaskListener(String _Result)
    {
    	if(m_OnTaskListener != null)
    	{
    		m_OnTaskListener.onCompleted(_Result);
    	}
    }
    
	@Override
	protected String doInBackground(String... params)
	{	FtpUpload();
		// Always null, so the listener's onCompleted receives null.
		return null;
	}
	
	@Override
	protected void onPreExecute() 
	{
    	super.onPreExecute();
    	
    	String _msg = "Sending Crash Report ....";
    	// An indeterminate dialog created on the UI thread; onPostExecute dismisses it.
    	mLoadingDialog = ProgressDialog.show(m_Context, "", _msg, true);
    	mLoadingDialog.setCancelable(false);
	}	
	@Override
	protected void onProgressUpdate(Integer... progress) 
	{
	}
	@Override
	protected void onPostExecute(String _result) 
	{
    	super.onPostExecute(_result);
    	mLoadingDialog.dismiss(); 
    	notifyOnTaskListener(_result);
	}
	
    public void SetExceptionReport(NativeError e)
	{
    	Log.i(TAG, "SetExceptionReport");
		if(e != null)
		{
			Log.i(TAG, "111:" + e.toString() + " " + e.getLocalizedMessage());
			if (e.m_AccountID > 0)
				m_FileNameAccount =  String.valueOf(e.m_AccountID);		
			
			String deviceID = JXLSDKMgr.getDeviceID();
			String DOUBLE_LINE_SEP = "\n\n";
			String SINGLE_LINE_SEP = "\n";
			StackTraceElement[] arr = e.getStackTrace();  
	        StringBuffer report = new StringBuffer(e.toString());  
	        report.append(DOUBLE_LINE_SEP);  
	        report.append("--------- Stack trace ---------\n\n");  
	        for (int i = 0; i < arr.length; i++) {  
	            report.append("    ");  
	            report.append(arr[i].toString());  
	            report.append(SINGLE_LINE_SEP);  
	        }  
	        report.append("-------------------------------\n\n");  
	        
	        report.append("--------- Cause ---------\n\n");  
	        Throwable cause = e.getCause();  
	        if (cause != null) {  
	            report.append(cause.toString());  
	            report.append(DOUBLE_LINE_SEP);  
	            arr = cause.getStackTrace();  
	            for (int i = 0; i < arr.length; i++) {  
	                report.append("    ");  
	                report.append(arr[i].toString());  
	                report.append(SINGLE_LINE_SEP);  
	            }  
	        }  
	        
	        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
	        ActivityManager activityManager = (ActivityManager) m_Context.getSystemService(Context.ACTIVITY_SERVICE);
	        activityManager.getMemoryInfo(mi);
	        // Divides by 1048576 (1024 × 1024) to convert bytes to MiB, so 3221225472 bytes reads
	        // as 3072.
	        long availableMegs = mi.availMem / 1048576L;
	        String totalMemMegs = "Only support SDK >= 16";
	        // MemoryInfo.totalMem exists from API 16, and ICE_CREAM_SANDWICH_MR1 is 15, so this
	        // test means "16 or newer".
	        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
	        	totalMemMegs = String.valueOf(mi.totalMem / 1048576L);
			
	        report.append("-------------------------------\n\n");
	        report.append("--------- Device ---------\n\n");
	        report.append("Brand: ").append(Build.BRAND).append(SINGLE_LINE_SEP);
	        report.append("Device: ").append(Build.DEVICE).append(SINGLE_LINE_SEP);
	        report.append("Model: ").append(Build.MODEL).append(SINGLE_LINE_SEP);
	        report.append("Total Memory(M): ").append(totalMemMegs).append(SINGLE_LINE_SEP);
	        report.append("Avaliable Memory(M): ").append(availableMegs).append(SINGLE_LINE_SEP);
	        report.append("Id: ").append(Build.ID).append(SINGLE_LINE_SEP);
	        report.append("Product: ").append(Build.PRODUCT).append(SINGLE_LINE_SEP);
	        report.append("SDK: ").append(Build.VERSION.SDK_INT).append(SINGLE_LINE_SEP);
	        report.append("Release: ").append(Build.VERSION.RELEASE).append(SINGLE_LINE_SEP);
	        report.append("Incremental: ").append(Build.VERSION.INCREMENTAL).append(SINGLE_LINE_SEP);
	        report.append("DeviceID: ").append(deviceID).append(SINGLE_LINE_SEP);
	        report.append("-------------------------------\n\n");
	        m_CrashReportData = report.toString();
		}
		else
			Log.i(TAG, "e = null");
	}
	
    private String GetUploadFilename()
    {
		// The name becomes versionCode_yyyyMMdd_HHmmss_account, so version 42 and account 1001
		// give "42_", the timestamp, then "_1001". Two reports in the same second for the same
		// account therefore get the same name.
		SimpleDateFormat sdf = new SimpleDateFormat(
				"yyyyMMdd_HHmmss", Locale.getDefault());
		String currentDateandTime = sdf.format(new Date());
		
		String VersionCode = "unknow";
        PackageManager manager = m_Context.getPackageManager();
        try
        {
			VersionCode = Integer.toString(manager.getPackageInfo(
					m_Context.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e)
        {
        	Log.i(TAG, "Can't fget package Info !!!!!");
        }
		String fileName = VersionCode + "_" + currentDateandTime + "_" + m_FileNameAccount; 
    	Log.i(TAG, "GetUploadFilename:" + fileName);
		return fileName;
    }
    
    private void FtpUpload()
    {
		InputStream instream = null;
		String uploadfileName = GetUploadFilename();
		String fileName_txt = uploadfileName + ".txt"; 
		String fileName_zip = uploadfileName + ".zip";      
		
		try {
			// The result of the text upload is not checked, so the dump step below runs either
			// way.
			instream = new ByteArrayInputStream(m_CrashReportData.
								getBytes("UTF-8"));
			
			// upload the crash report text
			uploadFile(fileName_txt, instream);  
			
    		Log.i(TAG, "fileName_txt: " + fileName_txt);
    		
    		// zip and upload the google breakpad dump files
    		Log.i(TAG, "m_GoogleBreakPath: " + m_GoogleBreakPath);
    		
    		File googleBreakPath = new File(m_GoogleBreakPath);
            // listFiles returns null when the path is not a readable directory. An empty folder
            // still produces an empty archive.
            File[] dmp = googleBreakPath.listFiles();
            if(dmp != null)
            {
                Zip zip = new Zip();
        		// The archive is written into the same folder after the listing was taken, so it
        		// is not among the files being added.
        		zip.makeZip(m_GoogleBreakPath + "/" + fileName_zip);
				for (int i = 0; i < dmp.length; i++) {
					try 
					{
						// Each dump is deleted only after it was added. A file that fails is
						// logged and kept for a later run, and the loop moves on.
						zip.addZipFile(m_GoogleBreakPath + "/" + dmp[i].getName());
	            		Log.i(TAG, "GoogleDumpName: " + fileName_zip);
	        			// This count decides which stream closeZip closes.
	        			Zip.ZipCount++;
	        			dmp[i].delete();
					} catch (IOException e) {
						e.printStackTrace();
						Log.i(TAG, "addZipFile fail: " + e.getMessage());
					}
				} 
            	
				zip.closeZip();
				
				File zipFile = new File(m_GoogleBreakPath, fileName_zip);

		    	try {
					instream = new FileInputStream(zipFile);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
		        // The archive is deleted only when the server reports it stored. Otherwise it
		        // stays in the dump folder, and the next run's listing zips it again.
		        if(uploadFile(fileName_zip, instream))
		        {
		        	zipFile.delete();
		        }	
            } else {
            	Log.i(TAG, "Can't found google crash dump file!");
            }
		}catch (IOException e) {
			e.printStackTrace();
		}
    }
	
	/**
	 * True only when storeFile reports the file stored; any exception leaves it false.
	 */
	public boolean uploadFile(String filename, InputStream instream)
	{
		boolean bResult = false;
		FTPClient client = new FTPClient();
		
		try { 
			// Both timeouts are in milliseconds, six seconds each.
			client.setDataTimeout(6000);
			client.setConnectTimeout(6000);
            if (!client.isConnected()) { 
            	Log.i(TAG, "start connect ftp");
            	// Connects on FTP.DEFAULT_PORT, the standard control port 21.
            	client.connect(InetAddress.getByName(m_FtpHost), FTP.DEFAULT_PORT); 
            	System.out.print(client.getReplyString()); 
            } 
            Log.i(TAG, "connect ok");
            if (client.login(m_FtpUser, m_FtpPassword)) { 
            	Log.i(TAG, "client.login ok");
            	// Binary type sends the zip bytes unchanged instead of translating line endings.
            	// Passive mode has the client open the data connection.
            	if(!client.setFileType(FTP.BINARY_FILE_TYPE))
            	{
            		Log.i(TAG, "setFileType BINARY fail.");
			   	}
            	client.setFileTransferMode(FTP.STREAM_TRANSFER_MODE);
            	client.enterLocalPassiveMode(); 
            }else { 
            	client.logout(); 
            	Log.i(TAG, "client.login fail");
            } 
           	Log.i(TAG, "working dir: " + client.printWorkingDirectory());

           	// If changing into the directory fails, it is created and entered, then the file is
           	// stored there.
           	if(client.changeWorkingDirectory(m_WorkDir))
            {
            	Log.i(TAG, "changeWorkingDirectory true: " + m_WorkDir);
        		bResult = client.storeFile(filename, instream);
               	Log.i(TAG, "finished");
            }
            else
            {
            	Log.i(TAG, "makeDirectory dir: " + m_WorkDir);
            	client.makeDirectory(m_WorkDir);
				client.changeWorkingDirectory(m_WorkDir);
            	Log.i(TAG, "working dir: " + client.printWorkingDirectory());

        		bResult = client.storeFile(filename, instream);
               	Log.i(TAG, "finished");
            }
               
            // The caller's stream is closed here on the normal path, so callers hand over
            // ownership of it.
            instream.close(); 
            client.noop();
            client.logout(); 
            Log.i(TAG, "logout");
        } catch (FTPConnectionClosedException e) { 
            System.err.println("Dump Server closed connection."); 
            e.printStackTrace();
        } catch (Exception e) { 
            e.printStackTrace(); 
        } finally { 
            // Runs after success and after either catch, so the socket is released whenever it is
            // still connected.
            if (client.isConnected()) { 
                try { 
                    client.disconnect(); 
                    Log.i(TAG, "disconnect");
                } catch (IOException ioe) { 
                    System.err.println(ioe.toString()); 
                } 
            } 
        } 
		return bResult;
	}
	
	public void UrlUpload()
	{
		InputStream instream = null;
		// Fills in user, password, host and path; ";type=i" asks for an image (binary) transfer.
		String ftpUrl = "ftp://%s:%s@%s/%s;type=i";  

		String uploadfileName = GetUploadFilename();
		String fileName_txt = uploadfileName + ".txt"; 
		Log.i(TAG, "fileName_txt: " + fileName_txt);
		
		
		// Only the file's path is encoded, so the URL keeps its host.
		fileName_txt = (m_WorkDir + fileName_txt).replace("/", "%2F");
		// The same URL with the password replaced by asterisks, used only for logging.
		String logUrl = String.format(ftpUrl, m_FtpUser, "****", m_FtpHost, fileName_txt);
		ftpUrl = String.format(ftpUrl, m_FtpUser, m_FtpPassword, m_FtpHost, fileName_txt);  
		System.out.println("URL: " + logUrl);
		Log.i(TAG, logUrl);
		try {
			instream = new ByteArrayInputStream(m_CrashReportData.
								getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

    	try  
    	{  
    		
    		URL url = new URL(ftpUrl);
    		
    		System.out.println("new URL");
    		// The ftp scheme gives a URLConnection whose output stream stores data at the URL's
    		// path.
    		URLConnection conn = url.openConnection();  
    			System.out.println("Class name: " + conn.getClass().getName());
    		
    			conn.setDoInput(true);  
        		conn.setDoOutput(true);   
    			if(conn.getDoInput())
    				System.out.println("true input");
    			else
    				System.out.println("false input");
    			
    			OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
    			System.out.println("outputStream");
    			// OutputStreamWriter uses the platform default charset here. The UTF-8 stream
    			// built above is only closed, never read.
    			wr.write(m_CrashReportData);  
    			wr.flush();  
    			wr.close();  
    			instream.close();
    			System.out.println("File uploaded");
    	}   
    	catch (IOException e)   
    	{  
    		e.printStackTrace(); 
    	}
	}
	
	/**
	 * Called from onPostExecute on the UI thread, after the progress dialog is dismissed.
	 */
	public interface OnTaskListener {
        public void onCompleted(String Result);
    }   
}
