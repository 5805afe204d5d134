/*
 * Reads and writes an order's product lines through two DAOs and builds the list that the order
 * screen shows. Saving and clearing go straight to the order products DAO. wrapProducts loads the
 * order's lines and, when the order has a selling, loads that selling's lines too and pairs the
 * two by product, so each row can show an ordered amount next to a shipped one. The DAO fields
 * must be assigned from outside before any method is called.
 */
package kz.bravevan.agent.activity.documents.order;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kz.bravevan.agent.activity.documents.DocumentProductsService;
import kz.bravevan.agent.db.dao.OrderProductsDAO;
import kz.bravevan.agent.db.dao.SellingProductsDAO;
import kz.bravevan.agent.db.models.OrderModel;
import kz.bravevan.agent.db.models.OrderProductModel;
import kz.bravevan.agent.db.models.ProductModel;
import kz.bravevan.agent.db.models.SellingModel;
import kz.bravevan.agent.db.models.SellingProductModel;

public class OrderProductService implements DocumentProductsService<OrderProductModel, OrderModel> {

    /**
     * Left unset in this class and assigned by OrderProductService_.init_; any method called while
     * a field is still null throws NullPointerException.
     */
    OrderProductsDAO mOrderProductsDAO;
    SellingProductsDAO mSellingProductsDAO;

    /**
     * A SQLException reaches the caller, so a failed save keeps the order open.
     */
    public void createOrUpdate(OrderProductModel documentProductModel) throws SQLException {
        mOrderProductsDAO.createOrUpdate(documentProductModel);
    }

    public void removeAllFromDocument(OrderModel documentModel) {
        mOrderProductsDAO.removeAllFromDocument(documentModel);
    }

    /**
     * With copy true, each loaded line gets id 0 and only order lines are returned. Example with
     * copy false: order lines A and B, selling lines B, C and one line with no product give (A,
     * none), (B, B), (none, C) and (none, no product).
     */
    public List<OrderProductWrapper> wrapProducts(OrderModel order, boolean copy) {
        List<OrderProductModel> orderProducts = mOrderProductsDAO.getProductsByDocument(order);

        if (copy) {
            for (OrderProductModel orderProduct : orderProducts) {
                orderProduct.setId(0);
            }
        }

        // Stays empty when the order has no selling, and then every wrapper holds only an order
        // line.
        List<SellingProductModel> sellingProducts = Collections.emptyList();
        SellingModel selling = order.getSelling();

        if (selling != null) {
            sellingProducts = mSellingProductsDAO.getProductsByDocument(selling);
        }

        // Pairing depends on ProductModel's equals and hashCode. If two selling lines share a
        // product, the later one replaces the earlier, so only the later one can be paired.
        Map<ProductModel, SellingProductModel> sellingProductBySelling = new HashMap<ProductModel, SellingProductModel>();

        for (SellingProductModel sellingProductModel : sellingProducts) {
            if (sellingProductModel.getProduct() != null) {
                sellingProductBySelling.put(sellingProductModel.getProduct(), sellingProductModel);
            }
        }

        List<OrderProductWrapper> productWrappers = new ArrayList<OrderProductWrapper>();
        for (OrderProductModel orderProduct : orderProducts) {
            SellingProductModel sellingProduct = sellingProductBySelling.get(orderProduct.getProduct());
            if (sellingProduct != null) {
                // A matched selling line is removed so the step below does not add it a second
                // time as a line of its own.
                sellingProductBySelling.remove(orderProduct.getProduct());
            }
            productWrappers.add(new OrderProductWrapper(orderProduct, sellingProduct));
        }

        // Unmatched selling lines come out in HashMap iteration order, which is not the order they
        // were loaded in.
        if (!sellingProductBySelling.isEmpty() && !copy) {
            for (SellingProductModel productModel : sellingProductBySelling.values()) {
                productWrappers.add(new OrderProductWrapper(null, productModel));
            }
        }

        // Selling lines with no product were kept out of the map above, so they never pair with an
        // order line and are added here as lines of their own, except when copying.
        for (SellingProductModel sellingProduct : sellingProducts) {
            if (!copy && sellingProduct.getProduct() == null) {
                productWrappers.add(new OrderProductWrapper(null, sellingProduct));
            }
        }

        return productWrappers;
    }

}
