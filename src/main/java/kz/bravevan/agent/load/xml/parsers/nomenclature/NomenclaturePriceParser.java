/*
 * Reads one price child of a product element into a ProductPriceModel linking the product, a price
 * type and a price. The UID attribute is resolved against price types already stored, and the text
 * is parsed as a double. The first price read also becomes the product's own price when that is
 * still null. save replaces the stored price for the same product and price type.
 */
package kz.bravevan.agent.load.xml.parsers.nomenclature;

import android.content.Context;

import java.sql.SQLException;
import java.util.Locale;

import kz.bravevan.agent.R;
import kz.bravevan.agent.db.DBHelper;
import kz.bravevan.agent.db.dao.PriceTypeDAO;
import kz.bravevan.agent.db.dao.ProductPricesDAO;
import kz.bravevan.agent.db.models.PriceTypeModel;
import kz.bravevan.agent.db.models.ProductModel;
import kz.bravevan.agent.db.models.ProductPriceModel;
import kz.bravevan.agent.load.xml.logs.LogRegister;
import kz.bravevan.agent.load.xml.parsers.ElementParser;
import kz.bravevan.agent.load.xml.tags.Tag;
import kz.bravevan.agent.load.xml.tags.XMLTag;

import org.xmlpull.v1.XmlPullParser;

public class NomenclaturePriceParser extends ElementParser<ProductPriceModel, ProductModel> {
    private ProductPricesDAO mProductPricesDAO = (ProductPricesDAO) DBHelper.getInstance(mContext).getCustomDao(ProductPriceModel.class);
    private PriceTypeDAO mPriceTypeDAO = (PriceTypeDAO) DBHelper.getInstance(mContext).getCustomDao(PriceTypeModel.class);

    public NomenclaturePriceParser(Context context, LogRegister logRegister, Tag tag) {
        super(context, logRegister, tag);
    }

    @Override
    public void parse(XmlPullParser parser, ProductModel productModel, ElementListener<ProductPriceModel> listener) {
        // The product from the parent parser is attached before any check, so error paths can
        // still name it.
        mValue = new ProductPriceModel(productModel);

        String code = parser.getAttributeValue(null, XMLTag.Nomenclature.Prices.Attributes.UID.getName());

        if (code == null) {
            mLogRegister.error(String.format(Locale.getDefault(), mContext.getString(R.string.uid_for_product_name), emptyAttributeForTag(mTag, XMLTag.Nomenclature.Prices.Attributes.UID), productModel.getName()));
            return;
        }

        PriceTypeModel priceType;

        // Only price types already in the database are accepted. A missing type is logged with its
        // code, and a query failure is logged with its exception.
        try {
            priceType = mPriceTypeDAO.cacheForId(code);
        } catch (SQLException e) {
            mLogRegister.error(String.format(Locale.getDefault(), mContext.getString(R.string.impossible_find_price_type), code), e);
            return;
        }

        if (priceType == null) {
            mLogRegister.error(String.format(Locale.getDefault(), mContext.getString(R.string.impossible_find_price_type), code));
            return;
        }

        mValue.setPriceType(priceType);

        String value = getText(parser);

        if (value == null) {
            mLogRegister.error(String.format(Locale.getDefault(), mContext.getString(R.string.uid_for_product_name), emptyTag(mTag), productModel.getName()));
            return;
        }

        Double price;

        try {
            // Parsed with Double.valueOf, so "150.00" gives 150.0 while a comma decimal such as
            // "150,00" is logged with the price type and product names.
            price = Double.valueOf(value);
        } catch (NumberFormatException e) {
            mLogRegister.error(String.format(Locale.getDefault(), mContext.getString(R.string.wrong_format_price_type_product), value, priceType.getName(), productModel.getName()), e);
            return;
        }

        mValue.setPrice(price);

        // Only the first parsed price fills an empty product price. For example, prices 100.0 then
        // 120.0 leave the product at 100.0 unless its PRICE tag was set earlier.
        if (productModel.getPrice() == null) {
            productModel.setPrice(price);
        }

        if (listener != null) {
            listener.setData(mValue, mTag);
        }
    }

    @Override
    public void save() {
        try {
            // Deleting rows with this product and price type first keeps a single price per pair
            // when data is reloaded.
            mProductPricesDAO.removeByTypeAndProduct(mValue.getProduct(), mValue.getPriceType());
            mProductPricesDAO.createOrUpdate(mValue);
        } catch (SQLException e) {
            // Names are null-checked because a parse that stopped early may leave the product or
            // price type unset.
            mLogRegister.error(
                    String.format(
                            Locale.getDefault(),
                            mContext.getString(R.string.can_not_save_price_type_of_products),
                            mValue.getProduct() != null ? mValue.getProduct().getName() : null,
                            mValue.getPriceType() != null ? mValue.getPriceType().getName() : null
                    ),
                    e
            );
        }

        mLogRegister.debug(mContext.getString(R.string.prices_for_product) + " " + String.valueOf(mValue));
    }
}
