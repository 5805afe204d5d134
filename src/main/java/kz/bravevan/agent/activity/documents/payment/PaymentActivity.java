/*
 * Lets the user create or edit a payment: its cash box, client, contract, received amount and
 * comment, one order set in the order field, and a list of further orders the payment is linked
 * to. The screen is filled from the extras in afterViews. After that, each picker is started for a
 * result, and its handler updates mPayment or the order state and in most cases calls changed().
 * The payment, the order field's link and the list's links are written together by createOrUpdate,
 * either in save or in the save-before-print handler. mChanged decides whether back and print ask
 * to save first, and paymentOrderList must stay row-for-row in step with the adapter because row
 * positions index into it.
 */
package kz.bravevan.agent.activity.documents.payment;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.androidannotations.annotations.AfterTextChange;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import kz.bravevan.agent.R;
import kz.bravevan.agent.activity.BaseActivity;
import kz.bravevan.agent.activity.client.ClientsActivity_;
import kz.bravevan.agent.activity.documents.order.OrderActivity;
import kz.bravevan.agent.activity.documents.order.OrderActivity_;
import kz.bravevan.agent.activity.documents.order.OrdersActivity_;
import kz.bravevan.agent.adapters.OrderPaymentItemAdapter;
import kz.bravevan.agent.callbacks.PaymentOrderPopupCallback;
import kz.bravevan.agent.db.dao.CashBoxDAO;
import kz.bravevan.agent.db.dao.OrderProductsDAO;
import kz.bravevan.agent.db.dao.PaymentDAO;
import kz.bravevan.agent.db.dao.PaymentOrderDAO;
import kz.bravevan.agent.db.dao.SellingDAO;
import kz.bravevan.agent.db.dao.StatusDAO;
import kz.bravevan.agent.db.models.CashBoxModel;
import kz.bravevan.agent.db.models.ClientModel;
import kz.bravevan.agent.db.models.ContractModel;
import kz.bravevan.agent.db.models.OrderModel;
import kz.bravevan.agent.db.models.OrderProductModel;
import kz.bravevan.agent.db.models.PaymentModel;
import kz.bravevan.agent.db.models.PaymentOrderModel;
import kz.bravevan.agent.dialogs.ChooseClientContractDialog_;
import kz.bravevan.agent.dialogs.OrderCommentDialog_;
import kz.bravevan.agent.dialogs.YesNoDialog_;
import kz.bravevan.agent.menus.PaymentOrderPopupMenu;
import kz.bravevan.agent.service.FormatterService;
import kz.bravevan.agent.service.bluetooth.ReceiptTemplateService;
import kz.bravevan.agent.utils.CrashesUtils;

/**
 * The two interfaces bring row clicks from the orders list (onClick) and the order popup's actions
 * (removeOrder, openOrder) back into this screen.
 */
@EActivity(R.layout.payment_edit)
public class PaymentActivity extends BaseActivity implements OrderPaymentItemAdapter.ItemClickListener, PaymentOrderPopupCallback {

    /**
     * Start type given by the order screen; with it, taps on the order field do nothing, and a
     * save hands the link back to the caller under PAYMENT_ORDER_FOR_ORDER_CODE.
     */
    public static final int START_FROM_ORDER = 100;
    /**
     * Start type this screen passes to the orders list when it opens it as a picker.
     */
    public static final int START_FROM_NEW_PAYMENT = 108;
    public static final String PAYMENT_ORDER_FOR_ORDER_CODE = "PAYMENT_ORDER_FOR_ORDER_CODE";
    private static final String ORDER_CODE = "ORDER_CODE";
    private static final int CLIENT_PICKER = 102;
    private static final int CONTRACT_PICKER = 103;
    private static final int COMMENT_PICKER = 104;
    private static final int ORDERS_PICKER = 105;
    private static final int ONE_ORDER_PICKER = 106;
    private static final int SAVE_QUESTION = 107;
    private static final int ORDER_REMOVE_QUESTION = 109;
    private static final int DOCUMENT_SAVE_CHECKER = 110;
    /**
     * Set once in afterViews: true for a new payment, and for a loaded one only when its status
     * does not report isCreated(); canEdit() reads it before every edit.
     */
    private boolean mCanEdit;
    /**
     * Set only by changed() and cleared once the screen is filled and after a save from the print
     * flow; it decides whether back and print ask to save first.
     */
    private boolean mChanged;
    /**
     * Whether the orders block is shown; showOrders passes the old value to
     * showHideViewWithArrowIcon and then flips it.
     */
    private boolean isOrderPaymentShown;
    @Extra
    PaymentModel mPayment;
    /**
     * When given, its payment and order take the place of mPayment in afterViews.
     */
    @Extra
    PaymentOrderModel mPaymentOrderModel;
    @Extra
    ClientModel mClient;
    /**
     * Only compared with START_FROM_ORDER; every other value behaves alike here.
     */
    @Extra
    int mStartType;
    @ViewById(R.id.document_title)
    TextView mPaymentTitle;
    @ViewById(R.id.document_cashbox_view)
    TextView mCashBoxView;
    @ViewById(R.id.document_cashbox_view_picker)
    ImageView mCashBoxPickerView;
    @ViewById(R.id.document_cashbox_view_checker)
    ImageView mCashBoxCheckerView;
    @ViewById(R.id.document_client_view)
    TextView mClientView;
    @ViewById(R.id.document_client_view_picker)
    ImageView mClientPickerView;
    @ViewById(R.id.document_client_view_checker)
    ImageView mClientCheckerView;
    @ViewById(R.id.document_contract_view)
    TextView mContractView;
    @ViewById(R.id.document_contract_view_checker)
    ImageView mContractCheckerView;
    @ViewById(R.id.document_contract_view_picker)
    ImageView mContractPickerView;
    @ViewById(R.id.document_order_view)
    TextView mOrderView;
    @ViewById(R.id.order_count_text)
    TextView mOrderCountText;
    @ViewById(R.id.document_order_view_picker)
    ImageView mOrderPickerView;
    @ViewById(R.id.document_order_view_checker)
    ImageView mOrderCheckerView;
    @ViewById(R.id.orders_block)
    RelativeLayout mOrdersBlock;
    @ViewById(R.id.orders_list)
    RecyclerView mOrderListView;
    @ViewById(R.id.sum_orders_block)
    LinearLayout mOrdersSumBlock;
    @ViewById(R.id.sum_sellings_block)
    LinearLayout mSellingSumBlock;
    @ViewById(R.id.count_money_ordered)
    TextView mCountMoneyOrderedText;
    @ViewById(R.id.count_money_shipped)
    TextView mCountMoneySellingText;
    @ViewById(R.id.count_money_received)
    EditText mCountMoneyReceivedEdit;
    @ViewById(R.id.add_comment)
    TextView addCommentBtn;
    @ViewById(R.id.comment_block)
    LinearLayout mCommentBlock;
    @ViewById(R.id.payment_comment)
    TextView mPaymentCommentText;
    @ViewById(R.id.order_list_empty_text)
    TextView orderListEmptyText;
    @ViewById(R.id.document_values_block)
    ViewGroup mDocumentMainValuesBlock;
    @ViewById(R.id.arrow_orders)
    ImageView mOrdersArrowIcon;
    @Bean
    PaymentDAO mPaymentDAO;
    @Bean
    PaymentOrderDAO mPaymentOrderDAO;
    @Bean
    CashBoxDAO mCashBoxDAO;
    @Bean
    SellingDAO mSellingDAO;
    @Bean
    OrderProductsDAO mOrderProductsDAO;
    @Bean
    StatusDAO mStatusDAO;
    @Bean
    FormatterService formatterService;
    /**
     * The order in the order field, or null when there is none; mPaymentOrderModel is its link
     * when both are set, and setSums reads only this order.
     */
    private OrderModel mOrder;
    private OrderPaymentItemAdapter mAdapter;
    /**
     * Links shown as rows in mAdapter, kept in the same order: updateIndex adds to both, the
     * remove handler removes the same index from both, and getOrdersList builds both from one DAO
     * result.
     */
    private List<PaymentOrderModel> paymentOrderList;
    /**
     * Held from removeOrder until the yes/no result arrives.
     */
    private OrderModel mOrderToRemove;

    @AfterViews
    public void afterViews() {
        // The mPaymentOrderModel extra supplies both payment and order; otherwise the payment's
        // stored link, if any, gives the order.
        if (mPaymentOrderModel != null) {//PAYMENT OR PAYMENT WITH ORDER
            mPayment = mPaymentOrderModel.getPayment();
            mOrder = mPaymentOrderModel.getOrder();

        } else {
            mPaymentOrderModel = mPaymentOrderDAO.getPaymentOrder(mPayment);
            if (mPaymentOrderModel != null) {
                mOrder = mPaymentOrderModel.getOrder();
            }
        }
        if (mPayment == null) {//START FROM NEW PAYMENT
            mCanEdit = true;
            // A new payment gets the status from getNew() and the cash box saved as main in the
            // preferences.
            mPayment = new PaymentModel();
            mPayment.setStatus(mStatusDAO.getNew());
            paymentOrderList = new ArrayList<>();
            setPaymentCashBox();

            if (mClient != null)
                setClient(mClient);
            mPaymentTitle.setText(R.string.new_payment);

            if (mOrder != null) {//START FROM ORDER
                // The extra link is pointed at the new payment object so that a save stores it
                // against this payment.
                mPaymentOrderModel.setPayment(mPayment);
                setOrder(mOrder);
                setClient(mOrder.getClient());
            }

        } else {//START FROM PAYMENT
            setPaymentCashBoxView(mPayment.getCashBox());
            // Payments whose status reports isCreated() open read-only: canEdit() refuses every
            // change and the amount field is disabled.
            mCanEdit = !mPayment.getStatus().isCreated();
            if (!mCanEdit) mCountMoneyReceivedEdit.setEnabled(false);
            if (mOrder != null) {//PAYMENT WITH ORDER
                setOrder(mOrder);
                setClient(mOrder.getClient());
                // setClient first sets the client's default contract, so the order's contract must
                // be set after it to take effect.
                setClientContract(mOrder.getContract());
            } else {
                setClient(mPayment.getClient());
            }
            setComment(mPayment.getComment());
            // The stored amount overwrites whatever setOrder put in the amount field.
            mCountMoneyReceivedEdit.setText(formatterService.getPriceFormatWOSpaces(mPayment.getAmount()));
        }
        // adapter() reloads paymentOrderList from the database, replacing the empty list made for
        // a new payment.
        adapter();
        updateOrdersList();
        // Filling the fields above is not an edit by the user.
        mChanged = false;
    }

    @Click({R.id.document_order_view_picker, R.id.document_order_view})
    public void addOrderToPayment(View v) {
        // When opened from an order, the order field stays as given.
        if (mStartType != START_FROM_ORDER) {
            // With an order already set, the tap offers that order's popup, whose actions arrive
            // in removeOrder and openOrder, instead of picking another order.
            if (hasOrder()) {
                PaymentOrderPopupMenu paymentOrderPopupMenu = new PaymentOrderPopupMenu(this, v, this, mOrder);
                paymentOrderPopupMenu.show();
            } else if (canEdit()) {
                // The picker is filtered to the payment's client when one is set; the chosen order
                // comes back to resultOrderPicker.
                if (mPayment.getClient() != null) {
                    OrdersActivity_.intent(this).mStartType(START_FROM_NEW_PAYMENT)
                            .mClientFilter(mPayment.getClient()).startForResult(ONE_ORDER_PICKER);
                } else {
                    OrdersActivity_.intent(this).mStartType(START_FROM_NEW_PAYMENT).startForResult(ONE_ORDER_PICKER);
                }
            }
        }
    }

    @Click({R.id.document_client_view_picker, R.id.document_client_view})
    public void clientPicker() {
        // The client list is started with CONTRACT_PICKER as its start type; its result is routed
        // by CLIENT_PICKER to resultClientPicker.
        if (canEdit())
            ClientsActivity_.intent(this).mStartType(CONTRACT_PICKER).startForResult(CLIENT_PICKER);
    }

    @Click({R.id.document_contract_view_picker, R.id.document_contract_view})
    public void contractPicker() {
        // Contracts are listed for a client, so a client must be chosen first; hasClient shows a
        // message otherwise.
        if (canEdit() && hasClient()) {
            ChooseClientContractDialog_.intent(this)
                    .mClient(mPayment.getClient())
                    .startForResult(CONTRACT_PICKER);
        }
    }

    @Click(R.id.print_check_button)
    public void printPaymentCheck() {
        ReceiptTemplateService receiptTemplateService = new ReceiptTemplateService(this, 32);
        // Client, contract, cash box and a positive amount must all pass before anything is
        // printed.
        if (checkData()) {
            // Only a saved payment (it has a code) with no unsaved edits is printed; otherwise the
            // user is asked to save first, and resultSaveForPayment prints after saving.
            if (!mChanged && mPayment.getCode() != null) {
                if (mPaymentOrderModel == null) {
                    printCheck(receiptTemplateService.receiptPayment(mPayment));
                    logEvent("print_payment");
                } else {
                    // With an order link, the receipt also lists the products of the order field's
                    // order, read from the database.
                    List<OrderProductModel> orderProductList = mOrderProductsDAO.getProductsByDocument(mOrder);
                    printCheck(receiptTemplateService.receiptPaymentOrder(mPayment, orderProductList));
                    logEvent("print_payment_with_order");
                }
            } else {
                YesNoDialog_.intent(this).mTitle(R.string.payment_save_question).startForResult(DOCUMENT_SAVE_CHECKER);
            }
        }
    }

    @OnActivityResult(DOCUMENT_SAVE_CHECKER)
    public void resultSaveForPayment(int resultCode, Intent data) {
        if (resultCode == RESULT_OK && data != null) {
            // The answer extra defaults to false, so a missing extra counts as no.
            boolean ok = getBooleanFromExtras(data, "YES_NO_DIALOG_RESULT", false);
            // A yes on a read-only payment does nothing beyond canEdit's message.
            if (ok && canEdit()) {
                try {
                    if (checkData()) {
                        // The amount is taken from the text field at save time, not from earlier
                        // typing.
                        mPayment.setAmount(getReceivedSum());
                        mPaymentDAO.createOrUpdate(mPayment, getPaymentOrders());
                        // Cleared before the retry below, or printPaymentCheck would ask to save
                        // again; if the payment still has no code after the save, it does ask
                        // again.
                        mChanged = false;
                        printPaymentCheck();
                        // Unlike save(), this path sets the result for the order screen but keeps
                        // this screen open.
                        if (mStartType == START_FROM_ORDER) {
                            Intent paymentOrderData = getIntent();
                            paymentOrderData.putExtra(PAYMENT_ORDER_FOR_ORDER_CODE, mPaymentOrderModel);
                            setResult(RESULT_OK, paymentOrderData);
                        }
                    }
                } catch (SQLException e) {
                    // A failed write is only logged; mChanged keeps its value and nothing is
                    // printed.
                    CrashesUtils.logException(e);
                }
            }
        }
    }

    @Click(R.id.add_comment)
    public void addComment() {
        // addComment and editComment open the same dialog with the current comment; its result
        // goes to resultCommentPicker.
        if (canEdit()) {
            String comment = mPayment.getComment();
            OrderCommentDialog_.intent(this)
                    .mComment(comment)
                    .startForResult(COMMENT_PICKER);
        }
    }

    @Click(R.id.edit_comment_img_view)
    public void editComment() {
        if (canEdit()) {
            String comment = mPayment.getComment();
            OrderCommentDialog_.intent(this)
                    .mComment(comment)
                    .startForResult(COMMENT_PICKER);
        }
    }

    @Click(R.id.add_order_to_payment)
    public void addOrdersToPayment() {
        // Further orders can be added only once a client is chosen, since the list is filtered by
        // it.
        if (canEdit() && hasClient()) {
            OrdersActivity_.intent(this).mStartType(START_FROM_NEW_PAYMENT)
                    .mClientFilter(mPayment.getClient()).startForResult(ORDERS_PICKER);
        }
    }

    private boolean canEdit() {
        // Each refusal shows its reason; the deleted status is checked only once editing is
        // allowed at all.
        if (!mCanEdit) {
            showInfo(R.string.valid_payment_edit);
            return false;
        } else if (mPayment.getStatus().equals(mStatusDAO.getDeleted())) {
            showInfo(R.string.valid_payment_deleted);
            return false;
        }
        return true;
    }

    private boolean hasClient() {
        if (mPayment.getClient() == null) {
            showInfo(R.string.valid_client_have);
            return false;
        }
        return true;
    }

    @Click(R.id.orders_list_show_btn)
    public void showOrders() {
        showHideViewWithArrowIcon(isOrderPaymentShown, mOrdersBlock, mOrdersArrowIcon);
        isOrderPaymentShown = !isOrderPaymentShown;
    }

    @Click(R.id.document_save)
    public void save() {
        // canEdit runs first, so a read-only payment shows only its own message and never reaches
        // validation.
        if (canEdit() && checkData()) {
            try {
                mPayment.setAmount(getReceivedSum());
                // One call stores the payment with every link returned by getPaymentOrders.
                mPaymentDAO.createOrUpdate(mPayment, getPaymentOrders());
                if (mStartType == START_FROM_ORDER) {
                    Intent data = getIntent();
                    data.putExtra(PAYMENT_ORDER_FOR_ORDER_CODE, mPaymentOrderModel);
                    setResult(RESULT_OK, data);
                }
                logEvent("payment_was_saved");
                // finish() is reached only after a successful write; an SQLException is logged and
                // the screen stays open with the edits.
                finish();
            } catch (SQLException e) {
                CrashesUtils.logException(e);
            }
        }
    }

    @AfterTextChange(R.id.count_money_received)
    public void onAmountChanged() {
        // Only payments that already have a code are marked changed by typing. compareTo ignores
        // scale, so 100.0 and 100.00 count as equal here.
        if (mPayment.getCode() != null && mPayment.getAmount().compareTo(getReceivedSum()) != 0) {
            changed();
        }
    }

    @OnActivityResult(ONE_ORDER_PICKER)
    public void resultOrderPicker(int resultCode, Intent data) {
        if (resultCode == RESULT_OK && data != null) {
            logEvent("payments_order_added");
            mOrder = getDataFromExtras(data, ORDER_CODE, OrderModel.class);

            if (mOrder != null) {
                // Orders with a sum of zero or less are refused and mOrder is reset to null; an
                // existing link is reused, so only one order-field link is kept.
                if (mOrder.getSum() > 0) {
                    if (mPaymentOrderModel != null) {
                        mPaymentOrderModel.setOrder(mOrder);
                    } else {
                        mPaymentOrderModel = new PaymentOrderModel(mPayment, mOrder);
                    }
                    setOrder(mOrder);
                    setClient(mOrder.getClient());
                    changed();
                } else {
                    mOrder = null;
                    showInfo(R.string.valid_payments_order_sum_is_null);
                }
            }
        }
    }

    @OnActivityResult(ORDER_REMOVE_QUESTION)
    public void resultDeleteOrderFromPayment(int resultCode, Intent data) {
        if (resultCode == RESULT_OK && data != null) {
            // A missing answer extra counts as no and leaves everything as it is.
            boolean ok = getBooleanFromExtras(data, "YES_NO_DIALOG_RESULT", false);
            if (ok) {
                // The order leaves the orders list and its row, or a save would bring its link
                // back.
                for (int i = paymentOrderList.size() - 1; i >= 0; i--) {
                    if (paymentOrderList.get(i).getOrder().equals(mOrderToRemove)) {
                        paymentOrderList.remove(i);
                        mAdapter.remove(i);
                    }
                }
                // Refreshes the count, the empty state and the sums once the rows are gone.
                updateOrdersList();
                // Another order than the order field's is unlinked by the next save.
                if (!mOrderToRemove.equals(mOrder)) {
                    changed();
                    return;
                }
                // Removing the order field's order unlocks the main values block and the amount
                // again, and deletes the stored link from the database at once instead of at the
                // next save; this branch does not call changed().
                setOrderDefaultView();
                enableDisableView(mDocumentMainValuesBlock, true);

                mPaymentOrderDAO.deletePaymentOrder(mPayment);
                mOrder = null;
                mPaymentOrderModel = null;
                setSums();
            }
        }
    }

    @OnActivityResult(CLIENT_PICKER)
    public void resultClientPicker(int resultCode, Intent data) {
        if (resultCode == RESULT_OK && data != null) {
            logEvent("payments_client_picker");
            // Choosing a client also replaces the contract with that client's default one.
            ClientModel clientModel = getDataFromExtras(data, "CLIENT", ClientModel.class);
            setClient(clientModel);
            changed();
        }
    }

    @OnActivityResult(CONTRACT_PICKER)
    public void resultContractPicker(int resultCode, Intent data) {
        if (resultCode == RESULT_OK && data != null) {
            logEvent("payments_contract_picker");
            ContractModel contractModel = getDataFromExtras(data, "CHOOSE_CONTRACT_DIALOG_RESULT", ContractModel.class);
            setClientContract(contractModel);
            changed();
        }
    }

    @OnActivityResult(COMMENT_PICKER)
    public void resultCommentPicker(int resultCode, Intent data) {
        if (resultCode == RESULT_OK && data != null) {
            logEvent("payment_comment_added");
            String comment = getDataFromExtras(data, "ADD_COMMENT_DIALOG_RESULT", String.class);
            if (comment != null) {
                // The comment is trimmed before it is stored; a blank result hides the comment
                // block and shows the add button again.
                setComment(comment.trim());
                changed();
            }
        }
    }

    @OnActivityResult(ORDERS_PICKER)
    public void resultOrdersPicker(int resultCode, Intent data) {
        if (resultCode == RESULT_OK && data != null) {
            logEvent("payments_order_added");
            OrderModel orderModel = getDataFromExtras(data, ORDER_CODE, OrderModel.class);

            if (orderModel != null) {
                // Rows are added only for orders with a positive sum, and each row carries the
                // selling sum read for that order.
                if (orderModel.getSum() > 0) {
                    OrderPaymentItemKeeper paymentItemKeeper =
                            new OrderPaymentItemKeeper(orderModel);
                    paymentItemKeeper.setSellingSum(mSellingDAO.getSumByOrder(orderModel));
                    // updateIndex adds the row and its link only when the adapter does not report
                    // holding it already; changed() is still called either way.
                    updateIndex(paymentItemKeeper, orderModel);
                    updateOrdersList();
                    changed();
                } else {
                    showInfo(R.string.valid_payments_order_sum_is_null);
                }
            }
        }
    }

    @OnActivityResult(SAVE_QUESTION)
    public void resultSaveOrderQuestion(int resultCode, Intent data) {
        if (resultCode == RESULT_OK && data != null) {
            // A missing answer extra counts as no, which closes the screen without saving.
            boolean ok = getBooleanFromExtras(data, "YES_NO_DIALOG_RESULT", false);
            if (ok) {
                // save() finishes only when validation and the write succeed; otherwise the screen
                // stays open with its edits.
                save();
            } else {
                finish();
            }
        }
    }

    @Override
    @Click(R.id.back)
    public void finishActivity(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // The screen closes without a prompt only while mChanged is false; otherwise SAVE_QUESTION
        // decides between save() and finish().
        if (!mChanged) {
            super.onBackPressed();
        } else
            YesNoDialog_.intent(this).mTitle(R.string.payment_save_question).startForResult(SAVE_QUESTION);
    }

    @Override
    public void onClick(View v, int position) {
        // The orders list holds the links in the order of the rows.
        PaymentOrderPopupMenu paymentOrderPopupMenu
                = new PaymentOrderPopupMenu(this, v, this, paymentOrderList.get(position).getOrder());
        paymentOrderPopupMenu.show();
    }

    @Override
    public void removeOrder(OrderModel order) {
        if (canEdit()) {
            // The order is kept until the yes/no dialog answers in resultDeleteOrderFromPayment.
            mOrderToRemove = order;
            YesNoDialog_.intent(this).mTitle(R.string.payment_remove_order_question)
                    .startForResult(ORDER_REMOVE_QUESTION);
        } else {
            showInfo(R.string.valid_payment_edit);
        }
    }

    @Override
    public void openOrder(OrderModel orderModel) {
        // The order screen is started without asking for a result.
        OrderActivity_.intent(this).mOrder(orderModel).mStartType(OrderActivity.START_FROM_PAYMENT).start();
    }

    private void setOrder(OrderModel orderModel) {
        // The amount field first takes the full order sum; setSums may then replace it with the
        // selling sum while the payment has no amount yet.
        mCountMoneyReceivedEdit.setText(formatterService.getPriceFormatWOSpaces(orderModel.getSum()));
        setOrderView();
        setSums();
        // Disables every view under the main values block and, through enableDisableView, the
        // amount field, so these follow the order.
        enableDisableView(mDocumentMainValuesBlock, false);
    }

    private void setOrderView() {
        mOrderPickerView.setImageDrawable(getImgIcon(R.drawable.ico_order_dark));
        mOrderView.setText(R.string.order_title);
        mOrderView.setTextColor(getResources().getColor(R.color.first_text_color));
        mOrderCheckerView.setVisibility(View.VISIBLE);
    }

    private void setOrderDefaultView() {
        mOrderPickerView.setImageDrawable(getImgIcon(R.drawable.ico_order_gray));
        mOrderView.setText(R.string.payment_choose_order);
        mOrderView.setTextColor(getResources().getColor(R.color.second_text_color));
        mOrderCheckerView.setVisibility(View.GONE);
    }

    private void setClient(ClientModel clientModel) {
        // Sets the client, then always overwrites the contract with the client's default one.
        mPayment.setClient(clientModel);
        setClientView(clientModel);
        setClientContract(clientModel.getDefaultContract());
    }

    private void setClientView(ClientModel clientModel) {
        mClientPickerView.setImageDrawable(getImgIcon(R.drawable.ico_user_min_black));
        mClientView.setText(clientModel.getName());
        mClientView.setTextColor(getResources().getColor(R.color.first_text_color));
        mClientCheckerView.setVisibility(View.VISIBLE);
    }

    private void setClientContract(ContractModel contractModel) {
        mPayment.setContract(contractModel);
        setClientContractView(contractModel);
    }

    private void setClientContractView(ContractModel contractModel) {
        mContractPickerView.setImageDrawable(getImgIcon(R.drawable.ico_list_min_black));
        mContractView.setText(contractModel.getName());
        mContractView.setTextColor(getResources().getColor(R.color.first_text_color));
        mContractCheckerView.setVisibility(View.VISIBLE);
    }

    private void setPaymentCashBox() {
        // The main cash box id is read from the shared preferences; when no cash box is found, the
        // payment has none and checkData refuses it.
        String mainCashBoxId = sPref.getString("main_cash_box", "");
        try {
            CashBoxModel cashBoxModel = mCashBoxDAO.cacheForId(mainCashBoxId);
            if (cashBoxModel != null) {
                mPayment.setCashBox(cashBoxModel);
                setPaymentCashBoxView(cashBoxModel);
            }
        } catch (SQLException e) {
            // A failed lookup is only logged, and the payment keeps no cash box.
            CrashesUtils.logException(e);
        }
    }

    private void setPaymentCashBoxView(CashBoxModel cashBoxModel) {
        mCashBoxPickerView.setImageDrawable(getImgIcon(R.drawable.ico_kassa_dark));
        mCashBoxView.setText(cashBoxModel.getName());
        mCashBoxView.setTextColor(getResources().getColor(R.color.first_text_color));
        mCashBoxCheckerView.setVisibility(View.VISIBLE);
    }

    private void setComment(String comment) {
        // A null or blank comment shows the add button and hides the block; the comment is stored
        // on the payment either way.
        if (comment != null && !comment.trim().isEmpty()) {
            showHideComment(comment, addCommentBtn, mCommentBlock);
        } else {
            showHideComment(comment, mCommentBlock, addCommentBtn);
        }
    }

    private void showHideComment(String string, View hideView, View showView) {
        mPaymentCommentText.setText(string);
        hideView.setVisibility(View.GONE);
        showView.setVisibility(View.VISIBLE);
        // Keeps the stored comment equal to the one displayed.
        mPayment.setComment(string);
    }

    private boolean hasOrder() {
        return mOrder != null;
    }

    /**
     * Text that is not a plain decimal number, such as an empty field or one with a comma, yields
     * 0, which checkData refuses; "1500.50" gives 1500.50.
     */
    private BigDecimal getReceivedSum() {
        try {
            return new BigDecimal(mCountMoneyReceivedEdit.getText().toString());
        } catch (NumberFormatException e) {
            return new BigDecimal(0);
        }
    }

    private void adapter() {
        // Built only once; getOrdersList loads the links from the database and sets
        // paymentOrderList alongside the rows.
        if (mAdapter == null) {
            mAdapter = new OrderPaymentItemAdapter(this, getOrdersList(), formatterService);
            mAdapter.setClickListener(this);
            LinearLayoutManager orderListLayoutManager = new LinearLayoutManager(this);
            mOrderListView.setLayoutManager(orderListLayoutManager);
            mOrderListView.setAdapter(mAdapter);
            checkEmptyStatus(mAdapter);
        }
    }

    private void updateOrdersList() {
        mOrderCountText.setText(String.valueOf(mAdapter.getItemCount()));
        checkEmptyStatus(mAdapter);
        setSums();
    }

    private void updateIndex(OrderPaymentItemKeeper paymentItemKeeper, OrderModel order) {
        // Both lists grow together or not at all, which keeps positions aligned for onClick.
        if (!mAdapter.contains(paymentItemKeeper)) {
            mAdapter.add(paymentItemKeeper);
            paymentOrderList.add(new PaymentOrderModel(mPayment, order));
        }
    }

    /**
     * The links that a save stores: the order field's first, so that it opens there again, then
     * those of the orders list to other orders.
     */
    private List<PaymentOrderModel> getPaymentOrders() {
        List<PaymentOrderModel> paymentOrders = new ArrayList<>();
        if (mPaymentOrderModel != null) paymentOrders.add(mPaymentOrderModel);
        for (PaymentOrderModel paymentOrder : paymentOrderList) {
            // Example: with the order field on O1 and list links to O1 and O2, the result is the
            // field link and then the O2 link; the list's own O1 link is skipped, so O1 is stored
            // once.
            if (mPaymentOrderModel == null || !mPaymentOrderModel.getOrder().equals(paymentOrder.getOrder()))
                paymentOrders.add(paymentOrder);
        }
        return paymentOrders;
    }

    private List<OrderPaymentItemKeeper> getOrdersList() {
        // Replaces paymentOrderList with the stored links; every row is built from one link, in
        // the same order.
        paymentOrderList = mPaymentOrderDAO.getOrdersOfPayment(mPayment);
        List<OrderPaymentItemKeeper> ordersList = new ArrayList<>();
        for (PaymentOrderModel paymentOrderModel : paymentOrderList) {
            OrderModel order = paymentOrderModel.getOrder();
            OrderPaymentItemKeeper paymentItemKeeper = new OrderPaymentItemKeeper(order);
            // The selling sum is read with one DAO call per order.
            paymentItemKeeper.setSellingSum(mSellingDAO.getSumByOrder(order));
            ordersList.add(paymentItemKeeper);
        }
        return ordersList;
    }

    private void checkEmptyStatus(OrderPaymentItemAdapter adapter) {
        orderListEmptyText.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
        mOrderListView.setVisibility(adapter.isEmpty() ? View.GONE : View.VISIBLE);
    }

    private void setSums() {
        BigDecimal orderSum;
        BigDecimal sellingSum;
        // Only the order field's order counts; orders in the list do not enter these totals.
        if (mOrder != null) {
            orderSum = BigDecimal.valueOf(mOrder.getSum());
            sellingSum = mSellingDAO.getSumByOrder(mOrder);
        } else {
            orderSum = BigDecimal.valueOf(0.0);
            sellingSum = BigDecimal.valueOf(0.0);
        }

        mCountMoneyOrderedText.setText(formatterService.getPriceFormatWithCurrency(orderSum));
        // Each sum block is hidden while its sum is zero.
        mOrdersSumBlock.setVisibility(orderSum.compareTo(BigDecimal.ZERO) > 0 ? View.VISIBLE : View.GONE);
        mCountMoneySellingText.setText(formatterService.getPriceFormatWithCurrency(sellingSum));
        mSellingSumBlock.setVisibility(sellingSum.compareTo(BigDecimal.ZERO) > 0 ? View.VISIBLE : View.GONE);
        // The amount is prefilled only while the payment has none, preferring the selling sum: an
        // order sum of 500 with a selling sum of 300 gives 300, a selling sum of 0 gives 500, and
        // both at 0 leave the field as it is.
        if (mPayment.getAmount() == null) {
            if (sellingSum.doubleValue() > 0) {
                mCountMoneyReceivedEdit.setText(formatterService.getPriceFormatWOSpaces(sellingSum));
            } else if (orderSum.doubleValue() > 0) {
                mCountMoneyReceivedEdit.setText(formatterService.getPriceFormatWOSpaces(orderSum));
            }
        }

    }

    /**
     * Adds up the ordered sums of the given rows and, as a side effect, shows the orders sum block
     * only when the total is above zero.
     */
    private BigDecimal getAllOrdersSum(List<OrderPaymentItemKeeper> paymentItemKeepers) {
        BigDecimal moneyOrdered = BigDecimal.valueOf(0.0);
        for (OrderPaymentItemKeeper paymentItemKeeper : paymentItemKeepers) {
            moneyOrdered = moneyOrdered.add(paymentItemKeeper.getOrdersSum());
        }
        mOrdersSumBlock.setVisibility(moneyOrdered.doubleValue() > 0 ? View.VISIBLE : View.GONE);
        return moneyOrdered;
    }

    /**
     * Adds up the rows' selling sums the same way and shows the selling block only when that total
     * is above zero.
     */
    private BigDecimal getAllSellingSum(List<OrderPaymentItemKeeper> paymentItemKeepers) {
        BigDecimal moneySelling = BigDecimal.valueOf(0.0);
        for (OrderPaymentItemKeeper paymentItemKeeper : paymentItemKeepers) {
            moneySelling = moneySelling.add(paymentItemKeeper.getSellingSum());
        }
        mSellingSumBlock.setVisibility(moneySelling.doubleValue() > 0 ? View.VISIBLE : View.GONE);
        return moneySelling;
    }

    private void changed() {
        mChanged = true;
    }

    private boolean checkData() {
        // The checks run in this order and stop at the first failure with one message: client,
        // contract, cash box, then a received sum above zero.
        if (mPayment.getClient() == null) {
            showInfo(R.string.valid_client_have);
            return false;
        } else if (mPayment.getContract() == null) {
            showInfo(R.string.valid_contract_have);
            return false;
        } else if (mPayment.getCashBox() == null) {
            showInfo(R.string.valid_cashbox_have);
            return false;
        } else if (getReceivedSum().doubleValue() < 0 || getReceivedSum().doubleValue() == 0) {
            showInfo(R.string.valid_payment_received_sum);
            return false;
        } else {
            return true;
        }
    }

    public void enableDisableView(View view, boolean enabled) {
        // Applies to the view itself and, recursively, to every descendant.
        view.setEnabled(enabled);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int idx = 0; idx < group.getChildCount(); idx++) {
                enableDisableView(group.getChildAt(idx), enabled);
            }
        }
        // Runs at every level of the recursion, so the amount field follows the flag wherever it
        // sits in the layout.
        mCountMoneyReceivedEdit.setEnabled(enabled);
    }

}
