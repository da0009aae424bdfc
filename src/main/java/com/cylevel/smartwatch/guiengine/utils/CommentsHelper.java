/*
 * Handles clicks inside a list of comment rows held in one LinearLayout, which must be given
 * through setCommentsHolder before any click arrives. Each row's close, OK, cancel and
 * submitted-text views carry the row's index under the comment_position tag, and onClick uses that
 * tag to find its row. updateTags rewrites those indexes after a row is removed, so later clicks
 * still reach the right row. A row switches between an edit holder and a submitted TextView, and a
 * Boolean tag on its cancel button records whether an existing comment is being re-edited.
 */
package com.cylevel.smartwatch.guiengine.utils;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylevel.R;
import com.cylevel.utilities.SWLog;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Comments functionality helper
 *
 */
public class CommentsHelper implements View.OnClickListener {
	
	/**
	 * Parent of every comment row; the child index is what the comment_position tags point to.
	 */
	private LinearLayout commentsHolder;
	
	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {

			case R.id.comment_close:
				try {
					// A missing tag unboxes to null and throws, which the inner catch logs without
					// removing anything.
					Integer commentPosition = (Integer)v.getTag(R.id.comment_position);
					commentsHolder.removeViewAt(commentPosition);
					// Renumbers the remaining rows: with rows 0, 1 and 2, closing row 1 moves the
					// old row 2 to index 1, and its tags must say 1.
					updateTags();					
				} catch (Exception e) {
					SWLog.e("CommentsHelper : onClick : comment_close : Exception->" + e.getMessage());
				}
				break;
			case R.id.new_comment_ok_button:
				try {
					RelativeLayout newComment = (RelativeLayout) commentsHolder.getChildAt((Integer)v.getTag(R.id.comment_position));
					View editHolder = newComment.findViewById(R.id.new_comment_edit_holder);
					EditText commentText = (EditText) editHolder.findViewById(R.id.new_comment_text);
					TextView commentSubmittedTextView = (TextView) newComment.findViewById(R.id.new_comment_text_submitted);
					TextView commentTimeTextView = (TextView) newComment.findViewById(R.id.new_comment_time);
					Date date = new Date();
					// Stamps the row with the current time on a 12-hour clock with an AM/PM
					// marker, formatted for the default locale.
					SimpleDateFormat simpleDataFormat = new SimpleDateFormat("MM/dd/yyyy h:mm:ss a");
					String dateText = simpleDataFormat.format(date);
					commentTimeTextView.setText(dateText);
					commentSubmittedTextView.setText(commentText.getText());
					commentSubmittedTextView.setVisibility(View.VISIBLE);
					editHolder.setVisibility(View.GONE);
				} catch (Exception e) {
					SWLog.e("CommentsHelper : onClick : new_comment_ok_button : Exception->" + e.getMessage());
				}
				break;
			case R.id.new_comment_cancel_button:
				try {
					View commentView = commentsHolder.getChildAt((Integer)v.getTag(R.id.comment_position));
					Boolean isEditing = (Boolean) commentView.findViewById(R.id.new_comment_cancel_button).getTag(R.id.comment_is_editting);
					// A null tag means the row was never opened for re-editing, so it is treated
					// as a new, unsaved comment.
					if (isEditing != null && isEditing) {
						// Leaving edit mode keeps the earlier submitted text unchanged and hides
						// the edit box.
						commentView.findViewById(R.id.new_comment_cancel_button).setTag(R.id.comment_is_editting, false);
						commentView.findViewById(R.id.new_comment_text_submitted).setVisibility(View.VISIBLE);
						commentView.findViewById(R.id.new_comment_edit_holder).setVisibility(View.GONE);
					} else {
						// Cancelling a comment that was never submitted discards the whole row, so
						// the indexes after it shift down and must be retagged.
						commentsHolder.removeView(commentView);
						updateTags();
					}
				} catch (Exception e) {
					SWLog.e("CommentsHelper : onClick : new_comment_cancel_button : Exception->" + e.getMessage());
				}
				break;
			case R.id.new_comment_text_submitted:
				try {
					View commentView = commentsHolder.getChildAt((Integer)v.getTag(R.id.comment_position));
					TextView currentComment = (TextView)commentView.findViewById(R.id.new_comment_text_submitted);
					EditText editCommentText = (EditText) commentView.findViewById(R.id.new_comment_text);
					editCommentText.setText(currentComment.getText());
					// Marks the row as re-editing so that a later cancel restores the old text
					// instead of deleting the row.
					commentView.findViewById(R.id.new_comment_cancel_button).setTag(R.id.comment_is_editting, true);
					currentComment.findViewById(R.id.new_comment_text_submitted).setVisibility(View.GONE);
					commentView.findViewById(R.id.new_comment_edit_holder).setVisibility(View.VISIBLE);					
				} catch (Exception e) {
					SWLog.e("CommentsHelper : onClick : new_comment_text_submitted : Exception->" + e.getMessage());
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {
			SWLog.e("CommentsHelper : onClick : Exception->" + e.getMessage());
		}
	}
	
	/**
	 * update new comments tags
	 */
	public void updateTags() {
		try {
			int count = commentsHolder.getChildCount();
			View view = null;
			// With no rows the loop is skipped; each row must contain all four tagged views or the
			// lookup throws and the rest stay unnumbered.
			if (count > 0) {
				for (int i = 0; i < count; i++) {
					view = commentsHolder.getChildAt(i);
					view.findViewById(R.id.comment_close).setTag(R.id.comment_position, i);
					view.findViewById(R.id.new_comment_ok_button).setTag(R.id.comment_position, i);
					view.findViewById(R.id.new_comment_cancel_button).setTag(R.id.comment_position, i);
					view.findViewById(R.id.new_comment_text_submitted).setTag(R.id.comment_position, i);
				}				
			}
		} catch (Exception e) {
			SWLog.e("CommentsHelper : updateTags : Exception->" + e.getMessage());
		}
	}

	/**
	 * @param commentsHolder the commentsHolder to set
	 */
	public void setCommentsHolder(LinearLayout commentsHolder) {
		this.commentsHolder = commentsHolder;
	}

}
