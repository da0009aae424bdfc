/*
 * Shows a one-button error message chosen by the request code the caller set along with the target
 * fragment. onCreateView reads getTargetRequestCode and maps each MYMED_ constant to its own
 * string resource, leaving the layout's text in place for any other code. The OK button and a tap
 * outside only close the dialog; nothing is sent back to the target, so the request code serves
 * only to choose the text.
 */
package com.cylevel.smartwatch.guiengine.mymeds;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cylevel.R;
import com.cylevel.smartwatch.guiengine.utils.FontUtils;
import com.cylevel.utilities.SWLog;

/**
 * A warning dialog to indicate an error.
 */
public class MedErrorDialog extends DialogFragment implements View.OnClickListener {
    /**
     * A mymed activity request. 
     */
    public final static int MYMED_EXCEED_MAX_NUMBER_REQUEST = 2051;
    /**
     * Each constant is a distinct code that onCreateView maps to one message; a new error needs a
     * constant here and a case there, and its value must differ from the others, since a repeated
     * case label will not compile.
     */
    public final static int MYMED_END_DATE_LESS_THAN_START_DATE_REQUEST = 2052;
    public final static int MYMED_INVALID_INTERVAL_REQUEST = 2054;
    public final static int MYMED_FILL_MEDNAME = 2055;
    public final static int MYMED_FILL_MEDFORM = 2056;
    public final static int MYMED_FILL_QUANTITY = 2057;
    public final static int MYMED_FILL_TYPE = 2058;
    public final static int MYMED_FILL_TAKE = 2059;
    public final static int MYMED_FILL_FREQUENCY = 2060;
    public final static int MYMED_FILL_FREQUENCY_TIME = 2061;
    public final static int MYMED_FILL_SCHEDULE_FROM = 2062;
    public final static int MYMED_FILL_START_DATE = 2063;
    public final static int MYMED_FILL_END_DATE = 2064;
    public final static int MYMED_FILL_STATUS = 2065;
    public final static int MYMED_FILL_PRESCRIPTION_NUMBER = 2066;
    public final static int MYMED_FILL_LAST_FILL_DATE = 2067;
    public final static int MYMED_FILL_REFILLS_PERMITTED = 2068;
    public final static int MYMED_FILL_DAYS_TO_ALERT_REFILL = 2069;
    public final static int MYMED_FILL_LAST_FILL_DATE_GREATER_THAN_TODAY = 2070;
    public final static int MYMED_FILL_COMMENTS = 2071;
    public final static int MYMED_FILL_COMMENTS_PRESS_OK_CANCEL = 2072;
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	setStyle(DialogFragment.STYLE_NO_FRAME, R.style.ThemeLightDialog);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // A tap outside cancels the dialog, which closes it just as OK does.
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }
    
    /**
     * The message depends only on the request code at creation time, so the target and its code
     * must be set before the dialog is shown.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	final View view = inflater.inflate(R.layout.error_dialog, container, false);
    	try {
    		TextView btnOK = (TextView) view.findViewById(R.id.erorr_dialog_ok);
    		btnOK.setOnClickListener(this);

    		/****get the request code from the fragment */
    		int requestCode = getTargetRequestCode();
    		TextView message = (TextView) view.findViewById(R.id.error_dialog_message);
    		// With no target set, getTargetRequestCode returns 0, which matches no case, so the
    		// dialog shows the layout's own text.
    		switch (requestCode) {
    		// Each case only sets the text; none changes the button or returns early, so adding an
    		// error needs only a constant, a string and a case.
    		case MYMED_EXCEED_MAX_NUMBER_REQUEST :
    			message.setText(getString(R.string.error_mymed_exceed_max_number_alert));
    			break;
    		case MYMED_END_DATE_LESS_THAN_START_DATE_REQUEST :
    			message.setText(getString(R.string.error_mymed_end_date_less_than_start_date_alert));
    			break;
    		case MYMED_INVALID_INTERVAL_REQUEST :
    			message.setText(getString(R.string.error_mymed_invalid_interval_alert));
    			break;
    		case MYMED_FILL_MEDNAME :
    			message.setText(getString(R.string.error_mymed_fill_med_name));
    			break;
    		case MYMED_FILL_MEDFORM :
    			message.setText(getString(R.string.error_mymed_fill_medform));
    			break;
    		case MYMED_FILL_QUANTITY :
    			message.setText(getString(R.string.error_mymed_fill_quantity));
    			break;
    		case MYMED_FILL_TYPE :
    			message.setText(getString(R.string.error_mymed_fill_type));
    			break;
    		case MYMED_FILL_TAKE :
    			message.setText(getString(R.string.error_mymed_fill_take));
    			break;
    		case MYMED_FILL_FREQUENCY :
    			message.setText(getString(R.string.error_mymed_fill_on_schedule_frequency));
    			break;
    		case MYMED_FILL_FREQUENCY_TIME :
    			message.setText(getString(R.string.error_mymed_fill_time));
    			break;
    		case MYMED_FILL_SCHEDULE_FROM :
    			message.setText(getString(R.string.error_mymed_fill_schedule_from));
    			break;
    		case MYMED_FILL_START_DATE :
    			message.setText(getString(R.string.error_mymed_fill_start_date));
    			break;
    		case MYMED_FILL_END_DATE :
    			message.setText(getString(R.string.error_mymed_fill_end_date));
    			break;
    		case MYMED_FILL_STATUS :
    			message.setText(getString(R.string.error_mymed_fill_status));
    			break;
    		case MYMED_FILL_PRESCRIPTION_NUMBER :
    			message.setText(getString(R.string.error_mymed_fill_prescription_number));
    			break;
    		case MYMED_FILL_LAST_FILL_DATE :
    			message.setText(getString(R.string.error_mymed_fill_last_refill_date));
    			break;
    		case MYMED_FILL_REFILLS_PERMITTED :
    			message.setText(getString(R.string.error_mymed_fill_refills_permintted));
    			break;
    		case MYMED_FILL_DAYS_TO_ALERT_REFILL :
    			message.setText(getString(R.string.error_mymed_fill_days_to_alert_refill));
    			break;
    		case MYMED_FILL_LAST_FILL_DATE_GREATER_THAN_TODAY :
    			message.setText(getString(R.string.error_mymed_fill_last_refill_date_greater_than_today));
    			break;
    		case MYMED_FILL_COMMENTS :
    			message.setText(getString(R.string.error_mymed_fill_comments));
    			break;
    		case MYMED_FILL_COMMENTS_PRESS_OK_CANCEL :
    			message.setText(getString(R.string.error_mymed_fill_comments_press_ok_cancel));
    			break;
    		}
    		
    		//Set Roboto Font to the view
    		FontUtils.setRobotoFont(getActivity(), view);
    	}catch (Exception e) {
    		// A failure here is logged and the view is returned as far as it got, so the dialog
    		// still opens, possibly without the OK listener.
    		SWLog.e("MedErrorDialog : onCreateView : Exception->"+e.getMessage());
    	}
    	
    	return view;
    }
    

	/** Listener for the clicks of the Screen */
    @Override
    public void onClick(View v) {
   	 try {	
    	switch (v.getId()) {
    	case R.id.erorr_dialog_ok:
			// getDialog() returns null when the fragment is not shown as a dialog; the check keeps
			// dismiss from being called on null.
			if (getDialog() != null) {
	    		// Closing the Dialog ends the window; no result is sent to the target fragment.
	    		getDialog().dismiss();
	    	}
			break;
		}
    	}catch (Exception e) {
    		SWLog.e("MedErrorDialog : onClick : Exception->"+e.getMessage());
    	}
    }
}
