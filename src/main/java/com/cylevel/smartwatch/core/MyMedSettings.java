/*
 * Holds one medication's reminder, schedule, refill and note settings in memory, and copies them
 * to and from the app's shared preferences. Every key ends in the caller's numeric id, so several
 * medications can be stored side by side. saveSettings writes all fields and commits.
 * retreiveSettings reads them back, rebuilding Calendars, enum values, the frequency array and the
 * note list. factoryReset overwrites one id's stored values with empty defaults. Calendars are
 * flattened into slash, underscore and colon strings on save and parsed back on retrieve, so those
 * two methods must keep the same key names and text layout.
 */
package com.cylevel.smartwatch.core;

import android.content.SharedPreferences;

import com.cylevel.smartwatch.Main;
import com.cylevel.smartwatch.guiengine.mymeds.FrequencyPeriod;
import com.cylevel.smartwatch.guiengine.mymeds.MedicationType;
import com.cylevel.smartwatch.guiengine.mymeds.ReminderIntervalType;
import com.cylevel.smartwatch.guiengine.mymeds.StatusType;
import com.cylevel.utilities.SWLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Plain mutable state with no locking. Getters hand out the stored Calendar, array and list
 * references themselves, so a caller that changes a returned Calendar or array element changes
 * this object's state and what the next saveSettings writes.
 */
public class MyMedSettings {

	public static int MYMED_DEFAULT_DURATION = 24;

	/**
	 * Time the dose reminder text was last sent. It is saved only to the minute, and
	 * retreiveSettings restores it with seconds and milliseconds set to zero.
	 */
	private Calendar medTakeSMSSentDate = null;
	/**
	 * Time the refill reminder text was last sent. It is stored and restored with the same
	 * minute-precision layout as medTakeSMSSentDate.
	 */
	private Calendar medRefillSMSSentDate = null;

	private String medName = null;
	private MedicationType medForm = null;
	private int medQuantity;
	private String dosingInstructions = null;
	private ReminderIntervalType doseReminderType = null;
	/**
	 * Amount per dose, kept as a float. It is written with putFloat and read back as 0 when the
	 * key is absent.
	 */
	private float doseReminderTake = 0;
	private FrequencyPeriod frequencyPeriod;
	/**
	 * One entry per scheduled time. saveSettings writes the array length plus four ints per entry.
	 * After retreiveSettings gets past its frequency step, this is a new array that may be empty
	 * but is not null.
	 */
	private MyMedFrquencySettings frquencySettings[];
	/**
	 * Hour and minute used by interval or schedule reminders. Both are saved as plain ints and
	 * read back as 0 when missing.
	 */
	private int intervalScheduleTimeHour;
	private int intervalScheduleTimeMinute;
	/**
	 * Only the day is saved. retreiveSettings restores the start date at 00:00:00.000.
	 */
	private Calendar startDate = null;
	/**
	 * Only the day is saved. retreiveSettings restores the end date at 23:59:59.999, so a check
	 * "time is not after endDate" covers the whole final day.
	 */
	private Calendar endDate = null;
	/**
	 * Saved and read independently of endDate; nothing in this class reconciles the two values.
	 */
	private boolean neverEnd = false;
	private StatusType medStatus = null;
	private boolean isRefillAlertEnabled = false;
	private String prescriptionNumber = null;
	/**
	 * Only the day is saved; retreiveSettings restores it at midnight.
	 */
	private Calendar lastFillDate = null;
	/**
	 * Kept only in memory. saveSettings, retreiveSettings and factoryReset use no key for it.
	 */
	private Calendar expectedNextRefillDate = null;
	private int refillsPermitted = 0;
	private int refillAlert = 0;
	private int noOfRefillsDone = 0;
	private String pharmacy = null;
	private String prescribingDoctor = null;
	/**
	 * Created in the constructor. saveSettings and retreiveSettings call size, get and clear on it
	 * directly, so it must not be set to null.
	 */
	public ArrayList<Comments> commentsList;

	/**
	 * Non-static inner class, so each instance belongs to an enclosing MyMedSettings. That is why
	 * retreiveSettings can create one with a plain new Comments(). The note date is kept as text,
	 * not as a Date.
	 */
	public class Comments implements Comparable<Comments> {

		/**
		 * Must use the "MM/dd/yyyy h:mm:ss a" layout for compareTo to order it. It must not
		 * contain a comma, because saveSettings joins all note dates with commas.
		 */
		String date = null;
		String text = null;

		public void setDate(String commentDate) {
			date = commentDate;
		}

		public void setText(String commentText) {
			text = commentText;
		}

		public String getDate() {
			return date;
		}

		public String getText() {
			return text;
		}

		@Override
		public int compareTo(Comments another) {
			// The pattern uses a 12-hour hour with an AM/PM marker. Under Locale.US the text must
			// therefore carry AM or PM in English for parsing to succeed.
			SimpleDateFormat mysdf = new SimpleDateFormat("MM/dd/yyyy h:mm:ss a", Locale.US);
			int result = 0;
			try {
				Date date1 = mysdf.parse(date);
				Date date2 = mysdf.parse(another.date);
				result = date1.compareTo(date2);

			} catch (Exception e) {
				SWLog.e("MyMedSettings: compareTo : Exception->" + e.getMessage());
			}
			return result;
		}

	}

	/**
	 * Only the note list is created here. Every other field starts as null, 0 or false until
	 * setters or retreiveSettings fill it.
	 */
	public MyMedSettings() {
		try {

			commentsList = new ArrayList<Comments>();

		} catch (Exception e) {
			SWLog.e("MyMedSettings : Constructor : Exception->" + e.getMessage());
		}
	}

	public Calendar getMedTakeSMSSentDate() {
		return medTakeSMSSentDate;
	}

	/**
	 * Keeps the caller's Calendar reference rather than a copy, as do the other Calendar setters.
	 */
	public void setMedTakeSMSSentDate(Calendar medTakeSMSSentDate) {
		try {
			this.medTakeSMSSentDate = medTakeSMSSentDate;

		} catch (Exception e) {
			SWLog.e("MyMedSettings : setMedTakeSMSSentDate : Exception->" + e.getMessage());
		}
	}

	public Calendar getMedRefillSMSSentDate() {
		return medRefillSMSSentDate;
	}

	public void setMedRefillSMSSentDate(Calendar medRefillSMSSentDate) {
		try {
			this.medRefillSMSSentDate = medRefillSMSSentDate;

		} catch (Exception e) {
			SWLog.e("MyMedSettings : setMedRefillSMSSentDate : Exception->" + e.getMessage());
		}
	}

	public String getMedName() {
		return medName;
	}

	public void setMedName(String medName) {
		this.medName = medName;
	}

	public MedicationType getMedForm() {
		return medForm;
	}

	public void setMedForm(MedicationType form) {
		medForm = form;
	}

	public int getMedQuantity() {
		return medQuantity;
	}

	public void setMedQuantity(int medQuantity) {
		this.medQuantity = medQuantity;
	}

	public String getDosingInstructions() {
		return dosingInstructions;
	}

	public void setDosingInstructions(String dosingInstructions) {
		this.dosingInstructions = dosingInstructions;
	}

	public ReminderIntervalType getDoseReminderType() {
		return doseReminderType;
	}

	public void setDoseReminderType(ReminderIntervalType doseReminderType) {
		this.doseReminderType = doseReminderType;
	}

	public float getDoseReminderTake() {
		return doseReminderTake;
	}

	public void setDoseReminderTake(float take) {
		doseReminderTake = take;
	}

	public FrequencyPeriod getFrequencyPeriod() {
		return frequencyPeriod;
	}

	public void setFrequencyPeriod(FrequencyPeriod period) {
		try {
			frequencyPeriod = period;

		} catch (Exception e) {
			SWLog.e("MyMedSettings : setFrequencyPeriod : Exception->" + e.getMessage());
		}
	}

	public MyMedFrquencySettings[] getFrequencySettings() {
		return frquencySettings;
	}

	/**
	 * Stores the caller's array itself. Every element must be non-null by the time saveSettings
	 * runs, because it calls four getters on each one.
	 */
	public void setFrequencySettings(MyMedFrquencySettings settings[]) {
		try {
			frquencySettings = settings;

		} catch (Exception e) {
			SWLog.e("MyMedSettings : setFrequencySettings : Exception->" + e.getMessage());
		}
	}

	public int getIntervalScheduleTimeHour() {
		return intervalScheduleTimeHour;
	}

	public void setIntervalScheduleTimeHour(int hour) {
		try {
			intervalScheduleTimeHour = hour;

		} catch (Exception e) {
			SWLog.e("MyMedSettings : setIntervalScheduleTimeHour : Exception->" + e.getMessage());
		}
	}

	public int getIntervalScheduleTimeMinute() {
		return intervalScheduleTimeMinute;
	}

	public void setIntervalScheduleTimeMinute(int minute) {
		try {
			intervalScheduleTimeMinute = minute;

		} catch (Exception e) {
			SWLog.e("MyMedSettings : setIntervalScheduleTimeMinute : Exception->" + e.getMessage());
		}
	}

	public Calendar getStartDate() {
		return startDate;
	}

	public void setStartDate(Calendar date) {
		try {
			startDate = date;

		} catch (Exception e) {
			SWLog.e("MyMedSettings : setStartDate : Exception->" + e.getMessage());
		}
	}

	public Calendar getEndDate() {
		return endDate;
	}

	public void setEndDate(Calendar date) {
		try {
			endDate = date;

		} catch (Exception e) {
			SWLog.e("MyMedSettings : setEndDate : Exception->" + e.getMessage());
		}
	}

	public boolean getNeverEnd() {
		return neverEnd;
	}

	public void setNeverEnd(boolean neverEnd) {
		this.neverEnd = neverEnd;
	}

	public StatusType getMedStatus() {
		return medStatus;
	}

	public void setMedStatus(StatusType status) {
		medStatus = status;
	}

	public boolean isRefillAlertEnabled() {
		return isRefillAlertEnabled;
	}

	public void setRefillAlertEnabled(boolean enable) {
		this.isRefillAlertEnabled = enable;
	}

	public String getPrescriptionNumber() {
		return prescriptionNumber;
	}

	public void setPrescriptionNumber(String number) {
		prescriptionNumber = number;
	}

	public Calendar getLastFillDate() {
		return lastFillDate;
	}

	public void setLastFillDate(Calendar date) {
		try {
			lastFillDate = date;

		} catch (Exception e) {
			SWLog.e("MyMedSettings : setLastFillDate : Exception->" + e.getMessage());
		}
	}

	public Calendar getExpectedNextRefillDate() {
		return expectedNextRefillDate;
	}

	public void setExpectedNextRefillDate(Calendar date) {
		try {
			expectedNextRefillDate = date;

		} catch (Exception e) {
			SWLog.e("MyMedSettings : setExpectedNextRefillDate : Exception->" + e.getMessage());
		}
	}

	public int getRefillsPermitted() {
		return refillsPermitted;
	}

	public void setRefillsPermitted(int permitted) {
		refillsPermitted = permitted;
	}

	public int getRefillAlert() {
		return refillAlert;
	}

	public void setRefillAlert(int alert) {
		refillAlert = alert;
	}

	public int getNoOfRefillsDone() {
		return noOfRefillsDone;
	}

	public void setNoOfRefillsDone(int count) {
		noOfRefillsDone = count;
	}

	public String getPharmacy() {
		return pharmacy;
	}

	public void setPharmacy(String pharmacyName) {
		pharmacy = pharmacyName;
	}

	public String getPrescribingDoctor() {
		return prescribingDoctor;
	}

	public void setPrescribingDoctor(String doctor) {
		prescribingDoctor = doctor;
	}

	/**
	 * Writes every persisted field under keys ending in id, then commits once at the end. If any
	 * step throws, for example on a null frequency element, execution jumps past commit and the
	 * exception is only logged.
	 */
	public void saveSettings(int id) {
		try {
			// All puts below go to this editor obtained from Main. They are written only when
			// commit runs at the end.
			SharedPreferences.Editor settingsEditor = Main.getEditor();
			String tempStr;

			// Take SMS Sent Date
			if (medTakeSMSSentDate != null) {
				// For a Calendar on the 5th of March at 14:07, this yields "2/5/<year>_14:7".
				// Calendar.MONTH counts from 0, numbers are not zero-padded, and seconds are
				// dropped. retreiveSettings sets MONTH from that same 2, so the month round-trips
				// unchanged.
				tempStr = (medTakeSMSSentDate.get(Calendar.MONTH)) + "/" + (medTakeSMSSentDate.get(Calendar.DATE)) + "/"
						+ (medTakeSMSSentDate.get(Calendar.YEAR)) + "_"
						+ (medTakeSMSSentDate.get(Calendar.HOUR_OF_DAY)) + ":"
						+ (medTakeSMSSentDate.get(Calendar.MINUTE));
				settingsEditor.putString("SHARED_PREFERENCES_MYMED_TAKE_SMS_SENT_DATE_" + id, tempStr);
			} else {
				// On Android, putString with a null value removes the key, so a later getString
				// with default null returns null.
				settingsEditor.putString("SHARED_PREFERENCES_MYMED_TAKE_SMS_SENT_DATE_" + id, null);
			}

			// Refill SMS Sent Date
			if (medRefillSMSSentDate != null) {
				tempStr = (medRefillSMSSentDate.get(Calendar.MONTH)) + "/" + (medRefillSMSSentDate.get(Calendar.DATE))
						+ "/" + (medRefillSMSSentDate.get(Calendar.YEAR)) + "_"
						+ (medRefillSMSSentDate.get(Calendar.HOUR_OF_DAY)) + ":"
						+ (medRefillSMSSentDate.get(Calendar.MINUTE));
				settingsEditor.putString("SHARED_PREFERENCES_MYMED_REFILL_SMS_SENT_DATE_" + id, tempStr);
			} else {
				settingsEditor.putString("SHARED_PREFERENCES_MYMED_REFILL_SMS_SENT_DATE_" + id, null);
			}

			// Name
			settingsEditor.putString("SHARED_PREFERENCES_MYMED_NAME_" + id, medName);
			// Medication Form
			if (medForm != null) {
				// The enum constant's name() is stored. retreiveSettings maps it back by
				// case-insensitive comparison against each known constant.
				settingsEditor.putString("SHARED_PREFERENCES_MYMED_FORM_" + id, medForm.name());
			} else {
				settingsEditor.putString("SHARED_PREFERENCES_MYMED_FORM_" + id, null);
			}
			// Quantity
			settingsEditor.putInt("SHARED_PREFERENCES_MYMED_QUANTITY_" + id, medQuantity);
			// Dosing Instructions
			settingsEditor.putString("SHARED_PREFERENCES_MYMED_DOSING_INSTRUCTION_" + id,
					dosingInstructions);
			// Dose Reminder Type
			if (doseReminderType != null) {
				settingsEditor.putString("SHARED_PREFERENCES_MYMED_DOSING_TYPE_" + id,
						doseReminderType.name());
			} else {
				settingsEditor.putString("SHARED_PREFERENCES_MYMED_DOSING_TYPE_" + id, null);
			}
			// Dose Reminder Take
			settingsEditor.putFloat("SHARED_PREFERENCES_MYMED_DOSING_TAKE_" + id, doseReminderTake);
			// Frequency Schedule
			if (frequencyPeriod != null) {
				settingsEditor.putString("SHARED_PREFERENCES_MYMED_FREQUENCY_PERIOD_" + id,
						frequencyPeriod.name());
			} else {
				settingsEditor.putString("SHARED_PREFERENCES_MYMED_FREQUENCY_PERIOD_" + id, null);
			}
			// Frequency Settings
			if (frquencySettings != null) {
				// The count is stored so retreiveSettings knows how many indexed entries to read.
				// Entry i uses keys of the form prefix + id + "_" + i.
				settingsEditor.putInt("SHARED_PREFERENCES_MYMED_FREQUENCY_COUNT_" + id,
						frquencySettings.length);
				for (int i = 0; i < frquencySettings.length; i++) {
					settingsEditor.putInt("SHARED_PREFERENCES_MYMED_FREQUENCY_DAY_OF_WEEK_" + id + "_"
							+ i, frquencySettings[i].getDayOfWeek());
					settingsEditor.putInt("SHARED_PREFERENCES_MYMED_FREQUENCY_HOUR_" + id + "_" + i,
							frquencySettings[i].getHour());
					settingsEditor.putInt("SHARED_PREFERENCES_MYMED_FREQUENCY_MINUTE_" + id + "_" + i,
							frquencySettings[i].getMinute());
					settingsEditor.putInt("SHARED_PREFERENCES_MYMED_FREQUENCY_AMPM_" + id + "_" + i,
							frquencySettings[i].getAmPm());
				}
			} else {
				// A null array is saved as count 0. retreiveSettings then builds an empty array
				// rather than null.
				settingsEditor.putInt("SHARED_PREFERENCES_MYMED_FREQUENCY_COUNT_" + id, 0);
			}
			// Interval / Schedule Time
			settingsEditor.putInt("SHARED_PREFERENCES_MYMED_INTERVAL_SCHEDULE_TIME_HOUR_" + id,
					intervalScheduleTimeHour);
			settingsEditor.putInt("SHARED_PREFERENCES_MYMED_INTERVAL_SCHEDULE_TIME_MINUTE_" + id,
					intervalScheduleTimeMinute);
			// Start Date
			if (startDate != null) {
				// Time of day is not saved for this date; retrieval fills in midnight.
				tempStr = (startDate.get(Calendar.MONTH)) + "/" + (startDate.get(Calendar.DATE)) + "/"
						+ (startDate.get(Calendar.YEAR));
				settingsEditor.putString("SHARED_PREFERENCES_MYMED_START_DATE_" + id, tempStr);
			} else {
				settingsEditor.putString("SHARED_PREFERENCES_MYMED_START_DATE_" + id, null);
			}
			// End Date
			if (endDate != null) {
				// Same day-only layout as the start date; retrieval fills in the last millisecond
				// of the day.
				tempStr = (endDate.get(Calendar.MONTH)) + "/" + (endDate.get(Calendar.DATE)) + "/"
						+ (endDate.get(Calendar.YEAR));
				settingsEditor.putString("SHARED_PREFERENCES_MYMED_END_DATE_" + id, tempStr);
			} else {
				settingsEditor.putString("SHARED_PREFERENCES_MYMED_END_DATE_" + id, null);
			}
			// Never End
			settingsEditor.putBoolean("SHARED_PREFERENCES_MYMED_NEVER_END_" + id, neverEnd);
			// Status
			if (medStatus != null) {
				settingsEditor.putString("SHARED_PREFERENCES_MYMED_STATUS_" + id, medStatus.name());
			} else {
				settingsEditor.putString("SHARED_PREFERENCES_MYMED_STATUS_" + id, null);
			}
			// Is Refill Alert Enabled
			settingsEditor.putBoolean("SHARED_PREFERENCES_MYMED_ENABLE_REFILL_ALERT_" + id,
					isRefillAlertEnabled);
			// Prescription Number
			settingsEditor.putString("SHARED_PREFERENCES_MYMED_PRESCRIPTION_NUMBER_" + id,
					prescriptionNumber);
			// Last Fill Date
			if (lastFillDate != null) {
				tempStr = (lastFillDate.get(Calendar.MONTH)) + "/" + (lastFillDate.get(Calendar.DATE)) + "/"
						+ (lastFillDate.get(Calendar.YEAR));
				settingsEditor.putString("SHARED_PREFERENCES_MYMED_LAST_FILL_DATE_" + id, tempStr);
			} else {
				settingsEditor.putString("SHARED_PREFERENCES_MYMED_LAST_FILL_DATE_" + id, null);
			}
			// Refill Permitted
			settingsEditor.putInt("SHARED_PREFERENCES_MYMED_REMIND_REFILL_PERMITTED_" + id,
					refillsPermitted);
			// Refill Alert
			settingsEditor.putInt("SHARED_PREFERENCES_MYMED_REMIND_REFILL_ALERT_" + id, refillAlert);
			// No of refill done
			settingsEditor.putInt("SHARED_PREFERENCES_MYMED_NUMBER_OF_REFILLS_DONE_" + id, noOfRefillsDone);
			// Prescribing Doctor
			settingsEditor.putString("SHARED_PREFERENCES_MYMED_PRESCRIBING_DOCTOR_" + id,
					prescribingDoctor);
			// Pharmacy
			settingsEditor.putString("SHARED_PREFERENCES_MYMED_PHARMACY_" + id, pharmacy);

			// The stored size is the full list length, including notes whose text is null.
			int count = commentsList.size();
			settingsEditor.putInt("SHARED_PREFERENCES_MYMED_COMMENTS_ARRAY_SIZE_" + id, count);

			if (count > 0) {
				StringBuilder stringBuilderCommentDate = null;
				stringBuilderCommentDate = new StringBuilder();

				for (int i = 0; i < count; i++) {
					Comments objComments = commentsList.get(i);
					// Each date is followed by a comma, so three notes give "d0,d1,d2,".
					// String.split drops the trailing empty piece and returns exactly three parts.
					stringBuilderCommentDate.append(objComments.getDate()).append(",");
				}

				if (stringBuilderCommentDate != null) {
					settingsEditor.putString("SHARED_PREFERENCES_MYMED_COMMENT_DATE_" + id,
							stringBuilderCommentDate.toString());
				}
				// Write comments text
				for (int i = 0; i < count; i++) {
					Comments objComments = commentsList.get(i);

					if (objComments.getText() != null) {
						settingsEditor.putString("SHARED_PREFERENCES_MYMED_COMMENT_TEXT_" + id + "_" + i,
								objComments.getText());
					} else {
						// A null text removes the key. retreiveSettings then skips that index, and
						// later notes move up one place in the list.
						settingsEditor.putString("SHARED_PREFERENCES_MYMED_COMMENT_TEXT_" + id + "_" + i,
								null);
					}
				}

			}

			// commit writes the whole batch to storage synchronously before returning.
			settingsEditor.commit();

		} catch (Exception e) {
			SWLog.e("MyMedSettings : saveSettings : Exception->" + e.getMessage());
		}
	}

	/**
	 * Replaces the in-memory fields with the values stored for id, using null, 0 or false for
	 * missing keys. Fields are read in the same order they are saved. If something throws part
	 * way, such as parseInt on malformed text, fields already read keep their new values, later
	 * ones keep their old values, and the exception is only logged.
	 */
	public void retreiveSettings(int id) {
		try {
			SharedPreferences settingsSharedPreferences = Main.getSharedPreferences();
			Calendar tempMedTakeSMSSentDate;
			Calendar tempMedRefillSMSSentDate;
			String tempStr;
			String tempDateTimeString[];
			String tempDateString[];
			String tempTimeString[];

			// Take SMS Sent Date
			tempMedTakeSMSSentDate = Calendar.getInstance();
			// Reset first, so a missing or malformed stored string leaves null rather than the
			// value from an earlier load.
			medTakeSMSSentDate = null;
			tempStr = settingsSharedPreferences.getString(
					"SHARED_PREFERENCES_MYMED_TAKE_SMS_SENT_DATE_" + id, null);
			if (tempStr != null) {
				// Expects exactly one "_" between the date and the time; any other shape leaves
				// the field null.
				tempDateTimeString = tempStr.split("_");
				if (tempDateTimeString != null && tempDateTimeString.length == 2 && tempDateTimeString[0] != null
						&& tempDateTimeString[1] != null) {
					tempDateString = tempDateTimeString[0].split("/");
					tempTimeString = tempDateTimeString[1].split(":");
					if (tempDateString != null && tempDateString.length == 3 && tempTimeString != null
							&& tempTimeString.length == 2 && tempDateString[0] != null && tempDateString[1] != null
							&& tempDateString[2] != null && tempTimeString[0] != null && tempTimeString[1] != null) {
						// Continuing the save example, "2/5/<year>_14:7" sets MONTH 2 (March),
						// DATE 5, HOUR_OF_DAY 14 and MINUTE 7 on a Calendar in the default time
						// zone.
						tempMedTakeSMSSentDate.set(Calendar.MONTH, Integer.parseInt(tempDateString[0]));
						tempMedTakeSMSSentDate.set(Calendar.DATE, Integer.parseInt(tempDateString[1]));
						tempMedTakeSMSSentDate.set(Calendar.YEAR, Integer.parseInt(tempDateString[2]));
						tempMedTakeSMSSentDate.set(Calendar.HOUR_OF_DAY, Integer.parseInt(tempTimeString[0]));
						tempMedTakeSMSSentDate.set(Calendar.MINUTE, Integer.parseInt(tempTimeString[1]));
						// The saved text has no seconds, and getInstance starts at the current
						// time. Seconds and milliseconds are zeroed so none of the current time
						// remains.
						tempMedTakeSMSSentDate.set(Calendar.SECOND, 0);
						tempMedTakeSMSSentDate.set(Calendar.MILLISECOND, 0);
						medTakeSMSSentDate = tempMedTakeSMSSentDate;
					}
				}
			}

			// Refill SMS Sent Date
			tempMedRefillSMSSentDate = Calendar.getInstance();
			// Reset before parsing, with the same "_", "/" and ":" layout and checks as the
			// take-reminder date above.
			medRefillSMSSentDate = null;

			tempStr = settingsSharedPreferences.getString("SHARED_PREFERENCES_MYMED_REFILL_SMS_SENT_DATE_"
					+ id, null);
			if (tempStr != null) {
				tempDateTimeString = tempStr.split("_");
				if (tempDateTimeString != null && tempDateTimeString.length == 2 && tempDateTimeString[0] != null
						&& tempDateTimeString[1] != null) {
					tempDateString = tempDateTimeString[0].split("/");
					tempTimeString = tempDateTimeString[1].split(":");
					if (tempDateString != null && tempDateString.length == 3 && tempTimeString != null
							&& tempTimeString.length == 2 && tempDateString[0] != null && tempDateString[1] != null
							&& tempDateString[2] != null && tempTimeString[0] != null && tempTimeString[1] != null) {
						tempMedRefillSMSSentDate.set(Calendar.MONTH, Integer.parseInt(tempDateString[0]));
						tempMedRefillSMSSentDate.set(Calendar.DATE, Integer.parseInt(tempDateString[1]));
						tempMedRefillSMSSentDate.set(Calendar.YEAR, Integer.parseInt(tempDateString[2]));
						tempMedRefillSMSSentDate.set(Calendar.HOUR_OF_DAY, Integer.parseInt(tempTimeString[0]));
						tempMedRefillSMSSentDate.set(Calendar.MINUTE, Integer.parseInt(tempTimeString[1]));
						tempMedRefillSMSSentDate.set(Calendar.SECOND, 0);
						tempMedRefillSMSSentDate.set(Calendar.MILLISECOND, 0);
						medRefillSMSSentDate = tempMedRefillSMSSentDate;
					}
				}
			}

			// Name
			medName = settingsSharedPreferences.getString("SHARED_PREFERENCES_MYMED_NAME_" + id, null);
			// Medication Form
			medForm = null;
			tempStr = settingsSharedPreferences.getString("SHARED_PREFERENCES_MYMED_FORM_" + id, null);
			if (tempStr != null) {

				// Only the constants named in this chain are recognised. A stored name without a
				// branch leaves medForm null, so a new MedicationType constant also needs a branch
				// here.
				if (tempStr.equalsIgnoreCase(MedicationType.CAPSUL.name())) {
					medForm = MedicationType.CAPSUL;
				} else if (tempStr.equalsIgnoreCase(MedicationType.CREAM.name())) {
					medForm = MedicationType.CREAM;
				} else if (tempStr.equalsIgnoreCase(MedicationType.DROPS.name())) {
					medForm = MedicationType.DROPS;
				} else if (tempStr.equalsIgnoreCase(MedicationType.INHALER.name())) {
					medForm = MedicationType.INHALER;
				} else if (tempStr.equalsIgnoreCase(MedicationType.INJECTION.name())) {
					medForm = MedicationType.INJECTION;
				} else if (tempStr.equalsIgnoreCase(MedicationType.LOTION.name())) {
					medForm = MedicationType.LOTION;
				} else if (tempStr.equalsIgnoreCase(MedicationType.LOZENGE.name())) {
					medForm = MedicationType.LOZENGE;
				} else if (tempStr.equalsIgnoreCase(MedicationType.NEBULIZER.name())) {
					medForm = MedicationType.NEBULIZER;
				} else if (tempStr.equalsIgnoreCase(MedicationType.PILL.name())) {
					medForm = MedicationType.PILL;
				} else if (tempStr.equalsIgnoreCase(MedicationType.POWDER.name())) {
					medForm = MedicationType.POWDER;
				} else if (tempStr.equalsIgnoreCase(MedicationType.SKIN_PATCH.name())) {
					medForm = MedicationType.SKIN_PATCH;
				} else if (tempStr.equalsIgnoreCase(MedicationType.SOLUTION.name())) {
					medForm = MedicationType.SOLUTION;
				} else if (tempStr.equalsIgnoreCase(MedicationType.SUPPOSITORY.name())) {
					medForm = MedicationType.SUPPOSITORY;
				}

			}
			// Quantity
			medQuantity = settingsSharedPreferences.getInt("SHARED_PREFERENCES_MYMED_QUANTITY_" + id, 0);
			// Dosing Instructions
			dosingInstructions = settingsSharedPreferences.getString(
					"SHARED_PREFERENCES_MYMED_DOSING_INSTRUCTION_" + id, null);
			// Dose Reminder Type
			doseReminderType = null;
			tempStr = settingsSharedPreferences.getString("SHARED_PREFERENCES_MYMED_DOSING_TYPE_" + id,
					null);
			if (tempStr != null) {
				// Only these three reminder types are recognised; any other stored text reads back
				// as null.
				if (tempStr.equalsIgnoreCase(ReminderIntervalType.SHEDULE.name())) {
					doseReminderType = ReminderIntervalType.SHEDULE;
				} else if (tempStr.equalsIgnoreCase(ReminderIntervalType.INTERVAL.name())) {
					doseReminderType = ReminderIntervalType.INTERVAL;
				} else if (tempStr.equalsIgnoreCase(ReminderIntervalType.AS_NEEDED.name())) {
					doseReminderType = ReminderIntervalType.AS_NEEDED;
				}
			}
			// Dose Reminder Take
			doseReminderTake = settingsSharedPreferences.getFloat("SHARED_PREFERENCES_MYMED_DOSING_TAKE_"
					+ id, 0);
			// Frequency Schedule
			frequencyPeriod = null;
			tempStr = settingsSharedPreferences
					.getString("SHARED_PREFERENCES_MYMED_FREQUENCY_PERIOD_" + id, null);
			if (tempStr != null) {
				// Only DAILY and WEEKLY are recognised; any other stored name reads back as null.
				if (tempStr.equalsIgnoreCase(FrequencyPeriod.DAILY.name())) {
					frequencyPeriod = FrequencyPeriod.DAILY;
				} else if (tempStr.equalsIgnoreCase(FrequencyPeriod.WEEKLY.name())) {
					frequencyPeriod = FrequencyPeriod.WEEKLY;
				}
			}
			// Frequency Settings
			int tempFreqCount = settingsSharedPreferences.getInt("SHARED_PREFERENCES_MYMED_FREQUENCY_COUNT_"
					+ id, 0);
			// Sized by the stored count, which is 0 when the key is missing. The previous array is
			// replaced, not reused.
			frquencySettings = new MyMedFrquencySettings[tempFreqCount];
			for (int i = 0; i < frquencySettings.length; i++) {
				// Each entry is a new object. Any of its four ints that is missing in storage is
				// read as 0.
				frquencySettings[i] = new MyMedFrquencySettings();
				frquencySettings[i].setDayOfWeek(settingsSharedPreferences.getInt(
						"SHARED_PREFERENCES_MYMED_FREQUENCY_DAY_OF_WEEK_" + id + "_" + i, 0));
				frquencySettings[i].setHour(settingsSharedPreferences.getInt(
						"SHARED_PREFERENCES_MYMED_FREQUENCY_HOUR_" + id + "_" + i, 0));
				frquencySettings[i].setMinute(settingsSharedPreferences.getInt(
						"SHARED_PREFERENCES_MYMED_FREQUENCY_MINUTE_" + id + "_" + i, 0));
				frquencySettings[i].setAmPm(settingsSharedPreferences.getInt(
						"SHARED_PREFERENCES_MYMED_FREQUENCY_AMPM_" + id + "_" + i, 0));
			}
			// Interval / Schedule Time
			intervalScheduleTimeHour = settingsSharedPreferences.getInt(
					"SHARED_PREFERENCES_MYMED_INTERVAL_SCHEDULE_TIME_HOUR_" + id, 0);
			intervalScheduleTimeMinute = settingsSharedPreferences.getInt(
					"SHARED_PREFERENCES_MYMED_INTERVAL_SCHEDULE_TIME_MINUTE_" + id, 0);
			// Start Date
			Calendar startCalendar = Calendar.getInstance();
			// Reset first, so a missing or malformed start date reads back as null.
			startDate = null;
			tempStr = settingsSharedPreferences.getString("SHARED_PREFERENCES_MYMED_START_DATE_" + id,
					null);
			if (tempStr != null) {
				tempDateString = tempStr.split("/");
				if (tempDateString != null && tempDateString.length == 3 && tempDateString[0] != null
						&& tempDateString[1] != null && tempDateString[2] != null) {
					startCalendar.set(Calendar.MONTH, Integer.parseInt(tempDateString[0]));
					startCalendar.set(Calendar.DATE, Integer.parseInt(tempDateString[1]));
					startCalendar.set(Calendar.YEAR, Integer.parseInt(tempDateString[2]));
					// Time fields are forced to midnight because only the day was saved; otherwise
					// the current time from getInstance would remain.
					startCalendar.set(Calendar.HOUR_OF_DAY, 0);
					startCalendar.set(Calendar.MINUTE, 0);
					startCalendar.set(Calendar.SECOND, 0);
					startCalendar.set(Calendar.MILLISECOND, 0);
					startDate = startCalendar;
				}
			}
			// End Date
			Calendar endCalendar = Calendar.getInstance();
			// Reset first, so a missing or malformed end date reads back as null.
			endDate = null;
			tempStr = settingsSharedPreferences.getString("SHARED_PREFERENCES_MYMED_END_DATE_" + id, null);
			if (tempStr != null) {
				tempDateString = tempStr.split("/");
				if (tempDateString != null && tempDateString.length == 3 && tempDateString[0] != null
						&& tempDateString[1] != null && tempDateString[2] != null) {
					endCalendar.set(Calendar.MONTH, Integer.parseInt(tempDateString[0]));
					endCalendar.set(Calendar.DATE, Integer.parseInt(tempDateString[1]));
					endCalendar.set(Calendar.YEAR, Integer.parseInt(tempDateString[2]));
					// Set to the last millisecond of the day, so the restored end date covers the
					// whole final day.
					endCalendar.set(Calendar.HOUR_OF_DAY, 23);
					endCalendar.set(Calendar.MINUTE, 59);
					endCalendar.set(Calendar.SECOND, 59);
					endCalendar.set(Calendar.MILLISECOND, 999);
					endDate = endCalendar;
				}
			}
			// Never End
			neverEnd = settingsSharedPreferences.getBoolean("SHARED_PREFERENCES_MYMED_NEVER_END_" + id,
					false);
			// Status
			medStatus = null;
			tempStr = settingsSharedPreferences.getString("SHARED_PREFERENCES_MYMED_STATUS_" + id, null);
			if (tempStr != null) {
				// Only these three status names are recognised; anything else leaves medStatus
				// null.
				if (tempStr.equalsIgnoreCase(StatusType.STATUS_ACTIVE.name())) {
					medStatus = StatusType.STATUS_ACTIVE;
				} else if (tempStr.equalsIgnoreCase(StatusType.STATUS_DISABLED.name())) {
					medStatus = StatusType.STATUS_DISABLED;
				} else if (tempStr.equalsIgnoreCase(StatusType.STATUS_HOLD.name())) {
					medStatus = StatusType.STATUS_HOLD;
				}
			}
			// Is Refill Alert Enabled
			isRefillAlertEnabled = settingsSharedPreferences
					.getBoolean("SHARED_PREFERENCES_MYMED_ENABLE_REFILL_ALERT_" + id, false);
			// Prescription Number
			prescriptionNumber = settingsSharedPreferences.getString(
					"SHARED_PREFERENCES_MYMED_PRESCRIPTION_NUMBER_" + id, null);
			// Last Fill Date
			Calendar lastDateCalendar = Calendar.getInstance();
			// Reset first; a valid stored day is restored at midnight, like the start date.
			lastFillDate = null;
			tempStr = settingsSharedPreferences.getString("SHARED_PREFERENCES_MYMED_LAST_FILL_DATE_" + id,
					null);
			if (tempStr != null) {
				tempDateString = tempStr.split("/");
				if (tempDateString != null && tempDateString.length == 3 && tempDateString[0] != null
						&& tempDateString[1] != null && tempDateString[2] != null) {
					lastDateCalendar.set(Calendar.MONTH, Integer.parseInt(tempDateString[0]));
					lastDateCalendar.set(Calendar.DATE, Integer.parseInt(tempDateString[1]));
					lastDateCalendar.set(Calendar.YEAR, Integer.parseInt(tempDateString[2]));
					lastDateCalendar.set(Calendar.HOUR_OF_DAY, 0);
					lastDateCalendar.set(Calendar.MINUTE, 0);
					lastDateCalendar.set(Calendar.SECOND, 0);
					lastDateCalendar.set(Calendar.MILLISECOND, 0);
					lastFillDate = lastDateCalendar;
				}
			}
			// Refill Permitted
			refillsPermitted = settingsSharedPreferences.getInt(
					"SHARED_PREFERENCES_MYMED_REMIND_REFILL_PERMITTED_" + id, 0);
			// Refill Alert
			refillAlert = settingsSharedPreferences.getInt("SHARED_PREFERENCES_MYMED_REMIND_REFILL_ALERT_"
					+ id, 0);
			// No of refill done
			noOfRefillsDone = settingsSharedPreferences.getInt("SHARED_PREFERENCES_MYMED_NUMBER_OF_REFILLS_DONE_"
					+ id, 0);
			// Prescribing Doctor
			prescribingDoctor = settingsSharedPreferences.getString(
					"SHARED_PREFERENCES_MYMED_PRESCRIBING_DOCTOR_" + id, null);
			// Pharmacy
			pharmacy = settingsSharedPreferences.getString("SHARED_PREFERENCES_MYMED_PHARMACY_" + id, null);

			// Number of notes written by the last save. 0 when the key is missing or after
			// factoryReset.
			int count = settingsSharedPreferences.getInt("SHARED_PREFERENCES_MYMED_COMMENTS_ARRAY_SIZE_"
					+ id, 0);

			// The in-memory list is always cleared, then filled only when the stored count is positive.
			commentsList.clear();
			if (count > 0) {

				// All note dates joined by commas, as written by saveSettings. Index i of the
				// split result pairs with text key i.
				String date = settingsSharedPreferences.getString("SHARED_PREFERENCES_MYMED_COMMENT_DATE_"
						+ id, null);
				String[] dateArray = null;

				dateArray = date.split(",");

				// Clear Previous
				commentsList.clear();

				// Loops over the stored count rather than the number of date parts. The two match
				// when the dates were written by saveSettings.
				for (int i = 0; i < count; i++) {
					Comments objComments = new Comments();

					String commentText = settingsSharedPreferences.getString("SHARED_PREFERENCES_MYMED_COMMENT_TEXT_"
							+ id + "_" + i, null);

					// A note is added only when its text was stored, so the rebuilt list can be
					// shorter than count.
					if (commentText != null && dateArray[i] != null) {
						objComments.setText(commentText);
						objComments.setDate(dateArray[i]);
						commentsList.add(objComments);
					}
				}
			}

		} catch (Exception e) {
			SWLog.e("MyMedSettings : retreiveSettings : Exception->" + e.getMessage());
		}
	}

	/**
	 * Overwrites the values stored for id with null, 0 or false, then commits. It does not change
	 * this object's fields, so the in-memory state stays as it was until retreiveSettings is
	 * called again.
	 */
	public void factoryReset(int id) {
		try {
			SharedPreferences.Editor settingsEditor = Main.getEditor();

			// Null string puts remove these keys, so a later retreiveSettings reads them as null.
			settingsEditor.putString("SHARED_PREFERENCES_MYMED_TAKE_SMS_SENT_DATE_" + id, null);
			settingsEditor.putString("SHARED_PREFERENCES_MYMED_REFILL_SMS_SENT_DATE_" + id, null);
			settingsEditor.putString("SHARED_PREFERENCES_MYMED_NAME_" + id, null);
			settingsEditor.putString("SHARED_PREFERENCES_MYMED_FORM_" + id, null);
			settingsEditor.putInt("SHARED_PREFERENCES_MYMED_QUANTITY_" + id, 0);
			settingsEditor.putString("SHARED_PREFERENCES_MYMED_DOSING_INSTRUCTION_" + id, null);
			settingsEditor.putString("SHARED_PREFERENCES_MYMED_DOSING_TYPE_" + id, null);
			settingsEditor.putFloat("SHARED_PREFERENCES_MYMED_DOSING_TAKE_" + id, 0);
			settingsEditor.putString("SHARED_PREFERENCES_MYMED_FREQUENCY_PERIOD_" + id, null);
			// With the count at 0, retreiveSettings reads none of the indexed frequency keys, even
			// though those keys are not rewritten here.
			settingsEditor.putInt("SHARED_PREFERENCES_MYMED_FREQUENCY_COUNT_" + id, 0);
			settingsEditor.putInt("SHARED_PREFERENCES_MYMED_INTERVAL_SCHEDULE_TIME_HOUR_" + id, 0);
			settingsEditor.putInt("SHARED_PREFERENCES_MYMED_INTERVAL_SCHEDULE_TIME_MINUTE_" + id, 0);
			settingsEditor.putString("SHARED_PREFERENCES_MYMED_START_DATE_" + id, null);
			settingsEditor.putString("SHARED_PREFERENCES_MYMED_END_DATE_" + id, null);
			settingsEditor.putBoolean("SHARED_PREFERENCES_MYMED_NEVER_END_" + id, false);
			settingsEditor.putString("SHARED_PREFERENCES_MYMED_STATUS_" + id, null);
			settingsEditor.putString("SHARED_PREFERENCES_MYMED_PRESCRIPTION_NUMBER_" + id, null);
			settingsEditor.putString("SHARED_PREFERENCES_MYMED_LAST_FILL_DATE_" + id, null);
			settingsEditor.putInt("SHARED_PREFERENCES_MYMED_REMIND_REFILL_PERMITTED_" + id, 0);
			settingsEditor.putInt("SHARED_PREFERENCES_MYMED_REMIND_REFILL_ALERT_" + id, 0);
			settingsEditor.putInt("SHARED_PREFERENCES_MYMED_NUMBER_OF_REFILLS_DONE_" + id, 0);
			settingsEditor.putString("SHARED_PREFERENCES_MYMED_PRESCRIBING_DOCTOR_" + id, null);
			settingsEditor.putString("SHARED_PREFERENCES_MYMED_PHARMACY_" + id, null);
			// With the note count at 0, retreiveSettings skips the stored comment date and text
			// keys entirely.
			settingsEditor.putInt("SHARED_PREFERENCES_MYMED_COMMENTS_ARRAY_SIZE_" + id, 0);
			// All of the overwrites above reach storage together in this one commit.
			settingsEditor.commit();

		} catch (Exception e) {
			SWLog.e("MyMedSettings : factoryReset : Exception->" + e.getMessage());
		}
	}

}
