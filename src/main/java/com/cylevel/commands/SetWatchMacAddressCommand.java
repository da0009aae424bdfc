/*
 * Builds the request that sends a MAC address to the watch, and does nothing with replies.
 * createPacket writes a four-byte header and then fills the remaining bytes with the address text,
 * which getMacAddressInBytes turns into twelve bytes. The address is fixed at construction. The
 * no-argument constructor leaves it null, which yields twelve zero bytes.
 */
package com.cylevel.commands;

import com.cylevel.utilities.SWLog;

public class SetWatchMacAddressCommand extends SWCommand{

	private String m_s_macAddress;
	
	public SetWatchMacAddressCommand() {
		
	}
	
	public SetWatchMacAddressCommand(String p_s_macAddress) {
		m_s_macAddress = p_s_macAddress;
		SWLog.i("SetWatchMacAddressCommand constr: m_s_macAddress->"+ m_s_macAddress);
	}
	
	@Override
	public byte[] createPacket() {
		
		int i = 0;
		int j = 0;
		// The length byte carries 18, while the buffer holds 16: four header bytes plus twelve
		// address bytes.
		int l_i_packetLength = 18;
		byte buffer[] = new byte[16];
		buffer[i++] = (byte) 0x01;              //Source Address
		buffer[i++] = (byte) l_i_packetLength;  //Data Length
        buffer[i++] = (byte) 0x5A;              //command
        buffer[i++] = (byte) 0x00;              //Report Id.
        byte l_a_macAddress[] = this.getMacAddressInBytes();
        // Copies address bytes starting at index 4. With twelve address bytes, j reaches 12
        // exactly when i reaches 16, so the break fires before any write past the 16-byte buffer.
        for (;i < l_i_packetLength; i++,j++) {
        	if (j < l_a_macAddress.length) {
                buffer[i] = l_a_macAddress[j];
        	}
        	else {
        		break;
        	}
        }
		return buffer;
	}

	private byte[] getMacAddressInBytes() {
		try {
			int i = 0;
			int j = 0;

			byte[] l_a_macAddress = new byte[12];

			// A null address skips the copy and leaves i at 0, so the padding loop zeroes all
			// twelve bytes.
			if(null != m_s_macAddress) {
				char l_a_macAddressChar[] = m_s_macAddress.toCharArray();

				for(; i< l_a_macAddressChar.length; i++) {

					if(i >= 12) {
						break;
					}

					SWLog.i("SetWatchMacAddressCommand : getMacAddressInBytes : macAddressChar ->" + l_a_macAddressChar[i] );
					// Each character is narrowed to its low eight bits, so "A1B2" gives the codes
					// of A, 1, B and 2, followed by eight zero bytes from the padding loop.
					l_a_macAddress[j++] = (byte)l_a_macAddressChar[i];


				}
			}

			//Fill remainder of bytes by zeroes
			if(i < 12 ) {

				for(;i<12;i++) {
					l_a_macAddress[j++] = 0;
				}
			}

			return l_a_macAddress;
		}
		catch(Exception e) {
			SWLog.e("SetWatchMacAddressCommand : getMacAddressInBytes : Exception->"+ e.getMessage());
		}

		// Reached only when the copy throws, in which case the caller gets null.
		return null;
	}


	public void parse(byte[] p_a_packetBuffer) {

	}

	
}
