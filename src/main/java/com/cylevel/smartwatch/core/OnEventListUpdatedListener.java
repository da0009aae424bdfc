package com.cylevel.smartwatch.core;

/**
 * Used for tracking the call back for event list updated.
 * 
 */
public interface OnEventListUpdatedListener {
	/**
	 * Carries no data; listeners must re-read the event list themselves.
	 */
	void onListUpdated();
}
