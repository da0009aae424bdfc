/*
 * Bluetooth scan screen. On view creation it stores the view's context for toasts, subscribes
 * itself with high priority to the Bluetooth event notifier and starts a scan after clearing the
 * controller's scan list; the scan button repeats that clear-and-scan step. When the notifier
 * reports that device discovery started, eventNotify shows a LoadingDialog unless one with the
 * same tag is already present. onDestroy unsubscribes and drops the notifier reference.
 */
package com.cylevel.smartwatch.guiengine.home;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.cylevel.R;
import com.cylevel.notification.EventNotifier;
import com.cylevel.notification.IEventListener;
import com.cylevel.notification.NotifierFactory;
import com.cylevel.smartwatch.Main;
import com.cylevel.smartwatch.communication.SWBTController;
import com.cylevel.smartwatch.guiengine.utils.ActionBarHelper;
import com.cylevel.smartwatch.guiengine.utils.FontUtils;
import com.cylevel.utilities.SWLog;
import com.cylevel.notification.EventTypes;
import com.cylevel.notification.ListenerPriority;

public class ConnectFragment extends Fragment implements android.view.View.OnClickListener, IEventListener{

	/**
	 * Context of the inflated view, kept for the toasts shown when a scan fails to start.
	 */
	private Context context;
	/**
	 * Set in onCreateView and cleared in onDestroy; the null check there skips unregistering when
	 * creation failed before registration.
	 */
	private EventNotifier btEventNotifier = null;

	@Override
	public void onResume(){
		try{
			super.onResume();
			ActionBarActivity activity = (ActionBarActivity)getActivity();
			ActionBar aBar = activity.getSupportActionBar();
			ActionBarHelper.updateActionBar(R.drawable.contacts_icon, R.string.connect_actionbar_title, false, aBar);
		}catch(Exception e){
			SWLog.e((new StringBuilder("ConnectFragment : onResume : Exception->")).append(e.getMessage()).toString());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		View layout = inflater.inflate(R.layout.connect, container, false);
		try{
			context=layout.getContext();
			Main.setCurrentFragmentManager(getFragmentManager());
			layout.setBackgroundColor(getResources().getColor(R.color.homeCenterBackground));
			layout.findViewById(R.id.connect_start_scan).setOnClickListener(this);
			btEventNotifier = NotifierFactory.getInstance().getNotifier(NotifierFactory.BT_EVENT_NOTIFIER);
			btEventNotifier.registerListener(this, ListenerPriority.PRIORITY_HIGH);
			FontUtils.setRobotoFont(getActivity(), layout);
			SWBTController btControllerObj = Main.getBTController();
			if(btControllerObj!=null){
				// Clears the controller's scan list before starting, so each scan begins from an
				// empty list.
				btControllerObj.clearScanList();
				boolean result = btControllerObj.startScan();
				SWLog.i((new StringBuilder("ConnectFragment : onCreateView : startScan returned ")).append(result).toString());
				// A false return from startScan is shown to the user as a long toast; a null
				// controller is only logged.
				if(!result)
					Toast.makeText(context, getString(R.string.scan_result_failed), Toast.LENGTH_LONG).show();
			}else{
				SWLog.e("ConnectFragment : onCreateView : btControllerObj is null");
			}
		}catch(Exception e){
			SWLog.e((new StringBuilder("ConnectFragment : onCreateView : Exception->")).append(e.getMessage()).toString());
		}
		return layout;
	}

	@Override
	public void onDestroy(){
		try{
			if(btEventNotifier != null){
				btEventNotifier.unRegisterListener(this);
				btEventNotifier = null;
			}
			super.onDestroy();
		}catch(Exception e){
			SWLog.e((new StringBuilder("ConnectFragment : onDestroy : Exception->")).append(e.getMessage()).toString());
		}
	}

	@Override
	public void onClick(View view){
		// Only connect_start_scan is handled; it repeats the start-up scan so the user can retry.
		switch(view.getId()){
		case R.id.connect_start_scan:
			try{
				SWLog.a("ConnectFragment : onClick : connect_start_scan");
				SWBTController btControllerObj = Main.getBTController();
				if(btControllerObj!=null){
					btControllerObj.clearScanList();
					boolean result = btControllerObj.startScan();
					SWLog.i((new StringBuilder("ConnectFragment : connect_start_scan onClick : startScan returned ")).append(result).toString());
					if(!result)
						Toast.makeText(context, getString(R.string.scan_result_failed), Toast.LENGTH_LONG).show();
				}else{
					SWLog.e("ConnectFragment : connect_start_scan onClick : btControllerObj is null");
				}
				break;
			}catch(Exception e){
				SWLog.e((new StringBuilder("ConnectFragment : connect_start_scan onClick : Exception->")).append(e.getMessage()).toString());
			}
			break;
		}
	}

	/**
	 * Called by the notifier for each Bluetooth event; only EVENT_DEVICE_DISCOVERY_STARTED has an
	 * effect and the return value is always 0.
	 */
	@Override
	public int eventNotify(int eventType, Object eventObj){
		switch(eventType){
		default:
			break;
		case EventTypes.EVENT_DEVICE_DISCOVERY_STARTED:
			try{
				// getFragmentManager is null when the fragment is not attached, so the dialog is
				// skipped then instead of throwing.
				if(getFragmentManager()!=null){
					FragmentTransaction ft = getFragmentManager().beginTransaction();
					Fragment prev = getFragmentManager().findFragmentByTag("loading_dialog");
					// The tag lookup prevents stacking a second loading dialog when
					// discovery-started is reported more than once.
					if(prev==null){
						new LoadingDialog().show(ft, "loading_dialog");
					}
				}
			}catch(Exception e){
				SWLog.e((new StringBuilder("ConnectFragment : EVENT_DEVICE_DISCOVERY_STARTED : Exception->")).append(e.getMessage()).toString());
			}
			break;
		}
		return 0;
	}

	public ConnectFragment(){
	}
}
