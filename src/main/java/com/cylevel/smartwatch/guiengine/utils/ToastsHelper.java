package com.cylevel.smartwatch.guiengine.utils;

import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Class shows custom layouts as toasts
 *
 */
public class ToastsHelper {

	/**
	 * Set the text textResId into the TextView textViewId of layout and show layout as a short toast.
	 * 
	 * @param layout
	 * @param textResId
	 * @param textViewId
	 * @param context
	 */
	public static void showToast(View layout, int textResId, int textViewId, Context context) {
		((TextView) layout.findViewById(textViewId)).setText(textResId);
		FontUtils.setRobotoFont(context, layout);
		Toast toast = new Toast(context);
		toast.setView(layout);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.show();
	}

}
