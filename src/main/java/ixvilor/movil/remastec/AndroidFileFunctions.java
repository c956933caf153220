/*
 * Reads, writes and deletes text files by name in the device's public Downloads directory, so a
 * name written by one helper is found by the others. Both set and append go through writeToFile,
 * where the mode value alone chooses between truncating and appending. Writes check the
 * external-storage state first. Failures come back as return values rather than exceptions: null
 * from the reader and false from the writers, while deleteFile reports nothing.
 */
package ixvilor.movil.remastec;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class AndroidFileFunctions {

	// read the file, from the public Downloads folder where the write helpers put it
	public static String getFileValue(String pCampo, Context pContext) {
		BufferedReader inBuff = null;
		String data = null;
		try {
			StringBuffer outStringBuf = new StringBuffer();
		    FileInputStream fIn  = new FileInputStream(new File(Environment.getExternalStoragePublicDirectory(
		            Environment.DIRECTORY_DOWNLOADS), pCampo));
		    InputStreamReader isr = new InputStreamReader(fIn);
		    inBuff = new BufferedReader(isr);
		    String inputLine;
		    // Each line is re-terminated with \n, so a file without a final newline comes back
		    // with one, and an empty file returns an empty string.
		    while ((inputLine = inBuff.readLine()) != null) {
		        outStringBuf.append(inputLine);
		        outStringBuf.append("\n");
		    }
		     inBuff.close();
		    return outStringBuf.toString();
		} catch(IOException e) {
			// returns null when the file can't be read
			try { if (inBuff != null) inBuff.close(); } catch (IOException e2) { }
		}
		return data;
	}
	
	// append data to the file
	public static boolean appendFileValue(String pFile, String pValue, Context pContext) {
		return writeToFile(pFile, pValue, pContext, Context.MODE_APPEND);
	}
	
	// set data to the file
	public static boolean setFileValue(String pFile, String pValue, Context pContext) {
		// To writeToFile this mode only means not-append, so the file is truncated and replaced.
		return writeToFile(pFile, pValue, pContext, Context.MODE_WORLD_READABLE);
	}

	// writes to the public Downloads folder; returns false when external storage isn't writable
	public static boolean writeToFile(String pFile, String pValue, Context pContext,int pModo) {
	      
		boolean mExternalStorageAvailable = false;
	    boolean mExternalStorageWriteable = false;
	    String state = Environment.getExternalStorageState();

	    // Only MEDIA_MOUNTED allows writing; a read-only mount or any other state returns false
	    // without touching the file.
	    if (Environment.MEDIA_MOUNTED.equals(state)) {
	      	mExternalStorageAvailable = mExternalStorageWriteable = true;
	    } 
	    else 
	    	if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {	        
	    		mExternalStorageAvailable = true;
	    		mExternalStorageWriteable = false;	        
	    } 
	    else {	        
	    	mExternalStorageAvailable = mExternalStorageWriteable = false;	  
	    }

		if (mExternalStorageAvailable && mExternalStorageWriteable) {
			
	        File path = Environment.getExternalStoragePublicDirectory(
	                Environment.DIRECTORY_DOWNLOADS);        
	        File file = new File(path, pFile);
	      
	        try {
	    	        
	            // Any other mode returns false. Among the accepted modes only MODE_APPEND opens
	            // the stream in append mode, so MODE_WORLD_WRITEABLE overwrites just like
	            // setFileValue.
	            if(pModo == Context.MODE_APPEND || pModo == Context.MODE_WORLD_WRITEABLE || pModo == Context.MODE_WORLD_READABLE){
                	try (FileOutputStream fos = new FileOutputStream(file, pModo == Context.MODE_APPEND)) {
	            		// getBytes encodes with the platform default charset.
	            		fos.write(pValue.getBytes());
	            	}
	            }
	            else
	            	return false;
	            
	        } catch (IOException e) { 
	        	return false;
	        }
		}
		
	    return mExternalStorageAvailable && mExternalStorageWriteable;
	}
	
	// delete file
	public static void deleteFile(String pFile, Context pContext) {
		new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), pFile).delete();
	}
}
