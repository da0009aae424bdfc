/*
 * Sets the inherited spinner dialog up with the doctor array, a doctor title and the result key
 * "doctor".
 */
package com.cylevel.smartwatch.guiengine.contact;

import com.cylevel.R;
import com.cylevel.smartwatch.guiengine.SpinnerDialog;

public class DoctorDialog extends SpinnerDialog
{

	/**
	 * This is the request code for the doctor picker.
	 */
	public static final int DOCTOR_REQUEST = 2100;

	// **************************************************************************
	public DoctorDialog()
	{
		super();
		this.arrayId = R.array.doctors_array;
		this.titleStringId = R.string.contactSelectDoctor;
		this.resultKeyName = "doctor";
	}

}
