package kz.bravevan.agent.activity.reports;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import kz.bravevan.agent.adapters.ReportItemAdapter;
import kz.bravevan.agent.db.dao.ProductDAO;
import kz.bravevan.agent.service.FormatterService;

public class ProductsListFragment
    extends Fragment
{

    ProductDAO mProductDAO;
    ReportFilter reportFilter;
    RecyclerView reportProductsView;
    TextView emptyStatusText;
    FormatterService formatterService;
    private ReportItemAdapter mAdapter;

    public void afterViews() {
        adapter();
    }

    /**
     * The adapter is built only on the first call. Later calls return the same adapter, holding
     * the data loaded then, and set it on a list view that was created again.
     */
    public ReportItemAdapter adapter() {
        if (mAdapter == null) {
            List<ReportItemKeeper> items = getItems();
            // Create an adapter and supply the data to be displayed.
            mAdapter = new ReportItemAdapter(getContext(), items, true, false, formatterService, mProductDAO, reportFilter);
        }
        if (reportProductsView != null && reportProductsView.getAdapter() != mAdapter) {
            // Connect the adapter with the RecyclerView.
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
            reportProductsView.setLayoutManager(linearLayoutManager);
            reportProductsView.setAdapter(mAdapter);
            // The empty-state text is only shown here and never hidden, so it keeps its layout
            // visibility when items exist.
            if (mAdapter.isEmpty()) {
                emptyStatusText.setVisibility(View.VISIBLE);
            }
        }
        return mAdapter;
    }

    public List<ReportItemKeeper> getItems() {
        // reportFilter stays null if the fragment was created without the filter argument.
        return mProductDAO.getProductsForReports(mProductDAO.getQueryProducts(reportFilter));
    }

}
