/*
 * Presents a list of strings as a pick-one dialog and reports the chosen index back to a target
 * fragment. Subclasses set resultKeyName, arrayId and titleStringId before the view is built, and
 * getArray turns arrayId into the items unless overridden. A click sends the position through the
 * target's onActivityResult and then dismisses.
 */
package com.cylevel.smartwatch.guiengine;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cylevel.R;
import com.cylevel.smartwatch.guiengine.utils.FontUtils;
import com.cylevel.utilities.SWLog;

public abstract class SpinnerDialog extends DialogFragment implements AdapterView.OnItemClickListener {

	/**
	 * Intent extra key under which the chosen position is returned.
	 */
	protected String resultKeyName;
	protected int arrayId;
	protected int titleStringId;

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        this.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.ThemeLightDialog);

        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	final View view = inflater.inflate(R.layout.spinner_dialog, container, false);
        try {
            final ListView listview = (ListView) view.findViewById(android.R.id.list);

            final Context context = view.getContext();
            final ArrayAdapter<String> adapter = 
                new ArrayAdapter<String>(context,  R.layout.spinner_item,  getArray(context));
                
            listview.setAdapter(adapter);
            listview.setOnItemClickListener(this);
            
            final Bundle args = getArguments();
            if (args != null && args.containsKey("position")) {
            	// A negative position means no preselection; otherwise the list scrolls to that
            	// row.
            	int pos = args.getInt("position");
            	if (pos >= 0) {
            		listview.setSelection(pos);
            	}
            }

			final TextView title = (TextView) view.findViewById(android.R.id.title);
			title.setText(titleStringId);

			FontUtils.setRobotoFont(context, view);
		} catch (Exception e) {
			SWLog.e("SpinnerDialog : onCreateView : Exception->" + e.getMessage());
		}
		return view;
	}

	/**
	 * Default implementation treats the "arrayId" as an array of strings 
	 * and loads it. This may be overridden to generate a dynamic string array.
	 */
	protected String[] getArray(Context context) {
		// Throws if arrayId does not name a string array; onCreateView catches that and returns
		// the view with an empty list and no title set.
		return context.getResources().getStringArray(arrayId);
	}

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
       		final Fragment target = this.getTargetFragment();
       		if (target != null) {
	            final Intent i = new Intent();
	            // position is the zero-based row, so picking the third item sends 2.
	            i.putExtra(resultKeyName, position);
	    		// Called directly with the request code the caller gave setTargetFragment, so the
	    		// result arrives before the dismiss below.
	    		target.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, i);
       		} 
       		// Dismisses whether or not a target was set.
       		dismiss();
		} catch (Exception e) {
			SWLog.e("SpinnerDialog : onItemClick : Exception->" + e.getMessage());
		}
    }
}
