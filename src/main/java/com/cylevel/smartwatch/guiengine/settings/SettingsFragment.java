/*
 * Shows a settings screen with three tabs (profile, features, smartwatch) and swaps a matching
 * child fragment into a holder view when a tab is picked. onCreateView wires the tab clicks and
 * selects the profile tab. onClick routes each tab to changeScreen, which recolours the tabs and
 * replaces the child fragment. currentScreen is the state shared by these methods and onResume.
 */
package com.cylevel.smartwatch.guiengine.settings;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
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

/**
 * Acts as its own click listener for the three tabs, so onClick must tell them apart by view id.
 */
public class SettingsFragment extends Fragment implements View.OnClickListener{

	private TextView profile, features, smartwatch;
	/**
	 * Holds 0 until the first changeScreen call; after that it holds the view id of the selected
	 * tab, which decides both the tab colours and which child fragment is shown.
	 */
	private int currentScreen = 0;
	/**
	 * Kept so changeScreen can look up the selected and previous tabs by id.
	 */
	private View layout;
	
	@Override
	public void onResume() {
		try{
			super.onResume();
			ActionBarActivity activity = ((ActionBarActivity)getActivity());
			ActionBar aBar = activity.getSupportActionBar();
			ActionBarHelper.updateActionBar(R.drawable.contacts_icon, R.string.settingsTtl, false, aBar);
			// Only the profile tab's colours are reapplied here; when another tab is current, the
			// colours set by changeScreen are left as they are.
			if(currentScreen == R.id.profileTab){
				Resources resources = getResources();
				profile.setTextColor(resources.getColor(android.R.color.white));
				profile.setBackgroundColor(resources.getColor(R.color.home_tab));
				
				features.setTextColor(resources.getColor(R.color.system_info_text));
				features.setBackgroundColor(resources.getColor(R.color.homeCenterBackground));

				smartwatch.setTextColor(resources.getColor(R.color.system_info_text));
				smartwatch.setBackgroundColor(resources.getColor(R.color.homeCenterBackground));
			}
		}catch (Exception e) {
			SWLog.e("SettingsFragment : onResume : Exception->"+e.getMessage());
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,	Bundle savedInstanceState) {
		layout = inflater.inflate(R.layout.settings, container, false);
		try {
			Main.setCurrentFragmentManager(getFragmentManager());
			profile = (TextView)layout.findViewById(R.id.profileTab);
			features = (TextView)layout.findViewById(R.id.featuresTab);
			smartwatch = (TextView)layout.findViewById(R.id.smartwatchTab);
			
			profile.setOnClickListener(this);
			features.setOnClickListener(this);
			smartwatch.setOnClickListener(this);
			
			// Runs while currentScreen is still 0 on a fresh fragment, so the first-time branch in
			// changeScreen highlights the profile tab and loads ProfileSettingFragment.
			changeScreen(R.id.profileTab);			
			/*Change Type-Face*/
			FontUtils.setRobotoFont(getActivity(), layout);
			
		} catch (Exception e) {
			SWLog.e("SettingsFragment : onCreateView : Exception->"+e.getMessage());
		}
		return layout;
	}

	private void changeScreen(int selectedScreen){
		try{
			Fragment fragment = null;
			Resources resources = getResources();
			
			// With 0, nothing is selected yet, so only the profile tab is highlighted and there is
			// no previous tab to dim. Re-selecting the current tab skips recolouring, but the
			// switch below still loads a fresh child fragment.
			if(currentScreen == 0 || currentScreen == selectedScreen){
				if(currentScreen == 0){
					profile.setTextColor(resources.getColor(android.R.color.white));
					profile.setBackgroundColor(resources.getColor(R.color.home_tab));
					currentScreen = selectedScreen;
				}
			}else{
				// Example: the profile tab is current and features is clicked; features turns
				// white on the tab colour, profile is dimmed, and currentScreen becomes
				// featuresTab.
				TextView tab1 = (TextView)layout.findViewById(selectedScreen);
				TextView tab2 = (TextView)layout.findViewById(currentScreen);
				tab1.setTextColor(resources.getColor(android.R.color.white));
				tab1.setBackgroundColor(resources.getColor(R.color.home_tab));
				tab2.setTextColor(resources.getColor(R.color.system_info_text));
				tab2.setBackgroundColor(resources.getColor(R.color.homeCenterBackground));
				currentScreen = selectedScreen;
			}
			
			switch (currentScreen) {
			case R.id.profileTab:
				fragment = new ProfileSettingFragment();
				break;
				
			case R.id.featuresTab:
				fragment = new FeaturesSettingsFragment();
				break;
			
			case R.id.smartwatchTab:
				fragment = new SmartwatchSettingsFragment();
				break;
			default:
				break;
			}
			
			// An unknown id leaves fragment null, so the holder keeps its current child.
			if(fragment != null){
			// The child fragment manager is used so the tab pages are nested inside this fragment,
			// not in the activity.
			FragmentManager fragmentManager = getChildFragmentManager();
			fragmentManager.beginTransaction().replace(R.id.settingsFragmentHolder, fragment).commit();
			}
		}catch(Exception e){
			SWLog.e("SettingsFragment : changeScreen : Exception->"+e.getMessage());
		}
	}
	
	@Override
	public void onClick(View v) {
		 try{
			// Clicks on any view other than the three tabs are ignored.
			switch (v.getId()) {
			case R.id.profileTab:
				changeScreen(R.id.profileTab);
				break;

			case R.id.featuresTab:
				changeScreen(R.id.featuresTab);
				break;
				
			case R.id.smartwatchTab:
				changeScreen(R.id.smartwatchTab);
				break;
				
			default:
				break;
			}
		 }catch(Exception e){
			 SWLog.e("SettingsFragment : onClick : Exception->"+e.getMessage());
		 }
	}
}
