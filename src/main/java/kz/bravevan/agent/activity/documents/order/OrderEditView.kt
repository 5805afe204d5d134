/*
 * Shows the header of one order and turns taps on its rows into picker screens started through the
 * owning OrderActivity. AndroidAnnotations inflates R.layout.order_edit and injects the @ViewById
 * views and the formatter bean, so none of them may be touched until that injection has run. The
 * activity fills the rows through the set…View methods, and most of them funnel into
 * setDocumentEditViews, which sets the icon, text, colour, enabled state and checker visibility of
 * one row together. Click handlers check edit rights (and, for client-dependent pickers, that a
 * client is set) and then start a dialog for result with a request code from OrderActivity. The
 * picked value goes back to the activity, not to this view, and the activity is expected to call
 * the matching setter again. Only the invoice checkbox writes straight into mOrder.
 */
package kz.bravevan.agent.activity.documents.order

import android.content.Context
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import java.math.BigDecimal
import java.util.Date

import kz.bravevan.agent.R
import kz.bravevan.agent.activity.client.ClientsActivity
import kz.bravevan.agent.activity.client.ClientsActivity_
import kz.bravevan.agent.db.models.AgreementModel
import kz.bravevan.agent.db.models.ClientModel
import kz.bravevan.agent.db.models.ContractModel
import kz.bravevan.agent.db.models.DeliveryTimeModel
import kz.bravevan.agent.db.models.OrderModel
import kz.bravevan.agent.db.models.OutletModel
import kz.bravevan.agent.db.models.PaymentModel
import kz.bravevan.agent.db.models.PriceTypeModel
import kz.bravevan.agent.db.models.SellingModel
import kz.bravevan.agent.db.models.StorageModel
import kz.bravevan.agent.dialogs.ChooseClientAgreementDialog_
import kz.bravevan.agent.dialogs.ChooseClientContractDialog_
import kz.bravevan.agent.dialogs.ChooseClientOutletDialog_
import kz.bravevan.agent.dialogs.ChooseDeliveryTimeDialog_
import kz.bravevan.agent.dialogs.ChoosePriceTypeDialog_
import kz.bravevan.agent.dialogs.ChooseStorageDialog_
import kz.bravevan.agent.dialogs.DataPickerDialog_
import kz.bravevan.agent.service.FormatterService
import kz.bravevan.agent.utils.Formats

import org.androidannotations.annotations.Bean
import org.androidannotations.annotations.CheckedChange
import org.androidannotations.annotations.Click
import org.androidannotations.annotations.EViewGroup
import org.androidannotations.annotations.ViewById

/**
 * mCanEdit is read only in setClientView; every click handler asks mOrderActivity.canEdit()
 * instead, so the two can disagree if the activity's answer changes after construction.
 */
@EViewGroup(R.layout.order_edit)
open class OrderEditView(context: Context?, private val mOrder: OrderModel, private val mOrderActivity: OrderActivity, private val mCanEdit: Boolean) : LinearLayout(context) {
    /**
     * Most rows below come as a triple of picker icon, text and checker view, which
     * setDocumentEditViews updates together.
     */
    @ViewById(R.id.order_document)
    protected lateinit var mDocumentView: TextView

    @ViewById(R.id.order_sum_view)
    protected lateinit var mSumView: TextView

    @ViewById(R.id.order_check)
    protected lateinit var mInvoiceView: CheckBox

    @ViewById(R.id.order_info_about_status)
    protected lateinit var mOrderStatus: LinearLayout

    @ViewById(R.id.order_info_create_app)
    protected lateinit var mCreateAppView: TextView

    @ViewById(R.id.order_info_upload_app)
    protected lateinit var mUploadAppView: TextView

    @ViewById(R.id.order_info_shipment_app)
    protected lateinit var mShipmentAppView: TextView

    @ViewById(R.id.order_info_about_arrow_bot)
    protected lateinit var mArrowView: ImageView

    @ViewById(R.id.document_client_view_picker)
    protected lateinit var mClientPickerView: ImageView

    @ViewById(R.id.document_client_view_checker)
    protected lateinit var mClientCheckerView: ImageView

    @ViewById(R.id.document_client_view)
    protected lateinit var mClientView: TextView

    @ViewById(R.id.document_contract_view_picker)
    protected lateinit var mContractPickerView: ImageView

    @ViewById(R.id.document_contract_view_checker)
    protected lateinit var mContractCheckerView: ImageView

    @ViewById(R.id.document_contract_view)
    protected lateinit var mContractView: TextView

    @ViewById(R.id.order_agreement_view_picker)
    protected lateinit var mAgreementPickerView: ImageView

    @ViewById(R.id.order_agreement_view_checker)
    protected lateinit var mAgreementCheckerView: ImageView

    @ViewById(R.id.order_agreement_view)
    protected lateinit var mAgreementView: TextView

    @ViewById(R.id.document_outlet_view_picker)
    protected lateinit var mOutletPickerView: ImageView

    @ViewById(R.id.document_outlet_view_checker)
    protected lateinit var mOutletCheckerView: ImageView

    @ViewById(R.id.document_outlet_view)
    protected lateinit var mOutletView: TextView

    @ViewById(R.id.order_price_type_view_picker)
    protected lateinit var mPriceTypePickerView: ImageView

    @ViewById(R.id.order_price_type_view_checker)
    protected lateinit var mPriceTypeCheckerView: ImageView

    @ViewById(R.id.order_price_type_view)
    protected lateinit var mPriceTypeView: TextView

    @ViewById(R.id.document_storage_view_checker)
    protected lateinit var mStorageCheckerView: ImageView

    @ViewById(R.id.document_storage_view_picker)
    protected lateinit var mStoragePickerView: ImageView

    @ViewById(R.id.document_storage_view)
    protected lateinit var mStorageView: TextView

    @ViewById(R.id.document_delivery_date_view_picker)
    protected lateinit var mDeliveryDatePickerView: ImageView

    @ViewById(R.id.document_delivery_date_view_checker)
    protected lateinit var mDeliveryDateCheckerView: ImageView

    @ViewById(R.id.document_delivery_date_view)
    protected lateinit var mDeliveryDateView: TextView

    @ViewById(R.id.order_delivery_time_view_picker)
    protected lateinit var mDeliveryTimePickerView: ImageView

    @ViewById(R.id.order_delivery_time_view_checker)
    protected lateinit var mDeliveryTimeCheckerView: ImageView

    @ViewById(R.id.order_delivery_time_view)
    protected lateinit var mDeliveryTimeView: TextView

    @ViewById(R.id.order_payment_view_picker)
    protected lateinit var mPaymentPickerView: ImageView

    @ViewById(R.id.order_payment_view_checker)
    protected lateinit var mPaymentCheckerView: ImageView

    @ViewById(R.id.order_payment_view)
    protected lateinit var mPaymentView: TextView

    @ViewById(R.id.client_products_btn)
    protected lateinit var mClientProductsBtn: TextView

    @ViewById(R.id.order_info_comment_to_order_text)
    protected lateinit var mCommentToOrderView: TextView

    @ViewById(R.id.order_selling_sum_view)
    protected lateinit var mSellingSumView: TextView

    @ViewById(R.id.order_selling_sum_wrapper)
    protected lateinit var mSellingSumWrapper: RelativeLayout

    @ViewById(R.id.order_agreement_block)
    lateinit var mAgreementBlock: RelativeLayout

    @ViewById(R.id.order_payment_block)
    protected lateinit var mPaymentBlock: RelativeLayout

    /**
     * Formats BigDecimal sums with the currency for showSum and showSellingSum.
     */
    @Bean
    protected lateinit var formatterService: FormatterService

    /**
     * Runs on every checked-state change, including the programmatic one from
     * setInvoiceViewChecked, so filling the checkbox also writes mOrder.isInvoice.
     */
    @CheckedChange(R.id.order_check)
    fun invoiceChecked(checked: Boolean) {
        mOrder.isInvoice = checked
    }

    /**
     * Because of short-circuiting, checkClientEdit runs, and may show its message, only when
     * editing is allowed; an order tied to a route keeps its client.
     */
    @Click(R.id.document_client_view_picker, R.id.document_client_view)
    fun clientPicker() {
        if (canEdit() && !checkClientEdit()) {
            ClientsActivity_.intent(mOrderActivity).mStartType(ClientsActivity.START_FROM_ORDER).startForResult(OrderActivity.CLIENT_PICKER)
        }
    }

    /**
     * Client products are added by the activity itself; this view only guards on edit rights and
     * logs the press.
     */
    @Click(R.id.client_products_btn)
    fun clientProductPicker() {
        if (canEdit()) {
            mOrderActivity.logEvent("client_products_press")
            mOrderActivity.addClientProducts()
        }
    }

    /**
     * Contract, agreement and outlet lists are per client, so with no client hasClient shows a
     * hint and no dialog opens; when editing is not allowed, no hint is shown either.
     */
    @Click(R.id.document_contract_view_picker, R.id.document_contract_view)
    fun contractPicker() {
        if (canEdit() && hasClient()) {
            ChooseClientContractDialog_.intent(mOrderActivity).mClient(mOrder.client).startForResult(OrderActivity.CONTRACT_PICKER)
        }
    }

    @Click(R.id.order_agreement_view_picker, R.id.order_agreement_view)
    fun agreementPicker() {
        if (canEdit() && hasClient()) {
            ChooseClientAgreementDialog_.intent(mOrderActivity).mClient(mOrder.client).startForResult(OrderActivity.AGREEMENT_PICKER)
        }
    }

    @Click(R.id.document_outlet_view_picker, R.id.document_outlet_view)
    fun outletPicker() {
        if (canEdit() && hasClient()) {
            ChooseClientOutletDialog_.intent(mOrderActivity).mClient(mOrder.client).startForResult(OrderActivity.OUTLET_PICKER)
        }
    }

    @Click(R.id.order_price_type_view_picker, R.id.order_price_type_view)
    fun priceTypePicker() {
        if (canEdit()) {
            ChoosePriceTypeDialog_.intent(mOrderActivity).startForResult(OrderActivity.PRICE_TYPE_PICKER)
        }
    }

    @Click(R.id.document_storage_view_picker, R.id.document_storage_view)
    fun storagePicker() {
        if (canEdit()) {
            ChooseStorageDialog_.intent(mOrderActivity).startForResult(OrderActivity.STORAGE_PICKER)
        }
    }

    /**
     * The dialog is pre-focused on the order's current delivery date, and its result arrives under
     * OrderActivity.PUBLISH_DATE_PICKER.
     */
    @Click(R.id.document_delivery_date_view_picker, R.id.document_delivery_date_view)
    fun deliveryDatePicker() {
        if (canEdit()) {
            DataPickerDialog_.intent(mOrderActivity).titleRes(R.string.date_of_delivery).focusDate(mOrder.deliveryDate).startForResult(OrderActivity.PUBLISH_DATE_PICKER)
        }
    }

    @Click(R.id.order_delivery_time_view_picker, R.id.order_delivery_time_view)
    fun deliveryTimePicker() {
        if (canEdit()) {
            ChooseDeliveryTimeDialog_.intent(mOrderActivity).startForResult(OrderActivity.DELIVERY_TIME_PICKER)
        }
    }

    /**
     * Unlike the other pickers this does not check canEdit; it needs a client and an order that is
     * not deleted, and it is blocked when the activity was opened from a payment, so a payment is
     * not created from inside its own flow.
     */
    @Click(R.id.order_payment_view_picker, R.id.order_payment_view)
    fun createPayment() {
        if (hasClient() && mOrderActivity.isNotDeleted() && !mOrderActivity.startedFromPayment()) {
            mOrderActivity.createPayment()
            mOrderActivity.logEvent("create_payment_in_order")
        }
    }

    /**
     * No guard here: whether deleting is reachable depends on the checker's visibility, set by
     * setPaymentView, setPaymentDeleteBtnVisibility and setNullPaymentViewDefault.
     */
    @Click(R.id.order_payment_view_checker)
    fun deletePayment() {
        mOrderActivity.deletePayment(R.string.payments_delete)
    }

    /**
     * Toggles the status block by its current visibility: GONE becomes VISIBLE with the up arrow,
     * and any other state becomes GONE with the down arrow.
     */
    @Click(R.id.order_info_about)
    fun showStatusOrder() {
        if (mOrderStatus.visibility == View.GONE) {
            mOrderStatus.visibility = View.VISIBLE
            mArrowView.setImageDrawable(mOrderActivity.getImgIcon(R.drawable.ico_arrtop_gray))
            mOrderActivity.logEvent("open_about_order_info")
        } else {
            mOrderStatus.visibility = View.GONE
            mArrowView.setImageDrawable(mOrderActivity.getImgIcon(R.drawable.ico_arrbot_gray))
            mOrderActivity.logEvent("close_about_order_info")
        }
    }

    fun setOrderTitle(title: String) {
        mDocumentView.text = title
    }

    fun showSum(sum: BigDecimal) {
        mSumView.text = formatterService.getPriceFormatWithCurrency(sum)
    }

    fun setInvoiceViewChecked(v: Boolean) {
        mInvoiceView.setChecked(v)
    }

    fun setAgreementBlockVisibility(v: Int) {
        mAgreementBlock.visibility = v
    }

    /**
     * Makes the selling sum visible; nothing in this view hides the wrapper again, so it stays
     * shown once called.
     */
    fun showSellingSum(selling: SellingModel) {
        mSellingSumWrapper.visibility = View.VISIBLE
        mSellingSumView.text = formatterService.getPriceFormatWithCurrency(selling.sum)
    }

    /**
     * Delegates so click handlers always see the activity's current edit state.
     */
    fun canEdit() = mOrderActivity.canEdit()

    /**
     * Has a side effect: on a missing client it shows the valid_client_have message before
     * returning false.
     */
    private fun hasClient(): Boolean {
        if (mOrder.client != null) {
            return true
        } else {
            mOrderActivity.showInfo(R.string.valid_client_have)
            return false
        }
    }

    /**
     * Returns true, meaning the client must not be edited, when the activity has a route; it shows
     * valid_route_order at the same time.
     */
    private fun checkClientEdit(): Boolean {
        if (mOrderActivity.mRoute != null) {
            mOrderActivity.showInfo(R.string.valid_route_order)
            return true
        }
        return false
    }

    /**
     * The third view passed to setDocumentEditViews is made VISIBLE: for an editable order whose
     * status is not the deleted status it is the client products button, otherwise the checker
     * icon. The client row is always drawn as found.
     */
    fun setClientView(client: ClientModel) {
        val clickableView = if (mCanEdit && mOrder.status != mOrderActivity.mStatusDAO.deleted)
            mClientProductsBtn
        else
            mClientCheckerView
        setDocumentEditViews(mClientPickerView, mClientView, clickableView, true, client.name, R.drawable.ico_user_min_black)
    }

    /**
     * Null means not found. For example, with a null contract the row reads contract_not_found in
     * red, the gray icon is shown, the picker and text are disabled and the checker is hidden; a
     * non-null contract gives its name, the black icon and a visible checker. The next four
     * setters follow the same pattern.
     */
    fun setClientContractView(contract: ContractModel?) {
        val isFound = contract != null
        setDocumentEditViews(mContractPickerView, mContractView, mContractCheckerView, isFound,
                if (isFound) contract!!.name else resources.getString(R.string.contract_not_found),
                if (isFound) R.drawable.ico_list_min_black else R.drawable.ico_list_min_gray)
    }

    fun setClientAgreementView(clientAgreement: AgreementModel?) {
        val isFound = clientAgreement != null
        setDocumentEditViews(mAgreementPickerView, mAgreementView, mAgreementCheckerView, isFound,
                if (isFound) clientAgreement!!.name else resources.getString(R.string.agreement_not_found),
                if (isFound) R.drawable.ico_list_min_black else R.drawable.ico_list_min_gray)
    }

    fun setClientOutletView(clientOutlet: OutletModel?) {
        val isFound = clientOutlet != null
        setDocumentEditViews(mOutletPickerView, mOutletView, mOutletCheckerView, isFound,
                if (isFound) clientOutlet!!.name else resources.getString(R.string.outlet_not_found),
                if (isFound) R.drawable.ico_pin_min_black else R.drawable.ico_pin_min_gray)
    }

    fun setPriceTypeView(priceType: PriceTypeModel?) {
        val isFound = priceType != null
        setDocumentEditViews(mPriceTypePickerView, mPriceTypeView, mPriceTypeCheckerView, isFound,
                if (isFound) priceType!!.name else resources.getString(R.string.price_type_not_found),
                if (isFound) R.drawable.ico_calc_min_black else R.drawable.ico_calc_min_gray)
    }

    fun setStorageView(storage: StorageModel?) {
        val isFound = storage != null
        setDocumentEditViews(mStoragePickerView, mStorageView, mStorageCheckerView, isFound,
                if (isFound) storage!!.name else resources.getString(R.string.storage_not_found),
                if (isFound) R.drawable.ico_factory_min_black else R.drawable.ico_factory_min_gray)
    }

    /**
     * Delivery date and time rows are always drawn as found, since their parameters are non-null.
     */
    fun setDeliveryDateView(date: Date) {
        setDocumentEditViews(mDeliveryDatePickerView, mDeliveryDateView, mDeliveryDateCheckerView, true, Formats.DATE_FORMAT.format(date), R.drawable.ico_calendar_min_black)
    }

    fun setDeliveryTimeView(deliveryTime: DeliveryTimeModel) {
        setDocumentEditViews(mDeliveryTimePickerView, mDeliveryTimeView, mDeliveryTimeCheckerView, true, deliveryTime.name, R.drawable.ico_time_min_black)
    }

    /**
     * Text is the payment_number string, a space, then the serial number; for example, serial 17
     * gives "<payment_number> 17".
     */
    fun setPaymentView(payment: PaymentModel) {
        setDocumentEditViews(mPaymentPickerView, mPaymentView, mPaymentCheckerView, true, mOrderActivity.getString(R.string.payment_number) + " " + payment.serialNumber, R.drawable.ico_dollar_dark)
    }

    /**
     * Lets the activity hide or show the delete control without redrawing the rest of the payment
     * row.
     */
    fun setPaymentDeleteBtnVisibility(visibility: Int) {
        mPaymentCheckerView.visibility = visibility
    }

    /**
     * Empty-payment state differs from the not-found state of setDocumentEditViews: the picker and
     * text stay enabled and use the secondary colour instead of red, so the row can still be
     * tapped to create a payment, while the delete checker is hidden.
     */
    fun setNullPaymentViewDefault() {
        mPaymentPickerView.setImageDrawable(mOrderActivity.getImgIcon(R.drawable.ico_dollar_gray))
        mPaymentPickerView.isEnabled = true
        mPaymentView.text = mOrderActivity.getString(R.string.enter_payment)
        mPaymentView.setTextColor(ContextCompat.getColor(mOrderActivity, R.color.second_text_color))
        mPaymentView.isEnabled = true
        mPaymentCheckerView.visibility = View.GONE
    }

    /**
     * Shared row renderer. notNull drives four things at once: enabled state of picker and text,
     * first_text_color versus red_color, and checker VISIBLE versus GONE. The icon and title are
     * applied as given, so callers choose the black or gray icon and the fallback text themselves.
     */
    private fun setDocumentEditViews(pickerView: ImageView, textView: TextView, checkerView: View, notNull: Boolean,
                                     title: String, documentIcon: Int) {
        pickerView.setImageDrawable(mOrderActivity.getImgIcon(documentIcon))
        pickerView.isEnabled = notNull
        textView.text = title
        val textColor = if (notNull) R.color.first_text_color else R.color.red_color
        textView.setTextColor(ContextCompat.getColor(mOrderActivity, textColor))
        textView.isEnabled = notNull
        checkerView.visibility = if (notNull) View.VISIBLE else View.GONE
    }

    /**
     * The three status dates use DATE_FORMAT_HMDMY, while the delivery date row uses DATE_FORMAT.
     */
    fun setCreateDateView(date: Date) {
        mCreateAppView.text = Formats.DATE_FORMAT_HMDMY.format(date)
    }

    fun setUploadDataView(date: Date) {
        mUploadAppView.text = Formats.DATE_FORMAT_HMDMY.format(date)
    }

    fun setShipmentDataView(date: Date) {
        mShipmentAppView.text = Formats.DATE_FORMAT_HMDMY.format(date)
    }

    fun setComment(commentToOrder: String) {
        mCommentToOrderView.text = commentToOrder
    }
}
