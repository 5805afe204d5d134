/*
 * Handles the nomenclature section. Each element inside the NOMENCLATURES tag goes to one
 * NomenclatureParser. It logs a start message before parsing, and logs success after the inherited
 * save finishes.
 */
package kz.bravevan.agent.load.xml.parsers.nomenclature;

import android.content.Context;

import kz.bravevan.agent.R;
import kz.bravevan.agent.load.xml.logs.LogRegister;
import kz.bravevan.agent.load.xml.parsers.ElementsParser;
import kz.bravevan.agent.load.xml.tags.XMLTag;

public class NomenclaturesParser extends ElementsParser<NomenclatureParser> {

    public NomenclaturesParser(Context context, LogRegister logRegister) {
        super(context, new NomenclatureParser(context, logRegister, XMLTag.Nomenclature.NOMENCLATURE),
                logRegister, XMLTag.NOMENCLATURES);
    }

    @Override
    protected void beforeParse() {
        mLogRegister.info(mContext.getString(R.string.save_update_nomenclature));
    }

    @Override
    public void save() {
        // The success entry is written after the base save returns, including when individual
        // items logged errors.
        super.save();
        mLogRegister.success();
    }
}
