/*
 * Handles the plans block of the plan-fact data by delegating to one PlanTypeAbstractParser bound
 * to the only-sum plan tag. As a result, months found there are saved with PlanMonthType.ONLY_SUM.
 */
package kz.bravevan.agent.load.xml.parsers.plan;

import android.content.Context;

import androidx.annotation.NonNull;

import kz.bravevan.agent.R;
import kz.bravevan.agent.activity.plan.PlanMonthType;
import kz.bravevan.agent.load.xml.logs.LogRegister;
import kz.bravevan.agent.load.xml.parsers.ElementsParser;
import kz.bravevan.agent.load.xml.tags.Tag;

public class PlansParser extends ElementsParser<PlanTypeAbstractParser> {

    public PlansParser(@NonNull Context context, @NonNull LogRegister logRegister) {
        super(context, new PlanTypeAbstractParser(context, logRegister, Tag.PLAN_FACT_PLANS_ONLY_SUM_PLAN, PlanMonthType.ONLY_SUM), logRegister, Tag.PLAN_FACT_PLANS);
    }

    @Override
    protected void beforeParse() {
        mLogRegister.info(mContext.getString(R.string.saving_month_plans));
    }

    @Override
    public void save() {
        // The success entry is logged only after super.save() has returned, and an info message is
        // logged before parsing starts.
        super.save();
        mLogRegister.success();
    }
}
