package com.cylevel.jobs;

import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylevel.R;
import com.cylevel.smartwatch.Main;
import com.cylevel.smartwatch.communication.SWServerManager;
import com.cylevel.smartwatch.guiengine.AuthenticationDialog;
import com.cylevel.smartwatch.guiengine.SubscriptionErrorDialog;
import com.cylevel.smartwatch.guiengine.contact.ContacEditFragment;
import com.cylevel.smartwatch.guiengine.firsttimelaunch.GettingStarted1Dialog;
import com.cylevel.smartwatch.guiengine.firsttimelaunch.GettingStarted2Dialog;
import com.cylevel.smartwatch.guiengine.firsttimelaunch.GettingStarted3Dialog;
import com.cylevel.smartwatch.guiengine.firsttimelaunch.GettingStarted4Dialog;
import com.cylevel.smartwatch.guiengine.firsttimelaunch.GettingStarted5Dialog;
import com.cylevel.smartwatch.guiengine.firsttimelaunch.GettingStarted6Dialog;
import com.cylevel.smartwatch.guiengine.firsttimelaunch.WellcomeDialog;
import com.cylevel.smartwatch.guiengine.help.HelpFragment;
import com.cylevel.smartwatch.guiengine.help.TroubleshootingFragment;
import com.cylevel.smartwatch.guiengine.help.UserInformationFragment;
import com.cylevel.smartwatch.guiengine.help.UserManualFragment;
import com.cylevel.smartwatch.guiengine.mymeds.MyMedsFragment;
import com.cylevel.testing.AppTest;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubs.WatchStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Area H: first-launch login and getting started, the authentication dialog, patient-ID validation, help and error notices. */
public class AccountAndHelpTest extends AppTest
{
	@After
	public void resetProcessStatics()
	{
		Main.m_b_checkFirstLaunch = true;
		Main.m_s_adminHome = null;
	}

	private <T> T dialog(Class<T> type)
	{
		for(Fragment f : activity.getSupportFragmentManager().getFragments())
		{
			if(type.isInstance(f) && ((DialogFragment) f).getDialog() != null && ((DialogFragment) f).getDialog().isShowing())
			{
				return type.cast(f);
			}
		}
		return null;
	}

	private void click(Object dialog, int id)
	{
		((DialogFragment) dialog).getView().findViewById(id).performClick();
		idle(100);
	}

	/** Waits for the ErrorDialog under the tag, returns its message and closes it with OK. */
	private String errorShown(String tag)
	{
		assertTrue(waitFor(() -> fragment(tag) != null && fragment(tag).getView() != null, 10000));
		String message = text(fragment(tag).getView(), R.id.error_dialog_message);
		click(fragment(tag), R.id.erorr_dialog_ok);
		return message;
	}

	private void startWithToken()
	{
		startApp();
		assertTrue(waitFor(() -> SWServerManager.getInstance().getReceivedTokenString() != null, 15000));
	}

	@Test
	public void firstLaunchLoginThenGettingStarted() throws Exception
	{
		// Job 55: empty fields and a wrong password stop at the dialog; the account in stubs/host/accounts.txt logs in,
		// USER_ID becomes MEDICAL_ID, the user name goes to prefs and SD, the password to neither, then GettingStarted 2..6 and, with no contacts, the contact editor.
		Main.m_b_checkFirstLaunch = true;
		startWithToken();
		WellcomeDialog welcome = dialog(WellcomeDialog.class);
		View view = welcome.getView();
		click(welcome, R.id.first_launch_wellcome_next_button);
		assertEquals(View.VISIBLE, view.findViewById(R.id.first_launch_wellcome_login_username_error_text).getVisibility());
		assertEquals(View.VISIBLE, view.findViewById(R.id.first_launch_wellcome_login_password_error_text).getVisibility());
		((EditText) view.findViewById(R.id.first_launch_login_username)).setText("user@mail.example");
		((EditText) view.findViewById(R.id.first_launch_login_password)).setText("wrong");
		click(welcome, R.id.first_launch_wellcome_next_button);
		assertEquals(activity.getString(R.string.error_authentication_failed), errorShown("error_dialog"));
		((EditText) view.findViewById(R.id.first_launch_login_password)).setText("watch123");
		click(welcome, R.id.first_launch_wellcome_next_button);
		assertTrue(waitFor(() -> dialog(GettingStarted2Dialog.class) != null, 10000));
		assertNull(dialog(WellcomeDialog.class));
		assertEquals("1001", Main.getCyleVelSettings().getWatchNAlertSettings().getMedicalId());
		assertEquals("1001", Main.getSharedPreferences().getString(Main.SHARED_PREFERENCES_WATCHNALERT_MEDICALID, null));
		assertFalse(Main.getSharedPreferences().contains(Main.SHARED_PREFERENCES_LOGIN_PASSWORD));
		String sd = new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), ".swL/.settings.txt").toPath()),
				StandardCharsets.UTF_8);
		assertTrue(sd.contains("\nLOGIN_USER_NAME=user@mail.example\n") && sd.contains("\nLOGIN_PASSWORD=\nMEDICAL_ID=1001\n"));

		Class<?>[] pages = {GettingStarted2Dialog.class, GettingStarted3Dialog.class, GettingStarted4Dialog.class,
				GettingStarted5Dialog.class, GettingStarted6Dialog.class};
		for(Class<?> page : pages)
		{
			click(dialog(page), R.id.gettting_started_next_button);
			assertNull(dialog(page));
		}
		assertTrue(app().getSharedPreferences("first_launch", Context.MODE_PRIVATE).getBoolean("first_launch_pass", false));
		assertTrue(fragment(null) instanceof ContacEditFragment);
	}

	@Test
	public void authenticationDialogOpensMeds()
	{
		// Job 56 (its opener is missing, so the test opens it): the fixed user name with a wrong password gives the
		// failed-login notice; with the right one MEDS opens and the dialog closes.
		passFirstLaunch();
		startWithToken();
		AuthenticationDialog auth = new AuthenticationDialog();
		auth.show(activity.getSupportFragmentManager(), "auth");
		idle(100);
		EditText password = (EditText) auth.getView().findViewById(R.id.password_edit_text);
		password.setText("nope");
		click(auth, R.id.authentication_ok);
		assertEquals(activity.getString(R.string.error_authentication_failed), errorShown("error_dialog"));
		password.setText("watch123");
		click(auth, R.id.authentication_ok);
		assertTrue(waitFor(() -> fragment(null) instanceof MyMedsFragment, 10000));
		assertNull(dialog(AuthenticationDialog.class));
	}

	@Test
	public void patientIdContinueShowsSpinnerThatNeverCloses()
	{
		// Job 57: without an admin home (the config never sets one) a notice; with one, an empty ID marks the field,
		// a typed ID opens the progress dialog, and no validation ever closes it.
		passFirstLaunch();
		startApp();
		View continueButton = activity.findViewById(R.id.continueButton);
		continueButton.performClick();
		assertEquals(activity.getString(R.string.error_admin_id_not_found), errorShown("admin_id_not_found_dialog"));
		Main.m_s_adminHome = "admin";
		continueButton.performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.patient_id_error_text).getVisibility());
		assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		((EditText) activity.findViewById(R.id.patientIdEditText)).setText("P17");
		continueButton.performClick();
		idle(30000);
		Dialog spinner = ShadowDialog.getLatestDialog();
		assertTrue(spinner instanceof ProgressDialog && spinner.isShowing());
	}

	@Test
	public void helpTutorialSearchUserInfoAndTroubleshooting()
	{
		// Job 58 (the full manual's PDF is in StartupTest).
		passFirstLaunch();
		startApp();
		shadowOf(activity).clickMenuItem(R.id.menu_help);
		activity.findViewById(R.id.help_tutorial_guide_button).performClick();
		idle(100);
		GettingStarted1Dialog tutorial = dialog(GettingStarted1Dialog.class);
		click(tutorial, R.id.first_launch_getting_started_close_button);
		assertNull(dialog(GettingStarted1Dialog.class));
		assertTrue(fragment(null) instanceof HelpFragment);

		activity.findViewById(R.id.help_search_button).performClick();
		activity.findViewById(R.id.help_search_button).performClick(); // a second search replaces the results
		LinearLayout list = (LinearLayout) activity.findViewById(R.id.help_search_results_placeholder);
		assertEquals(15, list.getChildCount());
		assertEquals("How to connect the phone to the SmartWatch", ((TextView) list.getChildAt(0)).getText().toString());
		assertEquals(View.GONE, activity.findViewById(R.id.help_user_information_button).getVisibility());

		shadowOf(activity).clickMenuItem(R.id.menu_help);
		activity.findViewById(R.id.help_user_information_button).performClick();
		assertTrue(fragment(null) instanceof UserInformationFragment);
		View info = fragment(null).getView();
		assertEquals("Device ID: NA", text(info, R.id.user_info_device_id));
		assertEquals("User ID: NA", text(info, R.id.user_info_user_id));
		assertEquals("App version: 1.0", text(info, R.id.user_info_android_apk));
		activity.onBackPressed();
		assertTrue(fragment(null) instanceof HelpFragment);

		activity.findViewById(R.id.help_troubleshooting_tips_button).performClick();
		assertTrue(fragment(null) instanceof TroubleshootingFragment);
		activity.findViewById(R.id.help_full_user_manual_button).performClick();
		assertTrue(fragment(null) instanceof UserManualFragment);
		assertTrue(texts(fragment(null).getView()).contains("MANUAL SECTION #10\n"));
		activity.findViewById(R.id.topic_closed_button).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.topic_text).getVisibility());
	}

	@Test
	public void subscriptionCheckRefusalShowsNotice() throws Exception
	{
		// Job 59: a watch whose device the server reports inactive is refused at the subscription check with SubscriptionErrorDialog
		// (the ServerCommErrorDialog of a failed token is in StartupTest).
		String mac = "AA:BB:CC:DD:EE:02";
		app().getSharedPreferences(Main.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
				.putString(Main.SHARED_PREFERENCES_5DIGIT_CODE_ + mac, "54321").commit();
		passFirstLaunch();
		startApp();
		WatchStub watch = new WatchStub((Application) app(), mac);
		watch.connected();
		assertTrue(watch.runUntil(() -> checkNow() && dialog(SubscriptionErrorDialog.class) != null, 30000));
		assertEquals("Device is not in Active state! Please contact CyleVel support.",
				text(dialog(SubscriptionErrorDialog.class).getView(), R.id.error_dialog_message));
		assertNotEquals(1, Main.getBTController().getCurrentSmartWatch().getConnStatus());
	}
}
