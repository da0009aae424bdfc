/*
 * Reschedules both the medication reminder and its refill reminder for one entry index when run.
 */
package com.cylevel.smartwatch.guiengine.mymeds;

import com.cylevel.smartwatch.core.MyMedManager;
import com.cylevel.utilities.SWLog;

class MyMedsEditSaveTask implements Runnable{
	
	final MyMedsEditFragment editFragment;
	private final int medRemIndex;
	
	MyMedsEditSaveTask(final MyMedsEditFragment editFragment,final int i_medRemIndex) {
		this.editFragment=editFragment;
		medRemIndex=i_medRemIndex;
	}
	
	@Override
	public void run() {
		try{
			// Reschedule the med and refill reminders for the edited entry.
			MyMedManager myMedManager=MyMedManager.getInstance();
			if(myMedManager!=null){
				// The medication reminder is reset before the refill reminder is set; an exception
				// in the first step skips the second and is only logged.
				myMedManager.setMedReminderAtIndex(medRemIndex, MyMedManager.RESET);
				myMedManager.setRefillReminderAtIndex(medRemIndex);
			}
			else{
				SWLog.e("MyMedsEditFragment : mymeds_edit_save : myMedManager is null. Could not set Med Reminder.");
			}
		}
		catch (Exception e) {
			SWLog.e("MyMedsEditFragment : mymeds_edit_save : Thread : Exception->"+e.getMessage());
		}
	}
}
