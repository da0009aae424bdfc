/*
 * Gets one best-accuracy position fix from the Google Play services fused location provider and
 * reports it, with a looked-up address, to the locator event notifier. connectGoogleApiClient
 * builds and connects a client and arms a 30-second timer. onConnected then asks for high-accuracy
 * updates, which arrive as broadcasts to LocationReceiver; the receiver keeps the fix with the
 * smallest accuracy radius in the shared singleton. A session ends when a fix within 10 meters
 * arrives or when the timer fires, and both paths call disconnectGoogleApiClient before notifying
 * found or not found. onConnectionFailed tears the session down instead and reports not found with
 * the ConnectionResult attached.
 */
package com.cylevel.smartwatch.utilities;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.cylevel.notification.EventNotifier;
import com.cylevel.notification.NotifierFactory;
import com.cylevel.smartwatch.Main;
import com.cylevel.smartwatch.communication.SWServerManager;
import com.cylevel.utilities.SWLog;

import java.util.Timer;
import java.util.TimerTask;
import com.cylevel.notification.EventTypes;

public class GPSLocationManager implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

	private GoogleApiClient googleApiClient = null;

	private static final int LOCATION_REQUEST_INTERVAL = 5000; // 5 sec
	private static final int LOCATOR_TIMEOUT = 30000; // 30 sec

	/**
	 * Best fix kept across sessions: a new session does not clear it, it only overwrites its
	 * fields, so freshness is judged by timeWhenMostAccurateLocationReceived.
	 */
	MyAccurateLocation mostAccurateLocation = null;

	/**
	 * Accuracy radius of the best fix in the current session; -1 means none yet, so the first
	 * broadcast of a session is always accepted, however coarse.
	 */
	private double	mostAccurateValue = -1;
	/**
	 * Wall-clock milliseconds when a fix was last accepted; 0 means none ever, which both the
	 * timeout path and isLocationToBeChecked treat as no usable location.
	 */
	private long timeWhenMostAccurateLocationReceived = 0;

	private Timer disconnectGoogleApiTimer = null;	

	private Intent locationIntent = null;
	private PendingIntent locationPendingIntent = null;
	
	static GPSLocationManager instance = null;

	private GPSLocationManager() {
	};

	/**
	 * Creates the object on first call and returns that same object afterwards; LocationReceiver
	 * reaches the state only through the static field, so this must run before any broadcast
	 * arrives.
	 */
	public static GPSLocationManager getInstance() {
		if (instance == null) {
			instance = new GPSLocationManager();
		}
		return instance;
	}

	public void connectGoogleApiClient() {
		try {
			
			// An already connected or connecting client keeps its running session and its timer,
			// and no new timer is started.
			if (googleApiClient != null && (googleApiClient.isConnected() || googleApiClient.isConnecting())) {
				SWLog.a("GPSLocationManager : connectGoogleApiClient : GoogleApiClient is already connected.");
				return;
			}
			
			googleApiClient = new GoogleApiClient.Builder(Main.context)
			.addApi(LocationServices.API)
			.addConnectionCallbacks(this)
			.addOnConnectionFailedListener(this)
			.build();
			
			SWLog.a("GPSLocationManager : connectGoogleApiClient : call connect api");
			try {
				googleApiClient.connect();
				// Reset only after connect() returns normally, so accuracy comparison restarts for
				// the new session; if connect throws, the old value stays.
				mostAccurateValue = -1;
			} catch (Exception e) {
				SWLog.e("GPSLocationManager : connectGoogleApiClient : Exception while connection->" + e.getMessage());
				if (googleApiClient != null) {
					try {
						// Detach and drop the broken client so the next call builds a fresh one;
						// returning here also means no timer is armed and no timeout notification
						// is sent.
						googleApiClient.unregisterConnectionFailedListener(GPSLocationManager.this);
						googleApiClient.unregisterConnectionCallbacks(GPSLocationManager.this);
					} catch (Exception e1) {
						SWLog.e("GPSLocationManager : connectGoogleApiClient : Exception while unregisterConnection->" + e1.getMessage());
					}
					googleApiClient = null;
				}
				return;
			}
			
			//start timer: after 30 sec we turn off GoogleApiClient (and so GPS)
			//and notify with the most accurate location received so far.
			try {
				// Drops any timer left from an earlier session so only one timeout fires for the
				// new one.
				if (disconnectGoogleApiTimer != null) {
					disconnectGoogleApiTimer.cancel();
					disconnectGoogleApiTimer = null;
				}
			} catch(Exception e) {
				SWLog.e("GPSLocationManager : connectGoogleApiClient : Exception1->" + e.getMessage());
			}
			
			disconnectGoogleApiTimer = new Timer(); 
			// The task runs on the Timer's own background thread after 30,000 ms;
			// disconnectGoogleApiClient cancels this timer, which stops later runs but not this
			// one, since it is already running.
			disconnectGoogleApiTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					try {
						SWLog.a("GPSLocationManager : disconnectGoogleApiTimer timeout : disconnect GoogleApiClient and notify for Text.");
						
						//call disconnect
						disconnectGoogleApiClient(); 
						
						//now send text to contacts
						EventNotifier eventNotifier = NotifierFactory.getInstance().getNotifier(NotifierFactory.LOCATOR_EVENT_NOTIFIER);
						
						if (mostAccurateLocation == null) {
							SWLog.e("GPSLocationManager : disconnectGoogleApiTimer : mostAccurateLocation null. Hence notify EVENT_LOCATION_NOT_FOUND");
							eventNotifier.eventNotify(EventTypes.EVENT_LOCATION_NOT_FOUND, null);							
						} else {
							SWLog.a("GPSLocationManager : disconnectGoogleApiTimer timeout : now call google map api");
							// Example: fix accepted at 1,000,000 ms and timeout at 1,030,000 ms
							// gives 30,000 < 180,000, so it is reported as found; a fix kept from
							// a session 200,000 ms ago gives not found.
							if (instance.timeWhenMostAccurateLocationReceived == 0 || (System.currentTimeMillis() - instance.timeWhenMostAccurateLocationReceived) >= 180000)  { //180000 millisec in 3 minutes
								SWLog.e("GPSLocationManager : disconnectGoogleApiTimer : mostAccurateLocation not known for last recent3 min. Hence notify EVENT_LOCATION_NOT_FOUND");
								eventNotifier.eventNotify(EventTypes.EVENT_LOCATION_NOT_FOUND, null);
							} else {
								// The address lookup is a blocking call made on the timer thread
								// before the notifier is called.
								instance.mostAccurateLocation.address = SWServerManager.getInstance().getAddressFromGoogleMapAPI(instance.mostAccurateLocation.latitude, instance.mostAccurateLocation.longitude, instance.mostAccurateLocation.accuracy);							
								eventNotifier.eventNotify(EventTypes.EVENT_LOCATION_FOUND, instance.mostAccurateLocation);
							}
						}
					} catch (Exception e) {
						SWLog.e("GPSLocationManager : disconnectGoogleApiTimer : run : Exception->" + e.getMessage());
					}					
				}
			}, LOCATOR_TIMEOUT);
			
		} catch (Exception e) {
			SWLog.e("GPSLocationManager : connectGoogleApiClient : Exception->" + e.getMessage());
		}
	}
	
	public static class LocationReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				// Extra key under which the fused provider puts the Location in PendingIntent
				// deliveries; a missing extra gives null and is only logged.
				Location location = (Location) intent.getParcelableExtra("com.google.android.location.LOCATION");

				if (location != null) {
					SWLog.d("GPSLocationManager : LocationReceiver : onReceive : current location.getAccuracy()->" + location.getAccuracy() + ", location.getLatitude()->" + location.getLatitude() + ", location.getLongitude()->" + location.getLongitude() + ", mostAccurateValue->" + instance.mostAccurateValue);
					
					// i) if we don't have mostAccurateValue OR ii) there is mostAccurateValue and new location is more accurate then we make new location a mostAccurateLocation
					if (instance.mostAccurateValue == -1 || instance.mostAccurateValue >= location.getAccuracy()) {						
						instance.mostAccurateValue = location.getAccuracy();

						if (instance.mostAccurateLocation == null) {
							instance.mostAccurateLocation = new MyAccurateLocation();
						} 
						instance.mostAccurateLocation.latitude = location.getLatitude();
						instance.mostAccurateLocation.longitude = location.getLongitude();
						instance.mostAccurateLocation.accuracy = location.getAccuracy();
						// Cleared so that getAccurateLocation looks up the address again for the
						// new coordinates.
						instance.mostAccurateLocation.address = null;
						instance.timeWhenMostAccurateLocationReceived = System.currentTimeMillis();
					}

					//if it is accurate to 10 meters, then no need to wait further.
					if (instance.mostAccurateValue <= 10) {
						// A separate thread runs the disconnect, the blocking address lookup and
						// the notification, keeping them out of onReceive.
						Thread mostAccurateThread = new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									SWLog.d("GPSLocationManager : LocationReceiver : onReceive : location accurate to 10 meters : thread : notify for Text and then disconnect GoogleApiClient.");
									//stop google api client 
									instance.disconnectGoogleApiClient(); 
									
									SWLog.a("GPSLocationManager : LocationReceiver : onReceive : location accurate to 10 meters : thread : now call google map api");
									instance.mostAccurateLocation.address = SWServerManager.getInstance().getAddressFromGoogleMapAPI(instance.mostAccurateLocation.latitude, instance.mostAccurateLocation.longitude, instance.mostAccurateLocation.accuracy);							
									
									//now send text to contacts
									EventNotifier eventNotifier = NotifierFactory.getInstance().getNotifier(NotifierFactory.LOCATOR_EVENT_NOTIFIER);
									eventNotifier.eventNotify(EventTypes.EVENT_LOCATION_FOUND, instance.mostAccurateLocation);
								} catch(Exception e) {
									SWLog.e("GPSLocationManager : LocationReceiver : onReceive : location accurate to 10 meters : thread : Exception->" + e.getMessage());
								}
							}
						});
						mostAccurateThread.start();
					}
				} else {
					SWLog.e("GPSLocationManager : LocationReceiver : location null");
				}
			} catch (Exception e) {
				SWLog.e("GPSLocationManager : LocationReceiver : Exception->" + e.getMessage());
			}
		}
	}

	@Override
	public void onConnected(Bundle arg0) {
		try {
			SWLog.a("GPSLocationManager : onConnected");
			
			// High accuracy with a 5,000 ms interval asks for a fix roughly every 5 s within the
			// 30 s window.
			LocationRequest locationRequest = LocationRequest.create();
			locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
			locationRequest.setInterval(LOCATION_REQUEST_INTERVAL);

			// Explicit intent to the static nested receiver; the system creates a receiver object
			// per broadcast, which is why it reads state through instance.
			locationIntent = new Intent(Main.context, LocationReceiver.class);
			// Kept in fields so disconnectGoogleApiClient can remove these same updates and cancel
			// the PendingIntent.
			locationPendingIntent = PendingIntent.getBroadcast(Main.context, 0, locationIntent, 0);

			LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, locationPendingIntent);
		} catch (Exception e) {
			SWLog.e("GPSLocationManager : onConnected : Exception->" + e.getMessage());
		}
	}
	
	@Override
	public void onConnectionSuspended(int arg0) {
		try {
			// Suspension is only logged; the timer still ends the session after 30 s.
			SWLog.a("GPSLocationManager : onConnectionSuspended");
		} catch (Exception e) {
			SWLog.e("GPSLocationManager : onConnectionSuspended : Exception->" + e.getMessage());
		}
	}

	@Override
	public void onConnectionFailed(ConnectionResult connResult) {
		try {
			SWLog.e("GPSLocationManager : onConnectionFailed : connResult errorCode->" + connResult.getErrorCode());

			//cancel disconnectGoogleApiTimer
			try {
				// Cancelling the timeout means the failure is reported once, here, and not again
				// as a timeout.
				if (disconnectGoogleApiTimer != null) {
					disconnectGoogleApiTimer.cancel();
					disconnectGoogleApiTimer = null;
				}
			} catch(Exception e) {
				SWLog.e("GPSLocationManager : onConnectionFailed : Exception1->" + e.getMessage());
			}

			if (googleApiClient != null) {
				googleApiClient.unregisterConnectionFailedListener(GPSLocationManager.this);
				googleApiClient.unregisterConnectionCallbacks(GPSLocationManager.this);
				googleApiClient.disconnect();
				googleApiClient = null;
			}
			
			// The location object carries connResult to the listener; a newly created one keeps
			// latitude -1, which getAccurateLocation treats as having no coordinates.
			if (mostAccurateLocation == null) {
				mostAccurateLocation = new MyAccurateLocation();
			}
			mostAccurateLocation.connectionResult = connResult;
			
			//notify that location was not found, passing the connection result
			EventNotifier eventNotifier = NotifierFactory.getInstance().getNotifier(NotifierFactory.LOCATOR_EVENT_NOTIFIER);
			eventNotifier.eventNotify(EventTypes.EVENT_LOCATION_NOT_FOUND, mostAccurateLocation);
			
		} catch (Exception e) {
			SWLog.e("GPSLocationManager : onConnectionFailed : Exception->" + e.getMessage());
		}
	}
	
	/**
	 * Called from the timer, from the 10 m thread and from outside; each step has its own try so
	 * one failure does not skip the rest, and every step checks for null first, so repeated calls
	 * do nothing further.
	 */
	public void disconnectGoogleApiClient() {
		try {
			SWLog.a("GPSLocationManager : disconnectGoogleApiClient");
			
			//cancel disconnectGoogleApiTimer
			try {
				if (disconnectGoogleApiTimer != null) {
					disconnectGoogleApiTimer.cancel();
					disconnectGoogleApiTimer = null;
				}
			} catch(Exception e) {
				SWLog.e("GPSLocationManager : disconnectGoogleApiClient : cancel disconnectGoogleApiTimer : Exception->" + e.getMessage());
			}
			
			//cancel googleApiClient
			try {
				if (googleApiClient != null) {
					// Updates are removed only while connected; in either case the client is then
					// detached and disconnected.
					if (googleApiClient.isConnected() && locationPendingIntent != null) {
						LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, locationPendingIntent);
					}
					
					googleApiClient.unregisterConnectionFailedListener(GPSLocationManager.this);
					googleApiClient.unregisterConnectionCallbacks(GPSLocationManager.this);
					googleApiClient.disconnect();
					googleApiClient = null;
				}
			} catch(Exception e) {
				SWLog.e("GPSLocationManager : disconnectGoogleApiClient : cancel googleApiClient : Exception->" + e.getMessage());
			}
			
			//cancel locationIntent
			try {
				// locationIntent and locationPendingIntent are set together in onConnected, so the
				// intent serves as the marker that there is a PendingIntent to cancel.
				if (locationIntent != null) {
					locationIntent = null;
					
					locationPendingIntent.cancel();
					locationPendingIntent = null; 
				}
			} catch(Exception e) {
				SWLog.e("GPSLocationManager : disconnectGoogleApiClient : cancel locationIntent : Exception->" + e.getMessage());
			}

		} catch (Exception e) { 
			SWLog.e("GPSLocationManager : disconnectGoogleApiClient : Exception->" + e.getMessage());
		}
	}
	
	/**
	 * Returns true unless a fix was accepted under 3 minutes ago, but a connected client forces
	 * true. Example: last fix 60 s ago with client disconnected gives false; with it connected
	 * gives true; no fix ever gives true.
	 */
	public boolean isLocationToBeChecked() {
		boolean checkLocation = true;
		try {
			
			SWLog.i("GPSLocationManager : isLocationToBeChecked : timeWhenMostAccurateLocationReceived->" + timeWhenMostAccurateLocationReceived + ", System.currentTimeMillis()->" + System.currentTimeMillis());
			
			if (timeWhenMostAccurateLocationReceived != 0) {
				if (System.currentTimeMillis() - timeWhenMostAccurateLocationReceived < 180000) {
					checkLocation = false;
					SWLog.i("GPSLocationManager : isLocationToBeChecked : last location checked less than 3 minutes. Set checkLocation to false");
				}
				
				if (googleApiClient != null && googleApiClient.isConnected()) {
					checkLocation = true;
					SWLog.i("GPSLocationManager : isLocationToBeChecked : googleApiClient is already connected. set checkLocation to true");
				}
			}
			
			SWLog.i("GPSLocationManager : isLocationToBeChecked : checkLocation->" + checkLocation);
			
		} catch (Exception e) {
			SWLog.e("GPSLocationManager : isLocationToBeChecked : Exception->" + e.getMessage());
		}
		
		return checkLocation;
	}
	
	/**
	 * Looks up the address only when coordinates exist and none is stored yet; the returned object
	 * may be null or an old fix, with no freshness check here.
	 */
	public MyAccurateLocation getAccurateLocation() {
		try {
			if (mostAccurateLocation != null) {
				if (mostAccurateLocation.latitude != -1) {
					if (mostAccurateLocation.address == null) {
						SWLog.a("GPSLocationManager : getAccurateLocation : now call google map api");
						mostAccurateLocation.address = SWServerManager.getInstance().getAddressFromGoogleMapAPI(mostAccurateLocation.latitude, mostAccurateLocation.longitude, mostAccurateLocation.accuracy);
					}
				}
			} else {
				SWLog.a("GPSLocationManager : getAccurateLocation : mostAccurateLocation is null");
			}
		} catch(Exception e) {
			SWLog.e("GPSLocationManager : getAccurateLocation : Exception->" + e.getMessage());
		}
		return mostAccurateLocation;
	}
	
	/**
	 * Plain holder: fields are package-private so the manager writes them directly, and consumers
	 * read them through the getters; latitude -1 marks an object with no coordinates.
	 */
	public static class MyAccurateLocation {
		double latitude = -1;
		double longitude = -1;
		float accuracy = 0;
		String address = null;
		private ConnectionResult connectionResult = null;
		
		public double getLatitude() {
			return latitude;
		}
		public double getLongitude() {
			return longitude;
		}
		public float getAccuracy() {
			return accuracy;
		}
		public String getAddress() {
			return address;
		}
		public ConnectionResult getConnectionResult() {
			return connectionResult;
		}
	}
	
}
