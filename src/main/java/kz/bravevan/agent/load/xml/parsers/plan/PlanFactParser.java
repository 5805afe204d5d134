/*
 * Reads the plan-fact block: a text child holding the main plan type, and a nested plans block
 * handed to PlansParser. This parser keeps no model of its own, so setData, beforeParse and save
 * do nothing. Its only output is the main plan type string, which afterParse writes to the default
 * shared preferences once the block has been parsed.
 */
package kz.bravevan.agent.load.xml.parsers.plan;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.PreferenceManager;

import kz.bravevan.agent.load.xml.logs.LogRegister;
import kz.bravevan.agent.load.xml.parsers.ComplicateParser;
import kz.bravevan.agent.load.xml.parsers.TextParser;
import kz.bravevan.agent.load.xml.tags.Tag;
import kz.bravevan.agent.load.xml.tags.XMLTag;

public class PlanFactParser extends ComplicateParser<Object, Object> {

    public static final String KEY_MAIN_PLAN_TYPE = "main_plan_type";
    public static final String KEY_NO_PLAN_TYPE = "NoPlan";

    public PlanFactParser(@NonNull Context context, @NonNull LogRegister logRegister) {
        super(context, logRegister, XMLTag.PLAN_FACT);

        // The main plan type goes through a TextParser registered under its tag name, so
        // afterParse can read the parsed value back from mStorage by that same name.
        mStorage.put(XMLTag.PlanFact.PLAN_FACT_MAIN_PLAN_TYPE.getName(), new TextParser(context, mLogRegister, XMLTag.PlanFact.PLAN_FACT_MAIN_PLAN_TYPE), true);
        mStorage.put(XMLTag.PlanFact.PLAN_FACT_PLANS.getName(), new PlansParser(context, logRegister), false);
    }

    @Override
    public void setData(@Nullable Object lastData, @NonNull Tag tag) {
    }

    @Override
    public void beforeParse(@Nullable Object lastData) {
    }

    @Override
    public void afterParse(@Nullable Object lastData) {
        // apply() writes asynchronously, and other code reads the value under KEY_MAIN_PLAN_TYPE.
        // The cast assumes the TextParser's value is a String.
        PreferenceManager.getDefaultSharedPreferences(mContext)
                .edit()
                .putString(KEY_MAIN_PLAN_TYPE, (String) mStorage.get(XMLTag.PlanFact.PLAN_FACT_MAIN_PLAN_TYPE.getName()).getValue())
                .apply();
    }

    @Override
    public void save() {
    }
}
