/*
 * Shows a paged list of refund documents that can be narrowed by creation date, delivery date and
 * client. All filter state lives in one RefundsFilter. Picker results, routed back by request
 * code, only update that filter; the onResume that Android runs after onActivityResult then calls
 * applyFilter. applyFilter clears the list, shows a chip for each active filter, refreshes the
 * total and starts loading from the first page. Paging comes from the inherited ScrollActivity:
 * getItems queries by the filter, and updateFilter advances its last-public-date cursor.
 */
package kz.bravevan.agent.activity.documents.refund;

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
import kz.bravevan.agent.activity.client.ClientsActivity_;
import kz.bravevan.agent.adapters.RefundsArrayAdapter;
import kz.bravevan.agent.db.dao.RefundDAO;
import kz.bravevan.agent.db.dao.RefundProductsDAO;
import kz.bravevan.agent.db.models.ClientModel;
import kz.bravevan.agent.db.models.RefundModel;
import kz.bravevan.agent.dialogs.DataPickerDialog_;
import kz.bravevan.agent.dialogs.YesNoDialog_;
import kz.bravevan.agent.filters.RefundsFilter;
import kz.bravevan.agent.service.FormatterService;
import kz.bravevan.agent.utils.CrashesUtils;
import kz.bravevan.agent.utils.Formats;

public class RefundsActivity extends ScrollActivity<RefundModel> implements
        android.widget.AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    /**
     * These request codes are matched by number literals in onActivityResult of RefundsActivity_,
     * so changing a value here means changing it there too.
     */
    private static final int CLIENT_PICKER = 102;
    private static final int DIALOG_TAG_RECEIPT_DATE = 103;
    private static final int DIALOG_TAG_REFUND_DATE = 104;
    private static final int DIALOG_TAG_DELETE = 105;
    /**
     * The DAOs, the two starting filters and formatterService are assigned by
     * RefundsActivity_.init_ before this class's onCreate runs.
     */
    RefundDAO mRefundDAO;
    RefundProductsDAO mRefundProductsDAO;
    ClientModel mClientFilter;
    Date mDateFilter;
    FormatterService formatterService;
    private RefundsArrayAdapter mAdapter;

    TextView mRefundsTitle;

    ListView mRefundsListView;

    LinearLayout mProgressBar;

    LinearLayout mRefundsFilterView;

    RelativeLayout mDateFilterView, mDeliveryDateFilterView, mClientFilterView;

    TextView mDateFilterTitleView, mDeliveryDateFilterTitleView, mClientFilterTitleView;

    private RefundsFilter mRefundsFilter = new RefundsFilter();

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // Only the filter is touched here. The views are still unbound at this point, because the
        // layout is set after this method returns.
        mRefundsFilter.setClientFilter(mClientFilter);
        // Without a client filter, show the given day or today
        if (!mRefundsFilter.isFiltered()) {
            mRefundsFilter.setDateFilter(mDateFilter == null ? Formats.getToday() : mDateFilter);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume also picks up filter changes made by picker results and
        // changes made on the refund screen.
        applyFilter();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        RefundActivity_.intent(this).mRefund(mAdapter.getItem(position)).start();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        RefundModel refund = mAdapter.getItem(position);
        // A refund whose isUnload is true gets no delete dialog. Otherwise the refund travels as
        // the dialog's transfer data and comes back in resultDelete. Returning true consumes the
        // press, so no click follows it.
        if (!refund.isUnload()) {
            YesNoDialog_.intent(this).mTitle(R.string.refunds_delete)
                    .mTransferData(refund).startForResult(DIALOG_TAG_DELETE);
        }
        return true;
    }

    public void resultDelete(int resultCode, Intent data) {
        // Deletion needs all three conditions: RESULT_OK, a non-null intent, and a true yes/no
        // answer. A cancel or a "no" leaves the refund in place, and an SQL failure is only
        // logged.
        if (resultCode == RESULT_OK && data != null
                && getBooleanFromExtras(data, "YES_NO_DIALOG_RESULT", false)) {
            logEvent("refunds_delete");
            RefundModel refundModel = getDataFromExtras(data, "YES_NO_TRANSFER_DATA", RefundModel.class);
            try {
                mRefundDAO.delete(refundModel);
            } catch (SQLException e) {
                CrashesUtils.logException(e);
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    public void ordersClientFilter() {
        // The filter panel is toggled as the picker opens. The chosen client is applied later, in
        // resultClientPicker.
        ClientsActivity_.intent(this).mStartType(DIALOG_TAG_RECEIPT_DATE).startForResult(CLIENT_PICKER);
        toggleFilter();
    }

    public void resultClientPicker(int resultCode, Intent data) {
        if (resultCode == RESULT_OK && data != null) {
            logEvent("refunds_filter_client");
            mRefundsFilter.setClientFilter(getDataFromExtras(data, "CLIENT", ClientModel.class));
        }
    }

    public void ordersDateFilter() {
        DataPickerDialog_.intent(this).titleRes(R.string.refunds_date_filter).startForResult(
                DIALOG_TAG_RECEIPT_DATE);
        toggleFilter();
    }

    public void resultDatePicker(int resultCode, Intent data) {
        if (resultCode == RESULT_OK && data != null) {
            logEvent("refunds_filter_create_date");
            // The date only goes into the filter here. It is shown and queried by the applyFilter
            // that onResume runs next.
            mRefundsFilter.setDateFilter(getDataFromExtras(data, "SELECT_DATE_DIALOG_RESULT", Date.class));
        }
    }

    public void ordersDeliveryDateFilter() {
        DataPickerDialog_.intent(this).titleRes(R.string.refunds_delivery_date_filter)
                .startForResult(DIALOG_TAG_REFUND_DATE);
        toggleFilter();
    }

    public void resultDeliveryDatePicker(int resultCode, Intent data) {
        if (resultCode == RESULT_OK && data != null) {
            logEvent("refunds_filter_refund_date");
            mRefundsFilter.setDeliveryDate(getDataFromExtras(data, "SELECT_DATE_DIALOG_RESULT", Date.class));
        }
    }

    public void toggleFilter() {
        // INVISIBLE counts as "not GONE", so a panel in that state is switched to GONE.
        if (mRefundsFilterView.getVisibility() == View.GONE) {
            mRefundsFilterView.setVisibility(View.VISIBLE);
        } else {
            mRefundsFilterView.setVisibility(View.GONE);
        }
    }

    public void addOrder() {
        RefundActivity_.intent(this).start();
    }

    public void removeDateFilter(View view) {
        // Each remove method acts only when its filter is set, reloads through applyFilter, and
        // then hides its own chip. This last step is needed because applyFilter only ever shows
        // chips and never hides them.
        if (mRefundsFilter.isDateFilter()) {
            mRefundsFilter.setDateFilter(null);
            applyFilter();
            mDateFilterView.setVisibility(View.GONE);
        }
    }

    public void removeDeliveryDateFilter(View view) {
        if (mRefundsFilter.isDeliveryDateFilter()) {
            mRefundsFilter.setDeliveryDate(null);
            applyFilter();
            mDeliveryDateFilterView.setVisibility(View.GONE);
        }
    }

    public void removeClientFilter(View view) {
        if (mRefundsFilter.isClientFilter()) {
            mRefundsFilter.setClientFilter(null);
            applyFilter();
            mClientFilterView.setVisibility(View.GONE);
        }
    }

    @Override
    public RefundsArrayAdapter adapter() {
        // The adapter is created lazily on first use, when the ListView is already bound. The
        // activity itself is registered as the click, long-click and scroll listener.
        if (mAdapter == null) {
            mAdapter = new RefundsArrayAdapter(this);
            mRefundsListView.setAdapter(mAdapter);
            mRefundsListView.setOnItemClickListener(this);
            mRefundsListView.setOnItemLongClickListener(this);
            mRefundsListView.setOnScrollListener(this);
        }
        return mAdapter;
    }

    @Override
    public View progressBar() {
        return mProgressBar;
    }

    @Override
    public View listView() {
        return mRefundsListView;
    }

    @Override
    public void updateFilter() {
        // Moves the paging cursor to the publicDate of the last loaded item, which it reads at
        // getCount() - 1. It therefore expects at least one item to be loaded.
        mRefundsFilter.setLastPublicDate(adapter().getItem(adapter().getCount() - 1).getPublicDate());
    }

    @Override
    public List<RefundModel> getItems() {
        return mRefundDAO.getRefundsByFilter(mRefundsFilter);
    }

    @Override
    public void afterAdd() {
    }

    public void applyFilter() {
        // Order matters: the list and the cursor are reset before loadMore, so the first page is
        // fetched from the top rather than appended after old rows.
        clearVars();
        adapter().clear();
        if (mRefundsFilter.isDateFilter()) {
            mDateFilterView.setVisibility(View.VISIBLE);
            mDateFilterTitleView.setText(Formats.DATE_FORMAT.format(mRefundsFilter.getDateFilter()));
        }
        if (mRefundsFilter.isDeliveryDateFilter()) {
            mDeliveryDateFilterView.setVisibility(View.VISIBLE);
            mDeliveryDateFilterTitleView.setText(Formats.DATE_FORMAT.format(mRefundsFilter.getDeliveryDate()));
        }
        if (mRefundsFilter.isClientFilter()) {
            mClientFilterView.setVisibility(View.VISIBLE);
            mClientFilterTitleView.setText(mRefundsFilter.getClientFilter().getName());
        }
        // A null cursor restarts paging from the beginning. updateFilter sets it again from the
        // last loaded row.
        mRefundsFilter.setLastPublicDate(null);
        mRefundsListView.smoothScrollToPosition(0);
        mRefundsListView.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);
        // The header shows the filtered total with one of three word forms, picked by
        // FormatterService.fixNumerical for that count. The count query runs synchronously, on the
        // calling thread.
        mRefundsTitle.setText(String.format(Locale.getDefault(),
                getString(R.string.total_with_arg), formatterService.fixNumerical(
                mRefundDAO.getRefundsCountByFilter(mRefundsFilter),
                getString(R.string.refund_for_list), getString(R.string.refunds_for_list),
                getString(R.string.refunds_second_for_list))
        ));
        loadMore();
    }
}
