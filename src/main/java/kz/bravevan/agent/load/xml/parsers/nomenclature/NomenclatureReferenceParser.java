/*
 * Resolves the parent-reference text of a product element to a ProductModel already stored in the
 * database and passes it to the listener. NomenclatureParser uses that result as the product's
 * parent. The parent must already be stored when the child is read, so a parent that is not yet in
 * the database is logged as not found. save writes nothing and only logs the resolved model.
 */
package kz.bravevan.agent.load.xml.parsers.nomenclature;

import android.content.Context;

import java.sql.SQLException;
import java.util.Locale;

import kz.bravevan.agent.R;
import kz.bravevan.agent.db.DBHelper;
import kz.bravevan.agent.db.dao.ProductDAO;
import kz.bravevan.agent.db.models.ProductModel;
import kz.bravevan.agent.load.xml.logs.LogRegister;
import kz.bravevan.agent.load.xml.parsers.ElementParser;
import kz.bravevan.agent.load.xml.tags.Tag;

import org.xmlpull.v1.XmlPullParser;

public class NomenclatureReferenceParser extends ElementParser<ProductModel, ProductModel> {
    private ProductDAO mProductDAO;

    public NomenclatureReferenceParser(Context context, LogRegister logRegister, Tag tag) {
        super(context, logRegister, tag);
        mProductDAO = (ProductDAO) DBHelper.getInstance(context).getCustomDao(ProductModel.class);
    }

    @Override
    public void parse(XmlPullParser parser, ProductModel productModel, ElementListener<ProductModel> listener) {
        // The text is the parent product's code; the product passed in is used only to name the
        // child in error messages.
        String value = getText(parser);

        if (value == null) {
            mLogRegister.error(String.format(Locale.getDefault(), mContext.getString(R.string.uid_for_product_name), emptyTag(mTag), productModel.getName()));
            return;
        }

        try {
            // The lookup result is kept in mValue, and the listener below receives it.
            mValue = mProductDAO.cacheForId(value);
        } catch (SQLException e) {
            mLogRegister.error(String.format(Locale.getDefault(), mContext.getString(R.string.can_not_find_root_directory_of_product), value, productModel.getName()), e);
            return;
        }

        // A code with no stored product is logged with both the code and the child's name, and the
        // parent stays unset.
        if (mValue == null) {
            mLogRegister.error(String.format(Locale.getDefault(), mContext.getString(R.string.can_not_find_root_directory_of_product), value, productModel.getName()));
            return;
        }

        if (listener != null) {
            listener.setData(mValue, mTag);
        }
    }

    @Override
    public void save() {
        // Nothing is written here; the parent link is stored when NomenclatureParser saves the
        // child product.
        mLogRegister.debug(getTag() + " : " + String.valueOf(mValue));
    }
}
