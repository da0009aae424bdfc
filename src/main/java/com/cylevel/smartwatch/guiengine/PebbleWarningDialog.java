/*
 * Prompts the user to install a companion app and, on OK, opens a store search for it. The
 * constructor sets the base class's title and message resource ids, which WarningDialog renders,
 * and onClick handles both buttons.
 */
package com.cylevel.smartwatch.guiengine;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.cylevel.R;
import com.cylevel.utilities.SWLog;

public class PebbleWarningDialog extends WarningDialog {

    public PebbleWarningDialog() {
        super();
        warningTitle = R.string.warning_reset_title;
        warningMessage = R.string.warning_install_pebble_message;
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.warning_dialog_ok:
                try {
                    // Dismissed before launching, so the dialog is gone even if the store intent
                    // fails.
                    this.dismiss();
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://search?q=pebble%20apps&c=apps"));
                    // Throws ActivityNotFoundException when no installed app handles market:
                    // links; it is caught and logged below.
                    startActivity(intent);
                } catch (Exception e) {
                    SWLog.e("PebbleWarningDialog : onClick : warning_dialog_ok : Exception->" + e.getMessage());
                }
                break;
            case R.id.warning_dialog_cancel:
                try {
                    this.dismiss();
                } catch (Exception e) {
                    SWLog.e("PebbleWarningDialog : onClick : warning_dialog_cancel : Exception->" + e.getMessage());
                }
                break;
        }
    }
}
