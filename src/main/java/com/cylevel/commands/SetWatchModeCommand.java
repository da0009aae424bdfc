/*
 * Builds the five-byte SET_WATCH_MODE request with mode byte 0, and reads the mode back from a
 * reply. createPacket also keeps the packet it last built in packetBuffer.
 */
package com.cylevel.commands;

import com.cylevel.utilities.SWLog;

public class SetWatchModeCommand extends SWCommand {
	
	private byte packetBuffer[] = null;
	
	@Override
	public byte[] createPacket() {
		int l_i_packetLength = 7;
		byte buffer[] = {
				(byte)0x01,//source address
				(byte)l_i_packetLength,//Packet Length
				CommandCodes.SET_WATCH_MODE,//command
				(byte)0x00,//Response ID
				(byte)0//Watch Mode
		};
		
		packetBuffer = buffer;
		return buffer;
	}

	public int parse(byte buffer[]){
		// Byte 1 is taken as the reply length, and a reply declaring fewer than 7 yields -1.
		int l_i_packetLength = buffer[1];
		int watchMode = getWatchModeFromPacket(buffer, l_i_packetLength);
		return watchMode;
	}
	
	/***
	 * To get Watch Mode from the packet
	 * @param p_a_buffer
	 * @param l_i_packetLength
	 * @return 
	 */
	int getWatchModeFromPacket(byte p_a_buffer[], long l_i_packetLength) {
		int l_i_ret = -1;
		
		if(l_i_packetLength < 7) {
			l_i_ret = -1;
		}
		else if(null == p_a_buffer) {
			l_i_ret = -1;
		}
		else {
			
			try {
	
				// The mode is the byte at index 4. Because it is sign-extended, values 0x80 to
				// 0xFF come back negative. A buffer shorter than five bytes ends in the catch and
				// yields -1.
				int i = 4;
				int watchMode = 0;
				
				//get WatchMode
				watchMode |= p_a_buffer[i++];				
				l_i_ret = watchMode;
				
			}
			catch(Exception l_ex_Exception) {
				
				SWLog.e("SetWatchModeCommand : getWatchModeFromPacket : Exception ->" + l_ex_Exception.toString());
				l_i_ret = -1;
			}
		}
		
		return l_i_ret;
	}
}
