/*
 * Builds the 13-byte packet that gives a wristband button its caption: the four-byte header
 * followed by a button id byte and a caption of exactly eight bytes. getButtonCaptionInfoInBytes
 * cuts the caption to that width or zero-pads it, and createPacket copies the result after the
 * header. parse returns an empty string whatever it is given.
 */
package com.cylevel.commands;

import com.cylevel.utilities.SWLog;

/**
 * This class constructs set button caption information packet to be sent to
 * wrist band
 */
public class SetButtonCaptionCommand extends SWCommand {

    /**
     * Caption text; each char is narrowed to one byte, so only characters below 256 arrive
     * unchanged.
     */
    private String m_s_buttonCaption;
    private int m_i_buttonId;

    /**
     * Leaves the caption null and the id 0; createPacket then sends button 0 with eight zero
     * bytes.
     */
    public SetButtonCaptionCommand() {

    }

    public SetButtonCaptionCommand(String s_buttonCaption, int i_buttonId) {
        this.m_s_buttonCaption = s_buttonCaption;
        this.m_i_buttonId = i_buttonId;
        SWLog.i("SetButtonCaptionCommand constr: m_s_buttonCaption->"
                + m_s_buttonCaption + ", buttonId->" + i_buttonId);
    }

    @Override
    public byte[] createPacket() {
        SWLog.i("SetButtonCaptionCommand :createPacket");
        int i = 0;
        int j = 0;
        // The length byte says 15; the buffer is 13 bytes, 4 header bytes plus the 9-byte caption
        // block.
        int packetLength = 15;

        byte[] packetBuffer = new byte[packetLength - 2];

        /**
         * Contains number of packets (Probably it can be removed from here)
         **/
        packetBuffer[i++] = 1;
        packetBuffer[i++] = (byte) packetLength;
        /**
         * Command Id
         **/
        packetBuffer[i++] = CommandCodes.SET_BUTTON_CAPTION;
        /**
         * Sub command Id
         **/
        packetBuffer[i++] = 0;

        byte[] buttonCaptionBytes = getButtonCaptionInfoInBytes();

        // Stops when the 9 info bytes run out, at i = 13.
        for (j = 0; i < packetLength && j < buttonCaptionBytes.length; i++, j++) {
            packetBuffer[i] = buttonCaptionBytes[j];

            // Index 4 holds the button id, so it is logged as a number; the rest are caption
            // characters.
            if (i == 4)
                SWLog
                        .i("SetButtonCaptionCommand : createPacket : packetBuffer["
                                + i + "] ->" + packetBuffer[i]);
            else
                SWLog
                        .i("SetButtonCaptionCommand : createPacket : packetBuffer["
                                + i + "] ->" + (char) packetBuffer[i]);
        }
        SWLog.i("SetButtonCaptionCommand : createPacket : packetLength ->"
                + packetLength);
        return packetBuffer;
    }

    /**
     * This method returns the button caption info in byte Array format.
     *
     * @return byte[]
     */
    private byte[] getButtonCaptionInfoInBytes() {

        byte[] returnVal;
        int index = 0;
        int i = 0;
        int patientNameCharSize = 0;
        try {
            patientNameCharSize = SWPacketConstants.BUTTON_CAPTION_NAME_LEN;

            // 1 id byte plus 8 caption bytes.
            returnVal = new byte[SWPacketConstants.BUTTON_CAPTION_INFO_LEN];
            index = 0;

            /**
             * Set button id
             **/
            returnVal[index++] = (byte) m_i_buttonId;

            /**
             * Set caption name
             **/
            if (m_s_buttonCaption != null) {
                char[] buttonCaptionChar = m_s_buttonCaption.toCharArray();
                for (i = 0; i < buttonCaptionChar.length
                        && i < patientNameCharSize; i++, index++) {
                    SWLog.i("SetButtonCaptionCommand : getButtonCaptionInfoInBytes : buttonCaptionChar ->"
                            + buttonCaptionChar[i]);
                    returnVal[index] = (byte) buttonCaptionChar[i];
                }
            }
            // Pads the caption to 8 bytes; with a null caption i is still 0, so all 8 are zero.
            // Example: "OK" gives 'O', 'K' and six zeros.
            if (i < patientNameCharSize) {
                while (i < patientNameCharSize) {
                    returnVal[index++] = 0;
                    i++;
                }
            }
        } catch (Exception e) {
            returnVal = null;
            SWLog
                    .e("SetButtonCaptionCommand : getButtonCaptionInfoInBytes : Exception->"
                            + e.getMessage());
        }
        return returnVal;
    }


    public String parse(byte[] response) {
        String value = "";

        return value;
    }
}
// End of file
