/*
 * Shows the medications held in the settings array from Main.getCyleVelSettings() as a list,
 * filtered by the status label shown in the filter TextView. onCreateView wires the buttons and
 * restarts the loader. onCreateLoader builds a MatrixCursor of matching rows, and onLoadFinished
 * swaps it into the adapter. The buttons open dialogs for adding, reminders, alarm duration and
 * the status filter. Results from the navigation and filter dialogs come back through
 * onActivityResult, which restarts the loader to rebuild the rows, so the filter text is state
 * shared by onClick, onActivityResult and onCreateLoader.
 */
package com.cylevel.smartwatch.guiengine.mymeds;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cylevel.R;
import com.cylevel.smartwatch.Main;
import com.cylevel.smartwatch.core.AlertNReminderBucket;
import com.cylevel.smartwatch.core.MyMedSettings;
import com.cylevel.smartwatch.core.CyleVelSettings;
import com.cylevel.smartwatch.guiengine.home.ReminderDialog;
import com.cylevel.smartwatch.guiengine.utils.ActionBarHelper;
import com.cylevel.smartwatch.guiengine.utils.FontUtils;
import com.cylevel.utilities.SWLog;

import java.util.ArrayList;
import java.util.Iterator;

public class MyMedsFragment extends ListFragment implements View.OnClickListener, LoaderManager.LoaderCallbacks<Cursor> {
	/**
	 * Set from the inflated layout in onCreateView; only the reminders Toast uses it.
	 */
	Context context;
	/**
	 * Created in onCreate with no cursor; the loader callbacks swap cursors in and out of it.
	 */
	private CursorAdapter listFragmentAdapter;
	/**
	 * Its text is the selected status label, read both to filter rows and to preselect the filter
	 * dialog's wheel.
	 */
	private TextView filter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	SWLog.i("MyMedsFragment : onCreate : getActivity()->"+getActivity());
    	// A null cursor leaves the list empty until the first onLoadFinished.
    	listFragmentAdapter = new MedicationCursorAdapter(getActivity(), null, 0);
        setListAdapter(listFragmentAdapter);
    }
    
    @Override
    public void onResume() {
    	super.onResume();    	

    	try {
	    	//Add code for the Action Bar
			ActionBarActivity activity = (ActionBarActivity)getActivity();
			ActionBar aBar = activity.getSupportActionBar();

			ActionBarHelper.updateActionBar(R.drawable.contacts_icon, R.string.mymeds_action_bar_title, false, aBar);
    	}
    	catch(Exception e) {
    		SWLog.e("MyMedsFragment : onResume : Exception->"+e.getMessage());
    	}
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.mymeds, container, false);
		try {
			context = layout.getContext();		
			Main.setCurrentFragmentManager(getFragmentManager());
			
			(layout.findViewById(R.id.mymeds_add)).setOnClickListener(this);
			(layout.findViewById(R.id.mymeds_reminders)).setOnClickListener(this);
			(layout.findViewById(R.id.mymeds_time)).setOnClickListener(this);
			
			// Must be assigned before the loader runs, because onCreateLoader reads its text.
			filter = (TextView)layout.findViewById(R.id.mymeds_filter);
			filter.setOnClickListener(this);

			// Initialize the Loader 
			getLoaderManager().initLoader(0, null, this);

			FontUtils.setRobotoFont(getActivity(), layout);

	        // Restarting throws away any loader kept from an earlier view and calls onCreateLoader
	        // again, so the rows reflect the current settings and filter rather than a cursor
	        // built before.
	        getLoaderManager().restartLoader(0, null, this); 			
		}
		catch(Exception e) {
			SWLog.e("MyMedsFragment : onCreateView : Exception->"+e.getMessage());
		}

		return layout;
    }
  
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        try {
        	// The id is the cursor's _id column, which onCreateLoader fills with the index into
        	// the settings array, so it addresses myMedSettings directly even when the filter
        	// hides rows; e.g. with only entry 3 matching, position 0 has id 3.
        	int itemIndexInList = (int)id;
        	// Fallback title used when the settings or the entry are missing.
        	String medName = "Medicine";
        	
        	CyleVelSettings cyleVelSettings = Main.getCyleVelSettings();
        	if(cyleVelSettings != null) {        		
    			MyMedSettings[] myMedSettings = Main.getCyleVelSettings().getMyMedSettings();
    			if(myMedSettings != null) {
    				// Builds the same "name (form)" text as the row label in onCreateLoader.
    				if(myMedSettings[(int)id] != null) {
    					medName = myMedSettings[(int)id].getMedName() + " (" +
    								getResources().getString(myMedSettings[(int)id].getMedForm().getType()) + ")";
    				}
    			}
        	}

            SWLog.i("MyMedsFragment : onListItemClick : id->"+id+", medName->"+medName);

            try {		        

		        FragmentTransaction transaction = getFragmentManager().beginTransaction();
		        Fragment prev = getFragmentManager().findFragmentByTag("med_navigation");
		        // Checking the tag keeps a second navigation dialog from opening while one is
		        // already shown, e.g. on a double tap.
		        if (prev == null) {
		        	MyMedNavigationDialog myMedNavigation = new MyMedNavigationDialog();
		        	
		            Bundle bundle = new Bundle();
		            bundle.putInt("EDIT_INDEX", itemIndexInList);
		            bundle.putString("MED_NAME", medName);		            
		            myMedNavigation.setArguments(bundle);
		        	// With this fragment as target, the dialog's result arrives in
		        	// onActivityResult under MED_NAVIGATION_REQUEST, which reloads the list.
		        	myMedNavigation.setTargetFragment(this, MyMedNavigationDialog.MED_NAVIGATION_REQUEST);		        	
		            myMedNavigation.show(transaction, "med_navigation");		            
		        }
            }
            catch (Exception e) {
            	SWLog.i("MyMedsFragment : onListItemClick : Exception1->"+e.toString());
            }
        }
        catch(Exception e) {
        	SWLog.e("MyMedsFragment : onListItemClick : Exception->"+e.getMessage());
        }
    }
    
	@Override
	public void onClick(View v) {
		try {
			switch(v.getId()) {
				case R.id.mymeds_add : {
					try {
						SWLog.i("MyMedsFragment : mymeds_add");

						// Once the entered count reaches MAX_MY_MEDS an error dialog opens
						// instead, and the break leaves the switch before the edit screen is
						// created.
						if(Main.getCyleVelSettings().getEnteredMyMedCount() >= Main.MAX_MY_MEDS) {
	
					        FragmentTransaction transaction = getFragmentManager().beginTransaction();
					        Fragment prev = getFragmentManager().findFragmentByTag("med_add_error_dialog");
					        if (prev == null) {
					        	MedErrorDialog medErrorDialog = new MedErrorDialog();
					        	medErrorDialog.setTargetFragment(this, MedErrorDialog.MYMED_EXCEED_MAX_NUMBER_REQUEST);
					        	medErrorDialog.show(transaction, "med_add_error_dialog");
					        }
					        
					        break;
						}
					
				        MyMedsEditFragment edit = new MyMedsEditFragment();			
				        FragmentManager manager = getFragmentManager();
				        FragmentTransaction transaction = manager.beginTransaction();
				        // Added to the back stack so Back returns to this list, whose onCreateView
				        // then runs again and reloads the rows.
				        transaction.replace(R.id.fragmentContainer, edit);
				        transaction.addToBackStack(null);
				        transaction.commit();
					}
					catch(Exception e) {
						SWLog.i("MyMedsFragment : onClick : mymeds_add : Exception->"+e.getMessage());
					}
					
					break;
				}
				case R.id.mymeds_reminders : {
					try {
						AlertNReminderBucket alertNReminderBucket = AlertNReminderBucket.getInstance();
						if(alertNReminderBucket != null) {
							ArrayList<AlertNReminderBucket.AlertNReminder> alertNReminderList = alertNReminderBucket.getAlertNReminderList();
							if(alertNReminderList != null) {
								// Only refill alerts and upcoming medication reminders are
								// counted; other types in the bucket are ignored.
								int medAlertNReminderCount = 0;
								
								Iterator<AlertNReminderBucket.AlertNReminder> iterator = alertNReminderList.iterator();
								if(iterator != null) {
									while(iterator.hasNext()) {
										AlertNReminderBucket.AlertNReminder tmpAlertNReminder = iterator.next();
										if( (tmpAlertNReminder.getAlertNReminderType() == AlertNReminderBucket.AlertNReminderType.REFILL_ALERT) ||
											(tmpAlertNReminder.getAlertNReminderType() == AlertNReminderBucket.AlertNReminderType.UPCOMING_MED_REMINDER)) {

											medAlertNReminderCount++;
										}
									}
								}
								
								// With at least one match, the break skips the Toast below. A zero
								// count, or a null bucket or list, falls through to the Toast.
								if(medAlertNReminderCount > 0) {

								    FragmentTransaction transaction = getFragmentManager().beginTransaction();
								    Fragment prev = getFragmentManager().findFragmentByTag("med_upcoming_rem_dialog");
								    if (prev == null) {
								    	Bundle bundle = new Bundle();
								        bundle.putBoolean("on_my_meds", true);
		  
								        ReminderDialog reminderDialog = new ReminderDialog();
								        reminderDialog.setArguments(bundle);
								        try {
								        	reminderDialog.show(transaction, "med_upcoming_rem_dialog");
								        }
								        catch (Exception e) {
								        	SWLog.i("MyMedsFragment : onClick : mymeds_reminders : Exception1->"+e.getMessage());
								        }
								    }
								    
								    break;
								}
							}							
						}
						
						Toast.makeText(context,"There are no Med Alerts & Reminders.", Toast.LENGTH_LONG).show();
					}
					catch(Exception e) {
						SWLog.e("MyMedsFragment : onClick : mymeds_reminders : Exception->"+e.getMessage());
					}
					
					break;
				}
				case R.id.mymeds_time : {
					try {
				        FragmentTransaction transaction = getFragmentManager().beginTransaction();
						Fragment prev = getFragmentManager().findFragmentByTag("med_duration_dialog");
						if (prev == null) {
							AlarmDurationDialog alarmDialog = new AlarmDurationDialog();
							Bundle argument = new Bundle();
							
							// The default applies when no settings object exists.
							int duration = MyMedSettings.MYMED_DEFAULT_DURATION;
							CyleVelSettings cyleVelSettings = Main.getCyleVelSettings();
							if(cyleVelSettings != null)
								duration = cyleVelSettings.getDurationForMed();
							
							// The stored duration is treated as 1-based while the wheel index is
							// 0-based, e.g. duration 3 gives index 2. No target fragment is set,
							// and onActivityResult has no case for this dialog.
							argument.putInt("DURATION_INDEX", (duration-1));
							alarmDialog.setArguments(argument);
							
							alarmDialog.show(transaction, "med_duration_dialog");
						}
					}
					catch(Exception e) {
						SWLog.i("MyMedsFragment : onClick : mymeds_time : Exception->"+e.getMessage());
					}

					break;
				}
				case R.id.mymeds_filter : {
					try {
				        OneWheelArrayDialog statusDialog = new OneWheelArrayDialog();
				        // The values are the status labels in enum ordinal order, the same order
				        // that getStatusArray gives for the lookup below.
				        statusDialog.setValues(getStatusArray());
				        
						String currentVal = null;
						int currentValPos = 0;
						
						// Finds the current label case-insensitively to preselect it on the wheel;
						// if nothing matches, position 0 stays.
						if(filter.getText() != null) {
							currentVal = filter.getText().toString();
							String[] statusArr = getStatusArray();
							for(int i=0;i<statusArr.length;i++) {
								if(currentVal.equalsIgnoreCase(statusArr[i])) {
									currentValPos = i;
									break;
								}
							}
						}						
						
						Bundle argument = new Bundle();	        
						argument.putInt("current_position", currentValPos);
						statusDialog.setArguments(argument);
				        
				        try {		        
					        FragmentTransaction transaction = getFragmentManager().beginTransaction();
					        Fragment prev = getFragmentManager().findFragmentByTag("med_status_dialog");
					        if (prev == null) {
					        	statusDialog.setTargetFragment(this, OneWheelArrayDialog.STATUS_REQUEST);
					        	statusDialog.show(transaction, "med_status_dialog");
					        }
						}
						catch(Exception e) {
							SWLog.i("MyMedsFragment : onClick : mymeds_filter : Exception1->"+e.toString());
						}
					}
					catch(Exception e) {
						SWLog.e("MyMedsFragment : onClick : mymeds_filter : Exception->"+e.getMessage());
					}
					
					break;
				}
			}
		}
		catch(Exception e) {
			SWLog.e("MyMedsFragment : onClick : Exception->"+e.getMessage());
		}
		
	}
	
    //Code that gets launch once the dialog fragment is closed
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
	        super.onActivityResult(requestCode, resultCode, data);		
				
			// Only OK results are handled, so cancelling a dialog leaves the filter and the list
			// as they are.
			if(resultCode == Activity.RESULT_OK) {
				switch (requestCode) {
					
					case OneWheelArrayDialog.STATUS_REQUEST : {				
						// The chosen label becomes the filter text, and the restart rebuilds the
						// rows under it.
						filter.setText(data.getStringExtra("one_wheel_selected_value"));
						getLoaderManager().restartLoader(0, null, this);
	
						break;
					}
					case MyMedNavigationDialog.MED_NAVIGATION_REQUEST : {
						if(resultCode == Activity.RESULT_OK) {
							getLoaderManager().restartLoader(0, null, this);
						}
	
						break;
					}					
					default : break;
				}
			}
		}
		catch(Exception e) {
			SWLog.e("MyMedsFragment : onActivityResult : Exception->"+e.getMessage());
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {

		// CursorAdapter needs the "_id" column, which here holds the settings array index. isNew
		// is always 0 and remaining is always empty.
		String columns[] = new String[] { "_id", "name", "type", "status", "isNew", "shelude", "instruction", "remaining" };
		// 8 is only the starting capacity; the cursor grows as rows are added.
		final MatrixCursor cursor = new MatrixCursor(columns, 8);

    	try {
			CyleVelSettings cyleVelSettings = Main.getCyleVelSettings();
			if(cyleVelSettings != null) {     
					
				// The loop runs to this count but also checks the array length, so a count larger
				// than the array does not overrun it.
				int numberOfEnteredMeds = Main.getCyleVelSettings().getEnteredMyMedCount();
				
				MyMedSettings[] myMedSettings = Main.getCyleVelSettings().getMyMedSettings();
				SWLog.i("MyMedsFragment : onCreateLoader : numberOfEnteredMeds->"+numberOfEnteredMeds);
				
				if(myMedSettings != null) {
					// Compared with the localized labels of three statuses; text matching none of
					// them leaves STATUS_ALL, and then every non-null entry is listed.
					String filterStr = filter.getText().toString();
			        StatusType selectedStatusType = StatusType.STATUS_ALL;
			        
					if(filterStr != null) {
						if(filterStr.equalsIgnoreCase(getString(StatusType.STATUS_ACTIVE.getStatus())))
							selectedStatusType = StatusType.STATUS_ACTIVE;
						else if(filterStr.equalsIgnoreCase(getString(StatusType.STATUS_HOLD.getStatus()))) 
							selectedStatusType = StatusType.STATUS_HOLD;
						else if(filterStr.equalsIgnoreCase(getString(StatusType.STATUS_DISABLED.getStatus())))
							selectedStatusType = StatusType.STATUS_DISABLED;
					}				
					
					for(int i=0;i<numberOfEnteredMeds;i++) {
						if(i < myMedSettings.length) {
							if(myMedSettings[i] != null) {
								
								if( (selectedStatusType == StatusType.STATUS_ALL) || 
									(selectedStatusType == myMedSettings[i].getMedStatus())) {
								 
									int _id = i; 
									
									String name = myMedSettings[i].getMedName() + " (" +
												getResources().getString(myMedSettings[i].getMedForm().getType()) + ")";
									int type = myMedSettings[i].getMedForm().ordinal();
									int status = myMedSettings[i].getMedStatus().ordinal();
									int isNew = 0;	
									String schedule = getResources().getString(myMedSettings[i].getDoseReminderType().getType());
									// The instruction column holds the entry's status label.
									String instruction = getResources().getString(myMedSettings[i].getMedStatus().getStatus());
									String remaining = "";
									
									cursor.addRow(new Object[] { _id, name, type, status, isNew, schedule, instruction, remaining });
									SWLog.i("MyMedsFragment : onCreateLoader : added one row");
								}
							}
						}
					}
				}
			}

			// The returned Loader only delivers the cursor already built above each time it
			// starts; it never re-reads settings, so changes show only after restartLoader.
			return new Loader<Cursor>(getActivity()) {
				@Override
				protected void onStartLoading() {
					deliverResult(cursor);
				}
			};
    	}
    	catch(Exception e) {
    		SWLog.e("MyMedsFragment : onCreateLoader : Exception->"+e.getMessage());
    		
    		return null;
    	}
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The new cursor replaces the adapter's old one, so the list redraws with the rebuilt
        // rows.
        listFragmentAdapter.swapCursor(data);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's cursor when the loader is reset, so the list stops showing rows from
        // it.
        listFragmentAdapter.swapCursor(null);
	}
	
	/**
	 * Index i holds the label of StatusType.values()[i], so a wheel position maps back to its enum
	 * value by ordinal.
	 */
	private String[] getStatusArray() {	
		String[] result= null;
		
		Resources res = getResources();
		String strings[] = new String[StatusType.values().length];
		for(StatusType counter : StatusType.values()) {
			strings[counter.ordinal()] = res.getString(counter.getStatus());
		}
			
		result= strings;
		
		return result;
	}
}
