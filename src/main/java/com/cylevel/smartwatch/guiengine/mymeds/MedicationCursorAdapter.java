package com.cylevel.smartwatch.guiengine.mymeds;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylevel.R;
import com.cylevel.utilities.SWLog;

/**
 * A Cursor adapter to display the list of the Medication.
 */
public class MedicationCursorAdapter extends CursorAdapter{
	
	//The cursor column indexes.
	private final static int ID_COL_NUMBER = 0;
	/**
	 * These are column positions, so the query projection must list id, name, type, status,
	 * is-new, schedule, instruction and remaining in exactly this order.
	 */
	private final static int MEDICATION_NAME = 1;
	private final static int MEDICATION_TYPE = 2;
	private final static int MEDICATION_STATUS = 3;
	private final static int IS_NEW = 4;
	private final static int SHELUDE_TYPE = 5;
	private final static int INSTRUCTION = 6;
	private final static int MEDICATION_REMAINING = 7;
	
	//The Status of each medication.
	private final static int DISABLED = -1;
	/**
	 * These values match the MEDICATION_STATUS column. Any other value skips the switch and keeps
	 * the arrow and colors the reused view already had.
	 */
	private final static int ON_HOLD = 0;
	private final static int ACTIVE = 1;
	
	public MedicationCursorAdapter(Context context, Cursor c, int flags) {
		super(context, c, flags);
	}
	
	/**
	 * Makes a new blank list item view. No data is set (or bound) to the views yet.
	 */
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(R.layout.mymeds_list_item, parent, false);
		return view;
	}

	/**
	 * Bind an existing view to the data pointed to by the cursor.
	 */
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// Views are reused, so every field, color and visibility is set on each bind; a skipped
		// one would show another row's data.
		try {
			Resources resources = context.getResources();
			//Find the medication type icon to be displayed on that medication.
			MedicationType medicationType = MedicationType.values()[cursor.getInt(MEDICATION_TYPE)];
			ImageView medicationIcon = (ImageView) view.findViewById(R.id.mymeds_item_icon);
			medicationIcon.setImageDrawable(resources.getDrawable(medicationType.getIcon()));
			
			//Set the medication name on the view.
			TextView name = (TextView) view.findViewById(R.id.mymeds_item_name);
			name.setText(cursor.getString(MEDICATION_NAME));
			
			//Set the medication shelude on the view.
			TextView shelude = (TextView) view.findViewById(R.id.mymeds_item_shelude);
			shelude.setText(cursor.getString(SHELUDE_TYPE));
			
			//Set the medication instructions on the view.
			TextView instruction = (TextView) view.findViewById(R.id.mymeds_item_instruction);
			// A null or empty value hides the line with GONE so the row closes up; remaining is
			// handled the same way.
			String mInstruction = cursor.getString(INSTRUCTION);
			//if there is a value for the instruction
			if (mInstruction != null &&
					!mInstruction.equals("")) {
				instruction.setText(mInstruction);
				instruction.setVisibility(View.VISIBLE);
			} else {
				instruction.setVisibility(View.GONE);
			}
			
			//Set the medication remaining on the view.
			TextView remaining = (TextView) view.findViewById(R.id.mymeds_item_remaining);
			String mRemaining = cursor.getString(MEDICATION_REMAINING);
			//if there is value for the remaining
			if (mRemaining != null &&
					!mRemaining.equals("")) {
				remaining.setText(mRemaining);
				remaining.setVisibility(View.VISIBLE);
			} else {
				remaining.setVisibility(View.GONE);
			}
			
			ImageView isNew = (ImageView) view.findViewById(R.id.mymeds_item_is_new);	
			// Only exactly 1 shows the badge; 0 or any other value hides it.
			if(cursor.getInt(IS_NEW)==1)
			{
				isNew.setVisibility(View.VISIBLE);
			}
			else
			{
				// INVISIBLE, unlike GONE above, keeps the badge's space in the layout.
				isNew.setVisibility(View.INVISIBLE);
			}
			
			
			ImageView arrow = (ImageView) view.findViewById(R.id.mymeds_item_arrow);
			//According to the state set the icon of the medication.
			switch(cursor.getInt(MEDICATION_STATUS)) {
			//Disabled medication
			case DISABLED:
				arrow.setImageDrawable(resources.getDrawable(R.drawable.light_gray_arrow));
				
				//Set Disabled color to the medication title.
				name.setTextColor(resources.getColor(R.color.mymeds_item_disabled));
				
				//Set Disabled color to the text notes of the medication.
				shelude.setTextColor(resources.getColor(R.color.mymeds_item_disabled));
				instruction.setTextColor(resources.getColor(R.color.mymeds_item_disabled));
				remaining.setTextColor(resources.getColor(R.color.mymeds_item_disabled));
				break;
			//On Hold state of the medication
			case ON_HOLD:
				arrow.setImageDrawable(resources.getDrawable(R.drawable.light_orange_right_arrow));
				
				//Set On Hold color to the medication title.
				name.setTextColor(resources.getColor(R.color.mymeds_item_on_hold));

				//Set On Hold color to the text notes of the medication.
				shelude.setTextColor(resources.getColor(R.color.mymeds_item_on_hold));
				instruction.setTextColor(resources.getColor(R.color.mymeds_item_on_hold));
				remaining.setTextColor(resources.getColor(R.color.mymeds_item_on_hold));
				break;
			//Active state of the medication.
			case ACTIVE:
				arrow.setImageDrawable(resources.getDrawable(R.drawable.orange_arrow));
				
				//Set Active color to the medication title.
				name.setTextColor(resources.getColor(R.color.mymeds_item_active_name));

				//Set Active color to the text notes of the medication.
				shelude.setTextColor(resources.getColor(R.color.mymeds_item_active_shelude));
				instruction.setTextColor(resources.getColor(R.color.mymeds_item_active_instruction));
				remaining.setTextColor(resources.getColor(R.color.mymeds_item_active_remaining));
				break;
			}
			
			//Set the id on the view.
			view.setTag(cursor.getInt(ID_COL_NUMBER));
		} catch(Exception e) {
			SWLog.e("MedicationCursorAdapter : bindView : Exception->"+e.getMessage());
		}
	}

}
