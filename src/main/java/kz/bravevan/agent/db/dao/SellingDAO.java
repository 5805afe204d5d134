/*
 * Data access for selling documents, built on CacheDao. It recomputes a selling's stored total
 * from its product lines in SQL, and it reads the total of the selling tied to an order. SQL
 * errors are logged, not thrown.
 */
package kz.bravevan.agent.db.dao;

import com.j256.ormlite.support.ConnectionSource;

import java.math.BigDecimal;
import java.sql.SQLException;

import kz.bravevan.agent.db.CacheDao;
import kz.bravevan.agent.db.models.OrderModel;
import kz.bravevan.agent.db.models.SellingModel;
import kz.bravevan.agent.utils.CrashesUtils;

public class SellingDAO extends CacheDao<SellingModel, String> {

    public SellingDAO(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, SellingModel.class);
    }

    public void updateSum(SellingModel sellingModel) {
        // The correlated subquery matches the outer row's code, so only that selling's product
        // lines are summed. With no lines, SQL SUM yields NULL, so sum becomes NULL.
        String query = "UPDATE `selling` SET `sum` = (SELECT sum(`sp`.`sum`) FROM `selling_products` AS `sp` WHERE `sp`.`selling` = `code`)" +
                " WHERE `code` = ?;";
        try {
            updateRaw(query, sellingModel.getCode());
        } catch (SQLException e) {
            CrashesUtils.logException(e);
        }
    }

    public BigDecimal getSumByOrder(OrderModel orderModel) {
        SellingModel sellingModel;
        try {
            sellingModel = queryBuilder().where().eq("order", orderModel).queryForFirst();
        } catch (SQLException e) {
            CrashesUtils.logException(e);
            sellingModel = null;
        }
        // Zero when no selling references the order or the query failed; only the first match is
        // used.
        return BigDecimal.valueOf(sellingModel == null ? 0 : sellingModel.getSum());
    }

}
