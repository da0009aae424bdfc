/*
 * Runs the help screen. onCreateView records the fragment manager on Main and routes five buttons
 * to onClick, which branches on the view id. The tutorial button opens GettingStarted1Dialog
 * outside the first-launch flow. Search hides two buttons and fills a placeholder with fixed
 * result lines. The troubleshooting and user-information buttons swap their fragments into
 * fragmentContainer on the back stack. The manual button copies USER_MANUAL.pdf from the app
 * assets to external storage the first time and then opens it with a PDF viewer. onResume sets the
 * action bar icon and title.
 */
package com.cylevel.smartwatch.guiengine.help;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cylevel.R;
import com.cylevel.smartwatch.Main;
import com.cylevel.smartwatch.guiengine.firsttimelaunch.GettingStarted1Dialog;
import com.cylevel.smartwatch.guiengine.utils.ActionBarHelper;
import com.cylevel.smartwatch.guiengine.utils.FontUtils;
import com.cylevel.utilities.SWLog;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class HelpFragment extends Fragment implements View.OnClickListener {
	private TextView tutorialGuideButton = null;
	private TextView userManualButton = null, troubleshootingTipsButton = null, userInformationButton = null;
	private View searchResultsStub  =  null;
	private LinearLayout searchResultsLayout = null, searchResultsPlaceholderLayout = null;
	/**
	 * Set in onCreateView; used to open assets and to show toasts in onClick.
	 */
	private Context context = null;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.help, container, false);
		try{
			Main.setCurrentFragmentManager(getFragmentManager()); 
			TextView searchButton = (TextView)layout.findViewById(R.id.help_search_button);
			searchButton.setOnClickListener(this);
			tutorialGuideButton = (TextView)layout.findViewById(R.id.help_tutorial_guide_button);
			troubleshootingTipsButton = (TextView)layout.findViewById(R.id.help_troubleshooting_tips_button);
			userInformationButton = (TextView)layout.findViewById(R.id.help_user_information_button);
			searchResultsStub = layout.findViewById(R.id.help_search_results_stub);
			searchResultsLayout = (LinearLayout)layout.findViewById(R.id.help_search_results_placeholder_with_header);
			searchResultsPlaceholderLayout = (LinearLayout)layout.findViewById(R.id.help_search_results_placeholder);
			userManualButton = (TextView)layout.findViewById(R.id.help_full_user_manual_button);
			tutorialGuideButton.setOnClickListener(this);
			troubleshootingTipsButton.setOnClickListener(this);
			userInformationButton.setOnClickListener(this);
			userManualButton.setOnClickListener(this);
			context = layout.getContext();
			FontUtils.setRobotoFont(getActivity(), layout);
		} catch(Exception e){
			SWLog.e("HelpFragment : onCreateView : Exception->"+e.toString());
		}
		return layout;
	}

	@Override
	public void onClick(View v) {
		try{
			FragmentManager fragmentManager = getFragmentManager();
			switch(v.getId()){
				case R.id.help_tutorial_guide_button:
					try{
						FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
						Fragment prevDialog = getFragmentManager().findFragmentByTag("help_tutorial_dialog");
						// The tag lookup keeps a second tutorial dialog from opening while one
						// tagged "help_tutorial_dialog" is still present.
						if (prevDialog == null) {
							Bundle bundle = new Bundle();
							if(bundle!=null){
								// false marks this as a replay from help, unlike WellcomeDialog,
								// which passes true.
								bundle.putBoolean("IS_FIRST_TIME_LAUNCH", false);
							}
							GettingStarted1Dialog nextDialog = new GettingStarted1Dialog();
							nextDialog.setCancelable(false);
							nextDialog.setArguments(bundle);
							nextDialog.show(fragmentTransaction, "help_tutorial_dialog");
						}
					} catch(Exception e){
						SWLog.e("HelpFragment : help_tutorial_guide_button : Exception->"+e.toString());
					}
					break;
				case R.id.help_search_button:
					try{
						// Hides the troubleshooting and user-information buttons and the stub,
						// then shows the header layout that holds the results.
						troubleshootingTipsButton.setVisibility(View.GONE);
						userInformationButton.setVisibility(View.GONE);
						searchResultsStub.setVisibility(View.GONE);
						searchResultsLayout.setVisibility(View.VISIBLE);
						addSearchResults();
					} catch(Exception e){
						SWLog.e("HelpFragment : help_user_information_button : Exception->"+e.toString());
					}
					break;
				case R.id.help_troubleshooting_tips_button:
					try{
						FragmentTransaction transaction = fragmentManager.beginTransaction();
						// replace with addToBackStack lets back return to this help screen.
						transaction.replace(R.id.fragmentContainer, new TroubleshootingFragment());
						transaction.addToBackStack(null);
						transaction.commit();
					} catch(Exception e){
						SWLog.e("HelpFragment : help_troubleshooting_tips_button : Exception->"+e.toString());
					}
					break;
				case R.id.help_user_information_button:
					try{
						FragmentTransaction transaction = fragmentManager.beginTransaction();
						transaction.replace(R.id.fragmentContainer, new UserInformationFragment());
						transaction.addToBackStack(null);
						transaction.commit();
					} catch(Exception e){
						SWLog.e("HelpFragment : help_user_information_button : Exception->"+e.toString());
					}
					break;
				case R.id.help_full_user_manual_button:
					try{
						File directory = new File(Environment.getExternalStorageDirectory()
							    .toString() + "/.swL");
		 
						// mkdir creates only the last path level; if the copy later fails to
						// write, the catch below handles it.
						if(!directory.exists()) {
							SWLog.i("HelpFragment : help_full_user_manual_button : created .swL directory");
							directory.mkdir();
						}
						
						String pdfFileName = "USER_MANUAL.pdf";
						String pdfFilePath = Environment.getExternalStorageDirectory()
								.toString() + "/.swL/"+pdfFileName;
						
						File userManualPDDDFile = new File(pdfFilePath);
						
						// The copy runs only when the file is absent, so later clicks reuse the
						// earlier copy.
						if (!userManualPDDDFile.exists() )
						{
							InputStream myInput = null;
							OutputStream myOutput = null;
							try{
								SWLog.a("HelpFragment : help_full_user_manual_button : copy USER_MANUAL file From asset to phone's folder");
								
								myInput = context.getAssets().open(pdfFileName);
		 
								myOutput = new FileOutputStream(pdfFilePath);
		 
								byte[] buffer = new byte[1024];
								int length;
								// read returns -1 at the end of the stream, which stops the loop.
								// For example, a 2500-byte asset is written as 1024, 1024 and 452
								// bytes.
								while ((length = myInput.read(buffer))>0){
									myOutput.write(buffer, 0, length);
								}
		 
								myOutput.flush();
								myOutput.close();
								myInput.close();
							} catch(Exception e){
								SWLog.e("HelpFragment : help_full_user_manual_button : Exception while copying USER_MANUAL file : Exception->"+e.toString());
								// The output is closed before delete so the partial file can be
								// removed. The existence check below then finds no truncated
								// manual, and the next click tries the copy again. closeQuietly in
								// finally tolerates the second close.
								closeQuietly(myOutput);
								userManualPDDDFile.delete();
							} finally{
								closeQuietly(myOutput);
								closeQuietly(myInput);
							}
						}
						
						if(userManualPDDDFile.exists()){
							
							Uri path = Uri.fromFile(userManualPDDDFile); 
	
							Intent intent = new Intent();
							// A file Uri with type application/pdf lets an installed PDF viewer
							// handle it; with none installed, ActivityNotFoundException leads to a
							// toast.
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.setAction(Intent.ACTION_VIEW);
							intent.setDataAndType(path, "application/pdf");  
							try {  
							    getActivity().startActivity(intent);  
							} catch(ActivityNotFoundException e) {  
								SWLog.e("HelpFragment : help_full_user_manual_button : No application found to perform this action : Exception->"+e.toString());
							    Toast.makeText(context, "No application found to perform this action.", Toast.LENGTH_LONG).show();
							} 
						} else{
							SWLog.a("HelpFragment : help_full_user_manual_button : User Manual Not available in folder.");
							Toast.makeText(context, "User Manual Not Available.", Toast.LENGTH_LONG).show();
						}
					} catch(Exception e){
						SWLog.e("HelpFragment : help_full_user_manual_button : Exception->"+e.toString());
					}
					break;
				default:
					break;
			}
		} catch(Exception e){
			SWLog.e("HelpFragment : onClick : Exception->"+e.getMessage());
		}
	}

	@Override
	public void onResume() {
		try{
    		super.onResume();
			// Assumes the host activity is an ActionBarActivity; a failed cast or missing action
			// bar is caught and logged.
			ActionBarActivity activity = (ActionBarActivity) getActivity();
			ActionBar aBar = activity.getSupportActionBar();
			ActionBarHelper.updateActionBar(R.drawable.contacts_icon, R.string.help_action_bar_title, false, aBar);
		} catch(Exception e){
			SWLog.e("HelpFragment : onResume : Exception->"+e.toString());
		}
	}
	/**
	 * Ignores null and logs a close failure instead of throwing, so cleanup in finally cannot
	 * replace the original exception.
	 */
	private void closeQuietly(Closeable closeable){
		if(closeable == null) return;
		try{
			closeable.close();
		} catch(Exception e){
			SWLog.e("HelpFragment : closeQuietly : Exception->"+e.toString());
		}
	}
	/**
	 * removeAllViews first makes repeated searches replace the list instead of appending. The 15
	 * lines come from a fixed array, not from any query. Each becomes a full-width TextView with
	 * 16dip text, left and bottom padding from dimens, and is vertically centred.
	 */
	private void addSearchResults(){
		try{
			searchResultsPlaceholderLayout.removeAllViews();
			String[] searchResults = {
					"How to connect the phone to the SmartWatch", 
					"Blinking bluetooth icon during connection", 
					"How to charge smart watch",
					"How to connect the phone to the SmartWatch", 
					"Blinking bluetooth icon during connection", 
					"How to charge smart watch",
					"How to connect the phone to the SmartWatch", 
					"Blinking bluetooth icon during connection", 
					"How to charge smart watch",
					"How to connect the phone to the SmartWatch", 
					"Blinking bluetooth icon during connection", 
					"How to charge smart watch",
					"How to connect the phone to the SmartWatch", 
					"Blinking bluetooth icon during connection", 
					"How to charge smart watch"
					};
		
		for(String searchResult : searchResults){
			TextView textView = new TextView(getActivity());  
			textView.setText(searchResult);
			textView.setTextColor(getResources().getColor(R.color.help_search_results_text));
			textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			textView.setPadding(getResources().getDimensionPixelSize(R.dimen.help_search_results_left), 0, 0, getResources().getDimensionPixelSize(R.dimen.help_search_results_bottom));
			textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
			textView.setLayoutParams(lparams);
			searchResultsPlaceholderLayout.addView(textView);
		}
		} catch(Exception e){
			SWLog.e("HelpFragment : addSearchResults : Exception->"+e.toString());
		}
	}
}
