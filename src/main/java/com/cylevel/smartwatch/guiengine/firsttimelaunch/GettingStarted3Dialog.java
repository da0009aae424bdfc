/*
 * The third tutorial step, linking step two (previous) and step four (next). Both handlers copy
 * isFirstTimeLaunchTutorial into the arguments of the dialog they open, so the first-launch close
 * logic keeps working at any later step. The base class dismisses this dialog after the handler
 * returns.
 */
package com.cylevel.smartwatch.guiengine.firsttimelaunch;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.cylevel.R;
import com.cylevel.utilities.SWLog;

public class GettingStarted3Dialog extends GettingStartedBaseDialog {

	@Override
	protected int getLayoutResource() {

		return R.layout.first_launch_getting_started3;
	}

	/**
	 * Shows a newly built step two. No state other than the flag travels back.
	 */
	@Override
	protected void previousStepHandler() {

		try {
			Bundle bundle = new Bundle();

			if (null != bundle) {

				bundle.putBoolean(GettingStartedBaseDialog.KEY_FIRST_TIME_LAUNCH,
						isFirstTimeLaunchTutorial);

			}

			// The new dialog's onCreateView reads the flag from these arguments, or falls back to
			// false if they are missing.
			DialogFragment dialogFragment = new GettingStarted2Dialog();
			dialogFragment.setCancelable(false);
			dialogFragment.setArguments(bundle);
			dialogFragment.show(getFragmentManager(), null);
		} catch (Exception e) {

			SWLog.e("GettingStarted3Dialog : previousStepHandler : Exception->"
					+ e.getMessage());
		}

	}

	@Override
	protected void nextStepHandler() {
		try {
			Bundle bundle = new Bundle();

			if (null != bundle) {

				bundle.putBoolean(GettingStartedBaseDialog.KEY_FIRST_TIME_LAUNCH,
						isFirstTimeLaunchTutorial);

			}

			// Made non-cancelable like every step, so the only ways out are the previous, next and
			// close buttons.
			DialogFragment dialogFragment = new GettingStarted4Dialog();
			dialogFragment.setCancelable(false);
			dialogFragment.setArguments(bundle);
			dialogFragment.show(getFragmentManager(), null);
		} catch (Exception e) {

			SWLog.e("GettingStarted3Dialog : nextStepHandler : Exception->"
					+ e.getMessage());
		}

	}

}
