/*
 * Confirmation dialog shown before the help button is disabled, reusing WarningDialog and setting
 * only its title and message resources in the constructor. OK reports DISABLE_HELP_MESSAGE with
 * RESULT_OK to the target fragment by calling its onActivityResult directly, then dismisses.
 * Cancel dismisses without any callback.
 */
package com.cylevel.smartwatch.guiengine.settings;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.cylevel.R;
import com.cylevel.smartwatch.guiengine.WarningDialog;
import com.cylevel.utilities.SWLog;

public class HelpDisableWarningDialog extends WarningDialog {
	   
		/**
		 * The request code that FeaturesSettingsFragment.onActivityResult matches to apply the
		 * disable.
		 */
		public static final int DISABLE_HELP_MESSAGE=21001;

		/**
		 * 
		 * Constructor of HelpDisableWarningDialog class
		 */
		public HelpDisableWarningDialog() {
			super();
			warningTitle = R.string.warning_reset_title;
			warningMessage = R.string.warning_disable_help_message;
		}
	  /**
	   * Function: to handle click for cancel and OK button.
	   */
		@Override
		public void onClick(View v) {
			try{
				switch (v.getId()) {
				case R.id.warning_dialog_cancel:
					try{
						this.dismiss();
					}catch(Exception e){
						SWLog.e("HelpDisableWarningDialog: onClick : warning_dialog_cancel : Exception->"+e.getMessage());
					}
					break;

				case R.id.warning_dialog_ok:
					try {
						Fragment targetFragment = this.getTargetFragment();
						if(targetFragment!=null){
							Intent intent=new Intent();
							// The call is synchronous, so the target's settings save and Bluetooth
							// send finish before this dialog is dismissed; the Intent carries no
							// data.
							targetFragment.onActivityResult(DISABLE_HELP_MESSAGE,Activity.RESULT_OK,intent);
						}else{
							SWLog.e("HelpDisableWarningDialog: onClick : warning_dialog_ok :targetFragment is null");
						}
						this.dismiss();
					} catch (Exception e) {
						SWLog.e("HelpDisableWarningDialog: onClick : warning_dialog_ok : Exception->"+e.getMessage());
					}
					break;
				}
			}catch(Exception e){
				SWLog.e("HelpDisableWarningDialog: onClick : warning_dialog_cancel : Exception->"+e.getMessage());				
			}
		}
}
