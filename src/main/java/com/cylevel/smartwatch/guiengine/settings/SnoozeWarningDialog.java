/*
 * Shows a single yes/no warning and reports the choice to its target fragment by calling that
 * fragment's onActivityResult with the target request code, ENABLE_SNOOZE_REQUEST or
 * SNOOZE_DURATION_REQUEST. OK sends RESULT_OK and Cancel sends RESULT_CANCELED. Any other
 * dismissal, such as a touch outside or back, also sends RESULT_CANCELED through onDismiss. The
 * caller sets the target with setTargetFragment before show, which is where the request code comes
 * from.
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

public class SnoozeWarningDialog extends DialogFragment implements View.OnClickListener
{
	public static final int ENABLE_SNOOZE_REQUEST  = 12001;
	public static final int SNOOZE_DURATION_REQUEST  = 12002;
	/**
	 * Set before each button dismisses the dialog, so onDismiss does not send a second, cancel
	 * result.
	 */
	private boolean m_b_buttonClicked = false;
	private int m_i_requestCode;
	@Override public Dialog onCreateDialog(Bundle savedInstanceState) 
	{
	    setStyle(DialogFragment.STYLE_NO_FRAME, R.style.ThemeLightDialog);
	    Dialog dialog = super.onCreateDialog(savedInstanceState);
	    dialog.setCanceledOnTouchOutside(true);
	    return dialog;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) 
	{
		View layout=inflater.inflate(R.layout.warning_dialog, container,false);
		try
		{
			// Read once here, then reused for every result this dialog sends.
			m_i_requestCode = getTargetRequestCode();
			layout.findViewById(R.id.warning_dialog_ok).setOnClickListener(this);
			layout.findViewById(R.id.warning_dialog_cancel).setOnClickListener(this);
			TextView title =  (TextView) layout.findViewById(R.id.warning_dialog_title);
			title.setText(getResources().getString(R.string.warning_edit_field_title));
			TextView message =  (TextView) layout.findViewById(R.id.warning_dialog_message);
			// The same title and message are shown for both request codes.
			message.setText(getResources().getString(R.string.warning_enable_snooze_message));
		}
		catch(Exception e)
		{
			SWLog.e("SnoozeWarningDialog : onCreateView : Exception->"+e.getMessage());
		}
		return layout;
	}
	
	@Override public void onClick(View v) 
	{
		switch(v.getId()) 
		{
			case R.id.warning_dialog_ok:
				try
				{
					m_b_buttonClicked = true;
					if(getDialog() != null)
					{
						getDialog().dismiss();
					}
					Fragment targetFragment =  getTargetFragment();
				    if (targetFragment != null) 
				    {
				    	Intent intent = new Intent();
						targetFragment.onActivityResult(m_i_requestCode, Activity.RESULT_OK, intent);
				    }
				}
				catch(Exception e)
				{
					SWLog.e("SnoozeWarningDialog : onClick : warning_dialog_ok : Exception->"+e.getMessage());
				}
				break;
			case R.id.warning_dialog_cancel:
				try
				{
					m_b_buttonClicked = true;
					dismiss();
					Fragment targetFragment =  getTargetFragment();
				    if (targetFragment != null) 
				    {
				    	Intent intent = new Intent();
						targetFragment.onActivityResult(m_i_requestCode, Activity.RESULT_CANCELED, intent);
				    }
				}
				catch(Exception e)
				{
					SWLog.e("SnoozeWarningDialog : onClick : warning_dialog_cancel : Exception->"+e.getMessage());
				}
				break;
		}
	}
	
	@Override public void onDismiss(DialogInterface dialog) 
	{
	    super.onDismiss(dialog);
	    try
	    {
	    	// Reached without a button press only for dismissals such as back or a touch outside,
	    	// which count as a cancel.
	    	if(!m_b_buttonClicked)
			{
				Fragment targetFragment =  getTargetFragment();
			    if (targetFragment != null) 
			    {
			        Intent intent = new Intent();
			        targetFragment.onActivityResult(m_i_requestCode, Activity.RESULT_CANCELED, intent);
			    }
			}
	    }
	    catch(Exception e)
		{
			SWLog.e("SnoozeWarningDialog : onDismiss : Exception->"+e.getMessage());
		}
	}
}
