/*
 * Shows an alarm message passed in the EVENT_TYPE argument with a single OK button. It clears the
 * app's notifications when the dialog is confirmed or dismissed by any route. OK clears them and
 * dismisses, and any dismissal, including a tap outside, runs onDismiss, which clears them again.
 */
package com.cylevel.smartwatch.guiengine.events;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cylevel.R;
import com.cylevel.smartwatch.Main;
import com.cylevel.smartwatch.guiengine.utils.FontUtils;
import com.cylevel.utilities.SWLog;

public class EventAlarmDialog extends DialogFragment implements
        View.OnClickListener {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setStyle(STYLE_NO_FRAME, R.style.ThemeLightDialog);
        // The second call replaces the style with STYLE_NO_TITLE; because its theme argument is 0,
        // it keeps the ThemeLightDialog theme set by the first call.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);

        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.event_alarm_dialog, container,
                false);
        try {
            TextView button = (TextView) layout
                    .findViewById(R.id.event_alarm_dialog_ok);
            button.setOnClickListener(this);
            TextView message = (TextView) layout
                    .findViewById(R.id.event_alarm_dialog_message);

            Bundle args = getArguments();
            if (args != null && args.containsKey("EVENT_TYPE")) {
                String eventType = args.getString("EVENT_TYPE");
                message.setText(eventType);
            } else {
                // Without the argument a fixed fallback text is shown.
                message.setText("Some Event received");
            }

            FontUtils.setRobotoFont(getActivity(), layout);
        } catch (Exception e) {
            SWLog.e("EventAlarmDialog : onCreateView : Exception->"
                    + e.getMessage());
        }
        return layout;
    }

    @Override
    public void onClick(View v) {
        try {
            int id = v.getId();
            switch (id) {
                case R.id.event_alarm_dialog_ok: {
                    // getDialog is null when the fragment is not shown as a dialog, and then OK
                    // does nothing.
                    if (getDialog() != null) {
                        acknowledgeAlarmNotification();
                        getDialog().dismiss();
                    }
                    break;
                }
                default: {
                    break;
                }
            }
        } catch (Exception e) {
            SWLog.e("EventAlarmDialog : onClick : Exception->" + e.getMessage());
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        try {
            acknowledgeAlarmNotification();
            super.onDismiss(dialog);
        } catch (Exception e) {
            SWLog.e("EventAlarmDialog : onDismiss : Exception->"
                    + e.getMessage());
        }
    }

    /**
     * cancelAll removes every notification this app has posted, not only the alarm behind this
     * dialog. It uses the static Main.context, so it does not need the fragment to still be
     * attached.
     */
    private void acknowledgeAlarmNotification() {
        try {
            NotificationManager mgr = (NotificationManager) Main.context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            if (mgr != null) {
                mgr.cancelAll();
            }
        } catch (Exception e) {
            SWLog.e("EventAlarmDialog : acknowledgeAlarmNotification : Exception->"
                    + e.getMessage());
        }
    }

}
