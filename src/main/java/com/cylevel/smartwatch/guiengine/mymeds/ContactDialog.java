/*
 * Shows the saved doctor or pharmacy contacts in a list and hands the picked one back to the
 * fragment that opened it. The caller sets the target fragment and its request code before showing
 * the dialog. That request code chooses which contact type is listed, is used to return the result
 * through onActivityResult, and tells the new-contact screen which type was asked for.
 * initListItems builds an in-memory cursor from the shared settings, onItemClick returns a name
 * and id, and onClick handles the add-new button with a limit check.
 */
package com.cylevel.smartwatch.guiengine.mymeds;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.cylevel.R;
import com.cylevel.smartwatch.Main;
import com.cylevel.smartwatch.core.ContactSettings;
import com.cylevel.smartwatch.core.CyleVelSettings;
import com.cylevel.smartwatch.guiengine.MainActivity;
import com.cylevel.smartwatch.guiengine.Screens;
import com.cylevel.smartwatch.guiengine.contact.ContactErrorDialog;
import com.cylevel.smartwatch.guiengine.contact.ContactType;
import com.cylevel.smartwatch.guiengine.utils.FontUtils;
import com.cylevel.utilities.SWLog;

/**
 * @brief This class manages for displaying doctor and pharmacy contact details.
 */
public class ContactDialog extends DialogFragment implements AdapterView.OnItemClickListener, View.OnClickListener {
    /**
     * Holds the adapter created in initListItems; it stays null when the request code matches
     * neither contact type.
     */
    private CursorAdapter cursor;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setStyle(STYLE_NO_FRAME, R.style.ThemeLightDialog);
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.mymeds_contact_dialog, container, false);
        try {
            root.findViewById(R.id.contact_dialog_new).setOnClickListener(this);
            ListView list = (ListView) root
                    .findViewById(R.id.contact_dialog_list);
            TextView title = (TextView) root
                    .findViewById(android.R.id.title);
            // Fills the list and title from the target request code. Failures inside are logged
            // there, so the dialog still opens, possibly with an empty list.
            this.initListItems(list, title);
            list.setOnItemClickListener(this);
            FontUtils.setRobotoFont(getActivity(), root);
        } catch (Exception e) {
            SWLog.e("ContactDialog : onCreateView : Exception->" + e.getMessage());
        }
        return root;
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            Fragment target = getTargetFragment();
            if (target != null) {
                // The row is expected to be a TextView whose tag is an Integer; otherwise the cast
                // throws, the exception is logged, and the dialog is not dismissed.
                TextView row = (TextView) view;
                Intent data = new Intent();
                data.putExtra("contact_name", row.getText().toString());
                data.putExtra("contact_id", (Integer) row.getTag());
                // The result goes straight to the target fragment's onActivityResult with the
                // request code the dialog was opened with. Without a target the dialog just
                // closes.
                target.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
            }
            this.dismiss();
        } catch (Exception e) {
            SWLog.e("ContactDialog : onItemClick : Exception->" + e.getMessage());
        }
    }

    public void onClick(View view) {
        try {
            switch (view.getId()) {
                case R.id.contact_dialog_new:
                    try {
                        // Below the contact limit the new-contact screen opens and receives the
                        // request code as REQUEST_TYPE; at or above the limit an error dialog is
                        // shown instead.
                        if (Main.getCyleVelSettings().getEnteredContactCount() < Main.MAX_CONTACT_NUMBERS) {
                            Bundle requestTypeBundle = new Bundle();
                            requestTypeBundle.putInt("REQUEST_TYPE", getTargetRequestCode());
                            MainActivity activity = (MainActivity) getActivity();
                            activity.changeScreen(Screens.NEW_CONTACT, requestTypeBundle);
                        } else {
                            FragmentTransaction ft = getFragmentManager().beginTransaction();
                            Fragment prev = getFragmentManager().findFragmentByTag("contact_add_error_dialog");
                            // The tag lookup keeps a second error dialog from opening while one is
                            // already showing. The error dialog reports back to this dialog's own
                            // target fragment.
                            if (prev == null) {
                                ContactErrorDialog contactErrorDialog = new ContactErrorDialog();
                                contactErrorDialog.setTargetFragment(getTargetFragment(), ContactErrorDialog.CONTACT_EXCEED_MAX_NUMBER_REQUEST);
                                contactErrorDialog.show(ft, "contact_add_error_dialog");
                            }
                        }
                        // Runs in both branches, so the picker closes whether the new screen or
                        // the error dialog opens.
                        this.dismiss();
                    } catch (Exception e) {
                        SWLog.e("ContactDialog : onClick : contact_dialog_new : Exception->" + e.getMessage());
                    }
                    break;
            }
        } catch (Exception e) {
            SWLog.e("ContactDialog : onClick : Exception->" + e.getMessage());
        }
    }

    private void initListItems(ListView list, TextView title) {
        try {
            int requestCode = getTargetRequestCode();
            // CursorAdapter needs an _id column, which BaseColumns._ID supplies; each row also
            // carries the name and the contact type ordinal.
            MatrixCursor data = new MatrixCursor(new String[]{
                    BaseColumns._ID, "name", "contact_type"});
            // Any other request code adds no rows, sets no adapter and leaves the title as laid
            // out.
            switch (requestCode) {
                // doctor contacts request
                case 24914:
                    try {
                        CyleVelSettings cyleVelSettings = Main.getCyleVelSettings();
                        if (cyleVelSettings != null) {
                            int enteredContactsCount = cyleVelSettings.getEnteredContactCount();
                            ContactSettings[] contactSettings = cyleVelSettings.getContactSettings();
                            if (contactSettings != null) {
                                int doctorCount = 0;
                                // Only the first enteredContactsCount slots of the settings array
                                // are scanned; null slots are skipped.
                                for (int i = 0; i < enteredContactsCount; i++) {
                                    if (contactSettings[i] != null) {
                                        // Types are matched case-insensitively against the
                                        // localized filter string.
                                        if (contactSettings[i].getContactType().equalsIgnoreCase(getString(R.string.contacts_FilterDoctor))) {
                                            // The _id is a running count among matching contacts,
                                            // not the array slot: for slots [doctor A, pharmacy B,
                                            // doctor C] the doctor rows are (0, A) and (1, C).
                                            data.addRow(new Object[]{
                                                    doctorCount,
                                                    contactSettings[i].getContactName(),
                                                    ContactType.DOCTOR.ordinal()});
                                            doctorCount++;
                                        }
                                    }
                                }
                                // The adapter is built only after every row is added, and only
                                // when both the settings and the contact array exist; otherwise
                                // the list has no adapter.
                                this.cursor = new MyMedsContactCursorAdapter(
                                        getActivity(), data, 0);
                                list.setAdapter(this.cursor);
                                title.setText(R.string.mymeds_edit_doctor);
                            }
                        }
                    } catch (Exception e) {
                        SWLog.e("ContactDialog : initListItems : DOCTOR_REQUEST : Exception->" + e.getMessage());
                    }
                    break;
                // pharmacy contacts request
                case 90414:
                    try {
                        CyleVelSettings cyleVelSettings = Main.getCyleVelSettings();
                        if (cyleVelSettings != null) {
                            int enteredContactsCount = cyleVelSettings.getEnteredContactCount();
                            ContactSettings[] contactSettings = cyleVelSettings.getContactSettings();
                            if (contactSettings != null) {
                                int pharmacyCount = 0;
                                for (int i = 0; i < enteredContactsCount; i++) {
                                    if (contactSettings[i] != null) {
                                        if (contactSettings[i].getContactType().equalsIgnoreCase(getString(R.string.contacts_FilterPharmacy))) {
                                            // Uses the same numbering as the doctor case: with
                                            // slots [doctor A, pharmacy B, doctor C] the only
                                            // pharmacy row is (0, B).
                                            data.addRow(new Object[]{
                                                    pharmacyCount,
                                                    contactSettings[i].getContactName(),
                                                    ContactType.PHARMACY.ordinal()});
                                            pharmacyCount++;
                                        }
                                    }
                                }
                                this.cursor = new MyMedsContactCursorAdapter(
                                        getActivity(), data, 0);
                                list.setAdapter(this.cursor);
                                title.setText(R.string.mymeds_edit_pharmacy);
                            }
                        }
                    } catch (Exception e) {
                        SWLog.e("ContactDialog : initListItems : PHARMACY_REQUEST : Exception->" + e.getMessage());
                    }
                    break;
            }
        } catch (Exception e) {
            SWLog.e("ContactDialog : initListItems : Exception->" + e.getMessage());
        }
    }
}
