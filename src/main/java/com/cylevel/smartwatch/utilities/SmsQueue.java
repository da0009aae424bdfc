package com.cylevel.smartwatch.utilities;

import android.telephony.TelephonyManager;

import com.cylevel.smartwatch.Main;
import com.cylevel.utilities.SWLog;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

/**
 * <!--=============================================BRIEF DESCRIPTION OF FILE=================================================-->
 * This class handles Sending of SMS event. Events to be sent to SMS are enqueued, and when its thread starts, then they are
 * sent from it.
 * <!--=============================================END DESCRIPTION=================================================-->
 */
public class SmsQueue extends Thread
{
	private BlockingQueue<ShortMessage> queue = null;

	//singleton instance, its thread is started on creation
	static private SmsQueue smsQueueInstance = new SmsQueue();

	//keeps values of delivery status, temporarily retained here
	private int m_i_smsDeliveryStatus = -1;
	
	/**
	 * Constructor
	 */
	private SmsQueue()
	{
		try
		{
			// Capacity 20 with fair ordering: callers blocked in put or take are served first
			// come, first served, and put waits while 20 messages are pending.
			queue = new ArrayBlockingQueue<ShortMessage>(20, true);
			SWLog.i("SmsQueue : Constructor : Starting SMS queue");
			// The worker starts inside the constructor, so it runs as soon as the static instance
			// is created with the class.
			start();
		}
		catch(Exception e)
		{
			SWLog.e("SmsQueue : Constructor : Exception->" + e.getMessage());
		}
	}

	/**
	 * Singleton class for SmsQueue
	 */
	public static SmsQueue getInstance()
	{
		SmsQueue smsQueueTemp = null;
		try
		{
			smsQueueTemp = smsQueueInstance;
		}
		catch(Exception e)
		{
			SWLog.e("SmsQueue : getInstance : Exception->" + e.getMessage());
		}
		return smsQueueTemp;
	}


	/**
	 * Thread of SmsQueue
	 */
	public void run()
	{
		try
		{
			while (true)
			{
				// take blocks this thread until a message is available.
				ShortMessage sms = queue.take();
				if (sms != null)
				{
					//send sms
					m_i_smsDeliveryStatus = ShortMessage.send(sms);
					String smsStatus = null;
					boolean retrySendingSms = false;

					// Codes 0 to 8 map to status labels. Only codes 0, 5, 7 and 8 can trigger a
					// retry, and only when that message asked for one. Any other code leaves
					// smsStatus null and never retries.
					switch(m_i_smsDeliveryStatus)
					{
						case ShortMessage.NOT_SENT:
							smsStatus = "NOT_SENT";
							//retry only if requested for this sms
							if(sms.getRetrySendingSms())
							{
								retrySendingSms = true;
							}
							break;
						case ShortMessage.WAITING:
							smsStatus = "WAITING";
							break;
						case ShortMessage.SENDING:
							smsStatus = "SENDING";
							break;
						case ShortMessage.PARTIAL:
							smsStatus = "PARTIAL";
							break;
						case ShortMessage.SENT:
							smsStatus = "SENT";
							break;
						case ShortMessage.FAILED_INVALID_ADDRESS:
							smsStatus = "FAILED_INVALID_ADDRESS";
							//retry only if requested for this sms
							if(sms.getRetrySendingSms())
							{
								retrySendingSms = true;
							}
							break;
						case ShortMessage.FAILED_NO_MESSAGE:
							smsStatus = "FAILED_NO_MESSAGE";
							break;
						case ShortMessage.FAILED_NO_NETWORK:
							smsStatus = "FAILED_NO_NETWORK";
							//retry only if requested for this sms
							if(sms.getRetrySendingSms())
							{
								retrySendingSms = true;
							}
							break;
						case ShortMessage.FAILED_UNKNOWN:
							smsStatus = "FAILED_UNKNOWN";
							//retry only if requested for this sms
							if(sms.getRetrySendingSms())
							{
								retrySendingSms = true;
							}
							break;
					}

					//revert retry flag of sms
					sms.setRetrySendingSms(false);

					//check whether a SIM is present or not
					int simState = -1;
					try
					{
						// The SIM state is only logged. It stays -1 if the lookup fails.
						TelephonyManager tMgr =(TelephonyManager) Main.context.getSystemService(Main.context.TELEPHONY_SERVICE);
						simState = tMgr.getSimState();
					}
					catch(Exception ex)
					{
						SWLog.e("SmsQueue : run : get SIM state : Exception->" + ex.getMessage());
					}

					SWLog.a("SmsQueue : run : number->"+sms.getNumber()+", smsStatus->"+smsStatus+", retrySendingSms->"+retrySendingSms+", SimState->"+simState+", text->"+sms.getText());

					//enqueue once more, without further retry
					if(retrySendingSms)
					{
						// The copy is queued with retry false, so a message is sent at most twice.
						// It goes behind any messages already waiting, and is dropped if the queue is full.
						if(!queue.offer(new ShortMessage(sms.getNumber(), sms.getText(), false)))
						{
							SWLog.e("SmsQueue : run : queue full, retry not enqueued for number->" + sms.getNumber());
						}
					}
				}
				else
				{
					break;
				}
			}
		}
		catch(InterruptedException iex)
		{
			// An interruption ends the loop and this thread's run. Messages enqueued after that
			// remain in the queue.
			SWLog.e("SmsQueue : run : InterruptedException->" + iex.getMessage());
		}
		catch(Exception iex)
		{
			SWLog.e("SmsQueue : run : Exception->" + iex.getMessage());
		}

	}


	/**
	 * Enqueues the SMS
	 * @param mobileNo
	 * @param message
	 * @param retry
	 */
	public void enqueue(String mobileNo, String message, boolean retry)
	{
		try
		{
			ShortMessage sm = new ShortMessage(mobileNo, message, retry);
			// Blocks the caller while 20 messages are pending.
			queue.put(sm);
		}
		catch(InterruptedException iex)
		{
			SWLog.e("SmsQueue : enqueue : InterruptedException->" + iex.getMessage());
			// Restores the interrupt flag before rethrowing unchecked, so callers up the stack can
			// still see the interruption.
			Thread.currentThread().interrupt();
			throw new RuntimeException("Unexpected interruption");
		}catch(Exception e)
		{
			SWLog.e("SmsQueue : enqueue : Exception->" + e.getMessage());
		}
	}

	/**
	 * Gives size of queue
	 */
	public int size()
	{
		int size = 0;
		try
		{
			size = queue.size();
		}catch(Exception e)
		{
			SWLog.e("SmsQueue : size : Exception->" + e.getMessage());
		}
		return size;
	}
}
