/*
 * Looks up the order a selling belongs to by the id in the element text and passes it to the
 * listener. When the text is empty, the lookup throws or no order has that id, only a log entry is
 * written and no order is reported. SellingParser then leaves the selling without an order and
 * skips storing it.
 */
package kz.bravevan.agent.load.xml.parsers.selling;

import android.content.Context;

import java.sql.SQLException;
import java.util.Locale;

import kz.bravevan.agent.R;
import kz.bravevan.agent.db.DBHelper;
import kz.bravevan.agent.db.dao.OrderDAO;
import kz.bravevan.agent.db.models.OrderModel;
import kz.bravevan.agent.db.models.SellingModel;
import kz.bravevan.agent.load.xml.logs.LogRegister;
import kz.bravevan.agent.load.xml.parsers.ElementParser;
import kz.bravevan.agent.load.xml.tags.Tag;

import org.xmlpull.v1.XmlPullParser;

public class SellingOrderParser extends ElementParser<OrderModel, SellingModel> {
    private final OrderDAO mOrderDAO;

    public SellingOrderParser(Context context, LogRegister logRegister, Tag rootTag) {
        super(context, logRegister, rootTag);
        mOrderDAO = (OrderDAO) DBHelper.getInstance(context).getCustomDao(OrderModel.class);
    }

    @Override
    public void parse(XmlPullParser parser, SellingModel sellingModel, ElementListener<OrderModel> elementListener) {
        String id = getText(parser);
        if (id == null) {
            // The message gets both the empty-tag text and the selling's code, so the log names
            // which selling lacked an order id.
            mLogRegister.error(String.format(Locale.getDefault(),
                    mContext.getString(R.string.uid_for_selling), emptyTag(mTag), sellingModel.getCode()));
            return;
        }
        try {
            // Uses queryForId here, while the product and unit parsers use cacheForId.
            mValue = mOrderDAO.queryForId(id);
        } catch (SQLException e) {
            mLogRegister.warn(mContext.getString(R.string.order_not_found), e);
            return;
        }
        if (mValue == null) {
            mLogRegister.warn(mContext.getString(R.string.order_not_found));
            return;
        }
        if (elementListener != null)
            elementListener.setData(mValue, mTag);
    }

    @Override
    public void save() {
        mLogRegister.debug(getTag() + " : " + String.valueOf(mValue));
    }
}
