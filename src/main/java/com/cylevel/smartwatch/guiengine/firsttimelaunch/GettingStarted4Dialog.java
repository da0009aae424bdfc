/*
 * The fourth tutorial step. It moves back to step three or forward to step five by creating that
 * dialog, passing the first-launch flag in its arguments, and showing it. The base click handler
 * then dismisses this dialog, so only one step is on screen at a time.
 */
package com.cylevel.smartwatch.guiengine.firsttimelaunch;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.cylevel.R;
import com.cylevel.utilities.SWLog;

public class GettingStarted4Dialog extends GettingStartedBaseDialog {

	@Override
	protected int getLayoutResource() {

		return R.layout.first_launch_getting_started4;
	}

	/**
	 * Exceptions from building or showing the dialog are caught and logged, so a failure here
	 * still ends with this dialog dismissed.
	 */
	@Override
	protected void previousStepHandler() {

		try {
			Bundle bundle = new Bundle();

			if (null != bundle) {

				bundle.putBoolean(GettingStartedBaseDialog.KEY_FIRST_TIME_LAUNCH,
						isFirstTimeLaunchTutorial);

			}

			// Step three is rebuilt from its layout, so any view state from the earlier instance
			// is not kept.
			DialogFragment dialogFragment = new GettingStarted3Dialog();
			dialogFragment.setCancelable(false);
			dialogFragment.setArguments(bundle);
			dialogFragment.show(getFragmentManager(), null);
		} catch (Exception e) {

			SWLog.e("GettingStarted4Dialog : previousStepHandler : Exception->"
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

			// Step five is shown before this dialog is dismissed, because onClick calls dismiss
			// only after the handler returns.
			DialogFragment dialogFragment = new GettingStarted5Dialog();
			dialogFragment.setCancelable(false);
			dialogFragment.setArguments(bundle);
			dialogFragment.show(getFragmentManager(), null);
		} catch (Exception e) {

			SWLog.e("GettingStarted4Dialog : nextStepHandler : Exception->"
					+ e.getMessage());

		}

	}

}
