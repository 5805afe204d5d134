/*
 * Holds one payment row for an order: a code, the order's sum, the sum from sellings and the order
 * date. It is serializable so it can be passed between components. It is built either from an
 * OrderModel or from all four values, and its equality rests on the code alone.
 */
package kz.bravevan.agent.activity.documents.payment;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import kz.bravevan.agent.db.models.OrderModel;

/**
 * Helper модель для хранения и передачи полей элемента оплаты по заказу
 */

public class OrderPaymentItemKeeper implements Serializable {
    private String code;
    private BigDecimal ordersSum; // сумма по заказу
    private BigDecimal sellingSum; // сумма по реализациям
    private Date orderDate; // дата заказа

    public OrderPaymentItemKeeper() {
    }

    /**
     * Copies the order's mobile code, sum and save date; sellingSum stays null until setSellingSum
     * is called.
     */
    public OrderPaymentItemKeeper(OrderModel order) {
        this.code = order.getMobileCode();
        this.ordersSum = BigDecimal.valueOf(order.getSum());
        this.orderDate = order.getSaveDate();
    }

    /**
     * The date comes before the two sums here, unlike the field order, so callers must pass
     * arguments in this order.
     */
    public OrderPaymentItemKeeper(String code, Date date, BigDecimal ordersSum, BigDecimal sellingSum) {
        this.code = code;
        this.ordersSum = ordersSum;
        this.sellingSum = sellingSum;
        this.orderDate = date;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public BigDecimal getOrdersSum() {
        return ordersSum;
    }

    public void setOrdersSum(BigDecimal ordersSum) {
        this.ordersSum = ordersSum;
    }

    public BigDecimal getSellingSum() {
        return sellingSum;
    }

    public void setSellingSum(BigDecimal sellingSum) {
        this.sellingSum = sellingSum;
    }

    public Date getOrderDate() {
        return orderDate;
    }

    public void setOrderDate(Date orderDate) {
        this.orderDate = orderDate;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof OrderPaymentItemKeeper)) {
            return false;
        }
        OrderPaymentItemKeeper keeper = (OrderPaymentItemKeeper) o;
        // Only the code is compared, so two keepers with the same code but different sums or dates
        // count as equal.
        return code.equals(keeper.getCode());
    }

    @Override
    public int hashCode() {
        // Hashes the code alone to match equals; a null code gives 0.
        return code != null ? code.hashCode() : 0;
    }
}
