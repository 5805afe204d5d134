/*
 * Supplies the two pages of a report pager, a products list and a clients list, both built with
 * the same report filter.
 */
package kz.bravevan.agent.adapters;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import kz.bravevan.agent.activity.reports.ClientsListFragment_;
import kz.bravevan.agent.activity.reports.ProductsListFragment_;
import kz.bravevan.agent.activity.reports.ReportFilter;

public class ReportsFragmentsAdapter extends FragmentStateAdapter {
    private ReportFilter reportFilter;

    public ReportsFragmentsAdapter(@NonNull FragmentManager fragmentManager, @NonNull Lifecycle lifecycle, ReportFilter reportFilter) {
        super(fragmentManager, lifecycle);
        this.reportFilter = reportFilter;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // Position 1 gives the clients list; position 0, or any other value, gives the products
        // list. Both receive the filter under the argument key sorting_codes.
        switch (position) {
            case 1:
                return ClientsListFragment_.builder().arg("sorting_codes", reportFilter).build();
            default:
                return ProductsListFragment_.builder().arg("sorting_codes", reportFilter).build();
        }
    }

    @Override
    public int getItemCount() {
        // Fixed page count, matching the two fragments above.
        return 2;
    }
}
