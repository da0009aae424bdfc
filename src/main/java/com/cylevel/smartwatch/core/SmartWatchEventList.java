/*
 * Keeps an in-memory, newest-first cache of smart watch events backed by the database Main
 * supplies, plus a separate current view that searches, get() and export() work from. add() only
 * prepends to the cache and notifies Main's update listener. delete() drops old rows on a
 * background thread, reloads the cache and removes the related files. Each search asks the
 * database (or the cache, for lastN) and stores its result in eventList, so getEventAt() and
 * export() act on whatever was fetched last. The synchronized methods share this object's lock
 * with the block in delete().
 */
package com.cylevel.smartwatch.core;

import android.content.Context;
import android.os.Environment;

import com.cylevel.smartwatch.Main;
import com.cylevel.smartwatch.utilities.Utils;
import com.cylevel.utilities.SWLog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

public class SmartWatchEventList 
{
	/**
	 * Cache of all events, newest first for events added through add(); null until the first add()
	 * or get(), and again after delete() clears it.
	 */
	private ArrayList<SmartWatchEvent> allEventsList = null;
	/**
	 * The current view: the last list returned by a search or by get(); getEventAt() indexes into
	 * it and export() writes it.
	 */
	private ArrayList<SmartWatchEvent> eventList = null;
	/**
	 * Forces the first get() to load from the database even when add() has already created the
	 * cache holding only new events.
	 */
	private boolean isFirstTime = true;
	
	/**
	 * Prepends in memory only, so index 0 is always the latest added event; nothing here writes to
	 * the database. The listener runs while this object's lock is held. Any exception is logged
	 * and swallowed.
	 */
	public synchronized void add(SmartWatchEvent smartWatchEvent)
	{
		try
		{
			SWLog.i("SmartWatchEventList : add : smartWatchEvent->"+smartWatchEvent);
			if(allEventsList == null)
			{
				allEventsList = new ArrayList<SmartWatchEvent>();
			}
			allEventsList.add(0, smartWatchEvent);
			
			OnEventListUpdatedListener onEventListUpdatedListener = Main.getOnListUpdatedListener();
			if(onEventListUpdatedListener != null)
			{
				SWLog.i("SmartWatchEventList : add : onListUpdated");
				onEventListUpdatedListener.onListUpdated();
			}
		}
		catch(Exception e)
		{
			SWLog.e("SmartWatchEventList : add : Exception->"+e.getMessage());
		}
	}
	
	/**
	 * Returns at once; the work runs on a minimum-priority thread, so callers cannot tell when or
	 * whether the delete finished.
	 */
	public void delete(final Date date)
	{
		try
		{				
			Thread thread = new Thread(new Runnable() 
			{
				@Override
				public void run() 
				{
					try 
					{
						SWDatabase swDatabase = Main.getSWDatabase();
						if(swDatabase != null)
						{
							// File names are collected before delete(date) runs, so they are still
							// at hand once the rows are removed. If this returns null or an empty
							// array, no rows are deleted either.
							String[] fileNames = swDatabase.getFileNamesOlderThan(date);
							int count;							
							if(fileNames != null && fileNames.length > 0)
							{
								count = swDatabase.delete(date);
								if(count > 0)
								{
									// Clearing the cache makes get() reload from the database.
									// Listeners hear of the change only after the reload. Files
									// are removed last, and only when rows were actually deleted. The list's
									// lock keeps an event added meanwhile from landing in the dropped cache.
									synchronized(SmartWatchEventList.this)
									{
										allEventsList = null;
										get();
									}
									OnEventListUpdatedListener onEventListUpdatedListener = Main.getOnListUpdatedListener();
									if(onEventListUpdatedListener != null)
									{
										SWLog.i("SmartWatchEventList : delete : onListUpdated");
										onEventListUpdatedListener.onListUpdated();
									}
									try 
									{
										// An exception on one file ends the loop and leaves later
										// files in place; the listener has already been told by
										// then.
										for (int i = 0; i < fileNames.length; i++) 
										{
											File f = new File(fileNames[i]);
											if(f.exists())
											{
												f.delete();
											}
										}
									} 
									catch (Exception e) 
									{
										SWLog.e("SmartWatchEventList : delete : Thread : Exception ->"+e.getMessage());
									}
								}
							}						
						}
					} 
					catch (Exception e) 
					{
						SWLog.e("SmartWatchEventList : delete : Thread : Exception ->"+e.getMessage());
					}
				}
			});
			thread.setPriority(Thread.MIN_PRIORITY);
			thread.start();		
		}
		catch(Exception e)
		{
			SWLog.e("SmartWatchEventList : delete : Exception->"+e.getMessage());
		}
	}
	
	
	/**
	 * Queries the database directly, not the cache, and makes the result the current view. A null
	 * fromDate or toDate throws in the log call, which is caught and returns null. If the database
	 * is unavailable, both the view and the result are null.
	 */
	public ArrayList<SmartWatchEvent> search(Date fromDate, Date toDate)
	{		
		ArrayList<SmartWatchEvent> list = null;
		try
		{
			SWLog.i("SmartWatchEventList : search (by date) : fromDate->"+fromDate.toString()+", toDate"+toDate.toString());
			SWDatabase swDatabase = Main.getSWDatabase();
			if(swDatabase != null)
			{
				eventList = Main.getSWDatabase().search(fromDate, toDate);
			}
			else
			{
				eventList = null;
			}
			list = eventList;
		}
		catch(Exception e)
		{
			SWLog.e("SmartWatchEventList : search (by date): Exception ->"+e.getMessage());
		}
		return list;
	}
	
	/**
	 * Same pattern as the date search, by duration range; the result replaces the current view.
	 */
	public ArrayList<SmartWatchEvent> search(int fromDuration, int toDuration)
	{
		ArrayList<SmartWatchEvent> list = null;
		try
		{
			SWLog.i("SmartWatchEventList : search (by duration) : fromDuration->"+fromDuration+", toDuration"+toDuration);
			SWDatabase swDatabase = Main.getSWDatabase();
			if(swDatabase != null)
			{
				eventList = Main.getSWDatabase().search(fromDuration, toDuration);
			}
			else
			{
				eventList = null;
			}
			list = eventList;
		}
		catch(Exception e)
		{
			SWLog.e("SmartWatchEventList : search (by duration) : Exception ->"+e.getMessage());		
		}
		return list;
	}
	
	/**
	 * Same pattern for a single event type; the result replaces the current view.
	 */
	public ArrayList<SmartWatchEvent> search(Main.SmartWatchEventType eventType)
	{
		ArrayList<SmartWatchEvent> list = null;
		try
		{
			SWLog.i("SmartWatchEventList : search (by event type) : eventType->"+eventType);
			SWDatabase swDatabase = Main.getSWDatabase();
			if(swDatabase != null)
			{
				eventList = Main.getSWDatabase().search(eventType);
			}
			else
			{
				eventList = null;
			}
			list = eventList;
		}
		catch(Exception e)
		{
			SWLog.e("SmartWatchEventList : search (by event type) : Exception ->"+e.getMessage());		
		}
		return list;
	}
	
	/**
	 * This will take care of Emergency, FalseAlarm and TestEmergency summary
	 * @param selectedEventType
	 * @param fromDate
	 * @param toDate
	 */
	public ArrayList<SmartWatchEvent> search(Main.SmartWatchEventType selectedEventType, Date fromDate, Date toDate)
	{	
		ArrayList<SmartWatchEvent> list1 = null;
		ArrayList<SmartWatchEvent> list2 = null;
		
		try
		{
			SWLog.i("SmartWatchEventList : search (by date and type) : selectedEventType-> "+selectedEventType+", fromDate->"+fromDate.toString()+", toDate"+toDate.toString());
			// Every sub-search goes through the list Main returns, and each one overwrites that
			// list's eventList; only the assignment at the end sets the final view.
			if(Main.getSWEventList() == null)
			{
				SWLog.i("SmartWatchEventList : search (by date and type) : Main.getSWEventList() is null");	
				return null;
			}
			else
			{
				list1 = Main.getSWEventList().search(fromDate, toDate);
				// A null type means no type filter. If Main returns this same instance and the
				// cache is already loaded, get() hands back eventList, which the date search above
				// has just set.
				if(selectedEventType == null)
				{
					SWLog.i("SmartWatchEventList : search (by date and type) : selectedEventType is null. get all events");
					list2 = Main.getSWEventList().get();
				}
				else
				{
					SWLog.i("SmartWatchEventList : search (by date and type) : selectedEventType is "+selectedEventType);
					list2 = new ArrayList<SmartWatchEvent>();
					// Choosing a type or its summary type gives the same result: both are fetched
					// and concatenated, plain type first. The FalseAlarm and TestEmergency
					// branches below work the same way.
					if(selectedEventType == Main.SmartWatchEventType.Emergency || selectedEventType == Main.SmartWatchEventType.EmergencySummary)
					{
						ArrayList<SmartWatchEvent> tempList1 = Main.getSWEventList().search(Main.SmartWatchEventType.Emergency);
						ArrayList<SmartWatchEvent> tempList2 = Main.getSWEventList().search(Main.SmartWatchEventType.EmergencySummary);
						
						if(tempList1 != null)
						{
							for (int i = 0; i < tempList1.size(); i++) 
							{
								list2.add(tempList1.get(i));
							}
						}
						if(tempList2 != null)
						{
							for (int i = 0; i < tempList2.size(); i++) 
							{
								list2.add(tempList2.get(i));
							}
						}
					}
					else if(selectedEventType == Main.SmartWatchEventType.FalseAlarm || selectedEventType == Main.SmartWatchEventType.FalseAlarmSummary)
					{
						ArrayList<SmartWatchEvent> tempList1 = Main.getSWEventList().search(Main.SmartWatchEventType.FalseAlarm);
						ArrayList<SmartWatchEvent> tempList2 = Main.getSWEventList().search(Main.SmartWatchEventType.FalseAlarmSummary);
						
						if(tempList1 != null)
						{
							for (int i = 0; i < tempList1.size(); i++) 
							{
								list2.add(tempList1.get(i));
							}
						}
						if(tempList2 != null)
						{
							for (int i = 0; i < tempList2.size(); i++) 
							{
								list2.add(tempList2.get(i));
							}
						}
					}
					else if(selectedEventType == Main.SmartWatchEventType.TestEmergency || selectedEventType == Main.SmartWatchEventType.TestEmergencySummary)
					{
						ArrayList<SmartWatchEvent> tempList1 = Main.getSWEventList().search(Main.SmartWatchEventType.TestEmergency);
						ArrayList<SmartWatchEvent> tempList2 = Main.getSWEventList().search(Main.SmartWatchEventType.TestEmergencySummary);
						
						if(tempList1 != null)
						{
							for (int i = 0; i < tempList1.size(); i++) 
							{
								list2.add(tempList1.get(i));
							}
						}
						if(tempList2 != null)
						{
							for (int i = 0; i < tempList2.size(); i++) 
							{
								list2.add(tempList2.get(i));
							}
						}
					}
					else
					{
						// Any other type is searched alone; a null result leads to an empty view
						// below.
						list2 = Main.getSWEventList().search(selectedEventType);						
					}
				}				
				if(list2 != null)
				{
					for (int i = 0; i < list2.size(); i++) 
					{
						SmartWatchEvent smartWatchEvent = list2.get(i);						
						SWLog.i("SmartWatchEventList : search (by date and type) : list2-> "+smartWatchEvent.getEventType()+", "+smartWatchEvent.getDate()+", "+smartWatchEvent.getEventID());	
					}
				}
				
				if(list1 != null)
				{
					for (int i = 0; i < list1.size(); i++) 
					{
						SmartWatchEvent smartWatchEvent = list1.get(i);						
						SWLog.i("SmartWatchEventList : search (by date and type) : list1-> "+smartWatchEvent.getEventType()+", "+smartWatchEvent.getDate()+", "+smartWatchEvent.getEventID());					
					}
				}
				
				// Intersects by event ID in list2's order, keeping events that match the chosen
				// type(s) and fall in the date range. Example: list1 IDs 3,5,7 and list2 IDs 5,9,3
				// give 5 then 3. An ID that appears twice in list1 is added twice. If either list
				// is null, the view is an empty list, not null.
				eventList = new ArrayList<SmartWatchEvent>();
				if(list2 != null && list1 != null)
				{
					for (int i = 0; i < list2.size(); i++) 
					{
						for (int j = 0; j < list1.size(); j++) 
						{
							if(list2.get(i).getEventID() == list1.get(j).getEventID())
							{
								eventList.add(list2.get(i));
								SWLog.i("SmartWatchEventList : search (by date and type) : eventList-> "+list2.get(i).getEventType()+", "+list2.get(i).getDate()+", "+list2.get(i).getEventID());	
							}
						}
					}
				}
			}			
			// When Main has no event list, null is returned earlier and eventList is left as it
			// was.
			return eventList;
		}
		catch(Exception e)
		{
			SWLog.e("SmartWatchEventList : search (by date and type) : Exception ->"+e.getMessage());		
			return null;
		}
	}
	
	/**
	 * Works from the cache only, not the database; if nothing is cached, the view becomes null.
	 */
	public synchronized ArrayList<SmartWatchEvent> search(int lastN)
	{
		try
		{
			SWLog.i("SmartWatchEventList : search (by lastN): lastN->"+lastN);
			ArrayList<SmartWatchEvent> reverseList = null;
			if(allEventsList != null)
			{
				// The two insert-at-front passes reverse the order twice, so the result is the
				// first lastN cache entries in cached order. Example: cache E5,E4,E3,E2,E1 with
				// lastN 2 gives temp E4,E5, then E5,E4. A lastN of 0 gives an empty list. A
				// negative lastN makes the ArrayList constructor throw, so null is returned.
				if(allEventsList.size() > lastN)
				{
					ArrayList<SmartWatchEvent> tempList = new ArrayList<SmartWatchEvent>(lastN);
					int count = 0;
					for (int i = 0; i < lastN; i++) 
					{
						tempList.add(0, allEventsList.get(count));
						count++;
					}
					reverseList = new ArrayList<SmartWatchEvent>();
					for (int i = 0; i < lastN; i++) 
					{
						reverseList.add(0, tempList.get(i));						
					}
				}
				else
				{
					// The view is then the cache object itself, not a copy, so later add() calls
					// show up in it.
					reverseList = allEventsList;
				}
			}
			eventList = reverseList;
			return eventList;
		}
		catch(Exception e)
		{
			SWLog.e("SmartWatchEventList : search (last 10) : Exception ->"+e.getMessage());		
			return null;
		}
	}

	/**
	 * Loads from the database only when the cache is null or on the first call. Otherwise it
	 * returns eventList, which holds the last search result if a search ran since, or null after
	 * resetSearchList(). If the database is unavailable, both lists become null and the first-call
	 * flag stays set.
	 */
	public synchronized ArrayList<SmartWatchEvent> get() 
	{
		ArrayList<SmartWatchEvent> list = null;
		try
		{
			SWLog.i("SmartWatchEventList : get() : gets all events without applying any filter.");
			if(allEventsList == null || isFirstTime)
			{
				SWDatabase swDatabase = Main.getSWDatabase();
				if(swDatabase != null)
				{
					allEventsList = Main.getSWDatabase().get();
					eventList = allEventsList;
					isFirstTime = false;
				}
				else
				{
					eventList = null;
					allEventsList = null;
				}
			}
			list = eventList;
		}
		catch(Exception e)
		{
			SWLog.e("SmartWatchEventList : get : Exception ->"+e.getMessage());
		}
		return list;
	}	
	
	/**
	 * Writes the current view, not the full cache, to a new CSV file under
	 * SmartWatch/ExportReports on external storage, and emails it when shareEmail is true. data
	 * must then be a String array with at least two entries; index 1 and index 0 go to
	 * Utils.sendEmail as its third and fourth arguments. A null view throws in the loop, which the
	 * outer catch logs.
	 */
	public void export(Context context, boolean shareEmail, Object data)
	{			
		try
		{
			File f = null;
			if(Utils.isSDPresent()) 
			{
				FileWriter fileWriter = null;
				try
				{
					File reportFileDir  = new File(Environment.getExternalStorageDirectory() + File.separator + "SmartWatch" + File.separator + "ExportReports");
					if(!reportFileDir.isDirectory()) 
					{
						reportFileDir.mkdirs();
					}
					Date date = new Date();	                
	                // The file name is the medical ID plus the current time; getYear() counts from
	                // 1900 and getMonth() from 0, hence the +1900 and +1 offsets.
	                String fileName = Main.getCyleVelSettings().getWatchNAlertSettings().getMedicalId()+"_"+(date.getYear() + 1900)+"_"+(date.getMonth() + 1)+"_"+date.getDate()+"_"+date.getHours()+"_"+date.getMinutes()+"_"+date.getSeconds()+".csv";
					f = new File(reportFileDir, fileName);
					f.createNewFile();
					fileWriter = new FileWriter(f);
				}
				catch(Exception e)
				{
					SWLog.e("SmartWatchEventList : export : Exception ->"+e.getMessage());
				}
				for (int i = 0; i < eventList.size(); i++) 
				{
					SmartWatchEvent smartWatchEvent = eventList.get(i);
					smartWatchEvent.getData();
					// shareEmail only changes the last flag passed to each event's export: false
					// when emailing, true otherwise.
					if(shareEmail)
					{
						smartWatchEvent.export(null, false, null, fileWriter, false);					
					}
					else
					{
						smartWatchEvent.export(null, false, null, fileWriter, true);
					}					
					
					// Each event's motion and summary arrays are cleared once it is written, so
					// the export does not leave them held on the events.
					smartWatchEvent.setMotionDataArrays(null, null, null);
					smartWatchEvent.setSummaryDataArray(null);
				}
				try
				{
					fileWriter.close();
				}
				catch(IOException e)
				{
					SWLog.e("SmartWatchEventList : export : IOException ->"+e.getMessage());
				}
				if(shareEmail)
				{
					String[] emailData = (String[])data;
					Utils.sendEmail(context, "TODO: give some valid email id here", emailData[1], emailData[0], f.getPath());
				}
			}
		}
		catch(Exception e)
		{
			SWLog.e("SmartWatchEventList : export : Exception ->"+e.getMessage());
		}
	}	

	/**
	 * Clears the current search results.
	 */
	public void resetSearchList()
	{
		try
		{
			SWLog.i("SmartWatchEventList : resetSearchList()");
			// Only the view is cleared and the cache stays, so get() returns null until the cache
			// is dropped and reloaded, while search(lastN) still works.
			eventList = null;
		}
		catch(Exception e)
		{
			SWLog.e("SmartWatchEventList : resetSearchList : IOException ->"+e.getMessage());
		}
	}
	
	/**
	 * Indexes the current view, so position must refer to the last list handed out; a null view or
	 * an out-of-range position gives null.
	 */
	public synchronized SmartWatchEvent getEventAt(int position)
	{
		try
		{
			SWLog.i("SmartWatchEventList : getEventAt()");
			if(eventList != null)
			{
				return eventList.get(position);
			}
		}
		catch(Exception e)
		{
			SWLog.e("SmartWatchEventList : getEventAt : Exception ->"+e.getMessage());
		}		
		return null;
	}
}
