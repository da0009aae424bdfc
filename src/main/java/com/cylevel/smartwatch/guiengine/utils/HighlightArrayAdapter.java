/*
 * Wheel adapter over an array that draws the item whose index equals currentValue in white and all
 * others in black.
 */
package com.cylevel.smartwatch.guiengine.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import kankan.wheel.widget.adapters.ArrayWheelAdapter;

/**
 * Highlights selected date in Date/Time picker.
 *
 */
public class HighlightArrayAdapter<T> extends ArrayWheelAdapter<T> {

	private Context context;
	/**
	 * currentItem passes the index from getItem to configureTextView, whose signature carries no
	 * index.
	 */
	private int currentValue, currentItem;
	
	public HighlightArrayAdapter(Context context, T[] items, int currentValue) {
		super(context, items);
		this.currentValue = currentValue;
		this.context = context;
	}
	
	@Override
	public View getItem(int index, View cachedView, ViewGroup parent) {
		// Must be set before the view is built, because configureTextView reads it to pick the
		// colour.
		currentItem = index;
		View view = super.getItem(index, cachedView, parent);
		TextView textView = (TextView)view.findViewById(itemTextResourceId);
		// Called after the base adapter returns the view, so the highlight colour is the one left
		// on the text.
		configureTextView(textView);
		return view;
	}
	
	@Override
	protected void configureTextView(TextView view) {
		// Compares array positions: with items {"Jan","Feb","Mar"} and currentValue 1, only "Feb"
		// is white.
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
