/*
 * Decodes a watch button event and only logs it: parse needs a length of at least 8 at byte 1,
 * then reads the button number from byte 4 and its state from byte 5. createPacket builds nothing
 * and returns null.
 */
package com.cylevel.commands;

import com.cylevel.utilities.SWLog;

public class ButtonPressCommand extends SWCommand {
	public byte[] createPacket() {
		return null;
	}
	public void parse(byte[] respData){
		try {
			
			int packetLength = respData[1];
			if (packetLength<8){
				SWLog.e("ButtonPressCommand : parse : packetLength->"+packetLength+". Incorrect packet length. Return");
				return;
			}
			int buttonNumber = respData[4];
			int buttonState = respData[5];
			// Button states: IMMEDIATE, PRESSED, HOLD, LONG_HOLD, OFF, DEBOUNCE
			SWLog.a("ButtonPressCommand : parse : Button Number->"+buttonNumber + 
						", Button State (IMMEDIATE:0, PRESSED:1, HOLD:2, LONG_HOLD:3, OFF:4, DEBOUNCE:5)->"+buttonState);
			
		} catch (Exception e) {
			SWLog.e("ButtonPressCommand : parse : Exception->"+e.getMessage());
		}
	}
}
