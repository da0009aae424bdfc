package com.cylevel.notification;

/**
 * EventTypes class contains all the event types which are used to dispatch the events across different modules of the application. 
 * This also has the defined event types of all the different relevant currently supported events by the application.
 * Each module that uses event listening should use this class to setup its relevant listeners.
 * The values should be in ascending order
 *
 *
 */
public class EventTypes 
{
	/************************* BT Events (provided by the BluetoothManager)),  starts here ***************************/
	/**
	 * EVENT_DEVICE_DISCOVERY_STARTED event will be dispatched when device discovery is started.
	 */
	public static final int EVENT_DEVICE_DISCOVERY_STARTED = 99;
	
	/**
	 * EVENT_DEVICE_DISCOVERY_FINISHED event will be dispatched when device discovery is finished.
	 * The data sent along with this is the list of found smart watches.
	 */
	public static final int EVENT_DEVICE_DISCOVERY_FINISHED = 100;
		
	/**
	 * EVENT_DEVICE_FOUND event will be dispatched when a new device is found
	 */
	public static final int EVENT_DEVICE_FOUND = 101;
	
	/**
	 * EVENT_SOCKET_CONNECTED event will be dispatched when connection with the device is successful.
	 */
	public static final int EVENT_SOCKET_CONNECTED = 102;
	
	/**
	 * EVENT_CONN_STATUS_CHANGED event will be dispatched when connection status changed for any socket
	 */
	public static final int EVENT_CONN_STATUS_CHANGED = 103;
	
	/**
	 * EVENT_WATCH_LIST_MODIFIED event will be dispatched when watch list is modified.
	 */
	public static final int EVENT_WATCH_LIST_MODIFIED = 104;
	
	/**
	 * EVENT_INCOMING_SW_MESSAGE event will be dispatched when a new software packet is received from any SW.
	 * The data associated with this event is the SWPacket.
	 */
	public static final int EVENT_INCOMING_SW_MESSAGE = 105;
	
	/***************************  BT Events (provided by the BluetoothManager)), ends here ****************************/
	
	/*************************  SW Request Events (provided by the Queue Manager) , starts here  *********************/
	/**
	 * EVENT_GET_VERSION_RESPONSE event will be dispatched when request for GET_VERSION is processed.
	 * The data associated with this event is the version.
	 */
	public static final int EVENT_GET_VERSION_RESPONSE = 111;
	
	/**
	 * EVENT_GET_SW_NAME_RESPONSE event will be dispatched when request for GET_SW_NAME is processed.
	 * The data associated with this event is the SW name.
	 */
	public static final int EVENT_GET_SW_NAME_RESPONSE = 112;
	
	/**
	 * EVENT_SET_SW_MODE_RESPONSE event will be dispatched when request for SET_SW_MODE is processed.
	 * The data associated with this event is the result.
	 */
	public static final int EVENT_SET_SW_MODE_RESPONSE = 113;
	
	/**
	 * EVENT_SET_PATIENT_INFO_RESPONSE event will be dispatched when request for SET_PATIENT_INFO is processed.
	 * The data associated with this event is the result.
	 */
	public static final int EVENT_SET_PATIENT_INFO_RESPONSE = 114; 
	
	/**
	 * EVENT_GET_PATIENT_INFO_RESPONSE event will be dispatched when request for GET_PATIENT_INFO is processed.
	 * The data associated with this event is the PatientInfo Object.
	 */
	public static final int EVENT_GET_PATIENT_INFO_RESPONSE = 115; 
	
	/**
	 * EVENT_GET_ALGO_INFO_RESPONSE event will be dispatched when request for GET_ALGO_INFO is processed.
	 * The data associated with this event is the Algo Info Object.
	 */
	public static final int EVENT_GET_ALGO_INFO_RESPONSE = 116; 
	
	/**
	 * EVENT_SET_ALGO_INFO_RESPONSE event will be dispatched when request for SET_ALGO_INFO is processed.
	 * The data associated with this event is the result.
	 */
	public static final int EVENT_SET_ALGO_INFO_RESPONSE = 117; 	
	
	/**
	 * EVENT_SET_CURRENT_TIME_RESPONSE event will be dispatched when request for SET_CURRENT_TIME is processed.
	 * The data associated with this event is the time as string which was set to the SW.
	 */
	public static final int EVENT_SET_CURRENT_TIME_RESPONSE = 118;
	
	/**
	 * EVENT_SET_EVENT_STATUS_RESPONSE event will be dispatched when request for SET_EVENT_STATUS is processed.
	 * The data associated with this event is the result of the set event status.
	 */
	public static final int EVENT_SET_EVENT_STATUS_RESPONSE = 119;
	
	/**
	 * EVENT_RESET_SERVER_RESPONSE event will be dispatched when request for reset server is processed.
	 * The data associated with this event is the result of the server reset.
	 */
	public static final int EVENT_RESET_SERVER_RESPONSE = 120;
	
	/**
	 * EVENT_PING_RESPONSE event will be dispatched when request for PING_AND_GET_VERSION is processed.
	 * The data associated with this event is the ping request result. 
	 */
	public static final int EVENT_PING_RESPONSE = 121; 
	
	/**
	 * EVENT_SET_MEDICAL_REMINDER_RESPONSE event will be dispatched when request for SET_MEDICAL_REMINDER is processed.
	 * The data associated with this event is the results for the medical reminder alert request... 
	 */
	public static final int EVENT_SET_MEDICAL_REMINDER_RESPONSE = 122;
	
	/**************************  SW Request Events (provided by the Queue Manager) , ends here  ***********************/
	
	/**********************  SW Message related Events (provided by the MessageDispatcher) , starts here  *************/
	
	/**
	 * EVENT_SUMMARY_RECEIVING event will be dispatched when first get summary being send
	 */
	public static final int EVENT_SUMMARY_RECEIVING = 131;
	
	/**
	 * EVENT_DETAILS_RECEIVED event will be dispatched when first detail message received from SW
	 */
	public static final int EVENT_DETAILS_RECEIVED = 132;
	
	/********************** SW Message related Events (provided by the MessageDispatcher), ends here ********************/
	
	/********************** BT Control Events (provided by the ControlService)),  start here **********************/
	
	/**
	 * EVENT_BT_TURNED_ON event will be dispatched when Bluetooth interface is turned on.
	 */
	public static final int EVENT_BT_TURNED_ON = 141;
	
	/**
	 * EVENT_BT_TURNED_OFF event will be dispatched when Bluetooth interface is turned off.
	 */
	public static final int EVENT_BT_TURNED_OFF = 142;
	
	/*********************** BT Control Events (provided by the ControlService)), ends here ***********************/
	
	/************************************* SPP Events, starts here ************************************************/
	/**
	 * EVENT_SERVICE_DISCOVERY_FAILED event will be dispatched when service discovery fails to Get REcord handles.
	 */
	public static final int EVENT_SERVICE_DISCOVERY_FAILED = 151;
	/**************************************  SPP Events, ends here ***********************************************/
	
	/*************************************  Watch related Events, starts here ********************************/
	/**
	 * EVENT_RETRIAL_PERIOD_OVER event will be dispatched when reconnection time for retrial is over
	 */
	public static final int EVENT_RETRIAL_PERIOD_OVER = 161;
	
	/**
	 * EVENT_LOW_BATTERY event will be dispatched when the battery of the watch is running low.
	 */
	public static final int EVENT_LOW_BATTERY = 162;
	
	/**
	 * EVENT_ACCEL_FAILED event will be dispatched when Low Battery event is not received.
	 */
	public static final int EVENT_ACCEL_FAILED = 163;
	/**************************************  Watch related Events, ends here ********************************/
	
	/*************************************  Call related Events, starts here ********************************/
	/**
	 * EVENT_FIRST_CALL_SUCCEEDED event will be dispatched when the first call succeeded notification is received.
	 */
	public static final int EVENT_FIRST_CALL_SUCCEEDED = 171;
	
	/**
	 * EVENT_FIRST_CALL_FAILED event will be dispatched when the first call failed.
	 */
	public static final int EVENT_FIRST_CALL_FAILED = 172;
	/**************************************  Call related Events, ends here ********************************/
	
	/*************************************  Locator related Events, starts here ****************************/
	/**
	 * EVENT_LOCATION_FOUND event will be dispatched when the location is found
	 */
	public static final int EVENT_LOCATION_FOUND = 181;
	
	/**
	 * EVENT_LOCATION_NOT_FOUND event will be dispatched when the location is not found
	 */
	public static final int EVENT_LOCATION_NOT_FOUND = 182;
	/*************************************  Locator related Events, ends here ******************************/
	
	/*************************************  Medical Reminder related Events, starts here ******************************/
	/**
	 * EVENT_MEDICATION_REMINDER_COULD_NOT_SEND event will be dispatched when a medication reminder alert could not be sent 
	 */
	public static final int EVENT_MEDICATION_REMINDER_COULD_NOT_SEND = 191;
	/*************************************  Medical Reminder related Events, ends here ******************************/
	
	/*************************************  Timer related Events, starts here ******************************/
	/**
	 * EVENT_ALERT_AND_REMINDER_BUCKET_UPDATED event will be dispatched when alert or 
	 * medication reminder bucket is updated with new alerts
	 */
	public static final int EVENT_ALERT_AND_REMINDER_BUCKET_UPDATED = 201;
	
	/**
	 * EVENT_ALERT_AND_REMINDER_TIME_ARRIVED event will be dispatched when one of the alerts
	 * arrive at the correct time as that of the defined time.
	 */
	public static final int EVENT_ALERT_AND_REMINDER_TIME_ARRIVED = 202;
	/*************************************  Timer related Events, ends here *******************************/
	
	/*************************************  Subscription related Events, starts here ******************************/
	/**
	 * EVENT_SUBSCRIPTION_CHECKED event will be dispatched when subscription status has been checked. 
	 */
	public static final int EVENT_SUBSCRIPTION_CHECKED = 203;
	/*************************************  Subscription related Events, ends here *******************************/
	
	/*************************************  MISC Events, starts here ******************************/
	public static final int EVENT_CHECK_SUBSCRIPTION = 301;
	
	// Internal Event to close the alert/Reminder dialogs.
	public static final int EVENT_DISMISS_5_DIGIT_CODE_DIALOG = 302;
	/*************************************  MISC Events, ends here *******************************/	
}
