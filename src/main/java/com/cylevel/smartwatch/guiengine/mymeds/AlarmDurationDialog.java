/*
 * Lets the user pick a medication alarm duration on a cyclic number wheel and stores it in the
 * shared settings. onCreateView builds the wheel and positions it from an optional DURATION_INDEX
 * argument. onChanged keeps the adapter's current value in step with the wheel, and onClick saves
 * on OK or just closes on Cancel. timeWheel and adapter are set in onCreateView and read by the
 * other two methods, so those handlers rely on it having run.
 */
package com.cylevel.smartwatch.guiengine.mymeds;

import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cylevel.R;
import com.cylevel.smartwatch.Main;
import com.cylevel.smartwatch.core.CyleVelSettings;
import com.cylevel.smartwatch.guiengine.utils.FontUtils;
import com.cylevel.smartwatch.guiengine.utils.HighlightNumericAdapter;
import com.cylevel.utilities.SWLog;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;

/**
 * @brief This class manages the operation for alarm duration timer setting
 */
public class AlarmDurationDialog extends DialogFragment implements View.OnClickListener, OnWheelChangedListener {
    private HighlightNumericAdapter adapter;
    private WheelView timeWheel;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setStyle(STYLE_NO_FRAME, R.style.ThemeLightDialog);
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.mymeds_alarm_duration_dialog, container, false);
        try {
            root.findViewById(R.id.mymeds_alert_duration_ok).setOnClickListener(this);
            root.findViewById(R.id.mymeds_alert_duration_cancel).setOnClickListener(this);
            // Without the argument the wheel starts at index 0, which shows the value 1.
            int durationIndex = 0;
            Bundle argument = this.getArguments();
            if (argument != null && argument.containsKey("DURATION_INDEX")) {
                durationIndex = argument.getInt("DURATION_INDEX");
                SWLog.i("AlarmDurationDialog : onCreateView : durationIndex->"
                        + durationIndex);
            }
            Resources res = getResources();
            // Wheel values run from 1 to 60, so item index i shows i + 1.
            this.adapter = new HighlightNumericAdapter(getActivity(),
                    1, 60, 4);
            adapter.setItemResource(R.layout.time_wheel_item_with_border);
            adapter.setItemTextResource(R.id.time_wheel_item);
            this.timeWheel = (WheelView) root.findViewById(R.id.mymeds_alert_duration_wheel);
            this.timeWheel.setColors(res.getColor(android.R.color.white), res.getColor(android.R.color.black));
            this.timeWheel.setCenterDrawable(getResources().getDrawable(R.drawable.orange_wheel_center));
            this.timeWheel.setVisibleItems(5);
            // Cyclic, so scrolling past 60 wraps back to 1.
            this.timeWheel.setCyclic(true);
            this.timeWheel.setViewAdapter(this.adapter);
            this.timeWheel.setCurrentItem(durationIndex);
            // The listener is attached after setCurrentItem, so the initial positioning does not
            // go through onChanged.
            this.timeWheel.addChangingListener(this);
            FontUtils.setRobotoFont(getActivity(), root);
        } catch (Exception e) {
            SWLog.e("AlarmDurationDialog : onCreateView : Exception->" + e.getMessage());
        }
        return root;
    }

    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.mymeds_alert_duration_ok:
                    CyleVelSettings cyleVelSettings = Main.getCyleVelSettings();
                    if (cyleVelSettings != null) {
                        // Converts the wheel index back to its value: index 9 gives 10.
                        int duration = this.timeWheel.getCurrentItem() + 1;
                        SWLog.i("AlarmDurationDialog : mymeds_alert_duration_ok : duration->" + duration);
                        // The value is set in memory, then saved by the settings object and
                        // written out through Main. If the settings are unavailable nothing is
                        // stored, but the dialog still closes.
                        cyleVelSettings.setDurationForMed(duration);
                        cyleVelSettings.saveSettings();
                        Main.saveSettingsFromMemoryTOFile();
                    }
                    this.dismiss();
                    break;
                case R.id.mymeds_alert_duration_cancel:
                    this.dismiss();
                    break;
            }
        } catch (Exception e) {
            SWLog.e("AlarmDurationDialog : onClick : Exception->" + e.getMessage());
        }
    }

    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        try {
            // Keeps the adapter's current value equal to the selected index and redraws the items
            // with caches cleared, so the item views reflect the new selection.
            this.adapter.setCurrentValue(newValue);
            wheel.invalidateWheel(true);
        } catch (Exception e) {
            SWLog.e("AlarmDurationDialog : onChanged : Exception->" + e.getMessage());
        }
    }
}
