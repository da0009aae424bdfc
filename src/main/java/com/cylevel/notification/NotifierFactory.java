/*
 * Hands out one shared EventNotifier per category number, creating each on first request and
 * reusing it afterwards. The single factory instance is created lazily by getInstance, and its
 * constructor also creates the static list that the lookup scans. Callers are expected to pass one
 * of the category constants declared here.
 */
package com.cylevel.notification;

import com.cylevel.utilities.SWLog;

import java.util.Vector;

public class NotifierFactory 
{
	/**
	 * Created on the first getInstance call, and null until then.
	 */
	private static NotifierFactory _notifierFactoryInstance = null;
	
	// Event notifiers
	public static final int BT_EVENT_NOTIFIER = 1;
	public static final int BT_COMMUNICATION_NOTIFIER = 2;
	public static final int SW_MESSAGE_EVENT_NOTIFIER = 3;
	public static final int SW_COMMAND_RESPONSE_EVENT_NOTIFIER = 4;
	public static final int WATCH_EVENT_NOTIFIER = 5;
	public static final int CALL_EVENT_NOTIFIER = 6;
	public static final int LOCATOR_EVENT_NOTIFIER = 7;
	public static final int MEDICATION_REMINDER_COULD_NOT_SEND_NOTIFIER = 8;
	public static final int APPLICATION_EVENT_NOTIFIER = 9;
	/*****************************************************************************************/
	
	// List of different event notifiers
	private static Vector _eventNotifiers = null;
		
	/**
	 * Private, so instances come only from getInstance; the constructor is also what creates the
	 * shared notifier list.
	 */
	private NotifierFactory()
	{
		_eventNotifiers = new Vector();		
	}
	
	/**
	 * If constructing the factory throws, the error is logged and null is returned, so a later
	 * call tries again.
	 */
	public static NotifierFactory getInstance()
	{
		try
		{
			if (_notifierFactoryInstance == null)
			{
				_notifierFactoryInstance = new NotifierFactory();
			}
		}
		catch (Exception e)
		{
			SWLog.e("NotifierFactory : getInstance  : Exception ->" + e.getMessage());
		}
		
		return _notifierFactoryInstance;
	}
	
	/**
	 * Because it looks up before creating, repeated calls with the same category return the same
	 * notifier. For example, two calls with BT_EVENT_NOTIFIER yield one object, and the list grows
	 * by one.
	 */
	public EventNotifier getNotifier(int eventCategory)
	{
		EventNotifier objEventNotifier = null;
		
		objEventNotifier = findNotifier(eventCategory);
		if(objEventNotifier == null)
		{
			// Create a new instance of the notifier
			objEventNotifier = new EventNotifier(eventCategory);
			
			// Add it in the list of event notifiers
			_eventNotifiers.addElement(objEventNotifier);
		}
		
		return objEventNotifier;
	}
	
	/**
	 * Linear search of the list by category, which only works once the constructor has created
	 * that list. It returns null when the list is empty or nothing matches.
	 */
	private static EventNotifier findNotifier(int eventCategory)
	{
		EventNotifier eventNotifierObject = null;
		
		try
		{
			int currentListSize = _eventNotifiers.size();
			
			for (int index = 0; index < currentListSize; index++)
			{
				eventNotifierObject = (EventNotifier)_eventNotifiers.elementAt(index);
				int category = eventNotifierObject.getEventCategory();
				if(eventCategory == category)
				{
					break;
				}
				else
				{
					// Clearing the candidate on each mismatch means a loop that ends without a
					// match returns null rather than the last element checked.
					eventNotifierObject = null;
				}
			}	
		}
		catch (Exception e)
		{
			SWLog.e("NotifierFactory : findNotifier  : Exception ->" + e.getMessage());
		}
		
		return eventNotifierObject;
	}
}
