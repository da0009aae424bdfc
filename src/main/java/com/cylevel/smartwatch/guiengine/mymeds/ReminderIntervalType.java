/*
 * Each reminder interval choice carries the string resource id of its label, which getType returns
 * instead of an ordinal.
 */
package com.cylevel.smartwatch.guiengine.mymeds;

import com.cylevel.R;

public enum ReminderIntervalType{
    SHEDULE(R.string.reminder_type_on_shedule),INTERVAL(R.string.reminder_type_at_intervals),AS_NEEDED(R.string.reminder_type_as_needed);

	private int type;
	
	private ReminderIntervalType(int type){
		this.type = type;
	}
	
	public int getType(){
		return this.type;
	}

}
