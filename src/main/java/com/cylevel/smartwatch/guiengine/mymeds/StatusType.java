/*
 * Each status choice, including one standing for all statuses, carries the string resource id of
 * its label, which getStatus returns instead of an ordinal.
 */
package com.cylevel.smartwatch.guiengine.mymeds;

import com.cylevel.R;

public enum StatusType {

	STATUS_ACTIVE(R.string.mymeds_status_active), STATUS_HOLD(R.string.mymeds_status_hold), STATUS_DISABLED(R.string.mymeds_status_disabled), STATUS_ALL(R.string.mymeds_status_all);
	
	private int status;
	
	private StatusType(int status){
		this.status = status;
	}
	
	public int getStatus(){
		return this.status;
	}
}
