package com.cylevel.communication;

import android.bluetooth.BluetoothAdapter;
import android.content.IntentFilter;

import com.cylevel.core.Core;
import com.cylevel.receivers.BtStateReceiver;
import com.cylevel.utilities.SWLog;

/***
 * Class which handles all bluetooth operations
 * Bluetooth Enable and Disable Control are all handles through this Class
 *
 */
public class BluetoothManager {

	//Manager Instance
	private static BluetoothManager btManager = null;
	
	//Bluetooth Adapter
	private BluetoothAdapter mBluetoothAdapter = null;

	//Bluetooth Status Receiver
	private BtStateReceiver btStateReceiver = null;
	
	/***
	 * Private Constructor
	 */
	private BluetoothManager() {
		
	}
	
	
	/***
	 * Singleton Object Creator of this Class
	 * @return
	 */
	public static BluetoothManager getInstance() {
		
		// Created lazily, and later calls return the same object.
		try {
			
			if(btManager == null) {
				
				SWLog.a("BluetoothManager : getInstance : Create New Instance");
				//if no instance created then create here
				btManager = new BluetoothManager();
				
			}
			
		}
		catch(Exception e) {
			SWLog.e("BluetoothManager : getInstance : exception ->" + e.toString());
		}
		
		//return instance
		return btManager;
	}
	
	
	/***
	 * Initialization of Bluetooth manager
	 */
	public void init() {
		
		try {
			//Get value of default BT adapter
			mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			
			// On a device without Bluetooth the adapter is null. Every method below then does
			// nothing, and isBTEnabled returns false.
			if(mBluetoothAdapter != null) {
				//Check Bluetooth is ON 
				boolean isBTEnabled = isBTEnabled();
				
				SWLog.i("BluetoothManager : init : isBTEnabled ->" + isBTEnabled);
				
				// enable() returns before the radio is on. The actual state change is reported to
				// the receiver registered next.
				if(!isBTEnabled) {
				
					//If BT is OFF then enable it
					enableBT();
				}
				
				//register bt state receiver
				registerBtStateReceiver();
				
			}
		}
		catch (Exception e) {
			SWLog.e("BluetoothManager : init : exception ->" + e.toString());
		}
	}
	
	
	/***
	 * RegisterBtStateReceiver
	 */
	private void registerBtStateReceiver() {
		
		try {
			// The same receiver object is reused, so the unregister below can remove an earlier
			// registration.
			if(btStateReceiver == null) {
				btStateReceiver = new BtStateReceiver();
			}
			
			IntentFilter l_i_filter = new IntentFilter();
			l_i_filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		
			// Unregistering first keeps repeated init() calls from registering the receiver twice.
			// If it was never registered, the call throws, and that is logged and ignored.
			try {
				//Unregister if it is alredy registered
				Core.context.unregisterReceiver(btStateReceiver);
			}
			catch(Exception e) {
				SWLog.i("BluetoothManager : registerBtStateReceiver : exception1 ->" + e.toString());
			}
			
			//Now register Bt State Receiver
			Core.context.registerReceiver(btStateReceiver, l_i_filter);
		}
		catch (Exception e) {
			SWLog.e("BluetoothManager : registerBtStateReceiver : exception ->" + e.toString());
		}
		
	}

	/***
	 * Check if Bluetooth is Enable of Disable
	 * @return
	 */
	public boolean isBTEnabled() {
		
		boolean isEnabled = false;
		
		try {
			if(mBluetoothAdapter != null) {
				//get value for BT enable
				isEnabled = mBluetoothAdapter.isEnabled();
			}
			
		} catch (Exception e) {
			// Any exception is logged and reported as disabled.
			SWLog.e("BluetoothManager : isBTEnabled : exception ->" + e.toString());
		}
			
		return isEnabled;
	}
	
	/***
	 * Enable Bluetooth
	 */
	public void enableBT() {
		try {
			if(mBluetoothAdapter != null) {
				//To enable Bluetooth
				mBluetoothAdapter.enable();
			}
			
		}catch (Exception e) {
			SWLog.e("BluetoothManager : enableBT : exception ->" + e.toString());
		}
	}
	

	/***
	 * Disable Bluetooth
	 */
	public void disableBT() {
		try {
			if(mBluetoothAdapter != null) {
				//To Disable Bluetooth
				mBluetoothAdapter.disable();
			}
			
		}catch (Exception e) {
			SWLog.e("BluetoothManager : disableBT : exception ->" + e.toString());
		}
	}
	
}
