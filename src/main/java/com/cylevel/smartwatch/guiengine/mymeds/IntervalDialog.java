/*
 * Lets the user pick an hour from 0 to 23 and a minute from 0 to 59 on two cyclic wheels and
 * returns the pair to the target fragment. onCreateView presets each wheel from the "HOUR" and
 * "MINUTE" arguments, and the dialog itself listens to both wheels, so onChanged keeps the
 * highlight of whichever adapter moved in step. On OK, onClick puts "hour" and "minute" into an
 * Intent and calls the target's onActivityResult with the target request code before dismissing;
 * Cancel or a tap outside closes with no result.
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
import com.cylevel.smartwatch.guiengine.utils.HighlightNumericAdapter;
import com.cylevel.utilities.SWLog;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;

/**
 * A dialog for the user to choose time with two wheels (Hour,Minute).
 */

public class IntervalDialog extends DialogFragment implements View.OnClickListener, OnWheelChangedListener {
	
	//The wheel view of the hour
	WheelView hourWheel;
	
	//The wheel view of the minute.
	WheelView minuteWheel;
	
	
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Style is set before super.onCreateDialog builds the dialog, since DialogFragment applies
		// it at that point.
		setStyle(DialogFragment.STYLE_NO_FRAME, R.style.ThemeLightDialog);
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.mymeds_interval_dialog, container, false);

		try {
			View btnOk = view.findViewById(R.id.mymeds_interval_ok);
			btnOk.setOnClickListener(this);
			View btnCancel = view.findViewById(R.id.mymeds_interval_cancel);
			btnCancel.setOnClickListener(this);
			
			// A missing key reads as 0 from Bundle.getInt, so without arguments, or with only one
			// key, the missing wheel opens at 0.
			int hour = 0;
			int minute = 0;
			//get arguments for the dialog
			Bundle args = getArguments();
			if (args != null) {
				// Argument keys are upper case while the result extras are lower case, so a result
				// Intent's extras cannot be passed back in as arguments unchanged.
				hour = args.getInt("HOUR");
				minute = args.getInt("MINUTE");
			}
			
			//Hour Wheel.
			HighlightNumericAdapter hourAdapter = new HighlightNumericAdapter(getActivity(), 0, 23, hour);
			hourAdapter.setItemResource(R.layout.time_wheel_item_with_border);
			hourAdapter.setItemTextResource(R.id.time_wheel_item);
			hourWheel = (WheelView) view.findViewById(R.id.mymeds_interval_hour_wheel);
			hourWheel.setCenterDrawable(getResources().getDrawable(R.drawable.orange_wheel_center));
			hourWheel.setVisibleItems(5);
			hourWheel.setCyclic(true);
			hourWheel.setViewAdapter(hourAdapter);
			// Both adapters start at 0, so a wheel index equals the value it shows, which lets
			// onClick send indexes unchanged.
			hourWheel.setCurrentItem(hour);
			// The fragment is the listener for both wheels; onChanged tells them apart by the
			// wheel passed in.
			hourWheel.addChangingListener(this);
			
			//Minutes wheel
			HighlightNumericAdapter minutesAdapter = new HighlightNumericAdapter(getActivity(), 0, 59, minute);
			minutesAdapter.setItemResource(R.layout.time_wheel_item_with_border);
			minutesAdapter.setItemTextResource(R.id.time_wheel_item);
			minuteWheel = (WheelView) view.findViewById(R.id.mymeds_interval_minutes_wheel);
			minuteWheel.setCenterDrawable(getResources().getDrawable(R.drawable.orange_wheel_center));
			minuteWheel.setVisibleItems(5);
			minuteWheel.setCyclic(true);
			minuteWheel.setViewAdapter(minutesAdapter);
			minuteWheel.setCurrentItem(minute);
			minuteWheel.addChangingListener(this);
			
			FontUtils.setRobotoFont(getActivity(), view);
		}catch (Exception e) {
			SWLog.e("IntervalDialog : onCreateView : Exception->"+e.getMessage());
		}

		return view;
	}
	
		/** Listener for the clicks of the Screen */
	    @Override 
	    public void onClick(View v) {
	    	try {		
	    		switch (v.getId()) {
	    		case R.id.mymeds_interval_cancel:
	    			// Cancel sends nothing to the target.
	    			dismiss();
	    			break;
	            
	    		case R.id.mymeds_interval_ok:
	    			try {
	    				Fragment targetFragment = getTargetFragment();
	    				// With no target set nothing is reported, but the dialog still closes.
	    				if (targetFragment != null) {
	    					/**
	    					 * Found the target fragment.
	    					 * Issue a result notification to the fragment.
	    					 */
	    					Intent i = new Intent();
	    					// Example: wheels resting on 7 and 30 send hour 7 and minute 30.
	    					i.putExtra("hour", hourWheel.getCurrentItem());
	    					i.putExtra("minute", minuteWheel.getCurrentItem());
	    					targetFragment.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, i);
	    				}
	    				// Dismiss comes after the result call; a failure before it is logged and
	    				// leaves the dialog open.
	    				dismiss();
					}catch (Exception e) {
						SWLog.e("IntervalDialog : onClick : mymeds_interval_ok : Exception->"+e.getMessage());
					}
	    			break;
	    		}
	    	}catch (Exception e) {
    			SWLog.e("IntervalDialog : onClick : Exception->"+e.getMessage());
    		}
	    }
	
	/**
	 * When a wheel changes, highlights the newly selected value
	 * in its adapter.
	 */
	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// The instanceof test fetches the adapter of the wheel that moved, so one method serves
		// both wheels; a wheel with any other adapter type is left untouched.
		if (wheel.getViewAdapter() instanceof HighlightNumericAdapter) {
			HighlightNumericAdapter adapter = 
					(HighlightNumericAdapter) wheel.getViewAdapter();
			adapter.setCurrentValue(newValue);
			// Redraws the wheel so the new highlight shows.
			wheel.invalidateWheel(true);
		}
	}
}
