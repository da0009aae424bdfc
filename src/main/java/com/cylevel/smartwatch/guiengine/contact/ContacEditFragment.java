/*
 * Presents a form for adding a new contact or editing one slot of the shared ContactSettings array
 * held by Main's settings object. onCreateView binds the widgets, fills them from the arguments
 * bundle and loads the phone's address book into two autocomplete fields. The type, speciality and
 * country buttons open tagged picker dialogs, and their choices come back through
 * onActivityResult. On save, onClick copies the address fields between the two address layouts and
 * runs validateFields and then validateCallAndTextSupport. It then writes the form into an array
 * slot and persists the settings. isEdit and editContactIndex are set while the view is created
 * and steer the title, the slot written and the alert counting.
 */
package com.cylevel.smartwatch.guiengine.contact;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.Switch;
import android.widget.TextView;

import com.cylevel.R;
import com.cylevel.smartwatch.Main;
import com.cylevel.smartwatch.core.ContactSettings;
import com.cylevel.smartwatch.core.CyleVelSettings;
import com.cylevel.smartwatch.core.SubscriptionManager;
import com.cylevel.smartwatch.guiengine.utils.ActionBarHelper;
import com.cylevel.smartwatch.guiengine.utils.FontUtils;
import com.cylevel.utilities.SWLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own click listener for the contact type, save, country and speciality buttons.
 * onClick tells them apart by view id.
 */
public class ContacEditFragment extends Fragment implements View.OnClickListener{

    /**
     * Alert switches. Their checked states are stored per contact and counted against the
     * subscription limits in validateCallAndTextSupport.
     */
    private Switch textAlertSwitch;
    private Switch textMedAlertSwitch;
    private Switch callAlertSwitch;
    private Button saveContactBtn;
    private Button contactTypeBtn;
    /**
     * Doctor-only section, shown only while the contact type is doctor.
     */
    private LinearLayout doctorInformation;
    /**
     * The name and number fields share one adapter, so picking a row from either one fills both
     * fields.
     */
    private AutoCompleteTextView contactNameEditText;
    private AutoCompleteTextView contactNumberEditText;
    private EditText contactCityEditText;
    private EditText contactAddressOneEditText;
    private EditText contactAddressTwoEditText;
    private EditText contactZipCodeEditText;
    /**
     * The state field and address line two both map to address2 of the stored contact. The save
     * step copies one into the other.
     */
    private EditText contactStateEditText;
    /**
     * Paired with address line one: both map to address1, and the save step copies whichever one
     * the country label selects into the other.
     */
    private EditText contactUSAAddressEditText;

    /**
     * Snapshot of the settings array read once in onCreateView. It is used only to prefill an
     * edited contact; saving fetches the array again from Main.
     */
    private ContactSettings[] contactSettings = null;

    /**
     * True when the arguments carry EDIT_INDEX. Decides the action bar title, the slot that is
     * written and whether the entered-contact count grows.
     */
    boolean isEdit;

    /**
     * Slot being edited. It stays -1 for a new contact, so it never matches a loop index in
     * validateCallAndTextSupport.
     */
    private int editContactIndex = -1;

    private CyleVelSettings cyleVelSettings = null;
    /**
     * Rows backing the autocomplete adapter, each a map with the keys Name, Phone and Type.
     * PopulateContactList refills it.
     */
    private ArrayList<Map<String, String>> contactArrayList = null;
    private SimpleAdapter m_u_adapter = null;
    /**
     * Context taken from the inflated layout, used to build the adapter and to reach the content
     * resolver.
     */
    private Context context = null;

    /**
     * Index into the countries_array resource. New contacts default to this entry, and
     * selectCountry shows the state and USA address rows only for this index.
     */
    public static final int USA_ID = 224;
    Button country;
    private TextView zipCodeLabel;

    /**
     * Shows the chosen doctors_array entry. Its text is stored only when the contact type is
     * doctor.
     */
    Button doctorSpeciality;

    /**
     * Root view kept so selectCountry can look up the address sections after creation.
     */
    private View layout;

    @Override
    public void onResume(){
        super.onResume();
        // The host activity must be an ActionBarActivity for this cast to succeed.
        ActionBarActivity actBar = ((ActionBarActivity)getActivity());
        android.support.v7.app.ActionBar mActionBar = actBar.getSupportActionBar();
        ActionBarHelper.updateActionBar(R.drawable.contacts_icon,
                isEdit ? R.string.updateContactTitle : R.string.newContactTtl, false, mActionBar);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        layout = inflater.inflate(R.layout.new_contact, container, false);
        try
        {
            // Hands this fragment's manager to Main's static setter before any other setup.
            Main.setCurrentFragmentManager(getFragmentManager());
            context = layout.getContext();

            // If Main has no settings yet, contactSettings stays null.
            cyleVelSettings = Main.getCyleVelSettings();
            if(cyleVelSettings != null)
                contactSettings = cyleVelSettings.getContactSettings();

            contactTypeBtn = (Button) layout.findViewById(R.id.newContactType);
            saveContactBtn = (Button) layout.findViewById(R.id.saveContact);
            doctorInformation = (LinearLayout) layout.findViewById(R.id.newContactDoctorSection);
            zipCodeLabel = (TextView) layout.findViewById(R.id.zipCodeLabel);

            contactNameEditText = (AutoCompleteTextView) layout.findViewById(R.id.newContactName);
            contactNumberEditText = (AutoCompleteTextView) layout.findViewById(R.id.newContactPhone);

            contactCityEditText = (EditText) layout.findViewById(R.id.newContactCity);
            contactStateEditText = (EditText) layout.findViewById(R.id.newContactState);
            contactUSAAddressEditText = (EditText) layout.findViewById(R.id.newContactUSAAddress);
            contactAddressOneEditText = (EditText) layout.findViewById(R.id.newContactAddressOne);
            contactAddressTwoEditText = (EditText) layout.findViewById(R.id.newContactAddressTwo);
            contactZipCodeEditText = (EditText) layout.findViewById(R.id.newContactZipCode);

            textAlertSwitch = (Switch) layout.findViewById(R.id.textAlert);
            callAlertSwitch = (Switch) layout.findViewById(R.id.callAlert);
            textMedAlertSwitch = (Switch) layout.findViewById(R.id.textMedAlert);

            contactTypeBtn.setOnClickListener(this);
            saveContactBtn.setOnClickListener(this);

            country = (Button) layout.findViewById(R.id.newContactCountry);
            doctorSpeciality = (Button) layout.findViewById(R.id.doctorSpeciality);


            // REQUEST_TYPE only presets the label of the type button. One fixed code selects the
            // doctor label, another selects the pharmacy label, and any other value keeps the
            // layout's default text.
            Bundle passedInBundleFilter = getArguments();
            if(passedInBundleFilter != null && passedInBundleFilter.containsKey("REQUEST_TYPE")){
                int requestType = passedInBundleFilter.getInt("REQUEST_TYPE");

                if(requestType == 24914){
                    contactTypeBtn.setText(R.string.contacts_FilterDoctor);
                }
                else if(requestType == 90414){
                    contactTypeBtn.setText(R.string.contacts_FilterPharmacy);
                }
            }

            // EDIT_INDEX switches the form into edit mode. This block runs after the REQUEST_TYPE
            // block, so a stored contact type replaces any preset label.
            if(passedInBundleFilter != null && passedInBundleFilter.containsKey("EDIT_INDEX"))
            {
                isEdit = true;
                editContactIndex = passedInBundleFilter.getInt("EDIT_INDEX");

                // An empty slot leaves the fields at their layout defaults, but the form still
                // counts as an edit of that index.
                if(contactSettings[editContactIndex] != null)
                {
                    contactNameEditText.setText(contactSettings[editContactIndex].getContactName());
                    contactNumberEditText.setText(contactSettings[editContactIndex].getContactNumber());
                    contactCityEditText.setText(contactSettings[editContactIndex].getContactCity());

                    // Fill both the USA and the international address fields
                    contactUSAAddressEditText.setText(contactSettings[editContactIndex].getContactAddress1());
                    contactAddressOneEditText.setText(contactSettings[editContactIndex].getContactAddress1());
                    // address2 fills both the state field and address line two, mirroring the way
                    // the save step stores whichever pair the country label selects.
                    contactStateEditText.setText(contactSettings[editContactIndex].getContactAddress2());
                    contactAddressTwoEditText.setText(contactSettings[editContactIndex].getContactAddress2());

                    contactZipCodeEditText.setText(contactSettings[editContactIndex].getContactZipCode());

                    // The three alert switches reflect the stored call, SMS and medication SMS
                    // flags.
                    callAlertSwitch.setChecked(contactSettings[editContactIndex].getEnableCall());
                    textAlertSwitch.setChecked(contactSettings[editContactIndex].getEnableSms());
                    textMedAlertSwitch.setChecked(contactSettings[editContactIndex].getEnableMedSms());

                    SWLog.i("ContacEditFragment : onCreateView : country.setText->"+contactSettings[editContactIndex].getContactCountry());
                    // Only the button text is set here. The visibility of the state and address
                    // rows changes only in selectCountry.
                    country.setText(contactSettings[editContactIndex].getContactCountry());
                    contactTypeBtn.setText(contactSettings[editContactIndex].getContactType());

                    doctorSpeciality.setText(contactSettings[editContactIndex].getDoctorSpecialty());
                    // The doctor section follows the stored type, compared case-insensitively with
                    // the doctor filter string.
                    if(contactTypeBtn.getText().toString().equalsIgnoreCase(getString(R.string.contacts_FilterDoctor)))
                    {
                        doctorInformation.setVisibility(View.VISIBLE);
                    } else {
                        doctorInformation.setVisibility(View.GONE);
                    }
                }
            } else {
                // New contact: the country defaults to the entry at USA_ID and the speciality to
                // the first doctors_array entry.
                isEdit = false;
                country.setText(country.getResources().getStringArray(R.array.countries_array)[USA_ID]);
                doctorSpeciality.setText(doctorSpeciality.getResources().getStringArray(R.array.doctors_array)[0]);
            }

            // The country and speciality listeners are attached after the prefill. The type and
            // save buttons were wired earlier.
            country.setOnClickListener(this);
            doctorSpeciality.setOnClickListener(this);

            // One adapter serves both autocomplete fields. The key and view-id arrays map Name,
            // Phone and Type onto the three text views of the contact_intellisense row.
            contactArrayList = new ArrayList<Map<String, String>>();
            m_u_adapter = new SimpleAdapter(context, contactArrayList, R.layout.contact_intellisense,
                    new String[] { "Name", "Phone", "Type" }, new int[] { R.id.contactIntellisenseName, R.id.contactIntellisenseNumber, R.id.contactIntellisenseType });
            contactNameEditText.setAdapter(m_u_adapter);
            contactNumberEditText.setAdapter(m_u_adapter);

            // Loads the address book right away, adding rows to the same list object the adapter
            // was given.
            PopulateContactList();


            // Picking a suggestion fills both fields. The phone is stripped to digits, so +1 (555)
            // 010-2000 becomes 15550102000.
            contactNameEditText.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    try {
                        Map<String, String> map = (Map<String, String>) parent.getItemAtPosition(position);
                        if(map != null)
                        {
                            String sName = map.get("Name");
                            String sPhone = map.get("Phone");

                            contactNameEditText.setText(sName);
                            contactNumberEditText.setText(sPhone.replaceAll("[^0-9]", ""));
                        } else {
                            SWLog.i("ContacEditFragment : onCreateView : contactNameEditText : onItemClick : map is null");
                        }
                    }
                    catch(Exception e) {
                        SWLog.e("ContacEditFragment : onCreateView : contactNameEditText : onItemClick : Exception->"+e.getMessage());
                    }
                }
            });

            // Same handling as the name field, so either field can drive the selection.
            contactNumberEditText.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    try {
                        Map<String, String> map = (Map<String, String>) parent.getItemAtPosition(position);
                        if(map != null)
                        {
                            String sName = map.get("Name");
                            String sPhone = map.get("Phone");

                            contactNameEditText.setText(sName);
                            contactNumberEditText.setText(sPhone.replaceAll("[^0-9]", ""));
                        } else {
                            SWLog.i("ContacEditFragment : onCreateView : contactNumberEditText : onItemClick : map is null");
                        }
                    }
                    catch(Exception e) {
                        SWLog.e("ContacEditFragment : onCreateView : contactNumberEditText : onItemClick : Exception->"+e.getMessage());
                    }
                }
            });

            // Applies the font helper across the whole inflated view tree.
            FontUtils.setRobotoFont(getActivity(), layout);
        }
        catch(Exception e) {
            SWLog.e("ContacEditFragment : onCreateView : Exception->"+e.getMessage());
        }

        return layout;
    }

    /**
     * Rebuilds the suggestion list from the device contacts. It runs one query over all contacts,
     * then, for each contact with HAS_PHONE_NUMBER above zero, a second query over that contact's
     * phone rows, adding one map per number. A contact with two numbers therefore yields two
     * suggestions with the same name. Failures are logged, and rows added before the failure stay
     * in the list.
     */
    public void PopulateContactList()
    {
        try
        {
            // Clearing first keeps repeated calls from duplicating rows.
            contactArrayList.clear();

            ContentResolver cr = context.getContentResolver();
            Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
            try {

            while (cur.moveToNext()) {
                String name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
                String val = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));

                // HAS_PHONE_NUMBER is read as a string; parseInt turns "1" into 1, so only
                // contacts flagged as having a number get the phone query.
                if (Integer.parseInt(val) > 0)
                {
                    // Phone rows are filtered by CONTACT_ID bound to this contact's _ID, so each
                    // inner cursor holds only that contact's numbers. The inner finally closes the
                    // cursor after every contact.
                    Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[] { id }, null);
                    try {

                    while (pCur.moveToNext()) {

                        // data1 holds the number, data2 its phone type code
                        String phno = pCur.getString(pCur.getColumnIndex("data1"));
                        String key = pCur.getString(pCur.getColumnIndex("data2"));

                        Map<String, String> NamePhoneType = new HashMap<String, String>();

                        NamePhoneType.put("Name", name);
                        NamePhoneType.put("Phone", phno);

                        // Type code 1 maps to Home, 2 to Mobile and 3 to Work. Any other code,
                        // such as 7, is shown as Other.
                        if (key.equals("3"))
                            NamePhoneType.put("Type", "Work");
                        else
                            if (key.equals("1"))
                                NamePhoneType.put("Type", "Home");
                            else
                                if (key.equals("2"))
                                    NamePhoneType.put("Type", "Mobile");
                                else
                                    NamePhoneType.put("Type", "Other");

                        contactArrayList.add(NamePhoneType);
                    }
                    } finally { pCur.close(); }
                }
            }
            } finally {
                // The outer contacts cursor is closed here once its rows are read.
                cur.close();
            }
        }
        catch(Exception e)
        {
            SWLog.e("ContacEditFragment : PopulateContactList : Exception->"+e.getMessage());
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.newContactType:

                try
                {
                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    Fragment prev = getFragmentManager().findFragmentByTag("contact_type_dialog");
                    if (prev == null) {
                        ContactTypeDialog contactTypeFragment = new ContactTypeDialog();
                        List<ContactType> contactTypeLst = ContactType.getListWithOutAll();
                        contactTypeFragment.setList(contactTypeLst);
                        // The request code routes the dialog's answer to the CONTACT_TYPE_REQUEST
                        // case of onActivityResult.
                        contactTypeFragment.setTargetFragment(this, ContactTypeDialog.CONTACT_TYPE_REQUEST);

                        contactTypeFragment.show(ft, "contact_type_dialog");
                    }
                }
                catch(Exception e)
                {
                    SWLog.i("ContacEditFragment : onClick : newContactType : Exception->"+e.getMessage());
                }

                break;
            case R.id.doctorSpeciality:

                try{

                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    Fragment prev = getFragmentManager().findFragmentByTag("contact_doctor_speciality_dialog");
                    if (prev == null) {
                        DoctorDialog speciality = new DoctorDialog();
                        // The result arrives in the DOCTOR_REQUEST case, which reads the chosen
                        // index from the doctor extra.
                        speciality.setTargetFragment(this, DoctorDialog.DOCTOR_REQUEST);
                        speciality.show(ft, "contact_doctor_speciality_dialog");
                    }

                }catch(Exception e){
                    SWLog.e("ContacEditFragment : onClick : doctorSpeciality : Exception->"+e.getMessage());
                }
                break;
            case R.id.newContactCountry :

                try{

                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    Fragment prev = getFragmentManager().findFragmentByTag("contact_country_dialog");
                    if (prev == null) {
                        CountryDialog countryDialog = new CountryDialog();
                        // The result arrives in the COUNTRY_REQUEST case, which passes the index
                        // to selectCountry.
                        countryDialog.setTargetFragment(this, CountryDialog.COUNTRY_REQUEST);
                        countryDialog.show(ft, "contact_country_dialog");
                    }

                }catch(Exception e){
                    SWLog.i("ContacEditFragment : onClick : newContactCountry : Exception->"+e.getMessage());
                }

                break;
            case R.id.saveContact:

                try
                {
                    // Keep the USA and international address fields in sync
                    if(country.getText().toString().equalsIgnoreCase("United States"))
                    {
                        // With the label United States, the visible USA pair is the source: the
                        // USA address becomes line one and the state becomes line two.
                        contactAddressOneEditText.setText(contactUSAAddressEditText.getText());
                        contactAddressTwoEditText.setText(contactStateEditText.getText());
                    } else {
                        // Any other country copies the international lines back into the USA pair,
                        // so both pairs hold the same text before saving.
                        contactUSAAddressEditText.setText(contactAddressOneEditText.getText());
                        contactStateEditText.setText(contactAddressTwoEditText.getText());
                    }

                    // Short-circuit order: the alert-limit check and its dialog run only after all
                    // required fields pass.
                    if(validateFields() && validateCallAndTextSupport())
                    {
                        // An edit writes back to its own slot, and a new contact goes to the next
                        // free slot. For example, with 3 contacts entered it lands at index 3.
                        int iIndex = (isEdit) ? editContactIndex : Main.getCyleVelSettings().getEnteredContactCount();

                        // When the index is at or past MAX_CONTACT_NUMBERS nothing is written, and
                        // the screen still closes below.
                        if (iIndex < Main.MAX_CONTACT_NUMBERS)
                        {
                            // Writes go to the array fetched from Main now, not to the snapshot
                            // taken in onCreateView.
                            ContactSettings[] saveContactSettings = Main.getCyleVelSettings().getContactSettings();

                            // A slot at or past the entered count may still be null, and it gets a
                            // fresh ContactSettings.
                            if (saveContactSettings[iIndex] == null) {
                                saveContactSettings[iIndex] = new ContactSettings();
                            }

                            saveContactSettings[iIndex].setContactName(contactNameEditText.getText().toString());
                            saveContactSettings[iIndex].setContactNumber(contactNumberEditText.getText().toString());
                            saveContactSettings[iIndex].setContactType(contactTypeBtn.getText().toString());
                            // The speciality is written only for doctor contacts. For other types
                            // the slot keeps any speciality it held before.
                            if (contactTypeBtn.getText().toString().equalsIgnoreCase(getString(R.string.contacts_FilterDoctor))) {
                                CharSequence ch = doctorSpeciality.getText();
                                if(ch != null){
                                    saveContactSettings[iIndex].setDoctorSpecialty(ch.toString());
                                }
                            }
                            saveContactSettings[iIndex].setContactCountry(country.getText().toString());
                            saveContactSettings[iIndex].setContactAddress1(contactAddressOneEditText.getText().toString());
                            saveContactSettings[iIndex].setContactAddress2(contactAddressTwoEditText.getText().toString());
                            saveContactSettings[iIndex].setContactCity(contactCityEditText.getText().toString());
                            saveContactSettings[iIndex].setContactZipCode(contactZipCodeEditText.getText().toString());

                            saveContactSettings[iIndex].setEnableCall(callAlertSwitch.isChecked());
                            saveContactSettings[iIndex].setEnableSms(textAlertSwitch.isChecked());
                            saveContactSettings[iIndex].setEnableMedSms(textMedAlertSwitch.isChecked());

                            // Only new contacts grow the count: with iIndex 3 the count becomes 4,
                            // which keeps entries packed from index 0.
                            if (!isEdit) {
                                Main.getCyleVelSettings().setEnteredContactCount(iIndex + 1);
                            }

                            // Saves the settings object first, then has Main write the in-memory
                            // settings to file.
                            Main.getCyleVelSettings().saveSettings();
                            Main.saveSettingsFromMemoryTOFile();
                        }

                        // Closes the form through the activity's back handling once both checks
                        // pass.
                        getActivity().onBackPressed();
                    }
                }
                catch(Exception e) {
                    SWLog.e("ContacEditFragment : onClick : saveContact : Exception->"+e.getMessage());
                }

                break;
            default:
                break;
        }

    }

    private Boolean validateFields()
    {
        try
        {
            String tempStr;

            tempStr = contactNameEditText.getText().toString();
            // A null value and a blank value both lead to the same CONTACT_FILL_CONTACT_NAME
            // dialog.
            if(tempStr == null) {
                try{
                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    // If a dialog with this tag is already showing, no second one is added, but
                    // false is still returned.
                    Fragment prev = getFragmentManager().findFragmentByTag("contact_error_dialog");
                    if (prev == null) {
                        ContactErrorDialog errorDialog = new ContactErrorDialog();
                        errorDialog.setTargetFragment(this, ContactErrorDialog.CONTACT_FILL_CONTACT_NAME);
                        errorDialog.show(ft, "contact_error_dialog");
                    }
                }catch(Exception e){
                    SWLog.i("ContacEditFragment : validateFields : Exception->"+e.getMessage());
                }
                return false;
            }
            else if(tempStr.replace(" ","").equals("")) {
                try{
                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    Fragment prev = getFragmentManager().findFragmentByTag("contact_error_dialog");
                    if (prev == null) {
                        ContactErrorDialog errorDialog = new ContactErrorDialog();
                        errorDialog.setTargetFragment(this, ContactErrorDialog.CONTACT_FILL_CONTACT_NAME);
                        errorDialog.show(ft, "contact_error_dialog");
                    }
                }catch(Exception e){
                    SWLog.i("ContacEditFragment : validateFields : Exception->"+e.getMessage());
                }
                return false;
            }

            // The number check uses the same pattern with CONTACT_FILL_CONTACT_NUMBER. It tests
            // only for emptiness, not digits or length.
            tempStr = contactNumberEditText.getText().toString();
            if(tempStr == null) {
                try{
                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    Fragment prev = getFragmentManager().findFragmentByTag("contact_error_dialog");
                    if (prev == null) {
                        ContactErrorDialog errorDialog = new ContactErrorDialog();
                        errorDialog.setTargetFragment(this, ContactErrorDialog.CONTACT_FILL_CONTACT_NUMBER);
                        errorDialog.show(ft, "contact_error_dialog");
                    }
                }catch(Exception e){
                    SWLog.i("ContacEditFragment : validateFields : Exception->"+e.getMessage());
                }
                return false;
            }
            else if(tempStr.replace(" ","").equals("")) {
                try{
                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    Fragment prev = getFragmentManager().findFragmentByTag("contact_error_dialog");
                    if (prev == null) {
                        ContactErrorDialog errorDialog = new ContactErrorDialog();
                        errorDialog.setTargetFragment(this, ContactErrorDialog.CONTACT_FILL_CONTACT_NUMBER);
                        errorDialog.show(ft, "contact_error_dialog");
                    }
                }catch(Exception e){
                    SWLog.i("ContacEditFragment : validateFields : Exception->"+e.getMessage());
                }
                return false;
            }

            // The type button's text is checked like a field, so an empty label blocks saving.
            tempStr = contactTypeBtn.getText().toString();
            if(tempStr == null) {
                try{
                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    Fragment prev = getFragmentManager().findFragmentByTag("contact_error_dialog");
                    if (prev == null) {
                        ContactErrorDialog errorDialog = new ContactErrorDialog();
                        errorDialog.setTargetFragment(this, ContactErrorDialog.CONTACT_FILL_CONTACT_TYPE);
                        errorDialog.show(ft, "contact_error_dialog");
                    }
                }catch(Exception e){
                    SWLog.i("ContacEditFragment : validateFields : Exception->"+e.getMessage());
                }
                return false;
            }
            else if(tempStr.replace(" ","").equals("")) {
                try{
                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    Fragment prev = getFragmentManager().findFragmentByTag("contact_error_dialog");
                    if (prev == null) {
                        ContactErrorDialog errorDialog = new ContactErrorDialog();
                        errorDialog.setTargetFragment(this, ContactErrorDialog.CONTACT_FILL_CONTACT_TYPE);
                        errorDialog.show(ft, "contact_error_dialog");
                    }
                }catch(Exception e){
                    SWLog.i("ContacEditFragment : validateFields : Exception->"+e.getMessage());
                }
                return false;
            }

            // Country is the last required value. City, zip code and the address lines are never
            // checked.
            tempStr = country.getText().toString();
            if(tempStr == null) {
                try{
                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    Fragment prev = getFragmentManager().findFragmentByTag("contact_error_dialog");
                    if (prev == null) {
                        ContactErrorDialog errorDialog = new ContactErrorDialog();
                        errorDialog.setTargetFragment(this, ContactErrorDialog.CONTACT_FILL_CONTACT_COUNTRY);
                        errorDialog.show(ft, "contact_error_dialog");
                    }
                }catch(Exception e){
                    SWLog.i("ContacEditFragment : validateFields : Exception->"+e.getMessage());
                }
                return false;
            }
            else if(tempStr.replace(" ","").equals("")) {
                try{
                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    Fragment prev = getFragmentManager().findFragmentByTag("contact_error_dialog");
                    if (prev == null) {
                        ContactErrorDialog errorDialog = new ContactErrorDialog();
                        errorDialog.setTargetFragment(this, ContactErrorDialog.CONTACT_FILL_CONTACT_COUNTRY);
                        errorDialog.show(ft, "contact_error_dialog");
                    }
                }catch(Exception e){
                    SWLog.i("ContacEditFragment : validateFields : Exception->"+e.getMessage());
                }
                return false;
            }
        }
        catch(Exception e)
        {
            SWLog.e("ContacEditFragment : validateFields : Exception->"+e.getMessage());
            return false;
        }

        // Reached only when all four values are non-blank.
        return true;
    }

    private Boolean validateCallAndTextSupport()
    {
        try
        {
            int callAlertCount = 0;
            int textAlertCount = 0;
            int textMedAlertCount = 0;

            int enteredContactCnt = Main.getCyleVelSettings().getEnteredContactCount();

            ContactSettings[] contactSettingsCopy = Main.getCyleVelSettings().getContactSettings();
            // Reads only the slots below the entered count, and every one of them must be non-null
            // for the getters below.
            for (int i = 0; i < enteredContactCnt; i++)
            {
                // The contact being edited is counted from the switches below
                if (isEdit && (i == editContactIndex))
                    continue;

                if (contactSettingsCopy[i].getEnableCall())
                    callAlertCount++;

                if (contactSettingsCopy[i].getEnableSms())
                    textAlertCount++;

                if (contactSettingsCopy[i].getEnableMedSms())
                    textMedAlertCount++;
            }

            // Each checked switch adds one. For example, two stored call alerts with this switch
            // on gives 3.
            if (callAlertSwitch.isChecked())
                ++callAlertCount;

            if (textAlertSwitch.isChecked())
                ++textAlertCount;

            if (textMedAlertSwitch.isChecked())
                ++textMedAlertCount;

            SWLog.i("ContacEditFragment : validateCallAndTextSupport :  callAlertCount->"+callAlertCount+", textAlertCount->"+textAlertCount+", textMedAlertCount->"+textMedAlertCount);

            SubscriptionManager.SUBSCRIPTION_TYPE subscriptionType = SubscriptionManager.getInstance().getSubscriptionType();
            if (subscriptionType == SubscriptionManager.SUBSCRIPTION_TYPE.SILVER_STANDARD)
            {
                // Under silver, if another contact already has call alerts and this switch is on,
                // the count of 2 fails.
                if(callAlertCount > 1)
                {
                    try{
                        FragmentTransaction ft = getFragmentManager().beginTransaction();
                        Fragment prev = getFragmentManager().findFragmentByTag("contact_error_dialog");
                        if (prev == null) {
                            ContactErrorDialog errorDialog = new ContactErrorDialog();
                            // Each limit passes its own request code to the error dialog, the same
                            // way validateFields passes named codes.
                            errorDialog.setTargetFragment(this, 2021);
                            errorDialog.show(ft, "contact_error_dialog");
                        }
                    }catch(Exception e){
                        SWLog.i("ContacEditFragment : validateCallAndTextSupport : Exception1->"+e.getMessage());
                    }
                    return false;
                }
                else if(textAlertCount > 1)
                {
                    try{
                        FragmentTransaction ft = getFragmentManager().beginTransaction();
                        Fragment prev = getFragmentManager().findFragmentByTag("contact_error_dialog");
                        if (prev == null) {
                            ContactErrorDialog errorDialog = new ContactErrorDialog();
                            errorDialog.setTargetFragment(this, 2022);
                            errorDialog.show(ft, "contact_error_dialog");
                        }
                    }catch(Exception e){
                        SWLog.i("ContacEditFragment : validateCallAndTextSupport : Exception2->"+e.getMessage());
                    }
                    return false;
                }
                else if(textMedAlertCount > 1)
                {
                    try{
                        FragmentTransaction ft = getFragmentManager().beginTransaction();
                        Fragment prev = getFragmentManager().findFragmentByTag("contact_error_dialog");
                        if (prev == null) {
                            ContactErrorDialog errorDialog = new ContactErrorDialog();
                            errorDialog.setTargetFragment(this, 2020);
                            errorDialog.show(ft, "contact_error_dialog");
                        }
                    }catch(Exception e){
                        SWLog.i("ContacEditFragment : validateCallAndTextSupport : Exception3->"+e.getMessage());
                    }
                    return false;
                }
            }
            else if (subscriptionType == SubscriptionManager.SUBSCRIPTION_TYPE.GOLD_PREMIUM)
            {
                // Under gold premium, up to two contacts may have call alerts, and a third fails.
                if(callAlertCount > 2)
                {
                    try{
                        FragmentTransaction ft = getFragmentManager().beginTransaction();
                        Fragment prev = getFragmentManager().findFragmentByTag("contact_error_dialog");
                        if (prev == null) {
                            ContactErrorDialog errorDialog = new ContactErrorDialog();
                            errorDialog.setTargetFragment(this, 2023);
                            errorDialog.show(ft, "contact_error_dialog");
                        }
                    }catch(Exception e){
                        SWLog.i("ContacEditFragment : validateCallAndTextSupport : Exception3->"+e.getMessage());
                    }
                    return false;
                }
            }
        }
        catch(Exception e)
        {
            SWLog.e("ContacEditFragment : validateCallAndTextSupport : Exception->"+e.getMessage());
            return false;
        }

        return true;
    }

    @Override
    public void onActivityResult(int aRequestCode, int aResultCode, Intent aData) {

        super.onActivityResult(aRequestCode, aResultCode, aData);
        switch (aRequestCode) {
            case ContactTypeDialog.CONTACT_TYPE_REQUEST:
                try{
                    if (aResultCode == Activity.RESULT_OK) {

                        int intValue = aData.getIntExtra("type", -1);

                        if (intValue >= 0) {
                            // The returned int is used as an ordinal of ContactType, and the
                            // button shows that constant's name.
                            ContactType cType = ContactType.values()[intValue];

                            contactTypeBtn.setText(cType.getName());

                            if (cType == ContactType.DOCTOR) {
                                doctorInformation.setVisibility(View.VISIBLE);
                            } else {
                                // Hides the doctor section when another type is chosen. The
                                // speciality text stays in its button.
                                if(doctorInformation.getVisibility() == View.VISIBLE){
                                    doctorInformation.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                }catch(Exception ex){
                    SWLog.e("ContacEditFragment : onActivityResult : Exception->"+ex.getMessage());
                }
                break;
            case DoctorDialog.DOCTOR_REQUEST:
                try{
                    if (aResultCode == Activity.RESULT_OK) {

                        int intValue = aData.getIntExtra("doctor", -1);

                        if (intValue >= 0) {
                            // The index points into doctors_array, the same resource that supplies
                            // the default speciality.
                            doctorSpeciality.setText(doctorSpeciality.getResources().getStringArray(R.array.doctors_array)[intValue]);
                        }
                    }
                }catch(Exception ex){
                    SWLog.e("ContacEditFragment : onActivityResult : Exception->"+ex.getMessage());
                }

                break;
            case CountryDialog.COUNTRY_REQUEST:
                try{
                    if (aResultCode == Activity.RESULT_OK) {

                        int intValue = aData.getIntExtra("country", -1);

                        if (intValue >= 0) {
                            // Both the layout switch and the button text are left to
                            // selectCountry.
                            selectCountry(intValue);
                        }
                    }
                }
                catch(Exception ex){
                    SWLog.e("ContacEditFragment : onActivityResult : Exception->"+ex.getMessage());
                }

                break;
            default:
                break;
        }
    }


    /**
     * Switches the address layout by index. USA_ID shows the state and USA address rows with the
     * zip code label; any other index shows address lines one and two with the postal code label.
     * The button then shows the country name at that index. The save step decides by comparing the
     * label with United States, so both paths rely on the entry at USA_ID reading that text.
     */
    private void selectCountry(int countryIndex) {
        try
        {
            if (countryIndex == (USA_ID)) {
                layout.findViewById(R.id.newContactStateLayout).setVisibility(View.VISIBLE);
                layout.findViewById(R.id.USAAddress).setVisibility(View.VISIBLE);
                layout.findViewById(R.id.addressOne).setVisibility(View.GONE);
                layout.findViewById(R.id.addressTwo).setVisibility(View.GONE);
                zipCodeLabel.setText(R.string.contactZipCode);
            } else {
                layout.findViewById(R.id.newContactStateLayout).setVisibility(View.GONE);
                layout.findViewById(R.id.USAAddress).setVisibility(View.GONE);
                layout.findViewById(R.id.addressOne).setVisibility(View.VISIBLE);
                layout.findViewById(R.id.addressTwo).setVisibility(View.VISIBLE);
                zipCodeLabel.setText(R.string.contactPostalCode);
            }

            // An index outside countries_array throws here after the visibility change has already
            // been made, and the exception is logged.
            country.setText(country.getResources().getStringArray(R.array.countries_array)[countryIndex]);
        }
        catch(Exception e) {
            SWLog.e("ContacEditFragment : selectCountry : Exception->"+e.getMessage());
        }
    }

}
