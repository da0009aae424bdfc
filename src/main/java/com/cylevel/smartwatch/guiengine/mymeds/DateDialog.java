/*
 * Lets the user choose a date on three cyclic wheels (month, day, year) and returns it to the
 * target fragment as a 1-based month and day plus the full year. onCreateView sets the year range,
 * places the wheels from optional arguments and builds the day wheel through updateDayWheel.
 * Whenever the month or year changes, onChanged rebuilds the day wheel so it has the right number
 * of days. The static startYear is shared by all instances and is read again in updateDayWheel and
 * onClick to turn year-wheel indices into years.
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

import java.util.Calendar;
import java.util.GregorianCalendar;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;

/**
 * @brief This class provides the option to select specific date
 */
public class DateDialog extends DialogFragment implements OnWheelChangedListener, View.OnClickListener {
    /**
     * Index 0 is January, matching Calendar's zero-based months, so a month-wheel index can be
     * passed to GregorianCalendar unchanged.
     */
    private static final String[] months = {
            "Jan",
            "Feb",
            "Mar",
            "Apr",
            "May",
            "Jun",
            "Jul",
            "Aug",
            "Sep",
            "Oct",
            "Nov",
            "Dec"
    };
    /**
     * Static, so every instance shares these values; onCreateView overwrites both, making the
     * range the current year through ten years later.
     */
    private static int startYear = 2013;
    private static int endYear = 2060;
    private WheelView monthWheel;
    private WheelView yearWheel;
    private WheelView dayWheel;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        this.setStyle(STYLE_NO_FRAME, R.style.ThemeLightDialog);
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.mymeds_date_dialog, container, false);
        try {
            root.findViewById(R.id.mymeds_date_ok_button).setOnClickListener(this);
            root.findViewById(R.id.mymeds_date_cancel_button).setOnClickListener(this);
            Calendar calendar = Calendar.getInstance();
            startYear = calendar.get(Calendar.YEAR);
            endYear = calendar.get(Calendar.YEAR) + 10;
            int monthIndex = 0, dayIndex = 0, yearIndex = 0;
            Bundle argument = this.getArguments();
            if (argument != null && argument.containsKey("month")
                    && argument.containsKey("day")
                    && argument.containsKey("year")) {
                // Arguments are a 1-based month and day and a full year; for example, month 3, day
                // 15 and a year two after the current one give indices 2, 14 and 2.
                monthIndex = argument.getInt("month") - 1;
                dayIndex = argument.getInt("day") - 1;
                yearIndex = argument.getInt("year") - startYear;
            }
            HighlightArrayAdapter<String> monthAdapter = new HighlightArrayAdapter<String>(getActivity(),
                    months, monthIndex);
            monthAdapter.setItemResource(R.layout.time_wheel_item_with_border);
            monthAdapter.setItemTextResource(R.id.time_wheel_item);
            this.monthWheel = (WheelView) root.findViewById(R.id.mymeds_month_wheel);
            this.monthWheel.setCenterDrawable(getResources().getDrawable(R.drawable.orange_wheel_center));
            this.monthWheel.setVisibleItems(5);
            this.monthWheel.setCyclic(true);
            this.monthWheel.setViewAdapter(monthAdapter);
            this.monthWheel.setCurrentItem(monthIndex);
            HighlightNumericAdapter yearAdapter = new HighlightNumericAdapter(getActivity(),
                    startYear, endYear, yearIndex);
            yearAdapter.setItemResource(R.layout.time_wheel_item_with_border);
            yearAdapter.setItemTextResource(R.id.time_wheel_item);
            this.yearWheel = (WheelView) root.findViewById(R.id.mymeds_year_wheel);
            this.yearWheel.setCenterDrawable(getResources().getDrawable(R.drawable.orange_wheel_center));
            this.yearWheel.setVisibleItems(5);
            this.yearWheel.setCyclic(true);
            this.yearWheel.setViewAdapter(yearAdapter);
            this.yearWheel.setCurrentItem(yearIndex);
            this.dayWheel = (WheelView) root.findViewById(R.id.mymeds_day_wheel);
            this.dayWheel.setCenterDrawable(getResources().getDrawable(R.drawable.orange_wheel_center));
            this.dayWheel.setVisibleItems(5);
            this.dayWheel.setCyclic(true);
            // updateDayWheel always moves the day wheel to its first item, so dayIndex has to be
            // applied after that call, not before it.
            this.updateDayWheel(this.monthWheel.getCurrentItem(), this.yearWheel.getCurrentItem(), dayIndex);
            this.dayWheel.setCurrentItem(dayIndex);
            // The day wheel gets its own listener that only refreshes its adapter's value; unlike
            // the month and year wheels, it never rebuilds any wheel.
            this.dayWheel.addChangingListener(new OnWheelChangedListener() {
                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                    if (wheel.getViewAdapter() instanceof HighlightNumericAdapter) {
                        HighlightNumericAdapter numericAdapter = (HighlightNumericAdapter) wheel.getViewAdapter();
                        numericAdapter.setCurrentValue(newValue);
                        wheel.invalidateWheel(true);
                    }
                }
            });
            // The month and year listeners are added only after all wheels are placed, so the
            // initial setCurrentItem calls do not run onChanged, which would rebuild the day wheel
            // at day 1.
            this.monthWheel.addChangingListener(this);
            this.yearWheel.addChangingListener(this);
            FontUtils.setRobotoFont(getActivity(), root);
        } catch (Exception e) {
            SWLog.e("DateDialog : onCreateView : Exception->" + e.getMessage());
        }
        return root;
    }

    private void updateDayWheel(int month, int year, int day) {
        try {
            // Adapters need the activity as context, so nothing is rebuilt once the fragment is
            // detached.
            if (getActivity() != null) {
                // year is a wheel index, so it is offset by startYear to get the calendar year.
                int currentYear = startYear + year;
                // Counts the days of the chosen month, leap years included: month index 1 gives 29
                // in a leap year and 28 otherwise, and index 0 gives 31.
                int daysCount = new GregorianCalendar(currentYear, month, 1)
                        .getActualMaximum(Calendar.DAY_OF_MONTH);
                HighlightNumericAdapter dayAdapter = new HighlightNumericAdapter(
                        getActivity(), 1, daysCount, day);
                dayAdapter.setItemResource(R.layout.time_wheel_item_with_border);
                dayAdapter.setItemTextResource(R.id.time_wheel_item);
                this.dayWheel.setViewAdapter(dayAdapter);
                // A new adapter replaces the old one on every call and the wheel goes back to day
                // 1; the day argument goes only to the adapter.
                this.dayWheel.setCurrentItem(0);
            }
        } catch (Exception e) {
            SWLog.e("DateDialog : updateDayWheel : Exception->" + e.getMessage());
        }
    }

    /**
     * Shared by the month and year wheels. Any change rebuilds the day wheel at day 1, even when
     * the month length stays the same. It then updates the changed wheel's own adapter: the year
     * wheel uses a HighlightNumericAdapter and the month wheel a HighlightArrayAdapter.
     */
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        try {
            this.updateDayWheel(this.monthWheel.getCurrentItem(),
                    this.yearWheel.getCurrentItem(), 0);
            if (wheel.getViewAdapter() instanceof HighlightNumericAdapter) {
                HighlightNumericAdapter numericAdapter = (HighlightNumericAdapter) wheel.getViewAdapter();
                numericAdapter.setCurrentValue(newValue);
                wheel.invalidateWheel(true);
            } else if (wheel.getViewAdapter() instanceof HighlightArrayAdapter) {
                HighlightArrayAdapter<?> arrayAdapter = (HighlightArrayAdapter<?>) wheel.getViewAdapter();
                arrayAdapter.setCurrentValue(newValue);
                wheel.invalidateWheel(true);
            }
        } catch (Exception e) {
            SWLog.e("DateDialog : onChanged : Exception->" + e.getMessage());
        }
    }

    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.mymeds_date_ok_button:
                    try {
                        Fragment target = getTargetFragment();
                        if (target != null) {
                            Intent data = new Intent();
                            // Wheel indices become the returned values: month index 1, day index
                            // 13 and year index 0 give month 2, day 14 and startYear.
                            data.putExtra("month", this.monthWheel.getCurrentItem() + 1);
                            data.putExtra("day", this.dayWheel.getCurrentItem() + 1);
                            data.putExtra("year", this.yearWheel.getCurrentItem() + startYear);
                            // Without a target fragment nothing is returned and the dialog just
                            // closes, the same as Cancel.
                            target.onActivityResult(this.getTargetRequestCode(), Activity.RESULT_OK, data);
                        }
                        this.dismiss();
                    } catch (Exception e) {
                        SWLog.e("DateDialog : onClick : mymeds_date_ok_button : Exception->" + e.getMessage());
                    }
                    break;
                case R.id.mymeds_date_cancel_button:
                    try {
                        this.dismiss();
                    } catch (Exception e) {
                        SWLog.e("DateDialog : onClick : mymeds_date_cancel_button : Exception->" + e.getMessage());
                    }
                    break;
            }
        } catch (Exception e) {
            SWLog.e("DateDialog : onClick : Exception->" + e.getMessage());
        }
    }
}
