/*
 * Offers every stored delivery time in a list dialog: getData returns the whole table from
 * DeliveryTimeDAO, and the base class uses the result key, clock icon and title given here.
 */
package kz.bravevan.agent.dialogs;

import android.widget.AdapterView;

import java.util.List;

import kz.bravevan.agent.R;
import kz.bravevan.agent.db.dao.DeliveryTimeDAO;
import kz.bravevan.agent.db.models.DeliveryTimeModel;

public class ChooseDeliveryTimeDialog extends AbstractListDialog<DeliveryTimeModel> implements AdapterView.OnItemClickListener {

    public final static String CHOOSE_DELIVERY_TIME_DIALOG_RESULT = "CHOOSE_DELIVERY_TIME_DIALOG_RESULT";

    /**
     * Filled in by ChooseDeliveryTimeDialog_ during its init_; stays unassigned if DAO creation
     * fails.
     */
    DeliveryTimeDAO mDeliveryTimeDAO;

    @Override
    public List<DeliveryTimeModel> getData() {
        // No filtering, so the list shows every row the DAO holds.
        return mDeliveryTimeDAO.list();
    }

    @Override
    public String dialogResult() {
        return CHOOSE_DELIVERY_TIME_DIALOG_RESULT;
    }

    @Override
    public int getIconResource() {
        return R.drawable.ico_time_min_white;
    }

    @Override
    public int getTitleResource() {
        return R.string.order_choose_delivery_time;
    }

}
