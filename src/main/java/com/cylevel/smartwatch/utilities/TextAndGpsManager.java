/*
 * Turns smart-watch events into SMS alerts for the configured contacts and, for GOLD_PREMIUM
 * subscriptions, attaches a GPS location to them. eventReceived filters each event, and
 * processEvent either sends a text at once or puts the event in a shared pending list and asks
 * GPSLocationManager to connect. The manager registers itself with the locator notifier before any
 * location is requested, and eventNotify later gets the found or not-found result and handles it
 * on a new thread. A found location is written into each queued event, its database row and the
 * in-memory event list, with a follow-up text carrying the address where one applies; a failure
 * sends a location-failed text instead. In each of these outcomes the pending list is cleared and
 * the listener unregistered, so the next event starts a fresh cycle.
 */
package com.cylevel.smartwatch.utilities;

import android.content.ContentValues;
import android.content.Context;
import android.location.LocationManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.cylevel.R;
import com.cylevel.notification.EventNotifier;
import com.cylevel.notification.IEventListener;
import com.cylevel.notification.NotifierFactory;
import com.cylevel.smartwatch.Main;
import com.cylevel.smartwatch.core.ContactSettings;
import com.cylevel.smartwatch.core.SmartWatchEvent;
import com.cylevel.smartwatch.core.SubscriptionManager;
import com.cylevel.utilities.SWLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Vector;
import com.cylevel.notification.EventState;
import com.cylevel.notification.EventTypes;
import com.cylevel.notification.ListenerPriority;

/**
 * One shared instance takes events through eventReceived and location results through eventNotify.
 * Both paths read and write the same pending list, so the queue built by one is drained by the
 * other.
 */
public class TextAndGpsManager implements IEventListener
{

	/**
	 * Created lazily by getInstance and kept afterwards; with the constructor private, getInstance
	 * is the only way to obtain the manager.
	 */
	private static TextAndGpsManager m_u_textAndGpsManager = null;
	/**
	 * Events waiting for a location fix. Entries are added only through addEventToTextGPSList,
	 * which keeps one entry per event id, and the list is emptied after each found or not-found
	 * result.
	 */
	private Vector<SmartWatchEvent> m_u_eventListForTextGPS = null;
	
	/**
	 * Set when this manager registers with the locator notifier. registerListener tests it to
	 * avoid a second registration, and unregisterListener resets it to null.
	 */
	private EventNotifier m_u_eventNotifier = null;
	
	
	
	/**
	 * Starts with an empty pending list; registration with the notifier waits until the first
	 * event arrives.
	 */
	private TextAndGpsManager()
	{
		m_u_eventListForTextGPS = new Vector<SmartWatchEvent>();
	}
	
	
	/**
	*  Get instance for TextAndGpsManager
	* 
	*  @return TextAndGpsManager.
	*/	
	public static TextAndGpsManager getInstance()
	{
		// The first call creates the instance and later calls return the same object, so every
		// caller shares one pending list and one registration.
		if (m_u_textAndGpsManager == null)
		{
			m_u_textAndGpsManager = new TextAndGpsManager();
		}
		return m_u_textAndGpsManager;
	}
	
	
	/**
	 * Entry point for watch events. A null event is logged and dropped; otherwise the list is
	 * recreated if missing, the listener is registered and the event goes to processEvent. Any
	 * exception is logged and swallowed, so callers never see a failure.
	 */
	public void eventReceived(SmartWatchEvent event)
	{
		try
		{
			if (event == null)
			{
				SWLog.e("TextAndGpsManager : eventReceived : null. Return");
			}
			else
			{
				SWLog.d("TextAndGpsManager : eventReceived : " + event.getEventType().toString() + ", Id->" + event.getEventID());
				
				if (m_u_eventListForTextGPS == null)
				{
					m_u_eventListForTextGPS = new Vector<SmartWatchEvent>();
				}
				
				// Registration comes first so this manager is already listening when processEvent
				// starts the GPS connection whose result arrives through eventNotify. After each
				// result unregisterListener clears the notifier, so this call registers again for
				// the next cycle.
				registerListener();
				
				processEvent(event);
			}
		}
		catch (Exception e)
		{
			SWLog.e("TextAndGpsManager : eventReceived : Exception->" + e.getMessage());
		}
	}
	
	/**
	 * Decides whether processEvent handles the event at all. Status-style types always pass, while
	 * the alarm types pass only for a report where isDataSet is false. Types not listed give
	 * false, and so does any exception.
	 */
	private boolean isEventToBeProocessedForGpsAndTextMessage(SmartWatchEvent event)
	{
		boolean processEvent = false;
		try
		{
			Main.SmartWatchEventType t_u_eventType = event.getEventType();
			
			// A null event type makes this switch throw, and the catch turns that into a false
			// result.
			switch (t_u_eventType)
			{
				case Cancel:
				case FalseAlarm:
				case WatchLowBattery:
				case Disconnected:
				
				case SnoozeOn:
				case SnoozeOff:
				case TotalDuration:
					
				case CriticalSmartWatchError:
				case MedReminderSent:
				case MedReminderAcknowledged:
				case MedReminderNOTAcknowledged:
					
				case AbnormalMotionStart:
				case AbnormalMotionInProgress:
				
				case FalseAlarmSummary:
				
				case TestAbnormalMotionStart:
				case TestAbnormalMotionInProgress:
				case TakeMedEvent:
				case RefillMedEvent:
				case PartialOnsetSeizure:
				case MedReminderNotSent:
					processEvent = true;
					break;
					
				// For these alarm types a report with data set is not a new alert; it is matched
				// to an entry already queued instead of being processed.
				case AbnormalMotion:
				case Emergency:
				case AbnormalMotionEnd:
				case EmergencySummary:
				case TestAbnormalMotion:
				case TestEmergency:
				case TestAbnormalMotionEnd:
				case TestEmergencySummary:
					if (event.isDataSet() == false)
					{
						processEvent = true;
					}
					else
					{
						processEvent = false;
						
						// Data update for an event already queued: carry over the new event id
						if (m_u_eventListForTextGPS != null)
						{
							// Matches on the watch-side id, not the app event id, and copies the
							// incoming event id onto the queued entry so the later location update
							// writes to that row. Example: queued entry with watch id 12 and event
							// id 40, update with watch id 12 and event id 41, the queued entry
							// becomes event id 41. Only the first match changes.
							for (int i = 0; i < m_u_eventListForTextGPS.size(); i++)
							{
								SmartWatchEvent curEvent = m_u_eventListForTextGPS.get(i);
								if (curEvent != null)
								{
									if (curEvent.getEventIDFromWatch() == event.getEventIDFromWatch())
									{
										curEvent.setEventID(event.getEventID());
										break;
									}
								}
							}
						}
					}
					break;
					
				default:
					processEvent = false;
					break;


			}
		}
		catch (Exception e)
		{
			SWLog.e("TextAndGpsManager : isEventToBeProocessedForGpsAndTextMessage : Exception->" + e.getMessage());
		}
		
		return processEvent;
	}
	
	/**
	 * Second filter, run after isEventToBeProocessedForGpsAndTextMessage: it decides whether a
	 * text goes out, while the event may still be queued for a location without one. It runs again
	 * on each queued event when the location result arrives.
	 */
	private boolean isTextMessageApplicableForEvent(SmartWatchEvent event)
	{
		boolean sendTextMessage = false;
		try
		{
			Main.SmartWatchEventType t_u_eventType = event.getEventType();
			
			switch (t_u_eventType)
			{
				case AbnormalMotion:
				case TestAbnormalMotion:
					if (event.isDataSet() == false)
					{
						sendTextMessage = true;
					}
					break;
					
				case Emergency:
				case EmergencySummary:
				case TestEmergency:
				case TestEmergencySummary:
					if (event.isDataSet() == false)
					{
						sendTextMessage = true;
					}
					break;
					
				case Cancel:
				case FalseAlarm:
				case FalseAlarmSummary:
					sendTextMessage = true;
					break;
					
				case WatchLowBattery:
					// Read from settings at call time, so a changed setting also affects the
					// follow-up text sent when the location arrives.
					sendTextMessage = Main.getCyleVelSettings().getWatchNAlertSettings().isWatchLowBatterySmsEnabled();
					break;
					
				case Disconnected:
					sendTextMessage = true;
					break;
					
				case SnoozeOn:
				case SnoozeOff:
					
					// Also read live, and one setting governs both SnoozeOn and SnoozeOff.
					sendTextMessage = Main.getCyleVelSettings().getWatchNAlertSettings().isSnoozeSmsEnabled();
					break;
				
				// Still processed for location and database updates, but never texted.
				case TotalDuration:
					sendTextMessage = false;
					break;
					
				case CriticalSmartWatchError:
					sendTextMessage = true;
					break;
					
				case MedReminderSent:
					sendTextMessage = false;
					break;	

				case MedReminderAcknowledged:
				case MedReminderNOTAcknowledged:
				case TakeMedEvent:
				case RefillMedEvent:
				case MedReminderNotSent:
					sendTextMessage = true;
					break;
					
				case AbnormalMotionStart:
					sendTextMessage = true;
					break;
					
				case TestAbnormalMotionStart:
					sendTextMessage = true;
					break;
					
				case AbnormalMotionInProgress:
					sendTextMessage = true;
					break;
					
				case TestAbnormalMotionInProgress:
					sendTextMessage = true;
					break;
					
				case AbnormalMotionEnd:	
				case TestAbnormalMotionEnd:
					if (event.isDataSet() == false)
					{
						sendTextMessage = true;
					}
					break;

				case PartialOnsetSeizure:
					sendTextMessage = true;
					break;
					
				default:
					sendTextMessage = false;
					break;					
			}
		}
		catch (Exception e)
		{
			SWLog.e("TextAndGpsManager : isTextMessageApplicableForEvent : Exception->" + e.getMessage());
		}
		return sendTextMessage;
	}
	
	/**
	 * Splits accepted events into two groups. The first group is always queued for a location and
	 * texted at once without one. The second group uses a location already held when
	 * GPSLocationManager reports that no check is needed, and otherwise queues like the first
	 * group. The text decision is made once up front and reused in every branch.
	 */
	private void processEvent(SmartWatchEvent event)
	{
		boolean isEventToBeProocessedForGpsAndTextMessage = isEventToBeProocessedForGpsAndTextMessage(event);
		if (isEventToBeProocessedForGpsAndTextMessage == false)
		{
			SWLog.a("TextAndGpsManager : processEvent : isEventToBeProocessedForGpsAndTextMessage is false. Return");
			return;
		}
		
		boolean sendTextMessage = isTextMessageApplicableForEvent(event);
		
		// May be null; each branch checks it before use.
		GPSLocationManager t_u_gpslocationManager = GPSLocationManager.getInstance();
		
		try
		{
			Main.SmartWatchEventType t_u_eventType = event.getEventType();
			
			switch (t_u_eventType)
			{
				// Alert-style types: the event joins the pending list whatever the subscription,
				// but only GOLD_PREMIUM connects the location client.
				case AbnormalMotion:
				case Emergency:
				case WatchLowBattery:
				case Disconnected:
				
				case SnoozeOn:
			    case CriticalSmartWatchError:
					
				case AbnormalMotionStart:
				case EmergencySummary:
				
				case TestAbnormalMotion:
				case TestEmergency:
				case TestAbnormalMotionStart:
				case TestEmergencySummary:
				case TakeMedEvent:
				case RefillMedEvent:
				case PartialOnsetSeizure:
					
					SWLog.a("TextAndGpsManager : processEvent : " + event.getEventType().toString() + 
								" : send Text Message without location, add event in list : gpsLocationManager->" + t_u_gpslocationManager + ", sendTextMessage->" + sendTextMessage);
					
					// 1001: location lookup pending
					event.setLocationStatus(SmartWatchEvent.LOCATION_NOT_INITIALIZED);
					
					// Queued before the text is built, because sendTextMessageWithoutLocation may
					// take it off the list again when location services are unavailable; in the
					// other order that removal would find nothing and the event would stay queued.
					addEventToTextGPSList(event);
					
					// Location is requested only for GOLD_PREMIUM; for other subscriptions the
					// entry stays queued until a location result clears the list.
					if (SubscriptionManager.getInstance().getSubscriptionType() == SubscriptionManager.SUBSCRIPTION_TYPE.GOLD_PREMIUM)
					{
						if (t_u_gpslocationManager != null)
						{
							t_u_gpslocationManager.connectGoogleApiClient();
						}
					}
				
					if (sendTextMessage == true)
					{
						// For GOLD_PREMIUM this text also carries either the location-arriving
						// note or the unable-to-determine note.
						sendTextMessageWithoutLocation(event);
					}
					
					break;

				// Follow-up and status types: with GOLD_PREMIUM they reuse a held location or
				// queue for a new one, and without it they are only texted without a location.
				case Cancel:
				case FalseAlarm:
				case SnoozeOff:
				case TotalDuration:
				case MedReminderSent:
				case MedReminderAcknowledged:
				case MedReminderNOTAcknowledged:				
					
				case AbnormalMotionInProgress:
				case AbnormalMotionEnd:
					
				case FalseAlarmSummary:
				
				case TestAbnormalMotionInProgress:
				case TestAbnormalMotionEnd:
				case MedReminderNotSent:
					
					SWLog.a("TextAndGpsManager : processEvent : " + event.getEventType().toString() + " : gpsLocationManager->" + t_u_gpslocationManager + ", sendTextMessage->" + sendTextMessage);					
					
					if (SubscriptionManager.getInstance().getSubscriptionType() == SubscriptionManager.SUBSCRIPTION_TYPE.GOLD_PREMIUM)
					{
						if (t_u_gpslocationManager != null)
						{
							// When true the event follows the same queue-and-connect path as the
							// first group; when false the location held by GPSLocationManager is
							// applied right away.
							boolean isLocationToBeChecked = t_u_gpslocationManager.isLocationToBeChecked();
							
							if (isLocationToBeChecked)
							{
								SWLog.a("TextAndGpsManager : processEvent : " + event.getEventType().toString() + " : Location to be checked : send Text Message without location, add event in list and start GPS.");
																
								// Status is set before queuing so the entry carries it while it
								// waits for the location callback.
								event.setLocationStatus(1001);
								
								addEventToTextGPSList(event);
								
								t_u_gpslocationManager.connectGoogleApiClient();
								
								if (sendTextMessage == true)
								{
									sendTextMessageWithoutLocation(event);
								}
							}
							else
							{
								SWLog.a("TextAndGpsManager : processEvent : " + event.getEventType().toString() + " : Location already available : send Text Message with location.");
								
								// 1002: location found
								event.setLocationStatus(1002);
								
								// The held location is copied into the event and then written to
								// the text, the database row and the in-memory event list. Nothing
								// is queued, so no later location callback touches this event.
								GPSLocationManager.MyAccurateLocation accurateLocation = t_u_gpslocationManager.getAccurateLocation();
								double final_latitude = accurateLocation.getLatitude();
								double final_longitude = accurateLocation.getLongitude();
								float final_accuracy = accurateLocation.getAccuracy();
								String final_address = accurateLocation.getAddress();
								
								SWLog.d("TextAndGpsManager : processEvent : use accurateLocation : lat->" + final_latitude + ": lon->" + final_longitude + ": accuracy->" + final_accuracy + ": address->" + final_address);
								
								
								event.setLatitude(final_latitude);
								event.setLongitude(final_longitude);
								event.setAccuracy(final_accuracy);
								event.setAddress(final_address);
								
								if (sendTextMessage == true)
								{
									SWLog.a("TextAndGpsManager : processEvent : send text message with location for " + event.getEventType().toString() +
											", id->" + event.getEventID());
									
									sendTextMessageWithLocation(event);
								}
								
								ContentValues eventFields = new ContentValues();
								eventFields.put("GPS_LAT", final_latitude);
								eventFields.put("GPS_LON", final_longitude);
								eventFields.put("GPS_ACCURACY", final_accuracy);
								eventFields.put("GPS_ADDRESS", final_address);
								
								// The keys name the event table's GPS columns, and the row is
								// chosen by the app event id, not the watch id.
								Main.getSWDatabase().updateEvent(eventFields, event.getEventID());
								
								SWLog.i("TextAndGpsManager : processEvent : Location already available : update location for " + event.getEventType().toString() +
									", event.getEventID()->" + event.getEventID() + " in database.");

								// Scans from the end so the newest entry with the same event id is
								// updated, and only that one entry. Example: ids [3, 8, 8] with
								// event id 8 updates index 2 and stops.
								ArrayList<SmartWatchEvent> swEvents = Main.getSWEventList().get();
								int sWEventListLen = swEvents.size();

								for (int temp = sWEventListLen - 1; temp >= 0; temp--)
								{
									SmartWatchEvent eObj = (SmartWatchEvent) swEvents.get(temp);
									if (eObj.getEventID() == event.getEventID())
									{
										eObj.setLocationStatus(1002);
										eObj.setLatitude(final_latitude);
										eObj.setLongitude(final_longitude);
										eObj.setAccuracy(final_accuracy);
										eObj.setAddress(final_address);
										
										SWLog.i("TextAndGpsManager : processEvent : " + event.getEventType().toString() +
											" : Location already available : update location for " + event.getEventType().toString() + 
											" in SWEventList.");
										
										break;
									}
								}																	
							}
						}
						else
						{
							// Without a location manager nothing can be checked, so the text goes
							// without a location and the event is not queued.
							SWLog.a("TextAndGpsManager : processEvent : " + event.getEventType().toString() + ". gpsLocationManager is null.  Cannot check location.");
							if (sendTextMessage == true)
							{
								sendTextMessageWithoutLocation(event);
							}
						}
					}
					else
					{
						// The text has no location note either, since
						// sendTextMessageWithoutLocation appends one only for GOLD_PREMIUM.
						SWLog.a("TextAndGpsManager : processEvent : " + event.getEventType().toString() + ". Silver/ Standard subscription. Do not check location.");
						if (sendTextMessage == true)
						{
							sendTextMessageWithoutLocation(event);
						}					
					}
					
					break;
				
				// Every type the filter accepts appears in one of the two groups above, so this
				// branch only logs.
				default:
					SWLog.a("TextAndGpsManager : processEvent : default case : " + event.getEventType().toString());					
					break;			
			}									
		}
		catch (Exception e)
		{
			SWLog.e("TextAndGpsManager : processEvent : Exception->" + e.getMessage());
		}
	}
	
	
	/**
	 * Keeps one entry per app event id: a matching id is replaced in place, keeping its position,
	 * and otherwise the event is appended. Example: ids [5, 7] plus a new event with id 7 gives
	 * [5, 7] with the new object at index 1, while id 9 gives [5, 7, 9]. A null entry makes
	 * getEventID throw, and the catch then leaves the event unadded.
	 */
	private void addEventToTextGPSList(SmartWatchEvent event)
	{		
		try
		{
			boolean eventPresent = false;
			int size = m_u_eventListForTextGPS.size();
			for (int i = 0; i < size; i++)
			{
				SmartWatchEvent curEventObj = m_u_eventListForTextGPS.get(i);
				if (curEventObj.getEventID() == event.getEventID())
				{
					m_u_eventListForTextGPS.set(i, event);
					eventPresent = true;
					break;
				}
			}
			
			if (eventPresent == false)
			{
				m_u_eventListForTextGPS.add(event);
			}
		}
		catch (Exception e)
		{
			SWLog.e("TextAndGpsManager : addEventToTextGPSList : Exception->" + e.getMessage());
		}		
	}
	
	/**
	 * Registers with the locator notifier at high priority only when not yet registered, so
	 * repeated eventReceived calls add no second listener. If getting the notifier throws, the
	 * field stays null and the next event tries again.
	 */
	private void registerListener()
	{
		try
		{
			if (m_u_eventNotifier == null)
			{
				SWLog.i("TextAndGpsManager : registerListener");

				m_u_eventNotifier = NotifierFactory.getInstance().getNotifier(NotifierFactory.LOCATOR_EVENT_NOTIFIER);

				m_u_eventNotifier.registerListener(this, ListenerPriority.PRIORITY_HIGH);
			}
		}
		catch (Exception e)
		{
			SWLog.e("TextAndGpsManager : registerListener : Exception->" + e.getMessage());
		}
	}
	
	/**
	 * Called after each location result; resetting the field lets the next eventReceived register
	 * again for the next lookup.
	 */
	private void unregisterListener()
	{
		try
		{
			if (m_u_eventNotifier != null)
			{
				SWLog.i("TextAndGpsManager : unregisterListener");
				
				m_u_eventNotifier.unRegisterListener(this);
				m_u_eventNotifier = null;	
			}
		}
		catch (Exception e)
		{
			SWLog.e("TextAndGpsManager : unregisterListener : Exception->" + e.getMessage());
		}
	}
	
		
	/**
	 * Builds the per-type summary with the event's formatted date and sends it at once. Medicine
	 * types set bMedReminderEvent so sendTextMessage picks contacts with medicine texts enabled.
	 * For GOLD_PREMIUM a note is appended: the location-arriving note when Play services and a GPS
	 * or network provider are available, otherwise the unable-to-determine note, and then the
	 * event also leaves the pending list.
	 */
	private void sendTextMessageWithoutLocation(SmartWatchEvent event)
	{
		try
		{
			boolean bMedReminderEvent = false;
			
			String summaryText = null;
			
			Main.SmartWatchEventType t_u_eventType = event.getEventType();			
			switch (t_u_eventType)
			{
				case AbnormalMotion:
					summaryText = "Abnormal Motion.\n" + event.getFormattedDate();
					break;
				
				case Emergency:
				case EmergencySummary:
					summaryText = "Emergency.\n" + event.getFormattedDate();
					
					break;
					
				case Cancel:
				case FalseAlarm:
				case FalseAlarmSummary:
					summaryText = "False Alarm.\n" + "Ignore Previous Alert.\n" + event.getFormattedDate();
					break;
					
				case WatchLowBattery:
					summaryText = "Watch Low Battery.\n" + event.getFormattedDate();
					break;
					
				case Disconnected:
					summaryText = "SmartWatch is disconnected more than 2 minutes. Please check watch.\n" + event.getFormattedDate();
					break;
					
				case SnoozeOn:
					summaryText = "Snooze On.\n" + event.getFormattedDate();
					break;
					
				case SnoozeOff:
					summaryText = "Snooze Off.\n" + event.getFormattedDate();
					break;
				
				case CriticalSmartWatchError:
					summaryText = "Critical SmartWatch Error.\nSmartWatch is currently non functional.\n" + event.getFormattedDate();
					break;
					
				case MedReminderAcknowledged:
					bMedReminderEvent = true;
					summaryText = "Med Reminder OK: " + event.getMedReminderName() + ".\n" + event.getFormattedDate();
					break;
					
				case MedReminderNOTAcknowledged:
					bMedReminderEvent = true;
					summaryText = "Med Reminder Ignored: " + event.getMedReminderName() + ".\n" + event.getFormattedDate();
					break;
					
				case AbnormalMotionStart:
					summaryText = "Abnormal Motion Start.\n" + event.getFormattedDate();
					break;
					
				case AbnormalMotionInProgress:
					summaryText = "Abnormal Motion In Progress.\n" + event.getFormattedDate();
					break;
					
				case AbnormalMotionEnd:
					summaryText = "Abnormal Motion End.\n" + event.getFormattedDate();
					break;
					
				case TestAbnormalMotion:
					summaryText = "Test Abnormal Motion.\n" + event.getFormattedDate();
					break;
					
				case TestEmergency:
				case TestEmergencySummary:
					summaryText = "Test Emergency.\n" + event.getFormattedDate();
					break;
					
				case TestAbnormalMotionStart:
					summaryText = "Test Abnormal Motion Start.\n" + event.getFormattedDate();
					break;
					
				case TestAbnormalMotionInProgress:
					summaryText = "Test Abnormal Motion In Progress.\n" + event.getFormattedDate();
					break;
					
				case TestAbnormalMotionEnd:
					summaryText = "Test Abnormal Motion End.\n" + event.getFormattedDate();
					break;
					
				case TakeMedEvent:
					bMedReminderEvent = true;

					// Abbreviated weekday, day of month, abbreviated month and 12-hour time with
					// an AM/PM marker, in the device's default locale.
					SimpleDateFormat sdf_takeMed = new SimpleDateFormat("EEE, d MMM, hh:mm a");
					String formattedTakeMedDate = sdf_takeMed.format(event.getMedTakeDate());					
					
					summaryText = "Take Medicine: " + event.getMedReminderName() + ".\n" + event.getMedTakeInfo() + ".\nTime: " + formattedTakeMedDate;
					break;
					
				case RefillMedEvent:
					bMedReminderEvent = true;
					
					// Same style as the take-medicine date, without the time part.
					SimpleDateFormat sdf_refillMed = new SimpleDateFormat("EEE, d MMM");
					String formattedRefillMedDate = sdf_refillMed.format(event.getMedExpectedRefillDate());
					
					summaryText = "Refill Medicine: " + event.getMedReminderName() + ".\nExpected Refill Date: " + formattedRefillMedDate + ".\nPrescription Number: " + event.getMedPrescriptionNumber();
					break;
					
				case PartialOnsetSeizure:
					// This label comes from string resources, so it follows the device language,
					// unlike the fixed English labels around it.
					summaryText = Main.context.getResources().getString(R.string.event_type_partial_onset_seizure) + "\n" + event.getFormattedDate();
					break;
					
				case MedReminderNotSent:
					bMedReminderEvent = true;
					summaryText = "Med Reminder Not Sent: " + event.getMedReminderName() + ". SmartWatch is disconnected. Please check watch.\n" + event.getFormattedDate();
					break;
				
				default:
					// Any other type falls back to the enum constant's name.
					summaryText = t_u_eventType.toString() + "\n" + event.getFormattedDate();
					break;
			}
			
			// Only GOLD_PREMIUM texts get a location note; other subscriptions send the bare
			// summary.
			if (SubscriptionManager.getInstance().getSubscriptionType() == SubscriptionManager.SUBSCRIPTION_TYPE.GOLD_PREMIUM)
			{
				try
				{
					// Any result other than SUCCESS gives the unable-to-determine note and drops
					// the event from the pending list.
					int connectionResult = GooglePlayServicesUtil.isGooglePlayServicesAvailable(Main.context);
					
					if (connectionResult == ConnectionResult.SUCCESS)					
					{
						LocationManager locationManager = (LocationManager) Main.context.getSystemService(Context.LOCATION_SERVICE);
						
						if (locationManager != null)
						{
							// One enabled provider, GPS or network, is enough to expect a fix.
							if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
							{
								summaryText += "\n" + Main.context.getResources().getString(R.string.str_location_arrive_shortly);
							}
							else
							{
								summaryText += "\n" + Main.context.getResources().getString(R.string.str_unable_to_determine_location);

								if (m_u_eventListForTextGPS != null)
								{
									// Once removed, the later location result sends no second text
									// and writes no coordinates for this event.
									if (m_u_eventListForTextGPS.contains(event) == true)
									{
										m_u_eventListForTextGPS.remove(event);
									}
								}
							}
						}
						else
						{
							summaryText += "\n" + Main.context.getResources().getString(R.string.str_unable_to_determine_location);
							
							if (m_u_eventListForTextGPS != null)
							{
								if (m_u_eventListForTextGPS.contains(event) == true)
								{
									m_u_eventListForTextGPS.remove(event);
								}								
							}
						}						
					}
					else
					{
						summaryText += "\n" + Main.context.getResources().getString(R.string.str_unable_to_determine_location);
						
						SWLog.a("TextAndGpsManager : sendTextMessageWithoutLocation : isGooglePlayServicesAvailable : connectionResult->" + connectionResult);
						
						if (m_u_eventListForTextGPS != null)
						{
							if (m_u_eventListForTextGPS.contains(event) == true)
							{
								m_u_eventListForTextGPS.remove(event);
							}
						}
					}					
				}
				catch (Exception e)
				{
					// A failure in the Play services check is logged but the text still goes out,
					// without any location note.
					SWLog.e("TextAndGpsManager : sendTextMessageWithoutLocation : isGooglePlayServicesAvailable : Exception->" + e.getMessage());
				}
			}
			
			SWLog.d("TextAndGpsManager : sendTextMessageWithoutLocation : summaryText->" + summaryText);
			sendTextMessage(summaryText, bMedReminderEvent);
		}
		catch (Exception e)
		{
			SWLog.e("TextAndGpsManager : sendTextMessageWithoutLocation : Exception->" + e.getMessage());
		}
	}
	
	/**
	 * Same per-type summaries as sendTextMessageWithoutLocation, followed by the event's address;
	 * latitude and longitude are not put in the text. Used both for a location already held in
	 * processEvent and for each queued event in useReceivedLocation.
	 */
	private void sendTextMessageWithLocation(SmartWatchEvent event)
	{
		try
		{
			boolean bMedReminderEvent = false;
			
			String summaryText = null;
			
			Main.SmartWatchEventType t_u_eventType = event.getEventType();			
			switch (t_u_eventType)
			{
				case AbnormalMotion:
					summaryText = "Abnormal Motion.\n" + event.getFormattedDate();
					break;
				
				case Emergency:
				case EmergencySummary:
					summaryText = "Emergency.\n" + event.getFormattedDate();
					
					break;
					
				case Cancel:
				case FalseAlarm:
				case FalseAlarmSummary:
					summaryText = "False Alarm.\n" + "Ignore Previous Alert.\n" + event.getFormattedDate();
					break;
					
				case WatchLowBattery:
					summaryText = "Watch Low Battery.\n" + event.getFormattedDate();
					break;
					
				case Disconnected:
					summaryText = "SmartWatch is disconnected more than 2 minutes. Please check watch.\n" + event.getFormattedDate();
					break;
					
				case SnoozeOn:
					summaryText = "Snooze On.\n" + event.getFormattedDate();
					break;
					
				case SnoozeOff:
					summaryText = "Snooze Off.\n" + event.getFormattedDate();
					break;
				
				case CriticalSmartWatchError:
					summaryText = "Critical SmartWatch Error.\nSmartWatch is currently non functional.\n" + event.getFormattedDate();
					break;
					
				case MedReminderAcknowledged:
					bMedReminderEvent = true;
					summaryText = "Med Reminder OK: " + event.getMedReminderName() + ".\n" + event.getFormattedDate();
					break;
					
				case MedReminderNOTAcknowledged:
					bMedReminderEvent = true;
					summaryText = "Med Reminder Ignored: " + event.getMedReminderName() + ".\n" + event.getFormattedDate();
					break;
					
				case AbnormalMotionStart:
					summaryText = "Abnormal Motion Start.\n" + event.getFormattedDate();
					break;
					
				case AbnormalMotionInProgress:
					summaryText = "Abnormal Motion In Progress.\n" + event.getFormattedDate();
					break;
					
				case AbnormalMotionEnd:
					summaryText = "Abnormal Motion End.\n" + event.getFormattedDate();
					break;
					
				case TestAbnormalMotion:
					summaryText = "Test Abnormal Motion.\n" + event.getFormattedDate();
					break;
					
				case TestEmergency:
				case TestEmergencySummary:
					summaryText = "Test Emergency.\n" + event.getFormattedDate();
					break;
					
				case TestAbnormalMotionStart:
					summaryText = "Test Abnormal Motion Start.\n" + event.getFormattedDate();
					break;
					
				case TestAbnormalMotionInProgress:
					summaryText = "Test Abnormal Motion In Progress.\n" + event.getFormattedDate();
					break;
					
				case TestAbnormalMotionEnd:
					summaryText = "Test Abnormal Motion End.\n" + event.getFormattedDate();
					break;
					
				case TakeMedEvent:
					bMedReminderEvent = true;
					
					SimpleDateFormat sdf_takeMed = new SimpleDateFormat("EEE, d MMM, hh:mm a");
					String formattedTakeMedDate = sdf_takeMed.format(event.getMedTakeDate());					
					
					summaryText = "Take Medicine: " + event.getMedReminderName() + ".\n" + event.getMedTakeInfo() + ".\nTime: " + formattedTakeMedDate;
					break;
					
				case RefillMedEvent:
					bMedReminderEvent = true;
					
					SimpleDateFormat sdf_refillMed = new SimpleDateFormat("EEE, d MMM");
					String formattedRefillMedDate = sdf_refillMed.format(event.getMedExpectedRefillDate());
					
					summaryText = "Refill Medicine: " + event.getMedReminderName() + ".\nExpected Refill Date: " + formattedRefillMedDate + ".\nPrescription Number: " + event.getMedPrescriptionNumber();
					break;
					
				case PartialOnsetSeizure:
					summaryText = Main.context.getResources().getString(R.string.event_type_partial_onset_seizure) + "\n" + event.getFormattedDate();
					break;
					
				case MedReminderNotSent:
					bMedReminderEvent = true;
					summaryText = "Med Reminder Not Sent: " + event.getMedReminderName() + ". SmartWatch is disconnected. Please check watch.\n" + event.getFormattedDate();
					break;
				
				default:
					summaryText = t_u_eventType.toString() + "\n" + event.getFormattedDate();
					break;
			}
			
			String eventAddress = event.getAddress();
			
			// A null address leaves the text with no location line; otherwise the address string
			// is appended as is.
			if (eventAddress != null)
			{
				summaryText += "\n" + event.getAddress();
			}
			
			SWLog.d("TextAndGpsManager : sendTextMessageWithLocation : summaryText->" + summaryText);
			sendTextMessage(summaryText, bMedReminderEvent);
		}
		catch (Exception e)
		{
			SWLog.e("TextAndGpsManager : sendTextMessageWithLocation : Exception->" + e.getMessage());
		}
	}
	
	/**
	 * Same summaries again, always ending with the unable-to-determine note. Called for each
	 * applicable queued event when the location result is missing or not found.
	 */
	private void sendLocationFailedTextMessage(SmartWatchEvent event)
	{
		try
		{
			boolean bMedReminderEvent = false;
			
			String summaryText = null;
			
			Main.SmartWatchEventType t_u_eventType = event.getEventType();			
			switch (t_u_eventType)
			{
				case AbnormalMotion:
					summaryText = "Abnormal Motion.\n" + event.getFormattedDate();
					break;
				
				case Emergency:
				case EmergencySummary:
					summaryText = "Emergency.\n" + event.getFormattedDate();
					
					break;
					
				case Cancel:
				case FalseAlarm:
				case FalseAlarmSummary:
					summaryText = "False Alarm.\n" + "Ignore Previous Alert.\n" + event.getFormattedDate();
					break;
					
				case WatchLowBattery:
					summaryText = "Watch Low Battery.\n" + event.getFormattedDate();
					break;
					
				case Disconnected:
					summaryText = "SmartWatch is disconnected more than 2 minutes. Please check watch.\n" + event.getFormattedDate();
					break;
					
				case SnoozeOn:
					summaryText = "Snooze On.\n" + event.getFormattedDate();
					break;
					
				case SnoozeOff:
					summaryText = "Snooze Off.\n" + event.getFormattedDate();
					break;
				
				case CriticalSmartWatchError:
					summaryText = "Critical SmartWatch Error.\nSmartWatch is currently non functional.\n" + event.getFormattedDate();
					break;
					
				case MedReminderAcknowledged:
					bMedReminderEvent = true;
					summaryText = "Med Reminder OK: " + event.getMedReminderName() + ".\n" + event.getFormattedDate();
					break;
					
				case MedReminderNOTAcknowledged:
					bMedReminderEvent = true;
					summaryText = "Med Reminder Ignored: " + event.getMedReminderName() + ".\n" + event.getFormattedDate();
					break;
					
				case AbnormalMotionStart:
					summaryText = "Abnormal Motion Start.\n" + event.getFormattedDate();
					break;
					
				case AbnormalMotionInProgress:
					summaryText = "Abnormal Motion In Progress.\n" + event.getFormattedDate();
					break;
					
				case AbnormalMotionEnd:
					summaryText = "Abnormal Motion End.\n" + event.getFormattedDate();
					break;
					
				case TestAbnormalMotion:
					summaryText = "Test Abnormal Motion.\n" + event.getFormattedDate();
					break;
					
				case TestEmergency:
				case TestEmergencySummary:
					summaryText = "Test Emergency.\n" + event.getFormattedDate();
					break;
					
				case TestAbnormalMotionStart:
					summaryText = "Test Abnormal Motion Start.\n" + event.getFormattedDate();
					break;
					
				case TestAbnormalMotionInProgress:
					summaryText = "Test Abnormal Motion In Progress.\n" + event.getFormattedDate();
					break;
					
				case TestAbnormalMotionEnd:
					summaryText = "Test Abnormal Motion End.\n" + event.getFormattedDate();
					break;
					
				case TakeMedEvent:
					bMedReminderEvent = true;
					
					SimpleDateFormat sdf_takeMed = new SimpleDateFormat("EEE, d MMM, hh:mm a");
					String formattedTakeMedDate = sdf_takeMed.format(event.getMedTakeDate());					
					
					summaryText = "Take Medicine: " + event.getMedReminderName() + ".\n" + event.getMedTakeInfo() + ".\nTime: " + formattedTakeMedDate;
					break;
					
				case RefillMedEvent:
					bMedReminderEvent = true;
					
					SimpleDateFormat sdf_refillMed = new SimpleDateFormat("EEE, d MMM");
					String formattedRefillMedDate = sdf_refillMed.format(event.getMedExpectedRefillDate());
					
					summaryText = "Refill Medicine: " + event.getMedReminderName() + ".\nExpected Refill Date: " + formattedRefillMedDate + ".\nPrescription Number: " + event.getMedPrescriptionNumber();
					break;
					
				case PartialOnsetSeizure:
					summaryText = Main.context.getResources().getString(R.string.event_type_partial_onset_seizure) + "\n" + event.getFormattedDate();
					break;
					
				case MedReminderNotSent:
					bMedReminderEvent = true;
					summaryText = "Med Reminder Not Sent: " + event.getMedReminderName() + ". SmartWatch is disconnected. Please check watch.\n" + event.getFormattedDate();
					break;
				
				default:
					summaryText = t_u_eventType.toString() + "\n" + event.getFormattedDate();
					break;
			}
			
			// Appended whatever the subscription, because this path runs only for events already
			// queued for a location.
			summaryText += "\n" + Main.context.getResources().getString(R.string.str_unable_to_determine_location);
			
		
			SWLog.d("TextAndGpsManager : sendLocationFailedTextMessage : summaryText->" + summaryText);
			sendTextMessage(summaryText, bMedReminderEvent);
		}
		catch (Exception e)
		{
			SWLog.e("TextAndGpsManager : sendLocationFailedTextMessage : Exception->" + e.getMessage());
		}
	}
	

	/**
	 * Sends one text per eligible contact through SmsQueue, and a null or empty text sends
	 * nothing. Medicine texts go to contacts with getEnableMedSms set and all others to contacts
	 * with getEnableSms set; a contact with no number is skipped.
	 */
	private void sendTextMessage(String sText, boolean bMedReminderEvent)
	{
		try
		{
			if (sText != null && !sText.equals(""))
			{
				ContactSettings[] contactSettingsArr = Main.getCyleVelSettings().getContactSettings();
				
				if (contactSettingsArr != null)
				{
					SWLog.a("TextAndGpsManager : sendTextMessage : EnteredContactCount->" + Main.getCyleVelSettings().getEnteredContactCount());

					// The bound is the entered count, not the array length. Example: five stored
					// slots with an entered count of 2 checks only slots 0 and 1; a count larger
					// than the array throws inside the inner try, so each extra index is just
					// logged.
					for (int i = 0; i < Main.getCyleVelSettings().getEnteredContactCount(); i++)
					{
						// A failure for one contact, such as a null slot, is logged and the loop
						// goes on with the next.
						try
						{
							if (bMedReminderEvent == true)
							{
								if (contactSettingsArr[i].getEnableMedSms())
								{
									String contNum = contactSettingsArr[i].getContactNumber();

									if ((contNum != null) && (contNum.length() > 0))
									{
										SWLog.a("TextAndGpsManager : sendTextMessage : isMedReminderEvent : Sending Text Message to number " + contNum);
										SWLog.a("TextAndGpsManager : sendTextMessage : isMedReminderEvent : Summary Text : " + sText);

										// Queued rather than sent here; the third argument is true
										// on both paths.
										SmsQueue.getInstance().enqueue(contNum, sText, true);
									}
								}
							}	
							else
							{
								if (contactSettingsArr[i].getEnableSms())
								{
									String contNum = contactSettingsArr[i].getContactNumber();

									if ((contNum != null) && (contNum.length() > 0))
									{
										SWLog.a("TextAndGpsManager : sendTextMessage : Sending Text Message to number " + contNum);
										SWLog.a("TextAndGpsManager : sendTextMessage : Summary Text : " + sText);

										SmsQueue.getInstance().enqueue(contNum, sText, true);
									}
								}
							}
						}
						catch (Exception e)
						{
							SWLog.e("TextAndGpsManager : sendTextMessage : for loop Exception->" + e.getMessage());
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			SWLog.e("TextAndGpsManager : sendTextMessage : Exception->" + e.getMessage());
		}        
	}
	
	
	/**
	 * Gets location results from the locator notifier. The found and not-found cases both do their
	 * work on a new thread and this method returns at once; any other event type is ignored. The
	 * return value is EVENT_PROCESSED in every case, including after an exception.
	 */
	@Override	
	public int eventNotify(int eventType, Object eventObject)
	{
		try
		{
			switch (eventType)
			{
				// location found
				case EventTypes.EVENT_LOCATION_FOUND:
					try
					{
						// The cast runs on the calling thread, so an object of another type throws
						// here, is logged, and no thread starts.
						final GPSLocationManager.MyAccurateLocation accurateLocation = (GPSLocationManager.MyAccurateLocation) eventObject;
						
						// A separate thread runs the text sending and database writes, so
						// eventNotify itself does not wait on them.
						new Thread(new Runnable()
						{
							public void run()
							{
								try
								{
									// A found event with no location object is handled as a
									// failure: failed-location texts for applicable queued events,
									// then the list is cleared and the listener dropped.
									if (accurateLocation == null)
									{
										SWLog.e("TextAndGpsManager : eventNotify : EVENT_LOCATION_FOUND : accurateLocation null. Sending failed to get location text message");
										
										for (int i = 0; i < m_u_eventListForTextGPS.size(); i++)
										{
											SmartWatchEvent q_eventPeek = m_u_eventListForTextGPS.get(i);
											
											if (q_eventPeek == null)
											{
												SWLog.e("TextAndGpsManager : EVENT_LOCATION_FOUND : Thread : accurateLocation null : " + i + " : event null. Cannot send location text message to this event.");
											}
											else
											{
												// Checked per event because the pending list also
												// holds events queued for a location but never
												// texted, such as a low-battery event with its text
												// setting off.
												if (isTextMessageApplicableForEvent(q_eventPeek) == true)
												{
													SWLog.a("TextAndGpsManager : EVENT_LOCATION_FOUND : Thread : accurateLocation null : " + i + " : send failed to get location text message for " + q_eventPeek.getEventType().toString() + ", id->" + q_eventPeek.getEventID());
													sendLocationFailedTextMessage(q_eventPeek);
												}																			
											}
										}
										
										m_u_eventListForTextGPS.clear();
										
										unregisterListener();
										
										return;
									}
									
									SWLog.d("TextAndGpsManager : eventNotify : EVENT_LOCATION_FOUND : accurateLocation : lat->" + accurateLocation.getLatitude() + ": lon->" + accurateLocation.getLongitude() + ": accuracy->" + accurateLocation.getAccuracy() + ": address->" + accurateLocation.getAddress() + ": m_u_eventListForTextGPS.size->" + m_u_eventListForTextGPS.size());

									// useReceivedLocation is synchronized on this manager, so two
									// found results that arrive close together are applied one
									// after the other.
									useReceivedLocation(accurateLocation);
								}
								catch (Exception e)
								{
									SWLog.e("TextAndGpsManager : eventNotify : EVENT_LOCATION_FOUND : Thread Exception->" + e.getMessage());
								}				
							}
						}).start();
					}
					catch (Exception e)
					{
						SWLog.e("TextAndGpsManager : eventNotify : EVENT_LOCATION_FOUND : Exception->" + e.getMessage());
					}
					break;
					
				// location not found
				case EventTypes.EVENT_LOCATION_NOT_FOUND:
					try
					{
						SWLog.d("##TextAndGpsManager : EVENT_LOCATION_NOT_FOUND : START : m_u_eventListForTextGPS.size()->" + m_u_eventListForTextGPS.size());
						
						new Thread(new Runnable()
						{
							public void run()
							{
								try
								{
									// A null object carries no detail; each applicable queued
									// event then gets a failed-location text.
									if (eventObject == null)
									{
										for (int i = 0; i < m_u_eventListForTextGPS.size(); i++)
										{
											SmartWatchEvent q_eventPeek = m_u_eventListForTextGPS.get(i);
											
											if (q_eventPeek == null)
											{
												SWLog.e("TextAndGpsManager : EVENT_LOCATION_NOT_FOUND : Thread : " + i + " : event null. Cannot send location text message to this event.");
											}
											else
											{
												if (isTextMessageApplicableForEvent(q_eventPeek) == true)
												{
													SWLog.a("TextAndGpsManager : EVENT_LOCATION_NOT_FOUND : " + i + " : send failed to get location text message for " + q_eventPeek.getEventType().toString() + ", id->" + q_eventPeek.getEventID());
													sendLocationFailedTextMessage(q_eventPeek);
												}
											}
										}
									}
									else
									{
										// With a result object only its connection error code is
										// logged; the queued events get no text but are still
										// discarded below.
										GPSLocationManager.MyAccurateLocation accurateLocation = (GPSLocationManager.MyAccurateLocation) eventObject;
										SWLog.d("##TextAndGpsManager : EVENT_LOCATION_NOT_FOUND :  Thread : errorCode->" + (accurateLocation.getConnectionResult().getErrorCode()));
									}
									
									// Runs in both branches, so no queued event outlasts a
									// not-found result, and the listener is gone until the next
									// watch event.
									m_u_eventListForTextGPS.clear();
									
									unregisterListener();
									
									SWLog.d("##TextAndGpsManager : EVENT_LOCATION_NOT_FOUND :  Thread : END");
								}
								catch (Exception e)
								{
									SWLog.e("TextAndGpsManager : EVENT_LOCATION_NOT_FOUND : Thread : Exception->" + e.getMessage());
								}				
							}
						}).start();
					}
					catch (Exception e)
					{
						SWLog.e("TextAndGpsManager : eventNotify : EVENT_LOCATION_NOT_FOUND : Exception->" + e.getMessage());
					}
					break;
				
				default:
					break;
			}
		}
		catch (Exception e)
		{
			SWLog.e("TextAndGpsManager : eventNotify : Exception->" + e.getMessage());
		}
		return EventState.EVENT_PROCESSED;
	}	
	
	/**
	 * Applies one location to each queued event: status, coordinates and address, a text with the
	 * address when isTextMessageApplicableForEvent allows, a database update by event id, and the
	 * same update on the newest matching entry of the in-memory list. The list is then cleared and
	 * the listener removed. An exception partway is logged and ends the run: later entries stay
	 * queued and the listener stays registered.
	 */
	private synchronized void useReceivedLocation(GPSLocationManager.MyAccurateLocation accurateLocation)
	{
		try
		{
			double final_latitude = accurateLocation.getLatitude();
			double final_longitude = accurateLocation.getLongitude();
			float final_accuracy = accurateLocation.getAccuracy();
			String final_address = accurateLocation.getAddress();
			
			if (m_u_eventListForTextGPS != null)
			{
				for (int i = 0; i < m_u_eventListForTextGPS.size(); i++)
				{
					SmartWatchEvent q_eventPeek = m_u_eventListForTextGPS.get(i);

					if (q_eventPeek == null)
					{
						SWLog.e("TextAndGpsManager : useReceivedLocation : " + i + " : event null. Cannot send location text message to this event.");
					}
					else
					{					
						// The status is set before the text check, which looks only at type, data
						// flag and settings.
						q_eventPeek.setLocationStatus(SmartWatchEvent.LOCATION_INITIALIZED);

						q_eventPeek.setLatitude(final_latitude);
						q_eventPeek.setLongitude(final_longitude);
						q_eventPeek.setAccuracy(final_accuracy);
						q_eventPeek.setAddress(final_address);

						if (isTextMessageApplicableForEvent(q_eventPeek) == true)
						{
							SWLog.a("TextAndGpsManager : useReceivedLocation : " + i + " : send text message with location for " + q_eventPeek.getEventType().toString() + ", id->" + q_eventPeek.getEventID());
							sendTextMessageWithLocation(q_eventPeek);
						}

						ContentValues eventFields = new ContentValues();
						eventFields.put("GPS_LAT", final_latitude);
						eventFields.put("GPS_LON", final_longitude);
						eventFields.put("GPS_ACCURACY", final_accuracy);
						eventFields.put("GPS_ADDRESS", final_address);

						// Keyed on the app event id, which the data-set path in
						// isEventToBeProocessedForGpsAndTextMessage may have replaced since the
						// event was queued.
						Main.getSWDatabase().updateEvent(eventFields, q_eventPeek.getEventID());
						
						SWLog.i("TextAndGpsManager : useReceivedLocation : update location for " + q_eventPeek.getEventType().toString() + " in database.");

						ArrayList<SmartWatchEvent> swEvents = Main.getSWEventList().get();
						int sWEventListLen = swEvents.size();

						// Newest-first scan as in processEvent; only the first match is updated.
						for (int temp = sWEventListLen - 1; temp >= 0; temp--)
						{
							SmartWatchEvent eObj = swEvents.get(temp);
							if (eObj.getEventID() == q_eventPeek.getEventID())
							{
								eObj.setLocationStatus(SmartWatchEvent.LOCATION_INITIALIZED);
								eObj.setLatitude(final_latitude);
								eObj.setLongitude(final_longitude);
								eObj.setAccuracy(final_accuracy);
								eObj.setAddress(final_address);

								SWLog.i("TextAndGpsManager : useReceivedLocation : update location for " + q_eventPeek.getEventType().toString() + " in SWEventList.");
								break;
							}
						}
					}
				}

				// Cleared only after every entry is handled; a null list skips the loop but still
				// reaches unregisterListener.
				m_u_eventListForTextGPS.clear();
			}

			unregisterListener();
			SWLog.d("##TextAndGpsManager : useReceivedLocation : END");
		}
		catch (Exception e)
		{
			SWLog.e("TextAndGpsManager : useReceivedLocation : Exception->" + e.getMessage());
		}
	}
}
