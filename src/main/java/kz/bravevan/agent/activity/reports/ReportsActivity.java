/*
 * Hosts a two-tab report screen, with tabs titled by the nomenclature and contragents strings,
 * plus period and sorting controls that feed one shared ReportFilter. afterViews creates the
 * filter, loads saved sort codes and default dates into it, builds the pager around it and shows
 * totals from ClientDAO. Each accepted date or sorting result updates the filter and calls
 * updateList. updateList rebuilds the pager adapter, returns to the open tab and refreshes the
 * totals. TabLayout and ViewPager2 are kept in step by listeners on both.
 */
package kz.bravevan.agent.activity.reports;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;

import java.text.ParseException;
import java.util.Date;

import kz.bravevan.agent.R;
import kz.bravevan.agent.activity.BaseActivity;
import kz.bravevan.agent.adapters.ReportsFragmentsAdapter;
import kz.bravevan.agent.db.dao.ClientDAO;
import kz.bravevan.agent.dialogs.ChooseSortingDialog_;
import kz.bravevan.agent.dialogs.DataPickerDialog_;
import kz.bravevan.agent.service.FormatterService;
import kz.bravevan.agent.utils.CrashesUtils;

public class ReportsActivity extends BaseActivity implements TabLayout.OnTabSelectedListener {

    /**
     * Request codes passed to startForResult for the start-date picker, the end-date picker and
     * the sort dialog.
     */
    private static final int CHOOSE_START_DATE = 102;
    private static final int CHOOSE_END_DATE = 103;
    private static final int SORT_LIST = 104;

    private ReportFilter reportFilter;
    private ReportsFragmentsAdapter reportsFragmentsAdapter;
    /**
     * Index of the tab to restore after updateList replaces the adapter. It is re-read from
     * viewPager before each dialog and inside updateList.
     */
    private int currentTabItem = 1;

    TabLayout tabLayout;

    ViewPager2 viewPager;

    TextView dateTextFrom;

    TextView dateTextTo;

    TextView orderPeriodSum;

    TextView sellingPeriodSum;

    FormatterService formatterService;

    ClientDAO mClientDAO;

    public void afterViews() {
        // The filter must exist before loadPreferences fills it and before initTabLayout hands it
        // to the adapter.
        reportFilter = new ReportFilter();
        loadPreferences();
        initTabLayout();
        setSums();
    }

    private void updateList() {
        // Saved before the adapter is replaced and reapplied after it, so the user stays on the
        // same tab.
        this.currentTabItem = viewPager.getCurrentItem();
        FragmentManager fragmentManager = getSupportFragmentManager();
        // A fresh adapter is built around the same reportFilter, so its pages are created with the
        // updated dates and sort codes.
        reportsFragmentsAdapter = new ReportsFragmentsAdapter(fragmentManager, getLifecycle(), reportFilter);
        viewPager.setAdapter(reportsFragmentsAdapter);
        viewPager.setCurrentItem(this.currentTabItem);
        setSums();
    }

    private void setSums() {
        ReportItemKeeper sumsForReports = mClientDAO.getSumsForReports(reportFilter);
        orderPeriodSum.setText(formatterService.getPriceFormatWithCurrency(sumsForReports.getOrdersSum().doubleValue()));
        sellingPeriodSum.setText(formatterService.getPriceFormatWithCurrency(sumsForReports.getSellingSum().doubleValue()));
    }

    public void sortList(int resultCode, Intent data) {
        // A cancelled sort dialog leaves the filter and the list unchanged.
        if (resultCode == Activity.RESULT_OK) {
            SortCodes sortCodes = (SortCodes) data.getSerializableExtra("sorting_codes");
            reportFilter.setSortCodes(sortCodes);
            updateList();
        }
    }

    public void chooseSorting() {
        ChooseSortingDialog_.intent(this).startForResult(SORT_LIST);
        this.currentTabItem = viewPager.getCurrentItem();
    }

    void chooseStartDate(int resultCode, Intent data) {
        // Only an OK result with data shows the date, stores it in the filter and reloads. A
        // cancel or missing data changes nothing.
        if (resultCode == Activity.RESULT_OK && data != null) {
            Date startDate = (Date) data.getSerializableExtra("SELECT_DATE_DIALOG_RESULT");
            String formatDate = formatterService.getDateFormat(startDate);
            dateTextFrom.setText(formatDate);
            reportFilter.setDateStart(startDate);
            updateList();
        }
    }

    /**
     * The end date currently shown is parsed and passed as the picker's endDate bound. For
     * example, with dateTextTo empty or unparsable, endDate stays null and only a parse failure is
     * logged.
     */
    public void chooseStartDate() {
        Date endDate = null;
        String dateString = dateTextTo.getText().toString();
        if (!dateString.isEmpty()) {
            try {
                endDate = formatterService.getDateFormat(dateString);
            } catch (ParseException e) {
                CrashesUtils.logException(e);
            }
        }
        DataPickerDialog_.intent(this)
                .titleRes(R.string.period_of_realisation)
                .focusDate(reportFilter.getDateStart())
                .endDate(endDate)
                .startForResult(CHOOSE_START_DATE);
        this.currentTabItem = viewPager.getCurrentItem();
    }

    void chooseEndDate(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            Date endDate = (Date) data.getSerializableExtra("SELECT_DATE_DIALOG_RESULT");
            String formatDate = formatterService.getDateFormat(endDate);
            dateTextTo.setText(formatDate);
            reportFilter.setDateEnd(endDate);
            updateList();
        }
    }

    /**
     * Mirror of chooseStartDate: the shown start date becomes the picker's lower bound, and the
     * dialog focuses on the filter's current end date.
     */
    public void chooseEndDate() {
        Date startDate = null;
        String startDateString = dateTextFrom.getText().toString();
        if (!startDateString.isEmpty()) {
            try {
                startDate = formatterService.getDateFormat(startDateString);
            } catch (ParseException e) {
                CrashesUtils.logException(e);
            }
        }
        DataPickerDialog_.intent(this)
                .titleRes(R.string.period_of_realisation)
                .focusDate(reportFilter.getDateEnd())
                .startDate(startDate)
                .startForResult(CHOOSE_END_DATE);
        this.currentTabItem = viewPager.getCurrentItem();
    }

    private void loadPreferences() {
        Gson gson = new Gson();
        // Sort codes are stored as JSON under sorting_codes. With nothing stored, the filter keeps
        // the sort codes it was created with.
        String json = sPref.getString("sorting_codes", "");
        if (!json.isEmpty()) {
            SortCodes sortCodes = gson.fromJson(json, SortCodes.class);
            reportFilter.setSortCodes(sortCodes);
        }
        // The default period uses getCoupleDaysAgoDate with 26 for the start and -5 for the end.
        // Each date goes into the filter and into its text view, because the pickers read their
        // bounds back from that text.
        Date dateStart = formatterService.getCoupleDaysAgoDate(26);
        reportFilter.setDateStart(dateStart);
        String stringStartDate = formatterService.getDateFormat(dateStart);
        dateTextFrom.setText(stringStartDate);

        Date dateEnd = formatterService.getCoupleDaysAgoDate(-5);
        reportFilter.setDateEnd(dateEnd);
        String stringEndDate = formatterService.getDateFormat(dateEnd);
        dateTextTo.setText(stringEndDate);
    }

    public void initTabLayout() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        reportsFragmentsAdapter = new ReportsFragmentsAdapter(fragmentManager, getLifecycle(), reportFilter);
        viewPager.setAdapter(reportsFragmentsAdapter);
        // Tab positions map one to one onto pager positions, so this tab order has to match the
        // page order of ReportsFragmentsAdapter.
        tabLayout.addTab(tabLayout.newTab().setText(R.string.nomenclature));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.contragents));
        tabLayout.addOnTabSelectedListener(this);
        // Swiping selects the tab at the same position, and onTabSelected moves the pager, so the
        // two stay aligned by index.
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                tabLayout.selectTab(tabLayout.getTabAt(position));
            }
        });
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }
}
