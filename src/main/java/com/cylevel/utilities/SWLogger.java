package com.cylevel.utilities;

import android.text.format.DateFormat;

public class SWLogger 
{
	public static final String mFileNameFormat = "yyyy_MM_dd";
	private static String mFilePath ;
	private static final String mFileName = "SWLogs";
	private static final String mFileExtension = ".txt";
	private static String mTimeStampFormat = "yyyy_MM_dd_kk_mm_ss";
	private static final String LOG_TAG = "SMARTWATCH";
	
	/**
	 * The log directory is resolved once when the class loads; it is null when external storage is
	 * not mounted.
	 */
	static
	{
		mFilePath = SWFile.getSdCardFilePath(SWFile.BT_COMMUNICATION_LOGS);
	}
	
	public static void addEntry(String level, String message)
	{	
		// Every level except "i" re-resolves the directory. When storage is not mounted,
		// getSdCardFilePath logs through SWLog.i, so re-resolving on "i" as well would recurse
		// without end.
		if(!level.equalsIgnoreCase("i"))
			mFilePath = SWFile.getSdCardFilePath(SWFile.BT_COMMUNICATION_LOGS);
		
		// A null path means storage was unavailable, so the entry is dropped.
		if(mFilePath == null)
		{
			return;
		}
		
		// Each entry becomes "[timestamp] [level] message". If formatting throws, the entry is an
		// empty string.
		String logEntry = composeLogEntry(level, message);
		writeToFile(logEntry);
	}
	
	private static String composeLogEntry(String level, String message)
	{
		String logEntry = "";
		try
		{
			String timeStamp = getCurrentDateForPattern(mTimeStampFormat);
			logEntry = "[" + timeStamp + "] [" + level+ "] "+ message;
		}
		catch(Exception e)
		{
			SWLog.e("SWLogger : composeLogEntry : Exception ->"+ e.getMessage());
			e.printStackTrace();
		}
		return logEntry;
	}
	/**
	 * returns the current timestamp
	 * @param pattern The pattern for date to be formatted with specified style
	 * @return current timestamp
	 */
	public static String getCurrentDateForPattern(String pattern)
	{
		long currTimeStamp = System.currentTimeMillis();
		String formattedTime = (String) DateFormat.format(pattern, currTimeStamp);
		return formattedTime;
	}
	
	private static void writeToFile(String message)
	{
		SWFile hFile = null;
		try 
		{
			String fileName = _getFileName();
			// The file is opened in append mode, written and closed again for every entry, so no
			// handle is kept between calls. SWFile.write escapes backslashes, semicolons and CRLF
			// before writing.
			hFile = new SWFile(mFilePath, fileName,SWFile.APPEND_MODE );
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
		if (null == hFile)
			return;

		try 
		{
			synchronized (hFile)
			{
				hFile.write(message);
			}
		} 
		catch (Exception ioe) 
		{
			ioe.printStackTrace();
		}

		if (hFile != null)
		{
			hFile.close();
		}
	}
	/**
	 * The name is "SWLogs_", then today's date in yyyy_MM_dd form, then ".txt", so each day's
	 * entries go to a separate file.
	 */
	private static String _getFileName() 
	{
		String fileName = mFileName + "_";
		
		String dateString = getCurrentDateForPattern(mFileNameFormat);
		fileName += dateString+ mFileExtension;
		
		return fileName;
	}
}
