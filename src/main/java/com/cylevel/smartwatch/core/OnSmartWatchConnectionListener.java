package com.cylevel.smartwatch.core;

import com.cylevel.core.SmartWatch;

/**
 * This is used to track the smart watch connection
 * 
 *
 */
public interface OnSmartWatchConnectionListener {
	void onConnected();
	void onConnectionStatusChanged(SmartWatch watch);
	void onAutoStartEnable();
	/**
	 * alarmStatus is the only data a ping status carries to listeners.
	 */
	void onPingStatusReceived(boolean alarmStatus);
	
}
