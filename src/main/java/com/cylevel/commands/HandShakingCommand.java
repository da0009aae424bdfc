/*
 * Builds the handshake request and reads the reply. createPacket closes the six-byte request with
 * its CRC. parse gets 12 characters from getMacAddressFromPacket, copied from bytes 4 to 15 once
 * the length at byte 1 reaches 18, and groups them into colon-separated pairs. A shorter length or
 * an exception gives null.
 */
package com.cylevel.commands;

import com.cylevel.utilities.SWLog;

public class HandShakingCommand extends SWCommand {
	public byte[] createPacket()
	{
		int packetLength											= 6;
		byte byteArray[] 											= new byte[packetLength];

		byteArray[0]												= CommandCodes.FIRST_BYTE;
		byteArray[1]												= (byte) packetLength;
		byteArray[2]												= CommandCodes.HAND_SHAKING_REQUEST;
		byteArray[3]												= CommandCodes.NO_SUBTYPE;

		// The CRC covers all six bytes while positions 4 and 5 still hold zero, then is written
		// into them.
		byte crc[]													= getCRC(byteArray);

		byteArray[4]												= crc[0];
		byteArray[5]												= crc[1];

		return														byteArray;
	}
	public String parse(byte[] respData){
		try {
			int packetLen = respData[1];
			byte[] macAddress = getMacAddressFromPacket(respData, packetLen);
			String macAddressStr = null;
			if(macAddress != null){
				macAddressStr = new String(macAddress, 0, macAddress.length);
				String macAddressWithColon = "";
				// A colon follows each odd index below 11, so "abcdefghijkl" becomes
				// "ab:cd:ef:gh:ij:kl"; the zero fill past the first 12 chars is ignored.
				for (int i = 0; i < 12; i++) {
					macAddressWithColon+=macAddressStr.charAt(i);
					if(i%2 != 0 && i<11){
						macAddressWithColon+=":";
					}
				}
				SWLog.i("HandShakingCommand : parse : macAddressWithColon-->"+macAddressWithColon);
				return macAddressWithColon;
			}
		} catch (Exception e) {
			SWLog.e("HandShakingCommand : parse : Exception->"+e.getMessage());
			
		}
		return null;
	}
	private byte[] getMacAddressFromPacket(byte[] packetBuffMain, long packetDataLen)
	{
		byte[] address = null;
		try 
		{
			int macAddrLen = 12;
			int reqdPacketLen = 18;//packet should be >=18 packet byte
			
			if (packetDataLen < reqdPacketLen) {
				SWLog.e("HandShakingCommand : getMacAddressFromPacket : Incorrect packet length. Return.");
			} else {
				int i=4;
				int index = 0;
				byte b = 0;
				address = new byte[256];
				while (index < macAddrLen) {
					address[index++] = packetBuffMain[i++];
				}
				address[index] = b;
			}	
		} catch (Exception e) {
			SWLog.e("HandShakingCommand : getMacAddressFromPacket : Exception->"+e.getMessage());
		}
		
		return address;
	}
}
