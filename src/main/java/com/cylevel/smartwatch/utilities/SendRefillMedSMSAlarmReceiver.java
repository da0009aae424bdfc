/*
 * Turns refill-reminder alarm broadcasts into refill events, alert dialogs and the next scheduled
 * reminder, handling them one at a time on a background thread. onReceive filters the broadcast
 * and builds a DelayObject from its extras. It puts that object on a static DelayQueue unless a
 * reminder with the same name is already waiting, and starts a sender thread when none is running.
 * The sender thread drains the queue one second apart: for each item it builds an event with
 * generateRefillMedEvent, records the send time, shows the dialog and reschedules. A partial wake
 * lock taken in onReceive is kept until the sender finishes or clearQueue runs. The lock, queue,
 * thread reference and counter are static, shared by every receiver instance, and most updates to
 * them happen while holding the class monitor.
 */
package com.cylevel.smartwatch.utilities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;

import com.cylevel.core.SmartWatch;
import com.cylevel.smartwatch.Main;
import com.cylevel.smartwatch.core.FiveDigitCodeStore;
import com.cylevel.smartwatch.core.MyMedManager;
import com.cylevel.smartwatch.core.MyMedSettings;
import com.cylevel.smartwatch.core.SWDatabase;
import com.cylevel.smartwatch.core.SmartWatchEvent;
import com.cylevel.smartwatch.guiengine.home.RefillAlertDialog;
import com.cylevel.utilities.SWLog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.DelayQueue;
import java.util.concurrent.Delayed;
import java.util.concurrent.TimeUnit;

public class SendRefillMedSMSAlarmReceiver extends BroadcastReceiver
{

    /**
     * Counts reminders added since the current sender thread started. It is reset to zero when a
     * sender thread is created, when it finishes, and in clearQueue, and it is incremented outside
     * the class lock.
     */
    private static int elementInQueue = 0 ;
    /**
     * Static so it outlives each broadcast, since the system creates a new receiver instance for
     * every one. DelayObject delays are never positive, so take() hands items out at once, oldest
     * startTime first.
     */
    private static BlockingQueue<DelayObject> queue = new DelayQueue<DelayObject>();
    /**
     * The running sender thread, or null when none runs. onReceive starts one only when this is
     * null, and a finishing thread clears it only if it is still the one recorded here.
     */
    private static Thread mSenderThread;
    // Allocate power manager
    private static PowerManager m_u_powerManager = null;
    // Wake lock held until the queued refill reminders have been processed
    private static PowerManager.WakeLock m_u_wakeLock = null;

    public void onReceive(Context context, Intent intent)
    {
        try
        {
            // A broadcast without extras throws here and is handled by the outer catch.
            SWLog.a("SendRefillMedSMSAlarmReceiver : inside onReceive : Reminder->" + intent.getExtras().getString("MED_NAME") + ", EXTRA_ALARM_COUNT->" + intent.getExtras().getInt(Intent.EXTRA_ALARM_COUNT));

            String action = intent.getAction();
            if (action != null && action.matches("com.cylevel.smartwatch.Main.SendRefillMedSMS"))
            {
                // Bundle.getInt returns 0 when the extra is missing, so only an alarm delivered
                // with a count of exactly 1 goes on. A batch of missed alarms (count 2 or more),
                // or an intent without the count, is dropped before any wake lock is taken.
                if (intent.getExtras().getInt(Intent.EXTRA_ALARM_COUNT) != 1)
                {
                    SWLog.i("SendRefillMedSMSAlarmReceiver : onReceive : EXTRA_ALARM_COUNT->" + intent.getExtras().getInt(Intent.EXTRA_ALARM_COUNT) + "Hence Ignoring the received alarm for " + intent.getExtras().getString("MED_NAME"));
                    return;
                }

                Bundle intentBundle = intent.getExtras();

                Long lExpectedRefillDate = null;
                if (intentBundle.containsKey("MED_SCHEDULED_DATE"))
                    lExpectedRefillDate = intentBundle.getLong("MED_SCHEDULED_DATE");
                Date expectedRefillDate = new Date(lExpectedRefillDate.longValue());
                Calendar cMedExpectedRefillDate = Calendar.getInstance();
                cMedExpectedRefillDate.setTime(expectedRefillDate);

                int medIndex = intentBundle.getInt("MED_INDEX");
                final String medicineName;
                String tmpName = intentBundle.getString("MED_NAME");

                // The upper-cased name is what the duplicate check and the dialog use. A missing
                // name becomes MEDICINE, so two nameless reminders count as duplicates of each
                // other.
                if (tmpName != null)
                    medicineName = tmpName.toUpperCase();
                else
                    medicineName = "MEDICINE";

                String prescriptionInfo = "";

                // Stays empty when the key is absent.
                if (intentBundle.containsKey("MED_PRESCRIPTION_NUMBER"))
                    prescriptionInfo = intentBundle.getString("MED_PRESCRIPTION_NUMBER");

                // iterate over the entire queue, to check if the item to be inserted has been already inserted.
                boolean addMedRemNameInQueue = true;
                try
                {
                    // The scan runs before the class lock is taken, so it sees the queue as it is
                    // at that moment. An item the sender thread has already taken is no longer in
                    // the queue and does not block a new one with the same name.
                    if (!queue.isEmpty())
                    {
                        for (DelayObject element : queue)
                        {
                            // A name already waiting is not queued twice.
                            if (element.medRemName != null && medicineName != null && medicineName.equalsIgnoreCase(element.medRemName))
                            {
                                addMedRemNameInQueue = false;
                                break;
                            }
                        }
                    }
                }
                catch (Exception exp)
                {
                    SWLog.e("SendRefillMedSMSAlarmReceiver : onReceive : Exception while iterating queue for medRemName->" + exp.getMessage());
                }

                // Putting the item and checking mSenderThread under the same lock the sender uses
                // for its end-of-run check means an item put here is either found by the running
                // sender or makes this call start a new one.
                synchronized (SendRefillMedSMSAlarmReceiver.class)
                {
                    // Allocate power manager
                    if (m_u_powerManager == null)
                        m_u_powerManager = (PowerManager) Main.context.getSystemService(Context.POWER_SERVICE);
                    // Allocate a cpu lock
                    if (m_u_wakeLock == null)
                    {
                        SWLog.a("SendRefillMedSMSAlarmReceiver : onReceive : now acquire wakeLock");
                        m_u_wakeLock = m_u_powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "SmartWatchUpcomingRem");
                        m_u_wakeLock.acquire();
                    }
                    else
                    {
                        SWLog.a("SendRefillMedSMSAlarmReceiver : onReceive : wakeLock already acquired. m_u_wakeLock.isHeld()->" + m_u_wakeLock.isHeld());
                    }

                    if (addMedRemNameInQueue)
                    {
                        SWLog.a("SendRefillMedSMSAlarmReceiver : onReceive : Add in queue-> " + medicineName);
                        DelayObject object = new DelayObject(medicineName, medIndex, expectedRefillDate, prescriptionInfo);
                        queue.put(object);
                    }

                    // Resetting the counter here starts a fresh count for the new thread.
                    if (mSenderThread == null)
                    {
                        elementInQueue = 0;
                        createSenderThread();
                    }
                }

                if (addMedRemNameInQueue)
                {
                    // increment the count of elements in the queue
                    elementInQueue++;
                }
                else
                {
                    // if the element was present in the queue and the queue was empty, it means it is already in progress at a separate thread.
                    // Hence, now release wake lock.
                    // if the element was present in the queue and queue is not yet empty, hence no need to release wake lock.
                    if (queue == null || queue.isEmpty())
                        releaseWakeLock();
                }
            }
            else
            {
                SWLog.i("SendRefillMedSMSAlarmReceiver : onReceive : action->" + action + ". Hence return.");
                return;
            }
        }
        catch (Exception exp)
        {
            SWLog.e("SendRefillMedSMSAlarmReceiver : onReceive : Exception->" + exp.getMessage());
            // The lock is released only when the queue is empty, so a sender still working keeps
            // it. releaseWakeLock also copes with a lock that was never taken.
            if (queue == null || queue.isEmpty())
                releaseWakeLock();
        }
    }

    /**
     * The loop ends when the queue is empty, not when interrupted. Cleanup then releases the wake
     * lock, zeroes the counter and clears mSenderThread. An exception inside the loop runs the
     * same cleanup.
     */
    private void createSenderThread()
    {
        mSenderThread = new Thread()
        {
            public void run()
            {
                try
                {
                    // take() never waits for a delay here, because every DelayObject is already
                    // due. If clearQueue empties the queue between this check and take(), take()
                    // blocks until the interrupt from clearQueue ends it through the outer catch.
                    while (!queue.isEmpty())
                    {
                        DelayObject object = queue.take();
                        if (object != null)
                        {
                            // generate REFILL_MED_EVENT
                            SmartWatchEvent smartWatchEvent = generateRefillMedEvent(object.medRemName, object.expectedRefillDate, object.prescriptionNumber);
                            // hand the event over to TextAndGpsManager
                            TextAndGpsManager.getInstance().eventReceived(smartWatchEvent);


                            Exception exp = null;
                            // SAVE REFILL REMINDER SMS SENT TIME
                            try
                            {

                                // Indexes the settings array with the alarm's MED_INDEX. An index
                                // out of range or missing settings throws, the error is logged
                                // below, and the dialog and rescheduling still run.
                                MyMedSettings medSet[] = Main.getCyleVelSettings().getMyMedSettings();
                                medSet[object.medIndex].setMedRefillSMSSentDate(Calendar.getInstance());
                                Main.getCyleVelSettings().saveSettings();
                            }
                            catch (Exception e)
                            {
                                exp = e;
                            }

                            if (exp != null)
                            {
                                SWLog.e("SendRefillMedSMSAlarmReceiver : createSenderThread : Save Refill SMS Sent time : Exception->" + exp.getMessage());
                            }

                            // SHOW REFILL ALERT DIALOG
                            try
                            {
                                // Any failure in building or showing the dialog is logged and does
                                // not stop rescheduling.
                                RefillAlertDialog refillAlertDialog = new RefillAlertDialog();

                                Bundle bundle = new Bundle();
                                // This value is required for calling appropriate function from within the RefillAlertDialog.
                                bundle.putLong("element_position", 6L);
                                bundle.putInt("EDIT_INDEX", object.medIndex);
                                bundle.putString("MED_NAME", object.medRemName);
                                bundle.putString("PRESCRIPTION_NUMBER", object.prescriptionNumber);

                                // Gives weekday, day of month and short month, with no year or
                                // time, in the default locale.
                                SimpleDateFormat sdf = new SimpleDateFormat("EEE, d MMM");
                                String strExpectedRefillDate = sdf.format(object.expectedRefillDate);

                                bundle.putString("EXPECTED_REFILL_DATE", strExpectedRefillDate);
                                bundle.putBoolean("on_my_meds", false);

                                refillAlertDialog.setArguments(bundle);
                                refillAlertDialog.show(Main.getCurrentFragmentManager(), "refill_alert_dialog");
                            }
                            catch (Exception e)
                            {
                                SWLog.e("SendRefillMedSMSAlarmReceiver : createSenderThread : REFILL : Exception->" + e.getMessage());
                            }

                            // SCHEDULE NEXT REFILL REMINDER
                            new Thread(new Runnable() {
                                @Override
                                public void run()
                                {
                                    // set next reminder date time
                                    try
                                    {
                                        MyMedManager medManager = MyMedManager.getInstance();
                                        if (medManager != null)
                                        {
                                            medManager.setRefillReminderAtIndex(object.medIndex);
                                        }
                                    }
                                    catch (Exception exp)
                                    {
                                        SWLog.e("SendRefillMedSMSAlarmReceiver : createSenderThread : inner Thread : Exception->" + exp.getMessage());
                                    }
                                }
                            }).start();
                        }

                        // now setting thread sleep so as the next set of medication for refill is not played at the same instance.
                        try
                        {
                            Thread.sleep(1000);
                        }
                        catch (InterruptedException exc)
                        {
                            SWLog.e("SendRefillMedSMSAlarmReceiver : createSenderThread : Thread.sleep : Exception->" + exc.getMessage());
                        }
                    }
                    SWLog.a("SendRefillMedSMSAlarmReceiver : createSenderThread : now RETURN from thread.");
                    // Runs after the last item, so the wake lock spans every item queued while
                    // this thread was alive. An item queued after the loop ended is handed to a
                    // new sender thread.
                    synchronized (SendRefillMedSMSAlarmReceiver.class)
                    {
                        // A thread that clearQueue has detached, or that has been replaced, finds
                        // a different value here and leaves the shared state alone.
                        if (mSenderThread == this)
                        {
                            if (!queue.isEmpty())
                            {
                                // createSenderThread replaces mSenderThread before this thread
                                // returns, so the new thread passes its own check when it ends,
                                // and the wake lock stays held across the handover.
                                createSenderThread();
                                return;
                            }
                            releaseWakeLock();
                            elementInQueue = 0;
                            mSenderThread = null;
                        }
                    }
                    return;
                }
                catch (Exception exp)
                {
                    SWLog.e("SendRefillMedSMSAlarmReceiver : createSenderThread : Exception->" + exp.getMessage());
                    synchronized (SendRefillMedSMSAlarmReceiver.class)
                    {
                        if (mSenderThread == this)
                        {
                            releaseWakeLock();
                            elementInQueue = 0;
                            mSenderThread = null;
                        }
                    }
                }
            }
        };

        mSenderThread.start();
    }

    /**
     * Builds a RefillMedEvent stamped with the current time and the watch settings' sensitivity
     * and duration. It adds the connected watch's address, name and version when a watch is known.
     * Recording fields are zeroed and location fields hold fixed values. Returns null if any step
     * other than the user-id lookup throws.
     */
    private SmartWatchEvent generateRefillMedEvent(String medName, Date medExpectedRefillDate, String medPrescriptionNumber)
    {
        try
        {
            // With no controller or no current watch, the address, model and firmware stay null.
            SmartWatch currentSW = Main.getBTController() != null ? Main.getBTController().getCurrentSmartWatch() : null;
            Main.SmartWatchEventType swEventType = Main.SmartWatchEventType.RefillMedEvent;
            Date eventTime = new Date();
            int currentSensitivity = Main.getCyleVelSettings().getWatchNAlertSettings().getSensitivity();
            int currentDuration = Main.getCyleVelSettings().getWatchNAlertSettings().getDurationForAlerts();
            long medIntakeDelay = 0;
            // The millisecond time is reduced modulo Integer.MAX_VALUE, so it fits in a
            // non-negative int. Only times about 24.8 days apart give the same value.
            int eventID = (int) (eventTime.getTime() % Integer.MAX_VALUE);
            if (eventID < 0) eventID *= -1;
            int recordingSensitivity = 0;
            int recordingDuration = 0;
            int eventCount = 0;
            int recordingCount = 0;
            String recordingFileName = " ";

            String smartWatchAddress = null;
            String smartWatchModel = null;
            String smartWatchFirmwareVersion = null;
            if (currentSW != null)
            {
                smartWatchAddress = currentSW.getSmartWatchAddress();
                smartWatchModel = currentSW.getSmartWatchName();
                smartWatchFirmwareVersion = currentSW.getVersion();
            }

            double latitude = -1;
            double longitude = -1;
            float accuracy = 0;
            String address = null;

            SWDatabase.SyncStatus syncStatus = SWDatabase.SyncStatus.NONE;

            String userId = null;
            // A failure to read the medical id is logged and leaves userId null without stopping
            // the event.
            try
            {
                userId = Main.getCyleVelSettings().getWatchNAlertSettings().getMedicalId();
            }
            catch (Exception exp)
            {
                SWLog.e("SendRefillMedSMSAlarmReceiver : generateRefillMedEvent : Exception while getting user id->" + exp.getMessage());
            }

            // Looked up by the watch address, which is null when no watch is connected.
            // Concatenating with the empty string turns the result into text.
            String altSwSerialNumber = "" + FiveDigitCodeStore.retreive5digitCode(smartWatchAddress);

            // Arguments are positional and must follow the SmartWatchEvent constructor's order.
            // The medicine name, expected refill date and prescription number are the only values
            // taken from the reminder.
            SmartWatchEvent smartWatchEvent = new SmartWatchEvent(swEventType, eventTime, currentSensitivity, currentDuration, eventID, recordingSensitivity, recordingDuration, eventCount, recordingCount, recordingFileName, smartWatchAddress, smartWatchModel, smartWatchFirmwareVersion, latitude, longitude, accuracy, address, syncStatus, medName, "", medIntakeDelay, null, null, medExpectedRefillDate, medPrescriptionNumber, userId, altSwSerialNumber);
            return smartWatchEvent;
        }
        catch (Exception exp)
        {
            SWLog.e("SendRefillMedSMSAlarmReceiver : generateRefillMedEvent : Exception->" + exp.getMessage());
        }
        return null;
    }

    /**
     * Static and not synchronized itself. onReceive calls it without the class lock, while the
     * sender thread and clearQueue call it holding the lock. The power manager reference is always
     * dropped, so the next alarm fetches it again.
     */
    public static void releaseWakeLock()
    {
        SWLog.i("SendRefillMedSMSAlarmReceiver : releaseWakeLock : m_u_wakeLock->" + m_u_wakeLock);
        if (m_u_wakeLock != null)
        {
            try
            {
                // Releasing a lock that is not held throws, so the held check comes first. Either
                // way the reference is dropped, so the next onReceive creates and acquires a new
                // lock.
                if (m_u_wakeLock.isHeld())
                {
                    SWLog.a("SendRefillMedSMSAlarmReceiver : releaseWakeLock : release WakeLock.");
                    m_u_wakeLock.release();
                }
                else
                {
                    SWLog.a("SendRefillMedSMSAlarmReceiver : releaseWakeLock : m_u_wakeLock.isHeld()->" + m_u_wakeLock.isHeld());
                }
                // If release throws, this assignment is skipped and the old reference stays. The
                // next onReceive then only logs that reference instead of acquiring a new lock.
                m_u_wakeLock = null;
            }
            catch (Exception exp)
            {
                SWLog.e("SendRefillMedSMSAlarmReceiver : releaseWakeLock : Exception->" + exp.getMessage());
            }
        }
        m_u_powerManager = null;
    }

    /**
     * Queue item holding one reminder's data. Its delay is measured from creation and is never
     * positive, so it is available as soon as it is queued.
     */
    static class DelayObject implements Delayed
    {
        private String medRemName = null;
        private int medIndex = -1;
        private Date expectedRefillDate = null;
        private String prescriptionNumber = null;
        // time from where the delay starts
        private long startTime = 0;

        public DelayObject(String medRemName, int medIndex, Date expectedRefillDate, String prescriptionNumber)
        {
            this.medRemName = medRemName;
            this.medIndex = medIndex;
            this.startTime = System.currentTimeMillis();
            this.expectedRefillDate = expectedRefillDate;
            this.prescriptionNumber = prescriptionNumber;
        }

        @Override
        public long getDelay(TimeUnit unit)
        {
            // Returns startTime minus now: zero at creation and more negative as time passes. For
            // example, an item created 1500 ms ago reports -1500 ms, which the queue treats as
            // already expired.
            long diff = startTime - System.currentTimeMillis();
            return unit.convert(diff, TimeUnit.MILLISECONDS);
        }

        @Override
        public int compareTo(Delayed o)
        {
            try
            {
                // Orders by creation time, so the queue hands out the oldest reminder first, and
                // two items created in the same millisecond compare equal. A non-DelayObject
                // argument throws ClassCastException, which is logged and yields 0.
                if (this.startTime < ((DelayObject) o).startTime)
                {
                    return -1;
                }
                if (this.startTime > ((DelayObject) o).startTime)
                {
                    return 1;
                }
            }
            catch (Exception exp)
            {
                SWLog.e("SendRefillMedSMSAlarmReceiver : DelayObject : compareTo : Exception->" + exp.getMessage());
            }
            return 0;

        }

        public String toString()
        {
            // Returns the medicine name as stored, which onReceive has upper-cased.
            return this.medRemName;
        }

    }

    /**
     * Drops pending reminders, releases the wake lock and interrupts the sender thread. The next alarm
     * starts everything fresh.
     */
    public static void clearQueue()
    {
        try
        {
            if (queue != null)
            {
                queue.clear();
                elementInQueue = 0;
            }

            synchronized (SendRefillMedSMSAlarmReceiver.class)
            {
                releaseWakeLock();
                // The interrupt wakes a sender blocked in take() or cuts its one-second sleep
                // short. Setting the reference to null afterwards makes that thread skip its
                // end-of-run cleanup and lets the next onReceive start a new sender.
                if (mSenderThread != null)
                    mSenderThread.interrupt();

                mSenderThread = null;
            }
        }
        catch (Exception exc)
        {
            SWLog.e("SendRefillMedSMSAlarmReceiver : clearQueue : Exception->" + exc.getMessage());
        }
    }

}
