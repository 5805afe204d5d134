/*
 * Filter chooser for the clients screen, anchored below its view. Each of the three items calls
 * the matching lt, gt or eq filter method on the ClientsActivity that opened it. Items come from
 * popup_menu_clients_filter.
 */
package kz.bravevan.agent.menus;

import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;

import kz.bravevan.agent.R;
import kz.bravevan.agent.activity.client.ClientsActivity;

public class ClientsSearchPopupMenu extends AbstractPopupMenu {
    /**
     * Typed as ClientsActivity rather than Context so that the filter methods can be called
     * directly.
     */
    private ClientsActivity activity;

    public ClientsSearchPopupMenu(ClientsActivity context, View anchor) {
        // Gravity.BOTTOM aligns the popup to the bottom of the anchor.
        super(context, anchor, Gravity.BOTTOM);
        activity = context;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.clients_lt_filter:
                activity.clientsLtFilter();
                return true;

            case R.id.clients_gt_filter:
                activity.clientsGtFilter();
                return true;

            case R.id.clients_eq_filter:
                activity.clientsEqFilter();
                return true;

            default:
                return false;
        }
    }

    @Override
    public int menuRes() {
        return R.menu.popup_menu_clients_filter;
    }
}
