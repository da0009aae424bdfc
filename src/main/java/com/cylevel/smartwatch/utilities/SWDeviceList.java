package com.cylevel.smartwatch.utilities;

import android.os.Environment;

import com.cylevel.core.SmartWatch;
import com.cylevel.smartwatch.Main;
import com.cylevel.utilities.SWLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import com.cylevel.core.SWConnectionStatus;

/**
 * Device list loaded once when the singleton is built and rewritten in full by setSmartWatchs.
 */
public class SWDeviceList  implements Serializable {
		
	private static final long serialVersionUID = 2136603012976517142L;

	private static SWDeviceList m_u_swDeviceList = null;		
	/**
	 * Despite the extension, the file holds serialized SmartWatch objects written back to back.
	 */
	private String FILE_NAME = "SmartWatchList.txt";
	
	private ArrayList<SmartWatch> m_u_swArrayList;
	private String FILE_SEPARATOR = "/";
	/**
	 * Resolves to /data/data/<package>/. Main.context must be set before the first getInstance, or
	 * construction throws and getInstance returns null.
	 */
	private String FOLDER_NAME = Environment.getDataDirectory() + FILE_SEPARATOR 	+ "data" 
								+ FILE_SEPARATOR + Main.context.getPackageName() + FILE_SEPARATOR;

	private SWDeviceList()
	{		
		read();
	}

	public static SWDeviceList getInstance() {
		try {
			if (m_u_swDeviceList == null) {
				m_u_swDeviceList = new SWDeviceList();
			}
		} catch (Exception e) {
			SWLog.e("SWDeviceList : getInstance : Exception->" + e.getMessage());
		}
		return m_u_swDeviceList;
	}

	/**
	 * Returns the live list; changes reach the file only through setSmartWatchs.
	 */
	public ArrayList<SmartWatch> getSmartWatchs() {
		return m_u_swArrayList;
	}

	public void setSmartWatchs(ArrayList<SmartWatch> smartWatchs) {
		try {
			// The caller's list is kept by reference, so later edits to it change memory but not
			// the file until the next set.
			m_u_swArrayList = smartWatchs;
			write();
		} catch (Exception e) {
			SWLog.e("SWDeviceList : setSmartWatchs : Exception->"+ e.getMessage());
		}
	}

	/**
	 * Starts from an empty list, which stays empty if the file is missing or unreadable.
	 */
	private void read()
	{
		FileInputStream fileInputStream = null;
		try
		{
			m_u_swArrayList = new ArrayList<SmartWatch>();
			try
			{
				File file = new File(FOLDER_NAME+FILE_NAME);
				if(file.exists() == false)
					return;
				fileInputStream = new FileInputStream(file);
			}
			catch (FileNotFoundException e) 
			{
				 SWLog.e("SWDeviceList : read : Exception0->" +e.getMessage()); 
			}
			if(fileInputStream == null)
				return;
			ObjectInputStream objectInputStream = null;
			try {
				objectInputStream = new ObjectInputStream(fileInputStream);
			}
			catch (StreamCorruptedException e) 
			{
				SWLog.e("SWDeviceList : read : Exception1->" +e.getMessage()); 
			} 		
			catch (IOException e) 
			{
				SWLog.e("SWDeviceList : read : Exception2->" +e.getMessage()); 
			}
			catch (Exception e) 
			{
				SWLog.e("SWDeviceList : read : Exception3->" +e.getMessage()); 
			}
			if(objectInputStream == null)
			{
				fileInputStream.close();
				return;
			}
			boolean canProcess = true;
			// No count is stored, so reading stops at the first exception, normally EOFException
			// at end of stream. A bad entry truncates the list there.
			while(canProcess)
			{
				try
				{
					SmartWatch cuSmartWatchObj = (SmartWatch) objectInputStream.readObject();
					// A stored status of 1 is loaded as 0, so no device comes back with status 1
					// after a restart.
					if(cuSmartWatchObj.getConnStatus() == SWConnectionStatus.CONNECTED)
					{
						cuSmartWatchObj.setConnStatus(SWConnectionStatus.NOT_CONNECTED);
					}
					m_u_swArrayList.add(cuSmartWatchObj);
				}
				catch(Exception e)
				{
					canProcess = false;
					SWLog.e("SWDeviceList : read : Exception3->" +e.getMessage());
				}
			}
			SWLog.i("SWDeviceList : read : m_u_swArrayList->"+m_u_swArrayList);
			
			objectInputStream.close();
			fileInputStream.close();			
		}
		catch (IOException e) {
			SWLog.e("SWDeviceList : read : Exception4->" +e.getMessage()); 
		}
		catch (Exception e) {
			SWLog.e("SWDeviceList : read : Exception->>" +e.getMessage());
		}
	}

	private void write() 
	{
		try {
			FileOutputStream fileOutputStream = null;
			try 
			{
				File file = new File(FOLDER_NAME+FILE_NAME);
				// false overwrites the file, so it holds exactly the current list; a null list
				// writes only the stream header.
				fileOutputStream = new FileOutputStream(file, false);
			}
			catch (FileNotFoundException e) 
			{
				SWLog.e("SWDeviceList : write : Exception1->" +e.getMessage()); 
			} 
			catch (Exception e) {
				SWLog.e("SWDeviceList : write : Exception->" +e.getMessage());
			}
			if(fileOutputStream != null)
			{
				ObjectOutputStream objectOutputStream = null;
				try 
				{
					objectOutputStream = new ObjectOutputStream(fileOutputStream);
				}
				catch (IOException e) 
				{
					SWLog.e("SWDeviceList : write : Exception2->" +e.getMessage()); 
					fileOutputStream.close();
				}			
				if(objectOutputStream != null)
				{
					try
					{
						if(m_u_swArrayList != null)
						{
							int size = m_u_swArrayList.size();
							for(int cnt = 0; cnt<size; cnt++)
							{
								SmartWatch cuSmartWatchObj = m_u_swArrayList.get(cnt);							
								objectOutputStream.writeObject(cuSmartWatchObj);
							}
						}
					}
					catch (IOException e) {
						SWLog.e("SWDeviceList : write : Exception3->" +e.getMessage());
					}
					finally
					{
						try
						{
							objectOutputStream.close();
							fileOutputStream.close();
						}
						catch (IOException e) {
							SWLog.e("SWDeviceList : write : Exception4->" +e.getMessage());
						}
						catch (Exception e) {
							SWLog.e("SWDeviceList : write : Exception5->" +e.getMessage());
						}
					}
				}
			}			
		} 		
		catch (Exception e) {
			SWLog.e("SWDeviceList : write : Exception->" +e.getMessage());
		}
	}
	
	/**
	 * Deletes only the file; the in-memory list is kept and returned until the next setSmartWatchs
	 * rewrites the file.
	 */
	public void clear()
	{
		try
		{
			File file = new File(FOLDER_NAME+FILE_NAME);
			if(file != null)
			{
				if(file.exists())
					file.delete();
			}
		}
		catch(Exception e)
		{
			SWLog.e("SWDeviceList : clear : Exception->" +e.getMessage());
		}
	}
}
