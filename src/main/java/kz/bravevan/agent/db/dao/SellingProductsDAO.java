/*
 * Reads the product lines of a selling document by matching the foreign column selling against the
 * given model. On an SQL error it logs and returns a new empty list, so callers always get a list.
 */
package kz.bravevan.agent.db.dao;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import kz.bravevan.agent.db.models.SellingModel;
import kz.bravevan.agent.db.models.SellingProductModel;
import kz.bravevan.agent.utils.CrashesUtils;

public class SellingProductsDAO extends AbstractDao<SellingProductModel, Integer> {

    public SellingProductsDAO(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, SellingProductModel.class);
    }

    public List<SellingProductModel> getProductsByDocument(SellingModel sellingModel) {
        try {
            QueryBuilder<SellingProductModel, Integer> queryBuilder = queryBuilder();
            // There is only one condition, so no and() is needed; the where stays attached to
            // queryBuilder, which is what runs.
            Where<SellingProductModel, Integer> where = queryBuilder.where();
            where.eq("selling", sellingModel);
            return queryBuilder.query();
        } catch (SQLException e) {
            CrashesUtils.logException(e);
        }
        return new ArrayList<>();
    }
}
