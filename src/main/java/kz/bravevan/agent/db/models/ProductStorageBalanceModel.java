/*
 * Maps one row of product_storage_balance, the quantity of one product held in one storage, which
 * ProductModel reaches through its balances collection and getBalanceByStorage. The balance is a
 * primitive double, so it reads as 0 until set, and it is formatted with the same BALANCE_FORMAT
 * that ProductModel uses.
 */
package kz.bravevan.agent.db.models;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import kz.bravevan.agent.db.dao.ProductStorageBalanceDAO;
import kz.bravevan.agent.utils.Formats;
import lombok.Getter;
import lombok.Setter;

@DatabaseTable(tableName = "product_storage_balance", daoClass = ProductStorageBalanceDAO.class)
public class ProductStorageBalanceModel implements Serializable {
    public static final String FIELD_ID = "id";
    public static final String FIELD_PRODUCT = "product";
    public static final String FIELD_STORAGE = "storage";
    public static final String FIELD_BALANCE = "balance";

    /**
     * Generated by the database on insert.
     */
    @DatabaseField(columnName = FIELD_ID, generatedId = true)
    private int id;

    /**
     * Together with storage it forms a uniqueCombo, so an ORMLite-created table holds at most one
     * balance per product and storage.
     */
    @Getter
    @Setter
    @DatabaseField(columnName = FIELD_PRODUCT, canBeNull = false, foreign = true, foreignAutoRefresh = true, uniqueCombo = true)
    private ProductModel product;

    @Getter
    @Setter
    @DatabaseField(columnName = FIELD_STORAGE, canBeNull = false, foreign = true, foreignAutoRefresh = true, uniqueCombo = true)
    private StorageModel storage;

    /**
     * Primitive, so an unset balance is 0.0 rather than null.
     */
    @Getter
    @Setter
    @DatabaseField(columnName = FIELD_BALANCE, dataType = DataType.DOUBLE)
    private double balance;

    public ProductStorageBalanceModel() {
    }

    /**
     * Leaves storage null, and it must be set before insert since that column is non-null.
     */
    public ProductStorageBalanceModel(ProductModel product) {
        this.product = product;
    }

    /**
     * Sets both keys of the unique pair; only balance is left at 0.0.
     */
    public ProductStorageBalanceModel(StorageModel storage, ProductModel product) {
        this.storage = storage;
        this.product = product;
    }

    public String getFormatBalance() {
        return Formats.BALANCE_FORMAT.format(balance);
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
                ", storage=" + storage +
                ", balance=" + balance +
                '}';
    }
}
