package com.cylevel.smartwatch.guiengine.home;

import android.support.v4.app.Fragment;

/**
 * Screen that LoadingDialog puts into R.id.fragmentContainer once discovery ends.
 */
public class FoundDevicesFragment extends Fragment {

	// Callback for reporting the selected device
	public interface OnDeviceSelectedListener {

		public void onDeviceSelected(String userChoice);

	}
}
