/*
 * Asks for a password before opening the settings screen. OK compares the entry with
 * Main.m_s_password: on a match, MainActivity switches to Screens.SETTINGS; on a mismatch, a
 * SettingsErrorDialog is shown with SECURITY_INCORRECT_PASSWORD_REQUEST. Both outcomes close this
 * dialog, and Cancel or a touch outside closes it with no effect.
 */
package com.cylevel.smartwatch.guiengine.settings;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.regex.Pattern;

import com.cylevel.R;
import com.cylevel.smartwatch.Main;
import com.cylevel.smartwatch.guiengine.MainActivity;
import com.cylevel.smartwatch.guiengine.Screens;
import com.cylevel.smartwatch.guiengine.utils.FontUtils;
import com.cylevel.utilities.SWLog;

public class PasswordRequiredDialog extends DialogFragment implements View.OnClickListener{

	public static final int SECURITY_PAGE_REQUEST = 66931;
	private EditText password;
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// The second call replaces the style with STYLE_NO_TITLE; passing 0 as the theme keeps the
		// theme set by the first call. Both calls must come before super.onCreateDialog, which
		// reads them.
		setStyle(DialogFragment.STYLE_NO_FRAME, R.style.ThemeLightDialog);
		setStyle(DialogFragment.STYLE_NO_TITLE, 0);
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.password_required_dialog, container, false);
		
		try {
			TextView ok = ((TextView) rootView.findViewById(R.id.password_required_dialog_ok));
			TextView cancel = ((TextView) rootView.findViewById(R.id.password_required_dialog_cancel));
			password        =((EditText) rootView.findViewById(R.id.password_required_dialog_edit));
			
			TextView forgotpassword = ((TextView) rootView.findViewById(R.id.password_required_dialog_forgotpassword));
			
			forgotpassword.setOnClickListener(this);
			// The forgot-password link is hidden, so it takes no clicks, and onClick has no case
			// for its id.
			forgotpassword.setVisibility(View.GONE);
			ok.setOnClickListener(this);
			cancel.setOnClickListener(this);
			
			FontUtils.setRobotoFont(getActivity(), rootView);
			
		} catch (Exception e) {
			SWLog.e("PasswordRequiredDialog : onCreateView : Exception->"+e.getMessage());
		}
		
		return rootView;
	}
	
	@Override
	public void onClick(View v) {
		
		try {
			switch (v.getId()) {
			case R.id.password_required_dialog_cancel:
				try {
					if (getDialog() != null) {
						getDialog().dismiss();
					}
				} catch (Exception e) {
					SWLog.e("PasswordRequiredDialog : onClick : password_required_dialog_cancel : Exception->"+ e.getMessage());
				}
				break;
			case R.id.password_required_dialog_ok:
				try {
					
					// The stored password is compared literally, not as a regular expression
					if(password.getText().toString().matches(Pattern.quote(Main.m_s_password))){
						
						// Assumes the host activity is a MainActivity; otherwise the cast throws,
						// the exception is logged, and the dialog stays open because the dismiss
						// below is skipped.
						MainActivity lMainActivity = (MainActivity) getActivity();
						if (lMainActivity != null) {
							lMainActivity.changeScreen(Screens.SETTINGS, null);
						}
						
					}else{
						FragmentTransaction ft        = getFragmentManager().beginTransaction();
						Fragment alertDialogFragment = getFragmentManager().findFragmentByTag("setting_error_dialog");
						if (alertDialogFragment == null) {
		
							DialogFragment dialog = new SettingsErrorDialog();															
							// The error dialog gets this dialog's own target, so its result
							// reaches the fragment that opened the password prompt, which closes
							// right after.
							dialog.setTargetFragment(getTargetFragment(),SettingsErrorDialog.SECURITY_INCORRECT_PASSWORD_REQUEST);
							dialog.show(ft, "setting_error_dialog");
						}
					}
					
					// Runs after both the match and the mismatch branches.
					if (getDialog() != null) {
						getDialog().dismiss();
					}
				} catch (Exception e) {
					SWLog.e("PasswordRequiredDialog : onClick : password_required_dialog_ok : Exception->"+ e.getMessage());
				}
				break;
			}
		} catch (Exception e) {
			SWLog.e("PasswordRequiredDialog : onClick : Exception->"+ e.getMessage());
		}
	}
}
