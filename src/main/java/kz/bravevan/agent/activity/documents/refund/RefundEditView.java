package kz.bravevan.agent.activity.documents.refund;

import android.content.Context;

import kz.bravevan.agent.R;
import kz.bravevan.agent.activity.documents.DocumentEditView;
import kz.bravevan.agent.db.models.RefundModel;

public class RefundEditView extends DocumentEditView {

    private RefundModel mRefund;
    private RefundActivity mRefundActivity;
    private boolean mCanEdit;

    public RefundEditView(Context context, RefundModel order, RefundActivity orderActivity, boolean canEdit) {
        super(context, order, orderActivity, canEdit);
        this.mRefund = order;
        this.mRefundActivity = orderActivity;
        this.mCanEdit = canEdit;
    }

    @Override
    protected int getCantEditRes() {
        return R.string.valid_refund_edit;
    }

    /**
     * Returns false for every refund, so whatever the base view gates on this check never applies
     * here.
     */
    @Override
    protected boolean checkClientEdit() {
        return false;
    }
}
