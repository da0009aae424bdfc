/*
 * Builds an event-details request whose fifth byte is the number stored by setPacketNumber, 0 if
 * it is never called first; parse always returns -1.
 */
package com.cylevel.commands;

public class GetEventDetailsCommand extends SWCommand
{	
	private int packetNumber = 0;
	public void setPacketNumber(int pnumber) {
		packetNumber = pnumber;
	}
	
	public byte[] createPacket()
	{
		int packetLength						= 7;
		byte byteArray[] = new byte[] { CommandCodes.FIRST_BYTE, (byte) packetLength, CommandCodes.GET_EVENT_DETAILS, CommandCodes.NO_SUBTYPE, (byte)packetNumber };
		
		return byteArray;
	}
	
	public int parse(byte[] respData) {
		return -1;
	}
}
