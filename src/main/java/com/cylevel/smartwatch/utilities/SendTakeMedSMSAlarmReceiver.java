/*
 * Turns medicine-reminder alarm broadcasts into take-medicine events that are handed to
 * TextAndGpsManager. onReceive filters the broadcast and records each dose's scheduled time in the
 * medicine settings, so that a repeat of the same time is dropped. It then queues a DelayObject
 * and starts a background sender thread if none exists. That thread drains the queue one entry per
 * second and exits when the queue is empty, releasing the partial wake lock. The queue, wake lock,
 * thread reference and counter are static, so every receiver instance shares them, and clearQueue
 * resets them all.
 */
package com.cylevel.smartwatch.utilities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;

import com.cylevel.core.SmartWatch;
import com.cylevel.smartwatch.Main;
import com.cylevel.smartwatch.core.FiveDigitCodeStore;
import com.cylevel.smartwatch.core.MyMedSettings;
import com.cylevel.smartwatch.core.SWDatabase;
import com.cylevel.smartwatch.core.CyleVelSettings;
import com.cylevel.smartwatch.core.SmartWatchEvent;
import com.cylevel.utilities.SWLog;

import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.DelayQueue;
import java.util.concurrent.Delayed;
import java.util.concurrent.TimeUnit;

/**
 * This reciever is waiting in broadcast queue to get notified by Android OS for sending alert.
 */
public class SendTakeMedSMSAlarmReceiver extends BroadcastReceiver {
	
	/**
	 * Counts entries added since the current sender thread was created; it is reset to 0 when a
	 * thread starts, when one exits and in clearQueue.
	 */
	private static int elementInQueue=0;

	/**
	 * Queue entry for one reminder. Its delay is never positive, so DelayQueue treats it as ready
	 * at once, and ordering by startTime makes take() return entries earliest-created first.
	 */
	static class DelayObject implements java.util.concurrent.Delayed {
		private String medRemName=null;
		private int medIndex=-1;
		private Date medScheduledDate=null;
		private String prescriptionNumber=null;
		private String takeInfo=null;
        private long startTime=0;

        public DelayObject(String medRemName, int medIndex, Date medScheduledDate,String prescriptionNumber, String takeInfo) {
        	this.medRemName=medRemName;
        	this.medIndex=medIndex;
        	this.startTime = System.currentTimeMillis();
        	this.medScheduledDate=medScheduledDate;
        	this.prescriptionNumber=prescriptionNumber;
        	this.takeInfo=takeInfo;
        }
        
        /**
         * Example: created at 1000 ms and asked at 1500 ms gives -500 ms, so the entry is already
         * expired.
         */
        public long getDelay(TimeUnit unit) {
            long diff = startTime - System.currentTimeMillis();
            return unit.convert(diff, TimeUnit.MILLISECONDS);
        }

        /**
         * A Delayed that is not a DelayObject makes the cast throw; that is logged and the entries
         * compare as equal.
         */
        public int compareTo(Delayed o) {
        	try {
	            if (this.startTime < ((DelayObject)o).startTime) {
	                return -1;
	            }
	            if (this.startTime > ((DelayObject)o).startTime) {
	                return 1;
	            }
        	} catch (Exception e) {
        		SWLog.e("SendTakeMedSMSAlarmReceiver : DelayObject : compareTo : Exception->"+e.getMessage());
        	}
            return 0;
        }
        
        @Override
        public String toString() {
        	return medRemName;
        }
    }
	
	private static PowerManager m_u_powerManager=null;
	private static PowerManager.WakeLock m_u_wakeLock=null;
	private static Thread mSenderThread;
	/**
	 * take() blocks only while the queue is empty, since every entry's delay has already expired.
	 */
	private static BlockingQueue<DelayObject> queue= new DelayQueue<DelayObject>();

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			// An intent with no extras makes getExtras() return null; the exception here falls to
			// the outer catch, which releases the wake lock if the queue is empty.
			SWLog.a("SendTakeMedSMSAlarmReceiver : inside onReceive : Reminder->"+intent.getExtras().getString("MED_NAME")+", EXTRA_ALARM_COUNT->"+intent.getExtras().getInt("android.intent.extra.ALARM_COUNT"));
			
			String action=intent.getAction();
			if (action != null && action.matches("com.cylevel.smartwatch.Main.SendTakeMedSMS")){
				// Only an ALARM_COUNT of exactly 1 is handled. A batched delivery (count above 1)
				// or an intent without the extra (getInt gives 0) is ignored.
				if(intent.getExtras().getInt("android.intent.extra.ALARM_COUNT")!=1){
					SWLog.i("SendTakeMedSMSAlarmReceiver : onReceive : EXTRA_ALARM_COUNT->"+intent.getExtras().getInt("android.intent.extra.ALARM_COUNT")+"Hence Ignoring the received alarm for "+intent.getExtras().getString("MED_NAME"));
					return;
				}
				
				if(m_u_powerManager==null)
					m_u_powerManager = (PowerManager) Main.context.getSystemService(Context.POWER_SERVICE);
								
				// The lock is held from receipt so the device stays awake until the sender thread
				// drains the queue; an existing lock object is reused, not acquired again.
				if(m_u_wakeLock==null)
				{
					SWLog.a("SendTakeMedSMSAlarmReceiver : onReceive : now acquire wakeLock");
					m_u_wakeLock = m_u_powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "SmartWatchUpcomingRem");
					m_u_wakeLock.acquire();
				}
				else
				{
					SWLog.a("SendTakeMedSMSAlarmReceiver : onReceive : wakeLock already acquired. m_u_wakeLock.isHeld()->"+m_u_wakeLock.isHeld());
				}
				
				Bundle extras = intent.getExtras();
				// Without MED_SCHEDULED_DATE the Long stays null, and unboxing it for new Date
				// throws into the outer catch.
				Long medScheduledDate = null;
				if(extras.containsKey("MED_SCHEDULED_DATE")) {
					medScheduledDate = extras.getLong("MED_SCHEDULED_DATE");
				}
				Date date = new Date(medScheduledDate);
				Calendar medScheduledCal = Calendar.getInstance();
				medScheduledCal.setTime(date);
				
				int medIndex = extras.getInt("MED_INDEX");
								
				CyleVelSettings cyleVelSettings = Main.getCyleVelSettings();
				if(cyleVelSettings != null){
					MyMedSettings[] myMedSettings = cyleVelSettings.getMyMedSettings();
					if(myMedSettings != null){
						// A MED_INDEX outside the array bounds throws here and ends in the outer
						// catch.
						if(myMedSettings[medIndex] != null){
							if(myMedSettings[medIndex].getMedTakeSMSSentDate() != null){
								Date medTakeSMSSentDate = myMedSettings[medIndex].getMedTakeSMSSentDate().getTime();
								Calendar medTakeSMSSentCal = Calendar.getInstance();
								medTakeSMSSentCal.setTime(medTakeSMSSentDate);
								// Date.equals compares milliseconds. Equal to the last recorded
								// send means this dose was already handled, so the broadcast
								// stops. Otherwise the new time is stored and saved before
								// queuing, so the next repeat of it is dropped.
								if(medTakeSMSSentDate.equals(date)) {
									//Take Med SMS is already sent for this medicine for particular time hence don't send this SMS again
									if(queue==null || queue.isEmpty()){
										SWLog.i("SendTakeMedSMSAlarmReceiver : onReceive : SMS already sent. queue is empty. Hence releaseWakeLock & return.");
										releaseWakeLock();
									}
									return;
								} else {
									myMedSettings[medIndex].setMedTakeSMSSentDate(medScheduledCal);
									Main.getCyleVelSettings().saveSettings();
								}
							} else {
								myMedSettings[medIndex].setMedTakeSMSSentDate(medScheduledCal);
								Main.getCyleVelSettings().saveSettings();
							}
						} else {
							// With no settings entry the wake lock is released if idle, but the
							// reminder is still queued below and acquireWakeLock takes a fresh
							// lock.
							if(queue==null || queue.isEmpty()) {
								releaseWakeLock();
							}
						}
					} else {
						if(queue==null || queue.isEmpty()) {
							releaseWakeLock();
						}
					}
				} else {
					if(queue==null || queue.isEmpty()) {
						releaseWakeLock();
					}
				}
				
				// Names are upper-cased, and a missing name becomes MEDICINE, so the duplicate
				// check below compares normalised names.
				String medRemName=extras.getString("MED_NAME");
				if(medRemName != null) {
					medRemName = medRemName.toUpperCase();
				} else {
					medRemName = "MEDICINE";
				}
				
				String prescriptionNumber="";
				if(extras.containsKey("MED_PRESCRIPTION_NUMBER")) {
					prescriptionNumber = extras.getString("MED_PRESCRIPTION_NUMBER");
				}
				
				String takeInfo="";
				if(extras.containsKey("MED_TAKE_INFO")) {
					takeInfo = extras.getString("MED_TAKE_INFO");
				}
				// A case-insensitive name match against any waiting entry suppresses this one. If
				// iteration fails, the failure is logged and the reminder is queued.
				boolean addMedRemNameInQueue=true;
				try
				{
					if(!queue.isEmpty())
					{
						Iterator<DelayObject> it = queue.iterator();
						while(it.hasNext())
						{
							DelayObject obj=it.next();
							// A name already waiting in the queue is not added again.
							if(obj.medRemName != null && medRemName != null && medRemName.equalsIgnoreCase(obj.medRemName))
							{
								addMedRemNameInQueue=false;
								break;
							}
						}
					}
				}
				catch(Exception e)
				{
					SWLog.e("SendTakeMedSMSAlarmReceiver : onReceive : Exception while iterating queue for medRemName->"+e.getMessage());
				}
				
				// Uses the class monitor, which the sender thread's empty check and clearQueue
				// also use. Either the running thread sees the new entry, or it has already
				// cleared mSenderThread and a new thread is started here.
				synchronized(SendTakeMedSMSAlarmReceiver.class)
				{
				if(addMedRemNameInQueue)
				{
					SWLog.a("SendTakeMedSMSAlarmReceiver : onReceive : Add in queue-> "+medRemName);
					DelayObject object=new DelayObject(medRemName, medIndex, date, prescriptionNumber, takeInfo);
					queue.put(object);
					// Takes a lock again if an earlier branch released it.
					acquireWakeLock();
				}
				
				if(mSenderThread==null)
				{
					elementInQueue=0;
					createSenderThread();
				}
				}
				
				if(addMedRemNameInQueue)
					elementInQueue++;
				else
				{
					// For a suppressed duplicate, the lock is dropped only when the queue has
					// already drained.
					if(queue==null || queue.isEmpty())
					{
						releaseWakeLock();
					}
				}
			}
			else
			{
				SWLog.i("SendTakeMedSMSAlarmReceiver : onReceive : action->"+action+". Hence return.");
			}
		} catch (Exception e) {
			SWLog.e("SendTakeMedSMSAlarmReceiver : onReceive : Exception->"+e.getMessage());
			if(queue==null || queue.isEmpty())
			{
				releaseWakeLock();
			}
		}
	}

	private void createSenderThread() {
		// Only one thread is current at a time; a thread leaves the loop when the queue is empty
		// or when it is no longer the thread in mSenderThread.
		mSenderThread = new Thread() {
			@Override
			public void run() {
				try {
					while (true) {
						synchronized (SendTakeMedSMSAlarmReceiver.class) {
							// A thread that clearQueue let go leaves the fields to the current one.
							if (mSenderThread != this) {
								return;
							}
							// The exit decision and the clearing of shared state happen under the
							// class monitor, so no entry can be put between the empty check and
							// mSenderThread becoming null.
							if (queue.isEmpty()) {
								SWLog.a("SendTakeMedSMSAlarmReceiver : createSenderThread : now RETURN from thread.");
								releaseWakeLock();
								elementInQueue=0;
								mSenderThread=null;
								return;
							}
						}
						DelayObject object = null;
						try
						{
							// An interrupt from clearQueue lands here or in the sleep. The entry
							// stays null, and the next pass returns at the identity check.
							object=queue.take();
						}
						catch(InterruptedException e)
						{
							SWLog.e("SendTakeMedSMSAlarmReceiver : createSenderThread : queue.take() : Exception->"	+ e.getMessage());
						}
						
						if (object != null) {
							// The event carries the reminder name, take info, scheduled date and
							// prescription number.
							SmartWatchEvent smartWatchEvent = generateTakeMedEvent(object.medRemName, object.takeInfo, object.medScheduledDate, object.prescriptionNumber);
							
							TextAndGpsManager.getInstance().eventReceived(smartWatchEvent);
						}
						
						try {
							// Adds a one-second gap between consecutive events.
							java.lang.Thread.sleep(1 * 1000);
						} catch (InterruptedException e) {
							SWLog.e("SendTakeMedSMSAlarmReceiver : createSenderThread : Thread.sleep : Exception->"	+ e.getMessage());
						}
					}
				} catch (Exception e) {
					SWLog.e("SendTakeMedSMSAlarmReceiver : createSenderThread : Exception->"+ e.getMessage());
				}
			}
		};

		mSenderThread.start();
	}
	
	/**
	 * Builds the take-medicine event from the current time, alert sensitivity and duration from
	 * settings, and the connected watch's address, name and version when one exists. Location
	 * fields stay at -1 and accuracy at 0. Any exception is logged and null is returned.
	 */
	private SmartWatchEvent generateTakeMedEvent(String medName, String medTakeInfo, Date medTakeDate, String medPrescriptionNumber)
	{
		SmartWatchEvent event=null;
		try
		{
			SmartWatch smartWatch=Main.getBTController()!=null ? Main.getBTController().getCurrentSmartWatch() : null;
			Main.SmartWatchEventType type=Main.SmartWatchEventType.TakeMedEvent;
			Date timestamp=new Date();
			int sensitivity=Main.getCyleVelSettings().getWatchNAlertSettings().getSensitivity();
			int duration=Main.getCyleVelSettings().getWatchNAlertSettings().getDurationForAlerts();
			int recordingSensitivity=0;
			int recordingduration=0;
			long totalDuration=0;
			// Shifting left 16 bits and casting to int keeps the low 16 bits of the millisecond
			// time in the upper half. Example: 0x10003 ms gives 0x00030000, which is 196608.
			// Negative results are negated.
			int eventID=(int)(timestamp.getTime()<<16);
			if(eventID<0)
				eventID=eventID*-1;
			int eventCount=0;
			int recordingCount=0;
			String recordingFileName=" ",mac=null, watchName=null, version=null;
			if(smartWatch!=null)
			{
				mac=smartWatch.getSmartWatchAddress();
				watchName=smartWatch.getSmartWatchName();
				version=smartWatch.getVersion();
			}
			double latitude=-1.0;
			double longitude=-1.0;
			float accuracy=0;
			String address=null;
			SWDatabase.SyncStatus syncStatus=SWDatabase.SyncStatus.NONE;
			String medicalId=null;
			try
			{
				medicalId=Main.getCyleVelSettings().getWatchNAlertSettings().getMedicalId();
			}catch(Exception e)
			{
				SWLog.e("SendTakeMedSMSAlarmReceiver : generateTakeMedEvent : Exception while getting user id->"+e.getMessage());
			}
			// With no connected watch, mac is null when passed to the store.
			String pinCode=""+FiveDigitCodeStore.retreive5digitCode(mac);
			Date medRefillDate=null;
			event=new SmartWatchEvent(type, timestamp, sensitivity,duration,eventID,recordingSensitivity,recordingduration,eventCount, recordingCount, recordingFileName,mac,watchName,version,
				latitude, longitude, accuracy, address,syncStatus,medName, "",totalDuration,medTakeInfo,medTakeDate, medRefillDate, medPrescriptionNumber, medicalId, pinCode);
		}catch(Exception e)
		{
			SWLog.e("SendTakeMedSMSAlarmReceiver : generateTakeMedEvent : Exception->"+e.getMessage());
		}
		return event;
	}

	/**
	 * Creates and acquires a lock only when no lock object exists, so repeated calls acquire once.
	 */
	private static void acquireWakeLock()
	{
		if(m_u_powerManager==null)
			m_u_powerManager = (PowerManager) Main.context.getSystemService(Context.POWER_SERVICE);
		if(m_u_wakeLock==null)
		{
			m_u_wakeLock = m_u_powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "SmartWatchUpcomingRem");
			m_u_wakeLock.acquire();
		}
	}

	/**
	 * Clears both references after release, so the next acquire builds a new lock from a newly
	 * fetched PowerManager.
	 */
	public static void releaseWakeLock()
	{
		SWLog.i("SendTakeMedSMSAlarmReceiver : releaseWakeLock : m_u_wakeLock->"+m_u_wakeLock);
		if(m_u_wakeLock!=null)
		{
			try
			{
				if(m_u_wakeLock.isHeld())
				{
					SWLog.a("SendTakeMedSMSAlarmReceiver : releaseWakeLock : release WakeLock.");
					m_u_wakeLock.release();
				}
				else
				{
					SWLog.a("SendTakeMedSMSAlarmReceiver : releaseWakeLock : m_u_wakeLock.isHeld()->"+m_u_wakeLock.isHeld());
				}
				// The reference is dropped even when the lock was not held, so a stale object is
				// never reused.
				m_u_wakeLock=null;
			}
			catch(Exception e)
			{
				SWLog.e("SendTakeMedSMSAlarmReceiver : releaseWakeLock : Exception->"+e.getMessage());
			}
		}
		m_u_powerManager=null;
	}
	
	/**
	 * Empties the queue, releases the wake lock and interrupts the sender thread.
	 */
	public static synchronized void clearQueue()
	{
		try
		{
			if(queue!=null)
			{
				queue.clear();
				elementInQueue=0;
			}
			releaseWakeLock();
			// The interrupt wakes a thread blocked in take() or sleep. Nulling mSenderThread under
			// the class monitor makes that thread return at its identity check, and the next
			// onReceive starts a new one.
			if(mSenderThread!=null)
				mSenderThread.interrupt();
			mSenderThread=null;
		}catch(Exception e)
		{
			SWLog.e("SendTakeMedSMSAlarmReceiver : clearQueue : Exception->"+e.getMessage());
		}
	}
}
