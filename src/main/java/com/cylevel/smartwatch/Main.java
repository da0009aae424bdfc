/*
 * Boots the app process and holds the shared objects that other code reaches through static
 * getters. onCreate waits for external storage, stops any SmartWatchService left from an earlier
 * process, runs init() to build the preferences, database, settings and Bluetooth controller, and
 * starts the service again after a delay. Settings live in SharedPreferences and are mirrored to a
 * key=value text file on external storage: saveSettingsFromMemoryTOFile writes that file, and
 * reloadSettingsFromFileInMemory merges differing values back into the preferences at start-up. A
 * bundled config.txt is copied into the app's files directory and read for the server domain and
 * per-user-type flags before the Bluetooth controller is built. Background threads fetch a server
 * token and set heartbeat alarms, and service-connection events are passed on to registered
 * listeners.
 */
package com.cylevel.smartwatch;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.SystemClock;
import android.provider.Browser;
import android.util.Log;
import android.support.v4.app.FragmentManager;

import com.cylevel.R;
import com.cylevel.smartwatch.communication.SWBTController;
import com.cylevel.smartwatch.communication.SWServerManager;
import com.cylevel.smartwatch.core.AlertNReminderBucket;
import com.cylevel.smartwatch.core.MyMedManager;
import com.cylevel.smartwatch.core.OnEventListUpdatedListener;
import com.cylevel.smartwatch.core.OnServiceConnection;
import com.cylevel.smartwatch.core.SWDatabase;
import com.cylevel.smartwatch.core.CyleVelSettings;
import com.cylevel.smartwatch.core.SmartWatchEvent;
import com.cylevel.smartwatch.core.SmartWatchEventList;
import com.cylevel.smartwatch.core.SmartWatchEventMonitor;
import com.cylevel.smartwatch.core.SmartWatchService;
import com.cylevel.smartwatch.core.SubscriptionManager;
import com.cylevel.smartwatch.guiengine.MainActivity;
import com.cylevel.smartwatch.guiengine.ServerCommErrorDialog;
import com.cylevel.smartwatch.guiengine.contact.ContactType;
import com.cylevel.smartwatch.utilities.HeartBeatBroadcastReceiver;
import com.cylevel.smartwatch.utilities.Utils;
import com.cylevel.utilities.SWLog;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;
import java.util.Vector;

/**
 * Every field below is static, so the whole process shares one copy. Most are filled in by
 * onCreate() and init(), and the getters return null until then, or for good if onCreate() gives
 * up waiting for storage.
 */
public class Main extends Application
{
	/**
	 * Starts as REGULAR and is private to this class. readConfigFile applies a per-type section of
	 * the config file only when this field holds that section's type.
	 */
	private static SmartWatchUserType m_e_smartWatchUserType = SmartWatchUserType.REGULAR;
	
	public static final boolean supportUpcomingReminders = true;
	/**
	 * Set to the Application instance at the start of onCreate(). Static helpers such as
	 * isNetworkAvailable, isServiceRunning and scheduleDailySubscriptionCheck reach system
	 * services through it, so calling them earlier fails inside their own catch blocks.
	 */
	public static Context context;
	private static SWDatabase swDatabase;
	private static SmartWatchEventList swEventList;
	private static OnEventListUpdatedListener onListUpdatedListener;
	private static CyleVelSettings cyleVelSettings;
	/**
	 * Default sensitivity used when nothing is stored. The reload and the validation accept 1 to
	 * 10 and put this value back for anything outside that range.
	 */
	public static int DEFAULT_SENSITIVITY_FOR_PEBBLE = 5;
	/**
	 * Default alert duration used when nothing is stored. The reload and the validation accept 1
	 * to 20 and put this value back for anything outside that range.
	 */
	public static int DEFAULT_DURATION_FOR_PEBBLE = 7;
	/**
	 * Index 0 is January, so a zero-based Calendar.MONTH value indexes this array directly.
	 */
	public static String[] MONTH_STRING_ARRAY = new String[] {"Jan", "Feb", "Mar",
				"Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
	
	public static boolean testConnectionAM = false;
	public static boolean testConnectionEmergency = false;
	/**
	 * Name of the single private preferences store that init() opens. Every SHARED_PREFERENCES_*
	 * constant below is a key inside that store.
	 */
	public static final String SHARED_PREFERENCES_NAME = "SHARED_PREFERENCES_NAME";
	public static final String SHARED_PREFERENCES_WATCHNALERT_NAME = "SHARED_PREFERENCES_WATCHNALERT_NAME";
	public static final String SHARED_PREFERENCES_WATCHNALERT_HOSPITAL_NAME = "SHARED_PREFERENCES_WATCHNALERT_HOSPITAL_NAME";
	public static final String SHARED_PREFERENCES_WATCHNALERT_MEDICALID = "SHARED_PREFERENCES_WATCHNALERT_MEDICALID";
	public static final String SHARED_PREFERENCES_WATCHNALERT_SENSITIVITY = "SHARED_PREFERENCES_WATCHNALERT_SENSITIVITY";
	public static final String SHARED_PREFERENCES_WATCHNALERT_DURATION_FOR_ALERTS = "SHARED_PREFERENCES_WATCHNALERT_DURATION_FOR_ALERTS";
	public static final String SHARED_PREFERENCES_LOGIN_USER_NAME = "SHARED_PREFERENCES_LOGIN_USER_NAME";
	public static final String SHARED_PREFERENCES_LOGIN_PASSWORD = "SHARED_PREFERENCES_LOGIN_PASSWORD";
	public static final String SHARED_PREFERENCES_WATCHNALERT_ENABLE_SNOOZE = "SHARED_PREFERENCES_WATCHNALERT_ENABLE_SNOOZE";
	public static final String SHARED_PREFERENCES_WATCHNALERT_DISABLE_EMERGENCY_BUTTON = "SHARED_PREFERENCES_WATCHNALERT_DISABLE_EMERGENCY_BUTTON";
	public static final String SHARED_PREFERENCES_WATCHNALERT_ENABLE_WATCH_LOW_BATTERY_SMS = "SHARED_PREFERENCES_WATCHNALERT_ENABLE_WATCH_LOW_BATTERY_SMS";
	public static final String SHARED_PREFERENCES_WATCHNALERT_ENABLE_WATCH_DISCONNECTED_FOR_MORE_THAN_2_MIN_SMS = "SHARED_PREFERENCES_WATCHNALERT_ENABLE_WATCH_DISCONNECTED_FOR_MORE_THAN_2_MIN_SMS";
	public static final String SHARED_PREFERENCES_WATCHNALERT_ENABLE_SNOOZE_SMS = "SHARED_PREFERENCES_WATCHNALERT_ENABLE_SNOOZE_SMS";
	/**
	 * Number of stored contact records. Each contact field is kept under its contact key with "_"
	 * and the zero-based record index appended, so the first record's name is under
	 * SHARED_PREFERENCES_CONTACT_NAME_0.
	 */
	public static final String SHARED_PREF_ADDITIONALCONTACT_RECORDS_COUNT = "SHARED_PREF_ADDITIONALCONTACT_RECORDS_COUNT";
	public static final String SHARED_PREFERENCES_WATCHNALERT_SNOOZE_DURATION = "SHARED_PREFERENCES_WATCHNALERT_SNOOZE_DURATION"; 
	public static final String SHARED_PREFERENCES_CONTACT_NAME = "SHARED_PREFERENCES_CONTACT_NAME"; 
	public static final String SHARED_PREFERENCES_CONTACT_NUMBER = "SHARED_PREFERENCES_CONTACT_NUMBER"; 
	public static final String SHARED_PREFERENCES_CONTACT_ENABLE_SMS = "SHARED_PREFERENCES_CONTACT_ENABLE_SMS"; 
	public static final String SHARED_PREFERENCES_CONTACT_ENABLE_CALL = "SHARED_PREFERENCES_CONTACT_ENABLE_CALL";
	public static final String SHARED_PREFERENCES_CONTACT_TYPE= "SHARED_PREFERENCES_CONTACT_TYPE";
	public static final String SHARED_PREFERENCES_CONTACT_DOCTOR_SPECIALTY= "SHARED_PREFERENCES_CONTACT_DOCTOR_SPECIALTY";
	public static final String SHARED_PREFERENCES_CONTACT_COUNTRY= "SHARED_PREFERENCES_CONTACT_COUNTRY";
	public static final String SHARED_PREFERENCES_CONTACT_CITY= "SHARED_PREFERENCES_CONTACT_CITY";
	public static final String SHARED_PREFERENCES_CONTACT_ADDRESS1= "SHARED_PREFERENCES_CONTACT_ADDRESS1";
	public static final String SHARED_PREFERENCES_CONTACT_ADDRESS2= "SHARED_PREFERENCES_CONTACT_ADDRESS2";
	public static final String SHARED_PREFERENCES_CONTACT_ZIP_CODE= "SHARED_PREFERENCES_CONTACT_ZIP_CODE";
	public static final String SHARED_PREFERENCES_CONTACT_ENABLE_MED_SMS = "SHARED_PREFERENCES_CONTACT_ENABLE_MED_SMS";
	/**
	 * Stored as an int. The load, save and reload code treat 1 as GOLD_PREMIUM and every other
	 * value as SILVER_STANDARD.
	 */
	public static final String SHARED_PREFERENCES_SUBSCRIPTION_TYPE = "SHARED_PREFERENCES_SUBSCRIPTION_TYPE";
	public static final String SHARED_PREFERENCES_COULD_NOT_CHECK_SUBSCRIPTION_CNT = "SHARED_PREFERENCES_COULD_NOT_CHECK_SUBSCRIPTION_CNT";
	public static final String SHARED_PREFERENCES_LAST_SUBSCRIPTION_COULD_NOT_CHECK_DATE = "SHARED_PREFERENCES_LAST_SUBSCRIPTION_COULD_NOT_CHECK_DATE";
	public static final String SHARED_PREFERENCES_GRACE_PERIOD_NOTIFIED_DATE = "SHARED_PREFERENCES_GRACE_PERIOD_NOTIFIED_DATE";
	public static final String SHARED_PREFERENCES_WATCHNALERT_ENABLE_ALARM = "SHARED_PREFERENCES_WATCHNALERT_ENABLE_ALARM";
	public static final String SHARED_PREFERENCES_WATCHNALERT_CALL_CAN_DISABLE_ALARM = "SHARED_PREFERENCES_WATCHNALERT_CALL_CAN_DISABLE_ALARM";
	public static final String SHARED_PREFERENCES_WATCHNALERT_ALARM_RINGTONE_URI = "SHARED_PREFERENCES_WATCHNALERT_ALARM_RINGTONE_URI";
	public static final String SHARED_PREFERENCES_WATCHNALERT_ENABLE_AUDIO_RECORDING = "SHARED_PREFERENCES_WATCHNALERT_ENABLE_AUDIO_RECORDING";
	public static final String SHARED_PREFERENCES_WATCHNALERT_AUDIO_RECORDING_DURATION = "SHARED_PREFERENCES_WATCHNALERT_AUDIO_RECORDING_DURATION";
	public static final String SHARED_PREFERENCES_STUDY_USERS = "SHARED_PREFERENCES_STUDY_USERS";

	public static final String SHARED_PREFERENCES_MYMED_NAME = "SHARED_PREFERENCES_MYMED_NAME";
	public static final String SHARED_PREFERENCES_MYMED_START_DATE = "SHARED_PREFERENCES_MYMED_START_DATE";
	public static final String SHARED_PREFERENCES_MYMED_DURATION = "SHARED_PREFERENCES_MYMED_DURATION";
	public static final String SHARED_PREFERENCES_MYMED_END_DATE = "SHARED_PREFERENCES_MYMED_END_DATE";
	public static final String SHARED_PREFERENCES_MYMED_TYPE = "SHARED_PREFERENCES_MYMED_DOSING_TYPE";
	public static final String SHARED_PREFERENCES_MYMED_TAKE = "SHARED_PREFERENCES_MYMED_DOSING_TAKE";
	public static final String SHARED_PREFERENCES_MYMED_FORM = "SHARED_PREFERENCES_MYMED_FORM";
	public static final String SHARED_PREFERENCES_MYMED_QUANTITY = "SHARED_PREFERENCES_MYMED_QUANTITY";
	public static final String SHARED_PREFERENCES_MYMED_DOSING_INSTRUCTION = "SHARED_PREFERENCES_MYMED_DOSING_INSTRUCTION";
	public static final String SHARED_PREFERENCES_MYMED_PRESCRIBING_DOCTOR = "SHARED_PREFERENCES_MYMED_PRESCRIBING_DOCTOR";
	public static final String SHARED_PREFERENCES_MYMED_PHARMACY = "SHARED_PREFERENCES_MYMED_PHARMACY";
	public static final String SHARED_PREFERENCES_MYMED_STATUS = "SHARED_PREFERENCES_MYMED_STATUS";
	public static final String SHARED_PREFERENCES_MYMED_PRESCRIPTION_NUMBER = "SHARED_PREFERENCES_MYMED_PRESCRIPTION_NUMBER";
	public static final String SHARED_PREFERENCES_MYMED_LAST_FILL_DATE = "SHARED_PREFERENCES_MYMED_LAST_FILL_DATE";
	public static final String SHARED_PREFERENCES_MYMED_ENABLE_REFILL_ALERT = "SHARED_PREFERENCES_MYMED_ENABLE_REFILL_ALERT";
	public static final String SHARED_PREFERENCES_MYMED_REMIND_REFILL_ALERT = "SHARED_PREFERENCES_MYMED_REMIND_REFILL_ALERT";
	public static final String SHARED_PREFERENCES_MYMED_FREQUENCY_PERIOD = "SHARED_PREFERENCES_MYMED_FREQUENCY_PERIOD";
	public static final String SHARED_PREFERENCES_MYMED_FREQUENCY_COUNT = "SHARED_PREFERENCES_MYMED_FREQUENCY_COUNT";
	public static final String SHARED_PREFERENCES_MYMED_FREQUENCY_HOUR = "SHARED_PREFERENCES_MYMED_FREQUENCY_HOUR";
	public static final String SHARED_PREFERENCES_MYMED_FREQUENCY_MINUTE = "SHARED_PREFERENCES_MYMED_FREQUENCY_MINUTE";
	public static final String SHARED_PREFERENCES_MYMED_FREQUENCY_AMPM = "SHARED_PREFERENCES_MYMED_FREQUENCY_AMPM";
	public static final String SHARED_PREFERENCES_MYMED_FREQUENCY_DAY_OF_WEEK = "SHARED_PREFERENCES_MYMED_FREQUENCY_DAY_OF_WEEK";
	public static final String SHARED_PREFERENCES_MYMED_NUMBER_OF_REFILLS_DONE = "SHARED_PREFERENCES_MYMED_NUMBER_OF_REFILLS_DONE";
	public static final String SHARED_PREFERENCES_MYMED_NEVER_END = "SHARED_PREFERENCES_MYMED_NEVER_END";
	public static final String SHARED_PREFERENCES_MYMED_REMIND_REFILL_PERMITTED = "SHARED_PREFERENCES_MYMED_REMIND_REFILL_PERMITTED";
	public static final String SHARED_PREFERENCES_MYMED_INTERVAL_SCHEDULE_TIME_HOUR = "SHARED_PREFERENCES_MYMED_INTERVAL_SCHEDULE_TIME_HOUR";
	public static final String SHARED_PREFERENCES_MYMED_INTERVAL_SCHEDULE_TIME_MINUTE = "SHARED_PREFERENCES_MYMED_INTERVAL_SCHEDULE_TIME_MINUTE";
	public static final String SHARED_PREFERENCES_MYMED_ENTERED_COUNT = "SHARED_PREFERENCES_MYMED_ENTERED_COUNT";
	public static final String SHARED_PREFERENCES_MYMED_TAKE_SMS_SENT_DATE = "SHARED_PREFERENCES_MYMED_TAKE_SMS_SENT_DATE";
	public static final String SHARED_PREFERENCES_MYMED_REFILL_SMS_SENT_DATE = "SHARED_PREFERENCES_MYMED_REFILL_SMS_SENT_DATE";
	public static final String SHARED_PREFERENCES_MYMED_COMMENTS_ARRAY_SIZE = "SHARED_PREFERENCES_MYMED_COMMENTS_ARRAY_SIZE";
	public static final String SHARED_PREFERENCES_MYMED_COMMENT_TEXT = "SHARED_PREFERENCES_MYMED_COMMENT_TEXT";
	public static final String SHARED_PREFERENCES_MYMED_COMMENT_DATE = "SHARED_PREFERENCES_MYMED_COMMENT_DATE";
	
	/**
	 * Prefix of an open-ended family of keys. Any preference whose key contains it is written to
	 * the settings file under its full key and restored from there, so no list of these keys is
	 * needed.
	 */
	public static final String SHARED_PREFERENCES_5DIGIT_CODE_ = "5DIGIT_CODE_";
	
	/**
	 * Bundled asset that setConfigFile copies once into the app's files directory and
	 * readConfigFile parses.
	 */
	public static final String CONFIG_FILE_NAME = "config.txt";
	/**
	 * Settings mirror kept inside SETTINGS_DIRECTORY_NAME. The leading dot hides it from plain
	 * directory listings.
	 */
	public static final String SETTINGS_FILE_NAME = ".settings.txt";
	/**
	 * Built in onCreate() as the external storage root plus /.swL. It stays null if storage never
	 * mounts, but onCreate() then returns before any file helper runs.
	 */
	public static String SETTINGS_DIRECTORY_NAME = null;

	public static final long WATCH_CONNECTION_SUCCESS = 1011;
	public static final long WATCH_CONNECTION_FAILURE = -1012;
	public static final long WATCH_CONNECTION_IN_PROCESS = -1013;
	
	public static int MAX_MY_MEDS = 10;
	public static int MAX_CONTACT_NUMBERS = 10;
	
	public static boolean m_b_checkLocationAvailability = true;
	
	public static boolean m_b_checkFirstLaunch = true;
	/**
	 * 10 x 60 x 1000 = 600,000 ms.
	 */
	public static final int DEFAULT_PING_DURATION_IN_MILLISEC = (1000*60*10); // 10 minutes
	
	/**
	 * Holds the last non-null manager handed to setCurrentFragmentManager. The token thread shows
	 * its error dialogs with whatever value is here at that moment.
	 */
	private static FragmentManager fragmentManager = null;
	/**
	 * Opened once in init(). getEditor() hands out this same editor object, so puts from every
	 * caller share one pending batch until someone calls commit().
	 */
	private static SharedPreferences sharedPreferences = null;
	private static SharedPreferences.Editor settingsEditor = null;
	/**
	 * Created in init() and handed out by getSmartWatchEventMonitor.
	 */
	private static SmartWatchEventMonitor smartWatchEventMonitor = null;
	/**
	 * Created in init() only after the config file is read, so it receives the configured caption.
	 * getBTController hands it out.
	 */
	private static SWBTController btController = null;
	
	public static boolean m_b_enablePartialOnsetSeizure = false;
	/**
	 * Default caption. The config file's caption_for_seizure value replaces it, and init() passes
	 * the final value to the Bluetooth controller.
	 */
	public static String m_s_captionForPOSOnWatch = "SEIZURE";
	/**
	 * Set only from the per-type config section. A value of 1 turns the flag on, and nothing in
	 * this class turns it back off.
	 */
	public static boolean m_b_enablePasswordProtection = false;
	public static String m_s_password = null;
	/**
	 * When readConfigFile sets this, onCreate() skips scheduling the daily subscription check.
	 */
	public static boolean m_b_isInAppClient = false;
	public static String m_s_adminHome = null;
	
	public static boolean m_b_watchManuallyDisconnected = false;
	
	public static Boolean m_b_forceUserToValidatePatientDetails = true;
	public static Boolean m_b_patientDetailsEditable = true;
	
	/**
	 * Set by the token thread only after a successful fetch.
	 */
	public static boolean m_b_receivedTokenFromServer = false;
	/**
	 * Set by the token thread once its attempt loop ends, whatever the result, so other code can
	 * tell that fetching has finished.
	 */
	public static boolean m_b_tokenAttemptsOver = false;
	
	/**
	 * Set by checkAndroidApiLevelForNotification when the release string reads 4.1 or later.
	 */
	public static boolean m_b_isAndroidApiLevel16OrLater = false;
	
	/**
	 * Record index for the next CONTACT line while reloadSettingsFromFileInMemory runs. It is
	 * reset to 0 at the start of each read, and its final value becomes the stored contact count.
	 */
	public static int m_i_currentRecordFromFile = 0;

	/**
	 * This list contains all the Connection listeners to whom the event is dispatched.
	 */
	private static Vector<OnServiceConnection> serviceConnectionListeners = new Vector<OnServiceConnection>();
	public static boolean m_b_autoStartEnable = true;

	/**
	 * Binding callbacks for SmartWatchService. A connect is passed on to every registered
	 * OnServiceConnection through notifyServiceConnected. A disconnect is only logged, and no
	 * listener hears about it.
	 */
	public static ServiceConnection swServiceConnection = new ServiceConnection() 
	{
		@Override
		public void onServiceDisconnected(ComponentName name) 
		{
			SWLog.i("Main : ServiceConnection : onServiceDisconnected : ComponentName->"+name);
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) 
		{
			try
			{
				SWLog.i("Main : ServiceConnection : onServiceConnected : ComponentName->"+name+" IBinder->"+service);
				notifyServiceConnected();
			}
			catch(Exception e)
			{
				SWLog.e("Main : ServiceConnection : Exception->"+e.getMessage());
			}
		}
	};

	/**
	 * Logs three trim levels by name. Every level, logged or not, still reaches the base
	 * implementation afterwards.
	 */
	public void onTrimMemory(int level) 
	{
		try
		{
			switch(level)
			{
				case TRIM_MEMORY_RUNNING_LOW:
				{
					SWLog.e("Main : onTrimMemory : TRIM_MEMORY_RUNNING_LOW : Device is running low on memory.");
				}
				break;
				
				case TRIM_MEMORY_RUNNING_CRITICAL:
				{
					SWLog.e("Main : onTrimMemory : TRIM_MEMORY_RUNNING_CRITICAL : Device is running extremely low on memory and is about to not be able to keep any background processes running.");
				}
				break;
				
				case TRIM_MEMORY_MODERATE:
				{
					SWLog.e("Main : onTrimMemory : TRIM_MEMORY_MODERATE : Device is running moderately low on memory.");
				}
				break;
			}
			
			// The base call runs after the switch, so logging never stops the platform's own
			// handling.
			super.onTrimMemory(level);
		}
		catch(Exception e)
		{
			SWLog.e("Main : onTrimMemory : Exception->"+e.getMessage());
		}
	}
	
	/**
	 * Logs the event and defers to the base class. No memory is released here.
	 */
	public void onLowMemory() 
	{
		try
		{
			SWLog.a("Main : onLowMemory");
			super.onLowMemory();
		}
		catch(Exception e)
		{
			SWLog.e("Main : onLowMemory : Exception->"+e.getMessage());
		}
	}
	
	/**
	 * Logs and defers to the base class. Nothing is torn down here.
	 */
	public void onTerminate() 
	{
		try
		{
			SWLog.a("Main : onTerminate");
			super.onTerminate();
		}
		catch(Exception e)
		{
			SWLog.e("Main : onTerminate : Exception->"+e.getMessage());
		}
	}
	
	/**
	 * Start-up sequence. The order matters because later steps read what earlier ones set: storage
	 * must be mounted before the settings path is built, and init() must finish before the service
	 * restart and the event sync.
	 */
	public void onCreate() 
	{
		try
		{
			super.onCreate();
			// context is set first because getApplicationVersion() in the next log line, and the
			// static helpers used below, all read it.
			Main.context = this;
			SWLog.a("-------Main : onCreate : Application Started-------");
			SWLog.a("Android O.S. Version=>"+ Build.VERSION.RELEASE +", Build.MODEL=>"+ Build.MODEL+", SW Application version->"+getApplicationVersion());
			// Waits for external storage. Each pass sleeps one second only while storage is not
			// mounted, so the loop runs at most 60 passes, about a minute. If storage is mounted
			// at the first check, countSleep ends at 1 and no sleep happens.
			boolean m_b_isMobileBootUp = false;
			int countSleep = 0;
			while(!m_b_isMobileBootUp && countSleep<60)
			{
				try
				{
					if(!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
					{
						SystemClock.sleep(1000);
					}
					countSleep++;
				}
				catch(Exception e)
				{
					SWLog.e("Main : onCreate : Exception in while loop ->"+e.getMessage());
				}
				// The state is read again after the sleep, so a card that mounted during the wait
				// ends the loop on this same pass.
				String state = Environment.getExternalStorageState();
				if (Environment.MEDIA_MOUNTED.equals(state)) 
				{
					// We can read and write the media
					SWLog.i("Main : onCreate : SD card mounted and writable");
					m_b_isMobileBootUp = true;
				}
				else if (state.equals(Environment.MEDIA_REMOVED))
				{
					SWLog.e("Main : onCreate : SD card not available.");
				}
				else
				{
					SWLog.e("Main : onCreate : SD card state: " + state);
				}
			}
			// Returning here skips init(), so every static getter keeps returning null for the
			// life of the process.
			if(countSleep >= 60 && !m_b_isMobileBootUp)
			{
				SWLog.e("Main : onCreate : SD card not ready so exit application");
				return;
			}
			// Same /.swL path that setConfigFile builds for itself. Every settings-file helper
			// depends on this value.
			SETTINGS_DIRECTORY_NAME = new StringBuilder().append(Environment.getExternalStorageDirectory().toString()).append("/.swL").toString();
			SWLog.i("Main : onCreate : SETTINGS_DIRECTORY_NAME ->"+SETTINGS_DIRECTORY_NAME);
			
			// A service left over from an earlier process is stopped before init() rebuilds the
			// shared objects. The thread below starts a fresh one.
			if(Main.isServiceRunning())
			{
				SWLog.e("Main : onCreate : isServiceRunning is already running. Hence stop service");
				stopService(new Intent(context, SmartWatchService.class));
				SWLog.a("Main : onCreate : after stop service : isServiceRunning->"+Main.isServiceRunning());
			}
			
			// init() also reads the config file, which sets m_b_isInAppClient, checked a few lines
			// below.
			init();
		
			// Set reminders for ALL MyMed
			MyMedManager myMedManager = MyMedManager.getInstance();
			if(myMedManager != null)
			{
				// Reads whatever type SubscriptionManager holds at this point. The settings reload
				// in init() changes it only when the file's SUBSCRIPTION_TYPE differs from the
				// stored one.
				if(SubscriptionManager.getInstance().getSubscriptionType() == SubscriptionManager.SUBSCRIPTION_TYPE.GOLD_PREMIUM)
				{
					myMedManager.setAllMedReminders();
				}
				else
				{
					SWLog.a("Main : onCreate : Subscription type is not 'Gold'/ 'Premium'. Hence do not set Med Reminders.");
				}
			}
			else
			{
				SWLog.e("Main : onCreate : myMedManager is null. Could not set Med Reminders.");
			}
			// In-patient study clients, as set by the config file, get no daily subscription
			// alarm.
			if(!m_b_isInAppClient)
			{
				scheduleDailySubscriptionCheck();
			}
			
			// Starts the service five seconds later on a separate thread so onCreate() does not
			// block. It is started only if isServiceRunning() still finds no live process at that
			// point.
			new Thread(new Runnable()
			{
				public void run()
				{
					try
					{
						// An interrupt during the sleep lands in the catch, and in that case the
						// service is not started.
						Thread.sleep(5000);
						if(Main.isServiceRunning() == false)
						{
							SWLog.a("Main : onCreate : isServiceRunning is not running. Hence start service");
							startService(new Intent(Main.context, SmartWatchService.class));
						}
					}
					catch(InterruptedException e)
					{
						SWLog.e("Main : onCreate : start service thread : Exception->"+e.getMessage());
					}
				}
			}).start();
			
			// Any throwable that no thread handles is logged with its stack trace, and the process
			// exits with status 2. The default handler is consulted when an exception is thrown,
			// so it also covers the thread started just above.
			Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler()
			{
				public void uncaughtException(Thread thread, Throwable ex)
				{
					try
					{
						SWLog.e("Main : onCreate : uncaughtException Crash was in thread ->"+ thread.getName() +"\nException was: "+ ex.getMessage() + "\nClass Name: "+ ex.getClass().getName()+
							      "\nStack Trace: "+ Log.getStackTraceString(ex) + "\nCause: "+ ex.getCause());
						System.exit(2);
					}
					catch(Exception e)
					{
						SWLog.e("Main : onCreate : uncaughtException catch block : "+e.getMessage());
						System.exit(2);
					}
				}
			});
			// Every event still in SyncStatus NONE is re-marked OUT_OF_SYNC by its event ID, one
			// database update per event.
			if(swDatabase != null)
			{
				ArrayList<SmartWatchEvent> eventsToSend = swDatabase.search(SWDatabase.SyncStatus.NONE);
				
				if(eventsToSend != null)
				{
					ContentValues contentValues = new ContentValues();
					// The column gets the ordinal of OUT_OF_SYNC, so the order of that enum's
					// constants is part of the stored data.
					contentValues.put("SYNC_STATUS", SWDatabase.SyncStatus.OUT_OF_SYNC.ordinal());
					for(int i = eventsToSend.size()-1; i>=0; i--)
					{
						swDatabase.updateEvent(contentValues, eventsToSend.get(i).getEventID());
					}
				}
				// If anything is pending, a SYNC entry stamped with the current time is added to
				// or updated in the alert-and-reminder list, with -1 passed as its second
				// argument.
				if(swDatabase.getPendingEventsCount()>0)
				{
					// Add Reminder for pending sync in the reminders list.
					AlertNReminderBucket alertNReminderBucket = AlertNReminderBucket.getInstance();
					if(alertNReminderBucket != null)
					{
						alertNReminderBucket.addOrUpdateAlertNReminderInList(AlertNReminderBucket.AlertNReminderType.SYNC, -1, Calendar.getInstance().getTime());
					}
				}
	
			}
		}
		catch(Exception e)
		{
			SWLog.e("Main : onCreate : Exception->"+e.getMessage());
		}
	}
	
	/**
	 * Builds the shared objects in dependency order. Everything sits in one try block, so a
	 * failure at any step is logged and skips all the steps after it.
	 */
	private void init()
	{
		try
		{
			smartWatchEventMonitor = new SmartWatchEventMonitor();
			// The preferences and editor are opened before anything that reads settings, because
			// the validation and the reload reach them through the static getters.
			sharedPreferences = getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
			settingsEditor = sharedPreferences.edit();
			swEventList = new SmartWatchEventList();
			// The database is opened here, and onCreate() later queries it for unsynced events.
			swDatabase = new SWDatabase();
			swDatabase.init();
			cyleVelSettings = new CyleVelSettings();
			// First read of the settings, before the file on external storage has been merged in.
			cyleVelSettings.retreiveSettings();
			
			// The config file is copied and read before the settings reload and before the
			// Bluetooth controller, because readConfigFile sets the caption and flags used by
			// both.
			setConfigFile();
			readConfigFile();
			// Merges differing values from the SD-card settings file into the preferences and
			// commits them.
			reloadSettingsFromFileInMemory();
			// Read the settings again now after loading from the file
			cyleVelSettings.retreiveSettings();
			
			// Must come after readConfigFile, so the controller gets the caption from the config
			// file rather than the default.
			btController = new SWBTController();
			btController.setCaptionStringForPOSOnWatch(m_s_captionForPOSOnWatch);
			
			// Add bookmark in browser
		    addBookmark();
		    
			createShortcutOnHomeScreen();
			
			// Fills m_b_isAndroidApiLevel16OrLater from the release string.
			checkAndroidApiLevelForNotification();
			
			// Runs on its own thread, so init() returns before any token arrives.
			getTokenForCommunication();
		}
		catch(Exception e)
		{
			SWLog.e("Main : init : Exception-> "+e.getMessage());
		}
	}
	
	/**
	 * Starts a high-priority background thread that asks the server for a token up to seven times
	 * and then reports the outcome: an error dialog on failure, or a flag and an immediate
	 * heartbeat alarm on success. Exceptions inside the thread are only logged.
	 */
	private void getTokenForCommunication() 
	{
		try
		{
		Thread t = new Thread(new Runnable()
		{
		      public void run()
		      {
		    	try
		    	{
		    		SWLog.a("Main : getTokenForCommunication : start");
		    		SWServerManager.RESPONSE_STATUS result = SWServerManager.RESPONSE_STATUS.FAILURE;
		    		int noOfAttempts = 0;
		    		SWServerManager swServerManager = SWServerManager.getInstance();
		    		// noOfAttempts runs from 0 through 6, so there are at most seven calls. Each
		    		// failure, including the last one, is followed by a one-second sleep, so a
		    		// complete failure spends about seven seconds asleep on top of the calls.
		    		while(noOfAttempts<=6)
		    		{
	    				// A SUCCESS result leaves the loop at once. Every other status, including
	    				// NO_DATA_CONNECTION, is retried until the attempts run out.
	    				result = swServerManager.getTokenFromServer();
	    				SWLog.a("Main : getTokenForCommunication : noOfAttempt was->"+ noOfAttempts+", result->"+result);
			    		noOfAttempts++;
			    		if(result == SWServerManager.RESPONSE_STATUS.SUCCESS)
			    		{
			    			break;
			    		}
			    		else
			    		{
			    			SWLog.i("Main : getTokenForCommunication : result->"+result+". Sleep");
			    			Thread.sleep(1000);
			    		}
		    		}
					Main.m_b_tokenAttemptsOver = true;
		    		// A lack of data connection and every other failure show the same
		    		// non-cancelable dialog with a different ERROR code: -2000 here and -2001
		    		// below. Both need a fragment manager from setCurrentFragmentManager.
		    		if(result == SWServerManager.RESPONSE_STATUS.NO_DATA_CONNECTION)
					{
		    			Bundle bundle = new Bundle();
		    			if(bundle != null)
		    			{
		    				bundle.putInt("ERROR", -2000);
		    			}
					   ServerCommErrorDialog errorDialog = new ServerCommErrorDialog();
					   errorDialog.setCancelable(false);
					   errorDialog.setArguments(bundle);
					   
					   errorDialog.show(Main.getCurrentFragmentManager(), null);
					}
		    		else if(result == SWServerManager.RESPONSE_STATUS.SUCCESS)
		    		{
		    			// Set before the alarm, so code run by the heartbeat receiver already sees
		    			// the token as received.
		    			Main.m_b_receivedTokenFromServer = true;
		    			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		    			Intent intent = new Intent(context, HeartBeatBroadcastReceiver.class);
		    			// Uses request code 0, which keeps it apart from the daily repeating alarm
		    			// that uses code 1.
		    			PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 1);
		    			// A wakeup alarm set at elapsed time 0 lies in the past, so it goes off at
		    			// once and broadcasts to HeartBeatBroadcastReceiver.
		    			am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, 0, sender);
		    		}
		    		else
		    		{
		    			Bundle bundle = new Bundle();
		    			if(bundle != null)
		    			{
		    				bundle.putInt("ERROR", -2001);
		    			}
		    			ServerCommErrorDialog errorDialog = new ServerCommErrorDialog();
		    			errorDialog.setCancelable(false);
		    			errorDialog.setArguments(bundle);
		    			errorDialog.show(Main.getCurrentFragmentManager(), null);
		    		}
		    	}
		    	catch(Exception e)
		    	{
		    		SWLog.e("Main : getTokenForCommunication Thread : Exception->"+e.getMessage());
		    	}
		      }
		});
		// MAX_PRIORITY asks the scheduler to favour this thread while the rest of start-up runs.
		t.setPriority(Thread.MAX_PRIORITY);
		t.start();
		}
		catch(Exception e)
    	{
    		SWLog.e("Main : getTokenForCommunication Thread : Exception->"+e.getMessage());
    	}
		
	}

	/**
	 * Returns the last non-null manager handed in, or null if no caller has set one yet.
	 */
	public static FragmentManager getCurrentFragmentManager()
	{
		return fragmentManager;
	}
	
	/**
	 * A null argument is ignored, so the previous manager stays in place.
	 */
	public static void setCurrentFragmentManager(FragmentManager fragmentManagerParam)
	{
		if(fragmentManagerParam != null)
		{
			fragmentManager = fragmentManagerParam;
		}
	}
	
	/**
	 * Returns the controller built in init(). It is null before init() or if init() failed before
	 * reaching it, and the try block only wraps a field read.
	 */
	public static SWBTController getBTController()
	{
		SWLog.i("Main : getBTController : btController->"+Main.btController);
		SWBTController btController = null;
		
		try
		{
		   btController = Main.btController;
		}
		catch(Exception e)
		{
		   SWLog.e("Main : getBTController : Exception-> "+e.getMessage());
		}
		
		return btController;
	}
	
	/**
	 * Returns the store opened in init(). It is null before init() or when onCreate() returned
	 * early for lack of storage.
	 */
	public static SharedPreferences getSharedPreferences()
	{
		SharedPreferences sharedPreferences = null;
		try
		{
			sharedPreferences = Main.sharedPreferences;
		}
		catch(Exception e)
		{
			SWLog.e("Main : getSharedPreferences : Exception->"+e.getMessage());
		}
		return sharedPreferences;
	}
	
	/**
	 * Every caller gets the same editor instance, so values put by one caller are written by the
	 * next commit() from anyone.
	 */
	public static SharedPreferences.Editor getEditor()
	{
		SharedPreferences.Editor settingsEditor = null;
		try
		{
			settingsEditor = Main.settingsEditor;
		}
		catch(Exception e)
		{
			SWLog.e("Main : getEditor : Exception->"+e.getMessage());
		}
		return settingsEditor;
	}
	
	/**
	 * Returns the settings object built in init() and read again after the settings file was
	 * merged in.
	 */
	public static CyleVelSettings getCyleVelSettings()
	{
		CyleVelSettings cyleVelSettings = null;
		try
		{
			cyleVelSettings = Main.cyleVelSettings;
		}
		catch(Exception e)
		{
			SWLog.e("Main : getCyleVelSettings : Exception->"+e.getMessage());
		}
		return cyleVelSettings;
	}
	
	/**
	 * Returns the database opened in init(), or null before that.
	 */
	public static SWDatabase getSWDatabase()
	{
		SWDatabase swDatabase = null;
		try
		{
			swDatabase = Main.swDatabase;
		}
		catch(Exception e)
		{
			SWLog.e("Main : getSWDatabase : Exception->"+e.getMessage());
		}
		return swDatabase;
	}
	
	/**
	 * Returns the event list created in init(), or null before that.
	 */
	public static SmartWatchEventList getSWEventList()
	{
		SmartWatchEventList swEventList = null;
		try
		{
			swEventList = Main.swEventList;
		}
		catch(Exception e)
		{
			SWLog.e("Main : getSWEventList : Exception->"+e.getMessage());
		}
		return swEventList;
	}
	
	/**
	 * Returns the single listener last registered, or null.
	 */
	public static OnEventListUpdatedListener getOnListUpdatedListener()
	{
		OnEventListUpdatedListener onListUpdatedListener = null;
		try
		{
			onListUpdatedListener = Main.onListUpdatedListener;
		}
		catch(Exception e)
		{
			SWLog.e("Main : getOnListUpdatedListener : Exception->"+e.getMessage());
		}
		return onListUpdatedListener;
	}
	
	/**
	 * This function is called by classes which are interested in the event.
	 * @param listener - The listener class which implements the Event Listener
	 */
	public static void registerOnEventListUpdatedListener(OnEventListUpdatedListener listener)
	{
		// Only one listener is kept. Registering replaces the previous one, and passing null
		// clears it.
		try
		{	
			onListUpdatedListener = listener;
		}
		catch(Exception e)
		{
			SWLog.e("Main : registerOnEventListUpdatedListener : Exception ->"+e.getMessage());
		}
	}
	
	/**
	 * Returns the monitor created in init(). The value is logged before it is read.
	 */
	public static SmartWatchEventMonitor getSmartWatchEventMonitor()
	{
		SmartWatchEventMonitor smartWatchEventMonitor = null;
		SWLog.i("Main : getSmartWatchEventMonitor : smartWatchEventMonitor->"+Main.smartWatchEventMonitor);
		try
		{
			smartWatchEventMonitor = Main.smartWatchEventMonitor;
		}
		catch(Exception e)
		{
			SWLog.e("Main : getSmartWatchEventMonitor : Exception ->"+e.getMessage());
		}
		return smartWatchEventMonitor;
	}

	/**
	 * Network type values passed to ConnectivityManager.getNetworkInfo below.
	 */
	private static final int _3G = 0;
	private static final int WIFI = 1;

	/**
	 * Returns true when either network type held in WIFI or _3G is connected or connecting. A
	 * missing NetworkInfo counts as unavailable, and any exception, for example while context is
	 * still null, yields false.
	 */
	public static boolean isNetworkAvailable() 
	{
		 boolean networkStatus = false;
		 try
		 {
			ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

			NetworkInfo wifi = manager.getNetworkInfo(WIFI);
			NetworkInfo mobileData = manager.getNetworkInfo(_3G);
		
			boolean wifiAvailable = false;
			boolean mobileDataAvailable = false;
			
			if (wifi != null)
			{
				wifiAvailable = wifi.isConnectedOrConnecting();
			}
			if (mobileData != null)
			{
				mobileDataAvailable = mobileData.isConnectedOrConnecting();
			}

			if (wifiAvailable || mobileDataAvailable)
			{
				networkStatus = true;
			} 
			else 
			{
				networkStatus = false;
			}
		 	SWLog.a("Main : isNetworkAvailable : TYPE_WIFI : isConnectedOrConnecting->"+wifiAvailable);
			SWLog.a("Main : isNetworkAvailable : TYPE_MOBILE : isConnectedOrConnecting->"+mobileDataAvailable);
			SWLog.a("Main : isNetworkAvailable : networkStatus->"+networkStatus);
		}
		catch(Exception e)
		{
			SWLog.e("Main : isNetworkAvailable : Exception ->"+e.getMessage());
		}
		
		return networkStatus;
	}
	
	/**
	 * This function is called by classes which are interested in the ServiceConnection event.
	 * @param listener - The listener class which implements the Event Listener
	 */
	public static void registerServiceConnectionListener(OnServiceConnection listener)
	{
		// Adds the listener only once. A listener equal to one already in the list is not added
		// again, so notifyServiceConnected calls each distinct listener once per connect.
		SWLog.i("Main : registerServiceConnectionListener : listener->"+listener);
		try
		{
			if(isListenerAlreadyRegistered(listener) == false)
			{
				serviceConnectionListeners.add(listener);
			}
		}
		catch(Exception e)
		{
			SWLog.e("Main : registerServiceConnectionListener : Exception->"+ e.getMessage());
		}
	}

	/**
	 * Called by the class which registered as a listener of the event to stop receiving it.
	 * 
	 * @param eventListener
	 */
	public void unRegisterListener(OnServiceConnection eventListener) 
	{
		// Removes only the first listener equal to the argument and stops. An unknown listener
		// leaves the list unchanged. It is an instance method that works on the static list.
		try
		{
			int length = serviceConnectionListeners.size();
			SWLog.i("Main : unRegisterListener : eventListener->"+eventListener + " length->"+length);
			for (int index = 0 ; index < length ; index++) 
			{
				OnServiceConnection listenerObj = serviceConnectionListeners.elementAt(index);
				if (listenerObj.equals(eventListener)) 
				{
					serviceConnectionListeners.removeElementAt(index);
					break;
				}
			}
		}
		catch(Exception e)
		{
			SWLog.e("Main : unRegisterListener : Exception->"+e.getMessage());
		}
	}
	
	/**
	 * Calls onConnected on each listener in registration order. The catch sits outside the loop,
	 * so an exception from one listener stops the calls to every listener after it.
	 */
	public static void notifyServiceConnected()
	{
		try
		{
			// The size is read once before the loop, so a listener added during the calls is not
			// reached in this pass.
			int length = serviceConnectionListeners.size();
			SWLog.i("Main : notifyServiceConnected : length->"+length);
			for (int index = 0 ; index < length ; index++) 
			{
				OnServiceConnection listenerObj = serviceConnectionListeners.elementAt(index);
				listenerObj.onConnected();
			}
		}
		catch(Exception e)
		{
			SWLog.e("Main : notifyServiceConnected : Exception->"+e.getMessage());
		}
	}

	/**
	 * Linear scan using equals(). A null argument returns false, either because the list is empty
	 * or because the call on null throws and the catch returns false.
	 */
	private static boolean isListenerAlreadyRegistered(OnServiceConnection eventListener)
	{
		try
		{
			OnServiceConnection listener = null;
			int length = serviceConnectionListeners.size();
			SWLog.i("Main : isListenerAlreadyRegistered : length->"+length);
			for (int index = 0 ; index < length ; index++) 
			{
				listener = serviceConnectionListeners.elementAt(index);
				if (eventListener.equals(listener)) 
				{
					return true;
				}
			}
		}
		catch(Exception e)
		{
			SWLog.e("Main : isListenerAlreadyRegistered : Exception->"+e.getMessage());
		}
		return false;
	}
	
	/**
	 * Scans running services for SmartWatchService by its fully qualified class name, held as a
	 * string literal that must change if the class is moved. A match counts only when it has a
	 * non-zero pid, so a service record without a live process reports false.
	 */
	public static boolean isServiceRunning() 
	{
		boolean retVal = false;
		try
		{
			SWLog.a("Main : isServiceRunning : Start");
			ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) 
			{
				if ("com.cylevel.smartwatch.core.SmartWatchService".equals(service.service.getClassName())) 
				{
					SWLog.a("Main : RunningServiceInfo : activeSince->"+service.activeSince+", clientCount->"+service.clientCount+", clientLabel->"+service.clientLabel+", clientPackage->"+
						service.clientPackage+", crashCount->"+service.crashCount+", flags->"+service.flags+", lastActivityTime->"+service.lastActivityTime+", pid->"+
						service.pid+", process->"+service.process+", restarting->"+service.restarting+", uid->"+service.uid+", foreground->"+service.foreground+", started->"+service.started);
					if(service.pid != 0)
					{
						retVal = true;
					}
				}
			}
		}
		catch(Exception e)
		{
			SWLog.e("Main : isServiceRunning : Exception->"+e.getMessage());
		}
		return retVal;
	}
	
	/**
	 * Returns the installed package's versionName, or NA when the lookup fails.
	 */
	private static String getApplicationVersion()
	{
		String versionName = "NA";
		try
		{
		    versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		}
		catch(Exception e)
		{
			SWLog.e("Main : getApplicationVersion : Exception->"+e.getMessage());
		}
		return versionName;
	}

	/**
	 * Rewrites the settings mirror on external storage from the preferences. Lines are KEY=value,
	 * and booleans are written as 1 or 0 to match the reader's checks. Anything that throws part
	 * way leaves a partly written file, and the exception is only logged.
	 */
	public static void saveSettingsFromMemoryTOFile()
	{
		try
		{
			if(Utils.isSDPresent() == true)
			{
				// The old file is deleted first, so the append-mode stream below starts a fresh
				// file instead of extending the old one.
				resetSettingsFileOnSDCard();
				
				File file = null;
			    File directory = new File(SETTINGS_DIRECTORY_NAME);
				if(!directory.exists()) 
				{
					directory.mkdir();
				}
		
				file = new File(SETTINGS_DIRECTORY_NAME, SETTINGS_FILE_NAME);
				FileOutputStream outputStream = new FileOutputStream(file, true);
				if(outputStream != null)
				{
					SharedPreferences settingsSharedPreferences = Main.getSharedPreferences();
					if(settingsSharedPreferences != null)
					{
						String defaultStr = null;
						String tempStr = null;
						boolean retVal = false;
						
						// The first line has no leading newline, and every later key starts with
						// one, so the file ends without a trailing newline.
						outputStream.write("SDCARD_FILE_VERSION=".getBytes());
						String versionName = getApplicationVersion();
						outputStream.write(versionName.getBytes());
						
						outputStream.write("\nCOULD_NOT_CHECK_SUBSCRIPTION_CNT=".getBytes());
						defaultStr = "0";
						outputStream.write(settingsSharedPreferences.getString(SHARED_PREFERENCES_COULD_NOT_CHECK_SUBSCRIPTION_CNT, defaultStr).getBytes());
						
						outputStream.write("\nLAST_SUBSCRIPTION_COULD_NOT_CHECK_DATE=".getBytes());
						tempStr = "";
						outputStream.write(settingsSharedPreferences.getString(SHARED_PREFERENCES_LAST_SUBSCRIPTION_COULD_NOT_CHECK_DATE, tempStr).getBytes());
						
						// Every preference whose key contains the 5DIGIT prefix is written under
						// its full key with its value's text form, so the reader can restore it
						// without knowing the keys in advance.
						Map<String,?> keys = sharedPreferences.getAll();
						for(Map.Entry<String,?> entry : keys.entrySet())
						{
					        String key = entry.getKey();
					        if(key.contains(Main.SHARED_PREFERENCES_5DIGIT_CODE_))
					        {
					        	outputStream.write(("\n" + key + "=").getBytes());
					        	outputStream.write(entry.getValue().toString().getBytes());
					        }
					    }

						// Name and hospital fall back to empty strings when unset.
						outputStream.write("\nNAME=".getBytes());
						outputStream.write(settingsSharedPreferences.getString(SHARED_PREFERENCES_WATCHNALERT_NAME, "").getBytes());
						
						outputStream.write("\nHOSPITAL_NAME=".getBytes());
						outputStream.write(settingsSharedPreferences.getString(SHARED_PREFERENCES_WATCHNALERT_HOSPITAL_NAME, "").getBytes());
						
						outputStream.write("\nLOGIN_USER_NAME=".getBytes());
						outputStream.write(settingsSharedPreferences.getString(SHARED_PREFERENCES_LOGIN_USER_NAME, "").getBytes());
						
						// This line carries the key with no value after the equals sign.
						outputStream.write("\nLOGIN_PASSWORD=".getBytes());
						
						outputStream.write("\nMEDICAL_ID=".getBytes());
						// NA is written when no medical ID is stored, and the reader skips NA, so
						// the placeholder never overwrites a stored ID.
						defaultStr = "NA";
						outputStream.write(settingsSharedPreferences.getString(SHARED_PREFERENCES_WATCHNALERT_MEDICALID, defaultStr).getBytes());
						
						outputStream.write("\nSENSITIVITY=".getBytes());
						defaultStr = ""+Main.DEFAULT_SENSITIVITY_FOR_PEBBLE;
						outputStream.write(settingsSharedPreferences.getString(SHARED_PREFERENCES_WATCHNALERT_SENSITIVITY, defaultStr).getBytes());
						
						outputStream.write("\nDURATION_FOR_ALERTS=".getBytes());
						defaultStr = ""+Main.DEFAULT_DURATION_FOR_PEBBLE;
						outputStream.write(settingsSharedPreferences.getString(SHARED_PREFERENCES_WATCHNALERT_DURATION_FOR_ALERTS, defaultStr).getBytes());
						
						// Each boolean is read with false as its default, so a key that was never
						// set is written as 0.
						outputStream.write("\nENABLE_SNOOZE=".getBytes());
						retVal = false;
						retVal = settingsSharedPreferences.getBoolean(Main.SHARED_PREFERENCES_WATCHNALERT_ENABLE_SNOOZE, retVal);
						if(retVal == true)
						{
							outputStream.write("1".getBytes());
						}
						else
						{
							outputStream.write("0".getBytes());
						}
						
						outputStream.write("\nDISABLE_WATCH_HELP_BUTTON=".getBytes());
						retVal = false;
						retVal = settingsSharedPreferences.getBoolean(Main.SHARED_PREFERENCES_WATCHNALERT_DISABLE_EMERGENCY_BUTTON, retVal);
						if(retVal == true)
						{
							outputStream.write("1".getBytes());
						}
						else
						{
							outputStream.write("0".getBytes());
						}
						
						outputStream.write("\nSEND_WATCH_LOW_BATTERY_SMS=".getBytes());
						retVal = false;
						retVal = settingsSharedPreferences.getBoolean(Main.SHARED_PREFERENCES_WATCHNALERT_ENABLE_WATCH_LOW_BATTERY_SMS, retVal);
						if(retVal == true)
						{
							outputStream.write("1".getBytes());
						}
						else
						{
							outputStream.write("0".getBytes());
						}
						
						outputStream.write("\nSEND_WATCH_DISCONNECTED_SMS=".getBytes());
						retVal = false;
						retVal = settingsSharedPreferences.getBoolean(Main.SHARED_PREFERENCES_WATCHNALERT_ENABLE_WATCH_DISCONNECTED_FOR_MORE_THAN_2_MIN_SMS, retVal);
						if(retVal == true)
						{
							outputStream.write("1".getBytes());
						}
						else
						{
							outputStream.write("0".getBytes());
						}
						
						outputStream.write("\nSEND_SNOOZE_SMS=".getBytes());
						retVal = false;
						retVal = settingsSharedPreferences.getBoolean(Main.SHARED_PREFERENCES_WATCHNALERT_ENABLE_SNOOZE_SMS, retVal);
						if(retVal == true)
						{
							outputStream.write("1".getBytes());
						}
						else
						{
							outputStream.write("0".getBytes());
						}
						
						outputStream.write("\nDURATION_FOR_SNOOZE=".getBytes());
						defaultStr = "5";
						outputStream.write(settingsSharedPreferences.getString(SHARED_PREFERENCES_WATCHNALERT_SNOOZE_DURATION, defaultStr).getBytes());
						
						// One CONTACT line per stored record, with fields in a fixed order: name,
						// number, SMS flag, call flag, type, specialty, country, city, address 1,
						// address 2, zip code and med-SMS flag, each followed by a comma. The
						// reader picks fields by these positions, so a new field can only go at
						// the end.
						int numberOfContactsEntered = settingsSharedPreferences.getInt(Main.SHARED_PREF_ADDITIONALCONTACT_RECORDS_COUNT, 0);
						for(int index = 0; index<numberOfContactsEntered; index++)
						{
							outputStream.write("\nCONTACT=".getBytes());
							defaultStr = "NA";
							// A record that was never saved gets NA as its name and an empty
							// number.
							outputStream.write((settingsSharedPreferences.getString(SHARED_PREFERENCES_CONTACT_NAME +"_" + index, defaultStr)+",").getBytes());
							defaultStr = "";
							outputStream.write((settingsSharedPreferences.getString(SHARED_PREFERENCES_CONTACT_NUMBER +"_" + index, defaultStr)+",").getBytes());
							retVal = false;
							retVal = settingsSharedPreferences.getBoolean(Main.SHARED_PREFERENCES_CONTACT_ENABLE_SMS+"_"+index, retVal);
							if(retVal == true)
							{
								outputStream.write("1,".getBytes());
							}
							else
							{
								outputStream.write("0,".getBytes());
							}
							retVal = false;
							retVal = settingsSharedPreferences.getBoolean(Main.SHARED_PREFERENCES_CONTACT_ENABLE_CALL+"_"+index, retVal);
							if(retVal == true)
							{
								outputStream.write("1,".getBytes());
							}
							else
							{
								outputStream.write("0,".getBytes());
							}
							
							// The type defaults to the localized FAMILY name from the resources
							// when none is stored.
							outputStream.write((settingsSharedPreferences.getString(SHARED_PREFERENCES_CONTACT_TYPE +"_" + index, context.getString(ContactType.FAMILY.getName()))+",").getBytes());
							defaultStr = "";
							outputStream.write((settingsSharedPreferences.getString(SHARED_PREFERENCES_CONTACT_DOCTOR_SPECIALTY +"_" + index, defaultStr)+",").getBytes());
							outputStream.write((settingsSharedPreferences.getString(SHARED_PREFERENCES_CONTACT_COUNTRY +"_" + index, defaultStr)+",").getBytes());
							outputStream.write((settingsSharedPreferences.getString(SHARED_PREFERENCES_CONTACT_CITY +"_" + index, defaultStr)+",").getBytes());
							outputStream.write((settingsSharedPreferences.getString(SHARED_PREFERENCES_CONTACT_ADDRESS1 +"_" + index, defaultStr)+",").getBytes());
							outputStream.write((settingsSharedPreferences.getString(SHARED_PREFERENCES_CONTACT_ADDRESS2 +"_" + index, defaultStr)+",").getBytes());
							outputStream.write((settingsSharedPreferences.getString(SHARED_PREFERENCES_CONTACT_ZIP_CODE +"_" + index, defaultStr)+",").getBytes());
							
							retVal = false;
							retVal = settingsSharedPreferences.getBoolean(Main.SHARED_PREFERENCES_CONTACT_ENABLE_MED_SMS+"_"+index, retVal);
							if(retVal == true)
							{
								outputStream.write("1,".getBytes());
							}
							else
							{
								outputStream.write("0,".getBytes());
							}
						}

						outputStream.write("\nSUBSCRIPTION_TYPE=".getBytes());
						// Written as the raw stored int. The reader tells 1 apart from everything
						// else.
						int subscriptionType = settingsSharedPreferences.getInt(SHARED_PREFERENCES_SUBSCRIPTION_TYPE, 0);
						String tempSubscriptionTypeStr = Integer.toString(subscriptionType);
						outputStream.write(tempSubscriptionTypeStr.getBytes());
						
						outputStream.write("\nENABLE_ALARM=".getBytes());
						retVal = false;
						retVal = settingsSharedPreferences.getBoolean(Main.SHARED_PREFERENCES_WATCHNALERT_ENABLE_ALARM, retVal);
						if(retVal == true)
						{
							outputStream.write("1".getBytes());
						}
						else
						{
							outputStream.write("0".getBytes());
						}
						
						outputStream.write("\nCALL_CAN_DISABLE_ALARM=".getBytes());
						retVal = false;
						retVal = settingsSharedPreferences.getBoolean(Main.SHARED_PREFERENCES_WATCHNALERT_CALL_CAN_DISABLE_ALARM, retVal);
						if(retVal == true)
						{
							outputStream.write("1".getBytes());
						}
						else
						{
							outputStream.write("0".getBytes());
						}
		
						outputStream.write("\nALARM_RINGTONE=".getBytes());
						// The default is the device's default ringtone URI, the same default the
						// reader compares against.
						defaultStr = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE).toString();
						outputStream.write(settingsSharedPreferences.getString(SHARED_PREFERENCES_WATCHNALERT_ALARM_RINGTONE_URI, defaultStr).getBytes());
						
						outputStream.write("\nENABLE_AUDIO_RECORDING=".getBytes());
						retVal = false;
						retVal = settingsSharedPreferences.getBoolean(Main.SHARED_PREFERENCES_WATCHNALERT_ENABLE_AUDIO_RECORDING, retVal);
						if(retVal == true)
						{
							outputStream.write("1".getBytes());
						}
						else
						{
							outputStream.write("0".getBytes());
						}
						
						outputStream.write("\nDURATION_FOR_AUDIO_RECORDING=".getBytes());
						// 30 is the lower end of the 30 to 120 range the reader accepts.
						defaultStr = "30";
						outputStream.write(settingsSharedPreferences.getString(SHARED_PREFERENCES_WATCHNALERT_AUDIO_RECORDING_DURATION, defaultStr).getBytes());
						
						outputStream.flush();
						outputStream.close();
						SWLog.a("Main : saveSettingsFromMemoryTOFile : Settings file saved on SD card");
					}
					else
					{
						SWLog.e("Main : saveSettingsFromMemoryTOFile : settingsSharedPreferences null");
					}
				}
			}
			else
			{
				SWLog.e("Main : saveSettingsFromMemoryTOFile : SD Card not present");
			}

		}
		catch(Exception e)
		{
			SWLog.e("Main : saveSettingsFromMemoryTOFile : Exception->"+e.getMessage());
		}
	}
	
	/**
	 * Reads the file line by line and logs it as one entry, with the lines joined by ", ". It only
	 * logs and changes no setting.
	 */
	private void readAllSettingsFromFileAndWriteToLog(File file) 
	{
		try
		{
		    FileInputStream inputStream = new FileInputStream(file);
		    if(inputStream != null)
			{
		    	String strLine;
		        DataInputStream in = new DataInputStream(inputStream);
		        BufferedReader br = new BufferedReader(new InputStreamReader(in));
		        
		        String settingsInFileStr = "";
		        while ((strLine = br.readLine()) != null)
		        {
		        	// Keep the stored password out of the log
		        	if(strLine.startsWith("LOGIN_PASSWORD="))
		        	{
		        		strLine = "LOGIN_PASSWORD=****";
		        	}
		        	// Every line, including the last, gets ", " appended.
		        	settingsInFileStr += strLine +", ";
		        }
		        SWLog.a("Main : readAllSettingsFromFileAndWriteToLog : settingsInFileStr->"+settingsInFileStr);
		 
		        br.close();
		        in.close();
		        inputStream.close();
			}
		}
		catch(Exception e)
		{
			SWLog.e("Main : readAllSettingsFromFileAndWriteToLog : Exception->"+e.getMessage());
		}
	}
	
	/**
	 * Merges the settings file on external storage into the preferences. Stored values are
	 * range-checked first. Then each KEY=value line is compared with the stored value, only
	 * differing values are put, and all puts are committed together at the end. Numeric values
	 * outside their range are replaced by defaults rather than taken from the file.
	 */
	public void reloadSettingsFromFileInMemory()
	{
		try
		{
			// Validation runs before the merge, so stored values are range-checked even when the
			// file is missing.
			validateSettingsStoredInMemory();
			
			if(Utils.isSDPresent() == true)
			{
			    File directory = new File(SETTINGS_DIRECTORY_NAME);
			    if(directory.exists())
			    {
					File settingsFile = new File(SETTINGS_DIRECTORY_NAME, SETTINGS_FILE_NAME);
					if(settingsFile.exists() == true)
					{
						SWLog.i("Main : reloadSettingsFromFileInMemory : settings file path : "+settingsFile);
						// The file is read twice: once here only to log it, then again below to
						// apply it.
						readAllSettingsFromFileAndWriteToLog(settingsFile);
					    FileInputStream inputStream = new FileInputStream(settingsFile);
					    if(inputStream != null)
						{
						try
						{
					    	// Contact lines are numbered in order of appearance, so the first
					    	// CONTACT line updates record 0.
					    	m_i_currentRecordFromFile = 0;
						    String strLine;
						    DataInputStream in = new DataInputStream(inputStream);
						    BufferedReader br = new BufferedReader(new InputStreamReader(in));
					        SharedPreferences settingsSharedPreferences  = getSharedPreferences();
					        SharedPreferences.Editor settingsEditor = getEditor();
					        while ((strLine = br.readLine()) != null)
					        {
					        	// A line like SENSITIVITY=7 splits into SENSITIVITY and 7. A key
					        	// with nothing after the equals sign yields a one-element array.
					        	String[] settingsStr = strLine.split("=");
					        	if(settingsStr != null)
					        	{
					        		if(settingsStr[0] != null)
					        		{
					        			String tempStr = null;
					        			int value = 0;
					        			
					        			// The version line is only compared and logged. A mismatch
					        			// does not stop the merge.
					        			if(settingsStr[0].matches("SDCARD_FILE_VERSION") == true)
					        			{
					        				String versionName = getApplicationVersion();
					        				if(settingsStr[1] != null)
					        				{
					        					if(settingsStr[1].matches(versionName) == false)
					        					{
					        						SWLog.a("Main : reloadSettingsFromFileInMemory : Application version and file version DO NOT MATCH versionName->"+versionName + " settingsStr[1]->"+settingsStr[1]);
					        					}
					        				}
					        				else
					        				{
					        					SWLog.a("Main : reloadSettingsFromFileInMemory : SDCARD_FILE_VERSION - settingsStr[1] null");
					        				}
					        			}
					        			
					        			// These first three checks are separate ifs. The else-if
					        			// chain starts at the 5DIGIT check below, so each line
					        			// matches at most one branch of that chain.
					        			if(settingsStr[0].contains("COULD_NOT_CHECK_SUBSCRIPTION_CNT") == true)
					        			{
					        				tempStr = "";
					        				// The stored count defaults to 0, and the file's value
					        				// replaces it as text whenever the two differ.
					        				tempStr += settingsSharedPreferences.getString(SHARED_PREFERENCES_COULD_NOT_CHECK_SUBSCRIPTION_CNT, "0");
					        				if(settingsStr[1] != null)
					        				{
					        					if(settingsStr[1].matches(tempStr) == false)
					        					{
					        						settingsEditor.putString(SHARED_PREFERENCES_COULD_NOT_CHECK_SUBSCRIPTION_CNT, settingsStr[1]);
					        						SWLog.a("Main : reloadSettingsFromFileInMemory : COULD_NOT_CHECK_SUBSCRIPTION_CNT - "+settingsStr[0]+" in memory : "+tempStr + ", file : "+settingsStr[1]+" DO NOT MATCH. Replacing settings in memory from settings in file.");
					        					}
					        				}
					        				else
					        				{
					        					SWLog.a("Main : reloadSettingsFromFileInMemory : COULD_NOT_CHECK_SUBSCRIPTION_CNT - settingsStr[1] null");
					        				}
					        			}
					        			
					        			if(settingsStr[0].contains("LAST_SUBSCRIPTION_COULD_NOT_CHECK_DATE") == true)
					        			{
					        				tempStr = "";
					        				tempStr += settingsSharedPreferences.getString(SHARED_PREFERENCES_LAST_SUBSCRIPTION_COULD_NOT_CHECK_DATE, "");
					        				// The date may be empty in the file.
					        				// LAST_SUBSCRIPTION_COULD_NOT_CHECK_DATE= splits to
					        				// one element and is logged instead of applied.
					        				if((settingsStr.length>1) && (settingsStr[1] != null))
											{
					        					if(settingsStr[1].matches(tempStr) == false)
					        					{
					        						settingsEditor.putString(SHARED_PREFERENCES_LAST_SUBSCRIPTION_COULD_NOT_CHECK_DATE, settingsStr[1]);
					        						SWLog.a("Main : reloadSettingsFromFileInMemory : LAST_SUBSCRIPTION_COULD_NOT_CHECK_DATE - "+settingsStr[0]+" in memory : "+tempStr + ", file : "+settingsStr[1]+" DO NOT MATCH. Replacing settings in memory from settings in file.");
					        					}
											}
					        				else
					        				{
					        					SWLog.a("Main : reloadSettingsFromFileInMemory : LAST_SUBSCRIPTION_COULD_NOT_CHECK_DATE - settingsStr[1] null");
					        				}
					        			}

					        			// The key from the file is used as the preference key
					        			// itself, which restores codes written by
					        			// saveSettingsFromMemoryTOFile under their original names.
					        			if(settingsStr[0].contains(Main.SHARED_PREFERENCES_5DIGIT_CODE_) == true)
					        			{
					        				tempStr = "";
					        				tempStr += settingsSharedPreferences.getString(settingsStr[0], "");
					        				if((settingsStr[1] != null))
					        				{
					        					if(settingsStr[1].matches(tempStr) == false)
					        					{
					        						settingsEditor.putString(settingsStr[0], settingsStr[1]);
					        						SWLog.a("Main : reloadSettingsFromFileInMemory : 5DIGIT_CODE - "+settingsStr[0] +" in memory : "+tempStr + ", file : "+settingsStr[1]+" DO NOT MATCH. Replacing settings in memory from settings in file.");
					        					}
					        				}
					        				else
					        				{
					        					SWLog.a("Main : reloadSettingsFromFileInMemory : 5DIGIT_CODE - settingsStr[1] null");
					        				}
					        			}

					        			else if(settingsStr[0].matches("NAME") == true)
					        			{
					        				// matches() with a plain word needs the whole key to
					        				// equal it, so HOSPITAL_NAME and LOGIN_USER_NAME never
					        				// land in this branch. NAME= with nothing after it is
					        				// logged, and the stored name stays.
					        				tempStr = settingsSharedPreferences.getString(SHARED_PREFERENCES_WATCHNALERT_NAME, "NA");
											if((settingsStr.length>1) && (settingsStr[1] != null))
											{
					        					if(settingsStr[1].equals(tempStr) == false)
					        					{
					        						settingsEditor.putString(SHARED_PREFERENCES_WATCHNALERT_NAME, settingsStr[1].toString());
					        						SWLog.a("Main : reloadSettingsFromFileInMemory : NAME - settingsStr[1] NAME in memory : "+tempStr + ", file : "+settingsStr[1] + " DO NOT MATCH. Replacing settings in memory from settings in file.");
					        					}
											}
					        				else
					        				{
					        					SWLog.a("Main : reloadSettingsFromFileInMemory : NAME - settingsStr[1] null");
					        				}
					        			}
					        			else if(settingsStr[0].matches("HOSPITAL_NAME") == true)
					        			{
					        				// A stored hospital name defaults to NA for the
					        				// comparison, so an empty value in the file is logged
					        				// rather than written.
					        				tempStr = settingsSharedPreferences.getString(SHARED_PREFERENCES_WATCHNALERT_HOSPITAL_NAME, "NA");
					        				if((settingsStr.length>1) && (settingsStr[1] != null))
											{
					        					if(settingsStr[1].equals(tempStr) == false)
					        					{
					        						settingsEditor.putString(SHARED_PREFERENCES_WATCHNALERT_HOSPITAL_NAME, settingsStr[1].toString());
					        						SWLog.a("Main : reloadSettingsFromFileInMemory : HOSPITAL_NAME in memory : "+tempStr + ", file : "+settingsStr[1]+" DO NOT MATCH. Replacing settings in memory from settings in file.");
					        					}
											}
					        				else
					        				{
					        					SWLog.a("Main : reloadSettingsFromFileInMemory : HOSPITAL_NAME - settingsStr[1] null");
					        				}
					        			}
					        			else if(settingsStr[0].matches("MEDICAL_ID") == true)
					        			{
					        				tempStr = settingsSharedPreferences.getString(SHARED_PREFERENCES_WATCHNALERT_MEDICALID, "NA");
					        				// NA in the file is the writer's placeholder for no
					        				// ID, and it is skipped so it cannot overwrite a real
					        				// stored ID.
					        				if((settingsStr[1] != null) && (settingsStr[1].matches("NA") == false))
					        				{
					        					if(settingsStr[1].matches(tempStr) == false)
					        					{
					        						settingsEditor.putString(SHARED_PREFERENCES_WATCHNALERT_MEDICALID, settingsStr[1].toString());
					        						SWLog.a("Main : reloadSettingsFromFileInMemory : MEDICAL_ID in memory : "+tempStr + ", file : "+settingsStr[1]+" DO NOT MATCH. Replacing settings in memory from settings in file.");
					        					}
					        				}
					        				else
					        				{
					        					SWLog.a("Main : reloadSettingsFromFileInMemory :MEDICAL_ID - settingsStr[1] null or NA");
					        				}
					        			}
					        			else if(settingsStr[0].matches("SENSITIVITY") == true)
					        			{
					        				tempStr = settingsSharedPreferences.getString(SHARED_PREFERENCES_WATCHNALERT_SENSITIVITY, ""+DEFAULT_SENSITIVITY_FOR_PEBBLE);
					        				if((settingsStr[1] != null))
					        				{
					        					if(settingsStr[1].matches(tempStr) == false)
					        					{
					        						// Example: file 12 against stored 5 differs, 12 is
					        						// outside 1 to 10, so the default 5 is put back.
					        						// File 8 against stored 5 puts 8. A non-numeric
					        						// value throws, which ends the whole merge in the
					        						// outer catch before commit().
					        						value = Integer.parseInt(settingsStr[1]);
									        		if((value >= 1) && (value <= 10))
									        		{
									        			settingsEditor.putString(SHARED_PREFERENCES_WATCHNALERT_SENSITIVITY, settingsStr[1].toString());
									        		}
									        		else
									        		{
									        			settingsEditor.putString(SHARED_PREFERENCES_WATCHNALERT_SENSITIVITY, ""+DEFAULT_SENSITIVITY_FOR_PEBBLE);
									        		}
					        						SWLog.a("Main : reloadSettingsFromFileInMemory : SENSITIVITY in memory : "+tempStr + ", file : "+settingsStr[1]+" DO NOT MATCH. Replacing settings in memory from settings in file.");
					        					}
					        				}
					        				else
					        				{
					        					SWLog.a("Main : reloadSettingsFromFileInMemory : SENSITIVITY - settingsStr[1] null");
					        				}
					        			}
					        			else if(settingsStr[0].matches("DURATION_FOR_ALERTS") == true)
					        			{
					        				tempStr = settingsSharedPreferences.getString(SHARED_PREFERENCES_WATCHNALERT_DURATION_FOR_ALERTS, ""+DEFAULT_DURATION_FOR_PEBBLE);
					        				if((settingsStr[1] != null))
					        				{
					        					if(settingsStr[1].matches(tempStr) == false)
					        					{
					        						// Same pattern with the range 1 to 20 and the
					        						// default alert duration.
					        						value = Integer.parseInt(settingsStr[1]);
									        		if((value >= 1) && (value <= 20))
									        		{
									        			settingsEditor.putString(SHARED_PREFERENCES_WATCHNALERT_DURATION_FOR_ALERTS, settingsStr[1].toString());
									        		}
									        		else
									        		{
									        			settingsEditor.putString(SHARED_PREFERENCES_WATCHNALERT_DURATION_FOR_ALERTS, ""+DEFAULT_DURATION_FOR_PEBBLE);
									        		}
					        						SWLog.a("Main : reloadSettingsFromFileInMemory : DURATION_FOR_ALERTS in memory : "+tempStr + ", file : "+settingsStr[1]+" DO NOT MATCH. Replacing settings in memory from settings in file.");
					        					}
					        				}
					        				else
					        				{
					        					SWLog.a("Main : reloadSettingsFromFileInMemory : DURATION_FOR_ALERTS - settingsStr[1] null");
					        				}
					        			}
					        			else if(settingsStr[0].matches("DURATION_FOR_SNOOZE") == true)
					        			{
					        				tempStr = settingsSharedPreferences.getString(SHARED_PREFERENCES_WATCHNALERT_SNOOZE_DURATION, "5");
					        				if((settingsStr[1] != null))
					        				{
					        					if(settingsStr[1].matches(tempStr) == false)
					        					{
					        						// Same pattern with the range 1 to 30 and a default
					        						// of 5.
					        						value = Integer.parseInt(settingsStr[1]);
									        		if((value >= 1) && (value <= 30))
									        		{
									        			settingsEditor.putString(SHARED_PREFERENCES_WATCHNALERT_SNOOZE_DURATION, settingsStr[1].toString());
									        		}
									        		else
									        		{
									        			settingsEditor.putString(SHARED_PREFERENCES_WATCHNALERT_SNOOZE_DURATION, "5");
									        		}
					        						SWLog.a("Main : reloadSettingsFromFileInMemory : DURATION_FOR_SNOOZE in memory : "+tempStr + ", file : "+settingsStr[1]+" DO NOT MATCH. Replacing settings in memory from settings in file.");
					        					}
					        				}
					        				else
					        				{
					        					SWLog.a("Main : reloadSettingsFromFileInMemory : DURATION_FOR_SNOOZE - settingsStr[1] null");
					        				}
					        			}
					        			else if(settingsStr[0].matches("ENABLE_SNOOZE") == true)
					        			{
					        				// A boolean key changes only when the file holds 1
					        				// while the stored flag is false, or 0 while it is
					        				// true. Any other value, such as 2, leaves the flag as
					        				// stored. The same rule holds for every flag below.
					        				Boolean retVal = false;
					        				retVal = settingsSharedPreferences.getBoolean(Main.SHARED_PREFERENCES_WATCHNALERT_ENABLE_SNOOZE, retVal);
					        				if((settingsStr[1] != null))
					        				{
					        					if( (((retVal == true) && (settingsStr[1].matches("0"))) || ((retVal == false) && (settingsStr[1].matches("1")))) )
					        					{
					        						if(settingsStr[1].matches("1"))
					        						{
					        							settingsEditor.putBoolean(Main.SHARED_PREFERENCES_WATCHNALERT_ENABLE_SNOOZE, true);
					        						}
					        						else
					        						{
					        							settingsEditor.putBoolean(Main.SHARED_PREFERENCES_WATCHNALERT_ENABLE_SNOOZE, false);
					        						}
					        						SWLog.a("Main : reloadSettingsFromFileInMemory : ENABLE_SNOOZE in memory : "+retVal + ", file : "+settingsStr[1]+" DO NOT MATCH. Replacing settings in memory from settings in file.");
					        					}
					        				}
					        				else
					        				{
					        					SWLog.a("Main : reloadSettingsFromFileInMemory : ENABLE_SNOOZE - settingsStr[1] null");
					        				}
					    					
					        			}
					        			else if(settingsStr[0].matches("DISABLE_WATCH_HELP_BUTTON") == true)
					        			{
					        				Boolean retVal = false;
					        				retVal = settingsSharedPreferences.getBoolean(Main.SHARED_PREFERENCES_WATCHNALERT_DISABLE_EMERGENCY_BUTTON, retVal);
					        				if((settingsStr[1] != null))
					        				{
					        					if( (((retVal == true) && (settingsStr[1].matches("0"))) || ((retVal == false) && (settingsStr[1].matches("1")))) )
					        					{
					        						if(settingsStr[1].matches("1"))
					        						{
					        							settingsEditor.putBoolean(Main.SHARED_PREFERENCES_WATCHNALERT_DISABLE_EMERGENCY_BUTTON, true);
					        						}
					        						else
					        						{
					        							settingsEditor.putBoolean(Main.SHARED_PREFERENCES_WATCHNALERT_DISABLE_EMERGENCY_BUTTON, false);
					        						}
					        						SWLog.a("Main : reloadSettingsFromFileInMemory : DISABLE_WATCH_HELP_BUTTON in memory : "+retVal + ", file : "+settingsStr[1]+" DO NOT MATCH. Replacing settings in memory from settings in file.");
					        					}
					        				}
					        				else
					        				{
					        					SWLog.a("Main : reloadSettingsFromFileInMemory : DISABLE_WATCH_HELP_BUTTON - settingsStr[1] null");
					        				}
					        			}
					        			else if(settingsStr[0].matches("SEND_WATCH_LOW_BATTERY_SMS") == true)
					        			{
					        				Boolean retVal = false;
					        				retVal = settingsSharedPreferences.getBoolean(Main.SHARED_PREFERENCES_WATCHNALERT_ENABLE_WATCH_LOW_BATTERY_SMS, retVal);
					        				if((settingsStr[1] != null))
					        				{
					        					if( (((retVal == true) && (settingsStr[1].matches("0"))) || ((retVal == false) && (settingsStr[1].matches("1")))) )
					        					{
					        						if(settingsStr[1].matches("1"))
					        						{
					        							settingsEditor.putBoolean(Main.SHARED_PREFERENCES_WATCHNALERT_ENABLE_WATCH_LOW_BATTERY_SMS, true);
					        						}
					        						else
					        						{
					        							settingsEditor.putBoolean(Main.SHARED_PREFERENCES_WATCHNALERT_ENABLE_WATCH_LOW_BATTERY_SMS, false);
					        						}
					        						SWLog.a("Main : reloadSettingsFromFileInMemory : SHARED_PREFERENCES_SEND_WATCH_LOW_BATTERY_SMS in memory : "+retVal + ", file : "+settingsStr[1]+" DO NOT MATCH. Replacing settings in memory from settings in file.");
					        					}
					        				}
					        				else
					        				{
					        					SWLog.a("Main : reloadSettingsFromFileInMemory : SHARED_PREFERENCES_SEND_WATCH_LOW_BATTERY_SMS - settingsStr[1] null");
					        				}
					        			}
					        			else if(settingsStr[0].matches("SEND_WATCH_DISCONNECTED_SMS") == true)
					        			{
					        				Boolean retVal = false;
					        				retVal = settingsSharedPreferences.getBoolean(Main.SHARED_PREFERENCES_WATCHNALERT_ENABLE_WATCH_DISCONNECTED_FOR_MORE_THAN_2_MIN_SMS, retVal);
					        				if(settingsStr[1] != null)
					        				{
					        					if( (((retVal == true) && (settingsStr[1].matches("0"))) || ((retVal == false) && (settingsStr[1].matches("1")))) )
					        					{
					        						if(settingsStr[1].matches("1"))
					        						{
					        							settingsEditor.putBoolean(Main.SHARED_PREFERENCES_WATCHNALERT_ENABLE_WATCH_DISCONNECTED_FOR_MORE_THAN_2_MIN_SMS, true);
					        						}
					        						else
					        						{
					        							settingsEditor.putBoolean(Main.SHARED_PREFERENCES_WATCHNALERT_ENABLE_WATCH_DISCONNECTED_FOR_MORE_THAN_2_MIN_SMS, false);
					        						}
					        						SWLog.a("Main : reloadSettingsFromFileInMemory : SEND_WATCH_DISCONNECTED_SMS in memory : "+retVal + ", file : "+settingsStr[1]+" DO NOT MATCH. Replacing settings in memory from settings in file.");
					        					}
					        				}
					        				else
					        				{
					        					SWLog.a("Main : reloadSettingsFromFileInMemory : SEND_WATCH_DISCONNECTED_SMS - settingsStr[1] null");
					        				}
					    					
					        			}
					        			else if(settingsStr[0].matches("SEND_SNOOZE_SMS") == true)
					        			{
					        				Boolean retVal = false;
					        				retVal = settingsSharedPreferences.getBoolean(Main.SHARED_PREFERENCES_WATCHNALERT_ENABLE_SNOOZE_SMS, retVal);
					        				if(settingsStr[1] != null)
					        				{
					        					if( (((retVal == true) && (settingsStr[1].matches("0"))) || ((retVal == false) && (settingsStr[1].matches("1")))) )
					        					{
					        						if(settingsStr[1].matches("1"))
					        						{
					        							settingsEditor.putBoolean(Main.SHARED_PREFERENCES_WATCHNALERT_ENABLE_SNOOZE_SMS, true);
					        						}
					        						else
					        						{
					        							settingsEditor.putBoolean(Main.SHARED_PREFERENCES_WATCHNALERT_ENABLE_SNOOZE_SMS, false);
					        						}
					        						SWLog.a("Main : reloadSettingsFromFileInMemory : SEND_SNOOZE_SMS in memory : "+retVal + ", file : "+settingsStr[1]+" DO NOT MATCH. Replacing settings in memory from settings in file.");
					        					}
					        				}
					        				else
					        				{
					        					SWLog.a("Main : reloadSettingsFromFileInMemory : SEND_SNOOZE_SMS - settingsStr[1] null");
					        				}
					    					
					        			}
					        			else if(settingsStr[0].matches("CONTACT") == true)
					        			{
					        				// Each CONTACT line fills the record at
					        				// m_i_currentRecordFromFile one field at a time, using
					        				// the positions the writer uses. A field missing from
					        				// the split array is logged and keeps its stored
					        				// value.
					        				Boolean retVal = false;
											if(settingsStr[1] != null)
											{
												// split drops trailing empty strings, but the writer
												// always ends with the med-SMS flag, so a full line
												// yields twelve fields: A,5,1,0,T,,,,,,,0, gives
												// indices 0 to 11, with 5 to 10 empty.
												String[] contactStr = settingsStr[1].split(",");
												
						        				// NA is the comparison default, matching the name
						        				// the writer uses for an unset record.
						        				tempStr = settingsSharedPreferences.getString(SHARED_PREFERENCES_CONTACT_NAME +"_" + m_i_currentRecordFromFile, "NA");
						        				if((contactStr.length > 0) && (contactStr[0] != null))
						        				{	
											 		if(contactStr[0].equals(tempStr) == false)
											 		{
											 			settingsEditor.putString(SHARED_PREFERENCES_CONTACT_NAME +"_" + m_i_currentRecordFromFile, contactStr[0].toString());
											 			SWLog.a("Main : reloadSettingsFromFileInMemory : CONTACT NAME_"+m_i_currentRecordFromFile +" in memory : " + tempStr + ", file : "+contactStr[0] +" DO NOT MATCH. Replacing settings in memory from settings in file.");
											 		}
						        				}
						        				else
						        				{
						        					SWLog.a("Main : reloadSettingsFromFileInMemory : CONTACT - contactStr[0] null");
						        				}
											
						        				tempStr = settingsSharedPreferences.getString(SHARED_PREFERENCES_CONTACT_NUMBER +"_" + m_i_currentRecordFromFile, "");
						        				if((contactStr.length > 1) && (contactStr[1] != null))
						        				{
					        						if(contactStr[1].equals(tempStr) == false)
					        						{
					        							// An empty number in the file removes the stored
					        							// number key, because it puts null.
					        							if((contactStr[1].length() == 0))
						        						{
					        								settingsEditor.putString(SHARED_PREFERENCES_CONTACT_NUMBER +"_" + m_i_currentRecordFromFile, null);
						        						}
					        							else
					        							{
					        								settingsEditor.putString(SHARED_PREFERENCES_CONTACT_NUMBER +"_" + m_i_currentRecordFromFile, contactStr[1]);
					        							}
					        							SWLog.a("Main : reloadSettingsFromFileInMemory : CONTACT NUMBER_"+m_i_currentRecordFromFile +" in memory : " + tempStr + ", file : "+contactStr[1] +" DO NOT MATCH. Replacing settings in memory from settings in file.");
					        						}
						        				}
						        				else
						        				{
						        					SWLog.a("Main : reloadSettingsFromFileInMemory : CONTACT - contactStr[1] null");
						        				}
						        			
						        				// Defaults to false, so a contact with no stored
						        				// flag changes only when the file holds 1.
						        				retVal = settingsSharedPreferences.getBoolean(Main.SHARED_PREFERENCES_CONTACT_ENABLE_SMS+"_" + m_i_currentRecordFromFile, false);
						        				if((contactStr.length > 2) && (contactStr[2] != null))
						        				{
					        						if( (((retVal == true) && (contactStr[2].matches("0"))) || ((retVal == false) && (contactStr[2].matches("1")))) )
					        						{
					        							if(contactStr[2].matches("1"))
					        							{
					        								settingsEditor.putBoolean(Main.SHARED_PREFERENCES_CONTACT_ENABLE_SMS+"_" + m_i_currentRecordFromFile, true);
					        							}
					        							else
					        							{
					        								settingsEditor.putBoolean(Main.SHARED_PREFERENCES_CONTACT_ENABLE_SMS+"_" + m_i_currentRecordFromFile, false);
					        							}
					        							SWLog.a("Main : reloadSettingsFromFileInMemory : CONTACT ENABLE_SMS_"+m_i_currentRecordFromFile +" in memory : " + tempStr + ", file : "+contactStr[2] +" DO NOT MATCH. Replacing settings in memory from settings in file.");
					        						}
						        				}
						        				else
						        				{
						        					SWLog.a("Main : reloadSettingsFromFileInMemory : CONTACT - contactStr[2] null");
						        				}
						        			
						        				retVal = settingsSharedPreferences.getBoolean(Main.SHARED_PREFERENCES_CONTACT_ENABLE_CALL+"_" + m_i_currentRecordFromFile, false);
						        				if((contactStr.length > 3) && (contactStr[3] != null))
						        				{
					        						if( (((retVal == true) && (contactStr[3].matches("0"))) || ((retVal == false) && (contactStr[3].matches("1")))) )
					        						{
					        							if(contactStr[3].matches("1"))
					        							{
					        								settingsEditor.putBoolean(Main.SHARED_PREFERENCES_CONTACT_ENABLE_CALL+"_" + m_i_currentRecordFromFile, true);
					        							}
					        							else
					        							{
					        								settingsEditor.putBoolean(Main.SHARED_PREFERENCES_CONTACT_ENABLE_CALL+"_" + m_i_currentRecordFromFile, false);
					        							}
					        							SWLog.a("Main : reloadSettingsFromFileInMemory : CONTACT ENABLE_PHONECALL_"+m_i_currentRecordFromFile +" in memory : " + retVal + ", file : "+contactStr[3] +" DO NOT MATCH. Replacing settings in memory from settings in file.");
					        						}
						        				}
						        				else
						        				{
						        					SWLog.a("Main : reloadSettingsFromFileInMemory : CONTACT - contactStr[3] null");
						        				}
											
						        				// The stored type defaults to the localized FAMILY
						        				// name, and an empty type in the file is replaced by
						        				// that same name.
						        				tempStr = settingsSharedPreferences.getString(SHARED_PREFERENCES_CONTACT_TYPE +"_" + m_i_currentRecordFromFile, getString(ContactType.FAMILY.getName()));
						        				if((contactStr.length > 4) && (contactStr[4] != null))
						        				{
					        						if(contactStr[4].matches(tempStr) == false)
					        						{
					        							if((contactStr[4].length() == 0))
						        						{
					        								settingsEditor.putString(SHARED_PREFERENCES_CONTACT_TYPE +"_" + m_i_currentRecordFromFile, getString(ContactType.FAMILY.getName()));
						        						}
					        							else
					        							{
					        								settingsEditor.putString(SHARED_PREFERENCES_CONTACT_TYPE +"_" + m_i_currentRecordFromFile, contactStr[4]);
					        							}
					        							SWLog.a("Main : reloadSettingsFromFileInMemory : CONTACT TYPE"+m_i_currentRecordFromFile +" in memory : " + tempStr + ", file : "+contactStr[4] +" DO NOT MATCH. Replacing settings in memory from settings in file.");
					        						}
						        				}
						        				else
						        				{
						        					SWLog.a("Main : reloadSettingsFromFileInMemory : CONTACT - contactStr[4] null");
						        				}
						        			
						        				// The text fields from specialty to zip code follow
						        				// one pattern: an empty field in the file stores an
						        				// empty string, and any other differing text is
						        				// stored as read.
						        				tempStr = settingsSharedPreferences.getString(SHARED_PREFERENCES_CONTACT_DOCTOR_SPECIALTY +"_" + m_i_currentRecordFromFile, "");
						        				if((contactStr.length > 5) && (contactStr[5] != null))
						        				{
					        						if(contactStr[5].matches(tempStr) == false)
					        						{
					        							if((contactStr[5].length() == 0))
						        						{
					        								settingsEditor.putString(SHARED_PREFERENCES_CONTACT_DOCTOR_SPECIALTY +"_" + m_i_currentRecordFromFile, "");
						        						}
					        							else
					        							{
					        								settingsEditor.putString(SHARED_PREFERENCES_CONTACT_DOCTOR_SPECIALTY +"_" + m_i_currentRecordFromFile, contactStr[5]);
					        							}
					        							SWLog.a("Main : reloadSettingsFromFileInMemory : DOCTOR SPECIALTY"+m_i_currentRecordFromFile +" in memory : " + tempStr + ", file : "+contactStr[5] +" DO NOT MATCH. Replacing settings in memory from settings in file.");
					        						}
						        				}
						        				else
						        				{
						        					SWLog.a("Main : reloadSettingsFromFileInMemory : CONTACT - contactStr[5] null");
						        				}
						        			
						        				tempStr = settingsSharedPreferences.getString(SHARED_PREFERENCES_CONTACT_COUNTRY +"_" + m_i_currentRecordFromFile, "");
						        				if((contactStr.length > 6) && (contactStr[6] != null))
						        				{
					        						if(contactStr[6].matches(tempStr) == false)
					        						{
					        							if((contactStr[6].length() == 0))
						        						{
					        								settingsEditor.putString(SHARED_PREFERENCES_CONTACT_COUNTRY +"_" + m_i_currentRecordFromFile, "");
						        						}
					        							else
					        							{
					        								settingsEditor.putString(SHARED_PREFERENCES_CONTACT_COUNTRY +"_" + m_i_currentRecordFromFile, contactStr[6]);
					        							}
					        							SWLog.a("Main : reloadSettingsFromFileInMemory : CONTACT COUNTRY"+m_i_currentRecordFromFile +" in memory : " + tempStr + ", file : "+contactStr[6] +" DO NOT MATCH. Replacing settings in memory from settings in file.");
					        						}
						        				}
						        				else
						        				{
						        					SWLog.a("Main : reloadSettingsFromFileInMemory : CONTACT- contactStr[6] null");
						        				}
											
						        				tempStr = settingsSharedPreferences.getString(SHARED_PREFERENCES_CONTACT_CITY +"_" + m_i_currentRecordFromFile, "");
						        				if((contactStr.length > 7) && (contactStr[7] != null))
						        				{
					        						if(contactStr[7].matches(tempStr) == false)
					        						{
					        							if((contactStr[7].length() == 0))
						        						{
					        								settingsEditor.putString(SHARED_PREFERENCES_CONTACT_CITY +"_" + m_i_currentRecordFromFile, "");
						        						}
					        							else
					        							{
					        								settingsEditor.putString(SHARED_PREFERENCES_CONTACT_CITY +"_" + m_i_currentRecordFromFile, contactStr[7]);
					        							}
					        							SWLog.a("Main : reloadSettingsFromFileInMemory : CONTACT CITY"+m_i_currentRecordFromFile +" in memory : " + tempStr + ", file : "+contactStr[7] +" DO NOT MATCH. Replacing settings in memory from settings in file.");
					        						}
						        				}
						        				else
						        				{
						        					SWLog.a("Main : reloadSettingsFromFileInMemory : CONTACT- contactStr[7] null");
						        				}
						        			
						        				tempStr = settingsSharedPreferences.getString(SHARED_PREFERENCES_CONTACT_ADDRESS1 +"_" + m_i_currentRecordFromFile, "");
						        				if((contactStr.length > 8) && (contactStr[8] != null))
						        				{
					        						if(contactStr[8].matches(tempStr) == false)
					        						{
					        							if((contactStr[8].length() == 0))
						        						{
					        								settingsEditor.putString(SHARED_PREFERENCES_CONTACT_ADDRESS1 +"_" + m_i_currentRecordFromFile, "");
						        						}
					        							else
					        							{
					        								settingsEditor.putString(SHARED_PREFERENCES_CONTACT_ADDRESS1 +"_" + m_i_currentRecordFromFile, contactStr[8]);
					        							}
					        							SWLog.a("Main : reloadSettingsFromFileInMemory : CONTACT ADDRESS1"+m_i_currentRecordFromFile +" in memory : " + tempStr + ", file : "+contactStr[8] +" DO NOT MATCH. Replacing settings in memory from settings in file.");
					        						}
						        				}
						        				else
						        				{
						        					SWLog.a("Main : reloadSettingsFromFileInMemory : CONTACT- contactStr[8] null");
						        				}
						        			
						        				tempStr = settingsSharedPreferences.getString(SHARED_PREFERENCES_CONTACT_ADDRESS2 +"_" + m_i_currentRecordFromFile, "");
						        				if((contactStr.length > 9) && (contactStr[9] != null))
						        				{
					        						if(contactStr[9].matches(tempStr) == false)
					        						{
					        							if((contactStr[9].length() == 0))
						        						{
					        								settingsEditor.putString(SHARED_PREFERENCES_CONTACT_ADDRESS2 +"_" + m_i_currentRecordFromFile, "");
						        						}
					        							else
					        							{
					        								settingsEditor.putString(SHARED_PREFERENCES_CONTACT_ADDRESS2 +"_" + m_i_currentRecordFromFile, contactStr[9]);
					        							}
					        							SWLog.a("Main : reloadSettingsFromFileInMemory : CONTACT ADDRESS2"+m_i_currentRecordFromFile +" in memory : " + tempStr + ", file : "+contactStr[9] +" DO NOT MATCH. Replacing settings in memory from settings in file.");
					        						}
						        				}
						        				else
						        				{
						        					SWLog.a("Main : reloadSettingsFromFileInMemory : CONTACT- contactStr[9] null");
						        				}
						        			
						        				tempStr = settingsSharedPreferences.getString(SHARED_PREFERENCES_CONTACT_ZIP_CODE +"_" + m_i_currentRecordFromFile, "");
						        				if((contactStr.length > 10) && (contactStr[10] != null))
						        				{
					        						if(contactStr[10].matches(tempStr) == false)
					        						{
					        							if((contactStr[10].length() == 0))
						        						{
					        								settingsEditor.putString(SHARED_PREFERENCES_CONTACT_ZIP_CODE +"_" + m_i_currentRecordFromFile, "");
						        						}
					        							else
					        							{
					        								settingsEditor.putString(SHARED_PREFERENCES_CONTACT_ZIP_CODE +"_" + m_i_currentRecordFromFile, contactStr[10]);
					        							}
					        							SWLog.a("Main : reloadSettingsFromFileInMemory : CONTACT ZIP CODE"+m_i_currentRecordFromFile +" in memory : " + tempStr + ", file : "+contactStr[10] +" DO NOT MATCH. Replacing settings in memory from settings in file.");
					        						}
						        				}
						        				else
						        				{
						        					SWLog.a("Main : reloadSettingsFromFileInMemory : CONTACT- contactStr[10] null");
						        				}
						        			
						        				// The med-SMS flag is the last field. The writer
						        				// always writes it, so it is the element that keeps
						        				// the split array at full length.
						        				retVal = settingsSharedPreferences.getBoolean(Main.SHARED_PREFERENCES_CONTACT_ENABLE_MED_SMS+"_" + m_i_currentRecordFromFile, false);
						        				if((contactStr.length > 11) && (contactStr[11] != null))
						        				{
					        						if( (((retVal == true) && (contactStr[11].matches("0"))) || ((retVal == false) && (contactStr[11].matches("1")))) )
					        						{
					        							if(contactStr[11].matches("1"))
					        							{
					        								settingsEditor.putBoolean(Main.SHARED_PREFERENCES_CONTACT_ENABLE_MED_SMS+"_" + m_i_currentRecordFromFile, true);
					        							}
					        							else
					        							{
					        								settingsEditor.putBoolean(Main.SHARED_PREFERENCES_CONTACT_ENABLE_MED_SMS+"_" + m_i_currentRecordFromFile, false);
					        							}
					        							SWLog.a("Main : reloadSettingsFromFileInMemory : CONTACT ENABLE_MED_SMS_"+m_i_currentRecordFromFile +" in memory : " + tempStr + ", file : "+contactStr[11] +" DO NOT MATCH. Replacing settings in memory from settings in file.");
					        						}
						        				}
						        				else
						        				{
						        					SWLog.a("Main : reloadSettingsFromFileInMemory : CONTACT - contactStr[11] null");
						        				}
											
												// Advanced only for a line that has a value, so the
												// count written at the end equals the number of
												// applied CONTACT lines.
												m_i_currentRecordFromFile++;
											}
											else
											{
												SWLog.a("Main : reloadSettingsFromFileInMemory : CONTACT - settingsStr[1] null");
											}
					        			}
					        			else if(settingsStr[0].matches("SUBSCRIPTION_TYPE") == true)
					        			{
					        				// 1 selects GOLD_PREMIUM and anything else
					        				// SILVER_STANDARD. The stored int and
					        				// SubscriptionManager are both updated, but only when
					        				// the file value differs from the stored one.
					        				int subscriptionType = settingsSharedPreferences.getInt(SHARED_PREFERENCES_SUBSCRIPTION_TYPE, 0);
					        				String subscriptionTypeStr = Integer.toString(subscriptionType);
					        				SWLog.i("Main : reloadSettingsFromFileInMemory : SUBSCRIPTION_TYPE - subscriptionType in mem->"+subscriptionTypeStr+", settingsStr[1]->"+settingsStr[1]);
					        				if((settingsStr[1] != null))
					        				{
					        					if(settingsStr[1].matches(subscriptionTypeStr) == false)
					        					{
					        						if(settingsStr[1].matches("1"))
					        						{
					        							settingsEditor.putInt(SHARED_PREFERENCES_SUBSCRIPTION_TYPE, 1);
					        							SubscriptionManager.getInstance().setSubscriptionType(SubscriptionManager.SUBSCRIPTION_TYPE.GOLD_PREMIUM);
					        						}
					        						else
					        						{
					        							settingsEditor.putInt(SHARED_PREFERENCES_SUBSCRIPTION_TYPE, 0);
					        							SubscriptionManager.getInstance().setSubscriptionType(SubscriptionManager.SUBSCRIPTION_TYPE.SILVER_STANDARD);
					        						}
					        						SWLog.a("Main : reloadSettingsFromFileInMemory : SUBSCRIPTION_TYPE in memory : "+subscriptionType + ", file : "+settingsStr[1]+" DO NOT MATCH. Replacing settings in memory from settings in file.");
					        					}
					        				}
					        				else
					        				{
					        					SWLog.a("Main : reloadSettingsFromFileInMemory : SUBSCRIPTION_TYPE - settingsStr[1] null");
					        				}
					        			}
					        			else if(settingsStr[0].matches("ENABLE_ALARM") == true)
					        			{
					        				Boolean retVal = false;
					        				retVal = settingsSharedPreferences.getBoolean(Main.SHARED_PREFERENCES_WATCHNALERT_ENABLE_ALARM, retVal);
					        				if((settingsStr[1] != null))
					        				{
					        					if( (((retVal == true) && (settingsStr[1].matches("0"))) || ((retVal == false) && (settingsStr[1].matches("1")))) )
					        					{
					        						if(settingsStr[1].matches("1"))
					        						{
					        							settingsEditor.putBoolean(Main.SHARED_PREFERENCES_WATCHNALERT_ENABLE_ALARM, true);
					        						}
					        						else
					        						{
					        							settingsEditor.putBoolean(Main.SHARED_PREFERENCES_WATCHNALERT_ENABLE_ALARM, false);
					        						}
					        						SWLog.a("Main : reloadSettingsFromFileInMemory : ENABLE_ALARM in memory : "+retVal + ", file : "+settingsStr[1]+" DO NOT MATCH. Replacing settings in memory from settings in file.");
					        					}
					        				}
					        				else
					        				{
					        					SWLog.a("Main : reloadSettingsFromFileInMemory : ENABLE_ALARM - settingsStr[1] null");
					        				}
					    					
					        			}
					        			else if(settingsStr[0].matches("CALL_CAN_DISABLE_ALARM") == true)
					        			{
					        				Boolean retVal = false;
					        				retVal = settingsSharedPreferences.getBoolean(Main.SHARED_PREFERENCES_WATCHNALERT_CALL_CAN_DISABLE_ALARM, retVal);
					        				if((settingsStr[1] != null))
					        				{
					        					if( (((retVal == true) && (settingsStr[1].matches("0"))) || ((retVal == false) && (settingsStr[1].matches("1")))) )
					        					{
					        						if(settingsStr[1].matches("1"))
					        						{
					        							settingsEditor.putBoolean(Main.SHARED_PREFERENCES_WATCHNALERT_CALL_CAN_DISABLE_ALARM, true);
					        						}
					        						else
					        						{
					        							settingsEditor.putBoolean(Main.SHARED_PREFERENCES_WATCHNALERT_CALL_CAN_DISABLE_ALARM, false);
					        						}
					        						SWLog.a("Main : reloadSettingsFromFileInMemory : CALL_CAN_DISABLE_ALARM in memory : "+retVal + ", file : "+settingsStr[1]+" DO NOT MATCH. Replacing settings in memory from settings in file.");
					        					}
					        				}
					        				else
					        				{
					        					SWLog.a("Main : reloadSettingsFromFileInMemory : CALL_CAN_DISABLE_ALARM - settingsStr[1] null");
					        				}
					    					
					        			}
					        			else if(settingsStr[0].matches("ALARM_RINGTONE") == true)
					        			{
					        				// The comparison default is the device's default
					        				// ringtone URI, the same default the writer uses.
					        				tempStr = settingsSharedPreferences.getString(SHARED_PREFERENCES_WATCHNALERT_ALARM_RINGTONE_URI, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE).toString());
					        				if((settingsStr[1] != null))
					        				{
					        					if((settingsStr[1].matches(tempStr) == false))
					        					{
					        						settingsEditor.putString(SHARED_PREFERENCES_WATCHNALERT_ALARM_RINGTONE_URI, settingsStr[1].toString());
					        						SWLog.a("Main : reloadSettingsFromFileInMemory : ALARM_RINGTONE in memory : "+tempStr + ", file : "+settingsStr[1]+" DO NOT MATCH. Replacing settings in memory from settings in file.");
					        					}
					        				}
					        				else
					        				{
					        					SWLog.a("Main : reloadSettingsFromFileInMemory : ALARM_RINGTONE - settingsStr[1] null");
					        				}
					    					
					        			}
					        			else if(settingsStr[0].matches("ENABLE_AUDIO_RECORDING") == true)
					        			{
					        				Boolean retVal = false;
					        				retVal = settingsSharedPreferences.getBoolean(Main.SHARED_PREFERENCES_WATCHNALERT_ENABLE_AUDIO_RECORDING, retVal);
					        				if((settingsStr[1] != null))
					        				{
					        					// Below API 16 audio recording is forced off
					        					// whatever the file says, and the differing-value
					        					// check is skipped.
					        					if(android.os.Build.VERSION.SDK_INT < 16)
					        					{
					        						settingsEditor.putBoolean(Main.SHARED_PREFERENCES_WATCHNALERT_ENABLE_AUDIO_RECORDING, false);
					        						SWLog.a("Main : reloadSettingsFromFileInMemory : ENABLE_AUDIO_RECORDING - Build.VERSION.SDK_INT->"+android.os.Build.VERSION.SDK_INT+". Disable by default.");
					        					} 
					        					else if( (((retVal == true) && (settingsStr[1].matches("0"))) || ((retVal == false) && (settingsStr[1].matches("1")))) )
					        					{
					        						if(settingsStr[1].matches("1"))
					        						{
					        							settingsEditor.putBoolean(Main.SHARED_PREFERENCES_WATCHNALERT_ENABLE_AUDIO_RECORDING, true);
					        						}
					        						else
					        						{
					        							settingsEditor.putBoolean(Main.SHARED_PREFERENCES_WATCHNALERT_ENABLE_AUDIO_RECORDING, false);
					        						}
					        						SWLog.a("Main : reloadSettingsFromFileInMemory : ENABLE_AUDIO_RECORDING in memory : "+retVal + ", file : "+settingsStr[1]+" DO NOT MATCH. Replacing settings in memory from settings in file.");
					        					}
					        				}
					        				else
					        				{
					        					SWLog.a("Main : reloadSettingsFromFileInMemory : ENABLE_AUDIO_RECORDING - settingsStr[1] null");
					        				}
					    					
					        			}
					        			else if(settingsStr[0].matches("DURATION_FOR_AUDIO_RECORDING") == true)
					        			{
					        				tempStr = settingsSharedPreferences.getString(SHARED_PREFERENCES_WATCHNALERT_AUDIO_RECORDING_DURATION, "30");
					        				if((settingsStr[1] != null))
					        				{
					        					if(settingsStr[1].matches(tempStr) == false)
					        					{
					        						// Same pattern with the range 30 to 120 and a
					        						// default of 30.
					        						value = Integer.parseInt(settingsStr[1]);
									        		if((value >= 30) && (value <= 120))
									        		{
									        			settingsEditor.putString(SHARED_PREFERENCES_WATCHNALERT_AUDIO_RECORDING_DURATION, settingsStr[1].toString());
									        		}
									        		else
									        		{
									        			settingsEditor.putString(SHARED_PREFERENCES_WATCHNALERT_AUDIO_RECORDING_DURATION, "30");
									        		}
					        						SWLog.a("Main : reloadSettingsFromFileInMemory : DURATION_FOR_AUDIO_RECORDING in memory : "+tempStr + ", file : "+settingsStr[1]+" DO NOT MATCH. Replacing settings in memory from settings in file.");
					        					}
					        				}
					        				else
					        				{
					        					SWLog.a("Main : reloadSettingsFromFileInMemory : DURATION_FOR_AUDIO_RECORDING - settingsStr[1] null");
					        				}
					        			}
					        		}
					        		else
					        		{	
					        			SWLog.a("Main : reloadSettingsFromFileInMemory : PING_DURATION - settingsStr[0] null");
					        		}
					        	}
					        	else
						   		{	SWLog.a("Main : reloadSettingsFromFileInMemory : settingsStr null");	}
					        	
					        }
					        // The contact count is overwritten only when the file had at least one
					        // CONTACT line, so a file without any leaves the stored records and
					        // count untouched.
					        if(m_i_currentRecordFromFile > 0)
					        {
					        	settingsEditor.putInt(SHARED_PREF_ADDITIONALCONTACT_RECORDS_COUNT, m_i_currentRecordFromFile);
					        }
					        // All puts from this pass are written here in one commit. An exception
					        // earlier in the loop skips it, and those puts then stay pending on
					        // the shared editor until some later commit().
					        settingsEditor.commit();
					        br.close();
					        in.close();
					        inputStream.close();					
						}
						finally
						{
							inputStream.close();
						}
						}
					}
					else
					{
						SWLog.a("Main : reloadSettingsFromFileInMemory : settings file not present");
					}
			    }
			    else
			    {
			    	SWLog.a("Main : reloadSettingsFromFileInMemory : settings directory not present");
			    }
			}
			else
			{
				SWLog.a("Main : reloadSettingsFromFileInMemory : SD Card not present");
			}
		}
		catch(Exception e)
		{
			SWLog.e("Main : reloadSettingsFromFileInMemory : Exception->"+e.getMessage());
		}
	}
	
	/**
	 * Deletes the settings file, creating the settings directory first if it is missing. A missing
	 * file or a failed delete is only logged.
	 */
	public static void resetSettingsFileOnSDCard()
	{
		try
		{
			if(Utils.isSDPresent() == true)
			{
			    File settingsFile = null;
			    File directory = new File(SETTINGS_DIRECTORY_NAME);
				if(!directory.exists()) 
				{
					directory.mkdir();
				}
		
			    settingsFile = new File(SETTINGS_DIRECTORY_NAME, SETTINGS_FILE_NAME);
			    if(directory.exists())
			    {
					if(settingsFile.exists() == true)
					{
						// delete() reports failure through its return value, not an exception, so
						// a failed delete does not stop the caller from writing a new file.
						boolean deleteStatus = settingsFile.delete();
						if(deleteStatus == true)
						{
							SWLog.a("Main : resetSettingsFileOnSDCard : settings file deleted");
						}
						else
						{
							SWLog.i("Main : resetSettingsFileOnSDCard : Could not delete settings file");
						}
					}
					else
					{
						SWLog.a("Main : resetSettingsFileOnSDCard : settings file does not exist");
					}
			    }
			    else
			    {
			    	SWLog.a("Main : resetSettingsFileOnSDCard : directory for settings is not present");
			    }
			}
			else
			{
				SWLog.a("Main : resetSettingsFileOnSDCard : SD card not present");
			}
		}
		catch(Exception e)
		{
			SWLog.e("Main : resetSettingsFileOnSDCard : Exception->"+e.getMessage());
		}
	}
	
	/**
	 * Puts defaults back for numeric settings that parse outside their ranges (sensitivity 1 to
	 * 10, alert duration 1 to 20, snooze 1 to 30) and commits. A stored value that does not parse
	 * throws, which skips the remaining checks and the commit.
	 */
	private void validateSettingsStoredInMemory()
	{
		try
		{
			SharedPreferences settingsSharedPreferences = getSharedPreferences();
			SharedPreferences.Editor settingsEditor = getEditor();
			
			// Settings are kept as strings, so each one is parsed before its range check. Example:
			// a stored "0" for sensitivity is below 1 and is reset to "5".
			int tempInt = Integer.parseInt(settingsSharedPreferences.getString(SHARED_PREFERENCES_WATCHNALERT_SENSITIVITY, ""+Main.DEFAULT_SENSITIVITY_FOR_PEBBLE));
			if((tempInt < 1) || (tempInt > 10))
			{
				SWLog.a("Main : validateSettingsStoredInMemory : invalid sensitivity");
				settingsEditor.putString(SHARED_PREFERENCES_WATCHNALERT_SENSITIVITY, ""+Main.DEFAULT_SENSITIVITY_FOR_PEBBLE);
			}
			
			tempInt = Integer.parseInt(settingsSharedPreferences.getString(SHARED_PREFERENCES_WATCHNALERT_DURATION_FOR_ALERTS, ""+Main.DEFAULT_DURATION_FOR_PEBBLE));
			if((tempInt < 1) || (tempInt > 20))
			{
				SWLog.a("Main : validateSettingsStoredInMemory : invalid duration for alerts");
				settingsEditor.putString(SHARED_PREFERENCES_WATCHNALERT_DURATION_FOR_ALERTS, ""+Main.DEFAULT_DURATION_FOR_PEBBLE);
			}
			
			tempInt = Integer.parseInt(settingsSharedPreferences.getString(SHARED_PREFERENCES_WATCHNALERT_SNOOZE_DURATION, "5"));
			if((tempInt < 1) || (tempInt > 30))
			{
				SWLog.a("Main : validateSettingsStoredInMemory : invalid duration for snooze");
				settingsEditor.putString(SHARED_PREFERENCES_WATCHNALERT_SNOOZE_DURATION, "5");
			}
			
			int numberOfContactsEntered = settingsSharedPreferences.getInt(Main.SHARED_PREF_ADDITIONALCONTACT_RECORDS_COUNT, 0);
			for(int index = 0; index<numberOfContactsEntered; index++)
			{
				// An empty or missing number is written back as an empty string, so afterwards the
				// key exists for every index below the count.
				String tempStr = settingsSharedPreferences.getString(SHARED_PREFERENCES_CONTACT_NUMBER +"_" + index, "");
				if((tempStr.length() == 0))
				{
					SWLog.a("Main : validateSettingsStoredInMemory : invalid contact number for contact "+index);
					settingsEditor.putString(SHARED_PREFERENCES_CONTACT_NUMBER +"_" + index, "");
				}
			}
			settingsEditor.commit();
			
		}
		catch(Exception e)
		{
			SWLog.e("Main : validateSettingsStoredInMemory : Exception->"+e.getMessage());
		}
	}

	/**
	 * Pushes the stored subscription int into SubscriptionManager: 1 becomes GOLD_PREMIUM, while
	 * any other value, or no preferences at all, becomes SILVER_STANDARD.
	 */
	public static void retrieveSubscriptionTypeFromMemory()
	{
		try
		{
			SharedPreferences settingsSharedPreferences = getSharedPreferences();
			if(settingsSharedPreferences != null)
			{
				int subscriptionType = settingsSharedPreferences.getInt(Main.SHARED_PREFERENCES_SUBSCRIPTION_TYPE, 0);
				SWLog.a("Main : retrieveSubscriptionTypeFromMemory : subscriptionType->"+subscriptionType);
				if(subscriptionType == 1)
				{
					SubscriptionManager.getInstance().setSubscriptionType(SubscriptionManager.SUBSCRIPTION_TYPE.GOLD_PREMIUM);
				}
				else
				{
					SubscriptionManager.getInstance().setSubscriptionType(SubscriptionManager.SUBSCRIPTION_TYPE.SILVER_STANDARD);
				}
			}
			else
			{
				SWLog.a("Main : retrieveSubscriptionTypeFromMemory : settingsSharedPreferences null. Hence set subscriptionType to SILVER_STANDARD");
				SubscriptionManager.getInstance().setSubscriptionType(SubscriptionManager.SUBSCRIPTION_TYPE.SILVER_STANDARD);
			}
		}
		catch(Exception e)
		{
			SWLog.e("Main : retrieveSubscriptionTypeFromMemory : Exception->"+e.toString());
		}
	}
	
	/**
	 * Inverse of retrieveSubscriptionTypeFromMemory: GOLD_PREMIUM is stored as 1 and every other
	 * type as 0, committed at once.
	 */
	public static void saveSubscriptionTypeInMemory(SubscriptionManager.SUBSCRIPTION_TYPE subscriptionType)
	{
		try
        {
			int subscriptionTypeValue = 0;
        	if(subscriptionType == SubscriptionManager.SUBSCRIPTION_TYPE.GOLD_PREMIUM)
			{
        		subscriptionTypeValue = 1;
			}
			SharedPreferences.Editor settingsEditor = getEditor();
			settingsEditor.putInt(Main.SHARED_PREFERENCES_SUBSCRIPTION_TYPE, subscriptionTypeValue);
			settingsEditor.commit();
        }
        catch(Exception e)
        {
    		SWLog.e("Main : saveSubscriptionTypeInMemory : Exception->"+e.toString());
        }
	}
	
	/**
	 * If any code stores or sends ordinal() of these constants, their order is part of that
	 * format, so new constants belong at the end.
	 */
	public enum SmartWatchEventType
	{
		AbnormalMotion,
		NOT_USED,
		Emergency,
		Cancel,
		FalseAlarm,
		WatchLowBattery,
		Connected,
		Disconnected,
		SnoozeOn,
		SnoozeOff,
		TotalDuration,
		CriticalSmartWatchError,
		MedReminderSent,
		MedReminderAcknowledged,
		MedReminderNOTAcknowledged,
		RegisterUserId,
		Alarm,
		AbnormalMotionStart,
		AbnormalMotionInProgress,
		AbnormalMotionEnd,
		EmergencySummary,
		FalseAlarmSummary,
		TestAbnormalMotion,
		TestEmergency,
		TestAbnormalMotionStart,
		TestAbnormalMotionInProgress,
		TestAbnormalMotionEnd,
		TestEmergencySummary,
		TakeMedEvent,
		RefillMedEvent,
		PartialOnsetSeizure,
		MedReminderNotSent;
	}
	
	/**
	 * Chooses which per-type section of the config file readConfigFile applies. REGULAR has no
	 * section of its own.
	 */
	private enum SmartWatchUserType
	{
		REGULAR,
		NYU,
		UVA,
		STANFORD;
	}
	
	/**
	 * Adds a browser bookmark for the fixed URL unless one with that URL, compared without regard
	 * to case, already exists. A failure is logged and does not stop init().
	 */
	private void addBookmark() 
	{
		try
		{
			boolean bookmarkPresent = false;
		    String url = "http://www.wearable-vendor.example";
		    final Cursor cursor = Browser.getAllBookmarks(getContentResolver());
		    if (null != cursor) 
		    {
		        // The loop walks getCount() rows from the first one and reads the URL column of
		        // each row.
		        cursor.moveToFirst();
		        final int size = cursor.getCount();
		        for(int ix = 0; ix < size; ix++) 
		        {
		            if(cursor.getString(cursor.getColumnIndex(Browser.BookmarkColumns.URL)).equalsIgnoreCase(url)) 
		            {
		                bookmarkPresent = true;
		                cursor.close();
		                break;
		            }
		            cursor.moveToNext();
		        }
		        cursor.close();
		    }
		    if(bookmarkPresent == false)
		    {
		    	final ContentValues bookmarkValue = new ContentValues();
			    bookmarkValue.put(Browser.BookmarkColumns.TITLE, "Wearable Vendor");
			    bookmarkValue.put(Browser.BookmarkColumns.URL, url);
			    bookmarkValue.put(Browser.BookmarkColumns.BOOKMARK, 1);
			    // insert returns null when the provider refuses the row, and that is only logged.
			    if(getContentResolver().insert(Browser.BOOKMARKS_URI, bookmarkValue) == null)
				{
			    	SWLog.a("Main : addBookmark : Bookmark not added.");
				}
				else
				{
					SWLog.a("Main : addBookmark : Bookmark added Successfully.");
				}
		    }
		}
		catch(Exception e)
		{
			SWLog.e("Main : addBookmark : Exception->"+e.getMessage());
		}
	}
	
	/**
	 * Decides from the dotted release string: 4.0.x and 4.4.3 are refused, and everything else is
	 * allowed. Examples: 4.0.4 false, 4.4.3 false, 4.4.2 true, 5.1 true. A release without a dot
	 * is allowed, and a part that does not parse throws and yields false.
	 */
	private boolean isShortcutCreationAllowed() 
	{
		boolean allowed = false;
		try
		{
			String[] osVersionArray = Build.VERSION.RELEASE.split("\\.");
			if(osVersionArray.length>=2)
			{
				if((osVersionArray[0]!= null) && (Integer.parseInt(osVersionArray[0]) == 4))
				{
					if(Integer.parseInt(osVersionArray[1]) == 0)
					{
						SWLog.a("Main : isShortcutCreationAllowed : O.S.=> "+Build.VERSION.RELEASE+". Do not allow shortcut creation.");
					} 
					else if((osVersionArray[1]!= null) && (Integer.parseInt(osVersionArray[1]) == 4))
					{
						if((osVersionArray.length>=3) && (osVersionArray[2]!= null) && (Integer.parseInt(osVersionArray[2]) == 3))
						{
							SWLog.a("Main : isShortcutCreationAllowed : O.S.=> "+Build.VERSION.RELEASE+". Do not allow shortcut creation.");
						}
						else
						{
							SWLog.a("Main : isShortcutCreationAllowed : O.S.=> "+Build.VERSION.RELEASE+". Allow shortcut creation.");
							allowed = true;
						}
					}
					else
					{
						SWLog.a("Main : isShortcutCreationAllowed : O.S.=> "+Build.VERSION.RELEASE+". Allow shortcut creation.");
						allowed = true;
					}
				}
				else
				{
					SWLog.a("Main : isShortcutCreationAllowed : O.S.=> "+Build.VERSION.RELEASE+". Allow shortcut creation.");
					allowed = true;
				}
			}
			else
			{
				SWLog.a("Main : isShortcutCreationAllowed : O.S.=> "+Build.VERSION.RELEASE+". Allow shortcut creation.");
				allowed = true;
			}
		}
		catch(Exception e)
		{
			SWLog.e("Main : isShortcutCreationAllowed : Exception->"+e.getMessage());
		}
		
		return allowed;
	}

	/**
	 * Sends one intent to the launcher twice, first with the uninstall-shortcut action and then
	 * with the install action, so an existing SmartWatch shortcut is removed before it is added
	 * back. duplicate=false asks the launcher not to add a second copy.
	 */
	private void createShortcutOnHomeScreen() 
	{
		try
		{
			Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
		    shortcutIntent.setClass(this, MainActivity.class);
		    Intent intent = new Intent();
		    intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		    intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, "SmartWatch");
		    intent.putExtra(Intent.EXTRA_DATA_REMOVED, true);
		    intent.putExtra("duplicate", false);
		    intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(context, R.drawable.ic_launcher));
		    intent.setAction("com.android.launcher.action.UNINSTALL_SHORTCUT");
		    context.sendBroadcast(intent);
		    intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
		    context.sendBroadcast(intent);
		}
		catch(Exception e)
		{
			SWLog.e("Main : createShortcutOnHomeScreen: Exception->"+e.toString());
		}
	}
	
	/**
	 * Compares the watch firmware version with 2.7: a major below 2 gives false, above 2 gives
	 * true, and a major of 2 needs a minor of 7 or more. Examples: 1.9 false, 2.6 false, 2.7 true,
	 * 3.0 true. A null version, a bare 2 and a part that does not parse all keep the default true.
	 */
	public static boolean isMedReminderSupportedByWatch()
	{
		boolean retVal = true;
		
		try
		{
			String watchFirmwareVersion = getCyleVelSettings().getWatchNAlertSettings().getWatchFirmwareVersion();
			SWLog.a("Main : isMedReminderSupportedByWatch : watchVersion->"+watchFirmwareVersion);
			if(watchFirmwareVersion != null)
			{
				String[] watchVersionArray = watchFirmwareVersion.split("\\.");
				if(watchVersionArray.length>=1)
				{
					int tempVal = 2;
					if(Integer.parseInt(watchVersionArray[0]) < tempVal)
					{
						retVal = false;
					}
					else if(Integer.parseInt(watchVersionArray[0]) > tempVal) 
					{
						retVal = true;
					}
					else if(watchVersionArray.length>=2)
					{
						tempVal = 7;
						if(Integer.parseInt(watchVersionArray[1]) < tempVal)
						{
							retVal = false;
						}
						else if(Integer.parseInt(watchVersionArray[1]) >= tempVal)
						{
							retVal = true;
						}
					}
				}
			}
		}
		catch(Exception e)
		{
			SWLog.e("Main : isMedReminderSupportedByWatch : Exception->"+e.getMessage());
		}
		
		return retVal;
	}
	
	/**
	 * Sets the flag for release strings from 4.1 up: 4.1 and 4.4 set it, 4.0.3 does not, and 5.0
	 * does. A bare 4 throws on the missing minor part and leaves the flag false.
	 */
	private void checkAndroidApiLevelForNotification() 
	{
		try
		{
			String[] osVersionArray = Build.VERSION.RELEASE.split("\\.");
			if(osVersionArray.length>=1)
			{
				if(osVersionArray[0]!= null)
				{
					if(Integer.parseInt(osVersionArray[0]) == 4)
					{
						if(Integer.parseInt(osVersionArray[1]) >= 1)
						{
							m_b_isAndroidApiLevel16OrLater = true;
						} 
					} 
					else if(Integer.parseInt(osVersionArray[0]) > 4)
					{
						m_b_isAndroidApiLevel16OrLater = true;
					}
				}
			}
		}
		catch(Exception e)
		{
			SWLog.e("Main : checkAndroidApiLevelForNotification : Exception->"+e.getMessage());
		}
	}
	
	/**
	 * 24 x 60 x 60 x 1000 = 86,400,000 ms.
	 */
	private static final long DAILY_INTERVAL_IN_MILLISEC = (1000*60*60*24); // 24 hours
	/**
	 * Sets a repeating elapsed-time wakeup alarm to HeartBeatBroadcastReceiver. It first goes off
	 * at the next 9:00 local time and then repeats every 24 hours.
	 */
	public static void scheduleDailySubscriptionCheck()
	{
		try
		{
			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			Intent intent = new Intent(context, HeartBeatBroadcastReceiver.class);
			// Request code 1 keeps this repeating alarm apart from the one-shot checks (code 0).
			PendingIntent sender = PendingIntent.getBroadcast(context, 1, intent, 2);

			// The wall-clock gap to 9:00 is added to the current elapsed time, because the alarm
			// runs on the elapsed-realtime clock. Example: at 14:30 today's 9:00 has passed, so
			// tomorrow's is used and the first alarm is 18.5 h (66,600,000 ms) away; at 8:00 it is
			// 1 h (3,600,000 ms).
			long firstTimeForAlarm = SystemClock.elapsedRealtime();
			Calendar currentCalendar = Calendar.getInstance();
			Calendar calendar = Calendar.getInstance();
			// The target starts at 9:00:00.000 today and moves forward one day at a time until it
			// is no longer before now.
			calendar.set(Calendar.HOUR_OF_DAY, 9);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			while (calendar.before(Calendar.getInstance()))
			{
		        calendar.add(Calendar.DATE, 1);
			}
			firstTimeForAlarm += calendar.getTimeInMillis()-currentCalendar.getTimeInMillis();
			SWLog.a("Main : scheduleDailySubscriptionCheck : calendar->"+calendar.getTime());
			// Repeats are counted in elapsed time, so later runs stay 24 hours apart and can drift
			// from 9:00 across a clock or time-zone change.
			am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTimeForAlarm, DAILY_INTERVAL_IN_MILLISEC, sender);
		}
		catch(Exception e)
		{
			SWLog.e("Main : scheduleDailySubscriptionCheck : Exception->"+e.getMessage());
		}
	}
	
	/**
	 * Makes sure the /.swL directory exists and that config.txt is present in the app's files
	 * directory, copying it from the assets when it is absent. An existing file is never
	 * overwritten.
	 */
	private void setConfigFile()
	{
		try
		{
			// Same path as SETTINGS_DIRECTORY_NAME, built again here.
			File directory = new File(new StringBuilder().append(Environment.getExternalStorageDirectory().toString()).append("/.swL").toString());
			if(!directory.exists())
			{
				SWLog.i("Main : setConfigFile : created .swL directory");
				directory.mkdir();
			}
			// Kept in the app's own folder: other apps can write to the SD card, and the file names the server.
			String filePath = new File(context.getFilesDir(), Main.CONFIG_FILE_NAME).getPath();
			File file = new File(filePath);
			if(file.exists() == false)
			{
				InputStream myInput = null;
				OutputStream myOutput = null;
				try
				{
					SWLog.a("Main : setConfigFile : copy config file From asset to phone's folder");
					myInput = context.getAssets().open(Main.CONFIG_FILE_NAME);
					myOutput = new FileOutputStream(filePath);
					byte[] buffer = new byte[1024];

					int length;
					// Copies in 1 KB chunks. read returns -1 at end of stream, which ends the
					// loop.
					while ((length = myInput.read(buffer))>0)
					{
						myOutput.write(buffer, 0, length);
					}
					myOutput.flush();
					myOutput.close();
					myInput.close();
				}
				catch(Exception e)
				{
					SWLog.e("Main : setConfigFile : Exception while copying config file->" + e.toString());
					// The copy runs only while the file is missing, so a partly written one is removed.
					try
					{
						if(myOutput != null) myOutput.close();
						if(myInput != null) myInput.close();
					}
					catch(Exception closeException)
					{
						SWLog.e("Main : setConfigFile : Exception while closing->" + closeException.toString());
					}
					file.delete();
				}
			}
		}
		catch(Exception e)
		{
			SWLog.e("Main : setConfigFile : Exception->"+e.toString());
		}
	}
	
	/**
	 * Parses the copied config file. Reading requires external storage and the settings directory
	 * to exist, even though the file itself sits in the app's files directory. [GENERAL_SETTINGS]
	 * contributes only the line right after its header, and a per-type section runs until the next
	 * line containing [SETTINGS_FOR_.
	 */
	private void readConfigFile()
	{
		try
		{
			if(Utils.isSDPresent() == true)
			{
			    File directory = new File(SETTINGS_DIRECTORY_NAME);
			    if(directory.exists())
			    {
					File configFile = new File(context.getFilesDir(), CONFIG_FILE_NAME);
					if(configFile.exists() == true)
					{
					    FileInputStream inputStream = new FileInputStream(configFile);
					    if(inputStream != null)
						{
						    String strLine;
						    DataInputStream in = new DataInputStream(inputStream);
						    BufferedReader br = new BufferedReader(new InputStreamReader(in));
					        while ((strLine = br.readLine()) != null)
					        {
					        	// Only the single line after this header is read. A
					        	// server_domain_name key there, compared without regard to case,
					        	// sets the server domain.
					        	if(strLine.equals("[GENERAL_SETTINGS]"))
					        	{
					        		strLine = br.readLine();
					        		String[] configDetails = strLine.split("=");
					        		if((configDetails != null) && (configDetails[0] != null))
					        		{
					        			if(configDetails[0].equalsIgnoreCase("server_domain_name"))
					        			{
					        				SWServerManager.getInstance().setServerDomain(configDetails[1]);
					        			}
					        		}
					        	}
					        	else if(strLine.equals("[SETTINGS_FOR_NYU]") && (m_e_smartWatchUserType == SmartWatchUserType.NYU))
					        	{
					        		// Each key=value line up to the next [SETTINGS_FOR_ header is
					        		// applied. Flags turn on only for the value 1, while password,
					        		// caption and admin home take the value as written.
					        		while(((strLine = br.readLine()) != null) && (strLine.contains("[SETTINGS_FOR_") == false))
					        		{
					        			String[] configDetails = strLine.split("=");
						        		if((configDetails != null) && (configDetails[0] != null))
						        		{
						        			if(configDetails[0].equalsIgnoreCase("enable_seizure"))
						        			{
						        				if(configDetails[1] != null)
						        				{
						        					if(configDetails[1].matches("1"))
						        					{
						        						m_b_enablePartialOnsetSeizure = true;
						        					}
						        				}
						        			}
						        			else if(configDetails[0].equalsIgnoreCase("caption_for_seizure"))
						        			{
						        				if(configDetails[1] != null)
						        				{
						        					m_s_captionForPOSOnWatch = configDetails[1];
						        				}
						        			}
						        			else if(configDetails[0].equalsIgnoreCase("enable_password"))
						        			{
						        				if(configDetails[1] != null)
						        				{
						        					if(configDetails[1].matches("1"))
						        					{
						        						m_b_enablePasswordProtection = true;
						        					}
						        				}
						        			}
						        			else if(configDetails[0].equalsIgnoreCase("password"))
						        			{
						        				if(configDetails[1] != null)
						        				{
						        					m_s_password = configDetails[1];
						        				}
						        			}
						        			else if(configDetails[0].equalsIgnoreCase("in_patient_study"))
						        			{
						        				if(configDetails[1] != null)
						        				{
						        					if(configDetails[1].matches("1"))
						        					{
						        						m_b_isInAppClient = true;
						        					}
						        				}
						        			}
						        			else if(configDetails[0].equalsIgnoreCase("admin_home"))
						        			{
						        				if(configDetails[1] != null)
						        				{
						        					m_s_adminHome = configDetails[1];
						        				}
						        			}
						        		}
					        		}
					        	}
					        	else if(strLine.equals("[SETTINGS_FOR_STANFORD]") && (m_e_smartWatchUserType == SmartWatchUserType.STANFORD))
					        	{
					        		// This section only sets the server domain, so whichever
					        		// server_domain_name line is read last wins.
					        		while(((strLine = br.readLine()) != null) && (strLine.contains("[SETTINGS_FOR_") == false))
					        		{
					        			String[] configDetails = strLine.split("=");
					        			
					        			if(configDetails[0].equalsIgnoreCase("server_domain_name"))
					        			{
					        				if(configDetails[1] != null)
					        				{
					        					SWServerManager.getInstance().setServerDomain(configDetails[1]);
					        				}
					        			}
					        		}
					        	}
					        }
					        br.close();
					        in.close();
					        inputStream.close();
						}
					}
			    }
			}
		}
		catch(Exception e)
		{
			SWLog.e("Main : readConfigFile : Exception->"+e.getMessage());
		}
	}
}
