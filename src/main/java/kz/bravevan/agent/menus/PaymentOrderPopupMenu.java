/*
 * Popup for an order listed within a payment, offering remove and open. Both actions go to the
 * PaymentOrderPopupCallback held in the base class's typed callback field, together with the
 * stored order. Items come from popup_menu_payment_order.
 */
package kz.bravevan.agent.menus;

import android.content.Context;
import android.view.MenuItem;
import android.view.View;

import kz.bravevan.agent.R;
import kz.bravevan.agent.callbacks.PaymentOrderPopupCallback;
import kz.bravevan.agent.db.models.OrderModel;

public class PaymentOrderPopupMenu extends AbstractPopupMenu<PaymentOrderPopupCallback> {
    private OrderModel order;

    public PaymentOrderPopupMenu(
        Context context,
        View anchor,
        PaymentOrderPopupCallback callback,
        OrderModel order
    ) {
        // Only this base constructor sets callback. Without it callback would stay null, and both
        // click cases below would throw NullPointerException.
        super(context, anchor, callback);
        this.order = order;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.order_menu_remove:
                callback.removeOrder(order);
                return true;

            case R.id.order_menu_open:
                callback.openOrder(order);
                return true;

            default:
                return false;
        }
    }

    @Override
    public int menuRes() {
        return R.menu.popup_menu_payment_order;
    }
}
