package com.cylevel.smartwatch.core;

/**
 * This is used to notify application to continue when service discovered all 
 * the services of the device
 * 
 *
 */
public interface OnDiscoveryCompletetion {
	/**
	 * Takes no arguments; it only signals that discovery has finished.
	 */
	void onComplete();
}
