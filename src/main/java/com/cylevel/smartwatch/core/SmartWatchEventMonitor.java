/*
 * Turns incoming smart-watch events into alarms, emergency calls, audio recordings, saved records
 * and delayed uploads. onReceipt dispatches each event by type: it may schedule a delayed call to
 * a contact through AlarmManager, show an acknowledge dialog with an insistent notification, start
 * a recording that a Timer stops, and set a wake-up alarm that later broadcasts the event for
 * upload. Events that carry data are held in eventList and saved by EventMessageHandler after
 * EVENT_LOOP_SLEEPTIME, unless a Cancel or FalseAlarmSummary arrives first, which relabels the
 * last queued event and saves the whole queue. Abnormal-motion events also feed
 * TotalDurationHandler, which measures the span of closely spaced events and emits a TotalDuration
 * event after 45 seconds of quiet. Through eventNotify, location fixes update the queued events
 * and call results decide whether the secondary contact is dialled.
 */
package com.cylevel.smartwatch.core;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.format.DateFormat;

import com.cylevel.R;
import com.cylevel.core.SWConnectionStatus;
import com.cylevel.core.SmartWatch;
import com.cylevel.notification.EventTypes;
import com.cylevel.notification.IEventListener;
import com.cylevel.notification.ListenerPriority;
import com.cylevel.notification.NotifierFactory;
import com.cylevel.smartwatch.Main;
import com.cylevel.smartwatch.Main.SmartWatchEventType;
import com.cylevel.smartwatch.communication.SWServerManager;
import com.cylevel.smartwatch.guiengine.AlertNReminderDialog;
import com.cylevel.smartwatch.guiengine.events.EventAlarmDialog;
import com.cylevel.smartwatch.utilities.CallInterceptor;
import com.cylevel.smartwatch.utilities.EventUploadBroadcastReceiver;
import com.cylevel.smartwatch.utilities.GPSLocationManager;
import com.cylevel.smartwatch.utilities.PhoneCallBroadcastReceiver;
import com.cylevel.smartwatch.utilities.SWAudioRecorder;
import com.cylevel.smartwatch.utilities.TextAndGpsManager;
import com.cylevel.utilities.SWLog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements both listener roles: onReceipt takes watch events, and eventNotify takes callbacks
 * from the call and locator notifiers that the constructor registers with.
 */
public class SmartWatchEventMonitor implements OnSmartWatchEventListener,
		IEventListener {

	/**
	 * Seconds, not milliseconds, since setEventUploadAlarmManager multiplies by 1000. It is also
	 * the floor for upload delays: with recording on, the delay becomes the recording duration
	 * plus AUDIO_BUFFER_TIME_FOR_EVENT_UPLOAD whenever that sum is larger.
	 */
	public static final int EVENT_UPLOAD_TIME = 90;

	/**
	 * Extra seconds added to the recording duration when working out the upload delay, so the
	 * upload alarm falls after the recording's stop timer. Example: a 100-second recording gives
	 * 105 seconds, which replaces the 90-second default.
	 */
	private final int AUDIO_BUFFER_TIME_FOR_EVENT_UPLOAD = 5;
	/**
	 * Milliseconds that a queued event waits in eventList before EventMessageHandler saves it, and
	 * also the delay before a total-duration event joins the main list.
	 */
	public static final int EVENT_LOOP_SLEEPTIME = 30000;
	/**
	 * -1 means no abnormal-motion duration is open; checkDuration sets it on the first event and
	 * resetTimersAndVariables puts it back to -1.
	 */
	private long mEventStartTime = -1;
	/**
	 * Time of the latest abnormal-motion event in the open duration; the reported total is this
	 * value minus mEventStartTime.
	 */
	private long mLastEventTimestamp = -1;
	private long mLastToLastEventTimestamp = -1;

	/**
	 * Stays false until a later event extends the open duration. checkDuration closes a duration
	 * on a late event only when this is true, so the second event always extends.
	 */
	private boolean mLastEventTimeStampReassigned;

	/**
	 * Milliseconds of quiet after which an abnormal-motion duration is closed.
	 */
	private static final int EVENT_TIMEOUT_PERIOD = 45000;

	/**
	 * Events with data waiting for their delayed save. EventMessageHandler removes one by watch ID
	 * or, on a cancel, drains them all; 10 is only the initial capacity, not a limit.
	 */
	private ArrayList<SmartWatchEvent> eventList = new ArrayList<SmartWatchEvent>(10);

	/**
	 * Fetched in the constructor; triggerAlarmAlert fetches it again if it is still null.
	 */
	private NotificationManager m_u_notificationManager = null;

	/**
	 * Bundle keys for the messages that onReceipt sends to EventMessageHandler; EVENT_ID also
	 * names the event ID extra on the upload intent.
	 */
	private static final String IS_CANCEL_EVENT = "IS_CANCEL_EVENT";
	private static final String EVENT_ID = "EVENT_ID";
	private static final String EVENT_TYPE = "EVENT_TYPE";

	// Set while a phone call alarm is pending, so that only one call gets
	// scheduled for an event
	private static boolean m_b_isAlarmManagerSetForPhoneCall = false;
	/**
	 * Recorder singleton; every new recording first stops the current one, so at most one runs
	 * from these paths.
	 */
	private SWAudioRecorder m_u_swAudioRecorder = null;
	/**
	 * Name of the most recent recording. A data-carrying event takes it over and it is reset to
	 * empty, so the next event does not reuse it.
	 */
	private String m_s_audioFileName = "";
	/**
	 * Timer that stops the current recording. It is replaced for each new recording, and its
	 * identity lets a stale timer task recognise that it no longer applies.
	 */
	private Timer m_t_stopAudioRecordingTimer = null;
	/**
	 * Counts AbnormalMotionInProgress events since the last AbnormalMotionStart. The first one
	 * schedules a call, and a non-zero count keeps AbnormalMotionEnd from scheduling another.
	 */
	private int mAMProgressEventCount = 0;
	/**
	 * Copied from each message bundle by EventMessageHandler.
	 */
	private boolean isCancelEventReceived = false;

	/**
	 * Kept so that a follow-up Cancel can remove the pending call alarm; both are set to null once
	 * it is cancelled.
	 */
	private AlarmManager phoneCallAlarmManager = null;
	private PendingIntent phoneCallPendingIntent = null;
	/**
	 * Watch event ID of the event that scheduled the pending call; a cancel whose watch ID differs
	 * from it by exactly one cancels the call.
	 */
	private int m_i_eventIdToWhichPhoneCallIsSet = 0;

	/**
	 * Registers with high priority on both notifiers so that eventNotify receives call results and
	 * location fixes. Failures are only logged, which can leave the notification manager or the
	 * recorder null. Both Handler fields use the no-argument constructor and are initialised
	 * before this body runs, so they bind to the looper of the thread that creates the monitor.
	 */
	public SmartWatchEventMonitor() {
		try {
			NotifierFactory.getInstance().getNotifier(NotifierFactory.CALL_EVENT_NOTIFIER).registerListener(this, ListenerPriority.PRIORITY_HIGH);
			NotifierFactory.getInstance().getNotifier(NotifierFactory.LOCATOR_EVENT_NOTIFIER).registerListener(this, ListenerPriority.PRIORITY_HIGH);
			m_u_notificationManager = (NotificationManager) Main.context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			m_u_swAudioRecorder = SWAudioRecorder.getInstance();
		} catch (Exception Ex) {
			SWLog.e("SmartWatchEventMonitor : SmartWatchEventMonitor() : Exception->"
					+ Ex.getMessage());
		}
	}
	
	/**
	 * Sends an implicit broadcast that has the same action and PhoneNumber extra as the call alarm
	 * intent, but sends it at once. A null or empty number is only logged.
	 */
	private void sendBroadcastForPhoneCall(String a_s_phoneNumber) {
		try {
			if (a_s_phoneNumber != null && a_s_phoneNumber.length() > 0) {
				SWLog.a("SmartWatchEventMonitor : sendBroadcastForPhoneCall : phoneNumber-> "
						+ a_s_phoneNumber);

				final String PhoneCallAction = "com.cylevel.smartwatch.core.SmartWatchEventMonitor.phonecall";
				Intent broadcastIntent = new Intent();
				broadcastIntent.setAction(PhoneCallAction);
				broadcastIntent.putExtra("PhoneNumber", a_s_phoneNumber);

				Main.context.sendBroadcast(broadcastIntent);
			} else {
				SWLog.a("SmartWatchEventMonitor : sendBroadcastForPhoneCall : phoneNumber is null");
			}
		} catch (Exception Ex) {
			SWLog.e("SmartWatchEventMonitor : sendBroadcastForPhoneCall : Exception-> "
					+ Ex.getMessage());
		}
	}

	/**
	 * Uploads on a new thread so the caller does not wait for the network. A SUCCESS response
	 * marks the database row IN_SYNC; any other status marks it OUT_OF_SYNC and adds or updates a
	 * SYNC entry dated now in AlertNReminderBucket, passing -1 as the second argument. An
	 * exception thrown before the update leaves the row as it was.
	 */
	public void sendEventToServer(final SmartWatchEvent event) {
		try {

			Thread sendDataToServer = new Thread(new Runnable() {

				@Override
				public void run() {
					try {

						SWDatabase database = Main.getSWDatabase();
						ContentValues contentValues = new ContentValues();
						SWServerManager.RESPONSE_STATUS responseStatus = SWServerManager
								.getInstance().uploadEventToServer(event);
						if (responseStatus == SWServerManager.RESPONSE_STATUS.SUCCESS) {
							contentValues.put(
									"SYNC_STATUS",
									SWDatabase.SyncStatus.IN_SYNC.ordinal());
							database.updateEvent(contentValues, event.getEventID());

						} else {

							contentValues.put(
									"SYNC_STATUS",
									SWDatabase.SyncStatus.OUT_OF_SYNC.ordinal());
							database.updateEvent(contentValues, event.getEventID());

							// Add/Update AlertNReminder

							AlertNReminderBucket alertNReminderMessage = AlertNReminderBucket
									.getInstance();
							alertNReminderMessage
									.addOrUpdateAlertNReminderInList(
											AlertNReminderBucket.AlertNReminderType.SYNC,
											-1,
											Calendar.getInstance().getTime());
							SWLog.a("SmartWatchEventMonitor : sendEventToServer : Event OUT_OF_SYNC as it could not be sent to the server");
						}

					} catch (Exception ex) {
						SWLog.e("SmartWatchEventMonitor : sendEventToServer : run : Exception->"
								+ ex.getMessage());
					}

				}
			});
			sendDataToServer.start();

		} catch (Exception ex) {
			SWLog.e("SmartWatchEventMonitor : sendEventToServer : Exception->"
					+ ex.getMessage());
		}
	}

	/**
	 * Fires EVENT_TIMEOUT_PERIOD after the latest abnormal-motion event. If later events extended
	 * the duration, it emits the total; if only the first event arrived, last equals start and the
	 * duration is closed with nothing emitted. Example: start at 0 s with further events at 10 s
	 * and 30 s; the timeout at 75 s reports 30000 ms.
	 */
	private Runnable mTotalDurationTimeoutRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				SWLog.i("SmartWatchEventMonitor : mTotalDurationTimeoutRunnable : run : mLastEventTimestamp->"
						+ mLastEventTimestamp
						+ " mEventStartTime->"
						+ mEventStartTime);
				if (mLastEventTimestamp != mEventStartTime) {
					long _totalDuration = mLastEventTimestamp
							- mEventStartTime;
					SmartWatchEvent event = generateTotalDurationEvent(_totalDuration);
					processTotalDurationEvent(event);
				} else {
					// A single event has nothing to report, so only the state is cleared for the
					// next duration.
					TotalDurationHandler
							.removeCallbacks(mTotalDurationTimeoutRunnable);
					resetTimersAndVariables();
				}
			} catch (Exception ex) {
				SWLog.e("SmartWatchEventMonitor : mTotalDurationTimeoutRunnable : run : Exception->"
						+ ex.getMessage());
			}
		}

	};

	/**
	 * Runs duration tracking on one looper. onReceipt sends LAST_EVENT_INFO for each
	 * abnormal-motion event, and the timeout runnable is posted to this same handler, so
	 * checkDuration and the timeout never run concurrently.
	 */
	private Handler TotalDurationHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case LAST_EVENT_INFO:
					try {
						SWLog.i("SmartWatchEventMonitor : TotalDurationhandler : handleMessage : Event trapped");
						checkDuration();
					} catch (Exception ex) {
						SWLog.e("SmartWatchEventMonitor : TotalDurationhandler : handleMessage : Exception->"
								+ ex.getMessage());
					}
					break;
				}
			} catch (Exception ex) {
				SWLog.e("SmartWatchEventMonitor : TotalDurationhandler : Exception->"
						+ ex.getMessage());
			}
		}

		// Starts a new duration on the first event, otherwise extends it or
		// closes it once the events stopped for longer than the timeout
		private void checkDuration() {
			try {
				SWLog.i("SmartWatchEventMonitor : checkDuration : mEventStartTime->"
						+ mEventStartTime);
				// First event: start and last are the same instant and the timeout is armed.
				// removeCallbacks first drops any timeout still pending, so only one is ever
				// queued.
				if (mEventStartTime == -1) {
					mEventStartTime = System.currentTimeMillis();
					mLastEventTimestamp = System.currentTimeMillis();
					TotalDurationHandler
							.removeCallbacks(mTotalDurationTimeoutRunnable);
					TotalDurationHandler.postDelayed(
							mTotalDurationTimeoutRunnable, EVENT_TIMEOUT_PERIOD);
				} else {
					long _currentTime = System.currentTimeMillis();
					long _interval = _currentTime - mLastEventTimestamp;
					// postDelayed counts uptime, which pauses in deep sleep, while this interval
					// uses wall-clock time, so an event can arrive more than 45 s later before the
					// timeout has run. The event that closes the duration is not counted in it,
					// and because processTotalDurationEvent resets the state, the next event opens
					// a new duration.
					if (_interval > EVENT_TIMEOUT_PERIOD
							&& mLastEventTimeStampReassigned) {
						long _totalDuration = mLastEventTimestamp
								- mEventStartTime;
						SWLog.i("SmartWatchEventMonitor : checkDuration : Generate TotalDuration as time > 45000 milliseconds, with TotalDuration = "
								+ _totalDuration);
						SmartWatchEvent event = generateTotalDurationEvent(_totalDuration);
						processTotalDurationEvent(event);
					} else {
						// Otherwise the duration is extended: the last timestamp moves to now and
						// the timeout is re-armed to count from this event.
						SWLog.i("SmartWatchEventMonitor : checkDuration : Reassigning the timeStamp");
						mLastToLastEventTimestamp = mLastEventTimestamp;
						mLastEventTimestamp = _currentTime;
						TotalDurationHandler
								.removeCallbacks(mTotalDurationTimeoutRunnable);
						TotalDurationHandler.postDelayed(
								mTotalDurationTimeoutRunnable,
								EVENT_TIMEOUT_PERIOD);
						mLastEventTimeStampReassigned = true;
					}
				}
			} catch (Exception ex) {
				SWLog.e("SmartWatchEventMonitor : checkDuration : Exception->"
						+ ex.getMessage());
			}
		}
	};

	/**
	 * Handles one watch event by type, and also hands every event to TextAndGpsManager on its own
	 * thread. For abnormal motion, abnormal motion end and the emergency types, the packet without
	 * data schedules the call, the alert and the recording, and the later packet with data
	 * schedules the upload and queues the event in eventList for a delayed save. Types not listed
	 * are only logged.
	 */
	@Override
	public void onReceipt(final SmartWatchEvent recievedEvent) {
		try {
			// Each call gets a fresh bundle and message; a case fills them only when it posts to
			// EventMessageHandler, so a message is posted at most once.
			final Bundle bundle = new Bundle();
			final Message eventMsg = new Message();
			eventMsg.what = PROCESS_EVENTS_IN_LIST;

			SWLog.a("SmartWatchEventMonitor : onReceipt : Event Received->"
					+ recievedEvent.getEventType().toString() + ", eventId->"
					+ recievedEvent.getEventID());

			// Handle texts and GPS messages for the event
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						TextAndGpsManager.getInstance().eventReceived(recievedEvent);
					} catch (Exception Ex) {
						SWLog.e("SmartWatchEventMonitor : onReceipt : TextAndGpsManager Thread : Exception->"
								+ Ex.getMessage());
					}
				}
			}).start();

			// Handle events

			switch (recievedEvent.getEventType()) {
			// Snooze events are saved at once rather than queued, so a cancel cannot relabel them.
			// eventBeingProcessed is set here and not cleared, so a following Cancel is ignored
			// until a queued data packet sets it back to null.
			case SnoozeOff:
				SWLog.a("SmartWatchEventMonitor : onReceipt : Event is SnoozeOff");
				eventBeingProcessed = recievedEvent;
				processEvents(recievedEvent);
				setEventUploadAlarmManager(recievedEvent.getEventID(),
						recievedEvent.getEventType(), EVENT_UPLOAD_TIME);

				break;

			case SnoozeOn:

				SWLog.a("SmartWatchEventMonitor : onReceipt : Event type is SnoozeOn");							
				eventBeingProcessed = recievedEvent;
				processEvents(recievedEvent);
				setEventUploadAlarmManager(recievedEvent.getEventID(),
						recievedEvent.getEventType(), EVENT_UPLOAD_TIME);
				break;

			// A cancel is acted on only while eventBeingProcessed is null, and it then sets
			// eventBeingProcessed itself, so a repeated cancel is ignored until a queued event
			// clears it again.
			case Cancel:
			case FalseAlarmSummary:

				if (recievedEvent.getEventType() == SmartWatchEventType.FalseAlarmSummary) {
					SWLog.i("SmartWatchEventMonitor : onReceipt : FalseAlarmSummary");
				}

				SWLog.a("SmartWatchEventMonitor : onReceipt : Cancel");

				if (eventBeingProcessed == null) {

					SWLog.a("SmartWatchEventMonitor : onReceipt : Cancel : m_b_isAlarmManagerSetForPhoneCall->"
							+ m_b_isAlarmManagerSetForPhoneCall
							+ ", eventIDFromWatch()->"
							+ recievedEvent.getEventIDFromWatch()
							+ ", m_i_eventIdToWhichPhoneCallIsSet->"
							+ m_i_eventIdToWhichPhoneCallIsSet);

					// Example: a call scheduled for watch event 6 is cancelled by a cancel from
					// watch event 7 or 5, where the difference is 1. A cancel from watch event 6
					// or 8 leaves the call pending.
					if (m_b_isAlarmManagerSetForPhoneCall == true) {
						// If alarm manager for phone call is set, then
						// cancel it if the event is related to the
						// previous
						// Allow by 1 difference only
						int eventIdDiff = (recievedEvent.getEventIDFromWatch() - m_i_eventIdToWhichPhoneCallIsSet);
						if (eventIdDiff < 0) {
							eventIdDiff = eventIdDiff * -1;
						}

						if (eventIdDiff == 1) {
							// Cancel the alarm manager, if set
							if (phoneCallAlarmManager != null) {
								SWLog.a("SmartWatchEventMonitor : onReceipt : eventIdDiff->"
										+ eventIdDiff
										+ " : Cancel alarm manager");
								phoneCallAlarmManager
										.cancel(phoneCallPendingIntent);
								// The PendingIntent is cancelled as well as the alarm, so it can
								// no longer be sent by anyone holding it.
								phoneCallPendingIntent.cancel();
								phoneCallAlarmManager = null;
								phoneCallPendingIntent = null;
							}
							m_b_isAlarmManagerSetForPhoneCall = false;
						}
					}

					// Drops the delayed save messages still pending, so the queued events are
					// saved once, by this cancel message, with the last one relabelled.
					EventMessageHandler.removeMessages(PROCESS_EVENTS_IN_LIST);

					bundle.putBoolean(IS_CANCEL_EVENT, true);
					bundle.putString(EVENT_TYPE, recievedEvent.getEventType()
							.toString());
					eventMsg.setData(bundle);
					EventMessageHandler.sendMessage(eventMsg);

					eventBeingProcessed = recievedEvent;
				}
				break;

			// Each test variant logs and falls through to its real case, so it gets the same call,
			// alert, recording and queueing.
			case TestAbnormalMotion:
				SWLog.a("SmartWatchEventMonitor : onReceipt : TestAbnormalMotion");
			case AbnormalMotion:

				SWLog.i("SmartWatchEventMonitor : onReceipt : AbnormalMotion");
				// Starts or extends the total duration of the abnormal motion.
				TotalDurationHandler.sendEmptyMessage(LAST_EVENT_INFO);

				WatchNAlertSettings watchNAlertAbnormalMotion = null;
				try {
					watchNAlertAbnormalMotion = Main.getCyleVelSettings()
							.getWatchNAlertSettings();
				} catch (Exception ex) {
					SWLog.e("SmartWatchEventMonitor : onReceipt : AbnormalMotion : Exception while getting watchNAlertSettings->" + ex.getMessage());
				}

				// First packet, with no data yet. The primary call is delayed 25 seconds, and a
				// cancel in that window with an adjacent watch ID removes it.
				if (recievedEvent.isDataSet() == false) {

					SWLog.a("SmartWatchEventMonitor : onReceipt : AbnormalMotion : No data along with event.(Data will be received in subsequent packets) : m_b_isAlarmManagerSetForPhoneCall->"
							+ m_b_isAlarmManagerSetForPhoneCall
							+ ", eventIDFromWatch()->"
							+ recievedEvent
							.getEventIDFromWatch());

					if (m_b_isAlarmManagerSetForPhoneCall == false) {
						// Schedule a call to the primary number
						m_i_eventIdToWhichPhoneCallIsSet = recievedEvent
								.getEventIDFromWatch();
						setPhoneCallAlarmManager(25, PRIMARY);
					}//EO if m_b_isAlarmManagerSetForPhoneCall == false

					if (watchNAlertAbnormalMotion != null
							&& watchNAlertAbnormalMotion.isAlarmEnabled()) {
						triggerAlarmAlert(recievedEvent.getEventType());
					} else {
						SWLog.a("SmartWatchEventMonitor : onReceipt : AbnormalMotion : watchNAlert->"
								+ watchNAlertAbnormalMotion
								+ ". Do not trigger Alarm Alert.");
					}

					if (watchNAlertAbnormalMotion != null
							&& watchNAlertAbnormalMotion.isAudioRecordingEnabled()) {

						// A running recording and its timer are stopped first, so the old timer
						// task cannot stop the recording that starts next.
						if (m_u_swAudioRecorder.isRecording()) {
							m_u_swAudioRecorder.stopRecording();
							if (m_t_stopAudioRecordingTimer != null) {
								m_t_stopAudioRecordingTimer.cancel();
								m_t_stopAudioRecordingTimer = null;
							}
						}

						// The pattern stops at seconds, so two events with the same timestamp
						// second get the same file name.
						m_s_audioFileName = "SWAudio_"
								+ (String) DateFormat.format(
										"yyyy_MM_dd_kk_mm_ss",
										recievedEvent.getTimestamp()) + ".mp3";
						recievedEvent
								.setAudioRecordingFileName(m_s_audioFileName);
						m_u_swAudioRecorder
								.startRecording(m_s_audioFileName);

						// The task captures this local Timer so stopAudioRecordingOnMainThread can
						// compare it with the current one; the configured duration is in seconds
						// and is converted to milliseconds.
						final Timer stopTimer = new Timer();
						m_t_stopAudioRecordingTimer = stopTimer;
						stopTimer.schedule(new TimerTask() {
							@Override
							public void run() {
								stopAudioRecordingOnMainThread(stopTimer);
							}
						},
								watchNAlertAbnormalMotion
										.getAudioRecordingDuration() * 1000);
					}
				} else {
					SWLog.a("SmartWatchEventMonitor : onReceipt : AbnormalMotion : Data received");

					// Second packet. With recording on, the upload waits the larger of 90 s and
					// the recording duration plus 5 s. Example: a 60 s recording gives 65, so 90
					// is kept; a 120 s recording gives 125.
					if (watchNAlertAbnormalMotion != null
							&& watchNAlertAbnormalMotion.isAudioRecordingEnabled()) {
						int timeToUploadEvent = EVENT_UPLOAD_TIME;
						if (EVENT_UPLOAD_TIME < (watchNAlertAbnormalMotion.getAudioRecordingDuration() + AUDIO_BUFFER_TIME_FOR_EVENT_UPLOAD)) {
							timeToUploadEvent = (watchNAlertAbnormalMotion.getAudioRecordingDuration() + AUDIO_BUFFER_TIME_FOR_EVENT_UPLOAD);
						}
						setEventUploadAlarmManager(recievedEvent.getEventID(), recievedEvent.getEventType(),timeToUploadEvent);
					} else {
						setEventUploadAlarmManager(recievedEvent.getEventID(), recievedEvent.getEventType(),EVENT_UPLOAD_TIME);
						}

					// eventBeingProcessed is set to this event just before the ID check, so the
					// check passes, the recording name from the first packet is moved onto the
					// event, and the event is queued for a save EVENT_LOOP_SLEEPTIME later.
					eventBeingProcessed = recievedEvent;
					int processingEventId = eventBeingProcessed.getEventIDFromWatch();
					int receivedEventId = recievedEvent.getEventIDFromWatch();
					SWLog.i("SmartWatchEventMonitor : onReceipt : AbnormalMotion : Data received : processingEventId->"
							+ processingEventId
							+ " receivedEventId->"
							+ receivedEventId);
					if (processingEventId == receivedEventId) {
						recievedEvent.setAudioRecordingFileName(m_s_audioFileName);
						m_s_audioFileName = "";
						eventList.add(recievedEvent);

						bundle.putBoolean(IS_CANCEL_EVENT, false);
						bundle.putInt(EVENT_ID,
								recievedEvent.getEventIDFromWatch());
						bundle.putString(EVENT_TYPE, recievedEvent
								.getEventType().toString());
						// Cleared so that a cancel arriving during the wait is acted on and
						// relabels this queued event.
						eventBeingProcessed = null;
						eventMsg.setData(bundle);
						EventMessageHandler.sendMessageDelayed(eventMsg,
								EVENT_LOOP_SLEEPTIME);
					}
				}
				break;

			case TestAbnormalMotionStart:
				SWLog.a("SmartWatchEventMonitor : onReceipt : TestAbnormalMotionStart");
			// Resets the in-progress counter so the next AbnormalMotionInProgress schedules a
			// call. No call is scheduled here, the recording name is not attached to this event,
			// and the event is saved at once by processEvents.
			case AbnormalMotionStart:
				SWLog.i("SmartWatchEventMonitor : onReceipt : AbnormalMotionStart");

				mAMProgressEventCount = 0;

				WatchNAlertSettings watchNAlertStart = null;
				try {
					watchNAlertStart = Main.getCyleVelSettings()
							.getWatchNAlertSettings();
				} catch (Exception ex) {
					SWLog.e("SmartWatchEventMonitor : onReceipt : AbnormalMotionStart : Exception while getting watchNAlertSettings->" + ex.getMessage());
				}
				if (watchNAlertStart != null
						&& watchNAlertStart.isAlarmEnabled()) {
					triggerAlarmAlert(recievedEvent.getEventType());
				} else {
					SWLog.a("SmartWatchEventMonitor : onReceipt : AbnormalMotionStart : watchNAlert->"
							+ watchNAlertStart
							+ ". Do not trigger Alarm Alert.");
				}

				if (watchNAlertStart != null
						&& watchNAlertStart.isAudioRecordingEnabled()) {

					if (m_u_swAudioRecorder.isRecording()) {
						m_u_swAudioRecorder.stopRecording();
						if (m_t_stopAudioRecordingTimer != null) {
							m_t_stopAudioRecordingTimer.cancel();
							m_t_stopAudioRecordingTimer = null;
						}
					}

					m_s_audioFileName = "SWAudio_"
							+ (String) DateFormat.format(
									"yyyy_MM_dd_kk_mm_ss",
									recievedEvent.getTimestamp()) + ".mp3";
					m_u_swAudioRecorder
							.startRecording(m_s_audioFileName);

					final Timer stopTimer = new Timer();
					m_t_stopAudioRecordingTimer = stopTimer;
					stopTimer.schedule(new TimerTask() {
						@Override
						public void run() {
							stopAudioRecordingOnMainThread(stopTimer);
						}
					},
							watchNAlertStart.getAudioRecordingDuration() * 1000);
				}

				setEventUploadAlarmManager(recievedEvent.getEventID(),
						recievedEvent.getEventType(), EVENT_UPLOAD_TIME);
				processEvents(recievedEvent);
				break;

			case TestAbnormalMotionInProgress:
				SWLog.a("SmartWatchEventMonitor : onReceipt : TestAbnormalMotionInProgress");
			case AbnormalMotionInProgress:
				SWLog.a("SmartWatchEventMonitor : onReceipt : AbnormalMotionInProgress");

				// Only the first in-progress event after a start schedules the primary call, with
				// a 10-second delay instead of the 25 seconds used by the other cases.
				mAMProgressEventCount++;

				if (mAMProgressEventCount == 1) {
					SWLog.a("SmartWatchEventMonitor : onReceipt : AbnormalMotionInProgress : m_b_isAlarmManagerSetForPhoneCall->"
							+ m_b_isAlarmManagerSetForPhoneCall
							+ ", eventIDFromWatch()->"
							+ recievedEvent.getEventIDFromWatch());

					if (m_b_isAlarmManagerSetForPhoneCall == false) {
						// Schedule a call to the primary number
						m_i_eventIdToWhichPhoneCallIsSet = recievedEvent
								.getEventIDFromWatch();
						setPhoneCallAlarmManager(10, PRIMARY);
					}
				}

				WatchNAlertSettings watchNAlertProgress = null;
				try {
					watchNAlertProgress = Main.getCyleVelSettings()
							.getWatchNAlertSettings();
				} catch (Exception ex) {
					SWLog.e("SmartWatchEventMonitor : onReceipt : AbnormalMotionInProgress : Exception while getting watchNAlertSettings->" + ex.getMessage());
				}
				if (watchNAlertProgress != null
						&& watchNAlertProgress.isAlarmEnabled()) {
					triggerAlarmAlert(recievedEvent.getEventType());
				} else {
					SWLog.a("SmartWatchEventMonitor : onReceipt : AbnormalMotionInProgress : watchNAlert->"
							+ watchNAlertProgress
							+ ". Do not trigger Alarm Alert.");

				}

				setEventUploadAlarmManager(recievedEvent.getEventID(),
						recievedEvent.getEventType(), EVENT_UPLOAD_TIME);

				eventBeingProcessed = recievedEvent;
				int processingEventId = eventBeingProcessed
						.getEventIDFromWatch();
				int receivedEventId = recievedEvent.getEventIDFromWatch();

				SWLog.i("SmartWatchEventMonitor : onReceipt : AbnormalMotionInProgress : processingEventId->"
						+ processingEventId
						+ " receivedEventId->"
						+ receivedEventId);
				if (processingEventId == receivedEventId) {
					eventList.add(recievedEvent);

					bundle.putBoolean(IS_CANCEL_EVENT, false);
					bundle.putInt(EVENT_ID, recievedEvent.getEventIDFromWatch());
					bundle.putString(EVENT_TYPE, recievedEvent.getEventType()
							.toString());
					eventBeingProcessed = null;
					eventMsg.setData(bundle);
					// Queued with no delay, so the handler saves it on its next pass and a cancel
					// has almost no window to relabel it.
					EventMessageHandler.sendMessageDelayed(eventMsg, 0);

				}
				break;

			case TestAbnormalMotionEnd:
				SWLog.a("SmartWatchEventMonitor : onReceipt : TestAbnormalMotionEnd");
			case AbnormalMotionEnd:

				SWLog.i("SmartWatchEventMonitor : onReceipt : AbnormalMotionEnd");

				WatchNAlertSettings watchNAlertEnd = null;
				try {
					watchNAlertEnd = Main.getCyleVelSettings()
							.getWatchNAlertSettings();
				} catch (Exception ex) {
					SWLog.e("SmartWatchEventMonitor : onReceipt : AbnormalMotionEnd : Exception while getting watchNAlertSettings->" + ex.getMessage());
				}

				if (recievedEvent.isDataSet() == false) {

					SWLog.a("SmartWatchEventMonitor : onReceipt : AbnormalMotionEnd : No data along with event.(Data will be received in subsequent packets)");

					// A count of zero means no in-progress event has arrived since the start, so
					// no call was scheduled for this motion yet; only then is one scheduled here.
					// This packet starts no recording.
					if (mAMProgressEventCount == 0) {
						SWLog.a("SmartWatchEventMonitor : onReceipt : AbnormalMotionEnd : m_b_isAlarmManagerSetForPhoneCall->"
								+ m_b_isAlarmManagerSetForPhoneCall
								+ ", eventIDFromWatch()->"
								+ recievedEvent.getEventIDFromWatch());
					
					if (m_b_isAlarmManagerSetForPhoneCall == false) {
						// Schedule a call to the primary number
						m_i_eventIdToWhichPhoneCallIsSet = recievedEvent
								.getEventIDFromWatch();
						setPhoneCallAlarmManager(25, PRIMARY);
					}
					}
					if (watchNAlertEnd != null
							&& watchNAlertEnd.isAlarmEnabled()) {
						triggerAlarmAlert(recievedEvent.getEventType());
					} else {
						SWLog.a("SmartWatchEventMonitor : onReceipt : AbnormalMotionEnd : watchNAlert->"
								+ watchNAlertEnd
								+ ". Do not trigger Alarm Alert.");
					}

				} else {
					SWLog.a("SmartWatchEventMonitor : onReceipt : AbnormalMotionEnd : Data received");

					// Second packet: the upload delay is worked out as in the abnormal motion
					// case, and the recording name carried over from an earlier packet is
					// attached.
					if (watchNAlertEnd != null
							&& watchNAlertEnd.isAudioRecordingEnabled()) {
						int timeToUploadEvent = EVENT_UPLOAD_TIME;
						if (EVENT_UPLOAD_TIME < (watchNAlertEnd
								.getAudioRecordingDuration() + AUDIO_BUFFER_TIME_FOR_EVENT_UPLOAD)) {
							timeToUploadEvent = (watchNAlertEnd
									.getAudioRecordingDuration() + AUDIO_BUFFER_TIME_FOR_EVENT_UPLOAD);
						}
						setEventUploadAlarmManager(recievedEvent.getEventID(),
								recievedEvent.getEventType(), timeToUploadEvent);
					} else {
						setEventUploadAlarmManager(recievedEvent.getEventID(),
								recievedEvent.getEventType(), EVENT_UPLOAD_TIME);
					}

					eventBeingProcessed = recievedEvent;
					int processingEventId1 = eventBeingProcessed
							.getEventIDFromWatch();
					int receivedEventId1 = recievedEvent.getEventIDFromWatch();
					SWLog.i("SmartWatchEventMonitor : onReceipt : AbnormalMotionEnd : Data received : processingEventId->"
							+ processingEventId1
							+ " receivedEventId->"
							+ receivedEventId1);
					if (processingEventId1 == receivedEventId1) {
						recievedEvent.setAudioRecordingFileName(m_s_audioFileName);
						m_s_audioFileName = "";
						eventList.add(recievedEvent);

						bundle.putBoolean(IS_CANCEL_EVENT, false);
						bundle.putInt(EVENT_ID,
								recievedEvent.getEventIDFromWatch());
						bundle.putString(EVENT_TYPE, recievedEvent
								.getEventType().toString());
						eventBeingProcessed = null;
						eventMsg.setData(bundle);
						EventMessageHandler.sendMessageDelayed(eventMsg,
								EVENT_LOOP_SLEEPTIME);

					}
				}
				break;

			case TestEmergencySummary:
				SWLog.a("SmartWatchEventMonitor : onReceipt : TestEmergencySummary");
			case TestEmergency:
				SWLog.a("SmartWatchEventMonitor : onReceipt : TestEmergency");
			case EmergencySummary:
				SWLog.a("SmartWatchEventMonitor : onReceipt : EmergencySummary");
			// Emergency, its summary and both test variants share this handling; the alert text
			// still differs, because triggerAlarmAlert maps each type separately.
			case Emergency:
				SWLog.i("SmartWatchEventMonitor : onReceipt : Emergency");

				WatchNAlertSettings watchNAlertEmergency = null;
				try {
					watchNAlertEmergency = Main.getCyleVelSettings()
							.getWatchNAlertSettings();
				} catch (Exception ex) {
					SWLog.e("SmartWatchEventMonitor : onReceipt : Emergency : Exception while getting watchNAlertSettings->" + ex.getMessage());
				}

				// First packet: the call, the alert and the recording all start here, and the
				// event itself is queued only when its data packet arrives.
				if (recievedEvent.isDataSet() == false) {

					SWLog.a("SmartWatchEventMonitor : onReceipt : Emergency : No data along with event.(Data will be received in subsequent packets) : m_b_isAlarmManagerSetForPhoneCall->"
							+ m_b_isAlarmManagerSetForPhoneCall
							+ ", eventIDFromWatch()->"
							+ recievedEvent.getEventIDFromWatch());

					if (m_b_isAlarmManagerSetForPhoneCall == false) {
						// Schedule a call to the primary number
						m_i_eventIdToWhichPhoneCallIsSet = recievedEvent
								.getEventIDFromWatch();
						setPhoneCallAlarmManager(25, PRIMARY);
					}

					if (watchNAlertEmergency != null
							&& watchNAlertEmergency.isAlarmEnabled()) {
						triggerAlarmAlert(recievedEvent.getEventType());
					} else {
						SWLog.a("SmartWatchEventMonitor : onReceipt : Emergency : watchNAlert->"
								+ watchNAlertEmergency
								+ ". Do not trigger Alarm Alert.");
					}

					if (watchNAlertEmergency != null
							&& watchNAlertEmergency
									.isAudioRecordingEnabled()) {

						if (m_u_swAudioRecorder.isRecording()) {
							m_u_swAudioRecorder.stopRecording();
							if (m_t_stopAudioRecordingTimer != null) {
								m_t_stopAudioRecordingTimer.cancel();
								m_t_stopAudioRecordingTimer = null;
							}
						}

						m_s_audioFileName = "SWAudio_"
								+ (String) DateFormat.format(
										"yyyy_MM_dd_kk_mm_ss",
										recievedEvent.getTimestamp()) + ".mp3";
						recievedEvent
								.setAudioRecordingFileName(m_s_audioFileName);
						m_u_swAudioRecorder
								.startRecording(m_s_audioFileName);

						final Timer stopTimer = new Timer();
						m_t_stopAudioRecordingTimer = stopTimer;
						stopTimer.schedule(new TimerTask() {
							@Override
							public void run() {
								stopAudioRecordingOnMainThread(stopTimer);
							}
						},
								watchNAlertEmergency
										.getAudioRecordingDuration() * 1000);
					} else {
						SWLog.a("SmartWatchEventMonitor : onReceipt : Emergency : watchNAlert->"
								+ watchNAlertEmergency
								+ ". Do not start audio recording.");
					}

				} else {
					SWLog.a("SmartWatchEventMonitor : onReceipt : Emergency : Data Received");

					if (watchNAlertEmergency != null
							&& watchNAlertEmergency
									.isAudioRecordingEnabled()) {
						int timeToUploadEvent = EVENT_UPLOAD_TIME;
						if (EVENT_UPLOAD_TIME < (watchNAlertEmergency
								.getAudioRecordingDuration() + AUDIO_BUFFER_TIME_FOR_EVENT_UPLOAD)) {
							timeToUploadEvent = (watchNAlertEmergency
									.getAudioRecordingDuration() + AUDIO_BUFFER_TIME_FOR_EVENT_UPLOAD);
						}
						setEventUploadAlarmManager(recievedEvent.getEventID(),
								recievedEvent.getEventType(), timeToUploadEvent);
					} else {
						setEventUploadAlarmManager(recievedEvent.getEventID(),
								recievedEvent.getEventType(), EVENT_UPLOAD_TIME);
					}


					eventBeingProcessed = recievedEvent;
					int processingEventId2 = eventBeingProcessed
							.getEventIDFromWatch();
					int receivedEventId2 = recievedEvent.getEventIDFromWatch();
					SWLog.i("SmartWatchEventMonitor : onReceipt : Emergency : processingEventId->"
							+ processingEventId2
							+ " receivedEventId->"
							+ receivedEventId2);
					if (processingEventId2 == receivedEventId2) {
						recievedEvent.setAudioRecordingFileName(m_s_audioFileName);
						m_s_audioFileName = "";
						eventList.add(recievedEvent);

						bundle.putBoolean(IS_CANCEL_EVENT, false);
						bundle.putInt(EVENT_ID,
								recievedEvent.getEventIDFromWatch());
						bundle.putString(EVENT_TYPE, recievedEvent
								.getEventType().toString());
						eventBeingProcessed = null;
						eventMsg.setData(bundle);
						EventMessageHandler.sendMessageDelayed(eventMsg,
								EVENT_LOOP_SLEEPTIME);

					}
				}

				break;

			// Handled in a single packet: the call is scheduled, the alert shown, the event saved
			// at once by processEvents, a save message sent without delay and the upload alarm
			// set.
			case CriticalSmartWatchError:

				SWLog.a("SmartWatchEventMonitor : onReceipt : CriticalSmartWatchError : m_b_isAlarmManagerSetForPhoneCall->"
						+ m_b_isAlarmManagerSetForPhoneCall
						+ ", event.getEventIDFromWatch()->"
						+ recievedEvent
								.getEventIDFromWatch());

				if (m_b_isAlarmManagerSetForPhoneCall == false) {
					// Schedule a call to the primary number
					m_i_eventIdToWhichPhoneCallIsSet = recievedEvent
							.getEventIDFromWatch();
					setPhoneCallAlarmManager(25, PRIMARY);
				}

				WatchNAlertSettings watchNAlertCritical = null;
				try {
					watchNAlertCritical = Main.getCyleVelSettings()
							.getWatchNAlertSettings();
				} catch (Exception ex) {
					SWLog.e("SmartWatchEventMonitor : onReceipt : CriticalSmartWatchError : Exception while getting watchNAlertSettings->" + ex.getMessage());
				}
				if (watchNAlertCritical != null
						&& watchNAlertCritical.isAlarmEnabled()) {
					triggerAlarmAlert(recievedEvent.getEventType());
				} else {
					SWLog.a("SmartWatchEventMonitor : onReceipt : CriticalSmartWatchError : watchNAlert->"
							+ watchNAlertCritical
							+ ". Do not trigger Alarm Alert.");
				}

				processEvents(recievedEvent);

				bundle.putBoolean(IS_CANCEL_EVENT, false);
				bundle.putInt(EVENT_ID, recievedEvent.getEventIDFromWatch());
				bundle.putString(EVENT_TYPE, recievedEvent.getEventType()
						.toString());
				eventMsg.setData(bundle);
				EventMessageHandler.sendMessage(eventMsg);
				
				setEventUploadAlarmManager(recievedEvent.getEventID(),
						recievedEvent.getEventType(), EVENT_UPLOAD_TIME);

				break;

			// No call and no alarm alert for this type. The recording starts and the event is
			// queued in the same packet, so it carries its own file name; on a cancel, a last
			// queued event of this type suppresses the false-alarm alert.
			case PartialOnsetSeizure:

				SWLog.a("SmartWatchEventMonitor : onReceipt : PartialOnsetSeizure");

				WatchNAlertSettings watchNAlertOnset = null;
				try {
					watchNAlertOnset = Main.getCyleVelSettings()
							.getWatchNAlertSettings();
				} catch (Exception ex) {
					SWLog.e("SmartWatchEventMonitor : onReceipt : PartialOnsetSeizure : Exception while getting watchNAlertSettings->" + ex.getMessage());
				}

				if (watchNAlertOnset != null
						&& watchNAlertOnset.isAudioRecordingEnabled()) {

					if (m_u_swAudioRecorder.isRecording()) {
						m_u_swAudioRecorder.stopRecording();
						if (m_t_stopAudioRecordingTimer != null) {
							m_t_stopAudioRecordingTimer.cancel();
							m_t_stopAudioRecordingTimer = null;
						}
					}

					m_s_audioFileName = "SWAudio_"
							+ (String) DateFormat.format(
									"yyyy_MM_dd_kk_mm_ss",
									recievedEvent.getTimestamp()) + ".mp3";
					recievedEvent.setAudioRecordingFileName(m_s_audioFileName);
					m_u_swAudioRecorder
							.startRecording(m_s_audioFileName);

					final Timer stopTimer = new Timer();
					m_t_stopAudioRecordingTimer = stopTimer;
					stopTimer.schedule(new TimerTask() {
						@Override
						public void run() {
							stopAudioRecordingOnMainThread(stopTimer);
						}
					},
							watchNAlertOnset.getAudioRecordingDuration() * 1000);
					
					int timeToUploadEvent = EVENT_UPLOAD_TIME;
					if (EVENT_UPLOAD_TIME < (watchNAlertOnset
							.getAudioRecordingDuration() + AUDIO_BUFFER_TIME_FOR_EVENT_UPLOAD)) {
						timeToUploadEvent = (watchNAlertOnset
								.getAudioRecordingDuration() + AUDIO_BUFFER_TIME_FOR_EVENT_UPLOAD);
					}
					setEventUploadAlarmManager(recievedEvent.getEventID(),
							recievedEvent.getEventType(), timeToUploadEvent);
				} else {
					setEventUploadAlarmManager(recievedEvent.getEventID(),
							recievedEvent.getEventType(), EVENT_UPLOAD_TIME);

					SWLog.a("SmartWatchEventMonitor : onReceipt : PartialOnsetSeizure : watchNAlert->"
							+ watchNAlertOnset
							+ ". Do not start audio recording.");
				}

				eventBeingProcessed = recievedEvent;
				int processingEventId3 = eventBeingProcessed
						.getEventIDFromWatch();
				int receivedEventId3 = recievedEvent.getEventIDFromWatch();

				SWLog.i("SmartWatchEventMonitor : onReceipt : PartialOnsetSeizure : processingEventId->"
						+ processingEventId3
						+ " receivedEventId->"
						+ receivedEventId3);
				if (processingEventId3 == receivedEventId3) {
					recievedEvent.setAudioRecordingFileName(m_s_audioFileName);
					m_s_audioFileName = "";
					eventList.add(recievedEvent);

					bundle.putBoolean(IS_CANCEL_EVENT, false);
					bundle.putInt(EVENT_ID, recievedEvent.getEventIDFromWatch());
					bundle.putString(EVENT_TYPE, recievedEvent.getEventType()
							.toString());
					eventBeingProcessed = null;
					eventMsg.setData(bundle);
					EventMessageHandler.sendMessageDelayed(eventMsg,
							EVENT_LOOP_SLEEPTIME);
				}

				break;

			// All four reminder types are saved at once without queueing, so a cancel never
			// relabels them.
			case MedReminderSent:

				processMedReminderEvent(recievedEvent);
				break;

			case MedReminderAcknowledged:

				processMedReminderEvent(recievedEvent);
				break;

			case MedReminderNOTAcknowledged:

				processMedReminderEvent(recievedEvent);
				break;

			case MedReminderNotSent:

				processMedReminderEvent(recievedEvent);
				break;
			// Saved at once; the current watch is also marked NOT_CONNECTED in the BT controller.
			// If no current watch is returned, the exception is logged by the outer catch and the
			// upload alarm below is not set.
			case WatchLowBattery:

				processEvents(recievedEvent);
				// update the connection state of the current smartwatch
				SmartWatch currentSw = Main.getBTController().getCurrentSmartWatch();
				currentSw.setConnStatus(SWConnectionStatus.NOT_CONNECTED);
				Main.getBTController().setCurrentSmartWatch(currentSw);

				setEventUploadAlarmManager(recievedEvent.getEventID(),
						recievedEvent.getEventType(), EVENT_UPLOAD_TIME);

				break;

			default:
				SWLog.a("SmartWatchEventMonitor : onReceipt : default case. EventType->"
						+ recievedEvent.getEventType().toString());
				break;
			}
		} catch (Exception Ex) {
			SWLog.e("SmartWatchEventMonitor : onReceipt : Exception->"
					+ Ex.getMessage());
		}
	}

	/**
	 * Hands the stop to the handler thread, where it runs only if the given timer is still the
	 * current stop timer.
	 */
	private void stopAudioRecordingOnMainThread(final Timer a_t_timer) {
		// Timer tasks run on the Timer's own background thread; posting moves the field check and
		// the stop onto EventMessageHandler's thread.
		EventMessageHandler.post(new Runnable() {
			@Override
			public void run() {
				if (m_t_stopAudioRecordingTimer == a_t_timer) {
					onStopAudioRecordingTimerTask();
				}
			}
		});
	}

	/**
	 * Runs on the handler thread and cancels the current stop timer before stopping the recorder.
	 */
	private void onStopAudioRecordingTimerTask() {
		try {
			SWLog.a("SmartWatchEventMonitor : onStopAudioRecordingTimerTask");
			// Cancelling also ends the Timer's background thread, which otherwise stays alive
			// waiting for further tasks.
			if (m_t_stopAudioRecordingTimer != null) {
				m_t_stopAudioRecordingTimer.cancel();
				m_t_stopAudioRecordingTimer = null;
			}
			if (m_u_swAudioRecorder.isRecording()) {
				m_u_swAudioRecorder.stopRecording();
			}
		} catch (Exception Ex) {
			SWLog.e("SmartWatchEventMonitor : onStopAudioRecordingTimerTask : Exception->"
					+ Ex.getMessage());
		}
	}

	/**
	 * Schedules a wake-up broadcast to EventUploadBroadcastReceiver after timeToUploadEvent
	 * seconds, carrying the event ID and a retry flag. Example: 90 gives elapsedRealtime plus
	 * 90000 ms. Elapsed realtime ignores wall-clock changes and keeps counting during sleep.
	 */
	private void setEventUploadAlarmManager(int eventId, SmartWatchEventType eventType,
			int timeToUploadEvent) {
		try {
			Intent i_eventUploadIntent = new Intent(Main.context,
					EventUploadBroadcastReceiver.class);
			i_eventUploadIntent.putExtra(EVENT_ID, eventId);
			i_eventUploadIntent.putExtra("RETRY_FOR_EVENT_UPLOAD_IF_DB_DOES_NOT_HAVE_THIS_EVENT",
					true);
			// A time-based request code makes this PendingIntent differ from earlier ones for the
			// same receiver, so a new upload alarm does not replace one already pending; the cast
			// keeps only the low 32 bits.
			int requestCode = (int) System.currentTimeMillis();
			PendingIntent eventUploadPendingIntent = PendingIntent.getBroadcast(Main.context,
					requestCode, i_eventUploadIntent, 0);
			AlarmManager eventUploadAlarmManager;
			eventUploadAlarmManager = (AlarmManager) Main.context.getSystemService(Context.ALARM_SERVICE);

			long triggerAtTime = (SystemClock.elapsedRealtime() + (timeToUploadEvent * 1000));
			eventUploadAlarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtTime,
					eventUploadPendingIntent);
		SWLog.a("SmartWatchEventMonitor : setEventUploadAlarmManager : alarm manager is set : eventId->"
							+ eventId + ", eventType->"
							+ eventType.toString() + ", timeToUploadEvent->"
							+ timeToUploadEvent + " seconds.");
		} catch (Exception ex) {
			SWLog.e("SmartWatchEventMonitor : setEventUploadAlarmManager : Exception->"
					+ ex.getMessage());
		}

	}
	
	/**
	 * Returns duration tracking to idle so the next abnormal-motion event opens a new duration;
	 * the pending timeout runnable is not removed here.
	 */
	private void resetTimersAndVariables() {
		try {

			mEventStartTime = -1;
			mLastEventTimestamp = -1;
			mLastToLastEventTimestamp = -1;
			mLastEventTimeStampReassigned = false;
		} catch (Exception ex) {
			SWLog.e("SmartWatchEventMonitor : resetTimersAndVariables : Exception->"
					+ ex.getMessage());
		}

	}

	/**
	 * Saves an event at once: it writes the event to file, then adds it to the database and to the
	 * main event list. Used for types that a cancel must not relabel.
	 */
	private void processEvents(SmartWatchEvent event) {
		try {
			SWLog.i("SmartWatchEventMonitor : processEvents : smartWatchEvent->" + event.getEventType().toString());
			event.toFile();

			SWDatabase swDatabase = Main.getSWDatabase();
			swDatabase.add(event);
			SmartWatchEventList swEventList = Main.getSWEventList();
			swEventList.add(event);

		} catch (Exception ex) {
			SWLog.e("SmartWatchEventMonitor : processEvents : Exception->"
					+ ex.getMessage());
		}

	}
	/**
	 * Resets duration state first, so the next abnormal-motion event opens a new duration. The
	 * database row is added now and the upload is set for 90 s later, but the event joins the main
	 * list only after EVENT_LOOP_SLEEPTIME. If a null event is passed in, the reset and the
	 * delayed add still happen before an exception is logged.
	 */
	private void processTotalDurationEvent(SmartWatchEvent eventToProcess) {
		try {
			final SmartWatchEvent event = eventToProcess;

			resetTimersAndVariables();
			TotalDurationHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						SmartWatchEventList smartWatchEventList = Main
								.getSWEventList();
						smartWatchEventList.add(event);

					} catch (Exception Ex) {
						SWLog.e("SmartWatchEventMonitor : processTotalDurationEvent : TotalDurationHandler : Exception->"
								+ Ex.getMessage());
					}
				}
			}, EVENT_LOOP_SLEEPTIME);
			
			SWDatabase swDatabase = Main.getSWDatabase();
			swDatabase.add(event);

			setEventUploadAlarmManager(event.getEventID(),
					event.getEventType(), EVENT_UPLOAD_TIME);
		} catch (Exception ex) {
			SWLog.e("SmartWatchEventMonitor : processTotalDurationEvent : Exception->"
					+ ex.getMessage());
		}
	}

	/**
	 * Builds a TotalDuration event for the current watch. durationForAlarm is the measured span in
	 * whole seconds plus the configured alert duration: 30500 ms with an alert duration of 10
	 * gives 30 + 10 = 40. Recording fields are zero, and location stays -1/-1 unless
	 * GPSLocationManager has a fix and does not need checking. Any exception returns null.
	 */
	private SmartWatchEvent generateTotalDurationEvent(long t_i_totalDuration) {
		try {
			SmartWatch currentSmartWatch = Main.getBTController().getCurrentSmartWatch();

			SmartWatchEventType eventType = SmartWatchEventType.TotalDuration;
			Date timestamp = new Date();
			int sensitivity = Main.getCyleVelSettings()
					.getWatchNAlertSettings().getSensitivity();
			int durationForAlarm = (int) (t_i_totalDuration / 1000);
			durationForAlarm += Main.getCyleVelSettings()
					.getWatchNAlertSettings().getDurationForAlerts();
			// Shifting the millisecond time left by 16 and casting to int keeps only its low 16
			// bits, moved to the top. Example: low bits 3 give 196608, while low bits 0x8001 give
			// a negative int that is flipped to positive. The same ID recurs every 65536 ms.
			int eventId = (int) (timestamp.getTime() << 16);
			if (eventId < 0) {
				eventId = eventId * -1;
			}
			int recordingSensitivity = 0;
			int recordingDuration = 0;
			int eventsCount = 0;
			int recordingsCount = 0;
			String fileName = " ";
			String smartWatchID = currentSmartWatch.getSmartWatchAddress();
			String smartWatchName = currentSmartWatch.getSmartWatchName();
			String version = currentSmartWatch.getVersion();

			double latitude = -1.0;
			double longtitude = -1.0;
			float accuracy = 0;
			String address = null;
			GPSLocationManager gpsLocationManager = GPSLocationManager
					.getInstance();
			if (gpsLocationManager != null
					&& !gpsLocationManager.isLocationToBeChecked()) {
				GPSLocationManager.MyAccurateLocation myAccurateLocation = gpsLocationManager
						.getAccurateLocation();
				if (myAccurateLocation != null) {
					latitude = myAccurateLocation.getLatitude();
					longtitude = myAccurateLocation.getLongitude();
					accuracy = myAccurateLocation.getAccuracy();
					address = myAccurateLocation.getAddress();
				}
			}

			SWDatabase.SyncStatus syncStatus = SWDatabase.SyncStatus.NONE;

			String medName = "";
			String medInfoName = "";
			String medTakeInfo = null;
			Date medFillDate = null;
			Date medRefillDate = null;
			String medNumber = null;
			String userName = null;
			
			try {
				userName = Main.getCyleVelSettings().getWatchNAlertSettings().getMedicalId();
			} catch(Exception ex) {
				SWLog.e("SmartWatchEventMonitor : generateTotalDurationEvent : Exception while getting user id->" + ex.getMessage());
			}
			
			// Concatenating with an empty string turns the stored code into a String; a null
			// result becomes the text "null".
			String fiveDigitCode = "" + FiveDigitCodeStore.retreive5digitCode(smartWatchID);
			SmartWatchEvent event = new SmartWatchEvent(eventType, timestamp,
					sensitivity, durationForAlarm, eventId, recordingSensitivity,
					recordingDuration, eventsCount, recordingsCount, fileName,
					smartWatchID, smartWatchName, version, latitude, longtitude,
					accuracy, address,
					syncStatus,medName,medInfoName, 0L,medTakeInfo,medFillDate,
					medRefillDate,medNumber,userName,fiveDigitCode);

			return event;
		} catch (Exception Ex) {
			SWLog.e("SmartWatchEventMonitor : generateTotalDurationEvent : Exception->"
					+ Ex.getMessage());
		}
		return null;
	}

	/**
	 * Builds a MedReminderSent event for the given medication and runs it through onReceipt, so it
	 * also reaches TextAndGpsManager and is saved by processMedReminderEvent. If a null event is
	 * returned, onReceipt logs an exception.
	 */
	public void handleMedReminderSentEvent(String a_s_msg) {
		try {
			SmartWatchEvent medEvent = generateMedReminderSentEvent(a_s_msg);
			onReceipt(medEvent);
		} catch (Exception ex) {
			SWLog.e("SmartWatchEventMonitor : handleMedReminderSentEvent : Exception->"
					+ ex.getMessage());
		}
	}

	/**
	 * Unlike generateTotalDurationEvent, each lookup is guarded: a missing watch leaves its ID and
	 * name null, and missing settings leave sensitivity and alert duration at 0. The version comes
	 * from the firmware version in the settings, the medication name fills the med-name field and
	 * the total duration is 0.
	 */
	private SmartWatchEvent generateMedReminderSentEvent(String medName) {

		SmartWatchEvent event = null;

		try {
			SmartWatch currentSmartWatch = null;
			try {
				currentSmartWatch = Main.getBTController().getCurrentSmartWatch();
			} catch (Exception ex) {
				SWLog.e("SmartWatchEventMonitor : generateMedReminderSentEvent : Exception1->"
						+ ex.getMessage());

			}

			WatchNAlertSettings watchNAlertSettings = null;
			try {
				watchNAlertSettings = Main.getCyleVelSettings()
						.getWatchNAlertSettings();
			} catch (Exception ex) {
				SWLog.e("SmartWatchEventMonitor : generateMedReminderSentEvent : Exception2->"
						+ ex.getMessage());
			}

			SmartWatchEventType eventType = SmartWatchEventType.MedReminderSent;
			Date timestamp = new Date();
			int sensitivity = 0;
			int durationForAlarm = 0;
			if (watchNAlertSettings != null) {
				sensitivity = watchNAlertSettings.getSensitivity();
				durationForAlarm = watchNAlertSettings.getDurationForAlerts();
			}
			long totalDuration = 0;
			int eventID = (int) (timestamp.getTime() << 16);
			if (eventID < 0) {
				eventID = eventID * -1;
			}
			int recordingSensitivity = 0;
			int recordingDuration = 0;
			int eventsCount = 0;
			int recordingsCount = 0;
			String fileName = " ";
			String smartWatchID = null;
			String smartWatchName = null;
			String version = null;

			if (currentSmartWatch != null) {
				smartWatchID = currentSmartWatch.getSmartWatchAddress();
				smartWatchName = currentSmartWatch.getSmartWatchName();
			}

			if (watchNAlertSettings != null) {
				version = watchNAlertSettings.getWatchFirmwareVersion();
			}

			double latitude = -1.0;
			double longtitude = -1.0;
			float accuracy = 0;
			String address = null;
			GPSLocationManager gpsLocationManager = GPSLocationManager
					.getInstance();
			if (gpsLocationManager != null
					&& !gpsLocationManager.isLocationToBeChecked()) {
				GPSLocationManager.MyAccurateLocation myAccurateLocation = gpsLocationManager
						.getAccurateLocation();
				if (myAccurateLocation != null) {
					latitude = myAccurateLocation.getLatitude();
					longtitude = myAccurateLocation.getLongitude();
					accuracy = myAccurateLocation.getAccuracy();
					address = myAccurateLocation.getAddress();
				}
			}

			SWDatabase.SyncStatus syncStatus = SWDatabase.SyncStatus.NONE;

			String medTakeInfo = null;
			Date medTakeDate = null;
			Date medExpectedRefillDate = null;
			String medPrescriptionNumber = null;
			
			String userID = null;
			
			try {
				userID = Main.getCyleVelSettings().getWatchNAlertSettings().getMedicalId();
			} catch(Exception ex) {
				SWLog.e("SmartWatchEventMonitor : generateMedReminderSentEvent : Exception while getting user id->" + ex.getMessage());
			}
			
			String fiveDigitCode = "" + FiveDigitCodeStore.retreive5digitCode(smartWatchID);
			event = new SmartWatchEvent(eventType, timestamp, sensitivity,
					durationForAlarm, eventID, recordingSensitivity,
					recordingDuration, eventsCount, recordingsCount, fileName,
					smartWatchID, smartWatchName, version, latitude, longtitude,
					accuracy, address, syncStatus, medName, "", totalDuration,
					medTakeInfo, medTakeDate, medExpectedRefillDate,
					medPrescriptionNumber,userID,fiveDigitCode);

			return event;
		} catch (Exception Ex) {
			SWLog.e("SmartWatchEventMonitor : generateMedReminderSentEvent : Exception->"
					+ Ex.getMessage());
		}

		return null;
	}

	/**
	 * Saves the reminder event at once to the database and the main list, then schedules its
	 * upload 90 seconds later.
	 */
	public void processMedReminderEvent(SmartWatchEvent event) {
		try {
			SWLog.a("SmartWatchEventMonitor : processMedReminderEvent"
					+ " : getEventType->" + event.getEventType()
					+ ", getMedReminderName->" + event.getMedReminderName());

			SWDatabase swDatabase = Main.getSWDatabase();
			swDatabase.add(event);
			SmartWatchEventList smartWatchEventList = Main.getSWEventList();
			smartWatchEventList.add(event);

			setEventUploadAlarmManager(event.getEventID(),
					event.getEventType(), EVENT_UPLOAD_TIME);
		} catch (Exception ex) {
			SWLog.e("SmartWatchEventMonitor : processMedReminderEvent : Exception->"
					+ ex.getMessage());
		}
	}

	/**
	 * what codes: PROCESS_EVENTS_IN_LIST goes to EventMessageHandler and LAST_EVENT_INFO to
	 * TotalDurationHandler; EventMessageHandler ignores LAST_EVENT_INFO.
	 */
	private static final int PROCESS_EVENTS_IN_LIST = 0;
	private static final int LAST_EVENT_INFO = 1;
	/**
	 * While non-null, onReceipt skips cancel handling. It is set by the snooze, cancel and
	 * data-packet cases and cleared once a data packet is queued.
	 */
	private SmartWatchEvent eventBeingProcessed = null;
	/**
	 * Saves queued events. A normal message saves the one queued event whose watch ID matches; a
	 * cancel message relabels the last queued event, saves every queued event and empties the
	 * list. Posted location updates and recording stops also run here, so they share this thread
	 * with the saving.
	 */
	private android.os.Handler EventMessageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			try {

				switch (msg.what) {
				case PROCESS_EVENTS_IN_LIST:
					try {

						SmartWatchEvent[] localArray = null;
						isCancelEventReceived = msg.getData().getBoolean(
								IS_CANCEL_EVENT);

						String eventTypeNotifyLocationDB = msg.getData()
								.getString(EVENT_TYPE);
						if (!isCancelEventReceived) {

							int eventID = msg.getData().getInt(EVENT_ID);
							if (eventList != null) {
								// Only the first match is removed. If none matches, because the
								// event was already saved or drained by a cancel, localArray stays
								// null and nothing is saved.
								for (int i = 0; i < eventList.size(); i++) {

									SmartWatchEvent event = eventList.get(i);
									if (eventID == event
											.getEventIDFromWatch()) {
										localArray = new SmartWatchEvent[1];
										localArray[0] = event;
										eventList.remove(i);
										break;
									}

								}

							}

						} else {
							// Cancel last event
							SWLog.a("###SmartWatchEventMonitor : EventMessagehandler : handleMessage : Cancel event received");
							// A partial onset seizure as the last queued event is still
							// relabelled, but the false-alarm alert is not shown.
							boolean isLastSpecificPOSEvent = false;

							if (eventList.isEmpty() == false) {
								SWLog.i("###SmartWatchEventMonitor : EventMessagehandler : handleMessage : Event queue size "
										+ eventList.size());
								// A cancel saves every queued event; earlier ones keep their own
								// type and only the last is relabelled. Example: a queue of
								// AbnormalMotion then Emergency is saved as AbnormalMotion and
								// FalseAlarm.
								localArray = new SmartWatchEvent[eventList
										.size()];
								localArray = eventList.toArray(localArray);
								// Cancel the last event by setting false alarm
								SmartWatchEvent localArrayLastItem = localArray[localArray.length -1];
								if (localArrayLastItem.getEventType() == SmartWatchEventType.PartialOnsetSeizure) {
									isLastSpecificPOSEvent = true;
								}

								if (eventTypeNotifyLocationDB == SmartWatchEventType.FalseAlarmSummary
										.toString()) {
									localArrayLastItem.setEventType(SmartWatchEventType.FalseAlarmSummary);
								} else {
									localArrayLastItem.setEventType(SmartWatchEventType.FalseAlarm);
								}

								eventList.clear();
							}
							//if the settings informs to trigger alarm
							try {
								if (Main.getCyleVelSettings()
										.getWatchNAlertSettings()
										.isAlarmEnabled() && (isLastSpecificPOSEvent==false)) {
								
									triggerFalseAlarmAlert();
								}

							} catch (Exception ex) {
								SWLog.e("SmartWatchEventMonitor : EventMessagehandler : Exception1 while getting watchNAlertSettings->"
										+ ex.getMessage());
							}


						}

						// Save localArray in database and main list
						SmartWatchEventList mainEventList = Main
								.getSWEventList();

						// Each saved event is written to file, added to the database and then
						// added to the main list.
						if (localArray != null) {

							for (int i = 0; i < localArray.length; i++) {
								SmartWatchEvent event = localArray[i];
								event.toFile();

								SWLog.d("SmartWatchEventMonitor : EventMessagehandler : add In db & main list : EventId->"
										+ event.getEventID()
										+ ", getEventIDFromWatch->"
										+ event.getEventIDFromWatch());
								SWDatabase swDatabase = Main.getSWDatabase();
								swDatabase.add(event);
								mainEventList.add(event);

							}

						}
					} catch (Exception ex) {
						SWLog.e("SmartWatchEventMonitor : EventMessagehandler : handleMessage : Exception"
								+ ex.getMessage());
					}

					break;

				case LAST_EVENT_INFO:

					break;
				}
			} catch (Exception ex) {
				SWLog.e("SmartWatchEventMonitor : EventMessagehandler : handleMessage : Exception->>"
						+ ex.getMessage());
			}
		}
	};

	// Phone call handling
	private final int PRIMARY = 1;
	/**
	 * Selectors for getNumberToCall and setPhoneCallAlarmManager: PRIMARY picks the first callable
	 * contact and SECONDARY the second.
	 */
	private final int SECONDARY = 2;

	/**
	 * Static toggle for the first-call-failed case: true means the next failure tries the
	 * secondary number, and false means the next failure only sets it back to true.
	 */
	private static boolean m_b_dialSecondCall = true;
	/**
	 * One receiver instance shared by every monitor, so registration is also shared.
	 */
	private static CallInterceptor _callInterceptor = null;

	/**
	 * Schedules a broadcast to PhoneCallBroadcastReceiver with the number after delayForDial
	 * seconds. For PRIMARY the call is skipped when the alarm is enabled and a call may not
	 * disable it; if the settings cannot be read, the call goes ahead. The flag is set only when a
	 * number is found, and the new alarm manager and PendingIntent replace the stored pair that a
	 * cancel uses.
	 */
	private void setPhoneCallAlarmManager(int delayForDial, int typeOfPhone) {
		try {
			Boolean isCallToBeMadeForPhoneCallType = true;

			if (typeOfPhone == PRIMARY) {
				WatchNAlertSettings watchNAlert = null;
				try {
					watchNAlert = Main.getCyleVelSettings()
							.getWatchNAlertSettings();
				} catch (Exception ex) {
					SWLog.e("SmartWatchEventMonitor : setPhoneCallAlarmManager : Exception while getting watchNAlertSettings->"
							+ ex.getMessage());
				}
				if (watchNAlert != null && watchNAlert.isAlarmEnabled()
						&& watchNAlert.callCanDisableAlarm() == false) {
					isCallToBeMadeForPhoneCallType = false;
					SWLog.a("SmartWatchEventMonitor : setPhoneCallAlarmManager : DO NOT DIAL PHONE. Because isAlarmEnabled->"
							+ watchNAlert.isAlarmEnabled()
							+ ", callCanDisableAlarm->"
							+ watchNAlert.callCanDisableAlarm());
				}
			}

			if (isCallToBeMadeForPhoneCallType == true) {
				String phoneNumber = getNumberToCall(typeOfPhone);
				if (phoneNumber != null) {
					SWLog.a("SmartWatchEventMonitor : setPhoneCallAlarmManager - set AlarmManager for phone call with delay->"
							+ delayForDial
							+ " sec, phoneNo->"
							+ phoneNumber);

					m_b_isAlarmManagerSetForPhoneCall = true;

					phoneCallAlarmManager = (AlarmManager) Main.context
							.getSystemService(Context.ALARM_SERVICE);
					Intent i_phoneCallIntent = new Intent(Main.context,
							PhoneCallBroadcastReceiver.class);
					i_phoneCallIntent
							.setAction("com.cylevel.smartwatch.core.SmartWatchEventMonitor.phonecall");
					i_phoneCallIntent.putExtra("PhoneNumber", phoneNumber);
					// Time-based request code, as for the upload alarm, so this PendingIntent does
					// not replace an earlier one.
					int requestCode = (int) System.currentTimeMillis();
					phoneCallPendingIntent = PendingIntent.getBroadcast(
							Main.context, requestCode, i_phoneCallIntent, 0);
					phoneCallAlarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
							(SystemClock.elapsedRealtime() + (delayForDial * 1000)),
							phoneCallPendingIntent);

				} else {
					SWLog.a("SmartWatchEventMonitor : setPhoneCallAlarmManager : phoneNo null for phoneType(1:primary, 2:secondary)->"
							+ typeOfPhone);
				}
			}

		} catch (Exception ex) {
			SWLog.e("SmartWatchEventMonitor : setPhoneCallAlarmManager : Exception->"
					+ ex.getMessage());
		}
	}

	/**
	 * Sets the static flag, which lets a new call be scheduled once it is false; because the flag
	 * is static, the change affects every instance.
	 */
	public void setAlarmManagerSetForPhoneCall(
			boolean a_b_isAlarmManagerSetForPhoneCall) {
		m_b_isAlarmManagerSetForPhoneCall = a_b_isAlarmManagerSetForPhoneCall;
	}

	/**
	 * Walks the contacts up to the entered count, using only entries with calling enabled and a
	 * non-empty number. PRIMARY returns the first such number, and SECONDARY skips it and returns
	 * the next. Example: [A disabled, B, C] gives B and C; with only B, SECONDARY returns null. An
	 * entry that throws is logged and skipped.
	 */
	private String getNumberToCall(int typeOfPhone) {
		try {
			ContactSettings[] contactSettings = Main.getCyleVelSettings()
					.getContactSettings();
			if (contactSettings != null) {
				int picPrimaryIndex = 0;
				// Primary is the first callable number, secondary the next one
				for (int i = 0; i < Main.getCyleVelSettings()
						.getEnteredContactCount(); i++) {
					try {
						boolean enableCall = contactSettings[i].getEnableCall();
						if (enableCall == true) {
							String phnNumber = contactSettings[i]
									.getContactNumber();
							if (phnNumber != null && phnNumber.length() > 0) {
								if (typeOfPhone == PRIMARY) {
									return phnNumber;
								} else if (picPrimaryIndex == 0) {
									picPrimaryIndex++;
								} else {
									return phnNumber;
								}
							}

						}
					} catch (Exception ex) {
						SWLog.e("SmartWatchEventMonitor : getNumberToCall : for loop Exception->"
								+ ex.getMessage());
					}
				}
			}
		} catch (Exception ex) {
			SWLog.e("SmartWatchEventMonitor : getNumberToCall : Exception->"
					+ ex.getMessage());
		}

		return null;
	}

	/**
	 * Fixed, unlocalised text for the false-alarm dialog and notification.
	 */
	private static final String EVENT_TYPE_FALSE_ALARM = "False Alarm";

	/**
	 * Shows the acknowledge dialog and, 2 seconds later on a new thread, posts an insistent
	 * notification with sound, lights and vibration. Types that have no mapping below show their
	 * enum name.
	 */
	@SuppressWarnings("deprecation")
	private void triggerAlarmAlert(SmartWatchEventType eventype) {
		try {
			SWLog.i("SmartWatchEventMonitor : triggerAlarmAlert");

			String eventTypeString;
			eventTypeString = eventype.toString();

			if (eventype == SmartWatchEventType.AbnormalMotion) {
				eventTypeString = Main.context
						.getString(R.string.event_type_abnormal);
			} else if (eventype == SmartWatchEventType.AbnormalMotionStart) {
				eventTypeString = Main.context
						.getString(R.string.event_type_abnormal_start);
			} else if (eventype == SmartWatchEventType.AbnormalMotionInProgress) {
				eventTypeString = Main.context
						.getString(R.string.event_type_abnormal_in_progress);
			} else if (eventype == SmartWatchEventType.AbnormalMotionEnd) {
				eventTypeString = Main.context
						.getString(R.string.event_type_abnormal_end);
			} else if (eventype == SmartWatchEventType.TestAbnormalMotionStart) {
				eventTypeString = Main.context
						.getString(R.string.event_type_test_abnormal_start);
			} else if (eventype == SmartWatchEventType.TestAbnormalMotionInProgress) {
				eventTypeString = Main.context
						.getString(R.string.event_type_test_abnormal_in_progress);
			} else if (eventype == SmartWatchEventType.TestAbnormalMotionEnd) {
				eventTypeString = Main.context
						.getString(R.string.event_type_test_abnormal_end);
			} else if (eventype == SmartWatchEventType.Emergency
					|| eventype == SmartWatchEventType.EmergencySummary) {
				eventTypeString = Main.context
						.getString(R.string.event_type_emergency);
			} else if (eventype == SmartWatchEventType.FalseAlarm
					|| eventype == SmartWatchEventType.FalseAlarmSummary) {
				eventTypeString = Main.context
						.getString(R.string.event_type_false_alarm);
			} else if(eventype == SmartWatchEventType.TestAbnormalMotion) {
				eventTypeString = Main.context.getString(R.string.event_type_test_abnormal);				
			} else if(eventype == SmartWatchEventType.TestEmergency || eventype == SmartWatchEventType.TestEmergencySummary) {
				eventTypeString = Main.context.getString(R.string.event_type_test_emergency);				
			} else if (eventype == SmartWatchEventType.CriticalSmartWatchError) {
				eventTypeString = Main.context
						.getString(R.string.event_type_critical_smartwatch_error);
			}

			launchDialogBoxToAcknowlegeAlarm(eventTypeString);

			// Send notification
			WatchNAlertSettings watchNAlert = null;
			try {
				watchNAlert = Main.getCyleVelSettings()
						.getWatchNAlertSettings();
			} catch (Exception ex) {
				SWLog.e("SmartWatchEventMonitor : triggerAlarmAlert : Exception while getting watchNAlert->"
						+ ex.getMessage());
			}

			if (m_u_notificationManager == null) {
				m_u_notificationManager = (NotificationManager) Main.context
						.getSystemService(Context.NOTIFICATION_SERVICE);
			}

			// Normal ringer mode with full notification volume
			AudioManager audioManager = (AudioManager) Main.context
					.getSystemService(Context.AUDIO_SERVICE);
			// Forces normal ringer mode and maximum notification volume so the alarm can be heard
			// even if the phone was silenced; this changes the device's audio settings.
			audioManager.setMode(AudioManager.MODE_NORMAL);
			audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);

			audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION,
					audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION),
					0);

			final Notification notification = new Notification(R.drawable.ic_launcher,
					eventTypeString, System.currentTimeMillis());
			final int requestCode = (int) System.currentTimeMillis();
			final PendingIntent contentIntent = PendingIntent.getActivity(Main.context, requestCode,
					Main.context.getPackageManager().getLaunchIntentForPackage(Main.context.getPackageName()), 0);
			// FLAG_INSISTENT repeats the sound until the notification is cancelled or opened, and
			// AUTO_CANCEL removes it when it is tapped.
			notification.flags |= Notification.FLAG_INSISTENT
					| Notification.FLAG_AUTO_CANCEL
					| Notification.FLAG_SHOW_LIGHTS;

			String ringTone = null;
			try {
				// If the settings are missing, watchNAlert is null and this call throws, so the
				// default ringtone is used; a null value or "NA" also falls back to the default.
				ringTone = watchNAlert.getAlarmRingtoneURI();
			} catch (Exception ex) {
				SWLog.e("SmartWatchEventMonitor : triggerAlarmAlert : Exception1 while getting alarm ringtone->"
						+ ex.getMessage());
				ringTone = RingtoneManager.getDefaultUri(
						RingtoneManager.TYPE_RINGTONE).toString();
			}

			if (ringTone != null && !"NA".equals(ringTone)) {

				notification.sound = Uri.parse(ringTone);
			} else {
				notification.sound = RingtoneManager
						.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
			}

			notification.setLatestEventInfo(Main.context, "SmartWatch",
					eventTypeString, contentIntent);

			// Wait 1 s, vibrate 1 s, pause 1 s, vibrate 1 s, then pause 1 s.
			final long[] vibrate = { 1000, 1000, 1000, 1000, 1000 };
			notification.vibrate = vibrate;

			// launch the thread
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// The request code doubles as the notification ID, so alarms raised in
						// different milliseconds post separate notifications.
						Thread.sleep(2000);
					} catch (Exception ex) {
						SWLog.e("SmartWatchEventMonitor : triggerAlarmAlert : Exception->"
								+ ex.getMessage());
					}

					try {
						m_u_notificationManager.notify(requestCode,
								notification);
					} catch (Exception ex) {
						SWLog.e("SmartWatchEventMonitor : triggerAlarmAlert : Exception2->"
								+ ex.getMessage());
					}
				}
			}).start();

		} catch (Exception ex) {
			SWLog.e("SmartWatchEventMonitor : triggerAlarmAlert : Exception->"
					+ ex.getMessage());
		}
	}

	/**
	 * Same dialog and delayed notification as triggerAlarmAlert, but silent: no sound, vibration
	 * or insistent flag, and the audio settings are left unchanged.
	 */
	@SuppressWarnings("deprecation")
	private void triggerFalseAlarmAlert() {
		try {
			SWLog.i("SmartWatchEventMonitor : triggerFalseAlarmAlert");
			String eventTypeString = EVENT_TYPE_FALSE_ALARM;

			launchDialogBoxToAcknowlegeAlarm(eventTypeString);

			final Notification notification = new Notification(R.drawable.ic_launcher,
					eventTypeString, System.currentTimeMillis());
			final int requestCode = (int) System.currentTimeMillis();
			final PendingIntent contentIntent = PendingIntent.getActivity(Main.context, requestCode,
					Main.context.getPackageManager().getLaunchIntentForPackage(Main.context.getPackageName()), 0);
			notification.flags |= Notification.FLAG_AUTO_CANCEL;

			notification.setLatestEventInfo(Main.context, "SmartWatch",
					eventTypeString, contentIntent);

			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(2000);
					} catch (Exception ex) {
						SWLog.e("SmartWatchEventMonitor : triggerFalseAlarmAlert : Exception->"
								+ ex.getMessage());
					}

					try {
						m_u_notificationManager.notify(requestCode,
								notification);
					} catch (Exception ex) {
						SWLog.e("SmartWatchEventMonitor : triggerFalseAlarmAlert : Exception1->"
								+ ex.getMessage());
					}
				}
			}).start();

		} catch (Exception ex) {
			SWLog.e("SmartWatchEventMonitor : triggerFalseAlarmAlert : Exception->"
					+ ex.getMessage());
		}

	}
	
	/**
	 * Expects at least two strings: index 0 is the main text and index 1 the sub-text. From API 16
	 * it uses Notification.Builder; earlier versions join both strings on one line. The
	 * notification ID is passed in the dialog's arguments, and a failure to show the dialog is
	 * logged without undoing the notification.
	 */
	public void showAlertNReminder(String[] a_s_string) {
		try {
			
			int requestCode = (int) System.currentTimeMillis();
			final PendingIntent contentIntent = PendingIntent.getActivity(
					Main.context, requestCode, Main.context.getPackageManager()
							.getLaunchIntentForPackage(Main.context.getPackageName()), 0);

			Notification notification;
			
			if (Main.m_b_isAndroidApiLevel16OrLater) {
				notification = new Notification.Builder(Main.context)
				.setContentTitle("SmartWatch")
				.setContentText(a_s_string[0])
				.setSmallIcon(R.drawable.ic_launcher) 
				.setSubText(a_s_string[1])
				.setWhen(System.currentTimeMillis())
				.setContentIntent(contentIntent).build();
			} else {
				notification = new Notification(R.drawable.ic_launcher, a_s_string[0] + "\n" + a_s_string[1], System.currentTimeMillis());				
				notification.flags |=  Notification.FLAG_AUTO_CANCEL; 
				notification.setLatestEventInfo(Main.context, "SmartWatch", a_s_string[0] + "\n" + a_s_string[1], contentIntent);
			}
	
			notification.flags |=  Notification.FLAG_AUTO_CANCEL;
			m_u_notificationManager.notify(requestCode, notification);
			
			// Start the dialog
			try {
				
				// Add the fragment
				FragmentTransaction ft = Main.getCurrentFragmentManager()
						.beginTransaction();
				AlertNReminderDialog alertNReminderDialog = new AlertNReminderDialog();
				Bundle additionalInfoBundle = new Bundle();
				additionalInfoBundle.putString(
						"ALERT_N_REMINDER_MED_TEXT",
						a_s_string[0]);
				additionalInfoBundle.putString(
						"ALERT_N_REMINDER_TIME_TEXT",
						a_s_string[1]);
				additionalInfoBundle.putInt("ALERT_N_REMINDER__NOTIFICATION_ID", requestCode);
				alertNReminderDialog.setArguments(additionalInfoBundle);
				alertNReminderDialog.show(ft,
						"alert_n_reminder_dialog");
				
			} catch(Exception ex){
				SWLog.i("SmartWatchEventMonitor : showAlertNReminder : Exception1->"
						+ ex.getMessage());
			}

		} catch (Exception ex) {
			SWLog.e("SmartWatchEventMonitor : showAlertNReminder : Exception->"
					+ ex.getMessage());
		}
	}


	/**
	 * Removes any dialog shown under the same tag in the same transaction before showing the new
	 * one, so only the latest alarm message is on screen; failures are only logged.
	 */
	private void launchDialogBoxToAcknowlegeAlarm(String a_s_alarmMsg) {
		try {
			// Add the fragment
			SWLog.i("SmartWatchEventMonitor : launchDialogBoxToAcknowlegeAlarm : Main.getCurrentFragmentManager()->"
					+ Main.getCurrentFragmentManager());
			FragmentTransaction ft = Main.getCurrentFragmentManager()
					.beginTransaction();

			// Remove the previous alarm dialog, if shown
			Fragment previousAlarmDlgFragment = Main.getCurrentFragmentManager()
					.findFragmentByTag("event_alarm_dialog");
			if (previousAlarmDlgFragment != null) {
				SWLog.i("SmartWatchEventMonitor : launchDialogBoxToAcknowlegeAlarm : remove previous alarm dlg.");
				ft.remove(previousAlarmDlgFragment);
			}
			
			SWLog.i("SmartWatchEventMonitor : launchDialogBoxToAcknowlegeAlarm : show alarm dlg.");
			EventAlarmDialog eventAlarmDialog = new EventAlarmDialog();
			Bundle additionalInfoBundle = new Bundle();
			additionalInfoBundle.putString(
					"EVENT_TYPE",
					a_s_alarmMsg);
			eventAlarmDialog.setArguments(additionalInfoBundle);
			eventAlarmDialog.show(ft, "event_alarm_dialog");
		} catch(Exception ex) {
			SWLog.i("SmartWatchEventMonitor : launchDialogBoxToAcknowlegeAlarm : Exception->" + ex.getMessage());
		}
	}

	
	/**
	 * Creates the shared receiver once and on later calls unregisters it first, so it is never
	 * registered twice; it listens for phone state changes and outgoing calls.
	 */
	public void registerCallInterceptor() {
		try {
			if (_callInterceptor == null) {
				_callInterceptor = new CallInterceptor();
			} else {
				unRegisterCallInterceptor();
			}

			IntentFilter interceptorFilter = new IntentFilter();
			interceptorFilter.addAction("android.intent.action.PHONE_STATE");
			interceptorFilter
					.addAction("android.intent.action.NEW_OUTGOING_CALL");

			Main.context.registerReceiver(_callInterceptor, interceptorFilter);

		} catch (Exception ex) {
			SWLog.i("SmartWatchEventMonitor : registerCallInterceptor : Exception->"
					+ ex.getMessage());
		}
	}

	/**
	 * Unregistering a receiver that is not registered throws, and the exception is logged here;
	 * the static instance is kept so it can be registered again.
	 */
	public void unRegisterCallInterceptor() {

		if (_callInterceptor != null) {
			try {
				Main.context.unregisterReceiver(_callInterceptor);

			} catch (Exception ex) {
				SWLog.i("SmartWatchEventMonitor : unRegisterCallInterceptor : Exception->"
						+ ex.getMessage());
			}
		}
	}

	/**
	 * Callback from the notifiers registered in the constructor; it returns 0 for every type.
	 */
	@Override
	public int eventNotify(int eventType, Object obj) {

		switch (eventType) {

		// Updates the location of every event still queued in eventList, on the handler thread.
		// Events that are already saved are not changed.
		case EventTypes.EVENT_LOCATION_FOUND: // location found
			try {
				SWLog.a("SmartWatchEventMonitor : eventNotify : EVENT_LOCATION_FOUND");
				
				final GPSLocationManager.MyAccurateLocation objNew = (GPSLocationManager.MyAccurateLocation) obj; 
				// Posting keeps the update on the thread that removes events from eventList, so no
				// event is updated while it is being drained.
				EventMessageHandler.post(new Runnable() {
					@Override
					public void run() {
						try {
							if (objNew == null) {
								SWLog.e("SmartWatchEventMonitor : eventNotify : EVENT_LOCATION_FOUND : accurateLocation null. " +
									"Return without sending location text message.");
							}
							else{
							if (eventList != null) {
								double _latitude = objNew.getLatitude();
								double _longitude = objNew.getLongitude();
								float _accuracy = objNew.getAccuracy();
								String _address = objNew.getAddress();
								
								SWLog.d("SmartWatchEventMonitor : eventNotify : EVENT_LOCATION_FOUND : accurateLocation : lat->"
										+ _latitude
										+ ": lon->"
										+ _longitude
										+ ": accuracy->"
										+ _accuracy
										+ ": address->"
										+ _address
										
										+ ": eventList.size()->"
										+ eventList.size());
								for (int i = 0; i < eventList.size(); i++) {
									SmartWatchEvent event = eventList.get(i); 
									if (event == null) {
										SWLog.e("SmartWatchEventMonitor : eventNotify : EVENT_LOCATION_FOUND : "
												+ i + " : event null. Cannot update location for this event.");
									} else {										
										SWLog.a("##SmartWatchEventMonitor : eventNotify : EVENT_LOCATION_FOUND BEFOROE:"
												+ i
												+ ", eventList.get(i).getLatitude()->"
												+ eventList.get(i).getLatitude()
												+ ", eventList.get(i).getLongitude()->"
												+ eventList.get(i).getLongitude());
										
										
										event.setLocationStatus(SmartWatchEvent.LOCATION_INITIALIZED);
										event.setLatitude(_latitude);							
										event.setLongitude(_longitude);			
										event.setAccuracy(_accuracy);
										event.setAddress(_address);



										SWLog.a("##SmartWatchEventMonitor : eventNotify : EVENT_LOCATION_FOUND AFTER:"
												+ i
												+ ", eventList.get(i).getLatitude()->"
												+ eventList.get(i).getLatitude()
												+ ", eventList.get(i).getLongitude()->"
												+ eventList.get(i).getLongitude());
									}
								}
							} else {
								SWLog.a("SmartWatchEventMonitor : eventNotify : local eventList is null");
							}
							}
						} catch (Exception Ex) {
							SWLog.e("SmartWatchEventMonitor : eventNotify : EVENT_LOCATION_FOUND : Thread : Exception->"
									+ Ex.getMessage());
						}
					}
				});
			} catch (Exception ex) {
				SWLog.e("SmartWatchEventMonitor : eventNotify : EVENT_LOCATION_FOUND : Exception->"
						+ ex.getMessage());
			}
			break;
		// The call went through: interception stops and the toggle is reset, so a later first
		// failure will again try the secondary number.
		case EventTypes.EVENT_FIRST_CALL_SUCCEEDED: // first call succeeded
			try {
				SWLog.a("SmartWatchEventMonitor : First Call Succeeded");
				unRegisterCallInterceptor();
				m_b_dialSecondCall = true;
			} catch (Exception Ex) {
				SWLog.e("SmartWatchEventMonitor : eventNotify : Exception->"
						+ Ex.getMessage());
			}
			break;
		case 172: // first call failed
			try {
				SWLog.a("SmartWatchEventMonitor : First Call Failed : m_b_dialSecondCall->"
						+ m_b_dialSecondCall);
				// First failure: interception stops, the toggle is cleared and the secondary
				// number is scheduled 3 seconds out, but only for GOLD_PREMIUM subscriptions. A
				// failure while the toggle is false only resets it, without a call.
				if (m_b_dialSecondCall) {
					unRegisterCallInterceptor();
					m_b_dialSecondCall = false;
					if (SubscriptionManager.getInstance()
							.getSubscriptionType() == SubscriptionManager.SUBSCRIPTION_TYPE.GOLD_PREMIUM) {
						setPhoneCallAlarmManager(3, SECONDARY);
					}
				} else {
					unRegisterCallInterceptor();
					m_b_dialSecondCall = true;
				}
			} catch (Exception Ex) {
				SWLog.e("SmartWatchEventMonitor : eventNotify : Exception->"
						+ Ex.getMessage());
			}
			break;
		}
		return 0;
	}
}
