/*
 * Maps a sale keyed by a string code and tied to one order, with a running total and a date stored
 * as epoch milliseconds. addSum accumulates amounts into the total in memory only; the stored row
 * changes when the model is saved through its DAO.
 */
package kz.bravevan.agent.db.models;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

import kz.bravevan.agent.db.dao.SellingDAO;
import lombok.Getter;
import lombok.Setter;

@DatabaseTable(tableName = "selling", daoClass = SellingDAO.class)
public class SellingModel extends CacheableModel<String> implements Serializable {
    public static final String FIELD_CODE = "code";
    public static final String FIELD_ORDER = "order";
    public static final String FIELD_SUM = "sum";
    public static final String FIELD_DATE = "date";

    /**
     * Primary key that is not generated, so it must be assigned before insert.
     */
    @Getter
    @Setter
    @DatabaseField(columnName = FIELD_CODE, canBeNull = false, id = true, dataType = DataType.STRING)
    private String code;

    @Getter
    @Setter
    @DatabaseField(columnName = FIELD_ORDER, canBeNull = false, foreign = true, foreignAutoRefresh = true)
    private OrderModel order;

    /**
     * Primitive double, starting at 0.0 on a new instance.
     */
    @Getter
    @Setter
    @DatabaseField(columnName = FIELD_SUM, canBeNull = false, dataType = DataType.DOUBLE)
    private double sum;

    @Getter
    @Setter
    @DatabaseField(columnName = FIELD_DATE, canBeNull = false, dataType = DataType.DATE_LONG)
    private Date date;

    public SellingModel() {
    }

    /**
     * Adds to the current total, e.g. a sum of 10.0 followed by addSum(2.5) leaves 12.5.
     */
    public void addSum(Double sum) {
        this.sum += sum;
    }

    @Override
    public String toString() {
        return "{" +
                "code='" + code + '\'' +
                ", order=" + order +
                ", sum=" + sum +
                ", date=" + date +
                '}';
    }
}
