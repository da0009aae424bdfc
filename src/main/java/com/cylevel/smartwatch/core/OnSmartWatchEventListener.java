package com.cylevel.smartwatch.core;

/**
 * This is used to receive smart watch events
 * 
 */
public interface OnSmartWatchEventListener {
	/**
	 * Each received event is delivered as one SmartWatchEvent per call.
	 */
	void onReceipt(SmartWatchEvent watchEvent);
}
