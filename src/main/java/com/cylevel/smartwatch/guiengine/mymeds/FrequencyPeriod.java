package com.cylevel.smartwatch.guiengine.mymeds;

import com.cylevel.R;

/**
 * FrequencyPeriod Enum. for the different frequencies it holds (Day, Week) and if it is daily.
 */

public enum FrequencyPeriod {
	
	//A period of one Day.
	DAILY(R.string.frequency_period_day, true),
	
	//A period of one Week.
	WEEKLY(R.string.frequency_period_week, false);
	
	
	//Holds the string resource id for each type.
	private int frequency;
	
	//An indicator of a daily period.
	private boolean isDaily;
	
	
	/**
	 * Declaration order matters: FrequencyDialog maps wheel positions to values() by index, so
	 * reordering or inserting constants changes what a stored position means.
	 */
	private FrequencyPeriod(int frequency, boolean isDaily) {
		this.frequency = frequency;
		this.isDaily=isDaily;
	}

	/**
	 * @return the String resource id for each Period Type.
	 */
	public int getFrequency() {
		return frequency;
	}

	/**
	 * @return true if the period is daily.
	 */
	public boolean getIsDaily() {
		return isDaily;
	}
}
