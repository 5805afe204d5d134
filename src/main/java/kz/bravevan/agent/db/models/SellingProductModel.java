/*
 * Maps one product line of a sale: the product, its unit, the count and the line amount, linked to
 * its SellingModel. The amount is stored as a double but returned as a BigDecimal.
 */
package kz.bravevan.agent.db.models;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.math.BigDecimal;

import kz.bravevan.agent.db.dao.SellingProductsDAO;
import lombok.Getter;
import lombok.Setter;

@DatabaseTable(tableName = "selling_products", daoClass = SellingProductsDAO.class)
public class SellingProductModel implements Serializable {
    public static final String FIELD_ID = "id";
    public static final String FIELD_SELLING = "selling";
    public static final String FIELD_PRODUCT = "product";
    public static final String FIELD_UNIT = "unit";
    public static final String FIELD_COUNT = "count";
    public static final String FIELD_SUM = "sum";

    /**
     * String primary key that is not generated, so each line needs an id assigned before insert.
     */
    @Getter
    @Setter
    @DatabaseField(columnName = FIELD_ID, id = true)
    private String id;

    @Getter
    @Setter
    @DatabaseField(columnName = FIELD_SELLING, canBeNull = false, foreign = true, foreignAutoRefresh = true)
    private SellingModel selling;

    @Getter
    @Setter
    @DatabaseField(columnName = FIELD_PRODUCT, canBeNull = false, foreign = true, foreignAutoRefresh = true)
    private ProductModel product;

    /**
     * Nullable, unlike selling, product, count and sum.
     */
    @Getter
    @Setter
    @DatabaseField(columnName = FIELD_UNIT, canBeNull = true, foreign = true, foreignAutoRefresh = true)
    private UnitModel unit;

    @Getter
    @Setter
    @DatabaseField(columnName = FIELD_COUNT, canBeNull = false, dataType = DataType.DOUBLE)
    private double count;

    /**
     * Has no Lombok accessors; getSum and setSum below are written by hand and use different
     * types.
     */
    @DatabaseField(columnName = FIELD_SUM, canBeNull = false, dataType = DataType.DOUBLE)
    private double sum;

    public SellingProductModel() {
    }

    public SellingProductModel(SellingModel selling) {
        this.selling = selling;
    }

    /**
     * BigDecimal.valueOf goes through Double.toString, so a stored 0.1 becomes exactly 0.1 rather
     * than the long binary expansion that new BigDecimal(0.1) would give.
     */
    public BigDecimal getSum() {
        return BigDecimal.valueOf(sum);
    }

    public void setSum(double sum) {
        this.sum = sum;
    }

    /**
     * The sum field appears under the label price in this output.
     */
    @Override
    public String toString() {
        return "{" +
                "id=" + id +
                ", selling=" + selling +
                ", product=" + product +
                ", unit=" + unit +
                ", count=" + count +
                ", price=" + sum +
                '}';
    }
}
