package com.cylevel.jobs;

import android.app.AlarmManager;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;

import com.cylevel.R;
import com.cylevel.communication.SWCommunication;
import com.cylevel.core.Core;
import com.cylevel.core.SmartWatch;
import com.cylevel.smartwatch.Main;
import com.cylevel.smartwatch.communication.SWServerManager;
import com.cylevel.smartwatch.core.ContactSettings;
import com.cylevel.smartwatch.core.FiveDigitCodeStore;
import com.cylevel.smartwatch.guiengine.CountdownDialog;
import com.cylevel.smartwatch.guiengine.SubscriptionErrorDialog;
import com.cylevel.smartwatch.guiengine.home.BatteryDialog;
import com.cylevel.smartwatch.guiengine.home.ConnectFragment;
import com.cylevel.smartwatch.guiengine.home.ConnectionStatusDialog;
import com.cylevel.smartwatch.guiengine.home.ConnectionTestDialog;
import com.cylevel.smartwatch.guiengine.home.ConnectionTestResponseDialog;
import com.cylevel.smartwatch.guiengine.home.FiveDigitCodeDialog;
import com.cylevel.smartwatch.guiengine.settings.DisconnectWarningDialog;
import com.cylevel.smartwatch.utilities.PingAlarmReceiver;
import com.cylevel.smartwatch.utilities.PingResponseAlarmReceiver;
import com.cylevel.testing.Alarms;
import com.cylevel.testing.AppTest;
import com.cylevel.testing.ShadowSmsRadio;
import com.getpebble.android.kit.Constants;
import com.getpebble.android.kit.util.PebbleDictionary;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowToast;

import stubs.WatchStub;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Area B, jobs 9-20: the watch connection, played by WatchStub, from the app's own start. */
public class WatchConnectionTest extends AppTest
{
	private static final String MAC = "AA:BB:CC:DD:EE:01";
	private static final String PHONE = "+15551230001";

	/** Job 9: the watch app stays silent after START; the 10 s launch timer sends the handshake, and the chain runs to status 1. */
	@Test
	public void autoConnectHandshakesAfterTheLaunchTimer() throws Exception
	{
		WatchStub watch = paidWatch();
		watch.m_b_on = false;
		watch.pump();
		watch.m_b_on = true;
		long left = runTimer(SWCommunication.getInstance(), "m_t_startHandshakeOnWatchAppLaunchTimer");
		assertTrue(left > 0 && left <= 10000);
		connect(watch);

		assertArrayEquals(new byte[] {1, 6, 0x61, 0, 0x4D, 0x39, 0x17, 0x03}, sentOnWire(0x61));
		StringBuilder codes = new StringBuilder();
		for(byte[] packet : watch.received())
		{
			codes.append(String.format("%02X ", packet[2]));
		}
		assertTrue(codes.toString(), codes.substring(codes.indexOf("61")).startsWith("61 70 66 26"));
		assertEquals(WatchStub.VERSION, Main.getCyleVelSettings().getWatchNAlertSettings().getWatchFirmwareVersion());
		assertEquals(1, Core.getInstance().getConnectionStatus());
	}

	/** Job 10 (issue 11): no stored code → FiveDigitCodeDialog; a wrong code asks again; unpaid → refused with SubscriptionErrorDialog; paid → connects. */
	@Test
	public void activationCodeThenSubscriptionGate() throws Exception
	{
		passFirstLaunch();
		startApp();
		WatchStub watch = new WatchStub(main(), MAC);
		assertTrue(waitFor(WatchConnectionTest::hasToken, 20000));
		assertTrue(watch.runUntil(() -> heartBeat(false) != null && sawWatch(), 10000));
		fire(heartBeat(false));
		assertTrue(waitFor(() -> shown(FiveDigitCodeDialog.class) != null, 10000));

		enterCode("aabbccddee01", "11111");
		assertTrue(waitFor(() -> shownTexts(FiveDigitCodeDialog.class).contains("Incorrect Activation code."), 10000));
		enterCode("aabbccddee01", "12345");
		assertTrue(waitFor(() -> shown(SubscriptionErrorDialog.class) != null, 10000));
		assertEquals("No paid subscription for this account. Please contact Smart Monitor support.",
				texts(shown(SubscriptionErrorDialog.class).getView()).split("\n")[0]);
		assertTrue(watch.runUntil(() -> watch.last(0x5A) != null, 10000));
		assertEquals("AABBCCDDEE01", new String(watch.last(0x5A), 4, 12));
		assertEquals("12345", FiveDigitCodeStore.retreive5digitCode(MAC));
		assertNull(watch.last(0x70));
		assertEquals(0, watchStatus());

		server.m_u_subscriptions.put(1001, new String[] {"ACTIVE", "Gold"});
		watch.connected();
		assertTrue(watch.runUntil(() -> heartBeat(false) != null, 10000));
		fire(heartBeat(false));
		assertTrue(watch.runUntil(() -> watchStatus() == 1, 10000));
		assertNull(shown(FiveDigitCodeDialog.class));
	}

	/** Job 11: the daily 09:00 check survives the one-shot checks; a lapsed subscription then disconnects the watch. */
	@Test
	public void dailyRecheckDisconnectsALapsedSubscription() throws Exception
	{
		WatchStub watch = connect(paidWatch());
		ScheduledAlarm daily = heartBeat(true);
		assertEquals(AlarmManager.INTERVAL_DAY, daily.getIntervalMs());
		Calendar at = Calendar.getInstance();
		at.add(Calendar.SECOND, (int) ((daily.getTriggerAtMs() - SystemClock.elapsedRealtime()) / 1000) + 30);
		assertEquals("9:00", at.get(Calendar.HOUR_OF_DAY) + ":" + String.format("%02d", at.get(Calendar.MINUTE)));

		server.m_u_subscriptions.clear();
		fire(daily);
		assertTrue(watch.runUntil(() -> shown(SubscriptionErrorDialog.class) != null && watch.last(0x5E) != null, 10000));
		assertEquals(0, watchStatus());
		assertTrue(shownTexts(SubscriptionErrorDialog.class).contains(
				"No paid subscription for this account. Hence Smart Watch is disconnected. Please contact Smart Monitor support."));
	}

	/** Job 12: HOME shows "connected TO …", and ConnectionStatusDialog tells connect and disconnect. */
	@Test
	public void connectionStatusShowsOnHomeAndInDialog() throws Exception
	{
		WatchStub watch = connect(paidWatch());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.home_ConnectedContainer).getVisibility());
		assertEquals("TO SmartWatch 01", texts(activity.findViewById(R.id.home_connected_device_name)).trim());
		assertTrue(shownTexts(ConnectionStatusDialog.class).contains("Your Smart Watch " + MAC + " is connected"));

		watch.disconnected();
		idle(100);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.home_DisconnectedContainer).getVisibility());
		assertTrue(shownTexts(ConnectionStatusDialog.class).contains("Your Smart Watch " + MAC + " is disconnected"));
		reconnect(watch);
	}

	/** Job 13: an answered ping keeps the battery level; two missed pings disconnect and relaunch the watch app. */
	@Test
	public void missedPingsDisconnectAndRelaunch() throws Exception
	{
		WatchStub watch = connect(paidWatch());
		watch.setBattery(64);
		Alarms.fire(PingAlarmReceiver.class);
		assertTrue(watch.runUntil(() -> Main.getBTController().isLastPingResponseReceived(), 10000));
		assertEquals(64, Main.getBTController().getWatchBatteryLevel());
		Alarms.fire(PingResponseAlarmReceiver.class);
		idle(100);

		watch.m_b_on = false;
		for(int miss = 1; miss <= 2; miss++)
		{
			assertEquals(1, watchStatus());
			Alarms.fire(PingAlarmReceiver.class);
			idle(100);
			assertEquals(1, Alarms.fire(PingResponseAlarmReceiver.class));
			idle(100);
		}
		assertEquals(0, watchStatus());
		watch.m_b_on = true;
		assertTrue(watch.runUntil(() -> watchStatus() == 1, 10000));
		assertNotNull(watch.last(0x5E));
	}

	/** Job 14: the SMS after 2 min disconnected; its java.util.Timer counts real time, so the test runs the scheduled task itself. */
	@Test
	public void watchDisconnectedTwoMinutesSendsSms() throws Exception
	{
		WatchStub watch = connect(paidWatch());
		smsContact();
		Main.getCyleVelSettings().getWatchNAlertSettings().setEnableWatchDisconnectedMoreThan2MinSms(true);
		watch.disconnected();
		idle(100);
		assertFalse(sms().contains("disconnected more than 2 minutes"));

		assertTrue(runTimer(Main.getBTController(), "m_t_watchDisconnectFor2MinTimer") > 110000);
		assertTrue(waitFor(() -> sms().contains(PHONE + ": SmartWatch is disconnected more than 2 minutes. Please check watch."), 10000));
		reconnect(watch);
	}

	/** Job 15: Settings › Smartwatch save sends the new sensitivity to the connected watch (SET_ALGO_INFO 0x66). */
	@Test
	public void savedSettingsReachTheWatch() throws Exception
	{
		WatchStub watch = connect(paidWatch());
		smartwatchSettings();
		((SeekBar) activity.findViewById(R.id.smartwatch_settings_sensivity)).setProgress(2);
		int sent = watch.received().size();
		activity.findViewById(R.id.smartwatch_settings_save).performClick();
		assertTrue(watch.runUntil(() -> watch.received().size() > sent, 10000));
		assertEquals(0x66, watch.received().get(sent)[2]);
		assertEquals(3, watch.received().get(sent)[4]);
		assertEquals(3, Main.getCyleVelSettings().getWatchNAlertSettings().getSensitivity());
	}

	/** Job 16: scanning is a no-op in the library, so the connect screen (which nothing opens) shows "scan failed". */
	@Test
	public void scanFailsWithAToast() throws Exception
	{
		passFirstLaunch();
		startApp();
		activity.getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, new ConnectFragment()).commitNow();
		assertEquals("Could not start scanning.", ShadowToast.getTextOfLatestToast());
		activity.findViewById(R.id.connect_start_scan).performClick();
		assertEquals(2, ShadowToast.shownToastCount());
	}

	/** Job 17: Settings › Smartwatch › disconnect, OK → the watch gets DisconnectWatch 0x5E and the row hides. */
	@Test
	public void manualDisconnectTellsTheWatch() throws Exception
	{
		WatchStub watch = connect(paidWatch());
		smartwatchSettings();
		View row = activity.findViewById(R.id.smartwatch_settings_disconnect);
		row.performClick();
		shown(DisconnectWarningDialog.class).getView().findViewById(R.id.warning_dialog_ok).performClick();
		assertTrue(watch.runUntil(() -> watch.last(0x5E) != null, 10000));
		assertEquals(0, watchStatus());
		assertTrue(Main.m_b_watchManuallyDisconnected);
		assertEquals(View.GONE, row.getVisibility());
		assertNull(shown(DisconnectWarningDialog.class));
	}

	/** Job 18: the battery icon pings the watch; BatteryDialog shows its level, or the low-battery text. */
	@Test
	public void batteryIconShowsTheWatchLevel() throws Exception
	{
		WatchStub watch = connect(paidWatch());
		watch.setBattery(42);
		activity.findViewById(R.id.home_BateryStatus).performClick();
		assertTrue(watch.runUntil(() -> shown(BatteryDialog.class) != null, 10000));
		assertTrue(shownTexts(BatteryDialog.class), shownTexts(BatteryDialog.class).contains("SmartWatch 01:\nBattery charge:\n42%"));
		shown(BatteryDialog.class).getView().findViewById(android.R.id.button1).performClick();

		watch.setBattery(8);
		activity.findViewById(R.id.home_BateryStatus).performClick();
		assertTrue(watch.runUntil(() -> shown(BatteryDialog.class) != null, 10000));
		assertTrue(shownTexts(BatteryDialog.class).contains("SmartWatch 01 battery is low. Please charge it."));
	}

	/** Job 19: connection test, abnormal then emergency: the result dialog reports the event, which goes out as a Test event. */
	@Test
	public void connectionTestReportsTheTestEvent() throws Exception
	{
		WatchStub watch = connect(paidWatch());
		smsContact();
		int[][] tests = {{R.id.abnormal, 0}, {R.id.emergency, 2}};
		for(int[] test : tests)
		{
			activity.findViewById(R.id.home_ConnectionStatus).performClick();
			shown(ConnectionTestDialog.class).getView().findViewById(test[0]).performClick();
			assertNotNull(shown(CountdownDialog.class));
			int details = watch.received().size();
			watch.sendEvent(test[1], 5 + test[1], 0);
			// and the phone asks for the event's data (GetEventDetails, after its 1 s timer)
			assertTrue(watch.runUntil(() -> shown(ConnectionTestResponseDialog.class) != null && watch.received().size() > details, 10000));
			assertTrue(shownTexts(ConnectionTestResponseDialog.class).contains("Test event received. The connection works."));
			shown(ConnectionTestResponseDialog.class).getView().findViewById(R.id.connection_response_dialog_ok).performClick();
		}
		assertTrue(waitFor(() -> sms().contains(PHONE + ": Test Abnormal Motion.") && sms().contains(PHONE + ": Test Emergency."), 10000));
	}

	/** Job 20: watch low battery (dialog, DB row, SMS when enabled) and accelerometer failure (dialog). */
	@Test
	public void watchLowBatteryAndAccelerometerFailure() throws Exception
	{
		WatchStub watch = connect(paidWatch());
		smsContact();
		Main.getCyleVelSettings().getWatchNAlertSettings().setEnableWatchLowBatterySms(true);
		watch.sendEvent(5, 9, 0);
		assertTrue(watch.runUntil(() -> Main.getSWDatabase().search(Main.SmartWatchEventType.WatchLowBattery) != null, 10000));
		assertTrue(shownTexts(ConnectionStatusDialog.class).contains("Watch battery is low. Please charge the watch."));
		assertTrue(waitFor(() -> sms().contains(PHONE + ": Watch Low Battery."), 10000));

		watch.sendEvent(11, 10, 0);
		assertTrue(watch.runUntil(() -> shownTexts(ConnectionStatusDialog.class).contains("Watch motion sensor failed. Restart the watch."), 10000));
	}

	/** The watch of a paid account whose activation code is stored; not answering yet. */
	private WatchStub paidWatch()
	{
		server.m_u_subscriptions.put(1001, new String[] {"ACTIVE", "Gold"});
		FiveDigitCodeStore.save5digitCode(MAC, "12345");
		passFirstLaunch();
		return new WatchStub(main(), MAC);
	}

	/** Starts the app and connects the watch: its handshake (96, MAC not validated → 301), the server check, the handshake chain to status 1. */
	private WatchStub connect(WatchStub watch) throws Exception
	{
		startApp();
		assertTrue(waitFor(WatchConnectionTest::hasToken, 20000));
		assertTrue(watch.runUntil(() -> watchStatus() == 0 && sawWatch(), 10000));
		fire(heartBeat(false));
		assertTrue(watch.runUntil(() -> watchStatus() == 1, 10000));
		return watch;
	}

	/** The Pebble app reports the watch back; the phone relaunches the watch app, which offers the handshake again. */
	private static void reconnect(WatchStub watch) throws Exception
	{
		watch.connected();
		assertTrue(watch.runUntil(() -> watchStatus() == 1, 10000));
	}

	private static boolean hasToken()
	{
		return SWServerManager.getInstance().getReceivedTokenString() != null;
	}

	/** The app's controller knows the watch by its MAC. */
	private static boolean sawWatch()
	{
		SmartWatch watch = Main.getBTController().getCurrentSmartWatch();
		return watch != null && MAC.equals(watch.getSmartWatchAddress());
	}

	/** The connection status the app's controller last got, -1 before any. */
	/** Delivers the alarm as AlarmManager does; a one-shot one is then gone. */
	private static void fire(ScheduledAlarm alarm) throws Exception
	{
		alarm.operation.send(app(), 0, new Intent().putExtra(Intent.EXTRA_ALARM_COUNT, 1));
		if(alarm.getIntervalMs() == 0)
		{
			app().getSystemService(AlarmManager.class).cancel(alarm.operation);
		}
	}

	/**
	 * Runs now the task of the app's java.util.Timer in that field (such timers count real time, which Robolectric
	 * does not drive) and cancels the timer. Returns the ms that were left before it was due, 0 if it had run already.
	 */
	private static long runTimer(Object owner, String field) throws Exception
	{
		Field timerField = owner.getClass().getDeclaredField(field);
		timerField.setAccessible(true);
		Timer timer = (Timer) timerField.get(owner);
		if(timer == null)
		{
			return 0;
		}
		Field queueField = Timer.class.getDeclaredField("queue"); // opened by surefire's --add-opens
		queueField.setAccessible(true);
		Object queue = queueField.get(timer);
		Field tasks = queue.getClass().getDeclaredField("queue");
		tasks.setAccessible(true);
		TimerTask task = ((TimerTask[]) tasks.get(queue))[1];
		long left = task.scheduledExecutionTime() - System.currentTimeMillis();
		timer.cancel();
		task.run();
		return left;
	}

	/** The packet with that command code the phone broadcast, as on the wire (with its CRC). */
	private static byte[] sentOnWire(int code) throws Exception
	{
		for(Intent intent : shadowOf(main()).getBroadcastIntents())
		{
			if(Constants.INTENT_APP_SEND.equals(intent.getAction()))
			{
				byte[] bytes = PebbleDictionary.fromJson(intent.getStringExtra(Constants.MSG_DATA)).getBytes(1);
				if(bytes[2] == (byte) code)
				{
					return bytes;
				}
			}
		}
		return null;
	}

	/** One contact who gets SMS alerts, as the contact screen saves it. */
	private static void smsContact()
	{
		ContactSettings contact = Main.getCyleVelSettings().getContactSettings()[0];
		contact.setContactName("Ann");
		contact.setContactNumber(PHONE);
		contact.setEnableSms(true);
		Main.getCyleVelSettings().setEnteredContactCount(1);
	}

	/** Every SMS sent so far, as "number: text" lines. */
	private static String sms()
	{
		StringBuilder out = new StringBuilder();
		synchronized(ShadowSmsRadio.SENT)
		{
			for(String[] sms : ShadowSmsRadio.SENT)
			{
				out.append(sms[0]).append(": ").append(sms[1]).append('\n');
			}
		}
		return out.toString();
	}

	private void smartwatchSettings()
	{
		shadowOf(activity).clickMenuItem(R.id.menu_settings);
		activity.findViewById(R.id.smartwatchTab).performClick();
		idle(100);
	}

	private void enterCode(String mac, String code)
	{
		View dialog = shown(FiveDigitCodeDialog.class).getView();
		((EditText) dialog.findViewById(R.id.macAddress_edit_text)).setText(mac);
		((EditText) dialog.findViewById(R.id.five_digit_code_edit_text)).setText(code);
		dialog.findViewById(R.id.five_digit_code_ok).performClick();
	}

	/** The last dialog or fragment of the type added anywhere under the activity, or null. */
	private <T extends Fragment> T shown(Class<T> type)
	{
		List<T> all = all(activity.getSupportFragmentManager(), type, new ArrayList<T>());
		return all.isEmpty() ? null : all.get(all.size() - 1);
	}

	/** The texts of all the fragments of the type shown now. */
	private String shownTexts(Class<? extends Fragment> type)
	{
		StringBuilder out = new StringBuilder();
		for(Fragment fragment : all(activity.getSupportFragmentManager(), type, new ArrayList<Fragment>()))
		{
			out.append(texts(fragment.getView()));
		}
		return out.toString();
	}

	@SuppressWarnings("unchecked")
	private static <T> List<T> all(FragmentManager manager, Class<?> type, List<T> found)
	{
		manager.executePendingTransactions();
		for(Fragment fragment : manager.getFragments() == null ? Arrays.<Fragment>asList() : manager.getFragments())
		{
			if(fragment != null && fragment.isAdded())
			{
				if(type.isInstance(fragment))
				{
					found.add((T) fragment);
				}
				all(fragment.getChildFragmentManager(), type, found);
			}
		}
		return found;
	}
}
