/*
 * Popup for a product line in a document, offering change and remove. Both actions pass the
 * wrapped product to the OrderProductPopupCallback kept in the base class, which the
 * three-argument constructor sets. The product itself is not touched here. Items come from
 * popup_menu_order_product.
 */
package kz.bravevan.agent.menus;

import android.content.Context;
import android.view.MenuItem;
import android.view.View;

import kz.bravevan.agent.R;
import kz.bravevan.agent.activity.documents.DocumentProductWrapper;
import kz.bravevan.agent.callbacks.OrderProductPopupCallback;

public class ProductPopupMenu extends AbstractPopupMenu<OrderProductPopupCallback> {
    private DocumentProductWrapper mProduct;

    public ProductPopupMenu(
        Context context,
        View anchor,
        OrderProductPopupCallback callback,
        DocumentProductWrapper product
    ) {
        // This is the base constructor that sets callback, which both click cases below rely on.
        super(context, anchor, callback);

        this.mProduct = product;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.product_menu_change:
                callback.changeProduct(mProduct);
                return true;

            case R.id.product_menu_remove:
                callback.removeProduct(mProduct);
                return true;
        }

        // Reached for any id not matched above, telling the platform the click was not handled.
        return false;
    }

    @Override
    public int menuRes() {
        return R.menu.popup_menu_order_product;
    }
}
