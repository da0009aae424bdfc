package com.cylevel.notification;

/**
 * IEventListener is the interface to be used by anyone in the Message Server system 
 * who wants to subscribe for Events.
 * Any interested party should register here to receive future notifications related to any events. 
 * The events are assigned event type values from EventTypes.java
 *
 *
 */
public interface IEventListener 
{
	/**
	 * Returns the listener's handling state, one of the EventState values.
	 */
	public int eventNotify(int eventType, Object objNotifyEventData);
}
