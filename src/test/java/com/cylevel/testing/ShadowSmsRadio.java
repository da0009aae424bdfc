package com.cylevel.testing;

import android.app.Activity;
import android.app.PendingIntent;
import android.telephony.SmsManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A radio that sends every SMS at once: records it and reports each part sent (RESULT_OK), which ShortMessage waits for. */
@Implements(SmsManager.class)
public class ShadowSmsRadio extends ShadowSmsManager
{
	/** Every message sent, as {destination, text}; TestApp clears it (Robolectric resets no custom shadow). */
	public static final List<String[]> SENT = Collections.synchronizedList(new ArrayList<String[]>());

	@Implementation
	public ArrayList<String> divideMessage(String text)
	{
		return new ArrayList<String>(Collections.singletonList(text));
	}

	@Implementation
	@Override
	protected void sendMultipartTextMessage(String destination, String scAddress, ArrayList<String> parts,
			ArrayList<PendingIntent> sentIntents, ArrayList<PendingIntent> deliveryIntents)
	{
		super.sendMultipartTextMessage(destination, scAddress, parts, sentIntents, deliveryIntents);
		SENT.add(new String[] {destination, String.join("", parts)});
		try
		{
			for(PendingIntent sentIntent : sentIntents)
			{
				sentIntent.send(RuntimeEnvironment.getApplication(), Activity.RESULT_OK, null);
			}
		}
		catch(PendingIntent.CanceledException e)
		{
			throw new IllegalStateException(e);
		}
	}
}
