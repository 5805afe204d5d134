/*
 * Wraps CashBoxParser as the per-element parser for the cash boxes list tag. It logs an info line
 * before parsing and a success mark after the inherited save.
 */
package kz.bravevan.agent.load.xml.parsers.cashbox;

import android.content.Context;

import kz.bravevan.agent.R;
import kz.bravevan.agent.load.xml.logs.LogRegister;
import kz.bravevan.agent.load.xml.parsers.ElementsParser;
import kz.bravevan.agent.load.xml.tags.XMLTag;

public class CashBoxesParser extends ElementsParser<CashBoxParser> {

    public CashBoxesParser(Context context, LogRegister logRegister) {
        super(context, new CashBoxParser(context, logRegister, XMLTag.CashBox.CASH_BOX), logRegister, XMLTag.CASH_BOXES);
    }

    @Override
    protected void beforeParse() {
        mLogRegister.info(mContext.getString(R.string.save_update_cash_boxes));
    }

    @Override
    protected void afterParse() {
        super.afterParse();
    }

    @Override
    public void save() {
        // Success is recorded once super.save returns; CashBoxParser.save catches and logs its own
        // row errors, so those do not prevent it.
        super.save();
        mLogRegister.success();
    }
}
