package com.cylevel.smartwatch.utilities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;

import com.cylevel.smartwatch.Main;
import com.cylevel.smartwatch.core.AlertNReminderBucket;
import com.cylevel.utilities.SWLog;

import java.util.Date;
import java.util.Iterator;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.DelayQueue;
import java.util.concurrent.Delayed;
import java.util.concurrent.TimeUnit;

/**
 * <!--=============================================BRIEF DESCRIPTION OF FILE=================================================-->
 * This class queues UpcomingReminders and passes them one by one to AlertNReminderBucket
 * <!--=============================================END DESCRIPTION=================================================-->
 */
public class UpcomingRemAlarmReceiver extends BroadcastReceiver
{
	/**
	 * Counts reminders added since the sender thread was created. It is reset when the thread is
	 * created, when it finishes, and when the queue is cleared.
	 */
	private static int elementInQueue = 0;
	private static Thread mSenderThread;
	/**
	 * A DelayQueue releases an element only once its delay has expired. DelayObject's delay is
	 * never positive, so elements come out in creation order.
	 */
	private static BlockingQueue<DelayObject> queue = new DelayQueue<DelayObject>();

	//power manager and wake lock to keep the CPU running while queued reminders are processed
	private static PowerManager m_u_powerManager = null;
	private static PowerManager.WakeLock m_u_wakeLock = null;

	/**
	 * This is the method which receives trigger on each medicine alarm.
	 */
	public void onReceive(Context context, Intent intent)
	{
		synchronized (UpcomingRemAlarmReceiver.class)
		{
		try
		{
			//retrieve the medicine reminder
			SWLog.a("UpcomingRemAlarmReceiver : inside onReceive : Reminder->"+intent.getExtras().getString("MED_NAME")+", EXTRA_ALARM_COUNT->"+intent.getExtras().getInt(Intent.EXTRA_ALARM_COUNT));

			// EXTRA_ALARM_COUNT is the number of alarm deliveries batched into this intent. Only a
			// count of exactly 1 is processed. A missing extra reads as 0 and is also ignored.
			if(intent.getExtras().getInt(Intent.EXTRA_ALARM_COUNT) != 1)
			{
				SWLog.i("UpcomingRemAlarmReceiver : onReceive : EXTRA_ALARM_COUNT->"+intent.getExtras().getInt(Intent.EXTRA_ALARM_COUNT)
						+ "Hence Ignoring the received alarm for "+intent.getExtras().getString("MED_NAME"));
				return;
			}

			//get power manager if not exits
			if(m_u_powerManager == null)
			{
				m_u_powerManager = (PowerManager) Main.context.getSystemService(Context.POWER_SERVICE);
			}

			//if no wakelock acquired, acquire one
			if(m_u_wakeLock == null)
			{
				SWLog.a("UpcomingRemAlarmReceiver : onReceive : now acquire wakeLock");
				m_u_wakeLock = m_u_powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "SmartWatchUpcomingRem");
				m_u_wakeLock.acquire();
			}
			else
			{
				SWLog.a("UpcomingRemAlarmReceiver : onReceive : wakeLock already acquired. m_u_wakeLock.isHeld()->"+m_u_wakeLock.isHeld());
			}

			String medicineReminderName = null;
			String medicineName = null;
			int medicineIndex = -1;
			Bundle bundle = intent.getExtras();
			medicineIndex = bundle.getInt("MED_INDEX");
			medicineReminderName = bundle.getString("MED_NAME");
			medicineName = medicineReminderName; 
			if(medicineName != null)
			{
				// Upper-casing makes the duplicate check below case-insensitive. Every reminder
				// without a name shares the key "UPCOMING REMINDER".
				medicineName = medicineName.toUpperCase();
			}
			else
			{
				medicineName = "UPCOMING REMINDER";
			}

			Date l_u_scheduleDate; 
			// A missing extra reads as 0, giving the epoch date.
			Long temp = bundle.getLong("MED_SCHEDULED_DATE");
			l_u_scheduleDate = new Date(temp.longValue()); 

			boolean isAbsent = true;

			//add in queue only if the action is the set action and the reminder is not already in queue
			String action = intent.getAction();
			// matches takes a regular expression, so each dot matches any character. Any other
			// action never enqueues, but it can still start the sender thread.
			if (action != null && action.matches("com.cylevel.smartwatch.Main.UpcomingReminder.Set"))
			{
				try
				{
					if (!queue.isEmpty())
					{
						Iterator<DelayObject> itr =queue.iterator();
						while(itr.hasNext())
						{
							DelayObject object = itr.next();
							// Duplicates are judged by name only, and only among elements still
							// waiting. Once the sender has taken an element, the same name can be
							// queued again.
							if(object.medRemName != null && medicineName != null && medicineName.toUpperCase().equals(object.medRemName.toUpperCase()))
							{
								isAbsent = false;
								break;
							}
						}
					}
				}
				catch(Exception e)
				{
					// If the scan fails, isAbsent stays true and the reminder is added.
					SWLog.e("UpcomingRemAlarmReceiver : onReceive : Exception while iterating queue for medRemName->" + e.getMessage());
				}
			}
			else
			{
				isAbsent = false;
			}

			if (isAbsent) //if not present
			{
				SWLog.a("UpcomingRemAlarmReceiver : onReceive : Add in queue-> "+medicineName);
				AlertNReminderBucket.AlertNReminderType l_e_alertNReminderType = AlertNReminderBucket.AlertNReminderType.UPCOMING_MED_REMINDER;
				DelayObject obj = new DelayObject(l_e_alertNReminderType, medicineName, medicineIndex, l_u_scheduleDate);

				queue.put(obj);
			}

			//if thread is null, this means its first alarm, hence reset the counter and create thread
			if(mSenderThread == null)
			{
				elementInQueue = 0;
				createSenderThread();
			}

			if(isAbsent == true)
			{
				elementInQueue++;
			}
		}
		catch(Exception e)
		{
			SWLog.e("UpcomingRemAlarmReceiver : onReceive : Exception->" + e.getMessage());
		}
		}

	}

	/**
	 * This method creates a thread for sending all the reminders to alert and reminder bucket
	 * The queue is maintained so that there is no concurrent update on the alert and reminder bucket object
	 */
	private void createSenderThread()
	{
		mSenderThread = new Thread()
		{
			public void run()
			{
				try
				{
					// When the queue is empty, hasMoreToSend releases the wake lock and sets
					// mSenderThread to null, so the next receive starts a new thread.
					while (hasMoreToSend(this)) //continue to run thread until queue is emptied
					{
						//keep taking objects out of queue and send to AlertNReminderBucket one-by-one
						DelayObject obj = null;
						try
						{
							// This returns at once, because every element's delay has already
							// expired.
							obj = queue.take();
						} 
						catch (InterruptedException e)
						{
							SWLog.e("UpcomingRemAlarmReceiver : createSenderThread : queue.take() : Exception->" + e.getMessage());
						}

						if(obj != null)
						{
							AlertNReminderBucket alertNReminderBucket = AlertNReminderBucket.getInstance();
							SWLog.a("UpcomingRemAlarmReceiver : createSenderThread : addOrUpdateAlertNReminderInList : medIndex->"+obj.medIndex);
							alertNReminderBucket.addOrUpdateAlertNReminderInList(obj.alertNReminderType, obj.medIndex, obj.medScheduledDate);
						}

						//pause for 1 second between items
						try
						{
							// Spaces bucket updates one second apart. For example, five queued
							// reminders take about five seconds to pass through.
							sleep(1000L);
						} catch (InterruptedException e)
						{
							SWLog.e("UpcomingRemAlarmReceiver : createSenderThread : Thread.sleep : Exception->" + e.getMessage());
						}
					}

					SWLog.a("UpcomingRemAlarmReceiver : createSenderThread : now RETURN from thread.");
				}//try
				catch(Exception e)
				{
					SWLog.e("UpcomingRemAlarmReceiver : createSenderThread : Exception->" + e.getMessage());
				}
			}//run
		};

		//now start the thread
		mSenderThread.start();
	}


	/**
	 * Returns true while the given sender thread is current and the queue has elements.
	 * Otherwise, if it is still current, releases the wake lock and clears the thread reference.
	 */
	private static synchronized boolean hasMoreToSend(Thread sender)
	{
		if(mSenderThread != sender)
		{
			return false;
		}
		if(!queue.isEmpty())
		{
			return true;
		}
		//exit thread
		releaseWakeLock();
		elementInQueue = 0;
		mSenderThread = null;
		return false;
	}

	/**
	 * Method released wakeLock
	 */
	public static void releaseWakeLock()
	{
		SWLog.i("UpcomingRemAlarmReceiver : releaseWakeLock : m_u_wakeLock->"+m_u_wakeLock);

		if(m_u_wakeLock != null)
		{
			try
			{
				// The lock is released only if held. Both references are cleared either way, so
				// the next receive builds a fresh lock.
				if(m_u_wakeLock.isHeld())
				{
					SWLog.a("UpcomingRemAlarmReceiver : releaseWakeLock : release WakeLock.");
					m_u_wakeLock.release();
				}
				else
				{
					SWLog.a("UpcomingRemAlarmReceiver : releaseWakeLock : m_u_wakeLock.isHeld()->"+m_u_wakeLock.isHeld());
				}

				m_u_wakeLock = null;
			}catch(Exception e)
			{
				SWLog.e("UpcomingRemAlarmReceiver : releaseWakeLock : Exception->" + e.getMessage());
			}
		}
		
		m_u_powerManager = null;
	}

	/**
	 * Method removes all elements in UpcomingReminder queue
	 */
	public static synchronized void clearUpcomingReminderQueue()
	{
		try
		{
			if(queue != null)
			{
				queue.clear();
				elementInQueue = 0;
			}
			
			//release wake lock
			releaseWakeLock();
			
			//stop thread
			if(mSenderThread != null)
			{
				mSenderThread.interrupt();
			}
			
			mSenderThread = null;
		}catch(Exception e)
		{
			SWLog.e("UpcomingRemAlarmReceiver : clearUpcomingReminderQueue : Exception->" + e.getMessage());
		}
	}

	/**
	 * <!--=============================================BRIEF DESCRIPTION OF CLASS=================================================-->
	 * Queue element holding an upcoming reminder, ordered by its creation time
	 * <!--=============================================END DESCRIPTION=================================================-->
	 */
	static class DelayObject implements Delayed
	{ 
		//set parameters
		AlertNReminderBucket.AlertNReminderType alertNReminderType;
		private String medRemName = null;
		private int medIndex = -1;
		private Date medScheduledDate = null;
		private long startTime = 0;

		/**
		 * constructor
		 */
		public DelayObject(AlertNReminderBucket.AlertNReminderType alertNReminderType, String medName, int medIndex, Date date)
		{
			this.alertNReminderType = alertNReminderType;
			this.medRemName = medName;
			this.medIndex = medIndex;
			startTime = System.currentTimeMillis();
			this.medScheduledDate = date;
		}

		/**
		 * For delayed objects
		 * @param unit
		 * @return
		 */
		public long getDelay(TimeUnit unit) 
		{ 
			// The delay is creation time minus now: 0 at creation and negative afterwards. For
			// example, an element created 300 ms ago reports -300 ms.
			long l_s_delayInMs = startTime - System.currentTimeMillis();
			return unit.convert(l_s_delayInMs, TimeUnit.MILLISECONDS); 
		}

		/**
		 * For comparison
		 * @param o
		 * @return
		 */
		public int compareTo(Delayed o) 
		{
			try
			{
				// Orders by creation time, and equal times compare as 0. A non-DelayObject
				// argument throws ClassCastException, which is logged, and the method returns 0.
				if(this.startTime < ((DelayObject)o).startTime)
				{ 
					return -1; 
				} 
				if(this.startTime > ((DelayObject)o).startTime)
				{ 
					return 1; 
				} 
			}catch(Exception e)
			{
				SWLog.e("UpcomingRemAlarmReceiver : DelayObject : compareTo : Exception->" + e.getMessage());
			}
			return 0; 
		}

		/**
		 * toString
		 * @return
		 */
		public String toString()
		{
			return medRemName; 
		}
	}//class DelayObject
}//class UpcomingRemAlarmReceiver
