/*
 * Base of the command types: each implements createPacket, and getCRC gives the two-byte checksum
 * some of them write at the packet's end.
 */
package com.cylevel.commands;

import com.cylevel.utilities.SWLog;

public abstract class SWCommand {

	public abstract byte[] createPacket();
	
	// CRC-16 with polynomial 0x1021, initial value 0xFFFF, bits processed MSB first
	public byte[] getCRC(byte[] byteArray)
	{
		byte crc[] = new byte[2];
		int crcVal = 0;
		boolean c15;  
		short crcaccum = (short) 0xffff;
		try
		{
			for(int i = 0; i < byteArray.length; i++)  
			{
				for(int j = 7;j >= 0; j--)
				{
					c15 = (((crcaccum >> 15) & 1) == 1);
					crcaccum <<= 1;        
					// j counts down from 7, so the shift 7 - j runs 0 to 7 and each byte's bits
					// enter lowest first.
					c15 ^= (((byteArray[i] >> (7 - j)) & 1) == 1);
					if (c15)
						crcaccum ^= 0x1021;       
				} 
			}
			crcVal = crcaccum;
			// Adding 65536 undoes the short's sign extension: 0xABCD gives crc[0] 0xCD and crc[1]
			// 0xAB.
			crcVal = crcVal - -65536; 
			crc[0] = (byte)(crcVal % 256);
			crc[1] = (byte)(crcVal/256);
			SWLog.a("SWCommand : getCRC : crc[0]->" + crc[0] +", crc[1]->" + crc[1]);
			return crc;
		}
		catch (Exception e) {
			e.printStackTrace();
			SWLog.e("SWCommand : getCRC : exception Occured ->" + e.toString());
		}
		return null;
	}
}
