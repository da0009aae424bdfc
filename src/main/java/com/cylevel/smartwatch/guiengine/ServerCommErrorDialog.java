/*
 * Reports a server communication failure and, when the user taps OK, shuts the app down: it stops
 * SmartWatchService, finishes the host activity and kills the process. The error kind arrives as
 * an int under the "ERROR" argument and selects one of two fixed messages. The dialog is made
 * non-cancelable, so OK is the only way out.
 */
package com.cylevel.smartwatch.guiengine;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cylevel.R;
import com.cylevel.smartwatch.Main;
import com.cylevel.smartwatch.core.SmartWatchService;
import com.cylevel.smartwatch.guiengine.utils.FontUtils;
import com.cylevel.utilities.SWLog;

public class ServerCommErrorDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Negative values keep these codes apart from the positive request codes used by ErrorDialog.
     */
    public static final int NO_DATA_CONNECTION_REQUEST = -2000;
    public static final int COULD_NOT_GET_TOKEN_REQUEST = -2001;

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        this.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.ThemeLightDialog);
        this.setStyle(DialogFragment.STYLE_NO_TITLE, 0);

        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View content = inflater.inflate(R.layout.server_error_dialog, container, false);
        try {
            final TextView button = (TextView) content.findViewById(R.id.erorr_dialog_ok);
            button.setOnClickListener(this);

            // This default is used only when no arguments bundle is given.
            int errorCode = ServerCommErrorDialog.COULD_NOT_GET_TOKEN_REQUEST;
            final Bundle arguments = this.getArguments();
            if (arguments != null) {
                // Bundle.getInt returns 0 when the key is absent, which matches neither constant,
                // so the layout's own message text stays.
                errorCode = arguments.getInt("ERROR");
            }

            final TextView message = (TextView) content.findViewById(R.id.error_dialog_message);

            if (errorCode == ServerCommErrorDialog.NO_DATA_CONNECTION_REQUEST) {
                message.setText("Data connection unavailable; please try again later.");
            } else if (errorCode == ServerCommErrorDialog.COULD_NOT_GET_TOKEN_REQUEST) {
                message.setText("Unable to connect to Smart Monitor server; please try again later.");
            }
            // Logged at error level every time the dialog is built, not only on failure.
            SWLog.e("ServerCommErrorDialog : onCreateView : errorCode->" + errorCode);
            FontUtils.setRobotoFont(getActivity(), content);
            // With cancel disabled, back presses and the outside-touch setting above no longer
            // close the dialog.
            setCancelable(false);
        } catch (Exception e) {
            SWLog.e("ServerCommErrorDialog : onCreateView : Exception->" + e.getMessage());
        }
        return content;
    }

    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.erorr_dialog_ok:
                    try {
                        // The service is stopped and the activity finished before the process is
                        // killed, since nothing after killProcess can be relied on to run.
                        Main.context.stopService(new Intent(Main.context, SmartWatchService.class));
                        getActivity().finish();
                        android.os.Process.killProcess(android.os.Process.myPid());
                        super.onDestroy();
                    } catch (Exception e) {
                        SWLog.e("ServerCommErrorDialog : onClick : erorr_dialog_ok : Exception->" + e.getMessage());
                    }
                    break;
            }
        } catch (Exception e) {
            SWLog.e("ServerCommErrorDialog : onClick : Exception->" + e.getMessage());
        }
    }
}
