package kz.bravevan.agent.db.models;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import kz.bravevan.agent.db.dao.ProductUnitDAO;
import lombok.Getter;
import lombok.Setter;

/**
 * One unit of one product with its coefficient to the base unit. The delete_product_unit trigger
 * removes the rows of a deleted product.
 */
@DatabaseTable(tableName = "product_unit", daoClass = ProductUnitDAO.class)
public class ProductUnitModel implements Serializable {
    public static final String FIELD_ID = "id";
    public static final String FIELD_PRODUCT = "product";
    public static final String FIELD_UNIT = "unit";
    public static final String FIELD_COEFFICIENT = "coefficient";

    /**
     * Assigned by the database on insert, and 0 until then.
     */
    @DatabaseField(columnName = FIELD_ID, generatedId = true)
    private int id;

    /**
     * ProductModel's units collection is filled through this column.
     */
    @Getter
    @DatabaseField(columnName = FIELD_PRODUCT, canBeNull = false, foreign = true, foreignAutoRefresh = true)
    private ProductModel product;

    @Getter
    @Setter
    @DatabaseField(columnName = FIELD_UNIT, canBeNull = false, foreign = true, foreignAutoRefresh = true)
    private UnitModel unit;

    /**
     * How many base units one of this unit holds, e.g. 12 for a box of twelve.
     */
    @Getter
    @Setter
    @DatabaseField(columnName = FIELD_COEFFICIENT, canBeNull = false, dataType = DataType.DOUBLE)
    private double coefficient;

    /**
     * ORMLite needs a no-argument constructor to build rows it reads.
     */
    public ProductUnitModel() {
    }

    /**
     * Leaves unit null. It must be set before insert because that column is non-null.
     */
    public ProductUnitModel(ProductModel product) {
        this.product = product;
    }

    @Override
    public String toString() {
        return "{" +
                "id=" + id +
                ", product=" + product +
                ", unit=" + unit +
                ", coefficient=" + coefficient +
                '}';
    }
}
