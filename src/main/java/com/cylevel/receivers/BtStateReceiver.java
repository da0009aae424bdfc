/*
 * Keeps Bluetooth switched on: whenever the adapter reports STATE_OFF, it asks BluetoothManager to
 * enable it again. STATE_ON is only logged, and other states and actions are ignored.
 */
package com.cylevel.receivers;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cylevel.communication.BluetoothManager;
import com.cylevel.utilities.SWLog;

public class BtStateReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		try
		{
			String action = intent.getAction();
			SWLog.i("BtStateReceiver : onReceive : action ->" + action);
			
			if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action))
			{
				// Exceptions here, such as missing extras, are caught and logged below.
				int state = intent.getExtras().getInt(BluetoothAdapter.EXTRA_STATE);
				if (state == BluetoothAdapter.STATE_OFF)
				{
					// Turn on the turned off BT.. 
					BluetoothManager.getInstance().enableBT();
				}
				else if(state == BluetoothAdapter.STATE_ON)
				{
					SWLog.a("BtStateReceiver : onReceive : BT got ON");
				}
			}
		}
		catch (Exception e)
		{
			SWLog.e("BtStateReceiver : getDeviceName : Exception ->" + e.getMessage());
		}		
	}
}
