/*
 * Builds a four-byte UPGRADE_SERVER_VERSION request whose length byte reads 6; parse ignores its
 * input and always returns -1.
 */
package com.cylevel.commands;

public class UpgradeServerVersionCommand extends SWCommand {


	@Override
	public byte[] createPacket() {
		
		final int l_i_packetLength = 6;
		final byte buffer[] = {
				(byte) 0x01,//Source Address
	            (byte) l_i_packetLength,//length
	            CommandCodes.UPGRADE_SERVER_VERSION,//Command
	            (byte) 0x00,//CMD ID
	        };
		return buffer;
	}

	public int parse(byte[] p_a_packetBuffer) {

		return -1;
	}

}
