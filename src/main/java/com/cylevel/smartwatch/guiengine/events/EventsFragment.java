package com.cylevel.smartwatch.guiengine.events;

import android.app.Activity;
import android.content.Intent;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.CursorAdapter;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cylevel.R;
import com.cylevel.smartwatch.Main;
import com.cylevel.smartwatch.Main.SmartWatchEventType;
import com.cylevel.smartwatch.core.OnEventListUpdatedListener;
import com.cylevel.smartwatch.core.SmartWatchEvent;
import com.cylevel.smartwatch.core.SmartWatchEventList;
import com.cylevel.smartwatch.guiengine.utils.ActionBarHelper;
import com.cylevel.smartwatch.guiengine.utils.FontUtils;
import com.cylevel.utilities.SWLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

/**
 * List of the smartwatch events, newest first, filterable by EventTypeDialog. The rows mirror the
 * event list's current result: each row's _id is the event's position there, which EventFragment
 * reads back through getEventAt.
 */
public class EventsFragment extends ListFragment implements View.OnClickListener, OnEventListUpdatedListener {

	/**
	 * The SmartWatchEventType each EventType names, by EventType ordinal. ALL is null, which the
	 * type and date search reads as every type.
	 */
	private static final SmartWatchEventType[] SW_TYPES = { SmartWatchEventType.AbnormalMotionStart,
			SmartWatchEventType.AbnormalMotionInProgress, SmartWatchEventType.AbnormalMotionEnd, SmartWatchEventType.Emergency,
			SmartWatchEventType.FalseAlarm, SmartWatchEventType.SnoozeOn, SmartWatchEventType.SnoozeOff,
			SmartWatchEventType.MedReminderNotSent, SmartWatchEventType.MedReminderSent, SmartWatchEventType.MedReminderAcknowledged,
			SmartWatchEventType.MedReminderNOTAcknowledged, SmartWatchEventType.TestAbnormalMotionStart,
			SmartWatchEventType.TestAbnormalMotionInProgress, SmartWatchEventType.TestAbnormalMotionEnd,
			SmartWatchEventType.TestEmergency, null };
	/**
	 * Calendar field going back one Period (DAY, WEEK, MONTH) from now, by Period ordinal.
	 */
	private static final int[] PERIOD_FIELDS = { Calendar.DAY_OF_MONTH, Calendar.WEEK_OF_YEAR, Calendar.MONTH };

	private CursorAdapter listFragmentAdapter;
	private TextView filter;
	/**
	 * The last EventTypeDialog result; null shows every event.
	 */
	private Intent filterData;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		listFragmentAdapter = new EventsCursorAdapter(getActivity(), null, 0);
		setListAdapter(listFragmentAdapter);
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			ActionBar aBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
			ActionBarHelper.updateActionBar(R.drawable.contacts_icon, R.string.events_action_bar_title, false, aBar);
		} catch (Exception e) {
			SWLog.e("EventsFragment : onResume : Exception->" + e.getMessage());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.events, container, false);
		try {
			Main.setCurrentFragmentManager(getFragmentManager());
			filter = (TextView) layout.findViewById(R.id.events_filter);
			filter.setOnClickListener(this);
			if (filterData != null) {
				filter.setText(filterData.getStringExtra("selected_event_with_period"));
			}
			Main.registerOnEventListUpdatedListener(this);
			loadEvents();
			FontUtils.setRobotoFont(getActivity(), layout);
		} catch (Exception e) {
			SWLog.e("EventsFragment : onCreateView : Exception->" + e.getMessage());
		}
		return layout;
	}

	@Override
	public void onDestroyView() {
		Main.registerOnEventListUpdatedListener(null);
		super.onDestroyView();
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		try {
			EventFragment eventFragment = new EventFragment();
			eventFragment.setTargetFragment(this, (int) id);
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			transaction.replace(R.id.fragmentContainer, eventFragment);
			transaction.addToBackStack(null);
			transaction.commit();
		} catch (Exception e) {
			SWLog.e("EventsFragment : onListItemClick : Exception->" + e.getMessage());
		}
	}

	@Override
	public void onClick(View v) {
		try {
			if (v.getId() == R.id.events_filter) {
				FragmentTransaction transaction = getFragmentManager().beginTransaction();
				Fragment prev = getFragmentManager().findFragmentByTag("event_type_dialog");
				if (prev == null) {
					EventTypeDialog eventTypeDialog = new EventTypeDialog();
					eventTypeDialog.setTargetFragment(this, EventTypeDialog.EVENT_TYPE_REQUEST);
					eventTypeDialog.show(transaction, "event_type_dialog");
				}
			}
		} catch (Exception e) {
			SWLog.e("EventsFragment : onClick : Exception->" + e.getMessage());
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			super.onActivityResult(requestCode, resultCode, data);
			if (resultCode == Activity.RESULT_OK && requestCode == EventTypeDialog.EVENT_TYPE_REQUEST) {
				filterData = data;
				filter.setText(data.getStringExtra("selected_event_with_period"));
				loadEvents();
			}
		} catch (Exception e) {
			SWLog.e("EventsFragment : onActivityResult : Exception->" + e.getMessage());
		}
	}

	@Override
	public void onListUpdated() {
		Activity activity = getActivity();
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					loadEvents();
				}
			});
		}
	}

	/**
	 * Runs the search (or takes every event) and rebuilds the rows. Events whose type no EventType
	 * names are left out, so a row's _id, not its list position, is the event's position.
	 */
	private void loadEvents() {
		try {
			SmartWatchEventList swEventList = Main.getSWEventList();
			ArrayList<SmartWatchEvent> events;
			if (filterData == null) {
				// get() loads the cache on first use but afterwards returns the last search, so
				// the whole cache is taken with search(lastN), which also makes it the current list.
				swEventList.get();
				events = swEventList.search(Integer.MAX_VALUE);
			} else {
				Calendar from = Calendar.getInstance();
				from.add(PERIOD_FIELDS[filterData.getIntExtra("period_index", 0)], -1);
				events = swEventList.search(SW_TYPES[filterData.getIntExtra("event_type_index", 0)], from.getTime(), new Date());
			}
			MatrixCursor cursor = new MatrixCursor(new String[] { "_id", "type", "time", "med_name" });
			for (int i = 0; events != null && i < events.size(); i++) {
				SmartWatchEvent event = events.get(i);
				int type = typeIndex(event.getEventType());
				if (type >= 0) {
					cursor.addRow(new Object[] { i, type, event.getFormattedDate(), event.getMedReminderName() });
				}
			}
			listFragmentAdapter.changeCursor(cursor);
		} catch (Exception e) {
			SWLog.e("EventsFragment : loadEvents : Exception->" + e.getMessage());
		}
	}

	/**
	 * EventType ordinal naming the type, or -1. Summaries and Cancel take their plain type's
	 * label, as in EventFragment.
	 */
	private static int typeIndex(SmartWatchEventType type) {
		if (type == SmartWatchEventType.EmergencySummary) {
			type = SmartWatchEventType.Emergency;
		} else if (type == SmartWatchEventType.Cancel || type == SmartWatchEventType.FalseAlarmSummary) {
			type = SmartWatchEventType.FalseAlarm;
		} else if (type == SmartWatchEventType.TestEmergencySummary) {
			type = SmartWatchEventType.TestEmergency;
		}
		return type == null ? -1 : Arrays.asList(SW_TYPES).indexOf(type);
	}
}
