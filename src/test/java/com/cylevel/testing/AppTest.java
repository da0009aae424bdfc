package com.cylevel.testing;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cylevel.smartwatch.Main;
import com.cylevel.smartwatch.guiengine.MainActivity;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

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

	protected static Main main()
	{
		return (Main) app();
	}
}
