package com.cylevel.smartwatch.core;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.cylevel.smartwatch.Main;
import com.cylevel.smartwatch.guiengine.mymeds.FrequencyPeriod;
import com.cylevel.smartwatch.guiengine.mymeds.MedicationType;
import com.cylevel.smartwatch.guiengine.mymeds.ReminderIntervalType;
import com.cylevel.smartwatch.guiengine.mymeds.StatusType;
import com.cylevel.smartwatch.utilities.MyMedAlarmReceiver;
import com.cylevel.smartwatch.utilities.RefillAlertAlarmReceiver;
import com.cylevel.smartwatch.utilities.SendRefillMedSMSAlarmReceiver;
import com.cylevel.smartwatch.utilities.SendTakeMedSMSAlarmReceiver;
import com.cylevel.smartwatch.utilities.UpcomingRemAlarmReceiver;
import com.cylevel.utilities.SWLog;

import java.util.Calendar;
import java.util.Date;

/**
 * Singleton that schedules the dose, upcoming-dose, take-med SMS, refill alert and refill SMS
 * alarms. Every static array is indexed by the med's position in myMedSettings, so an index has
 * meaning only while the meds keep their positions.
 */
public class MyMedManager
{
	private static MyMedManager myMedManager=null;
	
	// Here actual index values in myMedSettings (MyMedSettings object array in CyleVelSetting object) are used. (eg: 0,1,2 and so on)
	private static AlarmManager[] medAlarmManager=null;
	private static PendingIntent[] medPendingIntent=null;
	private static Calendar[] intervalTimeCalendar = null; // [INTERVAL] will hold the incremental date/time for every alarm.
	
	private static AlarmManager[] upcomingRemAlarmManager=null;
	private static PendingIntent[] upcomingRemPendingIntent=null;
	
	private static AlarmManager[] takeMedSMSAlarmManager=null;
	private static PendingIntent[] takeMedSMSPendingIntent=null;
	
	private static AlarmManager[] refillMedSMSAlarmManager=null;
	private static PendingIntent[] refillMedSMSPendingIntent=null;
	
	private static AlarmManager[] refillAlertAlarmManager=null;
	private static PendingIntent[] refillAlertPendingIntent=null;
	
	private MyMedSettings[] myMedSettings = null;
	
	public static final int RESET = 0;
	public static final int SET_MED_REM = 1;
	public static final int SET_CANCELLATION_UPCOMING_REM = 2;
	
	
	/**
	 * The static arrays are allocated only when the singleton is first created, each
	 * Main.MAX_MY_MEDS long. If creation throws, the exception is logged and null is returned.
	 */
	public static MyMedManager getInstance()
	{
		MyMedManager manager=null;
		try
		{
			if(myMedManager==null)
			{
				myMedManager=new MyMedManager();
						
				MyMedManager.medAlarmManager = new AlarmManager[Main.MAX_MY_MEDS];
				MyMedManager.medPendingIntent = new PendingIntent[Main.MAX_MY_MEDS];
				
				MyMedManager.upcomingRemAlarmManager = new AlarmManager[Main.MAX_MY_MEDS];
				MyMedManager.upcomingRemPendingIntent = new PendingIntent[Main.MAX_MY_MEDS];
				
				MyMedManager.takeMedSMSAlarmManager = new AlarmManager[Main.MAX_MY_MEDS];
				MyMedManager.takeMedSMSPendingIntent = new PendingIntent[Main.MAX_MY_MEDS];
				
				MyMedManager.refillMedSMSAlarmManager = new AlarmManager[Main.MAX_MY_MEDS];
				MyMedManager.refillMedSMSPendingIntent = new PendingIntent[Main.MAX_MY_MEDS];
				
				MyMedManager.refillAlertAlarmManager = new AlarmManager[Main.MAX_MY_MEDS];
				MyMedManager.refillAlertPendingIntent = new PendingIntent[Main.MAX_MY_MEDS];
				
				MyMedManager.intervalTimeCalendar = new Calendar[Main.MAX_MY_MEDS];
				for(int i=0; i<MyMedManager.intervalTimeCalendar.length; i++)
				{
					MyMedManager.intervalTimeCalendar[i] = null;
				}
				
			}
			manager=myMedManager;
		}
		catch(Exception e)
		{
			SWLog.e("MyMedManager : getInstance : Exception-> "+e.getMessage());
		}
		
		return manager;
	}
	
	/**
	 * Rebuilds every reminder from the current settings. A subscription other than GOLD_PREMIUM
	 * only clears everything.
	 */
	public void setAllMedReminders()
	{
		try
		{
			int medCount;
			SWLog.i("MyMedManager : inside setAllMedReminders.");
			
			if(SubscriptionManager.getInstance().getSubscriptionType()!=SubscriptionManager.SUBSCRIPTION_TYPE.GOLD_PREMIUM)
			{
				SWLog.a("MyMedManager : setMedReminderAtIndex : SubscriptionType->"+SubscriptionManager.getInstance().getSubscriptionType().name()+". Hence do not set Med Reminders. resetAllMedAlarms and return.");
				resetAllMedAlarms();
				return;
			}
			
			CyleVelSettings cyleVelSettings=Main.getCyleVelSettings();
			if(cyleVelSettings==null)
			{
				SWLog.a("MyMedManager : setAllMedReminders : cyleVelSettings is null. Return.");
				return;
			}
			
			medCount=cyleVelSettings.getEnteredMyMedCount();
			myMedSettings=cyleVelSettings.getMyMedSettings();
			
			if(myMedSettings==null)
			{
				SWLog.a("MyMedManager : setAllMedReminders : myMedSettings is null. Return.");
				return;
			}
			
			// first reset.
			resetAllMedAlarms();
			
			Thread alarmManagerThread=new Thread (new Runnable()
			{
				public void run()
				{
					try
					{
						// Only indices below the entered count are scheduled. Every dose schedule
						// uses RESET, so interval meds restart from their start date.
						for(int i=0; i<medCount; i++)
						{
							// set the real med reminder for every enabled med.
							setMedReminderAtIndex(i, MyMedManager.RESET); // RESET becasue we are in begin of reloading of meds.
							
							// also set the refill reminder for every enabled med.
							setRefillReminderAtIndex(i);
						}// end of for
					}
					catch(Exception e)
					{
						SWLog.e("MyMedManager : setAllMedReminders : Thread : Exception->"+e.getMessage());
					}	
				}
			});
			alarmManagerThread.start();
		}
		catch(Exception e)
		{
			SWLog.e("MyMedManager : setAllMedReminders : Exception->"+e.getMessage());
		}
	}

	
	/**
	 * Dose alarms for one med are cancelled first and then rescheduled only when the med passes
	 * every check. An inactive, expired or AS_NEEDED med therefore ends with no dose alarms.
	 * Refill alarms are not touched here.
	 */
	public void setMedReminderAtIndex(int index, int action)
	{	
		try
		{		
			SWLog.a("MyMedManager : inside setMedReminderAtIndex : index->"+index); // use SWLog.a for testing
			
			// first cancel the alarm at index if it is scheduled.
			// cancel actual med alarm.
			if((medAlarmManager[index]!=null) && (medPendingIntent[index]!=null))
			{
				medAlarmManager[index].cancel(medPendingIntent[index]);
				medPendingIntent[index].cancel();
				
				medAlarmManager[index] = null;
				medPendingIntent[index] = null;
			}
			
			// cancel upcoming med alarm.
			if((upcomingRemAlarmManager[index]!=null) && (upcomingRemPendingIntent[index]!=null))
			{
				upcomingRemAlarmManager[index].cancel(upcomingRemPendingIntent[index]);
				upcomingRemPendingIntent[index].cancel();
				
				upcomingRemAlarmManager[index] = null;
				upcomingRemPendingIntent[index] = null;
			}
			
			// cancel this scheduled upcoming med alarms from alertNreminderBucket.
			AlertNReminderBucket.getInstance().deleteAlertNReminderFromList(index, AlertNReminderBucket.AlertNReminderType.UPCOMING_MED_REMINDER);
			
			// cancel takeMedSMS alarm.
			if((takeMedSMSAlarmManager[index]!=null) && (takeMedSMSPendingIntent[index]!=null))
			{
				takeMedSMSAlarmManager[index].cancel(takeMedSMSPendingIntent[index]);
				takeMedSMSPendingIntent[index].cancel();
				
				takeMedSMSAlarmManager[index] = null;
				takeMedSMSPendingIntent[index] = null;
			}
				
			// now check if the settings at 'index' is not null		
			if(myMedSettings[index]==null)
			{
				SWLog.e("MyMedManager : setMedReminderAtIndex : myMedSettings["+index+"] is null. Return false.");
				return;
			}
			
			if(!isValidMedStatus(myMedSettings[index].getMedStatus()))
			{
				return;
			}
			
			if(!isValidDate(myMedSettings[index].getStartDate(), myMedSettings[index].getEndDate(), myMedSettings[index].getNeverEnd()))
			{
				return;
			}
			
			if(!isValidMedReminderType(myMedSettings[index].getDoseReminderType()))
			{
				return;
			}
			
			scheduleMedAlarmManager(index, action);
		}
		catch(Exception e)
		{
			SWLog.e("MyMedManager : setMedReminderAtIndex : Exception->"+e.getMessage());
		}	
	}
	
	
	/**
	 * Same cancel-then-validate order as setMedReminderAtIndex, for the refill SMS and refill
	 * alert alarms only.
	 */
	public void setRefillReminderAtIndex(int index)
	{
		try
		{		
			SWLog.a("MyMedManager : inside setRefillReminderAtIndex : index->"+index); // use SWLog.a for testing
			
			// first cancel the refill sms alarm at index if it is scheduled.
			if((refillMedSMSAlarmManager[index]!=null) && (refillMedSMSPendingIntent[index]!=null))
			{
				refillMedSMSAlarmManager[index].cancel(refillMedSMSPendingIntent[index]);
				refillMedSMSPendingIntent[index].cancel();
				
				refillMedSMSAlarmManager[index] = null;
				refillMedSMSPendingIntent[index] = null;
			}
			
			// cancel this scheduled refill med alert from alertNreminderBucket.
			AlertNReminderBucket.getInstance().deleteAlertNReminderFromList(index, AlertNReminderBucket.AlertNReminderType.REFILL_ALERT);
			
			// cancel the refill alert for this med alarm.
			if(refillAlertAlarmManager[index]!=null)
			{
				refillAlertAlarmManager[index].cancel(refillAlertPendingIntent[index]);
				refillAlertPendingIntent[index].cancel();
				
				refillAlertAlarmManager[index] = null;
				refillAlertPendingIntent[index] = null;
			}
			
			// now check if the settings at 'index' is not null
			if(myMedSettings[index]==null)
			{
				SWLog.a("MyMedManager : setRefillReminderAtIndex : myMedSettings["+index+"] is null. Return false.");
				return;
			}
			
			if(!myMedSettings[index].isRefillAlertEnabled())
			{
				SWLog.a("MyMedManager : setRefillReminderAtIndex : Med Index->"+index+". Refill Alert Not Enabled. Return.");
				return;
			}
			
			// check if the permitted number of refills is already reached.
			if(myMedSettings[index].getNoOfRefillsDone() >= myMedSettings[index].getRefillsPermitted())
			{
				SWLog.a("MyMedManager : setRefillReminderAtIndex : Med Index->"+index+", NoOfRefillsDone->"+myMedSettings[index].getNoOfRefillsDone()+", noOfRefillsPermitted->"+myMedSettings[index].getRefillsPermitted()+". Return.");
				return;
			}
			
			if(!isValidMedStatus(myMedSettings[index].getMedStatus()))
			{
				return;
			}
			
			if(!isValidDate(myMedSettings[index].getStartDate(), myMedSettings[index].getEndDate(), myMedSettings[index].getNeverEnd()))
			{
				return;
			}
			
			if(!isValidMedReminderType(myMedSettings[index].getDoseReminderType()))
			{
				return;
			}
			
			scheduleRefillAlert(index);
		}
		catch(Exception e)
		{
			SWLog.e("MyMedManager : setRefillReminderAtIndex : Exception->"+e.getMessage());
		}	
	}
	
	
	//*************************** Private Methods **********************
	private boolean isValidMedStatus(StatusType statusType)
	{
		boolean retVal=false;
		try
		{
			if(statusType!=null)
			{
				if(statusType==StatusType.STATUS_ACTIVE)
				{
					retVal=true;
				}
				else
				{
					SWLog.a("MyMedManager : isValidMedStatus : statusType is "+statusType.name()+". Return false.");
					retVal=false;
				}
			}
			else
			{
				SWLog.a("MyMedManager : isValidMedStatus : statusType is null. Return false.");
				retVal=false;
			}
		}
		catch(Exception e)
		{
			SWLog.e("MyMedManager : isValidMedStatus : Exception->"+e.getMessage());
		}
		
		return retVal;
	}
	
	
	/**
	 * Only the start date's presence is checked, so a start date in the future still passes. The
	 * end date matters only when neverEnd is false, and the med is rejected once now is after it.
	 */
	private boolean isValidDate(Calendar startDate, Calendar endDate, boolean neverEnd)
	{
		boolean retVal=false; // we want false by default.
		
		try
		{
			if(startDate==null)
			{
				SWLog.a("MyMedManager : isValidDate : startDate is null. Return false.");
				return false;
			}
			
			if(neverEnd)
			{
				// no need to check end date.
				retVal=true;
			}
			else // not never end
			{
				if(endDate==null)
				{
					SWLog.a("MyMedManager : isValidDate : neverEnd is "+neverEnd+" and endDate is null. Return false.");
					return false;
				}
				
				// we need to check the end date.
				Calendar today = Calendar.getInstance();
				
				if(today.after(endDate))
				{
					SWLog.a("MyMedManager : isValidDate : neverEnd is "+neverEnd+" and Today's date("+today.getTime()+") is greater than end date("+today.getTime()+"). Return false.");
					return false;
				}
				else
				{
					// all is fine. Start and End dates are proper dates.
					retVal=true;
				}// end of end date check.
			}// end of never end check
		}
		catch(Exception e)
		{
			SWLog.e("MyMedManager : isValidDate : Exception->"+e.getMessage());
			SWLog.a("MyMedManager : isValidDate : method end. Return false.");
			return false;
		}
		
		return retVal;
	}
	
	
	/**
	 * SHEDULE and INTERVAL pass. AS_NEEDED and null are rejected, and so is any other value,
	 * because retVal starts false.
	 */
	private boolean isValidMedReminderType(ReminderIntervalType reminderIntervalType)
	{
		boolean retVal=false; // we want false by default.
		
		try
		{
			if(reminderIntervalType!=null)
			{
				if(reminderIntervalType==ReminderIntervalType.SHEDULE)
				{
					retVal=true;
				}
				else if(reminderIntervalType==ReminderIntervalType.INTERVAL)
				{
					retVal=true;
				}
				else if(reminderIntervalType==ReminderIntervalType.AS_NEEDED)
				{
					SWLog.a("MyMedManager : isValidMedReminderType : reminderIntervalType is 'AS_NEEDED'. Return false.");
					retVal=false;
				}
			}// reminderIntervalType not null
		}
		catch(Exception e)
		{
			SWLog.e("MyMedManager : isValidMedReminderType : Exception->"+e.getMessage());	
		}
		return retVal;
	}
	
	
	//--------------------- Set the real alarm for a particular Med -------------------------
	
	private void scheduleMedAlarmManager(int index, int action)
	{
		try
		{
			SWLog.a("MyMedManager : scheduleMedAlarmManager : Med Index->"+index);
			long timeForThisMed=-1;
		
			Calendar currentCalendar = Calendar.getInstance();
			long elapsedRealtime = SystemClock.elapsedRealtime();
			Date upcomingRemDate=null;
			
			MyMedFrquencySettings[] frequencySettings = myMedSettings[index].getFrequencySettings();
			
			if(myMedSettings[index].getDoseReminderType()==ReminderIntervalType.SHEDULE)
			{
				SWLog.a("MyMedManager : scheduleMedAlarmManager : SHEDULE : frequencySettings.length->"+frequencySettings.length+", frequencyPeriod->"+myMedSettings[index].getFrequencyPeriod().name());
				
				Date tempUpcomingRemDate=null;
				
				// check for all frequency settings and set the alarm which is closet in future.
				for(int i=0; i<frequencySettings.length; i++)
				{
					if(frequencySettings[i]==null)
					{
						SWLog.a("MyMedManager : scheduleMedAlarmManager : frequencySettings index->"+index);
						continue;
					}					
					
					Calendar calendar = Calendar.getInstance();
					calendar.set(Calendar.DAY_OF_MONTH, myMedSettings[index].getStartDate().get(Calendar.DAY_OF_MONTH));
					calendar.set(Calendar.MONTH, myMedSettings[index].getStartDate().get(Calendar.MONTH));
					calendar.set(Calendar.YEAR, myMedSettings[index].getStartDate().get(Calendar.YEAR));
										
					calendar.set(Calendar.MINUTE, frequencySettings[i].getMinute());
					calendar.set(Calendar.SECOND, 0);
					calendar.set(Calendar.MILLISECOND, 0);
					
					// Converts the 12-hour slot to HOUR_OF_DAY. When getAmPm() is 0, 12 maps to 0,
					// so 12 AM is midnight. Otherwise 12 stays 12 and other hours add 12, so 3 PM
					// becomes 15.
					if(frequencySettings[i].getAmPm()==0)
					{
						if(frequencySettings[i].getHour()==12)
						{
							calendar.set(Calendar.HOUR_OF_DAY, 0);
						}
						else
						{
							calendar.set(Calendar.HOUR_OF_DAY, frequencySettings[i].getHour());
						}
					}
					else // PM
					{
						if(frequencySettings[i].getHour()==12)
						{
							calendar.set(Calendar.HOUR_OF_DAY, 12);
						}
						else
						{
							calendar.set(Calendar.HOUR_OF_DAY, frequencySettings[i].getHour()+12);
						}
					}
					
					SWLog.i("MyMedManager : scheduleMedAlarmManager : calendar.getTime()->"+calendar.getTime()+", currentCalendar->"+currentCalendar.getTime());
						
					// Date and time are calculated. Now if time is passed then add 1 day/week to it.
					if(myMedSettings[index].getFrequencyPeriod()==FrequencyPeriod.DAILY)
					{
						// now if the calendar time is passed then add 1 day to it.
						while(calendar.before(currentCalendar))
						{
							calendar.add(Calendar.DATE, 1);
						}
						
						SWLog.a("MyMedManager : scheduleMedAlarmManager : SHEDULE : DAILY : Reminder date["+i+"]=>"+calendar.getTime());
						
						tempUpcomingRemDate=calendar.getTime();
					}
					else if(myMedSettings[index].getFrequencyPeriod()==FrequencyPeriod.WEEKLY)
					{
						// make the calendar over DAY_OF_WEEK.
						calendar.set(Calendar.DAY_OF_WEEK, frequencySettings[i].getDayOfWeek());
						
						// now if the calendar time is passed then add 1 week/7 days to it.
						while(calendar.before(currentCalendar))
						{
							calendar.add(Calendar.DATE, 7);
						}
						
						SWLog.a("MyMedManager : scheduleMedAlarmManager : SHEDULE : WEEKLY : Reminder date["+i+"]=>"+calendar.getTime());
						
						tempUpcomingRemDate=calendar.getTime();
					}
					
					// Converts the wall-clock target into the elapsed-realtime base that
					// ELAPSED_REALTIME_WAKEUP expects. The result is elapsedRealtime plus the
					// distance from now to the target. For example, now 10:00, target 14:30,
					// elapsedRealtime 5,000,000 ms gives 5,000,000 + 16,200,000 = 21,200,000. The
					// alarm then fires after that much uptime, and a later change to the wall
					// clock does not move it.
					long tempTimeForAlarm=elapsedRealtime+(calendar.getTimeInMillis()-currentCalendar.getTimeInMillis());
					SWLog.i("MyMedManager : scheduleMedAlarmManager : SHEDULE : tempTimeForAlarm=>"+tempTimeForAlarm);
					
					// -1 marks that no slot has been picked yet. After it is replaced, only an
					// earlier time replaces the chosen one, so the nearest future dose across all
					// slots wins, together with its date.
					if(timeForThisMed==-1)
					{
						timeForThisMed=tempTimeForAlarm;
						upcomingRemDate=tempUpcomingRemDate;
					}
					else if(timeForThisMed>tempTimeForAlarm)
					{
						timeForThisMed=tempTimeForAlarm;
						upcomingRemDate=tempUpcomingRemDate;
					}
				}// end of for
				
			}// end of SHEDULE
			else if(myMedSettings[index].getDoseReminderType()==ReminderIntervalType.INTERVAL)
			{
				SWLog.a("MyMedManager : scheduleMedAlarmManager : INTERVAL : myMedSettings["+index+"].getIntervalScheduleTimeHour()->"+myMedSettings[index].getIntervalScheduleTimeHour()+", myMedSettings[index].getIntervalScheduleTimeMinute()->"+myMedSettings[index].getIntervalScheduleTimeMinute());
				
				if(frequencySettings[0]!=null)
				{
					// RESET rebuilds the interval chain from the start date at the interval
					// schedule time. Any other action continues from the calendar kept at this
					// index, so each later call steps on from the previous dose rather than from
					// the start date. After resetAllMedAlarms has nulled that calendar, an
					// INTERVAL med needs a RESET call first.
					if(action==RESET) // Re-setting from begin (actual start-date)
					{
						intervalTimeCalendar[index] = Calendar.getInstance();
						intervalTimeCalendar[index].set(Calendar.DAY_OF_MONTH, myMedSettings[index].getStartDate().get(Calendar.DAY_OF_MONTH));
						intervalTimeCalendar[index].set(Calendar.MONTH, myMedSettings[index].getStartDate().get(Calendar.MONTH));
						intervalTimeCalendar[index].set(Calendar.YEAR, myMedSettings[index].getStartDate().get(Calendar.YEAR));
						
						intervalTimeCalendar[index].set(Calendar.HOUR_OF_DAY, myMedSettings[index].getIntervalScheduleTimeHour());
						intervalTimeCalendar[index].set(Calendar.MINUTE, myMedSettings[index].getIntervalScheduleTimeMinute());
						intervalTimeCalendar[index].set(Calendar.SECOND, 0);
						intervalTimeCalendar[index].set(Calendar.MILLISECOND, 0);
					}
					
					SWLog.a("MyMedManager : scheduleMedAlarmManager : INTERVAL : action->"+action+", m_u_intervalTimeCalendar["+index+"]->"+intervalTimeCalendar[index].getTime()+", IntevalHour->"+frequencySettings[0].getHour()+", IntevalMinute->"+frequencySettings[0].getMinute());
					
					// let us see if the calendar is before current date, then we will incresse the date by time (hrs and min) intervals.
					while(intervalTimeCalendar[index].before(currentCalendar))
					{
						intervalTimeCalendar[index].add(Calendar.HOUR_OF_DAY, frequencySettings[0].getHour());
						intervalTimeCalendar[index].add(Calendar.MINUTE, frequencySettings[0].getMinute());
					
						SWLog.i("MyMedManager : scheduleMedAlarmManager : INTERVAL : added hrs and min interval : m_u_intervalTimeCalendar["+index+"]->"+intervalTimeCalendar[index].getTime());
					}
					
					SWLog.a("MyMedManager : scheduleMedAlarmManager : INTERVAL : Reminder date["+index+"]=>"+intervalTimeCalendar[index].getTime());
					
					upcomingRemDate=intervalTimeCalendar[index].getTime();
					
					// Same elapsed-realtime conversion as the SHEDULE branch, applied to the
					// single advanced interval calendar.
					timeForThisMed=elapsedRealtime+(intervalTimeCalendar[index].getTimeInMillis()-currentCalendar.getTimeInMillis());
				}// frequencySettings[0]!=null
				else
				{
					SWLog.a("MyMedManager : scheduleMedAlarmManager : INTERVAL : frequencySettings[0] is null");
				}
			}// end of INTERVAL	
			
			// we decide to set the med reminder before the enddate only. so vaildate the upcomingRemDate.
			if(!myMedSettings[index].getNeverEnd())
			{
				Calendar tempUpcomingRemCalendar=Calendar.getInstance();
				tempUpcomingRemCalendar.setTime(upcomingRemDate);
				
				if(tempUpcomingRemCalendar.after(myMedSettings[index].getEndDate()))
				{
					SWLog.a("MyMedManager : scheduleMedAlarmManager : Med Index->"+index+". UpcomingRemCalendar->"+tempUpcomingRemCalendar.getTime().toString()+". EndDate->"+myMedSettings[index].getEndDate().getTime().toString()+". Hence return.");
					return;		
				}
			}// end of end date validation
			
			// Stays -1 when no usable slot was found, or when the type is neither SHEDULE nor
			// INTERVAL. In that case nothing is set.
			if(timeForThisMed!=-1)
			{
				// First set the Med Reminder Alarm
				medAlarmManager[index] = (AlarmManager)Main.context.getSystemService(Context.ALARM_SERVICE);
				Intent medRemIntent = new Intent(Main.context, MyMedAlarmReceiver.class);
				medRemIntent.putExtra("MED_NAME", myMedSettings[index].getMedName());// put it to retrieve in MyMedAlarmReceiver.
				medRemIntent.putExtra("MED_INDEX", index); // put it to retrieve in MyMedAlarmReceiver.
				float take = myMedSettings[index].getDoseReminderTake();
				MedicationType medForm = myMedSettings[index].getMedForm();
				int measureValue = medForm.getMeasure();
				String medTakeMeasure;
				// A positive measure is a string resource id for the unit. Otherwise the med
				// form's type string is used. For example, take 1.5 gives "1.5 " followed by that
				// string, since a float always prints with a decimal.
				if(measureValue > 0)
				{
					medTakeMeasure = take +" "+ Main.context.getResources().getString(measureValue);
				} else
				{
					medTakeMeasure = take +" "+ Main.context.getResources().getString(medForm.getType());					
				}
				
				medRemIntent.putExtra("MED_TAKE", medTakeMeasure);// put it to retrieve in MyMedAlarmReceiver.
				medRemIntent.setAction("com.cylevel.smartwatch.Main.MedReminder");			
				// The request code is the med index so each med's PendingIntent is distinct and
				// does not replace another med's. The array slot keeps the instance that cancel
				// needs later.
				int requestCode = index;
				medPendingIntent[index] = PendingIntent.getBroadcast(Main.context, requestCode, medRemIntent, PendingIntent.FLAG_UPDATE_CURRENT);		
				// set alarm.
				medAlarmManager[index].set(AlarmManager.ELAPSED_REALTIME_WAKEUP, timeForThisMed, medPendingIntent[index]);		
				SWLog.a("MyMedManager : scheduleMedAlarmManager : Hence MedReminder AlarmManager is set for "+myMedSettings[index].getMedName()+". timeForThisMed=>"+timeForThisMed+". elapsedRealtime->"+elapsedRealtime);

	
				
				// Second set the upcoming Med Reminder alaram, one day before actual alarm.
				upcomingRemAlarmManager[index] = (AlarmManager)Main.context.getSystemService(Context.ALARM_SERVICE);
				Intent upcomingRemIntent = new Intent(Main.context, UpcomingRemAlarmReceiver.class);
				upcomingRemIntent.putExtra("MED_NAME", myMedSettings[index].getMedName());// put it to retrieve in UpcomingRemAlarmReceiver.
				upcomingRemIntent.putExtra("MED_INDEX", index); // put it to retrieve in UpcomingRemAlarmReceiver.
				upcomingRemIntent.putExtra("MED_SCHEDULED_DATE", upcomingRemDate.getTime()); // put it to retrieve in UpcomingRemAlarmReceiver.
				upcomingRemIntent.setAction("com.cylevel.smartwatch.Main.UpcomingReminder.Set");			
				requestCode = index;
				upcomingRemPendingIntent[index] = PendingIntent.getBroadcast(Main.context, requestCode, upcomingRemIntent, PendingIntent.FLAG_UPDATE_CURRENT);		
				// set alarm.
				long timeForUpcomingMedRem=timeForThisMed-(1000 * 60 * 60 * 24); // decrease timeForThisMed by 24 hour.
				upcomingRemAlarmManager[index].set(AlarmManager.ELAPSED_REALTIME_WAKEUP, timeForUpcomingMedRem, upcomingRemPendingIntent[index]);		
				SWLog.a("MyMedManager : scheduleMedAlarmManager : Hence UpcomingReminder AlarmManager is set for "+myMedSettings[index].getMedName()+". timeForUpcomingMedRem=>"+timeForUpcomingMedRem+". elapsedRealtime->"+elapsedRealtime+", MED_SCHEDULED_DATE->"+upcomingRemDate.toString());

				
				
				// Third set the SMS trigger for next immediate medication event (this method is only called for next immediate med rem event).
				takeMedSMSAlarmManager[index] = (AlarmManager)Main.context.getSystemService(Context.ALARM_SERVICE);
				Intent takeMedSMSIntent = new Intent(Main.context, SendTakeMedSMSAlarmReceiver.class);
				String medName = myMedSettings[index].getMedName()+" ("+Main.context.getResources().getString(myMedSettings[index].getMedForm().getType())+")";
				takeMedSMSIntent.putExtra("MED_NAME", medName);// put it to retrieve in SendTakeMedSMSAlarmReceiver.
				takeMedSMSIntent.putExtra("MED_INDEX", index); // put it to retrieve in SendTakeMedSMSAlarmReceiver.
				takeMedSMSIntent.putExtra("MED_PRESCRIPTION_NUMBER", myMedSettings[index].getPrescriptionNumber()); // put it to retrieve in SendTakeMedSMSAlarmReceiver.
				String takeMeasure;
				if(measureValue > 0)
				{
					takeMeasure = Main.context.getResources().getString(measureValue);
				} else
				{
					takeMeasure = Main.context.getResources().getString(medForm.getType());					
				}
				String reminderInfo = "Dose: "+take+" "+takeMeasure;
				takeMedSMSIntent.putExtra("MED_TAKE_INFO", reminderInfo);// put it to retrieve in SendTakeMedSMSAlarmReceiver.
				takeMedSMSIntent.putExtra("MED_SCHEDULED_DATE", upcomingRemDate.getTime()); // put it to retrieve in SendTakeMedSMSAlarmReceiver.
				takeMedSMSIntent.setAction("com.cylevel.smartwatch.Main.SendTakeMedSMS");			
				requestCode = index;
				takeMedSMSPendingIntent[index] = PendingIntent.getBroadcast(Main.context, requestCode, takeMedSMSIntent, PendingIntent.FLAG_UPDATE_CURRENT);		
				// set alarm.
				long timeForTakeMedSMS=timeForThisMed-(1000 * 60 * 5); // decrease time by 5 min.
				takeMedSMSAlarmManager[index].set(AlarmManager.ELAPSED_REALTIME_WAKEUP, timeForTakeMedSMS, takeMedSMSPendingIntent[index]);		
				SWLog.a("MyMedManager : scheduleMedAlarmManager : Hence takeMedSMS AlarmManager is set for "+myMedSettings[index].getMedName()+". timeForTakeMedSMS=>"+timeForTakeMedSMS+". elapsedRealtime->"+elapsedRealtime+", MED_SCHEDULED_DATE->"+upcomingRemDate.toString());
			}// end of if
			else // timeForThisMed== -1
			{
				SWLog.a("MyMedManager : scheduleMedAlarmManager : timeForThisMed is -1. Hence med rem is not scheduled for index "+index);
			}
		}
		catch(Exception e)
		{
			SWLog.a("MyMedManager : scheduleMedAlarmManager : Exception->"+e.getMessage());
		}	
	}// end of scheduleMedAlarmManager()
	
	
	
	/*
	 * Method to reset everything for med reminder.
	 */
	public void resetAllMedAlarms()
	{
		try
		{
			SWLog.i("MyMedManager : resetAllMedAlarms");
			
			for(int i=0; i<Main.MAX_MY_MEDS; i++)
			{
				// cancel actual med alarm.
				try
				{
					if(medAlarmManager[i]!=null)
					{
						medAlarmManager[i].cancel(medPendingIntent[i]);
						medPendingIntent[i].cancel();
						
						medAlarmManager[i]=null;
						medPendingIntent[i]=null;
					}
				}
				catch(Exception e)
				{
					SWLog.e("MyMedManager : resetAllMedAlarms : Exception while restting medRem->"+e.getMessage());
				}
				
				
				// cancel alarm for upcoming med event.
				try
				{
					if(upcomingRemAlarmManager[i]!=null)
					{
						upcomingRemAlarmManager[i].cancel(upcomingRemPendingIntent[i]);
						upcomingRemPendingIntent[i].cancel();
						
						upcomingRemAlarmManager[i]=null;
						upcomingRemPendingIntent[i]=null;
					}
				}
				catch(Exception e)
				{
					SWLog.e("MyMedManager : resetAllMedAlarms : Exception while restting upcomingMedRem->"+e.getMessage());
				}
				
				
				// Cancel refill alert if it is scheduled.
				try
				{
					if(refillAlertAlarmManager[i]!=null)
					{
						refillAlertAlarmManager[i].cancel(refillAlertPendingIntent[i]);
						refillAlertPendingIntent[i].cancel();
						
						refillAlertAlarmManager[i]=null;
						refillAlertPendingIntent[i]=null;
					}
				}
				catch(Exception e)
				{
					SWLog.e("MyMedManager : resetAllMedAlarms : Exception while resetting refillAlert->"+e.getMessage());
				}
				
				
				// cancel take MED SMS event.
				try
				{
					if((takeMedSMSAlarmManager[i]!=null)&&(takeMedSMSPendingIntent[i]!=null))
					{
						takeMedSMSAlarmManager[i].cancel(takeMedSMSPendingIntent[i]);
						takeMedSMSPendingIntent[i].cancel();
						
						takeMedSMSAlarmManager[i]=null;
						takeMedSMSPendingIntent[i]=null;
					}
				}
				catch(Exception e)
				{
					SWLog.e("MyMedManager : resetAllMedAlarms : Exception while resetting takeMedSMS->"+e.getMessage());
				}
				
				
				// cancel refill SMS event.
				try
				{
					if((refillMedSMSAlarmManager[i]!=null)&&(refillMedSMSPendingIntent[i]!=null))
					{
						refillMedSMSAlarmManager[i].cancel(refillMedSMSPendingIntent[i]);
						refillMedSMSPendingIntent[i].cancel();
						
						refillMedSMSAlarmManager[i]=null;
						refillMedSMSPendingIntent[i]=null;
					}
				}
				catch(Exception e)
				{
					SWLog.e("MyMedManager : resetAllMedAlarms : Exception while resetting refillMedSMS->"+e.getMessage());
				}

			}// end of for
			
			
			// reset the interval calendar.
			for(int i=0; i<intervalTimeCalendar.length; i++)
			{
				intervalTimeCalendar[i] = null;
			}
			

			// clear the MyMedAlarmReceiver med reminder queue (visually).
			MyMedAlarmReceiver.clearMedReminderQueue();
			
			// clear the UpcomingRemAlarmReceiver's upcoming med reminder queue (visually).
			UpcomingRemAlarmReceiver.clearUpcomingReminderQueue();
			
			// clear the Refill Alert queue (visually).
			RefillAlertAlarmReceiver.clearQueue();
			
			// clear the Refill SMS queue (visually).
			SendRefillMedSMSAlarmReceiver.clearQueue();
			
			// clear the Take Med SMS queue (visually).
			SendTakeMedSMSAlarmReceiver.clearQueue();
			
			// reset the alertNreminderBucket.
			AlertNReminderBucket.getInstance().clearOnlyMedAlertNReminders();
		}
		catch(Exception e)
		{
			SWLog.e("MyMedManager : resetAllMedAlarms : Exception->"+e.getMessage());
		}
	}
	
	
	/**
	 * Removes the med and shifts the later ones down one place. Because the array indices change,
	 * the alarms of every entered med are cancelled and all reminders are rebuilt from the new
	 * positions.
	 */
	public void deleteMedReminderAtIndex(int deleteIndex)
	{
		try
		{
			SWLog.i("MyMedManager : deleteMedReminderAtIndex : deleteIndex->"+deleteIndex);
			
			CyleVelSettings cyleVelSettings=Main.getCyleVelSettings();
			if(cyleVelSettings==null)
			{
				SWLog.e("MyMedManager : deleteMedReminderAtIndex : cyleVelSettings is null. Some problem occured. Return");
				// if cylevel settings is null, we canot proceed.
				return;
			}


			int numberOfMeds=cyleVelSettings.getEnteredMyMedCount();
			// Same array object as held by the settings, so the shift below changes the stored
			// settings in place.
			MyMedSettings[] myMedSettings=cyleVelSettings.getMyMedSettings();
			
			// delete the med and shift the records.
			for(int i=0; i<numberOfMeds; i++)
			{
				if(i<deleteIndex)
				{
					SWLog.i("MyMedManager : deleteMedReminderAtIndex : i="+i+". (i < deleteIndex). continue");
					continue;
				}
				
				if(i+1<numberOfMeds) // i+1 < numberOfMeds
				{
					SWLog.i("MyMedManager : deleteMedReminderAtIndex : i="+i+". (i+1 < "+numberOfMeds+").");
					myMedSettings[i]=myMedSettings[i+1];
					continue;
				}	
				else if(i+1==numberOfMeds) // i+1 == numberOfMeds
				{
					myMedSettings[i]=null;
				}
			}// end of for for deletion.
			
			
			// reset the alertNreminderBucket.
			AlertNReminderBucket.getInstance().clearOnlyMedAlertNReminders();
			
			
			for(int i=0; i<numberOfMeds; i++)
			{
				// cancel actual med alarm.
				try
				{
					if((medAlarmManager[i]!=null)&&(medPendingIntent[i]!=null))
					{
						medAlarmManager[i].cancel(medPendingIntent[i]);
						medPendingIntent[i].cancel();
						
						medAlarmManager[i]=null;
						medPendingIntent[i]=null;
					}
				}
				catch(Exception e)
				{
					SWLog.e("MyMedManager : deleteMedReminderAtIndex : Exception1->"+e.getMessage());
				}
				
				
				// cancel alarm for upcoming med event.
				try
				{
					if((upcomingRemAlarmManager[i]!=null)&&(upcomingRemPendingIntent[i]!=null))
					{
						upcomingRemAlarmManager[i].cancel(upcomingRemPendingIntent[i]);
						upcomingRemPendingIntent[i].cancel();
						
						upcomingRemAlarmManager[i]=null;
						upcomingRemPendingIntent[i]=null;
					}
				}
				catch(Exception e)
				{
					SWLog.e("MyMedManager : deleteMedReminderAtIndex : Exception2->"+e.getMessage());
				}
				
				
				// cancel take MED SMS event.
				try
				{
					if((takeMedSMSAlarmManager[i]!=null)&&(takeMedSMSPendingIntent[i]!=null))
					{
						takeMedSMSAlarmManager[i].cancel(takeMedSMSPendingIntent[i]);
						takeMedSMSPendingIntent[i].cancel();
						
						takeMedSMSAlarmManager[i]=null;
						takeMedSMSPendingIntent[i]=null;
					}
				}
				catch(Exception e)
				{
					SWLog.e("MyMedManager : deleteMedReminderAtIndex : Exception3->"+e.getMessage());
				}
				
				
				// cancel refill SMS event.
				try
				{
					if((refillMedSMSAlarmManager[i]!=null)&&(refillMedSMSPendingIntent[i]!=null))
					{
						refillMedSMSAlarmManager[i].cancel(refillMedSMSPendingIntent[i]);
						refillMedSMSPendingIntent[i].cancel();
						
						refillMedSMSAlarmManager[i]=null;
						refillMedSMSPendingIntent[i]=null;
					}
				}
				catch(Exception e)
				{
					SWLog.e("MyMedManager : deleteMedReminderAtIndex : Exception4->"+e.getMessage());
				}
				
				
				// Cancel refill alert if it is scheduled.
				try
				{
					if(refillAlertAlarmManager[i]!=null)
					{
						refillAlertAlarmManager[i].cancel(refillAlertPendingIntent[i]);
						refillAlertPendingIntent[i].cancel();
						
						refillAlertAlarmManager[i]=null;
						refillAlertPendingIntent[i]=null;
					}
				}
				catch(Exception e)
				{
					SWLog.e("MyMedManager : deleteMedReminderAtIndex : Exception5->"+e.getMessage());
				}
			} // end of for for restting.
			
			// now restting the enteredMed count and call setAllMedReminders() to re-set it.
			numberOfMeds--;
			cyleVelSettings.setEnteredMyMedCount(numberOfMeds);
			cyleVelSettings.saveSettings();
			
			setAllMedReminders();
		}
		catch(Exception e)
		{
			SWLog.e("MyMedManager : deleteMedReminderAtIndex : Exception->"+e.getMessage());
		}
	}
	
	
	
	//----- Method to set the alert when the refill is required. ---------
	
	private void scheduleRefillAlert(int index)
	{
		try
		{
			SWLog.i("MyMedManager : scheduleRefillAlert : index->"+index);
			int noOfMonday=0;
			int noOfTuesday=0;
			int noOfWednesday=0;
			int noOfThursday=0;
			int noOfFriday=0;
			int noOfSaturday=0;
			int noOfSunday=0;
	
			// initialize with null.
			myMedSettings[index].setExpectedNextRefillDate(null);
			
			MyMedFrquencySettings[] frequencySettings = myMedSettings[index].getFrequencySettings();
			
			switch (myMedSettings[index].getDoseReminderType())
	        {
	        case SHEDULE:
	        {
	        	try
	        	{
					switch (myMedSettings[index].getFrequencyPeriod())
					{
		        		case DAILY:
		        		{
		        			// check for the number of times medication is schedule for a single day.
		        			float noOfMedsPerDay=0;
		        			
		        			for(int i=0; i<frequencySettings.length; i++)
		    				{
		    					if(frequencySettings[i]==null)
		    					{
		    						SWLog.a("MyMedManager : scheduleRefillAlert : DAILY : frequencySettings index->"+index);
		    						continue;
		    					}
		    					else // good freq setting
		    					{
		    						noOfMedsPerDay += myMedSettings[index].getDoseReminderTake();
		    					}
		    				}
		        			
		        			// Whole days the stock lasts, rounded down. For example, quantity 30
		        			// with take 1 in 3 slots gives 3 per day and 10 days.
		        			int noOfDaysMedStockWillRunOut=(int)(myMedSettings[index].getMedQuantity()/noOfMedsPerDay); // getting int values.
		        			SWLog.a("MyMedManager : scheduleRefillAlert : DAILY : noOfDaysMedStockWillRunOut->"+noOfDaysMedStockWillRunOut);
		        			
		        			Calendar expectedNextFillDate=Calendar.getInstance();
		        			
		        			// Counting starts from the start date when the last fill precedes it,
		        			// otherwise from the last fill date. In both cases it is taken at
		        			// midnight, and the run-out days are added to it.
		        			if(myMedSettings[index].getLastFillDate().before(myMedSettings[index].getStartDate())) // we are getting >now >=start >=lastFillDate
		        			{
		        				// we need to calculate based on start date & not current time.
		        				expectedNextFillDate.set(Calendar.YEAR, myMedSettings[index].getStartDate().get(Calendar.YEAR));
		    					expectedNextFillDate.set(Calendar.MONTH, myMedSettings[index].getStartDate().get(Calendar.MONTH));
		    					expectedNextFillDate.set(Calendar.DAY_OF_MONTH, myMedSettings[index].getStartDate().get(Calendar.DAY_OF_MONTH));
		    					expectedNextFillDate.set(Calendar.HOUR_OF_DAY, 0);
		    					expectedNextFillDate.set(Calendar.MINUTE, 0);
		    					expectedNextFillDate.set(Calendar.SECOND, 0);
		    					expectedNextFillDate.set(Calendar.MILLISECOND, 0);
		    					
		    					// now add noOfDaysMedStockWillRunOut to expectedNextFillDate.
		    					expectedNextFillDate.add(Calendar.DAY_OF_MONTH, noOfDaysMedStockWillRunOut);

		        			}
		        			else // we are getting >=now >start >lastFillDate
		        			{
		    					expectedNextFillDate.set(Calendar.YEAR, myMedSettings[index].getLastFillDate().get(Calendar.YEAR));
		    					expectedNextFillDate.set(Calendar.MONTH, myMedSettings[index].getLastFillDate().get(Calendar.MONTH));
		    					expectedNextFillDate.set(Calendar.DAY_OF_MONTH, myMedSettings[index].getLastFillDate().get(Calendar.DAY_OF_MONTH));
		    					expectedNextFillDate.set(Calendar.HOUR_OF_DAY, 0);
		    					expectedNextFillDate.set(Calendar.MINUTE, 0);
		    					expectedNextFillDate.set(Calendar.SECOND, 0);
		    					expectedNextFillDate.set(Calendar.MILLISECOND, 0);
		    					
		    					// now add noOfDaysMedStockWillRunOut to expectedNextFillDate.
		    					expectedNextFillDate.add(Calendar.DAY_OF_MONTH, noOfDaysMedStockWillRunOut);

		        			}
		        			
		        			myMedSettings[index].setExpectedNextRefillDate(expectedNextFillDate);
		        			
		        			SWLog.a("MyMedManager : scheduleRefillAlert : "+"index->"+index+" : DAILY : noOfMedsPerDay->"+noOfMedsPerDay+", quantity->"+myMedSettings[index].getMedQuantity()+", noOfDaysMedStockWillRunOut->"+noOfDaysMedStockWillRunOut+", StartDate->"+myMedSettings[index].getStartDate().getTime().toString()+", LastFillDate->"+myMedSettings[index].getLastFillDate().getTime().toString()+". Hence expectedNextFillDate->"+expectedNextFillDate.getTime().toString());
		        			break;
			        	}
		        		case WEEKLY:
		        		{
		        			// check the number of meds per day based on the weekly period and add them for count.
		        			float noOfMedsPerWeek=0;
		        			
		        			// count the doses scheduled for every day of the week.
		        			for(int i=0; i<frequencySettings.length; i++)
		    				{
		    					if(frequencySettings[i]==null)
		    					{
		    						SWLog.a("MyMedManager : scheduleRefillAlert : WEEKLY : frequencySettings index->"+index);
		    						continue;
		    					}
		    					else // good freq setting
		    					{
			    					switch(frequencySettings[i].getDayOfWeek())
			    					{
			    						// Counts slots per weekday so the remainder walk below
			    						// knows how many doses fall on each day.
			    						case Calendar.SUNDAY:
			    							noOfSunday++;
			    							break;
			    						case Calendar.MONDAY:
				        					noOfMonday++;
				        					break;
			    						case Calendar.TUESDAY:
			    							noOfTuesday++;
			    							break;
			    						case Calendar.WEDNESDAY:
			    							noOfWednesday++;
			    							break;
			    						case Calendar.THURSDAY:
			    							noOfThursday++;
			    							break;
			    						case Calendar.FRIDAY:
			    							noOfFriday++;
			    							break;
			    						case Calendar.SATURDAY:
			    							noOfSaturday++;
			    							break;
			    					}
			    					
			    					noOfMedsPerWeek += myMedSettings[index].getDoseReminderTake();
		    					}// good freq setting
		    				}// end of for for freq setting
		        			
		        			// check/determine actual number of weeks medication would last.
		        			int weeks=(int)(myMedSettings[index].getMedQuantity()/noOfMedsPerWeek);
		        			SWLog.i("MyMedManager : scheduleRefillAlert : WEEKLY : weeks->"+weeks+", noOfMedsPerWeek->"+noOfMedsPerWeek);
		        			
		        			Calendar expectedNextFillDate=Calendar.getInstance();
		        			
		        			if(myMedSettings[index].getLastFillDate().before(myMedSettings[index].getStartDate())) // we are getting >now >start >lastFillDate
		        			{
		        				// we need to calculate based on start date & not current time.
		        				expectedNextFillDate.set(Calendar.YEAR, myMedSettings[index].getStartDate().get(Calendar.YEAR));
		    					expectedNextFillDate.set(Calendar.MONTH, myMedSettings[index].getStartDate().get(Calendar.MONTH));
		    					expectedNextFillDate.set(Calendar.DAY_OF_MONTH, myMedSettings[index].getStartDate().get(Calendar.DAY_OF_MONTH));
		    					expectedNextFillDate.set(Calendar.HOUR_OF_DAY, 0);
		    					expectedNextFillDate.set(Calendar.MINUTE, 0);
		    					expectedNextFillDate.set(Calendar.SECOND, 0);
		    					expectedNextFillDate.set(Calendar.MILLISECOND, 0);
		    					
		    					// now add total number of weeks to expectedNextFillDate.
		    					expectedNextFillDate.add(Calendar.DAY_OF_MONTH, (weeks*7));
		        			}
		        			else // we are getting >=now >start >=lastFillDate
		        			{
		    					expectedNextFillDate.set(Calendar.YEAR, myMedSettings[index].getLastFillDate().get(Calendar.YEAR));
		    					expectedNextFillDate.set(Calendar.MONTH, myMedSettings[index].getLastFillDate().get(Calendar.MONTH));
		    					expectedNextFillDate.set(Calendar.DAY_OF_MONTH, myMedSettings[index].getLastFillDate().get(Calendar.DAY_OF_MONTH));
		    					expectedNextFillDate.set(Calendar.HOUR_OF_DAY, 0);
		    					expectedNextFillDate.set(Calendar.MINUTE, 0);
		    					expectedNextFillDate.set(Calendar.SECOND, 0);
		    					expectedNextFillDate.set(Calendar.MILLISECOND, 0);
		    					
		    					// now add total number of weeks to expectedNextFillDate.
		    					expectedNextFillDate.add(Calendar.DAY_OF_MONTH, (weeks*7));
		        			}
	
		    				float noOfMedRemaining=(myMedSettings[index].getMedQuantity()-(weeks*noOfMedsPerWeek));
		    				SWLog.i("MyMedManager : scheduleRefillAlert : WEEKLY : noOfMedRemaining->"+noOfMedRemaining+", expectedNextFillDate->"+expectedNextFillDate.getTime().toString());
		    				
		    				int tempDayOfWeek=expectedNextFillDate.get(Calendar.DAY_OF_WEEK);
		    				
		    				// Walks day by day from the weekday reached after the whole weeks,
		    				// taking off that day's doses. The date only advances while stock
		    				// stays at or above zero, so it stops on the first day the stock falls
		    				// short. With 1 left, starting on a Tuesday: Tue 1, Wed 1, Thu -1,
		    				// stop on Thu.
		    				while(noOfMedRemaining>=0)
		    				{
		    					// we will keep adding day until medInStock>=0.
		    					switch(tempDayOfWeek)
		    					{
		    						case Calendar.SUNDAY:
		    							noOfMedRemaining=noOfMedRemaining-(myMedSettings[index].getDoseReminderTake()*noOfSunday);
		    							if(noOfMedRemaining>=0)
		    							{
		    								expectedNextFillDate.add(Calendar.DATE, 1);
		    							}
		    							SWLog.i("MyMedManager : scheduleRefillAlert : WEEKLY : SUN : noOfMedRemaining->"+noOfMedRemaining+", expectedNextFillDate->"+expectedNextFillDate.getTime().toString());
		    							break;
		    						case Calendar.MONDAY:
			    						noOfMedRemaining=noOfMedRemaining-(myMedSettings[index].getDoseReminderTake()*noOfMonday);
			    						if(noOfMedRemaining>=0)
			    						{
			    							expectedNextFillDate.add(Calendar.DATE, 1);
			    						}
			    						SWLog.i("MyMedManager : scheduleRefillAlert : WEEKLY : MON : noOfMedRemaining->"+noOfMedRemaining+", expectedNextFillDate->"+expectedNextFillDate.getTime().toString());
			    						break;
		    						case Calendar.TUESDAY:
		    							noOfMedRemaining=noOfMedRemaining-(myMedSettings[index].getDoseReminderTake()*noOfTuesday);
		    							if(noOfMedRemaining>=0)
		    							{
		    								expectedNextFillDate.add(Calendar.DATE, 1);
		    							}
		    							SWLog.i("MyMedManager : scheduleRefillAlert : WEEKLY : TUE : noOfMedRemaining->"+noOfMedRemaining+", expectedNextFillDate->"+expectedNextFillDate.getTime().toString());
		    							break;
		    						case Calendar.WEDNESDAY:
		    							noOfMedRemaining=noOfMedRemaining-(myMedSettings[index].getDoseReminderTake()*noOfWednesday);
		    							if(noOfMedRemaining>=0)
		    							{
		    								expectedNextFillDate.add(Calendar.DATE, 1);
		    							}
		    							SWLog.i("MyMedManager : scheduleRefillAlert : WEEKLY : WED : noOfMedRemaining->"+noOfMedRemaining+", expectedNextFillDate->"+expectedNextFillDate.getTime().toString());
		    							break;
		    						case Calendar.THURSDAY:
		    							noOfMedRemaining=noOfMedRemaining-(myMedSettings[index].getDoseReminderTake()*noOfThursday);
		    							if(noOfMedRemaining>=0)
		    							{
		    								expectedNextFillDate.add(Calendar.DATE, 1);
		    							}
		    							SWLog.i("MyMedManager : scheduleRefillAlert : WEEKLY : THURS : noOfMedRemaining->"+noOfMedRemaining+", expectedNextFillDate->"+expectedNextFillDate.getTime().toString());
		    							break;
		    						case Calendar.FRIDAY:
		    							noOfMedRemaining=noOfMedRemaining-(myMedSettings[index].getDoseReminderTake()*noOfFriday);
		    							if(noOfMedRemaining>=0)
		    							{
		    								expectedNextFillDate.add(Calendar.DATE, 1);
		    							}
		    							SWLog.i("MyMedManager : scheduleRefillAlert : WEEKLY : FRI : noOfMedRemaining->"+noOfMedRemaining+", expectedNextFillDate->"+expectedNextFillDate.getTime().toString());
		    							break;
		    						case Calendar.SATURDAY:
		    							noOfMedRemaining=noOfMedRemaining-(myMedSettings[index].getDoseReminderTake()*noOfSaturday);
		    							if(noOfMedRemaining>=0)
		    							{
		    								expectedNextFillDate.add(Calendar.DATE, 1);
		    							}
		    							SWLog.i("MyMedManager : scheduleRefillAlert : WEEKLY : SAT : noOfMedRemaining->"+noOfMedRemaining+", expectedNextFillDate->"+expectedNextFillDate.getTime().toString());
		    							break;
		    					}
		    					
		    					// DAY_OF_WEEK runs from SUNDAY = 1 to SATURDAY = 7. Resetting 7 to
		    					// 0 before the increment wraps Saturday back to Sunday.
		    					if(tempDayOfWeek==7)
		    					{
		    						tempDayOfWeek=0;
		    					}
		    					tempDayOfWeek++;
		    				}
		    				
		    				myMedSettings[index].setExpectedNextRefillDate(expectedNextFillDate);
		    				
		    				SWLog.a("MyMedManager : scheduleRefillAlert : "+"index->"+index+" : WEEKLY : noOfMonday->"+noOfMonday+", noOfTuesday->"+noOfTuesday+", noOfWednesday->"+noOfWednesday+", noOfThursday->"+noOfThursday+", noOfFriday->"+noOfFriday+", noOfSaturday->"+noOfSaturday+", noOfSaturday->"+noOfSaturday+", quantity->"+myMedSettings[index].getMedQuantity()+", Take->"+myMedSettings[index].getDoseReminderTake()+", StartDate->"+myMedSettings[index].getStartDate().getTime().toString()+", LastFillDate->"+myMedSettings[index].getLastFillDate().getTime().toString()+". Hence expectedNextFillDate->"+expectedNextFillDate.getTime().toString());
		        			break;
		        		}
					}// end of switch
	        	}
	        	catch(Exception e)
	        	{
	        		SWLog.e("MyMedManager : scheduleRefillAlert : SCHEDULE : Exception->"+e.getMessage());
	        	}
	        break;
	        }
	        case INTERVAL:
	        {
				// Same base rule as the SHEDULE cases, but the base keeps the interval schedule
				// time so that interval steps line up with doses.
				Calendar expectedNextFillDate=Calendar.getInstance();
				
				if(myMedSettings[index].getLastFillDate().before(myMedSettings[index].getStartDate())) // we are getting >now >start >lastFillDate
				{
					// we need to calculate based on start date & not current time.
					expectedNextFillDate.set(Calendar.YEAR, myMedSettings[index].getStartDate().get(Calendar.YEAR));
					expectedNextFillDate.set(Calendar.MONTH, myMedSettings[index].getStartDate().get(Calendar.MONTH));
					expectedNextFillDate.set(Calendar.DAY_OF_MONTH, myMedSettings[index].getStartDate().get(Calendar.DAY_OF_MONTH));
					
					expectedNextFillDate.set(Calendar.HOUR_OF_DAY, myMedSettings[index].getIntervalScheduleTimeHour());
					expectedNextFillDate.set(Calendar.MINUTE, myMedSettings[index].getIntervalScheduleTimeMinute());
					expectedNextFillDate.set(Calendar.SECOND, 0);
					expectedNextFillDate.set(Calendar.MILLISECOND, 0);
				}
				else // we are getting >=now >start >=lastFillDate
				{
					expectedNextFillDate.set(Calendar.YEAR, myMedSettings[index].getLastFillDate().get(Calendar.YEAR));
					expectedNextFillDate.set(Calendar.MONTH, myMedSettings[index].getLastFillDate().get(Calendar.MONTH));
					expectedNextFillDate.set(Calendar.DAY_OF_MONTH, myMedSettings[index].getLastFillDate().get(Calendar.DAY_OF_MONTH));
					
					expectedNextFillDate.set(Calendar.HOUR_OF_DAY, myMedSettings[index].getIntervalScheduleTimeHour());
					expectedNextFillDate.set(Calendar.MINUTE, myMedSettings[index].getIntervalScheduleTimeMinute());
					expectedNextFillDate.set(Calendar.SECOND, 0);
					expectedNextFillDate.set(Calendar.MILLISECOND, 0);
				}
				
				// calculate the time when med stock will be before one dose.
				float noOfMedRemaining=myMedSettings[index].getMedQuantity();	
				
				// Each pass advances one interval and takes one dose, until the stock goes
				// negative. For example, quantity 4, take 1, interval 8h, base 08:00 goes 16:00
				// (3), 00:00 (2), 08:00 (1), 16:00 (0), 00:00 (-1). That lands two days after the
				// base.
				do
				{
					expectedNextFillDate.add(Calendar.HOUR_OF_DAY,frequencySettings[0].getHour());
					expectedNextFillDate.add(Calendar.MINUTE,frequencySettings[0].getMinute());
					
    				noOfMedRemaining=noOfMedRemaining-(myMedSettings[index].getDoseReminderTake());
					SWLog.i("MyMedManager : scheduleRefillAlert : INTERVAL : noOfMedRemaining->"+noOfMedRemaining+", expectedNextFillDate->"+expectedNextFillDate.getTime());
					
					if(noOfMedRemaining<0)
					{
						SWLog.i("MyMedManager : scheduleRefillAlert : INTERVAL : noOfMedRemaining->"+noOfMedRemaining+". Hence break");
						break;
					}
				} while(noOfMedRemaining>=0);
				
				// set the time of the last fill to 00 hrs and 00 min.
				if(expectedNextFillDate !=null)
				{
					expectedNextFillDate.set(Calendar.HOUR_OF_DAY, 0); 
					expectedNextFillDate.set(Calendar.MINUTE, 0);
				}
				
    			myMedSettings[index].setExpectedNextRefillDate(expectedNextFillDate);
    			
    			SWLog.a("MyMedManager : scheduleRefillAlert : "+"index->"+index+" : INTERVAL : quantity->"+myMedSettings[index].getMedQuantity()+", Take->"+myMedSettings[index].getDoseReminderTake()+", Interval->"+myMedSettings[index].getIntervalScheduleTimeHour()+":"+myMedSettings[index].getIntervalScheduleTimeMinute()+", StartDate->"+myMedSettings[index].getStartDate().getTime().toString()+", LastFillDate->"+myMedSettings[index].getLastFillDate().getTime().toString()+". Hence expectedNextFillDate->"+expectedNextFillDate.getTime().toString());
				
	            break;
	        }
	        default:
	        {
	        	break;
	        }
	        }// end of switch reminderIntervalType
			
	        if(myMedSettings[index].getExpectedNextRefillDate()==null)
	        {
				SWLog.a("MyMedManager : scheduleRefillAlert : Med Index->"+index+". ExpectedNextRefillDate is null. Return.");
				return;
	        }
	        
			// we decide to set the med reminder before the enddate only. so validate the ExpectedNextRefillCalendar.
			if(!myMedSettings[index].getNeverEnd() && myMedSettings[index].getExpectedNextRefillDate().after(myMedSettings[index].getEndDate()))
			{
				SWLog.a("MyMedManager : scheduleRefillAlert : Med Index->"+index+". ExpectedNextRefillDate->"+myMedSettings[index].getExpectedNextRefillDate().getTime().toString()+". EndDate->"+myMedSettings[index].getEndDate().getTime().toString()+". Hence return.");
				return;		
			}// end of end date validation
			
			// For all the frequency calculate proper date for med to run out.
			Calendar refillAlertCalendar=null;
			Calendar currentCalendar = Calendar.getInstance();
			long elapsedRealtime = SystemClock.elapsedRealtime();
			long timeForThisMed;
			
			refillAlertCalendar=Calendar.getInstance();
			refillAlertCalendar.set(Calendar.DAY_OF_MONTH, myMedSettings[index].getExpectedNextRefillDate().get(Calendar.DAY_OF_MONTH));
			refillAlertCalendar.set(Calendar.MONTH, myMedSettings[index].getExpectedNextRefillDate().get(Calendar.MONTH));
			refillAlertCalendar.set(Calendar.YEAR, myMedSettings[index].getExpectedNextRefillDate().get(Calendar.YEAR));
			refillAlertCalendar.set(Calendar.HOUR_OF_DAY, myMedSettings[index].getExpectedNextRefillDate().get(Calendar.HOUR_OF_DAY));
			refillAlertCalendar.set(Calendar.MINUTE, myMedSettings[index].getExpectedNextRefillDate().get(Calendar.MINUTE));
			refillAlertCalendar.set(Calendar.SECOND, 0);
			refillAlertCalendar.set(Calendar.MILLISECOND, 0);
			
			// subtract the refill alert days from refillAlertCalendar.
			refillAlertCalendar.add(Calendar.DATE, (myMedSettings[index].getRefillAlert()*(-1))); // subtracting that many number of days.
			        			
			timeForThisMed=elapsedRealtime+(refillAlertCalendar.getTimeInMillis()-currentCalendar.getTimeInMillis());

			if(timeForThisMed!=-1)
			{
				// First set the Refill Alert Alarm
				refillAlertAlarmManager[index] = (AlarmManager)Main.context.getSystemService(Context.ALARM_SERVICE);
				Intent medRemIntent = new Intent(Main.context, RefillAlertAlarmReceiver.class);
				medRemIntent.putExtra("MED_NAME", myMedSettings[index].getMedName());// put it to retrieve in RefillAlertAlarmReceiver.
				medRemIntent.putExtra("MED_INDEX", index); // put it to retrieve in RefillAlertAlarmReceiver.
				medRemIntent.putExtra("MED_PRESCRIPTION_NUMBER", myMedSettings[index].getPrescriptionNumber()); // put it to retrieve in RefillAlertAlarmReceiver.
				medRemIntent.putExtra("EXPECTED_REFILL_DATE", myMedSettings[index].getExpectedNextRefillDate().getTimeInMillis()); // put it to retrieve in RefillAlertAlarmReceiver.
				medRemIntent.setAction("com.cylevel.smartwatch.Main.RefillAlert");			
				int requestCode = index;
				refillAlertPendingIntent[index] = PendingIntent.getBroadcast(Main.context, requestCode, medRemIntent, PendingIntent.FLAG_UPDATE_CURRENT);		
				refillAlertAlarmManager[index].set(AlarmManager.ELAPSED_REALTIME_WAKEUP, timeForThisMed, refillAlertPendingIntent[index]);		
				SWLog.a("MyMedManager : scheduleRefillAlert : Hence RefillAlert AlarmManager is set for "+myMedSettings[index].getMedName()+". timeForThisMed=>"+timeForThisMed+". elapsedRealtime->"+elapsedRealtime);

				
				// Second set the Refill SMS alert alarm.
				// since we have already calculated the first day for refill alert, use it.
				Calendar firstDayForRefillAlertCalendar=Calendar.getInstance();
				
				firstDayForRefillAlertCalendar.setTime(myMedSettings[index].getExpectedNextRefillDate().getTime());
				// Subtract the refill-alert days from refillAlertCalendar. This calendar to be modified by next methods.
				firstDayForRefillAlertCalendar.add(Calendar.DATE, (myMedSettings[index].getRefillAlert()*(-1))); // subtracting that many number of days.			
				
				Calendar nextRefillSMSCalendar=Calendar.getInstance();
				// A separate copy, so that moving the SMS time below does not alter the refill
				// alert time already scheduled.
				nextRefillSMSCalendar.setTimeInMillis(firstDayForRefillAlertCalendar.getTimeInMillis());
					
				// if the refill SMS was already sent, do not send it again before the sent date / on the same day.
				if(myMedSettings[index].getMedRefillSMSSentDate()!=null)
				{
					SWLog.i("MyMedManager : scheduleRefillAlert : getMedRefillSMSSentDate->"+myMedSettings[index].getMedRefillSMSSentDate().getTime().toString());
					// An SMS time earlier than the last sent date is moved to now, so no SMS is
					// scheduled before one already sent.
					if(nextRefillSMSCalendar.before(myMedSettings[index].getMedRefillSMSSentDate()))
					{
						nextRefillSMSCalendar=Calendar.getInstance();
					}
					
					// When the last SMS went out today, judged by day, month and year, the next
					// one is pushed to 09:00 on the day after the time chosen above. At most one
					// refill SMS is sent per day.
					if((myMedSettings[index].getMedRefillSMSSentDate().get(Calendar.DAY_OF_MONTH)==Calendar.getInstance().get(Calendar.DAY_OF_MONTH))
							&& (myMedSettings[index].getMedRefillSMSSentDate().get(Calendar.MONTH)==Calendar.getInstance().get(Calendar.MONTH))
							&& (myMedSettings[index].getMedRefillSMSSentDate().get(Calendar.YEAR)==Calendar.getInstance().get(Calendar.YEAR)))
					{
						nextRefillSMSCalendar.add(Calendar.DAY_OF_MONTH, 1); // add it for the next day
						nextRefillSMSCalendar.set(Calendar.HOUR_OF_DAY, 9); // set it to 9.00 AM.
						nextRefillSMSCalendar.set(Calendar.MINUTE, 0);
						nextRefillSMSCalendar.set(Calendar.SECOND, 0);
						nextRefillSMSCalendar.set(Calendar.MILLISECOND, 0);
					}
				}

				// now get the alert timing as elapsedtime.
				SWLog.i("MyMedManager : scheduleRefillAlert : nextRefillSMSCalendar->"+nextRefillSMSCalendar.getTime().toString());
				// Same elapsed-realtime conversion, using the now captured above for the alert, so
				// both alarms share one base.
				long timeForRefillMedSMS=elapsedRealtime+(nextRefillSMSCalendar.getTimeInMillis()-currentCalendar.getTimeInMillis());
				refillMedSMSAlarmManager[index] = (AlarmManager)Main.context.getSystemService(Context.ALARM_SERVICE);
				Intent refillMedSMSIntent = new Intent(Main.context, SendRefillMedSMSAlarmReceiver.class);
				String medName = myMedSettings[index].getMedName()+" ("+Main.context.getResources().getString(myMedSettings[index].getMedForm().getType())+")";
				refillMedSMSIntent.putExtra("MED_NAME", medName);// put it to retrieve in SendRefillMedSMSAlarmReceiver.
				refillMedSMSIntent.putExtra("MED_INDEX", index); // put it to retrieve in SendRefillMedSMSAlarmReceiver.
				refillMedSMSIntent.putExtra("MED_PRESCRIPTION_NUMBER", myMedSettings[index].getPrescriptionNumber()); // put it to retrieve in SendRefillMedSMSAlarmReceiver.
				refillMedSMSIntent.putExtra("MED_SCHEDULED_DATE", myMedSettings[index].getExpectedNextRefillDate().getTimeInMillis()); // put it to retrieve in SendRefillMedSMSAlarmReceiver.
				refillMedSMSIntent.setAction("com.cylevel.smartwatch.Main.SendRefillMedSMS");			
				requestCode = index;
				refillMedSMSPendingIntent[index] = PendingIntent.getBroadcast(Main.context, requestCode, refillMedSMSIntent, PendingIntent.FLAG_UPDATE_CURRENT);		
				// set alarm.
				refillMedSMSAlarmManager[index].set(AlarmManager.ELAPSED_REALTIME_WAKEUP, timeForRefillMedSMS, refillMedSMSPendingIntent[index]);		
				SWLog.a("MyMedManager : scheduleRefillAlert : Hence refillMedSMS AlarmManager is set for "+myMedSettings[index].getMedName()+". timeForRefillMedSMS=>"+timeForRefillMedSMS+". elapsedRealtime->"+elapsedRealtime+", ExpectedNextRefillDate->"+myMedSettings[index].getExpectedNextRefillDate().getTime().toString());
				
			}// end of if
			else // timeForThisMedReminder== -1
			{
				SWLog.a("MyMedManager : scheduleRefillAlert : timeForThisMed is -1. Hence refill alert is not scheduled for index "+index);
			}
		}
		catch(Exception e)
		{
			SWLog.e("MyMedManager : scheduleRefillAlert : Exception->"+e.getMessage());
		}	
	}// end of scheduleRefillAlert()	
	
}
