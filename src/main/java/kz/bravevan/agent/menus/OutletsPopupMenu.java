/*
 * Popup for one outlet with two actions, starting a visit for it or an order for it. Each action
 * opens its screen from the stored context and attaches the outlet through mOutlet. Other ids
 * return false. It extends PopupMenu directly rather than AbstractPopupMenu.
 */
package kz.bravevan.agent.menus;

import android.content.Context;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import kz.bravevan.agent.R;
import kz.bravevan.agent.activity.documents.order.OrderActivity_;
import kz.bravevan.agent.activity.visits.VisitActivity_;
import kz.bravevan.agent.db.models.OutletModel;

public class OutletsPopupMenu extends PopupMenu implements PopupMenu.OnMenuItemClickListener {
    /**
     * The outlet the menu was opened for, passed unchanged to whichever screen is chosen.
     */
    private OutletModel mOutlet;
    private Context mContext;

    public OutletsPopupMenu(final Context context, final View anchor, final OutletModel outlet) {
        super(context, anchor);

        this.mOutlet = outlet;
        this.mContext = context;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.outlet_menu_create_visit:
                VisitActivity_.intent(mContext).mOutlet(mOutlet).start();
                return true;
            case R.id.outlet_menu_create_order:
                OrderActivity_.intent(mContext).mOutlet(mOutlet).start();
                return true;
            default:
                return false;
        }
    }
}
