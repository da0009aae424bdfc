/*
 * Renders contact-type list rows as single TextViews, filling in colour, name and an optional left
 * icon from each ContactType item. The first and last rows get rounded-corner backgrounds, and the
 * first row uses a separate drawable when it is the ALL type.
 */
package com.cylevel.smartwatch.guiengine.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cylevel.R;
import com.cylevel.smartwatch.guiengine.contact.ContactType;
import com.cylevel.utilities.SWLog;

import java.util.List;

/**
 * Array adapter for contact type list items
 *
 * @param <T>
 */
public class ContactTypeAdapter<T> extends ArrayAdapter<T> {
	
	/**
	 * Fixed at construction from the list size; it does not follow items added or removed later.
	 * An empty list gives -1, which no position matches.
	 */
	private int lastIndex;
	
	/**
	 * Initialize class instance
	 *
	 * @param context
	 * @param textViewResourceId
	 * @param objects
	 */
	public ContactTypeAdapter(Context context, int textViewResourceId, List<T> objects) {
		super(context, textViewResourceId, objects);
		// set last index of element in objects list
		lastIndex = objects.size() - 1;
	}

	/* (non-Javadoc)
	 * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = super.getView(position, convertView, parent);
		TextView tView = (TextView) convertView.findViewById(R.id.contactTypeItem);
		try {
			T currentObject = getItem(position);
			if (currentObject instanceof ContactType) {
				ContactType type = (ContactType) currentObject;
				// For the first and last rows this colour is replaced by the rounded drawables set
				// below.
				tView.setBackgroundColor(getContext().getResources().getColor(type.getColor()));
				tView.setText(type.getName());
				int id = type.getIcon();
				// 0 is never a valid resource ID, so a type without an icon gets no compound
				// drawable.
				if (id != 0) {
					tView.setCompoundDrawablesWithIntrinsicBounds(type.getIcon(), 0, 0, 0);
				}
				// Position 0 is checked first, so in a one-item list (lastIndex 0) the single row
				// gets the top drawable, not the bottom one.
				if (position == 0) {
					if (type != ContactType.ALL) {
						tView.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.round_top_list_item));
					} else {
						tView.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.round_top_alllist_item));
					}
					
				} else if (position == lastIndex) {
					tView.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.round_bottom_list_item));
				}
				
			}

		} catch (Exception e) {
			SWLog.e("ContactTypeAdapter : getView : Exception->" + e.getMessage());
		}
		return tView;

	}

}
