/*
 * Turns Android Bluetooth discovery broadcasts into application events on the BT_EVENT_NOTIFIER. A
 * discovery start clears the lists of found devices. Each newly found device whose name starts
 * with one of three prefixes is added to the lists and announced. Discovery finish publishes the
 * collected watch list. The lists and the last start time are static, so they are shared by every
 * receiver instance and read through the static getters.
 */
package com.cylevel.receivers;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cylevel.core.Core;
import com.cylevel.core.SWConnectionStatus;
import com.cylevel.core.SmartWatch;
import com.cylevel.notification.EventNotifier;
import com.cylevel.notification.EventTypes;
import com.cylevel.notification.NotifierFactory;
import com.cylevel.utilities.SWLog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Vector;

public class BtBroadcastReceiver extends BroadcastReceiver
{
	private static Vector<BluetoothDevice> mBtDevices;
	private static ArrayList<SmartWatch> mSmartWatchs;
	/**
	 * Time of the last discovery start that was recorded, used to drop repeated start broadcasts;
	 * null means the next one is always handled.
	 */
	private static Calendar m_u_lastDiscoveryStartedTime = null;
		
	@Override
	public void onReceive(Context context, Intent intent)
	{
		try
		{
			String action = intent.getAction();
			SWLog.a("BtBroadcastReceiver : onReceive : action ->" + action);
			
			if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action))
			{
				if(m_u_lastDiscoveryStartedTime == null)
				{
					m_u_lastDiscoveryStartedTime = Calendar.getInstance();
				}
				else
				{
					Calendar u_currentDiscoveryStartedTime = Calendar.getInstance();
					// Whole seconds, because integer division truncates: 4999 ms gives 4 and is
					// ignored, 5000 ms gives 5 and is handled.
					long diff = (u_currentDiscoveryStartedTime.getTimeInMillis() - m_u_lastDiscoveryStartedTime.getTimeInMillis())/1000;
					SWLog.i("BtBroadcastReceiver : onReceive : diff->"+diff);
					
					// The time is updated before the check, so even an ignored restart moves the
					// reference point: starts every 3 seconds keep being ignored.
					m_u_lastDiscoveryStartedTime = u_currentDiscoveryStartedTime;
					// Ignore discovery restarts within 5 seconds of the previous one
					if(diff < 5)
					{
						SWLog.i("BtBroadcastReceiver : onReceive : (diff < 5) : return");
						return;
					}
				}
				
				// Fresh lists replace the old ones; references obtained earlier from the getters
				// still point to the previous lists.
				mBtDevices = new Vector<BluetoothDevice>();
				mSmartWatchs = new ArrayList<SmartWatch>();
				
				EventNotifier eventNotifier = NotifierFactory.getInstance().getNotifier(NotifierFactory.BT_EVENT_NOTIFIER);
				eventNotifier.eventNotify(EventTypes.EVENT_DEVICE_DISCOVERY_STARTED, null);		
			}
			else if (BluetoothDevice.ACTION_FOUND.equals(action))
			{
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				if (device != null)
				{
					SWLog.a("BtBroadcastReceiver : onReceive : ACTION_FOUND : deviceName()->" + 
							device.getName() + ", deviceAddress()->" + device.getAddress());
					
					SmartWatch smartWatch = new SmartWatch();
					smartWatch.setConnStatus(SWConnectionStatus.NOT_CONNECTED);
					smartWatch.setMacAddress(device.getAddress());
					
					String deviceName = device.getName();
					// Devices with no name, or a name without one of these prefixes, are dropped
					// silently.
					if(deviceName != null && 
					(deviceName.startsWith("Smart-Monitor") ||
					 deviceName.startsWith("MetaWatch") ||
					 deviceName.startsWith("Meta Watch")))
					{
						smartWatch.setSmartWatchName(Core.SMARTWATCH_NAME);
						
						boolean addWatchInList = true;
						
						// These lists are created here too, for the case where a found broadcast
						// arrives before any start broadcast has been handled.
						if (mSmartWatchs == null)
						{
							mSmartWatchs = new ArrayList<SmartWatch>();
						}
						if (mBtDevices == null)
						{
							mBtDevices = new Vector<BluetoothDevice>();
						}
						
						// Duplicate check by address, so a device reported twice in one discovery
						// is stored and announced only once.
						Iterator<SmartWatch> watchItr = mSmartWatchs.iterator();
						SmartWatch smw = null;
						
						if (watchItr != null)
						{
							while(watchItr.hasNext())
							{
							    smw = watchItr.next();
							    if(smw.getSmartWatchAddress().matches(smartWatch.getSmartWatchAddress()))
							    {
							    	addWatchInList = false;
							    	break;
							    }
							}
						}
						
						if(addWatchInList)
						{
							// Both lists are appended together, so the same index refers to the
							// same device in each.
							mSmartWatchs.add(smartWatch); 
							mBtDevices.add(device);
							
							EventNotifier eventNotifier = NotifierFactory.getInstance().getNotifier(NotifierFactory.BT_EVENT_NOTIFIER);
							eventNotifier.eventNotify(EventTypes.EVENT_DEVICE_FOUND, device);
						}
					}
				}
			}
			else if(BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) 
			{
				// The finished event is sent only when a default adapter exists; it carries the
				// live watch list, which is null if no discovery ever started.
				BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
				if (adapter != null)
				{					
					EventNotifier eventNotifier = NotifierFactory.getInstance().getNotifier(NotifierFactory.BT_EVENT_NOTIFIER);
					eventNotifier.eventNotify(EventTypes.EVENT_DEVICE_DISCOVERY_FINISHED, mSmartWatchs);
				}
			}
		}
		catch (Exception e)
		{
			SWLog.e("BtBroadcastReceiver : onReceive : Exception ->" + e.getMessage());
		}
	}
	
	/**
	 * Clears the shared timestamp, so the next discovery start is handled even if it comes within
	 * 5 seconds.
	 */
	public void resetDiscoveryStartedTime()
	{
		m_u_lastDiscoveryStartedTime = null;
	}
	
	public static Vector<BluetoothDevice> getDevices()
	{
		return mBtDevices;
	}
	
	public static ArrayList<SmartWatch> getSmartWatches()
	{
		return mSmartWatchs;
	}
	
	/**
	 * Exact address match over the shared watch list; it returns an empty string when the list is
	 * null or no entry matches.
	 */
	public static String getDeviceName(String macAddress)
	{
		try
		{
			if(mSmartWatchs != null)
			{
				int size = mSmartWatchs.size();
				for(int i = 0; i<size; i++)
				{
					SmartWatch curSmartWatch = mSmartWatchs.get(i);
					if(curSmartWatch != null)
					{
						String curMac = curSmartWatch.getSmartWatchAddress();
						if(curMac != null)
						{
							if(curMac.equals(macAddress))
							{
								return curSmartWatch.getSmartWatchName();
							}
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			SWLog.e("BtBroadcastReceiver : getDeviceName : Exception ->" + e.getMessage());
		}
		
		return "";
	}
}
