package com.cylevel.smartwatch.core;

import android.content.SharedPreferences;

import com.cylevel.smartwatch.Main;
import com.cylevel.utilities.SWLog;

/**
 * Used to keep record of note of 5 digit code entered by the user for
 * tracker connection
 *
 */
public class FiveDigitCodeStore {

/**
 * API used to save the five digit code
 * 
 * @param m_str_localMacId
 * @param m_str_fiveDigitCode
 */
	public static void save5digitCode(String m_str_localMacId,String m_str_fiveDigitCode)
	{
		// Any exception is only logged, so the caller gets no signal that the code was not saved.
		try{
			SWLog.i("FiveDigitCodeStore : save5digitCode : watchMacId->"+m_str_localMacId);
			
			SharedPreferences.Editor shrdprf_edt = Main.getEditor();
			// One code is kept per watch, keyed by its MAC id. A null id becomes the literal key
			// suffix "null".
			shrdprf_edt.putString("5DIGIT_CODE_"+m_str_localMacId, m_str_fiveDigitCode);
			
			shrdprf_edt.commit();
			
			Main.saveSettingsFromMemoryTOFile();
		}catch(Exception e)
		{
			SWLog.e("FiveDigitCodeStore : save5digitCode : Exception->"+e.getMessage());
		}
	}
	
	/**
	 * API used  to retrieve the five digit code
	 * 
	 * @param m_str_localMacId
	 *      - Local device Mac id
	 * @return
	 *    -Return the 5 digit code
	 */
	public static String retreive5digitCode(String m_str_localMacId)
	{
		// Returns "" both when no code is stored and when the lookup throws; callers cannot tell
		// these apart.
		String m_str_fiveDigitCode = "";
		
		try{
		
			SharedPreferences shrdprf = Main.getSharedPreferences();
				
				m_str_fiveDigitCode = shrdprf.getString("5DIGIT_CODE_"+m_str_localMacId, "");
				
				SWLog.i("FiveDigitCodeStore : retreive5digitCode : watchMacId->"+m_str_localMacId);
		}catch(Exception e)
		{
			SWLog.e("FiveDigitCodeStore : retreive5digitCode : Exception->"+e.getMessage());
		}
			return m_str_fiveDigitCode;
	}
	
	
}
