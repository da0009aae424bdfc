/*
 * Builds the 28-byte medical-reminder packet for the watch and pulls the medicine name back out of
 * a reply. createPacket writes the four-byte header and appends the 24-byte block from
 * getMedicalReminderInfoInBytes: the acknowledgement period as two bytes, high first, then the
 * medicine name cut or zero-padded to 22 bytes. parse takes the length from byte 1 of the reply
 * and passes it, with the reply, to getMedicineNameFromPacket. That method reads up to 22
 * characters from offset 4 and strips the non-printable ones.
 */
package com.cylevel.commands;

import com.cylevel.utilities.SWLog;

/**
 * This class constructs medical reminder information packet to be sent to
 * wrist band
 */

public class SetMedicalReminderCommand extends SWCommand
{
    /**
     * Narrowed one char at a time to single bytes when sent.
     */
    String medicineName;
    /**
     * Only the low 16 bits are sent.
     */
    int medReminderAckPeriod;

    public SetMedicalReminderCommand()
    {

    }

    public SetMedicalReminderCommand(String medicine_name, int AckPer)
    {
        this.medicineName = medicine_name;
        this.medReminderAckPeriod = AckPer;
        SWLog.i("SetMedicalReminderCommand constr: medicineName , medReminderAckPeriod " + AckPer);
    }

    @Override
    public byte[] createPacket()
    {
        SWLog.i("SetMedicalReminderCommand :createPacket");
        int i = 0;
        int j = 0;
        // The length byte says 30; the 28-byte buffer is 4 header bytes plus the 24-byte block.
        int packetLength = 30;

        byte[] packetBuffer = new byte[packetLength - 2];

        /**
         * Contains number of packets (Probably it can be removed from here)
         **/
        packetBuffer[i++] = 1;
        packetBuffer[i++] = (byte) packetLength;
        /**
         * Command Id
         **/
        packetBuffer[i++] = CommandCodes.SET_MEDICAL_REMINDER_FOR_GEN2_WATCH;
        /**
         * Sub command Id
         **/
        packetBuffer[i++] = 0;

        byte[] medicalReminderInfobytes = getMedicalReminderInfoInBytes();

        for (j = 0; i < packetLength && j < medicalReminderInfobytes.length; i++, j++)
        {
            packetBuffer[i] = medicalReminderInfobytes[j];
        }
        SWLog.i("SetMedicalReminderCommand : createPacket : packetLength ->"
                + packetLength);
        return packetBuffer;
    }

    /**
     * This method returns the medical reminder info and medicineName in byte
     * Array format.
     *
     * @return byte[]
     */

    private byte[] getMedicalReminderInfoInBytes()
    {
        byte[] returnVal;
        int index = 0;
        int i = 0;
        int returnValLen = 0;
        try
        {
            returnValLen = SWPacketConstants.MEDICAL_REMINDER_INFO_LEN;
            returnVal = new byte[returnValLen];
            index = 0;

            /**
             * Set medical Reminder Acknowledgement Period **/

            SWLog.i("SetMedicalReminderCommand : getMedicalReminderInfoInBytes : medReminderAckPeriod ->" + medReminderAckPeriod);


            // High byte first: a period of 300 is sent as 1 then 44.
            returnVal[index++] = (byte) (medReminderAckPeriod >> 8);


            returnVal[index++] = (byte) (medReminderAckPeriod);

            // Reassembles the two bytes for the log line only; 300 logs back as 300.
            int byteArrToIntVal = returnVal[0]; //MSB
            byteArrToIntVal <<= 8;
            byteArrToIntVal |= returnVal[1];//LSB

            SWLog.i("SetMedicalReminderCommand : getMedicalReminderInfoInBytes : returnVal[0]=>" + returnVal[0] + ",returnVal[1]=>" + returnVal[1] + ",byteArrToIntVal=>" + byteArrToIntVal);


            /** Fill Medicine Details **/
            if (medicineName != null)
            {
                char[] medicineNameChar = medicineName.toCharArray();
                for (i = 0; i < medicineNameChar.length
                        && i < (returnValLen - 2); i++, index++)
                {
                    SWLog
                            .i("SetMedicalReminderCommand : getMedicalReminderInfoInBytes : medicineNameChar ->"
                                    + medicineNameChar[i]);
                    returnVal[index] = (byte) medicineNameChar[i];
                }
            }
            // Fills the rest of the 22 name bytes with zeros; a null name gives 22 zeros.
            if (i < (returnValLen - 2))
            {
                while (i < (returnValLen - 2))
                {
                    returnVal[index++] = 0;
                    i++;
                }
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
            returnVal = null;
        }
        return returnVal;
    }


    public String parse(byte[] response)
    {

        int requiredPacketLength = 0;
        String medicineNameFromWatch = "";

        // Byte 1 is read as a signed byte, so a length above 127 comes out negative and fails the
        // size check below.
        requiredPacketLength = response[1];
        SWLog.i("SetMedicalReminderCommand : parse() - packetLength->"
                + requiredPacketLength);

        medicineNameFromWatch = getMedicineNameFromPacket(response, requiredPacketLength);

        return medicineNameFromWatch;
    }

    String getMedicineNameFromPacket(byte[] packetBuffer, long packetLength)
    {

        String medicineNameFromWatch = null;
        int index = 0;
        int nameIndex = 0;

        SWLog.i("SetMedicalReminderCommand : getMedicineNameFromPacket");

        try
        {

            // Below 28 the method logs and returns null, not an empty string, so parse returns
            // null in that case.
            if (packetLength < 28)
            {
                SWLog.e("SetMedicalReminderCommand : getMedicineNameFromPacket : INSUFFICIENT_BUFFER");

            }
            else if (packetBuffer == null)
            {
                SWLog.e("SetMedicalReminderCommand : getMedicineNameFromPacket : INVALID_BUFFER");

            }
            else
            {

                /** Set medicine name **/
                index = 4;
                nameIndex = 0;
                int medicineRemLen = SWPacketConstants.MEDICAL_REMINDER_LEN;

                char[] medicineNameChar = new char[medicineRemLen];

                // Stops at 22 characters or at the end of the buffer, whichever comes first;
                // unfilled slots stay as zero chars.
                for (; index < (packetBuffer.length) &&
                        nameIndex < medicineRemLen; nameIndex++, index++)
                {
                    medicineNameChar[nameIndex] = (char) packetBuffer[index];
                }
                medicineNameFromWatch = new String(medicineNameChar, 0,
                        medicineNameChar.length);

                if (medicineNameFromWatch != null)
                {
                    // Without flags, \p{Print} matches printable ASCII only, so the zero padding
                    // is dropped, and so are bytes above 127, which become chars from U+FF80 up.
                    // Example: "Aspirin" followed by 15 zero bytes comes back as "Aspirin".
                    medicineNameFromWatch = medicineNameFromWatch
                            .replaceAll("[^\\p{Print}]", "");
                }
                SWLog.a("SetMedicalReminderCommand : getMedicineNameFromPacket : medicineNameFromWatch->" + medicineNameFromWatch);

            }
        }
        catch (Exception e)
        {
            SWLog.e("SetMedicalReminderCommand : getMedicineNameFromPacket : Exception In creating packet ->" + e.toString());
            // Any exception while reading yields an empty string.
            medicineNameFromWatch = "";

        }

        return medicineNameFromWatch;
    }
}
// End of file
