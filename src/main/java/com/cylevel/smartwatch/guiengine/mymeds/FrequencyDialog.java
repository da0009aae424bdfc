/*
 * Lets the user pick a dose frequency on two wheels, a count from 1 to 10 and a period of day or
 * week, and hands the choice back to the target fragment. onCreateView presets both wheels from
 * the "number" and "period" arguments, which are wheel indexes, and each wheel's change listener
 * moves its adapter's highlight to the new index. On OK, onClick turns the two indexes into a
 * count, a period label and a daily flag, calls the target's onActivityResult with the target
 * request code, then dismisses. Cancel and a tap outside close with no result.
 */
package com.cylevel.smartwatch.guiengine.mymeds;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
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
 * Results reach a caller only through getTargetFragment(), so whoever shows this dialog has to set
 * a target fragment and request code first; without a target, OK just closes the dialog.
 */
public class FrequencyDialog extends DialogFragment implements View.OnClickListener {

	private WheelView numberWheel;		   				//The wheel view of the numbers
	private HighlightNumericAdapter numbersAdapter;     //The adapter of the numbers wheel
	private WheelView periodWheel; 						//The wheel view of the period (day, week)
	private HighlightArrayAdapter<String> frequencyAdapter;   	//the adapter of the period (day, week)
	/**
	 * onClick adds 1 to the number wheel index to get the value, which matches these bounds only
	 * while start is 1; changing start means changing that offset too.
	 */
	private int start=1; 				
	private int end=10;					
	/**
	 * Period labels built by getPeriodsArray in FrequencyPeriod declaration order; onClick reads
	 * it by period wheel position.
	 */
	private String[] frequency;

	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// setStyle comes before super.onCreateDialog because DialogFragment applies the style and
		// theme when the dialog is built.
		setStyle(DialogFragment.STYLE_NO_FRAME, R.style.ThemeLightDialog);
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.mymeds_frequency_dialog, container, false);

		try {
			View btnOk = view.findViewById(R.id.mymeds_frequency_ok);
			btnOk.setOnClickListener(this);
			View btnCancel = view.findViewById(R.id.mymeds_frequency_cancel);
			btnCancel.setOnClickListener(this);
			
			// Both indexes default to 0, the first number and the first period (DAILY), when no
			// usable arguments are passed.
			int numberIndex = 0;
			int periodIndex = 0;
			//get arguments for the dialog
			Bundle args = getArguments();
			if (args != null) {
				// Both keys have to be present; if only one is, neither is read and both wheels
				// open at index 0. The values are indexes, so a saved frequency of 3 is passed as
				// number 2.
				if (args.containsKey("number") && args.containsKey("period")) {
					numberIndex = args.getInt("number");
					periodIndex = args.getInt("period");
				} 
			}
			
			//Number Wheel.
			numbersAdapter = new HighlightNumericAdapter(getActivity(), start, end, numberIndex);
			numbersAdapter.setItemResource(R.layout.time_wheel_item_with_border);
			numbersAdapter.setItemTextResource(R.id.time_wheel_item);
			numberWheel = (WheelView) view.findViewById(R.id.mymeds_frequency_value_wheel);
			numberWheel.setCenterDrawable(getResources().getDrawable(R.drawable.orange_wheel_center));
			// Cyclic, so scrolling past the last number wraps back to the first.
			numberWheel.setCyclic(true);
			numberWheel.setVisibleItems(5);
			numberWheel.setViewAdapter(numbersAdapter);
			numberWheel.setCurrentItem(numberIndex);
			// Keeps the adapter's highlighted item in step with the wheel while it turns.
			numberWheel.addChangingListener(new FrequencyListener());
			
			//Period wheel
			frequency = getPeriodsArray();
			frequencyAdapter = new HighlightArrayAdapter<String>(getActivity(), frequency, periodIndex);
			frequencyAdapter.setItemResource(R.layout.time_wheel_item_no_border);
			frequencyAdapter.setItemTextResource(R.id.time_wheel_item_no_border);
			periodWheel = (WheelView) view.findViewById(R.id.mymeds_frequency_period_wheel);
			periodWheel.setCenterDrawable(getResources().getDrawable(R.drawable.orange_wheel_center));
			// Not cyclic, so the short period list stops at its ends instead of wrapping.
			periodWheel.setCyclic(false);
			periodWheel.setVisibleItems(5);
			periodWheel.setViewAdapter(frequencyAdapter);
			periodWheel.setCurrentItem(periodIndex);
			periodWheel.addChangingListener(new PeriodListener());
			
			FontUtils.setRobotoFont(getActivity(), view);
		}catch (Exception e) {
			SWLog.e("FrequencyDialog : onCreateView : Exception->"+e.getMessage());
		}

		return view;
	}

	/** Listener for the clicks of the Screen */
    @Override 
    public void onClick(View v) {
    	try {		
    		switch (v.getId()) {
    		case R.id.mymeds_frequency_cancel:
    			try {
    				// Cancel sends nothing to the target.
    				dismiss();
    			}catch (Exception e) {
    				SWLog.e("FrequencyDialog : onClick : mymeds_frequency_cancel : Exception->"+e.getMessage());
    			}
    			break;
            
    		case R.id.mymeds_frequency_ok:
    			try {
    				Fragment targetFragment = getTargetFragment();
    				// With no target set nothing is reported, but the dialog still closes.
    				if (targetFragment != null) {
    					/**
    					 * Found the target fragment.
    					 * Issue a result notification to the fragment.
    					 */
    					Intent i = new Intent();
    					// Example: wheel index 2 gives frequency_value 3.
    					i.putExtra("frequency_value",(numberWheel.getCurrentItem()+1));
    					i.putExtra("frequency_period", frequency[(periodWheel.getCurrentItem())]);
    					// The label and the flag come from the same index, so index 0 gives the
    					// DAILY label and true, index 1 the WEEKLY label and false; this holds
    					// only while the wheel, the array and FrequencyPeriod.values() share one
    					// order.
    					i.putExtra("isDaily",FrequencyPeriod.values()[(periodWheel.getCurrentItem())].getIsDaily());
    					targetFragment.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, i);
    				}
    				// Dismiss comes after the result call; if building the result throws, the
    				// catch logs it and the dialog stays open.
    				dismiss();
				}catch (Exception e) {
					SWLog.e("FrequencyDialog : onClick : mymeds_frequency_ok : Exception->"+e.getMessage());
				}
    			break;
    		}
    	}catch (Exception e) {
    		SWLog.e("FrequencyDialog : onClick : Exception->"+e.getMessage());
    	}
    }
    
    /**
     * Resolves each FrequencyPeriod's string resource through getResources(), so it needs the
     * fragment attached; position i in the array matches FrequencyPeriod.values()[i].
     */
    private String[] getPeriodsArray() {
		Resources appRes = getResources();
		FrequencyPeriod[] periods = FrequencyPeriod.values();

		String[] array = new String[periods.length];
		for (int i = 0; i < periods.length; i++) {
			array[i] = appRes.getString(periods[i].getFrequency());
		}

		return array;
	}
	
	
	/**
	 * A private class for the wheel listener that 
	 * listens to change in the number spinner.
	 */
	private final class FrequencyListener implements OnWheelChangedListener  {
		
		//Called while wheel changed. 
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			try {
				// newValue is the wheel index, not the shown number; moving to the item that shows
				// 4 passes 3.
				numbersAdapter.setCurrentValue(newValue);
				// Redraws the wheel so the moved highlight becomes visible.
				wheel.invalidateWheel(true);
			} catch(Exception e) {
				SWLog.e("FrequencyDialog : FrequencyListener : onChanged : Exception->"+e.getMessage());
			}
		}
	}
	
	/**
	 * A private class for the wheel listener that 
	 * listens to change in the period spinner.
	 */
	private final class PeriodListener implements OnWheelChangedListener  {
		
		//Called while wheel changed. 
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			try {
				// Same as the number wheel: the index goes to the adapter as its highlighted item.
				frequencyAdapter.setCurrentValue(newValue);
				wheel.invalidateWheel(true);
			} catch(Exception e) {
				SWLog.e("FrequencyDialog : PeriodListener : onChanged : Exception->"+e.getMessage());
			}
		}
	}
	
}
