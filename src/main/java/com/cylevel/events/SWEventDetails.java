/*
 * Turns packets from the watch into SWEvent notifications, one event at a time. The first packet
 * after reset is read as a summary and kept in static state. Later packets are read as data or
 * medicine-name packets until reset runs again. Depending on the summary's type, parse reports the
 * event at once with SetEventStatusCommand, requests packet 0 with GetEventDetailsCommand, or arms
 * a one-second timer that requests packet 0 unless a cancel packet arrives first. getEventDetails
 * merges the stored summary, the gathered data and the current watch into one SWEvent.
 */
package com.cylevel.events;

import com.cylevel.commands.GetEventDetailsCommand;
import com.cylevel.commands.SetEventStatusCommand;
import com.cylevel.communication.SWEvent;
import com.cylevel.core.Core;
import com.cylevel.core.SmartWatch;
import com.cylevel.notification.EventNotifier;
import com.cylevel.notification.EventTypes;
import com.cylevel.notification.NotifierFactory;
import com.cylevel.utilities.SWLog;

import java.util.Timer;
import java.util.TimerTask;

public class SWEventDetails {
	/**
	 * Summary of the event being received. While it is null, the next packet that is not a cancel
	 * is parsed as a new summary.
	 */
	private static SWEventSummary mSwEventSummary = null;
	/**
	 * Gathers data-packet payloads. It is null after a summary or medicine-name packet until
	 * parseEventData starts a new one.
	 */
	private static SWEventData mSwEventData = null;

	private static SWEventDetails mSwEventDetails = null;
	
	/**
	 * Follow-up packets handled since reset. A value of 0 tells parseEventData to start a fresh
	 * buffer.
	 */
	private int packetReceivedCount;
	
	private Timer mCancelableEventTimer = null;
	private CancelableEventTimerTask mCancelableEventTimerTask = null;
	/**
	 * Milliseconds a cancel packet has to arrive before the timer task requests event data.
	 */
	private long mCancelDuration = 1000;
	
	private SWEventDetails() {
		packetReceivedCount = 0; 
		mSwEventSummary = null;

		mSwEventData = new SWEventData();
	}
	
	/**
	 * Lazily creates the single instance, so all callers share its packet count and timer.
	 */
	public static SWEventDetails getInstance() {
		if(null == mSwEventDetails) {
			mSwEventDetails = new SWEventDetails();
		}
		return mSwEventDetails;
	}
	
	public SWEvent parse(byte[] packetBuffer) {
		// Every path returns null, because results leave through notifiers and sent commands. Any
		// exception, including one from a buffer shorter than 7 bytes, is logged and swallowed.
		try {
			SWLog.i("SWEventDetails : parse : packetBuffer[6] for eventType ->" + packetBuffer[6] + " length ->" + packetBuffer.length + " mSwEventSummary ->" + mSwEventSummary);
			SWEvent localSwEvent = null;
			EventNotifier appEventNotifier = NotifierFactory.getInstance().getNotifier(NotifierFactory.WATCH_EVENT_NOTIFIER);
			// A cancel is a 32-byte summary with CANCEL or FALSE_ALARM_SUMMARY at byte 6. It is
			// handled even while an earlier summary is stored, and it replaces that summary.
			if((SWEventTypes.CANCEL == packetBuffer[6] || SWEventTypes.FALSE_ALARM_SUMMARY == packetBuffer[6])  && packetBuffer.length == 32) {
				parseEventSummary(packetBuffer);
				// Listeners see FALSE_ALARM_SUMMARY whichever of the two codes arrived.
				mSwEventSummary.setEventType(SWEventTypes.FALSE_ALARM_SUMMARY);
				
				//Cancel if cancelableEventThread is running
				cancelTimerTask();
				
				//Get Event details or initiate stop recording depending upon event type
				SetEventStatusCommand setEventStatusCommand = new SetEventStatusCommand();
				Core.getInstance().send(setEventStatusCommand);
				
				// If an EMERGENCY summary set mSwEventData to null and no data packet followed,
				// this event carries null summary values.
				SWEvent swEvent = getEventDetails();
				
				SWLog.a("##SWEventDEtails : parse : CANCEL : SetEventStatusCommand sent : swEvent->" + swEvent.getEventType() + ", swEvent.getEventID->" + swEvent.getEventID());
				appEventNotifier.eventNotify(EventTypes.EVENT_DETAILS_RECEIVED, swEvent);
			} else {
				// With no stored summary, this packet opens a new event.
				if(null == mSwEventSummary) {
					// Dropped so that an earlier event's buffer is never attached to this one.
					mSwEventData = null;

					//Extract event summary
					parseEventSummary(packetBuffer);
					int eventType = mSwEventSummary.getEventType();
					
					try {
						SWLog.i("SWEventDetails : parse : length ->" + packetBuffer.length + ". Hence fill mSwEventSummary for evenType->" + eventType);
					} catch(Exception excp) {
						SWLog.i("SWEventDetails : parse : inside if(mSwEventSummary == null) : Exception1->" + excp.getMessage());
					}
					//Get Event details or initiate stop recording depending upon event type
					if(SWEventTypes.EMERGENCY == eventType || SWEventTypes.EMERGENCY_SUMMARY == eventType || SWEventTypes.SEIZURE == eventType || SWEventTypes.SEIZURE_END == eventType || SWEventTypes.PARTIAL_ONSET_SEIZURE == eventType) {
						SWLog.i("SWEventDetails : parse : if(EM/ EM_SUMMARY/ AM/ AM_END/ POS) : eventType->" + eventType);
						// Drops any earlier pending timer, so at most one request for packet 0 is
						// scheduled.
						cancelTimerTask();
						
						// A cancelled Timer cannot schedule again, so a new Timer and task are
						// made each time.
						mCancelableEventTimer = new Timer();
						mCancelableEventTimerTask = new CancelableEventTimerTask();
						// After mCancelDuration ms the task requests packet 0, unless a cancel
						// packet reaches cancelTimerTask first.
						mCancelableEventTimer.schedule(mCancelableEventTimerTask, mCancelDuration);
					} else if(SWEventTypes.SEIZURE_START == eventType || SWEventTypes.SEIZURE_IN_PROGRESS == eventType) {
						// These types are reported without waiting for data packets. The same
						// event object goes out first as EVENT_SUMMARY_RECEIVING and then, after
						// the status command, as EVENT_DETAILS_RECEIVED.
						localSwEvent = getEventDetails();
						appEventNotifier.eventNotify(EventTypes.EVENT_SUMMARY_RECEIVING, localSwEvent);
						
						SWLog.i("##SWEventDetails : parse : eventType->" + eventType + ". Now send SetEventStatusCommand");
						SetEventStatusCommand setEventStatusCommand = new SetEventStatusCommand();
						Core.getInstance().send(setEventStatusCommand);
						
						SWLog.a("##SWEventDEtails : parse : SetEventStatusCommand sent : swEvent->" + localSwEvent.getEventType() + ", swEvent.getEventID->" + localSwEvent.getEventID());
						appEventNotifier.eventNotify(EventTypes.EVENT_DETAILS_RECEIVED, localSwEvent);
						
					} else if(SWEventTypes.LOW_BATTERY == eventType) {
						SWLog.i("SWEventDetails : parse : if(LOW_BATTARY) : eventType->" + eventType);
						// Low battery goes to the Bluetooth communication notifier, not to the
						// watch event notifier.
						EventNotifier notifier = NotifierFactory.getInstance().getNotifier(NotifierFactory.BT_COMMUNICATION_NOTIFIER);
						notifier.eventNotify(EventTypes.EVENT_LOW_BATTERY, "");
					} else if (SWEventTypes.NO_SEIZURE == eventType) {
						SWLog.a("##SWEventDetails : parse : eventType->NO_SEIZURE");
					} else {
						SWLog.i("SWEventDetails : parse : else : eventType->" + eventType);
						// ACCEL_FAIL gets an extra notification but still follows the packet logic
						// below.
						if (eventType == SWEventTypes.ACCEL_FAIL) {
							NotifierFactory.getInstance().getNotifier(NotifierFactory.BT_COMMUNICATION_NOTIFIER).eventNotify(EventTypes.EVENT_ACCEL_FAILED, "");
						}
						// The packet count comes from byte 7 of the summary. With 0 packets
						// nothing more is expected, so the event is closed with the status command
						// and reported.
						if(0 < mSwEventSummary.getNoOfPackets()) {
							//Get event Data
							GetEventDetailsCommand getEventDetailsCommand = new GetEventDetailsCommand();
							SWLog.a("SWEventDetails : parse: else : getEventDetailsCommand.setPacketNumber(0)");
							// Data packets are numbered from 0.
							getEventDetailsCommand.setPacketNumber(0);
							Core.getInstance().send(getEventDetailsCommand);
						} else {
							SWLog.i("##SWEventDetails : parse : else : mSwEventSummary.getNoOfPackets()->" + mSwEventSummary.getNoOfPackets() + ". send SetEventStatusCommand");

							SetEventStatusCommand setEventStatusCommand = new SetEventStatusCommand();
							Core.getInstance().send(setEventStatusCommand);
							
							localSwEvent = getEventDetails();
							SWLog.a("##SWEventDEtails : parse : SetEventStatusCommand sent : swEvent->" + localSwEvent.getEventType() + ", swEvent.getEventID->" + localSwEvent.getEventID());
							appEventNotifier.eventNotify(EventTypes.EVENT_DETAILS_RECEIVED, localSwEvent);
						}
					}
				} else {
					// With a summary stored, the packet is a follow-up. It is a medicine name for
					// the two reminder types and event data for all the rest.
					if(SWEventTypes.MED_REMINDER_ACKNOWLEDGED == mSwEventSummary.getEventType() ||
							SWEventTypes.MED_REMINDER_NOT_ACKNOWLEDGED == mSwEventSummary.getEventType()) {
						parseMedReminderName(packetBuffer);
					} else {
						parseEventData(packetBuffer);
					}
				}
			}
		}
		catch(Exception excp) {
			SWLog.e("SWEventDetails : parse  : Exception ->" + excp.getMessage());
		}
		return null;
	}
	
	/**
	 * Reads the fixed summary layout starting at byte 4 and replaces mSwEventSummary. It reads
	 * indexes 4 to 28, so a shorter buffer throws before the assignment and any previous summary
	 * stays.
	 */
	private SWEvent parseEventSummary(byte[] packetBuffer) {
		SWEvent swEvent = null;
		try {
			swEvent = new SWEvent();
			int currentPosition = 4;
			
			// Bytes 4 and 5 are the event id, high byte first. Masking with 0xFF stops sign
			// extension, so byte 0x9C gives 0x9C00 and not a negative value.
			int eventId = (packetBuffer[currentPosition++] & 0xFF) << 8;
			eventId |= packetBuffer[currentPosition++] & 0xFF;
			// The type stays signed, which matches the raw-byte comparisons in parse.
			int eventType = packetBuffer[currentPosition++];
			int noOfPackets = packetBuffer[currentPosition++] & 0xFF;

			// Adding 256 to a negative byte gives its unsigned value, so -1 becomes 255. Bytes 8
			// and 9 form the record count, high byte first: 0x01 and 0x2C give 1*256+44 = 300.
			long recordLength = ((packetBuffer[currentPosition++] < 0) ? packetBuffer[currentPosition-1] + 256 : packetBuffer[currentPosition -1]);
			long recordCount = recordLength*256L + ((packetBuffer[currentPosition++] < 0) ? packetBuffer[currentPosition-1] + 256 : packetBuffer[currentPosition -1]);
			
			SWLog.a("###SWEventDetails : parseEventSummary  : SummaryEventDataSupportedByWatch");
			// Bytes 10 and 11 are the total duration, read the same way.
			long durationHigh = ((packetBuffer[currentPosition++] < 0) ? packetBuffer[currentPosition-1] + 256 : packetBuffer[currentPosition -1]);
			long duration = (durationHigh*256L) + ((packetBuffer[currentPosition++] < 0) ? packetBuffer[currentPosition-1] + 256 : packetBuffer[currentPosition -1]);
			// Byte 12 is the sensitivity and byte 14 the expected seizure duration. Bytes 13 and
			// 15 to 19 are skipped.
			int sensitivity = packetBuffer[currentPosition++];
			currentPosition++;
			int expectedSeizureDuration = packetBuffer[currentPosition++];
			currentPosition++;
			currentPosition++;
			currentPosition++;
			currentPosition++;
			currentPosition++;
			
			// Bytes 20 to 27 hold the event time. They are only logged and never stored.
			int yearMsb = (char)packetBuffer[currentPosition++];
			int yearLsb = (char)packetBuffer[currentPosition++];
			
			int month = (char)packetBuffer[currentPosition++];
			int dayOfMonth = (char)packetBuffer[currentPosition++];
			int dayOfWeek = (char)packetBuffer[currentPosition++];
			
			int hour = (char)packetBuffer[currentPosition++];
			int min = (char)packetBuffer[currentPosition++];
			int sec = (char)packetBuffer[currentPosition++];
			SWLog.a("###SWEventDetails : parseEventSummary  : SummaryEventDataSupportedByWatch : time: " 
					+ "yearMsb->" + yearMsb + ", yearLsb->" + yearLsb + ", " 
					+ "month->" + month + ", dayOfMonth->" + dayOfMonth + ", dayOfWeek->" + dayOfWeek + ", "
					+ "hour->" + hour + ", min->" + min + ", sec->" + sec);

			// Byte 28, the event axis, is the last byte read.
			int eventAxis = packetBuffer[currentPosition++];
			
			swEvent.setEventType(eventType);
			swEvent.setRecordCount(recordCount);
			
			// Assigned only after every read has succeeded.
			mSwEventSummary = new SWEventSummary();
			mSwEventSummary.setCurrentPosition(0);
			mSwEventSummary.setEventId(eventId);
			mSwEventSummary.setEventType(eventType);
			mSwEventSummary.setNoOfPackets(noOfPackets);
			mSwEventSummary.setNoOfRecords(recordCount);
			mSwEventSummary.setSensitivity(sensitivity);
			mSwEventSummary.setDuration(expectedSeizureDuration);
			mSwEventSummary.setTotalDuration(duration);
			mSwEventSummary.setEventAxis(eventAxis);
			
			SWLog.a("SWEventDetails : parseEventSummary : eventId->" + eventId + ", eventType->" + eventType + ", sensitivity->" + sensitivity
					+ ", expectedSeizureDuration->" + expectedSeizureDuration + ", totalDuration->" + duration + ", numPackets->" + noOfPackets
					+ ", recordCount->" + recordCount + ", eventAxis->" + eventAxis);
		} catch(Exception excp) {
			SWLog.e("SWEventDetails : parseEventSummary : Exception Occured ->" + excp.getMessage());
			excp.printStackTrace();
		}
		return swEvent;
	}
	
	/**
	 * Appends one data packet's payload. Byte 1 is the stated length, and the payload runs from
	 * byte 5 to length-3. For a length of 20 that copies bytes 5 to 17, which is 13 bytes and
	 * fills the length-7 array exactly.
	 */
	private SWEvent parseEventData(byte[] packetBuffer) {
		try {
			// The first packet since reset replaces the null that parse left with a new buffer.
			if(packetReceivedCount == 0) {
				mSwEventData = new SWEventData();
			}
			// Counted before parsing, so a packet that then fails still advances
			// getNextPacketNumber.
			packetReceivedCount ++;
			
			int packetLength = ((packetBuffer[1] < 0) ? packetBuffer[1] + 256 : packetBuffer[1]);
			SWLog.a("##SWEventDetails : parseEventData : (total NoOfRecords->" + mSwEventSummary.getNoOfRecords() + "), packetReceivedCount->" + packetReceivedCount + ", current packetLength->" + packetLength);
			int currentPosition = 5;
			byte[] retValArray = null;
			// A stated length below 7 makes this throw, and the packet adds nothing.
			retValArray = new byte[packetLength-7];
			int counter = 0;
			
			while(currentPosition < packetLength - 2) {
				retValArray[counter ++] = packetBuffer[currentPosition ++];
			}
			mSwEventData.addData(retValArray);
			SWLog.i("SWEventDetails : parseEventData : packetReceivedCount->" + packetReceivedCount + " mSwEventSummary.getNoOfPackets() ->" + mSwEventSummary.getNoOfPackets() + ", add data of packetLength->" + packetLength);
		} catch(Exception excp) {
			SWLog.e("SWEventDetails : parseEventData  : Exception ->" + excp.getMessage());
		}
		return null;
	}
	
	/**
	 * Reads up to 22 characters from byte 4 on as the medicine name for a reminder event. Each
	 * byte becomes one char.
	 */
	private void parseMedReminderName(byte[] packetBuffer) {
		try {
			// Cleared so that getEventDetails sends no sensor or summary values for reminder
			// events.
			mSwEventData = null;
			packetReceivedCount ++;
			
			int packetLength = packetBuffer[1];
			packetLength += packetBuffer[3]*256 + 256;
			
			int currentPosition = 4;
			char[] medicineNameChar = new char[22];
			int counter = 0;
			
			while(currentPosition < packetBuffer.length && counter < medicineNameChar.length) {
				medicineNameChar[counter ++] = (char)(packetBuffer[currentPosition ++]);
			}
			String medicineNameStr;
			medicineNameStr = new String(medicineNameChar, 0, medicineNameChar.length);
			if(medicineNameStr != null) {
				// The POSIX Print class keeps only printable ASCII. It strips the zero padding and
				// any negative byte that widened into a non-ASCII char.
				mSwEventSummary.setMedReminderName(medicineNameStr.replaceAll("[^\\p{Print}]", ""));

				SWLog.a("SWEventDetails : parseMedReminderName  : medicineNameStr from watch ->" + medicineNameStr + ". Hence set MedName->" + mSwEventSummary.getMedReminderName());
			}
		} catch(Exception excp) {
			SWLog.e("SWEventDetails : parseMedReminderName  : Exception ->" + excp.getMessage());
		}
	}
	
	/**
	 * Returns -1 when no summary is held. Otherwise it returns the follow-up packets handled since
	 * reset, which is the zero-based number of the next packet: 3 after packets 0 to 2.
	 */
	public int getNextPacketNumber() {
		int nextPacketNumber = -1;
		try {
			if(null != mSwEventSummary) {
				SWLog.i("getNextPacketNumber : " + packetReceivedCount);
				nextPacketNumber = packetReceivedCount;
			}
		} catch(Exception excp) {
			SWLog.e("SWEventDetails : getNextPacketNumber  : Exception ->" + excp.getMessage());
		}
		return nextPacketNumber;
	}
	
	/**
	 * Unlike getNextPacketNumber, this throws NullPointerException when no summary is held.
	 */
	public int getTotalPacketCount() {
		return mSwEventSummary.getNoOfPackets();
	}
	
	/**
	 * Builds a fresh SWEvent from the stored summary, the current watch from Core and any gathered
	 * data. If an exception occurs part-way, for example when no summary is held, it is logged and
	 * the partly filled event is still returned.
	 */
	public SWEvent getEventDetails() {
		SWEvent swEvent = new SWEvent();
		
		try {
			//Set all the values for details
			swEvent.setEventID(mSwEventSummary.getEventId());
			swEvent.setEventType(mSwEventSummary.getEventType());
			
			// The record count comes from 16 bits, so it fits in an int.
			int noOfRecords = (int)(mSwEventSummary.getNoOfRecords());
			swEvent.setRecordCount(noOfRecords);

			swEvent.setVersion(Core.getInstance().getWatchVersion());
			
			SmartWatch currentSmartWatch = Core.getInstance().getCurrentSmartWatch();
			swEvent.setWatchID(currentSmartWatch.getSmartWatchAddress());
			swEvent.setWatchName(currentSmartWatch.getSmartWatchName());
			
			swEvent.setSensitivity(mSwEventSummary.getSensitivity());
			swEvent.setDuration(mSwEventSummary.getDuration());
			swEvent.setTotalDuration(mSwEventSummary.getTotalDuration());
			
			int axisToUse = mSwEventSummary.getEventAxis();
			
			if(SWEventTypes.MED_REMINDER_ACKNOWLEDGED == mSwEventSummary.getEventType() || SWEventTypes.MED_REMINDER_NOT_ACKNOWLEDGED == mSwEventSummary.getEventType()) {
				swEvent.setMedReminderName(mSwEventSummary.getMedReminderName());
			} else {
				swEvent.setMedReminderName(null);
			}
			
			if(null == mSwEventData) {
				swEvent.setxVal(null);
				swEvent.setyVal(null);
				swEvent.setzVal(null);
				swEvent.setSummaryDataVal(null);
			} else {
				// Only these summary types, with the test summaries 0x1A and 0x1B, carry
				// per-record data. Other types get no summary values here.
				if(SWEventTypes.SEIZURE_END == mSwEventSummary.getEventType() ||
						SWEventTypes.EMERGENCY_SUMMARY == mSwEventSummary.getEventType() ||
						SWEventTypes.FALSE_ALARM_SUMMARY == mSwEventSummary.getEventType() ||
						0x1A == mSwEventSummary.getEventType() || 0x1B == mSwEventSummary.getEventType()) {
					swEvent.setxVal(null);
					swEvent.setyVal(null);
					swEvent.setzVal(null);
					SWLog.i("SWEventDetails : getEventDetails : Summary data : noOfRecords->" + noOfRecords);
					// Stores one int per record, keeping each byte's sign. If fewer bytes arrived
					// than records, the copy stops and the remaining entries stay 0.
					int[] dataInt = new int[noOfRecords];
					byte[] dataBytes = mSwEventData.getEventData();
					for(int iCounter = 0; iCounter < noOfRecords ; iCounter ++) {
						try {
							dataInt[iCounter] = dataBytes[iCounter];
						} catch(Exception excp) {
							SWLog.i("SWEventDetails : getEventDetails : Summary Data : Exception while copying dataBytes to dataInt->" + excp.getMessage());
							break;
						}
					}
					swEvent.setSummaryDataVal(dataInt);
					SWLog.i("SWEventDetails : getEventDetails : Summary Data is set");
				}
			}
		} catch(Exception excp) {
			SWLog.e("SWEventDetails : getEventDetails  : Exception ->" + excp.getMessage());
		}
		return swEvent;
	}
	
	/**
	 * Cancels the pending task and its Timer thread and clears both fields. It skips any field
	 * that is already null, so it can run whether or not a timer is armed.
	 */
	private void cancelTimerTask() {
		try {
			SWLog.i("SWEventDetails : cancelTimerTask : Event cancelled before time....");
			if(null != mCancelableEventTimerTask) {
				mCancelableEventTimerTask.cancel();
				mCancelableEventTimerTask = null;
			}
			
			if(null != mCancelableEventTimer) {
				mCancelableEventTimer.cancel();
				mCancelableEventTimer = null;
			}	
		} catch(Exception excp) {
			SWLog.e("SWEventDetails : cancelTimerTask  : Exception ->" + excp.getMessage());
		}
	}
	
	/**
	 * Must run before the next event. Until mSwEventSummary is null again, parse treats every
	 * packet except a 32-byte cancel as a follow-up.
	 */
	public void reset() {
		try {
			SWLog.i("SWEventDetails : reset : Resetting all data");
			mSwEventSummary = null;
			packetReceivedCount = 0;

			// Leaves an empty buffer rather than null.
			mSwEventData = new SWEventData();
		} catch(Exception excp) {
			SWLog.e("SWEventDetails : reset  : Exception ->" + excp.getMessage());
		}
	}
	
	/**
	 * Runs once on the Timer's own thread after mCancelDuration and requests packet 0 of the event
	 * data. It reads no state of the outer object.
	 */
	private class CancelableEventTimerTask extends TimerTask {
		@Override
		public void run() {
			try {
				SWLog.i("SWEventDetails : CancelableEventTimerTask : run: Event Not cancelled before time....");
				
				//Get event Data
				GetEventDetailsCommand getEventDetailsCommand = new GetEventDetailsCommand();
				SWLog.a("SWEventDEtails : CancelableEventTimerTask : getEventDetailsCommand.setPacketNumber(0)");
				getEventDetailsCommand.setPacketNumber(0);
				Core.getInstance().send(getEventDetailsCommand);
			} catch(Exception excp) {
				SWLog.e("SWEventDetails : CancelableEventTimerTask : run  : Exception ->" + excp.getMessage());
			}
		}			
	}
	
}
