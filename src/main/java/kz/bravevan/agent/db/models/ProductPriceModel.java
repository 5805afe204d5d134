/*
 * Maps one row of product_prices, the price of a product under one price type, which ProductModel
 * searches through its prices collection in getPriceByType.
 */
package kz.bravevan.agent.db.models;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import kz.bravevan.agent.db.dao.ProductPricesDAO;
import lombok.Getter;
import lombok.Setter;

@DatabaseTable(tableName = "product_prices", daoClass = ProductPricesDAO.class)
public class ProductPriceModel implements Serializable {
    public static final String FIELD_ID = "id";
    public static final String FIELD_PRODUCT = "product";
    public static final String FIELD_PRICE_TYPE = "price_type";
    public static final String FIELD_PRICE = "price";

    /**
     * Generated by the database on insert, so a new instance holds 0 until it is created.
     */
    @DatabaseField(columnName = FIELD_ID, generatedId = true)
    private int id;

    /**
     * Together with priceType it forms a uniqueCombo, so an ORMLite-created table allows at most
     * one price per product and price type.
     */
    @Getter
    @Setter
    @DatabaseField(columnName = FIELD_PRODUCT, canBeNull = false, foreign = true, foreignAutoRefresh = true, uniqueCombo = true)
    private ProductModel product;

    @Getter
    @Setter
    @DatabaseField(columnName = FIELD_PRICE_TYPE, canBeNull = false, foreign = true, foreignAutoRefresh = true, uniqueCombo = true)
    private PriceTypeModel priceType;

    /**
     * Nullable, unlike the two foreign keys above.
     */
    @Getter
    @Setter
    @DatabaseField(columnName = FIELD_PRICE, canBeNull = true, dataType = DataType.DOUBLE_OBJ)
    private Double price;

    public ProductPriceModel() {
    }

    /**
     * Sets only the product; priceType has to be set before insert because its column is non-null.
     */
    public ProductPriceModel(ProductModel product) {
        this.product = product;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return "{" +
                "id=" + id +
                ", product=" + product +
                ", priceType=" + priceType +
                ", price=" + price +
                '}';
    }
}
