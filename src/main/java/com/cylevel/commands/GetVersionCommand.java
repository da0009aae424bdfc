/*
 * Requests the version text. getVersionFromPacket copies bytes 4 to 14 into a zero-filled 256-byte
 * buffer once the length at byte 1 reaches 17, and returns null for a shorter length or if copying
 * throws. parse then keeps only ASCII printable characters, which strips the padding.
 */
package com.cylevel.commands;

import com.cylevel.utilities.SWLog;

public class GetVersionCommand extends SWCommand {
	public byte[] createPacket()
	{
		int packetLength						= 6;
		byte byteArray[] = new byte[] { CommandCodes.FIRST_BYTE, (byte) packetLength, CommandCodes.GET_VERSION, CommandCodes.NO_SUBTYPE };
		
		return byteArray;
	}
	public String parse(byte[] respData){
		int packetLen = respData[1];
		String versionStr = null;
		byte[] version = getVersionFromPacket(respData,packetLen);
		if(version != null){
			versionStr = new String(version,0,version.length);
			versionStr = versionStr.replaceAll("[^\\p{Print}]","");
		}
		return versionStr;
	}
	
	private byte[] getVersionFromPacket(byte[] packetBuffMain, long packetLength)
	{
		int maxVersionLen = 11;
		int reqdPacketLen = 17;//packet should be >=17 packet byte
		byte[] version = null;
		if (packetLength < reqdPacketLen) {
			//not expected packet
		} else {
			try {
				int i=4;
				int index = 0;
				byte b = 0;
				version = new byte[256];
				// The declared length is checked, not the array size, so a length of 17 on an
				// array under 15 bytes throws here and yields null.
				while (index < maxVersionLen) {
					version[index++] = packetBuffMain[i++];		
				}
				version[index] = b;
			} catch (Exception e) {
				SWLog.e("GetVersionCommand : getVersionFromPacket : Exception->"+e.getMessage());
				version = null;
				e.printStackTrace();
			}
		}
		return version;
	}

}
