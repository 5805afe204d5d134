/*
 * Maps the product table through ORMLite, holding a product or directory node keyed by its string
 * code, with a link to a parent product and eager foreign collections of per-unit rows,
 * per-price-type prices and per-storage balances. Lookups over those collections each have a
 * fallback when no row matches: the main unit falls back to the first unit, an unknown price type
 * falls back to the base price, and a null balance reads as zero. Equality and hashing depend only
 * on code, so separately loaded instances of the same row compare equal.
 */
package kz.bravevan.agent.db.models;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kz.bravevan.agent.db.dao.ProductDAO;
import kz.bravevan.agent.utils.Formats;
import lombok.Getter;
import lombok.Setter;

/**
 * Column names used by the field annotations below; rootProduct also uses them as values.
 */
@DatabaseTable(tableName = "product", daoClass = ProductDAO.class)
public class ProductModel extends CacheableModel<String> implements Serializable {
    public static final String FIELD_NAME = "name";
    public static final String FIELD_NAME_UPPERCASE = "name_uppercase";
    public static final String FIELD_DESCRIPTION = "description";
    public static final String FIELD_PARENT = "parent";
    public static final String FIELD_PRICE = "price";
    public static final String FIELD_IS_DIRECTORY = "is_directory";
    public static final String FIELD_CODE = "code";
    public static final String FIELD_BALANCE = "balance";
    public static final String FIELD_MAIN_UNIT = "main_unit";

    /**
     * Primary key (id = true), so it must be set before insert, and it alone drives equals and
     * hashCode.
     */
    @Getter
    @Setter
    @DatabaseField(columnName = FIELD_CODE, id = true, dataType = DataType.STRING)
    private String code;

    /**
     * Accessors for this field are written by hand below; the column is non-null and isDirectory()
     * unboxes it to a primitive.
     */
    @DatabaseField(columnName = FIELD_IS_DIRECTORY, canBeNull = false, dataType = DataType.BOOLEAN_OBJ)
    private Boolean isDirectory;

    @Getter
    @Setter
    @DatabaseField(columnName = FIELD_NAME, canBeNull = false, dataType = DataType.STRING)
    private String name;

    /**
     * A separate non-null column; nothing in this class derives it from name, so both must be set.
     */
    @Getter
    @Setter
    @DatabaseField(columnName = FIELD_NAME_UPPERCASE, canBeNull = false, dataType = DataType.STRING)
    private String nameUppercase;

    /**
     * foreignAutoRefresh loads the parent row whenever this one is read; a null parent marks a
     * top-level node.
     */
    @Getter
    @Setter
    @DatabaseField(columnName = FIELD_PARENT, canBeNull = true, foreign = true, foreignAutoRefresh = true)
    private ProductModel parent;

    @Getter
    @Setter
    @DatabaseField(columnName = FIELD_DESCRIPTION, canBeNull = true, dataType = DataType.STRING)
    private String description;

    @Getter
    @Setter
    @DatabaseField(columnName = FIELD_PRICE, canBeNull = true, dataType = DataType.DOUBLE_OBJ)
    private Double price;

    /**
     * Only a setter is generated; the hand-written getBalance below reads null as 0.
     */
    @Setter
    @DatabaseField(columnName = FIELD_BALANCE, canBeNull = true, dataType = DataType.DOUBLE_OBJ)
    private Double balance;

    /**
     * Not annotated, so ORMLite neither stores nor loads it; it is false on every loaded instance
     * until setOpen changes it.
     */
    @Getter
    private boolean isOpen;

    /**
     * Only a setter is generated; getDefaultUnit matches this unit against the rows in units.
     */
    @Setter
    @DatabaseField(columnName = FIELD_MAIN_UNIT, canBeNull = true, foreign = true, foreignAutoRefresh = true)
    private UnitModel mainUnit;

    /**
     * eager = true makes ORMLite load these rows along with the product, and the lookups below
     * iterate them directly.
     */
    @ForeignCollectionField(eager = true)
    private ForeignCollection<ProductUnitModel> units;

    @ForeignCollectionField(eager = true)
    private ForeignCollection<ProductPriceModel> prices;

    @ForeignCollectionField(eager = true)
    private ForeignCollection<ProductStorageBalanceModel> balances;

    /**
     * Joins the unit names of all unit rows with ", ", e.g. rows for units named A and B give "A,
     * B"; with no rows the result is an empty string.
     */
    public String unitsString() {
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (ProductUnitModel value : units) {
            if (!first) {
                sb.append(", ");
            } else {
                first = false;
            }
            sb.append(value.getUnit().getName());
        }
        return sb.toString();
    }

    /**
     * Builds an unsaved directory node with no parent and zero price and balance, filled with the
     * column-name constants, e.g. code "code", name "name" and nameUppercase "NAME_UPPERCASE".
     */
    public static ProductModel rootProduct() {
        ProductModel model = new ProductModel();
        model.setCode(FIELD_CODE);
        model.setDirectory(true);
        model.setName(FIELD_NAME);
        model.setNameUppercase(FIELD_NAME_UPPERCASE.toUpperCase());
        model.setParent(null);
        model.setDescription(FIELD_DESCRIPTION);
        model.setPrice(0.0d);
        model.setBalance(0.0d);
        return model;
    }

    /**
     * Prefers the unit row whose unit equals mainUnit; if none matches, takes the first row of the
     * copied units list, and returns null only when there are no unit rows.
     */
    public ProductUnitModel getDefaultUnit() {
        ProductUnitModel productUnit = getUnit(mainUnit);
        if (productUnit == null) {
            List<ProductUnitModel> unitsList = getUnitsList();
            if (unitsList != null && !unitsList.isEmpty()) {
                productUnit = unitsList.get(0);
            }
        }
        return productUnit;
    }

    public boolean isDirectory() {
        return isDirectory;
    }

    public void setDirectory(Boolean isDirectory) {
        this.isDirectory = isDirectory;
    }

    public void setOpen(Boolean b) {
        isOpen = b;
    }

    /**
     * Linear scan returning the first unit row whose unit equals the argument, or null when none
     * does.
     */
    public ProductUnitModel getUnit(UnitModel unitModel) {
        for (ProductUnitModel value : units) {
            if (value.getUnit().equals(unitModel)) return value;
        }
        return null;
    }

    /**
     * Each list getter copies its foreign collection into a new ArrayList, so reordering or
     * editing the returned list leaves the collection itself unchanged.
     */
    public List<ProductUnitModel> getUnitsList() {
        return new ArrayList<>(this.units);
    }

    public List<ProductPriceModel> getPricesList() {
        return new ArrayList<>(this.prices);
    }

    public List<ProductStorageBalanceModel> getBalances() {
        return new ArrayList<>(this.balances);
    }

    /**
     * A null storage returns null at once; otherwise the first balance row whose storage equals
     * the argument, or null.
     */
    public ProductStorageBalanceModel getBalanceByStorage(StorageModel storageModel) {
        if (storageModel == null) return null;
        for (ProductStorageBalanceModel value : balances) {
            if (storageModel.equals(value.getStorage())) return value;
        }
        return null;
    }

    /**
     * Goes through getBalance, so a null balance is formatted as zero.
     */
    public String getFormatBalance() {
        return Formats.BALANCE_FORMAT.format(getBalance());
    }

    public UnitModel getMainUnit() {
        return mainUnit;
    }

    /**
     * Compares code only; two instances with null codes are equal, and name, price and the other
     * fields are ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ProductModel that = (ProductModel) o;

        if (code != null ? !code.equals(that.code) : that.code != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Consistent with equals: the hash of code, or 0 when code is null.
        return code != null ? code.hashCode() : 0;
    }

    /**
     * A null price type, or no price row with an equal type, falls back to the base price, and a
     * null base price gives 0. For example, base price 100 with no row for the requested type
     * returns 100.0.
     */
    public double getPriceByType(PriceTypeModel priceTypeModel) {
        if (priceTypeModel == null) return price == null ? 0 : price;
        for (ProductPriceModel value : prices) {
            if (priceTypeModel.equals(value.getPriceType())) return value.getPrice();
        }
        return price == null ? 0 : price;
    }

    public double getBalance() {
        return balance == null ? 0 : balance;
    }

    /**
     * The parent is printed through its own toString, so the whole ancestor chain appears; the
     * collections and mainUnit are left out.
     */
    @Override
    public String toString() {
        return "{" +
                "balance=" + balance +
                ", code='" + code + '\'' +
                ", isDirectory=" + isDirectory +
                ", name='" + name + '\'' +
                ", nameUppercase='" + nameUppercase + '\'' +
                ", parent=" + parent +
                ", description='" + description + '\'' +
                ", price=" + price +
                ", isOpen=" + isOpen +
                '}';
    }
}
