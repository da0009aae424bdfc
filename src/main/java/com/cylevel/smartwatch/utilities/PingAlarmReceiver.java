/*
 * On each ping alarm, does nothing unless Core reports the watch as connected. When it is
 * connected, it clears the last-ping-received flag, starts the ping response alarm, then sends a
 * ping through the Bluetooth controller. Any exception is logged and the rest is skipped.
 */
package com.cylevel.smartwatch.utilities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cylevel.core.Core;
import com.cylevel.smartwatch.Main;
import com.cylevel.smartwatch.communication.SWBTController;
import com.cylevel.utilities.SWLog;
import com.cylevel.core.SWConnectionStatus;

public class PingAlarmReceiver extends BroadcastReceiver {

	public PingAlarmReceiver() {
		}

	@Override
	public void onReceive(Context context, Intent intent) {
		try
		{
			Core core = Core.getInstance();

			if(core.getConnectionStatus() == SWConnectionStatus.CONNECTED) {
				SWBTController btController = Main.getBTController();

				// The flag is cleared and the response alarm armed before the ping goes out, so
				// they are in place before sendPingToWatch is called.
				btController.setLastPingReceived(false);

				btController.startPingResponseAlarm();

				SWLog.a("PingAlarmReceiver : onReceive : Watch Still CONNECTED : Sending Ping Command");
				btController.sendPingToWatch();
			}
		}
		catch(Exception e)
		{
			SWLog.e("PingAlarmReceiver : onReceive :  Exception->" + e.getMessage());
		}
	}

}
