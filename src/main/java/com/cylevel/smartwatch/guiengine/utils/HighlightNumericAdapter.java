/*
 * Numeric wheel adapter that draws the item at index currentValue in white and all others in
 * black.
 */
package com.cylevel.smartwatch.guiengine.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import kankan.wheel.widget.adapters.NumericWheelAdapter;

/**
 * Highlights selected date in Date/Time picker.
 *
 */
public class HighlightNumericAdapter extends NumericWheelAdapter {

	private Context context;
	/**
	 * Package-private; currentItem passes the index from getItem to configureTextView, whose
	 * signature carries no index.
	 */
	int currentValue, currentItem;
	
	public HighlightNumericAdapter(Context context, int minValue, int maxValue, int currentValue) {
		super(context, minValue, maxValue);
		this.currentValue = currentValue;
		this.context = context;
	}
	
	@Override
	public View getItem(int index, View cachedView, ViewGroup parent) {
		// Must be set before configureTextView runs, since that method reads it to choose the
		// colour.
		currentItem = index;
		View view = super.getItem(index, cachedView, parent);
		TextView textView = (TextView)view.findViewById(itemTextResourceId);
		configureTextView(textView);
		return view;
	}
	
	@Override
	protected void configureTextView(TextView view) {
		// This compares the wheel index, not the number shown; NumericWheelAdapter shows minValue
		// plus the index, so with minValue 1 the number 5 is highlighted when currentValue is 4.
		if (currentItem == currentValue) {//Check whether current item represents current date
			view.setTextColor(context.getResources().getColor(android.R.color.white));
		} else {
			view.setTextColor(context.getResources().getColor(android.R.color.black));
		}
	}
	
	/**
	 * Set current value for selected item
	 * 
	 * @param currentValue
	 */
	public void setCurrentValue(int currentValue) {
		// Only views built by later getItem calls pick up the new highlight.
		this.currentValue = currentValue;
	}
	
}
