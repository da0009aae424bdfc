/*
 * Requests the watch's name and returns it as text. getWatchNameFromPacket copies bytes 4 to 27
 * into a zero-filled 256-byte buffer once the length at byte 1 reaches 30. parse turns the whole
 * buffer into a String.
 */
package com.cylevel.commands;

import com.cylevel.utilities.SWLog;

public class GetSmartWatchNameCommand extends SWCommand
{
	
	public byte[] createPacket()
	{
		int packetLength						= 6;
		byte byteArray[] = new byte[] { CommandCodes.FIRST_BYTE, (byte) packetLength, CommandCodes.GET_SMART_WATCH_NAME, CommandCodes.NO_SUBTYPE };
		
		return byteArray;
	}
	
	public String parse(byte[] respData){
		int packetDataLen = respData[1];
		String watchNameStr = null;
		byte[] watchName = getWatchNameFromPacket(respData,packetDataLen);
		if(watchName == null)
			return null;
		watchNameStr = new String (watchName,0,watchName.length);
		if(watchNameStr != null){
			// \p{Print} covers only ASCII printable characters and space, so this drops the zero
			// padding as well as any non-ASCII bytes.
			watchNameStr = watchNameStr.replaceAll("[^\\p{Print}]","");
		}
		return watchNameStr;
	}
	
	private byte[] getWatchNameFromPacket(byte[] packetBuffMain, long packetDataLen)
	{
		byte[] watchname = null;
		if(packetDataLen <30 || packetBuffMain==null)
			return null;
		try {
			int i=4;
			int index = 0;
			byte b = 0;
			watchname = new byte[256];
			while (index < 24) {
				watchname[index++] = packetBuffMain[i++];		
			}
			watchname[index] = b;
		} catch (Exception e) {
			SWLog.e("GetSmartWatchNameCommand : getWatchNameFromPacket : Exception->"+e.getMessage());
			watchname = null;
			e.printStackTrace();
		}
		return watchname;
	}
}
