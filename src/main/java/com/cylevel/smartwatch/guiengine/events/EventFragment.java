/*
 * Shows one stored smart-watch event as a screen: the fragment's target request code picks the
 * event from Main's event list, and the event's fields fill the labels. onCreateView binds the
 * views, then calls setEventDetails, setAudioComponents and setGraph in that order, because the
 * later two read the smartWatchEvent field that setEventDetails assigns. setGraph draws either the
 * three raw motion series or a decoded summary series into a bitmap shown by an ImageView; for
 * summaries, getDecodedDataFromApiJar also fills the amplitude and frequency labels. onClick
 * collapses or expands the info section and opens an AudioDialog. When that dialog returns
 * RESULT_OK, onActivityResult resyncs the volume SeekBar with the music stream.
 */
package com.cylevel.smartwatch.guiengine.events;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.CursorAdapter;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cylevel.R;
import com.cylevel.smartwatch.Main;
import com.cylevel.smartwatch.core.SmartWatchEvent;
import com.cylevel.smartwatch.guiengine.utils.ActionBarHelper;
import com.cylevel.smartwatch.guiengine.utils.CommentsHelper;
import com.cylevel.smartwatch.guiengine.utils.EventType;
import com.cylevel.smartwatch.guiengine.utils.FontUtils;
import com.cylevel.smartwatch.utilities.SWAudioRecorder;
import com.cylevel.utilities.SWLog;

import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import sw.SWSeizureEventInfo;

public class EventFragment extends Fragment implements View.OnClickListener {
	
	/**
	 * Scratch reference reused by every chart-building loop in setGraph; each loop assigns it a
	 * fresh LineChartItem per sample, so it never holds shared state worth reading afterwards.
	 */
	private LineChartItem item;
	/**
	 * Starts true to match an expanded info section; onClick flips it on each press of the info
	 * button, so the first press collapses the section.
	 */
	private boolean isEventInfoShown = true;
	private ImageView graphImageView = null;
	
	private SmartWatchEvent smartWatchEvent;
	/**
	 * The three series handed to ViewLineChart; the summary branch of setGraph fills only the x
	 * list and passes it alone to setSummaryData.
	 */
	private List<LineChartItem> xLineChartData = new ArrayList<LineChartItem>(0);
	private List<LineChartItem> yLineChartData = new ArrayList<LineChartItem>(0);
	private List<LineChartItem> zLineChartData = new ArrayList<LineChartItem>(0);
	
	private AudioManager audioManager = null;
	private SeekBar seekBar = null;
	private Context context = null;
	
	private View audioHolder;
	private View eventInfoPart;
	private LinearLayout commentsHolder;
	private View eventInfoBottomSeparator;
	
	private TextView eventInfoBtn, commentsBtn;
	
	private TextView eventDate, eventTypeTextView, medNameTextView, eventSensitivityTextView, eventDurationTextView, totalDurationTextView, watchIdTextView;
	private TextView amplitudeValuesTextView, frequencyValuesTextView;
	private View amplitudeValuesView, frequencyValuesView;
	private View medView, totalDurationView;
	
	private CommentsHelper commentsHelper;
	
	/**
	 * Built in onCreate with a null cursor; it supplies newView/bindView for each comment row in
	 * fillCommentsData.
	 */
	private CursorAdapter cursorAdapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try{
			
			super.onCreate(savedInstanceState);
			
			// The helper is created before the adapter because the adapter takes it as a
			// constructor argument.
			commentsHelper = new CommentsHelper();
			cursorAdapter = new CommentsCursorAdapter(getActivity(), null, 0, commentsHelper);
			
		}catch(Exception e){
			SWLog.e("EventFragment : onCreate : Exception->"+e.getMessage());
		}
	}

	@Override
	public void onResume() {
		try {
			
			super.onResume();
			
			// If the hosting activity is not an ActionBarActivity, the cast throws and the catch
			// below only logs it, so the action bar keeps its previous icon and title.
			ActionBarActivity activity = (ActionBarActivity) getActivity();
			ActionBar aBar = activity.getSupportActionBar();
			ActionBarHelper.updateActionBar(R.drawable.contacts_icon,R.string.event_action_bar_ttl,false,aBar);
			
		} catch (Exception e) {
			SWLog.e("EventFragment : onResume : Exception->"+e.getMessage());
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	
    	// Inflated outside the try so that a failure in any later step still returns a usable, if
    	// partly filled, view.
    	View layout = inflater.inflate(R.layout.event, container, false);
    	
    	try {
    		
    		layout.setBackgroundColor(getResources().getColor(R.color.homeCenterBackground));
    		// Registers this fragment's manager with Main each time the view is built.
    		Main.setCurrentFragmentManager(getFragmentManager());
    		
    		audioHolder = layout.findViewById(R.id.event_audio_holder);
    		eventInfoPart = layout.findViewById(R.id.event_info_part);
			eventInfoBottomSeparator = layout.findViewById(R.id.event_info_bottom_separator);
    		seekBar = (SeekBar)layout.findViewById(R.id.event_seekbar);
    		medView = layout.findViewById(R.id.med_name_view);
			totalDurationView = layout.findViewById(R.id.total_duration_view);
    		eventDate = (TextView)layout.findViewById(R.id.event_date);
    		eventTypeTextView = (TextView)layout.findViewById(R.id.event_type);
    		medNameTextView = (TextView)layout.findViewById(R.id.med_name);
    		eventSensitivityTextView = (TextView)layout.findViewById(R.id.event_sensitivity);
    		eventDurationTextView = (TextView)layout.findViewById(R.id.event_duration);
			totalDurationTextView = (TextView)layout.findViewById(R.id.total_duration_textview);
    		watchIdTextView = (TextView)layout.findViewById(R.id.watch_id);
    		this.amplitudeValuesView = layout.findViewById(R.id.amplitude_values_view);
    		this.frequencyValuesView = layout.findViewById(R.id.frequency_values_view);
    		this.amplitudeValuesTextView = (TextView)layout.findViewById(R.id.amplitude_values);
    		this.frequencyValuesTextView = (TextView)layout.findViewById(R.id.frequency_values);
    		
    		graphImageView = (ImageView)layout.findViewById(R.id.temp_container_for_chart);
    		eventInfoBtn = (TextView)layout.findViewById(R.id.event_info_btn);
    		eventInfoBtn.setOnClickListener(this);
    		
    		layout.findViewById(R.id.event_audio_btn).setOnClickListener(this);
    		
    		// Stored before the setup calls below, since setAudioComponents and setGraph both
    		// fetch system services through it.
    		context = layout.getContext();
    		
    		// Must run before setAudioComponents and setGraph: it assigns smartWatchEvent, and
    		// both of them read that field.
    		setEventDetails();
    		
    		setAudioComponents();
    		
    		setGraph();
    		
    		// Applied last, after every label has been filled.
    		FontUtils.setRobotoFont(getActivity(), layout);
    		
		} catch (Exception e) {
			SWLog.e("EventFragment : onCreateView : Exception->"+e.getMessage());
		}
    	
    	return layout;    	
    }

	private void setEventDetails() {
		try{
			
			// The target request code is used here as an index, not a request code: it is the
			// event's position in Main.getSWEventList(). If lookup yields null, the first setText
			// throws, the catch logs it, smartWatchEvent stays null, and setGraph then hides the
			// chart.
			final int eventPosition = getTargetRequestCode();
			smartWatchEvent = Main.getSWEventList().getEventAt(eventPosition);
			SWLog.i("EventFragment : setEventDetails : m_u_smartWatchEvent->"+smartWatchEvent+", eventPosition->"+eventPosition);
			
			this.eventDate.setText(smartWatchEvent.getDate().toLocaleString());
			this.eventSensitivityTextView.setText(""+smartWatchEvent.getSensitivity());
			this.eventDurationTextView.setText(""+smartWatchEvent.getDuration());
			final long totalDurationVal = smartWatchEvent.getTotalDuration();
			this.totalDurationTextView.setText(""+totalDurationVal);
			this.watchIdTextView.setText(""+smartWatchEvent.getSmartWatchID());
			// Hidden by default; only the four medication-reminder branches below make it visible
			// again.
			this.medView.setVisibility(View.GONE);
			final Resources res = getResources();
			
			// Picks the type label and whether the total-duration row shows. It shows for
			// AbnormalMotionEnd and TestAbnormalMotionEnd, and for FalseAlarmSummary only when the
			// total is above zero. A type matched by no branch keeps the label text and row
			// visibility from the layout.
			final Main.SmartWatchEventType eventType = smartWatchEvent.getEventType();
			if(eventType == Main.SmartWatchEventType.AbnormalMotionStart){
				this.totalDurationView.setVisibility(View.GONE);
				eventTypeTextView.setText(res.getString(EventType.ABNORMAL_START.getEventType()));
			}else if(eventType == Main.SmartWatchEventType.AbnormalMotionInProgress){
				this.totalDurationView.setVisibility(View.GONE);
				eventTypeTextView.setText(res.getString(EventType.ABNORMAL_IN_PROGRESS.getEventType()));
			}else if(eventType == Main.SmartWatchEventType.AbnormalMotionEnd){
				this.totalDurationView.setVisibility(View.VISIBLE);
				eventTypeTextView.setText(res.getString(EventType.ABNORMAL_END.getEventType()));
			}else if(eventType == Main.SmartWatchEventType.Emergency || eventType == Main.SmartWatchEventType.EmergencySummary){
				this.totalDurationView.setVisibility(View.GONE);
				eventTypeTextView.setText(res.getString(EventType.EMERGENCY.getEventType()));
			}else if(eventType == Main.SmartWatchEventType.Cancel || eventType == Main.SmartWatchEventType.FalseAlarm){
				this.totalDurationView.setVisibility(View.GONE);
				eventTypeTextView.setText(res.getString(EventType.FALSE_ALARM.getEventType()));
			}else if(eventType == Main.SmartWatchEventType.FalseAlarmSummary){
				// Example: a FalseAlarmSummary with total duration 0 hides the row, one with 12
				// shows "12".
				if(totalDurationVal>0){
					this.totalDurationView.setVisibility(View.VISIBLE);
				}else{
					this.totalDurationView.setVisibility(View.GONE);
				}
				
				eventTypeTextView.setText(res.getString(EventType.FALSE_ALARM.getEventType()));
			}else if(eventType == Main.SmartWatchEventType.MedReminderNotSent){
				this.medNameTextView.setText(smartWatchEvent.getMedReminderName());
				this.medView.setVisibility(View.VISIBLE);
				this.totalDurationView.setVisibility(View.GONE);
				eventTypeTextView.setText(res.getString(EventType.MED_REMINDER_NOT_SENT.getEventType()));
			}else if(eventType == Main.SmartWatchEventType.MedReminderSent){
				this.medNameTextView.setText(smartWatchEvent.getMedReminderName());
				this.medView.setVisibility(View.VISIBLE);
				this.totalDurationView.setVisibility(View.GONE);
				eventTypeTextView.setText(res.getString(EventType.MED_REMINDER_SENT.getEventType()));
			}else if(eventType == Main.SmartWatchEventType.MedReminderAcknowledged){
				this.medNameTextView.setText(smartWatchEvent.getMedReminderName());
				this.medView.setVisibility(View.VISIBLE);
				this.totalDurationView.setVisibility(View.GONE);
				eventTypeTextView.setText(res.getString(EventType.MED_REMINDER_ACK.getEventType()));
			}else if(eventType == Main.SmartWatchEventType.MedReminderNOTAcknowledged){
				this.medNameTextView.setText(smartWatchEvent.getMedReminderName());
				this.medView.setVisibility(View.VISIBLE);
				this.totalDurationView.setVisibility(View.GONE);
				eventTypeTextView.setText(res.getString(EventType.MED_REMINDER_NOT_ACK.getEventType()));
			}else if(eventType == Main.SmartWatchEventType.SnoozeOff){
				this.totalDurationView.setVisibility(View.GONE);
				eventTypeTextView.setText(res.getString(EventType.SNOOZE_OFF.getEventType()));
			}else if(eventType == Main.SmartWatchEventType.SnoozeOn){
				this.totalDurationView.setVisibility(View.GONE);
				eventTypeTextView.setText(res.getString(EventType.SNOOZE_ON.getEventType()));
			}else if(eventType == Main.SmartWatchEventType.TestAbnormalMotionStart){
				this.totalDurationView.setVisibility(View.GONE);
				eventTypeTextView.setText(res.getString(EventType.TEST_ABNORMAL_START.getEventType()));
			}else if(eventType == Main.SmartWatchEventType.TestAbnormalMotionInProgress){
				this.totalDurationView.setVisibility(View.GONE);
				eventTypeTextView.setText(res.getString(EventType.TEST_ABNORMAL_IN_PROGRESS.getEventType()));
			}else if(eventType == Main.SmartWatchEventType.TestAbnormalMotionEnd){
				this.totalDurationView.setVisibility(View.VISIBLE);
				eventTypeTextView.setText(res.getString(EventType.TEST_ABNORMAL_END.getEventType()));
			}else if(eventType == Main.SmartWatchEventType.TestEmergency || eventType == Main.SmartWatchEventType.TestEmergencySummary){
				this.totalDurationView.setVisibility(View.GONE);
				eventTypeTextView.setText(res.getString(EventType.TEST_EMERGENCY.getEventType()));
			}
		}catch(Exception e){
			SWLog.e("EventFragment : setEventDetails : Exception->"+e.getMessage());
		}
	}
	
	private void setAudioComponents(){
		try{
			
			// The audio row is shown only when the event names a recording; the volume setup below
			// runs either way.
			if(isAudioFileAvailable()){
				audioHolder.setVisibility(View.VISIBLE);
			}else{
				audioHolder.setVisibility(View.GONE);
			}
			
			audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			
			// Seeds the SeekBar from the current music-stream volume before any touch can change
			// it.
			updateAudioVolumeSeekBar();
			
			seekBar.setOnTouchListener(new View.OnTouchListener()
			{
				@Override
		        public boolean onTouch(View v, MotionEvent event) {
		        	try{
		        		// The flags argument 0 asks for no volume UI; the stream is set to
		        		// whatever progress the SeekBar holds when this touch arrives.
		        		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, seekBar.getProgress(), 0);
		        	}catch(Exception e){
		        		SWLog.e("EventFragment : setAudioComponents : m_u_seekBar onTouch : Exception->"+e.getMessage());
		        	}
		            // Returning false leaves the touch unconsumed, so the SeekBar still handles it
		            // and moves its thumb.
		            return false;
		        }
		    });
			
		}catch(Exception e){
			SWLog.e("EventFragment : setAudioComponents : Exception->"+e.getMessage());
		}
	}

	private void setGraph() {
		try{
			// Clearing first means a repeated call on the same instance never appends to points
			// from an earlier call.
			xLineChartData.clear();
			yLineChartData.clear();
			zLineChartData.clear();
			if (smartWatchEvent != null) {
			
				SWLog.i("EventFragment : setGraph : eventType->"+smartWatchEvent.getEventType());
				
				// The live-sample types get three raw series; the summary types in the next branch
				// get one decoded series. Every other type, including those with only a label such
				// as the medication reminders, hides the chart.
				if (smartWatchEvent.getEventType() == Main.SmartWatchEventType.AbnormalMotion
																	|| smartWatchEvent.getEventType() == Main.SmartWatchEventType.Emergency
																	|| smartWatchEvent.getEventType() == Main.SmartWatchEventType.TestAbnormalMotion
																	|| smartWatchEvent.getEventType() == Main.SmartWatchEventType.TestEmergency
																	|| smartWatchEvent.getEventType() == Main.SmartWatchEventType.FalseAlarm
																	|| smartWatchEvent.getEventType() == Main.SmartWatchEventType.Cancel) {

					WindowManager wm = (WindowManager) (context.getSystemService(Activity.WINDOW_SERVICE));
					Display display = wm.getDefaultDisplay();
					int screenWidth = display.getWidth();
					int screenHeight = display.getHeight();
	
					// The bitmap is attached to the ImageView first and drawn into afterwards; the
					// view shows the same bitmap object, so the chart appears once drawing is
					// done.
					Bitmap mBackgroundImage = Bitmap.createBitmap(screenWidth,screenHeight+50, Bitmap.Config.RGB_565);
	
					graphImageView.setImageBitmap(mBackgroundImage);
					
					// Called before the getters below.
					smartWatchEvent.getData();
					final int[] xValues = smartWatchEvent.getXValues();
					final int[] yValues = smartWatchEvent.getYValues();
					final int[] zValues = smartWatchEvent.getZValues();
					
			
					// A chart is drawn only when all three axes are present; any single null array
					// hides the image instead of drawing a partial chart.
					if(xValues != null && yValues != null && zValues != null){
					
						// The chart lists are fields and are cleared at the start of setGraph, so
						// a second setGraph call on the same instance starts from empty lists.
						for (int i = 0; i < xValues.length; i++) {
							item = new LineChartItem();
							item.Connection = xValues[i];
							xLineChartData.add(item);
						}
	
						for (int i = 0; i < yValues.length; i++) {
							item = new LineChartItem();
							item.Connection = yValues[i];
							yLineChartData.add(item);
						}
	
						for (int i = 0; i < zValues.length; i++) {
							item = new LineChartItem();
							item.Connection = zValues[i];
							zLineChartData.add(item);
						}
	
						// The chart view is never added to the layout; it is only used to render
						// into mBackgroundImage through an explicit draw on a Canvas wrapping that
						// bitmap.
						ViewLineChart graphView = new ViewLineChart(context);
	
						graphView.setLayoutParams(new ViewGroup.LayoutParams(screenWidth,screenHeight+100));
	
						graphView.setGeometry(screenWidth, screenHeight, 25, 16, 24, 20);
						graphView.setSkinParams(Color.WHITE, Color.BLACK,Color.BLACK, Color.BLACK, false, false, false);
	
						graphView.setData(xLineChartData, yLineChartData,zLineChartData);
						
						graphView.invalidate();
						
						graphView.draw(new Canvas(mBackgroundImage));
					
					}else{
						graphImageView.setVisibility(View.GONE);
						SWLog.a("EventFragment : setGraph : xValues->"+xValues+", yValues->"+yValues+", zValues->"+zValues);
					}
					
				}else if(smartWatchEvent.getEventType() == Main.SmartWatchEventType.AbnormalMotionEnd 
																		|| smartWatchEvent.getEventType() == Main.SmartWatchEventType.EmergencySummary
																		|| smartWatchEvent.getEventType() == Main.SmartWatchEventType.FalseAlarmSummary
																		|| smartWatchEvent.getEventType() == Main.SmartWatchEventType.TestAbnormalMotionEnd 
																		|| smartWatchEvent.getEventType() == Main.SmartWatchEventType.TestEmergencySummary){
					
					WindowManager wm = (WindowManager) (context.getSystemService(Activity.WINDOW_SERVICE));
					Display display = wm.getDefaultDisplay();
					int screenWidth = display.getWidth();
					int screenHeight = display.getHeight();
					
					Bitmap mBackgroundImage = Bitmap.createBitmap(screenWidth,screenHeight+50, Bitmap.Config.RGB_565);
					
					graphImageView.setImageBitmap(mBackgroundImage);
					
					// Called before the summary values are read in getDecodedDataFromApiJar.
					smartWatchEvent.getData();
					SWLog.i("EventFragment : setGraph : m_u_smartWatchEvent.getSmartWatchVersion()->"+smartWatchEvent.getSmartWatchVersion());
					
					SWLog.i("EventFragment : setGraph : getDecodedDataFromApiJar");
					// Returns null when the event has no summary values or decoding fails before
					// the result array is made, which takes the else branch and hides the chart.
					final int[] summaryDataValues = getDecodedDataFromApiJar();
					
					if(summaryDataValues != null){
						
						for (int i = 0; i < summaryDataValues.length; i++) {
							item = new LineChartItem();
							item.Connection = summaryDataValues[i];
							xLineChartData.add(item);
						}
						
						ViewLineChart graphView = new ViewLineChart(context);
						
						graphView.setLayoutParams(new ViewGroup.LayoutParams(screenWidth,screenHeight+100));
						
						graphView.setGeometry(screenWidth, screenHeight, 25, 16, 24, 20);
						graphView.setSkinParams(Color.WHITE, Color.BLACK,Color.BLACK, Color.BLACK, false, false, false);
						
						// Only the x list is filled in this branch, so it is the single series
						// passed to the chart.
						graphView.setSummaryData(xLineChartData);
						
						graphView.invalidate();
						
						graphView.draw(new Canvas(mBackgroundImage));
						
					}else{
						SWLog.a("EventFragment : setGraph : summaryDataValues->"+summaryDataValues);
						graphImageView.setVisibility(View.GONE);
					}
					
				}else{
					graphImageView.setVisibility(View.GONE);
				}
				
			} else {
				graphImageView.setVisibility(View.GONE);
			}
		}catch(Exception e){
			SWLog.e("EventFragment : setGraph : Exception->"+e.getMessage());
		}
	}

	@SuppressWarnings("unchecked")
	private int[] getDecodedDataFromApiJar() {
		// Stays null if there are no summary values or anything fails before the decoded array is
		// allocated.
		int[] summaryDataValuesResult = null;
		
		try{
			JSONObject EVENTDATA = new JSONObject();
			EVENTDATA.put("Version",smartWatchEvent.getSmartWatchVersion());
			EVENTDATA.put("SamplingRate","25");
			
			JSONArray listRaw = new JSONArray();
			JSONArray listEncoded = new JSONArray();
			
			final int[] summaryDataValues = smartWatchEvent.getSummaryDataValues();
			
			if(summaryDataValues != null){
				
			for (int i = 0; i < summaryDataValues.length; i++) {
				listEncoded.add(""+summaryDataValues[i]);
			}
			
			// RawData is sent as an empty array; only the encoded list carries values.
			EVENTDATA.put("RawData", listRaw);
			EVENTDATA.put("EncodedData", listEncoded);
			
			SWSeizureEventInfo swSeizEventInfo = new SWSeizureEventInfo();
			JSONObject EventInfo = swSeizEventInfo.getEventInfo(EVENTDATA);
			   
			JSONArray decodedData = (JSONArray) EventInfo.get("DecodedData");
			// The array is sized before the loop, so a failure while parsing an element leaves a
			// partly filled array that is still returned from the catch path below.
			summaryDataValuesResult = new int[decodedData.size()];
			for(int i=0;i<decodedData.size();i++){
				// Each element is parsed as a double and cast to int, truncating toward zero:
				// "12.7" becomes 12 and "-3.9" becomes -3.
				summaryDataValuesResult[i] = (int) Double.parseDouble(decodedData.get(i).toString());
			}
			
			// If either object is missing, the next get throws, the catch logs it, and the decoded
			// series is still returned with the label rows left as they were.
			final JSONObject ampObj = (JSONObject) EventInfo.get("Amplitude");
			final JSONObject freqObj = (JSONObject) EventInfo.get("Frequency");
			
			final String ampSummaryLabel = (String) ampObj.get("SummaryLabel");
			final String ampLow = (String) ampObj.get("Low");
			final String ampLowMedium = (String) ampObj.get("LowMedium");
			final String ampMedium = (String) ampObj.get("Medium");
			final String ampMediumHigh = (String) ampObj.get("MediumHigh");
			final String ampHigh = (String) ampObj.get("High");
			
			final String freqSummaryLabel = (String) freqObj.get("SummaryLabel");
			final String freqLow = (String) freqObj.get("Low");
			final String freqMedium = (String) freqObj.get("Medium");
			final String freqHigh = (String) freqObj.get("High");
			
			this.amplitudeValuesView.setVisibility(View.VISIBLE);
			this.frequencyValuesView.setVisibility(View.VISIBLE);
			// Example: label "Mid" with percentages 10, 20, 40, 20, 10 yields "Mid (Low: 10%,
			// LowMed: 20%, Med: 40%, MedHigh: 20%, High: 10%)".
			this.amplitudeValuesTextView.setText(ampSummaryLabel+" (Low: "+ampLow+"%, LowMed: "+ampLowMedium+"%, Med: "+ampMedium+"%, MedHigh: "+ampMediumHigh+"%, High: "+ampHigh+"%)");
			this.frequencyValuesTextView.setText(freqSummaryLabel+" (Low: "+freqLow+"%, Med: "+freqMedium+"%, High: "+freqHigh+"%)");
			
			}else{
				SWLog.a("EventFragment : getDecodedDataFromApiJar : getSummaryDataValues null : return");
			}
			
		}catch(Exception e){
			SWLog.e("EventFragment : getDecodedDataFromApiJar : Exception->"+e.getMessage());
		}
		return summaryDataValuesResult;
	}

	/**
	 * Walks the cursor from its first row to past its last. Each row gets its own view from the
	 * adapter, bound to that row and appended to commentsHolder. An empty cursor adds nothing,
	 * because moveToFirst leaves it after the last row.
	 */
	private void fillCommentsData(CursorAdapter cursorAdapter, Cursor data, ViewGroup container) {
		try{
			
			data.moveToFirst();
			while(!data.isAfterLast()){				
				// newView is called once per row, so every comment gets its own view rather than a
				// recycled one.
				View view = cursorAdapter.newView(this.getActivity(), data, container);
				cursorAdapter.bindView(view, this.getActivity(), data);
				
				commentsHolder.addView(view);
				
				data.moveToNext();
			}
			
		}catch(Exception e){
			SWLog.e("EventFragment : fillCommentsData : Exception->"+e.getMessage());
		}
	}
	
	private void updateAudioVolumeSeekBar() {
		try{
			
			// Skipped when setAudioComponents has not yet obtained the AudioManager.
			if(audioManager != null)
				seekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
			
		}catch(Exception e){
			SWLog.e("EventFragment : updateAudioVolumeSeekBar : Exception->"+e.getMessage());
		}
	}

	@Override
	public void onClick(View clickedView) {
		try{
			
			// Only the info toggle and the audio button are registered with this listener in
			// onCreateView; other ids fall to the default case.
			switch(clickedView.getId()){
			
			case R.id.event_info_btn:
				
				// Collapsing shows the bottom separator and a right arrow; expanding hides the
				// separator and shows a down arrow.
				if(isEventInfoShown){
    				isEventInfoShown = false;
    				eventInfoBtn.setCompoundDrawablesWithIntrinsicBounds( 0, 0, R.drawable.arrow_black_right, 0);
    				eventInfoBottomSeparator.setVisibility(View.VISIBLE);
    				eventInfoPart.setVisibility(View.GONE);
    			}else{
    				isEventInfoShown = true;
    				eventInfoBtn.setCompoundDrawablesWithIntrinsicBounds( 0, 0, R.drawable.arrow_black_down, 0);
    				eventInfoBottomSeparator.setVisibility(View.GONE);
    				eventInfoPart.setVisibility(View.VISIBLE);
    			}
				
				break;
			case R.id.event_audio_btn:
				try{
                    
    				FragmentTransaction ft = getFragmentManager().beginTransaction();
    			    // A dialog already present under this tag means one is open, so nothing new is
    			    // shown and the transaction just begun is left uncommitted.
    			    Fragment prev = getFragmentManager().findFragmentByTag("event_audio_dialog");
    			    if (prev == null) {
    			    	
    			    	// The path is the recorder's folder path joined directly to the event's
    			    	// file name, with no separator added here.
    			    	String fileName = SWAudioRecorder.getInstance().getAudioRecordingFolderPath()+smartWatchEvent.getAudioRecordingFileName();
    			    	boolean canPlay = true;
						
						// Check that the file can be opened; otherwise show a message on the UI
						MediaPlayer mediaPlayer = new MediaPlayer();
						  try {
						       // Used only as a probe: setDataSource throwing marks the file as
						       // unplayable, and the player is released right after either way.
						       mediaPlayer.setDataSource(fileName);
						  }catch (Exception e) {
						      SWLog.i("EventFragment : event_audio_btn : Exception2->"+e.getMessage());
						      canPlay = false;
						  }
						  mediaPlayer.release();
						  if(canPlay == true)
						  {
							  
							  Bundle bundle = new Bundle();
			    			  bundle.putString("FILE_NAME",fileName);
			    			  
			    			  // Create and show the dialog.
			    			  final AudioDialog audioDialog = new AudioDialog();
			    			  // Setting this fragment as target with AUDIO_REQUEST routes the
			    			  // dialog's result back to onActivityResult below.
			    			  audioDialog.setTargetFragment(this, AudioDialog.AUDIO_REQUEST);
			    			  audioDialog.setArguments(bundle);
			    			  // show commits the transaction opened above, under the same tag that
			    			  // the duplicate check looks for.
			    			  audioDialog.show(ft,"event_audio_dialog");
						  }
						  else
						  { 
							  // Reached when the probe failed; no dialog is created in that case.
							  Toast.makeText(context, "Cannot play audio. Try after some time.", Toast.LENGTH_SHORT).show();
						  }
    				  
    			    }
				  
				} catch (Exception ex) {
					SWLog.i("EventFragment : event_audio_btn : Exception->"+ex.getMessage());
				} 
				
				break;
			default : break;
			}
			
		}catch(Exception e){
			SWLog.e("EventFragment : onClick : Exception->"+e.getMessage());
		}
	}
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
        	
			super.onActivityResult(requestCode, resultCode, data);

            // Check for success.
            if (resultCode == Activity.RESULT_OK && requestCode == AudioDialog.AUDIO_REQUEST) {
                    // Rereads the music-stream volume, since it may have changed while the dialog
                    // was open; other request codes and results are ignored.
                    updateAudioVolumeSeekBar();
            }
        }catch(Exception e){
        	SWLog.e("EventFragment : onActivityResult : Exception->"+e.getMessage());
        }
    }
	
	private Boolean isAudioFileAvailable(){
		try{
			
			// String.matches tests the whole name against a regex, so only a null name, an empty
			// name or a single space counts as no recording. Example: "  " (two spaces) counts as
			// available.
			if(smartWatchEvent.getAudioRecordingFileName() != null && !smartWatchEvent.getAudioRecordingFileName().matches("") && !smartWatchEvent.getAudioRecordingFileName().matches(" ")){
				return true;
			}else{
				return false;
			}
			
		}catch(Exception e){
			SWLog.e("EventFragment : isAudioFileAvailable : Exception->"+e.getMessage());
		}
		// Also reached when smartWatchEvent is null and the lookup above throws, so a missing
		// event reports no audio.
		return false;
	}
}
