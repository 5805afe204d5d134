/*
 * Popup of actions for one client row. Every item except delete starts an activity from the stored
 * context and passes the client to it, either as the record to work on or as a list filter. Delete
 * only hands the client to the interface the caller supplied, which carries out the removal. Items
 * come from popup_menu_clients.
 */
package kz.bravevan.agent.menus;

import android.content.Context;
import android.view.MenuItem;
import android.view.View;

import kz.bravevan.agent.R;
import kz.bravevan.agent.activity.client.ClientActivity_;
import kz.bravevan.agent.activity.documents.order.OrderActivity_;
import kz.bravevan.agent.activity.documents.order.OrdersActivity_;
import kz.bravevan.agent.activity.documents.payment.PaymentsActivity_;
import kz.bravevan.agent.activity.documents.refund.RefundsActivity_;
import kz.bravevan.agent.activity.reports.ReportProductsActivity_;
import kz.bravevan.agent.activity.visits.VisitActivity_;
import kz.bravevan.agent.activity.visits.VisitsActivity_;
import kz.bravevan.agent.db.models.ClientModel;

public class ClientsPopupMenu extends AbstractPopupMenu {
    ClientModel mClient;
    Context mContext;

    /**
     * Used only for delete, the one action that does not start an activity straight from mContext.
     */
    private ClientsPopupMenuInterface menuInterface;

    public ClientsPopupMenu(Context context, View anchor, ClientModel client, ClientsPopupMenuInterface clientsPopupMenuInterface) {
        super(context, anchor);
        mContext = context;
        mClient = client;
        menuInterface = clientsPopupMenuInterface;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // Returning true marks the click as handled, and unknown ids return false so the platform
        // may deal with them.
        switch (menuItem.getItemId()) {
            // The card, new-visit and new-order screens receive the client as mClient, and the
            // report screen receives it through client().
            case R.id.client_menu_card:
                ClientActivity_.intent(mContext).mClient(mClient).start();
                return true;

            case R.id.client_menu_create_visit:
                VisitActivity_.intent(mContext).mClient(mClient).start();
                return true;

            case R.id.client_menu_create_order:
                OrderActivity_.intent(mContext).mClient(mClient).start();
                return true;

            case R.id.client_menu_reports:
                ReportProductsActivity_.intent(mContext).client(mClient).start();
                return true;

            // The visit, order, payment and refund list screens receive the client as
            // mClientFilter rather than as mClient.
            case R.id.client_menu_visits:
                VisitsActivity_.intent(mContext).mClientFilter(mClient).start();
                return true;

            case R.id.client_menu_orders:
                OrdersActivity_.intent(mContext).mClientFilter(mClient).start();
                return true;

            case R.id.client_menu_payments:
                PaymentsActivity_.intent(mContext).mClientFilter(mClient).start();
                return true;

            case R.id.client_menu_refunds:
                RefundsActivity_.intent(mContext).mClientFilter(mClient).start();
                return true;

            case R.id.client_menu_delete:
                // Nothing is removed here; the client is passed on, and the implementer decides
                // what deleting means.
                menuInterface.delete(mClient);
                return true;

            default:
                return false;
        }
    }

    @Override
    public int menuRes() {
        return R.menu.popup_menu_clients;
    }

    /**
     * delete is called with the same client object the menu was built with.
     */
    public interface ClientsPopupMenuInterface {
        void delete(ClientModel client);
    }
}
