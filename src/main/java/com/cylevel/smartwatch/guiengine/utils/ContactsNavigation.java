package com.cylevel.smartwatch.guiengine.utils;

import com.cylevel.R;

/**
 * Represents left menu items for Contacts fragment.
 *
 */
public enum ContactsNavigation {
	DELETE(R.string.contacts_navigation_delete),
	UPDATE(R.string.contacts_navigation_update);
	
	/**
	 * Stores a string resource ID for the menu label, returned by getName.
	 */
	ContactsNavigation(int _id) {
		name = _id;
	}
	
	/**
	 * @return name ID
	 */
	public int getName() {
		return name;
	}
	
	private int name;
}
