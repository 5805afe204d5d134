/*
 * Order line items: a DocumentProductsDAO with integer ids whose document column is order, so the
 * inherited fetch and delete filter items by their order.
 */
package kz.bravevan.agent.db.dao;

import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

import kz.bravevan.agent.db.models.OrderProductModel;

public class OrderProductsDAO extends DocumentProductsDAO<OrderProductModel,Integer> {
    public OrderProductsDAO(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, OrderProductModel.class);
    }

    @Override
    public String documentField() {
        return "order";
    }
}
