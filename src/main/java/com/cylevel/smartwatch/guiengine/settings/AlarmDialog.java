/*
 * Lets the user edit the alarm settings kept in the shared WatchNAlertSettings: whether the alarm
 * is on, whether a call can disable it, and which ringtone plays. onCreateView loads the current
 * values into two switches and a ringtone button. Tapping the button opens a RingtoneDialog, whose
 * choice comes back through onActivityResult into ringtoneUriStr and the button label. OK writes
 * all three values back, saves them to memory and to file, and reports RESULT_OK with
 * ALARM_REQUEST to the target fragment; Cancel or a touch outside closes the dialog without
 * saving.
 */
package com.cylevel.smartwatch.guiengine.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.cylevel.R;
import com.cylevel.smartwatch.Main;
import com.cylevel.smartwatch.core.WatchNAlertSettings;
import com.cylevel.smartwatch.guiengine.utils.FontUtils;
import com.cylevel.utilities.SWLog;

/**
 * Dialog class for showing the Alarm Settings
 *
 */
public class AlarmDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Switch for whether an incoming call can disable the alarm; it is bound in onCreateView and
     * read when OK is pressed.
     */
    private CompoundButton disableCall = null;

    /**
     * Request code passed to the target fragment's onActivityResult after a successful save.
     */
    public static final int ALARM_REQUEST = 26193;
    private Button ringtone;
    /**
     * URI of the chosen ringtone, kept apart from the button text, which shows only the display
     * name. It is seeded from the settings, replaced by each picker result and saved on OK.
     */
    private String ringtoneUriStr;

    private CompoundButton alarm = null;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setStyle(DialogFragment.STYLE_NO_FRAME , R.style.ThemeLightDialog);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // A touch outside dismisses the dialog without saving, so it acts like Cancel.
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View alarmView = inflater.inflate(R.layout.alarm_dialog, container, false);

        // A failure while binding views or reading settings is only logged, and the view is still
        // returned, possibly with some controls left unbound.
        try {
            TextView ok = (TextView) alarmView.findViewById(R.id.alarm_dialog_ok);
            TextView cancel = (TextView) alarmView.findViewById(R.id.alarm_dialog_cancel);

            alarm = (CompoundButton) alarmView.findViewById(R.id.alarm_dialog_enabled_switch);
            disableCall = (CompoundButton) alarmView.findViewById(R.id.alarm_dialog_call_disable_switch);

            // This instance is never shown; it only supplies the ringtone URI and name arrays.
            RingtoneDialog ringtonDialog = new RingtoneDialog();

            ringtone = (Button) alarmView.findViewById(R.id.alarm_dialog_ringtone);

            WatchNAlertSettings watchNAlert = Main.getCyleVelSettings().getWatchNAlertSettings();

            alarm.setChecked(watchNAlert.isAlarmEnabled());
            disableCall.setChecked(watchNAlert.callCanDisableAlarm());

            ringtoneUriStr = watchNAlert.getAlarmRingtoneURI();

            String ringtones[] = ringtonDialog.getRingtonesUri(alarmView.getContext());

            // Falls back to index 0 when the stored URI matches no entry, so the first ringtone
            // name is shown. The match ignores case and skips null entries.
            int index = 0;
            for(int cnt = 0 ; cnt < ringtones.length ; cnt++) {
                if(ringtones[cnt] != null && ringtones[cnt].equalsIgnoreCase(ringtoneUriStr)) {
                    index = cnt;
                    break;
                }
            }

            // The label is read from a second array at the index found in the URI array, so the
            // two arrays must line up entry for entry.
            ringtone.setText(ringtonDialog.getArray(alarmView.getContext())[index]);

            ok.setOnClickListener(this);
            cancel.setOnClickListener(this);
            ringtone.setOnClickListener(this);

            FontUtils.setRobotoFont(getActivity(), alarmView);


        } catch (Exception e) {
            SWLog.e("AlarmDialog : onCreateView : Exception->" + e.getMessage());
        }
        return alarmView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Result from the RingtoneDialog opened in onClick, which targets this fragment with
            // RINGTONE_REQUEST.
            case RingtoneDialog.RINGTONE_REQUEST:
                if(resultCode == Activity.RESULT_OK) {
                    try {
                        String ringtoneStr = data.getStringExtra("ringtone");
                        if(ringtoneStr != null) {
                            ringtone.setText(ringtoneStr);
                        }
                        // getStringExtra returns null when the ringtoneUri extra is absent, and
                        // that null is what OK would then save.
                        ringtoneUriStr = data.getStringExtra("ringtoneUri");
                    } catch(Exception e) {
                        try {
                            SWLog.e("AlarmDialog : onActivityResult : RINGTONE_REQUEST : Exception->" + e.getMessage());
                        } catch(Exception e2) {
                            SWLog.e("AlarmDialog : onActivityResult : Exception->" + e2.getMessage());
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.alarm_dialog_ok:

                    try {
                        if (getDialog() == null) {
                            return;
                        }
                        // The dialog is dismissed before the target check, so with no target
                        // fragment OK closes the dialog without saving anything.
                        getDialog().dismiss();

                        Fragment fragment = getTargetFragment();
                        if(fragment == null){
                            break;
                        }

                        WatchNAlertSettings watchNAlert = Main.getCyleVelSettings().getWatchNAlertSettings();

                        watchNAlert.setEnableAlarm(alarm.isChecked());
                        watchNAlert.setCallCanDisableAlarm(disableCall.isChecked());

                        watchNAlert.setAlarmRingtoneURIStr(ringtoneUriStr);

                        // Settings are stored in memory and then written to file, and both steps
                        // finish before the target is notified.
                        watchNAlert.saveSettings();
                        Main.saveSettingsFromMemoryTOFile();

                        Intent intent = new Intent();

                        // The empty Intent carries no data; the result code alone tells the target
                        // that the alarm settings were saved.
                        fragment.onActivityResult(ALARM_REQUEST, Activity.RESULT_OK, intent);

                    } catch (Exception e1) {
                        SWLog.e("AlarmDialog : onClick : alarm_dialog_ok : Exception->" + e1.getMessage());
                    }
                    break;

                case R.id.alarm_dialog_cancel:
                    if (getDialog() == null) {
                        return;
                    }
                    getDialog().dismiss();
                    break;

                case R.id.alarm_dialog_ringtone:
                    try {
                        FragmentTransaction tx = getFragmentManager().beginTransaction();
                        // Looking up the tag first keeps a second ringtone picker from being
                        // stacked if the button is tapped while one is already showing.
                        Fragment prev = getFragmentManager().findFragmentByTag("alarm_ringtone_dialog");

                        if (prev == null) {
                            RingtoneDialog rDialog = new RingtoneDialog();
                            // Targeting this fragment routes the picker's result to
                            // onActivityResult above.
                            rDialog.setTargetFragment(this, RingtoneDialog.RINGTONE_REQUEST);
                            rDialog.show(tx, "alarm_ringtone_dialog");
                        }
                    } catch(Exception e) {
                        SWLog.i("AlarmDialog : onClick : alarm_dialog_ringtone : Exception->" + e.getMessage());
                    }
                    break;
            }
        } catch(Exception e) {
            SWLog.e("AlarmDialog : onClick : Exception->" + e.getMessage());
        }
    }
}
