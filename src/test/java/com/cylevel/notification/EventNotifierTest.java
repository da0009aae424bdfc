package com.cylevel.notification;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** EventNotifier's dispatch rules (issue 3). Robolectric only for SWLog, which the throwing listener reaches. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EventNotifierTest
{
	private final List<String> m_u_calls = new ArrayList<String>();
	private final EventNotifier m_u_notifier = new EventNotifier(42);

	/** Records "name+event"; throws for state -1; with selfRemoving, unregisters itself when called. */
	private IEventListener listener(final String name, final int state, final boolean selfRemoving)
	{
		return new IEventListener()
		{
			public int eventNotify(int eventType, Object data)
			{
				m_u_calls.add(name + eventType);
				if(selfRemoving)
				{
					m_u_notifier.unRegisterListener(this);
				}
				if(state < 0)
				{
					throw new IllegalStateException("broken listener");
				}
				return state;
			}
		};
	}

	private String dispatch(int eventType)
	{
		m_u_calls.clear();
		m_u_notifier.eventNotify(eventType, null);
		return m_u_calls.toString();
	}

	@Test
	public void dispatchRules()
	{
		IEventListener low = listener("low", EventState.EVENT_PROCESSED, false);
		m_u_notifier.registerListener(low, ListenerPriority.PRIORITY_LOW);
		m_u_notifier.registerListener(listener("high", EventState.EVENT_PROCESSED, false), ListenerPriority.PRIORITY_HIGH);
		m_u_notifier.registerListener(listener("mid", EventState.EVENT_IGNORED, false), ListenerPriority.PRIORITY_MEDIUM);
		m_u_notifier.registerListener(listener("mid2", EventState.EVENT_ERROR, false), ListenerPriority.PRIORITY_MEDIUM);
		// Registered twice (even at another priority): called once, where it first stood
		m_u_notifier.registerListener(low, ListenerPriority.PRIORITY_HIGH);
		assertEquals("[high1, mid1, mid21, low1]", dispatch(1));

		// A throwing listener does not stop the others
		m_u_notifier.registerListener(listener("thrower", -1, false), 700);
		assertEquals("[high2, thrower2, mid2, mid22, low2]", dispatch(2));

		// Consumption ends the dispatch
		IEventListener consumer = listener("consumer", EventState.EVENT_CONSUMED, false);
		m_u_notifier.registerListener(consumer, 600);
		assertEquals("[high3, thrower3, consumer3]", dispatch(3));
		m_u_notifier.unRegisterListener(consumer);

		// A listener unregistering itself during a dispatch: the others still get that event, it gets no more
		m_u_notifier.registerListener(listener("once", EventState.EVENT_PROCESSED, true), 2000);
		assertEquals("[once4, high4, thrower4, mid4, mid24, low4]", dispatch(4));
		assertEquals("[high5, thrower5, mid5, mid25, low5]", dispatch(5));
	}
}
