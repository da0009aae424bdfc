/*
 * Binds rows of a contacts cursor, whose columns come in a fixed order, to contacts_list_item
 * views. Each row gets a background colour and icon from its stored type, the name and phone text,
 * and an on or off icon for each of three alerts. Each alert view stores its state as a Boolean
 * tag keyed by the view's own id. When a click handler is given, it also stores the contact id as
 * the plain tag, so the handler can read both. newView only inflates; bindView fills in every
 * view, including recycled ones.
 */
package com.cylevel.smartwatch.guiengine.contact;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylevel.R;
import com.cylevel.utilities.SWLog;

class ContactsCursorAdapter extends CursorAdapter {

	/**
	 * These indexes assume the query returns id, type, name, phone, SMS alert, phone alert and
	 * medication-SMS alert in exactly this order.
	 */
	private static final int ID_COL_NUMBER = 0;
	private static final int TYPE_COL_NUMBER = 1;
	private static final int NAME_COL_NUMBER = 2;
	private static final int PHONE_COL_NUMBER = 3;
	private static final int ALERT_SMS_COL_NUMBER = 4;
	private static final int ALERT_PHONE_COL_NUMBER = 5;
	private static final int ALERT_MED_SMS_COL_NUMBER = 6;        
	
    private LayoutInflater inflater;
	private View.OnClickListener alertClickHandler;
	
    /**
     * alertClickHandler may be null. The alert icons then get no listener and no id tag.
     */
    public ContactsCursorAdapter(Context context, Cursor cursor,int flags,View.OnClickListener alertClickHandler) 
    {
    	super(context, cursor,flags);    	
    	inflater = LayoutInflater.from(context);
    	this.alertClickHandler =  alertClickHandler;
    }
    
    
    @Override
    public void bindView(View view, Context context, Cursor cursor)   
    {
        	try
        	{        		
	        	TextView Name = (TextView) view.findViewById(R.id.contact_item_Name);
	            TextView Phone = (TextView) view.findViewById(R.id.contact_item_Phone);
	            ImageView contactIcon = (ImageView) view.findViewById(R.id.contact_item_Type);
	            ImageView sms = (ImageView) view.findViewById(R.id.contact_item_AlertSms);
	            ImageView phone = (ImageView) view.findViewById(R.id.contact_item_AlertPhone);
	            ImageView smsForMeds = (ImageView) view.findViewById(R.id.contact_item_AlertSmsForMeds);
	
	            // The type column holds an enum ordinal. A value outside 0 to 5 throws here, and
	            // the catch leaves the recycled row showing its previous contact.
	            ContactType type = ContactType.values()[cursor.getInt(TYPE_COL_NUMBER)];
	            
	            // getColor turns the colour resource id into an ARGB value for the background.
	            view.setBackgroundColor(view.getResources().getColor(type.getColor()));
	            
	            Name.setText(cursor.getString(NAME_COL_NUMBER));                                   
	            Phone.setText(cursor.getString(PHONE_COL_NUMBER));
	            
	            contactIcon.setImageResource(type.getIcon());
	            
	            // Only exactly 1 counts as enabled; 0 or any other value shows the off icon and
	            // stores false.
	            if (cursor.getInt(ALERT_SMS_COL_NUMBER)==1)
	            {
	            	sms.setImageResource(R.drawable.sms);     
	            	// The view's own id is used as the key, so a handler can read the state back
	            	// with getTag(view.getId()).
	            	sms.setTag(sms.getId(), true);
	            	
	            }
	            else
	            {
	            	sms.setImageResource(R.drawable.no_sms);
	            	sms.setTag(sms.getId(), false);
	            	
	            }
	            
	            if (cursor.getInt(ALERT_PHONE_COL_NUMBER)==1)
	            {
	            	phone.setImageResource(R.drawable.phone);     
	            	phone.setTag(phone.getId(), true);
	            }
	            else
	            {
	            	phone.setImageResource(R.drawable.no_phone);
	            	phone.setTag(phone.getId(), false);
	            }
	            
	            if (cursor.getInt(ALERT_MED_SMS_COL_NUMBER)==1)
	            {
	            	smsForMeds.setImageResource(R.drawable.sms_for_meds);     
	            	smsForMeds.setTag(smsForMeds.getId(), true);
	            }
	            else
	            {
	            	smsForMeds.setImageResource(R.drawable.no_sms_for_meds);
	            	smsForMeds.setTag(smsForMeds.getId(), false);
	            }
	            
	            // The listeners are set again on every bind, because recycled views keep those
	            // from earlier rows.
	            if(alertClickHandler!=null)
	            {
		            sms.setOnClickListener(alertClickHandler);
		            phone.setOnClickListener(alertClickHandler);
		            smsForMeds.setOnClickListener(alertClickHandler);
		            
		            //set this for all alerts 
		            long id = cursor.getLong(ID_COL_NUMBER);
		            // The plain tag is a separate slot from the keyed tags, so the contact id and
		            // the alert state are both kept.
		            sms.setTag(id);
		            smsForMeds.setTag(id);
		            phone.setTag(id);
	            }     
	        } 
	        catch (Exception e) 
	        {
	           SWLog.e("ContactsCursorAdapter : bindView : Exception->"+e.getMessage());
	        }
        
    }

    @Override
    public View newView(Context context, Cursor cursor,ViewGroup parent) 
    {
       
    	// attachToRoot is false so the parent supplies layout params while the list view does the
    	// attaching itself.
    	View view =  inflater.inflate(R.layout.contacts_list_item, parent, false);
    		    
		return view;
    	
    }

}
