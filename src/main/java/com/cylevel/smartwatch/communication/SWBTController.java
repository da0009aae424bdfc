/*
 * Bridges a Bluetooth watch library, reached through the Core singleton and the NotifierFactory
 * notifiers, to the rest of the app: commands such as scan, connect, ping and parameter setting
 * are forwarded to Core, and library events come back through eventNotify. Event handling updates
 * shared state (current watch, scan list, connection and low-battery flags, battery level, ping
 * timing) and drives side effects: dialogs, vibration, sound, AlarmManager alarms, a wake lock and
 * several Timers. Construction runs init, which pushes watch settings, initializes Core, registers
 * for events and holds a wake lock for at most three minutes. Connection changes start or stop a
 * repeating ping alarm and may schedule a two-minute disconnect message. Abnormal-motion start
 * events schedule up to two synthetic progress events 45 seconds apart, while static flags in Main
 * are read, set and cleared as events arrive.
 */
package com.cylevel.smartwatch.communication;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;
import android.os.Vibrator;

import com.cylevel.R;
import com.cylevel.communication.SWEvent;
import com.cylevel.communication.SWWatchParameters;
import com.cylevel.core.Core;
import com.cylevel.core.SWConnectionStatus;
import com.cylevel.core.SmartWatch;
import com.cylevel.events.SWEventTypes;
import com.cylevel.notification.EventState;
import com.cylevel.notification.EventTypes;
import com.cylevel.notification.IEventListener;
import com.cylevel.notification.ListenerPriority;
import com.cylevel.notification.NotifierFactory;
import com.cylevel.smartwatch.Main;
import com.cylevel.smartwatch.core.FiveDigitCodeStore;
import com.cylevel.smartwatch.core.MyMedManager;
import com.cylevel.smartwatch.core.SWDatabase;
import com.cylevel.smartwatch.core.SmartWatchEvent;
import com.cylevel.smartwatch.core.SubscriptionManager;
import com.cylevel.smartwatch.core.WatchNAlertSettings;
import com.cylevel.smartwatch.guiengine.home.ConnectionStatusDialog;
import com.cylevel.smartwatch.utilities.GPSLocationManager;
import com.cylevel.smartwatch.utilities.HeartBeatBroadcastReceiver;
import com.cylevel.smartwatch.utilities.PingAlarmReceiver;
import com.cylevel.smartwatch.utilities.PingResponseAlarmReceiver;
import com.cylevel.smartwatch.utilities.SWDeviceList;
import com.cylevel.smartwatch.utilities.TextAndGpsManager;
import com.cylevel.smartwatch.utilities.Utils;
import com.cylevel.utilities.SWLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * SmartWatch Bluetooth Controller that interfaces with bluetooth library
 */
public class SWBTController extends Binder  implements IEventListener{

	/**
	 * Scan list. It stays null until the first discovery finishes or clearScanList runs, is merged
	 * by updateSwDeviceList, and has entries swapped for the current watch on each status change;
	 * getDeviceList and getSmartWatches return this same list object, not a copy.
	 */
	private ArrayList<SmartWatch> mSmartWatches = null;

	/**
	 * Replaced on every connection status event, created on demand by the subscription-check
	 * event, and read by the dialogs and the two-minute disconnect task.
	 */
	private SmartWatch mCurrentSmartWatch = null;
	
	/**
	 * Remembers whether the last CONNECTED/NOT_CONNECTED event was a connection, so a
	 * NOT_CONNECTED event that arrives while already disconnected stays silent instead of
	 * vibrating again.
	 */
	private boolean m_b_isConnected = false;
	/**
	 * Set by a low-battery library event or a WatchLowBattery watch event; cleared on CONNECTED or
	 * CONNECTING. While true, connection status changes neither vibrate nor show a dialog.
	 */
	private boolean m_b_receivedWatchLowBattery = false;
	
	//Ping start and end times for calculating response time
	private long m_l_pingStartTime = 0;
	/**
	 * The start time is set in pingWatchFromBTLib and the end time in handlePingResponseEvent,
	 * only when the response splits into exactly two parts; getPingResponseTime needs both to be
	 * above zero.
	 */
	private long m_l_pingEndTime = 0;
	
	public static int PING_TIMER_PERIOD =  10*60*1000;//10 minutes

	/**
	 * Fires once, three minutes after init, to drop the auto-connect wake lock; cancelled early by
	 * releaseWakeLockAcquiredForAutoConnect or by a CONNECTED event.
	 */
	private Timer m_t_releaseAutoConnectLockTimerObject = null;
	/**
	 * At most one is pending, because scheduling checks for null; it is cancelled on CONNECTED and
	 * cancels itself when it fires.
	 */
	private Timer m_t_watchDisconnectFor2MinTimer = null;
	/**
	 * A fresh Timer is created for each step of the abnormal-motion progress sequence; an end
	 * event, or a new start event, cancels the pending one.
	 */
	private Timer m_t_generateAMProgressTimer = null;
	
	/**
	 * -1 means unknown or invalid; a ping response reporting more than 100 is stored as -1.
	 */
	private int m_i_watchBatteryLevel = -1;
	
	// Status of BledeviceScan
	private boolean isDiscovering = false;
	
	// Status of Ping Request
	private boolean lastPingResponseReceived = false;
	
	// No reponse for ping after this time, notify user
	private long PING_REQUEST_TIMEOUT = 20 * 1000; //20 seconds
	
	/**
	 * Latched from Main.testConnectionAM on each abnormal-motion summary;
	 * handleEventsReceivedFromWatch uses it to retype abnormal-motion events as their Test
	 * counterparts.
	 */
	private boolean m_b_testConnectionAM = false;
	/**
	 * Latched from Main.testConnectionEmergency on every summary event; while true, Emergency and
	 * EmergencySummary detail events become TestEmergencySummary.
	 */
	private boolean m_b_testConnectionEmergency = false;
	
	//0: disconnected, 1: connected
	private int m_i_lastConnectionStatus = 0;	
	
	// Pending Intent for Ping alarm 
	PendingIntent sender = null;

	
	/**
	 * Fetched lazily on the first getWakeLock call.
	 */
	private PowerManager mPowerManager = null;
	/**
	 * One field serves both the auto-connect path and the abnormal-motion path, so releaseWakeLock
	 * releases whichever lock was acquired most recently.
	 */
	private PowerManager.WakeLock mWakeLock = null;
	
	/**
	 * True after any ping response and after every connection status change; in the code shown,
	 * only the setter below ever puts it back to false.
	 */
	public boolean isLastPingResponseReceived() {
		return lastPingResponseReceived;
	}

	public void setLastPingReceived(boolean lastPingReceived) {
		this.lastPingResponseReceived = lastPingReceived;
	}
	
	/**
	 * init catches its own exceptions, so this outer catch only logs what escapes before or around
	 * that call.
	 */
	public SWBTController() {
		try {
			SWLog.i("SWBTController : Constructor : Initializing......");
			init();
		} catch (Exception e) {
			SWLog.e("SWBTController : constructor : Exception->"+e.getMessage());
		}
	}
	
	/**
	 * SmartWatch BT Controller initialization
	 */	
	public void init() {
		// Order matters to what Core sees: watch parameters are handed to Core before core.init
		// receives the application context, and listeners are registered only after both steps.
		try {			
			//Get the instance of CoreInterface
			Core core = Core.getInstance();
			
			// Reads the current watch and alert settings and passes them to Core; it returns early
			// if those settings are null.
			sendAndVerifyWatchParameters();			
			
			core.init(Main.context);
			
			//Registration
			registerListeners();
			
			//Wakelock for auto connect
			getWakeLock();
			
			//Release AutoConnectWakeLock after 3 min to avoid multiple active wake locks.
			SWLog.a("SWBTController : init : Now schedule releaseAutoConnectLockTimerTask.");
			// 3*60*1000 = 180,000 ms. The task runs on the Timer's own thread and calls
			// releaseWakeLockAcquiredForAutoConnect, which cancels this timer and releases
			// mWakeLock. If the watch connects first, the CONNECTED handler releases the lock and
			// cancels the timer itself.
			m_t_releaseAutoConnectLockTimerObject = new Timer();
			m_t_releaseAutoConnectLockTimerObject.schedule(new TimerTask() {
				@Override
				public void run() {
					releaseWakeLockAcquiredForAutoConnect();
				}
			}, 3*60*1000);			
		} catch (Exception e) {
			SWLog.e("SWBTController : init : Failed to initialize BTController Exception->"+e.getMessage());
		}
	}
	
	/**
	 * Listener Registration
	 */
	private void registerListeners() {
		try {
			SWLog.i("SWBTController : registerListeners : Registering listeners to receive events from Library");
			// Every notifier delivers its events to eventNotify. An exception in any registration
			// skips the registrations after it and is only logged.
			NotifierFactory.getInstance().getNotifier(NotifierFactory.BT_EVENT_NOTIFIER).registerListener(this, ListenerPriority.PRIORITY_HIGH);

			NotifierFactory.getInstance().getNotifier(NotifierFactory.BT_COMMUNICATION_NOTIFIER).registerListener(this, ListenerPriority.PRIORITY_HIGH);
			
			NotifierFactory.getInstance().getNotifier(NotifierFactory.SW_COMMAND_RESPONSE_EVENT_NOTIFIER).registerListener(this, ListenerPriority.PRIORITY_HIGH);
			
			NotifierFactory.getInstance().getNotifier(NotifierFactory.WATCH_EVENT_NOTIFIER).registerListener(this, ListenerPriority.PRIORITY_HIGH); 
			
			NotifierFactory.getInstance().getNotifier(NotifierFactory.SW_COMMAND_RESPONSE_EVENT_NOTIFIER).registerListener(this, ListenerPriority.PRIORITY_HIGH);
			
			NotifierFactory.getInstance().getNotifier(NotifierFactory.APPLICATION_EVENT_NOTIFIER).registerListener(this, ListenerPriority.PRIORITY_HIGH);			
		}
		catch(Exception e) {
			SWLog.e("SWBTController : registerListeners : Exception->"+e.getMessage());
		}
	}
	
	/**
	 * SmartWatch Scan Status(Discovering or Not)
	 */
	public boolean isDiscovering() {
		return isDiscovering;
	}
	
	/**
	 * Release Wake lock acquired for Auto Connect
	 */
	public void releaseWakeLockAcquiredForAutoConnect() {
		// Cancels the three-minute timer, then releases the lock. The catch releases it again, so
		// the wake lock is still dropped when cancelling the timer throws.
		try {
			SWLog.a("SWBTController : releaseWakeLockAcquiredForAutoConnect");
			if(m_t_releaseAutoConnectLockTimerObject != null) {
				m_t_releaseAutoConnectLockTimerObject.cancel();
				m_t_releaseAutoConnectLockTimerObject = null;
			}
			releaseWakeLock();				
		} catch (Exception e) {				
			SWLog.e("SWBTController : releaseWakeLockAcquiredForAutoConnect : Exception->"+e.getMessage());
			//Release wakelock
			releaseWakeLock();				
		}
	}
	
	/**
	 * SmartWatch Controller Stop
	 */
	public void stop() {

	}
	
	/**
	 * SmartWatch device list
	 */
	public ArrayList<SmartWatch> getDeviceList() {
		// May return null before any discovery has finished.
		SWLog.i("SWBTController : getDeviceList : mSmartWatches->"+mSmartWatches);
		return mSmartWatches;
	}
	
	/**
	 * SmartWatch list
	 */
	public ArrayList<SmartWatch> getSmartWatches() {
		// Returns the same object as getDeviceList.
		SWLog.i("SWBTController : getSmartWatches : mSmartWatches->"+mSmartWatches);
		return mSmartWatches;
	}
	
	/**
	 * SmartWatch disconnection
	 */
	public boolean disconnect() {	
		// Main.m_b_watchManuallyDisconnected takes Core's result. A later NOT_CONNECTED event
		// reads this flag to force patient-detail validation, and CONNECTED or CONNECTING clears
		// it. On an exception the flag is left unchanged and false is returned.
		boolean retVal = true;
		try {
			//Do not allow auto-connect since we are disconnecting watch on purpose
			SWLog.a("SWBTController : disconnect : Manually Disconnecting hence no retry");
			retVal = Core.getInstance().disconnect();
			
			Main.m_b_watchManuallyDisconnected = retVal;
		} catch (Exception e) {
			SWLog.e("SWBTController : disconnect : Exception->"+e.getMessage());
			retVal = false;
		}	
		
		return retVal;
	}
		
	/**
	 * Send subscription status to Bt library
	 */
	public void setSubscriptionStatusToBTLibrary(String subscriptionValidForWatch)
	{
		try {
			// The string is passed to Core unchanged; failures are only logged.
			Core.getInstance().setSubscriptionValidForWatch(subscriptionValidForWatch);
		} catch (Exception e) {
			SWLog.e("SWBTController : setSubscriptionStatusToBTLibrary  : Exception ->"+e.getMessage());
		}
	}
	
	/**
	 * Connect Pebble watch 
	 */
	public void connectPebbleWatch()
	{
		try{
			// m_i_lastConnectionStatus changes only on CONNECTED and NOT_CONNECTED events, so
			// during CONNECTING or HARDWARE_PROBLEM it keeps its previous value, and a connect
			// request is still forwarded unless the last recorded status was CONNECTED.
			if(m_i_lastConnectionStatus != SWConnectionStatus.CONNECTED) {
				SWLog.a("SWBTController : connectPebbleWatch : Call Core connectPebbleWatch.");
				Core.getInstance().connectPebbleWatch();
			}
			else {
				SWLog.a("SWBTController : connectPebbleWatch : Watch is already connected. Return.");
			}
		}
		catch(Exception e)
		{
			SWLog.e("SWBTController : connectPebbleWatch : Exception ->"+e.getMessage());
		}
	}
	
	/**
	 * Device Configuration parameters get 
	 */
	public void getParameters() {		
		try	{
			SWLog.i("SWBTController : getParameters : Start");
			Core.getInstance().getParameters();
		} catch (Exception e) {
			SWLog.e("SWBTController : getParameters : Exception->"+e.getMessage());
		}		
	}
	
	/**
	 * Ping Watch
	 */
	public boolean pingWatchFromBTLib() {
		// Both times are reset first, so a stale end time from an earlier ping cannot pair with
		// the new start. The start is stamped just before the send, so the measured interval
		// includes the send call. The method returns Core's result, or false on exception or a
		// null Core.
		boolean ret = false;
		try {
			Core core = Core.getInstance();
			
			//Reset
			m_l_pingStartTime = 0;
			m_l_pingEndTime = 0;
			
			if(core != null) {
				//Save ping start time
				m_l_pingStartTime = System.currentTimeMillis();				
				ret = core.sendPingToWatch();
				
				SWLog.a("SWBTController : pingWatchFromBTLib : ping start time in milliseconds : "+m_l_pingStartTime);
			}			
		} catch (Exception e) {
			SWLog.e("SWBTController : pingWatchFromBTLib : Exception->"+e.getMessage());
		}
		
		return ret;
	} 
	
	/**
	 * Ping Watch
	 */
	public void sendPingToWatch() {
		// Unlike pingWatchFromBTLib, this neither resets nor stamps the ping times, so
		// getPingResponseTime keeps reporting the previous timed ping; Core's result is discarded.
		try {
			Core  core = Core.getInstance();

			core.sendPingToWatch();
			
		} catch (Exception e) {
			SWLog.e("SWBTController : sendPingToWatch : Exception->"+e.getMessage());
		}
	} // send ping end
	
	/**
	 * Device Configuration parameters set
	 */
	 public boolean setParameters(SWWatchParameters configParameters) {
		SWLog.i("SWBTController : setParameters : SWWatchParameters->"+configParameters);
		// No try here, so exceptions from Core reach the caller; sendAndVerifyWatchParameters
		// catches them.
		return Core.getInstance().setParameters(configParameters);
	 }
	 
	 /**
	  * Set MAC address to watch.
	  */
	 public boolean setMacAddressToWatch(String macAddressWithoutColon) {
		 // Colons are stripped before sending, e.g. "AA:BB:CC" becomes "AABBCC". There is no
		 // catch, so exceptions, including a null argument reaching replace, go to the caller.
		 SWLog.i("SWBTController : setMacAddressToWatch : macAddressWithoutColon-> "+macAddressWithoutColon);
		 
		 //First remove Colon from MAC address
		 String macAddress = macAddressWithoutColon.replace(":", "");
		 
		 return Core.getInstance().setMacAddressToWatch(macAddress);
	 }
	 
	/**
	  * Send medical reminder to watch
	  */
	 public boolean setMedicalReminderToWatch(String medicineName,int medRemAckPeriod) {
		 SWLog.i("SWBTController : setMedicalReminderToWatch : medicineName-> "+medicineName+", medRemAckPeriod-> "+medRemAckPeriod);
		 // Forwards directly to Core; the reply comes back as EVENT_SET_MEDICAL_REMINDER_RESPONSE
		 // in eventNotify.
		 return Core.getInstance().setMedicalReminderToWatch(medicineName,medRemAckPeriod);
	 }
	 
	/**
	 * SmartWatch Scan 
	 */
	public boolean startScan() {
		
		SWLog.i("SWBTController : startScan");
		// isDiscovering is not set here; it changes only when eventNotify receives the discovery
		// started and finished events.
		return Core.getInstance().startScan();
	}
	
	/**
	 * Stop SmartWatch Scan
	 */	
	public void stopScan(){
		Core.getInstance().stopScan();
	}
	
	/**
	 * Get Current SW Smart Watch
	 */
	public SmartWatch getCurrentSmartWatch()
	{
		return mCurrentSmartWatch;
	}
	
	/**
	 * Set current Smart Watch
	 * @param smartWatch
	 */
	public void setCurrentSmartWatch(SmartWatch smartWatch)
	{
		// handleConnectionStatusChangedEvent overwrites this value on every status event, so a
		// value set here lasts only until the next one.
		mCurrentSmartWatch = smartWatch;
	}
	 
	/**
	 * Set POS (Partial Onset Seizures) caption string on watch
	 */
	 public void setCaptionStringForPOSOnWatch(String CaptionStringForPOSOnWatch) {
		// Forwarded to Core as-is, with no catch.
		Core.getInstance().setCaptionStringForPOSOnWatch(CaptionStringForPOSOnWatch);
	 }

	 /**
	  * Send and verify Watch Parameters
	  * 
	  */
	 public void sendAndVerifyWatchParameters(){
		 // Called from init and again whenever the watch answers a parameter set with status 2.
		 // Any failure, including missing settings, is logged and nothing is sent.
		 try {
		//Get Watch & Alert Settings
		 	WatchNAlertSettings watchNAlert = Main.getCyleVelSettings().getWatchNAlertSettings();
			if(watchNAlert == null) {
				SWLog.a("SWBTController : sendAndVerifyPatientInfo : watchNAlert is null. Could not set parameters to watch.");
				return;
			}
			
			int sensitivity = watchNAlert.getSensitivity();
			int duration = watchNAlert.getDurationForAlerts();
			int snoozeDuration = watchNAlert.getSnoozeDuration();
			SWWatchParameters configParameters = new SWWatchParameters();
			configParameters.setSensitivity(sensitivity);
			boolean snoozeEnabled = watchNAlert.isSnoozeEnabled();
			boolean watchHelpButtonDisabled = watchNAlert.isEmergencyButtonDisabled(); 			 
			// Recording sensitivity and expected recording duration are fixed at 5 and do not come
			// from the user settings.
			configParameters.setRecordingSensitiity(5);
			configParameters.setExpectedRecordingDuration(5); 
			 //isEnablePartialOnsetSeizure
			int isEnablePOS = Main.m_b_enablePartialOnsetSeizure ? 1 : 0;
			// The boolean in Main is sent as an int: 1 when enabled, 0 otherwise.
			configParameters.setEnablePOS(isEnablePOS);
			configParameters.setExpectedSeizureDuration(duration);	
			configParameters.setSnoozeDuration(snoozeDuration);
			configParameters.setEnableSnooze(snoozeEnabled);
			configParameters.setDisableWatchHelpButton(watchHelpButtonDisabled);
			SWLog.i("SWBTController : sendAndVerifyWatchParameters : configParameters ->"+configParameters+", sensitivity->"+
					sensitivity+", duration->"+duration+", snoozeDuration->"+snoozeDuration+", enablePartialOnsetSeizure->"+Main.m_b_enablePartialOnsetSeizure+
					", snoozeEnabled->"+snoozeEnabled+", watchHelpButtonDisabled->"+watchHelpButtonDisabled);
			// The return value is ignored; a resend happens only through
			// EVENT_SET_ALGO_INFO_RESPONSE reporting status 2.
			setParameters(configParameters);				
		 } catch (Exception e) {
			 SWLog.e("SWBTController : sendAndVerifyWatchParameters : Exception->"+e.getMessage());
		 }
	 }
	
	/**
	 * This method will be called to form a Smart watch event when watch connection/disconnection happens
	 * @param smartWatch
	 * @return connection event, or null on failure
	 */
	private SmartWatchEvent formConnectionEvent(SmartWatch smartWatch) {
		// Used by the two-minute disconnect task to build the event that TextAndGpsManager
		// receives.
		SmartWatchEvent connectionEvent = null;
		
		try {
			Main.SmartWatchEventType eventType;
			// Only CONNECTED maps to Connected; every other status, including CONNECTING or
			// HARDWARE_PROBLEM, yields Disconnected. A null smartWatch throws here, and the catch
			// makes the method return null.
			if(smartWatch.getConnStatus() == SWConnectionStatus.CONNECTED)
			{
				eventType = Main.SmartWatchEventType.Connected;
			}
			else
			{
				eventType = Main.SmartWatchEventType.Disconnected;
			}
			
			Date timestamp = new Date();
			int watchEventStartTime = 0;
			int watchEventDuration = 0;
			int watchEventTotalDuration = 0;
			// The millisecond time is shifted left 16 bits and then cut to an int, so the ID is
			// the low 16 bits of the time followed by 16 zero bits. Example: time 0x12345 ms gives
			// 0x123450000, and the cast keeps 0x23450000 = 591,724,544. A negative result is
			// negated, but 0x80000000 has no positive counterpart and stays negative.
			int eventID = (int) (timestamp.getTime() << 16);
			if(eventID < 0)
				eventID *= -1;
			int watchEventSensitivity = 0;
			int watchEventRecordingHours = 0;
			int watchEventRecordingMinutes = 0;
			int watchEventRecordingSeconds = 0;
			String watchID = null;
			String watchName = null;	
			String watchVersion = null;
			if(smartWatch != null) {
				watchID = smartWatch.getSmartWatchAddress();
				watchName = smartWatch.getSmartWatchName();
				watchVersion = smartWatch.getVersion();	
			}
			
			String watchEventUserID = null;
			//Get user Id from settings
			try {
				// If settings or medical ID lookup fails, the user ID stays null and the event is
				// still built.
				watchEventUserID = Main.getCyleVelSettings().getWatchNAlertSettings().getMedicalId();
			} catch (Exception e) {
				SWLog.e("SWBTController : formConnectionEvent : Exception while getting user id->"+e.getMessage());
			}
			
			//Get Five Digit code
			String watchEventUniqueID = FiveDigitCodeStore.retreive5digitCode(watchID)+"";
			
			//Send GPS info in event only if user did NOT opt out of this feature
			double latitude = -1;
			// Latitude and longitude stay -1, accuracy 0 and address null unless the GPS manager
			// exists, reports that location need not be checked, and returns an accurate location.
			double longitude = -1;
			float accuracy = 0;
			String address = null;
	
			// Save latitude and longitude in event
			// Check if GPS info to be saved in event or not.
			GPSLocationManager gpsLocationManager = GPSLocationManager.getInstance();
			if(gpsLocationManager != null && !gpsLocationManager.isLocationToBeChecked()) {
				GPSLocationManager.MyAccurateLocation myAccurateLocation = gpsLocationManager.getAccurateLocation();
				if(myAccurateLocation != null) {
					latitude = myAccurateLocation.getLatitude();
					longitude = myAccurateLocation.getLongitude();
					accuracy = myAccurateLocation.getAccuracy();
					address = myAccurateLocation.getAddress();
				}
			}
			
			//Synch status
			SWDatabase.SyncStatus syncStatus = SWDatabase.SyncStatus.NONE;
			
			//EDF file name
			String filename = " ";
	
			//	MedTaken
			String medReminderName = null;
			Date medTakeDateTime = null;
			Date medExpectedRefillDate = null;
	
			//PrescriptionNumber
			String medPrescriptionNumber = null;
			
			// The constructor is positional, so the argument order must match SmartWatchEvent's
			// constructor exactly. The two empty strings and the single-space file name are fixed
			// values for connection events.
			connectionEvent = new SmartWatchEvent(eventType, timestamp, watchEventStartTime, watchEventDuration, eventID, watchEventSensitivity,
				watchEventRecordingHours, watchEventRecordingMinutes, watchEventRecordingSeconds, filename, watchID, watchName, watchVersion, latitude,
				longitude, accuracy, address, syncStatus, "", "", watchEventTotalDuration, medReminderName, 
				medTakeDateTime, medExpectedRefillDate, medPrescriptionNumber, watchEventUserID, watchEventUniqueID);
		} catch (Exception e) {
			SWLog.e("SWBTController : formConnectionEvent : Exception->"+e.getMessage());
		}
		
		return connectionEvent;
	}
	
	/**
	 * Form SWEvent of type AM Progress to be used later for generating SWEvents
	 * @return AM Progress event, or null on failure
	 */
	private SWEvent formAMProgressEvent() {
		// Duration and sensitivity fall back to 0 when settings are unavailable. The event ID uses
		// the same shift-and-negate rule as formConnectionEvent. A null current watch throws at
		// the version getter, and the catch returns null.
		SWEvent amProgressEvent = null;
		
		try {
			amProgressEvent = new SWEvent();
			
			SmartWatch smartWatch = getCurrentSmartWatch();
			
			int duration = 0;
			int sensitivity = 0;
			WatchNAlertSettings watchNAlertSettings = null;
			
			//Get Duration and Sensitivity
			try {
				watchNAlertSettings = Main.getCyleVelSettings().getWatchNAlertSettings();
			} catch (Exception e) {
				SWLog.e("SWBTController : formAMProgressEvent : Exception while getting watchNAlertSettings->"+e.getMessage());
			}
			
			if(watchNAlertSettings != null) {
				duration = watchNAlertSettings.getDurationForAlerts();
				sensitivity = watchNAlertSettings.getSensitivity();
			}
				
			amProgressEvent.setDuration(duration);

			Date timestamp = new Date();
			int eventID = (int) (timestamp.getTime() << 16);		
			if(eventID < 0)
				eventID *= -1;

			amProgressEvent.setEventID(eventID);
			//AM Progress event type
			amProgressEvent.setEventType(SWEventTypes.SEIZURE_IN_PROGRESS);
			amProgressEvent.setMedReminderName(null);
			amProgressEvent.setRecordCount(0L);
			amProgressEvent.setSensitivity(sensitivity);
			amProgressEvent.setSummaryDataVal(null);
			amProgressEvent.setTotalDuration(0L);
			amProgressEvent.setVersion(smartWatch.getVersion());
			amProgressEvent.setWatchID(smartWatch.getSmartWatchAddress());
			amProgressEvent.setWatchName(smartWatch.getSmartWatchName());
			amProgressEvent.setxVal(null);
			amProgressEvent.setyVal(null);			
			amProgressEvent.setzVal(null);
		} catch (Exception e) {
			SWLog.e("SWBTController : formAMProgressEvent : Exception->"+e.getMessage());
			amProgressEvent = null;
		}
		
		return amProgressEvent;
	}
	
	/**
	 * Return Ping Response Time
	 */
	public long getPingResponseTime() {
		// Example: start 1,000,000 and end 1,000,350 give 350 ms. The result is 0 while either
		// time is 0, such as after pingWatchFromBTLib resets them and before a valid response
		// arrives.
		long pingResponseTime = 0;
		try {
			SWLog.i("SWBTController : getPingResponseTime : m_l_pingStartTime "+m_l_pingStartTime+", m_l_pingEndTime : "+m_l_pingEndTime);
			if(m_l_pingStartTime > 0 && m_l_pingEndTime > 0) {
				pingResponseTime = m_l_pingEndTime - m_l_pingStartTime;			
			}		
		} catch (Exception e) {
			SWLog.e("SWBTController : getPingResponseTime : Exception->"+e.getMessage());
		}
		
		return pingResponseTime;
	}
	
	
	/**
	 * Central dispatcher for every registered notifier. Each case catches its own exceptions, so
	 * one failing handler never stops the outer switch, and EVENT_PROCESSED is returned in every
	 * case.
	 */
	@Override
	public int eventNotify(int eventType, Object eventObject) {		
		try {
			switch (eventType) {
			case EventTypes.EVENT_DEVICE_DISCOVERY_STARTED: // EVENT_DEVICE_DISCOVERY_STARTED
				try {
					SWLog.a("SWBTController : eventNotify : EVENT_DEVICE_DISCOVERY_STARTED");
		
					// Only this event and the discovery-finished event change isDiscovering.
					isDiscovering = true;
				} catch (Exception e) {
					SWLog.e("SWBTController : eventNotify : EVENT_DEVICE_DISCOVERY_STARTED : Exception->"+e.getMessage());
				}
				break;
			case EventTypes.EVENT_DEVICE_DISCOVERY_FINISHED: // EVENT_DEVICE_DISCOVERY_FINISHED
				try {
					SWLog.i("SWBTController : eventNotify : EVENT_DEVICE_DISCOVERY_FINISHED");
					
					isDiscovering = false;			
					// The list cast is unchecked. A null list keeps the previous mSmartWatches.
					// The merged list object is then handed to SWDeviceList, so both refer to the
					// same list.
					ArrayList<SmartWatch> lastScanList = (ArrayList<SmartWatch>) eventObject;
					mSmartWatches=updateSwDeviceList(lastScanList);
					SWDeviceList swDeviceList = SWDeviceList.getInstance();
					//Store SmartWatches in SWDeviceList
					swDeviceList.setSmartWatchs(mSmartWatches);
				} catch (Exception e) {
					SWLog.e("SWBTController : eventNotify : EVENT_DEVICE_DISCOVERY_FINISHED : Exception->"+e.getMessage());
				}
				break;
			case EventTypes.EVENT_CONN_STATUS_CHANGED: // EVENT_CONN_STATUS_CHANGED
				try {
					SWLog.a("SWBTController : eventNotify : EVENT_CONN_STATUS_CHANGED");
		
					// The watch object from the library becomes mCurrentSmartWatch inside the
					// handler.
					SmartWatch smartWatch = (SmartWatch) eventObject;
					//Handle BT connection status
					handleConnectionStatusChangedEvent(smartWatch);
				} catch (Exception e) {
					SWLog.e("SWBTController : eventNotify : EVENT_CONN_STATUS_CHANGED : Exception->"+e.getMessage());
				}
				break;
	
			case EventTypes.EVENT_SUMMARY_RECEIVING: // EVENT_SUMMARY_RECEIVING
				try {
					//Turn off screen if it is on. Turn on screen if it is off.
					Utils.unlockScreen();
					
					SWEvent sWEvent = (SWEvent) eventObject;
					
					// The summary is converted only to read its type. It is not forwarded to the
					// event monitor here; the full event is handled when EVENT_DETAILS_RECEIVED
					// arrives.
					final SmartWatchEvent event = new SmartWatchEvent(sWEvent);
					
					//If test connection emergency is ON, then set flag=true locally and set Main.testConnectionEmergency=false
					if(Main.testConnectionEmergency) {
						// The Main flag is copied locally so that the later detail events for this
						// incident are still treated as a test after Main's flag is cleared below.
						m_b_testConnectionEmergency = true;	
						SWLog.a("SWBTController : eventNotify : EVENT_SUMMARY_RECEIVING : set local testConnectionEmergency=true.");
					}
					else {
						m_b_testConnectionEmergency = false;
						SWLog.a("SWBTController : eventNotify : EVENT_SUMMARY_RECEIVING : set local testConnectionEmergency=false.");
					}
					// Cleared after every summary, so one test request applies only to the next
					// summary received.
					Main.testConnectionEmergency = false;
					SWLog.a("SWBTController : eventNotify : EVENT_SUMMARY_RECEIVING : set Main.testConnectionEmergency=false.");
					
					//If test connection abnormal motion is ON, then set flag=true locally and set Main.testConnectionAM=false
					//Received AbnormalMotion event but have not received EVENT_DETAILS_RECEIVED yet.
					if(event.getEventType() == Main.SmartWatchEventType.AbnormalMotionStart) {
						// The local flag is updated only for AbnormalMotionStart and
						// AbnormalMotion summaries; other summary types leave it as it was.
						if(Main.testConnectionAM) {
							m_b_testConnectionAM = true;
							SWLog.a("SWBTController : eventNotify : EVENT_SUMMARY_RECEIVING : AM START event : set local testConnectionAM=true.");
						}
						else {
							m_b_testConnectionAM = false;
							SWLog.a("SWBTController : eventNotify : EVENT_SUMMARY_RECEIVING : AM START event : set local testConnectionAM=false.");
						}
					}
					else if(event.getEventType() == Main.SmartWatchEventType.AbnormalMotion) {
						if(Main.testConnectionAM) {
							m_b_testConnectionAM = true;
							SWLog.a("SWBTController : eventNotify : EVENT_SUMMARY_RECEIVING : AM event : set local testConnectionAM=true.");
						}
						else {
							m_b_testConnectionAM = false;
							SWLog.a("SWBTController : eventNotify : EVENT_SUMMARY_RECEIVING : AM event : set local testConnectionAM=false.");
						}
					}
					// Main.testConnectionAM is cleared for any summary type. A pending AM test
					// request followed by an Emergency summary is therefore consumed without
					// setting the local flag.
					Main.testConnectionAM = false;
					SWLog.a("SWBTController : eventNotify : EVENT_SUMMARY_RECEIVING : set Main.testConnectionAM=false.");
				} catch (Exception e) {
					SWLog.e("SWBTController : eventNotify : EVENT_SUMMARY_RECEIVING : Exception->"+e.getMessage());
				}
				break;
	
			case EventTypes.EVENT_DETAILS_RECEIVED: // EVENT_DETAILS_RECEIVED
				try {
					//Turn off screen if it is on. Turn on screen if it is off.
					Utils.unlockScreen();
					
					// The same handler also receives the synthetic progress events built by the
					// progress timer.
					final SWEvent swEvent = (SWEvent) eventObject;
					SWLog.i("SWBTController : eventNotify : EVENT_DETAILS_RECEIVED : swEvent->"+swEvent.getEventType());
					// Handle Common functionality
					handleEventsReceivedFromWatch(swEvent);	
				} catch (Exception e) {
					SWLog.e("SWBTController : eventNotify : EVENT_DETAILS_RECEIVED : Exception->"+e.getMessage());
				}
				break;
	
			// If no fragment manager is available, the show call's exception is logged at info
			// level and the event still counts as processed.
			case EventTypes.EVENT_ACCEL_FAILED: // EVENT_ACCEL_FAILED
				try {
					//Display popup with reason for accelerometer failure
					ConnectionStatusDialog connectionStatusDialog = new ConnectionStatusDialog();						
					
					Bundle bundle = new Bundle();
					bundle.putString("CONNECTION_STATUS", Main.context.getString(R.string.connection_status_accl_failure));
					connectionStatusDialog.setArguments(bundle);
					
					try {
						//Launch Dialog fragment
						connectionStatusDialog.show(Main.getCurrentFragmentManager(), null);
					} catch (Exception e) {
						SWLog.i("SWBTController : eventNotify : EVENT_ACCEL_FAILED : To show ConnectionStatusDialog : Main.getCurrentFragmentManager()->"+Main.getCurrentFragmentManager()+" : Exception->"+e.getMessage());
					}
					
				} catch (Exception e) {
					SWLog.e("SWBTController : eventNotify : EVENT_ACCEL_FAILED : Exception->"+e.getMessage());
				}
				
				break;
			case EventTypes.EVENT_LOW_BATTERY: // EVENT_LOW_BATTERY
				try {
					// Forces patient-detail validation, shows the low-battery dialog, and sets
					// m_b_receivedWatchLowBattery, which silences connection dialogs until the
					// next CONNECTED or CONNECTING event.
					SWLog.a("SWBTController : eventNotify : EVENT_LOW_BATTERY");
					
					//Set flag to true
					Main.m_b_forceUserToValidatePatientDetails = true;
					Main.m_b_patientDetailsEditable = true;
								
					//Display popup with reason for low battery
					ConnectionStatusDialog connectionStatusDialog = new ConnectionStatusDialog();
						
					Bundle bundle = new Bundle();
					bundle.putString("CONNECTION_STATUS", Main.context.getString(R.string.connection_status_low_battery));
					connectionStatusDialog.setArguments(bundle);
					
					try {
						//Launch Dialog fragment
						connectionStatusDialog.show(Main.getCurrentFragmentManager(), null);
					} catch (Exception e) {
						SWLog.i("SWBTController : eventNotify : EVENT_LOW_BATTERY : To show ConnectionStatusDialog : Main.getCurrentFragmentManager()->"+Main.getCurrentFragmentManager()+" : Exception->"+e.getMessage());
					}
					
					m_b_receivedWatchLowBattery = true;	
						
					SWLog.a("--------------- Watch has Low Battery. Disconnected ----------------");
				} catch (Exception e) {
					SWLog.e("SWBTController : eventNotify : EVENT_LOW_BATTERY : Exception->"+e.getMessage());
				}
				break;
			case EventTypes.EVENT_RETRIAL_PERIOD_OVER: // EVENT_RETRIAL_PERIOD_OVER
				try {
					// Releases the wake lock, shows the retrial-over dialog and plays the
					// notification sound on the alarm stream at maximum volume for about five
					// seconds.
					SWLog.a("SWBTController : eventNotify : EVENT_RETRIAL_PERIOD_OVER");
												
					SWLog.a("--------------- Disconnected for more than 1 hr. Please check your watch.---------------");
					
					//Release BTController wake lock
					releaseWakeLock();
					
					//Display popup that retrial period is over
					ConnectionStatusDialog connectionStatusDialog = new ConnectionStatusDialog();
							
					Bundle bundle = new Bundle();
					bundle.putString("CONNECTION_STATUS", Main.context.getString(R.string.connection_status_retrial_period_over));
					connectionStatusDialog.setArguments(bundle);
					
					try {
						//Launch Dialog fragment
						connectionStatusDialog.show(Main.getCurrentFragmentManager(), null);
					} catch (Exception e) {
						SWLog.i("SWBTController : handleConnectionStatusChangedEvent : EVENT_RETRIAL_PERIOD_OVER : To show ConnectionStatusDialog : Main.getCurrentFragmentManager()->"+Main.getCurrentFragmentManager()+" : Exception->"+e.getMessage());
					}						
					//play Sound
					playSound();	
				} catch (Exception e) {
					SWLog.e("SWBTController : eventNotify : EVENT_RETRIAL_PERIOD_OVER : Exception->"+e.getMessage());
				}
				break;
	
			case EventTypes.EVENT_GET_VERSION_RESPONSE: // EVENT_GET_VERSION_RESPONSE
				try {
					SWLog.i("SWBTController : eventNotify : EVENT_GET_VERSION_RESPONSE");
					// The response text is stored as the firmware version. If settings are null,
					// the resulting exception is caught and nothing is saved.
					String response = eventObject.toString();
					// Save it in settings
					Main.getCyleVelSettings().getWatchNAlertSettings().setWatchFirmwareVersion(response);
				} catch (Exception e) {
					SWLog.e("SWBTController : eventNotify : EVENT_GET_VERSION_RESPONSE : Exception->"+e.getMessage());
				}
				break;
			case EventTypes.EVENT_GET_ALGO_INFO_RESPONSE: // EVENT_GET_ALGO_INFO_RESPONSE
				try {
					SWLog.i("SWBTController : eventNotify : EVENT_GET_ALGO_INFO_RESPONSE");					
				} catch (Exception e) {
					SWLog.e("SWBTController : eventNotify : EVENT_GET_ALGO_INFO_RESPONSE : Exception->"+e.getMessage());
				}
				break;
			case EventTypes.EVENT_SET_ALGO_INFO_RESPONSE: // EVENT_SET_ALGO_INFO_RESPONSE
				try {
					SWLog.i("SWBTController : eventNotify : EVENT_SET_ALGO_INFO_RESPONSE");
					// The status must be an integer string; anything else throws
					// NumberFormatException, which is caught and logged. Only status 2 triggers a
					// resend.
					String algoInfoStatus = eventObject.toString();
					int stat = Integer.parseInt(algoInfoStatus);				
					handleSetParamResponseEvent(stat);
				} catch (Exception e) {
					SWLog.e("SWBTController : eventNotify : EVENT_SET_ALGO_INFO_RESPONSE : Exception->"+e.getMessage());
				}
	
				break;
			case EventTypes.EVENT_GET_PATIENT_INFO_RESPONSE: // EVENT_GET_PATIENT_INFO_RESPONSE
				try {
					SWLog.i("SWBTController : eventNotify : EVENT_GET_PATIENT_INFO_RESPONSE");
				} catch (Exception e) {
					SWLog.e("SWBTController : eventNotify : EVENT_GET_PATIENT_INFO_RESPONSE : Exception->"+e.getMessage());
				}
				break;
			case EventTypes.EVENT_PING_RESPONSE: // EVENT_PING_RESPONSE
				try {
					//Generated when watch sends ping time.
					SWLog.i("SWBTController : eventNotify : EVENT_PING_RESPONSE");
					// lastPingResponseReceived is set even when the response is malformed, because
					// handlePingResponseEvent returns early without throwing in that case.
					String response = eventObject.toString();
					handlePingResponseEvent(response);	
					lastPingResponseReceived = true;
				} catch (Exception e) {
					SWLog.e("SWBTController : eventNotify : EVENT_PING_RESPONSE : Exception->"+e.getMessage());
				}
				break;
				
			case EventTypes.EVENT_SET_MEDICAL_REMINDER_RESPONSE: // EVENT_SET_MEDICAL_REMINDER_RESPONSE
				try {
					// The payload is the medicine name the watch confirmed; it is passed to the
					// event monitor as text.
					String medicineNameSent = eventObject.toString();
					
					SWLog.i("SWBTController : eventNotify : EVENT_SET_MEDICAL_REMINDER_RESPONSE: "+medicineNameSent);	
					
					//Notify event monitor that med reminder was sent to watch
					Main.getSmartWatchEventMonitor().handleMedReminderSentEvent(medicineNameSent);
				} catch (Exception e) {
					SWLog.e("SWBTController : eventNotify : EVENT_SET_MEDICAL_REMINDER_RESPONSE : Exception->"+e.getMessage());
				}
				break;
				
			case EventTypes.EVENT_SERVICE_DISCOVERY_FAILED: // EVENT_SERVICE_DISCOVERY_FAILED
				try {
					//Turn off screen if it is on. Turn on screen if it is off.
					Utils.unlockScreen();
				} catch (Exception e) {
					SWLog.e("SWBTController : eventNotify : EVENT_SERVICE_DISCOVERY_FAILED : Exception->"+e.getMessage());
				}
				break;
			
			case EventTypes.EVENT_ALERT_AND_REMINDER_TIME_ARRIVED: // EVENT_ALERT_AND_REMINDER_TIME_ARRIVED
				try {
					// The payload must be a String array; any other type throws
					// ClassCastException, which the catch logs.
					String[] timeStrings = (String[])eventObject;
					
					handleAlertNReminderTimeArrivedEvent(timeStrings);
					
				} catch (Exception e) {
					SWLog.e("SWBTController : eventNotify : EVENT_ALERT_AND_REMINDER_TIME_ARRIVED : Exception->"+e.getMessage());
				}
				break;
			// Matched by the literal 301 rather than a named constant.
			case 301: // EVENT_CHECK_SUBSCRIPTION
				try {
					// The watch ID becomes the current watch's MAC address; if no current watch
					// exists, one is created and marked with status 0, disconnected according to
					// the status convention noted in the field comments.
					String watchID = (String) eventObject;
					SWLog.a("SWBTController : eventNotify : EVENT_CHECK_SUBSCRIPTION for "+watchID);
					
					if(mCurrentSmartWatch == null) {
						//Create new smart watch
						mCurrentSmartWatch = new SmartWatch();
						//Assume it is disconnected
						mCurrentSmartWatch.setConnStatus(0);
					}
					//Save smart watch address
					mCurrentSmartWatch.setMacAddress(watchID);
					
					//Check Subscription
					
					AlarmManager alarmMgr1;
					PendingIntent alarmIntent1;
			
					alarmMgr1 = (AlarmManager)Main.context.getSystemService(Context.ALARM_SERVICE);
					Intent intent1 = new Intent(Main.context, HeartBeatBroadcastReceiver.class);
					alarmIntent1 = PendingIntent.getBroadcast(Main.context, 0, intent1, 1);
					// A trigger time of 0 ms elapsed realtime is already in the past, so
					// AlarmManager delivers the broadcast to HeartBeatBroadcastReceiver promptly
					// and wakes the device if needed.
					alarmMgr1.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, 0, alarmIntent1);
					
				} catch (Exception e) {
					SWLog.e("SWBTController : eventNotify : EVENT_CHECK_SUBSCRIPTION : Exception->"+e.getMessage());
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {
			SWLog.e("SWBTController : eventNotify : Exception->"+e.getMessage());
		}
		
		// Returned in every case, including unknown event types and events whose handling threw.
		return EventState.EVENT_PROCESSED;
	}
	
	/**
	 * This method will display Alert & Reminder time activity
	 * 
	 * @param timeStrings
	 */
	private void handleAlertNReminderTimeArrivedEvent(String[] timeStrings) {
		// Forwards the time strings unchanged to the event monitor; failures are only logged.
		try {
			//Show AlertNReminder
			Main.getSmartWatchEventMonitor().showAlertNReminder(timeStrings);
		} catch (Exception e) {
			SWLog.e("SWBTController : handleAlertNReminderTimeArrivedEvent : Exception->"+e.getMessage());
		}
	}
	
	/**
	 * This method will handle connection status
	 * 
	 * @param smartWatch
	 */
	private void handleConnectionStatusChangedEvent(SmartWatch smartWatch) {
		try {
			
			// Any status change is treated as proof the link is alive, so a pending ping-response
			// check sees a received response.
			lastPingResponseReceived = true;
			// Set before the status branches, so the dialogs and the later list sync read the same
			// object.
			mCurrentSmartWatch = smartWatch;
			int curConnStatus = smartWatch.getConnStatus();
			
			SWLog.i(" SWBTController : handleConnectionStatusChangedEvent : connectionStatus->"+curConnStatus
					+", smartWatch.getSmartWatchAddress->"+smartWatch.getSmartWatchAddress()+", m_b_isConnected->"+m_b_isConnected);			
				
			// Defaults to true; only the NOT_CONNECTED branch while already disconnected sets it
			// to false.
			boolean vibrateBool = true;
			
			//0: disconnected, 1: connected
			if (curConnStatus == SWConnectionStatus.NOT_CONNECTED || curConnStatus == SWConnectionStatus.CONNECTED) {
				
				// Trace: CONNECTED sets m_b_isConnected true and vibrates, a following
				// NOT_CONNECTED vibrates and sets it false, and a second NOT_CONNECTED then stays
				// silent.
				if(curConnStatus == SWConnectionStatus.NOT_CONNECTED && !m_b_isConnected) {
					m_b_isConnected = false;
					vibrateBool = false;
				}
				else if(curConnStatus == SWConnectionStatus.NOT_CONNECTED && m_b_isConnected) {
					m_b_isConnected = false;
					vibrateBool = true;
				}
				else if(curConnStatus == SWConnectionStatus.CONNECTED) {
					m_b_isConnected = true;
					vibrateBool = true;
				}

				// A successful connection ends auto-connect, so the wake lock is released and the
				// manual-disconnect and low-battery flags are reset.
				if(curConnStatus == SWConnectionStatus.CONNECTED) {					
					//Release wake lock
					releaseWakeLock();
					
					//reset this flag as received watch connection and bt library started 
					//	working after app is restarted and watch is already paired.
					Main.m_b_watchManuallyDisconnected = false;
					
					//reset this flag as received watch connection and bt library started 
					//	working after app is restarted and watch is already paired.
					m_b_receivedWatchLowBattery = false;
					
					String watchNameToShowOnGui = smartWatch.getSmartWatchName();
					String macAddress = smartWatch.getSmartWatchAddress();
					
					if(macAddress != null) {
						// Appends the last two characters of the address, e.g. "AA:BB:CC:DD:EE:F1"
						// adds " F1". An address shorter than two characters throws, and the outer
						// catch ends the whole handler.
						String _macLastTwo = macAddress.substring(macAddress.length() - 2);
						watchNameToShowOnGui = watchNameToShowOnGui+" "+_macLastTwo;
						SWLog.a("SWBTController : handleConnectionStatusChangedEvent : watch CONNECTED : watchName->"+watchNameToShowOnGui+" macAddress->"+macAddress);
					}
					else {
						SWLog.a("SWBTController : handleConnectionStatusChangedEvent : watch CONNECTED : watch macAddress not available");
					}
					
					// For GOLD_PREMIUM subscriptions on watches without reminder support, all
					// medication alarms are reset through MyMedManager.
					if( (SubscriptionManager.getInstance().getSubscriptionType() == SubscriptionManager.SUBSCRIPTION_TYPE.GOLD_PREMIUM) && (Main.isMedReminderSupportedByWatch() == false) ) {
						SWLog.a("SWBTController : handleConnectionStatusChangedEvent : Watch DOES NOT support MedRem. Hence resetAllMedAlarms.");
						MyMedManager myMedManager = MyMedManager.getInstance();
						if(myMedManager != null) {
							myMedManager.resetAllMedAlarms();
						}
					}
				}	
				
				//If watch low battery notification is received in the past then do not vibrate
				//However, if watch is connected after being disconnected, then vibrate
				if(!m_b_receivedWatchLowBattery && vibrateBool) {
					//Vibrate, alert user and show dialog
					Vibrator vibrator = (Vibrator) Main.context.getSystemService(Context.VIBRATOR_SERVICE);    		
					long milliseconds = 1000;
					// Vibrates for 1000 ms before the dialog is shown.
					vibrator.vibrate(milliseconds);
					
					//Display popup with connection status
					ConnectionStatusDialog connectionStatusDialog = new ConnectionStatusDialog();
						
					Bundle bundle = new Bundle();
					//Connection status string includes watch address when available
					if(curConnStatus == SWConnectionStatus.CONNECTED) {
						// getCurrentSmartWatch returns the watch just set from this event, so the
						// text uses this event's address when it has one.
						if (getCurrentSmartWatch().getSmartWatchAddress() == null) {
							bundle.putString("CONNECTION_STATUS", "Your Smart Watch is connected");					
						}
						else {
							bundle.putString("CONNECTION_STATUS", "Your Smart Watch "+getCurrentSmartWatch().getSmartWatchAddress()+" is connected");
						}
					}
					else {
						if (getCurrentSmartWatch().getSmartWatchAddress() == null) {
							bundle.putString("CONNECTION_STATUS", "Your Smart Watch is disconnected");
						}
						else {
							bundle.putString("CONNECTION_STATUS", "Your Smart Watch "+getCurrentSmartWatch().getSmartWatchAddress()+" is disconnected");
						}
					}
					connectionStatusDialog.setArguments(bundle);
					
					try {
						//Launch Dialog fragment
						connectionStatusDialog.show(Main.getCurrentFragmentManager(), null);
						
					} catch (Exception e) {
						SWLog.i("SWBTController : handleConnectionStatusChangedEvent : To show ConnectionStatusDialog : Main.getCurrentFragmentManager()->"+Main.getCurrentFragmentManager()+" : Exception->"+e.getMessage());
					}	
				}		
				
				
			} else if (curConnStatus == SWConnectionStatus.HARDWARE_PROBLEM) {
				//Hardware problem

				Vibrator vibrator = (Vibrator) Main.context.getSystemService(Context.VIBRATOR_SERVICE);    		
				long milliseconds = 1000;
				vibrator.vibrate(milliseconds);
				
				//Display popup with connection problem
				ConnectionStatusDialog connectionStatusDialog = new ConnectionStatusDialog();
					
				Bundle bundle = new Bundle();
				bundle.putString("CONNECTION_STATUS", Main.context.getString(R.string.connection_status_retrial_period_over));
				connectionStatusDialog.setArguments(bundle);
				
				try {
					//Launch Dialog fragment
					connectionStatusDialog.show(Main.getCurrentFragmentManager(), null);
				} catch (Exception e) {
					SWLog.i("SWBTController : handleConnectionStatusChangedEvent : HARDWARE_PROBLEM : To show ConnectionStatusDialog : Main.getCurrentFragmentManager()->"+Main.getCurrentFragmentManager()+" : Exception->"+e.getMessage());
				}
						
			}
			else if (curConnStatus == SWConnectionStatus.CONNECTING) {
				//Manual disconnection: reset flags
				Main.m_b_watchManuallyDisconnected = false;
				
				// A new connection attempt clears the low-battery silence, so the connection
				// result that follows can vibrate and show a dialog again.
				m_b_receivedWatchLowBattery = false;				
				
				mCurrentSmartWatch = smartWatch;
			}
			
			// Timer and alarm bookkeeping runs after the notification steps and applies only to
			// CONNECTED and NOT_CONNECTED.
			if (curConnStatus == SWConnectionStatus.CONNECTED) {
				// Recording CONNECTED here is what later lets a NOT_CONNECTED event schedule the
				// two-minute disconnect task.
				m_i_lastConnectionStatus = curConnStatus;
				
				//Do not allow editing of patient details. Edit it from Settings activity only.
				Main.m_b_patientDetailsEditable = false;
				
				//Stop and remove Timer which releases WakeLock that was used for AutoConnect
				if(m_t_releaseAutoConnectLockTimerObject != null) {
					// Cancels the init timer; its wake lock was already released in the CONNECTED
					// branch above.
					m_t_releaseAutoConnectLockTimerObject.cancel();
					m_t_releaseAutoConnectLockTimerObject = null;
				}
				
				//Stop and remove Timer that sends Watch Disconnected SMS after 2 min 
				if(m_t_watchDisconnectFor2MinTimer != null) {
					// Reconnecting within two minutes cancels the pending disconnect task, so no
					// disconnect message is sent. The ping alarm is then started, first after 10
					// minutes.
					m_t_watchDisconnectFor2MinTimer.cancel();
					m_t_watchDisconnectFor2MinTimer = null;
				}
				
				//Start Timer for Watch Battery , since the watch is connected
				startPingAlarm(); // to watch battery level
				
			} 
			else if (curConnStatus == SWConnectionStatus.NOT_CONNECTED) {
				
				//If watch is manually disconnected, then force user to validate patient details
				if(Main.m_b_watchManuallyDisconnected) {
					// Only a disconnect requested through disconnect() forces patient-detail
					// validation and makes the details editable.
					Main.m_b_forceUserToValidatePatientDetails = true;
					Main.m_b_patientDetailsEditable = true;
				}
				
				//Stop Ping Alarm, since watch is disconnected
				stopPingAlarm();				

				//Send watch disconnected message if the watch stays disconnected for 2 min
				WatchNAlertSettings watchNAlertSettings = Main.getCyleVelSettings().getWatchNAlertSettings();
				
				SWLog.a("SWBTController : handleConnectionStatusChangedEvent : DISCONNECTED : m_i_lastConnectionStatus(0:disconnected, 1:connected)->"+m_i_lastConnectionStatus);				
				
				// The task is scheduled only when the setting is enabled, the previous recorded
				// status was CONNECTED, and no task is already pending. Example: a disconnect at
				// t=0 schedules it for t=120 s; a reconnect at t=60 s cancels it. A second
				// NOT_CONNECTED does not reschedule, because the last status is already
				// disconnected.
				if (watchNAlertSettings != null && watchNAlertSettings.isWatchDisconnectedMoreThan2MinSmsEnabled()) {
					
					if (m_i_lastConnectionStatus == SWConnectionStatus.CONNECTED) {

						if (m_t_watchDisconnectFor2MinTimer == null) {
							// The final local lets the TimerTask use this event's watch object,
							// which is later passed to formConnectionEvent.
							final SmartWatch tempSmartWatch = smartWatch;
							m_t_watchDisconnectFor2MinTimer = new Timer();
							m_t_watchDisconnectFor2MinTimer.schedule(new TimerTask() {
								@Override
								public void run() {
									onWatchDisconnectedFor2MinTimerTask(tempSmartWatch);
								}
							}, 120 * 1000);
						}
					} else {
						SWLog.a("SWBTController : handleConnectionStatusChangedEvent : DISCONNECTED : m_i_lastConnectionStatus was not connected. Hence Do Not schedule onWatchDisconnectedFor2MinTimerTask");
					}
				} else {
					SWLog
							.a("SWBTController : handleConnectionStatusChangedEvent : DISCONNECTED : watchNAlertSettings->"
									+ watchNAlertSettings
									+ ", isWatchDisconnectedMoreThan2MinSmsEnabled->"
									+ (watchNAlertSettings != null && watchNAlertSettings.isWatchDisconnectedMoreThan2MinSmsEnabled()));
				}
				
				// Updated only after the check above, so that check compares against the status
				// before this event.
				m_i_lastConnectionStatus = curConnStatus;
				
			}


			// Replaces scan-list entries whose address matches the current watch with the current
			// watch object, so the list reflects the latest status. Entries with null addresses
			// are left unchanged.
			if (mSmartWatches != null) {
				int size = mSmartWatches.size();
				SmartWatch curSmartWatch;
				for (int i=0; i<size; i++) {
					curSmartWatch = mSmartWatches.get(i);
					
					if(curSmartWatch != null && 
							mCurrentSmartWatch.getSmartWatchAddress() != null && curSmartWatch.getSmartWatchAddress() != null && 
							mCurrentSmartWatch.getSmartWatchAddress().equals(curSmartWatch.getSmartWatchAddress())) {
						mSmartWatches.set(i, mCurrentSmartWatch);
					}
				} //for loop
			} //size not null
		}
		catch(Exception e) {
			SWLog.e("SWBTController : handleConnectionStatusChangedEvent : Exception->"+e.getMessage());
		}
	}
	
	/**
	 * Do this whenever Timer's TimerTask is triggered
	 * 
	 */
	private void onGenerateAMProgressEventTimerTask(final int generateProgressEventCount) {
		// Count 1 is scheduled by an abnormal-motion start event. The first run, at 45 s, emits a
		// progress event and schedules count 2. The second run, at 90 s, emits another progress
		// event, schedules nothing more and releases the wake lock. Counts above 2 do nothing.
		try {
			SWLog.a("###SWBTController : onGenerateAMProgressEventTimerTask : generateProgressEventCount->"+generateProgressEventCount);
			
			//Cancel this timer
			if(m_t_generateAMProgressTimer != null) {
				// The timer cancels itself first, because each step creates a new Timer and the
				// field must point at the pending one only.
				m_t_generateAMProgressTimer.cancel();
				m_t_generateAMProgressTimer = null;
			}
			
			//Generate Progress Event
			if(generateProgressEventCount <= 2) {
				SWLog.a("###SWBTController : onGenerateAMProgressEventTimerTask : Hence generate AM Progress event("+generateProgressEventCount+") now.");
				
				// The synthetic event goes through the same path as watch events, so test retyping
				// and monitor delivery apply to it too.
				SWEvent progressEvent = formAMProgressEvent();
				
				handleEventsReceivedFromWatch(progressEvent);
				
				//Set timer for next occurrence
				final int newAMProgressCount = generateProgressEventCount+1;
				// Stops at 2, so at most two progress events follow each start event.
				if(newAMProgressCount <= 2) {
					m_t_generateAMProgressTimer = new Timer();
					m_t_generateAMProgressTimer.schedule(new TimerTask() {
						@Override
						public void run() {
							onGenerateAMProgressEventTimerTask(newAMProgressCount);
						}
					}, 45 * 1000);
				}					
			}
			
			//Release wake lock if progress events generated 2 times after AM start event
			if(generateProgressEventCount == 2) {
				//Release wake lock
				releaseWakeLock();
			}
		} catch (Exception e) {
			SWLog.e("SWBTController : onGenerateAMProgressEventTimerTask : Exception->"+e.getMessage());
		}
	}
	
	
	/**
	 * Do this whenever Timer's TimerTask is triggered
	 * 
	 * @param smartWatch - smart watch
	 */
	private void onWatchDisconnectedFor2MinTimerTask(SmartWatch smartWatch) {
		// Sends the message only if the current watch is still not CONNECTED when the task fires;
		// a null current watch counts as status 0. The event type comes from the captured watch's
		// own status at this moment.
		try {
			SWLog.a("SWBTController : onWatchDisconnectedFor2MinTimerTask");
			
			//Cancel this timer
			if(m_t_watchDisconnectFor2MinTimer != null) {
				m_t_watchDisconnectFor2MinTimer.cancel();
				m_t_watchDisconnectFor2MinTimer = null;
			}	
			
					
			//If watch is still disconnected then send sms, else do not send it
						
			int connectionStatus = 0;
			if(getCurrentSmartWatch() != null) {
				connectionStatus = getCurrentSmartWatch().getConnStatus();
			}
			
			if(connectionStatus != SWConnectionStatus.CONNECTED)	{
				SmartWatchEvent watchDisconnectedEvent = formConnectionEvent(smartWatch);				
				//Send SMS
				TextAndGpsManager.getInstance().eventReceived(watchDisconnectedEvent);				
			} else {
				SWLog.a("SWBTController : onWatchDisconnectedFor2MinTimerTask : Watch is connected now. Do not send SMS watch disconnected for 2 min.");
			}
		} catch (Exception e) {
			SWLog.e("SWBTController : onWatchDisconnectedFor2MinTimerTask : Exception->"+e.getMessage());
		}
	}
	
	/**
	 * Start Ping Timer 
	 */
	private void startPingAlarm() {
		// The PendingIntent is stored in sender so stopPingAlarm can cancel it. The first
		// broadcast comes 600,000 ms after now and then every 600,000 ms, waking the device.
		// Because the same Intent and request code give a matching PendingIntent, calling this
		// again replaces the existing alarm instead of adding one.
		try {
			SWLog.a("SWBTController : startPingAlarm");
			Intent intent = new Intent(Main.context, PingAlarmReceiver.class);			
			sender = PendingIntent.getBroadcast(Main.context, 0,
					intent, 0);
			long firstTime = SystemClock.elapsedRealtime();
			firstTime += 10 * 60 * 1000;// Start after 10 mins
			AlarmManager am = (AlarmManager) Main.context
					.getSystemService(Context.ALARM_SERVICE);
			am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime,
					10 * 60 * 1000, sender);

		} catch (Exception e) {
			SWLog.e("SWBTController : startPingAlarm : Exception->"+e.getMessage());
		}
	}
	
	/**
	 * Stop Ping Timers
	 */
	private void stopPingAlarm() {
		// Cancels the alarm and the PendingIntent, then clears the field, so a repeated call or a
		// call before any start does nothing.
		try {
			SWLog.a("SWBTController : stopPingAlarm");
			if (sender != null) {
				AlarmManager alarmManager = (AlarmManager) Main.context
						.getSystemService(Context.ALARM_SERVICE);
				alarmManager.cancel(sender);
				sender.cancel();
				sender = null;
			}
		} catch (Exception e) {
			SWLog.e("SWBTController : stopPingAlarm : Exception->"+e.getMessage());
		}
	}
	
	/**
	 * Start Ping Response Timer 
	 */
	public void startPingResponseAlarm() {
		// Schedules one broadcast to PingResponseAlarmReceiver PING_REQUEST_TIMEOUT (20,000 ms)
		// after the current elapsed time, waking the device.
		try {
			SWLog.a("SWBTController : startPingResponseAlarm : starting ping response timer");
			Intent intent = new Intent(Main.context, PingResponseAlarmReceiver.class);			
			PendingIntent sender = PendingIntent.getBroadcast(Main.context, 0,
					intent, 0);
			long triggerAtTime = SystemClock.elapsedRealtime();
			triggerAtTime += PING_REQUEST_TIMEOUT;
			AlarmManager am = (AlarmManager) Main.context
					.getSystemService(Context.ALARM_SERVICE);
			
			am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtTime, sender);
		} catch (Exception e) {
			SWLog.e("SWBTController : startPingResponseAlarm : Exception->"+e.getMessage());
		}
	}
	
	// Stop ping response timer
	private void stopPingResponseAlarm() {

		try {
			if (sender != null) {
				AlarmManager alarmManager = (AlarmManager) Main.context
						.getSystemService(Context.ALARM_SERVICE);
				alarmManager.cancel(sender);
				sender.cancel();
				sender = null;

			}

		} catch (Exception e) {
			SWLog.e("SWBTController : stopPingResponseAlarm : Exception->"+e.getMessage());
		}
	}
	
		
	/**
	 * Status 2 re-reads the settings and sends them again; every other status is only logged.
	 */
	private void handleSetParamResponseEvent(int result) {
		try {
			SWLog.i(" SWBTController : handleSetParamResponseEvent : Status->"+result);
			if (result == 2) {
				// Re-send config parameters
				sendAndVerifyWatchParameters();
			}
		} catch (Exception e) {
			SWLog.e("SWBTController : handleSetParamResponseEvent : Exception->"+e.getMessage());
		}
	}

	
	/**
	 * The expected format is "Version-BatteryLevel", e.g. "1.2-85" stores 85. "1.2-150" stores
	 * 150, then -1. "1.2-" splits to one part because split drops trailing empties, so the method
	 * returns without stamping the end time. "1.2-xx" stamps the end time but throws on parsing,
	 * leaving the battery level unchanged.
	 */
	private void handlePingResponseEvent(String response) {
		try {
			//Format: Version-BatteryLevel
			String[] pingResponse = response.split("-");
			
			if(pingResponse == null || pingResponse.length != 2) {
				return;
			}
			
			//Save ping end time
			m_l_pingEndTime = System.currentTimeMillis();
			
			String version = pingResponse[0];
			String battryLevel = pingResponse[1];
						
			SWLog.a("SWBTController : handlePingResponseEvent : version->"+version+ " batteryLevel->"+battryLevel);
			
			if(battryLevel != null && battryLevel.length()>0) {
				int battryLevel_int = Integer.parseInt(battryLevel);				
				//saving watch battery level
				saveWatchBatteryLevel(battryLevel_int);
				// filtering ping response which send wrong battery level
				if(battryLevel_int > 100){
					saveWatchBatteryLevel(-1);
					SWLog.a("SWBTController : handlePingResponseEvent : batteryLevel greater than 100");	
				}
			}
			else {
				//Save error in watch battery level
				saveWatchBatteryLevel(-1);
				SWLog.a("SWBTController : handlePingResponseEvent : Problem occured while retrieving watch battery level in ping response.");
			}
		} catch (Exception e) {
			SWLog.e("SWBTController : handlePingResponseEvent : Exception->"+e.getMessage());
		}
		
	}


	/**
	 * Steps run in this order: convert, retype test events, start or stop the progress timer and
	 * wake lock, forward to the event monitor, then handle low battery. Retyping first means the
	 * monitor sees the Test types and the timer checks must accept both forms.
	 */
	private void handleEventsReceivedFromWatch(SWEvent swEvent) {
		try {
			//Convert bluetooth swEvent to SmartWatch event
			SmartWatchEvent event = new SmartWatchEvent(swEvent);

			SWLog.a("SWBTController : handleEventsReceivedFromWatch : eventType->"+event.getEventType().toString()+", getEventID->"+event.getEventID()+", getEventIDFromWatch->"+event.getEventIDFromWatch()+", m_b_testConnectionAM->"+m_b_testConnectionAM+", m_b_testConnectionEmergency->"+m_b_testConnectionEmergency);

			// The local test flags stay latched until the next summary event overwrites them, so
			// every abnormal-motion detail and progress event in between is retyped.
			if(m_b_testConnectionAM) {
				if(event.getEventType() == Main.SmartWatchEventType.AbnormalMotion) {
					event.setEventType(Main.SmartWatchEventType.TestAbnormalMotion);
				} 
				else if(event.getEventType() == Main.SmartWatchEventType.AbnormalMotionStart) {
					event.setEventType(Main.SmartWatchEventType.TestAbnormalMotionStart);
				}
				else if(event.getEventType() == Main.SmartWatchEventType.AbnormalMotionInProgress) {
					event.setEventType(Main.SmartWatchEventType.TestAbnormalMotionInProgress);
				}
				else if(event.getEventType() == Main.SmartWatchEventType.AbnormalMotionEnd) {
					event.setEventType(Main.SmartWatchEventType.TestAbnormalMotionEnd);
				}
			}
			
			//Emergency & EmergencySummary events
			if(m_b_testConnectionEmergency &&
					(event.getEventType() == Main.SmartWatchEventType.Emergency || event.getEventType() == Main.SmartWatchEventType.EmergencySummary)) {
				// Both Emergency and EmergencySummary map to the single TestEmergencySummary type.
				event.setEventType(Main.SmartWatchEventType.TestEmergencySummary);
			}
			
			if(event.getEventType() == Main.SmartWatchEventType.AbnormalMotionStart || 
					event.getEventType() == Main.SmartWatchEventType.TestAbnormalMotionStart) {
				
				SWLog.a("###SWBTController : handleEventsReceivedFromWatch : eventType->"+event.getEventType().toString()+". Hence start timer to generate PROGRESS events.");
				
				//Cancel this timer, although the timer should not have been running
				if(m_t_generateAMProgressTimer != null) {
					// Any earlier progress sequence is cancelled, so a new start event restarts
					// the count at 1.
					m_t_generateAMProgressTimer.cancel();
					m_t_generateAMProgressTimer = null;
				}
				
				//AM Start event
				//Acquire wake lock
				getWakeLock();
				
				//Generate Progress events after 45 seconds
				m_t_generateAMProgressTimer = new Timer();
				// The first progress event comes 45,000 ms after the start event; the wake lock
				// acquired above keeps the CPU running until the sequence finishes or an end event
				// arrives.
				m_t_generateAMProgressTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						onGenerateAMProgressEventTimerTask(1);
					}
				}, 45 * 1000);
			}
			else if(event.getEventType() == Main.SmartWatchEventType.AbnormalMotionEnd || event.getEventType() == Main.SmartWatchEventType.TestAbnormalMotionEnd){
				// An end event cancels any pending progress step and releases the wake lock
				// whether or not a timer was running.
				if(m_t_generateAMProgressTimer != null) {
					SWLog.a("###SWBTController : handleEventsReceivedFromWatch : eventType->"+event.getEventType().toString()+". Hence stop timer that generates PROGRESS events.");

					//Timer should be running
					//Cancel this timer
					m_t_generateAMProgressTimer.cancel();
					m_t_generateAMProgressTimer = null;
				}
				
				releaseWakeLock();
				
			}
			
			//Send event to SmartWatchEventMonitor
			Main.getSmartWatchEventMonitor().onReceipt(event);
			
			//If watch low battery notification is received, then save it 
			//Upon watch connection, this flag is set to false. 
			if(event.getEventType() == Main.SmartWatchEventType.WatchLowBattery) {
				// Also set by the library's low-battery event. It vibrates and shows the dialog
				// each time such an event arrives, whatever the flag held before.
				m_b_receivedWatchLowBattery = true;
				
				//Vibrate, alert user and show dialog
				Vibrator vibrator = (Vibrator) Main.context.getSystemService(Context.VIBRATOR_SERVICE);    		
				long milliseconds = 1000;
				vibrator.vibrate(milliseconds);
				//Display popup with reason for low battery
				ConnectionStatusDialog connectionStatusDialog = new ConnectionStatusDialog();
					
				Bundle bundle = new Bundle();
				bundle.putString("CONNECTION_STATUS", Main.context.getString(R.string.connection_status_low_battery));
				connectionStatusDialog.setArguments(bundle);
				
				try {
					//Launch Dialog fragment
					connectionStatusDialog.show(Main.getCurrentFragmentManager(), null);
				} catch (Exception e) {
					SWLog.i("SWBTController : handleEventsReceivedFromWatch : WatchLowBattery : To show ConnectionStatusDialog : Main.getCurrentFragmentManager()->"+Main.getCurrentFragmentManager()+" : Exception->"+e.getMessage());
				}
			}
		} catch (Exception e) {
			SWLog.e("SWBTController : handleEventsReceivedFromWatch : Exception->"+e.getMessage());
		}
	}

	
	// Merge newly scanned watches into the list, comparing by watch address
	private ArrayList<SmartWatch> updateSwDeviceList(ArrayList<SmartWatch> list) {
		// A null scan list leaves the current list unchanged. If the current list is null or
		// empty, the scan list object itself becomes mSmartWatches. Otherwise unseen addresses are
		// appended, e.g. existing [A,B] and scan [B,C] give [A,B,C]. Entries already present keep
		// their old object. A scanned entry with a null address throws, and the list keeps what
		// was merged so far.
		try {
			if (list == null)
				return mSmartWatches;
			if (mSmartWatches == null || mSmartWatches.size() == 0) {
				mSmartWatches = new ArrayList<SmartWatch>();
				mSmartWatches = list;
				return mSmartWatches;
			} else {
				int size = list.size();
				int mSize = 0;
				for (int i = 0; i < size; i++) {
					SmartWatch sw = list.get(i);
					String swAdd = sw.getSmartWatchAddress();
					// Re-read each pass, so a watch added earlier in this same scan is matched and
					// a duplicate address within one scan is not added twice.
					mSize = mSmartWatches.size();
					boolean isPresent = false;
					for (int j = 0; j < mSize; j++) {
						SmartWatch mSw = mSmartWatches.get(j);
						String mSwAddress = mSw.getSmartWatchAddress();
						if (swAdd.equals(mSwAddress)) {
							isPresent = true;
							break;
						}
					}
					if (!isPresent)
						mSmartWatches.add(sw);
				}
			}
		} catch (Exception e) {
			SWLog.e("SWBTController : updateSwDeviceList : Exception->"+e.getMessage());
		}
		return mSmartWatches;
	}
	
	
	/**
	 * Clear Scan list
	 */
	public void clearScanList() {
		// Starts a new list, clears SWDeviceList, then re-adds the current watch only when it is
		// CONNECTED, so a connected watch survives the clear.
		try {
			mSmartWatches = new ArrayList<SmartWatch>();
			// Clear SmartWatches in SWDeviceList
			SWDeviceList swDeviceList = SWDeviceList.getInstance();
			swDeviceList.clear();
			
			//Add Current SW Smart Watch if connected
			if(mCurrentSmartWatch != null) {
				if(mCurrentSmartWatch.getConnStatus() == SWConnectionStatus.CONNECTED) {
					mSmartWatches.add(mCurrentSmartWatch);
					// Store SmartWatches in SWDeviceList
					swDeviceList.setSmartWatchs(mSmartWatches);					
				}
			}
		} catch (Exception e) {
			SWLog.e("SWBTController : clearScanList : Exception->"+e.getMessage());
		}
	}
	
	/**
	 * Acquire Wake Lock
	 */
	private void getWakeLock() {
		// Any held lock is released before a new one is created, so this controller holds at most
		// one. The partial lock keeps the CPU running while the screen may turn off, and it is
		// held without a timeout until releaseWakeLock runs.
		SWLog.i("SWBTController : getWakeLock : Getting Wake lock");
		try {
			if(mPowerManager == null) {
				 mPowerManager = (PowerManager) Main.context.getSystemService(Context.POWER_SERVICE);
			 }
			
			//Release the mWakeLock if it is already held
			if((mWakeLock != null) && mWakeLock.isHeld()) {
				SWLog.a("SWBTController : getWakeLock : release Wakelock first.");
				mWakeLock.release();
			}

			//Keep CPU awake
			SWLog.a("SWBTController : getWakeLock : acquire WakeLock");
			mWakeLock = mPowerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "SmartWatch"); 
			mWakeLock.acquire();
		} catch (Exception e) {
			SWLog.e("SWBTController : getWakeLock : Exception in Getting Wake lock->"+e.getMessage());
		} catch (Throwable t) {
			SWLog.e("SWBTController : getWakeLock : Throwable in Getting Wake lock->"+t.getMessage());
		}
	}
	
	/**
	 * Release Wake Lock
	 */
	private void releaseWakeLock() {
		// The isHeld check avoids releasing a lock that is no longer held, which PowerManager
		// reports as an error. The field is not cleared, so a later getWakeLock starts from the
		// old object.
		SWLog.a("SWBTController : releaseWakeLock : mWakeLock->"+mWakeLock);
		if(mWakeLock != null) {
			try {
				//Release the mWakeLock if it is held
				if(mWakeLock.isHeld()) {
					SWLog.a("SWBTController : releaseWakeLock : release Wakelock now. ");
					mWakeLock.release();
				}
				else {
					SWLog.a("SWBTController : releaseWakeLock : mWakeLock.isHeld()->"+mWakeLock.isHeld());
				}
			} catch (Exception e) {
				SWLog.e("SWBTController : releaseWakeLock : Exception in releasing Wake lock->"+e.getMessage());
			}
		}
	}
	
	/**
	 * Play Sound
	 */
	private void playSound() {
		// Plays the default notification sound on the alarm stream, then a helper thread stops and
		// releases the player after 5000 ms.
		try {
			SWLog.a("SWBTController : playSound : Playing alert sound for user");
			//Play Sound
			Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			if(soundUri == null) {
				SWLog.a("SWBTController : playSound : Unable to play sound - Invalid file Uri");
			}

			final MediaPlayer mediaPlayer = new MediaPlayer();
			try {
				mediaPlayer.setDataSource(Main.context, soundUri);
				final AudioManager audioManager = (AudioManager) Main.context
						.getSystemService(Context.AUDIO_SERVICE);

				// Raises the system alarm-stream volume to its maximum; this method does not
				// restore the previous volume afterwards.
				audioManager.setStreamVolume(AudioManager.STREAM_ALARM,
						audioManager
								.getStreamMaxVolume(AudioManager.STREAM_ALARM),
						0);

				mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);

				mediaPlayer.prepare();
				mediaPlayer.start();
			} catch (Exception e) {
				mediaPlayer.release();
				// The player is released before rethrowing, and the outer catch then only logs, so
				// no stop thread is started for a player that failed to start.
				throw e;
			}
			
			// The below code will be executed in thread to stop the media player after 5 seconds
			Thread thread = new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						// If the sleep is interrupted, the sound is stopped early instead of after
						// the full five seconds.
						Thread.sleep(5000);
					} catch (InterruptedException e) {

						SWLog.e("SWBTController : playSound : Thread sleep InterruptedException->"+e.getMessage());
					} catch (Exception e) {
						SWLog.e("SWBTController : playSound : Thread sleep Exception->"+e.getMessage());
					}

					try {

						// Release runs whether or not playback already ended, since the player is
						// needed only for this one sound.
						if (mediaPlayer != null) {
							if (mediaPlayer.isPlaying()) {
								SWLog.i("SWBTController : playSound : Stopping Alert Sound");
								mediaPlayer.stop();
							}
							SWLog.i("SWBTController : playSound : Releasing Media Player");										
							mediaPlayer.release();
						} 
					} catch (Exception e) {
						SWLog.e("SWBTController : playSound : Exception->"+e.getMessage());
					}
				}
			});
			// Start the thread
			thread.start();
		} catch (Exception e) {
			SWLog.e("SWBTController : playSound : Exception->"+e.getMessage());
		}
	}
	
	/**
	 *  Return watch battery level
	 */
	public int getWatchBatteryLevel() {
		// -1 means no valid reading yet or an invalid one; other values come straight from the
		// last ping response.
		return m_i_watchBatteryLevel;
	}
	
	/**
	 *  Save watch battery level
	 */
	public void saveWatchBatteryLevel(int watchBatteryLevel) {
		// Called only from handlePingResponseEvent in the code shown; this method accepts any int,
		// and the range check happens in that caller.
		m_i_watchBatteryLevel = watchBatteryLevel;
	}
	
	
	/**
	 *  Does watch have low battery
	 */
	public boolean isWatchLowBattery() {
		// Reflects only events received since the last CONNECTED or CONNECTING status, which clear
		// it.
		return m_b_receivedWatchLowBattery;
	}
}
