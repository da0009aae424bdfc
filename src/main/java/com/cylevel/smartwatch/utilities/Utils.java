/*
 * Static helpers that hand user actions to the platform: an email chooser, a direct phone call and
 * a one-shot SMS sent on its own thread, plus checks for mounted external storage, a connected
 * network and the screen state. sendEmail depends on isNetworkAvailable, and unlockScreen depends
 * on isScreenOn. Both checks read system services through Main.context, so that context must be
 * set before they are called. Failures are caught and logged where they occur, so callers get
 * false or no action instead of an exception.
 */
package com.cylevel.smartwatch.utilities;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.PowerManager;
import android.widget.Toast;

import com.cylevel.R;
import com.cylevel.smartwatch.Main;
import com.cylevel.smartwatch.guiengine.TransparentActivity;
import com.cylevel.utilities.SWLog;

/**
 * <!--=============================================BRIEF DESCRIPTION OF FILE=================================================-->
 * This class takes care of mails, sms and phone call
 * <!--=============================================END DESCRIPTION=================================================-->
 */
public class Utils
{
	//send email
	public static void sendEmail(Context context, String strEmailID, String subject, String body, String attachementName)
	{
		try
		{
			// A null or empty address returns silently, with no toast or log, unlike the offline
			// case below.
			if(strEmailID == null || strEmailID.length() == 0)
			{
				return;
			}

			if(isNetworkAvailable() == true)
			{
				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {strEmailID, ""});
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
				emailIntent.setType("text/plain");
				emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://"+attachementName));

				// No FLAG_ACTIVITY_NEW_TASK is set, so the context should be an Activity; from
				// another context startActivity throws, and the catch below only logs it.
				context.startActivity(Intent.createChooser(emailIntent, "Send Mail:"));
			}
			else
			{
				Toast toast = Toast.makeText(context, context.getString(R.string.networkNotAvailable) , Toast.LENGTH_LONG);
				toast.show();

				SWLog.a("Utils : sendEmail : Email can not be sent. Network unavailable");
			}
		}catch(Exception e)
		{
			SWLog.e("Utils : sendEmail : Exception->" + e.getMessage());
		}
	}

	//send sms
	public static void sendSMS(final String number, final String text)
	{
		try
		{
			// Each call starts a new thread, so the caller returns at once and never learns the
			// outcome; unlike SmsQueue there is no queue and no retry.
			Thread sendSMSThread = new Thread(new Runnable() 
			{
				public void run() 
				{
				try
				{
					ShortMessage sms = new ShortMessage(number, text, false);
					int smsStatus = ShortMessage.send(sms);

					//4 is the SENT status
					if(smsStatus != ShortMessage.SENT)
					{
						SWLog.a("Utils : sendSMS : SMS sending failed");
					}
				}
				catch(Exception e)
				{
					SWLog.e("Utils : sendSMS : sendSMSThread : Exception->" + e.getMessage());
				}
				}
			});
			
			//start thread
			sendSMSThread.start();
		}
		catch(Exception ex)
		{
			SWLog.e("Utils : sendSMS : Exception->" + ex.getMessage());

		}
	}

	//phone call
	public static void phoneCall(Context context, String number)
	{
		try
		{
			SWLog.i("Utils : phoneCall : Calling.... number->"+number);
			Intent phoneCallIntent = new Intent(Intent.ACTION_CALL);
			// The "" + number concatenation turns a null number into the text "null" instead of
			// passing null.
			phoneCallIntent.setData(Uri.fromParts("tel", "" + number, null));
			// NEW_TASK lets this start from a non-Activity context; ACTION_CALL dials without user
			// confirmation and needs the CALL_PHONE permission.
			phoneCallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(phoneCallIntent);
		}
		catch(Exception e)
		{
			SWLog.e("Utils : phoneCall : Exception->" + e.getMessage());
		}
	}

	//check if SDCARD is present
	public static boolean isSDPresent()
	{
		boolean l_b_result = false;
		try
		{
			// A read-only mount reports a different state, so it gives false here.
			l_b_result = (Environment.getExternalStorageState()).equals(Environment.MEDIA_MOUNTED);
		} catch (Exception e)
		{
			SWLog.e("Utils : isSDPresent : Exception->" + e.getMessage());
		}
		return l_b_result;
	}

	public static void monitorBatteryStatus()
	{
	}

	//check if network available
	public static boolean isNetworkAvailable()
    {
		try
		{
			ConnectivityManager connectivity = (ConnectivityManager) Main.context.getSystemService(
			Context.CONNECTIVITY_SERVICE);
			if (connectivity != null)
			{
				// The loop returns true at the first network in the CONNECTED state, of any type;
				// a network that is still CONNECTING counts as unavailable.
				NetworkInfo[] info = connectivity.getAllNetworkInfo();
				if (info != null)
				{
					for (int i = 0; i < info.length; i++)
					{
						if (info[i].getState() == NetworkInfo.State.CONNECTED)
						{
							return true;
						}
					}
				}
			}  
		}
		catch(Exception e)
		{
			SWLog.e("Utils : isNetworkAvailable : Exception->" + e.getMessage());
		}
		return false;
    }

	public static void unlockScreen()
	{
		//if device is locked, then show TransparentActivity
		try
		{
			// A screen that is off is taken to mean the device is locked; if the screen is on but
			// locked, nothing is started.
			boolean deviceScreenOn = isScreenOn();
			SWLog.i("Utils : unlockScreen : isScreenOn->"+deviceScreenOn);

			//if screen not on, show TransparentActivity : hack to handle unlocking of screen
			if(!deviceScreenOn)
			{
				Intent transparentIntent = new Intent(Main.context, TransparentActivity.class);
				transparentIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				transparentIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
				Main.context.startActivity(transparentIntent);
			}
		}
		catch(Exception e)
		{
			SWLog.e("Utils : unlockScreen : Exception->" + e.getMessage());
		}
	}

	//check if screen is ON or OFF
	private static boolean isScreenOn()
	{
		try
		{
			PowerManager powerManager = (PowerManager) Main.context.getSystemService(Context.POWER_SERVICE);
			// Any exception or error caught below yields false, and that makes unlockScreen start
			// TransparentActivity.
			return powerManager.isScreenOn();
		}
		catch(Exception e)
		{
			SWLog.e("Utils : isScreenOn : Exception->" + e.getMessage());
		}
		catch(Throwable t)
		{
			SWLog.e("Utils : isScreenOn : Throwable Exceptionlock->" + t.getMessage());
		}
		return false;
	}
}
