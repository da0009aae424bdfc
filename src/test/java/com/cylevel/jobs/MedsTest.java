package com.cylevel.jobs;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.cylevel.R;
import com.cylevel.notification.IEventListener;
import com.cylevel.notification.NotifierFactory;
import com.cylevel.smartwatch.Main;
import com.cylevel.smartwatch.Main.SmartWatchEventType;
import com.cylevel.smartwatch.communication.SWServerManager;
import com.cylevel.smartwatch.core.AlertNReminderBucket;
import com.cylevel.smartwatch.core.AlertNReminderBucket.AlertNReminderType;
import com.cylevel.smartwatch.core.ContactSettings;
import com.cylevel.smartwatch.core.FiveDigitCodeStore;
import com.cylevel.smartwatch.core.SmartWatchEvent;
import com.cylevel.smartwatch.utilities.HeartBeatBroadcastReceiver;
import com.cylevel.smartwatch.utilities.MyMedAlarmReceiver;
import com.cylevel.smartwatch.utilities.RefillAlertAlarmReceiver;
import com.cylevel.smartwatch.utilities.SendRefillMedSMSAlarmReceiver;
import com.cylevel.smartwatch.utilities.SendTakeMedSMSAlarmReceiver;
import com.cylevel.smartwatch.utilities.UpcomingRemAlarmReceiver;
import com.cylevel.testing.Alarms;
import com.cylevel.testing.AppTest;
import com.cylevel.testing.ShadowSmsRadio;
import com.cylevel.testing.TestApp;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import kankan.wheel.widget.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import stubs.WatchStub;

import static java.util.Calendar.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Area E, medications (jobs 35-45), from the MEDS tab. */
@Config(application = MedsTest.GoldApp.class)
public class MedsTest extends AppTest
{
	/** Starts GOLD_PREMIUM as the app stores it after a subscription check: med reminders are GOLD only. */
	public static class GoldApp extends TestApp
	{
		@Override
		public void onCreate()
		{
			getSharedPreferences(Main.SHARED_PREFERENCES_NAME, MODE_PRIVATE).edit().putInt(Main.SHARED_PREFERENCES_SUBSCRIPTION_TYPE, 1).commit();
			super.onCreate();
		}
	}

	private static final String MAC = "AA:BB:CC:DD:EE:01", CARER = "+15551230000";

	@Before
	public void start()
	{
		passFirstLaunch();
		startApp();
		click(R.id.medsTab);
	}

	/** The receivers' senders end here, so that none goes on into a later test's app (AppTest then waits for the texts). */
	@After
	public void settle() throws Exception
	{
		for(Class<?> receiver : new Class<?>[] {MyMedAlarmReceiver.class, UpcomingRemAlarmReceiver.class, SendTakeMedSMSAlarmReceiver.class,
				RefillAlertAlarmReceiver.class, SendRefillMedSMSAlarmReceiver.class})
		{
			Thread sender = (Thread) field(receiver, "mSenderThread", null);
			if(sender != null)
			{
				sender.join(20000);
			}
		}
	}

	private static Object field(Class<?> owner, String name, Object of) throws Exception
	{
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(of);
	}

	private View view(int id)
	{
		return activity.findViewById(id);
	}

	private String text(int id)
	{
		return ((TextView) view(id)).getText().toString();
	}

	private void click(int id)
	{
		view(id).performClick();
		idle(100);
	}

	/** The dialog under the tag; a request code stands for the edit screen's tag "mymeds_edit_<code>". */
	private View dialog(Object tag)
	{
		return fragment(tag instanceof Integer ? "mymeds_edit_" + tag : (String) tag).getView();
	}

	/** Opens the dialog with the button (0: open already), sets its wheels (id, position pairs) and presses its OK. */
	private void pick(int button, Object tag, int ok, int... wheels)
	{
		if(button != 0)
		{
			click(button);
		}
		for(int i = 0; i < wheels.length; i += 2)
		{
			((WheelView) dialog(tag).findViewById(wheels[i])).setCurrentItem(wheels[i + 1]);
		}
		dialog(tag).findViewById(ok).performClick();
		idle(100);
	}

	private void pick(int button, Object tag, int position)
	{
		pick(button, tag, R.id.mymeds_one_wheel_ok, R.id.mymeds_one_wheel, position);
	}

	private void today(int button, int requestCode)
	{
		Calendar day = getInstance();
		pick(button, requestCode, R.id.mymeds_date_ok_button, R.id.mymeds_month_wheel, day.get(MONTH), R.id.mymeds_year_wheel, 0,
				R.id.mymeds_day_wheel, day.get(DATE) - 1);
	}

	/**
	 * Adds a capsule med through the edit screen: 30 in stock, 2 a dose, daily at the doses' times, from today, never ending, status
	 * at that wheel position (0 Active); with refill: prescription RX-7 filled today, 3 refills, alert 10 days ahead.
	 */
	private void addMed(String name, int status, boolean refill, Calendar... doses)
	{
		click(R.id.mymeds_add);
		((TextView) view(R.id.mymeds_edit_name)).setText(name);
		pick(R.id.mymeds_edit_form, 49124, 1);
		pick(R.id.mymeds_edit_quantity, 49201, 29);
		pick(R.id.mymeds_edit_type, 49193, 0);
		pick(R.id.mymeds_edit_take, 49202, 1);
		pick(R.id.mymeds_edit_frequency, 49205, R.id.mymeds_frequency_ok, R.id.mymeds_frequency_value_wheel, doses.length - 1);
		for(int i = 0; i < doses.length; i++)
		{
			((ViewGroup) view(R.id.mymeds_edit_times)).getChildAt(i).performClick();
			pick(0, 49220 + i, R.id.mymeds_time_ok_button, R.id.mymeds_hour_wheel, (doses[i].get(HOUR) + 11) % 12,
					R.id.mymeds_minutes_wheel, doses[i].get(MINUTE), R.id.mymeds_time_wheel, doses[i].get(AM_PM));
		}
		today(R.id.mymeds_edit_start_date, 49208);
		((CompoundButton) view(R.id.mymeds_edit_never_end)).setChecked(true);
		pick(R.id.mymeds_edit_status, 48175, status);
		if(refill)
		{
			((CompoundButton) view(R.id.mymeds_edit_refill_enabled)).setChecked(true);
			((TextView) view(R.id.mymeds_edit_prescription_number)).setText("RX-7");
			today(R.id.mymeds_edit_last_fill_date, 49210);
			pick(R.id.mymeds_edit_refills_permitted, 49203, 2);
			pick(R.id.mymeds_edit_refill_days, 49204, 9);
		}
		click(R.id.mymeds_edit_save);
	}

	/** Now plus minutes, on the whole minute. */
	static Calendar in(int minutes)
	{
		Calendar time = getInstance();
		time.add(MINUTE, minutes);
		time.set(SECOND, 0);
		time.set(MILLISECOND, 0);
		return time;
	}

	private ListView list(Object dialog, int id)
	{
		return (ListView) (dialog == null ? view(id) : dialog(dialog).findViewById(id));
	}

	private static String row(ListView list, int position)
	{
		return texts(list.getAdapter().getView(position, null, list));
	}

	private static void clickRow(ListView list, int position)
	{
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
		idle(100);
	}

	/** The stored settings under the keys (SHARED_PREFERENCES_MYMED_ left off), space-separated. */
	private static String stored(String... keys)
	{
		StringBuilder values = new StringBuilder();
		for(String key : keys)
		{
			values.append(' ').append(app().getSharedPreferences(Main.SHARED_PREFERENCES_NAME, 0).getAll().get("SHARED_PREFERENCES_MYMED_" + key));
		}
		return values.substring(1);
	}

	/** The alarms set for the receiver, for the med index (-1: any). */
	static List<ScheduledAlarm> alarms(Class<?> receiver, int medIndex)
	{
		List<ScheduledAlarm> alarms = new ArrayList<ScheduledAlarm>();
		for(ScheduledAlarm alarm : shadowOf(app().getSystemService(AlarmManager.class)).getScheduledAlarms())
		{
			if(receiver.getName().equals(intent(alarm).getComponent().getClassName()) && (medIndex < 0 || intent(alarm).getIntExtra("MED_INDEX", -1) == medIndex))
			{
				alarms.add(alarm);
			}
		}
		return alarms;
	}

	static Intent intent(ScheduledAlarm alarm)
	{
		return shadowOf(alarm.operation).getSavedIntent();
	}

	/** The wall-clock time an elapsed-realtime alarm is set for. */
	static long wall(ScheduledAlarm alarm)
	{
		return alarm.getTriggerAtMs() - SystemClock.elapsedRealtime() + System.currentTimeMillis();
	}

	/** Fires the receiver's alarms for the med index as AlarmManager does, leaving them set. */
	private static void fire(Class<?> receiver, int medIndex) throws Exception
	{
		for(ScheduledAlarm alarm : alarms(receiver, medIndex))
		{
			alarm.operation.send(app(), 0, new Intent().putExtra(Intent.EXTRA_ALARM_COUNT, 1));
		}
		idle(100);
	}

	/** A contact who gets the med texts. */
	private static void carer()
	{
		ContactSettings carer = Main.getCyleVelSettings().getContactSettings()[0];
		carer.setContactName("Carer");
		carer.setContactNumber(CARER);
		carer.setEnableMedSms(true);
		Main.getCyleVelSettings().setEnteredContactCount(1);
	}

	private static int sms(String part)
	{
		int count = 0;
		for(String[] sms : new ArrayList<String[]>(ShadowSmsRadio.SENT))
		{
			count += sms[1].contains(part) && CARER.equals(sms[0]) ? 1 : 0;
		}
		return count;
	}

	/** Whether the event DB holds an event of the type for the med. */
	private static boolean inDb(SmartWatchEventType type, String medName)
	{
		for(SmartWatchEvent event : Main.getSWEventList().search(type))
		{
			if(medName.equals(event.getMedReminderName()))
			{
				return true;
			}
		}
		return false;
	}

	private static int bucket(AlertNReminderType type)
	{
		int count = 0;
		for(AlertNReminderBucket.AlertNReminder entry : new ArrayList<AlertNReminderBucket.AlertNReminder>(AlertNReminderBucket.getInstance().getAlertNReminderList()))
		{
			count += entry.getAlertNReminderType() == type ? 1 : 0;
		}
		return count;
	}

	/** Lets the app connect the watch at its start: activation code 12345 already stored, Gold account. */
	private WatchStub connect() throws Exception
	{
		server.m_u_subscriptions.put(1001, new String[] {"ACTIVE", "Gold"});
		FiveDigitCodeStore.save5digitCode(MAC, "12345");
		WatchStub watch = new WatchStub((Application) app(), MAC);
		assertTrue(watch.runUntil(() -> SWServerManager.getInstance().getReceivedTokenString() != null && Main.getBTController().getCurrentSmartWatch() != null, 20000));
		Alarms.fire(HeartBeatBroadcastReceiver.class);
		assertTrue(watch.runUntil(() -> Main.getBTController().getCurrentSmartWatch().getConnStatus() == 1, 30000));
		return watch;
	}

	// Job 35
	@Test
	public void medListFiltersByStatus()
	{
		addMed("Alpha", 0, false, in(60));
		addMed("Beta", 1, false, in(60));
		addMed("Gamma", 2, false, in(60));
		assertEquals(3, list(null, android.R.id.list).getCount());
		pick(R.id.mymeds_filter, "med_status_dialog", 1);
		assertEquals("On hold", text(R.id.mymeds_filter));
		assertEquals(1, list(null, android.R.id.list).getCount());
		assertTrue(row(list(null, android.R.id.list), 0).contains("Beta (Capsule)"));
		pick(R.id.mymeds_filter, "med_status_dialog", 3);
		assertEquals(3, list(null, android.R.id.list).getCount());
	}

	// Job 36 (issue 9; issue 4: the wheels' positions are the values handed back)
	@Test
	public void addAndEditMedThroughEditScreen()
	{
		Calendar morning = getInstance(), evening = getInstance();
		morning.set(HOUR_OF_DAY, 8);
		morning.set(MINUTE, 30);
		evening.set(HOUR_OF_DAY, 21);
		evening.set(MINUTE, 5);
		addMed("Aspirin", 0, false, morning, evening);
		assertTrue(row(list(null, android.R.id.list), 0).contains("Aspirin (Capsule)"));
		assertEquals("1 Aspirin CAPSUL 30 2.0 SHEDULE DAILY 2 8 30 0 9 5 1 STATUS_ACTIVE true", stored("ENTERED_COUNT", "NAME_0", "FORM_0", "QUANTITY_0",
				"DOSING_TAKE_0", "DOSING_TYPE_0", "FREQUENCY_PERIOD_0", "FREQUENCY_COUNT_0", "FREQUENCY_HOUR_0_0", "FREQUENCY_MINUTE_0_0",
				"FREQUENCY_AMPM_0_0", "FREQUENCY_HOUR_0_1", "FREQUENCY_MINUTE_0_1", "FREQUENCY_AMPM_0_1", "STATUS_0", "NEVER_END_0"));
		assertEquals(morning.get(MONTH) + "/" + morning.get(DATE) + "/" + morning.get(YEAR), stored("START_DATE_0"));

		clickRow(list(null, android.R.id.list), 0);
		clickRow(list("med_navigation", R.id.mymeds_navigation_list), 2);
		assertEquals("Aspirin", text(R.id.mymeds_edit_name));
		((TextView) view(R.id.mymeds_edit_name)).setText("Aspirin Forte");
		click(R.id.mymeds_edit_add_comment); // a note, in the comment rows of job 34
		View note = ((ViewGroup) view(R.id.mymeds_edit_comments_holder)).getChildAt(0);
		((TextView) note.findViewById(R.id.new_comment_text)).setText("With food");
		note.findViewById(R.id.new_comment_ok_button).performClick();
		click(R.id.mymeds_edit_save);
		assertEquals("1 Aspirin Forte With food", stored("ENTERED_COUNT", "NAME_0", "COMMENT_TEXT_0_0"));
		assertTrue(row(list(null, android.R.id.list), 0).contains("Aspirin Forte (Capsule)"));

		click(R.id.mymeds_add);
		((TextView) view(R.id.mymeds_edit_name)).setText("Ibuprofen");
		click(R.id.mymeds_edit_save);
		assertEquals("Please select the medication form.", ((TextView) dialog(2056).findViewById(R.id.error_dialog_message)).getText().toString());
		assertEquals("1", stored("ENTERED_COUNT"));
		assertEquals(1, Main.getCyleVelSettings().getEnteredMyMedCount());
	}

	// Job 37
	@Test
	public void deleteMedFromList()
	{
		addMed("Alpha", 0, false, in(60));
		addMed("Beta", 0, false, in(120));
		assertTrue(waitFor(() -> alarms(MyMedAlarmReceiver.class, -1).size() == 2, 5000));
		clickRow(list(null, android.R.id.list), 0);
		clickRow(list("med_navigation", R.id.mymeds_navigation_list), 0);
		dialog("med_delete_dialog").findViewById(R.id.warning_dialog_ok).performClick();
		idle(100);
		assertEquals(1, list(null, android.R.id.list).getCount());
		assertTrue(row(list(null, android.R.id.list), 0).contains("Beta (Capsule)"));
		assertEquals("1 Beta", stored("ENTERED_COUNT", "NAME_0"));
		assertTrue(waitFor(() -> alarms(MyMedAlarmReceiver.class, -1).size() == 1 && alarms(SendTakeMedSMSAlarmReceiver.class, -1).size() == 1, 5000));
		assertEquals("Beta", intent(alarms(MyMedAlarmReceiver.class, -1).get(0)).getStringExtra("MED_NAME"));
		assertEquals(0, intent(alarms(MyMedAlarmReceiver.class, -1).get(0)).getIntExtra("MED_INDEX", -1));
	}

	// Job 38: the dose alarm for the nearest dose, the upcoming one a day before, the take-med text 5 minutes before
	@Test
	public void savedMedSchedulesItsReminders()
	{
		Calendar dose = in(90);
		addMed("Aspirin", 0, false, in(300), dose);
		assertTrue(waitFor(() -> alarms(MyMedAlarmReceiver.class, -1).size() == 1 && alarms(SendTakeMedSMSAlarmReceiver.class, -1).size() == 1, 5000));
		ScheduledAlarm reminder = alarms(MyMedAlarmReceiver.class, -1).get(0), upcoming = alarms(UpcomingRemAlarmReceiver.class, -1).get(0),
				text = alarms(SendTakeMedSMSAlarmReceiver.class, -1).get(0);
		assertEquals(dose.getTimeInMillis(), wall(reminder), 10000);
		assertEquals("Aspirin 2.0 capsule(s)", intent(reminder).getStringExtra("MED_NAME") + " " + intent(reminder).getStringExtra("MED_TAKE"));
		assertEquals(reminder.getTriggerAtMs() - AlarmManager.INTERVAL_DAY, upcoming.getTriggerAtMs());
		assertEquals(dose.getTimeInMillis(), intent(upcoming).getLongExtra("MED_SCHEDULED_DATE", 0));
		assertEquals(reminder.getTriggerAtMs() - 5 * 60000, text.getTriggerAtMs());
		assertEquals("Aspirin (Capsule) Dose: 2.0 capsule(s)", intent(text).getStringExtra("MED_NAME") + " " + intent(text).getStringExtra("MED_TAKE_INFO"));
	}

	// Job 39, watch not connected: the phone alerts, records MedReminderNotSent, texts the med contacts, tells notifier 8
	@Test
	public void doseReminderFiresWithoutWatch() throws Exception
	{
		carer();
		addMed("Aspirin", 0, false, in(60));
		assertTrue(waitFor(() -> alarms(MyMedAlarmReceiver.class, -1).size() == 1, 5000));
		List<Integer> notSent = new CopyOnWriteArrayList<Integer>();
		IEventListener listener = (event, data) -> notSent.add(event) ? 0 : 0;
		NotifierFactory.getInstance().getNotifier(8).registerListener(listener, 1000);
		try
		{
			assertEquals(1, Alarms.fire(MyMedAlarmReceiver.class));
			assertTrue(waitFor(() -> notSent.contains(191) && fragment("alert_n_reminder_dialog") != null, 15000));
			assertTrue(waitFor(() -> sms("Med Reminder Not Sent: ASPIRIN. SmartWatch is disconnected.") == 1, 10000));
			assertTrue(texts(dialog("alert_n_reminder_dialog")).contains("Take 'ASPIRIN',\n2.0 capsule(s)"));
			assertTrue(String.valueOf(shadowOf(app().getSystemService(NotificationManager.class)).getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT)).startsWith("Take 'ASPIRIN'"));
			assertTrue(inDb(SmartWatchEventType.MedReminderNotSent, "ASPIRIN"));
			assertTrue(waitFor(() -> alarms(MyMedAlarmReceiver.class, -1).size() == 1, 5000));
		}
		finally
		{
			NotifierFactory.getInstance().getNotifier(8).unRegisterListener(listener);
		}
	}

	// Job 39, watch connected: the reminder goes to the watch with the acknowledge window; the watch confirms it
	@Test
	public void doseReminderGoesToWatch() throws Exception
	{
		WatchStub watch = connect();
		addMed("Aspirin", 0, false, in(60));
		assertTrue(waitFor(() -> alarms(MyMedAlarmReceiver.class, -1).size() == 1, 5000));
		assertEquals(1, Alarms.fire(MyMedAlarmReceiver.class));
		assertTrue(watch.runUntil(() -> watch.last(0x3E) != null && fragment("alert_n_reminder_dialog") != null, 15000));
		assertEquals(24, watch.last(0x3E)[5]);
		assertEquals("ASPIRIN\0", new String(watch.last(0x3E), 6, 8));
		assertTrue(watch.runUntil(() -> inDb(SmartWatchEventType.MedReminderSent, "ASPIRIN"), 5000));
	}

	// Job 40 (watch events reach every SWBTController that earlier tests in this JVM started, so a text may come twice)
	@Test
	public void medAcknowledgedOrIgnoredOnWatch() throws Exception
	{
		carer();
		WatchStub watch = connect();
		watch.sendMedAck(13, "ASPIRIN");
		assertTrue(watch.runUntil(() -> sms("Med Reminder OK: ASPIRIN.\n") > 0, 15000));
		watch.sendMedAck(14, "ASPIRIN");
		assertTrue(watch.runUntil(() -> sms("Med Reminder Ignored: ASPIRIN.\n") > 0, 15000));
		assertTrue(inDb(SmartWatchEventType.MedReminderAcknowledged, "ASPIRIN"));
		assertTrue(inDb(SmartWatchEventType.MedReminderNOTAcknowledged, "ASPIRIN"));
	}

	// Job 41
	@Test
	public void upcomingReminderShowsOnHome() throws Exception
	{
		Calendar dose = in(60);
		addMed("Aspirin", 0, false, dose);
		assertTrue(waitFor(() -> alarms(UpcomingRemAlarmReceiver.class, -1).size() == 1, 5000));
		click(R.id.homeTab);
		assertEquals(1, Alarms.fire(UpcomingRemAlarmReceiver.class));
		assertTrue(waitFor(() -> bucket(AlertNReminderType.UPCOMING_MED_REMINDER) == 1, 5000));
		AlertNReminderBucket.AlertNReminder entry = AlertNReminderBucket.getInstance().getAlertNReminderList().get(0);
		assertEquals(0, entry.getMedIndex());
		assertEquals(dose.getTime(), entry.getDate());
		assertTrue(waitFor(() -> view(R.id.home_RemidersCount).getVisibility() == View.VISIBLE, 5000));
		assertEquals(String.valueOf(AlertNReminderBucket.getInstance().getAlertNReminderList().size()), text(R.id.home_RemidersCount));
	}

	// Job 42, and issue 13: one take-med text per dose, and per med name "name (form)"
	@Test
	public void takeMedTextSentOncePerDose() throws Exception
	{
		carer();
		Calendar dose = in(60);
		addMed("Warfarin", 0, false, dose);
		addMed("Aspirin", 0, false, dose);
		addMed("Aspirin", 0, false, dose);
		assertTrue(waitFor(() -> alarms(SendTakeMedSMSAlarmReceiver.class, -1).size() == 3, 5000));
		fire(SendTakeMedSMSAlarmReceiver.class, 0);
		assertTrue(waitFor(() -> sms("Take Medicine: WARFARIN (CAPSULE).\nDose: 2.0 capsule(s).\nTime: ") == 1, 10000));
		// Both Aspirin texts reach the queue while the sender sleeps after the first text.
		fire(SendTakeMedSMSAlarmReceiver.class, 1);
		fire(SendTakeMedSMSAlarmReceiver.class, 2);
		assertTrue(waitFor(() -> sms("Take Medicine: ASPIRIN (CAPSULE).") == 1, 10000));
		fire(SendTakeMedSMSAlarmReceiver.class, 0);
		waitFor(() -> false, 2500);
		assertEquals(1, sms("Take Medicine: ASPIRIN (CAPSULE)."));
		assertEquals(1, sms("Take Medicine: WARFARIN (CAPSULE)."));
	}

	// Job 43
	@Test
	public void refillAlertAndRefillText() throws Exception
	{
		carer();
		addMed("Aspirin", 0, true, in(60), in(120));
		assertTrue(waitFor(() -> alarms(SendRefillMedSMSAlarmReceiver.class, -1).size() == 1 && alarms(RefillAlertAlarmReceiver.class, -1).size() == 1, 5000));
		assertEquals(1, Alarms.fire(RefillAlertAlarmReceiver.class));
		assertTrue(waitFor(() -> bucket(AlertNReminderType.REFILL_ALERT) == 1, 5000));
		assertEquals(1, Alarms.fire(SendRefillMedSMSAlarmReceiver.class));
		assertTrue(waitFor(() -> sms("Refill Medicine: ASPIRIN (CAPSULE).\nExpected Refill Date: ") == 1 && sms("Prescription Number: RX-7") == 1, 10000));
		assertTrue(waitFor(() -> fragment("refill_alert_dialog") != null, 5000));
		assertTrue(texts(dialog("refill_alert_dialog")).contains("Refill 'ASPIRIN (CAPSULE)'."));
		dialog("refill_alert_dialog").findViewById(R.id.refill_dialog_update_last_fill_date).performClick();
		idle(100);
		assertEquals("Aspirin RX-7", text(R.id.mymeds_edit_name) + " " + text(R.id.mymeds_edit_prescription_number));
		// The next refill text waits for 09:00 tomorrow.
		assertTrue(waitFor(() -> alarms(SendRefillMedSMSAlarmReceiver.class, -1).size() == 1, 5000));
		Calendar nine = in(24 * 60);
		nine.set(HOUR_OF_DAY, 9);
		nine.set(MINUTE, 0);
		assertEquals(nine.getTimeInMillis(), wall(alarms(SendRefillMedSMSAlarmReceiver.class, -1).get(0)), 10000);
	}

	// Job 44
	@Test
	public void alertsAndRemindersList() throws Exception
	{
		addMed("Aspirin", 0, true, in(60), in(120));
		assertTrue(waitFor(() -> alarms(RefillAlertAlarmReceiver.class, -1).size() == 1 && alarms(UpcomingRemAlarmReceiver.class, -1).size() == 1, 5000));
		Alarms.fire(RefillAlertAlarmReceiver.class);
		Alarms.fire(UpcomingRemAlarmReceiver.class);
		assertTrue(waitFor(() -> bucket(AlertNReminderType.REFILL_ALERT) == 1 && bucket(AlertNReminderType.UPCOMING_MED_REMINDER) == 1, 8000));
		click(R.id.homeTab);
		click(R.id.home_RemindersContainer);
		ListView reminders = list("home_reminder_dialog", android.R.id.list);
		int take = -1, refill = -1;
		for(int i = 0; i < reminders.getCount(); i++)
		{
			take = row(reminders, i).startsWith("Take Aspirin, 2.0 capsule(s)") ? i : take;
			refill = row(reminders, i).startsWith("Refill Aspirin\n(RX-7)") ? i : refill;
		}
		assertTrue(take >= 0 && refill >= 0);
		clickRow(reminders, refill);
		assertTrue(texts(dialog("refill_alert_dialog")).contains("Prescription Number is RX-7."));
		dialog("refill_alert_dialog").findViewById(R.id.refill_dialog_cancel).performClick();
		click(R.id.home_RemindersContainer);
		clickRow(list("home_reminder_dialog", android.R.id.list), take);
		assertEquals("Aspirin", text(R.id.mymeds_edit_name));
	}

	// Job 45
	@Test
	public void medAcknowledgeWindow()
	{
		pick(R.id.mymeds_time, "med_duration_dialog", R.id.mymeds_alert_duration_ok, R.id.mymeds_alert_duration_wheel, 14);
		assertEquals(15, Main.getCyleVelSettings().getDurationForMed());
		assertEquals("15", stored("DURATION"));
		click(R.id.mymeds_time);
		assertEquals(14, ((WheelView) dialog("med_duration_dialog").findViewById(R.id.mymeds_alert_duration_wheel)).getCurrentItem());
	}
}
