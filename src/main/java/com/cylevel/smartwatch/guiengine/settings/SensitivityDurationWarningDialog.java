/*
 * Warns before the user edits the sensitivity or duration field and reports the choice to the
 * target fragment. The target's request code, SENSITIVITY or DURATION, selects the message and is
 * echoed back as the result code. OK sends RESULT_OK and Cancel sends RESULT_CANCELED. A dismissal
 * without a button press, such as a tap outside, also sends RESULT_CANCELED. A shared flag
 * prevents a second result when a button press itself dismisses the dialog.
 */
package com.cylevel.smartwatch.guiengine.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cylevel.R;
import com.cylevel.utilities.SWLog;

public class SensitivityDurationWarningDialog extends DialogFragment implements View.OnClickListener{
	/**
	 * Copied from the target request code in onCreateView and used for every result sent back.
	 */
	private int m_i_requestCode;
	/**
	 * Set by either button before dismissing, so onDismiss knows a result has already been sent.
	 */
	private boolean						m_b_buttonClicked			= false;
	
	public static final int				SENSITIVITY					= 13000;
	public static final int				DURATION					= 13001;

	public SensitivityDurationWarningDialog(){
		super();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		setStyle(DialogFragment.STYLE_NO_FRAME, R.style.ThemeLightDialog); 
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// A tap outside dismisses the dialog, and onDismiss then reports it as cancelled.
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout =  inflater.inflate(R.layout.warning_dialog, container, false);
		try
		{
			m_i_requestCode = getTargetRequestCode();
			layout.findViewById(R.id.warning_dialog_ok).setOnClickListener(this);
			layout.findViewById(R.id.warning_dialog_cancel).setOnClickListener(this);
			
			((TextView)layout.findViewById(R.id.warning_dialog_title)).setText(getResources().getString(R.string.warning_edit_field_title));

			TextView warningMsg = (TextView) layout.findViewById(R.id.warning_dialog_message);
			// For any other request code, the message view keeps its layout text.
			switch (m_i_requestCode)
			{
				case SENSITIVITY:
					warningMsg.setText(getResources().getString(R.string.warning_sensitivity));
					break;
				case DURATION:
					warningMsg.setText(getResources().getString(R.string.warning_duration));
					break;
			}

		}
		catch (Exception e)
		{
			SWLog.e("SnoozeWarningDialog : onCreateView : Exception->" + e.getMessage());
		}

		return layout;
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()){
		case R.id.warning_dialog_ok:
			try {

				// This must be set before dismiss, because dismissing triggers onDismiss, which
				// would otherwise send a second, cancelled result.
				m_b_buttonClicked = true;
				if (getDialog() != null) {
					getDialog().dismiss();
				}

				Fragment target = getTargetFragment();
				if (target != null) {
					Intent data = new Intent();
					target.onActivityResult(m_i_requestCode, Activity.RESULT_OK, data);
				}

			}
			catch (Exception e) {
				SWLog.e("SensitivityDurationWarningDialog : onClick : warning_dialog_ok : Exception->" + e.getMessage());
			}
			break;
		case R.id.warning_dialog_cancel:
			try {
				m_b_buttonClicked = true;
				if (getDialog() != null) {
					getDialog().dismiss();
				}

				Fragment target = getTargetFragment();
				if (target != null) {
					Intent data = new Intent();
					target.onActivityResult(m_i_requestCode, Activity.RESULT_CANCELED, data);
				}

			}
			catch (Exception e) {
				SWLog.e("SensitivityDurationWarningDialog : onClick : warning_dialog_cancel : Exception->" + e.getMessage());
			}
			break;
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);

		try {
			// Only dismissals that did not come from a button, such as touch-outside or back,
			// produce a result here.
			if (!m_b_buttonClicked) {
				Fragment target = getTargetFragment();
				if (target != null) {
					Intent data = new Intent();
					target.onActivityResult(m_i_requestCode, Activity.RESULT_CANCELED, data);
				}

			}

		}
		catch (Exception e) {
			SWLog.e("SensitivityDurationWarningDialog : onDismiss : Exception->" + e.getMessage());
		}

	}
}
