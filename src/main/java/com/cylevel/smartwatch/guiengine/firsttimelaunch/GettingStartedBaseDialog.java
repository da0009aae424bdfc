/*
 * Base for the tutorial step dialogs. onCreateView inflates the layout a subclass supplies, wires
 * the next, previous and close buttons to onClick, and reads the first-launch flag from the
 * arguments. onClick sends each button to its handler and then dismisses this dialog.
 * closeButtonHandler stores a first-launch-pass preference. It then checks the saved contacts and,
 * depending on whether any exist and whether both call and text alerts are enabled, opens the
 * contact editor or the contacts screen.
 */
package com.cylevel.smartwatch.guiengine.firsttimelaunch;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylevel.R;
import com.cylevel.smartwatch.Main;
import com.cylevel.smartwatch.core.ContactSettings;
import com.cylevel.smartwatch.guiengine.MainActivity;
import com.cylevel.smartwatch.guiengine.Screens;
import com.cylevel.smartwatch.guiengine.contact.ContacEditFragment;
import com.cylevel.smartwatch.guiengine.utils.FontUtils;
import com.cylevel.utilities.SWLog;

public abstract class GettingStartedBaseDialog extends DialogFragment
		implements View.OnClickListener {

	/**
	 * Argument key under which each step passes the flag to the next dialog.
	 */
	public static final String KEY_FIRST_TIME_LAUNCH = "IS_FIRST_TIME_LAUNCH";

	/**
	 * True only when the arguments hold true under KEY_FIRST_TIME_LAUNCH; it controls whether
	 * closeButtonHandler does anything.
	 */
	protected boolean isFirstTimeLaunchTutorial = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(getLayoutResource(), container, false);

		try {
			TextView next_button = (TextView) view
					.findViewById(R.id.gettting_started_next_button);
			TextView previous_button = (TextView) view
					.findViewById(R.id.gettting_started_previous_button);

			next_button.setOnClickListener(this);
			previous_button.setOnClickListener(this);

			ImageView closeButton = (ImageView) view
					.findViewById(R.id.first_launch_getting_started_close_button);
			closeButton.setOnClickListener(this);
			// Reset before reading the arguments, so a dialog with no arguments, or without the
			// key, behaves as a normal run.
			isFirstTimeLaunchTutorial = false;

			Bundle bundle = getArguments();
			if (null != bundle) {

				if (bundle.containsKey(KEY_FIRST_TIME_LAUNCH)) {

					isFirstTimeLaunchTutorial = bundle
							.getBoolean(KEY_FIRST_TIME_LAUNCH);
				}

			}

			FontUtils.setRobotoFont(getActivity(), view);

		} catch (Exception e) {

			// The inflated view is still returned after an exception, but the buttons that come
			// after the failing line may be left without listeners.
			SWLog.e("GettingStartedBaseDialog : onCreateView : Exception->"
					+ e.getMessage());

		}
		return view;
	}

	protected abstract int getLayoutResource();

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// setStyle must come before super.onCreateDialog so the frameless translucent style
		// applies to the dialog being built.
		setStyle(DialogFragment.STYLE_NO_FRAME,
				android.R.style.Theme_Translucent_NoTitleBar);
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// Combined with setCancelable(false) from the callers, touches outside and the back key do
		// not close the step.
		dialog.setCanceledOnTouchOutside(false);
		return dialog;

	}

	@Override
	public void onClick(View v) {

		try {
			switch (v.getId()) {
		
			case R.id.first_launch_getting_started_close_button: {
				closeButtonHandler();
				break;
			}

			case R.id.gettting_started_previous_button: {
				previousStepHandler();
				break;
			}
			case R.id.gettting_started_next_button: {
				nextStepHandler();
				break;
			}

			default: {
				break;
			}
			}

			// Runs after every handler, including the default case, so a click on any wired view
			// closes this step.
			dismiss();
		} catch (Exception e) {

			SWLog.e("GettingStartedBaseDialog : onClick : Exception->"
					+ e.getMessage());

		}

	}

	protected abstract void previousStepHandler();

	protected abstract void nextStepHandler();

	protected void closeButtonHandler() {

		try {
			// When the flag is false the method does nothing, so closing outside the first-launch
			// run just dismisses the dialog.
			if (isFirstTimeLaunchTutorial) {
				
				MainActivity mainActivity = (MainActivity) getActivity();
				SharedPreferences shared_pref = mainActivity
						.getSharedPreferences("first_launch",
								Context.MODE_PRIVATE);
				Editor editor = shared_pref.edit();
				editor.putBoolean("first_launch_pass", true);
				// commit writes synchronously, so the pass flag is saved before the screen changes
				// below.
				editor.commit();

				int noOfEnteredContacts = Main.getCyleVelSettings()
						.getEnteredContactCount();

				ContactSettings[] contactSettings = Main
						.getCyleVelSettings().getContactSettings();

				int textAlertCount = 0;

				int callAlertCount = 0;

				// Counts only the first noOfEnteredContacts entries. The array must be at least
				// that long; otherwise the exception is caught and logged, and no screen change
				// happens. Example: three contacts, two with calls enabled and none with SMS,
				// gives callAlertCount 2 and textAlertCount 0.
				for (int i = 0; i < noOfEnteredContacts; i++) {

					if (contactSettings[i].getEnableCall()) {

						callAlertCount = callAlertCount + 1;

					}

					if (contactSettings[i].getEnableSms()) {

						textAlertCount = textAlertCount + 1;

					}

				}

				// With no contacts entered, the contact editor replaces the fragment container. It
				// is added to the back stack, so the back key returns to the previous fragment.
				if (noOfEnteredContacts <=0 ) {

					SWLog.i("GettingStartedBaseDialog : closeButtonHandler : noOfEnteredContacts<=0");

					FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

					FragmentTransaction fragmentTransaction = fragmentManager
							.beginTransaction();

					// Used to replace the old fragment with the new fragment
					ContacEditFragment contact_editor = null;

					contact_editor = new ContacEditFragment();

					fragmentTransaction.addToBackStack(null);

					fragmentTransaction.replace(R.id.fragmentContainer,
							contact_editor);
					fragmentTransaction.commit();
					return;

				}else if (textAlertCount > 0 && callAlertCount > 0) {

					return;

				} else {

					SWLog.i("GettingStartedBaseDialog : closeButtonHandler : textAlertCount->"
							+ textAlertCount
							+ ",callAlertCount->"
							+ callAlertCount);

					// Reached when contacts exist but calls or texts are enabled on none of them.
					// In the example above, textAlertCount 0 leads here.
					mainActivity
							.changeScreen(Screens.CONTACTS, null);
					return;

				}
			}
		} catch (Exception e) {

			SWLog.e("GettingStartedBaseDialog : closeButtonHandler : Exception->"
					+ e.getMessage());

		}
	}

}
