package com.cylevel.smartwatch.guiengine.mymeds;

import android.app.Activity;
import android.content.Intent;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylevel.R;
import com.cylevel.smartwatch.Main;
import com.cylevel.smartwatch.core.CyleVelSettings;
import com.cylevel.smartwatch.core.MyMedFrquencySettings;
import com.cylevel.smartwatch.core.MyMedSettings;
import com.cylevel.smartwatch.guiengine.events.CommentsCursorAdapter;
import com.cylevel.smartwatch.guiengine.utils.ActionBarHelper;
import com.cylevel.smartwatch.guiengine.utils.CommentsHelper;
import com.cylevel.smartwatch.guiengine.utils.FontUtils;
import com.cylevel.smartwatch.guiengine.utils.MyMedsNavigation;
import com.cylevel.utilities.SWLog;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Form for adding a med or editing one slot of the settings' med array. With is_edit and an
 * EDIT_INDEX of 0 or more it fills the form from that slot and saves back to it; otherwise it saves
 * to the next free slot. element_position, a MyMedsNavigation ordinal, scrolls to that block.
 * Values picked in the wheel dialogs are kept in a scratch MyMedSettings until save.
 */
public class MyMedsEditFragment extends Fragment implements View.OnClickListener {

    private static final int QUANTITY_REQUEST = 49201;
    private static final int TAKE_REQUEST = 49202;
    private static final int REFILLS_PERMITTED_REQUEST = 49203;
    private static final int REFILL_ALERT_REQUEST = 49204;
    private static final int FREQUENCY_REQUEST = 49205;
    private static final int INTERVAL_REQUEST = 49206;
    private static final int SCHEDULE_FROM_REQUEST = 49207;
    private static final int START_DATE_REQUEST = 49208;
    private static final int END_DATE_REQUEST = 49209;
    private static final int LAST_FILL_DATE_REQUEST = 49210;
    private static final int DOCTOR_REQUEST = 24914;
    private static final int PHARMACY_REQUEST = 90414;
    /**
     * Dose time slot i (0 to 9) uses TIME_REQUEST + i.
     */
    private static final int TIME_REQUEST = 49220;

    /**
     * Indexed by Calendar.SUNDAY - 1 to Calendar.SATURDAY - 1, with WeekTimeDialog's labels.
     */
    private static final String[] DAYS = { "Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat" };

    private static final int[] CLICKABLE = { R.id.mymeds_edit_form, R.id.mymeds_edit_quantity,
            R.id.mymeds_edit_doctor, R.id.mymeds_edit_pharmacy, R.id.mymeds_edit_type, R.id.mymeds_edit_take,
            R.id.mymeds_edit_frequency, R.id.mymeds_edit_schedule_from, R.id.mymeds_edit_interval,
            R.id.mymeds_edit_start_date, R.id.mymeds_edit_end_date, R.id.mymeds_edit_status,
            R.id.mymeds_edit_last_fill_date, R.id.mymeds_edit_refills_permitted, R.id.mymeds_edit_refill_days,
            R.id.mymeds_edit_add_comment, R.id.mymeds_edit_save };

    private View layout;
    private LinearLayout timesHolder;
    private LinearLayout commentsHolder;
    private CommentsHelper commentsHelper;
    private CommentsCursorAdapter commentsAdapter;

    private final MyMedSettings med = new MyMedSettings();
    private MyMedSettings storedMed = null;
    private boolean isEdit;
    private int editMedIndex = -1;

    /**
     * The schedule-from hour and minute cannot tell 00:00 from unset, so this says whether they
     * were loaded with an INTERVAL med or picked since the last type change.
     */
    private boolean scheduleFromSet;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Bundle args = getArguments();
            if (args != null) {
                editMedIndex = args.getInt("EDIT_INDEX", -1);
            }
            isEdit = args != null && args.getBoolean("is_edit") && editMedIndex >= 0;
            if (isEdit) {
                storedMed = Main.getCyleVelSettings().getMyMedSettings()[editMedIndex];
            }
            if (storedMed != null) {
                copy(storedMed, med);
                scheduleFromSet = med.getDoseReminderType() == ReminderIntervalType.INTERVAL;
            }
        } catch (Exception e) {
            SWLog.e("MyMedsEditFragment : onCreate : Exception->" + e.getMessage());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ActionBarHelper.updateActionBar(R.drawable.contacts_icon, R.string.mymeds_action_bar_title, false,
                ((ActionBarActivity) getActivity()).getSupportActionBar());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layout = inflater.inflate(R.layout.mymeds_edit, container, false);
        try {
            Main.setCurrentFragmentManager(getFragmentManager());
            for (int id : CLICKABLE) {
                layout.findViewById(id).setOnClickListener(this);
            }
            timesHolder = (LinearLayout) layout.findViewById(R.id.mymeds_edit_times);
            commentsHolder = (LinearLayout) layout.findViewById(R.id.mymeds_edit_comments_holder);
            commentsHelper = new CommentsHelper();
            commentsHelper.setCommentsHolder(commentsHolder);
            commentsAdapter = new CommentsCursorAdapter(getActivity(), null, 0, commentsHelper);

            // Typed fields and switches are filled once here; when the view comes back from the
            // back stack, their saved view state then replaces these values.
            ((TextView) layout.findViewById(R.id.mymeds_edit_name)).setText(med.getMedName());
            ((TextView) layout.findViewById(R.id.mymeds_edit_instructions)).setText(med.getDosingInstructions());
            ((TextView) layout.findViewById(R.id.mymeds_edit_prescription_number)).setText(med.getPrescriptionNumber());
            ((CompoundButton) layout.findViewById(R.id.mymeds_edit_never_end)).setChecked(med.getNeverEnd());
            ((CompoundButton) layout.findViewById(R.id.mymeds_edit_refill_enabled)).setChecked(med.isRefillAlertEnabled());

            if (storedMed != null) {
                MatrixCursor comments = new MatrixCursor(new String[] { "_id", "date", "text" });
                for (MyMedSettings.Comments comment : storedMed.commentsList) {
                    comments.addRow(new Object[] { comments.getCount(), comment.getDate(), comment.getText() });
                }
                fillCommentsData(comments);
            }
            showValues();

            // DELETE (0) is the only navigation item without a block.
            Bundle args = getArguments();
            if (args != null && args.getLong("element_position") > 0) {
                final View block = layout.findViewById(MyMedsNavigation.values()[(int) args.getLong("element_position")].getId());
                layout.post(new Runnable() {
                    @Override
                    public void run() {
                        layout.scrollTo(0, block.getTop());
                    }
                });
            }

            FontUtils.setRobotoFont(getActivity(), layout);
        } catch (Exception e) {
            SWLog.e("MyMedsEditFragment : onCreateView : Exception->" + e.getMessage());
        }
        return layout;
    }

    @Override
    public void onClick(View v) {
        try {
            MedicationType form = med.getMedForm();
            MyMedFrquencySettings[] times = med.getFrequencySettings();
            switch (v.getId()) {
                case R.id.mymeds_edit_form:
                    showWheel(OneWheelArrayDialog.FORM_REQUEST, MedicationType.values(), form);
                    break;
                case R.id.mymeds_edit_type:
                    showWheel(OneWheelArrayDialog.TYPE_REQUEST, ReminderIntervalType.values(), med.getDoseReminderType());
                    break;
                case R.id.mymeds_edit_status:
                    // STATUS_ALL is a list filter, not a status a med can have.
                    showWheel(OneWheelArrayDialog.STATUS_REQUEST, Arrays.copyOf(StatusType.values(), 3), med.getMedStatus());
                    break;
                case R.id.mymeds_edit_quantity:
                case R.id.mymeds_edit_take:
                    // Both ranges come from the form, so it must be chosen first.
                    if (form == null) {
                        showDialog(new MedErrorDialog(), MedErrorDialog.MYMED_FILL_MEDFORM, null);
                    } else if (v.getId() == R.id.mymeds_edit_quantity) {
                        showNumber(QUANTITY_REQUEST, form.getQuantityMin(), form.getQuantityMax(), form.getQuantityStep(), med.getMedQuantity(), true);
                    } else {
                        showNumber(TAKE_REQUEST, form.getTakeMin(), form.getTakeMax(), form.getTakeStep(), med.getDoseReminderTake(), false);
                    }
                    break;
                case R.id.mymeds_edit_refills_permitted:
                    showNumber(REFILLS_PERMITTED_REQUEST, 1, 12, 1, med.getRefillsPermitted(), true);
                    break;
                case R.id.mymeds_edit_refill_days:
                    showNumber(REFILL_ALERT_REQUEST, 1, 10, 1, med.getRefillAlert(), true);
                    break;
                case R.id.mymeds_edit_frequency:
                    Bundle frequency = new Bundle();
                    frequency.putInt("number", times == null ? 0 : Math.max(0, times.length - 1));
                    frequency.putInt("period", med.getFrequencyPeriod() == null ? 0 : med.getFrequencyPeriod().ordinal());
                    showDialog(new FrequencyDialog(), FREQUENCY_REQUEST, frequency);
                    break;
                case R.id.mymeds_edit_interval:
                    showDialog(new IntervalDialog(), INTERVAL_REQUEST, times == null || times.length == 0 ? null
                            : timeArgs(times[0].getHour(), times[0].getMinute(), 0, 0));
                    break;
                case R.id.mymeds_edit_schedule_from:
                    int hour = med.getIntervalScheduleTimeHour();
                    showDialog(new TimeDialog(), SCHEDULE_FROM_REQUEST, scheduleFromSet
                            ? timeArgs(hour % 12 == 0 ? 12 : hour % 12, med.getIntervalScheduleTimeMinute(), hour / 12, 0) : null);
                    break;
                case R.id.mymeds_edit_start_date:
                    showDialog(new DateDialog(), START_DATE_REQUEST, dateArgs(med.getStartDate()));
                    break;
                case R.id.mymeds_edit_end_date:
                    showDialog(new DateDialog(), END_DATE_REQUEST, dateArgs(med.getEndDate()));
                    break;
                case R.id.mymeds_edit_last_fill_date:
                    showDialog(new DateDialog(), LAST_FILL_DATE_REQUEST, dateArgs(med.getLastFillDate()));
                    break;
                case R.id.mymeds_edit_doctor:
                    showDialog(new ContactDialog(), DOCTOR_REQUEST, null);
                    break;
                case R.id.mymeds_edit_pharmacy:
                    showDialog(new ContactDialog(), PHARMACY_REQUEST, null);
                    break;
                case R.id.mymeds_edit_add_comment:
                    MatrixCursor comment = new MatrixCursor(new String[] { "_id", "date", "text" });
                    comment.addRow(new Object[] { commentsHolder.getChildCount(), "", "" });
                    fillCommentsData(comment);
                    View row = commentsHolder.getChildAt(commentsHolder.getChildCount() - 1);
                    row.findViewById(R.id.new_comment_text_submitted).setVisibility(View.GONE);
                    row.findViewById(R.id.new_comment_edit_holder).setVisibility(View.VISIBLE);
                    break;
                case R.id.mymeds_edit_save:
                    save();
                    break;
                default:
                    // A dose time row: its position in the holder is its slot.
                    if (v.getParent() == timesHolder) {
                        int slot = timesHolder.indexOfChild(v);
                        MyMedFrquencySettings time = times[slot];
                        Bundle args = time == null ? null : timeArgs(time.getHour(), time.getMinute(), time.getAmPm(), time.getDayOfWeek());
                        showDialog(med.getFrequencyPeriod() == FrequencyPeriod.WEEKLY ? new WeekTimeDialog() : new TimeDialog(),
                                TIME_REQUEST + slot, args);
                    }
                    break;
            }
        } catch (Exception e) {
            SWLog.e("MyMedsEditFragment : onClick : Exception->" + e.getMessage());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        try {
            switch (requestCode) {
                case OneWheelArrayDialog.FORM_REQUEST:
                    med.setMedForm(MedicationType.values()[data.getIntExtra("form_type", 0)]);
                    break;
                case OneWheelArrayDialog.TYPE_REQUEST:
                    ReminderIntervalType type = ReminderIntervalType.values()[data.getIntExtra("reminder_type", 0)];
                    // Schedule times and the interval share the frequency settings, so a new type
                    // starts them over.
                    if (type != med.getDoseReminderType()) {
                        med.setFrequencySettings(null);
                        scheduleFromSet = false;
                    }
                    med.setDoseReminderType(type);
                    break;
                case OneWheelArrayDialog.STATUS_REQUEST:
                    for (StatusType status : StatusType.values()) {
                        if (getString(status.getStatus()).equals(data.getStringExtra("one_wheel_selected_value"))) {
                            med.setMedStatus(status);
                        }
                    }
                    break;
                case QUANTITY_REQUEST:
                    med.setMedQuantity(data.getIntExtra("count", 0));
                    break;
                case TAKE_REQUEST:
                    med.setDoseReminderTake((float) data.getDoubleExtra("count", 0));
                    break;
                case REFILLS_PERMITTED_REQUEST:
                    med.setRefillsPermitted(data.getIntExtra("count", 0));
                    break;
                case REFILL_ALERT_REQUEST:
                    med.setRefillAlert(data.getIntExtra("count", 0));
                    break;
                case FREQUENCY_REQUEST:
                    FrequencyPeriod period = data.getBooleanExtra("isDaily", true) ? FrequencyPeriod.DAILY : FrequencyPeriod.WEEKLY;
                    MyMedFrquencySettings[] oldTimes = med.getFrequencySettings();
                    MyMedFrquencySettings[] times = new MyMedFrquencySettings[data.getIntExtra("frequency_value", 1)];
                    // Times already picked are kept while the period stays the same.
                    if (oldTimes != null && period == med.getFrequencyPeriod()) {
                        System.arraycopy(oldTimes, 0, times, 0, Math.min(times.length, oldTimes.length));
                    }
                    med.setFrequencyPeriod(period);
                    med.setFrequencySettings(times);
                    break;
                case INTERVAL_REQUEST:
                    MyMedFrquencySettings interval = new MyMedFrquencySettings();
                    interval.setHour(data.getIntExtra("hour", 0));
                    interval.setMinute(data.getIntExtra("minute", 0));
                    med.setFrequencySettings(new MyMedFrquencySettings[] { interval });
                    break;
                case SCHEDULE_FROM_REQUEST:
                    // Stored as HOUR_OF_DAY: 12 AM is 0 and 3 PM is 15.
                    med.setIntervalScheduleTimeHour(data.getIntExtra("hour", 12) % 12 + ("PM".equals(data.getStringExtra("time")) ? 12 : 0));
                    med.setIntervalScheduleTimeMinute(data.getIntExtra("minute", 0));
                    scheduleFromSet = true;
                    break;
                case START_DATE_REQUEST:
                    med.setStartDate(calendar(data));
                    break;
                case END_DATE_REQUEST:
                    // The end date covers its whole day, as a loaded one does.
                    Calendar endDate = calendar(data);
                    endDate.add(Calendar.MILLISECOND, 24 * 60 * 60 * 1000 - 1);
                    med.setEndDate(endDate);
                    break;
                case LAST_FILL_DATE_REQUEST:
                    med.setLastFillDate(calendar(data));
                    break;
                case DOCTOR_REQUEST:
                    med.setPrescribingDoctor(data.getStringExtra("contact_name"));
                    break;
                case PHARMACY_REQUEST:
                    med.setPharmacy(data.getStringExtra("contact_name"));
                    break;
                default:
                    if (requestCode >= TIME_REQUEST && requestCode < TIME_REQUEST + 10) {
                        // The slot gets a new object, so a loaded med is not changed before save.
                        // "day" comes only from WeekTimeDialog; without it the day stays 0.
                        MyMedFrquencySettings time = new MyMedFrquencySettings();
                        time.setHour(data.getIntExtra("hour", 12));
                        time.setMinute(data.getIntExtra("minute", 0));
                        time.setAmPm("PM".equals(data.getStringExtra("time")) ? 1 : 0);
                        time.setDayOfWeek(Arrays.asList(DAYS).indexOf(data.getStringExtra("day")) + 1);
                        med.getFrequencySettings()[requestCode - TIME_REQUEST] = time;
                    }
                    break;
            }
            showValues();
        } catch (Exception e) {
            SWLog.e("MyMedsEditFragment : onActivityResult : Exception->" + e.getMessage());
        }
    }

    /**
     * Shows the picked values of the scratch med on their buttons. An unset value leaves the
     * button empty, so its hint shows.
     */
    private void showValues() {
        ReminderIntervalType type = med.getDoseReminderType();
        MyMedFrquencySettings[] times = med.getFrequencySettings();
        boolean hasTimes = times != null && times.length > 0;
        int hour = med.getIntervalScheduleTimeHour();
        setValue(R.id.mymeds_edit_form, med.getMedForm());
        setValue(R.id.mymeds_edit_quantity, med.getMedQuantity() == 0 ? null : med.getMedQuantity());
        setValue(R.id.mymeds_edit_type, type);
        setValue(R.id.mymeds_edit_take, med.getDoseReminderTake() == 0 ? null : med.getDoseReminderTake());
        setValue(R.id.mymeds_edit_frequency, type == ReminderIntervalType.SHEDULE && hasTimes
                ? times.length + " " + getString(med.getFrequencyPeriod().getFrequency()) : null);
        setValue(R.id.mymeds_edit_interval, type == ReminderIntervalType.INTERVAL && hasTimes
                ? String.format(Locale.US, "%d:%02d", times[0].getHour(), times[0].getMinute()) : null);
        setValue(R.id.mymeds_edit_schedule_from, scheduleFromSet
                ? clock(hour % 12 == 0 ? 12 : hour % 12, med.getIntervalScheduleTimeMinute(), hour / 12) : null);
        setValue(R.id.mymeds_edit_start_date, dateText(med.getStartDate()));
        setValue(R.id.mymeds_edit_end_date, dateText(med.getEndDate()));
        setValue(R.id.mymeds_edit_status, med.getMedStatus());
        setValue(R.id.mymeds_edit_last_fill_date, dateText(med.getLastFillDate()));
        setValue(R.id.mymeds_edit_refills_permitted, med.getRefillsPermitted() == 0 ? null : med.getRefillsPermitted());
        setValue(R.id.mymeds_edit_refill_days, med.getRefillAlert() == 0 ? null : med.getRefillAlert());
        setValue(R.id.mymeds_edit_doctor, med.getPrescribingDoctor());
        setValue(R.id.mymeds_edit_pharmacy, med.getPharmacy());
        layout.findViewById(R.id.mymeds_edit_schedule_part).setVisibility(type == ReminderIntervalType.SHEDULE ? View.VISIBLE : View.GONE);
        layout.findViewById(R.id.mymeds_edit_interval_part).setVisibility(type == ReminderIntervalType.INTERVAL ? View.VISIBLE : View.GONE);

        // One button per dose time, in slot order.
        timesHolder.removeAllViews();
        for (int i = 0; type == ReminderIntervalType.SHEDULE && times != null && i < times.length; i++) {
            Button row = new Button(getActivity());
            row.setHint(R.string.med_edit_dose_time);
            if (times[i] != null) {
                row.setText((med.getFrequencyPeriod() == FrequencyPeriod.WEEKLY ? DAYS[times[i].getDayOfWeek() - 1] + " " : "")
                        + clock(times[i].getHour(), times[i].getMinute(), times[i].getAmPm()));
            }
            row.setOnClickListener(this);
            timesHolder.addView(row);
        }
    }

    /**
     * Checks the fields in form order and returns the MedErrorDialog code of the first one
     * missing or wrong, or 0 when all pass. Refill fields count only while the refill alert is on.
     */
    private int validate() {
        ReminderIntervalType type = med.getDoseReminderType();
        MyMedFrquencySettings[] times = med.getFrequencySettings();
        boolean hasTimes = times != null && times.length > 0;
        if (blank(med.getMedName())) return MedErrorDialog.MYMED_FILL_MEDNAME;
        if (med.getMedForm() == null) return MedErrorDialog.MYMED_FILL_MEDFORM;
        if (med.getMedQuantity() == 0) return MedErrorDialog.MYMED_FILL_QUANTITY;
        if (type == null) return MedErrorDialog.MYMED_FILL_TYPE;
        if (med.getDoseReminderTake() == 0) return MedErrorDialog.MYMED_FILL_TAKE;
        if (type == ReminderIntervalType.SHEDULE && !hasTimes) return MedErrorDialog.MYMED_FILL_FREQUENCY;
        if (type == ReminderIntervalType.SHEDULE && Arrays.asList(times).contains(null)) return MedErrorDialog.MYMED_FILL_FREQUENCY_TIME;
        if (type == ReminderIntervalType.INTERVAL && !scheduleFromSet) return MedErrorDialog.MYMED_FILL_SCHEDULE_FROM;
        if (type == ReminderIntervalType.INTERVAL && (!hasTimes || times[0].getHour() + times[0].getMinute() == 0)) return MedErrorDialog.MYMED_INVALID_INTERVAL_REQUEST;
        if (med.getStartDate() == null) return MedErrorDialog.MYMED_FILL_START_DATE;
        if (!med.getNeverEnd() && med.getEndDate() == null) return MedErrorDialog.MYMED_FILL_END_DATE;
        if (!med.getNeverEnd() && med.getEndDate().before(med.getStartDate())) return MedErrorDialog.MYMED_END_DATE_LESS_THAN_START_DATE_REQUEST;
        if (med.getMedStatus() == null) return MedErrorDialog.MYMED_FILL_STATUS;
        if (med.isRefillAlertEnabled()) {
            if (blank(med.getPrescriptionNumber())) return MedErrorDialog.MYMED_FILL_PRESCRIPTION_NUMBER;
            if (med.getLastFillDate() == null) return MedErrorDialog.MYMED_FILL_LAST_FILL_DATE;
            if (med.getRefillsPermitted() == 0) return MedErrorDialog.MYMED_FILL_REFILLS_PERMITTED;
            if (med.getRefillAlert() == 0) return MedErrorDialog.MYMED_FILL_DAYS_TO_ALERT_REFILL;
            if (med.getLastFillDate().after(Calendar.getInstance())) return MedErrorDialog.MYMED_FILL_LAST_FILL_DATE_GREATER_THAN_TODAY;
        }
        for (int i = 0; i < commentsHolder.getChildCount(); i++) {
            View row = commentsHolder.getChildAt(i);
            boolean editing = row.findViewById(R.id.new_comment_edit_holder).getVisibility() == View.VISIBLE;
            if (blank(textOf(row, editing ? R.id.new_comment_text : R.id.new_comment_text_submitted))) return MedErrorDialog.MYMED_FILL_COMMENTS;
            if (editing) return MedErrorDialog.MYMED_FILL_COMMENTS_PRESS_OK_CANCEL;
        }
        return 0;
    }

    /**
     * Validates, then writes the form into its slot of the settings' med array (the array
     * MyMedManager also holds), saves the settings and the settings file, reschedules the
     * reminders and closes. A failed check shows its MedErrorDialog and saves nothing.
     */
    private void save() {
        med.setMedName(textOf(layout, R.id.mymeds_edit_name));
        med.setDosingInstructions(textOf(layout, R.id.mymeds_edit_instructions));
        med.setPrescriptionNumber(textOf(layout, R.id.mymeds_edit_prescription_number));
        med.setNeverEnd(((CompoundButton) layout.findViewById(R.id.mymeds_edit_never_end)).isChecked());
        med.setRefillAlertEnabled(((CompoundButton) layout.findViewById(R.id.mymeds_edit_refill_enabled)).isChecked());
        int error = validate();
        if (error != 0) {
            showDialog(new MedErrorDialog(), error, null);
            return;
        }

        CyleVelSettings cyleVelSettings = Main.getCyleVelSettings();
        int index = isEdit ? editMedIndex : cyleVelSettings.getEnteredMyMedCount();
        // When the array is already full, nothing is written, and the screen still closes.
        if (index < Main.MAX_MY_MEDS) {
            MyMedSettings[] myMedSettings = cyleVelSettings.getMyMedSettings();
            if (myMedSettings[index] == null) {
                myMedSettings[index] = new MyMedSettings();
            }
            MyMedSettings target = myMedSettings[index];
            // A new last fill date on a med that had one counts as a refill done.
            if (target.getLastFillDate() != null && med.getLastFillDate() != null
                    && target.getLastFillDate().compareTo(med.getLastFillDate()) != 0) {
                target.setNoOfRefillsDone(target.getNoOfRefillsDone() + 1);
            }
            copy(med, target);
            target.commentsList.clear();
            for (int i = 0; i < commentsHolder.getChildCount(); i++) {
                MyMedSettings.Comments comment = target.new Comments();
                comment.setDate(textOf(commentsHolder.getChildAt(i), R.id.new_comment_time));
                comment.setText(textOf(commentsHolder.getChildAt(i), R.id.new_comment_text_submitted));
                target.commentsList.add(comment);
            }

            if (!isEdit) {
                cyleVelSettings.setEnteredMyMedCount(index + 1);
            }
            cyleVelSettings.saveSettings();
            Main.saveSettingsFromMemoryTOFile();
            new Thread(new MyMedsEditSaveTask(this, index)).start();
        }
        getActivity().onBackPressed();
    }

    /**
     * Copies every field this form edits. The frequency array is copied, so slots set in the form
     * do not reach a stored med before save.
     */
    private static void copy(MyMedSettings from, MyMedSettings to) {
        to.setMedName(from.getMedName());
        to.setMedForm(from.getMedForm());
        to.setMedQuantity(from.getMedQuantity());
        to.setDosingInstructions(from.getDosingInstructions());
        to.setDoseReminderType(from.getDoseReminderType());
        to.setDoseReminderTake(from.getDoseReminderTake());
        to.setFrequencyPeriod(from.getFrequencyPeriod());
        to.setFrequencySettings(from.getFrequencySettings() == null ? null : from.getFrequencySettings().clone());
        to.setIntervalScheduleTimeHour(from.getIntervalScheduleTimeHour());
        to.setIntervalScheduleTimeMinute(from.getIntervalScheduleTimeMinute());
        to.setStartDate(from.getStartDate());
        to.setEndDate(from.getEndDate());
        to.setNeverEnd(from.getNeverEnd());
        to.setMedStatus(from.getMedStatus());
        to.setRefillAlertEnabled(from.isRefillAlertEnabled());
        to.setPrescriptionNumber(from.getPrescriptionNumber());
        to.setLastFillDate(from.getLastFillDate());
        to.setRefillsPermitted(from.getRefillsPermitted());
        to.setRefillAlert(from.getRefillAlert());
        to.setPrescribingDoctor(from.getPrescribingDoctor());
        to.setPharmacy(from.getPharmacy());
    }

    /**
     * Appends one comment_new row per cursor row to the comments holder, as EventFragment does,
     * then renumbers the rows' tags for CommentsHelper.
     */
    private void fillCommentsData(MatrixCursor data) {
        data.moveToFirst();
        while (!data.isAfterLast()) {
            View view = commentsAdapter.newView(getActivity(), data, commentsHolder);
            commentsAdapter.bindView(view, getActivity(), data);
            commentsHolder.addView(view);
            data.moveToNext();
        }
        data.close();
        commentsHelper.updateTags();
    }

    /**
     * One dialog per request code at a time, as the sibling screens guard it.
     */
    private void showDialog(DialogFragment dialog, int requestCode, Bundle args) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        if (getFragmentManager().findFragmentByTag("mymeds_edit_" + requestCode) == null) {
            dialog.setArguments(args);
            dialog.setTargetFragment(this, requestCode);
            dialog.show(ft, "mymeds_edit_" + requestCode);
        }
    }

    /**
     * The labels are listed in ordinal order, so the returned position is the ordinal.
     */
    private void showWheel(int requestCode, Enum<?>[] values, Enum<?> current) {
        String[] labels = new String[values.length];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = getString(label(values[i]));
        }
        OneWheelArrayDialog dialog = new OneWheelArrayDialog();
        dialog.setValues(labels);
        Bundle args = new Bundle();
        args.putInt("current_position", current == null ? 0 : current.ordinal());
        showDialog(dialog, requestCode, args);
    }

    /**
     * The wheel starts on the current value's position in NumberDialog's list; rounding also
     * fits its shifted first step of 5.
     */
    private void showNumber(int requestCode, double min, double max, double step, double current, boolean isInt) {
        NumberDialog dialog = new NumberDialog();
        if (isInt) {
            dialog.setIntItems((int) min, (int) max, (int) step);
        } else {
            dialog.setDoubleItems(min, max, step);
        }
        Bundle args = new Bundle();
        args.putInt("current_position", current < min ? 0 : (int) Math.round((current - min) / step));
        showDialog(dialog, requestCode, args);
    }

    private static Bundle timeArgs(int hour, int minute, int amPm, int dayOfWeek) {
        Bundle args = new Bundle();
        args.putInt("HOUR", hour);
        args.putInt("MINUTE", minute);
        args.putInt("AM_PM", amPm);
        args.putInt("DAY_OF_WEEK", dayOfWeek);
        return args;
    }

    private static Bundle dateArgs(Calendar date) {
        if (date == null) {
            return null;
        }
        Bundle args = new Bundle();
        args.putInt("month", date.get(Calendar.MONTH) + 1);
        args.putInt("day", date.get(Calendar.DATE));
        args.putInt("year", date.get(Calendar.YEAR));
        return args;
    }

    private static Calendar calendar(Intent data) {
        return new GregorianCalendar(data.getIntExtra("year", 0), data.getIntExtra("month", 1) - 1, data.getIntExtra("day", 1));
    }

    private static String dateText(Calendar date) {
        return date == null ? null : new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(date.getTime());
    }

    private static String clock(int hour, int minute, int amPm) {
        return String.format(Locale.US, "%d:%02d %s", hour, minute, amPm == 0 ? "AM" : "PM");
    }

    private static int label(Enum<?> value) {
        if (value instanceof MedicationType) return ((MedicationType) value).getType();
        if (value instanceof ReminderIntervalType) return ((ReminderIntervalType) value).getType();
        return ((StatusType) value).getStatus();
    }

    /**
     * Enum values show their label; null leaves the button empty.
     */
    private void setValue(int id, Object value) {
        if (value instanceof Enum) {
            value = getString(label((Enum<?>) value));
        }
        ((TextView) layout.findViewById(id)).setText(value == null ? null : value.toString());
    }

    private static String textOf(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Blank means empty after removing spaces, as in ContacEditFragment.
     */
    private static boolean blank(String text) {
        return text == null || text.replace(" ", "").equals("");
    }
}
