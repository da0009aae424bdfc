/*
 * Fixed byte widths for the fields of the wristband packets. The command classes size their
 * buffers against these values, cut text to them and pad it with zeros, so changing one changes
 * the layout of every packet that uses it. Some widths are sums of others and are kept in step by
 * hand.
 */
package com.cylevel.commands;

/**
 * This class define length constants (measured in no of bytes)
 * for different fields of wristband protocol
 */

public class SWPacketConstants {

	/**
	 * Each command's length byte counts two bytes more than the buffer it builds, the same amount
	 * as this width.
	 */
	public static final int CRC_LEN = 2;
	public static final int START_BYTE_LEN = 1;
	public static final int WATCH_NAME_LEN = 24;
	public static final int WATCH_MAC_ADDRESS_LEN = 12;
	/**
	 * 28 is PATIENT_ID_LEN plus PATIENT_NAME_LEN (8 + 20).
	 */
	public static final int PATIENT_INFO_LEN = 28;
	/**
	 * 24 is PATIENT_ID_LEN plus PATIENT_NAME_LEN_16BYTE (8 + 16); this is the layout
	 * SetPatientInfoCommand fills.
	 */
	public static final int PATIENT_INFO_LEN_WITH_16BYTE_PNAME = 24;
	public static final int PATIENT_NAME_LEN = 20;
	public static final int PATIENT_NAME_LEN_16BYTE = 16;
	public static final int MEDICAL_REMINDER_INFO_LEN = 24;  //medical reminder interval 2 byte + 22 bytes (max)
	/**
	 * Also the number of name bytes SetMedicalReminderCommand reads back from offset 4 of a reply.
	 */
	public static final int MEDICAL_REMINDER_LEN = 22;
	public static final int PATIENT_ADD_LEN = 50;

	public static final int PATIENT_ID_LEN = 8;
	public static final int WATCH_MODE_SETTINGS_LEN = 1;

	public static final int NUM_PACKET_LEN = 1;
	public static final int TIMESTAMP_LEN = 8;
	public static final int MEDICAL_REMINDER_ACK_PERIOD_LEN = 2;

	public static final int SUB_TYPE_LEN = 1;
	public static final int CONTACT_NUMBER_LEN = 15;
	public static final int DOCTOR_NAME_LEN = 20;
	public static final int SENSITIVITY_LEN = 1;
	public static final int RECORDING_SENSITIVITY_LEN = 1;
	public static final int EXPECTED_SEIZURE_DURATION_LEN = 1;
	public static final int VERSION_INFO_LEN = 11;
	public static final int COMMAND_ID_LEN = 1;
	public static final int AXIS_LEN = 1;
	public static final int TOTAL_DURATION_LEN = 2;
	public static final int DISABLE_WATCH_HELP_BUTTON_LEN = 1;
	public static final int EVENT_TYPE_LEN = 1;
	public static final int BUTTON_ID_LEN = 1;
	public static final int BUTTON_CAPTION_NAME_LEN = 8;
	public static final int BUTTON_CAPTION_INFO_LEN = 9;//1 button id + 8 captionName length
	public static final int BUTTON_CAPTION_ID_LEN = 1;
	public static final int RECORD_COUNT_LEN = 2;		
	public static final int EVENT_ID_LEN = 2;
	public static final int ENABLE_RECORDING_EVENT_LEN = 1;
	public static final int ENABLE_BEEP_FOR_RECORDING_EVENT_LEN = 1;
	public static final int ENABLE_BEEP_FOR_SEIZURE_EVENT_LEN = 1;
	
	public static final int EXPECTED_RECORDING_DURATION_LEN = 1;
	public static final int EXPECTED_SNOOZE_DURATION_LEN = 1;
	public static final int EXPECTED_ENABLE_SNOOZE_LEN = 1;
	public static final int GENERAL_SETTING_LEN = 1;
	public static final int BUTTON_PRESS_STATE_LEN = 1;
	public static final int BUTTON_PRESS_INFO_LEN = 2;
	public static final int EVENT_AXIS_INFO_LEN = 1;

	/**
	 * The 10 bytes, in the order SetAlgoInfoCommand writes them, are sensitivity, recording
	 * sensitivity, expected seizure duration, POS flag, three reserved zero bytes, expected
	 * recording duration, snooze flag and snooze duration.
	 */
	public static final int PARAMETER_LEN_EXCLUDING_DISABLE_HELP = 10; // Right now total 10 bytes.
	public static final int PARAMETER_LEN = 11; // this should always be PARAMETER_LEN_EXCLUDING_DISABLE_HELP + DISABLE_WATCH_HELP_BUTTON_LEN
	public static final int EVENT_DETAIL_RECV_STATUS_LENGTH = 1;
	public static final int ENABLE_STRICT_CHECK_LEN = 1;
    public static final int RECORDING_BEEP = 1;
}
// End of file
