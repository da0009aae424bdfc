package com.cylevel.commands;

public class SetEventAxisInfoCommand extends SWCommand
{
    public static final int EVENT_AXIS = 0;

    @Override
    public byte[] createPacket()
    {
        int i = 0;
        // Declared length is 7. The 5-byte buffer holds 4 header bytes and one axis byte, which is
        // always EVENT_AXIS (0).
        int packetLength = 7;

        byte[] packetBuffer = new byte[packetLength - 2];
        i = 0;
        /** Contains number of packets
         * (Probably it can be removed from here)**/
        packetBuffer[i++] = 1;
        packetBuffer[i++] = (byte)packetLength;
        /** Command Id**/
        packetBuffer[i++] = CommandCodes.SET_EVENT_AXIS_INFO;
        /** Sub command Id**/
        packetBuffer[i++] = 0;

        /** Axis**/
        packetBuffer[i++] = (byte)EVENT_AXIS;

        return packetBuffer;
    }

    public int parse(byte[] response)
    {
        return -1;
    }
}
