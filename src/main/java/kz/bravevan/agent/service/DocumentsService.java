/*
 * Saves orders, refunds and visits through their DAOs. For each record newly inserted with a
 * client, it also records a coordinate event. Updates and documents without a client are only
 * saved. Each method returns the DAO's create-or-update status. SQL errors from the save reach the
 * caller, while the coordinate step logs its own errors.
 */
package kz.bravevan.agent.service;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

import kz.bravevan.agent.db.dao.OrderDAO;
import kz.bravevan.agent.db.dao.RefundDAO;
import kz.bravevan.agent.db.dao.VisitsDAO;
import kz.bravevan.agent.db.models.OrderModel;
import kz.bravevan.agent.db.models.RefundModel;
import kz.bravevan.agent.db.models.VisitModel;
import kz.bravevan.common.enums.OrderType;

public class DocumentsService {

    OrderDAO mOrderDAO;

    RefundDAO mRefundDAO;

    VisitsDAO mVisitDAO;

    DocumentCoordinateService documentCoordinateService;

    public Dao.CreateOrUpdateStatus createOrUpdate(OrderModel order, android.location.Location location) throws SQLException {
        Dao.CreateOrUpdateStatus status = mOrderDAO.createOrUpdate(order);
        // isCreated is true only when createOrUpdate inserted a new row, so re-saving an existing
        // order records no second point.
        if (status.isCreated() && order.getClient() != null) {
            // An order tied to a route is recorded as ORDER_IN_ROUTE, otherwise as ORDER.
            OrderType orderType = order.getRoute() == null ? OrderType.ORDER : OrderType.ORDER_IN_ROUTE;
            documentCoordinateService.registerEvent(
                    orderType,
                    order.getClient().getName(),
                    location);
        }
        return status;
    }

    public Dao.CreateOrUpdateStatus createOrUpdate(RefundModel refund, android.location.Location location) throws SQLException {
        Dao.CreateOrUpdateStatus status = mRefundDAO.createOrUpdate(refund);
        if (status.isCreated() && refund.getClient() != null) {
            documentCoordinateService.registerEvent(
                    OrderType.REFUND,
                    refund.getClient().getName(),
                    location);
        }
        return status;
    }

    public Dao.CreateOrUpdateStatus createOrUpdate(VisitModel visit, android.location.Location location) throws SQLException {
        Dao.CreateOrUpdateStatus status = mVisitDAO.createOrUpdate(visit);
        if (status.isCreated() && visit.getClient() != null) {
            documentCoordinateService.registerEvent(
                    OrderType.VISIT,
                    visit.getClient().getName(),
                    location);
        }
        return status;
    }

}
