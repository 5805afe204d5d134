/*
 * Turns one storage element of the XML pull stream into a StorageModel and stores it. parse
 * rebuilds mValue from the UID attribute and the element text, and gives it to the listener only
 * when both are present. save writes whatever mValue last held, so each save must follow its
 * parse.
 */
package kz.bravevan.agent.load.xml.parsers.storage;

import android.content.Context;

import java.sql.SQLException;

import kz.bravevan.agent.R;
import kz.bravevan.agent.db.DBHelper;
import kz.bravevan.agent.db.dao.StorageDAO;
import kz.bravevan.agent.db.models.StorageModel;
import kz.bravevan.agent.load.xml.logs.LogRegister;
import kz.bravevan.agent.load.xml.parsers.ElementParser;
import kz.bravevan.agent.load.xml.tags.Tag;
import kz.bravevan.agent.load.xml.tags.XMLTag;

import org.xmlpull.v1.XmlPullParser;

public class StorageParser extends ElementParser<StorageModel, Object> {

    /**
     * Field initializers run after the superclass constructor returns, so this DAO lookup sees
     * mContext as that constructor left it.
     */
    private StorageDAO mStorageDAO = (StorageDAO) DBHelper.getInstance(mContext).getCustomDao(StorageModel.class);

    public StorageParser(Context context, LogRegister logRegister, Tag tag) {
        super(context, logRegister, tag);
    }

    @Override
    public void parse(XmlPullParser parser, Object obj, ElementListener<StorageModel> listener) {
        mValue = new StorageModel();

        // XmlPullParser gives attributes only while it sits on a start tag, so the UID is checked
        // and read here, before getText handles the element body; a missing UID leaves mValue
        // empty and skips the listener.
        if (parser.getAttributeValue(null, XMLTag.Storage.Attributes.UID.getName()) == null) {
            mLogRegister.error(emptyAttributeForTag(mTag, XMLTag.Storage.Attributes.UID));
            return;
        }

        mValue.setCode(parser.getAttributeValue(null, XMLTag.Storage.Attributes.UID.getName()));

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
            // A failed write is logged but not rethrown, and the debug line below is still
            // written.
            mStorageDAO.createOrUpdate(mValue);
        } catch (SQLException e) {
            mLogRegister.error(mContext.getString(R.string.can_not_save_storage) + " " + mValue.getName(), e);
        }
        mLogRegister.debug(mContext.getString(R.string.order_choose_storage) + ": " + mValue);
    }
}
