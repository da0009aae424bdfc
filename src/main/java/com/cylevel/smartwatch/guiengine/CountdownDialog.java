/*
 * Shows a message with a 30-second countdown while waiting for a watch event, then opens a
 * ConnectionTestResponseDialog telling whether the event came in time. onCreateView registers the
 * fragment with the watch event notifier; EVENT_DETAILS_RECEIVED or the timer's end unregisters,
 * stops and dismisses it, then shows the result dialog under the tag "countdown_dialog". The OK
 * button stops everything without a result dialog. The timer is rebuilt in each onResume from the
 * remaining time and cancelled in onPause, so the countdown continues where it stopped.
 */
package com.cylevel.smartwatch.guiengine;

import android.app.Dialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cylevel.R;
import com.cylevel.notification.EventNotifier;
import com.cylevel.notification.IEventListener;
import com.cylevel.notification.NotifierFactory;
import com.cylevel.smartwatch.Main;
import com.cylevel.smartwatch.guiengine.home.ConnectionTestResponseDialog;
import com.cylevel.utilities.SWLog;
import com.cylevel.notification.EventTypes;
import com.cylevel.notification.ListenerPriority;

public class CountdownDialog extends DialogFragment implements View.OnClickListener, IEventListener
{
	/**
	 * Passed to setText(int), so it must be a string resource id and be set before the view is
	 * created.
	 */
	protected int countdownMsgId;
	
    /**
     * Starts at 30000 ms and is overwritten by each tick; a pause with 18400 ms left makes the
     * next onResume start an 18.4-second timer.
     */
    private long duration = 30000L;
    
    private CountDownTimer timer;

    private TextView remaining;
    
    /**
     * Read once in onCreateView so each tick only builds a string.
     */
    private String remainingLbl;
    
    private EventNotifier watchEventNotifier = null;
	
	/**
	 * Holds this fragment; the same reference is used to register and unregister, so the notifier
	 * can match it.
	 */
	private IEventListener eventListener = null;
	
	/**
	 * Set false whenever showing a result dialog throws, so later paths skip that step.
	 */
	private boolean m_b_showConnectionResponse = true;
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		setStyle(android.support.v4.app.DialogFragment.STYLE_NO_FRAME, R.style.ThemeLightDialog);
	    Dialog dialog = super.onCreateDialog(savedInstanceState);
	    dialog.setCanceledOnTouchOutside(true);
	    
	    return dialog;
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
		View countdownDialog = inflater.inflate(R.layout.countdown_dialog, container, false);
		try
		{
			remaining = (TextView) countdownDialog.findViewById(R.id.countdowRemains);
	        remainingLbl = countdownDialog.getResources().getString(R.string.remainingLbl);
	        

	        TextView message = (TextView)countdownDialog.findViewById(R.id.countdownMsg);
	        message.setText(countdownMsgId);
	        countdownDialog.findViewById(R.id.countdownOK).setOnClickListener(this);
	        
	        eventListener = this;
	       
	        registerEventListener();
        
	        m_b_showConnectionResponse = true;
	        
		}
		catch(Exception e)
		{
			SWLog.e("CountdownDialog : onCreateView : Exception->" + e.getMessage());
		}
		
        return countdownDialog;
    }
	
	@Override
	public void onPause()
	{
		try
		{
			super.onPause();
			// The timer only exists after onResume; cancelling it here stops ticks and onFinish
			// while paused.
			timer.cancel();
		}
		catch(Exception e)
		{
			SWLog.e("CountdownDialog : onPause : Exception->" + e.getMessage());
		}
	}
	
	@Override
    public void onResume()
    {
		try
		{
	        super.onResume();
	        // Ticks once a second, starting from whatever duration the last tick left.
	        timer = new DialogCountDownTimer(duration, 1000);
	        timer.start();
		}
		catch(Exception e)
		{
			SWLog.e("CountdownDialog : onResume : Exception->" + e.getMessage());
		}
    }

    public void onClick(View v)
    {
    	try
    	{
	        switch (v.getId())
	        {
	
	            case R.id.countdownOK:
	            	try
						{
							// Unregistering before dismissing keeps a late watch event from
							// opening a result dialog after the user has closed this one.
							unregisterEventListener();
							timer.cancel();
					        dismiss();
						}
						catch(Exception e)
						{
							SWLog.e("CountdownDialog : onClick : countdownOK : Exception->" + e.getMessage());
						}
		    	    break;
	        }
    	}
    	catch(Exception e)
		{
			SWLog.e("CountdownDialog : onClick : Exception->" + e.getMessage());
		}
    }
    
    private class DialogCountDownTimer extends CountDownTimer
    {

		public DialogCountDownTimer(long millisInFuture, long countDownInterval)
		{
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished)
		{
			try
			{
				duration = millisUntilFinished;
		        // Integer division truncates, so 29500 ms left shows "29" before the label.
		        long sec = millisUntilFinished / 1000;
	            String cDown = Long.toString(sec) + " " + remainingLbl;
	            remaining.setText(cDown);
			}
			catch(Exception e)
			{
				SWLog.e("CountdownDialog : DialogCountDownTimer : onTick : Exception->" + e.getMessage());
			}
		}

		@Override
		public void onFinish()
		{
			try
			{
				// Unregistering first keeps a late EVENT_DETAILS_RECEIVED from running the success
				// path after a timeout.
				unregisterEventListener();
				dismiss();
				if(m_b_showConnectionResponse)
				{
					try
					{
						FragmentTransaction transaction = getFragmentManager().beginTransaction();
				        // If a fragment with this tag already exists, no second result dialog is
				        // shown and the begun transaction is left unused.
				        Fragment prevDataDialogFrag = getFragmentManager().findFragmentByTag("countdown_dialog");
				        if(prevDataDialogFrag == null)
						{
				        	// no response from the watch in time
				        	ConnectionTestResponseDialog testResponseDialog = new ConnectionTestResponseDialog();
						    Bundle bundle = new Bundle();
							bundle.putInt("TEST_CONNECTION_RESPONSE", ConnectionTestResponseDialog.EVENT_NOT_RECEIVED_IN_TIME_LIMIT);
							testResponseDialog.setArguments(bundle);
							testResponseDialog.show(transaction, "countdown_dialog");
						}
					}
					catch(Exception e)
					{
						SWLog.i("CountdownDialog : onFinish : Exception1->" + e.getMessage());
						m_b_showConnectionResponse = false;
					}
				}
			}
			catch(Exception e)
			{
				SWLog.e("CountdownDialog : onFinish : Exception->" + e.getMessage());
				m_b_showConnectionResponse = false;
			}
		}
	}

	/**
	 * Only EVENT_DETAILS_RECEIVED is handled; every event type returns 0.
	 */
	public int eventNotify(int eventType, Object eventObject)
	{
		switch(eventType)
		{
		case EventTypes.EVENT_DETAILS_RECEIVED: // test connection details received
			
			try
			{
				unregisterEventListener();
				// The timer is stopped so its onFinish cannot also show the "not received" result.
				timer.cancel();
		        dismiss();
				if(m_b_showConnectionResponse)
				{
					try
					{
				        FragmentTransaction transaction = getFragmentManager().beginTransaction();
				        Fragment prevDataDialogFrag = getFragmentManager().findFragmentByTag("countdown_dialog");
				        // Same tag check as in onFinish, so at most one result dialog with this
				        // tag is open.
				        if(prevDataDialogFrag == null)
						{
				        	// connection test succeeded
				        	ConnectionTestResponseDialog testResponseDialog = new ConnectionTestResponseDialog();
				        	Bundle bundle = new Bundle();
							bundle.putInt("TEST_CONNECTION_RESPONSE", ConnectionTestResponseDialog.EVENT_RECEIVED_IN_TIME_LIMIT);
							testResponseDialog.setArguments(bundle);
							testResponseDialog.show(transaction, "countdown_dialog");
						}
					}
					catch(Exception e)
					{
						SWLog.i("CountdownDialog : eventNotify : EVENT_DETAILS_RECEIVED : Exception2->" + e.getMessage());
						m_b_showConnectionResponse = false;
					}
				}
			}
			catch(Exception e)
			{
				try
				{
					SWLog.e("CountdownDialog : eventNotify : EVENT_DETAILS_RECEIVED : Exception->" + e.getMessage());
					m_b_showConnectionResponse = false;
				}
				catch(Exception e1)
				{
					SWLog.e("CountdownDialog : eventNotify : Exception->" + e1.getMessage());
				}
			}
			break;

		default:
			break;
		}
		return 0;
	}
	
	private void registerEventListener()
	{
		try
		{
			//Set notifier for watch events
			watchEventNotifier = NotifierFactory.getInstance().getNotifier(NotifierFactory.WATCH_EVENT_NOTIFIER);
			// Registration happens in every onCreateView; each exit path below unregisters the
			// same eventListener.
			watchEventNotifier.registerListener(eventListener, ListenerPriority.PRIORITY_HIGH);
		}
		catch(Exception e)
		{
			SWLog.i("CountdownDialog : registerEventListener : Exception->" + e.getMessage());
		}
	}
	
	private void unregisterEventListener()
	{
		try
		{
			// Null if registration never ran or getNotifier threw.
			if(watchEventNotifier!= null)
			{
				watchEventNotifier.unRegisterListener(eventListener);
			}
		}
		catch(Exception e)
		{
			SWLog.i("CountdownDialog : unRegisterEventListener : Exception->" + e.getMessage());
		}
	}
	
	@Override
	public void onDestroy()
	{
		try
		{
			SWLog.a("CountdownDialog : onDestroy : set Main.testConnectionAM=false, Main.testConnectionEmergency=false.");
			
			// Both flags are cleared on every destroy, whichever path ended the dialog.
			Main.testConnectionAM = false;
			Main.testConnectionEmergency = false;
			
			// Covers closing by outside touch or back, since those paths reach neither onClick,
			// onFinish nor eventNotify, which unregister otherwise.
			unregisterEventListener();
			super.onDestroy();
		}
		catch(Exception e)
		{
			SWLog.e("CountdownDialog : onDestroy : Exception->" + e.getMessage());
		}
	}
}
