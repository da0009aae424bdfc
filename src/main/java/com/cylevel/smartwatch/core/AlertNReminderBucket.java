/*
 * Keeps one process-wide list of pending alerts and reminders, each tagged with a type, an index
 * and a date, and keeps the list ordered by date with the earliest first. Callers get the shared
 * instance from getInstance, then add or replace entries with addOrUpdateAlertNReminderInList and
 * remove them with deleteAlertNReminderFromList. Both of those re-sort the list and post an
 * application event. An add also plays the default notification sound on the alarm stream for up
 * to ten seconds. The list is static, so the static clearOnlyMedAlertNReminders works on the same
 * entries without an instance.
 */
package com.cylevel.smartwatch.core;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;

import com.cylevel.notification.EventNotifier;
import com.cylevel.notification.EventTypes;
import com.cylevel.notification.NotifierFactory;
import com.cylevel.smartwatch.Main;
import com.cylevel.utilities.SWLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;

public class AlertNReminderBucket {

	/**
	 * Shared by every caller of getInstance and by the static clear method; getAlertNReminderList
	 * hands out this same object, so holders see later changes.
	 */
	private static ArrayList<AlertNReminder> m_u_alertNReminderList = null;
	private static AlertNReminderBucket m_u_alertNReminderBucket = null;
	/**
	 * Non-null while a sound is set up or playing; playSound starts nothing new while it is set,
	 * and the timer thread sets it back to null.
	 */
	private MediaPlayer mediaPlayer = null;
	
	/**
	 * One entry holds the index it belongs to, its type and the date used as the sort key; all
	 * three are set once in the constructor and have no setters.
	 */
	public static class AlertNReminder
   	{
		private int medIndex = -1;
		private AlertNReminderType alertNReminderType = null;
		private Date date = null;
		
		AlertNReminder(int medIndexVal, 
				AlertNReminderType alertNReminderTypeVal,
				Date dateVal)
		{
			medIndex = medIndexVal;
			alertNReminderType = alertNReminderTypeVal;
			date = dateVal;
		}
	
		public int getMedIndex()
		{
			return medIndex;
		}
		
		public AlertNReminderType getAlertNReminderType()
		{
			return alertNReminderType;
		}
		
		public Date getDate()
		{
			return date;
		}
   	}
	
	//When adding a new AlertNReminderType, dont forget to implement it in clearOnlyMedAlertNReminders
	public enum AlertNReminderType {
		UPCOMING_MED_REMINDER, 
		WATCH_LOW_BATTERY_ALERT,
		WATCH_NOT_BEING_WORN,
		REFILL_ALERT,
		SYNC
	}
	
	/**
	 * Creates the instance and its empty list together on the first call, and later calls return
	 * the same object. If construction throws, null is returned.
	 */
	public static AlertNReminderBucket getInstance()
    {
		try
		{
			if(m_u_alertNReminderBucket == null)
			{
				m_u_alertNReminderBucket = new AlertNReminderBucket();
				m_u_alertNReminderList = new ArrayList<AlertNReminder>();
			}
		}
		catch(Exception e)
		{
			SWLog.e("AlertNReminderBucket : getInstance : Exception-> "+e.getMessage());
			m_u_alertNReminderBucket = null;
		}
		
		return m_u_alertNReminderBucket;
    }
	
	/**
	 * Returns the shared list itself, already sorted by date, not a copy.
	 */
	public ArrayList<AlertNReminder> getAlertNReminderList()
	{
		return m_u_alertNReminderList;
	}
	
	/**
	 * Acts as an upsert keyed on index and type: every existing entry with the same pair is
	 * removed before the new one is added, so at most one such entry remains. A null date or type
	 * throws in the first log call, and the catch then skips the whole add.
	 */
	public void addOrUpdateAlertNReminderInList(AlertNReminderType alertNReminderType, int medIndexVal, Date medScheduledDate)
	{
		try
		{
			if(m_u_alertNReminderList == null)
			{
				SWLog.i("AlertNReminderBucket : addOrUpdateAlertNReminderInList : m_u_alertNReminderList is null. Constructs a new ArrayList instance. ");
				m_u_alertNReminderList = new ArrayList<AlertNReminder>();
			}
			
			SWLog.a("AlertNReminderBucket : addOrUpdateAlertNReminderInList : medIndexVal->"+medIndexVal+", date->"+medScheduledDate.toString()+", alertNReminderType->"+alertNReminderType.toString());
			
			AlertNReminder tmpAlertNReminder;
			Iterator<AlertNReminder> iterator;
	    	iterator = m_u_alertNReminderList.iterator();
	    	
	    	if(iterator != null)
	    	{
		    	while (iterator.hasNext()) 
		    	{
		    		tmpAlertNReminder = iterator.next();
		    		// Removal goes through the iterator so the list can shrink while it is being
		    		// walked.
		    		if(tmpAlertNReminder.medIndex == medIndexVal && tmpAlertNReminder.alertNReminderType == alertNReminderType)
		    		{
		    			SWLog.i("AlertNReminderBucket : addOrUpdateAlertNReminderInList : removed medIndexVal->"+medIndexVal+", alertNReminderType->"+alertNReminderType.toString());
		    			iterator.remove();
		    		}
		    	}
	    	}
			  
	    	AlertNReminder alertNReminderObj = new AlertNReminder(medIndexVal, alertNReminderType, medScheduledDate);
		    m_u_alertNReminderList.add(alertNReminderObj);
		    SWLog.a("AlertNReminderBucket : addOrUpdateAlertNReminderInList : added in list");
		    
		    // Sorting before notifying means listeners read the list in date order.
		    sortAlertNReminderList();
		    
		    notifyAlertNReminderBucketUpdated();
		    
		    // The list has just grown by one, so the sound plays after each successful add.
		    if(m_u_alertNReminderList != null && m_u_alertNReminderList.size() > 0)
		    {
		    	playSound();
		    }
		    
		    SWLog.i("AlertNReminderBucket : addOrUpdateAlertNReminderInList : latest m_u_alertNReminderList.size->"+m_u_alertNReminderList.size());
		}
		catch(Exception e)
		{
			SWLog.e("AlertNReminderBucket : addOrUpdateAlertNReminderInList : Exception->"+e.getMessage());
		}
	}
	
	/**
	 * Removes at most one entry, the first match, then re-sorts and notifies even when nothing
	 * matched. For SYNC the index is ignored and the first SYNC entry goes; for other types both
	 * index and type must match.
	 */
	public void deleteAlertNReminderFromList(int deleteMedIndex, AlertNReminderType alertReminderType)
	{
		try
		{
			if(m_u_alertNReminderList != null)
			{
				AlertNReminder tmpAlertNReminder;
				Iterator<AlertNReminder> iterator;
		    	iterator = m_u_alertNReminderList.iterator();
		    	while (iterator.hasNext()) 
		    	{
		    		tmpAlertNReminder = iterator.next();
		    		if(alertReminderType == AlertNReminderType.SYNC)
		    		{
		    			if(tmpAlertNReminder.alertNReminderType == alertReminderType)
		    			{	
			    			iterator.remove();
			    			SWLog.i("AlertNReminderBucket : deleteAlertNReminderFromList : removed SYNC");
			    			break;
		    			}
		    		}
		    		else
		    		{
			    		if(tmpAlertNReminder.medIndex == deleteMedIndex && tmpAlertNReminder.alertNReminderType == alertReminderType)
			    		{
			    			iterator.remove();
			    			SWLog.i("AlertNReminderBucket : deleteAlertNReminderFromList : removed "+deleteMedIndex);
			    			break;
			    		}
		    		}
		    	}
		    	
		    	sortAlertNReminderList();
		    	notifyAlertNReminderBucketUpdated();
		    	
		    	SWLog.i("AlertNReminderBucket : deleteAlertNReminderFromList : latest m_u_alertNReminderList.size->"+m_u_alertNReminderList.size());
			}
			else
			{
				SWLog.i("AlertNReminderBucket : deleteAlertNReminderFromList : m_u_alertNReminderList is null. return.");
			}
		}
		catch(Exception e)
		{
			SWLog.e("AlertNReminderBucket : deleteAlertNReminderFromList : Exception->"+e.getMessage());
		}
	}
	
	/**
	 * Drops every REFILL_ALERT and UPCOMING_MED_REMINDER entry and keeps the other types, without
	 * re-sorting or sending the update event. Example: [SYNC, REFILL_ALERT, UPCOMING_MED_REMINDER,
	 * WATCH_LOW_BATTERY_ALERT] removes at index 1 twice and leaves [SYNC,
	 * WATCH_LOW_BATTERY_ALERT].
	 */
	public static void clearOnlyMedAlertNReminders()
	{
		try
		{	
			SWLog.i("AlertNReminderBucket : clearOnlyMedAlertNReminders");
			if(m_u_alertNReminderList != null)
			{
				try
				{
					for(int i = 0; i < m_u_alertNReminderList.size(); i++)
					{
					    if((m_u_alertNReminderList.get(i).getAlertNReminderType() == AlertNReminderType.REFILL_ALERT) 
					    	|| (m_u_alertNReminderList.get(i).getAlertNReminderType() == AlertNReminderType.UPCOMING_MED_REMINDER))
					    {
					    	SWLog.i("AlertNReminderBucket : clearOnlyMedAlertNReminders : remove : m_u_alertNReminderList.get(i).getAlertNReminderType()-> "+m_u_alertNReminderList.get(i).getAlertNReminderType().toString());
					    	m_u_alertNReminderList.remove(i);
					    	// stay on the same index, the next element has shifted into it
					    	i--;
					    }
					    else
					    {
					    	SWLog.i("AlertNReminderBucket : clearOnlyMedAlertNReminders : DO NOT remove : m_u_alertNReminderList.get(i).getAlertNReminderType()-> "+m_u_alertNReminderList.get(i).getAlertNReminderType().toString());
					    }
					}
				}
				catch(Exception e)
				{
					SWLog.e("AlertNReminderBucket : clearOnlyMedAlertNReminders : Exception1-> "+e.getMessage());
				}
			}
		}
		catch(Exception e)
		{
			SWLog.e("AlertNReminderBucket : clearOnlyMedAlertNReminders : Exception-> "+e.getMessage());
		}
	}
	
	/**
	 * Orders entries by date, earliest first. Collections.sort is stable, so entries with equal
	 * dates keep their insertion order.
	 */
	private void sortAlertNReminderList()
	{
		try
		{	
			if(m_u_alertNReminderList != null)
			{
				Collections.sort(m_u_alertNReminderList, new Comparator<AlertNReminder>(){
					@Override
					public int compare(AlertNReminder alertNReminder1, AlertNReminder alertNReminder2) 
					{
						int returnVal = -1;
						try
						{	
							// A null date throws here, and the comparison then falls back to -1.
							returnVal = alertNReminder1.date.compareTo(alertNReminder2.date);
						}
						catch(Exception e)
						{
							SWLog.e("AlertNReminderBucket : sortAlertNReminderList : Exception->"+e.getMessage());
						}
						
						return returnVal;
					}
			    });
			}
			
		}
		catch(Exception e)
		{
			SWLog.e("AlertNReminderBucket : sortAlertNReminderList : Exception->"+e.getMessage());
		}
	}
	
	//Notifies the app event notifier that the bucket has changed
	private void notifyAlertNReminderBucketUpdated()
	{
		try
		{
            EventNotifier appEventNotifier = NotifierFactory.getInstance()
            										        .getNotifier(NotifierFactory.APPLICATION_EVENT_NOTIFIER);
    		appEventNotifier.eventNotify(EventTypes.EVENT_ALERT_AND_REMINDER_BUCKET_UPDATED, true);
		}
		catch(Exception e)
		{
			SWLog.e("AlertNReminderBucket : notifyAlertNReminderBucketUpdated : Exception->"+e.getMessage());
		}
	}
	
	/**
	 * Plays the default notification sound unless a player already exists, in which case the call
	 * does nothing. The alarm stream volume is raised to its maximum first. A background thread
	 * then stops and frees the player after 10 seconds, so a later add can sound again.
	 */
	private void playSound()
	{
		try
		{
			Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			
			if (soundUri == null) {
				SWLog.a("AlertNReminderBucket : playSound : Unable to play sound - Invalid file Uri");
			}
			
			SWLog.i("AlertNReminderBucket : playSound : soundUri->"+soundUri);
			if(mediaPlayer == null)
			{
				try
				{
					mediaPlayer = new MediaPlayer();
		
					mediaPlayer.setDataSource(Main.context, soundUri);
					final AudioManager audioManager = (AudioManager) Main.context.getSystemService(Context.AUDIO_SERVICE);
			
					{
						// The flags value 0 changes the volume without showing volume UI or
						// playing a sound.
						audioManager.setStreamVolume(AudioManager.STREAM_ALARM,
								audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM), 0);
						mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
						// prepare is synchronous, so start can follow it directly on this thread.
						mediaPlayer.prepare();
						mediaPlayer.start();
					}
					
					// Stop and release the player after 10 seconds
					new Thread(new Runnable() {
						@Override
						public void run() {
								try{
									Thread.sleep(10000);
								}
								catch(InterruptedException intException){
									SWLog.e("AlertNReminderBucket : playSound : Thread sleep InterruptedException->"+intException.getMessage());
								}
								catch(Exception e)
								{
									SWLog.e("AlertNReminderBucket : playSound : Thread sleep Exception->"+e.getMessage());
								}
	
								try{
									// Clearing the field lets the next playSound create a fresh
									// player.
									if (mediaPlayer != null) {
	
										if (mediaPlayer.isPlaying()) {
											mediaPlayer.stop();
										}
										mediaPlayer.release();
										mediaPlayer = null;
									}
								}
								catch(Exception e)
								{
									SWLog.e("AlertNReminderBucket : playSound : Thread Exception->"+e.getMessage());
								}
						}
					}).start();
				}
				catch(Exception e)
				{
					// On any setup failure the partly built player is released and the field
					// reset, so a later call can try again.
					if (mediaPlayer != null) {
						mediaPlayer.release();
					}
					mediaPlayer = null;
					SWLog.e("AlertNReminderBucket : playSound : Exception->"+e.getMessage());
				}
			}
		}
		catch(Exception e)
		{
			mediaPlayer = null;
			SWLog.e("AlertNReminderBucket : playSound : Exception->"+e.getMessage());
		}
	}
}
