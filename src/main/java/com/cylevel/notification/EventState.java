package com.cylevel.notification;

/**
 * EventState class is used to indicate the current state of event that got dispatched
 * All the listeners which are registered for this particular event will send notification 
 * with a state indicated by the current class.
 * The states are EVENT_CONSUMED, EVENT_PROCESSED, EVENT_IGNORED and EVENT_ERROR. 
 *
 */
public class EventState
{
	/**
	 * This can be used when the listener has definitely processed the event 
	 * and no other listener should process it further
	 */
	public static final int EVENT_CONSUMED = 1;
	
	/**
	 * This can be used when the listener has processed the event and 
	 * other relevant listeners can also process the event
	 */
	public static final int EVENT_PROCESSED = 2;
	
	/**
	 * This can be used when the event dispatched is irrelevant to the listener
	 */
	public static final int EVENT_IGNORED = 3;
	
	/**
	 * This can be used when an error occurred while processing a received event.
	 */
	public static final int EVENT_ERROR = 4;
}
