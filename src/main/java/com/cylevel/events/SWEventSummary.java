/*
 * A plain holder for one watch event's summary fields. SWEventDetails.parseEventSummary fills it
 * once from a summary packet, and getEventDetails reads it back to build the SWEvent sent to
 * listeners.
 */
package com.cylevel.events;

public class SWEventSummary {
	private int mEventId;
	private int mEventType;
	/**
	 * Set only by parseMedReminderName, and passed on only for the two medicine reminder types.
	 */
	private String medReminderName;
	private int sensitivity;
	/**
	 * Expected seizure duration from one signed byte, so packet values above 127 arrive negative.
	 */
	private int duration;
	private long totalDuration;
	/**
	 * Count of data packets that follow the summary, 0 to 255, read from one unsigned byte.
	 */
	private int mNoOfPackets;
	/**
	 * Record count from two unsigned bytes, 0 to 65535.
	 */
	private long mNoOfRecords;
	private int mCurrentPosition;
	private int mEventAxis;
	
	public int getEventId() {
		return mEventId;
	}

	public void setEventId(int mEventId) {
		this.mEventId = mEventId;
	}
	
	public int getEventType() {
		return mEventType;
	}
	
	public void setEventType(int mEventType) {
		this.mEventType = mEventType;
	}

	public int getNoOfPackets() {
		return mNoOfPackets;
	}

	public void setNoOfPackets(int mNoOfPackets) {
		this.mNoOfPackets = mNoOfPackets;
	}

	public long getNoOfRecords() {
		return mNoOfRecords;
	}

	public void setNoOfRecords(long recordCount) {
		this.mNoOfRecords = recordCount;
	}

	public int getCurrentPosition() {
		return mCurrentPosition;
	}

	public void setCurrentPosition(int mCurrentPosition) {
		this.mCurrentPosition = mCurrentPosition;
	}

	public int getEventAxis() {
		return mEventAxis;
	}

	public void setEventAxis(int eventAxis) {
		this.mEventAxis = eventAxis;
	}

	public int getSensitivity() {
		return sensitivity;
	}

	public void setSensitivity(int sensitivity) {
		this.sensitivity = sensitivity;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public long getTotalDuration() {
		return totalDuration;
	}

	public void setTotalDuration(long totalDuration) {
		this.totalDuration = totalDuration;
	}

	public String getMedReminderName() {
		return medReminderName;
	}

	public void setMedReminderName(String medReminderName) {
		this.medReminderName = medReminderName;
	}
}
