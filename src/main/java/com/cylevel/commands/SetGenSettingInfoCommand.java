package com.cylevel.commands;

public class SetGenSettingInfoCommand extends SWCommand
{
    @Override
    public byte[] createPacket()
    {
        int i = 0;
        // Header only: byte 4 of the 5-byte buffer stays zero, and parse always returns -1.
        int packetLength = 7;

        byte[] packetBuffer = new byte[packetLength - 2];

        i = 0;
        /** Contains number of packets
         * (Probably it can be removed from here)**/
        packetBuffer[i++] = 1;
        packetBuffer[i++] = (byte)packetLength;
        /** Command Id**/
        packetBuffer[i++] = CommandCodes.SET_GEN_SETTING_INFO;
        /** Sub command Id**/
        packetBuffer[i++] = 0;

        return packetBuffer;
    }

    public int parse(byte[] response)
    {
        return -1;
    }
}
