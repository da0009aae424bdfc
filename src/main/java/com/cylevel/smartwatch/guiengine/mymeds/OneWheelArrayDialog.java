/*
 * Shows a frameless dialog with one wheel over a string array supplied through setValues, and
 * reports the choice to a target fragment. An optional "current_position" argument sets the
 * starting index. The array is also written to the saved state, so a recreated dialog, whose field
 * starts null, can rebuild its adapter. Scrolling moves the adapter's highlight through onChanged.
 * OK delivers the selection through the target fragment's onActivityResult, and the request code
 * decides whether an index or a string is sent.
 */
package com.cylevel.smartwatch.guiengine.mymeds;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cylevel.R;
import com.cylevel.smartwatch.guiengine.utils.FontUtils;
import com.cylevel.smartwatch.guiengine.utils.HighlightArrayAdapter;
import com.cylevel.utilities.SWLog;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;

public class OneWheelArrayDialog extends DialogFragment implements View.OnClickListener, OnWheelChangedListener {

    /**
     * Request codes a target fragment can register with. TYPE_REQUEST and FORM_REQUEST get the
     * selected index back. Any other code, STATUS_REQUEST included, gets the selected string.
     */
    public static final int FORM_REQUEST = 49124;
    public static final int STATUS_REQUEST = 48175;
    public static final int TYPE_REQUEST = 49193;
    
    private HighlightArrayAdapter<String> adapter;
    private String[] values;
    private WheelView wheel;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The style is set before super.onCreateDialog builds the dialog, so the frameless theme
        // applies to it. A touch outside closes the dialog without a result.
        setStyle(STYLE_NO_FRAME, R.style.ThemeLightDialog);
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View uiView = inflater.inflate(R.layout.mymeds_one_wheel_dialog, container, false);
        try {
        	int currentPos = 0;
        	Bundle args = getArguments();
        	// Without this argument the wheel starts at index 0. The same value seeds both the
        	// adapter's highlight and the wheel position, so the two agree before any scrolling.
        	if(args != null && args.containsKey("current_position")){
        		currentPos = args.getInt("current_position");
        		SWLog.i("OneWheelArrayDialog : onCreateView : currentPos->"+currentPos);
        	}
            // An array set through setValues takes precedence. The saved copy is read back only
            // when the field is still null after recreation.
            if (values == null && savedInstanceState != null) {
                values = savedInstanceState.getStringArray("one_wheel_values");
            }
            adapter = new HighlightArrayAdapter<String>(getActivity(), values, currentPos);
            adapter.setItemResource(R.layout.time_wheel_item_with_border);
            adapter.setItemTextResource(R.id.time_wheel_item);
      
            wheel = (WheelView) uiView.findViewById(R.id.mymeds_one_wheel);
            wheel.setCenterDrawable(getResources().getDrawable(R.drawable.orange_wheel_center));
            wheel.setVisibleItems(3);
            wheel.setViewAdapter(adapter);
            wheel.addChangingListener(this);
            wheel.setCurrentItem(currentPos);
            
            uiView.findViewById(R.id.mymeds_one_wheel_ok).setOnClickListener(this);
            uiView.findViewById(R.id.mymeds_one_wheel_cancel).setOnClickListener(this);
            
            FontUtils.setRobotoFont(getActivity(), uiView);
        } catch (Exception e) {
            // A failure part-way through setup is only logged, and the view is returned with
            // whatever was wired before the exception.
            SWLog.e("OneWheelArrayDialog : onCreateView : Exception->"+e.getMessage());
        }
        return uiView;
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.mymeds_one_wheel_ok:
                    try{
                        Fragment fragment = getTargetFragment();
                        if (fragment != null) {
                            int requestCode = getTargetRequestCode();
                            Intent i = new Intent();
                            // For example, index 2 under TYPE_REQUEST arrives as "reminder_type" =
                            // 2, while under any other code it arrives as values[2] under
                            // "one_wheel_selected_value". Each branch dismisses only after
                            // delivering, so without a target fragment the dialog stays open.
                            switch (requestCode) {
								case TYPE_REQUEST:
									i.putExtra("reminder_type", wheel.getCurrentItem());
		                            fragment.onActivityResult(requestCode, Activity.RESULT_OK, i);
		                            dismiss();
									break;
								case FORM_REQUEST:
									i.putExtra("form_type", wheel.getCurrentItem());
		                            fragment.onActivityResult(requestCode, Activity.RESULT_OK, i);
		                            dismiss();
									break;
								default:
									i.putExtra("one_wheel_selected_value", values[wheel.getCurrentItem()]);
		                            fragment.onActivityResult(requestCode, Activity.RESULT_OK, i);
		                            dismiss();
									break;
							}
                            
                        }
                    }catch(Exception e){
                        SWLog.e("OneWheelArrayDialog : onClick : Exception->"+e.getMessage());
                    }
                    break;
                case R.id.mymeds_one_wheel_cancel:
                    dismiss();
                    break;
            }
        } catch (Exception e) {
            SWLog.e("OneWheelArrayDialog : onClick : Exception->"+e.getMessage());
        }
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the array so onCreateView can rebuild the adapter after the fragment is
        // recreated.
        super.onSaveInstanceState(outState);
        outState.putStringArray("one_wheel_values", values);
    }

    public void setValues(String[] value){
        this.values = value;
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        try {
            // Moves the adapter's highlighted index to the newly centred item and redraws the
            // wheel so the highlight follows the scroll.
            adapter.setCurrentValue(newValue);
            wheel.invalidateWheel(true);
        } catch (Exception e) {
            SWLog.e("OneWheelArrayDialog : onChanged : Exception->"+e.getMessage());
        }
    }
}
