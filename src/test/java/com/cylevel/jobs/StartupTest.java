package com.cylevel.jobs;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.TextView;

import com.cylevel.R;
import com.cylevel.smartwatch.Main;
import com.cylevel.smartwatch.communication.SWServerManager;
import com.cylevel.smartwatch.core.SmartWatchService;
import com.cylevel.smartwatch.guiengine.MainActivity;
import com.cylevel.smartwatch.guiengine.ServerCommErrorDialog;
import com.cylevel.smartwatch.guiengine.contact.ContactFragment;
import com.cylevel.smartwatch.guiengine.events.EventsFragment;
import com.cylevel.smartwatch.guiengine.firsttimelaunch.WellcomeDialog;
import com.cylevel.smartwatch.guiengine.help.HelpFragment;
import com.cylevel.smartwatch.guiengine.home.HomeFragment;
import com.cylevel.smartwatch.guiengine.mymeds.MyMedsFragment;
import com.cylevel.smartwatch.guiengine.settings.SettingsFragment;
import com.cylevel.smartwatch.utilities.HeartBeatBroadcastReceiver;
import com.cylevel.testing.AppTest;
import com.cylevel.utilities.SWLog;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;

import stubs.WatchStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Area A (app lifecycle and infrastructure), MainActivity's screens, the assets and the server token. */
public class StartupTest extends AppTest
{
	private static final String MAC = "AA:BB:CC:DD:EE:01";

	@Rule
	public final TestName test = new TestName();

	/** The server-failure test runs with the stand-in never started, so no try of the token thread can reach it. */
	@Before
	@Override
	public void startServer() throws Exception
	{
		if(!test.getMethodName().equals("noServerGivesServerCommErrorDialog"))
		{
			super.startServer();
		}
	}

	@After
	@Override
	public void stopServer()
	{
		if(server != null)
		{
			super.stopServer();
		}
	}

	/** True when no thread of the app's start (Main's token and service threads, also those of earlier tests) still runs. */
	private static boolean startThreadsOver()
	{
		for(StackTraceElement[] stack : Thread.getAllStackTraces().values())
		{
			for(StackTraceElement frame : stack)
			{
				if(frame.getClassName().startsWith(Main.class.getName() + "$"))
				{
					return false;
				}
			}
		}
		return true;
	}

	private static File ext(String path)
	{
		return new File(Environment.getExternalStorageDirectory(), path);
	}

	private static String read(File file) throws Exception
	{
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	private static SharedPreferences prefs()
	{
		return app().getSharedPreferences(Main.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	private static ShadowApplication shadowApp()
	{
		return shadowOf((Application) app());
	}

	/** The HeartBeat alarms scheduled, by PendingIntent request code. */
	private static ScheduledAlarm heartBeat(int requestCode)
	{
		for(ScheduledAlarm alarm : shadowOf(app().getSystemService(AlarmManager.class)).getScheduledAlarms())
		{
			Intent intent = shadowOf(alarm.operation).getSavedIntent();
			if(HeartBeatBroadcastReceiver.class.getName().equals(intent.getComponent().getClassName())
					&& shadowOf(alarm.operation).getRequestCode() == requestCode)
			{
				return alarm;
			}
		}
		return null;
	}

	private <T> T dialog(Class<T> type)
	{
		for(Fragment f : activity.getSupportFragmentManager().getFragments())
		{
			if(type.isInstance(f))
			{
				return type.cast(f);
			}
		}
		return null;
	}

	@Test
	public void appStartCopiesConfigAndSetsUp() throws Exception
	{
		// Job 1 and the config.txt asset: copied to the app's own folder; controller, launcher shortcut, daily check, event DB copied from the assets.
		assertTrue(read(new File(app().getFilesDir(), "config.txt")).contains("server_domain_name=127.0.0.1:8080"));
		// A config.txt that another app writes on the SD card names no server.
		Files.write(ext(".swL/config.txt").toPath(), "[GENERAL_SETTINGS]\nserver_domain_name=elsewhere.example\n".getBytes(StandardCharsets.UTF_8));
		Method readConfigFile = Main.class.getDeclaredMethod("readConfigFile");
		readConfigFile.setAccessible(true);
		readConfigFile.invoke(main());
		Field serverDomain = SWServerManager.class.getDeclaredField("SERVER_DOMAIN");
		serverDomain.setAccessible(true);
		assertEquals("127.0.0.1:8080", serverDomain.get(null));
		assertNotNull(Main.getBTController());
		boolean shortcut = false;
		for(Intent intent : shadowApp().getBroadcastIntents())
		{
			shortcut |= "com.android.launcher.action.INSTALL_SHORTCUT".equals(intent.getAction())
					&& MainActivity.class.getName().equals(((Intent) intent.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).getComponent().getClassName());
		}
		assertTrue(shortcut);
		assertEquals(AlarmManager.INTERVAL_DAY, heartBeat(1).getIntervalMs());
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app().getDatabasePath("SWEventDB.sql").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		assertEquals(1, DatabaseUtils.queryNumEntries(db, "sqlite_master", "name='SWEvent'"));
		db.close();
	}

	@Test
	public void tokenFromServerNamedInConfigArmsCheckAndKeepsDailyCheck()
	{
		// Job 7: the token thread reaches the stand-in server named in config.txt; success arms the one-shot HeartBeat check (code 0)
		// and the daily check (code 1) stays scheduled beside it.
		startApp();
		assertTrue(waitFor(() -> heartBeat(0) != null, 15000));
		assertNotNull(SWServerManager.getInstance().getReceivedTokenString());
		assertEquals(0, heartBeat(0).getIntervalMs());
		assertEquals(AlarmManager.INTERVAL_DAY, heartBeat(1).getIntervalMs());
		assertNull(dialog(ServerCommErrorDialog.class));
	}

	@Test
	public void noServerGivesServerCommErrorDialog()
	{
		// Job 7 failure, job 59: after 7 tries (about 7 s of real time) the dialog shows; its OK would kill the process, so it stays.
		startApp();
		assertTrue(waitFor(StartupTest::startThreadsOver, 30000));
		idle(100);
		ServerCommErrorDialog error = dialog(ServerCommErrorDialog.class);
		assertEquals("Unable to connect to Smart Monitor server; please try again later.",
				((TextView) error.getView().findViewById(R.id.error_dialog_message)).getText().toString());
		assertFalse(error.isCancelable());
		assertNull(heartBeat(0));
	}

	@Test
	public void bootStartsMainActivityOnceStorageIsMounted()
	{
		// Job 2.
		app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle(100);
		Intent started = shadowApp().getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle(100);
		assertNull(shadowApp().getNextStartedActivity());
	}

	@Test
	public void keepAliveServiceStartsForegroundAndRestartsItself()
	{
		// Job 3: Main starts the service 5 s (real time) after start; it goes foreground; destroyed, it restarts with MainActivity.
		assertTrue(waitFor(() -> shadowApp().peekNextStartedService() != null, 15000));
		assertEquals(SmartWatchService.class.getName(), shadowApp().getNextStartedService().getComponent().getClassName());
		ServiceController<SmartWatchService> controller = Robolectric.buildService(SmartWatchService.class).create();
		assertNotNull(shadowOf((Service) controller.get()).getLastForegroundNotification());
		controller.destroy();
		assertEquals(SmartWatchService.class.getName(), shadowApp().getNextStartedService().getComponent().getClassName());
		assertEquals(MainActivity.class.getName(), shadowApp().getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void shutdownTellsWatchToDisconnectAndTurnsBluetoothOff() throws Exception
	{
		// Job 4, with a watch connected through the app's own subscription check.
		server.m_u_subscriptions.put(1001, new String[] {"ACTIVE", "Standard"});
		prefs().edit().putString(Main.SHARED_PREFERENCES_5DIGIT_CODE_ + MAC, "12345").commit();
		passFirstLaunch();
		startApp();
		WatchStub watch = new WatchStub((Application) app(), MAC);
		watch.connected();
		assertTrue(watch.runUntil(() -> checkNow() && watchStatus() == 1, 30000));
		assertNull(watch.last(0x5E));
		app().sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
		assertTrue(watch.runUntil(() -> watch.last(0x5E) != null, 5000));
		assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
	}

	@Test
	public void bluetoothTurnedOffIsTurnedOnAgain()
	{
		// Job 5.
		startApp();
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		assertTrue(adapter.isEnabled());
		adapter.disable();
		app().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
		idle(100);
		assertTrue(adapter.isEnabled());
	}

	@Test
	public void settingsRestoredFromSdAndSavedBack() throws Exception
	{
		// Job 6 and its joins: the restore at start keeps the five-digit code and the could-not-check counter; every save rewrites the file.
		Files.write(ext(".swL/.settings.txt").toPath(), ("SDCARD_FILE_VERSION=1.0\nCOULD_NOT_CHECK_SUBSCRIPTION_CNT=3\n"
				+ "LAST_SUBSCRIPTION_COULD_NOT_CHECK_DATE=1700000000000\n5DIGIT_CODE_" + MAC + "=12345\nNAME=Ann\nMEDICAL_ID=1001\n"
				+ "SENSITIVITY=42\nCONTACT=Bob,5551234,1,0,Family,,,,,,,0").getBytes(StandardCharsets.UTF_8));
		main().reloadSettingsFromFileInMemory();
		Main.getCyleVelSettings().retreiveSettings();
		SharedPreferences prefs = prefs();
		assertEquals("12345", prefs.getString(Main.SHARED_PREFERENCES_5DIGIT_CODE_ + MAC, ""));
		assertEquals("3", prefs.getString(Main.SHARED_PREFERENCES_COULD_NOT_CHECK_SUBSCRIPTION_CNT, ""));
		assertEquals("1700000000000", prefs.getString(Main.SHARED_PREFERENCES_LAST_SUBSCRIPTION_COULD_NOT_CHECK_DATE, ""));
		assertEquals("1001", prefs.getString(Main.SHARED_PREFERENCES_WATCHNALERT_MEDICALID, ""));
		assertEquals("5", prefs.getString(Main.SHARED_PREFERENCES_WATCHNALERT_SENSITIVITY, ""));
		assertEquals("5551234", prefs.getString(Main.SHARED_PREFERENCES_CONTACT_NUMBER + "_0", ""));
		assertEquals(1, prefs.getInt(Main.SHARED_PREF_ADDITIONALCONTACT_RECORDS_COUNT, 0));

		passFirstLaunch();
		startApp();
		shadowOf(activity).clickMenuItem(R.id.menu_settings);
		EditText name = (EditText) activity.findViewById(R.id.profileName);
		assertEquals("Ann", name.getText().toString());
		name.setText("Eve");
		activity.findViewById(R.id.save_profile_settings).performClick();
		String file = read(ext(".swL/.settings.txt"));
		assertTrue(file.contains("\nNAME=Eve\n"));
		assertTrue(file.contains("\n5DIGIT_CODE_" + MAC + "=12345"));
		assertTrue(file.contains("\nCOULD_NOT_CHECK_SUBSCRIPTION_CNT=3\n"));
		assertTrue(file.contains("\nCONTACT=Bob,5551234,1,0,"));
	}

	@Test
	public void contactNumberWithPlusDoesNotStopTheRestore() throws Exception
	{
		// A kept number such as +15551234 is compared as text, not as a pattern, so the lines after it are restored too.
		prefs().edit().putString(Main.SHARED_PREFERENCES_CONTACT_NUMBER + "_0", "+15551234").commit();
		Files.write(ext(".swL/.settings.txt").toPath(), ("SDCARD_FILE_VERSION=1.0\nCONTACT=Bob,+15551234,1,0,Family,,,,,,,0\nNAME=Ann\n")
				.getBytes(StandardCharsets.UTF_8));
		main().reloadSettingsFromFileInMemory();
		assertEquals("Ann", prefs().getString(Main.SHARED_PREFERENCES_WATCHNALERT_NAME, ""));
	}

	@Test
	public void logEntriesGoToTheDailyFileOnSd() throws Exception
	{
		// Job 8: every level lands in CyleVel/SWLogs/SWLogs_yyyy_MM_dd.txt, escaped; nothing is written while storage is unmounted.
		SWLog.e("T1 a;b");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		SWLog.a("T1 dropped");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		StringBuilder logs = new StringBuilder();
		for(File file : ext("CyleVel/SWLogs").listFiles())
		{
			assertTrue(file.getName().matches("SWLogs_\\d{4}_\\d\\d_\\d\\d\\.txt"));
			logs.append(read(file));
		}
		assertTrue(logs.toString().matches("(?s).*\\[\\d{4}(_\\d\\d){5}\\] \\[A\\] -------Main : onCreate : Application Started-------\n.*"));
		assertTrue(logs.toString().contains("] [E] T1 a\\;b\n"));
		assertFalse(logs.toString().contains("T1 dropped"));
	}

	@Test
	public void mainActivityStartsAtHomeAndSwitchesScreens()
	{
		// Issue 8: fresh install -> HOME and the welcome dialog; after the first launch -> HOME alone; tabs and menu items.
		Main.m_b_checkFirstLaunch = true;
		startApp();
		assertTrue(fragment(null) instanceof HomeFragment);
		assertNotNull(dialog(WellcomeDialog.class));
		passFirstLaunch();
		startApp();
		assertTrue(fragment(null) instanceof HomeFragment);
		assertNull(dialog(WellcomeDialog.class));
		int[] tabs = {R.id.medsTab, R.id.contactTab, R.id.eventTab, R.id.homeTab};
		Class<?>[] screens = {MyMedsFragment.class, ContactFragment.class, EventsFragment.class, HomeFragment.class};
		for(int i = 0; i < tabs.length; i++)
		{
			activity.findViewById(tabs[i]).performClick();
			assertEquals(screens[i], fragment(null).getClass());
		}
		shadowOf(activity).clickMenuItem(R.id.menu_help);
		assertEquals(HelpFragment.class, fragment(null).getClass());
		shadowOf(activity).clickMenuItem(R.id.menu_settings);
		assertEquals(SettingsFragment.class, fragment(null).getClass());
	}

	@Test
	public void fullManualHandsThePdfAssetToAViewer() throws Exception
	{
		// Issue 10: the help screen copies USER_MANUAL.pdf from the assets to /.swL and asks for a PDF viewer.
		passFirstLaunch();
		startApp();
		shadowOf(activity).clickMenuItem(R.id.menu_help);
		activity.findViewById(R.id.help_full_user_manual_button).performClick();
		assertTrue(read(ext(".swL/USER_MANUAL.pdf")).startsWith("%PDF"));
		Intent viewer = shadowApp().getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, viewer.getAction());
		assertEquals("application/pdf", viewer.getType());
		assertEquals(ext(".swL/USER_MANUAL.pdf").getAbsolutePath(), viewer.getData().getPath());
	}
}
