/*
 * Reports menu screen with two click handlers: each logs a named event through logEvent and then
 * starts a report activity, one for sales reports and one for plan comparison.
 */
package kz.bravevan.agent.activity.reports

import kz.bravevan.agent.R
import kz.bravevan.agent.activity.BaseActivity
import kz.bravevan.agent.activity.plan.ReportPlanActivity_
import org.androidannotations.annotations.Click
import org.androidannotations.annotations.EActivity

@EActivity(R.layout.reports_menu)
open class MenuReportActivity : BaseActivity() {

    @Click(R.id.sales_reports)
    fun openSaleReports() {
        logEvent("report_page_from_reports_page")
        ReportsActivity_.intent(this).start()
    }

    @Click(R.id.plan_comparison_reports)
    fun openPlanComparisonReport() {
        logEvent("report_plan_page_from_reports_page")
        ReportPlanActivity_.intent(this).start()
    }

}
