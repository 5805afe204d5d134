/*
 * Handles the prices list by running one PriceTypeParser over each price element. It logs an info
 * message before parsing and a success entry once the base save has returned.
 */
package kz.bravevan.agent.load.xml.parsers.pricetype;

import android.content.Context;

import androidx.annotation.NonNull;

import kz.bravevan.agent.R;
import kz.bravevan.agent.load.xml.logs.LogRegister;
import kz.bravevan.agent.load.xml.parsers.ElementsParser;
import kz.bravevan.agent.load.xml.tags.XMLTag;

public class PriceTypesParser extends ElementsParser<PriceTypeParser> {

    public PriceTypesParser(@NonNull Context context, @NonNull LogRegister logRegister) {
        super(context, new PriceTypeParser(context, logRegister, XMLTag.Price.PRICE), logRegister, XMLTag.PRICES);
    }

    @Override
    protected void beforeParse() {
        mLogRegister.info(mContext.getString(R.string.save_update_price_types));
    }

    @Override
    public void save() {
        super.save();
        mLogRegister.success();
    }
}
