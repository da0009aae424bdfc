/*
 * Lets the user pick an event type and a period on two scrolling wheels and returns both to the
 * target fragment under EVENT_TYPE_REQUEST. Wheel labels come from the EventType and Period enums
 * in declaration order, so a wheel index is also that enum's ordinal. Each wheel change moves the
 * adapter's highlight to the new center item. OK packs the two labels and both indices into an
 * Intent before dismissing.
 */
package com.cylevel.smartwatch.guiengine.events;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cylevel.R;
import com.cylevel.smartwatch.guiengine.utils.EventType;
import com.cylevel.smartwatch.guiengine.utils.FontUtils;
import com.cylevel.smartwatch.guiengine.utils.HighlightArrayAdapter;
import com.cylevel.smartwatch.guiengine.utils.Period;
import com.cylevel.utilities.SWLog;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;

public class EventTypeDialog extends DialogFragment implements
        View.OnClickListener, OnWheelChangedListener {

    /**
     * Request code the target fragment receives with RESULT_OK when OK is pressed.
     */
    public static final int EVENT_TYPE_REQUEST = 34212;
    /**
     * Labels in enum order; onClick indexes them with the wheels' current items.
     */
    private String[] types, periods;
    private WheelView typeWheel, periodWheel;
    private HighlightArrayAdapter<String> periodsAdapter;

    private HighlightArrayAdapter<String> typesAdapter;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setStyle(STYLE_NO_FRAME, R.style.ThemeLightDialog);
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstance) {
        View layout = inflater.inflate(R.layout.event_type_dialog, container);
        try {
            layout.findViewById(R.id.event_type_ok_button)
                    .setOnClickListener(this);
            layout.findViewById(R.id.event_type_cancel_button)
                    .setOnClickListener(this);

            // Both wheels start at the first entry. The same index goes to the adapter and to
            // setCurrentItem, so the highlight and the center item agree from the start.
            int typeIndex = 0;
            int periodIndex = 0;

            Resources res = getResources();

            /* Type wheel Starts */
            types = getTypeStringArray();
            typesAdapter = new HighlightArrayAdapter<String>(getActivity(),
                    types, typeIndex);
            typesAdapter.setItemResource(R.layout.event_type_list_left_item);
            typesAdapter.setItemTextResource(R.id.text);

            typeWheel = (WheelView) layout
                    .findViewById(R.id.event_type_wheel);
            typeWheel.setCenterDrawable(res
                    .getDrawable(R.drawable.event_type_selected));
            // Three visible rows keep the selected item between one neighbour above and one below.
            typeWheel.setVisibleItems(3);
            typeWheel.setViewAdapter(typesAdapter);
            typeWheel.setCurrentItem(typeIndex);
            typeWheel.addChangingListener(this);
            /* Type wheel Ends */

            /* Period wheel Starts */
            periods = getPeriodStringArray();
            periodsAdapter = new HighlightArrayAdapter<String>(getActivity(),
                    periods, periodIndex);
            periodsAdapter.setItemResource(R.layout.event_type_list_right_item);
            periodsAdapter.setItemTextResource(R.id.right_wheel_text);

            periodWheel = (WheelView) layout
                    .findViewById(R.id.event_period_wheel);
            periodWheel.setCenterDrawable(res
                    .getDrawable(R.drawable.event_type_selected));
            periodWheel.setVisibleItems(3);
            periodWheel.setViewAdapter(periodsAdapter);
            periodWheel.setCurrentItem(periodIndex);
            periodWheel.addChangingListener(this);
            /* Period wheel Ends */

            FontUtils.setRobotoFont(getActivity(), layout);
        } catch (Exception e) {
            SWLog.e("EventTypeDialog : onCreateView : Exception->"
                    + e.getMessage());
        }
        return layout;
    }

    /**
     * getEventType gives a string resource id, and resolving it yields one display label per
     * constant at the index equal to its ordinal.
     */
    private String[] getTypeStringArray() {
        Resources res = getResources();
        EventType[] types = EventType.values();
        String[] result = new String[types.length];
        for (int i = 0; i < types.length; i++) {
            result[i] = res.getString(types[i].getEventType());
        }
        return result;
    }

    /**
     * Same as the type array, for Period.
     */
    private String[] getPeriodStringArray() {
        Resources res = getResources();
        Period[] periods = Period.values();
        String[] result = new String[periods.length];
        for (int i = 0; i < periods.length; i++) {
            result[i] = res.getString(periods[i].getPeriod());
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        try {
            final int id = v.getId();
            switch (id) {
                // Cancel closes without sending any result.
                case R.id.event_type_cancel_button: {
                    dismiss();
                    break;
                }
                case R.id.event_type_ok_button: {
                    Fragment targetFrag = getTargetFragment();
                    if (targetFrag != null) {
                        // The wheel position is the array index, so the label and the returned
                        // event_type_index always refer to the same constant. For type index 2 and
                        // period index 1, the combined extra is types[2] + ", " + periods[1].
                        String selectedType = types[typeWheel.getCurrentItem()];
                        String selectedPeriod = periods[periodWheel
                                .getCurrentItem()];
                        Intent data = new Intent();
                        data.putExtra(
                                "selected_event_with_period",
                                selectedType + ", " + selectedPeriod);
                        data.putExtra("event_type_index",
                                typeWheel.getCurrentItem());
                        data.putExtra("period_index", periodWheel.getCurrentItem());
                        targetFrag.onActivityResult(EVENT_TYPE_REQUEST,
                                Activity.RESULT_OK, data);
                    }
                    // Dismisses even when no target fragment is set; in that case the choice is
                    // not passed on.
                    dismiss();
                    break;
                }
                default: {
                    break;
                }
            }
        } catch (Exception e) {
            SWLog.e("EventTypeDialog : onClick : Exception->" + e.getMessage());
        }
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        try {
            // Both wheels share this listener, and the adapter is taken from the wheel that
            // changed, so only that wheel's highlight moves.
            if (wheel.getViewAdapter() instanceof HighlightArrayAdapter<?>) {
                HighlightArrayAdapter<?> arrayAdapter = (HighlightArrayAdapter<?>) wheel
                        .getViewAdapter();
                arrayAdapter.setCurrentValue(newValue);
                // Invalidating with true clears cached item views, so the newly highlighted item
                // is drawn again.
                wheel.invalidateWheel(true);
            }
        } catch (Exception e) {
            SWLog.e("EventTypeDialog : onChanged : Exception->"
                    + e.getMessage());
        }
    }

}
