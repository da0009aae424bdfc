/*
 * The second tutorial step. Previous re-creates step one and next creates step three. Each new
 * dialog gets a fresh Bundle holding this dialog's isFirstTimeLaunchTutorial value, so the flag
 * passes along the chain in both directions. After either handler returns, the base onClick
 * dismisses this dialog.
 */
package com.cylevel.smartwatch.guiengine.firsttimelaunch;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.cylevel.R;
import com.cylevel.utilities.SWLog;

public class GettingStarted2Dialog extends GettingStartedBaseDialog {

	@Override
	protected int getLayoutResource() {

		
		return R.layout.first_launch_getting_started2;
	}

	/**
	 * Builds a new step-one instance instead of returning to an earlier one, because each step is
	 * dismissed once the next is shown.
	 */
	@Override
	protected void previousStepHandler() {
		try {
			Bundle bundle = new Bundle();

			if (null != bundle) {

				bundle.putBoolean(GettingStartedBaseDialog.KEY_FIRST_TIME_LAUNCH,
						isFirstTimeLaunchTutorial);

			}

			DialogFragment dialogFragment = new GettingStarted1Dialog();
			dialogFragment.setCancelable(false);
			dialogFragment.setArguments(bundle);
			dialogFragment.show(getFragmentManager(), null);
		} catch (Exception e) {

			SWLog.e("GettingStarted2Dialog : previousStepHandler : Exception->"
					+ e.getMessage());
		}

	}

	/**
	 * Any failure while building or showing step three is logged, and this dialog is still
	 * dismissed by the base onClick.
	 */
	@Override
	protected void nextStepHandler() {
		try {
			Bundle bundle = new Bundle();

			if (null != bundle) {

				bundle.putBoolean(GettingStartedBaseDialog.KEY_FIRST_TIME_LAUNCH,
						isFirstTimeLaunchTutorial);

			}

			// Callers leave the tag as null, so the fragment manager cannot look up these step
			// dialogs by tag.
			DialogFragment dialogFragment = new GettingStarted3Dialog();
			dialogFragment.setCancelable(false);
			dialogFragment.setArguments(bundle);
			dialogFragment.show(getFragmentManager(), null);
			} catch (Exception e) {

			SWLog.e("GettingStarted2Dialog : nextStepHandler : Exception->"
					+ e.getMessage());

		}

	}

}
