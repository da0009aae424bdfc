package com.cylevel.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.cylevel.R;
import com.cylevel.smartwatch.Main;
import com.cylevel.smartwatch.core.SmartWatchEvent;
import com.cylevel.smartwatch.guiengine.events.EventFragment;
import com.cylevel.smartwatch.guiengine.events.EventsFragment;
import com.cylevel.smartwatch.utilities.SWAudioRecorder;
import com.cylevel.testing.AppTest;

import java.util.List;

import kankan.wheel.widget.WheelView;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import stubs.WatchStub;

/** Area D: the EVENTS screen and one event's details (jobs 32-33). */
public class EventsScreenTest extends AppTest
{
	private WatchStub watch;

	@Test
	public void job32_eventsListFilterAndOpen() throws Exception
	{
		connect();
		watch.sendEvent(9, 10, 0); // snooze on, then off: each stored at once
		watch.sendEvent(10, 11, 0);
		assertTrue(watch.runUntil(() -> stored() == 2, 10000));
		ListView list = openEvents();
		assertEquals(2, list.getCount());

		fragment(null).getView().findViewById(R.id.events_filter).performClick();
		idle(200);
		View dialog = fragment("event_type_dialog").getView();
		((WheelView) dialog.findViewById(R.id.event_type_wheel)).setCurrentItem(6); // Snooze off
		dialog.findViewById(R.id.event_type_ok_button).performClick();
		idle(200);
		assertEquals("Snooze off, Day", text(fragment(null).getView(), R.id.events_filter));
		assertEquals(1, list.getCount());
		assertEquals("Snooze off", text(row(list, 0), R.id.event_list_item_type));

		Fragment event = open(list, 0);
		assertEquals("Snooze off", text(event.getView(), R.id.event_type));
		assertEquals(WatchEventsTest.MAC, text(event.getView(), R.id.watch_id));
	}

	@Test
	public void job33_eventDetailsChartAndAudio() throws Exception
	{
		Main.getCyleVelSettings().getWatchNAlertSettings().setEnableAudioRecording(true);
		connect();
		watch.sendEvent(20, 12, 2); // emergency summary with its summary data
		assertTrue(watch.runUntil(() -> watch.last(0x86) != null, 10000));
		idle(30000);
		assertEquals(1, stored());
		View event = open(openEvents(), 0).getView();
		assertEquals("Emergency", text(event, R.id.event_type));
		assertEquals(View.VISIBLE, event.findViewById(R.id.temp_container_for_chart).getVisibility());
		assertNotNull(((ImageView) event.findViewById(R.id.temp_container_for_chart)).getDrawable());
		assertEquals(View.VISIBLE, event.findViewById(R.id.amplitude_values_view).getVisibility());
		assertTrue(text(event, R.id.amplitude_values), text(event, R.id.amplitude_values).contains("(Low: "));
		assertEquals(View.VISIBLE, event.findViewById(R.id.event_audio_holder).getVisibility());

		// The recording cannot be played yet, then it can
		event.findViewById(R.id.event_audio_btn).performClick();
		idle(100);
		assertEquals("Cannot play audio. Try after some time.", ShadowToast.getTextOfLatestToast());
		String file = SWAudioRecorder.getInstance().getAudioRecordingFolderPath() + Main.getSWDatabase().get().get(0).getAudioRecordingFileName();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file), new ShadowMediaPlayer.MediaInfo(5000, 0));
		event.findViewById(R.id.event_audio_btn).performClick();
		idle(100);
		assertEquals(file, fragment("event_audio_dialog").getArguments().getString("FILE_NAME"));
	}

	private void connect() throws Exception
	{
		passFirstLaunch();
		startApp();
		watch = WatchEventsTest.connectWatch(server);
	}

	private ListView openEvents()
	{
		activity.findViewById(R.id.eventTab).performClick();
		idle(200);
		return ((EventsFragment) fragment(null)).getListView();
	}

	private EventFragment open(ListView list, int position)
	{
		list.performItemClick(row(list, position), position, list.getAdapter().getItemId(position));
		idle(200);
		return (EventFragment) fragment(null);
	}

	private static int stored()
	{
		List<SmartWatchEvent> events = Main.getSWDatabase().get();
		return events == null ? 0 : events.size();
	}

	private static View row(ListView list, int position)
	{
		return list.getAdapter().getView(position, null, list);
	}

}
