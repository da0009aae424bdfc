package com.cylevel.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.cylevel.R;
import com.cylevel.smartwatch.Main;
import com.cylevel.smartwatch.core.SubscriptionManager;
import com.cylevel.smartwatch.core.SubscriptionManager.SUBSCRIPTION_TYPE;
import com.cylevel.smartwatch.guiengine.contact.ContacEditFragment;
import com.cylevel.smartwatch.guiengine.contact.ContactFragment;
import com.cylevel.smartwatch.guiengine.contact.ContactsNavigationDialog;
import com.cylevel.testing.AppTest;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** Area F: contacts (jobs 46-49) and the contact limits by subscription. */
public class ContactsTest extends AppTest
{
	// Positions in the type list without ALL
	private static final int FAMILY = 0, DOCTOR = 1, PHARMACY = 2;

	@Test
	public void job46_listFilterAndToggles() throws Exception
	{
		openContacts();
		addContact("Ann", "5550001", FAMILY, true, true, false);
		addContact("Bob", "5550002", DOCTOR, false, false, false);
		ListView list = list();
		assertEquals(2, list.getCount());

		click(fragment(null), R.id.contacts_Filter);
		pick(fragment("contact_filter_dialog"), R.id.contactsTypeList, 2); // the list with ALL: Doctor
		assertEquals("Doctor", text(fragment(null), R.id.contacts_Filter));
		assertEquals(1, list.getCount());
		assertEquals("Bob", text(row(list, 0), R.id.contact_item_Name));

		toggle(0, R.id.contact_item_AlertSmsForMeds);
		assertTrue(prefs().getBoolean("SHARED_PREFERENCES_CONTACT_ENABLE_MED_SMS_1", false));
		String line = sdFile().split("CONTACT=Bob,")[1].split("\n")[0];
		assertTrue(line, line.startsWith("5550002,0,0,Doctor,") && line.endsWith(",1,"));
		assertEquals(Boolean.TRUE, row(list, 0).findViewById(R.id.contact_item_AlertSmsForMeds).getTag(R.id.contact_item_AlertSmsForMeds));
	}

	@Test
	public void job47_addAndEditContact() throws Exception
	{
		openContacts();
		click(fragment(null), R.id.contacts_NewContact);
		Fragment edit = fragment(null);
		assertTrue(edit instanceof ContacEditFragment);
		// Nothing typed: the name is asked for first, and nothing is saved
		click(edit, R.id.saveContact);
		assertEquals(app().getString(R.string.error_contact_fill_contact_name), error());

		type(edit, R.id.newContactName, "Dr Who");
		type(edit, R.id.newContactPhone, "5550003");
		click(edit, R.id.saveContact);
		assertEquals(app().getString(R.string.error_contact_fill_contact_type), error());

		click(edit, R.id.newContactType);
		pick(fragment("contact_type_dialog"), R.id.contactsTypeList, DOCTOR);
		assertEquals(View.VISIBLE, edit.getView().findViewById(R.id.newContactDoctorSection).getVisibility());
		click(edit, R.id.doctorSpeciality);
		pick(fragment("contact_doctor_speciality_dialog"), android.R.id.list, 3);
		assertEquals("Cardiologist", text(edit, R.id.doctorSpeciality));
		click(edit, R.id.newContactCountry);
		pick(fragment("contact_country_dialog"), android.R.id.list, 0);
		assertEquals("Afghanistan", text(edit, R.id.newContactCountry));
		assertEquals(View.VISIBLE, edit.getView().findViewById(R.id.addressOne).getVisibility());
		assertEquals(View.GONE, edit.getView().findViewById(R.id.USAAddress).getVisibility());
		type(edit, R.id.newContactAddressOne, "1 Main Rd");
		type(edit, R.id.newContactCity, "Kabul");
		click(edit, R.id.callAlert);
		click(edit, R.id.saveContact);
		assertNull(error());

		assertTrue(fragment(null) instanceof ContactFragment);
		assertEquals(1, prefs().getInt("SHARED_PREF_ADDITIONALCONTACT_RECORDS_COUNT", 0));
		assertEquals("Cardiologist", prefs().getString("SHARED_PREFERENCES_CONTACT_DOCTOR_SPECIALTY_0", null));
		// The SD mirror is written from the prefs
		assertTrue(sdFile().contains("CONTACT=Dr Who,5550003,0,1,Doctor,Cardiologist,Afghanistan,Kabul,1 Main Rd,"));

		// Update from the list: the form comes back filled, the change lands in the same slot
		pick(fragment(null), android.R.id.list, 0);
		pickNavigation(1); // UPDATE
		edit = fragment(null);
		assertEquals("Dr Who", text(edit, R.id.newContactName));
		assertEquals("Cardiologist", text(edit, R.id.doctorSpeciality));
		type(edit, R.id.newContactName, "Dr Watson");
		click(edit, R.id.saveContact);
		assertNull(error());
		assertEquals(1, prefs().getInt("SHARED_PREF_ADDITIONALCONTACT_RECORDS_COUNT", 0));
		assertEquals("Dr Watson", prefs().getString("SHARED_PREFERENCES_CONTACT_NAME_0", null));
		assertEquals("Dr Watson", text(row(list(), 0), R.id.contact_item_Name));

		// A tab tap drops the screens stacked before it, so Back lays no contact list over HOME
		click(fragment(null), R.id.contacts_NewContact);
		activity.findViewById(R.id.homeTab).performClick();
		idle(200);
		activity.onBackPressed();
		idle(200);
		assertEquals(1, ((ViewGroup) activity.findViewById(R.id.fragmentContainer)).getChildCount());
	}

	@Test
	public void job48_deleteContact() throws Exception
	{
		openContacts();
		addContact("Ann", "5550001", FAMILY, true, true, false);
		addContact("Bob", "5550002", FAMILY, false, false, false);
		addContact("Cid", "5550003", FAMILY, false, false, false);
		pick(fragment(null), android.R.id.list, 1);
		pickNavigation(0); // DELETE
		// Cancel keeps the contact and closes the menu under the warning too
		((DialogFragment) fragment("contact_error_dialog")).getView().findViewById(R.id.warning_dialog_cancel).performClick();
		idle(200);
		assertNull(fragment("contact_error_dialog"));
		assertEquals(3, prefs().getInt("SHARED_PREF_ADDITIONALCONTACT_RECORDS_COUNT", 0));
		for(Fragment open : activity.getSupportFragmentManager().getFragments())
		{
			assertFalse(open instanceof ContactsNavigationDialog);
		}
		pick(fragment(null), android.R.id.list, 1);
		pickNavigation(0);
		// The app can go to the background while the warning is open
		InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(activity, new Bundle());
		DialogFragment warning = (DialogFragment) fragment("contact_error_dialog");
		warning.getView().findViewById(R.id.warning_dialog_ok).performClick();
		idle(200);

		assertEquals(2, prefs().getInt("SHARED_PREF_ADDITIONALCONTACT_RECORDS_COUNT", 0));
		assertEquals("Cid", prefs().getString("SHARED_PREFERENCES_CONTACT_NAME_1", null));
		assertFalse(sdFile().contains("Bob"));
		assertEquals(2, list().getCount());
		assertEquals("Cid", text(row(list(), 1), R.id.contact_item_Name));
	}

	@Test
	public void job49_pickDoctorForMed() throws Exception
	{
		openContacts();
		addContact("Ann", "5550001", FAMILY, true, true, false);
		addContact("Dr Lee", "5550002", DOCTOR, false, false, false);
		addContact("Chemist", "5550003", PHARMACY, false, false, false);
		addContact("Dr Kim", "5550004", DOCTOR, false, false, false);
		activity.findViewById(R.id.medsTab).performClick();
		idle(200);
		click(fragment(null), R.id.mymeds_add);
		Fragment med = fragment(null);
		click(med, R.id.mymeds_edit_doctor);
		DialogFragment doctors = (DialogFragment) fragment("mymeds_edit_24914");
		ListView list = (ListView) doctors.getView().findViewById(R.id.contact_dialog_list);
		assertEquals(2, list.getCount());
		assertEquals("Dr Lee", ((TextView) row(list, 0)).getText().toString());
		pick(doctors, R.id.contact_dialog_list, 1);
		assertEquals("Dr Kim", text(med, R.id.mymeds_edit_doctor));

		click(med, R.id.mymeds_edit_pharmacy);
		DialogFragment pharmacies = (DialogFragment) fragment("mymeds_edit_90414");
		list = (ListView) pharmacies.getView().findViewById(R.id.contact_dialog_list);
		assertEquals(1, list.getCount());
		// A new pharmacy from here opens the contact form with the type chosen
		pharmacies.getView().findViewById(R.id.contact_dialog_new).performClick();
		idle(200);
		assertEquals("Pharmacy", text(fragment(null), R.id.newContactType));
	}

	/** L16: SILVER allows one SMS, one call and one med-SMS contact; GOLD two call contacts (form and list toggles). The app resets the type from its prefs at each start. */
	@Test
	public void contactLimitsBySubscription() throws Exception
	{
		openContacts();
		addContact("Ann", "5550001", FAMILY, true, true, true);
		assertEquals(app().getString(R.string.error_contact_enable_only_one_call_alert), addContact("Bob", "5550002", FAMILY, false, true, false));
		assertEquals(app().getString(R.string.error_contact_enable_only_one_text_alert), addContact("Bob", "5550002", FAMILY, true, false, false));
		assertEquals(app().getString(R.string.error_contact_enable_only_one_text_med_alert), addContact("Bob", "5550002", FAMILY, false, false, true));
		assertEquals(1, prefs().getInt("SHARED_PREF_ADDITIONALCONTACT_RECORDS_COUNT", 0));
		assertNull(addContact("Bob", "5550002", FAMILY, false, false, false));

		// The row toggles under SILVER: a second one is refused, switching off is allowed
		int[] toggles = {R.id.contact_item_AlertPhone, R.id.contact_item_AlertSms, R.id.contact_item_AlertSmsForMeds};
		int[] errors = {R.string.error_contact_enable_only_one_call_alert, R.string.error_contact_enable_only_one_text_alert,
				R.string.error_contact_enable_only_one_text_med_alert};
		for(int i = 0; i < 3; i++)
		{
			toggle(1, toggles[i]);
			assertEquals(app().getString(errors[i]), error());
		}
		assertFalse(prefs().getBoolean("SHARED_PREFERENCES_CONTACT_ENABLE_CALL_1", false));
		toggle(0, R.id.contact_item_AlertPhone);
		toggle(1, R.id.contact_item_AlertPhone);
		assertNull(error());
		assertFalse(prefs().getBoolean("SHARED_PREFERENCES_CONTACT_ENABLE_CALL_0", true));
		assertTrue(prefs().getBoolean("SHARED_PREFERENCES_CONTACT_ENABLE_CALL_1", false));

		// GOLD: two call contacts and any number of SMS contacts, not a third call contact
		SubscriptionManager.getInstance().setSubscriptionType(SUBSCRIPTION_TYPE.GOLD_PREMIUM);
		toggle(0, R.id.contact_item_AlertPhone);
		toggle(1, R.id.contact_item_AlertSms);
		assertNull(error());
		assertTrue(prefs().getBoolean("SHARED_PREFERENCES_CONTACT_ENABLE_CALL_0", false));
		assertTrue(prefs().getBoolean("SHARED_PREFERENCES_CONTACT_ENABLE_SMS_1", false));
		assertEquals(app().getString(R.string.error_contact_enable_only_two_call_alert), addContact("Cid", "5550003", FAMILY, true, true, true));
		assertNull(addContact("Cid", "5550003", FAMILY, true, false, true));
		toggle(2, R.id.contact_item_AlertPhone);
		assertEquals(app().getString(R.string.error_contact_enable_only_two_call_alert), error());
		assertFalse(prefs().getBoolean("SHARED_PREFERENCES_CONTACT_ENABLE_CALL_2", true));
	}

	private void openContacts()
	{
		passFirstLaunch();
		startApp();
		activity.findViewById(R.id.contactTab).performClick();
		idle(200);
		// With no contact yet, the list asks for one
		assertEquals(app().getString(R.string.error_contact_list_empty), error());
	}

	/** Fills the new-contact form from the list and saves; the error shown, if any (the form is then left). */
	private String addContact(String name, String phone, int type, boolean sms, boolean call, boolean med)
	{
		click(fragment(null), R.id.contacts_NewContact);
		Fragment edit = fragment(null);
		type(edit, R.id.newContactName, name);
		type(edit, R.id.newContactPhone, phone);
		click(edit, R.id.newContactType);
		pick(fragment("contact_type_dialog"), R.id.contactsTypeList, type);
		int[] switches = {R.id.textAlert, R.id.callAlert, R.id.textMedAlert};
		boolean[] on = {sms, call, med};
		for(int i = 0; i < 3; i++)
		{
			if(on[i])
			{
				click(edit, switches[i]);
			}
		}
		click(edit, R.id.saveContact);
		String error = error();
		if(error != null)
		{
			activity.onBackPressed();
			idle(100);
		}
		return error;
	}

	/** The message of the contact error dialog showing, which is then closed with its OK; null if none. */
	private String error()
	{
		DialogFragment dialog = (DialogFragment) fragment("contact_error_dialog");
		if(dialog == null)
		{
			return null;
		}
		String message = text(dialog, R.id.error_dialog_message);
		dialog.getView().findViewById(R.id.erorr_dialog_ok).performClick();
		idle(100);
		return message;
	}

	private void pickNavigation(int position)
	{
		for(Fragment f : activity.getSupportFragmentManager().getFragments())
		{
			if(f instanceof ContactsNavigationDialog)
			{
				pick(f, R.id.contacts_navigation_list, position);
				return;
			}
		}
		throw new AssertionError("no ContactsNavigationDialog");
	}

	private void toggle(int position, int id)
	{
		row(list(), position).findViewById(id).performClick();
		idle(100);
	}

	private ListView list()
	{
		return ((ContactFragment) fragment(null)).getListView();
	}

	private static View row(ListView list, int position)
	{
		return list.getAdapter().getView(position, null, list);
	}

	private static SharedPreferences prefs()
	{
		return Main.getSharedPreferences();
	}

	private static String sdFile() throws Exception
	{
		return new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), ".swL/.settings.txt").toPath()));
	}
}
