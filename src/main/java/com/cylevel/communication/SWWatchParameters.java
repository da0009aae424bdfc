/*
 * Holds one watch's settings as nine private fields, each read and written only through its own
 * getter and setter, with no validation or call order. Unset fields keep Java defaults: a new
 * instance has a null name, zero in every int and false in both flags.
 */
package com.cylevel.communication;

public class SWWatchParameters
{

	private String watchName;
	private int sensitivity;
	private int	recordingSensitiity;
	/**
	 * Kept as an int rather than a boolean, so any integer is stored as given.
	 */
	private int	enablePOS;
	/**
	 * Durations have no unit or range check here; zero or negative values are stored unchanged.
	 */
	private int	expectedRecordingDuration;
	private boolean	enableSnooze;
	private boolean	disableWatchHelpButton;
	private int	snoozeDuration;
	private int	expectedSeizureDuration;
	
	public void setWatchName(String watchName) 
	{	this.watchName = watchName;	}
	public String getWatchName() 
	{	return watchName;	}	
	
	public int getSensitivity() 
	{	return sensitivity;	}
	public void setSensitivity(int sensitivity)
	{	this.sensitivity = sensitivity;	}

	/**
	 * The accessors keep the field's spelling recordingSensitiity, so callers must use that exact
	 * spelling.
	 */
	public int getRecordingSensitiity() 
	{	return recordingSensitiity;	}
	public void setRecordingSensitiity(int recordingSensitiity)
	{	this.recordingSensitiity = recordingSensitiity;	}

	public int getEnablePOS() 
	{	return enablePOS;	}
	public void setEnablePOS(int enablePOS)
	{	this.enablePOS = enablePOS;	}

	public int getExpectedRecordingDuration() 
	{	return expectedRecordingDuration;	}
	public void setExpectedRecordingDuration(int expectedRecordingDuration)
	{	this.expectedRecordingDuration = expectedRecordingDuration;	}

	public boolean isEnableSnooze() {  return this.enableSnooze;  }
	public void setEnableSnooze(boolean enableSnooze) {  this.enableSnooze = enableSnooze;  }
	public boolean isDisableWatchHelpButton() {  return this.disableWatchHelpButton;  }
	public void setDisableWatchHelpButton(boolean disableWatchHelpBtn) {  this.disableWatchHelpButton = disableWatchHelpBtn;  }

	public int getSnoozeDuration() {  return this.snoozeDuration;  }
	public void setSnoozeDuration(int snoozeDuration) {  this.snoozeDuration = snoozeDuration;  }
	
	public int getExpectedSeizureDuration() {  return this.expectedSeizureDuration;  }
	public void setExpectedSeizureDuration(int expectedSeizureDuration) {  this.expectedSeizureDuration = expectedSeizureDuration;  }	
	
}
