/*
 * Holds one row of an order's product list, made of an order line, a line from the linked selling,
 * or both; the order line is kept by the base class.
 */
package kz.bravevan.agent.activity.documents.order;

import kz.bravevan.agent.activity.documents.DocumentProductWrapper;
import kz.bravevan.agent.db.models.OrderModel;
import kz.bravevan.agent.db.models.OrderProductModel;
import kz.bravevan.agent.db.models.ProductModel;
import kz.bravevan.agent.db.models.SellingProductModel;

public class OrderProductWrapper
    extends DocumentProductWrapper<OrderModel, OrderProductModel>
{

    /**
     * Null when the product was ordered but has no shipped line to pair with.
     */
    private final SellingProductModel sellingProduct;

    /**
     * Same as passing null for the selling line.
     */
    public OrderProductWrapper(OrderProductModel documentProduct)
    {
        super(documentProduct);
        sellingProduct = null;
    }

    public OrderProductWrapper(OrderProductModel documentProduct, SellingProductModel sellingProduct)
    {
        super(documentProduct);
        this.sellingProduct = sellingProduct;
    }

    public SellingProductModel getSellingProduct()
    {
        return sellingProduct;
    }

    /**
     * Takes the product from the order line first and from the selling line only when there is no
     * order line. At least one of the two must be non-null, or this throws NullPointerException.
     */
    public ProductModel getProduct()
    {
        if (documentProduct != null)
        {
            return documentProduct.getProduct();
        } else
        {
            return sellingProduct.getProduct();
        }
    }
}
