/*
 * Confirmation dialog that, on OK, disconnects the current watch through the app's Bluetooth
 * controller if the watch reports a connected status, and otherwise only logs why it did not.
 * Cancel closes the dialog and leaves the connection as it is.
 */
package com.cylevel.smartwatch.guiengine.settings;

import android.view.View;

import com.cylevel.R;
import com.cylevel.core.SmartWatch;
import com.cylevel.smartwatch.Main;
import com.cylevel.smartwatch.communication.SWBTController;
import com.cylevel.smartwatch.guiengine.WarningDialog;
import com.cylevel.utilities.SWLog;
import com.cylevel.core.SWConnectionStatus;

/**
 * Warning dialog shown before disconnecting the watch.
 *
 */
public class DisconnectWarningDialog extends WarningDialog {

    /**
     * Fills the inherited title and message resource ids with the disconnect warning strings.
     */
    public DisconnectWarningDialog() {
        super();
        warningTitle = R.string.warning_disconnect_title;
        warningMessage = R.string.warning_disconnect_message;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.warning_dialog_ok:
                try {
                    SWBTController btController = Main.getBTController();
                    // A missing controller is logged instead of disconnecting.
                    if(btController != null){
                        SmartWatch smartWatch = btController.getCurrentSmartWatch();
                        // 1 is the connected status
                        if(smartWatch.getConnStatus() == SWConnectionStatus.CONNECTED){
                            btController.disconnect();
                        } else {
                            SWLog.e("DisconnectWarningDialog : onClick : warning_dialog_ok : Watch was not connected. Hence could not disconnect.");
                        }
                    } else {
                        SWLog.e("DisconnectWarningDialog : onClick : warning_dialog_ok : btController null");
                    }
                } catch (Exception e) {
                    SWLog.e("DisconnectWarningDialog : onClick : warning_dialog_ok : Exception->" + e.getMessage());
                }
                dismiss();
                break;

            // Cancel only closes the dialog and leaves the Bluetooth state untouched.
            case R.id.warning_dialog_cancel:
                dismiss();
                break;

            default:
                break;

        }
    }
}
