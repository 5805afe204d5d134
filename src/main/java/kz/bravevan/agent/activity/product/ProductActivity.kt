/*
 * Shows one product passed in as an intent extra: its name, units, an image pager, a list of stock
 * balances with their total, and a list of prices. afterViews fills all of these once from the
 * product, and two click handlers toggle the balance and price lists. Each toggle keeps its own
 * visibility flag and rotates the matching arrow icon to match.
 */
package kz.bravevan.agent.activity.product

import android.annotation.SuppressLint
import android.view.View
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import kz.bravevan.agent.R
import kz.bravevan.agent.activity.BaseActivity
import kz.bravevan.agent.adapters.BalanceArrayAdapter
import kz.bravevan.agent.adapters.PricesArrayAdapter
import kz.bravevan.agent.adapters.ProductImageAdapter
import kz.bravevan.agent.db.models.ProductModel
import kz.bravevan.agent.service.FormatterService
import kz.bravevan.agent.utils.Formats
import org.androidannotations.annotations.AfterViews
import org.androidannotations.annotations.Bean
import org.androidannotations.annotations.Click
import org.androidannotations.annotations.EActivity
import org.androidannotations.annotations.Extra
import org.androidannotations.annotations.ViewById

@SuppressLint("Registered")
@EActivity(R.layout.activity_product)
open class ProductActivity : BaseActivity() {

    @Bean
    lateinit var formatterService: FormatterService

    /**
     * Set from the launching intent; when it is null, afterViews leaves every view as laid out.
     */
    @Extra
    @JvmField
    var mProduct: ProductModel? = null

    @ViewById
    lateinit var mProductTitle: TextView

    @ViewById
    lateinit var mMeasureValue: TextView

    @ViewById
    lateinit var mImagesView: ViewPager

    @ViewById
    lateinit var mBalancesList: ListView

    @ViewById
    lateinit var mPricesList: ListView

    @ViewById
    lateinit var mRestTotalValue: TextView

    @ViewById
    lateinit var arrowBalanceIcon: ImageView

    @ViewById
    lateinit var arrowPriceIcon: ImageView

    /**
     * Both flags start false, so the first tap on either toggle takes the show branch and rotates
     * its arrow to 90.
     */
    private var isProductBalancesShown: Boolean = false
    private var isProductPricesShown: Boolean = false

    @AfterViews
    fun afterViews() {
        mProduct?.let {
            mProductTitle.text = it.name
            val units = it.unitsString()
            // An empty units string is shown as "-", so the field is never left blank.
            mMeasureValue.text = if (units.isEmpty()) "-" else units

            mBalancesList.adapter = BalanceArrayAdapter(this, it.balances)
            mPricesList.adapter = PricesArrayAdapter(this, it.pricesList, formatterService)
            // Sums the balance value of every entry as a double before formatting; an empty
            // balance list gives 0.0.
            mRestTotalValue.text = Formats.BALANCE_FORMAT.format(it.balances.sumByDouble { balance -> balance.balance })
            mImagesView.adapter = ProductImageAdapter(it, this, true)
        }
    }

    /**
     * Each tap flips between GONE with the arrow at 0 and VISIBLE with the arrow at 90, and the
     * flag records which state is current.
     */
    @Click
    fun showHideBalances() {
        if (isProductBalancesShown) {
            mBalancesList.visibility = View.GONE
            isProductBalancesShown = false
            rotateImage(arrowBalanceIcon, 0)
        } else {
            mBalancesList.visibility = View.VISIBLE
            isProductBalancesShown = true
            rotateImage(arrowBalanceIcon, 90)
        }
    }

    /**
     * Works like the balances toggle, using the price list, the price arrow and their own flag.
     */
    @Click
    fun showHidePrices() {
        if (isProductPricesShown) {
            mPricesList.visibility = View.GONE
            isProductPricesShown = false
            rotateImage(arrowPriceIcon, 0)
        } else {
            mPricesList.visibility = View.VISIBLE
            isProductPricesShown = true
            rotateImage(arrowPriceIcon, 90)
        }
    }
}
