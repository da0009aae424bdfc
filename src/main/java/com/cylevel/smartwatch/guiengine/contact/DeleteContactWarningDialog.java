/*
 * Asks the user to confirm deleting a contact and reports the answer to the target fragment under
 * DELETE_CONTACT_REQUEST. OK sends RESULT_OK and closes the dialog. Cancel, Back or an outside tap
 * go through onCancel, which sends RESULT_CANCELED. dismiss does not trigger onCancel, so each
 * closing path sends exactly one result.
 */
package com.cylevel.smartwatch.guiengine.contact;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.cylevel.R;
import com.cylevel.smartwatch.guiengine.WarningDialog;
import com.cylevel.utilities.SWLog;

public class DeleteContactWarningDialog extends WarningDialog
{
	public static final int DELETE_CONTACT_REQUEST = 21001;
	
	public DeleteContactWarningDialog()
	{
		super();
		// The title reuses the reset warning's title string; only the message is specific to
		// deleting a contact.
		this.warningTitle = R.string.warning_reset_title;
		this.warningMessage = R.string.warning_delete_contact_message;
	}

	@Override
	public void onClick(final View view)
	{
		switch (view.getId())
		{

		// Cancel reports RESULT_CANCELED through onCancel, so the target deletes nothing.
		case R.id.warning_dialog_cancel:
			try
			{
				// cancel is used rather than dismiss so that onCancel runs and the target hears
				// about it.
				this.getDialog().cancel();
			}
			catch (final Exception e)
			{
				SWLog.e("DeleteContactWarningDialog : onClick : warning_dialog_ok : Exception->" + e.getMessage());
			}
			break;

		case R.id.warning_dialog_ok:

			try
			{

				final Fragment targetFragment = this.getTargetFragment();
				if (targetFragment != null)
				{

					final Intent intent = new Intent();

					// The fixed constant is sent instead of getTargetRequestCode, so the target
					// must check for DELETE_CONTACT_REQUEST whatever code it registered.
					targetFragment.onActivityResult(DeleteContactWarningDialog.DELETE_CONTACT_REQUEST, Activity.RESULT_OK, intent);
				}
				else
				{
					SWLog.e("DeleteContactWarningDialog : onClick : warning_dialog_ok :targetFragment is null");
				}
				// The dialog closes even when there was no target to tell.
				this.dismiss();
			}
			catch (final Exception e)
			{
				SWLog.e("DeleteContactWarningDialog : onClick : warning_dialog_ok : Exception->" + e.getMessage());
			}
			break;

		}
	}

	/** Cancel, Back or a tap outside tells the target, so the menu under this warning closes too. */
	@Override
	public void onCancel(final DialogInterface dialog)
	{
		super.onCancel(dialog);
		final Fragment targetFragment = this.getTargetFragment();
		if (targetFragment != null)
		{
			// The intent is null here, unlike the OK path, so a receiver must not read extras on
			// cancel.
			targetFragment.onActivityResult(DeleteContactWarningDialog.DELETE_CONTACT_REQUEST, Activity.RESULT_CANCELED, null);
		}
	}
}
