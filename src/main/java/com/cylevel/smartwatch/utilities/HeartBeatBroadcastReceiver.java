/*
 * Checks, each time the broadcast arrives, whether the current watch may be used, through a chain
 * of asynchronous server calls. onReceive gathers the server token, the watch address and the
 * stored activation code, then asks the server for the user id. The static handler receives that
 * reply, asks for the subscription, and on the subscription reply either connects the watch or
 * shows a message and disconnects it. When the server cannot be reached, a day counter kept in
 * shared preferences allows a grace period. The receiver and the handler share state only through
 * the static fields, so a code typed into the dialog re-enters the same chain.
 */
package com.cylevel.smartwatch.utilities;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;

import com.cylevel.R;
import com.cylevel.core.SmartWatch;
import com.cylevel.notification.NotifierFactory;
import com.cylevel.smartwatch.Main;
import com.cylevel.smartwatch.communication.SWBTController;
import com.cylevel.smartwatch.communication.SWServerManager;
import com.cylevel.smartwatch.communication.SWServerManager.MyResponseStatus;
import com.cylevel.smartwatch.communication.SWServerManager.RESPONSE_STATUS;
import com.cylevel.smartwatch.core.FiveDigitCodeStore;
import com.cylevel.smartwatch.guiengine.SubscriptionErrorDialog;
import com.cylevel.smartwatch.guiengine.home.FiveDigitCodeDialog;
import com.cylevel.utilities.SWLog;

import java.util.Calendar;
import java.util.Date;

/**
 * Each early exit of onReceive, and each non-success user-id reply, releases the auto-connect wake
 * lock, so a new exit path on those routes needs the same call.
 */
public class HeartBeatBroadcastReceiver extends BroadcastReceiver
{
	/**
	 * What-code of a handler message whose obj is a Bundle holding DEVICE_ID and ACTIVATION_CODE;
	 * it is public so the code entry side can post it to handler.
	 */
	public final static int GET_FIVE_DIGIT_CODE = 30123;

	/**
	 * Static so that it survives between broadcasts and is visible to the handler; it is set from
	 * the current watch or from the code-entry Bundle, and both server requests and the
	 * grace-period step use it.
	 */
	private static String m_s_watchMacId = null;
	/**
	 * True from the moment a typed code arrives until its user-id reply has been handled; it
	 * selects the "Incorrect Activation code." text and the setMacAddressToWatch call.
	 */
	private static Boolean m_b_isFiveDigitCodeEnteredByUser = false;
	/**
	 * Code sent with the user-id request; it is written to FiveDigitCodeStore only after the
	 * server accepts it.
	 */
	private static String m_s_fiveDigitCode = "";
	/**
	 * Last subscription status, read by isSubscriptionValid; it starts as FAILURE, so nothing
	 * reads as valid before a successful reply.
	 */
	private static RESPONSE_STATUS m_u_subscriptionResponseStatus = RESPONSE_STATUS.FAILURE;

	/**
	 * Runs only the first step of the check. Each missing prerequisite ends the check, and
	 * otherwise the request is sent and the method returns at once, with the result arriving later
	 * as a handler message.
	 */
	@Override
	public void onReceive(final Context context, Intent intent) 
	{
		try
		{
			SWLog.a("HeartBeatBroadcastReceiver : onReceive");
			// //////////////////////////////////////////////////
			// Check if subscription is valid.
			// Use the token to get the user id, then the subscription.
			// If subscription is valid, allow user to use the application.
			// Else display the appropriate message to the user.
			// //////////////////////////////////////////////////

			String userTokenAtSW = SWServerManager.getInstance().getReceivedTokenString();
			// With no token nothing is requested, so the subscription status keeps whatever value
			// it had before, because it is reset only just before a request.
			if(userTokenAtSW == null)
			{
				SWLog.e("HeartBeatBroadcastReceiver : onReceive : Did not receive token from server. Do not check for subscription. Return.");
				Main.getBTController().releaseWakeLockAcquiredForAutoConnect();
				return;
			}

			// get the watch mac id from the current smart watch.
			SmartWatch smartWatch = Main.getBTController().getCurrentSmartWatch();
			// When there is no current watch, the address from an earlier broadcast or from the
			// code dialog is kept and used.
			if(smartWatch != null)
			{
				m_s_watchMacId = smartWatch.getSmartWatchAddress();
			}

			if(m_s_watchMacId == null)
			{
				SWLog.a("HeartBeatBroadcastReceiver : onReceive : watchMacId not available. Do not check for subscription. Return.");
				Main.getBTController().releaseWakeLockAcquiredForAutoConnect();
				return;
			}

			m_s_fiveDigitCode = FiveDigitCodeStore.retreive5digitCode(m_s_watchMacId);
			// With no stored code the dialog is shown without a message, and the code the user
			// types comes back as a GET_FIVE_DIGIT_CODE message.
			if(m_s_fiveDigitCode == "")
			{
				SWLog.a("HeartBeatBroadcastReceiver : onReceive : m_i_fiveDigitCode is not available. Do not check for subscription. Return.");
				Main.getBTController().releaseWakeLockAcquiredForAutoConnect();
				display5DigitCodeDialog(null);
				return;
			}

			// Get the user id from the server.
			m_u_subscriptionResponseStatus = RESPONSE_STATUS.FAILURE;
			// The status was reset to FAILURE just above, so isSubscriptionValid reads false until
			// a SUCCESS subscription reply is handled.
			SWServerManager.getInstance().getUserIdFromServer(handler, m_s_watchMacId, m_s_fiveDigitCode);
		}
		catch(Exception exp)
		{
			SWLog.e("HeartBeatBroadcastReceiver : onReceive : Exception->" + exp.getMessage());
			// Any exception ends this check after releasing the wake lock.
			Main.getBTController().releaseWakeLockAcquiredForAutoConnect();
		}
	}

	/**
	 * Created once for the class with the no-argument constructor, so it runs on the Looper of the
	 * thread that first initializes the class. All three message kinds go through it, which keeps
	 * the shared static fields on that one thread.
	 */
	public static final Handler handler;
	static 
	{
		handler = new Handler()
		{
			public void handleMessage(Message msg) 
			{
				try 
				{
					boolean disConnectWatch = false;
					String msgToDisplay = "";
					// Messages with any other what-code only reach super.handleMessage.
					switch(msg.what)
					{
					// subscription response
					case 1112:
						try
						{
							// obj is expected to be a MyResponseStatus; any other type throws
							// ClassCastException, which the catch below logs.
							MyResponseStatus responseStatus = (MyResponseStatus)msg.obj;
							SWLog.a("HeartBeatBroadcastReceiver : handler : MESSAGE_SUBSCRIPTION_RESPONSE : result->" + responseStatus.getStatus());
							m_u_subscriptionResponseStatus = responseStatus.getStatus();
							boolean couldNotCheckSubscription = false;

							if(m_u_subscriptionResponseStatus == RESPONSE_STATUS.SUCCESS)
							{
								msgToDisplay = responseStatus.getMessage();
								// On SUCCESS a non-null message is treated as the grace-period
								// case: the message is shown at most once per calendar day, and
								// the watch is still connected.
								if(msgToDisplay != null)
								{
									SWLog.a("HeartBeatBroadcastReceiver : handler : MESSAGE_SUBSCRIPTION_RESPONSE : IN_GRACE_PERIOD : Allowed to connect with watch.");
									boolean displayNotificationMessageToUser = false;
									SharedPreferences sharedPreferences = Main.getSharedPreferences();

									Long dateWhenGracePeriodWasNotifiedToUserValue = sharedPreferences.getLong(
											"SHARED_PREFERENCES_GRACE_PERIOD_NOTIFIED_DATE",
											0);

									// Zero is the default for a missing key and means the user was
									// never notified.
									if(dateWhenGracePeriodWasNotifiedToUserValue == 0)
									{
										displayNotificationMessageToUser = true;
									}
									else
									{
										// Both the stored time and now are cut back to midnight,
										// so after() is true only on a later calendar day. For
										// example, notified at 21:00 yesterday and checked at
										// 07:00 today gives midnight today after midnight
										// yesterday, so the message is shown; notified at 08:00
										// today and checked at 18:00 gives two equal midnights, so
										// it is skipped.
										Calendar dateWhenGracePeriodWasNotifiedToUser = Calendar.getInstance();
										dateWhenGracePeriodWasNotifiedToUser.setTime(new Date(dateWhenGracePeriodWasNotifiedToUserValue));
										dateWhenGracePeriodWasNotifiedToUser.set(Calendar.MINUTE, 0);
										dateWhenGracePeriodWasNotifiedToUser.set(Calendar.HOUR_OF_DAY, 0);
										dateWhenGracePeriodWasNotifiedToUser.set(Calendar.SECOND, 0);
										dateWhenGracePeriodWasNotifiedToUser.set(Calendar.MILLISECOND, 0);

										Calendar today = Calendar.getInstance();
										today.set(Calendar.MINUTE, 0);
										today.set(Calendar.HOUR_OF_DAY, 0);
										today.set(Calendar.SECOND, 0);
										today.set(Calendar.MILLISECOND, 0);

										SWLog.a("HeartBeatBroadcastReceiver : handler : MESSAGE_SUBSCRIPTION_RESPONSE : IN_GRACE_PERIOD : dateWhenGracePeriodWasNotifiedToUser->" + dateWhenGracePeriodWasNotifiedToUser.get(Calendar.DAY_OF_MONTH) + "-" + (dateWhenGracePeriodWasNotifiedToUser.get(Calendar.MONTH) + 1) + "-" + dateWhenGracePeriodWasNotifiedToUser.get(Calendar.YEAR) + ", today->" + today.get(Calendar.DAY_OF_MONTH) + "-" + (today.get(Calendar.MONTH) + 1) + "-" + today.get(Calendar.YEAR) + ", today.after(dateWhenGracePeriodWasNotifiedToUser)->" + today.after(dateWhenGracePeriodWasNotifiedToUser));
										if(today.after(dateWhenGracePeriodWasNotifiedToUser))
										{
											displayNotificationMessageToUser = true;
										}
									}

									if(displayNotificationMessageToUser)
									{
										showDialogBox(msgToDisplay);
										// put grace period notified to user date in preferences.
										SharedPreferences.Editor settingsEditor = Main.getEditor();
										// The actual current time is stored, not midnight; the
										// read side above truncates it.
										settingsEditor.putLong("SHARED_PREFERENCES_GRACE_PERIOD_NOTIFIED_DATE", Calendar.getInstance().getTimeInMillis());
										settingsEditor.commit();
									}
									else
									{
										SWLog.a("HeartBeatBroadcastReceiver : handler : MESSAGE_SUBSCRIPTION_RESPONSE : result IN_GRACE_PERIOD : Do no notify user about the grace period, as already notified this day.");
									}
								}
								else
								{
									SWLog.a("HeartBeatBroadcastReceiver : handler : MESSAGE_SUBSCRIPTION_RESPONSE : SUCCESS : Allowed to connect with watch.");
								}

								// update subscription status to BT Library.
								Main.getBTController().setSubscriptionStatusToBTLibrary(m_s_watchMacId);
								// Both success cases end here: the watch address has just been
								// handed to the BT library, and the watch connection is started.
								Main.getBTController().connectPebbleWatch();
							}

							// NO_DATA_CONNECTION and requests the server did not process fall to
							// the grace-period step. A request the server processed and refused is
							// final: the wake lock is released, the BT library gets null, the
							// watch is disconnected, and the server's message (or the default
							// text) is shown.
							if(m_u_subscriptionResponseStatus != RESPONSE_STATUS.SUCCESS)
							{
								if(m_u_subscriptionResponseStatus == RESPONSE_STATUS.NO_DATA_CONNECTION)
								{
									couldNotCheckSubscription = true;
								}
								else
								{
									Main.getBTController().releaseWakeLockAcquiredForAutoConnect();
									if(responseStatus.isRequestProcessedByServer())
									{
										msgToDisplay = "Subscription is not valid.";	
										if(responseStatus.getMessage() != null)
										{
											msgToDisplay = responseStatus.getMessage();
										}

										// update subscription status to BT Library.
										Main.getBTController().setSubscriptionStatusToBTLibrary(null);

										// The "disconnected" text is added only when
										// disconnectWatch reports that a connected watch was
										// actually disconnected.
										disConnectWatch = disconnectWatch();
										if(disConnectWatch == true)
										{
											msgToDisplay += " Hence Smart Watch is disconnected.";
										}
										msgToDisplay += " Please contact Smart Monitor support.";
										showDialogBox(msgToDisplay);
									}
									else
									{
										couldNotCheckSubscription = true;
									}
								}
							}

							if(couldNotCheckSubscription)
							{
								// have grace period.
								handleGracePeriodForSubscriptionCouldNotCheckedCase();
							}
						}
						catch(Exception e)
						{
							SWLog.e("HeartBeatBroadcastReceiver : handler : MESSAGE_SUBSCRIPTION_RESPONSE : Exception2->" + e.getMessage());
						}
						break;

					// user id response
					case 1111:
						try
						{
							// This reply answers the code that a dialog collected, so any code
							// dialog still on screen is dismissed first.
							removePrev5DigitDialog();
							MyResponseStatus responseStatus = (MyResponseStatus)msg.obj;

							if(responseStatus.getStatus() == RESPONSE_STATUS.SUCCESS)
							{
								// Saved only after the server accepted this code for this address,
								// so later broadcasts find it and skip the dialog.
								FiveDigitCodeStore.save5digitCode(m_s_watchMacId, m_s_fiveDigitCode);

								// Code entered by the user: pass the watch address to the BT controller.
								if(m_b_isFiveDigitCodeEnteredByUser == true)
								{
									// Only a typed code hands the address to the BT controller; a
									// code read from the store skips this call.
									Main.getBTController().setMacAddressToWatch(m_s_watchMacId);
								}

								SWLog.a("HeartBeatBroadcastReceiver : handler : MESSAGE_USER_ID_RESPONSE : result SUCCESS : Hence now check subscription");

								String medicalId = Main.getCyleVelSettings().getWatchNAlertSettings().getMedicalId();
								// The medical id must parse as an int; otherwise
								// NumberFormatException goes to the catch below, which releases
								// the wake lock, and no subscription request is sent.
								int userIdToCheck = Integer.parseInt(medicalId);
								SWServerManager.getInstance().getSubscriptionFromServer(handler, m_s_watchMacId, userIdToCheck);
							}
							else 
							{
								SWLog.e("HeartBeatBroadcastReceiver : handler : MESSAGE_USER_ID_RESPONSE : " +
										"result->" + responseStatus.getStatus() + ". Hence do not check subscription.");
								Main.getBTController().releaseWakeLockAcquiredForAutoConnect();
								boolean couldNotCheckedUserId = false;
								// Same split as for the subscription reply: no data connection or
								// an unprocessed request leads to the grace period, and a
								// processed refusal is handled here.
								if(responseStatus.getStatus() == RESPONSE_STATUS.NO_DATA_CONNECTION)
								{
									couldNotCheckedUserId = true;
								}
								else
								{
									boolean displayFiveDigitCodeMsg = false;
									if(responseStatus.isRequestProcessedByServer())
									{
										couldNotCheckedUserId = false;
										if(responseStatus.getMessage() != null)
										{
											SWLog.i("HeartBeatBroadcastReceiver : handler : MESSAGE_USER_ID_RESPONSE : " + responseStatus.getMessage());
											// A processed refusal whose message contains neither
											// phrase is taken as a rejected code, and the dialog
											// is reopened, with the error text only for a typed
											// code. A message with either phrase skips the dialog
											// and leads to the disconnect below.
											if(!responseStatus.getMessage().contains("Device is not in Active state!") &&
												!responseStatus.getMessage().contains("Invalid Token"))
											{
												// FiveDigitCode is not valid.
												if(m_b_isFiveDigitCodeEnteredByUser == true)
												{
													// FiveDigitCode is entered manually.
													msgToDisplay = "Incorrect Activation code.";	
													displayFiveDigitCodeMsg = true;

													display5DigitCodeDialog(msgToDisplay);										
												}
												else
												{
													displayFiveDigitCodeMsg = true;
													display5DigitCodeDialog(null);										
												}
											}
										}
										else
										{
											// A processed refusal with no message also reopens the
											// dialog, with this text.
											msgToDisplay = " Could not process Activation Code.";	
											displayFiveDigitCodeMsg = true;
											display5DigitCodeDialog(msgToDisplay);										
										}

										// Reached only when the server message contains one of the
										// two phrases; msgToDisplay is still empty at this point,
										// so it becomes the server's text.
										if(!displayFiveDigitCodeMsg)
										{
											if(msgToDisplay == "")
											{
												msgToDisplay = "Device is not in Active State!";	
												if(responseStatus.getMessage() != null)
												{
													msgToDisplay = responseStatus.getMessage();
												}
											}

											// update subscription status to BT Library.
											Main.getBTController().setSubscriptionStatusToBTLibrary(null);
											disConnectWatch = disconnectWatch();
											if(disConnectWatch == true)
											{
												msgToDisplay += " Hence Smart Watch is disconnected.";
											}

											// A token problem asks for an app restart; any other
											// refusal points to support.
											if (msgToDisplay.contains("Invalid Token"))
												msgToDisplay += " Please restart your application.";
											else msgToDisplay += " Please contact CyleVel support.";

											showDialogBox(msgToDisplay);
										}
									}
									else
									{
										// Could not process the request by server.
										// Hence check for grace period
										couldNotCheckedUserId = true;
									}
								}

								if(couldNotCheckedUserId)
								{
									// have grace period.
									handleGracePeriodForSubscriptionCouldNotCheckedCase();
								}
							}

							// Cleared after either outcome, so the next reply is treated as coming
							// from a stored code unless another typed code arrives.
							m_b_isFiveDigitCodeEnteredByUser = false;
						}
						catch(Exception exp)
						{
							SWLog.e("HeartBeatBroadcastReceiver : handler : MESSAGE_USER_ID_RESPONSE : Exception1->" + exp.getMessage());
							Main.getBTController().releaseWakeLockAcquiredForAutoConnect();
						}
						break;

					// Takes the address and code from the dialog's Bundle, marks them as typed,
					// and restarts the chain at the user-id request; the subscription status is
					// not reset here.
					case GET_FIVE_DIGIT_CODE:
						{
							removePrev5DigitDialog();

							Bundle data = (Bundle)msg.obj;
							m_s_watchMacId = data.getString("DEVICE_ID");
							m_s_fiveDigitCode = data.getString("ACTIVATION_CODE");
							SWLog.i("HeartBeatBroadcastReceiver : onActivityResult : fiveDigitCode->" + m_s_fiveDigitCode);

							m_b_isFiveDigitCodeEnteredByUser = true;
							SWServerManager.getInstance().getUserIdFromServer(handler, m_s_watchMacId, m_s_fiveDigitCode);
						}
						break;
					}                 

					super.handleMessage(msg);

				}
				catch (Exception exception) 
				{
					SWLog.e("HeartBeatBroadcastReceiver : handler : Exception->" + exception.getMessage());
				}

			}

		};
	}

	/**
	 * Grace period for checks that could not reach a result. For example, the first failure stores
	 * no earlier date, so the count is 0; failures on the next four later days raise it to 1
	 * through 4, and the fifth later day makes it 5, which disconnects the watch. The days need
	 * not be consecutive, and repeated failures on one day count once. Below 5, the watch address
	 * is still passed to the BT library.
	 */
	private static void handleGracePeriodForSubscriptionCouldNotCheckedCase()
	{
		try
		{
			String msgToDisplay;
			boolean disConnectWatch;

			//	The subscription could not be checked with the server
			//	(no data connection, or the server could not process the request).
			//	Count the days on which this happened:
			//		Case#1 - first occurrence: the count is reset to 0.
			//		Case#2 - occurrence on a later day: the count is incremented.
			//		Case#3 - count reached 5: the grace period is used up,
			//				 so the watch is disconnected.

			SharedPreferences sharedPreferences = Main.getSharedPreferences();
			// The count is stored as a decimal string with a default of "0"; a non-numeric value
			// throws NumberFormatException, which the final catch logs, and nothing is updated.
			String sharedPreferencesValue = sharedPreferences.getString("SHARED_PREFERENCES_COULD_NOT_CHECK_SUBSCRIPTION_CNT", "0");
			int noOfDaysSubscriptionCouldNotBeChecked = Integer.parseInt(sharedPreferencesValue);

			Calendar lastSubscriptionCouldNotCheckDate = null;

			String lastSubscriptionCouldNotCheckDateValue = sharedPreferences.getString("SHARED_PREFERENCES_LAST_SUBSCRIPTION_COULD_NOT_CHECK_DATE", "");
			// A missing or empty date means no earlier failure is on record, which is case 1.
			if((lastSubscriptionCouldNotCheckDateValue != null) && (lastSubscriptionCouldNotCheckDateValue != ""))
			{
				lastSubscriptionCouldNotCheckDate = Calendar.getInstance();
				lastSubscriptionCouldNotCheckDate.setTime(new Date(Long.parseLong(lastSubscriptionCouldNotCheckDateValue)));
			}

			Calendar today = Calendar.getInstance();
			today.set(Calendar.MINUTE, 0);
			today.set(Calendar.HOUR_OF_DAY, 0);
			today.set(Calendar.SECOND, 0);
			today.set(Calendar.MILLISECOND, 0);

			if(lastSubscriptionCouldNotCheckDate != null)
			{
				// for case#2
				if(today.after(lastSubscriptionCouldNotCheckDate))
				{
					noOfDaysSubscriptionCouldNotBeChecked++;
				}
			}
			else
			{
				// for case#1
				noOfDaysSubscriptionCouldNotBeChecked = 0;
			}

			SharedPreferences.Editor settingsEditor = Main.getEditor();
			settingsEditor.putString("SHARED_PREFERENCES_COULD_NOT_CHECK_SUBSCRIPTION_CNT", "" + noOfDaysSubscriptionCouldNotBeChecked);
			// Today's midnight is stored, so a second failure on the same day compares midnight
			// with itself, after() is false, and the count stays the same.
			settingsEditor.putString("SHARED_PREFERENCES_LAST_SUBSCRIPTION_COULD_NOT_CHECK_DATE", ""+ today.getTimeInMillis());
			settingsEditor.commit(); 
			Main.saveSettingsFromMemoryTOFile();

			// This step never lowers the count, so once it reaches 5 every later failed check
			// disconnects again.
			if(noOfDaysSubscriptionCouldNotBeChecked >= 5)
			{
				// for case#3
				SWLog.e("HeartBeatBroadcastReceiver : handleGracePeriodForSubscriptionCouldNotCheckedCase : noOfDaysSubscriptionCouldNotBeChecked->" + noOfDaysSubscriptionCouldNotBeChecked);

				// update the subscription status to BTLibrary
				Main.getBTController().setSubscriptionStatusToBTLibrary(null);

				msgToDisplay = "Could not check subscription.";
				disConnectWatch = disconnectWatch();
				if(disConnectWatch == true)
				{
					msgToDisplay += " Hence Smart Watch is disconnected.";
				}
				msgToDisplay += " Please ensure Internet Connectivity.";
				showDialogBox(msgToDisplay);							
			}
			else
			{
				Main.getBTController().setSubscriptionStatusToBTLibrary(m_s_watchMacId);
				// for case#1 and case#2
				SWLog.a("HeartBeatBroadcastReceiver : handleGracePeriodForSubscriptionCouldNotCheckedCase : " +
						"noOfDaysSubscriptionCouldNotBeChecked->" + noOfDaysSubscriptionCouldNotBeChecked + ". Do not disconnect the watch yet.");
			}
		}
		catch(Exception exp)
		{
			SWLog.e("HeartBeatBroadcastReceiver : handleGracePeriodForSubscriptionCouldNotCheckedCase : Exception->" + exp.getMessage());
		}
	}

	/**
	 * Dismisses any earlier code dialog before showing a new one. A null msgToDisplay is passed
	 * through unchanged as MESSAGE.
	 */
	private static void display5DigitCodeDialog(String msgToDisplay) 
	{
		try
		{
			removePrev5DigitDialog();
			FiveDigitCodeDialog fiveDigitCodeDlg = new FiveDigitCodeDialog();
			Bundle args = new Bundle();
			args.putString("MESSAGE", msgToDisplay);
			fiveDigitCodeDlg.setArguments(args);
			fiveDigitCodeDlg.show(Main.getCurrentFragmentManager(), "five_digit_code_dialog");
		}
		catch(Exception exp)
		{
			SWLog.e("HeartBeatBroadcastReceiver : display5DigitCodeDialog : Exception->" + exp.getMessage());
		}
	}

	/**
	 * Called before each new code dialog and at the start of both code-related handler cases.
	 */
	private static void removePrev5DigitDialog() 
	{
		// dismiss previous dialogs
		NotifierFactory.getInstance().getNotifier(9).eventNotify(302, null);
	}

	/**
	 * The dialog goes to the current fragment manager with no tag. A failure is logged at info
	 * level and not rethrown, so callers carry on with their next steps.
	 */
	private static void showDialogBox(String message)
	{
		try
		{
			SubscriptionErrorDialog dialog = new SubscriptionErrorDialog();
			Bundle args = new Bundle();
			args.putString("message", message);
			dialog.setArguments(args);                  
			dialog.show(Main.getCurrentFragmentManager(), null);
		}
		catch(Exception e)
		{
			SWLog.i("HeartBeatBroadcastReceiver : showDialogBox : Exception->" + e.getMessage());
			new Thread(new Runnable() 
			{                	
				@Override
				public void run() 
				{
					try 
					{
						SWLog.i("HeartBeatBroadcastReceiver : showDialogBox : show notification");
					} 
					catch (Exception e) 
					{
						SWLog.e("HeartBeatBroadcastReceiver : showDialogBox : Exception while notification->" + e.getMessage());
					}
				}
			}).start();
		}                
	}

	private static void showNotification(String message)
	{
		String msg = "";
		try
		{
			int ID = (int)System.currentTimeMillis();
			Notification notification;

			Intent showConnectionScreenIntent = Main.context.getPackageManager().getLaunchIntentForPackage(Main.context.getPackageName());

			PendingIntent mPendingIntent = PendingIntent.getActivity(Main.context, ID, showConnectionScreenIntent, 0);

			if(Main.m_b_isAndroidApiLevel16OrLater == false)
			{
				String[] dialogMessagesArray = message.split("\\.");
				msg = "";
				for(int c = 1; c < dialogMessagesArray.length; c++)
				{
					msg += dialogMessagesArray[c] + ".\n";
				}
				notification = new Notification(R.drawable.ic_launcher, msg, System.currentTimeMillis());
				notification.setLatestEventInfo(Main.context, "SmartWatch", msg, mPendingIntent);
				notification.flags |= Notification.FLAG_AUTO_CANCEL;
			}
			else
			{
				NotificationCompat.Builder mBuilder =
						new NotificationCompat.Builder(Main.context)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle("SmartWatch")
				.setContentText("Drag notification to expand.")
				.setStyle(new NotificationCompat.BigTextStyle()
				.bigText(message))
				.setContentIntent(mPendingIntent);
				notification = mBuilder.build();
				notification.flags |= Notification.FLAG_AUTO_CANCEL;
			}

			NotificationManager mNotificationManager = (NotificationManager)Main.context.getSystemService(Main.context.NOTIFICATION_SERVICE);
			mNotificationManager.notify(ID, notification);

		}
		catch(Exception exp)
		{
			SWLog.e("HeartBeatBroadcastReceiver : showNotification : Exception->" + exp.getMessage());
		}
	}

	/**
	 * Returns true only when the controller and the current watch exist, the watch status is 1,
	 * and disconnect() succeeds; every other case, including an exception, returns false.
	 */
	private static boolean disconnectWatch() 
	{
		try
		{
			SWBTController swBTController = Main.getBTController();
			if(swBTController != null)
			{
				SmartWatch smartWatch = swBTController.getCurrentSmartWatch();
				if(smartWatch != null)
				{
					// 1: connected
					if(smartWatch.getConnStatus() == 1)
					{
						smartWatch.getSmartWatchAddress();
						if(smartWatch != null)
						{
							boolean isWatchDisconnected = swBTController.disconnect();
							SWLog.a("HeartBeatBroadcastReceiver : disconnectWatch : isWatchDisconnected->" + isWatchDisconnected);
							return isWatchDisconnected;
						}
					}
				}
			}
		}
		catch(Exception exp)
		{
			SWLog.e("HeartBeatBroadcastReceiver : disconnectWatch : Exception->" + exp.getMessage());
		}

		SWLog.a("HeartBeatBroadcastReceiver : disconnectWatch : false");
		return false;
	}
	
	/**
	 * True only if the last subscription reply handled was SUCCESS, and that includes the
	 * grace-period message; each request sent from onReceive resets it first.
	 */
	public static boolean isSubscriptionValid()
	{
		return (m_u_subscriptionResponseStatus == RESPONSE_STATUS.SUCCESS) ? true : false;
	}

}
