/*
 * Turns upload alarms into delayed, de-duplicated upload jobs for events stored in the local
 * database. onReceive keeps a partial wake lock, skips an event id that is already queued, and
 * puts each new id in a DelayQueue with a delay that grows with the number of ids queued. The
 * sender thread takes each entry once its delay expires and starts an upload thread for it. Each
 * upload thread marks the matching records in or out of sync, and can set a 90-second alarm that
 * re-enters onReceive. The static fields are shared between onReceive and the sender thread, which
 * both lock on the class when deciding whether the sender runs or ends.
 */
package com.cylevel.smartwatch.utilities;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;

import com.cylevel.smartwatch.Main;
import com.cylevel.smartwatch.communication.SWServerManager;
import com.cylevel.smartwatch.core.AlertNReminderBucket;
import com.cylevel.smartwatch.core.SWDatabase;
import com.cylevel.smartwatch.core.SmartWatchEvent;
import com.cylevel.utilities.SWLog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.DelayQueue;
import java.util.concurrent.Delayed;
import java.util.concurrent.TimeUnit;

/**
 * Each alarm broadcast queues an event id for delayed upload. A single sender thread drains the
 * queue and starts one upload thread per event. A partial wake lock is held until the sender
 * thread finds the queue empty and its uploads have finished.
 */
public class EventUploadBroadcastReceiver extends BroadcastReceiver  
{	
	//Static Instance Variables
	private static Thread mSenderThread;
	/**
	 * Number of ids queued since the sender last started; spaces their delays, e.g. 0, 1, 2 give
	 * 4000, 6000 and 8000 ms.
	 */
	private static int elementInQueue = 0;
	/**
	 * take() blocks until the head entry's delay has run out; iteration is used only to test
	 * membership.
	 */
	private static BlockingQueue<DelayObject> queue = new DelayQueue<DelayObject>();
	/**
	 * Kept between broadcasts and set back to null by releaseWakeLock, so the next onReceive looks
	 * it up again.
	 */
	private static PowerManager		m_u_powerManager			= null;
	/**
	 * Non-null while a sender run holds it; a later broadcast finds it set and does not acquire
	 * another.
	 */
	private static PowerManager.WakeLock m_u_wakeLock			= null;
		
	@Override
	public void onReceive(final Context context, final Intent intent)
	{
		try
		{
			// Same lock as the sender thread's closing block, so queueing an id and deciding to
			// end or start a sender cannot interleave.
			synchronized (EventUploadBroadcastReceiver.class) {
			SWLog.a("EventUploadBroadcastReceiver : onReceive : EXTRA_ALARM_COUNT->"+intent.getExtras().getInt(Intent.EXTRA_ALARM_COUNT));
			// Any count other than 1, including 0 when the extra is absent, drops the broadcast;
			// an intent with no extras throws and is logged by the outer catch.
			if(intent.getExtras().getInt(Intent.EXTRA_ALARM_COUNT) != 1)
			{
				SWLog.i("EventUploadBroadcastReceiver : onReceive : EXTRA_ALARM_COUNT->"+intent.getExtras().getInt(Intent.EXTRA_ALARM_COUNT)+"Hence Ignoring the received alarm for " + intent.getExtras().getString("EVENT_ID"));
				return;
			}
			
	      	if (m_u_powerManager == null)
	      	{
	      	    m_u_powerManager = (PowerManager)Main.context.getSystemService(Context.POWER_SERVICE);
	      	}
			if (m_u_wakeLock == null) 
			{
				SWLog.a("EventUploadBroadcastReceiver : onReceive : now acquire wakeLock");
				m_u_wakeLock = m_u_powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "SmartWatchEventUpload");
				// Acquired without a timeout; released when the sender thread finishes
				m_u_wakeLock.acquire();
			} 
			else 
			{
				SWLog.a("EventUploadBroadcastReceiver : onReceive : wakeLock already acquired. m_u_wakeLock.isHeld()->"+m_u_wakeLock.isHeld());
			}
			
			
			Bundle b = intent.getExtras();
        	// A missing extra reads as 0, which is then queued like any other id.
        	final int eventId = b.getInt("EVENT_ID");
        	// Only the first attempt is sent with this flag true; the retry alarm sets it to
        	// false.
        	final boolean retryUpload = b.getBoolean("RETRY_FOR_EVENT_UPLOAD_IF_DB_DOES_NOT_HAVE_THIS_EVENT", false);
        	
            boolean addEventInQueue = true;
            try
            {
            	// A duplicate id is not queued again, but the sender check below still runs.
            	if(!queue.isEmpty())
                {
	        	    Iterator<DelayObject> iterator = queue.iterator();
	        	    
	        	    loop:
	        	    while(iterator.hasNext())
	        	    {
	        	    	DelayObject element = iterator.next();
	        	    	if(eventId == element.eventId)
	        	    	{
	        	    		addEventInQueue = false;
	        	    		break loop;
	        	    	}
	        	    }
                }
            }
            catch (Exception e) 
            {
            	SWLog.e("EventUploadBroadcastReceiver : onReceive : Iterating queue for eventId. Exception->"+e.getMessage());
			}
            
        	
        	if(addEventInQueue)
        	{
	        	SWLog.a("EventUploadBroadcastReceiver : onReceive : Add in queue : eventId->"+eventId);		        	
	        	// Computed before the count is reset below, so after a finished run the count has
	        	// already been set to 0 by the sender.
	        	long delay = 4000 + (2000 * elementInQueue); // Set nextPossibleSync 
	        	DelayObject e = new DelayObject(eventId, retryUpload, delay);
	        	queue.put(e);
        	}
        	else
        	{
        		SWLog.a("EventUploadBroadcastReceiver : onReceive : eventId: "+eventId+" already in Queue.");
        	}
       	
	        // Null only before the first run or after a run has fully finished; the count restarts
	        // there.
	        if(mSenderThread == null){
	        	elementInQueue = 0;		        	
	        	createSenderThread();
	        }
	        else{
	        	SWLog.a("EventUploadBroadcastReceiver : onReceive : mSenderThread not null. There are pending elementInQueue");		        	
	        }
	        
	        // Counted after the put, so only the next id gets the extra 2 s.
	        if(addEventInQueue)
	        	elementInQueue++;	        
	      	
			}
		}
		catch (Exception ex) 
		{
			SWLog.e("EventUploadBroadcastReceiver : onReceive : Exception->"+ex.getMessage());
		}	
	}
	
	
	private void createSenderThread(){
        // start the thread that will make the connection
		mSenderThread = new Thread() {
    		public void run() {
    			try{
    				final ArrayList<Thread> uploadThreads = new ArrayList<Thread>();
    				// isEmpty also counts entries whose delay has not expired, so the loop waits
    				// for them through take().
    				while(!queue.isEmpty())
    				{
	    				// Blocks until the earliest start time has passed.
	    				DelayObject object = queue.take();
	    				if(object != null)
	    				{
	    					
	    					// Each event is uploaded on its own thread, so the sender moves to the
	    					// next entry without waiting for the network call.
	    					Thread eventUploadThread = new Thread(new Runnable() 
	    					{
	    						public void run()
	    						{
	    							try{
		    							SWDatabase swDatabase = Main.getSWDatabase();
		    		        			ContentValues contentValues = new ContentValues();
		    		        			SmartWatchEvent event = null;
		    		        			// A null result means the id is not in the database and
		    		        			// leads to the retry branch; an empty list does nothing.
		    		        			ArrayList<SmartWatchEvent> eventsToSend = swDatabase.search(object.eventId);
		    		        			SWServerManager.RESPONSE_STATUS result;
		    		        			  		        			
		    		        			if(eventsToSend != null){
		    		        				SWLog.i("EventUploadBroadcastReceiver : onReceive : syncThread : SYNC eventsToSend.size()->"+eventsToSend.size());
		    		            			if (eventsToSend.size() > 0)
		    		                    	{
		    		                                	// Records are uploaded from the last index down to
		    		                                	// the first.
		    		                                	for (int sc=eventsToSend.size()-1; sc >= 0;sc--) 
		    		                                	{
		    		                                		event = eventsToSend.get(sc);
		    		    		                            SWLog.d("EventUploadBroadcastReceiver : onReceive : now try to upload eventType->"+event.getEventType()+", eventId->"+event.getEventID());
		    		    		    		                result = SWServerManager.getInstance().uploadEventToServer(event);
		    		    		                            		                            
		    		                            	            if(result == com.cylevel.smartwatch.communication.SWServerManager.RESPONSE_STATUS.SUCCESS){
		    		                                        		SWLog.i("EventUploadBroadcastReceiver : onReceive : syncThread : SYNC SUCCESS : "+sc);	
		    		    		    		                    
		    		    		                            		// The same ContentValues is reused for every record;
		    		    		                            		// each put overwrites SYNC_STATUS before the update.
		    		    		                            		contentValues.put("SYNC_STATUS", SWDatabase.SyncStatus.IN_SYNC.ordinal());
		    		    		                            	
		    		    		                            		SWLog.a("EventUploadBroadcastReceiver : onReceive : syncThread : SYNC SUCCESS : updateEvent EventType->"+event.getEventType());
		    		    		                            		swDatabase.updateEvent(contentValues, event.getEventID());
		    		                            	            }
		    		                            	            else
		    		                            	            {
		    		                            	            	contentValues.put("SYNC_STATUS", SWDatabase.SyncStatus.OUT_OF_SYNC.ordinal());		    		                            	            	
		    		                            	            	swDatabase.updateEvent(contentValues, event.getEventID());
		    		                            	            	
		    		    		                            		//UI Handling for Out_of_Sync showing in events screen
		    		    		                            		AlertNReminderBucket alertNReminderBucket  = AlertNReminderBucket.getInstance();
		    		    		                            		// Adds or updates a SYNC entry, with -1 and the
		    		    		                            		// current time, for the events screen.
		    		    		                            		alertNReminderBucket.addOrUpdateAlertNReminderInList(AlertNReminderBucket.AlertNReminderType.SYNC,-1,Calendar.getInstance().getTime());
		    		    		                            	
		    		                            	        		SWLog.a("EventUploadBroadcastReceiver : onReceive : syncThread : SYNC FAILED : "+sc);
		    		                            	            }
		    		    		                                        
		    		                                	} // for loop ends
		    		    		            		} 
		    		        			}else{
		    		        				// Since the retry intent carries false, each original
		    		        				// alarm gets at most one 90-second retry.
		    		        				if(object.retryUpload){
		    		        				
			    		        				//Event is not available. Add a timer to upload event after 90 sec.
			    	        					long when = SystemClock.elapsedRealtime() + 90 * 1000;
			    	        					SWLog.e("EventUploadBroadcastReceiver : onReceive : syncThread : eventId " + object.eventId + " is not yet available in DB. retry uploading after 90 sec.");						
			    	        					Intent eventUploadIntent = new Intent(Main.context, EventUploadBroadcastReceiver.class);
			    	        					eventUploadIntent.putExtra("EVENT_ID", object.eventId);
			    	        					eventUploadIntent.putExtra("RETRY_FOR_EVENT_UPLOAD_IF_DB_DOES_NOT_HAVE_THIS_EVENT", false);
			    	        					
			    	        					// Create a PendingIntent to be triggered when the alarm goes off
			    	        					int requestCode = (int) System.currentTimeMillis();
			    	        					// Request codes taken from the current time in
			    	        					// milliseconds keep successive retry PendingIntents
			    	        					// from matching and replacing one another.
			    	        					PendingIntent eventUploadPendingIntent = PendingIntent.getBroadcast(Main.context,requestCode, eventUploadIntent,
			    	        							0);

			    	        					AlarmManager eventUploadAlarmManager = (AlarmManager) Main.context.getSystemService(Context.ALARM_SERVICE);
			    	        					// Elapsed-realtime wake-up alarm; its delivery goes
			    	        					// back through onReceive and its alarm-count check.
			    	        					eventUploadAlarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,when,eventUploadPendingIntent);
		    		        				}else{
		    		        					SWLog.e("EventUploadBroadcastReceiver : onReceive : syncThread : eventId " + object.eventId + " is not yet available in DB. retryUpload is false. Hence do nothing.");
		    		        				}
		    		        			}
	    							}
	    							catch (Exception ex) 
	    							{
	    								SWLog.e("EventUploadBroadcastReceiver : createSenderThread : inner Thread : Exception->"+ex.getMessage());
	    							}
	    							
	    							
	    						}
	    					});
	    					eventUploadThread.setPriority(Thread.MAX_PRIORITY);
	    					eventUploadThread.start();
	    					uploadThreads.add(eventUploadThread);
	    				}
	    				
	    				try 
	    				{
	    					// One-second pause after each take, even when the next entry is
	    					// already due.
	    					Thread.sleep(1000);// waiting 1 sec before polling the queue.
	    				} 
	    				catch (InterruptedException e) {
	    					SWLog.e("EventUploadBroadcastReceiver : createSenderThread : Thread.sleep : Exception->"+e.getMessage());
	    					
	    				} 
    				}
    					// Waits for the started uploads before the wake lock is released.
    					for (Thread uploadThread : uploadThreads)
    					{
    						try
    						{
    							// The wake lock is released only after every upload thread has
    							// ended.
    							uploadThread.join();
    						}
    						catch (InterruptedException e) {
    							SWLog.e("EventUploadBroadcastReceiver : createSenderThread : join : Exception->"+e.getMessage());
    						}
    					}
    					// An onReceive that queued an id during the uploads saw a non-null sender
    					// and started none, so this check must run under the same lock.
    					synchronized (EventUploadBroadcastReceiver.class)
    					{
    					// An event queued meanwhile is drained by a new sender thread.
    					if(!queue.isEmpty())
    					{
    						// The new thread replaces the static reference and keeps the wake lock
    						// held; the count is not reset.
    						createSenderThread();
    						return;
    					}
    					SWLog.a("EventUploadBroadcastReceiver : createSenderThread : now RETURN from thread.");
	    				// Release, count reset and nulling the thread all happen under the lock,
	    				// so the next broadcast starts a fresh run.
	    				releaseWakeLock();
	    				elementInQueue = 0;
	    				mSenderThread = null;
	    				return;
    					}
    			}
    			catch (Exception ex) 
    			{
    				SWLog.e("EventUploadBroadcastReceiver : createSenderThread : Exception->"+ex.getMessage());
    			}	    				
    		}    		   		
        };
        
        mSenderThread.start();
	}
	
	/**
	 * Releases only if held, then drops both references, so the next onReceive builds and acquires
	 * a new lock.
	 */
	public static void releaseWakeLock() 
	{
		SWLog.i("EventUploadBroadcastReceiver : releaseWakeLock : m_u_wakeLock->"+m_u_wakeLock);
	    if (m_u_wakeLock != null) 
	    {
	    	try
	    	{
		        if (m_u_wakeLock.isHeld()) 
		        {
		            SWLog.a("EventUploadBroadcastReceiver : releaseWakeLock : release WakeLock.");
		            m_u_wakeLock.release();
		        }
		        else
		        {
		        	SWLog.a("EventUploadBroadcastReceiver : releaseWakeLock : m_u_wakeLock.isHeld()->"+m_u_wakeLock.isHeld());
		        }
		        
	    		// Cleared even when the lock was not held, so a stale lock object is not reused.
	    		m_u_wakeLock = null;
	    	}
	    	catch (Exception ex) 
	    	{
	    		SWLog.e("EventUploadBroadcastReceiver : releaseWakeLock : Exception->"+ex.getMessage());
			}
	    }
	    
	    m_u_powerManager = null;
	}
	
	/**
	 * Queue entry that holds an event id, its retry flag and an absolute wall-clock start time.
	 */
	static class DelayObject implements Delayed {
		private int eventId = 0;
         private long startTime = 0;
         private boolean retryUpload = false;

         public DelayObject(int eventId, boolean retryUpload, long milsecDelay) {
        	 this.eventId = eventId;
        	 this.retryUpload = retryUpload;
        	 // The delay is fixed at construction from the current time, e.g. a 4000 ms delay
        	 // means due 4 s after this call.
        	 this.startTime = System.currentTimeMillis() + milsecDelay;
         }

         @Override
         public long getDelay(TimeUnit unit) 
         {
            // Goes to zero or below once the start time passes, which makes the entry available to
            // take().
            long diff = startTime - System.currentTimeMillis();
        	return unit.convert(diff, TimeUnit.MILLISECONDS);
         }

         @Override
         public int compareTo(Delayed o) 
         {
        	 try
        	 {
	        	  // Orders entries by start time so the earliest one is at the head; a failed cast
	        	  // is logged and gives 0.
	        	  if (startTime < ((DelayObject)o).startTime) 
	              {
	                   return -1;
	              }
	              if (startTime > ((DelayObject)o).startTime) 
	              {
	                   return 1;
	              }
        	 }
        	 catch (Exception ex) 
        	 {
        		 SWLog.e("EventUploadBroadcastReceiver : DelayObject : compareTo : Exception->"+ex.getMessage());
        	 }
        	 
             // Equal start times compare as 0, leaving their order to the queue.
             return 0;
         }
	}
}
