/*
 * Shows one product's report split by client, with period totals for orders and for sales.
 * afterViews sets the title from the product, prepares sorting codes and dates, builds the list
 * and fills the totals. updateList rebuilds both from the current reportFilter. The rows and the
 * totals both query ClientDAO with the product code and the filter.
 */
package kz.bravevan.agent.activity.reports;

import androidx.recyclerview.widget.LinearLayoutManager;

import java.util.List;

import kz.bravevan.agent.adapters.ReportItemAdapter;
import kz.bravevan.agent.db.dao.ClientDAO;
import kz.bravevan.agent.db.models.ProductModel;

public class ReportClientsActivity
    extends AbstractReportItemActivity
{

    ProductModel product;
    ClientDAO mClientDAO;
    private ReportItemAdapter mAdapter;

    public void afterViews() {
        toolbarTitle.setText(product.getName());
        initSortingCodes();
        insertDates();
        adapter();
        setSums();
    }

    public ReportItemAdapter adapter() {
        // Builds the adapter and attaches it only once; later calls return the same adapter until
        // updateList clears it.
        if (mAdapter == null) {
            // Create an adapter and supply the data to be displayed.
            mAdapter = new ReportItemAdapter(this, getItems(), false, true, this.formatterService);
            final LinearLayoutManager rvLayoutManager = new LinearLayoutManager(this);
            reportsListView.setLayoutManager(rvLayoutManager);
            reportsListView.setAdapter(mAdapter);
            checkEmptyStatus(mAdapter);
        }
        return mAdapter;
    }

    public List<ReportItemKeeper> getItems() {
        return mClientDAO.getClientsForReports(mClientDAO.getQueryClientsForProduct(product.getCode(), reportFilter));
    }

    @Override
    public void updateList() {
        // Clearing the field makes adapter() query again with the current filter. adapter() also
        // attaches the new adapter itself, so setAdapter then sets it a second time.
        mAdapter = null;
        reportsListView.setAdapter(adapter());
        setSums();
    }

    private void setSums() {
        ReportItemKeeper sumsForReports = mClientDAO.getSumsForReports(product.getCode(), reportFilter);
        orderPeriodSum.setText(formatterService.getPriceFormatWithCurrency(sumsForReports.getOrdersSum()));
        sellingPeriodSum.setText(formatterService.getPriceFormatWithCurrency(sumsForReports.getSellingSum()));
    }

}
