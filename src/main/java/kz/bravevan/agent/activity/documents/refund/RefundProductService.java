package kz.bravevan.agent.activity.documents.refund;

import java.sql.SQLException;

import kz.bravevan.agent.activity.documents.DocumentProductsService;
import kz.bravevan.agent.db.dao.RefundProductsDAO;
import kz.bravevan.agent.db.models.RefundModel;
import kz.bravevan.agent.db.models.RefundProductModel;
import kz.bravevan.agent.utils.CrashesUtils;

/**
 * mRefundProductsDAO must be assigned before either method is called. SQL errors from
 * createOrUpdate are logged and swallowed, while removeAllFromDocument has no catch of its own.
 */
public class RefundProductService implements DocumentProductsService<RefundProductModel, RefundModel> {

    RefundProductsDAO mRefundProductsDAO;

    @Override
    public void createOrUpdate(RefundProductModel refundProductModel) {
        try {
            mRefundProductsDAO.createOrUpdate(refundProductModel);
        } catch (SQLException ex) {
            CrashesUtils.logException(ex);
        }
    }

    @Override
    public void removeAllFromDocument(RefundModel document) {
        mRefundProductsDAO.removeAllFromDocument(document);
    }
}
