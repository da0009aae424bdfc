/*
 * Lists the event kinds, each pairing a string resource for its label with a drawable resource for
 * its icon.
 */
package com.cylevel.smartwatch.guiengine.utils;

import com.cylevel.R;

/**
 * Contains all types of Events
 *
 */
public enum EventType {

	/**
	 * Every constant except ALL uses the same abnormal-motion drawable, so the icon does not tell
	 * event kinds apart.
	 */
	ABNORMAL_START		(R.string.event_type_abnormal_start, 	R.drawable.abnormal_motion_event),
	ABNORMAL_IN_PROGRESS(R.string.event_type_abnormal_in_progress, 	R.drawable.abnormal_motion_event),
	ABNORMAL_END		(R.string.event_type_abnormal_end, 		R.drawable.abnormal_motion_event),
	EMERGENCY			(R.string.event_type_emergency, 		R.drawable.abnormal_motion_event),
	FALSE_ALARM			(R.string.event_type_false_alarm, 		R.drawable.abnormal_motion_event),
	SNOOZE_ON			(R.string.event_type_snooze_on, 		R.drawable.abnormal_motion_event),
	SNOOZE_OFF			(R.string.event_type_snooze_off, 		R.drawable.abnormal_motion_event),
	MED_REMINDER_NOT_SENT(R.string.event_type_med_rem_not_sent, R.drawable.abnormal_motion_event),
	MED_REMINDER_SENT 	(R.string.event_type_med_rem_sent, 		R.drawable.abnormal_motion_event),
	MED_REMINDER_ACK	(R.string.event_type_med_rem_ack, 		R.drawable.abnormal_motion_event),
	MED_REMINDER_NOT_ACK(R.string.event_type_med_rem_not_ack, 	R.drawable.abnormal_motion_event),
	/**
	 * The TEST_ constants mirror ABNORMAL_START, ABNORMAL_IN_PROGRESS, ABNORMAL_END and EMERGENCY
	 * with their own labels.
	 */
	TEST_ABNORMAL_START		(R.string.event_type_test_abnormal_start, 		R.drawable.abnormal_motion_event),
	TEST_ABNORMAL_IN_PROGRESS(R.string.event_type_test_abnormal_in_progress,R.drawable.abnormal_motion_event),
	TEST_ABNORMAL_END		(R.string.event_type_test_abnormal_end, 		R.drawable.abnormal_motion_event),
	TEST_EMERGENCY			(R.string.event_type_test_emergency, 			R.drawable.abnormal_motion_event),
	/**
	 * ALL carries 0 as its icon, which is never a valid resource ID, so code that loads icons has
	 * to handle this entry separately.
	 */
	ALL					(R.string.event_type_all, /*TODO new icon*/0);
	
	/**
	 * Private constructor. None public
	 */
	EventType(int _id, int _icon) {
		eventType = _id;
		eventIcon = _icon;
	}
	
	/**
	 * @return eventType id
	 */
	public int getEventType() {
		return eventType;
	}
	
	/**
	 * @return eventIcon id
	 */
	public int getEventIcon() {
		return eventIcon;
	}

	/**
	 * String resource ID of the label, despite the field's name.
	 */
	private int eventType;
	/**
	 * Drawable resource ID, or 0 for ALL.
	 */
	private int eventIcon;
}
