/*
 * Shows the outlets that belong to one client in a list dialog: getData asks OutletDAO for outlets
 * of mClient, and the result key, icon and title come from the methods here.
 */
package kz.bravevan.agent.dialogs;

import android.widget.AdapterView;

import java.util.List;

import kz.bravevan.agent.R;
import kz.bravevan.agent.db.dao.OutletDAO;
import kz.bravevan.agent.db.models.ClientModel;
import kz.bravevan.agent.db.models.OutletModel;

public class ChooseClientOutletDialog extends AbstractListDialog<OutletModel> implements AdapterView.OnItemClickListener {

    public final static String CHOOSE_OUTLET_DIALOG_RESULT = "CHOOSE_OUTLET_DIALOG_RESULT";

    /**
     * Set from the "mClient" intent extra by ChooseClientOutletDialog_; it may be null when no
     * client was passed.
     */
    ClientModel mClient;

    OutletDAO mOutletDAO;

    @Override
    public List<OutletModel> getData() {
        // Needs mOutletDAO and mClient filled in before the base class asks for data.
        return mOutletDAO.getOutletsByClient(mClient);
    }

    @Override
    public String dialogResult() {
        return CHOOSE_OUTLET_DIALOG_RESULT;
    }

    @Override
    public int getIconResource() {
        return R.drawable.ico_pin_min_white;
    }

    @Override
    public int getTitleResource() {
        return R.string.order_choose_outlet;
    }

}
