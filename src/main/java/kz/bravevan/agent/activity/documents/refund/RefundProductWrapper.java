/*
 * Adapts a RefundProductModel line to the shared document-product wrapper, typed for refund
 * documents, so refund lists can reuse common product-list code.
 */
package kz.bravevan.agent.activity.documents.refund;

import kz.bravevan.agent.activity.documents.DocumentProductWrapper;
import kz.bravevan.agent.db.models.RefundModel;
import kz.bravevan.agent.db.models.RefundProductModel;

public class RefundProductWrapper extends DocumentProductWrapper<RefundModel, RefundProductModel> {

    public RefundProductWrapper(RefundProductModel product) {
        super(product);
    }
}
