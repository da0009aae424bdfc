package com.cylevel.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.cylevel.R;
import com.cylevel.core.Core;
import com.cylevel.smartwatch.Main;
import com.cylevel.smartwatch.Main.SmartWatchEventType;
import com.cylevel.smartwatch.communication.SWServerManager;
import com.cylevel.smartwatch.core.ContactSettings;
import com.cylevel.smartwatch.core.CyleVelSettings;
import com.cylevel.smartwatch.core.FiveDigitCodeStore;
import com.cylevel.smartwatch.core.SWDatabase;
import com.cylevel.smartwatch.core.SmartWatchEvent;
import com.cylevel.smartwatch.core.SubscriptionManager;
import com.cylevel.smartwatch.core.SubscriptionManager.SUBSCRIPTION_TYPE;
import com.cylevel.smartwatch.utilities.EventUploadBroadcastReceiver;
import com.cylevel.smartwatch.utilities.HeartBeatBroadcastReceiver;
import com.cylevel.smartwatch.utilities.PhoneCallBroadcastReceiver;
import com.cylevel.testing.Alarms;
import com.cylevel.testing.AppTest;
import com.cylevel.testing.ShadowSmsRadio;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.simple.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import stubs.WatchStub;
import stubs.WebServerStub;

/** Area C: events from the watch, their alerts, texts, calls and uploads (jobs 21-31). */
public class WatchEventsTest extends AppTest
{
	static final String MAC = "AA:BB:CC:DD:EE:01";
	// Contacts: 0 texts and calls, 1 only calls (the secondary number), 2 only texts
	private static final String[] NUMBERS = {"5550101", "5550102", "5550103"};
	private static final String CALL = Intent.ACTION_CALL + " tel:";
	private WatchStub watch;

	@Test
	public void job21_eventFromWatchIsStored() throws Exception
	{
		connect();
		watch.sendEvent(20, 30, 2); // emergency summary: 80 summary bytes in two data packets
		assertTrue(watch.runUntil(() -> watch.last(0x86) != null, 10000)); // all packets taken
		assertEquals(0, watch.last(0x6E)[4]); // asked for from packet 0
		idle(30000);
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app().getDatabasePath("SWEventDB.sql").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		Cursor rows = db.rawQuery("SELECT EVENT_TYPE, WATCH_ID FROM SWEvent", null);
		assertEquals(1, rows.getCount());
		rows.moveToFirst();
		assertEquals(SmartWatchEventType.EmergencySummary.ordinal(), rows.getInt(0));
		assertEquals(MAC, rows.getString(1));
		rows.close();
		db.close();
		SmartWatchEvent event = stored(SmartWatchEventType.EmergencySummary);
		event.getData(); // from the event's own file
		int[] data = event.getSummaryDataValues();
		assertEquals(80, data.length);
		assertEquals(1, data[0]);
		assertEquals(80, data[79]);
	}

	@Test
	public void job22_abnormalMotionAlert() throws Exception
	{
		connect();
		watch.sendEvent(19, 40, 2); // seizure end: the alert at once, its summary data a second later
		assertTrue(watch.runUntil(() -> watch.last(0x86) != null, 10000));
		assertEquals(app().getString(R.string.event_type_abnormal_end), alarmText());
		assertTrue(waitFor(WatchEventsTest::alarmNotified, 10000));
		// Texts go to the contacts with texts on, once
		assertTrue(ShadowSmsRadio.SENT.toString(), waitFor(() -> texts("Abnormal Motion End.").size() == 2, 10000));
		assertEquals(NUMBERS[0], texts("Abnormal Motion End.").get(0)[0]);
		assertEquals(NUMBERS[2], texts("Abnormal Motion End.").get(1)[0]);
		assertEquals(1, Alarms.fire(PhoneCallBroadcastReceiver.class));
		assertEquals(CALL + NUMBERS[0], dialled());
		assertNull(stored(SmartWatchEventType.AbnormalMotionEnd));
		idle(30000); // the event waits 30 s for a cancel before it is saved
		assertNotNull(stored(SmartWatchEventType.AbnormalMotionEnd));
	}

	/** When a call is set up: not while the alarm may not be silenced by it; in a seizure sequence only for the first in-progress event (10 s); a cancel of another event keeps it. */
	@Test
	public void callRules() throws Exception
	{
		connect();
		Main.getCyleVelSettings().getWatchNAlertSettings().setCallCanDisableAlarm(false);
		watch.sendEvent(2, 140, 0);
		assertTrue(watch.runUntil(() -> alarmText() != null, 10000));
		assertEquals(0, scheduled(PhoneCallBroadcastReceiver.class).size());

		Main.getCyleVelSettings().getWatchNAlertSettings().setCallCanDisableAlarm(true);
		watch.sendEvent(17, 141, 0);
		assertTrue(watch.runUntil(() -> stored(SmartWatchEventType.AbnormalMotionStart) != null, 10000));
		assertEquals(0, scheduled(PhoneCallBroadcastReceiver.class).size());
		watch.sendEvent(18, 142, 0);
		assertTrue(watch.runUntil(() -> stored(SmartWatchEventType.AbnormalMotionInProgress) != null, 10000));
		watch.sendEvent(19, 143, 0);
		watch.sendEvent(3, 150, 0);
		assertTrue(watch.runUntil(() -> "False Alarm".equals(alarmText()), 10000));
		List<Long> calls = scheduled(PhoneCallBroadcastReceiver.class);
		assertEquals(1, calls.size());
		assertTrue(calls.get(0) + " ms", calls.get(0) > 9000 && calls.get(0) <= 10000);
	}

	@Test
	public void job23_emergencyAlert() throws Exception
	{
		connect();
		watch.sendEvent(2, 110, 0);
		assertTrue(ShadowSmsRadio.SENT.toString(), watch.runUntil(() -> texts("Emergency.").size() == 2, 10000));
		assertEquals(app().getString(R.string.event_type_emergency), alarmText());
		assertTrue(waitFor(WatchEventsTest::alarmNotified, 10000));
	}

	@Test
	public void job24_cancelIsFalseAlarm() throws Exception
	{
		connect();
		watch.sendEvent(19, 60, 2);
		assertTrue(watch.runUntil(() -> watch.last(0x86) != null, 10000));
		watch.received().clear();
		watch.sendEvent(3, 61, 0); // the wearer cancels within the 30 s
		assertTrue(watch.runUntil(() -> watch.last(0x86) != null, 10000));
		assertEquals("False Alarm", alarmText());
		assertTrue(ShadowSmsRadio.SENT.toString(), waitFor(() -> texts("False Alarm.\nIgnore Previous Alert.").size() == 2, 10000));
		assertEquals(0, Alarms.fire(PhoneCallBroadcastReceiver.class)); // the call is called off
		assertNotNull(stored(SmartWatchEventType.FalseAlarmSummary)); // the queued event, relabelled
		idle(30000);
		assertNull(stored(SmartWatchEventType.AbnormalMotionEnd));
	}

	@Test
	public void job25_snooze() throws Exception
	{
		connect();
		watch.sendEvent(9, 70, 0);
		assertTrue(watch.runUntil(() -> stored(SmartWatchEventType.SnoozeOn) != null, 10000));
		assertFalse(waitFor(() -> !texts("Snooze On.").isEmpty(), 1000)); // texts only when enabled
		Main.getCyleVelSettings().getWatchNAlertSettings().setEnableSnoozeSms(true);
		watch.sendEvent(10, 71, 0);
		assertTrue(watch.runUntil(() -> stored(SmartWatchEventType.SnoozeOff) != null, 10000));
		assertTrue(ShadowSmsRadio.SENT.toString(), waitFor(() -> texts("Snooze Off.").size() == 2, 10000));
	}

	@Test
	public void job26_partialOnsetSeizure() throws Exception
	{
		connect();
		watch.sendEvent(16, 80, 2);
		assertTrue(watch.runUntil(() -> watch.last(0x86) != null, 10000));
		assertTrue(ShadowSmsRadio.SENT.toString(), waitFor(() -> texts(app().getString(R.string.event_type_partial_onset_seizure)).size() == 2, 10000));
		assertNull(alarmText()); // no alarm and no call for it
		assertEquals(0, Alarms.fire(PhoneCallBroadcastReceiver.class));
		idle(30000);
		assertNotNull(stored(SmartWatchEventType.PartialOnsetSeizure));
	}

	@Test
	public void job27_criticalWatchError() throws Exception
	{
		connect();
		watch.sendEvent(11, 90, 0);
		assertTrue(watch.runUntil(() -> stored(SmartWatchEventType.CriticalSmartWatchError) != null, 10000));
		assertEquals(app().getString(R.string.event_type_critical_smartwatch_error), alarmText());
		assertTrue(ShadowSmsRadio.SENT.toString(), waitFor(() -> texts("Critical SmartWatch Error.").size() == 2, 10000));
		assertEquals(1, Alarms.fire(PhoneCallBroadcastReceiver.class));
	}

	@Test
	public void job28_emergencyCallAndSecondCall() throws Exception
	{
		connect();
		watch.sendEvent(2, 100, 0);
		watch.pump();
		assertEquals(1, Alarms.fire(PhoneCallBroadcastReceiver.class)); // 25 s later
		assertEquals(CALL + NUMBERS[0], dialled());
		// An incoming call that rings and stops meanwhile is not taken for the emergency call's outcome
		for(String state : new String[] {TelephonyManager.EXTRA_STATE_RINGING, TelephonyManager.EXTRA_STATE_IDLE})
		{
			app().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state));
		}
		idle(100);
		assertEquals(0, Alarms.fire(PhoneCallBroadcastReceiver.class));
		// Unanswered (no such call in the call log): on GOLD the second call contact is dialled 3 s later
		unanswered(NUMBERS[0]);
		assertEquals(1, Alarms.fire(PhoneCallBroadcastReceiver.class));
		assertEquals(CALL + NUMBERS[1], dialled());
		unanswered(NUMBERS[1]); // and no third call
		assertEquals(0, Alarms.fire(PhoneCallBroadcastReceiver.class));
	}

	@Test
	public void job29_textsWithoutLocation() throws Exception
	{
		connect();
		String unknown = "\n" + app().getString(R.string.str_unable_to_determine_location);
		watch.sendEvent(0, 120, 0);
		assertTrue(ShadowSmsRadio.SENT.toString(), watch.runUntil(() -> texts("Abnormal Motion.").size() == 2, 10000));
		// GOLD asks for a location; without Google Play services the text says so
		for(String[] text : texts("Abnormal Motion."))
		{
			assertTrue(text[1], text[1].endsWith(unknown));
		}
		SubscriptionManager.getInstance().setSubscriptionType(SUBSCRIPTION_TYPE.SILVER_STANDARD);
		watch.sendEvent(0, 122, 0);
		assertTrue(ShadowSmsRadio.SENT.toString(), watch.runUntil(() -> texts("Abnormal Motion.").size() == 4, 10000));
		assertEquals(2, texts("Abnormal Motion.").get(3)[1].split("\n").length);
		idle(1000);
		assertEquals(4, ShadowSmsRadio.SENT.size()); // no later location text
	}

	@Test
	public void job30_totalDuration() throws Exception
	{
		connect();
		// Two abnormal motions 40 s apart make one total duration, 45 s after the last. The app times
		// the duration with System.currentTimeMillis, which here is real time, not the looper's.
		long start = System.currentTimeMillis();
		watch.sendEvent(0, 50, 2);
		assertTrue(watch.runUntil(() -> watch.last(0x86) != null, 10000));
		long firstDone = System.currentTimeMillis();
		idle(40000);
		watch.received().clear();
		long second = System.currentTimeMillis();
		watch.sendEvent(0, 52, 2);
		assertTrue(watch.runUntil(() -> watch.last(0x86) != null, 10000));
		long end = System.currentTimeMillis();
		idle(44000);
		assertNull(stored(SmartWatchEventType.TotalDuration));
		idle(2000);
		SmartWatchEvent total = stored(SmartWatchEventType.TotalDuration);
		assertNotNull(total);
		int duration = total.getDuration() - Main.getCyleVelSettings().getWatchNAlertSettings().getDurationForAlerts();
		assertTrue(duration + " s", duration >= (second - firstDone) / 1000 && duration <= (end - start) / 1000);
	}

	@Test
	public void job31_eventUpload() throws Exception
	{
		connect();
		watch.sendEvent(19, 130, 2);
		assertTrue(watch.runUntil(() -> watch.last(0x86) != null, 10000));
		// The upload alarm fires before the event is saved: one retry is set
		assertEquals(1, Alarms.fire(EventUploadBroadcastReceiver.class));
		assertTrue(waitFor(() -> scheduled(EventUploadBroadcastReceiver.class).size() == 1, 10000));
		idle(30000);
		assertEquals(1, Alarms.fire(EventUploadBroadcastReceiver.class));
		assertTrue(waitFor(() -> server.m_u_events.size() == 1, 10000));
		JSONObject upload = server.m_u_events.values().iterator().next();
		assertEquals("AbnormalMotionEnd", upload.get("eventType"));
		assertEquals(1001L, upload.get("userId"));
		assertEquals("12345", upload.get("codeUsed"));
		assertEquals(80, new JSONArray((String) upload.get("encodData")).length());
		assertTrue(waitFor(() -> stored(SmartWatchEventType.AbnormalMotionEnd).getSyncStatus() == SWDatabase.SyncStatus.IN_SYNC, 10000));
	}

	/** Contacts and alarm as the settings store them, then the app started and the watch connected. */
	private void connect() throws Exception
	{
		CyleVelSettings settings = Main.getCyleVelSettings();
		for(int i = 0; i < NUMBERS.length; i++)
		{
			ContactSettings contact = settings.getContactSettings()[i];
			contact.setContactName("C" + i);
			contact.setContactType("Family");
			contact.setContactNumber(NUMBERS[i]);
			contact.setEnableSms(i != 1);
			contact.setEnableCall(i != 2);
		}
		settings.setEnteredContactCount(NUMBERS.length);
		settings.getWatchNAlertSettings().setEnableAlarm(true);
		settings.getWatchNAlertSettings().setCallCanDisableAlarm(true);
		settings.saveSettings();
		passFirstLaunch();
		startApp();
		watch = connectWatch(server);
	}

	/** Connects the watch to the started app on a paid account (GOLD): handshake, server check, handshake chain. */
	static WatchStub connectWatch(WebServerStub server) throws Exception
	{
		FiveDigitCodeStore.save5digitCode(MAC, "12345");
		server.m_u_subscriptions.put(1001, new String[] {"ACTIVE", "Gold"});
		WatchStub watch = new WatchStub((Application) app(), MAC);
		assertTrue(watch.runUntil(() -> checkSubscription() && watch.last(0x26) != null && Core.getInstance().getConnectionStatus() == 1, 30000));
		watch.received().clear();
		return watch;
	}

	/** Fires the one-shot subscription check the handshake asked for (not the daily one), once the token is there. */
	private static boolean checkSubscription()
	{
		AlarmManager alarms = app().getSystemService(AlarmManager.class);
		for(ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms())
		{
			if(alarm.getIntervalMs() == 0 && SWServerManager.getInstance().getReceivedTokenString() != null
					&& HeartBeatBroadcastReceiver.class.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName()))
			{
				alarms.cancel(alarm.operation);
				try
				{
					alarm.operation.send();
				}
				catch(Exception e)
				{
					throw new IllegalStateException(e);
				}
			}
		}
		return true;
	}

	/** The phone's call states of a call that is not answered. */
	private static void unanswered(String number)
	{
		app().sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number));
		for(String state : new String[] {TelephonyManager.EXTRA_STATE_OFFHOOK, TelephonyManager.EXTRA_STATE_IDLE})
		{
			app().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state));
		}
		idle(100);
	}

	/** The activity the app started last, as action and data, or null. */
	private static String dialled()
	{
		idle(100);
		Intent intent = shadowOf((Application) app()).getNextStartedActivity();
		return intent == null ? null : intent.getAction() + " " + intent.getData();
	}

	/** The alarms aimed at the receiver, as ms from now. */
	private static List<Long> scheduled(Class<?> receiver)
	{
		List<Long> due = new ArrayList<Long>();
		for(ScheduledAlarm alarm : shadowOf(app().getSystemService(AlarmManager.class)).getScheduledAlarms())
		{
			if(receiver.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName()))
			{
				due.add(alarm.getTriggerAtMs() - SystemClock.elapsedRealtime());
			}
		}
		return due;
	}

	/** An alarm notification (sounding until seen) was posted. */
	private static boolean alarmNotified()
	{
		for(Notification notification : shadowOf(app().getSystemService(NotificationManager.class)).getAllNotifications())
		{
			if((notification.flags & Notification.FLAG_INSISTENT) != 0)
			{
				return true;
			}
		}
		return false;
	}

	/** The texts sent so far that start with the words, oldest first, as {number, text}. */
	private static List<String[]> texts(String start)
	{
		List<String[]> out = new ArrayList<String[]>();
		synchronized(ShadowSmsRadio.SENT)
		{
			for(String[] sms : ShadowSmsRadio.SENT)
			{
				if(sms[1].startsWith(start))
				{
					out.add(sms);
				}
			}
		}
		return out;
	}

	/** The message of the alarm dialog showing, or null. */
	private String alarmText()
	{
		DialogFragment dialog = (DialogFragment) fragment("event_alarm_dialog");
		return dialog == null ? null : ((TextView) dialog.getView().findViewById(R.id.event_alarm_dialog_message)).getText().toString();
	}

	/** The event of that type in the database, or null. */
	private static SmartWatchEvent stored(SmartWatchEventType type)
	{
		List<SmartWatchEvent> events = Main.getSWDatabase().get();
		for(int i = 0; events != null && i < events.size(); i++)
		{
			if(events.get(i).getEventType() == type)
			{
				return events.get(i);
			}
		}
		return null;
	}
}
