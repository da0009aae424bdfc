/*
 * Asks for a password, sends it with a fixed e-mail address to the server through SWServerManager,
 * and reacts to the asynchronous answer. onClick shows a progress dialog and starts the request,
 * passing the handler; the handler dismisses that progress dialog and then branches on the
 * returned status. On SUCCESS it switches the hosting MainActivity to the MEDS screen and closes
 * itself; on FAILURE or NO_DATA_CONNECTION it opens an ErrorDialog tagged "error_dialog" that
 * targets this fragment. The progress dialog field is shared by onClick, which replaces it, and
 * the handler, which clears it.
 */
package com.cylevel.smartwatch.guiengine;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cylevel.R;
import com.cylevel.smartwatch.communication.SWServerManager;
import com.cylevel.smartwatch.communication.SWServerManager.RESPONSE_STATUS;
import com.cylevel.smartwatch.guiengine.utils.FontUtils;
import com.cylevel.utilities.SWLog;

/**
 * Displayed if user logs in via Pebble app 
 * */
public class AuthenticationDialog extends DialogFragment implements android.view.View.OnClickListener
{
	/**
	 * Taken from the inflated view in onCreateView; onClick needs it to build the progress dialog.
	 */
	private Context m_u_context = null;
	
	/**
	 * At most one progress dialog is kept: onClick dismisses any earlier one before creating a new
	 * one, and the handler nulls it once a response arrives.
	 */
	private ProgressDialog m_u_progressDialog = null;
	
	/**
	 * Set in onCreateView; read on each OK click.
	 */
	private EditText passwordEditText;
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		setStyle(android.support.v4.app.DialogFragment.STYLE_NO_FRAME, R.style.ThemeLightDialog);
		setStyle(DialogFragment.STYLE_NO_TITLE, 0);
	    Dialog dialog = super.onCreateDialog(savedInstanceState);
	    dialog.setCanceledOnTouchOutside(true);
	    return dialog;
	}
	

	 @Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	 {
		View authenticationDialogView = inflater.inflate(R.layout.authentication_dialog, container, false);
		try
		{
			// Kept so onClick can create the ProgressDialog without asking for the activity again.
			m_u_context = authenticationDialogView.getContext();
			
			TextView okButton = (TextView)authenticationDialogView.findViewById(R.id.authentication_ok);
			okButton.setOnClickListener(this);
			
			passwordEditText = (EditText)authenticationDialogView.findViewById(R.id.password_edit_text);
			
			FontUtils.setRobotoFont(getActivity(), authenticationDialogView);
		}
		catch(Exception e)
		{
			SWLog.e("AuthenticationDialog : onCreateView : Exception->" + e.getMessage());
		}
		
	    return authenticationDialogView;
	 }

	@Override
	public void onClick(View v)
	{
		try
		{
			switch(v.getId())
			{
			case R.id.authentication_ok:
				try
				{
					// The text is sent as entered; an empty password still goes to the server.
					String enteredPassword = passwordEditText.getText().toString();
				
					try
					{
						// A second OK tap while a request is pending drops the old spinner before
						// showing a new one, so only the newest stays open.
						if(m_u_progressDialog != null)
						{
							m_u_progressDialog.dismiss();
							m_u_progressDialog = null;
						}
					}
					catch(Exception e)
					{
						SWLog.e("AuthenticationDialog : onClick : authentication_ok : Exception while dismissing previous progress dialog->" + e.getMessage());
					}
					
					try
					{
						// A failure here is only logged; the server request below is still sent.
						m_u_progressDialog = new ProgressDialog(m_u_context);
						m_u_progressDialog.setMessage("Checking with Server. Please wait...");
						m_u_progressDialog.show();
					}
					catch(Exception e)
					{
						SWLog.e("AuthenticationDialog : onClick : authentication_ok : Exception while showing progress dialog->" + e.getMessage());
					}
					
					// The result comes back asynchronously through handler as message what 1113,
					// with a MyResponseStatus in obj.
					SWServerManager.getInstance().getUserAuthenticationForPebbleFromServer(handler, "user@mail.example", enteredPassword);
				}
				catch(Exception e)
				{
					SWLog.e("AuthenticationDialog : onClick : authentication_ok : Exception->" + e.getMessage());
				}
				break;
			
			default:
				break;
			}
		}
		catch(Exception e)
		{
			SWLog.e("AuthenticationDialog : onClick : Exception->" + e.getMessage());
		}
	}
	
	/**
	 * Created with the no-argument constructor, so it handles messages on the looper of the thread
	 * that builds this fragment. As an inner class it reaches this fragment's getActivity,
	 * getDialog and progress dialog.
	 */
	final Handler handler = new Handler() 
	{
        @Override
        public void handleMessage(Message msg)
        {
        	try
        	{
        		// A null obj, or an obj of another type, throws here and is only logged.
        		RESPONSE_STATUS result = ((SWServerManager.MyResponseStatus) msg.obj).getStatus();
        		// The cast above runs before this switch, so any message, whatever its what value,
        		// must carry a MyResponseStatus; other what values only reach super.handleMessage.
        		switch (msg.what)
        		{
                case SWServerManager.MESSAGE_AUTHENTICATION_RESPONSE: // authentication response
                	SWLog.i("AuthenticationDialog : handler : MESSAGE_AUTHENTICATION_RESPONSE : result->" + result);
					// Cleared before branching, so the spinner goes away for every status,
					// including ones not tested below.
					if(m_u_progressDialog != null && m_u_progressDialog.isShowing())
					{
						m_u_progressDialog.dismiss();
						m_u_progressDialog = null;
					}
                	
                	// A status other than the three tested only removes the spinner and leaves
                	// this dialog open for another attempt.
                	if(result == RESPONSE_STATUS.SUCCESS)
                	{
                		//launch home screen
                		MainActivity callingActivity = (MainActivity)getActivity();
						if(callingActivity != null)
						{
							// If the host is not a MainActivity the cast above throws; the outer
							// catch logs it and this dialog stays open.
							callingActivity.changeScreen(Screens.MEDS, null);
						}
						
						if(getDialog() != null)
						{
							getDialog().dismiss();
						}
                	}
                	else if(result == RESPONSE_STATUS.FAILURE)
                	{
                		Activity callingActivity = getActivity();
                		if(callingActivity != null)
                		{
                			// runOnUiThread runs the Runnable at once when already on the UI
                			// thread, and otherwise posts it there, so the fragment transaction
                			// happens on the UI thread.
                			callingActivity.runOnUiThread(new Runnable()
        					{
								public void run()
								{
									try
									{
										// authentication failed
										displayErrorDialog(ErrorDialog.AUTHENTICATION_FAILED_REQUEST);
									}
									catch(Exception e)
									{
										SWLog.e("AuthenticationDialog : handler : MESSAGE_AUTHENTICATION_RESPONSE : FAILURE : Exception->" + e.getMessage());
									}
								}
        					});
                		}
					}
                	else if(result == RESPONSE_STATUS.NO_DATA_CONNECTION)
                	{
                		try
                		{
                			Activity callingActivity = getActivity();
                    		if(callingActivity != null)
                    		{
            					callingActivity.runOnUiThread(new Runnable()
            					{
            						public void run()
            						{
	            						try
	            						{
	            							// no data connection
	            							displayErrorDialog(ErrorDialog.NO_DATA_CONNECTION_REQUEST);
	            						}
	            						catch(Exception e)
	            						{
	            							SWLog.e("AuthenticationDialog : handler : MESSAGE_AUTHENTICATION_RESPONSE : NO_DATA_CONNECTION : Exception->" +e.getMessage());
	            						}
            						}
    							});
                    		}
                		}
        		    	catch(Exception e)
        				{
        					SWLog.e("AuthenticationDialog : handler : Exception1->" + e.getMessage());
        				}
                	}
                    break;
        		}
        		// Reached for every message, whatever its what value, once the cast above
        		// succeeds.
        		super.handleMessage(msg);
        	}
        	catch(Exception e)
        	{
        		SWLog.e("AuthenticationDialog : handler : Exception->" + e.getMessage());
        	}
        }
	};
	
	/**
	 * resultCode becomes the target request code, so the ErrorDialog can tell which failure it
	 * reports via getTargetRequestCode. If a fragment tagged "error_dialog" already exists,
	 * nothing is shown and the begun transaction is left unused.
	 */
	private void displayErrorDialog(int resultCode)
	{
		try
		{
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
	        Fragment prevDataDialogFrag = getFragmentManager().findFragmentByTag("error_dialog");
	        if(prevDataDialogFrag == null)
			{
	        	ErrorDialog errorDialog = new ErrorDialog();
	        	errorDialog.setTargetFragment(this, resultCode);
	        	// show(transaction, tag) adds the fragment under that tag and commits the
	        	// transaction.
	        	errorDialog.show(transaction, "error_dialog");
			}
		}
		catch(Exception e)
		{
			SWLog.e("AuthenticationDialog : displayErrorDialog : Exception->" + e.getMessage());
		}
	}
	
}
