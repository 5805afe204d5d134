/*
 * Activity shown as a bottom sheet that lets the user pick a date and returns it in the result
 * intent under SELECT_DATE_DIALOG_RESULT. Above API 22 it shows a CalendarView bounded by
 * startDate and endDate, and tapping a day returns at once. Otherwise it shows a DatePicker with
 * the same bounds and a weekday label, and the date comes back only through the select button. The
 * close and cancel buttons finish without setting a result. focusDate picks the initially shown
 * day and a nonzero titleRes replaces the title.
 */
package kz.bravevan.agent.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CalendarView;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import kz.bravevan.agent.R;
import kz.bravevan.agent.service.FormatterService;
import kz.bravevan.agent.utils.CrashesUtils;
import kz.bravevan.agent.utils.Formats;

@EActivity(R.layout.date_picker_dialog)
public class DataPickerDialog
        extends AbstractBottomSheetDialog
        implements CalendarView.OnDateChangeListener, DatePicker.OnDateChangedListener {

    public static final String SELECT_DATE_DIALOG_RESULT = "SELECT_DATE_DIALOG_RESULT";
    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one: SUNDAY is 1 and maps to index 0, and SATURDAY is
     * 7 and maps to index 6, so the array must start at Sunday.
     */
    public static final int[] DAYS_OF_WEEK = {R.string.dialog_select_sunday,
            R.string.dialog_select_monday,
            R.string.dialog_select_tuesday,
            R.string.dialog_select_wednesday,
            R.string.dialog_select_thursday,
            R.string.dialog_select_friday,
            R.string.dialog_select_saturday};

    @ViewById(R.id.calendar_view)
    CalendarView calendarView;

    @ViewById(R.id.dialog_date_picker)
    DatePicker mDatePicker;

    @ViewById(R.id.calendar_view_block)
    LinearLayout calendarViewBlock;

    @ViewById(R.id.date_picker_block)
    LinearLayout datePickerBlock;

    @ViewById(R.id.dialog_title)
    TextView mTitleView;

    @ViewById(R.id.dialog_day_of_week)
    TextView mDayOfWeekView;

    @Extra
    Date startDate;

    @Extra
    Date endDate;

    @Extra
    Date focusDate;

    /**
     * 0 means no title was passed and the layout's own title text stays.
     */
    @Extra
    int titleRes;

    @Bean
    FormatterService formatterService;

    /**
     * Used only on the CalendarView path; the DatePicker path reads the picker directly in
     * getDate.
     */
    private Date selectedDate;
    /**
     * 0 means no bound came from the extras, and no calendar limit is applied.
     */
    private long blockDate = 0L;

    @AfterViews
    public void afterViews() {
        setAttrOfDialogToBottom(getWindow());
        if (titleRes != 0) {
            mTitleView.setText(titleRes);
        }
        // API 22 itself falls into the DatePicker branch.
        if (Build.VERSION.SDK_INT > 22) {
            setCalendarView();
        } else {
            setDatePicker();
        }
    }

    private void setCalendarView() {
        calendarViewBlock.setVisibility(View.VISIBLE);
        datePickerBlock.setVisibility(View.GONE);
        if (focusDate != null) {
            calendarView.setDate(focusDate.getTime());
        }
        // Initial value so that pressing select without tapping a day returns the date the
        // calendar shows.
        selectedDate = new Date(calendarView.getDate());
        calendarView.setOnDateChangeListener(this);
        blockDate();
    }

    private void setDatePicker() {
        datePickerBlock.setVisibility(View.VISIBLE);
        calendarViewBlock.setVisibility(View.GONE);
        if (focusDate != null) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(focusDate);
            // init is the only place this activity registers as the date listener. Without
            // focusDate, the picker keeps its own current date.
            mDatePicker.init(
                    cal.get(Calendar.YEAR),
                    cal.get(Calendar.MONTH),
                    cal.get(Calendar.DAY_OF_MONTH),
                    this
            );
        } else {
            mDatePicker.init(mDatePicker.getYear(), mDatePicker.getMonth(),
                    mDatePicker.getDayOfMonth(), this);
        }
        // Fills the weekday label for the starting date before any change event arrives.
        updateDayOfWeek();
        // Each given bound is applied here, as blockDate() does for the calendar.
        if (startDate != null) {
            mDatePicker.setMinDate(startDate.getTime());
        }
        if (endDate != null) {
            mDatePicker.setMaxDate(endDate.getTime());
        }
    }

    // Limits the calendar up to the end date, or else from the start date
    private void blockDate() {
        if (startDate != null || endDate != null) {
            // endDate wins for blockDate: with both set, startDate is applied as the minimum below.
            long time = (endDate != null ? endDate : startDate).getTime();
            // A date at epoch zero counts as absent: blockDate stays 0 and no bound is set.
            if (time != 0) {
                this.blockDate = time;
            }
            if (blockDate != 0) {
                if (endDate != null) {
                    calendarView.setMaxDate(blockDate);
                    if (startDate != null && startDate.getTime() != 0) {
                        calendarView.setMinDate(startDate.getTime());
                    }
                } else {
                    calendarView.setMinDate(blockDate);
                }
                // Read back after the bounds are set so that selectedDate matches what the
                // calendar now shows.
                selectedDate = new Date(calendarView.getDate());
            }
        }
    }

    @Click(R.id.close)
    public void goBack() {
        // Plain back navigation sets no result, so the caller sees the activity as cancelled.
        super.onBackPressed();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
        // CalendarView months are zero-based; month 0 and day 5 therefore produce the string
        // "5.1." followed by the year.
        month++;
        try {
            // The string has to match formatterService's date pattern; on ParseException the error
            // is logged, selectedDate keeps its earlier value and the dialog stays open.
            selectedDate = formatterService.getDateFormat(dayOfMonth + "." + month + "." + year);
            // The launching intent is reused as the result, so the caller also gets its original
            // extras back.
            Intent data = getIntent();
            data.putExtra(SELECT_DATE_DIALOG_RESULT, selectedDate);
            setResult(Activity.RESULT_OK, data);
            finish();
        } catch (ParseException e) {
            CrashesUtils.logException(e);
        }
    }

    @Click(R.id.dialog_select)
    public void select(View view) {
        Intent data = getIntent();
        // Reads the visible block's date and clears the time part before returning.
        data.putExtra(SELECT_DATE_DIALOG_RESULT, getDate());
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    @Click(R.id.dialog_cancel)
    public void cancel(View view) {
        finish();
    }

    private Date getDate() {
        // Above API 22 the tracked selectedDate is used, and otherwise the picker's current values
        // are read at this moment.
        return Formats.clearDate(Build.VERSION.SDK_INT > 22
                ? selectedDate : getCalendar(mDatePicker).getTime());
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // Only the label is refreshed; the chosen date itself is read from the picker when select
        // is pressed.
        updateDayOfWeek();
    }

    private void updateDayOfWeek() {
        // The label follows the picker's current date, including after its minimum or maximum has
        // moved it.
        mDayOfWeekView.setText(DAYS_OF_WEEK[getCalendar(mDatePicker).get(Calendar.DAY_OF_WEEK) - 1]);
    }
}
