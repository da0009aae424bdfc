/*
 * Lists the Meds screen menu entries, each pairing a label string resource with the ID of the
 * layout block it points to.
 */
package com.cylevel.smartwatch.guiengine.utils;

import com.cylevel.R;

/**
 * Represents left menu items for Meds fragment.
 *
 */
public enum MyMedsNavigation {
	/**
	 * -1 is used here in place of a block ID, so callers must not look it up as a view.
	 */
	DELETE(R.string.mymeds_navigation_delete, -1),
	/**
	 * DOCTOR and PHARMACY share one block ID and lead to the same section.
	 */
	DOCTOR(R.string.mymeds_navigation_doctor, R.id.mymeds_doctor_and_pharmacy_block),
	DOSE(R.string.mymeds_navigation_dose, R.id.mymeds_dose_reminders_block),
	STATUS(R.string.mymeds_navigation_status, R.id.mymeds_additional_block),
	NOTES(R.string.mymeds_navigation_notes, R.id.mymeds_comments_block),
	PHARMACY(R.string.mymeds_navigation_pharmacy, R.id.mymeds_doctor_and_pharmacy_block),
	REFFIL(R.string.mymeds_navigation_reffil, R.id.mymeds_refill_block);
	
	/**
	 * Private constructor. None public
	 */
	MyMedsNavigation(int _id, int _navId) {
		name = _id;
		id = _navId;
	}
	
	/**
	 * @return name ID
	 */
	public int getName() {
		return name;
	}
	
	/**
	 * @return Id
	 */
	public int getId() {
		return id;
	}
	
	private int name;
	private int id;
}
