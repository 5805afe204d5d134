/*
 * Shows a paged list of orders narrowed by an OrdersFilter. A tapped order is either opened or, in
 * payment-pick mode, returned to the caller. Start type, client and date are placed in fields
 * before onCreate, which seeds mOrdersFilter from them. onResume then calls applyFilter, which
 * resets paging, redraws the filter chips, writes the count and sum title and calls loadMore.
 * Paging runs through the ScrollActivity hooks: getItems queries by the filter, and updateFilter
 * moves the filter's last public date to the final loaded item. Picker results only change the
 * filter, and the list is rebuilt on the next resume.
 */
package kz.bravevan.agent.activity.documents.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import kz.bravevan.agent.R;
import kz.bravevan.agent.activity.ScrollActivity;
import kz.bravevan.agent.activity.client.ClientsActivity_;
import kz.bravevan.agent.adapters.OrdersArrayAdapter;
import kz.bravevan.agent.db.dao.OrderDAO;
import kz.bravevan.agent.db.dao.PaymentOrderDAO;
import kz.bravevan.agent.db.dao.StatusDAO;
import kz.bravevan.agent.db.models.ClientModel;
import kz.bravevan.agent.db.models.OrderModel;
import kz.bravevan.agent.dialogs.DataPickerDialog_;
import kz.bravevan.agent.dialogs.YesNoDialog_;
import kz.bravevan.agent.filters.OrdersFilter;
import kz.bravevan.agent.menus.OrdersPopupMenu;
import kz.bravevan.agent.service.FormatterService;
import kz.bravevan.agent.utils.CrashesUtils;
import kz.bravevan.agent.utils.Formats;

@SuppressWarnings("ALL")
public class OrdersActivity extends ScrollActivity<OrderModel> implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    /**
     * Launch mode read from the start extra; 108 selects payment-pick mode, and with no extra it
     * stays 0, so the normal list with the add button is shown.
     */
    int mStartType;

    /**
     * Client passed by the caller; copied into mOrdersFilter in onCreate, and null when the caller
     * gave none.
     */
    ClientModel mClientFilter;

    /**
     * Creation date passed by the caller; used as the date filter only when the filter is
     * otherwise unfiltered, with today's date as fallback.
     */
    Date mDateFilter;

    private OrdersArrayAdapter mAdapter;
    /**
     * Request codes for the client picker, the two date pickers and the delete confirmation;
     * onActivityResult in OrdersActivity_ switches on these same values (102 to 105) to pick the
     * result handler.
     */
    private static final int CLIENT_PICKER = 102;
    private static final int DIALOG_TAG_DATE = 103;
    private static final int DIALOG_TAG_DELIVERY_DATE = 104;
    private static final int DIALOG_TAG_DELETE = 105;
    /**
     * Extra key under which the chosen OrderModel itself is returned in payment-pick mode.
     */
    private static final String ORDER_CODE = "ORDER_CODE";
    private static final String TAG = OrdersActivity.class.getSimpleName();

    /**
     * Single filter shared by the totals query, the paged item query and the chip views; a change
     * reaches the list only when applyFilter runs.
     */
    private OrdersFilter mOrdersFilter = new OrdersFilter();

    TextView mOrdersTitle;

    ListView mOrdersListView;

    LinearLayout mProgressBar;

    LinearLayout mOrdersFilterView;

    RelativeLayout mDateFilterView;

    TextView mDateFilterTitleView;

    RelativeLayout mDeliveryDateFilterView;

    TextView mDeliveryDateFilterTitleView;

    RelativeLayout mClientFilterView;

    TextView mClientFilterTitleView;

    RelativeLayout mPaymentFilterView;

    LinearLayout mPaymentFilterBtn;

    FloatingActionButton addButton;

    FormatterService formatterService;

    OrderDAO mOrderDAO;

    PaymentOrderDAO mPaymentOrderDAO;

    StatusDAO mStatusDAO;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // start type 108: the list is opened to pick an order for a payment
        if (mStartType == 108) {
            mOrdersFilter.setForPayment(true);
        }

        // The client goes in first so that isFiltered is checked with it set; only when that check
        // is false is a creation date forced, taking the caller's date or else today's.
        mOrdersFilter.setClientFilter(mClientFilter);
        if(!mOrdersFilter.isFiltered()) {
            mOrdersFilter.setDateFilter(mDateFilter == null ? Formats.getToday() : mDateFilter);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Payment-pick mode hides order creation and the payment filter button. applyFilter runs
        // on every resume, so filter values set by the picker result handlers just before resuming
        // are shown here.
        addButton.setVisibility(mStartType == 108 ? View.GONE : View.VISIBLE);
        mPaymentFilterBtn.setVisibility(mStartType == 108 ? View.GONE : View.VISIBLE);
        applyFilter();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        if (mStartType == 108) {
            // The launching intent is reused as the result, so the caller gets its own extras back
            // along with the chosen order under ORDER_CODE.
            Intent intent = getIntent();
            intent.putExtra(ORDER_CODE, mAdapter.getItem(position));
            setResult(RESULT_OK, intent);
            finish();
        } else {
            OrderActivity_.intent(this).mOrder(mAdapter.getItem(position)).start();
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // The popup gets the pressed order and a callback for its delete and copy actions;
        // returning true consumes the long press so onItemClick does not also fire.
        OrdersPopupMenu popup = new OrdersPopupMenu(OrdersActivity.this, view, mAdapter.getItem(position), new OrdersPopupMenu.OrdersPopupChanger() {

            @Override
            public void delete(OrderModel order) {
                // Orders already marked unloaded cannot be deleted; others go through a yes/no
                // dialog that carries the order back to resultDelete under DIALOG_TAG_DELETE.
                if(!order.isUnload()) {
                    YesNoDialog_.intent(OrdersActivity.this).mTitle(R.string.orders_delete).mTransferData(order).startForResult(DIALOG_TAG_DELETE);
                } else {
                    showInfo(R.string.orders_order_already_unload);
                }
            }

            @Override
            public void copy(OrderModel order) {
                OrderActivity_.intent(OrdersActivity.this).mOrder(order).isCopy(true).start();
            }
        });
        popup.show();
        return true;
    }

    /**
     * Acts only when the dialog returned OK with a true answer. Deletion sets the deleted status
     * and saves it through createOrUpdate rather than removing the row, then removes the order's
     * payment orders; if the save throws, the payment removal is skipped and the exception is
     * logged.
     */
    public void resultDelete(int resultCode, Intent data) {
        if (resultCode == RESULT_OK && data != null && getBooleanFromExtras(data, "YES_NO_DIALOG_RESULT", false)) {
            logEvent("orders_delete");
            OrderModel order = getDataFromExtras(data, "YES_NO_TRANSFER_DATA", OrderModel.class);
            order.setStatus(mStatusDAO.getDeleted());
            try {
                mOrderDAO.createOrUpdate(order);
                mPaymentOrderDAO.deletePaymentOrder(order);
            } catch (SQLException e) {
                CrashesUtils.logException(e);
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    public void resultClientPicker(int resultCode, Intent data) {
        // A cancelled picker or missing data leaves the filter unchanged.
        if (resultCode == RESULT_OK && data != null) {
            logEvent("orders_filter_client");
            mOrdersFilter.setClientFilter(getDataFromExtras(data, "CLIENT", ClientModel.class));
        }
    }

    /**
     * Both date results read the same extra key; only the request code decides whether the picked
     * date becomes the creation or the delivery date.
     */
    public void resultDatePicker(int resultCode, Intent data) {
        if (resultCode == RESULT_OK && data != null) {
            logEvent("orders_filter_create_date");
            mOrdersFilter.setDateFilter(getDataFromExtras(data, "SELECT_DATE_DIALOG_RESULT", Date.class));
        }
    }

    public void resultDeliveryDatePicker(int resultCode, Intent data) {
        if (resultCode == RESULT_OK && data != null) {
            logEvent("orders_filter_delivery_date");
            mOrdersFilter.setDeliveryDate(getDataFromExtras(data, "SELECT_DATE_DIALOG_RESULT", Date.class));
        }
    }

    /**
     * Each picker action calls this afterwards, so the filter menu it was opened from closes.
     */
    public void toggleFilter() {
        if(mOrdersFilterView.getVisibility() == View.GONE) {
            mOrdersFilterView.setVisibility(View.VISIBLE);
        } else {
            mOrdersFilterView.setVisibility(View.GONE);
        }
    }

    public void ordersClientFilter() {
        ClientsActivity_.intent(OrdersActivity.this).mStartType(103).startForResult(CLIENT_PICKER);
        toggleFilter();
    }

    public void ordersDateFilter() {
        DataPickerDialog_.intent(OrdersActivity.this).titleRes(R.string.orders_date_filter).startForResult(DIALOG_TAG_DATE);
        toggleFilter();
    }

    public void ordersDeliveryDateFilter() {
        DataPickerDialog_.intent(OrdersActivity.this).titleRes(R.string.orders_delivery_date_filter).startForResult(DIALOG_TAG_DELIVERY_DATE);
        toggleFilter();
    }

    /**
     * No dialog is involved, so the filter is applied at once and its chip is shown here instead
     * of on resume.
     */
    public void ordersPaymentFilter() {
        logEvent("orders_filter_payment");
        mOrdersFilter.setWithPayment(true);
        mPaymentFilterView.setVisibility(View.VISIBLE);
        applyFilter();
        toggleFilter();
    }

    public void addOrder() {
        OrderActivity_.intent(OrdersActivity.this).start();
    }

    /**
     * Each remove method acts only when its filter is set: clear the value, re-query, then hide
     * the chip, since applyFilter shows chips for active filters but never hides them.
     */
    public void removeDateFilter(View view) {
        if(mOrdersFilter.isDateFilter()) {
            mOrdersFilter.setDateFilter(null);
            applyFilter();
            mDateFilterView.setVisibility(View.GONE);
        }
    }

    public void removeDeliveryDateFilter(View view) {
        if(mOrdersFilter.isDeliveryDateFilter()) {
            mOrdersFilter.setDeliveryDate(null);
            applyFilter();
            mDeliveryDateFilterView.setVisibility(View.GONE);
        }
    }

    public void removeClientFilter(View view) {
        if(mOrdersFilter.isClientFilter()) {
            mOrdersFilter.setClientFilter(null);
            applyFilter();
            mClientFilterView.setVisibility(View.GONE);
        }
    }

    public void removePaymentFilter(View view) {
        if(mOrdersFilter.withPayment()) {
            mOrdersFilter.setWithPayment(false);
            applyFilter();
            mPaymentFilterView.setVisibility(View.GONE);
        }
    }

    @Override
    public OrdersArrayAdapter adapter() {
        // Created on first call, when the list view already exists; the click, long-click and
        // scroll listeners are wired once, with this activity as scroll listener for paging.
        if (mAdapter == null) {
            mAdapter = new OrdersArrayAdapter(this, formatterService, mPaymentOrderDAO);
            mOrdersListView.setAdapter(mAdapter);
            mOrdersListView.setOnItemClickListener(this);
            mOrdersListView.setOnItemLongClickListener(this);
            mOrdersListView.setOnScrollListener(this);
        }

        return mAdapter;
    }

    @Override
    public View progressBar() {
        return mProgressBar;
    }

    @Override
    public View listView() {
        return mOrdersListView;
    }

    @Override
    public void updateFilter() {
        // Uses the last loaded order's public date as the cursor for the next page; needs at least
        // one loaded item, since an empty adapter would ask for position -1.
        mOrdersFilter.setLastPublicDate(adapter().getItem(adapter().getCount() - 1).getPublicDate());
    }

    @Override
    public void afterAdd() {
    }

    @Override
    public List<OrderModel> getItems() {
        // Page query; the filter's last public date, set by updateFilter or cleared by
        // applyFilter, decides where it continues.
        return mOrderDAO.getOrdersByFilter(mOrdersFilter);
    }

    public void applyFilter() {
        // Full reload: clearVars resets the scroll paging state and the adapter is emptied before
        // the chips are refreshed.
        clearVars();
        adapter().clear();
        if(mOrdersFilter.isDateFilter()) {
            mDateFilterView.setVisibility(View.VISIBLE);
            mDateFilterTitleView.setText(Formats.DATE_FORMAT.format(mOrdersFilter.getDateFilter()));
        }
        if(mOrdersFilter.isDeliveryDateFilter()) {
            mDeliveryDateFilterView.setVisibility(View.VISIBLE);
            mDeliveryDateFilterTitleView.setText(Formats.DATE_FORMAT.format(mOrdersFilter.getDeliveryDate()));
        }
        if(mOrdersFilter.isClientFilter()) {
            mClientFilterView.setVisibility(View.VISIBLE);
            mClientFilterTitleView.setText(mOrdersFilter.getClientFilter().getName());
        }
        // The cursor is cleared before the totals query, so count and sum cover the whole filtered
        // set and the first loadMore starts from the top.
        mOrdersFilter.setLastPublicDate(null);
        mOrdersListView.smoothScrollToPosition(0);
        // The list stays hidden behind the progress bar while loading; loadMore itself runs in the
        // background in OrdersActivity_.
        mOrdersListView.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);
        OrderDAO.OrdersInfo info = mOrderDAO.getOrdersDataByFilter(mOrdersFilter, formatterService);

        // The title fills total_with_two_arg with the order count, worded by fixNumerical from
        // three string forms, and the summed amount with currency.
        mOrdersTitle.setText(String.format(Locale.getDefault(), getString(R.string.total_with_two_arg),
                formatterService.fixNumerical(info.getCount().intValue(), new String[]{getString(R.string.order_for_list), getString(R.string.orders_for_list), getString(R.string.orders_second_for_list)}),
                formatterService.getPriceFormatWithCurrency(info.getSum())));

        loadMore();
    }
}
