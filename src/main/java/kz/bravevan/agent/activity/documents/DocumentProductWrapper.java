/*
 * Wraps one document row for the product list and remembers which list slot it was picked from.
 * Equality and hash use only the wrapped row, not the slot, so the adapter lookups in updateIndex
 * find a row by its product. It is Serializable, so it can be put into Intent extras.
 */
package kz.bravevan.agent.activity.documents;

import java.io.Serializable;

import kz.bravevan.agent.db.models.DocumentModel;
import kz.bravevan.agent.db.models.DocumentProductModel;

public abstract class DocumentProductWrapper<T extends DocumentModel, K extends DocumentProductModel<T>> implements Serializable {
    protected K documentProduct;

    /**
     * Set by onItemClick to the row's adapter slot. It stays null until then.
     */
    protected Integer position;

    public DocumentProductWrapper(K documentProduct) {
        this.documentProduct = documentProduct;
    }

    public K getDocumentProduct() {
        return documentProduct;
    }

    public void setDocumentProduct(K documentProduct) {
        this.documentProduct = documentProduct;
    }

    public Integer getPosition() {
        return position;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The exact class is compared, so wrappers of different subclasses are never equal. Two
        // wrappers with null rows are equal.
        if (o == null || getClass() != o.getClass()) return false;

        DocumentProductWrapper that = (DocumentProductWrapper) o;

        return documentProduct != null ? documentProduct.equals(that.documentProduct) : that.documentProduct == null;

    }

    @Override
    public int hashCode() {
        return documentProduct != null ? documentProduct.hashCode() : 0;
    }
}
