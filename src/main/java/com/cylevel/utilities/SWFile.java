package com.cylevel.utilities;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Wraps one file opened in a fixed mode. write() works only in WRITE_MODE or APPEND_MODE, and
 * close() releases both handles.
 */
public class SWFile 
{
	/* General Directory structure
	 * -- Source Directory (Application Name directory)
	 * ---- Directory 1
	 * ---- Directory 2
	 * ------ Directory 3
	 */
	protected static final String LOGGER   = "Logger";
	public static final String APP_NAME = "CyleVel";	
	public static final String BT_COMMUNICATION_LOGS    = "SWLogs";
	
	/**
	 * The Read mode    : File will be opened for reading
	 */
	public static final int READ_MODE = 1;
	/**
	 * The Write mode   : File will be opened in writing mode, If the file does not exit, it will be created, 
	 * If the file exists, it will get truncated to zero before writing  
	 */
	public static final int WRITE_MODE  = 2;
	/**
	 * The Append mode  : File will be opened in appending mode, if file not exist, it will be created otherwise updated.
	 */
	public static final int APPEND_MODE = 3;
	/**
	 * string representation of complete path
	 */
	protected String _filePath;
	/**
	 * string representation of file name 
	 */
	protected String _fileName;
	/**
	 * Integer representation of mode in which file is created 
	 */
	protected int	_mode;
	/**
	 * file object
	 */
	protected File _fileHandle;
	/**
	 * flag to enable/disable the Encryption
	 */
	protected boolean _bEncrypt;
	/**
	 * BufferedReader to read file
	 */
	protected BufferedReader _buffReaderHandle;
	/**
	 * BufferedWriter to write in file
	 */
	protected BufferedWriter _buffWriterHandle;

	/**
	 * Constructs a SWFile object.
	 * @param path
	 *            string representation of complete path
	 * @param fileName
	 *            string representation of file name
	 * @param mode
	 *            integer representation of mode in which file is created
	 * @throws Exception 
	 */
	public SWFile(String path, String fileName, int mode) throws Exception
	{
		try
		{
			_filePath = path;
			_fileName = fileName;
			_fileHandle = new File(path, fileName);
			_mode = mode;
			// Any other mode opens no reader or writer, and write() then throws IOException.
			if (mode == READ_MODE) 
				createFileReader();
			else if (mode == WRITE_MODE) 
				createFileWriter(false);
			else if (mode == APPEND_MODE) 
				createFileWriter(true);
		} 
		catch (FileNotFoundException e) 
		{			
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			throw e;
		}
	}
	/**
	 * Creates file reader
	 */
	protected void createFileReader() throws FileNotFoundException 
	{
		try 
		{
			
			// A missing file leaves _buffReaderHandle null. The error is printed, not thrown, so
			// construction in READ_MODE still succeeds.
			FileReader _readFileHandle = new FileReader(_fileHandle);
			_buffReaderHandle = new BufferedReader(_readFileHandle);
		} 
		catch (FileNotFoundException e) 
		{
			e.printStackTrace();
		}
	}
	/**
	 * Creates a new File Writer 
	 */
	protected void createFileWriter(boolean append) throws IOException 
	{
		try 
		{
			// append true keeps existing content and false truncates it. A failure is only printed
			// and leaves the writer null, so write() then writes nothing.
			FileWriter writeFileHandle = new FileWriter(_fileHandle,append);
			_buffWriterHandle = new BufferedWriter(writeFileHandle);
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
			e.printStackTrace();
		}
	}
	/**
	 * write message in the file
	 */
	public void write(String message) throws IOException 
	{
		if(_mode == WRITE_MODE || _mode == APPEND_MODE)
		{
			// Messages are stored escaped, so readers need removeEscapeChar to get the original
			// text back.
			String newMessage = EscapeSequenceHandler.addEscapeChar(message);
			try
			{
				if (_buffWriterHandle != null) 
				{
					if (newMessage != null) 
					{
						// One message per line, flushed at once so it reaches the file even if
						// close() is never called.
						_buffWriterHandle.write(newMessage, 0,newMessage.length());
						_buffWriterHandle.newLine();
						_buffWriterHandle.flush();
					}
				} 
			}
			catch (IOException e) 
			{
				e.printStackTrace();
				e.printStackTrace();
			}
			catch(Exception e)
			{
				// On any other failure the writer is rebuilt in append mode, recreating the file
				// if it is gone, so later writes have a handle.
				File file = new File(_filePath,_fileName);
				if(!file.exists())
					file.createNewFile();
				FileWriter writeFileHandle = new FileWriter(file,true);
				_buffWriterHandle = new BufferedWriter(writeFileHandle);
				e.printStackTrace();

			}
		}
		else
			throw new IOException();
	}
	
	/**
	 * This method returns the path of the specified directory inside SD card.<br/>
	 * The path returned by this method also creates the directory purposefully.
	 * This directory will be used by the application to store files. <br/>
	 * Note: Create the required directory if doesnt exists.
	 * 
	 * @param directoryName The directory to be created in the External Storage
	 * @return The path of the created directory
	 */
	public static String getSdCardFilePath(String directoryName)
	{
		// Stays null when storage is not mounted or any step throws, so callers must check.
		String filePath = null;
		try
		{
			if(isSdCardAccessible())
			{
				/*Creating source directory- named with Application name*/
				File sdCard = Environment.getExternalStorageDirectory();
				// The application directory is created first because mkdir() makes only one level.
				// Example: "SWLogs" gives <external storage>/CyleVel/SWLogs, with no trailing
				// separator.
				String basePath = sdCard.getAbsolutePath() + File.separator + APP_NAME + File.separator;
				File basedir = new File(basePath);
				if(!basedir.isDirectory())
					basedir.mkdir();
				
				/*Requested directory inside the source directory*/
				filePath = basePath + directoryName;
				File dir = new File(filePath);
				if(!dir.isDirectory())
					dir.mkdir();
			}
		}
		catch(Exception e)
		{
			/*Exception while creating File path, swallowed*/
			e.printStackTrace();
			 
			e.printStackTrace();
			
			filePath = null;
		}
		return filePath;
	}
	/**
	 * Checks if the sd card can be accessed for read or write.
	 * 
	 * @return True If the sd card can be accessed and false otherwise
	 */
	private static boolean isSdCardAccessible()
	{
		boolean bRet = false;
		// Only MEDIA_MOUNTED counts, so read-only storage is rejected. SWLogger must not
		// re-resolve the path for info entries, or this log call would recurse.
		String state = Environment.getExternalStorageState();
		if(Environment.MEDIA_MOUNTED.equals(state)) 
		    bRet = true;
		else
			SWLog.i("SWFile : isSdCardAccessible : SD card not accessible");
			
		return bRet;
	}
	/**
	 * Gets the file size.
	 */
	public long getFileSize()
	{
		/*Getting the file size.*/
		long fileSize = -1;
		// Returns -1 when the file is closed or does not exist.
		if(_fileHandle != null && _fileHandle.exists())
			fileSize = _fileHandle.length();
		return fileSize;
	}
	/**
	 * Closes the file.
	 */
	public void close()
	{
		// Handles are released only while the file exists. close() sets _fileHandle to null, so a
		// second call does nothing.
		if(_fileHandle != null && _fileHandle.exists())
		{
			_closeReader();
			_closeWriter();
			_fileHandle = null;
		}
	}
	/**
	 * Closes the reader.
	 */
	private void _closeReader()
	{
		try
		{
			if(_buffReaderHandle != null)
			{
				_buffReaderHandle.close();
				_buffReaderHandle = null;
			}
		}
		catch (IOException e)
		{
			/*Note: Swallowing the exception*/
			e.printStackTrace();
		}
		finally
		{
			// Cleared in finally so a failed close still drops the reader.
			_buffReaderHandle = null;
		}
	}
	/**
	 * Closes the writer.
	 */
	private void _closeWriter()
	{
		try
		{
			if(_buffWriterHandle != null)
			{
				_buffWriterHandle.close();
				_buffWriterHandle = null;
			}
		}
		catch (IOException e)
		{
			/*Note: Swallowing the exception*/
			e.printStackTrace();
		}
		finally
		{
			// Cleared in finally so a failed close still drops the writer.
			_buffWriterHandle = null;
		}
	}
}
