/*
 * Holds the data of one watch event as plain fields with getters and setters: watch identity and
 * name, event ID and type, version, record count, sensitivity, durations, x, y and z sample
 * arrays, summary values and a reminder name. No field is validated or derived, and nothing here
 * fills the object.
 */
package com.cylevel.communication;

public class SWEvent 
{
    private String watchID;
    private String watchName;
    private int  eventID;
    private int  eventType;  
    private String  version;
    private long   recordCount;
    private int  sensitivity;
    private int  duration;
    private long totalDuration;
    /**
     * The array setters store the reference they are given, so later changes to the caller's array
     * show up through the getters.
     */
    private int[]  xVal;
    private int[]  yVal;
    private int[]  zVal;
    private int[]  summaryDataVal;
    private String medReminderName;

    public String getWatchID() {
        return watchID;
    }

    public void setWatchID(String watchID) {
        this.watchID = watchID;
    }

    public String getWatchName() {
        return watchName;
    }

    public void setWatchName(String watchName) {
        this.watchName = watchName;
    }

    public int getEventID() {
        return eventID;
    }

    public void setEventID(int eventID) {
        this.eventID = eventID;
    }

    public int getEventType() {
        return eventType;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public long getRecordCount() {
        return recordCount;
    }

    public void setRecordCount(long recordCount) {
        this.recordCount = recordCount;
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

    public int[] getxVal() {
        return xVal;
    }

    public void setxVal(int[] xVal) {
        this.xVal = xVal;
    }

    public int[] getyVal() {
        return yVal;
    }

    public void setyVal(int[] yVal) {
        this.yVal = yVal;
    }

    public int[] getzVal() {
        return zVal;
    }

    public void setzVal(int[] zVal) {
        this.zVal = zVal;
    }

    public int[] getSummaryDataVal() {
        return summaryDataVal;
    }

    public void setSummaryDataVal(int[] summaryDataVal) {
        this.summaryDataVal = summaryDataVal;
    }    

    public String getMedReminderName() {
        return medReminderName;
    }

    public void setMedReminderName(String medReminderName) {
        this.medReminderName = medReminderName;
    }

    /**
     * Delegates to Object's toString, so the result is the class name and hash code, not any of
     * the event's field values.
     */
    @Override
    public String toString() {
        return super.toString();
    }
}
