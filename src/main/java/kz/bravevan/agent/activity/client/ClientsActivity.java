/*
 * Shows the agent's client list and lets the user narrow it by a name search or a balance filter,
 * pick a client, create one, or delete one that has no documents. Every change to the search or
 * balance condition goes through applyFilter, which empties the adapter, resets the paging cursor
 * in mClientsFilter and calls loadMore to fetch a fresh first page. How the screen was opened,
 * held in mStartType, decides whether a tapped or newly created client is returned to the caller
 * with RESULT_OK or opens a menu dialog. The single ClientsFilter instance carries the name, the
 * balance code and the last-name cursor between the search, filter and paging methods.
 */
package kz.bravevan.agent.activity.client;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

import kz.bravevan.agent.R;
import kz.bravevan.agent.activity.ScrollActivity;
import kz.bravevan.agent.adapters.ClientsArrayAdapter;
import kz.bravevan.agent.db.dao.ClientDAO;
import kz.bravevan.agent.db.dao.OrderDAO;
import kz.bravevan.agent.db.dao.RefundDAO;
import kz.bravevan.agent.db.dao.VisitsDAO;
import kz.bravevan.agent.db.models.ClientModel;
import kz.bravevan.agent.dialogs.AddClientDialog_;
import kz.bravevan.agent.dialogs.ClientsFilterDialog_;
import kz.bravevan.agent.dialogs.ClientsMenuDialog_;
import kz.bravevan.agent.dialogs.YesNoDialog_;
import kz.bravevan.agent.filters.ClientsFilter;
import kz.bravevan.agent.filters.OrdersFilter;
import kz.bravevan.agent.filters.RefundsFilter;
import kz.bravevan.agent.filters.VisitFilter;
import kz.bravevan.agent.service.FormatterService;

public class ClientsActivity extends ScrollActivity<ClientModel> implements TextView.OnEditorActionListener,
        SearchView.OnCloseListener, AdapterView.OnItemClickListener, TextWatcher {

    /**
     * Intent extra read by fillFilterData; its int value becomes the first balance code, and
     * removeFilter writes the default 0 back when the filter bar is closed.
     */
    public static final String EXTRA_BALANCE_FILTER = "EXTRA_BALANCE_FILTER";
    public static final int EXTRA_BALANCE_FILTER_DEFAULT = 0;
    /**
     * Start types and request codes share one int space: START_FROM_ORDER and START_FROM_VISIT
     * make taps and new clients return the chosen client, while CREATE_CLIENT is both the request
     * code for AddClientDialog_ and a start type that also returns a tapped client.
     */
    public static final int START_FROM_MAIN = 102;
    public static final int CREATE_CLIENT = 103;
    public static final int START_FROM_VISIT = 104;
    public static final int START_FROM_ORDER = 105;
    /**
     * Balance codes are string resource ids, so applyFilter can pass the stored code straight to
     * getString to label the filter bar.
     */
    public static final int FILTER_BALANCE_LT_CODE = R.string.clients_lt_filter;
    public static final int FILTER_BALANCE_EQ_CODE = R.string.clients_eq_filter;
    public static final int FILTER_BALANCE_GT_CODE = R.string.clients_gt_filter;
    public static final String CLIENT = "CLIENT";
    /**
     * Request code for the delete confirmation; onActivityResult sends the same number to
     * resultDelete.
     */
    private static final int DIALOG_TAG_DELETE = 106;
    ListView mClientsListView;
    EditText mSearch;
    LinearLayout mProgressBar;
    FrameLayout mSearchWrapper;
    RelativeLayout mFilterLinearLayout;
    TextView mFilterTitleTextView;
    ImageButton mFilter;
    FloatingActionButton addClient;
    FormatterService formatterService;
    /**
     * Filled from the mStartType intent extra before views are bound; it stays zero when the extra
     * is absent, which matches none of the start constants.
     */
    int mStartType;
    VisitsDAO mVisitsDAO;
    OrderDAO mOrderDAO;
    ClientDAO mClientDAO;
    RefundDAO mRefundDAO;
    private ClientsArrayAdapter mAdapter;
    private ClientsFilter mClientsFilter;
    /**
     * Assigned only in afterViews, and only when the screen was opened from the main screen, an
     * order or a visit.
     */
    boolean isCanCreatePartner;


    /**
     * The filter exists before onCreate, so extras and view callbacks can write to it from the
     * start.
     */
    public ClientsActivity() {
        super();
        mClientsFilter = new ClientsFilter();
    }

    /**
     * Runs once the layout is bound: listeners are attached first so later typing drives live
     * search, and the intent balance code is loaded before the first applyFilter so the first page
     * already uses it.
     */
    public void afterViews() {
        mSearch.setOnEditorActionListener(this);
        mSearch.addTextChangedListener(this);
        fillFilterData();
        applyFilter();
        // The add button keeps its layout visibility unless the screen came from main, an order or
        // a visit and the can-create-partner preference is true; the assignment inside the
        // condition stores the preference only on that path.
        if (getStartType() != START_FROM_MAIN && !isFromOrderVisit()) {
            // do nothing
        } else if (isCanCreatePartner = sPref.getBoolean("key_can_create_partner", false)) {
            addClient.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only redraws the rows already in the adapter; nothing is reloaded from the database
        // here.
        adapter().notifyDataSetChanged();
    }

    @Override
    public boolean onClose() {

        mClientsFilter.setNameUppercase(null);

        applyFilter();

        return false;
    }

    public void clearSearch() {

        // The text is emptied with the watcher off, so that live search does not load the list
        // too; the null set below removes the name condition and the list reloads once.
        mSearch.removeTextChangedListener(this);
        mSearch.setText("");
        mSearch.addTextChangedListener(this);

        mClientsFilter.setNameUppercase(null);

        applyFilter();
    }

    /**
     * Toggles the search box: opening it focuses the field and asks for the soft keyboard, while
     * closing it reloads only when text was typed and a name condition is set, then empties the
     * field with the watcher detached and hides the keyboard.
     */
    public void clientsSearch() {

        logEvent("clients_search_by_phrase");

        if (mSearchWrapper.getVisibility() == View.GONE) {

            mSearchWrapper.setVisibility(View.VISIBLE);

            if (mSearch.requestFocus()) {

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

                imm.showSoftInput(mSearch, InputMethodManager.SHOW_IMPLICIT);
            }

        } else {

            // Both checks are needed: with live search off, text can be typed without the name
            // condition ever being set, and then no reload is done.
            if (!"".equals(mSearch.getText().toString())) {

                if (mClientsFilter.getNameUppercase() != null) {

                    mClientsFilter.setNameUppercase(null);

                    applyFilter();
                }
            }

            // Without detaching the watcher, clearing the text would run onTextChanged and, with
            // live search on, set an empty name and reload a second time.
            mSearch.removeTextChangedListener(this);
            mSearch.setText("");
            mSearch.addTextChangedListener(this);

            mSearchWrapper.setVisibility(View.GONE);

            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

            imm.hideSoftInputFromWindow(mSearch.getWindowToken(),
                    0);
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

        // Only the search key is handled; the text is upper-cased like the names updateFilter
        // records, so typing ivan stores IVAN. Returning true consumes the action, and other
        // actions return false so the field handles them.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {

            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

            imm.hideSoftInputFromWindow(mSearch.getWindowToken(),
                    0);

            String text = mSearch.getText().toString();

            mClientsFilter.setNameUppercase(text.toUpperCase());

            applyFilter();

            return true;
        }

        return false;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // Live search defaults to on; each keystroke upper-cases the whole text and restarts
        // loading from the first page, so typing a, b, c reloads three times.
        if (sPref.getBoolean("live_search", true)) {
            String text = mSearch.getText().toString();

            mClientsFilter.setNameUppercase(text.toUpperCase());
            applyFilter();

        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Logs the event and shows the filter dialog; this method does not change the filter itself.
     */
    public void clientsFilter() {

        logEvent("clients_search_by_filter");

        ClientsFilterDialog_
                .builder()
                .build()
                .show(getSupportFragmentManager(), "dialog");
    }

    public void removeFilter(View v) {

        // Resets to the no-filter code and hides the bar here, because applyFilter only shows the
        // bar and never hides it.
        mClientsFilter.setBalanceCode(EXTRA_BALANCE_FILTER_DEFAULT);

        mFilterLinearLayout.setVisibility(View.GONE);

        applyFilter();
    }

    public void addClient() {

        AddClientDialog_
                .intent(this)
                .startForResult(CREATE_CLIENT);
    }

    /**
     * Handles the AddClientDialog_ result: the whole filter is cleared so no old search or balance
     * condition hides the new client, then, when picking for an order or visit, the new client
     * goes back to the caller and the screen closes. A cancelled or empty result changes nothing.
     */
    public void resultCreatingClient(int resultCode, Intent data) {

        if (resultCode == RESULT_OK && data != null) {

            mClientsFilter.clear();

            applyFilter();

            if (isFromOrderVisit()) {

                // The created client is read from the NEW_CLIENT_KEY extra; if it is missing, the
                // list stays open.
                ClientModel clientModel = getDataFromExtras(data, "NEW_CLIENT_KEY", ClientModel.class);

                if (clientModel != null) {

                    // The starting intent is reused as the result, so the caller gets back its own
                    // extras plus CLIENT.
                    Intent intent = getIntent();

                    intent.putExtra(CLIENT, clientModel);

                    setResult(RESULT_OK, intent);

                    finish();
                }
            }
        }
    }

    @Override
    public void afterAdd() {
    }

    /**
     * Each balance method stores its string-resource code and reloads; applyFilter then shows the
     * bar with that string.
     */
    public void clientsLtFilter() {

        mClientsFilter.setBalanceCode(FILTER_BALANCE_LT_CODE);

        applyFilter();
    }

    public void clientsEqFilter() {

        mClientsFilter.setBalanceCode(FILTER_BALANCE_EQ_CODE);

        applyFilter();
    }

    public void clientsGtFilter() {

        mClientsFilter.setBalanceCode(FILTER_BALANCE_GT_CODE);

        applyFilter();
    }

    @Override
    public View listView() {
        return mClientsListView;
    }

    @Override
    public void updateFilter() {

        if (adapter().getCount() > 0) {
            mClientsFilter.setLastClientName(adapter().getItem(adapter().getCount() - 1).getNameUppercase());
        }
    }

    @Override
    public List<ClientModel> getItems() {

        List<ClientModel> items = new ArrayList<>();

        if (mAdapter.getCount() < mClientDAO.getSizeByFilter()) {
            items = mClientDAO.getClientsByFilter(mClientsFilter);
        }

        return items;
    }

    @Override
    public ClientsArrayAdapter adapter() {

        if (mAdapter == null) {

            mAdapter = new ClientsArrayAdapter(this, formatterService);

            mClientsListView.setAdapter(mAdapter);
            mClientsListView.setOnItemClickListener(this);
            mClientsListView.setOnScrollListener(this);
        }

        return mAdapter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long row) {

        ClientModel clientModel = mAdapter.getItem(position);

        // When picking for an order, a visit or CREATE_CLIENT, the tapped client is returned in
        // CLIENT and the screen closes; from any other start a menu dialog opens for that client.
        if (getStartType() == CREATE_CLIENT || isFromOrderVisit()) {
            Intent intent = getIntent();
            intent.putExtra(CLIENT, clientModel);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            ClientsMenuDialog_
                    .builder()
                    .client(clientModel)
                    .build()
                    .show(getSupportFragmentManager(), "dialog");
        }
    }

    /**
     * Counts the orders, visits and refunds linked to the client; only when all three counts are
     * zero is the confirmation started, carrying the client as transfer data so resultDelete can
     * get it back.
     */
    public void deleteClientQuestion(ClientModel clientModel) {

        OrdersFilter ordersFilter = new OrdersFilter();

        VisitFilter visitFilter = new VisitFilter();

        RefundsFilter refundsFilter = new RefundsFilter();

        ordersFilter.setClientFilter(clientModel);

        visitFilter.setClientFilter(clientModel);

        refundsFilter.setClientFilter(clientModel);

        long ordersSize = mOrderDAO.getOrdersCountByFilter(ordersFilter);

        long visitsSize = mVisitsDAO.getVisitsCountByFilter(visitFilter);

        long refundsSize = mRefundDAO.getRefundsCountByFilter(refundsFilter);

        if (ordersSize == 0 && visitsSize == 0 && refundsSize == 0) {

            YesNoDialog_
                    .intent(this)
                    .mTitle(R.string.client_delete)
                    .mTransferData(clientModel)
                    .startForResult(DIALOG_TAG_DELETE);
        } else {
            showInfo(R.string.client_have_documents);
        }
    }

    public void resultDelete(final int resultCode, Intent data) {

        // Deletes only when the dialog returned OK with data and the YES_NO_DIALOG_RESULT extra is
        // true; a missing flag counts as no and shows the cancel message.
        if (resultCode == RESULT_OK && data != null) {

            boolean yesNo =
                    getBooleanFromExtras(data, "YES_NO_DIALOG_RESULT", false);

            if (yesNo) {
                logEvent("client_delete");

                ClientModel clientModel =
                        getDataFromExtras(data, "YES_NO_TRANSFER_DATA", ClientModel.class);

                mClientDAO.deleteClient(clientModel);

                // After the row is removed, the list reloads from the first page.
                applyFilter();

                mAdapter.notifyDataSetChanged();

            } else {
                showInfo(R.string.cancel);
            }
        }

    }

    @Override
    public View progressBar() {
        return mProgressBar;
    }

    public int getStartType() {
        return mStartType;
    }

    /**
     * Keeps the constructor's default filter when the intent has no extras.
     */
    private void fillFilterData() {

        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            mClientsFilter.setBalanceCode(extras.getInt(EXTRA_BALANCE_FILTER, EXTRA_BALANCE_FILTER_DEFAULT));
        }
    }

    /**
     * Restarts paging: the adapter is emptied, the last-name cursor is reset so the query starts
     * from the top, and the list is hidden behind the progress bar until loadMore brings the first
     * page.
     */
    private void applyFilter() {

        clearVars();

        adapter().clear();

        // The bar is only shown here, never hidden; hiding is done by removeFilter.
        if (mClientsFilter.isBalanceCode()) {

            mFilterLinearLayout.setVisibility(View.VISIBLE);

            mFilterTitleTextView.setText(getResources().getString(mClientsFilter.getBalanceCode()));
        }

        mClientsFilter.setLastClientName(null);

        mClientsListView.smoothScrollToPosition(0);
        mClientsListView.setVisibility(View.GONE);

        mProgressBar.setVisibility(View.VISIBLE);

        loadMore();
    }

    private boolean isFromOrderVisit() {
        return getStartType() == START_FROM_ORDER || getStartType() == START_FROM_VISIT;
    }
}
