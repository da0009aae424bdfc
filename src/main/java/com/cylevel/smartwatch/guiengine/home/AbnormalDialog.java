/*
 * Countdown dialog for the abnormal-message connection test: its constructor picks the abnormal
 * message and sets Main's test flags to abnormal, not emergency.
 */
package com.cylevel.smartwatch.guiengine.home;

import com.cylevel.R;
import com.cylevel.smartwatch.Main;
import com.cylevel.smartwatch.guiengine.CountdownDialog;
import com.cylevel.utilities.SWLog;

public class AbnormalDialog extends CountdownDialog{
	public AbnormalDialog(){
		countdownMsgId = R.string.abnormalMsg;
		Main.testConnectionAM = true;
		Main.testConnectionEmergency = false;
		SWLog.a("AbnormalDialog : set Main.testConnectionAM=true, Main.testConnectionEmergency=false.");
	}
}
