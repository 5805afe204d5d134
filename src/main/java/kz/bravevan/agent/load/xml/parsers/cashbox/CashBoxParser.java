/*
 * Reads one cash box element into a CashBoxModel and writes it through the cash box DAO. The code
 * comes from the UID attribute and the name from the element text. parse builds the model and
 * passes it to the listener only when both values are present; save then stores whatever mValue
 * parse last built.
 */
package kz.bravevan.agent.load.xml.parsers.cashbox;

import android.content.Context;

import java.sql.SQLException;

import kz.bravevan.agent.R;
import kz.bravevan.agent.db.DBHelper;
import kz.bravevan.agent.db.dao.CashBoxDAO;
import kz.bravevan.agent.db.dao.StorageDAO;
import kz.bravevan.agent.db.models.CashBoxModel;
import kz.bravevan.agent.load.xml.logs.LogRegister;
import kz.bravevan.agent.load.xml.parsers.ElementParser;
import kz.bravevan.agent.load.xml.tags.Tag;
import kz.bravevan.agent.load.xml.tags.XMLTag;

import org.xmlpull.v1.XmlPullParser;

public class CashBoxParser extends ElementParser<CashBoxModel, Object> {

    /**
     * The initializer runs after the superclass constructor, so it sees the context that
     * constructor stored.
     */
    private CashBoxDAO mCashBoxDAO = (CashBoxDAO) DBHelper.getInstance(mContext).getCustomDao(CashBoxModel.class);
    private StorageDAO mStorageDAO;

    public CashBoxParser(Context context, LogRegister logRegister, Tag tag) {
        super(context, logRegister, tag);
    }

    @Override
    public void parse(XmlPullParser parser, Object bundle, ElementListener<CashBoxModel> listener) {
        // A fresh model for each element keeps values from the previous cash box from carrying
        // over.
        mValue = new CashBoxModel();

        String ref = parser.getAttributeValue(null, XMLTag.CashBox.Attributes.UID.getName());

        // Without a UID the element is logged and dropped, and the listener is not called.
        if (ref == null) {
            mLogRegister.error(emptyAttributeForTag(mTag, XMLTag.CashBox.Attributes.UID));
            return;
        }

        mValue.setCode(parser.getAttributeValue(null, XMLTag.CashBox.Attributes.UID.getName()));

        String name = getText(parser);

        // A null text is logged as an empty tag, so the cash box never reaches the listener.
        if (name == null) {
            mLogRegister.error(emptyTag(mTag));
            return;
        }

        mValue.setName(name);


        if (listener != null) {
            listener.setData(mValue, mTag);
        }
    }

    @Override
    public void save() {
        // A database failure is logged and does not stop the load; the debug line below is still
        // written.
        try {
            mCashBoxDAO.createOrUpdate(mValue);
        } catch (SQLException e) {
            mLogRegister.error(e.getMessage(), e);
        }

        mLogRegister.debug(mContext.getString(R.string.cash_box) + " " + String.valueOf(mValue));
    }
}
