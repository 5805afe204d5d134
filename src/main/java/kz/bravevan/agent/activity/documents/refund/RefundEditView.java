/*
 * Refund version of the document header view. It keeps its constructor arguments and gives the
 * refund's not-editable message; checkClientEdit returns false.
 */
package kz.bravevan.agent.activity.documents.refund;

import android.content.Context;

import kz.bravevan.agent.R;
import kz.bravevan.agent.activity.documents.DocumentEditView;
import kz.bravevan.agent.db.models.RefundModel;

public class RefundEditView extends DocumentEditView {

    private RefundModel mRefund;
    private RefundActivity mRefundActivity;
    private boolean mCanEdit;

    public RefundEditView(Context context, RefundModel refund, RefundActivity refundActivity, boolean canEdit) {
        super(context, refund, refundActivity, canEdit);
        this.mRefund = refund;
        this.mRefundActivity = refundActivity;
        this.mCanEdit = canEdit;
    }

    @Override
    protected int getCantEditRes() {
        return R.string.valid_refund_edit;
    }

    /**
     * Returns false for every refund, whatever mCanEdit holds.
     */
    @Override
    protected boolean checkClientEdit() {
        return false;
    }
}
