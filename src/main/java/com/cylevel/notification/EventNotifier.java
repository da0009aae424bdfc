package com.cylevel.notification;

import com.cylevel.utilities.SWLog;

import java.util.Vector;

/**
 * Dispatches the events of one category to its listeners on the caller's thread, highest
 * ListenerPriority first. A listener returning EventState.EVENT_CONSUMED ends the dispatch.
 */
public class EventNotifier 
{
	private int eventCategory;
	
	// Listeners sorted by descending priority, each with its priority at the same index
	private Vector<IEventListener> listeners = new Vector<IEventListener>();
	private Vector<Integer> priorities = new Vector<Integer>();
	
	public EventNotifier(int eventCategory)
	{
		this.eventCategory = eventCategory;
	}
	
	public int getEventCategory()
	{
		return eventCategory;
	}
	
	/**
	 * A listener already registered is not added again. Equal priorities keep registration order.
	 */
	public synchronized void registerListener(IEventListener listener, int priority)
	{
		if(listeners.contains(listener))
		{
			return;
		}
		int index = 0;
		while(index < priorities.size() && priorities.get(index) >= priority)
		{
			index++;
		}
		listeners.add(index, listener);
		priorities.add(index, priority);
	}
	
	public synchronized void unRegisterListener(IEventListener listener)
	{
		int index = listeners.indexOf(listener);
		if(index >= 0)
		{
			listeners.remove(index);
			priorities.remove(index);
		}
	}
	
	/**
	 * Listeners are called outside the lock on a copy of the list, so they may register or
	 * unregister (themselves included) while an event is dispatched.
	 */
	public void eventNotify(int eventType, Object data)
	{
		IEventListener[] snapshot;
		synchronized(this)
		{
			snapshot = listeners.toArray(new IEventListener[0]);
		}
		for(IEventListener listener : snapshot)
		{
			try
			{
				if(listener.eventNotify(eventType, data) == EventState.EVENT_CONSUMED)
				{
					break;
				}
			}
			catch(Exception e)
			{
				SWLog.e("EventNotifier : eventNotify : Exception->" + e.getMessage());
			}
		}
	}
}
