/*
 * Shows a one-button dialog with the result of a connection test. The caller puts one of the two
 * event codes below under the "TEST_CONNECTION_RESPONSE" argument, and onCreateView picks the
 * matching text from it. The OK button or a touch outside the dialog closes it.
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

public class ConnectionTestResponseDialog extends DialogFragment implements
		View.OnClickListener {
	/**
	 * A caller passes one of these two values under "TEST_CONNECTION_RESPONSE" to choose the
	 * message; no other values are recognised.
	 */
	public static final int EVENT_RECEIVED_IN_TIME_LIMIT = 4001;
	public static final int EVENT_NOT_RECEIVED_IN_TIME_LIMIT = 4002;
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		setStyle(DialogFragment.STYLE_NO_FRAME, R.style.ThemeLightDialog);
		setStyle(DialogFragment.STYLE_NO_TITLE, 0);
		Dialog dlg = super.onCreateDialog(savedInstanceState);
		// Touching outside the dialog cancels it, as well as the OK button.
		dlg.setCanceledOnTouchOutside(true);
		return dlg;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.connection_test_response_dialog, container,
				false);

		try {
			TextView okTextView = (TextView) rootView
					.findViewById(R.id.connection_response_dialog_ok);
			okTextView.setOnClickListener(this);
			
			Bundle data = getArguments();
			// Stays 0 when there are no arguments or the key is absent, and 0 falls to the default
			// case below.
			int msgId = 0;
			if (data != null && data.containsKey("TEST_CONNECTION_RESPONSE")) {
				msgId = data.getInt("TEST_CONNECTION_RESPONSE");
			}
			
			TextView msgTextView = (TextView) rootView.findViewById(R.id.connection_response_dialog_message);
			switch (msgId) {
				case EVENT_RECEIVED_IN_TIME_LIMIT:
					msgTextView.setText(getString(R.string.connectionDlgEventReceived));
					break;
					
				case EVENT_NOT_RECEIVED_IN_TIME_LIMIT:
					msgTextView.setText(getString(R.string.connectionDlgEventNotReceived));
					break;
				
				// Any unknown code, including the 0 used when no argument was given, shows the
				// not-received text, so only 4001 reports success.
				default:
					msgTextView.setText(getString(R.string.connectionDlgEventNotReceived));
					break;
			};
			
			FontUtils.setRobotoFont(this.getActivity(), rootView);

		} catch (Exception ex) {
			SWLog.e("ConnectionTestResponseDialog : onCreateView : Exception->"
					+ ex.getMessage());
		}
		return rootView;
	}

	@Override
	public void onClick(View view) {
		try {
			switch (view.getId()) {

			case R.id.connection_response_dialog_ok:
				// getDialog() is null when the fragment is not shown as a dialog, so this check
				// keeps dismiss from being called on null.
				if (getDialog() != null) {
					getDialog().dismiss();
				}
				break;

			default:
				break;
			}
		} catch (Exception ex) {
			SWLog.e("ConnectionTestResponseDialog : onClick : Exception->"
					+ ex.getMessage());
		}
	}
}
