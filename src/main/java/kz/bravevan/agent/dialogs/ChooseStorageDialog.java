/*
 * Storage picker list: getData loads StorageModel rows through mStorageDAO.list(), and the other
 * overrides supply the result key, icon and title used by the list dialog base class.
 */
package kz.bravevan.agent.dialogs;

import android.widget.AdapterView;

import java.util.List;

import kz.bravevan.agent.R;
import kz.bravevan.agent.db.dao.StorageDAO;
import kz.bravevan.agent.db.models.StorageModel;

public class ChooseStorageDialog extends AbstractListDialog<StorageModel> implements AdapterView.OnItemClickListener {

    public final static String CHOOSE_STORAGE_DIALOG_RESULT = "CHOOSE_STORAGE_DIALOG_RESULT";

    /**
     * Not assigned here; getData needs it set first.
     */
    StorageDAO mStorageDAO;

    @Override
    public List<StorageModel> getData() {
        return mStorageDAO.list();
    }

    @Override
    public String dialogResult() {
        return CHOOSE_STORAGE_DIALOG_RESULT;
    }

    @Override
    public int getIconResource() {
        return R.drawable.ico_factory_min_white;
    }

    @Override
    public int getTitleResource() {
        return R.string.order_choose_storage;
    }
}
