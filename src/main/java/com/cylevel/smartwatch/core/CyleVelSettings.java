package com.cylevel.smartwatch.core;

import android.content.SharedPreferences;

import com.cylevel.smartwatch.Main;
import com.cylevel.utilities.SWLog;

/**
 * Represents all settings of the app
 * 
 */
public class CyleVelSettings {
	

	/*
	 * created member variables for initializing the content settings for
	 * various contacts
	 */
	private ContactSettings m_u_contactSettings[] = null;

	/*
	 * created member variables for initializing the my medicine settings
	 */
	private MyMedSettings m_u_myMedSettings[] = null;

	/*
	 * created member variable for initializing the watch and alert settings
	 */
	private WatchNAlertSettings m_u_watchNAlertSettings = null;

	/*
	 * variable definition to store the information about the contacts entered
	 * in the settings screen
	 */
	private int m_i_enteredContactsCount = 0;

	/*
	 * variable definition to store the information about the mymed entered in
	 * the settings screen
	 */
	private int m_i_enteredMyMedCount = 0;

	/*
	 * Defines duration condition
	 */
	private int m_i_durationForMed = MyMedSettings.MYMED_DEFAULT_DURATION;

	/**
	 * Constructor to initialize the member variables
	 */
	public CyleVelSettings() {

		// Every slot up to the maximum is filled, so index access below the maximum never meets
		// null, whatever the entered counts. If a step throws, the fields after it stay null.
		try {

			int i = 0;

			m_u_contactSettings = new ContactSettings[Main.MAX_CONTACT_NUMBERS];

			for (i = 0; i < Main.MAX_CONTACT_NUMBERS; i++) {
				m_u_contactSettings[i] = new ContactSettings();
			}

			m_u_myMedSettings = new MyMedSettings[Main.MAX_MY_MEDS];

			for (i = 0; i < Main.MAX_MY_MEDS; i++) {
				m_u_myMedSettings[i] = new MyMedSettings();
			}

			m_u_watchNAlertSettings = new WatchNAlertSettings();

		} catch (Exception e) {
			SWLog.e("CyleVelSettings : Constructor : Exception->"
					+ e.getMessage());
		}
	}

	/**
	 * API used to get the contact settings
	 * 
	 * @return the contact settings
	 */
	public ContactSettings[] getContactSettings() {
		return m_u_contactSettings;
	}

	/**
	 * API used to get my medicine
	 * 
	 * @return get the my medicine
	 */
	public MyMedSettings[] getMyMedSettings() {
		return m_u_myMedSettings;
	}

	/**
	 * API used to get the watch and alert settings
	 * 
	 * @return the watch and alert settings
	 */
	public WatchNAlertSettings getWatchNAlertSettings() {
		return m_u_watchNAlertSettings;
	}

	/**
	 * API used to get the number of contacts that were entered by the user in
	 * the settings screen
	 * 
	 * @return return the number of contact entered by the user
	 */
	public int getEnteredContactCount() {

		int count = 0;

		try {

			// The entered count is independent of the array size, which is always
			// Main.MAX_CONTACT_NUMBERS.
			count = m_i_enteredContactsCount;

		} catch (Exception e) {
			SWLog.e("CyleVelSettings : getEnteredContactCount : Exception->"
					+ e.getMessage());
		}

		return count;
	}

	/**
	 * API used to initialize the number of contacts entered by the user on the
	 * settings screen
	 * 
	 * @param count
	 */
	public void setEnteredContactCount(int count) {

		try {

			// Must not exceed Main.MAX_CONTACT_NUMBERS, because saveSettings indexes the array up
			// to this count.
			m_i_enteredContactsCount = count;

		} catch (Exception e) {
			SWLog.e("CyleVelSettings : setEnteredContactCount : Exception->"
					+ e.getMessage());
		}
	}

	/**
	 * API used to get the number of my medicine that were entered by the user
	 * 
	 * @return return the number of mymed entered by the user
	 */
	public int getEnteredMyMedCount() {

		int count = 0;

		try {

			SWLog.i("CyleVelSettings : setEnteredMyMedCount : count->"
					+ m_i_enteredMyMedCount);
			count = m_i_enteredMyMedCount;

		} catch (Exception e) {
			SWLog.e("CyleVelSettings : getEnteredMyMedCount : Exception->"
					+ e.getMessage());
		}

		return count;
	}

	/**
	 * API used to initialize the number of mymed entered by the user
	 * 
	 * @param count
	 *            no of counter
	 */
	public void setEnteredMyMedCount(int count) {

		try {
			SWLog.i("CyleVelSettings : setEnteredMyMedCount : prev count->"
					+ m_i_enteredMyMedCount + ", new count->" + count);
			// Must not exceed Main.MAX_MY_MEDS, because saveSettings indexes the array up to this
			// count.
			m_i_enteredMyMedCount = count;

		} catch (Exception e) {
			SWLog.e("CyleVelSettings : setEnteredMyMedCount : Exception->"
					+ e.getMessage());
		}

	}

	/**
	 * API used to get the duration of mymed Condition
	 * 
	 * @return Returns the duration of duration condition
	 */
	public int getDurationForMed() {
		return m_i_durationForMed;
	}

	/**
	 * API used to set the duration condition
	 * 
	 * @param duration
	 *            duration condition
	 */
	public void setDurationForMed(int duration) {
		m_i_durationForMed = duration;
	}

	/**
	 * API used to save the settings
	 */
	public void saveSettings() {

		try {

			SharedPreferences.Editor shrdprf_edt = Main.getEditor();

			// Counts and duration are committed before the per-entry saves, so they stay stored
			// even if a later entry save throws.
			shrdprf_edt
					.putInt("SHARED_PREF_ADDITIONALCONTACT_RECORDS_COUNT",
							m_i_enteredContactsCount);
			shrdprf_edt.putInt(
					"SHARED_PREFERENCES_MYMED_ENTERED_COUNT",
					m_i_enteredMyMedCount);
			shrdprf_edt.putInt("SHARED_PREFERENCES_MYMED_DURATION",
					m_i_durationForMed);

			shrdprf_edt.commit();

			int i = 0;

			// Only the first entered-count slots are written. For example, with a count of 2,
			// slots 2 and above keep whatever was stored before.
			for (i = 0; i < m_i_enteredContactsCount; i++) {

				m_u_contactSettings[i].saveSettings(i);

			}

			for (i = 0; i < m_i_enteredMyMedCount; i++) {

				m_u_myMedSettings[i].saveSettings(i);
			}

			m_u_watchNAlertSettings.saveSettings();

		} catch (Exception e) {
			SWLog.e("CyleVelSettings : saveSettings : Exception->"
					+ e.getMessage());
		}
	}

	/**
	 * API used to retrieve the settings
	 */
	public void retreiveSettings() {

		try {

			SharedPreferences shrdprf = Main.getSharedPreferences();

			// Missing keys give 0 entries and the default duration, as on a first launch.
			m_i_enteredMyMedCount = shrdprf.getInt(
					"SHARED_PREFERENCES_MYMED_ENTERED_COUNT", 0);
			m_i_enteredContactsCount = shrdprf.getInt(
					"SHARED_PREF_ADDITIONALCONTACT_RECORDS_COUNT", 0);
			m_i_durationForMed = shrdprf.getInt(
					"SHARED_PREFERENCES_MYMED_DURATION",
					MyMedSettings.MYMED_DEFAULT_DURATION);

			int i = 0;

			// Every slot up to the maximum is loaded, not only the entered ones, so unused slots
			// still get their stored values.
			for (i = 0; i < Main.MAX_CONTACT_NUMBERS; i++) {

				m_u_contactSettings[i].retreiveSettings(i);

			}

			for (i = 0; i < Main.MAX_MY_MEDS; i++) {

				m_u_myMedSettings[i].retreiveSettings(i);

			}

			m_u_watchNAlertSettings.retreiveSettings();

			// Runs only if nothing earlier in this method threw.
			Main.retrieveSubscriptionTypeFromMemory();

		} catch (Exception e) {
			SWLog.e("CyleVelSettings : retreiveSettings : Exception->"
					+ e.getMessage());
		}
	}

	/**
	 * API used to reset all settings to their factory defaults
	 */
	public void factoryReset() {
		try {
			SharedPreferences.Editor shrdprf_edt = Main.getEditor();
			// Only stored values change here. The in-memory counts and duration keep their current
			// values.
			shrdprf_edt.putInt(
					"SHARED_PREFERENCES_MYMED_ENTERED_COUNT", 0);
			shrdprf_edt.putInt(
					"SHARED_PREF_ADDITIONALCONTACT_RECORDS_COUNT", 0);
			shrdprf_edt.putInt("SHARED_PREFERENCES_MYMED_DURATION",
					MyMedSettings.MYMED_DEFAULT_DURATION);
			shrdprf_edt.commit();
			int i = 0;
			// Every slot is reset, not only the entered ones.
			for (i = 0; i < Main.MAX_CONTACT_NUMBERS; i++) {
				m_u_contactSettings[i].factoryReset(i);
			}
			for (i = 0; i < Main.MAX_MY_MEDS; i++) {
				m_u_myMedSettings[i].factoryReset(i);
			}
			m_u_watchNAlertSettings.factoryReset();
		} catch (Exception e) {
			SWLog.e("CyleVelSettings : factoryReset : Exception->"
					+ e.getMessage());
		}
	}
}
