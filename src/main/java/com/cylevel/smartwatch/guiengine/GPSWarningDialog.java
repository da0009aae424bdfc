/*
 * Warns that location is off and offers to open the system location settings. The constructor
 * fills the base class's title and message ids before onCreateView reads them, and onClick handles
 * the two buttons.
 */
package com.cylevel.smartwatch.guiengine;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.cylevel.R;
import com.cylevel.utilities.SWLog;

public class GPSWarningDialog extends WarningDialog {

    public GPSWarningDialog() {
        super();
        warningTitle = R.string.warning_reset_title;
        warningMessage = R.string.warning_gps_message;
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.warning_dialog_ok:
                try {
                    Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    // If no activity handles the settings intent, startActivity throws, the
                    // dismiss below is skipped and the dialog stays open.
                    startActivity(myIntent);
                    this.dismiss();
                } catch (Exception e) {
                    SWLog.e("GPSWarningDialog : onClick : warning_dialog_ok : Exception->" + e.getMessage());
                }
                break;
            case R.id.warning_dialog_cancel:
                try {
                    // Cancel only closes the dialog and opens nothing.
                    this.dismiss();
                } catch (Exception e) {
                    SWLog.e("GPSWarningDialog : onClick : warning_dialog_ok : Exception->" + e.getMessage());
                }
                break;
        }
    }
}
