package com.cylevel.smartwatch.utilities;

import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;

import com.cylevel.smartwatch.Main;
import com.cylevel.utilities.SWLog;

/**
 * This class fetches the last call duration from call logs.
 * 
 */
public class CallLogManager
{
	//Static variables
	private static Cursor m_u_cursor = null;
	
	
	/**
	 * Read the latest call log for a number to determine this is an unanswered call
	 * @param inNumber Incoming phone number
	 */
	public static int getLastCallDuration(String inNumber)
	{
		int duration = 0; 
		try 
		{
			// Sorted newest first, so the first matching row is the latest call to the number.
			m_u_cursor = Main.context.getContentResolver().query(
					Uri.parse("content://call_log/calls"), null, null,null, CallLog.Calls.DATE + " DESC");

			if (m_u_cursor == null) 
			{
				return 0;
			}
			// Read the records most recent first and return the duration of the latest call to the number
			int numberIndex = m_u_cursor.getColumnIndex(CallLog.Calls.NUMBER);
			int durationIndex = m_u_cursor.getColumnIndex(CallLog.Calls.DURATION);
			String number;
			while (m_u_cursor.moveToNext()) 
			{
				number = m_u_cursor.getString(numberIndex);
				duration = m_u_cursor.getInt(durationIndex);
				// Exact string match. Empty numbers are skipped, and a null inNumber never
				// matches, so the result is 0.
				if ((number != null) && (!number.equals("")) && (number.equals(inNumber))) 
				{
					return duration;

				}
			}
			// No call log entry for the number
			return 0;

		} 
		catch (Exception ex) 
		{
			SWLog.e("CallLogManager : getLastCallDuration : Exception->" + ex.getMessage());
			duration = 0; 
		} 
		finally 
		{
			// Runs on every path, including the early returns, so the cursor is always closed.
			SWLog.e("CallLogManager : getLastCallDuration : finally");
			
			if(m_u_cursor != null)
			{
				m_u_cursor.close();
			}
		}
		return duration;
	}
}
