/*
 * Lets the user pick one of a client's agreements from a list. AbstractListDialog owns the list
 * and the selection; this class supplies the rows, the result key, the icon and the title.
 */
package kz.bravevan.agent.dialogs;

import android.widget.AdapterView;

import java.util.List;

import kz.bravevan.agent.R;
import kz.bravevan.agent.db.dao.AgreementDAO;
import kz.bravevan.agent.db.models.AgreementModel;
import kz.bravevan.agent.db.models.ClientModel;

public class ChooseClientAgreementDialog extends AbstractListDialog<AgreementModel> implements AdapterView.OnItemClickListener {

    AgreementDAO mAgreementDAO;

    /**
     * Queries agreements for mClient through mAgreementDAO; both fields must be set before the
     * base class asks for data.
     */
    @Override
    public List<AgreementModel> getData() {
        return mAgreementDAO.getContractsByClient(mClient);
    }


    ClientModel mClient;

    @Override
    public String dialogResult() {
        return CHOOSE_AGREEMENT_DIALOG_RESULT;
    }

    public static final String CHOOSE_AGREEMENT_DIALOG_RESULT = "CHOOSE_AGREEMENT_DIALOG_RESULT";

    public int getIconResource() {
        return R.drawable.ico_list_min_white;
    }

    public int getTitleResource() {
        return R.string.order_choose_agreement;
    }

}
