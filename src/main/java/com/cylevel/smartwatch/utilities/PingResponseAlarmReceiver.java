package com.cylevel.smartwatch.utilities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cylevel.core.Core;
import com.cylevel.smartwatch.Main;
import com.cylevel.utilities.SWLog;

public class PingResponseAlarmReceiver extends BroadcastReceiver {
	/**
	 * Static so the count of consecutive missed checks survives between broadcasts in the same
	 * process. It is reset to 0 on any received response and after recovery is triggered.
	 */
	private static int pingResponseNotReceivedCount = 0;
	@Override
	public void onReceive(Context context, Intent intent) {
		try
		{			
			boolean isLastPingResponseReceived = false;
			// Polls up to 3 times and sleeps 1 s after each miss, so a late response gets about 3
			// s to arrive. onReceive is blocked meanwhile.
			for(int ntmp=0; ntmp<3; ntmp++)
			{
				isLastPingResponseReceived = Main.getBTController().isLastPingResponseReceived();
				if(isLastPingResponseReceived)
				{
					break;
				}
				else
				{
					try {
						Thread.sleep(1000);
					}
					catch (InterruptedException ie) {            
						SWLog.e("PingResponseAlarmReceiver : onReceive :  Exception1->"+ie.getMessage());
					}
					catch (Exception e) {            
						SWLog.e("PingResponseAlarmReceiver : onReceive :  Exception2->"+e.getMessage());
					}
				}
			}
						
				SWLog.a("PingResponseAlarmReceiver : onReceive : isLastPingResponseReceived->"+isLastPingResponseReceived);
		
				if(isLastPingResponseReceived)
				{
					pingResponseNotReceivedCount = 0;
				}
				else
				{
					SWLog.a("PingResponseAlarmReceiver : onReceive : Last ping response not received.");
					pingResponseNotReceivedCount++;
					// Recovery fires only on the second consecutive missed check, so a single
					// missed check is tolerated.
					if(pingResponseNotReceivedCount >= 2)
					{
						SWLog.a("PingResponseAlarmReceiver : onReceive : pingResponseNotReceivedCount->"+pingResponseNotReceivedCount+". Hence disconnect & relaunch watchapp.");
						Core.getInstance().handlePingResponseNotReceived();
						pingResponseNotReceivedCount = 0;
					}
				}
			
		}
		catch (Exception e) {            
            SWLog.e("PingResponseAlarmReceiver : onReceive :  Exception->"+e.getMessage());
		}
	}
}
