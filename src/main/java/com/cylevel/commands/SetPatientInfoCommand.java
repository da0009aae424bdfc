/*
 * Builds the 28-byte patient-information packet: the four-byte header, an 8-byte medical id and a
 * 16-byte name, each cut or zero-padded to its width. getPatientInfoInBytes produces the 24-byte
 * id-plus-name block from the SWPatientInfo passed in, and createPacket copies it after the
 * header. parse does nothing.
 */
package com.cylevel.commands;

import com.cylevel.communication.SWPatientInfo;
import com.cylevel.utilities.SWLog;

/**
 * This class constructs patient information packet to be sent to wrist band
 */

public class SetPatientInfoCommand extends SWCommand {

    /**
     * Supplies the medical id and name; it is read only when createPacket runs.
     */
    SWPatientInfo patientInfo;

    public SetPatientInfoCommand(SWPatientInfo patientInfo) {
        this.patientInfo = patientInfo;
    }

    @Override
    public byte[] createPacket() {
        int i = 0;
        int j = 0;
        // The length byte says 30; the 28-byte buffer is 4 header bytes, 8 id bytes and 16 name
        // bytes.
        int packetLength = 30;

        byte[] packetBuffer = new byte[packetLength - 2];

        // Contains number of packets (Probably it can be removed from here)
        packetBuffer[i++] = 1;
        packetBuffer[i++] = (byte) packetLength;
        // Command Id
        packetBuffer[i++] = CommandCodes.SET_PATIENT_INFO;
        // Sub command Id
        packetBuffer[i++] = 0;

        byte[] patientInfobytes = getPatientInfoInBytes();

        // The copy ends when the 24 block bytes run out, at i = 28.
        for (j = 0; i < packetLength && j < patientInfobytes.length; i++, j++) {
            packetBuffer[i] = patientInfobytes[j];
        }
        return packetBuffer;
    }

    /**
     * This method returns the patient info in byte Array format.
     *
     * @return byte[]
     */
    private byte[] getPatientInfoInBytes() {
        byte[] returnVal;
        int index = 0;
        int i = 0;
        int patientNameCharSize = 0;
        try {
            int temppatientNameCharSize = SWPacketConstants.PATIENT_NAME_LEN_16BYTE;

            returnVal = new byte[SWPacketConstants.PATIENT_INFO_LEN_WITH_16BYTE_PNAME];
            index = 0;
            // Set patient Id
            patientNameCharSize = SWPacketConstants.PATIENT_ID_LEN;

            String patientId = patientInfo.getMedicalID();
            if (patientId != null) {
                char[] patientIdChar = patientId.toCharArray();
                // Characters are narrowed to one byte each; an id longer than 8 keeps its first 8.
                for (i = 0; i < patientIdChar.length && i < patientNameCharSize; i++, index++) {
                    returnVal[index] = (byte) patientIdChar[i];
                }
            }
            // Pads the id field to 8 bytes; a null id leaves i at 0 and writes 8 zeros.
            if (i < patientNameCharSize) {
                while (i < patientNameCharSize) {
                    returnVal[index++] = 0;
                    i++;
                }
            }

            // Set patient name
            patientNameCharSize = temppatientNameCharSize;

            String patientName = patientInfo.getName();
            // index carries on from 8, so the name fills bytes 8 to 23 of the block.
            i = 0;
            if (patientName != null) {
                char[] patientNameChar = patientName.toCharArray();
                for (i = 0; i < patientNameChar.length
                        && i < patientNameCharSize; i++, index++) {
                    returnVal[index] = (byte) patientNameChar[i];
                }
            }
            // Example: the name "Ann" gives three letter bytes and 13 zeros.
            if (i < patientNameCharSize) {
                while (i < patientNameCharSize) {
                    returnVal[index++] = 0;
                    i++;
                }
            }
        } catch (Exception e) {
            SWLog.e("SetPatientInfoCommand : getPatientInfoInBytes : Exception ->" + e.toString());
            e.printStackTrace();
            // Any exception, including one from a null patientInfo, makes the method return null.
            returnVal = null;
        }
        return returnVal;
    }

    public void parse(byte[] response) {

    }

}
// End of file
