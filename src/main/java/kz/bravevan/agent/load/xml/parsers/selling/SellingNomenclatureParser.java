/*
 * Builds one product line of a selling from a nomenclature element and stores it. beforeParse
 * starts a fresh line bound to the enclosing selling, setData fills product, unit, count and sum
 * by the tag each value arrived under, and save derives the row id and writes the line. Product
 * and unit come from their own parsers, which resolve codes to stored records, while count and sum
 * are read as doubles. A failed database write is logged instead of thrown.
 */
package kz.bravevan.agent.load.xml.parsers.selling;

import android.content.Context;

import java.sql.SQLException;

import kz.bravevan.agent.R;
import kz.bravevan.agent.db.DBHelper;
import kz.bravevan.agent.db.dao.SellingProductsDAO;
import kz.bravevan.agent.db.models.ProductModel;
import kz.bravevan.agent.db.models.SellingModel;
import kz.bravevan.agent.db.models.SellingProductModel;
import kz.bravevan.agent.db.models.UnitModel;
import kz.bravevan.agent.load.xml.logs.LogRegister;
import kz.bravevan.agent.load.xml.parsers.ComplicateParser;
import kz.bravevan.agent.load.xml.parsers.DoubleParser;
import kz.bravevan.agent.load.xml.tags.Tag;
import kz.bravevan.agent.load.xml.tags.XMLTag;

/**
 * Работаем с продукцией продажи
 */
public class SellingNomenclatureParser extends ComplicateParser<SellingProductModel, SellingModel> {
    private final SellingProductsDAO mSellingProductsDAO;

    public SellingNomenclatureParser(Context context,
                                     LogRegister logRegister,
                                     Tag tag) {
        super(context, logRegister, tag);
        mSellingProductsDAO = (SellingProductsDAO) DBHelper.getInstance(context).getCustomDao(SellingProductModel.class);
        mStorage.put(XMLTag.Order.Nomenclature.UID.getName(),
                new SellingNomenclatureProductParser(context, logRegister, XMLTag.Order.Nomenclature.UID),
                true);
        mStorage.put(XMLTag.Order.Nomenclature.UNIT_UID.getName(),
                new SellingNomenclatureUnitParser(context, logRegister, XMLTag.Order.Nomenclature.UNIT_UID),
                true);
        mStorage.put(XMLTag.Order.Nomenclature.COUNT.getName(),
                new DoubleParser(context, logRegister, XMLTag.Order.Nomenclature.COUNT),
                true);
        mStorage.put(XMLTag.Order.Nomenclature.SUM.getName(),
                new DoubleParser(context, logRegister, XMLTag.Order.Nomenclature.SUM),
                true);
    }

    @Override
    public void beforeParse(SellingModel outerValue) {
        // A new model per element keeps the values of one line from leaking into the next, and the
        // selling passed in becomes the line's owner.
        mValue = new SellingProductModel(outerValue);
    }


    @Override
    public void setData(Object data, Tag tag) {
        // Values under any other tag are ignored, and a tag whose parser reported nothing leaves
        // that field as it was when the line was created.
        if (tag.equals(XMLTag.Order.Nomenclature.UID))
            mValue.setProduct((ProductModel) data);
        else if (tag.equals(XMLTag.Order.Nomenclature.UNIT_UID))
            mValue.setUnit((UnitModel) data);
        else if (tag.equals(XMLTag.Order.Nomenclature.COUNT))
            mValue.setCount((Double) data);
        else if (tag.equals(XMLTag.Order.Nomenclature.SUM))
            mValue.setSum((Double) data);

    }

    @Override
    public void save() {
        SellingModel sellingModel = mValue.getSelling();
        ProductModel productModel = mValue.getProduct();
        // Если продукта нет, то id таблицы = коду реализации
        String id = productModel != null ? sellingModel.getCode() + '/' + productModel.getCode() : sellingModel.getCode();
        mValue.setId(id);
        try {
            mSellingProductsDAO.createOrUpdate(mValue);
        } catch (SQLException e) {
            // The failure is only logged, so the debug line below still runs and parsing goes on
            // with the next element.
            mLogRegister.warn(mContext.getString(R.string.saving_selling_product_fail), e);
        }
        mLogRegister.debug(mContext.getString(R.string.nomenclature_for_order) + " '"
                + sellingModel.getCode() + "' : " + mValue.toString() + "'");
    }

    /**
     * Nothing is done after the element, because all storing happens in save.
     */
    @Override
    public void afterParse(SellingModel outerValue) {

    }
}
