package com.cylevel.smartwatch.utilities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cylevel.communication.BluetoothManager;
import com.cylevel.core.Core;
import com.cylevel.utilities.SWLog;

/**
 * This reciever is waiting in broadcast queue to get notified by Android OS for power off event.
 * This is used to disconnect and disable BT before Android shutdown.
 */
public class ShutdownReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			SWLog.a("ShutdownReceiver : onReceive : Disabling BT before Shutdown");
			Core.getInstance().disconnect();
			BluetoothManager.getInstance().disableBT();
		} catch (Exception e) {
			SWLog.e("ShutdownReceiver : onReceive : Exception->>"+e.getMessage());
		}
	}
}
