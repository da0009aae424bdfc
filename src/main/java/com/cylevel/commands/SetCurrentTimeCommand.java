/*
 * Builds the 12-byte packet that sets the wristband clock from the phone's current local time, and
 * decodes the same layout from a reply. After the usual four-byte header come the year as two
 * bytes (high, then low), then month, day, weekday, hour, minute and second, one byte each.
 */
package com.cylevel.commands;

import com.cylevel.utilities.SWLog;

import java.util.Calendar;

/**
 * This class constructs current time information packet to be sent to
 * wrist band
 */
public class SetCurrentTimeCommand extends SWCommand{

	@Override
	public byte[] createPacket() {
		int i = 0;
		int packetLength = 14;
		
		byte[] packetBuffer = new byte[packetLength-2];
		
		i = 0;
		/** Contains number of packets
		 * (Probably it can be removed from here)**/
		packetBuffer[i++] = 1;
		packetBuffer[i++] = (byte)packetLength;
		/** Command Id**/
		packetBuffer[i++] = CommandCodes.SET_CURRENT_TIME;
		/** Sub command Id**/
		packetBuffer[i++] = 0;
		
		/** Adding year to Packet Buffer**/
		Calendar rightNow = Calendar.getInstance();
		// Calendar.getInstance uses the default time zone, so the watch receives local time.
		int year = rightNow.get(Calendar.YEAR);
		// The year is split with the high byte first; a value of 300 would go out as 1 then 44.
		packetBuffer[i++] = (byte)(year/256);
		packetBuffer[i++] = (byte)(year%256);
		
		int month = rightNow.get(Calendar.MONTH);    // 0=Jan, 1=Feb, ...
		// Calendar months start at 0, so the watch gets 1 to 12.
		packetBuffer[i++] = (byte)(month+1);
		
		int day =   rightNow.get(Calendar.DAY_OF_MONTH); // 1...
		packetBuffer[i++] = (byte)day;
		
		int dayOfWeek =  rightNow.get(Calendar.DAY_OF_WEEK); // 1=Sunday, 2=Monday, ... ,7=Saturday
		// Shifts Calendar's 1 to 7 down to 0 = Sunday through 6 = Saturday.
		packetBuffer[i++] = (byte)(dayOfWeek-1);
		
		int hour = rightNow.get(Calendar.HOUR_OF_DAY); // 0 - 23
		packetBuffer[i++] = (byte)(hour);
		
		int minute = rightNow.get(Calendar.MINUTE);
		packetBuffer[i++] = (byte)(minute);
		
		int second =  rightNow.get(Calendar.SECOND);
		packetBuffer[i++] = (byte)(second);
		
		
		return packetBuffer;
	}

	public int parse(byte[] response) { 
		
		int year1 = 0;
	    int year2 = 0;
		int month = 0;
		int day =0;
		int dayOfWeek = 0;
		int hour = 0;
		int minute = 0;
		int second = 0;
		int i = 0;
		
		int requiredPacketLength = 14;
		SWLog.a("SetCurrentTimeCommand: parse : requiredPacketLength->" + requiredPacketLength);
		
    	// Fields start after the 4 header bytes; bytes are signed, so a year low byte above 127
    	// reads as negative.
    	i = 4;
    	year1 = response[i++];
    	year2 = response[i++];
    	month = response[i++];
    	day = response[i++];
    	dayOfWeek = response[i++];
    	hour = response[i++];
    	minute = response[i++];
    	second = response[i++];	    	
    	
    	
    	SWLog.a("SetCurrentTimeCommand: parse :"
    			+ "\n\tyear1 ->" + year1
    			+ "\n\tyear2 ->" + year2
    			+ "\n\tmonth ->" + month 
    			+ "\n\tdateOfMonth ->" + day
    			+ "\n\tdayOfWeek ->" + dayOfWeek	
    			+ "\n\thour ->" + hour	
    			+ "\n\tminute ->" + minute		
    			+ "\n\tsecond ->" + second	
    			);
		
		// Returns -1 once the fields are logged; the decoded values are not kept.
		return -1;
	}
}
// End of file
