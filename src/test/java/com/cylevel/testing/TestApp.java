package com.cylevel.testing;

import android.os.Environment;

import com.cylevel.smartwatch.Main;

import org.robolectric.shadows.ShadowEnvironment;

/** Main with the SD card mounted first (Main.onCreate waits for it, else skips init) and no SMS from an earlier test. */
public class TestApp extends Main
{
	@Override
	public void onCreate()
	{
		ShadowSmsRadio.SENT.clear();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		super.onCreate();
	}
}
