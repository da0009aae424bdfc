/*
 * Binds each comment row from a cursor into the comment_new layout, showing the date and text
 * read-only with the edit area hidden. All row controls share one click listener supplied by the
 * caller. That listener tells rows apart through view ids and the comment_position and comment_id
 * tags set here.
 */
package com.cylevel.smartwatch.guiengine.events;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylevel.R;
import com.cylevel.utilities.SWLog;

public class CommentsCursorAdapter extends CursorAdapter {

    private LayoutInflater inflater;
    private View.OnClickListener onClickListener;
    /**
     * Columns are read by position, so the cursor's projection must list id, date and text in that
     * order.
     */
    private static final int ID_COL_NUMBER = 0;
    private static final int COMMENT_DATE = ID_COL_NUMBER + 1;
    private static final int COMMENT_TEXT = COMMENT_DATE + 1;

    public CommentsCursorAdapter(Context context, Cursor c, int flags,
            View.OnClickListener closeListener) {
        super(context, c, flags);
        inflater = LayoutInflater.from(context);
        onClickListener = closeListener;
    }

    @Override
    public void bindView(View view, Context context, Cursor data) {
        try {
            final TextView okTextView = (TextView) view
                    .findViewById(R.id.new_comment_ok_button);
            final TextView cancelTextView = (TextView) view
                    .findViewById(R.id.new_comment_cancel_button);
            final TextView commentTimeTextView = (TextView) view
                    .findViewById(R.id.new_comment_time);
            final TextView commentTextSubmittedTextView = (TextView) view
                    .findViewById(R.id.new_comment_text_submitted);
            final EditText commentTextEditTextView = (EditText) view
                    .findViewById(R.id.new_comment_text);
            final ImageView commentCloseImageView = (ImageView) view
                    .findViewById(R.id.comment_close);

            okTextView.setOnClickListener(onClickListener);
            cancelTextView.setOnClickListener(onClickListener);
            commentCloseImageView.setOnClickListener(onClickListener);
            // The submitted text also goes to the shared listener, so a tap on it reaches the same
            // handler as the buttons.
            commentTextSubmittedTextView.setOnClickListener(onClickListener);

            commentTimeTextView.setText(data.getString(COMMENT_DATE));
            commentTextSubmittedTextView.setText(data.getString(COMMENT_TEXT));
            // The edit box is filled with the same text, so editing starts from what was saved.
            commentTextEditTextView.setText(data.getString(COMMENT_TEXT));

            // Only the close icon carries the database id; the other views carry just the cursor
            // position.
            commentCloseImageView.setTag(R.id.comment_id,
                    data.getInt(ID_COL_NUMBER));
            commentCloseImageView.setTag(R.id.comment_position,
                    data.getPosition());

            okTextView.setTag(R.id.comment_position,
                    data.getPosition());
            cancelTextView.setTag(R.id.comment_position,
                    data.getPosition());
            commentTextSubmittedTextView.setTag(R.id.comment_position,
                    data.getPosition());

            // Rows are recycled, so each bind puts the row back into display mode even if an
            // earlier comment left its edit area open.
            commentTextSubmittedTextView.setVisibility(View.VISIBLE);
            view.findViewById(R.id.new_comment_edit_holder).setVisibility(
                    View.GONE);
        } catch (Exception e) {
            SWLog.e("AudioDialog : bindView : Exception->" + e.getMessage());
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // The row is inflated without attaching to the parent; the list adds it, and bindView
        // fills it.
        return inflater.inflate(R.layout.comment_new, parent, false);
    }
}
