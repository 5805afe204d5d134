/*
 * Lists the agent's visits page by page under a VisitFilter that can hold a date, a client, or
 * both, and lets the user open, add or mark visits deleted. onCreate seeds the filter from the
 * client and date supplied with the intent. Every onResume calls applyFilter, which empties the
 * list, shows the active filter chips and the total, and starts loadMore; getItems and
 * updateFilter then supply pages and move the filter's last public date forward. Picker and delete
 * dialogs return through the result handlers, and since Android delivers results before onResume,
 * the list is rebuilt right after.
 */
package kz.bravevan.agent.activity.visits;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import kz.bravevan.agent.R;
import kz.bravevan.agent.activity.ScrollActivity;
import kz.bravevan.agent.activity.client.ClientsActivity;
import kz.bravevan.agent.activity.client.ClientsActivity_;
import kz.bravevan.agent.adapters.VisitArrayAdapter;
import kz.bravevan.agent.db.dao.StatusDAO;
import kz.bravevan.agent.db.dao.VisitsDAO;
import kz.bravevan.agent.db.models.ClientModel;
import kz.bravevan.agent.db.models.VisitModel;
import kz.bravevan.agent.dialogs.DataPickerDialog_;
import kz.bravevan.agent.dialogs.YesNoDialog_;
import kz.bravevan.agent.filters.VisitFilter;
import kz.bravevan.agent.service.FormatterService;
import kz.bravevan.agent.utils.CrashesUtils;
import kz.bravevan.agent.utils.Formats;

public class VisitsActivity extends ScrollActivity<VisitModel> implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    /**
     * Request codes for the client picker, date picker and delete confirmation;
     * VisitsActivity_.onActivityResult routes results by these values.
     */
    public static final int CLIENT_PICKER = 102;
    public static final int DATE_PICKER = 103;
    private static final String TAG = "VisitsActivity";
    public final static int VISIT_DELETE = 104;
    /**
     * Filled from intent extras before onCreate runs, and read only once, in onCreate, to seed
     * mVisitFilter.
     */
    ClientModel mClientFilter;
    Date mDateFilter;
    TextView mVisitsTitle;
    ListView mVisitsListView;
    LinearLayout mProgressBar;
    LinearLayout mVisitsFilterView;
    RelativeLayout mDateFilterView;
    TextView mDateFilterTitleView;
    RelativeLayout mClientFilterView;
    TextView mClientFilterTitleView;
    FormatterService formatterService;
    VisitsDAO mVisitsDAO;
    StatusDAO mStatusDAO;
    private VisitArrayAdapter mAdapter;
    /**
     * Single source of query criteria shared by getItems, the title count and the filter chips;
     * applyFilter must run after any change for the screen to reflect it.
     */
    private VisitFilter mVisitFilter = new VisitFilter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The client is set first so isFiltered can see it; only when the filter still reports
        // nothing active is a date added, using the supplied date or Formats.getToday().
        mVisitFilter.setClientFilter(mClientFilter);
        if (!mVisitFilter.isFiltered()) {
            mVisitFilter.setDateFilter(mDateFilter == null ? Formats.getToday() : mDateFilter);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds the list on every resume, which also picks up filter changes and deletions made
        // by the result handlers.
        applyFilter();
    }

    @Override
    public void afterAdd() {
    }

    @Override
    public VisitArrayAdapter adapter() {
        // Created lazily and wired once; mVisitsListView must already be bound by onViewChanged,
        // so this must not be called before the content view is set.
        if (mAdapter == null) {
            mAdapter = new VisitArrayAdapter(this);
            mVisitsListView.setAdapter(mAdapter);
            mVisitsListView.setOnItemClickListener(this);
            mVisitsListView.setOnItemLongClickListener(this);
            mVisitsListView.setOnScrollListener(this);
        }
        return mAdapter;
    }

    @Override
    public View progressBar() {
        return mProgressBar;
    }

    @Override
    public View listView() {
        return mVisitsListView;
    }

    @Override
    public void updateFilter() {
        // Paging cursor: stores the start date of the last item in the adapter, so the adapter
        // must hold at least one item; applyFilter resets it to null before the first page.
        mVisitFilter.setLastPublicDate(adapter().getItem(adapter().getCount() - 1).getStartDate());
    }

    @Override
    public List<VisitModel> getItems() {
        return mVisitsDAO.getVisitsByFilter(mVisitFilter);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        VisitActivity_.intent(this)
                .mVisit(mAdapter.getItem(i))
                .start();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
        final VisitModel item = mAdapter.getItem(i);
        // Only visits whose isUnload is false are offered for deletion; returning true consumes
        // the long press either way, so no item click follows.
        if (!item.isUnload())
            YesNoDialog_
                    .intent(this)
                    .mTitle(R.string.visits_delete)
                    .mTransferData(item)
                    .startForResult(VISIT_DELETE);
        return true;
    }

    public void removeDateFilter(View view) {
        // Nothing happens unless the filter reports an active criterion; applyFilter only ever
        // shows chips, so hiding this one is done here.
        if (mVisitFilter.isFiltered()) {
            mVisitFilter.setDateFilter(null);
            applyFilter();
            mDateFilterView.setVisibility(View.GONE);
        }
    }

    public void removeClientFilter(View view) {
        if (mVisitFilter.isFiltered()) {
            mVisitFilter.setClientFilter(null);
            applyFilter();
            mClientFilterView.setVisibility(View.GONE);
        }
    }

    public void resultClientPicker(int resultCode, Intent intent) {
        if (resultCode == RESULT_OK && intent != null) {
            logEvent("visits_filter_client");
            // Only updates the filter; the list is reloaded by applyFilter in onResume, which runs
            // after this result is delivered.
            mVisitFilter.setClientFilter(getDataFromExtras(intent, "CLIENT", ClientModel.class));
        }
    }

    public void resultDatePicker(int resultCode, Intent intent) {
        if (resultCode == RESULT_OK && intent != null) {
            logEvent("visits_filter_create_date");
            mVisitFilter.setDateFilter(getDataFromExtras(intent, "SELECT_DATE_DIALOG_RESULT", Date.class));
        }
    }

    public void resultDelete(int resultCode, Intent intent) {
        if (resultCode == RESULT_OK && intent != null) {
            // A missing flag counts as "no", so the visit is left untouched.
            if (getBooleanFromExtras(intent, "YES_NO_DIALOG_RESULT", false)) {
                logEvent("visits_delete");
                VisitModel visit = getDataFromExtras(intent, "YES_NO_TRANSFER_DATA", VisitModel.class);
                // Deletion is by status: the visit gets the deleted status and is saved back; on
                // SQLException the error is only logged and the adapter is still refreshed.
                visit.setStatus(mStatusDAO.getDeleted());
                try {
                    mVisitsDAO.createOrUpdate(visit);
                } catch (SQLException e) {
                    CrashesUtils.logException(e);
                }
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    public void addVisit() {
        VisitActivity_.intent(this).start();
    }

    public void toggleFilter() {
        // Any visibility other than GONE, including INVISIBLE, collapses the panel.
        if (mVisitsFilterView.getVisibility() == View.GONE)
            mVisitsFilterView.setVisibility(View.VISIBLE);
        else mVisitsFilterView.setVisibility(View.GONE);
    }

    public void visitsDateFilter() {
        DataPickerDialog_
                .intent(this)
                .titleRes(R.string.visit_filter_date)
                .startForResult(DATE_PICKER);
        // The panel toggles as the picker opens, not when it returns, so cancelling the picker
        // does not toggle it back.
        toggleFilter();
    }


    public void visitsClientFilter() {
        ClientsActivity_
                .intent(this)
                .mStartType(ClientsActivity.START_FROM_VISIT)
                .startForResult(CLIENT_PICKER);
        toggleFilter();
    }


    public void applyFilter() {
        // Resets the inherited paging state and empties the adapter before the first page is
        // requested again.
        clearVars();
        adapter().clear();

        if (mVisitFilter.isDateFilter()) {
            mDateFilterView.setVisibility(View.VISIBLE);
            mDateFilterTitleView.setText(Formats.DATE_FORMAT.format(mVisitFilter.getDateFilter()));
        }
        if (mVisitFilter.isClientFilter()) {
            mClientFilterView.setVisibility(View.VISIBLE);
            mClientFilterTitleView.setText(mVisitFilter.getClientFilter().getName());
        }

        // Cleared so the next getItems query is not bounded by a date left from the previous list;
        // updateFilter sets it again from loaded items.
        mVisitFilter.setLastPublicDate(null);

        mVisitsListView.smoothScrollToPosition(0);
        mVisitsListView.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);

        // The total from getVisitsDataByOrder for the same filter is passed to fixNumerical with
        // three noun forms so the word can agree with the number.
        mVisitsTitle.setText(String.format(Locale.getDefault(), getString(R.string.total_with_arg),
                formatterService.fixNumerical(
                        mVisitsDAO.getVisitsDataByOrder(mVisitFilter),
                        getString(R.string.visit_for_list),
                        getString(R.string.visits_for_list),
                        getString(R.string.visits_second_for_list)
                )));
        // VisitsActivity_ dispatches loadMore to a background executor, so this method returns
        // before any items are loaded.
        loadMore();
    }
}
