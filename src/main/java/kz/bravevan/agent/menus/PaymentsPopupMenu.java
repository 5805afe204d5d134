/*
 * Popup for one payment row. Its single item, delete, passes the payment to the
 * PaymentsPopupChanger supplied by the caller, which does the deletion. Items come from
 * popup_menu_payments.
 */
package kz.bravevan.agent.menus;

import android.content.Context;
import android.view.MenuItem;
import android.view.View;

import kz.bravevan.agent.R;
import kz.bravevan.agent.db.models.PaymentModel;

public class PaymentsPopupMenu extends AbstractPopupMenu {
    private Context mContext;
    private PaymentModel mPayment;
    private PaymentsPopupChanger mChanger;

    public PaymentsPopupMenu(Context context, View anchor, PaymentModel payment, PaymentsPopupChanger paymentChanger) {
        super(context, anchor);

        this.mContext = context;
        this.mPayment = payment;
        this.mChanger = paymentChanger;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.payments_menu_delete:
                mChanger.delete(mPayment);
                return true;

            default:
                return false;
        }
    }

    @Override
    public int menuRes() {
        return R.menu.popup_menu_payments;
    }

    /**
     * delete is called with the payment the menu was constructed for.
     */
    public interface PaymentsPopupChanger {
        void delete(PaymentModel paymentModel);
    }
}
