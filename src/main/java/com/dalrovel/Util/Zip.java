/*
 * Packs files into a ZIP archive at maximum compression, and separately extracts an archive beside
 * its own location. makeZip must run first: it opens the output file, wraps it in a
 * ZipOutputStream and allocates the shared 2048-byte buffer. addZipFile then streams each source
 * file into that open archive through the buffer, and closeZip finishes it. The static ZipCount is
 * not changed here; callers increment it, and closeZip reads it to choose which stream to close.
 * unzip uses none of this instance state.
 */
package com.dalrovel.Util;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Writes one archive at a time through makeZip, then addZipFile for each file, then closeZip;
 * unzip extracts an archive into the folder that holds it and tells whether it got through.
 */
public class Zip 
{ 
	/**
	 * Used both as the BufferedInputStream size and as the chunk length of each read in
	 * addZipFile.
	 */
	static final int BUFFER = 2048; 
	/**
	 * Static, so its value is shared by every Zip instance and keeps counting across archives.
	 */
	public static int ZipCount = 0;
	private final String TAG = "Zip";
	/**
	 * Allocated by makeZip, so addZipFile depends on makeZip having run on the same instance.
	 */
	byte data[]; 
	ZipOutputStream out = null;
	FileOutputStream dest = null;
	public Zip() 	
	{ 
	}
	public void makeZip(String filename) throws FileNotFoundException
	{
		try {
			// On failure the exception is printed and rethrown, so out and data keep their
			// previous values.
			dest = new FileOutputStream(filename);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw e;
		} 
		Log.i(TAG, "makeZip: " + filename);
	    out = new ZipOutputStream(new BufferedOutputStream(dest));
	    out.setLevel(Deflater.BEST_COMPRESSION);
	    data = new byte[BUFFER];  
	}
	
	public void addZipFile(String filename) throws IOException
	{
		Log.i(TAG, "Adding Zip: " + filename);
    	FileInputStream fi = new FileInputStream(filename); 
        BufferedInputStream origin = new BufferedInputStream(fi, BUFFER); 
        // The entry name is the text after the last '/'. For example, "/sdcard/d/a.dmp" gives
        // "a.dmp", and a path with no '/' gives lastIndexOf -1 + 1 = 0, which keeps the whole
        // string. Two files that share a base name give duplicate entry names, and ZipOutputStream
        // rejects a duplicate with a ZipException.
        ZipEntry entry = new ZipEntry(filename.substring(filename.lastIndexOf("/") + 1));  
        // The full source path is kept only as the entry comment.
        entry.setComment(filename);
        out.putNextEntry(entry);  
        int count;  
        while((count = origin.read(data, 0, BUFFER)) != -1) 
        {   
        	out.write(data, 0, count);
        }
        origin.close(); 
	}
	
	public void closeZip()
	{
		 try {
			 // Closing out finishes the archive and closes dest underneath it. With a zero count,
			 // only dest is closed, so nothing buffered in the zip stream is written.
			 if(ZipCount > 0)
	            out.close();
			 else
				 dest.close();
		} catch (IOException e) {
			e.printStackTrace();
		} }
	
	public boolean unzip(String _zipFile) { 

        try  { 
             Log.i(TAG, "Unzipping zipName: " + _zipFile);
             // Takes the directory part including its trailing slash, so "/sdcard/d/x.zip" gives
             // "/sdcard/d/". A name with no '/' gives an empty location, which resolves against
             // the working directory.
             String location = _zipFile.substring(0, _zipFile.lastIndexOf("/") + 1);
             Log.i(TAG, "Unzipping path: " + location);	
             FileInputStream fin = new FileInputStream(_zipFile); 
             ZipInputStream zin = new ZipInputStream(fin); 
             // The trailing separator stops a sibling such as "/sdcard/dx" from passing the prefix
             // test for "/sdcard/d".
             String baseDir = new File(location).getCanonicalPath() + File.separator;
             ZipEntry ze = null; 
             while ((ze = zin.getNextEntry()) != null) { 
            	 Log.i(TAG, "Unzipping file: " + ze.getName());
            	 // skip entries that would be written outside the target directory
            	 if (!new File(location + ze.getName()).getCanonicalPath().startsWith(baseDir)) {
            		 continue;
            	 }
            	 if(ze.isDirectory()) { 
            		 File f = new File(location + ze.getName());
            		 if(!f.isDirectory()) { 
            			 f.mkdirs(); 
            		 }
            	 } else {
            		 Log.i(TAG, "Unzipping : " + location + ze.getName());

            		 byte[] buffer = new byte[1024]; 
            		 // Parents are created here because a file entry can arrive before, or
            		 // without, an entry for its folder.
            		 new File(location + ze.getName()).getAbsoluteFile().getParentFile().mkdirs();
            		 FileOutputStream fout = new FileOutputStream(location + ze.getName());
            		 for (int c = zin.read(buffer); c != -1; c = zin.read(buffer)) { 
            			 fout.write(buffer, 0, c); 
            		 } 
                     // The entry is closed before the next getNextEntry call.
                     zin.closeEntry(); 
                     fout.close(); 
            	 } 
             }
             zin.close(); 
             return true;
        } catch(Exception e)  { 
        	Log.e(TAG, "unzip", e); 
        	return false;
        } 
   } 

}
