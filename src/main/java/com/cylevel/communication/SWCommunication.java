/*
 * Manages the phone side of a Pebble link for one watch app: it launches the app, tracks whether
 * the watch counts as connected, sends queued commands and passes incoming byte payloads on. init
 * registers connect, disconnect, data, ack and nack receivers and starts a looper thread for
 * MessageManager. Each app launch arms a 10-second timer; a handshake response from the watch
 * cancels it, and if it expires the watch is marked connected anyway. send queues commands that a
 * sender thread drains, appending a CRC to each packet, while the volatile watchConnected flag
 * gates sending and a partial wake lock with a 40-second fallback release keeps the CPU awake
 * around reconnects.
 */
package com.cylevel.communication;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;

import com.getpebble.android.kit.PebbleKit;
import com.getpebble.android.kit.util.PebbleDictionary;
import com.cylevel.commands.CommandCodes;
import com.cylevel.commands.SWCommand;
import com.cylevel.core.Core;
import com.cylevel.core.SWConnectionStatus;
import com.cylevel.notification.EventTypes;
import com.cylevel.notification.NotifierFactory;
import com.cylevel.utilities.SWLog;

import java.io.ByteArrayOutputStream;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class SWCommunication
{
	/**
	 * Single shared instance, created lazily by getInstance on its first call.
	 */
	private static SWCommunication mSwCommunication;

	/**
	 * Identifies the watch app: it is used to launch it, to address outgoing dictionaries and to
	 * filter the data, ack and nack receivers so only this app's traffic arrives here.
	 */
	private static final UUID PEBBLE_APP_UUID = UUID.fromString("efd2a1d1-67eb-44c4-910c-b3ed733eba65");
	/**
	 * Written from broadcast receivers, the handshake timer thread, the main-thread data handler
	 * and the sender thread, and read by send; volatile makes each write visible to the other
	 * threads without locking.
	 */
	private volatile boolean watchConnected = false;

	/**
	 * Bounded to 10 pending commands with fair ordering, so waiting threads are served first come,
	 * first served.
	 */
	private ArrayBlockingQueue<SWCommand> mCommands;
	private PebbleKit.PebbleAckReceiver ackReceiver;
    private PebbleKit.PebbleNackReceiver nackReceiver;
    private PebbleKit.PebbleDataReceiver dataReceiver;
    private Thread mSenderThread;

    /**
     * Points at the timer armed by the latest getWakeLock; the timer task compares against it so
     * an older timer cannot release a newer lock.
     */
    private Timer m_t_releaseWakeLockTimer = null;
    /**
     * Non-null while a launch is waiting for its handshake; handlePingResponseNotReceived reads
     * that as a handshake in progress.
     */
    private Timer m_t_startHandshakeOnWatchAppLaunchTimer = null;
    /**
     * Runs on its own looper thread started in init; the ack and nack receivers post work to it.
     */
    private final MessageManager messageManager = new MessageManager();

    private PowerManager mPowerManager = null;
	private PowerManager.WakeLock mWakeLock = null;

	private SWCommunication()
	{
		SWLog.i("SWCommunication : Constructor : initializing.....");
	}

	/**
	 * Not synchronized, so the instance is expected to be first obtained from a single thread.
	 */
	public static SWCommunication getInstance()
	{
		if (mSwCommunication == null)
			mSwCommunication = new SWCommunication();
		return mSwCommunication;
	}

	/**
	 * Order matters here: the wake lock is taken before the launch, and the MessageManager thread
	 * is started before the ack and nack receivers that post to its handler are registered in
	 * startDataReceiver.
	 */
	public void init()
    {
        try
        {
            // Created here and lazily again in send, so sending still works if init was skipped.
            mCommands =  new ArrayBlockingQueue<SWCommand>(10, true);
            SWLog.a("SWCommunication : init : initializing.....");
            
            //Used for taking wakelock
            mPowerManager = (PowerManager) Core.context.getSystemService(Context.POWER_SERVICE);
            getWakeLock();
            
            //Set the connection receiver
            startConnectionReceiver();
            
            //Set the disconnection receiver
            startDisconnectionReceiver();
            // Launches the app and arms the handshake timer even if no watch is connected yet; the
            // connection receiver launches it again when a watch connects.
            launchPebbleAppOnWatch();
            // The handler inside MessageManager only exists once this thread has run
            // Looper.prepare, so ack or nack posts that arrive earlier find it null and are logged
            // by their catch blocks.
            new Thread(messageManager).start();   //Simple Message Manager
            // Creates a Handler bound to the calling thread's looper, so init must run on a looper
            // thread such as the main thread; otherwise the Handler constructor throws, the catch
            // logs it and no data, ack or nack receivers are registered.
            startDataReceiver();
        }
        catch(Exception e)
        {
            SWLog.e("SWCommunication : init : Exception ->" + e.toString());
        }
    }
	
	/** 
    * Launches the app on the Pebble and starts the handshake timer.
    * 
    * @return true if the launch request was sent
    */
    public boolean launchPebbleAppOnWatch()
    {
        // Returns true as soon as startAppOnPebble returns without throwing, which says nothing
        // about whether the watch actually opened the app.
        boolean retVal = false;
        try
        {
        	SWLog.a("SWCommunication : launchPebbleAppOnWatch : PebbleKit.isWatchConnected()->"
        	        + PebbleKit.isWatchConnected(Core.context));
        	try
        	{
        	    //Launch the app on Pebble
        	    PebbleKit.startAppOnPebble(Core.context, PEBBLE_APP_UUID);
        	    retVal = true;
        	    
        	    //Now start the timer for handshake.
                if(m_t_startHandshakeOnWatchAppLaunchTimer != null)
                {
                    // Cancelling the earlier timer keeps a single handshake deadline pending: a
                    // second launch within 10 seconds restarts the countdown instead of adding a
                    // second timer task.
                    m_t_startHandshakeOnWatchAppLaunchTimer.cancel();
                }
                m_t_startHandshakeOnWatchAppLaunchTimer = new Timer();
                // 10000 ms after the launch the task runs on this Timer's own thread, unless a
                // handshake response cancels the timer first.
                m_t_startHandshakeOnWatchAppLaunchTimer.schedule(new TimerTask()
                {
                    public void run()
                    {
                        onStartHandshakeOnWatchAppLaunchTimerTask();
                    }
                }, 10000);
        	}
        	catch(Exception para)
        	{
        		SWLog.e("SWCommunication : launchPebbleAppOnWatch : Exception while startAppOnPebble->" + para.toString());
        		//Higher level classes won't know about this exception. Hence don't throw() it
        	}
        }
        catch(Exception e)
        {
            SWLog.e("SWCommunication : launchPebbleAppOnWatch : Exception ->" + e.toString());
            //Higher level classes won't know about this exception. Hence don't throw() it
        }
        return retVal;
    }

    /**
     * Called when a ping goes unanswered; a non-null handshake timer means a launch is already
     * waiting for its handshake, so relaunching is skipped.
     */
    public boolean handlePingResponseNotReceived()
    {
        boolean retVal = false;
        try
        {
        	//If no handshake is in progress then relaunch the app on the pebble again
            if(m_t_startHandshakeOnWatchAppLaunchTimer == null)
            {
                SWLog.a("SWCommunication : handlePingResponseNotReceived : m_t_startHandshakeOnWatchAppLaunchTimer is null. Launch pebble app.");
                // The flag is cleared before relaunching so send drops commands until the
                // handshake or its timeout sets it again.
                watchConnected = false;
                Core.getInstance().notifyConnectionStatusChanged(SWConnectionStatus.NOT_CONNECTED);
                launchPebbleAppOnWatch();
            }
            else
            {
                SWLog.a("SWCommunication : handlePingResponseNotReceived : m_t_startHandshakeOnWatchAppLaunchTimer is not null. It means app is already " + 
                "trying to make handshake. Hence return");
            }
        }
        catch(Exception e)
        {
            SWLog.e("SWCommunication : handlePingResponseNotReceived : Exception ->" + e.toString());
        }
        return retVal;
    }

	//This happens when Pebble gets connected with phone after getting disconnected(Blue tooth on on phone).
	public void startConnectionReceiver()
	{
		try
		{
			SWLog.i("SWCommunication : registerPebbleConnectedReceiver start");
	        // The receiver object is passed in and not kept in a field, so this class holds no
	        // reference to it, and each call to this method registers another receiver.
	        PebbleKit.registerPebbleConnectedReceiver(Core.context, new BroadcastReceiver()
	            {
	            @Override
	            public void onReceive(final Context context, final Intent intent) 
	            {
	                try
	                {
	                    //Acquire Wake Lock to Activate CPU
	                    getWakeLock(); 
	                    // A broadcast without extras throws here; the catch logs it and the
	                    // relaunch is skipped, though the wake lock taken just before stays held
	                    // until its 40-second timer or the next getWakeLock releases it.
	                    String watchMacAddress = intent.getExtras().getString("address");
	                    SWLog.a("SWCommunication : registerPebbleConnectedReceiver : onReceive : Pebble " + watchMacAddress + " is connected.");
	                    
	                    //Launch pebble app on the watch
	                    launchPebbleAppOnWatch();	                    
	                }
	                catch(Exception e)
	                {
	                    SWLog.e("SWCommunication : registerPebbleConnectedReceiver : onReceive : exception ->" + e.toString());
	                }
	            }
	            });
		}
		catch(Exception e)
		{
			SWLog.e("SWCommunication : registerPebbleConnectedReceiver : onReceive : exception ->" + e.toString());
		}
	}

	//What happens when Pebble gets disconnected(Blue tooth off on phone).
	public void startDisconnectionReceiver()
	{
		try
		{
		    // Only clears the flag and notifies Core; the launch and handshake are left to the
		    // connection receiver when the watch returns.
		    PebbleKit.registerPebbleDisconnectedReceiver(Core.context, new BroadcastReceiver()
	            {
	            @Override
	            public void onReceive(final Context context, final Intent intent) 
	            {
	                try
	                {
	                    String watchMacAddress = intent.getExtras().getString("address");
	                    SWLog.a("SWCommunication : registerPebbleDisconnectedReceiver : onReceive : Pebble " + watchMacAddress + " is disconnected.");	                    
	                    //Set watch connection status as false
	                    watchConnected = false; 	                    
	                    //Notify other modules
	                    Core.getInstance().notifyConnectionStatusChanged(SWConnectionStatus.NOT_CONNECTED);
	                }
	                catch(Exception e)
	                {
	                    SWLog.e("SWCommunication : registerPebbleDisconnectedReceiver : onReceive : exception ->" + e.toString());
	                }
	            }
	            });
		}
		catch(Exception e)
		{
			SWLog.e("SWCommunication : startDisconnectionReceiver : exception ->" + e.toString());
		}

	}

	/** 
    * This function is not mandatory. But given as extra check to catch the events. 
    */
	private void onStartHandshakeOnWatchAppLaunchTimerTask()
	{
	    // Runs only when no handshake response arrived within 10 seconds, because that response
	    // cancels the timer first; the watch is then treated as connected anyway.
	    try
	    {
	        //This timer is aborted when watch responds for hand shake.
	        if(m_t_startHandshakeOnWatchAppLaunchTimer != null)
	        {
	            // Cancelling from inside its own task ends the Timer's background thread after
	            // this run, and clearing the field tells handlePingResponseNotReceived that no
	            // handshake is pending.
	            m_t_startHandshakeOnWatchAppLaunchTimer.cancel();
	            m_t_startHandshakeOnWatchAppLaunchTimer = null;
	        }

            //Notify the UI that watch is connected now.
	        SWLog.a("SWCommunication : onStartHandshakeOnWatchAppLaunchTimerTask : Hence notify EVENT_SOCKET_CONNECTED");
            watchConnected = true;
            NotifierFactory.getInstance().getNotifier(NotifierFactory.BT_COMMUNICATION_NOTIFIER).eventNotify(EventTypes.EVENT_SOCKET_CONNECTED, null);
	    }
	    catch(Exception e)
	    {
	        SWLog.e("SWCommunication : onStartHandshakeOnWatchAppLaunchTimerTask : exception ->" + e.toString());
	    }
	}
	
	private void startDataReceiver()
	{
	    try
	    {
	        SWLog.a("SWCommunication : startDataReceiver");
	        // Bound to the looper of the thread that calls startDataReceiver, so every received
	        // payload is handled on that thread, in arrival order.
	        final Handler handler = new Handler();

	        dataReceiver = new PebbleKit.PebbleDataReceiver(PEBBLE_APP_UUID)
	            {
	            @Override
	            public void receiveData(final Context context, final int transactionId, final PebbleDictionary data)
	            {
	                try
	                {
	                    // receiveData only posts; the ack, the handshake check and the
	                    // notification all run later on the handler's thread.
	                    handler.post(new Runnable()
	                        {
	                        @Override
	                        public void run() 
	                        {
	                            try
	                            {
	                                SWLog.i("SWCommunication : receiveData");
	                                /* When we receive a message from pebble, acknowledge it */
	                                PebbleKit.sendAckToPebble(context, transactionId);

	                                // An empty dictionary is logged and not acknowledged further
	                                // or forwarded; the ack above is already sent.
	                                if(data.iterator().hasNext() == false)
	                                {
	                                    SWLog.a("SWCommunication : receiveData : data.iterator().hasNext() is false");
	                                }
	                                else
	                                {
	                                    // Key 2 carries the watch's byte payload, while outgoing
	                                    // commands use key 1; dictionaries without key 2 are
	                                    // acknowledged but otherwise ignored.
	                                    if(data.contains(2))
	                                    {
	                                        //Get bytes received from data
	                                        byte[] dataBytes = data.getBytes(2);                              
	                                        // A payload shorter than 3 bytes makes the index-2
	                                        // check below throw; the catch at the end logs it and
	                                        // the payload is not forwarded.
	                                        SWLog.a("SWCommunication : receiveData with key=>2. dataBytes.length->" + dataBytes.length);                               
	                                       
	                                        // commandID Byte Index=>2, 96 is the hand shake command
	                                        if(dataBytes[2] == CommandCodes.HAND_SHAKING_RESPONSE)
	                                        {
	                                            SWLog.a("SWCommunication : receiveData : received HAND_SHAKING command.");
	                                            // A handshake response marks the watch connected at
	                                            // once and cancels the 10-second timer, so the
	                                            // timeout task never runs for this launch.
	                                            watchConnected  = true;
	                                            if(m_t_startHandshakeOnWatchAppLaunchTimer != null)
	                                            {
	                                                m_t_startHandshakeOnWatchAppLaunchTimer.cancel();
	                                                m_t_startHandshakeOnWatchAppLaunchTimer = null;
	                                            }
	                                        }

	                                        //This is async call. Hence need not to get response here. Later callback will be called.
	                                        NotifierFactory.getInstance().getNotifier(NotifierFactory.SW_MESSAGE_EVENT_NOTIFIER).eventNotify(EventTypes.EVENT_INCOMING_SW_MESSAGE, dataBytes);
	                                    }
	                                }
	                            }
	                            catch (Exception e) 
	                            {
	                                SWLog.e("SWCommunication : receiveData : run : Exception->" + e.getMessage());
	                            }
	                        }
	                        });
	                }
	                catch(Exception e)
	                {
	                    SWLog.e("SWCommunication : receiveData : Exception->" + e.getMessage());
	                }
	            }
	        };
	        // Registered with the application context; the ack and nack receivers below are
	        // registered the same way and also filtered by the app UUID.
	        PebbleKit.registerReceivedDataHandler(Core.context, dataReceiver);
	        ackReceiver =   new PebbleKit.PebbleAckReceiver(PEBBLE_APP_UUID)
	            {
	            @Override
	            public void receiveAck(Context context, int transactionId)
	            {
	                try
	                {
	                    SWLog.a("SWCommunication : startDataReceiver : receiveAck");
	                    // Posts to the MessageManager looper thread; if that thread has not yet
	                    // created its handler, the call throws and is logged here.
	                    messageManager.notifyAckReceivedAsync();
	                }
	                catch(Exception e)
	                {
	                    SWLog.e("SWCommunication : startDataReceiver : receiveAck : Exception->" + e.getMessage());
	                }
	            }
	        };
	        PebbleKit.registerReceivedAckHandler(Core.context, ackReceiver);
	        nackReceiver = new PebbleKit.PebbleNackReceiver(PEBBLE_APP_UUID)
	            {
	            @Override
	            public void receiveNack(Context context, int transactionId)
	            {
	                try
	                {
	                    SWLog.a("SWCommunication : startDataReceiver : receiveNack");
	                    // A nack clears the pending flag without removing the head of the queue,
	                    // so the same message stays first in line.
	                    messageManager.notifyNackReceivedAsync();
	                }
	                catch(Exception e)
	                {
	                    SWLog.e("SWCommunication : startDataReceiver : receiveNack : Exception->" + e.getMessage());
	                }
	            }
	        };
	        PebbleKit.registerReceivedNackHandler(Core.context, nackReceiver);
	    }
	    catch(Exception e)
	    {
	        SWLog.e("SWCommunication : startDataReceiver : Exception->" + e.getMessage());
	    }
	}

    /**
     * Sends a dictionary holding an empty string under key 1, the same key that carries command
     * packets, with no queueing, CRC or connection check.
     */
    public void sendSampleRequest()
    {
        try
        {
            PebbleDictionary dic = new PebbleDictionary();
            dic.addString(1, "");
            PebbleKit.sendDataToPebble(Core.context, PEBBLE_APP_UUID, dic);
            SWLog.a("SWCommunication : sendSampleRequest Pebble with key 1.");
        }
        catch(Exception e)
        {
            SWLog.e("SWCommunication : sendGetVersionCommand : exception ->" + e.toString());
        }
    }

	/**
	 * Queues a command for the sender thread; null commands and commands sent while the watch is
	 * not connected are logged and dropped, not kept for later.
	 */
	public void send(SWCommand command)
	{
	    try
	    {
	        SWLog.a("SWCommunication : send : command ->" + command);

	        if(command == null)
	        {
	            SWLog.e("SWCommunication : send : command is null. Return.");
	            return;
	        }
	        
	        if(watchConnected == false)
	        {
	            SWLog.e("SWCommunication : send : watchConnected is false. Return.");
	            return;
	        }
	        
	        //If this command is being added for the first time.
	        if(mCommands == null)
	        {
	            SWLog.a("SWCommunication : send : mCommands is null. Hence initialize mCommands.");
	            mCommands = new ArrayBlockingQueue<SWCommand>(10, true);
	        }
	        
	        // add throws once 10 commands are queued; the catch below logs it and the command is
	        // lost, while the commands already queued are still sent.
	        mCommands.add(command);
	        
	        // Checked under the same lock that the sender thread holds when it clears
	        // mSenderThread, so a command added just as the thread finishes is either seen by its
	        // loop or makes it start a new thread.
	        synchronized(this)
	        {
	            if(mSenderThread == null) 
	            {
	                createSenderThread();
	            }
	        }
	    }
	    catch(Exception e)
	    {
	        SWLog.e("SWCommunication : send : exception ->" + e.toString());
	    }
	}

	/**
	 * Callers must hold the lock on this instance, as both send and the finishing sender thread
	 * do, so that at most one sender thread exists at a time.
	 */
	private void createSenderThread()
	{
	    //Send the first command from list to watch	    
	    mSenderThread = new Thread()
	    {
	        @Override
            public void run()
	        {
	            //Keep on processing commands until the list becomes empty
	            while(mCommands.isEmpty() == false)
	            {
	                // Size is read only for the log; another thread may add commands between this
	                // read and take.
	                int size = mCommands.size();
	                SWLog.a("SWCommunication : createSenderThread : run : mCommand.size ->" + size);	    	               
	                try
	                {
	                    // Take the next command. Wait if the queue is empty.
	                    SWCommand command = null;
	                    try
	                    {
	                        // The loop only enters when the queue is non-empty and this thread is
	                        // the only consumer, so take normally returns without blocking.
	                        command = mCommands.take();
	                    }
	                    catch(InterruptedException e)
	                    {
	                        SWLog.e("SWCommunication : createSenderThread : run : mCommands.take() : Exception ->" + e.getMessage());
	                    }
	                    
	                    // An interrupted take leaves command null and the loop checks the queue
	                    // again.
	                    if(command != null)
	                    {
	                        //To send CRC to watch
	                        byte[] bytesToSend;
	                        // The packet is assembled as the command bytes followed by the CRC the
	                        // command computes over those same bytes; e.g. a 6-byte packet with a
	                        // 2-byte CRC goes out as 8 bytes.
	                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
	                        bytesToSend = command.createPacket();
	                        baos.write(bytesToSend); // Write the commands buffer
	                        
	                        for(int i = 0; i < bytesToSend.length; i++)
	                            SWLog.a("bytesToSend[" + i + "]->" + bytesToSend[i]);
	                        baos.write(command.getCRC(bytesToSend)); //Write CRC bytes
	    	                
	    	                //To send data
	                        PebbleDictionary out = new PebbleDictionary();
	    	                // Outgoing packets travel under key 1 to the watch app identified by
	    	                // the UUID.
	    	                out.addBytes(1, baos.toByteArray());
	    	                SWLog.a("SWCommunication : createSenderThread : run : sendDataToPebble with key 1" 
                                    + "\n------------------------------------");
	    	                
	    	                //Send the message to pebble watch
	    	                PebbleKit.sendDataToPebble(Core.context, PEBBLE_APP_UUID, out);
	                    }
	                }
		            catch(Exception e)
		            {
		                SWLog.e("SWCommunication : createSenderThread : run : Exception in sending->" + e.getMessage());
	                    // After a failure send rejects new commands, but commands already queued
	                    // are still taken and sent by this loop.
	                    watchConnected  = false;    //set watchConnected as false so that no more commands are processed.
		            }
	            }
	            
	            //Once all commands are processed, then set mSenderThread as null, 
	            //so that it is ready for processing more commands whenever these are present.
	            synchronized(SWCommunication.this)
	            {
	                // Clearing the field under the lock lets the next send start a fresh thread,
	                // and the emptiness recheck covers a command queued after the loop's last
	                // check but before this block.
	                mSenderThread = null;
	                if(mCommands.isEmpty() == false)
	                {
	                    // Starts the replacement from inside the finishing thread while it still
	                    // holds the lock.
	                    createSenderThread();
	                }
	            }
	        }
	    };
	    mSenderThread.start();
	}

	/**
	 * Only clears the connected flag and notifies Core; the Bluetooth link and the watch app are
	 * not touched. Returns true only when the watch was connected before the call.
	 */
	public boolean disconnect()
	{
	    boolean disconnected  = false;
	    try
	    {
	        if(watchConnected == true)
	        {
	            SWLog.a("SWCommunication : disconnect : watchConnected is true. Hence disconnect it.");
	            watchConnected = false;
	            Core.getInstance().notifyConnectionStatusChanged(SWConnectionStatus.NOT_CONNECTED);
	            disconnected = true;
	        }
	        else
	        {
	            SWLog.a("SWCommunication : disconnect : watchConnected is false. Return");
	        }
	    }
	    catch(Exception e)
	    {
	        SWLog.e("SWCommunication : disconnect : Exception ->" + e.getMessage());
	    }
	    return disconnected;
	}

	/** 
	    * This function is used to get wake lock 
	    */
    public synchronized void getWakeLock()
    {
        // Any held lock and its timer are released first, so each call replaces the lock instead
        // of stacking acquisitions; the new lock is released by releaseWakeLock or 40 seconds
        // later, whichever comes first.
        try
        {
            if(mPowerManager == null)
            {
                mPowerManager = (PowerManager) Core.context.getSystemService(Context.POWER_SERVICE);
            }
            releaseWakeLock();

            SWLog.a("SWCommunication : getWakeLock : acquire WakeLock");
            // A partial wake lock keeps the CPU running while the screen may turn off.
            mWakeLock = mPowerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "SmartWatchBTLib");

            mWakeLock.acquire();
            //set timer to release wakelock so that if anything goes wrong, it is still released in some time.
            final Timer releaseTimer = new Timer();
            // The local copy lets the timer task recognise whether it still belongs to the current
            // acquisition.
            m_t_releaseWakeLockTimer = releaseTimer;
            m_t_releaseWakeLockTimer.schedule(new TimerTask()
                    {
                public void run()
                {
                    synchronized(SWCommunication.this)
                    {
                        // releaseWakeLock cancels an older timer, but a task already running could
                        // be waiting for this lock; the identity check keeps it from releasing a
                        // lock taken after it was scheduled.
                        if(m_t_releaseWakeLockTimer == releaseTimer)
                        {
                            releaseWakeLock();
                        }
                    }
                }
            }, 40000L);
        }
        catch (Exception e)
        {
            SWLog.e("SWCommunication : getWakeLock : Exception in Getting Wake lock->" + e.getMessage());
        }
        catch(Throwable t)
        {
            SWLog.e("SWCommunication : getWakeLock : Throwable in Getting Wake lock->" + t.getMessage());
        }
    }//getWakeLock

    /** 
    * This function is used to check whether wakelock is currently held or not 
    * @return boolean 
    */
    public synchronized boolean isWakeLockHeld()
    {
        // False when no lock has been created or it was released and cleared.
        boolean isHeld = false;
        try
        {
            if(mWakeLock != null)
            {
                isHeld = mWakeLock.isHeld();
            }
        }
        catch (Exception e)
        {
            SWLog.e("SWCommunication : isWakeLockHeld : Exception->" + e.getMessage());
        }
        return isHeld;
    }

	/** 
	* This function is used to release wake lock 
	*/
	public synchronized void releaseWakeLock()
	{
	    try
	    {
            SWLog.a("SWCommunication : releaseWakeLock : mWakeLock->" + mWakeLock);
	        
	        try
	        {
	            // The fallback timer is cancelled first so it cannot fire after an explicit
	            // release.
	            if(m_t_releaseWakeLockTimer != null)
	            {
	                m_t_releaseWakeLockTimer.cancel();
	                m_t_releaseWakeLockTimer  = null;
	            }
	        }
	        catch(Exception e)
	        {
	            SWLog.e("SWCommunication : releaseWakeLock : Exception while cancelling m_t_releaseWakeLockTimer->" + e.getMessage());
	        }
	        
	        if (mWakeLock != null)
	        {
	            try 
	            {
	                // Releasing an unheld lock throws, hence the check; a lock that is not held
	                // stays referenced in mWakeLock.
	                if(mWakeLock.isHeld())
	                {
	                    SWLog.a("SWCommunication : releaseWakeLock : release Wakelock now.");
	                    mWakeLock.release();    
	                    mWakeLock = null;
	                }
	                else
	                {
	                    SWLog.a("SWCommunication : releaseWakeLock : mWakeLock.isHeld()->" + mWakeLock.isHeld());
	                }
	            }
	            catch(Exception e)
	            {
	                SWLog.e("SWCommunication : releaseWakeLock : Exception in releasing Wake lock->" + e.getMessage());
	            }
	        }
	    }
	    catch(Exception e)
	    {
	        SWLog.e("SWCommunication : releaseWakeLock : Exception->" + e.getMessage());
	    }
	}

	/**
     * 
     * Simple Message Manager
     * 
     */
    public class MessageManager implements Runnable
    {
        /**
         * Created on the MessageManager thread inside run, so it stays null until that thread
         * reaches Looper.prepare.
         */
        public Handler messageHandler;  
        /**
         * Unbounded, so offer only fails on null input, which throws and is logged.
         */
        private final BlockingQueue<PebbleDictionary> messageQueue = new LinkedBlockingQueue<PebbleDictionary>();
        /**
         * Marks that a message is in flight; set by consumeAsync and cleared on each ack or nack.
         */
        private Boolean isMessagePending = false;
       
        @Override
        public void run()
        {
            // Gives this thread its own looper, so every runnable posted to messageHandler runs
            // serially here.
            Looper.prepare();
            messageHandler = new Handler()
            {
                @Override
                public void handleMessage(Message msg)
                {
                    try
                    {
                        SWLog.a("SWCommunication : handleMessage : Please post() your blocking runnables to Mr Manager : don't use sendMessage()");
                    }
                    catch(Exception e)
                    {
                        SWLog.e("SWCommunication : handleMessage : Exception->" + e.getMessage());
                    }
                }                
            };
            // Blocks for the life of the thread, dispatching posted runnables until the looper is
            // quit.
            Looper.loop();
        }

        /**
         * On the looper thread, marks a message as in flight when none is pending and the queue is
         * not empty; with an empty queue or a pending message it changes nothing.
         */
        private void consumeAsync()
        {
            messageHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        SWLog.a("SWCommunication : consumeAsync");
                        synchronized (isMessagePending)
                        {
                            if (isMessagePending == false)
                            {
                                synchronized (messageQueue)
                                {
                                    if(messageQueue.size() == 0)
                                        return;
                                }
                                isMessagePending = true;
                            }
                        }
                    }
                    catch(Exception e)
                    {
                        SWLog.e("SWCommunication : consumeAsync : Exception->" + e.getMessage());
                    }
                }
            });
        }

        /**
         * Clears the pending flag and removes the queue head on the looper thread; with an empty
         * queue remove throws and the catch logs it.
         */
        public void notifyAckReceivedAsync()
        {
            messageHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        SWLog.a("SWCommunication : notifyAckReceivedAsync");
                        synchronized (isMessagePending)
                        {
                            isMessagePending = false;
                        }
                        if (messageQueue != null)
                        {
                            SWLog.a("SWCommunication : notifyAckReceivedAsync : Now remove element from messageQueue.");
                            messageQueue.remove();
                        }
                        else
                        {
                            SWLog.a("SWCommunication : notifyAckReceivedAsync : messageQueue is null.");
                        }
                    }
                    catch(Exception e)
                    {
                        SWLog.e("SWCommunication : notifyAckReceivedAsync : Exception->" + e.getMessage());
                    }
                }                
            });
            // Posted after the ack runnable on the same looper, so it runs only after the head has
            // been removed.
            consumeAsync();
        }
        
        /**
         * Unlike an ack, a nack leaves the queue untouched, so the next consumeAsync sees the same
         * head.
         */
        public void notifyNackReceivedAsync()
        {
            messageHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        SWLog.a("SWCommunication : notifyNackReceivedAsync : Set isMessagePending to false.");
                        synchronized (isMessagePending)
                        {
                            isMessagePending = false;
                        }
                    }
                    catch(Exception e)
                    {
                        SWLog.e("EventListActivity : notifyNackReceivedAsync : Exception->" + e.getMessage());
                    }
                }                  
            });
            // Runs after the flag is cleared, since both runnables are posted to the same looper
            // in order.
            consumeAsync();
        }

        /**
         * Adds a dictionary to the queue and, on success, posts a consumeAsync so a message can be
         * marked in flight when none is pending.
         */
        public boolean offer(PebbleDictionary data)
        {
            boolean success = false;
            try
            {
                success = messageQueue.offer(data);
                if(success)
                {
                    consumeAsync();    
                }
            }
            catch(Exception e)
            {
                SWLog.e("EventListActivity : offer : Exception->" + e.getMessage());
            }
            return success;
        }     
    }//MessageManager
}//SWCommunication
