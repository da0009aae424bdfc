/*
 * Runs when a broadcast arrives, waits for external storage to be mounted and then launches the
 * main activity as a new task. If storage never mounts within about a minute, it only logs.
 */
package com.cylevel.smartwatch.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;

import com.cylevel.smartwatch.guiengine.MainActivity;
import com.cylevel.utilities.SWLog;

public class BootUpReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent arg1) {

    	boolean m_b_isMobileBootUp=false;
    	
    	int countSleep=0;
    	try {

    		// Wait up to 60 seconds for external storage to be mounted
    		while (!m_b_isMobileBootUp && countSleep < 60) {
				try {
					SystemClock.sleep(1000);
					countSleep++;
				} catch (Exception e) {
					e.printStackTrace();
					SWLog.e("BootUpReceiver : onReceive : Exception->"+e.getMessage());
				}

				String state = Environment.getExternalStorageState();
				if (Environment.MEDIA_MOUNTED.equals(state)) {
					m_b_isMobileBootUp = true;
				} else if (state.equals(Environment.MEDIA_REMOVED)) {
					// SD card is Removed
					SWLog.a("BootUpReceiver : onReceive : SD card not available.");
				}
    		}

    		if (countSleep >= 60 && !m_b_isMobileBootUp) {
				SWLog.a("BootUpReceiver : onReceive : SD card not ready so exit application");
			}
			else 
			{
	            SWLog.a("BootUpReceiver : onReceive : Starting MainActivity");
	            Intent i = new Intent(context, MainActivity.class);
	     		// Needed because a receiver's context is not an activity.
	     		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	     		context.startActivity(i);
			}
    	}
    	catch(Exception e)
    	{
    		SWLog.e("BootUpReceiver : onReceive : Exception->"+e.getMessage());
    	}
    }
}
