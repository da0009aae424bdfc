/*
 * Shows and edits the watch user's profile settings: a name, read-only device, user, app and
 * firmware info, and two SMS alert switches. onCreateView copies stored values into the views and
 * caches the switch states in fields. onCheckedChanged updates only those fields. onClick on the
 * save button validates the name, writes the name and both switch states back to the shared
 * settings object, persists them to file, and shows a saved toast. A blank name opens a
 * SettingsErrorDialog and nothing is saved.
 */
package com.cylevel.smartwatch.guiengine.settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.cylevel.R;
import com.cylevel.smartwatch.Main;
import com.cylevel.smartwatch.communication.SWBTController;
import com.cylevel.smartwatch.core.WatchNAlertSettings;
import com.cylevel.smartwatch.guiengine.utils.FontUtils;
import com.cylevel.smartwatch.guiengine.utils.ToastsHelper;
import com.cylevel.utilities.SWLog;

/**
 * Listens to its own views: clicks come from the security and save buttons, and checked changes
 * come from the two SMS switches.
 */
public class ProfileSettingFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener
{
	private TextView nameTextView;
	private EditText name;
	/**
	 * Pending state of the low-battery SMS switch, loaded from settings in onCreateView and
	 * written back only when save is clicked.
	 */
	private boolean isLowBatterySMSEnable;
	/**
	 * Pending state of the disconnection SMS switch, with the same load-and-save cycle as the
	 * low-battery flag.
	 */
	private boolean isDisconnectSMSEnable;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View layout =  inflater.inflate(R.layout.settings_profile_tab, container, false);
		// Any exception in this block is logged and the layout is still returned, so views after
		// the failing step keep their layout defaults.
		try
		{
			//set the backgrounds
			Main.setCurrentFragmentManager(getFragmentManager());
			layout.findViewById(R.id.setting_profile_wrapper).setBackgroundColor(getResources().getColor(R.color.homeCenterBackground));
			layout.findViewById(R.id.securitySettingsBtn).setOnClickListener(this);
			layout.findViewById(R.id.save_profile_settings).setOnClickListener(this);
			
			// Fetched once here and reused for the name and both switches.
			WatchNAlertSettings mWatchNAlertSettings = Main.getCyleVelSettings().getWatchNAlertSettings();
			//Set the values
			name = (EditText) layout.findViewById(R.id.profileName);
			name.setText(mWatchNAlertSettings.getName());
			nameTextView = (TextView) layout.findViewById(R.id.profileNameTextView);
			if (mWatchNAlertSettings.getName() != null) {}
			// In-app clients neither see nor edit the name; onClick skips both validating and
			// saving it for them.
			if (Main.m_b_isInAppClient)
			{
				nameTextView.setVisibility(View.GONE);
				name.setVisibility(View.GONE);
			}
			//Device ID
			{
				TextView deviceID = (TextView) layout.findViewById(R.id.deviceID);
				SWBTController btController = Main.getBTController();
				String deviceIDStr = null;
				// Any exception from the controller chain is swallowed, leaving deviceIDStr null
				// so "NA" is shown.
				try
				{
					//Address lookup may fail; NA is shown then
					deviceIDStr = btController.getCurrentSmartWatch().getSmartWatchAddress();
				}
				catch (Exception e) {}
				if (deviceIDStr != null)
				{
					deviceID.setText(deviceIDStr);
				}
				else
				{
					deviceID.setText("NA");
				}
			}
			//User ID
			String userIDStr;
			{
				TextView userID = (TextView) layout.findViewById(R.id.userID);
				userIDStr = Main.getCyleVelSettings().getWatchNAlertSettings().getMedicalId();
				// "NA" appears only when the id is null and either the app is not an in-app client
				// or patient-detail validation is forced; in every other case the stored value,
				// null included, is passed to setText as is.
				if ((userIDStr == null) && ((!Main.m_b_isInAppClient) || (Main.m_b_forceUserToValidatePatientDetails)))
				{
					userID.setText("NA");
				}
				else
				{
					userID.setText(userIDStr);
				}
			}
			//App ver
			{
				TextView apkVer = (TextView) layout.findViewById(R.id.apkVer);
				String apkVerStr = userIDStr;
				try
				{
					apkVerStr = Main.context.getPackageManager().getPackageInfo(Main.context.getPackageName(), 0).versionName;
				}
				catch (Exception e)
				{
					SWLog.e("ScrHomeTab : onCreate : Exception->" + e.getMessage());
				}
				apkVer.setText(apkVerStr);
			}
			//Firmware version
			{
				TextView firmwareVersion = (TextView) layout.findViewById(R.id.firmwareVer);
				String firmwareVersionStr = Main.getCyleVelSettings().getWatchNAlertSettings().getWatchFirmwareVersion();
				if (firmwareVersionStr != null)
				{
					firmwareVersion.setText(firmwareVersionStr);
				}
				else
				{
					firmwareVersion.setText("NA");
				}
			}
			//Low Battery SMS
			{
				CompoundButton lowBatterySMS = (CompoundButton) layout.findViewById(R.id.lowBatterySMS);
				// The listener is attached after setChecked, so loading the stored value does not
				// trigger onCheckedChanged.
				isLowBatterySMSEnable = mWatchNAlertSettings.isWatchLowBatterySmsEnabled();
				lowBatterySMS.setChecked(isLowBatterySMSEnable);
				lowBatterySMS.setOnCheckedChangeListener(this);
			}
			//Disconnection SMS
			{
				CompoundButton watchDisconnected = (CompoundButton) layout.findViewById(R.id.watchDisconnected);
				isDisconnectSMSEnable = mWatchNAlertSettings.isWatchDisconnectedMoreThan2MinSmsEnabled();
				watchDisconnected.setChecked(isDisconnectSMSEnable);
				watchDisconnected.setOnCheckedChangeListener(this);
			}
			
			// Applied last so the font reaches every view set up above; it needs a parent fragment
			// with an activity, and otherwise the exception is caught by the outer handler.
			FontUtils.setRobotoFont(getParentFragment().getActivity(),layout);
		}
		catch (Exception e)
		{
			SWLog.e("ProfileSettingFragment : onCreate : Exception->" + e.getMessage());
		}
		
		return layout;
	}



	@Override
	public void onClick(View v)
	{
		try
		{
			switch (v.getId())
			{
			case R.id.save_profile_settings:
				try
				{
					// In-app clients skip validation because their name is never written.
					Boolean isValid = true;
					if(Main.m_b_isInAppClient){
						isValid = true;
					}else{			
						// On a blank name, validateNameField has already shown the error dialog,
						// so nothing is saved here.
						isValid = validateNameField();
					}
					
					if (isValid)
					{
						WatchNAlertSettings mWatchNAlertSettings = Main.getCyleVelSettings().getWatchNAlertSettings();
						//in_app client should not be able to change his name
						if(!Main.m_b_isInAppClient)
							mWatchNAlertSettings.setName(name.getText().toString());
						// The switch values come from the cached fields, which hold whatever
						// onCheckedChanged last recorded.
						mWatchNAlertSettings.setEnableWatchLowBatterySms(isLowBatterySMSEnable);
						mWatchNAlertSettings.setEnableWatchDisconnectedMoreThan2MinSms(isDisconnectSMSEnable);
						//save the new settings
						mWatchNAlertSettings.saveSettings();
						//save the settings from memory to file
						Main.saveSettingsFromMemoryTOFile();

						
						LayoutInflater inflater = LayoutInflater.from(getActivity());
						// Inflated without a parent only to serve as the toast's custom view.
						View result = inflater.inflate(R.layout.saving_dialog, null, false);
						
						ToastsHelper.showToast(result, R.string.saved, R.id.saving, getActivity());
						
					}
				}
				catch (Exception e)
				{
					SWLog.e("ProfileSettingFragment : onClick : save_profile_settings : Exception->" + e.getMessage());
				}
				break;
			default:
				break;
			}

		}
		catch (Exception e)
		{
			SWLog.e("ProfileSettingFragment : onClick : Exception->" + e.getMessage());
		}
	}

	/**
	 * Validate the name field
	 * @return true if the name is not blank
	 */
	private Boolean validateNameField()
	{
		// Stays false unless the name passes the check, so any exception below also counts as
		// invalid.
		Boolean bRetVal = false;
		try
		{
			String tempStr = (name.getText()).toString();

			if (tempStr == null)
			{
				//Create warning dialog
				try
				{
					FragmentTransaction tr = getFragmentManager().beginTransaction();
					// The tag lookup keeps a second error dialog from opening while one with the
					// same tag is still attached.
					Fragment prev = getFragmentManager().findFragmentByTag("setting_error_dialog");
					if (prev == null)
					{
						SettingsErrorDialog dialog = new SettingsErrorDialog();
						// This request code makes SettingsErrorDialog show the fill-name message.
						dialog.setTargetFragment(this, SettingsErrorDialog.SETTING_FILL_NAME_REQUEST);
						dialog.show(tr, "setting_error_dialog");
					}
				}
				catch (Exception e)
				{
					SWLog.i("ProfileSettingsFragment : validateNameField : Exception->" + e.getMessage());
				}
			}
			else
			{

				// Only space characters are removed, so "  " becomes "" and is rejected, while "
				// Ann " becomes "Ann" and passes; other whitespace such as tabs is kept and counts
				// as content.
				String temp2 = tempStr.replace(" ", "");
				if (temp2.equals(""))
				{
					try
					{
						FragmentTransaction tr = getFragmentManager().beginTransaction();
						Fragment prev = getFragmentManager().findFragmentByTag("setting_error_dialog");
						if (prev == null)
						{
							SettingsErrorDialog dialog = new SettingsErrorDialog();
							dialog.setTargetFragment(this, SettingsErrorDialog.SETTING_FILL_NAME_REQUEST);
							dialog.show(tr, "setting_error_dialog");
						}
					}
					catch (Exception e)
					{
						SWLog.i("ProfileSettingsFragment : validateNameField : Exception->" + e.getMessage());
					}
				}
				else
				{
					bRetVal = true;
				}
			}

		}
		catch (Exception e)
		{
			SWLog.e("ProfileSettingFragment : validateNameField : Exception->" + e.getMessage());
		}
		return bRetVal;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	
	}


	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		try
		{
			// Two independent id checks, each updating only its own cached flag; nothing is
			// persisted until save.
			if(buttonView.getId() == R.id.lowBatterySMS){
				isLowBatterySMSEnable = isChecked;
			}
			if(buttonView.getId() == R.id.watchDisconnected){
				isDisconnectSMSEnable = isChecked;
			}
		}
		catch (Exception e)
		{
			SWLog.e("ProfileSettingFragment : onCheckedChanged : Exception->" + e.getMessage());
		}
		
	}

}
