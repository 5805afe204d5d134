/*
 * Builds one PlanMonthModel per month element and stores it through PlanMonthDAO. beforeParse
 * creates a fresh model stamped with the plan type given at construction. The four registered
 * child parsers (period, month sum, day sum and fact sum) hand their values back through setData,
 * which picks the field by tag. save then replaces the stored entry for that period. mValue is
 * replaced by each beforeParse, so save must run for an element before the next element begins.
 */
package kz.bravevan.agent.load.xml.parsers.plan;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.Date;

import kz.bravevan.agent.activity.plan.PlanMonthType;
import kz.bravevan.agent.db.DBHelper;
import kz.bravevan.agent.db.dao.PlanMonthDAO;
import kz.bravevan.agent.db.models.PlanMonthModel;
import kz.bravevan.agent.load.xml.logs.LogRegister;
import kz.bravevan.agent.load.xml.parsers.ComplicateParser;
import kz.bravevan.agent.load.xml.parsers.DateParser;
import kz.bravevan.agent.load.xml.parsers.DoubleParser;
import kz.bravevan.agent.load.xml.tags.Tag;
import kz.bravevan.agent.utils.Formats;

public class PlanMonthParser extends ComplicateParser<PlanMonthModel, Object> {

    private final PlanMonthDAO mPlanMonthDAO;
    /**
     * This is fixed per instance, and every model created in beforeParse receives it, so one
     * PlanMonthParser yields models of a single plan type.
     */
    private final PlanMonthType planType;

    public PlanMonthParser(@NonNull Context context, @NonNull LogRegister logRegister, @NonNull Tag tag,
                           @NonNull PlanMonthType planType) {
        super(context, logRegister, tag);

        this.planType = planType;

        // The period is parsed with Formats.DATE_FORMAT, and save uses it to choose which stored
        // rows to delete.
        mStorage.put(Tag.PLAN_FACT_PLANS_MONTH_PLAN_PERIOD.getName(), new DateParser(context, Formats.DATE_FORMAT, logRegister, Tag.PLAN_FACT_PLANS_MONTH_PLAN_PERIOD), true);
        mStorage.put(Tag.PLAN_FACT_PLANS_MONTH_PLAN_SUM_MONTH.getName(), new DoubleParser(context, logRegister, Tag.PLAN_FACT_PLANS_MONTH_PLAN_SUM_MONTH), true);
        mStorage.put(Tag.PLAN_FACT_PLANS_MONTH_PLAN_SUM_DAY.getName(), new DoubleParser(context, logRegister, Tag.PLAN_FACT_PLANS_MONTH_PLAN_SUM_DAY), true);
        mStorage.put(Tag.PLAN_FACT_PLANS_MONTH_PLAN_SUM_FACT.getName(), new DoubleParser(context, logRegister, Tag.PLAN_FACT_PLANS_MONTH_PLAN_SUM_FACT), true);

        mPlanMonthDAO = (PlanMonthDAO) DBHelper.getInstance(mContext).getCustomDao(PlanMonthModel.class);
    }

    @Override
    public void setData(@Nullable Object lastData, @NonNull Tag tag) {
        if (Tag.PLAN_FACT_PLANS_MONTH_PLAN_PERIOD.equals(tag)) {
            mValue.setPlanPeriod((Date) lastData);
        } else if (Tag.PLAN_FACT_PLANS_MONTH_PLAN_SUM_MONTH.equals(tag)) {
            // BigDecimal.valueOf goes through Double.toString, so a parsed 1500.5 becomes exactly
            // 1500.5 rather than the long binary expansion that new BigDecimal(double) would give.
            // These casts assume DoubleParser delivers a Double.
            mValue.setPlanSumMonth(BigDecimal.valueOf((double) lastData));
        } else if (Tag.PLAN_FACT_PLANS_MONTH_PLAN_SUM_DAY.equals(tag)) {
            mValue.setPlanSumDay(BigDecimal.valueOf((Double) lastData));
        } else if (Tag.PLAN_FACT_PLANS_MONTH_PLAN_SUM_FACT.equals(tag)) {
            mValue.setPlanSumFact(BigDecimal.valueOf((Double) lastData));
        }
    }

    @Override
    public void beforeParse(@Nullable Object lastData) {
        mValue = new PlanMonthModel();
        mValue.setPlanType(planType);
    }

    @Override
    public void afterParse(@Nullable Object lastData) {
    }

    @Override
    public void save() {
        try {
            // Clears whatever deleteWithDate matches for this period before createOrUpdate, so
            // loading the same month again replaces the earlier entry. A SQLException from either
            // call is logged and does not stop the load.
            mPlanMonthDAO.deleteWithDate(mValue.getPlanPeriod());
            mPlanMonthDAO.createOrUpdate(mValue);
        } catch (SQLException e) {
            mLogRegister.error(e.getMessage(), e);
        }
    }
}
