/*
 * Fills each row of the events list from a cursor. A row shows an icon and a label looked up from
 * the stored event type, the event time and, for medication reminder events, the medicine name.
 * The row's database id is stored as the row view's tag.
 */
package com.cylevel.smartwatch.guiengine.events;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylevel.R;
import com.cylevel.smartwatch.guiengine.utils.EventType;
import com.cylevel.utilities.SWLog;

public class EventsCursorAdapter extends CursorAdapter {

    private LayoutInflater inflater;
    /**
     * Columns are read by position: id, type, time and medicine name, in that order.
     */
    private static final int ID_COL_NUMBER = 0;
    private static final int EVENT_TYPE = ID_COL_NUMBER + 1;
    private static final int EVENT_TIME = EVENT_TYPE + 1;
    private static final int MED_NAME = EVENT_TIME + 1;

    public EventsCursorAdapter(Context context, Cursor c, int flags) {
        super(context, c, flags);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void bindView(View view, Context context, Cursor data) {
        try {
            final ImageView imageView = (ImageView) view.findViewById(R.id.event_list_item_icon);
            final TextView typeView = (TextView) view.findViewById(R.id.event_list_item_type);
            final TextView timeView = (TextView) view.findViewById(R.id.event_list_item_time);
            final TextView medNameView = (TextView) view.findViewById(R.id.event_list_item_med_name);

            // The type column holds an EventType ordinal, so stored values depend on the enum's
            // declaration order; a value outside the enum throws and is only logged.
            final EventType eventType = EventType.values()[data
                    .getInt(EVENT_TYPE)];
            // Both getters return resource ids, which setImageResource and setText resolve.
            imageView.setImageResource(eventType.getEventIcon());
            typeView.setText(eventType.getEventType());
            timeView.setText(data.getString(EVENT_TIME));
            // The medicine name line is shown only for the four medication reminder types with a
            // non-null name. Every other case sets it GONE, so a recycled row never keeps an
            // earlier name.
            if (eventType == EventType.MED_REMINDER_ACK
                    || eventType == EventType.MED_REMINDER_NOT_ACK
                    || eventType == EventType.MED_REMINDER_SENT || eventType == EventType.MED_REMINDER_NOT_SENT) {
                String medName = data.getString(MED_NAME);
                if (medName != null) {
                    medNameView.setVisibility(View.VISIBLE);
                    medNameView.setText("MedName: " + medName);
                } else {
                    medNameView.setVisibility(View.GONE);
                }
            } else {
                medNameView.setVisibility(View.GONE);
            }
            // The tag is replaced on each bind, so it always matches the event currently shown in
            // the recycled row.
            view.setTag(data.getInt(ID_COL_NUMBER));
        } catch (Exception e) {
            SWLog.e("EventsCursorAdapter : bindView : Exception->" + e.getMessage());
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return inflater.inflate(R.layout.events_list_item, parent, false);
    }

}
