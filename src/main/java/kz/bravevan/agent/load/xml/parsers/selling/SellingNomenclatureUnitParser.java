/*
 * Resolves a unit code read from the element text to a stored unit and passes it to the listener
 * under this parser's tag. Unlike the product parser there is no fallback. Empty text, a lookup
 * that throws or an unknown code is logged as an error and nothing is reported, so the line is
 * left without that unit.
 */
package kz.bravevan.agent.load.xml.parsers.selling;

import android.content.Context;

import java.sql.SQLException;
import java.util.Locale;

import kz.bravevan.agent.R;
import kz.bravevan.agent.db.DBHelper;
import kz.bravevan.agent.db.dao.UnitDAO;
import kz.bravevan.agent.db.models.SellingProductModel;
import kz.bravevan.agent.db.models.UnitModel;
import kz.bravevan.agent.load.xml.logs.LogRegister;
import kz.bravevan.agent.load.xml.parsers.ElementParser;
import kz.bravevan.agent.load.xml.tags.Tag;

import org.xmlpull.v1.XmlPullParser;

/**
 * Разбираем единицу продукта
 */
public class SellingNomenclatureUnitParser extends ElementParser<UnitModel, SellingProductModel> {
    private final UnitDAO mUnitDAO;

    public SellingNomenclatureUnitParser(Context context, LogRegister logRegister, Tag rootTag) {
        super(context, logRegister, rootTag);
        mUnitDAO = (UnitDAO) DBHelper.getInstance(context).getCustomDao(UnitModel.class);
    }

    @Override
    public void parse(XmlPullParser parser, SellingProductModel outerValue, ElementListener<UnitModel> elementListener) {
        String unitId = getText(parser);
        // пустое
        if (unitId == null) {
            mLogRegister.error(emptyTag(mTag) + ' ' + mContext.getString(R.string.for_selling_product));
            return;
        }
        try {
            mValue = mUnitDAO.cacheForId(unitId);
        } catch (SQLException e) {
            // The unit code is formatted into the localized message with the default locale, so
            // the log shows which unit could not be found.
            mLogRegister.error(String.format(Locale.getDefault(),
                    mContext.getString(R.string.can_not_find_unit_for_selling), unitId), e);
            return;
        }
        if (mValue == null) {
            mLogRegister.error(String.format(Locale.getDefault(),
                    mContext.getString(R.string.can_not_find_unit_for_selling), unitId));
            return;
        }
        // With no listener the unit is only kept in mValue, where save prints it in the debug
        // line.
        if (elementListener != null)
            elementListener.setData(mValue, mTag);
    }

    @Override
    public void save() {
        mLogRegister.debug(getTag() + " : " + String.valueOf(mValue));
    }

}
