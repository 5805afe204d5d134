/*
 * Reads one photo child of a product element into a ProductImagesModel that holds the photo code
 * and a path taken from the element text. The parent product comes in as the bundle and names the
 * product in any error. parse stops and skips the listener when the UID or the text is missing.
 * save replaces any stored image with the same product and code, then writes the new one.
 */
package kz.bravevan.agent.load.xml.parsers.nomenclature;

import android.content.Context;

import java.sql.SQLException;
import java.util.Locale;

import kz.bravevan.agent.R;
import kz.bravevan.agent.db.DBHelper;
import kz.bravevan.agent.db.dao.ProductImagesDAO;
import kz.bravevan.agent.db.models.ProductImagesModel;
import kz.bravevan.agent.db.models.ProductModel;
import kz.bravevan.agent.load.xml.logs.LogRegister;
import kz.bravevan.agent.load.xml.parsers.ElementParser;
import kz.bravevan.agent.load.xml.tags.Tag;
import kz.bravevan.agent.load.xml.tags.XMLTag;

import org.xmlpull.v1.XmlPullParser;

public class NomenclaturePhotosParser extends ElementParser<ProductImagesModel, ProductModel> {
    private ProductImagesDAO mProductImagesDAO = (ProductImagesDAO) DBHelper.getInstance(mContext).getCustomDao(ProductImagesModel.class);

    public NomenclaturePhotosParser(Context context, LogRegister logRegister, Tag tag) {
        super(context, logRegister, tag);
    }

    @Override
    public void parse(XmlPullParser parser, ProductModel bundle, ElementListener<ProductImagesModel> listener) {
        // The model is tied to the product before validation, so an early return still leaves a
        // product-linked model in mValue.
        mValue = new ProductImagesModel(bundle);
        String uid = parser.getAttributeValue(null, XMLTag.Nomenclature.Photos.Attributes.UID.getName());

        // A missing UID is reported together with the product name so the faulty product can be
        // found in the log.
        if (uid == null) {
            mLogRegister.error(String.format(Locale.getDefault(), mContext.getString(R.string.uid_for_product_name), emptyAttributeForTag(mTag, XMLTag.Nomenclature.Photos.Attributes.UID), bundle.getName()));
            return;
        }

        mValue.setCode(uid);
        // The element text is taken as the image path; a null text ends the parse without
        // notifying the listener.
        String path = getText(parser);
        if (path == null) {
            mLogRegister.error(String.format(Locale.getDefault(), mContext.getString(R.string.uid_for_product_name), emptyTag(mTag), bundle.getName()));
            return;
        }

        mValue.setPath(path);

        if (listener != null) {
            listener.setData(mValue, mTag);
        }
    }

    @Override
    public void save() {
        try {
            // A failure is logged with the product name and the photo path, then the load
            // continues. Rows with this product and code are removed before the write, so
            // reloading replaces the image instead of adding another.
            mProductImagesDAO.delete(mProductImagesDAO.queryBuilder().where().eq("product", mValue.getProduct())
                    .and().eq("code", mValue.getCode()).query());
            mProductImagesDAO.createOrUpdate(mValue);
        } catch (SQLException e) {
            mLogRegister.error(
                    String.format(
                            Locale.getDefault(),
                            mContext.getString(R.string.can_not_save_images_of_products),
                            mValue.getProduct() != null ? mValue.getProduct().getName() : null,
                            mValue.getPath()
                    ),
                    e
            );
        }

        // Logged after the write attempt, whether or not it succeeded.
        mLogRegister.debug(mContext.getString(R.string.image_for_product) + " " + String.valueOf(mValue));
    }
}
