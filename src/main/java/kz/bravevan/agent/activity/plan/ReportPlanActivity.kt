/*
 * Shows plan against actual sales sums, with a progress bar and percentage each, for the previous
 * and the current month on one report screen. After the views are bound, afterViews either fills
 * both month blocks from the plan DAO or, when noPlan() is true, switches to fixed demo figures
 * and reveals the demo button. The demo button opens a yes/no dialog, and opening the demo link is
 * logged before the inherited handling runs.
 */
package kz.bravevan.agent.activity.plan

import android.annotation.SuppressLint
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import java.math.BigDecimal
import kz.bravevan.agent.R
import kz.bravevan.agent.dialogs.YesNoDialog_
import org.androidannotations.annotations.AfterViews
import org.androidannotations.annotations.Click
import org.androidannotations.annotations.EActivity
import org.androidannotations.annotations.ViewById

@SuppressLint("Registered")
@EActivity(R.layout.activity_report_plan)
open class ReportPlanActivity : PlanAbstractActivity() {


    @ViewById(R.id.plan_sum_for_previous_month_tv)
    lateinit var planSumPrevMonth: TextView

    @ViewById(R.id.fact_sum_for_previous_month_tv)
    lateinit var factSumPrevMonth: TextView

    @ViewById(R.id.plan_sum_for_current_month_tv)
    lateinit var planSumCurrMonth: TextView

    @ViewById(R.id.fact_sum_for_current_month_tv)
    lateinit var factSumCurrMonth: TextView

    @ViewById(R.id.previous_month_progress_bar)
    lateinit var planPrevMonthProgress: ProgressBar

    @ViewById(R.id.current_month_progress_bar)
    lateinit var planCurrMonthProgress: ProgressBar

    @ViewById(R.id.previous_fact_sum_percent)
    lateinit var factSumPrevMonthPercent: TextView

    @ViewById(R.id.current_fact_sum_percent)
    lateinit var factSumCurrMonthPercent: TextView

    @ViewById(R.id.prev_month_block)
    lateinit var prevMonthBlock: LinearLayout

    /**
     * Runs once the annotated views are injected, so every lateinit view field is set by the time
     * it is read here.
     */
    @AfterViews
    fun afterViews() {
        // Without a plan the real data is skipped entirely and only the demo figures are shown.
        if (noPlan()) {
            setDemoProgress()
            return
        }
        mPlanMonthDAO.previousPlan?.let {
            planSumPrevMonth.text = formatterService.getPriceFormatWithCurrency(it.planSumMonth)
            factSumPrevMonth.text = formatterService.getPriceFormatWithCurrency(it.planSumFact)
            setSumProgress(planPrevMonthProgress, factSumPrevMonthPercent, findPercent(it.planSumFact, it.planSumMonth))
        } ?: run {
            planSumPrevMonth.text = formatterService.getPriceFormatWithCurrency(BigDecimal.ZERO)
            factSumPrevMonth.text = formatterService.getPriceFormatWithCurrency(BigDecimal.ZERO)
            factSumPrevMonthPercent.text = "0%"
        }
        // The current month follows the same pattern as the previous one, with its own views.
        mPlanMonthDAO.currentPlan?.let {
            planSumCurrMonth.text = formatterService.getPriceFormatWithCurrency(it.planSumMonth)
            factSumCurrMonth.text = formatterService.getPriceFormatWithCurrency(it.planSumFact)
            setSumProgress(planCurrMonthProgress, factSumCurrMonthPercent, findPercent(it.planSumFact, it.planSumMonth))
        } ?: run {
            planSumCurrMonth.text = formatterService.getPriceFormatWithCurrency(BigDecimal.ZERO)
            factSumCurrMonth.text = formatterService.getPriceFormatWithCurrency(BigDecimal.ZERO)
            factSumCurrMonthPercent.text = "0%"
        }
    }

    @Click(R.id.plan_demo_btn)
    fun demoDialog() {
        logEvent("demo_plan_comparison_button_press")
        // The dialog is started for a result with request code 111, which identifies its answer
        // when it comes back to this activity.
        YesNoDialog_.intent(this).mTitle(R.string.plan_word).mText(R.string.plan_demo_dialog_text).startForResult(
                111
        )
    }

    override fun openDemoLink() {
        logEvent("demo_link_open_from_plan_comparison_page")
        super.openDemoLink()
    }

    private fun setDemoProgress() {

        // Demo previous month: 4,550,000 against a 5,000,000 plan, which is 91% of the plan.
        val demoPlanSumPrev = BigDecimal.valueOf(5000000.0)
        val demoFactSumPrev = BigDecimal.valueOf(4550000.0)
        val prevPercent = findPercent(demoFactSumPrev, demoPlanSumPrev)
        planSumPrevMonth.text = formatterService.getPriceFormatWithCurrency(demoPlanSumPrev)
        factSumPrevMonth.text = formatterService.getPriceFormatWithCurrency(demoFactSumPrev)

        val demoPlanSumCurr = BigDecimal.valueOf(5000000.0)
        // Demo current month: 1,390,000 against the same 5,000,000 plan, which is 27.8% of the
        // plan.
        val demoFactSumCurr = BigDecimal.valueOf(1390000.0)
        val currPercent = findPercent(demoFactSumCurr, demoPlanSumCurr)
        planSumCurrMonth.text = formatterService.getPriceFormatWithCurrency(demoPlanSumCurr)
        factSumCurrMonth.text = formatterService.getPriceFormatWithCurrency(demoFactSumCurr)

        planDemoBtn.visibility = View.VISIBLE

        // Both progress updates are posted to the view's queue and run on the UI thread at least
        // 500 ms later, after the sums have already been written.
        planPrevMonthProgress.postDelayed({
            setSumProgress(planPrevMonthProgress, factSumPrevMonthPercent, prevPercent)
            setSumProgress(planCurrMonthProgress, factSumCurrMonthPercent, currPercent)
        }, 500)
    }
}
