/*
 * Collects a 12-character device address and a 5-character activation code, checks their lengths,
 * and hands them to HeartBeatBroadcastReceiver's handler as a message. Input of the wrong length
 * opens an ErrorDialog under a fixed tag and leaves this dialog open. While it is shown, the
 * dialog listens on two notifiers. The event logged as EVENT_DISMISS_5_DIGIT_CODE_DIALOG, or a
 * change to connected status, closes it. If such a close cannot take effect at once, onResume
 * tries it again. Listeners are registered in onCreateView and removed in onDestroy.
 */
package com.cylevel.smartwatch.guiengine.home;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cylevel.R;
import com.cylevel.core.SmartWatch;
import com.cylevel.notification.EventNotifier;
import com.cylevel.notification.IEventListener;
import com.cylevel.notification.NotifierFactory;
import com.cylevel.smartwatch.guiengine.ErrorDialog;
import com.cylevel.smartwatch.guiengine.utils.FontUtils;
import com.cylevel.smartwatch.utilities.HeartBeatBroadcastReceiver;
import com.cylevel.utilities.SWLog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/***
 * Asks the user for the device MAC address and the 5 digit activation code
 * and passes them to the heart beat handler.
 *
 */
public class FiveDigitCodeDialog extends DialogFragment implements
		View.OnClickListener, IEventListener {

	private EditText macAddressEditText = null;
	private EditText fiveDigitCodeEditText;
	
	private EventNotifier eventNotifier = null;
	private EventNotifier connStatusEventNotifier = null;
	/**
	 * Set once an event has asked the dialog to close; onResume reads it so the close is repeated
	 * when the fragment returns to the foreground.
	 */
	private boolean isDismiss = false;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		setStyle(DialogFragment.STYLE_NO_FRAME, R.style.ThemeLightDialog);
		setStyle(DialogFragment.STYLE_NO_TITLE, 0);
		Dialog dlg = super.onCreateDialog(savedInstanceState);
		dlg.setCanceledOnTouchOutside(true);
		return dlg;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		SWLog.i("FiveDigitCodeDialog : onCreateView");
		View rootView = inflater.inflate(R.layout.five_digit_code_dialog,
				container, false);

		try {
			// Registers on two notifiers. The matching unregistration is in onDestroy, and the two
			// must stay paired or the listener outlives the dialog.
			eventNotifier = NotifierFactory.getInstance().getNotifier(9);
			eventNotifier.registerListener(this, 1000);

			connStatusEventNotifier = NotifierFactory.getInstance()
					.getNotifier(2);
			connStatusEventNotifier.registerListener(this, 1000);

			TextView okTextView = (TextView) rootView
					.findViewById(R.id.five_digit_code_ok);
			okTextView.setOnClickListener(this);

			macAddressEditText = (EditText) rootView
					.findViewById(R.id.macAddress_edit_text);
			fiveDigitCodeEditText = (EditText) rootView
					.findViewById(R.id.five_digit_code_edit_text);

			Bundle args = getArguments();
			// Arguments must be supplied when the dialog is created. A non-null "MESSAGE" is shown
			// in the error line; otherwise that view keeps the visibility set by the layout.
			String message = args.getString("MESSAGE");

			if (message != null) {
				TextView errorTextView = (TextView) rootView.findViewById(R.id.error_message);
				errorTextView.setText(message);
				errorTextView.setVisibility(View.VISIBLE);
			}

			FontUtils.setRobotoFont(this.getActivity(), rootView);
			// Makes the dialog non-cancelable, so Back does not close it; it closes through OK
			// with valid input or through dismissDialog.
			setCancelable(false);
		} catch (Exception ex) {
			SWLog.e("FiveDigitCodeDialog : onCreateView : Exception->"
					+ ex.getMessage());
		}

		return rootView;
	}
	
	@Override
	public void onResume() 
	{
		try {
			SWLog.i("FiveDigitCodeDialog : onResume");
			super.onResume();
			
			if(isDismiss) {				
				dismissDialog();
			}
		} catch (Exception ex) {
			SWLog.e("FiveDigitCodeDialog : onResume : Exception->"
					+ ex.getMessage());
		}
	}

	@Override
	public void onClick(View view) {
		try {
			switch (view.getId()) {
			case R.id.five_digit_code_ok:
				try {
					
					final int MAC_ADDRESS_LEN = 12;
					
					String macAddressStr = macAddressEditText.getText()
							.toString();
					String fiveDigitCodeStr = fiveDigitCodeEditText.getText()
							.toString();

					Pattern pattern;
					Matcher matcher;
					String MAC_ADDRESS_PATTERN = "[a-fA-F0-9]";
					pattern = Pattern.compile(MAC_ADDRESS_PATTERN);
					matcher = pattern.matcher(macAddressStr);
					
					
					SWLog.i("FiveDigitCodeDialog : isValid->"+matcher.find());
					
					// A wrong length opens the address error dialog unless one with that tag is
					// already showing. The break then leaves the switch with this dialog still
					// open.
					if (macAddressStr.length() != MAC_ADDRESS_LEN) {
						FragmentManager fragmentManager = getFragmentManager();
						FragmentTransaction ft = fragmentManager
								.beginTransaction();
						Fragment prev = getFragmentManager()
								.findFragmentByTag("mac_address_error_dialog");
						if (prev == null) {
							ErrorDialog dlg = new ErrorDialog();
							dlg.setTargetFragment(this, 2099);
							dlg.show(ft, "mac_address_error_dialog");
						}
						break;
					}
					
					// The activation code must be exactly 5 characters long. As with the address,
					// a second error dialog is not stacked on one that is already showing.
					if (fiveDigitCodeStr.length() != 5) {
						FragmentManager fragmentManager = getFragmentManager();

						FragmentTransaction ft = fragmentManager
								.beginTransaction();
						Fragment prev = getFragmentManager()
								.findFragmentByTag("five_digit_code_error_dialog");

						if (prev == null) {
							ErrorDialog dlg = new ErrorDialog();
							dlg.setTargetFragment(this, 2100);
							dlg.show(ft, "five_digit_code_error_dialog");
						}
						break;
					}
					
					// convert mac address to colon separated format
					macAddressStr = macAddressStr.toUpperCase();
					String macAddressWithColon = "";
					for (int i = 0; i < MAC_ADDRESS_LEN; i++) {
						macAddressWithColon = macAddressWithColon
								+ macAddressStr.charAt(i);
						// A colon follows the odd indices 1, 3, 5, 7 and 9 but not 11, so
						// "a1b2c3d4e5f6" becomes "A1:B2:C3:D4:E5:F6".
						if (i % 2 != 0 && i < (MAC_ADDRESS_LEN - 1)) {
							macAddressWithColon += ":";
						}
					}
					SWLog.i("FiveDigitCodeDialog : onClick : five_digit_code_ok : macAddressWithColon->"+macAddressWithColon);
					Bundle bundle = new Bundle();
					bundle.putString("DEVICE_ID", macAddressWithColon);
					bundle.putString("ACTIVATION_CODE", fiveDigitCodeStr);

					// The address and code travel in a Bundle under "DEVICE_ID" and
					// "ACTIVATION_CODE", sent with code 30123 on the receiver's static handler.
					// The handler processes the message on its own looper after this method
					// returns.
					Message msg = HeartBeatBroadcastReceiver.handler
							.obtainMessage(30123, bundle);
					HeartBeatBroadcastReceiver.handler.sendMessage(msg);

					// The dialog closes only after a valid submission, because invalid input broke
					// out of the switch earlier.
					if (getDialog() != null) {
						getDialog().dismiss();
					}
				} catch (Exception ex) {
					SWLog.e("FiveDigitCodeDialog : onClick : five_digit_code_ok : Exception->"
							+ ex.getMessage());
				}
				break;

			default:
				break;
			}
		} catch (Exception ex) {
			SWLog.e("FiveDigitCodeDialog : onClick : Exception->"
					+ ex.getMessage());
		}
	}

	@Override
	public int eventNotify(int event, Object object) {
		SWLog.i("FiveDigitCodeDialog : eventNotify : eventType->"+event);
		switch (event) {
			case 302:
				try
				{
					SWLog.i("FiveDigitCodeDialog : eventNotify : EVENT_DISMISS_5_DIGIT_CODE_DIALOG");
					isDismiss = true;
					dismissDialog();
				}
				catch(Exception ex) 
				{
					SWLog.e("FiveDigitCodeDialog : eventNotify : EVENT_DISMISS_5_DIGIT_CODE_DIALOG : Exception->" + ex.getMessage());
				}							
				break;
				
			case 103:
				try
				{
					SWLog.i("FiveDigitCodeDialog : eventNotify : EVENT_CONN_STATUS_CHANGED");
					SmartWatch sw = (SmartWatch) object;
					// connection status 1 means connected
					if (sw != null
							&& sw.getConnStatus() == 1)
					{
						isDismiss = true;
						dismissDialog();
					}
				}
				catch(Exception ex)
				{
					SWLog.e("FiveDigitCodeDialog : eventNotify : EVENT_CONN_STATUS_CHANGED : Exception->"+ex.getMessage());
				}					
				break;
				
			default:
				break;
		}
		
		return 0;
	}

	/**
	 * First removes a showing activation-code error dialog so it does not remain after this one
	 * closes, then dismisses this dialog. Each step has its own try, so a failure in the first
	 * step still lets the second run.
	 */
	private void dismissDialog()
	{
		try
		{			
			try 
			{
				FragmentManager fragmentManager = getFragmentManager();
				FragmentTransaction ft = fragmentManager.beginTransaction();
				Fragment prev = getFragmentManager().findFragmentByTag("five_digit_code_error_dialog");
				if (prev != null) 
				{
					SWLog.i("FiveDigitCodeDialog : dismissDialog : remove previous 5 digit code (activation code) error dlg.");
					ft.remove(prev);
					ft.commit();
				}								
			} 
			catch(Exception ex) 
			{
				SWLog.e("FiveDigitCodeDialog : dismissDialog : Exception->"+ex.getMessage());
			}
			
			try
			{
				if (getDialog() != null) 
				{
					SWLog.i("FiveDigitCodeDialog : dismissDialog : dismiss");
					getDialog().dismiss();
				}					
			}
			catch(Exception ex) 
			{
				SWLog.e("FiveDigitCodeDialog : dismissDialog : Exception->"+ex.getMessage());
			}			
		}
		catch(Exception ex) 
		{
			SWLog.e("FiveDigitCodeDialog : dismissDialog : Exception->"+ex.getMessage());
		}
	}
	
	@Override
	public void onDestroy() {
		try {
			// Each notifier is unregistered and then nulled, so a repeated call does nothing.
			if (eventNotifier != null) {
				eventNotifier.unRegisterListener(this);
				eventNotifier = null;
			}

			if (connStatusEventNotifier != null) {
				connStatusEventNotifier.unRegisterListener(this);
				connStatusEventNotifier = null;
			}

			super.onDestroy();
		} catch (Exception ex) {
			SWLog.e("FiveDigitCodeDialog : onDestroy : Exception->"
					+ ex.getMessage());
		}
	}
}
