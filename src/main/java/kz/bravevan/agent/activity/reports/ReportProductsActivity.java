/*
 * Shows a product report for one client. afterViews fills the title and runs the sorting and date
 * setup. It then builds the list once through adapter() and shows the order and selling totals.
 * updateList drops the cached adapter, so adapter() reruns the product query with the current
 * reportFilter.
 */
package kz.bravevan.agent.activity.reports;

import androidx.recyclerview.widget.LinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

import kz.bravevan.agent.adapters.ReportItemAdapter;
import kz.bravevan.agent.db.dao.ProductDAO;
import kz.bravevan.agent.db.models.ClientModel;

public class ReportProductsActivity extends AbstractReportItemActivity {

    ClientModel client;

    ProductDAO mProductDAO;

    private ReportItemAdapter mAdapter;

    /**
     * Sorting and date setup run before adapter(), because adapter()'s first call performs the
     * product query.
     */
    public void afterViews() {
        toolbarTitle.setText(client.getName());
        initSortingCodes();
        insertDates();
        adapter();
        setSums();
    }

    public ReportItemAdapter adapter() {
        // Lazy creation: only the first call after mAdapter is cleared builds the adapter,
        // attaches a new layout manager and updates the empty-state view. Later calls return the
        // cached instance.
        if (mAdapter == null) {
            mAdapter = new ReportItemAdapter(this, getItems(), false, false, formatterService);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
            reportsListView.setLayoutManager(linearLayoutManager);
            reportsListView.setAdapter(mAdapter);
            checkEmptyStatus(mAdapter);
        }
        return mAdapter;
    }

    public List<ReportItemKeeper> getItems() {
        // Without a client the list is an empty ArrayList instead of a query.
        if (client != null) {
            return mProductDAO.getProductsForReports(mProductDAO.getQueryProductsForClient(client.getCode(), reportFilter));
        } else {
            return new ArrayList<>();
        }
    }

    @Override
    public void updateList() {
        // Clearing the cache forces adapter() to rerun the query with the current reportFilter.
        // adapter() already attaches the new instance, so the setAdapter here sets that same
        // instance again.
        mAdapter = null;
        reportsListView.setAdapter(adapter());
        setSums();
    }

    private void setSums() {
        ReportItemKeeper sumsForReports = mProductDAO.getSumsForReports(client.getCode(), reportFilter);
        orderPeriodSum.setText(formatterService.getPriceFormatWithCurrency(sumsForReports.getOrdersSum().doubleValue()));
        sellingPeriodSum.setText(formatterService.getPriceFormatWithCurrency(sumsForReports.getSellingSum().doubleValue()));
    }
}
