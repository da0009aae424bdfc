/*
 * Holds the app's subscription tier in a lazily created singleton backed by a static field that
 * starts at SILVER_STANDARD. setSubscriptionType() updates the field and hands the value to Main
 * to save, while getSubscriptionType() only reads the field.
 */
package com.cylevel.smartwatch.core;

import com.cylevel.smartwatch.Main;
import com.cylevel.utilities.SWLog;

public class SubscriptionManager 
{
	private static SubscriptionManager instance = null;
	/**
	 * Static, so every caller sees one shared value whatever instance they hold.
	 */
	private static SUBSCRIPTION_TYPE currentSubscriptionType = SUBSCRIPTION_TYPE.SILVER_STANDARD;
	
	private SubscriptionManager()
	{
		
	}
	
	public static SubscriptionManager getInstance()
	{
		try
		{
			if(instance == null)
			{
				instance = new SubscriptionManager();
			}
			return instance;
		}
		catch(Exception e)
		{
			SWLog.e("SubscriptionManager : getInstance : Exception->"+e.getMessage());
		}
		return null;
	}
	
	public void setSubscriptionType(SUBSCRIPTION_TYPE sub)
	{
		try 
		{
			// A null argument throws here, before the field changes, so both the current tier and
			// the saved value stay as they were.
			SWLog.a("SubscriptionManager : setSubscriptionType : subscriptionType->"+sub.toString());
			currentSubscriptionType = sub;
			Main.saveSubscriptionTypeInMemory(currentSubscriptionType);
		} 
		catch (Exception e) 
		{
			SWLog.e("SubscriptionManager : setSubscriptionType : Exception-> "+e.getMessage());
		}
		
	}
	
	public SUBSCRIPTION_TYPE getSubscriptionType()
	{
		return currentSubscriptionType;
	}
	
	
	public enum SUBSCRIPTION_TYPE
	{
		GOLD_PREMIUM,
		SILVER_STANDARD
	};
}
