/*
 * Builds one selling from an order element: its code, its order, its date and a list of
 * nomenclature lines, each line handled by SellingNomenclatureParser inside an ElementsParser.
 * beforeParse creates an empty selling, and setData fills its fields by the tag each value arrived
 * under. save writes the selling, calls updateSum on it and then calls updateShipped with the
 * order's mobile code. A selling whose order was not resolved is only logged, never written.
 */
package kz.bravevan.agent.load.xml.parsers.selling;

import android.content.Context;

import java.sql.SQLException;
import java.util.Date;

import kz.bravevan.agent.R;
import kz.bravevan.agent.db.DBHelper;
import kz.bravevan.agent.db.dao.OrderDAO;
import kz.bravevan.agent.db.dao.SellingDAO;
import kz.bravevan.agent.db.models.OrderModel;
import kz.bravevan.agent.db.models.SellingModel;
import kz.bravevan.agent.load.xml.logs.LogRegister;
import kz.bravevan.agent.load.xml.parsers.ComplicateParser;
import kz.bravevan.agent.load.xml.parsers.DateParser;
import kz.bravevan.agent.load.xml.parsers.ElementsParser;
import kz.bravevan.agent.load.xml.parsers.TextParser;
import kz.bravevan.agent.load.xml.tags.Tag;
import kz.bravevan.agent.load.xml.tags.XMLTag;
import kz.bravevan.agent.utils.Formats;

/**
 * Работаем з продажей
 */
public class SellingParser extends ComplicateParser<SellingModel, Object> {
    private final SellingDAO mSellingDAO;
    private final OrderDAO mOrderDAO;

    public SellingParser(Context context,
                         LogRegister logRegister,
                         Tag container) {
        super(context, logRegister, container);
        DBHelper dbHelper = DBHelper.getInstance(context);
        mSellingDAO = (SellingDAO) dbHelper.getCustomDao(SellingModel.class);
        mOrderDAO = (OrderDAO) dbHelper.getCustomDao(OrderModel.class);
        mStorage.put(XMLTag.Order.SELLING_ID.getName(),
                new TextParser(context, logRegister, XMLTag.Order.SELLING_ID),
                true);
        mStorage.put(XMLTag.Order.ORDER_ID.getName(),
                new SellingOrderParser(context, logRegister, XMLTag.Order.ORDER_ID),
                true);
        mStorage.put(XMLTag.Order.DATE.getName(),
                new DateParser(context, Formats.DATE_FORMAT, logRegister, XMLTag.Order.DATE),
                true);
        // The nomenclature list is registered without the third argument that the other fields
        // pass.
        mStorage.put(XMLTag.Order.NOMENCLATURES.getName(),
                new ElementsParser<>(context, new SellingNomenclatureParser(
                        context, logRegister, XMLTag.Order.Nomenclature.NOMENCLATURE),
                        logRegister, XMLTag.Order.NOMENCLATURES));
    }

    @Override
    public void beforeParse(Object outerValue) {
        // A new selling per element, which the nomenclature lines created during this element take
        // as their owner.
        mValue = new SellingModel();
    }

    @Override
    public void setData(Object value, Tag tag) {
        // Values under any other tag are ignored here.
        if (tag.equals(XMLTag.Order.SELLING_ID))
            mValue.setCode((String) value);
        else if (XMLTag.Order.ORDER_ID.equals(tag))
            mValue.setOrder((OrderModel) value);
        else if (XMLTag.Order.DATE.equals(tag))
            mValue.setDate((Date) value);
    }

    @Override
    public void afterParse(Object outerValue) {

    }

    @Override
    public void save() {
        try {
            // Without an order the selling is skipped entirely, which happens when
            // SellingOrderParser found an empty or unknown id.
            if (mValue.getOrder() != null) {
                mSellingDAO.createOrUpdate(mValue);
                // Обновляем сумму продажи
                mSellingDAO.updateSum(mValue);
                mOrderDAO.updateShipped(mValue.getOrder().getMobileCode());
            }
        } catch (SQLException e) {
            mLogRegister.warn(mContext.getString(R.string.loading_selling_fail), e);
        }
        mLogRegister.debug(mContext.getString(R.string.word_realisation) + ": " + mValue);
    }
}
