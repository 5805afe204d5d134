/*
 * Lists clients for a report in a RecyclerView, filtered by reportFilter. The adapter is built
 * once from the ClientDAO query and attached whenever a new list view is present.
 */
package kz.bravevan.agent.activity.reports;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import kz.bravevan.agent.adapters.ReportItemAdapter;
import kz.bravevan.agent.db.dao.ClientDAO;
import kz.bravevan.agent.service.FormatterService;

public class ClientsListFragment extends Fragment {

    RecyclerView reportClientsView;

    ClientDAO mClientDAO;

    FormatterService formatterService;

    ReportFilter reportFilter;

    TextView emptyStatusText;

    private ReportItemAdapter mAdapter;

    public void afterViews() {
        adapter();
    }

    /**
     * Creates the adapter only on the first call and attaches it only when the RecyclerView exists
     * and shows a different adapter. Repeated calls therefore do not reset the layout manager, and
     * a recreated view gets the same adapter.
     */
    public ReportItemAdapter adapter(){
        if (mAdapter == null) {
            mAdapter = new ReportItemAdapter(getContext(), getItems(), true, true, formatterService, mClientDAO, reportFilter);
        }
        if (reportClientsView != null && reportClientsView.getAdapter() != mAdapter) {
            LinearLayoutManager llm = new LinearLayoutManager(getContext());
            reportClientsView.setLayoutManager(llm);
            reportClientsView.setAdapter(mAdapter);
            if(mAdapter.isEmpty()){
                emptyStatusText.setVisibility(View.VISIBLE);
            }
        }
        return mAdapter;
    }

    /**
     * The result reflects reportFilter at the time of the call; the adapter built from it is not
     * reloaded here.
     */
    public List<ReportItemKeeper> getItems(){
        return mClientDAO.getClientsForReports(mClientDAO.getQueryClients(reportFilter));
    }
}
