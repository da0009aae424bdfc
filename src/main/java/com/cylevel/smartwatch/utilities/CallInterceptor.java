/*
 * Tracks phone-call state across broadcasts so that, when a call placed from the device ends, a
 * first-call failed or succeeded event is sent. The static fields persist between receiver
 * instances and link the broadcasts together. RINGING sets a flag. OFFHOOK either clears that flag
 * (incoming call answered) or records the stored number as an outgoing call. IDLE waits one
 * second, then reads that number's duration from CallLogManager and notifies the call-event
 * notifier. A broadcast without a state falls back to the TelephonyManager's current call state.
 */
package com.cylevel.smartwatch.utilities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.cylevel.notification.EventNotifier;
import com.cylevel.notification.NotifierFactory;
import com.cylevel.smartwatch.Main;
import com.cylevel.utilities.SWLog;
import com.cylevel.notification.EventTypes;

/**
 * This class implements call state monitoring
 * 
 */
public class CallInterceptor extends BroadcastReceiver
{
	//Static variables
    private static boolean m_b_isRinging    	= false;	
	/**
	 * Last number seen, kept across broadcasts so a later OFFHOOK broadcast, which carries no
	 * number, can still use it; RINGING replaces it with the incoming number.
	 */
	private static String 	m_s_phoneNumber 	= null;
	/**
	 * Number recorded when OFFHOOK arrives without a prior RINGING; IDLE uses it to look up the
	 * call log.
	 */
	private static String 	m_s_lastDialledNumber 	= null;
	/**
	 * Set only by an OFFHOOK that had no RINGING and cleared at IDLE; IDLE sends an event only
	 * while it is true.
	 */
	private static boolean 	m_b_isOutgoing 	= false;

	@Override
	public void onReceive(Context context, Intent intent) 
	{	
		try
		{
			SWLog.i("CallInterceptor : onReceive : Start");
			
			// Runs for every broadcast, including those returned early for having no extras.
			Utils.unlockScreen();
			
			Bundle bundle = intent.getExtras();
			
			if(bundle == null)
			{
				SWLog.e("CallInterceptor : onReceive : bundle is null. Return.");
				return;
			}
			
			// A broadcast without EXTRA_STATE gets a null here and is handled by the last branch.
			String state = bundle.getString(TelephonyManager.EXTRA_STATE);
			
			// Get and store phone number
			String phoneNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
			// Only a non-null number overwrites the stored one, so a broadcast without this extra
			// keeps the earlier number.
			if (phoneNumber != null) 
			{
				m_s_phoneNumber = phoneNumber;
			}
			SWLog.i("CallInterceptor : onReceive : phoneNumber->"+phoneNumber+" m_s_phoneNumber->"+m_s_phoneNumber+", state->"+state);
			if(state != null && state.equals(TelephonyManager.EXTRA_STATE_RINGING))
			{
				SWLog.i("CallInterceptor : onReceive : EXTRA_STATE_RINGING");
				// Lets the next OFFHOOK tell an answered incoming call from an outgoing one.
				m_b_isRinging = true;
				
				//Get the incoming phone number
				m_s_phoneNumber = bundle.getString(TelephonyManager.EXTRA_INCOMING_NUMBER);
				_handleStateRinging(m_s_phoneNumber);
			}
			else if(state != null && state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK))
			{
				SWLog.i("CallInterceptor : onReceive : EXTRA_STATE_OFFHOOK");
				// For an incoming call this passes the number stored at RINGING.
				_handleStateOffhook(m_s_phoneNumber);
			}
			else if(state != null && state.equals(TelephonyManager.EXTRA_STATE_IDLE))
			{
				SWLog.i("CallInterceptor : onReceive : EXTRA_STATE_IDLE");
				_handleStateIdle();
			}		
			else if (state == null) 
			{
				// The system service is looked up through Main.context rather than the receiver's
				// context.
				TelephonyManager telephonyManager = (TelephonyManager)Main.context.getSystemService(Context.TELEPHONY_SERVICE);
				
				int callState = telephonyManager.getCallState();
				SWLog.i("CallInterceptor : onReceive : callState -> "+callState);
				
				if(callState == TelephonyManager.CALL_STATE_OFFHOOK)
				{
					SWLog.i("CallInterceptor : onReceive : callState -> CALL_STATE_OFFHOOK");
					
					// With no stored number, nothing is handled, so no outgoing call is recorded
					// from this path.
					if (m_s_phoneNumber != null) 
					{
						_handleStateOffhook(m_s_phoneNumber);
					}
				
				}
			}
		}
		catch (Exception ex) 
		{
			SWLog.e("CallInterceptor : onReceive : Exception->" + ex.getMessage());
		}
	}

	/**
	 * Method to handle the RINGING state
	 */
	private void _handleStateRinging(String inphoneNum)
	{
		try 
		{
			SWLog.i("CallInterceptor : _handleStateRinging : Incoming Number ->" + inphoneNum);
			
		} 
		catch (Exception ex) 
		{
			SWLog.e("CallInterceptor : _handleStateRinging : Exception->" + ex.getMessage());
		}
	}

	/**
	 * Method to handle the OFFHOOK state
	 * 
	 * @param inphoneNum
	 */
	private void _handleStateOffhook(String inphoneNum) 
	{ 
		
		try 
		{
			SWLog.i("CallInterceptor : _handleStateOffhook : Start -> "+inphoneNum + "isRinging -> "+m_b_isRinging);
			
        	// RINGING then OFFHOOK means an answered incoming call, which is never judged at IDLE.
        	if(m_b_isRinging)
    		{    				
                SWLog.i("CallInterceptor : _handleStateOffhook : User picked up the call");
                
                m_b_isRinging = false;
    		}
        	else 
        	{
        		//User is outgoing call
            	m_s_lastDialledNumber = inphoneNum;
            	// Marks the call so IDLE will check its duration.
            	m_b_isOutgoing = true;
        		SWLog.i("CallInterceptor : _handleStateOffhook : User is dialing a number");
        		
        	}
		} 
		catch (Exception ex) 
		{
			SWLog.e("CallInterceptor : _handleStateOffhook : Exception->" + ex.getMessage());
		}
	}

	/**
	 * Method to handle the IDLE state
	 */
	private void _handleStateIdle() 
	{
		
		try 
		{
			SWLog.i("CallInterceptor : _handleStateIdle : Start");
			
		        //Active Call Disconnected
				SWLog.i("CallInterceptor : _handleStateIdle : Active Call Disconnected");
				
				// The notifier is fetched before the pause and is used only on the outgoing
				// branch.
				EventNotifier eventNotifier = NotifierFactory.getInstance().getNotifier(NotifierFactory.CALL_EVENT_NOTIFIER);
			
				try
				{
					// The call log is read only after this one-second pause; if interrupted, the
					// error is logged and the check still runs.
					Thread.sleep(1000);
				}
				catch (InterruptedException ex) 
				{
					SWLog.e("CallInterceptor : _handleStateIdle : Exception->" + ex.getMessage());					
				}
				
				
				if(m_b_isOutgoing)
				{
				// Cleared before the lookup, so an exception there still stops the same call from
				// being judged twice.
				m_b_isOutgoing = false;
				
				// Only an outgoing call (OFFHOOK without RINGING) is judged, by the last dialled
				// number's log entry. A missing entry gives 0, which counts as failed: 9 s sends
				// 172 and 10 s sends 171.
				int lastCallLog = CallLogManager.getLastCallDuration(m_s_lastDialledNumber);
				
				//Considering Duration<10 sec to be Unanswered call.
				if(lastCallLog < 10)
				{
					SWLog.a("CallInterceptor : _handleStateIdle : lastCallLog->"+lastCallLog + " : CALL_FAILED");
					eventNotifier.eventNotify(EventTypes.EVENT_FIRST_CALL_FAILED, null);
				}
				else
				{
					SWLog.a("CallInterceptor : _handleStateIdle : lastCallLog->"+lastCallLog + " : CALL_SUCCEEDED");				
					eventNotifier.eventNotify(EventTypes.EVENT_FIRST_CALL_SUCCEEDED, null);
				}
				}
				
				// A call that rang and went straight to IDLE (missed or rejected) would otherwise
				// leave the flag set, and the next outgoing OFFHOOK would be taken as answered.
				if(m_b_isRinging)
					m_b_isRinging = false;
		} 
		catch (Exception ex) 
		{
			SWLog.e("CallInterceptor : _handleStateIdle : Exception->" + ex.getMessage());
		}
	}
}
