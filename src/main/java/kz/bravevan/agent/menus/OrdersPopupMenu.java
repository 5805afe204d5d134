/*
 * Popup for one order row that offers copy and delete. The menu keeps the order it was opened for
 * and passes it to the OrdersPopupChanger supplied by the caller, which does the copying or
 * deleting. The menu changes nothing itself. Items come from popup_menu_orders.
 */
package kz.bravevan.agent.menus;

import android.content.Context;
import android.view.MenuItem;
import android.view.View;

import kz.bravevan.agent.R;
import kz.bravevan.agent.db.models.OrderModel;

public class OrdersPopupMenu extends AbstractPopupMenu {
    private Context mContext;
    private OrderModel mOrder;
    private OrdersPopupChanger mChanger;

    public OrdersPopupMenu(Context context, View anchor, OrderModel order, OrdersPopupChanger orderChanger) {
        super(context, anchor);

        this.mContext = context;
        this.mOrder = order;
        this.mChanger = orderChanger;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.orders_menu_copy:
                mChanger.copy(mOrder);
                return true;

            case R.id.orders_menu_delete:
                mChanger.delete(mOrder);
                return true;

            default:
                return false;
        }
    }

    @Override
    public int menuRes() {
        return R.menu.popup_menu_orders;
    }

    /**
     * Both methods receive the order object the menu was constructed with.
     */
    public interface OrdersPopupChanger {
        void delete(OrderModel orderModel);

        void copy(OrderModel orderModel);
    }
}
