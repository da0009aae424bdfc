package com.cylevel.notification;

/**
 * ListenerPriority class provides the different priorities required to listen to the events.
 * When any listener is registered should use these priorities to instruct the event 
 * notifier on the priority at which the listener is sanctioned to receive there notifications
 *
 *
 */
public class ListenerPriority 
{
	/**
	 * High priority will be required for component which are more important than other for processing the 
	 * current event and needs to process and take action on that first
	 */
	public static final int PRIORITY_HIGH = 1000;
	
	/**
	 * Medium priority will be required for the component which have no strict constraints on priority of 
	 * processing of any events
	 */
	public static final int PRIORITY_MEDIUM = 500;
	
	/**
	 * Low priority will be required for components which are less important than other for processing the 
	 * current event and needs to process and take action on that after other modules may have take action 
	 */
	public static final int PRIORITY_LOW = 100;
}
