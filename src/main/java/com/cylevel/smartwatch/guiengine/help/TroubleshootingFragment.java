/*
 * Shows the troubleshooting page, records its fragment manager on Main, and wires its manual
 * button. Clicking that button swaps a UserManualFragment into the activity's fragmentContainer on
 * the back stack. onResume sets the action bar icon and the troubleshooting title.
 */
package com.cylevel.smartwatch.guiengine.help;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cylevel.R;
import com.cylevel.smartwatch.Main;
import com.cylevel.smartwatch.guiengine.utils.ActionBarHelper;
import com.cylevel.smartwatch.guiengine.utils.FontUtils;
import com.cylevel.utilities.SWLog;

public class TroubleshootingFragment extends Fragment implements View.OnClickListener {

	private TextView userManualButton = null;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.troubleshooting, container, false);
		try{
			// Main is told which fragment manager is current each time this view is built.
			Main.setCurrentFragmentManager(getFragmentManager()); 
			userManualButton = (TextView)layout.findViewById(R.id.help_full_user_manual_button);
			userManualButton.setOnClickListener(this);
			FontUtils.setRobotoFont(getActivity(), layout);
		} catch(Exception e){
			SWLog.e("TroubleshootingFragment : onCreateView : Exception->"+e.toString());
		}
		return layout;
	}

	@Override
	public void onClick(View v) {
		try{
			FragmentManager fragmentManager = getFragmentManager();
			switch(v.getId()){
				case R.id.help_full_user_manual_button:
					// addToBackStack lets back return to this page from the manual.
					FragmentTransaction transaction = fragmentManager.beginTransaction();
					transaction.replace(R.id.fragmentContainer, new UserManualFragment());
					transaction.addToBackStack(null);
					transaction.commit();
					break;
				default:
					break;
			}
		} catch(Exception e){
			SWLog.e("TroubleshootingFragment : onClick : Exception->"+e.toString());
		}
	}

	@Override
	public void onResume() {
		try{
    		super.onResume();
			ActionBarActivity activity = (ActionBarActivity) getActivity();
			ActionBar aBar = activity.getSupportActionBar();
			// The action bar is refreshed in onResume, so the title is also restored when the user
			// returns from the manual.
			ActionBarHelper.updateActionBar(R.drawable.contacts_icon, R.string.troubleshooting_action_bar_title, false, aBar);
		} catch(Exception e){
			SWLog.e("TroubleshootingFragment : onResume : Exception->"+e.toString());
		}
	}
}
