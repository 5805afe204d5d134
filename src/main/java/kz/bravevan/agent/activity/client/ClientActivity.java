/*
 * Shows one client's card: the name with the formatted balance, an optional address and phone, and
 * lists of the client's contracts and outlets. Buttons on the card open order, payment, refund and
 * visit screens for that client. The subclass fills the client, views and services into fields
 * before afterViews runs. onResume first shows or hides the refund and visit buttons by license,
 * then rebuilds both lists from the DAOs, so data changed on another screen appears when the user
 * comes back. showHideDocuments folds the documents block open and closed, keeping its state in a
 * flag.
 */
package kz.bravevan.agent.activity.client;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import kz.bravevan.agent.activity.BaseActivity;
import kz.bravevan.agent.activity.documents.order.OrderActivity_;
import kz.bravevan.agent.activity.documents.order.OrdersActivity_;
import kz.bravevan.agent.activity.documents.payment.PaymentActivity_;
import kz.bravevan.agent.activity.documents.payment.PaymentsActivity_;
import kz.bravevan.agent.activity.documents.refund.RefundActivity_;
import kz.bravevan.agent.activity.documents.refund.RefundsActivity_;
import kz.bravevan.agent.activity.visits.VisitActivity_;
import kz.bravevan.agent.activity.visits.VisitsActivity_;
import kz.bravevan.agent.adapters.ContractsArrayAdapter;
import kz.bravevan.agent.adapters.OutletsArrayAdapter;
import kz.bravevan.agent.db.dao.ContractDAO;
import kz.bravevan.agent.db.dao.OutletDAO;
import kz.bravevan.agent.db.models.ClientModel;
import kz.bravevan.agent.db.models.ContractModel;
import kz.bravevan.agent.db.models.OutletModel;
import kz.bravevan.agent.service.FormatterService;
import kz.bravevan.common.enums.LicenseAccess;

public class ClientActivity extends BaseActivity {
    /**
     * Client whose card is shown; it is read from the launch intent and passed on to every screen
     * opened from here.
     */
    ClientModel mClient;

    TextView mTitleView;

    TextView mAddressView;

    TextView mPhoneNumberView;

    ListView mContractsListView;

    ListView mOutletsListView;

    /**
     * Starts false, so the first toggle opens the documents block.
     */
    private boolean isDocumentsButtonsShown;

    TextView newRefundButton;

    TextView mRefundsButton;

    TextView newVisitButton;

    TextView mVisitsButton;

    LinearLayout documentButtonsLayout;

    ImageView documentArrowIcon;

    ContractDAO mContractDAO;

    OutletDAO mOutletDAO;

    FormatterService formatterService;

    /**
     * Each call queries the DAOs again and installs new adapters in place of the earlier ones;
     * each adapter also serves as its list's item click listener.
     */
    public void afterViews() {
        // The title reads as the client name followed by the formatted balance in parentheses.
        mTitleView.setText(String.format("%s (%s)", mClient.getName(), formatterService.getPriceFormatWithCurrency(mClient.getBalance())));
        
        // A null address or phone only skips the update, leaving the view's visibility as the
        // layout or an earlier call left it.
        if (mClient.getAddress() != null) {
            mAddressView.setVisibility(View.VISIBLE);
            mAddressView.setText(mClient.getAddress());
        }

        if (mClient.getPhoneNumber() != null) {
            mPhoneNumberView.setVisibility(View.VISIBLE);
            mPhoneNumberView.setText(mClient.getPhoneNumber());
        }

        List<ContractModel> contractModels = mContractDAO.getContractsByClient(mClient);
        ContractsArrayAdapter contractsArrayAdapter = new ContractsArrayAdapter(this, mClient, contractModels, formatterService);
        mContractsListView.setAdapter(contractsArrayAdapter);
        mContractsListView.setOnItemClickListener(contractsArrayAdapter);

        List<OutletModel> outletsByClient = mOutletDAO.getOutletsByClient(mClient);
        OutletsArrayAdapter outletsArrayAdapter = new OutletsArrayAdapter(this, outletsByClient);
        mOutletsListView.setAdapter(outletsArrayAdapter);
        mOutletsListView.setOnItemClickListener(outletsArrayAdapter);

        // From API 21 on, a list with more than one row gets a fixed height; older versions size
        // it from a measured row after layout.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            checkListSize(mContractsListView, contractModels);
            checkListSize(mOutletsListView, outletsByClient);
        } else {
            setListSizeForKitKatVersion(mContractsListView, contractModels);
            setListSizeForKitKatVersion(mOutletsListView, outletsByClient);
        }
    }

    /**
     * Lists of zero or one element keep their layout height; longer ones are set to 300 pixels,
     * since layout params are in pixels, and the rows scroll inside that height.
     */
    private void checkListSize(ListView listView, List<?> list) {
        if (list.size() > 1) {
            ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
            layoutParams.height = 300;
            listView.setLayoutParams(layoutParams);
        }
    }

    // Resizes the list once it has been laid out, so its measured height is known
    private void setListSizeForKitKatVersion(ListView listView, List<?> list) {
        listView.post(() -> {
            View firstItem = listView.getChildAt(0);
            // With no child laid out yet, as for an empty list, the height is left unchanged.
            if (firstItem == null) {
                return;
            }
            ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
            // Example: 3 items, item height 120 and divider 2 give 3 * (120 + 2) = 366.
            layoutParams.height = list.size() * (firstItem.getHeight() + listView.getDividerHeight());
            listView.setLayoutParams(layoutParams);
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Button visibility is set before the lists are rebuilt; both steps rely on views bound in
        // onCreate, which always precedes onResume.
        checkForFunctionality();
        afterViews();
    }

    private void checkForFunctionality() {
        setFunctionality(newRefundButton, LicenseAccess.REFUND);
        setFunctionality(mRefundsButton, LicenseAccess.REFUND);
        setFunctionality(newVisitButton, LicenseAccess.VISIT);
        setFunctionality(mVisitsButton, LicenseAccess.VISIT);
    }

    private void setFunctionality(View view, LicenseAccess access) {
        // GONE rather than INVISIBLE, so a missing license also frees the button's space in the
        // layout.
        view.setVisibility(ps.has(access) ? View.VISIBLE : View.GONE);
    }

    public void call(View v) {
        // ACTION_DIAL only opens the dialer with the number filled in; the user still places the
        // call, so no call permission is needed.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mClient.getPhoneNumber()));
        startActivity(intent);
    }

    public void createOrder(View v) {
        // Create screens receive the client as their mClient extra, while the matching list
        // screens below take it as the filter extra mClientFilter.
        OrderActivity_.intent(this)
                .mClient(mClient)
                .start();
        // The analytics event is logged after the start call returns, once per tap.
        logEvent("create_order_from_client_card");
    }

    public void showOrders(View v) {
        OrdersActivity_.intent(this)
                .mClientFilter(mClient)
                .start();
        logEvent("orders_page_from_client_card");
    }

    public void createRefund(View v) {
        RefundActivity_.intent(this)
                .mClient(mClient)
                .start();
        logEvent("create_refund_from_client_card");
    }

    public void showRefunds(View v) {
        RefundsActivity_.intent(this)
                .mClientFilter(mClient)
                .start();
        logEvent("refunds_page_from_client_card");
    }

    public void createVisit(View v) {
        VisitActivity_.intent(this)
                .mClient(mClient)
                .start();
        logEvent("create_visit_from_client_card");
    }

    public void showVisits(View v) {
        VisitsActivity_.intent(this)
                .mClientFilter(mClient)
                .start();
        logEvent("visits_page_from_client_card");
    }

    public void createPayment(View v) {
        PaymentActivity_.intent(this)
                .mClient(mClient)
                .start();
        logEvent("create_payment_from_client_card");
    }

    public void showPayments(View v) {
        PaymentsActivity_.intent(this)
                .mClientFilter(mClient)
                .start();
        logEvent("payments_page_from_client_card");
    }

    /**
     * Toggles the documents block; the angle passed to rotateImage follows the state, 180 while
     * open and 0 while closed.
     */
    public void showHideDocuments() {
        if (isDocumentsButtonsShown) {
            documentButtonsLayout.setVisibility(View.GONE);
            isDocumentsButtonsShown = false;
            rotateImage(documentArrowIcon, 0);
        } else {
            documentButtonsLayout.setVisibility(View.VISIBLE);
            isDocumentsButtonsShown = true;
            rotateImage(documentArrowIcon, 180);
        }
    }
}
