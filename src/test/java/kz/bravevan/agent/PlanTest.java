/*
 * Drives the plan screen and the plan comparison report of the started app against demo plans
 * whose periods are rewritten to the current and previous month, plus one order saved for today.
 * The single test first checks the figures the loaded plans give on both screens. It then sets the
 * main plan type preference to NoPlan and checks that both screens fall back to demo figures and
 * show the demo button. The helpers add the order through the app's ORMLite helper and advance the
 * paused main looper so the delayed bar updates run before their texts are read.
 */
package kz.bravevan.agent;

import static kz.bravevan.agent.UserActions.follow;
import static kz.bravevan.agent.UserActions.reloadDemo;
import static kz.bravevan.agent.UserActions.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import kz.bravevan.agent.activity.MainActivity_;
import kz.bravevan.agent.activity.plan.PlanActivity_;
import kz.bravevan.agent.activity.plan.ReportPlanActivity_;
import kz.bravevan.agent.activity.reports.MenuReportActivity_;
import kz.bravevan.agent.db.DBHelper;
import kz.bravevan.agent.db.dao.ClientDAO;
import kz.bravevan.agent.db.dao.DeliveryTimeDAO;
import kz.bravevan.agent.db.dao.OrderDAO;
import kz.bravevan.agent.db.dao.StatusDAO;
import kz.bravevan.agent.db.models.ClientModel;
import kz.bravevan.agent.db.models.DeliveryTimeModel;
import kz.bravevan.agent.db.models.OrderModel;
import kz.bravevan.agent.db.models.StatusModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Plan: the month and day plan against fact, the comparison of the previous and the current
 * month, and the demo figures shown when there is no plan.
 */
@RunWith(RobolectricTestRunner.class)
public class PlanTest {

    /**
     * Uses the dd.MM.yyyy form of the demo's PlanPeriod values, so the formatted first days can
     * stand in their place in the reload below.
     */
    private static final SimpleDateFormat DAY = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());

    @Test
    public void planAgainstFactForTheCurrentAndPreviousMonth() throws Exception {
        MainActivity_ main = UserActions.startApp();
        // The demo plans are for November and December 2026: load them again as the previous and
        // the current month.
        Calendar month = Calendar.getInstance();
        // Day 1 is set before formatting because each plan period is the first day of its month.
        // Moving back one month from day 1 then lands on the first of the previous month as well.
        month.set(Calendar.DAY_OF_MONTH, 1);
        String current = DAY.format(month.getTime());
        month.add(Calendar.MONTH, -1);
        String previous = DAY.format(month.getTime());
        // Arguments come in pairs, each demo period followed by the text that takes its place.
        reloadDemo(main, "<PlanPeriod>01.12.2026</PlanPeriod>", "<PlanPeriod>" + current + "</PlanPeriod>",
                "<PlanPeriod>01.11.2026</PlanPeriod>", "<PlanPeriod>" + previous + "</PlanPeriod>");
        // Today's orders make the day's fact: 40 000 of the day plan 160 000.
        saveTodaysOrder(40000);

        main.findViewById(R.id.main_plan).performClick();
        ActivityController<PlanActivity_> plan = follow(main, PlanActivity_.class);
        waitForBars();
        assertEquals("3 500 000 KZT", text(plan, R.id.sum_for_month_plan_tv));
        assertEquals("1 960 000", text(plan, R.id.fact_sum_for_month_progress));
        // 56% is the month fact over the month plan: 1 960 000 / 3 500 000 = 0.56.
        assertEquals("56%", text(plan, R.id.fact_sum_for_month_percent_progress));
        assertEquals("160 000 KZT", text(plan, R.id.sum_for_day_plan_tv));
        assertEquals("40 000", text(plan, R.id.fact_sum_for_day_progress));
        // 25% is the day fact over the day plan: 40 000 / 160 000 = 0.25, with 40 000 being the
        // sum of the order saved above.
        assertEquals("25%", text(plan, R.id.fact_sum_for_day_percent_progress));
        // With a real plan loaded the demo button stays hidden, while the NoPlan half below
        // expects it visible.
        assertEquals(View.GONE, plan.get().findViewById(R.id.plan_demo_btn).getVisibility());

        main.findViewById(R.id.main_reports).performClick();
        MenuReportActivity_ reports = follow(main, MenuReportActivity_.class).get();
        reports.findViewById(R.id.plan_comparison_reports).performClick();
        ActivityController<ReportPlanActivity_> report = follow(reports, ReportPlanActivity_.class);
        // The previous month reaches 95%: 2 850 000 / 3 000 000 = 0.95. The current month repeats
        // the plan screen's 3 500 000 and 1 960 000, though here the fact also carries the KZT
        // suffix.
        assertEquals("3 000 000 KZT", text(report, R.id.plan_sum_for_previous_month_tv));
        assertEquals("2 850 000 KZT", text(report, R.id.fact_sum_for_previous_month_tv));
        assertEquals("95%", text(report, R.id.previous_fact_sum_percent));
        assertEquals("3 500 000 KZT", text(report, R.id.plan_sum_for_current_month_tv));
        assertEquals("1 960 000 KZT", text(report, R.id.fact_sum_for_current_month_tv));
        assertEquals("56%", text(report, R.id.current_fact_sum_percent));

        // A load whose main plan type is NoPlan leaves no plan: both screens show demo figures
        // and the demo button.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putString("main_plan_type", "NoPlan").commit();
        // The preference above is written with commit, which stores it before returning, so the
        // plan screen opened by this click already reads NoPlan.
        main.findViewById(R.id.main_plan).performClick();
        plan = follow(main, PlanActivity_.class);
        waitForBars();
        assertEquals("5 000 000 KZT", text(plan, R.id.sum_for_month_plan_tv));
        assertEquals("27%", text(plan, R.id.fact_sum_for_month_percent_progress));
        assertEquals("16%", text(plan, R.id.fact_sum_for_day_percent_progress));
        assertEquals(View.VISIBLE, plan.get().findViewById(R.id.plan_demo_btn).getVisibility());
        // The report menu from the first half is reused, and its comparison entry opens a fresh
        // report that reads the changed preference.
        reports.findViewById(R.id.plan_comparison_reports).performClick();
        report = follow(reports, ReportPlanActivity_.class);
        waitForBars();
        assertEquals("91%", text(report, R.id.previous_fact_sum_percent));
        assertEquals("28%", text(report, R.id.current_fact_sum_percent));
        assertEquals(View.VISIBLE, report.get().findViewById(R.id.plan_demo_btn).getVisibility());
    }

    // -----------------------------------------------------------------

    /** The bars and their percents are set half a second after the screen opens. */
    private static void waitForBars() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * Saves an order for client CL-001 with that client's default contract and outlet, the new
     * status, the default delivery time and a delivery date of now. No product lines are added, so
     * the order's total is only the sum passed in.
     */
    private static void saveTodaysOrder(double sum) throws Exception {
        ClientModel client = dao(ClientModel.class, ClientDAO.class).queryForId("CL-001");
        OrderModel order = new OrderModel(true);
        order.setClient(client);
        order.setContract(client.getDefaultContract());
        order.setOutlet(client.getDefaultOutlet());
        order.setStatus(dao(StatusModel.class, StatusDAO.class).getNew());
        order.setDeliveryTime(dao(DeliveryTimeModel.class, DeliveryTimeDAO.class).getDefault());
        order.setDeliveryDate(new Date());
        order.setSum(sum);
        dao(OrderModel.class, OrderDAO.class).createOrUpdate(order);
    }

    /**
     * The cast is unchecked, and D only picks the return type while getDao returns the helper's
     * DAO for model. If type does not match that DAO, the error shows up as a ClassCastException
     * where the caller uses the result, not inside this method.
     */
    @SuppressWarnings("unchecked")
    private static <D> D dao(Class<?> model, Class<D> type) throws Exception {
        return (D) OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), DBHelper.class).getDao(model);
    }
}
