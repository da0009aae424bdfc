/*
 * A countdown dialog that shows the emergency message and, as soon as it is constructed, switches
 * the shared Main test-connection flags from AM mode to emergency mode.
 */
package com.cylevel.smartwatch.guiengine.home;

import com.cylevel.R;
import com.cylevel.smartwatch.Main;
import com.cylevel.smartwatch.guiengine.CountdownDialog;
import com.cylevel.utilities.SWLog;

public class EmergencyDialog extends CountdownDialog {

	public EmergencyDialog(){
		super();
		countdownMsgId = R.string.emergencyMsg;
		
		Main.testConnectionAM = false;
		Main.testConnectionEmergency = true;
		SWLog.a("EmergencyDialog : set Main.testConnectionAM=false, Main.testConnectionEmergency=true.");		
	}
}
