package com.cylevel.smartwatch.guiengine.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cylevel.utilities.SWLog;

/**
 * Class sets the Roboto font (the system sans-serif) on views
 *
 */
public class FontUtils {

	/**
	 * Set Roboto font for every TextView under root, keeping each view's bold/italic style.
	 * Never throws: callers run it before their own setup.
	 * 
	 * @param context
	 * @param root
	 */
	public static void setRobotoFont(Context context, View root) {
		try {
			if (root instanceof TextView) {
				TextView textView = (TextView) root;
				Typeface face = textView.getTypeface();
				textView.setTypeface(Typeface.SANS_SERIF, face == null ? Typeface.NORMAL : face.getStyle());
			} else if (root instanceof ViewGroup) {
				ViewGroup group = (ViewGroup) root;
				for (int i = 0; i < group.getChildCount(); i++) {
					setRobotoFont(context, group.getChildAt(i));
				}
			}
		} catch (Exception e) {
			SWLog.e("FontUtils : setRobotoFont : Exception->" + e.getMessage());
		}
	}

}
