/*
 * A header view that holds an icon, a text and a check-mark view for each of the client, contract,
 * outlet, delivery date and storage fields. DocumentActivity writes these views directly through
 * setDocumentEditViews. Each picker method refuses when editing is off, checks any field it
 * depends on, and otherwise starts a chooser with a DocumentActivity request code, so the result
 * returns to that activity. The edit flag is captured at construction and is not updated
 * afterwards.
 */
package kz.bravevan.agent.activity.documents;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import kz.bravevan.agent.R;
import kz.bravevan.agent.activity.client.ClientsActivity_;
import kz.bravevan.agent.db.models.DocumentModel;
import kz.bravevan.agent.dialogs.ChooseClientContractDialog_;
import kz.bravevan.agent.dialogs.ChooseClientOutletDialog_;
import kz.bravevan.agent.dialogs.ChooseStorageDialog_;
import kz.bravevan.agent.dialogs.DataPickerDialog_;

public abstract class DocumentEditView extends LinearLayout {
    /**
     * Picker icons, which DocumentActivity enables or disables for each field.
     */
    protected ImageView mClientPickerView;
    protected ImageView mContractPickerView;
    protected ImageView mOutletPickerView;
    protected ImageView mDeliveryDatePickerView;
    protected ImageView mStoragePickerView;

    /**
     * Value texts, which DocumentActivity fills and colors red when a value is missing.
     */
    protected TextView mClientView;
    protected TextView mContractView;
    protected TextView mOutletView;
    protected TextView mDeliveryDateView;
    protected TextView mStorageView;

    /**
     * Check marks, shown only when the field has a value.
     */
    protected ImageView mClientCheckerView;
    protected ImageView mContractCheckerView;
    protected ImageView mOutletCheckerView;
    protected ImageView mDeliveryDateCheckerView;
    protected ImageView mStorageCheckerView;

    /**
     * Read at click time, so client and date changes made through the activity's setters are seen
     * here when it is the activity's own document.
     */
    private DocumentModel mDocument;
    private DocumentActivity mDocumentActivity;
    private boolean mCanEdit;

    public DocumentEditView(Context context, DocumentModel document, DocumentActivity documentActivity,
                            boolean canEdit) {
        super(context);
        mDocument = document;
        mDocumentActivity = documentActivity;
        mCanEdit = canEdit;
    }

    public void clientPicker() {
        if (!mCanEdit) mDocumentActivity.showInfo(getCantEditRes());
        else if (checkClientEdit()) mDocumentActivity.showInfo(R.string.valid_route_order);
        else
            ClientsActivity_.intent(mDocumentActivity).mStartType(103).startForResult(DocumentActivity.CLIENT_PICKER);
    }

    public void outletPicker() {
        if (!mCanEdit) mDocumentActivity.showInfo(getCantEditRes());
        else if (mDocument.getClient() == null) mDocumentActivity.showInfo(R.string.valid_client_have);
        else
            ChooseClientOutletDialog_.intent(mDocumentActivity).mClient(mDocument.getClient()).startForResult(DocumentActivity.OUTLET_PICKER);
    }

    public void contractPicker() {
        if (!mCanEdit) mDocumentActivity.showInfo(getCantEditRes());
        else if (mDocument.getClient() == null) mDocumentActivity.showInfo(R.string.valid_client_have);
        else
            ChooseClientContractDialog_.intent(mDocumentActivity).mClient(mDocument.getClient()).startForResult(DocumentActivity.CONTRACT_PICKER);
    }

    public void deliveryDatePicker() {
        if (!mCanEdit) mDocumentActivity.showInfo(getCantEditRes());
        else
            DataPickerDialog_.intent(mDocumentActivity).titleRes(R.string.date_of_delivery).focusDate(mDocument.getDeliveryDate()).startForResult(DocumentActivity.PUBLISH_DATE_PICKER);
    }

    public void storagePicker() {
        if (!mCanEdit) mDocumentActivity.showInfo(getCantEditRes());
        else ChooseStorageDialog_.intent(mDocumentActivity).startForResult(DocumentActivity.STORAGE_PICKER);
    }

    protected abstract boolean checkClientEdit();

    protected abstract int getCantEditRes();
}
