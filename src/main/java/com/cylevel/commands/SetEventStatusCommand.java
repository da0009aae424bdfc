package com.cylevel.commands;

public class SetEventStatusCommand extends SWCommand
{

    @Override
    public byte[] createPacket()
    {
        int i = 0;
        // Only the 4 header bytes are written; byte 4 of the 5-byte buffer stays zero.
        int packetLength = 7;

        byte[] packetBuffer = new byte[packetLength - 2];

        i = 0;
        /** Contains number of packets
         * (Probably it can be removed from here)**/
        packetBuffer[i++] = 1;
        packetBuffer[i++] = (byte)packetLength;
        /** Command Id**/
        packetBuffer[i++] = CommandCodes.SET_EVENT_STATUS;
        /** Sub command Id**/
        packetBuffer[i++] = 0;

        return packetBuffer;
    }

    public int parse(byte[] response)
    {
        return -1;
    }
}
