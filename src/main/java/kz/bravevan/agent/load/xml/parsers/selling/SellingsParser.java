/*
 * Parses the list of sellings under Tag.ORDERS, handing each Tag.ORDERS_ORDER element to a single
 * SellingParser built here, and logs an info entry before parsing and a success entry after
 * saving.
 */
package kz.bravevan.agent.load.xml.parsers.selling;

import android.content.Context;

import kz.bravevan.agent.R;
import kz.bravevan.agent.load.xml.logs.LogRegister;
import kz.bravevan.agent.load.xml.parsers.ElementsParser;
import kz.bravevan.agent.load.xml.tags.Tag;

public class SellingsParser extends ElementsParser<SellingParser> {

    public SellingsParser(Context context, LogRegister logRegister) {
        super(context, new SellingParser(context, logRegister, Tag.ORDERS_ORDER), logRegister, Tag.ORDERS);
    }

    @Override
    protected void beforeParse() {
        mLogRegister.info(mContext.getString(R.string.save_update_selling));
    }

    @Override
    protected void afterParse() {
        super.afterParse();
    }

    @Override
    public void save() {
        // Success is logged only when the base save returns without throwing.
        super.save();
        mLogRegister.success();
    }
}
