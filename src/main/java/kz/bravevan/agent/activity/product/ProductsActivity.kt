/*
 * Lets the user browse a product tree, narrow it by name, stock and client, and pick quantities
 * that go back to the calling screen. initialize reads the launch extras into a ProductsFilter,
 * registers the search listeners and builds the first tree through applyFilter. Every later filter
 * change rebuilds the whole tree from the root. Results from the count editor update
 * mProductsToDocument and the sum labels. The add button, or a "yes" in the back-press dialog,
 * returns that map wrapped in a ProductsKeeper.
 */
package kz.bravevan.agent.activity.product

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import java.math.BigDecimal
import java.util.Locale
import kz.bravevan.agent.R
import kz.bravevan.agent.activity.BaseActivity
import kz.bravevan.agent.adapters.ProductsArrayView
import kz.bravevan.agent.adapters.ProductsArrayView_
import kz.bravevan.agent.db.dao.ProductDAO
import kz.bravevan.agent.db.models.ClientModel
import kz.bravevan.agent.db.models.PriceTypeModel
import kz.bravevan.agent.db.models.ProductModel
import kz.bravevan.agent.db.models.StorageModel
import kz.bravevan.agent.db.models.keepers.DocumentProduct
import kz.bravevan.agent.db.models.keepers.ProductsKeeper
import kz.bravevan.agent.dialogs.ClientProductInfoDialog_
import kz.bravevan.agent.dialogs.YesNoDialog_
import kz.bravevan.agent.filters.ProductsFilter
import kz.bravevan.agent.service.FormatterService
import kz.bravevan.agent.views.LoaderView
import kz.bravevan.agent.views.OnScrollListener
import kz.bravevan.agent.views.ProductsScrollView
import org.androidannotations.annotations.AfterViews
import org.androidannotations.annotations.Bean
import org.androidannotations.annotations.Click
import org.androidannotations.annotations.EActivity
import org.androidannotations.annotations.Extra
import org.androidannotations.annotations.OnActivityResult
import org.androidannotations.annotations.ViewById
import org.androidannotations.annotations.res.StringRes

@EActivity(
    R.layout.products
)
/**
 * The activity is its own scroll, editor-action and text-change listener, so the search field and
 * scroll view report straight into the filter and loader logic below.
 */
open class ProductsActivity : BaseActivity(), OnScrollListener, TextView.OnEditorActionListener, TextWatcher {

    @Bean
    lateinit var formatterService: FormatterService
    @Bean
    lateinit var mProductDAO: ProductDAO
    @ViewById(R.id.products_scroll_view)
    lateinit var mScrollView: ProductsScrollView
    @ViewById(R.id.products_search)
    lateinit var mSearchView: EditText
    @ViewById(R.id.products_scroll_content_view)
    lateinit var mScrollContentView: LinearLayout
    @ViewById(R.id.products_add_to_order)
    lateinit var addButton: Button
    @ViewById(R.id.products_search_wrapper)
    lateinit var mSearchWrapperView: FrameLayout
    @ViewById(R.id.products_search_clear)
    lateinit var mSearchClearView: Button
    @ViewById(R.id.products_in_stock)
    lateinit var mInStockView: ImageButton
    @ViewById(R.id.about_clients_products)
    lateinit var aboutClientProducts: ImageView
    @ViewById(R.id.sum_of_picked_products)
    lateinit var mSumOfProductsView: LinearLayout
    @ViewById(R.id.sum_title_of_picked)
    lateinit var mTitleOfPickedView: TextView
    @ViewById(R.id.product_title)
    lateinit var mTitleView: TextView

    /**
     * Holds only the root views that applyFilter adds, and clearTree empties it. countEditor
     * pushes each count change to these views.
     */
    private val mProductsViews = ArrayList<ProductsArrayView>()
    /**
     * Selected products keyed by ProductModel, so a lookup depends on that class's equality.
     * Insertion order is kept, and updateOrAdd re-inserts an edited product, which moves it to the
     * end.
     */
    private val mProductsToDocument = LinkedHashMap<ProductModel, DocumentProduct>()
    /**
     * Loader views waiting to come on screen. onScrollChanged removes each one before loading it,
     * so each loads at most once.
     */
    private val mLoaderViews = ArrayList<LoaderView>()
    private val mProductsFilter = ProductsFilter()

    @Extra
    @JvmField
    var mClient: ClientModel? = null

    @Extra
    @JvmField
    var mPriceType: PriceTypeModel? = null

    @Extra
    @JvmField
    var mStorage: StorageModel? = null

    /**
     * Compared with the START_FROM_* constants; only the MANY and REFUND modes show the add
     * button.
     */
    @Extra
    @JvmField
    var mStartType = 0

    @Extra
    @JvmField
    var mInStock: Boolean = false

    /**
     * Sum already in the order. When it is null, updateSum does nothing and the sum panel stays as
     * laid out.
     */
    @Extra
    @JvmField
    var mSum: BigDecimal? = null

    @StringRes(R.string.products_in_order)
    lateinit var inOrder: String

    @StringRes(R.string.products_selected)
    lateinit var selected: String

    @StringRes(R.string.add_product_question_title)
    lateinit var yesNoQuestion: String

    @AfterViews
    fun initialize() {
        addButton.visibility = if (mStartType == START_FROM_DOCUMENT_MANY || mStartType == START_FROM_DOCUMENT_REFUND)
            View.VISIBLE
        else
            View.GONE

        mScrollView.setOnScrollListener(this)
        // With a client, the filter is limited to that client, the info icon is shown and the
        // in-stock toggle is hidden. The stock filter is still set from mInStock just below.
        mClient?.let {
            mProductsFilter.client = it
            aboutClientProducts.visibility = View.VISIBLE
            mInStockView.visibility = View.GONE
        }

        // Filter fields must be set before applyFilter builds the tree. The listeners are attached
        // before that first build.
        initStockFilter()
        updateInStockLabel()
        updateSum()
        mSearchView.setOnEditorActionListener(this)
        mSearchView.addTextChangedListener(this)
        applyFilter()
    }

    @SuppressLint("NewApi")
    private fun updateSum() {
        // The first label shows the passed order sum. The second shows the total of products
        // picked on this screen.
        mSum?.let { sum ->
            mTitleView.text = String.format(Locale.getDefault(), "%s %s", inOrder, formatterService.getPriceFormatWithCurrency(sum))
            mSumOfProductsView.visibility = View.VISIBLE
            mTitleOfPickedView.text = String.format(Locale.getDefault(), "%s %s", selected, formatterService.getPriceFormatWithCurrency(getProductsSum()))
        }
    }

    /**
     * Adds count × price × unit coefficient for each picked entry, with price taken for
     * mPriceType. For example, count 2, price 150 and coefficient 6 add 1800; an empty map gives
     * zero.
     */
    private fun getProductsSum(): BigDecimal {
        var sum = BigDecimal.ZERO
        for ((_, value) in mProductsToDocument) {
            val count = BigDecimal(value.count)
            val price = BigDecimal(value.getPrice(mPriceType))
            val coefficient = BigDecimal(value.productUnit.coefficient)
            sum = sum.add(count.multiply(price).multiply(coefficient))
        }
        return sum
    }

    override fun onScrollChanged() {
        // Iterates over a copy because matching views are removed from mLoaderViews inside the
        // loop.
        for (loaderView in ArrayList(mLoaderViews)) {
            if (loaderView.isOnScreen()) {
                mLoaderViews.remove(loaderView)
                loaderView.loadContent()
            }
        }
    }

    @SuppressLint("DefaultLocale")
    override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            // The search phrase is stored uppercased in the default locale for the filter to match
            // against.
            mProductsFilter.nameUppercase = mSearchView.text.toString().uppercase(Locale.getDefault())
            applyFilter()
            return true
        }
        return false
    }

    @SuppressLint("DefaultLocale")
    override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
        // The "live_search" preference defaults to true. When it is on, every keystroke rebuilds
        // the tree; when it is off, only the keyboard search action does.
        if (sPref.getBoolean("live_search", true)) {
            mProductsFilter.nameUppercase = mSearchView.text.toString().uppercase(Locale.getDefault())
            applyFilter()
            logEvent("products_search_by_phrase")
        }
    }

    override fun afterTextChanged(editable: Editable) {}

    override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}

    @OnActivityResult(COUNT_EDITOR)
    fun countEditor(resultCode: Int, data: Intent?) {
        // Returns without any change if the result has no data or no DocumentProduct under that
        // key.
        val product = data?.let { getDataFromExtras(it, "ADD_PRODUCT_SMALL_DIALOG_RESULT", DocumentProduct::class.java) }
                ?: return

        when (resultCode) {
            // RESULT_OK stores the entry, though updateOrAdd ignores a count of zero or less.
            // RESULT_CANCELED drops it. Any other code leaves the map alone, yet the views below
            // are still refreshed.
            Activity.RESULT_OK -> updateOrAdd(product)
            Activity.RESULT_CANCELED -> removeOrderProduct(product)
        }
        for (productsArrayView in mProductsViews) {
            productsArrayView.setCount(product)
        }
    }

    @Click(R.id.products_add_to_order)
    fun addProducts() {
        if (mProductsFilter.isForClient) {
            logEvent("add_product_from_client_product")
        }
        // Reuses the launching intent, so its original extras go back along with PRODUCTS_CODES.
        val intent = intent
        intent.putExtra(PRODUCTS_CODES, ProductsKeeper(mProductsToDocument))
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun onBackPressed() {
        // A positive picked sum asks for confirmation with request code 110, handled by
        // resultAddProductsQuestion. A zero sum, including an empty selection, just closes the
        // screen.
        if (getProductsSum().toDouble() > 0.0) {
            YesNoDialog_.intent(this)
                    .mTitleStr(yesNoQuestion)
                    .startForResult(110)
        } else {
            finish()
        }
    }

    @OnActivityResult(110)
    fun resultAddProductsQuestion(resultCode: Int, data: Intent?) {
        // If the dialog closes without RESULT_OK or without data, nothing happens and the user
        // stays on this screen.
        if (resultCode == RESULT_OK && data != null) {
            if (getBooleanFromExtras(data, "YES_NO_DIALOG_RESULT", false)) {
                addProducts()
            } else {
                finish()
            }
        }
    }

    @Click(R.id.products_search_clear)
    fun clearSearch() {
        // The filter is cleared first. setText("") then fires onTextChanged, which with live
        // search rebuilds again using the empty name.
        mProductsFilter.clearName()
        applyFilter()
        mSearchView.setText("")
    }

    @Click(R.id.products_search_picker)
    fun search() {
        // Each call toggles the search bar. Hiding it also clears the name filter and the field
        // and dismisses the keyboard.
        if (mSearchWrapperView.visibility == View.GONE) {
            mSearchWrapperView.visibility = View.VISIBLE
            if (mSearchView.requestFocus()) {
                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.showSoftInput(mSearchView, InputMethodManager.SHOW_IMPLICIT)
            }
        } else {
            mProductsFilter.clearName()
            applyFilter()
            mSearchView.setText("")
            mSearchWrapperView.visibility = View.GONE
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(mSearchView.windowToken, 0)
        }
    }

    @Click(R.id.products_in_stock)
    fun inStock() {
        // Flips the flag, then syncs the filter, the icon and the tree, in that order.
        mInStock = !mInStock
        initStockFilter()
        updateInStockLabel()
        applyFilter()
    }

    @Click(R.id.about_clients_products)
    fun aboutClientProduct() {
        ClientProductInfoDialog_.intent(this).mTitle(R.string.assortment_of_client).mTextRes(R.string.nomenclature_color_logic).start()
    }

    fun contains(product: ProductModel): Boolean {
        return mProductsToDocument.containsKey(product)
    }

    private fun updateOrAdd(document: DocumentProduct) {
        // A count of zero or less leaves any existing entry unchanged. Remove-then-put replaces
        // the value and moves the product to the end of the order.
        if (document.count > 0) {
            mProductsToDocument.remove(document.product)
            mProductsToDocument.put(document.product, document)
            updateSum()
        }
    }

    private fun removeOrderProduct(product: DocumentProduct) {
        mProductsToDocument.remove(product.product)
        updateSum()
    }

    fun getProduct(product: ProductModel): DocumentProduct? {
        return mProductsToDocument[product]
    }

    fun addLoaderView(loaderView: LoaderView) {
        mLoaderViews.add(loaderView)
    }

    private fun updateInStockLabel() {
        mInStockView.setImageResource(if (mInStock) R.drawable.ico_factory_min_touched else R.drawable.ico_factory_min_touch)
    }

    private fun initStockFilter() {
        // The storage from the launch extra is copied into the filter each time, along with the
        // stock flag.
        mProductsFilter.isInStock = mInStock
        mProductsFilter.storage = mStorage
    }

    private fun applyFilter() {
        // Every filter change discards all views and builds a fresh root at level 0 from
        // ProductModel.rootProduct, so expanded branches are not kept.
        clearTree()
        val parent = ProductsArrayView_.build(this, ProductModel.rootProduct(), 0, mProductsFilter, ProductViewColor.DEFAULT)
        parent.onClick(null)
        mScrollContentView.addView(parent.subList)
        mProductsViews.add(parent)
    }

    private fun clearTree() {
        mScrollContentView.removeAllViews()
        mProductsViews.clear()
    }

    companion object {

        const val PRODUCT_CODE = "PRODUCT_CODE"
        const val PRODUCTS_CODES = "PRODUCTS_CODES"
        const val ADD_PRODUCT_DIALOG_RESULT = "ADD_PRODUCT_DIALOG_RESULT"
        /**
         * Start modes passed in mStartType. COUNT_EDITOR is the request code handled by
         * countEditor, and the confirmation dialog uses the separate literal 110.
         */
        const val START_FROM_MAIN = 102
        const val START_FROM_DOCUMENT = 103
        const val START_FROM_DOCUMENT_MANY = 104
        const val START_FROM_DOCUMENT_REFUND = 105
        const val COUNT_EDITOR = 106

        const val PRODUCTS_PORTION = 20L
        const val PRODUCTS_PORTION_LOAD = 5L
    }

}
