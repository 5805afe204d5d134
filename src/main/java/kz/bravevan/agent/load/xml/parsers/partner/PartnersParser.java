/*
 * Handles the partners section. Each element inside the PARTNERS tag goes to one PartnerParser. It
 * logs a start message before parsing and logs success after the inherited save.
 */
package kz.bravevan.agent.load.xml.parsers.partner;

import android.content.Context;

import kz.bravevan.agent.R;
import kz.bravevan.agent.load.xml.logs.LogRegister;
import kz.bravevan.agent.load.xml.parsers.ElementsParser;
import kz.bravevan.agent.load.xml.tags.XMLTag;

public class PartnersParser extends ElementsParser<PartnerParser> {

    public PartnersParser(Context context, LogRegister logRegister) {
        super(context, new PartnerParser(context, logRegister, XMLTag.Partner.PARTNER),
                logRegister, XMLTag.PARTNERS);
    }

    @Override
    protected void beforeParse() {
        mLogRegister.info(mContext.getString(R.string.save_update_contragents));
    }

    @Override
    protected void afterParse() {
        super.afterParse();
    }

    @Override
    public void save() {
        // The success entry follows the base save, whatever individual partners logged.
        super.save();
        mLogRegister.success();
    }
}
