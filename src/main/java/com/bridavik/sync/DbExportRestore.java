/*
 * Copies the app's database file between its internal path and a file named popdiarydb in an
 * external database directory. Each public step returns false instead of throwing when storage is
 * not mounted, the source is missing or a copy fails. exportDb and restoreDb mirror each other
 * over the shared copyFile helper, and importIntoDb only runs the storage and validity checks
 * against the same external file.
 */
package com.bridavik.sync;

import android.content.Context;
import android.os.Environment;

import com.bridavik.utils.PathUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

/**
 * Exports or restores the database to / from a local file
 */
public class DbExportRestore
{
	private static final File DATABASE_DIRECTORY = new File(PathUtils.DIRECTORY_DATABASE);
	/**
	 * This is the path exportDb writes, so restoreDb reads back whatever the last export or a
	 * staged backup left there.
	 */
	private static final File IMPORT_FILE = new File(DATABASE_DIRECTORY, "popdiarydb");
	
	/**
	 * Copies the current internal application database to the export
	 * file in the database directory.
	 */
	public static boolean exportDb()
	{
		if (!SdIsPresent()) return false;
		
		File aExportFile = new File(DATABASE_DIRECTORY,"popdiarydb");
		
		// If the directory can't be created, createNewFile below throws IOException and the method
		// returns false.
		if (!DATABASE_DIRECTORY.exists()) DATABASE_DIRECTORY.mkdirs();
	    
		try
		{
			// createNewFile returns false without error when the file already exists; the copy
			// still overwrites it because FileOutputStream truncates.
			aExportFile.createNewFile();
		    copyFile(PathUtils.DATA_DIRECTORY_DATABASE, aExportFile);
		} catch(IOException e)
		{
		    e.printStackTrace();
		    return false;
		}
		
		return true;
	}
	
	public static boolean restoreDb()
	{	
		if (!SdIsPresent()) return false;
		
		File aExportFile = PathUtils.DATA_DIRECTORY_DATABASE;
		File file = IMPORT_FILE;
	    
	    // With nothing staged there is nothing to copy, so the live database is left untouched.
	    if (!file.exists()) return false;
	    
		try
		{
			aExportFile.createNewFile();
		    copyFile(file, aExportFile);
		} catch(IOException e)
		{
		    e.printStackTrace();
		    return false;
		}
		
		return true;
	}
	
	protected static boolean importIntoDb(Context context) {
		if (!SdIsPresent()) return false;
		
		if (!checkDbIsValid(IMPORT_FILE)) return false;
		
		return true;
	}

	
	protected static boolean checkDbIsValid(File file) {
		return true;
	}
	
	private static void copyFile(File src, File dst) throws IOException
    {
        // The source is opened before the try, so a missing source throws before the destination
        // is opened or truncated.
        FileChannel inChannel = new FileInputStream(src).getChannel();
        FileChannel outChannel = null;
        try
        {
            outChannel = new FileOutputStream(dst).getChannel();
            inChannel.transferTo(0, inChannel.size(), outChannel);
        } finally
        {
            if (inChannel != null) inChannel.close();
            if (outChannel != null) outChannel.close();
        }
    }
	
	public static boolean SdIsPresent() {
		// MEDIA_MOUNTED means the shared storage is both readable and writable; read-only or
		// absent storage yields false.
		return (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED));
	}
}
