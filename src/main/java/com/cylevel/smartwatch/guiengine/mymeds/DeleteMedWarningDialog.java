package com.cylevel.smartwatch.guiengine.mymeds;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.cylevel.R;
import com.cylevel.smartwatch.guiengine.WarningDialog;
import com.cylevel.utilities.SWLog;

/**
 * A Dialog with a warning message to delete the selected medication.
 *
 */
public class DeleteMedWarningDialog extends WarningDialog {
	
	/**
	 * Fixed request code handed to the target fragment on confirm; the target must check for this
	 * value, not its own target request code.
	 */
	public final static int DELETE_MED_REQUEST = 21002;
	
	public DeleteMedWarningDialog() {
		super();
		warningTitle = R.string.warning_reset_title;
		warningMessage = R.string.warning_delete_med_message;
	}

	/**
     * Listener for the clicks of the Screen
     * @param v The view that was clicked
     */
    @Override
    public void onClick(View v) {
    	switch (v.getId()) {
			case R.id.warning_dialog_cancel:
				try {
					getDialog().cancel();
				}catch (Exception e) {
					SWLog.e("DeleteMedWarningDialog : onClick : warning_dialog_ok : Exception->"+e.getMessage());
				}
				break;
				
			case R.id.warning_dialog_ok:
			    try {
			    	Fragment targetFragment = getTargetFragment();
					if (targetFragment != null) {
						/**
	                	 * Found the target fragment.
	                	 * Issue a result notification to the fragment.
	                	 */
						Intent i = new Intent();
						// Called directly on the fragment, so the result arrives at once; the
						// empty Intent carries no data, and RESULT_OK alone means the user
						// confirmed.
						targetFragment.onActivityResult(DELETE_MED_REQUEST, Activity.RESULT_OK, i);
					} else {
						SWLog.e("DeleteMedWarningDialog : onClick : warning_dialog_ok :targetFragment is null");
					}
					// Dismisses even when no target fragment is set, in which case the
					// confirmation is dropped.
					dismiss();
				}catch (Exception e) {
					SWLog.e("DeleteMedWarningDialog : onClick : warning_dialog_ok : Exception->"+e.getMessage());
				}
			   break;
			   
			}
    }

    /** Cancel, Back or a tap outside tells the target, so the menu under this warning closes too. */
    @Override
    public void onCancel(DialogInterface dialog) {
    	super.onCancel(dialog);
    	Fragment targetFragment = getTargetFragment();
    	if (targetFragment != null) {
    		targetFragment.onActivityResult(DELETE_MED_REQUEST, Activity.RESULT_CANCELED, null);
    	}
    }
}
