/*
 * The last tutorial step. Previous returns to step five with the first-launch flag. Next runs the
 * shared close logic, which only acts on a first-launch run.
 */
package com.cylevel.smartwatch.guiengine.firsttimelaunch;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.cylevel.R;
import com.cylevel.utilities.SWLog;

public class GettingStarted6Dialog extends GettingStartedBaseDialog {

	@Override
	protected int getLayoutResource() {
		return R.layout.first_launch_getting_started6;
	}

	@Override
	protected void previousStepHandler() {
		try {
			Bundle bundle = new Bundle();

			if (null != bundle) {

				bundle.putBoolean(GettingStartedBaseDialog.KEY_FIRST_TIME_LAUNCH,
						isFirstTimeLaunchTutorial);

			}

			DialogFragment dialogFragment = new GettingStarted5Dialog();
			dialogFragment.setCancelable(false);
			dialogFragment.setArguments(bundle);
			dialogFragment.show(getFragmentManager(), null);
		} catch (Exception e) {

			SWLog.e("GettingStarted6Dialog : previousStepHandler : Exception->"
					+ e.getMessage());
		}

	}

	/**
	 * Reuses the close logic, so finishing the tutorial does the same as the close icon. Example:
	 * with the flag true, the preference is stored and the contact checks run; with it false,
	 * nothing happens except the dismiss that the base onClick does afterwards.
	 */
	@Override
	protected void nextStepHandler() {
		closeButtonHandler();

	}

}
