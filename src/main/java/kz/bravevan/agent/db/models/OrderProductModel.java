/*
 * Order line that prices a product from the order's price type. itemPrice holds the price from the
 * product, newItemPrice an optional manual override, and the "price" column a stored total.
 * updatePrice refreshes the item price and recomputes the total; setDocument calls it when a line
 * is attached to an order.
 */
package kz.bravevan.agent.db.models;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.math.BigDecimal;

import kz.bravevan.agent.db.dao.OrderProductsDAO;

@DatabaseTable(daoClass = OrderProductsDAO.class, tableName = "order_products")
public class OrderProductModel extends DocumentProductModel<OrderModel> implements Serializable {
    public static final String FIELD_ORDER = "order";
    public static final String FIELD_ITEM_PRICE = "item_price";
    public static final String FIELD_PRICE = "price";
    public static final String FIELD_NEW_PRICE = "new_price";

    @DatabaseField(canBeNull = false, columnName = FIELD_ITEM_PRICE, dataType = DataType.DOUBLE)
    private double itemPrice;

    /**
     * DOUBLE_OBJ lets the column hold null, which means no override and makes getCurrentPrice fall
     * back to itemPrice.
     */
    @DatabaseField(canBeNull = true, columnName = FIELD_NEW_PRICE, dataType = DataType.DOUBLE_OBJ)
    private Double newItemPrice;

    @DatabaseField(canBeNull = false, columnName = FIELD_ORDER, foreign = true, foreignAutoRefresh = true)
    private OrderModel order;

    /**
     * Stored snapshot under column "price"; it changes only through updatePrice or setTotalPrice.
     */
    @DatabaseField(canBeNull = false, columnName = FIELD_PRICE, dataType = DataType.DOUBLE)
    private double totalPrice;

    /**
     * Line total = count × current price × unit coefficient; for example count 2, price 150.0 and
     * coefficient 12 give 3600. BigDecimal.valueOf uses each double's decimal string form, so 0.1
     * enters as exactly 0.1.
     */
    public BigDecimal getSum() {
        return BigDecimal.valueOf(getCount()).multiply(BigDecimal.valueOf(getCurrentPrice()).multiply(BigDecimal.valueOf(getProduct().getUnit(getUnit()).getCoefficient())));
    }

    public BigDecimal getCoefficient() {
        return BigDecimal.valueOf(getProduct().getUnit(getUnit()).getCoefficient());
    }

    /**
     * Sets itemPrice first because getSum reads it; an override in newItemPrice still wins, so the
     * stored total reflects the override if one exists.
     */
    public void updatePrice(PriceTypeModel priceType) {
        setItemPrice(getProduct().getPriceByType(priceType));
        this.totalPrice = getSum().doubleValue();
    }

    /**
     * Returns the override when present, otherwise the item price boxed as a Double.
     */
    public Double getCurrentPrice() {
        return newItemPrice == null ? getItemPrice() : getNewItemPrice();
    }

    /**
     * The Double is unboxed for a numeric comparison, so this is true only when an override exists
     * and differs from the item price; an override equal to it gives false.
     */
    public boolean isPriceChanged() {
        return getItemPrice() != getCurrentPrice();
    }

    /**
     * Returns the stored snapshot, not a fresh getSum, so it differs from getSum if count, unit or
     * override change after the last updatePrice.
     */
    public BigDecimal getTotalPrice() {
        return BigDecimal.valueOf(totalPrice);
    }

    public void setTotalPrice(double totalPrice) {
        this.totalPrice = totalPrice;
    }

    public double getItemPrice() {
        return itemPrice;
    }

    public void setItemPrice(double itemPrice) {
        this.itemPrice = itemPrice;
    }

    public Double getNewItemPrice() {
        return newItemPrice;
    }

    public void setNewItemPrice(Double newItemPrice) {
        this.newItemPrice = newItemPrice;
    }

    public OrderModel getOrder() {
        return order;
    }

    public void setOrder(OrderModel order) {
        this.order = order;
    }

    /**
     * Reprices the line with the given order's price type before linking it; the product must
     * already be set because getSum reads it.
     */
    @Override
    public OrderProductModel setDocument(OrderModel orderModel) {
        this.updatePrice(orderModel.getPriceType());
        this.order = orderModel;
        return this;
    }
}
