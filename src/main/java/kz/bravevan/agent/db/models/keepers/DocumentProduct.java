/*
 * Holds one product line of a document: the product, its chosen unit, an optional quantity, an
 * optional manually set price and a display colour. A new line starts on the product's default
 * unit. Until a new price is set, the price it reports falls back to the product's price for a
 * given price type.
 */
package kz.bravevan.agent.db.models.keepers;

import java.io.Serializable;

import kz.bravevan.agent.activity.product.ProductViewColor;
import kz.bravevan.agent.db.models.PriceTypeModel;
import kz.bravevan.agent.db.models.ProductModel;
import kz.bravevan.agent.db.models.ProductUnitModel;
import kz.bravevan.agent.utils.Formats;

//object for  keep products into Documents
public class DocumentProduct implements Serializable {
    private ProductModel product;
    private ProductViewColor productColor;
    private Double newPrice;
    private Double count;
    private ProductUnitModel productUnit;

    public DocumentProduct(ProductModel productModel) {
        product = productModel;
        productUnit = productModel.getDefaultUnit();
    }

    /**
     * A set newPrice wins. Only when newPrice is null is the product asked for its price under
     * priceType.
     */
    public Double getPrice(PriceTypeModel priceType) {
        return newPrice == null ? getProduct().getPriceByType(priceType) : newPrice;
    }

    public Double getNewPrice() {
        return newPrice;
    }

    public void setNewPrice(Double newPrice) {
        this.newPrice = newPrice;
    }

    public ProductModel getProduct() {
        return product;
    }

    public void setProduct(ProductModel product) {
        this.product = product;
    }

    /**
     * Formats the count with BALANCE_FORMAT, or returns an empty string when no count has been
     * set.
     */
    public String getCountView() {
        return count != null ? Formats.BALANCE_FORMAT.format(count) : "";
    }

    public Double getCount() {
        return count;
    }

    public void setCount(Double count) {
        this.count = count;
    }

    /**
     * Position of the chosen unit in the product's unit list, found with List.indexOf and so
     * decided by the unit's equals. The result is -1 when the unit is not in that list.
     */
    public int indexOfProductUnit() {
        return product.getUnitsList().indexOf(productUnit);
    }

    public ProductUnitModel getProductUnit() {
        return productUnit;
    }

    public void setProductUnit(ProductUnitModel productUnit) {
        this.productUnit = productUnit;
    }

    public ProductViewColor getProductColor() {
        return productColor;
    }

    public void setProductColor(ProductViewColor productColor) {
        this.productColor = productColor;
    }
}
