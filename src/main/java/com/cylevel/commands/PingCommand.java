/*
 * Sends a ping and reads back version text with a number appended. parse needs a length of at
 * least 19 at byte 1, takes bytes 4 to 14 as text and keeps only ASCII printable characters. It
 * then appends bytes 15 and 16, combined high byte first, after a dash. A short packet or an
 * exception gives an empty string.
 */
package com.cylevel.commands;

import com.cylevel.utilities.SWLog;

public class PingCommand extends SWCommand
{
	public byte[] createPacket()
	{
		int packetLength						= 6;
		byte byteArray[] = new byte[] { CommandCodes.FIRST_BYTE, (byte) packetLength, CommandCodes.PING, CommandCodes.NO_SUBTYPE };
		
		return byteArray;
	}
	public  String parse(byte[] respData){
		String Version ="";
		try {
			int packetLength = respData[1];
			if (packetLength<19){
				SWLog.e("PingCommand : parse : packetLength->"+packetLength+". Not expected packet length. Return.");
				return Version;
			}
			int i=4;
			int index = 0;
			byte[] version = null;
			
			version = new byte[11];
			while (index < 11) 
				version[index++] = respData[i++];
			Version = new String(version,0,version.length);
			Version = Version.replaceAll("[^\\p{Print}]","");
			
			byte battery[] = new byte[2];
			int batteryPercentage = 0;
			battery[0]										    =  respData[i++];
			battery[1]										    =  respData[i++];
			// Bytes 0x00 and 0x5A give 90, so "V1.0" becomes "V1.0-90".
			batteryPercentage = (battery[0] << 8) | battery[1];
			Version += "-"+batteryPercentage;
			} catch (Exception e) {
				SWLog.e("PingCommand : parse : Exception->"+e.getMessage());
				Version = "";
			}
		return Version;
	}
}
