/*
 * Static logging entry points that tag each message with a one-letter level and pass it to
 * SWLogger, which appends it as a timestamped line to a dated file.
 */
package com.cylevel.utilities;

public class SWLog
{
	public static String LOG_TAG = "SMARTWATCH";
	public static boolean mDisableConsoleLog = false;
	
	public static void disableConsoleLog(boolean disable)
	{
		mDisableConsoleLog = disable;
	}
	public static void a(String message) 
	{
		SWLogger.addEntry("A", message);
	}
	
	public static void i(String message) 
	{
		SWLogger.addEntry("I", message);
	}
	
	public static void d(String message) 
	{
		SWLogger.addEntry("D", message);
	}
	
	public static void e(String message) 
	{
		SWLogger.addEntry("E", message);
	}
	
	public static void v(String message) 
	{
		SWLogger.addEntry("V", message);
	}
}
