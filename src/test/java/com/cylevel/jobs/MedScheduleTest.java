package com.cylevel.jobs;

import com.cylevel.smartwatch.Main;
import com.cylevel.smartwatch.core.MyMedFrquencySettings;
import com.cylevel.smartwatch.core.MyMedManager;
import com.cylevel.smartwatch.core.MyMedSettings;
import com.cylevel.smartwatch.core.SubscriptionManager;
import com.cylevel.smartwatch.guiengine.mymeds.FrequencyPeriod;
import com.cylevel.smartwatch.guiengine.mymeds.MedicationType;
import com.cylevel.smartwatch.guiengine.mymeds.ReminderIntervalType;
import com.cylevel.smartwatch.guiengine.mymeds.StatusType;
import com.cylevel.smartwatch.utilities.MyMedAlarmReceiver;
import com.cylevel.smartwatch.utilities.RefillAlertAlarmReceiver;
import com.cylevel.smartwatch.utilities.SendRefillMedSMSAlarmReceiver;
import com.cylevel.smartwatch.utilities.UpcomingRemAlarmReceiver;
import com.cylevel.testing.AppTest;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import static com.cylevel.jobs.MedsTest.alarms;
import static com.cylevel.jobs.MedsTest.intent;
import static com.cylevel.jobs.MedsTest.wall;
import static java.util.Calendar.*;
import static org.junit.Assert.*;

/** MyMedManager's rules: which dose and refill alarms a med gets, and when. */
@Config(application = MedsTest.GoldApp.class)
public class MedScheduleTest extends AppTest
{
	/** An active daily pill med in slot i, 30 in stock, 1 a dose, started days ago, never ending; dose times hour, minute, day of week. */
	private static MyMedSettings med(int i, int startDaysAgo, int... times)
	{
		MyMedSettings med = Main.getCyleVelSettings().getMyMedSettings()[i];
		med.setMedName("Med" + i);
		med.setMedForm(MedicationType.PILL);
		med.setMedQuantity(30);
		med.setDoseReminderTake(1);
		med.setDoseReminderType(ReminderIntervalType.SHEDULE);
		med.setFrequencyPeriod(FrequencyPeriod.DAILY);
		MyMedFrquencySettings[] slots = new MyMedFrquencySettings[times.length / 3];
		for(int t = 0; t < slots.length; t++)
		{
			// As the edit screen stores a time: 12-hour clock and AM/PM.
			slots[t] = new MyMedFrquencySettings();
			slots[t].setHour(times[3 * t] % 12 == 0 ? 12 : times[3 * t] % 12);
			slots[t].setAmPm(times[3 * t] / 12);
			slots[t].setMinute(times[3 * t + 1]);
			slots[t].setDayOfWeek(times[3 * t + 2]);
		}
		med.setFrequencySettings(slots);
		med.setStartDate(day(-startDaysAgo, 0, 0));
		med.setNeverEnd(true);
		med.setMedStatus(StatusType.STATUS_ACTIVE);
		Main.getCyleVelSettings().setEnteredMyMedCount(i + 1);
		return med;
	}

	private static Calendar day(int days, int hour, int minute)
	{
		Calendar day = MedsTest.in(0);
		day.add(DATE, days);
		day.set(HOUR_OF_DAY, hour);
		day.set(MINUTE, minute);
		return day;
	}

	/** The first time from now on at hour:minute, on that day of the week (0: any day). */
	private static long next(int dayOfWeek, int hour, int minute)
	{
		Calendar time = day(0, hour, minute);
		while(time.before(getInstance()) || dayOfWeek > 0 && time.get(DAY_OF_WEEK) != dayOfWeek)
		{
			time.add(DATE, 1);
		}
		return time.getTimeInMillis();
	}

	/** Schedules every entered med as setAllMedReminders does, in this thread. */
	private static void schedule()
	{
		for(int i = 0; i < Main.getCyleVelSettings().getEnteredMyMedCount(); i++)
		{
			MyMedManager.getInstance().setMedReminderAtIndex(i, MyMedManager.RESET);
			MyMedManager.getInstance().setRefillReminderAtIndex(i);
		}
	}

	private static ScheduledAlarm alarm(Class<?> receiver, int medIndex)
	{
		return alarms(receiver, medIndex).get(0);
	}

	@Test
	public void doseTimesDailyWeeklyAndInterval()
	{
		Calendar before = MedsTest.in(-60), after = MedsTest.in(120);
		int hb = before.get(HOUR_OF_DAY), mb = before.get(MINUTE), ha = after.get(HOUR_OF_DAY), ma = after.get(MINUTE);
		int today = day(0, 0, 0).get(DAY_OF_WEEK), tomorrow = day(1, 0, 0).get(DAY_OF_WEEK);
		med(0, 1, hb, mb, 0, ha, ma, 0);
		med(1, 1, 0, 0, 0);
		med(2, 1, 12, 0, 0);
		med(3, 1, 9, 15, tomorrow, hb, mb, today).setFrequencyPeriod(FrequencyPeriod.WEEKLY);
		MyMedSettings interval = med(4, 1, 5, 0, 0);
		interval.setDoseReminderType(ReminderIntervalType.INTERVAL);
		interval.setIntervalScheduleTimeHour(6);
		schedule();

		assertEquals(Math.min(next(0, hb, mb), next(0, ha, ma)), wall(alarm(MyMedAlarmReceiver.class, 0)), 10000);
		assertEquals(next(0, 0, 0), wall(alarm(MyMedAlarmReceiver.class, 1)), 10000);
		assertEquals(next(0, 12, 0), wall(alarm(MyMedAlarmReceiver.class, 2)), 10000);
		assertEquals(Math.min(next(tomorrow, 9, 15), next(today, hb, mb)), wall(alarm(MyMedAlarmReceiver.class, 3)), 10000);
		// Every 5 hours from 06:00 on the start day.
		Calendar dose = day(-1, 6, 0);
		while(dose.before(getInstance()))
		{
			dose.add(HOUR_OF_DAY, 5);
		}
		assertEquals(dose.getTimeInMillis(), wall(alarm(MyMedAlarmReceiver.class, 4)), 10000);
		assertEquals(dose.getTimeInMillis(), intent(alarm(UpcomingRemAlarmReceiver.class, 4)).getLongExtra("MED_SCHEDULED_DATE", 0));
	}

	@Test
	public void noDoseRemindersForInactiveEndedOrAsNeededMedsOrWithoutGold()
	{
		med(0, 1, 10, 0, 0);
		med(1, 1, 10, 0, 0).setMedStatus(StatusType.STATUS_HOLD);
		med(2, 1, 10, 0, 0).setMedStatus(StatusType.STATUS_DISABLED);
		med(3, 1, 10, 0, 0).setDoseReminderType(ReminderIntervalType.AS_NEEDED);
		MyMedSettings ended = med(4, 5, 10, 0, 0);
		ended.setNeverEnd(false);
		ended.setEndDate(day(-1, 23, 59));
		// The next dose comes after the end.
		Calendar soon = MedsTest.in(120);
		MyMedSettings endsFirst = med(5, 1, soon.get(HOUR_OF_DAY), soon.get(MINUTE), 0);
		endsFirst.setNeverEnd(false);
		endsFirst.setEndDate(MedsTest.in(60));
		schedule();
		assertEquals(1, alarms(MyMedAlarmReceiver.class, -1).size());
		assertEquals(1, alarms(MyMedAlarmReceiver.class, 0).size());

		SubscriptionManager.getInstance().setSubscriptionType(SubscriptionManager.SUBSCRIPTION_TYPE.SILVER_STANDARD);
		MyMedManager.getInstance().setAllMedReminders();
		assertEquals(0, alarms(MyMedAlarmReceiver.class, -1).size() + alarms(UpcomingRemAlarmReceiver.class, -1).size());
	}

	/** Refill on: last filled days ago, 3 refills, alert the given days ahead. */
	private static MyMedSettings refill(MyMedSettings med, int filledDaysAgo, int alertDays)
	{
		med.setRefillAlertEnabled(true);
		med.setPrescriptionNumber("RX-1");
		med.setLastFillDate(day(-filledDaysAgo, 0, 0));
		med.setRefillsPermitted(3);
		med.setRefillAlert(alertDays);
		return med;
	}

	/** The refill alert and text are set for the expected refill date less the alert days. */
	private static void assertRefill(int medIndex, Calendar expected, int alertDays)
	{
		ScheduledAlarm alert = alarm(RefillAlertAlarmReceiver.class, medIndex);
		assertEquals(expected.getTimeInMillis(), intent(alert).getLongExtra("EXPECTED_REFILL_DATE", 0));
		expected.add(DATE, -alertDays);
		assertEquals(expected.getTimeInMillis(), wall(alert), 10000);
		assertEquals(alert.getTriggerAtMs(), alarm(SendRefillMedSMSAlarmReceiver.class, medIndex).getTriggerAtMs());
	}

	@Test
	public void refillDates()
	{
		// Daily, 2 a day: 30 last 15 days from the last fill, or from the start when filled before it.
		refill(med(0, 10, 8, 0, 0, 20, 0, 0), 2, 3);
		refill(med(1, 2, 8, 0, 0, 20, 0, 0), 10, 3);
		// Weekly, 2 a week: 15 whole weeks use 30; the stock runs short on the next dose day, 2 days on.
		Calendar weekly = day(13 * 7 + 12, 0, 0);
		int first = (weekly.get(DAY_OF_WEEK) + 1) % 7 + 1;
		refill(med(2, 10, 8, 0, first, 8, 0, (first + 1) % 7 + 1), 2, 1).setFrequencyPeriod(FrequencyPeriod.WEEKLY);
		// Every 8 hours from 08:00 with 4 in stock: the fifth dose is short, at midnight two days on.
		MyMedSettings interval = refill(med(3, 1, 8, 0, 0), 0, 1);
		interval.setDoseReminderType(ReminderIntervalType.INTERVAL);
		interval.setIntervalScheduleTimeHour(8);
		interval.setMedQuantity(4);
		// A refill text sent today: the next waits for 09:00 the day after the alert.
		refill(med(4, 10, 8, 0, 0, 20, 0, 0), 2, 3).setMedRefillSMSSentDate(getInstance());
		refill(med(5, 10, 8, 0, 0), 2, 3).setNoOfRefillsDone(3);
		refill(med(6, 10, 8, 0, 0), 2, 3).setRefillAlertEnabled(false);
		MyMedSettings ends = refill(med(7, 10, 8, 0, 0, 20, 0, 0), 2, 3);
		ends.setNeverEnd(false);
		ends.setEndDate(day(5, 0, 0));
		schedule();

		assertRefill(0, day(13, 0, 0), 3);
		assertRefill(1, day(13, 0, 0), 3);
		weekly.add(DATE, 2);
		assertRefill(2, weekly, 1);
		assertRefill(3, day(2, 0, 0), 1);
		assertEquals(day(10, 0, 0).getTimeInMillis(), wall(alarm(RefillAlertAlarmReceiver.class, 4)), 10000);
		assertEquals(day(11, 9, 0).getTimeInMillis(), wall(alarm(SendRefillMedSMSAlarmReceiver.class, 4)), 10000);
		assertEquals(5, alarms(RefillAlertAlarmReceiver.class, -1).size());
	}
}
