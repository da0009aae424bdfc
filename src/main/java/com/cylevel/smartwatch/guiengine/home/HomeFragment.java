/*
 * Drives the home screen of the smartwatch app: it shows whether a watch is connected, a badge
 * with the number of visible alerts and reminders, a battery icon and, for in-app clients, a
 * patient ID and last-name form. onCreateView finds the views, picks the in-app or standard layout
 * variant from Main.m_b_isInAppClient, fills in the current state, and registers the fragment as a
 * high-priority listener on three notifiers that onDestroy later unregisters. Events arrive
 * through eventNotify, which mostly posts view refreshes to the UI thread and reuses the same
 * refresh methods the lifecycle calls. Clicks go through onClick, which opens reminder, battery,
 * connection-test or error dialogs, most of them guarded by a fragment tag so a second copy is not
 * added. Much of the state it reads and writes is static on Main and shared with the rest of the
 * app.
 */
package com.cylevel.smartwatch.guiengine.home;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cylevel.R;
import com.cylevel.core.SmartWatch;
import com.cylevel.notification.EventNotifier;
import com.cylevel.notification.IEventListener;
import com.cylevel.notification.NotifierFactory;
import com.cylevel.smartwatch.Main;
import com.cylevel.smartwatch.communication.SWBTController;
import com.cylevel.smartwatch.core.AlertNReminderBucket;
import com.cylevel.smartwatch.core.SubscriptionManager;
import com.cylevel.smartwatch.core.WatchNAlertSettings;
import com.cylevel.smartwatch.guiengine.BatteryStatus;
import com.cylevel.smartwatch.guiengine.ErrorDialog;
import com.cylevel.smartwatch.guiengine.GPSWarningDialog;
import com.cylevel.smartwatch.guiengine.utils.ActionBarHelper;
import com.cylevel.smartwatch.guiengine.utils.FontUtils;
import com.cylevel.utilities.SWLog;

import java.util.ArrayList;
import java.util.Iterator;
import com.cylevel.core.SWConnectionStatus;
import com.cylevel.notification.EventTypes;
import com.cylevel.notification.ListenerPriority;

public class HomeFragment extends Fragment implements View.OnClickListener, IEventListener {

	/**
	 * Battery icon; tapping it pings the watch when one is connected, and its image is set from a
	 * BatteryStatus value by setBatteryStatus.
	 */
	private ImageView batteryStatus;
	private View connectedContainer;
	private TextView deviceName;
	private View disconnectedContainer;
	/**
	 * Badge showing the alert and reminder count; onCreateView binds it to one of two count views
	 * depending on whether the user is an in-app client.
	 */
	private TextView reminders;
	private View scanButtonView;
	private TextView remindersText;

	private View home_RemindersContainer;
	private View home_RemindersContainer_inAppUser;
	private TextView remindersText_inAppUser;

	/**
	 * Patient form fields, used only by the in-app client layout; the container holding them is
	 * hidden for other users.
	 */
	private EditText patientId = null;
	private EditText patientLastName = null;
	private TextView patientIdError = null;
	private View patientDeatilsContainer;
	private Button continueButton = null;

	/**
	 * Notifiers this fragment listens to from onCreateView until onDestroy; each is nulled after
	 * unregistering, so a repeated onDestroy skips it.
	 */
	private EventNotifier comEventNotifier = null;
	private EventNotifier responseEventNotifier = null;
	private EventNotifier appEventNotifier = null;

	/**
	 * Set when the user taps the battery icon while connected and cleared once a ping response has
	 * been turned into a battery dialog, so pings the user did not ask for produce no dialog.
	 */
	private Boolean m_b_batteryStatusClilcked = false;

	/**
	 * Shown while the patient ID is checked after Continue is pressed; a new instance is created
	 * on each press that passes validation.
	 */
	private ProgressDialog m_u_patientIdValidationProgressDialog = null;

	/**
	 * Taken from the inflated layout in onCreateView and used for the progress dialog and toasts;
	 * null until the view has been created.
	 */
	private Context context = null;
	
	/**
	 * Logs each message it receives and does nothing else with it.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				SWLog.i("HomeFragment : handler : msg->" + msg);				
			}
			catch (Exception e) {
				SWLog.e("HomeFragment : Handler : Exception->" + e.getMessage());
			}
		}
	};	

	/**
	 * Builds the home view; all view lookups happen before setConnectionStatus, setRemindersCount
	 * and setBatteryStatus run, since those write to the found views. Any exception is logged and
	 * the layout is still returned, possibly with some setup steps not done.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.home, container, false);
		try {
            
            SWLog.i("HomeFragment : onCreateView");

            // Kept so later dialogs and toasts built outside the lifecycle callbacks have a
            // context to use.
            this.context = layout.getContext();

            // Update global fragment manager
            Main.setCurrentFragmentManager(getFragmentManager());

            // Find views
			this.batteryStatus = (ImageView) layout.findViewById(R.id.home_BateryStatus);
			this.deviceName = (TextView) layout.findViewById(R.id.home_connected_device_name);
            this.remindersText = (TextView) layout.findViewById(R.id.home_RemindersText);
			this.remindersText_inAppUser = (TextView) layout.findViewById(R.id.home_RemindersText_inAppUser);
            this.patientDeatilsContainer = layout.findViewById(R.id.home_patientDetailsContainer);
            this.home_RemindersContainer = layout.findViewById(R.id.home_RemindersContainer);
			this.home_RemindersContainer_inAppUser = layout.findViewById(R.id.home_RemindersContainer_inAppUser);
            this.connectedContainer = layout.findViewById(R.id.home_ConnectedContainer);
            this.disconnectedContainer = layout.findViewById(R.id.home_DisconnectedContainer);
            this.scanButtonView = layout.findViewById(R.id.home_ScanButton);
            this.continueButton = (Button)layout.findViewById(R.id.continueButton);
            this.continueButton.setOnClickListener(this);

			// Set on click listener
			layout.findViewById(R.id.home_RemindersContainer).setOnClickListener(this);
			layout.findViewById(R.id.home_RemindersContainer_inAppUser).setOnClickListener(this);
			layout.findViewById(R.id.home_ConnectionStatus).setOnClickListener(this);
			layout.findViewById(R.id.home_ScanButton).setOnClickListener(this);

			this.patientId = (EditText)layout.findViewById(R.id.patientIdEditText);
			this.patientLastName = (EditText)layout.findViewById(R.id.patientLastNameEditText);
            this.patientIdError = (TextView)layout.findViewById(R.id.patient_id_error_text);

            // In-app clients get the alternate reminders container and text plus the patient form;
            // the standard layout hides both. reminders is bound to whichever count view is made
            // visible, so setRemindersCount writes to the badge the user sees.
            if (Main.m_b_isInAppClient) {
                this.reminders = (TextView) layout.findViewById(R.id.home_RemidersCount_inAppUser);
                this.home_RemindersContainer.setVisibility(View.GONE);
                this.home_RemindersContainer_inAppUser.setVisibility(View.VISIBLE);
                this.remindersText.setVisibility(View.GONE);
                this.remindersText_inAppUser.setVisibility(View.VISIBLE);
                this.patientDeatilsContainer.setVisibility(View.VISIBLE);
            }
            else {
                // Set component objects
                this.reminders = (TextView) layout.findViewById(R.id.home_RemidersCount);
                this.home_RemindersContainer.setVisibility(View.VISIBLE);
                this.home_RemindersContainer_inAppUser.setVisibility(View.GONE);
                this.remindersText.setVisibility(View.VISIBLE);
                this.remindersText_inAppUser.setVisibility(View.GONE);
                this.patientDeatilsContainer.setVisibility(View.GONE);
            }
			this.batteryStatus.setOnClickListener(this);

            // Initial fill: connection state, reminder badge, and the GOOD battery image as the
            // starting icon.
            this.setConnectionStatus();
            this.setRemindersCount();
            this.setBatteryStatus(BatteryStatus.GOOD);

            // Once the user has pressed Continue with a valid ID this flag is true, and stored
            // settings are no longer copied over what was typed. The text watchers are not
            // attached yet at this point, so these setText calls do not reveal the Continue
            // button.
            if (!Main.m_b_forceUserToValidatePatientDetails) {
                setPatientInfo();
            }

            // Fonts
            FontUtils.setRobotoFont(getActivity(), layout);

            // Register event notifiers
            this.comEventNotifier = NotifierFactory.getInstance().getNotifier(NotifierFactory.BT_COMMUNICATION_NOTIFIER);
            // All three registrations use high priority; each is matched by an unRegisterListener
            // call in onDestroy.
            this.comEventNotifier.registerListener(this, ListenerPriority.PRIORITY_HIGH);

            this.responseEventNotifier = NotifierFactory.getInstance().getNotifier(NotifierFactory.SW_COMMAND_RESPONSE_EVENT_NOTIFIER);
            this.responseEventNotifier.registerListener(this, ListenerPriority.PRIORITY_HIGH);

            this.appEventNotifier = NotifierFactory.getInstance().getNotifier(NotifierFactory.APPLICATION_EVENT_NOTIFIER);
            this.appEventNotifier.registerListener(this, ListenerPriority.PRIORITY_HIGH);

			//Check current location sources
			enableLocationSources();

			// Any edit to either patient field reveals the Continue button; methods that fill the
			// fields from code hide it again afterwards, because setText also fires these
			// watchers.
			if(Main.m_b_isInAppClient) {
				patientId.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

					@Override
					public void afterTextChanged(Editable s) {
						continueButton.setVisibility(View.VISIBLE);
					}
				});

				patientLastName.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

					@Override
					public void afterTextChanged(Editable s) {
						continueButton.setVisibility(View.VISIBLE);
					}
				});

				// When the shared flag marks the details as not editable, tapping a field shows an
				// error dialog; focusability is also turned off below, so the field cannot be
				// typed into.
				patientId.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							SWLog.a("HomeFragment : patientId setOnClickListener : Main.m_b_forceUserToValidatePatientDetails->" + Main.m_b_forceUserToValidatePatientDetails + ", Main.m_b_patientDetailsEditable->" + Main.m_b_patientDetailsEditable);
							if(!Main.m_b_patientDetailsEditable) {
								showPatientDetailUpdationError();
							}
						}
						catch (Exception e) {
							SWLog.e("HomeFragment : onCreateView : patientId.setOnClickListener : Exception->" + e.getMessage());
						}
					}
				});

				patientLastName.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							SWLog.a("HomeFragment : patientLastName setOnClickListener : Main.m_b_forceUserToValidatePatientDetails->" + Main.m_b_forceUserToValidatePatientDetails + ", Main.m_b_patientDetailsEditable->" + Main.m_b_patientDetailsEditable);
							if(!Main.m_b_patientDetailsEditable) {
								showPatientDetailUpdationError();
							}
						}
						catch (Exception e) {
							SWLog.e("HomeFragment : onCreateView : patientLastName.setOnClickListener : Exception->" + e.getMessage());
						}
					}
				});

				// Continue starts hidden for in-app clients and is shown only by the text watchers
				// above.
				continueButton.setVisibility(View.GONE);

				// Editability follows Main.m_b_patientDetailsEditable; setConnectionStatus and
				// resetPatientInfoFields reapply it later from the same flag.
				patientId.setFocusableInTouchMode(Main.m_b_patientDetailsEditable);
				patientLastName.setFocusableInTouchMode(Main.m_b_patientDetailsEditable);
			}
		}
		catch (Exception e) {
            SWLog.e("HomeFragment : onCreateView : Exception->" + e.getMessage());
		}

		return layout;
	}

	/**
	 * Shows the not-editable error dialog with this fragment as its target; when a fragment with
	 * the same tag already exists nothing is added, so repeated taps do not stack dialogs.
	 */
	private void showPatientDetailUpdationError() {
		try {
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			Fragment prev = getFragmentManager().findFragmentByTag("patient_details_updation_dialog");
			if (prev == null) {
				ErrorDialog errorDialog = new ErrorDialog();
				errorDialog.setTargetFragment(this, ErrorDialog.HOME_PATIENT_DETAILS_UPDATION_REQUEST);
				errorDialog.show(transaction, "patient_details_updation_dialog");
			}
		}
		catch (Exception e) {
			SWLog.e("HomeFragment : showPatientDetailUpdationError : Exception->" + e.getMessage());
		}
	}

    /**
     * Copies the medical ID and name from the stored watch settings into the form, clearing each
     * field whose value is null and clearing both when there are no settings at all.
     */
    private void setPatientInfo() {
        try {
            WatchNAlertSettings watchNAlert = Main.getCyleVelSettings().getWatchNAlertSettings();
            if (watchNAlert != null) {
                String tempStr = watchNAlert.getMedicalId();
                if (tempStr != null)
                    this.patientId.setText(""+tempStr);
                else
                    this.patientId.setText(null);

                tempStr = watchNAlert.getName();
                if (tempStr != null)
                    this.patientLastName.setText(""+tempStr);
                else
                    this.patientLastName.setText(null);
            }
            else {
                this.patientId.setText(null);
                this.patientLastName.setText(null);
            }

            // Must come last: the setText calls above fire the text watchers, which show Continue,
            // so hiding it here keeps the form looking unedited after it is filled from code.
            this.continueButton.setVisibility(View.GONE);
        }
        catch (Exception e) {
            SWLog.e("HomeFragment : setPatientInfo : Exception->" + e.getMessage());
        }
    }

    /**
     * Empties the patient form and reapplies the current editability flag; like setPatientInfo it
     * hides Continue only after the setText calls, for the same watcher reason. Called on a
     * low-battery event and when the watch is NOT_CONNECTED while editing is allowed.
     */
    private void resetPatientInfoFields() {
        try {
            this.patientId.setText(null);
            this.patientLastName.setText(null);
            this.patientId.setFocusableInTouchMode(Main.m_b_patientDetailsEditable);
            this.patientLastName.setFocusableInTouchMode(Main.m_b_patientDetailsEditable);
            this.continueButton.setVisibility(View.GONE);
        }
        catch (Exception e) {
            SWLog.e("HomeFragment : resetPatientInfoFields : Exception->" + e.getMessage());
        }
    }

	/**
	 * Refreshes the action bar with the logo each time the fragment resumes; a null activity only
	 * logs and skips that step.
	 */
	@Override
	public void onResume() {
		try {
            super.onResume();

            ActionBarActivity activity = (ActionBarActivity)getActivity();
            if (activity != null) {
                ActionBar aBar = activity.getSupportActionBar();
                ActionBarHelper.updateActionBar(
                        R.drawable.ic_logo,
                        0,
                        true,
                        aBar);
            }
            else {
                SWLog.e("HomeFragment : onResume : activity is null");
            }

			// In-app clients get the stored patient details reloaded unless the user has already
			// submitted, and focus moves to the battery icon so neither patient field holds focus
			// on return.
			if(Main.m_b_isInAppClient) {
				if(!Main.m_b_forceUserToValidatePatientDetails) {
					setPatientInfo();
				}

				this.batteryStatus.setFocusableInTouchMode(true);
				this.batteryStatus.requestFocus();
			}
		}
		catch (Exception e) {
			SWLog.e("HomeFragment : onResume : Exception->" + e.getMessage());
		}
	}

	/**
	 * Unregisters from all three notifiers before calling super.onDestroy, so events stop reaching
	 * this fragment while it is torn down. If an unregister call throws, the rest of the try,
	 * including super.onDestroy, does not run.
	 */
	@Override
	public void onDestroy() {
		try {
            // Un-register event notifiers
            if (this.responseEventNotifier != null) {
                this.responseEventNotifier.unRegisterListener(this);
                this.responseEventNotifier = null;
            }

            if (this.comEventNotifier != null) {
                this.comEventNotifier.unRegisterListener(this);
                this.comEventNotifier = null;
            }

            if (this.appEventNotifier != null) {
                this.appEventNotifier.unRegisterListener(this);
                this.appEventNotifier = null;
            }

			super.onDestroy();
		}
		catch (Exception e) {
			SWLog.e("HomeFragment : onDestroy : Exception->" + e.getMessage());
		}
	}

	/**
	 * Reads the current watch from the BT controller and shows either the connected or the
	 * disconnected container. A null controller changes nothing on screen; a null watch or any
	 * status other than CONNECTED shows the disconnected container with the scan button hidden. It
	 * reads live state instead of taking a watch argument, so any caller gets the current status.
	 */
	public void setConnectionStatus() {
        try {
			// Getting smartwatch info
			SWBTController btController = Main.getBTController();
			if (btController != null) {
                SmartWatch smartWatch = btController.getCurrentSmartWatch();
				if (smartWatch != null) {
					// 1: connected
					if (smartWatch.getConnStatus() == SWConnectionStatus.CONNECTED) {
						String s = smartWatch.getSmartWatchAddress();
                        if (s != null) {
                            try {
                                // Keeps only the last two characters of the address as a short
                                // suffix, so a watch named W whose address ends in 7C is labelled
                                // "TO W 7C". An address shorter than two characters makes
                                // substring throw and the fixed fallback label is used; a null
                                // address leaves the label unchanged.
                                s = s.substring(s.length() - 2);
                                this.deviceName.setText("TO " + smartWatch.getSmartWatchName() + " " + s);
                            } catch (Exception e) {
                                SWLog.e("HomeFragment : setConnectionStatus : Exception while getting mac address->" + e.getMessage());
                                this.deviceName.setText("TO PEBBLE SMARTWATCH");
                            }
                        }
                        this.connectedContainer.setVisibility(View.VISIBLE);
                        this.disconnectedContainer.setVisibility(View.GONE);

						// While connected, the form's editability is reapplied from the shared
						// flag so it matches the flag's current value.
						if(Main.m_b_isInAppClient) {
							this.patientId.setFocusableInTouchMode(Main.m_b_patientDetailsEditable);
							this.patientLastName.setFocusableInTouchMode(Main.m_b_patientDetailsEditable);
						}

						SWLog.i("HomeFragment : setConnectionStatus : Connected to " + smartWatch.getSmartWatchAddress());
					}
                    else {
                        this.connectedContainer.setVisibility(View.GONE);
                        this.disconnectedContainer.setVisibility(View.VISIBLE);
                        this.scanButtonView.setVisibility(View.GONE);
                        SWLog.i("HomeFragment : setConnectionStatus : connection status->" + smartWatch.getConnStatus()+", Main.m_b_patientDetailsEditable->"+Main.m_b_patientDetailsEditable+", Main.m_b_watchManuallyDisconnected->"+Main.m_b_watchManuallyDisconnected);

						// 0: disconnected
						if(Main.m_b_isInAppClient) {
							// Only a NOT_CONNECTED status clears the form, and only while editing
							// is allowed; any other non-connected status leaves the typed details
							// in place.
							if((smartWatch.getConnStatus() == SWConnectionStatus.NOT_CONNECTED) && Main.m_b_patientDetailsEditable) {
								resetPatientInfoFields();
							}
						}
                    }
				}
				else {
					// watch object is null
                    this.connectedContainer.setVisibility(View.GONE);
                    this.disconnectedContainer.setVisibility(View.VISIBLE);
                    this.scanButtonView.setVisibility(View.GONE);
                    SWLog.i("HomeFragment : setConnectionStatus : current smartWatch is null");
				}
			}
            else {
                SWLog.i("HomeFragment : setConnectionStatus : btController is null");
            }
        }
        catch (Exception e) {
            SWLog.e("HomeFragment : setConnectionStatus : Exception->" + e.getMessage());
        }
	}

	/**
	 * Swaps the icon for the given status's image; a null status throws inside the try and is only
	 * logged.
	 */
	public void setBatteryStatus(BatteryStatus status) {
        try {
            this.batteryStatus.setImageResource(status.getStatusImage());
        }
        catch (Exception e) {
            SWLog.e("HomeFragment : setBatteryStatus : Exception->" + e.getMessage());
        }
	}

	/**
	 * Counts the alerts and reminders visible for the current subscription and writes the count to
	 * the badge, hiding the badge when it is zero. A failure while counting is caught by the inner
	 * try, so the badge is still updated with whatever had been counted up to that point.
	 */
	private void setRemindersCount() {
		try {
            int alertNReminderCount = 0;

			// Set reminders count
			try {
                // GOLD_PREMIUM counts every entry; every other subscription type goes to the
                // filtered branch.
                if (SubscriptionManager.getInstance().getSubscriptionType() == SubscriptionManager.SUBSCRIPTION_TYPE.GOLD_PREMIUM) {
					// Computing reminder count
					// For GOLD subscription type, all alerts and reminders are visible.
					alertNReminderCount = AlertNReminderBucket.getInstance().getAlertNReminderList().size();

					SWLog.a("HomeFragment : setRemindersCount : GOLD subscription : alertNReminderCount->" + alertNReminderCount);
				}
				else {
					SWLog.i("HomeFragment : setRemindersCount : SILVER subscription");

					// Computing reminder count
					// For SILVER subscription type, alert and reminders of type REFILL_ALERT and UPCOMING_MED_REMINDER are not visible.
					AlertNReminderBucket.AlertNReminder tmpAlertNReminder;
					Iterator<AlertNReminderBucket.AlertNReminder> iterator = AlertNReminderBucket.getInstance().getAlertNReminderList().iterator();
					if (iterator != null) {
						while (iterator.hasNext()) {
							tmpAlertNReminder = iterator.next();
							// Example: a list of five entries with one REFILL_ALERT and one
							// UPCOMING_MED_REMINDER counts as 3 for non-gold users and 5 for gold
							// users.
							if (tmpAlertNReminder.getAlertNReminderType() != AlertNReminderBucket.AlertNReminderType.REFILL_ALERT && tmpAlertNReminder.getAlertNReminderType() != AlertNReminderBucket.AlertNReminderType.UPCOMING_MED_REMINDER) {
								alertNReminderCount ++;
							}
						}
					}

					SWLog.a("HomeFragment : setRemindersCount : SILVER subscription : alertNReminderCount->" + alertNReminderCount);
				}
			}
			catch (Exception e) {
				SWLog.e("HomeFragment : setRemindersCount : Exception1->" + e.getMessage());
			}

            // A count of zero, including one left at zero after a counting failure, hides the
            // badge while still setting its text to "0".
            if (alertNReminderCount > 0) {
                SWLog.i("HomeFragment : setRemindersCount : alertNReminderCount->"+alertNReminderCount);
                this.reminders.setText(Integer.toString(alertNReminderCount));
                this.reminders.setVisibility(View.VISIBLE);
            }
            else {
                this.reminders.setText(Integer.toString(0));
                this.reminders.setVisibility(View.GONE);
            }
		}
		catch (Exception e) {
			SWLog.e("HomeFragment : setRemindersCount : Exception->" + e.getMessage());
		}
	}

	/**
	 * Dispatches by view ID for the Continue button, both reminders containers, the battery icon,
	 * the connection status area and the scan button; any other ID does nothing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.continueButton:
				try {
					// When Main.m_s_adminHome is null an error dialog is shown and nothing else
					// happens; otherwise a non-empty ID starts the progress dialog and sets the
					// shared flag that stops stored settings from overwriting the form.
					if(Main.m_s_adminHome == null) {
						FragmentTransaction transaction = getFragmentManager().beginTransaction();
						Fragment prev = getFragmentManager().findFragmentByTag("admin_id_not_found_dialog");
						if (prev == null) {
							ErrorDialog errorDialog = new ErrorDialog();
							errorDialog.setTargetFragment(HomeFragment.this, ErrorDialog.HOME_ADMIN_ID_NOT_FOUND_REQUEST);
							errorDialog.show(transaction, "admin_id_not_found_dialog");
						}
					}
					else {
						if(validatePatientField()) {
							try {
								m_u_patientIdValidationProgressDialog = new ProgressDialog(context);
								m_u_patientIdValidationProgressDialog.setMessage("Checking for valid Patient ID. Please wait...");
								m_u_patientIdValidationProgressDialog.show();
							}
							catch (Exception e) {
								SWLog.e("HomeFragment : onClick : continueButton : Exception->" + e.getMessage());
							}

							// Set even when the progress dialog failed to appear; from here on
							// onResume and onCreateView skip setPatientInfo.
							Main.m_b_forceUserToValidatePatientDetails = true;
						}
					}
				}
				catch (Exception e) {
					SWLog.e("HomeFragment : onClick : continueButton : Exception->" + e.getMessage());
				}
				break;

			// Both reminders containers share this branch; the dialog opens only when the bucket
			// holds at least one entry, otherwise a toast says there are none. The check uses the
			// full list size, not the filtered badge count, and on_my_meds is passed as false for
			// this entry point.
			case R.id.home_RemindersContainer:
			case R.id.home_RemindersContainer_inAppUser:
				try {
					SWLog.a("HomeFragment : onClick : home_RemindersContainer");

					SWLog.i("HomeFragment : onClick : home_RemindersContainer : support up. rem.");

					AlertNReminderBucket alertNReminderBucket = AlertNReminderBucket.getInstance();
					if (alertNReminderBucket != null) {
						SWLog.i("HomeFragment : onClick : home_RemindersContainer : alertNReminderBucket!=null");

						ArrayList<AlertNReminderBucket.AlertNReminder> alertNReminderList = alertNReminderBucket.getAlertNReminderList();
						if ((alertNReminderList != null) && (alertNReminderList.size() > 0)) {
							SWLog.i("HomeFragment : onClick : home_RemindersContainer : alertNReminderList!=null, size->" + alertNReminderList.size());

							FragmentTransaction transaction = getFragmentManager().beginTransaction();
							Fragment prev = getFragmentManager().findFragmentByTag("home_reminder_dialog");
							SWLog.i("HomeFragment : onClick : home_RemindersContainer : prev->" + prev);
							if (prev == null) {
								Bundle reminderDialogArgs = new Bundle();
								reminderDialogArgs.putBoolean("on_my_meds", false);
								ReminderDialog reminderDialog = new ReminderDialog();
								reminderDialog.setArguments(reminderDialogArgs);
								try {
									SWLog.i("HomeFragment : onClick : home_RemindersContainer : show");
									reminderDialog.show(transaction, "home_reminder_dialog");
								}
								catch (Exception e) {
									SWLog.i("HomeFragment : onClick : home_RemindersContainer : Exception at reminderDialog.show->" + e.getMessage());
								}
							}
						} else {
							Toast.makeText(context, "There are no Alerts & Reminders.", Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(context, "There are no Alerts & Reminders.", Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					SWLog.e("HomeFragment : onClick : home_RemindersContainer : Exception->" + e.getMessage());
				}
				break;

			// While connected, the flag is set before the ping is sent, so the later
			// EVENT_PING_RESPONSE is recognised as user-requested; a missing controller, a missing
			// watch or any other status shows the watch-disconnected error instead.
			case R.id.home_BateryStatus:
				try {
					SWLog.a("HomeFragment : onClick : home_BateryStatus");

					boolean b_showErrorDlg = false;

					// Getting smartwatch info
					SWBTController btController = Main.getBTController();
					if (btController != null) {
						SmartWatch smartWatch = btController.getCurrentSmartWatch();
						if (smartWatch != null) {
							if (smartWatch.getConnStatus() == SWConnectionStatus.CONNECTED) {
								this.m_b_batteryStatusClilcked = true;
								Main.getBTController().pingWatchFromBTLib();
							}
							else {
								b_showErrorDlg = true;
							}
						}
						else {
							b_showErrorDlg = true;
						}
					}
					else {
						b_showErrorDlg = true;
					}

					if (b_showErrorDlg) {
						FragmentTransaction transaction = getFragmentManager().beginTransaction();
						Fragment prev = getFragmentManager().findFragmentByTag("battery_status_dialog");
						if (prev == null) {
							ErrorDialog errorDialog = new ErrorDialog();
							errorDialog.setTargetFragment(HomeFragment.this, ErrorDialog.HOME_BATTERY_STATUS_WATCH_DISCONNECTED_REQUEST);
							errorDialog.show(transaction, "battery_status_dialog");
						}
					}
				}
				catch (Exception e) {
					SWLog.i("HomeFragment : onClick : home_BateryStatus : Exception->" + e.getMessage());
				}
				break;

			// Opens the connection test dialog when connected, else an error dialog. Both use the
			// tag test_connection_dialog, so while either one is showing a further tap adds
			// neither.
			case R.id.home_ConnectionStatus:
				try {
					SWLog.a("HomeFragment : onClick : home_ConnectionStatus");

					boolean b_showErrorDlg = false;

					// Getting smartwatch info
					SWBTController btController = Main.getBTController();
					if (btController != null) {
						SmartWatch smartWatch = btController.getCurrentSmartWatch();
						if (smartWatch != null) {
							if (smartWatch.getConnStatus() == SWConnectionStatus.CONNECTED) {
								FragmentTransaction transaction = getFragmentManager().beginTransaction();
								Fragment prev = getFragmentManager().findFragmentByTag("test_connection_dialog");
								if (prev == null) {
									DialogFragment testDialog = new ConnectionTestDialog();
									testDialog.show(transaction, "test_connection_dialog");
								}
							}
							else {
								b_showErrorDlg = true;
							}
						}
						else {
							b_showErrorDlg = true;
						}
					}
					else {
						b_showErrorDlg = true;
					}

					if (b_showErrorDlg) {
						FragmentTransaction transaction = getFragmentManager().beginTransaction();
						Fragment prev = getFragmentManager().findFragmentByTag("test_connection_dialog");
						if (prev == null) {
							ErrorDialog errorDialog = new ErrorDialog();
							errorDialog.setTargetFragment(HomeFragment.this, ErrorDialog.HOME_TEST_CONNECTION_WATCH_DISCONNECTED_REQUEST);
							errorDialog.show(transaction, "test_connection_dialog");
						}
					}
				}
				catch (Exception e) {
					SWLog.i("HomeFragment : onClick : home_ConnectionStatus : Exception->" + e.getMessage());
				}
				break;

			// A tap on the scan button is only logged; setConnectionStatus sets this button to
			// GONE whenever it shows the disconnected container.
			case R.id.home_ScanButton:
				try {
					SWLog.a("HomeFragment : onClick : home_ScanButton");
				}
				catch (Exception e) {
					SWLog.e("HomeFragment : onClick : home_ScanButton : Exception->" + e.getMessage());
				}
				break;

			default:
				break;
		}
	}

	/**
	 * Handles events from the three registered notifiers and returns 0 on every path. Branches
	 * that change views other than the ping branch hand the work to runOnUiThread, and when the
	 * fragment has no activity that update is dropped.
	 */
	@Override
	public int eventNotify(int event, Object returnObj) {
		try {
			switch (event) {

                case EventTypes.EVENT_CONN_STATUS_CHANGED: // connection status changed
    				try {
                        // Get smartwatch details
                        SmartWatch smartWatch = (SmartWatch) returnObj;
                        handleConnectionStatusChangedEvent(smartWatch);
                    }
    				catch (Exception e) {
    					SWLog.e("HomeFragment : eventNotify : EVENT_CONN_STATUS_CHANGED : Exception->" + e.getMessage());
    				}
    				break;

                case EventTypes.EVENT_ALERT_AND_REMINDER_BUCKET_UPDATED: // alerts and reminders updated
                    try {
                        handleAlertNReminderBucketUpdatedEvent();
                    }
                    catch (Exception e) {
                        SWLog.e("HomeFragment : eventNotify : EVENT_ALERT_AND_REMINDER_UPDATED : Exception->" + e.getMessage());
                    }
                    break;

			    case EventTypes.EVENT_LOW_BATTERY: // low battery
    				try {
						// Only in-app clients react, by clearing the patient form on the UI
						// thread.
						if(Main.m_b_isInAppClient) {
							SWLog.i("HomeFragment : eventNotify : EVENT_LOW_BATTERY");
							Activity parentActivity = this.getActivity();
							if (parentActivity != null) {
								parentActivity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										try {
											resetPatientInfoFields();
										} catch (Exception e) {
											SWLog.e("HomeFragment : eventNotify : EVENT_LOW_BATTERY : runOnUiThread : Exception->" + e.getMessage());
										}
									}
								});
							}
						}
					}
    				catch (Exception e) {
    					SWLog.e("HomeFragment : eventNotify : EVENT_LOW_BATTERY : Exception->" + e.getMessage());
    				}
    				break;

    			case EventTypes.EVENT_PING_RESPONSE: // ping response
    				try {
    					// Only a ping started from the battery icon is handled; if the payload is
    					// rejected or fails to parse, the flag stays set and the next ping
    					// response is shown instead.
    					if (this.m_b_batteryStatusClilcked) {
    						// The payload's string form must split on "-" into exactly two parts
    						// with an integer second part: "A-3" gives status 3, while "A-3-4" or
    						// a string with no dash returns 0 at once with no dialog. A
    						// non-numeric second part throws NumberFormatException, which the
    						// outer catch logs.
    						String[] values = returnObj.toString().split("-");
    						if (values == null || values.length!=2)
    							return 0;

    						int status = -1;
    						if(values[1]!=null) {
    							status = Integer.parseInt(values[1]);
    						}

    						Bundle arguments = new Bundle();
    						arguments.putInt("status", status);
    						try {
    							// The parsed status reaches BatteryDialog under the key "status";
    							// it is shown with a null tag, so unlike the other dialogs here it
    							// has no duplicate check.
    							DialogFragment newFragment = new BatteryDialog();
    							newFragment.setArguments(arguments);
    							newFragment.show(getFragmentManager(), null);
    						}
    						catch (Exception e) {
    							SWLog.i("HomeFragment : eventNotify : EVENT_PING_RESPONSE : Exception1->" + e.getMessage());
    						}

    						this.m_b_batteryStatusClilcked = false;
    					}
    				}
    				catch (Exception e) {
    					SWLog.e("HomeFragment : eventNotify : EVENT_PING_RESPONSE : Exception->" + e.getMessage());
    				}
    				break;

                // Clears cached medication alerts and then recounts the badge on the UI thread, so
                // the count is rebuilt against the subscription type setRemindersCount reads.
                case 203: // subscription checked
    				try {
    					Activity parentActivity = this.getActivity();
    					if (parentActivity != null) {
    						parentActivity.runOnUiThread(new Runnable() {
    							@Override
    							public void run() {
    								try {
                                        SWLog.i("HomeFragment : eventNotify : EVENT_SUBSCRIPTION_CHECKED : runOnUiThread");

                                        // Clear med alert cached data
                                        AlertNReminderBucket.getInstance().clearOnlyMedAlertNReminders();

                                        // Update reminder count
                                        setRemindersCount();
    								}
    								catch (Exception e) {
    									SWLog.e("HomeFragment : eventNotify : EVENT_SUBSCRIPTION_CHECKED : runOnUiThread : Exception->" + e.getMessage());
    								}
    							}
    						});
    					}
    				}
    				catch (Exception e) {
    					SWLog.e("HomeFragment : eventNotify : EVENT_SUBSCRIPTION_CHECKED : Exception->" + e.getMessage());
    				}
                    break;

				default:
                    break;
			}
        }
		catch (Exception e) {
			SWLog.e("HomeFragment : eventNotify : Exception->" + e.getMessage());
		}

		return 0;
	}

    /**
     * Event handler for connection status changed event.
     *
     * @param smartWatch smartwatch object
     */
    private void handleConnectionStatusChangedEvent(SmartWatch smartWatch) {
        try {
            // A null watch is ignored; otherwise the passed watch acts only as a trigger, since
            // setConnectionStatus re-reads the current watch from the BT controller on the UI
            // thread.
            if (smartWatch == null) {
                SWLog.i("HomeFragment : handleConnectionStatusChangedEvent : smartWatch null");
            }
            else {
                // Get parent activity we want to run on UI thread
                Activity parentActivity = this.getActivity();
                if (parentActivity != null) {
                    parentActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                setConnectionStatus();
                            } catch (Exception e) {
                                SWLog.e("HomeFragment : handleConnectionStatusChangedEvent : runOnUiThread : Exception->" + e.getMessage());
                            }
                        }
                    });
                }
            }
        }
        catch (Exception e) {
            SWLog.e("HomeFragment : handleConnectionStatusChangedEvent : Exception->" + e.getMessage());
        }
    }

	/**
	 * Returns true only when the patient ID text is non-empty; whitespace is not trimmed, so " "
	 * passes. The error label is hidden first and shown again only for an empty ID, so a corrected
	 * entry clears an earlier error. An exception returns false, and a null getText() returns
	 * false without touching the label.
	 */
	private boolean validatePatientField() {
		try {
			String patientIdStr = null;

			//Get patient id entered by user
			String tmpStr = null;
			if(this.patientId.getText() != null) {
				tmpStr = this.patientId.getText().toString();
				patientIdError.setVisibility(View.GONE);
				if((tmpStr != null) && !("".equals(tmpStr))) {
					patientIdStr = tmpStr;
				}
				else {
					//Missing patient id
					patientIdError.setVisibility(View.VISIBLE);
				}
			}

			if(patientIdStr != null) {
				return true;
			}
			else {
				return false;
			}
		}
		catch (Exception e) {
			SWLog.e("HomeFragment : validatePatientField : Exception->" + e.getMessage());
		}

		return false;
	}

	/**
	 * For GOLD_PREMIUM users only, shows the GPS warning dialog unless both the GPS and network
	 * providers are enabled, so one disabled provider is enough to show it. The method itself only
	 * checks providers and shows the dialog, using Main.context for the system service and the tag
	 * gps_dialog to avoid duplicates.
	 */
	private void enableLocationSources() {

		try {

			if(SubscriptionManager.getInstance().getSubscriptionType() == SubscriptionManager.SUBSCRIPTION_TYPE.GOLD_PREMIUM) {

					LocationManager manager = (LocationManager) Main.context.getSystemService(Context.LOCATION_SERVICE);
					SWLog.i("HomeFragment : enableLocationSources : GPS_PROVIDER->"+manager.isProviderEnabled(LocationManager.GPS_PROVIDER));
					SWLog.i("HomeFragment : enableLocationSources : NETWORK_PROVIDER->"+manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));

					if (!(manager.isProviderEnabled(LocationManager.GPS_PROVIDER) && manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))) {

						FragmentTransaction transaction = getFragmentManager().beginTransaction();
						Fragment prev = getFragmentManager().findFragmentByTag("gps_dialog");
						SWLog.i("HomeFragment : enableLocationSources : prev->" + prev);
						if (prev == null) {
							DialogFragment gpsDialog = new GPSWarningDialog();
							gpsDialog.show(transaction, "gps_dialog");
						}
					}
			}
		} catch (Exception e) {
			SWLog.i("HomeFragment : enableGPSSatellites : Exception->" + e.getMessage());
		}

	}

	/**
	 * Recounts the badge on the UI thread after the bucket changes; with no attached activity the
	 * update is skipped.
	 */
	private void handleAlertNReminderBucketUpdatedEvent() {
		try {
			Activity parentActivity = this.getActivity();
			if (parentActivity != null) {
				parentActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							// Update reminder count
							setRemindersCount();
						} catch (Exception e) {
							SWLog.e("HomeFragment : handleAlertNReminderBucketUpdatedEvent : runOnUiThread : Exception->" + e.getMessage());
						}
					}
				});
			}
		}
		catch (Exception e) {
			SWLog.e("HomeFragment : handleAlertNReminderBucketUpdatedEvent : Exception->" + e.getMessage());
		}
	}
}
