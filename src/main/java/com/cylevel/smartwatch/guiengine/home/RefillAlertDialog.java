/*
 * Shows a refill reminder for one medication as a dialog fragment and lets the user either close
 * it or go on to edit that medication. onCreateView reads the name, prescription number, expected
 * refill date and identifying values from the fragment arguments, fills three text lines and wires
 * both buttons to onClick. For the update button, onClick opens an edit fragment in the main
 * activity and hands it the stored position and index.
 */
package com.cylevel.smartwatch.guiengine.home;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cylevel.R;
import com.cylevel.smartwatch.guiengine.MainActivity;
import com.cylevel.smartwatch.guiengine.Screens;
import com.cylevel.smartwatch.guiengine.mymeds.MyMedsEditFragment;
import com.cylevel.smartwatch.guiengine.utils.FontUtils;
import com.cylevel.utilities.SWLog;

public class RefillAlertDialog extends DialogFragment implements View.OnClickListener{
	
	public static final int REFILL_ALERT_REQUEST = 31001;
	
	/**
	 * Defaults apply when the arguments lack the matching key. onClick forwards elementPosition
	 * and medIndex to the edit screen, and isOnMyMeds decides whether the meds screen is opened
	 * first.
	 */
	private long elementPosition = 0;
	private int medIndex = -1;
	private Boolean isOnMyMeds = false;
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The styles are set before super.onCreateDialog, because the base class builds the dialog
		// from them.
		setStyle(STYLE_NO_FRAME, R.style.ThemeLightDialog); 
	    setStyle(STYLE_NO_TITLE, 0);
	    Dialog dialog = super.onCreateDialog(savedInstanceState);
	    dialog.setCanceledOnTouchOutside(true);
	    return dialog;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.refill_alert_dialog, container, false);
		
		// Each value stays null when its key is absent from the arguments, and the text lines
		// below show it as empty.
		String medName = null;
		String prescriptionNumber = null;
		String expectedRefillDate = null;
		
		try {
			
			Bundle bundle = getArguments();
			if (bundle != null) {
				
				// Each key is read only when present, so a missing key keeps the field default:
				// isOnMyMeds false, medIndex -1, elementPosition 0.
				if(bundle.containsKey("on_my_meds")){
					isOnMyMeds = bundle.getBoolean("on_my_meds");
				}
				
				
				if(bundle.containsKey("EDIT_INDEX")){
					medIndex = bundle.getInt("EDIT_INDEX");
				}
				

				if (bundle.containsKey("element_position")) {
					elementPosition = bundle.getLong("element_position");					
				}
				
				if (bundle.containsKey("MED_NAME")) {
					medName = bundle.getString("MED_NAME");					
				}
				
				if (bundle.containsKey("PRESCRIPTION_NUMBER")) {
					prescriptionNumber = bundle.getString("PRESCRIPTION_NUMBER");					
				}
				
				if (bundle.containsKey("EXPECTED_REFILL_DATE")) {
					expectedRefillDate = bundle.getString("EXPECTED_REFILL_DATE");					
				}
				
			}
			
			
			TextView refillMedName = (TextView) view.findViewById(R.id.refill_dialog_med_name);
			// For a MED_NAME of Aspirin this reads Refill 'Aspirin'. and with no name it reads
			// Refill ''.
			refillMedName.setText("Refill '"+(medName != null ? medName : "") + "'.");
			
			TextView refillPrescriptionNumber = (TextView) view.findViewById(R.id.refill_dialog_prescription_number);
			refillPrescriptionNumber.setText("Prescription Number is "+(prescriptionNumber != null ? prescriptionNumber : "") + "." );
			
			TextView refillExpectedDate = (TextView) view.findViewById(R.id.refill_dialog_expected_date);
			refillExpectedDate.setText("Expected Refill Date is " + (expectedRefillDate != null ? expectedRefillDate : "")+ ".");
			
			TextView cancelButton = (TextView) view.findViewById(R.id.refill_dialog_cancel);
			
			TextView updateRefillDateButton = (TextView) view.findViewById(R.id.refill_dialog_update_last_fill_date);
			updateRefillDateButton.setOnClickListener(this);
			
			cancelButton.setOnClickListener(this);

			FontUtils.setRobotoFont(getActivity(), view);
			
		} catch (Exception e) {
			// A failure here is only logged, and the view is still returned, possibly with some
			// text or listeners unset.
			SWLog.e("RefillAlertDialog : onCreate : Exception->" + e.getMessage());
		}
		
		return view;
	}

	@Override
	public void onClick(View v) {
		
		try {
			switch(v.getId())
			{
				// Cancel only closes the dialog and opens nothing.
				case R.id.refill_dialog_cancel:
				
					try {
						if(getDialog() != null)
						{
							getDialog().dismiss();
						}
					} catch (Exception e) {
						SWLog.e("RefillAlertDialog : onClick : refill_dialog_cancel : Exception->"+e.getMessage());
					}
					
				break;
				
				case R.id.refill_dialog_update_last_fill_date:
					try {
						
						if(this.getDialog() != null)
						{
							this.getDialog().dismiss();
						}
						
						// If the host is another activity type, the cast throws; the exception is
						// caught and logged below, after the dialog has already closed.
						MainActivity mainActivity = ((MainActivity)getActivity());
						if(mainActivity != null)
						{
							// When the dialog was not shown from the meds screen, the app switches
							// to that screen before the edit fragment replaces the container
							// content.
							if(!isOnMyMeds)
							{
								mainActivity.changeScreen(Screens.MEDS, null);
							}
							
							// Carries the position and index read from this dialog's arguments,
							// plus is_edit set to true, to the edit fragment.
							Bundle arguments = new Bundle();
							arguments.putLong("element_position", elementPosition);
							arguments.putInt("EDIT_INDEX", medIndex);
							arguments.putBoolean("is_edit", true);
							
							MyMedsEditFragment myMedsAddFragment = new MyMedsEditFragment();
							myMedsAddFragment.setArguments(arguments);

							FragmentManager fragmentManager = this.getActivity().getSupportFragmentManager();
							FragmentTransaction ft = fragmentManager.beginTransaction();
							// Adding to the back stack lets Back undo the replace and return to
							// the previous fragment in fragmentContainer.
							ft.addToBackStack(null);
							ft.replace(R.id.fragmentContainer, myMedsAddFragment);
							ft.commit();
							
							this.dismiss();
						}
												
					} catch (Exception e) {
						SWLog.e("RefillAlertDialog : onClick : refill_dialog_update_last_fill_date : Exception->"+e.getMessage());
					}
					
				break;
			}
		
		} catch (Exception e) {
			SWLog.e("RefillAlertDialog : onClick : Exception->"+e.getMessage());
		}
		
	}
	
}
