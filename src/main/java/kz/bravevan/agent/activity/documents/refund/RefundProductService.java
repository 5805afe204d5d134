package kz.bravevan.agent.activity.documents.refund;

import java.sql.SQLException;

import kz.bravevan.agent.activity.documents.DocumentProductsService;
import kz.bravevan.agent.db.dao.RefundProductsDAO;
import kz.bravevan.agent.db.models.RefundModel;
import kz.bravevan.agent.db.models.RefundProductModel;

/**
 * mRefundProductsDAO must be assigned before either method is called. SQL errors from
 * createOrUpdate reach the caller, so a failed save keeps the refund open, while
 * removeAllFromDocument has no catch of its own.
 */
public class RefundProductService implements DocumentProductsService<RefundProductModel, RefundModel> {

    RefundProductsDAO mRefundProductsDAO;

    @Override
    public void createOrUpdate(RefundProductModel refundProductModel) throws SQLException {
        mRefundProductsDAO.createOrUpdate(refundProductModel);
    }

    @Override
    public void removeAllFromDocument(RefundModel document) {
        mRefundProductsDAO.removeAllFromDocument(document);
    }
}
