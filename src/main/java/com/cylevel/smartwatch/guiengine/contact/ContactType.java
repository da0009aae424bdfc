/*
 * Lists the contact categories, each holding resource ids for its label, row colour and icon. ALL
 * serves as a filter entry and has no icon (0). Other classes store a type by its ordinal and read
 * it back with values()[n], so the order of the constants is part of the saved data.
 */
package com.cylevel.smartwatch.guiengine.contact;

import com.cylevel.R;
import com.cylevel.utilities.SWLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public enum ContactType
{
	/**
	 * Do not reorder or insert constants. A stored ordinal such as 2 means DOCTOR only while this
	 * order holds.
	 */
	ALL(R.string.contacts_FilterAll, R.color.allType, 0), 
	FAMILY(R.string.contacts_FilterFamily, R.color.familyType, R.drawable.family), 
	DOCTOR(R.string.contacts_FilterDoctor, R.color.doctorType, R.drawable.doctor), 
	PHARMACY(R.string.contacts_FilterPharmacy, R.color.pharmacyType, R.drawable.pharmacy),
	FRIEND(R.string.contacts_FilterFriend, R.color.friendType,R.drawable.friend), 
	CARE_GIVER(R.string.contacts_FilterCare, R.color.careGiverType, R.drawable.care_giver);

	//*********************************************************************************
	private int	name;
	/**
	 * name, color and icon hold Android resource ids, not the resolved string, colour or image.
	 */
	private int	color;
	private int	icon;

	//*********************************************************************************
	private ContactType(final int nameId, final int color, final int iconId)
	{		
		this.name = nameId;
		this.color = color;
		this.icon = iconId;
	}
	
	//*********************************************************************************
	public int getName()
	{
		return this.name;
	}

	//*********************************************************************************
	public int getColor()
	{
		return this.color;
	}

	//*********************************************************************************
	public int getIcon()
	{
		return this.icon;
	}

	/**
	 * Returns a new, modifiable list of all six types in declaration order, ALL included. Changing
	 * it does not affect values().
	 */
	public static List<ContactType> getContactTypeArray()
	{

		List<ContactType> types = new ArrayList<ContactType>(Arrays.asList(ContactType.values()));
		return types;
	}
	/**
	 * Skips only ALL, giving the five types FAMILY, DOCTOR, PHARMACY, FRIEND and CARE_GIVER. A
	 * list position here is one less than the type's ordinal.
	 */
	public static List<ContactType> getListWithOutAll()
	{
		List<ContactType> list = new ArrayList<ContactType>();
		try
		{
			ContactType[] types = ContactType.values();
			for(int i=0;i<types.length;i++)
			{
				if(types[i] != ContactType.ALL)
				{
					list.add(types[i]);	
				}
				
			}
		}
		catch(Exception e)
		{
			SWLog.e("ContactType : getListWithOutAll : Exception->"+e.getMessage());
		}
		return list;
	}

}
