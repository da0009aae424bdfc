/*
 * Offers a list of contact types, supplied through setList, and returns the tapped one to the
 * target fragment. The chosen type goes out as its ordinal under the extra "type", with the target
 * request code and RESULT_OK, and then the dialog closes. The list is saved in the instance state
 * and restored in onCreate, so it survives recreation. setList must be called before the dialog is
 * shown, because onCreateView hands the field to the adapter as it is.
 */
package com.cylevel.smartwatch.guiengine.contact;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cylevel.R;
import com.cylevel.smartwatch.guiengine.utils.ContactTypeAdapter;
import com.cylevel.smartwatch.guiengine.utils.FontUtils;
import com.cylevel.utilities.SWLog;

import java.util.ArrayList;
import java.util.List;

public class ContactTypeDialog extends DialogFragment implements AdapterView.OnItemClickListener
{

	/**
	 * onItemClick does not read this value; it echoes whatever request code was given to
	 * setTargetFragment.
	 */
	public static final int		CONTACT_TYPE_REQUEST	= 999;

	//******************************************************************************
	private List<ContactType>	list;

	//******************************************************************************
	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState)
	{
		// The style must be set before super.onCreateDialog so the dialog is built with this
		// theme.
		this.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.ThemeLightDialog);
		final Dialog dialog = super.onCreateDialog(savedInstanceState);

		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}

	//******************************************************************************
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
	{
		final View view = inflater.inflate(R.layout.contact_type_list, container, false);

		try
		{
			final ListView listView = (ListView) view.findViewById(R.id.contactsTypeList);

			final Context context = inflater.getContext();
			// The adapter receives the field itself, so a list that was never set or restored
			// reaches it as null.
			final ContactTypeAdapter<ContactType> adapter = new ContactTypeAdapter<ContactType>(context, R.layout.contact_type_item, this.list);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(this);

			//Set Roboto font for all views
			FontUtils.setRobotoFont(context, view);
		}
		catch (final Exception e)
		{
			SWLog.e("ContactTypeDialog : onCreateView : Exception->" + e.getMessage());
		}

		return view;
	}

	public void setList(final List<ContactType> list)
	{
		// The reference is kept, not copied, so later changes by the caller show up in the dialog.
		this.list = list;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// A list given through setList wins. The saved copy is used only when the fragment was
		// recreated and the field is empty again.
		if (this.list == null && savedInstanceState != null)
		{
			this.list = (List<ContactType>) savedInstanceState.getSerializable("contactTypeList");
		}
	}

	@Override
	public void onSaveInstanceState(final Bundle outState)
	{
		super.onSaveInstanceState(outState);
		if (this.list != null)
		{
			// It is copied into an ArrayList because Bundle.putSerializable needs a Serializable
			// type; the enum values themselves serialise.
			outState.putSerializable("contactTypeList", new ArrayList<ContactType>(this.list));
		}
	}

	@Override
	public void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long id)
	{

		try
		{
			final Fragment targetFragment = this.getTargetFragment();
			if (targetFragment != null)
			{
				final Intent intent = new Intent();
				// The cast assumes the adapter yields ContactType items. If it throws, the catch
				// logs it and dismiss is skipped, so the dialog stays open.
				final Object selectedItem = adapterView.getItemAtPosition(position);
				final ContactType contactType = (ContactType) selectedItem;

				// The ordinal comes from values(), not from the list position. With the list
				// without ALL, position 0 is FAMILY, whose ordinal is 1.
				final int ordinal = contactType.ordinal();
				intent.putExtra("type", ordinal); // selected type returned to the target fragment
				targetFragment.onActivityResult(this.getTargetRequestCode(), Activity.RESULT_OK, intent);
			}
			// The dialog closes even when there is no target to notify.
			this.dismiss();
		}
		catch (final Exception e)
		{
			SWLog.e("ContactTypeDialog : onItemClick : Exception->" + e.getMessage());
		}
	}

}
