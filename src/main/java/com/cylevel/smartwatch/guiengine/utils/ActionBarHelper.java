package com.cylevel.smartwatch.guiengine.utils;

import android.support.v7.app.ActionBar;

import com.cylevel.utilities.SWLog;

/**
 * Class implements work with ActionBar
 *
 */
public class ActionBarHelper {

	/**
	 * Update ActionBar info
	 * 
	 * @param iconId
	 * @param titleId
	 * @param isMainActivity
	 * @param aBar
	 */
	public static void updateActionBar(int iconId, int titleId, boolean isMainActivity, ActionBar aBar) {
		// Any exception, including from a null bar, is only logged. Non-main screens get an up
		// button and a title; the main screen shows just the logo.
		try {
			if (isMainActivity) {
				aBar.setDisplayHomeAsUpEnabled(false);
				aBar.setLogo(iconId);
				aBar.setDisplayShowTitleEnabled(false);
			} else {

				aBar.setDisplayHomeAsUpEnabled(true);
				aBar.setLogo(iconId);
				aBar.setDisplayShowTitleEnabled(true);
				aBar.setTitle(titleId);
			}

		} catch (Exception e) {
			SWLog.e("ActionBarHelper : updateActionBar : Exception->" + e.getMessage());
		}
	}

}
