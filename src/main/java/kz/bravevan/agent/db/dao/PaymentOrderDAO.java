/*
 * Manages link rows between payments and orders. Lookups by order or by payment return the first
 * matching link, or null when there is none or the query fails. Deleting by order also sets the
 * linked payment's status to deleted and saves it before removing the link, while deleting by
 * payment removes only the link. clearNulls sweeps out links missing either side, and
 * getOrdersOfPayment lists every link of a payment.
 */
package kz.bravevan.agent.db.dao;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import kz.bravevan.agent.db.models.OrderModel;
import kz.bravevan.agent.db.models.PaymentModel;
import kz.bravevan.agent.db.models.PaymentOrderModel;
import kz.bravevan.agent.db.models.StatusModel;
import kz.bravevan.agent.utils.CrashesUtils;

public class PaymentOrderDAO extends AbstractDao<PaymentOrderModel, String> {

    private final PaymentDAO mPaymentDAO;
    private final StatusDAO mStatusDAO;

    public PaymentOrderDAO(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, PaymentOrderModel.class);
        mPaymentDAO = (PaymentDAO) getDao(PaymentModel.class);
        mStatusDAO = (StatusDAO) getDao(StatusModel.class);
    }

    /**
     * queryForFirst returns one link even if several match, so callers see only the first.
     */
    public PaymentOrderModel getPaymentOrder(OrderModel order) {
        try {
            return queryBuilder().where().eq("order", order).queryForFirst();
        } catch (SQLException ex) {
            CrashesUtils.logException(ex);
        }
        return null;
    }

    public PaymentOrderModel getPaymentOrder(PaymentModel payment) {
        try {
            return queryBuilder().where().eq("payment", payment).queryForFirst();
        } catch (SQLException ex) {
            CrashesUtils.logException(ex);
        }
        return null;
    }

    /**
     * Looks the link up twice, once to test for it and once to fetch the row to delete. Only the
     * first link of the payment is removed, and the payment itself is left untouched.
     */
    public void deletePaymentOrder(PaymentModel payment) {
        try {
            if (getPaymentOrder(payment) != null)
                delete(getPaymentOrder(payment));
        } catch (SQLException ex) {
            CrashesUtils.logException(ex);
        }
    }

    /**
     * The payment still has its code, so the single-argument save only updates its status; no new
     * serial is assigned and its other links are not rewritten. The link is removed afterwards.
     */
    public void deletePaymentOrder(OrderModel order) {
        try {
            PaymentOrderModel paymentOrder = getPaymentOrder(order);
            if (paymentOrder != null) {
                PaymentModel payment = paymentOrder.getPayment();
                payment.setStatus(mStatusDAO.getDeleted());
                mPaymentDAO.createOrUpdate(payment);
                delete(getPaymentOrder(order));
            }
        } catch (SQLException ex) {
            CrashesUtils.logException(ex);
        }
    }

    /**
     * Every link of the payment; an error leaves the list empty.
     */
    public List<PaymentOrderModel> getOrdersOfPayment(PaymentModel paymentModel) {
        List<PaymentOrderModel> paymentOrders = new ArrayList<>();
        try {
            paymentOrders.addAll(queryBuilder().where().eq("payment", paymentModel).query());
        } catch (SQLException ex) {
            CrashesUtils.logException(ex);
        }

        return paymentOrders;
    }

    /**
     * Removes links that have lost either their payment or their order.
     */
    public void clearNulls() {
        try {
            DeleteBuilder<PaymentOrderModel, String> deleteBuilder = deleteBuilder();
            deleteBuilder.where().isNull("payment").or().isNull("order");
            deleteBuilder.delete();
        } catch (SQLException ex) {
            CrashesUtils.logException(ex);
        }
    }
}
