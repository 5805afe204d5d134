/*
 * Shared base for report screens that filter by a date range. It keeps the range in reportFilter
 * and shows it in two text fields. Picking a date opens DataPickerDialog_ for a result, with the
 * other end of the range passed along. The result handlers then write the chosen date to the
 * filter and the text field and call the subclass's updateList.
 */
package kz.bravevan.agent.activity.reports;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.ParseException;
import java.util.Date;

import kz.bravevan.agent.R;
import kz.bravevan.agent.activity.BaseActivity;
import kz.bravevan.agent.adapters.ReportItemAdapter;
import kz.bravevan.agent.dialogs.DataPickerDialog_;
import kz.bravevan.agent.service.FormatterService;
import kz.bravevan.agent.utils.CrashesUtils;

public abstract class AbstractReportItemActivity extends BaseActivity {
    TextView toolbarTitle;

    TextView dateTextFrom;

    TextView dateTextTo;

    TextView emptyStatusText;

    FormatterService formatterService;

    TextView orderPeriodSum;

    TextView sellingPeriodSum;

    RecyclerView reportsListView;

    /**
     * Holds the current date range; initSortingCodes creates it only when none was provided.
     */
    ReportFilter reportFilter;

    /**
     * Request codes used when opening the picker for the start and the end of the range.
     */
    private static final int CHOOSE_START_DATE = 101;
    private static final int CHOOSE_END_DATE = 102;

    /**
     * Does nothing on cancel or when data is missing, so the previous start date, its text and the
     * list stay as they were.
     */
    void chooseStartDate(int result, Intent data) {
        if (result == Activity.RESULT_OK
                && data != null) {
            Date date =
                    (Date) data.getSerializableExtra("SELECT_DATE_DIALOG_RESULT");
            String dateString = formatterService.getDateFormat(date);
            dateTextFrom.setText(dateString);
            reportFilter.setDateStart(date);
            updateList();
        }
    }

    /**
     * The end bound is parsed back from the displayed text. An empty field or a parse failure,
     * which is logged, leaves endDate null, so the picker opens with no end bound set.
     */
    public void chooseStartDate() {
        String dateEnd = dateTextTo.getText().toString();
        Date endDate = null;
        if (!dateEnd.isEmpty()) {
            try {
                endDate = formatterService.getDateFormat(dateEnd);
            } catch (ParseException e) {
                CrashesUtils.logException(e);
            }
        }

        DataPickerDialog_.intent(this)
                .titleRes(R.string.period_of_realisation)
                .focusDate(reportFilter.getDateStart())
                .endDate(endDate)
                .startForResult(CHOOSE_START_DATE);
    }

    /**
     * Mirrors the start handler for the end of the range, updating dateTextTo and the filter's end
     * date before refreshing.
     */
    void chooseEndDate(int result, Intent data) {
        if (result == Activity.RESULT_OK
                && data != null) {
            Date date =
                    (Date) data.getSerializableExtra("SELECT_DATE_DIALOG_RESULT");
            String dateString = formatterService.getDateFormat(date);
            dateTextTo.setText(dateString);
            reportFilter.setDateEnd(date);
            updateList();
        }
    }

    /**
     * Same as chooseStartDate with the roles swapped: the displayed start date is passed as
     * startDate and the picker is focused on the filter's end date.
     */
    public void chooseEndDate() {
        String dateStart = dateTextFrom.getText().toString();
        Date startDate = null;
        if (!dateStart.isEmpty()) {
            try {
                startDate = formatterService.getDateFormat(dateStart);
            } catch (ParseException e) {
                CrashesUtils.logException(e);
            }
        }
        DataPickerDialog_.intent(this)
                .titleRes(R.string.period_of_realisation)
                .focusDate(reportFilter.getDateEnd())
                .startDate(startDate)
                .startForResult(CHOOSE_END_DATE);
    }

    public abstract void updateList();

    /**
     * Copies the filter's dates into the two text fields, so reportFilter must already be set.
     */
    protected void insertDates() {
        String fromString = formatterService.getDateFormat(reportFilter.getDateStart());
        dateTextFrom.setText(fromString);
        String toString = formatterService.getDateFormat(reportFilter.getDateEnd());
        dateTextTo.setText(toString);
    }

    /**
     * An existing filter, such as one passed in from outside, is kept and its dates are not
     * changed. Only a new filter gets defaults, taken from formatterService with 26 and -5, and
     * both text fields are filled in to match.
     */
    protected void initSortingCodes() {
        if (reportFilter == null) {
            reportFilter = new ReportFilter();
            Date dateFrom = formatterService.getCoupleDaysAgoDate(26);
            reportFilter.setDateStart(dateFrom);
            dateTextFrom.setText(formatterService.getDateFormat(dateFrom));

            Date dateTo = formatterService.getCoupleDaysAgoDate(-5);
            reportFilter.setDateEnd(dateTo);
            dateTextTo.setText(formatterService.getDateFormat(dateTo));
        }
    }

    /**
     * Shows the empty message when the adapter has no items and hides it otherwise.
     */
    protected void checkEmptyStatus(ReportItemAdapter adapter) {
        emptyStatusText
                .setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
