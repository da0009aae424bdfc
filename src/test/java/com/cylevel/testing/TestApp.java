package com.cylevel.testing;

import android.os.Environment;

import com.cylevel.smartwatch.Main;

import org.robolectric.shadows.ShadowEnvironment;

import stubs.WebServerStub;

/**
 * Main with the stand-in server's key trusted and the SD card mounted first (Main.onCreate waits for it, else skips
 * init), no SMS from an earlier test, and uncaught throwables printed rather than ending the test JVM.
 */
public class TestApp extends Main
{
	@Override
	public void onCreate()
	{
		ShadowSmsRadio.SENT.clear();
		// The app's first request can come before a test starts the stand-in server: its key is trusted first.
		WebServerStub.tls();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		super.onCreate();
		// Main's handler ends the process on any uncaught throwable. Here the process runs every test, so a stray
		// thread of an ended test would end all later ones: print the throwable instead.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
			System.err.println("Uncaught in thread " + thread.getName());
			e.printStackTrace();
		});
	}
}
