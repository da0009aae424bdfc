/*
 * The fifth tutorial step. Previous opens step four and next opens step six, and each forwards
 * isFirstTimeLaunchTutorial through a new arguments Bundle. Step six's next button runs the base
 * close logic, and that logic acts only when the flag is true. Dropping the flag here would
 * therefore turn off the first-launch handling at the end.
 */
package com.cylevel.smartwatch.guiengine.firsttimelaunch;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.cylevel.R;
import com.cylevel.utilities.SWLog;

public class GettingStarted5Dialog extends GettingStartedBaseDialog {

	@Override
	protected int getLayoutResource() {

		return R.layout.first_launch_getting_started5;

	}

	/**
	 * Opens a new step four with the same flag value this dialog got from its own arguments.
	 */
	@Override
	protected void previousStepHandler() {
		try {
			Bundle bundle = new Bundle();

			if (null != bundle) {

				bundle.putBoolean(GettingStartedBaseDialog.KEY_FIRST_TIME_LAUNCH,
						isFirstTimeLaunchTutorial);

			}

			DialogFragment dialogFragment = new GettingStarted4Dialog();
			dialogFragment.setCancelable(false);
			dialogFragment.setArguments(bundle);
			dialogFragment.show(getFragmentManager(), null);
		} catch (Exception e) {

			SWLog.e("GettingStarted5Dialog : previousStepHandler : Exception->"
					+ e.getMessage());
		}

	}

	/**
	 * Opens step six, the last step, whose next action is the close logic rather than another
	 * step.
	 */
	@Override
	protected void nextStepHandler() {
		try {
			Bundle bundle = new Bundle();

			if (null != bundle) {

				bundle.putBoolean(GettingStartedBaseDialog.KEY_FIRST_TIME_LAUNCH,
						isFirstTimeLaunchTutorial);

			}

			DialogFragment dialogFragment = new GettingStarted6Dialog();
			dialogFragment.setCancelable(false);
			dialogFragment.setArguments(bundle);
			dialogFragment.show(getFragmentManager(), null);
		} catch (Exception e) {

			SWLog.e("GettingStarted5Dialog : nextStepHandler : Exception->"
					+ e.getMessage());

		}

	}

}
