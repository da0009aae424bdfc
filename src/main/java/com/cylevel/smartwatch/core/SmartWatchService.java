/*
 * Runs the app as a sticky foreground service whose notification opens MainActivity, and tries to
 * come back when destroyed. onCreate() fetches the NotificationManager that onDestroy() later
 * uses, then moves to the foreground; onStartCommand() asks to be recreated after being killed.
 * onDestroy() cancels the notifications, starts the service again if Main reports it is not
 * running, and always relaunches MainActivity.
 */
package com.cylevel.smartwatch.core;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.cylevel.R;
import com.cylevel.smartwatch.Main;
import com.cylevel.smartwatch.guiengine.MainActivity;
import com.cylevel.utilities.SWLog;

public class SmartWatchService extends Service 
{
	@Override
	public void onCreate()
	{		
		try 
		{
			super.onCreate();
			SWLog.a("SmartWatchService : onCreate : Service Started");
			notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
			startForegroundService();	        
		} 
		catch (Exception e) 
		{
			SWLog.e("SmartWatchService : onCreate : Exception->"+e.getMessage());
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) 
	{
		try
		{
			SWLog.a("SmartWatchService : onStartCommand : intent->"+intent+", flags->"+flags+", startId->"+startId);
			// START_STICKY asks the system to recreate the service after killing it, calling
			// onStartCommand again, possibly with a null intent.
			return Service.START_STICKY;
		}
		catch(Exception e)
		{
			SWLog.e("SmartWatchService : onStartCommand : Exception->"+e.getMessage());
			return -111;
		}
	}
	
	@Override
	public boolean stopService(Intent name) 
	{
		SWLog.a("SmartWatchService : stopService");
		return super.stopService(name);
	}
	
	@Override
	public void onTaskRemoved(Intent rootIntent) 
	{
		SWLog.a("SmartWatchService : onTaskRemoved");
		super.onTaskRemoved(rootIntent);
	}
	
	@Override
	public void onDestroy()
	{
		try
		{
			SWLog.e("SmartWatchService : onDestroy : Service destroyed");
			notificationManager.cancelAll();
			super.onDestroy();
			if(!Main.isServiceRunning())
			{
				Intent restartService = new Intent();
				restartService.setClass(getApplicationContext(), SmartWatchService.class);
				getApplicationContext().startService(restartService);
			}
			
			Intent restartActivity = new Intent(getApplicationContext(), MainActivity.class);
			// NEW_TASK is required to start an activity from a non-activity context; CLEAR_TOP
			// reuses an existing MainActivity and closes the activities above it.
			restartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			restartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			getApplicationContext().startActivity(restartActivity);
		}
		catch(Exception e)
		{
			SWLog.e("SmartWatchService : onDestroy : Exception->"+e.getMessage());
		}        
    }
	
	@Override
	public IBinder onBind(Intent intent)
	{
		try
		{
			SWLog.a("SmartWatchService : onBind");
		}
		catch(Exception e)
		{
			SWLog.e("SmartWatchService : onBind : Exception->"+e.getMessage());
		}
		// Returning null means clients cannot bind; the service is only used through start
		// requests.
		return null;
	}
	
	@Override
	public void onLowMemory() 
	{
		try
		{
			SWLog.a("SmartWatchService : onLowMemory");
			super.onLowMemory();
		}
		catch(Exception e)
		{
			SWLog.e("SmartWatchService : onLowMemory : Exception->"+e.getMessage());
		}
	}
	
	//Private variables and Methods
	private NotificationManager notificationManager;
	/**
	 * Builds the notification with the Notification constructor and setLatestEventInfo, and
	 * tapping it opens MainActivity. The notification ID is the current time cast to int. Failures
	 * are logged and the service stays in the background.
	 */
	private void startForegroundService()
	{
		try
		{
			Notification notification = new Notification(R.drawable.ic_launcher, "SmartWatch", System.currentTimeMillis());
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), 0); 
			notification.setLatestEventInfo(this, "SmartWatch", null, pendingIntent); 
			startForeground((int) System.currentTimeMillis(), notification);
		}
		catch(Exception e)
		{
			SWLog.e("SmartWatchService : startForegroundService : Exception->"+e.getMessage());
		}
	}
}
