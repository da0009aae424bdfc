/*
 * Lets the user pick an alarm ringtone from a spinner-style list filled with the titles of the
 * system's alarm ringtones. On selection, it queries the ringtone manager again for the URIs and
 * sends both the chosen title and the URI at the same index to the target fragment, then closes.
 * Each helper opens its own cursor, builds an array indexed by cursor position, and closes the
 * cursor before returning.
 */
package com.cylevel.smartwatch.guiengine.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;

import com.cylevel.R;
import com.cylevel.smartwatch.guiengine.SpinnerDialog;
import com.cylevel.utilities.SWLog;

public class RingtoneDialog extends SpinnerDialog{

	public static final int	RINGTONE_REQUEST			= 3001;

	public RingtoneDialog(){
		super();

		titleStringId = R.string.alarmSelectRingtone;
		// The chosen title is sent under this extra key; the URI goes under "ringtoneUri".
		resultKeyName = "ringtone";
	}

	@Override
	protected String[] getArray(Context context) {
		RingtoneManager mRingtoneManager = new RingtoneManager(context);
		mRingtoneManager.setType(RingtoneManager.TYPE_ALARM);
		Cursor ringtoneCursor = mRingtoneManager.getCursor();

		int nCount = ringtoneCursor.getCount();

		String[] ringTitles = null;
		// With a non-zero count, moveToFirst is short-circuited, so the cursor stays before the
		// first row and moveToNext visits rows 0 to n-1; with a count of 0, moveToFirst fails and
		// the method returns null.
		if( (nCount!=0 || ringtoneCursor.moveToFirst()) ){
			ringTitles = new String[nCount];
			while(!ringtoneCursor.isAfterLast() && ringtoneCursor.moveToNext()){
				int pos = ringtoneCursor.getPosition();
				// Each title is stored at its cursor position, so index i matches ringtone i in
				// the manager's list.
				ringTitles[pos] = mRingtoneManager.getRingtone(pos).getTitle(context);
			}
		}
		ringtoneCursor.close();

		return ringTitles;
	}

	public String[] getRingtones() {
		RingtoneManager mRingtoneManager = new RingtoneManager(getActivity());
		mRingtoneManager.setType(RingtoneManager.TYPE_ALARM);
		Cursor ringtoneCursor = mRingtoneManager.getCursor();

		int nCount = ringtoneCursor.getCount();

		String[] ringTitles = null;
		if( (nCount!=0 || ringtoneCursor.moveToFirst()) ){
			ringTitles = new String[nCount];
			while(!ringtoneCursor.isAfterLast() && ringtoneCursor.moveToNext()){
				int pos = ringtoneCursor.getPosition();
				ringTitles[pos] = mRingtoneManager.getRingtone(pos).getTitle(getActivity());
			}
		}
		ringtoneCursor.close();

		return ringTitles;
	}

	public String[] getRingtonesUri(Context context) {
		RingtoneManager mRingtoneManager = new RingtoneManager(context);
		mRingtoneManager.setType(RingtoneManager.TYPE_ALARM);
		Cursor ringtoneCursor = mRingtoneManager.getCursor();

		int nCount = ringtoneCursor.getCount();

		String[] ringUris = null;
		if( (nCount!=0 || ringtoneCursor.moveToFirst()) ){
			ringUris = new String[nCount];
			try{
				while(!ringtoneCursor.isAfterLast() && ringtoneCursor.moveToNext()){
					int pos = ringtoneCursor.getPosition();
					Uri uri = mRingtoneManager.getRingtoneUri(pos);
					// A null URI leaves its slot null; an exception stops the loop and leaves
					// every later slot null.
					if(uri != null) ringUris[pos] = uri.toString();
				}
			}catch(Exception e){
				SWLog.e("RingtoneDialog : getRingtonesUri : Exception->" + e.getMessage());
			}
		}
		ringtoneCursor.close();

		return ringUris;
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			Fragment target = getTargetFragment();
			if (target != null) {
				Intent data = new Intent();
				String item = (String) parent.getItemAtPosition(position);
				// This relies on the title list and a fresh URI query returning ringtones in the
				// same order, so the clicked position selects the matching URI.
				data.putExtra("ringtoneUri", getRingtonesUri(parent.getContext())[position]);
				data.putExtra(resultKeyName, item);
				// The request code is whichever one the caller passed to setTargetFragment.
				target.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
			}
			// The dialog is dismissed even when there is no target fragment.
			dismiss();
		}
		catch (Exception e) {
			SWLog.e("RingtoneDialog : onItemClick : Exception->" + e.getMessage());
		}
	}

}
