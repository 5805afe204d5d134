/*
 * DAO for refund line rows. ProductDAO.deleteUnused calls its inherited usedProductIds to keep
 * products that refunds reference.
 */
package kz.bravevan.agent.db.dao;

import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

import kz.bravevan.agent.db.models.RefundProductModel;

public class RefundProductsDAO extends DocumentProductsDAO<RefundProductModel, Integer> {

    public RefundProductsDAO(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, RefundProductModel.class);
    }

    /**
     * Gives "refund" as the document field of these rows.
     */
    @Override
    public String documentField() {
        return "refund";
    }
}
