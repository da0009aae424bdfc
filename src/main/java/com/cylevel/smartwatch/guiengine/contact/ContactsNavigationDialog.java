/*
 * Shows a menu for one contact, with its name and the ContactsNavigation items, taking
 * CONTACT_NAME and EDIT_INDEX from the arguments. UPDATE replaces the fragment container with
 * ContacEditFragment, passing the same index, and closes the menu. DELETE opens
 * DeleteContactWarningDialog with this dialog as its target. A confirmation comes back through
 * onActivityResult, which removes the contact from the shared settings, saves, and tells this
 * dialog's own target. The menu then closes whether the warning was confirmed or cancelled.
 * m_i_editIndex stays -1 when no index was passed in.
 */
package com.cylevel.smartwatch.guiengine.contact;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cylevel.R;
import com.cylevel.smartwatch.Main;
import com.cylevel.smartwatch.core.ContactSettings;
import com.cylevel.smartwatch.core.CyleVelSettings;
import com.cylevel.smartwatch.guiengine.utils.ContactsNavigation;
import com.cylevel.smartwatch.guiengine.utils.FontUtils;
import com.cylevel.utilities.SWLog;

public class ContactsNavigationDialog extends DialogFragment implements AdapterView.OnItemClickListener
{

	/**
	 * onActivityResult echoes whatever target request code the caller set, not this constant.
	 */
	public static final int		CONTACT_NAVIGATION_REQUEST	= 23000;

	//******************************************************************************
	private int					m_i_editIndex				= -1;

	//******************************************************************************
	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState)
	{
		setStyle(DialogFragment.STYLE_NO_FRAME, R.style.ThemeLightDialog);
		final Dialog dialog = super.onCreateDialog(savedInstanceState);

		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}

	//******************************************************************************
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
	{
		final View view = inflater.inflate(R.layout.contacts_navigation_dialog, container, false);
		String l_str_contactName = null;

		try
		{
			// Both arguments are optional. With no name, setText receives null and the header
			// shows empty.
			final Bundle intentBundle = this.getArguments();
			if (intentBundle != null)
			{
				if (intentBundle.containsKey("CONTACT_NAME"))
				{
					l_str_contactName = intentBundle.getString("CONTACT_NAME");
				}
				if (intentBundle.containsKey("EDIT_INDEX"))
				{
					this.m_i_editIndex = intentBundle.getInt("EDIT_INDEX");
				}
			}

			SWLog.i("ContactsNavigationDialog : contactName->" + l_str_contactName + ", m_i_editIndex->" + this.m_i_editIndex);

			final ListView listView = (ListView) view.findViewById(R.id.contacts_navigation_list);

			// The rows follow ContactsNavigation declaration order, which onItemClick relies on.
			final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this.getActivity(), R.layout.mymeds_navigation_item, this.getNavigationItems());

			listView.setOnItemClickListener(this);

			listView.setAdapter(adapter);

			final TextView selectedContactName = (TextView) view.findViewById(R.id.contacts_navigation_selected_contact);
			selectedContactName.setText(l_str_contactName);

			FontUtils.setRobotoFont(this.getActivity(), view);
		}
		catch (final Exception e)
		{
			SWLog.e("ContactsNavigationDialog : onCreateView : Exception->" + e.getMessage());
		}

		return view;
	}

	/**
	 * Builds one label per ContactsNavigation value, in the same order. If a lookup fails, that
	 * slot and the ones after it stay null.
	 */
	private String[] getNavigationItems()
	{

		final Resources res = this.getResources();

		final ContactsNavigation[] items = ContactsNavigation.values();

		final String[] result = new String[items.length];
		try
		{
			for (int index = 0; index < items.length; index++)
			{
				result[index] = res.getString(items[index].getName());
			}
		}
		catch (final Exception e)
		{
			SWLog.e("ContactsNavigationDialog : getNavigationItems : Exception->" + e.getMessage());
		}
		return result;
	}

	@Override
	public void onItemClick(final AdapterView<?> adapter, final View view, final int position, final long id)
	{
		try
		{
			// ArrayAdapter uses the row position as the item id, so this compares the tapped row
			// with the enum's ordinal.
			if (id == ContactsNavigation.DELETE.ordinal())
			{
				//ask are you sure about delete contact
				try
				{
					FragmentTransaction ft = this.getFragmentManager().beginTransaction();
					// The tag keeps a second warning from opening. If one is already showing,
					// nothing opens and the code falls through to dismiss.
					Fragment prev = this.getFragmentManager().findFragmentByTag("contact_error_dialog");
					if (prev == null)
					{
						DeleteContactWarningDialog newFragment = new DeleteContactWarningDialog();

						// Making this dialog the target sends the warning's answer to this class's
						// onActivityResult.
						newFragment.setTargetFragment(this, DeleteContactWarningDialog.DELETE_CONTACT_REQUEST);

						newFragment.show(ft, "contact_error_dialog");
						// Returning skips the dismiss below, so this dialog stays alive to receive
						// the warning's result.
						return;
					}
				}
				catch (Exception e)
				{
					SWLog.i("ContactsNavigationDialog : onItemClick : Exception->" + e.getMessage());
				}
			}
			else if (id == ContactsNavigation.UPDATE.ordinal())
			{
				//call edit fragment and in edit fragment decide is it for update or add
				if (this.getActivity() != null)
				{
					final Bundle bundle = new Bundle();
					// The index may be -1 when none was given; it is passed on unchanged.
					bundle.putInt("EDIT_INDEX", this.m_i_editIndex);

					ContacEditFragment editFragment = new ContacEditFragment();
					editFragment.setArguments(bundle);

					FragmentTransaction fragmentTransaction = this.getActivity().getSupportFragmentManager().beginTransaction();

					// Putting the swap on the back stack lets Back return to the previous screen.
					fragmentTransaction.addToBackStack(null);
					fragmentTransaction.replace(R.id.fragmentContainer, editFragment);
					fragmentTransaction.commit();
				}
			}
			// Runs for every item, including ones not handled above, unless the delete warning
			// opened: this dialog is its target then, and closes in onActivityResult.
			this.dismiss();
		}
		catch (final Exception e)
		{
			SWLog.e("ContactsNavigationDialog : onItemClick : Exception->" + e.getMessage());
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only the delete warning's code is handled. Its OK and cancel results both end in
		// dismiss, but only RESULT_OK deletes.
		switch (requestCode)
		{
			case DeleteContactWarningDialog.DELETE_CONTACT_REQUEST:

				if (resultCode == Activity.RESULT_OK)
				{
					try
					{

						final Fragment targetFragment = this.getTargetFragment();
						// With no target fragment the contact is not deleted at all, only logged,
						// and the dialog still closes.
						if (targetFragment != null)
						{
							//call contact settings and delete
							this.deleteContact(this.m_i_editIndex);

							final Intent intent = new Intent();
							// The result intent carries no extras; the target learns only that a
							// deletion happened.
							targetFragment.onActivityResult(this.getTargetRequestCode(), Activity.RESULT_OK, intent);
						}
						else
						{
							SWLog.e("ContactsNavigationDialog : onActivityResult : Could not delete contact. targetFragment is null");
						}
					}
					catch (Exception e)
					{
						SWLog.e("ContactsNavigationDialog : onActivityResult : Exception->" + e.getMessage());
					}
				}
				this.dismiss();
			break;

			default:
			break;
		}
	}

	/**
	 * Removes one contact by shifting each later entry down one slot and clearing the last used
	 * slot. For example, with 4 contacts and deleteIndex 1, slot 1 takes slot 2, slot 2 takes slot
	 * 3, slot 3 becomes null, and the count becomes 3.
	 */
	private void deleteContact(final int deleteIndex)
	{
		try
		{
			SWLog.i("ContactsNavigationDialog : deleteContact : deleteIndex->" + deleteIndex);
			final CyleVelSettings cyleVelSettings = Main.getCyleVelSettings();
			if (cyleVelSettings != null)
			{
				int numberOfContacts = Main.getCyleVelSettings().getEnteredContactCount();
				final ContactSettings[] contactSettings = Main.getCyleVelSettings().getContactSettings();

				for (int index = 0; index < numberOfContacts; index++)
				{
					if (index >= deleteIndex)
					{
						if ((index + 1) < numberOfContacts)
						{
							contactSettings[index] = contactSettings[index + 1];//Shift index to next
						}
						else
						{
							contactSettings[index] = null;
						}
					}
				}
				// The count is lowered only after the shift, so the loop above uses the old count.
				numberOfContacts--;
				Main.getCyleVelSettings().setEnteredContactCount(numberOfContacts);

				// Saving comes after the shift and the count change, so what is saved already
				// reflects the removal.
				Main.getCyleVelSettings().saveSettings();
				Main.saveSettingsFromMemoryTOFile();

			}
		}
		catch (final Exception e)
		{
			SWLog.e("ContactsNavigationDialog : deleteContact : Exception->" + e.getMessage());
		}

	}
}
