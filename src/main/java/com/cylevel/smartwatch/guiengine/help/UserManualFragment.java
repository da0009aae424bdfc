/*
 * Builds a scrollable list of collapsible manual topics. onCreateView adds ten fixed title/text
 * pairs through addNewTopic, which inflates one topic row per pair, appends it to the
 * scroll_content container and wires its two title views as a toggle: tapping the closed title
 * shows the opened title and the text, tapping the opened title reverses that. Fonts are applied
 * once after all topics exist, and each resume resets the action bar title.
 */
package com.cylevel.smartwatch.guiengine.help;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylevel.R;
import com.cylevel.smartwatch.Main;
import com.cylevel.smartwatch.guiengine.utils.ActionBarHelper;
import com.cylevel.smartwatch.guiengine.utils.FontUtils;
import com.cylevel.utilities.SWLog;

public class UserManualFragment extends Fragment implements View.OnClickListener{
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		View layout = inflater.inflate(R.layout.user_manual, container, false);
		try{
			Main.setCurrentFragmentManager(getFragmentManager());
			// Topics appear in the order of these calls; each call catches its own exception, so a
			// failed topic is logged and later ones are still added.
			addNewTopic(inflater, container, savedInstanceState, "MANUAL SECTION #1", "Short text", layout);
			addNewTopic(inflater, container, savedInstanceState, "MANUAL SECTION #2", "Short text", layout);
			addNewTopic(inflater, container, savedInstanceState, "MANUAL SECTION #3", "Long text Long text Long text Long text Long text Long text Long text Long text ", layout);
			addNewTopic(inflater, container, savedInstanceState, "MANUAL SECTION #4", "Short text", layout);
			addNewTopic(inflater, container, savedInstanceState, "MANUAL SECTION #5", "Short text", layout);
			addNewTopic(inflater, container, savedInstanceState, "MANUAL SECTION #6", "Short text", layout);
			addNewTopic(inflater, container, savedInstanceState, "MANUAL SECTION #7", "Long text Long text Long text Long text Long text Long text Long text Long text ", layout);
			addNewTopic(inflater, container, savedInstanceState, "MANUAL SECTION #8", "Short text", layout);
			addNewTopic(inflater, container, savedInstanceState, "MANUAL SECTION #9", "Short text", layout);
			addNewTopic(inflater, container, savedInstanceState, "MANUAL SECTION #10", "Long text Long text Long text Long text Long text Long text Long text Long text ", layout);
			// Runs after the topic rows are added so the font also reaches their text views.
			FontUtils.setRobotoFont(getActivity(), layout);
		}catch(Exception e){
			SWLog.e((new StringBuilder("UserManualFragment : onCreateView : Exception->")).append(e.toString()).toString());
		}
		return layout;
	}

	@Override
	public void onClick(View v){
	}

	@Override
	public void onResume(){
		try{
			super.onResume();
			ActionBarActivity activity = (ActionBarActivity)getActivity();
			ActionBar aBar = activity.getSupportActionBar();
			ActionBarHelper.updateActionBar(R.drawable.contacts_icon, R.string.user_manual_action_bar_title, false, aBar);
		}catch(Exception e){
			SWLog.e((new StringBuilder("UserManualFragment : onResume : Exception->")).append(e.toString()).toString());
		}
	}

	public UserManualFragment(){
	}

	/**
	 * Appends one topic row to the scroll_content LinearLayout of layout, which must be the view
	 * inflated from user_manual, otherwise findViewById returns null and addView throws, which is
	 * logged. container only supplies the row's layout parameters because attachToRoot is false.
	 */
	private void addNewTopic(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, String title, String topicText, View layout){
		try{
			LinearLayout content = (LinearLayout)layout.findViewById(R.id.scroll_content);
			View newTopicLayout = inflater.inflate(R.layout.user_manual_topic, container, false);
			// Declared final so the anonymous listeners below can reach all three views of this
			// row; each row gets its own listeners, so toggling one topic never affects another.
			final TextView closedState = (TextView)newTopicLayout.findViewById(R.id.topic_closed_button);
			final TextView openedState = (TextView)newTopicLayout.findViewById(R.id.topic_opened_button);
			final TextView text = (TextView)newTopicLayout.findViewById(R.id.topic_text);
			closedState.setText(title);
			openedState.setText(title);
			text.setText(topicText);
			closedState.setOnClickListener(new android.view.View.OnClickListener(){
				@Override
				public void onClick(View v){
					// Closed to open: swaps the two title views and reveals the text; the starting
					// visibility comes from the user_manual_topic layout.
					closedState.setVisibility(View.GONE);
					openedState.setVisibility(View.VISIBLE);
					text.setVisibility(View.VISIBLE);
				}
			});
			openedState.setOnClickListener(new android.view.View.OnClickListener(){
				@Override
				public void onClick(View v){
					closedState.setVisibility(View.VISIBLE);
					openedState.setVisibility(View.GONE);
					text.setVisibility(View.GONE);
				}
			});
			content.addView(newTopicLayout);
		}catch(Exception e){
			SWLog.e((new StringBuilder("UserManualFragment : addNewTopic : Exception->")).append(e.toString()).toString());
		}
	}
}
