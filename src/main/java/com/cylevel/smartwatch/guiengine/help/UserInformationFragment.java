/*
 * Builds a read-only screen of four labelled values: the connected watch's address, the medical id
 * from the watch-and-alert settings, the app's version name and the watch firmware version. Each
 * value is fetched in its own try block and falls back to "NA" on null or any exception, so one
 * failing source does not blank the others. The fragment also registers its fragment manager with
 * Main on creation and sets the action bar title on every resume.
 */
package com.cylevel.smartwatch.guiengine.help;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cylevel.R;
import com.cylevel.smartwatch.Main;
import com.cylevel.smartwatch.communication.SWBTController;
import com.cylevel.smartwatch.guiengine.utils.ActionBarHelper;
import com.cylevel.smartwatch.guiengine.utils.FontUtils;
import com.cylevel.utilities.SWLog;

public class UserInformationFragment extends Fragment{
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		View layout = inflater.inflate(R.layout.user_information, container, false);
		try{
			Main.setCurrentFragmentManager(getFragmentManager());
			TextView deviceId = (TextView)layout.findViewById(R.id.user_info_device_id);
			TextView userId = (TextView)layout.findViewById(R.id.user_info_user_id);
			TextView androidApk = (TextView)layout.findViewById(R.id.user_info_android_apk);
			TextView firmwareVersion = (TextView)layout.findViewById(R.id.user_info_firmware_version);
			String tempStr;
			// The controller or its current watch may be null; the resulting exception lands in
			// the inner catch and shows "NA" rather than aborting the whole screen.
			SWBTController btController = Main.getBTController();
			try{
				tempStr=(btController.getCurrentSmartWatch()).getSmartWatchAddress();
				if(tempStr==null){
					tempStr = "NA";
				}
			}catch(Exception e){
				tempStr = "NA";
			}
			// Each line is the localized label, one space, then the value, so with no watch
			// connected the device line ends in " NA".
			deviceId.setText(new StringBuilder(String.valueOf(getResources().getString(R.string.user_information_device_id))).append(" ").append(tempStr).toString());
			try{
				// When both flags are set the medical id is withheld and shown as "NA" even if the
				// settings hold one.
				if((Main.m_b_isInAppClient) && (Main.m_b_forceUserToValidatePatientDetails)){
					tempStr = "NA";
				}else{
					tempStr=(Main.getCyleVelSettings().getWatchNAlertSettings()).getMedicalId();
					if(tempStr==null)
						tempStr = "NA";
				}
			}catch(Exception e){
				tempStr = "NA";
			}
			userId.setText(new StringBuilder(String.valueOf(getResources().getString(R.string.user_information_user_id))).append(" ").append(tempStr).toString());
			try{
				// Flag 0 asks for no extra package details; only versionName is read.
				tempStr=Main.context.getPackageManager().getPackageInfo(Main.context.getPackageName(), 0).versionName;
				if(tempStr==null)
					tempStr = "NA";
			}catch(Exception e){
				tempStr = "NA";
			}
			androidApk.setText(new StringBuilder(String.valueOf(getResources().getString(R.string.user_information_android_apk))).append(" ").append(tempStr).toString());
			try{
				tempStr=(Main.getCyleVelSettings().getWatchNAlertSettings()).getWatchFirmwareVersion();
				if(tempStr==null)
					tempStr = "NA";
			}catch(Exception e){
				tempStr = "NA";
			}
			firmwareVersion.setText(new StringBuilder(String.valueOf(getResources().getString(R.string.user_information_firmware_version))).append(" ").append(tempStr).toString());
			FontUtils.setRobotoFont(getActivity(), layout);
		}catch(Exception e){
			SWLog.e((new StringBuilder("UserInformationFragment : onCreate : Exception->")).append(e.toString()).toString());
		}
		return layout;
	}

	@Override
	public void onResume(){
		try{
			super.onResume();
			ActionBarActivity activity = (ActionBarActivity)getActivity();
			ActionBar aBar = activity.getSupportActionBar();
			// Runs on every resume so the title and icon come back when returning from another
			// screen; a host that is not an ActionBarActivity throws ClassCastException, which is
			// logged.
			ActionBarHelper.updateActionBar(R.drawable.contacts_icon, R.string.user_information_action_bar_title, false, aBar);
		}catch(Exception e){
			SWLog.e((new StringBuilder("UserInformationFragment : onResume : Exception->")).append(e.toString()).toString());
		}
	}

	public UserInformationFragment(){
	}
}
