/*
 * The first step of the getting-started tutorial. It supplies its layout and, on next, opens step
 * two with the first-launch flag copied into the new dialog's arguments. Its previous handler is
 * empty, so pressing previous here only dismisses the dialog.
 */
package com.cylevel.smartwatch.guiengine.firsttimelaunch;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.cylevel.R;
import com.cylevel.utilities.SWLog;

public class GettingStarted1Dialog extends GettingStartedBaseDialog {

	@Override
	protected int getLayoutResource() {

		return R.layout.first_launch_getting_started1;

	}

	@Override
	protected void previousStepHandler() {

	}

	@Override
	protected void nextStepHandler() {
		try {
			Bundle bundle = new Bundle();

			if (null != bundle) {

				bundle.putBoolean(GettingStartedBaseDialog.KEY_FIRST_TIME_LAUNCH,
						isFirstTimeLaunchTutorial);

			}

			// Not cancelable, so the back key cannot leave the tutorial halfway.
			DialogFragment dialogFragment = new GettingStarted2Dialog();
			dialogFragment.setCancelable(false);
			dialogFragment.setArguments(bundle);
			dialogFragment.show(getFragmentManager(), null);
		} catch (Exception e) {

			SWLog.e("GettingStarted1Dialog : nextStepHandler : Exception->"
					+ e.getMessage());
		}
	}

}
