/*
 * Handles the Units list section through one shared UnitParser built for the Unit child tag. It
 * logs an info message before parsing and a success mark after the inherited save.
 */
package kz.bravevan.agent.load.xml.parsers.unit;

import android.content.Context;

import kz.bravevan.agent.R;
import kz.bravevan.agent.load.xml.logs.LogRegister;
import kz.bravevan.agent.load.xml.parsers.ElementsParser;
import kz.bravevan.agent.load.xml.tags.XMLTag;

public class UnitsParser extends ElementsParser<UnitParser> {
    public UnitsParser(Context context, LogRegister logRegister) {
        super(context, new UnitParser(context, logRegister, XMLTag.Nomenclature.Units.UNIT), logRegister, XMLTag.UNITS);
    }

    @Override
    protected void beforeParse() {
        mLogRegister.info(mContext.getString(R.string.save_update_units));
    }

    @Override
    public void save() {
        super.save();
        // Only runs if super.save completes without an exception.
        mLogRegister.success();
    }
}
