/*
 * Integer codes for the event type byte at offset 6 of a watch packet.
 */
package com.cylevel.events;

/**
 * This class represents the various Events that can be received from SmartWatch, internally by this library
 * 
 */
public class SWEventTypes {
	/**
	 * Every code is below 0x80, so it matches the signed packet byte without masking.
	 */
	public static final int SEIZURE 						= 0x00;
	public static final int EMERGENCY 						= 0x02;

	public static final int FALSE_ALARM 					= 0x04;
	public static final int SNOOZ_START 					= 0x09;
	public static final int SNOOZE_END 						= 0x0a;
	public static final int ACCEL_FAIL 						= 0x0b;
	/**
	 * Also assigned to a summary that arrived as CANCEL, so listeners see one type for both.
	 */
	public static final int FALSE_ALARM_SUMMARY 			= 0x15;
	public static final int NO_SEIZURE 						= 0x16;

	public static final int SEIZURE_IN_PROGRESS 			= 0x12;
	public static final int SEIZURE_END 					= 0x13;
	public static final int MED_REMINDER_SENT 				= 0x0c;
	public static final int MED_REMINDER_ACKNOWLEDGED 		= 0x0d;
	public static final int MED_REMINDER_NOT_ACKNOWLEDGED 	= 0x0e;
	public static final int TEST_SEIZURE 					= 0x07;
	
	public static final int CANCEL 							= 0x03;
	public static final int SPL_SEIZURE 					= 0x08;
	public static final int RECORDING 						= 0x01;
	/**
	 * Reported at once with no cancel window, unlike SEIZURE and EMERGENCY, which wait for the
	 * timer.
	 */
	public static final int SEIZURE_START 					= 0x11;
	public static final int PARTIAL_ONSET_SEIZURE 			= 0x10;
	
	public static final int LOW_BATTERY 					= 0x05;
	public static final int OTHER 							= 0x06;
	public static final int EMERGENCY_SUMMARY 				= 0x14;
}
