/*
 * Keeps one shared progress dialog telling the user a subscription is being validated. Callers
 * take the lazily created single instance, show the dialog with a context, and later dismiss it
 * through that same instance.
 */
package com.cylevel.smartwatch.guiengine.home;

import android.app.ProgressDialog;
import android.content.Context;

import com.cylevel.utilities.SWLog;

public class ProcessingSubscriptionDialog {
	private static ProcessingSubscriptionDialog m_u_processingSubscriptionDialog = null;
	private ProgressDialog m_u_progressDialog = null;
	
	public static ProcessingSubscriptionDialog getInstance(){
		if(m_u_processingSubscriptionDialog == null){
			m_u_processingSubscriptionDialog = new ProcessingSubscriptionDialog();
		}
		
		return m_u_processingSubscriptionDialog;
	}
	
	
	public void showSubscriptionProcessingDialog(Context context)
	{
		try{
			// Closes any dialog still on screen first, so a second call does not stack a new
			// dialog over the old one.
			this.dismissSubscriptionProcessingDialog();

			m_u_progressDialog = new ProgressDialog(context);

			m_u_progressDialog.setMessage("Validating Subscription. Please Wait.");
			m_u_progressDialog.setCancelable(true);
			m_u_progressDialog.show();
		}
		catch(Exception e){
			SWLog.i("ProcessingSubscriptionDialog : showProcessingDialog : Exception->"+e.getMessage());
		}
	}
	
	public void dismissSubscriptionProcessingDialog()
	{
		try{
			if(m_u_progressDialog != null)
			{
				if(m_u_progressDialog.isShowing())
				{
					m_u_progressDialog.dismiss();
					// The reference is cleared only when the dialog was showing.
					m_u_progressDialog = null;
				}
			}
		}
		catch(Exception e){
			SWLog.e("ProcessingSubscriptionDialog : dismissProcessingDialog : Exception->"+e.getMessage());
		}
	}
}
