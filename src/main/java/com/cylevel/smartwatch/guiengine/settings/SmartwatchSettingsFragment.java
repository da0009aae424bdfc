/*
 * Edits two watch parameters, sensitivity and alert duration, with seek bars that draw their
 * current value on the thumb, and saves them to settings, to file and to the watch. Values load
 * from WatchNAlertSettings in initialiseViews. Releasing a bar opens a warning dialog. Its result
 * comes back through onActivityResult: a cancel restores the stored value, and an OK stops further
 * warnings for that bar until the next save. Save clears those flags, stores the values and sends
 * them over the Bluetooth controller. The fragment registers with the communication notifier in
 * onCreateView and unregisters in onDestroy, and connection events show or hide the disconnect
 * button.
 */
package com.cylevel.smartwatch.guiengine.settings;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cylevel.R;
import com.cylevel.core.SmartWatch;
import com.cylevel.notification.EventTypes;
import com.cylevel.notification.EventNotifier;
import com.cylevel.notification.IEventListener;
import com.cylevel.notification.NotifierFactory;
import com.cylevel.smartwatch.Main;
import com.cylevel.smartwatch.communication.SWBTController;
import com.cylevel.smartwatch.core.WatchNAlertSettings;
import com.cylevel.smartwatch.guiengine.utils.FontUtils;
import com.cylevel.smartwatch.guiengine.utils.ToastsHelper;
import com.cylevel.utilities.SWLog;
import com.cylevel.core.SWConnectionStatus;
import com.cylevel.notification.ListenerPriority;

public class SmartwatchSettingsFragment extends Fragment implements View.OnClickListener, IEventListener
{
	private SeekBar	sensivitySeekBar, durationSeekBar;
	/**
	 * Hold 1-based setting values, while the seek bars are 0-based. A stored sensitivity of 3
	 * shows as progress 2, and moving the bar to progress 4 makes sensitivityVal 5.
	 */
	private int	sensitivityVal, durationVal;
	/**
	 * Text size in pixels for the thumb label. It is computed in onCreate, which runs before
	 * onCreateView draws any thumb. On a display with density 2.0, the 20 dip gives 40 px.
	 */
	private int pixel;
	private static final int DIP_VALUE = 20;
	private TextView disconnectSmartWatch = null;
	private EventNotifier comEventNotifier = null;
	/**
	 * Set to true once the user accepts the matching warning, so it is not shown again. Save
	 * resets both flags to false, so the next change warns again.
	 */
	private boolean	m_b_showSensitivityWarningFlag	= false;
	private boolean m_b_showDurationWarningFlag	= false;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		pixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DIP_VALUE, getResources().getDisplayMetrics());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,	Bundle savedInstanceState)
	{
		View layout = inflater.inflate(R.layout.settings_swartwatch_tab, container, false);
		try	{
			Main.setCurrentFragmentManager(getFragmentManager());
			layout.findViewById(R.id.setting_smartwatch_wrapper).setBackgroundColor(getResources().getColor(R.color.homeCenterBackground));
			layout.findViewById(R.id.smartwatch_settings_save).setOnClickListener(this);
			disconnectSmartWatch = (TextView)layout.findViewById(R.id.smartwatch_settings_disconnect);
			disconnectSmartWatch.setOnClickListener(this);
			layout.findViewById(R.id.smartwatch_settings_reset).setOnClickListener(this);
			
			SeekBarListener seekBarListener = new SeekBarListener();

			sensivitySeekBar = (SeekBar)layout.findViewById(R.id.smartwatch_settings_sensivity);
			durationSeekBar = (SeekBar)layout.findViewById(R.id.smartwatch_settings_duration);
			// The listeners are attached before initialiseViews, so its setProgress calls also
			// update the values and thumbs through onProgressChanged.
			durationSeekBar.setOnSeekBarChangeListener(seekBarListener);
			sensivitySeekBar.setOnSeekBarChangeListener(seekBarListener);

			initialiseViews();

			/* ChangeFonts */
			FontUtils.setRobotoFont(getParentFragment().getActivity(), layout);
			
			comEventNotifier = NotifierFactory.getInstance().getNotifier(NotifierFactory.BT_COMMUNICATION_NOTIFIER);
			// The matching unregister is in onDestroy. The call below sets the button's first
			// visibility from the watch that is current right now.
			comEventNotifier.registerListener(this, ListenerPriority.PRIORITY_HIGH);
			updateDisconnectBlock(Main.getBTController().getCurrentSmartWatch());

		}catch (Exception e)
		{
			SWLog.e("SmartwatchSettingsFragment : onCreateView : Exception->"+e.getMessage());
		}
		return layout;
	}
	
	@Override
	public void onDestroy()
	{
		try
		{
			if(comEventNotifier != null)
			{
				comEventNotifier.unRegisterListener(this);
				comEventNotifier = null;
			}
			super.onDestroy();
		}catch (Exception e)
		{
			SWLog.e("SmartwatchSettingsFragment : onDestroy : Exception->"+e.getMessage());		
		}
	}

	private class SeekBarListener implements SeekBar.OnSeekBarChangeListener
	{
		public void onProgressChanged(SeekBar timerBar, int progress, boolean fromUser)
		{
			try
			{
				// Redraws the thumb on every change, whether made by the user or set in code.
				showSeekBarText(timerBar);
				if(timerBar.getId() == R.id.smartwatch_settings_sensivity)
				{
					sensitivityVal = (timerBar.getProgress() + 1);
				}
				if(timerBar.getId() == R.id.smartwatch_settings_duration)
				{
					durationVal = (timerBar.getProgress() + 1);
				}
			}catch (Exception e)
			{
				SWLog.e("SmartwatchSettingsFragment : onProgressChanged : Exception->"+e.getMessage());		
			}
		}
		public void onStartTrackingTouch(SeekBar seekBar){}
		/**
		 * Warnings are raised only when a drag ends, not on setProgress calls made in code. So
		 * restoring a value after a cancel does not open another dialog.
		 */
		public void onStopTrackingTouch(SeekBar seekBar){
			if(seekBar.getId() == R.id.smartwatch_settings_sensivity)
			{
				if(!m_b_showSensitivityWarningFlag)
				{
					showSensitivityWarning();
				}
			}
			if(seekBar.getId() == R.id.smartwatch_settings_duration)
			{
				if(!m_b_showDurationWarningFlag)
				{
					showDurationWarning();
				}
			}
		}
	}
	
	private void initialiseViews()
	{
		try
		{
			WatchNAlertSettings watchNAlert =	Main.getCyleVelSettings().getWatchNAlertSettings();

			durationVal = watchNAlert.getDurationForAlerts();
			// Stored values are 1-based, so 1 is taken off to get the bar position. The thumb is
			// redrawn explicitly, in case setProgress reports no change when the position is
			// already the same.
			durationSeekBar.setProgress(durationVal-1);
			showSeekBarText(durationSeekBar);

			sensitivityVal = watchNAlert.getSensitivity();
			sensivitySeekBar.setProgress(sensitivityVal-1);
			showSeekBarText(sensivitySeekBar);
		}catch (Exception e)
		{
			SWLog.e("SmartwatchSettingsFragment : initialiseViews : Exception->"+e.getMessage());		
		}
	}

	public void showSeekBarText(SeekBar timerBar)
	{
		try
		{
			Bitmap icon = SnoozeDialog.drawableToBitmap(getResources().getDrawable(R.drawable.seekbar_thumb));
			// The copy is mutable ARGB_8888 because Canvas can only draw into a mutable bitmap.
			Bitmap bmp = icon.copy(Bitmap.Config.ARGB_8888, true);
			Canvas c = new Canvas(bmp);
			String text = Integer.toString(timerBar.getProgress() + 1);

			Paint p = new Paint();
			p.setTypeface(Typeface.DEFAULT_BOLD);
			p.setTextSize(pixel);
			p.setColor(Color.WHITE);

			final int width = (int) p.measureText(text);
			// Centres the text on the baseline; ascent is negative. Example: height 60, ascent
			// -30, descent 8 gives 30 - (-22/2) = 41.
			final int yPos = (int) (c.getHeight() / 2 - ((p.descent() + p.ascent()) / 2));

			// Centres horizontally. A 60 px wide thumb with 20 px of text draws at x = 20.
			c.drawText(text, (bmp.getWidth() - width) / 2, yPos, p);
			timerBar.setThumb(new BitmapDrawable(getResources(), bmp));
		}catch (Exception e)
		{
			SWLog.e("SmartwatchSettingsFragment : showSeekBarText : Exception->"+e.getMessage());		
		}
	}

	@Override
	public void onClick(View v)
	{
		try
		{
			switch (v.getId())
			{
				case R.id.smartwatch_settings_reset:
				{
					try
					{
						FragmentTransaction transact = getFragmentManager().beginTransaction();
						Fragment currentDialog = getFragmentManager().findFragmentByTag("settings_reset_dialog");

						// The tag lookup stops a second dialog from stacking up on repeated taps.
						if(currentDialog == null)
						{
							ResetWarningDialog resetDialog = new ResetWarningDialog();
							// Setting the target fragment routes the dialog's result to
							// onActivityResult with RESET_SETTINGS_REQUEST.
							resetDialog.setTargetFragment(this,	ResetWarningDialog.RESET_SETTINGS_REQUEST);
							resetDialog.show(transact, "settings_reset_dialog");
						}
					}catch (Exception e)
					{
						SWLog.i("SmartwatchSettingsFragment : onClick : smartwatch_settings_reset : Exception1->"+e.getMessage());		
					}
				}
				break;

				case R.id.smartwatch_settings_disconnect:
				{
					try
					{
						FragmentTransaction transact = getFragmentManager().beginTransaction();
						Fragment currentDialog = getFragmentManager().findFragmentByTag("settings_disconnect_watch_dialog");

						if(currentDialog == null)
						{
							// No target fragment is set, so this dialog's result never reaches
							// onActivityResult here.
							DisconnectWarningDialog disconnectWarningDialog = new DisconnectWarningDialog();
							disconnectWarningDialog.show(transact, "settings_disconnect_watch_dialog");
						}
					}catch (Exception e)
					{
						SWLog.i("SmartwatchSettingsFragment : onClick : smartwatch_settings_disconnect : Exception1->"+e.getMessage());		
					}
				}
				break;

				case R.id.smartwatch_settings_save:
				{
					try
					{
						m_b_showSensitivityWarningFlag = false;
						m_b_showDurationWarningFlag = false;
						WatchNAlertSettings watchNAlert =	Main.getCyleVelSettings().getWatchNAlertSettings();
						
						// The values are copied into the shared settings object, then saved,
						// written to file and sent to the watch. The send is skipped when there is
						// no controller.
						watchNAlert.setSensitivity(sensitivityVal);
						watchNAlert.setDurationForAlerts(durationVal);

						watchNAlert.saveSettings();
						Main.saveSettingsFromMemoryTOFile();
						
						SWBTController btController = Main.getBTController();
						if(btController != null)
						{
							btController.sendAndVerifyWatchParameters();
						}

						LayoutInflater inflater = LayoutInflater.from(getActivity());
						View alertView = inflater.inflate(R.layout.saving_dialog, null, false);
						ToastsHelper.showToast(alertView, R.string.saved, R.id.saving, getActivity());
					}catch (Exception e)
					{
						SWLog.e("SmartwatchSettingsFragment : onClick : smartwatch_settings_save : Exception1->"+e.getMessage());		
					}
				}
				break;
			}
		}catch (Exception e)
		{
			SWLog.e("SmartwatchSettingsFragment : onClick : Exception->"+e.getMessage());		
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		try
		{
			switch (requestCode)
			{
				case ResetWarningDialog.RESET_SETTINGS_REQUEST:
				{
					if(resultCode == Activity.RESULT_OK)
					{
						// Only an OK result reloads the bars from the stored settings. Any other
						// result leaves them as they are.
						initialiseViews();
					}
					break;
				}

				case SensitivityDurationWarningDialog.SENSITIVITY:
				{

					WatchNAlertSettings watchNAlert =	Main.getCyleVelSettings().getWatchNAlertSettings();
					if(resultCode == Activity.RESULT_CANCELED)
					{
						// A cancel moves the bar back to the saved value, and onProgressChanged
						// then resets sensitivityVal to match.
						sensivitySeekBar.setProgress(watchNAlert.getSensitivity()-1);
					}
					else if(resultCode == Activity.RESULT_OK)
					{
						m_b_showSensitivityWarningFlag =	true;
					}
					break;
				}

				case SensitivityDurationWarningDialog.DURATION:
				{
					WatchNAlertSettings watchNAlert =	Main.getCyleVelSettings().getWatchNAlertSettings();
					if(resultCode == Activity.RESULT_CANCELED)
					{
						durationSeekBar.setProgress(watchNAlert.getDurationForAlerts()-1);
					}
					else if(resultCode == Activity.RESULT_OK)
					{
						// An OK keeps the new bar value unsaved but stops further duration
						// warnings until Save.
						m_b_showDurationWarningFlag = true;
					}
					break;
				}
			}
		}catch (Exception e)
		{
			SWLog.e("SmartwatchSettingsFragment : onActivityResult : Exception->"+e.getMessage());		
		}
	}
	
	@Override
	public int eventNotify(int eventType, Object eventObj)
	{
		SWLog.i("SmartwatchSettingsFragment : eventNotify : eventType->" + eventType);
		// Only connection status changes are handled, and eventObj is expected to be a SmartWatch
		// or null. The method returns 0 for every event.
		switch (eventType)
		{
			case EventTypes.EVENT_CONN_STATUS_CHANGED:
				updateDisconnectBlock((SmartWatch) eventObj);
				break;
			default:
				break;
		}
		return 0;
	}
	
	private void updateDisconnectBlock(final SmartWatch smartWatch)
	{
		try
		{
			Activity activity = getActivity();
			// When the fragment is not attached there is no activity, and the update is skipped.
			if(activity != null)
			{
				// Posted to the UI thread so the view changes there, whichever thread delivers the
				// event.
				activity.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						try
						{
							// A null watch or a NOT_CONNECTED status hides the button, and
							// CONNECTED shows it. Any other status leaves the visibility
							// unchanged.
							if(smartWatch == null)
							{
								disconnectSmartWatch.setVisibility(View.GONE);
							}
							else if(smartWatch.getConnStatus() == SWConnectionStatus.CONNECTED)
							{
								disconnectSmartWatch.setVisibility(View.VISIBLE);
							}
							else if(smartWatch.getConnStatus() == SWConnectionStatus.NOT_CONNECTED)
							{
								disconnectSmartWatch.setVisibility(View.GONE);
							}
						}catch (Exception e)
						{
							SWLog.e("SmartwatchSettingsFragment : updateDisconnectBlock : runOnUiThread : Exception->"+e.getMessage());		
						}
					}
				});
			}
		}catch (Exception e)
		{
			SWLog.e("SmartwatchSettingsFragment : updateDisconnectBlock : Exception->"+e.getMessage());		
		}
	}
	private void showSensitivityWarning()
	{
		try
		{
			FragmentTransaction transact = getFragmentManager().beginTransaction();
			// Uses the same dialog class as the duration warning, with its own tag and request
			// code, so each bar's result can be told apart in onActivityResult.
			Fragment currentDialog = getFragmentManager().findFragmentByTag("sensitivity");

			if(currentDialog == null)
			{
				SensitivityDurationWarningDialog sdWarningDialog =	new SensitivityDurationWarningDialog();
				sdWarningDialog.setTargetFragment(this,	SensitivityDurationWarningDialog.SENSITIVITY);
				sdWarningDialog.show(transact, "sensitivity");
			}
		}catch (Exception e)
		{
			SWLog.e("SmartwatchSettingsFragment : showSensitivityWarning : Exception->"+e.getMessage());		
		}
	}
	
	private void showDurationWarning()
	{
		try
		{
			FragmentTransaction transact = getFragmentManager().beginTransaction();
			Fragment currentDialog = getFragmentManager().findFragmentByTag("duration");

			if(currentDialog == null)
			{
				SensitivityDurationWarningDialog sdWarningDialog =	new SensitivityDurationWarningDialog();
				sdWarningDialog.setTargetFragment(this,	SensitivityDurationWarningDialog.DURATION);
				sdWarningDialog.show(transact, "duration");
			}
		}catch (Exception e)
		{
			SWLog.e("SmartwatchSettingsFragment : showDurationWarning : Exception->"+e.getMessage());		
		}
	}
}
