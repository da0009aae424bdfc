/*
 * Builds the header bytes of an event-ID request; parse always returns -1 without reading the
 * reply.
 */
package com.cylevel.commands;

public class GetEventIdCommand extends SWCommand
{
	public byte[] createPacket()
	{
		int packetLength						= 6;
		byte byteArray[] = new byte[] { CommandCodes.FIRST_BYTE, (byte) packetLength, CommandCodes.GET_EVENT_ID, CommandCodes.NO_SUBTYPE };
		
		return byteArray;
	}
	public  int parse(byte[] respData)
	{
		return -1;
	}
}
