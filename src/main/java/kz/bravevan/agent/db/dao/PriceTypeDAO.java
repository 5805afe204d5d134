/*
 * Cached price types. The list is sorted by name in ascending order, and the default is simply the
 * first row in that order. Both methods log SQL errors and fall back to an empty list or null.
 */
package kz.bravevan.agent.db.dao;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import kz.bravevan.agent.db.CacheDao;
import kz.bravevan.agent.db.models.PriceTypeModel;
import kz.bravevan.agent.utils.CrashesUtils;

public class PriceTypeDAO extends CacheDao<PriceTypeModel, String> {

    public PriceTypeDAO(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, PriceTypeModel.class);
    }

    public List<PriceTypeModel> getPriceTypes() {
        try {
            QueryBuilder<PriceTypeModel, String> builder = queryBuilder();
            builder.orderBy("name", true);
            return query(builder.prepare());
        } catch (SQLException ex) {
            CrashesUtils.logException(ex);
        }
        return new ArrayList<>();
    }

    /**
     * Alphabetically first price type; null when the table is empty or the query fails.
     */
    public PriceTypeModel defaultPriceType() {
        try {
            QueryBuilder<PriceTypeModel, String> builder = queryBuilder();
            builder.orderBy("name", true);
            return queryForFirst(builder.prepare());
        } catch (SQLException ex) {
            CrashesUtils.logException(ex);
        }
        return null;
    }

}
