/*
 * Fills a spinner from a cursor of contacts, one spinner_item TextView per row. Each view shows
 * the row's name, keeps the row's id as its plain tag and keeps the contact type under the
 * R.id.contact_type key. The columns are read by fixed index 0, 1 and 2, so the cursor must list
 * id, name and type in that order.
 */
package com.cylevel.smartwatch.guiengine.mymeds;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cylevel.R;
import com.cylevel.utilities.SWLog;

public class MyMedsContactCursorAdapter extends CursorAdapter {
	private LayoutInflater inflater;
    private static int CONTACT_COLUMN_ID=0;
    private static int CONTACT_NAME=1;
    private static int CONTACT_TYPE=2;
    
    public MyMedsContactCursorAdapter(Context context, Cursor c, int flags) {
        super(context, c,flags);
        inflater = LayoutInflater.from(context);
    }
    
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
    	// On failure the error is only logged; since views are reused, the view may keep text from
    	// an earlier row.
    	try{
    		TextView spinnerItem = (TextView) view;
    		spinnerItem.setText(cursor.getString(CONTACT_NAME));
    		// The id goes in the default tag and the type in a keyed tag, so each can be read
    		// without overwriting the other.
    		spinnerItem.setTag(cursor.getInt(CONTACT_COLUMN_ID));
    		spinnerItem.setTag(R.id.contact_type, cursor.getInt(CONTACT_TYPE));    		
    	}catch (Exception e) {
			SWLog.e("MyMedsContactCursorAdapter : bindView : Exception->"+e.getMessage());
		} 
        
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // attachToRoot is false because the spinner adds the view itself.
        return inflater.inflate(R.layout.spinner_item, parent, false);
    }

}
