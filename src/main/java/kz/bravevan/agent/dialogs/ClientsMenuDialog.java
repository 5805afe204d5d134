/*
 * Bottom sheet of actions for a single client, shown over a ClientsActivity. Once views are bound,
 * afterViews caches the host activity and hides the rows the license does not allow. Each click
 * handler then either starts an activity for the client or hands deletion to the host, logs a
 * named event through the host and dismisses the sheet. The client comes from the fragment
 * arguments and is passed on to each started activity as is.
 */
package kz.bravevan.agent.dialogs;

import android.view.View;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

import kz.bravevan.agent.R;
import kz.bravevan.agent.activity.client.ClientActivity_;
import kz.bravevan.agent.activity.client.ClientsActivity;
import kz.bravevan.agent.activity.documents.order.OrderActivity_;
import kz.bravevan.agent.activity.documents.order.OrdersActivity_;
import kz.bravevan.agent.activity.documents.refund.RefundsActivity_;
import kz.bravevan.agent.activity.reports.ReportProductsActivity_;
import kz.bravevan.agent.activity.visits.VisitActivity_;
import kz.bravevan.agent.activity.visits.VisitsActivity_;
import kz.bravevan.agent.db.models.ClientModel;
import kz.bravevan.common.enums.LicenseAccess;

@EFragment(R.layout.clients_menu_dialog)
public class ClientsMenuDialog
        extends BottomSheetDialogFragment {

    @ViewById(R.id.client_menu_refunds)
    TextView mRefundsButton;

    @ViewById(R.id.client_menu_visits)
    TextView mVisitsButton;

    @ViewById(R.id.client_menu_create_visit)
    TextView newVisitButton;

    /**
     * Filled from the fragment arguments before views are bound; if none was supplied it stays
     * null and null is what the handlers pass along.
     */
    @FragmentArg
    ClientModel client;

    /**
     * Assigned in afterViews, so every click handler depends on afterViews having run; a host that
     * is not a ClientsActivity makes the cast throw ClassCastException.
     */
    private ClientsActivity activity;

    @AfterViews
    public void afterViews() {
        activity = (ClientsActivity) getActivity();
        checkForFunctionality();
    }

    /**
     * REFUND gates the refunds row, and VISIT gates both the new-visit and the visits-list rows;
     * no check here touches the other rows, so they keep their layout visibility.
     */
    private void checkForFunctionality() {
        setFunctionality(mRefundsButton, LicenseAccess.REFUND);
        setFunctionality(newVisitButton, LicenseAccess.VISIT);
        setFunctionality(mVisitsButton, LicenseAccess.VISIT);
    }

    private void setFunctionality(View view, LicenseAccess access) {
        // GONE removes the row from layout entirely, so the remaining rows close up instead of
        // leaving a gap.
        view.setVisibility(activity.ps.has(access) ? View.VISIBLE : View.GONE);
    }

    @Click({R.id.client_menu_create_order})
    public void createOrder() {
        OrderActivity_.intent(activity)
                .mClient(client)
                .start();
        activity.logEvent("create_order_from_client_menu");
        // The sheet closes after the activity is launched, so it is not still open when the user
        // comes back.
        dismiss();
    }

    @Click({R.id.client_menu_create_visit})
    public void createVisit() {
        VisitActivity_.intent(activity)
                .mClient(client)
                .start();
        activity.logEvent("create_visit_from_client_menu");
        dismiss();
    }

    @Click({R.id.client_menu_orders})
    public void clientOrders() {
        OrdersActivity_.intent(activity)
                .mClientFilter(client)
                .start();
        activity.logEvent("orders_page_from_client_menu");
        dismiss();
    }

    @Click({R.id.client_menu_refunds})
    public void clientRefunds() {
        RefundsActivity_.intent(activity)
                .mClientFilter(client)
                .start();
        activity.logEvent("refunds_page_from_client_menu");
        dismiss();
    }

    @Click({R.id.client_menu_visits})
    public void clientVisits() {
        VisitsActivity_.intent(activity)
                .mClientFilter(client)
                .start();
        activity.logEvent("visits_page_from_client_menu");
        dismiss();
    }

    @Click({R.id.client_menu_card})
    public void clientCard() {
        ClientActivity_.intent(activity)
                .mClient(client)
                .start();
        activity.logEvent("client_page_from_client_menu");
        dismiss();
    }

    @Click({R.id.client_menu_reports})
    public void clientReport() {
        ReportProductsActivity_.intent(activity)
                .client(client)
                .start();
        activity.logEvent("report_page_from_client_menu");
        dismiss();
    }

    @Click(R.id.client_menu_delete)
    public void deleteClient() {
        // Confirmation and deletion are left to the host; the sheet closes right away, whatever
        // the user later answers.
        activity.deleteClientQuestion(client);
        activity.logEvent("delete_from_client_menu");
        dismiss();
    }
}
