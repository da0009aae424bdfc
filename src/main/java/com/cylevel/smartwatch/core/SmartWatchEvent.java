/*
 * Holds one smartwatch event (type, watch identity, receive time, location, medication details and
 * motion or summary samples) and moves it between a watch message, a serialized file in app
 * storage and CSV text. One constructor builds the event from an SWEvent, mapping its numeric code
 * to a SmartWatchEventType and stamping time and location. The other rebuilds it from stored
 * column values with no sample arrays. toFile serializes the whole object and records the path in
 * fileName, and getData later reads that file back to refill the arrays, so toFile must run before
 * getData can find anything. The static isGraphShown flag is shared by every instance.
 */
package com.cylevel.smartwatch.core;

import android.content.Context;
import android.os.Environment;

import com.cylevel.R;
import com.cylevel.communication.SWEvent;
import com.cylevel.events.SWEventTypes;
import com.cylevel.smartwatch.Main;
import com.cylevel.smartwatch.Main.SmartWatchEventType;
import com.cylevel.smartwatch.core.SWDatabase.SyncStatus;
import com.cylevel.smartwatch.utilities.GPSLocationManager;
import com.cylevel.smartwatch.utilities.GPSLocationManager.MyAccurateLocation;
import com.cylevel.smartwatch.utilities.Utils;
import com.cylevel.utilities.SWLog;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Serializable lets toFile write the whole instance with ObjectOutputStream, arrays and Dates
 * included; the static isGraphShown flag is not part of what gets written.
 */
public class SmartWatchEvent implements Serializable
{
	/**
	 * Shared by all events: it starts true, either constructor may set it to false, and only
	 * setGraphShown can set it back to true.
	 */
	private static boolean isGraphShown = true;

	// Event Location Status
	public static final int LOCATION_NOT_INITIALIZED = 1001; 
	public static final int LOCATION_INITIALIZED = 1002;

	private String userId; // medical id
	private String fiveDigitCode;

	private int eventIDFromWatch;

	private int recordingCount;
	private int sensitivity;
	private int duration;
	private String smartWatchID;
	private String smartWatchName;
	private String smartWatchVersion;
	private Main.SmartWatchEventType eventType;
	private Date date;
	private String address;
	/**
	 * Latitude and longitude of -1 with accuracy 0 mark an event with no location; the watch
	 * constructor resets to these before asking the GPS manager.
	 */
	private double latitude = -1;
	private double longitude = -1;
	private float accuracy = 0;
	/**
	 * Neither constructor changes this, so it stays LOCATION_NOT_INITIALIZED until
	 * setLocationStatus is called.
	 */
	private int locationStatus = LOCATION_NOT_INITIALIZED;	
	/**
	 * Only the stored-values constructor sets this; events built from an SWEvent keep false even
	 * for snooze types.
	 */
	boolean _isNonGraphEvent = false;
	private long timestamp;

	private int eventID;
	private int recordingSensitivity;
	private int recordingDuration;
	private int eventCount;
	private String fileName;
	/**
	 * Package-private so getData can copy the arrays straight off the deserialized copy. The x, y
	 * and z arrays and summaryDataValues are kept mutually exclusive: whenever one kind is set,
	 * the other is set to null.
	 */
	int[] xValues = null;
	int[] yValues = null;
	int[] zValues = null;
	int[] summaryDataValues = null;
	SyncStatus syncStatus = SyncStatus.NONE;
	private String medReminderName;
	private String audioRecordingFileName;
	private long totalDuration;

	private String medTakeInfo;
	private Date medTakeDate;
	private Date medExpectedRefillDate;
	private String medPrescriptionNumber;

	// creates an event from the data received from the watch
	public SmartWatchEvent(SWEvent swEvent)
	{
		// The whole body is one try, so an exception at any step skips every later assignment, and
		// the event is still created with those fields at their defaults.
		try {			
			userId = Main.getCyleVelSettings().getWatchNAlertSettings().getMedicalId();
			// Appending "" turns the stored code into a String whatever its type; a null result
			// becomes the text "null".
			fiveDigitCode = FiveDigitCodeStore.retreive5digitCode(swEvent.getWatchID()) + "";
			smartWatchID = swEvent.getWatchID();
			smartWatchName = swEvent.getWatchName();
			smartWatchVersion = swEvent.getVersion(); 
			// Codes not listed here leave eventType null, for example 1, 4 or 15.
			switch(swEvent.getEventType())
			{
			case 0:
				eventType = SmartWatchEventType.AbnormalMotion;
				break;
			case 2:
				eventType = SmartWatchEventType.Emergency;
				break;
			case 3:
				eventType = SmartWatchEventType.Cancel;
				break;
			case 5:
				eventType = SmartWatchEventType.WatchLowBattery;
				break;
			case 9:
				eventType = SmartWatchEventType.SnoozeOn;
				break;
			case 10:
				eventType = SmartWatchEventType.SnoozeOff;
				break;
			case 11:
				eventType = SmartWatchEventType.CriticalSmartWatchError;
				break;
			case 12:
				eventType = SmartWatchEventType.MedReminderSent;
				break;
			case 13:
				eventType = SmartWatchEventType.MedReminderAcknowledged;
				break;
			case 14:
				eventType = SmartWatchEventType.MedReminderNOTAcknowledged;
				break;
			case 16:
				eventType = SmartWatchEventType.PartialOnsetSeizure;
				break;
			case 17:
				eventType = SmartWatchEventType.AbnormalMotionStart;
				break;
			case 18:
				eventType = SmartWatchEventType.AbnormalMotionInProgress;
				break;
			case 19:
				eventType = SmartWatchEventType.AbnormalMotionEnd;
				break;
			case 20:
				eventType = SmartWatchEventType.EmergencySummary;
				break;
			case 21:
				eventType = SmartWatchEventType.FalseAlarmSummary;	
				break;
			case 22:
				eventType = SmartWatchEventType.TestAbnormalMotion;												
				break;
			case 23:
				eventType = SmartWatchEventType.TestEmergency;
				break;
			case 24:
				eventType = SmartWatchEventType.TestAbnormalMotionStart;
				break;
			case 25:
				eventType = SmartWatchEventType.TestAbnormalMotionInProgress;
				break;
			case 26:
				eventType = SmartWatchEventType.TestAbnormalMotionEnd;
				break;
			case 27:
				eventType = SmartWatchEventType.TestEmergencySummary;
				break;
			case 31:
				eventType = SmartWatchEventType.MedReminderNotSent;
				break;
			default:
				break;
			}
			
			medReminderName = swEvent.getMedReminderName();
			eventIDFromWatch = swEvent.getEventID();
			sensitivity = swEvent.getSensitivity();
			duration = swEvent.getDuration();
			// The phone's clock at the moment of receipt, not a time sent by the watch.
			date = new Date();

			totalDuration = swEvent.getTotalDuration();

			// create arrays as per recordCount
			recordingCount = (int) swEvent.getRecordCount();
			// A zero record count leaves both array kinds null, so isDataSet reports false for
			// this event.
			if(recordingCount != 0 )
			{
				// Codes 19, 20, 21, 26 and 27 map above to AbnormalMotionEnd, EmergencySummary,
				// FalseAlarmSummary, TestAbnormalMotionEnd and TestEmergencySummary. These carry one
				// summary array, and every other code carries x, y and z arrays.
				if(swEvent.getEventType() == SWEventTypes.SEIZURE_END || swEvent.getEventType() == SWEventTypes.EMERGENCY_SUMMARY || swEvent.getEventType() == SWEventTypes.FALSE_ALARM_SUMMARY || swEvent.getEventType() == 0x1A || swEvent.getEventType() == 0x1B) // eventType = 19, 20, 21, 26, 27
				{
					// The freshly allocated array is replaced by the reference from swEvent, so
					// the stored length follows what getSummaryDataVal returns rather than
					// recordingCount.
					int[] summaryDataValues = new int[recordingCount];
					summaryDataValues = swEvent.getSummaryDataVal();

					setSummaryDataArray(summaryDataValues);
					setMotionDataArrays(null, null, null);
				}
				else
				{
					// As with the summary case, these arrays are discarded and replaced by
					// swEvent's arrays; setMotionDataArrays keeps them only if all three are
					// non-null.
					int[] xValues = new int[recordingCount];
					int[] yValues = new int[recordingCount];
					int[] zValues = new int[recordingCount];

					xValues = swEvent.getxVal();
					yValues = swEvent.getyVal();
					zValues = swEvent.getzVal();

					setMotionDataArrays(xValues, yValues, zValues);
					setSummaryDataArray(null);
				}
			}
			else
			{
				setMotionDataArrays(null, null, null);
				setSummaryDataArray(null);
			}

			// Shifting the millisecond time left 16 bits and casting to int keeps only its low 16
			// bits, in the upper half, with the watch id ORed into the lower half. Example: time
			// bits ending 0x0003 and watch id 7 give 0x00030007, which is 196615. A result with
			// the top bit set is negated to make it positive.
			eventID = (int) ((date.getTime() << 16) | eventIDFromWatch);
			if(eventID < 0)
				eventID = eventID * -1;

			// No-location markers, overwritten only when the GPS manager supplies a location.
			latitude = -1;
			longitude = -1;
			accuracy = 0;

			GPSLocationManager GPSInstance = GPSLocationManager.getInstance();
			// A location is copied only if the manager exists and isLocationToBeChecked is false;
			// otherwise the event keeps -1, -1 and 0 and a null address.
			if(GPSInstance != null && !GPSInstance.isLocationToBeChecked())
			{
				MyAccurateLocation challengedLocation = GPSInstance.getAccurateLocation();
				if (challengedLocation != null){
					latitude = challengedLocation.getLatitude();
					longitude = challengedLocation.getLongitude();
					accuracy = challengedLocation.getAccuracy();
					address = challengedLocation.getAddress();
				}
			}

			// Events from the watch always get 5, 5 and 1 here; the stored-values constructor
			// takes these three from its caller.
			recordingDuration = 5;
			recordingSensitivity = 5;
			eventCount = 1;
			syncStatus = SyncStatus.NONE;
			audioRecordingFileName = "";
			// The switch above never produces TotalDuration, so only SnoozeOn and SnoozeOff clear
			// the shared flag here. A null eventType makes this call throw, so the catch runs and
			// timestamp stays 0.
			if(eventType.equals(SmartWatchEventType.TotalDuration) || eventType.equals(SmartWatchEventType.SnoozeOn) || eventType.equals(SmartWatchEventType.SnoozeOff))
				isGraphShown = false;

			// Creation time of this object, taken separately from date a few steps later, so the
			// two can differ by some milliseconds.
			timestamp = System.currentTimeMillis();			
		} catch (Exception e) {
			SWLog.e("SmartWatchEvent : SmartWatchEvent() : Exception->" + e.getMessage());
		}
	}

	// creates an event from stored values
	public SmartWatchEvent(SmartWatchEventType eventType, Date date, int sensitivity, int duration, int eventID, int recordingSensitivity, int recordingDuration, int eventCount, int recordingCount, String fileName, 
			String smartWatchID, String smartWatchName, String smartWatchVersion, double latitude, double longitude, float accuracy, String address, SyncStatus syncStatus, String medReminderName, String audioRecordingFileName, long totalDuration, String medTakeInfo, Date medTakeDate, Date medExpectedRefillDate, String medPrescriptionNumber, String userID, String fiveDigitCode)
	{
		// Unlike the watch constructor, this does not load any sample arrays; callers use getData,
		// which needs fileName, to bring them back.
		try {
			this.userId = userID;
			this.fiveDigitCode = fiveDigitCode;
			this.eventType = eventType;
			this.date = date;
			this.sensitivity = sensitivity;
			this.duration = duration;
			this.eventID = eventID;
			// The watch's own event number is not among the arguments, so eventIDFromWatch starts
			// as the combined eventID until setEventIDFromWatch overwrites it.
			this.eventIDFromWatch = eventID;
			this.recordingSensitivity  = recordingSensitivity;
			this.recordingDuration = recordingDuration;
			this.eventCount = eventCount;
			this.recordingCount = recordingCount;
			this.fileName = fileName;
			this.smartWatchID = smartWatchID;
			this.smartWatchName = smartWatchName;
			this.smartWatchVersion = smartWatchVersion;
			this.latitude  = latitude;
			this.longitude = longitude;
			this.accuracy = accuracy;
			this.address = address;
			this.syncStatus = syncStatus;
			this.medReminderName = medReminderName;
			this.audioRecordingFileName = audioRecordingFileName;
			this.totalDuration = totalDuration;
			this.medTakeInfo = medTakeInfo;
			this.medTakeDate = medTakeDate;
			this.medExpectedRefillDate = medExpectedRefillDate;
			this.medPrescriptionNumber = medPrescriptionNumber;

			// Same three types as the watch constructor checks, but here the result is also kept
			// per instance in _isNonGraphEvent.
			_isNonGraphEvent = (eventType.equals(SmartWatchEventType.SnoozeOn) || eventType.equals(SmartWatchEventType.TotalDuration) || eventType.equals(SmartWatchEventType.SnoozeOff));
			if(_isNonGraphEvent)
				isGraphShown = false;

			timestamp = System.currentTimeMillis();
		} catch (Exception e) {
			SWLog.e("SmartWatchEvent : SmartWatchEvent : Exception->" + e.getMessage());
		}
	}

	public static boolean isGraphShown() {
		return isGraphShown;
	}

	/**
	 * This is the only place the shared flag can be turned back on after a constructor cleared it.
	 */
	public static void setGraphShown(boolean isGraphShown) {
		try{
			SmartWatchEvent.isGraphShown = isGraphShown;
		}catch(Exception e){
			SWLog.e("SmartWatchEvent : setGraphShown : Exception->" + e.getMessage());
		}
	}

	// return userId
	public String getUserId()
	{
		return userId;
	}

	// return fiveDigitCode
	public String getFiveDigitCode()
	{
		return fiveDigitCode;
	}


	// return eventID
	public int getEventID()
	{
		// Like most getters here, a plain field read wrapped in try/catch; the read itself cannot
		// throw, so the field value is what comes back.
		int i = 0;
		try{
			i = eventID;
		}catch(Exception e){
			SWLog.e("SmartWatchEvent : getEventID : Exception->" + e.getMessage());
		}
		return i;		
	}	

	public Date getDate()  // return EventDate
	{
		// Returns the same Date reference as getEventDate, not a copy, so changes made through it
		// show up in this event.
		Date d = null;
		try{
			d = date;	        
		}catch(Exception e){
			SWLog.e("SmartWatchEvent : getDate : Exception->" + e.getMessage());
		}
		return d;
	}

	//return formatted Date as "EEE, d MMM, hh:mm a"
	public String getFormattedDate() { 
		String dateStr = "";
		try {
			// hh gives a 12-hour clock and a adds the AM/PM marker; default locale and time zone
			// apply. A null date makes format throw, and the empty string is returned.
			SimpleDateFormat sdf = new SimpleDateFormat("EEE, d MMM, hh:mm a");
			dateStr = sdf.format(getDate());
		} catch (Exception e) {
			SWLog.e("SmartWatchEvent : getFormattedDate() : Exception->" + e.getMessage());
		}
		return dateStr;
	}
	
	// return recordingSensitivity
	public int getRecordingSensitivity()
	{
		// Returns the same field as getRecordingSesitivity; both exist under the two spellings.
		int i = 0;
		try{
			i = recordingSensitivity;
		}catch(Exception e){
			SWLog.e("SmartWatchEvent : getRecordingSensitivity : Exception->" + e.getMessage());
		}
		return i;		
	}	

	// return fileName
	public String getFileName()
	{
		String fName = null;
		try{
			fName = fileName;
		}catch(Exception e){
			SWLog.e("SmartWatchEvent : getFileName : Exception->" + e.getMessage());
		}
		return fName;
	}

	// returns smartWatchID
	public String getSmartWatchID()
	{
		String ID = null;
		try{
			ID = smartWatchID;
		}catch(Exception e){
			SWLog.e("SmartWatchEvent : getSmartWatchID : Exception->" + e.getMessage());
		}
		return ID;		
	}

	// return smartWatchName
	public String getSmartWatchName()
	{
		String name = null;
		try{
			name = smartWatchName;
		}catch(Exception e){
			SWLog.e("SmartWatchEvent : getSmartWatchName : Exception->" + e.getMessage());
		}
		return name;
	}
	
	// return smartWatchVersion
	public String getSmartWatchVersion()
	{
		String version = null;
		try{
			version = smartWatchVersion;
		}catch(Exception e){
			SWLog.e("SmartWatchEvent : getSmartWatchVersion : Exception->" + e.getMessage());
		}
		return version;
	}

	// returns EventType
	public SmartWatchEventType getEventType()
	{
		SmartWatchEventType et = null;
		try{
			et  = eventType;
		}catch(Exception e){
			SWLog.e("SmartWatchEvent : getEventType : Exception->" + e.getMessage());
		}
		return et;
	}

	// sets EventType
	public void setEventType(SmartWatchEventType eventType)
	{
		try{
			this.eventType = eventType;
		}catch(Exception e){
			SWLog.e("SmartWatchEvent : setEventType : Exception->" + e.getMessage());
		}
	}

	// return EventDate
	public Date getEventDate()
	{
		Date date = null;
		try{
			date = this.date;
		}catch(Exception e){
			SWLog.e("SmartWatchEvent : setEventType : Exception->" + e.getMessage());
		}
		return date;
	}

	// return sensitivity
	public int getSensitivity()
	{
		int s = 0;
		try{
			s = sensitivity;
		}catch(Exception e){
			SWLog.e("SmartWatchEvent : getSensitivity : Exception->" + e.getMessage());
		}
		return s;
	}

	// return duration
	public int getDuration()
	{
		int d = 0;
		try{
			d = duration;
		}catch(Exception e){
			SWLog.e("SmartWatchEvent : getDuration : Exception->" + e.getMessage());
		}
		return d;
	}

	// returns recordingDuration
	public int getRecordingDuration()
	{
		int rd = 0;
		try{
			rd = recordingDuration ;
		}catch(Exception e){
			SWLog.e("SmartWatchEvent : getRecordingDuration : Exception->" + e.getMessage());
		}
		return rd;		
	}

	// return recordingSensitivity
	public int getRecordingSesitivity()
	{
		int rs = 0;
		try{
			rs = recordingSensitivity;
		}catch(Exception e){
			SWLog.e("SmartWatchEvent : getRecordingSesitivity : Exception->" + e.getMessage());
		}
		return rs;
	}

	// return eventCount
	public int getEventCount()
	{
		int ec = 0;
		try{ 
			ec = eventCount;
		}catch(Exception e){
			SWLog.e("SmartWatchEvent : getEventCount : Exception->" + e.getMessage());
		}
		return ec;
	}

	// return recordingCount
	public int getRecordingCount()
	{
		int rc = 0;
		try{ 
			rc = recordingCount;
		}catch(Exception e){
			SWLog.e("SmartWatchEvent : getRecordingCount : Exception->" + e.getMessage());
		}
		return rc;
	}

	// returns latitude
	public double getLatitude()
	{
		double dLatitude = 0;
		try{
			dLatitude = latitude;
		}catch(Exception e){
			SWLog.e("SmartWatchEvent : getLatitude : Exception->" + e.getMessage());
		}
		return dLatitude;
	}
	
	public void setLatitude(double latitude){
		this.latitude =latitude;
	}

	// returns longitude
	public double getLongitude()
	{
		double dLongitude = 0;
		try{
			dLongitude = longitude;
		}catch(Exception e){
			SWLog.e("SmartWatchEvent : getLongitude : Exception->" + e.getMessage());
		}
		return dLongitude;
	}
	
	public void setLongitude(double longitude){
		this.longitude =longitude;
	}

	// makes a file and writes itself to that file
	public void toFile() 
	{		
		try {
			// Events live under the app's private files directory in SmartWatch/Events, created on
			// first use along with any missing parents.
			File eventRootFolder = new File(Main.context.getFilesDir() + File.separator + "SmartWatch" + File.separator + "Events");
			if(!eventRootFolder.isDirectory())
				eventRootFolder.mkdirs();

			Date d = new Date();
			// Date.getYear counts from 1900 and getMonth from 0, so month index 0 becomes folder
			// 1; the day of month is the third level.
			int year = d.getYear() + 1900;
			int month = d.getMonth() + 1;
			File eventFolder = new File(eventRootFolder, year + File.separator + month + File.separator + d.getDate());
			if(!eventFolder.isDirectory())
				eventFolder.mkdirs();

			// The name is the event type plus the current milliseconds. fileName is set before
			// writeObject, so the serialized copy carries its own path.
			File eventFile = new File(eventFolder, eventType.toString() + "_" + d.getTime());
			fileName = eventFile.getPath();
			FileOutputStream fos = null;
			ObjectOutputStream out = null;

			try 
			{				
				// On an IOException both streams are closed and the partial file is deleted, but
				// fileName keeps the path, so a later getData finds no file and only logs that.
				fos = new FileOutputStream(eventFile);
				out = new ObjectOutputStream(fos);
				out.writeObject(this);
				out.close();
				fos.close();
			} catch(IOException e) {
				SWLog.e("SmartWatchEvent : toFile : IOException->" + e.getMessage());
				closeQuietly(out);
				closeQuietly(fos);
				eventFile.delete();
			}
		} catch (Exception e) {
			SWLog.e("SmartWatchEvent : toFile : Exception->" + e.getMessage());
		}
	}

	/**
	 * With tempFW null the method creates and closes its own CSV file on external storage;
	 * otherwise it appends to the caller's writer and leaves it open, so several events can go
	 * into one file.
	 */
	public void  export(Context context, boolean bEmail, Object object, FileWriter tempFW, boolean bExportData)
	{
		try {
			SWLog.i("SmartWatchEvent : export : Start");
			boolean bExportAll = false;
			File dir = null;
			FileWriter fw = null;
			File newCSVFile = null;

			if(tempFW == null)
			{
				bExportAll=true;
				// Without external storage nothing is written, and no email is sent either.
				if(!Utils.isSDPresent())
					return;

				try {    			
					dir = new File(Environment.getExternalStorageDirectory() + File.separator + "SmartWatch" + File.separator + "ExportReports");
					if(!dir.isDirectory())
						dir.mkdirs();

					Date d = new Date();
					String strCsvFileName="";
					// The name is the medical id followed by unpadded year, month, day, hour,
					// minute and second, so month 3 is written as 3, not 03.
					strCsvFileName = Main.getCyleVelSettings().getWatchNAlertSettings().getMedicalId()+ "_" + (d.getYear()+1900) + "_" + (d.getMonth()+1)+ "_" +d.getDate()+ "_" +d.getHours()+ "_" +d.getMinutes()+ "_" +d.getSeconds() + ".csv";
					newCSVFile = new File(dir,strCsvFileName);
					newCSVFile.createNewFile();
					fw = new FileWriter (newCSVFile);
				} catch (Exception e){
					SWLog.e("SmartWatchEvent : export : Exception->" + e.getMessage());
				}
			}
			else
			{
				fw=tempFW;		
				bExportAll=false;
			}

			// Each call writes a header row and one value row, so a shared writer gets a fresh
			// header before each event; both rows end with a trailing comma.
			try {				
				fw.append("eventID,");
				fw.append("eventType,");
				fw.append("date,");
				fw.append("sensitivity,");
				fw.append("duration,");
				fw.append("recordingSensitivity,");
				fw.append("recordingDuration,");
				fw.append("eventCount,");
				fw.append("recordingCount,");
				fw.append("smartWatchID,");
				fw.append("smartWatchName,");
				fw.append("latitude,");
				fw.append("longitude,");
				fw.append('\n');
				fw.append(String.valueOf(eventID) + ",");
				fw.append(String.valueOf(eventType.toString()) + ",");
				fw.append(String.valueOf(date.toString()) + ",");
				fw.append(String.valueOf(sensitivity) + ",");
				fw.append(String.valueOf(duration) + ",");			
				fw.append(String.valueOf(recordingSensitivity) + ",");
				fw.append(String.valueOf(recordingDuration) + ",");
				fw.append(String.valueOf(eventCount) + ",");
				fw.append(String.valueOf(recordingCount) + ",");
				fw.append(String.valueOf(smartWatchID) + ",");
				fw.append(String.valueOf(smartWatchName) + ",");			
				fw.append(String.valueOf(latitude) + ",");
				fw.append(String.valueOf(longitude) + ",");
				fw.append('\n');
				SWLog.i("SmartWatchEvent : export : Send Mail : " + bEmail + " & From ExportAll : " + bExportAll );

				// The loop runs to recordingCount and indexes all three motion arrays, so those
				// arrays must be loaded first, for example through getData. For summary types they
				// are null, and the NullPointerException handler below logs it after the header
				// rows are written.
				if(bExportData)
				{
					fw.append("X" + ",");
					fw.append("Y" + ",");
					fw.append("Z" + ",");
					fw.append('\n');

					for (int i = 0; i < recordingCount; i ++)
					{
						fw.append(String.valueOf(xValues[i]) + ',' + String.valueOf(yValues[i]) + ',' + String.valueOf(zValues[i]) + '\n');
					}
				}

				// Closing here and again in finally is harmless, because closing an already closed
				// FileWriter has no effect.
				if(bExportAll)
					fw.close();

			} catch(NullPointerException ee) {
				SWLog.e("SmartWatchEvent : export : NullPointerException->" + ee.getMessage());
			} catch(Exception e){
				SWLog.e("SmartWatchEvent : export : Exception->" + e.getMessage());
			} finally {
				if(bExportAll)
					closeQuietly(fw);
			}

			// The attachment is the CSV file created above, so this branch needs tempFW null; with
			// a caller's writer newCSVFile is null and the outer catch logs the exception. The
			// message body is String.valueOf(object), so a null object is sent as "null".
			if(bEmail)
			{
				SWLog.i("SmartWatchEvent : export : sendEmail = true, sending email");				
				String sendTo = "TODO: give some valid email id here";

				String subject = context.getString(R.string.emailSubjectLine);
				String message = String.valueOf(object);

				com.cylevel.smartwatch.utilities.Utils.sendEmail(context, sendTo, subject, message, newCSVFile.getPath());
			}
		} catch (Exception e){

			SWLog.e("SmartWatchEvent : export : Exception->" + e.getMessage());

		}
	}	

	// loads the motion or summary data from the stored event file
	public void getData() 
	{
		FileInputStream fis = null;
		ObjectInputStream in = null;
		try {
			// Connected and Disconnected events never read a file, and their arrays are left
			// unchanged.
			if(!(eventType == SmartWatchEventType.Connected) && !(eventType == SmartWatchEventType.Disconnected))
			{
				File f = new File(fileName);
				if(f.exists())
				{
					fis = new FileInputStream(f);
					in = new ObjectInputStream(fis);
					// Only the sample arrays are taken from the stored copy; every other field of
					// this instance keeps its current value.
					SmartWatchEvent event = (SmartWatchEvent)in.readObject();
					// These five summary types match the event codes that the watch constructor
					// sends to the summary array.
					if(!(eventType == SmartWatchEventType.AbnormalMotionEnd) && !(eventType == SmartWatchEventType.EmergencySummary)
							&& !(eventType == SmartWatchEventType.FalseAlarmSummary) && !(eventType == SmartWatchEventType.TestAbnormalMotionEnd) && !(eventType == SmartWatchEventType.TestEmergencySummary))	
					{
						SWLog.i("SmartWatchEvent : getData : " + eventType + " : fileName->" + event.getFileName());
						setSummaryDataArray(null);	
						setMotionDataArrays(event.xValues, event.yValues, event.zValues);
					}
					else
					{
						SWLog.i("SmartWatchEvent : getData : summary data : fileName->" + event.getFileName());
						setSummaryDataArray(event.summaryDataValues);
						setMotionDataArrays(null, null, null);
					}
					SWLog.i("SmartWatchEvent : getData : fileName->" + event.getFileName());
					in.close();
					fis.close();
				}
				else
				{
					SWLog.i("SmartWatchEvent : getData : fileName->" + fileName + " does not exist");
				}
			}
		}catch(Exception ex) {
			SWLog.e("SmartWatchEvent : getData : Exception->" + ex.getMessage());
			// Any failure, including a null fileName or a failed cast, closes the streams and
			// leaves both array kinds null.
			closeQuietly(in);
			closeQuietly(fis);
			setMotionDataArrays(null, null, null);				
			setSummaryDataArray(null);
		}	
	}


	/**
	 * Null is ignored and close errors are only logged, so callers can use it in error paths
	 * without nested try blocks.
	 */
	private static void closeQuietly(Closeable c)
	{
		if(c == null)
			return;
		try {
			c.close();
		} catch (IOException e) {
			SWLog.e("SmartWatchEvent : closeQuietly : IOException->" + e.getMessage());
		}
	}

	public String toCSV()
	{
		// No fields are written: the result is the empty string in every case.
		String str = "";

		return str;
	}

	// returns Address
	public String getAddress()
	{
		return address;
	}

	// sets Address
	public void setAddress(String address)
	{
		this.address = address;
	}

	// sets the motion data values
	public void setMotionDataArrays(int[] xValues, int[] yValues, int[] zValues)
	{
		try{
			// All three arrays must be non-null to be stored; one null clears all three, so x, y
			// and z are always present or absent together. Clearing also asks the JVM to run
			// garbage collection.
			if(xValues != null && yValues != null && zValues != null)
			{
				this.xValues = xValues;
				this.yValues = yValues;
				this.zValues = zValues;
			}
			else
			{
				this.xValues = null;
				this.yValues = null;
				this.zValues = null;	
				System.gc();
			}			
		}
		catch(Exception ee)
		{
			SWLog.e("SmartWatchEvent : setMotionDataArrays : Exception->" + ee.getMessage());
		}
	}

	// sets the summary data values
	public void setSummaryDataArray(int[] summaryDataValues)
	{
		try {
			// Stores the reference as given, null included; nothing is checked or copied.
			this.summaryDataValues = summaryDataValues;	
		}catch (Exception ee)
		{
			SWLog.e("SmartWatchEvent : setSummaryDataArray : Exception->" + ee.getMessage());
		}
	}

	// return true if data is set, else return false
	public boolean isDataSet()
	{
		try {
			// The array checked depends on eventType: the five summary types use
			// summaryDataValues, every other type, null included, uses xValues alone. A non-empty
			// array means true.
			if(!(eventType == SmartWatchEventType.AbnormalMotionEnd) && !(eventType == SmartWatchEventType.EmergencySummary)
					&& !(eventType == SmartWatchEventType.FalseAlarmSummary) && !(eventType == SmartWatchEventType.TestAbnormalMotionEnd) && !(eventType == SmartWatchEventType.TestEmergencySummary))
			{
				SWLog.i("SmartWatchEvent : isDataSet :: eventType->" + eventType + ", recordingCount->" + recordingCount);
				if(xValues != null && xValues.length > 0)			
					return true;
				else 
					return false;
			}
			else
			{
				SWLog.i("SmartWatchEvent : isDataSet : eventType->" + eventType + ", recordingCount->" + recordingCount);
				if(summaryDataValues != null && summaryDataValues.length > 0)
				{
					SWLog.i("SmartWatchEvent : isDataSet : true");
					return true;
				}
				else
				{
					return false;
				}
			}
		} catch (Exception e) {
			SWLog.e("SmartWatchEvent : isDataSet : Exception->" + e.getMessage());
			return false;
		}
	}

	// return xValues
	public int[] getXValues()
	{
		int xValue[] = null;
		try{
			xValue = xValues;
		}
		catch(Exception ee)
		{
			SWLog.e("SmartWatchEvent : getXValues : Exception->" + ee.getMessage());
		}
		return xValue;
	}

	// return yValues
	public int[] getYValues()
	{
		int yValue[] = null;
		try{
			yValue = yValues;
		}
		catch(Exception ee)
		{
			SWLog.e("SmartWatchEvent : getYValues : Exception->" + ee.getMessage());
		}
		return yValue;
	}

	// return zValues
	public int[] getZValues()
	{
		int zValue[] = null;
		try{
			zValue = zValues;
		}
		catch(Exception ee)
		{
			SWLog.e("SmartWatchEvent : getZValues : Exception->" + ee.getMessage());
		}
		return zValue;
	}

	// return summaryDataValues
	public int[] getSummaryDataValues()
	{
		int value[] = null;
		try {
			value = summaryDataValues;
		} catch (Exception e) {
			SWLog.e("SmartWatchEvent : getSummaryDataValues : Exception->" + e.getMessage());
		}
		return value;
	}

	//get value of tag
	private String getTextValue(Element ele, String tagName)
	{
		String textVal = null;
		try {
			// Takes the first element with the tag at any depth below ele and returns its first
			// child's node value. No match gives null, and an element with no child throws inside
			// the try, which also gives null.
			NodeList nl = ele.getElementsByTagName(tagName);
			if(nl != null && nl.getLength() > 0)
			{
				Element el = (Element)nl.item(0);
				textVal = el.getFirstChild().getNodeValue();
			}
		}catch(Exception ee){
			SWLog.e("SmartWatchEvent : getTextValue : Exception->" + ee.getMessage());
		}
		return textVal;
	}

	// return syncStatus
	public SyncStatus getSyncStatus()
	{
		SyncStatus val = null;
		try{
			val = syncStatus;
		}
		catch(Exception ee)
		{
			SWLog.e("SmartWatchEvent : getSyncStatus : Exception->" + ee.getMessage());
		}
		return val;
	}

	// sets SyncStatus
	public void setSyncStatus(SyncStatus syncStatus)
	{
		try {
			this.syncStatus = syncStatus;
		} catch (Exception e) {
			SWLog.e("SmartWatchEvent : setSyncStatus : Exception->" + e.getMessage());
		}
	}

	// return eventIDFromWatch
	public int getEventIDFromWatch()
	{
		// After the stored-values constructor this holds the combined eventID, not the watch's
		// original number, unless setEventIDFromWatch has been called.
		int id = 0;
		try{ 
			id = eventIDFromWatch;
		}catch(Exception e){
			SWLog.e("SmartWatchEvent : getEventIDFromWatch : Exception->" + e.getMessage());
		}
		return id;
	}

	// sets the event id that is generated using date and EventIdFromWatch in CyleVel
	public void setEventID(int eventID)
	{
		try {
			this.eventID = eventID;
		} catch (Exception e) {
			SWLog.e("SmartWatchEvent : setEventID : Exception->" + e.getMessage());
		}
	}

	// sets the eventID that is received from watch
	public void setEventIDFromWatch(int eventIDFromWatch)
	{
		try {
			this.eventIDFromWatch = eventIDFromWatch;
		} catch (Exception e) {
			SWLog.e("SmartWatchEvent : setEventIDFromWatch : Exception->" + e.getMessage());
		}
	}

	/**
	 * Holds one of the two LOCATION_ constants only if callers pass one; setLocationStatus accepts
	 * any int.
	 */
	public int getLocationStatus() {
		return locationStatus;
	}

	public void setLocationStatus(int locationStatus) {
		this.locationStatus = locationStatus;
	}	

	/**
	 * Set when the object is built; unlike date, it is a raw millisecond count and can be replaced
	 * through setTimestamp.
	 */
	public long getTimestamp() {
		return timestamp;
	}
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public float getAccuracy() {
		return accuracy;
	}
	public void setAccuracy(float accuracy) {
		this.accuracy = accuracy;
	}

	public String getMedReminderName() {
		// Events from the watch take this from the SWEvent; stored events take it from the
		// constructor argument.
		String dNmae = null;
		try{
			dNmae = medReminderName;
		}catch(Exception e){
			SWLog.e("SmartWatchEvent : getMedReminderName : Exception->" + e.getMessage());
		}
		return dNmae;
	}
	public void setMedReminderName(String medReminderName) {
		this.medReminderName = medReminderName;
	}

	public String getAudioRecordingFileName(){
		String fName = null;
		try{
			// The watch constructor sets this to the empty string; only the stored-values
			// constructor and the setter can give it a name.
			fName = audioRecordingFileName;
		}catch(Exception e){
			SWLog.e("SmartWatchEvent : getAudioRecordingFileName : Exception->" + e.getMessage());
		}
		return fName;
	}

	public void setAudioRecordingFileName(String audioRecordingFileName){
		this.audioRecordingFileName = audioRecordingFileName;
	}

	/**
	 * Copied from the SWEvent or the constructor argument without conversion; this class does not
	 * use it in any calculation.
	 */
	public long getTotalDuration() {
		return totalDuration;
	}
	public void setTotalDuration(long totalDuration) {
		this.totalDuration = totalDuration;
	}

	/**
	 * The four medication fields are only filled by the stored-values constructor or these
	 * setters; the watch constructor leaves them null.
	 */
	public String getMedTakeInfo() {
		return medTakeInfo;
	}
	public void setMedTakeInfo(String medTakeInfo) {
		this.medTakeInfo = medTakeInfo;
	}

	public Date getMedTakeDate() {
		return medTakeDate;
	}
	public void setMedTakeDate(Date medTakeDate) {
		this.medTakeDate = medTakeDate;
	}

	/**
	 * Returns the stored Date reference itself, so changes to it affect this event.
	 */
	public Date getMedExpectedRefillDate() {
		return medExpectedRefillDate;
	}
	public void setMedExpectedRefillDate(Date medExpectedRefillDate) {
		this.medExpectedRefillDate = medExpectedRefillDate;
	}

	/**
	 * Not included in export; the CSV columns cover only the core event fields.
	 */
	public String getMedPrescriptionNumber() {
		return medPrescriptionNumber;
	}
	public void setMedPrescriptionNumber(String medPrescriptionNumber) {
		this.medPrescriptionNumber = medPrescriptionNumber;
	}
}
