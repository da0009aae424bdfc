/*
 * On the phone-call broadcast action, registers the event monitor's call interceptor and then
 * dials the "PhoneNumber" extra through Utils.phoneCall. For every action that gets this far, it
 * then clears the monitor's phone-call-alarm-set flag. Any exception, such as a missing monitor,
 * extras or action, is logged and skips the rest.
 */
package com.cylevel.smartwatch.utilities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cylevel.smartwatch.Main;
import com.cylevel.smartwatch.core.SmartWatchEventMonitor;
import com.cylevel.utilities.SWLog;

public class PhoneCallBroadcastReceiver extends BroadcastReceiver {

	public PhoneCallBroadcastReceiver() {}

	@Override
	public void onReceive(Context context, Intent intent) {		
		try
		{
			SWLog.a("PhoneCallBroadcastReceiver : onReceive");
			String action = intent.getAction();
			Bundle intentBundle = intent.getExtras();
			
			SmartWatchEventMonitor smartWatchEventMonitor = Main.getSmartWatchEventMonitor();
			
			if(action.equals("com.cylevel.smartwatch.core.SmartWatchEventMonitor.phonecall"))
			{			
				smartWatchEventMonitor.registerCallInterceptor();
				
				String phoneNo = intentBundle.getString("PhoneNumber");
				Utils.phoneCall(context, phoneNo);
			}
			
			smartWatchEventMonitor.setAlarmManagerSetForPhoneCall(false);
		}
		catch(Exception e)
		{
			SWLog.e("PhoneCallBroadcastReceiver : onReceive : Exception->" + e.getMessage());
		}
	}

}
