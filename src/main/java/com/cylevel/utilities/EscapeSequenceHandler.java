package com.cylevel.utilities;

public class EscapeSequenceHandler 
{
	/**
	 * This function addds escape characters to predefined special characters.
	 * @param data - String to be searched
	 * @return - string after addition of escape characters
	 */
	public static String addEscapeChar(String data) 
	{
			String escapeSymbol = "\\";
			String[] escapeSymbols = { escapeSymbol, ";" };
			int index = -1;
			// A null input throws here, before the try. Line breaks become the literal text \r\n,
			// and the loop below escapes those backslashes too.
			String retData = data.replaceAll("\r\n", "\\\\r\\\\n");
			try 
			{
				for (int i = 0; i < escapeSymbols.length; ++i) 
				{
					// The while condition leaves index at -1 when it ends, so each symbol's search
					// starts at the beginning.
					while ((index = retData.indexOf(escapeSymbols[i],index + 1)) != -1) 
					{
						String start = retData.substring(0, index);
						String end = retData.substring(index);
						retData = start + escapeSymbol + end;
						// Skip past the original character so the same backslash is not found
						// again. Example: "a;b" becomes "a\;b".
						++index;
					}
				}
			} 
			catch (Exception e) 
			{
				SWLog.e("EscapeSequenceHandler : addEscapeChar : Exception ->"+ e.getMessage());
				e.printStackTrace();
			}
			return retData;
	}
	/**
   * This function removes escape characters.
   * @param data - String to be searched
   * @return - string after removal of escape characters
   */	
	public static String removeEscapeChar(String data) 
	{
		// Each pass deletes the first backslash of a pair and resumes after the character it kept.
		String[] escapeSymbols = { "\\\\", "\\;" };
		try 
		{
			int index = -1;

			for (int i = 0; i < escapeSymbols.length; ++i) 
			{
				while ((index = data.indexOf( escapeSymbols[i], index + 1)) != -1) 
				{
					String start = data.substring(0, index);
					String end = data.substring(index + 1);
					data = start + end;
				}
			}
		} 
		catch (Exception e) 
		{
			SWLog.e("EscapeSequenceHandler : removeEscapeChar : Exception ->"+ e.getMessage());
			e.printStackTrace();
		}
		// Real line breaks are restored only after all unescaping is done.
		return data.replaceAll("\\\\r\\\\n", "\r\n");
	}
}
