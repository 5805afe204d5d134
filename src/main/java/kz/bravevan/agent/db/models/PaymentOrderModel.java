/*
 * Join row linking one payment to one order, so a payment can cover several orders and an order
 * several payments. Both references are required, and ORMLite loads the full payment and order
 * when a link is read.
 */
package kz.bravevan.agent.db.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import kz.bravevan.agent.db.dao.PaymentOrderDAO;

@DatabaseTable(daoClass = PaymentOrderDAO.class, tableName = "payment_orders")
public class PaymentOrderModel implements Serializable {

    public static final String FIELD_PAYMENT = "payment";
    public static final String FIELD_ORDER = "order";

    /**
     * Generated on insert and has no setter; it is 0 until the row is saved.
     */
    @DatabaseField(columnName = "id", generatedId = true, canBeNull = false)
    private long id;

    @DatabaseField(columnName = FIELD_PAYMENT, foreign = true, foreignAutoRefresh = true, canBeNull = false)
    private PaymentModel payment;

    @DatabaseField(columnName = FIELD_ORDER, foreign = true, foreignAutoRefresh = true, canBeNull = false)
    private OrderModel order;

    /**
     * Builds a link ready to insert; both arguments must be non-null to meet the not-null columns.
     */
    public PaymentOrderModel(PaymentModel payment, OrderModel order) {
        this.payment = payment;
        this.order = order;
    }

    /**
     * No-arg constructor used by ORMLite when it reads rows.
     */
    public PaymentOrderModel() {
    }

    public long getId() {
        return id;
    }

    public PaymentModel getPayment() {
        return payment;
    }

    public void setPayment(PaymentModel payment) {
        this.payment = payment;
    }

    public OrderModel getOrder() {
        return order;
    }

    public void setOrder(OrderModel order) {
        this.order = order;
    }
}
