/*
 * Shows the first-launch sign-in screen as a frameless full-screen dialog whose login name and
 * password fields start filled from shared preferences. The next button runs validate, then either
 * shows an ErrorDialog asking for a server token (when SWServerManager holds none) or shows a
 * progress dialog and sends the credentials to SWServerManager together with handler. The reply
 * reaches handleMessage. On success it clears Main's first-launch flag, sets the heartbeat alarm
 * and opens GettingStarted2Dialog. On failure or no connection it opens an ErrorDialog targeted
 * back at this fragment. onCreateView must have run before a click, because onClick and validate
 * read the views it stores.
 */
package com.cylevel.smartwatch.guiengine.firsttimelaunch;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.cylevel.R;
import com.cylevel.smartwatch.Main;
import com.cylevel.smartwatch.communication.SWServerManager;
import com.cylevel.smartwatch.guiengine.ErrorDialog;
import com.cylevel.smartwatch.guiengine.utils.FontUtils;
import com.cylevel.smartwatch.utilities.HeartBeatBroadcastReceiver;
import com.cylevel.utilities.SWLog;

public class WellcomeDialog extends DialogFragment implements View.OnClickListener, View.OnTouchListener {
	private EditText loginIdEditText = null;
	private EditText passwordEditText = null;
	private TextView loginIdErrorTextView = null;
	private TextView passwordErrorTextView = null;
	
	/**
	 * Context of the inflated view, set in onCreateView and later used to build the progress
	 * dialog.
	 */
	private Context m_u_context = null;
	/**
	 * At most one progress dialog is kept here: onClick dismisses any earlier one before making a
	 * new one, and handleMessage dismisses it when a 1113 message arrives.
	 */
	private ProgressDialog m_u_progressDialog  = null; 
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = null;
		try{
			// setStyle has to come before super.onCreateDialog, because the dialog takes its frame
			// style and theme when it is created.
			int style = DialogFragment.STYLE_NO_FRAME, theme = android.R.style.Theme_Black_NoTitleBar;
	        setStyle(style, theme);
			dialog = super.onCreateDialog(savedInstanceState);
			// Touches outside do not close the dialog, so apart from the next button the way out
			// is the back key handled below.
			dialog.setCanceledOnTouchOutside(false);
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					// Back dismisses this dialog and then forwards back to the activity; returning
					// false leaves the key event unconsumed.
					if(keyCode == KeyEvent.KEYCODE_BACK){
						try{
							dismiss();
							getActivity().onBackPressed();
						} catch(Exception e){
							SWLog.e("WellcomeDialog : onCreateDialog : onKey : Exception->"+e.getMessage());
						}
					}
					return false;
				}
			});
		} catch (Exception e) {
			SWLog.e("WellcomeDialog : onCreateDialog : Exception->" + e.getMessage());
			// A failure anywhere above yields a null dialog rather than a partly configured one.
			dialog = null;
		}
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.first_launch_wellcome, container, false);
		try{
			m_u_context = view.getContext();
			view.setOnTouchListener(this);
			TextView nextButton = (TextView)view.findViewById(R.id.first_launch_wellcome_next_button);
			nextButton.setOnClickListener(this);
			loginIdEditText = (EditText)view.findViewById(R.id.first_launch_login_username);
			passwordEditText = (EditText)view.findViewById(R.id.first_launch_login_password);
			loginIdErrorTextView = (TextView)view.findViewById(R.id.first_launch_wellcome_login_username_error_text);
			passwordErrorTextView = (TextView)view.findViewById(R.id.first_launch_wellcome_login_password_error_text);
			
			// Keys missing from preferences give empty fields, which validate rejects on the first
			// click.
			SharedPreferences sharedPreferences = Main.getSharedPreferences();
			String emailId = sharedPreferences.getString("SHARED_PREFERENCES_LOGIN_USER_NAME", "");
			String password = sharedPreferences.getString("SHARED_PREFERENCES_LOGIN_PASSWORD", "");
			
			loginIdEditText.setText(emailId);
			passwordEditText.setText(password);
			
			FontUtils.setRobotoFont(getActivity(), view);
		} catch (Exception e) {
			SWLog.e("WellcomeDialog : onCreateView : Exception->" + e.getMessage());
		}
		return view;
	}
	
	/**
	 * to display error Dialog
	 * @param requestCode
	 */
	private void displayErrorDialog(int requestCode){
		// The request code is attached through setTargetFragment so the ErrorDialog knows which
		// case it was opened for. The tag lookup shows no second error dialog while one tagged
		// "error_dialog" is still present.
		try{
			FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
			Fragment prevErrorDialog = getFragmentManager().findFragmentByTag("error_dialog");
			if(prevErrorDialog == null) {
				ErrorDialog dialog_box = new ErrorDialog();
				dialog_box.setTargetFragment(WellcomeDialog.this, requestCode);
				dialog_box.show(fragmentTransaction, "error_dialog");
			}
		} catch (Exception e) {
			SWLog.e("WellcomeDialog : displayErrorDialog : Exception->" + e.getMessage());
		}
	}

	@Override
	public void onClick(View v) {
		try{
			switch (v.getId()) {
			case R.id.first_launch_wellcome_next_button:
				try{
					// validate has already marked any empty field, so nothing more is done when it
					// returns false.
					if(validate()){
						// Without a received token no login request is sent; an ErrorDialog with
						// the token request code is shown instead, once per tag
						// "get_token_dialog".
						if(SWServerManager.getInstance().getReceivedTokenString() == null){
							FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
							Fragment prevErrorDialog = getFragmentManager().findFragmentByTag("get_token_dialog");
							if(prevErrorDialog == null) {
								ErrorDialog dialog_box = new ErrorDialog();
								dialog_box.setTargetFragment(WellcomeDialog.this, ErrorDialog.GET_TOKEN_FROM_SERVER_BEFORE_LOGIN_REQUEST);
								dialog_box.show(fragmentTransaction, "get_token_dialog");
							}
						} else{
							try{
								// Clears a progress dialog left from an earlier click so two are
								// never stacked.
								if(m_u_progressDialog != null){
									m_u_progressDialog.dismiss();
									m_u_progressDialog =  null;
								}
							} catch(Exception e){
								SWLog.e("WellcomeDialog : onClick : authentication_ok : Exception while dismissing previous progress dialog->"+e.getMessage());
							}
							
							try{
								m_u_progressDialog = new ProgressDialog(m_u_context);
								m_u_progressDialog.setMessage("Checking with Server. Please wait...");
								m_u_progressDialog.show();
							} catch(Exception e){
								SWLog.e("WellcomeDialog : onClick : authentication_ok : Exception while showing progress dialog->"+e.getMessage());
							}
							
							// handler is passed so the server reply is delivered to handleMessage
							// below, which dismisses the progress dialog.
							SWServerManager.getInstance().getUserAuthenticationForPebbleFromServer(handler, loginIdEditText.getText().toString(), passwordEditText.getText().toString());
						}
					}
				} catch(Exception e){
					SWLog.e("WellcomeDialog : onClick : first_launch_wellcome_next_button : Exception->"+e.getMessage());
				}
				break;

			default:
				break;
			}
		} catch(Exception e){
			SWLog.e("WellcomeDialog : onClick : Exception->"+e.getMessage());
		}
	}
	/**
	 * new Handler() binds to the looper of the thread that constructs this fragment, so
	 * handleMessage runs on that thread.
	 */
	final Handler handler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			try{
				SWLog.i("WellcomeDialog : handleMessage : msg.what->"+msg.what);
						
				switch (msg.what) {
				// Only message code 1113 is acted on, and its obj must be a MyResponseStatus. Any
				// other what value only reaches super.handleMessage.
				case 1113:
					
					SWServerManager.MyResponseStatus result = (SWServerManager.MyResponseStatus)msg.obj;
					SWLog.i("WellcomeDialog : handler : MESSAGE_AUTHENTICATION_RESPONSE : result->"+result);
					// The progress dialog is closed for every status, including the ones with no
					// branch below.
					if(m_u_progressDialog != null && m_u_progressDialog.isShowing()){
						m_u_progressDialog.dismiss();
						m_u_progressDialog = null;
					}
					if(result.getStatus() == SWServerManager.RESPONSE_STATUS.SUCCESS){
						Main.m_b_checkFirstLaunch = false;
						AlarmManager am=(AlarmManager)Main.context.getSystemService(Context.ALARM_SERVICE);
						Intent intent = new Intent(Main.context, HeartBeatBroadcastReceiver.class);
						PendingIntent sender = PendingIntent.getBroadcast(Main.context, 0, intent, 0x00000001);
						// A trigger time of 0 in elapsed-realtime is already past, so the alarm
						// delivers the heartbeat broadcast right away.
						am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, 0 , sender);
						
						Bundle bundle = new Bundle();
						if(bundle!=null){
							// Tells the next dialog that this is the first-time flow; HelpFragment
							// passes false under the same key.
							bundle.putBoolean("IS_FIRST_TIME_LAUNCH", true);
						}
						if(!Main.m_b_isInAppClient){
							// The daily subscription check is scheduled only when
							// Main.m_b_isInAppClient is false.
							Main.scheduleDailySubscriptionCheck();
						}
						GettingStarted2Dialog nextDialog = new GettingStarted2Dialog();
						nextDialog.setCancelable(false);
						nextDialog.setArguments(bundle);
						nextDialog.show(getFragmentManager(), null);
						// This dialog closes only after the next one has been shown.
						dismiss();
					} else if(result.getStatus() == SWServerManager.RESPONSE_STATUS.FAILURE){
						 // A null activity means the fragment is detached, and then no error
						 // dialog is shown.
						 Activity activity = getActivity();
						 if (activity != null) {
								activity.runOnUiThread(new Runnable() {
	
									@Override public void run() {	
										try{
											displayErrorDialog(ErrorDialog.AUTHENTICATION_FAILED_REQUEST);
										} catch(Exception e) {
											SWLog.e("WellcomeDialog : handler : MESSAGE_AUTHENTICATION_RESPONSE : FAILURE : Exception->"+e.getMessage());
										}
									}
								});
						 }
					} else if(result.getStatus() == SWServerManager.RESPONSE_STATUS.NO_DATA_CONNECTION){
						try{
							 Activity activity = getActivity();
							 if (activity != null) {
								 	activity.runOnUiThread(new Runnable() {

										@Override
										public void run() {
											try{
												displayErrorDialog(ErrorDialog.NO_DATA_CONNECTION_REQUEST);
											} catch(Exception e){
												SWLog.e("WellcomeDialog : handler : MESSAGE_AUTHENTICATION_RESPONSE : NO_DATA_CONNECTION : Exception->"+e.getMessage());
											}
										}
								 	});
							 }
						} catch(Exception e){
							SWLog.e("WellcomeDialog : handler : Exception1->"+e.getMessage());
						}
					}
					break;
		 		}
			 	super.handleMessage(msg);
			} catch(Exception e){
				SWLog.e("WellcomeDialog : handler : Exception->"+e.getMessage());
			}
		}
	};
	
	/**
	 * Returns true only when both fields are non-empty. It first resets both fields to the normal
	 * background with hidden error text, then checks each field on its own so both errors can show
	 * at once. For example, login "a" with an empty password returns false and marks only the
	 * password field pink. Any exception also counts as invalid.
	 */
	private boolean validate() {
		boolean isValidated = true;
		try{
			String loginId = loginIdEditText.getText().toString();
			String password = passwordEditText.getText().toString();
			loginIdErrorTextView.setVisibility(View.GONE);
			passwordErrorTextView.setVisibility(View.GONE);
			loginIdEditText.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_edittext));
			passwordEditText.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_edittext));
			if(loginId == null || "".equals(loginId)) {
				loginIdErrorTextView.setVisibility(View.VISIBLE);
				loginIdEditText.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_pink_edit_text));
				isValidated = false;
			}
			if(password == null || "".equals(password)) {
				passwordErrorTextView.setVisibility(View.VISIBLE);
				passwordEditText.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_pink_edit_text));
				isValidated = false;
			}
		} catch(Exception e){
			SWLog.e("WellcomeDialog : validate : Exception->"+e.getMessage());
			isValidated = false;
		}
		return isValidated;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		try{
			final View view = getDialog().getCurrentFocus(); // the focused view of the dialog, used to hide the software keyboard
			InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		} catch (Exception e) {
			SWLog.e("WellcomeDialog : onTouch : Exception->" + e.getMessage());
		}
		return true;
	}
}
