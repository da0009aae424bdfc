/*
 * Confirmation dialog for editing a field. On OK it closes and sends RESULT_OK with
 * EDIT_LICENSE_REQUEST to its target fragment, which then acts on the confirmation; Cancel only
 * closes it. The title and message are string resources set in the constructor.
 */
package com.cylevel.smartwatch.guiengine.settings;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.cylevel.R;
import com.cylevel.core.SmartWatch;
import com.cylevel.smartwatch.Main;
import com.cylevel.smartwatch.communication.SWBTController;
import com.cylevel.smartwatch.guiengine.WarningDialog;
import com.cylevel.utilities.SWLog;

/**
 * Warning dialog is raised for the edit operation to get the user confirmation
 *
 */
public class EditWarningDialog extends WarningDialog {

    /**
     * Request code the target fragment receives when the user confirms the edit.
     */
    public static final int EDIT_LICENSE_REQUEST = 12000;

    public EditWarningDialog(){
        super();
        warningTitle = R.string.warning_edit_field_title;
        warningMessage = R.string.warning_edit_field_message;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.warning_dialog_ok:
                // With no dialog attached, OK returns at once and reports nothing.
                if (getDialog() == null) {
                    return;
                }
                getDialog().dismiss();

                // The controller and watch are looked up here only to decide whether to write the
                // log line.
                SWBTController btController = Main.getBTController();
                if (btController != null) {
                    SmartWatch watch = btController.getCurrentSmartWatch();
                    if (watch != null) {
                        SWLog.a("EditWarningDialog : warning_dialog_ok : Disconnecting watch to update license key.");
                    }
                }

                // Without a target fragment, OK just closes the dialog and nothing is reported.
                Fragment fragment = getTargetFragment();
                if(fragment != null){
                    Intent intent = new Intent();
                    fragment.onActivityResult(EDIT_LICENSE_REQUEST, Activity.RESULT_OK, intent);
                }
                break;

            case R.id.warning_dialog_cancel:
                dismiss();
                break;

            default:
                break;

        }
    }
}
