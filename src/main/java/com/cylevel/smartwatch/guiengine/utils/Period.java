package com.cylevel.smartwatch.guiengine.utils;

import com.cylevel.R;

/**
 * Defined time duration for which we can display information in Charts screen
 */
public enum Period {	
	DAY(R.string.period_day),
	WEEK(R.string.period_week),
	MONTH(R.string.period_month);
	
	
	/**
	 * Class constructor
	 * 
	 * @param period
	 */
	Period(int period) {
		// Holds a string resource ID for the label, not a length of time.
		this.period = period;
	}
	
	/**
	 * Get period
	 * 
	 * @return
	 */
	public int getPeriod() {
		return period;
	}
	
	private int period;
}
