/*
 * Holds the details of one contact and copies them to and from the app's SharedPreferences, with
 * one set of keys per contact slot. Each key is a fixed prefix plus the slot index, so slot 2 uses
 * SHARED_PREFERENCES_CONTACT_NAME_2 and so on. saveSettings writes the fields, retreiveSettings
 * reads them back with defaults for missing keys, and factoryReset writes default values straight
 * to storage without touching the fields. The same index must be passed to all three to address
 * the same contact.
 */
package com.cylevel.smartwatch.core;

import android.content.SharedPreferences;
import android.view.View;

import com.cylevel.R;
import com.cylevel.smartwatch.Main;
import com.cylevel.smartwatch.guiengine.contact.ContactType;
import com.cylevel.utilities.SWLog;

public class ContactSettings extends Object {
	
	/**
	 * Position in the countries_array resource used as the default country. The array needs more
	 * than 224 entries, or the lookup throws and the enclosing catch skips the remaining steps.
	 */
	private static final int USA_ID = 224;
	
	private String m_s_contactName = null;
	private String m_s_contactType = null;
	private String m_s_contactNumber = null;
	/**
	 * These boxed Boolean fields are unboxed by the boolean getters and by putBoolean.
	 */
	private Boolean m_b_enableCall = false;
	private Boolean m_b_enableSms = false;
	private Boolean m_b_enableMedSms = false;
	private String m_s_doctorSpecialty = null;
	private String m_s_contactCountry = null;
	private String m_s_contactCity = null;
	private String m_s_contactAddress1 = null;
	private String m_s_contactAddress2 = null;
	private String m_s_contactZipCode = null;
	
	public String getContactName()
	{
		return m_s_contactName;
	}
	
	/**
	 * Each setter assigns the value as given, with no validation, and null is accepted.
	 */
	public void setContactName(String contactName)
	{
		try{
			m_s_contactName = contactName;
		} catch(Exception e) {
			SWLog.e("ContactSettings : setContactName : Exception->"+e.getMessage());
		}
	}
	
	public String getContactType()
	{
		return m_s_contactType;
	}
	
	public void setContactType(String contactType)
    {
		try{
			m_s_contactType = contactType;		
		} catch(Exception e) {
			SWLog.e("ContactSettings : setContactType : Exception->"+e.getMessage());
		}
    }
	
	public String getContactNumber()
	{
		return m_s_contactNumber;
	}
	
	public void setContactNumber(String contactNo)
	{
		try {
			
			m_s_contactNumber = contactNo;
		} catch(Exception e) {
			SWLog.e("ContactSettings : setContactNumber : Exception->"+e.getMessage());
		}
	}
	
	public boolean getEnableCall()
	{
		return m_b_enableCall;
	}
	
	public void setEnableCall(boolean enableCall)
	{
		try {

			m_b_enableCall = enableCall;
		} catch(Exception e) {
			SWLog.e("ContactSettings : setEnableCall : Exception->"+e.getMessage());
		}
	}
	
	public boolean getEnableSms()
	{
		return m_b_enableSms;
	}
	
	public void setEnableSms(boolean enableSms)
	{
		try {

			m_b_enableSms = enableSms;
		} catch(Exception e) {
			SWLog.e("ContactSettings : setEnableSms : Exception->"+e.getMessage());
		}
	}
	
	public boolean getEnableMedSms()
	{
		return m_b_enableMedSms;
	}
	
	public void setEnableMedSms(boolean enableMedSms)
	{
		try {

			m_b_enableMedSms = enableMedSms;
		} catch(Exception e) {
			SWLog.e("ContactSettings : setEnableMedSms : Exception->"+e.getMessage());
		}
	}
	
	public String getDoctorSpecialty()
	{
		return m_s_doctorSpecialty;
	}
	
	public void setDoctorSpecialty(String doctorSpecialty)
	{
		try {
			m_s_doctorSpecialty = doctorSpecialty;		
		} catch(Exception e) {
			SWLog.e("ContactSettings : setDoctorSpecialty : Exception->"+e.getMessage());
		}
	}
	
	public String getContactCountry()
	{
		return m_s_contactCountry;
	}
	
	public void setContactCountry(String country)
	{
		try {
			m_s_contactCountry = country;
		} catch(Exception e) {
			SWLog.e("ContactSettings : setContactCountry : Exception->"+e.getMessage());
		}
	}
	
	public String getContactCity()
	{
		return m_s_contactCity;
	}
	
	public void setContactCity(String city)
	{
		try {
			m_s_contactCity = city;
		} catch(Exception e) {
			SWLog.e("ContactSettings : setContactCity : Exception->"+e.getMessage());
		}
	}
	
	public String getContactAddress1()
	{
		return m_s_contactAddress1;
	}
	
	public void setContactAddress1(String contactAddress1)
	{
		try {
			m_s_contactAddress1 = contactAddress1;		
		} catch(Exception e) {
			SWLog.e("ContactSettings : setContactAddress1 : Exception->"+e.getMessage());
		}
	}
	
	public String getContactAddress2()
	{
		return m_s_contactAddress2;
	}
	
	public void setContactAddress2(String contactAddress2)
	{
		try {
			m_s_contactAddress2 = contactAddress2;		
		} catch(Exception e) {
			SWLog.e("ContactSettings : setContactAddress2 : Exception->"+e.getMessage());
		}
	}
	
	public String getContactZipCode()
	{
		return m_s_contactZipCode;
	}
	
	public void setContactZipCode(String contactZipCode)
	{
		try {
			m_s_contactZipCode = contactZipCode;		
		} catch (Exception e) {
			SWLog.e("ContactSettings : setContactZipCode : Exception->"+e.getMessage());
		}
	}
	
	/**
	 * Stages all twelve keys for this index and writes them in one commit, which blocks until
	 * written. A null contact type throws at its toString before commit, so nothing from this call
	 * is stored.
	 */
	public void saveSettings(int index) {

		try {
			SharedPreferences.Editor settingsEditor = Main.getEditor();
			
			settingsEditor.putString("SHARED_PREFERENCES_CONTACT_NAME_" + index, m_s_contactName);
			settingsEditor.putString("SHARED_PREFERENCES_CONTACT_TYPE_" + index, m_s_contactType.toString());
			settingsEditor.putString("SHARED_PREFERENCES_CONTACT_NUMBER_" + index, m_s_contactNumber);
			settingsEditor.putBoolean("SHARED_PREFERENCES_CONTACT_ENABLE_CALL_" + index, m_b_enableCall);
			
			settingsEditor.putBoolean("SHARED_PREFERENCES_CONTACT_ENABLE_SMS_" + index, m_b_enableSms);
			settingsEditor.putBoolean("SHARED_PREFERENCES_CONTACT_ENABLE_MED_SMS_" + index, m_b_enableMedSms);
			settingsEditor.putString("SHARED_PREFERENCES_CONTACT_DOCTOR_SPECIALTY_" + index, m_s_doctorSpecialty);
			settingsEditor.putString("SHARED_PREFERENCES_CONTACT_CITY_" + index, m_s_contactCity);
			
			settingsEditor.putString("SHARED_PREFERENCES_CONTACT_COUNTRY_" + index, m_s_contactCountry);
			settingsEditor.putString("SHARED_PREFERENCES_CONTACT_ADDRESS1_" + index, m_s_contactAddress1);
			settingsEditor.putString("SHARED_PREFERENCES_CONTACT_ADDRESS2_" + index, m_s_contactAddress2);
			settingsEditor.putString("SHARED_PREFERENCES_CONTACT_ZIP_CODE_" + index, m_s_contactZipCode);
			
			settingsEditor.commit();
		} catch(Exception e) {
			SWLog.e("ContactSettings : saveSettings : Exception->"+e.getMessage());
		}
	}
		
	/**
	 * Overwrites every field from storage. A key never saved yields the default passed beside it:
	 * NA for the name, the FAMILY label for the type, and empty strings for number, city and
	 * address parts. An exception partway leaves the earlier fields updated and the later ones
	 * unchanged.
	 */
	public void retreiveSettings(int index) {
		
		try {
			SharedPreferences settingsSharedPreferences = Main.getSharedPreferences();
			
			m_s_contactName = settingsSharedPreferences.getString(
					"SHARED_PREFERENCES_CONTACT_NAME_" + index, "NA");
			
			m_s_contactType = settingsSharedPreferences.getString(
					"SHARED_PREFERENCES_CONTACT_TYPE_" + index, Main.context.getString(ContactType.FAMILY.getName()));
			
			m_s_contactNumber = settingsSharedPreferences.getString(
					"SHARED_PREFERENCES_CONTACT_NUMBER_" + index, "");
			
			m_b_enableCall = settingsSharedPreferences.getBoolean("SHARED_PREFERENCES_CONTACT_ENABLE_CALL_"
					 + index, false);
			
			m_b_enableSms = settingsSharedPreferences.getBoolean("SHARED_PREFERENCES_CONTACT_ENABLE_SMS_"
					 + index, false);
			
			m_b_enableMedSms = settingsSharedPreferences.getBoolean("SHARED_PREFERENCES_CONTACT_ENABLE_MED_SMS_"
					 + index, false);
			
			// The View is created here only to reach the app's resources for the default specialty
			// and country.
			View view = new View(Main.context);
			// The default specialty is the first entry of doctors_array.
			String tempStr = view.getResources().getStringArray(R.array.doctors_array)[0];
			m_s_doctorSpecialty = settingsSharedPreferences.getString(
					"SHARED_PREFERENCES_CONTACT_DOCTOR_SPECIALTY_" + index, tempStr);
			
			m_s_contactAddress1 = settingsSharedPreferences.getString(
					"SHARED_PREFERENCES_CONTACT_ADDRESS1_" + index, "");
			
			m_s_contactAddress2 = settingsSharedPreferences.getString(
					"SHARED_PREFERENCES_CONTACT_ADDRESS2_" + index, "");
			
			m_s_contactCity = settingsSharedPreferences.getString(
					"SHARED_PREFERENCES_CONTACT_CITY_" + index, "");
			
			tempStr = view.getResources().getStringArray(R.array.countries_array)[USA_ID];
			m_s_contactCountry = settingsSharedPreferences.getString(
					"SHARED_PREFERENCES_CONTACT_COUNTRY_" + index, tempStr);
			
			m_s_contactZipCode = settingsSharedPreferences.getString(
					"SHARED_PREFERENCES_CONTACT_ZIP_CODE_" + index, "");
		} catch(Exception e) {
			SWLog.e("ContactSettings : retreiveSettings : Exception->"+e.getMessage());
		}
	}
	
	/**
	 * Writes the defaults for this index to storage and commits. The object's own fields stay as
	 * they were until retreiveSettings is called.
	 */
	public void factoryReset(int index) {
	
		try{
			SharedPreferences.Editor settingsEditor = Main.getEditor();
			
			settingsEditor.putString(
					"SHARED_PREFERENCES_CONTACT_NUMBER_" + index, "NA");
			// The reset name is empty, while retreiveSettings defaults a missing name to NA, so a
			// reset slot and a never-saved slot read back differently.
			settingsEditor.putString("SHARED_PREFERENCES_CONTACT_NAME_" + index,	"");
			settingsEditor.putString("SHARED_PREFERENCES_CONTACT_TYPE_" + index,
														Main.context.getString(ContactType.FAMILY.getName()));
			
			// This second put for the number key replaces the NA staged above in the same editor,
			// so the stored number is empty.
			settingsEditor.putString("SHARED_PREFERENCES_CONTACT_NUMBER_" + index, "");
			
			settingsEditor.putBoolean("SHARED_PREFERENCES_CONTACT_ENABLE_CALL_" + index, false);
			settingsEditor.putBoolean("SHARED_PREFERENCES_CONTACT_ENABLE_SMS_" + index, false);
			
			settingsEditor.putBoolean("SHARED_PREFERENCES_CONTACT_ENABLE_MED_SMS_" + index, false);
			
			View view = new View(Main.context);
			String tempStr = view.getResources().getStringArray(R.array.doctors_array)[0];
			settingsEditor.putString("SHARED_PREFERENCES_CONTACT_DOCTOR_SPECIALTY_" + index, tempStr);
			
			settingsEditor.putString("SHARED_PREFERENCES_CONTACT_ADDRESS1_" + index, "");
			settingsEditor.putString("SHARED_PREFERENCES_CONTACT_CITY_" + index, "");
			
			tempStr = view.getResources().getStringArray(R.array.countries_array)[USA_ID];
			// The default country is entry USA_ID of countries_array, the same default that
			// retreiveSettings uses.
			settingsEditor.putString("SHARED_PREFERENCES_CONTACT_COUNTRY_" + index, tempStr);
			settingsEditor.putString("SHARED_PREFERENCES_CONTACT_ADDRESS2_" + index, "");
			settingsEditor.putString("SHARED_PREFERENCES_CONTACT_ZIP_CODE_" + index, "");
			
			settingsEditor.commit();
		} catch(Exception e) {
			SWLog.e("ContactSettings : factoryReset : Exception->"+e.getMessage());
		}
		
	}
}
