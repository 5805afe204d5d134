/*
 * Parses one price-type element into a PriceTypeModel: the UID attribute becomes the code, the
 * element text becomes the name, and the finished model is passed to the listener. save writes the
 * current model with createOrUpdate and logs it at debug level.
 */
package kz.bravevan.agent.load.xml.parsers.pricetype;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.sql.SQLException;

import kz.bravevan.agent.R;
import kz.bravevan.agent.db.DBHelper;
import kz.bravevan.agent.db.dao.PriceTypeDAO;
import kz.bravevan.agent.db.models.PriceTypeModel;
import kz.bravevan.agent.load.xml.logs.LogRegister;
import kz.bravevan.agent.load.xml.parsers.ElementParser;
import kz.bravevan.agent.load.xml.tags.Tag;
import kz.bravevan.agent.load.xml.tags.XMLTag;

import org.xmlpull.v1.XmlPullParser;

public class PriceTypeParser extends ElementParser<PriceTypeModel, Object> {

    private PriceTypeDAO mPriceTypeDAO;

    public PriceTypeParser(@NonNull Context context, @NonNull LogRegister logRegister, @NonNull Tag tag) {
        super(context, logRegister, tag);

        mPriceTypeDAO = (PriceTypeDAO) DBHelper.getInstance(mContext).getCustomDao(PriceTypeModel.class);
    }

    @Override
    public void parse(@NonNull XmlPullParser parser, @Nullable Object data, @Nullable ElementListener<PriceTypeModel> elementListener) {
        // A fresh model is created for each element. The early returns below leave it without a
        // code or without a name, and in those cases the listener is not called.
        mValue = new PriceTypeModel();

        // XmlPullParser exposes attributes only while it is positioned on a START_TAG, so the UID
        // is checked and read before getText handles the element's content.
        if (parser.getAttributeValue(null, XMLTag.Price.Attributes.UID.getName()) == null) {
            mLogRegister.error(emptyAttributeForTag(mTag, XMLTag.Price.Attributes.UID));
            return;
        }

        mValue.setCode(parser.getAttributeValue(null, XMLTag.Price.Attributes.UID.getName()));

        String name = getText(parser);

        if (name == null) {
            mLogRegister.error(emptyTag(mTag));
            return;
        }

        mValue.setName(name);

        if (elementListener != null) {
            elementListener.setData(mValue, mTag);
        }
    }

    @Override
    public void save() {
        try {
            mPriceTypeDAO.createOrUpdate(mValue);
        } catch (SQLException e) {
            // A failed write is logged with the price type's name and does not stop the load. The
            // debug line below runs whether or not the write succeeded.
            mLogRegister.error(mContext.getString(R.string.can_not_save_price_type) + " " + mValue.getName(), e);
        }

        mLogRegister.debug(mContext.getString(R.string.price_type) + " " + String.valueOf(mValue));
    }
}
