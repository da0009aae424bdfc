/*
 * Lists the stored contacts, filtered by contact type, and lets the user turn each contact's text,
 * call and medication-text alerts on or off. The contacts live in the settings object returned by
 * Main; onCreateLoader copies them into an in-memory MatrixCursor, and a bare Loader hands that
 * snapshot to the adapter, so every change must call restartLoader to rebuild it. Toggle clicks
 * from list rows reach onClick, pass a per-subscription count check that may open
 * ContactErrorDialog, then write the flag back and save. The filter, navigation and error dialogs
 * report back through setTargetFragment and onActivityResult.
 */
package com.cylevel.smartwatch.guiengine.contact;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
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

import com.cylevel.R;
import com.cylevel.smartwatch.Main;
import com.cylevel.smartwatch.core.ContactSettings;
import com.cylevel.smartwatch.core.CyleVelSettings;
import com.cylevel.smartwatch.core.SubscriptionManager;
import com.cylevel.smartwatch.guiengine.MainActivity;
import com.cylevel.smartwatch.guiengine.utils.ActionBarHelper;
import com.cylevel.smartwatch.guiengine.utils.FontUtils;
import com.cylevel.utilities.SWLog;

import java.util.List;
import android.content.Context;

public class ContactFragment extends ListFragment implements View.OnClickListener, LoaderManager.LoaderCallbacks<Cursor> {
	/**
	 * Built with this fragment as its click listener, so row widgets route their toggle clicks
	 * into onClick; it starts with no cursor until onLoadFinished swaps one in.
	 */
	private CursorAdapter listFragmentAdapter;
	/**
	 * Its text is the only store of the current filter: onCreateLoader reads it back and compares
	 * it with string resources to choose a ContactType.
	 */
	private TextView filter;

	/**
	 * Besides setting up the adapter, shows at most one warning dialog on the first-launch pass
	 * when the contact setup is incomplete or, under SILVER_STANDARD, over its limits.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try
		{
			super.onCreate(savedInstanceState);
			listFragmentAdapter = new ContactsCursorAdapter(getActivity(), null, 0, ContactFragment.this);
			setListAdapter(listFragmentAdapter);

			final int numberOfEnteredContacts = Main.getCyleVelSettings().getEnteredContactCount();
			// The flag defaults to false when it was never written, so none of the warnings below
			// appear unless "first_launch_pass" was stored as true.
			final SharedPreferences firstLaunch = ((MainActivity) getActivity()).getSharedPreferences("first_launch", Context.MODE_PRIVATE);
			final boolean isFirstLaunch = firstLaunch.getBoolean("first_launch_pass", false);

			// With no contacts entered, only this dialog is possible, because the next block needs
			// a positive count.
			if (isFirstLaunch == true && numberOfEnteredContacts <= 0) {
				FragmentTransaction ft = getFragmentManager().beginTransaction();
				Fragment prev = getFragmentManager().findFragmentByTag("contact_error_dialog");
				// The shared "contact_error_dialog" tag means a second error dialog is never
				// stacked on one that is already showing.
				if (prev == null) {
					ContactErrorDialog contactErrorDialog = new ContactErrorDialog();
					contactErrorDialog.setTargetFragment(this, ContactErrorDialog.CONTACT_LIST_EMPTY);
					contactErrorDialog.show(ft, "contact_error_dialog");
				}
			}

			//ask to add filter contact, If user added the contact but having either call alert value false or text value false.
			if((numberOfEnteredContacts > 0) && (isFirstLaunch == true)) {
				boolean callNumberEnabled = false, textNumberEnabled = false;
				ContactSettings[] contactSettings = Main.getCyleVelSettings().getContactSettings();

				int callAlertCount = 0, textAlertCount = 0;
				// Counts how many of the entered contacts have call alerts and text alerts
				// enabled. For example, three contacts with call flags on, off, on give
				// callAlertCount 2.
				for ( int i = 0; i < numberOfEnteredContacts; ++i ) {
					callNumberEnabled = contactSettings[i].getEnableCall();
					if(callNumberEnabled == true) {
						callAlertCount++;
					}

					textNumberEnabled = contactSettings[i].getEnableSms();
					if(textNumberEnabled==true) {
						textAlertCount++;
					}
				}

				// The checks run in order and each one returns, so only the first matching problem
				// is reported; the case with both counts at zero reuses the text-alert request
				// code.
				if(((textAlertCount == 0) && (callAlertCount == 0))) {
					FragmentTransaction ft = getFragmentManager().beginTransaction();
					Fragment prev = getFragmentManager().findFragmentByTag("contact_error_dialog");
					if (prev == null) {
						ContactErrorDialog contactErrorDialog = new ContactErrorDialog();
						contactErrorDialog.setTargetFragment(this, ContactErrorDialog.CONTACT_TEXT_ALERT_EMPTY);
						contactErrorDialog.show(ft, "contact_error_dialog");
					}
					return;
				}

				if((callAlertCount <= 0) && (textAlertCount > 0)) {
					FragmentTransaction ft = getFragmentManager().beginTransaction();
					Fragment prev = getFragmentManager().findFragmentByTag("contact_error_dialog");
					if (prev == null) {
						ContactErrorDialog contactErrorDialog = new ContactErrorDialog();
						contactErrorDialog.setTargetFragment(this, ContactErrorDialog.CONTACT_CALL_ALERT_EMPTY);
						contactErrorDialog.show(ft, "contact_error_dialog");
					}
					return;
				}

				if((textAlertCount <= 0) && (callAlertCount > 0)) {
					FragmentTransaction ft = getFragmentManager().beginTransaction();
					Fragment prev = getFragmentManager().findFragmentByTag("contact_error_dialog");
					if (prev == null) {
						ContactErrorDialog contactErrorDialog = new ContactErrorDialog();
						contactErrorDialog.setTargetFragment(this, ContactErrorDialog.CONTACT_TEXT_ALERT_EMPTY);
						contactErrorDialog.show(ft, "contact_error_dialog");
					}
					return;
				}

				// Under SILVER_STANDARD, more than one contact with the same alert type is
				// reported. The request codes 2022 for text and 2021 for call are the same ones
				// the validate methods use.
				if(SubscriptionManager.getInstance().getSubscriptionType() == SubscriptionManager.SUBSCRIPTION_TYPE.SILVER_STANDARD)
				{
					if(textAlertCount > 1) {
						FragmentTransaction ft = getFragmentManager().beginTransaction();
						Fragment prev = getFragmentManager().findFragmentByTag("contact_error_dialog");
						if (prev == null) {
							ContactErrorDialog contactErrorDialog = new ContactErrorDialog();
							contactErrorDialog.setTargetFragment(this, 2022);
							contactErrorDialog.show(ft, "contact_error_dialog");
						}
						return;
					}

					if(callAlertCount> 1) {
						FragmentTransaction ft = getFragmentManager().beginTransaction();
						Fragment prev = getFragmentManager().findFragmentByTag("contact_error_dialog");
						if (prev == null) {
							ContactErrorDialog contactErrorDialog = new ContactErrorDialog();
							contactErrorDialog.setTargetFragment(this, 2021);
							contactErrorDialog.show(ft, "contact_error_dialog");
						}
						return;
					}
				}
			}
		}
		catch(Exception e)
		{
			SWLog.e("ContactFragment : onCreate : Exception->" + e.getMessage());
		}
	}

	/**
	 * Runs on every return to the foreground, so the action bar always shows the contacts icon and
	 * title while this list is visible.
	 */
	@Override
	public void onResume() {
		try
		{
			super.onResume();
			final ActionBarActivity actionBarActivity = (ActionBarActivity) getActivity();
			final ActionBar aBar = actionBarActivity.getSupportActionBar();
			ActionBarHelper.updateActionBar(R.drawable.contacts_icon, R.string.contactsTitle, false, aBar);
		}
		catch(Exception e)
		{
			SWLog.e("ContactFragment : onResume : Exception->" + e.getMessage());
		}
	}

	/**
	 * The filter view has to be assigned before the loader is created, because onCreateLoader
	 * reads its text. If it were null there, the exception would be caught and the list would load
	 * empty.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View layout = inflater.inflate(R.layout.contacts, container, false);
		try {
			// Registers this fragment's manager with Main each time the view is built.
			Main.setCurrentFragmentManager(getFragmentManager());
			filter = (TextView) layout.findViewById(R.id.contacts_Filter);
			filter.setOnClickListener(this);
			// Starting on the "all" label makes onCreateLoader fall through to ContactType.ALL, so
			// the first load shows every contact.
			filter.setText(getString(R.string.contacts_FilterAll));
			layout.findViewById(R.id.contacts_NewContact).setOnClickListener(this);
			getLoaderManager().initLoader(0, null, this);
			FontUtils.setRobotoFont(getActivity(), layout);
			// restartLoader throws away any loader kept from an earlier view and builds a fresh
			// cursor from the current settings. Without it, initLoader could reuse an old
			// snapshot.
			getLoaderManager().restartLoader(0, null, this);
		}
		catch (Exception e) {
			SWLog.e("ContactFragment : onCreateView : Exception1->" + e.getMessage());
		}
		return layout;
	}

	/**
	 * Handles the filter and add buttons and the three alert toggles on each row. The row toggles
	 * expect a Long contact id as the view tag and the current Boolean state stored as a keyed tag
	 * under the view's own id.
	 */
	@Override
	public void onClick(View v) {
		try
		{
			switch (v.getId()) {
			case R.id.contacts_Filter:
				try {
					FragmentTransaction ft = getFragmentManager().beginTransaction();
					Fragment prev = getFragmentManager().findFragmentByTag("contact_filter_dialog");
					if (prev == null) {
						ContactTypeDialog contactTypeDialog = new ContactTypeDialog();
						// The filter dialog gets the full ContactType list; the chosen index comes
						// back in onActivityResult under CONTACT_TYPE_REQUEST.
						List<ContactType> contactTypes = ContactType.getContactTypeArray();
						contactTypeDialog.setList(contactTypes);
						contactTypeDialog.setTargetFragment(this, ContactTypeDialog.CONTACT_TYPE_REQUEST);	
						contactTypeDialog.show(ft, "contact_filter_dialog");
					}
				}
				catch(Exception e)
				{
					SWLog.i("ContactFragment : onClick : contacts_Filter : Exception->" + e.getMessage());
				}
				break;
			case R.id.contacts_NewContact:
				int contactCount = Main.getCyleVelSettings().getEnteredContactCount();
				// A new contact is only allowed while the count is below Main.MAX_CONTACT_NUMBERS;
				// at the limit, an error dialog opens instead of the editor.
				if (contactCount < (Main.MAX_CONTACT_NUMBERS)) {
					try{
						ContacEditFragment contacEditFragment = new ContacEditFragment();
						final FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
						// Adding the transaction to the back stack means pressing Back returns
						// from the editor to this list.
						transaction.addToBackStack(null);
						transaction.replace(R.id.fragmentContainer, contacEditFragment);
						transaction.commit();
					}
					catch(Exception e)
					{	
						SWLog.e("ContactFragment : onClick : contacts_NewContact : Exception2->" + e.getMessage());	
					}
				} else {
					try {
						FragmentTransaction ft = getFragmentManager().beginTransaction();
						Fragment prev = getFragmentManager().findFragmentByTag("contact_error_dialog");
						if (prev == null) {
							ContactErrorDialog contactErrorDialog = new ContactErrorDialog();
							contactErrorDialog.setTargetFragment(this, ContactErrorDialog.CONTACT_EXCEED_MAX_NUMBER_REQUEST);	
							contactErrorDialog.show(ft, "contact_error_dialog");
						}
					} catch(Exception e) {
						SWLog.i("ContactFragment : onClick : contacts_NewContact : Exception1->" + e.getMessage());
					}
				}
				break;
			case R.id.contact_item_AlertSms:
				// The tag holds the row's cursor _id, which is the contact's 0-based array index
				// plus one, so subtracting one below gives the array slot back.
				long id = (Long) v.getTag();
				SWLog.i("ContacFragment : contact_item_AlertSms : id->" + id);
				try {
					// Inverts the row's current state to get the requested one. A tag of true
					// gives false, meaning the user is turning the alert off.
					boolean toggleTextVal = (Boolean) v.getTag(v.getId())?false:true;
					// The validation runs before anything changes; if it refuses, the setting
					// stays as it was and the list is not reloaded.
					boolean retVal = validateTextSupport(toggleTextVal);
					if(retVal == true) {
						// An id of 0 or less would give a negative index, which is logged rather
						// than written.
						int index = (int) id - 1;
						if ( index >=0 ) {
							SWLog.i("ContacFragment : contact_item_AlertSms : toggleTextVal->" + toggleTextVal);
							ContactSettings[] contactSettings = Main.getCyleVelSettings().getContactSettings();
							contactSettings[index].setEnableSms(toggleTextVal);
							// The flag is saved through both calls and then the loader is rebuilt,
							// because the cursor is only a copy and would otherwise keep showing
							// the old value.
							Main.getCyleVelSettings().saveSettings();
							// save the temp settings here.
							Main.saveSettingsFromMemoryTOFile();
							getLoaderManager().restartLoader(0, null, this);
						} else {
							SWLog.e("ContacFragment : contact_item_AlertSms : Something went wrong");	 
						}
					}
				} catch (Exception e) {
					SWLog.e("ContacFragment : contact_item_AlertSms : Exception->" + e.getMessage());
				}
				break;
			case R.id.contact_item_AlertPhone:
				id = (Long) v.getTag();
				SWLog.i("ContacFragment : contact_item_AlertPhone : id->" + id);
				try {
					// Same inversion as the text toggle: the keyed tag is the current call state,
					// and the new value is its opposite.
					boolean toggleCallVal = (Boolean) v.getTag(v.getId())?false:true;
					boolean retVal = validateCallSupport(toggleCallVal);
					if(retVal == true) {
						int index = (int) id - 1;
						if ( index >=0 ) {
							ContactSettings[] contactSettings = Main.getCyleVelSettings().getContactSettings();
							contactSettings[index].setEnableCall(toggleCallVal);
							Main.getCyleVelSettings().saveSettings();
							// save the temp settings here.
							Main.saveSettingsFromMemoryTOFile();
							getLoaderManager().restartLoader(0, null, this);
						} else {
							SWLog.e("ContacFragment : contact_item_AlertPhone : Something went wrong");	 
						}
					}
				} catch (Exception e) {
					SWLog.e("ContacFragment : contact_item_AlertPhone : Exception->" + e.getMessage());
				}
				break;
			case R.id.contact_item_AlertSmsForMeds:
				id = (Long) v.getTag();
				SWLog.i("ContacFragment : contact_item_AlertSmsForMeds : id->" + id);
				try {
					// Uses the same toggle scheme for the medication text alert; its limit check
					// is in validateTextMedSupport.
					boolean toggleMedTextVal = (Boolean) v.getTag(v.getId())?false:true;
					boolean retVal = validateTextMedSupport(toggleMedTextVal);
					if (retVal == true) {
						int index = (int) id - 1;
						if ( index >=0 ) {
							SWLog.i("ContacFragment : contact_item_AlertSmsForMeds : toggleMedTextVal->" + toggleMedTextVal);	 
							ContactSettings[] contactSettings = Main.getCyleVelSettings().getContactSettings();
							contactSettings[index].setEnableMedSms(toggleMedTextVal);
							Main.getCyleVelSettings().saveSettings();
							// save the temp settings here.
							Main.saveSettingsFromMemoryTOFile();	
							getLoaderManager().restartLoader(0, null, this);
						} else {
							SWLog.e("ContacFragment : contact_item_AlertSmsForMeds : Something went wrong");
						}
					}
				} catch (Exception e) {
					SWLog.e("ContacFragment : contact_item_AlertSmsForMeds : Exception->" + e.getMessage());
				}
				break;
			}
		}
		catch(Exception e)
		{
			SWLog.e("ContactFragment : onClick : Exception->" + e.getMessage());
		}
	}

	/**
	 * The list id is the cursor's _id column (array index plus one), so itemIndexInList maps the
	 * row back to its ContactSettings slot.
	 */
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		SWLog.i("ContacFragment : onListItemClick : id->" + id);
		int itemIndexInList = (int)id - 1;
		try
		{
			// The name stays empty if the settings or the slot are null, so the dialog still opens
			// with an index but no name.
			String contactName="";
			CyleVelSettings cyleVelSettings = Main.getCyleVelSettings();
			if (cyleVelSettings !=null) {
				ContactSettings[] contactSettings = Main.getCyleVelSettings().getContactSettings();
				if (contactSettings != null && contactSettings[itemIndexInList]!=null) {
					contactName = contactSettings[itemIndexInList].getContactName();
				}
			}
			final ContactsNavigationDialog contactsNavigationDialog = new ContactsNavigationDialog();
			Bundle bArgs = new Bundle();
			bArgs.putInt("EDIT_INDEX", itemIndexInList);
			bArgs.putString("CONTACT_NAME", contactName);
			contactsNavigationDialog.setArguments(bArgs);
			// The navigation dialog reports through CONTACT_NAVIGATION_REQUEST, and a RESULT_OK
			// there reloads this list.
			contactsNavigationDialog.setTargetFragment(this, ContactsNavigationDialog.CONTACT_NAVIGATION_REQUEST);
			FragmentManager fragmentManager = getFragmentManager();
			contactsNavigationDialog.show(fragmentManager, null);

		}
		catch(Exception e)
		{
			SWLog.i("ContactFragment : onListItemClick : Exception->" + e.getMessage());
		}
	}


	/**
	 * Builds the whole cursor right away, then wraps it in a Loader whose onStartLoading delivers
	 * that same object. The snapshot never changes by itself; a new call here is the only way to
	 * pick up edits.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Columns match the row values added below. The type is stored as a ContactType ordinal,
		// and the three alert flags as 1 or 0; 8 is only the initial row capacity.
		final MatrixCursor cursor = new MatrixCursor(new String[] { "_id", "type",
				"name", "phone", "alertSms", "alertCall", "alertMedSms" },
				8);
		try {
			CyleVelSettings cyleVelSettings = Main.getCyleVelSettings();
			if (cyleVelSettings != null) {
				final int numberOfEnteredContacts = Main.getCyleVelSettings().getEnteredContactCount();
				ContactSettings[] contactSettings = Main.getCyleVelSettings().getContactSettings();

				final String filterContactTypeStr = filter.getText().toString();
				ContactType filterContactType = ContactType.ALL;

				// Filter text that matches none of the five type labels, case-insensitively,
				// leaves the filter at ALL.
				if(filterContactTypeStr != null) {
					if(filterContactTypeStr.equalsIgnoreCase(getString(R.string.contacts_FilterCare))) {
						filterContactType = ContactType.CARE_GIVER;
					} else if(filterContactTypeStr.equalsIgnoreCase(getString(R.string.contacts_FilterDoctor))){
						filterContactType = ContactType.DOCTOR;
					} else if(filterContactTypeStr.equalsIgnoreCase(getString(R.string.contacts_FilterFamily))){
						filterContactType = ContactType.FAMILY;
					} else if(filterContactTypeStr.equalsIgnoreCase(getString(R.string.contacts_FilterFriend))){
						filterContactType = ContactType.FRIEND;
					} else if(filterContactTypeStr.equalsIgnoreCase(getString(R.string.contacts_FilterPharmacy))){
						filterContactType = ContactType.PHARMACY;
					} else {
						filterContactType = ContactType.ALL;
					}
				}

				// Walks only the first getEnteredContactCount slots. Null slots are skipped, and a
				// failing row is caught on its own so the rest are still added.
				for ( int i = 0; i < numberOfEnteredContacts; ++i ) {
					ContactSettings contactSettings2 = contactSettings[i];
					try {
						if (contactSettings2==null) {
							continue;
						}

						// A stored type string that matches none of the labels maps to ALL for
						// this row, so such a contact appears only when no specific filter is
						// chosen.
						String contactType = contactSettings[i].getContactType();
						ContactType contactTypeData = ContactType.ALL;
						if(contactType.equalsIgnoreCase(getString(R.string.contacts_FilterFamily))){
							contactTypeData = ContactType.FAMILY;
						} else if(contactType.equalsIgnoreCase(getString(R.string.contacts_FilterDoctor))){
							contactTypeData = ContactType.DOCTOR;
						} else if(contactType.equalsIgnoreCase(getString(R.string.contacts_FilterPharmacy))){
							contactTypeData = ContactType.PHARMACY;
						} else if(contactType.equalsIgnoreCase(getString(R.string.contacts_FilterFriend))){
							contactTypeData= ContactType.FRIEND;
						} else if(contactType.equalsIgnoreCase(getString(R.string.contacts_FilterCare))){
							contactTypeData = ContactType.CARE_GIVER;
						} else {
							contactTypeData = ContactType.ALL;
						}

						// Example: with filter DOCTOR and three contacts whose types map to
						// FAMILY, DOCTOR and DOCTOR, only rows with _id 2 and 3 are added; with
						// filter ALL, all three are added.
						if (filterContactType == ContactType.ALL)  {

							String name = contactSettings[i].getContactName();
							String phone = contactSettings[i].getContactNumber();
							int alertSms = contactSettings[i].getEnableSms()?1:0;
							int alertCall = contactSettings[i].getEnableCall()?1:0;
							int alertMedSms = contactSettings[i].getEnableMedSms()?1:0;

							// _id is i+1, the value the toggle handlers and onListItemClick turn
							// back into an array index by subtracting one.
							cursor.addRow(new Object[] { i+1, contactTypeData.ordinal(),
									name, phone, alertSms, alertCall, alertMedSms });
						} else {
							if ( filterContactType == contactTypeData ) {
								String name = contactSettings[i].getContactName();
								String phone = contactSettings[i].getContactNumber();
								int alertSms = contactSettings[i].getEnableSms()?1:0;
								int alertCall = contactSettings[i].getEnableCall()?1:0;
								int alertMedSms = contactSettings[i].getEnableMedSms()?1:0;

								cursor.addRow(new Object[] { i+1, contactTypeData.ordinal(),
										name, phone, alertSms, alertCall, alertMedSms });
							}
						}
					}
					catch (Exception e) {
						SWLog.e("ContactFragment : onCreateLoader : cursor addRow : Exception->" + e.getMessage());
					}
				}
			}
		}
		catch(Exception e) {
			SWLog.e("ContactFragment : onCreateLoader : Exception->" + e.getMessage());
		}
		Loader<Cursor> loader = new Loader<Cursor>(getActivity()) {

			@Override
			protected void onStartLoading() {
				deliverResult(cursor);
			}
		};
		return loader;

	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// swapCursor installs the new snapshot without closing it, returning the previous cursor.
		listFragmentAdapter.swapCursor(data);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Drops the adapter's cursor when the loader is reset.
		listFragmentAdapter.swapCursor(null);
	}

	/**
	 * Receives results from the filter and navigation dialogs through their target-fragment
	 * request codes; other request codes are ignored.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			SWLog.i("ContactFragment : onActivityResult : resultCode->" + resultCode+", requestCode->" + requestCode);

			switch (requestCode) {

			case ContactTypeDialog.CONTACT_TYPE_REQUEST:
				if (resultCode == Activity.RESULT_OK) {
					// The type is sent as an index into ContactType.values(); the default of -1
					// means none was sent, and nothing changes.
					int typeCode = data.getIntExtra("type", -1);
					if (typeCode >= 0) {
						ContactType type = ContactType.values()[typeCode];
						// The new filter is kept only as the label text, so the restarted loader
						// must turn it back into a type by matching that label with the string
						// resources.
						filter.setText(type.getName());
						getLoaderManager().restartLoader(0, null, this);	
					}
				}
				break;
			case ContactsNavigationDialog.CONTACT_NAVIGATION_REQUEST:
			{
				if (resultCode == Activity.RESULT_OK) {
					getLoaderManager().restartLoader(0, null, this);
				}
			}
			break;
			}
		} catch (Exception e) {
			SWLog.e("ContactFragment : onActivityResult : Exception->" + e.getMessage());
		}
	}

	/**
	 * Returns whether the requested text-alert state may be applied. It counts the text alerts
	 * enabled now and adds one if the request turns one on. The contact being turned on is off at
	 * this point, so it is not counted twice.
	 */
	private Boolean validateTextSupport(boolean toggleTextVal) {
		boolean retVal = true;
		try {
			int numberOfContacts = Main.getCyleVelSettings().getEnteredContactCount();
			ContactSettings[] contactSettings = Main.getCyleVelSettings().getContactSettings();
			int textAlertCount = 0;
			for ( int i = 0; i < numberOfContacts; ++i) {
				boolean textNumberEnabled = contactSettings[i].getEnableSms();
				if(textNumberEnabled == true) {
					textAlertCount++;
				}
			}

			if(toggleTextVal == true) {
				textAlertCount++;
			}

			SWLog.i("ContacEditFragment : validateTextSupport : textAlertCount->" + textAlertCount);
			if(SubscriptionManager.getInstance().getSubscriptionType() == SubscriptionManager.SUBSCRIPTION_TYPE.SILVER_STANDARD) {
				// Under SILVER_STANDARD, a second text alert is refused. Example: one contact
				// already on plus this request gives 2 > 1, so the result is false and the dialog
				// opens with code 2022. Turning an alert off is never refused.
				if((textAlertCount > 1) && (toggleTextVal == true)){
					retVal = false;
					try {
						FragmentTransaction ft = getFragmentManager().beginTransaction();
						Fragment prev = getFragmentManager().findFragmentByTag("contact_error_dialog");
						if (prev == null) {
							ContactErrorDialog contactErrorDialog = new ContactErrorDialog();
							contactErrorDialog.setTargetFragment(this, 2022);	
							contactErrorDialog.show(ft, "contact_error_dialog");
						}
					}
					catch(Exception e) {
						SWLog.i("ContactFragment : validateTextSupport : Exception->" + e.getMessage());
					}
				}
			}
		}
		catch(Exception e) {
			// Any failure while counting or checking the subscription refuses the change, so the
			// caller leaves the setting as it was.
			retVal = false;
			SWLog.e("ContacEditFragment : validateTextSupport : Exception->" + e.getMessage());
		}
		return retVal;
	}

	/**
	 * Same counting rule as validateTextSupport, applied to the medication text flag. Under
	 * SILVER_STANDARD, enabling a second one is refused and the dialog opens with code 2020.
	 */
	private Boolean validateTextMedSupport(boolean toggleTextMedVal) {
		boolean retVal = true;
		try {
			int numberOfContacts = Main.getCyleVelSettings().getEnteredContactCount();
			ContactSettings[] contactSettings = Main.getCyleVelSettings().getContactSettings();
			int textMedAlertCount = 0;
			for (int i=0; i< numberOfContacts; ++i) {
				boolean textMedNumberEnabled = contactSettings[i].getEnableMedSms();
				if(textMedNumberEnabled == true) {
					textMedAlertCount++;
				}
			}

			if(toggleTextMedVal	== true) {
				textMedAlertCount++;
			}

			SWLog.i("ContacEditFragment : validateTextMedSupport : textMedAlertCount->" + textMedAlertCount);
			if(SubscriptionManager.getInstance().getSubscriptionType() == SubscriptionManager.SUBSCRIPTION_TYPE.SILVER_STANDARD){
				if((textMedAlertCount > 1) && (toggleTextMedVal == true)) {
					retVal = false;
					try {
						FragmentTransaction ft = getFragmentManager().beginTransaction();
						Fragment prev = getFragmentManager().findFragmentByTag("contact_error_dialog");
						if (prev == null) {
							ContactErrorDialog contactErrorDialog = new ContactErrorDialog();
							contactErrorDialog.setTargetFragment(this, 2020);	
							contactErrorDialog.show(ft, "contact_error_dialog");
						}
					}
					catch (Exception e) {
						SWLog.i("ContactFragment : validateTextMedSupport : Exception->" + e.getMessage());
					}
				}
			}
		}
		catch(Exception e) {
			retVal= false;
			SWLog.e("ContacEditFragment : validateTextMedSupport : Exception->" + e.getMessage());
		}
		return retVal;
	}

	/**
	 * Counts enabled call alerts, plus one when the request turns a call alert on. The limit
	 * depends on the subscription type.
	 */
	private Boolean validateCallSupport(boolean toggleCallVal) {
		boolean retVal = true;
		try {
			int numberOfContacts = Main.getCyleVelSettings().getEnteredContactCount();
			ContactSettings[] contactSettings = Main.getCyleVelSettings().getContactSettings();
			int callAlertCount = 0;
			for( int i = 0; i < numberOfContacts; ++i) {
				boolean callNumberEnabled = contactSettings[i].getEnableCall();
				if(callNumberEnabled == true) {
					callAlertCount++;
				}
			}

			if(toggleCallVal == true) {
				callAlertCount++;
			}

			SWLog.i("ContacEditFragment : validateCallSupport :  callAlertCount->" + callAlertCount);
			if(SubscriptionManager.getInstance().getSubscriptionType() == SubscriptionManager.SUBSCRIPTION_TYPE.SILVER_STANDARD){
				// Under SILVER_STANDARD, a second call alert is refused with code 2021. Example:
				// one on plus this request gives 2, so the result is false.
				if((callAlertCount > 1)	&& (toggleCallVal == true)) {
					retVal = false;
					try {
						FragmentTransaction ft = getFragmentManager().beginTransaction();
						Fragment prev = getFragmentManager().findFragmentByTag("contact_error_dialog");
						if (prev == null) {
							ContactErrorDialog contactErrorDialog = new ContactErrorDialog();
							contactErrorDialog.setTargetFragment(this, 2021);	
							contactErrorDialog.show(ft, "contact_error_dialog");
						}
					}
					catch (Exception e) {
						SWLog.i("ContacEditFragment : validateCallSupport : Exception1->" + e.getMessage());
					}
				}
			}
			else {
				// For any other subscription, the count alone is compared with 2. Example: two
				// call alerts on, then enabling a third gives 3 > 2, so it is refused and the
				// dialog opens with code 2023.
				if (callAlertCount > 2) {
					retVal = false;
					try {
						FragmentTransaction ft = getFragmentManager().beginTransaction();
						Fragment prev = getFragmentManager().findFragmentByTag("contact_error_dialog");
						if (prev == null) {
							ContactErrorDialog contactErrorDialog = new ContactErrorDialog();
							contactErrorDialog.setTargetFragment(this, 2023);
							contactErrorDialog.show(ft, "contact_error_dialog");
						}
					} catch(Exception e) {
						SWLog.i("ContacEditFragment : validateCallSupport : Exception2->" + e.getMessage());
					}
				}
			}

		}
		catch (Exception e) {
			retVal = false;
			SWLog.e("ContacEditFragment : validateCallSupport : Exception->" + e.getMessage());
		}
		return retVal;
	}
}
