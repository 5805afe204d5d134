/*
 * List dialog for picking a price type, whose entries are whatever PriceTypeDAO.getPriceTypes
 * returns. It plugs its result key, icon and title into AbstractListDialog the same way the
 * document dialog does.
 */
package kz.bravevan.agent.dialogs;

import android.widget.AdapterView;

import java.util.List;

import kz.bravevan.agent.R;
import kz.bravevan.agent.db.dao.PriceTypeDAO;
import kz.bravevan.agent.db.models.PriceTypeModel;

public class ChoosePriceTypeDialog extends AbstractListDialog<PriceTypeModel> implements AdapterView.OnItemClickListener {

    public static final String CHOOSE_PRICE_TYPE_RESULT = "CHOOSE_PRICE_TYPE_RESULT";

    /**
     * Filled by the subclass during creation; it stays unset if creating the DAO failed there.
     */
    PriceTypeDAO mPriceTypeDAO;

    @Override
    public List<PriceTypeModel> getData() {
        // Queries the DAO each time it is called, so the list reflects the stored price types at
        // that moment.
        return mPriceTypeDAO.getPriceTypes();
    }

    @Override
    public String dialogResult() {
        return CHOOSE_PRICE_TYPE_RESULT;
    }

    @Override
    public int getIconResource() {
        return R.drawable.ico_calc_min_white;
    }

    @Override
    public int getTitleResource() {
        return R.string.order_choose_price_type;
    }
}
