/*
 * Builds the six-byte disconnect request: start byte, length 6, disconnect code and no subtype,
 * then the two CRC bytes, which are computed while positions 4 and 5 are still zero.
 */
package com.cylevel.commands;

public class DisconnectWatchCommand extends SWCommand
{
	public byte[] createPacket()
	{
		int packetLength							= 6;
		byte byteArray[]							= new byte[packetLength];
		byteArray[0]								= CommandCodes.FIRST_BYTE;
		byteArray[1]								= (byte) packetLength;
		byteArray[2]								= CommandCodes.DISCONNECT_WATCH;
		byteArray[3]								= CommandCodes.NO_SUBTYPE;
		byte crc[] = getCRC(byteArray);
		byteArray[4]								= crc[0];
		byteArray[5]								= crc[1];
		return byteArray;
	}
}
