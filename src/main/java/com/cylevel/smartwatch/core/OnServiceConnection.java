package com.cylevel.smartwatch.core;

/**
 * Used when bluetooth service get connected
 * 
 *
 */
public interface OnServiceConnection {
	/**
	 * Takes no arguments; it only signals that the service is connected.
	 */
	void onConnected();
}
