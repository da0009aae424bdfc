package com.cylevel.smartwatch.utilities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;

import com.cylevel.smartwatch.Main;
import com.cylevel.smartwatch.core.AlertNReminderBucket;
import com.cylevel.smartwatch.core.AlertNReminderBucket.AlertNReminderType;
import com.cylevel.utilities.SWLog;

import java.util.Date;
import java.util.Iterator;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.DelayQueue;
import java.util.concurrent.Delayed;
import java.util.concurrent.TimeUnit;

/**
 * Queues refill alerts and hands them one at a time from a background thread to
 * AlertNReminderBucket. A partial wake lock is held while the thread runs.
 */
public class RefillAlertAlarmReceiver extends BroadcastReceiver {
	
	private static int elementInQueue = 0;	
	/**
	 * DelayQueue hands out an element only once its getDelay is zero or negative. Elements are
	 * ordered by compareTo, here by creation time.
	 */
	private static BlockingQueue<DelayObject> queue = new DelayQueue<DelayObject>();
	private static Thread mSenderThread;
    private static PowerManager m_u_powerManager = null;
    private static PowerManager.WakeLock m_u_wakeLock = null;
    
	@Override
	public void onReceive(Context context, Intent intent) {
		try
		{			
			SWLog.a("RefillAlertAlarmReceiver : inside onReceive : Reminder->"+intent.getExtras().getString("MED_NAME")+", EXTRA_ALARM_COUNT->"+intent.getExtras().getInt(Intent.EXTRA_ALARM_COUNT));
			// Only an alarm count of exactly 1 is handled. Batched alarms with a higher count are
			// logged and dropped, and a missing extra reads as 0 and is dropped too.
			if (intent.getExtras().getInt(Intent.EXTRA_ALARM_COUNT) != 1)
			{				
				SWLog.i("RefillAlertAlarmReceiver : onReceive : EXTRA_ALARM_COUNT->"+intent.getExtras().getInt(Intent.EXTRA_ALARM_COUNT)+"Hence Ignoring the received alarm for "+intent.getExtras().getString("MED_NAME"));
			}
			else synchronized (RefillAlertAlarmReceiver.class)
			{
				if(m_u_powerManager == null)
                {
                    m_u_powerManager = (PowerManager)Main.context.getSystemService(Context.POWER_SERVICE);
                }
				// The lock is created and acquired once. Later alarms only log while it exists,
				// and releaseWakeLock drops it when the sender thread ends or the queue is
				// cleared.
				if(m_u_wakeLock == null)
                {
                    SWLog.a("RefillAlertAlarmReceiver : onReceive : now acquire wakeLock");
                    m_u_wakeLock = m_u_powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "SmartWatchRefillAlert");
                    m_u_wakeLock.acquire();
                }
                else
                {
                    SWLog.a("RefillAlertAlarmReceiver : onReceive : wakeLock already acquired. m_u_wakeLock.isHeld()->"+ m_u_wakeLock.isHeld());
                }
                
                Bundle intentBundle = intent.getExtras();
                int medIndex =  intentBundle.getInt("MED_INDEX");
                String medicineName = intentBundle.getString("MED_NAME");
            	// A missing name becomes "REFILL ALERT", so all unnamed alerts share one name and
            	// deduplicate against each other.
            	if(medicineName != null)
            		medicineName = medicineName.toUpperCase();
            	else
            		medicineName = "REFILL ALERT";
				intentBundle.getString("PRESCRIPTION_NUMBER");
				// A missing key yields 0, which gives a Date at the epoch.
				Long expectedRefillDateMills = intentBundle.getLong("EXPECTED_REFILL_DATE");
				Date expectedRefillDate = new Date(expectedRefillDateMills);
				
				// An alert is skipped if one with the same name is still waiting in the queue;
				// names are compared upper-cased. An alert already taken by the sender thread no
				// longer counts, so the same name can be queued again.
				boolean addMedRemNameInQueue = true;
				try
				{
           	   	 	if(!queue.isEmpty())
           	   	 	{
           	   	 		Iterator<DelayObject> iter = queue.iterator();
           	   	 		while(iter.hasNext())
           	   	 		{
           	   	 			DelayObject element = iter.next();
           	   	 			if(element.medRemName != null && medicineName != null)
	           	   	 			if(medicineName.toUpperCase().equals(element.medRemName.toUpperCase()))
	           	   	 			{	           	   	 				
	           	   	 				addMedRemNameInQueue = false;
	           	   	 				break;
	           	   	 			}
           	   	 		}
           	   	 	}
				}
				catch (Exception e) {
					SWLog.e("RefillAlertAlarmReceiver : onReceive : Exception while iterating queue for medRemName->"+e.getMessage());
                }
				
				if(addMedRemNameInQueue)
				{
					SWLog.a("RefillAlertAlarmReceiver : onReceive : Add in queue-> "+medicineName);
					AlertNReminderType pillReminderType = AlertNReminderType.REFILL_ALERT;
					DelayObject o = new RefillAlertAlarmReceiver.DelayObject(pillReminderType, medicineName, medIndex, expectedRefillDate);
					queue.put(o);
				}
				// A thread is created only when none exists. elementInQueue is reset first and
				// then counts only entries actually added.
				if (mSenderThread == null)
				{
                    elementInQueue = 0;
                    createSenderThread();
                }
				if(addMedRemNameInQueue)
				{
					elementInQueue++;
				}
			}
		}			
		catch (Exception e) 
		{
			SWLog.e("RefillAlertAlarmReceiver : onReceive : Exception->"+e.getMessage());
		}
	}

	/**
	 * Carries the arguments for addOrUpdateAlertNReminderInList.
	 */
	static class DelayObject implements Delayed {
		private AlertNReminderType alertNReminderType;
		private String medRemName = null;
		private int medIndex = -1;		
		private Date expectedRefillDate = null;
		private long startTime = 0;
		
		public DelayObject(AlertNReminderType pillReminderType, String medRemName, int medIndex, Date expectedRefillDate) {
			this.alertNReminderType = pillReminderType;
			this.medRemName = medRemName;
			this.medIndex = medIndex;
			startTime = System.currentTimeMillis();
			this.expectedRefillDate = expectedRefillDate;
		}

		/**
		 * This is negative as soon as the object exists (created 500 ms ago gives -500 ms), so
		 * take() never waits on the delay.
		 */
		public long getDelay(TimeUnit unit) {
			long diff = startTime - System.currentTimeMillis();
			return unit.convert(diff, TimeUnit.MILLISECONDS);
		}
		
		/**
		 * Elements with equal startTime compare as 0.
		 */
		public int compareTo(Delayed obj) {
			int result = 0;
			try
			{
				if (this.startTime < ((DelayObject) obj).startTime) {
					result = -1;
				}
				if (this.startTime > ((DelayObject) obj).startTime) {
					result = 1;
				}
			}
			catch (Exception e) {
				SWLog.e("RefillAlertAlarmReceiver : DelayObject : compareTo : Exception->"+e.getMessage());
			}
			return result;
		}
		
		public String toString() {
			return (this.medRemName);
		}
	}
	
	private void createSenderThread()
	{
		mSenderThread =
				new Thread() {
            		public void run() {
            			try
            			{		
            				// The thread exits when it finds the queue empty. It then releases the
            				// lock and clears mSenderThread, so the next accepted alarm starts a
            				// new thread. The 1 s sleep spaces bucket updates at least a second
            				// apart.
            				while(queue.isEmpty() == false && isCurrentSender(this))
            				{	            					
            					DelayObject task = null;
            					try {
            						task = queue.take();
            					}
            					catch (InterruptedException e) {
            						SWLog.e("RefillAlertAlarmReceiver : createSenderThread : queue.take() : Exception->"+e.getMessage());;
            					}
            					if(task!=null && isCurrentSender(this))
            					{
            						AlertNReminderBucket alertNReminderBucket = AlertNReminderBucket.getInstance();
    								{
    									SWLog.a("RefillAlertAlarmReceiver : createSenderThread : addOrUpdateAlertNReminderInList : medIndex->"+task.medIndex);
    									alertNReminderBucket.addOrUpdateAlertNReminderInList(task.alertNReminderType, task.medIndex, task.expectedRefillDate);
    								}
            					}
            					try
            					{
            						Thread.sleep(1000);
				            	}
				        		catch (InterruptedException e) {
				        			SWLog.e("RefillAlertAlarmReceiver : createSenderThread : Thread.sleep : Exception->"+e.getMessage());
				        		}
            				}
            				
			            	synchronized (RefillAlertAlarmReceiver.class)
			            	{
			            		if(mSenderThread != this)
			            			return;
			            		if(queue.isEmpty() == false)
			            		{
			            			createSenderThread();
			            			return;
			            		}
			            	SWLog.a("RefillAlertAlarmReceiver : createSenderThread : now RETURN from thread.");
			            	releaseWakeLock();
			            	elementInQueue = 0;
			            	mSenderThread = null;
			            	}
            			}
            			catch (Exception e) {
            				SWLog.e("RefillAlertAlarmReceiver : createSenderThread : Exception->"+e.getMessage());
            			}
            		}
            	};
            	mSenderThread.start();
	}
	
	private static synchronized boolean isCurrentSender(Thread t)
	{
		return mSenderThread == t;
	}
	
	/**
	 * Can be called when no lock exists. The power manager reference is always dropped, and the
	 * lock reference is dropped unless release throws, so the next accepted alarm builds a new
	 * lock.
	 */
	public static void releaseWakeLock()
    {
		SWLog.i("RefillAlertAlarmReceiver : releaseWakeLock : m_u_wakeLock->"+m_u_wakeLock);
        if(m_u_wakeLock != null)
        {
            try
            {
                if (m_u_wakeLock.isHeld())
                {
                	SWLog.a("RefillAlertAlarmReceiver : releaseWakeLock : release WakeLock.");
                    m_u_wakeLock.release();
                }
                else
                {
                	SWLog.a("RefillAlertAlarmReceiver : releaseWakeLock : m_u_wakeLock.isHeld()->"+m_u_wakeLock.isHeld());
                }
                m_u_wakeLock=null;
            }
            catch (Exception e)
            {
            	SWLog.e("RefillAlertAlarmReceiver : releaseWakeLock : Exception->"+e.getMessage());
            }
        }
        m_u_powerManager = null;
    }
	
	/**
	 * Pending alerts are discarded and never reach the bucket.
	 */
	public static synchronized void clearQueue()
	{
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
			SWLog.e("RefillAlertAlarmReceiver : clearQueue : Exception->"+e.getMessage());
		}
	}
}
