/*
 * Shows a frameless dialog with three wheels for a 12-hour time (hour 1 to 12, minute 0 to 59, and
 * AM/PM) and returns the choice to a target fragment. Optional "HOUR", "MINUTE" and "AM_PM"
 * arguments position the wheels. Each wheel has its own listener that moves its adapter's
 * highlight as it scrolls. OK packs the hour, minute and half-day label into an Intent for the
 * target fragment's onActivityResult, then closes the dialog.
 */
package com.cylevel.smartwatch.guiengine.mymeds;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cylevel.R;
import com.cylevel.smartwatch.guiengine.utils.FontUtils;
import com.cylevel.smartwatch.guiengine.utils.HighlightArrayAdapter;
import com.cylevel.smartwatch.guiengine.utils.HighlightNumericAdapter;
import com.cylevel.utilities.SWLog;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;

/**
 * A class with time wheels
 * 
 * 
 */
public class TimeDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Labels for the half-day wheel. The AM_PM argument is an index into this array, but the
     * result sends the label itself.
     */
    private static final String[] dayHalf = { "AM", "PM" };
    private HighlightNumericAdapter hourAdapter;
    private WheelView hourWheel;
    private HighlightNumericAdapter minuteAdapter;
    private WheelView minutesWheel;
    private HighlightArrayAdapter<String> timeAdapter;
    private WheelView timeWheel;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The style is set before super.onCreateDialog builds the dialog, so the frameless theme
        // applies. Touching outside closes it without a result.
        setStyle(STYLE_NO_FRAME, R.style.ThemeLightDialog);
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View uiView = inflater.inflate(R.layout.mymeds_time_dialog, container, false);
        try {
        	uiView.findViewById(R.id.mymeds_time_ok_button).setOnClickListener(this);
        	uiView.findViewById(R.id.mymeds_time_cancel_button).setOnClickListener(this);
            int currentHourIndex = 0;
            // Without arguments the wheels start at hour 1, minute 1 and AM, because the minute
            // wheel's index 1 is the minute 1.
            int currentMinuteIndex = 1;
            int currentTypeIndex = 0;
            Bundle bundle = getArguments();
            // All three keys must be present, or the defaults are kept. Hour is 1-based in the
            // arguments and wheel indexes are 0-based, so HOUR 7 becomes index 6. Minute indexes
            // equal the minute because that wheel starts at 0.
            if (bundle != null && bundle.containsKey("HOUR") && bundle.containsKey("MINUTE") && bundle.containsKey("AM_PM")) {
                currentHourIndex = bundle.getInt("HOUR") - 1;
                currentMinuteIndex = bundle.getInt("MINUTE");
                currentTypeIndex = bundle.getInt("AM_PM");
            }
            // The adapter gets the same start index as the wheel, so the highlighted item matches
            // the initial position.
            hourAdapter = new HighlightNumericAdapter(getActivity(), 1, 12, currentHourIndex);
            hourAdapter.setItemResource(R.layout.time_wheel_item_with_border);
            hourAdapter.setItemTextResource(R.id.time_wheel_item);
            hourWheel = (WheelView) uiView.findViewById(R.id.mymeds_hour_wheel);
            hourWheel.setCenterDrawable(getResources().getDrawable(R.drawable.orange_wheel_center));
            hourWheel.setVisibleItems(5);
            // Cyclic, so scrolling past 12 wraps back to 1. The minute wheel wraps from 59 to 0
            // the same way.
            hourWheel.setCyclic(true);
            hourWheel.setViewAdapter(hourAdapter);
            hourWheel.setCurrentItem(currentHourIndex);
            hourWheel.addChangingListener(new OnWheelChangedListener() {
                @Override
                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                    // Keeps the adapter's highlighted index on the centred hour and redraws so the
                    // highlight follows the scroll.
                    hourAdapter.setCurrentValue(newValue);
                    hourWheel.invalidateWheel(true);
                }
            });

            // Minutes
            minuteAdapter = new HighlightNumericAdapter(getActivity(), 0, 59, currentMinuteIndex);
            minuteAdapter.setItemResource(R.layout.time_wheel_item_with_border);
            minuteAdapter.setItemTextResource(R.id.time_wheel_item);
            minutesWheel = (WheelView) uiView.findViewById(R.id.mymeds_minutes_wheel);
            minutesWheel.setCenterDrawable(getResources().getDrawable(R.drawable.orange_wheel_center));
            minutesWheel.setVisibleItems(5);
            minutesWheel.setCyclic(true);
            minutesWheel.setViewAdapter(minuteAdapter);
            minutesWheel.setCurrentItem(currentMinuteIndex);
            minutesWheel.addChangingListener(new OnWheelChangedListener() {
                @Override
                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                    minuteAdapter.setCurrentValue(newValue);
                    minutesWheel.invalidateWheel(true);
                }
            });
            // Time, AM/PM
            timeAdapter = new HighlightArrayAdapter<String>(getActivity(), dayHalf, currentTypeIndex);
            timeAdapter.setItemResource(R.layout.time_wheel_item_no_border);
            timeAdapter.setItemTextResource(R.id.time_wheel_item_no_border);
            // Not made cyclic, unlike the hour and minute wheels, so the two half-day entries do
            // not repeat.
            timeWheel = (WheelView) uiView.findViewById(R.id.mymeds_time_wheel);
            timeWheel.setCenterDrawable(getResources().getDrawable(R.drawable.orange_wheel_center));
            timeWheel.setVisibleItems(5);
            timeWheel.setViewAdapter(timeAdapter);
            timeWheel.addChangingListener(new OnWheelChangedListener() {
                @Override
                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                    timeAdapter.setCurrentValue(newValue);
                    timeWheel.invalidateWheel(true);
                }
            });
            timeWheel.setCurrentItem(currentTypeIndex);
            
            FontUtils.setRobotoFont(getActivity(), uiView);
        } catch (Exception e) {
            // Setup failures are only logged, and the view is returned as far as it was built.
            SWLog.e("TimeDialog : onCreateView : Exception->"+e.getMessage());
        }
        return uiView;
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.mymeds_time_ok_button:
                    try{
                        Fragment fragment = getTargetFragment();
                        if (fragment != null) {
                            Intent i = new Intent();
                            // Indexes are turned back into values. For example, wheel positions 6,
                            // 30 and 1 send hour 7, minute 30 and time "PM".
                            i.putExtra("hour", hourWheel.getCurrentItem() + 1);
                            i.putExtra("minute", minutesWheel.getCurrentItem());
                            i.putExtra("time", dayHalf[timeWheel.getCurrentItem()]);
                            fragment.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, i);
                        }
                        // OK closes the dialog even when no target fragment is set, in which case
                        // nothing is delivered.
                        dismiss();
                    }catch(Exception e){
                        SWLog.e("TimeDialog : onClick : mymeds_time_ok_button : Exception->"+e.getMessage());
                    }
                    break;
                case R.id.mymeds_time_cancel_button:
                    dismiss();
                    break;
            }
        } catch (Exception e) {
            SWLog.e("TimeDialog : onClick : Exception->"+e.getMessage());
        }
    }
}
