/*
 * Shows an event alert whose text comes from the "EVENT_TYPE" argument, and on OK clears every
 * notification the app has posted before closing. The dialog setup matches the other dialogs here:
 * themed, no title and closable by an outside touch. Only the OK button clears notifications; an
 * outside touch just closes the dialog.
 */
package com.cylevel.smartwatch.guiengine;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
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

public class EventAlarmDialog extends DialogFragment implements View.OnClickListener {


    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The second call passes theme 0, so ThemeLightDialog from the line above stays while the
        // style becomes no-title.
        this.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.ThemeLightDialog);
        this.setStyle(DialogFragment.STYLE_NO_TITLE, 0);

        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View content = inflater.inflate(R.layout.event_alarm_dialog, container, false);
        try {
            final TextView button = (TextView) content.findViewById(R.id.event_alarm_dialog_ok);
            button.setOnClickListener(this);


            // getting event type from arguments
            final TextView message = (TextView) content.findViewById(R.id.event_alarm_dialog_message);
            // A missing bundle and a bundle without the key both fall back to the same generic
            // text.
            final Bundle arguments = this.getArguments();
            if (arguments != null) {
                if (arguments.containsKey("EVENT_TYPE")) {
                    message.setText(arguments.getString("EVENT_TYPE"));
                } else {
                    message.setText("Some Event received");
                }
            } else {
                message.setText("Some Event received");
            }
            FontUtils.setRobotoFont(getActivity(), content);
        } catch (Exception e) {
            SWLog.e("EventAlarmDialog : onCreateView : Exception->" + e.getMessage());
        }
        return content;
    }

    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.event_alarm_dialog_ok:
                    try {
                        // Notifications are cleared only inside this check, so when no dialog
                        // window exists a click neither dismisses nor clears anything.
                        if (getDialog() != null) {
                            // cancel notification
                            final NotificationManager notificationManager = (NotificationManager) Main.context.getSystemService(Context.NOTIFICATION_SERVICE);
                            if (notificationManager != null) {
                                // cancelAll removes every notification this app has posted, not
                                // just the one tied to this event.
                                notificationManager.cancelAll();
                            }
                            getDialog().dismiss();
                        }
                    } catch (Exception e) {
                        SWLog.e("EventAlarmDialog : event_alarm_dialog_ok : onClick : Exception->" + e.getMessage());
                    }
                    break;
            }
        } catch (Exception e) {
            SWLog.e("EventAlarmDialog : onClick : Exception->" + e.getMessage());
        }
    }
}
