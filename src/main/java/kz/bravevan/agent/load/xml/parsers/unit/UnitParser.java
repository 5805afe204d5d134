/*
 * Turns one unit-of-measure element of the XML pull stream into a UnitModel and stores it. parse
 * replaces mValue, fills its code from the UID attribute and its name from the element text, and
 * calls the listener only if both exist. save persists the latest mValue, so save belongs after
 * parse.
 */
package kz.bravevan.agent.load.xml.parsers.unit;

import android.content.Context;

import java.sql.SQLException;

import kz.bravevan.agent.R;
import kz.bravevan.agent.db.DBHelper;
import kz.bravevan.agent.db.dao.UnitDAO;
import kz.bravevan.agent.db.models.UnitModel;
import kz.bravevan.agent.load.xml.logs.LogRegister;
import kz.bravevan.agent.load.xml.parsers.ElementParser;
import kz.bravevan.agent.load.xml.tags.Tag;
import kz.bravevan.agent.load.xml.tags.XMLTag;

import org.xmlpull.v1.XmlPullParser;

public class UnitParser extends ElementParser<UnitModel, Object> {

    /**
     * This initializer runs once the superclass constructor has finished, so it uses the mContext
     * that constructor set.
     */
    private UnitDAO mUnitDAO = (UnitDAO) DBHelper.getInstance(mContext).getCustomDao(UnitModel.class);

    public UnitParser(Context context, LogRegister logRegister, Tag tag) {
        super(context, logRegister, tag);
    }

    @Override
    public void parse(XmlPullParser parser, Object obj, ElementListener<UnitModel> listener) {
        mValue = new UnitModel();

        // Attributes are only reported on a start tag, so the UID is read before getText processes
        // the content; without it the method returns with a blank mValue and no listener call.
        if (parser.getAttributeValue(null, XMLTag.Unit.Attributes.UID.getName()) == null) {
            mLogRegister.error(emptyAttributeForTag(mTag, XMLTag.Unit.Attributes.UID));
            return;
        }

        mValue.setCode(parser.getAttributeValue(null, XMLTag.Unit.Attributes.UID.getName()));

        String name = getText(parser);
        if (name == null) {
            mLogRegister.error(emptyTag(mTag));
            return;
        }

        mValue.setName(name);

        if (listener != null)
            listener.setData(mValue, mTag);
    }

    @Override
    public void save() {
        try {
            // An SQLException is logged with the unit name and swallowed; the debug entry below
            // follows either way.
            mUnitDAO.createOrUpdate(mValue);
        } catch (SQLException e) {
            mLogRegister.error(mContext.getString(R.string.can_not_save_unit) + " " + mValue.getName(), e);
        }
        mLogRegister.debug(mContext.getString(R.string.product_measure) + ": " + mValue);
    }
}
