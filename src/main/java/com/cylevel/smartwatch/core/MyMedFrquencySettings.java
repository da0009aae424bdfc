package com.cylevel.smartwatch.core;

/**
 *This class is used for getter,setter of My medicine frequency
 *
 */
public class MyMedFrquencySettings {

	/*
	 * Defines hour of MyMedicine
	 */
	private int hour;

	/*
	 * Defines minute of MyMedicine
	 */
	private int minute;

	/*
	 * Defines AmPm of MyMedicine
	 */
	private int amPm;

	/*
	 * Defines dayOfWeek of MyMedicine
	 */
	private int dayOfWeek;

	/**
	 * getter method for the hour
	 * 
	 * @return
	 */
	public int getHour() {
		return hour;
	}

	/**
	 * setter method for the hour
	 * 
	 * @param hour
	 *            hour of MyMedicine
	 */
	public void setHour(int hour) {
		// None of the setters check ranges; any int is stored as given, and unset fields read as
		// 0.
		this.hour = hour;
	}

	/**
	 * getter method for the minutes
	 * 
	 * @return
	 */
	public int getMinute() {
		return minute;

	}

	/**
	 * setter method for the minute
	 * 
	 * @param minute
	 *            minute of MyMedicine
	 */
	public void setMinute(int minute) {
		this.minute = minute;
	}

	/**
	 * getter method for the amPm
	 * 
	 * @return
	 */
	public int getAmPm() {
		return amPm;
	}

	/**
	 * setter method for the amPm
	 * 
	 * @param amPm
	 *            amPm of MyMedicine
	 */
	public void setAmPm(int amPm) {
		// amPm is stored separately from hour, so hour and amPm must be read together to get the
		// time of day.
		this.amPm = amPm;
	}

	/**
	 * getter method for the dayOfWeek
	 * 
	 * @return
	 */
	public int getDayOfWeek() {
		return dayOfWeek;
	}

	/**
	 * setter method for the dayOfWeek
	 * 
	 * @param dayOfWeek
	 *            dayOfWeek of MyMedicine
	 */
	public void setDayOfWeek(int dayOfWeek) {
		this.dayOfWeek = dayOfWeek;
	}

}
