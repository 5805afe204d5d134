/*
 * Builds a ProductModel from a nomenclature element by routing each child tag to its own
 * sub-parser registered in mStorage. Simple children such as UID, name, directory flag, price and
 * parent come back through setData and are copied onto mValue. The prices, units, photos and
 * storage-balance lists are handled by ElementsParser wrappers around the nomenclature element
 * parsers. beforeParse starts a new product, afterParse resolves the main unit from the raw text
 * its parser kept, and save writes the product only when it has a unit, already exists, or is a
 * directory.
 */
package kz.bravevan.agent.load.xml.parsers.nomenclature;

import android.content.Context;

import java.sql.SQLException;

import kz.bravevan.agent.R;
import kz.bravevan.agent.db.DBHelper;
import kz.bravevan.agent.db.dao.ProductDAO;
import kz.bravevan.agent.db.dao.UnitDAO;
import kz.bravevan.agent.db.models.ProductModel;
import kz.bravevan.agent.db.models.UnitModel;
import kz.bravevan.agent.load.xml.logs.LogRegister;
import kz.bravevan.agent.load.xml.parsers.BooleanParser;
import kz.bravevan.agent.load.xml.parsers.ComplicateParser;
import kz.bravevan.agent.load.xml.parsers.DoubleParser;
import kz.bravevan.agent.load.xml.parsers.ElementsParser;
import kz.bravevan.agent.load.xml.parsers.TextParser;
import kz.bravevan.agent.load.xml.tags.Tag;
import kz.bravevan.agent.load.xml.tags.XMLTag;

public class NomenclatureParser extends ComplicateParser<ProductModel, Object> {
    private ProductDAO mProductDAO;
    private UnitDAO mUnitDAO;

    public NomenclatureParser(Context context, LogRegister logRegister, Tag tag) {
        super(context, logRegister, tag);

        // DAOs are fetched here from the context argument, since these lookups are needed by
        // afterParse and save.
        mProductDAO = (ProductDAO) DBHelper.getInstance(context).getCustomDao(ProductModel.class);
        mUnitDAO = (UnitDAO) DBHelper.getInstance(context).getCustomDao(UnitModel.class);

        // Sub-parsers are keyed by tag name so a child element finds its parser; only some entries
        // pass the extra true argument.
        mStorage.put(XMLTag.Nomenclature.UID.getName(), new TextParser(context, logRegister, XMLTag.Nomenclature.UID), true);
        mStorage.put(XMLTag.Nomenclature.IS_DIRECTORY.getName(), new BooleanParser(context, logRegister, XMLTag.Nomenclature.IS_DIRECTORY), true);
        mStorage.put(XMLTag.Nomenclature.NAME.getName(), new TextParser(context, logRegister, XMLTag.Nomenclature.NAME), true);
        // The parent reference is resolved to a stored ProductModel by its own parser, and that
        // parser delivers a model rather than a code.
        mStorage.put(XMLTag.Nomenclature.PARENT_UID.getName(), new NomenclatureReferenceParser(context, logRegister, XMLTag.Nomenclature.PARENT_UID));
        // The main unit code is kept as text and not forwarded through setData; afterParse reads
        // it back from this parser.
        mStorage.put(XMLTag.Nomenclature.MAIN_UNIT_UID.getName(), new TextParser(context, logRegister, XMLTag.Nomenclature.MAIN_UNIT_UID));
        mStorage.put(XMLTag.Nomenclature.BALANCE.getName(), new DoubleParser(context, logRegister, XMLTag.Nomenclature.BALANCE));
        mStorage.put(XMLTag.Nomenclature.PRICE.getName(), new DoubleParser(context, logRegister, XMLTag.Nomenclature.PRICE));

        // Prices, units, photos and balances are lists of child elements, each wrapped so every
        // item goes through its element parser.
        mStorage.put(XMLTag.Nomenclature.PRICES.getName(), new ElementsParser(context, new NomenclaturePriceParser(context, logRegister, XMLTag.Nomenclature.Prices.PRICE), logRegister, XMLTag.Nomenclature.PRICES));

        mStorage.put(XMLTag.Nomenclature.UNITS.getName(), new ElementsParser(context, new NomenclatureUnitParser(context, logRegister, XMLTag.Nomenclature.Units.UNIT), logRegister, XMLTag.Nomenclature.UNITS));

        mStorage.put(XMLTag.Nomenclature.PHOTOS.getName(), new ElementsParser(context, new NomenclaturePhotosParser(context, logRegister, XMLTag.Nomenclature.Photos.PHOTO), logRegister, XMLTag.Nomenclature.PHOTOS));

        mStorage.put(XMLTag.Nomenclature.STORAGES_BALANCE.getName(), new ElementsParser(
                context,
                new NomenclatureBalanceParser(
                        context,
                        logRegister,
                        XMLTag.Nomenclature.StoragesBalance.STORAGES_BALANCE
                ),
                logRegister,
                XMLTag.Nomenclature.STORAGES_BALANCE
        ));
    }

    @Override
    public void beforeParse(Object bundle) {
        // Replacing mValue here makes each nomenclature element start from an empty product, so
        // fields from the previous one do not carry over.
        mValue = new ProductModel();
    }

    @Override
    public void afterParse(Object bundle) {
        if (mStorage.containsKey(XMLTag.Nomenclature.MAIN_UNIT_UID.getName())) {
            // getValue returns the text the unit parser last read; null means no unit code was
            // given for this product.
            String unitUID = (String) mStorage.get(XMLTag.Nomenclature.MAIN_UNIT_UID.getName()).getValue();
            if (unitUID != null) {
                try {
                    UnitModel unit = mUnitDAO.cacheForId(unitUID);
                    // An unknown unit is logged, but null is still set, so save relies on its
                    // other conditions. For example, a new non-directory product with unknown unit
                    // "U1" is not stored.
                    if (unit == null) {
                        mLogRegister.error(String.format(mContext.getString(R.string.can_not_save_product_wo_unit), mValue.getName()));
                    }
                    mValue.setMainUnit(unit);
                } catch (SQLException e) {
                    mLogRegister.error(String.format(mContext.getString(R.string.can_not_save_product_wo_unit), mValue.getName()), e);
                }
            }
        }
    }

    @Override
    public void save() {
        try {
            // A product is stored only with a unit, when it already exists, or when it is a directory
            if (mValue.getMainUnit() != null || mProductDAO.cacheForId(mValue.getCode()) != null || mValue.isDirectory()) {
                // A non-directory product without a price gets 0.0 before writing; directories
                // keep a null price.
                if (mValue.getPrice() == null && !mValue.isDirectory()) {
                    mValue.setPrice(0.0d);
                }

                mProductDAO.createOrUpdate(mValue);
            }
        } catch (SQLException e) {
            // Failures are logged with the product name and the load goes on; the debug line below
            // is still written.
            mLogRegister.error(mContext.getString(R.string.can_not_save_nomenclature) + " " + mValue.getName(), e);
        }

        mLogRegister.debug(mContext.getString(R.string.nomenclature) + ": " + String.valueOf(mValue));
    }

    @Override
    public void setData(Object data, Tag tag) {
        // Each branch casts data to the type its registered parser produces: TextParser gives
        // String, BooleanParser Boolean, DoubleParser Double, and the reference parser
        // ProductModel.
        if (tag.equals(XMLTag.Nomenclature.UID)) {
            mValue.setCode((String) data);
        } else if (tag.equals(XMLTag.Nomenclature.IS_DIRECTORY)) {
            mValue.setDirectory((Boolean) data);
        } else if (tag.equals(XMLTag.Nomenclature.PRICE)) {
            mValue.setPrice((Double) data);
        } else if (tag.equals(XMLTag.Nomenclature.PARENT_UID)) {
            mValue.setParent((ProductModel) data);
        } else if (tag.equals(XMLTag.Nomenclature.NAME)) {
            mValue.setName((String) data);
            // The uppercase copy is taken with the default locale's rules at load time.
            mValue.setNameUppercase(((String) data).toUpperCase());
        }
    }
}
