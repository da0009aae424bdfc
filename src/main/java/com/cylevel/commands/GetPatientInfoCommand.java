/*
 * Requests the stored patient record and decodes it into an SWPatientInfo. parse passes the buffer
 * and the length read from byte 1 to getPatientInfoFromPacket, then adds the name of the watch
 * Core reports as current. A declared length under 30 makes the helper return null; the watch-name
 * step then throws on that null, is logged, and parse returns null.
 */
package com.cylevel.commands;

import com.cylevel.communication.SWPatientInfo;
import com.cylevel.core.Core;
import com.cylevel.core.SmartWatch;
import com.cylevel.utilities.SWLog;

public class GetPatientInfoCommand extends SWCommand
{
	public byte[] createPacket()
	{
		int packetLength						= 6;
		byte byteArray[] = new byte[] { CommandCodes.FIRST_BYTE, (byte) packetLength, CommandCodes.GET_PATIENT_INFO, CommandCodes.NO_SUBTYPE };
		
		return byteArray;
	}
	/**
	 * If the current watch is null or its lookup throws, the exception is logged and the decoded
	 * info is returned without a watch name.
	 */
	public SWPatientInfo parse(byte[] respData){
		int packetLength = respData[1];
		SWPatientInfo objSWPatientInfo= new SWPatientInfo();
		objSWPatientInfo = getPatientInfoFromPacket(respData, packetLength);
		try {
			Core core = Core.getInstance();
			SmartWatch objSmartWatch = core.getCurrentSmartWatch();
			String watchName = objSmartWatch.getSmartWatchName();
			objSWPatientInfo.setWatchName(watchName);
		} catch (Exception e) {
			SWLog.e("GetPatientInfoCommand : parse : Exception->"+e.getMessage());
		}
		return objSWPatientInfo;
		
	}
	
	private SWPatientInfo getPatientInfoFromPacket(byte[] packetBuff, long packetLenght){
		SWPatientInfo objSWPatientInfo= new SWPatientInfo();
		try {
			long reqdPacketLen = 30;//packet should be =30 packet byte
			int patientNameCharSize = 16;
			SWLog.a("###GetPatientInfoCommand : getPatientInfoFromPacket :, packetLenght->"+packetLenght+", reqdPacketLen->"+reqdPacketLen+", patientNameCharSize->"+patientNameCharSize );
			if (packetLenght<reqdPacketLen) {
				//not expected packet
				SWLog.e("GetPatientInfoCommand : getPatientInfoFromPacket : packetLenght<reqdPacketLen : return");
				objSWPatientInfo = null;
			} else {
				// Layout from byte 4: eight ID bytes (4 to 11), eight skipped bytes (12 to 19),
				// then up to 16 name bytes from byte 20.
				int i=4;
				int index = 0;
				//Prepare patientId
				char[] patientIdChar = new char[8];
				// Each byte is cast straight to char, so values above 0x7F sign-extend: 0xE9
				// becomes U+FFE9, not U+00E9. The ID string always has eight chars, and any slot
				// the loop doesn't reach stays U+0000.
				while (i<packetBuff.length &&  index < 8) {
					patientIdChar[index++] = (char)packetBuff[i++];		
				}
				String patientIdStr = new String(patientIdChar);
				if(patientIdStr != null && !patientIdStr.equals(""))
					objSWPatientInfo.setMedicalID(patientIdStr);
				//End::Prepare patientId
				i += 8;
				index = 0;
				char[] patientNameChar = new char[patientNameCharSize];
				// Stops at the end of the array or at the first zero byte; only the bytes read
				// before that form the name string.
				while (i<packetBuff.length &&  index < patientNameCharSize && packetBuff[i] != 0) {
					patientNameChar[index++] = (char)packetBuff[i++];		
				}
				String patientNameStr = new String(patientNameChar, 0, index);
				if(patientNameStr != null && !patientNameStr.equals(""))
					objSWPatientInfo.setName(patientNameStr);
				SWLog.a("###GetPatientInfoCommand : getPatientInfoFromPacket : patientIdStr->"+patientIdStr+", patientNameStr->"+patientNameStr );
			}
		
		return objSWPatientInfo;
		} catch (Exception e) {
			SWLog.e("GetPatientInfoCommand : getPatientInfoFromPacket : Exception->"+e.getMessage());
			e.printStackTrace();
		}
		return null;
	}
}
