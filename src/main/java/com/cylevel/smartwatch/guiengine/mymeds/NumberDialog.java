/*
 * Shows a wheel dialog that lets the user pick one number from a generated list of integers or
 * decimals and returns it to the target fragment as the "count" extra. The caller must call
 * setIntItems or setDoubleItems before showing it, and isInt then selects which array the adapter
 * and the result use. The arrays are saved in the instance state and restored in onCreateView, so
 * the list survives recreation. The "current_position" argument sets the preselected item. OK
 * sends the picked value to the target's onActivityResult, while Cancel only dismisses.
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
import com.cylevel.utilities.SWLog;

import java.util.ArrayList;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;

public class NumberDialog extends DialogFragment implements View. OnClickListener, OnWheelChangedListener {
	HighlightArrayAdapter<? extends Number> adapter;
    private WheelView wheel;
    private boolean isInt;
	private Double doubleItems[];
    private Integer intItems[];
    
	/**
	 * Builds start, start+increment and so on, rounding each step to two decimals from the
	 * previous rounded value so error does not build up. It stops after the first value at or
	 * above end, so end can be overshot and at least two items exist; e.g. (0.5, 2, 0.5) gives
	 * 0.5, 1.0, 1.5, 2.0. Increment must be positive for the loop to reach end.
	 */
	public void setDoubleItems(double start, double end, double increment) {
		isInt = false;
		
		ArrayList<Double> temp = new ArrayList<Double>();
		temp.add(start);
		
		int i = 0;
		do {
			i++;
			
			double value = temp.get(i-1) + increment;
	        temp.add(i, Math.round(value * 100d) / 100d);							
		}
		while(temp.get(i) < end);
		
        doubleItems = new Double[temp.size()];
        doubleItems = temp.toArray(doubleItems);
	}
	
	/**
	 * When increment is 5 the first step adds only 4, e.g. (1, 30, 5) gives 1, 5, 10, 15, 20, 25,
	 * 30. Other increments step evenly and stop after the first value at or above end.
	 */
	public void setIntItems(int start, int end, int increment) {
		isInt = true;
		
		ArrayList<Integer> temp = new ArrayList<Integer>();
		temp.add(start);
		
		int i = 0;
		do {
			i++;
						
			if(increment == 5 && i == 1)
				temp.add(i, temp.get(i-1) + increment - 1);
			else						
				temp.add(i, temp.get(i-1) + increment);							
		}
		while(temp.get(i) < end);
	
        intItems = new Integer[temp.size()];
        intItems = temp.toArray(intItems);
	}
	
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The style is set before super.onCreateDialog so it applies to the dialog being built.
		setStyle(DialogFragment.STYLE_NO_FRAME, R.style.ThemeLightDialog);
	    Dialog dialog = super.onCreateDialog(savedInstanceState);
	    
	    dialog.setCanceledOnTouchOutside(true);
	    
	    return dialog;
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) { 
		View layout = inflater.inflate(R.layout.mymeds_one_wheel_dialog, container, false);
		try {
			int currentPos = 0;
			Bundle argument = getArguments();
			if( (argument != null) && (argument.containsKey("current_position"))) {
				currentPos = argument.getInt("current_position");
				SWLog.i("NumberDialog : onCreateView : currentPos->"+currentPos);
			}
			
			// Saved values override the fields, which are empty after recreation because the
			// setters are not called again.
			if( (savedInstanceState != null) && (savedInstanceState.containsKey("is_int"))) {
				isInt = savedInstanceState.getBoolean("is_int");
				intItems = (Integer[])savedInstanceState.getSerializable("int_items");
				doubleItems = (Double[])savedInstanceState.getSerializable("double_items");
			}
			
			if(isInt)
				adapter = new HighlightArrayAdapter<Integer>(getActivity(), intItems, currentPos);
			else
				adapter = new HighlightArrayAdapter<Double>(getActivity(), doubleItems, currentPos);			

			adapter.setItemResource(R.layout.time_wheel_item_with_border);
			adapter.setItemTextResource(R.id.time_wheel_item);
			
			wheel = (WheelView)layout.findViewById(R.id.mymeds_one_wheel);
			wheel.setCenterDrawable(getResources().getDrawable(R.drawable.orange_wheel_center));
			// Cyclic, so scrolling past the last item wraps to the first.
			wheel.setCyclic(true);
			wheel.setVisibleItems(5);
			wheel.setViewAdapter(adapter);
			wheel.setCurrentItem(currentPos);
			// The listener keeps the highlighted item following the centred one.
			wheel.addChangingListener(this);
			
			(layout.findViewById(R.id.mymeds_one_wheel_ok)).setOnClickListener(this);
			(layout.findViewById(R.id.mymeds_one_wheel_cancel)).setOnClickListener(this);
	
			FontUtils.setRobotoFont(getActivity(), layout);
		}
		catch(Exception e) {
			SWLog.e("MyMedsFragment : onCreateView : Exception->"+e.getMessage());
		}
		
        return layout;
    }
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("is_int", isInt);
		outState.putSerializable("int_items", intItems);
		outState.putSerializable("double_items", doubleItems);
	}
	
	@Override
	public void onClick(View v) {
		try {
			switch(v.getId()) {
				case R.id.mymeds_one_wheel_cancel : {					
					dismiss();
					
					break;
				}
				case R.id.mymeds_one_wheel_ok : {				
					Fragment target = getTargetFragment();
					if(target != null) {
						Intent data = new Intent();
						
						// The wheel index points into the same array given to the adapter; the
						// extra is an Integer or a Double, so the receiver must read it with the
						// matching type.
						if(isInt)
							data.putExtra("count", intItems[wheel.getCurrentItem()]);
						else
							data.putExtra("count", doubleItems[wheel.getCurrentItem()]);
						
						// The result goes straight to the target fragment; the dialog is dismissed
						// afterwards whether or not a target exists.
						target.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
					}
							
					dismiss();
					
					break;
				}
			}
		}
		catch(Exception e) {
			SWLog.e("MyMedsFragment : onClick : Exception->"+e.getMessage());
		}
	}
	
	@Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
		try {
    		// The new index moves the highlight, and the wheel is redrawn so it shows.
    		adapter.setCurrentValue(newValue);		
    		wheel.invalidateWheel(true);
		}
		catch(Exception e) {
			SWLog.e("MyMedsFragment : onChanged : Exception->"+e.getMessage());
		}
	}
}
