/*
 * Shows a dialog fragment for editing the watch's snooze settings: an on/off switch, an SMS switch
 * and a seek bar for the duration in minutes. onCreateView loads the values from
 * WatchNAlertSettings and caps the bar at 10 or 30 minutes depending on the watch firmware. The
 * seek bar listener redraws the thumb with the current minute count. Turning the switch, or
 * dragging to a long duration, can open a SnoozeWarningDialog whose answer comes back through
 * onActivityResult, and two static flags keep each warning appearing until it has been accepted
 * once. OK writes the values back, saves them, pushes them to the watch and reports SNOOZE_REQUEST
 * to the target fragment.
 */
package com.cylevel.smartwatch.guiengine.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cylevel.R;
import com.cylevel.smartwatch.Main;
import com.cylevel.smartwatch.communication.SWBTController;
import com.cylevel.smartwatch.core.WatchNAlertSettings;
import com.cylevel.smartwatch.guiengine.utils.FontUtils;
import com.cylevel.utilities.SWLog;

public class SnoozeDialog extends DialogFragment implements View.OnClickListener 
{
	/**
	 * Thumb text size in dp, converted to pixels in onCreateDialog and kept in pixel.
	 */
	private static final int DIP_VALUE = 20;
	private CompoundButton snoozeEnable;
	private CompoundButton snoozeSMSEnable;
	private TextView snoozeDurationText;
	private SeekBar seekBar;
	WatchNAlertSettings watchNAlert;
	public static final int SNOOZE_REQUEST  = 32007;
	/**
	 * Minutes chosen on the bar (progress + 1), kept current by onProgressChanged and read by the
	 * OK handler.
	 */
	private int snoozeDuration;
	private int pixel;
	/**
	 * Static, so it lasts for the whole process and is shared by every SnoozeDialog; while true,
	 * any change of the switch opens the enable warning. It is cleared when that warning is
	 * accepted, or when snooze is already enabled as the dialog opens.
	 */
	private static boolean m_b_firstTimeSnoozeEnabled = true;
	/**
	 * Static like the flag above; while true, dragging to a long duration opens the duration
	 * warning, until that warning is accepted once or a duration of 5 or more is found stored.
	 */
	private static boolean m_b_snoozeDurationWarning = true;
	@Override public Dialog onCreateDialog(Bundle savedInstanceState) 
	{
		setStyle(DialogFragment.STYLE_NO_FRAME, R.style.ThemeLightDialog);
		setStyle(DialogFragment.STYLE_NO_TITLE, 0);
	    Dialog dialog = super.onCreateDialog(savedInstanceState);
	    dialog.setCanceledOnTouchOutside(true);
		// 20 dp in pixels, e.g. 40 px at density 2.0; onCreateDialog runs before onCreateView, so
		// the value is ready when the listener first draws the thumb.
		pixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DIP_VALUE, getResources().getDisplayMetrics());
	    return dialog;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) 
	{
		View layout=inflater.inflate(R.layout.snooze_dialog, container,false);
		try
		{
			watchNAlert=Main.getCyleVelSettings().getWatchNAlertSettings();
			// Settled before the saved state is applied to the switch further down, so restoring
			// an enabled switch does not fire the first-time warning.
			if(m_b_firstTimeSnoozeEnabled && watchNAlert.isSnoozeEnabled())
			{
				m_b_firstTimeSnoozeEnabled = false;
			}
			if(m_b_snoozeDurationWarning && watchNAlert.getSnoozeDuration()>=5)
			{
				m_b_snoozeDurationWarning = false;
			}
			TextView okButton = (TextView) layout.findViewById(R.id.snooze_dialog_ok);
			TextView cancelButton = (TextView) layout.findViewById(R.id.snooze_dialog_cancel);
			snoozeEnable = (CompoundButton) layout.findViewById(R.id.snooze_dialog_enabled_switch);
			snoozeSMSEnable = (CompoundButton) layout.findViewById(R.id.snooze_dialog_sms_switch);
			snoozeDurationText = (TextView) layout.findViewById(R.id.snooze_dialog_duration);
			seekBar = (SeekBar) layout.findViewById(R.id.snooze_dialog_seekbar);
			
			// Progress 0-29 maps to 1-30 minutes here; otherwise 0-9 maps to 1-10.
			if(isWatchCompatibleFor30MinuteSnoozeDuration())
			{
				snoozeDurationText.setText(R.string.snooze_dialog_duration1to30min);
				seekBar.setMax(29);
			}
			else
			{
				snoozeDurationText.setText(R.string.snooze_dialog_duration1to10min);
				try
				{
					int snoozeDuration = watchNAlert.getSnoozeDuration();
					// A stored duration above 10 is cut to 10 and saved at once, e.g. 25 becomes
					// 10 both in memory and in the settings file.
					if(snoozeDuration>10)
					{
						seekBar.setProgress(9);
						watchNAlert.setSnoozeDuration(10);
						watchNAlert.saveSettings();
						Main.saveSettingsFromMemoryTOFile();
					}
					seekBar.setMax(9);
				}
				catch(Exception e)
				{
					SWLog.e("SnoozeDialog : seekBar : Exception->"+e.getMessage());
				}
			}
			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() 
			{
				@Override public void onStopTrackingTouch(SeekBar seekBar) 
				{
					try
					{
						// Warns only after the drag ends, while snooze is on and progress is 5 or
						// more, i.e. 6 minutes or longer.
						if(m_b_snoozeDurationWarning && snoozeEnable.isChecked() && seekBar.getProgress()>=5)
						{
							SWLog.i("SnoozeDialog : seekBar onStopTrackingTouch : showSnoozeDurationWarning");
							showSnoozeDurationWarning();
						}
					}
					catch(Exception e)
					{
						SWLog.e("SnoozeDialog : seekBar onStopTrackingTouch : Exception->"+e.getMessage());
					}
				}
				@Override public void onStartTrackingTouch(SeekBar seekBar) {}
				
				@SuppressWarnings("deprecation")
				@Override public void onProgressChanged(SeekBar timerBar, int progress, boolean fromUser) 
				{
					try
				    {
						// drawableToBitmap can return the bitmap behind the resource drawable
						// itself, so the number is drawn on a mutable ARGB_8888 copy instead.
						Bitmap icon = drawableToBitmap(getResources().getDrawable(R.drawable.seekbar_thumb));
						Bitmap bmp = icon.copy(Bitmap.Config.ARGB_8888, true);
						Canvas c = new Canvas( bmp );
						snoozeDuration = timerBar.getProgress()+1;
						String text = Integer.toString(snoozeDuration);
						Paint p = new Paint();
						p.setTypeface(Typeface.DEFAULT_BOLD);
						p.setTextSize(pixel);
						p.setColor(Color.WHITE);
						int width = (int) p.measureText(text);
						// Centers the text vertically; ascent is negative, so e.g. height 40,
						// ascent -15 and descent 5 give a baseline of 20 - (-10 / 2) = 25.
						int yPos = (int) (c.getHeight()/2 - ((p.descent() + p.ascent()) / 2)) ;
						// Centers horizontally: a 60 px bitmap and 20 px of text start the text at
						// x = 20.
						c.drawText(text, (bmp.getWidth()-width)/2, yPos , p);
						timerBar.setThumb(new BitmapDrawable(getResources(), bmp));
				    }
				    catch(Exception e)
				    {
				    	SWLog.e("SnoozeDialog : onProgressChanged : Exception->"+e.getMessage());
				    }
				}
			});
			okButton.setOnClickListener(this);
			cancelButton.setOnClickListener(this);
			snoozeEnable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
			{
				@Override public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) 
				{
					try
					{
						// While the flag is set, any change of the switch, on or off, opens the
						// warning; its answer arrives in onActivityResult as
						// ENABLE_SNOOZE_REQUEST.
						if(m_b_firstTimeSnoozeEnabled)
						{
							SWLog.i("SnoozeDialog : seekBar onStopTrackingTouch : showEnableSnoozeWarning");
							showEnableSnoozeWarning();
						}	
					}
					catch(Exception e)
					{
						SWLog.e("SnoozeDialog : onClick : snoozeEnable : Exception1->"+e.getMessage());
					}
					
				}
			});
			// These calls fire the check listener whenever the state changes, which is why the
			// first-time flag is settled above.
			snoozeEnable.setChecked(watchNAlert.isSnoozeEnabled());
			snoozeSMSEnable.setChecked(watchNAlert.isSnoozeSmsEnabled());
			// The stored value is in minutes (1-based), and the seek bar takes 0-based progress.
			// Moves the bar off the stored position first, so setting it always notifies the listener.
			seekBar.setProgress(watchNAlert.getSnoozeDuration()>1 ? 0 : 1);
			snoozeDuration = watchNAlert.getSnoozeDuration()-1;
			seekBar.setProgress(snoozeDuration);
			// setProgress does not notify the listener when the progress is unchanged
			snoozeDuration = seekBar.getProgress()+1;
			FontUtils.setRobotoFont(getActivity(), layout);
		}
		catch(Exception e)
		{
			SWLog.e("SnoozeDialog : onCreate : Exception->"+e.getMessage());
		}
	    return layout;
	}
	
	// Firmware older than 5.24 only supports snooze durations up to 10 minutes
	private boolean isWatchCompatibleFor30MinuteSnoozeDuration()
	{
		// Parses the firmware version as dot-separated integers: "5.23" and "4.9" give false,
		// "5.24" and "6.0" give true. A null version, a single part or a non-numeric part falls
		// through to true.
		String[] tempStrArr = null;
		try
		{
			tempStrArr = watchNAlert.getWatchFirmwareVersion().split("\\.");
		}
		catch(Exception e)
		{
			SWLog.i("SnoozeDialog : isWatchCompatibleFor30MinuteSnoozeDuration : Exception->"+e.getMessage());
		}
		try
		{
			if(tempStrArr!=null && tempStrArr.length>=2 && tempStrArr[0]!=null)
			{
				if( Integer.parseInt(tempStrArr[0]) == 5)
				{
					if(tempStrArr[1]!=null && Integer.parseInt(tempStrArr[1])<24)
					{
						return false;
					}
					return true;
				}
				else if( Integer.parseInt(tempStrArr[0]) <5 )
				{
					return false;
				}
			}
		}
		catch(Exception e)
		{
			SWLog.e("SnoozeDialog : isWatchCompatibleFor30MinuteSnoozeDuration : Exception->"+e.getMessage());
		}
		return true;
	}
	private void showEnableSnoozeWarning()
	{
		try
		{
			// The tag lookup keeps a second warning from stacking while one with the same tag is
			// still attached.
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			Fragment prev = getFragmentManager().findFragmentByTag("settings_enable_snooze_dialog");
			if (prev == null)
			{
				SnoozeWarningDialog dialogFragment = new SnoozeWarningDialog();
				dialogFragment.setTargetFragment(SnoozeDialog.this, SnoozeWarningDialog.ENABLE_SNOOZE_REQUEST);
				dialogFragment.show(ft, "settings_enable_snooze_dialog");
			}
		}
		catch(Exception e)
		{
			SWLog.e("SnoozeDialog : showEnableSnoozeWarning : Exception->"+e.getMessage());
		}
	}
	private void showSnoozeDurationWarning()
	{
		try
		{
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			Fragment prev = getFragmentManager().findFragmentByTag("settings_snooze_duration_dialog");
			if (prev == null)
			{
				SnoozeWarningDialog dialogFragment = new SnoozeWarningDialog();
				dialogFragment.setTargetFragment(SnoozeDialog.this, SnoozeWarningDialog.SNOOZE_DURATION_REQUEST);
				dialogFragment.show(ft, "settings_snooze_duration_dialog");
			}
		}
		catch(Exception e)
		{
			SWLog.e("SnoozeDialog : showSnoozeDurationWarning : Exception->"+e.getMessage());
		}
	}
	
	/**
	 * Returns a BitmapDrawable's own bitmap as is; any other drawable is rendered at its intrinsic
	 * size into a new ARGB_8888 bitmap, and a drawable without an intrinsic size (-1) makes
	 * createBitmap throw.
	 */
	public static Bitmap drawableToBitmap (Drawable drawable) 
	{
	    Bitmap bitmap = null;

	    if (drawable instanceof BitmapDrawable) 
	    {
	        BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
	        
	        return bitmapDrawable.getBitmap();
	    }

        bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
	    Canvas canvas = new Canvas(bitmap);
	    
	    drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
	    drawable.draw(canvas);
	    return bitmap;
	}
	
	@Override public void onClick(View v) 
	{
		try
		{
			switch(v.getId()) 
			{
				case R.id.snooze_dialog_ok:
					try
					{
						// Settings are written only when both the dialog and a target fragment
						// exist; otherwise OK just closes without saving.
						if(getDialog() != null)
						 {
							getDialog().dismiss();
						     Fragment targetFragment =  getTargetFragment();
						     if (targetFragment != null) 
						     {
						    	 watchNAlert.setEnableSnooze(snoozeEnable.isChecked());
								 watchNAlert.setEnableSnoozeSms(snoozeSMSEnable.isChecked());
								 // snoozeDuration is already in minutes, so it is stored without
								 // conversion.
								 watchNAlert.setSnoozeDuration(snoozeDuration);
								 watchNAlert.saveSettings();
								 Main.saveSettingsFromMemoryTOFile();
								 // The watch is updated only when a Bluetooth controller exists;
								 // the settings have been saved to file before this either way.
								 SWBTController controller = Main.getBTController();
								 if(controller!=null)
								 {
									 controller.sendAndVerifyWatchParameters();
								 }
								 Intent intent = new Intent();
						         // The result is delivered by calling the target directly, not
						         // through the fragment manager.
						         targetFragment.onActivityResult(SNOOZE_REQUEST, Activity.RESULT_OK, intent);
						     }
						 }
					}
					catch(Exception e)
					{
						SWLog.e("SnoozeDialog : onClick : snooze_dialog_ok : Exception->"+e.getMessage());
					}
					break;
				case R.id.snooze_dialog_cancel:
					try
					{
						if(getDialog() != null)
						{
							getDialog().dismiss();
						}
					}
					catch(Exception e)
					{
						SWLog.e("SnoozeDialog : onClick : snooze_dialog_cancel : Exception->"+e.getMessage());
					}
					break;
				default:
					break;
			}
		}
		catch(Exception e)
		{
			SWLog.e("SnoozeDialog : onClick : Exception->"+e.getMessage());
		}
	}
	
	/**
	 * Receives the SnoozeWarningDialog answers. Accepting clears the matching static flag for
	 * good. Cancelling or dismissing undoes the change that raised the warning: the switch goes
	 * off, or the bar returns to the stored duration, e.g. a stored 3 minutes puts progress back
	 * at 2.
	 */
	@Override public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		try
		{
			switch(requestCode)
			{
				case SnoozeWarningDialog.ENABLE_SNOOZE_REQUEST:
					if(resultCode == Activity.RESULT_OK)
					{
						m_b_firstTimeSnoozeEnabled = false;
					}
					else if(resultCode == Activity.RESULT_CANCELED)
					{
						snoozeEnable.setChecked(false);
					}
					break;
				case SnoozeWarningDialog.SNOOZE_DURATION_REQUEST:
					if(resultCode == Activity.RESULT_OK)
					{
						m_b_snoozeDurationWarning = false;
					}
					else if(resultCode == Activity.RESULT_CANCELED)
					{
						seekBar.setProgress(watchNAlert.getSnoozeDuration()-1);
					}
					break;
			}
		}
		catch(Exception e)
		{
			SWLog.e("SnoozeDialog : onActivityResult : Exception->"+e.getMessage());
		}
		
	}
}
