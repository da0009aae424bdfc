package com.cylevel.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.cylevel.commands.ButtonPressCommand;
import com.cylevel.commands.CommandCodes;
import com.cylevel.commands.DisconnectWatchCommand;
import com.cylevel.commands.GetAlgoParamsCommand;
import com.cylevel.commands.GetVersionCommand;
import com.cylevel.commands.HandShakingCommand;
import com.cylevel.commands.PingCommand;
import com.cylevel.commands.SWCommand;
import com.cylevel.commands.SetAlgoInfoCommand;
import com.cylevel.commands.SetButtonCaptionCommand;
import com.cylevel.commands.SetCurrentTimeCommand;
import com.cylevel.commands.SetEventStatusCommand;
import com.cylevel.commands.SetMedicalReminderCommand;
import com.cylevel.commands.SetWatchMacAddressCommand;
import com.cylevel.communication.BluetoothManager;
import com.cylevel.communication.SWCommunication;
import com.cylevel.communication.SWEvent;
import com.cylevel.communication.SWWatchParameters;
import com.cylevel.events.SWEventDetails;
import com.cylevel.events.SWEventTypes;
import com.cylevel.notification.EventNotifier;
import com.cylevel.notification.EventState;
import com.cylevel.notification.EventTypes;
import com.cylevel.notification.IEventListener;
import com.cylevel.notification.ListenerPriority;
import com.cylevel.notification.NotifierFactory;
import com.cylevel.utilities.SWLog;

/**
 * 
 * This is the core module of the SWLIB. It is class from where the SWAPP
 * interacts primarily.
 *
 */
public class Core implements IEventListener {

	/** The Smart Monitor name. */
	public static String SMARTWATCH_NAME = "SmartWatch";

	/** The m_b_process1st event after connect. */
	public static boolean m_b_process1stEventAfterConnect = false;

	/** The mCore. */
	private static Core mCore = null;

	/** The mSw communication. */
	private SWCommunication mSwCommunication;

	/** The context. */
	public static Context context;

	/** The mSw watch parameters. */
	private SWWatchParameters mSwWatchParameters = null;

	/** The m_s_caption for pos on watch. */
	private String m_s_captionForPOSOnWatch = "SEIZURE";

	/** The mConnection status. */
	private int mConnectionStatus;

	/** The mShared preferences. */
	private SharedPreferences mSharedPreferences = null;

	/** The mEditor. */
	private Editor mEditor = null;

	/** The SWPREFERENCES. */
	private String SW_PREFERENCES = "SWLIB_PREFERENCES";

	/** The key of the last event id received. */
	private String KEY_LAST_EVENT_ID_RECEIVED = "KEY_LAST_EVENT_ID_RECEIVED";

	/** The mVersion. */
	private String mVersion = "NA";

	/** The mSmart watch. */
	private SmartWatch mSmartWatch = null;

	/** The isIn handshake mode flag. */
	private boolean isInHandshakeMode = false;

	/** The m_s_subscription valid for watch. */
	private String m_s_subscriptionValidForWatch = null;

	/**
	 * Instantiates a new core.
	 */
	private Core() {
		SWLog.i("Core : Constructor : Initializing Core for the first time");
	}

	/**
	 * Gets the single instance of Core.
	 * 
	 * @return single instance of Core
	 */
	public static Core getInstance() {
		// Created lazily on first call. Later calls return the same instance, and init must still
		// be called on it.
		if (mCore == null) {
			mCore = new Core();

		}

		return mCore;
	}

	/**
	 * This method instantiates all the member variables and objects of the class
	 * Core.<br/>
	 * This shall be the first API to be called from where the library is
	 * imported.
	 * 
	 * @param context
	 *            Context
	 */
	public void init(final Context context) {

		try {
			SWLog.a("Core : init");

			// This sets the static context shared by all users of Core, not a per-instance field.
			this.context = context;
			// Initialize the bluetooth manager.

			BluetoothManager btManagerObj = BluetoothManager.getInstance();
			btManagerObj.init();
			// Listeners are registered and mSmartWatch is created before communication starts,
			// because socket and message events use mSmartWatch. Any exception here is only
			// logged, so later fields may stay null and later calls fail inside their own catch
			// blocks.
			registerListeners();

			// Each init replaces the current watch with a new one at status 0.
			mSmartWatch = new SmartWatch();
			mSmartWatch.setConnStatus(SWConnectionStatus.NOT_CONNECTED);

			// Instance of SWCommunication is created and returned through getInstance()
			mSwCommunication = SWCommunication.getInstance();
			mSwCommunication.init();
			mSharedPreferences = this.context.getSharedPreferences(SW_PREFERENCES, Context.MODE_PRIVATE);
			mEditor = mSharedPreferences.edit();
		} catch (Exception e) {
			SWLog.e("Core : init  : Exception ->" + e.getMessage());

		}
	}

	private void registerListeners() {
		try {
			SWLog.i("Core : registerListeners : Start");
			/** Event notifier is used to notify the SWApp of events */
			/** 1. Register for Connection status. */
			NotifierFactory.getInstance().getNotifier(NotifierFactory.BT_COMMUNICATION_NOTIFIER)
					.registerListener(this, ListenerPriority.PRIORITY_HIGH);
			/** 2. Register for Socket status. */
			NotifierFactory.getInstance().getNotifier(NotifierFactory.BT_EVENT_NOTIFIER)
					.registerListener(this, ListenerPriority.PRIORITY_HIGH);
			/** 3. Register for Incoming messages. */
			NotifierFactory.getInstance().getNotifier(NotifierFactory.SW_MESSAGE_EVENT_NOTIFIER)
					.registerListener(this, ListenerPriority.PRIORITY_HIGH);

		} catch (Exception e) {
			SWLog.e("Core : registerListeners  : Exception ->" + e.getMessage());

		}
	}

	/**
	 * This method ought to be called when a ping response is not received from
	 * Smart Monitor.
	 * 
	 * @return true if successfully handled the ping response
	 */
	public boolean handlePingResponseNotReceived( ) {
		boolean bRetval = false;
		try {
			// The wake lock is taken before the disconnect, so it is held through the teardown and
			// the handling that follows.
			mSwCommunication.getWakeLock();
			disconnect( );
			bRetval = mSwCommunication.handlePingResponseNotReceived( );
		} catch (Exception e) {
			SWLog.e("Core : handlePingResponseNotReceived : Exception ->" + e.toString());

		}
		return bRetval;
	}

	/*************************************************************************************
	 * METHOD : disconnect : ARGUMENTS : none : RETURNS : bretval : true, if
	 * success and false if not : DESCRIPTION : sends the disconnect command to
	 * the watch and disconnects the communication
	 * 
	 *************************************************************************************/
	public boolean disconnect( ) {

		try {
			SWLog.i("Core : disconnect : mSwCommunication->" + mSwCommunication);
			if (mSwCommunication != null) {
				DisconnectWatchCommand disconnectWatchCommand = new DisconnectWatchCommand( );
				if (mSwCommunication != null)
					mSwCommunication.send(disconnectWatchCommand);
				return mSwCommunication.disconnect( );
			}

		} catch (Exception e) {
			SWLog.e("Core : disconnect  : Exception ->" + e.getMessage());

		}
		// Returns false when communication was never initialised or when the disconnect threw.
		return false;
	}

	/**
	 * This method sets the address of the Smart Monitor whose subscription is
	 * valid.
	 * 
	 * @param address
	 *            address of the watch with a valid subscription
	 */
	public void setSubscriptionValidForWatch(final String address) {
		try {
			m_s_subscriptionValidForWatch = address;
		} catch (Exception e) {
			SWLog.e("Core : setSubscriptionStatus  : Exception ->" + e.getMessage());

		}
	}

	/**
	 * This method connects Smart Monitor by starting the handshake with the
	 * version request.
	 */
	public void connectPebbleWatch( ) {

		try {
			isInHandshakeMode = true;
			// Status 2 marks a handshake in progress. It stays until the time reply sets 1 or a
			// failure sets 0.
			mConnectionStatus = SWConnectionStatus.CONNECTING;
			notifyConnectionStatusChanged(SWConnectionStatus.CONNECTING);
			// This starts at the version step. It skips the handshake command and the subscription
			// check that socket connection (102) goes through.
			startHandshake(1);
		} catch (Exception e) {
			SWLog.e("Core : connectPebbleWatch  : Exception ->" + e.getMessage());

		}
	}

	/**
	 * This method returns the version of Smart Monitor.
	 * 
	 * @return <li>"NA" - When the version has not been received from the
	 *         watch</li>
	 *         <li>the version received from the watch otherwise</li>
	 */
	public String getWatchVersion( ) {
		SWLog.i("Core : getWatchVersion : mVersion-> " + mVersion);

		return mVersion;
	}

	/**
	 * This method requests the parameters that are assigned to Smart Monitor.
	 * 
	 * @see SWWatchParameters
	 */
	public void getParameters( ) {
		try {
			SWLog.i("Core : getParameters : Start");
			GetAlgoParamsCommand getAlgoParamsCommand = new GetAlgoParamsCommand( );
			send(getAlgoParamsCommand);
		} catch (Exception e) {
			SWLog.e("Core : getParameters  : Exception ->" + e.getMessage());

		}

	}

	/**
	 * This method sets the parameters that are assigned to Smart Monitor.
	 * 
	 * @param input
	 *            instance of {@link SWWatchParameters}
	 * @return true if the command was sent to the connected watch
	 * @see SWWatchParameters
	 */
	public boolean setParameters(final SWWatchParameters input) {
		try {

			boolean bRetval = false;
			// The parameters are stored even when not connected. Handshake step 6 sends the stored
			// value, so parameters set before connecting reach the watch during the next
			// handshake.
			mSwWatchParameters = input;
			SWLog.i("Core : setParameters : swWatchParameters->" + (input) + " mConnectionStatus->" + mConnectionStatus);
			// Sending now is only possible once the handshake has completed (status 1). Otherwise
			// only the stored copy is updated and false is returned.
			if (mConnectionStatus == SWConnectionStatus.CONNECTED) {
				SetAlgoInfoCommand setAlgoInfoCommand = new SetAlgoInfoCommand(input);
				send(setAlgoInfoCommand);
				bRetval = true;
			}

			return bRetval;
		} catch (Exception e) {
			SWLog.e("Core : setParameters  : Exception ->" + e.getMessage());

		}
		return false;
	}

	/**
	 * This method sets the caption on Smart Monitor POS Action button.
	 * <p>
	 * Note: If not explicitly set by SWApp, default value of this caption shall be
	 * "SEIZURE"
	 * 
	 * @param caption
	 *            String caption of POS
	 */
	public void setCaptionStringForPOSOnWatch(final String caption) {

		m_s_captionForPOSOnWatch = caption;
	}

	/** The Constant MAX_MAC_ADDRESS_LENGTH. */
	private static final int MAX_MAC_ADDRESS_LENGTH = 12;

	/**
	 * This method sets the Bluetooth MAC address of Smart Monitor on Smart Monitor
	 * firmware.
	 * 
	 * @param addressWithoutColon
	 *            String Bluetooth MAC Address without colon
	 * @return true is Smart Monitor Firmware is successfully informed of its MAC
	 *         Address else false
	 */
	public boolean setMacAddressToWatch(final String addressWithoutColon) {
		boolean bRetval = false;

		try {

			SWLog.a("Core : setMacAddressToWatch : macAddressWithoutColon->" + addressWithoutColon);
			mSwCommunication.getWakeLock();
			// Creates a disconnected watch when init has not run, so the address below has
			// somewhere to go.
			if (mSmartWatch == null) {
				mSmartWatch = new SmartWatch( );
				mSmartWatch.setConnStatus(SWConnectionStatus.NOT_CONNECTED);
			}
			String macAddressWithColon = "";
			// Builds the colon form two characters at a time. A colon follows each odd index
			// except the last (11). For example, "AABBCCDDEEFF" becomes "AA:BB:CC:DD:EE:FF". Input
			// shorter than 12 characters throws, is logged, and returns false. Characters past the
			// twelfth are left out of this form, but the full string is still sent in the command
			// below.
			for (int i = 0; i < MAX_MAC_ADDRESS_LENGTH; i++) {
				/* Create the MAC address with colon after every 2 chars. */
				macAddressWithColon = macAddressWithColon + addressWithoutColon.charAt(i);
				if (i % 2 != 0 && i < (MAX_MAC_ADDRESS_LENGTH - 1)) {
					macAddressWithColon = macAddressWithColon + ":";
				}
			}
			mSmartWatch.setMacAddress(macAddressWithColon);
			SetWatchMacAddressCommand setWatchMacAddressCommand = new SetWatchMacAddressCommand(addressWithoutColon);
			send(setWatchMacAddressCommand);
			bRetval = true;

		} catch (Exception e) {
			SWLog.e("Core : setMacAddressToWatch  : Exception ->" + e.getMessage());

		} finally {
			// The wake lock is released whether or not the steps above threw.
			if (mSwCommunication != null)
				mSwCommunication.releaseWakeLock();
		}
		return bRetval;
	}

	/**
	 * This method requests the Smart Monitor to set medication reminder
	 * notification for the specified medicine.
	 * 
	 * @param medicineName
	 *            Name of medicine
	 * @param medRemAckPeriod
	 *            acknowledge period of the medication reminder
	 * @return true is the command is successfully sent to Smart Monitor.
	 */
	public boolean setMedicalReminderToWatch(final String medicineName, final int medRemAckPeriod) {
		boolean bRetval = false;

		try {
			SWLog.a("Core : setMedicalReminderToWatch : medicineName->" + medicineName + ", medRemAckPeriod->" + medRemAckPeriod + ", mConnectionStatus (should be 1)->" + mConnectionStatus);
			// The wake lock is taken only when the command is actually sent. It is released when
			// the reminder reply (56 or 63) arrives.
			if (mConnectionStatus == SWConnectionStatus.CONNECTED) {
				mSwCommunication.getWakeLock();
				SetMedicalReminderCommand setMedicalReminderCommand = new SetMedicalReminderCommand(medicineName, medRemAckPeriod);
				send(setMedicalReminderCommand);
				bRetval = true;
			}

		} catch (Exception e) {
			SWLog.e("Core : setMedicalReminderToWatch  : Exception ->" + e.getMessage());

		}
		return bRetval;
	}

	/**
	 * This method requests the Smart Monitor to set a button caption to the
	 * input text.
	 * 
	 * @param buttonCaptionString
	 *            text which should be set as button caption
	 * @param buttonID
	 *            the ID of the button which is to receive the input caption
	 * @return true is the command is successfully sent to Smart Monitor.
	 */
	public boolean sendButtonCaptionCommandToWatch(final String buttonCaptionString, final int buttonID) {
		boolean bRetVal = false;
		try {
			SWLog.i("Core : sendButtonCaptionCommandToWatch : buttonCaptionString->" + buttonCaptionString + ", buttonId->" + buttonID);
			// Unlike ping and reminders, this takes no wake lock.
			if (mConnectionStatus == SWConnectionStatus.CONNECTED) {
				SetButtonCaptionCommand setButtonCaptionCommand = new SetButtonCaptionCommand(buttonCaptionString, buttonID);
				send(setButtonCaptionCommand);
				bRetVal = true;
			}

		} catch (Exception e) {
			SWLog.e("Core : sendButtonCaptionCommandToWatch  : Exception ->" + e.getMessage());

		}
		return bRetVal;
	}

	/**
	 * Gets the connection status.
	 * 
	 * @return the connection status
	 */
	public int getConnectionStatus( ) {
		SWLog.i("Core : getConnectionStatus : mConnectionStatus->" + mConnectionStatus);
		return mConnectionStatus;
	}

	/**
	 * Gets the current smart watch.
	 * 
	 * @return the current smart watch
	 */
	public SmartWatch getCurrentSmartWatch( ) {

		SWLog.i("Core : getCurrentSmartWatch : mSmartWatch->" + mSmartWatch);
		return mSmartWatch;
	}

	/**
	 * set the current smart watch.
	 * 
	 * @param smartWatch
	 *            the current smartWatch
	 */
	public void setCurrentSmartWatch(final SmartWatch smartWatch) {
		SWLog.i("Core : setCurrentSmartWatch as->" + smartWatch);
		mSmartWatch = smartWatch;
	}

	/**
	 * This method only logs the scan request; no scan is started.
	 * 
	 * @return boolean always false.
	 */
	public boolean startScan( ) {
		try {
			SWLog.i("Core : startScan : Starting Scan");
		} catch (Exception e) {
			SWLog.e("Core : startScan  : Exception ->" + e.getMessage());

		}
		return false;
	}

	/**
	 * This method does nothing.
	 */
	public void stopScan( ) {

	}

	/**
	 * This method does the ping command to Smart Monitor. The responses are given
	 * back to the application through the Notifier class.
	 * 
	 * @return boolean Returns true the ping command has been sent out else false.
	 */
	public boolean sendPingToWatch( ) {
		boolean bRetval = false;
		try {
			SWLog.i("Core : sendPingToWatch : mConnectionStatus->" + mConnectionStatus);
			if (mConnectionStatus == SWConnectionStatus.CONNECTED) {
				// The wake lock is held until the ping reply (-107) arrives. If no reply comes,
				// handlePingResponseNotReceived is the path that follows.
				mSwCommunication.getWakeLock();
				PingCommand pingCommand = new PingCommand( );
				send(pingCommand);
				bRetval = true;

			}
		} catch (Exception e) {
			SWLog.e("Core : ping  : Exception ->" + e.getMessage());
		}
		return bRetval;
	}

	/**
	 * The method initiates handshake with Smart Monitor
	 * 
	 * @param command
	 *            the next command that is to be sent to Smart Monitor
	 */
	private void startHandshake(final int command) {
		try {

			switch (command) {
			case 0:
				SWLog.a("Core : startHandshake : Sending HandShakingCommand");
				HandShakingCommand handShakingCommand = new HandShakingCommand( );
				if (mSwCommunication != null)
					mSwCommunication.send(handShakingCommand);
				break;

			case 1:
				SWLog.a("Core : startHandshake : Sending GetVersionCommand");
				GetVersionCommand getVersionCommand = new GetVersionCommand( );
				if (mSwCommunication != null)
					mSwCommunication.send(getVersionCommand);
				break;

			case 6:
				SWLog.a("Core : startHandshake : Sending SetAlgoInfoCommand");
				// This sends whatever setParameters last stored, which is null if it was never
				// called.
				SetAlgoInfoCommand setAlgoInfoCommand = new SetAlgoInfoCommand(mSwWatchParameters);
				if (mSwCommunication != null)
					mSwCommunication.send(setAlgoInfoCommand);
				break;

			case 9:
				SWLog.a("Core : startHandshake : Sending SetCurrentTimeCommand");
				SetCurrentTimeCommand setCurrentTimeCommand = new SetCurrentTimeCommand( );
				if (mSwCommunication != null)
					mSwCommunication.send(setCurrentTimeCommand);
				break;

			default:
				/** Do nothing. */
				break;
			}

		} catch (Exception e) {
			SWLog.e("Core : startHandshake  : Exception ->" + e.getMessage());

		}

	}

	/**
	 * This overridden functions overrides IEventListener's eventNotify API <br>
	 * It is invoked when an event occurs. Invokes specific functions for specific
	 * event types.
	 * 
	 * @param iEventType
	 *            specifies the different types of events
	 * @param eventObject
	 *            Object corresponds to the event object
	 */
	@Override
	public int eventNotify(final int iEventType, final Object eventObject) {
		try {
			SWLog.i("Core : eventNotify : eventType ->" + iEventType);

			switch (iEventType) {

			case EventTypes.EVENT_SOCKET_CONNECTED:
				SWLog.i("Core : eventNotify : EVENT_SOCKET_CONNECTED");

				// Relies on init having created mSmartWatch. Without it, this throws and the
				// handshake never starts.
				mSmartWatch.setSmartWatchName(SMARTWATCH_NAME);
				/* Start the handshake immediately. */
				startHandshake(0);
				break;

			case EventTypes.EVENT_INCOMING_SW_MESSAGE:
				SWLog.i("Core : eventNotify : ------------------------------------------------EVENT_INCOMING_SW_MESSAGE-------------------------------------");
				processSWMessage(eventObject);
			// Falls through into default, which only breaks.
			default:
				/** Do nothing. */
				break;

			}
		} catch (Exception e) {
			SWLog.e("Core : eventNotify  : Exception ->" + e.getMessage());
		}

		// Always returns 2, whatever the event or outcome.
		return EventState.EVENT_PROCESSED;
	}

	/**
	 * The method processes the Smart Monitor SW Messages received over the
	 * Bluetooth connection.
	 * 
	 * @param msg
	 *            the Smart Monitor's SW message
	 */
	private void processSWMessage(final Object msg) {
		try {
			byte[] response = (byte[]) msg;
			// The type code is the third byte, read as a signed Java byte, so codes above 127
			// arrive negative: 0x9C gives -100 and 0x87 gives -121. A message shorter than three
			// bytes throws here and is only logged.
			int responseType = response[2];
			SWLog.i("Core : processSWMessage : responseType-> " + responseType + " responseLength-> " + response.length);
			EventNotifier responseEventNotifier = NotifierFactory.getInstance().getNotifier(NotifierFactory.SW_COMMAND_RESPONSE_EVENT_NOTIFIER);
			EventNotifier appEventNotifier = NotifierFactory.getInstance().getNotifier(5);
			SWEvent swEvent;
			// The handshake runs as a chain. Socket connected (102) sends the handshake command,
			// whose reply is 96. That reply sends the version request, whose reply is 113. That
			// reply sends the algorithm info, whose reply is 103. That reply sends the current
			// time, whose reply is -100. The next step is sent only while isInHandshakeMode is
			// true, so a later version or algo reply does not restart the chain.
			switch (responseType) {
			case CommandCodes.GET_VERSION_RESPONSE:
				GetVersionCommand getVersionCommand = new GetVersionCommand( );
				mVersion = getVersionCommand.parse(response);
				mSmartWatch.setVersion(mVersion);
				SWLog.a("Core : processSWMessage : GET_VERSION_RESPONSE version ->" + mVersion);
				/* Return the version now. */
				responseEventNotifier.eventNotify(EventTypes.EVENT_GET_VERSION_RESPONSE, mVersion);
				if (isInHandshakeMode)
					startHandshake(6);
				break;

			case CommandCodes.SET_ALGO_INFO_RESPONSE:

				SWLog.i("Core : processSWMessage : SET_ALGO_INFO_RESPONSE");
				// The parameters are not needed to parse the reply.
				SetAlgoInfoCommand setAlgoInfoCommand = new SetAlgoInfoCommand(null);
				setAlgoInfoCommand.parse(response);
				// The result is reported as "1" no matter what parse returns.
				responseEventNotifier.eventNotify(EventTypes.EVENT_SET_ALGO_INFO_RESPONSE, "1");
				if (isInHandshakeMode)
					startHandshake(9);
				break;

			case CommandCodes.SET_CURRENT_TIME_RESPONSE:
				SWLog.i("Core : processSWMessage : SET_CURRENT_TIME_RESPONSE");
				responseEventNotifier.eventNotify(EventTypes.EVENT_SET_CURRENT_TIME_RESPONSE, null);

				/* Notify connected state. */
				isInHandshakeMode = false;
				// Status 1 is set only here, once the time reply ends the handshake. Every command
				// gated on mConnectionStatus == 1 depends on reaching this point. The wake lock
				// taken for the handshake is released below.
				mConnectionStatus = SWConnectionStatus.CONNECTED;
				mSmartWatch.setConnStatus(SWConnectionStatus.CONNECTED);
				SWLog.a("Core : processSWMessage : --------------HANDSHAKE COMPLETED-------------");

				notifyConnectionStatusChanged(SWConnectionStatus.CONNECTED);

				mSwCommunication.releaseWakeLock();
				break;

			case CommandCodes.GET_ALGO_INFO_RESPONSE:

				GetAlgoParamsCommand getAlgoParamsCommand = new GetAlgoParamsCommand( );
				SWWatchParameters swWatchParameters = getAlgoParamsCommand.parse(response);
				SWLog.i("Core : processSWMessage : GET_ALGO_INFO_RESPONSE " + "swWatchParameters" + " -> " + "EnablePOS" + " ->" + swWatchParameters.getEnablePOS( ) + " " + "ExpectedRecordingDuration" + " ->" + swWatchParameters.getExpectedRecordingDuration( ) + " " + "ExpectedSeizureDuration" + " ->" + swWatchParameters.getExpectedSeizureDuration( ) + " " + "RecordingSensitiity" + " ->" + swWatchParameters.getRecordingSensitiity( ) + " " + "Sensitivity" + " ->" + swWatchParameters.getSensitivity( ) + " " + "SnoozeDuration" + " ->" + swWatchParameters.getSnoozeDuration( ) + " " + "EnableSnooze" + " ->" + swWatchParameters.isEnableSnooze( ));
				/* Return the parameters now. */
				responseEventNotifier.eventNotify(EventTypes.EVENT_GET_ALGO_INFO_RESPONSE, swWatchParameters);
				break;

			case CommandCodes.PING_RESPONSE:
				PingCommand pingCommand = new PingCommand( );
				String batteryStatusPercent = pingCommand.parse(response);
				SWLog.i("Core : processSWMessage : PING_RESPONSE batteryStatus(%) ->" + batteryStatusPercent);
				// The ping reply releases the wake lock taken in sendPingToWatch.
				responseEventNotifier.eventNotify(EventTypes.EVENT_PING_RESPONSE, batteryStatusPercent);
				mSwCommunication.releaseWakeLock();
				break;

			case 96:
				SWLog.a("Core : processSWMessage : HAND_SHAKING_RESPONSE");
				// Takes the wake lock only if it is not already held. It is released either at the
				// time reply or on a failed subscription check.
				if (!mSwCommunication.isWakeLockHeld( ))
					mSwCommunication.getWakeLock( );
				HandShakingCommand handshakingCommand = new HandShakingCommand( );
				String macAddressFromWatch = handshakingCommand.parse(response);
				if (mSmartWatch != null) {
					mSmartWatch.setConnStatus(2);
					mSmartWatch.setMacAddress(macAddressFromWatch);
				}
				/*
				 * Validate that the subscription is already purchased for this smart watch. If
				 * yes, proceed. Else, notify the app.
				 */

				if ((m_s_subscriptionValidForWatch != null) && (m_s_subscriptionValidForWatch.equalsIgnoreCase(macAddressFromWatch))) {

					SWLog.a("Core : processSWMessage : HAND_SHAKING_RESPONSE : subscription already validated for " + macAddressFromWatch + ". start next handshake.");
					/* Start next handshake. */
					isInHandshakeMode = true;
					mConnectionStatus = 2;
					notifyConnectionStatusChanged(2);
					startHandshake(1);

				} else {
					SWLog.e("Core : processSWMessage : HAND_SHAKING_RESPONSE : subscription is not yet validated. Check for subscription of watch " + macAddressFromWatch);
					// The disconnected status is sent and the wake lock released only when the
					// watch was not already at 0, so repeated failing handshakes do not repeat the
					// notification. Event 301 with the address is sent every time.
					if ((mSmartWatch != null) && (mSmartWatch.getConnStatus( ) != 0)) {
						mSmartWatch.setConnStatus(0);
						/* Notify connection status. */
						notifyConnectionStatusChanged(0);
						mSwCommunication.releaseWakeLock( );
					}
					appEventNotifier.eventNotify(301, macAddressFromWatch);
				}

				break;

			case CommandCodes.GET_EVENT_ID_RESPONSE:
				SWLog.a("##Core : processSWMessage : GET_EVENT_ID_RESPONSE");
				mSwCommunication.getWakeLock( );
				// The shared event details are cleared before a new event header is parsed. Jumbo
				// packets (92) then add to the same instance without a reset, so they must follow
				// this response.
				SWEventDetails.getInstance( ).reset( );
				SWEventDetails eventDetails = SWEventDetails.getInstance( );
				eventDetails.parse(response);

				swEvent = SWEventDetails.getInstance( ).getEventDetails( );
				if (swEvent != null) {
					SWLog.a("##Core : processSWMessage : GET_EVENT_ID_RESPONSE : swEvent->" + swEvent.getEventType( ) + ", swEvent.getEventID->" + swEvent.getEventID( ));
					swEvent = eventDetails.getEventDetails( );
					// Event types 17 and 18 are not reported as event 131.
					if (swEvent.getEventType( ) != SWEventTypes.SEIZURE_START && swEvent.getEventType( ) != SWEventTypes.SEIZURE_IN_PROGRESS) {
						appEventNotifier.eventNotify(EventTypes.EVENT_SUMMARY_RECEIVING, swEvent);
					}

					/* Only these event types are forwarded with their details. */
					if (swEvent.getEventType( ) != SWEventTypes.ACCEL_FAIL && swEvent.getEventType( ) != SWEventTypes.SNOOZ_START && swEvent.getEventType( ) != SWEventTypes.SNOOZE_END && swEvent.getEventType( ) != SWEventTypes.SEIZURE_START && swEvent.getEventType( ) != SWEventTypes.PARTIAL_ONSET_SEIZURE && swEvent.getEventType( ) != SWEventTypes.SEIZURE_IN_PROGRESS && swEvent.getEventType( ) != SWEventTypes.CANCEL && swEvent.getEventType( ) != SWEventTypes.FALSE_ALARM && swEvent.getEventType( ) != SWEventTypes.FALSE_ALARM_SUMMARY && swEvent.getEventType( ) != SWEventTypes.MED_REMINDER_ACKNOWLEDGED && swEvent.getEventType( ) != SWEventTypes.MED_REMINDER_NOT_ACKNOWLEDGED) {
						try {
							SWLog.a("##Core : processSWMessage : GET_EVENT_ID_RESPONSE : notify EVENT_DETAILS_RECEIVED : swEvent->" + swEvent.getEventType( ));
						} catch (Exception e) {
							SWLog.i("##Core : processSWMessage : GET_EVENT_ID_RESPONSE : Exception1->" + e.getMessage( ));
						}
						appEventNotifier.eventNotify(EventTypes.EVENT_DETAILS_RECEIVED, swEvent);

					}
				}

				break;

			case CommandCodes.JUMBO_MESSAGE:
				SWLog.a("##Core : processSWMessage : JUMBO_MESSAGE");
				int packetNumber;
				int totalPacketCount;
				SWEventDetails.getInstance( ).parse(response);
				packetNumber = SWEventDetails.getInstance( ).getNextPacketNumber( );
				totalPacketCount = SWEventDetails.getInstance( ).getTotalPacketCount( );
				SWLog.a("###Core : processSWMessage : JUMBO_MESSAGE : packetNumber ->" + packetNumber + " totalPacketCount->" + totalPacketCount);
				// Once the last packet has arrived, the watch is told the event status. Its reply
				// (-121) releases the wake lock taken at the event id response.
				if (packetNumber >= totalPacketCount) {
					SWLog.a("Core : processSWMessage : JUMBO_MESSAGE : Received all packets. Hence send setEventStatusCommand");
					SetEventStatusCommand setEventStatusCommand = new SetEventStatusCommand( );
					send(setEventStatusCommand);
					swEvent = SWEventDetails.getInstance( ).getEventDetails( );
					SWLog.a("##Core : processSWMessage : SetEventStatusCommand sent : swEvent->" + swEvent.getEventType( ) + ", swEvent.getEventID->" + swEvent.getEventID( ));
					appEventNotifier.eventNotify(EventTypes.EVENT_DETAILS_RECEIVED, swEvent);
					try {
						int[] dataInt = swEvent.getSummaryDataVal( );
						String dataStr = "";
						for (int i = 0; i < swEvent.getSummaryDataVal( ).length; i++) {
							dataStr = dataStr + dataInt[i] + ",";
						}
						SWLog.a("Core : processSWMessage : JUMBO_MESSAGE : event data from watch-> " + dataStr);
					} catch (Exception e2) {
						SWLog.e("Core : processSWMessage : JUMBO_MESSAGE : Exception2->" + e2.getMessage( ));
					}
				}
				break;

			case CommandCodes.SET_EVENT_STATUS_RESPONSE:
				SWLog.a("##Core : processSWMessage : SET_EVENT_STATUS_RESPONSE");
				mSwCommunication.releaseWakeLock( );
				break;

			// Falls through on purpose into 56, so both reply codes are parsed and reported as
			// event 122 the same way.
			case CommandCodes.SET_MEDICAL_REMINDER_RESPONSE_FOR_GEN2_WATCH:
				SWLog.i("Core : processSWMessage : SET_MEDICAL_REMINDER_RESPONSE_FOR_GEN2_WATCH");
				/* Handled like the medical reminder response. */
			case CommandCodes.SET_MEDICAL_REMINDER_RESPONSE:
				SWLog.i("Core : processSWMessage : SET_MEDICAL_REMINDER_RESPONSE");
				SetMedicalReminderCommand setMedicalReminderCommand = new SetMedicalReminderCommand( );
				String medName = setMedicalReminderCommand.parse(response);
				// This releases the wake lock taken in setMedicalReminderToWatch.
				responseEventNotifier.eventNotify(EventTypes.EVENT_SET_MEDICAL_REMINDER_RESPONSE, medName);
				mSwCommunication.releaseWakeLock( );
				break;

			case CommandCodes.WATCH_BUTTON_PRESS:
				ButtonPressCommand buttonPressCommand = new ButtonPressCommand( );
				buttonPressCommand.parse(response);
				break;

			default:
				SWLog.a("###Core : processSWMessage : default case : no matching command code");
				break;

			}

		} catch (Exception e) {
			SWLog.e("Core : processSWMessage  : Exception ->" + e.getMessage());

		}

	}

	/**
	 * This method notifies the applications higher layers about any update in the
	 * connection status and also indicates the state of Smart Monitor.
	 * 
	 * @param watchStatus
	 *            the new connection status
	 */
	public void notifyConnectionStatusChanged(final int watchStatus) {
		try {
			// Status 0 ends any handshake in progress, so late handshake replies do not advance
			// the chain.
			if (watchStatus == SWConnectionStatus.NOT_CONNECTED) {

				isInHandshakeMode = false;
			}
			mConnectionStatus = watchStatus;

			EventNotifier connStatusEventNotifier = NotifierFactory.getInstance().getNotifier(NotifierFactory.BT_COMMUNICATION_NOTIFIER);
			// Listeners get a new SmartWatch holding only the address, the name and this status.
			// They never get mSmartWatch itself. The address and name stay "NA" when no current
			// watch exists.
			SmartWatch watch = new SmartWatch( );
			watch.setMacAddress("NA");
			SWLog.i("Core : notifyConnectionStatusChanged : setSmartWatchName as NA");
			watch.setSmartWatchName("NA");
			watch.setConnStatus(watchStatus);
			if (mSmartWatch != null) {
				watch.setMacAddress(mSmartWatch.getSmartWatchAddress( ));
				watch.setSmartWatchName(SMARTWATCH_NAME);

			}
			SWLog.i("Core : notifyConnectionStatusChanged : watch->" + (mSmartWatch != null ? mSmartWatch.getSmartWatchAddress( ) : null));
			// This goes out on the same notifier (2) that Core registers for in registerListeners,
			// so Core's eventNotify also receives event 103. There it is ignored.
			connStatusEventNotifier.eventNotify(EventTypes.EVENT_CONN_STATUS_CHANGED, watch);

		} catch (Exception e) {
			SWLog.e("Core : notifyConnectionStatusChanged  : Exception ->" + e.getMessage());

		}
	}

	/**
	 * This API is used to send commands to the Smart Monitor.
	 * 
	 * @param swCommand
	 *            the command to be sent
	 */
	public void send(SWCommand swCommand) {

		try {

			// Without init, commands are dropped silently.
			if (mSwCommunication != null)
				mSwCommunication.send(swCommand);

		} catch (Exception e) {
			SWLog.e("Core : send  : Exception ->" + e.getMessage());

		}

	}

}
