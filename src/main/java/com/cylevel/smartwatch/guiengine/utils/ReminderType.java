/*
 * Lists the reminder kinds, each pairing an icon drawable with a label string resource.
 */
package com.cylevel.smartwatch.guiengine.utils;

import com.cylevel.R;

/**
 * Contains all types of Reminders
 *
 */
public enum ReminderType {	
	/**
	 * Arguments come icon first and label second, the reverse of the order EventType uses.
	 */
	TAKE(R.drawable.meds_black, R.string.remind_take),
	REFILL(R.drawable.meds_refill, R.string.remind_refill),
	/**
	 * REFILL, CALL and UPDATE share the refill drawable.
	 */
	CALL(R.drawable.meds_refill, 	R.string.remind_call),
	UPDATE(R.drawable.meds_refill, 	R.string.remind_update),
	SYNC(R.drawable.sync_black, 	R.string.remind_sync);

	/**
	 * Private constructor. None public
	 */
	ReminderType(int _icon, int _type) {
		icon = _icon;
		type = _type;
	}
	
	/**
	 * @return icon
	 */
	public int getIcon() {
		return icon;
	}
	
	/**
	 * @return type
	 */
	public int getType() {
		return type;
	}

	private int icon;
	private int type;
}
