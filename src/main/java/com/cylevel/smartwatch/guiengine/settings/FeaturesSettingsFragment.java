/*
 * Shows four watch features (help, audio recording, alarm, snooze) as images that switch between
 * an enabled and a disabled drawable according to the stored watch-and-alert settings. Clicks
 * mostly open dialogs with this fragment as target, and the dialogs report back through
 * onActivityResult, which re-reads the matching setting and redraws its image. Help is the only
 * setting changed here directly: enabling is immediate, disabling waits for
 * HelpDisableWarningDialog, and both paths save the settings, write them to file and push them to
 * the watch over Bluetooth. The fragment registers with the application event notifier in
 * onCreateView and unregisters in onDestroy; event 203 refreshes the snooze image on the UI
 * thread.
 */
package com.cylevel.smartwatch.guiengine.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.cylevel.R;
import com.cylevel.notification.EventNotifier;
import com.cylevel.notification.IEventListener;
import com.cylevel.notification.NotifierFactory;
import com.cylevel.smartwatch.Main;
import com.cylevel.smartwatch.communication.SWBTController;
import com.cylevel.smartwatch.core.SubscriptionManager;
import com.cylevel.smartwatch.core.WatchNAlertSettings;
import com.cylevel.smartwatch.guiengine.utils.FontUtils;
import com.cylevel.utilities.SWLog;
import com.cylevel.notification.ListenerPriority;

public class FeaturesSettingsFragment extends Fragment implements View.OnClickListener,IEventListener{

	/**
	 * Cached copies of the settings that decide which drawable each image shows; helpEnable is the
	 * inverse of the stored emergency-button-disabled flag, and the help click branch reads it to
	 * decide whether it is enabling or disabling.
	 */
	private boolean helpEnable, audioEnable, alarmEnable, snoozeEnable;
	private ImageView help, audio, alarm, snooze;
	/**
	 * Set in onCreateView and cleared in onDestroy, so the listener is unregistered at most once
	 * and onDestroy stays harmless if registration never happened.
	 */
	private EventNotifier appEventNotifier = null;
	private Context context;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.settings_features_tab,
				container, false);

		// Setup runs in one try block, so an exception skips every later step, such as listener
		// registration or the font, yet the inflated view is still returned.
		try {
			
			Main.setCurrentFragmentManager(getFragmentManager());
			context = rootView.getContext();
			rootView.findViewById(R.id.setting_features_wrapper)
					.setBackgroundColor(getResources().getColor(
							R.color.homeCenterBackground));

			help = ((ImageView) rootView.findViewById(R.id.features_helpBtn));
			audio = ((ImageView) rootView.findViewById(R.id.features_audioBtn));
			alarm = ((ImageView) rootView.findViewById(R.id.features_alarmBtn));
			snooze = ((ImageView) rootView
					.findViewById(R.id.features_snoozeBtn));

			help.setOnClickListener(this);
			audio.setOnClickListener(this);
			alarm.setOnClickListener(this);
			snooze.setOnClickListener(this);

			WatchNAlertSettings lWatchNAlertSettings = Main.getCyleVelSettings()
					.getWatchNAlertSettings();
			
			// Inverted on purpose: the store records whether the emergency button is disabled,
			// while the image shows whether help is enabled.
			helpEnable    = !lWatchNAlertSettings.isEmergencyButtonDisabled();
			audioEnable   = lWatchNAlertSettings.isAudioRecordingEnabled();
			alarmEnable   = lWatchNAlertSettings.isAlarmEnabled();
			
			snoozeEnable  = lWatchNAlertSettings.isSnoozeEnabled();
			
			changeState(help, helpEnable, R.drawable.help_screen,R.drawable.help_screen_disabled);
			changeState(audio, audioEnable, R.drawable.audio,R.drawable.audio_recording_disabled);
			changeState(alarm, alarmEnable, R.drawable.alarm,R.drawable.alarm_disabled);
			changeState(snooze, snoozeEnable, R.drawable.snooze,R.drawable.snooze_disabled);
			
			appEventNotifier = NotifierFactory.getInstance().getNotifier(NotifierFactory.APPLICATION_EVENT_NOTIFIER);
			// Registration comes after the image views are assigned, so a later event 203 finds
			// the snooze view already set.
			appEventNotifier.registerListener(FeaturesSettingsFragment.this,ListenerPriority.PRIORITY_HIGH);
			
			// Assumes this fragment is nested in another fragment; if it is attached directly to
			// an activity, getParentFragment() returns null, the exception is logged, and the
			// default font stays.
			FontUtils.setRobotoFont(getParentFragment().getActivity(), rootView);

		} catch (Exception e) {
			SWLog.e("FeaturesSettingsFragment : onCreateView : Exception->"+ e.getMessage());
		}

		return rootView;
	}

	@Override
	public void onClick(View v) {

		try {
			// Fetched on every click, although only the help branch uses it.
			WatchNAlertSettings lWatchNAlertSettings = Main.getCyleVelSettings()
					.getWatchNAlertSettings();

			switch (v.getId()) {

			case R.id.features_helpBtn:
				try {

					// Disabling help needs confirmation: the flag and image do not change here but
					// in onActivityResult, once the dialog answers with DISABLE_HELP_MESSAGE and
					// RESULT_OK.
					if (helpEnable) {
						FragmentTransaction ft          = getFragmentManager().beginTransaction();
						Fragment alertDialogFragment    = getFragmentManager().findFragmentByTag("help_dialog");
						// The tag lookup keeps a second copy of the dialog from being shown when
						// one is already registered under the same tag.
						if (alertDialogFragment == null) {
							HelpDisableWarningDialog dialog = new HelpDisableWarningDialog();															
							dialog.setTargetFragment(FeaturesSettingsFragment.this, HelpDisableWarningDialog.DISABLE_HELP_MESSAGE);
							dialog.show(ft, "help_dialog");
						}
					}else{
						// Re-enabling help takes effect at once, with no dialog.
						helpEnable = true;
						
						// With helpEnable true, this stores false for "emergency button disabled".
						lWatchNAlertSettings.setDisableEmergencyButton(helpEnable ? false : true);
						
						changeState(help, helpEnable, R.drawable.help_screen,R.drawable.help_screen_disabled);

						// Order matters: the settings object is saved, then written to file, then
						// sent to the watch; with no Bluetooth controller the last step is skipped
						// and the change is still kept locally.
						lWatchNAlertSettings.saveSettings();

						Main.saveSettingsFromMemoryTOFile();

						SWBTController bluetoothController = Main.getBTController();

						if (bluetoothController != null) {
							bluetoothController.sendAndVerifyWatchParameters();
						}
					}
				} catch (Exception e) {
					SWLog.e("FeaturesSettingsFragment : onClick : features_helpBtn : Exception->"+ e.getMessage());
				}
				break;
			case R.id.features_audioBtn:
				try {
					SWLog.a("FeaturesSettingsFragment : onClick : features_audioBtn : Build.VERSION.SDK_INT->"+Build.VERSION.SDK_INT);
					// Audio recording is offered only on Jelly Bean or later; older devices get an
					// error dialog, and onActivityResult has no branch for
					// AUDIO_NOT_SUPPORTED_REQUEST, so nothing changes there.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					
						FragmentTransaction ft       = getFragmentManager().beginTransaction();
						Fragment alertDialogFragment = getFragmentManager().findFragmentByTag("audio_dialog");
						if(alertDialogFragment == null){
							AudioDialog audioDialog = new AudioDialog();
							audioDialog.setTargetFragment(FeaturesSettingsFragment.this, AudioDialog.AUDIO_REQUEST);
							audioDialog.show(ft, "audio_dialog");
						}
					
					}else{
					
						FragmentTransaction ft       = getFragmentManager().beginTransaction();
						Fragment alertDialogFragment = getFragmentManager().findFragmentByTag("setting_audio_error_dialog");
						if (alertDialogFragment == null) {
							SettingsErrorDialog dialog = new SettingsErrorDialog();															
							dialog.setTargetFragment(FeaturesSettingsFragment.this, SettingsErrorDialog.AUDIO_NOT_SUPPORTED_REQUEST);
							dialog.show(ft, "setting_audio_error_dialog");
						}
					}
				} catch (Exception e) {
					SWLog.e("FeaturesSettingsFragment : onClick : features_audioBtn : Exception->"+ e.getMessage());
				}
				break;
			case R.id.features_alarmBtn:
				try {					
					// The alarm image changes only when the dialog returns RESULT_OK with
					// ALARM_REQUEST.
					FragmentTransaction ft     = getFragmentManager().beginTransaction();
					Fragment alertDialogFagmnt = getFragmentManager().findFragmentByTag("alarm_dialog");
					if (alertDialogFagmnt == null) {
						AlarmDialog dialog = new AlarmDialog();
						dialog.setTargetFragment(FeaturesSettingsFragment.this, AlarmDialog.ALARM_REQUEST);
						dialog.show(ft, "alarm_dialog");
					}
				} catch (Exception e) {
					SWLog.i("FeaturesSettingsFragment : onClick : features_alarmBtn : Exception->"+ e.getMessage());
				}
				break;
			case R.id.features_snoozeBtn:
				try {					
					// Snooze can be changed only with a GOLD_PREMIUM subscription; any other type
					// gets a long toast and leaves the snooze flag and image unchanged.
					if (SubscriptionManager.getInstance().getSubscriptionType() == SubscriptionManager.SUBSCRIPTION_TYPE.GOLD_PREMIUM) {
						FragmentTransaction ft     = getFragmentManager().beginTransaction();
						Fragment alertDialogFagmnt = getFragmentManager().findFragmentByTag("snooze_dialog");
						if (alertDialogFagmnt == null) {
							SnoozeDialog dialog = new SnoozeDialog();
							dialog.setTargetFragment(FeaturesSettingsFragment.this,32007);
							dialog.show(ft, "snooze_dialog");
						}
					}else{
						Toast.makeText(context,"This functionality is supported for 'Gold'/ 'Premium' subscription type.",1).show();
					}
				} catch (Exception e) {
					SWLog.i("FeaturesSettingsFragment : onClick : features_snoozeBtn : Exception->"+ e.getMessage());
				}
				break;
			}

		} catch (Exception e) {
			SWLog.e("FeaturesSettingsFragment : onClick : Exception->"+ e.getMessage());
		}
	}

	/**
	 * Picks the enabled or disabled drawable for the given image; any failure, such as a null
	 * view, is logged and the image keeps its old drawable.
	 */
	private void changeState(ImageView view, boolean enableStatus,int ENABLE_IMG_VALUE, int DISABLE_IMG_VALUE) {
		try {
			if (enableStatus) {
				view.setImageResource(ENABLE_IMG_VALUE);
			} else {
				view.setImageResource(DISABLE_IMG_VALUE);
			}
		} catch (Exception e) {
			SWLog.e("FeaturesSettingsFragment : changeState : Exception->"+ e.getMessage());
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Dialogs deliver their answers here through their target fragment;
		// HelpDisableWarningDialog calls this method directly. Any result other than RESULT_OK is
		// ignored.
		super.onActivityResult(requestCode, resultCode, data);
		try {
		
			WatchNAlertSettings lWatchNAlertSettings = Main.getCyleVelSettings()
					.getWatchNAlertSettings();
			if (resultCode == Activity.RESULT_OK) {
				// For snooze, alarm and audio the new value is re-read from the settings store,
				// not from the result Intent, so the image follows whatever the dialog saved.
				if (requestCode == SnoozeDialog.SNOOZE_REQUEST) {

					snoozeEnable = lWatchNAlertSettings.isSnoozeEnabled();
					
					changeState(snooze, snoozeEnable,R.drawable.snooze,R.drawable.snooze_disabled);

				}else if (requestCode == HelpDisableWarningDialog.DISABLE_HELP_MESSAGE) {
					
					// Confirmed disable: mirrors the enable path in onClick, so the stored flag
					// becomes true and the same save, file write and Bluetooth send follow.
					helpEnable = false;
					
					lWatchNAlertSettings.setDisableEmergencyButton(helpEnable ? false : true);
					
					changeState(help, helpEnable, R.drawable.help_screen,R.drawable.help_screen_disabled);

					lWatchNAlertSettings.saveSettings();

					Main.saveSettingsFromMemoryTOFile();

					SWBTController bluetoothController = Main.getBTController();

					if (bluetoothController != null) {
						bluetoothController.sendAndVerifyWatchParameters();
					}
				
				} else if (requestCode == AlarmDialog.ALARM_REQUEST) {

					alarmEnable = lWatchNAlertSettings.isAlarmEnabled();

					changeState(alarm, alarmEnable, R.drawable.alarm,R.drawable.alarm_disabled);

				} else if (requestCode == AudioDialog.AUDIO_REQUEST) {

					audioEnable = lWatchNAlertSettings.isAudioRecordingEnabled();

					changeState(audio, audioEnable, R.drawable.audio,R.drawable.audio_recording_disabled);

				}
			}
		} catch (Exception e) {
			SWLog.e("FeaturesSettingsFragment : onActivityResult : Exception->"+ e.getMessage());
		}
	}

	@Override
	public int eventNotify(int eventId, Object argument) {

		switch (eventId) {
		// Logged as EVENT_SUBSCRIPTION_CHECKED. The UI work is posted to the UI thread because the
		// notification may arrive on another thread, and it is skipped when the fragment has no
		// activity.
		case 203:
			try {
				Activity lActivity = getActivity();
				if (lActivity != null) {
					lActivity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							try{

								SWLog.i("FeaturesSettingsFragment : eventNotify : EVENT_SUBSCRIPTION_CHECKED : runOnUiThread");
								
								WatchNAlertSettings lWatchNAlertSettings = Main.getCyleVelSettings()
										.getWatchNAlertSettings();
								
								snoozeEnable = lWatchNAlertSettings.isSnoozeEnabled();
								
								changeState(snooze, snoozeEnable,R.drawable.snooze,R.drawable.snooze_disabled);

							}catch(Exception e){
								SWLog.e("FeaturesSettingsFragment : eventNotify : EVENT_SUBSCRIPTION_CHECKED : runOnUiThread : Exception->"+e.getMessage());
							}
						}
					});
				}
			}catch(Exception e){
				try{
					SWLog.e("FeaturesSettingsFragment : eventNotify : EVENT_SUBSCRIPTION_CHECKED : Exception->"+e.getMessage());
				}catch(Exception ex){
					SWLog.e("FeaturesSettingsFragment : eventNotify : Exception->"+ex.getMessage());
				}
			}
			break;
		default:
			break;
		}
		// Returns 0 for every event, handled or not.
		return 0;
	}

	@Override
	public void onDestroy() {
		try{
			
			// Unregisters before super.onDestroy() and clears the field, so a destroyed fragment
			// no longer receives events.
			if(appEventNotifier != null){
				appEventNotifier.unRegisterListener(this);	
				appEventNotifier = null;
			}
			
			super.onDestroy();
			
		}catch(Exception e){
			SWLog.e("FeaturesSettingsFragment : onDestroy : Exception->"+e.getMessage());
		}
	}
}
