/*
 * Renders reminder rows from a cursor into a list. newView inflates the row layout, and bindView
 * fills it from the current cursor row, reading columns by fixed position. Each row also gets its
 * reminder id, type and medication index stored as view tags, so later code can act on a row
 * without going back to the cursor.
 */
package com.cylevel.smartwatch.guiengine.home;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylevel.R;
import com.cylevel.smartwatch.guiengine.utils.ReminderType;
import com.cylevel.utilities.SWLog;

/**
 * @brief This class manages for reminders cursor adapter operation
 *
 */
public class RemindersCursorAdapter extends CursorAdapter {
    /**
     * Column positions the query must follow: id, reminder type, information text, time,
     * medication index.
     */
    public static final int ID_COL_NUMBER = 0;
    private static final int REMIND_TYPE = 1;
    private static final int REMIND_INFORMATION = 2;
    private static final int REMIND_TIME = 3;
    private static final int MED_INDEX = 4;
    private LayoutInflater inflater;

    public RemindersCursorAdapter(Context context, Cursor c, int flags) {
        super(context, c, flags);
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        // attachToRoot is false because the list attaches the returned row itself.
        return this.inflater.inflate(R.layout.reminder_list_item, viewGroup, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        try {
            TextView remindText = (TextView) view.findViewById(R.id.remindText);
            TextView remindTime = (TextView) view.findViewById(R.id.remindTime);
            ImageView icon = (ImageView) view.findViewById(R.id.remindIcon);
            Resources res = context.getResources();
            // The type column holds an ordinal of ReminderType; a value outside its range throws
            // and is only logged, which leaves the row's views as they were.
            ReminderType reminder = ReminderType.values()[cursor.getInt(REMIND_TYPE)];
            StringBuilder builder = new StringBuilder();
            builder.append(res.getString(reminder.getType())).append(" ")
                    .append(cursor.getString(REMIND_INFORMATION));
            icon.setImageResource(reminder.getIcon());
            remindText.setText(builder.toString());
            // Only TAKE and REFILL reminders show a time; GONE also removes the field's space.
            // Each branch sets the visibility because recycled rows keep the state of the last
            // reminder they showed.
            if (reminder == ReminderType.TAKE || reminder == ReminderType.REFILL) {
                remindTime.setText(cursor.getString(REMIND_TIME));
                remindTime.setVisibility(View.VISIBLE);
            } else {
                remindTime.setVisibility(View.GONE);
            }
            view.setTag(R.id.reminder_id, cursor.getInt(ID_COL_NUMBER));
            view.setTag(R.id.reminder_type, cursor.getInt(REMIND_TYPE));
            view.setTag(R.id.med_index, cursor.getInt(MED_INDEX));
        } catch (Exception e) {
            SWLog.e("RemindersCursorAdapter : bindView : Exception->" + e.getMessage());
        }
    }
}
