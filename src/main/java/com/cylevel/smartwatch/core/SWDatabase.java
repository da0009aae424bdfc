package com.cylevel.smartwatch.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import com.cylevel.smartwatch.Main;
import com.cylevel.smartwatch.Main.SmartWatchEventType;
import com.cylevel.utilities.SWLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;

public class SWDatabase {

	// Database fields
	private static final String TABLE_NAME = "SWEvent";
	private SQLiteDatabase sqliteDB;
	
	private static final String DATABASE_NAME ="SWEventDB.sql";
	private static final int DATABASE_VERSION = 1;
	private DatabaseHelper openHelper;
	private String DB_PATH;
	 String folderName = "databases";
	private Context context;
	 String basePath;

    /**
     * Events store the ordinal of this enum in SYNC_STATUS, so the declaration order is part of
     * the stored data.
     */
    public enum SyncStatus
	{
		/**
		 * Smart Watch is didn't participate in sync. This is the default sync status
		 * for any event, record
		 */
		NONE,
		/**
		 * Smart Watch is participated in sync and is in SYNC
		 */
		IN_SYNC,
		/**
		 * Smart Watch is participated in sync and is OUT_OF_SYNC
		 */
		OUT_OF_SYNC,
		/**
		 * Data is deleted from Application UI
		 */
		DELETED
	};
	
	/**
	 * The order of these names is the order formSWEventListFrom reads by position, starting at
	 * index 0. Adding, removing or reordering an entry here without the same change there shifts
	 * every later field into the wrong variable.
	 */
	String[] columns = {
			DatabaseFields.EVENT_ID, DatabaseFields.EVENT_TYPE, 
			DatabaseFields.EVENT_DATE, tableColumns.EVENT_SENSITIVITY, tableColumns.EVENT_DURATION,
			DatabaseFields.EVENT_RECCNT, DatabaseFields.EVENT_FILENAME,
			DatabaseFields.EVENT_RECSENSITIVITY, DatabaseFields.EVENT_RECDURATION, DatabaseFields.EVENT_COUNT,
			DatabaseFields.WATCH_ID, DatabaseFields.WATCH_NAME,
			DatabaseFields.GPS_LAT, DatabaseFields.GPS_LON,
			DatabaseFields.GPS_ACCURACY, DatabaseFields.GPS_ADDRESS,
			DatabaseFields.MEDICAL_ID, DatabaseFields.SYNC_STATUS,
			DatabaseFields.MED_REMINDER_NAME,DatabaseFields.AUDIO_RECORDING_FILENAME,
			DatabaseFields.TOTAL_DURATION,DatabaseFields.WATCH_VERSION,
			DatabaseFields.FIVE_DIGIT_CODE};
	
	
	/**
	 * These two names hold the same strings as the matching DatabaseFields entries, so either
	 * constant refers to the same column.
	 */
	static interface tableColumns
	{
		static final String EVENT_SENSITIVITY = "EVENT_SENSITIVITY";
		static final String EVENT_DURATION = "EVENT_DURATION";
	};

	public void init()
	{
		try
		{
			context = Main.context;

			// DB_PATH is the databases folder where SQLiteOpenHelper keeps DATABASE_NAME.
			// checkDataBase and copyDataBase rely on it.
			DB_PATH = context.getDatabasePath(DATABASE_NAME).getParent() + File.separator;
			
			
			// DB_PATH must be set before this call, because checkDataBase and copyDataBase both
			// read it.
			createDataBaseIfNeeded();

			// The helper opens the copied file. Its onCreate and onUpgrade do nothing, so the
			// schema comes only from the asset.
			openHelper = new DatabaseHelper(context, DATABASE_NAME, DATABASE_VERSION);
			sqliteDB = openHelper.getWritableDatabase();
		}
		catch(Exception e)
		{
			SWLog.e("SWDatabase : init : Exception->"+e.getMessage());
		}
	}

	/**
	 * Creates a empty database on the system and rewrites it with your own database.
	 * */
	private void createDataBaseIfNeeded() throws IOException
	{
		try
		{
			boolean dbExist = checkDataBase();
			if(!dbExist){
				//By calling this method and empty database will be created into the default system path
				//of your application so we are gonna be able to overwrite that database with our database.
				DatabaseHelper temp =new DatabaseHelper(context, DATABASE_NAME, DATABASE_VERSION);
				// Opening the database through the helper creates the databases folder and an
				// empty file. FileOutputStream in copyDataBase needs that folder to exist.
				sqliteDB = temp.getReadableDatabase();
				// The database is closed before the copy so the helper does not keep the file open
				// while it is overwritten.
				sqliteDB.close();
				try {

					// An IOException is only logged. A failed copy removes the file, so the copy
					// is tried again on the next run.
					copyDataBase();

				} catch (IOException e) {
					SWLog.e("SWDatabase : createDataBaseIfNeeded : Exception->"+e.getMessage());
				}
				finally
				{
					sqliteDB.close();
				}
			}
		}
		catch(Exception e)
		{
			SWLog.e("SWDatabase : createDataBaseIfNeeded : Exception->>"+e.getMessage());
		}
	}

	/**
	 * Check if the database already exist to avoid re-copying the file each time you open the application.
	 * @return true if it exists, false if it doesn't
	 */
	private boolean checkDataBase(){

		try
		{
			String myPath = DB_PATH + DATABASE_NAME;
			File checkDB = new File(myPath);
			// Only the presence of the file is checked, not its contents or schema.
			if(checkDB.exists())
			{
				return true;
			}
		}
		catch(Exception e)
		{
			SWLog.e("SWDatabase : checkDataBase : Exception->"+e.getMessage());
		}

		return false;
	}

	/**
	 * Copies your database from your local assets-folder to the just created empty database in the
	 * system folder, from where it can be accessed and handled.
	 * This is done by transfering bytestream.
	 * */
	private void copyDataBase() throws IOException
	{
		InputStream myInput = null;
		OutputStream myOutput = null;
		// Path to the just created empty db
		String outFileName = DB_PATH + DATABASE_NAME;
		try
		{
			//Open your local db as the input stream
			myInput = context.getAssets().open(DATABASE_NAME);

			//Open the empty db as the output stream
			myOutput = new FileOutputStream(outFileName);

			//transfer bytes from the inputfile to the outputfile
			int length;
			byte[] buffer = new byte[1024];
			// InputStream.read returns -1 at end of stream. With a 1024-byte buffer it never
			// returns 0, so the loop ends only at end of stream.
			while ((length = myInput.read(buffer))>0){
				myOutput.write(buffer, 0, length);
			}

			//Close the streams
			myOutput.flush();
			myOutput.close();
			myInput.close();
		}
		catch(Exception e)
		{
			SWLog.e("SWDatabase : copyDataBase : Exception->"+e.getMessage());
			try
			{
				if(myOutput != null) myOutput.close();
				if(myInput != null) myInput.close();
			}
			catch(Exception closeException)
			{
				SWLog.e("SWDatabase : copyDataBase : Exception while closing->"+closeException.getMessage());
			}
			new File(outFileName).delete();
		}

	}


	/**
	 * Adds smartwatch event
	 * @param smartWatchEvent Smart Watch Event
	 * @return row ID of the inserted event, or -1 on failure
	 */
	public long add(SmartWatchEvent smartWatchEvent)
	{	
		long id = -1;
		
		try{ 
	    ContentValues contentValues = new ContentValues(22);
	    contentValues.put(DatabaseFields.EVENT_ID, smartWatchEvent.getEventID());
	    // The event type is stored as its enum ordinal, and formSWEventListFrom decodes it with a
	    // switch on the same numbers.
	    contentValues.put(DatabaseFields.EVENT_TYPE, smartWatchEvent.getEventType().ordinal());
	    contentValues.put(DatabaseFields.EVENT_DATE, smartWatchEvent.getEventDate().getTime());
	    contentValues.put(tableColumns.EVENT_SENSITIVITY, smartWatchEvent.getSensitivity());
	    contentValues.put(tableColumns.EVENT_DURATION, smartWatchEvent.getDuration());
	    contentValues.put(DatabaseFields.EVENT_RECCNT, smartWatchEvent.getRecordingCount());
	    contentValues.put(DatabaseFields.EVENT_FILENAME, smartWatchEvent.getFileName());
	    contentValues.put(DatabaseFields.EVENT_RECSENSITIVITY, smartWatchEvent.getRecordingSensitivity());
	    contentValues.put(DatabaseFields.EVENT_RECDURATION, smartWatchEvent.getRecordingDuration());
	    contentValues.put(DatabaseFields.EVENT_COUNT, smartWatchEvent.getEventCount());
	    contentValues.put(DatabaseFields.WATCH_ID, smartWatchEvent.getSmartWatchID());
	    contentValues.put(DatabaseFields.WATCH_NAME, smartWatchEvent.getSmartWatchName());
	    contentValues.put(DatabaseFields.GPS_LAT, smartWatchEvent.getLatitude());
	    contentValues.put(DatabaseFields.GPS_LON, smartWatchEvent.getLongitude());
	    contentValues.put(DatabaseFields.GPS_ACCURACY, smartWatchEvent.getAccuracy());
	    contentValues.put(DatabaseFields.GPS_ADDRESS, smartWatchEvent.getAddress());
	    // The medical ID is taken from the current global settings when the event is inserted, not
	    // from the event itself.
	    contentValues.put(DatabaseFields.MEDICAL_ID, Main.getCyleVelSettings().getWatchNAlertSettings().getMedicalId());
	    contentValues.put(DatabaseFields.SYNC_STATUS, smartWatchEvent.getSyncStatus().ordinal());
	    contentValues.put(DatabaseFields.MED_REMINDER_NAME, smartWatchEvent.getMedReminderName());
	    contentValues.put(DatabaseFields.AUDIO_RECORDING_FILENAME, smartWatchEvent.getAudioRecordingFileName());
	    contentValues.put(DatabaseFields.TOTAL_DURATION, smartWatchEvent.getTotalDuration());
	    contentValues.put(DatabaseFields.WATCH_VERSION, smartWatchEvent.getSmartWatchVersion());
	    contentValues.put(DatabaseFields.FIVE_DIGIT_CODE, smartWatchEvent.getFiveDigitCode());
	    
	    try{
	    	// SQLiteDatabase.insert returns -1 on failure instead of throwing. If an exception is
	    	// thrown, id also stays -1.
	    	id = sqliteDB.insert(TABLE_NAME, null, contentValues);
	    
	    	SWLog.a("SWDatabase : add : Insert event->"+smartWatchEvent.getEventType().toString()+", eventId->"+smartWatchEvent.getEventID()
	    			+", lat->"+smartWatchEvent.getLatitude()+", lon->"+smartWatchEvent.getLongitude()+", acc->"+smartWatchEvent.getAccuracy()+", address->"+smartWatchEvent.getAddress());
	    	
	    } catch(Exception e){
	    	 SWLog.e("SWDatabase : add : Exception while inserting into DB->"+e.getMessage());
	    }
		}
		catch(Exception e)
		{
			SWLog.e("SWDatabase : add : Exception->"+e.getMessage());
		}
		return id;
	}
	
	/**
	* Update an event
	* @param contentValues
	* @param eventID
	*/
	public void updateEvent(ContentValues contentValues,  int eventID)
	{
		int rowsAffected = -1;
		
		try
		{
			// eventID is joined directly into the WHERE clause. The keys of contentValues must be
			// column names from DatabaseFields.
			rowsAffected = sqliteDB.update(TABLE_NAME, contentValues, DatabaseFields.EVENT_ID +"="+ eventID, null);
			SWLog.a("SWDatabase : updateEvent : eventID->"+eventID+". contentValues->"+contentValues.toString()+". Rows Affected "+rowsAffected);
		}
		catch(Exception e)
		{
			SWLog.e("SWDatabase : updateEvent : Exception while updating event "+e.getMessage());
		}
		
	}
	
	/**
	 * Deletes smartwatch events
	 * @param deleteBeforeDate SmartWatch Events with the date less than or equal to this date will be deleted
	 * @return int Returns number of rows affected
	 */
	public int delete(Date deleteBeforeDate)
	{
		int rowsAffected = 0;
		long deleteBeforeTime = deleteBeforeDate.getTime();
		
		try
		{
			// The bound is inclusive, so events stamped exactly at deleteBeforeDate are removed as
			// well.
			rowsAffected = sqliteDB.delete(TABLE_NAME, DatabaseFields.EVENT_DATE +" <= ?", new String[]{String.valueOf(deleteBeforeTime)});
			
			SWLog.i("SWDatabase : delete : Rows got deleted with EVENT_DATE < = "+deleteBeforeTime);
		}
		catch(Exception e)
		{
			 SWLog.e("SWDatabase : delete : Exception in delete method of SWDatabase "+e.getMessage());
		}
		
		return rowsAffected;
	}
	
	/**
	 * Searches for SmartWatch events between a specific date range
	 * @param fromDate From date
	 * @param toDate To date
	 * @return ArrayList Returns list of SmartWatch Events that satisfy the criteria
	 */
	public ArrayList<SmartWatchEvent> search(Date fromDate, Date toDate)
	{	
		Cursor mCursor;
		ArrayList<SmartWatchEvent> smartWatchEventList = null;
		
		try
		{
			if(null == fromDate || null == toDate)
			{
				SWLog.e("SWDatabase : search(by date) : fromDate->"+fromDate+", toDate->"+toDate+". Return.");
				return null;
			}
			
			long from = fromDate.getTime();
			// Add one day in milliseconds so that the whole of toDate is included
			long to = (toDate.getTime() + (24 * 60 * 60 * 1000));	
			
			mCursor = sqliteDB.query(TABLE_NAME,columns,
					DatabaseFields.EVENT_DATE +">= ? AND "+DatabaseFields.EVENT_DATE +" <= ?", 
					new String[] {String.valueOf(from),String.valueOf(to)}, null, null, DatabaseFields.EVENT_DATE +" DESC");
			
			if (mCursor != null)
			{
				// moveToFirst puts the cursor on the first row before formSWEventListFrom is
				// called, which needs the cursor already positioned.
				mCursor.moveToFirst();
				SWLog.i("SWDatabase : search("+fromDate.toString()+", "+toDate.toString()+") : mCursor.getCount()->"+mCursor.getCount());
				
				// With no rows, the method returns null rather than an empty list. The same
				// happens on any exception, so callers must check for null.
				if(mCursor.getCount() != 0) // Form SWEvent list only when we get some recods back from DB
				{
					smartWatchEventList = formSWEventListFrom(mCursor);
				}
			}
			
			mCursor.close();
		}
		catch(Exception e)
		{
			SWLog.e("SWDatabase : search(by date) : Exception->"+e.getMessage());
			smartWatchEventList = null;
		}
		
		return smartWatchEventList;
	}
	

	
	
	/**
	 * Searches for SmartWatch events within a specific duration range
	 * @param fromDuration minimun duration
	 * @param toDuration maximum duration
	 * @return ArrayList Returns list of SmartWatch Events that satisfy the criteria
	 */
	public ArrayList<SmartWatchEvent> search(int fromDuration, int toDuration)
	{	
		Cursor mCursor;
		ArrayList<SmartWatchEvent> smartWatchEventList = null;
		
		try
		{
			mCursor = sqliteDB.query(TABLE_NAME,columns,
					tableColumns.EVENT_DURATION +"> ? AND "+tableColumns.EVENT_DURATION +" < ?", 
					new String[] {String.valueOf(fromDuration),String.valueOf(toDuration)}, null, null, DatabaseFields.EVENT_DATE +" DESC");
			
			if (mCursor != null)
			{
				mCursor.moveToFirst();
				SWLog.i("SWDatabase : search(by duration) : mCursor.getCount()->"+mCursor.getCount());
				
				if(mCursor.getCount() != 0) // Form SWEvent list only when we get some recods back from DB
				{
					smartWatchEventList = formSWEventListFrom(mCursor);
				}
			}
			
			mCursor.close();
		}
		catch(Exception e)
		{
			SWLog.e("SWDatabase : search(by duration) : Exception->"+e.getMessage());
			smartWatchEventList = null;
		}
		
		return smartWatchEventList;
	}
	
	/**
	 * Searches for a SmartWatch event of particular type 
	 * @param eventType SmartWatch Event Type. 
	 * @return ArrayList Returns list of SmartWatch Events that satisfy the criteria
	 */
	public ArrayList<SmartWatchEvent> search(Main.SmartWatchEventType eventType)
	{	
		Cursor mCursor;
		ArrayList<SmartWatchEvent> smartWatchEventList = null;
		
		try
		{
			int eventTypeNo = eventType.ordinal();
			
			mCursor = sqliteDB.query(TABLE_NAME,columns,
					DatabaseFields.EVENT_TYPE+"= ?", 
					new String[] {String.valueOf(eventTypeNo)}, null, null, DatabaseFields.EVENT_DATE +" DESC");
			
			if (mCursor != null)
			{
				mCursor.moveToFirst();
				SWLog.i("SWDatabase : search(by event type) : mCursor.getCount()->"+mCursor.getCount());
				
				if(mCursor.getCount() != 0) // Form SWEvent list only when we get some recods back from DB
				{
					smartWatchEventList = formSWEventListFrom(mCursor);
				}
			}
			
			mCursor.close();
		}
		catch(Exception e)
		{
			SWLog.e("SWDatabase : search(by event type) : Exceptio ->"+e.getMessage());
			smartWatchEventList = null;
		}
		
		return smartWatchEventList;
	}
	
	
	/**
	 * Get SmartWatch event of a particular eventId.
	 * @param eventID SmartWatch EventId. 
	 * @return ArrayList Returns list of SmartWatch Events that satisfy the criteria
	 */
	
	public ArrayList<SmartWatchEvent> search(int eventID)
	{	
		Cursor mCursor;
		ArrayList<SmartWatchEvent> smartWatchEventList = null;
		
		try
		{
			mCursor = sqliteDB.query(TABLE_NAME,columns,
					DatabaseFields.EVENT_ID+"= ?", 
					new String[] {String.valueOf(eventID)}, null, null, null);
			
			if (mCursor != null)
			{
				mCursor.moveToFirst();
				SWLog.i("SWDatabase : search(by eventId) : mCursor.getCount()->"+mCursor.getCount());
				
				if(mCursor.getCount() != 0) // Form SWEvent list only when we get some recods back from DB
				{
					
					smartWatchEventList = formSWEventListFrom(mCursor);
					
					if(null != smartWatchEventList)
					{
		    			// The list is logged in reverse order. The query has no ORDER BY, so the
		    			// row order is whatever SQLite returns.
		    			for(int i = smartWatchEventList.size()-1; i >= 0; i--)
		    			{
		    				SmartWatchEvent smartWatchEvent = smartWatchEventList.get(i);
		    				SWLog.i("SWDatabase : search(by eventId) : eventType->"+smartWatchEvent.getEventType()+", eventId->"+smartWatchEvent.getEventID());
				
		    			}
					}
				}
			}
			
			mCursor.close();
		}
		catch(Exception e)
		{
			SWLog.e("SWDatabase : search(by eventId) : Exception ->"+e.getMessage());
			smartWatchEventList = null;
		}
		
		return smartWatchEventList;
	}
	
	/**
	 * Get All SmartWatch Events from DB
	 * @return ArrayList Returns list of SmartWatch Events
	 */
	public ArrayList<SmartWatchEvent> get()
	{
		Cursor mCursor;
		ArrayList<SmartWatchEvent> smartWatchEventList = null;
		
		try
		{
			mCursor = sqliteDB.query(TABLE_NAME,columns,
					null, 
					null, null, null, DatabaseFields.EVENT_DATE +" DESC");
			
			if (mCursor != null)
			{
				mCursor.moveToFirst();
				SWLog.i("SWDatabase : get : count->"+mCursor.getCount());
				
				// Returns null, not an empty list, when the table is empty.
				if(mCursor.getCount() == 0) // EXIT when NO records found in DB
				{
					mCursor.close();
					return null;
				}
				smartWatchEventList = formSWEventListFrom(mCursor);
			}
			
			mCursor.close();
		}
		catch(Exception e)
		{
			SWLog.e("SWDatabase : get : Exception->"+e.getMessage());
			smartWatchEventList = null;
		}
		
		return smartWatchEventList;
	}
	
	/**
	 * Searches for SmartWatch events with a particular sync status
	 * @param syncStatus Sync status to search for
	 * @return ArrayList Returns list of SmartWatch Events that satisfy the criteria
	 */
	public ArrayList<SmartWatchEvent> search(SyncStatus syncStatus) {
		
		Cursor mCursor;
		ArrayList<SmartWatchEvent> smartWatchEventList = null;
		
		try
		{
			int syncStatusInt = syncStatus.ordinal();
			
			mCursor = sqliteDB.query(TABLE_NAME,columns,
					DatabaseFields.SYNC_STATUS+"= ?", 
					new String[] {String.valueOf(syncStatusInt)}, null, null, null);
			
			if (mCursor != null)
			{
				mCursor.moveToFirst();
				SWLog.i("SWDatabase : search(sync status) : count->"+mCursor.getCount());
				
				// The query has no ORDER BY, unlike the date, duration and type searches, which
				// sort newest first.
				if(mCursor.getCount() == 0) // EXIT when NO records found in DB
				{
					mCursor.close();
					return null;
				}
				smartWatchEventList = formSWEventListFrom(mCursor);
			}
			
			mCursor.close();
		}
		catch(Exception e)
		{
			SWLog.e("SWDatabase : search(sync status) : Exception->"+e.getMessage());
			smartWatchEventList = null;
		}
		
		
		return smartWatchEventList;
	}
	/**
	 * To get the count of Pending Events (Events which are not synced with Server)
	 * @return int Number of Pending events in DB
	 */
	public int getPendingEventsCount()
	{
		int numOfPendingEvents = 0;
		
		try
		{ 
			// Only OUT_OF_SYNC rows are counted. Rows still at NONE are not included.
			int syncStatusInt = SyncStatus.OUT_OF_SYNC.ordinal();
			String[] columns = {DatabaseFields.EVENT_ID}; // Just get only 1 column to speed up DB search
			
			Cursor mCursor = sqliteDB.query(TABLE_NAME, columns, DatabaseFields.SYNC_STATUS+"= ?",new String[] {String.valueOf(syncStatusInt)}, null, null, null);
			
			if(mCursor != null)
			{
				mCursor.moveToFirst();
				numOfPendingEvents = mCursor.getCount();
				
				SWLog.i("SWDatabase : getPendingEventsCount : "+numOfPendingEvents+" Events needs to be synced");
				mCursor.close();
			}
		}
		catch(Exception e)
		{
			SWLog.e("SWDatabase : getPendingEventsCount : Exception->"+e.getMessage());
		}
		
		return numOfPendingEvents;
	}
	
	
	/**
	 * Get event file names older than specific date
	 * @param deleteBeforeDate get events which are created before this date
	 * @return String[] File names of the matching events, or null if none found
	 */
	public String[] getFileNamesOlderThan(Date deleteBeforeDate)
	{		
		Cursor mCursor = null;
		String[] eventFileNames = null;
		
		try
		{
			long deleteBeforeTime = deleteBeforeDate.getTime();
			
			try
			{
				String[] columns = {DatabaseFields.EVENT_FILENAME}; // Just get only this column to speed up DB search
				
				// This uses the same EVENT_DATE <= condition as delete(). Called with the same
				// date before delete(), it returns the file names of exactly the rows delete()
				// will remove. An entry is null where EVENT_FILENAME is NULL.
				mCursor = sqliteDB.query(TABLE_NAME, columns, DatabaseFields.EVENT_DATE +" <= ?", new String[]{String.valueOf(deleteBeforeTime)}, null, null, null);
				
				if (mCursor != null) // Form SWEvent list
				{
					mCursor.moveToFirst();
					SWLog.i("SWDatabase : getFileNamesOlderThan : count->"+mCursor.getCount());
					
					if(mCursor.getCount() == 0) // EXIT when NO records found in DB
					{
						mCursor.close();
						return eventFileNames;
					}
					
					// The array size is the cursor count and the loop moves forward one row per
					// slot, so slot i holds row i.
					eventFileNames = new String[mCursor.getCount()];
					for(int i = 0; i < eventFileNames.length; i++, mCursor.moveToNext())
					{
						eventFileNames[i] = mCursor.getString(0);	
					}
				}
				
				mCursor.close();
			}
			catch(Exception e)
			{
				SWLog.i("SWDatabase : getFileNamesOlderThan : Exception->"+e.getMessage());
				eventFileNames = null;
			}
		}
		catch(Exception e)
		{
			SWLog.i("SWDatabase : getFileNamesOlderThan : Exception->>"+e.getMessage());
			eventFileNames = null;
		}
		
		return eventFileNames;
	}
	
	/**
	 * Form List of SmartWatch events from DB data 
	 * @param mCursor list of SmartWatch Events fetched from DB
	 * @return ArrayList SmartWatch Event list
	 */
	private ArrayList<SmartWatchEvent> formSWEventListFrom(Cursor mCursor)
	{
		ArrayList<SmartWatchEvent> smartWatchEventList = null;
		
		try
		{
			smartWatchEventList = new ArrayList<SmartWatchEvent>(mCursor.getCount());
			SmartWatchEventType eventType = null;
			
			// This is a do-while, so the cursor must already be on its first row and hold at least
			// one row. Every caller calls moveToFirst and checks the count before calling this.
			do{
				try
				{
					int totColumnNum = 0;
					// The columns are read by a running index that must follow the columns array
					// exactly. For example, EVENT_DATE is index 2 and FIVE_DIGIT_CODE is index 22.
					int eventID = mCursor.getInt(totColumnNum++);
					
				int eventTypeInt = mCursor.getInt(totColumnNum++);
				 eventType = null;
				int eventSensitivity = 0, eventDuration = 0;
				int eventRecCnt = 0, eventRecSensitivity = 0, eventRecDuration = 0;
				long totalDuration = 0;
				int eventCount = 0, syncStatusInt = 0;
				// This switch has to agree with the ordinals written by add(). Inserting or
				// reordering constants in SmartWatchEventType changes what rows already stored
				// decode to. A value with no case, such as 15 or 16, leaves eventType null, and
				// the row is then dropped by the filter below.
				switch(eventTypeInt)
				{
					case 0: eventType = SmartWatchEventType.AbnormalMotion;
					break;
					case 1: eventType = SmartWatchEventType.NOT_USED;
					break;
					case 2: eventType = SmartWatchEventType.Emergency;
					break;
					case 3: eventType = SmartWatchEventType.Cancel;
					break;
					case 4: eventType = SmartWatchEventType.FalseAlarm;
					break;
					case 5: eventType = SmartWatchEventType.WatchLowBattery;
					break;
					case 6: eventType = SmartWatchEventType.Connected;
					break;
					case 7: eventType = SmartWatchEventType.Disconnected;
					break;
					case 8: eventType = SmartWatchEventType.SnoozeOn;
					break;
					case 9: eventType = SmartWatchEventType.SnoozeOff;
					break;
					case 10: eventType = SmartWatchEventType.TotalDuration;
					break;
					case 11: eventType = SmartWatchEventType.CriticalSmartWatchError;
					break;
					case 12:  eventType = SmartWatchEventType.MedReminderSent;
					break;
					case 13:  eventType = SmartWatchEventType.MedReminderAcknowledged;
					break;
					case 14:  eventType = SmartWatchEventType.MedReminderNOTAcknowledged;
					break;
					case 31:  eventType = SmartWatchEventType.MedReminderNotSent;
					break;

					case 17: eventType = SmartWatchEventType.AbnormalMotionStart;
					break;
					case 18: eventType = SmartWatchEventType.AbnormalMotionInProgress;
					break;
					case 19: eventType = SmartWatchEventType.AbnormalMotionEnd;
					break;
					case 20: eventType = SmartWatchEventType.EmergencySummary;
					break;
					case 21: eventType = SmartWatchEventType.FalseAlarmSummary;
					break;
					
					case 22: eventType = SmartWatchEventType.TestAbnormalMotion;
					break;
					case 23: eventType = SmartWatchEventType.TestEmergency;
					break;
					case 24: eventType = SmartWatchEventType.TestAbnormalMotionStart;
					break;
					case 25: eventType = SmartWatchEventType.TestAbnormalMotionInProgress;
					break;
					case 26: eventType = SmartWatchEventType.TestAbnormalMotionEnd;
					break;
					case 27: eventType = SmartWatchEventType.TestEmergencySummary;
					break;
					case 28: eventType = SmartWatchEventType.TakeMedEvent;
					break;
					case 29: eventType = SmartWatchEventType.RefillMedEvent;
					break;
					case 30: eventType = SmartWatchEventType.PartialOnsetSeizure;
					break;
					default:break;
				}
				Date eventDate = new Date(mCursor.getLong(totColumnNum++));
				eventSensitivity = mCursor.getInt(totColumnNum++);
				eventDuration = mCursor.getInt(totColumnNum++);
				eventRecCnt = mCursor.getInt(totColumnNum++);
				String fileName = mCursor.getString(totColumnNum++);
				eventRecSensitivity = mCursor.getInt(totColumnNum++);
				eventRecDuration = mCursor.getInt(totColumnNum++);
				eventCount = mCursor.getInt(totColumnNum++);
				String watchID = mCursor.getString(totColumnNum++);
				String watchName = mCursor.getString(totColumnNum++);
				
				// GPS_LAT and GPS_LON are read as text and parsed. A NULL or non-numeric value
				// throws here, the row is skipped by the per-row catch, and the loop goes on to
				// the next row.
				double latitude = Double.parseDouble(mCursor.getString(totColumnNum++));
				double longitude = Double.parseDouble(mCursor.getString(totColumnNum++));
				
				float accuracy = mCursor.getFloat(totColumnNum++);
				String address = mCursor.getString(totColumnNum++);
				String medId = mCursor.getString(totColumnNum++);
				
				// A NULL SYNC_STATUS makes parseInt throw, which skips the row. A number outside 0
				// to 3 parses but maps to NONE below.
				syncStatusInt = Integer.parseInt(mCursor.getString(totColumnNum++));
				
				
				SyncStatus syncStatus = SyncStatus.NONE;
				
				// The cases follow the declaration order of SyncStatus, because add() stores its
				// ordinal.
				switch(syncStatusInt)
				{
					case 0: syncStatus = SyncStatus.NONE;
					break;
					case 1: syncStatus = SyncStatus.IN_SYNC;
					break;
					case 2: syncStatus = SyncStatus.OUT_OF_SYNC;
					break;
					case 3: syncStatus = SyncStatus.DELETED;
					break;
					default:
						syncStatus = SyncStatus.NONE;
						break;
				}
				String medReminderName = mCursor.getString(totColumnNum++);
				String audioRecordingFile = mCursor.getString(totColumnNum++);
				// The value is read with getInt and widened to long, so a stored value beyond the
				// int range does not come back intact.
				totalDuration = mCursor.getInt(totColumnNum++);
				String watchVersion = mCursor.getString(totColumnNum++);
				String fiveDigitCode = mCursor.getString(totColumnNum++);
				
				// Medicine details are not stored in the DB
				String medEvtInfo = null;
				Date medTakeDate = null, medRefillDate = null;
				String medPrescriptionNum = null;
				
				
				// Only these event types are added to the list
				if((eventType == SmartWatchEventType.AbnormalMotion)
				|| (eventType == SmartWatchEventType.AbnormalMotionStart)
				|| (eventType == SmartWatchEventType.AbnormalMotionInProgress)
				|| (eventType == SmartWatchEventType.AbnormalMotionEnd)
				|| (eventType == SmartWatchEventType.Emergency)
				|| (eventType == SmartWatchEventType.EmergencySummary)
				|| (eventType == SmartWatchEventType.FalseAlarm) || (eventType == SmartWatchEventType.FalseAlarmSummary)
				|| (eventType == SmartWatchEventType.WatchLowBattery) || (eventType == SmartWatchEventType.SnoozeOn)
				|| (eventType == SmartWatchEventType.SnoozeOff) || (eventType == SmartWatchEventType.TotalDuration)
				|| (eventType == SmartWatchEventType.CriticalSmartWatchError || (eventType == SmartWatchEventType.MedReminderNotSent)
				|| (eventType == SmartWatchEventType.MedReminderSent) || (eventType == SmartWatchEventType.MedReminderAcknowledged) || (eventType== SmartWatchEventType.MedReminderNOTAcknowledged))
				|| (eventType == SmartWatchEventType.TestAbnormalMotion) 
				|| (eventType == SmartWatchEventType.TestAbnormalMotionStart) || (eventType == SmartWatchEventType.TestAbnormalMotionInProgress) 
				|| (eventType == SmartWatchEventType.TestAbnormalMotionEnd) || (eventType == SmartWatchEventType.TestEmergency) || (eventType == SmartWatchEventType.TestEmergencySummary) 
				|| (eventType == SmartWatchEventType.TestEmergencySummary) 
				|| (eventType == SmartWatchEventType.TakeMedEvent)
				|| (eventType == SmartWatchEventType.RefillMedEvent)
				|| (eventType == SmartWatchEventType.PartialOnsetSeizure)
				   ) 
				{
					// Rows whose type is NOT_USED, Cancel, Connected, Disconnected or an unknown
					// number never reach this point. The returned list can therefore be empty even
					// though the cursor had rows.
					SmartWatchEvent smartWatchEvent = new SmartWatchEvent(eventType, eventDate, eventSensitivity, eventDuration, eventID,
						eventRecSensitivity, eventRecDuration, eventCount, eventRecCnt, fileName, watchID, watchName, watchVersion, latitude, longitude,
						accuracy, address, syncStatus, medReminderName, audioRecordingFile, totalDuration, medEvtInfo, medTakeDate, medRefillDate, medPrescriptionNum, medId, fiveDigitCode);
					
					smartWatchEventList.add(smartWatchEvent);
				}
				}
				catch(Exception e)
				{ 
					SWLog.e("SWDatabase : formSWEventListFrom : Exception->"+e.getMessage());
				}
			}while(mCursor.moveToNext());
			
			SWLog.i("SWDatabase : formSWEventListFrom : EventList count->"+smartWatchEventList.size());
		}
		catch(Exception e)
		{
			SWLog.e("SWDatabase : formSWEventListFrom : Exception->>"+e.getMessage());
			smartWatchEventList = null;
		}
		
		return smartWatchEventList;
	}
	
	static interface DatabaseFields
	{
		final static String EVENT_ID = "EVENT_ID";
		final static String EVENT_TYPE = "EVENT_TYPE";
		final static String EVENT_DATE = "EVENT_DATE";
		final static String EVENT_SENSITIVITY = "EVENT_SENSITIVITY";
		final static String EVENT_DURATION = "EVENT_DURATION";
		final static String EVENT_RECCNT = "EVENT_RECCNT";
		final static String EVENT_FILENAME = "EVENT_FILENAME";
		
		final static String EVENT_RECSENSITIVITY = "EVENT_RECSENSITIVITY";
		final static String EVENT_RECDURATION = "EVENT_RECDURATION";
		final static String EVENT_COUNT = "EVENT_COUNT";
		
		final static String WATCH_ID = "WATCH_ID";
		final static String WATCH_NAME = "WATCH_NAME";
		final static String GPS_LAT = "GPS_LAT";
		final static String GPS_LON = "GPS_LON";
		final static String GPS_ACCURACY = "GPS_ACCURACY";
		final static String GPS_ADDRESS = "GPS_ADDRESS";
		final static String MEDICAL_ID = "MEDICAL_ID";
		
		final static String SYNC_STATUS = "SYNC_STATUS";
		final static String MED_REMINDER_NAME = "MED_REMINDER_NAME";
		final static String AUDIO_RECORDING_FILENAME = "AUDIO_RECORDING_FILENAME";
		final static String TOTAL_DURATION = "TOTAL_DURATION";
		
		final static String WATCH_VERSION = "WATCH_VERSION";
		
		final static String FIVE_DIGIT_CODE="FIVE_DIGIT_CODE";
		
		
	};
	
	private class DatabaseHelper extends SQLiteOpenHelper
	{

		DatabaseHelper(Context context, String name, int version) {
			super(context, name, null, version);
		}

		/**
		 * The table is never created here. It exists only because copyDataBase replaces the file
		 * with the asset database.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
		}

		/**
		 * Raising DATABASE_VERSION would call this method, and it leaves the schema unchanged.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
