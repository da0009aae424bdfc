/*
 * Shows a frameless action menu for one saved medication, with the medication's name in the
 * header. MED_NAME and EDIT_INDEX arrive as fragment arguments, and EDIT_INDEX is kept for later
 * actions. Choosing the delete item opens a DeleteMedWarningDialog that targets this dialog. A
 * confirmed result deletes the entry, saves settings and reports RESULT_OK to this dialog's own
 * target fragment. Any other item opens MyMedsEditFragment in edit mode in the activity's fragment
 * container.
 */
package com.cylevel.smartwatch.guiengine.mymeds;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cylevel.R;
import com.cylevel.smartwatch.Main;
import com.cylevel.smartwatch.core.AlertNReminderBucket;
import com.cylevel.smartwatch.core.MyMedManager;
import com.cylevel.smartwatch.guiengine.utils.FontUtils;
import com.cylevel.smartwatch.guiengine.utils.MyMedsNavigation;
import com.cylevel.utilities.SWLog;

public class MyMedNavigationDialog extends DialogFragment implements AdapterView.OnItemClickListener{
	
	public static final int MED_NAVIGATION_REQUEST=230001;
	// Request code used for the delete confirmation dialog.
	private static final int DELETE_MED_REQUEST=21002;
	/**
	 * Stays -1 unless an EDIT_INDEX argument is supplied; it is passed unchanged to the edit
	 * fragment and to deleteMed.
	 */
	private int m_i_editIndex=-1;
	
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The style must be set before super.onCreateDialog builds the dialog, or it would not
		// apply.
		setStyle(DialogFragment.STYLE_NO_FRAME, R.style.ThemeLightDialog);
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// Inflate the layout for this fragment
    	View rootView = inflater.inflate(R.layout.mymeds_navigation_dialog, container, false);
    	String medName=null;
    	// Any failure while filling the view is logged, and the root view is still returned,
    	// possibly only partly populated.
    	try{
    		Bundle argument = this.getArguments();
    		if(argument!=null){
    			if (argument.containsKey("MED_NAME")) {
    				medName=argument.getString("MED_NAME");
    			}
    			if (argument.containsKey("EDIT_INDEX")) {
    				m_i_editIndex=argument.getInt("EDIT_INDEX");
    			}            
    		}
    		SWLog.i("MyMedNavigationDialog : medName->"+medName);
    		
    		ListView lstNavigationList=(ListView)rootView.findViewById(R.id.mymeds_navigation_list);
    		// The labels are in MyMedsNavigation declaration order, and ArrayAdapter reports each
    		// item's position as its id, so the clicked id equals the enum ordinal.
    		ArrayAdapter<String> lstNavigationListAdapter =
    				new ArrayAdapter<String>(getActivity(),
    						R.layout.mymeds_navigation_item,getNavigationItems());
    		lstNavigationList.setOnItemClickListener(this);
    		lstNavigationList.setAdapter(lstNavigationListAdapter);
    		
    		TextView selectedMedName=(TextView)rootView.findViewById(R.id.mymeds_navigation_selected_drug);
    		selectedMedName.setText(medName);
    		FontUtils.setRobotoFont(getActivity(), rootView);
    	}
    	catch (Exception e) {
			SWLog.e("MyMedNavigationDialog : onCreateView : Exception->"+e.getMessage());
		}
    	return rootView;
    }
    
    /**
     * Gets the list of navigation items.
     * @return list of navigation items list
     */
    private String[] getNavigationItems(){
        Resources res = getResources();
        // Builds one label per enum constant, in ordinal order, by resolving each constant's name
        // resource id.
        MyMedsNavigation arrNavigationItems[] = MyMedsNavigation.values();
        String selectNavigations[] = new String[arrNavigationItems.length];
        for(int navigationCounter = 0; navigationCounter < arrNavigationItems.length; navigationCounter++){
        	selectNavigations[navigationCounter] = res.getString(arrNavigationItems[navigationCounter].getName());
        }
        return selectNavigations;
    }

    
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		boolean confirmShown=false;
		try{
			// Relies on id matching ordinal, as set up by the adapter; reordering the list would
			// break this test.
			if(id==MyMedsNavigation.DELETE.ordinal()){
				try{
					FragmentTransaction ft = getFragmentManager().beginTransaction();
					// Opening a second confirmation is skipped if one is already showing; in that
					// case confirmShown stays false and this dialog dismisses.
					Fragment prev = getFragmentManager().findFragmentByTag("med_delete_dialog");
					if (prev == null) {
						DeleteMedWarningDialog dialog = new DeleteMedWarningDialog();
						// Targeting this dialog routes the confirmation's result back to
						// onActivityResult with DELETE_MED_REQUEST.
						dialog.setTargetFragment(this,DELETE_MED_REQUEST);
						dialog.show(ft, "med_delete_dialog");
						confirmShown=true;
					}
				}
				catch (Exception e) {
					SWLog.i("MyMedNavigationDialog : onItemClick : Exception1->"+e.getMessage());
				}				
			}else if(getActivity()!=null){
				Bundle data=new Bundle();
				// element_position carries the clicked enum ordinal so the edit fragment knows
				// which action was chosen.
				data.putLong("element_position", id);
				data.putInt("EDIT_INDEX", m_i_editIndex);
				data.putBoolean("is_edit", true);
				
				MyMedsEditFragment newFragment = new MyMedsEditFragment();
				newFragment.setArguments(data);
				FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
				// Adding to the back stack lets Back return to the screen that opened this dialog.
				transaction.addToBackStack(null);
				// Replace whatever is in the fragment_container view with this fragment,
				// and add the transaction to the back stack
				transaction.replace(R.id.fragmentContainer, newFragment);
				// Commit the transaction
				transaction.commit();
				this.dismiss();
			}
		}
		catch (Exception e) {
			SWLog.e("MyMedNavigationDialog : onItemClick : Exception->"+e.getMessage());
		}
		// Every click path except an open delete confirmation ends by dismissing this dialog,
		// including after an exception. The confirmation's result dismisses it instead.
		if(!confirmShown){
			this.dismiss();
		}
	}
	
	@Override
	public void onActivityResult(final int requestCode,final int resultCode,final Intent data) {
		// Only the delete confirmation is handled; other request codes are ignored and leave the
		// dialog open.
		switch (requestCode) {
		case DELETE_MED_REQUEST:
			{
				if (resultCode == Activity.RESULT_OK) {
					// Deletion confirmed.
					try{
						// Deletion runs only when this dialog has a target fragment to notify;
						// that target gets its own request code and an empty intent.
						Fragment targetFragment = getTargetFragment();
						if(targetFragment!=null){
							deleteMed(m_i_editIndex);
							Intent intent=new Intent();
							targetFragment.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
						}else{
							SWLog.e("MyMedNavigationDialog : onActivityResult : Could not delete med. targetFragment is null");
						}
					}catch (Exception e) {
						SWLog.e("MyMedNavigationDialog : onActivityResult : Exception->"+e.getMessage());
					}
				}
				// Dismisses after both confirm and cancel, closing the menu once the confirmation
				// ends.
				this.dismiss();
			}break;
		default:{
		}break;
		}
	}
	
	/**
	 * Exceptions are logged and not rethrown, so onActivityResult still reports RESULT_OK when
	 * deletion fails partway.
	 */
	private void deleteMed(final int deleteIndex){
		try{
			SWLog.i("MyMedNavigationDialog : deleteMed : deleteIndex->"+deleteIndex);
			AlertNReminderBucket.getInstance();
			// Clears the medication alerts and reminders in the bucket, removes the entry at the
			// index, then writes in-memory settings to file so the removal persists.
			AlertNReminderBucket.clearOnlyMedAlertNReminders();
			MyMedManager.getInstance().deleteMedReminderAtIndex(deleteIndex);
			Main.saveSettingsFromMemoryTOFile();
		}
		catch (Exception e) {
			SWLog.e("MyMedNavigationDialog : deleteMed : Exception->"+e.getMessage());
		}
	}	
}
