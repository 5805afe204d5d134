/*
 * Lets the user pick one of a client's contracts from a list. AbstractListDialog handles the list
 * and the selection; this class supplies the rows from mContractDAO, the result key, the icon and
 * the title.
 */
package kz.bravevan.agent.dialogs;

import android.widget.AdapterView;

import java.util.List;

import kz.bravevan.agent.R;
import kz.bravevan.agent.db.dao.ContractDAO;
import kz.bravevan.agent.db.models.ClientModel;
import kz.bravevan.agent.db.models.ContractModel;

public class ChooseClientContractDialog extends AbstractListDialog<ContractModel> implements AdapterView.OnItemClickListener {

    ContractDAO mContractDAO;

    /**
     * Needs mContractDAO and mClient set before the base class loads the rows.
     */
    @Override
    public List<ContractModel> getData() {
        return mContractDAO.getContractsByClient(mClient);
    }


    ClientModel mClient;

    @Override
    public String dialogResult() {
        return CHOOSE_CONTRACT_DIALOG_RESULT;
    }

    public static final String CHOOSE_CONTRACT_DIALOG_RESULT = "CHOOSE_CONTRACT_DIALOG_RESULT";

    public int getIconResource() {
        return R.drawable.ico_list_min_white;
    }

    public int getTitleResource() {
        return R.string.order_choose_contract;
    }

}
