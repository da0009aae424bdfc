/*
 * Sets the inherited spinner dialog up with the country array, a country title and the result key
 * "country".
 */
package com.cylevel.smartwatch.guiengine.contact;

import com.cylevel.R;
import com.cylevel.smartwatch.guiengine.SpinnerDialog;

public class CountryDialog extends SpinnerDialog
{

	/**
	 * This is the request code for the country picker.
	 */
	public static final int	COUNTRY_REQUEST	= 3000;

	//**************************************************************************
	public CountryDialog()
	{
		super();
		this.arrayId = R.array.countries_array;
		this.titleStringId = R.string.contactSelectCountry;
		this.resultKeyName = "country";
	}
}
