/*
 * Lets the agent choose four date ranges (orders, refunds, visits and payments) and start the
 * unload, load and image-load screens. afterViews fills the eight private dates in initDates and
 * then shows them through updateDates. Each date view opens a picker for a result, and the
 * matching handler stores the picked Date and redraws every view. Unloading and image loading
 * first require an "agent_code" preference. After a load that returns RESULT_OK with data,
 * checkReview may open a review prompt, tracked by two preference flags.
 */
package kz.bravevan.agent.activity.exchange

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Build
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import com.google.android.play.core.review.ReviewManagerFactory

import java.text.ParseException
import java.util.Date

import kz.bravevan.agent.R
import kz.bravevan.agent.activity.BaseActivity
import kz.bravevan.agent.activity.prefs.PreferencesActivity_
import kz.bravevan.agent.db.dao.OrderDAO
import kz.bravevan.agent.db.dao.PaymentDAO
import kz.bravevan.agent.db.dao.RefundDAO
import kz.bravevan.agent.db.dao.VisitsDAO
import kz.bravevan.agent.dialogs.DataPickerDialog_
import kz.bravevan.agent.dialogs.InfoDialog_
import kz.bravevan.agent.dialogs.ReviewDialog_
import kz.bravevan.agent.service.DefaultDeliveryDayService
import kz.bravevan.agent.service.FormatterService
import kz.bravevan.agent.utils.CrashesUtils
import kz.bravevan.agent.utils.Formats

import org.androidannotations.annotations.AfterViews
import org.androidannotations.annotations.Bean
import org.androidannotations.annotations.Click
import org.androidannotations.annotations.EActivity
import org.androidannotations.annotations.OnActivityResult
import org.androidannotations.annotations.OptionsItem
import org.androidannotations.annotations.OptionsMenu
import org.androidannotations.annotations.ViewById
import org.androidannotations.annotations.res.StringRes

@EActivity(R.layout.exchange)
@OptionsMenu(R.menu.exchange)
public open class ExchangeActivity : BaseActivity() {
  
  /**
   * Сервис, который рассчитывает дату доставки по умолчанию.
   */
  @Bean
  lateinit var defaultDeliveryDayService: DefaultDeliveryDayService

  /**
   * Clears the time from today's date, parses the stored install date, and counts the days between
   * two dates for the review thresholds.
   */
  @Bean
  lateinit var formatterService: FormatterService

  @ViewById(R.id.exchange_load_images)
  lateinit var mImageLoaders: FrameLayout

  @ViewById(R.id.exchange_loads)
  lateinit var mLoaders: LinearLayout

  /**
   * Read only in initDates when "one_day_exchange" is false, to get the latest order delivery
   * date.
   */
  @Bean
  lateinit var mOrderDAO: OrderDAO

  /**
   * Like the other seven private dates, this is first set in initDates from afterViews; reading it
   * earlier throws UninitializedPropertyAccessException.
   */
  private lateinit var mOrdersEndDate: Date
  @ViewById(R.id.exchange_orders_end_date)
  lateinit var mOrdersEndDateView: TextView

  @StringRes(R.string.exchange_orders)
  lateinit var mOrdersRes: String

  private lateinit var mOrdersStartDate: Date
  @ViewById(R.id.exchange_orders_start_date)
  lateinit var mOrdersStartDateView: TextView

  @Bean
  lateinit var mPaymentDAO: PaymentDAO

  private lateinit var mPaymentsEndDate: Date
  @ViewById(R.id.exchange_payments_end_date)
  lateinit var mPaymentsEndDateView: TextView

  @StringRes(R.string.exchange_payments)
  lateinit var mPaymentsRes: String

  private lateinit var mPaymentsStartDate: Date
  @ViewById(R.id.exchange_payments_start_date)
  lateinit var mPaymentsStartDateView: TextView

  @Bean
  lateinit var mRefundDAO: RefundDAO

  private lateinit var mRefundsEndDate: Date
  @ViewById(R.id.exchange_refunds_end_date)
  lateinit var mRefundsEndDateView: TextView

  @StringRes(R.string.exchange_refunds)
  lateinit var mRefundsRes: String

  private lateinit var mRefundsStartDate: Date
  @ViewById(R.id.exchange_refunds_start_date)
  lateinit var mRefundsStartDateView: TextView

  @ViewById(R.id.exchange_title_view)
  lateinit var mTitleView: TextView

  /**
   * Gives the earliest and latest visit dates used as the visits range when "one_day_exchange" is
   * false.
   */
  @Bean
  lateinit var mVisitDAO: VisitsDAO

  private lateinit var mVisitsEndDate: Date
  @ViewById(R.id.exchange_visits_end_date)
  lateinit var mVisitsEndDateView: TextView

  @StringRes(R.string.exchange_visits)
  lateinit var mVisitsRes: String

  private lateinit var mVisitsStartDate: Date
  @ViewById(R.id.exchange_visits_start_date)
  lateinit var mVisitsStartDateView: TextView


  /**
   * initDates must run before updateDates, because updateDates formats all eight lateinit dates.
   */
  @AfterViews
  protected fun afterViews() {
    initDates()
    updateDates()
  }

  @OptionsItem(R.id.action_settings)
  fun onSettings() {
    PreferencesActivity_.intent(this).start()
  }

  @Click(R.id.exchange_unload)
  fun unLoadToFTP() {
    // A missing "agent_code" preference sends the user to openErrorDialog instead of unloading.
    if (sPref.getString("agent_code", null) != null) {
      // Each range is passed as a DatesCouple of (start, end) in the current order of the fields.
      UnLoadActivity_.intent(this)
        .mOrdersDates(DatesCouple(mOrdersStartDate, mOrdersEndDate))
        .mRefundsDates(DatesCouple(mRefundsStartDate, mRefundsEndDate))
        .mVisitsDates(DatesCouple(mVisitsStartDate, mVisitsEndDate))
        .mPaymentsDates(DatesCouple(mPaymentsStartDate, mPaymentsEndDate))
        .start()
    } else {
      openErrorDialog()
    }
  }

  @Click(R.id.exchange_load)
  fun loadFromFTP() {
    // The result arrives at resultExchange through the EXCHANGE_FINISH_RESULT request code.
    LoadActivity_.intent(this).startForResult(EXCHANGE_FINISH_RESULT)
  }

  @OnActivityResult(EXCHANGE_FINISH_RESULT)
  fun resultExchange(resultCode: Int, data: Intent?) {
    // A cancelled load, or one with no result Intent, skips the review check.
    if (Activity.RESULT_OK == resultCode && data != null) {
      checkReview()
    }
  }

  @Click(R.id.exchange_load_images)
  fun loadImages() {
    if (sPref.getString("agent_code", null) != null) {
      // The connection check reads only the Wi-Fi network. A null NetworkInfo counts as not
      // connected through the safe call and "== true".
      val cm = this.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
      val networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
      val isConnected = networkInfo?.isConnected == true
      if (!isConnected) {
        // showInfo comes from BaseActivity; the image screen is not started.
        showInfo(R.string.no_wifi)
        return
      }

      ImageLoadActivity_.intent(this).start()
    } else {
      openErrorDialog()
    }
  }

  private fun openErrorDialog() {
    InfoDialog_.intent(this)
      .mTitle(R.string.exchange_error)
      .mTextRes(R.string.exchange_load_first)
      .start()
  }

  @Click(R.id.exchange_orders_start_date)
  fun ordersStartDate() {
    // The picker is seeded with the current start and given the current end as its endDate
    // argument. Its result comes back to resultOrdersStartDate through ORDERS_START_DATE.
    DataPickerDialog_
      .intent(this)
      .titleRes(R.string.exchange_orders_s)
      .focusDate(mOrdersStartDate)
      .endDate(mOrdersEndDate)
      .startForResult(ORDERS_START_DATE)
  }

  @OnActivityResult(ORDERS_START_DATE)
  fun resultOrdersStartDate(resultCode: Int, data: Intent?) {
    if (Activity.RESULT_OK == resultCode && data != null) {
      logEvent("exchange_orders_date")
      // The Date is read from the "SELECT_DATE_DIALOG_RESULT" extra. updateDates then redraws all
      // eight views, not only this one.
      mOrdersStartDate = getDataFromExtras(data, "SELECT_DATE_DIALOG_RESULT", Date::class.java)
      updateDates()
    }
  }

  @Click(R.id.exchange_orders_end_date)
  fun ordersEndDate() {
    // For an end date the opposite bound is passed as startDate, the mirror of the start-date
    // pickers.
    DataPickerDialog_
      .intent(this)
      .titleRes(R.string.exchange_orders_s)
      .focusDate(mOrdersEndDate)
      .startDate(mOrdersStartDate)
      .startForResult(ORDERS_END_DATE)
  }

  @OnActivityResult(ORDERS_END_DATE)
  fun resultOrdersEndDate(resultCode: Int, data: Intent?) {
    if (Activity.RESULT_OK == resultCode && data != null) {
      logEvent("exchange_orders_date")
      // Stored without checking against mOrdersStartDate here; any such limit depends on what the
      // picker returns.
      mOrdersEndDate = getDataFromExtras(data, "SELECT_DATE_DIALOG_RESULT", Date::class.java)
      updateDates()
    }
  }

  @Click(R.id.exchange_refunds_start_date)
  fun refundsStartDate() {
    // Same flow as the order pickers, routed through REFUNDS_START_DATE.
    DataPickerDialog_
      .intent(this)
      .titleRes(R.string.exchange_refunds_s)
      .focusDate(mRefundsStartDate)
      .endDate(mRefundsEndDate)
      .startForResult(REFUNDS_START_DATE)
  }

  @OnActivityResult(REFUNDS_START_DATE)
  fun resultRefundsStartDate(resultCode: Int, data: Intent?) {
    if (Activity.RESULT_OK == resultCode && data != null) {
      logEvent("exchange_refunds_date")
      // The event name is shared by both refund handlers, so the analytics do not tell start edits
      // from end edits.
      mRefundsStartDate = getDataFromExtras(data, "SELECT_DATE_DIALOG_RESULT", Date::class.java)
      updateDates()
    }
  }

  @Click(R.id.exchange_refunds_end_date)
  fun refundsEndDate() {
    DataPickerDialog_
      .intent(this)
      .titleRes(R.string.exchange_refunds_s)
      .focusDate(mRefundsEndDate)
      .startDate(mRefundsStartDate)
      .startForResult(REFUNDS_END_DATE)
  }

  @OnActivityResult(REFUNDS_END_DATE)
  fun resultRefundsEndDate(resultCode: Int, data: Intent?) {
    if (Activity.RESULT_OK == resultCode && data != null) {
      logEvent("exchange_refunds_date")
      mRefundsEndDate = getDataFromExtras(data, "SELECT_DATE_DIALOG_RESULT", Date::class.java)
      updateDates()
    }
  }

  @Click(R.id.exchange_visits_start_date)
  fun visitsStartDate() {
    // Visits follow the same start/end picker pattern, using the VISITS_* request codes.
    DataPickerDialog_
      .intent(this)
      .titleRes(R.string.exchange_visits_s)
      .focusDate(mVisitsStartDate)
      .endDate(mVisitsEndDate)
      .startForResult(VISITS_START_DATE)
  }

  @OnActivityResult(VISITS_START_DATE)
  fun resultVisitsStartDate(resultCode: Int, data: Intent?) {
    if (Activity.RESULT_OK == resultCode && data != null) {
      logEvent("exchange_visits_date")
      mVisitsStartDate = getDataFromExtras(data, "SELECT_DATE_DIALOG_RESULT", Date::class.java)
      updateDates()
    }
  }

  @Click(R.id.exchange_visits_end_date)
  fun visitsEndDate() {
    DataPickerDialog_
      .intent(this)
      .titleRes(R.string.exchange_visits_s)
      .focusDate(mVisitsEndDate)
      .startDate(mVisitsStartDate)
      .startForResult(VISITS_END_DATE)
  }

  @OnActivityResult(VISITS_END_DATE)
  fun resultVisitsEndDate(resultCode: Int, data: Intent?) {
    if (Activity.RESULT_OK == resultCode && data != null) {
      logEvent("exchange_visits_date")
      mVisitsEndDate = getDataFromExtras(data, "SELECT_DATE_DIALOG_RESULT", Date::class.java)
      updateDates()
    }
  }

  @Click(R.id.exchange_payments_start_date)
  fun paymentsStartDate() {
    // The payments picker uses PAYMENT_START_DATE, and its result goes to resultPaymentsStartDate.
    DataPickerDialog_
      .intent(this)
      .titleRes(R.string.exchange_payments_s)
      .focusDate(mPaymentsStartDate)
      .endDate(mPaymentsEndDate)
      .startForResult(PAYMENT_START_DATE)
  }

  @OnActivityResult(PAYMENT_START_DATE)
  fun resultPaymentsStartDate(resultCode: Int, data: Intent?) {
    if (Activity.RESULT_OK == resultCode && data != null) {
      logEvent("exchange_payments_date")
      mPaymentsStartDate = getDataFromExtras(data, "SELECT_DATE_DIALOG_RESULT", Date::class.java)
      updateDates()
    }
  }

  @Click(R.id.exchange_payments_end_date)
  fun paymentsEndDate() {
    DataPickerDialog_
      .intent(this)
      .titleRes(R.string.exchange_payments_s)
      .focusDate(mPaymentsEndDate)
      .startDate(mPaymentsStartDate)
      .startForResult(PAYMENT_END_DATE)
  }

  @OnActivityResult(PAYMENT_END_DATE)
  fun resultPaymentsEndDate(resultCode: Int, data: Intent?) {
    if (Activity.RESULT_OK == resultCode && data != null) {
      logEvent("exchange_payments_date")
      mPaymentsEndDate = getDataFromExtras(data, "SELECT_DATE_DIALOG_RESULT", Date::class.java)
      updateDates()
    }
  }

  @Click(R.id.exchange_orders_dates_question)
  fun ordersQuestion() {
    // The info dialog is read-only, because hideSubmitButtons(true) is passed.
    InfoDialog_
      .intent(this)
      .mTitle(R.string.exchange_orders)
      .mTextRes(R.string.exchange_orders_dates_question)
      .hideSubmitButtons(true)
      .start()
  }

  @Click(R.id.exchange_refunds_dates_question)
  fun refundsQuestion() {
    InfoDialog_
      .intent(this)
      .mTitle(R.string.exchange_refunds)
      .mTextRes(R.string.exchange_refunds_dates_question)
      .hideSubmitButtons(true)
      .start()
  }

  @Click(R.id.exchange_visits_dates_question)
  fun visitsQuestion() {
    InfoDialog_
      .intent(this)
      .mTitle(R.string.exchange_visits)
      .mTextRes(R.string.exchange_visits_dates_question)
      .hideSubmitButtons(true)
      .start()
  }

  @Click(R.id.exchange_payments_dates_question)
  fun paymentsQuestion() {
    InfoDialog_
      .intent(this)
      .mTitle(R.string.exchange_payments)
      .mTextRes(R.string.exchange_payments_dates_question)
      .hideSubmitButtons(true)
      .start()
  }

  /**
   * Runs only on API 21 and later and only while KEY_REVIEW_WAS_SHOWN_TWO is false. The first
   * prompt needs at least FIRST_REVIEW_DATE days since the stored install date; once
   * KEY_REVIEW_WAS_SHOWN_ONE is set, it needs SECOND_REVIEW_DATE. Example: install 31 days ago
   * with no flags gives 31 ≥ 30, so it prompts. After one deferral, day 31 < 32 gives nothing and
   * day 33 prompts again.
   */
  private fun checkReview() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      val isReviewShown =
        sPref.getBoolean(KEY_REVIEW_WAS_SHOWN_TWO, false)
      if (!isReviewShown) {
        try {
          val installDateStr =
            sPref.getString("KEY_INSTALL_DATE", null)
          // An unparseable "KEY_INSTALL_DATE" throws ParseException. It is logged in the catch
          // below and no prompt appears.
          val installDate = formatterService.getDateFormat(installDateStr)
          val isReviewShownOnce =
            sPref.getBoolean(KEY_REVIEW_WAS_SHOWN_ONE, false)

          if (isReviewShownOnce) {
            // Both branches count days from the install date and not from the first prompt, so the
            // second prompt can come just two days after the first threshold.
            val differenceDays =
              formatterService.getDateDifference(installDate, Date())
            if (differenceDays >= SECOND_REVIEW_DATE) {
              openReviewDialog()
            }
          } else {
            val differenceDays =
              formatterService.getDateDifference(installDate, Date())
            if (differenceDays >= FIRST_REVIEW_DATE) {
              openReviewDialog()
            }
          }
        } catch (e: ParseException) {
          CrashesUtils.logException(e)
        }

      }
    }
  }

  private fun openReviewDialog() {
    // The user's choice comes back to resultReviewDialog through REVIEW_RESULT.
    ReviewDialog_.intent(this).startForResult(REVIEW_RESULT)
  }

  @OnActivityResult(REVIEW_RESULT)
  fun resultReviewDialog(resultCode: Int, data: Intent?) {
    if (Activity.RESULT_OK == resultCode && data != null) {
      // True means the user agreed to review. Both flags are set, so checkReview never prompts
      // again, and the Play in-app review flow starts.
      val result = getBooleanFromExtras(data, "REVIEW_RESULT", false)
      if (result) {
        logEvent("make_review_press")
        sPrefEdit.putBoolean(KEY_REVIEW_WAS_SHOWN_ONE, true)
        sPrefEdit.putBoolean(KEY_REVIEW_WAS_SHOWN_TWO, true)
        sPrefEdit.apply()
        openMarketReview()
      } else {
        // A refusal moves the flags one step: the first sets ONE, the second sets TWO, and after
        // that checkReview stops asking.
        val isReviewShownOnce =
          sPref.getBoolean(KEY_REVIEW_WAS_SHOWN_ONE, false)
        if (isReviewShownOnce) {
          sPrefEdit.putBoolean(KEY_REVIEW_WAS_SHOWN_TWO, true)
          logEvent("review_ask_again_later_first_press")
        } else {
          sPrefEdit.putBoolean(KEY_REVIEW_WAS_SHOWN_ONE, true)
          logEvent("review_ask_again_later_second_press")
        }
        sPrefEdit.apply()
      }

    }
  }

  private fun openMarketReview() {
    val manager = ReviewManagerFactory.create(this)
    val request = manager.requestReviewFlow()
    // The listener runs when the review request finishes. A failed task or a null ReviewInfo ends
    // quietly without opening the flow.
    request.addOnCompleteListener { task ->
      if (task.isSuccessful) {
        logEvent("play_market_review_dialog_open")
        val reviewInfo = task.result
        if (reviewInfo != null) {
          manager.launchReviewFlow(this, reviewInfo)
        }
      }
    }
  }

  /**
   * The "one_day_exchange" preference defaults to true. In that mode orders and refunds both use
   * the single default delivery day, while visits and payments use today with its time cleared.
   * Otherwise each range comes from the DAOs.
   */
  private fun initDates() {
    val today = formatterService.getClearedDate(Date())
    if (sPref.getBoolean("one_day_exchange", true)) {
      // The same Date instance is assigned to four fields. This works because the pickers replace
      // the fields rather than change the Date.
      val deliveryDay = defaultDeliveryDayService.getDeliveryDay(this)
      mOrdersStartDate = deliveryDay
      mOrdersEndDate = deliveryDay
      mRefundsStartDate = deliveryDay
      mRefundsEndDate = deliveryDay
      mVisitsStartDate = today
      mVisitsEndDate = today
      mPaymentsStartDate = today
      mPaymentsEndDate = today
    } else {
      mOrdersStartDate = today
      mRefundsStartDate = today
      // The end date is the later of today and the latest delivery date. Example: a max date of
      // yesterday gives today, and a max date three days ahead keeps that date.
      mOrdersEndDate =
        if (mOrderDAO.documentDeliveryMaxDate < today) today else mOrderDAO.documentDeliveryMaxDate
      mRefundsEndDate =
        if (mRefundDAO.documentDeliveryMaxDate < today) today else mRefundDAO.documentDeliveryMaxDate
      // Visit and payment ranges are taken straight from the DAO minimum and maximum, with no
      // clamp to today.
      mVisitsStartDate = mVisitDAO.newModelMinDate
      mVisitsEndDate = mVisitDAO.newModelMaxDate
      mPaymentsStartDate = mPaymentDAO.newModelMinDate
      mPaymentsEndDate = mPaymentDAO.newModelMaxDate
    }
  }

  /**
   * Every view is redrawn with the shared Formats.DATE_FORMAT, so one change in any range
   * refreshes all eight labels.
   */
  private fun updateDates() {
    mOrdersStartDateView.text = Formats.DATE_FORMAT.format(mOrdersStartDate)
    mOrdersEndDateView.text = Formats.DATE_FORMAT.format(mOrdersEndDate)

    mVisitsStartDateView.text = Formats.DATE_FORMAT.format(mVisitsStartDate)
    mVisitsEndDateView.text = Formats.DATE_FORMAT.format(mVisitsEndDate)

    mRefundsStartDateView.text = Formats.DATE_FORMAT.format(mRefundsStartDate)
    mRefundsEndDateView.text = Formats.DATE_FORMAT.format(mRefundsEndDate)

    mPaymentsStartDateView.text = Formats.DATE_FORMAT.format(mPaymentsStartDate)
    mPaymentsEndDateView.text = Formats.DATE_FORMAT.format(mPaymentsEndDate)
  }

  companion object {

    private const val EXCHANGE_FINISH_RESULT = 0x6D
    private const val FIRST_REVIEW_DATE = 30
    private const val KEY_REVIEW_WAS_SHOWN_ONE = "KEY_REVIEW_WAS_SHOWN_ONE"
    private const val KEY_REVIEW_WAS_SHOWN_TWO = "KEY_REVIEW_WAS_SHOWN_TWO"
    private const val ORDERS_END_DATE = 0x66
    private const val ORDERS_START_DATE = 0x65
    private const val PAYMENT_END_DATE = 0x6C
    private const val PAYMENT_START_DATE = 0x6B
    private const val REFUNDS_END_DATE = 0x6A
    private const val REFUNDS_START_DATE = 0x69
    private const val REVIEW_RESULT = 0x6e
    private const val SECOND_REVIEW_DATE = 32
    private const val VISITS_END_DATE = 0x68
    private const val VISITS_START_DATE = 0x67
  }
}
