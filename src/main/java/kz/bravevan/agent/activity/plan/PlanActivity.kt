/*
 * Screen that compares month and day sales plans with actual sums. Once views are bound, it takes
 * one of two paths. When noPlan() holds, it shows sample figures and reveals the demo button.
 * Otherwise it reads the current plan from mPlanMonthDAO and today's order sum from mOrderDAO,
 * writes the formatted texts and animates both bars after 500 ms. Text sizes are picked last from
 * the length of the written fact strings, so sizing must follow the text updates. The demo button
 * starts a yes/no dialog whose result the base class handles, reaching the overridden
 * openDemoLink, which logs an event before opening the link.
 */
package kz.bravevan.agent.activity.plan

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import java.math.BigDecimal

import kz.bravevan.agent.R
import kz.bravevan.agent.db.dao.OrderDAO
import kz.bravevan.agent.dialogs.YesNoDialog_

import org.androidannotations.annotations.AfterViews
import org.androidannotations.annotations.Bean
import org.androidannotations.annotations.Click
import org.androidannotations.annotations.EActivity
import org.androidannotations.annotations.ViewById

@EActivity(R.layout.activity_plan)
open class PlanActivity : PlanAbstractActivity() {
    @ViewById(R.id.sum_for_month_plan_tv)
    lateinit var planSumMonth: TextView
    @ViewById(R.id.fact_sum_for_month_progress)
    lateinit var factSumMonth: TextView
    @ViewById(R.id.sum_for_day_plan_tv)
    lateinit var planSumDay: TextView
    @ViewById(R.id.fact_sum_for_day_progress)
    lateinit var factSumDay: TextView
    @ViewById(R.id.visits_title_currency)
    lateinit var currencyTitle: TextView
    @ViewById(R.id.sum_for_month_progress_bar)
    lateinit var factSumMonthProgress: ProgressBar
    @ViewById(R.id.sum_for_day_progress_bar)
    lateinit var factSumDayProgress: ProgressBar
    @ViewById(R.id.fact_sum_for_month_percent_progress)
    lateinit var factSumMonthPercent: TextView
    @ViewById(R.id.fact_sum_for_day_percent_progress)
    lateinit var factSumDayPercent: TextView
    @Bean
    lateinit var mOrderDAO: OrderDAO

    @AfterViews
    fun afterViews() {
        currencyTitle.text = "(" + formatterService.currency + ")"

        // The demo path sizes its own texts and returns, so the real plan lookup is skipped.
        if (noPlan()) {
            setDemoProgress()
            setTextSizes()
            return
        }

        val daySum = mOrderDAO.getTodayOrderSum(formatterService)
        // With no current plan the texts keep their layout values and nothing animates, yet text
        // sizes are still set below.
        mPlanMonthDAO.currentPlan?.let {
            planSumMonth.text = formatterService.getPriceFormatWithCurrency(it.planSumMonth)
            factSumMonth.text = formatterService.getPriceFormat(it.planSumFact)
            planSumDay.text = formatterService.getPriceFormatWithCurrency(it.planSumDay)
            factSumDay.text = formatterService.getPriceFormat(daySum.sum)

            // Waits 500 ms before the bars start animating.
            val plan = it
            // Posting on the bar runs the lambda later on the UI thread; plan and daySum are
            // captured for it.
            factSumMonthProgress.postDelayed({
                setSumProgress(factSumMonthProgress, factSumMonthPercent, findPercent(plan.planSumFact, plan.planSumMonth))
                setSumProgress(factSumDayProgress, factSumDayPercent, findPercent(daySum.sum, plan.planSumDay))
            }, 500)
        }
        setTextSizes()
    }


    @Click(R.id.plan_demo_btn)
    fun demoDialog() {
        logEvent("demo_plan_button_press")
        YesNoDialog_
                .intent(this)
                .mTitle(R.string.plan_word)
                .mText(R.string.plan_demo_dialog_text)
                .startForResult(YES_NO_DIALOG_RESULT)
    }

    override fun openDemoLink() {
        logEvent("demo_link_open_from_plan_page")
        super.openDemoLink()
    }

    // Shows sample plan figures when no plan is set
    private fun setDemoProgress() {
        // Fixed sample figures: 1,350,000 of 5,000,000 gives 27%.
        val planSumMonth = BigDecimal.valueOf(5_000_000.0)
        val factSumMonth = BigDecimal.valueOf(1_350_000.0)
        val monthPercent: Int = findPercent(factSumMonth, planSumMonth)

        this.planSumMonth.text = formatterService.getPriceFormatWithCurrency(planSumMonth)
        this.factSumMonth.text = formatterService.getPriceFormat(factSumMonth)

        val planSumDay = BigDecimal.valueOf(250_000.0)
        // Only the day fact is real here; for example, 300,000 against the sample 250,000 shows
        // 120% with a full bar.
        val daySum = mOrderDAO.getTodayOrderSum(formatterService)
        val factSumDay = daySum.sum
        val dayPercent: Int = findPercent(factSumDay, planSumDay)

        this.planSumDay.text = formatterService.getPriceFormatWithCurrency(planSumDay)
        this.factSumDay.text = formatterService.getPriceFormat(daySum.sum)

        planDemoBtn.setVisibility(View.VISIBLE)

        factSumDayProgress.postDelayed({
            setSumProgress(factSumDayProgress, factSumDayPercent, dayPercent)
            setSumProgress(factSumMonthProgress, factSumMonthPercent, monthPercent)
        }, 500)
    }

    private fun setTextSizes() {
        if (isTablet) {
            factSumMonth.setTextSize(findTextSizeForTablets(factSumMonth).toFloat())
            factSumDay.setTextSize(findTextSizeForTablets(factSumDay).toFloat())
            factSumMonthPercent.setTextSize(50f)
            factSumDayPercent.setTextSize(50f)
        } else {
            // setTextSize(float) takes sp, and phone sizes are multiplied by intDensity; for
            // example, density 2 and an 8-character text give 9 × 2 = 18.
            val percentSize = 10 * intDensity
            factSumMonth.setTextSize((findTextSizeForPhones(factSumMonth) * intDensity).toFloat())
            factSumDay.setTextSize((findTextSizeForPhones(factSumDay) * intDensity).toFloat())
            factSumMonthPercent.setTextSize(percentSize.toFloat())
            factSumDayPercent.setTextSize(percentSize.toFloat())
        }
    }

    private fun findTextSizeForPhones(tv: TextView): Int {
        val length = tv.text.length

        // Shorter texts get larger sizes; an empty text (length 0) falls through to the last,
        // smallest size.
        if (1 <= length && length < 7) return 12
        if (7 <= length && length < 10) return 9
        if (10 <= length && length < 15) return 7
        return 5
    }

    private fun findTextSizeForTablets(tv: TextView): Int {
        val length = tv.text.length

        // Same length brackets as the phone version, but fixed sp values with no density factor.
        if (1 <= length && length < 7) return 50
        if (7 <= length && length < 10) return 40
        if (10 <= length && length < 15) return 30
        return 20
    }
}
