package com.cylevel.smartwatch.guiengine.home;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cylevel.R;
import com.cylevel.smartwatch.guiengine.utils.FontUtils;
import com.cylevel.utilities.SWLog;

public class ConnectionStatusDialog extends DialogFragment implements View.OnClickListener
{

	/**
	 * DEFAULT CONSTRUCTOR FOR CLASS
	 */
	public ConnectionStatusDialog()
	{
	}


	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{       
		// The only reason you might override this method when using onCreateView() is
		// to modify any dialog characteristics. For example, the dialog includes a
		// title by default, but your custom layout might not need it. So here you can
		// remove the dialog title, but you must call the superclass to get the Dialog.
		setStyle(DialogFragment.STYLE_NO_FRAME, R.style.ThemeLightDialog);
		// Only the last setStyle call takes effect. The dialog therefore uses STYLE_NO_TITLE (1)
		// with the default theme (0), not the frameless theme set above.
		setStyle(DialogFragment.STYLE_NO_TITLE, 0);
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.connection_status_dialog, container, false);
		try
		{
			TextView okButton = (TextView)rootView.findViewById(R.id.connection_status_dialog_ok);
			okButton.setOnClickListener(this);
			TextView dialogMessage = (TextView)rootView.findViewById(R.id.connection_status_dialog_message);
			Bundle args = getArguments();
			// Without a "CONNECTION_STATUS" argument, the message from the layout stays.
			if((args != null) && (args.containsKey("CONNECTION_STATUS")))
			{
				dialogMessage.setText(args.getString("CONNECTION_STATUS"));
			}
			// The Handler is bound to the calling thread's looper, so the runnable runs there. The
			// dialog closes itself 5000 ms (5 s) after the view is created. If the dialog is
			// already gone by then, the exception from dismiss is caught and logged.
			Handler mHandler = new Handler();
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					try
					{
						dismiss();
					}
					catch(Exception e)
					{
						SWLog.e("ConnectionStatusDialog : onCreateView : Handler : Exception while dismiss->" + e.getMessage());
					}
				}
			}, 5000);
			FontUtils.setRobotoFont(getActivity(), rootView);
		}
		catch(Exception e)
		{
			SWLog.e("ConnectionStatusDialog : onCreateView : Exception->" + e.getMessage());
		}
		return rootView;
	}

	/**
	 * onClick 
	 *  
	 * - Handle all click events.
	 *  
	 * @param v - View (button, image etc.)
	 */
	@Override
	public void onClick(View v) 
	{
		try
		{
			int viewId = v.getId();

			switch (viewId) 
			{
			/**********************
			 * Connection Status  *
			 **********************/
			case R.id.connection_status_dialog_ok:
			{
				try
				{
					// getDialog() is null when the fragment is hosted as a plain view rather than
					// as a dialog.
					if(getDialog() != null)
					{
						getDialog().dismiss();
					}
				}
				catch(Exception e)
				{
					SWLog.e("ConnectionStatusDialog : onClick : connection_status_dialog_ok : Exception->" + e.getMessage());
				}
				break;
			}
			}

		}
		catch(Exception e)
		{
			SWLog.e("ConnectionStatusDialog : onClick : Exception->" + e.getMessage());
		}
	}
}
