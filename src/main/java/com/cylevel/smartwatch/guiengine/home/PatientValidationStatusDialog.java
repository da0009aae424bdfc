/*
 * Shows a one-button status message about user validation. The text comes from a string resource
 * id passed as "message_id", with a fixed English sentence when that argument is missing. OK or a
 * touch outside the dialog closes it.
 */
package com.cylevel.smartwatch.guiengine.home;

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

public class PatientValidationStatusDialog extends DialogFragment implements
		View.OnClickListener {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		setStyle(DialogFragment.STYLE_NO_FRAME,
				R.style.ThemeLightDialog);
		setStyle(DialogFragment.STYLE_NO_TITLE, 0);
		Dialog dlg = super.onCreateDialog(savedInstanceState);
		dlg.setCanceledOnTouchOutside(true);
		return dlg;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.patient_validation_status_dialog, container, false);
		try {
			TextView okTextView = (TextView) rootView.findViewById(R.id.status_dialog_ok);
			okTextView.setOnClickListener(this);

			TextView msgTextView = (TextView) rootView.findViewById(R.id.status_dialog_message);

			Bundle args = getArguments();
			// "message_id" must hold a string resource id. getString throws for an unknown id; the
			// catch below then leaves the text as the layout set it and skips the font change.
			if (args != null && args.containsKey("message_id")) {
				msgTextView.setText(getString(args.getInt("message_id")));
			} else {
				msgTextView.setText("Some problem while validating user subscription");
			}

			FontUtils.setRobotoFont(this.getActivity(), rootView);
		} catch (Exception ex) {
			SWLog.e("PatientValidationStatusDialog : onCreateView : Exception->"
					+ ex.getMessage());
		}
		return rootView;
	}

	@Override
	public void onClick(View view) {
		try {
			switch (view.getId()) {

			case R.id.status_dialog_ok:
				try {
					// getDialog() is null when the fragment is not shown as a dialog; this check
					// keeps dismiss from being called on null.
					if (getDialog() != null) {
						getDialog().dismiss();
					}
				} catch (Exception ex) {
					SWLog.e("PatientValidationStatusDialog : onClick : Exception->"
							+ ex.getMessage());
				}
				break;

			default:
				break;
			}
		} catch (Exception ex) {
			SWLog.e("PatientValidationStatusDialog : onClick : Exception->"
					+ ex.getMessage());
		}
	}

}
