/*
 * Shows one contact-related error message in a small dialog, chosen by the request code the caller
 * passes with setTargetFragment. onCreateDialog builds a dialog that closes on an outside tap.
 * onCreateView inflates the error layout, connects the OK button back to this fragment, and puts
 * in the message that matches the code. onClick only dismisses; no result is sent to the target. A
 * failure while building the view is logged, and the view is still returned.
 */
package com.cylevel.smartwatch.guiengine.contact;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cylevel.R;
import com.cylevel.smartwatch.guiengine.utils.FontUtils;
import com.cylevel.utilities.SWLog;

public class ContactErrorDialog extends DialogFragment implements View.OnClickListener
{
	
	
	/**
	 * These codes are not sent anywhere; onCreateView reads them back from getTargetRequestCode to
	 * pick the message text, so each value must stay distinct within this group.
	 */
	public static final int CONTACT_ENABLE_ONLY_ONE_TEXT_MED_ALERT_REQUEST = 2020;
	public static final int CONTACT_ENABLE_ONLY_ONE_CALL_ALERT_REQUEST = 2021;
	public static final int CONTACT_ENABLE_ONLY_ONE_TEXT_ALERT_REQUEST = 2022;
	public static final int CONTACT_ENABLE_ONLY_TWO_CALL_ALERT_REQUEST = 2023;
	public static final int CONTACT_EXCEED_MAX_NUMBER_REQUEST = 2024;
	public static final int CONTACT_FILL_CONTACT_NAME = 2025;
	public static final int CONTACT_FILL_CONTACT_NUMBER = 2026;
	public static final int CONTACT_FILL_CONTACT_TYPE = 2027;
	public static final int CONTACT_FILL_CONTACT_COUNTRY = 2028;
	public static final int CONTACT_LIST_EMPTY = 2029;
	public static final int CONTACT_TEXT_ALERT_EMPTY = 2030;
	public static final int CONTACT_CALL_ALERT_EMPTY = 2031;
	
	
	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState)
	{
		// The second setStyle call replaces the frame style with no-title. Because its theme is 0,
		// the theme set by the first call stays in place.
		setStyle(DialogFragment.STYLE_NO_FRAME, R.style.ThemeLightDialog);
		setStyle(DialogFragment.STYLE_NO_TITLE, 0);

		final Dialog dialog = super.onCreateDialog(savedInstanceState);
		// A tap outside the dialog closes it, as the OK button does.
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
	{
		final View view = inflater.inflate(R.layout.error_dialog, container, false);

		try
		{
			final TextView ok = (TextView) view.findViewById(R.id.erorr_dialog_ok);
			ok.setOnClickListener(this);

			// If no target was set, this is 0, which matches no case below.
			final int errorCode = this.getTargetRequestCode();
			//set error message
			final TextView errorMessage = (TextView) view.findViewById(R.id.error_dialog_message);

			// A code outside this list sets no text, so the message keeps whatever the layout
			// itself defines.
			switch (errorCode)
			{

				case CONTACT_ENABLE_ONLY_ONE_TEXT_MED_ALERT_REQUEST:
					errorMessage.setText(getString(R.string.error_contact_enable_only_one_text_med_alert));
				break;

				case CONTACT_ENABLE_ONLY_ONE_CALL_ALERT_REQUEST:
					errorMessage.setText(getString(R.string.error_contact_enable_only_one_call_alert));
				break;

				case CONTACT_ENABLE_ONLY_ONE_TEXT_ALERT_REQUEST:
					errorMessage.setText(getString(R.string.error_contact_enable_only_one_text_alert));
				break;

				case CONTACT_ENABLE_ONLY_TWO_CALL_ALERT_REQUEST:
					errorMessage.setText(getString(R.string.error_contact_enable_only_two_call_alert));
				break;

				case CONTACT_EXCEED_MAX_NUMBER_REQUEST:
					errorMessage.setText(getString(R.string.error_contact_exceed_max_number_alert));
				
				break;
				
				case CONTACT_FILL_CONTACT_NAME:
					
					errorMessage.setText(getString(R.string.error_contact_fill_contact_name));

				break;
				
				case CONTACT_FILL_CONTACT_NUMBER:
					
					errorMessage.setText(getString(R.string.error_contact_fill_contact_number));
					
				break;
				
				case CONTACT_FILL_CONTACT_TYPE:
					
					errorMessage.setText(getString(R.string.error_contact_fill_contact_type));
					
				break;
				
				case CONTACT_FILL_CONTACT_COUNTRY:
					
					errorMessage.setText(getString(R.string.error_contact_fill_contact_country));
					
				break;
				
				case CONTACT_LIST_EMPTY:
					
					errorMessage.setText(getString(R.string.error_contact_list_empty));
					
				break;
				
				case CONTACT_TEXT_ALERT_EMPTY:
					
					errorMessage.setText(getString(R.string.error_contact_text_alert_empty));
					
				break;
				
				case CONTACT_CALL_ALERT_EMPTY:
					
					errorMessage.setText(getString(R.string.error_contact_call_alert_empty));
					
				break;
				
			}

			// The font is applied after the text is set, on the whole inflated tree.
			FontUtils.setRobotoFont(getActivity(), view);
		}
		catch (final Exception e)
		{
			// Any failure above, such as a missing view id, leaves the view partly set up but
			// still shown.
			SWLog.e("ContactErrorDialog : onCreateView : Exception->" + e.getMessage());
		}

		return view;
	}

	@Override
	public void onClick(final View view)
	{
		try
		{
			switch (view.getId())
			{
				case R.id.erorr_dialog_ok:
					// getDialog is null when the fragment is embedded rather than shown as a
					// dialog, so there is nothing to close.
					if (getDialog() != null)
					{
						getDialog().dismiss();
					}
				break;
			}
		}
		catch (final Exception e)
		{
			SWLog.e("ContactErrorDialog : onClick : Exception->" + e.getMessage());
		}
	}

	
}
