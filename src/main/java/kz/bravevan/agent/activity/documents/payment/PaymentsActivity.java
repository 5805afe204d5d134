/*
 * Shows a paged list of payments narrowed by an optional date filter and an optional client
 * filter, with a count-and-sum total above the list. onCreate seeds the shared PaymentsFilter from
 * the client and date extras. On every resume applyFilter resets paging, shows the active filter
 * chips, computes the totals and calls loadMore. getItems then queries a page through that same
 * filter, and updateFilter advances its lastPublicDate cursor to the last loaded payment. Picker
 * and delete results change the filter or the data, and the list is rebuilt on the following
 * onResume.
 */
package kz.bravevan.agent.activity.documents.payment;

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
import kz.bravevan.agent.adapters.PaymentsArrayAdapter;
import kz.bravevan.agent.db.dao.PaymentDAO;
import kz.bravevan.agent.db.dao.PaymentOrderDAO;
import kz.bravevan.agent.db.dao.StatusDAO;
import kz.bravevan.agent.db.models.ClientModel;
import kz.bravevan.agent.db.models.PaymentModel;
import kz.bravevan.agent.dialogs.DataPickerDialog_;
import kz.bravevan.agent.dialogs.YesNoDialog_;
import kz.bravevan.agent.filters.PaymentsFilter;
import kz.bravevan.agent.menus.PaymentsPopupMenu;
import kz.bravevan.agent.service.FormatterService;
import kz.bravevan.agent.utils.CrashesUtils;
import kz.bravevan.agent.utils.Formats;

public class PaymentsActivity extends ScrollActivity<PaymentModel> implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    private static final String TAG = "PaymentsActivity";
    // коды запросов
    private static final int CLIENT_PICKER = 102;
    /**
     * Used as the date picker's request code, and also passed as the start type when the client
     * list is opened.
     */
    private static final int DIALOG_TAG_DATE = 103;
    private static final int DIALOG_TAG_DELETE = 104;
    // dao
    PaymentDAO mPaymentDAO;
    PaymentOrderDAO mPaymentOrderDAO;
    StatusDAO mStatusDAO;
    FormatterService formatterService;
    // list
    TextView mPaymentsTitle;
    ListView mPaymentsListView;
    LinearLayout mProgressBar;
    // filter
    LinearLayout mPaymentsFilterView;
    RelativeLayout mDateFilterView;
    TextView mDateFilterTitleView;
    RelativeLayout mClientFilterView;
    TextView mClientFilterTitleView;
    // extras
    ClientModel mClientFilter;
    Date mDateFilter;
    // Начальное значение фильтра
    private PaymentsFilter mPaymentsFilter = new PaymentsFilter();
    // Adapter
    private PaymentsArrayAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // начальное значение фильтра
        mPaymentsFilter.setClientFilter(mClientFilter);
        // если ничего не фильтровано, фильтруем по переданной или сегодняшней дате
        if (!mPaymentsFilter.isFiltered()) {
            // If the filter is not already filtered (for example when no client extra was passed),
            // it falls back to the date extra or, without one, to today.
            mPaymentsFilter.setDateFilter(mDateFilter == null ? Formats.getToday() : mDateFilter);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilding on each resume makes edits from the payment screen and results from the
        // pickers show up on return, because onActivityResult runs before onResume.
        applyFilter();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PaymentActivity_.intent(this)
                .mPayment(mAdapter.getItem(position))
                .start();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // The popup callback receives the chosen payment; deletion is only offered when its status
        // is not "created", otherwise an info message is shown.
        new PaymentsPopupMenu(this, view, mAdapter.getItem(position), model -> {
            if (!model.getStatus().isCreated()) {
                // The payment travels through the dialog as transfer data, so resultDelete gets it
                // back with the result.
                YesNoDialog_.intent(this)
                        .mTitle(R.string.payments_delete)
                        .mTransferData(model)
                        .startForResult(DIALOG_TAG_DELETE);
            } else {
                showInfo(R.string.payments_payment_already_unload);
            }
        }).show();
        return true;
    }

    /**
     * Acts only when the dialog returned OK with a true answer; the payment is then read back from
     * the extras.
     */
    public void resultDelete(int resultCode, Intent data) {
        if (resultCode == RESULT_OK && data != null) {
            boolean result = getBooleanFromExtras(data, "YES_NO_DIALOG_RESULT", false);
            if (result) {
                PaymentModel model = getDataFromExtras(data, "YES_NO_TRANSFER_DATA", PaymentModel.class);
                // The payment is marked deleted and saved rather than removed, and its payment
                // orders are deleted after that. If the save throws, the order deletion is skipped
                // and the exception is only logged.
                model.setStatus(mStatusDAO.getDeleted());
                try {
                    mPaymentDAO.createOrUpdate(model);
                    // удаляем
                    mPaymentOrderDAO.deletePaymentOrder(model);
                    logEvent("payment_was_deleted");
                } catch (SQLException e) {
                    CrashesUtils.logException(e);
                }
                // This only redraws the current rows; the list itself is rebuilt by applyFilter on
                // the following onResume.
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    // -----------------------------------------------------------------
    // Filter
    // -----------------------------------------------------------------
    public void ordersClientFilter() {
        // Opens the client list for a pick; the chosen client comes back in resultClientPicker
        // under the "CLIENT" key.
        ClientsActivity_.intent(this)
                .mStartType(DIALOG_TAG_DATE)
                .startForResult(CLIENT_PICKER);
        // Flips the filter panel, so a visible panel is hidden when the picker opens.
        toggleFilter();
    }

    public void resultClientPicker(int resultCode, Intent data) {
        if (resultCode == RESULT_OK && data != null) {
            logEvent("payments_filter_client");
            ClientModel result = getDataFromExtras(data, "CLIENT", ClientModel.class);
            // Only the filter changes here; the reload happens when onResume calls applyFilter.
            mPaymentsFilter.setClientFilter(result);
        }
    }

    public void ordersDateFilter() {
        // Its result arrives in resultDatePicker under request code 103.
        DataPickerDialog_.intent(this).titleRes(R.string.orders_date_filter).startForResult(DIALOG_TAG_DATE);
        toggleFilter();
    }

    public void resultDatePicker(int resultCode, Intent data) {
        if (resultCode == RESULT_OK && data != null) {
            logEvent("payments_filter_create_date");
            Date result = getDataFromExtras(data, "SELECT_DATE_DIALOG_RESULT", Date.class);
            mPaymentsFilter.setDateFilter(result);
        }
    }

    public void toggleFilter() {
        if (mPaymentsFilterView.getVisibility() == View.GONE) {
            mPaymentsFilterView.setVisibility(View.VISIBLE);
        } else {
            mPaymentsFilterView.setVisibility(View.GONE);
        }
    }

    public void addPayment() {
        PaymentActivity_.intent(this).start();
    }

    /**
     * Removing a filter reloads at once because no activity result follows. The chip is hidden
     * explicitly because applyFilter only ever shows chips and never hides them.
     */
    public void removeDateFilter(View view) {
        if (mPaymentsFilter.isDateFilter()) {
            mPaymentsFilter.setDateFilter(null);
            applyFilter();
            mDateFilterView.setVisibility(View.GONE);
        }
    }

    public void removeClientFilter(View view) {
        if (mPaymentsFilter.isClientFilter()) {
            mPaymentsFilter.setClientFilter(null);
            applyFilter();
            mClientFilterView.setVisibility(View.GONE);
        }
    }

    @Override
    public PaymentsArrayAdapter adapter() {
        // Creates the adapter lazily and wires the click, long-click and scroll listeners once, so
        // it needs the list view to be bound already.
        if (mAdapter == null) {
            mAdapter = new PaymentsArrayAdapter(this, formatterService);
            mPaymentsListView.setAdapter(mAdapter);
            mPaymentsListView.setOnItemClickListener(this);
            mPaymentsListView.setOnItemLongClickListener(this);
            mPaymentsListView.setOnScrollListener(this);
        }
        return mAdapter;
    }

    @Override
    public View progressBar() {
        return mProgressBar;
    }

    @Override
    public View listView() {
        return mPaymentsListView;
    }

    @Override
    public void updateFilter() {
        // устанавливаем дату
        mPaymentsFilter.setLastPublicDate(adapter().getItem(adapter().getCount() - 1).getCreatedDate());
    }

    @Override
    public List<PaymentModel> getItems() {
        // Runs the DAO query with the full current filter, including the lastPublicDate cursor.
        return mPaymentDAO.getPaymentsByFilter(mPaymentsFilter);
    }

    @Override
    public void afterAdd() {
    }

    // -----------------------------------------------------------------
    // Apply Filter
    // -----------------------------------------------------------------
    public void applyFilter() {
        clearVars();
        // Both the inherited paging state and the adapter are cleared, so loading starts from an
        // empty list.
        adapter().clear();
        // date filter
        if (mPaymentsFilter.isDateFilter()) {
            mDateFilterView.setVisibility(View.VISIBLE);
            mDateFilterTitleView.setText(Formats.DATE_FORMAT.format(mPaymentsFilter.getDateFilter()));
        }
        // client filter
        if (mPaymentsFilter.isClientFilter()) {
            // включаем фильтр по клиенту
            mClientFilterView.setVisibility(View.VISIBLE);
            mClientFilterTitleView.setText(mPaymentsFilter.getClientFilter().getName());
        }
        // метка с какого числа выбирать данные
        mPaymentsFilter.setLastPublicDate(null);
        // скролим в начало списка
        mPaymentsListView.smoothScrollToPosition(0);
        // скрываем список и показываем прогресс
        mPaymentsListView.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);
        // итоги данных
        final PaymentDAO.PaymentInfo paymentInfo = mPaymentDAO.getPaymentsDataByFilter(mPaymentsFilter);
        mPaymentsTitle.setText(String.format(
                Locale.getDefault(),
                getString(R.string.total_with_two_arg),
                formatterService.fixNumerical(paymentInfo.getCount().intValue(), new String[]{
                        getString(R.string.payment_for_list),
                        getString(R.string.payments_for_list),
                        getString(R.string.payments_second_for_list)}
                ),
                formatterService.getPriceFormatWithCurrency(paymentInfo.getSum())
        ));
        // загрузка платежей
        loadMore();
    }
}
