/*
 * Wraps every network call the smart-watch app makes: a session token request, user-id lookup,
 * subscription validation, account login, event upload and reverse geocoding with a shortened map
 * link. One lazily created instance owns a pooled HTTP client, and every request goes through get
 * or post, then doAction, then parseResult, which hands back a body only for HTTP 200. The token
 * lives in a static field set by getTokenFromServer; the user-id, subscription, login and upload
 * requests all send it, so it must be fetched first. setServerDomain must also run first, because
 * every backend URL is built from SERVER_DOMAIN. The three methods ending in FromServer run on
 * their own thread, retry, and post a MyResponseStatus to a Handler.
 */
package com.cylevel.smartwatch.communication;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.cylevel.R;
import com.cylevel.notification.EventNotifier;
import com.cylevel.notification.NotifierFactory;
import com.cylevel.smartwatch.Main;
import com.cylevel.smartwatch.core.MyMedManager;
import com.cylevel.smartwatch.core.SmartWatchEvent;
import com.cylevel.smartwatch.core.SubscriptionManager;
import com.cylevel.smartwatch.core.SubscriptionManager.SUBSCRIPTION_TYPE;
import com.cylevel.smartwatch.core.WatchNAlertSettings;
import com.cylevel.smartwatch.utilities.SWAudioRecorder;
import com.cylevel.utilities.SWLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.net.ssl.SSLContext;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the client and the request builders; callers reach it only through getInstance, because
 * the constructor is private.
 */
public class SWServerManager {

	/**
	 * Shared by every request, including those made at the same time from the worker threads,
	 * which is why getNewHttpClient gives it a thread-safe connection manager.
	 */
	private HttpClient m_u_httpClient = null;
	/**
	 * Created on the first getInstance call and reused after that.
	 */
	private static SWServerManager m_u_swServerManager = null;
	/**
	 * Milliseconds, so 80 seconds, used for both the connect timeout and the socket read timeout.
	 */
	private static final int TIMEOUT = 80000;
	/**
	 * Values for the "what" field of the Handler messages; each message's obj is the final
	 * MyResponseStatus of that request.
	 */
	public static final int MESSAGE_USER_ID_RESPONSE = 1111;
	public static final int MESSAGE_SUBSCRIPTION_RESPONSE = 1112;
	public static final int MESSAGE_AUTHENTICATION_RESPONSE = 1113;

	/**
	 * NO_DATA_CONNECTION is returned when Main.isNetworkAvailable is false; PARSING_FAILURE comes
	 * only from exceptions inside uploadEventToServer.
	 */
	public static enum RESPONSE_STATUS {
		NO_DATA_CONNECTION, SUCCESS, FAILURE, PARSING_FAILURE
	}

	/**
	 * Sent as the apiKey field of the token request.
	 */
	private static final String API_KEY = "533df933099fa9f09c8d5227212a5a9226c200785c9662";
	private static final String API_VERSION = "1.0";
	/**
	 * Loops written as "retryCount <= MAX_RETRIES" make two attempts (0 and 1); doAction's "i <
	 * MAX_RETRIES" loop makes one.
	 */
	private static final int MAX_RETRIES = 1;
	/**
	 * Null until setServerDomain runs; string concatenation would then put the text "null" where
	 * the host belongs.
	 */
	private static String SERVER_DOMAIN = null;
	// Every server is reached over HTTPS: the requests carry the password, the token and the device's ids.
	private static boolean isProdServerApplySSL = true;
	/**
	 * Written only when the token request returns status 0; it is static, so the value is shared
	 * by every caller until the next successful fetch replaces it.
	 */
	private static String m_s_tokenFromServer = null;

	/**
	 * Builds the client first and then sets both timeouts on its params; any exception is logged,
	 * so construction itself does not throw.
	 */
	private SWServerManager() {
		try {
			m_u_httpClient = getNewHttpClient();
			m_u_httpClient.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, TIMEOUT);

			m_u_httpClient.getParams().setParameter(
					CoreConnectionPNames.SO_TIMEOUT, TIMEOUT);
		} catch (Exception e) {
			SWLog.e("SWServerManager : Constructor : Exception->"
					+ e.getMessage());
		}
	}

	/**
	 * Returns null only if construction throws, in which case the field is reset so a later call
	 * tries again.
	 */
	public static SWServerManager getInstance() {
		try {
			if (m_u_swServerManager == null) {
				m_u_swServerManager = new SWServerManager();
			}
		} catch (Exception e) {
			SWLog.e("SWServerManager : getInstance : Exception->"
					+ e.getMessage());
			m_u_swServerManager = null;
		}
		return m_u_swServerManager;
	}

	/**
	 * Null until getTokenFromServer has succeeded.
	 */
	public String getReceivedTokenString() {
		return m_s_tokenFromServer;
	}

	/**
	 * Runs on the calling thread and can block for up to the 80-second timeouts, so callers keep
	 * it off the UI thread. SUCCESS is set as soon as result.status is 0; any exception leaves the
	 * last value that was set.
	 */
	public RESPONSE_STATUS getTokenFromServer() {
		RESPONSE_STATUS result = RESPONSE_STATUS.FAILURE;

		try {
			if (Main.isNetworkAvailable() == false) {
				result = RESPONSE_STATUS.NO_DATA_CONNECTION;
				SWLog.a("SWServerManager : getTokenFromServer : Return NO_DATA_CONNECTION.");
			} else {
				String url = "";

				if (isProdServerApplySSL == true) {
					url = "https://" + SERVER_DOMAIN + "/mobap/generate"
							+ "/token";
				} else {
					url = "http://" + SERVER_DOMAIN + "/mobap/generate"
							+ "/token";
				}

				// getLine1Number and getDeviceId need the phone-state permission; a
				// SecurityException thrown here reaches the outer catch and the method returns
				// FAILURE.
				TelephonyManager telephonyManager = (TelephonyManager) Main.context
						.getSystemService(Context.TELEPHONY_SERVICE);

				// The body carries the API key and version, the app name from resources, the
				// versionName from PackageManager, the phone number, the device id, and the model
				// and OS release.
				JSONObject requestObject = new JSONObject();
				requestObject.put("apiKey", API_KEY);
				requestObject.put("apiVersion", API_VERSION);
				requestObject.put("appName",
						Main.context.getString(R.string.app_name));
				requestObject
						.put("appVersion",
								Main.context
										.getPackageManager()
										.getPackageInfo(
												Main.context.getPackageName(),
												0).versionName);
				requestObject.put("cellNumber",
						telephonyManager.getLine1Number());
				requestObject.put("imei", telephonyManager.getDeviceId());
				requestObject.put("model", android.os.Build.MODEL);
				requestObject.put("osType", "Android");
				requestObject.put("osVersion", android.os.Build.VERSION.RELEASE);

				SWLog.a("SWServerManager : getTokenFromServer : requestObject.toString()->"
						+ requestObject.toString());

				// post returns null for any non-200 status or transport error, which is the
				// FAILURE branch below.
				String resultJSONString = post(url, requestObject.toString());

				SWLog.a("SWServerManager : getTokenFromServer :  resultJSONString->"
						+ resultJSONString);

				// Expected reply: {"result":{"status":int,"message":...},"output":{"token":...}},
				// where status 0 means success.
				if (resultJSONString != null) {
					JSONObject jsonObj = new JSONObject(resultJSONString);
					JSONObject resultJSON = jsonObj.getJSONObject("result");
					if (resultJSON != null) {

						int status = resultJSON.getInt("status");
						if (status == 0) {
							result = RESPONSE_STATUS.SUCCESS;
							JSONObject outputJSON = jsonObj
									.getJSONObject("output");
							if (outputJSON != null) {
								// Saved in the static field so that later requests can send it.
								m_s_tokenFromServer = outputJSON
										.getString("token");
								SWLog.a("SWServerManager : getTokenFromServer : SUCCESS : m_s_tokenFromServer->"
										+ m_s_tokenFromServer);
							}
						} else {
							// A non-zero status ends the call; when "message" is missing,
							// getString throws and the catch returns FAILURE.
							result = RESPONSE_STATUS.FAILURE;
							SWLog.a("SWServerManager : getTokenFromServer : FAILURE : message->"
									+ resultJSON.getString("message"));
						}
					} else {
						SWLog.a("SWServerManager : getTokenFromServer : resultJSON null");
					}
				} else {
					SWLog.a("SWServerManager : getTokenFromServer : POST result FAILURE");
					result = RESPONSE_STATUS.FAILURE;
				}
			}
		} catch (Exception e) {
			SWLog.e("SWServerManager : getTokenFromServer : Exception->"
					+ e.getMessage());
		}
		return result;
	}

	/**
	 * Returns at once after starting a new thread for each call. The loop makes up to four
	 * attempts (noOfAttempts 0 to 3, because 3 is 1 * 3) and sleeps one second after each attempt
	 * that does not end the loop. It stops early on SUCCESS or once the server has answered, then
	 * posts MESSAGE_USER_ID_RESPONSE with the last status. A successful lookup is saved to
	 * settings even when handler is null.
	 */
	public void getUserIdFromServer(final Handler handler,
			final String watchId, final String fiveDigitCode) {
		try {
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					// Used both for the sleep length and as the factor in the attempt bound (1 * 3
					// = 3).
					final int noOfSleepSeconds = 1;

					MyResponseStatus userIdResponseStatus = null;
					try {
						int noOfAttempts = 0;

						while (noOfAttempts <= (noOfSleepSeconds * 3)) {
							if (Main.isNetworkAvailable()) {
								userIdResponseStatus = getUserId(watchId,
										fiveDigitCode);
							} else {
								// An offline attempt gets a fresh status whose
								// isRequestProcessedByServer is false, so the loop sleeps and
								// tries again.
								userIdResponseStatus = new MyResponseStatus();
								userIdResponseStatus.status = RESPONSE_STATUS.NO_DATA_CONNECTION;
							}

							SWLog.a("SWServerManager : getUserIdFromServer : noOfAttempt was->"
									+ noOfAttempts
									+ ", result->"
									+ String.valueOf(userIdResponseStatus.status));

							noOfAttempts++;

							if (userIdResponseStatus.status == RESPONSE_STATUS.SUCCESS) {
								SWLog.a("SWServerManager : getUserIdFromServer : SUCCESS : Hence break");
								break;
							}

							// A reply the server has processed is final even when it is a failure;
							// only a missing body, no network or an early exception leads to
							// another attempt.
							if (userIdResponseStatus.isRequestProcessedByServer == true) {
								SWLog.a("SWServerManager : getUserIdFromServer : isRequestProcessedByServer->"
										+ userIdResponseStatus.isRequestProcessedByServer
										+ " : Hence break");
								break;
							}

							SWLog.a("SWServerManager : getUserIdFromServer : result->"
									+ String.valueOf(userIdResponseStatus.status)
									+ ", message->"
									+ userIdResponseStatus.message
									+ ". Sleep");

							Thread.sleep(1000 * noOfSleepSeconds);
						}

						// If Thread.sleep is interrupted, the exception skips this block and no
						// message is sent.
						if (handler != null) {
							Message msg = handler.obtainMessage(
									MESSAGE_USER_ID_RESPONSE,
									userIdResponseStatus);
							handler.sendMessage(msg);
						}
					} catch (Exception e) {
						SWLog.e("SWServerManager : getUserIdFromServer : Exception1->"
								+ e.getMessage());
					}
				}
			});
			thread.start();

		} catch (Exception e) {
			SWLog.e("SWServerManager : getUserIdFromServer : Exception2->"
					+ e.getMessage());
		}
	}

	/**
	 * Posts the token, the code and the watch id. It marks the result as processed whenever
	 * result.status could be read. On status 0 it saves output.userId as the medical id. The
	 * defaults of FAILURE and not processed mean that a null body or an exception before status is
	 * read lets the caller retry.
	 */
	private MyResponseStatus getUserId(String watchId, String fiveDigitCode) {
		MyResponseStatus result = new MyResponseStatus();
		result.status = RESPONSE_STATUS.FAILURE;
		result.isRequestProcessedByServer = false;

		try {
			String url = "";

			if (isProdServerApplySSL == true) {
				url = "https://" + SERVER_DOMAIN + "/mobap/get"
						+ "/userid";
			} else {
				url = "http://" + SERVER_DOMAIN + "/mobap/get"
						+ "/userid";
			}

			JSONObject requestObject = new JSONObject();
			// When the token is still null, JSONObject.put removes the key, so the request is sent
			// without "token".
			requestObject.put("token", m_s_tokenFromServer);
			requestObject.put("digCode", fiveDigitCode);
			requestObject.put("macId", watchId);

			SWLog.a("SWServerManager : getUserId : requestObject.toString()->"
					+ requestObject.toString());
			String resultJSONString = post(url, requestObject.toString());
			SWLog.a("SWServerManager : getUserId : resultJSONString->"
					+ resultJSONString);

			if (resultJSONString != null) {
				JSONObject jsonObj = new JSONObject(resultJSONString);
				JSONObject resultJSON = jsonObj.getJSONObject("result");
				if (resultJSON != null) {

					int status = resultJSON.getInt("status");
					if (status == 0) {
						// Set before "message" is read, so a reply without a message still stops
						// the retry loop.
						result.isRequestProcessedByServer = true;
						result.status = RESPONSE_STATUS.SUCCESS;
						try {
							result.message = resultJSON.getString("message");
						} catch (Exception e) {
							SWLog.e("SWServerManager : getUserId : Exception1->"
									+ e.getMessage());
						}

						JSONObject outputJSON = jsonObj
								.getJSONObject("output");
						if (outputJSON != null) {
							// getInt throws when userId is missing or not numeric; the outer catch
							// then returns the SUCCESS already set, and the settings are left
							// untouched.
							int userIdFromServer = outputJSON.getInt("userId");
							SWLog.a("SWServerManager : getUserId : SUCCESS : userIdFromServer->"
									+ userIdFromServer);

							WatchNAlertSettings watchNAlertSettings = Main.getCyleVelSettings()
									.getWatchNAlertSettings();
							// The int is stored as text, for example 4521 becomes "4521"; the
							// settings object is saved first and then the in-memory settings are
							// written to file.
							watchNAlertSettings.setMedicalId("" + userIdFromServer);
							watchNAlertSettings.saveSettings();
							Main.saveSettingsFromMemoryTOFile();
						}
						
					} else {
						result.isRequestProcessedByServer = true;
						result.status = RESPONSE_STATUS.FAILURE;
						
						try {
							result.message = resultJSON.getString("message");
						} catch (Exception e) {
							SWLog.e("SWServerManager : getUserId : Exception2->"
									+ e.getMessage());
						}
						SWLog.a("SWServerManager : getUserId : FAILURE : message->"
								+ result.message);
					}
				} else {
					SWLog.a("SWServerManager : getUserId : resultJSON null");
				}
			} else {
				SWLog.a("SWServerManager : getUserId : POST result FAILURE");
			}
		} catch (Exception e) {
			SWLog.e("SWServerManager : getUserId : Exception->"
					+ e.getMessage());
		}
		return result;
	}

	/**
	 * Same thread and retry pattern as getUserIdFromServer: up to four attempts with one-second
	 * sleeps, stopping on SUCCESS or on a processed reply, then posting
	 * MESSAGE_SUBSCRIPTION_RESPONSE.
	 */
	public void getSubscriptionFromServer(final Handler handler,
			final String watchId, final int userId) {
		try {
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					final int noOfSleepSeconds = 1;

					MyResponseStatus subscriptionResponseStatus = null;
					try {
						int noOfAttempts = 0;

						while (noOfAttempts <= (noOfSleepSeconds * 3)) {
							if (Main.isNetworkAvailable()) {
								subscriptionResponseStatus = getSubscription(
										watchId, userId);
							} else {
								subscriptionResponseStatus = new MyResponseStatus();
								subscriptionResponseStatus.status = RESPONSE_STATUS.NO_DATA_CONNECTION;
							}

							SWLog.a("SWServerManager : getSubscriptionFromServer : noOfAttempt was->"
									+ noOfAttempts
									+ ", result->"
									+ String.valueOf(subscriptionResponseStatus.status));

							noOfAttempts++;

							if (subscriptionResponseStatus.status == RESPONSE_STATUS.SUCCESS) {
								break;
							}
							
							if (subscriptionResponseStatus.isRequestProcessedByServer == true) {
								SWLog.a("SWServerManager : getSubscriptionFromServer : isRequestProcessedByServer->"
										+ subscriptionResponseStatus.isRequestProcessedByServer
										+ " : Hence break");
								break;
							}

							SWLog.i("SWServerManager : getSubscriptionFromServer : result->"
									+ String.valueOf(subscriptionResponseStatus.status)
									+ ". Sleep");

							Thread.sleep(1000 * noOfSleepSeconds);
						}

						if (handler != null) {
							Message msg = handler.obtainMessage(
									MESSAGE_SUBSCRIPTION_RESPONSE,
									subscriptionResponseStatus);
							handler.sendMessage(msg);
						}
					} catch (Exception e) {
						SWLog.e("SWServerManager : getSubscriptionFromServer : Exception1->"
								+ e.getMessage());
					}
				}
			});
			thread.start();

		} catch (Exception e) {
			SWLog.e("SWServerManager : getSubscriptionFromServer : Exception2->"
					+ e.getMessage());
		}
	}

	/**
	 * GETs the subscription state with the token, watch id and user id as path segments. ACTIVE,
	 * TRIALING or PAYMENT_PAST_DUE lets it continue. It then maps SUB_NAME to a tier, applies that
	 * tier to snooze and medication reminders, resets the could-not-check counters and fires an
	 * app event. Any other state returns FAILURE with the server's message.
	 */
	private MyResponseStatus getSubscription(String watchId, int userId) {
		MyResponseStatus result = new MyResponseStatus();
		
		result.status = RESPONSE_STATUS.FAILURE;
		result.isRequestProcessedByServer = false;
		
		try {
			String url = "";

			if (isProdServerApplySSL == true) {
				url = "https://" + SERVER_DOMAIN + "/mobap"
						+ "/validate/subs/" + m_s_tokenFromServer + "/"
						+ watchId + "/" + userId;
			} else {
				url = "http://" + SERVER_DOMAIN + "/mobap"
						+ "/validate/subs/" + m_s_tokenFromServer + "/"
						+ watchId + "/" + userId;
			}

			JSONObject requestObject = new JSONObject();
			
			SWLog.i("SWServerManager : getSubscription : requestObject.toString()->"
					+ requestObject.toString());

			// query is null, so get uses the URL unchanged.
			String resultJSONString = get(url, null);
			
			SWLog.a("SWServerManager : getSubscription : resultJSONString->"
					+ resultJSONString);

			if (resultJSONString != null) {
				JSONObject jsonObj = new JSONObject(resultJSONString);
				JSONObject resultJSON = jsonObj.getJSONObject("result");
				if (resultJSON != null) {

					int status = resultJSON.getInt("status");
					
					if (status == 0) {
						// Set at once for status 0, so any later exception or invalid state in
						// this branch still ends the retry loop.
						result.isRequestProcessedByServer = true;
						result.status = RESPONSE_STATUS.SUCCESS;
						JSONObject outputJSON = jsonObj
								.getJSONObject("output");

						if (outputJSON != null) {
							JSONObject subscriptionDetails = outputJSON
									.getJSONObject("SUBSCRIPTION_DETAILS");
							
							if (subscriptionDetails != null) {
								boolean subscriptionIsValidToProceed = false;
								
								String subscriptionStatusStr = subscriptionDetails
										.getString("SUB_STATUS");
								
								// The comparison ignores case, so "Active" and "trialing" both
								// pass.
								if (subscriptionStatusStr
										.equalsIgnoreCase("ACTIVE")
										|| subscriptionStatusStr
												.equalsIgnoreCase("TRIALING")) {
									subscriptionIsValidToProceed = true;
								} else if (subscriptionStatusStr.equalsIgnoreCase("PAYMENT_PAST_DUE")) {
									// Payment is due; check whether grace days are left
									subscriptionIsValidToProceed = true;
									// PAYMENT_PAST_DUE always proceeds; this flag only chooses the
									// message. It is true when NO_OF_GRACE_DAYS_LEFT is present
									// and is not -1.
									boolean isSubscriptionInGracePeriod = false;
									if (subscriptionDetails.has("NO_OF_GRACE_DAYS_LEFT")) {
										int noOfGraceDaysLeft = subscriptionDetails.getInt("NO_OF_GRACE_DAYS_LEFT");
										// For example 5 or 0 counts as in grace ("You have 0 days
										// left..."), while -1 or a missing key gives the plain
										// "payment is due" message.
										if (noOfGraceDaysLeft != -1) {
											isSubscriptionInGracePeriod = true;
										}
									}
									
									if (isSubscriptionInGracePeriod) {
										int noOfGraceDaysLeft = subscriptionDetails.getInt("NO_OF_GRACE_DAYS_LEFT");
										
										// REASON is read from output, not from
										// SUBSCRIPTION_DETAILS; when it is missing, getString
										// throws and the outer catch returns the SUCCESS already
										// set, without applying the tier.
										String reasonForBeingInGracePeriod = outputJSON
												.getString("REASON");
										
										if (null != reasonForBeingInGracePeriod) {
											// A case-sensitive substring test: a reason containing
											// "declined" with 3 days left gives "Your Credit Card
											// was declined. You have 3 days left for payment."
											if (reasonForBeingInGracePeriod.contains("declined")) {
												result.message = "Your Credit Card was declined. You have " + noOfGraceDaysLeft + " days left for payment.";
											} else if (reasonForBeingInGracePeriod.contains("expired")) {
												result.message = "Your Credit Card has expired. You have " + noOfGraceDaysLeft + " days left for payment.";
											} else {
												result.message = "You have " + noOfGraceDaysLeft + " days left for Credit Card payment.";
											}
										} else {
											result.message = "You have " + noOfGraceDaysLeft + " days left for Credit Card payment.";
										}
										
										SWLog.i("SWServerManager : getSubscription : SUCCESS : noOfGraceDaysLeft->"
														+ noOfGraceDaysLeft
														+ ", reasonForBeingInGracePeriod->"
														+ reasonForBeingInGracePeriod);
									} else {
										SWLog.e("SWServerManager : getSubscription : SUCCESS : Your Credit Card payment is due. Could not check for no of grace days left. Something went wrong.");
										result.message = "Your Credit Card payment is due.";
									}
								}
								
								if (subscriptionIsValidToProceed == true) {
									// Read before setSubscriptionType overwrites it, so the gold
									// branch can skip re-arming reminders that an earlier gold
									// result already set.
									SUBSCRIPTION_TYPE previousSubscriptionType = SubscriptionManager.getInstance()
											.getSubscriptionType();
									// Only "Gold" or "Premium" (ignoring case) selects
									// GOLD_PREMIUM; any other name, such as "Basic", falls back to
									// SILVER_STANDARD.
									SUBSCRIPTION_TYPE subscriptionTypeFromServer = SUBSCRIPTION_TYPE.SILVER_STANDARD;
									String subscriptionTypeStr = subscriptionDetails
											.getString("SUB_NAME");
									
									if (subscriptionTypeStr
											.equalsIgnoreCase("Gold")
											|| subscriptionTypeStr
													.equalsIgnoreCase("Premium")) {
										subscriptionTypeFromServer = SUBSCRIPTION_TYPE.GOLD_PREMIUM;
									}
									
									SubscriptionManager.getInstance()
											.setSubscriptionType(subscriptionTypeFromServer);
									
									SWLog.a("SWServerManager : getSubscription : SUCCESS : subscriptionType->"
											+ subscriptionTypeStr);

									// The silver tier turns off snooze, saves it, pushes the watch
									// parameters when a Bluetooth controller exists, and then
									// clears every medication alarm.
									if (subscriptionTypeFromServer == SUBSCRIPTION_TYPE.SILVER_STANDARD) {
										// Silver: disable snooze and update the watch parameters
										WatchNAlertSettings watchNAlert = Main.getCyleVelSettings()
												.getWatchNAlertSettings();
										watchNAlert.setEnableSnooze(false);
										watchNAlert.saveSettings();
										Main.saveSettingsFromMemoryTOFile();

										SWBTController btController = Main.getBTController();
										if (btController != null) {
											btController.sendAndVerifyWatchParameters();
										}

										// Silver: discard all existing med reminders
										MyMedManager myMedManager = MyMedManager.getInstance();
										if (myMedManager != null) {
											myMedManager.resetAllMedAlarms();
										}
									} else {
										// The gold tier sets all reminders only when the watch
										// supports them and the previous tier was not gold; when
										// the watch lacks support, it clears them instead.
										MyMedManager myMedManager = MyMedManager.getInstance();
										
										if (Main.isMedReminderSupportedByWatch()) {
											if (previousSubscriptionType != SUBSCRIPTION_TYPE.GOLD_PREMIUM) {
												SWLog.a("SWServerManager : getSubscription : Watch supports MedRem. Hence setAllMedReminders.");
												if (myMedManager != null) {
													myMedManager.setAllMedReminders();
												}
											} else {
												SWLog.a("SWServerManager : getSubscription : previousSubscriptionType is GOLD_PREMIUM. Hence no need to set all MedReminders again.");
											}
										} else {
											SWLog.a("SWServerManager : getSubscription : Watch DOES NOT support MedRem. Hence resetAllMedAlarms.");
											if (myMedManager != null) {
												myMedManager.resetAllMedAlarms();
											}
										}
									}
									
									//Memory and Settings reset
									SharedPreferences.Editor settingsEditor = Main.getEditor();

									// Both values are stored as strings; "0" and "" return the
									// could-not-check count and date to their starting values.
									// commit writes synchronously before the settings file is
									// saved.
									settingsEditor.putString("SHARED_PREFERENCES_COULD_NOT_CHECK_SUBSCRIPTION_CNT", "0");
									settingsEditor.putString("SHARED_PREFERENCES_LAST_SUBSCRIPTION_COULD_NOT_CHECK_DATE", "");
									
									settingsEditor.commit();
									Main.saveSettingsFromMemoryTOFile();
									
									// Runs only after the tier has been applied; it sends event
									// 203 with true to the notifier that NotifierFactory returns
									// for 9.
									EventNotifier appEventNotifier = NotifierFactory
												.getInstance()
												.getNotifier(9);
									appEventNotifier.eventNotify(203, true);
								} else {
									// An unlisted state such as "CANCELED" returns FAILURE with
									// the server's message; processed is already true, so the
									// caller does not retry.
									result.status = RESPONSE_STATUS.FAILURE;
									result.message = resultJSON
											.getString("message");
									SWLog.a("SWServerManager : getSubscription : FAILURE : As subscriptionStatusStr->"
											+ subscriptionStatusStr
											+ " : message->"
											+ resultJSON.getString("message"));
								}
							} else {
								result.status = RESPONSE_STATUS.FAILURE;
								result.message = resultJSON.getString("message");
								SWLog.a("SWServerManager : getSubscription : FAILURE : No SUBSCRIPTION_DETAILS available. message->"
										+ resultJSON.getString("message"));
							}
						} else {
							result.status = RESPONSE_STATUS.FAILURE;
							result.message = resultJSON.getString("message");
							SWLog.a("SWServerManager : getSubscription : FAILURE : As outputJSON is null");
						}
					} else {
						// A non-zero status is a processed reply, so the retry loop stops.
						result.status = RESPONSE_STATUS.FAILURE;
						result.isRequestProcessedByServer = true;
						result.message = resultJSON.getString("message");
						SWLog.a("SWServerManager : getSubscription : FAILURE : message->"
								+ resultJSON.getString("message"));
					}
				} else {
					SWLog.a("SWServerManager : getSubscription : resultJSON null");
				}
			} else {
				// Processed stays false here, so the caller's loop tries again.
				SWLog.a("SWServerManager : getSubscription : GET result FAILURE");
				result.status = RESPONSE_STATUS.FAILURE;
			}
		} catch (Exception e) {
			SWLog.e("SWServerManager : getSubscription : Exception->"
					+ e.getMessage());
		}
		return result;
	}


	/**
	 * Same thread and retry pattern as the other FromServer methods, posting
	 * MESSAGE_AUTHENTICATION_RESPONSE; combined with the inner loop of
	 * getUserAuthenticationForPebble, it can send up to 8 POSTs (4 attempts × 2).
	 */
	public void getUserAuthenticationForPebbleFromServer(final Handler handler,
			final String emailId, final String password) {
		try {
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					final int noOfSleepSeconds = 1;

					MyResponseStatus userIdResponseStatus = null;
					try {
						int noOfAttempts = 0;

						while (noOfAttempts <= (noOfSleepSeconds * 3)) {
							if (Main.isNetworkAvailable()) {
								userIdResponseStatus = getUserAuthenticationForPebble(emailId,
										password);
							} else {
								userIdResponseStatus = new MyResponseStatus();
								userIdResponseStatus.status = RESPONSE_STATUS.NO_DATA_CONNECTION;
							}

							SWLog.a("SWServerManager : getUserAuthenticationForPebbleFromServer : noOfAttempt was->"
									+ noOfAttempts
									+ ", result->"
									+ String.valueOf(userIdResponseStatus.status));

							noOfAttempts++;

							if (userIdResponseStatus.status == RESPONSE_STATUS.SUCCESS) {
								SWLog.a("SWServerManager : getUserAuthenticationForPebbleFromServer : SUCCESS : Hence break");
								break;
							}

							if (userIdResponseStatus.isRequestProcessedByServer == true) {
								SWLog.a("SWServerManager : getUserAuthenticationForPebbleFromServer : isRequestProcessedByServer->"
										+ userIdResponseStatus.isRequestProcessedByServer
										+ " : Hence break");
								break;
							}

							SWLog.a("SWServerManager : getUserAuthenticationForPebbleFromServer : result->"
									+ String.valueOf(userIdResponseStatus.status)
									+ ", message->"
									+ userIdResponseStatus.message
									+ ". Sleep");

							Thread.sleep(1000 * noOfSleepSeconds);
						}

						if (handler != null) {
							Message msg = handler.obtainMessage(
									MESSAGE_AUTHENTICATION_RESPONSE,
									userIdResponseStatus);
							handler.sendMessage(msg);
						}
					} catch (Exception e) {
						SWLog.e("SWServerManager : getUserAuthenticationForPebbleFromServer : Exception1->"
								+ e.getMessage());
					}
				}
			});
			thread.start();

		} catch (Exception e) {
			SWLog.e("SWServerManager : getUserAuthenticationForPebbleFromServer : Exception2->"
					+ e.getMessage());
		}
	}

	/**
	 * Posts the user name, password and token. Only a null body repeats the POST (up to twice,
	 * with no pause), while any parsed reply ends the loop. On status 0 it saves USER_ID as the
	 * medical id and keeps the user name in shared preferences.
	 */
	private MyResponseStatus getUserAuthenticationForPebble(String emailId, String password) {
		MyResponseStatus result = new MyResponseStatus();
		result.status = RESPONSE_STATUS.FAILURE;
		result.isRequestProcessedByServer = false;
		
		try {
			String url = "";

			if (isProdServerApplySSL == true) {
				url = "https://" + SERVER_DOMAIN + "/mobap/pw/login";
			} else {
				url = "http://" + SERVER_DOMAIN + "/mobap/pw/login";
			}

			JSONObject requestObject = new JSONObject();
			requestObject.put("userName", emailId);
			requestObject.put("password", password);
			requestObject.put("token", m_s_tokenFromServer);
			
			int retryCount = 0;
			String resultJSONString = null;
			
			while(retryCount <= MAX_RETRIES) {
				// The request holds the password, so only the attempt is logged
				SWLog.a("SWServerManager : getUserAuthenticationForPebble : retryCount->" + retryCount + ", sending login request");
				
				resultJSONString = post(url, requestObject.toString());
				
				SWLog.a("SWServerManager : getUserAuthenticationForPebble : retryCount->" + retryCount + ", resultJSONString->"
						+ resultJSONString);
				
				if (resultJSONString != null) {
					JSONObject jsonObj = new JSONObject(resultJSONString);
					JSONObject resultJSON = jsonObj.getJSONObject("result");
					if (resultJSON != null) {
						
						int status = resultJSON.getInt("status");
						if (status == 0) {
							result.isRequestProcessedByServer = true;
							result.status = RESPONSE_STATUS.SUCCESS;
							try {
								result.message = resultJSON.getString("message");
							} catch (Exception e) {
								SWLog.e("SWServerManager : getUserAuthenticationForPebble : Exception1->"
										+ e.getMessage());
							}
						
							SWLog.a("SWServerManager : getUserAuthenticationForPebble : retryCount->" + retryCount + ", SUCCESS");
							JSONObject outputJSON = jsonObj
									.getJSONObject("output");
							if (outputJSON != null) {
								// The key here is upper-case USER_ID, unlike userId in getUserId.
								int userIdFromServer = outputJSON.getInt("USER_ID");
								
								WatchNAlertSettings watchNAlertSettings = Main.getCyleVelSettings()
										.getWatchNAlertSettings();
								watchNAlertSettings.setMedicalId("" + userIdFromServer);
								watchNAlertSettings.saveSettings();
								Main.saveSettingsFromMemoryTOFile();
								
								SharedPreferences.Editor settingsEditor = Main.getEditor();

								settingsEditor.putString("SHARED_PREFERENCES_LOGIN_USER_NAME", emailId);
								// Any stored password entry is removed, so only the user name
								// persists after a login.
								settingsEditor.remove("SHARED_PREFERENCES_LOGIN_PASSWORD");

								settingsEditor.commit();
								Main.saveSettingsFromMemoryTOFile();
								
							} else {
								SWLog.e("SWServerManager : getUserAuthenticationForPebble : USER_ID not present. Some incorrect Response.");
							}
							break;
						} else {
							result.isRequestProcessedByServer = true;
							result.status = RESPONSE_STATUS.FAILURE;
							try {
								result.message = resultJSON.getString("message");
							} catch (Exception e) {
								SWLog.e("SWServerManager : getUserAuthenticationForPebble : Exception2->"
										+ e.getMessage());
							}
							SWLog.a("SWServerManager : getUserAuthenticationForPebble : FAILURE : message->"
									+ result.message);
							break;
						}
					} else {
						SWLog.a("SWServerManager : getUserAuthenticationForPebble : retryCount->" + retryCount + ", resultJSON null");
						break;
					}
				} else {
					// No break here, so the loop posts again right away while retryCount stays
					// within MAX_RETRIES.
					SWLog.a("SWServerManager : getUserAuthenticationForPebble : retryCount->" + retryCount + ", POST result FAILURE");
				}
				
				retryCount++;
			}
		} catch (Exception e) {
			SWLog.e("SWServerManager : getUserAuthenticationForPebble : Exception->"
					+ e.getMessage());
		}
		return result;
	}


	/**
	 * Runs synchronously on the caller's thread and returns NO_DATA_CONNECTION, SUCCESS, FAILURE
	 * or PARSING_FAILURE. It builds one JSON body from the event, adds Base64 audio and, for
	 * motion types, per-sample data, then posts it. The finally block runs on every exit,
	 * including the early offline return, so the event's data arrays are null afterwards whatever
	 * the result.
	 */
	public RESPONSE_STATUS uploadEventToServer(SmartWatchEvent event) {
		RESPONSE_STATUS result = RESPONSE_STATUS.FAILURE;

		try {
			if (Main.isNetworkAvailable() == false) {
				result = RESPONSE_STATUS.NO_DATA_CONNECTION;
				SWLog.a("SWServerManager : uploadEventToServer : Return NO_DATA_CONNECTION.");
				return result;
			}

			String url = "";

			if (isProdServerApplySSL == true) {
				url = "https://" + SERVER_DOMAIN + "/mobap/create/event";
			} else {
				url = "http://" + SERVER_DOMAIN + "/mobap/create/event";
			}

			JSONObject requestObject = new JSONObject();

			requestObject.put("token", m_s_tokenFromServer);
			// A non-numeric user id, such as "", throws NumberFormatException; the generic catch
			// turns that into PARSING_FAILURE.
			requestObject.put("userId", Integer.parseInt(event.getUserId()));
			requestObject.put("macId", event.getSmartWatchID());
			// A fixed device name is sent; event.getSmartWatchName appears only in the log line
			// below.
			requestObject.put("deviceName", "PebbleWatch");
			requestObject.put("deviceVersion", event.getSmartWatchVersion());
			
			// Three types get server-specific names; every other type is sent under its enum name,
			// for example Emergency becomes "Emergency".
			if (event.getEventType() == Main.SmartWatchEventType.PartialOnsetSeizure) {
				requestObject.put("eventType", "Seizure");
			} else if (event.getEventType() ==  Main.SmartWatchEventType.MedReminderAcknowledged) {
				requestObject.put("eventType", "MedReminderOk");
			} else if (event.getEventType() ==  Main.SmartWatchEventType.MedReminderNOTAcknowledged) {
				requestObject.put("eventType", "MedReminderIgnored");
			} else {
				requestObject.put("eventType", event.getEventType().toString());
			}

			// The local date and 24-hour time in the default time zone, followed by a space and
			// that zone's long display name; localDateGmt carries the same moment as epoch
			// milliseconds.
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");

			String timeStampWithZoneStr = simpleDateFormat.format(event
					.getEventDate());
			
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(event.getEventDate());
			String timeZone = calendar.getTimeZone().getDisplayName();
			
			timeStampWithZoneStr += " " + timeZone;

			requestObject.put("localDate", timeStampWithZoneStr);
			requestObject.put("localDateGmt", event.getEventDate().getTime());

			// Base64EncodData
			String audioFilePath = null;
			
			// matches("") and matches(" ") are true only for an empty name or a single space, so
			// those names and null mean no audio. Folder and name are joined with no separator
			// added.
			if (event.getAudioRecordingFileName() != null
					&& event.getAudioRecordingFileName().matches("") == false
					&& event.getAudioRecordingFileName().matches(" ") == false) {
				audioFilePath = SWAudioRecorder.getInstance()
						.getAudioRecordingFolderPath()
						+ event.getAudioRecordingFileName();
			}
			
			// A null or missing file gives null, and put with null drops the "audio" key
			// altogether.
			String base64EncodData = getBase64EncodedData(audioFilePath);
			requestObject.put("audio", base64EncodData);

			requestObject.put("sensitivity", event.getSensitivity());
			requestObject.put("duration", event.getDuration());

			requestObject.put("recSensitivity", event.getRecordingSesitivity());
			requestObject.put("recDuration", event.getRecordingDuration());
			requestObject.put("recCount", event.getRecordingCount());

			requestObject.put("lat", event.getLatitude());
			requestObject.put("lng", event.getLongitude());

			requestObject.put("address", event.getAddress());

			requestObject.put("appCode", 1);
			requestObject.put("codeUsed", event.getFiveDigitCode());
			
			// For summary types, samplingRate 25 is added only when summary values exist. Each
			// value becomes its own one-element array, so values {3, -1} give encodData
			// "[[{\"x\":\"3\"}],[{\"x\":\"-1\"}]]" as a string, not a nested array. length is the
			// total duration cast to int.
			if (event.getEventType() == Main.SmartWatchEventType.AbnormalMotionEnd
					|| event.getEventType() == Main.SmartWatchEventType.TestAbnormalMotionEnd
					|| event.getEventType() == Main.SmartWatchEventType.EmergencySummary
					|| event.getEventType() == Main.SmartWatchEventType.TestEmergencySummary
					|| event.getEventType() == Main.SmartWatchEventType.FalseAlarmSummary) {
				JSONArray eventDataArray = null;
				
				eventDataArray = new JSONArray();
				
				event.getData();
		
				int noOfRecords = 0;

				int xValues[] = null;

				if (event.getSummaryDataValues() != null) {
					requestObject.put("samplingRate", 25);
					noOfRecords = event.getSummaryDataValues().length;
					xValues = new int[noOfRecords];
					xValues = event.getSummaryDataValues();
				}
				
				SWLog.i("SWServerManager : uploadEventToServer : xValues-> " + xValues
						+ ", noOfRecords->" + noOfRecords);
				
				if (xValues != null) {
					for (int i = 0; i < noOfRecords; i++) {
						JSONArray eventRecordArray = new JSONArray();
						JSONObject jsonObjectX = new JSONObject();
						jsonObjectX.put("x", "" + xValues[i]);
						
						eventRecordArray.put(jsonObjectX);
						
						eventDataArray.put(eventRecordArray);
					}
				}
				
				requestObject.put("encodData", eventDataArray + "");
				requestObject.put("length", (int)event.getTotalDuration());
			} else if (event.getEventType() == Main.SmartWatchEventType.AbnormalMotion
					|| event.getEventType() == Main.SmartWatchEventType.TestAbnormalMotion
					|| event.getEventType() == Main.SmartWatchEventType.Emergency
					|| event.getEventType() == Main.SmartWatchEventType.TestEmergency
					|| event.getEventType() == Main.SmartWatchEventType.FalseAlarm) {
				JSONArray eventDataArray = null;
				
				eventDataArray = new JSONArray();
				
				event.getData();
		
				// The record count comes from the event, not from the array lengths; an array
				// shorter than the count throws ArrayIndexOutOfBoundsException, which ends as
				// PARSING_FAILURE.
				int noOfRecords = event.getRecordingCount();

				int xValues[] = event.getXValues();
				int yValues[] = event.getYValues();
				int zValues[] = event.getZValues();
				
				SWLog.i("SWServerManager : uploadEventToServer : xValues-> " + xValues
						+ ", yValues->" + yValues + ", zValues->" + zValues
						+ ", noOfRecords->" + noOfRecords);
				
				// When any axis array is null, encodData is sent as "[]". With count 2, x {1,2}, y
				// {3,4} and z {5,6}, the first record is [{"x":"1"},{"y":"3"},{"z":"5"}]. Event
				// types in neither group send no encodData key.
				if (xValues != null && yValues != null && zValues != null) {
					for (int i = 0; i < noOfRecords; i++) {
						JSONArray eventRecordArray = new JSONArray();
						JSONObject jsonObjectX = new JSONObject();
						jsonObjectX.put("x", "" + xValues[i]);
						
						JSONObject jsonObjectY = new JSONObject();
						jsonObjectY.put("y", "" + yValues[i]);
						
						JSONObject jsonObjectZ = new JSONObject();
						jsonObjectZ.put("z", "" + zValues[i]);
						
						eventRecordArray.put(jsonObjectX);
						eventRecordArray.put(jsonObjectY);
						eventRecordArray.put(jsonObjectZ);
						
						eventDataArray.put(eventRecordArray);
					}
				}
				
				requestObject.put("encodData", eventDataArray + "");
			}

			SWLog.a("SWServerManager : setValues : token->" + m_s_tokenFromServer
					+ ", userId->" + event.getUserId() + ", codeUsed->"
					+ event.getFiveDigitCode() + ", macId->"
					+ event.getSmartWatchID() + ", deviceName->"
					+ event.getSmartWatchName() + ", deviceVersion->"
					+ event.getSmartWatchVersion() + ", eventType->"
					+ event.getEventType().toString() + ", localDate->"
					+ timeStampWithZoneStr
					+ ", audio->" + audioFilePath
					+ ", sensitivity->" + event.getSensitivity()
					+ ", duration->" + event.getDuration()
					+ ", recSensitivity->" + event.getRecordingSesitivity()
					+ ", recDuration->" + event.getRecordingDuration()
					+ ", recCount->" + event.getRecordingCount()
					+ ", length->" + event.getTotalDuration()
					+ ", address->" + event.getAddress());

			int retryCount = 0;
			String resultJSONString = null;
			boolean repeat = true;

			// The body is posted again only when the reply is null; any parsed reply, success or
			// failure, ends the loop, so at most 2 POSTs are made.
			while (retryCount <= MAX_RETRIES && repeat) {
				resultJSONString = post(url, requestObject.toString());
				
				SWLog.a("SWServerManager : uploadEventToServer : EventId->" + event.getEventID() + ", retryCount->" + retryCount + ", resultJSONString->"
						+ resultJSONString + ", requestObject->" + requestObject.toString());

				if (resultJSONString != null) {
					JSONObject jsonObj = new JSONObject(resultJSONString);
					JSONObject resultJSON = jsonObj.getJSONObject("result");
					if (resultJSON != null) {

						int status = resultJSON.getInt("status");
						if (status == 0) {
							result = RESPONSE_STATUS.SUCCESS;
							repeat = false;
							SWLog.a("SWServerManager : uploadEventToServer : retryCount->" + retryCount + ", SUCCESS");
						} else {
							result = RESPONSE_STATUS.FAILURE;
							SWLog.a("SWServerManager : uploadEventToServer : retryCount->" + retryCount + ", FAILURE : message->"
									+ resultJSON.getString("message"));
							repeat = false;
							break;
						}
					} else {
						repeat = false;
						SWLog.a("SWServerManager : uploadEventToServer : retryCount->" + retryCount + ", resultJSON null");
						break;
					}
				} else {
					SWLog.a("SWServerManager : uploadEventToServer : retryCount->" + retryCount + ", POST result FAILURE");
					result = RESPONSE_STATUS.FAILURE;
				}

				retryCount++;
			}
		} catch (JSONException e) {
			SWLog.e("SWServerManager : uploadEventToServer : JSONException->" + e.getMessage());
			result = RESPONSE_STATUS.PARSING_FAILURE;
		} catch (Exception e) {
			SWLog.e("SWServerManager : uploadEventToServer : Exception->" + e.getMessage());
			result = RESPONSE_STATUS.PARSING_FAILURE;
		} finally {
			// Release the motion and summary data arrays held by the event
			event.setMotionDataArrays(null, null, null);
			event.setSummaryDataArray(null);
		}
		
		return result;
	}

	/**
	 * Returns "" for the (-1.0, -1.0) pair. Otherwise it starts from a plain map link and, when
	 * geocoding returns OK, replaces it with the formatted address, the accuracy text and a short
	 * link. A non-null body ends the loop even if its status is not OK, so only a null body is
	 * retried, for up to 2 GETs.
	 */
	public String getAddressFromGoogleMapAPI(double lat, double lon, float accuracy) {
		String address = "";
		// Both coordinates must equal -1.0 exactly; a pair with only one -1.0 is still looked up.
		if (lat == -1.0 && lon == -1.0) {		
			// Invalid latitude and longitude
			address = "";
		} else {
			String googleMapLink = "http://maps.google.com/maps?q="+lat+","+lon;
			address = googleMapLink;
			try {
				if (Main.isNetworkAvailable()) {
					String url = "https://maps.googleapis.com/maps/api/geocode/json?latlng=" + lat + "," + lon;
					
					final int MAX_RETRIES = 1;
					int retryCount = 0;
					String resultJSONString = null;
					
					while (retryCount <= MAX_RETRIES) {
						resultJSONString = get(url, null);

						SWLog.a("SmartWatchServer : getAddressFromGoogleMapApi : tryCount->" + retryCount + ", resultJSONString->" + resultJSONString);
						
						if (resultJSONString != null) {
							JSONObject jsonObj = new JSONObject(resultJSONString);
							String Status = jsonObj.getString("status");
							if (Status.equalsIgnoreCase("OK")) {
								JSONArray Results = jsonObj.getJSONArray("results");
								// The first result is taken; an OK reply with an empty results
								// array throws here, and the catch keeps the plain map link.
								JSONObject zero = Results.getJSONObject(0);
								
								String tempAddress = zero.getString("formatted_address");
								
								SWLog.a("SmartWatchServer : getAddressFromGoogleMapApi : tryCount->" + retryCount + ", tempAddress->" + tempAddress);
								
								// Turns the address into one path segment: spaces become '+' and
								// both slash kinds become '-', so "12 Main St/B" becomes
								// "12+Main+St-B". The pattern "\\\\" matches one backslash.
								String addressForUrl = tempAddress.replaceAll(" ", "+");
								addressForUrl = addressForUrl.replaceAll("/", "-");
								addressForUrl = addressForUrl.replaceAll("\\\\", "-");
								
								String longLocationUrl = "https://www.google.com/maps/place/" + addressForUrl + "/@" + lat + "," + lon;
								
								// Falls back to the plain map link below when shortening returns
								// null.
								String shortLocationUrl = getShortUrlFromTinyUrlWebService(longLocationUrl);
								
								// Converts metres to feet and truncates, so an accuracy of 10.0
								// gives 32 (from 32.8084).
								int accuracyInFeets = (int)(accuracy * 3.28084);
								
								tempAddress += " " + String.format(Main.context.getString(R.string.str_accurate_to), accuracyInFeets);
								
								address = tempAddress;
								
								if (shortLocationUrl != null) {
									address += "\n" + shortLocationUrl;
								} else {
									address += "\n" + googleMapLink;
								}
								
								SWLog.a("SmartWatchServer : getAddressFromGoogleMapApi : longLocationUrl->" + longLocationUrl
										+ ", shortLocationUrl->" + shortLocationUrl);
							} else {
								SWLog.e("SmartWatchServer : getAddressFromGoogleMapApi : tryCount->" + retryCount + ", Status->" + Status);
							}
							break;
						}
						
						retryCount++;
					}
				} else {
					SWLog.e("SmartWatchServer : getAddressFromGoogleMapApi : No Internet Connection.");
				}
			} catch (Exception e) {
				SWLog.e("SmartWatchServer : getAddressFromGoogleMapApi : Exception->" + e.getMessage());
			}
		}
		return address;
	}
	
	private String getShortUrlFromGoogleShortenerApi(String longUrl) {
		String shortUrl = null;
		try {
			JSONObject requestObject = new JSONObject();
			requestObject.put("longUrl", longUrl);
			
			SWLog.a("SmartWatchServer : getShortUrlFromGoogleShortenerApi : requestObject.toString()->" + requestObject.toString());
			String resultJSONString = post("https://www.googleapis.com/urlshortener/v1/url", requestObject.toString());
			
			SWLog.a("SmartWatchServer : getShortUrlFromGoogleShortenerApi : resultJSONString->" + resultJSONString);
			
			if (resultJSONString != null) {
				JSONObject jsonObj = new JSONObject(resultJSONString);
				
				if (jsonObj != null) {
					shortUrl = jsonObj.getString("id");
				}
			}
		} catch (Exception e) {
			SWLog.e("SmartWatchServer : getShortUrlFromGoogleShortenerApi : Exception2->" + e.getMessage());
		}
		return shortUrl;
	}

	/**
	 * The long URL is appended to the query without encoding. Any non-null body is used as the
	 * short URL as it stands; only a null body is retried, for up to 2 GETs, and an exception ends
	 * the loop.
	 */
	private String getShortUrlFromTinyUrlWebService(String longUrl) {
		String shortUrl = null;
		int tryCount = 0;
		final int MAX_RETRIES = 1;
		while (tryCount <= MAX_RETRIES) {
			try {
				String resultJSONString = get("http://tinyurl.com/api-create.php?url=" + longUrl, null);
				
				SWLog.a("SmartWatchServer : getShortUrlFromTinyUrlWebService : resultJSONString->" + resultJSONString);
				
				if (resultJSONString != null) {
					shortUrl = resultJSONString;
					break;
				}
			} catch (Exception e) {
				SWLog.e("SmartWatchServer : getShortUrlFromTinyUrlWebService : Exception2->" + e.getMessage());
				break;
			}
			tryCount++;
		}
		return shortUrl;
	}

	/**
	 * query is appended raw. A malformed URL, or an exception inside doAction, is logged, and null
	 * is returned.
	 */
	private String get(String url, String query) {
		String result = null;
		try {
			SWLog.a("SWServerManager : get : url-> " + url);
			if (query != null) {
				url = url + query;
			}
			
			HttpGet get = new HttpGet(url);
			HttpResponse response = doAction(get);
			result = parseResult(response);
		} catch (Exception e) {
			SWLog.e("SWServerManager : get : Exception->" + e.getMessage());
		}
		return result;
	}
	
	/**
	 * Sends data as UTF-8 JSON and returns the body only for HTTP 200. A null data string makes
	 * StringEntity throw, which gives null.
	 */
	private String post(String url, String data) {
		String result = null;
		
		try {
			SWLog.a("SWServerManager : post : url->" + url);
			
			HttpPost post = new HttpPost(url);
			post.setEntity(new StringEntity(data, HTTP.UTF_8));
			
			// Json-Length counts chars, not bytes, so "é" counts 1 here but takes 2 bytes in the
			// UTF-8 body.
			int jsonLength = data.length();
			post.setHeader("Content-type", "application/json");
			post.setHeader("Json-Length", "" + jsonLength);
			
			HttpResponse response = doAction(post);
			result = parseResult(response);
		} catch (Exception e) {
			SWLog.e("SWServerManager : post : Exception->" + e.getMessage());
		}
		
		return result;
	}
	
	/**
	 * MAX_RETRIES is 1, so execute runs once. A 504 or 408 reply is returned to the caller like
	 * any other status, and parseResult then yields null. A connect timeout is rethrown, and get
	 * or post catch it. Any other exception is logged and leaves response null, which parseResult
	 * also turns into null.
	 */
	private HttpResponse doAction(HttpUriRequest r)
			throws ClientProtocolException, IOException {

		HttpResponse response = null;
		ConnectTimeoutException timeoutEx = null;
		for (int i = 0; i < MAX_RETRIES; i++) {

			try {
				SWLog.a("SWServerManager : doAction : call execute method : m_u_httpClient->" + m_u_httpClient
						+ ", request->" + r);
				response = m_u_httpClient.execute(r);
				SWLog.a("SWServerManager : doAction : Executed the request.");
				// The break below leaves only the switch; with a single pass, the loop then ends
				// and the timeout response is returned.
				switch (response.getStatusLine().getStatusCode()) {
				case HttpStatus.SC_GATEWAY_TIMEOUT:
				case HttpStatus.SC_REQUEST_TIMEOUT:
					break;
				default:
					return response;
				}

			} catch (ConnectTimeoutException ex) {
				SWLog.e("SWServerManager : doAction : ConnectTimeoutException->" + ex.getMessage());
				timeoutEx = ex;
			} catch (UnknownHostException ex) {
				SWLog.e("SWServerManager : doAction : UnknownHostException->" + ex.getMessage());
			} catch (Exception ex) {
				SWLog.e("SWServerManager : doAction : Exception->"
						+ ex.getMessage() + ", toString->" + ex.toString());
				ex.printStackTrace();
			}
		}

		if (timeoutEx != null) {
			throw timeoutEx;
		}

		return response;
	}

	/**
	 * Returns the body only for HTTP 200, and an empty 200 body gives "". For other statuses the
	 * entity is consumed so the pooled connection can be reused. A null response throws inside the
	 * try, which gives null.
	 */
	private String parseResult(HttpResponse response) {
		String result = null;

		try {
			int statuCode = response.getStatusLine().getStatusCode();
			SWLog.a("SWServerManager : parseResult :  statusCode-> " + statuCode);

			if (statuCode == HttpStatus.SC_OK) {
				if (response.getEntity() != null) {
					result = EntityUtils.toString(response.getEntity());
				} else {
					SWLog.a("SWServerManager : parseResult :  response.getEntity() is null");
				}
			} else if (response.getEntity() != null) {
				response.getEntity().consumeContent();
			}
		} catch (Exception e) {
			SWLog.e("SWServerManager : parseResult : Exception->"
					+ e.getMessage());
		}

		return result;
	}

	/**
	 * Builds an HTTP/1.1 UTF-8 client whose registry maps http to port 80 and https to port 443
	 * through SWSSLSocketFactory. The empty key store is only what the SSLSocketFactory superclass
	 * constructor needs. If any step throws, a default client is returned instead, so this never
	 * returns null.
	 */
	private HttpClient getNewHttpClient() {
		HttpClient result = null;
		try {
			KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
			trustStore.load(null, null);

			SSLSocketFactory sf = new SWSSLSocketFactory(trustStore);
			// The browser-compatible verifier accepts a wildcard in a certificate name as matching
			// a host name.
			sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);

			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			registry.register(new Scheme("https", sf, 443));

			ClientConnectionManager ccm = new ThreadSafeClientConnManager(
					params, registry);

			result = new DefaultHttpClient(ccm, params);
		} catch (Exception e) {
			SWLog.e("SWServerManager : getNewHttpClient : Exception->"
					+ e.getMessage());
			result = new DefaultHttpClient();
		}
		return result;
	}

	/**
	 * Overrides both createSocket forms so that TLS sockets come from its own TLS context rather
	 * than from the superclass's key store. Both return null when that context cannot make a
	 * socket, for example after a failed init.
	 */
	private class SWSSLSocketFactory extends SSLSocketFactory {
		SSLContext sslContext;

		public SWSSLSocketFactory(KeyStore truststore)
				throws NoSuchAlgorithmException, KeyManagementException,
				KeyStoreException, UnrecoverableKeyException {
			super(truststore);

			sslContext = SSLContext.getInstance("TLS");
			
			try {
				// Use the platform's default trust managers
				sslContext.init(null, null, null);
			} catch (Exception e) {
				SWLog.e("SWServerManager : SWSSLSocketFactory : Constructor : Exception->"
						+ e.getMessage());
			}
		}

		/**
		 * The layered form, which wraps an already connected socket such as a proxy tunnel in TLS.
		 */
		@Override
		public Socket createSocket(Socket socket, String host, int port,
				boolean autoClose) throws IOException, UnknownHostException {
			Socket result = null;
			try {
				result = sslContext.getSocketFactory().createSocket(socket,
						host, port, autoClose);
			} catch (Exception e) {
				SWLog.e("SWServerManager : SWSSLSocketFactory : createSocket(parameterized) : Exception->"
						+ e.getMessage());
			}
			return result;
		}

		/**
		 * The unconnected form; the superclass's connectSocket then connects it.
		 */
		@Override
		public Socket createSocket() throws IOException {
			Socket result = null;
			try {
				result = sslContext.getSocketFactory().createSocket();
			} catch (Exception e) {
				SWLog.e("SWServerManager : SWSSLSocketFactory : createSocket : Exception->"
						+ e.getMessage());
			}
			return result;
		}
	}

	/**
	 * Returns null for a null path, a missing file or any I/O error. The whole file is read into
	 * one array sized by its length cast to int. Base64.DEFAULT wraps the text into 76-character
	 * lines, each ending in a newline.
	 */
	private String getBase64EncodedData(String audioFilePath) {
		String base64EncodedData = null;

		if (audioFilePath == null) {
			return null;
		}

		try {
			File file = new File(audioFilePath);

			if (file.exists() == false) {
				SWLog.a("SWServerManager : getBase64EncodedData : "
						+ audioFilePath + " does not exists. return null");
				return null;
			}

			int fileLength = (int) file.length();
			byte[] b = new byte[fileLength];
			FileInputStream fis = new FileInputStream(file);
			fis.read(b);
			base64EncodedData = Base64.encodeToString(b, Base64.DEFAULT);
			fis.close();
			SWLog.a("\n\nAudioFilePath->" + audioFilePath);
		} catch (Exception e) {
			SWLog.e("SWServerManager : getBase64EncodedData : Exception->"
					+ e.getMessage());
			base64EncodedData = null;
			SWLog.a("SWServerManager : getBase64EncodedData : return null");
		}
		return base64EncodedData;
	}

	/**
	 * The outer class writes these private fields directly. status is always set by the methods
	 * above, message stays null unless the server or a grace-period branch sets it, and the
	 * processed flag tells the retry loops to stop.
	 */
	public static class MyResponseStatus {
		private RESPONSE_STATUS status;
		private String message;
		private boolean isRequestProcessedByServer = false;

		public RESPONSE_STATUS getStatus() {
			return status;
		}
		
		public String getMessage() {
			return message;
		}

		public boolean isRequestProcessedByServer() {
			return isRequestProcessedByServer;
		}
	}

	/**
	 * Writes the domain before the comparison, so a null argument leaves SERVER_DOMAIN null and
	 * the NullPointerException from equals is only logged. Only the one compared domain sets the
	 * HTTPS flag; any other leaves the flag as it was, which is true by default.
	 */
	public void setServerDomain(String serverDomain) {
		try {
			SERVER_DOMAIN = serverDomain;
			
			if (SERVER_DOMAIN.equals("adminportal.example")) {
				isProdServerApplySSL = true;
			}
			
			SWLog.a("SWServerManager : setServerDomain : serverDomain->" + serverDomain + ".");
		} catch (Exception e) {
			SWLog.e("SWServerManager : setServerDomain : Exception->" + e.getMessage());
		}
	}
}
