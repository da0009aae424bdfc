/*
 * Appends text lines to a per-day log file under the app's files directory, laid out as
 * SmartWatch/Logs/<year>/<month>/<day>.txt, and prunes old files from that tree. initLogger builds
 * the folders and opens an appending writer on today's file. writeToLog calls initLogger when no
 * file is set, or when the day number in the current file name differs from today's, then writes
 * and flushes. The three static fields are shared state, and logRootFolder is set only by
 * initLogger, so deleteLogs relies on initLogger having run first. Otherwise deleteLogs throws,
 * and its catch logs the error.
 */
package com.cylevel.smartwatch.utilities;

import com.cylevel.smartwatch.Main;
import com.cylevel.utilities.SWLog;

import java.io.File;
import java.io.FileFilter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

public class Logger {
	private static File logFile = null;
	private static FileWriter fileWriter = null;
	private static File logRootFolder = null;
	
	public static void initLogger() {
		try {
			
			// Main.context must already be set; any failure here lands in the outer catch and
			// leaves the fields unchanged.
			logRootFolder = new File(Main.context.getFilesDir() + File.separator + "SmartWatch" + File.separator + "Logs");
			
			if(!logRootFolder.isDirectory()) {
				logRootFolder.mkdirs();
			}
					
			Date today = new Date();

			// Date.getYear counts from 1900 and getMonth from zero, so the folders hold the full
			// year and a month number from 1 to 12, with no zero padding.
			File logFolder = new File(logRootFolder, (today.getYear() + 1900) + File.separator + (today.getMonth() + 1));
			
			if(!logFolder.isDirectory()) {
				logFolder.mkdirs();
			}
			
			try {
				// The file is named by the day of the month, without padding (for example 7.txt);
				// writeToLog parses this number back out of the name.
				logFile = new File(logFolder, today.getDate() + ".txt");
				
				if(!logFile.exists()) {
					logFile.createNewFile();
				}
				
				// Closing the old writer first keeps a writer on the previous day's file from
				// staying open after the day changes.
				close();
				fileWriter = new FileWriter(logFile, true);
				
			}
			catch(IOException e) {
				SWLog.e("Logger : initLogger : IOException->" + e.getMessage());
				// Clearing logFile makes the next writeToLog call try initLogger again.
				logFile = null;
			}
			catch(Exception e) {
				SWLog.e("Logger : initLogger : Exception1->" + e.getMessage());
				logFile = null;
			}
						
		}
		catch(Exception e) {
			SWLog.e("Logger : initLogger : Exception->" + e.getMessage());
		}
		
		return;
	}
	
	public static void writeToLog(String strLog) {
		
		try {
			
			// On later calls, only the day of the month is compared: with 7.txt open and today
			// being the 8th, 7 != 8, so a new file is opened.
			if(logFile == null) {
				initLogger();
			}
			else {
				
				String fileName = logFile.getName();
				String fileDate = fileName.substring(0,(fileName.indexOf('.')));
				
				Date today = new Date();
				
				if(Integer.parseInt(fileDate) != today.getDate()) {
					initLogger();
				}
			}
			
			// If opening failed, the line is dropped without any error reaching the caller.
			if(fileWriter == null) {
				return;
			}
			
			try {
				fileWriter.append(strLog);
				fileWriter.append("\n");
				// Flushing after every line puts each entry on disk even if close is never called.
				fileWriter.flush();
			}
			catch(IOException e) {
				SWLog.e("Logger : writeLog : IOException->" + e.getMessage());
			}
			catch(Exception e) {
				SWLog.e("Logger : writeLog : Exception1->" + e.getMessage());
			}
			
		}
		catch(Exception e) {
			SWLog.e("Logger : writeLog : Exception->" + e.getMessage());
		}
		
		
		return;
	}

	
	/**
	 * Removes logs older than deleteDate: whole month folders before its month, and, within its
	 * own month, only the day files last modified at or before deleteDate. Folder names are parsed
	 * as integers, so a non-numeric name throws and the catch ends the whole sweep.
	 */
	public static void deleteLogs(final Date deleteDate) {
		try {
			int year = (deleteDate.getYear() + 1900);
			int month = (deleteDate.getMonth() + 1);
			
			if(logRootFolder.exists()) {
				File[] yearDir = logRootFolder.listFiles();
				
				for(int i = 0; i < yearDir.length; i++) {
					
					File currYearDir = yearDir[i];
					int currYear = Integer.parseInt(currYearDir.getName());
					
					if(currYear <= year) {
						File[] monthDir = currYearDir.listFiles();
						
						for(int j = 0; j < monthDir.length; j++) {
							File currMonthDir = monthDir[j];
							int currMonth = Integer.parseInt(currMonthDir.getName());
							
							// Years after deleteDate's year are skipped above, so this covers any
							// earlier year, or the same year with an earlier month. For deleteDate
							// in month 5, months 1–4 of that year are removed, and later months
							// match neither branch and are kept.
							if(currYear < year || currMonth < month) {
								File[] dayFiles = currMonthDir.listFiles();
								
								for(int k = 0; k < dayFiles.length; k++) {
									dayFiles[k].delete();
								}
								
								// File.delete on a directory succeeds only once it is empty, so
								// this relies on the loop above having removed every day file.
								currMonthDir.delete();
							}
							else if(currMonth == month) {
								File[] dayFiles = currMonthDir.listFiles(new FileFilter() {
									
									@Override
									public boolean accept(File pathname) {
										// Inside the target month, age is judged by modification
										// time, not by the day number in the file name.
										return ((pathname.lastModified() <= deleteDate.getTime())); 
									}
								});
								
								for(int k = 0; k < dayFiles.length; k++) {
									dayFiles[k].delete();
								}
							}
						}
					}
				}
			}
			
		}
		catch(Exception e) {
			SWLog.e("Logger : deleteLogs : Exception->" + e.getMessage());
		}
	}
	
	/**
	 * Can be called repeatedly; fileWriter is reset to null only when flush and close succeed.
	 */
	public static void close() {
		try {
			if(fileWriter == null) {
				return;
			}
			
			try {
				fileWriter.flush();
				fileWriter.close();
				fileWriter = null;
			}
			catch(IOException e) {
				SWLog.e("Logger : close : IOException->" + e.getMessage());
			}
			catch(Exception e) {
				SWLog.e("Logger : close : IOException1->" + e.getMessage());
			}
			
		}
		catch(Exception e) {
			SWLog.e("Logger : close : Exception->" + e.getMessage());
		}
		
		return;
	}
	
	

}
