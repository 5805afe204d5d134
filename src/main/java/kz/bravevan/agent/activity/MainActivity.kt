/*
 * Main menu screen. On a fresh install it shows a progress dialog, feeds the bundled raw XML to
 * XMLLoader with this activity as its log callback, and calls ps.initFirstPermissions. The
 * endParser callback then clears the first-start flag and hides the progress. Every onResume
 * recolours the licence-gated tiles and re-runs afterViews, which refreshes the agent name, the
 * help button, the update banner and the 1C licence note. Click handlers log an analytics event
 * and open a screen; gated handlers check ps.has again and call requestNewFunctionality when it is
 * false.
 */
package kz.bravevan.agent.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import java.util.Date
import java.util.Locale

import javax.inject.Inject

import org.androidannotations.annotations.AfterViews
import org.androidannotations.annotations.Click
import org.androidannotations.annotations.EActivity
import org.androidannotations.annotations.ViewById
import org.androidannotations.annotations.res.StringRes

import kz.bravevan.agent.R
import kz.bravevan.agent.activity.client.ClientsActivity
import kz.bravevan.agent.activity.client.ClientsActivity_
import kz.bravevan.agent.activity.documents.order.OrderActivity_
import kz.bravevan.agent.activity.documents.order.OrdersActivity_
import kz.bravevan.agent.activity.documents.payment.PaymentsActivity_
import kz.bravevan.agent.activity.documents.refund.RefundsActivity_
import kz.bravevan.agent.activity.exchange.ExchangeActivity_
import kz.bravevan.agent.activity.exchange.LogViewUpdater
import kz.bravevan.agent.activity.plan.PlanActivity_
import kz.bravevan.agent.activity.prefs.PreferencesActivity_
import kz.bravevan.agent.activity.product.ProductsActivity
import kz.bravevan.agent.activity.product.ProductsActivity_
import kz.bravevan.agent.activity.reports.MenuReportActivity_
import kz.bravevan.agent.activity.routes.RouteActivity_
import kz.bravevan.agent.activity.visits.VisitsActivity_
import kz.bravevan.agent.dialogs.MainQuestionDialog_
import kz.bravevan.agent.dialogs.ProgressBarDialog_
import kz.bravevan.agent.load.xml.XMLLoader
import kz.bravevan.agent.load.xml.logs.LogStorage
import kz.bravevan.agent.service.DateTimeService
import kz.bravevan.agent.service.FormatterService
import kz.bravevan.agent.service.settings.InfoSettingsService
import kz.bravevan.agent.service.settings.VersionSettingsService
import kz.bravevan.agent.utils.Formats
import kz.bravevan.common.enums.LicenseAccess
import kz.bravevan.common.response.settings.InfoSettings
import kz.bravevan.common.response.settings.VersionInfo

/**
 * AndroidAnnotations generates the MainActivity_ subclass that binds the layout, views, resources
 * and clicks, which is why this class is open.
 */
@EActivity(R.layout.main)
open class MainActivity : BaseActivity(), LogViewUpdater {

    @ViewById(R.id.main_routes_text)
    lateinit var mRoutesText: TextView

    @ViewById(R.id.visits_icon)
    lateinit var mVisitsIcon: RelativeLayout

    @ViewById(R.id.main_visits_text)
    lateinit var mVisitsText: TextView

    @ViewById(R.id.payments_icon)
    lateinit var mPaymentsIcon: RelativeLayout

    @ViewById(R.id.main_payments_text)
    lateinit var mPaymentsText: TextView

    @ViewById(R.id.routes_icon)
    lateinit var mRoutesIcon: RelativeLayout

    @ViewById(R.id.refunds_icon)
    lateinit var mRefundsIcon: RelativeLayout

    @ViewById(R.id.main_refunds_text)
    lateinit var mRefundsText: TextView

    @ViewById(R.id.exchange_icon)
    lateinit var mExchangeIcon: RelativeLayout

    @ViewById(R.id.main_exchange_text)
    lateinit var mExchangeText: TextView

    @ViewById(R.id.main_agent_name)
    lateinit var mAgentNameView: TextView

    @ViewById(R.id.main_question)
    lateinit var mMainQuestion: ImageButton

    @ViewById(R.id.application_update_text)
    lateinit var appUpdateText: TextView

    @ViewById(R.id.license_note_text)
    lateinit var mLicenseNoteText: TextView

    /**
     * Update banner. It is shown only when a newer version is known and the licence note is
     * hidden. Tapping it opens the download link; its close button only hides it.
     */
    @ViewById(R.id.main_check_version)
    lateinit var mCheckLayout: RelativeLayout

    /**
     * The update banner checks this block's visibility. Once the licence note has been made
     * visible, later afterViews runs never show the banner.
     */
    @ViewById(R.id.license_note_block)
    lateinit var mLicenseNoteLayout: RelativeLayout

    @ViewById(R.id.main_logo)
    lateinit var mLogoBlock: LinearLayout

    /**
     * Fallback agent name, used when the "agent_name" preference is absent.
     */
    @StringRes(R.string.main_logo_text)
    lateinit var mAgentName: String

    @Inject
    lateinit var formatterService: FormatterService

    @Inject
    lateinit var versionSettingsService: VersionSettingsService

    @Inject
    lateinit var infoSettingsService: InfoSettingsService

    @Inject
    lateinit var dateTimeService: DateTimeService

    /**
     * Cached by afterViews. updateApplication reads its link, and the help dialog receives
     * infoSettings.
     */
    private var latestVersionInfo: VersionInfo? = null
    private var infoSettings: InfoSettings? = null

    /**
     * Runs once the views are bound, and again from every onResume, so it can run more than once
     * while the screen is open. Its branches only ever set blocks VISIBLE, so a banner or note
     * stays up until something else hides it.
     */
    @AfterViews
    fun afterViews() {
        mAgentNameView.text = sPref.getString("agent_name", mAgentName)

        infoSettings = infoSettingsService.readSettings()
        if (infoSettings != null) {
            mMainQuestion.visibility = View.VISIBLE
        } else {
            mMainQuestion.visibility = View.GONE
        }

        // Версия приложения
        latestVersionInfo = versionSettingsService.readSettings()
        // The !! calls require versionSettingsService.readSettings to return an object. With
        // version 42 and versionCode 40 the banner appears; a null version or one equal to the
        // installed one leaves it untouched.
        if (latestVersionInfo!!.version != null &&
            latestVersionInfo!!.version!! > application.versionCode &&
            mLicenseNoteLayout.visibility == View.GONE)
        {
            mCheckLayout.visibility = View.VISIBLE
            // Raises the banner above overlapping siblings in the parent layout.
            mCheckLayout.bringToFront()

            appUpdateText.text = latestVersionInfo!!.title
        }

        // The result is indexed by LicenseAccess. A missing 1C entry, or one with no expireDate,
        // shows no note.
        val lpOneC = ps.readSettings()[LicenseAccess.ONEC_INTEGRATION]
        if (lpOneC != null) {
            if (lpOneC.expireDate != null) {
                // Days from today to the expiry date. A value of 0 or less shows the "expired"
                // text; 1 to 5 (for example 3) shows the formatted date and 3; 6 or more shows
                // nothing.
                val diffDays = formatterService.getDateDifference(Formats.getToday(), lpOneC.expireDate)
                if (diffDays <= 0) {  // если лицензия истекла
                    mLicenseNoteText.setText(R.string.license_deadline_ends_yet)
                    mLicenseNoteLayout.visibility = View.VISIBLE
                } else if (diffDays <= DAYS_NUM_NOTE_LICENSE) {  // если до окончания лицензии осталось мало дней
                    // The format string takes two arguments in this order: the formatted expiry
                    // date, then the day count.
                    val textNotification = String.format(Locale.getDefault(), getString(R.string.license_deadline_ends_in),
                        formatterService.getDateFormat(lpOneC.expireDate), diffDays)
                    mLicenseNoteText.text = textNotification
                    mLicenseNoteLayout.visibility = View.VISIBLE
                }
            }
        }

        // Если не получили инфо об экране
        if (!sPref.getBoolean(KEY_SCREEN_INFO, false)) {
            // Sends the screen density once as an analytics user property. The flag set next stops
            // it from being sent again on later runs.
            analytics.setUserProperty("DPI", resources.displayMetrics.densityDpi.toString())
            sPref.edit().putBoolean(KEY_SCREEN_INFO, java.lang.Boolean.TRUE).apply()
        }

        // Posting defers the check until layout, so the height is measured. Heights are in pixels:
        // 200 makes the logo INVISIBLE, which keeps its space, while 250 or more shows it.
        mLogoBlock.post { mLogoBlock.visibility = if (mLogoBlock.height < LOGO_MIN_HEIGHT) View.INVISIBLE else View.VISIBLE }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // При первом запуске загружаем начальные данные из ресурсов
        if (sPref.getBoolean("key_first_start", true)) {
            ProgressBarDialog_.intent(this).mTitle(R.string.main_first_start).start()
            // В этот момент загружается файл.
            XMLLoader(this, LogStorage(this))
                .parseFile(resources.openRawResource(R.raw.to_mobile))
            ps.initFirstPermissions()
        }

        checkInstallDate()
    }

    private fun checkInstallDate() {
        // Writes the date only when no value is stored, so the first recorded install date is kept
        // across launches.
        if (sPref.getString(KEY_INSTALL_DATE, null) == null) {
            sPrefEdit.putString(KEY_INSTALL_DATE, formatterService.getDateFormat(Date())).apply()
        }
    }

    /**
     * Recolouring every time the screen returns makes a change in ps.has results appear without
     * restarting. Orders, clients, products, plan, reports and settings are never greyed.
     */
    override fun onResume() {
        super.onResume()

        if (ps.has(LicenseAccess.REFUND)) {
            enableMenuButton(mRefundsIcon, mRefundsText)
        } else {
            disableMenuButton(mRefundsIcon, mRefundsText)
        }
        if (ps.has(LicenseAccess.ROUTE)) {
            enableMenuButton(mRoutesIcon, mRoutesText)
        } else {
            disableMenuButton(mRoutesIcon, mRoutesText)
        }
        if (ps.has(LicenseAccess.VISIT)) {
            enableMenuButton(mVisitsIcon, mVisitsText)
        } else {
            disableMenuButton(mVisitsIcon, mVisitsText)
        }
        if (ps.has(LicenseAccess.PAYMENT)) {
            enableMenuButton(mPaymentsIcon, mPaymentsText)
        } else {
            disableMenuButton(mPaymentsIcon, mPaymentsText)
        }
        if (ps.has(LicenseAccess.ONEC_INTEGRATION)) {
            enableMenuButton(mExchangeIcon, mExchangeText)
        } else {
            disableMenuButton(mExchangeIcon, mExchangeText)
        }

        // Refreshes the name, help button, update banner and licence note that afterViews manages.
        afterViews()
    }

    /**
     * Appearance only; grey tiles stay clickable, and their handlers repeat the ps.has check.
     */
    private fun enableMenuButton(mButton: RelativeLayout, mText: TextView) {
        mButton.setBackgroundResource(R.drawable.hard_rounded_button_red)
        mText.setTextColor(getResColor(R.color.title_text_color))
    }

    private fun disableMenuButton(mButton: RelativeLayout, mText: TextView) {
        mButton.setBackgroundResource(R.drawable.hard_rounded_button_grey)
        mText.setTextColor(getResColor(R.color.grey_color))
    }

    @Click(R.id.main_question)
    fun mainQuestion() {
        logEvent("main_question_page_from_main")
        // The help button is visible only when infoSettings was read as non-null, so the dialog
        // normally receives a value.
        MainQuestionDialog_.intent(this).mInfoSettings(infoSettings).start()
    }

    @Click(R.id.main_orders)
    fun orders() {
        logEvent("orders_page_from_main")
        OrdersActivity_.intent(this).start()
    }

    @Click(R.id.main_new_order)
    fun newOrder() {
        logEvent("new_order_page_from_main")
        OrderActivity_.intent(this).start()
    }

    /**
     * Routes, refunds, visits, payments and exchange share this pattern: open the screen when
     * ps.has is true, otherwise call requestNewFunctionality.
     */
    @Click(R.id.main_routes)
    fun routes() {
        if (ps.has(LicenseAccess.ROUTE)) {
            logEvent("routes_page_from_main")
            RouteActivity_.intent(this).start()
        } else {
            requestNewFunctionality()
        }
    }

    @Click(R.id.main_refunds)
    fun refunds() {
        if (ps.has(LicenseAccess.REFUND)) {
            logEvent("refunds_page_from_main")
            RefundsActivity_.intent(this).start()
        } else {
            requestNewFunctionality()
        }
    }

    @Click(R.id.main_visits)
    fun visits() {
        if (ps.has(LicenseAccess.VISIT)) {
            logEvent("visits_page_from_main")
            VisitsActivity_.intent(this).start()
        } else {
            requestNewFunctionality()
        }
    }

    @Click(R.id.main_payments)
    fun payments() {
        if (ps.has(LicenseAccess.PAYMENT)) {
            logEvent("payments_page_from_main")
            PaymentsActivity_.intent(this).start()
        } else {
            requestNewFunctionality()
        }
    }

    @Click(R.id.main_clients)
    fun clients() {
        logEvent("clients_page_from_main")
        // Clients and products are opened with START_FROM_MAIN as their start type.
        ClientsActivity_.intent(this).mStartType(ClientsActivity.START_FROM_MAIN).start()
    }

    @Click(R.id.main_products)
    fun products() {
        logEvent("products_page_from_main")
        ProductsActivity_.intent(this).mStartType(ProductsActivity.START_FROM_MAIN).start()
    }

    @Click(R.id.main_exchange)
    fun exchange() {
        if (ps.has(LicenseAccess.ONEC_INTEGRATION)) {
            logEvent("exchange_page_from_main")
            ExchangeActivity_.intent(this).start()
        } else {
            requestNewFunctionality()
        }
    }

    @Click(R.id.main_settings)
    fun settings() {
        logEvent("preferences_page_from_main")
        PreferencesActivity_.intent(this).start()
    }

    @Click(R.id.main_plan)
    fun openPlan() {
        logEvent("plan_page_from_main")
        PlanActivity_.intent(this).start()
    }

    @Click(R.id.main_reports)
    fun reports() {
        logEvent("menu_reports_page_from_main")
        MenuReportActivity_.intent(this).start()
    }

    @Click(R.id.main_check_version)
    fun updateApplication() {
        // The banner is only clickable after afterViews has stored a newer latestVersionInfo. A
        // chooser lets the user pick the app that opens the link.
        val webpage = Uri.parse(latestVersionInfo!!.link)
        val intent = Intent(Intent.ACTION_VIEW, webpage)
        val chooser = Intent.createChooser(intent, "Updating")
        startActivity(chooser)
        // Hidden only for now: the next onResume runs afterViews, which shows it again while the
        // stored version is still newer than versionCode.
        mCheckLayout.visibility = View.GONE

        logEvent("new_version_clicked")
    }

    @Click(R.id.close_check_version)
    fun closeCheckVersionBlock() {
        // As after an update click, afterViews shows the banner again on the next resume if the
        // condition still holds.
        mCheckLayout.visibility = View.GONE
    }

    /**
     * Gives the log callback contract this activity as its host.
     */
    override fun getActivity(): BaseActivity {
        return this
    }

    /**
     * Start, warning and error messages from the parser are ignored on this screen.
     */
    override fun startParser(message: String) {

    }

    override fun warnParser(message: String) {

    }

    override fun errorParser(message: String) {

    }

    /**
     * Marks the first-start import as done so onCreate skips it from now on, then closes the
     * progress dialog opened in onCreate.
     */
    override fun endParser() {
        sPrefEdit.putBoolean("key_first_start", false).apply()
        hideProgress()
    }

    /**
     * No action is taken here when end is called.
     */
    override fun end() {

    }

    companion object {
        const val KEY_SCREEN_INFO = "KEY_SCREEN_INFO"
        /**
         * Minimum measured logo height in pixels before the logo is shown.
         */
        const val LOGO_MIN_HEIGHT = 250
        /**
         * Declared as Long to compare with the day difference. Licences that expire within this
         * many days get the warning note.
         */
        const val DAYS_NUM_NOTE_LICENSE = 5L

        const val KEY_INSTALL_DATE = "KEY_INSTALL_DATE"
    }
}
