/*
 * Lets a payment popup ask its host to open or remove an order.
 */
package kz.bravevan.agent.callbacks;

import kz.bravevan.agent.db.models.OrderModel;

public interface PaymentOrderPopupCallback extends PopupCallback {
    void openOrder(OrderModel orderModel);

    void removeOrder(OrderModel orderModel);
}
