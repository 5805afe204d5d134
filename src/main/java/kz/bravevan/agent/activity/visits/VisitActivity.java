/*
 * Edits one visit record. afterViews fills the screen from an incoming visit or a freshly built
 * one. Client and outlet pickers are started for a result and feed their choice back through the
 * result handlers, and comment typing is copied into the visit as it happens. saveVisit validates
 * the visit, stamps location and end date, persists it through documentsService and closes.
 * mCanEdit, set once from the unload flag, gates the pickers and the back-press prompt, and
 * mChanged records edits. Views, services, DAOs and any incoming mClient, mOutlet or mVisit must
 * be assigned before afterViews runs.
 */
package kz.bravevan.agent.activity.visits;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.sql.SQLException;
import java.util.Date;
import java.util.UUID;

import kz.bravevan.agent.R;
import kz.bravevan.agent.activity.BaseActivity;
import kz.bravevan.agent.activity.client.ClientsActivity;
import kz.bravevan.agent.activity.client.ClientsActivity_;
import kz.bravevan.agent.db.dao.StatusDAO;
import kz.bravevan.agent.db.dao.VisitsDAO;
import kz.bravevan.agent.db.models.ClientModel;
import kz.bravevan.agent.db.models.OutletModel;
import kz.bravevan.agent.db.models.VisitModel;
import kz.bravevan.agent.dialogs.ChooseClientOutletDialog_;
import kz.bravevan.agent.dialogs.YesNoDialog_;
import kz.bravevan.agent.location.listeners.DocumentLocationListener;
import kz.bravevan.agent.service.DocumentsService;
import kz.bravevan.agent.service.settings.GPSSettingsService;
import kz.bravevan.agent.utils.CrashesUtils;

/**
 * Редактирование визита
 */
public class VisitActivity extends BaseActivity implements TextWatcher {

    /**
     * Request codes for the two pickers; the result dispatcher in VisitActivity_ matches the
     * literal values 102 and 103.
     */
    private static final int CLIENT_PICKER = 102;
    private static final int OUTLET_PICKER = 103;

    /**
     * Редактирование возможно, если визит еще не выгружен
     */
    private boolean mCanEdit;
    /**
     * Были ли внесены изменения в визит
     */
    private boolean mChanged;

    DocumentsService documentsService;

    DocumentLocationListener documentLocationListener;

    GPSSettingsService gpsSettingsService;

    TextView mTitleView;

    TextView mClientView;

    ImageView mClientCheckView;

    TextView mClientOutletView;

    ImageView mClientOutletCheckView;

    EditText mCommentEdit;

    /**
     * Текущий визит
     */
    VisitModel mVisit;

    /**
     * Если визит редактируется с окна клиентов
     */
    ClientModel mClient;

    /**
     * Если визит редактируется с окна клиентских точек
     */
    OutletModel mOutlet;

    VisitsDAO mVisitsDAO;

    StatusDAO mStatusDAO;

    /**
     * Copies the listener's latest fix into the visit and returns it. With no fix it returns null
     * and leaves the visit's coordinates as they were. saveVisit hands the returned location on to
     * createOrUpdate.
     */
    public Location setLocations() {
        Location location = documentLocationListener.getLatestLocation();
        if (location != null) {
            mVisit.setLatitude(location.getLatitude());
            mVisit.setLongitude(location.getLongitude());
        }
        return location;
    }

    public void afterViews() {
        // No visit was passed in, so one is built from mClient and mOutlet; an existing visit
        // keeps the title from the layout.
        if (mVisit == null) {
            mVisit = newVisit();
            mTitleView.setText(R.string.visit_title_new);
        }
        // setClient and setOutlet also fill the labels and show the check marks.
        if (mVisit.getClient() != null) {
            setClient(mVisit.getClient());
        }
        if (mVisit.getOutlet() != null) {
            setOutlet(mVisit.getOutlet());
        }

        if (mVisit.getComment() != null) {
            mCommentEdit.setText(mVisit.getComment());
        }

        // An unloaded visit is read-only: the comment cannot take focus, no watcher is attached so
        // typing never sets mChanged, and both pickers only show valid_visit_edit.
        mCanEdit = !mVisit.isUnload();

        if (mCanEdit) {
            mCommentEdit.setFocusable(true);
            // The watcher is attached after the stored comment is put into the field, so filling
            // the screen does not count as a change.
            mCommentEdit.addTextChangedListener(this);
            mCommentEdit.requestFocus();
        } else {
            mCommentEdit.setFocusable(false);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The whole field text is copied on every keystroke, so the visit always holds the current
        // comment.
        mVisit.setComment(mCommentEdit.getText().toString());
        changed();
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    public void clientPicker(View view) {
        if (!mCanEdit) {
            showInfo(R.string.valid_visit_edit);
        } else {
            // The chosen client comes back through onActivityResult with CLIENT_PICKER and lands
            // in resultClientPicker.
            ClientsActivity_.intent(this).mStartType(ClientsActivity.START_FROM_VISIT).startForResult(CLIENT_PICKER);
        }
    }

    public void resultClientPicker(int resultCode, Intent data) {
        // A cancelled result, or one with no data, leaves both the visit and mChanged untouched.
        if (resultCode == Activity.RESULT_OK && data != null) {
            logEvent("visit_client_picker");
            // Picking a client also replaces the outlet with that client's default outlet.
            setClientAndOutlet(getDataFromExtras(data, "CLIENT", ClientModel.class));

            changed();
        }
    }

    public void clientOutletPicker(View view) {
        if (!mCanEdit) {
            showInfo(R.string.valid_visit_edit);
        } else {
            // Outlets are chosen per client, so a client must be set before the outlet dialog can
            // open.
            if (mVisit.getClient() == null) {
                showInfo(R.string.valid_client_have);
            } else {
                ChooseClientOutletDialog_.intent(this).mClient(mVisit.getClient()).startForResult(OUTLET_PICKER);
            }
        }
    }

    public void resultClientOutletPicker(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            logEvent("visit_outlet_picker");
            setOutlet(getDataFromExtras(data, "CHOOSE_OUTLET_DIALOG_RESULT", OutletModel.class));

            changed();
        }
    }

    /**
     * If validation fails, a message is shown and the screen stays open. The end date is set only
     * when absent, so saving again keeps the first end time. An SQLException is logged and the
     * activity is not finished.
     */
    public void saveVisit() {
        if (checkVisitData()) {
            try {
                Location location = setLocations();
                if (mVisit.getEndDate() == null)
                    mVisit.setEndDate(new Date());
                mVisit.setComment(mCommentEdit.getText().toString());
                logEvent("visit_save");
                documentsService.createOrUpdate(mVisit, location);
                finish();
            } catch (SQLException e) {
                CrashesUtils.logException(e);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The save prompt appears only for an editable visit with changes; its answer returns with
        // request code 110 to resultSaveOrderQuestion.
        if (mCanEdit && mChanged) {
            YesNoDialog_.intent(this)
                    .mTitle(R.string.visit_save_question).startForResult(110);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void finishActivity(View view) {
        onBackPressed();
    }

    public void resultSaveOrderQuestion(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            // A missing answer counts as "no". "Yes" runs saveVisit, which can still stop on
            // validation and keep the screen open. "No" closes without saving.
            if (getBooleanFromExtras(data, "YES_NO_DIALOG_RESULT", false)) {
                saveVisit();
            } else {
                finish();
            }
        }
    }

    public void setClientAndOutlet(ClientModel clientModel) {
        setClient(clientModel);
        // setOutlet ignores null, so the old outlet is cleared here explicitly; otherwise the
        // previous client's outlet would stay on the visit.
        if (clientModel.getDefaultOutlet() == null) {
            mOutlet = null;
            mVisit.setOutlet(null);
            mClientOutletView.setText(null);
            mClientOutletCheckView.setVisibility(View.GONE);
        }
        setOutlet(clientModel.getDefaultOutlet());
    }

    public void setClient(ClientModel clientModel) {
        if (clientModel != null) {
            mClient = clientModel;
            mVisit.setClient(clientModel);
            mClientView.setText(clientModel.getName());
            mClientCheckView.setVisibility(View.VISIBLE);
        }
    }

    public void setOutlet(OutletModel outletModel) {
        if (outletModel != null) {
            mOutlet = outletModel;
            mVisit.setOutlet(outletModel);
            mClientOutletView.setText(outletModel.getName());
            mClientOutletCheckView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Checks run in order: client, then outlet, then GPS, and the first failure shows its message
     * and returns false. The GPS check applies only when settings require it, and it needs both a
     * known fix and GPS switched on.
     */
    private boolean checkVisitData() {
        if (mVisit.getClient() == null) {
            showInfo(R.string.valid_client_have);
            return false;
        }

        if (mVisit.getOutlet() == null) {
            showInfo(R.string.valid_client_outlet_have);
            return false;
        }

        if (gpsSettingsService.isGPSRequired()) {
            if (documentLocationListener.getLatestLocation() == null || !isGPSEnabled()) {
                showInfo(R.string.check_gps);
                return false;
            }
        }
        return true;
    }

    /**
     * Новый визит, если пришел клиент/токка, из уровнем выше то вставляем
     */
    private VisitModel newVisit() {
        VisitModel newVisit = new VisitModel();
        newVisit.setMobileCode(UUID.randomUUID().toString());

        // Precedence: with both present, both are used as given. With only an outlet, the client
        // is taken from that outlet. With only a client, its default outlet is used, and if that
        // is null, saving stays blocked until an outlet is picked. With neither, the visit starts
        // empty.
        if (mOutlet != null && mClient != null) {
            newVisit.setClient(mClient);
            newVisit.setOutlet(mOutlet);
        } else {
            if (mOutlet != null) {
                newVisit.setClient(mOutlet.getClient());
                newVisit.setOutlet(mOutlet);
            } else if (mClient != null) {
                newVisit.setClient(mClient);
                newVisit.setOutlet(mClient.getDefaultOutlet());
            }
        }
        newVisit.setStartDate(new Date());
        // mStatusDAO must already be set here, since a new visit gets its status from getNew().
        newVisit.setStatus(mStatusDAO.getNew());
        return newVisit;
    }

    private void changed() {
        mChanged = true;
    }
}
