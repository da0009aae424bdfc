/*
 * Receives medication reminder alarms and queues them in a DelayQueue, so they reach the watch one
 * at a time, spaced apart. A partial wake lock is held until the queue drains. onReceive drops
 * duplicates by upper-cased name, sets each item's delay from its position, and starts a sender
 * thread if none is running. The thread takes items as their delays expire, sends each through the
 * Bluetooth controller, posts an app notification and, on a separate thread, marks the reminder in
 * MyMedManager. When it finds the queue empty, it releases the wake lock and clears mSenderThread.
 * The static queue, thread reference, counter and wake lock are shared across receiver instances.
 * They are changed inside synchronized(queue) blocks in onReceive, the sender thread and
 * clearMedReminderQueue.
 */
package com.cylevel.smartwatch.utilities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;

import com.cylevel.core.SmartWatch;
import com.cylevel.notification.EventNotifier;
import com.cylevel.notification.NotifierFactory;
import com.cylevel.smartwatch.Main;
import com.cylevel.smartwatch.communication.SWBTController;
import com.cylevel.smartwatch.core.FiveDigitCodeStore;
import com.cylevel.smartwatch.core.MyMedManager;
import com.cylevel.smartwatch.core.MyMedSettings;
import com.cylevel.smartwatch.core.SWDatabase;
import com.cylevel.smartwatch.core.CyleVelSettings;
import com.cylevel.smartwatch.core.SmartWatchEvent;
import com.cylevel.utilities.SWLog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.DelayQueue;
import java.util.concurrent.Delayed;
import java.util.concurrent.TimeUnit;
import com.cylevel.core.SWConnectionStatus;
import com.cylevel.notification.EventTypes;

public class MyMedAlarmReceiver extends BroadcastReceiver{

	/**
	 * Non-null while a sender thread owns the queue; a running thread stops as soon as this no
	 * longer refers to it.
	 */
	private static Thread mSenderThread = null;
	/**
	 * Number of reminders queued since the current sender thread started, used to stagger delays;
	 * reset to 0 when a thread is created, when it finds the queue empty, and by
	 * clearMedReminderQueue.
	 */
	private static int elementInQueue = 0;
	
	/**
	 * A BlockingQueue : implementation DelayQueue
	 */
	private static BlockingQueue<DelayObject> queue = new DelayQueue<DelayObject>();
	
	private static PowerManager powerManager = null;
	/**
	 * One shared lock, created and acquired on the first alarm and reused by later alarms until
	 * releaseWakeLock nulls it.
	 */
	private static PowerManager.WakeLock wakeLock = null;
	@Override
	public void onReceive(Context context, Intent intent) {
		try
		{
			// If the intent has no extras, this throws, and the outer catch releases the lock when
			// idle and posts a could-not-send notification.
			SWLog.a("MyMedAlarmReceiver : inside onReceive : Reminder->" + intent.getExtras().getString("MED_NAME")+", EXTRA_ALARM_COUNT->"+intent.getExtras().getInt(Intent.EXTRA_ALARM_COUNT));
			//Only handle the alarm when EXTRA_ALARM_COUNT==1
			if(intent.getExtras().getInt(Intent.EXTRA_ALARM_COUNT) != 1){
				// A count other than 1 (0 when the extra is absent) is only logged; no reminder is
				// queued.
				SWLog.i("MyMedAlarmReceiver : onReceive : EXTRA_ALARM_COUNT->"+intent.getExtras().getInt(Intent.EXTRA_ALARM_COUNT) + "Hence Ignoring the received alarm for " + intent.getExtras().getString("MED_NAME") );
			}
			else 
			{
				
				boolean addMedRemNameInQueue = true;
				// Acquiring the lock, enqueuing and the mSenderThread check all happen under the
				// queue lock. The sender thread's empty-check-and-exit therefore cannot interleave
				// with adding an item and deciding whether a thread is running.
				synchronized (queue) {
					
				if(powerManager == null) {
					powerManager = (PowerManager) Main.context.getSystemService(Context.POWER_SERVICE);
				}
				if(wakeLock == null) {
					SWLog.a("MyMedAlarmReceiver : onReceive : now acquire wakeLock");
					wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "SmartWatchMedRem");
					wakeLock.acquire();
				}
				else
				{
					SWLog.a("MyMedAlarmReceiver : onReceive : wakeLock already acquired. m_u_wakeLock.isHeld()->" + wakeLock.isHeld());
				}

				
				Bundle intentBundle = intent.getExtras();
				
				int medIndex = intentBundle.getInt("MED_INDEX");
				
				String medicineName = intentBundle.getString("MED_NAME");
													
				// Upper-casing gives one form for the duplicate check and the watch text; a
				// missing name gets a generic label instead.
				if (medicineName != null) {
					medicineName = medicineName.toUpperCase();
				} else {
					medicineName = "MEDICATION REMINDER";
				}
				
				String medicineTake = intentBundle.getString("MED_TAKE");
				
				CyleVelSettings cyleVelSettings = Main.getCyleVelSettings();
				if(cyleVelSettings == null)
				{
					SWLog.e("MyMedAlarmReceiver : onReceive : cyleVelSettings is null. Return.");
					// With no sender thread running, nothing else would release the wake lock just
					// acquired.
					if(mSenderThread == null) {
						releaseWakeLock();
					}
				}
				else
				{
					int medRemAckPeriod = cyleVelSettings.getDurationForMed();
					
					// A duration outside 1–60 falls back to the default.
					if (medRemAckPeriod < 1 || medRemAckPeriod > 60) {
						medRemAckPeriod = MyMedSettings.MYMED_DEFAULT_DURATION;
					}


					try
					{
						
						if(!queue.isEmpty())
						{
							Iterator<DelayObject> itr = queue.iterator();
							DelayObject element = null;
							
							while(itr.hasNext())
							{
								element = itr.next();
								
								// The match ignores case, so a second alarm for a reminder still
								// waiting in the queue is dropped rather than queued twice.
								if(element.medRemName != null && medicineName != null && medicineName.equalsIgnoreCase(element.medRemName))
								{
									addMedRemNameInQueue = false;
									break;
								}
							}
							
						}
						
					}
					catch(Exception e)
					{
						SWLog.e("MyMedAlarmReceiver : onReceive : Exception while iterating queue for medRemName->" + e.getMessage());
					}

					if(addMedRemNameInQueue)
					{
						SWLog.a("MyMedAlarmReceiver : onReceive : Add in queue-> " + medicineName);
						
						// The delay in ms is elementInQueue × (period × 1000 + 5000) + 4000,
						// counted from this alarm's arrival. With a 30 s period and elementInQueue
						// at 2: 2 × 35000 + 4000 = 74000 ms. The first item of a fresh thread
						// waits 4000 ms.
						int delayPeriod = medRemAckPeriod * 1000;
						delayPeriod = delayPeriod + 5000;
						delayPeriod = (elementInQueue * delayPeriod) + 4000;
												
						DelayObject object = new DelayObject(medicineName,medRemAckPeriod,medIndex,medicineTake,delayPeriod);
										
						//put the medRemName in queue
						queue.put(object);
					}
					else
					{
						SWLog.a("MyMedAlarmReceiver : onReceive : MedRemName already in Queue.");
					}
					
					if (mSenderThread == null) {
						// The counter is reset because a new thread starts with an empty backlog;
						// the increment below then makes the next alarm's delay one step longer.
						elementInQueue = 0;
						createSenderThread();
					}
					else
					{
						SWLog.a("MyMedAlarmReceiver : onReceive : mSenderThread not null. There are pending elementInQueue");
					}
					
					/**
					 * increment only if valid Event
					 */
					if(addMedRemNameInQueue)
						elementInQueue++;
				}
				}

			}
			
		}
		catch(Exception e)
		{
			SWLog.e("MyMedAlarmReceiver : onReceive : Exception->" + e.getMessage());
			synchronized (queue) {
				if(mSenderThread == null) {
					releaseWakeLock();
				}
			}
			// A null name skips building the watch event and only posts the could-not-send
			// notification.
			notifyMediRemCouldNotSend(null);
		}
	}
	
	private void createSenderThread()
	{
		mSenderThread = new Thread(){
			
			@Override
			public void run() {
				try
				{
					while(true)
					{
						synchronized (queue) {
							// A thread that clearMedReminderQueue has detached sees that it is no
							// longer mSenderThread and exits.
							if(mSenderThread != this) {
								break;
							}
							// The empty check and shutdown happen under the lock. onReceive
							// therefore either sees this thread still set, so its item will be
							// taken, or sees null and starts a new thread.
							if(queue.isEmpty()) {
								SWLog.a("MyMedAlarmReceiver : createSenderThread : now RETURN from thread.");
								releaseWakeLock();
								elementInQueue = 0;
								mSenderThread = null;//Flag to turn off
								break;
							}
						}
						DelayObject object = null;
						
						// take runs outside the lock so onReceive can add items while this waits;
						// an interrupt here throws, and the outer catch ends the thread.
						object = queue.take();//Blocks until the head element's delay has expired
						
						if(object != null)
						{
							//do send
							sendMediReminderToWatch(object.medRemName,object.medRemAckPeriod,object.medIndex,object.medTake);
							
							final DelayObject mObject = object;
							// Marking the reminder runs on its own thread so the sender loop does
							// not wait on MyMedManager.
							new Thread(new Runnable() {
														
								@Override
								public void run() {
									try
									{
										MyMedManager myMedManager = MyMedManager.getInstance();
										if(myMedManager != null)
										{
											myMedManager.setMedReminderAtIndex(mObject.medIndex, MyMedManager.SET_MED_REM);
										}
										
									}
									catch(Exception e)
									{
										SWLog.e("MyMedAlarmReceiver : createSenderThread : inner Thread : Exception->" + e.getMessage());
									}
								}
							}).start();

						}


						try {
							// This adds a one-second gap after each item, on top of the queued
							// delays.
							Thread.sleep(1000L);
						} catch (InterruptedException e) {
							SWLog.e("MyMedAlarmReceiver : createSenderThread : Thread.sleep : Exception->" + e.getMessage());
							// An interrupt during the pause, such as from clearMedReminderQueue,
							// posts the could-not-send notification. The next loop pass then finds
							// mSenderThread changed and stops.
							notifyMediRemCouldNotSend(null);
						}
					}
					
				}
				catch(Exception e)
				{
					SWLog.e("MyMedAlarmReceiver : createSenderThread : Exception->" + e.getMessage());
				}
			}};
			
			mSenderThread.start();
	}
	
	/**
	 * Every caller in this class holds the queue lock. Clearing both wakeLock and powerManager
	 * makes the next alarm build and acquire a fresh lock.
	 */
	public static void releaseWakeLock()
	{
		SWLog.i("MyMedAlarmReceiver : releaseWakeLock : m_u_wakeLock->"+wakeLock);
		//Release the wakelock
		if( wakeLock != null)
		{
			try
			{
				if(wakeLock.isHeld()) {
					SWLog.a("MyMedAlarmReceiver : releaseWakeLock : release WakeLock.");
					wakeLock.release();
				}
				else {
					SWLog.a("MyMedAlarmReceiver : releaseWakeLock : m_u_wakeLock.isHeld()->" + wakeLock.isHeld());
				}
				
				wakeLock = null;
			}
			catch(Exception e)
			{
				SWLog.e("MyMedAlarmReceiver : releaseWakeLock : Exception->" + e.getMessage());
			}
		}
		
		powerManager = null;
	}
	
	
	private void sendMediReminderToWatch(String medicineName,int medRemAckPeriod,int medIndex,String medTakeMeasure)
	{
		try
		{
			

			// A missing controller returns at once. A missing or disconnected watch raises the
			// could-not-send path but still falls through to post the app notification below.
			SWBTController btController = Main.getBTController();
			if(btController == null)
			{
				
				SWLog.e("MyMedAlarmReceiver : sendMediReminderToWatch. btController is null. Could not send Medication reminder for medicine name=>" + medicineName);
				notifyMediRemCouldNotSend(medicineName);
				return;
			}

			SmartWatch smartWatch = btController.getCurrentSmartWatch();
			if(smartWatch == null) {
				SWLog.e("MyMedAlarmReceiver : sendMediReminderToWatch. Current smartWatch is null. Could not send Medication reminder for medicine name=>" + medicineName);
				notifyMediRemCouldNotSend(medicineName);
			}
			else if(smartWatch.getConnStatus() != SWConnectionStatus.CONNECTED) {
				SWLog.e("MyMedAlarmReceiver : sendMediReminderToWatch. " + smartWatch.getSmartWatchAddress() + " is not connected. Could not send Medication reminder for medicine name=>" + medicineName);
				notifyMediRemCouldNotSend(medicineName);
			}
			else if(smartWatch.getConnStatus() == SWConnectionStatus.CONNECTED) {
				btController.setMedicalReminderToWatch(medicineName,medRemAckPeriod);
				SWLog.a("MyMedAlarmReceiver : sendMediReminderToWatch. Sending \"" + medicineName + "\" reminder to " + smartWatch.getSmartWatchAddress());
			}
						
			Date medScheduledDate = Calendar.getInstance().getTime();
			// The second alert string is the current time: a leading line break, weekday, day and
			// month, then a 12-hour time with AM/PM on its own line.
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("\nEEE, d MMM,\nhh:mm a");
			String dateStr = simpleDateFormat.format(medScheduledDate);
			String medStr = "Take '"+medicineName+"',\n"+medTakeMeasure;
			String[] alertStr = {medStr,dateStr};
			NotifierFactory.getInstance().getNotifier(NotifierFactory.APPLICATION_EVENT_NOTIFIER).eventNotify(EventTypes.EVENT_ALERT_AND_REMINDER_TIME_ARRIVED, alertStr);

			
		}
		catch(Exception e)
		{
			SWLog.e("MyMedAlarmReceiver : sendMediReminderToWatch : Exception->" + e.getMessage());
			notifyMediRemCouldNotSend(medicineName);
		}
	}
	
	/**
	 * A null name only skips the watch event sent to the event monitor; the could-not-send
	 * notification is posted either way.
	 */
	private void notifyMediRemCouldNotSend(String medicineName)
	{
		try
		{
			if(medicineName != null) {
				SmartWatchEvent medRemNotSent = generateMedReminderNotSentEvent(medicineName);
				
				SWLog.a("MyMedAlarmReceiver : notifyMediRemCouldNotSend : call SmartWatchEventMonitor onReceipt");
				Main.getSmartWatchEventMonitor().onReceipt(medRemNotSent);
			}
			else {
				SWLog.e("MyMedAlarmReceiver : notifyMediRemCouldNotSend : medicineName->" + medicineName);
			}
			EventNotifier responseEventNotifier = NotifierFactory.getInstance().getNotifier(NotifierFactory.MEDICATION_REMINDER_COULD_NOT_SEND_NOTIFIER);
			responseEventNotifier.eventNotify(EventTypes.EVENT_MEDICATION_REMINDER_COULD_NOT_SEND, true);
		}
		catch(Exception e)
		{
			SWLog.e("MyMedAlarmReceiver : notifyMediRemCouldNotSend : Exception->" + e.getMessage());
		}
	}
	
	/**
	 * Builds a MedReminderNotSent event. The watch fields stay null when there is no current
	 * watch. The location stays -1/-1 with accuracy 0 unless GPSLocationManager needs no recheck
	 * and has a location. Returns null if any step throws.
	 */
	private SmartWatchEvent generateMedReminderNotSentEvent(String medReminderName)
	{
		SmartWatchEvent smartWatchEvent = null;
		
		try
		{
		    SWBTController btController = Main.getBTController();
		    SmartWatch smartWatch = btController != null ? btController.getCurrentSmartWatch() : null;
		    
		    Main.SmartWatchEventType eventType = Main.SmartWatchEventType.MedReminderNotSent;
		    
		    Date date = new Date();
		    
		    int sensitivity = Main.getCyleVelSettings().getWatchNAlertSettings().getSensitivity();
		    int duration = Main.getCyleVelSettings().getWatchNAlertSettings().getDurationForAlerts();
		    long totalDuration = 0;
		    // The id is the millisecond time shifted left 16 bits and cut to int, then negated if
		    // negative.
		    int eventID = (int)(date.getTime()<<16);
		    
			if(eventID < 0)
			{
				eventID = eventID * -1;
			}
			
			int recordingSensitivity = 0;
			int recordingDuration = 0;
			int eventCount = 0;
			int recordingCount = 0;
			String fileName = " ";
		    
		    String smartWatchID = null;
		    String smartWatchName = null;
		    String smartWatchVersion = null;
		    
		    if(smartWatch != null)
		    {
		    	smartWatchID = smartWatch.getSmartWatchAddress();
		    	smartWatchName = smartWatch.getSmartWatchName();
		    	smartWatchVersion = smartWatch.getVersion();
		    }
		    
		    
		    double latitude = -1;
		    double longitude = -1;
		    float accuracy = 0;
		    
		    String address = null;
		    
		    GPSLocationManager gpsLocationManager = GPSLocationManager.getInstance();
		    
		    if(gpsLocationManager != null)
		    {
		    	if(!gpsLocationManager.isLocationToBeChecked()) {
		    		
		    		GPSLocationManager.MyAccurateLocation accurateLocation = gpsLocationManager.getAccurateLocation();
		    		
		    		if(accurateLocation != null)
		    		{
		    			latitude = accurateLocation.getLatitude();
		    			longitude = accurateLocation.getLongitude();
		    			accuracy = accurateLocation.getAccuracy();
		    			address = accurateLocation.getAddress();		
		    		}
		    	}
		    }
		    
		    SWDatabase.SyncStatus syncStatus = SWDatabase.SyncStatus.NONE;
		    
		    String medTakeInfo = null;
			Date medTakeDate = null;
			Date medExpectedRefillDate = null;
			String medPrescriptionNumber = null;
		    
			String userId = null;
			try {
				userId = Main.getCyleVelSettings().getWatchNAlertSettings().getMedicalId();
			}
			catch(Exception e) {
				SWLog.e("SmartWatchEventMonitor : generateMedReminderSentEvent : Exception while getting user id->" + e.getMessage());
			}
			//Get the 5 digit code associated with this smartwatch
			String fiveDigitCode = FiveDigitCodeStore.retreive5digitCode(smartWatchID) + "";

		    smartWatchEvent = new SmartWatchEvent(eventType, date, sensitivity, duration, eventID, recordingSensitivity, recordingDuration, eventCount, recordingCount, fileName, smartWatchID, smartWatchName, smartWatchVersion, latitude, longitude, accuracy, address, syncStatus, medReminderName, "", totalDuration, medTakeInfo, medTakeDate, medExpectedRefillDate, medPrescriptionNumber, userId, fiveDigitCode);
		}
		catch(Exception e)
		{
			SWLog.e("MyMedAlarmReceiver : generateMedReminderNotSentEvent : Exception->" + e.getMessage());
		}
		
		return smartWatchEvent;
	}

	/**
	 * Under the queue lock, this empties the queue, resets the counter, releases the wake lock,
	 * interrupts the thread and nulls mSenderThread. A running thread then stops at its next check
	 * or when take is interrupted.
	 */
	public static void clearMedReminderQueue() {
   synchronized (queue) {
   try
   {
	    if(queue != null)
	    {
	        queue.clear();
	        elementInQueue = 0;
	    }
	    
	    releaseWakeLock();
	    
	    if(mSenderThread != null)
	    {
	    	mSenderThread.interrupt();
	    }
	    
	    mSenderThread = null;
   }
   catch(Exception e)
   {
	   SWLog.e("MyMedAlarmReceiver : clearMedReminderQueue : Exception->" + e.getMessage());
   }
   }
   
	}

	/**
	 * startTime is the creation time plus the delay in ms. getDelay reports the time left, and
	 * DelayQueue holds an element back until that reaches zero or below. compareTo orders elements
	 * by startTime, so the earliest due is at the head.
	 */
	static class DelayObject implements Delayed
	{

		private String medRemName = null;
		private int medRemAckPeriod = MyMedSettings.MYMED_DEFAULT_DURATION;
		private int medIndex = -1;
		private String medTake = null;
		private long startTime = 0;
		
		public DelayObject(String medRemName, int medRemAckPeriod, int medIndex, String medTake, long delay) {
			this.medRemName = medRemName;
			this.medRemAckPeriod = medRemAckPeriod;
			this.medIndex = medIndex;
			this.medTake = medTake;
			this.startTime = System.currentTimeMillis() + delay;
		}

		@Override
		public long getDelay(TimeUnit unit) {
			long diff = startTime - System.currentTimeMillis();
			return unit.convert(diff, TimeUnit.MILLISECONDS);
		}

		@Override
		public int compareTo(Delayed o) {
			try
			{
				// Comparing with a non-DelayObject throws ClassCastException, which is caught, so
				// the method returns 0 and treats the two as equal.
				if(this.startTime < ((DelayObject) o).startTime)
				{  
					return -1;  
				}

				if(this.startTime > ((DelayObject) o).startTime)
				{  
					return 1;  
				}
			}
			catch(Exception e)
			{
				SWLog.e("MyMedAlarmReceiver : DelayObject : compareTo : Exception->" + e.getMessage());
			}
			
			return 0;
		}  

		@Override
		public String toString() {
			return medRemName;
		}
		
	}
}
