/*
 * Asks the user to confirm a reset of alert sensitivity and duration to their defaults, reusing
 * the WarningDialog layout with reset-specific title and message resources. On OK, it writes the
 * defaults, saves them to memory and to file, pushes the parameters to the watch when a controller
 * exists, reports RESULT_OK to the target fragment under RESET_SETTINGS_REQUEST, and closes.
 * Cancel only closes the dialog.
 */
package com.cylevel.smartwatch.guiengine.settings;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.cylevel.R;
import com.cylevel.smartwatch.Main;
import com.cylevel.smartwatch.communication.SWBTController;
import com.cylevel.smartwatch.core.WatchNAlertSettings;
import com.cylevel.smartwatch.guiengine.WarningDialog;
import com.cylevel.utilities.SWLog;

public class ResetWarningDialog extends WarningDialog {

	public static final int	RESET_SETTINGS_REQUEST		= 11001;

	public ResetWarningDialog() {
		super();

		// These are fields inherited from WarningDialog, filled in the constructor with the reset
		// strings.
		warningTitle = R.string.warning_reset_title;
		warningMessage = R.string.warning_reset_message;

	}


	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
				case R.id.warning_dialog_ok:
					try {
						WatchNAlertSettings mWatchNAlertSettings = Main.getCyleVelSettings().getWatchNAlertSettings();
						// Both values are taken from the Main defaults constants; settings are
						// saved only after both are set.
						mWatchNAlertSettings.setSensitivity(Main.DEFAULT_SENSITIVITY_FOR_PEBBLE);
						mWatchNAlertSettings.setDurationForAlerts(Main.DEFAULT_DURATION_FOR_PEBBLE);
						mWatchNAlertSettings.saveSettings();
						Main.saveSettingsFromMemoryTOFile();

						SWBTController btController = Main.getBTController();
						// Without a controller the defaults are still saved locally but are not
						// sent to the watch.
						if (btController != null) {
							btController.sendAndVerifyWatchParameters();
						}

						Fragment target = getTargetFragment();
						if (target != null) {
							Intent data = new Intent();
							// The result always carries RESET_SETTINGS_REQUEST, whatever request
							// code the target was set with.
							target.onActivityResult(RESET_SETTINGS_REQUEST, Activity.RESULT_OK, data);
						} else {
							SWLog.e("ResetWarningDialog : onClick : warning_dialog_ok :targetFragment is null");
						}

						// This is reached only if every step above succeeded; an exception skips
						// the remaining steps and leaves the dialog open.
						dismiss();
					}
					catch (Exception e) {
						SWLog.e("ResetWarningDialog : onClick : warning_dialog_ok : Exception->" + e.getMessage());
					}
					break;
				case R.id.warning_dialog_cancel:
					try {
						dismiss();
					}
					catch (Exception e) {
						SWLog.e("ResetWarningDialog : onClick : warning_dialog_ok : Exception->" + e.getMessage());
					}
					break;
				default:
					break;
			}
		}
		catch (Exception e) {
			SWLog.e("ResetWarningDialog : onClick : Exception->" + e.getMessage());
		}
	}
}
