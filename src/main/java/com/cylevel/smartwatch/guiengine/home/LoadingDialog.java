/*
 * Shows a progress dialog while Bluetooth devices are discovered, then replaces it with
 * FoundDevicesFragment. A background thread advances the bar once a second and posts each value to
 * a main-thread Handler. Discovery finishing, a connection being reported, or the dialog being
 * destroyed all lead to switchToFoundDevicesScreen. That switch runs at most once per instance and
 * is held back after onSaveInstanceState, and onResume replays a switch that was held back.
 */
package com.cylevel.smartwatch.guiengine.home;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.cylevel.R;
import com.cylevel.core.SmartWatch;
import com.cylevel.notification.EventNotifier;
import com.cylevel.notification.IEventListener;
import com.cylevel.notification.NotifierFactory;
import com.cylevel.smartwatch.Main;
import com.cylevel.smartwatch.guiengine.utils.FontUtils;
import com.cylevel.utilities.SWLog;
import com.cylevel.core.SWConnectionStatus;
import com.cylevel.notification.EventTypes;
import com.cylevel.notification.ListenerPriority;

public class LoadingDialog extends DialogFragment implements IEventListener {

	private EventNotifier btEventNotifier = null;
	private EventNotifier comEventNotifier = null;
	private ProgressBar m_u_progressBar;
	private int m_u_progressStatus = 0;
	/**
	 * Created with the fragment, so its posts run on the looper of the thread that constructs it.
	 * The progress thread uses it to reach the ProgressBar.
	 */
	private Handler m_u_handler = new Handler();
	/**
	 * Set when discovery ends or a connection is reported; onResume uses it to tell whether a
	 * switch was missed while state was saved.
	 */
	private boolean m_b_deviceDiscoveryFinished = false;
	/**
	 * True from onSaveInstanceState until the next onResume. Fragment transactions committed in
	 * that window throw IllegalStateException, so switches are skipped then.
	 */
	private boolean m_b_savedInstanceState = false;
	/**
	 * Makes the switch one-shot.
	 */
	private boolean m_b_switchedToFoundDevices = false;
	/**
	 * Holds the running progress thread, or null once the view is destroyed. It is volatile so the
	 * background loop sees the cleared value.
	 */
	private volatile Thread m_u_progressThread = null;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		setStyle(DialogFragment.STYLE_NO_FRAME, R.style.ThemeLightDialog);
		Dialog dlg = super.onCreateDialog(savedInstanceState);
		dlg.setCanceledOnTouchOutside(false);
		return dlg;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstance) {
		View rootView = inflater.inflate(R.layout.loading_dialog, container);

		try {
			SWLog.i("LoadingDialog : onCreateView");
			m_u_progressBar = (ProgressBar) rootView.findViewById(R.id.loading_dialog_ProgressBar);

			// Advance the progress in a background thread
			m_u_progressThread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// Adds 3 every second: 0, 3, … 99, 102. The loop stops after 34 ticks,
						// about 34 seconds, or earlier once the view is destroyed.
						while (m_u_progressStatus < 100) {
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								SWLog.e("LoadingDialog : onCreateView : Exception while Thread.sleep->"
										+ e.getMessage());
							}
							// Stops when onDestroyView has cleared or replaced the field. The
							// check comes after the sleep, so the thread may wake once more before
							// it exits.
							if (m_u_progressThread != Thread.currentThread()) {
								break;
							}
							m_u_progressStatus += 3;
							// Update the progress bar
							m_u_handler.post(new Runnable() {
								public void run() {
									try {
										m_u_progressBar.setProgress(m_u_progressStatus);
									} catch (Exception ex) {
										SWLog.e("LoadingDialog : onCreateView : Handler : Exception->"
												+ ex.getMessage());
									}
								}
							});
						}
					} catch (Exception ex) {
						SWLog.e("LoadingDialog : onCreateView : Thread : Exception->"
								+ ex.getMessage());
					}
				}
			});
			m_u_progressThread.start();

			// bluetooth notifier
			btEventNotifier = NotifierFactory.getInstance().getNotifier(NotifierFactory.BT_EVENT_NOTIFIER);
			btEventNotifier.registerListener(this, ListenerPriority.PRIORITY_HIGH);

			// component status notifier
			comEventNotifier = NotifierFactory.getInstance().getNotifier(NotifierFactory.BT_COMMUNICATION_NOTIFIER);
			comEventNotifier.registerListener(this, ListenerPriority.PRIORITY_HIGH);

			FontUtils.setRobotoFont(this.getActivity(), rootView);

		} catch (Exception ex) {
			SWLog.e("LoadingDialog : onCreateView : Exception->"
					+ ex.getMessage());
		}

		return rootView;
	}

	@Override
	public void onDestroyView() {
		// Clearing the field first ends the progress loop at its next tick. Removing pending posts
		// stops updates from reaching a view that is gone.
		m_u_progressThread = null;
		m_u_handler.removeCallbacksAndMessages(null);
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		try {
			if (btEventNotifier != null) {
				btEventNotifier.unRegisterListener(this);
				btEventNotifier = null;
			}

			if (comEventNotifier != null) {
				comEventNotifier.unRegisterListener(this);
				comEventNotifier = null;
			}

			super.onDestroy();

			// Called after unregistering, so closing the dialog by any route also moves to the
			// device list, unless the guards in switchToFoundDevicesScreen stop it.
			switchToFoundDevicesScreen();

		} catch (Exception ex) {
			SWLog.e("LoadingDialog : onDestroy : Exception->" + ex.getMessage());
		}
	}

	@Override
	public int eventNotify(int eventType, Object object) {

		switch (eventType) {
			// device discovery started
			case EventTypes.EVENT_DEVICE_DISCOVERY_STARTED:
				// A new discovery clears the flag so that onResume does not replay a stale result.
				m_b_deviceDiscoveryFinished = false;
				break;

			// device discovery finished
			case EventTypes.EVENT_DEVICE_DISCOVERY_FINISHED:
				try	{
					SWLog.a("LoadingDialog : EVENT_DEVICE_DISCOVERY_FINISHED");
					m_b_deviceDiscoveryFinished = true;
					switchToFoundDevicesScreen();
				} catch (Exception ex) {
					SWLog.e("LoadingDialog : EVENT_DEVICE_DISCOVERY_FINISHED : Exception->"+ ex.getMessage());
				}
				break;

			// connection status changed
			case EventTypes.EVENT_CONN_STATUS_CHANGED:
				try {
					SmartWatch sw = (SmartWatch) object;
					// connection status 1 means connected
					if (sw != null && sw.getConnStatus() == SWConnectionStatus.CONNECTED) {
						m_b_deviceDiscoveryFinished = true;
						switchToFoundDevicesScreen();
					}
				} catch (Exception ex) {
					SWLog.e("LoadingDialog : EVENT_DEVICE_DISCOVERY_FINISHED : Exception->" + ex.getMessage());
				}
				break;

			default:
				break;
		}

		return 0;
	}

	private void switchToFoundDevicesScreen() {
		try {
			SWLog.i("LoadingDialog : switchToFoundDevicesScreen : getActivity()->" + this.getActivity());

			if (this.getActivity() == null || m_b_savedInstanceState || m_b_switchedToFoundDevices) {
				return;
			}
			// Set before dismiss(), because dismissing can lead to onDestroy, which calls this
			// method again; the flag makes that second call return at once.
			m_b_switchedToFoundDevices = true;

			try {
				dismiss();
			} catch (Exception ex) {
				SWLog.e("LoadingDialog : switchToFoundDevicesScreen : dismiss : Exception->" + ex.getMessage());
			}

			try {
				Main.getBTController().stopScan();
			} catch (Exception ex) {
				SWLog.i("LoadingDialog : switchToFoundDevicesScreen : stopScan : Exception->" + ex.getMessage());
			}

			if (btEventNotifier != null) {
				try {
					btEventNotifier.unRegisterListener(this);
					btEventNotifier = null;
				} catch (Exception ex) {
					SWLog.i("LoadingDialog : switchToFoundDevicesScreen : btEventNotifier.unRegisterListener : Exception->" + ex.getMessage());
				}
			}

			try {
				FoundDevicesFragment foundDevicesFrg = new FoundDevicesFragment();
				FragmentManager foundDevicesManager = this.getActivity().getSupportFragmentManager();
				// Pops the top back-stack entry, then shows a new FoundDevicesFragment in
				// fragmentContainer and adds it to the back stack as well.
				foundDevicesManager.popBackStack();

				FragmentTransaction foundDevicesTransaction = foundDevicesManager.beginTransaction();
				foundDevicesTransaction.replace(R.id.fragmentContainer, foundDevicesFrg);
				foundDevicesTransaction.addToBackStack(null);
				foundDevicesTransaction.commit();
			} catch (Exception ex) {
				SWLog.e("LoadingDialog : switchToFoundDevicesScreen : FragmentTransaction : Exception->" + ex.getMessage());
			}
		} catch (Exception ex) {
			SWLog.e("LoadingDialog : switchToFoundDevicesScreen : Exception->"+ ex.getMessage());
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstance) {
		try {
			SWLog.i("LoadingDialog : onSaveInstanceState");
			m_b_savedInstanceState = true;
			super.onSaveInstanceState(savedInstance);
		} catch (Exception ex) {
			SWLog.e("LoadingDialog : onSaveInstanceState : Exception->"
					+ ex.getMessage());
		}
	}

	@Override
	public void onResume() {
		try {
			SWLog.i("LoadingDialog : onResume");

			// Both flags are cleared before the call, because switchToFoundDevicesScreen returns
			// early while m_b_savedInstanceState is true. For example, if discovery ends while the
			// screen is paused, the switch is skipped then and happens here on return.
			if (m_b_savedInstanceState && m_b_deviceDiscoveryFinished) {
				m_b_deviceDiscoveryFinished = false;
				m_b_savedInstanceState = false;
				switchToFoundDevicesScreen();
			} else {
				m_b_savedInstanceState = false;
			}

			super.onResume();
		} catch (Exception ex) {
			SWLog.e("LoadingDialog : onResume : Exception->" + ex.getMessage());
		}
	}
}
