/*
 * Holds the watch and alert settings in memory and moves them to and from the app's
 * SharedPreferences, which it gets through Main. The setters only assign fields, and nothing is
 * stored until saveSettings writes every field except the firmware version and commits.
 * retreiveSettings overwrites those same fields from storage and uses defaults for missing keys.
 * factoryReset rewrites the stored keys to defaults without touching the fields, so a caller must
 * run retreiveSettings afterwards to see them. Integer settings are stored as decimal strings and
 * parsed back on read.
 */
package com.cylevel.smartwatch.core;

import android.content.SharedPreferences;
import android.media.RingtoneManager;

import com.cylevel.smartwatch.Main;
import com.cylevel.utilities.SWLog;

public class WatchNAlertSettings
{

	/**
	 * The four string fields stay null until they are set or loaded, and retreiveSettings also
	 * leaves name, hospital name and medical id null when their keys are absent.
	 */
	private String m_s_name = null;
	private String m_s_hospitalName = null;
	private String m_s_medicalId = null;
	private String m_s_watchFirmwareVersion = null;
	/**
	 * Sensitivity and alert duration start at 0 here. After a retreiveSettings call on an empty
	 * store, they take Main's Pebble defaults instead.
	 */
	private int m_i_sensitivity = 0;
	private int m_i_durationForAlerts = 0;
	/**
	 * The Boolean fields are wrappers, so a setter can store null. saveSettings then fails when it
	 * unboxes that null for putBoolean, logs the exception and skips the commit.
	 */
	private Boolean m_b_enableSnooze = false;
	private Boolean m_b_enableSnoozeSms = false;
	/**
	 * Snooze duration starts at 0 in memory, but the stored fallback read by retreiveSettings is
	 * 5.
	 */
	private int m_i_snoozeDuration = 0;
	private Boolean m_b_enableAudioRecording = false;
	/**
	 * 30 matches the fallback used by retreiveSettings and the value written by factoryReset, so a
	 * new instance and a freshly reset store agree on this one.
	 */
	private int m_i_audioRecordingDuration = 30;
	private Boolean m_b_enableAlarm = false;
	private Boolean m_b_callCanDisableAlarm = false;
	private String m_s_alarmRingtoneURI = null;
	/**
	 * The in-memory start value is true, while both the retreiveSettings fallback and factoryReset
	 * give false. A new instance that is never loaded therefore reports the emergency button as
	 * disabled.
	 */
	private Boolean m_b_disableEmergencyButton = true;
	private Boolean m_b_enableWatchLowBatterySms = false;
	private Boolean m_b_enableWatchDisconnectedMoreThan2MinSms = false;

	public WatchNAlertSettings()
	{
	}

	public String getName()
	{
		return m_s_name;
	}

	/**
	 * Like the other setters, it only assigns the field and does no validation. The value reaches
	 * storage only when saveSettings runs.
	 */
	public void setName(final String p_s_name)
	{
		try
		{
			m_s_name = p_s_name;
		}
		catch (final Exception p_e_exception)
		{
			SWLog.e("WatchNAlertSettings : setName : Exception->" + p_e_exception.getMessage());
		}
	}

	public String getHospitalName()
	{
		return m_s_hospitalName;
	}

	public void setHospitalName(final String p_s_hospitalName)
	{
		m_s_hospitalName = p_s_hospitalName;
	}

	public String getMedicalId()
	{
		return m_s_medicalId;
	}

	public void setMedicalId(final String p_s_medicalId)
	{
		try
		{
			m_s_medicalId = p_s_medicalId;
		}
		catch (final Exception p_e_exception)
		{
			SWLog.e("WatchNAlertSettings : setMedicalId : Exception->" + p_e_exception.getMessage());
		}
	}

	public String getWatchFirmwareVersion()
	{
		return m_s_watchFirmwareVersion;
	}

	/**
	 * The firmware version lives only in memory. Neither saveSettings nor retreiveSettings touches
	 * it, so it is lost with the instance.
	 */
	public void setWatchFirmwareVersion(final String p_s_watchFirmwareVersion)
	{
		try
		{
			m_s_watchFirmwareVersion = p_s_watchFirmwareVersion;
		}
		catch (final Exception p_e_exception)
		{
			SWLog.e("WatchNAlertSettings : setWatchFirmwareVersion : Exception->" + p_e_exception.getMessage());
		}
	}

	public int getSensitivity()
	{
		return m_i_sensitivity;
	}

	/**
	 * Any int is accepted with no range check, and it is persisted as its decimal string, for
	 * example 7 as "7".
	 */
	public void setSensitivity(final int p_i_sensitivity)
	{
		try
		{
			m_i_sensitivity = p_i_sensitivity;
		}
		catch (final Exception p_e_exception)
		{
			SWLog.e("WatchNAlertSettings : setSensitivity : Exception->" + p_e_exception.getMessage());
		}
	}

	public int getDurationForAlerts()
	{
		return m_i_durationForAlerts;
	}

	public void setDurationForAlerts(final int p_i_durationForAlerts)
	{
		try
		{
			m_i_durationForAlerts = p_i_durationForAlerts;
		}
		catch (final Exception p_e_exception)
		{
			SWLog.e("WatchNAlertSettings : setDurationForAlerts : Exception->" + p_e_exception.getMessage());
		}
	}

	/**
	 * Returns the wrapper itself, which can be null if setEnableSnooze was given null.
	 */
	public Boolean isSnoozeEnabled()
	{
		return m_b_enableSnooze;
	}

	public void setEnableSnooze(Boolean p_b_enableSnooze)
	{
		try
		{
			m_b_enableSnooze = p_b_enableSnooze;
		}
		catch (final Exception p_e_exception)
		{
			SWLog.e("WatchNAlertSettings : setEnableSnooze : Exception->" + p_e_exception.getMessage());
		}
	}

	public Boolean isSnoozeSmsEnabled()
	{
		return m_b_enableSnoozeSms;
	}

	public void setEnableSnoozeSms(Boolean p_b_enableSnoozeSms)
	{
		try
		{
			m_b_enableSnoozeSms = p_b_enableSnoozeSms;
		}
		catch (final Exception p_e_exception)
		{
			SWLog.e("WatchNAlertSettings : setEnableSnoozeSms : Exception->" + p_e_exception.getMessage());
		}
	}

	public int getSnoozeDuration()
	{
		return m_i_snoozeDuration;
	}

	public void setSnoozeDuration(final int p_i_snoozeDuration)
	{
		try
		{
			m_i_snoozeDuration = p_i_snoozeDuration;
		}
		catch (final Exception p_e_exception)
		{
			SWLog.e("WatchNAlertSettings : setSnoozeDuration : Exception->" + p_e_exception.getMessage());
		}
	}

	public Boolean isAudioRecordingEnabled()
	{
		return m_b_enableAudioRecording;
	}

	public void setEnableAudioRecording(Boolean p_b_enableAudioRecording)
	{
		try
		{
			m_b_enableAudioRecording = p_b_enableAudioRecording;
		}
		catch (final Exception p_e_exception)
		{
			SWLog.e("WatchNAlertSettings : setEnableAudioRecording : Exception->" + p_e_exception.getMessage());
		}
	}

	public int getAudioRecordingDuration()
	{
		return m_i_audioRecordingDuration;
	}

	public void setAudioRecordingDuration(final int p_i_audioRecordingDuration)
	{
		m_i_audioRecordingDuration = p_i_audioRecordingDuration;
	}

	public Boolean isAlarmEnabled()
	{
		return m_b_enableAlarm;
	}

	public void setEnableAlarm(Boolean p_b_enableAlarm)
	{
		try
		{
			m_b_enableAlarm = p_b_enableAlarm;
		}
		catch (final Exception p_e_exception)
		{
			SWLog.e("WatchNAlertSettings : setEnableAlarm : Exception->" + p_e_exception.getMessage());
		}
	}

	public Boolean callCanDisableAlarm()
	{
		return m_b_callCanDisableAlarm;
	}

	public void setCallCanDisableAlarm(Boolean p_b_callCanDisableAlarm)
	{
		try
		{
			m_b_callCanDisableAlarm = p_b_callCanDisableAlarm;
		}
		catch (final Exception p_e_exception)
		{
			SWLog.e("WatchNAlertSettings : setCallCanDisableAlarm : Exception->" + p_e_exception.getMessage());
		}
	}

	public String getAlarmRingtoneURI()
	{
		return m_s_alarmRingtoneURI;
	}

	public void setAlarmRingtoneURIStr(String p_s_alarmRingtoneURI)
	{
		try
		{
			m_s_alarmRingtoneURI = p_s_alarmRingtoneURI;
		}
		catch (final Exception p_e_exception)
		{
			SWLog.e("WatchNAlertSettings : setAlarmRingtoneURI : Exception->" + p_e_exception.getMessage());
		}
	}

	public Boolean isEmergencyButtonDisabled()
	{
		return m_b_disableEmergencyButton;
	}

	public void setDisableEmergencyButton(Boolean p_b_disableEmergencyButton)
	{
		try
		{
			m_b_disableEmergencyButton = p_b_disableEmergencyButton;
		}
		catch (final Exception p_e_exception)
		{
			SWLog.e("WatchNAlertSettings : setDisableEmergencyButton : Exception->" + p_e_exception.getMessage());
		}
	}

	public Boolean isWatchLowBatterySmsEnabled()
	{
		return m_b_enableWatchLowBatterySms;
	}

	public void setEnableWatchLowBatterySms(Boolean p_b_enableWatchLowBatterySms)
	{
		try
		{
			m_b_enableWatchLowBatterySms = p_b_enableWatchLowBatterySms;
		}
		catch (final Exception p_e_exception)
		{
			SWLog.e("WatchNAlertSettings : setEnableWatchLowBatterySms : Exception->" + p_e_exception.getMessage());
		}
	}

	public Boolean isWatchDisconnectedMoreThan2MinSmsEnabled()
	{
		return m_b_enableWatchDisconnectedMoreThan2MinSms;
	}

	public void setEnableWatchDisconnectedMoreThan2MinSms(Boolean p_b_enableWatchDisconnectedMoreThan2MinSms)
	{
		try
		{
			m_b_enableWatchDisconnectedMoreThan2MinSms = p_b_enableWatchDisconnectedMoreThan2MinSms;
		}
		catch (final Exception p_e_exception)
		{
			SWLog.e("WatchNAlertSettings : setEnableWatchDisconnectedMoreThan2MinSms : Exception->" + p_e_exception.getMessage());
		}
	}

	public void saveSettings()
	{
		try
		{
			// Puts are buffered in the editor until the commit at the end, so the keys are written
			// together.
			final SharedPreferences.Editor settingsEditor = Main.getEditor();
			settingsEditor.putString("SHARED_PREFERENCES_WATCHNALERT_NAME", m_s_name);
			settingsEditor.putString("SHARED_PREFERENCES_WATCHNALERT_HOSPITAL_NAME", m_s_hospitalName);
			settingsEditor.putString("SHARED_PREFERENCES_WATCHNALERT_MEDICALID", m_s_medicalId);
			// The integer settings are written with putString, not putInt, because
			// retreiveSettings reads them with getString and Integer.parseInt. The two methods
			// must keep the same type for each key.
			settingsEditor.putString("SHARED_PREFERENCES_WATCHNALERT_SENSITIVITY", String.valueOf(m_i_sensitivity));
			settingsEditor.putString("SHARED_PREFERENCES_WATCHNALERT_DURATION_FOR_ALERTS", String.valueOf(m_i_durationForAlerts));
			// putBoolean takes a primitive, so each Boolean field is auto-unboxed here.
			settingsEditor.putBoolean("SHARED_PREFERENCES_WATCHNALERT_ENABLE_SNOOZE", m_b_enableSnooze);
			settingsEditor.putBoolean("SHARED_PREFERENCES_WATCHNALERT_ENABLE_SNOOZE_SMS", m_b_enableSnoozeSms);
			settingsEditor.putString("SHARED_PREFERENCES_WATCHNALERT_SNOOZE_DURATION", String.valueOf(m_i_snoozeDuration));
			settingsEditor.putBoolean("SHARED_PREFERENCES_WATCHNALERT_ENABLE_AUDIO_RECORDING", m_b_enableAudioRecording);
			settingsEditor
					.putString("SHARED_PREFERENCES_WATCHNALERT_AUDIO_RECORDING_DURATION", String.valueOf(m_i_audioRecordingDuration));
			settingsEditor.putBoolean("SHARED_PREFERENCES_WATCHNALERT_ENABLE_ALARM", m_b_enableAlarm);
			settingsEditor.putBoolean("SHARED_PREFERENCES_WATCHNALERT_CALL_CAN_DISABLE_ALARM", m_b_callCanDisableAlarm);
			settingsEditor.putString("SHARED_PREFERENCES_WATCHNALERT_ALARM_RINGTONE_URI", m_s_alarmRingtoneURI);
			settingsEditor.putBoolean("SHARED_PREFERENCES_WATCHNALERT_DISABLE_EMERGENCY_BUTTON", m_b_disableEmergencyButton);
			settingsEditor.putBoolean("SHARED_PREFERENCES_WATCHNALERT_ENABLE_WATCH_LOW_BATTERY_SMS", m_b_enableWatchLowBatterySms);
			settingsEditor.putBoolean("SHARED_PREFERENCES_WATCHNALERT_ENABLE_WATCH_DISCONNECTED_FOR_MORE_THAN_2_MIN_SMS", m_b_enableWatchDisconnectedMoreThan2MinSms);
			// commit writes the batch synchronously. An exception in any earlier put jumps to the
			// catch, so this commit is skipped.
			settingsEditor.commit();
		}
		catch (final Exception p_e_exception)
		{
			SWLog.e("WatchNAlertSettings : saveSettings : Exception->" + p_e_exception.getMessage());
		}
	}

	public void retreiveSettings()
	{
		try
		{
			// The fields are assigned one by one in the order below. If an exception occurs, the
			// fields before the failing read already hold stored values, while the ones after it
			// keep their old values.
			final SharedPreferences settingsSharedPreferences = Main.getSharedPreferences();
			m_s_name = settingsSharedPreferences.getString("SHARED_PREFERENCES_WATCHNALERT_NAME", null);
			m_s_hospitalName = settingsSharedPreferences.getString("SHARED_PREFERENCES_WATCHNALERT_HOSPITAL_NAME", null);
			m_s_medicalId = settingsSharedPreferences.getString("SHARED_PREFERENCES_WATCHNALERT_MEDICALID", null);
			// A missing key falls back to Main's default as a string, which is then parsed. A
			// stored non-numeric string throws NumberFormatException. For example, "abc" under the
			// sensitivity key updates only name, hospital name and medical id before the catch
			// logs it.
			m_i_sensitivity = Integer.parseInt((settingsSharedPreferences.getString("SHARED_PREFERENCES_WATCHNALERT_SENSITIVITY", "" + Main.DEFAULT_SENSITIVITY_FOR_PEBBLE)));
			m_i_durationForAlerts = Integer.parseInt((settingsSharedPreferences.getString("SHARED_PREFERENCES_WATCHNALERT_DURATION_FOR_ALERTS", ""
					+ Main.DEFAULT_DURATION_FOR_PEBBLE)));
			m_b_enableSnooze = settingsSharedPreferences.getBoolean("SHARED_PREFERENCES_WATCHNALERT_ENABLE_SNOOZE", false);
			m_b_enableSnoozeSms = settingsSharedPreferences.getBoolean("SHARED_PREFERENCES_WATCHNALERT_ENABLE_SNOOZE_SMS", false);
			// The fallback "5" applies only when the key is absent, and it matches what
			// factoryReset writes.
			m_i_snoozeDuration = Integer.parseInt((settingsSharedPreferences.getString("SHARED_PREFERENCES_WATCHNALERT_SNOOZE_DURATION", "5")));
			m_b_enableAudioRecording = settingsSharedPreferences.getBoolean("SHARED_PREFERENCES_WATCHNALERT_ENABLE_AUDIO_RECORDING", false);
			// The fallback "30" matches the field's initial value and the value factoryReset
			// writes.
			m_i_audioRecordingDuration = Integer
					.parseInt((settingsSharedPreferences.getString("SHARED_PREFERENCES_WATCHNALERT_AUDIO_RECORDING_DURATION", "30")));
			m_b_enableAlarm = settingsSharedPreferences.getBoolean("SHARED_PREFERENCES_WATCHNALERT_ENABLE_ALARM", false);
			m_b_callCanDisableAlarm = settingsSharedPreferences.getBoolean("SHARED_PREFERENCES_WATCHNALERT_CALL_CAN_DISABLE_ALARM", false);
			// Java evaluates the RingtoneManager default URI on every call, even when the key
			// exists. The phone's default ringtone URI, turned into a string, serves as the
			// fallback.
			m_s_alarmRingtoneURI = settingsSharedPreferences.getString("SHARED_PREFERENCES_WATCHNALERT_ALARM_RINGTONE_URI", RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE).toString());
			// The missing-key fallback is false, unlike the field's initial true.
			m_b_disableEmergencyButton = settingsSharedPreferences.getBoolean("SHARED_PREFERENCES_WATCHNALERT_DISABLE_EMERGENCY_BUTTON", false);
			m_b_enableWatchLowBatterySms = settingsSharedPreferences.getBoolean("SHARED_PREFERENCES_WATCHNALERT_ENABLE_WATCH_LOW_BATTERY_SMS", false);
			m_b_enableWatchDisconnectedMoreThan2MinSms = settingsSharedPreferences.getBoolean("SHARED_PREFERENCES_WATCHNALERT_ENABLE_WATCH_DISCONNECTED_FOR_MORE_THAN_2_MIN_SMS", false);
		}
		catch (final Exception p_e_exception)
		{
			SWLog.e("WatchNAlertSettings : retreiveSettings : Exception->" + p_e_exception.getMessage());
		}
	}

	/**
	 * Rewrites the stored defaults only. The fields of this object keep their current values until
	 * retreiveSettings is called. The hospital name and the audio recording duration keys are reset
	 * here as well.
	 */
	public void factoryReset()
	{
		try
		{
			final SharedPreferences.Editor settingsEditor = Main.getEditor();
			// In SharedPreferences, putString with null is equivalent to removing the key. After a
			// reset, retreiveSettings therefore returns null for name, hospital name and medical
			// id.
			settingsEditor.putString("SHARED_PREFERENCES_WATCHNALERT_NAME", null);
			settingsEditor.putString("SHARED_PREFERENCES_WATCHNALERT_HOSPITAL_NAME", null);
			settingsEditor.putString("SHARED_PREFERENCES_WATCHNALERT_MEDICALID", null);
			// These values are the same as the missing-key fallbacks in retreiveSettings, so a
			// reset store and a never-written store load identically.
			settingsEditor.putString("SHARED_PREFERENCES_WATCHNALERT_SENSITIVITY", "" + Main.DEFAULT_SENSITIVITY_FOR_PEBBLE);
			settingsEditor.putString("SHARED_PREFERENCES_WATCHNALERT_DURATION_FOR_ALERTS", "" + Main.DEFAULT_DURATION_FOR_PEBBLE);
			settingsEditor.putBoolean("SHARED_PREFERENCES_WATCHNALERT_ENABLE_SNOOZE", false);
			settingsEditor.putBoolean("SHARED_PREFERENCES_WATCHNALERT_ENABLE_SNOOZE_SMS", false);
			settingsEditor.putString("SHARED_PREFERENCES_WATCHNALERT_SNOOZE_DURATION", "5");
			settingsEditor.putBoolean("SHARED_PREFERENCES_WATCHNALERT_ENABLE_AUDIO_RECORDING", false);
			settingsEditor.putString("SHARED_PREFERENCES_WATCHNALERT_AUDIO_RECORDING_DURATION", "30");
			settingsEditor.putBoolean("SHARED_PREFERENCES_WATCHNALERT_ENABLE_ALARM", false);
			settingsEditor.putBoolean("SHARED_PREFERENCES_WATCHNALERT_CALL_CAN_DISABLE_ALARM", false);
			// The default ringtone URI is written explicitly rather than removed, so later reads
			// get a concrete string.
			settingsEditor.putString("SHARED_PREFERENCES_WATCHNALERT_ALARM_RINGTONE_URI", RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE).toString());
			settingsEditor.putBoolean("SHARED_PREFERENCES_WATCHNALERT_DISABLE_EMERGENCY_BUTTON", false);
			settingsEditor.putBoolean("SHARED_PREFERENCES_WATCHNALERT_ENABLE_WATCH_LOW_BATTERY_SMS", false);
			settingsEditor.putBoolean("SHARED_PREFERENCES_WATCHNALERT_ENABLE_WATCH_DISCONNECTED_FOR_MORE_THAN_2_MIN_SMS", false);
			// The reset becomes visible to retreiveSettings only after this commit succeeds. An
			// exception in an earlier put skips the commit.
			settingsEditor.commit();
		}
		catch (final Exception p_e_exception)
		{
			SWLog.e("WatchNAlertSettings : factoryReset : Exception->" + p_e_exception.getMessage());
		}
	}
}
