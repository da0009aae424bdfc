/*
 * Frameless, tap-outside-cancellable dialog that shows the current watch's battery state. The
 * level comes from the "status" argument and is mapped to a BatteryStatus, which picks both the
 * image and the wording: good and medium show the watch name and a percentage, low shows a warning
 * text with the watch name inserted. The single button dismisses the dialog.
 */
package com.cylevel.smartwatch.guiengine.home;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylevel.R;
import com.cylevel.core.SmartWatch;
import com.cylevel.smartwatch.Main;
import com.cylevel.smartwatch.communication.SWBTController;
import com.cylevel.smartwatch.guiengine.BatteryStatus;
import com.cylevel.smartwatch.guiengine.utils.FontUtils;
import com.cylevel.utilities.SWLog;

public class BatteryDialog extends DialogFragment implements android.view.View.OnClickListener{
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState){
		// The style is set before super.onCreateDialog builds the dialog so the theme applies to
		// it.
		setStyle(DialogFragment.STYLE_NO_FRAME, R.style.ThemeLightDialog);
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		View view = inflater.inflate(R.layout.battery_dialog, container, false);
		try{
			ImageView image = (ImageView)view.findViewById(R.id.batery_dialog_BateryStatus);
			TextView smartWatchNameText = (TextView)view.findViewById(R.id.batery_dialog_smartWatchName);
			TextView bateryChargeText = (TextView)view.findViewById(R.id.batery_dialog_BateryCharge);
			TextView bateryChargeValue = (TextView)view.findViewById(R.id.batery_dialog_BateryChargeValue);
			View button = view.findViewById(android.R.id.button1);
			button.setOnClickListener(this);
			String smartWatchName=null;
			SWBTController btController = Main.getBTController();
			if(btController!=null){
				SmartWatch smartWatch = btController.getCurrentSmartWatch();
				if(smartWatch!=null){
					String smartWatchAddress = smartWatch.getSmartWatchAddress();
					if(smartWatchAddress!=null){
						// Keeps the address's last two characters as a short id; for a
						// 17-character address, substring(15) returns characters 15 and 16, so the
						// name reads as the watch name, a space and those two characters.
						String smartWatchId=smartWatchAddress.substring(-2 + smartWatchAddress.length());
						smartWatchName=new StringBuilder(String.valueOf(smartWatch.getSmartWatchName())).append(" ").append(smartWatchId).toString();
					}
				}
			}
			Bundle args = getArguments();
			// Callers must pass arguments holding an int "status"; with no Bundle, getArguments
			// returns null and the outer catch logs the failure, leaving the layout's default
			// texts. Bundle.getInt yields 0 for a missing key.
			int bateryLevel = args.getInt("status");
			BatteryStatus bateryStatus = BatteryStatus.findStatusByLevel(bateryLevel);
			switch (bateryStatus){
			case GOOD:
			case MEDIUM:
				if(smartWatchName!=null){
					smartWatchNameText.setText(smartWatchName);
				}
				try{
					// Appends a colon to whatever the name view shows, the computed name or, with
					// no watch, the layout's own text; errors here are ignored.
					smartWatchNameText.setText(new StringBuilder(String.valueOf(smartWatchNameText.getText())).append(":").toString());
				}catch(Exception e){ }
				bateryChargeText.setText(R.string.battery_dialog_BatteryCharge);
				// "%d%%" prints the level followed by a literal percent sign, so 80 becomes "80%".
				bateryChargeValue.setText(String.format("%d%%", new Object[] { Integer.valueOf(bateryLevel) }));
				break;
			case LOW:
				if(smartWatchName!=null){
					// Replaces each literal "SmartWatch" in the localized warning with the actual
					// name and short id.
					String tempStr=getString(R.string.battery_dialog_LowBattery).replace("SmartWatch", smartWatchName);
					bateryChargeText.setText(tempStr);
				}else{
					bateryChargeText.setText(R.string.battery_dialog_LowBattery);
				}
				bateryChargeValue.setVisibility(View.GONE);
				break;
			default:
				break;
			}
			image.setImageResource(bateryStatus.getStatusImageNoFrame());
			FontUtils.setRobotoFont(getActivity(), view);
		}catch(Exception e){
			SWLog.e((new StringBuilder("BatteryDialog : onCreateView : Exception->")).append(e.getMessage()).toString());
		}
		return view;
	}

	@Override
	public void onClick(View v){
		try{
			switch(v.getId()){
			case android.R.id.button1:
				dismiss();
				break;
			}
		}catch(Exception e){
			SWLog.e((new StringBuilder("BatteryDialog : onClick : Exception->")).append(e.getMessage()).toString());
		}
	}

	public BatteryDialog(){ }
}
