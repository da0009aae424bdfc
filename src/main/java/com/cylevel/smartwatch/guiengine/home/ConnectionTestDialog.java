/*
 * Frameless, tap-outside-cancellable menu for starting a connection test. Its abnormal and
 * emergency buttons close this dialog and open an AbnormalDialog or EmergencyDialog under a fixed
 * tag, and OK just closes it.
 */
package com.cylevel.smartwatch.guiengine.home;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cylevel.R;
import com.cylevel.utilities.SWLog;

public class ConnectionTestDialog extends DialogFragment implements View.OnClickListener{
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState){
		setStyle(DialogFragment.STYLE_NO_FRAME, R.style.ThemeLightDialog);
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		View view = inflater.inflate(R.layout.connection_dialog, container, false);
		try{
			// All three buttons share this fragment's onClick, which tells them apart by view id.
			view.findViewById(R.id.abnormal).setOnClickListener(this);
			view.findViewById(R.id.emergency).setOnClickListener(this);
			view.findViewById(R.id.connectionDlgOK).setOnClickListener(this);
		}catch(Exception e){
			SWLog.e((new StringBuilder("ConnectionTestDialog : onCreateView : Exception->")).append(e.getMessage()).toString());
		}
		return view;
	}

	@Override
	public void onClick(View v){
		try{
			switch(v.getId()){
			case R.id.abnormal:
				try{
					// Dismisses this menu first, then opens the abnormal dialog; the tag check
					// skips showing it when one with that tag already exists, so repeated taps do
					// not stack dialogs.
					dismiss();
					FragmentTransaction ft = getFragmentManager().beginTransaction();
					Fragment prev = getFragmentManager().findFragmentByTag("connection_test_abnormal_dialog");
					if(prev==null){
						// Constructing AbnormalDialog already sets Main's connection-test flags,
						// before show is called.
						DialogFragment newFragment = new AbnormalDialog();
						newFragment.show(ft, "connection_test_abnormal_dialog");
					}
				}catch(Exception e){
					SWLog.e((new StringBuilder("ConnectionTestDialog : abnormal : Exception->")).append(e.getMessage()).toString());
				}
				break;
			case R.id.emergency:
				try{
					dismiss();
					FragmentTransaction ft = getFragmentManager().beginTransaction();
					Fragment prev = getFragmentManager().findFragmentByTag("connection_test_emergency_dialog");
					if(prev == null){
						// Same flow as the abnormal branch with its own tag, so both test dialogs
						// can be looked up independently.
						DialogFragment newFragment = new EmergencyDialog();
						newFragment.show(ft, "connection_test_emergency_dialog");
					}
				}catch(Exception e){
					SWLog.e((new StringBuilder("ConnectionTestDialog : emergency : Exception->")).append(e.getMessage()).toString());
				}
				break;
			case R.id.connectionDlgOK:
				dismiss();
				break;
			}
		}catch(Exception e){
			SWLog.e((new StringBuilder("ConnectionTestDialog : onClick : Exception->")).append(e.getMessage()).toString());
		}
	}

	public ConnectionTestDialog(){ }
}
