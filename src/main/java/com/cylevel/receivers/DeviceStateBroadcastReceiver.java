/*
 * Reacts only to ACL disconnection broadcasts, and only by logging. It writes the disconnected
 * device's address, or an error when the intent carries no device. It changes no state and sends
 * no events. Other actions are logged on arrival and otherwise ignored.
 */
package com.cylevel.receivers;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cylevel.utilities.SWLog;

public class DeviceStateBroadcastReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		try
		{
			String action = intent.getAction();
			SWLog.i("DeviceStateBroadcastReceiver : onReceive : action ->" + action);

			// When disconnection completed
			if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action))
			{
				// Get disconnected device info
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// A missing device extra is logged as an error rather than dereferenced, so the
				// method simply ends.
				if (device == null)
				{
					SWLog.e("DeviceStateBroadcastReceiver : onReceive : ACTION_ACL_DISCONNECTED. " +
							"BluetoothDevice.EXTRA_DEVICE from intent is null. Hence return.");
				}
				else
				{
					SWLog.a("DeviceStateBroadcastReceiver : onReceive : ACTION_ACL_DISCONNECTED. device.getAddress(): " + device.getAddress());
				}
			}
		}
		catch (Exception e)
		{
			SWLog.e("DeviceStateBroadcastReceiver : onReceive : Exception ->" + e.getMessage());
		}		
	}
}
