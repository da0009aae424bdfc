package com.cylevel.testing;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cylevel.core.Core;
import com.cylevel.core.SmartWatch;
import com.cylevel.notification.EventNotifier;
import com.cylevel.notification.IEventListener;
import com.cylevel.notification.NotifierFactory;
import com.cylevel.smartwatch.Main;
import com.cylevel.smartwatch.communication.SWBTController;
import com.cylevel.smartwatch.core.SmartWatchEventMonitor;
import com.cylevel.smartwatch.guiengine.MainActivity;
import com.cylevel.smartwatch.utilities.GPSLocationManager;
import com.cylevel.smartwatch.utilities.HeartBeatBroadcastReceiver;
import com.cylevel.smartwatch.utilities.SendRefillMedSMSAlarmReceiver;
import com.cylevel.smartwatch.utilities.SendTakeMedSMSAlarmReceiver;
import com.cylevel.smartwatch.utilities.ShortMessage;
import com.cylevel.smartwatch.utilities.SmsQueue;
import com.cylevel.smartwatch.utilities.TextAndGpsManager;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import stubs.WebServerStub;

/** Base of the job tests: the stand-in server on the port config.txt names, and the app started from MainActivity. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest
{
	protected WebServerStub server;
	protected MainActivity activity;

	@Before
	public void startServer() throws Exception
	{
		server = WebServerStub.start(8080);
	}

	@After
	public void stopServer()
	{
		server.stop();
	}

	/**
	 * Statics outlive an earlier test's app: its controller and monitor on the notifiers (they would act twice),
	 * the MAC it validated, a call it left pending and its second-call state.
	 */
	@Before
	public void dropStaleState() throws Exception
	{
		Field listeners = EventNotifier.class.getDeclaredField("listeners");
		listeners.setAccessible(true);
		for(int n = 1; n <= 9; n++)
		{
			EventNotifier notifier = NotifierFactory.getInstance().getNotifier(n);
			for(Object listener : ((Vector<?>) listeners.get(notifier)).toArray())
			{
				if(listener instanceof SWBTController && listener != Main.getBTController()
						|| listener instanceof SmartWatchEventMonitor && listener != Main.getSmartWatchEventMonitor())
				{
					notifier.unRegisterListener((IEventListener) listener);
				}
			}
		}
		Core.getInstance().setSubscriptionValidForWatch(null);
		Main.getSmartWatchEventMonitor().setAlarmManagerSetForPhoneCall(false);
		Field dialSecond = SmartWatchEventMonitor.class.getDeclaredField("m_b_dialSecondCall");
		dialSecond.setAccessible(true);
		dialSecond.set(null, true);
	}

	/**
	 * A text sent as the test ends has its sent report dropped with this test's looper, and the app's SMS thread
	 * waits for it for good: the location session is ended (its timer would text later), then no thread may be
	 * making, queueing or sending a text for three checks in a row.
	 */
	@After
	public void finishTexts()
	{
		GPSLocationManager.getInstance().disconnectGoogleApiClient();
		int[] settled = {0};
		assertTrue(waitFor(() -> (settled[0] = textsSettled() ? settled[0] + 1 : 0) == 3, 20000));
	}

	private static boolean textsSettled()
	{
		for(Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet())
		{
			String stack = Arrays.toString(thread.getValue());
			if(thread.getKey() == SmsQueue.getInstance() ? thread.getKey().getState() != Thread.State.WAITING || stack.contains(ShortMessage.class.getName())
					: Arrays.stream(TEXT_MAKERS).anyMatch(stack::contains))
			{
				return false;
			}
		}
		return SmsQueue.getInstance().size() == 0;
	}

	/** Where a text is made: the monitor's thread for a watch event, TextAndGpsManager, the med text senders. */
	private static final String[] TEXT_MAKERS = {SmartWatchEventMonitor.class.getName() + "$4.run", TextAndGpsManager.class.getName(),
			SendTakeMedSMSAlarmReceiver.class.getName(), SendRefillMedSMSAlarmReceiver.class.getName()};

	protected static Context app()
	{
		return RuntimeEnvironment.getApplication();
	}

	/** Marks the first-launch flow as passed, so the app starts to HOME alone. */
	protected static void passFirstLaunch()
	{
		app().getSharedPreferences("first_launch", Context.MODE_PRIVATE).edit().putBoolean("first_launch_pass", true).commit();
	}

	/** Starts MainActivity as the launcher does and lets the app settle. */
	protected MainActivity startApp()
	{
		activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
		idle(1000);
		return activity;
	}

	/** Runs the main looper for ms of the app's time, giving worker threads a little real time. */
	protected static void idle(long ms)
	{
		for(long t = 0; t < ms; t += 100)
		{
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			sleep(5);
		}
	}

	/** Idles the main looper until the condition holds; false after timeoutMs of real time. */
	protected static boolean waitFor(BooleanSupplier condition, long timeoutMs)
	{
		long end = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(timeoutMs);
		while(!condition.getAsBoolean())
		{
			if(System.nanoTime() > end)
			{
				return false;
			}
			ShadowLooper.idleMainLooper();
			sleep(20);
		}
		return true;
	}

	private static void sleep(long ms)
	{
		try
		{
			Thread.sleep(ms);
		}
		catch(InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
	}

	/** The fragment showing in fragmentContainer, or the one added under the tag. */
	protected Fragment fragment(String tag)
	{
		activity.getSupportFragmentManager().executePendingTransactions();
		return tag == null ? activity.getSupportFragmentManager().findFragmentById(com.cylevel.R.id.fragmentContainer)
				: activity.getSupportFragmentManager().findFragmentByTag(tag);
	}

	/** All the texts under a view, one a line. */
	protected static String texts(View view)
	{
		StringBuilder out = new StringBuilder();
		if(view instanceof TextView)
		{
			out.append(((TextView) view).getText()).append('\n');
		}
		if(view instanceof ViewGroup)
		{
			for(int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				out.append(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return out.toString();
	}

	protected static void click(Fragment f, int id)
	{
		f.getView().findViewById(id).performClick();
		idle(200);
	}

	protected static void type(Fragment f, int id, String text)
	{
		((TextView) f.getView().findViewById(id)).setText(text);
	}

	protected static String text(Fragment f, int id)
	{
		return text(f.getView(), id);
	}

	protected static String text(View view, int id)
	{
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Taps the row of the list in the dialog, as a person does. */
	protected static void pick(Fragment dialog, int listId, int position)
	{
		ListView list = (ListView) dialog.getView().findViewById(listId);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
		idle(200);
	}

	/** The connection status of the app's current watch, -1 without one. */
	protected static int watchStatus()
	{
		SmartWatch watch = Main.getBTController().getCurrentSmartWatch();
		return watch == null ? -1 : watch.getConnStatus();
	}

	/** The daily (repeating) or the one-shot subscription check alarm, or null. */
	protected static ScheduledAlarm heartBeat(boolean daily)
	{
		for(ScheduledAlarm alarm : shadowOf(app().getSystemService(AlarmManager.class)).getScheduledAlarms())
		{
			if(HeartBeatBroadcastReceiver.class.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())
					&& (alarm.getIntervalMs() > 0) == daily)
			{
				return alarm;
			}
		}
		return null;
	}

	/** Fires the one-shot subscription check when the app has armed it, as AlarmManager does; always true. */
	protected static boolean checkNow()
	{
		ScheduledAlarm alarm = heartBeat(false);
		if(alarm != null)
		{
			app().getSystemService(AlarmManager.class).cancel(alarm.operation);
			try
			{
				alarm.operation.send(app(), 0, new Intent());
			}
			catch(PendingIntent.CanceledException e)
			{
				throw new IllegalStateException(e);
			}
		}
		return true;
	}

	protected static Main main()
	{
		return (Main) app();
	}
}
