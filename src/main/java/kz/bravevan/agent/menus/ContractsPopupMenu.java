/*
 * Popup for a single contract with one action, creating an order for it. Choosing
 * contract_menu_create_order opens the order screen with the contract attached through mContract,
 * and any other id returns false. It extends PopupMenu directly, so nothing from AbstractPopupMenu
 * applies here.
 */
package kz.bravevan.agent.menus;

import android.content.Context;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import kz.bravevan.agent.R;
import kz.bravevan.agent.activity.documents.order.OrderActivity_;
import kz.bravevan.agent.db.models.ContractModel;

public class ContractsPopupMenu extends PopupMenu implements PopupMenu.OnMenuItemClickListener {
    private ContractModel mContract;
    private Context mContext;

    public ContractsPopupMenu(final Context context, final View anchor, final ContractModel contract) {
        super(context, anchor);

        this.mContract = contract;
        this.mContext = context;

    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.contract_menu_create_order:
                OrderActivity_.intent(mContext).mContract(mContract).start();
                return true;

            default:
                return false;
        }
    }
}
