package com.cylevel.testing;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import static org.robolectric.Shadows.shadowOf;

public final class Alarms
{
	/**
	 * Fires the scheduled alarms aimed at the receiver class as AlarmManager does: with
	 * EXTRA_ALARM_COUNT 1 (which the app's receivers check), one-shot alarms then dropped. Returns how many fired.
	 */
	public static int fire(Class<?> receiver) throws PendingIntent.CanceledException
	{
		Application app = RuntimeEnvironment.getApplication();
		AlarmManager alarmManager = app.getSystemService(AlarmManager.class);
		int fired = 0;
		for(ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms())
		{
			if(receiver.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName()))
			{
				alarm.operation.send(app, 0, new Intent().putExtra(Intent.EXTRA_ALARM_COUNT, 1));
				if(alarm.getIntervalMs() == 0)
				{
					alarmManager.cancel(alarm.operation);
				}
				fired++;
			}
		}
		return fired;
	}
}
