/*
 * Wraps a map from product to its document line and exposes the lines. The map is kept exactly as
 * passed, so the values view it returns reflects later changes to that map.
 */
package kz.bravevan.agent.db.models.keepers;

import java.io.Serializable;
import java.util.Collection;
import java.util.Map;

import kz.bravevan.agent.db.models.ProductModel;

//object for gather products into Documents
public class ProductsKeeper implements Serializable {

    private final Map<ProductModel, DocumentProduct> mDocumentProducts;

    public ProductsKeeper(Map<ProductModel, DocumentProduct> DocumentProducts) {
        mDocumentProducts = DocumentProducts;
    }

    public Collection<DocumentProduct> getDocumentProducts() {
        return mDocumentProducts.values();
    }
}
