package com.cylevel.smartwatch.core;

/**
 * Used for getting a callback for GPS location received
 * from tracker
 *
 */
public interface OnGPSLocationListener {
	
	/**
	 * Boxed Double array, so individual elements may be null, unlike double[].
	 */
	void onReceipt(Double[] coOrdinates);

}
