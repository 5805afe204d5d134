/*
 * Reads one storage-balance child of a product element and stores it as a
 * ProductStorageBalanceModel that links that product, a storage and a quantity. The parent parser
 * passes in the product, and the UID attribute is resolved against storages already in the
 * database. The element text is parsed as a double. Any missing or unresolvable part logs an error
 * naming the product and skips the listener. save writes the last built model.
 */
package kz.bravevan.agent.load.xml.parsers.nomenclature;

import android.content.Context;

import java.sql.SQLException;
import java.util.Locale;

import kz.bravevan.agent.R;
import kz.bravevan.agent.db.DBHelper;
import kz.bravevan.agent.db.dao.ProductStorageBalanceDAO;
import kz.bravevan.agent.db.dao.StorageDAO;
import kz.bravevan.agent.db.models.ProductModel;
import kz.bravevan.agent.db.models.ProductStorageBalanceModel;
import kz.bravevan.agent.db.models.StorageModel;
import kz.bravevan.agent.load.xml.logs.LogRegister;
import kz.bravevan.agent.load.xml.parsers.ElementParser;
import kz.bravevan.agent.load.xml.tags.Tag;
import kz.bravevan.agent.load.xml.tags.XMLTag;

import org.xmlpull.v1.XmlPullParser;

public class NomenclatureBalanceParser extends ElementParser<ProductStorageBalanceModel, ProductModel> {
    /**
     * Both DAOs come from the shared DBHelper when the instance is created, after the superclass
     * constructor has run.
     */
    private StorageDAO mStorageDAO = (StorageDAO) DBHelper.getInstance(mContext).getCustomDao(StorageModel.class);
    private ProductStorageBalanceDAO mStorageBalanceDAO = (ProductStorageBalanceDAO) DBHelper.getInstance(mContext).getCustomDao(ProductStorageBalanceModel.class);


    public NomenclatureBalanceParser(Context context, LogRegister logRegister, Tag tag) {
        super(context, logRegister, tag);
    }

    @Override
    public void parse(XmlPullParser parser, ProductModel productModel, ElementListener<ProductStorageBalanceModel> listener) {
        // The product is handed to the constructor and set again explicitly, so the link is
        // present whatever that constructor does with it.
        mValue = new ProductStorageBalanceModel(productModel);
        mValue.setProduct(productModel);

        // The attribute holds the storage code, not a code for the balance row itself.
        String code = parser.getAttributeValue(null, XMLTag.Nomenclature.StoragesBalance.Attributes.UID.getName());

        if (code == null) {
            mLogRegister.error(String.format(Locale.getDefault(), mContext.getString(R.string.uid_for_product_name), emptyAttributeForTag(mTag, XMLTag.Nomenclature.StoragesBalance.Attributes.UID), productModel.getName()));
            return;
        }

        StorageModel storage;

        // The storage must already be stored. A code absent from the database gives null and is
        // logged separately from a query failure, which keeps its exception.
        try {
            storage = mStorageDAO.cacheForId(code);
        } catch (SQLException e) {
            mLogRegister.error(String.format(Locale.getDefault(), mContext.getString(R.string.impossible_find_storage), code), e);
            return;
        }

        if (storage == null) {
            mLogRegister.error(String.format(Locale.getDefault(), mContext.getString(R.string.impossible_find_storage), code));
            return;
        }

        mValue.setStorage(storage);

        // The text is the quantity; it is checked only after the storage resolved, so a bad
        // storage reports the storage and not the value.
        String value = getText(parser);

        if (value == null) {
            mLogRegister.error(String.format(Locale.getDefault(), mContext.getString(R.string.uid_for_product_name), emptyTag(mTag), productModel.getName()));
            return;
        }

        Double balance;

        // Double.valueOf takes a dot-decimal string: "12.5" gives 12.5, while "12,5" throws and is
        // logged with the value, storage name and product name.
        try {
            balance = Double.valueOf(value);
        } catch (NumberFormatException e) {
            mLogRegister.error(String.format(Locale.getDefault(), mContext.getString(R.string.wrong_format_storage_product), value, storage.getName(), productModel.getName()), e);
            return;
        }

        mValue.setBalance(balance);

        // The listener hears only of fully resolved balances; every early return above skips it.
        if (listener != null) {
            listener.setData(mValue, mTag);
        }
    }

    @Override
    public void save() {
        try {
            mStorageBalanceDAO.createOrUpdate(mValue);
        } catch (SQLException e) {
            // Product and storage are null-checked here because save may run on a model whose
            // parse stopped early.
            mLogRegister.error(
                    String.format(
                            Locale.getDefault(),
                            mContext.getString(R.string.can_not_save_remains_for_products),
                            mValue.getProduct() != null ? mValue.getProduct().getName() : null,
                            mValue.getStorage() != null ? mValue.getStorage().getName() : null
                    ),
                    e
            );
        }

        // The debug entry is written after a failed write as well.
        mLogRegister.debug(mContext.getString(R.string.remains_for_products) + " " + String.valueOf(mValue));
    }
}
