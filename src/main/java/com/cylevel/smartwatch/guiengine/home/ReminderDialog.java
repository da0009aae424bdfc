/*
 * Shows pending reminders and alerts in a list dialog, built from the shared AlertNReminderBucket
 * into an in-memory MatrixCursor that a loader hands to a RemindersCursorAdapter. onCreateView
 * registers the dialog with the application event notifier and starts loader 0. When the
 * bucket-updated event arrives, the loader is restarted on the UI thread, or the dialog closes if
 * the bucket is empty. Tapping a row reads the reminder type and med index stored as view tags,
 * then opens a medication screen or edit fragment, shows a refill dialog, or starts a background
 * upload of unsynced events. That upload reports back through a Handler that shows and dismisses a
 * progress dialog and toasts the result.
 */
package com.cylevel.smartwatch.guiengine.home;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cylevel.R;
import com.cylevel.notification.EventNotifier;
import com.cylevel.notification.IEventListener;
import com.cylevel.notification.NotifierFactory;
import com.cylevel.smartwatch.Main;
import com.cylevel.smartwatch.communication.SWServerManager;
import com.cylevel.smartwatch.core.AlertNReminderBucket;
import com.cylevel.smartwatch.core.MyMedSettings;
import com.cylevel.smartwatch.core.SWDatabase;
import com.cylevel.smartwatch.core.SmartWatchEvent;
import com.cylevel.smartwatch.core.SubscriptionManager;
import com.cylevel.smartwatch.guiengine.MainActivity;
import com.cylevel.smartwatch.guiengine.Screens;
import com.cylevel.smartwatch.guiengine.SpinnerDialog;
import com.cylevel.smartwatch.guiengine.mymeds.MedicationType;
import com.cylevel.smartwatch.guiengine.mymeds.MyMedsEditFragment;
import com.cylevel.smartwatch.guiengine.utils.ReminderType;
import com.cylevel.utilities.SWLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import com.cylevel.notification.EventTypes;
import com.cylevel.notification.ListenerPriority;

public class ReminderDialog extends SpinnerDialog implements LoaderManager.LoaderCallbacks<Cursor>,IEventListener{
	
	/**
	 * Created in onCreateDialog and attached to the list in onCreateView, so onCreateDialog must
	 * run first; the loader callbacks swap its cursor.
	 */
	private CursorAdapter cursorAdapter;
	/**
	 * Read from the "on_my_meds" argument. When true, SYNC rows are left out of the list, and
	 * TAKE, CALL and UPDATE taps skip changeScreen and work on the current screen.
	 */
	private Boolean isOnMyMeds = false;
	private EventNotifier appEventNotifier = null;
	/**
	 * Taken from the inflated view and used for every toast and for the progress dialog, including
	 * those raised by the sync handler.
	 */
	private Context context = null;
	/**
	 * Static, so the flag is shared by every instance of this dialog; syncDataWithServer refuses
	 * to start while it is set.
	 */
	private static boolean m_b_syncInProgress = false;
	private ProgressDialog m_u_progressDialog=null;
	/**
	 * Message code the sync thread sends to put up the progress dialog; it only needs to differ
	 * from DISMISS_PROGRESS_DIALOG.
	 */
	final private int SHOW_PROGRESS_DIALOG=10020;
	
	/**
	 * Message code sent when the sync thread ends, whether or not anything was uploaded.
	 */
	final private int DISMISS_PROGRESS_DIALOG=10021;
	// creating custom handler 
	Handler handler = new Handler()
	{
		// Runs on the looper of the thread that created this dialog, which lets the background
		// sync thread drive the progress dialog and toasts here.
		public void handleMessage(Message msg)
		{	
			try{
			if(msg.what==SHOW_PROGRESS_DIALOG)
			{
				SWLog.i("ReminderDialog : handler : SHOW_PROGRESS_DIALOG");
				
				// A progress dialog left from an earlier sync is closed first, so at most one
				// stays on screen and its reference is not lost.
				if((m_u_progressDialog != null) && (m_u_progressDialog.isShowing()))
				{
					m_u_progressDialog.dismiss();
					m_u_progressDialog = null;
				}
					
				m_u_progressDialog = new ProgressDialog(context);
				m_u_progressDialog.setMessage("Syncing events. Please wait..");
				m_u_progressDialog.show();
			}
			else if(msg.what==DISMISS_PROGRESS_DIALOG)
			{
				SWLog.i("ReminderDialog : handler : DISMISS_PROGRESS_DIALOG");
				
				if((m_u_progressDialog != null) && (m_u_progressDialog.isShowing()))
				{
					m_u_progressDialog.dismiss();
					m_u_progressDialog = null;
				}
				
				// Network is checked again here; when it was down, the sync thread skipped the
				// upload and sent only this message.
				if(!Main.isNetworkAvailable())
				{
					Toast.makeText(context, "Cannot Sync Events. Data Connection Unavailable.", Toast.LENGTH_SHORT).show();
					
					SWLog.a("ReminderDialog : Handler : DISMISS_PROGRESS_DIALOG : Data Connection Unavailable");
					
				}
				else
				{
					// Success is judged by the pending count left in the database, not by each
					// upload result. For example, 3 pending events with 2 uploaded leaves a count
					// of 1 and gives "Sync Failed".
					if (Main.getSWDatabase().getPendingEventsCount() == 0) {
						// if no pending events in the database, delete the sync entry from remainder/alert list
						AlertNReminderBucket.getInstance().deleteAlertNReminderFromList(-1,AlertNReminderBucket.AlertNReminderType.SYNC);
						Toast.makeText(context, "Sync Successful", Toast.LENGTH_SHORT).show();
						SWLog.a("ReminderDialog : handler : DISMISS_PROGRESS_DIALOG : Sync Successful");
					} else {
						Toast.makeText(context, "Sync Failed", Toast.LENGTH_SHORT).show();
						SWLog.a("ReminderDialog : handler : DISMISS_PROGRESS_DIALOG : Sync Failed");
					}
					
				}
					
			}
			}catch(Exception exe)
			{
				SWLog.e("ReminderDialog : Handler : Exception->" + exe.getMessage());
			}
		}
	};// end of handler
	
	/**
	 * Sets the title and result key fields inherited from SpinnerDialog.
	 */
	public ReminderDialog() {
		titleStringId = R.string.upcomingRemindesTtl;
		resultKeyName = "remind";
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);

		// The adapter starts with no cursor (null, flags 0); rows appear only when the loader
		// delivers one.
		cursorAdapter = new RemindersCursorAdapter(dialog.getContext(), null, 0);
		
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.reminds_dialog, container, false);
		try
		{
			context = view.getContext();
			
			Bundle args = getArguments();
			if (args != null) {
				// A missing key reads as false, so the dialog behaves as outside My Meds by
				// default.
				isOnMyMeds = args.getBoolean("on_my_meds");
			}

			ListView listView = (ListView) view.findViewById(android.R.id.list);
			// The dialog itself is the click listener; onItemClick below handles taps.
			listView.setOnItemClickListener(this);
			listView.setAdapter(cursorAdapter);

			TextView title = (TextView) view.findViewById(android.R.id.title);
			title.setText(R.string.upcomingRemindesTtl);

			appEventNotifier = NotifierFactory.getInstance().getNotifier(NotifierFactory.APPLICATION_EVENT_NOTIFIER);
			// Registered at high priority; onDestroy holds the matching unRegisterListener call.
			appEventNotifier.registerListener(this, ListenerPriority.PRIORITY_HIGH);
			
			// Loader id 0 is the same id that updateList restarts.
			getLoaderManager().initLoader(0, null, this);
		}catch(Exception exe)
		{
			SWLog.e("ReminderDialog : onCreateView : Exception->" + exe.getMessage());
		}
		return view;
	}

	/**
	 * Builds the whole cursor synchronously here, then wraps it in a bare Loader that delivers
	 * that same cursor whenever loading starts. A fresh list therefore needs a restart, which
	 * calls this method again. Returns null if building the loader throws.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		
		Loader<Cursor> cursorLoader=null;
		try
		{
			// Columns hold the bucket position, the ReminderType ordinal, the display text, the
			// formatted date and the index into the MyMedSettings array.
			final MatrixCursor cursor = new MatrixCursor(new String[] { "_id", "remind_type", "remaind_info",
					"remain_time", "med_index" });
			
			try
			{
				// get remainder for upcoming medication
				AlertNReminderBucket alertNReminderBucket = null;
				ArrayList<AlertNReminderBucket.AlertNReminder> alertNReminderList = null;
					
				alertNReminderBucket = AlertNReminderBucket.getInstance();
				if(alertNReminderBucket != null)
				{
					alertNReminderList = alertNReminderBucket.getAlertNReminderList();
					if(alertNReminderList != null)
					{
						SWLog.i("ReminderDialog : onCreateLoader : alertNReminderList.size()->"+alertNReminderList.size());
											
						MyMedSettings[] myMedSettings = null;
						try{
							// If the settings fail to load, myMedSettings stays null; only SYNC
							// rows can then be added, and each other entry is logged and skipped.
							myMedSettings = Main.getCyleVelSettings().getMyMedSettings();
						}
						catch(Exception e)
						{
							SWLog.e("ReminderDialog : onCreateLoader : Exception->" + e.getMessage());
						}
						
						// _id is the bucket position i, so skipped entries leave gaps but ids stay
						// unique.
						for (int i = 0; i < alertNReminderList.size(); i++) {
							AlertNReminderBucket.AlertNReminder alertNReminder = alertNReminderList.get(i);
							if (alertNReminder.getAlertNReminderType() == AlertNReminderBucket.AlertNReminderType.SYNC) // Sync Now
							{							
								// The SYNC row shows the current time rather than a scheduled one,
								// and puts 0 in med_index, which the SYNC tap ignores.
								if (!isOnMyMeds) {
									ReminderType reminderType = ReminderType.SYNC;
									
									SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE, d MMM, hh:mm a");
									String medScheduledDateString =  simpleDateFormat.format(Calendar.getInstance().getTime());
									 
									String txt = null;
									// The text is the pending count plus " events", e.g. 4 pending
									// gives "4 events".
									txt = (String.valueOf(Main.getSWDatabase().getPendingEventsCount())) + " events";
									SWLog.i("ReminderDialog : onCreateLoader : SYNC : Pending events->" + Main.getSWDatabase().getPendingEventsCount());
									
								cursor.addRow(new Object[] { i,reminderType.ordinal(),txt,
															medScheduledDateString, 0 });
								}
							}
							else // Upcoming med alarm
							// Alerts and reminder for RefillAlert, UpcomingMedReminder
							if(SubscriptionManager.getInstance().getSubscriptionType() == SubscriptionManager.SUBSCRIPTION_TYPE.GOLD_PREMIUM
									&& myMedSettings != null)
							{
									// The med index goes straight into the settings array; an
									// index past its end throws into the outer catch, and rows
									// added before it are still delivered.
									int medIndex = alertNReminder.getMedIndex();
									if (myMedSettings[medIndex] != null) {
										String medName = myMedSettings[medIndex].getMedName();
										String prescriptionNumber = myMedSettings[medIndex].getPrescriptionNumber();
										float take = myMedSettings[medIndex].getDoseReminderTake();
										MedicationType medForm = myMedSettings[medIndex].getMedForm();										
										// A positive measure is used as a string resource id;
										// otherwise the form's type resource gives the unit text.
										int measureValue = medForm.getMeasure();
										String takeMeasure = null;
										if (measureValue > 0)
											takeMeasure = getResources()
													.getString(measureValue);
										else
											takeMeasure = getResources()
													.getString(medForm.getType());

										Date medScheduledDate = alertNReminder
												.getDate();
										SimpleDateFormat simpleDateFormat = null;
										String medScheduledDateString = "";
										String reminderInfo = null;
										ReminderType reminderType = null;

										// A take reminder shows day, date and time, and its text
										// joins name, dose and unit, e.g. name "MedA", take 1.5
										// gives "MedA, 1.5 " followed by the unit.
										if (alertNReminder
												.getAlertNReminderType() == AlertNReminderBucket.AlertNReminderType.UPCOMING_MED_REMINDER) {
											simpleDateFormat = new SimpleDateFormat("EEE, d MMM, hh:mm a");
											medScheduledDateString =  simpleDateFormat.format(medScheduledDate);
											reminderInfo = medName + ", " + (take)
													+ " " + takeMeasure;
											reminderType = ReminderType.TAKE;
											SWLog.i("ReminderDialog : onCreateLoader : UPCOMING_MED_REMINDER");
										} else if (alertNReminder
												.getAlertNReminderType() == AlertNReminderBucket.AlertNReminderType.REFILL_ALERT) {
											
											// A refill alert shows the date without a time; a
											// non-empty prescription number goes on a second line
											// in brackets, e.g. "MedA" then "(RX1)".
											simpleDateFormat = new SimpleDateFormat("EEE, d MMM");
											medScheduledDateString =  simpleDateFormat.format(medScheduledDate);
																						
											reminderInfo = medName;
											if(prescriptionNumber != null && !prescriptionNumber.equals(""))
												reminderInfo += "\n" + "(" + prescriptionNumber + ")";
											reminderType = ReminderType.REFILL;
											SWLog.i("ReminderDialog : onCreateLoader : REFILL_ALERT");
										}

										cursor.addRow(new Object[] { i,
												reminderType.ordinal(),
												reminderInfo,
												medScheduledDateString, medIndex });
									} else {
										SWLog.e("ReminderDialog : onCreateLoader : myMedSettings["
												+ medIndex + "] is null");
									}
							}
							else
							{
								SWLog.e("ReminderDialog : onCreateLoader : SubscriptionType->"+SubscriptionManager.getInstance().getSubscriptionType().toString()+", myMedSettings->"+myMedSettings);
							}
						}
					}
				}
			
			}catch(Exception e)
			{
				SWLog.e("ReminderDialog : onCreateLoader : Exception1->" + e.getMessage());
			}
			
			// The anonymous Loader captures the final cursor and delivers it in onStartLoading
			// without any background work.
			cursorLoader = new Loader<Cursor>(getActivity()) {

				@Override
				protected void onStartLoading() {
					deliverResult(cursor);
				}
			};
		}catch(Exception exe)
		{
			SWLog.e("ReminderDialog : onCreateLoader : Exception->" + exe.getMessage());
		}
		
		return cursorLoader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		try{
			// The support CursorAdapter's swapCursor returns the old cursor rather than closing
			// it.
			cursorAdapter.swapCursor(cursor);
		}catch(Exception exe)
		{
			SWLog.e("ReminderDialog : onLoadFinished : Exception->" + exe.getMessage());
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		try{
			// Detaches the cursor when the loader is reset so the adapter stops reading from it.
			cursorAdapter.swapCursor(null);
		}catch(Exception exe)
		{
			SWLog.e("ReminderDialog : onLoaderReset : Exception->" + exe.getMessage());
		}
	}

	/**
	 * Row views are expected to carry reminder_type and med_index tags; a row without a type tag
	 * triggers no action, but the dialog still closes below.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {				
		try{
			Integer index = (Integer) view.getTag(R.id.reminder_type);
			if (index != null) { 
				// If a type tag is present but the med_index tag is not, unboxing throws into the
				// outer catch and the dialog stays open.
				int medIndex = (Integer) view.getTag(R.id.med_index);
				// The ordinal written by onCreateLoader is turned back into the enum, so both
				// depend on the same ReminderType declaration order.
				ReminderType reminder = ReminderType.values()[index];
				MainActivity mainActivity = (MainActivity) getActivity();
				switch (reminder) {
				case TAKE: {
					{
						if (mainActivity != null) {
							try {
								// Outside My Meds the MEDS screen is shown first; the edit
								// fragment then replaces the container content and is added to the
								// back stack so Back returns.
								if (!isOnMyMeds) {
									mainActivity.changeScreen(Screens.MEDS, null);
								}
								Bundle args = new Bundle();
								// The med index and an edit flag go to the edit fragment in its
								// arguments.
								args.putInt("EDIT_INDEX", medIndex);
								args.putBoolean("is_edit", true);
								MyMedsEditFragment editFragment=new MyMedsEditFragment();
								editFragment.setArguments(args);
								FragmentTransaction fragmentTransaction=getActivity().getSupportFragmentManager().beginTransaction();
								
								fragmentTransaction.addToBackStack(null);
								fragmentTransaction.replace(R.id.fragmentContainer, editFragment);
								fragmentTransaction.commit();
								dismiss();
							} catch (Exception exe) {
								SWLog.e("ReminderDialog : onItemClick : TAKE : Exception->" + exe.getMessage());
							}
						}
					}
					break;
					}					
				case REFILL:
					try {
						FragmentTransaction ft = getFragmentManager().beginTransaction();
						// Looking up the tag stops a second refill dialog from being stacked while
						// one is already showing.
						Fragment prev = getFragmentManager().findFragmentByTag("refill_alert_dialog");
						if (prev == null) {
							
							String medName = null;
							String prescriptionNumber = null;
							String expectedRefillDateString=null;
							Date expectedRefillDate=null;
							MyMedSettings[] myMedSettings = Main.getCyleVelSettings().getMyMedSettings();
							// Without settings for this index, the dialog is still shown, with a
							// blank name, prescription number and date.
							if(myMedSettings != null && myMedSettings[medIndex] != null){
								medName = myMedSettings[medIndex].getMedName();
								prescriptionNumber = myMedSettings[medIndex].getPrescriptionNumber();
								// The expected refill date is formatted like a refill row, day and
								// date with no time.
								expectedRefillDate=myMedSettings[medIndex].getExpectedNextRefillDate().getTime();
								SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE, d MMM");
								expectedRefillDateString = simpleDateFormat.format(expectedRefillDate);
							}
							
							RefillAlertDialog refillAlertDialog=new RefillAlertDialog();						
							Bundle args = new Bundle();
							
							args.putLong("element_position", 6);
							args.putInt("EDIT_INDEX", medIndex);
							args.putString("MED_NAME", medName); 
							args.putString("PRESCRIPTION_NUMBER", prescriptionNumber);
							args.putString("EXPECTED_REFILL_DATE", expectedRefillDateString);
							refillAlertDialog.setArguments(args);
							// This dialog closes below, so the refill dialog takes its target, under
							// request code 31001.
							refillAlertDialog.setTargetFragment(getTargetFragment(), RefillAlertDialog.REFILL_ALERT_REQUEST);
							refillAlertDialog.show(ft, "refill_alert_dialog");
						}
					} catch (Exception exe) {
						SWLog.e("ReminderDialog : onItemClick : REFILL : Exception->" + exe.getMessage());
					}
					break;
				// Outside My Meds the arguments go to changeScreen for the MEDICATION screen;
				// inside, a new edit fragment takes them and is pushed onto the back stack.
				case CALL:
					try {
						Bundle args = new Bundle();
						args.putLong("element_position", 3);

						if (!isOnMyMeds) {

							mainActivity.changeScreen(Screens.MEDICATION, args);
						} else {
							MyMedsEditFragment editFragment = new MyMedsEditFragment();
							editFragment.setArguments(args);
							FragmentTransaction fragmentTransaction = getFragmentManager()
									.beginTransaction();
							fragmentTransaction.addToBackStack(null);
							fragmentTransaction.replace(R.id.fragmentContainer,
									editFragment);
							fragmentTransaction.commit();

						}

					} catch (Exception exe) {
						SWLog.e("ReminderDialog : onItemClick : CALL : Exception->" + exe.getMessage());
					}
					break;
				// Same routing as CALL, with only the element_position value in the arguments
				// differing.
				case UPDATE:
					try {
						Bundle args = new Bundle();
						args.putLong("element_position", 2);
						if (!isOnMyMeds) {
							mainActivity.changeScreen(Screens.MEDICATION, args);
						} 
						else 
						{
							MyMedsEditFragment editFragment = new MyMedsEditFragment();
							editFragment.setArguments(args);
							FragmentTransaction fragmentTransaction = getFragmentManager()
									.beginTransaction();
							fragmentTransaction.addToBackStack(null);
							fragmentTransaction.replace(R.id.fragmentContainer,
									editFragment);
							fragmentTransaction.commit();
						}
					} catch (Exception exe) {
						SWLog.e("ReminderDialog : onItemClick : UPDATE : Exception->" + exe.getMessage());
					}
					break;
				case SYNC:
					try{
					// Starts the background upload; its outcome is reported later through the
					// handler, not here.
					syncDataWithServer();
					}catch(Exception ex)
					{
						SWLog.e("ReminderDialog : onItemClick : SYNC : Exception->" + ex.getMessage());
					}
					break;
				default:
					break;
				}
			}
			// Runs after every handled type, and also when the row had no type tag.
			dismiss();
		}catch(Exception exe)
		{
			SWLog.e("ReminderDialog : onItemClick : Exception->" + exe.getMessage());
		}
	}
	
	/**
	 * Returns early with a toast while the static flag is set or before the server has issued a
	 * token. Otherwise it starts one thread that uploads each out-of-sync event, newest first, and
	 * marks each accepted event IN_SYNC. Failed events are left as they were for a later sync. The
	 * thread always ends by sending DISMISS_PROGRESS_DIALOG, so the handler closes the progress
	 * dialog and toasts the result.
	 */
	private void syncDataWithServer() 
	{
		SWLog.a("ReminderDialog : syncDataWithServer : m_b_syncInProgress->"+m_b_syncInProgress);
		
		if(m_b_syncInProgress) {
			Toast.makeText(context, "Sync already in progress...", Toast.LENGTH_SHORT).show();
			SWLog.a("ReminderDialog : syncDataWithServer : Sync already in progress : return");
			return;
		}
		if(SWServerManager.getInstance().getReceivedTokenString()==null){
			Toast.makeText(context, "Sync failed.", Toast.LENGTH_SHORT).show();
			SWLog.a("ReminderDialog : syncDataWithServer : did not get token from server yet. Sync failed. : return");
			return;
		}
		
		try{
			Runnable runnable = new Runnable() {
				
				@Override
				public void run()
				{
					Message m_meg;
					 // Check for network, if network not available dont connect to server.
					if(Main.isNetworkAvailable())
					{
						m_meg = handler.obtainMessage(SHOW_PROGRESS_DIALOG);
						handler.sendMessage(m_meg);
						
						// The flag is set only inside the thread and only when a network is
						// present.
						m_b_syncInProgress = true;
					
						 SWDatabase swDatabase = Main.getSWDatabase();
						 ContentValues t_syncContentValues = new ContentValues();
						 // Only events still marked OUT_OF_SYNC are fetched for upload.
						 ArrayList<SmartWatchEvent> eventsToSend = swDatabase.search(SWDatabase.SyncStatus.OUT_OF_SYNC);
						 if(eventsToSend != null && eventsToSend.size()>0)
						 {
							 // Loop to publish the events one event at a time. Iterate from latest to oldest event in the db
							 for (int i=(eventsToSend.size()-1);i >=0;i--)
							 {
								 SmartWatchEvent event = eventsToSend.get(i);
								 
								 SWServerManager.RESPONSE_STATUS result = SWServerManager.getInstance().uploadEventToServer(event);
								 if(result == SWServerManager.RESPONSE_STATUS.SUCCESS)
								 {
									SWLog.i("ReminderDialog : syncDataWithServer : SYNC SUCCESS : " + i);										
									// The same ContentValues is reused for every event; it only
									// ever holds SYNC_STATUS set to the IN_SYNC ordinal.
									t_syncContentValues.put("SYNC_STATUS",SWDatabase.SyncStatus.IN_SYNC.ordinal());
									SWLog.i("ReminderDialog : syncDataWithServer : updateEvent EventType->"+event.getEventType());
									swDatabase.updateEvent(t_syncContentValues, event.getEventID());
								 }
								 else
								 {
									 SWLog.i("ReminderDialog : syncDataWithServer : SYNC FAILED : " + i);
								 }
							 }
						 }
						 m_b_syncInProgress = false;
					}					
					// Sent whether or not a network was present, so the handler can report either
					// the missing connection or the upload result.
					m_meg = handler.obtainMessage(DISMISS_PROGRESS_DIALOG);
                    handler.sendMessage(m_meg);
        			
        			m_b_syncInProgress = false;
				}
			};
			
			// The flag is checked once more just before the thread is created.
			if(!m_b_syncInProgress){
			Thread sync_thread = new Thread(runnable);
			sync_thread.start();
			}
		}catch(Exception e){
			SWLog.e("ReminderDialog : syncDataWithServer : Exception->" + e.getMessage());
		}
	}

	@Override
	public int eventNotify(int eventId, Object eventObj) {
		switch (eventId) {
		case EventTypes.EVENT_ALERT_AND_REMINDER_BUCKET_UPDATED: {
			try {
				handleAlertNReminderBucketUpdatedEvent();
			} catch (Exception exception) {
				try {
					SWLog.e("ReminderDialog : eventNotify : EVENT_ALERT_AND_REMINDER_UPDATED : Exception->" + exception.getMessage());
				} catch (Exception exception1) {
					SWLog.e("ReminderDialog : eventNotify : Exception->" + exception1.getMessage());
				}
			}
		}
			break;
		}
		return 0;
	}

	/**
	 * Moves the refresh onto the UI thread, since it touches the loader and may dismiss the
	 * dialog. If the fragment has no activity, the update is dropped.
	 */
	private void handleAlertNReminderBucketUpdatedEvent() {
		try {
			Activity activity = getActivity();
			if (activity != null) {
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						try {
							updateList();
						} catch (Exception exception) {
							SWLog.e("ReminderDialog : handleAlertNReminderBucketUpdatedEvent : runOnUiThread : Exception->" + exception.getMessage());
						}
					}
				});
			}
		} catch (Exception exception) {
			SWLog.e("ReminderDialog : handleAlertNReminderBucketUpdatedEvent : Exception->" + exception.getMessage());
		}
	}

	/**
	 * A non-empty bucket restarts loader 0 so onCreateLoader rebuilds the rows; an empty or
	 * missing bucket closes the dialog.
	 */
	private void updateList() {
		try {
			AlertNReminderBucket alertNReminderBucket = null;
			ArrayList<AlertNReminderBucket.AlertNReminder> alertNReminderList = null;

			alertNReminderBucket = AlertNReminderBucket.getInstance();
			if (alertNReminderBucket != null) {
				alertNReminderList = alertNReminderBucket
						.getAlertNReminderList();
				if ((alertNReminderList != null)
						&& (alertNReminderList.size() > 0)) {
					getLoaderManager().restartLoader(0, null, this);
				} else {
					dismiss();
				}
			} else {
				dismiss();
			}
		} catch (Exception exception) {
			SWLog.e("ReminderDialog : updateList : Exception->" + exception.getMessage());
		}
	}
	
	@Override
    public void onDestroy() 
    {
		try{
			if(appEventNotifier != null)
		       {
		            // Unregisters from the notifier so bucket-update events stop reaching this
		            // dialog after it is destroyed.
		            appEventNotifier.unRegisterListener(this);
		            appEventNotifier = null;
		      }
	        super.onDestroy();
		}catch(Exception exe)
		{
			SWLog.e("ReminderDialog : onDestroy : Exception->" + exe.getMessage());
		}
    }
}
