/*
 * Criteria for paged product lists: a parent product group, a last shown product, a client, and an
 * InnerFilter holding the name, in-stock and storage settings. The name, stock and storage
 * accessors read and write the InnerFilter, so filters built with the same InnerFilter instance
 * see each other's changes, while parent, lastProduct and client belong to each instance. Portion
 * size depends on lastProduct: 20 when none is set, then 5.
 */
package kz.bravevan.agent.filters;

import kz.bravevan.agent.db.models.ClientModel;
import kz.bravevan.agent.db.models.ProductModel;
import kz.bravevan.agent.db.models.StorageModel;

public class ProductsFilter {

    private InnerFilter innerFilter;

    private ProductModel parent;
    private ProductModel lastProduct;

    private ClientModel client;

    public ProductsFilter() {
        // Creates a fresh InnerFilter shared with no other filter, with no parent and no client.
        this(new InnerFilter(), null, null);
    }

    /**
     * Reuses the given InnerFilter, so name, stock and storage changes through either filter show
     * up in both; client stays null.
     */
    public ProductsFilter(InnerFilter innerFilter, ProductModel parent) {
        this.innerFilter = innerFilter;
        this.parent = parent;
    }

    public ProductsFilter(InnerFilter innerFilter, ProductModel parent, ClientModel parentClient) {
        this.innerFilter = innerFilter;
        this.parent = parent;
        this.client = parentClient;
    }

    public InnerFilter getInnerFilter() {
        return innerFilter;
    }

    public String getNameUppercase() {
        return innerFilter.name;
    }

    public void setNameUppercase(String name) {
        // An empty name is stored as null, so setNameUppercase("") makes isName() return false,
        // the same as clearName.
        name = "".equals(name) ? null : name;
        innerFilter.name = name;
    }

    public boolean isInStock() {
        return innerFilter.inStock;
    }

    public void setInStock(boolean inStock) {
        innerFilter.inStock = inStock;
    }

    public StorageModel getStorage() {
        return innerFilter.storage;
    }

    public void setStorage(StorageModel storage) {
        innerFilter.storage = storage;
    }

    public ProductModel getLastProduct() {
        return lastProduct;
    }

    public void setLastProduct(ProductModel lastProduct) {
        this.lastProduct = lastProduct;
    }

    public long getPortion() {
        if (lastProduct == null) {
            return 20;
        } else {
            return 5;
        }
    }

    public ProductModel getParent() {
        return parent;
    }

    public void setParent(ProductModel parent) {
        this.parent = parent;
    }

    public boolean isParent() {
        // A parent whose code is the literal "code" counts as no parent, the same as null.
        return parent != null && !"code".equals(parent.getCode());
    }

    public boolean isName() {
        return innerFilter.name != null;
    }

    public boolean isLastProduct() {
        return lastProduct != null;
    }

    public ClientModel getClient() {
        return client;
    }

    public void setClient(ClientModel parentClient) {
        this.client = parentClient;
    }

    public boolean isForClient() {
        return client != null;
    }

    public void clearName() {
        innerFilter.name = null;
    }

    // filter fields that can be shared between ProductsFilter instances
    public static class InnerFilter {
        /**
         * These are private, but the enclosing ProductsFilter reads and writes them directly,
         * which Java allows for nested classes.
         */
        private boolean inStock;
        private String name;
        private StorageModel storage;
    }

}
