/*
 * Android screen that creates, copies or edits a sales order and its product lines. afterViews
 * first runs prepareOrder, which builds or resets mOrder and fills it from the intent extras, then
 * attaches the header edit view and the product adapter and fills the header from the order.
 * Pickers and dialogs return through the onActivityResult handlers; each handler writes into
 * mOrder, refreshes the header or the list, and calls changed() so that leaving the screen prompts
 * a save. Saving runs checkData and then saveOrderToDB, which rewrites every line from the
 * adapter. A linked payment is held in mPaymentOrderModel, and product edits are blocked until
 * that payment is removed.
 */
package kz.bravevan.agent.activity.documents.order

import android.app.Activity
import android.content.Intent
import android.location.Location
import android.view.View
import android.widget.AdapterView
import android.widget.ListView
import android.widget.TextView

import com.j256.ormlite.dao.Dao

import java.math.BigDecimal
import java.sql.SQLException
import java.util.Date

import org.androidannotations.annotations.AfterViews
import org.androidannotations.annotations.Bean
import org.androidannotations.annotations.Click
import org.androidannotations.annotations.EActivity
import org.androidannotations.annotations.Extra
import org.androidannotations.annotations.OnActivityResult
import org.androidannotations.annotations.ViewById
import org.androidannotations.ormlite.annotations.OrmLiteDao

import kz.bravevan.agent.R
import kz.bravevan.agent.activity.BaseActivity
import kz.bravevan.agent.activity.documents.payment.PaymentActivity
import kz.bravevan.agent.activity.documents.payment.PaymentActivity_
import kz.bravevan.agent.activity.product.ProductViewColor
import kz.bravevan.agent.activity.product.ProductsActivity_
import kz.bravevan.agent.callbacks.OrderProductPopupCallback
import kz.bravevan.agent.db.DBHelper
import kz.bravevan.agent.db.dao.DeliveryTimeDAO
import kz.bravevan.agent.db.dao.OrderDAO
import kz.bravevan.agent.db.dao.OrderProductsDAO
import kz.bravevan.agent.db.dao.PaymentDAO
import kz.bravevan.agent.db.dao.PaymentOrderDAO
import kz.bravevan.agent.db.dao.PriceTypeDAO
import kz.bravevan.agent.db.dao.StatusDAO
import kz.bravevan.agent.db.dao.StorageDAO
import kz.bravevan.agent.db.models.AgreementModel
import kz.bravevan.agent.db.models.ClientModel
import kz.bravevan.agent.db.models.ContractModel
import kz.bravevan.agent.db.models.DeliveryTimeModel
import kz.bravevan.agent.db.models.OrderModel
import kz.bravevan.agent.db.models.OrderProductModel
import kz.bravevan.agent.db.models.OutletModel
import kz.bravevan.agent.db.models.PaymentOrderModel
import kz.bravevan.agent.db.models.PriceTypeModel
import kz.bravevan.agent.db.models.RouteModel
import kz.bravevan.agent.db.models.StorageModel
import kz.bravevan.agent.db.models.keepers.DocumentProduct
import kz.bravevan.agent.db.models.keepers.ProductsKeeper
import kz.bravevan.agent.dialogs.AddProductDialog_
import kz.bravevan.agent.dialogs.OrderCommentDialog_
import kz.bravevan.agent.dialogs.YesNoDialog_
import kz.bravevan.agent.location.listeners.DocumentLocationListener
import kz.bravevan.agent.menus.ProductPopupMenu
import kz.bravevan.agent.service.DefaultDeliveryDayService
import kz.bravevan.agent.service.DocumentsService
import kz.bravevan.agent.service.FormatterService
import kz.bravevan.agent.service.settings.GPSSettingsService
import kz.bravevan.agent.utils.CrashesUtils
import kz.bravevan.common.enums.LicenseAccess

/**
 * Activity generated through AndroidAnnotations; the code runs through the generated subclass,
 * which injects the extras, DAOs, views and beans. The class also handles taps on list rows and
 * receives the change and remove actions from the per-product popup menu.
 */
@EActivity(R.layout.order)
open class OrderActivity : BaseActivity(), AdapterView.OnItemClickListener,
    OrderProductPopupCallback<OrderProductWrapper> {

    /**
     * When true, the loaded order is turned into a new unsaved document that keeps its lines;
     * wrapProducts is also told that the lines are copies.
     */
    @Extra
    @JvmField
    var isCopy: Boolean = false

    @OrmLiteDao(helper = DBHelper::class)
    lateinit var mOrderDAO: OrderDAO

    @OrmLiteDao(helper = DBHelper::class)
    lateinit var mStorageDAO: StorageDAO

    @OrmLiteDao(helper = DBHelper::class)
    lateinit var mOrderProductsDAO: OrderProductsDAO

    @OrmLiteDao(helper = DBHelper::class)
    lateinit var mStatusDAO: StatusDAO

    @OrmLiteDao(helper = DBHelper::class)
    lateinit var mPriceTypeDAO: PriceTypeDAO

    @OrmLiteDao(helper = DBHelper::class)
    lateinit var mDeliveryTimeDAO: DeliveryTimeDAO

    @OrmLiteDao(helper = DBHelper::class)
    lateinit var mPaymentDAO: PaymentDAO

    @OrmLiteDao(helper = DBHelper::class)
    lateinit var mPaymentOrderDAO: PaymentOrderDAO

    @ViewById(R.id.document_title)
    lateinit var mTitleView: TextView

    @ViewById(R.id.order_products_list)
    lateinit var mOrderProductListView: ListView

    /**
     * Assigned in prepareOrder. It is the only in-memory source of the order's lines, and the
     * saved lines and the sum are both read from it.
     */
    private lateinit var mProductsAdapter: OrderProductsArrayAdapter
    /**
     * Header view that sits above the products list. It is built in afterViews and is not ready
     * until afterViews has run.
     */
    private lateinit var mOrderEditView: OrderEditView
    /**
     * Left public so it can be set before afterViews; if it is still uninitialized there,
     * prepareOrder creates a new order.
     */
    lateinit var mOrder: OrderModel
    /**
     * Always assigned in initViews, either to the stored link or to an empty link that has no
     * payment. canEdit, changed and the payment handlers depend on it being set.
     */
    private lateinit var mPaymentOrderModel: PaymentOrderModel

    @Bean
    lateinit var formatterService: FormatterService

    @Bean
    lateinit var defaultDeliveryDayService: DefaultDeliveryDayService

    @Bean
    lateinit var documentsService: DocumentsService

    @Bean
    lateinit var gpsSettingsService: GPSSettingsService

    @Bean
    lateinit var documentLocationListener: DocumentLocationListener

    @Bean
    lateinit var orderProductService: OrderProductService

    /**
     * Dirty flag set by changed() and by copying, and cleared only after a save made for payment.
     * When set, back asks whether to save and createPayment forces a save first.
     */
    private var mChanged: Boolean = false
    /**
     * Copy of !mOrder.isUnload taken once in afterViews. saveOrder, canEdit and onBackPressed all
     * check it.
     */
    var mCanEdit: Boolean = false

    /**
     * Launch mode. START_FROM_PAYMENT makes the screen read-only for product edits and for payment
     * deletion.
     */
    @Extra
    @JvmField
    var mStartType: Int = 0

    /**
     * The route, client, contract and outlet extras are read only while the order is just created.
     * The route is attached only to a freshly built order.
     */
    @Extra
    @JvmField
    var mRoute: RouteModel? = null

    @Extra
    @JvmField
    var mClient: ClientModel? = null

    @Extra
    @JvmField
    var mContract: ContractModel? = null

    @Extra
    @JvmField
    var mOutlet: OutletModel? = null

    companion object {
        const val CLIENT_PICKER = 102
        const val PRODUCTS_PICKER = 103
        const val ADD_PRODUCT_PICKER = 104
        const val COMMENT_PICKER = 105
        const val STORAGE_PICKER = 106
        const val PUBLISH_DATE_PICKER = 107
        const val CONTRACT_PICKER = 108
        const val OUTLET_PICKER = 109
        const val SAVE_QUESTION = 110
        const val DELIVERY_TIME_PICKER = 111
        const val PRICE_TYPE_PICKER = 112
        const val AGREEMENT_PICKER = 113
        const val PAYMENT_PICKER = 114
        const val DOCUMENT_SAVE_CHECKER = 115
        const val DOCUMENT_PAYMENT_DELETE_CHECKER = 116
        const val START_FROM_PAYMENT = 117
    }

    @AfterViews
    fun afterViews() {
        // Must run before the edit view is built, because the build call receives mOrder and
        // mCanEdit and the adapter is created inside prepareOrder.
        prepareOrder()
        mCanEdit = !mOrder.isUnload // можно редактировать если не выгружен

        mOrderEditView = OrderEditView_.build(this, mOrder, this, mCanEdit)
        mOrderProductListView.adapter = mProductsAdapter
        mOrderProductListView.onItemClickListener = this
        // The header takes list position 0, so every adapter index equals the list position minus
        // one; onItemClick relies on this offset.
        mOrderProductListView.addHeaderView(mOrderEditView)

        // Склад заказа, иначе основной склад
        val orderStorage = mOrder.storage
        // The fallback runs only when mOrder.storage is still null after prepareOrder. If the
        // lookup fails, the error is logged and the order keeps no storage.
        if (orderStorage != null) {
            mOrderEditView.setStorageView(orderStorage)
        } else {
            try {
                val storage = mStorageDAO.queryForId(getMainStorage())
                if (storage != null) {
                    mOrder.storage = storage
                    mOrderEditView.setStorageView(storage)
                }
            } catch (e: SQLException) {
                CrashesUtils.logException(e)
            }

        }

        // Runs last so that every field set above, including the fallback storage, is shown in the
        // header.
        initViews()
    }

    /**
     * Steps run in this order: build the order if needed, create the adapter from its current
     * lines, apply copy resets, apply new-order defaults and extras, then pick a price type.
     */
    private fun prepareOrder() {
        if (!this::mOrder.isInitialized ) {
            mOrder = OrderModel(true)
            mOrder.route = mRoute
            mOrder.deliveryTime = mDeliveryTimeDAO.default
            mTitleView.setText(R.string.order_title_new)
        }
        // Built before the copy resets below, so the wrappers are made from the lines of the order
        // being copied.
        mProductsAdapter = initAdapter()

        // A copy loses its mobile code, becomes unsent with status new and today's date, and is
        // flagged as just created. The new-order block below then also resets its delivery date,
        // status, storage and, when extras are given, its client.
        if (isCopy) {
            mOrder.setMobileCode(null)

            mOrder.setPublicDate(Date())
            mOrder.isUnload = false

            mOrder.status = mStatusDAO.new
            mOrder.isJustCreated = true

            mTitleView.setText(R.string.order_title_new)
            // Marked as changed so that leaving without saving asks the save question.
            mChanged = true
        }

        // Если создан новый
        if (mOrder.isJustCreated) {
            // New orders get the service's default delivery day, status new and the default
            // storage, which replaces any storage from a copied order.
            mOrder.deliveryDate = defaultDeliveryDayService.getDeliveryDay(this)

            mOrder.status = mStatusDAO.new
            mOrder.storage = mStorageDAO.defaultStorage

            // Precedence of the extras: an outlet wins, taking the client extra or else the
            // outlet's own client, plus that client's default contract. With no outlet, a contract
            // wins and brings its client and that client's default outlet. A client alone brings
            // its default contract and outlet. For example, a contract plus an outlet ignores the
            // contract, and a client plus a contract with no outlet uses contract.client.
            if (mOutlet != null && mClient != null) {
                val client = mClient!!
                setOrderExtValues(client, client.defaultContract, mOutlet!!)
            } else if (mOutlet != null) {
                val outlet = mOutlet
                setOrderExtValues(outlet!!.client, outlet.client.defaultContract, outlet)
            }

            val contract = mContract
            if (contract != null && mOutlet == null) {
                setOrderExtValues(contract.client, contract, contract.client.defaultOutlet)
            }

            val client = mClient
            if (client != null && mOutlet == null && contract == null) {
                setOrderExtValues(client, client.defaultContract, client.defaultOutlet)
            }
        }

        // An existing price type is kept. Otherwise the client's price type is used, and failing
        // that the DAO default; with no client the price type stays null and checkAddedData will
        // reject the save.
        if (mOrder.priceType == null && mOrder.client != null) {
            val priceType = mOrder.client.priceType
            mOrder.priceType = priceType ?: mPriceTypeDAO.defaultPriceType()
        }
    }

    private fun setOrderExtValues(
        client: ClientModel,
        contract: ContractModel,
        outlet: OutletModel
    ) {
        mOrder.client = client
        mOrder.contract = contract
        mOrder.outlet = outlet
    }

    /**
     * Wraps the order's current lines. isCopy is passed on so the wrapping step can treat them as
     * lines of a new document.
     */
    private fun initAdapter(): OrderProductsArrayAdapter {
        return OrderProductsArrayAdapter(this, mOrder, orderProductService.wrapProducts(mOrder, isCopy), formatterService)
    }

    /**
     * Every header field is written only when its order value is non-null, so empty fields keep
     * the view's initial state.
     */
    private fun initViews() {
        val client = mOrder.client
        if (client != null) {
            mOrderEditView.setClientView(client)
        }

        val contract = mOrder.contract
        if (contract != null) {
            mOrderEditView.setClientContractView(contract)
        }

        val outlet = mOrder.outlet
        if (outlet != null) {
            mOrderEditView.setClientOutletView(outlet)
        }

        val deliveryDate = mOrder.deliveryDate
        if (deliveryDate != null) {
            mOrderEditView.setDeliveryDateView(deliveryDate)
        }

        val priceType = mOrder.priceType
        if (priceType != null) {
            mOrderEditView.setPriceTypeView(priceType)
        }

        val deliveryTime = mOrder.deliveryTime
        if (deliveryTime != null) {
            mOrderEditView.setDeliveryTimeView(deliveryTime)
        }

        val documentTitle = mOrder.documentTitle
        if (documentTitle != null) {
            mOrderEditView.setOrderTitle(documentTitle)
        }

        val saveDate = mOrder.saveDate
        if (saveDate != null) {
            mOrderEditView.setCreateDateView(saveDate)
        }

        val uploadDate = mOrder.uploadDate
        if (uploadDate != null) {
            mOrderEditView.setUploadDataView(uploadDate)
        }

        val shipmentDate = mOrder.shipmentDate
        if (shipmentDate != null) {
            mOrderEditView.setShipmentDataView(shipmentDate)
        }

        val comment = mOrder.comment
        if (comment != null) {
            mOrderEditView.setComment(comment)
        }

        // Loads the stored order-payment link. When there is none, an empty link to this order is
        // created, so mPaymentOrderModel is set on both paths.
        val paymentOrder = mPaymentOrderDAO.getPaymentOrder(mOrder)
        if (paymentOrder != null) {
            mPaymentOrderModel = paymentOrder
            val payment = paymentOrder.payment
            mOrderEditView.setPaymentView(payment)
        } else {
            mPaymentOrderModel = PaymentOrderModel(null, mOrder)
        }

        // A payment that has already been sent cannot be removed from the header, so its delete
        // button is hidden.
        val payment = mPaymentOrderModel.payment
        if (payment != null && payment.isUnload) {
            mOrderEditView.setPaymentDeleteBtnVisibility(View.GONE)
        }

        // isUsingAgreements decides whether the agreement block is shown at all; checkAddedData
        // applies the same switch.
        if (isUsingAgreements) {
            val agreement = mOrder.agreement
            if (agreement != null) {
                mOrderEditView.setClientAgreementView(agreement)
            }
        } else {
            mOrderEditView.setAgreementBlockVisibility(View.GONE)
        }

        mOrderEditView.setInvoiceViewChecked(mOrder.isInvoice)

        // The total is computed from the adapter, so it reflects the wrapped lines, including
        // copied ones.
        updateSum() // show sum
    }

    @Click(R.id.document_add_comment_icon)
    fun addComment() {
        OrderCommentDialog_.intent(this@OrderActivity).mComment(mOrder.comment)
            .startForResult(COMMENT_PICKER)
    }

    /**
     * Opens the product catalogue with the order's storage, its current sum and an in-stock
     * filter. Picked items come back as a ProductsKeeper under PRODUCTS_PICKER.
     */
    @Click(R.id.document_add_products_icon)
    fun addProducts() {
        if (canEdit()) {
            val builder = ProductsActivity_.intent(this@OrderActivity).mStartType(ADD_PRODUCT_PICKER).mStorage(mOrder.storage).mSum(sum).mInStock(true)
            updateProductsActivityIntent(builder)
            builder.startForResult(PRODUCTS_PICKER)
        }
    }

    /**
     * Same as addProducts, but the client is also passed so the catalogue can colour products for
     * that client; the colours are logged in resultAddProductsPicker.
     */
    @Click
    fun addClientProducts() {
        if (canEdit()) {
            val builder = ProductsActivity_.intent(this@OrderActivity).mStartType(ADD_PRODUCT_PICKER).mStorage(mOrder.storage).mSum(sum).mClient(mOrder.client).mInStock(true)
            updateProductsActivityIntent(builder)
            builder.startForResult(PRODUCTS_PICKER)
        }
    }

    /**
     * Both catalogue launches pass the order's price type, so the catalogue works from the same
     * price type as the order.
     */
    private fun updateProductsActivityIntent(intent: ProductsActivity_.IntentBuilder_) {
        intent.mPriceType(mOrder.priceType)
    }

    /**
     * Checks only mCanEdit, not the deleted status or the start type. The screen closes only when
     * validation and the database write both succeed.
     */
    @Click(R.id.document_save)
    fun saveOrder() {
        if (mCanEdit) {
            if (checkData() && saveOrderToDB()) {
                finish()
            }
        } else {
            showInfo(R.string.valid_order_edit)
        }
    }

    /**
     * The order is written first so the product rows have a stored document to point at. All
     * stored rows are then deleted and rewritten from the adapter, so the adapter is the only
     * source of lines and removed products disappear here. The order is written once more after
     * beforeSave to persist the final sum. An SQLException is logged and false is returned, so the
     * screen stays open.
     */
    private fun saveOrderToDB(): Boolean {
        try {
            // The location is read once and reused for both order writes, so they carry the same
            // coordinates.
            val location = setLocations()
            createOrUpdate(mOrder, location)

            // Clearing stored lines before rewriting means lines removed in the adapter are not
            // left in the database.
            orderProductService.removeAllFromDocument(mOrder)
            val count = mProductsAdapter.count
            for (index in 0 until count) {
                val product = mProductsAdapter.getItem(index)!!.documentProduct
                product.setDocument(mOrder)
                orderProductService.createOrUpdate(product)
            }

            beforeSave()
            createOrUpdate(mOrder, location)
            return true
        } catch (e: SQLException) {
            CrashesUtils.logException(e)
            return false
        }
    }

    /**
     * Checks stop at the first failure and show one message. The order is GPS fix, client,
     * contract, delivery date, and a non-empty line list unless the VISIT licence is held; then
     * the price type and agreement checks in checkAddedData.
     */
    private fun checkData(): Boolean {
        if (gpsSettingsService.isGPSRequired() && (documentLocationListener.latestLocation == null || !isGPSEnabled)) {
            showInfo(R.string.check_gps)
            return false
        }
        if (mOrder.client == null) {
            showInfo(R.string.valid_client_have)
            return false
        }
        if (mOrder.contract == null) {
            showInfo(R.string.valid_contract_have)
            return false
        }
        if (mOrder.deliveryDate == null) {
            showInfo(R.string.valid_refund_date_have)
            return false
        }
        // An empty order is allowed only when the VISIT licence is held, so it can be saved as a
        // visit with no products.
        if (mProductsAdapter.count == 0 && !ps.has(LicenseAccess.VISIT)) {
            showInfo(R.string.valid_visit_permission_required)
            return false
        }

        return checkAddedData()
    }

    /**
     * The agreement is required only when agreements are in use; this mirrors the header block
     * hidden in initViews.
     */
    private fun checkAddedData(): Boolean {
        if (mOrder.priceType == null) {
            showInfo(R.string.valid_price_type_have)
            return false
        }
        if (isUsingAgreements && mOrder.agreement == null) {
            showInfo(R.string.valid_agreement_have)
            return false
        }
        return true
    }

    /**
     * With no fix, the order keeps whatever coordinates it had before. The possibly null location
     * is still passed on to createOrUpdate.
     */
    private fun setLocations(): Location? {
        val location = documentLocationListener.latestLocation
        if (location != null) {
            mOrder.setLatitude(location.latitude)
            mOrder.setLongitude(location.longitude)
        }
        return location
    }

    /**
     * The adapter's BigDecimal total is stored on the order as a Double, so the saved sum can lose
     * BigDecimal precision.
     */
    private fun beforeSave() {
        mOrder.setSum(mProductsAdapter.getDocumentSum().toDouble())
    }

    /**
     * Public and throwing, so callers must handle SQLException. A route order logs two events,
     * order_in_route_save and order_save; other orders log only order_save.
     */
    @Throws(SQLException::class)
    fun createOrUpdate(order: OrderModel, location: Location?): Dao.CreateOrUpdateStatus {
        if (order.route != null) {
            logEvent("order_in_route_save")
        }
        logEvent("order_save")
        return documentsService.createOrUpdate(order, location)
    }

    /**
     * A yes answer runs saveOrder, which closes the screen only if the save succeeds. A no answer
     * closes without saving, and a cancelled dialog leaves the screen open.
     */
    @OnActivityResult(SAVE_QUESTION)
    fun resultSaveOrderQuestion(resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            val save = getBooleanFromExtras(data, "YES_NO_DIALOG_RESULT", false)
            if (save) {
                saveOrder()
            } else {
                finish()
            }
        }
    }

    /**
     * changed() runs even when no comment string comes back, so a dialog confirmed with no text
     * still marks the order dirty.
     */
    @OnActivityResult(COMMENT_PICKER)
    fun resultCommentPicker(resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            logEvent("documents_comment_added")
            val comment = getDataFromExtras(data, "ADD_COMMENT_DIALOG_RESULT", String::class.java)
            if (comment != null) {
                mOrder.setComment(comment)
                mOrderEditView.setComment(comment)
            }
            changed()
        }
    }

    /**
     * Each picked product becomes a new line wrapper and goes through updateIndex. The list
     * refresh, sum and dirty flag run whenever the result is OK, even when the keeper is missing.
     */
    @OnActivityResult(PRODUCTS_PICKER)
    fun resultAddProductsPicker(
        resultCode: Int,
        data: Intent?
    ) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            logEvent("documents_products_picker")
            val keeper = getDataFromExtras(data, "PRODUCTS_CODES", ProductsKeeper::class.java)
            if (keeper != null) {
                for (document in keeper.documentProducts) {
                    // Only GREEN, YELLOW and WHITE colours are logged; any other colour adds the
                    // line without an event.
                    updateIndex(documentProductWrapper(document))
                    when (document.productColor) {
                        ProductViewColor.GREEN -> logEvent("add_client_product_green")
                        ProductViewColor.YELLOW -> logEvent("add_client_product_yellow")
                        ProductViewColor.WHITE -> logEvent("add_client_product_white")
                        else -> {}
                    }
                }
            }
            updateProductsList()
            updateSum()
            changed()
        }
    }

    /**
     * Builds a new line bound to this order from a catalogue pick. The count is converted to a
     * double, and the picked new price is set before updatePrice is called with the order's price
     * type.
     */
    private fun documentProductWrapper(documentProduct: DocumentProduct): OrderProductWrapper {
        val orderProduct = OrderProductModel()
        orderProduct.setOrder(mOrder)
        orderProduct.setProduct(documentProduct.product)
        orderProduct.setCount(documentProduct.count.toDouble())
        orderProduct.setUnit(documentProduct.productUnit.unit)
        orderProduct.setNewItemPrice(documentProduct.newPrice)
        orderProduct.updatePrice(mOrder.priceType)
        return OrderProductWrapper(orderProduct)
    }

    /**
     * Receives the wrapper returned by AddProductDialog, which changeProduct opens. Its position
     * was set in onItemClick, so updateIndex can put it back in place.
     */
    @OnActivityResult(ADD_PRODUCT_PICKER)
    fun resultAddProductPicker(
        resultCode: Int,
        data: Intent?
    ) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            logEvent("order_product_picker")
            val documentProduct = getDataFromExtras(data, "ADD_PRODUCT_DIALOG_RESULT", OrderProductWrapper::class.java)
            if (documentProduct != null) {
                updateIndex(documentProduct)
                updateProductsList()
                updateSum()
                changed()
            }
        }
    }

    /**
     * Placement rules. If the wrapper is not found and its position is valid, it replaces the item
     * at that index; if not found with no valid position, it is appended. If found, the stored
     * instance is swapped for the incoming one at the same index. Example: a new wrapper with
     * position 2 in a list of 5 removes item 2 and inserts itself at 2, so the count stays 5.
     */
    private fun updateIndex(documentProduct: OrderProductWrapper) {
        val currentPos = mProductsAdapter.getPosition(documentProduct)
        val newIndex = documentProduct.position
        if (currentPos < 0) {
            if (newIndex != null && newIndex < mProductsAdapter.count) {
                mProductsAdapter.remove(mProductsAdapter.getItem(newIndex))
                mProductsAdapter.insert(documentProduct, newIndex)
            } else {
                mProductsAdapter.add(documentProduct)
            }
        } else {
            // Removing and re-inserting at currentPos replaces the stored instance with the
            // incoming one without moving it.
            mProductsAdapter.remove(documentProduct)
            mProductsAdapter.insert(documentProduct, currentPos)
            // When the wrapper was found at a different index from its recorded position, the item
            // at the recorded position is dropped. For example, found at 3 with position 1: item 1
            // is removed, and the updated line shifts from index 3 to 2.
            if (newIndex != null && currentPos != newIndex && newIndex < mProductsAdapter.count) {
                mProductsAdapter.remove(mProductsAdapter.getItem(newIndex))
            }
        }
    }

    /**
     * Changing the client first resets contract and outlet in setClient, then applies the client's
     * default agreement and price type.
     */
    @OnActivityResult(CLIENT_PICKER)
    fun resultClientPicker(
        resultCode: Int,
        data: Intent?
    ) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            logEvent("documents_client_picker")
            val client = getDataFromExtras(data, "CLIENT", ClientModel::class.java)
            if (client != null) {
                setClient(client)
                clientChanged()
                changed()
            }
        }
    }

    /**
     * The agreement and price type are overwritten only when the client has defaults. Otherwise
     * the previous values stay, even if they belong to the old client. Unlike the price type
     * picker, this path does not refresh the sum.
     */
    private fun clientChanged() {
        val client = mOrder.client
        if (client != null) {
            val agreement = client.defaultAgreement
            if (agreement != null) {
                setClientAgreement(agreement)
            }
            val priceType = client.priceType
            if (priceType != null) {
                setPriceType(priceType)
            }
        }
    }

    @OnActivityResult(CONTRACT_PICKER)
    fun resultContractPicker(
        resultCode: Int,
        data: Intent?
    ) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            logEvent("documents_contract_picker")
            val contract = getDataFromExtras(data, "CHOOSE_CONTRACT_DIALOG_RESULT", ContractModel::class.java)
            if (contract != null) {
                setClientContract(contract)
                changed()
            }
        }
    }

    @OnActivityResult(AGREEMENT_PICKER)
    fun resultAgreementPicker(
        resultCode: Int,
        data: Intent?
    ) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            logEvent("order_agreement_picker")
            val agreement = getDataFromExtras(data, "CHOOSE_AGREEMENT_DIALOG_RESULT", AgreementModel::class.java)
            if (agreement != null) {
                setClientAgreement(agreement)
                changed()
            }
        }
    }

    @OnActivityResult(OUTLET_PICKER)
    fun resultOutletPicker(
        resultCode: Int,
        data: Intent?
    ) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            logEvent("documents_outlet_picker")
            val outlet = getDataFromExtras(data, "CHOOSE_OUTLET_DIALOG_RESULT", OutletModel::class.java)
            if (outlet != null) {
                setClientOutlet(outlet)
                changed()
            }
        }
    }

    /**
     * Only this path refreshes the displayed sum after a price type change; setPriceType itself
     * re-binds and redraws the lines.
     */
    @OnActivityResult(PRICE_TYPE_PICKER)
    fun resultPriceTypePicker(
        resultCode: Int,
        data: Intent?
    ) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            logEvent("order_price_type_picker")
            val priceType = getDataFromExtras(data, "CHOOSE_PRICE_TYPE_RESULT", PriceTypeModel::class.java)
            if (priceType != null) {
                setPriceType(priceType)
                updateSum()
                changed()
            }
        }
    }

    @OnActivityResult(STORAGE_PICKER)
    fun resultStoragePicker(
        resultCode: Int,
        data: Intent?
    ) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            logEvent("documents_storage_picker")
            val storage = getDataFromExtras(data, "CHOOSE_STORAGE_DIALOG_RESULT", StorageModel::class.java)
            if (storage != null) {
                setStorage(storage)
                changed()
            }
        }
    }

    @OnActivityResult(PUBLISH_DATE_PICKER)
    fun resultDeliveryDatePicker(
        resultCode: Int,
        data: Intent?
    ) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            logEvent("documents_publish_date_picker")
            val date = getDataFromExtras(data, "SELECT_DATE_DIALOG_RESULT", Date::class.java)
            if (date != null) {
                setDeliveryDate(date)
                changed()
            }
        }
    }

    @OnActivityResult(DELIVERY_TIME_PICKER)
    fun resultDeliveryTimePicker(
        resultCode: Int,
        data: Intent?
    ) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            logEvent("order_delivery_time_picker")
            val deliveryTime =
                getDataFromExtras(data, "CHOOSE_DELIVERY_TIME_DIALOG_RESULT", DeliveryTimeModel::class.java)
            if (deliveryTime != null) {
                setDeliveryTime(deliveryTime)
                changed()
            }
        }
    }

    /**
     * The payment screen needs a saved, unchanged order. An order with no mobile code or with
     * unsaved edits goes through the save question first. Without the PAYMENT licence, the licence
     * request flow is shown instead.
     */
    @Click
    fun createPayment() {
        if (ps.has(LicenseAccess.PAYMENT)) {
            if (!mChanged && mOrder.mobileCode != null) {
                openPayment()
            } else {
                YesNoDialog_.intent(this).mTitle(R.string.order_save_question)
                    .startForResult(DOCUMENT_SAVE_CHECKER)
            }
        } else {
            requestNewFunctionality()
        }
    }

    /**
     * The returned link replaces the held one. The header is updated only when the link carries a
     * payment.
     */
    @OnActivityResult(PAYMENT_PICKER)
    fun resultCreatingPayment(
        resultCode: Int,
        data: Intent?
    ) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            getDataFromExtras(data, "PAYMENT_ORDER_FOR_ORDER_CODE", PaymentOrderModel::class.java)?.let { paymentOrder ->
                paymentOrder.payment?.let { payment ->
                    mOrderEditView.setPaymentView(payment)
                }
                mPaymentOrderModel = paymentOrder
            }
        }
    }

    /**
     * A yes answer stores the sum, validates and saves, then opens the payment screen. A no answer
     * or a failed save leaves the screen as it was, without opening payment.
     */
    @OnActivityResult(DOCUMENT_SAVE_CHECKER)
    fun resultSaveForPayment(
        resultCode: Int,
        data: Intent?
    ) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            val save = getBooleanFromExtras(data, "YES_NO_DIALOG_RESULT", false)
            if (save) {
                // Setting the sum here is repeated by beforeSave inside saveOrderToDB, which
                // writes the same adapter total.
                mOrder.setSum(sum.toDouble())
                if (checkData() && saveOrderToDB()) {
                    mChanged = false
                    openPayment()
                }
            }
        }
    }

    /**
     * Passes the held link, which changed() keeps pointing at the current mOrder, in payment mode
     * START_FROM_ORDER.
     */
    private fun openPayment() {
        val builder = PaymentActivity_.intent(this).mStartType(PaymentActivity.START_FROM_ORDER)
        builder.mPaymentOrderModel(mPaymentOrderModel).startForResult(PAYMENT_PICKER)
    }

    /**
     * Asks to remove the linked payment with the given message. Nothing happens when started from
     * payment, when there is no payment, or when the payment status reports isCreated, which shows
     * a notice instead.
     */
    fun deletePayment(stringRes: Int) {
        if (mStartType == START_FROM_PAYMENT) {
            return
        }

        mPaymentOrderModel.payment?.let { payment ->
            if (payment.status.isCreated) {
                showInfo(R.string.payments_payment_already_unload)
                return
            }
            YesNoDialog_.intent(this).mTitle(stringRes).startForResult(DOCUMENT_PAYMENT_DELETE_CHECKER)
        }
    }

    /**
     * On yes, the stored link is deleted first. The in-memory payment and header are cleared only
     * if the delete did not throw, so a failure leaves the screen showing the payment.
     */
    @OnActivityResult(DOCUMENT_PAYMENT_DELETE_CHECKER)
    fun deletePayment(
        resultCode: Int,
        data: Intent?
    ) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            val delete = getBooleanFromExtras(data, "YES_NO_DIALOG_RESULT", false)
            if (delete) {
                try {
                    mPaymentOrderDAO.deletePaymentOrder(mOrder)
                    mPaymentOrderModel.payment = null
                    mOrderEditView.setNullPaymentViewDefault()
                    logEvent("payment_was_deleted_from_order")
                } catch (e: SQLException) {
                    CrashesUtils.logException(e)
                }
            }
        }
    }

    /**
     * The contract always becomes the client's default. When the client has no default outlet, the
     * outlet is cleared, and setClientOutlet(null) then shows the outlet notice and returns early.
     */
    private fun setClient(client: ClientModel) {
        mOrder.client = client
        mOrderEditView.setClientView(client)

        val contract = client.defaultContract
        setClientContract(contract)

        if (client.defaultOutlet == null) {
            mOrder.outlet = null
            mOrderEditView.setClientOutletView(null)
        }
        setClientOutlet(client.defaultOutlet)
    }

    private fun setClientContract(contract: ContractModel) {
        mOrder.contract = contract
        mOrderEditView.setClientContractView(contract)
    }

    /**
     * A null agreement changes nothing; the notice is shown only when agreements are in use.
     */
    private fun setClientAgreement(clientAgreement: AgreementModel?) {
        if (clientAgreement == null) {
            if (isUsingAgreements) {
                showInfo(R.string.valid_agreement)
            }
            return
        }
        mOrder.agreement = clientAgreement
        mOrderEditView.setClientAgreementView(clientAgreement)
        updateProductsList()
    }

    /**
     * A null outlet only shows a notice and leaves the order's outlet as it was.
     */
    private fun setClientOutlet(clientOutlet: OutletModel?) {
        if (clientOutlet == null) {
            showInfo(R.string.valid_outlet)
            return
        }
        mOrder.outlet = clientOutlet
        mOrderEditView.setClientOutletView(clientOutlet)
        updateProductsList()
    }

    /**
     * After the new price type is stored, the lines are re-bound to the order and redrawn. The
     * displayed sum is refreshed only by callers that also run updateSum.
     */
    private fun setPriceType(priceType: PriceTypeModel) {
        try {
            mOrder.priceType = priceType
            mOrderEditView.setPriceTypeView(priceType)

            updateProductsList()
        } catch (e: SQLException) {
            CrashesUtils.logException(e)
        }
    }

    /**
     * Points every line's document back at mOrder and redraws the list. This runs on resume and
     * after header changes, so lines follow the current order object.
     */
    private fun updateProductsList() {
        val count = mProductsAdapter.count
        for (i in 0 until count) {
            val orderProduct = mProductsAdapter.getItem(i)!!
            orderProduct.documentProduct?.setDocument(mOrder)
        }
        mProductsAdapter.notifyDataSetChanged()
    }

    /**
     * Picker results are never null here, so the fallback is reached only by other callers.
     */
    private fun setStorage(storage: StorageModel?) {
        // При null используется склад по умолчанию
        if (storage != null) {
            mOrder.storage = storage
        } else {
            mOrder.storage = mStorageDAO.defaultStorage
        }
        mOrderEditView.setStorageView(mOrder.storage)
    }

    private fun setDeliveryDate(date: Date) {
        mOrder.deliveryDate = date
        mOrderEditView.setDeliveryDateView(date)
    }

    private fun setDeliveryTime(deliveryTime: DeliveryTimeModel) {
        try {
            mOrder.deliveryTime = deliveryTime
            mOrderEditView.setDeliveryTimeView(deliveryTime)
        } catch (e: SQLException) {
            CrashesUtils.logException(e)
        }
    }

    /**
     * The selling sum is shown only when the order has a selling value; otherwise that view is
     * left unchanged.
     */
    fun updateSum() {
        mOrderEditView.showSum(sum)
        val selling = mOrder.selling
        selling?.let { mOrderEditView.showSellingSum(it) }
    }

    /**
     * The payment link is re-pointed at mOrder, so a payment opened later refers to the edited
     * order.
     */
    private fun changed() {
        mChanged = true
        mPaymentOrderModel.order = mOrder
    }

    /**
     * Checks run in this order: editable and not started from payment, status not deleted, then no
     * linked payment. A linked payment triggers the delete-payment prompt instead, so product
     * edits start only once it is gone.
     */
    fun canEdit(): Boolean {
        if (!mCanEdit || mStartType == START_FROM_PAYMENT) {
            showInfo(R.string.valid_order_edit)
            return false
        }

        val status = mOrder.status
        if (status != null && status == mStatusDAO.deleted) {
            showInfo(R.string.valid_order_deleted)
            return false
        }

        if (mPaymentOrderModel.payment != null) {
            deletePayment(R.string.order_has_payment_notice)
            return false
        }

        return true
    }

    /**
     * Only the deleted-status part of canEdit, with the same notice. The result is true when the
     * status is null.
     */
    fun isNotDeleted(): Boolean {
        val status = mOrder.status
        if (status != null && status == mStatusDAO.deleted) {
            showInfo(R.string.valid_order_deleted)
            return false
        }
        return true
    }

    /**
     * Returns true and shows the read-only notice when the launch mode is START_FROM_PAYMENT.
     */
    fun startedFromPayment(): Boolean {
        if (mStartType == START_FROM_PAYMENT) {
            showInfo(R.string.valid_order_edit)
            return true
        }
        return false
    }

    /**
     * Computed from the adapter on every read, so it always matches the current lines and is never
     * cached.
     */
    private val sum: BigDecimal
        get() = mProductsAdapter.getDocumentSum()

    /**
     * Sends the on-screen back button through onBackPressed, so the same save prompt applies.
     */
    @Click(R.id.back)
    override fun finishActivity(v: View) {
        onBackPressed()
    }

    /**
     * A read-only or unchanged order closes at once. Otherwise the yes/no answer is handled in
     * resultSaveOrderQuestion.
     */
    override fun onBackPressed() {
        if (!mCanEdit || !mChanged) {
            super.onBackPressed()
        } else {
            YesNoDialog_.intent(this).mTitle(R.string.order_save_question).startForResult(
                SAVE_QUESTION
            )
        }
    }

    /**
     * Lines are re-bound on every resume, including the return from a picker, before any result
     * handler has run.
     */
    override fun onResume() {
        super.onResume()
        updateProductsList()
    }

    /**
     * Taps on the header do nothing, and canEdit must pass before the popup opens.
     */
    override fun onItemClick(adapterView: AdapterView<*>?, view: View, position: Int, l: Long) {
        if (position > 0 && canEdit()) {
            val documentProduct = mProductsAdapter.getItem(position - 1) // с учетом header
            // The index is stored on the wrapper so the edited copy can be put back at the same
            // row by updateIndex. For example, tapping list position 3 records index 2.
            documentProduct!!.position = position - 1

            val popup = ProductPopupMenu(this, view, this, documentProduct)
            popup.show()
        }
    }

    /**
     * The edited line comes back through resultAddProductPicker under ADD_PRODUCT_PICKER.
     */
    override fun changeProduct(product: OrderProductWrapper) {
        AddProductDialog_.intent(this@OrderActivity).mOrder(mOrder).documentProductWrapper(product)
            .startForResult(ADD_PRODUCT_PICKER)
    }

    /**
     * The edit check was already done in onItemClick before the popup opened.
     */
    override fun removeProduct(product: OrderProductWrapper) {
        // The line is removed only from the adapter; its stored row disappears on the next save,
        // because saveOrderToDB rewrites all lines.
        mProductsAdapter.remove(product)

        changed()
        updateSum()
    }
}
