/*
 * Builds the 15-byte set-algorithm-parameters packet from a SWWatchParameters object and reads the
 * same parameter layout back out of a reply. createPacket writes a four-byte header (packet count,
 * length, command code, sub-command). It then copies the 11 bytes that getParameterInBytes lays
 * out and zero-fills whatever that copy leaves. parse reads the fields at the same offsets,
 * starting at byte 4.
 */
package com.cylevel.commands;

import com.cylevel.communication.SWWatchParameters;
import com.cylevel.utilities.SWLog;

/**
 * This class constructs set algorithm parameter information packet to be sent to wrist band
 */
public class SetAlgoInfoCommand extends SWCommand {
	/**
	 * Source of every value in the parameter block; it must be set before createPacket runs, since
	 * getParameterInBytes reads from it.
	 */
	private SWWatchParameters swWatchParameters = null;


	public SetAlgoInfoCommand(SWWatchParameters swWatchParameters) {
		this.swWatchParameters = swWatchParameters;
	}

	@Override
	public byte[] createPacket() {
		int i = 0;
		// The length byte says 17 while the buffer holds 15: the 4 header bytes plus the 11
		// parameter bytes fill it exactly.
		int packetLength = 17;
		
		byte[] packetBuffer = new byte[packetLength - 2];

		i = 0;
		/**
		 * Contains number of packets (Probably it can be removed from here) **/
		packetBuffer[i++] = 1;
		packetBuffer[i++] = (byte) packetLength;
		/**
		 * Command Id **/
		packetBuffer[i++] = CommandCodes.SET_ALGO_INFO;
		/**
		 * Sub command Id **/
		packetBuffer[i++] = 0;

		// Null when building the block throws; the copy is then skipped and the padding loop below
		// zeroes bytes 4 through 14.
		byte[] parametersInBbytes = getParameterInBytes();
		if (parametersInBbytes != null) {
			int paramLength = parametersInBbytes.length;
			// Starting at i = 4, eleven bytes land in indices 4 to 14, leaving i at 15.
			for (int j = 0; i < packetLength && j < paramLength; i++, j++) {
				packetBuffer[i] = parametersInBbytes[j];
			}
		}
		
		SWLog.i("SetAlgoInfoCommand : createPacket : i->" + i + " packetLength ->" + packetLength);
		
		
		// After a full copy i is 15 and nothing is padded, so only the null-parameter case pads.
		if(i < (packetLength-2))
		{
			while(i < (packetLength-2))
			{
				SWLog.i("SetAlgoInfoCommand : createPacket : i->" + i);
				/** Padding remaining bytes with zero**/
				packetBuffer[i++] = 0;
			}
		}
		
		return packetBuffer;
	}

	/**
	 * This method returns the Watch parameter in byte Array format.
	 * 
	 * @return byte[]
	 */
	private byte[] getParameterInBytes() {
		byte[] retValByte;
		try {
			int index = 0;
			
			// The new array starts zeroed, which is what leaves the three reserved bytes at zero
			// when index skips over them.
			retValByte = new byte[SWPacketConstants.PARAMETER_LEN];
			
			// Each value is narrowed to one byte, so only its low 8 bits reach the watch.
			retValByte[index++] = (byte) swWatchParameters.getSensitivity();

			retValByte[index++] = (byte) swWatchParameters
					.getRecordingSensitiity();

			retValByte[index++] = (byte) swWatchParameters
					.getExpectedSeizureDuration();

			retValByte[index++] = (byte) swWatchParameters
					.getEnablePOS();

			// Reserved bytes, left as zero
			index += 3;

			retValByte[index++] = (byte) swWatchParameters
					.getExpectedRecordingDuration();

			// Booleans travel as 1 or 0.
			retValByte[index++] = (byte) (swWatchParameters
					.isEnableSnooze() ? 1 : 0);

			retValByte[index++] = (byte) swWatchParameters
					.getSnoozeDuration();

			retValByte[index++] =
					(byte) (swWatchParameters.isDisableWatchHelpButton() ? 1 : 0);		

            SWLog.a("###SetAlgoInfoCommand : getParameterInBytes : isDisableHelpSupportedByWatch");

			SWLog.a("SetAlgoInfoCommand:\n\tSensitivity ->"
							+ swWatchParameters.getSensitivity()
							+ "\n\t RecordingSensitiity ->"
							+ swWatchParameters.getRecordingSensitiity()
							+ "\n\tExpectedSeizureDuration ->"
							+ swWatchParameters.getExpectedSeizureDuration()
							+ "\n\tEnablePOS ->"
							+ swWatchParameters.getEnablePOS()
							+ "\n\tExpectedRecordingDuration ->"
							+ swWatchParameters
									.getExpectedRecordingDuration()
							+ "\n\tEnableSnooze->"
							+ swWatchParameters.isEnableSnooze()
							+ "\n\tSnoozeDuration->"
							+ swWatchParameters.getSnoozeDuration()
							+ "\n\tDisableWatchHelpButton->" +
							swWatchParameters.isDisableWatchHelpButton());
			} catch (Exception e) {
				e.printStackTrace();
				// A null return makes createPacket send a zero-filled parameter block.
				retValByte = null;
				SWLog
						.e("SetAlgoInfoCommand : getParameterInBytes : Exception In creating packet ->"
								+ e.toString());
			}
			return retValByte;
		}

		public int parse(byte[] response) {
			int result = 0;
			try {
		
			int i = 0;

			int requiredPacketLength = 17;

			SWLog.a("SetAlgoInfoCommand: parse : requiredPacketLength->" + requiredPacketLength);
			
	
				// Bytes 0 to 3 are the header, so the parameters start at offset 4, in the same
				// order getParameterInBytes writes them.
				i = 4;
				SWWatchParameters swWatchParameters = new SWWatchParameters();


				swWatchParameters.setSensitivity(response[i++]);
			
				swWatchParameters
						.setRecordingSensitiity(response[i++]);
				swWatchParameters
						.setExpectedSeizureDuration(response[i++]);
		
				swWatchParameters
						.setEnablePOS(response[i++]);
		
				i += 3; // reserved bytes

				swWatchParameters
						.setExpectedRecordingDuration((char) response[i++]);

				// Only a byte equal to exactly 1 counts as true; any other value, including
				// negative ones from signed bytes, reads as false.
				int enableSnooze = response[i++];
				swWatchParameters
						.setEnableSnooze(enableSnooze == 1 ? true : false);

				swWatchParameters.setSnoozeDuration(response[i++]);
		
				int disableHelpButton = response[i++];
		
				swWatchParameters.setDisableWatchHelpButton((disableHelpButton == 1 ? true : false));

				SWLog.a("SetAlgoInfoCommand: parse :"
								+ "\n\tSensitivity ->" + swWatchParameters.getSensitivity()
								+ "\n\tRecordingSensitiity ->" + swWatchParameters.getRecordingSensitiity()
								+ "\n\tExpectedSeizureDuration ->" + swWatchParameters.getExpectedSeizureDuration()
								+ "\n\tEnablePOS ->" + swWatchParameters.getEnablePOS()
								+ "\n\tExpectedRecordingDuration ->" + swWatchParameters .getExpectedRecordingDuration()
								+ "\n\tEnableSnooze->" + swWatchParameters.isEnableSnooze()
								+ "\n\tSnoozeDuration->" + swWatchParameters.getSnoozeDuration()
								+  "\n\tDisableWatchHelpButton->" +	swWatchParameters.isDisableWatchHelpButton());

			} catch (Exception ex) {
				SWLog.e("SetAlgoInfoCommand : parse : Exception->" + ex.getMessage());
		        ex.printStackTrace();	
		        // Returns 0 when every field was read and logged, and -1 if any step threw, for
		        // example on a reply shorter than 15 bytes.
		        result = -1;
			}
	        return result;  
		}
	}
	// End of file
