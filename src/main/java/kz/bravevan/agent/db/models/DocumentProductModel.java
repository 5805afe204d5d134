/*
 * Abstract base for one product line of a document, where T is the document type. It stores a
 * generated id, a required product, a quantity and an optional unit. Subclasses add the foreign
 * key to their document and implement setDocument to attach a line to it.
 */
package kz.bravevan.agent.db.models;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

public abstract class DocumentProductModel<T> implements Serializable {
    public static final String FIELD_ID = "id";
    public static final String FIELD_PRODUCT = "product";
    public static final String FIELD_COUNT = "count";
    public static final String FIELD_UNIT = "unit";

    /**
     * Assigned by the database on insert; it is 0 on a line that has not been saved.
     */
    @DatabaseField(columnName = FIELD_ID, generatedId = true)
    private int id;

    @DatabaseField(canBeNull = false, columnName = FIELD_PRODUCT, foreign = true, foreignAutoRefresh = true)
    private ProductModel product;

    @DatabaseField(canBeNull = false, columnName = FIELD_COUNT, dataType = DataType.DOUBLE)
    private double count;

    @DatabaseField(canBeNull = true, columnName = FIELD_UNIT, foreign = true, foreignAutoRefresh = true)
    private UnitModel unit;

    /**
     * Returns the line so calls can be chained; each subclass decides what else happens on attach,
     * such as repricing.
     */
    public abstract DocumentProductModel<T> setDocument(T document);

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public ProductModel getProduct() {
        return product;
    }

    public void setProduct(ProductModel product) {
        this.product = product;
    }

    public double getCount() {
        return count;
    }

    public void setCount(double count) {
        this.count = count;
    }

    public UnitModel getUnit() {
        return unit;
    }

    public void setUnit(UnitModel unit) {
        this.unit = unit;
    }

    /**
     * Compares only product and unit, ignoring id and count, so two lines for the same product and
     * unit are equal even with different quantities; a HashSet would keep only one of them.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DocumentProductModel that = (DocumentProductModel) o;

        if (product != null ? !product.equals(that.product) : that.product != null) return false;
        return unit != null ? unit.equals(that.unit) : that.unit == null;
    }

    @Override
    public int hashCode() {
        // Combines the two hashes with the usual multiplier 31 so that equal lines get equal
        // hashes.
        int result = product != null ? product.hashCode() : 0;
        result = 31 * result + (unit != null ? unit.hashCode() : 0);
        return result;
    }
}
