/*
 * Requests the watch's algorithm settings and decodes the reply into an SWWatchParameters object.
 * parse passes the buffer and the length read from byte 1 to getWatchParameter, which checks that
 * length and then reads one field per byte from byte 4 on. A length under 17, or an exception
 * while reading, gives null.
 */
package com.cylevel.commands;

import com.cylevel.communication.SWWatchParameters;
import com.cylevel.utilities.SWLog;

public class GetAlgoParamsCommand extends SWCommand {
	public byte[] createPacket(){
		int packetLength						= 6;
		byte byteArray[] = new byte[] { CommandCodes.FIRST_BYTE, (byte) packetLength, CommandCodes.GET_ALGO_INFO, CommandCodes.NO_SUBTYPE };
		
		return byteArray;
	}
	/**
	 * respData must be non-null with at least two bytes, because byte 1 is read before any check;
	 * the object made on the next line is replaced by the helper's result.
	 */
	public SWWatchParameters parse(byte[] respData){
		int packetLength = respData[1];
		SWWatchParameters objSWWatchParameters = new SWWatchParameters();
		
		objSWWatchParameters = getWatchParameter(respData, packetLength);
		
		return objSWWatchParameters;
		
	}
	
	/**
	 * Cursor i reads: 4 sensitivity, 5 recording sensitivity, 6 expected seizure duration, 7 POS,
	 * 8 to 10 skipped, 11 recording duration, 12 snooze flag, 13 snooze duration, 14 help-button
	 * flag. packetLength is the declared value, not the array length, so an array shorter than 15
	 * bytes throws and yields null.
	 */
	private SWWatchParameters getWatchParameter(byte[] packetBuff, long packetLength){
		try {
			SWWatchParameters objSWWatchParameters = new SWWatchParameters();
			int requiredPacketLength = 17;//packetLength should be >=17 packet byte
			int i=4;
			SWLog.a("###GetAlgoParamsCommand : getWatchParameter :, requiredPacketLength->"+requiredPacketLength+", packetLength->"+packetLength );
			if (packetLength<requiredPacketLength) {
				//not expected packet
				SWLog.e("GetAlgoParamsCommand : getWatchParameter : packetLength < requiredPacketLength : return");
				objSWWatchParameters = null;
			} else if(packetBuff==null){
				SWLog.e("GetAlgoParamsCommand : getWatchParameter : packetBuff == null : return");
				objSWWatchParameters = null;
			} else {
				// These bytes are passed signed, so a raw 0xC8 arrives as -56.
				objSWWatchParameters.setSensitivity(packetBuff[i++]);
				objSWWatchParameters.setRecordingSensitiity( packetBuff[i++]);
				objSWWatchParameters.setExpectedSeizureDuration( packetBuff[i++]);
				objSWWatchParameters.setEnablePOS( packetBuff[i++]);
				i++;//skipped byte
				i++;//skipped byte
				i++;//skipped byte
 				// The byte is read as unsigned before the char cast, so 0x80..0xFF become
 				// 128..255.
 				objSWWatchParameters.setExpectedRecordingDuration((char)(packetBuff[i++] & 0xFF));
				//snooze setting
				objSWWatchParameters.setEnableSnooze((packetBuff[i++] == 1)?true:false);
				// As with the snooze flag above and the help-button flag below, only a byte of
				// exactly 1 counts as true; 2 or -1 give false.
				objSWWatchParameters.setSnoozeDuration(packetBuff[i++]);
				//End::snooze settings
				
				boolean disableWatchHelpButton = (packetBuff[i++] == 1)?true:false;
				objSWWatchParameters.setDisableWatchHelpButton(disableWatchHelpButton);
				SWLog.a("###GetAlgoParamsCommand : getWatchParameter : isDisableHelpSupportedByWatch : disableWatchHelpButton value->"+disableWatchHelpButton);

				SWLog.a("GetAlgoParamsCommand:\n"
						+"\tSensitivity ->"+objSWWatchParameters.getSensitivity()+"\n"
						+"\tRecordingSensitiity ->"+objSWWatchParameters.getRecordingSensitiity()+"\n"
						+"\tExpectedSeizureDuration ->"+objSWWatchParameters.getExpectedSeizureDuration()+"\n"
						+"\tEnablePOS ->"+objSWWatchParameters.getEnablePOS()+"\n"
						+"\tExpectedRecordingDuration ->"+objSWWatchParameters.getExpectedRecordingDuration()+"\n"
						+"\tEnableSnooze->"+objSWWatchParameters.isEnableSnooze()+"\n"
						+"\tSnoozeDuration->"+objSWWatchParameters.getSnoozeDuration()+"\n"
						+"\tDisableWatchHelpButton->"+objSWWatchParameters.isDisableWatchHelpButton());
			}
			return objSWWatchParameters;
		} catch (Exception e) {
			SWLog.e("GetAlgoParamsCommand : getWatchParameter : Exception->"+e.getMessage());
			e.printStackTrace();
		}
		return null;
	}
}
