/*
 * Shows a one-button error dialog whose message is chosen by the request code set through
 * setTargetFragment. Callers pass one of the constants below as that code. The dialog sends
 * nothing back to the target and only closes when OK is pressed or the user taps outside.
 */
package com.cylevel.smartwatch.guiengine.settings;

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

public class SettingsErrorDialog extends DialogFragment implements View.OnClickListener {

	/**
	 * Used by ProfileSettingFragment when the profile name is blank.
	 */
	public static final int	SETTING_FILL_NAME_REQUEST	= 2030;

	/**
	 * The security codes form a 2031–2039 series, each mapped below to its own message string.
	 */
	public static final int	SECURITY_INCORRECT_PASSWORD_REQUEST = 2031;
	public static final int	SECURITY_NEW_PASSWORDS_DIFFER_REQUEST = 2032;
	public static final int	SECURITY_PASSWORD_CRITERIA_FAILED_REQUEST = 2033;
	public static final int	SECURITY_SELECT_SEUCURITY_QUESTION_REQUEST = 2034;
	public static final int SECURITY_TYPE_SEUCURITY_ANSWER_REQUEST = 2035;
	public static final int	SECURITY_INCORRECT_OLD_PASSWORD_REQUEST = 2036;
	public static final int SECURITY_DB_UPDATE_FAILED_REQUEST = 2037;
	public static final int	SECURITY_FORGOT_PASSWORD_SECURITY_ANSWER_INCORRECT = 2038;
	public static final int SECURITY_FORGOT_PASSWORD_SECURITY_QUESTION_INCORRECT = 2039;
	
	/**
	 * None of the 2041–2043 codes has a case in onCreateView, so the message stays as the
	 * error_dialog layout defines it.
	 */
	public static final int LICENSE_SD_CARD_NOT_PRESENT_REQUEST = 2041;
	public static final int LICENSE_UPDATATION_FAILED_REQUEST = 2042;
	public static final int LICENSE_WATCH_NOT_SELECTED_REQUEST = 2043;
	
	/**
	 * Both audio codes are mapped to their own message string.
	 */
	public static final int AUDIO_RECORDING_DURATION_INVALID_REQUEST = 2051;
	public static final int AUDIO_NOT_SUPPORTED_REQUEST = 2052;

	public SettingsErrorDialog() {
		super();
	}

	

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// setStyle is called twice before the dialog is built; the second call also replaces the
		// theme argument with 0.
		setStyle(DialogFragment.STYLE_NO_FRAME, R.style.ThemeLightDialog); 

		setStyle(DialogFragment.STYLE_NO_TITLE, 0);

		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// Tapping outside closes the dialog without any result, just like pressing OK.
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout =  inflater.inflate(R.layout.error_dialog, container, false);
		try
		{

			TextView okButton = (TextView) layout.findViewById(R.id.erorr_dialog_ok);
			okButton.setOnClickListener(this);
			// The request code only chooses the text; it is not used for a callback.
			int requestCode = getTargetRequestCode();
			TextView dialogMessage = (TextView) layout.findViewById(R.id.error_dialog_message);
			// Codes without a case, including all license codes, leave the message text unchanged.
			switch (requestCode)
			{
				case SETTING_FILL_NAME_REQUEST:

					dialogMessage.setText(getString(R.string.error_settings_fill_profile_name));
					break;
				case SECURITY_INCORRECT_PASSWORD_REQUEST:
					dialogMessage.setText(getString(R.string.security_password_incorrect_warning_msg));
					break;
				case SECURITY_NEW_PASSWORDS_DIFFER_REQUEST:
					dialogMessage.setText(getString(R.string.security_password_pass1_not_eq_pass2));
					break;
				case SECURITY_PASSWORD_CRITERIA_FAILED_REQUEST:	
					dialogMessage.setText(getString(R.string.security_password_warning_msg));
					break;
				case SECURITY_SELECT_SEUCURITY_QUESTION_REQUEST:
					dialogMessage.setText(getString(R.string.security_password_select_security_question));
					break; 
				case SECURITY_TYPE_SEUCURITY_ANSWER_REQUEST:
					dialogMessage.setText(getString(R.string.security_password_type_security_answer));
					break;
				case SECURITY_INCORRECT_OLD_PASSWORD_REQUEST:
					dialogMessage.setText(getString(R.string.security_old_password_incorrect_warning_msg));
					break;
				case SECURITY_DB_UPDATE_FAILED_REQUEST:
					dialogMessage.setText(getString(R.string.security_update_db_failed_warning_msg));
					break;
				case SECURITY_FORGOT_PASSWORD_SECURITY_ANSWER_INCORRECT:
					dialogMessage.setText(getString(R.string.security_forgot_password_security_answer_incorrect));
					break;
				case SECURITY_FORGOT_PASSWORD_SECURITY_QUESTION_INCORRECT:
					dialogMessage.setText(getString(R.string.security_forgot_password_security_question_incorrect));
					break;
				case AUDIO_RECORDING_DURATION_INVALID_REQUEST:
					dialogMessage.setText(getString(R.string.audio_dialog_recording_duration_error));
					break;
				case AUDIO_NOT_SUPPORTED_REQUEST:
					dialogMessage.setText(getString(R.string.audio_not_supported_error));
					break;
			}

			// Applied after the message is set so the font covers the whole inflated layout.
			FontUtils.setRobotoFont(getActivity(),layout);
		}
		catch (Exception e)
		{
			SWLog.e("SettingsErrorDialog : onCreateView : Exception->" + e.getMessage());
		}

		return layout;
	}

	@Override
	public void onClick(View v)
	{
		try
		{
			switch (v.getId())
			{
			case R.id.erorr_dialog_ok:

				// A null dialog is skipped, so pressing OK then does nothing.
				if (getDialog() != null)
				{
					getDialog().dismiss();
				}

				break;
			default:
				break;
			}

		}
		catch (Exception e)
		{
			SWLog.e("SettingsErrorDialog : onClick : Exception->" + e.getMessage());
		}
	}

}
