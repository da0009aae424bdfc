package com.cylevel.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cylevel.R;
import com.cylevel.smartwatch.Main;
import com.cylevel.smartwatch.core.SubscriptionManager;
import com.cylevel.smartwatch.core.SubscriptionManager.SUBSCRIPTION_TYPE;
import com.cylevel.smartwatch.guiengine.settings.FeaturesSettingsFragment;
import com.cylevel.smartwatch.guiengine.settings.ProfileSettingFragment;
import com.cylevel.smartwatch.guiengine.settings.SettingsErrorDialog;
import com.cylevel.smartwatch.guiengine.settings.SettingsFragment;
import com.cylevel.smartwatch.guiengine.settings.SmartwatchSettingsFragment;
import com.cylevel.testing.AppTest;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import stubs.WatchStub;

/** Area G: settings (jobs 50-54), and the manual disconnect from settings (job 17, B13 / B45). */
public class SettingsTest extends AppTest
{
	private static final String MAC = "AA:BB:CC:DD:EE:01";
	private static final String TONE = "content://media/internal/audio/media/7";
	private SettingsFragment m_u_settings;

	@Test
	public void job50_tabs()
	{
		openSettings();
		assertTrue(tab() instanceof ProfileSettingFragment);
		click(m_u_settings, R.id.featuresTab);
		assertTrue(tab() instanceof FeaturesSettingsFragment);
		click(m_u_settings, R.id.smartwatchTab);
		assertTrue(tab() instanceof SmartwatchSettingsFragment);
		click(m_u_settings, R.id.profileTab);
		assertTrue(tab() instanceof ProfileSettingFragment);
	}

	@Test
	public void job51_profileTabSavesToPrefsAndSdCard() throws Exception
	{
		openSettings();
		Fragment profile = tab();
		// A blank name is refused
		type(profile, R.id.profileName, "  ");
		click(profile, R.id.save_profile_settings);
		assertEquals(app().getString(R.string.error_settings_fill_profile_name), error(dialog("setting_error_dialog")));
		assertNull(prefs().getString(Main.SHARED_PREFERENCES_WATCHNALERT_NAME, null));

		type(profile, R.id.profileName, "Ann Lee");
		click(profile, R.id.lowBatterySMS);
		click(profile, R.id.save_profile_settings);
		assertEquals("Ann Lee", prefs().getString(Main.SHARED_PREFERENCES_WATCHNALERT_NAME, null));
		assertTrue(prefs().getBoolean(Main.SHARED_PREFERENCES_WATCHNALERT_ENABLE_WATCH_LOW_BATTERY_SMS, false));
		assertTrue(sdFile().contains("\nNAME=Ann Lee\n"));
		assertTrue(sdFile().contains("\nSEND_WATCH_LOW_BATTERY_SMS=1\n"));
		assertEquals("Saved", savedToast());
	}

	@Test
	public void job52_featuresTab() throws Exception
	{
		alarmTone();
		openSettings();
		click(m_u_settings, R.id.featuresTab);
		Fragment features = tab();

		// Help button: off after the warning's OK, on again at once
		click(features, R.id.features_helpBtn);
		dialog("help_dialog").getView().findViewById(R.id.warning_dialog_ok).performClick();
		idle(200);
		assertTrue(prefs().getBoolean(Main.SHARED_PREFERENCES_WATCHNALERT_DISABLE_EMERGENCY_BUTTON, false));
		assertTrue(sdFile().contains("\nDISABLE_WATCH_HELP_BUTTON=1\n"));
		click(features, R.id.features_helpBtn);
		assertNull(dialog("help_dialog"));
		assertFalse(prefs().getBoolean(Main.SHARED_PREFERENCES_WATCHNALERT_DISABLE_EMERGENCY_BUTTON, true));

		// Audio: 30-120 s
		click(features, R.id.features_audioBtn);
		DialogFragment audio = dialog("audio_dialog");
		type(audio, R.id.audio_dialog_duration_val, "20");
		click(audio, R.id.audio_dialog_ok);
		Fragment shown = null;
		for(Fragment fragment : audio.getFragmentManager().getFragments())
		{
			shown = fragment instanceof SettingsErrorDialog ? fragment : shown;
		}
		assertEquals(app().getString(R.string.audio_dialog_recording_duration_error), error(shown));
		type(audio, R.id.audio_dialog_duration_val, "60");
		click(audio, R.id.audio_dialog_enabled_switch);
		click(audio, R.id.audio_dialog_ok);
		assertEquals("60", prefs().getString(Main.SHARED_PREFERENCES_WATCHNALERT_AUDIO_RECORDING_DURATION, null));
		assertTrue(prefs().getBoolean(Main.SHARED_PREFERENCES_WATCHNALERT_ENABLE_AUDIO_RECORDING, false));

		// Alarm with a ringtone picked from the phone's alarm tones
		click(features, R.id.features_alarmBtn);
		DialogFragment alarm = dialog("alarm_dialog");
		click(alarm, R.id.alarm_dialog_ringtone);
		pick(dialog("alarm_ringtone_dialog"), android.R.id.list, 0);
		assertEquals("Beep", text(alarm, R.id.alarm_dialog_ringtone));
		click(alarm, R.id.alarm_dialog_enabled_switch);
		click(alarm, R.id.alarm_dialog_ok);
		assertEquals(TONE, prefs().getString(Main.SHARED_PREFERENCES_WATCHNALERT_ALARM_RINGTONE_URI, null));
		assertTrue(prefs().getBoolean(Main.SHARED_PREFERENCES_WATCHNALERT_ENABLE_ALARM, false));
		assertTrue(sdFile().contains("\nENABLE_ALARM=1\n"));

		// Snooze: GOLD only (L12)
		click(features, R.id.features_snoozeBtn);
		assertNull(dialog("snooze_dialog"));
		assertEquals("This functionality is supported for 'Gold'/ 'Premium' subscription type.", ShadowToast.getTextOfLatestToast());
		SubscriptionManager.getInstance().setSubscriptionType(SUBSCRIPTION_TYPE.GOLD_PREMIUM);
		click(features, R.id.features_snoozeBtn);
		DialogFragment snooze = dialog("snooze_dialog");
		click(snooze, R.id.snooze_dialog_enabled_switch);
		// The first-time warning (once per process)
		DialogFragment warning = dialog("settings_enable_snooze_dialog");
		if(warning != null)
		{
			click(warning, R.id.warning_dialog_ok);
		}
		click(snooze, R.id.snooze_dialog_ok);
		assertTrue(prefs().getBoolean(Main.SHARED_PREFERENCES_WATCHNALERT_ENABLE_SNOOZE, false));
		assertTrue(sdFile().contains("\nENABLE_SNOOZE=1\n"));
	}

	@Test
	public void job53_smartwatchTabPushesToWatch() throws Exception
	{
		WatchStub watch = connectWatch();
		openSettings();
		click(m_u_settings, R.id.smartwatchTab);
		Fragment tab = tab();
		SeekBar sensitivity = (SeekBar) tab.getView().findViewById(R.id.smartwatch_settings_sensivity);
		SeekBar duration = (SeekBar) tab.getView().findViewById(R.id.smartwatch_settings_duration);
		assertEquals(4, sensitivity.getProgress());

		// A slider moved and let go asks first; Cancel puts it back
		drag(sensitivity, 8);
		click(dialog("sensitivity"), R.id.warning_dialog_cancel);
		assertEquals(4, sensitivity.getProgress());
		drag(sensitivity, 8);
		click(dialog("sensitivity"), R.id.warning_dialog_ok);
		drag(duration, 2);
		click(dialog("duration"), R.id.warning_dialog_ok);
		click(tab, R.id.smartwatch_settings_save);
		assertEquals("9", prefs().getString(Main.SHARED_PREFERENCES_WATCHNALERT_SENSITIVITY, null));
		assertEquals("3", prefs().getString(Main.SHARED_PREFERENCES_WATCHNALERT_DURATION_FOR_ALERTS, null));
		assertTrue(sdFile().contains("\nSENSITIVITY=9\nDURATION_FOR_ALERTS=3\n"));
		assertEquals("Saved", savedToast());
		assertTrue(watch.runUntil(() -> watch.last(0x66) != null && watch.last(0x66)[4] == 9 && watch.last(0x66)[6] == 3, 5000));

		// Reset: defaults 5 / 7, sliders follow
		click(tab, R.id.smartwatch_settings_reset);
		click(dialog("settings_reset_dialog"), R.id.warning_dialog_ok);
		assertEquals("5", prefs().getString(Main.SHARED_PREFERENCES_WATCHNALERT_SENSITIVITY, null));
		assertEquals(6, duration.getProgress());
		assertTrue(watch.runUntil(() -> watch.last(0x66)[4] == 5 && watch.last(0x66)[6] == 7, 5000));
		// Core and SWCommunication outlive the test: leave them disconnected
		watch.disconnected();
		idle(100);
	}

	/** Issue 13 (B13 / B45), 18: the disconnect row follows the current watch, then event 103; its warning's OK disconnects a connected watch. */
	@Test
	public void disconnectFromSettings() throws Exception
	{
		openSettings();
		click(m_u_settings, R.id.smartwatchTab);
		View row = tab().getView().findViewById(R.id.smartwatch_settings_disconnect);
		assertEquals(View.GONE, row.getVisibility());

		WatchStub watch = connectWatch();
		assertEquals(View.VISIBLE, row.getVisibility());
		row.performClick();
		idle(200);
		click(dialog("settings_disconnect_watch_dialog"), R.id.warning_dialog_ok);
		assertTrue(watch.runUntil(() -> watch.last(0x5E) != null, 5000));
		assertEquals(0, Main.getBTController().getCurrentSmartWatch().getConnStatus());
		assertEquals(View.GONE, row.getVisibility());
		// An app static that only a later connection clears; leave it as a new process has it
		Main.m_b_watchManuallyDisconnected = false;
	}

	@Test
	public void job54_passwordGate()
	{
		// As the config's NYU section would set them; the fixed user type never reads it (B25)
		Main.m_b_enablePasswordProtection = true;
		Main.m_s_password = "s3cret";
		try
		{
			start();
			DialogFragment gate = passwordDialog();
			type(gate, R.id.password_required_dialog_edit, "wrong");
			click(gate, R.id.password_required_dialog_ok);
			assertFalse(fragment(null) instanceof SettingsFragment);
			assertEquals(app().getString(R.string.security_password_incorrect_warning_msg), error(fragment("setting_error_dialog")));

			gate = passwordDialog();
			type(gate, R.id.password_required_dialog_edit, "s3cret");
			click(gate, R.id.password_required_dialog_ok);
			assertTrue(fragment(null) instanceof SettingsFragment);
		}
		finally
		{
			Main.m_b_enablePasswordProtection = false;
			Main.m_s_password = null;
		}
	}

	private DialogFragment passwordDialog()
	{
		shadowOf(activity).clickMenuItem(R.id.menu_settings);
		idle(200);
		for(Fragment f : activity.getSupportFragmentManager().getFragments())
		{
			if(f instanceof DialogFragment && f.getView() != null && f.getView().findViewById(R.id.password_required_dialog_ok) != null)
			{
				return (DialogFragment) f;
			}
		}
		throw new AssertionError("no password dialog");
	}

	private void start()
	{
		if(activity == null)
		{
			passFirstLaunch();
			startApp();
		}
	}

	private void openSettings()
	{
		start();
		shadowOf(activity).clickMenuItem(R.id.menu_settings);
		idle(200);
		m_u_settings = (SettingsFragment) fragment(null);
	}

	/** The watch stand-in, connected through the app's own subscription check (an active account). */
	private WatchStub connectWatch() throws Exception
	{
		server.m_u_subscriptions.put(1001, new String[] {"ACTIVE", "Standard"});
		prefs().edit().putString(Main.SHARED_PREFERENCES_5DIGIT_CODE_ + MAC, "12345").commit();
		start();
		// The stand-in answers the START the app sent at its start
		WatchStub watch = new WatchStub((Application) app(), MAC);
		assertTrue(watch.runUntil(() -> checkNow() && Main.getBTController().getCurrentSmartWatch() != null
				&& Main.getBTController().getCurrentSmartWatch().getConnStatus() == 1, 20000));
		// The app may run the subscription check twice (token reply and handshake), so a second handshake may still be finishing
		watch.runUntil(() -> false, 1000);
		return watch;
	}

	/** One alarm tone in the phone's media store (title "Beep"), playable. */
	private static void alarmTone()
	{
		ContentProvider media = new ContentProvider()
		{
			public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order)
			{
				MatrixCursor cursor = new MatrixCursor(projection);
				if(uri.toString().startsWith("content://media/internal/audio/media"))
				{
					Object[] row = new Object[projection.length];
					for(int i = 0; i < row.length; i++)
					{
						row[i] = "_id".equals(projection[i]) ? (Object) 7 : "Beep";
					}
					cursor.addRow(row);
				}
				return cursor;
			}

			public boolean onCreate() { return true; }
			public String getType(Uri uri) { return null; }
			public Uri insert(Uri uri, ContentValues values) { return null; }
			public int delete(Uri uri, String selection, String[] args) { return 0; }
			public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
		};
		ProviderInfo info = new ProviderInfo();
		info.authority = "media";
		media.attachInfo(app(), info);
		ShadowContentResolver.registerProviderInternal("media", media);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app(), Uri.parse(TONE)), new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	private static void drag(SeekBar bar, int progress)
	{
		bar.setProgress(progress);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		idle(200);
	}

	private Fragment tab()
	{
		m_u_settings.getChildFragmentManager().executePendingTransactions();
		return m_u_settings.getChildFragmentManager().findFragmentById(R.id.settingsFragmentHolder);
	}

	private DialogFragment dialog(String tag)
	{
		FragmentManager fm = m_u_settings.getChildFragmentManager();
		fm.executePendingTransactions();
		return (DialogFragment) fm.findFragmentByTag(tag);
	}

	/** The message of an error dialog, which is then closed with its OK. */
	private static String error(Fragment dialog)
	{
		String message = text(dialog, R.id.error_dialog_message);
		click(dialog, R.id.erorr_dialog_ok);
		return message;
	}

	private static String savedToast()
	{
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.saving)).getText().toString();
	}

	private static SharedPreferences prefs()
	{
		return Main.getSharedPreferences();
	}

	private static String sdFile() throws Exception
	{
		return new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), ".swL/.settings.txt").toPath()));
	}
}
