/*
 * Resolves a product code read from the element text to a stored product and hands it to the
 * listener under this parser's tag. Empty text is logged and nothing is reported. A code that is
 * not in the database, or a lookup that throws, yields a root product carrying that code instead,
 * so the line still gets a product whose code goes into its id.
 */
package kz.bravevan.agent.load.xml.parsers.selling;

import android.content.Context;

import java.sql.SQLException;

import kz.bravevan.agent.R;
import kz.bravevan.agent.db.DBHelper;
import kz.bravevan.agent.db.dao.ProductDAO;
import kz.bravevan.agent.db.models.ProductModel;
import kz.bravevan.agent.db.models.SellingProductModel;
import kz.bravevan.agent.load.xml.logs.LogRegister;
import kz.bravevan.agent.load.xml.parsers.ElementParser;
import kz.bravevan.agent.load.xml.tags.Tag;

import org.xmlpull.v1.XmlPullParser;

public class SellingNomenclatureProductParser extends ElementParser<ProductModel, SellingProductModel> {
    private final ProductDAO mProductDAO;

    public SellingNomenclatureProductParser(Context context, LogRegister logRegister, Tag rootTag) {
        super(context, logRegister, rootTag);
        mProductDAO = (ProductDAO) DBHelper.getInstance(context).getCustomDao(ProductModel.class);
    }

    @Override
    public void parse(XmlPullParser parser, SellingProductModel outerValue, ElementListener<ProductModel> elementListener) {
        String uid = getText(parser);
        // Returning here skips the listener, so the line gets no product and its id falls back to
        // the selling code alone.
        if (uid == null) {
            mLogRegister.error(emptyTag(mTag) + ' ' + mContext.getString(R.string.for_selling_product));
            return;
        }
        try {
            mValue = mProductDAO.cacheForId(uid);
        } catch (SQLException e) {
            // Cleared so that the root-product fallback below applies to a failed lookup too.
            mValue = null;
            mLogRegister.warn(mContext.getString(R.string.product_not_found_for_selling), e);
        }
        if (mValue == null) { // Продукт не найден, берём корневой с этим кодом
            mValue = ProductModel.rootProduct();
            mValue.setCode(uid);
        }
        if (elementListener != null)
            elementListener.setData(mValue, mTag);
    }

    @Override
    public void save() {
        mLogRegister.debug(getTag() + " : " + String.valueOf(mValue));
    }

}
