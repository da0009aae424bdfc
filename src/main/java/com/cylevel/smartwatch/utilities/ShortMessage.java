package com.cylevel.smartwatch.utilities;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsManager;

import com.cylevel.R;
import com.cylevel.smartwatch.Main;
import com.cylevel.utilities.SWLog;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.UUID;

/**
 * This class allows sending of Short Message
 */
public class ShortMessage
{
	/**
	 * Your message will not been sent ! it is waiting few time before another message
	 */
	public static final int WAITING = 1;
	/**
	 * Your message is trying to send ! 
	 */
	public static final int SENDING = 2;
	/**
	 * Your message has been sent in less one part !
	 */
	public static final int PARTIAL = 3;
	/**
	 * Your message has been sent successfully !
	 */
	public static final int SENT = 4;
	/**
	 * Your message is not send and no attempt to send it has been realized !
	 */
	public static final int NOT_SENT = 0;
	/**
	 * Your message has not been sent due an invalid phone number !
	 */
	public static final int FAILED_INVALID_ADDRESS = 5;
	/**
	 * Your message has not been sent due the absent of content in it !
	 */
	public static final int FAILED_NO_MESSAGE = 6;
	/**
	 * Your message has not been sent due the absent of Network ! (Especially if you use Airplane) !
	 */
	public static final int FAILED_NO_NETWORK = 7;
	/**
	 * Operation failed for an unknow reason !
	 */
	public static final int FAILED_UNKNOWN = 8;
	/**
	 * The phone number of destination
	 */
	private String number;
	/**
	 * The content of the message
	 */
	private String text;
	/**
	 * Holds one of the status constants above. send updates it as it goes through each step.
	 */
	private int status;
	

	/**
	 * This boolean variable will use to know if retry mechanism should be used or not
	 */
	private boolean retrySendingSms=false;

	/**
	 * Static state shared by all messages. Only one send runs at a time, and the receiver writes
	 * _parts and lastPartProcessed for that send only.
	 */
	private final static Lock lock;
	private static Thread caller;
	/**
	 * Random id for each send, placed in every part's intent URI. Receipts carrying any other id
	 * are ignored.
	 */
	private static String identifier;
	private static int lastPartProcessed;
	private static int[] _parts;
	private final static Object controller;
	
	public ShortMessage(final String number, final String text, final boolean retrySendingSms)
	{
		try
		{
			this.number = number;
			this.text = text;
			this.retrySendingSms=retrySendingSms;
			status = NOT_SENT;
		}catch(Exception e)
		{
			SWLog.e("ShortMessage : Constructor : Exception->"+e.getMessage());
		}
	}
	/**
	 * Creates a message without number and text
	 */
	public ShortMessage()
	{
		this(null, null, false);
	}
	/**
	 * Get the phone number of destination
	 * @return a string containing the phone number of destination
	 */
	public String getNumber()
	{
		String number=null;
		try
		{
			number = this.number;
		}catch(Exception e)
		{
			SWLog.e("ShortMessage : getNumber : Exception->"+e.getMessage());
		}
		return number;
	}
	/**
	 * Get the content of the message
	 * @return a string containing the content of the message
	 */
	public String getText()
	{
		String text=null;
		try
		{
			text = this.text;
		}catch(Exception e)
		{
			SWLog.e("ShortMessage : getText : Exception->"+e.getMessage());
		}
		return text;
	}
	/**
	 * Get the boolean status of the message
	 * @return boolean
	 */
	public boolean getRetrySendingSms()
	{
		return retrySendingSms ;
	}
	
	/**
	 * Retrieve the status of the message
	 * @return an integer between 0 and 8
	 */
	public int getStatus()
	{
		int status=0;
		try
		{
			status = this.status;
		}catch(Exception e)
		{
			SWLog.e("ShortMessage : getStatus : Exception->"+e.getMessage());
		}
		return status;
	}
	/**
	 * Set the phone number of destination
	 * @param number string value
	 */
	public synchronized void setNumber(final String number)
	{
		try
		{
			this.number = number;
		}catch(Exception e)
		{
			SWLog.e("ShortMessage : setNumber : Exception->"+e.getMessage());
		}
	}
	/**
	 * Set the content of the message
	 * @param text string value
	 */
	public synchronized void setText(final String text)
	{
		try
		{
			this.text = text;
		}catch(Exception e)
		{
			SWLog.e("ShortMessage : setText : Exception->"+e.getMessage());
		}
	}
	/**
	 * Set the boolean status of the message
	 * @param status boolean value
	 */
	public synchronized void setRetrySendingSms(final boolean status)
	{
		try
		{
			this.retrySendingSms = status ;
		}catch(Exception e)
		{
			SWLog.e("ShortMessage : setRetrySendingSms : Exception->"+e.getMessage());
		}	
	}
	
	/**
	 * Load the string containing the status value
	 * If the status is not in the valid range, the last string is used
	 * @param status status of the message
	 * @return The message containing as string value
	 */
	public static String loadString( int status )
	{
		String str=null;
		try
		{
			final String[] arr = Main.context.getResources().getStringArray(R.array.sms_status_messages);
			// Statuses outside the array map to its last entry.
			if(status < 0 || status >= arr.length)
				status = arr.length - 1;
			str = arr[status];
		}catch(Exception e)
					 {
			SWLog.e("ShortMessage : loadString : Exception->"+e.getMessage());
		}
		return str;
	}
	
	
	
	/**
	 * Abort sending of a Short Message
	 */
	public static final void abort()
	{
		try
		{
			if(caller != null)
				caller.interrupt();
		}catch(Exception e)
		{
			SWLog.e("ShortMessage : abort : Exception->"+e.getMessage());
		}
	}
	
	
	/**
	 * Send the Short Message
	 * @param message the Short Message to send encapsulated in a SMS Entity
	 * @return the status of sending
	 */
	public static final int send(final ShortMessage message)
	{
		int status=0;
		boolean acquired=false;
		try
		{
			// send blocks until part results arrive, so it must not run on the main thread. The
			// exception is caught below, and the caller just gets NOT_SENT.
			if(Looper.getMainLooper().getThread().equals(Thread.currentThread()))
				throw new UnsupportedOperationException("Cannot send message from main thread");
			String number,text;
			synchronized(message)
			{
				number = message.number;
				if(message.text!=null)
					text = new String(message.text.getBytes(),Charset.defaultCharset());
				else
					text=message.text;
			}
			if(number == null || !PhoneNumberUtils.isGlobalPhoneNumber(number))
			{
				message.status = FAILED_INVALID_ADDRESS;
				return FAILED_INVALID_ADDRESS;
			}
			if(text == null || text.length()==0)
			{
				message.status = FAILED_NO_MESSAGE;
				return FAILED_NO_MESSAGE;
			}
			message.status = WAITING;
			// When acquire fails, no part is sent and NOT_SENT is returned.
			if(!lock.acquire())
			{
				message.status = NOT_SENT;
				return NOT_SENT;
			}
			acquired=true;
			message.status = SENDING;
			final SmsManager manager = SmsManager.getDefault();
			//Sms supports only 160 characters so that they are splitted and sent in parts
			final ArrayList<String> parts = manager.divideMessage(text);
			final int count = parts.size();
			final ArrayList<PendingIntent> sentIntents = new ArrayList<PendingIntent>(count);
			caller = Thread.currentThread();
			_parts = new int[count];
			identifier = UUID.randomUUID().toString();
			for(int i=0;i<count;i++)
			{
				final Intent intent = new Intent(Main.context, SmsSentReceiver.class);
				// The URI carries the send id as the scheme-specific part and the part index as
				// the fragment; SmsSentReceiver parses both. Distinct data keeps each
				// PendingIntent separate despite the shared request code 0.
				intent.setData(Uri.fromParts("", identifier, Integer.toString(i)));
				final PendingIntent pintent = PendingIntent.getBroadcast(Main.context, 0, intent, 0);
				sentIntents.add(pintent);
			}
			// controller is held from sending until wait, which releases it. The receiver
			// therefore cannot record a result before this thread is waiting.
			synchronized(controller)
			{
				try
				{
					manager.sendMultipartTextMessage(number, null, parts, sentIntents, null);
					
					for(int i=0;i<count;i++)
					{
						try
						{
							// Waits at most once per part. The loop stops at the first part not
							// reported SENT, or when every part reports SENT.
							controller.wait();
							final int partsStatus = partsStatus();
							if(partsStatus != SENDING) {
								message.status = partsStatus;
								break;
							}
						}
						catch(InterruptedException e)
						{
							SWLog.e("ShortMessage : send : InterruptedException->"+e.getMessage());
							// Interrupted before any result gives NOT_SENT; after at least one
							// result it gives PARTIAL.
							if(i==0)
							{
								message.status = NOT_SENT;
							}
							else
							{
								message.status = PARTIAL;
							}
							break;
						}catch(Exception e)
						{
							SWLog.e("ShortMessage : send : Exception1->"+e.getMessage());
							continue;
						}
					}
					// If the status is still SENDING, no step set it and it counts as SENT. Any
					// other status cancels the part intents.
					if(message.status != SENDING)
						for(int i=0;i<count;i++)
							sentIntents.get(i).cancel();
					else
						message.status = SENT;
				}catch(Exception e)
				{
					message.status = FAILED_UNKNOWN;
					SWLog.e("ShortMessage : send : Exception->"+e.getMessage());
				}
			}
			
			// identifier is cleared before the lock is released, so the receiver drops receipts
			// that arrive after this send ends.
			caller = null;
			_parts = null;
			identifier = null;
			status=message.getStatus();
			acquired=false;
			lock.release();
		}catch(Exception e)
		{
			SWLog.e("ShortMessage : send : Exception->>"+e.getMessage());
			status=NOT_SENT;
			if(acquired)
				lock.release();
		}
		return status;
	}
	
	/**
	 * Returns the status of the first part not reported SENT, SENDING while some part has
	 * no result yet, or SENT when every part reports SENT.
	 */
	private static int partsStatus()
	{
		int result = SENT;
		for(final int part : _parts)
		{
			if(part == NOT_SENT)
				result = SENDING;
			else if(part != SENT)
				return part;
		}
		return result;
	}
	
	static
	{
		lock = new Lock();
		controller = new Object();
	}
	
	
	/**
	 * Receives the sent result of each message part and wakes up the sending thread
	 */
	public static class SmsSentReceiver extends BroadcastReceiver
	{
		/**
		 * Maps SmsManager result codes to status constants. Codes not listed become
		 * FAILED_UNKNOWN.
		 */
		private int getStatus(final int result)
		{
			final int status;
			switch(result)
			{
				case android.app.Activity.RESULT_OK:
					status = SENT;
					break;
				case SmsManager.RESULT_ERROR_RADIO_OFF:
				case SmsManager.RESULT_ERROR_NO_SERVICE:
					status = FAILED_NO_NETWORK;
					break;
				case SmsManager.RESULT_ERROR_NULL_PDU:
					status = FAILED_NO_MESSAGE;
					break;
				default:
					status = FAILED_UNKNOWN;
			}
			return status;
		}
		@Override
		public void onReceive(final Context context, final Intent intent)
		{
			// Uses the same monitor as send. notify wakes the waiting sender only after _parts and
			// lastPartProcessed are set.
			synchronized(ShortMessage.controller)
			{
				try
				{
					final Uri uri = intent.getData();
					if(identifier == null)
						return;
					final String ssp = uri.getSchemeSpecificPart();
					if(ssp.equals(identifier))
					{
						final String fragment = uri.getFragment();
						final int partno;
						try
						{
							partno = Integer.parseInt(fragment);
							if(partno < 0 || partno > _parts.length)
								return;
						}catch(final NumberFormatException nfe)
						{
							SWLog.e("ShortMessage : SmsSentReceiver : onReceive : NumberFormatException->"+nfe.getMessage());
							return;
						}catch(Exception e)
						{
							SWLog.e("ShortMessage : SmsSentReceiver : onReceive : Exception1->"+e.getMessage());
							return;
						}
						_parts[partno] = getStatus(getResultCode());
						lastPartProcessed=partno;
						controller.notify();
					}
					
				}catch(Exception e)
				{
					SWLog.e("ShortMessage : SmsSentReceiver : onReceive : Exception->"+e.getMessage());
				}
			}
		}
	}
}
