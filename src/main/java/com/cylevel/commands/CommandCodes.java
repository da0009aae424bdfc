/*
 * Holds the protocol byte values the command classes put into packets: the start byte, a filler
 * for an empty subtype, and request codes, many with matching response codes. Every value lies in
 * -128..127, so a constant can be stored into a byte array without a cast.
 */
package com.cylevel.commands;

public class CommandCodes {
	/**
	 * Goes at byte 0 of each packet the command classes build; byte 1 then holds the total packet
	 * length.
	 */
	public static final int FIRST_BYTE			= 0x01;
	public static final int NO_VALUE			= 0x00;
	/**
	 * Fills byte 3 of requests that carry no subtype.
	 */
	public static final int NO_SUBTYPE 			= 0x00;

	public static final int HAND_SHAKING_REQUEST            =0x61; //97 decimal
	public static final int HAND_SHAKING_RESPONSE            =0x60; //96 decimal
	
	public static final int SET_PATIENT_INFO                =0x62;//98 decimal
	public static final int SET_PATIENT_INFO_RESPONSE       =0x63;//99 decimal
	
	public static final int GET_PATIENT_INFO                	=0x68;//104 decimal
	public static final int GET_PATIENT_INFO_RESPONSE           =0x69;//105 decimal
	
	public static final int SET_ALGO_INFO                		=0x66;//102 decimal
	public static final int SET_ALGO_INFO_RESPONSE              =0x67;//103 decimal
	
	public static final int GET_ALGO_INFO                		=0x6A;//106 decimal
	public static final int GET_ALGO_INFO_RESPONSE              =0x6B;//107 decimal
			
	public static final int SET_CURRENT_TIME					=0x26;//38 decimal
	/**
	 * (byte) 0x9c narrows to -100 and widens back as -100, so the constant equals a received 0x9C
	 * byte once Java sign-extends that byte in a comparison; a plain 0x9c would be 156 and never
	 * match.
	 */
	public static final int SET_CURRENT_TIME_RESPONSE			=(byte) 0x9c;//-100 decimal
	
	public static final int SET_BUTTON_CAPTION                 = 0x3C;//60 decimal
	public static final int SET_BUTTON_CAPTION_RESPONSE        = 0x3D; //61 decimal
	
	public static final int SET_MEDICAL_REMINDER_FOR_GEN2_WATCH = 0x3E;//62 decimal
	public static final int SET_MEDICAL_REMINDER_RESPONSE_FOR_GEN2_WATCH = 0x3F; //63 decimal
	
	public static final int SET_EVENT_AXIS_INFO        = 0x39;// 57 decimal
	public static final int SET_EVENT_AXIS_INFO_RESPONSE = 0x3A;//58 decimal
		
	public static final int SET_GEN_SETTING_INFO                	=0x76;//118 decimal
	
	/**
	 * Codes above 0x7F are written as negative decimals for the same reason: -124 is the signed
	 * reading of 0x84, and staying inside the byte range lets it go into a packet array uncast.
	 */
	public static final int GET_SMART_WATCH_NAME                		=-124;//0x84
	public static final int GET_SW_NAME_RESPONSE                		=-123;//0x85
	
	public static final int SET_SW_MODE_RESPONSE				=-115;//0x8D
	public static final int SET_WATCH_MODE								=-116;//0x8c
	
	/**
	 * The cast changes nothing here, since 92 already fits in a byte.
	 */
	public static final int JUMBO_MESSAGE						=(byte) 0x5C; //92 decimal
	
	public static final int GET_BATTERY_STATUS					=-118;//0x8a
	
	public static final int GET_VERSION							=0x70;//112 decimal	
	public static final int GET_VERSION_RESPONSE						=0x71;//113 decimal	
	
	public static final int PING                				= (byte) 0x94 ;//-108 decimal
	public static final int PING_RESPONSE                       =(byte) 0x95 ; //-107 decimal
	
	public static final int GET_GEN_SETTING_INFO				=0x78; //120 decimal
	
	public static final int WATCH_BUTTON_PRESS						=0x74; //116 decimal
	
	public static final int DISCONNECT_WATCH 				= 0x5E ; //94 decimal
	public static final int SET_MEDICAL_REMINDER 			= 0x37; //55 decimal
	public static final int SET_MEDICAL_REMINDER_RESPONSE 	= 0x38; //56 decimal
	
	public static final int UPGRADE_SERVER_VERSION     = 0x74;//116 decimal
	public static final int RESET_SERVER                         =0x72;//114 decimal		
	public static final int RESET_SERVER_RESPONSE         = 0x73;//115 decimal
	
	public static final int GET_EVENT_ID						=0x6C;//108 decimal
	public static final int GET_EVENT_ID_RESPONSE				=0x6D;//109 decimal
	
	public static final int GET_EVENT_DETAILS					=0x6E;//110 decimal
	
	/**
	 * Signed readings of 0x86 and 0x87.
	 */
	public static final int SET_EVENT_STATUS				    =	-122;//0x86
	public static final int SET_EVENT_STATUS_RESPONSE			=	-121; //0x87
			
}
