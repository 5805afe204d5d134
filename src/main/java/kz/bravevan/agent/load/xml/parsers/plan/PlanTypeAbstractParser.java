/*
 * Wraps a single PlanMonthParser, so each month element under the given tag is parsed into a
 * PlanMonthModel of the given plan type. The caller chooses the enclosing tag and the type, while
 * the month tag is always PLAN_FACT_PLANS_MONTH.
 */
package kz.bravevan.agent.load.xml.parsers.plan;

import android.content.Context;

import androidx.annotation.NonNull;

import kz.bravevan.agent.activity.plan.PlanMonthType;
import kz.bravevan.agent.load.xml.logs.LogRegister;
import kz.bravevan.agent.load.xml.parsers.ElementsParser;
import kz.bravevan.agent.load.xml.tags.Tag;

public class PlanTypeAbstractParser extends ElementsParser<PlanMonthParser> {

    public PlanTypeAbstractParser(@NonNull Context context, @NonNull LogRegister logRegister, @NonNull Tag tag,
                                  @NonNull PlanMonthType planType) {
        super(context, new PlanMonthParser(context, logRegister, Tag.PLAN_FACT_PLANS_MONTH, planType), logRegister, tag);
    }
}
