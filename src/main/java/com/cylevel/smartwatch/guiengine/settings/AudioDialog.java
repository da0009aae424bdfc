/*
 * Lets the user edit the audio recording settings in the shared WatchNAlertSettings: whether
 * recording is enabled and how long it lasts. onCreateView caches the settings object and fills a
 * switch and a duration field. On OK the duration is parsed and checked. An empty or out-of-range
 * value opens a SettingsErrorDialog and keeps this dialog open, while a valid one is saved and
 * reported to the target fragment with AUDIO_REQUEST. A static helper also turns a Drawable into a
 * Bitmap.
 */
package com.cylevel.smartwatch.guiengine.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.cylevel.R;
import com.cylevel.smartwatch.Main;
import com.cylevel.smartwatch.core.WatchNAlertSettings;
import com.cylevel.smartwatch.guiengine.utils.FontUtils;
import com.cylevel.utilities.SWLog;

/**
 * Dialog class for showing the Audio Settings
 *
 */
public class AudioDialog extends DialogFragment implements View.OnClickListener {

    private CompoundButton audioEnable;
    /**
     * Cached in onCreateView and reused by onClick, so OK writes to the same settings object that
     * filled the controls.
     */
    private WatchNAlertSettings watchNAlert = null;

    /**
     * Request code sent to the target fragment's onActivityResult after the settings are saved.
     */
    public static final int AUDIO_REQUEST = 32001;
    private EditText audioRecordingDurationEditText;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setStyle(DialogFragment.STYLE_NO_FRAME , R.style.ThemeLightDialog);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View audioSettingView = inflater.inflate(R.layout.audio_setting_dialog, container, false);
        try {
            watchNAlert = Main.getCyleVelSettings().getWatchNAlertSettings();

            audioSettingView.findViewById(R.id.audio_dialog_ok).setOnClickListener(this);
            audioSettingView.findViewById(R.id.audio_dialog_cancel).setOnClickListener(this);

            audioEnable = (CompoundButton) audioSettingView.findViewById(R.id.audio_dialog_enabled_switch);
            audioEnable.setChecked(watchNAlert.isAudioRecordingEnabled());

            audioRecordingDurationEditText = (EditText) audioSettingView.findViewById(R.id.audio_dialog_duration_val);
            // String concatenation turns the stored int duration into the field's text.
            audioRecordingDurationEditText.setText(""+watchNAlert.getAudioRecordingDuration());

            FontUtils.setRobotoFont(getActivity(), audioSettingView);

        } catch(Exception e) {
            SWLog.e("AudioDialog : onCreate : Exception->" + e.getMessage());
        }
        return audioSettingView;
    }

    /**
     * Returns the drawable's own bitmap when it already wraps one. Otherwise it renders the
     * drawable onto a new ARGB_8888 bitmap sized to its intrinsic width and height. A drawable
     * with no intrinsic size reports -1, which Bitmap.createBitmap rejects with an exception.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap;

        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable)drawable).getBitmap();
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // Bounds must be set before drawing, because a drawable's default bounds are empty and
            // it would paint nothing.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }
        return bitmap;
    }

    @Override
    public void onClick(View v) {
        try {
            switch(v.getId()){
                case R.id.audio_dialog_cancel:
                    try {
                        SWLog.i("AudioDialog : onClick : audio_dialog_cancel");
                        if (getDialog() != null) {
                            getDialog().dismiss();
                        }
                    } catch(Exception e){
                        SWLog.e("AudioDialog : onClick : audio_dialog_cancel : Exception->" + e.getMessage());
                    }
                    return;

                case R.id.audio_dialog_ok:
                    try {
                        SWLog.i("AudioDialog : onClick : audio_dialog_ok");
                        if (getDialog() == null) {
                            return;
                        }
                        // Stays 0 if parsing fails, and 0 falls outside the accepted range, so the
                        // error dialog is shown.
                        int duration = 0;
                        // An empty field is rejected before parsing, and the return keeps this
                        // dialog open for correction.
                        if(audioRecordingDurationEditText.getText() == null || audioRecordingDurationEditText.getText().toString().equals("")){
                            try{
                                SettingsErrorDialog errorDialog = new SettingsErrorDialog();
                                // The error dialog is shown in this dialog's own fragment manager, with
                                // this dialog as its target and request code 2051.
                                errorDialog.setTargetFragment(this, SettingsErrorDialog.AUDIO_RECORDING_DURATION_INVALID_REQUEST);
                                errorDialog.show(getFragmentManager(), null);
                            } catch (Exception e0){
                                SWLog.i("AudioDialog : onClick : audio_dialog_ok : Exception0->" +e0.getMessage());
                            }
                            return;
                        }else{
                            try {
                                // Non-numeric text such as "abc" throws here; the exception is
                                // logged and duration stays 0.
                                duration = Integer.parseInt(audioRecordingDurationEditText.getText().toString());
                            } catch(Exception e1) {
                                SWLog.e("AudioDialog : onClick : audio_dialog_ok : Exception1->" + e1.getMessage());
                            }
                            // Accepted recording duration range
                            if(duration < 30 || duration > 120){
                                // For example, 29 or 121 opens the error dialog while 30 and 120
                                // pass; the return skips saving and leaves this dialog open.
                                try{
                                    SettingsErrorDialog errorDialog = new SettingsErrorDialog();
                                    errorDialog.setTargetFragment(this, SettingsErrorDialog.AUDIO_RECORDING_DURATION_INVALID_REQUEST);
                                    errorDialog.show(getFragmentManager(), null);
                                } catch (Exception e1){
                                    SWLog.i("AudioDialog : onClick : audio_dialog_ok : Exception1->" +e1.getMessage());
                                }
                                return;
                            }
                        }
                        // Reached only with a valid duration. The dialog closes before the target
                        // check, so without a target fragment the input is dropped unsaved.
                        getDialog().dismiss();
                        Fragment fragment = getTargetFragment();
                        if(fragment == null){
                            break;
                        }

                        watchNAlert.setEnableAudioRecording(audioEnable.isChecked());
                        watchNAlert.setAudioRecordingDuration(duration);

                        // Saved to memory and then to file before the target is told.
                        watchNAlert.saveSettings();
                        Main.saveSettingsFromMemoryTOFile();

                        Intent intent = new Intent();

                        // The empty Intent carries no data; the result code alone signals that the
                        // audio settings were saved.
                        fragment.onActivityResult(AUDIO_REQUEST, Activity.RESULT_OK, intent);

                    } catch(Exception e1){
                        SWLog.e("AudioDialog : onClick : audio_dialog_ok : Exception->" + e1.getMessage());
                    }
                    break;

                // Clicks from any other view are ignored.
                default:
                    return;
            }
        } catch(Exception e) {
            SWLog.e("AudioDialog : onClick : Exception->" + e.getMessage());
        }
    }
}
