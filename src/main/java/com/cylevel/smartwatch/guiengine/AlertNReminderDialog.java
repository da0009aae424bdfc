/*
 * Shows a reminder text built from the fragment's arguments and removes the matching status-bar
 * notification when the user closes it. onCreateView reads the medication text, time text and
 * notification id from the arguments. Both the OK button and any dismissal reach
 * acknowledgeAlarmNotification, which cancels that id through the system NotificationManager.
 */
package com.cylevel.smartwatch.guiengine;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cylevel.R;
import com.cylevel.smartwatch.Main;
import com.cylevel.smartwatch.guiengine.utils.FontUtils;
import com.cylevel.utilities.SWLog;

/*
 * Dialog to show alerts & reminders
 * 
 * */
public class AlertNReminderDialog extends DialogFragment implements android.view.View.OnClickListener
{
	/**
	 * Stays -1 unless the arguments carry a notification id; acknowledgeAlarmNotification does
	 * nothing while it is -1.
	 */
	private int notificationId = -1;
	
	public AlertNReminderDialog()
	{
		super();
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		setStyle(android.support.v4.app.DialogFragment.STYLE_NO_FRAME, R.style.ThemeLightDialog);
		setStyle(DialogFragment.STYLE_NO_TITLE, 0);
	    Dialog dialog = super.onCreateDialog(savedInstanceState);
	    // A touch outside dismisses the dialog, which runs onDismiss and so also cancels the
	    // notification.
	    dialog.setCanceledOnTouchOutside(true);
	    return dialog;
	}
	

	 @Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	 {
		View reminderDialogView = inflater.inflate(R.layout.alert_n_reminder_dialog, container, false);
		try
		{
			TextView okButton = (TextView)reminderDialogView.findViewById(R.id.alert_n_reminder_dialog_ok);
			okButton.setOnClickListener(this);
			
			String medTime = null;
			String medText = null;
			
			TextView dialogMessage = (TextView)reminderDialogView.findViewById(R.id.alert_n_reminder_dialog_message);
			Bundle bundle = getArguments();
			if(bundle != null)
			{
				if(bundle.containsKey("ALERT_N_REMINDER_MED_TEXT"))
				{
					medText = bundle.getString("ALERT_N_REMINDER_MED_TEXT");
				}
				if(bundle.containsKey("ALERT_N_REMINDER_TIME_TEXT"))
				{
					medTime = bundle.getString("ALERT_N_REMINDER_TIME_TEXT");
				}
				
				// A missing key leaves its variable null, and string concatenation prints it as
				// "null", e.g. "Aspirin on null" when only the text was sent.
				dialogMessage.setText(medText + " on " + medTime);
				
				// Without this key notificationId stays -1 and no notification is cancelled.
				if(bundle.containsKey("ALERT_N_REMINDER__NOTIFICATION_ID"))
				{
					notificationId = bundle.getInt("ALERT_N_REMINDER__NOTIFICATION_ID");
				}
			}
			else
			{
				// With no arguments the id also stays -1, so closing this generic alert cancels
				// nothing.
				dialogMessage.setText("Some Alert received");
			}
			
			FontUtils.setRobotoFont(getActivity(), reminderDialogView);
		}
		catch(Exception e)
		{
			// The view is still returned, possibly without its click listener or message if an
			// earlier step threw.
			SWLog.e("AlertNReminderDialog : onCreateView : Exception->" + e.getMessage());
		}

	    return reminderDialogView;
	 }

	@Override
	public void onClick(View v)
	{
		try
		{
			switch(v.getId())
			{
			case R.id.alert_n_reminder_dialog_ok:
				// getDialog() is null when the fragment is not shown as a dialog; then the click
				// does nothing.
				if(getDialog() != null)
				{
					acknowledgeAlarmNotification();
					// Dismissing triggers onDismiss, which calls acknowledgeAlarmNotification a
					// second time for the same id.
					getDialog().dismiss();
				}
				break;
				
			default:
				break;
			}
		}
		catch(Exception e)
		{
			SWLog.e("AlertNReminderDialog : onClick : Exception->" + e.getMessage());
		}
	}
	
	@Override
	public void onDismiss(DialogInterface dialog)
	{
		try
		{
			acknowledgeAlarmNotification();
			// acknowledgeAlarmNotification catches its own exceptions, so a cancel failure cannot
			// stop the normal dismiss handling here.
			super.onDismiss(dialog);
		}
		catch(Exception e)
		{
			SWLog.e("AlertNReminderDialog : onDismiss : Exception->" + e.getMessage());
		}
	}
	
	private void acknowledgeAlarmNotification()
	{
		try
		{
			// Uses the static Main.context, not the fragment's activity, to reach the notification
			// service.
			NotificationManager notificationManager = (NotificationManager)Main.context.getSystemService(Context.NOTIFICATION_SERVICE);
			if(notificationManager!= null && notificationId !=-1)
			{
				notificationManager.cancel(notificationId);
			}
		}
		catch(Exception e)
        {
			SWLog.e("AlertNReminderDialog : acknowledgeAlarmNotification : Exception->" + e.getMessage());
        }
	}
}
