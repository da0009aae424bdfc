/*
 * Shows a frameless dialog with four wheels (weekday, hour 1 to 12, minute 0 to 59, and AM/PM) and
 * returns the chosen weekly time to a target fragment. onCreateView wires the OK and Cancel
 * buttons, then initWheels builds each wheel from the fragment arguments. One shared onChanged
 * serves every wheel and finds the highlight adapter by its type. OK sends the weekday label,
 * hour, minute and half-day label through the target fragment's onActivityResult and closes the
 * dialog.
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

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;

/**
 * A class with week day and time wheels
 * 
 * 
 */
public class WeekTimeDialog extends DialogFragment implements View.OnClickListener, OnWheelChangedListener {

	private static final String[] dayHalf = { "AM", "PM" };
	/**
	 * Weekday labels starting on Monday. A wheel index 0 to 6 maps straight into this array,
	 * unlike Calendar's numbering, where Sunday is 1.
	 */
	private static final String[] weekDay = { "Mon", "Tue", "Wed", "Thu", "Fri",
			"Sat", "Sun" };
	private WheelView hourWheel;
	private WheelView minutesWheel;
	private WheelView timeWheel;
	private WheelView weekWheel;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The style is set before super.onCreateDialog so the frameless theme is applied. An
		// outside touch closes the dialog without a result.
		setStyle(STYLE_NO_FRAME, R.style.ThemeLightDialog);
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View uiView = inflater.inflate(R.layout.mymeds_week_time_dialog,
				container, false);
		try {
			uiView.findViewById(R.id.mymeds_week_time_ok).setOnClickListener(
					this);
			uiView.findViewById(R.id.mymeds_week_time_cancel)
					.setOnClickListener(this);

			// Init wheels here
			initWheels(uiView);
			FontUtils.setRobotoFont(getActivity(), uiView);
		} catch (Exception e) {
			SWLog.e("WeekTimeDialog : onCreateDialog : Exception->"+e.getMessage());
		}
		return uiView;
	}

	private void initWheels(View view) {
		try {
			int currentWeekDayIndex = 0;
			int currentHourIndex = 0;
			int currentMinuteIndex = 0;
			int currentTypeIndex = 0;
			// Read from last selection
			Bundle bundle = getArguments();
			// Any non-null argument bundle is read. Bundle.getInt gives 0 for an absent key.
			if (bundle != null) {
				// Converts a Calendar day constant into a Monday-first index: Calendar.SUNDAY
				// becomes 6 and Calendar.MONDAY becomes 0. Any other value leaves the index at 0,
				// Monday.
				int tempInt = bundle.getInt("DAY_OF_WEEK");
				if (tempInt == Calendar.MONDAY) {
					currentWeekDayIndex = 0;
				} else if (tempInt == Calendar.TUESDAY) {
					currentWeekDayIndex = 1;
				} else if (tempInt == Calendar.WEDNESDAY) {
					currentWeekDayIndex = 2;
				} else if (tempInt == Calendar.THURSDAY) {
					currentWeekDayIndex = 3;
				} else if (tempInt == Calendar.FRIDAY) {
					currentWeekDayIndex = 4;
				} else if (tempInt == Calendar.SATURDAY) {
					currentWeekDayIndex = 5;
				} else if (tempInt == Calendar.SUNDAY) {
					currentWeekDayIndex = 6;
				}
				// Hour is 1-based in the arguments and 0-based on the wheel, so HOUR 12 becomes
				// index 11. MINUTE and AM_PM are used as indexes directly.
				currentHourIndex = bundle.getInt("HOUR") - 1;
				currentMinuteIndex = bundle.getInt("MINUTE");
				currentTypeIndex = bundle.getInt("AM_PM");
			}

			// Each adapter is built with the same start index its wheel is set to, so the
			// highlight matches the initial position.
			HighlightArrayAdapter<String> weekAdapter = new HighlightArrayAdapter<String>(getActivity(), weekDay, currentWeekDayIndex);
			weekAdapter.setItemResource(R.layout.time_wheel_item_with_border);
			weekAdapter.setItemTextResource(R.id.time_wheel_item);
			weekWheel = (WheelView) view.findViewById(R.id.mymeds_week_wheel);
			weekWheel.setCenterDrawable(getResources().getDrawable(R.drawable.orange_wheel_center));
			weekWheel.setVisibleItems(5);
			// Cyclic, so Sunday scrolls on to Monday. The hour and minute wheels wrap the same
			// way; the AM/PM wheel does not.
			weekWheel.setCyclic(true);
			weekWheel.setViewAdapter(weekAdapter);
			weekWheel.setCurrentItem(currentWeekDayIndex);
			// Every wheel registers this dialog as its listener, so onChanged must work out which
			// adapter belongs to the wheel that moved.
			weekWheel.addChangingListener(this);
			
			// Hour
			HighlightNumericAdapter hourAdapter = new HighlightNumericAdapter(getActivity(), 1, 12, currentHourIndex);
			hourAdapter.setItemResource(R.layout.time_wheel_item_with_border);
			hourAdapter.setItemTextResource(R.id.time_wheel_item);
			hourWheel = (WheelView) view.findViewById(R.id.mymeds_week_hour_wheel);
			hourWheel.setCenterDrawable(getResources().getDrawable(R.drawable.orange_wheel_center));
			hourWheel.setVisibleItems(5);
			hourWheel.setCyclic(true);
			hourWheel.setViewAdapter(hourAdapter);
			hourWheel.setCurrentItem(currentHourIndex);
			hourWheel.addChangingListener(this);
			
			// Minutes
			HighlightNumericAdapter minuteAdapter = new HighlightNumericAdapter(getActivity(), 0, 59, currentMinuteIndex);
			minuteAdapter.setItemResource(R.layout.time_wheel_item_with_border);
			minuteAdapter.setItemTextResource(R.id.time_wheel_item);
			minutesWheel = (WheelView) view.findViewById(R.id.mymeds_week_minutes_wheel);
			minutesWheel.setCenterDrawable(getResources().getDrawable(R.drawable.orange_wheel_center));
			minutesWheel.setVisibleItems(5);
			minutesWheel.setCyclic(true);
			minutesWheel.setViewAdapter(minuteAdapter);
			minutesWheel.setCurrentItem(currentMinuteIndex);
			minutesWheel.addChangingListener(this);

			// Time, AM/PM
			HighlightArrayAdapter<String> timeAdapter = new HighlightArrayAdapter<String>(getActivity(), dayHalf, currentTypeIndex);
			timeAdapter.setItemResource(R.layout.time_wheel_item_no_border);
			timeAdapter.setItemTextResource(R.id.time_wheel_item_no_border);
			timeWheel = (WheelView) view.findViewById(R.id.mymeds_week_time_wheel);
			timeWheel.setCenterDrawable(getResources().getDrawable(R.drawable.orange_wheel_center));
			timeWheel.setVisibleItems(5);
			timeWheel.setViewAdapter(timeAdapter);
			timeWheel.setCurrentItem(currentTypeIndex);
			timeWheel.addChangingListener(this);
		} catch (Exception e) {
			// A failure stops the remaining wheels from being set up and is only logged. Wheel
			// fields assigned before it stay set.
			SWLog.e("WeekTimeDialog : initWheels : Exception->"+e.getMessage());
		}

	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
				case R.id.mymeds_week_time_ok:
					try{
						Fragment fragment = getTargetFragment();
						if (fragment != null) {
							Intent i = new Intent();
							// The weekday goes out as its label rather than a Calendar constant,
							// so index 6 sends "Sun". Hour index 6 sends 7, and the half-day index
							// sends "AM" or "PM".
							i.putExtra("day", weekDay[weekWheel.getCurrentItem()]);
							i.putExtra("hour", hourWheel.getCurrentItem() + 1);
							i.putExtra("minute", minutesWheel.getCurrentItem());
							i.putExtra("time", dayHalf[timeWheel.getCurrentItem()]);
							fragment.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, i);
						}
						// Closes the dialog whether or not a target fragment received the result.
						dismiss();
					}catch(Exception e){
						SWLog.e("WeekTimeDialog : onClick : mymeds_week_time_ok : Exception->"+e.getMessage());
					}
					break;
				case R.id.mymeds_week_time_cancel:
					dismiss();
					break;
			}
		} catch (Exception e) {
			SWLog.e("WeekTimeDialog : onClick : Exception->"+e.getMessage());
		}
	}



	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		try {
			// The adapter type decides the cast. Numeric adapters back the hour and minute wheels,
			// and array adapters back the weekday and AM/PM wheels. Both move their highlight to
			// the new index before the wheel is redrawn.
			if(wheel.getViewAdapter() instanceof HighlightNumericAdapter){
				HighlightNumericAdapter adapter = (HighlightNumericAdapter) wheel.getViewAdapter();
				adapter.setCurrentValue(newValue);
				wheel.invalidateWheel(true);
			}else if(wheel.getViewAdapter() instanceof HighlightArrayAdapter){
				HighlightArrayAdapter<?> adapter = (HighlightArrayAdapter<?>) wheel.getViewAdapter();
				adapter.setCurrentValue(newValue);
				wheel.invalidateWheel(true);
			}
		} catch (Exception e) {
			SWLog.e("WeekTimeDialog : onChanged : Exception->"+e.getMessage());
		}
	}
	

}
