/*
 * Shared base for plan screens: it turns BigDecimal fact and plan pairs into capped whole
 * percentages, animates a progress bar and its label toward them, and decides from a saved
 * preference and the plan DAO whether any plan exists. A yes/no dialog result that arrives under
 * YES_NO_DIALOG_RESULT and is confirmed calls openDemoLink. That method opens mSiteUrl through an
 * ACTION_VIEW intent, and subclasses may override it and then delegate here.
 */
package kz.bravevan.agent.activity.plan

import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.animation.DecelerateInterpolator
import android.widget.ProgressBar
import android.widget.TextView

import java.math.BigDecimal
import java.math.RoundingMode

import kz.bravevan.agent.R
import kz.bravevan.agent.activity.BaseActivity
import kz.bravevan.agent.db.dao.PlanMonthDAO
import kz.bravevan.agent.service.FormatterService

import org.androidannotations.annotations.Bean
import org.androidannotations.annotations.OnActivityResult
import org.androidannotations.annotations.ViewById

abstract class PlanAbstractActivity : BaseActivity() {

    /**
     * Must be assigned before openDemoLink runs, since reading an unset lateinit property throws.
     */
    lateinit var mSiteUrl: String

    @Bean
    lateinit var formatterService: FormatterService

    @Bean
    lateinit var mPlanMonthDAO: PlanMonthDAO

    @ViewById(R.id.plan_demo_btn)
    lateinit var planDemoBtn: TextView

    @OnActivityResult(YES_NO_DIALOG_RESULT)
    fun resultNewFunctionalityForPlan(resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            // A missing extra defaults to false, so it is treated as a no and nothing opens.
            val hasSite = getBooleanFromExtras(data, "YES_NO_DIALOG_RESULT", false)
            if (hasSite) {
                openDemoLink()
            }
        }
    }

    open fun openDemoLink() {
        startActivity(Intent(Intent.ACTION_VIEW).setData(Uri.parse(mSiteUrl)))
    }

    protected fun setSumProgress(progressBar: ProgressBar, percentTv: TextView, percentage: Int) {
        percentTv.text = "$percentage%"
        // The label keeps the true value, e.g. 250%, while the value animated onto the bar is
        // clamped to ONE_HUNDRED.
        val mAnimation = ObjectAnimator.ofInt(progressBar, "progress", if (percentage > 100) ONE_HUNDRED else percentage)
        mAnimation.duration = DURATION
        mAnimation.interpolator = DecelerateInterpolator()
        mAnimation.start()
    }

    protected fun findPercent(part: BigDecimal, value: BigDecimal): Int {
        // isZero compares integer parts, so a value such as 0.4 also counts as zero; returning
        // early here also means divide below never gets a zero divisor.
        if (isZero(part) || isZero(value)) {
            return 0
        }
        val big100 = BigDecimal.valueOf(100)
        // Scale 0 with HALF_UP yields whole percents, e.g. 1,350,000 × 100 / 5,000,000 = 27, and
        // 26.5 would round to 27.
        val percentBigDecimal = part.multiply(big100).divide(value, 0, RoundingMode.HALF_UP)
        val percent = percentBigDecimal.toInt()
        // A result such as 15000 is reported as 999.
        return if (percent > MAX_PERCENTAGE) {
            MAX_PERCENTAGE
        } else percent
    }

    private fun isZero(bigDecimal: BigDecimal): Boolean {
        return bigDecimal.toInt() == BigDecimal.ZERO.toInt()
    }

    private val mainPlanType: String?
        get() = sPref.getString("main_plan_type", PlanMonthType.NO_PLAN.value)

    protected fun noPlan(): Boolean {
        // A missing preference key falls back to the NoPlan string, so it counts as no plan even
        // if the DAO holds plans.
        return mainPlanType.equals(PlanMonthType.NO_PLAN.value) || mPlanMonthDAO.noPlans()
    }

    companion object {
        const val ONE_HUNDRED = 100
        const val MAX_PERCENTAGE = 999
        const val DURATION = 1000L
        const val YES_NO_DIALOG_RESULT = 111
    }
}
